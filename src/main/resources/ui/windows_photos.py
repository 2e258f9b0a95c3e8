# The photo windows: a player's album 86 (Screen.openAlbum), a photo 85 (showPanel), the album's
# comments 83 (openComments), the hot albums 84 (openHotRanking), and the player panel 3
# (showPlayerPanel, PetStatPanel; root 502, its tabs 2) with the photo page 3301 that
# PetStatPanel copies in from window 33. The cells 902 and 903 turn a list's page, 904 shows it.
from layout import *

AVATAR, BADGE, PAGED = 2, 1, 52
ROW_WIDTH = -3400016                  # three quarters of the screen, less the window's insets


def cell(s, id, props=None):
    """A touchable text cell; its id is the command of the window's handler."""
    return node(TEXT, {19: id, 20: TOUCH, **(props or {})},
                [insets(2, 2, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def badge(s, id, width=36):
    """A counter of the album that is also its command: its name, then its count (setCount) at its
    right in the digit font 2001 (the text sits lower the longer it is, AnimSprite.paint)."""
    return node(BADGE, {19: id, 20: TOUCH, 13: width, 15: 22},
                [insets(0, 0, 2, 2), size(width, 22), text(s, WHITE, 0),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE]), count_font(2001, 0, 0, 3, 6)])


def at(x, y):                           # Widget.setLocation, in its group
    return b'\x05' + struct.pack('>2i', x, y)


def line(children):
    return node(PANEL, {}, [layout(1, 3, 0, MIDDLE)], children)


def picture(id, touch=False):
    return node(AVATAR, {19: id, **({20: TOUCH} if touch else {})},
                [size(96, 72), min_size(96, 72), colours([0x3A2410, LIGHT])])


def pager():
    return line([cell('<', 902), label('1/1', LIGHT, HCENTER | TOP, 904, {13: 30}), cell('>', 903)])


WINDOWS = {}

# 86 (ActionDispatcher.handleCycleSelection): the title 8601, the chosen photo 8608 (a tap shows
# the next), the album's photos 8602 (a tap shows it; cells past the album's photos are taken
# out), its counters and commands: 11031 up, 11032 down, 11033 "Yêu thầm", 11034 writes a
# comment, 11035 the comments (window 83).
WINDOWS[86] = window([
    label('', LIGHT, HCENTER | TOP, 8601),
    picture(8608, True),
    node(GRID, {19: 8602, 20: KEYS}, [layout(1, 2, 0, 0)], [cell(str(i), -1) for i in range(1, 5)]),
    line([badge('Thích', 11031, 46), badge('Chê', 11032, 38), badge('Y.thầm', 11033, 54)]),
    line([cell('Viết BL', 11034), badge('B.luận', 11035, 52)]),
])

# 85 (handleTradeAction2): the photo 8501, its date 8503, the commands 8502: the player's own
# album 11222, deleting the photo 11029 (11015).
WINDOWS[85] = window([
    picture(8501),
    label('', GREY, HCENTER | TOP, 8503),
    node(GRID, {19: 8502, 20: KEYS}, [layout(1, 3, 0, 0)], [cell('Album', 11222), cell('Xóa hình', 11029)]),
])


# 83 (handleCommentAction): the title 8301, the comments 8302 of the list 8303 (a tap shows the
# comment), each with its badge 11300 on the player's own album (delete, show, hide).
def comment():
    """A comment's text; its badge stands at the row's right end (the text lays out no child)."""
    return node(PAGED, {19: 8302, 20: TOUCH},
                [paged('', WHITE, 0), layout(0, 0, 0, 0), min_size(ROW_WIDTH, 0), size(ROW_WIDTH, 2 * 10000000 + 4),
                 max_size(ROW_WIDTH, 2 * 10000000 + 4)],
                [node(BADGE, {19: 11300, 20: TOUCH},
                      [at(-3400036, 0), size(18, 14), min_size(18, 14),
                       text('x', WHITE, HCENTER | TOP), colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])])


WINDOWS[83] = window([
    label('', LIGHT, HCENTER | TOP, 8301),
    node(GRID, {19: 8303, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [comment() for _ in range(3)]),
    pager(),
])


# 84 (handleCardAction): the list's name 8411 and its choices 8407 hot, 8408 hot today, 8409 new
# uploads (in 8410); the albums' owners of the list 8403 (8404 the place and name, 8405 the
# album); 8402 the chosen player's menu, 8406 the filter menu (list mode 46).
def owner_row():
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [label('', WHITE, 0, 8404, {13: 80}), cell('Album', 8405)])


WINDOWS[84] = window([
    label('', LIGHT, HCENTER | TOP, 8411),
    node(GRID, {19: 8410, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Hot', 8407), cell('Hôm nay', 8408), cell('Mới', 8409)]),
    node(GRID, {19: 8403, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [owner_row() for _ in range(4)]),
    pager(),
    line([cell('Người chơi', 8402), cell('Lọc', 8406)]),
])

# The rankings windows: the leaderboards 202 (Screen.openHistoryPanel), the pets' board 123
# (openBlankSheet), the board by class 125 (openRecordList) with
# an entry's message thread 126 (openPackLink) and a player's card 127 (createRoomPanel), and the
# city card 63 (openPopup); they open the pets job's window 52 (openPetDialog). A paged list's rows are in the
# layout (its size is the page's); the cells 902 and 903 turn the page, 904 shows it.
from layout import *

AVATAR, BADGE, VALUE, GROUP, PAGED = 2, 1, 3, 50, 52
ROW_WIDTH = -3400016                  # three quarters of the screen, less the window's insets


def cell(s, id, props=None):
    """A touchable text cell; its id is the command of the window's handler."""
    return node(TEXT, {19: id, 20: TOUCH, **(props or {})},
                [insets(2, 2, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def picker(id, label_id, width):
    """A button showing the current choice (label_id); it opens the list of choices under it."""
    return node(PANEL, {19: id, 20: TOUCH},
                [insets(2, 2, 3, 3), layout(1, 0, 0, 0), colours([0x553322, LIGHT]),
                 focus_colours([0xC45712, WHITE])], [label('', WHITE, 0, label_id, {13: width})])


def row(id, children, touch=True):
    return node(PANEL, {19: id, **({20: TOUCH} if touch else {})},
                [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0xC45712, WHITE])], children)


def line(children):
    return node(PANEL, {}, [layout(1, 3, 0, MIDDLE)], children)


def rows(id, make, n):
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [make() for _ in range(n)])


def pager():
    return line([cell('<', 902), label('1/1', LIGHT, HCENTER | TOP, 904, {13: 30}), cell('>', 903)])


def page_text(id, n, touch=False):
    return node(PAGED, {19: id, **({20: TOUCH} if touch else {})},
                [paged('', WHITE, 0), min_size(ROW_WIDTH, 0), size(ROW_WIDTH, n * 10000000 + 4),
                 max_size(ROW_WIDTH, n * 10000000 + 4)])


WINDOWS = {}

# 202 (ActionDispatcher.handleItemAction3): the category 20203 chosen with 20202 (list mode 35)
# and the kind of player 20205 with 20204 (mode 36), the column names 20207 and 20208, the rows
# 20210 of the list 20209 (cells 20211, 20212; a row opens the player menu of its player), the
# player's own place 20206.
WINDOWS[202] = window([
    label('Bảng xếp hạng', LIGHT, HCENTER | TOP),
    line([picker(20202, 20203, 64), picker(20204, 20205, 44)]),
    line([label('', GREY, 0, 20207, {13: 84}), label('', GREY, 0, 20208, {13: 34})]),
    rows(20209, lambda: row(20210, [label('', WHITE, 0, 20211, {13: 84}), label('', LIGHT, 0, 20212, {13: 34})]), 4),
    pager(),
    cell('Hạng của tôi', 20206),
])

# 123 (handleFusionAction): the pets 12302 of the list 12301 (name 12303, rank 12304; a row
# shows its owner), the kind of pet 12308 chosen with 12307 (list mode 50), the picture 12305,
# the chosen pet's window 12306.
WINDOWS[123] = window([
    label('Bảng trân thú', LIGHT, HCENTER | TOP),
    picker(12307, 12308, 70),
    line([rows(12301, lambda: row(12302, [label('', WHITE, 0, 12303, {13: 64}), label('', LIGHT, 0, 12304, {13: 40})]), 4),
          node(AVATAR, {19: 12305}, [size(20, 30), min_size(20, 30)])]),
    pager(),
    cell('Xem trân thú', 12306),
])

# 125 (handleEquipAction): the player's own entry 12522 (picture 12515, name 12514, class 12517,
# nation 12518, level 12519; 12523 his message thread, 12524 his card), the class 12526 chosen
# with 12525 (mode 52), the list 12501: each row's name 12503 and nation 12507 in 12513, its
# thread 12509 (window 126) and card 12510 (16015, window 127).
WINDOWS[125] = window([
    label('Bảng nghề nghiệp', LIGHT, HCENTER | TOP),
    node(PANEL, {19: 12522}, [layout(1, 3, 0, MIDDLE)], [
        node(AVATAR, {19: 12515}, [size(24, 36), min_size(24, 36)]),
        node(PANEL, {}, [layout(2, 0, 0, 0)], [
            label('', WHITE, 0, 12514, {13: 90}),
            line([label('', LIGHT, 0, 12517, {13: 36}), label('', LIGHT, 0, 12519, {13: 16}),
                  label('', GREY, 0, 12518, {13: 36})]),
            line([node(BADGE, {19: 12523, 20: TOUCH}, [insets(1, 1, 2, 2), text('Nhắn', WHITE, 0), lines(1),
                                                       colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])]),
                  cell('Xem', 12524)])])]),
    picker(12525, 12526, 60),
    rows(12501, lambda: row(-1, [
        node(PANEL, {19: 12513}, [layout(1, 3, 0, 0)], [label('', WHITE, 0, 12503, {13: 60}),
                                                        label('', GREY, 0, 12507, {13: 30})]),
        node(BADGE, {19: 12509, 20: TOUCH}, [insets(1, 1, 2, 2), text('Nhắn', WHITE, 0), lines(1),
                                             colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])]),
        cell('Xem', 12510)]), 4),
    pager(),
])

# 126 (handleQuestAction2): the player's name 12603, the footer 12604 (shown when chosen), the
# posts 12602 of the list 12601 ("name : text" when chosen), writing a post 12605 (16013).
WINDOWS[126] = window([
    label('', LIGHT, HCENTER | TOP, 12603),
    page_text(12604, 1, True),
    rows(12601, lambda: page_text(12602, 2, True), 3),
    pager(),
    cell('Gửi lời nhắn', 12605),
])

# 127 (GuildMember.changeRole, PetStatPanel): the tab 12702 of the list 12701 and its page 12708:
# the name 12707, the figure 33, the five attributes 24 to 28 of the list 12706 (name 43, value
# 41, change 42).
def stat(id):
    return row(id, [label('', LIGHT, 0, 43, {13: 36}), label('', WHITE, 0, 41, {13: 40}), label('', GREY, 0, 42)], False)


WINDOWS[127] = window([
    node(PANEL, {19: 12708}, [layout(2, 0, 2, STRETCH)], [
        label('', LIGHT, HCENTER | TOP, 12707),
        line([node(AVATAR, {19: 33}, [size(24, 40), min_size(24, 40)]),
              node(GRID, {19: 12706}, [layout(2, 0, 0, 0)], [stat(i) for i in range(24, 29)])])]),
    node(GRID, {19: 12701, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Thuộc tính', 12702)]),
])

# 63 (handleTeamAction, PlayerProfile.applyAction by the cell's kind): the city card: its name
# 1, title 3, signature 7, relation 13, nation 14, rank 5, bonus 8, the treasury 15 to 17, the
# owner's picture 9, the description 10; the owner's own cells rename 11140, sign 11141,
# withdraw 11142, and enter 11143. All in the panel 19, which the nation window's city tab 7449
# takes in (Screen.refreshScreen).
def pair(caption, id):
    return line([label(caption, GREY, 0, -1, {13: 44}), label('', WHITE, 0, id, {13: 76})])


WINDOWS[63] = window([node(PANEL, {19: 19}, [layout(2, 0, 3, STRETCH)], [
        label('', LIGHT, HCENTER | TOP, 1),
        line([node(AVATAR, {19: 9}, [size(24, 36), min_size(24, 36)]),
              node(PANEL, {}, [layout(2, 0, 0, 0)], [pair('Hạng:', 5), pair('Điểm:', 8), label('', LIGHT, 0, 3, {13: 90})])]),
        pair('Quốc gia:', 14),
        pair('Kí tên:', 7),
        pair('Kim Khố:', 15),
        line([label('', WHITE, 0, 16, {13: 60}), label('', WHITE, 0, 17, {13: 60})]),
        page_text(10, 2),
        line([cell('Đổi tên', 11140, {0: 11140}), cell('Kí tên', 11141, {0: 11141})]),
        line([cell('Lấy tiền', 11142, {0: 11142}), cell('Vào thành', 11143, {0: 11143})]),
])])

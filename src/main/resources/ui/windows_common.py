# The windows every job opens: the message 7 (Screen.createInputWindow), the dialog 14
# (Screen.buildDialog), the text with a list 15 (Screen.createTextWindowWithLayout) and the list
# 16 (Screen.createListWindowAt).
from layout import *

PAGED = 52                            # PagedText
TEXT_WIDTH = -3400016                 # three quarters of the screen, less the window's insets
HALF_HEIGHT = 12000                   # half the screen height


def item(id):
    """A list row the code copies for each entry (GridList.fillCells), selected by key or tap."""
    return node(TEXT, {19: id, 20: TOUCH},
                [text("", WHITE, 0), lines(1), max_lines(1),
                 focus_colours([0xC45712, WHITE])])


def page(id, props=None, ops=()):
    return node(PAGED, {19: id, **(props or {})}, [paged('', WHITE, 0), min_size(TEXT_WIDTH, 0), size(TEXT_WIDTH, HALF_HEIGHT),
                                  max_size(TEXT_WIDTH, HALF_HEIGHT), *ops])


WINDOWS = {}
# 7 (root 505: Screen.handleKeyAction pages the text): the title 1, then "<" 5, the page "n/N" 7
# (updatePageCounter), ">" 6 and "Đóng" 8; the panel 2 the code puts into the window with the
# text 3 and, when the text scrolls, the mark 4. The panel's keypad selects the text, and a key or
# a tap on the text turns its page, closing the window on the last.
def turn(s, id):
    return node(TEXT, {19: id, 20: TOUCH}, [insets(1, 1, 4, 4), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                                            colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


WINDOWS[7] = window([label('', LIGHT, HCENTER | TOP, 1),
                     node(PANEL, {}, [layout(1, 4, 0, MIDDLE)],
                          [turn('<', 5), label('1/1', LIGHT, HCENTER | TOP, 7, {13: 30}), turn('>', 6), turn('Đóng', 8)])],
                    {19: 505, 20: 0}, items=[
    node(GRID, {19: 2, 20: KEYS}, [insets(2, 2, 2, 2), layout(2, 0, 0, STRETCH)]),
    page(3, {20: TOUCH}),
    label('...', GREY, HCENTER | TOP, 4),
])

# 14: the title 4, the text 1, the choices 2 (yes) and 3 (no); a dialog given no choice texts
# (Screen.createWindowWithType) keeps these. A text longer than the half screen scrolls, as 15's.
WINDOWS[14] = window([
    label('', LIGHT, HCENTER | TOP, 4),
    page(1, ops=[scroll_bar()]),
    node(TEXT, {19: 2, 20: TOUCH}, [text('Đồng ý', WHITE, HCENTER | TOP), lines(1),
                                    focus_colours([0xC45712, WHITE])]),
    node(TEXT, {19: 3, 20: TOUCH}, [text('Hủy', WHITE, HCENTER | TOP), lines(1),
                                    focus_colours([0xC45712, WHITE])]),
])

# 15 (root 504): the text 1 and the list 2 of rows copied from 3; the keypad moves in the list. A
# text longer than the half screen scrolls, as the item's text of window 4 does (a tap on its bar's
# upper or lower half, Screen.handlePointer).
WINDOWS[15] = window([page(1, ops=[scroll_bar()]), node(GRID, {19: 2, 20: KEYS}, [layout(2, 0, 2, STRETCH)])],
                     {19: 504, 20: 0}, items=[item(3)])

# 16: the list 2 (the window itself) of rows copied from 1, at most the screen's height less 70
# (a list put below the button that opens it, Equipment2.fillEquipment, keeps inside the screen),
# scrolled to the row selected.
WINDOWS[16] = window([], {19: 2}, items=[item(1)], ops=[max_size(1100000, -11070), scroll_bar()])

# The character windows: the list 216 (GameCanvas state 6, Screen.initLayout) and the creation
# window 18 (ActionDispatcher.selectSlot, Screen.fillCharacterInfo).
from layout import *

AVATAR, PAGED = 2, 52


def cell(s, props=None, width=0):
    """A choice of a row of choices, selected by tap."""
    return node(TEXT, {20: TOUCH, 13: width, **(props or {})},
                [insets(2, 2, 4, 4), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def slot():
    """A place of the list: the character standing in it, or the empty-place picture."""
    return node(AVATAR, {20: TOUCH}, [size(44, 60), min_size(44, 60),
                                      colours([0x3A2410, LIGHT]), focus_colours([0x6B3A12, WHITE])])


def choices(id, kind, labels, width):
    """A row of choices: the list's id is what Screen.fillCharacterInfo selects by, its kind
    what ActionDispatcher.handleItemAttribute changes."""
    return node(GRID, {0: kind, 19: id, 20: KEYS}, [layout(1, 3, 0, 0)],
                [cell(s, None, width) for s in labels])


def page(id, lines_, less=16):
    width = -(3400000 + less)           # three quarters of the screen less some pixels
    return node(PAGED, {19: id}, [paged('', WHITE, 0), min_size(width, 0),
                                  size(width, lines_ * 10000000 + 4),
                                  max_size(width, lines_ * 10000000 + 4)])


WINDOWS = {}

# 216: the places 1 (a list of kind 1, three Avatars, one a character of the page), the pages 2
# (kind 2: 0 back, 1 on; shown from two pages), the character's text 5, enter (a cell of kind 3)
# and delete or restore (kind 4, its text 4 set by Screen.updateCharacterButtons). The right soft
# key goes back to the title (handleSlotAction2, event 1).
WINDOWS[216] = window([
    label('Chọn nhân vật', LIGHT, HCENTER | TOP),
    node(GRID, {0: 1, 19: 1, 20: KEYS}, [layout(1, 4, 0, 0)], [slot(), slot(), slot()]),
    node(GRID, {0: 2, 19: 2, 20: KEYS}, [layout(1, 8, 0, 0)],
         [cell('< Trang trước'), cell('Trang sau >')]),
    page(5, 5),
    cell('Vào game', {0: 3}),
    cell('Xóa nhân vật', {0: 4, 19: 4}),
])

# 18: the character 1 (Avatar) with its class text 7, the choices of sex 2 (kind 4: setSide),
# race 3 (kind 3: setRange), class 4 (kind 2: setFlagsFrom; its texts are the race's two classes)
# and look 5 (kind 5: setLook); the cell of kind 6 asks for the name (the form "Tạo nhân vật",
# whose confirm sends 10002 and enters the game). The right soft key closes it.
WINDOWS[18] = window([
    label('Tạo nhân vật', LIGHT, HCENTER | TOP),
    node(PANEL, {}, [layout(1, 4, 0, 0)],
         [node(AVATAR, {19: 1}, [size(30, 48), min_size(30, 48), colours([0x3A2410, LIGHT])]),
          page(7, 3, 50)]),
    choices(2, 4, ['Nam', 'Nữ'], 40),
    choices(3, 3, ['Đông Phương', 'Tây Phương'], 40),
    choices(4, 2, ['', ''], 64),
    choices(5, 5, ['Kiểu 1', 'Kiểu 2', 'Kiểu 3'], 30),
    node(GRID, {19: 8, 20: KEYS}, [layout(2, 0, 0, STRETCH)], [cell('Đặt tên, vào game', {0: 6, 19: 6})]),
])

# 107 (Screen.openAnonymousChooser, "Chơi ngay" of the account window): the list 10701 of the two
# default characters, a row each with its figure 10703 and name 10704; 10705 plays the chosen one
# (ActionDispatcher.applyColorSetting: a guest account, then a character of that class).
def default_row():
    return node(PANEL, {20: TOUCH}, [insets(2, 2, 4, 4), layout(1, 6, 0, MIDDLE),
                                     focus_colours([0xC45712, WHITE])],
                [node(AVATAR, {19: 10703}, [size(30, 44), min_size(30, 44)]), label('', WHITE, 0, 10704)])


WINDOWS[107] = window([
    label('Chơi ngay', LIGHT, HCENTER | TOP),
    node(GRID, {19: 10701, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [default_row(), default_row()]),
    cell('Vào game', {19: 10705}),
])

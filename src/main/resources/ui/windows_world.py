# The world's windows: the loading window 218 (GameCanvas.showPopup, states 11 to 16), the HUD
# 211 over the map (GameCanvas state 20, PathController.level) with the main menu of its soft
# keys, and the system menu 87 (Screen.openSettingsMenu).
from layout import *

GROUP, AVATAR, PAGED = 50, 2, 52
SCREEN_W, SCREEN_H = 1100000, 11000     # the screen's width and height (SceneReader.expandValue)
LINE = 10000000                         # one font line


def at(x, y):                           # Widget.setLocation, screen-relative values expanded
    return b'\x05' + struct.pack('>2i', x, y)


def less(whole, pixels):                # the screen's width or height less some pixels
    return -(whole + pixels)


def cell(s, id):
    """A row of a menu; its id is the command (ActionDispatcher case 211 -> handleCommand)."""
    return node(TEXT, {19: id, 20: TOUCH},
                [insets(2, 2, 4, 4), text(s, WHITE, 0), lines(1), max_lines(1),
                 focus_colours([0xC45712, WHITE])])


def soft_key(s, id, x):
    """A soft key at the bottom of the screen: it opens its menu (ActionDispatcher.swapCells)."""
    return node(TEXT, {19: id, 20: TOUCH},
                [at(x, less(SCREEN_H, 22)), size(66, 20), min_size(66, 20), insets(3, 3, 2, 2),
                 text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1), colours([0x2B1906, 0xC45712])])


def menu(id, x, rows):
    """A menu standing above its soft key; the last row closes it again."""
    return node(GRID, {19: id, 20: KEYS},
                [at(x, less(SCREEN_H, 28 + 19 * len(rows))), insets(3, 3, 3, 3), layout(2, 0, 1, STRETCH),
                 colours([0x2B1906, 0xC45712]), min_size(96, 0)],
                [cell(s, i) for s, i in rows])


WINDOWS = {}

# 218: the map's welcome text 1, the loading picture 2 (Sprite.loadingIcon), the step 3.
WINDOWS[218] = window([
    node(AVATAR, {19: 2}, [size(24, 40), min_size(24, 40)]),
    label('', LIGHT, HCENTER | TOP, 3),
    node(PAGED, {19: 1}, [paged('', WHITE, 0), min_size(-3400016, 0), size(-3400016, 3 * LINE + 4),
                          max_size(-3400016, 3 * LINE + 4)]),
])

# 211: the whole screen, transparent, each widget at its place (layout mode 0). The soft keys 9
# (left, "Menu") and 19 (right) put their menus 3 and 10 in their place; the menus' rows 8 and 18
# take them out again. The box 939 is where TileMap draws the small map. The other rows are
# commands of ActionDispatcher.handleCommand.
MAIN_MENU = [('Nhân vật', 944), ('Bản đồ', 11281), ('Xung quanh', 11210), ('Hệ thống', 11202),
             ('Xếp hạng', 11331), ('BXH nghề', 11314), ('BXH trân thú', 11330), ('Đề cử', 11333), ('Đóng', 8)]
FUNCTIONS = [('Tán gẫu', 11206), ('Thư', 11249), ('Làm mới', 11232), ('Album', 11222),
             ('Hot album', 11221), ('Chụp hình', 11245), ('Đóng', 18)]
hud = node(GROUP, {}, [size(SCREEN_W, SCREEN_H), min_size(SCREEN_W, SCREEN_H), layout(0, 0, 0, 0)], [
    node(TEXT, {19: 939}, [at(less(SCREEN_W, 52), LINE + 10), size(48, 48), min_size(48, 48)]),
    soft_key('Menu', 9, 2),
    soft_key('Chức năng', 19, less(SCREEN_W, 68)),
])
WINDOWS[211] = (struct.pack('>b', 2) + menu(3, 2, MAIN_MENU) + menu(10, less(SCREEN_W, 98), FUNCTIONS)
                + hud)

# 87: the rows of the system menu, each a copy of 8703 put into the list 8702 (Screen.updateInfo)
# in the panel 8701, of a fixed size since the rows come after the window is laid out. A row
# runs its command (ActionDispatcher.handleCraftAction): "Nhân vật" 11228 goes back to the
# character list, "Rời game" 11231 to the title.
WINDOWS[87] = window([
    label('Hệ thống', LIGHT, HCENTER | TOP),
    node(PANEL, {19: 8701}, [layout(2, 0, 0, STRETCH), min_size(-3400016, 8 * LINE + 48),
                             size(-3400016, 8 * LINE + 48), max_size(-3400016, 8 * LINE + 48)],
         [node(GRID, {19: 8702, 20: KEYS}, [layout(2, 0, 2, STRETCH)])]),
], items=[node(TEXT, {19: 8703, 20: TOUCH}, [insets(2, 2, 4, 4), text('', WHITE, 0), lines(1), max_lines(1),
                                            focus_colours([0xC45712, WHITE])])])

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
                [insets(1, 0, 0, 0), text(s, WHITE, 0), lines(1), max_lines(1),
                 focus_colours([0xC45712, WHITE])])


def soft_key(s, id, x):
    """A soft key at the bottom of the screen: it opens its menu (ActionDispatcher.swapCells)."""
    return node(TEXT, {19: id, 20: TOUCH},
                [at(x, less(SCREEN_H, 22)), size(66, 20), min_size(66, 20), insets(3, 3, 2, 2),
                 text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1), colours([0x2B1906, 0xC45712])])


def light(s, id, x):
    """A notice above the soft keys, shown by Screen.updateOptions; a tap runs its command."""
    return node(TEXT, {19: id, 20: TOUCH},
                [at(x, less(SCREEN_H, 44)), size(66, 20), min_size(66, 20), insets(3, 3, 2, 2),
                 text(s, 0xFFFF00, HCENTER | TOP), lines(1), max_lines(1), colours([0x553322, 0xFFFF00])])


def menu(id, top, rows):
    """A soft key's menu across the screen, three fixed cells a row (LayoutGroup layout 8): the
    left key's at the top below the line of notices (TimedBanner kind 2, at 10), the right key's
    above the row of the HUD's lights, so that both fit open at once and neither lies over a
    cell of the HUD (a tap finds the HUD's cells before a menu). The last row closes it again."""
    height = (len(rows) + 2) // 3 * 13 + 2
    return node(GRID, {19: id, 20: KEYS},
                [at(2, LINE + 10 if top else less(SCREEN_H, 46 + height)), insets(1, 1, 1, 1),
                 b'\x02' + struct.pack('>6i', 8, 1, 0, 0, 56, 13), colours([0x2B1906, 0xC45712]),
                 size(-1100004, height), min_size(-1100004, height)],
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
# take them out again. The box 939 is where TileMap draws the small map. Below the menus: the
# row of notices (936, 942 and the cell 938, which opens the team's tab of the players around;
# Screen.updateOptions shows it while the player is in a team, as leader or member) and, between
# the soft keys, the repair mark 937. The other rows are commands of ActionDispatcher.handleCommand; the
# widest texts (Xung quanh, Công thành) stand in the third column, with no cell to their right.
MAIN_MENU = [('Nhân vật', 944), ('Trân thú', 946), ('Túi', 11208), ('Bản đồ', 11281), ('Quốc gia', 11211),
             ('Xung quanh', 11210), ('Thành', 11212), ('Hệ thống', 11202), ('Xếp hạng', 11331), ('BXH nghề', 11314),
             ('BXH thú', 11330), ('Đề cử', 11333), ('T.Không', 11322), ('Áp tiêu', 11332), ('Công thành', 11324),
             ('Nhiệm vụ', 11207), ('Vận may', 11282), ('Đóng', 8)]
FUNCTIONS = [('Tán gẫu', 11206), ('Kênh chat', 11205), ('Thư', 11204), ('Bạn bè', 11219),
             ('Thông báo', 11200), ('Danh hiệu', 11220), ('Thiệp', 11223), ('Trợ Giúp', 11318),
             ('Tài khoản', 11259), ('VIP', 11302), ('Đạo cụ', 11201), ('Album', 11222),
             ('Hot album', 11221), ('Chụp hình', 11245), ('Đóng', 18)]
hud = node(GROUP, {}, [size(SCREEN_W, SCREEN_H), min_size(SCREEN_W, SCREEN_H), layout(0, 0, 0, 0)], [
    node(TEXT, {19: 50}, [at(0, less(SCREEN_H, 22)), size(SCREEN_W, 22), min_size(SCREEN_W, 22)]),  # the soft keys' bar: popups stay above it (Screen.showAnchoredMenu)
    node(TEXT, {19: 939}, [at(less(SCREEN_W, 52), LINE + 10), size(48, 48), min_size(48, 48)]),
    light('Thư mới', 936, 2),           # a new mail waits (8192): the mail hub
    light('Tin mới', 942, 70),          # a private line came (32768): the chat log
    node(TEXT, {19: 938, 20: TOUCH}, [at(less(SCREEN_W, 38), less(SCREEN_H, 44)), size(36, 20), min_size(36, 20),
                                      insets(3, 3, 2, 2), text('Đội', WHITE, HCENTER | TOP), lines(1),
                                      max_lines(1), colours([0x2B1906, 0xC45712])]),
    node(TEXT, {19: 937, 20: TOUCH}, [at(73, less(SCREEN_H, 20)), size(30, 16), min_size(30, 16), insets(2, 2, 4, 4),
                                      text('Sửa', 0xFF6060, 0), lines(1), max_lines(1)]),
    soft_key('Menu', 9, 2),
    soft_key('Chức năng', 19, less(SCREEN_W, 68)),
])
WINDOWS[211] = (struct.pack('>b', 2) + menu(3, True, MAIN_MENU) + menu(10, False, FUNCTIONS)
                + hud)

# 87: the rows of the system menu, each a copy of 8703 put into the list 8702 (Screen.updateInfo)
# in the panel 8701, of a fixed size since the rows come after the window is laid out. The list
# shows eight rows (from level 10 there are 13) and scrolls to the row the keys select (they move
# in the list, not in the window), by a drag (flag 64) or by its scroll bar. A row runs its command
# (ActionDispatcher.handleCraftAction): "Nhân vật" 11228 goes back to the character list, "Rời
# game" 11231 to the title.
WINDOWS[87] = window([
    label('Hệ thống', LIGHT, HCENTER | TOP),
    node(PANEL, {19: 8701}, [layout(2, 0, 0, STRETCH), min_size(-3400016, 8 * LINE + 48),
                             size(-3400016, 8 * LINE + 48), max_size(-3400016, 8 * LINE + 48)],
         [node(GRID, {19: 8702, 20: KEYS | 64}, [layout(2, 0, 2, STRETCH), min_size(-3400016, 0),
                                           max_size(-3400016, 8 * LINE + 48), scroll_bar()])]),
], {20: 0}, items=[node(TEXT, {19: 8703, 20: TOUCH}, [insets(2, 2, 4, 4), text('', WHITE, 0), lines(1), max_lines(1),
                                            focus_colours([0xC45712, WHITE])])])

# The windows the world opens.
TEXT_W = -3400016                       # three quarters of the screen, less the window's insets


def row(id, s=''):
    """A row of a list, tapped or picked with the keypad; its min height sizes the list."""
    return node(TEXT, {19: id, 20: TOUCH}, [insets(2, 2, 4, 4), text(s, WHITE, 0), lines(1), max_lines(1),
                                           min_size(0, LINE + 8), focus_colours([0xC45712, WHITE])])


def rows(id, height):
    """A list the code fills with copies of a row, picked by key or tap, of a fixed height."""
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 2, STRETCH), max_size(TEXT_W, height)])


# 46: an NPC's talk (Screen.showOptionListWithParent, ActionDispatcher.handleOpenAction). The
# window 3 holds the head 4 (the NPC 2 and his name 1), his words 5, the rewards 7 (rows 9,
# removed when there are none) and the options 6, rows copied from 8.
WINDOWS[46] = window([
    node(GROUP, {19: 4}, [layout(1, 4, 0, MIDDLE), max_size(TEXT_W, 44)], [
        node(AVATAR, {19: 2}, [size(24, 40), min_size(24, 40)]),
        label('', LIGHT, 0, 1)]),
    node(TEXT, {19: 5}, [text('', WHITE, 0), min_size(TEXT_W, 0), size(TEXT_W, 3 * LINE),
                         max_size(TEXT_W, 3 * LINE), max_lines(6)]),
    node(GRID, {19: 7}, [layout(2, 0, 2, STRETCH), max_size(TEXT_W, 2 * LINE + 16)], [row(9), row(9)]),
    rows(6, 4 * LINE + 40),
], {19: 3, 20: 0}, items=[row(8)])

# 13: a player's menu (Screen.createDialog): his name 3, what he is 4, a note 7, a text 5 in the
# panel 6 (taken out when there is none) and the options 2, rows copied from 1: six rows high, so
# that the window keeps inside the screen with the text, and scrolled to the row selected; as wide as its longest row
# ("Nhường chức quốc vương") left of its scroll bar.
WINDOWS[13] = window([
    label('', LIGHT, HCENTER | TOP, 3),
    label('', GREY, HCENTER | TOP, 4),
    label('', GREY, 0, 7),
    node(PANEL, {19: 6}, [layout(2, 0, 0, STRETCH)], [
        node(PAGED, {19: 5}, [paged('', WHITE, 0), min_size(TEXT_W, 0), size(TEXT_W, 2 * LINE),
                              max_size(TEXT_W, 2 * LINE)])]),
    node(GRID, {19: 2, 20: KEYS}, [insets(0, 0, 0, 8), layout(2, 0, 2, STRETCH), min_size(140, 0),
                                   max_size(140, 6 * LINE + 58), scroll_bar()]),
], {20: 0}, items=[row(1)])


def tab(s):
    return node(TEXT, {20: TOUCH}, [insets(2, 2, 6, 6), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                                   colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def team_button(width, n=1):
    """A button of a team row, whose text and command Screen.bindUnitRow sets after the row is
    laid out: its width and n lines are kept for the text to come."""
    return node(TEXT, {20: TOUCH, 13: width}, [insets(1, 1, 3, 3), text('', WHITE, HCENTER | TOP), lines(n), max_lines(n),
                                    colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


# 73: the players around (Screen.showNearbyPlayers): the tabs 240 "Quanh" and "Đội" (texts 40 and
# 105), the one chosen 7313 and the filter 7301, the rows 7302 (as many as it holds when the window
# opens: a page; as wide as the screen, and three team rows high, scrolled to the row selected),
# copies of 7306 (a player around: name 7303, what he does 7305) or of 7307 (a team member: name
# 30001, level 30002, role 30005 above the buttons 30008, the first, of the long text 21, on two
# lines; 30008 enabled (128), so that a button tapped selects its row, whose member it acts
# on). The code sets the texts of 7301 and of a team row after they are laid out
# (Screen.applyPlayerList, bindUnitRow): their widths (prop 13) and lines keep room for them.
WINDOWS[73] = window([
    label('Người chơi xung quanh', LIGHT, HCENTER | TOP),
    node(GRID, {19: 240, 20: 1024 | 2048}, [layout(1, 4, 0, 0)], [tab('Quanh'), tab('Đội')]),
    node(GROUP, {}, [layout(1, 6, 0, MIDDLE)], [
        node(AVATAR, {19: 7313}, [size(24, 40), min_size(24, 40)]),
        node(TEXT, {19: 7301, 20: TOUCH, 13: 70}, [insets(2, 2, 6, 6), text('', WHITE, 0), lines(1), max_lines(1),
                                                  min_size(70, LINE + 4),
                                                  colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])]),
    node(GRID, {19: 7302, 20: 256 | 512}, [layout(2, 0, 2, STRETCH), min_size(-1100016, 0),
                                           max_size(-1100016, 9 * LINE + 25), scroll_bar()],
         [row(-1), row(-1), row(-1), row(-1)]),
], {20: 0}, items=[
    node(PANEL, {19: 7306, 20: TOUCH}, [insets(2, 2, 4, 4), layout(2, 0, 0, STRETCH),
                                        focus_colours([0xC45712, WHITE])],
         [label('', WHITE, 0, 7303), label('', GREY, 0, 7305)]),
    node(PANEL, {19: 7307, 20: TOUCH}, [insets(2, 2, 4, 4), layout(2, 0, 1, 0),
                                        focus_colours([0xC45712, WHITE])],
         [node(GROUP, {}, [layout(1, 3, 0, 0)], [label('', WHITE, 0, 30001, {13: 64}),
                                                 label('', GREY, 0, 30002, {13: 26}),
                                                 label('', GREY, 0, 30005, {13: 56})]),
          node(PANEL, {19: 30008, 20: 128}, [layout(1, 2, 0, MIDDLE)],
               [team_button(60, 2), team_button(30), team_button(48)])]),
])

# 110: over the waypoint map (WaypointMap, GameCanvas state 60), its title and the cell 998
# that closes it.
WINDOWS[110] = node(GROUP, {}, [size(SCREEN_W, SCREEN_H), min_size(SCREEN_W, SCREEN_H), layout(0, 0, 0, 0)], [
    node(TEXT, {}, [at(4, 4), size(120, 16), text('Bản đồ thế giới', LIGHT, 0), lines(1), max_lines(1)]),
    soft_key('Trở về', 998, less(SCREEN_W, 68)),
])
WINDOWS[110] = struct.pack('>b', 0) + WINDOWS[110]

# 109: the routes of a point (WaypointMap.fillRouteForm): its name 10906, the routes 10902, rows
# copied from 10903 (the route's name 10905); a row asks to go (the window 15).
WINDOWS[109] = window([
    label('', LIGHT, HCENTER | TOP, 10906),
    rows(10902, 5 * LINE + 40),
], {20: 0}, items=[node(PANEL, {19: 10903, 20: TOUCH}, [insets(3, 3, 4, 4), layout(2, 0, 0, STRETCH),
                                               focus_colours([0xC45712, WHITE])],
               [label('', WHITE, 0, 10905)])])

# The escort board's windows: the team board 90 (Battle, TileMap.startSubScene; the cells run
# ActionDispatcher.applyBuff) and the group board 111 (Guild, TileMap.startScene;
# ActionDispatcher.applyEquipEffect), drawn over the map; the groups doing a task 112
# (Screen.showMainMenu, Screen.refreshMemberSlots; ActionDispatcher.handleGuildAction).
import struct

from layout import *

WINDOWS = {}
GROUP, BADGE = 50, 1
CELL = 24                                  # a frame of /common/5.fr, the board's tile codes
SIZE = 4                                   # Screen.arrangeSlots: four cells a row


def fixed(w, h):
    return [size(w, h), min_size(w, h), max_size(w, h)]


def cell():
    """A cell of the list 9001; Screen.arrangeSlots binds it to its tile code (BadgeSprite)."""
    return node(BADGE, {20: TOUCH}, fixed(CELL, CELL) + [focus_colours([0xC45712, WHITE])])


def board():
    w = SIZE * (CELL + 1) + 2
    return node(GRID, {19: 9001, 20: KEYS},
                [b'\x02' + struct.pack('>6i', 8, 1, 1, 0, CELL, CELL), colours([0x1A1004, 0x806040])]
                + fixed(w, w), [cell() for _ in range(SIZE * SIZE)])


def buttons(pairs):
    return node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [button(s, {19: i}) for s, i in pairs])


def timer():
    """9004: Battle.draw writes the wait or the move time 7 pixels in from its corner
    (Screen.arrangeSlots): two lines high, so that the time stays above the buttons."""
    return node(TEXT, {19: 9004, 13: 120}, [text('', WHITE, 0), lines(2), max_lines(2)])


def scene(title, children):
    """A board drawn over the map: the root at the screen's corner, its full size, and the cells
    at the root's corner, for Battle.placeUnit and Battle.draw take the cells' and 9004's own
    positions (Widget.x, y) as places on the screen; a light ground for the time Battle.draw
    writes in black."""
    return struct.pack('>b', 0) + node(GRID, {20: KEYS}, [layout(2, 0, 2, 0), min_size(1100000, 11000),
                                                          colours([LIGHT, 0xC45712])],
                                       [board(), label(title, 0x2B1906), timer()] + children)


# 90: the board 9001 (a tap picks a cell), the time (at 9004), "Đi" 9002 moves there (14510),
# "Bỏ" 9003 gives the task up (14509), "Quan sát" 9005 the team (14517; the escort's own side
# is refused: "Tính năng quan sát áp tiêu tạm không mở!").
WINDOWS[90] = scene('Áp tiêu', [buttons([('Đi', 9002), ('Bỏ', 9003), ('Quan sát', 9005)])])

# 111: the same board for a group (Guild): 9002 is its frame (BadgeSprite, Screen.updateGridOffsets
# keeps its size), which moves the cart to the chosen cell when tapped.
WINDOWS[111] = scene('Áp tiêu đoàn đội', [
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [
        label('Đi', LIGHT),
        node(BADGE, {19: 9002, 20: TOUCH}, fixed(40, 14) + [colours([0x553322, LIGHT]),
                                                         focus_colours([0xC45712, WHITE])]),
        button('Bỏ', {19: 9003}), button('Quan sát', {19: 9005})])])


def group_row():
    """A row of the list 11201: the group's title 11203 and its label 11204 (hidden on an empty row)."""
    return node(PANEL, {20: TOUCH}, [insets(2, 2, 3, 3), layout(1, 6, 0, MIDDLE),
                                     focus_colours([0xC45712, WHITE])], [
        node(TEXT, {19: 11203, 13: 110}, [text('', WHITE, 0), lines(1), max_lines(1)]),
        node(TEXT, {19: 11204, 20: TOUCH}, [insets(1, 1, 3, 3), text('Cướp', WHITE, HCENTER | TOP), lines(1),
                                            max_lines(1), colours([0x553322, LIGHT]),
                                            focus_colours([0xC45712, WHITE])])])


# 112: the groups doing a task (Guild.loadList, 14515), three a page; "Thành viên" 8902 shows the
# chosen group's members, "Cướp" 8904 robs it (Guild.handleAction).
WINDOWS[112] = window([
    label('Đội ngũ nhiệm vụ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 11201, 20: KEYS | 8}, [layout(2, 0, 2, STRETCH)], [group_row() for _ in range(3)]),
    buttons([('Thành viên', 8902), ('Cướp', 8904)]),
])

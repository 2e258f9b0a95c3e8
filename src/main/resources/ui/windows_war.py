# The national war "Quốc chiến" (Battle2): the war's board 130.
import struct

from layout import *

BADGE, GROUP = 1, 50
WINDOWS = {}


def node_cell(id):
    """A node of the board (Screen.updateFormation binds its frame of /common/12.fr)."""
    return node(BADGE, {19: id, 20: TOUCH}, [size(20, 20), min_size(20, 20), max_size(20, 20),
                                             focus_colours([0xC45712, WHITE])])


# 130: the war's board (Battle2.initScreen): the round and the phase drawn at 13005, the troop
# points of the attacker at 13006 and of the defender at 13007; the nodes 13001 (ids 1 to 12 for
# the nodes 0 to 11: the attacker's row, then the defender's); a tap on a node opens its choice
# (window 15, mode 19: attack or defend it 30050, its armies 30069); "Đội ngũ" 30055, "Quân
# quyền" 30056 (window 16, mode 26), "Rời" 30057.
WINDOWS[130] = window([
    label('Quốc chiến', LIGHT, HCENTER | TOP),
    node(TEXT, {19: 13005, 13: 120}, [text('', WHITE, 0), lines(2), max_lines(2)]),
    node(GRID, {19: 13001, 20: KEYS | 8}, [b'\x02' + struct.pack('>6i', 4, 4, 4, 0, 2, 6), size(144, 52),
                                          min_size(144, 52)], [node_cell(i) for i in range(1, 13)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Công:', LIGHT), label('', WHITE, 0, 13006, {13: 40}),
                                                label('Thủ:', LIGHT), label('', WHITE, 0, 13007, {13: 40})]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [button('Đội ngũ', {19: 30055}), button('Quân quyền', {19: 30056}),
                                                button('Rời', {19: 30057})]),
], {20: 0})


def cell(s, id, width=0):
    """A tapped cell: its id is the command the window's handler runs."""
    return node(TEXT, {19: id, 20: TOUCH, 13: width},
                [insets(2, 2, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def army():
    """A row of the armies 13104: the army 13106, its commands 13107 and 13108 (Screen.updateArmyEntry;
    ActionDispatcher.handleInput maps their texts onto the commands)."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 1, STRETCH), focus_colours([0x6B3A12, WHITE])],
                [node(TEXT, {19: 13106, 13: 150}, [text('', WHITE, 0), lines(2), max_lines(2)]),
                 node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [cell('', 13107, 60), cell('', 13108, 60)])])


# 131: the armies (Screen.showWarList): the tabs 13110 (13111 the node's armies, or all with the
# filter; 13112 the reserves), the node and its durability 13102, the command 13103 ("Vào quân
# đội" 30050, or "Lọc" 30058), the armies 13104 (rows as many as a page).
WINDOWS[131] = window([
    label('Quân đội', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13110, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Quân đội', 13111), cell('Dự bị', 13112)]),
    node(TEXT, {19: 13102, 13: 140}, [text('', WHITE, 0), lines(2), max_lines(2)]),
    cell('', 13103, 80),
    node(GRID, {19: 13104, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [army() for _ in range(3)]),
])


def line(id, *cells):
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                list(cells))


# 143: the war's board (Screen.showWarView, filled by Screen.closeAll(Screen)): the tabs 14305
# (14306 the nodes, 14307 the armies out: 15044, 14316 the rounds' history: 15053), the column
# heads 14301-14303, the list 14304 of rows copied from 14308 (the node 14309, its durability
# 14310, armies/soldiers 14311), 14312 (an army 14313) or the text 14317; "Xem chiến" 14315.
WINDOWS[143] = window([
    label('Tình hình chiến trường', LIGHT, HCENTER | TOP),
    node(GRID, {19: 14305, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Cứ điểm', 14306), cell('Quân đội', 14307),
                                                             cell('Chiến báo', 14316)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('', LIGHT, 0, 14301, {13: 80}), label('', LIGHT, 0, 14302, {13: 24}),
                                                label('', LIGHT, 0, 14303, {13: 30})]),
    node(GRID, {19: 14304, 20: KEYS}, [layout(2, 0, 1, STRETCH), size(144, 90), min_size(144, 90), max_size(144, 90)]),
    cell('Xem chiến', 14315),
], items=[
    line(14308, label('', WHITE, 0, 14309, {13: 80}), label('', WHITE, 0, 14310, {13: 24}), label('', WHITE, 0, 14311, {13: 30})),
    node(PANEL, {19: 14312, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 0, 0, 0), focus_colours([0x6B3A12, WHITE])],
         [node(TEXT, {19: 14313, 13: 140}, [text('', WHITE, 0), lines(2), max_lines(2)])]),
    node(52, {19: 14317}, [paged('', WHITE, 0), min_size(140, 0), size(140, 28), max_size(140, 28)]),
])


def member():
    """A row of the team 13301 (Screen.bindUnitRow, kind 5): the name 30001, level 30002, class
    30004, role 30005."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                [label('', WHITE, 0, 30001, {13: 70}), label('', LIGHT, 0, 30002, {13: 40}),
                 label('', LIGHT, 0, 30004, {13: 40}), label('', LIGHT, 0, 30005, {13: 50})])


# 133: the player's team in the war (Screen.sendTeamInfo, "Đội ngũ" 30055 of 130): the members
# 13301 (rows as many as a team holds), "Rời" 30057 leaves the war (ActionDispatcher.handleMessage).
WINDOWS[133] = window([
    label('Đội ngũ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13301, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [member() for _ in range(3)]),
    cell('Rời', 30057, 60),
])


def team_member():
    """A row of the team 9301 (Screen.bindUnitRow, kind 0): the name 30001, level 30002, class
    30003, role 30005, HP 30007."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                [label('', WHITE, 0, 30001, {13: 60}), label('', LIGHT, 0, 30002, {13: 34}),
                 label('', LIGHT, 0, 30003, {13: 34}), label('', LIGHT, 0, 30005, {13: 44}),
                 label('', GREY, 0, 30007, {13: 40})])


# 93: a team's members (Screen.showTeamWindow: an army's "Chi Tiết" of 131, the escort's "Quan
# sát" 9005): the header 9303 ("Đội quân đội" or "Đội áp tiêu"), the members 9301 (rows as many as
# a team holds).
WINDOWS[93] = window([
    label('', LIGHT, HCENTER | TOP, 9303, {13: 120}),
    node(GRID, {19: 9301, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [team_member() for _ in range(5)]),
])

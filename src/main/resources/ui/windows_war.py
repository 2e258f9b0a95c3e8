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

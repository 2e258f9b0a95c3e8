#!/usr/bin/env python3
# Makes the art the arenas open, next to this script; blank placeholder pictures:
#   common/15.fr, common/15.png  the team dungeon's legion marks (Screen.updateLayoutMap: frames 0
#               to 3 by the legion's level, highest first, 4 a legion beaten)
#   common/12.fr, common/12.png  the national siege's camp marks (Screen.refreshBattleView: frame
#               by the camp's mark, 4 a camp taken) and the national war's board (below)
import struct, sys

sys.dont_write_bytecode = True
from make_resources import write
from make_world import strip

MARKS = [(200, 0, 200), (220, 0, 0), (255, 140, 0), (0, 200, 0), (90, 90, 90)]
SIZE = 24
write('common/15.fr', struct.pack('>B', len(MARKS)) + b''.join(struct.pack('>5B', i, SIZE * i, 0, SIZE, SIZE)
                                                             for i in range(len(MARKS))))
write('common/15.png', strip(MARKS, SIZE))

# common/12.fr: the national war's board (Screen.updateFormation, Battle2.drawUnits): frames 0
# the attacker's palace, 1 a wall, 2 a tower, 3 an enemy node, 4 a node broken, 5 a node out of
# reach, 11 the defender's palace (20 by 20); 6 an army's mark, 7 a durability cell left, 8 one
# lost (4 by 4, the corner of their square)
NODES = [(230, 200, 0), (150, 110, 60), (120, 120, 160), (200, 40, 40), (60, 60, 60), (110, 90, 80),
         (0, 200, 255), (0, 220, 0), (120, 0, 0), (0, 0, 0), (0, 0, 0), (230, 200, 0)]
write('common/12.fr', struct.pack('>B', len(NODES)) + b''.join(
    struct.pack('>5B', i, 20 * i, 0, 4 if i in (6, 7, 8) else 20, 4 if i in (6, 7, 8) else 20)
    for i in range(len(NODES))))
write('common/12.png', strip(NODES, 20))

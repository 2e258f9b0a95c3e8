#!/usr/bin/env python3
# Makes the art the arenas open, next to this script; blank placeholder pictures:
#   common/15.fr, common/15.png  the team dungeon's legion marks (Screen.updateLayoutMap: frames 0
#               to 3 by the legion's level, highest first, 4 a legion beaten)
#   common/12.fr, common/12.png  the national siege's camp marks (Screen.refreshBattleView: frame
#               by the camp's mark, 4 a camp taken)
import struct, sys

sys.dont_write_bytecode = True
from make_resources import write
from make_world import strip

MARKS = [(200, 0, 200), (220, 0, 0), (255, 140, 0), (0, 200, 0), (90, 90, 90)]
SIZE = 24
for sheet in (15, 12):
    write('common/%d.fr' % sheet, struct.pack('>B', len(MARKS)) + b''.join(
        struct.pack('>5B', i, SIZE * i, 0, SIZE, SIZE) for i in range(len(MARKS))))
    write('common/%d.png' % sheet, strip(MARKS, SIZE))

#!/usr/bin/env python3
# Makes the art the arenas open, next to this script; blank placeholder pictures:
#   common/15.fr, common/15.png  the team dungeon's legion marks (Screen.updateLayoutMap: frames 0
#               to 3 by the legion's level, highest first, 4 a legion beaten)
import struct, sys

sys.dont_write_bytecode = True
from make_resources import write
from make_world import strip

MARKS = [(200, 0, 200), (220, 0, 0), (255, 140, 0), (0, 200, 0), (90, 90, 90)]
SIZE = 24
write('common/15.fr', struct.pack('>B', len(MARKS)) + b''.join(struct.pack('>5B', i, SIZE * i, 0, SIZE, SIZE)
                                                             for i in range(len(MARKS))))
write('common/15.png', strip(MARKS, SIZE))

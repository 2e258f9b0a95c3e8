#!/usr/bin/env python3
# Makes the art the mail windows open, next to this script (placeholder squares):
#   common/11.fr, common/11.png  the currency marks of a mail's gifts and asking price
#               (Screen.bindRange, the BadgeSprites 30019 and 30020 of window 55): the frame table
#               of SpriteSheet.readFrames (u8 count, then per frame its id, x, y, width, height)
#               and its picture, frame 0 KNB, 1 Lá, 2 Bạc, each a square of 8 by 8
import struct, sys, zlib

sys.dont_write_bytecode = True
from make_resources import chunk, write

COLOURS = [(255, 220, 0), (60, 200, 60), (200, 200, 210)]
SIZE = 8
line = b''.join(bytes(c) * SIZE for c in COLOURS)
picture = (b'\x89PNG\r\n\x1a\n'
           + chunk(b'IHDR', struct.pack('>IIBBBBB', SIZE * len(COLOURS), SIZE, 8, 2, 0, 0, 0))
           + chunk(b'IDAT', zlib.compress((b'\0' + line) * SIZE, 9)) + chunk(b'IEND', b''))
write('common/11.fr', struct.pack('>B', len(COLOURS))
      + b''.join(struct.pack('>5B', i, SIZE * i, 0, SIZE, SIZE) for i in range(len(COLOURS))))
write('common/11.png', picture)

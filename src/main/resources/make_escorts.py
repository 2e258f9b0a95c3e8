#!/usr/bin/env python3
# Makes the art the escort board and the digit font open, next to this script; blank placeholder
# pictures in the frame format FrameSprite.load reads (a count, then index, x, y, width, height):
#   common/5.fr, common/5.png       the escort board's cells (Battle.read, Screen.arrangeSlots):
#               frame by tile code, 0 a cell not seen yet, 1 to 6 the road, 7 the start, 8 the
#               end, 9 off the board
#   common/2001.fr, common/2001.png the digit font (Painter.resolve(2001), Painter.drawText):
#               glyphs 0 to 9, then '-', '+', '/', ':'
import struct, sys, zlib

sys.dont_write_bytecode = True
from make_resources import write, chunk


def sheet(name, colours, w, h):
    """Frames of w by h side by side, one colour each."""
    write('common/%s.fr' % name, struct.pack('>B', len(colours)) + b''.join(
        struct.pack('>5B', i, w * i, 0, w, h) for i in range(len(colours))))
    line = b''.join(bytes(c) * w for c in colours)
    write('common/%s.png' % name, b'\x89PNG\r\n\x1a\n'
          + chunk(b'IHDR', struct.pack('>IIBBBBB', w * len(colours), h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress((b'\0' + line) * h, 9)) + chunk(b'IEND', b''))


CELLS = [(40, 40, 40)] + [(150, 120, 70)] * 6 + [(0, 160, 0), (200, 40, 40), (0, 0, 0)]
sheet('5', CELLS, 24, 24)
sheet('2001', [(255, 255, 255)] * 14, 6, 9)

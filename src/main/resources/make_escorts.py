#!/usr/bin/env python3
# Makes the art the escort board and the digit font open, next to this script; blank placeholder
# pictures in the frame format FrameSprite.load reads (a count, then index, x, y, width, height):
#   common/5.fr, common/5.png       the escort board's cells (Battle.read, Screen.arrangeSlots):
#               frame by tile code, 0 a cell not seen yet, 1 to 6 the road, 7 the start, 8 the
#               end, 9 off the board
#   common/2001.fr, common/2001.png the digit font (Painter.resolve(2001), Painter.drawText):
#               glyphs 0 to 9, then '-', '+', '/', ':', white with a dark shadow on a clear
#               ground (GLYPHS, 5 by 7 in a frame of 6 by 9), so that counts and timers read
#   common/2000.fr, common/2000.png the same digits in red: a countdown's last nine seconds or
#               minutes (ScreenUtil.drawCountdownTimer)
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
GLYPHS = ['01110 10001 10011 10101 11001 10001 01110', '00100 01100 00100 00100 00100 00100 01110',
          '01110 10001 00001 00010 00100 01000 11111', '11110 00001 00001 01110 00001 00001 11110',
          '00010 00110 01010 10010 11111 00010 00010', '11111 10000 11110 00001 00001 10001 01110',
          '00110 01000 10000 11110 10001 10001 01110', '11111 00001 00010 00100 01000 01000 01000',
          '01110 10001 10001 01110 10001 10001 01110', '01110 10001 10001 01111 00001 00010 01100',
          '00000 00000 00000 11111 00000 00000 00000', '00000 00100 00100 11111 00100 00100 00000',
          '00001 00010 00010 00100 01000 01000 10000', '00000 01100 01100 00000 01100 01100 00000']


def font(name, glyphs, colour):
    """Glyphs side by side, each 5 by 7 at the top left but one row of a 6 by 9 frame, with a dark
    shadow one pixel right and down, so that they read on light ground too."""
    write('common/%s.fr' % name, struct.pack('>B', len(glyphs)) + b''.join(
        struct.pack('>5B', i, 6 * i, 0, 6, 9) for i in range(len(glyphs))))
    rows = [[None] * 6 * len(glyphs) for _ in range(9)]
    for i, g in enumerate(glyphs):
        for y, bits in enumerate(g.split()):
            for x, bit in enumerate(bits):
                if bit == '1':
                    rows[y + 1][6 * i + x] = colour
                    rows[y + 2][6 * i + x + 1] = rows[y + 2][6 * i + x + 1] or (43, 25, 6)
    data = b''.join(b'\0' + b''.join(bytes(c) + b'\xff' if c else b'\0' * 4 for c in r) for r in rows)
    write('common/%s.png' % name, b'\x89PNG\r\n\x1a\n'
          + chunk(b'IHDR', struct.pack('>IIBBBBB', 6 * len(glyphs), 9, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(data, 9)) + chunk(b'IEND', b''))


font('2001', GLYPHS, (255, 255, 255))
font('2000', GLYPHS, (255, 90, 60))

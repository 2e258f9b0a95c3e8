#!/usr/bin/env python3
# Makes the item pictures the bag and the item windows open, next to this script:
#   common/20.fr, common/20.png  the sheet of item icons the bag's cells draw (the layouts bind
#               their BadgeSprites to sheet 20; Item3.category is the frame): the frame table of
#               SpriteSheet.readFrames (u8 count, then per frame its id, x, y, width and height)
#               and its picture, a blank square of one colour a frame.
import struct, sys, zlib

sys.dont_write_bytecode = True
from make_resources import chunk, write

SIZE = 15
# 0 sword, 1 armour, 2 helmet, 3 blade, 4 potion, 5 chest, 6 gem, 7 ore, 8 hide, 9..15 spare
COLOURS = [(200, 200, 210), (150, 110, 60), (170, 170, 180), (230, 190, 60), (220, 40, 40),
           (160, 100, 40), (240, 60, 120), (110, 110, 120), (190, 150, 100), (60, 160, 220),
           (80, 200, 80), (200, 120, 220), (240, 240, 120), (120, 220, 220), (255, 160, 80),
           (180, 180, 255)]
BORDER = (255, 231, 165)


def sheet(colours, size):
    rows = b''
    for y in range(size):
        line = b''
        for c in colours:
            edge = y == 0 or y == size - 1
            line += bytes(BORDER) + (bytes(BORDER) if edge else bytes(c)) * (size - 2) + bytes(BORDER)
        rows += b'\0' + line
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', size * len(colours), size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


write('common/20.fr', struct.pack('>B', len(COLOURS))
      + b''.join(struct.pack('>5B', i, SIZE * i, 0, SIZE, SIZE) for i in range(len(COLOURS))))
write('common/20.png', sheet(COLOURS, SIZE))


def plain(name, frames, colour, size):
    """A sheet whose frames 0 to frames - 1 are all one blank square of one colour."""
    write('common/%d.fr' % name, struct.pack('>B', frames)
          + b''.join(struct.pack('>5B', i, 0, 0, size, size) for i in range(frames)))
    write('common/%d.png' % name, sheet([colour], size))


# The small sheets the item windows and the boards open (Painter.resolve), blank placeholders:
#   common/0.fr .. 4.fr, 6.fr, 7.fr  the grade icon ColorText.formatStat writes in front of an
#               item's name (Item3.getIcon): the sheet of the item's category (its icon above; 5, 8
#               and 10 are other sheets, 9 the faces), the frame its grade (0, or a count above 1);
#               frame 20 of 3 is the task mark of the help text (ActionDispatcher2)
#   common/9.fr  the faces of the "/f" code (ColorText.FACE_SHEET), frames 00 to 99
#   common/25.fr the rank icons (Painter.icons: the chat's "/i25", the tiers of Screen's lists)
#   common/26.fr the two count badges of item cells (Painter.badgeIcons: 0 left, 1 right) and the
#               level tier badges (Painter.badgeFrames, ActionDispatcher2.computeTier: 0 to 2)
for category in (0, 1, 2, 3, 4, 6, 7):
    plain(category, 21, COLOURS[category], 8)
plain(9, 100, (255, 220, 0), 10)
plain(25, 10, (120, 180, 255), 10)
plain(26, 3, (200, 40, 40), 8)

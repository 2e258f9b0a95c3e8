#!/usr/bin/env python3
# Makes the data files the world opens on entering the game (GameCanvas states 6 to 20), next to
# this script. Only what that path looks up is in them; the art is blank placeholder pictures.
#   map/1.pn    ResourceLoader.readOffsets: short count, the tile picture ids
#   map/1.pd    ResourceLoader.readBlobs: short count, then (short size, PNG) per id of map/1.pn;
#               a map cell is 24 by 24 pixels (Tile.setData, TileLayer)
#   ani/3.pn    the ids of the sprite sheets' frame tables ...
#   ani/3.pd    ... and the tables (SpriteSheet.readFrames): u8 count, then per frame its id, x, y,
#               width and height
#   ani/10.pd   the sheets' pictures (ResourceLoader.loadAniSprite, ids below 2000), and
#   ani/50.pd   the animations (Sprite.read, ResourceLoader.loadEffectFrame, ids below 100), both
#               packs of ResourceLoader.loadFrame: short count, the ids, short count + 1, the
#               offsets of the entries from the end of that table, the entries
#   common/300.png  an empty place of the character list (Screen.initLayout)
#   common/wm.png  the picture under the waypoint map (WaypointMap, 320 by 480)
#   common/8.fr, common/8.png  the marks of the small map (Painter.sprites, TileMap.paint): the
#               frame table of SpriteSheet.readFrames and its picture, a dot of 5 by 5 a frame
# A character's animation id is its look code: side | race << 1 | class << 3 (Player2's setters),
# the code the character list builds and the stand-in gives the player in the world; the classes
# are GameData.gridValues (race 0: classes 1 and 2, race 1: classes 3 and 4).
import os, struct, sys, zlib

sys.dont_write_bytecode = True
from make_resources import chunk, png, write


def table(ids):
    return struct.pack('>h', len(ids)) + b''.join(struct.pack('>h', i) for i in ids)


def blobs(items):
    return struct.pack('>h', len(items)) + b''.join(struct.pack('>h', len(b)) + b for b in items)


def pack(entries):
    """A pack of ResourceLoader.loadFrame from a dict of id to bytes."""
    ids = sorted(entries)
    offsets = [0]
    for i in ids:
        offsets.append(offsets[-1] + len(entries[i]))
    return (table(ids) + struct.pack('>h', len(offsets)) + b''.join(struct.pack('>H', o) for o in offsets)
            + b''.join(entries[i] for i in ids))


# The tile pictures of the stand-in's map (World.java): grass, path, tree.
TILES = {1: ((72, 128, 56), (56, 104, 40)), 2: ((176, 152, 104), (150, 126, 82)),
         3: ((30, 72, 30), (16, 48, 16))}
write('map/1.pn', table(sorted(TILES)))
write('map/1.pd', blobs([png(24, 24, *TILES[i]) for i in sorted(TILES)]))

# One sheet a class, its one frame a standing figure 24 by 40 (sheet ids 1, 5, 9, 13: the ids
# whose pictures are their own, SpriteSheet.loadImageData).
SHEETS = {1: (70, 110, 200), 5: (60, 160, 170), 9: (190, 80, 60), 13: (150, 90, 190)}
write('ani/3.pn', table(sorted(SHEETS)))
write('ani/3.pd', blobs([struct.pack('>B5B', 1, 0, 0, 0, 24, 40) for _ in sorted(SHEETS)]))
write('ani/10.pd', pack({i: png(24, 40, c, (255, 231, 165)) for i, c in SHEETS.items()}))


def animation(sheet):
    """Sprite.read: one sheet in slot 0; one frame, the piece centred 20 pixels above the feet;
    one action of that frame."""
    return (struct.pack('>Bbh', 1, 0, sheet)
            + struct.pack('>BBbbbbb', 1, 1, 0, 0, 0, -20, 0)
            + struct.pack('>BBbbbbb', 1, 1, 0, 1, 0, 0, -1))


looks = {}
for race, classes in ((0, (1, 2)), (1, (3, 4))):
    for tier in classes:
        for side in (0, 1):
            looks[side | race << 1 | tier << 3] = animation(sorted(SHEETS)[tier - 1])
write('ani/50.pd', pack(looks))
write('common/300.png', png(24, 40, (43, 25, 6), (120, 90, 60)))


def strip(colours, size):
    """A picture of square frames side by side, one colour each."""
    line = b''.join(bytes(c) * size for c in colours)
    rows = (b'\0' + line) * size
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', size * len(colours), size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


# 0 and 6 a task to take or give, 1 a task done, 2 the player, 3 a monster, 4 and 5 a person,
# 7 the place a task leads to
MARKS = [(255, 220, 0), (0, 200, 0), (255, 255, 255), (220, 0, 0), (240, 240, 240), (120, 180, 255),
         (255, 140, 0), (255, 0, 255)]
write('common/8.fr', struct.pack('>B', len(MARKS)) + b''.join(struct.pack('>5B', i, 5 * i, 0, 5, 5)
                                                            for i in range(len(MARKS))))
write('common/8.png', strip(MARKS, 5))
write('common/wm.png', png(320, 480, (92, 120, 70), (60, 80, 40)))

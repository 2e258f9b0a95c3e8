#!/usr/bin/env python3
# Makes the placeholder art and the empty index tables of the start path, next to this script:
#   logo/0.png .. logo/3.png  the logos of state 1, drawn centred (logo 1 on white)
#   common/ti.png             the title picture drawn by GameCanvas.drawSplash
# The map and animation tables (map/, ani/) are made by make_world.py, the layout packs ui/*.pd by
# ui/make_ui.py.
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))


def write(name, data):
    path = os.path.join(HERE, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, fill, border):
    """A blank RGB picture: one colour with a one-pixel border of another."""
    rows = b''
    for y in range(h):
        edge_row = y == 0 or y == h - 1
        line = bytes(border) + (bytes(border) if edge_row else bytes(fill)) * (w - 2) + bytes(border)
        rows += b'\0' + line
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


write('logo/0.png', png(128, 64, (40, 40, 40), (128, 128, 128)))
write('logo/1.png', png(128, 64, (224, 224, 224), (96, 96, 96)))
write('logo/2.png', png(128, 64, (40, 40, 40), (128, 128, 128)))
write('logo/3.png', png(128, 64, (40, 40, 40), (128, 128, 128)))
write('common/ti.png', png(240, 320, (43, 25, 6), (196, 87, 18)))

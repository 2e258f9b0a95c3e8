#!/usr/bin/env python3
# Makes the layout packs ui/1.pd .. ui/5.pd from the window files beside this script: each
# windows_*.py (one a job) holds WINDOWS, a dict of window id to layout, built with layout.py.
# ResourceLoader.loadUiImage reads window id < 60 from 1.pd, < 80 from 2.pd, < 110 from 3.pd,
# < 160 from 4.pd and < 300 from 5.pd.
#
# Pack (ResourceLoader.loadFrame): short count, count short window ids; short count2, count2
# short offsets (one per window and the end), counted from the end of this offsets table; the
# layouts.
import glob, importlib.util, os, struct, sys

sys.dont_write_bytecode = True

HERE = os.path.dirname(os.path.abspath(__file__))
SECTIONS = [(1, 0, 60), (2, 60, 80), (3, 80, 110), (4, 110, 160), (5, 160, 300)]

windows = {}
for path in sorted(glob.glob(os.path.join(HERE, 'windows_*.py'))):
    spec = importlib.util.spec_from_file_location(os.path.basename(path)[:-3], path)
    module = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(module)
    for key in module.WINDOWS:
        assert key not in windows, 'window %d is in two files' % key
    windows.update(module.WINDOWS)

for section, low, high in SECTIONS:
    ids = sorted(i for i in windows if low <= i < high)
    if not ids:
        continue
    blobs = [windows[i] for i in ids]
    offsets = [0]
    for b in blobs:
        offsets.append(offsets[-1] + len(b))
    pack = (struct.pack('>h', len(ids)) + b''.join(struct.pack('>h', i) for i in ids)
            + struct.pack('>h', len(offsets)) + b''.join(struct.pack('>H', o) for o in offsets)
            + b''.join(blobs))
    with open(os.path.join(HERE, '%d.pd' % section), 'wb') as f:
        f.write(pack)

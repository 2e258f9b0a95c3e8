#!/usr/bin/env python3
# Makes ui/5.pd, the layout pack of windows 160..299 (ResourceLoader.loadUiImage, section 5),
# holding the two title windows: 212 (no saved account) and 215 (a saved account).
#
# Pack (ResourceLoader.loadFrame): short count, count short window ids; short count2, count2
# short offsets (one per window and the end), counted from the end of this offsets table; the
# layouts. A layout (Screen.loadView): byte 0 (no top-level nodes, SceneReader.readElements),
# then the root node (SceneReader.readNode): byte widget kind, byte prop count, (byte key, int)
# props, byte op count, ops (key byte and payload, SceneReader.readElement), byte child count,
# children. Props: 0 kind (the action of a 215 cell), 13 min width, 19 id, 20 flag bits.
import os, struct

GRID, PANEL, TEXT = 53, 51, 4       # GridList, ClipPanel, TextWidget
TOUCH = 32 | 128                    # tapped and selected (LayoutGroup.findTouchTargetAt, GridList)
KEYS = 256 | 512 | 1024 | 2048      # the list moves its selection with the keypad
TOP, HCENTER, RIGHT = 16, 1, 8      # Graphics anchors of a label's text
MIDDLE, STRETCH = 1024, 256         # LayoutGroup alignment: centred vertically, stretched across
WHITE, LIGHT, GREY = 0xFFFFFF, 0xFFE7A5, 0xC0C0C0


def node(kind, props, ops, children=()):
    out = struct.pack('>bb', kind, len(props))
    for key, value in props.items():
        out += struct.pack('>bi', key, value)
    out += struct.pack('>b', len(ops)) + b''.join(ops)
    return out + struct.pack('>b', len(children)) + b''.join(children)


def utf(s):
    data = s.encode('utf-8')        # the same bytes as Java's writeUTF for these texts
    return struct.pack('>H', len(data)) + data


def ints(values):
    return struct.pack('>B', len(values)) + b''.join(struct.pack('>i', v) for v in values)


def insets(top, bottom, left, right): return b'\x00' + struct.pack('>4b', top, bottom, left, right)
def layout(mode, hgap, vgap, align): return b'\x02' + struct.pack('>6i', mode, hgap, vgap, align, 0, 0)
def focus_colours(c): return b'\x03' + ints(c)           # ClipPanel colours while selected
def min_size(w, h): return b'\x06' + struct.pack('>2i', w, h)
def text(s, colour, align): return b'\x0c' + utf(s) + struct.pack('>3i', colour, -1, align)
def lines(n): return b'\x17' + struct.pack('>i', n)      # room for n lines even when empty
def max_lines(n): return b'\x23' + struct.pack('>i', n)
def colours(c): return b'\x2a' + ints(c)                 # fill, then border (Painter.paintCells)


def label(s, colour=WHITE, align=0, id=-1, props=None):
    p = dict(props or {})
    if id >= 0:
        p[19] = id
    return node(TEXT, p, [text(s, colour, align), lines(1), max_lines(1)])


def button(s, props):
    return node(PANEL, {**props, 20: TOUCH},
                [insets(3, 3, 4, 4), layout(1, 0, 0, STRETCH), colours([0x553322, LIGHT]),
                 focus_colours([0xC45712, WHITE])], [label(s, WHITE, HCENTER | TOP)])


def field(kind, caption, id):
    """A caption and the value widget the code fills (Screen.initLayout), half the row each."""
    return node(PANEL, {0: kind, 20: TOUCH},
                [insets(2, 2, 4, 4), layout(1, 4, 0, STRETCH), focus_colours([0xC45712, WHITE])],
                [label(caption, LIGHT), label('', WHITE, 0, id)])


def window(children):
    # 3400000 is three quarters of the screen width (SceneReader.expandValue).
    return struct.pack('>b', 0) + node(
        GRID, {20: KEYS},
        [insets(4, 4, 4, 4), layout(2, 0, 3, STRETCH), colours([0x2B1906, 0xC45712]), min_size(3400000, 0)],
        children)


# 212: the cell's id is the command (ActionDispatcher case 212 -> handleCommand).
w212 = window([
    button('Đăng nhập', {19: 11284}),     # ActionForm.createLoginForm
    button('Đăng kí', {19: 11239}),       # ActionForm.createUserRegisterForm
    button('Rời game', {19: 11247}),      # ActionDispatcher2.confirmQuit
])

# 215: the cell's kind is the action (ActionDispatcher.handleMenuAction3); ids 1, 3, 2 and 6 are
# filled by Screen.initLayout with the account, the masked password, the check mark and the version.
remember = node(PANEL, {0: 2, 20: TOUCH},
                [insets(2, 2, 4, 4), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [node(PANEL, {}, [insets(1, 1, 1, 1), layout(1, 0, 0, 0), colours([0, LIGHT])],
                      [label('', WHITE, HCENTER | TOP, 2, {13: 14})]),
                 label('Nhớ mật mã', LIGHT)])
w215 = window([
    field(1, 'Tên user:', 1),
    field(3, 'Mật mã:', 3),
    remember,
    button('Đăng nhập', {0: 7}),          # loginWithMode(0), then the server list
    button('Vào game', {0: 5}),           # loginWithMode(2), straight to the chosen server
    button('Đăng kí', {0: 11239}),
    button('Rời game', {0: 11247}),
    label('', GREY, RIGHT | TOP, 6),
])

ids, blobs = [212, 215], [w212, w215]
offsets = [0]
for b in blobs:
    offsets.append(offsets[-1] + len(b))
pack = (struct.pack('>h', len(ids)) + b''.join(struct.pack('>h', i) for i in ids)
        + struct.pack('>h', len(offsets)) + b''.join(struct.pack('>H', o) for o in offsets)
        + b''.join(blobs))
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), '5.pd'), 'wb') as f:
    f.write(pack)

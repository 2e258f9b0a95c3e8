# The layout format and the widgets the window files build with; make_ui.py writes the packs.
#
# A layout (Screen.loadView): byte 0 (no top-level nodes, SceneReader.readElements), then the
# root node (SceneReader.readNode): byte widget kind, byte prop count, (byte key, int) props, byte
# op count, ops (key byte and payload, SceneReader.readElement), byte child count, children.
# Props: 0 kind (the action of a 215 cell), 13 min width, 19 id, 20 flag bits.
import struct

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
def hidden(): return b'\x04\x01'                  # a template the code duplicates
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


def field(kind, caption, id, props=None):
    """A caption and the value widget the code fills (Screen.initLayout), half the row each (props:
    the value's, e.g. its width, which the two halves then share)."""
    return node(PANEL, {0: kind, 20: TOUCH},
                [insets(2, 2, 4, 4), layout(1, 4, 0, STRETCH), focus_colours([0xC45712, WHITE])],
                [label(caption, LIGHT), label('', WHITE, 0, id, props)])


def paged(text_, colour, align, scroll=False):                # PagedText.setText
    return b'\x1b' + utf(text_) + struct.pack('>2ib', colour, align, 1 if scroll else 0)
def size(w, h): return b'\x09' + struct.pack('>2i', w, h)
def max_size(w, h): return b'\x07' + struct.pack('>2i', w, h)
def scroll_bar():                   # LayoutGroup.setScrollBar(ProgressBar.create(style 1, 4 wide, right edge))
    return b'\x1d' + struct.pack('>b4i', 1, 4, 2, 0, 0)    # a list of a max height scrolls to its selection


def window(children, props=None, items=(), ops=()):
    """The root list; items are the detached widgets the code finds by id and copies or adds; ops
    are added to the root's own."""
    # 3400000 is three quarters of the screen width (SceneReader.expandValue).
    return struct.pack('>b', len(items)) + b''.join(items) + node(
        GRID, {20: KEYS, **(props or {})},
        [insets(4, 4, 4, 4), layout(2, 0, 3, STRETCH), colours([0x2B1906, 0xC45712]), min_size(3400000, 0),
         *ops],
        children)


def count_font(sheet, first, spacing, right, bottom):
    """BadgeSprite.setCountDisplay: its count (setCount) in the digit sheet, from the glyph first,
    spacing between glyphs, anchored right and bottom pixels in from its bottom right corner."""
    return b'\x1f' + struct.pack('>5i', sheet, first, spacing, right, bottom)


def placed_window(children, width, height, props=None, items=()):
    """A window the code adds its body to after Screen.centerRoot has placed it (openPalaceMap):
    at least width by height from the start, so that it is placed for its full size."""
    return struct.pack('>b', len(items)) + b''.join(items) + node(
        GRID, {20: KEYS, **(props or {})},
        [insets(4, 4, 4, 4), layout(2, 0, 3, STRETCH), colours([0x2B1906, 0xC45712]), min_size(width, height)],
        children)

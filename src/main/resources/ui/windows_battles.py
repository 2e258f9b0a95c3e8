# The battle's windows (BattleScreen): the battle layer 100 over the field and its turn menu 101.
# The battle layer's root has the id 13, the style whose turns open the menu 101 (BattleScreen's
# constructor): the keypad then picks the action there and the target on the field.
from layout import *

GROUP, BAR = 50, 7
SCREEN_W, SCREEN_H = 1100000, 11000     # the screen's width and height (SceneReader.expandValue)


def at(x, y):                           # Widget.setLocation, screen-relative values expanded
    return b'\x05' + struct.pack('>2i', x, y)


def bar(id, y, colour):
    """ProgressBar2: frame and back (op 24), then the fill (op 25); Screen.activate sets it."""
    return node(BAR, {19: id}, [at(2, y), size(60, 6), min_size(60, 6),
                                b'\x18' + struct.pack('>3i', 0xFFE7A5, -1, 0x2B1906),
                                b'\x19' + struct.pack('>3i', -1, colour, -1)])


def key_label(s, id, x, shown=True):
    """A command at the bottom of the screen, tapped or given by a soft key."""
    ops = [at(x, -(SCREEN_H + 20)), size(66, 18), min_size(66, 18), insets(2, 2, 2, 2),
           text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1), colours([0x2B1906, 0xC45712])]
    return node(TEXT, {19: id, 20: TOUCH}, ops + ([] if shown else [hidden()]))


WINDOWS = {}

# 100: the whole screen, transparent (layout mode 0). The player's HP 924 and MP 925 (Screen.
# activate); " Bỏ qua " 932 skips the round's playback (right soft key); "Hủy tự động" 11319 ends
# the automatic battle; "Rời" 959 and "TT" 10 (a unit's information) are a spectator's.
WINDOWS[100] = struct.pack('>b', 0) + node(GROUP, {19: 13}, [size(SCREEN_W, SCREEN_H), min_size(SCREEN_W, SCREEN_H),
                                                             layout(0, 0, 0, 0)], [
    bar(924, 14, 0xD02020),
    bar(925, 22, 0x2060E0),
    key_label('Rời', 959, 2, False),
    key_label('TT', 10, 70, False),
    key_label('Hủy tự động', 11319, 70, False),
    key_label(' Bỏ qua ', 932, -(SCREEN_W + 68)),
])

# 101: the turn menu, the list 20 of rows copied from 21 (BattleScreen.startTurn); a row's id is
# its command, its label 24 the command's name. The keypad moves in the list (focusable, flag 8),
# not in the window around it (LayoutGroup.findPrimaryGroup).
WINDOWS[101] = window([label('Chọn hành động', LIGHT, HCENTER | TOP),
                       node(GRID, {19: 20, 20: KEYS | 8}, [layout(2, 0, 2, STRETCH)])], {20: 0},
                      items=[node(PANEL, {19: 21, 20: TOUCH},
                                  [insets(2, 2, 4, 4), layout(1, 0, 0, STRETCH),
                                   focus_colours([0xC45712, WHITE])],
                                  [label('', WHITE, 0, 24)])])

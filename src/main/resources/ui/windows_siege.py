# The national siege "Quốc Gia Công Thành" (BattleState2): window 120, filled by
# Screen.refreshBattleView, its cells run ActionDispatcher.handleSiegeAction.
from layout import *

GROUP, BADGE, BAR = 50, 1, 7


def small(s, id, colour=WHITE, width=30):
    """A label the code fills after the window is laid out: room kept for its text."""
    return node(TEXT, {19: id, 13: width}, [text(s, colour, 0), lines(1), max_lines(1)])


def camp():
    """A camp of the list 12001 (its mark from /common/12.fr); a tap shows it (12013)."""
    return node(BADGE, {19: 12013, 20: TOUCH}, [size(24, 24), min_size(24, 24), max_size(24, 24),
                                                b'\x0f' + struct.pack('>4i', 12, -1, 0, 3),
                                                focus_colours([0xC45712, WHITE])])


def resource(caption, bar, value):
    """A resource of the battlefield: its bar (ProgressBar2, the total and what was taken) and
    what is left."""
    return node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [
        label(caption, LIGHT, 0, -1, {13: 30}),
        node(BAR, {19: bar}, [size(70, 6), min_size(70, 6), colours([0x553322, 0xC45712])]),
        small('', value, WHITE, 40)])


def buttons(pairs):
    return node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [button(s, {19: i}) for s, i in pairs])


WINDOWS = {}

# 120: the time left drawn at 12004 (in the digit font 2001), the camps 12001 (the player's figure
# stands on the one fought), the battlefield's Sắt, Đá, Gỗ and Vàng left (bars 12005, 12007, 12009,
# 12011 and their numbers 12006, 12008, 12010, 12012); "Thông tin" 12002 (the points and the
# loot), "Tài nguyên" 12014, "Rời" 12003 (14544).
CAMPS = range(3)                        # as many as the stand-in's siege has (Sieges.CAMPS)
WINDOWS[120] = window([
    label('Quốc Gia Công Thành', LIGHT, HCENTER | TOP),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Còn (phút):', LIGHT), small('', 12004)]),
    node(GROUP, {}, [size(1, 20), min_size(1, 20)]),
    node(GRID, {19: 12001, 20: KEYS | 8}, [layout(1, 16, 0, MIDDLE)], [camp() for _ in CAMPS]),
    resource('Sắt', 12005, 12006),
    resource('Đá', 12007, 12008),
    resource('Gỗ', 12009, 12010),
    resource('Vàng', 12011, 12012),
    buttons([('Thông tin', 12002), ('Tài nguyên', 12014), ('Rời', 12003)]),
], {20: 0})

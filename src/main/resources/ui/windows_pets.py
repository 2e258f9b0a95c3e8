# The windows of skills and pets: the skill page 32 of the player panel 3, the skill shop 36.
from layout import *
import struct

BADGE = 1
LINE = 10000000                         # one font line


def at(x, y):                           # Widget.setLocation, in a window of layout mode 0
    return b'\x05' + struct.pack('>2i', x, y)


def bind(sheet):                         # BadgeSprite.bind: the icon sheet (the items' /common/20.fr)
    return b'\x0f' + struct.pack('>4i', sheet, -1, 0, 3)


def option(s, id):
    return node(TEXT, {19: id, 20: TOUCH}, [insets(1, 1, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                                            colours([0x553322, GREY]), focus_colours([0x2E7D32, WHITE])])


WINDOWS = {}

# 32: the skill page 37 of window 3 (PetStatPanel.ensureStatsGroup, fillSkillSection): the skill
# points 21 after their caption 3201 (3202 instead for a pet's skills to learn), the list 38 of
# headers (copies of 40) and skills (copies of 39: the name and level 3102; the badge 11022 of an
# auto-cast skill, checked with its slot's number while in a slot, puts it in or out, 14004/14005;
# the badge 11039 of an active skill, checked while it is the auto-battle skill, 14009/14010;
# "Hủy" 11020 opens the cancel menu, text mode 44; a tap on the row shows its details, 11019).
WINDOWS[32] = window([
    node(PANEL, {19: 37}, [at(6, 4), layout(2, 0, 1, STRETCH)], [
        node(PANEL, {}, [layout(1, 4, 0, 0)], [label('Điểm kĩ năng:', LIGHT, 0, 3201), label('', 0x00FF00, 0, 21, {13: 30})]),
        label('', GREY, 0, 3202),
        node(GRID, {19: 38, 20: KEYS}, [layout(2, 0, 1, STRETCH), size(158, 9 * LINE), min_size(158, 9 * LINE),
                                        max_size(158, 9 * LINE)]),
    ]),
], items=[
    label('', 0xFFFF00, 0, 40),
    node(PANEL, {19: 39, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, 0), focus_colours([0xC45712, WHITE])],
         [node(TEXT, {19: 3102, 20: TOUCH}, [text('', WHITE, 0), lines(1), max_lines(2), min_size(86, 0), max_size(86, 2 * LINE)]),
          node(BADGE, {19: 11022, 20: TOUCH}, [insets(1, 1, 3, 6), text('Ô', WHITE, 0), lines(1), max_lines(1),
                                               colours([0x553322, GREY]), focus_colours([0x2E7D32, WHITE]),
                                               count_font(2001, 0, 0, 1, 5)]),
          node(BADGE, {19: 11039, 20: TOUCH}, [insets(1, 1, 3, 3), text('Tự', WHITE, 0), lines(1), max_lines(1),
                                               colours([0x553322, GREY]), focus_colours([0x2E7D32, WHITE])]),
          option('Hủy', 11020)]),
])


# 36 (Screen.createSelectionWindow, setEnabled): the skill shop: the skill points 3602, the
# skills known 3614 of the most one may hold, the list 3601 of section headers (copies of 3603,
# the title 3604) and skills (3605, or 3615 once learned to the offered level: the name 3606,
# the level 3612; the levels known of the top level 3610, the skill points 3607 and the price
# 3608 with its currency 3609; a tap on 3610 asks to learn it, text mode 5, then 14002: its
# panel is enabled, so that Screen.activateItem selects the row the tapped cell is in).
def skill_row(id):
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 0, 0), focus_colours([0xC45712, WHITE])], [
        node(PANEL, {}, [layout(1, 3, 0, 0)], [label('', WHITE, 0, 3606), label('', LIGHT, 0, 3612)]),
        node(PANEL, {20: 128}, [layout(1, 3, 0, MIDDLE)], [
            node(TEXT, {19: 3610, 20: TOUCH}, [insets(1, 1, 2, 2), text('', WHITE, 0), lines(1), max_lines(1),
                                               colours([0x553322, GREY]), focus_colours([0x2E7D32, WHITE])]),
            label('Điểm', GREY), label('', 0x00FF00, 0, 3607, {13: 12}), label('Giá', GREY),
            label('', WHITE, 0, 3608, {13: 12}), node(BADGE, {19: 3609}, [size(8, 8), min_size(8, 8), bind(20)])]),
    ])


WINDOWS[36] = window([
    label('Học kĩ năng', LIGHT, HCENTER | TOP),
    node(PANEL, {}, [layout(1, 6, 0, 0)], [label('', 0x00FF00, 0, 3602, {13: 50}), label('Kĩ năng:', LIGHT),
                                           label('', WHITE, 0, 3614, {13: 30})]),
    node(GRID, {19: 3601, 20: KEYS}, [layout(2, 0, 1, STRETCH)]),
], items=[
    node(PANEL, {19: 3603}, [layout(1, 0, 0, 0)], [label('', 0xFFFF00, 0, 3604)]),
    skill_row(3605),
    skill_row(3615),
])


# 52 (Screen.openPetDialog, PetStatPanel): a pet (root 507: the keypad's left and right move in
# the tabs 2 and show their page, Screen.handleItemChange): the pet page 60 (fillPetPanel) is the
# header 55 (the name 52, the level 50, the follow switch 11130), the stats 58 (HP 8/9, MP 10/11,
# Exp 12/13, the five stats 24..28, potential 6, growth 80 and enlightenment 81 with their notes
# 83/84, 62, the grade 64, the life 66) and the menu 59 of copies of 4 (buildPetMenu: "Chiến" or
# "Nghỉ", "P.sinh", "Đạo cụ"..., ActionDispatcher.handleObjectAction; in pet fusion "Trở về", "Hợp
# thành ngay", "Chọn tài liệu": two a row, as wide as the longest, three rows); the skill tab 31 (hidden
# for kind 1) shows the page 37 of window 32. Another player's pet (PetStatPanel.showDetailed,
# the rankings' pets) has its name 1 and class 15.
def bar(caption, id, note=-1):
    return node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [
        label(caption, LIGHT, 0, -1, {13: 52}),
        node(7, {19: id}, [size(60, 6), min_size(60, 6), colours([0x553322, 0xC45712])])]
        + ([label('', GREY, 0, note)] if note >= 0 else []))


def value(caption, id, width=60, caption_width=52):
    return node(PANEL, {}, [layout(1, 4, 0, 0)], [label(caption, LIGHT, 0, -1, {13: caption_width}),
                                                  label('', WHITE, 0, id, {13: width})])


def pair(left, right):
    """Two stats on a row, narrower than the others so that the row fits the screen."""
    return node(PANEL, {}, [layout(1, 6, 0, 0)], [value(left[0], left[1], 30, 36), value(right[0], right[1], right[2], 36)])


WINDOWS[52] = window([
    label('', LIGHT, HCENTER | TOP, 1),
    node(PANEL, {19: 55}, [layout(1, 4, 0, MIDDLE)], [
        label('', 0xFFFF00, 0, 52, {13: 64}), label('', WHITE, 0, 50, {13: 18}), label('', WHITE, 0, 15, {13: 36}),
        option('Theo', 11130)]),
    node(PANEL, {19: 58}, [layout(2, 0, 0, 0)], [
        bar('HP', 8, 9), bar('MP', 10, 11),
        pair(('Sức', 24), ('Thể', 25, 30)), pair(('Nhanh', 26), ('Trí', 27, 30)), pair(('Cảm', 28), ('Phẩm', 64, 44)),
        bar('Tiềm năng', 6), bar('Trưởng thành', 80, 83), bar('Lĩnh ngộ', 81, 84),
        value('Tuổi thọ', 66),
    ]),
    node(GRID, {19: 59, 20: KEYS}, [b'\x02' + struct.pack('>6i', 8, 2, 1, 0, 82, 14), size(166, 45), min_size(166, 45)]),
    node(PANEL, {19: 54}, [size(0, 0)]),
    node(GRID, {19: 2, 20: 1024 | 2048}, [layout(1, 4, 0, 0)], [option('Trân thú', 60), option('Kĩ năng', 31)]),
], {19: 507, 20: 256 | 512}, items=[option('', 4)])


# 121 (Screen.showPetInfo, refreshSelectionStatus): pet fusion's "Chọn tài liệu" (11512): the title
# 12107 (how many materials the fusion takes, and how many are picked), the materials 12101, its
# rows one a material of the page (ActionDispatcher.handlePetAction2 by the cell tapped: "Chọn"
# 12103 picks it or puts it back, drawn in its second colours while picked, its text lower by a
# quarter of its width, AnimSprite.paint; its level and name 12104; "Xem" 12105 shows it as a
# pet), the pages 902, 904 and 903, and "Hợp thành" 12106 (Candidate.craft sends the picked with
# 11510), shown once as many are picked as the fusion takes: placed, so that it has its place
# when shown without a new layout.
def material():
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])], [
        node(BADGE, {19: 12103, 20: TOUCH}, [insets(0, 4, 3, 3), text('Chọn', WHITE, 0), lines(1), max_lines(1),
                                             focus_colours([0x2E7D32, WHITE])]),
        label('', WHITE, 0, 12104, {13: 90}),
        option('Xem', 12105)])


def placed(x, width, id, s='', touch=True):
    return node(TEXT, {19: id, **({20: TOUCH} if touch else {})}, [
        at(x, 0), size(width, LINE + 2), insets(1, 1, 3, 3), text(s, WHITE, 0), lines(1), max_lines(1),
        focus_colours([0x2E7D32, WHITE])])


WINDOWS[121] = window([
    label('', LIGHT, HCENTER | TOP, 12107),
    node(GRID, {19: 12101, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [material()] * 4),
    node(PANEL, {}, [layout(0, 0, 0, 0), size(150, LINE + 2), min_size(150, LINE + 2)],
         [placed(0, 16, 902, '<'), placed(20, 30, 904, touch=False), placed(54, 16, 903, '>'),
          placed(90, 60, 12106, 'Hợp thành')]),
])

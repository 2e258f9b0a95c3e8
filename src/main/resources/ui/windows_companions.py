# The windows of mercenaries and pets: a character's pets and mercenaries, or a shop's mercenaries
# for hire 61, and one mercenary 62.
from layout import *
import struct

LINE = 10000000                         # one font line
WIDE = -1100016                         # the screen's width less 16 pixels

WINDOWS = {}


def cell(s, id=-1, width=0):
    """A button: the code finds it by id, or sets its text and id (Screen.bindUnitRow); one of a
    width keeps it, whatever text comes."""
    p = {20: TOUCH, **({19: id} if id >= 0 else {}), **({13: width} if width else {})}
    return node(TEXT, p, [insets(1, 1, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                          colours([0x553322, LIGHT]), focus_colours([0x2E7D32, WHITE])]
                + ([max_size(width, LINE + 2)] if width else []))


def unit_row(id):
    """A row of the list 6101 (Screen.bindUnitRow): the name 30001, level and class 30004, fighting
    or resting 30025, the hire price or the time left 30022, and the three buttons 30008 whose
    texts and commands the code sets by the kind (Chiến/Nghỉ, C.Tiết, Không thuê, Thuê, P.sinh); enabled
    (128), so that a button tapped selects its row (Screen.activateItem), whose mercenary it acts on."""
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 0, 0), focus_colours([0xC45712, WHITE])], [
        node(PANEL, {}, [layout(1, 4, 0, 0)], [label('', WHITE, 0, 30001, {13: 80}), label('', GREY, 0, 30004, {13: 60})]),
        node(PANEL, {}, [layout(1, 4, 0, 0)], [label('', 0xFFFF00, 0, 30022, {13: 80}), label('', 0x00FF00, 0, 30025, {13: 60})]),
        node(PANEL, {19: 30008, 20: 128}, [layout(1, 3, 0, 0)], [cell('', -1, 36), cell('', -1, 36), cell('', -1, 62)]),
    ])


# 61 (Screen.openMenu, checkHire; ActionDispatcher.handleValueUpdate): the title 6104 (the hire
# shop's, "Thuê Lính"), the tabs 240 (hidden for the shop; "Lính thuê" 11213 first, so that the
# list opened by "Lính thuê" shows the mercenaries; "Pet" 11203, the list's kind 2), the column's
# caption 6106, the list 6101 whose rows are copies of 6102 (mercenaries) or 6103 (pets) as the
# kind asks, and the pages.
WINDOWS[61] = window([
    label('', LIGHT, HCENTER | TOP, 6104, {13: 120}),
    node(GRID, {19: 240, 20: 1024 | 2048}, [layout(1, 4, 0, 0)], [cell('Lính thuê', 11213), cell('Pet', 11203)]),
    node(PANEL, {}, [layout(1, 4, 0, 0)], [label('Tên', GREY, 0, -1, {13: 70}), label('', GREY, 0, 6106, {13: 70})]),
    node(GRID, {19: 6101, 20: 256 | 512}, [layout(2, 0, 2, STRETCH), min_size(WIDE, 0)], [unit_row(-1)] * 2),
    node(PANEL, {}, [layout(1, 6, 0, MIDDLE)], [cell('<', 902, 20), label('', WHITE, HCENTER | TOP, 904, {13: 40}),
                                               cell('>', 903, 20)]),
], items=[unit_row(6102), unit_row(6103)])


def value(caption, id, width=90):
    return node(PANEL, {}, [layout(1, 4, 0, 0)], [label(caption, LIGHT, 0, -1, {13: 56}),
                                                  label('', WHITE, 0, id, {13: width})])


def bar(caption, id, note):
    return node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [
        label(caption, LIGHT, 0, -1, {13: 56}), node(7, {19: id}, [size(60, 6), min_size(60, 6), colours([0x553322, 0xC45712])]),
        label('', GREY, 0, note, {13: 50})])


# 62 (Screen.openConversation, PetStatPanel.showDetailed and buildHeroMenu): a mercenary, its page
# 60 (fillPetPanel): the header 55 (name 52, level 50, class 15), the stats 58 (HP 8/9, MP 10/11,
# the fight 70, the grade 65, the hire price or time left 66, the loyalty 74) and the buttons 59,
# copies of 1 (the name, level and id; "Thuê", or "Chiến"/"Nghỉ" and "Không thuê"), handed on
# while the tab 60 of the tabs 2 is chosen (PetStatPanel.handle).
WINDOWS[62] = window([
    node(PANEL, {19: 55}, [layout(1, 4, 0, MIDDLE)], [
        label('', 0xFFFF00, 0, 52, {13: 80}), label('', WHITE, 0, 50, {13: 18}), label('', WHITE, 0, 15, {13: 50})]),
    node(PANEL, {19: 58}, [layout(2, 0, 0, 0)], [
        bar('HP', 8, 9), bar('MP', 10, 11), value('Chiến', 70), value('Phẩm', 65), value('Thuê', 66),
        node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [label('Trung thành', LIGHT, 0, -1, {13: 56}),
                                                    node(7, {19: 74}, [size(60, 6), min_size(60, 6),
                                                                       colours([0x553322, 0xC45712])])]),
    ]),
    node(GRID, {19: 59, 20: KEYS}, [layout(1, 4, 0, 0)]),
    node(GRID, {19: 2, 20: 1024 | 2048}, [layout(1, 4, 0, 0)], [cell('Dung binh', 60)]),
], items=[cell('', 1, 60)])

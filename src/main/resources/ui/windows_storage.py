# The storage window 95 (Screen.openStorage; ActionDispatcher.handleStorageAction): the title
# 9504 (Kho cá nhân, Kho quốc gia, Phúc lợi quốc gia, Kho VIP), the storage's 60 cells 9502
# (Screen.refreshValues: slot 90 + i, the nation's item i, slot 150 + i), the bag 44 (its pages
# 32 and 30 cells 34, as the bag 2 holds them: Screen.refreshSlots), and the buttons 38 (Sắp
# xếp, list 16 mode 48) and 11316 (Tra/Đóng) beside the money 909. The cell template 9503 is
# copied for each slot of a nation's storage above 60. The root 512 is one of the bag windows'
# (Screen.handleKeyAction): a page tapped shows its cells, a cell tapped its name in 31.
from layout import *
from windows_items import BADGE, CELL, GROUP, ICONS, badge, bind, cells, fixed, label, root, row, tab, tabs

WINDOWS = {}


def scrolled(id, cols, rows, n, first):
    """n item cells in a list that shows cols by rows of them and scrolls."""
    w, h = cols * (CELL + 1) + 2, rows * (CELL + 1) + 2
    return node(GRID, {19: id, 20: KEYS},
                [b'\x02' + struct.pack('>6i', 8, 1, 1, 0, CELL, CELL), colours([0x1A1004, 0x806040])] + fixed(w, h),
                [badge(first + i) for i in range(n)])


WINDOWS[95] = root(512, [
    label('', LIGHT, HCENTER | TOP, 9504),
    scrolled(9502, 8, 3, 60, 9510),
    node(GROUP, {19: 44}, [layout(2, 0, 2, STRETCH)], [
        row([tabs(32, ['1', '2']), label('', LIGHT, 0, 31, {13: 130})]),  # as the bag's: a label keeps its first width
        cells(34, 8, 4, range(3400, 3430)),
    ]),
    node(PANEL, {19: 42}, [layout(1, 6, 0, MIDDLE)], [
        tab('Sắp xếp', 38, 44), tab('Tra', 11316, 30), label('Đồng', GREY), label('', LIGHT, 0, 909, {13: 40}),
    ]),
], items=[
    node(BADGE, {19: 9503, 20: TOUCH}, fixed(CELL, CELL) + [bind(ICONS), focus_colours([0xC45712, WHITE])]),
])

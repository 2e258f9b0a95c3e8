# The bag and item windows: the bag 2 (Screen.showPlayerStatus, root 500), the item menu 4
# (ActionDispatcher.buildItemMenu), the usable items 35 (Screen.showPlayerItem). The item icons
# are the frames of sheet 20 (make_items.py), Item3.category their index.
from layout import *
from windows_pets import at

GROUP, BADGE, AVATAR, PAGED = 50, 1, 2, 52
ICONS = 20                               # /common/20.fr
WIDE = -1100008                          # the screen's width less 8
TEXT_WIDE = -1100016                     # ... less 16, a text inside a window
LINE = 10000000                          # one font line
CELL = 17


def grid_layout(cell_w, cell_h, gap=1):  # LayoutGroup mode 8: fixed cells, as many as fit
    return b'\x02' + struct.pack('>6i', 8, gap, gap, 0, cell_w, cell_h)


def bind(sheet):                         # BadgeSprite.bind: the icon sheet, no frame yet
    return b'\x0f' + struct.pack('>4i', sheet, -1, 0, 3)


def fixed(w, h):
    return [size(w, h), min_size(w, h), max_size(w, h)]


def badge(id):
    """An item's cell: its icon (Screen.fillItemSlot), selected by key or tap."""
    return node(BADGE, {19: id, 20: TOUCH}, fixed(CELL, CELL) + [bind(ICONS), focus_colours([0xC45712, WHITE])])


def cells(id, cols, rows, ids):
    """A list of item cells laid out cols by rows."""
    w, h = cols * (CELL + 1) + 2, rows * (CELL + 1) + 2
    return node(GRID, {19: id, 20: KEYS}, [grid_layout(CELL, CELL), colours([0x1A1004, 0x806040])] + fixed(w, h),
                [badge(i) for i in ids])


def tab(s, id=-1, width=0, place=()):
    p = {20: TOUCH}
    if id >= 0:
        p[19] = id
    if width:
        p[13] = width
    return node(TEXT, p, [*place, insets(1, 1, 3, 3), text(s, WHITE, 0), lines(1), max_lines(1),
                          colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def tabs(id, labels):
    return node(GRID, {19: id, 20: KEYS}, [layout(1, 2, 0, 0)], [tab(s) for s in labels])


def row(children, gap=4):
    return node(GROUP, {}, [layout(1, gap, 0, MIDDLE)], children)


def root(id, children, items=()):
    return struct.pack('>b', len(items)) + b''.join(items) + node(
        GRID, {19: id, 20: KEYS},
        [insets(3, 3, 3, 3), layout(2, 0, 2, STRETCH), colours([0x2B1906, 0xC45712]), min_size(WIDE, 0)],
        children)


def text_box(id, lines_, width=TEXT_WIDE, ops=()):
    h = lines_ * LINE + 4
    return node(PAGED, {19: id}, [paged('', WHITE, 0), min_size(width, 0), size(width, h), max_size(width, h), *ops])


WINDOWS = {}

# 2: the tabs 240 (T.Bị, B.Bán, T.bán, P.Giải, C.Ứng: TextTables 0, 117, 113, 159, 114), the bag's
# pages 32 with the selected item's name 31, the page of 30 bag cells 34, then the worn slots 30
# (cells 0 to 17, the slot ids of ActionDispatcher2.listItemsOfType) on tab T.Bị or the panel 39
# of the stall and decomposing tabs (its cells 41 and button 43), and the bottom panel 42 with the
# button 38 (Sắp xếp, by tab), 11316 (Tra/Đóng) and the money 909 (Đồng).
WINDOWS[2] = root(500, [
    tabs(240, ['T.Bị', 'B.Bán', 'T.bán', 'P.Giải', 'C.Ứng']),
    row([tabs(32, ['1', '2']), label('', LIGHT, 0, 31, {13: 130})]),  # a label keeps its first width
    cells(34, 8, 4, range(3400, 3430)),
    cells(30, 9, 2, range(18)),
    node(PANEL, {19: 39}, [layout(2, 0, 2, STRETCH)], [
        cells(41, 8, 1, range(4100, 4108)),
        tab('Phân hủy', 43, 50),
    ]),
    node(PANEL, {19: 42}, [layout(1, 6, 0, MIDDLE)], [
        tab('Sắp xếp', 38, 44), tab('Tra', 11316, 30), label('Đồng', GREY), label('', LIGHT, 0, 909, {13: 40}),
    ]),
])

# 4: the item menu over the bag. The panel 501 holds the compare title 7, the icon 9, the text 2
# and the button 998 (back); the rows of 4 take the commands' ids (buildItemMenu): the first (the long
# "Đặt vào quốc khố", "Cất vào kho") on a line of its own, the others two a line, as wide as "Chỉnh đơn giá",
# placed by the grid (layout 0). The text shows six lines and scrolls (a tap on its bar's upper or lower half, Screen.handlePointer);
# Screen.showItemActions puts 998 at the panel's top right, left of the bar, so it is not stretched.
MENU = [(0, 0, 160)] + [(i % 2 * 81, i // 2 * 16 + 16, 79) for i in range(5)]


WINDOWS[4] = root(400, [
    node(GROUP, {19: 501}, [layout(2, 0, 2, 0)], [
        label('So sánh', LIGHT, 0, 7),
        node(AVATAR, {19: 9}, fixed(16, 16)),
        text_box(2, 6, ops=[scroll_bar()]),
        tab('Trở về', 998),
    ]),
    node(GRID, {19: 4, 20: KEYS}, [layout(0, 0, 0, 0)] + fixed(TEXT_WIDE, 62),
         [tab('', 40 + i, place=[at(x, y)] + fixed(w, 14)) for i, (x, y, w) in enumerate(MENU)]),
])

# 35: the usable items: the list 5 of rows copied from the template 4 (the name 6, the button
# "Dùng" of kind 3), the icon 1 and the text 2 of the selected one.
WINDOWS[35] = root(3500, [
    label('Đạo cụ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 5, 20: KEYS}, [layout(2, 0, 1, STRETCH)] + fixed(TEXT_WIDE, 4 * (LINE + 6))),
    row([node(BADGE, {19: 1}, fixed(CELL, CELL) + [bind(ICONS)]), text_box(2, 3, -1100040)]),
], items=[
    node(PANEL, {19: 4, 20: TOUCH}, [insets(1, 1, 3, 3), layout(1, 6, 0, MIDDLE),
                                     focus_colours([0xC45712, WHITE])], [
        label('', WHITE, 0, 6),
        node(TEXT, {0: 3, 20: TOUCH}, [insets(1, 1, 3, 3), text('Dùng', WHITE, 0), lines(1), max_lines(1),
                                       colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])]),
    ]),
])


def row_of(id, children, props=None):
    """A list row (a ClipPanel) the code fills by its children's ids, selected by key or tap."""
    p = {20: TOUCH, **(props or {})}
    if id >= 0:
        p[19] = id
    return node(PANEL, p, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                children)


def rows(id, n, make, height=CELL + 4):
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 1, STRETCH)] + fixed(TEXT_WIDE, n * (height + 1)),
                [make() for _ in range(n)])


def money(first=907):
    """The player's three moneys (Screen.applyStyle: KNB 907, Lá 908, Đồng 909; 954-956 where it is
    called with titleSwitch)."""
    return row([label('KNB', GREY), label('', WHITE, 0, first, {13: 30}), label('Lá', GREY),
                label('', WHITE, 0, first + 1, {13: 30}), label('Đồng', GREY), label('', WHITE, 0, first + 2, {13: 30})], 2)


def item_cell(id):
    return node(BADGE, {19: id}, fixed(CELL, CELL) + [bind(ICONS)])


# 201 kind 0: the fusion shop (Screen.openSelection, refreshPanels): the title 20101, the tab 20103
# of the fusion kind (20104, 20109, 20110: the exchange kinds), the recipes 20102, each row
# (id 20108: a tap shows it below) its icon 917, name 918 and cost 961; the chosen one 20107 with
# the icon 20111; the button 20105 (its id becomes 11183, "Hợp thành"), the pages 902 and 903.
def recipe_row(id=20108):
    return row_of(id, [node(BADGE, {19: 917}, fixed(CELL, CELL) + [bind(ICONS)]),
                       label('', WHITE, 0, 918, {13: 70}), label('', LIGHT, 0, 961)])


WINDOWS[201] = root(20100, [
    label('', LIGHT, HCENTER | TOP, 20101),
    row([tab('Hợp thành', 20103), tab('Đổi', 20104), tab('Đổi', 20109), tab('Đổi', 20110)]),
    rows(20102, 3, recipe_row),
    row([node(AVATAR, {19: 20111}, fixed(16, 16)), node(GROUP, {19: 20107}, [layout(1, 4, 0, MIDDLE)], [
        node(BADGE, {19: 917}, fixed(CELL, CELL) + [bind(ICONS)]), label('', LIGHT, 0, 918, {13: 80}),  # "Hồng Bảo Thạch" whole
        label('', WHITE, 0, 961)])]),
    row([tab('', 20105, 60), tab('Trước', 902), tab('Sau', 903)]),
    money(),
])

# 128: the furnace (Screen.openAccountScreen, fillInfo): its level 12806 and 12802/12803, the
# crafts done 12801, the progress 12804, the rank 12805, the label 12810, the item it makes
# 12809, the prices 12811 (rows copied from 12813, each a currency), the masters 12812 (rows
# copied from 12814 with the icon 12815 and name 12816), the buttons 12807 (craft) and 12808
# (materials, window 129).
WINDOWS[128] = root(12817, [
    label('Lò luyện chế', LIGHT, HCENTER | TOP),
    row([label('Cấp', GREY), label('', WHITE, 0, 12806, {13: 16}), label('', WHITE, 0, 12802, {13: 24}),
         label('Bậc', GREY), label('', WHITE, 0, 12805, {13: 16}), label('Lần', GREY),
         label('', WHITE, 0, 12801, {13: 30})]),
    node(7, {19: 12804}, fixed(TEXT_WIDE, 6)),
    row([label('', LIGHT, 0, 12810, {13: 60}), label('', WHITE, 0, 12803)]),
    row([label('Luyện ra', GREY), node(BADGE, {19: 12809, 20: TOUCH}, fixed(CELL, CELL) + [bind(ICONS), focus_colours([0xC45712, WHITE])])]),
    node(GRID, {19: 12811, 20: KEYS}, [layout(1, 4, 0, 0)] + fixed(TEXT_WIDE, 16)),
    node(GRID, {19: 12812, 20: KEYS}, [layout(2, 0, 1, STRETCH)] + fixed(TEXT_WIDE, 2 * (CELL + 4))),
    row([tab('Luyện chế', 12807, 50), tab('Vật liệu', 12808, 50)]),
    money(),
], items=[
    tab('', 12813),
    node(PANEL, {19: 12814, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
         [node(BADGE, {19: 12815}, fixed(CELL, CELL)), label('', WHITE, 0, 12816)]),
])

# 129: the furnace's materials (Screen.openList): rows copied from 12902, the level 12903 and up
# to four materials 12904 to 12907 (a tap shows the item).
WINDOWS[129] = root(12900, [
    label('Vật liệu luyện chế', LIGHT, HCENTER | TOP),
    node(GRID, {19: 12901, 20: KEYS}, [layout(2, 0, 1, STRETCH)] + fixed(TEXT_WIDE, 4 * (CELL + 5))),
], items=[
    node(PANEL, {19: 12902, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
         [label('', LIGHT, 0, 12903, {13: 40})]
         + [node(BADGE, {19: i, 20: TOUCH}, fixed(CELL, CELL) + [bind(ICONS), focus_colours([0xC45712, WHITE])])
            for i in range(12904, 12908)]),
])

# 124: the item catalogue (Screen.openMailbox, refreshHandlers): the title 12408, the button 12407
# (the category: the list 16 of mode 51 opens below it and to its right, Equipment2.fillEquipment,
# hence at the top left), the icon 12405, the button 12406 (the item's description), pages, then
# the rows 12401 (id 12402: a tap shows the entry's text) with the name 12403 and level 12404.
WINDOWS[124] = root(12400, [
    label('', LIGHT, HCENTER | TOP, 12408),
    row([tab('Loại', 12407), node(AVATAR, {19: 12405}, fixed(16, 16)), tab('Chi tiết', 12406),
         tab('Trước', 902), tab('Sau', 903)]),
    rows(12401, 5, lambda: row_of(12402, [label('', WHITE, 0, 12403, {13: 90}), label('', LIGHT, 0, 12404, {13: 40})])),
])

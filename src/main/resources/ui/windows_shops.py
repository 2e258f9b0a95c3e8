# The shop windows: the NPC shop and another player's stall 42 (Screen.openTeam), the market 207 (Screen.openSaleScreen). Item icons
# are the frames of sheet 20, as in windows_items.py.
from layout import *
from windows_items import AVATAR, BADGE, CELL, GROUP, ICONS, TEXT_WIDE, bind, cells, fixed, grid_layout, money, root, row, rows, tab, tabs

ANIM = 5                                  # AnimSprite: a TextWidget the code finds by its kind


def anim(s, id, props=None):
    return node(ANIM, {19: id, **(props or {})}, [text(s, WHITE, 0), lines(1), max_lines(1)])


def anim_button(id):
    """A button of the group 4225 (openItemNote empties it, adds the tab's buttons and labels them): as wide as its
    longest label, text 38 (38 pixels), and as tall as that text set lower by 7 (AnimSprite.paint)."""
    return node(ANIM, {19: id, 20: TOUCH, 13: 44, 15: 21}, [insets(1, 1, 3, 3), text('', WHITE, 0), lines(1), max_lines(1),
                                                  colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def goods_row():
    """A row of 4212 (updateSlots: icon 4219, name 4218, price 4217); a tap (4222) shows it below."""
    return node(PANEL, {19: 4222, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [node(BADGE, {19: 4219}, fixed(CELL, CELL) + [bind(ICONS)]), label('', WHITE, 0, 4218, {13: 90}),
                 anim('', 4217, {13: 40})])


WINDOWS = {}

# 42: the tabs 240 (4220, 4221: Mua/Bán for a shop, kind 0; the stall's goods and owner, kind 1: textPairs),
# the goods 4212, the chosen item (its preview 4228, the panel 4229 with icon 4207, name 4209 and
# price 4206) and its buttons 4225 (4208, 4210, 4211 by tab), the pages 902/903, the moneys.
WINDOWS[42] = root(4200, [
    node(GRID, {19: 240, 20: KEYS}, [layout(1, 2, 0, 0)], [tab('', 4220, 40), tab('', 4221, 40)]),
    rows(4212, 5, goods_row),
    row([node(AVATAR, {19: 4228}, fixed(16, 16)),
         node(PANEL, {19: 4229}, [layout(1, 4, 0, MIDDLE)],
              [node(BADGE, {19: 4207}, fixed(CELL, CELL) + [bind(ICONS)]), label('', LIGHT, 0, 4209, {13: 80}),
               anim('', 4206, {13: 40, 15: CELL})])]),  # as in 207: the name as wide as "Hồng Bảo Thạch", the price
    # as tall as the icon, its text being set lower by a quarter of its width (AnimSprite.paint: 5 for "5 X 15")
    node(GRID, {19: 4225, 20: KEYS}, [layout(1, 4, 0, 0)], [anim_button(4208), anim_button(4210), anim_button(4211)]),
    row([tab('Trước', 902), tab('Sau', 903)]),
    money(),
])


def market_row():
    """A row of 20704 (updateSlots: icon 4219, name 4218, KNB 4217, Bạc 4226); a tap (4222) shows it below."""
    return node(PANEL, {19: 4222, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [node(BADGE, {19: 4219}, fixed(CELL, CELL) + [bind(ICONS)]), label('', WHITE, 0, 4218, {13: 80}),
                 anim('', 4217, {13: 20}), anim('', 4226, {13: 40})])


def labelled_button(id, s, width=50, height=0):
    """An AnimSprite button; without a font its text sits lower the longer it is (AnimSprite.paint), so a long one is taller."""
    return node(ANIM, {19: id, 20: TOUCH, 13: width}, [insets(1, 1, 3, 3), text(s, WHITE, 0), lines(1), max_lines(1),
                                                  colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])]
                + ([min_size(width, height)] if height else []))


def order_row():
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [node(BADGE, {19: 6810}, fixed(CELL, CELL) + [bind(ICONS)]), label('', WHITE, 0, 6809, {13: 100})])


def at(x, y):                            # Widget.setLocation, in a group of layout mode 0
    return b'\x05' + struct.pack('>2i', x, y)


# The kinds of the grid 6818 in the order of their names (GameData.categoryNames from 1: Kiếm,
# Đao, Trượng, Cung / Vũ khí nặng, Vũ khí đặc thù / Pháp khí, Hộ giáp, Sức phẩm, Pet / Khảm, Vật
# liệu, Khác), four rows: the width each name takes in the small font, each row widened to the
# grid's width. A grid of equal cells has no room for the long names on the phone's screen.
KIND_ROWS = [[24, 19, 33, 25], [56, 69], [41, 37, 49, 16], [27, 37, 24]]


def categories(width, height=14):
    """The kinds' cells, placed (the mode 0 grid places none, nor a cell its name); a tap lists
    that kind (applyPetStatus)."""
    cells = []
    for row, names in enumerate(KIND_ROWS):
        x, extra = 1, (width - 2 - sum(names) - (len(names) - 1)) // len(names)
        for name in names:
            w = name + extra
            cells.append(node(PANEL, {20: TOUCH}, [at(x, 1 + row * (height + 1)), size(w, height), layout(0, 0, 0, 0),
                                                   colours([0x3A2410, 0x806040]), focus_colours([0xC45712, WHITE])],
                              [node(TEXT, {19: 6809}, [at(0, 1), size(w, height - 2), text('', WHITE, HCENTER | TOP),
                                                       lines(1), max_lines(1)])]))
            x += w + 1
    return cells


def list_panel(id, grade, buttons):
    """The panel of the templates 69 (6812) and 71 (6827): the name of the kind picked (grade:
    applyPetStatus, 20703 on C.Ứng, 20702 on T.Mua), the pieces 4212, the chosen one, the pages,
    the buttons."""
    return node(PANEL, {19: id}, [layout(2, 0, 2, STRETCH)], [
        label('', LIGHT, 0, grade),
        rows(4212, 3, market_row),
        row([node(AVATAR, {19: 4228}, fixed(16, 16)),
             node(PANEL, {19: 4229}, [layout(1, 4, 0, MIDDLE)],
                  [node(BADGE, {19: 4207}, fixed(CELL, CELL) + [bind(ICONS)]), label('', LIGHT, 0, 4209, {13: 70}),
                   anim('', 4206, {13: 40})])]),
        row([tab('Trước', 902), tab('Sau', 903)]), row(buttons)])


def tab_panels():
    """The panels of the tabs T.bán, C.Ứng and T.Mua, the same in 207 and 68 (see 207)."""
    return [
      node(PANEL, {19: 44}, [layout(2, 0, 2, STRETCH)], [row([tabs(32, ['1', '2']), label('', LIGHT, 0, 31, {13: 130})]),
                                                          cells(34, 8, 4, range(3400, 3430))]),
      node(PANEL, {19: 39}, [layout(2, 0, 2, STRETCH)], [label('Đang treo bán', GREY), cells(41, 8, 1, range(4100, 4108)),
                                                          tab('', 43, 50)]),
      node(PANEL, {19: 42}, [layout(1, 6, 0, MIDDLE)], [tab('', 38, 44), tab('Tra', 11316, 30)]),
      node(PANEL, {19: 6817}, [layout(2, 0, 2, STRETCH)], [label('', GREY, 0, 6819), node(
          GRID, {19: 6818, 20: KEYS}, [layout(0, 0, 0, 0), colours([0x1A1004, 0x806040])] + fixed(4 * 41 + 2, 4 * 15 + 2), categories(4 * 41 + 2))]),
      node(PANEL, {19: 6820}, [layout(2, 0, 2, STRETCH)], [
          rows(6825, 3, order_row),
          row([label('', WHITE, 0, 6821, {13: 30}), label('', GREY, 0, 6822, {13: 34}), label('KNB', GREY),
               label('', WHITE, 0, 6823, {13: 24}), label('Bạc', GREY), label('', WHITE, 0, 6824, {13: 30})], 2),
          node(GRID, {19: 6826, 20: KEYS}, [layout(1, 4, 0, 0)], [tab('', -1, 80), tab('', -1, 80)])]),
      ]


# 207: the market (Screen.openSaleScreen): the tabs 240 (TextTables 62, 113, 114, 115) over the moneys
# 954-956 (Screen.applyStyle with titleSwitch: PageBrowser's after each page, which follows
# updateSlots' call without it, and ShopItem's after an order; with no panel 20709-20711 it writes
# the window's own labels), then the panel updateButtons (Screen) puts back for the chosen tab.
# Mua, 6811: the kind
# 15005 (picker, list 16 mode 41) showing 20701, the quality 6804 and level range 6806 the search
# sends, the message 20706, the listings 20704, the chosen piece (20705, the panel 4229), the pages
# and the buttons 20707 Chi Tiết and 20708 Mua. T.bán (applyContact, as on the bag's tab T.bán): 44
# the bag's pages 32 (the name 31) and cells 34, 39 the player's listings 41 and the button 43
# (Hủy bỏ), 42 the button 38 (T.bán) and 11316 (Tra). C.Ứng: 44 and 42 again (38 reads C.Ứng: the
# chosen piece sold to the best order) and 6817 (the kinds 6818 under the heading 6819: the tab
# and a kind's tap show that kind's panel of the template 69 or 71, see below). T.Mua: 6817 and
# 6820, the player's orders 6825 (rows: icon 6810, name 6809), the chosen one's counts 6821, hours 6822, KNB 6823 and Bạc 6824,
# and the buttons 6826 (Lấy / Hủy đơn hàng). Detached: the search text 6802 and the panels of the
# tabs not shown. The widgets of the bag are the market's own, so no template window 2, 67 or 70
# is copied in; the root 513 (68's 514) is one of the bag windows' (Screen.handleKeyAction: a
# page tapped shows its cells, a cell tapped its name in 31).
WINDOWS[207] = root(513, [
    node(GRID, {19: 240, 20: KEYS}, [layout(1, 2, 0, 0)], [tab('Mua', -1, 30), tab('T.bán', -1, 30),
                                                          tab('C.Ứng', -1, 30), tab('T.Mua', -1, 30)]),
    money(954),
], items=[label('', WHITE, 0, 6802), node(PANEL, {19: 6811}, [layout(2, 0, 2, STRETCH)], [
    row([node(PANEL, {19: 15005, 20: TOUCH}, [insets(1, 1, 3, 3), layout(1, 4, 0, MIDDLE), colours([0x553322, LIGHT]),
                                               focus_colours([0xC45712, WHITE])], [label('Loại', LIGHT), label('', WHITE, 0, 20701, {13: 50})]),
         label('', GREY, 0, 6804, {13: 40}), label('', GREY, 0, 6806, {13: 40})]),
    node(TEXT, {19: 20706, 20: TOUCH}, [text('', LIGHT, 0), lines(1), max_lines(1), min_size(TEXT_WIDE, 0)]),
    rows(20704, 5, market_row),
    row([node(AVATAR, {19: 20705}, fixed(16, 16)),
         node(PANEL, {19: 4229}, [layout(1, 4, 0, MIDDLE)],
              [node(BADGE, {19: 4207}, fixed(CELL, CELL) + [bind(ICONS)]), label('', LIGHT, 0, 4209, {13: 80}),
               anim('', 4206, {13: 40, 15: CELL})])]),  # the name as wide as "Hồng Bảo Thạch"; the price as tall as the
    # icon, its text being set lower by a quarter of its width (AnimSprite.paint: 5 for "30 X 3")
    row([tab('Trước', 902), tab('Sau', 903), labelled_button(20707, 'Chi Tiết'), labelled_button(20708, 'Mua')]),
  ]),
  *tab_panels()])

# 68: the market's old version (Screen.openSaleScreen(false), the keeper's row "Sở G.Dịch(Bản cũ)"):
# the same tabs and panels, but on Mua (6811) the kinds are the cells 6801 (a tap asks the listings
# of that kind and shows them in the panel 6812 of the template 69: ActionDispatcher.applyPetStatus),
# the quality 6804 and level range 6806, the message 6802.
WINDOWS[68] = root(514, [
    node(GRID, {19: 240, 20: KEYS}, [layout(1, 2, 0, 0)], [tab('Mua', -1, 30), tab('T.bán', -1, 30),
                                                          tab('C.Ứng', -1, 30), tab('T.Mua', -1, 30)]),
    money(954),
], items=[node(PANEL, {19: 6811}, [layout(2, 0, 2, STRETCH)], [
    cells(6801, 7, 2, range(6830, 6843)),
    row([label('', GREY, 0, 6804, {13: 40}), label('', GREY, 0, 6806, {13: 50}), label('', LIGHT, 0, 6802)]),
  ]), *tab_panels()])

# 69 and 71: the templates applyPetStatus copies into 68/207 when a kind is picked (a cell of 6801,
# or of 6818 on C.Ứng), 71 for the tab T.Mua; updateButtons then shows their panel (text 119: 6812,
# 120: 6827). 6812: the pieces of that kind 4212 (the listings on Mua, the others' orders on C.Ứng),
# the button 6816 openItemNote labels with the tab (Mua buys, C.Ứng supplies) and 6815 back to the
# tab (in 207 it reads Túi). 6827: the pieces of that kind one may order, 4211 Phát đơn hàng (the
# form 20) and 4210 Chọn lại (back to the player's orders); no group 4225 relabels them here.
WINDOWS[69] = root(6900, [list_panel(6812, 20703, [labelled_button(6816, '', 50), tab('Trở về', 6815, 50)])])
WINDOWS[71] = root(7100, [list_panel(6827, 20702, [labelled_button(4211, 'Phát đơn hàng', 80, 30),
                                            labelled_button(4210, 'Chọn lại', 50, 30)])])

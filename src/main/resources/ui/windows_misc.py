# The windows of recharge, settings, greeting cards and titles: the settings 88 with its second
# tab 108, the pay channels and offers 102, the titles 91, the player panel 3 with its card page 33,
# the card 94, the guide 81 (the strategy guide and the help's topics), the VIP gifts 118, another
# player's achievements 206, the monster book 82, the recharge record 116 and its achievements 115.
from layout import *
import struct

PAGED = 52
WIDE = -1100016                         # the screen's width less 16 pixels
LINE = 10000000                         # one font line


def option(s, id):
    """A choice of a settings row: focused while its flag is set (Screen.applyLayout)."""
    return node(TEXT, {19: id, 20: TOUCH} if id >= 0 else {20: TOUCH},
                [insets(1, 1, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, GREY]), focus_colours([0x2E7D32, WHITE])])


def setting(caption, options):
    """A row: its caption, then its choices side by side (ids from Screen.slotTable or
    altCoordTable; a row of one id with 0 is a toggle, shown "Mở" while its flag is clear)."""
    return node(PANEL, {20: 128}, [insets(1, 1, 2, 2), layout(2, 0, 1, 0), focus_colours([0x6B3A12, LIGHT])],
                [label(caption, LIGHT),
                 node(PANEL, {}, [layout(1, 3, 0, 0)], [option(s, i) for s, i in options])])


def tab_body(id, help_id, rows):
    """The "?" cell that shows the tab's help text (ActionDispatcher.handleMenuAction, 952 and 953),
    above the tab's rows in a list nine lines high at most, scrolled to the row the keys select or
    by its scroll bar: a row scrolled half out keeps its touch bounds past the list's edge, and
    LayoutGroup.findTouchTargetAt takes the first cell in order, so "?" comes first."""
    return node(PANEL, {19: id}, [layout(2, 0, 2, STRETCH)], [
        option('? Giải thích', help_id),
        node(GRID, {20: 256 | 512}, [layout(2, 0, 2, STRETCH), min_size(WIDE, 0), max_size(WIDE, 9 * LINE),
                                     scroll_bar()], rows),
    ])


MO = 'Mở'
PLAYER_ROWS = [
    setting('Đối phương xin vào đội', [('Tự động', 10051), ('Thủ công', 10033), ('Từ chối', 10052)]),
    setting('Đối phương mời vào đội', [('Thủ công', 10034), ('Từ chối', 10050)]),
    setting('Đối phương bái sư', [('Thủ công', 10036), ('Từ chối', 10064)]),
    setting('Lệnh trân thú', [(MO, 10060)]),
    setting('Trợ Giúp', [(MO, 10065)]),
    setting('Số dòng chat', [('1 hàng', 10035), ('Đóng', 10063)]),
    setting('Chat thế giới', [(MO, 10053)]),
    setting('Chat khu vực', [(MO, 10054)]),
    setting('Chat quốc gia', [(MO, 10055)]),
    setting('Chat đội', [(MO, 10056)]),
    setting('PM', [(MO, 10057)]),
    setting('Liên bang', [(MO, 10066)]),
]
DISPLAY_ROWS = [
    setting('Hiện tên', [('Đơn giản', 10030), ('Chi tiết', 10070), ('Đóng', 10071)]),
    setting('Bản đồ nhỏ', [('Đơn giản', 10031), ('Chi tiết', 10068), ('Đóng', 10069)]),
    setting('Hiện người chơi', [('Đơn giản', 10032), ('Chi tiết', 10073), ('Đóng', 10074)]),
    setting('Bản đồ', [('M.định', 10037), ('Đơn giản', 10075), ('Đóng', 10076)]),
    setting('Hình động', [('Mặc định', 10038), ('Đơn giản', 10077)]),
    setting('Hình nhân vật', [('Mặc định', 10039), ('Đơn giản', 10078)]),
    setting('Số người chơi', [('Tất cả', 10040), ('50 người', 10079), ('20 người', 10080)]),
]

WINDOWS = {}

# 88: the tabs 240 (8806 player and social, 8807 display; the keypad's left and right); applyLayout
# puts the chosen tab's body (8808 here, 8809 from window 108) at the end of the window, whose rows
# the keypad's up and down select. A tap on a choice changes the flags being edited; the right
# soft key saves them (event 1: the dialog "Cái đặt", then 11006).
WINDOWS[88] = window([
    label('Cài đặt', LIGHT, HCENTER | TOP),
    node(GRID, {19: 240, 20: 1024 | 2048}, [layout(1, 4, 0, 0)],
         [option('Người chơi', 8806), option('Hiển thị', 8807)]),
    tab_body(8808, 952, PLAYER_ROWS),
], {20: 0})

# 108: the display tab's body, whose widgets openSetupScreen adds to window 88.
WINDOWS[108] = window([tab_body(8809, 953, DISPLAY_ROWS)])

# 102 (Screen.openCardRedeemScreen, openCardScreen): the pay channels or a channel's offers, each
# a copy of 10202 (its title 10203, its text 10204) in the list 10201. A tap on one runs it
# (ActionDispatcher.handleTimerEnd: PayItem.execute); the right soft key closes the window.
WINDOWS[102] = window([
    label('Nạp thẻ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 10201, 20: KEYS}, [layout(2, 0, 2, STRETCH)]),
], items=[
    node(PANEL, {19: 10202, 20: TOUCH},
         [insets(2, 2, 4, 4), layout(2, 0, 0, STRETCH), colours([0x553322, LIGHT]),
          focus_colours([0xC45712, WHITE])],
         [label('', WHITE, 0, 10203), label('', GREY, 0, 10204)]),
])

# 91 (Screen.openTitleList, fillWith): the title worn 9101 (a tap lists the titles to choose,
# ActionDispatcher.handleSkillAction: Achievement.showList), the category 9104, the level 9105 and
# the rank 9106; the list 9103 of the four tiers, each row's name 9108 and progress 9109 (found by
# id, LayoutGroup.findByKind); a row is the cell 9107, which opens the tier's achievements 92.
def stat(caption, id):
    return node(PANEL, {}, [layout(1, 4, 0, 0)], [label(caption, LIGHT), label('', WHITE, 0, id, {13: 90})])


tier_row = node(PANEL, {19: 9107, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 6, 0, 0), focus_colours([0xC45712, WHITE])],
                [label('', WHITE, 0, 9108, {13: 84}), label('', GREY, 0, 9109, {13: 50})])
WINDOWS[91] = window([
    label('Danh hiệu', LIGHT, HCENTER | TOP),
    node(TEXT, {19: 9101, 20: TOUCH}, [insets(2, 2, 4, 4), text('', 0xFFFF00, HCENTER | TOP), lines(1),
                                       max_lines(1), colours([0x553322, LIGHT]),
                                       focus_colours([0xC45712, WHITE])]),
    stat('Loại:', 9104), stat('Hạng:', 9105), stat('Xếp:', 9106),
    node(GRID, {19: 9103, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [tier_row] * 4),
])

# 3 (Screen.showPlayerPanel, PetStatPanel): the root 502, so that choosing a tab of the list 2
# shows its page: the stat page 29 ("Nhân vật", 944), the skill page 31 of window 32 and the page
# 34 ("Thiệp", 11223, and "Hình"), whose rows come from window 33; the tab strip 54 and the tabs 2
# stay last (PetStatPanel.display), the keypad's left and right move in the tabs and show their
# page (Screen.handleItemChange). The pages are swapped in without a new layout, each at its place.
# Page 29 (fillPetPanel) is three groups: 3 the name 1 and the gauges
# HP 8/9, MP 10/11, Exp 12/13 with the class 15; 4 the rows 24..28 of the five stats, each its
# name 43, value 41 and the value being allocated 42; 5 the free points 6, "+" 18, "-" 19 and 44
# "Xác nhận", shown while a point is moved (the confirmation 14, then 11003).
def at(x, y):                           # Widget.setLocation, in a window of layout mode 0
    return b'\x05' + struct.pack('>2i', x, y)


def gauge(caption, bar, value):
    return node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [
        label(caption, LIGHT, 0, -1, {13: 24}),
        node(7, {19: bar}, [size(70, 6), min_size(70, 6), colours([0x553322, 0xC45712])]),
        label('', WHITE, 0, value, {13: 70})])


def stat_row(id):
    return node(PANEL, {19: id, 20: TOUCH}, [insets(0, 0, 2, 2), layout(1, 4, 0, 0), focus_colours([0xC45712, WHITE])],
                [label('', LIGHT, 0, 43, {13: 40}), label('', WHITE, 0, 41, {13: 60}), label('', WHITE, 0, 42, {13: 30})])


PAGE_29 = [
    node(PANEL, {19: 3}, [at(6, 4), layout(2, 0, 0, 0)], [
        label('', 0xFFFF00, 0, 1, {13: 150}), label('', WHITE, 0, 15, {13: 100}),
        gauge('HP', 8, 9), gauge('MP', 10, 11), gauge('Exp', 12, 13)]),
    node(GRID, {19: 4, 20: 256 | 512}, [at(6, 5 * LINE + 8), layout(2, 0, 0, STRETCH)], [stat_row(i) for i in range(24, 29)]),
    node(PANEL, {19: 5}, [at(6, 10 * LINE + 14), layout(1, 4, 0, MIDDLE)], [
        label('Điểm:', LIGHT), label('', 0x00FF00, 0, 6, {13: 24}),
        option(' + ', 18), option(' - ', 19), option('Xác nhận', 44)]),
]
WINDOWS[3] = struct.pack('>b', 0) + node(
    GRID, {19: 502, 20: 256 | 512}, [layout(0, 0, 0, 0), colours([0x2B1906, 0xC45712]),
                                     min_size(WIDE, 19 * LINE), size(WIDE, 19 * LINE)],
    PAGE_29 + [node(PANEL, {19: 54}, [at(0, 0), size(0, 0)]),
     node(GRID, {19: 2, 20: 1024 | 2048}, [at(6, 17 * LINE), layout(1, 4, 0, 0)],
          [option('Thuộc tính', 29), option('Kĩ năng', 31), option('Thiệp', 34)])])

def card_field(caption, widget):
    return node(PANEL, {}, [layout(1, 4, 0, 0)], [label(caption, LIGHT), widget])


def photo_row():
    """A photo of the list 3302: empty (3304) or its place and date 3305, view 11030 (window 85),
    delete 11029."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [label('(Trống)', GREY, 0, 3304), label('', WHITE, 0, 3305, {13: 66}),
                 option('Xem', 11030), option('Xóa', 11029)])


# 33: the page 3301 (PetStatPanel.refreshSkills): the photos 3302 and 3303 that takes one for the
# chosen empty row (CameraSnapshotForm); the card's
# title 3310 (a tap asks for it, form 28), the scene 3308 with its choice 3309 (list 22), the
# sender 3306, the styles 3311, and 11037 "Thiệp" (view the card or make it again, list 43).
WINDOWS[33] = window([node(PANEL, {19: 3301}, [at(6, 6), layout(2, 0, 2, STRETCH)], [
    node(GRID, {19: 3302, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [photo_row() for _ in range(2)]),
    option('Chụp hình', 3303),
    card_field('Tên thiệp:', node(PAGED, {19: 3310, 20: TOUCH},
                                  [paged('Kí tên', GREY, 0), min_size(100, LINE + 4),
                                   size(100, LINE + 4), max_size(100, LINE + 4), colours([0x553322, GREY])])),
    card_field('Cảnh:', label('', WHITE, 0, 3308, {13: 90})),
    option('Đổi cảnh', 3309),
    card_field('Người gửi:', label('', WHITE, 0, 3306, {13: 90})),
    node(GRID, {19: 3311, 20: KEYS}, [layout(1, 3, 0, 0)],
         [option('Kiểu %d' % n, -1) for n in (1, 2, 3)]),
    option('Thiệp', 11037),
])])

# 94 (Screen.openGreetingCard): a card: to whom 9405, its title 9412, beside the portrait 9403
# (GreetingCard.getColor: a unit's sprite) and the item 9404 the title 9411 again and the lines
# 9413, greeting 9414 (two lines), note 9407, footer 9415, the level text 9408 and the place 9409.
WINDOWS[94] = window([
    label('Thiệp', LIGHT, HCENTER | TOP),
    label('', 0xFFFF00, HCENTER | TOP, 9412),
    node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [
        node(2, {19: 9403}, [size(24, 40), min_size(24, 40)]), node(2, {19: 9404}, [size(16, 16), min_size(16, 16)]),
        node(PANEL, {}, [layout(2, 0, 1, 0)], [label('', LIGHT, 0, 9411, {13: 112}),
                                               node(TEXT, {19: 9413, 13: 112}, [text('', WHITE, 0), lines(2), max_lines(4)])])]),
    card_field('Gửi:', label('', WHITE, 0, 9405, {13: 100})),
    node(TEXT, {19: 9414}, [text('', WHITE, 0), lines(2), max_lines(2)]),
    label('', GREY, 0, 9407),
    label('', WHITE, 0, 9408),
    label('', WHITE, 0, 9409),
    label('', LIGHT, RIGHT | TOP, 9415),
])

# 118 (Screen.showVipScreen): the VIP text 11806, the title 11807, the gifts' list 11801 of three
# rows (each the gift's icon 11803 on the icon sheet 20 and name 11804, found by id), "Xem" 11802
# shows the chosen gift, "Mở VIP" 11805 lists the VIP offers (ActionDispatcher.handleItemAction4).
GIFT_ICON = b'\x0f' + struct.pack('>4i', 20, -1, 0, 3)        # BadgeSprite.bind: the sheet, no frame
gift_row = node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [node(1, {19: 11803}, [size(17, 17), min_size(17, 17), max_size(17, 17), GIFT_ICON]),
                 label('', WHITE, 0, 11804, {13: 100})])
WINDOWS[118] = window([
    label('', LIGHT, HCENTER | TOP, 11807),
    node(PAGED, {19: 11806}, [paged('', WHITE, 0), min_size(WIDE, 2 * LINE), size(WIDE, 2 * LINE),
                              max_size(WIDE, 2 * LINE)]),
    node(GRID, {19: 11801, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [gift_row] * 3),
    node(PANEL, {}, [layout(1, 6, 0, 0)], [option('Xem', 11802), option('Mở VIP', 11805)]),
])


def pages():
    """The page cells of a PageBrowser: back 902, "n/N" 904, on 903."""
    return node(PANEL, {}, [layout(1, 6, 0, MIDDLE)],
                [option(' < ', 902), label('', WHITE, HCENTER | TOP, 904, {13: 40}), option(' > ', 903)])


# 206 (Screen.openUnitMenu, refreshAchievements2; ActionDispatcher.handleAchievementUpdate): another
# player's achievements: the title 20601, the tabs 20610 (20602 his, 20603 those the player has not),
# the kind shown 20604 and its help "?" 20605, the list 20606 of rows 20607 (a tap shows the chosen
# one's text), each its name 20608 and points 20609 (found by id); the pages.
achievement_row = node(PANEL, {19: 20607, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, 0),
                                                      focus_colours([0xC45712, WHITE])],
                       [label('', WHITE, 0, 20608, {13: 110}), label('', 0xFFFF00, 0, 20609, {13: 50})])
WINDOWS[206] = window([
    label('', LIGHT, HCENTER | TOP, 20601, {13: 150}),
    node(GRID, {19: 20610, 20: 1024 | 2048}, [layout(1, 4, 0, 0)],
         [option('Thành tựu', 20602), option('So sánh', 20603)]),
    node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [label('', GREY, 0, 20604, {13: 100}), option(' ? ', 20605)]),
    node(GRID, {19: 20606, 20: 256 | 512}, [layout(2, 0, 1, STRETCH)], [achievement_row] * 4),
    pages(),
])

# 82 (Screen.showCraftList, updateMonsterBook; ActionDispatcher.handleToggleAction): the monster
# book, its title 8207 and the part seen 8206; the list 8201 of rows 8202 (a tap asks the monster's
# skill and picture, shown in the window's bubble), each its number and name 8203 and its map 8204
# (found among the row's children); 8205 lists all of them or only those seen; the pages.
monster_row = node(PANEL, {19: 8202, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, 0),
                                                 focus_colours([0xC45712, WHITE])],
                   [label('', WHITE, 0, 8203, {13: 90}), label('', GREY, 0, 8204, {13: 80})])
WINDOWS[82] = window([
    label('', LIGHT, HCENTER | TOP, 8207, {13: 150}),
    node(PANEL, {}, [layout(1, 4, 0, MIDDLE)],
         [label('Đã gặp:', LIGHT), label('', 0x00FF00, 0, 8206, {13: 40}), option('Tất cả / Đã gặp', 8205)]),
    node(GRID, {19: 8201, 20: 256 | 512}, [layout(2, 0, 1, STRETCH)], [monster_row] * 4),
    pages(),
])

# 116 (Screen.openDetailScreen, refreshRewardInfo; ActionDispatcher.onAchievementAction): the
# recharge record: its name 11601 and text 11609, the amount recharged 11606, of the goal 11624
# and its bar 11623; the gifts 11602 (the first the pet: "Trân thú" 11613 and its name 11605, a tap
# 11603 shows it in the bubble); the tiers 11616 (a tap 11617 shows a locked tier's item), each its
# item 11618; "Nhận" 11608 claims (or offers to recharge), "Nạp thẻ" 11610 the pay channels, 11320
# the recharge achievements (window 115).
tier_icon = node(PANEL, {19: 11617, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 0, 0, 0), focus_colours([0xC45712, WHITE])],
                 [node(1, {19: 11618}, [size(17, 17), min_size(17, 17), max_size(17, 17), GIFT_ICON])])
WINDOWS[116] = window([
    label('', LIGHT, HCENTER | TOP, 11601, {13: 150}),
    label('', WHITE, 0, 11609, {13: 200}),
    node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [label('Đã nạp:', LIGHT), label('', 0x00FF00, 0, 11606, {13: 60}),
                                               label('', WHITE, 0, 11624, {13: 70})]),
    node(7, {19: 11623}, [size(150, 6), min_size(150, 6), colours([0x553322, 0xC45712])]),
    node(GRID, {19: 11602, 20: KEYS}, [layout(1, 4, 0, 0)], [
        node(PANEL, {19: 11603, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, 0), focus_colours([0xC45712, WHITE])],
             [label('', LIGHT, 0, 11613, {13: 50}), label('', 0xFFFF00, 0, 11605, {13: 80})])]),
    node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [label('Mốc:', LIGHT),
                                               node(GRID, {19: 11616, 20: KEYS}, [layout(1, 4, 0, 0)], [tier_icon] * 2)]),
    node(PANEL, {}, [layout(1, 6, 0, 0)], [option('Nhận', 11608), option('Nạp thẻ', 11610), option('Thành tựu', 11320)]),
])

# 115 (Screen.openAchievements, refreshAchievements; ActionDispatcher.dispatchCardAction): the
# recharge achievements: the list 11501 of rows 11502 (a tap shows one, with "Nạp thẻ " or its
# reward to claim), each its name and what it takes 11503, points 11504, reward 11505 and EXP
# 11508 (the row's own children, LayoutGroup.findByKind); the pages.
tier_row = node(PANEL, {19: 11502, 20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 0, 0),
                                                focus_colours([0xC45712, WHITE])],
                [label('', WHITE, 0, 11503, {13: 170}), label('', GREY, 0, 11504, {13: 120}),
                 label('', WHITE, 0, 11505, {13: 120}), label('', GREY, 0, 11508, {13: 90})])
WINDOWS[115] = window([
    label('Thành tựu nạp thẻ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 11501, 20: 256 | 512}, [layout(2, 0, 2, STRETCH)], [tier_row] * 2),
    pages(),
])

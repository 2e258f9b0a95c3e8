# The nation windows: the nation 79 (Screen.openNation: its info, the list of nations and the
# city tab) with the list panel of 80, the nation's details 74 (Screen.openNationView) with the
# building page of 75 and the member page of 77 (the member rows open the world's player menu 13;
# the caravans 89 are the escorts' window, windows_arenas.py).
from layout import *
from windows_shops import at

GROUP, PAGED = 50, 52
WIDTH = -3400016                        # three quarters of the screen less the window's insets
LINE = 10000000                         # one font line


def cell(s, id, width=0, place=()):
    """A tapped cell: its id is the command the window's handler runs; place, its spot in a list
    that places its cells itself."""
    return node(TEXT, {19: id, 20: TOUCH, 13: width},
                [*place, insets(2, 2, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def row(*children, id=-1, touch=False):
    props = {19: id} if id >= 0 else {}
    if touch:
        props[20] = TOUCH
    return node(PANEL, props, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                list(children))


def tabs(id, cells):
    return node(GRID, {19: id, 20: KEYS}, [layout(1, 2, 0, 0)], cells)


def column(id, children, less=16):
    """A page or panel the code adds to the window or takes out of it by its id."""
    props = {19: id} if id >= 0 else {}
    return node(GROUP, props, [layout(2, 0, 2, STRETCH), min_size(-(3400000 + less), 0)], children)


def text_page(id, n):
    return node(PAGED, {19: id}, [paged('', WHITE, 0), min_size(WIDTH, 0), size(WIDTH, n * LINE + 4),
                                  max_size(WIDTH, n * LINE + 4)])


def pair(caption, id, width=80):
    """A caption and its value, wide enough for the value the code sets after the layout."""
    return row(label(caption, LIGHT), label('', WHITE, 0, id, {13: width}))


def wrapped(id, w, colour=WHITE):
    """A label of a row that wraps its text into two lines of that width."""
    return node(TEXT, {19: id}, [text('', colour, 0), lines(2), max_lines(2), size(w, 2 * LINE), min_size(w, 2 * LINE),
                                 max_size(w, 2 * LINE)])


def rows(id, n):
    """A list that starts with n empty rows: GridList.fillWith puts copies of its template in
    their place, as many as there were."""
    blank = node(PANEL, {20: TOUCH}, [layout(1, 0, 0, 0)])
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [blank] * n)


WINDOWS = {}

# 79: the tabs 7442 (ids 7443 info, 7444 the list of nations, 7449 the player's city) and the
# info panel 7445: for a nation the name 7408, the grade 7435, the tax 7420 and the proclamation
# 7428 (group 7436), with the commands of group 7437: edit the proclamation 7429, the details
# 11214 (window 74), leave 11018, and the commands of handleCommand: the city war sign-up 11326,
# the caravans 11332 and the list of nations 11283 (where a king declares war), the alliance 11215
# (window 141), and activating a new nation 7432 (shown while its war state is 2). Without a nation refreshScreen puts group 7438 into the panel and shows it in
# their place (the panel places its children itself, layout 0): create a nation 7446 (its name
# form, then 7441) and the list of nations to join 11283.
PANEL_W, PANEL_H = -3400024, 150
WINDOWS[79] = window([
    label('Quốc gia', LIGHT, HCENTER | TOP),
    tabs(7442, [cell('Quốc gia', 7443), cell('Danh sách', 7444), cell('Thành', 7449)]),
    node(GROUP, {19: 7445}, [layout(0, 0, 0, 0), size(PANEL_W, PANEL_H), min_size(PANEL_W, PANEL_H)], [
        column(-1, [
            column(7436, [label('', LIGHT, 0, 7408), pair('Cấp bậc:', 7435), pair('Thuế suất:', 7420),
                          text_page(7428, 3)], 24),
            column(7437, [row(cell('Sửa thông báo', 7429), cell('Chi tiết', 11214)),
                          row(cell('Công thành', 11326), cell('Áp tiêu', 11332)),
                          row(cell('Các nước', 11283), cell('Rời quốc gia', 11018)),
                          row(cell('Thế lực', 11215), cell('Kích hoạt', 7432))], 24)], 24),
    ]),
], items=[column(7438, [label('Mi chưa có quốc gia.', WHITE), cell('Tạo quốc gia', 7446),
                        cell('Gia nhập quốc gia', 11283)], 24)])

# 80: the list panel 8001 that refreshScreen copies into 79: the list's order 8003, the list 8009
# of nations (rows copied from 8008: name 8004, level 8005, view 8006, enter 8007, which the list
# of kind 1 turns into the war declaration 8010).
SLOT = node(PANEL, {19: 8008, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE),
                                            focus_colours([0x6B3A12, WHITE])],
            [label('', WHITE, 0, 8004, {13: 42}), label('', LIGHT, 0, 8005, {13: 20}), cell('Xem', 8006),
             cell('Vào', 8007, 50)])
WINDOWS[80] = window([], items=[
    column(8001, [label('', LIGHT, 0, 8003), rows(8009, 4)]),
    SLOT,
])


def tab(x, y, w, h=15):
    """A tab of 74, or a widget of 75's rows, in its spot."""
    return [at(x, y), size(w, h), min_size(w, h), max_size(w, h)]


# 74: the tabs 7402 (info 7403, buildings 7404, members 7405, the missions 7406, the king's page 7407: three
# on the first line, each as wide as its text, two halves on the second, for "Quốc vương") and the info
# page 7401: name 7408, level 7409, military power 7412, prosperity 7413, the build queue 7418, the tax 7420, the gold
# 7422, the proclamation 7428; edit it 7429, join 7431, donate 7447 (window 103).
WINDOWS[74] = window([
    node(GRID, {19: 7402, 20: KEYS}, [layout(0, 0, 0, 0), size(166, 32), min_size(166, 32)],
         [cell('Thông tin', 7403, place=tab(0, 0, 51)), cell('Kiến trúc', 7404, place=tab(53, 0, 51)),
          cell('Thành viên', 7405, place=tab(106, 0, 60)), cell('Nhiệm vụ', 7406, place=tab(0, 17, 82)),
          cell('Quốc vương', 7407, place=tab(84, 17, 82))]),
    column(7401, [label('', LIGHT, 0, 7408), pair('Cấp:', 7409), pair('Quân lực:', 7412),
                  pair('Phồn vinh:', 7413), pair('Hàng xây:', 7418), pair('Thuế suất:', 7420),
                  pair('Vàng quốc khố:', 7422), text_page(7428, 2),
                  row(cell('Sửa thông báo', 7429), cell('Gia nhập', 7431)), cell('Quyên góp', 7447)]),
])

# 75: the building page 7501: the queue 7502, built/land 7503 and the list 7504 of buildings,
# rows copied from 7505: the building and its level 7506, demolish 7507, build or upgrade 7508,
# its costs 7509. A row places its cells itself (layout 0), as 78's decrees: the building on its first line across the
# row (the code sets it before the list is laid out), the cells on the second at the right, all left of the scroll bar
# of the list, three rows and a half high (of 6 to 13 buildings), dragged (flag 64) as 78's.
BUILDING_H = 2 * LINE + 7
WINDOWS[75] = window([], items=[
    column(7501, [pair('Hàng xây:', 7502), pair('Kiến trúc:', 7503),
                  node(GRID, {19: 7504, 20: KEYS | 64}, [insets(0, 0, 0, 8), layout(2, 0, 2, STRETCH), min_size(166, 7 * LINE + 26),
                                                    max_size(166, 7 * LINE + 26), scroll_bar()])]),
    node(PANEL, {19: 7505, 20: TOUCH}, [layout(0, 0, 0, 0), size(0, BUILDING_H), min_size(0, BUILDING_H),
                                        max_size(158, BUILDING_H), focus_colours([0x6B3A12, WHITE])],
         [node(TEXT, {19: 7506}, tab(2, 1, 154, LINE) + [text('', WHITE, 0), lines(1), max_lines(1)]),
          cell('Gỡ', 7507, place=tab(69, LINE + 2, 19, LINE + 4)), cell('Nâng', 7508, place=tab(91, LINE + 2, 35, LINE + 4)),
          cell('Xem', 7509, place=tab(129, LINE + 2, 27, LINE + 4))]),
])

# 78: the king's page 7901 (Screen.refreshNation): when a decree can be used 7902 (as wide as "Có thể
# thực hiện"), the alliance toggle 7903 (its steps make refreshNation frame it while the nation is
# allied), the members 7904, the tax rate 7905 and the entry fee 7906; the decrees 7907 in rows copied from 7908: the
# decree 7909, use it 7910 ("Làm", or "Đang hồi" while it recovers), its time 7911; the wealth 7912
# (the prosperity bonus of decree 9, in percent).
TOGGLE = node(TEXT, {19: 7903, 20: TOUCH}, [insets(2, 2, 3, 3), text('Đồng minh', WHITE, HCENTER | TOP), lines(1),
                                             max_lines(1), colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE]),
                                             b'\x2c' + ints([])])
DECREES_H, DECREES_W = 8 * LINE + 4, -1100010    # two rows and a half, as wide as the page (the screen less 10)
# A decree's row places its cells itself (layout 0), as 141's rows do: the decree 7909 in two lines beside 7910 (as
# wide as "Đang hồi"), its time 7911 on the third line across the row, all inside the list's inner width.
USE_W, DECREE_H = 49, 3 * LINE + 2
NAME_W = DECREES_W - 8 - 4 - 3 - USE_W              # the list less its scroll bar's inset, the row's margins, a gap, 7910


def spot(x, y, w, h):
    return [at(x, y), size(w, h), min_size(w, h), max_size(w, h)]


WINDOWS[78] = window([], items=[
    column(7901, [pair('Chỉ lệnh:', 7902, 100), pair('Phồn vinh thêm:', 7912),
                  row(TOGGLE, cell('Thành viên', 7904)), row(cell('Thuế suất', 7905), cell('Phí vào', 7906)),
                  node(GRID, {19: 7907, 20: KEYS | 64}, [insets(0, 0, 0, 8), layout(2, 0, 2, STRETCH), size(DECREES_W, DECREES_H),
                                                    min_size(DECREES_W, DECREES_H), max_size(DECREES_W, DECREES_H),
                                                    scroll_bar()])]),
    node(PANEL, {19: 7908, 20: TOUCH}, [layout(0, 0, 0, 0), size(0, DECREE_H), min_size(0, DECREE_H),
                                        max_size(DECREES_W, DECREE_H), focus_colours([0x6B3A12, WHITE])],
         [node(TEXT, {19: 7909}, spot(2, 1, NAME_W, 2 * LINE) + [text('', WHITE, 0), lines(2), max_lines(2)]),
          node(TEXT, {19: 7911}, spot(2, 2 * LINE + 1, DECREES_W - 12, LINE) + [text('', GREY, 0), lines(1), max_lines(1)]),
          node(TEXT, {19: 7910, 20: TOUCH}, spot(NAME_W + 5, 1, USE_W, LINE + 4) + [
              insets(2, 2, 3, 3), text('Làm', WHITE, HCENTER | TOP), lines(1), max_lines(1), colours([0x553322, LIGHT]),
              focus_colours([0xC45712, WHITE])])]),
])

# 105: the missions page 10509 (Screen.bindEntries): today's 10501 and tomorrow's 10502 orders
# (window 76), the missions to delegate 10503 (97 kind 1), the points 10506 and the buildings 10504
# with missions, in rows copied from 10505: the building and its count 10507, its missions 10508
# (97 kind 0).
WINDOWS[105] = window([], items=[
    column(10509, [row(cell('Hôm nay', 10501), cell('Ngày mai', 10502), cell('Ủy thác', 10503)),
                   label('', LIGHT, 0, 10506), rows(10504, 0)]),
    node(PANEL, {19: 10505, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
         [label('', WHITE, 0, 10507, {13: 90}), cell('Chọn', 10508)]),
])

# 76: the order lists (Screen.openCountryCommand, bindDetail): the day 7609 and the list 7602: the
# header 7603, the missions open to all, the header 7604, the delegated ones, in rows copied from
# 7605: the mission 7606, its delegates 7607, view it or, on the envoy's board, take it 7608; the list
# as wide as 97's, its rows inside its 150 left of the bar.
MISSIONS_W = -1100018
WINDOWS[76] = window([
    label('Nhiệm vụ quốc gia', LIGHT, HCENTER | TOP), label('', WHITE, HCENTER | TOP, 7609),
    node(GRID, {19: 7602, 20: KEYS}, [insets(0, 0, 0, 8), layout(2, 0, 2, STRETCH), min_size(MISSIONS_W, 6 * LINE + 20),
                                      max_size(MISSIONS_W, 6 * LINE + 20), scroll_bar()]),
], items=[
    row(label('Nhiệm vụ chung', GREY), id=7603),
    row(label('Nhiệm vụ ủy thác', GREY), id=7604),
    node(PANEL, {19: 7605, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
         [wrapped(7606, 70), label('', LIGHT, 0, 7607, {13: 24}), cell('Xem', 7608)]),
])

# 97: a building's missions (kind 0) or the missions to delegate (kind 1), Screen.fillItems: the
# points 9706, the building 9718, publish 9709 (kind 0) and the list 9701, in rows copied from 9710
# (kind 0: the mission 9712, choose it 9715, framed while chosen, view 9714) or 9711 (kind 1: the mission 9712 over its
# delegates 9717, pick them 9716 (window 98), view 9714, placed as 78's decrees); the list as wide as the row above
# it (158), its rows inside its 150 left of the bar. 9715 draws its text lower by a quarter of its width
# (AnimSprite.paint), so its room is below the text.
CHECK = node(1, {19: 9715, 20: TOUCH}, [insets(0, 4, 3, 3), text('Chọn', WHITE, HCENTER | TOP), lines(1), max_lines(1),
                                                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])
WINDOWS[97] = window([
    row(label('', LIGHT, 0, 9718, {13: 70}), label('', WHITE, 0, 9706, {13: 80})),
    node(GRID, {19: 9701, 20: KEYS}, [insets(0, 0, 0, 8), layout(2, 0, 2, STRETCH), min_size(MISSIONS_W, 5 * LINE + 20),
                                      max_size(MISSIONS_W, 5 * LINE + 20), scroll_bar()]),
    cell('Thông báo', 9709),
], items=[
    node(PANEL, {19: 9710, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
         [wrapped(9712, 80), CHECK, cell('Xem', 9714)]),
    node(PANEL, {19: 9711, 20: TOUCH}, [layout(0, 0, 0, 0), size(0, DECREE_H), min_size(0, DECREE_H),
                                        max_size(MISSIONS_W, DECREE_H), focus_colours([0x6B3A12, WHITE])],
         [node(TEXT, {19: 9712}, spot(2, 1, 70, 2 * LINE) + [text('', WHITE, 0), lines(2), max_lines(2)]),
          node(TEXT, {19: 9717}, spot(2, 2 * LINE + 1, 140, LINE) + [text('', LIGHT, 0), lines(1), max_lines(1)]),
          cell('Ủy thác', 9716, place=spot(75, 1, 43, LINE + 4)), cell('Xem', 9714, place=spot(121, 1, 27, LINE + 4))]),
])

# 98: picking the members a mission is delegated to (Screen.openMemberSelection): how many are
# picked 9801, the members 9805 (rows: name 30001, level and class 30004, picked 9807) and
# delegate 9802.
PICK = node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
            [label('', WHITE, 0, 30001, {13: 64}), label('', LIGHT, 0, 30004, {13: 54}), cell('', 9807, 14)])
WINDOWS[98] = window([
    label('Ủy thác thành viên', LIGHT, HCENTER | TOP), label('', WHITE, 0, 9801),
    node(GRID, {19: 9805, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [PICK] * 4),
    cell('Ủy thác', 9802),
])

# 77: the member page 7701: the modes 7724 (7718 all, 7719 online, 7720 offline, 7721 the
# requests to join), the count 7713, the headers 7716/7717 and the list 7702; a member row 7703
# (name 30001, rank 30031, level and class 30004, online 30034) opens the player menu, a request
# row 7704 (name 30001 over its level 30002) has accept 30035 and refuse 30036, all inside the
# window's 166 pixels within its insets: the rank as wide as its longest ("Nguyên Soái", 61), "Online" in 33.
MEMBER = node(PANEL, {19: 7703, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE),
                                              focus_colours([0x6B3A12, WHITE])],
              [label('', WHITE, 0, 30001, {13: 60}), label('', LIGHT, 0, 30031, {13: 61}),
               label('', GREY, 0, 30034, {13: 33})])
REQUEST = node(PANEL, {19: 7704, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE),
                                               focus_colours([0x6B3A12, WHITE])],
               [node(PANEL, {}, [layout(2, 0, 0, 0)], [label('', WHITE, 0, 30001, {13: 68}),
                                                      label('', LIGHT, 0, 30002, {13: 68})]),
                cell('Đồng ý', 30035), cell('Từ chối', 30036)])
WINDOWS[77] = window([], items=[
    column(7701, [tabs(7724, [cell('Tất cả', 7718), cell('Online', 7719), cell('Offline', 7720),
                              cell('Yêu cầu', 7721)]),
                  label('', LIGHT, 0, 7713),
                  node(PANEL, {19: 7716}, [], [label('Thành viên  Chức vị', GREY)]),
                  node(PANEL, {19: 7717}, [], [label('Người xin vào', GREY)]),
                  rows(7702, 4)]),
    MEMBER, REQUEST,
])

# 141: the alliance of nations (Screen.openCityView): the tabs 14101 (14102 the nation's alliance,
# 14103 and 14104 the wars its members attack in and defend in, 15066, 14105 the other alliances)
# and the header 14106 of a list; updateTabs adds the pages of 142 to
# the window: 14205 the wars (rows 14210: the time 14211, the attacker 14213, the defender 14214;
# a row opens the war's menu), 14201 the alliance (its name 14203, the members 14202 in rows copied from 14215:
# the nation 14216, its war 14217, accept 14218 or refuse 14219 a nation asking; leave 14204),
# 14207 without one (the hint 14208, create 14209), 14206 the other alliances (rows: the name
# 14222, view 14223, ask to join 14224). On the tab 14102 both 14201 and 14207 are in the window
# and updateTabs only shows one and hides the other (after leaving or creating, without laying
# the window out again), so the window places its children itself (layout 0): the two pages lie
# on one another under the tabs, in its fixed size, and the members' list keeps its size.
ROOT_W, PAGE_W = -1100004, -1100008     # the screen's width less 4, and the pages' less 8
PAGES_Y = 2 * LINE + 14                 # below the title and the tabs
WINDOWS[141] = window([
    node(GROUP, {}, [at(2, 4), layout(2, 0, 3, STRETCH), min_size(PAGE_W, 0), max_size(PAGE_W, 11000)], [
        label('Thế lực', LIGHT, HCENTER | TOP), tabs(14101, [cell('Thế lực', 14102), cell('Công', 14103), cell('Thủ', 14104),
                                                             cell('Khác', 14105)])]),
    node(GROUP, {19: 14106}, [at(2, PAGES_Y), layout(2, 0, 2, STRETCH), min_size(PAGE_W, 0)], [label('Thế lực khác', GREY)]),
], ops=[layout(0, 0, 0, 0), size(ROOT_W, 11 * LINE + 28), min_size(ROOT_W, 11 * LINE + 28)])


def page(id, y, children):
    """A page of 142, placed under the tabs of 141 and as wide as the window."""
    return node(GROUP, {19: id}, [at(2, y), layout(2, 0, 2, STRETCH), min_size(PAGE_W, 0), max_size(PAGE_W, 11000)],
                children)


def placed(widget_ops, x, w, h):
    """A widget of a row of layout 0: its place and its size, which no layout gives it."""
    return [at(x, 1), size(w, h), min_size(w, h), max_size(w, h)] + widget_ops


# A member's row: the war 14217 shows for an ally, accept 14218 and refuse 14219 for a nation
# asking (updateTabs), so they lie in one place (the row places them, layout 0).
ROW_H = 2 * LINE + 2
ALLY = node(PANEL, {19: 14215, 20: TOUCH}, [layout(0, 0, 0, 0), size(0, ROW_H), min_size(0, ROW_H),
                                             max_size(PAGE_W, ROW_H), focus_colours([0x6B3A12, WHITE])], [
    node(TEXT, {19: 14216}, placed([text('', WHITE, 0), lines(2), max_lines(2)], 2, 80, 2 * LINE)),
    node(TEXT, {19: 14217}, placed([text('', LIGHT, 0), lines(2), max_lines(2)], 86, 70, 2 * LINE)),
    node(TEXT, {19: 14218, 20: TOUCH}, placed([insets(2, 2, 3, 3), text('Nhận', WHITE, HCENTER | TOP), lines(1),
                                               colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])], 86, 34, LINE + 4)),
    node(TEXT, {19: 14219, 20: TOUCH}, placed([insets(2, 2, 3, 3), text('Bỏ', WHITE, HCENTER | TOP), lines(1),
                                               colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])], 124, 24, LINE + 4)),
])
OTHER = node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
             [label('', WHITE, 0, 14222, {13: 80}), cell('Xem', 14223), cell('Xin vào', 14224)])
WAR = node(PANEL, {19: 14210, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
           [label('', LIGHT, 0, 14211, {13: 30}), label('', WHITE, 0, 14213, {13: 56}), label('', WHITE, 0, 14214, {13: 56})])
MEMBERS_H = 3 * ROW_H + 2 * 2           # three rows; more scroll (the bar at the right, kept clear of the rows)
WINDOWS[142] = window([], items=[
    page(14201, PAGES_Y, [label('', LIGHT, 0, 14203),
                          node(GRID, {19: 14202, 20: KEYS}, [insets(0, 0, 0, 8), layout(2, 0, 2, STRETCH), size(PAGE_W, MEMBERS_H),
                                                             min_size(PAGE_W, MEMBERS_H), max_size(PAGE_W, MEMBERS_H), scroll_bar()]),
                          cell('Rời thế lực', 14204)]),
    page(14207, PAGES_Y, [node(PAGED, {19: 14208}, [paged('', WHITE, 0), min_size(PAGE_W, 0), size(PAGE_W, 8 * LINE + 4),
                                                     max_size(PAGE_W, 8 * LINE + 4), scroll_bar()]),
                          cell('Tạo thế lực', 14209)]),
    node(GRID, {19: 14206, 20: KEYS}, [at(2, PAGES_Y + LINE + 2), layout(2, 0, 2, STRETCH), min_size(PAGE_W, 0),
                                       max_size(PAGE_W, 11000)], [OTHER] * 3),
    node(GRID, {19: 14205, 20: KEYS}, [at(2, PAGES_Y + LINE + 2), layout(2, 0, 2, STRETCH), min_size(PAGE_W, 0),
                                       max_size(PAGE_W, 11000)], [WAR] * 3),
    ALLY,
])

# 103: donating to the nation (Screen.openStateAction): the tabs 240 (10301 Đồng, 10302 KNB, 10303
# wood, 10304 stone, 10305 iron), the list 10307 of what can be given (rows copied from 10308:
# the amount 10309, what it earns 10310), the treasury 10311-10315 and the command 10306.
WINDOWS[103] = window([
    label('Quyên góp quốc gia', LIGHT, HCENTER | TOP),
    tabs(240, [cell('Đồng', 10301), cell('KNB', 10302), cell('Gỗ', 10303), cell('Đá', 10304),
               cell('Sắt', 10305)]),
    node(GRID, {19: 10307, 20: KEYS}, [layout(2, 0, 2, STRETCH), min_size(WIDTH, 5 * LINE + 30),
                                       size(WIDTH, 5 * LINE + 30)]),
    row(label('Vàng:', LIGHT), label('', WHITE, 0, 10311, {13: 44}), label('Lương:', LIGHT),
        label('', WHITE, 0, 10312, {13: 44})),
    row(label('Gỗ:', LIGHT), label('', WHITE, 0, 10313, {13: 30}), label('Đá:', LIGHT),
        label('', WHITE, 0, 10314, {13: 30}), label('Sắt:', LIGHT), label('', WHITE, 0, 10315, {13: 30})),
    cell('Quyên góp', 10306),
], items=[node(PANEL, {19: 10308, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE),
                                                focus_colours([0x6B3A12, WHITE])],
               [label('', WHITE, 0, 10309, {13: 60}), label('', LIGHT, 0, 10310, {13: 80})])])

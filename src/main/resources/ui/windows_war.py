# The national war "Quốc chiến" (Battle2): the war's board 130.
import struct

from layout import *

BADGE, GROUP = 1, 50
WINDOWS = {}


def node_cell(id):
    """A node of the board (Screen.updateFormation binds its frame of /common/12.fr)."""
    return node(BADGE, {19: id, 20: TOUCH}, [size(20, 20), min_size(20, 20), max_size(20, 20),
                                             focus_colours([0xC45712, WHITE])])


# 130: the war's board (Battle2.initScreen): the round and the phase drawn at 13005, the troop
# points of the attacker at 13006 and of the defender at 13007; the nodes 13001 (ids 1 to 12 for
# the nodes 0 to 11: the attacker's row, then the defender's); a tap on a node opens its choice
# (window 15, mode 19: attack or defend it 30050, its armies 30069); "Đội ngũ" 30055, "Quân
# quyền" 30056 (window 16, mode 26), "Rời" 30057.
WINDOWS[130] = window([
    label('Quốc chiến', LIGHT, HCENTER | TOP),
    node(TEXT, {19: 13005, 13: 120}, [text('', WHITE, 0), lines(2), max_lines(2)]),
    node(GRID, {19: 13001, 20: KEYS | 8}, [b'\x02' + struct.pack('>6i', 4, 4, 4, 0, 2, 6), size(144, 52),
                                          min_size(144, 52)], [node_cell(i) for i in range(1, 13)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Công:', LIGHT), label('', WHITE, 0, 13006, {13: 40}),
                                                label('Thủ:', LIGHT), label('', WHITE, 0, 13007, {13: 40})]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [button('Đội ngũ', {19: 30055}), button('Quân quyền', {19: 30056}),
                                                button('Rời', {19: 30057})]),
], {20: 0})


def cell(s, id, width=0):
    """A tapped cell: its id is the command the window's handler runs."""
    return node(TEXT, {19: id, 20: TOUCH, 13: width},
                [insets(2, 2, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def army():
    """A row of the armies 13104: the army 13106, its commands 13107 and 13108 (Screen.updateArmyEntry
    finds them among the row's own children; ActionDispatcher.handleInput maps their texts onto the
    commands: "Chi Tiết" opens the team 93, "Thêm" the nodes 132)."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 2, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                [node(TEXT, {19: 13106, 13: 80}, [text('', WHITE, 0), lines(3), max_lines(3)]),
                 cell('', 13107, 40), cell('', 13108, 40)])


# 131: the armies (Screen.showWarList): the tabs 13110 (13111 the node's armies, or all with the
# filter; 13112 the reserves), the node and its durability 13102, the command 13103 ("Vào quân
# đội" 30050, or "Lọc" 30058), the armies 13104 (rows as many as a page).
WINDOWS[131] = window([
    label('Quân đội', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13110, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Quân đội', 13111), cell('Dự bị', 13112)]),
    node(TEXT, {19: 13102, 13: 140}, [text('', WHITE, 0), lines(2), max_lines(2)]),
    cell('', 13103, 80),
    node(GRID, {19: 13104, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [army() for _ in range(3)]),
])


def line(id, *cells):
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                list(cells))


# 143: the war's board (Screen.showWarView, filled by Screen.closeAll(Screen)): the tabs 14305
# (14306 the nodes, 14307 the armies out: 15044, 14316 the rounds' history: 15053), the column
# heads 14301-14303, the list 14304 of rows copied from 14308 (the node 14309, its durability
# 14310, armies/soldiers 14311), 14312 (an army 14313) or the text 14317; "Xem chiến" 14315.
WINDOWS[143] = window([
    label('Tình hình chiến trường', LIGHT, HCENTER | TOP),
    node(GRID, {19: 14305, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Cứ điểm', 14306), cell('Quân đội', 14307),
                                                             cell('Chiến báo', 14316)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('', LIGHT, 0, 14301, {13: 80}), label('', LIGHT, 0, 14302, {13: 24}),
                                                label('', LIGHT, 0, 14303, {13: 30})]),
    node(GRID, {19: 14304, 20: KEYS}, [layout(2, 0, 1, STRETCH), size(144, 90), min_size(144, 90), max_size(144, 90)]),
    cell('Xem chiến', 14315),
], items=[
    line(14308, label('', WHITE, 0, 14309, {13: 80}), label('', WHITE, 0, 14310, {13: 24}), label('', WHITE, 0, 14311, {13: 30})),
    node(PANEL, {19: 14312, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 0, 0, 0), focus_colours([0x6B3A12, WHITE])],
         [node(TEXT, {19: 14313, 13: 140}, [text('', WHITE, 0), lines(2), max_lines(2)])]),
    node(52, {19: 14317}, [paged('', WHITE, 0), min_size(140, 0), size(140, 28), max_size(140, 28)]),
])


def member():
    """A row of the team 13301 (Screen.bindUnitRow, kind 5): the name 30001, level 30002, class
    30004, role 30005."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), focus_colours([0x6B3A12, WHITE])],
                [label('', WHITE, 0, 30001, {13: 70}), label('', LIGHT, 0, 30002, {13: 40}),
                 label('', LIGHT, 0, 30004, {13: 40}), label('', LIGHT, 0, 30005, {13: 50})])


# 133: the player's team in the war (Screen.sendTeamInfo, "Đội ngũ" 30055 of 130): the members
# 13301 (rows as many as a team holds), "Rời" 30057 leaves the war (ActionDispatcher.handleMessage).
WINDOWS[133] = window([
    label('Đội ngũ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13301, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [member() for _ in range(3)]),
    cell('Rời', 30057, 60),
])


def team_member():
    """A row of the team 9301 (Screen.bindUnitRow, kind 0, finds them in its lines): the name
    30001 and level 30002, under them the class 30003, role 30005 and HP 30007."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 0, 0), focus_colours([0x6B3A12, WHITE])], [
        node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('', WHITE, 0, 30001, {13: 110}), label('', LIGHT, 0, 30002, {13: 44})]),
        node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('', LIGHT, 0, 30003, {13: 56}), label('', LIGHT, 0, 30005, {13: 56}),
                                                    label('', GREY, 0, 30007, {13: 44})])])


# 93: a team's members (Screen.showTeamWindow: an army's "Chi Tiết" of 131, the escort's "Quan
# sát" 9005): the header 9303 ("Đội quân đội" or "Đội áp tiêu"), the members 9301 (rows as many as
# a team holds).
WINDOWS[93] = window([
    label('', LIGHT, HCENTER | TOP, 9303, {13: 120}),
    node(GRID, {19: 9301, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [team_member() for _ in range(5)]),
])


# 135: the stratagems (Screen.showWarStats, 15051): the list 13501 of a header copied from 13506
# for each order and its stratagems in rows copied from 13502 (the stratagem 13503); "Dùng" 30066
# uses the one selected (15045), "Xem" 30067 shows its details.
WINDOWS[135] = window([
    label('Kế mưu', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13501, 20: KEYS}, [insets(0, 0, 0, 6), layout(2, 0, 1, STRETCH), size(144, 80), min_size(144, 80),
                                       max_size(144, 80), scroll_bar()]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [cell('Dùng', 30066, 50), cell('Xem', 30067, 50)]),
], items=[
    line(13502, node(TEXT, {19: 13503, 13: 130}, [text('', WHITE, 0), lines(1), max_lines(1)])),
    label('', GREY, 0, 13506, {13: 130}),
])


# 140: the battlefield's board (Screen.showWarMenu, "Bảng chiến trường" of "Quân quyền"): the tabs
# 14001 (14002 the war's fighters, 15071; 14003 and 14004, which mode 1 hides); the page 14005
# that refreshAssignments adds: the list 14007 of rows 14008 (the fighter 14009, "nodes broken /
# fights" 14010), a row opens the player's menu.
WINDOWS[140] = window([
    label('Bảng chiến trường', LIGHT, HCENTER | TOP),
    node(GRID, {19: 14001, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Chiến trường', 14002), cell('', 14003),
                                                             cell('', 14004)]),
], items=[
    node(GROUP, {19: 14005}, [layout(2, 0, 2, STRETCH)], [
        node(GRID, {19: 14007, 20: KEYS}, [layout(2, 0, 1, STRETCH)],
             [line(14008, label('', WHITE, 0, 14009, {13: 90}), label('', LIGHT, 0, 14010, {13: 40})) for _ in range(4)]),
    ]),
])


def pairs(*cells):
    """A row of captions and the values the code sets (a caption, then its value's id and width)."""
    children = []
    for caption, id, width in cells:
        children += [label(caption, LIGHT), label('', WHITE, 0, id, {13: width})]
    return node(GROUP, {}, [layout(1, 3, 0, MIDDLE)], children)


# 136: the nation's army (Screen.openTradeView, 15054; the envoy's "Quân đội quốc gia" 10015): the
# tabs 13630 (13623 its state, 13624 the soldiers: the page of 138, 13625 the facilities: the page
# of 139); bindMemberTabs adds the page of the tab to the window. The state 13631
# (fillStatusFields): the nation 13601, its king 13602, level 13603, alliance 13604 and its
# members 13605, military power 13606, defence 13607, soldiers 13608, morale 13609, power 13610,
# spies 13611, the nation at war with it 13612, the time to the war 13613, the stakes 13614 (KNB)
# and 13615 (Bạc), the treasury 13617-13622; "Trừng phạt" 13628 (15052), the nation 13629.
WINDOWS[136] = window([
    label('Quân đội quốc gia', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13630, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Tình hình', 13623), cell('Quân đội', 13624),
                                                             cell('Kiến trúc', 13625)]),
], items=[
    node(GROUP, {19: 13631}, [layout(2, 0, 1, STRETCH)], [
        pairs(('', 13601, 60), ('Vua:', 13602, 60)),
        pairs(('Cấp:', 13603, 40), ('Thế lực:', 13604, 50), ('', 13605, 12)),
        pairs(('Quân lực:', 13606, 36), ('Phòng:', 13607, 36)),
        pairs(('Lính:', 13608, 40), ('Sĩ khí:', 13609, 50)),
        pairs(('Chiến lực:', 13610, 30), ('Tình báo:', 13611, 30)),
        pairs(('Đối thủ:', 13612, 50), ('', 13613, 60)),
        pairs(('Tiền chiến: KNB', 13614, 30), ('Bạc', 13615, 40)),
        pairs(('Vàng:', 13617, 36), ('Lương:', 13618, 36)),
        pairs(('Đồng:', 13619, 36), ('Gỗ:', 13620, 36)),
        pairs(('Đá:', 13621, 36), ('Sắt:', 13622, 36)),
        node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [cell('Trừng phạt', 13628, 60), cell('Quốc gia', 13629, 60)]),
    ]),
])


def blank_rows(id, n):
    """A list that starts with n empty rows: GridList.fillWith puts copies of the template the
    code picks in their place, as many as there were."""
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 1, STRETCH)],
                [node(PANEL, {20: TOUCH}, [layout(1, 0, 0, 0)])] * n)


# 138: the soldiers' page 13809 of 136 (Screen.bindSideToggles, 15055): the lists 13813 (13810
# the soldiers, 13811 those asking to enlist, 13812 to reinforce); for the soldiers the heads
# 13802, for the others 13804: the grade filter 13803 (its name set by the code), take all 13805,
# refuse all 13806 (15056); the list 13801 of rows copied from 13807 (a soldier: name 30001, level
# 30002, Lính or Viện quân 30038; it opens the player's menu with "Kích khỏi quân đội",
# 15058) or 13808 (one asking: the name 30001 over its level 30002, take 30035, refuse 30036), the
# names as wide as "TrầnQuốcToản".
WINDOWS[138] = window([], items=[
    node(GROUP, {19: 13809}, [layout(2, 0, 2, STRETCH)], [
        node(GRID, {19: 13813, 20: KEYS}, [layout(1, 2, 0, 0)], [cell('Quân đội', 13810), cell('Xin vào', 13811),
                                                                 cell('Viện quân', 13812)]),
        node(GROUP, {19: 13802}, [layout(1, 4, 0, MIDDLE)], [label('Tên', GREY, 0, -1, {13: 70}),
                                                             label('Cấp', GREY, 0, -1, {13: 28}), label('Loại', GREY)]),
        node(GROUP, {19: 13804}, [layout(1, 4, 0, MIDDLE)], [cell('Lọc', 13803, 40), cell('Nhận hết', 13805),
                                                             cell('Bỏ hết', 13806)]),
        blank_rows(13801, 4),
    ]),
    line(13807, label('', WHITE, 0, 30001, {13: 70}), label('', LIGHT, 0, 30002, {13: 28}),
         label('', LIGHT, 0, 30038, {13: 48})),
    line(13808, node(GROUP, {}, [layout(2, 0, 0, 0)], [label('', WHITE, 0, 30001, {13: 70}),
                                                       label('', LIGHT, 0, 30002, {13: 70})]),
         cell('Nhận', 30035), cell('Bỏ', 30036)),
])


# 139: the facilities' page 13906 of 136 (Screen.bindUnitList, 15060): the list 13901 of a row a
# facility (its name and level 13903, "Xem" 13904 its details, "Thăng" 13905 its next level: the
# window 15 whose "Thăng" sends 15059).
WINDOWS[139] = window([], items=[
    node(GROUP, {19: 13906}, [layout(2, 0, 2, STRETCH)], [
        node(GRID, {19: 13901, 20: KEYS}, [layout(2, 0, 1, STRETCH)],
             [line(-1, node(TEXT, {19: 13903, 13: 76}, [text('', WHITE, 0), lines(2), max_lines(2)]), cell('Xem', 13904),
                   cell('Thăng', 13905))
              for _ in range(6)]),
    ]),
])


NODE_NAMES = ['Hoàng Cung', 'Tường Thành Trên', 'Tường Thành Dưới', 'Tiễn Tháp Trên', 'Tiễn Tháp Giữa', 'Tiễn Tháp Dưới']

# 132: where an army of the reserves goes (Screen.sendUnitAction, "Thêm" of 131): the nodes 13201,
# a row a node in their order (Battle2.getNodeName: the attacker's 0 to 5, the defender's 6 to 11);
# the row picked sends the army there (Battle2.moveToArmy, 15042). The keys move in the nodes' list.
WINDOWS[132] = window([
    label('Vào quân đội', LIGHT, HCENTER | TOP),
    node(GRID, {19: 13201, 20: KEYS}, [insets(0, 0, 0, 6), layout(2, 0, 1, STRETCH), size(144, 100), min_size(144, 100),
                                       max_size(144, 100), scroll_bar()],
         [line(-1, label(name + (' (Công)' if side == 0 else ' (Thủ)'), WHITE, 0, -1, {13: 120}))
          for side in (0, 1) for name in NODE_NAMES]),
], {20: 0})

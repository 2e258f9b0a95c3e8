# The windows of quests and login rewards: the quest book 37 (Screen.create, HUD 11207) with its
# tabs 11 (12 the quests held, 16 the login rewards), and the login rewards' body 113 whose cells
# Screen.refresh copies into 37.
from layout import *

WIDE = -3400016                         # three quarters of the screen, less the window's insets
LINE = 10000000                         # one font line


def at(x, y):                           # Widget.setLocation, in a group of layout mode 0
    return b'\x05' + struct.pack('>2i', x, y)


def tab(s, id, side=6):
    return node(TEXT, {19: id, 20: TOUCH}, [insets(2, 2, side, side), text(s, WHITE, HCENTER | TOP), lines(1),
                                            max_lines(1), colours([0x553322, LIGHT]),
                                            focus_colours([0xC45712, WHITE])])


def body(id, list_id, height, top=()):
    """A tab's body, which Screen.refresh puts at the end of 37: a list of fixed height."""
    return node(PANEL, {19: id}, [layout(2, 0, 2, STRETCH)], list(top) + [
        node(PANEL, {}, [layout(2, 0, 0, STRETCH), min_size(WIDE, height), size(WIDE, height),
                         max_size(WIDE, height)],
             [node(GRID, {19: list_id, 20: KEYS}, [layout(2, 0, 2, STRETCH)])])])


def entry(id, children):
    """A row the code copies for each entry (ClipPanel.duplicate), tapped or picked by key."""
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), min_size(WIDE, 0),
                                             focus_colours([0xC45712, WHITE])], children)


def button(s, id):
    return node(TEXT, {19: id, 20: TOUCH}, [insets(1, 1, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1),
                                            max_lines(1), colours([0x553322, LIGHT]),
                                            focus_colours([0xC45712, WHITE])])


WINDOWS = {}

# 37: the tabs 11 (13 the events, window 81's cells; 17 the task board, 119's), narrow enough to
# fit the screen; the quests' body 14 (updateMainQuest): the list 1 of a header 15 and rows 6,
# each the quest's title 7 and the cell 9 that opens its page (dispatchSubCommand 9: path, give
# up). A tap on a row shows its goals in the bubble (6).
WINDOWS[37] = window([
    label('Nhiệm vụ', LIGHT, HCENTER | TOP),
    node(GRID, {19: 11, 20: KEYS}, [layout(1, 2, 0, 0)],
         [tab('Nhiệm vụ', 12, 3), tab('Sự kiện', 13, 3), tab('Đ.nhập', 16, 3), tab('Việc', 17, 3)]),
], items=[
    body(14, 1, 8 * LINE + 40),
    label('', LIGHT, 0, 15),
    entry(6, [node(TEXT, {19: 7}, [text('', WHITE, 0), lines(1), max_lines(1), min_size(-2400016, 0),
                                     max_size(-3400024, LINE)]),
              button('Xem', 9)]),
])

# 81: the guide (Screen.showGuide, fillGuideList): the title 8101, the column heads 8106 and 8107,
# and the body 8109 with the list 8102 of copies of the row 8103: a chapter's name 8104 and summary
# 8105, a topic's name or the closing row's text 8108, the marker 8110 of a chapter locked or read;
# a row tapped runs it (ActionDispatcher.handleOptionSwitch: a topic of kind 1 shows its text).
# The events take its body (Screen.refresh, tab 13 of 37): a row is an event, its name 8104, the
# state 8105 or the mark 8110 of one done; a row with gifts offers them (QuestInfo.showDetails,
# window 15 mode 41: 16007).
WINDOWS[81] = window([
    label('', LIGHT, HCENTER | TOP, 8101),
    node(PANEL, {}, [layout(1, 6, 0, 0)], [label('', GREY, 0, 8106, {13: 90}), label('', GREY, 0, 8107)]),
    body(8109, 8102, 6 * LINE + 30),
], items=[
    entry(8103, [node(TEXT, {19: 8104}, [text('', LIGHT, 0), lines(1), max_lines(1), min_size(-1700016, 0)]),
                 label('', WHITE, 0, 8105), label('', GREY, 0, 8108), label('Đã xong', 0x00FF00, 0, 8110)]),
])

# 119: the task board's body 11913 (Screen.refresh, tab 17): the list 11901 of rows 11902 (a
# task's icon 11904, name 11905, state 11906 and the mark 11907 of one done, the badges bound to
# Painter.icons; a tap shows it, setDetailInfo), the chosen one's name 11908,
# where it opens 11909 over 11911 (a label keeps the width it was laid out at: 11909 has room for
# "Cấp hủy khóa Lv 10", 11911 for "(Dịch chuyển)"), its text 11910 (two lines at least: a
# PagedText shrinks to a one-line text and keeps that height for the next), and 11912 taking its
# gift (11066).
WINDOWS[119] = window([label('Việc ngày', LIGHT, HCENTER | TOP)], items=[
    node(PANEL, {19: 11913}, [layout(2, 0, 2, STRETCH)], [
        node(PANEL, {}, [layout(2, 0, 0, STRETCH), min_size(WIDE, 3 * LINE + 24), size(WIDE, 3 * LINE + 24),
                         max_size(WIDE, 3 * LINE + 24)],
             [node(GRID, {19: 11901, 20: KEYS}, [layout(2, 0, 2, STRETCH)])]),
        label('', LIGHT, 0, 11908),
        node(PANEL, {}, [layout(2, 0, 0, 0)], [label('', GREY, 0, 11909, {13: 100}), label('', GREY, 0, 11911, {13: 100})]),
        node(52, {19: 11910}, [paged('', WHITE, 0), min_size(WIDE, 2 * LINE), size(WIDE, 2 * LINE), max_size(WIDE, 2 * LINE)]),
        button('Nhận thưởng', 11912)]),
    entry(11902, [node(1, {19: 11904}, [size(10, 10), min_size(10, 10), max_size(10, 10)]),
                  node(TEXT, {19: 11905}, [text('', WHITE, 0), lines(1), max_lines(1), min_size(-1700016, 0)]),
                  label('', GREY, 0, 11906), node(1, {19: 11907}, [size(10, 10), min_size(10, 10), max_size(10, 10)])]),
])

# 113: the login rewards' body 11301: the days in a row 11302 and the list 11303 of rows 11304
# (Screen.reloadList): the item 11305 or the leaf 11309 and silver 11310, the days wanted 11306,
# the level 11308, the mark 11313 of a reward taken. A tap on a row offers "Nhận" (W15 mode 47).
WINDOWS[113] = window([label('Đăng nhập', LIGHT, HCENTER | TOP)], items=[
    body(11301, 11303, 7 * LINE + 36, [label('', WHITE, 0, 11302)]),
    entry(11304, [node(PANEL, {}, [layout(2, 0, 0, 0)], [label('', LIGHT, 0, 11306), label('', GREY, 0, 11308)]),
                  label('', WHITE, 0, 11305), label('', 0xFFFF00, 0, 11309), label('', GREY, 0, 11310),
                  label('Đã nhận', 0x00FF00, 0, 11313)]),
])

# 92 (Screen.openTitleLinked, refreshRoster): a group's achievements by state, the tabs 240 (9207
# to claim, shown while the group has some; 9208 not met; 9209 claimed), the list 9201 of rows,
# each the name 9204 over the text 9205 (two lines) and the claim cell 9206 beside it, placed (the
# code finds them among the row's own children; Achievement.handleAction; its count the
# achievement's points in the digit font 2001); 9202 claims all, 9203 shows the chosen one's rewards.
WINDOWS[92] = window([
    label('Thành tựu', LIGHT, HCENTER | TOP),
    node(GRID, {19: 240, 20: KEYS}, [layout(1, 4, 0, 0)],
         [tab('Nhận', 9207), tab('Chưa đạt', 9208), tab('Đã nhận', 9209)]),
    node(GRID, {19: 9201, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [
        node(PANEL, {20: TOUCH}, [size(150, 3 * LINE + 2), min_size(150, 3 * LINE + 2), layout(0, 0, 0, 0),
                                  focus_colours([0xC45712, WHITE])],
             [node(TEXT, {19: 9204}, [at(2, 1), size(146, LINE), text('', LIGHT, 0), lines(1), max_lines(1)]),
              node(TEXT, {19: 9205}, [at(2, LINE + 1), size(96, 2 * LINE), text('', GREY, 0), lines(2), max_lines(2)]),
              node(1, {19: 9206, 20: TOUCH}, [at(102, LINE + 3), size(46, 20), insets(0, 0, 3, 3), text('Nhận', WHITE, 0),
                                              colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE]),
                                              count_font(2001, 0, 0, 3, 5)])])] * 3),
    node(PANEL, {}, [layout(1, 6, 0, 0)], [button('Nhận hết', 9202), button('Chi tiết', 9203)]),
])


def stat(caption, id):
    return node(PANEL, {}, [layout(1, 4, 0, 0)], [label(caption, LIGHT), label('', WHITE, 0, id, {13: 40})])


def ranks(id, make):
    """A list of two rows, a page of it (Screen.openPalaceMap sizes the pages by its rows)."""
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [make() for _ in range(2)])


# 209 (Screen.openPalaceMap, ActionDispatcher.handleReward): the lucky draw "Thử vận may", its
# tabs 20901 (20902 the day's draw, 20903 the past winners from 210). The day's body 20912
# (refreshPersonInfo): the hint 20913, my number 20904, the prize 20905, the lucky number
# 20906, all tries 20907, the try 11307, the day's players 20911 (name 20909, their prize 20910);
# the try (TrialState.showResult: window 15 mode 36). It is placed before its body is added: as wide
# as the screen less 8 and tall enough for either body from the start.
WINDOWS[209] = placed_window([
    label('Thử vận may', LIGHT, HCENTER | TOP),
    node(GRID, {19: 20901, 20: KEYS}, [layout(1, 4, 0, 0)], [tab('Hôm nay', 20902), tab('Trúng thưởng', 20903)]),
], -1100008, 10 * LINE + 60, items=[node(PANEL, {19: 20912}, [layout(2, 0, 2, STRETCH)], [
    label('', 0xFFFF00, 0, 20913),
    stat('Số của tôi:', 20904), stat('Lượt thử:', 20907),
    stat('Số may mắn:', 20906),
    node(TEXT, {19: 20905, 20: TOUCH}, [text('', WHITE, 0), max_lines(1)]),
    button('Thử vận may', 11307),
    ranks(20911, lambda: node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE), min_size(WIDE, 0),
                                                   focus_colours([0xC45712, WHITE])],
                              [node(TEXT, {19: 20909}, [text('', WHITE, 0), lines(1), max_lines(1),
                                                        min_size(-2400016, LINE)]), button('Thưởng', 20910)])),
])])

# 210: the past winners' body 21001 (refreshSelection): rows of the list 21005, each the prize
# 21003 and its line 21004, the cell 21002 showing the prize and who won it.
WINDOWS[210] = window([label('Trúng thưởng', LIGHT, HCENTER | TOP)], items=[
    node(PANEL, {19: 21001}, [layout(2, 0, 2, STRETCH)], [
        ranks(21005, lambda: node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE),
                                                       min_size(WIDE, 0), focus_colours([0xC45712, WHITE])],
                                  [node(TEXT, {19: 21003}, [text('', WHITE, 0), lines(1), max_lines(1),
                                                            min_size(116, LINE)]),
                                   node(TEXT, {19: 21004}, [text('', GREY, 0), lines(1), max_lines(1)]),
                                   button('Xem', 21002)]))])])

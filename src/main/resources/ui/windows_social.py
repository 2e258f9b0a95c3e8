# Friends and teams: the roster 60 (Screen.openChildView, its tabs "Bạn", "Ẩn", "Tạm", "Sư đồ"
# from TextTables.nameLabels, its rows and pages) and the notifications 104
# (Screen.openListScreen). The player menu 13 and the players around with the team's tab 73 are
# the world job's (windows_world.py).
from layout import *

PAGED = 52
WIDE = -3400016                          # three quarters of the screen less the insets
LINE = 10000000                          # one font line (SceneReader.expandValue)
FULL = -1100016                          # the screen's width less the insets


def cell(s, id=-1, width=0):
    """A button the code finds by id (or whose id the code sets), tapped."""
    p = {20: TOUCH}
    if id >= 0:
        p[19] = id
    return node(TEXT, p, [insets(1, 1, 3, 3), text(s, WHITE, HCENTER | TOP), lines(1), max_lines(1),
                          min_size(width, LINE), colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])]
                + ([size(width, LINE)] if width else []))


def tabs(labels):
    """The tab strip 240: a row of cells, the selected one's text names the list."""
    return node(GRID, {19: 240, 20: KEYS}, [layout(1, 2, 0, 0)], [cell(s, -1, 36) for s in labels])


def name(id, colour=WHITE, width=84):
    """A friend's name with his level and state (Player2.describeFull), wrapped in three lines."""
    return node(TEXT, {19: id}, [text('', colour, 0), lines(3), max_lines(3), min_size(width, 3 * LINE)]
                + ([size(width, 3 * LINE)] if width else []))


def row(id, children, width=WIDE):
    return node(PANEL, {19: id, 20: TOUCH}, [insets(2, 2, 3, 3), layout(1, 3, 0, MIDDLE), min_size(width, 0),
                                            focus_colours([0xC45712, WHITE])], children)


def pages():
    """The page keys 902 and 903 of the PageBrowser and its page text 904."""
    return node(PANEL, {}, [layout(1, 6, 0, MIDDLE)], [cell('<', 902, 20), node(TEXT, {19: 904}, [
        text('', WHITE, HCENTER | TOP), lines(1), max_lines(1), min_size(40, LINE)]), cell('>', 903, 20)])


WINDOWS = {}

# 60: the tabs 240 (filled by populateSelection), the rows of 6001 (their count is the page
# size): the name 6002 (online) or 6006 (offline), "Xem" 6003 and "PM" 6004; the pages; "Thêm
# bạn" 6005 (the form 36), shown on the "Bạn" tab.
def friend_row():
    return row(-1, [name(6002, WHITE, 56), name(6006, GREY, 56), cell('Xem', 6003, 26), cell('PM', 6004, 22)])


WINDOWS[60] = window([
    label('Bạn bè', LIGHT, HCENTER | TOP),
    tabs(['', '', '', '']),
    node(GRID, {19: 6001, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [friend_row(), friend_row()]),
    pages(),
    cell('Thêm bạn', 6005),
])

# 104: the list 10401 of notifications, a row each copied from 10402 with its text 10403 ("[kind]
# text"); a row opens the invitation again (window 14).
WINDOWS[104] = window([
    label('Thông báo', LIGHT, HCENTER | TOP),
    node(GRID, {19: 10401, 20: KEYS}, [layout(2, 0, 2, STRETCH), min_size(WIDE, 0)]),
], items=[row(10402, [label('', WHITE, 0, 10403)])])


# 208: the master board of Sư Gia (Screen.openStudentPicker, fillPersonInfo): the class filter
# 20802 (its choice 20801) and who is shown 20804 (its choice 20803), each a list window; the rows
# of 20809 (their count is the page size), each 20805 (a tap opens the master's menu, his notice
# with it): the name 20806 (online) or 20808 (offline), the level and class 20807; the pages;
# 11304 "Đăng tên thu đồ" ("Ta muốn bái sư" below level 40).
def picker(id, label_id):
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 3, 3), layout(1, 2, 0, MIDDLE), colours([0x553322, LIGHT]),
                                             focus_colours([0xC45712, WHITE])], [label('', WHITE, 0, label_id, {13: 50})])


def master_row():
    """Its labels keep their width (13) while the row is empty: the rows are filled after layout."""
    return row(20805, [label('', WHITE, 0, 20806, {13: 46}), label('', GREY, 0, 20808, {13: 46}),
                       label('', LIGHT, 0, 20807, {13: 52})])


WINDOWS[208] = window([
    label('Bảng Sư Đồ', LIGHT, HCENTER | TOP),
    node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], [picker(20802, 20801), picker(20804, 20803)]),
    node(GRID, {19: 20809, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [master_row() for _ in range(4)]),
    pages(),
    cell('Đăng tên thu đồ', 11304),
])

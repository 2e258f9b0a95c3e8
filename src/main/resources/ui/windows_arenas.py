# The arenas' windows: the sky arena 117 (Challenge; Screen.fillDetails fills it, the cells run
# ActionDispatcher.handleArenaAction) and the arena 205 (Tournament; Screen.updateFormationList,
# ActionDispatcher.handleTournamentAction).
from layout import *

GROUP, AVATAR, VALUE = 50, 2, 3


def small(s, id, colour=WHITE, width=30):
    """A label the code fills after the window is laid out: room kept for its text."""
    return node(TEXT, {19: id, 13: width}, [text(s, colour, 0), lines(1), max_lines(1)])


def fighter(avatar, labels):
    """A figure (Avatar) and its lines (TextWidgets) beside it."""
    return node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [
        node(AVATAR, {19: avatar}, [size(24, 40), min_size(24, 40)]),
        node(GROUP, {}, [layout(2, 0, 0, 0)], [small('', i, c, 100) for i, c in labels])])


def buttons(pairs):
    return node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [button(s, {19: i}) for s, i in pairs])


WINDOWS = {}

# 117: the floor 11712; the rival on it (11704, name 11701, class 11702, level 11703) and its
# guard (11708, name 11705, class 11706); the player's points 11707. "Khiêu chiến" 11711 fights
# the guard (12513 kind 1), "Đấu" 11710 the rival (kind 2), "Đổi thưởng" 11709 (12510), "Rời"
# 11713 (12514).
WINDOWS[117] = window([
    label('Đấu Trường Thiên Không', LIGHT, HCENTER | TOP),
    label('', WHITE, HCENTER | TOP, 11712),
    fighter(11708, [(11705, LIGHT), (11706, GREY)]),
    fighter(11704, [(11701, WHITE), (11702, GREY), (11703, GREY)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Điểm Khiêu Chiến:', LIGHT), small('', 11707)]),
    buttons([('Khiêu chiến', 11711), ('Đấu', 11710)]),
    buttons([('Đổi thưởng', 11709), ('Rời', 11713)]),
], {20: 0})


def fighter_row():
    """A row of the list 20501: the card 20507 (figure 20508, level 20509 in the digit font,
    'Lv' 20514, class 20510, points 20511, wins 20512) over its command 20513 (challenge/watch)."""
    return node(PANEL, {20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 1, 0),
                                     focus_colours([0xC45712, WHITE])], [
        node(GROUP, {19: 20507}, [layout(1, 3, 0, MIDDLE)], [
            node(AVATAR, {19: 20508}, [size(12, 20), min_size(12, 20)]),
            node(VALUE, {19: 20509}, [size(1, 1), min_size(1, 1)]),
            small('', 20514, LIGHT, 26), small('', 20510, GREY, 50), small('', 20511, WHITE, 26),
            small('', 20512, GREY, 26)]),
        node(TEXT, {19: 20513, 20: TOUCH, 13: 80}, [insets(1, 1, 3, 3), text('', WHITE, HCENTER | TOP), lines(1),
                                            max_lines(1), colours([0x553322, LIGHT]),
                                            focus_colours([0xC45712, WHITE])])])


# 205: the time left (drawn at 20504) and the points (at 20505, in the digit font 2001); the
# fighters 20501, three rows a page; the filter 20518 (challenge or watch), "Báo danh" 20516 (the
# first fighter free), "Làm mới" 20515, "Điểm" 20502, "Nhận thưởng" 20517, "Rời" 20503.
WINDOWS[205] = window([
    label('Đấu trường', LIGHT, HCENTER | TOP),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Còn:', LIGHT), small('', 20504),
                                                 label('Điểm:', LIGHT), small('', 20505)]),
    node(GRID, {19: 20501, 20: KEYS | 8}, [layout(2, 0, 2, STRETCH)], [fighter_row() for _ in range(3)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [
        node(TEXT, {19: 20518, 20: TOUCH, 13: 90}, [insets(3, 3, 4, 4), text('', WHITE, HCENTER | TOP), lines(1),
                                                    max_lines(1), colours([0x553322, LIGHT]),
                                                    focus_colours([0xC45712, WHITE])])]),
    buttons([('Báo danh', 20516), ('Làm mới', 20515)]),
    buttons([('Điểm', 20502), ('Nhận thưởng', 20517), ('Rời', 20503)]),
], {20: 0})


def team_row():
    """A row of the list 8901: the team's title 8903 and its command 8904 (rob)."""
    return node(PANEL, {20: TOUCH}, [insets(2, 2, 3, 3), layout(1, 6, 0, MIDDLE),
                                     focus_colours([0xC45712, WHITE])], [
        small('', 8903, WHITE, 110),
        node(TEXT, {19: 8904, 20: TOUCH}, [insets(1, 1, 3, 3), text('Cướp', WHITE, HCENTER | TOP), lines(1),
                                           max_lines(1), colours([0x553322, LIGHT]),
                                           focus_colours([0xC45712, WHITE])])])


# 89: the escort teams on the road (Screen.openTeamPanel, Screen.refreshRoster), three a page;
# "Thành viên" 8902 shows the chosen team's members, a row's "Cướp" 8904 robs it
# (ActionDispatcher.handleMapAction, Battle.handleAction).
WINDOWS[89] = window([
    label('Đội áp tiêu', LIGHT, HCENTER | TOP),
    node(GRID, {19: 8901, 20: KEYS | 8}, [layout(2, 0, 2, STRETCH)], [team_row() for _ in range(3)]),
    buttons([('Thành viên', 8902)]),
])


BADGE = 1


def legion():
    """A legion's cell of the list 20001 (its mark from /common/15.fr, Screen.updateLayoutMap)."""
    return node(BADGE, {19: 20007, 20: TOUCH}, [size(24, 24), min_size(24, 24), max_size(24, 24),
                                                b'\x0f' + struct.pack('>4i', 15, -1, 0, 3),
                                                focus_colours([0xC45712, WHITE])])


# 200: the team dungeon (DungeonBattle): the time left drawn at 20004, the monsters left at 20005
# and the honour points at 20006 (both in the digit font 2001; on two rows, so as to fit the
# screen); the legions 20001 (a tap opens the fight's choice, 20007); "Thông tin" 20002, "Rời" 20003.
LEGIONS = range(3)                      # as many as the stand-in's dungeon has (Arenas.LEGIONS)
WINDOWS[200] = window([
    label('Phó bản đoàn đội', LIGHT, HCENTER | TOP),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Còn:', LIGHT), small('', 20004),
                                                 label('Quái:', LIGHT), small('', 20005)]),
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Vinh dự:', LIGHT), small('', 20006)]),
    node(GRID, {19: 20001, 20: KEYS | 8}, [layout(1, 12, 0, MIDDLE)], [legion() for _ in LEGIONS]),
    buttons([('Thông tin', 20002), ('Rời', 20003)]),
], {20: 0})

# The arenas' windows: the sky arena 117 (Challenge; Screen.fillDetails fills it, the cells run
# ActionDispatcher.handleArenaAction).
from layout import *

GROUP, AVATAR = 50, 2


def fighter(avatar, labels):
    """A figure (Avatar) and its lines (TextWidgets) beside it."""
    return node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [
        node(AVATAR, {19: avatar}, [size(24, 40), min_size(24, 40)]),
        node(GROUP, {}, [layout(2, 0, 0, 0)], [label('', c, 0, i) for i, c in labels])])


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
    node(GROUP, {}, [layout(1, 4, 0, MIDDLE)], [label('Điểm Khiêu Chiến:', LIGHT), label('', WHITE, 0, 11707)]),
    buttons([('Khiêu chiến', 11711), ('Đấu', 11710)]),
    buttons([('Đổi thưởng', 11709), ('Rời', 11713)]),
], {20: 0})

# The character market 204 (Screen.showSellPrompt, updateCharacterInfo; ActionDispatcher.handleShop).
# The points exchange is window 201 (windows_items.py), kinds 1-3.
from layout import *
from windows_items import AVATAR, BADGE, CELL, GROUP, ICONS, bind, fixed, money, root, row, row_of, rows, tab


def picker(id, label_id):
    """A filter the player taps (20402 class, 20404 sex, 20406 order): its caption, then its choice."""
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 3, 3), layout(1, 4, 0, MIDDLE), colours([0x553322, LIGHT]),
                                             focus_colours([0xC45712, WHITE])], [label('', WHITE, 0, label_id, {13: 36})])


def seller_row():
    """A row of 20408 (id 20414: a tap shows it, a second tap on it buys): name and level 20410,
    the amount 20411, the mark 20412 shown on a filled row."""
    return row_of(20414, [label('', WHITE, 0, 20410, {13: 130}), label('', LIGHT, 0, 20411, {13: 30}),
                          node(BADGE, {19: 20412}, fixed(CELL, CELL) + [bind(ICONS)])])


WINDOWS = {}

# 204: the pickers, the characters on sale 20408, the chosen one's look 30000, the buttons 20401
# (buy the chosen one: the player menu kind 15, whose first row buys) and 20413 (search by name
# or id), the pages 902/903, the moneys.
WINDOWS[204] = root(20400, [
    label('Chợ nhân vật', LIGHT, HCENTER | TOP),
    row([picker(20402, 20403), picker(20404, 20405), picker(20406, 20407)], 2),
    rows(20408, 4, seller_row),
    row([node(AVATAR, {19: 30000}, fixed(24, 32)), tab('Mua', 20401, 40), tab('Tìm', 20413, 40)]),
    row([tab('Trước', 902), tab('Sau', 903)]),
    money(),
])

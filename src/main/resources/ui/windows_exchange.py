# The character market 204 (Screen.showSellPrompt, updateCharacterInfo; ActionDispatcher.handleShop)
# and one's own characters 203 (Screen.openListing).
# The points exchange is window 201 (windows_items.py), kinds 1-3.
from layout import *
from windows_items import AVATAR, BADGE, CELL, GROUP, ICONS, LINE, TEXT_WIDE, bind, fixed, money, root, row, row_of, rows, tab


def picker(id, label_id, width):
    """A filter the player taps (20402 class, 20404 sex, 20406 order): its caption, then its choice,
    width wide for the longest choice (a label wider than it was laid out would make the row grow)."""
    return node(PANEL, {19: id, 20: TOUCH}, [insets(1, 1, 3, 3), layout(1, 4, 0, MIDDLE), colours([0x553322, LIGHT]),
                                             focus_colours([0xC45712, WHITE])], [label('', WHITE, 0, label_id, {13: width})])


def seller_row():
    """A row of 20408 (id 20414: a tap shows it, a second tap on it buys): name and level 20410 in
    two lines, the amount 20411, the mark 20412 shown on a filled row, all inside the list's 156
    pixels within the row's insets."""
    return row_of(20414, [node(TEXT, {19: 20410, 13: 101}, [text('', WHITE, 0), lines(2), max_lines(2)] + fixed(101, 2 * LINE)),
                          label('', LIGHT, 0, 20411, {13: 30}), node(BADGE, {19: 20412}, fixed(CELL, CELL) + [bind(ICONS)])])


WINDOWS = {}

# 204: the pickers (the order's on a row of its own, its list opened below it inside the screen),
# the characters on sale 20408, the chosen one's look 30000, the buttons 20401
# (buy the chosen one: the player menu kind 15, whose first row buys) and 20413 (search by name
# or id) and the pages 902/903 beside it (so that the four two-line rows fit the screen), the moneys.
WINDOWS[204] = root(20400, [
    label('Chợ nhân vật', LIGHT, HCENTER | TOP),
    row([picker(20402, 20403, 44), picker(20404, 20405, 72)], 2),
    row([picker(20406, 20407, 94)]),
    rows(20408, 4, seller_row, 2 * LINE + 2),
    row([node(AVATAR, {19: 30000}, fixed(24, 32)), tab('Mua', 20401, 30), tab('Tìm', 20413, 30), tab('Trước', 902),
         tab('Sau', 903)]),
    money(),
])


def own_row():
    """The row 20302 the code copies into 20301 (Screen.reloadWindow, bindUnitRow kind 6): the look
    30000, the name 30001, the state 11192 and the price 11193 in 30015 (shown while for sale), under
    them the button of 30008, whose text and command (11190 "Treo bán", 11191 "Hạ nhân vật") the code
    sets after the row is laid out: its width keeps room for them. 30008 and the group around it
    take a touch, so that a tap on the button selects its row too (Screen.activateItem goes up
    through touchable parents only)."""
    button = node(TEXT, {20: TOUCH, 13: 64}, [insets(1, 1, 3, 3), text('', WHITE, HCENTER | TOP), lines(1),
                                              max_lines(1), colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])
    return node(GRID, {19: 20302, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 4, 0, MIDDLE),
                                               focus_colours([0xC45712, WHITE])], [
        node(AVATAR, {19: 30000}, fixed(24, 32)),
        node(GROUP, {20: TOUCH}, [layout(2, 0, 1, 0)], [
            label('', WHITE, 0, 30001, {13: 70}),
            row([label('', GREY, 0, 11192, {13: 70}),
                 node(GROUP, {19: 30015}, [layout(1, 2, 0, 0)], [label('KNB', GREY), label('', LIGHT, 0, 11193, {13: 30})])]),
            node(PANEL, {19: 30008, 20: TOUCH}, [layout(1, 0, 0, MIDDLE)], [button]),
        ]),
    ])


# 203: one's own characters (Player2.loadList, Screen.openListing; ActionDispatcher.handleHero):
# the list 20301 of copies of the row 20302.
WINDOWS[203] = root(20300, [
    label('Nhân vật của tôi', LIGHT, HCENTER | TOP),
    node(GRID, {19: 20301, 20: KEYS}, [layout(2, 0, 1, STRETCH)] + fixed(TEXT_WIDE, 3 * 42)),
], items=[own_row()])

# The chat and mail windows: the chat log 64 (Screen.openBag), the channel filter 66
# (Screen.showEquipDialog), the mail hub 43 (Screen.openStore), a folder 44
# (Screen.openMailCompose), a mail read 55 (Screen.fillMessageView) or 114 (Screen.showSummary),
# writing 54 (Screen.openNotice). The chat form and the mail's forms are lcdui forms (ActionForm).
from layout import *
from windows_items import bind, cells, fixed, grid_layout, tab, tabs, text_box, ICONS
from windows_shops import at

PAGED, BADGE = 52, 1                    # PagedText, BadgeSprite
W = -1100016                            # the screen's width less 16 pixels (SceneReader.expandValue)
WIDE = -1100008                         # less 8
LINE = 10000000                         # one font line


def scroll_bar():                       # LayoutGroup.setScrollBar(ProgressBar.create(style 1, 4 wide, right edge))
    return b'\x1d' + struct.pack('>b4i', 1, 4, 2, 0, 0)


def cell(s, id, colour=WHITE, align=0, width=0):
    """A label the player taps; its id is the cell the handler tests."""
    return node(TEXT, {19: id, 20: TOUCH, 13: width},
                [insets(2, 2, 3, 3), text(s, colour, align), lines(1), max_lines(1),
                 colours([0x553322, LIGHT]), focus_colours([0xC45712, WHITE])])


def row(*children):
    return node(PANEL, {}, [layout(1, 4, 0, MIDDLE)], list(children))


def page(id, height, touch=False):
    return node(PAGED, {19: id, **({20: TOUCH} if touch else {})},
                [paged('', WHITE, 0), min_size(W, height), size(W, height), max_size(W, height)])


def list_of(id, height, children=(), scroll=()):
    """A list of a fixed height, kept in the layout for rows the code puts in later."""
    return node(GRID, {19: id, 20: KEYS}, [layout(2, 0, 2, STRETCH), min_size(W, height), size(W, height),
                                           max_size(W, height), *scroll], list(children))


WINDOWS = {}

# 64: the channel tabs 5 (each tab a cell 9, which shows its channel; 905 and 906 page them), the
# lines 1 of the channel, each a copy of 8 (a tap opens the sender's menu); 2 the friends (60),
# 3 the channel filter (11242), 4 writes on the shown channel (11241).
WINDOWS[64] = window([
    label('Tán gẫu', LIGHT, HCENTER | TOP),
    row(cell('<', 905), node(GRID, {19: 5}, [layout(1, 2, 0, 0)], [cell('', 9, width=40) for _ in range(3)]),
        cell('>', 906)),
    list_of(1, 7 * LINE, scroll=[scroll_bar()]),          # Screen.openFilteredList resets its scroll bar
    row(button('Bạn bè', {19: 2}), button('Cài kênh', {19: 3}), button('Chat kênh', {19: 4})),
], items=[node(TEXT, {19: 8, 20: TOUCH}, [insets(1, 1, 2, 2), text('', WHITE, 0), lines(1), min_size(W, 0),
                                         max_size(W, 10 * LINE), focus_colours([0x553322, WHITE])])])

# 66: the channels 1, each row (kind 2) the name 3 (TextTables.optionNames) and the mark 4, lit
# while the channel is heard; a tap on 4 turns it off or on, the right soft key saves (11006).
WINDOWS[66] = window([
    label('Cài kênh', LIGHT, HCENTER | TOP),
    node(GRID, {19: 1, 20: KEYS}, [layout(2, 0, 2, STRETCH)], [
        node(GRID, {0: 2}, [layout(1, 6, 0, MIDDLE)], [label('', WHITE, 0, 3, {13: 90}), cell('Nghe', 4)])
        for _ in range(6)]),
])

# 43: the title 6, the list 1 of headers (copies of 2) and rows (copies of 3: the folder's name 4,
# the action 5 with the unread count); a row's id is its command, 11271 writes, 11273 to 11278
# open the folders.
WINDOWS[43] = window([
    label('', LIGHT, HCENTER | TOP, 6),
    node(GRID, {19: 1, 20: KEYS}, [layout(2, 0, 0, STRETCH), min_size(WIDE, 0), max_size(WIDE, -11044),
                                   scroll_bar()]),
], items=[
    label('', GREY, 0, 2),
    node(PANEL, {19: 3, 20: TOUCH}, [insets(1, 1, 2, 2), layout(1, 3, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
         [label('', WHITE, 0, 4, {13: 110}), label('', LIGHT, 0, 5)]),
])

# 44: the folder's name 1, the column 8, the rows 2 (four copies of 10: the title 6 and the
# status 7; a tap reads the mail), the pages 902, 904, 903; 9 the hint of a folder to read, 15
# takes all (folders 8 and 192), 16 writes to the CS (folders 16 and 18).
mail_row = node(PANEL, {19: 10, 20: TOUCH}, [insets(1, 1, 2, 2), layout(2, 0, 0, STRETCH), min_size(W, 0),
                                              focus_colours([0xC45712, WHITE])],
                [label('', WHITE, 0, 6), label('', GREY, 0, 7)])
WINDOWS[44] = window([
    label('', LIGHT, HCENTER | TOP, 1),
    label('', GREY, 0, 8),
    list_of(2, 4 * (2 * LINE + 4), [label('') for _ in range(4)]),
    row(cell('<', 902), label('', WHITE, HCENTER | TOP, 904, {13: 40}), cell('>', 903)),
    label('Chạm thư để đọc', GREY, HCENTER | TOP, 9),
    button('Lấy hết', {19: 15}),
    button('Liên hệ CS', {19: 16}),
], items=[mail_row])

# 55: the state 5509, "sender:" 5510 and the name 5503, the report 11298, the text 5504, the
# items 5501 (each the icon 5506 with its count of pieces inside it in the digit font 2001, and
# the name 5507, over the details 5508, which a tap on either reaches: the code finds them among
# the row's own children), the gifts 5512 and the asking price 5513
# (each two amounts 30016, 30017 with their currency marks 30019, 30020) and the commands 5511
# (filled from the last: reply 11080, send back 11081, take 11083 or 11082, delete 11084).
def money(id, caption):
    """Two amounts and their currency marks (/common/11: KNB, Lá, Bạc), as Screen.bindRange shows them."""
    def mark(id):
        return node(BADGE, {19: id}, [size(8, 8), min_size(8, 8), b'\x0f' + struct.pack('>4i', 11, -1, 0, 3)])
    return node(PANEL, {19: id}, [layout(1, 3, 0, MIDDLE)], [
        label(caption, LIGHT, 0, -1, {13: 30}), label('', WHITE, RIGHT | TOP, 30016, {13: 30}), mark(30019),
        label('', WHITE, RIGHT | TOP, 30017, {13: 30}), mark(30020)])


# The window is filled after it is laid out, so what it shows has room kept in the layout.
WINDOWS[55] = window([
    label('', LIGHT, HCENTER | TOP, 5509, {13: 100}),
    row(label('', GREY, 0, 5510, {13: 50}), label('', WHITE, 0, 5503, {13: 70}), cell('Báo', 11298)),
    page(5504, 3 * LINE + 4),
    node(GRID, {19: 5501}, [layout(2, 0, 0, 0)], [
        node(PANEL, {}, [layout(0, 0, 0, 0), size(W, LINE), min_size(W, LINE)],
             [node(TEXT, {19: 5508, 20: TOUCH}, [at(0, 0), size(W, LINE), min_size(W, LINE), text('', LIGHT, 0), lines(1)]),
              node(BADGE, {19: 5506}, [at(0, 0), size(12, 12), min_size(12, 12), bind(ICONS), count_font(2001, 0, 0, 1, 2)]),
              node(TEXT, {19: 5507}, [at(16, 0), size(W - 16, LINE), text('', WHITE, 0), lines(1), max_lines(1)])])
        for _ in range(3)]),
    money(5512, 'Tặng:'),
    money(5513, 'Phí:'),
    node(GRID, {19: 5511, 20: KEYS}, [layout(2, 0, 2, STRETCH), min_size(W, 0)],
         [cell('', 0, align=HCENTER | TOP) for _ in range(3)]),
])

# 114: a mail of the GM: its note 11401 and text 11402; 11403 replies (not offered), 11404
# deletes.
WINDOWS[114] = window([
    label('Thư', LIGHT, HCENTER | TOP),
    page(11401, 2 * LINE + 4),
    page(11402, 4 * LINE + 4),
    row(button('Trả lời', {19: 11403}), button('Xóa', {19: 11404})),
])

# 54: the receiver 5 (a form of the name or id), the gifts 7 and 8 and the asking price 2 and 3
# (KNB and Bạc, each a form of two amounts), the text 9 (a form), the attachments 1 (three slots
# 11: the mark 12 counted as 5506, the name 13, removal 14; a tap picks the slot's item, window 96), 6 clears the
# receiver and 10 sends (11009).
def slot(id):
    return node(PANEL, {19: id, 20: TOUCH}, [layout(1, 3, 0, MIDDLE), focus_colours([0xC45712, WHITE])], [
        node(BADGE, {19: 12}, [size(12, 12), min_size(12, 12), bind(ICONS), count_font(2001, 0, 0, 1, 2)]), label('', WHITE, 0, 13, {13: 110}), cell('x', 14)])


WINDOWS[54] = window([
    label('Viết thư', LIGHT, HCENTER | TOP),
    row(label('Người nhận:', LIGHT), cell('', 5, width=84), cell('Xóa', 6)),
    row(label('Tặng KNB:', LIGHT), cell('', 7, width=30), label('Bạc:', LIGHT), cell('', 8, width=30)),
    row(label('Phí KNB:', LIGHT), cell('', 2, width=30), label('Bạc:', LIGHT), cell('', 3, width=30)),
    page(9, 2 * LINE + 4, True),
    node(GRID, {19: 1, 20: KEYS}, [layout(2, 0, 1, STRETCH)], [slot(11) for _ in range(3)]),
    button('Gửi', {19: 10}),
])

# 96: the attachment picker (Screen.openAttachmentPicker, kind 0): the title 9601, the slot group
# 44 with the bag's pages 32, the selected item's name 31 and its 30 cells 34, the selected item's
# text 9602, and the button 38 (made 11150 "Thêm": the item, with a count asked for a stack, goes
# to the mail's slot). The root 509 is one of the bag windows' (Screen.handleKeyAction): a page or
# cell selected shows its slots and its item's name (Screen.showCellInfo, which then fills 9602).
WINDOWS[96] = window([
    label('', LIGHT, HCENTER | TOP, 9601),
    node(PANEL, {19: 44}, [layout(2, 0, 2, STRETCH)], [row(tabs(32, ['1', '2']), label('', LIGHT, 0, 31, {13: 130})),
                                                       cells(34, 8, 4, range(3400, 3430))]),
    text_box(9602, 2),
    tab('Thêm', 38, 40),
], {19: 509})

# 106: the faces of the chat form's "Thêm icon " (Screen.openIconPanel): the list 10601, each cell
# the frame of its place in the face sheet /common/9.fr (ColorText.FACE_SHEET); the one chosen goes
# into the text as "/fNN" (ActionForm.handle).
FACES = 9
WINDOWS[106] = window([
    label('Thêm icon', LIGHT, HCENTER | TOP),
    node(GRID, {19: 10601, 20: KEYS}, [grid_layout(14, 14, 2), colours([0x1A1004, 0x806040])] + fixed(8 * 16 + 2, 3 * 16 + 2),
         [node(BADGE, {20: TOUCH}, fixed(14, 14) + [bind(FACES), focus_colours([0xC45712, WHITE])]) for _ in range(24)]),
])

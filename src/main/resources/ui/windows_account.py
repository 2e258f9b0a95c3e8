# The account windows: the title 212 (no saved account) and 215 (a saved account), the account
# window 213 and the server list 214.
from layout import *

# 212: the cell's id is the command (ActionDispatcher case 212 -> handleCommand).
WINDOWS = {}
WINDOWS[212] = window([
    button('Đăng nhập', {19: 10005}),     # Screen.openMissionSquad, the account window 213
    button('Lấy mật mã', {19: 11264}),    # ActionDispatcher2.sendRecoveryRequestA
    button('Rời game', {19: 11247}),      # ActionDispatcher2.confirmQuit
])

# 213 (ActionDispatcher.handleMiscAction): the list 21301 of the account jobs.
WINDOWS[213] = window([
    button('Đăng nhập', {19: 11238}),     # ActionForm.createLoginForm
    button('Đăng kí', {19: 11239}),       # ActionForm.createUserRegisterForm
    button('Chơi ngay', {19: 11240}),     # Screen.openAnonymousChooser
], {19: 21301})

# 214 (Screen.openServerList, ActionDispatcher.handleEquipmentAction): the header 21401, the list
# 21402 of server groups, each group row a copy of 21403 and, when the group is opened, its
# servers below it, each a copy of 21407 (labels found by id, LayoutGroup.findByKind); 21410 enters the last server.
WINDOWS[214] = window([
    label('', LIGHT, HCENTER | TOP, 21401),
    node(GRID, {19: 21402, 20: KEYS}, [layout(2, 0, 2, STRETCH)]),
    button('Server lần trước', {19: 21410}),
], items=[
    node(PANEL, {19: 21403, 20: TOUCH},
         [insets(2, 2, 4, 4), layout(1, 4, 0, STRETCH), colours([0x553322, LIGHT]),
          focus_colours([0xC45712, WHITE])],
         [label('', WHITE, 0, 21404), label('', LIGHT, 0, 21405),
          label('', GREY, 0, 21406)]),
    node(PANEL, {19: 21407, 20: TOUCH},
         [insets(2, 2, 12, 4), layout(1, 4, 0, STRETCH), focus_colours([0xC45712, WHITE])],
         [label('', WHITE, 0, 21408), label('', GREY, 0, 21409)]),
])

# 215: the cell's kind is the action (ActionDispatcher.handleMenuAction3); ids 1, 3, 2 and 6 are
# filled by Screen.initLayout with the account, the masked password, the check mark and the version.
remember = node(PANEL, {0: 2, 20: TOUCH},
                [insets(2, 2, 4, 4), layout(1, 4, 0, MIDDLE), focus_colours([0xC45712, WHITE])],
                [node(PANEL, {}, [insets(1, 1, 1, 1), layout(1, 0, 0, 0), colours([0, LIGHT])],
                      [label('', WHITE, HCENTER | TOP, 2, {13: 14})]),
                 label('Nhớ mật mã', LIGHT)])
WINDOWS[215] = window([
    field(1, 'Tên user:', 1, {13: 90}),    # the halves share the name's width: "tieuphong36" whole
    field(3, 'Mật mã:', 3),
    remember,
    button('Đăng nhập', {0: 7}),          # loginWithMode(0), then the server list
    button('Vào game', {0: 5}),           # loginWithMode(2), straight to the chosen server
    button('Tài khoản khác', {0: 10005, 19: 10005}),  # the account window 213
    button('Rời game', {0: 11247}),
    label('', GREY, RIGHT | TOP, 6),
])

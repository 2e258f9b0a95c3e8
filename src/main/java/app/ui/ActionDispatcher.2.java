/*
 * Turns integer command codes from menus into calls on screen, account, character, nation and
 * packet helpers, using one large switch in handleCommand that works on the current menu and an
 * optional target unit. Before the switch, handleCommand takes a Paginator from the menu's content
 * and a ChatMessage from that paginator, so page and chat codes can act on the visible screen.
 * Many codes stop without effect when the menu, target, paginator or chat they need is null.
 * Several event codes follow a fixed order: a blocking question, then Access.canStart, then a send
 * with timeout, then a read of PacketFactory.getCurrent. verifyServerReady runs its checks in
 * sequence before it connects and does the start handshake, and it selects the server's group only
 * after all of them succeed.
 */
package app.ui;

import java.util.Vector;

// Routes UI command codes to screen, game and network actions, and checks that a server is
// ready before connecting to it.
public final class ActionDispatcher implements Handler
{

    private static ActionDispatcher instance;

    /**
     * Handles one command code from a menu, with an optional target unit. Every case returns or
     * breaks, and since no code follows the switch, break and return both end the method here.
     * Unknown codes reach default and are ignored. Results go through UI calls and packets, not a
     * return value. menu and target may be null for codes that do not use them.
     */
    public static final void handleCommand(MenuScreen menu, int command, Unit target) {
        // paginator stays null unless the menu exists and its content is a Paginator, so a menu
        // with other content is treated the same as no menu.
        Paginator paginator = null;
        if (menu != null && menu.getContent() instanceof Paginator) {
            paginator = (Paginator) menu.getContent();
        }
        // chat depends on paginator, so it is null whenever paginator is null. Codes 11250, 11251
        // and 11286 check chat and do nothing without it.
        ChatMessage chat = null;
        if (paginator != null) {
            chat = paginator.getScroller();
        }

        switch (command) {
            // Opens the stored link first, because its url is read from pendingLink before
            // pendingLink is cleared. Then it resets the prompt flag and returns to the main
            // screen. With no pending link, the case just breaks and changes nothing.
            case 51:
                if (MainCanvas.pendingLink != null) {
                    Util.openUrl(MainCanvas.pendingLink.url);
                    MainCanvas.pendingLink = null;
                    MainCanvas.linkPrompted = false;
                    MenuScreen.openScreenById(PathFinder.MAIN_SCREEN);
                    return;
                }
                break;
            // Drops the pending link without opening it. Unlike code 51, it always clears the
            // state and returns to the main screen, even when no link was pending.
            case 53:
                MainCanvas.pendingLink = null;
                MainCanvas.linkPrompted = false;
                MenuScreen.openScreenById(PathFinder.MAIN_SCREEN);
                return;
            // Both page codes pass the raw command to turnPage, so turnPage itself decides between
            // 902 and 903. Without a Paginator on the menu, nothing happens.
            case 902:
            case 903:
                if (paginator == null) {
                    return;
                }
                paginator.turnPage(command);
                return;
            case 935:
            case 11209:
                MenuScreen.openInventory(AccountManager.player, -1);
                return;
            case 936:
            case 11204:
                MenuScreen.openInfoScreen((byte) 0);
                return;
            // Starts the buffer with fixed text, lets the player's arena append its own lines to
            // the same buffer, and then shows the combined string.
            case 937: {
                StringBuffer buffer = new StringBuffer();
                buffer.append("H\u00e3y v\u00e0o ti\u1ec7m trang b\u1ecb s\u1eeda trang b\u1ecb!\nC\u00e1c trang b\u1ecb h\u1ecfng");
                AccountManager.player.arena.appendText(false, buffer);
                MenuScreen.showText(buffer.toString());
                return;
            }
            // Opens the nearby-player list with argument 1 and does not reload the player first.
            // Codes 11210 and 11225 reload first and pass 0.
            case 938:
                MenuScreen.openNearbyPlayers(1);
                return;
            case 941:
            case 11249:
                MenuScreen.openRankScreen();
                return;
            case 942:
                MenuScreen.openStoreFor(5);
                return;
            case 944:
                AccountManager.tryOpenDialog();
                return;
            case 945:
                AccountManager.useHealingItem(AccountManager.player);
                return;
            case 946:
                MenuScreen.updateInfoPanel(AccountManager.getPlayerData(), (MenuScreen) null);
                return;
            case 947:
                AccountManager.useHealingItem(AccountManager.getPlayerData());
                return;
            case 11000:
                FormScreen.createChatForm(target, false);
                return;
            // Sends confirmAction with first byte 0 and the target id boxed as an Integer. Only
            // when that returns true and a menu of kind 60 is open does that menu move its
            // selection to 120. Otherwise the case breaks.
            case 11001: {
                if (target == null) {
                    return;
                }
                MenuScreen teamMenu;
                if (PlayerCharacter.confirmAction((byte) 0, (byte) 1, new Integer(target.getId()))
                        && (teamMenu = MenuScreen.findByKind(60)) != null) {
                    teamMenu.setSelection(120);
                    return;
                }
                break;
            }
            // Same flow as 11001, but with first byte 1 for confirmAction.
            case 11002: {
                if (target == null) {
                    return;
                }
                MenuScreen teamMenu;
                if (PlayerCharacter.confirmAction((byte) 1, (byte) 1, new Integer(target.getId()))
                        && (teamMenu = MenuScreen.findByKind(60)) != null) {
                    teamMenu.setSelection(120);
                    return;
                }
                break;
            }
            case 11003:
                if (target != null) {
                    PacketFactory.send(PacketFactory.createDuelRequest(target.getId()));
                    MenuScreen.showText("\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u quy\u1ebft \u0111\u1ea5u cho \u0111\u1ed1i ph\u01b0\u01a1ng, h\u00e3y \u0111\u1ee3i!");
                    return;
                }
                break;
            // Does nothing unless Access.canStart allows it, and that check runs before the drop
            // request packet is built or sent.
            case 11004:
                if (target != null) {
                    if (!Access.canStart()) {
                        return;
                    }
                    PacketFactory.send(PacketFactory.createDropRequest(target.getId()));
                    return;
                }
                break;
            case 11005:
                MenuScreen.openNotice(PetProfile.findProfile(target.getId()));
                return;
            case 11006:
                if (target != null) {
                    MenuScreen.openDialog(target.getName(), (byte) 2);
                    return;
                }
                break;
            case 11007:
                ShopItem.openSellList(target);
                return;
            case 11008:
                PlayerCharacter.inviteToTeam(AccountManager.player, target);
                return;
            case 11009:
                PlayerCharacter.requestJoinTeam(AccountManager.player, target);
                return;
            // A target of type 3 is copied into a new PlayerCharacter, and the info screen opens
            // only if that copy succeeds. A type 5 Npc opens popup kind 3 only when canRecruit
            // agrees. Any other target, or a null target, does nothing.
            case 11010:
                if (target != null && target.getType() == 3) {
                    PlayerCharacter character = new PlayerCharacter();
                    if (PlayerCharacter.updateCharacterFromPacket(target, character)) {
                        MenuScreen.openCharacterInfo(character, PlayerCharacter.getMenuKind(menu));
                    }
                    return;
                }
                if (target != null && target.getType() == 5 && target instanceof Npc
                        && Npc.canRecruit((Npc) target, target.getId(), false)) {
                    MenuScreen.openPopup((Npc) target, (byte) 3, null);
                    return;
                }
                break;
            // Picks the relation byte from the kind reported for the kind-60 menu: kind 2 gives 0,
            // kind 3 gives 1, and any other kind keeps the default 0. removeFriend runs even when
            // no kind-60 menu is open, but the selection reset to 120 needs both success and that
            // menu.
            case 11011: {
                if (target == null) {
                    return;
                }
                MenuScreen teamMenu = MenuScreen.findByKind(60);
                int relation = 0;
                int menuKind;
                if ((menuKind = PlayerCharacter.getMenuKind(teamMenu)) == 2) {
                    relation = 0;
                } else if (menuKind == 3) {
                    relation = 1;
                }
                if (PlayerCharacter.removeFriend((byte) relation, target.getId()) && teamMenu != null) {
                    teamMenu.setSelection(120);
                    return;
                }
                break;
            }
            // The four team actions for codes 11012 to 11015 share one pattern. When the action
            // returns true and menu is non-null, the current menu, not the kind-60 menu, moves its
            // selection to 116.
            case 11012:
                if (PlayerCharacter.disbandTeam(AccountManager.player) && menu != null) {
                    menu.setSelection(116);
                    return;
                }
                break;
            case 11013:
                if (PlayerCharacter.leaveTeam(AccountManager.player) && menu != null) {
                    menu.setSelection(116);
                    return;
                }
                break;
            case 11014:
                if (PlayerCharacter.kickMember(AccountManager.player, target) && menu != null) {
                    menu.setSelection(116);
                    return;
                }
                break;
            case 11015:
                if (PlayerCharacter.passLeadership(AccountManager.player, target) && menu != null) {
                    menu.setSelection(116);
                    return;
                }
                break;
            case 11018:
                Nation.showCityMenu(menu, target);
                return;
            case 11036:
                MenuScreen.openInvitation(target, Invitation.load(target));
                return;
            case 11038:
                MenuScreen.openAlbum(target);
                return;
            case 11161:
                Nation.showCityInfo(menu, target);
                return;
            case 11162:
                Nation.showCityOptions(menu, target);
                return;
            case 11182:
                AccountManager.decompose(menu);
                return;
            case 11200:
                MenuScreen.openItemList();
                return;
            case 11201:
                MenuScreen.openPlayerScreen(AccountManager.player, (byte) 0, null, null, null);
                return;
            case 11202:
                MenuScreen.openGameMenu();
                return;
            case 11203:
                MenuScreen.openPanel(AccountManager.player, (byte) 2);
                return;
            // The store kind is 5 when the player has feature bit 32768 and -1 otherwise. For
            // example, a feature set that includes 32768 opens openStoreFor(5).
            case 11205: {
                int storeKind = -1;
                if (AccountManager.player.hasFeature(32768)) {
                    storeKind = 5;
                }
                MenuScreen.openStoreFor(storeKind);
                return;
            }
            case 11206:
                FormScreen.openChatForm(-1, true);
                return;
            case 11207:
                MenuScreen.createPanel((byte) 0, 12);
                return;
            case 11208:
                MenuScreen.openBag(AccountManager.player, 0);
                return;
            // Reloads the player before listing nearby players, so the list is built after the
            // refresh.
            case 11210:
            case 11225:
                AccountManager.player.reloadPlayer();
                MenuScreen.openNearbyPlayers(0);
                return;
            case 11211:
                Nation.openCityPanel(AccountManager.player.getInventory());
                return;
            case 11212:
                MenuScreen.openNotice(PetProfile.findProfile(AccountManager.player.getId()));
                return;
            case 11213:
                MenuScreen.openPanel(AccountManager.player, (byte) 1);
                return;
            case 11214:
                Nation.openCityMap(AccountManager.player.getInventory());
                return;
            case 11216:
                MenuScreen.createPanel((byte) 0, 13);
                return;
            case 11217:
                MenuScreen.openGuide((byte) 1);
                return;
            case 11218:
                MenuScreen.openIntro();
                return;
            case 11219:
                MenuScreen.openDetail((byte) 0, menu);
                return;
            case 11220:
                MenuScreen.openTitleList();
                return;
            case 11221:
                MenuScreen.openHotList();
                return;
            case 11222:
                MenuScreen.openAlbum((Unit) AccountManager.player);
                return;
            case 11223:
                MenuScreen.openInventory(AccountManager.player, 34);
                return;
            case 11224:
                MenuScreen.openBag(AccountManager.player, 1);
                return;
            // No action is tied to this code. It returns at once, the same as codes 11279, 11285
            // and 11325.
            case 11226:
                return;
            case 11227:
                MenuScreen.showMessageBox("Thông báo game", MainCanvas.pendingNotice);
                return;
            case 11228:
                AccountManager.switchMode((byte) 1, true);
                return;
            case 11229:
                MenuScreen.openSettings(AccountManager.player);
                return;
            case 11230:
                AccountManager.stopMovement();
                return;
            case 11231:
                AccountManager.switchMode((byte) 3, true);
                return;
            // Opens the bag panel first, then sends the inventory request with a timeout. The
            // panel is already showing while the reply is awaited.
            case 11232:
                MenuScreen.openBagPanel();
                PacketFactory.sendWithTimeout(PacketFactory.buildInventoryRequest());
                return;
            case 11234:
                AccountManager.startStall(menu);
                return;
            case 11235:
                AccountManager.closeStall(menu);
                return;
            case 11236:
                AccountManager.reportNotSelling();
                return;
            case 11237:
                MenuScreen.openInventory(AccountManager.player, 31);
                return;
            // Reads the data of widget 5 as an Integer channel id for the chat form. If the menu
            // is null, the widget is missing, or its data is null, nothing opens.
            case 11241: {
                if (menu == null) {
                    return;
                }
                Widget widget;
                if ((widget = menu.findWidget(5)) != null && widget.getData() != null) {
                    FormScreen.openChatForm(((Integer) widget.getData()).intValue(), false);
                    return;
                }
                return;
            }
            case 11242:
                MenuScreen.openChannelScreen();
                return;
            case 11244:
                AchievementBoard.resetAchievement(null);
                return;
            case 11245:
                Photo.checkCamera();
                return;
            case 11246:
                if (target != null) {
                    MenuScreen.openDialog(target.getDisplayId(false), (byte) 3);
                    return;
                }
                break;
            case 11247:
                AccountManager.confirmQuit();
                return;
            case 11248:
                AccountManager.transferItem(target);
                return;
            case 11250:
                if (chat != null) {
                    chat.showChoices(target);
                    return;
                }
                break;
            // Like 11250, this uses the chat scroller taken from the paginator and breaks when it
            // is absent.
            case 11251:
                if (chat != null) {
                    chat.showNotes(target);
                    return;
                }
                break;
            case 11252:
                PlayerCharacter.requestMaster(target);
                return;
            // A successful cancel moves the kind-60 menu to selection 120, the same pattern as
            // codes 11001 and 11002.
            case 11253: {
                MenuScreen teamMenu;
                if (PlayerCharacter.cancelMasterDisciple(target) && (teamMenu = MenuScreen.findByKind(60)) != null) {
                    teamMenu.setSelection(120);
                    return;
                }
                break;
            }
            case 11254:
                AccountManager.editCharacter();
                return;
            case 11255:
                AccountManager.changeAccountInfo();
                return;
            case 11256:
                MenuScreen.openSettings(AccountManager.player);
                return;
            case 11258:
                Util.openUrl("http://portal.example/trang-chu.html");
                return;
            case 11259:
                AccountManager.showAccountMenu();
                return;
            case 11260:
                MenuScreen.openSettings(AccountManager.player);
                return;
            case 11261:
                MenuScreen.showText("Li\u00ean h\u1ec7 CS:  C\u00f3 th\u1ec3 v\u00e0o game \u2013H\u1ec7 th\u1ed1ng - Li\u00ean h\u1ec7 CS. Li\u00ean l\u1ea1c th\u01b0 v\u1edbi CS, CS th\u00f4ng qua th\u01b0 tr\u1ea3 l\u1eddi c\u00e1c v\u1ea5n \u0111\u1ec1 c\u1ee7a b\u1ea1n.\nEmail: hotro@mail.example\nHotline: 1900 0000");
                return;
            case 11262:
                AccountManager.connectServer();
                return;
            case 11264:
                AccountManager.requestMailRecovery();
                return;
            case 11265:
                AccountManager.requestPhoneRecovery();
                return;
            case 11266:
                AccountManager.requestEmailRecovery();
                return;
            case 11270:
                AccountManager.changePassword();
                return;
            case 11279:
                return;
            case 11280:
                if (target != null) {
                    AccountManager.enterScriptedBattle(target.getId());
                    return;
                }
                break;
            case 11281:
                MapView.loadNodes();
                return;
            case 11282:
                MenuScreen.openDiplomacyMenu((byte) 0);
                return;
            case 11283:
                MenuScreen.openInboxView(new Nation(-1), (byte) 1);
                return;
            case 11284:
                AccountManager.showBuffInfo();
                return;
            case 11285:
                return;
            case 11286:
                if (chat != null) {
                    Nation.showCityCount(chat.count);
                    return;
                }
                break;
            case 11287:
                MenuScreen.openInventoryPick();
                return;
            // Fills three parallel vectors: labels, ids and groups. The first entry is TextTable
            // text 4 with id -1. With account flag 2 set, three grouped entries follow with ids 2,
            // 3 and 4. Otherwise one grouped entry follows with id 1. The joined labels and the
            // ids go to an option menu of kind 37, with getInstance() as the handler.
            case 11288: {
                Vector labels = new Vector<>();
                Vector ids = new Vector<>();
                Vector groups = new Vector<>();
                Util.addOption(labels, TextTable.getText(4), ids, -1);
                if (AccountManager.hasFlag(2)) {
                    Util.addOptionGroup(labels, TextTable.getText(162), ids, 2, groups, -1);
                    Util.addOptionGroup(labels, TextTable.getText(163), ids, 3, groups, -1);
                    Util.addOptionGroup(labels, TextTable.getText(164), ids, 4, groups, -1);
                } else {
                    Util.addOptionGroup(labels, TextTable.getText(161), ids, 1, groups, -1);
                }

                MenuScreen.openOptionMenu(Util.joinOptions(labels), ids, -1, getInstance(), (byte) 37, null);
                return;
            }
            case 11289:
                handleCharacterAction(menu, 11289);
                return;
            case 11290:
            case 11291:
                // The boolean argument is true only for 11291, so the two codes open the same
                // screen in two modes.
                MenuScreen.openAchievement(target, command == 11291);
                return;
            // Codes 11292 to 11297 and 11315 differ only in the relation byte they pass: 1, 2, 4,
            // 6, 7, 8 and 9.
            case 11292:
                PlayerCharacter.applyRelationAction(target, (byte) 1, null);
                return;
            case 11293:
                PlayerCharacter.applyRelationAction(target, (byte) 2, null);
                return;
            case 11294:
                PlayerCharacter.applyRelationAction(target, (byte) 4, null);
                return;
            case 11295:
                PlayerCharacter.applyRelationAction(target, (byte) 6, null);
                return;
            case 11296:
                PlayerCharacter.applyRelationAction(target, (byte) 7, null);
                return;
            case 11297:
                PlayerCharacter.applyRelationAction(target, (byte) 8, null);
                return;
            // Builds a new type 3 Unit whose id is the target's rank. The dialog title therefore
            // comes from that rank, not from the target's own id as in code 11246.
            case 11299:
                if (target != null) {
                    Unit item = new Unit((byte) 3);
                    item.setId(((PlayerCharacter) target).getRank());
                    MenuScreen.openDialog(item.getDisplayId(false), (byte) 3);
                    return;
                }
                break;
            case 11301:
                AccountManager.requestPasswordReset(false);
                return;
            case 11302:
                PlayerCharacter.showPrivilegeInfo((GameItem) null, (MenuScreen) null);
                return;
            case 11305:
                MenuScreen.openMainMenu();
                return;
            case 11306:
                MenuScreen.openOptions((byte) 0);
                return;
            // Each condition runs only if the previous one held. The player must exist, any answer
            // other than 20 lets it go on, canStart is checked before packet 13544 is sent, and
            // the reply string is shown only if a current packet exists.
            case 11309: {
                Packet response;
                if (AccountManager.player != null
                        && MenuScreen.askChoice(TextTable.getText(15), "Có đồng ý tham gia sự kiện liên server không? ", 3) != 20
                        && Access.canStart()
                        && PacketFactory.sendWithTimeout(new Packet(13544))
                        && (response = PacketFactory.getCurrent()) != null) {
                    MenuScreen.showText(response.readString());
                }
                return;
            }
            // Cancels with packet 13545. A successful send shows fixed text, and no reply is read.
            case 11310:
                if (AccountManager.player != null
                        && MenuScreen.askChoice(TextTable.getText(15), "Có hủy báo danh sự kiện liên server không? ", 3) != 20
                        && Access.canStart()
                        && PacketFactory.sendWithTimeout(new Packet(13545))) {
                    MenuScreen.showText("Hủy báo danh thành công!");
                }
                return;
            // Same flow as 11309, using packet 13546.
            case 11311: {
                Packet response;
                if (AccountManager.player != null
                        && MenuScreen.askChoice(TextTable.getText(15), "Có đồng ý tham gia sự kiện quốc gia liên server không? ", 3) != 20
                        && Access.canStart()
                        && PacketFactory.sendWithTimeout(new Packet(13546))
                        && (response = PacketFactory.getCurrent()) != null) {
                    MenuScreen.showText(response.readString());
                }
                return;
            }
            // Same flow as 11310, using packet 13547.
            case 11312:
                if (AccountManager.player != null
                        && MenuScreen.askChoice(TextTable.getText(15), "Có hủy báo danh sự kiện quốc gia liên server không?", 3) != 20
                        && Access.canStart()
                        && PacketFactory.sendWithTimeout(new Packet(13547))) {
                    MenuScreen.showText("Hủy báo danh thành công!");
                }
                return;
            case 11314:
                MenuScreen.openTeamWindow();
                return;
            case 11315:
                PlayerCharacter.applyRelationAction(target, (byte) 9, null);
                return;
            case 11317:
                MenuScreen.showText("Chức năng này chưa mở!");
                return;
            case 11318:
                HelpPanel.requestHelp((byte) 2, null, null);
                return;
            // Clears the account busy flag before it returns to the main screen.
            case 11319:
                AccountManager.busy = false;
                MenuScreen.openScreenById(PathFinder.MAIN_SCREEN);
                return;
            // Codes 11321 and 11341 pass command 4 and command 10007 to the account handler with
            // no listener. The break after 11341 ends the method just as return would.
            case 11321:
                AccountManager.handleCommand((short) 4, (CommandListener) null);
                return;
            case 11322:
                ChallengeState.start(null, true);
                return;
            case 11324:
                Battle.start(true, null);
                return;
            case 11325:
                return;
            // Runs two rounds: query packet 14550, then confirmation packet 14549. In each reply a
            // negative leading byte means its string is an error to show, and the break ends the
            // method. Otherwise the first reply's string becomes the question. The confirmation is
            // sent only when askChoice returns exactly 10 and canStart allows it.
            case 11326: {
                Packet response;
                if (PacketFactory.sendWithTimeout(new Packet(14550)) && (response = PacketFactory.getCurrent()) != null) {
                    if (response.readByte() < 0) {
                        MenuScreen.showText(response.readString());
                        break;
                    }
                    String question = response.readString();
                    Packet confirmation;
                    if (MenuScreen.askChoice(TextTable.getText(15), question, 3) == 10 && Access.canStart()
                            && PacketFactory.sendWithTimeout(new Packet(14549))
                            && (confirmation = PacketFactory.getCurrent()) != null) {
                        if (confirmation.readByte() < 0) {
                            MenuScreen.showText(confirmation.readString());
                            break;
                        }
                        // Shown only when the confirmation reply's leading byte is zero or
                        // greater.
                        MenuScreen.showText("Quốc gia đã kích hoạt Quốc Gia Công Thành, sau khi hệ thống mở sự kiện này, mọi thành viên hãy tới tham chiến đúng giờ.");
                    }
                }
                return;
            }
            case 11330:
                MenuScreen.openSelectionScreen();
                return;
            case 11331:
                MenuScreen.openRankList();
                return;
            case 11332:
                MenuScreen.openRecordScreen();
                return;
            // Builds a form of kind 65 with an empty default value, then waits for the user's
            // input. A null result means nothing is sent.
            case 11333: {
                FormScreen form = FormScreen.createSingleFieldForm(65, "Yêu cầu công lược nghề",
                        "Nhập hướng tu luyện của nhân vật, vd: Bạo Lực Xuất Thủ (Không quá 7 từ).", "", 100, 0);
                FormScreen.setDescription(form,
                        "B\u1ea5t lu\u1eadn l\u00e0 m\u00f4n ph\u00e1i n\u00e0o, ch\u1ec9 c\u1ea7n \u0111\u1ee7 m\u1ea1nh v\u00e0 t\u1ef1 nguy\u1ec7n \u0111\u1ec1 c\u1eed, s\u1ebd c\u00f3 c\u01a1 h\u1ed9i tr\u1edf th\u00e0nh \"Ng\u00f4i Sao \u0110\u1ec1 C\u1eed\", \u0111\u01b0\u1ee3c v\u1ea1n ng\u01b0\u1eddi y\u00eau m\u1ebfn.\nCh\u00fa \u00fd: sau khi GM \u0111\u1ec1 c\u1eed, ng\u01b0\u1eddi ch\u01a1i kh\u00e1c c\u00f3 th\u1ec3 xem t\u00ecnh h\u00ecnh h\u1ecdc skill v\u00e0 \u0111i\u1ec3m c\u1ee7a b\u1ea1n.Gi\u1edbi h\u1ea1n TOP50 ng\u01b0\u1eddi ch\u01a1i t\u1ef1 \u0111\u1ec1 c\u1eed trong BXH l\u1ecbch s\u1eed thu\u1ed9c t\u00ednh chi\u1ebfn \u0111\u1ea5u.");
                Packet input;
                if ((input = FormScreen.waitForForm(form)) != null) {
                    // The entered text is trimmed before it is written into packet 16012. The
                    // reply's leading byte is read and discarded so that the string after it can
                    // be read and shown.
                    String text = input.readString();
                    Packet request = new Packet(16012);
                    request.writeString(text.trim());
                    Packet response;
                    if (PacketFactory.sendWithTimeout(request) && (response = PacketFactory.getCurrent()) != null) {
                        response.readByte();
                        MenuScreen.showText(response.readString());
                    }
                }
                return;
            }
            case 11334:
                AccountManager.updateSessions();
                return;
            case 11335:
                AccountManager.requestSpecialInfo();
                return;
            case 11336:
                if (target != null) {
                    PlayerCharacter.editNote(target);
                    return;
                }
                break;
            case 11340:
                AccountManager.requestRanking();
                return;
            case 11341:
                AccountManager.handleCommand((short) 10007, (CommandListener) null);
                break;
            // This land-event code is handed on with both the menu and the raw command.
            case 30104:
                handleLandEvent(menu, command);
                return;
            default:
                break;
        }
    }

    /**
     * Checks a server and, when it passes, connects to it. It returns true only after every step
     * succeeds. The order is: a null server, rank 4, a captcha on the server's root, the socket
     * connect, and the start request. Each failed step returns false at once, so later steps,
     * including loadCharacter and selectGroup, never run after a failure.
     */
    public static final boolean verifyServerReady(MenuScreen menu, TreeItem server, boolean loadAfter) {
        if (server == null) {
            MenuScreen.showText("Server tr\u1ed1ng!");
            return false;
        }
        // Rank 4 stops the check here with a message, before any captcha prompt or connection
        // attempt.
        if (server.rank == 4) {
            MenuScreen.showText("Server \u0111ang b\u1ea3o tr\u00ec!");
            return false;
        }
        TreeItem root;
        // When the root needs a captcha, an input form is opened and bound to the menu, with the
        // root as its data. The method still returns false, so this call never connects, and a
        // later call has to complete the check. With no menu, no form is created, but false is
        // still returned.
        if ((root = server.getRoot()) != null && root.needsCaptcha) {
            FormScreen form;
            if (menu != null && (form = FormScreen.createInputForm("Mã kiểm tra")) != null) {
                form.bindParent(menu);
                form.setData(root);
            }
            return false;
        }
        // Passes the subtitle as the first argument and the title as the second. A failed connect
        // shows a message and returns false.
        if (!PacketFactory.connect(server.subtitle, server.title)) {
            MenuScreen.showText("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return false;
        }
        // The hint is set before the start request so that it is already in place while that
        // request waits. A failed send returns false without a message from this method.
        PacketFactory.hint = "Ki\u1ec3m tra phi\u00ean b\u1ea3n...";
        if (!PacketFactory.sendWithTimeout(PacketFactory.buildStartRequest())) {
            return false;
        }
        // The character loads only when the caller asks for it, and only after the handshake has
        // succeeded.
        if (loadAfter) {
            loadCharacter();
        }
        // Selecting the group is the last step, so a server's group is selected only after a
        // successful connect and start request.
        TreeItem.selectGroup(server);
        return true;
    }

}

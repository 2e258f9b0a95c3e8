package game3;
import java.util.Vector;

public final class ActionDispatcher implements Session
{
    private static ActionDispatcher instance;

    /** Runs the action bound to a command id, for the given screen and (optional) target. */
    public static final void handleCommand(Screen screen, int cmd, MapObject target)
    {
        // The panel is taken only when the screen's user data is a Panel. Otherwise panel stays
        // null, and so does chat, so commands 902, 903, 11250, 11251 and 11286 do nothing.
        Panel panel = null;
        if (screen != null && screen.getUserData() instanceof Panel) {
            panel = (Panel) screen.getUserData();
        }
        ChatMessage chat = null;
        if (panel != null)
            chat = panel.getEncoder();

switch (cmd) {
            case 51:
                // Command 51 opens the pending link only when one exists and then clears it. With
                // no pending link it falls through to break and leaves the prompt state unchanged.
                if (GameCanvas.pendingLink != null) {
                    MathUtil.openUrl(GameCanvas.pendingLink.url);
                    // The link is cleared after opening so a repeated 51 cannot open the same url
                    // twice. The prompt flag is reset so the main menu options can replace the
                    // prompt.
                    GameCanvas.pendingLink = null;
                    GameCanvas.linkPromptVisible = false;
                    Screen.updateOptions(Constants.MAIN_MENU);
                    return;
                }
                break;
            // Command 53 dismisses the link prompt without opening anything. It always restores
            // the main menu options, even when no link was pending.
            case 53:
                GameCanvas.pendingLink = null;
                GameCanvas.linkPromptVisible = false;
                Screen.updateOptions(Constants.MAIN_MENU);
                return;
            case 902:
            case 903:
                if (panel == null)
                    return;
                panel.onCommand(cmd);
                return;
            case 935:
            case 11209:
                Screen.showPlayerPanel(Game.player, -1);
                return;
            case 936:
            case 11204:
                Screen.openStore((byte) 0);
                return;
            case 937:
                StringBuffer buffer = new StringBuffer();
                // The player's arena text is appended to this fixed prefix. The error window then
                // shows the prefix followed by that list.
                buffer.append("Hãy vào tiệm trang bị sửa trang bị!\nCác trang bị hỏng");
                Game.player.arena.appendText(false, buffer);
                Screen.createErrorWindow(buffer.toString());
                return;
            case 938:
                Screen.showNearbyPlayers(1);
                return;
            case 941:
            case 11249:
                Screen.openMailbox();
                return;
            case 942:
                Screen.openBag(5);
                return;
            case 944:
                Game.showInfoPanel();
                return;
            case 945:
                Game.showPlayerInfo(Game.player);
                return;
            case 946:
                Screen.openTargetView(Game.getFocusedPlayer(), (Screen) null);
                return;
            case 947:
                Game.showPlayerInfo(Game.getFocusedPlayer());
                return;
            case 11000: // open chat
                ActionForm.createChatForm(target, false);
                return;
            case 11001: // create friend
                if (target == null)
                    return;
                // The assignment inside the condition reuses the screen parameter for window 60.
                // findWindow runs only when checkAction succeeds, and window 60 is notified with
                // 120 only if it is open.
                if (Player2.checkAction((byte) 0, (byte) 1, new Integer(target.getObjectId())) && (screen = Screen.findWindow(60)) != null) {
                    screen.notifyHandler(120);
                    break;
                }
                break;
            case 11002: // create enemy
                if (target == null)
                    return;
                if (Player2.checkAction((byte) 1, (byte) 1, new Integer(target.getObjectId())) && (screen = Screen.findWindow(60)) != null) {
                    screen.notifyHandler(120);
                    break;
                }
                break;
            case 11003: // duel request
                if (target != null) {
                    // The duel request is sent through newTradeClose with the target's object id.
                    // A confirmation is shown right after sending, without waiting for a reply.
                    Packet req1 = PacketFactory.newTradeClose(target.getObjectId());
                    PacketFactory.send(req1);
                    Screen.createErrorWindow("Đã gửi yêu cầu quyết đấu cho đối phương, hãy đợi!");
                    break;
                }
                break;
            case 11004: // rank up
                if (target != null) {
                    // Command 11004 builds and sends the level packet only when
                    // ConnectCheck.checkReady passes; otherwise the command returns without
                    // sending.
                    if (!ConnectCheck.checkReady())
                        return;
                    Packet req2 = PacketFactory.createLevelPacket(target.getObjectId());
                    PacketFactory.send(req2);
                }
                break;
            case 11005: // open profile
                // This case does not check target for null before calling getObjectId, unlike its
                // neighbours.
                PlayerProfile profile = PlayerProfile.load(target.getObjectId());
                Screen.openPopup(profile);
                break;
            case 11006: // open record
                if (target != null)
                    Screen.openNotice(target.getName(), (byte) 2);
                break;
            case 11007: // open sell list
                ShopItem.openSellList(target);
                break;
            case 11008: // open trade
                Player2.openTrade(Game.player, target);
                break;
            case 11009: // open split
                Player2.openSplit(Game.player, target);
                break;
            case 11010: // open info
                // Type 3 targets are copied into a fresh Player2 and shown only if fillFromUnit
                // succeeds. Type 5 targets must also be a Buff instance before the cast, and
                // canApply must allow them.
                if (target != null && target.getType() == 3) {
                    Player2 p11 = new Player2();
                    if (Player2.fillFromUnit(target, p11))
                        Screen.showCharacterPanel(p11, Player2.getSelectionState(screen));
                } else if (target != null && target.getType() == 5 && target instanceof Buff) {
                    Buff buff = (Buff) target;
                    if (Buff.canApply(buff, ((Buff)target).getObjectId(), false))
                        Screen.createWindow(buff, (byte) 3, null);
                }
                break;
            case 11011: // add target
                if (target == null)
                    return;
                // The screen parameter is replaced by window 60, so the selection state is read
                // from that window. When window 60 is closed, screen is null and only checkTarget
                // runs.
                screen = Screen.findWindow(60);
                int iTargetType11011 = 0;
                int select = Player2.getSelectionState(screen);
                // Maps selection state to target type: state 2 gives 0 and state 3 gives 1. Any
                // other state also leaves the default of 0.
                if (select == 2)
                    iTargetType11011 = 0;
                else if (select == 3)
                    iTargetType11011 = 1;
                if (Player2.checkTarget((byte) iTargetType11011, target.getObjectId()) && screen != null)
                    screen.notifyHandler(120);
                break;
            case 11012: // propose
                // Commands 11012 to 11015 notify the given screen with 116 only after their
                // Player2 check passes. With a null screen the check still runs, but nothing is
                // notified.
                if (Player2.isReady(Game.player) && screen != null)
                    screen.notifyHandler(116);
                break;
            case 11013: // disband
                if (Player2.canStart(Game.player) && screen != null)
                    screen.notifyHandler(116);
                break;
            case 11014: // handover
                if (Player2.canAssign(Game.player, target) && screen != null)
                    screen.notifyHandler(116);
                break;
            case 11015: // group up
                if (Player2.canTransfer(Game.player, target) && screen != null)
                    screen.notifyHandler(116);
                break;

            case 11018: // kick off
                Nation.handleExpelMember(screen, target);

                break;
            case 11036: // open invitation
                Screen.openGreetingCard(target, GreetingCard.fromItem(target));
                break;
            case 11038: // exchanging items
                Screen.openAlbum(target);
                break;

            case 11161: // appointment
                Nation.appointOfficial(screen, target);
                break;
            case 11162: // promotion
                Nation.transferThrone(screen, target);
                break;
            case 11182: // decompose
                Game.decompose(screen);
                break;

            case 11200: // background
                Screen.openListScreen();
                break;

            case 11201: // automatic
                Screen.openPlayerDialog(Game.player, (byte) 0, null, null, null);
                break;
            case 11202: // setting
                Screen.openSettingsMenu();
                break;
            case 11203: // map
                Screen.openMenu(Game.player, (byte) 2);
                break;
            case 11205: // card
                int cardType = -1;
                // Card bag type is -1 by default and 5 when player flag 32768 is set.
                if (Game.player.hasFlag(32768))
                    cardType = 5;
                Screen.openBag(cardType);
                break;
            case 11206: // open country chat
                ActionForm.createChannelChatForm(-1, true);
                break;
            case 11207: //quyết đấu
                Screen.create((byte) 0, 12);
                break;
            case 11208: // core
                Screen.showPlayerStatus(Game.player, 0);
                break;
            case 11210: // desktop
            case 11225: // desktop
                // The player is reloaded before the nearby list opens, so that list reflects the
                // reloaded player.
                Game.player.reload();
                Screen.showNearbyPlayers(0);
                break;
            case 11211: // pve
                Nation.load(Game.player.getLevelId());
                break;
            case 11212: // contact information
                profile = PlayerProfile.load(Game.player.getObjectId());
                Screen.openPopup(profile);
                break;
            case 11213: // team
                Screen.openMenu(Game.player, (byte) 1);
                break;
            case 11214: // country
                Nation.loadFull(Game.player.getLevelId());
                break;
            case 11216: // quang minh dinh
                Screen.create((byte) 0, 13);
                break;
            case 11217: //challenge
                Screen.showGuide((byte) 1);
                break;

            case 11218: //challenge
                Screen.showCraftList();
                break;
            case 11219: //compliance

                Screen.openChildView((byte) 0, screen);
                break;
            case 11220: //title
                Screen.openTitleList();
                break;
            case 11221: // top list
                Screen.openHotRanking();
                break;
            case 11222: // album
                Screen.openAlbum((MapObject) Game.player);
                break;
            case 11223: // level
                Screen.showPlayerPanel(Game.player, 34);
                break;
            case 11224: // cultivation
                Screen.showPlayerStatus(Game.player, 1);
                break;
            case 11226: // group
                break;
            case 11227: // resizing
                Screen.createConfirmWindow("Thông báo game", GameCanvas.unusedText);
                break;
            case 11228: // marvelous
                Game.handleAction((byte) 1, true);
                break;
            case 11229: // palette
                Screen.openSetupScreen(Game.player);
                break;
            case 11230: // exit game
                Game.cancelMove();
                break;
            case 11231: // assistant
                Game.handleAction((byte) 3, true);
                break;
            case 11232: // book
                Screen.showDialog();
                Packet req2 = PacketFactory.newMapRequest2();
                PacketFactory.sendSimple(req2);
                break;
            case 11234: // sale
                Game.startSelling(screen);
                break;
            case 11235: // finish running
                Game.endStall(screen);
                break;
            case 11236: // note
                Game.showPendingSale();
                break;
            case 11237: // suit
                Screen.showPlayerPanel(Game.player, 31);
                break;

            case 11241: //  Lam quyen
                if (screen == null)
                    return;
                // Input cell 5 must hold an Integer value, which is taken as the country id. The
                // command stops quietly when the screen, the cell or its value is missing.
                Widget field01 = screen.getInputCell(5);
                if (field01 == null || field01.getValue() == null)
                    return;
                int country = ((Integer) field01.getValue()).intValue();
                ActionForm.createChannelChatForm(country, false);
                break;

            case 11242: // exit game
                Screen.showMainMenu();
                break;
            case 11244: // auto pick profile
                RecordEntry.fetchAndApply(null);
                break;
            case 11245: // take profile

                Photo.checkCamera();
                break;
            case 11246: // make peace
                if (target != null)
                    Screen.openNotice(target.describeWithId(false), (byte) 3);
                break;

            case 11247: // class
                Game.confirmQuit();
                break;
            case 11248: // exchange
                Game.transferActor(target);
                break;
            case 11250: //  Chat group
                if (chat != null)
                    chat.openDetails(target);
                break;
            case 11251: // group
                if (chat != null)
                    chat.openListDialog(target);
                break;
            case 11252: // mobilize troops
                Player2.handleUnitOrder(target);
                break;
            case 11253: // HP check
                if (Player2.isEligible(target) && (screen = Screen.findWindow(60)) != null)
                    screen.notifyHandler(120);

                break;
            case 11254: // edit characters
                Game.editCharacter();
                break;
            case 11255: // game account
                Game.editAccountInfo();
                break;
            case 11256: // color
                Screen.openSetupScreen(Game.player);
                break;
            case 11258: // plug
                MathUtil.openUrl("http://portal.example/trang-chu.html");
                break;
            case 11259: // Back to start
                Game.showAccountMenu();
                break;
            case 11260: // sound effects
                Screen.openSetupScreen(Game.player);
                break;
            case 11261: // contact information
                Screen.createErrorWindow("Liên hệ CS:  Có thể vào game –Hệ thống - Liên hệ CS. Liên lạc thư với CS, CS thông qua thư trả lời các vấn đề của bạn.\nEmail: support@mail.example\nHotline: 0000 0000");
                break;
            case 11262: // server list
                int autoLogin = 0;
                Game.showServerList();
                break;
            case 11264: // request restore A
               Game.sendRecoveryRequestA();

                break;
            case 11265: // request restore B
                Game.sendRecoveryRequestB();

                break;
            case 11266: // request restore C

                Game.sendRecoveryRequestC();
                break;
            case 11270: // change password3
                Game.changePassword();
                break;
            case 11280: // proof of double
                if (target != null)
                    Game.requestProof(target.getObjectId());
                break;
            case 11281: // altar of Servants
                ServantAltar.open();
                break;
            case 11282: // palace map
                Screen.openPalaceMap((byte) 0);
                break;
            case 11283:
                Screen.openNationView(new Nation(-1), (byte) 1);
                break;
            case 11284: // inheritance
                Game.openInheritance();
                break;
            case 11288:
                {
                    Vector options = new Vector();
                    Vector ids = new Vector();
                    Vector values = new Vector();
                    // Menu entry -1 is always first. When feature 2 is unlocked, ids 2, 3 and 4
                    // are offered; otherwise only id 1. The list window reports back to the shared
                    // instance with kind 37.
                    MathUtil.addEntry(options, bi18n.getText(4), ids, -1);
                    if (Game.isUnlocked(2)) {
                        MathUtil.addEntryWithValue(options, bi18n.getText(162), ids, 2, values, -1);
                        MathUtil.addEntryWithValue(options, bi18n.getText(163), ids, 3, values, -1);
                        MathUtil.addEntryWithValue(options, bi18n.getText(164), ids, 4, values, -1);
                    } else {
                        MathUtil.addEntryWithValue(options, bi18n.getText(161), ids, 1, values, -1);
                    }
                    Screen.createListWindow(MathUtil.buildMenu(options), ids, -1, getInstance(), (byte) 37, null);
                    return;
                }
            case 11289:
                handleSubmenu(screen, 11289);
                return;
            case 11290:
            case 11291:
                Screen.openUnitMenu(target, cmd == 11291);
                return;
            case 11292:
                Player2.applyOrder(target, (byte) 1, null);
                return;
            case 11293:
                Player2.applyOrder(target, (byte) 2, null);
                return;
            case 11294:
                Player2.applyOrder(target, (byte) 4, null);
                return;
            case 11295:
                Player2.applyOrder(target, (byte) 6, null);
                return;
            case 11296:
                Player2.applyOrder(target, (byte) 7, null);
                return;
            case 11297:
                Player2.applyOrder(target, (byte) 8, null);
                return;
            case 11299: // defeat all
                if (target != null) {
                    MapObject target2 = new MapObject((byte) 3);
                    // Assumes a non-null target is a Player2; the cast throws ClassCastException
                    // otherwise. The rank becomes the object id of a temporary type 3 object used
                    // only for its description.
                    target2.setObjectId(((Player2)target).getRank());
                    Screen.openNotice(target2.describeWithId(false), (byte) 3);
                }
                break;
            case 11285: // dispose
                break;
            case 11301: //get the password
                Game.sendPasswordRecovery(false);
                break;
            case 11302: //do your duty
                Player2.showItemMenu((Item3) null, (Screen) null);
                break;

            case 11286:
                if (chat != null) {
                    Nation.loadFull(chat.count);
                }
                break;
            case 11287:
                Screen.showEquipDialog();
                break;
            case 11305: //enroll
                Screen.openStudentPicker();
                break;
            case 11306: //course table
                Screen.openSchedule((byte) 0);
                break;
            case 11314: //active dictionary
                Screen.openRecordList();
                break;
            case 11309: // join
                // Commands 11309 to 11312 send only when there is a player, the dialog result is
                // not 20, and the connection is ready. The condition short-circuits, so the dialog
                // is never shown without a player.
                if (Game.player != null && Screen.runDialogWithIcon(bi18n.getText(15), "Có đồng ý tham gia sự kiện liên server không? ", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13544)))
                    {
                        // The reply is read only after a successful send, and its string is shown
                        // as the result.
                        Packet resp = PacketFactory.getCurrentRequest();
                        if (resp != null)
                        {
                            String message = resp.readString();
                            Screen.createErrorWindow(message);
                        }
                    }
                break;
            case 11310: // unregister
                if (Game.player != null && Screen.runDialogWithIcon(bi18n.getText(15), "Có hủy báo danh sự kiện liên server không? ", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13545)))
                        Screen.createErrorWindow("Hủy báo danh thành công!");
                break;
            case 11311: // national registration
                if (Game.player != null && Screen.runDialogWithIcon(bi18n.getText(15), "Có đồng ý tham gia sự kiện quốc gia liên server không? ", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13546)))
                    {
                        Packet resp = PacketFactory.getCurrentRequest();
                        if (resp != null)
                        {
                            String message = resp.readString();
                            Screen.createErrorWindow(message);
                        }
                    }
                break;
            case 11312: // cancel registration
                if (Game.player != null && Screen.runDialogWithIcon(bi18n.getText(15), "Có hủy báo danh sự kiện quốc gia liên server không?", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13547)))
                        Screen.createErrorWindow("Hủy báo danh thành công!");
                break;
            case 11315: // hate the world
                Player2.applyOrder(target, (byte) 0x09, null);
                break;
            case 11317: // politics
                Screen.createErrorWindow("Chức năng này chưa mở!");
                break;
            case 11318:
                HelpMenu.loadHelp((byte) 2, null, null);
                break;
            case 11319:
                Game.busy = false;
                Screen.updateOptions(Constants.MAIN_MENU);
                break;
            case 11321:
                Game.handleMenuAction((short) 4, null);
                break;
            case 11322:
                Challenge.open(null, true);
                break;
            case 11324:
                BattleState2.startBattle(true, null);
                break;
            case 11330:
                Screen.openBlankSheet();
                break;
            case 11325:
                break;
            case 11326:
                Packet req = new Packet(14550);
                if (PacketFactory.sendSimple(req))
                {
                    Packet resp = PacketFactory.getCurrentRequest();
                    if (resp != null)
                    {
                        // A negative status byte means the reply carries an error string, which is
                        // shown and ends the command. Otherwise the string is a confirmation text
                        // for the dialog.
                        byte status = resp.readByte();
                        if (status < 0)
                        {
                            String errorMessage = resp.readString();
                            Screen.createErrorWindow(errorMessage);
                            break;
                        }
                        String message = resp.readString();
                        byte option = Screen.runDialogWithIcon(bi18n.getText(15), message, 3);
                        // Packet 14549 is sent only when the dialog returns 10 and the connection
                        // is ready. Its reply uses the same layout: a negative status byte
                        // followed by an error string.
                        if (option == 10 && ConnectCheck.checkReady())
                        {
                            if (PacketFactory.sendSimple(new Packet(14549)))
                            {
                                resp = PacketFactory.getCurrentRequest();
                                if (resp != null)
                                {
                                    status = resp.readByte();
                                    if (status < 0)
                                    {
                                        String errorMessage = resp.readString();
                                        Screen.createErrorWindow(errorMessage);
                                        break;
                                    }
                                    Screen.createErrorWindow("Quốc gia đã kích hoạt Quốc Gia Công Thành, sau khi hệ thống mở sự kiện này, mọi thành viên hãy tới tham chiến đúng giờ.");
                                }
                            }
                        }
                    }
                }
                break;
            case 11331:
                Screen.openHistoryPanel();
                break;
            case 11332:
                Screen.openTeamPanel();
                break;
            case 11333:
                // The form asks for at most 100 characters. A null draft means the form produced
                // no input, and nothing is sent.
                ActionForm main = ActionForm.createSingleFieldForm(0x41, "Yêu cầu công lược nghề", "Nhập hướng tu luyện của nhân vật, vd: Bạo Lực Xuất Thủ (Không quá 7 từ).", "", 100, 0);
                ActionForm.appendNote(main, "Bất luận là môn phái nào, chỉ cần đủ mạnh và tự nguyện đề cử, sẽ có cơ hội trở thành \"Ngôi Sao Đề Cử\", được vạn người yêu mến.\nChú ý: sau khi GM đề cử, người chơi khác có thể xem tình hình học skill và điểm của bạn.Giới hạn TOP50 người chơi tự đề cử trong BXH lịch sử thuộc tính chiến đấu.");
                Packet draft = ActionForm.awaitDraft(main);
                if (draft != null)
                {
                    String content = draft.readString();
                    Packet nomination = new Packet(16012);
                    // The content is trimmed before sending. The reply status byte is read only to
                    // move past it; the message after it is shown whatever the status was.
                    nomination.writeString(content.trim());
                    if (PacketFactory.sendSimple(nomination))
                    {
                        Packet resp = PacketFactory.getCurrentRequest();
                        if (resp != null)
                        {
                            byte status = resp.readByte();
                            Screen.createErrorWindow(resp.readString());
                        }
                    }
                }
                break;
			
			case 11334: //báo danh quang cảnh
                Game.requestStatus();
                break;
			case 11335: //xem vị trí chờ
                Game.requestSlotInfo();
                break;
			case 11336: //phát lệnh hành quân
                if (target != null)
                    Player2.handleOrder(target);
                break;
            case 11340: // cultivation
                Game.requestNotice();
                break;
            case 11341: // class information
                Game.handleMenuAction((short) 10007, null);
                break;
            case 30104: // height
                handleUnitCommand(screen, cmd);
                return;
            default:
                break;
        }
    }

    /** Connects to the chosen server and sends the version check; false if that is not possible. */
    public static final boolean connectToServer(Screen screen, ServerInfo info, boolean useActiveServer)
    {
        if (info == null)
        {
            Screen.createErrorWindow("Server trống!");
            return false;
        }
        // Type 4 marks a server under maintenance and is refused before any connection is tried.
        if (info.type == 4)
        {
            Screen.createErrorWindow("Server đang bảo trì!");
            return false;
        }
        ServerInfo actionZone = info.getRoot();
        // A locked root zone requires a check code first. An input form bound to the screen and
        // carrying the zone is opened, or nothing when no screen is given, and the call returns
        // false without connecting.
        if (actionZone != null && actionZone.locked)
        {
            if (screen != null)
            {
                ActionForm form = ActionForm.createInputForm("Mã kiểm tra");
                if (form != null)
                {
                    form.bindOwner(screen);
                    form.setAttachment(actionZone);
                }
            }
            return false;
        }
        if (!PacketFactory.connect(info.title, info.subtitle))
        {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
            return false;
        }
        // Shows the version check status text while the enter request goes out.
        PacketFactory.currentUser = "Kiểm tra phiên bản...";
        Packet req = PacketFactory.newEnterRequest();
        if (!PacketFactory.sendSimple(req))
            return false;
        // The character is loaded only when useActiveServer is set, and before the selection is
        // recorded. The server is marked selected only after a successful send.
        if (useActiveServer)
            loadCharacter();
        ServerInfo.setSelected(info);
        return true;
    }
}

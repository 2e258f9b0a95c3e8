/*
 * Connects to a game server and dispatches numeric menu commands to the game's dialogs, player and
 * network calls. connectToServer rejects a null or maintenance config, asks for a check code when
 * the root config is selected, and otherwise connects and sends a blocking version request before
 * saving the selection. handleCommand finds the panel and chat editor from the dialog, then routes
 * each command code to one action. Most actions use the shared Game.player,
 * MainCanvas.pendingAction and the Network's current packet. Every request/reply exchange calls
 * Network.sendAndWait first and reads the reply from Network.getCurrent only after that call
 * returns true.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler {
    /**
     * Static slot for a shared ActionHandler; option menus opened below get their callback handler
     * from ActionHandler.getInstance().
     */
    private static ActionHandler instance;

    // --------------------------------------------------------------
    // Network phiên bản / tải nhân vật
    // --------------------------------------------------------------

    /**
     * Connects to a server and verifies version.
     */
    public static final boolean connectToServer(Dialog2 dialog, Config config, boolean async) {
        // A null config shows an error and returns false before any network work.
        if (config == null) {
            Dialog2.createError("Server trống!");
            return false;
        }
        // A config of type 4 is refused with the maintenance message and never connects.
        if (config.type == 4) {
            Dialog2.createError("Server đang bảo trì!");
            return false;
        }
        // When the root config is selected, the method asks for a check code instead of
        // connecting. The form is bound to the given dialog as listener and tagged with the root
        // config. The method returns false either way, and with a null dialog it shows nothing.
        Config root = config.getRoot();
        if (root != null && root.selected) {
            InputDialog dlg;
            if (dialog != null && (dlg = InputDialog.createInputForm("Mã kiểm tra")) != null) {
                dlg.bindListener(dialog);
                dlg.setTag(root);
            }
            return false;
        }
        // Title and subtitle are passed as the two connection arguments; a failed connect shows a
        // retry message and returns false.
        if (!Network.connect(config.title, config.subtitle)) {
            Dialog2.createError("Kết nối thất bại, hãy thử lại!");
            return false;
        }
        // The hint text is set before the blocking version exchange so it is in place while the
        // request waits.
        Network.hintText = "Kiểm tra phiên bản...";
        Packet pkt = Network.newVersionRequest();
        // If the version exchange fails, the method returns false without loading the character or
        // saving the selection.
        if (!Network.sendAndWait(pkt)) return false;
        if (async) loadCharacter();
        // The selection is saved only after a successful version exchange, so a failed server is
        // never remembered.
        Config.saveSelection(config);
        return true;
    }

    /**
     * Dispatches a menu command code for the given dialog and unit.
     */
    public static final void handleCommand(Dialog2 dialog, int code, Unit unit) {
        // The panel is taken only when the dialog's data is a Panel. The editor comes from that
        // panel, so cases that use the editor do nothing when the dialog has no panel.
        Panel panel = null;
        if (dialog != null && dialog.getData() instanceof Panel) {
            panel = (Panel) dialog.getData();
        }
        Chat editor = null;
        if (panel != null) {
            editor = panel.getEditor();
        }
        // Each handled code finishes the method after its action. Codes with no case fall out of
        // the switch and do nothing.
        switch (code) {
            // Code 51 opens the pending action's payload, then clears the pending action and the
            // loaded flag and returns to the main UI screen. With no pending action it does
            // nothing.
            case 51:
                if (MainCanvas.pendingAction != null) {
                    Util.openUrl(MainCanvas.pendingAction.payload);
                    MainCanvas.pendingAction = null;
                    MainCanvas.loaded = false;
                    Dialog2.openScreenId(Constants.ui);
                }
                return;
            // Code 53 does the same clearing as 51 without opening the payload.
            case 53:
                MainCanvas.pendingAction = null;
                MainCanvas.loaded = false;
                Dialog2.openScreenId(Constants.ui);
                return;
            // Both codes are passed unchanged to the panel's navigateTo, so the panel tells them
            // apart.
            case 902:
            case 903:
                if (panel == null) return;
                panel.navigateTo(code);
                return;
            case 935:
            case 11209:
                Dialog2.createBagView(Game.player, -1);
                return;
            case 936:
            case 11204:
                Dialog2.openWindow((byte) 0);
                return;
            case 937:
                // The buffer goes to the player's message log before toString is called. Any text
                // the log call appends to the buffer is therefore part of the error shown.
                StringBuffer repairBuffer = new StringBuffer();
                repairBuffer.append("Hãy vào tiệm trang bị sửa trang bị!\nCác trang bị hỏng");
                Game.player.messageLog.append(false, repairBuffer);
                Dialog2.createError(repairBuffer.toString());
                return;
            case 938:
                Dialog2.showNearbyPlayers(1);
                return;
            case 941:
            case 11249:
                Dialog2.openRanking();
                return;

            case 942:
                Dialog2.showList(5);
                return;
            case 944:
                Game.handleAction();
                return;
            case 945:
                // Codes 945 and 947 use the same potion call, on Game.player and on
                // Game.getPlayerData() respectively.
                Game.useHpPotion(Game.player);
                return;
            case 946:
                Dialog2.openPlayerScreen(Game.getPlayerData(), null);
                return;
            case 947:
                Game.useHpPotion(Game.getPlayerData());
                return;
            case 11000:
                InputDialog.openChat(unit, false);
                return;

            case 11001:
                if (unit == null) return;
                // Codes 11001 and 11002 differ only in the first byte passed to confirmAction. On
                // confirmation, the open dialog with id 60 is sent 120 so it can refresh.
                if (Character.confirmAction((byte) 0, (byte) 1, new Integer(unit.getId()))) {
                    Dialog2 parent = Dialog2.find(60);
                    if (parent != null) parent.notifyHandler(120);
                }
                return;
            case 11002:
                if (unit == null) return;
                if (Character.confirmAction((byte) 1, (byte) 1, new Integer(unit.getId()))) {
                    Dialog2 parent = Dialog2.find(60);
                    if (parent != null) parent.notifyHandler(120);
                }
                return;
            case 11003:
                if (unit == null) return;
                // The request is sent without waiting for a reply, and the waiting message is
                // shown at once.
                Network.send(Network.newSellItem(unit.getId()));
                Dialog2.createError("Đã gửi yêu cầu quyết đấu cho đối phương, hãy đợi!");
                return;
            case 11004:
                if (unit == null) return;
                // The attack request is sent only when the session check passes; otherwise the
                // code silently returns.
                if (!Access.verifySession()) return;
                Network.send(Network.createAttackRequest(unit.getId()));
                return;
            case 11005:
                // itemInfo is declared here at switch scope, and case 11212 reuses the same
                // variable.
                ItemInfo itemInfo = ItemInfo.fetch(unit.getId());
                Dialog2.openItemInfo(itemInfo);
                return;
            case 11006:
                if (unit != null) Dialog2.openMessage(unit.getName(), (byte) 2);
                return;
            case 11007:
                Card2.openSellPanel(unit);
                return;
            case 11008:
                Character.invitePlayer(Game.player, unit);
                return;
            case 11009:
                Character.requestJoin(Game.player, unit);
                return;
            case 11010:
                if (unit == null) return;
                // A kind-3 unit gets a fresh Character filled by loadDetails, and its screen opens
                // only if loading succeeds. A kind-5 unit also has to be a SpecialUnit that
                // canOpen accepts.
                if (unit.getKind() == 3) {
                    Character playerData = new Character();
                    if (Character.loadDetails(unit, playerData)) {
                        Dialog2.openCharacter(playerData, Character.menuCodeOf(dialog));
                    }
                    return;
                }
                if (unit.getKind() == 5 && unit instanceof SpecialUnit
                        && SpecialUnit.canOpen((SpecialUnit) unit, unit.getId(), false)) {
                    Dialog2.openSpecialUnit((SpecialUnit) unit, (byte) 3, null);
                }
                return;
            case 11011:
                if (unit == null) return;
                Dialog2 teamDlg = Dialog2.find(60);
                int mode = 0;
                // Menu code 2 maps to mode 0 and menu code 3 maps to mode 1. Any other code, for
                // example 7, keeps the default 0. The removal is attempted even when no dialog 60
                // exists; only the refresh needs it.
                switch (Character.menuCodeOf(teamDlg)) {
                    case 2:
                        mode = 0;
                        break;
                    case 3:
                        mode = 1;
                        break;
                }
                if (Character.confirmRemove((byte) mode, unit.getId()) && teamDlg != null) teamDlg.notifyHandler(120);
                return;
            case 11012:
                // Codes 11012 to 11015 are team operations on Game.player. Each sends 116 to the
                // current dialog only when the operation reports success and a dialog was given.
                if (Character.disbandTeam(Game.player) && dialog != null)
                    dialog.notifyHandler(116);
                return;
            case 11013:
                if (Character.leaveTeam(Game.player) && dialog != null)
                    dialog.notifyHandler(116);
                return;

            case 11014:
                if (Character.kickMember(Game.player, unit) && dialog != null)
                    dialog.notifyHandler(116);
                return;
            case 11015:
                if (Character.promoteMember(Game.player, unit) && dialog != null)
                    dialog.notifyHandler(116);
                return;

            case 11018:
                City.openCityMenu(dialog, unit);
                return;
            case 11036:
                Dialog2.buildRecordScreen(unit, Card.loadFrom(unit));
                return;
            case 11038:
                Dialog2.openAlbum(unit);
                return;
            case 11161:
                City.showCityInfo(dialog, unit);
                return;
            case 11162:
                City.openCityDetail(dialog, unit);
                return;
            case 11182:
                Game.decomposeItems(dialog);
                return;
            case 11200:
                Dialog2.openInventory();
                return;

            case 11201:
                Dialog2.openItemUse(Game.player, (byte) 0, null, null, null);
                return;
            case 11202:
                Dialog2.openLobby();
                return;

            case 11203:
                Dialog2.openHire(Game.player, (byte) 2);
                return;

            case 11205:
                // The list kind defaults to -1 and becomes 5 when the player has flag 32768.
                int channelKind = -1;
                if (Game.player.hasFlag(32768)) channelKind = 5;
                Dialog2.showList(channelKind);
                return;
            case 11206:
                InputDialog.openChannel(-1, true);
                return;
            case 11207:
                Dialog2.newMenu((byte) 0, 12);
                return;
            case 11208:
                Dialog2.openBagScreen(Game.player, 0);
                return;
            case 11210:
            case 11225:
                // The player is refreshed before the nearby list is shown, so the list is built
                // from current data.
                Game.player.refresh();
                Dialog2.showNearbyPlayers(0);
                return;
            case 11211:
                City.create(Game.player.getCityList());
                return;
            case 11212:
                // This assigns the itemInfo variable declared in case 11005. Switch cases share
                // one scope, so it is not declared again here.
                itemInfo = ItemInfo.fetch(Game.player.getId());
                Dialog2.openItemInfo(itemInfo);
                return;

            case 11213:
                Dialog2.openHire(Game.player, (byte) 1);
                return;
            case 11214:
                City.createLocal(Game.player.getCityList());
                return;
            case 11216:
                Dialog2.newMenu((byte) 0, 13);
                return;

            case 11217:
                Dialog2.showGuide((byte) 1);
                return;

            case 11218:
                Dialog2.showIntro();
                return;
            case 11219:
                Dialog2.openChildScreen((byte) 0, dialog);
                return;

            case 11220:
                Dialog2.openHonorWindow();
                return;
            case 11221:
                Dialog2.openHotList();
                return;
            case 11222:
                Dialog2.openAlbum((Unit) Game.player);
                return;

            case 11223:
                Dialog2.createBagView(Game.player, 34);
                return;
            case 11224:
                Dialog2.openBagScreen(Game.player, 1);
                return;

            // Code 11226 is accepted and ends with no action, as are 11279, 11285 and 11325.
            case 11226:
                return;
            case 11227:
                Dialog2.createTextDialog("Thông báo game", MainCanvas.gameName);
                return;

            case 11228:
                Game.changeScreen((byte) 1, true);
                return;
            case 11229:
                Dialog2.openScreen(Game.player);
                return;
            case 11230:
                Game.resetPosition();
                return;

            case 11231:
                Game.changeScreen((byte) 3, true);
                return;
            case 11232:
                // The options screen is shown first, then the map request is sent and waited on;
                // its result is ignored.
                Dialog2.showOptions();
                Packet mapRequest = Network.newMapRequest();
                Network.sendAndWait(mapRequest);
                return;

            case 11234:
                Game.startSale(dialog);
                return;
            case 11235:
                Game.finishStall(dialog);
                return;
            case 11236:
                Game.showUnsoldNotice();
                return;
            case 11237:
                Dialog2.createBagView(Game.player, 31);
                return;
            case 11241:
                if (dialog == null) return;
                // The channel type is read from button 5 of the dialog. Its value must be an
                // Integer or the cast throws, and a null button or value opens nothing.
                Widget chatType = dialog.getButton(5);
                if (chatType != null && chatType.getValue() != null) {
                    int value = ((Integer) chatType.getValue()).intValue();
                    InputDialog.openChannel(value, false);
                }
                return;

            case 11242:
                Dialog2.showMenu();
                return;
            case 11244:
                Achievement2.refresh(null);
                return;
            case 11245:
                Album.canCapture();
                return;
            case 11246:
                if (unit != null) Dialog2.openMessage(unit.getIdText(false), (byte) 3);
                return;
            case 11247:
                Game.confirmQuit();
                return;
            case 11248:
                Game.handleTrade(unit);
                return;
            case 11250:
                if (editor != null) editor.showDetail(unit);
                return;
            case 11251:
                if (editor != null) editor.showRecords(unit);
                return;
            case 11252:
                Character.confirmSend(unit);
                return;
            case 11253:
                if (Character.confirmDivorce(unit)) {
                    Dialog2 ref = Dialog2.find(60);
                    if (ref != null) ref.notifyHandler(120);
                }
                return;
            case 11254:
                Game.editCharacter();
                return;

            case 11255:
                Game.changeAccount();
                return;

            case 11256:
                Dialog2.openScreen(Game.player);
                return;
            case 11258:
                Util.openUrl("http://game.example/trang-chu.html");
                return;
            case 11259:
                Game.showSecurityMenu();
                return;
            case 11260:
                Dialog2.openScreen(Game.player);
                return;
            case 11261:
                Dialog2.createError("Liên hệ CS: "
                        + " Có thể vào game –Hệ thống - Liên hệ CS. "
                        + "Liên lạc thư với CS, CS thông qua thư trả lời các vấn đề của bạn.\n"
                        + "Email: hotro@game.example\n"
                        + "Hotline: 1900 0000");
                return;


            case 11262:
                Game.reconnectServer();
                return;
            case 11264:
                Game.requestRecoveryNotice();
                return;
            case 11265:
                Game.requestRecoveryByCode();
                return;
            case 11266:
                Game.requestRecoveryByEmail();
                return;
            case 11270:
                Game.changePassword();
                return;

            case 11279:
                return;
            case 11280:
                if (unit != null) {
                    Game.showScreen(unit.getId());
                }
                return;
            case 11281:
                Arena.reset();
                return;
            case 11282:
                Dialog2.openTeamScreen((byte) 0);
                return;
            case 11283:
                City city = new City(-1);
                Dialog2.applyToggle(city, (byte) 1);
                return;
            case 11284:
                Game.showBuffInfo();
                return;

            case 11285:
                return;
            case 11286:
                if (editor != null) City.createLocal(editor.count);
                return;

            case 11287:
                Dialog2.showEquip();
                return;
            case 11288:
                // buffOptions holds the labels, optionValues the parallel value for each label,
                // and extraOptions the extra data passed with each added option.
                Vector buffOptions = new Vector();
                Vector optionValues = new Vector();
                Vector extraOptions = new Vector();

                // The first entry always has value -1.
                Util.addOption(buffOptions, Strings.getText(4), optionValues, -1);

                // With flag 2 set, the menu holds values -1, 2, 3 and 4. Without it, the menu
                // holds -1 and 1. The menu reports back to this handler with tag 37.
                boolean hasBuff = Game.hasFlag(2);
                if (hasBuff) {
                    Util.addOptionWithExtra(buffOptions, Strings.getText(162), optionValues, 2, extraOptions, -1);
                    Util.addOptionWithExtra(buffOptions, Strings.getText(163), optionValues, 3, extraOptions, -1);
                    Util.addOptionWithExtra(buffOptions, Strings.getText(164), optionValues, 4, extraOptions, -1);
                } else {
                    Util.addOptionWithExtra(buffOptions, Strings.getText(161), optionValues, 1, extraOptions, -1);
                }

                Dialog2.openOptionMenu(Util.toArray(buffOptions), optionValues, -1, ActionHandler.getInstance(), (byte) 37, null);
                return;
            case 11289:
                ActionHandler.handleShopAction3(dialog, 11289);
                return;
            case 11290:
            case 11291:
                // Code 11291 passes true and 11290 passes false to the same achievement view.
                Dialog2.showAchievement(unit, code == 11291);
                return;

            case 11292:
                // Codes 11292 to 11297 and 11315 map to action bytes 1, 2, 4, 6, 7, 8 and 9 on the
                // same applyAction call.
                Character.applyAction(unit, (byte) 1, null);
                return;
            case 11293:
                Character.applyAction(unit, (byte) 2, null);
                return;
            case 11294:
                Character.applyAction(unit, (byte) 4, null);
                return;
            case 11295:
                Character.applyAction(unit, (byte) 6, null);
                return;
            case 11296:
                Character.applyAction(unit, (byte) 7, null);
                return;
            case 11297:
                Character.applyAction(unit, (byte) 8, null);
                return;

            case 11299:
                if (unit != null) {
                    // A temporary kind-3 Unit is given the character's level as its id, only to
                    // format that number through getIdText for the message.
                    Unit cloneUnit = new Unit((byte) 3);
                    cloneUnit.setId(((Character) unit).getLevel());
                    Dialog2.openMessage(cloneUnit.getIdText(false), (byte) 3);
                }
                return;
            case 11301:
                Game.requestEmailVerify(false);
                return;
            case 11302:
                Character.showVipInfo(null, null);
                return;
            case 11305:
                Dialog2.buildProfileScreen();
                return;
            case 11306:
                Dialog2.buildListScreen((byte) 0);
                return;
            case 11309:
                // ok and data are declared at switch scope and reused by cases 11310 to 11312.
                boolean ok;
                Player2 data = Game.player;
                if (data != null) {
                    // Any dialog answer other than 20 counts as agreement. The request is sent
                    // only if the session check also passes, and the server's reply string is
                    // shown.
                    ok = Dialog2.askWithType(Strings.getText(15), "Có đồng ý tham gia sự kiện liên server không? ", 3) != 20;
                    if (ok) {
                        if (Access.verifySession() && Network.sendAndWait(new Packet(13544))) {
                            Packet response = Network.getCurrent();
                            if (response != null) {
                                Dialog2.createError(response.readString());
                            }
                        }
                    }
                }
                return;
            case 11310:
                data = Game.player;
                if (data != null) {
                    // The cancel requests do not read the reply; success shows a fixed message
                    // whenever sendAndWait returns true.
                    ok = Dialog2.askWithType(Strings.getText(15), "Có hủy báo danh sự kiện liên server không? ", 3) != 20;
                    if (ok) {
                        if (Access.verifySession() && Network.sendAndWait(new Packet(13545))) {
                            Dialog2.createError("Hủy báo danh thành công!");
                        }
                    }
                }
                return;
            case 11311:
                data = Game.player;
                if (data != null) {
                    // Same flow as 11309 with packet 13546; the server's reply string is shown.
                    ok = Dialog2.askWithType(Strings.getText(15), "Có đồng ý tham gia sự kiện quốc gia liên server không? ", 3) != 20;
                    if (ok) {
                        if (Access.verifySession() && Network.sendAndWait(new Packet(13546))) {
                            Packet response = Network.getCurrent();

                            if (response != null) {
                                Dialog2.createError(response.readString());
                            }
                        }
                    }
                }
                return;

            case 11312:
                data = Game.player;
                if (data != null) {
                    ok = Dialog2.askWithType(Strings.getText(15), "Có hủy báo danh sự kiện quốc gia liên server không?", 3) != 20;
                    if (ok) {
                        if (Access.verifySession() && Network.sendAndWait(new Packet(13547))) {
                            Dialog2.createError("Hủy báo danh thành công!");
                        }
                    }
                }
                return;
            case 11314:
                Dialog2.openTeamWindow();
                return;
            case 11315:
                Character.applyAction(unit, (byte) 9, null);
                return;

            case 11317:
                Dialog2.createError("Chức năng này chưa mở!");
                return;
            case 11318:
                ActionPacket.requestHelp((byte) 2, null, null);
                return;
            case 11319:
                // The ready flag is cleared before switching to the main UI screen.
                Game.ready = false;
                Dialog2.openScreenId(Constants.ui);
                return;
            case 11321:
                Game.handleCommand((short) 4, null);
                return;
            case 11322:
                Announcement.startChallenge(null, true);
                return;


            case 11324:
                ChatSession.start(true, null);
                return;
            case 11325:
                return;
            // This is a two-step exchange. Packet 14550 returns a byte and a string: a negative
            // byte (for example -1) shows the string as an error. Otherwise the string is shown as
            // a question, and only answer 10 with a valid session sends packet 14549.
            case 11326: {
                Packet request = new Packet(14550);
                if (Network.sendAndWait(request)) {
                    Packet response = Network.getCurrent();
                    if (response != null) {
                        byte notice = response.readByte();
                        if (notice < 0) {
                            Dialog2.createError(response.readString());
                        } else {
                            String prompt = response.readString();
                            byte operation = Dialog2.askWithType(Strings.getText(15), prompt, 3);
                            if (operation == 10 && Access.verifySession()) {
                                Packet followUp = new Packet(14549);
                                if (Network.sendAndWait(followUp)) {
                                    Packet followUpResponse = Network.getCurrent();
                                    if (followUpResponse != null) {
                                        // A negative byte shows the server's text; zero or above
                                        // shows the fixed activation notice.
                                        byte result = followUpResponse.readByte();
                                        if (result < 0) {
                                            Dialog2.createError(followUpResponse.readString());
                                        } else {
                                            Dialog2.createError("Quốc gia đã kích hoạt Quốc Gia Công Thành, sau khi hệ thống mở sự kiện này, mọi thành viên hãy tới tham chiến đúng giờ.");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 11330:
                Dialog2.openFilter();
                return;
            case 11331:
                Dialog2.openRecordList();
                return;
            case 11332:
                Dialog2.openDetail();
                return;
            case 11333: {
                // Builds a single-field form with id 65 and an empty default text, then appends
                // the longer explanation below it.
                InputDialog input = InputDialog.buildSingleField(65, "Yêu cầu công lược nghề", "Nhập hướng tu luyện của nhân vật, vd: Bạo Lực Xuất Thủ (Không quá 7 từ).", "", 100, 0);
                InputDialog.appendText(input, "Bất luận là môn phái nào, chỉ cần đủ mạnh và tự nguyện đề cử, sẽ có cơ hội trở thành \"Ngôi Sao Đề Cử\", được vạn người yêu mến.\nChú ý: sau khi GM đề cử, người chơi khác có thể xem tình hình học skill và điểm của bạn."
                        + "Giới hạn TOP50 người chơi tự đề cử trong BXH lịch sử thuộc tính chiến đấu.");

                // A null result from awaitSession ends the case without sending anything.
                // Otherwise the entered text is trimmed and sent in packet 16012.
                Packet response = InputDialog.awaitSession(input);
                if (response != null) {
                    String text = response.readString();
                    Packet packet = new Packet(16012);
                    packet.writeString(text.trim());
                    if (Network.sendAndWait(packet)) {
                        Packet resultPacket = Network.getCurrent();
                        if (resultPacket != null) {
                            // The reply's leading byte is read and discarded so the following
                            // string can be read and shown.
                            resultPacket.readByte();
                            String resultText = resultPacket.readString();
                            Dialog2.createError(resultText);
                        }
                    }
                }
                return;
            }
            case 11334:
                Game.requestPlayerInfo();
                return;
            case 11335:
                Game.requestDetail();
                return;
            case 11336:
                if (unit != null) Character.editNote(unit);
                return;
            case 11340:
                Game.requestNotice();
                return;
            case 11341:
                Game.handleCommand((short) 10007, null);
                // This case ends with break instead of return; nothing follows the switch, so the
                // effect is the same.
                break;
            case 30104:
                // Code 30104 is handed to handleArmyCommand together with the code itself.
                ActionHandler.handleArmyCommand(dialog, code);
                return;
        }
    }
}

/*
 * Routes a command from a game screen to the logic for that screen's type. dispatch reads
 * screen.getType(). Some types are handled inline: item action menus, question prompts, confirm
 * lists, option lists and a luck draw. The rest forward the screen and command to one handler
 * method per type. The inline branches read the screen's parent, its paginator, a GridMenu child
 * and that menu's header Label, call into AccountManager, Nation, ScreenBuilder, PacketFactory and
 * similar classes, and usually close the screen. Several branches talk to the server in lockstep:
 * PacketFactory.send a Packet, then PacketFactory.receive and read the reply fields in a fixed
 * order.
 */
package game2;

import java.util.Vector;

// Dispatches the action of a screen to the handler for its screen type.
public final class ActionHandler implements Handler {

    private static ActionHandler instance;

    /**
     * Command 0 drives most selections. In some types, commands 1, 4 and 5 have their own meaning.
     * Types with no case reach the default and are ignored.
     */
    public final void dispatch(ScreenBuilder screen, int command) {
        // The label lets a nested switch end the whole dispatch at once. No code follows this
        // switch, so break screenSwitch and return both end the method. What differs between exits
        // is whether intermediate code, such as the shared close in the type 4 branch, still runs.
        screenSwitch: switch (screen.getType()) {
            // Type 2 is handled entirely by onItemAction with the raw command.
            case 2:
                onItemAction(screen, command);
                return;
            // Type 4 works on a screen opened over a parent. The parent's content value is the
            // Player, and grid menu child 4 holds the selected Item. Nothing happens unless the
            // parent, player, menu and item are all present and the command is 0.
            case 4: {
                ScreenBuilder parent;
                if ((parent = screen.getParent()) != null) {
                    // The paginator may be null. Only actions 11113 to 11115 read it, and they
                    // return without closing when it is missing.
                    Paginator paginator = parent.getPaginator();
                    Player player;
                    GridMenu gridMenu;
                    Item item;
                    // These casts assume the parent's content holds a Player and child 4 is a
                    // GridMenu whose value is an Item. Any other runtime type would throw
                    // ClassCastException rather than skip the branch.
                    if ((player = (Player) parent.getContent().getValue()) != null
                            && (gridMenu = (GridMenu) screen.getChild(4)) != null
                            && (item = (Item) gridMenu.getValue()) != null && command == 0) {
                        // The hint is hidden before any action runs, including actions that then
                        // return and leave the screen open.
                        HelpPanel.hideHint(screen);
                        Label label;
                        // The menu header label carries the chosen action as its id. The id, not
                        // the label text, picks the branch below, and the 11098/11110 toggle
                        // rewrites both.
                        if ((label = (Label) gridMenu.header) != null) {
                            int actionId = label.getId();
                            // Exit rule for this switch. A case ending in a plain break falls
                            // through to the screen.close() after the switch. A case ending in
                            // return keeps this screen open, which here follows a failed
                            // AccountManager or session call. A case ending in break screenSwitch
                            // skips that close, either because it already closed the screen or
                            // because the screen stays up.
                            switch (actionId) {
                                case 11096:
                                    // On success the parent view is redrawn from the player with
                                    // flag false, then the shared close runs. On failure the
                                    // screen stays open for another try.
                                    if (AccountManager.applyItem(player, item)) {
                                        ScreenBuilder.updateView(parent, player, false);
                                        break;
                                    }
                                    return;
                                // Discard closes this screen itself and does not redraw the
                                // parent, unlike apply.
                                case 11097:
                                    if (AccountManager.discardItem(player, item)) {
                                        screen.close();
                                        break screenSwitch;
                                    }
                                    return;
                                // 11098 and 11110 form a toggle on the same label. 11098 redraws
                                // the item view with flag true and relabels to text 9 with id
                                // 11110. 11110 redraws with flag false and relabels to text 3 with
                                // id 11098. Two presses restore the first state, and the screen
                                // stays open both times.
                                case 11098:
                                    ScreenBuilder.updateItemView(screen, player, item, true);
                                    label.setText(GameStrings.get(9));
                                    label.setId(11110);
                                    break screenSwitch;
                                case 11099:
                                    // The last argument is null here. Subtype 17 of type 15 passes
                                    // its list screen in the same position.
                                    if (AccountManager.openItemAction(parent, player, item, null)) {
                                        break;
                                    }
                                    return;
                                case 11100:
                                    // Split hands this screen to AccountManager.splitItem and does
                                    // not close it here.
                                    AccountManager.splitItem(player, item, screen);
                                    break screenSwitch;
                                // Repair, lock, unlock, bind and the move, transfer and nation
                                // actions send event 50 to the parent after a successful call. The
                                // identify path of type 15 sends the same event after replacing a
                                // bag item.
                                case 11102:
                                    if (AccountManager.repairItem(player, item)) {
                                        parent.sendEvent(50);
                                        break;
                                    }
                                    return;
                                case 11103:
                                    // Unequip closes this screen first and then redraws the
                                    // parent. Apply redraws first and leaves the close to the
                                    // shared call.
                                    if (AccountManager.unequipItem(player, item)) {
                                        screen.close();
                                        ScreenBuilder.updateView(parent, player, false);
                                        break screenSwitch;
                                    }
                                    return;
                                // A failed session check returns with the screen open. A container
                                // closes this screen, then opens the container from the parent. An
                                // item of kind 31 opens the skill book with this screen as owner
                                // and stays open. Any other item is used directly; on success the
                                // parent is redrawn and the shared close follows, on failure the
                                // screen stays.
                                case 11104:
                                    if (SessionCheck.verifySession()) {
                                        if (item.isContainer()) {
                                            screen.close();
                                            this.openContainer(player, parent);
                                            break screenSwitch;
                                        }
                                        if (item.kind == 31) {
                                            Skill.openSkillBook(screen, item, false, null, null);
                                            break screenSwitch;
                                        }
                                        if (AccountManager.useItemDirect(player, item, true)) {
                                            ScreenBuilder.updateView(parent, player, false);
                                            break;
                                        }
                                    }
                                    return;
                                // Shows a fixed message and leaves this screen open.
                                case 11105:
                                    ScreenBuilder.showMessage("Chức năng đang nghiên cứu!");
                                    break screenSwitch;
                                case 11106:
                                    // Opens the item dialog in mode byte 1, passing
                                    // AccountManager.player as the player argument and the parent
                                    // as owner, then reaches the shared close.
                                    ScreenBuilder.openItemDialog(AccountManager.player, (byte) 1, item, null, parent);
                                    break;
                                case 11107:
                                    if (AccountManager.lockItem(item)) {
                                        parent.sendEvent(50);
                                        break;
                                    }
                                    return;
                                case 11108:
                                    if (AccountManager.unlockItem(item)) {
                                        parent.sendEvent(50);
                                        break;
                                    }
                                    return;
                                // Mark sends no refresh event on success; only the shared close
                                // follows.
                                case 11109:
                                    if (AccountManager.markItem(item)) {
                                        break;
                                    }
                                    return;
                                case 11110:
                                    ScreenBuilder.updateItemView(screen, player, item, false);
                                    label.setText(GameStrings.get(3));
                                    label.setId(11098);
                                    break screenSwitch;
                                // 11111 and 11112 differ only in the last argument, 1 versus 0.
                                // Event 50 goes out only on success, but the screen closes either
                                // way.
                                case 11111:
                                    if (AccountManager.moveItem(player, item, 1)) {
                                        parent.sendEvent(50);
                                    }
                                    screen.close();
                                    break screenSwitch;
                                case 11112:
                                    if (AccountManager.moveItem(player, item, 0)) {
                                        parent.sendEvent(50);
                                    }
                                    screen.close();
                                    break screenSwitch;
                                // Actions 11113 to 11115 pass the record cache from the parent's
                                // paginator to Nation. Without a paginator they return and leave
                                // the screen open. Otherwise they close whatever Nation returns.
                                case 11113:
                                    if (paginator != null) {
                                        if (Nation.useItem(paginator.getRecordCache(), player, item)) {
                                            parent.sendEvent(50);
                                        }
                                        screen.close();
                                        break screenSwitch;
                                    }
                                    return;
                                case 11114:
                                    if (paginator != null) {
                                        if (Nation.donateItem(paginator.getRecordCache(), item)) {
                                            parent.sendEvent(50);
                                        }
                                        screen.close();
                                        break screenSwitch;
                                    }
                                    return;
                                case 11115:
                                    if (paginator != null) {
                                        if (Nation.storeItem(paginator.getRecordCache(), item)) {
                                            parent.sendEvent(50);
                                        }
                                        screen.close();
                                        break screenSwitch;
                                    }
                                    return;
                                case 11116:
                                    // Sort works on the parent screen and ignores the selected
                                    // item.
                                    if (AccountManager.sortBag(parent)) {
                                        break;
                                    }
                                    return;
                                // Both ids share one call. The boolean argument is true only for
                                // 11181.
                                case 11180:
                                case 11181:
                                    AccountManager.openUpgrade(parent, item, actionId == 11181);
                                    break;
                                case 11190:
                                    AccountManager.openRefine(parent, item, (byte) 1, false);
                                    break;
                                case 11191:
                                    if (AccountManager.bindItem(player, item)) {
                                        parent.sendEvent(50);
                                        break;
                                    }
                                    return;
                                case 11192:
                                    // Transfers mirror the moves: argument 1 for 11192 and 0 for
                                    // 11193, closing in both outcomes.
                                    if (AccountManager.transferItem(player, item, 1)) {
                                        parent.sendEvent(50);
                                    }
                                    screen.close();
                                    break screenSwitch;
                                case 11193:
                                    if (AccountManager.transferItem(player, item, 0)) {
                                        parent.sendEvent(50);
                                    }
                                    screen.close();
                                    break screenSwitch;
                                case 11194:
                                    // Forwards the same id to handleItemCommand with the parent,
                                    // then the shared close runs.
                                    handleItemCommand(parent, 11194);
                                    break;
                                case 11302:
                                    // 11302 shows the item menu with this screen as owner and
                                    // keeps it open. 11303 closes this screen before closing the
                                    // character menu.
                                    Character.showItemMenu(item, screen);
                                    break screenSwitch;
                                case 11303:
                                    screen.close();
                                    Character.closeMenu();
                                    break screenSwitch;
                                case 11338:
                                    Nation.showItem(item);
                                    break screenSwitch;
                                // Unknown action ids still reach the shared close.
                                default:
                                    break;
                            }
                            // Reached only by cases that end in a plain break and by the default.
                            screen.close();
                        }
                    }
                }
                return;
            }
            // Type 7 is a question screen that only reacts to command 1. Under command 1 the
            // screen is closed before the answer is worked out.
            case 7: {
                if (command == 1) {
                    screen.close();
                    ScreenBuilder parent;
                    if ((parent = screen.getParent()) != null) {
                        // With a parent, the answer goes to the parent as event 51 and the subtype
                        // is not read.
                        parent.sendEvent(51);
                        break;
                    }
                    byte questionType;
                    // Without a parent the subtype picks the answer. Negative values and 0 do
                    // nothing. 101 and 102 call the quit and relogin confirmations. Any other
                    // value, for example 5, is passed to answerQuestion.
                    if ((questionType = screen.getSubType()) >= 0) {
                        switch (questionType) {
                            case 0:
                                break screenSwitch;
                            case 101:
                                AccountManager.confirmQuit();
                                break screenSwitch;
                            case 102:
                                AccountManager.confirmRelogin();
                                break screenSwitch;
                            default:
                                AccountManager.answerQuestion(questionType);
                                break;
                        }
                    }
                }
                return;
            }
            // Type 13 forwards to applyIndexedValue.
            case 13:
                applyIndexedValue(screen, command);
                return;
            // Type 14 tries three paths in order: mode 1, subtype 7, then the content entry. The
            // first two end the method whenever the command is 0 or 1, so for those screens the
            // content path runs only with other commands.
            case 14: {
                // In mode 1, selecting component id 2 closes with result 10 and id 3 closes with
                // result 20; any other id only closes. Command 1 closes with result 20. Elsewhere
                // in this method, confirm results are tested the same way: 10 goes ahead and 20
                // stops.
                if (screen.mode == 1) {
                    if (command == 0) {
                        Component comp;
                        if ((comp = screen.getSelected()) != null) {
                            screen.close();
                            int mainIdx;
                            if ((mainIdx = comp.getId()) == 2) {
                                screen.setResult((byte) 10);
                                return;
                            }
                            if (mainIdx == 3) {
                                screen.setResult((byte) 20);
                            }
                            break;
                        }
                        return;
                    }
                    if (command == 1) {
                        screen.close();
                        screen.setResult((byte) 20);
                        break;
                    }
                }
                // Subtype 7 behaves like mode 1, except that choosing id 2 also calls
                // ScreenBuilder.setOption with byte 0 and 16 before the result is set.
                if (screen.getSubType() == 7) {
                    if (command == 0) {
                        Component comp;
                        if ((comp = screen.getSelected()) != null) {
                            screen.close();
                            int mainIdx;
                            if ((mainIdx = comp.getId()) == 2) {
                                ScreenBuilder.setOption((byte) 0, 16);
                                screen.setResult((byte) 10);
                                return;
                            }
                            if (mainIdx == 3) {
                                screen.setResult((byte) 20);
                            }
                            break;
                        }
                        return;
                    }
                    if (command == 1) {
                        screen.close();
                        screen.setResult((byte) 20);
                        break;
                    }
                }
                Component content;
                // The content value must be present. It is unboxed below as the Integer entry id,
                // so a value of another type would throw.
                if ((content = screen.getContent()) != null && content.getValue() != null) {
                    int entryId = (Integer) content.getValue();
                    Packet packet = null;
                    // Command 1 closes the screen. Only for subtype 3 does it also clear flag 512
                    // and send a kind-2 request for the entry through sendScreenRequest.
                    if (command == 1) {
                        screen.close();
                        if (screen.getSubType() == 3) {
                            Packet request = PacketFactory.createRequest(entryId, (byte) 2);
                            screen.setFlag(false, 512);
                            sendScreenRequest(request, screen, entryId);
                        }
                        break;
                    }
                    // Command 0 reads the selected component's id, kept in entryCount. Id 2 builds
                    // request kind 1. Id 3 builds request kind 2 and clears flag 512. Any other id
                    // only closes. Subtypes 5 and 6 need a passing session check for kind 2, and a
                    // failure returns after the screen is already closed.
                    if (command == 0) {
                        Component selectedComp;
                        if ((selectedComp = screen.getSelected()) == null) {
                            return;
                        }
                        int entryCount = selectedComp.getId();
                        screen.close();
                        if (entryCount == 2) {
                            packet = PacketFactory.createRequest(entryId, (byte) 1);
                        } else if (entryCount == 3) {
                            if ((screen.getSubType() == 5 || screen.getSubType() == 6) && !SessionCheck.verifySession()) {
                                return;
                            }
                            packet = PacketFactory.createRequest(entryId, (byte) 2);
                            screen.setFlag(false, 512);
                        }
                    }
                    // packet stays null for ids other than 2 and 3, and for commands other than 0,
                    // so nothing is sent.
                    if (packet != null) {
                        sendScreenRequest(packet, screen, entryId);
                    }
                }
                return;
            }
            // Type 15 is a list screen. Grid menu child 2 holds the list data as its value, the
            // header label's text names the chosen action, and the subtype tells which kind of
            // list it is.
            case 15: {
                if (screen != null) {
                    Paginator paginator = screen.getPaginator();
                    ScreenBuilder parent = screen.getParent();
                    GridMenu gridMenu;
                    // Without that menu child the command is ignored and the screen stays up.
                    if ((gridMenu = (GridMenu) screen.getChild(2)) != null) {
                        Object obj;
                        // A null menu value closes the screen and ends dispatch.
                        if ((obj = gridMenu.getValue()) == null) {
                            screen.close();
                            break;
                        }
                        Object selected = null;
                        // Only a Vector value yields a selected element, and the index must pass
                        // StringUtil.isValidIndex; an out-of-range selectedIndex leaves selected
                        // null. Subtypes whose value is an Object[], Item, Event, Achievement,
                        // Reward or Paginator-based item read obj directly instead.
                        if (obj instanceof Vector) {
                            Vector vector = (Vector) obj;
                            if (StringUtil.isValidIndex(gridMenu.selectedIndex, vector)) {
                                selected = vector.elementAt(gridMenu.selectedIndex);
                            }
                        }
                        Label label;
                        String action;
                        // A missing header or header text ignores the command without closing the
                        // list.
                        if ((label = (Label) gridMenu.header) != null && (action = label.getText()) != null) {
                            byte questionType = screen.getSubType();
                            // Command 0 runs the full action for each subtype. Commands 4 and 5
                            // only refresh a preview in the else branch below. Every other command
                            // does nothing.
                            if (command != 4 && command != 5) {
                                if (command == 0) {
                                    // Subtypes 21, 22, 20, 23 and 26 close first and then act on
                                    // an Integer selection. Any other selection only closes.
                                    if (questionType == 21) {
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            handleArmyCommand(parent, ((Integer) selected).intValue());
                                        }
                                    } else if (questionType == 22) {
                                        screen.close();
                                        // Subtype 22 also needs a paginator with a record cache.
                                        // Only values 30105 and 30106 refresh the city; other
                                        // values are ignored.
                                        if (!(selected instanceof Integer) || paginator == null) {
                                            break;
                                        }
                                        Nation nation;
                                        if ((nation = paginator.getRecordCache()) != null) {
                                            switch (((Integer) selected).intValue()) {
                                                case 30105:
                                                case 30106:
                                                    Nation.refreshCity(nation);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else if (questionType == 20) {
                                        // Subtype 20 maps 30100 to opening the city numbered by
                                        // the paginator's category, and 30101 and 30102 to phases
                                        // 1 and 2.
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            switch (((Integer) selected).intValue()) {
                                                case 30100:
                                                    Nation.openCity(paginator.category);
                                                    break;
                                                case 30101:
                                                    Nation.setPhase(1);
                                                    break;
                                                case 30102:
                                                    Nation.setPhase(2);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else if (questionType == 19) {
                                        // Subtypes 19, 15 and 16 act first and close afterwards.
                                        // 15 and 16 both go to applyDefault with the parent.
                                        if (selected instanceof Integer) {
                                            handleBuildCommand(parent, ((Integer) selected).intValue());
                                        }
                                        screen.close();
                                    } else if (questionType == 15) {
                                        if (selected instanceof Integer) {
                                            applyDefault(parent, ((Integer) selected).intValue());
                                        }
                                        screen.close();
                                    } else if (questionType == 16) {
                                        if (selected instanceof Integer) {
                                            applyDefault(parent, ((Integer) selected).intValue());
                                        }
                                        screen.close();
                                    } else if (questionType == 13) {
                                        // Subtype 13 shows a detail text for the selected Item
                                        // without closing: its name, a newline and its description
                                        // with no player. When the item has more detail, a second
                                        // newline and a colored hint literal are appended. A null
                                        // selection closes instead.
                                        Item item;
                                        if ((item = (Item) selected) == null) {
                                            screen.close();
                                        } else {
                                            String string = new StringBuffer().append(item.getName())
                                                    .append("\n")
                                                    .append(item.getDescription((Player) null))
                                                    .toString();
                                            if (item.hasDetail()) {
                                                String line = new StringBuffer().append(string)
                                                        .append("\n")
                                                        .toString();
                                                string = new StringBuffer()
                                                        .append(line).append(
                                                                ColorText.colorize(
                                                                        "(Nhấn lựa chọn xem chi tiết)",
                                                                        16776960))
                                                        .toString();
                                            }
                                            ScreenBuilder.showDetail(screen, string);

                                            // When the selected row equals the marked row, the
                                            // item is also shared to chat under the paginator's
                                            // category.
                                            if (gridMenu.markedIndex == gridMenu.selectedIndex) {
                                                ChatMessage.shareItem(item, paginator.category);
                                            }
                                        }
                                    } else if (questionType == 14) {
                                        // Subtype 14 shows the quest description with flag false,
                                        // or closes on a null selection.
                                        Quest quest;
                                        if ((quest = (Quest) selected) != null) {
                                            ScreenBuilder.showDetail(screen, quest.getDescription(false));
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 3) {
                                        // Subtypes 3 and 56 expect obj to be an Object[] holding
                                        // the Player at index 0; subtype 3 also reads the Item at
                                        // index 1. Both close, and they act only when the action
                                        // text equals string 79.
                                        if (obj instanceof Object[]) {
                                            screen.close();
                                            if (action.equals(GameStrings.get(79))) {
                                                Character.upgradeItem((Player) ((Object[]) obj)[0],
                                                        (Item) ((Object[]) obj)[1], screen);
                                            }
                                        }
                                    } else if (questionType == 56) {
                                        if (obj instanceof Object[]) {
                                            screen.close();
                                            if (action.equals(GameStrings.get(79))) {
                                                TreeRow.open((Player) ((Object[]) obj)[0], parent);
                                            }
                                        }
                                    } else if (questionType == 10) {
                                        // Subtype 10 closes only when Squad.select accepts the
                                        // squad id for the current game. A refusal keeps the list
                                        // open.
                                        if (selected instanceof Integer) {
                                            int squadId = (Integer) selected;
                                            if (Squad.select(Game.getCurrent(), squadId)) {
                                                screen.close();
                                            }
                                        }
                                    } else if (questionType == 7) {
                                        // Subtype 7 expects an Event as obj and closes at once.
                                        // Only action texts 146 and 157 go further. They also need
                                        // the account player, its bag and bag item 17, and stop
                                        // quietly if any is missing.
                                        if (obj instanceof Event) {
                                            Event event = (Event) obj;
                                            screen.close();
                                            if (!action.equals(GameStrings.get(146))
                                                    && !action.equals(GameStrings.get(157))) {
                                                break;
                                            }
                                            Player player;
                                            Item vipItem;
                                            if ((player = AccountManager.player) == null || player.bag == null
                                                    || (vipItem = player.bag.getItem(17)) == null) {
                                                break;
                                            }
                                            // The literal fills each %U marker in the message that
                                            // follows.
                                            String string2 = "VIP";
                                            String string = GameUtil.format(
                                                    "Bạn không phải %U, không thể thực hiện thao tác này, có mở đặc quyền %U không?",
                                                    new String[] { string2, string2 });
                                            // An expiry time at or before now counts as expired,
                                            // and the player gets a confirm prompt. The prompt
                                            // text switches to the second message when the vip
                                            // level is above 0. On result 10 all screens close and
                                            // the item menu opens for that bag item. With time
                                            // left, the event is joined or requested instead.
                                            if (vipItem.expireTime - System.currentTimeMillis() <= 0L) {
                                                if (player.getVipLevel() > 0) {
                                                    string = GameUtil.format(
                                                            "Đặc quyền %U đã hết hạn, sau khi duy trì có thể tiếp tục hưởng đặc quyền %U! Có duy trì %U không?",
                                                            new String[] { string2, string2,
                                                                    string2 });
                                                }
                                                if (ScreenBuilder.confirm(
                                                        GameStrings.get(15),
                                                        string,
                                                        3) == 10) {
                                                    ScreenBuilder.closeAll();
                                                    Character.showItemMenu(vipItem, null);
                                                }
                                            } else {
                                                // A closed event is requested from the server only
                                                // when it has a packet, and a reply, if one arrives,
                                                // goes to handleResponse. An open event is joined
                                                // with its code narrowed to short.
                                                if (!event.isOpen()) {
                                                    Packet response;
                                                    if (event.hasPacket()
                                                            && PacketFactory.send(PacketFactory.intPacketN(event.id))
                                                            && (response = PacketFactory.receive()) != null) {
                                                        PacketFactory.handleResponse(response);
                                                    }
                                                    break;
                                                }
                                                AccountManager.joinEvent((short) event.code, null);
                                            }
                                        }
                                    } else if (questionType == 4) {
                                        // Subtype 4 accepts an Item or ShopItem value and hands it
                                        // with the action text to handleAction for the screen's
                                        // parent, after closing.
                                        if (obj instanceof Item
                                                || obj instanceof ShopItem) {
                                            screen.close();
                                            handleAction(screen.getParent(), obj, action);
                                        }
                                    } else if (questionType == 17) {
                                        // Subtype 17 identifies an item. obj is the target Item.
                                        // The paginator supplies the item being identified, its
                                        // player, and the category used as the request's first
                                        // byte. Action text 4 closes, 152 opens the item action
                                        // with this screen, 153 identifies, and other texts do
                                        // nothing.
                                        Item target = (Item) obj;
                                        if (paginator == null || target == null) {
                                            screen.close();
                                            break;
                                        }
                                        Item item = paginator.getSelectedItem();
                                        Player player = paginator.getPlayer();
                                        byte ex = (byte) paginator.category;
                                        if (action.equals(GameStrings.get(4))) {
                                            screen.close();
                                        } else if (action.equals(GameStrings.get(152))) {
                                            AccountManager.openItemAction(parent, player, target, screen);
                                        } else {
                                            if (!action.equals(GameStrings.get(153))) {
                                                break;
                                            }
                                            // The result text and the updates happen only when the
                                            // request was sent. compareText runs before the local
                                            // item is changed, so it compares the current item
                                            // with the target.
                                            if (PacketFactory.send(PacketFactory.createIdentifyRequest(ex,
                                                    target.position, target.uid, true))) {
                                                String string = new StringBuffer()
                                                        .append(ColorText.colorize("Kết quả giám định ",
                                                                65280))
                                                        .append("\n").append(Item.compareText(item, target, (byte) 1))
                                                        .toString();
                                                // Category 1 puts the target into the player's bag
                                                // at the target's position and sends event 50 to the
                                                // parent when there is one. Any other category
                                                // copies the target's data into the paginator's
                                                // item, leaving the bag untouched.
                                                if (ex == 1) {
                                                    player.bag.replaceItem(item, target.position);
                                                    if (parent != null) {
                                                        parent.sendEvent(50);
                                                    }
                                                } else {
                                                    item.copyFrom(target);
                                                }
                                                ScreenBuilder.showIdentifyResult(parent, target, player,
                                                        screen, item, 2, string);
                                            }
                                        }
                                    } else if (questionType == 50) {
                                        // Subtype 50 passes the selected gem and the equipment
                                        // stored as screen data to selectGem, without closing. A
                                        // null gem closes.
                                        Item gem = (Item) selected;
                                        Item equipment = (Item) screen.getData();
                                        if (gem == null) {
                                            screen.close();
                                            break;
                                        }
                                        AccountManager.selectGem(gem, equipment, screen);
                                    } else if (questionType == 1) {
                                        // Subtype 1 inlays the selected gem into the equipment
                                        // stored as screen data. With no gem selected, the list
                                        // closes, after calling replaceGem when the action text
                                        // equals the literal compared here.
                                        Item gem = (Item) selected;
                                        Item equipment = (Item) screen.getData();
                                        if (gem == null) {
                                            if (action.equals("Thay bảo thạch")) {
                                                AccountManager.replaceGem(equipment, parent);
                                            }
                                            screen.close();
                                            break;
                                        }
                                        // The confirmation is shown only when the equipment has a
                                        // failed inlay, and any answer other than 20 proceeds.
                                        // After the inlay, the text collected in the buffer is
                                        // shown, and the screens found for types 4 and 2 are
                                        // redrawn for the account player.
                                        if (!equipment.hasFailedInlay() || ScreenBuilder.confirm(
                                                GameStrings.get(1),
                                                GameUtil.format(
                                                        "Mi đồng ý khảm nạm sao? \nThuộc tính bảo thạch hiện tại: \n%U",
                                                        new StringBuffer()
                                                                .append(ColorText.colorize(equipment.getGemText(true), 65280))
                                                                .append("\n").append(
                                                                        ColorText.colorize(
                                                                                "Trang bị này lần trước khảm thất bại, nếu tiếp tục khảm sẽ xóa thuộc tính khảm lúc trước, tính toán lại",
                                                                                16711680))
                                                                .toString()),
                                                6) != 20) {
                                            StringBuffer stringBuffer2 = new StringBuffer();
                                            AccountManager.inlayGem(AccountManager.player,
                                                    equipment, gem, stringBuffer2);
                                            ScreenBuilder.showPlayerMessage(screen,
                                                    AccountManager.player,
                                                    stringBuffer2.toString(), false);
                                            ScreenBuilder.updateItemView(
                                                    ScreenBuilder.findScreen(4),
                                                    AccountManager.player,
                                                    equipment, false);
                                            ScreenBuilder.updateView(
                                                    ScreenBuilder.findScreen(2),
                                                    AccountManager.player,
                                                    false);
                                        }
                                    } else if (questionType == 0) {
                                        // Subtype 0 expects an Object[] with the Item at index 0.
                                        // For action 23 it also expects an int[] at index 1, whose
                                        // element 2 is passed separately along with the whole
                                        // array. Action 125 instead adds the item to the Paginator
                                        // stored as the parent's data, selects it, and refreshes
                                        // the parent with title string 114. A missing parent or
                                        // Paginator ends quietly.
                                        if (obj instanceof Object[]) {
                                            Object[] objs = (Object[]) obj;
                                            screen.close();
                                            if (!action.equals(GameStrings.get(125))) {
                                                if (action.equals(GameStrings.get(23))) {
                                                    Item item = (Item) objs[0];
                                                    int[] params = (int[]) objs[1];
                                                    ShopItem.openPurchase(screen.getParent(), item,
                                                            params[2], params);
                                                }
                                                break;
                                            }
                                            if (parent == null) {
                                                break;
                                            }
                                            Paginator target;
                                            if ((target = (Paginator) parent.getData()) != null) {
                                                target.addItem((Item) objs[0]);
                                                target.selectItem((Item) objs[0]);
                                                refreshWithTitle(parent, GameStrings.get(114));
                                            }
                                        }
                                    } else if (questionType == 23) {
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            handleCityCommand(parent, ((Integer) selected).intValue());
                                        }
                                    } else if (questionType == 24) {
                                        // Subtype 24 reserves three negative values as shortcuts:
                                        // -10 becomes command 30110, -11 becomes 902 and -12
                                        // becomes 903. Any other value, for example 7, is opened
                                        // as a city id.
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            int cityValue = ((Integer) selected).intValue();
                                            if (cityValue == -10) {
                                                handleCityCommand(parent, 30110);
                                            } else if (cityValue == -11) {
                                                handleCityCommand(parent, 902);
                                            } else if (cityValue == -12) {
                                                handleCityCommand(parent, 903);
                                            } else {
                                                Nation.openCity(cityValue);
                                            }
                                        }
                                    } else if (questionType == 25) {
                                        // Subtype 25 closes before applying the default, whereas
                                        // 15 and 16 apply first.
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            applyDefault(parent, ((Integer) selected).intValue());
                                        }
                                    } else if (questionType == 26) {
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            handleCityEvent(parent, (Integer) selected);
                                        }
                                    } else if (questionType == 28) {
                                        // Subtype 28 maps 11185 to openForge, and 11186, 11188 and
                                        // 11189 to openForgeMode with mode bytes 0, 1 and 2. This
                                        // branch does not close the list itself; a non-Integer
                                        // selection closes it.
                                        if (!(selected instanceof Integer)) {
                                            screen.close();
                                            break;
                                        }
                                        switch (((Integer) selected).intValue()) {
                                            case 11185:
                                                AccountManager.openForge(parent, screen);
                                                break;
                                            case 11186:
                                                AccountManager.openForgeMode(parent, screen, (byte) 0);
                                                break;
                                            case 11188:
                                                AccountManager.openForgeMode(parent, screen, (byte) 1);
                                                break;
                                            case 11189:
                                                AccountManager.openForgeMode(parent, screen, (byte) 2);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (questionType == 29) {
                                        // Subtype 29 closes and acts only on the value 1.
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            if (((Integer) selected).intValue() == 1) {
                                                AccountManager.requestMarriage();
                                            }
                                        }
                                    } else if (questionType == 30 || questionType == 31) {
                                        // Subtypes 30 and 31 share handleRankingOption, and 53 and
                                        // 54 share handleActivityOption. Both pairs close before
                                        // acting.
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            handleRankingOption(parent, ((Integer) selected).intValue());
                                        }
                                    } else if (questionType == 53 || questionType == 54) {
                                        screen.close();
                                        if (selected instanceof Integer) {
                                            handleActivityOption(parent, ((Integer) selected).intValue());
                                        }
                                    } else if (questionType == 27) {
                                        // Subtype 27 needs an Item selection, a parent and a
                                        // paginator. Picking a row other than the marked one shows
                                        // the item's description and keeps the list open. Picking
                                        // the marked row compares it with the paginator's equipped
                                        // item and then closes.
                                        if (!(selected instanceof Item) || parent == null || paginator == null) {
                                            screen.close();
                                            break;
                                        }
                                        Item item = (Item) selected;
                                        if (gridMenu.selectedIndex != gridMenu.markedIndex) {
                                            ScreenBuilder.showDetail(screen, AccountManager.describeItem(item));
                                            break;
                                        }
                                        AccountManager.showItemCompare(parent, paginator.getEquipped(), item);
                                        screen.close();
                                    } else if (questionType == 32) {
                                        // Subtypes 32 to 35, 57, 58, 37 and 47 share one shape.
                                        // They act when the selection has the expected type, and a
                                        // parent where that is checked. They close in every
                                        // outcome.
                                        if (selected instanceof Integer && parent != null) {
                                            screen.close();
                                            handleOptionToggle(parent, ((Integer) selected).intValue());
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 33) {
                                        if (selected instanceof int[]) {
                                            Character.applyOptions(screen, (int[]) selected);
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 34) {
                                        if (selected instanceof Integer) {
                                            Character.applyFlag(((Integer) selected).intValue());
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 57) {
                                        if (selected instanceof Integer) {
                                            handleGem(parent, (Integer) selected);
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 58) {
                                        if (selected instanceof Integer) {
                                            handleRelic(parent, (Integer) selected);
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 35) {
                                        if (selected instanceof Integer && parent != null) {
                                            Character.selectOption(parent, ((Integer) selected).intValue());
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 36) {
                                        // Subtype 36 is a luck draw. The selected Integer is the
                                        // draw type, and a failed session check or type 0 sends
                                        // nothing. The parent's paginator must supply the LuckDraw
                                        // that holds the trial costs.
                                        if (!(selected instanceof Integer) || parent == null) {
                                            screen.close();
                                            break;
                                        }
                                        int drawType = (Integer) selected;
                                        if (!SessionCheck.verifySession()) {
                                            break;
                                        }
                                        ScreenBuilder owner = screen.getParent();
                                        if (screen != null && drawType != 0 && owner != null) {
                                            Paginator ownerPaginator;
                                            LuckDraw spin;
                                            if ((ownerPaginator = owner.getPaginator()) == null
                                                    || (spin = ownerPaginator.getLuckDraw()) == null) {
                                                break;
                                            }
                                            // Types 2 and 3 ask to confirm a cost first. For type
                                            // 2, a decline (20) ends. Acceptance returns unless
                                            // Piece.hasEnough passes with leafTrials as its second
                                            // argument, and continues when it does. For type 3,
                                            // the draw continues only on acceptance and when
                                            // Piece.hasEnough passes with silverTrials as its
                                            // third argument. Other types skip the prompt.
                                            switch (drawType) {
                                                case 2:
                                                    if (ScreenBuilder.confirm(
                                                            GameStrings.get(15),
                                                            GameUtil.format(
                                                                    "Tiếp tục thao tác bạn cần chi %U, đồng ý không?",
                                                                    ColorText.colorize(new StringBuffer()
                                                                            .append(Piece.getCurrencyName(12))
                                                                            .append(spin.leafTrials)
                                                                            .toString(),
                                                                            16711680)),
                                                            3) != 20) {
                                                        if (!Piece.hasEnough(0, spin.leafTrials, 0)) {
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                    break screenSwitch;
                                                case 3:
                                                    if (ScreenBuilder.confirm(
                                                            GameStrings.get(15),
                                                            GameUtil.format(
                                                                    "Tiếp tục thao tác bạn cần chi %U, đồng ý không?",
                                                                    ColorText.colorize(new StringBuffer()
                                                                            .append(Piece.getCurrencyName(13))
                                                                            .append(spin.silverTrials)
                                                                            .toString(),
                                                                            16711680)),
                                                            3) != 20 && Piece.hasEnough(0, 0, spin.silverTrials)) {
                                                        break;
                                                    }
                                                    break screenSwitch;
                                                default:
                                                    break;
                                            }
                                            // Request 11063 carries only the draw type as a byte.
                                            Packet fullPacket = new Packet(11063);
                                            fullPacket.write((byte) drawType);
                                            Packet response;
                                            // A failed send or a missing reply ends without any
                                            // message.
                                            if (!PacketFactory.send(fullPacket) || (response = PacketFactory.receive()) == null) {
                                                break;
                                            }
                                            // The reply is read strictly in order. First comes a
                                            // short status; a negative status means an error
                                            // string follows. Then an int that must be above 0 for
                                            // a result, followed by the old and new numbers, the
                                            // bytes ex and ey, and a flag saying whether rewards
                                            // follow. Reading out of order would misread every
                                            // later field.
                                            if (response.readShort() >= 0) {
                                                if (response.readInt() > 0) {
                                                    int oldNumber = response.readInt();
                                                    int newNumber = response.readInt();
                                                    byte ex = response.readByte();
                                                    byte ey = response.readByte();
                                                    boolean celePackConsumed = response.readBoolean();
                                                    String rewardText = "";
                                                    // Rewards are read with readRewards(response, 2)
                                                    // only when the flag is set, and they are the last
                                                    // thing read.
                                                    if (celePackConsumed) {
                                                        rewardText = GameUtil.format(
                                                                "\nPhần thưởng thần bí nhận được: %U",
                                                                PacketFactory.readRewards(response, 2));
                                                    }
                                                    String string = "";
                                                    // A positive ey appends a line that includes ey as
                                                    // its count.
                                                    if (ey > 0) {
                                                        string = new StringBuffer()
                                                                .append("\n")
                                                                .append(GameUtil.format(
                                                                        " Tiếp tục thử /c00ff00%U/p lần sẽ nhận được phần thưởng thần bí ",
                                                                        new StringBuffer()
                                                                                .append(ey)
                                                                                .append("")
                                                                                .toString()))
                                                                .toString();
                                                    }
                                                    // An old number of 0 is shown as the fixed literal
                                                    // instead of the digit.
                                                    String string2 = "Không";
                                                    if (oldNumber != 0) {
                                                        string2 = new StringBuffer()
                                                                .append(oldNumber)
                                                                .append("")
                                                                .toString();
                                                    }
                                                    // The new number takes color 65280 unless it is
                                                    // lower than the old one, when it takes 16711680.
                                                    // For example, old 40 and new 25 use 16711680, while
                                                    // old 25 and new 40, or two equal numbers, use
                                                    // 65280.
                                                    int color = 65280;
                                                    if (oldNumber > newNumber) {
                                                        color = 16711680;
                                                    }
                                                    ScreenBuilder.showMessage(new StringBuffer()
                                                            .append(GameUtil.format(
                                                                    "Số cũ: %U \n Số mới:  %U\n  Hôm nay mi đã thử vận may %U lần",
                                                                    new String[] {
                                                                            string2,
                                                                            ColorText.colorize(new StringBuffer()
                                                                                    .append(newNumber)
                                                                                    .append("")
                                                                                    .toString(), color),
                                                                            new StringBuffer()
                                                                                    .append(ex)
                                                                                    .append("")
                                                                                    .toString() }))
                                                            .append(string)
                                                            .append(rewardText)
                                                            .toString());
                                                    // After the message, the owner's paginator reloads,
                                                    // the owner screen redraws, and the draw is shown
                                                    // again on this screen. This path never closes the
                                                    // list.
                                                    ownerPaginator.reload();
                                                    ScreenBuilder.refreshScreen(owner);
                                                    ownerPaginator.getLuckDraw().show(screen, true);
                                                }
                                                // A non-negative status with a count of 0 or less
                                                // shows nothing.
                                                break;
                                            }
                                            ScreenBuilder.showMessage(response.readString());
                                        }
                                    } else if (questionType == 37) {
                                        if (selected instanceof Integer && parent != null) {
                                            handleRankAction(parent, ((Integer) selected).intValue());
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 41) {
                                        // Subtype 41 sends request 16007 with the parent
                                        // paginator's event id and the choice as a byte, shows the
                                        // reply string, and closes in every case.
                                        if (selected instanceof Integer && parent != null) {
                                            int choice = (Integer) selected;
                                            Paginator ownerPaginator;
                                            Event event;
                                            if (parent != null && (ownerPaginator = parent.getPaginator()) != null
                                                    && (event = ownerPaginator.getEvent()) != null) {
                                                Packet request = new Packet(16007);
                                                request.write(event.id);
                                                request.write((byte) choice);
                                                Packet response;
                                                if (PacketFactory.send(request) && (response = PacketFactory.receive()) != null) {
                                                    ScreenBuilder.showMessage(response.readString());
                                                }
                                            }
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 40) {
                                        if (!(selected instanceof Integer)) {
                                            screen.close();
                                        } else {
                                            ((Integer) selected).intValue();
                                            screen.close();
                                        }
                                    } else if (questionType == 42) {
                                        // Subtype 42 expects a Piece and a Photo in obj. Action
                                        // texts 52, 209 and 210 use that photo, use all photos, or
                                        // remove the photo, and then the list closes.
                                        if (obj instanceof Object[] && parent != null) {
                                            Object[] s7f = (Object[]) obj;
                                            Piece piece = (Piece) s7f[0];
                                            Photo photo = (Photo) s7f[1];
                                            if (action.equals(GameStrings.get(52))) {
                                                Photo.usePhoto(piece, photo, parent);
                                            } else if (action.equals(GameStrings.get(209))) {
                                                Photo.useAllPhotos(piece, parent);
                                            } else if (action.equals(GameStrings.get(210))) {
                                                Photo.removePhoto(piece, parent);
                                            }
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 43) {
                                        // Subtype 43 compares the action text with two literals.
                                        // The first runs command 11036 for the piece through
                                        // handleCommand. The second opens the card editor only
                                        // when the card allows recreation.
                                        if (obj instanceof Object[] && parent != null) {
                                            Object[] s7f2 = (Object[]) obj;
                                            Piece piece = (Piece) s7f2[0];
                                            Card card = (Card) s7f2[1];
                                            if (action.equals("Xem thiệp đã có")) {
                                                handleCommand(screen, 11036, piece);
                                            } else if (action.equals("Tạo lại thiệp") && card.canRecreate()) {
                                                ScreenBuilder.showCardEditor(piece, card);
                                            }
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 44) {
                                        // Subtypes 44, 45, 48 and 49 hand the action text to a
                                        // handler and leave closing to it; action text 4 closes
                                        // here instead. Subtype 46 closes after its handler
                                        // returns.
                                        if (obj instanceof Object[] && parent != null && !action.equals(GameStrings.get(4))) {
                                            Object[] s7f3 = (Object[]) obj;
                                            Skill.handleOption((Player) s7f3[0], (Skill) s7f3[1], screen, action);
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 45) {
                                        if (obj instanceof Object[] && !action.equals(GameStrings.get(4))) {
                                            Object[] s7f4 = (Object[]) obj;
                                            AccountManager.handleBeastOption(action, screen, (Beast) s7f4[1],
                                                    (Vector) s7f4[2], (Vector) s7f4[3], (Item) s7f4[4]);
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 46) {
                                        if (obj instanceof Object[] && !action.equals(GameStrings.get(4))) {
                                            Object[] s7f5 = (Object[]) obj;
                                            AccountManager.handleBeastItem(action, (Beast) s7f5[0], (Item) s7f5[1]);
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 47) {
                                        if (selected instanceof Integer && parent != null) {
                                            handleFeature(parent, ((Integer) selected).intValue(), null);
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 48) {
                                        if (obj instanceof Object[] && !action.equals(GameStrings.get(4))) {
                                            Object[] s7f6 = (Object[]) obj;
                                            AccountManager.handleBeastEquip((Beast) s7f6[0], (Item) s7f6[1], action);
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 49) {
                                        if (obj instanceof Object[] && parent != null && !action.equals(GameStrings.get(4))) {
                                            Object[] s7f7 = (Object[]) obj;
                                            AccountManager.handleItemOption(screen, (Item) s7f7[0], action, (Player) s7f7[1]);
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 51) {
                                        // Subtype 51 works on an Achievement. One literal opens
                                        // top-up, text 67 claims it, and text 185 shows it while
                                        // keeping the list open. Text 4 or a missing parent
                                        // closes.
                                        if (!(obj instanceof Achievement) || parent == null || action.equals(GameStrings.get(4))) {
                                            screen.close();
                                        } else if (action.equals("Nạp thẻ ")) {
                                            ScreenBuilder.openTopUp();
                                            screen.close();
                                        } else if (action.equals(GameStrings.get(67))) {
                                            Achievement.claim(parent, (Achievement) obj);
                                            screen.close();
                                        } else if (action.equals(GameStrings.get(185))) {
                                            ((Achievement) obj).show(parent, true);
                                        }
                                    } else if (questionType == 52) {
                                        // Subtype 52 closes the parent, not this list, before
                                        // claiming the reward by its id and count. Other action
                                        // texts leave both screens open.
                                        if (obj instanceof Reward && parent != null && !action.equals(GameStrings.get(4))) {
                                            Reward reward = (Reward) obj;
                                            if (action.equals(GameStrings.get(157))) {
                                                parent.close();
                                                Reward.claim(reward.id, reward.count);
                                            }
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 55) {
                                        // Subtype 55 sends request 11511 with the building's group
                                        // id, slot id, the account's bonusB and the building
                                        // index. The reply decodes into a fresh Beast stored on
                                        // the building, and a short slot and a byte kind follow
                                        // it. Those two are copied into the beast with the
                                        // building's index before refresh and display in mode 4.
                                        if (selected instanceof Building && parent != null && !action.equals(GameStrings.get(4))) {
                                            Building building = (Building) selected;
                                            if (parent != null && building != null) {
                                                Packet request = new Packet(11511);
                                                request.write(building.groupId);
                                                request.write(building.slotId);
                                                request.write(AccountManager.bonusB);
                                                request.write(building.index);
                                                Packet response;
                                                if (PacketFactory.send(request) && (response = PacketFactory.receive()) != null) {
                                                    building.beast = new Beast(null);
                                                    Beast.decode(response, building.beast);
                                                    short slot = response.readShort();
                                                    byte kind = response.readByte();
                                                    if (building.beast != null) {
                                                        building.beast.slot = slot;
                                                        building.beast.kind = kind;
                                                        building.beast.index = building.index;
                                                        building.beast.refresh();
                                                        ScreenBuilder.showBeast(building.beast, parent, (byte) 4);
                                                    }
                                                }
                                            }
                                            screen.close();
                                        } else {
                                            screen.close();
                                        }
                                    } else if (questionType == 59) {
                                        // Subtype 59 opens the trade slot for the selected
                                        // SlotInfo. A wrong selection, a missing parent or action
                                        // text 4 closes.
                                        if (!(selected instanceof SlotInfo) || parent == null || action.equals(GameStrings.get(4))) {
                                            screen.close();
                                        } else {
                                            TradeInfo.openSlot(parent, (SlotInfo) selected);
                                            screen.close();
                                        }
                                    }
                                }
                            } else {
                                // Commands 4 and 5 only update the preview and never close.
                                // Subtype 13 shows the item text, 14 the quest text, and 27 the
                                // item description when a parent and paginator exist.
                                if (questionType == 13) {
                                    Item item;
                                    if ((item = (Item) selected) != null) {
                                        String string = new StringBuffer().append(item.getName()).append("\n")
                                                .append(item.getDescription((Player) null)).toString();
                                        if (item.hasDetail()) {
                                            String line = new StringBuffer().append(string).append("\n").toString();
                                            string = new StringBuffer().append(line)
                                                    .append(ColorText.colorize("(Nhấn lựa chọn xem chi tiết)",
                                                            16776960)).toString();
                                        }
                                        ScreenBuilder.showDetail(screen, string);
                                    }
                                    break;
                                }
                                if (questionType == 14) {
                                    Quest quest;
                                    if ((quest = (Quest) selected) != null) {
                                        ScreenBuilder.showDetail(screen, quest.getDescription(false));
                                    }
                                    break;
                                }
                                if (questionType == 27) {
                                    if (selected instanceof Item && parent != null && paginator != null) {
                                        ScreenBuilder.showDetail(screen, AccountManager.describeItem((Item) selected));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                return;
            }
            // The remaining types forward the screen and command to their own handler. A few pairs
            // share one handler: 68 with 207, and 215 with 217.
            case 16:
                handleRecordScreen(screen, command);
                return;
            case 18:
                handleRankScreen(screen, command);
                return;
            // Types 21, 41 and 113 are accepted and ignored.
            case 21:
                return;
            case 35:
                handleMailScreen(screen, command);
                return;
            case 36:
                handleBattleInfo(screen, command);
                return;
            case 37:
                // The buff and item-action handlers take an extra PromptForm, passed as null from
                // here.
                handleBuffScreen(screen, command, (PromptForm) null);
                return;
            case 41:
                return;
            case 42:
                handleItemUseScreen(screen, command);
                return;
            case 43:
                handleGiftScreen(screen, command);
                return;
            case 44:
                handleTeamScreen(screen, command);
                return;
            case 46:
                handleFriendScreen(screen, command);
                return;
            case 54:
                applyStateChange(screen, command);
                return;
            case 55:
                applyEffect(screen, command);
                return;
            case 60:
                handlePlayerAction(screen, command);
                return;
            case 61:
                applyValue(screen, command);
                return;
            case 63:
                handlePartyAction2(screen, command);
                return;
            case 64:
                handleShopAction2(screen, command);
                return;
            case 66:
                handleSettingsScreen(screen, command);
                return;
            case 68:
            case 207:
                handleMenuAction(screen, command);
                return;
            case 72:
                handleDisplayToggle(screen, command);
                return;
            case 73:
                handleItemUse2(screen, command);
                return;
            case 74:
                applyTownAction(screen, command);
                return;
            case 76:
                handleTradeRequest(screen, command);
                return;
            case 79:
                handleCityAction(screen, command);
                return;
            case 81:
                handleOptionSelection(screen, command);
                return;
            case 82:
                handleFriendAction(screen, command);
                return;
            case 83:
                handleChatAction(screen, command);
                return;
            case 84:
                handleCommentAction(screen, command);
                return;
            case 85:
                handleTradeAction2(screen, command);
                return;
            case 86:
                handleListNavigation(screen, command);
                return;
            case 87:
                handleSlotAction(screen, command);
                return;
            case 88:
                handleMenuCommand(screen, command);
                return;
            case 89:
                handleSkillAction(screen, command);
                return;
            case 90:
                handleItemUse(screen, command);
                return;
            case 91:
                handleShopAction(screen, command);
                return;
            case 92:
                handlePartyAction(screen, command);
                return;
            case 93:
                handleTradeAction(screen, command);
                return;
            case 94:
                handleEventR(screen, command);
                return;
            case 95:
                handleBagSort(screen, command);
                return;
            case 96:
                handleItemAction(screen, command, (PromptForm) null);
                return;
            case 97:
                handleQuestList(screen, command);
                return;
            case 98:
                handleShortcutKey(screen, command);
                return;
            case 102:
                handleClose(screen);
                return;
            case 103:
                handleMapScreen(screen, command);
                return;
            case 104:
                handleTaskScreen(screen, command);
                return;
            case 107:
                applyPalette(screen, command);
                return;
            case 111:
                handleSkillUse(screen, command);
                return;
            case 112:
                handleSkillTargetScreen(screen, command);
                return;
            case 113:
                return;
            case 114:
                handleSkillAction2(screen, command);
                return;
            case 115:
                dispatchTopup(screen, command);
                return;
            case 116:
                dispatchAchievement(screen, command);
                return;
            case 117:
                handleEventN(screen, command);
                return;
            case 118:
                dispatchItemUse(screen, command);
                return;
            case 120:
                handleEventQ(screen, command);
                return;
            case 121:
                dispatchFusion(screen, command);
                return;
            case 122:
                dispatchGameMenu(screen, command);
                return;
            case 123:
                handleStorageScreen(screen, command);
                return;
            case 124:
                handleAuctionScreen(screen, command);
                return;
            case 125:
                dispatchRune(screen, command);
                return;
            case 126:
                dispatchMail(screen, command);
                return;
            case 128:
                dispatchTrade(screen, command);
                return;
            case 129:
                // This break ends the method just as return would, since nothing follows the
                // switch.
                handlePartnerUpgrade(screen, command);
                break;
            case 130:
                handleEventDelete(screen, command);
                return;
            case 131:
                handleShopScreen(screen, command);
                return;
            case 132:
                handleDungeonScreen(screen, command);
                return;
            case 133:
                handleEventCodeScreen(screen, command);
                return;
            case 135:
                handleFusionScreen(screen, command);
                return;
            case 136:
                handleMapListScreen(screen, command);
                return;
            case 140:
                handleTaskMenuScreen(screen, command);
                return;
            case 141:
                handleErrorInfoScreen(screen, command);
                return;
            case 143:
                handleCharacterScreen(screen, command);
                return;
            case 200:
                handleBagUpgradeScreen(screen, command);
                return;
            case 201:
                handleBagScreen(screen, command);
                return;
            case 202:
                handleCustomScreen(screen, command);
                return;
            case 203:
                handleBagRecordScreen(screen, command);
                return;
            case 204:
                handleItemRecordScreen(screen, command);
                return;
            case 205:
                handleRewardScreen(screen, command);
                return;
            case 206:
                handleRankingScreen(screen, command);
                return;
            case 208:
                handleGuildScreen(screen, command);
                return;
            case 209:
                handleArenaScreen(screen, command);
                return;
            // Type 211 acts on command 0 using the selected component's id. Ids 8 and 9 show the
            // range 3 to 9, and 18 and 19 show the range 10 to 19, each passing the chosen id. Any
            // other id goes to handleCommand with a null screen.
            case 211: {
                Component comp;
                if (screen != null && command == 0 && (comp = screen.getSelected()) != null) {
                    int listId = comp.getId();
                    switch (listId) {
                        case 8:
                        case 9:
                            showRangeList(screen, 3, 9, listId);
                            break screenSwitch;
                        case 18:
                        case 19:
                            showRangeList(screen, 10, 19, listId);
                            break screenSwitch;
                        default:
                            handleCommand(null, listId, null);
                            break;
                    }
                }
                return;
            }
            // Type 212 closes all screens before running the selected id through handleCommand,
            // still passing this screen as the first argument.
            case 212: {
                Component comp;
                if (command == 0 && (comp = screen.getSelected()) != null) {
                    int commandId = comp.getId();
                    ScreenBuilder.closeAll();
                    handleCommand(screen, commandId, null);
                }
                return;
            }
            case 213:
                handleSignInScreen(screen, command);
                return;
            case 214:
                handleVipScreen(screen, command);
                return;
            case 215:
            case 217:
                handleActivityScreen(screen, command);
                return;
            case 216:
                handleWelfareScreen(screen, command);
                return;
            // Unlisted types ignore the command.
            default:
                break;
        }
    }
}

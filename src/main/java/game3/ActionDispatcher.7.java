package game3;

import java.util.Vector;

public final class ActionDispatcher implements CommandHandler {
    private static ActionDispatcher instance;

    private static void applyItemEffect(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        MailMessage msg;
        if ((msg = bw.getRenderer()) == null) return;

        if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;

            int currentId;
            switch (currentId = current.getId()) {
                case 5502:
                    MailMessage.handleAction(target, msg, null, 11083);
                    break;
                case 5508:
                    ClipPanel pb;
                    // Cell 5508 needs a ClipPanel child holding an item; without one the method
                    // returns before the GridList check below.
                    if ((pb = (ClipPanel) current.getChild()) == null || pb.getValue() == null) return;
                    MailMessage.handleAction(target, msg, (Item3) pb.getValue(), 910);
                    break;
                case 11298:
                    MailMessage.handleAction(target, msg, null, 11298);
                    break;
                case 11082:
                    MailMessage.handleAction(target, msg, null, 11082);
                    break;
            }

            Widget sourceComp;
            // Independently of the switch above, a GridList child with id 5511 sends the Integer
            // value of its selected row as the mail action id.
            if ((sourceComp = current.getChild()) != null &&
                    (sourceComp instanceof GridList) &&
                    sourceComp.getId() == 5511) {
                Widget sel;
                if ((sel = (TextWidget) ((GridList) sourceComp).selected) == null) return;
                int actionId = (Integer) sel.getValue();
                MailMessage.handleAction(target, msg, null, actionId);
            }
        }
    }

    private static void applyPlayerUpdate(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        MailMessage msg;
        if ((msg = bw.getRenderer()) == null) return;

        // Actions 1 and 14 refresh player inventory slot group 1 and redraw.
        if (action == 1 || action == 14) {
            Inventory.refresh(GameContext.player, 1);
            target.markDirty();
        } else if (action == 117) {
            Item3 item;
            if ((item = bw.getSourceModel()) == null) return;
            // The pending source item is cleared before the attach attempt, so it is dropped even
            // when no slot takes it.
            bw.setReader((Item3) null);

            boolean attached = false;
            int index;
            // If the item is already attached, it is written back at its existing index and the
            // method returns, so one item never fills two slots.
            if ((index = msg.indexOfAttachment(item)) >= 0) {
                msg.setAttachment(item, index);
                Screen.fillPlayerStats(target);
                return;
            }

            int currentId;
            if ((currentId = target.getCurrentCell().getId()) == 15) {
                boolean nameId = false;
                // store the item in the first free attachment slot
                Item3 dateId = item;
                MailMessage rec = msg;
                if (dateId != null) {
                    if (rec.attachments == null) {
                        // A message with no attachment array gets three slots on first use, so
                        // cell 15 can hold at most three items.
                        rec.attachments = new Item3[3];
                    }
                    int i = 0;
                    // Scans for the first null slot; if all slots are filled the item is not
                    // stored, attached stays false and the stats view is not refilled.
                    while (i < rec.attachments.length) {
                        if (rec.attachments[i] == null) {
                            rec.attachments[i] = dateId;
                            nameId = true;
                            break;
                        }
                        i++;
                    }
                }
                attached = nameId;
            } else {
                GridList sourceComp;
                sourceComp = target.getInputCell(1);
                // The attach target here is the row selected in input cell 1; the message's own
                // setAttachment decides whether that index is accepted.
                attached = msg.setAttachment(item, sourceComp.selectedIndex);
            }

            if (attached) {
                Screen.fillPlayerStats(target);
            }
        } else if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            int currentId = current.getId();

            switch (currentId) {
                case 2:
                case 3: {
                    Packet result;
                    // Both range edits need the connection check and a confirmed form; the form
                    // result is read as start then end, in that order.
                    if (ConnectCheck.checkReady()
                            && (result = ActionForm.runModal(ActionForm.rangeForm(msg.rangeStart, msg.rangeEnd))) != null) {
                        msg.rangeStart = result.readInt();
                        msg.rangeEnd = result.readInt();
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 4:
                    Screen.openItemPicker((byte) 1, target);
                    break;
                case 5: {
                    Packet result;
                    // The title form returns the text first, then its kind as an int narrowed to a
                    // byte.
                    if ((result = ActionForm.runModal(ActionForm.titleForm(msg.getTitle(), msg.titleKind))) != null) {
                        msg.setTitle(result.readString());
                        msg.titleKind = (byte) result.readInt();
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 6:
                    msg.setTitle("");
                    Screen.fillPlayerStats(target);
                    break;
                case 7:
                case 8: {
                    Packet result;
                    if (ConnectCheck.checkReady()
                            && (result = ActionForm.runModal(ActionForm.secondRangeForm(msg.secondRangeStart, msg.secondRangeEnd))) != null) {
                        msg.secondRangeStart = result.readInt();
                        msg.secondRangeEnd = result.readInt();
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 9: {
                    Packet result;
                    if ((result = ActionForm.runModal(ActionForm.bodyForm(msg.getBody()))) != null) {
                        msg.setBody(result.readString());
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 10:
                    MailMessage.handleAction(target, msg, null, 11085);
                    break;
                case 11:
                case 15:
                    Screen.openAttachmentPicker((byte) 0, target, msg.attachments);
                    break;
                case 14: {
                    GridList lb = target.getInputCell(1);
                    int index;
                    // Removal clears the slot of the selected attachment only if it is actually
                    // attached.
                    if ((index = msg.indexOfAttachment((Item3) lb.selected.getValue())) >= 0) {
                        msg.setAttachment((Item3) null, index);
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
            }
        }
    }

    private static void handleCounterOp(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        // msg may be null here; claimMail still runs for cell 10, and only the counter decrement
        // is skipped.
        MailMessage msg = bw.getRenderer();

        if (action == 1) {
            Screen maybeParent;
            // On action 1 the parent, if any, gets handler code 50, which applyMailMessage treats
            // as a request to rebuild menu buttons.
            if ((maybeParent = target.getParent()) != null) {
                maybeParent.notifyHandler(50);
            }
            target.markDirty();
            return;
        }

        if (action == 111) {
            bw.showFirstPage();
            return;
        }

        GridList lb;
        if ((lb = target.getInputCell(2)) == null) return;
        Widget sel = lb.selected;
        Object targetObj = sel.getValue();

        if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            int currentId = current.getId();

            // Paging keys handled by the browser consume the event before any cell action.
            if (bw.handleKey(currentId)) return;
            if (currentId == 10) {
                if (MailMessage.claimMail((MailMessage) targetObj) && msg != null) {
                    // A successful claim lowers the message counter by the page size.
                    msg.decrementCounter(bw.pageSize);
                }
            } else if (currentId == 15) {
                MailMessage.collectAll(bw.getPageItems(), bw.pageSize);
            } else if (currentId == 16) {
                MailMessage.sendCsMail();
            }
        }
    }

    private static void applyMailMessage(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        MailMessage msg;
        if ((msg = bw.getRenderer()) == null) return;

        if (action == 50) {
            Screen.setMenuButtons(target);
            return;
        }

        if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            int currentId;
            if ((currentId = current.getId()) == 11271) {
                Screen.openNotice((String) null, (byte) -1);
            } else if (currentId == 11272) {
                MailMessage.sendCsMail();
            } else if (currentId == 11273) {
                // Each inbox button opens the compose list with its own numeric filter and a title
                // text; 11278 uses 192.
                Screen.openMailCompose((byte) 0, 32, "Th\u01b0 ng\u01b0\u1eddi ch\u01a1i", target);
            } else if (currentId == 11274) {
                Screen.openMailCompose((byte) 0, 8, "Th\u01b0\u1edfng nhi\u1ec7m v\u1ee5", target);
            } else if (currentId == 11275) {
                Screen.openMailCompose((byte) 0, 4, "Th\u01b0 n\u1ea1p th\u1ebb", target);
            } else if (currentId == 11276) {
                Screen.openMailCompose((byte) 0, 18, "CS/Th\u01b0 h\u1ec7 th\u1ed1ng", target);
            } else if (currentId == 11277) {
                Screen.openMailCompose((byte) 0, 1, "Th\u01b0 \u0111\u00e3 g\u1eedi", target);
            } else {
                // Ids outside 11271 to 11278 do nothing.
                if (currentId != 11278) return;
                Screen.openMailCompose((byte) 0, 192, "Th\u01b0 tr\u1ea3 v\u1ec1/ x\u00e1c nh\u1eadn", target);
            }
        }
    }

    private static void handleOpenAction(Screen target, int action) {
        // Only actions 0 and 6 are handled; any other action returns before the screen is read.
        if (action != 0 && action != 6) return;

        PageBrowser bw = (PageBrowser) target.getUserData();
        Quest2 holder = null;
        MailMessage msg = null;
        HelpMenu factory = null;
        if (bw != null) {
            holder = bw.getHolder();
            msg = bw.getRenderer();
            factory = bw.getFactory();
        }

        GridList lb;
        if ((lb = target.getInputCell(6)) == null) return;

        Widget current;
        // A cell with id 9 makes its item the browser's reader and requests its details, then
        // returns without running any mode action.
        if ((current = target.getCurrentCell()) != null && current.getId() == 9 && bw != null) {
            Item3 listItem = (Item3) current.getValue();
            bw.setReader(listItem);
            listItem.requestDetails();
            return;
        }

        Object sel = lb.selected.getValue();
        Item3 listItem = null;
        if (bw != null) {
            listItem = bw.getSourceModel();
        }

        byte viewMode;
        switch (viewMode = target.getMode()) {
            case 1:
                target.markDirty();
                // Mode 1 expects the selected value to be an Object array of callback arguments; a
                // null selection does nothing beyond marking the screen dirty.
                if (sel == null) return;
                Quest2.runCallback(holder, (Object[]) sel);
                break;
            case 2:
                target.markDirty();
                Mission mission = (Mission) sel;
                Quest2.showTaskDialog(GameContext.player, mission, holder, (byte) 3);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
                // Mode 4 is the only mission mode that first requires the connection check to
                // pass.
                if (viewMode == 4) {
                    if (!ConnectCheck.checkReady()) return;
                }
                // In these modes the selected row value must be an Integer action id.
                if (Mission.handleAction(target, holder, listItem, ((Integer) sel).intValue(), null)) {
                    target.markDirty();
                }
                break;
            case 11:
                // Mode 11 sends the action to the mail handler with the current source item and
                // returns without marking the screen dirty.
                MailMessage.handleAction(target, msg, listItem, ((Integer) sel).intValue());
                return;
            case 15:
                HelpMenu.runAction(target, factory, ((Integer) sel).intValue());
                break;
        }
    }

    public static void dispatchCommand(Screen target, int action, ActionForm sender) {
        if (target == null) return;

        if (action == 1) {
            target.markDirty();
            // Action 1 marks the screen dirty and brings the sender form back when there is one.
            if (sender != null) sender.show();
        } else if (action == 110) {
            Screen.updateMainQuest(target);
        } else if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            // A selection dispatches on the id of the current cell, so cell ids and sub-command
            // codes share one range.
            dispatchSubCommand(target, current.getId(), sender);
        }
    }

    public static void dispatchSubCommand(Screen target, int subCommand, ActionForm sender) {
        if (target == null) return;
        // Only a screen with exactly 37 children is handled; any other layout makes every
        // sub-command a no-op.
        if (target.getChildCount() != 37) return;

        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        byte mode = target.getMode();

        switch (subCommand) {
            case 1:
                Screen.updateBanner(target, false);
                break;
            case 6:
                // In mode 1, sub-command 6 passes the selected mission back to the sending form;
                // with no sender it does nothing in that mode.
                if (mode == 1) {
                    if (sender != null) {
                        target.markDirty();
                        sender.handleCommand(getFirstOperand(target));
                    }
                } else {
                    Screen.updateBanner(target, true);
                }
                break;
            case 9:
                Quest2.openTaskDialog(GameContext.player, getFirstOperand(target), null, (byte) 9, target);
                Screen.updateBanner(target, false);
                break;
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                // The list for sub-command 13 is fetched from the server only once per browser:
                // flag 1 is set even when the request fails, so a failed fetch leaves data null
                // until that flag is cleared.
                if (subCommand == 13 && !bw.hasFlag(1)) {
                    Vector listData;
                    Packet request = new Packet(16004);
                    if (PacketFactory.sendSimple(request)) {
                        Packet response;
                        if ((response = PacketFactory.getCurrentRequest()) != null) {
                            // The count is a signed byte, so a response that declares more than
                            // 127 entries reads as negative and yields an empty list.
                            byte count = response.readByte();
                            Vector tempList = new Vector();

                            int i = 0;
                            // Each entry is read in turn from the same response stream, so count
                            // must match the number of serialized entries or later reads go out of
                            // step.
                            while (i < count) {
                                QuestInfo info = QuestInfo.read(response);
                                tempList.addElement(info);
                                i++;
                            }
                            listData = tempList;
                        } else {
                            listData = null;
                        }
                    } else {
                        listData = null;
                    }

                    bw.data = listData;
                    bw.setFlag(true, 1);
                }
                if (subCommand == 17) {
                    bw.setCurrentTask(Task.ofKind((byte) 1));
                }
                if (subCommand == 18) {
                    bw.setCurrentTask(Task.ofKind((byte) 2));
                }
                if (subCommand == 16) {
                    bw.setBuffer(LoginReward.fetch());
                }
                // All five sub-commands reach this shared refresh; only 12 passes true to
                // updateBanner.
                Screen.refresh(target, true);
                Screen.updateBanner(target, subCommand == 12);
                break;
            case 8103: {
                GridList lb;
                QuestInfo item;
                if ((item = (lb = target.getInputCell(8102)) != null && lb.selected != null
                        ? (QuestInfo) lb.selected.getValue()
                        : null) != null) {
                    // A quest with reward ids opens its detail view and skips the option window
                    // below.
                    if (item.rewardIds.length > 0) {
                        QuestInfo.showDetails(item, target);
                        return;
                    }
                    Vector options = new Vector();
                    // Locked quests offer option 146, otherwise a quest with a reward offers 157;
                    // option 4 is always added last, so the window never has fewer than one
                    // choice.
                    if (item.isLocked()) {
                        options.addElement(TextTables.getText(146));
                    } else if (item.hasReward()) {
                        options.addElement(TextTables.getText(157));
                    }
                    options.addElement(TextTables.getText(4));
                    Screen.createTextWindow(item.name, MathUtil.join(options), item, getInstance(), (byte) 7, target);
                    return;
                }
                break;
            }
            case 11023:
            case 11026:
                if (Mission.handleAction(target, null, null, subCommand, getFirstOperand(target))) {
                    // Handler code 110 makes dispatchCommand refresh the main quest after a
                    // successful mission action.
                    target.notifyHandler(110);
                    // Only 11023 goes on to reopen the task dialog for the same selected mission.
                    if (subCommand == 11023) {
                        Quest2.openTaskDialog(GameContext.player, getFirstOperand(target), null, (byte) 9, target);
                        Screen.updateBanner(target, false);
                        return;
                    }
                }
                break;
            case 11029:
                Quest2.openTaskDialog(GameContext.player, getFirstOperand(target), null, (byte) 14, target);
                Screen.updateBanner(target, false);
                break;
            case 11304: {
                LoginReward dd = getPendingCard(target);
                if (target != null && dd != null) {
                    Vector fields = new Vector();
                    Vector tags = new Vector();
                    // Option 4 is tagged -1 and always comes first; the claim option, tagged
                    // 11313, is added only for a claimable card, and picking it comes back through
                    // this dispatcher as sub-command 11313.
                    MathUtil.addOption(fields, TextTables.getText(4), tags, -1);
                    if (dd.claimable) {
                        MathUtil.addOption(fields, TextTables.getText(67), tags, 11313);
                    }
                    Screen.createTextWindow(dd.buildText(), MathUtil.join(fields), tags, getInstance(), (byte) 47, target);
                    return;
                }
                break;
            }
            case 11305: {
                Screen d = target;
                if (d != null) {
                    Item3 d0 = null;
                    GridList lb;
                    Widget selected;
                    LoginReward da;
                    if ((lb = d.getInputCell(11303)) != null && (selected = lb.selected) != null
                            && (da = (LoginReward) selected.getValue()) != null && da.itemCount > 0) {
                        if (da.entries.size() > 0) {
                            d0 = (Item3) da.entries.elementAt(0);
                        }
                        // A row in the first half of the list (index below count / 2) sets left to
                        // true; with 6 rows, indexes 0 to 2 give true.
                        boolean left = lb.selectedIndex < lb.getCount() / 2;
                        if (d0 != null && d.getLayout() != null) {
                            Object targetComp1;
                            // Only a Border at layout listener 0 can show the description;
                            // anything else ends this case with no change.
                            if ((targetComp1 = d.getLayout().listenerAt(0)) == null
                                    || !(targetComp1 instanceof Border)) {
                                break;
                            }
                            Border fb1 = (Border) targetComp1;
                            String bodyText = d0.getDescriptionFor(GameContext.player, fb1.getColor(8));
                            fb1.setText(bodyText, selected, left, 2);
                            fb1.resize(Border.measure(bodyText));
                        }
                    }
                }
                return;
            }
            case 11313: {
                LoginReward card = getPendingCard(target);
                if (target != null && card != null) {
                    Player player;
                    if ((player = GameContext.player) != null) {
                        Packet request;
                        (request = new Packet(11073)).write(card.rewardId);
                        Packet response;
                        if (PacketFactory.sendSimple(request) && (response = PacketFactory.getCurrentRequest()) != null) {
                            StringBuffer buffer = new StringBuffer();
                            short status;
                            // A negative status means the server refused the claim; its message
                            // string is shown and nothing else is read from the response.
                            if ((status = response.readShort()) < 0) {
                                Screen.showMessage(response.readString());
                                break;
                            }
                            int rewardCount;
                            if ((rewardCount = response.readInt()) > 0) {
                                byte kind = response.readByte();
                                // A positive kind means the rewards are read as generic reward
                                // text; zero or less means two ints follow, leaf then silver,
                                // which are written to player stats 12 and 13.
                                if (kind > 0) {
                                    buffer.append(PacketFactory.readRewardText(response, 2));
                                } else {
                                    int leafAmount = response.readInt();
                                    int silverAmount = response.readInt();
                                    player.setStat(12, leafAmount);
                                    player.setStat(13, silverAmount);
                                    // Amounts are set on the player even when zero, but only
                                    // positive ones are added to the message.
                                    if (leafAmount > 0) {
                                        buffer.append(new StringBuffer().append(leafAmount).append("L\u00e1").append("\n")
                                                .toString());
                                    }
                                    if (silverAmount > 0) {
                                        buffer.append(new StringBuffer().append(silverAmount).append("B\u1ea1c").append("\n")
                                                .toString());
                                    }
                                }
                            }
                            PageBrowser browser;
                            if ((browser = target.getWindowData()) != null) {
                                // The card list is fetched again after a claim so the claimed card
                                // shows its new state; the summary is shown only when a browser is
                                // attached.
                                browser.setBuffer(LoginReward.fetch());
                                Screen.reloadList(target);
                                Screen.showMessage(buffer.toString());
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 11902:
                Screen.showDetail(target, getPendingItem(target));
                break;
            case 11903: {
                Task dl;
                if ((dl = getPendingItem(target)) != null) {
                    Vector options = new Vector();
                    if (dl.rewardCount > 0) {
                        options.addElement(TextTables.getText(157));
                    }
                    options.addElement(TextTables.getText(4));
                    Screen.createTextWindow(dl.title, MathUtil.join(options), dl, getInstance(), (byte) 52, target);
                }
                break;
            }
            case 11912: {
                Task dl1;
                // A claim is sent only for a task that has rewards and is in state 0.
                if ((dl1 = getPendingItem(target)) != null && dl1.rewardCount > 0 && dl1.state == 0) {
                    Task.claim(dl1.id, dl1.type);
                }
                break;
            }
        }
    }

    private static Mission getFirstOperand(Screen target) {
        GridList lb;
        if ((lb = target.getInputCell(1)) != null && lb.selected != null) {
            return (Mission) lb.selected.getValue();
        }
        return null;
    }

    private static LoginReward getPendingCard(Screen target) {
        GridList lb;
        if ((lb = target.getInputCell(11303)) != null && lb.selected != null) {
            return (LoginReward) lb.selected.getValue();
        }
        return null;
    }

    private static Task getPendingItem(Screen target) {
        GridList lb;
        if ((lb = target.getInputCell(11901)) != null && lb.selected != null) {
            return (Task) lb.selected.getValue();
        }
        return null;
    }

    private void handleMenuOp(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = (PageBrowser) target.getUserData()) == null) return;
        // Flag 1024 switches the item list to cell 20704 when the slot box shows text 62;
        // otherwise cell 4212 is used.
        boolean isFluiMode = target.hasFlag(1024);

        if (action == 108) {
            Screen.refresh2(target);
            return;
        }

        GridList lb;
        Widget current;
        if ((current = target.getCurrentCell()) == null) return;
        int currentId = current.getId();
        GridList slotBox;
        if ((slotBox = target.getInputCell(240)) == null) return;
        // The selected entry of cell 240 must be a TextWidget; its text picks the list and is
        // passed on as the note slot for 4222.
        String value = ((TextWidget) slotBox.selected).getText();
        lb = target.getInputCell(4212);
        if (isFluiMode && value.equals(TextTables.getText(62))) {
            lb = target.getInputCell(20704);
        }
        if (lb == null) return;

        Object targetObj = lb.selected.getValue();
        int charCode;

        if (action == 0) {
            charCode = currentId;
            switch (charCode) {
                case 902:
                case 903:
                    bw.handleKey(charCode);
                    break;
                case 4208:
                case 4210:
                case 4211:
                case 6813:
                case 6816:
                    // Item-use cells must be AnimSprite instances, since their label is passed
                    // along as the use label.
                    handleItemUse(target, targetObj, ((AnimSprite) current).getLabel());
                    break;
                case 4222:
                    Screen.openItemNote(target, value, (Item3) targetObj);
                    break;
                case 4220:
                case 4221:
                    Screen.refresh2(target);
                    break;
                case 11121:
                    MenuController.showTierPicker(target, (byte) 43, current);
                    break;
                case 6814:
                case 6828:
                case 20707:
                case 20708:
                    handleItemUse(target, targetObj, ((AnimSprite) current).getLabel());
                    break;
                case 6815:
                    Screen.handleAction(target, false);
                    break;
                case 11090:
                    MenuController.showTierPicker(target, (byte) 42, current);
                    break;
            }
        } else {
            // Actions other than 0 are matched by their own code; only 19, send gift, is handled.
            charCode = action;
            switch (charCode) {
                case 19:
                    ShopItem.sendGift(targetObj, target);
                    break;
            }
        }
    }
}

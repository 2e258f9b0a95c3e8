/*
 * Routes dialog events to handlers for mail composing, mailbox lists, the mail menu, option menus
 * and a feature screen covering quests, achievements, login rewards and tasks. Each handler takes
 * a Dialog2 and an int event code and returns early when the dialog, its view data or its mail
 * reader is missing. For event 0 it branches on the id of the dialog's current component and hands
 * off to static helpers on Mail, Mission, Callback and Dialog2. dispatch sends event 0 on to
 * handleFeature, which acts only when the dialog's index is 37. Some branches do a blocking round
 * trip with Network.sendAndWait and then read the reply from Network.getCurrent field by field, in
 * the order the server writes them, while the Panel holds the shared model, entries, flags and
 * fetched data.
 */
package game2;
import java.util.Vector;

/**
 * Every handler here is static except handleItemUse3, and each works only on the dialog passed in
 * and the state reachable from it.
 */
public final class ActionHandler implements Session {
    /**
     * Shared handler object; handleFeature passes getInstance() as the listener of the select
     * dialogs it builds.
     */
    private static ActionHandler instance;

    /**
     * For event 0, turns the current component's id into a Mail.handleAction code; for example, id
     * 11082 sends code 11082 with no item. Id 5508 sends code 910 with the Item3 of the selected
     * list entry instead.
     */
    private static void applyEffect(Dialog2 dialog, int event) {
        if (dialog == null) {
            return;
        }

        Panel panel;
        if ((panel = dialog.getViewData()) == null) {
            return;
        }

        Mail mail;
        if ((mail = panel.getReader()) == null) {
            return;
        }

        // Any event other than 0 ends here without side effects once the null checks pass.
        if (event == 0) {
            Component current;
            if ((current = dialog.getCurrent()) == null) {
                return;
            }

            switch (current.getId()) {
                case 5502:
                    Mail.handleAction(dialog, mail, (Item3) null, 11083);
                    break;
                case 5508: {
                    Component entry;
                    // With no selected entry or an entry without data, the method returns at once,
                    // which also skips the 5511 check below.
                    if ((entry = (ListItem) current.getSelectedItem()) != null && entry.getData() != null) {
                        Mail.handleAction(dialog, mail, (Item3) entry.getData(), 910);
                        break;
                    }

                    return;
                }
                case 11082:
                    Mail.handleAction(dialog, mail, (Item3) null, 11082);
                    break;
                case 11298:
                    Mail.handleAction(dialog, mail, (Item3) null, 11298);
                    break;
                default:
                    break;
            }

            Component selected;
            // Runs after the switch whichever case matched, so one event can trigger two
            // handleAction calls.
            if ((selected = current.getSelectedItem()) != null && selected instanceof ItemList && selected.getId() == 5511) {
                Component choice;
                if ((choice = (TextView) ((ItemList) selected).selectedItem) == null) {
                    return;
                }

                // The chosen TextView's data is unboxed as the action code, so each entry in list
                // 5511 must carry an Integer.
                int code = ((Integer) choice.getData()).intValue();
                Mail.handleAction(dialog, mail, (Item3) null, code);
            }
        }
    }

    /**
     * Drives the mail-compose form. Events 1 and 14 close it, event 117 attaches the panel's
     * pending model item, and event 0 edits fees, recipient, gift, text or attachments according
     * to the pressed component.
     */
    private static void applyStateChange(Dialog2 dialog, int event) {
        if (dialog == null) {
            return;
        }

        Panel panel;
        if ((panel = dialog.getViewData()) == null) {
            return;
        }

        Mail mail;
        if ((mail = panel.getReader()) == null) {
            return;
        }

        // Events 1 and 14 skip this whole block and fall through to the close call at the end.
        if (event != 1 && event != 14) {
            if (event == 117) {
                Item3 item;
                if ((item = panel.getModel()) == null) {
                    return;
                }

                // The pending model is cleared before the attach attempt, so it is consumed even
                // when no slot takes it.
                panel.setModel((Item3) null);
                int index;
                // An item already attached is written back into its existing slot, so the same
                // item is never attached twice.
                if ((index = mail.indexOfAttachment(item)) >= 0) {
                    mail.setAttachment(item, index);
                    Dialog2.fillInfo(dialog);
                    return;
                }

                boolean attached;
                // From component 15 the item goes to the first empty slot; from anywhere else it
                // goes to the slot selected in list button 1.
                if (dialog.getCurrent().getId() == 15) {
                    // put the item into the first free attachment slot
                    boolean placed;
                    findSlot:
                    {
                        if (item != null) {
                            // The three-slot array is created on first use. With slots [a, null,
                            // null] the item lands at index 1, and when all three are full placed
                            // stays false and nothing refreshes.
                            if (mail.attachments == null) {
                                mail.attachments = new Item3[3];
                            }

                            for (int slot = 0; slot < mail.attachments.length; ++slot) {
                                if (mail.attachments[slot] == null) {
                                    mail.attachments[slot] = item;
                                    placed = true;
                                    break findSlot;
                                }
                            }
                        }

                        placed = false;
                    }

                    attached = placed;
                } else {
                    ItemList slots = dialog.getButton(1);
                    attached = mail.setAttachment(item, slots.selectedIndex);
                }

                // The form is redrawn only when an attachment was really stored.
                if (attached) {
                    Dialog2.fillInfo(dialog);
                }
                return;
            }

            if (event == 0) {
                Component current;
                if ((current = dialog.getCurrent()) == null) {
                    return;
                }

                int id = current.getId();
                if (mail != null) {
                    Packet reply;
                    switch (id) {
                        case 2:
                        case 3:
                            // Ids 2 and 3 open a payment form prefilled with the current fees and
                            // need Access.verifySession first. The reply holds two ints in the
                            // same order, and a null reply leaves the fees as they were.
                            if (Access.verifySession() && (reply = InputDialog.awaitSession(InputDialog.createPaymentForm(mail.feeKnb, mail.feeSilver))) != null) {
                                mail.feeKnb = reply.readInt();
                                mail.feeSilver = reply.readInt();
                                Dialog2.fillInfo(dialog);
                            }
                            break;
                        case 4:
                            Dialog2.openChildScreen((byte) 1, dialog);
                            break;
                        case 5:
                            // The reply holds the name string first, then an int that is narrowed
                            // to the byte send mode.
                            if ((reply = InputDialog.awaitSession(InputDialog.createRecipientForm(mail.getPartnerName(), mail.sendMode))) != null) {
                                mail.setPartnerName(reply.readString());
                                mail.sendMode = (byte) reply.readInt();
                                Dialog2.fillInfo(dialog);
                            }
                            break;
                        case 6:
                            // Clearing uses an empty name rather than null, and the form is
                            // redrawn at once.
                            mail.setPartnerName("");
                            Dialog2.fillInfo(dialog);
                            break;
                        case 7:
                        case 8:
                            // Gift amounts follow the same pattern as the fees: verify the
                            // session, then read two ints in order.
                            if (Access.verifySession() && (reply = InputDialog.awaitSession(InputDialog.createCardForm(mail.giftKnb, mail.giftSilver))) != null) {
                                mail.giftKnb = reply.readInt();
                                mail.giftSilver = reply.readInt();
                                Dialog2.fillInfo(dialog);
                            }
                            break;
                        case 9:
                            // The mail text is replaced only when the form returns a reply;
                            // cancelling keeps the old content.
                            if ((reply = InputDialog.awaitSession(InputDialog.createMailForm(mail.getContent()))) != null) {
                                mail.setContent(reply.readString());
                                Dialog2.fillInfo(dialog);
                            }
                            break;
                        case 10:
                            // Id 10 is handed to the shared mail action handler as code 11085.
                            Mail.handleAction(dialog, mail, (Item3) null, 11085);
                            break;
                        case 11:
                        case 15:
                            Dialog2 compose;
                            // Both ids open the compose child with the current attachment array;
                            // the returned dialog is not used further.
                            if ((compose = Dialog2.openCompose((byte) 0, dialog, mail.attachments)) != null) {
                            }
                            break;
                        case 14: {
                            // Removes the item selected in list button 1 by nulling its slot, and
                            // only when that item is currently attached.
                            ItemList slots = dialog.getButton(1);
                            int index;
                            if ((index = mail.indexOfAttachment((Item3) slots.selectedItem.getData())) >= 0) {
                                mail.setAttachment((Item3) null, index);
                                Dialog2.fillInfo(dialog);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            return;
        }

        // The close path notifies with Game.player and code 1 before showing the dialog again.
        PlayerUi.closeAndNotify(Game.player, 1);
        dialog.show();
    }

    /**
     * Handles a mailbox list. Event 1 tells the parent dialog to refresh and shows this one, event
     * 111 reloads the panel, and event 0 collects the selected mail, all mail or the mail of the
     * id 16 branch.
     */
    private static void handleTurn(Dialog2 dialog, int event) {
        if (dialog == null) {
            return;
        }

        Panel panel;
        if ((panel = dialog.getViewData()) == null) {
            return;
        }

        // Unlike the other handlers, a missing reader does not stop this one; it is only used
        // behind the null check further down.
        Mail mail = panel.getReader();
        if (event == 1) {
            Dialog2 parent;
            if ((parent = dialog.getParent()) != null) {
                // 50 is the event code that handleMail answers by refilling its menu.
                parent.notifyHandler(50);
            }

            dialog.show();
            return;
        }

        if (event == 111) {
            panel.reloadOrUpdate();
            return;
        }

        ItemList list;
        if ((list = dialog.getButton(2)) == null) {
            return;
        }

        // Read before the event check, so list button 2 must have a selected item for every event
        // past this point.
        Object selected = list.selectedItem.getData();
        if (event == 0) {
            Component current;
            if ((current = dialog.getCurrent()) == null) {
                return;
            }

            int id = current.getId();
            // A true result means the panel used the id for navigation, and nothing else runs.
            if (panel.navigateTo(id)) {
                return;
            }

            if (id == 10) {
                // After a mail is collected, the reader's count for the panel's current column is
                // decremented, keeping the unread tally in step.
                if (Mail.collectMail((Mail) selected) && mail != null) {
                    mail.decrementCount(panel.columnIndex);
                }
            } else if (id == 15) {
                // Passes the panel's whole result set with the current column, so collect-all
                // works on what the list shows.
                Mail.collectAll(panel.getResults(), panel.columnIndex);
            } else if (id == 16) {
                Mail.receiveCsMail();
            }
        }
    }

    /**
     * Mail main menu. Event 50 rebuilds the menu, and on event 0 ids 11271 to 11278 open a
     * message, fetch the id 11272 mail, or open a mailbox with this dialog as parent.
     */
    private static void handleMail(Dialog2 dialog, int event) {
        if (dialog == null) {
            return;
        }

        Panel panel;
        if ((panel = dialog.getViewData()) == null) {
            return;
        }

        Mail mail;
        if ((mail = panel.getReader()) == null) {
            return;
        }

        if (event == 50) {
            Dialog2.fillMenu(dialog);
            return;
        }

        if (event == 0) {
            Component current;
            if ((current = dialog.getCurrent()) == null) {
                return;
            }

            int id;
            if ((id = current.getId()) == 11271) {
                Dialog2.openMessage((String) null, (byte) -1);
            } else if (id == 11272) {
                Mail.receiveCsMail();
            } else if (id == 11273) {
                // Each mailbox entry passes its own numeric argument (32, 8, 4, 18, 1 or 192) with
                // a fixed title string.
                Dialog2.openMailbox((byte) 0, 32, "Thư người chơi", dialog);
            } else if (id == 11274) {
                Dialog2.openMailbox((byte) 0, 8, "Thưởng nhiệm vụ", dialog);
            } else if (id == 11275) {
                Dialog2.openMailbox((byte) 0, 4, "Thư nạp thẻ", dialog);
            } else if (id == 11276) {
                Dialog2.openMailbox((byte) 0, 18, "CS/Thư hệ thống", dialog);
            } else if (id == 11277) {
                Dialog2.openMailbox((byte) 0, 1, "Thư đã gửi", dialog);
            } else if (id == 11278) {
                Dialog2.openMailbox((byte) 0, 192, "Thư trả về/ xác nhận", dialog);
            }
        }
    }

    /**
     * Handles events 0 and 6 from an option menu. The chosen value comes from list button 6 and is
     * read according to the dialog's kind.
     */
    private static void handleInteraction(Dialog2 dialog, int event) {
        if (event == 0 || event == 6) {
            // Uses getData rather than getViewData, and tolerates a null panel by leaving
            // navigator, mail and gauge null.
            Panel panel = (Panel) dialog.getData();
            Callback navigator = null;
            Mail mail = null;
            ActionPacket gauge = null;
            if (panel != null) {
                navigator = panel.getNavigator();
                mail = panel.getReader();
                gauge = panel.getGauge();
            }

            ItemList options;
            if ((options = dialog.getButton(6)) == null) {
                return;
            }

            Component current;
            // Component 9 stores its Item3 data as the panel model and starts loading its detail
            // without running the kind dispatch, so its data must be a non-null Item3.
            if ((current = dialog.getCurrent()) != null && current.getId() == 9 && panel != null) {
                Item3 item = (Item3) current.getData();
                panel.setModel(item);
                item.tryLoadDetail();
                return;
            }

            Object value = options.selectedItem.getData();
            Item3 model = null;
            if (panel != null) {
                model = panel.getModel();
            }

            byte kind;
            switch (kind = dialog.getKind()) {
                case 1:
                    dialog.show();
                    // Kind 1 values are Object arrays handed straight to the navigator callback; a
                    // null value just closes the menu.
                    if (value == null) {
                        return;
                    }

                    Callback.handleOption(navigator, (Object[]) value);
                    return;
                case 2: {
                    dialog.show();
                    // Kind 2 values are Mission objects, opened in quest mode 3 against the
                    // current player.
                    Mission mission = (Mission) value;
                    Callback.openQuestDialog(Game.player, mission, navigator, (byte) 3);
                    return;
                }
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
                    // All these kinds carry an Integer menu code, and kind 4 must also pass
                    // Access.verifySession first.
                    if (kind == 4 && !Access.verifySession()) {
                        return;
                    }

                    // The dialog is shown again only when Mission.handleMenuAction reports the
                    // code as handled.
                    if (Mission.handleMenuAction(dialog, navigator, model, ((Integer) value).intValue(), null)) {
                        dialog.show();
                        return;
                    }
                    break;
                case 11:
                    Mail.handleAction(dialog, mail, model, ((Integer) value).intValue());
                    return;
                case 15:
                    // Kind 15 passes the Integer code with the panel's gauge, which is null when
                    // the menu has no panel.
                    ActionPacket.runHelpAction(dialog, gauge, ((Integer) value).intValue());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for the feature screen. Event 1 shows the dialog and, when a form is given,
     * makes that form current again; event 0 forwards the current id as a command.
     */
    public static void dispatch(Dialog2 dialog, int event, InputDialog form) {
        if (dialog == null) {
            return;
        }

        if (event == 1) {
            dialog.show();
            if (form != null) {
                form.makeCurrent();
            }
            return;
        }

        if (event == 110) {
            // 110 is the event handleFeature sends after a successful quest action, so the quest
            // list is rebuilt here.
            Dialog2.fillQuestList(dialog);
            return;
        }

        if (event == 0) {
            Component current;
            if ((current = dialog.getCurrent()) == null) {
                return;
            }

            handleFeature(dialog, current.getId(), form);
        }
    }

    /**
     * Runs commands for the feature dialog, and only when its index is 37 and view data exists.
     * The tab commands load entries and refresh the header, and the other commands act on the
     * mission, area or task selected in lists 1, 11303 or 11901.
     */
    public static void handleFeature(Dialog2 dialog, int command, InputDialog form) {
        if (dialog == null) {
            return;
        }

        if (dialog.getIndex() != 37) {
            return;
        }

        Panel panel;
        if ((panel = dialog.getViewData()) == null) {
            return;
        }

        byte kind = dialog.getKind();
        switch (command) {
            case 1:
                Dialog2.updateHeader(dialog, false);
                return;
            case 6:
                // With kind 1 and a form, the selected mission is appended to that form's text;
                // kind 1 without a form does nothing.
                if (kind == 1) {
                    if (form != null) {
                        dialog.show();
                        form.appendItemText(getFirstArgument(dialog));
                        return;
                    }
                    break;
                }

                Dialog2.updateHeader(dialog, true);
                return;
            case 9:
                Callback.openQuestDialogWith(Game.player, getFirstArgument(dialog), (Callback) null, (byte) 9, dialog);
                Dialog2.updateHeader(dialog, false);
                return;
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                // Achievements are fetched only on the first visit to tab 13, and panel flag 1
                // marks that the fetch was done.
                if (command == 13 && !panel.hasFlag(1)) {
                    Vector achievements;
                    // A failed request stores null but still sets the flag, so the fetch is not
                    // retried on later visits.
                    if (!Network.sendAndWait(new Packet(16004))) {
                        achievements = null;
                    } else {
                        Packet reply;
                        if ((reply = Network.getCurrent()) == null) {
                            achievements = null;
                        } else {
                            // The count is a signed byte, so a reply can list at most 127
                            // achievements, and a negative count gives an empty list.
                            byte count = reply.readByte();
                            Vector list = new Vector();

                            for (int n = 0; n < count; ++n) {
                                list.addElement(Achievement.read(reply));
                            }
                            achievements = list;
                        }
                    }

                    panel.data = achievements;
                    panel.setFlag(true, 1);
                }

                if (command == 17) {
                    panel.setEntries(Task.loadList((byte) 1));
                }

                if (command == 18) {
                    panel.setEntries(Task.loadList((byte) 2));
                }

                if (command == 16) {
                    panel.setEntries(Area.load());
                }

                Dialog2.refresh(dialog, true);
                // Only tab 12 passes true to the header update; the other tabs pass false.
                Dialog2.updateHeader(dialog, command == 12);
                return;
            case 8103: {
                ItemList list;
                Achievement achievement;
                // The selected achievement comes from list 8102 and is null when that list or its
                // selection is missing.
                if ((achievement = (list = dialog.getButton(8102)) != null && list.selectedItem != null ? (Achievement) list.selectedItem.getData() : null) != null) {
                    // Achievements with their own options open their own view instead of the
                    // generic select.
                    if (achievement.optionIds.length > 0) {
                        Achievement.show(achievement, dialog);
                        return;
                    }

                    Vector labels = new Vector();
                    // A reward label takes precedence over a requirement label, and the label from
                    // text 4 is always added last.
                    if (achievement.hasReward()) {
                        labels.addElement(Strings.getText(146));
                    } else if (achievement.hasRequirement()) {
                        labels.addElement(Strings.getText(157));
                    }

                    labels.addElement(Strings.getText(4));
                    Dialog2.createSelect(achievement.body, Util.toStringArray(labels), achievement, getInstance(), (byte) 7, dialog);
                    return;
                }
                break;
            }
            case 11023:
            case 11026:
                // On success the dialog is sent event 110 so the quest list refreshes; command
                // 11023 then reopens the quest in mode 9.
                if (Mission.handleMenuAction(dialog, null, null, command, getFirstArgument(dialog))) {
                    dialog.notifyHandler(110);
                    if (command == 11023) {
                        Callback.openQuestDialogWith(Game.player, getFirstArgument(dialog), (Callback) null, (byte) 9, dialog);
                        Dialog2.updateHeader(dialog, false);
                        return;
                    }
                }
                break;
            case 11029:
                Callback.openQuestDialogWith(Game.player, getFirstArgument(dialog), (Callback) null, (byte) 14, dialog);
                Dialog2.updateHeader(dialog, false);
                return;
            case 11304: {
                Area area = getSecondaryArgument(dialog);
                if (dialog != null && area != null) {
                    Vector labels = new Vector();
                    Vector codes = new Vector();
                    // The text-4 option maps to -1, and the text-67 option to 11313 appears only
                    // for an available area; 11313 is the command handled below that claims the
                    // reward.
                    Util.addOption(labels, Strings.getText(4), codes, -1);
                    if (area.available) {
                        Util.addOption(labels, Strings.getText(67), codes, 11313);
                    }

                    Dialog2.createSelect(area.describe(), Util.toStringArray(labels), codes, getInstance(), (byte) 47, dialog);
                    return;
                }
                break;
            }
            case 11305: {
                if (dialog != null) {
                    Item3 item = null;
                    ItemList list;
                    Component selected;
                    Area area;
                    // Acts only when an area is selected in list 11303 and reports items; its
                    // first item is the one described.
                    if ((list = dialog.getButton(11303)) != null && (selected = list.selectedItem) != null && (area = (Area) selected.getData()) != null && area.itemCount > 0) {
                        if (area.itemList.size() > 0) {
                            item = (Item3) area.itemList.elementAt(0);
                        }

                        // Chooses which half of the list the popup refers to; for example, with 10
                        // entries, index 3 gives true and index 5 gives false.
                        boolean upperHalf = list.selectedIndex < list.getItemCount() / 2;
                        if (item != null && dialog.getContent() != null) {
                            Object listener;
                            // The description is drawn only when content listener 0 is an
                            // Animation; otherwise the command ends with no change.
                            if ((listener = dialog.getContent().getListener(0)) == null || !(listener instanceof Animation)) {
                                break;
                            }

                            Animation animation = (Animation) listener;
                            // The detail text is wrapped to the animation's line width, and the
                            // height is measured from that same text.
                            String text = item.getDetailText(Game.player, animation.getLineWidth(8));
                            animation.setContent(text, selected, upperHalf, 2);
                            animation.setContentHeight(Animation.measureHeight(text));
                        }
                    }
                }
                return;
            }
            case 11313: {
                Area area = getSecondaryArgument(dialog);
                if (dialog != null && area != null) {
                    Player2 player;
                    if ((player = Game.player) != null) {
                        Packet request;
                        (request = new Packet(11073)).write(area.loginDays);
                        Packet reply;
                        if (Network.sendAndWait(request) && (reply = Network.getCurrent()) != null) {
                            StringBuffer buffer = new StringBuffer();
                            short status;
                            // A negative status is followed by an error string, which is shown
                            // instead of any reward.
                            if ((status = reply.readShort()) < 0) {
                                Dialog2.showText(reply.readString());
                                break;
                            }

                            int rewardCount;
                            if ((rewardCount = reply.readInt()) > 0) {
                                byte mode = reply.readByte();
                                // A positive mode means the reply carries ready-made message text;
                                // otherwise it carries two ints that overwrite player stats 12 and
                                // 13 and are listed only when above zero.
                                if (mode > 0) {
                                    buffer.append(Network.readMessageText(reply, 2));
                                } else {
                                    int leafCount = reply.readInt();
                                    int silverCount = reply.readInt();
                                    player.setStat(12, leafCount);
                                    player.setStat(13, silverCount);
                                    if (leafCount > 0) {
                                        buffer.append(new StringBuffer().append(leafCount).append("Lá").append("\n").toString());
                                    }

                                    if (silverCount > 0) {
                                        buffer.append(new StringBuffer().append(silverCount).append("Bạc").append("\n").toString());
                                    }
                                }
                            }

                            Panel view;
                            // The area entries and reward view are reloaded before the summary
                            // text is shown; a missing or failed reply returns with no message.
                            if ((view = dialog.getViewData()) != null) {
                                view.setEntries(Area.load());
                                Dialog2.fillLoginRewards(dialog);
                                Dialog2.showText(buffer.toString());
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 11902:
                // Shows the details of the task selected in list 11901, which may be null.
                Dialog2.updateDetails(dialog, getTertiaryArgument(dialog));
                return;
            case 11903: {
                Task task;
                if ((task = getTertiaryArgument(dialog)) != null) {
                    Vector labels = new Vector();
                    // The text-157 option is offered only for tasks that have rewards.
                    if (task.rewardCount > 0) {
                        labels.addElement(Strings.getText(157));
                    }

                    labels.addElement(Strings.getText(4));
                    Dialog2.createSelect(task.body, Util.toStringArray(labels), task, getInstance(), (byte) 52, dialog);
                }
                break;
            }
            case 11912: {
                Task task;
                // A reward is claimed only when the task has rewards and its state is 0.
                if ((task = getTertiaryArgument(dialog)) != null && task.rewardCount > 0 && task.state == 0) {
                    Task.claimReward(task.id, task.level);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the Mission selected in list button 1, or null when that list or its selection is
     * missing.
     */
    private static Mission getFirstArgument(Dialog2 dialog) {
        ItemList list;
        if ((list = dialog.getButton(1)) != null && list.selectedItem != null) {
            return (Mission) list.selectedItem.getData();
        }
        return null;
    }

    /**
     * Returns the Area selected in list 11303, or null when that list or its selection is missing.
     */
    private static Area getSecondaryArgument(Dialog2 dialog) {
        ItemList list;
        if ((list = dialog.getButton(11303)) != null && list.selectedItem != null) {
            return (Area) list.selectedItem.getData();
        }
        return null;
    }

    /**
     * Returns the Task selected in list 11901, or null when that list or its selection is missing.
     */
    private static Task getTertiaryArgument(Dialog2 dialog) {
        ItemList list;
        if ((list = dialog.getButton(11901)) != null && list.selectedItem != null) {
            return (Task) list.selectedItem.getData();
        }
        return null;
    }

    /**
     * Handles the item screen. Event 108 reloads it, event 0 acts on the value selected in the
     * active item list according to the pressed id, and event 19 sends an order for that value.
     */
    private void handleItemUse3(Dialog2 dialog, int event) {
        if (dialog == null) {
            return;
        }

        Panel panel;
        if ((panel = (Panel) dialog.getData()) == null) {
            return;
        }

        // Flag 1024 lets the tab whose name equals text 62 read from list 20704 instead of 4212.
        boolean flagged = dialog.hasFlag(1024);
        if (event == 108) {
            Dialog2.reload(dialog);
            return;
        }

        Component current;
        if ((current = dialog.getCurrent()) == null) {
            return;
        }

        int id = current.getId();
        ItemList tabs;
        if ((tabs = dialog.getButton(240)) == null) {
            return;
        }

        // The selected tab must be a TextView, because its label text picks the item list.
        String tabName = ((TextView) tabs.selectedItem).getText();
        ItemList items = dialog.getButton(4212);
        if (flagged && tabName.equals(Strings.getText(62))) {
            items = dialog.getButton(20704);
        }

        if (items == null) {
            return;
        }

        // Read before the event check, so the chosen item list needs a selection for events 0 and
        // 19.
        Object value = items.selectedItem.getData();
        if (event == 0) {
            switch (id) {
                case 902:
                case 903:
                    panel.navigateTo(id);
                    return;
                case 4208:
                case 4210:
                case 4211:
                case 6813:
                case 6814:
                case 6816:
                case 6828:
                case 20707:
                case 20708:
                    // The current component must be a Button here, since its label text is passed
                    // on with the value.
                    handleActionCode(dialog, value, ((Button) current).getText());
                    return;
                case 4220:
                case 4221:
                    Dialog2.reload(dialog);
                    return;
                case 4222:
                    // The selected value is cast to Item3 and passed with the tab name, so the
                    // panel shows that item for the current tab.
                    Dialog2.updateItemPanel(dialog, tabName, (Item3) value);
                    return;
                case 6815:
                    Dialog2.toggleDetails(dialog, false);
                    return;
                case 11090:
                    MenuHandler.showStatsList(dialog, (byte) 42, current);
                    return;
                case 11121:
                    MenuHandler.showStatsList(dialog, (byte) 43, current);
                    return;
                default:
                    return;
            }
        }

        if (event == 19) {
            // Event 19 passes the raw selected value to Card2.sendOrder with no cast or check.
            Card2.sendOrder(value, dialog);
        }
    }
}

/*
 * Turns a player's choice in a dialog into game actions, either local state changes or requests
 * sent over the network. The class is a lazily created singleton that implements Session. Every
 * method shown here is static and works from a Dialog2 handed in by the caller. The largest path
 * starts in executeOpcode: it reads the selected entry from the dialog's list widget (button id
 * 2), checks it, and then branches on the dialog's kind. A branch may change state on the parent
 * dialog's view panel, open a menu, send a packet, or call the item, city and network helpers, and
 * most branches finish by showing the dialog again.
 */
package game2;
import java.util.Vector;

/**
 * Only one instance can exist, because the constructor is private and getInstance is the only
 * place that calls it.
 */
public final class ActionHandler
 implements Session {
    /**
     * Stays null until getInstance is first called; loading the class does not create it.
     */
    private static ActionHandler instance;
    static {
        // Runs once when the class is initialized, so this registration and cinitclone both happen
        // before any getInstance call can create the instance.
        Static.regClass(7);
        cinitclone();
    }

    private ActionHandler() {
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static ActionHandler getInstance() {
        if (instance == null) {
            instance = new ActionHandler();
        }
        return instance;
    }

    /**
     * Sends a request for the completed dialog, then clears sync and message state. The request
     * may first be swapped for a generated one. dlg must not be null, because getParent is called
     * on it without a check.
     */
    private static void handleCompletion(Packet request, final Dialog2 dlg, final int code) {
        Dialog2 parentDialog;
        // All four conditions must hold for the swap. For example, with kind 3, Access.isAllowed()
        // false and a non-null request, the caller's packet is dropped and replaced by
        // Network.createRequest(code, 2). A null request is never replaced and goes to
        // Network.send as null.
        if (dlg != null && (dlg.getKind() == 3 || dlg.hasFlag(512)) && !Access.isAllowed() && request != null) {
            request = Network.createRequest(code, (byte)2);
        }
        Network.send(request);
        // lastSyncTime is reset to 0 after every send, whichever request went out.
        Network.lastSyncTime = 0L;
        // Queued game messages of the same type as code are removed once the request has been
        // sent.
        Game.removeMessageByType(code);
        // Only a dialog with a parent gets notification 50; a top-level dialog just stops here.
        if ((parentDialog = dlg.getParent()) != null) {
            parentDialog.notifyHandler(50);
        }
    }

    /**
     * Shows either the list or the label in the dialog's content panel, depending on type. If the
     * list, the label or the content panel is missing, it returns before changing anything.
     */
    private static void connectPair(final Dialog2 dialog, final int listId, final int labelId, final int type) {
        ItemList itemList;
        if ((itemList = dialog.getButton(listId)) == null) {
            return;
        }
        Label label;
        // The child found by labelId is cast to Label, so that id must refer to a Label or the
        // cast throws.
        if ((label = (Label)dialog.getChildById(labelId)) == null) {
            return;
        }
        Panel2 panel2;
        if ((panel2 = dialog.getContent()) == null) {
            return;
        }
        // Example: type 8 or 18 removes the list and adds the label, and type 9 or 19 does the
        // opposite. Any other type swaps nothing but still reaches the relayout.
        if (type == 8 || type == 18) {
            panel2.removeChild(itemList, false);
            panel2.addChild(label);
        }
        else if (type == 9 || type == 19) {
            panel2.removeChild(label, false);
            panel2.addChild(itemList);
        }
        // The panel is laid out again whenever all three widgets were found, even if no child
        // changed.
        panel2.relayoutAll();
    }

    /**
     * Passes the selected list entry to handleCommand, but only when idx is 0. It uses the same
     * guards as executeOpcode: the list widget must exist, it must have items, and the selected
     * index must be valid.
     */
    private static void applyIndexedValue(final Dialog2 dialog, final int idx) {
        ItemList listWidget;
        if ((listWidget = dialog.getButton(2)) == null) {
            return;
        }
        Vector items;
        if ((items = (Vector)listWidget.getItems()) == null || items.size() == 0) {
            return;
        }
        if (Util.isInvalidIndex(listWidget.selectedIndex, items)) {
            return;
        }
        // unit stays null when the dialog has no view data, so handleCommand can be passed a null
        // unit.
        Unit unit = null;
        Panel viewData = dialog.getViewData();
        if (viewData != null) {
            unit = viewData.getSource();
        }
        final Object selected = items.elementAt(listWidget.selectedIndex);
        // A null entry re-shows the dialog for any idx and then stops.
        if (selected == null) {
            dialog.show();
            return;
        }
        if (idx == 0) {
            dialog.show();
            // The dialog is shown before the type check, so a selection that is not an Integer
            // still re-shows it.
            if (!(selected instanceof Integer)) {
                return;
            }
            handleCommand(dialog.getParent(), (Integer)selected, unit);
        }
    }

    // Applies the entry picked in a list dialog, according to the dialog's kind.
    private static void executeOpcode(final Dialog2 dialog, final int idx) {
        // All three guards return without showing the dialog. They stop on a missing list widget,
        // an empty or null item vector, or a selected index that Util.isInvalidIndex rejects.
        ItemList itemList;
        if ((itemList = dialog.getButton(2)) == null) {
            return;
        }
        Vector vector;
        if ((vector = (Vector)itemList.getItems()) == null || vector.size() == 0) {
            return;
        }
        if (Util.isInvalidIndex(itemList.selectedIndex, vector)) {
            return;
        }
        final Object elementAt;
        // A null entry in the list re-shows the dialog and does nothing else, whatever idx is.
        if ((elementAt = vector.elementAt(itemList.selectedIndex)) == null) {
            dialog.show();
            return;
        }
        // The dialog's own data is cast to Panel, so it must be a Panel or null. Several branches
        // below check source for null.
        Panel source = (Panel)dialog.getData();
        Dialog2 parent = dialog.getParent();
        Panel parentPanel = null;
        // parentKind stays at -1 when there is no parent. Then none of the 150, 68, 207 or 151
        // reload branches can match.
        int parentKind = -1;
        if (parent != null) {
            parentKind = parent.getIndex();
            // parentPanel comes from the parent's view data, but only when the parent's data is a
            // Panel. Otherwise it stays null and the branches that need it return early.
            if (parent.getData() != null && parent.getData() instanceof Panel) {
                parentPanel = parent.getViewData();
            }
        }
        byte dialogKind = dialog.getKind();
        // Only idx 0 does anything. For any other idx, no branch runs and the closing
        // dialog.show() is skipped as well.
        if (idx == 0) {
            if (dialogKind == 33) {
                dialog.show();
                if (!(elementAt instanceof Integer) || source == null || source.getRecordCache() == null) {
                    return;
                }
                // The int the list holds is used as the command for the source panel's record
                // cache, with the parent dialog passed along.
                applyRecordCommand((int)elementAt, parent, source.getRecordCache());
            }
            else if (dialogKind == 31) {
                dialog.show();
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                City.createLocal((int)elementAt);
            }
            else if (dialogKind == 29) {
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                if (parent != null) {
                    if (parentPanel != null && parentPanel.getRecordCache() != null) {
                        // The int is narrowed to a byte, so an entry of 300 is stored as 44 (300 −
                        // 256). Notification 133 is sent even if no record cache was updated.
                        parentPanel.getRecordCache().mapY = (byte)(int)elementAt;
                    }
                    parent.notifyHandler(133);
                }
            }
            else if (dialogKind == 28) {
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                if (parent != null) {
                    if (parentPanel != null) {
                        // The column index goes on the parent's view panel before notification 121
                        // tells the parent to react.
                        parentPanel.columnIndex = (int)elementAt;
                    }
                    parent.notifyHandler(121);
                }
            }
            else if (dialogKind == 27) {
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                handleArmyCommand2(parent, (int)elementAt);
            }
            else if (dialogKind == 26) {
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                // Each listed code opens one menu variant, and 30053 and 30060 differ only in the
                // last filter argument. Codes not listed do nothing.
                switch ((int)elementAt) {
                    default: {
                        break;
                    }
                    case 30052: {
                        Dialog2.openMenu(Ui.menuStyle);
                        break;
                    }
                    case 30054: {
                        Dialog2.openMenuByMode((byte)1);
                        break;
                    }
                    case 30053: {
                        Dialog2.openMenuFiltered(Ui.menuStyle, (byte)1, -1, -1);
                        break;
                    }
                    case 30061: {
                        Dialog2.openExtraMenu(Ui.menuStyle);
                        break;
                    }
                    case 30060: {
                        Dialog2.openMenuFiltered(Ui.menuStyle, (byte)1, -1, 13112);
                        break;
                    }
                    case 30059: {
                        Dialog2.openAltMenu(Ui.menuStyle);
                        break;
                    }
                    case 30070: {
                        // This entry needs a logged-in player; with no player it does nothing.
                        if (Game.player != null) {
                            City.openEntry(Game.player.getKey());
                        }
                        break;
                    }
                }
            }
            else if (dialogKind == 25) {
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                // Kind 25 runs the command with no dialog and no unit context.
                handleCommand((Dialog2)null, (int)elementAt, (Unit)null);
            }
            else if (dialogKind == 21) {
                if (!(elementAt instanceof Object[]) || parent == null) {
                    return;
                }
                final Object[] array;
                // Entries for kind 21 are Object arrays whose first element must be an Integer. It
                // is unboxed here and then narrowed to short.
                final int intValue = (int)(array = (Object[])(Object[])elementAt)[0];
                ItemInfo2 sorter = null;
                if (parentPanel != null) {
                    sorter = parentPanel.getSorter();
                }
                if (sorter != null) {
                    sorter.kind = (short)intValue;
                    // A kind of -1 clears the closing text to an empty string. Otherwise the text
                    // is copied from the selected Label, and a selected item that is not a Label
                    // leaves it unchanged.
                    if (sorter.kind == -1) {
                        sorter.closing = "";
                    }
                    else if (itemList.selectedItem != null && itemList.selectedItem instanceof Label) {
                        sorter.closing = ((Label)itemList.selectedItem).getText();
                    }
                    parent.notifyHandler(50);
                }
                else if (Card.useTitle(array)) {
                    parent.notifyHandler(114);
                }
            }
            else if (dialogKind == 22) {
                // Unlike the branches around it, this one has no guards. The entry must be an
                // Integer, and parentPanel with its sorter must already exist.
                parentPanel.getSorter().rank = (byte)(int)elementAt;
                parent.notifyHandler(50);
            }
            else if (dialogKind == 24) {
                // The stored tier is one above the entry, so list entry 0 becomes tier 1.
                parentPanel.getSorter().tier = (byte)((int)elementAt + 1);
                parent.notifyHandler(50);
            }
            else if (dialogKind == 23) {
                if (!(elementAt instanceof Integer) || source == null) {
                    return;
                }
                final int n = (int)elementAt;
                // The unit assigned is the one held by this dialog's own source panel, not by the
                // parent's.
                City.assignUnit(parent, source.getSource(), n);
            }
            else if (dialogKind == 18 || dialogKind == 19 || dialogKind == 20) {
                if (!(elementAt instanceof Integer) || parentPanel == null || parentPanel.getRecordCache() == null) {
                    return;
                }
                final int intValue2 = (int)elementAt;
                // The same record cache receives the value in a different field for each kind:
                // kind for 18, mode for 19, variant for 20. Each value is narrowed to a byte.
                switch (dialogKind) {
                    case 18: {
                        parentPanel.getRecordCache().kind = (byte)intValue2;
                        break;
                    }
                    case 19: {
                        parentPanel.getRecordCache().mode = (byte)intValue2;
                        break;
                    }
                    case 20: {
                        parentPanel.getRecordCache().variant = (byte)intValue2;
                        break;
                    }
                }
                parentPanel.show();
            }
            else if (dialogKind == 3) {
                if (!(elementAt instanceof Item3) || source == null) {
                    return;
                }
                final Item3 item = (Item3)elementAt;
                // The item is applied to the player at the slot given by the source panel's
                // columnIndex, narrowed to a byte. The player is then bound to the parent dialog
                // again so it shows the change.
                Game.applyItem(Game.player, item, (byte)source.columnIndex);
                Dialog2.bindObject(dialog.getParent(), (Object)Game.player, false);
            }
            else if (dialogKind == 4) {
                if (!(elementAt instanceof Item3) || source == null) {
                    return;
                }
                final Item3 item2 = (Item3)elementAt;
                // The parent is notified only when useItem reports success. The null fourth
                // argument is passed through unchanged.
                if (Game.useItem(parent, source.getDataSource(), item2, null) && parent != null) {
                    parent.notifyHandler(50);
                }
            }
            else if (dialogKind == 13) {
                if (!(elementAt instanceof Byte) || parent == null) {
                    return;
                }
                Widget child;
                // Kind 13 writes the chosen Byte into child 6804 and kind 14 into 6806. Both then
                // reload the parent in the same way, except that the second argument to
                // reloadFiltered is true for 13 and false for 14.
                if ((child = parent.getChildById(6804)) != null) {
                    child.setValue(elementAt);
                }
                // Only parents of kind 150, 68, 207 or 151 are reloaded; any other parent just
                // keeps the new value. Kind 151 also calls invalidate(16).
                if (parentKind == 150) {
                    Dialog2.reloadList(parent);
                }
                else if (parentKind == 68 || parentKind == 207) {
                    Dialog2.reloadFiltered(parent, true, parent.hasFlag(1024));
                }
                else if (parentKind == 151) {
                    Dialog2.reloadDetail(parent);
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 14) {
                if (!(elementAt instanceof Byte) || parent == null) {
                    return;
                }
                Widget child2;
                if ((child2 = parent.getChildById(6806)) != null) {
                    child2.setValue(elementAt);
                }
                if (parentKind == 150) {
                    Dialog2.reloadList(parent);
                }
                else if (parentKind == 68 || parentKind == 207) {
                    Dialog2.reloadFiltered(parent, false, parent.hasFlag(1024));
                }
                else if (parentKind == 151) {
                    Dialog2.reloadDetail(parent);
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 41) {
                if (!(elementAt instanceof Byte) || parent == null) {
                    return;
                }
                Widget child3;
                // Kind 41 uses child 20701 and reloads only parents of kind 207 or 151. Unlike
                // kinds 13 and 14, it has no branch for parent kind 150 or 68.
                if ((child3 = parent.getChildById(20701)) != null) {
                    child3.setValue(elementAt);
                }
                if (parentKind == 207) {
                    Dialog2.reloadFiltered(parent, false, parent.hasFlag(1024));
                }
                else if (parentKind == 151) {
                    Dialog2.reloadDetail(parent);
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 42) {
                if (!(elementAt instanceof Byte) || parent == null) {
                    return;
                }
                Widget child4;
                if ((child4 = parent.getChildById(20702)) != null) {
                    child4.setValue(elementAt);
                }
                // Kind 42 always calls reloadSecondary after storing the value, whatever kind the
                // parent is.
                Dialog2.reloadSecondary(parent);
            }
            else if (dialogKind == 43) {
                if (!(elementAt instanceof Byte) || parent == null) {
                    return;
                }
                Widget child5;
                if ((child5 = parent.getChildById(20703)) != null) {
                    child5.setValue(elementAt);
                }
                // Kind 43 reloads the parent's view only when the parent has view data.
                if (parent.getViewData() != null) {
                    Dialog2.reloadView(parent);
                }
            }
            else if (dialogKind == 15) {
                if (!(elementAt instanceof Integer) || parent == null) {
                    return;
                }
                if (parent.getViewData() != null) {
                    // The column comes from the entry value. reloadColumn runs even when there is
                    // no view data to store it in.
                    parent.getViewData().columnIndex = (int)elementAt;
                }
                Dialog2.reloadColumn(parent);
            }
            else if (dialogKind == 34) {
                if (!(elementAt instanceof Integer) || parent == null) {
                    return;
                }
                handleDiplomacy(parent, (int)elementAt);
            }
            else if (dialogKind == 35) {
                if (!(elementAt instanceof Integer) || parent == null || parentPanel == null) {
                    return;
                }
                // Kinds 35 and 36 use the list's selected position, not the entry's value, and
                // narrow it to a byte. A position equal to the current one, or -1, changes
                // nothing.
                final byte selectedIndex = (byte)itemList.selectedIndex;
                if (selectedIndex != parentPanel.getCounter().primary && selectedIndex != -1) {
                    // The primary index goes through setPrimary, but the secondary index for kind
                    // 36 is assigned to the field directly.
                    parentPanel.getCounter().setPrimary(selectedIndex);
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 36) {
                if (!(elementAt instanceof Integer) || parent == null || parentPanel == null) {
                    return;
                }
                final byte selectedIndex2 = (byte)itemList.selectedIndex;
                if (selectedIndex2 != parentPanel.getCounter().secondary && selectedIndex2 != -1) {
                    parentPanel.getCounter().secondary = selectedIndex2;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 37) {
                if (!(elementAt instanceof Integer)) {
                    return;
                }
                // The entry is an action code. Codes 1 to 3 each open a form through
                // InputDialog.awaitSession and send nothing when it returns null. Code 4 sends its
                // packet with no form.
                switch ((int)elementAt) {
                    case 1: {
                        final InputDialog lockForm;
                        final Packet awaitSession;
                        if ((awaitSession = InputDialog.awaitSession((lockForm = InputDialog.createSecurityLockForm()))) != null) {
                            // The code entered in the form is sent with packet 11043. Only after
                            // the server confirms does the client set flags 2 and 4 and show a
                            // message that includes the code.
                            final String lockCode = awaitSession.readString();
                            final Packet packet = new Packet(11043);
                            packet.writeString(lockCode);
                            if (Network.sendAndWait(packet)) {
                                Game.setFlag(true, 2);
                                Game.setFlag(true, 4);
                                Dialog2.createError(Formatter.fillPlaceholder("Hãy nhớ mã an toàn: %U", lockCode));
                            }
                            break;
                        }
                        break;
                    }
                    case 3: {
                        final InputDialog cancelForm;
                        final Packet awaitSession2;
                        if ((awaitSession2 = InputDialog.awaitSession((cancelForm = InputDialog.createCancelLockForm()))) != null) {
                            // After a confirmed cancel packet 11045, flags 4 and 2 are cleared, in
                            // the reverse of the order code 1 sets them.
                            final String lockCode2 = awaitSession2.readString();
                            final Packet packet2 = new Packet(11045);
                            packet2.writeString(lockCode2);
                            if (Network.sendAndWait(packet2)) {
                                Game.setFlag(false, 4);
                                Game.setFlag(false, 2);
                                Dialog2.createError("Hủy khóa an toàn thành công!");
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        final InputDialog editForm;
                        final Packet awaitSession3;
                        if ((awaitSession3 = InputDialog.awaitSession((editForm = InputDialog.createEditLockForm()))) != null) {
                            // Two strings are read from the form in order and sent with packet
                            // 11044 in that order. After a confirmed send, only flag 4 is set, and
                            // the message shows the second string.
                            final String s = awaitSession3.readString();
                            final String s2 = awaitSession3.readString();
                            final Packet packet3 = new Packet(11044);
                            packet3.writeString(s);
                            packet3.writeString(s2);
                            if (Network.sendAndWait(packet3)) {
                                Game.setFlag(true, 4);
                                Dialog2.createError(Formatter.fillPlaceholder("Hãy nhớ mã an toàn: %U", s2));
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 4: {
                        final Packet packet4;
                        final Packet response;
                        // Packet 11047 has no payload. The message comes from the current network
                        // packet, and only after sendAndWait succeeds and that packet is non-null.
                        if (Network.sendAndWait(packet4 = new Packet(11047)) && (response = Network.getCurrent()) != null) {
                            final String message;
                            Dialog2.createError(message = response.readString());
                            break;
                        }
                        break;
                    }
                }
            }
            else if (dialogKind == 38) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final Character adapter = parentPanel.getAdapter();
                final int selectedIndex3;
                // Kinds 38 to 40 also force the adapter's mode to 1. Example: styleIndex is
                // already 2 with mode 0, and picking 2 still updates, because the mode is not 1.
                if ((selectedIndex3 = itemList.selectedIndex) != adapter.styleIndex || adapter.mode != 1) {
                    adapter.mode = 1;
                    adapter.styleIndex = (byte)selectedIndex3;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 39) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final Character adapter2 = parentPanel.getAdapter();
                final int selectedIndex4;
                if ((selectedIndex4 = itemList.selectedIndex) != adapter2.colorIndex || adapter2.mode != 1) {
                    adapter2.mode = 1;
                    adapter2.colorIndex = (byte)selectedIndex4;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 40) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final Character adapter3 = parentPanel.getAdapter();
                final int selectedIndex5;
                if ((selectedIndex5 = itemList.selectedIndex) != adapter3.patternIndex || adapter3.mode != 1) {
                    adapter3.mode = 1;
                    adapter3.patternIndex = (byte)selectedIndex5;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 44) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final Character adapter4 = parentPanel.getAdapter();
                final int selectedIndex6;
                // Kinds 44 and 45 compare only the index and never touch the adapter's mode.
                if ((selectedIndex6 = itemList.selectedIndex) != adapter4.frameIndex) {
                    adapter4.frameIndex = (byte)selectedIndex6;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 45) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final Character adapter5 = parentPanel.getAdapter();
                final int selectedIndex7;
                if ((selectedIndex7 = itemList.selectedIndex) != adapter5.effectIndex) {
                    adapter5.effectIndex = (byte)selectedIndex7;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 46) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                // Kind 46 gives the selected position, the parent panel and the parent to
                // Album.applySelection, without checking the entry's type.
                Album.applySelection(parentPanel, parent, itemList.selectedIndex);
            }
            else if (dialogKind == 48) {
                if (!(elementAt instanceof Integer) || parent == null) {
                    return;
                }
                handleSortResult(parent, (int)elementAt);
            }
            else if (dialogKind == 49) {
                // An entry that is not a Config re-shows the dialog and stops. After a successful
                // connection, every open dialog is removed.
                if (!(elementAt instanceof Config)) {
                    dialog.show();
                    return;
                }
                if (connectToServer(null, (Config)elementAt, true)) {
                    Dialog2.removeAll();
                }
            }
            else if (dialogKind == 50) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final ItemEntry printer = parentPanel.getPrinter();
                final int selectedIndex8;
                // Kind 50 refreshes the panel but, unlike kinds 51 and 52, does not call
                // Dialog2.invalidate(16).
                if ((selectedIndex8 = itemList.selectedIndex) != printer.sort) {
                    printer.sort = (byte)selectedIndex8;
                    parentPanel.show();
                }
            }
            else if (dialogKind == 51) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final Flags timer = parentPanel.getTimer();
                final int selectedIndex9;
                if ((selectedIndex9 = itemList.selectedIndex) != timer.selected) {
                    timer.selected = (byte)selectedIndex9;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 52) {
                if (parent == null || parentPanel == null) {
                    return;
                }
                final TreeRow keyHandler = parentPanel.getKeyHandler();
                final int selectedIndex10;
                if ((selectedIndex10 = itemList.selectedIndex) != keyHandler.selected) {
                    keyHandler.selected = (byte)selectedIndex10;
                    parentPanel.show();
                    Dialog2.invalidate(16);
                }
            }
            else if (dialogKind == 53 || dialogKind == 54) {
                if (!(elementAt instanceof Integer) || parent == null) {
                    return;
                }
                // invalidate(16) runs after handleRune however the rune step turned out.
                handleRune(parent, (int)elementAt);
                Dialog2.invalidate(16);
            }
            else if (dialogKind == 55) {
                if (!(elementAt instanceof Integer) || parent == null) {
                    return;
                }
                handleMail2(parent, (int)elementAt);
            }
            // Every idx 0 branch that does not return early ends here. Kinds 31 and 33 already
            // showed the dialog at their start, so for them it is shown twice.
            dialog.show();
        }
    }

    /**
     * Sends an item action to Game according to the command code. A null item is ignored, and
     * codes other than 11117 to 11119 do nothing.
     */
    public static void routeDialog(final Dialog2 dialog, final int n, final Item3 item3) {
        if (item3 == null) {
            return;
        }
        switch (n) {
            case 11117: {
                Game.inspectItem(item3, dialog);
                return;
            }
            case 11118: {
                Game.transferItem(item3, dialog);
                return;
            }
            case 11119: {
                Game.discardItem(item3, dialog);
                break;
            }
            default: {
            }
        }
    }

    /**
     * A shortcut for handleCommand with no unit, for callers that only have a dialog and a command
     * code.
     */
    public static final void applyDefault(final Dialog2 dialog, final int n) {
        handleCommand(dialog, n, null);
    }

}

package game3;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Routes screen actions to per-screen handlers. Each handler returns quietly when a required
 * screen, window data or widget is missing, so a call always ends without an exception for those
 * absent pieces.
 */
public final class ActionDispatcher implements CommandHandler {
    private static ActionDispatcher instance;

    /**
     * Handles the nearby-objects screen. Action 116 refreshes the list before any null check, so
     * it runs even when screen is null; every other action needs a screen with a PageBrowser and
     * grid 7302.
     */
    private void handleItemAction2(Screen screen, int action) {
        if (action == 116) {
            Screen.refreshNearbyPlayers(screen);
            return;
        } else if (screen == null) {
            return;
        }

        PageBrowser browser;
        if ((browser = (PageBrowser) screen.getUserData()) == null) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(7302)) == null) {
            return;
        }

        // The selected object is read before the action check, so grid 7302 must hold a cell at
        // selectedIndex whose object is a MapObject, even for actions that return right after.
        MapObject object = (MapObject) grid.getCell(grid.selectedIndex).getObject();
        if (action != 0) {
            return;
        }

        Widget widget;
        if ((widget = screen.getCurrentCell()) == null) {
            return;
        }

        int widgetId;
        // Page buttons are handled by the browser first; when it consumes the id, none of the
        // widget-specific branches below run.
        if (browser.handlePageButton(widgetId = widget.getId())) {
            return;
        }

        if (widgetId == 7301) {
            String text;
            // Widget 7301 is a text button: two fixed captions open menu commands 11012 and 11013
            // for the current player, and any other caption opens the type filter list.
            if ((text = ((TextView) widget).getText()).equals(TextTables.getText(19))) {
                runMenuCommand(screen, 11012, ActionDispatcher2.player);
                return;
            } else if (text.equals(TextTables.getText(17))) {
                runMenuCommand(screen, 11013, ActionDispatcher2.player);
                return;
            }

            // First entry means "all types", the rest are the named types
            Vector vector = new Vector();
            Vector labels = new Vector();
            // Builds one value per entry of nearTypeNames, with index 0 labelled as the "all"
            // choice. With three names the values are 0, 1, 2 and the labels are "all", name 1,
            // name 2.
            for (int i = 0; i < GameData.nearTypeNames.length; i++) {
                vector.addElement(new Integer(i));
                if (i == 0) {
                    labels.addElement("Tất cả");
                } else {
                    labels.addElement(GameData.getNearTypeName(i));
                }
            }

            // Byte 15 tags this list window so the choice is routed back to this dispatcher as the
            // handler.
            Screen.createListWindow(MathUtil.toStringArray(labels), vector, -1, this, (byte) 15, screen);
            return;
        }

        Widget parentWidget;
        if ((parentWidget = widget.getParent()) == null) {
            return;
        }

        int parentId;
        // The branch is chosen by the parent container id: 240 refreshes, 7302 acts on the
        // selected row, 30008 forwards the widget id as a command for that object.
        if ((parentId = parentWidget.getId()) == 240) {
            Screen.refreshNearbyPlayers(screen);
        } else if (parentId == 7302) {
            if (widgetId == 7304) {
                Player2 player = new Player2();
                // The player view opens only when loadFrom succeeds, so a failed load shows
                // nothing.
                if (Player2.loadFrom(object, player)) {
                    Screen.showPlayer(player, 0);
                }
            } else {
                Screen.selectObject(object, screen);
                Player2.openObjectMenu(screen, object, 0);
            }
        } else if (parentId == 30008) {
            handleCommand(screen, widgetId, object);
        }
    }

    /**
     * Handles the pet/item menu screen. Flag 1024 turns on extended mode, which changes which
     * input panel and labels are used for tab 62.
     */
    private void handleMenuAction2(Screen screen, int operation) {
        if (screen == null) {
            return;
        }

        boolean extendedMode;
        extendedMode = screen.hasFlag(1024);

        PageBrowser browser;
        if ((browser = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        // Refresh (113) needs only the browser and runs before the tab grid lookup, so it works
        // even when grid 240 or its selection is absent.
        if (operation == 113) {
            browser.refresh();
            return;
        }

        GridList grid;
        if ((grid = screen.getInputCell(240)) == null) {
            return;
        }
        Widget selected;
        if ((selected = grid.selectedWidget) == null) {
            return;
        }
        String str2;
        // str2 is the caption of the selected tab in grid 240; later branches compare it with text
        // table entries to decide the content.
        if ((str2 = ((TextView) selected).getText()) == null) {
            return;
        }

        if (operation == 0) {
            Widget current;
            if ((current = screen.getCurrentCell()) == null) {
                return;
            }
            int key2 = current.getId();
            // Ids handled here return at once, except 902/903, which break out so the parent-based
            // dispatch below still runs after the page button in extended tab 62.
            switch (key2) {
                case 4222:
                case 20707:
                case 20708:
                    handleMenuOp(screen, operation);
                    return;

                case 6802:
                case 20706:
                    MenuController.openStatusInput(screen);
                    return;

                case 6805:
                    MenuController.onFilterClick(screen, current);
                    return;

                case 6807:
                    MenuController.onSortClick(screen, current);
                    return;

                case 15005:
                    MenuController.onCategoryClick(screen, current);
                    return;

                case 902:
                case 903:
                    if (extendedMode && str2.equals(TextTables.getText(62))) {
                        browser.handlePageButton(key2);
                    }
                    break;

                case 6803:
                    applyPetStatus(screen, str2);
                    return;
            }

            GridList parent;
            if ((parent = current.getParent()) != null) {
                key2 = parent.getId();
                if (key2 == 240) {
                    // vector starts empty rather than null, so tab 62 only sets the mode and still
                    // publishes an empty candidate list. A null result from the Card2 listing
                    // aborts without touching candidates.
                    Vector vector = new Vector();
                    String wgt;
                    wgt = ((TextView) parent.selectedWidget).getText();
                    if (wgt.equals(TextTables.getText(113))) {
                        vector = Card2.listItems();
                    } else if (wgt.equals(TextTables.getText(115))) {
                        vector = Card2.listItemsByGrade();
                    } else if (wgt.equals(TextTables.getText(62))) {
                        browser.mode = 62;
                    }

                    if (vector == null) {
                        return;
                    }

                    // Candidates are stored in a shared static before handleAction, so the action
                    // reads them from there.
                    ActionDispatcher2.candidates = vector;
                    Screen.handleAction(screen, true);
                    return;
                }

                if (key2 == 6801) {
                    applyPetStatus(screen, str2);
                    return;
                } else if (key2 == 6818) {
                    // Grade list 6818 clears the browser target before rebuilding, so the new
                    // grade view starts without a previously chosen actor.
                    browser.setTarget((GameActor) null);
                    applyPetStatus(screen, str2);
                    return;
                } else if (key2 == 6825) {
                    Screen.updateItemSelection(screen, false);
                    return;
                } else if (key2 == 6826) {
                    GridList choiceGrid;
                    TextView choiceView;
                    String wgt;
                    GridList itemGrid;
                    // Needs both the choice grid 6826 and the item grid 6825 with selections; if
                    // any is missing nothing happens.
                    if ((choiceGrid = screen.getInputCell(6826)) != null
                            && (choiceView = (TextView) choiceGrid.selectedWidget) != null
                            && (wgt = choiceView.getText()) != null
                            && (itemGrid = screen.getInputCell(6825)) != null) {
                        Card2 card;
                        // Only the widget's object is null-checked. selectedWidget of grid 6825
                        // must be non-null here.
                        card = (Card2) itemGrid.selectedWidget.getObject();
                        if (card == null) {
                            Screen.showMessage("Không có vật phẩm lựa chọn");
                            return;
                        }

                        if (wgt.equals(TextTables.getText(123))) {
                            // The screen is refreshed with false only when the server accepts the
                            // submission; on refusal it stays as is.
                            if (Card2.submitSelection(card)) {
                                Screen.handleAction(screen, false);
                            }
                            return;
                        } else if (wgt.equals(TextTables.getText(124))) {
                            if (Card2.submitAlternateSelection(card)) {
                                Screen.handleAction(screen, false);
                            }
                            return;
                        }
                    }
                    return;
                }
            }

            ListItem itemEquip = (ListItem) screen.getCell(6812);
            ListItem listUnEquip = (ListItem) screen.getCell(6827);
            // Fallback by which list is currently shown: equip lists 6812/6827 go to the menu
            // handler, list 44 to item action 5.
            if (screen.getLayout().children.contains(itemEquip)
                    || screen.getLayout().children.contains(listUnEquip)) {
                handleMenuOp(screen, operation);
            } else if (screen.getLayout().children.contains((ListItem) screen.getCell(44))) {
                handleItemAction5(screen, operation);
            }
        } else if (operation == 19) {
            handleMenuOp(screen, operation);
        } else if (operation == 17) {
            handleItemAction5(screen, operation);
        } else if (operation == 16) {
            applyPetSelection(screen);
        }
    }

    /**
     * Asks the server with request 17 and writes the returned status text to both status fields
     * 6802 and 20706, then reloads whichever pet view matches the screen mode. A null reply
     * changes nothing.
     */
    public static void applyPetSelection(Screen screen) {
        Packet packet;
        if ((packet = ActionForm.request(17)) == null) {
            return;
        }

        String status = packet.readString();
        Widget widget = screen.getCell(6802);
        if (widget != null) {
            widget.setText(status);
        }

        if ((widget = screen.getCell(20706)) != null) {
            widget.setText(status);
        }

        int mode = screen.getMode();
        if (mode == 68 || mode == 207) {
            Screen.reloadPetScreen(screen, false, screen.hasFlag(1024));
        } else if (mode == 150) {
            Screen.reloadPetPanel(screen);
        } else if (mode == 151) {
            Screen.reloadPetDetail(screen);
        }
    }

    /**
     * Rebuilds the current screen for the tab named by wgt. Tab 115 takes its template from screen
     * 71, all other tabs from screen 69.
     */
    public static void applyPetStatus(Screen screen, String wgt) {
        if (screen == null || wgt == null) {
            return;
        }

        PageBrowser browser;
        if ((browser = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        boolean extendedMode;
        extendedMode = screen.hasFlag(1024);

        Screen screen2 = null;
        if (wgt.equals(TextTables.getText(115))) {
            screen2 = Screen.createScreen(71);
        } else {
            screen2 = Screen.createScreen(69);
        }

        TextView label;
        // In extended mode the mode-69 template gets text 168 on label 6815 before its components
        // are copied.
        if (extendedMode && screen2.getMode() == 69 && (label = (TextView) screen2.getCell(6815)) != null) {
            label.setText(TextTables.getText(168));
        }

        // Copy every component of the template screen except the tab list
        Enumeration myEnum = screen2.getComponents().keys();
        while (myEnum.hasMoreElements()) {
            Integer integer = (Integer) myEnum.nextElement();
            // Component 240 is skipped so the existing tab list and its selection stay on the
            // current screen; the other components replace entries that share the same id.
            if (integer.intValue() != 240) {
                screen.addComponent((Widget) screen2.getComponents().get(integer));
            }
        }

        Panel2 panel = screen.getInputCell(4212);
        if (extendedMode && wgt.equals(TextTables.getText(62))) {
            // Extended tab 62 uses panel 20704 instead of 4212; without the panel the rows cannot
            // be sized, so the rebuild is skipped.
            panel = screen.getInputCell(20704);
        }
        if (panel == null) {
            return;
        }

        browser.setVisibleRows(panel.getVisibleRows());

        GridList grid;
        if (wgt.equals(TextTables.getText(62))) {
            browser.entries = Card2.collectEntries(screen, screen.hasFlag(1024));
            browser.mode = 62;
            browser.setFlag(false, 2);
            browser.setFlag(false, 4);
        } else if (wgt.equals(TextTables.getText(114))) {
            if ((grid = screen.getInputCell(6818)) == null) {
                return;
            }

            // Grade comes from the selected object of grid 6818, which must be a Byte. The label
            // gets its text only while it has no object of its own.
            browser.grade = ((Byte) grid.selectedWidget.getObject()).byteValue();
            browser.mode = 114;

            TextView gradeLabel;
            if ((gradeLabel = (TextView) screen.getCell(20703)) != null && gradeLabel.getObject() == null) {
                gradeLabel.setText(GameData.getGradeName(browser.grade));
            }

            browser.setFlag(false, 2);
            browser.setFlag(false, 4);
        } else if (wgt.equals(TextTables.getText(115))) {
            if ((grid = screen.getInputCell(6818)) == null) {
                return;
            }

            byte grade = ((Byte) grid.selectedWidget.getObject()).byteValue();
            TextView gradeLabel = (TextView) screen.getCell(20702);
            if (gradeLabel != null) {
                if (gradeLabel.getObject() != null) {
                    // An object stored on label 20702 overrides the grid's grade, so a grade fixed
                    // on the label wins over the list selection.
                    grade = ((Byte) gradeLabel.getObject()).byteValue();
                    gradeLabel.setText(GameData.getGradeName(((Byte) gradeLabel.getObject()).byteValue()));
                } else {
                    gradeLabel.setText(GameData.getGradeName(grade));
                }
            }

            // queryByGrade returns an array whose first element is the item Vector; only that
            // element is used.
            Object object = Card2.queryByGrade(grade)[0];
            browser.setItems((Vector) object);
            // Flag 2 is set only for tab 115; flag 4 is cleared for every tab.
            browser.setFlag(true, 2);
            browser.setFlag(false, 4);
        }

        browser.rebuild();
        if (wgt.equals(TextTables.getText(115))) {
            Screen.setTitle(screen, TextTables.getText(120));
        } else {
            Screen.setTitle(screen, TextTables.getText(119));
        }
    }

    /**
     * Settings screen: action 1 sends the current settings to the server and closes the screen;
     * action 0 on checkbox 4 toggles one setting bit.
     */
    private static void toggleFlagOption(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        if (action != 0) {
            if (action == 1) {
                Packet packet;
                PacketFactory.send(packet = PacketFactory.createSettingsPacket(player.getSettings()));
                screen.close();
            }
            return;
        }

        Widget widget;
        if ((widget = screen.getCurrentCell()) == null) {
            return;
        }
        if (widget.getId() != 4) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(1)) == null) {
            return;
        }

        TextView checkBox;
        checkBox = (TextView) widget;
        checkBox.setChecked(!checkBox.isChecked());

        // The selected row indexes flagBits, so the row order must match that table. The checkbox
        // is flipped before the bit, and refreshSettings redraws from the player state.
        int flagBit = TextTables.flagBits[grid.selectedIndex];
        if (player.hasSetting(flagBit)) {
            player.clearSetting(flagBit);
        } else {
            player.setSetting(flagBit);
        }
        Screen.refreshSettings(screen, player);
    }

    /**
     * Chat list screen. Requires grid 5; window data is optional and is used only to remember the
     * chosen chat.
     */
    private static void handleSpecialEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(5)) == null) {
            return;
        }

        PageBrowser browser;
        browser = screen.getWindowData();
        if (action != 0) {
            return;
        }

        Widget widget;
        if ((widget = screen.getCurrentCell()) == null) {
            return;
        }

        int i = widget.getId();
        switch (i) {
            case 2:
                // Commands 11219 and 11242 are sent without a screen, while 11241 passes this
                // screen.
                handleCommand(null, 11219, null);
                break;

            case 3:
                handleCommand(null, 11242, null);
                break;

            case 4:
                handleCommand(screen, 11241, null);
                break;

            case 9:
                Screen.refreshList(screen, -1);
                break;

            case 8:
                Chat chat;
                if ((chat = (Chat) widget.getObject()) == null) {
                    return;
                }
                if (browser != null) {
                    browser.setSelectedChat(chat);
                }
                // Builds a temporary MapObject from the sender's id, type and name so the object
                // menu can act on the chat author.
                MapObject object = new MapObject(chat.getSenderId(), chat.getSenderType());
                object.setName(chat.getSenderName());

                Player2.openChatObjectMenu(screen, object, 1, chat.getContent());
                break;

            case 905:
                // Filters are set on the grid before refreshList, so the refreshed list uses the
                // new filter.
                grid.setPrimaryFilter(true);
                Screen.refreshList(screen, -1);
                break;

            case 906:
                grid.setSecondaryFilter(true);
                Screen.refreshList(screen, -1);
                break;
        }
    }

    /**
     * Pet/buff list screen. Action 112 selects the chosen object, 107 refreshes, 0 handles a click
     * on the current widget.
     */
    private static void handleValueUpdate(Screen screen, int i) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser;
        if ((pageBrowser = screen.getWindowData()) == null) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(6101)) == null) {
            return;
        }
        if (grid.selectedWidget == null) {
            return;
        }

        Object object = grid.selectedWidget.getObject();
        if (i == 112) {
            pageBrowser.select(object);
        } else if (i == 107) {
            pageBrowser.refresh();
        } else if (i == 0) {
            Widget current;
            if ((current = screen.getCurrentCell()) == null) {
                return;
            }

            int widgetId = current.getId();
            if (!pageBrowser.handlePageButton(widgetId)) {
                Widget parent;
                if ((parent = current.getParent()) != null && parent.getId() == 240) {
                    Screen.reloadList(screen);
                    return;
                }

                if (current instanceof TextView) {
                    handleObjectAction(object, screen, widgetId);
                }
            }
        }
    }

    /**
     * Runs command i on a Buff or Pet and returns whether it was handled. changed marks the object
     * with flag 64 and posts 112; handled posts 107, so a successful change triggers both
     * notifications.
     */
    public static boolean handleObjectAction(Object obj, Screen screen, int i) {
        if (obj == null) {
            return false;
        }
        Buff buff = null;
        Pet pet = null;
        if (obj instanceof Buff) {
            buff = (Buff) obj;
        } else if (obj instanceof Pet) {
            pet = (Pet) obj;
        }

        boolean handled = false;
        boolean changed = false;

        if (i == 998) {
            if (screen != null) {
                screen.notifyAction(1);
            }
        } else if (i == 11329) {
            // Unlike the other pet commands this one has no pet null check, so obj must be a Pet
            // here.
            Screen.showMessage(pet.info);
        } else if (i == 11327) {
            if (pet != null) {
                Packet packet = (new Packet(11513));
                packet.write(pet.ownerId);
                packet.write(pet.petId);
                packet.write(ActionDispatcher2.playerId);
                packet.write(pet.petType);

                if (PacketFactory.sendRequest(packet)) {
                    packet = PacketFactory.readResponse();
                    if (packet != null) {
                        boolean success = packet.readBoolean();
                        String str = packet.readString();
                        if (success) {
                            // Reply layout on success: a byte count, that many shorts, then three
                            // ints. For a count of 2 that is 2 shorts and 3 ints, passed as the
                            // skill list and its three numbers.
                            byte count = packet.readByte();
                            short[] aShort = new short[count];
                            for (int index = 0; index < count; index++) {
                                aShort[index] = packet.readShort();
                            }

                            int first = packet.readInt();
                            int k = packet.readInt();
                            int l = packet.readInt();
                            Candidate.openPetSkills(pet.ownerId, pet.petId, aShort, str, first, k, l, pet.petType);
                        } else {
                            Screen.showMessage(str);
                        }
                    }
                }
            }
        } else if (i == 11328) {
            Screen.showPetInfo(pet);
        } else if (i == 11131) {
            if (buff != null) {
                handled = Buff.use(buff, (byte) 2);
            } else if (pet != null) {
                handled = ActionDispatcher2.usePetWithCount(ActionDispatcher2.player, pet.uid, 1, pet, screen);
            }
        } else if (i == 11132) {
            if (buff != null) {
                handled = Buff.use(buff, (byte) 1);
            } else if (pet != null) {
                handled = ActionDispatcher2.usePet(ActionDispatcher2.player, pet.uid, pet, screen);
            }
        } else if (i == 11133) {
            if (buff != null) {
                // Needs a non-null screen: the tab index 0 test decides how canApply checks the
                // buff.
                if (Buff.canApply(buff, ActionDispatcher2.getContext(), screen.getTabIndex() == 0)) {
                    Screen.showBuffTarget(buff, screen.getTabIndex(), screen);
                    return true;
                }
            } else if (pet != null) {
                Player4 target = null;
                PageBrowser browser;
                if ((browser = screen.getWindowData()) != null) {
                    target = browser.getTargetPlayer();
                }
                // When the browser targets another player, the pet action goes to that player and
                // local deploy is not tried.
                if (target != null && target != ActionDispatcher2.player) {
                    Player2.requestPetAction(target, (byte) 5, pet);
                    return true;
                }
                if (Pet.canDeploy(pet)) {
                    Screen.deployPet(pet, screen);
                    return true;
                }
            }
        } else if (i == 11136) {
            if (buff != null) {
                changed = handled = Buff.applyTo(buff, screen);
            }
        } else if (i == 11134) {
            if (buff != null) {
                boolean removed;
                // Cancelling needs a connection and an accepted request; the child is removed
                // locally only after the request is sent, and removed is true even when no child
                // matched.
                if (!Connection.isOnline()) {
                    removed = false;
                } else if (buff == null) {
                    removed = false;
                } else {
                    Packet packet;
                    if (!PacketFactory.sendRequest(packet = PacketFactory.createCancelBuffPacket(buff.id))) {
                        removed = false;
                    } else {
                        MapObject player;
                        if ((player = ActionDispatcher2.player) == null) {
                            removed = false;
                        } else {
                            MapObject child;
                            if ((child = player.findChild(buff.id)) != null) {
                                player.removeChild(child);
                            }
                            removed = true;
                        }
                    }
                }
                handled = removed;
            } else if (pet != null) {
                handled = ActionDispatcher2.releasePet(ActionDispatcher2.player, pet.uid);
            }
            changed = handled;
        } else if (i == 11135) {
            if (pet != null) {
                Screen.openPetAction(ActionDispatcher2.player, (byte) 1, pet.uid, pet, screen);
            }
        } else if (i == 11137) {
            if (pet != null) {
                Screen.openPetAction(ActionDispatcher2.player, (byte) 2, pet.uid, pet, screen);
            }
        } else if (i == 11138) {
            if (pet != null) {
                Screen.openPetAction(ActionDispatcher2.player, (byte) 3, pet.uid, pet, screen);
            }
        } else if (i == 11139) {
            if (pet != null) {
                Screen.openPetAction(ActionDispatcher2.player, (byte) 4, pet.uid, pet, screen);
            }
        } else if (i == 11130) {
            if (pet != null) {
                handled = Pet.requestDismiss(pet);
            }
        } else if (i == 11263 && pet != null) {
            String requirement = "";
            String vip = "VIP";
            // The VIP text is added only when a level above 0 is required; the level number is
            // added only above 1, so level 1 shows plain "VIP".
            if (pet.getRequiredVip() > 0) {
                String level = "";
                if (pet.getRequiredVip() > 1) {
                    level = ScreenUtil.fillPlaceholder(TextTables.getText(177), pet.getRequiredVip() + "");
                }
                requirement = ScreenUtil.fillPlaceholder("Cần %U mới có thể để trân thú xuất chiến.\n", vip + level);
            }
            Screen.showDialog("Chi tiết trân thú", ScreenUtil.formatArgs("%U trânt thú exp trưởng thành hiện tại là %U điểm.\nCấp trưởng thành trân thú hiện tại là %U.\nCấp trưởng thành tăng sẽ tự động tăng thuộc tính trân thú.\nTrưởng thành ảnh hưởng tới exp trưởng thành của trân thú, mỗi lần thăng cấp có thể ngẫu nhiên nhận 1~3 điểm exp；Lĩnh Ngộ ảnh hưởng tới tỉ lệ lĩnh ngộ kĩ năng thiên phú của trân thú, kĩ năng thiên phú không thể thông qua Sở Kĩ Năng để học.", new String[] {requirement, pet.growthExp + "", pet.growthLevel + ""}));
        }
        if (changed) {
            ((MapObject) obj).setFlag(true, 64);
            if (screen != null) {
                screen.notifyAction(112);
            }
        }
        if (handled && screen != null) {
            screen.notifyAction(107);
        }
        return handled;
    }

    /**
     * Mail screen: a click forwards the widget id with the browser's current mail; with no mail
     * nothing happens.
     */
    private static void handleTaskAction(Screen screen, int i) {
        if (screen == null) {
            return;
        }
        PageBrowser browser;
        if ((browser = screen.getWindowData()) == null) {
            return;
        }

        MailMessage mail;
        if ((mail = browser.getMail()) == null) {
            return;
        }
        if (i == 0) {
            Widget current;
            if ((current = screen.getCurrentCell()) == null) {
                return;
            }
            MailMessage.handleClick(screen, mail, null, current.getId());
        }
    }
}

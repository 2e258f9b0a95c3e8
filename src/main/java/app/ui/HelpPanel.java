/*
 * Fetches help content from the server, builds a help menu from it, and carries out the chosen
 * help entry by opening other screens and pointing at a widget there. requestHelp sends packet
 * 11077 with a mode and the panel's type. Mode 2 reads a type-specific target into the panel's
 * fields and builds menu rows whose ids are the type, 1000, 1001 and 1002. Mode 3 reads a list of
 * reward entries. runAction switches on the chosen id and reads the fields requestHelp filled, so
 * a panel must be loaded before its actions run. showHint places a text bubble on a screen and
 * sets state flag 16384, which hideHint checks and clears.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class HelpPanel {
    /**
     * Category sent with every request and replaced from the mode-2 reply. It decides which target
     * fields are read, and it is also the id of the first menu row, so choosing that row runs the
     * runAction case with the same number.
     */
    public byte type;
    /**
     * Set for type 1; action 1 looks this id up in the inventory.
     */
    private int equipId;
    /**
     * Read as a short for type 6 and passed to player.getQuest by action 6.
     */
    private short mapId;
    /**
     * For type 7 together with targetY: below zero action 7 does nothing, zero opens the nation
     * screen, above zero sends a request with both values.
     */
    private int targetX;
    private int targetY;
    /**
     * Set for type 2. Action 2 subtracts 30 to get a child index, after first subtracting another
     * 30 when it is 60 or more. For example 65 becomes 35 and then child 5.
     */
    private int itemSlot;
    /**
     * Same meaning for type 8 and action 8 as targetX and targetY have for type 7.
     */
    private int altX;
    private int altY;
    /**
     * When true, the menu gets the title row and the row with id 1000.
     */
    private boolean hasMessage;
    private boolean canPropose;
    /**
     * Number of entries read in mode 3. Action 1001 opens the reward screen only when this is
     * positive.
     */
    private int rewardCount;
    private Vector rewards;
    private int contactId;
    /**
     * Action 1002 opens the letter screen when this is positive and otherwise sends the
     * customer-service mail directly.
     */
    private int rewardTotal;
    /**
     * Shared by all panels, loaded on the first mode-2 reply and dropped by clears.
     */
    public static Image icon;

    static {
        Static.regClass(10);
        cinitclone();
    }

    /**
     * A missing player returns silently. A player without enough quality closes the screen and
     * refreshes the session screen. A null panel is replaced by a local new one, so type 0 is sent
     * and anything read into it stays inside this call.
     */
    public static void requestHelp(byte mode, MenuScreen screen, HelpPanel panel) {
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        if (!hasEnoughLevel()) {
            if (screen != null) {
                screen.close();
            }
            MenuScreen.refresh(PathFinder.session);
            return;
        }
        if (panel == null)
            panel = new HelpPanel();
        byte type = 0;
        if (panel != null)
            type = panel.type;

        Packet packet;
        (packet = new Packet(11077)).writeByte(mode);
        packet.writeByte(type);
        // A failed or timed-out send returns without touching the screen.
        if (!PacketFactory.sendWithTimeout(packet))
            return;
        if ((packet = PacketFactory.getCurrent()) == null)
            return;
        byte result;
        // A negative result byte means an error, and the rest of the reply is a message string.
        if ((result = packet.readByte()) < 0) {
            MenuScreen.showMessage(packet.readString());
            if (screen != null) {
                screen.close();
            }
            return;
        }
        if (mode == 2) {
            panel.type = packet.readByte();
            // Reply fields are read in order, so each case must consume exactly its payload. Types
            // 3 and 5 read and discard an int; other types read nothing here.
            switch (panel.type) {
            case 1: 
                panel.equipId = packet.readInt();
                break;

            case 2: 
                panel.itemSlot = packet.readInt();
                break;

            case 3:
            case 5: 
                packet.readInt();
                int amount = 0;
                break;

            case 6: 
                panel.mapId = packet.readShort();
                break;

            case 7: 
                // A short precedes the coordinates and is skipped.
                packet.readShort();
                panel.targetX = packet.readInt();
                panel.targetY = packet.readInt();
                break;

            case 8: 
                panel.altX = packet.readInt();
                panel.altY = packet.readInt();
                break;
            }

            // Common tail read in this fixed order for every type.
            String content = packet.readString();
            String title = packet.readString();
            panel.hasMessage = packet.readBoolean();
            panel.canPropose = packet.readBoolean();
            panel.contactId = packet.readInt();
            panel.rewardTotal = packet.readInt();

            // Parallel vectors in which ids[k] is the action id for items[k]. With both flags true
            // the rows are title (type), 1000, 1001 and 1002; with both false only the 1002 row
            // remains.
            Vector items = new Vector();
            Vector ids = new Vector();
            if (panel.hasMessage) {
                items.addElement(new Object[]{title});
                ids.addElement(new Integer(panel.type));

                items.addElement(new Object[]{"Xem có việc gì"});
                ids.addElement(new Integer(1000));
            }
            if (panel.canPropose) {
                items.addElement(new Object[]{"Mi có kiến nghị gì không?"});
                ids.addElement(new Integer(1001));
            }
            // This row is always added and carries contactId as a second element.
            items.addElement(new Object[]{"Liên hệ CS", new Integer(panel.contactId)});
            ids.addElement(new Integer(1002));

        	Paginator pager;
        	(pager = new Paginator(null)).setMenu(panel);      
            if (icon == null) {
                icon = GameUtil.loadImage("/common/209.png");
            }
            // An open screen is reset in place and recentred; otherwise a new screen is created
            // with the pager.
            if (screen != null) {
                MenuScreen.resetAndUpdate(screen, "Trợ Giúp", content, items, ids);
                screen.center();
            } else {
            	MenuScreen.createScreen("Trợ Giúp", content, items, ids, null, (byte) 15, pager);
            }
        } else if (mode == 3) {
            // A count of zero or less leaves an empty reward vector. Modes other than 2 and 3 read
            // only the result byte.
            panel.rewardCount = packet.readInt();
            panel.rewards = new Vector();
            if (panel.rewardCount > 0) {
                for (int n5 = 0; n5 < panel.rewardCount; ++n5) {
                    Leaderboard obj = Leaderboard.readHeader(packet);
                    panel.rewards.addElement(obj);
                }
            }
        }
    }

    /**
     * Returns false when screen, panel, player or inventory is missing. In action 2 it also
     * returns false, leaving the screen open, when the target child's data is not a GameItem.
     * Otherwise it returns true, including for unknown ids and for actions that found nothing to
     * point at.
     */
    public static boolean runAction(MenuScreen screen, HelpPanel panel, int action) {
        if (screen == null || panel == null) {
            return false;
        }
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return false;
        }
        Inventory inv;
        if ((inv = player.inventory) == null) {
            return false;
        }
		ScrollList list;
        MenuScreen targetScreen;
        Widget anchor;
        switch (action) {
        case 1:
            GameItem item;
            byte button;
            // The confirm dialog appears only when the item exists, and a returned button of 10 is
            // taken as acceptance. A missing item or any other answer falls through to the message
            // below.
            if ((item = inv.findItem(panel.equipId)) != null && (button = MenuScreen.showConfirm(TextTable.getText(15), "Sửa mọi trang bị cần 1/cff0000 Vé Sửa Dã Ngoại /p, sửa không?", 3)) == 10) {
                if (AccountManager.applyItem(player, item, true))
                    MenuScreen.refresh(PathFinder.session);
                screen.close();
                break;
            }
            MenuScreen.showMessage("Mi có thể vào thành, tìm /cff0000 Thủ Vệ Thành /p sửa trang bị ");
            screen.close();
            break;

        case 2:
            MenuScreen.openBag(AccountManager.player, 0);
            targetScreen = MenuScreen.findByKind(2);
            // setMinWidth(1) selects the second selectable entry of list 32. The reduced itemSlot
            // is stored in the panel, so a second run of action 2 starts from that value.
            if (panel.itemSlot >= 60 && (list = (ScrollList)targetScreen.findWidget(32)) != null) {
                list.setMinWidth(1);
                MenuScreen.refreshSlots(targetScreen, player);
                panel.itemSlot -= 30;
            }
            ScrollList list2;
            if (targetScreen != null && (list2 = (ScrollList)targetScreen.findWidget(34)) != null) {
                Widget child;
                Object data = null;
                if ((child = list2.getChild(panel.itemSlot - 30)) != null) {
                    if ((data = child.getData()) == null) {
                        return false;
                    }
                    if (!(data instanceof GameItem)) {
                        return false;
                    }
                    String helpX = "Nhấn vào đâyChọn vật phẩm trang bị ";
                    if (child != null) {
                        showHint(0, 0, helpX, targetScreen, child, false);
                    }
                    list2.setSelected(child);
                    MenuScreen.updateItemLabel(screen, child);
                }
            }
            screen.close();
            break;

        case 3:
            MenuScreen.openInventory(AccountManager.player, 31);
            // Looks for the first focusable skill entry whose SkillInfo kind is 2. It selects that
            // entry by its position among selectable children, which is n9 - n8 and matches what
            // setMinWidth counts. For example children null, unfocusable, kind 2 give n8 = 2 and
            // select entry 0.
            if ((list = (ScrollList)(targetScreen = MenuScreen.findByKind(3)).findWidget(38)) != null) {
                int n7 = 0;
                int n8 = 0;
                int n9 = 0;
                // n8 counts the entries skipped before the auto-skill entry
                while (n9 < list.children.size()) {
                    Group group;
                    Widget child;
                    if ((child = (Widget)list.children.elementAt(n9)) == null) {
                        ++n8;
                    } else if (!child.isDirty()) {
                        ++n8;
                    } else if (!child.isFocusable()) {
                        ++n8;
                    } else if (((SkillInfo)child.getData()).kind == 2 && n9 >= n8) {
                        list.setMinWidth(n9 - n8);
                        n7 = 0;
                        int n10 = 0;
                        int x3 = child.totalX() + child.getDisplayWidth() / 2;
                        int y = child.totalY();
                        Widget widget;
                        // The child must be a Group here. When it holds a badge of kind 11022, the
                        // hint points at the badge's centre instead of the row.
                        if ((widget = (BadgeSprite)(group = (Group)child).getChildByKind(11022)) != null) {
                            x3 = widget.totalX() + widget.getDisplayWidth() / 2;
                            n10 = widget.totalY();
                            y = n10;
                        }
                        String helpX1 = "Nhấn vào đâyThiết lập kĩ năng auto";
                        showHint(x3, y, helpX1, targetScreen, null, true);
                        break;
                    }
                    ++n9;
                }
            }
            screen.close();
            break;

        case 4:
            MenuScreen.openInventory(AccountManager.player, -1);
            ScrollList list3;
            if ((targetScreen = MenuScreen.findByKind(3)) != null && (list3 = (ScrollList)targetScreen.findWidget(4)) != null) {
                // The anchor defaults to the list itself and is replaced by the kind-18 child of
                // the first row when that row is a Group. If that group lacks such a child, no
                // hint is shown.
                Widget child3 = list3;
                String string1 = "Nhấn /c0000ff“+”/p / /c0000ff“-”/p để thêm điểm ";
                Widget widget3;
                if ((widget3 = list3.getChild(0)) != null && widget3 instanceof Group) {
                    child3 = ((Group)widget3).getChildByKind(18);
                }
                if (child3 != null) {
                    showHint(0, 0, string1, targetScreen, child3, false);
                }
            }
            screen.close();
            break;

        case 5:
            // Any exception while opening the pet screens is swallowed, so the help screen still
            // closes.
            try {
                Pet pet = null;
                if ((pet = AccountManager.getPlayerData()) != null) {
                    MenuScreen.openScreen(pet, (MenuScreen) null);
                    MenuScreen petScreen;
                    if ((petScreen = MenuScreen.findByKindAndMode(52, 0)) != null) {
                        ScrollList petList;
                        if ((petList = (ScrollList)petScreen.findWidget(59)) != null) {
                            Label label2;
                            if ((label2 = (Label)petList.getChildByKind(11135)) != null) {
                                petList.setSelected(label2);
                            }
                        }
                        MenuScreen.openUseItemScreen(player, (byte)5, pet.id, pet, petScreen);
                    }
                }
            }
            catch (Exception ev) {
                // ignore
            }
            screen.close();
            break;

        case 6:
            Quest3 task;
            if ((task = player.getQuest(panel.mapId)) != null) {
                Quest2.openDialog(AccountManager.player, task, null, (byte)9, screen);
            }
            screen.close();
            break;

        case 7:
            if (panel.targetX >= 0) {
                if (panel.targetX == 0) {
                    Nation.open(player.getNation());
                    if ((targetScreen = MenuScreen.findByKindAndMode(79, 0)) != null && (anchor = targetScreen.findWidget(11143)) != null) {
                        String helpX2 = "Nhấn vào đâyCó thể trực tiếp vào thành ";
                        showHint(0, 0, helpX2, targetScreen, anchor, false);
                    }
                } else {
                    sendRequest(panel.targetX, panel.targetY, player);
                }
            }
            screen.close();
            break;

        case 8:
            if (panel.altX >= 0) {
                if (panel.altX == 0) {
                    Nation.open(player.getNation());
                    if ((targetScreen = MenuScreen.findByKindAndMode(79, 0)) != null && (anchor = targetScreen.findWidget(11143)) != null) {
                        String helpX3 = "Nhấn vào đâyCó thể trực tiếp vào thành ";
                        showHint(0, 0, helpX3, targetScreen, anchor, false);
                    }
                } else {
                    sendRequest(panel.altX, panel.altY, player);
                }
            }
            screen.close();
            break;

        case 9:
            // Dispatches command 11204 without a source screen or map item.
            ActionDispatcher.handleCommand((MenuScreen) null, 11204, (MapItem) null);
            screen.close();
            break;

        case 10:
        {
            Nation.open(AccountManager.player.getNation());
            MenuScreen nationScreen;
            // Selects the kind-7444 entry of list 7442 and dispatches 7444 as though it had been
            // chosen.
            if ((nationScreen = MenuScreen.findByKindAndMode(79, 0)) != null && (list = nationScreen.findList(7442)) != null) {
                Widget child4;
                if ((child4 = list.getChildByKind(7444)) != null) {
                    list.setSelected(child4);
                    ActionDispatcher.dispatch(7444, nationScreen, null);
                }
            }
            screen.close();
            break;
        }
        
        case 1000: {
        	// Reloads mode 2 into the same screen, which requestHelp resets itself, so the screen
        	// is not closed here.
        	requestHelp ((byte) 2, screen, panel);
            break;
        }
        
        case 1001: {
            MenuScreen instance = null;
        	// requestHelp fills rewards before the count is checked. When there is exactly one
        	// entry, the list is refilled with the vector in that entry's first value, so its
        	// contents show directly.
        	requestHelp ((byte) 3, screen, panel);
            if (panel.rewardCount > 0) {
                ActionDispatcher.handleCommand((MenuScreen) null, 11217, (MapItem) null);
                instance = MenuScreen.findByKind(81);
            }
            if (panel.rewardCount > 0 && instance != null) {
                MenuScreen.fillGuideList(instance, panel.rewards);
                if (panel.rewardCount == 1 && (list = instance.findList(8102)) != null) {
                    Widget eventItem;
                    if ((eventItem = list.selected) != null) {
                        Object data2;
                        if ((data2 = eventItem.getData()) != null && data2 instanceof Leaderboard) {
                            Object[] values = null;
                            Object[] array;
                            Vector guideList;
                            if ((array = (values = ((Leaderboard)data2).getValues())) != null && (guideList = (Vector)array[0]) != null) {
                                MenuScreen.fillGuideList(instance, guideList);
                            }
                        }
                    }
                }
                instance.center();
            }
            screen.close();
            break;
            }
        case 1002:
            // In the mail branch the help screen stays open.
            if (panel.rewardTotal > 0) {
                MenuScreen.openLetterScreen((byte)0, 16, "CSThư", screen);
                screen.close();
                break;
            }
            MailMessage.sendCsMail();
            break;
        }

        return true;
    }

    /**
     * Sends the request built from the two values and hands any reply to player.handleResponse. A
     * failed send is ignored.
     */
    private static void sendRequest(int cn, int target, Player2 player) {
        if (player == null) {
            return;
        }
        Packet response;
        if (!PacketFactory.sendWithTimeout(response = PacketFactory.createRequest(cn, target))) {
            return;
        }
        if ((response = PacketFactory.getCurrent()) != null) {
            player.handleResponse(response);
        }
    }

/**
 * With flag true the bubble goes at n, n2; otherwise it goes at the anchor's horizontal centre and
 * top, and a null anchor shows nothing.
 */
private static void showHint(int n, int n2, String string, MenuScreen screen, Widget anchor, boolean flag) {
        if (screen == null) {
            return;
        }
        int n3 = 0;
        int n4 = 0;
        int x;
        int y;
        if (flag) {
            x = n;
            y = n2;
        } else {
            if (anchor == null) {
                return;
            }
            x = anchor.totalX() + anchor.getDisplayWidth() / 2;
            y = anchor.totalY();
        }
        TextBubble helpPace;
        (helpPace = new TextBubble(1)).show(string, x, y, 4);
        screen.getOverlay().add(helpPace);
        // Marks the screen so hideHint knows a bubble is present.
        screen.setStateFlag(true, 16384);
    }

    /**
     * Removes every TextBubble on the overlay, not only the last one added.
     */
    public static void hideHint(MenuScreen screen) {
        if (screen != null && screen.hasStateFlag(16384)) {
            TextBubble.removeAll(screen.getOverlay());
            screen.setStateFlag(false, 16384);
        }
    }

    /**
     * Passes only when the player exists and getQuality returns 3 or more.
     */
    public static boolean hasEnoughLevel() {
        MapItem player;
        if ((player = AccountManager.player) == null) {
            return false;
        }
        if (player.getQuality() < 3) {
            return false;
        }
        return true;
    }

    public static void cinitclone() {
    }

    /**
     * The next mode-2 reply reloads the icon.
     */
    public static void clears() {
    	icon = null;
    }
}

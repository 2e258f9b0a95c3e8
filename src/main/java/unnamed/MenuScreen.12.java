/*
 * Static helpers fill and refresh menu screens by looking up child widgets by numeric id on a
 * MenuScreen and loading them from game objects: character slots and details, an item comparison
 * row, mail screens, a player record, and nation and city screens. The open-style methods create a
 * screen with createScreen, attach a PageNavigator that holds the model (a MailMessage, a Nation
 * or a record), set the handler to the ActionDispatcher instance, center the root and push the
 * screen. The refresh methods later read that model back through getView(). Most refresh methods
 * wrap their work in a try block with an empty catch and return early when a looked-up widget is
 * missing, so a layout without some id just leaves that part unchanged. The mode byte picks
 * between variants of a screen, so it has to be set before a refresh method reads it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    private int count;

    private int index = 0;
    private Vector children = new Vector();
    /**
     * Receives the character in populateCharacterDetails; if it is null there, the call throws
     * into that method's empty catch and nothing after it is filled.
     */
    private LayoutContainer layout;
    private Hashtable attributes;
    /**
     * Set by openMailCompose, openNationScreen and openCityMembers to the screen that opened this
     * one.
     */
    private MenuScreen parent;
    private MenuScreen parent2;
    private Object data;
    /**
     * Assigned ActionDispatcher.getInstance() by each open-style method before the screen is
     * pushed.
     */
    private Callback handler;
    private Widget actionButton;
    /**
     * Stays -1 until an open method sets it; fillNoticeMenu builds rows only for 0, and
     * refreshCityDetails chooses between the nation's normal and alternate tables for 0 or 1.
     */
    byte mode = -1;
    private static Vector pending;
    private static int[][] codeTable;
    private static String[] labels;
    private static int[][] cellGrid;
    private static String[] labelTable;
    private static int[][] activeIds;

    /**
     * Shows component 2 only when there are at least two pages, then fills each child of edit
     * field 1 with the unit in the matching slot, records each box's frame size for setIndexes,
     * and finally shows details for the selected slot.
     */
    public static void refreshSlots(MenuScreen target) {
        if (target == null) {
            return;
        }
        try {
            Widget list = target.getComponentById(2);
            if (list != null) {
                // A pageCount of 0 or 1 hides the widget; 2 or more shows it.
                if (GameCanvas.pageCount < 2) {
                    list.setVisible(false);
                } else {
                    list.setVisible(true);
                }
            }
            ListMenu section = target.getEditField(1);
            if (section == null) {
                return;
            }

            // Selects the first child when nothing is selected, so that selectedIndex below names
            // a real slot.
            if (section.selected == null) {
                section.findChildById(0);
            }
            // One width/height pair per slot index, sized for four slots; the section is expected
            // to have at most four children, and a fifth would throw into the empty catch.
            int[][] scoreTable = new int[4][2];
            for (int k = 0; k < section.childCount(); k++) {
                CameraBlock box = (CameraBlock) (CameraBlock) section.childAt(k);
                if (box != null) {
                    scoreTable[k][0] = box.getFrameWidth();
                    scoreTable[k][1] = box.getFrameHeight();
                    Unit slotUnit = GameCanvas.getItem(k);
                    // An empty slot is first cleared and then given the placeholder image, so no
                    // sprite from an earlier fill stays on it.
                    if (slotUnit == null) {
                        box.setAnimation(null);
                        Image image = GameUtils.loadImage("/common/300.png");
                        box.setAnimation(Animation.fromImage(image));
                    } else {
                        box.setAnimation(slotUnit.buildSprite(false));
                        box.setActive(true);
                    }
                }
            }
            section.setIndexes(scoreTable);
            // The slot's item is cast to Character; a null slot passes null, and
            // updateCharacterButtons then clears the description text.
            Character unit = (Character) GameCanvas.getItem(section.selectedIndex);
            updateCharacterButtons(target, unit);
        } catch (Exception cerror) {
        }
    }

    /**
     * Writes the character's description into text list 5 and picks one of two captions for button
     * 4 from isRestorable(4). With null details the text is cleared and the button keeps its
     * previous caption.
     */
    public static final void updateCharacterButtons(MenuScreen target, Character details) {
        try {
            ScrollList text = (ScrollList) (ScrollList) target.getComponentById(5);
            if (text == null) {
                return;
            }
            if (details == null) {
                text.setText("");

                return;
            }
            text.setText(Character.describe(details));

            LabelWidget button = (LabelWidget) (LabelWidget) target.getComponentById(4);
            if (button == null) {
                return;
            }
            if (details.isRestorable(4)) {
                button.setText("Khôi phục");
            } else {
                button.setText("Xóa nhân vật");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Loads a character into the detail screen: the list widgets select the entries whose ids
     * match side, level and type, the job list is relabelled for the level, and the camera shows a
     * flipped copy of the refreshed sprite.
     */
    public static void populateCharacterDetails(MenuScreen target, Character character) {
        if (target == null) {
            return;
        }
        if (character == null) {
            return;
        }
        try {

            // Runs before any widget lookup, so a null layout stops the whole fill through the
            // catch.
            target.layout.setCharacter(character);
            ListMenu menu = (ListMenu) (ListMenu) target.getComponentById(2);
            if (menu != null) {
                menu.findChildById(character.getSide());
            }
            ListMenu ranks = (ListMenu) (ListMenu) target.getComponentById(3);
            if (ranks != null) {
                ranks.findChildById(character.getLevel());
            }
            ListMenu jobs = (ListMenu) (ListMenu) target.getComponentById(4);
            if (jobs != null) {
                // Each job row i is relabelled with GameTables.getPairValue(level, i); for
                // example, at level 2 row 0 shows the job for getPairValue(2, 0). The row whose
                // code equals the character's grade becomes selected.
                byte base = character.getLevel();
                for (int i = 0; i < jobs.childCount(); i++) {
                    LabelWidget item = (LabelWidget) (LabelWidget) jobs.childAt(i);
                    byte code = GameTables.getPairValue(base, i);
                    item.setText(GameTables.getJobName(code));
                    if (code == character.getGrade()) {
                        jobs.setSelected(item);
                    }
                }
            }
            ListMenu genders = (ListMenu) (ListMenu) target.getComponentById(5);
            if (genders != null) {
                genders.findChildById(character.getType());
            }
            ScrollList jobInfo = (ScrollList) (ScrollList) target.getComponentById(7);
            if (jobInfo != null) {
                jobInfo.setText(GameTables.getJobInfo(character.getGrade()));
            }
            // packFlags and refreshSprite are called before getSprite is read, so the camera gets
            // the sprite built from the current state.
            character.packFlags();
            character.refreshSprite();
            CameraBlock camera = (CameraBlock) (CameraBlock) target.getComponentById(1);
            if (camera != null) {
                Animation sprite = character.getSprite();
                camera.setAnimation(Animation.copyWithFlip(sprite, true));
            }
            // Ensures list 8 has a selection, defaulting to its first child.
            ListMenu menu2 = (ListMenu) (ListMenu) target.getComponentById(8);
            if (menu2 != null) {
                if (menu2.selected == null) {
                    menu2.findChildById(0);
                }
            }
        } catch (Exception opex) {
        }
    }

    /**
     * Always puts the caption on label 3 when it exists. When out is true it first resets text
     * list 1 to the welcome text and box 2 to an empty animation.
     */
    public static final void setTitleText(MenuScreen target, String caption, boolean out) {
        if (target == null) {
            return;
        }
        try {
            if (out) {
                ScrollList text = (ScrollList) (ScrollList) target.getComponentById(1);
                if (text != null) {
                    text.setText(TextTable.getWelcome());
                }
                CameraBlock box = (CameraBlock) (CameraBlock) target.getComponentById(2);
                if (box != null) {
                    box.setAnimation(Animation.createEmpty());
                }
            }
            LabelWidget title = (LabelWidget) (LabelWidget) target.getComponentById(3);
            if (title != null) {
                title.setText(caption);
            }
        } catch (Exception hintErr) {
        }
    }

    /**
     * Builds the detail row for an item: src is used as a Player2 and dst as a Card. Widget 7 is
     * shown at the top only when showInv is true, and the text area either compares the card with
     * the inventory card of the same type or describes the card alone. The corner widget 998 is
     * removed and re-added last, after centering.
     */
    public static void fillSelectRow(MenuScreen target, Object src, Object dst,
                                     boolean showInv) {
        if (target == null) {
            return;
        }
        if (src == null) {
            return;
        }
        if (dst == null) {
            return;
        }
        try {
            // Container 501 is used without a null check; a layout without it throws into the
            // catch before anything is changed.
            LayoutContainer behavior = (LayoutContainer) (LayoutContainer) target.getComponentById(501);
            behavior.setColumns(0);

            ListMenu info = (ListMenu) target.getComponentById(4);
            if (info != null) {
                info.setValue(dst);
            }
            Widget item = target.getComponentById(7);
            // The height is measured before the widget is removed, because the scroll adjustment
            // below uses it.
            int itemHeight = 0;
            if (item != null) {
                itemHeight = item.getHeight();
            }
            behavior.removeChild(item, false);
            if (showInv) {
                behavior.insertChild(item, 0);
            } else {
                behavior.removeChild(item, false);
            }
            Widget cornerItem = target.getComponentById(998);
            behavior.removeChild(cornerItem, false);

            Card card = null;
            if ((dst instanceof Card)) {
                card = (Card) dst;
            }
            Player2 pc = null;
            if ((src instanceof Player2)) {
                pc = (Player2) src;
            }

            ScrollList info2 = (ScrollList) (ScrollList) target.getComponentById(2);
            if (info2 != null) {
                if (info != null) {
                    // When list 4's first index is 2 and widget 7 is hidden, the scroll position
                    // moves down by that widget's height; for example, position 40 with a 20-pixel
                    // widget becomes 60.
                    if (info.indexes[0] == 2) {
                        if (showInv) {
                            info2.setScrollPos(info2.getScrollPos());
                        } else {
                            info2.setScrollPos(info2.getScrollPos() + itemHeight);
                        }
                    }
                }
                info2.setMaxScroll(info2.getMaxScroll());
                String result = null;
                // Comparison mode looks up the inventory card of the same type, renders the
                // comparison text and shows a portrait built from the player and this card. It
                // does nothing when the player has no inventory, so result stays null.
                if (showInv) {
                    if (pc.inventory != null) {
                        Card c = Inventory.findSlot(pc.inventory, card.type);
                        result = Card.compareCards(card, c, (byte) 0);
                        CameraBlock preview = (CameraBlock) target.getComponentById(9);
                        if (preview != null) {
                            Animation anim = Player2.buildPortrait(pc, card);
                            preview.setAnimation(anim);
                        }
                    }
                } else {

                    result = card.getHeaderLine(true);
                    // Cards of category 17 get only the header line and description; other cards
                    // also get the rank and a colored base value.
                    if (card.category != 17) {
                        result += TextTable.getText(64) + card.rank
                                  + "  " + ColorText.colorTag(2, 2) + card.baseValue;
                    }
                    // The description wraps to 14 pixels less than the text area, for example 146
                    // for a 160-pixel area.
                    result += "\n" + card.describeFor(pc, info2.getWidth() - 14);
                }
                info2.setText(result);
                info2.updateIndicator();
            }
            target.centerRoot();

            // Align the item to the right edge, left of the scroll bar when one is shown
            if (cornerItem != null) {
                behavior.addChild(cornerItem);
                // Example: a container 176 wide and a corner item 16 wide give x = 160, and a
                // visible 4-pixel scroll bar moves it to 156.
                int x = behavior.getWidth() - cornerItem.getWidth();
                if (!showInv) {
                    if (info2 != null) {
                        if (info2.scrollable) {
                            if (info2.getScrollBar() != null) {
                                x -= info2.getScrollBar().getWidth();
                            }
                        }
                    }
                }
                cornerItem.setPosition(x, 0);
            }
        } catch (Exception selErr) {
        }
    }

    /**
     * Opens the mailbox menu. It asks the server for mail counts and blocks until the reply, reads
     * five ints in order into itemCounts[0..4] (each through MathUtil.decodeValue), then builds
     * the menu. If the request fails or no packet is returned, the counts keep MailMessage's
     * initial values.
     */
    public static void openMailView(byte zoom) {
        MenuScreen target = createScreen(43);
        MailMessage view = new MailMessage();
        if (PacketBuilder.sendAndWait(PacketBuilder.newMailCountPacket())) {
            Packet pack = PacketBuilder.getCurrentRequest();
            if (pack != null) {
                view.itemCounts[0] = MathUtil.decodeValue(pack.readInt());
                view.itemCounts[1] = MathUtil.decodeValue(pack.readInt());
                view.itemCounts[2] = MathUtil.decodeValue(pack.readInt());
                view.itemCounts[3] = MathUtil.decodeValue(pack.readInt());
                view.itemCounts[4] = MathUtil.decodeValue(pack.readInt());
            }
        }
        PageNavigator pane = PageNavigator.create(target);
        pane.setFormatter(view);
        // Mode 0 has to be set before fillNoticeMenu, which adds rows only in mode 0.
        target.mode = 0;
        fillNoticeMenu(target);
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();
        pushScreen(target);
        // Player flag 8192 is cleared only after the screen is pushed.
        AccountManager.setPlayerFlag(AccountManager.player, 8192, false);
    }

    /**
     * Rebuilds list 1 from two templates, heading label 2 for section titles and row panel 3 for
     * entries, in three sections. Each entry row stores its code (11271 to 11278) with setValue,
     * and a count of -1 means no count is appended. The list is emptied before the templates are
     * checked, so a missing template leaves it empty.
     */
    public static void fillNoticeMenu(MenuScreen target) {
        try {
            PageNavigator pane = target.getView();
            MailMessage view = pane.getFormatter();
            byte mode = target.mode;
            LabelWidget title = (LabelWidget) (LabelWidget) target.getComponentById(6);
            if ((title != null) && (mode == 0)) {
                title.setText("Hệ thống thư");
            }
            ListMenu menu = target.getEditField(1);
            if (menu == null) {
                return;
            }
            menu.removeAll();

            LabelWidget heading = (LabelWidget) (LabelWidget) target.getComponentById(2);
            if (heading == null) {
                return;
            }
            MenuPanel row = (MenuPanel) (MenuPanel) target.getComponentById(3);
            if (row == null) {
                return;
            }
            if (mode == 0) {
                addLabelRow(menu, heading, 55);
                addMenuRow(menu, row, -1, 68, "Viết thư", 11271);
                addMenuRow(menu, row, -1, 56, "Viết thư", 11272);
                addLabelRow(menu, heading, 43);
                addMenuRow(menu, row, view.itemCounts[0], 48, "Xem", 11273);
                addMenuRow(menu, row, view.itemCounts[1], 46, "Xem", 11274);
                addMenuRow(menu, row, view.itemCounts[2], 45, "Xem", 11275);
                addMenuRow(menu, row, view.itemCounts[3], 47, "Xem", 11276);
                addLabelRow(menu, heading, 70);
                addMenuRow(menu, row, -1, 53, "Xem", 11277);
                addMenuRow(menu, row, view.itemCounts[4], 49, "Xem", 11278);
            }
            menu.finishUpdate();
        } catch (Exception hintErr) {
        }
    }

    /**
     * Copies the heading template, sets its text from TextTable by code and appends it, so the
     * template itself stays unchanged.
     */
    private static void addLabelRow(ListMenu target, LabelWidget source, int code) {
        LabelWidget clone = (LabelWidget) (LabelWidget) source.copy();
        clone.setText(TextTable.getText(code));
        target.appendItem(clone);
    }

    /**
     * Copies the row template, sets child 4 to the TextTable text for labelCode and child 5 to the
     * verb. A positive count adds a colored suffix: count 3 gives the verb followed by a colored
     * "(3)", while 0 or -1 leaves the plain verb.
     */
    private static void addMenuRow(ListMenu target, MenuPanel source, int count,
                                   int labelCode, String verb, int value) {
        MenuPanel row = (MenuPanel) (MenuPanel) source.copy();
        LabelWidget label = (LabelWidget) (LabelWidget) row.getChildAt(4);
        label.setText(TextTable.getText(labelCode));
        label = (LabelWidget) (LabelWidget) row.getChildAt(5);
        if (count > 0) {
            verb = verb + " "
                   + ColorText.colorText("(" + count + ")", 16776960);
        }
        label.setCaption(verb);
        row.setValue(value);
        target.appendItem(row);
    }

    /**
     * Opens a mail list page that shares the parent's MailMessage through a new PageNavigator,
     * with pageSize set to status; parent must be non-null. If loadPage fails, a message window
     * opens instead and this screen is never pushed.
     */
    public static void openMailCompose(byte mode, int status,
                                       String title, MenuScreen parent) {
        MenuScreen target = createScreen(44);
        target.mode = 0;
        target.parent = parent;
        PageNavigator pane = new PageNavigator(target);
        pane.setFormatter(parent.getView().getFormatter());
        pane.pageSize = status;
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();

        LabelWidget label = (LabelWidget) (LabelWidget) target.getComponentById(1);
        if (label != null) {
            label.setText(title);
        }
        label = (LabelWidget) (LabelWidget) target.getComponentById(8);
        MenuPanel template = (MenuPanel) (MenuPanel) target.getComponentById(10);
        if (label != null) {
            label.setText("Tiêu đề");
        }
        Widget item = target.getComponentById(9);
        Widget item2 = target.getComponentById(15);
        Widget item3 = target.getComponentById(16);
        // A sendable status hides widgets 9 and 16. Any other status hides 15, and then hides 9
        // for status 16 or 18, or 16 for every other status.
        boolean flag = MailMessage.isSendableType(status);
        if (flag) {
            if (item != null) {
                item.setVisible(false);
            }
            if (item3 != null) {
                item3.setVisible(false);
            }
        } else {
            if (item2 != null) {
                item2.setVisible(false);
            }
            boolean flag2 = (status == 16) || (status == 18);
            if (flag2) {
                if (item != null) {
                    item.setVisible(false);
                }
            } else if (item3 != null) {
                item3.setVisible(false);
            }
        }
        if (template == null) {
            return;
        }
        ListMenu container = target.getEditField(2);
        if (container == null) {
            return;
        }
        // The container's rows are replaced by the template before the page size is taken from its
        // child count, so loadPage requests as many items as there are rows.
        container.replaceWith(template);
        pane.setItemsPerPage(container.childCount());
        if (!pane.loadPage()) {
            createNamedWindow(title, "Hòm thư không có thư!", true);
            return;
        }
        pushScreen(target);
    }

    /**
     * Fills each row of list 2 with the item at the same index, or with null past the end of
     * items; for example, with 5 rows and 3 items, rows 3 and 4 get blank subject and status
     * labels. There is no try block here, so a child that is not a MenuPanel throws to the caller.
     */
    public static void refreshMailRows(MenuScreen target, Vector items) {
        ListMenu container = target.getEditField(2);
        if (container == null) {
            return;
        }
        if (container.selected == null) {
            container.findChildById(0);
        }
        MailMessage message = null;
        for (int i = 0; i < container.childCount(); i++) {
            message = null;
            if (!MathUtil.isOutOfRange(i, items)) {
                message = (MailMessage) items.elementAt(i);
            }
            MenuPanel row = (MenuPanel) (MenuPanel) container.childAt(i);
            if (row != null) {
                row.setMessage(message);
                LabelWidget label = (LabelWidget) (LabelWidget) row.getChildAt(6);
                if (label != null) {
                    label.setText(message != null ? message.subject : "");
                }
                label = (LabelWidget) (LabelWidget) row.getChildAt(7);
                if (label != null) {
                    label.setText(message != null ? message.getStatusLabel() : "");
                }
            }
        }
    }

    /**
     * Opens the compose screen with a new MailMessage set to the given send mode and partner name,
     * and fills its fields before pushing it.
     */
    public static void openMailTo(String name, byte zoom) {
        MenuScreen target = createScreen(54);
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();
        MailMessage view = new MailMessage();
        view.sendMode = zoom;
        view.setPartnerName(name);
        PageNavigator pane = PageNavigator.create(target);
        pane.setFormatter(view);
        updateMailFields(target);
        pushScreen(target);
    }

    /**
     * Copies the recipient name, the gift and fee amounts and the content from the screen's
     * MailMessage into their labels, then hands the attachments in order to the attachment slots
     * of list 1.
     */
    public static void updateMailFields(MenuScreen target) {
        if (target == null) {
            return;
        }
        try {
            PageNavigator pane = target.getView();
            if (pane == null) {
                return;
            }
            MailMessage view = pane.getFormatter();
            if (view == null) {
                return;
            }
            LabelWidget label = (LabelWidget) (LabelWidget) target.getComponentById(5);
            if (label != null) {
                label.setText(view.getDisplayName(true));
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(7);
            if (label != null) {
                label.setText(view.coinGift + "");
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(8);
            if (label != null) {
                label.setText(view.silverGift + "");
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(2);
            if (label != null) {
                label.setText(view.coinFee + "");
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(3);
            if (label != null) {
                label.setText(view.silverFee + "");
            }
            ScrollList area = (ScrollList) (ScrollList) target.getComponentById(9);
            if (area != null) {
                area.setText(view.getDisplayContent(true));
            }
            ListMenu container = target.getEditField(1);
            if (container != null) {
                if (container.selected == null) {
                    container.findChildById(0);
                }
                Card c = null;
                // k counts the attachments already handed out; only slot children advance it.
                int k = 0;
                // Attachment slots take the message's items in order
                for (int i = 0; i < container.childCount(); i++) {
                    Widget item = container.childAt(i);
                    if ((item != null) && ((item instanceof LayoutContainer))) {
                        // Only layout children of kinds 11, 16, 17 and 18 are attachment slots.
                        // With two attachments and three such slots, the first two get cards and
                        // the third gets null.
                        if ((item.getKind() == 11) || (item.getKind() == 16) ||
                                (item.getKind() == 17) || (item.getKind() == 18)) {
                            c = null;
                            if ((view.attachments != null) && (k >= 0) && (k < view.attachments.length)) {
                                c = view.attachments[k];

                                k++;
                            }
                            item.setCard(c);

                            LayoutContainer behavior = (LayoutContainer) item;
                            CountCell count = (CountCell) (CountCell) behavior.findChildByKind(12);
                            if (count != null) {
                                // An empty slot gets cell index -1, -1 and count 0; a card shows
                                // its rank as the count only when the rank is above 1, so rank 1
                                // also shows 0.
                                count.setCellIndex(c != null ? c.color : -1, c != null ? c.tier : -1);
                                count.setCount(c != null ? c.rank > 1 ? c.rank : 0 : 0);
                            }
                            LabelWidget name = (LabelWidget) (LabelWidget) behavior.findChildByKind(13);
                            if (name != null) {
                                // An empty slot shows the fixed placeholder text instead of a
                                // name.
                                name.setText(c != null ? c.name : "<Thêm đạo cụ>");
                            }
                            item = (LabelWidget) behavior.findChildByKind(14);
                            if (item != null) {
                                item.setVisible(c != null);
                            }
                        }
                    }
                }
            }
        } catch (Exception mailErr) {
        }
    }

    /**
     * Opens the record screen with the record as the navigator's filter state; bindRecord runs
     * after the screen is pushed.
     */
    public static void openPlayerInfo(PlayerInfo2 rec) {
        if (rec == null) {
            return;
        }
        MenuScreen target = createScreen(63);
        PageNavigator gallery = PageNavigator.create(target);
        gallery.setFilterState(rec);
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();
        pushScreen(target);
        bindRecord(target, rec, true);
    }

    /**
     * Opens a nation screen only for a valid session and a non-null nation. Level 0 calls enter
     * and level 1 calls leave; any other level calls neither but is still stored as the mode. The
     * details are then filled with the resource list rebuilt.
     */
    public static void openNationScreen(MenuScreen parent, Nation nation, byte level) {
        if (!SessionChecker.checkSession()) {
            return;
        }
        if (nation == null) {
            return;
        }
        MenuScreen target = createScreen(103);
        PageNavigator pane = PageNavigator.create(target);
        pane.setMapper(nation);
        target.mode = level;
        target.parent = parent;
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();
        if (level == 0) {
            nation.enter();
        } else if (level == 1) {
            nation.leave();
        }
        refreshCityDetails(target, true);
        pushScreen(target);
    }

    /**
     * When resInfo is true, rebuilds list 10307 from template 10308 using the nation's tables for
     * the kind of the entry selected in menu 240, then updates the five resource labels. In mode 1
     * the alternate tables are used, entries 10301 and 10302 are hidden and label 10306 gets a new
     * caption. When resInfo is true and the mode is neither 0 nor 1, labels stays null and the
     * method returns before the resource labels, so nothing is updated.
     */
    public static void refreshCityDetails(MenuScreen target, boolean resInfo) {
        if (target == null) {
            return;
        }
        try {
            byte mode = target.mode;
            PageNavigator pane = target.getView();
            Nation nation = pane.getMapper();
            if (nation == null) {
                return;
            }

            Widget info;

            LabelWidget label;
            if (resInfo) {
                ListMenu menu = target.getEditField(240);
                if (menu == null) {
                    return;
                }
                if (mode == 1) {
                    info = menu.getChildById(10301);
                    info.setVisible(false);

                    info = menu.getChildById(10302);
                    info.setVisible(false);
                }
                if (menu.selected == null) {
                    menu.findChildById(0);
                }
                label = (LabelWidget) (LabelWidget) target.getComponentById(10306);
                // If menu 240 has no child with id 0, selected stays null and this throws into the
                // catch.
                int id = menu.selected.getKind();

                String[][] labels = null;
                int[][] codes = null;
                if (mode == 0) {
                    labels = nation.labelsFor(id);
                    codes = nation.codesFor(id);
                } else if (mode == 1) {
                    labels = nation.altLabelsFor(id);
                    codes = nation.altCodesFor(id);
                    if (label != null) {
                        label.setText("Đổi");
                    }
                }
                if (labels == null) {
                    return;
                }
                if (codes == null) {
                    return;
                }
                ListMenu section = target.getEditField(10307);
                if (section == null) {
                    return;
                }
                section.removeAll();

                LayoutContainer behavior = (LayoutContainer) (LayoutContainer) target.getComponentById(10308);
                if (behavior == null) {
                    return;
                }
                // One row per label pair: each copy of the template gets sizes from codes[i] and
                // its two text children from labels[i][0] and labels[i][1], so codes must have at
                // least as many entries as labels.
                for (int i = 0; i < labels.length; i++) {
                    LayoutContainer behavior2 = (LayoutContainer) behavior.copy();
                    behavior2.setSizes(codes[i]);

                    info = behavior2.findChildByKind(10309);
                    if (info != null) {
                        label = (LabelWidget) info;
                        label.setText(labels[i][0]);
                    }
                    info = behavior2.findChildByKind(10310);
                    if (info != null) {
                        label = (LabelWidget) info;
                        label.setText(labels[i][1]);
                    }
                    section.appendItem(behavior2);
                }
                if (section.selected == null) {
                    section.findChildById(0);
                }
                section.finishUpdate();
            }

            // The resource labels are updated whether or not resInfo is true, using
            // MathUtil.formatValue with argument 1.
            label = (LabelWidget) (LabelWidget) target.getComponentById(10311);
            if (label != null) {
                label.setText(MathUtil.formatValue(nation.population, 1));
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(10312);
            if (label != null) {
                label.setText(MathUtil.formatValue(nation.silver, 1));
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(10313);
            if (label != null) {
                label.setText(MathUtil.formatValue(nation.wood, 1));
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(10314);
            if (label != null) {
                label.setText(MathUtil.formatValue(nation.stone, 1));
            }
            label = (LabelWidget) (LabelWidget) target.getComponentById(10315);
            if (label != null) {
                label.setText(MathUtil.formatValue(nation.iron, 1));
            }
        } catch (Exception orgErr) {
        }
    }

    /**
     * Opens the nation info screen, showing a help window instead when org is null. Flag 0 sets
     * status 3, flag 2 cancels and flag 1 schedules; label 7609 gets one caption for flags 0 and 2
     * and another for flag 1. Any other flag changes neither the nation nor the label before the
     * members are bound.
     */
    public static void openNationInfo(Nation org, byte flag) {
        if (org == null) {
            createHelpWindow("Đối tượng quốc gia không tồn tại!");
            return;
        }
        MenuScreen target = createScreen(76);
        PageNavigator pane = PageNavigator.create(target);
        pane.setMapper(org);
        target.mode = flag;
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();

        LabelWidget label = (LabelWidget) (LabelWidget) target.getComponentById(7609);
        if (flag == 0) {
            Nation.setStatus(org, (byte) 3);
            if (label != null) {
                label.setText("Hôm nay");
            }
        } else if (flag == 2) {
            Nation.cancel(org);
            if (label != null) {
                label.setText("Hôm nay");
            }
        } else if (flag == 1) {
            Nation.schedule(org);
            if (label != null) {
                label.setText("Mai");
            }
        }
        bindMembers(target, org);
        pushScreen(target);
    }

    /**
     * Reloads the organization before building the member screen, and pages through its members
     * with pageSize set to filter and the starting pageNumber set to page. The page holds as many
     * members as list 9805 has rows. If loadPage fails, a help window opens and the screen is not
     * pushed; the handler is set only after a successful load.
     */
    public static void openCityMembers(Nation org, MenuScreen parent,
                                       int filter, int page) {
        if (!SessionChecker.checkSession()) {
            return;
        }
        if (org == null) {
            return;
        }
        org.reload();
        MenuScreen target = createScreen(98);
        target.parent = parent;
        ListMenu container = target.getEditField(9805);
        if (container == null) {
            return;
        }
        PageNavigator pane = PageNavigator.create(target);
        pane.setMapper(org);
        pane.pageSize = filter;
        pane.pageNumber = page;
        pane.setFlag(false, 4);
        pane.setItemsPerPage(container.childCount());
        if (!pane.loadPage()) {
            createHelpWindow("Dữ liệu server ủy thác thành viên lỗi!");
            return;
        }
        target.handler = ActionDispatcher.getInstance();
        target.centerRoot();
        pushScreen(target);
    }

    /**
     * Fills each row of list 9805 with the member at the same index, or null past the end of the
     * vector. The rank label is visible only for a present member, with its count from the
     * organization's rankOf.
     */
    public static void fillMemberRows(MenuScreen target, Vector members) {
        if (target == null) {
            return;
        }
        try {
            PageNavigator pane = target.getView();
            if (pane == null) {
                return;
            }
            Nation org = pane.getMapper();
            if (org == null) {
                return;
            }
            ListMenu container = target.getEditField(9805);
            if (container == null) {
                return;
            }
            if (container.selected == null) {
                container.findChildById(0);
            }
            Character character = null;
            for (int i = 0; i < container.childCount(); i++) {
                character = null;
                if (!MathUtil.isOutOfRange(i, members)) {
                    character = (Character) members.elementAt(i);
                }
                LayoutContainer behavior = (LayoutContainer) (LayoutContainer) container.childAt(i);
                behavior.setCharacter(character);

                bindCharacterRow(behavior, character, -1);
                LabelWidget rank = (LabelWidget) (LabelWidget) behavior.findChildByKind(9807);
                if (rank != null) {
                    rank.setVisible(character != null);
                    rank.setCount(org.rankOf((Unit) character));
                }
            }
            // The title's placeholder gets the member count and the page number joined by a slash;
            // for example, 12 members on page 3 give "12/3".
            LabelWidget title = (LabelWidget) (LabelWidget) target.getComponentById(9801);
            if (title != null) {
                title.setText(GameUtils.fillPlaceholder("Đã chọn %U",
                                                        org.members.size() + "/" + pane.pageNumber));
            }
        } catch (Exception guildErr) {
        }
    }
}

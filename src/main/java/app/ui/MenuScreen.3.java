package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {

    private Hashtable attributes;

    private Group container;
    private Vector items = new Vector();
    private Handler controller;
    private Widget cursor;
    private MenuScreen parent2;

    private Object payload;
    private int counter = 0;
    private int flags3;

    private static int[][] slotTable;

    private static String[] labels;

    private static int[][] altCoordTable;

    private static String[] labels2;

    private static int[][] flagTable;

    private static Vector pending;

    /**
     * Fills the filter rows of list 15001. Each row's widget id picks the filter it shows, and its
     * data holds the current choice as a Byte (a String for 15006). The first time through, each
     * row gets a default written back to it, so later passes and other handlers read the same
     * value. Any exception ends the fill silently, leaving the rows that follow unchanged.
     */
    public static void fillItemRows(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            ScrollList list = menu.getList(15001);
            if (list == null) {
                return;
            }

            // Make sure the list has a selection before rows are filled, so handlers that read the
            // selected row never see null.
            if (list.selected == null) {
                list.select(0);
            }

            // The caption goes by row position, not by row id. Rows past the fifth get an empty
            // caption.
            String[] labels = new String[] {
                    "Chọn", "Phẩm chất", "Lv", "Loại", "Kết hợp tên"
            };
            for (int index = 0; index < list.getChildCount(); index++) {
                Group row = (Group) list.getChild(index);
                if (row == null) {
                    continue;
                }
                Object state = row.getData();
                int itemType = row.getId();
                Label keyLabel = (Label) row.getChild(0);
                if (keyLabel != null) {
                    keyLabel.setText(index < labels.length ? labels[index] : "");
                }
                Label label = (Label) row.getChild(1);
                if (label != null) {
                    String text = "";
                    // Row ids other than these four get an empty value text, though their caption
                    // is still set.
                    switch (itemType) {
                        case 15003:
                            if (state == null) {
                                // Quality defaults to 3, the same default fillForm and fillReport
                                // use for their quality labels.
                                state = new Byte((byte) 3);
                                row.setData(state);
                            }
                            byte color = ((Byte) state).byteValue();
                            label.textColor = GameTables.qualityColor(color);
                            text = GameTables.qualityName(color, false);
                            break;
                        case 15004:
                            if (state == null) {
                                int rank = Game.player.getLevel();
                                // Level bucket of ten levels, rounded up: level 25 gives 3, level
                                // 30 gives 3, level 1 gives 1 and level 0 gives 0. The value is
                                // cast to byte.
                                state = new Byte((byte) (rank / 10 + (rank % 10 > 0 ? 1 : 0)));
                                row.setData(state);
                            }
                            text = GameTables.levelRangeName(((Byte) state).byteValue());
                            break;
                        case 15005:
                            if (state == null) {
                                state = new Byte((byte) 0);
                                row.setData(state);
                            }
                            text = GameTables.typeName(((Byte) state).byteValue());
                            break;
                        case 15006:
                            if (state == null) {
                                state = new String("");
                                row.setData(state);
                            }
                            text = (String) state;
                            break;
                    }
                    label.setText(text);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the single-label form version of the same filters, then reloads the paginator content
     * for the current view. The paginator payload must already exist; Paginator.create sets it up
     * in openEntryScreen.
     */
    public static void fillForm(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            Paginator state = (Paginator) menu.payload;
            if (state == null) {
                return;
            }

            Label levelLabel = (Label) menu.getWidget(15005);
            if (levelLabel != null) {
                if (levelLabel.getData() == null) {
                    byte level = 0;
                    levelLabel.setData(new Byte(level));
                }
                levelLabel.setText(GameTables.typeName(((Byte) levelLabel.getData()).byteValue()));
            }

            Label colorLabel = (Label) menu.getWidget(15003);
            if (colorLabel != null) {
                if (colorLabel.getData() == null) {
                    colorLabel.setData(new Byte((byte) 3));
                }
                byte color = ((Byte) colorLabel.getData()).byteValue();
                colorLabel.textColor = GameTables.qualityColor(color);
                colorLabel.setText(GameTables.qualityName(color, false));
            }

            Label typeLabel = (Label) menu.getWidget(15004);
            if (typeLabel != null) {
                if (typeLabel.getData() == null) {
                    typeLabel.setData(new Byte((byte) 0));
                }
                typeLabel.setText(GameTables.levelRangeName(((Byte) typeLabel.getData()).byteValue()));
            }

            Label nameLabel = (Label) menu.getWidget(15006);
            if (nameLabel != null) {
                if (nameLabel.getData() == null) {
                    nameLabel.setData(new String(""));
                }
                nameLabel.setText(nameLabel.getData().toString());
            }

            // The 1024 flag marks the friend view, and it decides which buyer data is fetched. The
            // content must be replaced before both flags are cleared and the paginator refreshed.
            state.content = ShopItem.fetchBuyerData(menu, menu.hasFlag(1024));
            state.setFlag(false, 2);
            state.setFlag(false, 4);
            state.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Builds screen 207 for the friend view or 68 otherwise. The paginator is created before the
     * controller is set and before refresh, because the handlers below read menu.payload.
     */
    public static void openEntryScreen(boolean friendView) {
        Game.applyState(Game.player.getState());
        int menuId = friendView ? 207 : 68;
        MenuScreen menu = getScreen(menuId);
        Paginator.create(menu);
        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        // Set the flag only after refresh and before handleAction, because handleAction reads it
        // to choose its branches.
        menu.setFlag(friendView, 1024);

        TextBubble bubble = new TextBubble(Const.ANIMATION_ENTITY / 3 << 1, 2, true);
        menu.container.attach(bubble);

        if (friendView) {
            // The friend view passes false, so the reload branches inside handleAction, which need
            // both openIfChanged and the flag, do not run on the first open.
            handleAction(menu, false);
        } else {
            handleAction(menu, true);
        }

        // Pushed last, so the screen is shown only once it is fully filled.
        push(menu);
    }

    /**
     * Applies the action chosen in list 240. Actions are compared as display text from TextTable,
     * so any action whose text does not match is ignored after the buttons are updated. The
     * buttons and menu are updated before the payload is checked, so even a screen without a
     * paginator still has its buttons swapped.
     */
    public static void handleAction(MenuScreen menu, boolean openIfChanged) {
        if (menu == null) {
            return;
        }
        try {
            ScrollList actionList = menu.getList(240);
            if (actionList == null) {
                return;
            }

            // Reselect the current index so that selected is resolved again before it is read.
            actionList.select(actionList.selectedIndex);
            Label selectedLabel = (Label) actionList.selected;
            if (selectedLabel == null) {
                return;
            }

            String action = selectedLabel.getText();
            updateButtons(menu, action);
            ActionDispatcher.closeMenu(menu);

            boolean friendView = menu.hasFlag(1024);

            Paginator state = (Paginator) menu.payload;
            if (state == null) {
                return;
            }

            ScrollList detailList = (ScrollList) menu.getWidget(20704);
            String reportAction = TextTable.getText(62);
            String detailAction = TextTable.getText(113);
            String sendAction = TextTable.getText(114);
            String buyAction = TextTable.getText(115);

            // The report branch refills twice: first without opening, after setting the count, and
            // then with openIfChanged true. The second call passes the flag read again from the
            // menu.
            if (action.equals(reportAction)) {
                if (openIfChanged && detailList != null && friendView) {
                    state.setCount(detailList.getChildCount());
                    MenuScreen.fillReport(menu, false, friendView);
                    state.refresh();
                }
                MenuScreen.fillReport(menu, true, menu.hasFlag(1024));
                return;
            }

            if (action.equals(detailAction)) {
                bindPlayer(menu, (Object) Game.player, true);
                return;
            }

            if (action.equals(sendAction)) {
                fillListItems(menu, action);
                bindPlayer(menu, (Object) Game.player, true);
                if (openIfChanged && friendView) {
                    state.select((GameItem) null);
                    ActionDispatcher.applyPetPanel(menu, action);
                }
                return;
            }

            if (action.equals(buyAction)) {
                fillListItems(menu, action);
                MenuScreen.fillDetailFields(menu, true);
                if (openIfChanged && friendView) {
                    state.select((GameItem) null);
                    ActionDispatcher.applyPetPanel(menu, action);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes every action button, then puts back only the ones that belong to actionKey. Buttons
     * this screen lacks are copied from template screens 67, 2 and 70. Only keys that are not
     * already present are added, so widgets the screen already has are never replaced.
     */
    public static void updateButtons(MenuScreen menu, String actionKey) {
        Group container = menu.container;
        if (container == null) {
            return;
        }

        ClipPanel stashButton = (ClipPanel) menu.getWidget(6811);
        // Removing a button the container does not hold, or a null one, is expected here. The add
        // step below is where each button comes back.
        container.removeChild(stashButton, false);
        ClipPanel depositButton = (ClipPanel) menu.getWidget(6812);
        container.removeChild(depositButton, false);
        ClipPanel infoButton = (ClipPanel) menu.getWidget(39);

        // Borrow the missing widgets from a template screen.
        if (infoButton == null) {
            MenuScreen sourceMenu = getScreen(67);
            Enumeration keys = sourceMenu.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (menu.attributes.get(key) == null) {
                    menu.addWidget((Widget) sourceMenu.attributes.get(key));
                }
            }
        }
        container.removeChild(infoButton, false);

        ClipPanel reportButton = (ClipPanel) menu.getWidget(44);
        ClipPanel giveButton = (ClipPanel) menu.getWidget(42);
        if (reportButton == null) {
            MenuScreen sourceMenu = getScreen(2);
            Enumeration keys = sourceMenu.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (menu.attributes.get(key) == null) {
                    menu.addWidget((Widget) sourceMenu.attributes.get(key));
                }
            }
        }
        container.removeChild(reportButton, false);
        container.removeChild(giveButton, false);

        ClipPanel sendButton = (ClipPanel) menu.getWidget(6817);
        ClipPanel buyButton = (ClipPanel) menu.getWidget(6820);
        if (sendButton == null || buyButton == null) {
            MenuScreen sourceMenu = getScreen(70);
            Enumeration keys = sourceMenu.attributes.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (menu.attributes.get(key) == null) {
                    menu.addWidget((Widget) sourceMenu.attributes.get(key));
                }
            }
        }
        container.removeChild(sendButton, false);
        container.removeChild(buyButton, false);

        ClipPanel confirmButton = (ClipPanel) menu.getWidget(6827);
        container.removeChild(confirmButton, false);

        String reportAction = TextTable.getText(62);
        String detailAction = TextTable.getText(113);
        String sendAction = TextTable.getText(114);
        String buyAction = TextTable.getText(115);
        String confirmAction = TextTable.getText(120);

        // Each action has a fixed button set. Text 119 shows the deposit button and text 120 the
        // confirm button. Any other text leaves every button removed.
        if (actionKey.equals(reportAction)) {
            container.addChild(stashButton);
        } else if (actionKey.equals(TextTable.getText(119))) {
            container.addChild(depositButton);
        } else if (actionKey.equals(detailAction)) {
            container.addChild(infoButton);
            container.addChild(reportButton);
        } else if (actionKey.equals(sendAction)) {
            container.addChild(sendButton);
            container.addChild(reportButton);
        } else if (actionKey.equals(buyAction)) {
            container.addChild(sendButton);
            container.addChild(buyButton);
        } else if (actionKey.equals(confirmAction)) {
            container.addChild(confirmButton);
        }

        menu.refresh();
    }

    /**
     * When allowTrade is true, this fills the trade view and returns. Otherwise it fills the
     * quality and rank labels and, only if openIfChanged is true, the star bar. The message field
     * 6802 is enabled first in either case.
     */
    public static void fillReport(MenuScreen menu, boolean openIfChanged, boolean allowTrade) {
        if (menu == null) {
            return;
        }
        try {
            setWidgetEnabled(menu, 6802, true);

            // Stays 0 when label 6804 is missing, and that value feeds the star icons below.
            byte level = 0;
            Label levelLabel = (Label) menu.getWidget(6804);
            if (levelLabel != null) {
                if (levelLabel.getData() == null) {
                    levelLabel.setData(new Byte((byte) 3));
                }
                level = ((Byte) levelLabel.getData()).byteValue();
                levelLabel.textColor = GameTables.qualityColor(level);
                levelLabel.setText(GameTables.qualityName(level, false));
            }

            Label rankLabel = (Label) menu.getWidget(6806);
            if (rankLabel != null) {
                if (rankLabel.getData() == null) {
                    byte rank = 0;
                    rankLabel.setData(new Byte(rank));
                }
                rankLabel.setText(GameTables.levelRangeName(((Byte) rankLabel.getData()).byteValue()));
            }

            if (allowTrade) {
                Label tradeLabel = (Label) menu.getWidget(20701);
                if (tradeLabel != null) {
                    Byte rank = new Byte((byte) 0);
                    if (tradeLabel.getData() == null) {
                        tradeLabel.setData(rank);
                    }
                    tradeLabel.setText(GameTables.typeName(((Byte) tradeLabel.getData()).byteValue()));
                }

                Paginator state = (Paginator) menu.payload;
                if (state == null) {
                    return;
                }

                ScrollList itemList = menu.getList(20704);
                if (itemList == null) {
                    return;
                }

                state.setCount(itemList.getChildCount());
                state.content = ShopItem.fetchBuyerData(menu, allowTrade);
                // The text in 6802 wins over the stock text 166. It is then cleared, so a message
                // appears only once in 20706.
                String message = TextTable.getText(166);
                Label messageLabel = (Label) menu.getWidget(6802);
                if (messageLabel != null) {
                    if (!Util.isEmpty(messageLabel.getText())) {
                        message = messageLabel.getText();
                    }
                    messageLabel.setText("");
                }

                Label messageOut = (Label) menu.getWidget(20706);
                if (messageOut != null) {
                    messageOut.setText(message);
                }

                // The same reset and refresh order fillForm uses after it replaces the content.
                state.setFlag(false, 2);
                state.setFlag(false, 4);
                state.refresh();
                return;
            }

            if (!openIfChanged) {
                return;
            }

            ScrollList ratingBar = menu.getList(6801);
            if (ratingBar == null) {
                return;
            }

            ratingBar.select(ratingBar.selectedIndex);
            int count = ratingBar.getChildCount();
            for (int i = 0; i < count; i++) {
                BadgeSprite star = (BadgeSprite) ratingBar.getChild(i);
                if (star == null) {
                    continue;
                }
                // Star data and names are 1-based, while icon lookup stays 0-based: the first star
                // stores 1 and uses icon 0.
                int starIndex = i + 1;
                star.setData(new Byte((byte) starIndex));
                star.setText(GameTables.typeName(starIndex));
                // A negative quality is clamped to 0 for the icon variant.
                star.setIcon(GameTables.typeIcon(i), level < 0 ? 0 : level);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds rows of list 6825 to Game.auctionItems by position. Rows beyond the vector get null,
     * which shows the placeholder name and icon -1. The fields below always follow the selected
     * row, whether or not the list was refilled.
     */
    public static void fillDetailFields(MenuScreen menu, boolean updateList) {
        if (menu == null) {
            return;
        }
        try {
            ScrollList detailList = menu.getList(6825);
            if (detailList == null) {
                return;
            }

            if (updateList) {
                int count = detailList.getChildCount();
                for (int i = 0; i < count; i++) {
                    GameItem item = null;
                    if (!Util.isOutOfRange(i, Game.auctionItems)) {
                        item = (ShopItem) Game.auctionItems.elementAt(i);
                    }
                    ClipPanel row = (ClipPanel) detailList.getChild(i);
                    if (row == null) {
                        continue;
                    }
                    row.setData(item);

                    Label nameLabel = (Label) row.findChild(6809);
                    if (nameLabel != null) {
                        nameLabel.setText(item != null ? item.name : "Không có vật phẩm");
                    }

                    BadgeSprite badge = (BadgeSprite) row.findChild(6810);
                    if (badge != null) {
                        badge.setIcon(item != null ? (int) item.iconId : -1, item != null ? (int) item.quality : -1);
                    }
                }

                // Select a row before reading its data below. With no row selected, the read
                // throws, the exception is swallowed and the fields are not updated.
                if (detailList.selected == null) {
                    detailList.select(detailList.selectedIndex);
                }

                Group bottomGroup = menu.getList(6826);
                if (bottomGroup != null) {
                    ((Label) bottomGroup.getChild(0)).setText(TextTable.getText(123));
                    ((Label) bottomGroup.getChild(1)).setText(TextTable.getText(124));
                }
            }

            // Selected rows with null data clear all four fields to empty strings.
            ShopItem detail = (ShopItem) detailList.selected.getData();

            Label countLabel = (Label) menu.getWidget(6821);
            if (countLabel != null) {
                countLabel.setText(detail != null ? detail.count + "/" + detail.maxCount : "");
            }

            Label timeLabel = (Label) menu.getWidget(6822);
            if (timeLabel != null) {
                timeLabel.setText(detail != null ? GameUtil.formatDuration((int) detail.duration, true) : "");
            }

            Label costLabel = (Label) menu.getWidget(6823);
            if (costLabel != null) {
                costLabel.setText(detail != null ? detail.price + "" : "");
            }

            Label bidLabel = (Label) menu.getWidget(6824);
            if (bidLabel != null) {
                bidLabel.setText(detail != null ? detail.bidPrice + "" : "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Filters by the category stored in label 20702. Only the first element of the result is used.
     * The category, set flag 2 and cleared flag 4 apply only when that label has data, but the
     * paginator is refreshed in every case.
     */
    public static void fillStatusField(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            Paginator state = (Paginator) menu.payload;
            if (state == null) {
                return;
            }

            Label statusLabel = (Label) menu.getWidget(20702);
            if (statusLabel != null && statusLabel.getData() != null) {
                statusLabel.setText(GameTables.categoryName(((Byte) statusLabel.getData()).byteValue()));
                byte code = ((Byte) statusLabel.getData()).byteValue();
                Vector filtered = (Vector) ShopItem.filterByCategory(code)[0];
                state.setList(filtered);
                state.setFlag(true, 2);
                state.setFlag(false, 4);
            }

            state.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the selection first. Category and mode are stored, and the paginator refreshed, only
     * when label 20703 carries a category.
     */
    public static void setStatusCode(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            Paginator state = (Paginator) menu.payload;
            if (state == null) {
                return;
            }

            state.select((GameItem) null);
            Label statusLabel = (Label) menu.getWidget(20703);
            if (statusLabel != null && statusLabel.getData() != null) {
                statusLabel.setText(GameTables.categoryName(((Byte) statusLabel.getData()).byteValue()));
                state.category = ((Byte) statusLabel.getData()).byteValue();
                state.mode = 114;
                state.refresh();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills list 6818 with categories. The data and name use 1-based indexes, while the icon uses
     * 0-based ones: row 0 stores categoryId(1) and shows categoryIcon(0).
     */
    private static void fillListItems(MenuScreen menu, String actionKey) {
        if (menu == null) {
            return;
        }
        try {
            Paginator state = (Paginator) menu.payload;
            if (state == null) {
                return;
            }

            state.select((GameItem) null);
            ScrollList itemList = menu.getList(6818);
            if (itemList == null) {
                return;
            }

            itemList.select(itemList.selectedIndex);
            int count = itemList.getChildCount();
            for (int i = 0; i < count; i++) {
                ClipPanel itemPanel = (ClipPanel) itemList.getChild(i);
                if (itemPanel == null) {
                    continue;
                }
                Byte itemId = new Byte(GameTables.categoryId(i + 1));
                itemPanel.setData(itemId);

                Label nameLabel = (Label) itemPanel.findChild(6809);
                if (nameLabel != null) {
                    nameLabel.setText(GameTables.categoryName(i + 1));
                }

                BadgeSprite badge = (BadgeSprite) itemPanel.findChild(6810);
                if (badge != null) {
                    badge.setIcon(GameTables.categoryIcon(i), 0);
                }
            }

            Label footer = (Label) menu.getWidget(6819);
            if (footer != null) {
                // The footer changes only for the send (114) and buy (115) texts. Other actions
                // leave it as it is.
                if (actionKey.equals(TextTable.getText(114))) {
                    footer.setText("Xem đơn hàng");
                } else if (actionKey.equals(TextTable.getText(115))) {
                    footer.setText("Thu mua");
                }
            }
        } catch (Exception e) {
        }
    }

    public static void openScreen212() {
        MenuScreen menu = getScreen(212);
        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        push(menu);
    }

    public static void openScreen215() {
        MenuScreen menu = getScreen(215);
        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        push(menu);
        // Cleared after push, and setLabels runs on the pushed screen.
        menu.setFlag(false, 16);
        MenuScreen.setLabels(menu);
    }

    public static void openRankingScreen() {
        MenuScreen menu = getScreen(213);
        menu.controller = ActionDispatcher.getInstance();
        ScrollList rankList = menu.getList(21301);
        if (rankList != null) {
            rankList.select(0);
        }
        // Widget 11240 must exist on screen 213. If it is missing, this throws, because nothing
        // here catches the exception.
        menu.getWidget(11240).setActive(false);
        menu.refresh();
        push(menu);
    }

    /**
     * Offers two default characters, class 0 and class 1, each with a random look. They go into
     * the paginator before fillNameList reads them.
     */
    public static void openCharacterSelect() {
        PlayerCharacter guest = new PlayerCharacter();
        guest.setClassId((byte) 0);
        guest.setLook((byte) Util.random(0, 2));
        guest.setName("Hiệp Khách Vô Danh");

        PlayerCharacter mage = new PlayerCharacter();
        mage.setClassId((byte) 1);
        mage.setLook((byte) Util.random(0, 2));
        mage.setName("Pháp Sư Vô Danh");

        Vector characters = new Vector();
        characters.addElement(guest);
        characters.addElement(mage);

        MenuScreen menu = getScreen(107);
        Paginator state = Paginator.create(menu);
        state.content = characters;

        MenuScreen.fillNameList(menu);
        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        push(menu);
    }

    /**
     * Pairs rows with characters by index. When there are more rows than characters, elementAt
     * throws at the first extra row and the exception is swallowed. Rows that come before it are
     * already filled.
     */
    private static void fillNameList(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            Paginator state = menu.getPaginator();
            if (state == null) {
                return;
            }
            Vector characters = (Vector) state.content;
            if (characters == null) {
                return;
            }

            ScrollList nameList = menu.getList(10701);
            if (nameList == null) {
                return;
            }
            if (nameList.selected == null) {
                nameList.select(0);
            }

            for (int index = 0; index < nameList.getChildCount(); index++) {
                Group row = (Group) nameList.getChild(index);
                if (row == null) {
                    continue;
                }
                PlayerCharacter character = (PlayerCharacter) characters.elementAt(index);
                if (character == null) {
                    continue;
                }
                // Bind, then init and refresh the appearance before rendering, so the avatar
                // reflects the current look.
                row.setData(character);
                character.init();
                character.refreshAppearance();
                Gauge avatarSlot = (Gauge) row.findChild(10703);
                Icon avatarIcon;
                if (avatarSlot != null) {
                    avatarIcon = character.getAvatar();
                    avatarSlot.setImage(Icon.render(avatarIcon, true));
                }
                Label nameLabel = (Label) row.findChild(10704);
                if (nameLabel != null) {
                    nameLabel.setText(character.getName());
                }
            }
        } catch (Exception e) {
        }
    }

    public static void openRoleList() {
        Game.loadRoles();
        MenuScreen menu = getScreen(104);
        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        MenuScreen.fillRoleList(menu);
        push(menu);
    }

    /**
     * Rebuilds list 10401 from Game.roles by copying the template group 10402. Each row's data is
     * its Role.
     */
    public static void fillRoleList(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        try {
            ScrollList teamList = menu.getList(10401);
            if (teamList == null) {
                return;
            }

            // Measured before clear, since clearing removes the focused item. It stays 0 when
            // nothing is focused.
            int itemHeight = 0;
            Widget focusItem = teamList.getFocusedItem();
            if (focusItem != null) {
                itemHeight = focusItem.getHeight();
            }

            teamList.clear();
            Group listContainer = (Group) menu.getWidget(10402);
            if (listContainer == null) {
                return;
            }

            Vector teams = Game.roles;
            for (int index = 0; index < teams.size(); index++) {
                Role team = (Role) teams.elementAt(index);
                if (team == null) {
                    continue;
                }
                Group row = (Group) listContainer.copy();
                row.setData(team);
                Label label = (Label) row.findChild(10403);
                if (label != null) {
                    label.setText("[" + team.tag + "]" + team.name);
                }
                teamList.addChild(row);
            }

            teamList.layoutItems();
            // Try to keep the previous index. Fall back to the first row when that index no longer
            // selects anything, for example after the list shrinks.
            teamList.select(teamList.selectedIndex);
            if (teamList.selected == null) {
                teamList.select(0);
            }
            // Scroll offset by one row height: a 20-pixel row gives scrollTo(0, -20).
            teamList.scrollTo(0, -itemHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while the game is busy. When there is no root offer, a message is shown instead
     * of an empty screen.
     */
    public static void openTopUp() {
        if (Game.isBusy()) {
            return;
        }

        Offer offerHolder = Offer.getRoot();
        if (offerHolder == null) {
            MenuScreen.showMessage("Tính năng nạp thẻ lỗi!");
            return;
        }

        MenuScreen menu = getScreen(102);
        Paginator state = Paginator.create(menu);
        state.setOffer(offerHolder);
        MenuScreen.fillOfferList(menu, true);

        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        push(menu);
    }

    /**
     * Same as openTopUp, but starts from the given offer. A null offer is not rejected here;
     * fillOfferList simply returns, leaving the list empty.
     */
    public static void openTopUpFor(Offer source) {
        if (Game.isBusy()) {
            return;
        }

        MenuScreen menu = getScreen(102);
        Paginator state = Paginator.create(menu);
        state.setOffer(source);
        MenuScreen.fillOfferList(menu, true);

        menu.controller = ActionDispatcher.getInstance();
        menu.refresh();
        push(menu);
    }

    /**
     * Binds the player first, so the header is filled even when the offer has no children and the
     * list is left empty.
     */
    private static void fillOfferList(MenuScreen menu, boolean animate) {
        if (menu == null) {
            return;
        }
        try {
            Player2 hero = Game.player;
            MenuScreen.bindPlayer(menu, hero, false);

            Offer source = menu.getPaginator().getOffer();
            if (source == null) {
                return;
            }

            ScrollList paymentList = menu.getList(10201);
            if (paymentList == null) {
                return;
            }

            // Cleared before the template is checked, so a missing 10202 leaves the list empty
            // rather than stale.
            paymentList.clear();
            Group entryGroup = (Group) menu.getWidget(10202);
            if (entryGroup == null) {
                return;
            }

            Vector children = source.getChildren();
            if (children == null || children.size() <= 0) {
                return;
            }

            for (int index = 0; index < children.size(); index++) {
                Offer entry = (Offer) children.elementAt(index);
                if (entry == null) {
                    continue;
                }
                Group entryRow = (Group) entryGroup.copy();
                entryRow.setData(entry);
                Label titleLabel = (Label) entryRow.findChild(10203);
                if (titleLabel != null) {
                    titleLabel.setText(entry.getTitle());
                }
                Widget detailWidget = entryRow.findChild(10204);
                if (detailWidget != null) {
                    String content = entry.getDescription();
                    // The description slot can be a plain Label or a paged view. Any other widget
                    // type is left untouched.
                    if (detailWidget instanceof Label) {
                        ((Label) detailWidget).setText(content);
                    } else if (detailWidget instanceof PagedTextView) {
                        ((PagedTextView) detailWidget).setText(content);
                    }
                }
                paymentList.addChild(entryRow);
            }

            if (paymentList.selected == null) {
                paymentList.select(0);
            }
        } catch (Exception e) {
        }
    }

}

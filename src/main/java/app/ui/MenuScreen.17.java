package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] slotTable;
    private static String[] labels;
    private static int[][] altCoordTable;
    private static String[] labels2;
    private static int[][] flagTable;
    private int flags;
    byte kind = -1;
    private static Vector pending;
    private int counter = 0;
    private Group container;
    private Hashtable attributes;
    private MenuScreen parent2;
    private Vector items = new Vector();
    private Widget cursor;
    private Handler controller;
    private Object payload;
    private int flags3;

    public static void showNationOptions(Nation nation, MenuScreen parent) {
        String s = "";
        Vector v1 = new Vector();
        Vector v2 = new Vector();

        if (nation != null) {
            byte b = nation.getWarState();
            s = nation.describeWarState();

            Util.addOption(v1, nation.name, v2, 14220);

            // Values 2 and 3 from getWarState both add the enemy entry; only 2 also adds the
            // reinforcement request.
            if (b == 2 || b == 3) {
                Util.addOption(v1, GameUtil.fillPlaceholder("%U (\u0110\u1ecbch)", nation.displayName), v2, 14290);
                if (b == 2) {
                    Util.addOption(v1, "Xin vi\u1ec7n qu\u00e2n", v2, 30110);
                }
            }
            // Without flag 4194304 the owner actions appear, and only when the account check
            // passes; with the flag set, the accept and refuse pair replaces them.
            if (!nation.hasFlag(4194304)) {
                if (AccountManager.isReady((byte) 1)) {
                    Util.addOption(v1, "K\u00edch kh\u1ecfi th\u1ebf l\u1ef1c", v2, 30107);
                    Util.addOption(v1, "Nh\u01b0\u1eddng ch\u1ee9c min ch\u1ee7", v2, 30108);
                }
            } else {
                Util.addOption(v1, "\u0110\u1ed3ng \u00fd y\u00eau c\u1ea7u", v2, 14218);
                Util.addOption(v1, "T\u1eeb ch\u1ed1i y\u00eau c\u1ea7u", v2, 14219);
            }
        }

        // The last option always uses string 4 with code -1, so even a null nation gives a
        // one-entry menu with an empty title.
        Util.addOption(v1, Strings.getText(4), v2, -1);

        openTitledMenu(s, Util.joinOptions(v1), v2, ActionDispatcher.getInstance(), (byte) 23, parent);
    }

    public static void showNeighborMenu(Nation nation) {
        if (nation == null) {
            return;
        }
        if (nation.neighbors != null && !nation.neighbors.isEmpty()) {
            Vector v1 = new Vector();
            Vector v2 = new Vector();
            for (int i = 0; i < nation.neighbors.size(); i++) {
                Nation neighbor;
                // Null neighbours are skipped, so the menu can hold fewer entries than the
                // neighbour vector.
                if ((neighbor = (Nation) nation.neighbors.elementAt(i)) != null) {
                    Util.addOption(v1, neighbor.getShortTitle(), v2, neighbor.id);
                }
            }
            openMenu(Util.joinOptions(v1), v2, -1, ActionDispatcher.getInstance(), (byte) 31, null);
        }
    }

    public static void showWarOptions(Nation nation, MenuScreen parent) {
        if (nation == null || parent == null) {
            return;
        }
        // The war menu needs the parent's paginator; without one nothing is shown.
        if (parent.getPaginator() == null) {
            return;
        }
        String s = nation.describeWarDetails();
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        Util.addOption(v1, GameUtil.fillPlaceholder("%U (C\u00f4ng)", nation.attackName), v2, nation.attackCode);
        Util.addOption(v1, GameUtil.fillPlaceholder("%U (Th\u1ee7)", nation.defenseName), v2, nation.defenseCode);
        // This entry is added directly with code -10 instead of through addOption.
        if (nation.requestCount > 0) {
            v1.addElement("Xin vi\u1ec7n qu\u00e2n");
            v2.addElement(new Integer(-10));
        }
        Util.addOption(v1, Strings.getText(4), v2, -1);
        openTitledMenu(s, Util.joinOptions(v1), v2, ActionDispatcher.getInstance(), (byte) 24, parent);
    }

    public static void showWarDeclarationMenu(MenuScreen parent, Nation nation) {
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        Util.addOption(v1, "Ch\u00ednh th\u1ee9c tuy\u00ean chi\u1ebfn", v2, 30111);
        Util.addOption(v1, "Di\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn", v2, 30112);
        Util.addOption(v1, Strings.getText(4), v2, -1);
        // The nation is stored on the new menu's paginator so the selection handler can read it
        // after the menu closes.
        Paginator.create(openMenu(Util.joinOptions(v1), v2, -1, ActionDispatcher.getInstance(), (byte) 33, parent)).setStore(nation);
    }

    public static void openWarScreen(byte mode) {
        MenuScreen screen;
        Paginator pager = Paginator.create(screen = createScreen(140));
        screen.kind = mode;
        // A placeholder nation with id -1 fills the store until real data arrives.
        pager.setStore(new Nation(-1));
        Group container;
        if ((container = screen.getListById(14007)) == null) {
            return;
        }
        ScrollList tabs;
        if ((tabs = screen.getListById(14001)) == null) {
            return;
        }
        // Mode 1 hides the second and third tabs and forces the first tab, so only the 14002 page
        // is reachable.
        if (mode == 1) {
            Widget widget;
            if ((widget = tabs.findById(14003)) != null) {
                widget.setVisible(false);
            }
            Widget widget2;
            if ((widget2 = tabs.findById(14004)) != null) {
                widget2.setVisible(false);
            }
            tabs.setSelected(tabs.findById(14002));
        }
        // Every tab page gets the same entry count, taken from the row container's child count
        // before the screen is pushed.
        int count = container.getChildCount();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // One page entry per tab, keyed by the tab's index id.
            pager.addEntry(tabs.getChild(i).getIndex(), count, 0, null);
        }
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        push(screen);
        if (tabs.selected == null) {
            tabs.setMinWidth(0);
        }
        // If no tab was selected before this point, tabs.selected is still null here and getIndex
        // throws; nothing catches it in this method.
        ActionDispatcher.dispatchSelection(screen, tabs.selected.getIndex());
    }

    public static void refreshWarTabs(MenuScreen screen, Nation nation, boolean relayout) {
        if (screen == null) {
            return;
        }
        try {
            Group container = screen.container;
            if (relayout) {
                // Both sub-layouts are taken out first so that only the one for the selected tab
                // is added back below.
                container.removeChild(screen.getWidgetById(14005), false);
                container.removeChild(screen.getWidgetById(14006), false);
            }
            // With no list or no selected row, the first tab id is the default, and its layout and
            // data are shown.
            int index = 14002;
            ScrollList list;
            if ((list = screen.getListById(14001)) != null && list.selected != null) {
                index = list.selected.getIndex();
            }
            if (list != null) {
                list.setSelected(list.findById(index));
            }
            if (relayout) {
                switch (index) {
                    case 14002:
                    case 14003:
                        container.addChild(screen.getWidgetById(14005));
                        break;
                    case 14004:
                        container.addChild(screen.getWidgetById(14006));
                        break;
                    default:
                        break;
                }
                container.relayoutAll();
            }
            switch (index) {
                case 14002:
                case 14003: {
                    if (screen != null && nation != null) {
                        try {
                            ScrollList rows;
                            if ((rows = screen.getListById(14007)) == null) {
                                break;
                            }
                            Vector v1 = null;
                            // 14002 reads primaryMembers and 14003 reads secondaryMembers; both
                            // share the same row layout.
                            if (index == 14002) {
                                v1 = nation.primaryMembers;
                            } else if (index == 14003) {
                                v1 = nation.secondaryMembers;
                            }
                            for (int i = 0; i < rows.getChildCount(); i++) {
                                PlayerCharacter member = null;
                                // Rows past the end of the member vector get null bound to them
                                // and empty labels, which clears stale rows from an earlier fill.
                                if (!Util.isMissing(i, v1)) {
                                    member = (PlayerCharacter) v1.elementAt(i);
                                }
                                Group row;
                                if ((row = (Group) rows.getChild(i)) != null) {
                                    row.bindData(member);
                                    Label label;
                                    if ((label = (Label) row.findById(14009)) != null) {
                                        label.setText((member != null) ? member.getDescription() : "");
                                    }
                                    if ((label = (Label) row.findById(14010)) != null) {
                                        label.setText((member != null) ? member.owner : "");
                                    }
                                }
                            }
                            // setMinWidth(0) is called only when nothing is selected; the same
                            // step follows every list refresh in this class.
                            if (rows.selected == null) {
                                rows.setMinWidth(0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
                case 14004: {
                    if (screen != null && nation != null) {
                        try {
                            ScrollList rows;
                            if ((rows = screen.getListById(14007)) == null) {
                                break;
                            }
                            Vector v2 = nation.relatedNations;
                            for (int i = 0; i < rows.getChildCount(); i++) {
                                Nation other = null;
                                if (!Util.isMissing(i, v2)) {
                                    other = (Nation) v2.elementAt(i);
                                }
                                Group row;
                                if ((row = (Group) rows.getChild(i)) != null) {
                                    row.bindData(other);
                                    Label label;
                                    if ((label = (Label) row.findById(14009)) != null) {
                                        // Related nations show as name followed by the rank text
                                        // in brackets, built from string 177 with the rank level
                                        // filled in.
                                        label.setText((other != null) ? (other.name + "( " + GameUtil.fillPlaceholder(Strings.getText(177), other.getRankLevel() + "") + " )") : "");
                                    }
                                    if ((label = (Label) row.findById(14010)) != null) {
                                        label.setText((other != null) ? other.summaryText : "");
                                    }
                                }
                            }
                            if (rows.selected == null) {
                                rows.setMinWidth(0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Centering runs only after a relayout, because only then can the content size have
            // changed.
            if (relayout) {
                screen.center();
            }
        } catch (Exception ignored) {
            return;
        }
    }

    public static void showNationViewMenu(MenuScreen parent, Nation nation) {
        if (parent == null || nation == null) {
            return;
        }
        if (parent.getPaginator() == null) {
            return;
        }
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        Util.addOption(v1, "Xem qu\u1ed1c gia", v2, 14090);
        Util.addOption(v1, Strings.getText(4), v2, -1);
        openMenu(Util.joinOptions(v1), v2, -1, ActionDispatcher.getInstance(), (byte) 34, parent);
    }

    public static void openTradeScreen(UnitData2 data) {
        MenuScreen screen = createScreen(116);
        if (data != null && screen.container != null) {
            Paginator.create(screen).setAdapter(data);
            // Bubble width is two thirds of the screen: screenWidth / 3, shifted left once. For a
            // 240-pixel screen that is 160.
            screen.container.addBubble(new TextBubble(MainCanvas.screenWidth / 3 << 1, 2, true));
            refreshTradeDetails(screen, 0, false);
            screen.controller = ActionDispatcher.getInstance();
            screen.center();
            push(screen);
            return;
        }
        // Missing data or a layout without a container falls back to the card entry screen instead
        // of pushing the trade screen.
        openCardEntry();
    }

    public static void refreshTradeDetails(MenuScreen screen, int selectedId, boolean showInfo) {
        if (screen == null) {
            return;
        }
        try {
            Paginator pager;
            if ((pager = screen.getPaginator()) == null) {
                return;
            }
            Player2 player;
            if ((player = AccountManager.player) == null) {
                return;
            }
            UnitData2 data = pager.getAdapter();
            // data comes from the paginator adapter and is used before any null check; the later
            // "data != null" tests never take their false branch, because a null adapter already
            // failed here.
            Vector v1 = data.subEntries;
            UnitData2 first = null;
            if (!v1.isEmpty()) {
                first = (UnitData2) v1.elementAt(0);
            }
            GameItem item = data.primaryData;
            GameItem item2 = data.secondaryData;
            Pet pet = data.detail;
            Label label;
            if ((label = (Label) screen.getWidgetById(11601)) != null) {
                label.setText((data != null) ? data.name : "");
            }
            if ((label = (Label) screen.getWidgetById(11609)) != null) {
                label.setText((data != null) ? data.tag : "");
            }
            CustomText customText;
            if ((customText = (CustomText) screen.getWidgetById(11614)) != null) {
                customText.setPrimaryText((data != null) ? data.name : "");
            }
            if ((customText = (CustomText) screen.getWidgetById(11615)) != null) {
                customText.setPrimaryText((data != null) ? data.tag : "");
            }
            if ((label = (Label) screen.getWidgetById(11606)) != null) {
                label.setText(data.id + " VND");
            }
            if ((label = (Label) screen.getWidgetById(11607)) != null) {
                // A negative rank leaves the label's previous text unchanged, since neither branch
                // runs.
                if (data.rank == 0) {
                    label.setText((first != null) ? (data.id + " / " + first.level) : (data.id + " /" + " --"));
                } else if (data.rank > 0) {
                    label.setText((first != null) ? (data.id + " / " + first.level) : (data.id + " / " + data.rank));
                }
            }
            if ((label = (Label) screen.getWidgetById(11608)) != null) {
                // The reward label only switches when a first sub-entry exists with a positive
                // level and data.id has reached it; for example id 50 against level 40 shows the
                // claim text, id 30 shows the receive text.
                if (first != null && data.id >= first.level && first.level > 0) {
                    label.setText("L\u0129nh th\u01b0\u1edfng");
                } else {
                    label.setText("Nh\u1eadn");
                }
            }
            Widget widget;
            if ((widget = (Label) screen.getWidgetById(11610)) != null) {
                widget.setVisible(true);
            }
            if ((label = (Label) screen.getWidgetById(11622)) != null) {
                label.setText((data != null) ? (data.entryCount + "") : "");
            }
            if ((label = (Label) screen.getWidgetById(11624)) != null) {
                String text = " --";
                // A zero or negative slotY is shown as " --" instead of the number, e.g. id 12
                // with slotY 0 reads "12 / --".
                if (data.slotY > 0) {
                    text = data.slotY + "";
                }
                label.setText((data != null) ? (data.id + " /" + text) : "");
            }
            ProgressBar2 bar;
            if ((bar = (ProgressBar2) screen.getWidgetById(11623)) != null) {
                // The bar is fed the raw values even when slotY is not positive, unlike the text
                // label above.
                bar.setRange(data.slotY, data.id);
            }
            Group container;
            if ((container = screen.getListById(11602)) == null) {
                return;
            }
            Group slot;
            // Slot children are filled by fixed position: child 1 takes the primary item, child 0
            // the pet, child 2 the secondary item. Reordering the layout's children reorders what
            // each slot shows.
            if ((slot = (Group) container.getChild(1)) != null) {
                Gauge gauge;
                if ((gauge = (Gauge) slot.findById(11604)) != null && item != null) {
                    gauge.setIcon(Player2.iconFor(player, item));
                }
                if ((label = (Label) slot.findById(11613)) != null && item != null) {
                    label.setText("Th\u00fa c\u01b0\u1ee1i");
                }
                if ((label = (Label) slot.findById(11605)) != null && item != null) {
                    label.setText(item.name);
                }
            }
            if ((slot = (Group) container.getChild(0)) != null) {
                Gauge gauge;
                Icon icon;
                // The icon is only replaced when the pet has a positive image id that loads;
                // otherwise the gauge keeps whatever icon it had before.
                if ((gauge = (Gauge) slot.findById(11604)) != null && pet != null && pet.getImageId() > 0
                        && (icon = Icon.loadById(pet.getImageId(), false)) != null) {
                    gauge.setIcon(icon);
                }
                if ((label = (Label) slot.findById(11613)) != null && pet != null) {
                    label.setText("Tr\u00e2n th\u00fa");
                }
                if ((label = (Label) slot.findById(11605)) != null && pet != null) {
                    label.setText(pet.getDisplayName());
                }
            }
            if ((slot = (Group) container.getChild(2)) != null) {
                Gauge gauge;
                if ((gauge = (Gauge) slot.findById(11604)) != null && item2 != null) {
                    gauge.setIcon(Player2.iconFor(player, item2));
                }
                if ((label = (Label) slot.findById(11613)) != null && item2 != null) {
                    label.setText("Th\u1eddi trang");
                }
                if ((label = (Label) slot.findById(11605)) != null && item2 != null) {
                    label.setText(item2.name);
                }
            }
            ScrollList list;
            if ((list = screen.getListById(11616)) != null) {
                // Rows are indexed by data.entries, not by the list's child count, so entries
                // beyond the visible rows still run this body with a null row and are skipped by
                // the row check.
                for (int i = 0; i < data.entries.size(); i++) {
                    Group row = (Group) list.getChild(i);
                    UnitData2 entry = (UnitData2) data.entries.elementAt(i);
                    if (row != null) {
                        row.bindData(entry);
                        BadgeSprite badge;
                        if ((badge = (BadgeSprite) row.findById(11618)) != null) {
                            GameItem extra = null;
                            if (entry != null) {
                                extra = entry.extraData;
                            }
                            badge.setIndex((extra != null) ? (int) extra.imageId : -1, (extra != null) ? (int) extra.level : -1);
                            badge.setCount((extra != null) ? (int) extra.typeId : -1);
                            // entry is dereferenced here without the null guard used for the other
                            // badge fields, so a null element in data.entries throws and ends the
                            // refresh through the outer catch.
                            badge.setShowBadge(entry.isSuspended());
                        }
                        Widget flagWidget;
                        if ((flagWidget = (BadgeSprite) row.findById(11620)) != null) {
                            boolean flag = false;
                            if (entry != null) {
                                flag = entry.isActive();
                            }
                            flagWidget.setVisible(flag);
                        }
                        if ((flagWidget = (BadgeSprite) row.findById(11621)) != null) {
                            boolean flag = false;
                            if (entry != null) {
                                flag = entry.isSuspended();
                            }
                            flagWidget.setVisible(flag);
                        }
                        if ((label = (Label) row.findById(11619)) != null) {
                            label.setText("");
                        }
                    }
                }
                if (list.selected == null) {
                    list.setMinWidth(0);
                }
            }
            if (!showInfo) {
                return;
            }
            TextBubble textBubble;
            // The bubble is the listener added at index 0 by openTradeScreen; a screen built
            // another way returns here without showing info.
            if ((textBubble = (TextBubble) screen.container.getListener(0)) == null) {
                return;
            }
            ScrollList slotList;
            if ((slotList = screen.getListById(11602)) == null) {
                return;
            }
            ListItem selectedItem;
            // Only one of the three ids produces text; any other selectedId passes null to
            // showInfoText.
            if ((selectedItem = (ListItem) slotList.getChild(slotList.index)) != null) {
                String text2 = null;
                if (selectedId == 11611) {
                    text2 = (item != null) ? item.describeFor(AccountManager.player, textBubble.getValue(8)) : null;
                }
                if (selectedId == 11603) {
                    text2 = (pet != null) ? pet.getDescriptionText() : null;
                }
                if (selectedId == 11612) {
                    text2 = (item2 != null) ? item2.describeFor(AccountManager.player, textBubble.getValue(8)) : null;
                }
                showInfoText(text2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openAchievementScreen() {
        MenuScreen screen;
        Paginator pager = Paginator.create(screen = createScreen(115));
        pager.setSelector(new Achievement());
        Group container;
        if ((container = screen.getListById(11501)) == null) {
            return;
        }
        // The page size equals the number of row widgets, so each row shows one achievement.
        pager.setPageSize(container.getChildCount());
        pager.update();
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        push(screen);
    }

    public static void refreshAchievements(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Paginator pager;
            if ((pager = screen.getPaginator()) == null) {
                return;
            }
            Achievement selector;
            if ((selector = pager.getSelector()) == null) {
                return;
            }
            ScrollList list;
            if ((list = screen.getListById(11501)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                Group group;
                if ((group = (Group) list.getChild(i)) != null) {
                    // Rows past the selector's items get null, and every field below then clears
                    // or hides itself.
                    Achievement achievement = selector.getRewardItem(i);
                    group.bindData(achievement);
                    Label label;
                    if ((label = (Label) group.findById(11503)) != null) {
                        if (achievement != null) {
                            // The title is drawn in one colour for top-up achievements and another
                            // for the rest.
                            int color = 16776960;
                            if (!achievement.topUp) {
                                color = 16765054;
                            }
                            label.setColoredText(ColorText.colorize(achievement.getDisplayName() + achievement.tag, color));
                            label.setVisible(true);
                        } else {
                            label.setText("");
                            label.setVisible(false);
                        }
                    }
                    if ((label = (Label) group.findById(11504)) != null) {
                        label.setText((achievement != null)
                                ? GameUtil.fillPlaceholder("\u0110i\u1ec3m th\u00e0nh t\u1ef1u: %U", achievement.getLevel() + "") : "");
                    }
                    if ((label = (Label) group.findById(11505)) != null) {
                        label.setVisible(false);
                        if (achievement != null) {
                            // Category 109 with an extra image shows that image's name in its
                            // rarity colour; otherwise the detail item's name is shown in its
                            // level colour.
                            if (achievement.categoryType == 109 && achievement.hasExtra && achievement.image != null) {
                                label.setColoredText(ColorText.colorize(achievement.image.getDisplayName(),
                                        GameTables.getQualityColor((int) achievement.image.rarity)));
                                label.setVisible(true);
                            } else if (achievement.getDetail() != null) {
                                label.setColoredText(ColorText.colorize(achievement.getDetail().name,
                                        GameTables.getQualityColor((int) achievement.getDetail().level)));
                                label.setVisible(true);
                            }
                        }
                    }
                    if ((label = (Label) group.findById(11508)) != null) {
                        label.setText(
                                (achievement != null) ? GameUtil.fillPlaceholder("EXP: %U", achievement.getExpReward() + "")
                                        : "");
                    }
                    Widget widget;
                    if ((widget = (BadgeSprite) group.findById(11509)) != null) {
                        widget.setVisible(false);
                        if (achievement != null && achievement.getItem1Reward() > 0) {
                            widget.setVisible(true);
                        }
                    }
                    if ((label = (Label) group.findById(11510)) != null) {
                        label.setText((achievement != null && achievement.getItem1Reward() > 0)
                                ? (achievement.getItem1Reward() + "") : "");
                    }
                    if ((widget = (BadgeSprite) group.findById(11511)) != null) {
                        widget.setVisible(false);
                        if (achievement != null && achievement.getItem2Reward() > 0) {
                            widget.setVisible(true);
                        }
                    }
                    if ((label = (Label) group.findById(11512)) != null) {
                        label.setText((achievement != null && achievement.getItem2Reward() > 0)
                                ? (achievement.getItem2Reward() + "") : "");
                    }
                    if ((widget = (Label) group.findById(11514)) != null) {
                        widget.setVisible(achievement != null);
                    }
                    Widget rewardMarker;
                    if ((rewardMarker = (Label) group.findById(11513)) != null) {
                        // The marker starts hidden and is shown only when the badge below is
                        // shown.
                        rewardMarker.setVisible(false);
                    }
                    BadgeSprite badge;
                    if ((badge = (BadgeSprite) group.findById(11507)) != null) {
                        badge.setVisible(false);
                        if (achievement != null) {
                            // Category 109 shows the badge only when there is no extra image;
                            // other categories show it only for detail item types other than 11
                            // and 12.
                            if (achievement.categoryType == 109) {
                                if (!achievement.hasExtra && achievement.getDetail() != null && achievement.hasDetail) {
                                    badge.setIndex(achievement.getDetail().imageId, achievement.getDetail().level);
                                    badge.setCount(
                                            achievement.getDetail().typeId > 1 ? (int) achievement.getDetail().typeId : 0);
                                    badge.setVisible(true);
                                    if (rewardMarker != null) {
                                        rewardMarker.setVisible(true);
                                    }
                                }
                            } else if (achievement.getDetail() != null && achievement.hasDetail
                                    && achievement.getDetail().itemType != 11 && achievement.getDetail().itemType != 12) {
                                badge.setIndex(achievement.getDetail().imageId, achievement.getDetail().level);
                                badge.setCount(
                                        achievement.getDetail().typeId > 1 ? (int) achievement.getDetail().typeId : 0);
                                badge.setVisible(true);
                                if (rewardMarker != null) {
                                    rewardMarker.setVisible(true);
                                }
                            }
                        }
                    }
                    Gauge gauge;
                    if ((gauge = (Gauge) group.findById(11506)) != null) {
                        // The icon is cleared before it is hidden so an earlier row's icon cannot
                        // return on reuse.
                        gauge.setIcon((Icon) null);
                        gauge.setVisible(false);
                        if (achievement != null) {
                            // The gauge covers the cases the badge skips: category 109 with an
                            // extra image, or detail item types 11 and 12.
                            if (achievement.categoryType == 109) {
                                if (achievement.hasExtra && achievement.image != null) {
                                    gauge.setIcon(Icon.loadById(achievement.image.getImageId(), false));
                                    gauge.setVisible(true);
                                }
                            } else if (achievement.getDetail() != null && achievement.hasDetail
                                    && (achievement.getDetail().itemType == 11 || achievement.getDetail().itemType == 12)) {
                                gauge.setIcon(Player2.iconFor(AccountManager.player, achievement.getDetail()));
                                gauge.setVisible(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            return;
        }
    }
}

/*
 * Static builders in this part of MenuScreen create option menus and full screens for nation,
 * group, commander, market, order and achievement views, then fill their widgets by numeric
 * component id. The option menus collect labels in one Vector and values in another and pass both
 * to createMenu or createMessageMenu; every one except the group list ends with a Strings.get(4)
 * entry whose value is -1. Each full screen is created from a layout id, gets a PageNavigator that
 * holds its model (a Nation, PlayerInfo or Achievement), takes GUI.getInstance() as handler, and
 * is centered and pushed. The refresh methods later read that model back through getView() and
 * copy its fields into labels, images and list rows. refreshRoster and refreshAchievements catch
 * and drop any exception, so a failure leaves the screen partly updated.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] codeTable;
    private static String[] labels;
    private static int[][] cellGrid;
    private static String[] labelTable;
    private static int[][] activeIds;

    private int flags;

    /**
     * Screen mode, -1 until set. openMarketScreen stores its argument here, and in that method a
     * value of 1 hides the tabs with ids 14003 and 14004 and selects 14002.
     */
    byte mode = -1;

    private static Vector pending;

    private int index = 0;

    /**
     * Root container of the screen. refreshRoster changes visibility, focus and layout through it,
     * openOrderScreen appends a separator item to it, and refreshDetails reads its item 0 as a
     * Canvas2.
     */
    private LayoutContainer layout;

    private Hashtable attributes;

    private MenuScreen parent2;

    private Vector children = new Vector();

    private Widget actionButton;

    /**
     * Receives the screen's events. Each screen-opening method here sets it to GUI.getInstance()
     * before centering and pushing the screen.
     */
    private Callback handler;

    private Object data;

    private int count;


    /** Show nation main info and available actions. */
    public static void showUnitInfo(Nation target,
            MenuScreen owner) {
        // Stays empty when target is null, in which case the menu holds only the closing -1 entry.
        String title = "";

        Vector items = new Vector();
        Vector data = new Vector();
        if (target != null) {
            // The relation is read once. Values 2 and 3 both add the enemy line, and only 2 adds
            // the 30110 option. For example, relation 3 gives the name entry, the enemy entry, and
            // then whichever pair the flag branch below adds.
            byte relation = target.getRelation();

            title = target.getTitle();
            MathUtil.addOption(items, target.name, data, 14220);

            if (relation == 2 || relation == 3) {
                MathUtil.addOption(items, GameUtils.format("%U (Địch)",
                                                 target.enemyName),
                                                 data, 14290);

                if (relation == 2) {
                    MathUtil.addOption(items, "Xin viện quân",
                                   data, 30110);
                }
            }

            /* A pending request can be accepted or refused */
            if (target.hasFlag(0x00400000)) {
                // When bit 0x00400000 is set, only the 14218/14219 pair is added and the
                // permission-gated pair below is skipped, so the two pairs never appear together.
                MathUtil.addOption(items, "Đồng ý yêu cầu",
                                    data, 14218);
                MathUtil.addOption(items, "Từ chối yêu cầu",
                                    data, 14219);
            } else {
                // Without permission byte 1 and without the flag bit, nothing is added after the
                // relation entries.
                if (AccountManager.hasPermission((byte) 1)) {

                    MathUtil.addOption(items, "Kích khỏi thế lực",
                                   data, 30107);
                    MathUtil.addOption(items, "Nhường chức min chủ",
                                                    data, 30108);
                }
            }
        }

        // The closing entry with value -1 is always appended last, whether or not target was null.
        MathUtil.addOption(items, Strings.get(4), data, -1);
        // Each builder in this part passes its own menu byte (23 here; 24, 31, 33 and 34 in the
        // others), along with the title and the owner screen.
        createMessageMenu(title, MathUtil.toStringArray(items), data,
                GUI.getInstance(), (byte) 23, owner);
    }

    /** Show the members of a group. */
    public static void showGroupMembers(Nation group) {
        // A null group, or a null or empty member list, produces no menu at all.
        if (group == null) {
            return;
        }
        if (group.members == null || group.members.isEmpty()) {
            return;
        }

        Vector items = new Vector();
        Vector data = new Vector();

        // Null members are skipped. Each remaining member adds its label with its id as the value,
        // so the values are nation ids, not action codes.
        for (int i = 0; i < group.members.size(); i++) {
            Nation target = null;

            target = (Nation)group.members.elementAt(i);
            if (target != null) {
                MathUtil.addOption(items, target.getLabel(), data,
                                    target.id);
            }
        }

        // Called with a null owner and without the closing -1 entry the other builders add.
        createMenu(MathUtil.toStringArray(items), data,
                -1, GUI.getInstance(), (byte) 31, null);
    }

    /** Show commander details and send actions */
    public static void showCommanderInfo(Nation target,
            MenuScreen owner) {
        // Both arguments are required. The owner must also have a PageNavigator view, or no menu
        // is shown.
        if (target == null || owner == null) {
            return;
        }
        PageNavigator view  = owner.getView();
        if (view == null) {
            return;
        }

        String title = target.getDisplayName();

        Vector items = new Vector();
        Vector data = new Vector();
        // The attack and defense entries carry their own ids as values, so a choice gives back a
        // commander id rather than a fixed action code.
        MathUtil.addOption(items, GameUtils.format("%U (Công)",
                                      target.attackName), data, target.attackId);
        MathUtil.addOption(items, GameUtils.format("%U (Thủ)",
                                      target.defenseName), data, target.defenseId);

        // The extra entry appears only when reinforcements is positive. A count of 0 or less gives
        // just the attack, defense and closing entries.
        if (target.reinforcements > 0) {
            // Appended straight to both vectors with an Integer -10 value instead of going through
            // MathUtil.addOption.
            items.addElement("Xin viện quân");
            data.addElement(new Integer(-10));
        }

        MathUtil.addOption(items, Strings.get(4), data, -1);
        createMessageMenu(title, MathUtil.toStringArray(items), data,
                GUI.getInstance(), (byte) 24, owner);
    }

    /** Show the war declaration choices. */
    public static void showCampaignChoice(MenuScreen owner,
            Nation target) {
        Vector items = new Vector();
        Vector data = new Vector();

        MathUtil.addOption(items, "Chính thức tuyên chiến", data, 30111);
        MathUtil.addOption(items, "Diễn tập quốc chiến", data, 30112);

        MathUtil.addOption(items, Strings.get(4), data, -1);
        // createMenu returns the new MenuScreen, which is needed below to hang the target nation
        // on it.
        MenuScreen ret = createMenu(MathUtil.toStringArray(items), data,
                -1, GUI.getInstance(), (byte) 33, owner);
        // A PageNavigator is created on the returned menu and target is stored as its mapper after
        // the menu is built.
        PageNavigator.create(ret).setMapper(target);
    }

    /** Open the tabbed list screen */
    public static void openMarketScreen(byte mode) {
        // Layout 140 is the tabbed list screen. The navigator is created right away so the mode
        // and mapper are in place before any tab work.
        MenuScreen screen = MenuScreen.createScreen(140);

        PageNavigator view =
            PageNavigator.create(screen);
        screen.mode = mode;
        // The mapper is a new Nation built with -1, not a real target. refreshRoster receives its
        // Nation as a parameter.
        view.setMapper(new Nation(-1));

        // If container 14007 or tab menu 14001 is missing, the method returns before the screen is
        // given a handler or pushed.
        LayoutContainer tabList = screen.getEditField(14007);
        if (tabList == null) {
            return;
        }
        ListMenu menus = screen.getEditField(14001);
        if (menus == null) {
            return;
        }

        // Mode 1 hides tabs 14003 and 14004 and forces 14002 as the selection. Any other mode
        // keeps all tabs.
        if (mode == 1) {
            Widget tab = menus.findById(14003);
            if (tab != null) {
                tab.setVisible(false);
            }

            tab = menus.findById(14004);
            if (tab != null) {
                tab.setVisible(false);
            }
            menus.setSelected(menus.findById(14002));
        }

        // Every tab button, hidden ones included, registers a page with its own id and the row
        // count of list 14007. For example, three tabs and five rows give three addPage(id, 5, 0,
        // null) calls.
        int count = tabList.getChildCount();
        for (int i = 0; i < menus.getChildCount(); i++) {
            Widget button = menus.getChild(i);
            int id = button.getId();

            view.addPage(id, count, 0, null);
        }

        // The handler is set before the push, and the first tab is chosen only after the push, so
        // handleCityEvent acts on a screen that is already shown.
        screen.handler = GUI.getInstance();
        screen.centerRoot();
        MenuScreen.pushScreen(screen);
        /* Select the first tab if none is selected */
        if (menus.selected == null) {
            menus.selectIndex(0);
        }
        // Fires the city event with the selected tab's id, so the first load goes through the same
        // path as a tab change.
        GUI.handleCityEvent(screen, menus.selected.getId());
    }


    /**
     * The whole body runs inside one try that drops exceptions, so an error partway leaves some
     * rows filled and others stale.
     */
    public static void refreshRoster(MenuScreen menuScreen,
            Nation target, boolean updateFocus) {
        if (menuScreen == null) {
            return;
        }
        LayoutContainer page;
        try {

        page = menuScreen.layout;

        // When updateFocus is set, both panels 14005 and 14006 are hidden first, and the switch
        // below then focuses the one that fits the active tab.
        if (updateFocus) {
            page.setChildVisible(menuScreen.getComponentById(14005),
                             false);
            page.setChildVisible(menuScreen.getComponentById(14006),
                             false);
        }

        /* Get active tab */
        int activeTabId   = 14002;
        // Falls back to tab 14002 when the tab menu or its selection is missing.
        ListMenu menus    = menuScreen.getEditField(14001);
        if (menus != null &&
               menus.selected != null) {
            activeTabId = menus.selected.getId();
        }

        /* Force the tab to be selected */
        if (menus != null) {
            // Reselects the tab by id so the menu's selection matches activeTabId even when that
            // id came from the default.
            menus.setSelected(menus.findById(activeTabId));
        }

        if (updateFocus) {
            // Tabs 14002 and 14003 focus panel 14005 and tab 14004 focuses 14006. Any other id
            // changes no focus but still relayouts.
            switch (activeTabId) {
                case 14002:
                case 14003:
                {
                    page.setFocus(menuScreen.getComponentById(14005));
                    break;
                }
                case 14004:{
                    page.setFocus(menuScreen.getComponentById(14006));
                    break;
                }
            }

            // Relayout runs only after the visibility and focus changes above, so the new panel
            // gets its space.
            page.relayout();
        }

        // Both list branches fill every row of list 14007. Rows that MathUtil.isOutOfRange marks
        // as past the end get null data and empty labels. For example, five rows and three entries
        // leave rows 3 and 4 blank.
        switch (activeTabId) {
            case 14002:
            case 14003:{
                if (target != null) {
                    try {
                        ListMenu list = menuScreen.getEditField(14007);
                        if (list == null) {
                            // This break leaves the whole switch, so a missing list skips the rest
                            // of this case, including the default selection.
                            break;
                        }
                        Vector entries = null;
                        // Tab 14002 shows primaryEntries and tab 14003 shows secondaryEntries,
                        // both with the same row layout of name and status.
                        if (activeTabId == 14002) {
                            entries = target.primaryEntries;
                        } else if (activeTabId == 14003) {
                            entries = target.secondaryEntries;
                        }
                        for (int i = 0; i < list.getChildCount(); i++) {
                            Member entry = null;
                            if (!MathUtil.isOutOfRange(i, entries)) {
                                entry = (Member) entries.elementAt(i);
                            }
                            LayoutContainer row;
                            if ((row = (LayoutContainer) list.getChild(i)) != null) {
                                row.setData(entry);
                                LabelWidget label;
                                if ((label = (LabelWidget) row.findById(14009)) != null) {
                                    label.setText(entry != null ? entry.getName() : "");
                                }
                                if ((label = (LabelWidget) row.findById(14010)) != null) {
                                    label.setText(entry != null ? entry.status : "");
                                }
                            }
                        }
                        // Selects the first row only when nothing is selected, so an existing
                        // selection survives a refresh.
                        if (list.selected == null) {
                            list.selectIndex(0);
                        }
                    } catch (Exception ex) { }
                }
                break;
            }
            case 14004:{
                if (target != null) {
                    try {
                        ListMenu list = menuScreen.getEditField(14007);
                        if (list == null) {
                            break;
                        }
                        // Tab 14004 lists groupNations instead of members, using the same row ids
                        // 14009 and 14010.
                        Vector nations = target.groupNations;
                        for (int i = 0; i < list.getChildCount(); i++) {
                            Nation nation = null;
                            if (!MathUtil.isOutOfRange(i, nations)) {
                                nation = (Nation) nations.elementAt(i);
                            }
                            LayoutContainer row;
                            if ((row = (LayoutContainer) list.getChild(i)) != null) {
                                row.setData(nation);
                                LabelWidget label;
                                if ((label = (LabelWidget) row.findById(14009)) != null) {
                                    // The first label joins the nation name, "( ", the
                                    // Strings.get(177) template formatted with the level as a
                                    // string, and " )". An empty slot gets an empty string.
                                    label.setText(nation != null
                                            ? nation.name + "( "
                                            + GameUtils.format(Strings.get(177), nation.getLevel() + "")
                                            + " )" : "");
                                }
                                if ((label = (LabelWidget) row.findById(14010)) != null) {
                                    label.setText(nation != null ? nation.description : "");
                                }
                            }
                        }
                        if (list.selected == null) {
                            list.selectIndex(0);
                        }
                    } catch (Exception ex) { }
                }
                break;
            }
        }

        // Centering is redone only with updateFocus, after the relayout above may have changed the
        // size.
        if (updateFocus) {
            menuScreen.centerRoot();
        }

        } catch (Exception ex) { }
    }

    /** Show the country view option */
    public static void showCountryInfo(MenuScreen owner,
            Nation target) {
        // Needs both arguments and the owner's view, like showCommanderInfo. The menu has the
        // single 14090 option plus the closing entry.
        if (owner == null || target == null) {
            return;
        }
        PageNavigator view = owner.getView();
        if (view == null) {
            return;
        }

        Vector items = new Vector();
        Vector data = new Vector();
        MathUtil.addOption(items, "Xem quốc gia", data, 14090);

        MathUtil.addOption(items, Strings.get(4), data, -1);

        createMenu(MathUtil.toStringArray(items), data,
                -1, GUI.getInstance(), (byte) 34, owner);
    }

    /** Open the screen for the given player info. */
    public static void openOrderScreen(PlayerInfo info) {
        // The screen is created before info is checked. On failure, openCardTopUpOrError runs and
        // the new screen is never pushed.
        MenuScreen screen =
            MenuScreen.createScreen(116);

        if (info == null || screen.layout == null) {
            openCardTopUpOrError();
            return;
        }

        PageNavigator view =
            PageNavigator.create(screen);
        // refreshDetails later reads this PlayerInfo back with getParser.
        view.setParser(info);

        //Add a separator line
        screen.layout.addItem(new Canvas2(GameCanvas.screenWidth / 3 << 1,
                                        2, true));
        // The separator added above is two thirds of the screen width, since screenWidth / 3 << 1
        // turns 240 into 80 and then 160, and it is 2 high. The first refresh passes focus 0 and
        // false, so only the data fields are filled and the action text step is skipped.
        refreshDetails(screen, 0, false);
        screen.handler = GUI.getInstance();
        screen.centerRoot();
        MenuScreen.pushScreen(screen);
    }

    /** Refresh current information on order screen */
    public static void refreshDetails(MenuScreen owner,
            int focusId, boolean updateFocus) {
        // frame and image are reused for each slot frame and each list row below.
        LayoutContainer frame;
        CameraBlock image;
        if (owner == null) { return; }

        // Unlike the other refresh methods, failures here print a stack trace instead of being
        // dropped silently.
        try {

        PageNavigator view = owner.getView();
        if (view == null) {
            return;
        }

        // The current player is needed for the card icons. Without one, nothing on the screen is
        // refreshed.
        Player2 pi = AccountManager.player;
        if (pi == null) {
            return;
        }
        PlayerInfo info = view.getParser();
        Vector historyEntries = info.entries;

        PlayerInfo lastEntry = null;
        // Element 0 of entries supplies the goal used for the progress text and the claim label.
        if (!historyEntries.isEmpty()) {
            lastEntry = (PlayerInfo)historyEntries.elementAt(0);
        }

        // Three slots are shown: the primary card in frame 1, the extra in frame 0 and the
        // secondary card in frame 2.
        Card pc = info.primaryItem;
        Card sc = info.secondaryItem;
        Pet dp = info.extra;

        LabelWidget text;
        if ((text = (LabelWidget)owner.getComponentById(11601)) != null) {
            text.setText(info != null ?
                info.title : "");
        }
        if ((text = (LabelWidget)owner.getComponentById(11609)) != null) {
            text.setText(info != null ?
                info.subtitle : "");
        }

        ScrollList scroll;
        if ((scroll = (ScrollList)owner.getComponentById(11614)) != null) {
            scroll.setText(info != null ?
            info.title : "");
        }

        if ((scroll = (ScrollList)owner.getComponentById(11615)) != null) {
            scroll.setText(info != null ?
            info.subtitle : "");
        }
        if ((text = (LabelWidget)owner.getComponentById(11606)) != null) {
            // The amount is shown with " VND" appended. For example, 120 shows as "120 VND".
            text.setText(info.amount +
                " VND");
        }
        if ((text = (LabelWidget)owner.getComponentById(11607)) != null) {
            // With a lastEntry, both branches show amount / goal. Without one, threshold 0 gives
            // "120 / --" and threshold 500 gives "120 / 500" for amount 120. A negative threshold
            // leaves the label unchanged.
            if (info.threshold == 0) {
                text.setText(lastEntry != null ?
                    (info.amount +
                        " / " +
                        lastEntry.goal) :
                    (info.amount +
                        " /" +
                        " --"));
            } else
            if (info.threshold > 0) {
                text.setText(lastEntry != null ?
                    (info.amount +
                        " / " +
                        lastEntry.goal) :
                    (info.amount +
                        " / " +
                        info.threshold));
            }
        }
        if ((text = (LabelWidget)owner.getComponentById(11608)) != null) {
            // The first label is used only when the goal is positive and reached. For example,
            // amount 120 with goal 100 uses it, and a goal of 0 always gives the second label.
            if (lastEntry != null &&
                info.amount >=
                lastEntry.goal &&
                lastEntry.goal > 0) {
                text.setText("Lĩnh thưởng");
            } else {
                text.setText("Nhận");
            }
        }
        if ((text = (LabelWidget)owner.getComponentById(11610)) != null) {
            text.setVisible(true);
        }

        if ((text = (LabelWidget)owner.getComponentById(11622)) != null) {
            text.setText(info != null ?
                (info.rank +
                    "") : "");
        }
        if ((text = (LabelWidget)owner.getComponentById(11624)) != null) {
            String m = " --";
            // A positive cap is shown after " /" with no space, so amount 30 and cap 50 give "30
            // /50". A cap of 0 or less gives "30 / --".
            if (info.cap > 0) {
                m = (info.cap +
                    "");
            }
            text.setText(info != null ?
            (info.amount +
                " /" +
                m)
            : "");
        }
        //Progressbar
        ProgressBar bar;
        if ((bar = (ProgressBar)owner.getComponentById(11623)) != null) {
            int max = 0;
            int val = 0;

            // setProgress takes the maximum first: the bar shows amount out of cap. For example,
            // cap 50 and amount 200 give setProgress(50, 200).
            max = info.cap;
            val = info.amount;

            bar.setProgress(max, val);
        }
        LayoutContainer editFields;

        // Container 11602 holds the three slot frames. Without it, the slot frames, the sub-entry
        // list and the action text are all skipped.
        if ((editFields =
            owner.getEditField(11602)) == null) {
            return;
        }
        // Each slot field is set only when its item exists, so an empty slot keeps whatever the
        // frame showed before.
        if ((frame =
                (LayoutContainer)editFields.getChild(1)) != null) {
            Card card
                       = pc;

            //Image
            if ((image = (CameraBlock)frame.findById(11604)) != null &&
                card != null) {
                image.setImage(Player2.getIcon(pi,
                    card));
            }
            //Slot name
            if ((text = (LabelWidget)frame.findById(11613)) != null &&
                card != null) {
                text.setText("Thú cưỡi");
            }
            //Text
            if ((text = (LabelWidget)frame.findById(11605)) != null &&
                card != null) {
                text.setText(card.name);
            }
        }
        //Pet
        if ((frame =
                (LayoutContainer)editFields.getChild(0)) != null) {

            //Image
            if ((image = (CameraBlock)frame.findById(11604)) != null &&
                dp != null &&
                dp.getSpriteId() > 0) {

                // A sprite is loaded only for a positive sprite id, and the image is changed only
                // when loading returns a sprite.
                Sprite curr = Sprite.load(dp.getSpriteId(),
                                                           false);
                if (curr != null) {
                    image.setImage(curr);
                }
            }
            //Slot name
            if ((text = (LabelWidget)frame.findById(11613)) != null &&
                dp != null) {
                text.setText("Trân thú");
            }
            //Text
            if ((text = (LabelWidget)frame.findById(11605)) != null &&
                dp != null) {
                text.setText(dp.getName());
            }
        }
        if ((frame =
                (LayoutContainer)editFields.getChild(2)) != null) {
            Card card
                       = sc;

            //Image
            if ((image = (CameraBlock)frame.findById(11604)) != null &&
                card != null) {
                image.setImage(Player2.getIcon(pi,
                    card));
            }
            //Slot name
            if ((text = (LabelWidget)frame.findById(11613)) != null &&
                card != null) {
                text.setText("Thời trang");
            }
            //Text (name)
            if ((text = (LabelWidget)frame.findById(11605)) != null &&
                card != null) {
                text.setText(card.name);
            }
        }
        ListMenu petList = owner.
            getEditField(11616);
        if (petList != null) {
            // lastEntry is reused here for the current row, so after this loop it no longer holds
            // element 0 of entries.
            for (int i = 0; i < info.subEntries.size(); i++) {
                frame = (LayoutContainer)petList.getChild(i);

                lastEntry = (PlayerInfo)info.subEntries
                    .elementAt(i);
                if (frame != null) {
                    frame.setData(lastEntry);

                    CountCell part;
                    if ((part = (CountCell)frame.findById(11618)) != null) {
                        Card card  = null;
                        if (lastEntry != null) {
                            card  = lastEntry.item;
                        }
                        // currentHealth and giftId are passed as the icon's two values, and the
                        // count is the quantity. A row with no card gets -1 for all three.
                        part.setIcon(card != null ?
                                (int) card.currentHealth
                             : -1,
                             card != null ?
                                (int) card.giftId
                             : -1);
                        part.setCount(card != null ? (int) card.quantity : -1);

                        part.setHighlighted(lastEntry.isActive());
                    }

                    Widget cell;
                    if ((cell = (CountCell)frame.findById(11620)) != null) {
                        // Cell 11620 shows when the entry is unlocked and 11621 when it is active.
                        // Both stay hidden when there is no entry.
                        boolean visible = false;
                        if (lastEntry != null) {
                            visible = lastEntry.isUnlocked();
                        }
                        cell.setVisible(visible);
                    }
                    if ((cell = (CountCell)frame.findById(11621)) != null) {
                        boolean visible = false;
                        if (lastEntry != null) {
                            visible = lastEntry.isActive();
                        }
                        cell.setVisible(visible);
                    }
                    //Text
                    if ((text = (LabelWidget)frame.findById(11619)) != null) {
                        // The row text is always cleared.
                        text.setText("");
                    }
                }
            }

            // Defaults the selection to the first row only when none exists.
            if (petList.selected == null) {
                petList.selectIndex(0);
            }
        }

        // The action text below needs a focus id, so calls made with updateFocus false stop here.
        if (!updateFocus) {
            return;
        }

        Canvas2 actionBar;
        // Item 0 of the layout is read as a Canvas2, and its attribute 8 is passed to describe for
        // both cards.
        if ((actionBar = (Canvas2)owner
                .layout.getItem(0)) == null) {
            return;
        }

        ListMenu itemList = owner.
            getEditField(11602);
        if (itemList == null) {
            return;
        }

        /* Action text for the focused slot */
        MenuPanel itemFrame;
        // Uses the same container 11602 as the slot frames and needs a child at its selected
        // index.
        if ((itemFrame = (MenuPanel)itemList
                .getChild(itemList.selectedIndex)) != null) {
            String description  = null;
            // Focus 11611 describes the primary card, 11603 the extra and 11612 the secondary
            // card. Any other id, or a missing item, passes null to setActionButtonText.
            switch (focusId) {
                case 11611: {
                    description  = pc != null
                        ? pc.describe(AccountManager.player,
                            actionBar.getAttribute(8))
                        : null;
                    break;
                }
                case 11603: {
                    description  = dp != null ? dp.getDescription() : null;
                    break;
                }
                case 11612: {
                    description  = sc != null
                        ? sc.describe(AccountManager.player,
                            actionBar.getAttribute(8))
                        : null;
                    break;
                }
            }
            setActionButtonText(description);
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Open the achievement screen. */
    public static void openAchievementScreen() {
        // Layout 115 is the achievement screen, and a fresh Achievement becomes the navigator's
        // index.
        MenuScreen screen = MenuScreen
            .createScreen(115);
        PageNavigator view = PageNavigator
            .create(screen);
        Achievement achievement = new Achievement();
        view.setIndex(achievement);

        LayoutContainer entries = screen.getEditField(11501);
        if (entries == null) {
            return;
        }
        // Page size equals the number of panels in 11501, and reload runs before the push. If
        // 11501 is missing, the method returns first and the screen is never pushed.
        view.setItemsPerPage(entries.getChildCount());
        view.reload();
        screen.handler = GUI.getInstance();
        screen.centerRoot();
        MenuScreen.pushScreen(screen);
    }

    /** Refresh the achievement list */
    public static void refreshAchievements(MenuScreen
            mainScreen) {
        if (mainScreen == null) {
            return;
        }
        try {

        PageNavigator view = mainScreen.getView();
        if (view == null) {
            return;
        }

        Achievement userAchievement, currentAchievement;

        // The Achievement set as the index in openAchievementScreen. Each panel's entry is taken
        // from it by position.
        userAchievement = view.getIndex();
        if (userAchievement == null) {
            return;
        }
        ListMenu menus    = mainScreen.getEditField(11501);
        if (menus == null) {
            return;
        }

        // The first panel is selected before filling, so a selection exists even on the first
        // refresh.
        if (menus.selected == null) {
            menus.selectIndex(0);
        }

        LabelWidget text;
        Widget cell = null;
        CameraBlock image = null;

        /* Fill each panel */
        for (int i = 0; i < menus.getChildCount(); i++) {

            LayoutContainer tab = (LayoutContainer)menus.getChild(i);

            if (tab == null) {
                continue;
            }

            // getEntry(i) gives the entry for panel i, and it is also stored as the panel's data.
            // A null entry clears or hides that panel's fields below.
            currentAchievement = userAchievement.getEntry(i);
            tab.setData(currentAchievement);

            if ((text = (LabelWidget)tab.findById(11503)) != null) {
                if (currentAchievement != null) {
                    // Completed entries use color 0x00FFFF00 and unfinished ones 0x00FFD07E. The
                    // title is the prefix followed by the title text.
                    int color = 0x00FFFF00;
                    if (!currentAchievement.done) {
                        color = 0x00FFD07E;
                    }
                    text.setStyledText(ColorText
                            .colorize(currentAchievement.getPrefix() +
                                currentAchievement.title,
                                color));
                    text.setVisible(true);
                } else {
                    text.setText("");
                    text.setVisible(false);
                }
            }

            if ((text = (LabelWidget)tab.findById(11504)) != null) {
                text.setText(currentAchievement != null ?
                       GameUtils.format("Điểm thành tựu: %U",
                                               (currentAchievement.getPoints() +
                        "")) : "");
            }
            // The reward name is hidden first. Kind 109 with a pet shows the pet name in its
            // quality color. Any other case with an item shows the item name in the color for its
            // giftId.
            if ((text = (LabelWidget)tab.findById(11505)) != null) {
                text.setVisible(false);
                if (currentAchievement != null) {
                    if (currentAchievement.kind ==
                        109 &&
                        currentAchievement.hasPet &&
                        currentAchievement.pet !=
                        null) {
                        text.setStyledText(
                            ColorText
                                .colorize(currentAchievement
                                        .pet
                                        .getName(),
                                       GameTables
                                           .getQualityColor((int) currentAchievement
                                                   .pet
                                                   .quality)));
                        text.setVisible(true);
                    } else
                    if (currentAchievement.getItem() !=
                        null) {
                        text.setStyledText(
                            ColorText
                                .colorize(currentAchievement
                                        .getItem().name,
                                       GameTables
                                           .getQualityColor((int) currentAchievement
                                                   .getItem().giftId)));
                        text.setVisible(true);
                    }
                }
            }
            if ((text = (LabelWidget)tab.findById(11508)) != null) {
                text.setText(currentAchievement != null ?
                       GameUtils.format("EXP: %U",
                                               (currentAchievement.getExp() +
                        "")) : "");
            }
            // The money cell and its text show only for a positive amount. For example, money 0
            // hides the cell and empties the text.
            if ((cell = (CountCell)tab.findById(11509)) != null) {
                cell.setVisible(false);
                if (currentAchievement != null) {
                    if (currentAchievement.getMoney() > 0) {
                        cell.setVisible(true);
                    }
                }
            }
            if ((text = (LabelWidget)tab.findById(11510)) != null) {
                text.setText((currentAchievement != null &&
                        currentAchievement.getMoney() > 0) ?
                       (currentAchievement.getMoney() +
                        "") : "");
            }
            // Coins follow the same rule as money: the cell shows and the text is filled only when
            // the value is positive.
            if ((cell = (CountCell)tab.findById(11511)) != null) {
                cell.setVisible(false);
                if (currentAchievement != null) {
                    if (currentAchievement.getCoins() > 0) {
                        cell.setVisible(true);
                    }
                }
            }
            if ((text = (LabelWidget)tab.findById(11512)) != null) {
                text.setText((currentAchievement != null &&
                        currentAchievement.getCoins() > 0) ?
                       (currentAchievement.getCoins() +
                        "") : "");
            }
            // Label 11514 shows whenever the panel has an entry.
            if ((text = (LabelWidget)tab.findById(11514)) != null) {
                text.setVisible(currentAchievement != null);
            }
            //Label shown together with the item count below
            if ((text = (LabelWidget)tab.findById(11513)) != null) {
                // text now holds the 11513 label. It stays hidden unless the count cell below is
                // shown, and the later null checks on text refer to this label.
                text.setVisible(false);
            }
            //Item count
            CountCell countCell;
            // Kind 109 shows the count only for an item reward with no pet. Other kinds show it
            // for an item reward whose type is neither 11 nor 12. The count is the quantity when
            // above 1, so quantity 3 shows 3 and quantity 1 passes 0.
            if ((countCell = (CountCell)tab.findById(11507)) != null) {
                countCell.setVisible(false);
                if (currentAchievement != null) {
                    if (currentAchievement.kind ==
                        109) {

                        if (!currentAchievement.hasPet &&
                            currentAchievement.getItem() != null &&
                            currentAchievement.hasReward) {
                            countCell.setIcon(currentAchievement.getItem().currentHealth,
                                    currentAchievement.getItem().giftId);
                            countCell.setCount((((currentAchievement.getItem().quantity >
                                      1)) ? (int) currentAchievement.
                                    getItem().
                                    quantity : 0));
                            countCell.setVisible(true);

                            if (text != null) {
                                text.setVisible(true);
                            }
                        }

                    } else
                    if (currentAchievement.getItem() !=
                        null &&
                        currentAchievement.hasReward &&
                        currentAchievement.getItem().type !=
                        11 &&
                        currentAchievement.getItem().type !=
                        12

                       ) {
                        countCell.setIcon(currentAchievement.getItem().currentHealth,
                                currentAchievement.getItem().giftId);
                        countCell.setCount((((currentAchievement.getItem().quantity >
                                      1)) ? (int) currentAchievement.
                                    getItem().
                                    quantity : 0));
                        countCell.setVisible(true);

                        if (text != null) {
                            text.setVisible(true);
                        }
                    }
                }
            }
            //Big picture
            if ((image = (CameraBlock)tab.findById(11506)) != null) {

                // The big picture is cleared and hidden first. It then shows a kind 109 pet's
                // sprite, or the player icon for an item reward of type 11 or 12, so it covers
                // exactly the item types the count cell leaves out.
                image.setImage((Sprite)null);
                image.setVisible(false);
                if (currentAchievement != null) {
                    if (currentAchievement.kind ==
                        109) {
                        if (currentAchievement.hasPet &&
                            currentAchievement.pet !=
                            null) {

                            image.setImage(Sprite.load(currentAchievement
                                .pet.getSpriteId(),
                                false));
                            image.setVisible(true);
                        }
                    } else
                    if (currentAchievement.getItem() !=
                        null &&
                        currentAchievement.hasReward &&
                        (currentAchievement.getItem().type ==
                         11 ||
                         currentAchievement.getItem().type ==
                         12)

                       ) {
                        image.setImage(Player2.getIcon(AccountManager.player,
                                currentAchievement.getItem()));
                        image.setVisible(true);
                    }
                }
            }
        }

        } catch (Exception ex) { }
    }
}

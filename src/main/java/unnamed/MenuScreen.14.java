/*
 * Static binders that copy values from a player, a profile or a guild into the components of a
 * MenuScreen, looking each component up by its numeric id. Every lookup is null-checked, so a
 * screen that lacks a component simply skips that value. bindGuild reads the selected tab,
 * attaches the matching page to the screen's layout panel when asked to rebuild, and then hands
 * off to the tab's own binder. The list binders (missions, upgrades, storage, members) clear a
 * list, attach one copy of a template panel per data entry, relayout, select the first row if none
 * is selected, and in some cases restore the previous scroll offset. The binders read the instance
 * fields index, mode and layout, so those must be set before any binder runs.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

// A screen built from components. The static binders here fill its labels,
// lists and panels from player, profile and guild data.
public final class MenuScreen {
    private static int[][] screenTable;
    private static String[] labels;
    private static int[][] activeIds;
    private static String[] labelTable;
    private static int[][] layoutTable;
    /**
     * Read by addStorageRows: when it is 2 and the guild's storage is open, items the player
     * already owns are left out and the action label shows a different literal.
     */
    byte mode = -1;
    private static Vector pending;
    /**
     * Screen number checked by the binders: 68 and 207 make bindResources use the tabbed resource
     * panels, and 76 makes storage rows use the player-specific display name.
     */
    private int index = 0;
    /**
     * Root panel of the screen; bindGuild attaches and hides tab pages on it, and bindProfile adds
     * the hint listener to it.
     */
    private Panel layout;
    private Hashtable attributes;
    private MenuScreen parent;
    private MenuScreen linkedScreen;
    private Vector children = new Vector<>();
    private Widget focused;
    private EventHandler handler;
    private Object data;
    private static Hashtable registry;
    private int state;

    /**
     * Writes the player's stats 11, 12 and 13 into three labels whose ids are 907 to 909, or 954
     * to 956 when alternate is set. On the tabbed screens the three values go into the panel that
     * belongs to the selected tab. Stat 68, wood and stone then go into the fixed labels 960, 963
     * and 965.
     */
    public static void bindResources(MenuScreen screen, Player player, boolean alternate) {
        if (screen == null)
            return;
        if (player == null)
            return;
        int firstId = 907;
        int secondId = 908;
        int thirdId = 909;
        if (alternate) {
            firstId = 954;
            secondId = 955;
            thirdId = 956;
        }
        Label label = null;
        int hasPanel = 0;
        // Only screens 68 and 207 carry the tab list 240 and the per-tab panels; every other
        // screen takes the plain label path below.
        if (screen.index == 68 || screen.index == 207)
            hasPanel = 1;
        Panel panel = null;
        if (hasPanel == 1) {
            ListBox tabs = screen.getEditField(240);
            // On a tabbed screen with no tab list or no selected tab, the method returns before
            // filling anything, including the stat 68, wood and stone labels at the end.
            if (tabs == null)
                return;
            Label selectedTab = (Label) tabs.selected;
            if (selectedTab == null)
                return;
            boolean flagged = screen.hasFlag(1024);
            String tabText = selectedTab.getText();
            // The tab is identified by comparing its visible text with localized texts 62, 114 and
            // 115, so a tab whose text matches none of them leaves panel null.
            if (tabText.equals(Texts.get(62))) {
                // For the tab matching text 62, screen flag 1024 chooses panel 20709 over 20710.
                if (flagged)
                    panel = (Panel) screen.getComponentById(20709);
                else
                    panel = (Panel) screen.getComponentById(20710);
            } else if (tabText.equals(Texts.get(114))) {
                panel = (Panel) screen.getComponentById(20710);
                // The tab matching text 114 fills two panels: component 45 here, and panel 20710
                // in the shared call below.
                bindResourcePanel((Panel) screen.getComponentById(45), player, firstId, secondId, thirdId);
            }
            else if (tabText.equals(Texts.get(115)))
                panel = (Panel) screen.getComponentById(20711);
            if (panel != null)
                bindResourcePanel(panel, player, firstId, secondId, thirdId);
        }
        // Fallback when no tab panel was found, whether because of an untabbed screen, an
        // unmatched tab text or a missing panel component; the three values then go to
        // screen-level labels with the same ids.
        if (panel == null) {
            label = (Label) screen.getComponentById(firstId);
            if (label != null)
                label.setText(Utils.formatNumber(player.getStat(11), 1));
            label = (Label) screen.getComponentById(secondId);
            if (label != null)
                label.setText(Utils.formatNumber(player.getStat(12), 1));
            label = (Label) screen.getComponentById(thirdId);
            if (label != null)
                label.setText(Utils.formatNumber(player.getStat(13), 1));
        }
        label = (Label) screen.getComponentById(960);
        if (label != null)
            label.setText(Utils.formatNumber(player.getStat(68), 1));
        label = (Label) screen.getComponentById(963);
        if (label != null)
            label.setText(Utils.formatNumber(player.wood, 1));
        label = (Label) screen.getComponentById(965);
        if (label != null)
            label.setText(Utils.formatNumber(player.stone, 1));
    }

    /**
     * Same three stat labels as the fallback path in bindResources, but searched inside one panel
     * with findById, so labels with the same ids elsewhere on the screen are left alone.
     */
    private static final void bindResourcePanel(Panel panel, Player player, int firstId,
            int secondId, int thirdId) {
        if (panel == null)
            return;
        Label label = null;
        label = (Label) panel.findById(firstId);
        if (label != null)
            label.setText(Utils.formatNumber(player.getStat(11), 1));
        label = (Label) panel.findById(secondId);
        if (label != null)
            label.setText(Utils.formatNumber(player.getStat(12), 1));
        label = (Label) panel.findById(thirdId);
        if (label != null)
            label.setText(Utils.formatNumber(player.getStat(13), 1));
    }

    /**
     * Fills the slot views in list 34 from the player's inventory for the page chosen in tab list
     * 32, then refreshes the resource labels.
     */
    public static void bindSlotPage(MenuScreen screen, Player player) {
        ListBox tabs = (ListBox) screen.getComponentById(32);
        if (tabs == null)
            return;
        int page = tabs.selectedIndex;
        // Only pages 0 and 1 exist; with no selection (a negative index) or any higher page,
        // nothing is bound.
        if (page < 0 || page >= 2)
            return;
        tabs.select(tabs.selectedIndex);
        ListBox slots = (ListBox) screen.getComponentById(34);
        if (slots == null)
            return;
        // Each page covers 30 inventory slots starting at slot 30: page 0 shows slots 30 onward
        // and page 1 shows slots 60 onward, with the view child at index i showing slot firstSlot
        // + i.
        int firstSlot = 30 + page * 30;
        for (int i = 0; i < slots.getChildCount(); i++) {
            SlotView slot = (SlotView) slots.getChildAt(i);
            // Screen flag 8192 is passed to every slot binding, so the whole page shares one
            // display variant.
            bindSlot(player.inventory.getSlot(firstSlot + i), slot, screen.hasFlag(8192));
        }
        bindResources(screen, player, false);
    }

    /**
     * Fills the profile screen's labels, the cell view and the motto box. When showHint is set it
     * can also show a one-time pointer hint to the owner. Any exception stops the binding partway
     * and is swallowed, so the labels after the failing step keep their old text.
     */
    public static void bindProfile(MenuScreen screen, Profile profile, boolean showHint) {
        if (screen == null)
            return;
        if (profile == null)
            return;
        try {
            if (showHint) {
                // The hint appears only while game flag 131072 is on, setting 1 is off, and the
                // profile belongs to the current player.
                if (Game.hasFlag(131072) && !Settings.isSet(1)) {
                    if (profile.ownerId == Game.getPlayerId()) {
                        // Setting 1 is set and saved before the target is looked up, so the hint
                        // is used up even when component 11143 is missing and nothing is shown.
                        Settings.setFlag(true, 1);
                        Settings.save();
                        int hintX = 0;
                        int hintY = 0;
                        Widget target = screen.getComponentById(11143);
                        if (target != null) {
                            // The hint is anchored at the horizontal centre of the top edge of its
                            // target; for example, a target at x 100 with width 40 gives hintX
                            // 120.
                            hintX = target.x() + target.getWidth() / 2;
                            hintY = target.y();
                            Canvas2 hint = new Canvas2(1);
                            hint.showText("Nhấn đâyCó thể trực tiếp vào thành ", hintX, hintY, 4);
                            screen.layout.addListener(hint);
                            Widget closeButton = screen.getComponentById(998);
                            // While the hint is up, the close button 998 is disabled and view flag
                            // 16 is set.
                            if (closeButton != null)
                                closeButton.setActive(false);
                            screen.getView().setFlag(true, 16);
                        }
                    }
                }
            }
            Label label = (Label) screen.getComponentById(1);
            if (label != null)
                label.setText(profile.name);
            label = (Label) screen.getComponentById(3);
            if (label != null)
                label.setText(profile.title);
            label = (Label) screen.getComponentById(4);
            if (label != null)
                label.setText(profile.guildName);
            label = (Label) screen.getComponentById(5);
            if (label != null)
                label.setText("" + profile.level);
            label = (Label) screen.getComponentById(6);
            if (label != null)
                label.setText("" + profile.rank);
            label = (Label) screen.getComponentById(7);
            if (label != null)
                label.setText(profile.cityName);
            label = (Label) screen.getComponentById(8);
            if (label != null)
                label.setText("" + profile.power);
            CellView cellView = (CellView) screen.getComponentById(9);
            if (cellView != null)
                cellView.setCell(profile.getCell());
            TextBox mottoBox = (TextBox) screen.getComponentById(10);
            if (mottoBox != null)
                mottoBox.setText(profile.motto);
            label = (Label) screen.getComponentById(13);
            if (label != null)
                label.setText(Utils.isBlank(profile.partner) ? "Không"
                        : profile.partner);
            label = (Label) screen.getComponentById(14);
            if (label != null)
                label.setText(Utils.isBlank(profile.mentor) ? "Không"
                        : profile.mentor);
            label = (Label) screen.getComponentById(15);
            if (label != null)
                label.setText("" + profile.wins);
            label = (Label) screen.getComponentById(16);
            if (label != null)
                label.setText("" + profile.losses);
            label = (Label) screen.getComponentById(17);
            if (label != null)
                label.setText("" + profile.draws);
            boolean isOwner = false;
            // Buttons 11140 to 11142 are active only on the current player's own profile.
            isOwner = (profile.ownerId == Game.getPlayerId());
            Widget ownerButton;
            ownerButton = (Label) screen.getComponentById(11140);
            if (ownerButton != null)
                ownerButton.setActive(isOwner);
            ownerButton = (Label) screen.getComponentById(11141);
            if (ownerButton != null)
                ownerButton.setActive(isOwner);
            ownerButton = (Label) screen.getComponentById(11142);
            if (ownerButton != null)
                ownerButton.setActive(isOwner);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Binds the guild screen for the tab selected in tab list 7402, which defaults to tab 7403
     * when there is no list or no selection. With rebuild set, every tab page is first hidden, and
     * the page for the current tab is loaded if needed, attached to the layout panel and laid out.
     * Exceptions, including a null guild reaching the field reads, end the binding silently.
     */
    public static void bindGuild(MenuScreen screen, Guild guild, boolean rebuild) {
        if (screen == null)
            return;
        try {
            Widget page = null;
            ListBox tabs = null;
            int tabId = 7403;
            Panel panel = screen.layout;
            if (rebuild) {
                // All five tab pages are hidden first so that only the page attached below stays
                // visible after a tab switch.
                panel.setChildVisible(screen.getComponentById(7401), false);
                panel.setChildVisible(screen.getComponentById(7901), false);
                panel.setChildVisible(screen.getComponentById(7501), false);
                panel.setChildVisible(screen.getComponentById(7701), false);
                panel.setChildVisible(screen.getComponentById(10509), false);
            }
            tabs = screen.getEditField(7402);
            if (tabs != null && tabs.selected != null)
                tabId = tabs.selected.getId();
            if (rebuild) {
                switch (tabId) {
                    default:
                        break;
                    case 7403:
                        panel.attach(screen.getComponentById(7401));
                        break;
                    case 7404:
                        page = screen.getComponentById(7501);
                        if (page == null)
                            screen.copyComponentsFrom(createScreen(75));
                        panel.attach(screen.getComponentById(7501));
                        break;
                    case 7405:
                        page = screen.getComponentById(7701);
                        if (page == null)
                            screen.copyComponentsFrom(createScreen(77));
                        panel.attach(screen.getComponentById(7701));
                        break;
                    case 7406:
                        page = screen.getComponentById(10509);
                        if (page == null) {
                            screen.copyComponentsFrom(createScreen(105));
                            // Here the page is looked up again after the merge, because page is
                            // attached directly instead of being fetched inside the attach call.
                            page = screen.getComponentById(10509);
                        }
                        panel.attach(page);
                        break;
                    case 7407:
                        page = screen.getComponentById(7901);
                        if (page == null)
                            screen.copyComponentsFrom(createScreen(78));
                        panel.attach(screen.getComponentById(7901));
                        break;
                }
                // Relayout runs once after the attach so the newly visible page is given its
                // position.
                panel.relayout();
            }
            switch (tabId) {
                default:
                    break;
                case 7403: {
                    Label label = (Label) screen.getComponentById(7408);
                    if (label != null)
                        label.setText(guild.name);
                    label = (Label) screen.getComponentById(7409);
                    if (label != null)
                        label.setText(TextFormat.format(Texts.get(177), (guild.level + 1) + ""));
                    label = (Label) screen.getComponentById(7410);
                    if (label != null)
                        label.setText(guild.leaderName);
                    label = (Label) screen.getComponentById(7411);
                    if (label != null)
                        label.setText(guild.getStatusText());
                    label = (Label) screen.getComponentById(7412);
                    if (label != null)
                        label.setText("" + guild.fame);
                    label = (Label) screen.getComponentById(7413);
                    if (label != null)
                        label.setText(guild.memberCount + " / " + guild.memberLimit);
                    label = (Label) screen.getComponentById(7435);
                    if (label != null)
                        label.setText(guild.rank + "");
                    label = (Label) screen.getComponentById(7414);
                    if (label != null)
                        label.setText("" + guild.points);
                    label = (Label) screen.getComponentById(7415);
                    if (label != null)
                        label.setText(guild.bonusPercent + "%");
                    label = (Label) screen.getComponentById(7451);
                    if (label != null) {
                        // Percent of the points, rounded half up; values below 100 other than 0 show as 1
                        int bonus = (short) guild.bonusPercent * guild.points;
                        // Worked example: bonusPercent 15 and points 1030 give 15450; the
                        // remainder 50 rounds it up to 155. A product of 40 shows as 1, and 0
                        // stays 0.
                        if (bonus >= 100) {
                            if (bonus % 100 >= 50 && bonus % 100 != 0)
                                bonus = bonus / 100 + 1;
                            else
                                bonus /= 100;
                        } else if (bonus != 0) {
                            bonus = 1;
                        }
                        label.setText(String.valueOf(bonus));
                    }
                    label = (Label) screen.getComponentById(7416);
                    if (label != null)
                        label.setText("" + guild.contribution);
                    label = (Label) screen.getComponentById(7417);
                    if (label != null)
                        label.setText(guild.exp + "/" + guild.maxExp);
                    label = (Label) screen.getComponentById(7450);
                    if (label != null)
                        label.setText(guild.wins + "");
                    label = (Label) screen.getComponentById(7418);
                    if (label != null)
                        label.setText("" + guild.funds);
                    label = (Label) screen.getComponentById(7420);
                    if (label != null)
                        label.setText(guild.taxPercent + "%");
                    label = (Label) screen.getComponentById(7421);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.gold, 1));
                    label = (Label) screen.getComponentById(7422);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.silver, 1));
                    label = (Label) screen.getComponentById(7423);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.food, 1));
                    label = (Label) screen.getComponentById(7448);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.wood, 1));
                    label = (Label) screen.getComponentById(7424);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.stone, 1));
                    label = (Label) screen.getComponentById(7425);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.iron, 1));
                    label = (Label) screen.getComponentById(7426);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.soldiers, 1));
                    label = (Label) screen.getComponentById(7427);
                    if (label != null)
                        label.setText(Utils.formatNumber(guild.horses, 1));
                    TextBox noticeBox = (TextBox) screen.getComponentById(7428);
                    if (noticeBox != null)
                        noticeBox.setText(guild.notice);
                    Widget leaderButton = (Label) screen.getComponentById(7429);
                    // The button is active only when the current player is the guild's leader.
                    if (leaderButton != null)
                        leaderButton.setActive(guild.isLeader((Actor) Game.player));
                    label = (Label) screen.getComponentById(7431);
                    // When the player belongs to this guild, the label gets a different literal
                    // text and navigation target 7447.
                    if (label != null && guild.id == Game.player.getGuildId()) {
                        label.setText("G.Nhập");
                        label.setNavigation(7447);
                    }
                    break;
                }
                case 7404:
                    bindGuildUpgrades(screen, guild);
                    break;
                case 7405:
                    bindGuildMembers(screen, guild, rebuild);
                    break;
                case 7406:
                    bindGuildMissions(screen, guild);
                    break;
                case 7407:
                    bindGuildExtraTab(screen, guild, rebuild);
                    break;
            }
            if (tabs != null) {
                // The tab that was bound gets focus again, so the tab list stays in step with the
                // page that is shown.
                tabs.focus(tabs.findById(tabId));
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds mission list 10504 from guild.missions, one copy of template panel 10505 per
     * mission. Each int[] mission carries the data id of its name at index 0 and the value shown
     * in parentheses at index 1. The mission points label is then set to
     * missionPoints/missionPointLimit.
     */
    private static void bindGuildMissions(MenuScreen screen, Guild guild) {
        if (screen == null)
            return;
        if (guild == null)
            return;
        Player player = Game.player;
        Widget toggle = (Label) screen.getComponentById(10503);
        if (toggle != null)
            toggle.setActive(guild.canEditMissions(player));
        ListBox list = screen.getEditField(10504);
        if (list == null)
            return;
        // The list is cleared before the template lookup, so when template 10505 is missing the
        // list stays empty.
        list.clear();
        Panel template = (Panel) screen.getComponentById(10505);
        if (template == null)
            return;
        for (int i = 0; i < guild.missions.size(); i++) {
            int[] mission = null;
            mission = (int[]) guild.missions.elementAt(i);
            if (mission == null)
                continue;
            Panel row = (Panel) template.copy();
            // The row keeps the mission array as its item, so later handlers can read which
            // mission was picked.
            row.setItem(mission);
            Label title = (Label) row.findById(10507);
            if (title != null)
                title.setText(GameData.getName(mission[0])
                        + "(" + mission[1] + ")");
            toggle = (Label) row.findById(10508);
            if (toggle != null)
                toggle.setActive(guild.canTakeMission(player));
            list.attach(row);
        }
        list.relayout();
        if (list.selected == null)
            list.select(0);
        Label points = (Label) screen.getComponentById(10506);
        if (points != null)
            points.setText(TextFormat.format("Điểm n.vụ: %U",
                    guild.missionPoints + "/" + guild.missionPointLimit));
    }

    /**
     * Lists one entry per guild upgrade, from template 7505, in list 7504. It then shows guild
     * funds and spent/total points, where total is free points plus spent points; for example, 3
     * free and 7 spent shows 7/10.
     */
    private static void bindGuildUpgrades(MenuScreen screen, Guild guild) {
        int spent = guild.getSpentPoints();
        int total = guild.freePoints + spent;
        Player player = Game.player;
        ListBox list = (ListBox) screen.getComponentById(7504);
        ItemPanel template = (ItemPanel) screen.getComponentById(7505);
        if (list != null && template != null) {
            int scroll = 0;
            if (list.getScroll() != null)
                scroll = list.getScroll().getOffset();
            list.reset();
            for (int row = 0; row < guild.getUpgradeCount(); row++) {
                // Column 0 of each upgrade row is the upgrade kind and column 1 its grade;
                // together they pick the icon and decide whether the upgrade can be raised.
                int kind = guild.getCell(row, 0);
                int grade = guild.getCell(row, 1);
                boolean upgradable = Guild.isUpgradable(kind, grade);
                ItemPanel entry = (ItemPanel) template.copy();
                Label icon = (Label) entry.findById(7506);
                if (icon != null)
                    icon.setValue(Guild.getUpgradeIcon(
                            kind, grade));
                Widget button = (Label) entry.findById(7507);
                if (button != null)
                    button.setActive(upgradable && guild.canUpgrade(player));
                Label action = (Label) entry.findById(7508);
                if (action != null) {
                    // Grade 0 or below uses text 142 as the action caption and any higher grade
                    // uses text 140; the navigation target is the same either way.
                    if (grade <= 0)
                        action.setText(Texts.get(142));
                    else
                        action.setText(Texts.get(140));
                    action.setNavigation(guild.getUpgradeTarget(player));
                }
                list.attach(entry);
            }
            list.relayout();
            if (list.selected == null)
                list.select(0);
            list.scrollTo(0, -scroll);
        }
        Label label = (Label) screen.getComponentById(7502);
        if (label != null)
            label.setText(guild.funds
                    + "");
        label = (Label) screen.getComponentById(7503);
        if (label != null)
            label.setText(spent + "/" + total);
    }

    /**
     * Rebuilds storage list 7602 as a storage header, the storage rows, a request header and the
     * requested rows, all made from one row template. It returns before clearing if any of the
     * four components is missing, so the old contents stay, and it keeps the scroll offset across
     * the rebuild. Exceptions are swallowed.
     */
    public static void bindGuildStorage(MenuScreen screen, Guild guild) {
        if (guild == null)
            return;
        try {
            ListBox list = screen.getEditField(7602);
            if (list == null)
                return;
            Panel storageHeader = (Panel) screen.getComponentById(7603);
            if (storageHeader == null)
                return;
            Panel requestHeader = (Panel) screen.getComponentById(7604);
            if (requestHeader == null)
                return;
            Panel rowTemplate = (Panel) screen.getComponentById(7605);
            if (rowTemplate == null)
                return;
            int scroll = 0;
            if (list.getScroll() != null)
                scroll = list.getScroll().getOffset();
            list.clear();
            list.attach(storageHeader);
            addStorageRows(screen, list, rowTemplate, guild.storageItems, guild);
            list.attach(requestHeader);
            addStorageRows(screen, list, rowTemplate, guild.requestedItems, guild);
            list.relayout();
            if (list.selected == null)
                list.select(0);
            list.scrollTo(0, -scroll);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Appends one copy of the row template per item entry, skipping null entries and entries whose
     * definition cannot be found. Label 7608 carries the entry as its data, so the action handler
     * can tell which item was chosen.
     */
    private static void addStorageRows(MenuScreen screen, ListBox list, Panel template,
            Vector entries, Guild guild) {
        Player player = Game.player;
        byte screenMode = screen.mode;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            ItemEntry entry = (ItemEntry) entries.elementAt(i);
            if (entry == null)
                continue;
            ItemDef definition = entry.getDefinition();
            if (definition == null)
                continue;
            // In mode 2 with the storage open, items the player already owns are left out of the
            // list.
            if (screenMode == 2 && guild.storageOpen && ItemDef.isOwned(player, definition.getId()))
                continue;
            Panel row = (Panel) template.copy();
            row.setItem(entry);
            Label label = (Label) row.findById(7606);
            if (label != null)
                label.setText(definition.name + "(" + entry.count + ")");
            // On screen 76 the name label is rewritten with the player-specific display name and
            // flag 1024, replacing the name(count) text set just above.
            if (screen.index == 76)
                label.setTextWithFlags(definition.getDisplayName(player), 1024);
            label = (Label) row.findById(7607);
            if (label != null)
                label.setText(entry.getInfo());
            label = (Label) row.findById(7608);
            if (label != null) {
                label.setData(entry);
                // The action label shows one literal when the storage can be operated on (mode 2
                // and open) and another literal for view-only.
                if (screenMode == 2 && guild.storageOpen)
                    label.setText("Thao tác");
                else
                    label.setText("Xem");
            }
            list.attach(row);
        }
    }

    /**
     * Fills the fixed number of rows in member list 7702 from guild.memberList, using the scroll
     * view's page size. With rebuild set, it first shows the header for the current member tab and
     * picks its template: tab 3 uses header 7717 and template 7704, any other tab uses 7716 and
     * 7703.
     */
    public static void bindGuildMembers(MenuScreen screen, Guild guild, boolean rebuild) {
        if (guild == null)
            return;
        boolean alternateList = (guild.memberTab == 3);
        ItemPanel template = null;
        if (rebuild) {
            ItemPanel header = (ItemPanel) screen.getComponentById(7716);
            if (header != null)
                header.setActive(!alternateList);
            header = (ItemPanel) screen.getComponentById(7717);
            if (header != null)
                header.setActive(alternateList);
            if (alternateList)
                template = (ItemPanel) screen.getComponentById(7704);
            else
                template = (ItemPanel) screen.getComponentById(7703);
        }
        ListBox list = (ListBox) screen.getComponentById(7702);
        if (list == null)
            return;
        // The list's rows are replaced from the chosen template; without rebuild the template
        // stays null.
        list.replaceWith(template);
        ScrollView view = screen.getView();
        if (view == null)
            return;
        // The view shows exactly as many members per page as the list has rows, and view flag 4 is
        // cleared.
        view.setItemsPerPage(list.getChildCount());
        view.setFlag(false, 4);
        Vector members = guild.memberList;
        if (members == null)
            return;
        for (int i = 0; i < list.getChildCount(); i++) {
            Member member = null;
            // Row i shows member i. A row past the end of the member list, or one whose member has
            // flag 64, gets a null item, and applyEntryState receives null so it can show the row
            // as empty.
            if (!Utils.isOutOfRange(i, members)
                    && (member = (Member) members.elementAt(i)).hasFlag(64))
                member = null;
            Panel entry = null;
            entry = (Panel) list.getChildAt(i);
            if (entry == null)
                continue;
            entry.setItem((Object) member);
            applyEntryState(entry, member, -1);
        }
        if (list.selected == null)
            list.select(0);
        Label label = (Label) screen.getComponentById(7713);
        if (label != null)
            label.setText(TextFormat.format("%U người",
                    view.getItemCount()
                            + ""));
        label = (Label) screen.getComponentById(7715);
        if (label != null) {
            String filterName = "Lọc";
            // A filter index above 0 shows that filter's name from GameData.filterNames; 0 or less
            // shows the default literal.
            if (guild.memberFilter > 0)
                filterName = GameData.filterNames[guild.memberFilter];
            label.setText(filterName);
        }
        ListBox tabs = screen.getEditField(7724);
        if (tabs != null)
            tabs.select(guild.memberTab);
        // For a player who is not an officer, button 7721 in the member tabs is disabled; for an
        // officer it is left as it was.
        if (!guild.isOfficer((Actor) Game.player) && tabs != null) {
            Widget button = tabs.findById(7721);
            if (button != null)
                button.setActive(false);
        }
    }
}

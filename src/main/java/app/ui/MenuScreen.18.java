package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] screenData;
    private static String[] screenTitles;
    private static int[][] widgetData;
    private static String[] widgetLabels;
    private static int[][] styleData;
    private int kind;
    private static Vector openScreens;
    private int mode = 0;
    private Group container;
    private Hashtable widgets;
    private MenuScreen parent;
    private MenuScreen child;
    private Vector children = new Vector<>();
    private Widget focus;
    private ScreenController controller;
    private Object data;
    private int tag;

    /**
     * Fills the challenge detail panel (layout 117's widget kinds) from the paginator's
     * ChallengeState. It does nothing when the screen, paginator, challenge or logged-in player is
     * missing, and any exception ends the fill silently, leaving later widgets unchanged.
     */
    public static void updateDetailView(MenuScreen screen, boolean refreshIcons) {
        if (screen == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }
            ChallengeState state;
            if ((state = paginator.getChallenge()) == null) {
                return;
            }
            MapItem player;
            if ((player = AccountManager.player) == null) {
                return;
            }
            Label nameLabel;
            if ((nameLabel = (Label) screen.getWidget(11701)) != null) {
                nameLabel.setText(state.owner != null ? state.owner.getName() : "");
            }
            Label rankLabel;
            if ((rankLabel = (Label) screen.getWidget(11702)) != null) {
                rankLabel.setText(state.owner != null ? GameTables.formatNumber(state.owner.getRank()) : "");
            }
            Label levelLabel;
            if ((levelLabel = (Label) screen.getWidget(11703)) != null) {
                levelLabel.setText(state.owner != null ? new StringBuffer().append(state.owner.level).append("").toString() : "");
            }
            Gauge ownerIcon;
            if ((ownerIcon = (Gauge) screen.getWidget(11704)) != null) {
                // Sprite rebuilding is costly, so icons are rebuilt only when refreshIcons is set;
                // visibility below is still updated on every call so a vanished owner hides the
                // stale icon.
                if (refreshIcons) {
                    // When the player's setting shows the opponent, the owner's sprite is drawn;
                    // otherwise the player's own sprite stands in, and a null owner then hides it
                    // through setVisible below.
                    if (player.showsOpponent()) {
                        ownerIcon.setIcon(state.owner != null ? Icon.of(state.owner.buildSprite(false), true) : null);
                    } else {
                        ownerIcon.setIcon(Icon.of(player.getSprite(), true));
                    }
                }
                ownerIcon.setVisible(state.owner != null);
            }
            Label ownerNameLabel;
            if ((ownerNameLabel = (Label) screen.getWidget(11705)) != null) {
                ownerNameLabel.setText(state.ownerName);
            }
            Label powerLabel;
            if ((powerLabel = (Label) screen.getWidget(11706)) != null) {
                powerLabel.setText(GameTables.formatNumber(state.power));
            }
            Label pointsLabel;
            if ((pointsLabel = (Label) screen.getWidget(11707)) != null) {
                pointsLabel.setText(new StringBuffer().append(state.points).append("").toString());
            }
            Gauge guardIcon;
            if ((guardIcon = (Gauge) screen.getWidget(11708)) != null) {
                if (refreshIcons) {
                    // The guard has no object of its own, so a throwaway Player is built from the
                    // challenge's code, attack and bits just to render its sprite.
                    MapItem guard = new Player();
                    guard.setCode(state.code);
                    guard.setAttack(state.attack);
                    guard.setBits(state.bits);
                    guardIcon.setIcon(Icon.of(guard.buildSprite(false), true));
                }
            }
            Label floorLabel;
            if ((floorLabel = (Label) screen.getWidget(11712)) != null) {
                floorLabel.setText(GameUtil.fillPlaceholder("Thụ hộ tầng %U", new StringBuffer().append(state.floor).append("").toString()));
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void showVipScreen(VipInfo vipInfo) {
        // Builds the VIP screen from layout 118 and always pushes it, even when filling the
        // widgets throws; the catch below swallows the failure so a half-filled screen still
        // opens.
        MenuScreen screen = MenuScreen.createScreen(118);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        // screen was already dereferenced on the two lines above, so this check guards nothing
        // that has not already run.
        if (screen != null) {
            try {
                PagedTextView descriptionView;
                if ((descriptionView = (PagedTextView) screen.getWidget(11806)) != null) {
                    descriptionView.setPrimaryText(vipInfo != null ? vipInfo.description : "");
                }
                Label titleLabel;
                if ((titleLabel = (Label) screen.getWidget(11807)) != null) {
                    titleLabel.setText("Mở VIP");
                }
                Label buttonLabel;
                if ((buttonLabel = (Label) screen.getWidget(11805)) != null) {
                    buttonLabel.setText("Mở VIP");
                }
                ScrollList list;
                if ((list = screen.getScrollList(11801)) != null) {
                    // Resetting the minimum width only while nothing is selected leaves the layout
                    // alone once the user has picked a row, so re-filling does not shift a
                    // selection in place.
                    if (list.selected == null) {
                        list.setMinWidth(0);
                    }
                    for (int i = 0; i < list.getItemCount(); i++) {
                        Group row;
                        if ((row = (Group) list.getItem(i)) != null) {
                            ItemInfo reward;
                            // The reward is read by row index from vipInfo.rewards, so there must
                            // be at least as many rewards as list rows; a shorter vector throws,
                            // the outer catch ends the fill, and the remaining rows keep their
                            // previous content.
                            if ((reward = (ItemInfo) vipInfo.rewards.elementAt(i)) != null) {
                                row.setData(reward);
                            }
                            IconView rewardIcon;
                            if ((rewardIcon = (IconView) row.getChildByKind(11803)) != null) {
                                rewardIcon.setIndex(reward != null ? (int) reward.iconId : -1,
                                        reward != null ? (int) reward.iconFrame : -1);
                            }
                            Label rewardLabel;
                            if ((rewardLabel = (Label) row.getChildByKind(11804)) != null) {
                                rewardLabel.setText(reward != null ? reward.name : "");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        MenuScreen.push(screen);
    }

    /**
     * Opens the material screen (layout 121) for a pet. Returns without pushing when the pet, the
     * list widget, the deck or its materials is missing, so a bad pet never shows an empty screen.
     */
    public static void showServerScreen(Pet pet) {
        if (pet == null) {
            return;
        }
        MenuScreen screen;
        Paginator paginator;
        (paginator = Paginator.create(screen = MenuScreen.createScreen(121))).items = new Vector();
        Group list;
        if ((list = screen.getScrollList(12101)) == null) {
            return;
        }
        // Page size equals the number of row widgets so each page maps one item to one row.
        paginator.setPageSize(list.getItemCount());
        Deck deck;
        if ((deck = Deck.fromPet(pet)) == null) {
            return;
        }
        Vector materials;
        if ((materials = deck.materials) == null) {
            return;
        }
        paginator.setPageItems(materials);
        boolean enabled = true;
        paginator.setFlag(enabled, 2);
        paginator.setProgress(deck);
        // The required material count is stored as itemId so updateSelectionView can compare it
        // against how many materials are selected.
        paginator.itemId = deck.required;
        paginator.update();
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        MenuScreen.push(screen);
    }

    /**
     * Refreshes the material selection rows and the title. The title shows " × required", followed
     * by the selected count in parentheses once at least one material is selected.
     */
    public static void updateSelectionView(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }
            Deck deck = paginator.getDeck();
            Vector items = (Vector) paginator.items;
            ScrollList list;
            if ((list = screen.getScrollList(12101)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            Label titleLabel;
            if ((titleLabel = (Label) screen.getWidget(12107)) != null) {
                String text;
                if (deck != null) {
                    String countText = new StringBuffer().append("").append(" × ")
                            .append(deck.required).toString();
                    if (deck.materials != null && deck.materials.size() > 0) {
                        int selectedCount = 0;
                        for (int index = 0; index < deck.materials.size(); index++) {
                            Deck material;
                            if (((material = (Deck) deck.materials.elementAt(index)) != null)
                                    && (material.selected)) {
                                selectedCount++;
                            }
                        }
                        // Example: with 3 required, 3 selected gives " × 3 (3)" in green (65280 is
                        // 0x00FF00); 2 selected shows red (16711680 is 0xFF0000). Zero selected
                        // adds no count at all.
                        if (selectedCount > 0) {
                            // green when the selection matches the required count, red otherwise
                            int color = 65280;
                            if (selectedCount != deck.required) {
                                color = 16711680;
                            }
                            countText = new StringBuffer()
                                    .append(countText)
                                    .append(" (")
                                    .append(ColorText.colorize(new StringBuffer()
                                                    .append(selectedCount).append("")
                                                    .toString(), color))
                                    .append(")").toString();
                        }
                    }
                    text = GameUtil.fillPlaceholder("Chọn tài liệu hợp thành %U",
                            countText);
                } else {
                    text = "";
                }
                titleLabel.setRichText(text);
            }
            Widget confirmButton;
            if ((confirmButton = (Label) screen.getWidget(12106)) != null) {
                // The confirm button appears only when the deck reports itself ready; with no deck
                // it stays hidden.
                confirmButton.setVisible(deck != null ? deck.isReady() : false);
            }
            for (int i = 0; i < list.getItemCount(); i++) {
                Group row;
                if ((row = (Group) list.getItem(i)) != null) {
                    Deck material = null;
                    // Rows past the end of the page items get null data, which hides their check
                    // box and marker and clears their text.
                    if (!(Util.outOfRange(i, items))) {
                        material = (Deck) items.elementAt(i);
                    }
                    row.setData(material);
                    IconView checkBox;
                    if ((checkBox = (IconView) row.getChildByKind(12103)) != null) {
                        checkBox.setChecked(material != null ? material.selected : false);
                        checkBox.setVisible(material != null);
                    }
                    Label materialLabel;
                    if ((materialLabel = (Label) row.getChildByKind(12104)) != null) {
                        String text = "";
                        if (material != null) {
                            text = new StringBuffer()
                                    .append(GameUtil.fillPlaceholder(Strings.get(177),
                                                    new StringBuffer()
                                                    .append(material.amount)
                                                    .append("").toString()))
                                    .append("  ")
                                    .append(ColorText.colorize(material.name, GameTables.colorFor(
                                                    (int) material.quality)))
                                    .toString();
                        }
                        materialLabel.setRichText(text);
                    }
                    Widget marker;
                    if ((marker = (Label) row.getChildByKind(12105)) != null) {
                        marker.setVisible(material != null);
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void openSelectionScreen() {
        MenuScreen screen;
        Paginator paginator = Paginator.create(screen = MenuScreen.createScreen(123));
        Group list;
        if ((list = screen.getScrollList(12301)) == null) {
            return;
        }
        paginator.setPageSize(list.getItemCount());
        paginator.setTally(new ListFilter());
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        boolean loaded;
        // When the first load fails, the screen is built but never pushed, so the user sees
        // nothing.
        if (!(loaded = paginator.update())) {
            return;
        }
        MenuScreen.push(screen);
    }

    public static void updateSelectionItems(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }
            ListFilter filter;
            if ((filter = paginator.getListFilter()) == null) {
                return;
            }
            ScrollList list;
            if ((list = screen.getScrollList(12301)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            for (int i = 0; i < list.getItemCount(); i++) {
                Group row;
                if ((row = (Group) list.getItem(i)) != null) {
                    // An empty or short entry list yields null for the extra rows rather than an
                    // index error.
                    ListFilter entry = (filter.entries == null)
                            || (filter.entries.isEmpty()) ? null
                            : Util.outOfRange(i, filter.entries) ? null
                            : (ListFilter) filter.entries.elementAt(i);
                    row.setData(entry);
                    Label nameLabel;
                    if ((nameLabel = (Label) row.getChildByKind(12303)) != null) {
                        String text = "";
                        if ((entry != null) && (entry.owner != null)) {
                            text = entry.owner.getName();
                        }
                        nameLabel.setText(text);
                    }
                    Label rankLabel;
                    if ((rankLabel = (Label) row.getChildByKind(12304)) != null) {
                        String text = "";
                        if ((entry != null) && (entry.owner != null)) {
                            text = GameTables.formatNumber(entry.owner.getRank());
                        }
                        rankLabel.setText(text);
                    }
                }
            }
            Gauge avatar;
            if ((avatar = (Gauge) screen.getWidget(12305)) != null) {
                // The avatar is hidden unless the selected row carries an entry. If that entry has
                // no owner, the old icon stays but is still shown, because only selectedEntry
                // decides visibility.
                ListFilter selectedEntry = null;
                if ((list.selected != null)
                        && ((selectedEntry = (ListFilter) list.selected.getData()) != null)
                        && (selectedEntry.owner != null)) {
                    avatar.setIcon(Icon.fromAvatar(selectedEntry.owner.getAvatarId(), false));
                }
                avatar.setVisible(selectedEntry != null);
            }
            Label tabLabel;
            if ((tabLabel = (Label) screen.getWidget(12308)) != null) {
                String text;
                if (filter != null) {
                    Vector tabs = filter.getTabs();
                    // An out-of-range tabIndex shows an empty tab name instead of throwing.
                    text = Util.outOfRange(filter.tabIndex, tabs) ? ""
                            : (String) tabs.elementAt(filter.tabIndex);
                } else {
                    text = "";
                }
                tabLabel.setText(text);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void openRankScreen() {
        MenuScreen screen;
        Paginator paginator = Paginator.create(screen = MenuScreen.createScreen(124));
        Group list;
        if ((list = screen.getScrollList(12401)) == null) {
            return;
        }
        paginator.setPageSize(list.getItemCount());
        paginator.setBuffer(new Shop());
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        boolean loaded;
        if (!(loaded = paginator.update())) {
            return;
        }
        MenuScreen.push(screen);
    }

    public static void updateHistoryView(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }
            Shop shop;
            if ((shop = paginator.getShop()) == null) {
                return;
            }
            ScrollList list;
            if ((list = screen.getScrollList(12401)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            for (int i = 0; i < list.getItemCount(); i++) {
                Group row;
                if ((row = (Group) list.getItem(i)) != null) {
                    // getOffer(i) may return null for rows beyond the shop's offers; such rows get
                    // cleared text.
                    Shop offer = shop.getOffer(i);
                    row.setData(offer);
                    Label nameLabel;
                    if ((nameLabel = (Label) row.getChildByKind(12403)) != null) {
                        String text = "";
                        if ((offer != null) && (offer.item != null)) {
                            text = offer.item.name;
                        }
                        nameLabel.setText(text);
                    }
                    Label quantityLabel;
                    if ((quantityLabel = (Label) row.getChildByKind(12404)) != null) {
                        String text = "";
                        if ((offer != null) && (offer.item != null)) {
                            text = GameUtil.fillPlaceholder(Strings.get(177),
                                    new StringBuffer().append(offer.item.quantity).append("")
                                    .toString());
                        }
                        quantityLabel.setText(text);
                    }
                }
            }
            Gauge itemIcon;
            if ((itemIcon = (Gauge) screen.getWidget(12405)) != null) {
                // The icon is hidden first and shown again only when a selected offer carries an
                // item, so a stale icon never lingers after the selection is cleared.
                itemIcon.setVisible(false);
                Shop selectedOffer;
                if ((list.selected != null)
                        && ((selectedOffer = (Shop) list.selected.getData()) != null)
                        && (selectedOffer.item != null)) {
                    itemIcon.setIcon(Player.createIcon(AccountManager.player, selectedOffer.item));
                    itemIcon.setVisible(true);
                }
            }
            Label titleLabel;
            if ((titleLabel = (Label) screen.getWidget(12408)) != null) {
                titleLabel.setText(shop != null ? shop.getTitle() : "");
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the record screen (layout 125) seeded with the player's rank. It needs a logged-in
     * player.
     */
    public static void openRecordScreen() {
        MapItem player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        MenuScreen screen;
        Paginator paginator;
        (paginator = Paginator.create(screen = MenuScreen.createScreen(125))).items = new Vector();
        Group list;
        if ((list = screen.getScrollList(12501)) == null) {
            return;
        }
        paginator.setPageSize(list.getItemCount());
        ItemTree tree;
        (tree = new ItemTree()).rank = player.getRank();
        paginator.setHolder(tree);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        boolean loaded;
        // The screen is still pushed when loading fails but tree.parent is already known, so the
        // player's own record can show without the list.
        if ((!(loaded = paginator.update())) && (tree.parent == null)) {
            return;
        }
        MenuScreen.push(screen);
    }

    /**
     * Fills the player's own record header from tree.parent, then the list rows from
     * tree.children. Every header widget is blanked or hidden when parent is null.
     */
    public static void updateRecordView(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }
            ItemTree tree;
            if ((tree = paginator.getItemTree()) == null) {
                return;
            }
            Label nameLabel;
            if ((nameLabel = (Label) screen.getWidget(12514)) != null) {
                String text = "";
                if ((tree != null) && (tree.parent != null)) {
                    text = tree.parent.name;
                }
                nameLabel.setText(text);
            }
            IconView tierIcon;
            if ((tierIcon = (IconView) screen.getWidget(12521)) != null) {
                if ((tree != null) && (tree.parent != null)) {
                    tierIcon.setImage(Painter.icons, AccountManager.getRankIcon(true,
                                    tree.parent.tier), 0, 3);
                }
            }
            Gauge portrait;
            if ((portrait = (Gauge) screen.getWidget(12515)) != null) {
                Icon icon = null;
                if ((tree != null) && (tree.parent != null)) {
                    (icon = Icon.fromPortrait(tree.parent.portraitId)).setCentered(true);
                    portrait.setIcon(icon);
                }
                portrait.setVisible(icon != null);
            }
            Label kindLabel;
            if ((kindLabel = (Label) screen.getWidget(12517)) != null) {
                String text = "";
                if ((tree != null) && (tree.parent != null)) {
                    text = GameTables.formatNumber(tree.parent.kind);
                }
                kindLabel.setText(text);
            }
            Label clanLabel;
            if ((clanLabel = (Label) screen.getWidget(12518)) != null) {
                String text = "";
                if ((tree != null) && (tree.parent != null)) {
                    text = tree.parent.clan;
                }
                clanLabel.setText(text);
            }
            Label levelLabel;
            if ((levelLabel = (Label) screen.getWidget(12519)) != null) {
                String text = "";
                if ((tree != null) && (tree.parent != null)) {
                    text = new StringBuffer().append(tree.parent.level).append("")
                            .toString();
                }
                levelLabel.setText(text);
            }
            TextElement winsText;
            if ((winsText = (TextElement) screen.getWidget(12516)) != null) {
                winsText.setVisible(false);
                if ((tree != null) && (tree.parent != null)) {
                    winsText.setText(String.valueOf(tree.parent.wins));
                    winsText.setVisible(true);
                }
            }
            TextElement tierText;
            if ((tierText = (TextElement) screen.getWidget(12520)) != null) {
                tierText.setVisible(false);
                if ((tree != null) && (tree.parent != null)) {
                    tierText.setText(String.valueOf(tree.parent.tier));
                    tierText.setVisible(true);
                }
            }
            IconView levelBar;
            if ((levelBar = (IconView) screen.getWidget(12523)) != null) {
                levelBar.setVisible((tree != null) && (tree.parent != null));
                if ((tree != null) && (tree.parent != null)) {
                    levelBar.setNumber(tree.parent.level);
                }
            }
            Widget levelMarker;
            if ((levelMarker = (Label) screen.getWidget(12524)) != null) {
                levelMarker.setVisible((tree != null) && (tree.parent != null));
            }
            Widget ownPanel;
            if ((ownPanel = (Group) screen.getWidget(12522)) != null) {
                ownPanel.setVisible(tree != null);
            }
            Label rankLabel;
            if ((rankLabel = (Label) screen.getWidget(12526)) != null) {
                String text = "";
                if (tree != null) {
                    Vector rankNames = tree.getRankNames();
                    // tree.rank indexes the rank-name list, and a rank outside it shows an empty
                    // label.
                    text = Util.outOfRange(tree.rank, rankNames) ? ""
                            : (String) rankNames.elementAt(tree.rank);
                }
                rankLabel.setText(text);
            }
            ScrollList list;
            if ((list = screen.getScrollList(12501)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            for (int i = 0; i < list.getItemCount(); i++) {
                Group row;
                if ((row = (Group) list.getItem(i)) != null) {
                    // Rows beyond the children get null data and hidden panels; the wins and tier
                    // texts fall back to 0 while they are hidden.
                    ItemTree entry = (tree.children == null)
                            || (tree.children.isEmpty()) ? null
                            : Util.outOfRange(i, tree.children) ? null
                            : (ItemTree) tree.children.elementAt(i);
                    row.setData(entry);
                    IconView entryLevelBar;
                    if ((entryLevelBar = (IconView) row.getChildByKind(12509)) != null) {
                        entryLevelBar.setVisible(entry != null);
                        if (entry != null) {
                            entryLevelBar.setNumber(entry.level);
                        }
                    }
                    Widget entryMarker;
                    if ((entryMarker = (Label) row.getChildByKind(12510)) != null) {
                        entryMarker.setVisible(entry != null);
                    }
                    Group panel;
                    if ((panel = (Group) row.getChildByKind(12513)) != null) {
                        panel.setVisible(entry != null);
                        Label entryNameLabel;
                        if ((entryNameLabel = (Label) panel.getChildByKind(12503)) != null) {
                            String text = "";
                            if (entry != null) {
                                text = entry.name;
                            }
                            entryNameLabel.setText(text);
                        }
                        Label entryKindLabel;
                        if ((entryKindLabel = (Label) panel.getChildByKind(12506)) != null) {
                            String text = "";
                            if (entry != null) {
                                text = GameTables.formatNumber(entry.kind);
                            }
                            entryKindLabel.setText(text);
                        }
                        Label entryClanLabel;
                        if ((entryClanLabel = (Label) panel.getChildByKind(12507)) != null) {
                            String text = "";
                            if (entry != null) {
                                text = entry.clan;
                            }
                            entryClanLabel.setText(text);
                        }
                        TextElement entryWinsText;
                        if ((entryWinsText = (TextElement) panel.getChildByKind(12505)) != null) {
                            entryWinsText.setText(String.valueOf(
                                            entry != null ? (int) entry.wins : 0));
                            entryWinsText.setVisible(entry != null);
                        }
                        TextElement entryTierText;
                        if ((entryTierText = (TextElement) panel.getChildByKind(12511)) != null) {
                            entryTierText.setText(String.valueOf(
                                            entry != null ? (int) entry.tier : 0));
                            entryTierText.setVisible(entry != null);
                        }
                        Gauge entryPortrait;
                        if ((entryPortrait = (Gauge) panel.getChildByKind(12504)) != null) {
                            Icon icon = null;
                            if (entry != null) {
                                (icon = Icon.fromPortrait(entry.portraitId)).setCentered(true);
                                entryPortrait.setIcon(icon);
                            }
                            entryPortrait.setVisible(icon != null);
                        }
                        IconView entryTierIcon;
                        if ((entryTierIcon = (IconView) panel.getChildByKind(12512)) != null) {
                            if (entry != null) {
                                entryTierIcon.setImage(Painter.icons, AccountManager.getRankIcon(true,
                                                entry.tier), 0, 3);
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the detail list (layout 126) on top of parentScreen, keyed by the tree's code as
     * offset. Unlike the other openers, it is pushed even when update fails.
     */
    public static void openDetailScreen(ItemTree tree,
            MenuScreen parentScreen) {
        if ((tree == null) || (parentScreen == null)) {
            return;
        }
        MenuScreen screen;
        Paginator paginator;
        (paginator = Paginator.create(screen = MenuScreen.createScreen(126))).items = new Vector();
        Group list;
        if ((list = screen.getScrollList(12601)) == null) {
            return;
        }
        paginator.setPageSize(list.getItemCount());
        Roster roster;
        (roster = new Roster()).offset = tree.code;
        roster.kind = tree.kind;
        roster.title = tree.name;
        paginator.setRoster(roster);
        // The parent link lets the detail screen return to the screen it was opened from.
        screen.parent = parentScreen;
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        paginator.update();
        MenuScreen.push(screen);
    }

    public static void updateDetailList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Paginator paginator;
            if ((paginator = screen.getPaginator()) == null) {
                return;
            }
            Roster roster;
            if ((roster = paginator.getRoster()) == null) {
                return;
            }
            Label titleLabel;
            if ((titleLabel = (Label) screen.getWidget(12603)) != null) {
                String text = "";
                if (roster != null) {
                    text = roster.title;
                }
                titleLabel.setText(text);
            }
            PagedTextView descriptionView;
            if ((descriptionView = (PagedTextView) screen.getWidget(12604)) != null) {
                String text = "";
                if (roster != null) {
                    text = roster.description;
                }
                descriptionView.setPrimaryText(text);
            }
            ScrollList list;
            if ((list = screen.getScrollList(12601)) == null) {
                return;
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            for (int i = 0; i < list.getItemCount(); i++) {
                Widget row;
                if ((row = (Group) list.getItem(i)) != null) {
                    // Each row is cast to PagedTextView, so layout 126 rows must be text views or
                    // the cast throws and the catch stops the fill.
                    Roster entry = roster.getEntry(i);
                    row.setData(entry);
                    if (entry != null) {
                        ((PagedTextView) row).setPrimaryText(
                                GameUtil.fillPlaceholders(
                                        "Thread %U, %U: %U", new String[]{
                                            new StringBuffer().append(paginator.absoluteIndex(i))
                                            .append("").toString(), entry.sender,
                                            entry.content}));
                    } else {
                        ((PagedTextView) row).setPrimaryText("");
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the stat allocation screen (layout 127) with a StatAllocator as controller instead of
     * the shared dispatcher. The screen is returned so the caller can update it once the data
     * request sent afterwards completes.
     */
    public static MenuScreen openItemScreen(Player player, int index) {
        MenuScreen screen;
        Paginator.create(screen = MenuScreen.createScreen(127)).setPlayer(player);
        StatAllocator allocator = new StatAllocator(player);
        screen.controller = allocator;
        screen.center();
        // The bubble width is two thirds of the screen: for example, 240 / 3 << 1 gives 160.
        screen.container.setLayout(new TextBubble(MainCanvas.screenWidth / 3 << 1, 2,
                        true));
        // -1 is passed to refresh with no specific index, and the method's own index parameter is
        // never used.
        StatAllocator.refresh(screen, player, -1, true);
        MenuScreen.push(screen);
        // The request goes out after the push so the reply has an open screen to update.
        AccountManager.sendRequest(player, 16384, false);
        return screen;
    }

    /**
     * Opens the trade status screen (layout 128). A null tradeInfo opens nothing.
     */
    public static void openStatusScreen(TradeInfo tradeInfo) {
        if (null == tradeInfo) {
            return;
        }
        MenuScreen screen;
        Paginator paginator;
        (paginator = Paginator.create(screen = MenuScreen.createScreen(128))).setAllMeters(tradeInfo);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        // The map info is filled before the push so the screen first appears already populated.
        MenuScreen.updateMapInfo(screen, true);
        MenuScreen.push(screen);
    }
}

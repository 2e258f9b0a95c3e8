/*
 * Opens and refreshes a family of paged menu screens built by number through createScreen. Most
 * openers attach a PageNavigator to the new screen, size its pages to the row count of the
 * screen's main list, store one source object on it (iterator, tagger state, renderer, resolver,
 * binder, loader or validator), set the event handler, center the root and push the screen. Each
 * fill method takes the navigator back through getView, reads that same object, and writes text,
 * sprites and visibility into widgets found by numeric id, skipping any id the layout lacks. List
 * rows past the end of the data get a null entry and are blanked or hidden.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A menu screen: its root container, widgets and event handler, together with
 * the code that opens and fills the individual screen types.
 */
public final class MenuScreen {
    private static int[][] rowData;
    private static String[] rowLabels;
    private static int[][] columnData;
    private static String[] columnLabels;
    private static int[][] cellData;
    private int flags;
    private static Vector openScreens;
    private int state = 0;

    /** Root container of this screen's widgets. */
    private LayoutContainer layout;

    private Hashtable attributes;

    /** Screen this one was opened from. */
    private MenuScreen parent;

    private MenuScreen parent2;

    private Vector children = new Vector<>();

    private Widget actionButton;

    /** Receives this screen's events. */
    private Callback handler;

    private Object data;

    private int count;

    /**
     * Fills the building and king panels from the announcement held by the
     * screen's page navigator.
     *
     * @param screen the screen whose widgets should be updated
     * @param show   true to rebuild the sprites
     */
    public static void fillInfo(MenuScreen screen, boolean show) {
        // A null screen makes the call a no-op, so callers may pass whatever screen is current
        // without checking it first.
        if (screen != null) {
            // The try covers every widget update. Any exception ends the fill silently, and
            // widgets written before it keep their new values, so a partial refresh is possible.
            try {
                PageNavigator w = screen.getView();
                if (w != null) {
                    Announcement _r;
                    // Three objects must all exist before anything changes: the navigator, the
                    // announcement from its converter, and the local player. If any one is null,
                    // the screen is left exactly as it was.
                    if ((_r = w.getConverter()) != null) {
                        Unit _u;
                        if ((_u = AccountManager.player) != null) {
                            Animation sprite = null;
                            // Each widget is looked up by id and skipped when absent, so a layout
                            // that lacks one of these fields still gets the others filled.
                            LabelWidget name_building = (LabelWidget) screen.getComponentById(11701);
                            if (name_building != null) {
                                // Building fields fall back to empty text when the announcement
                                // has no building. The price field shows the building's grade
                                // passed through getBuildingPriceName.
                                name_building.setText(_r.building != null ? _r.building.getName() : "");
                            }
                            LabelWidget price_building = (LabelWidget) screen.getComponentById(11702);
                            if (price_building != null) {
                                price_building.setText(_r.building != null ? Rules.getBuildingPriceName(_r.building.getGrade()) : "");
                            }
                            LabelWidget level_building = (LabelWidget) screen.getComponentById(11703);
                            if (level_building != null) {
                                level_building.setText(_r.building != null ? _r.building.level + "" : "");
                            }
                            ClipElement icon_building = (ClipElement) screen.getComponentById(11704);
                            if (icon_building != null) {
                                // With show false the current sprites are kept and only the texts
                                // and the icon visibility are refreshed, which avoids rebuilding
                                // animations on every update.
                                if (show) {
                                    // The sprite source depends on the player. When
                                    // isGroupedElsewhere is true, the building's own sprite is
                                    // used, or null without a building. Otherwise the player's
                                    // sprite is used whether or not a building exists. Either way
                                    // the sprite goes through Animation.copyOf with true.
                                    if (_u.isGroupedElsewhere()) {
                                        icon_building.setSprite(_r.building != null ? Animation.copyOf(sprite = _r.building.buildSprite(false), true) : null);
                                    } else {
                                        icon_building.setSprite(Animation.copyOf(sprite = _u.getSprite(), true));
                                    }
                                }
                                // Visibility follows only the presence of a building. In the
                                // non-grouped case the player's sprite is set but stays hidden
                                // when the announcement has no building.
                                icon_building.setVisible(_r.building != null);
                            }
                            LabelWidget name_king = (LabelWidget) screen.getComponentById(11705);
                            if (name_king != null) {
                                name_king.setText(_r.name);
                            }
                            LabelWidget price_king = (LabelWidget) screen.getComponentById(11706);
                            if (price_king != null) {
                                price_king.setText(Rules.getBuildingPriceName(_r.description));
                            }
                            LabelWidget level_king = (LabelWidget) screen.getComponentById(11707);
                            if (level_king != null) {
                                level_king.setText(_r.level + "");
                            }
                            ClipElement icon_king = (ClipElement) screen.getComponentById(11708);
                            if (icon_king != null) {
                                if (show) {
                                    // A fresh Player2 is built on every refresh with show true.
                                    // Its state, supply and attrs come from the announcement's
                                    // posX, posY and posZ before buildSprite runs, so the king
                                    // icon reflects those three values and not the local player.
                                    Unit _u2 = new Player2();
                                    _u2.setState(_r.posX);
                                    _u2.setSupply(_r.posY);
                                    _u2.setAttrs(_r.posZ);
                                    icon_king.setSprite(Animation.copyOf(sprite = _u2.buildSprite(false), true));
                                }
                            }
                            LabelWidget expire_king = (LabelWidget) screen.getComponentById(11712);
                            if (expire_king != null) {
                                // The title is turned into a string by appending an empty string
                                // and then substituted for the %U placeholder of the fixed
                                // template.
                                expire_king.setText(GameUtils.fillPlaceholder("Th\u1ee5 h\u1ed9 t\u1ea7ng %U", _r.title + ""));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the VIP screen and fills its title and entry cells from the given info.
     *
     * @param stats VIP information to display
     */
    public static void showVipPage(VipInfo stats) {
        // boxmenu, w and screen all refer to this one new screen. The handler is set and the root
        // centered before any widget is filled.
        MenuScreen boxmenu = createScreen(118);
        MenuScreen w = boxmenu;
        MenuScreen screen = boxmenu;
        boxmenu.handler = ActionDispatcher.getInstance();
        w.centerRoot();
        VipInfo v = stats;
        MenuScreen screen2 = w;
        if (screen2 != null) {
            try {
                ScrollList title = (ScrollList) screen2.getComponentById(11806);
                if (title != null) {
                    // When stats is null the title becomes empty text instead of failing.
                    title.setText(v != null ? v.title : "");
                }
                ClipElement icon_hero = null;
                Widget w2 = null;
                LabelWidget unlock_hero = (LabelWidget) screen2.getComponentById(11807);
                if (unlock_hero != null) {
                    unlock_hero.setText("M\u1edf VIP");
                }
                LabelWidget caption_hero = (LabelWidget) screen2.getComponentById(11805);
                if (caption_hero != null) {
                    caption_hero.setText("M\u1edf VIP");
                }
                // The list of entry rows. findChildById(0) is called only while nothing is
                // selected, so an existing selection survives repeated fills.
                ListMenu node = screen2.getEditField(11801);
                if (node != null) {
                    if (node.selected == null) {
                        node.findChildById(0);
                    }
                    // The number of rows comes from the list, not from the entry vector. Row i is
                    // paired with entry i of v.entries.
                    for (int i = 0; i < node.getItemCount(); i++) {
                        LayoutContainer cell_hero = (LayoutContainer) node.getChild(i);
                        if (cell_hero != null) {
                            Card _c = (Card) v.entries.elementAt(i);
                            if (_c != null) {
                                // The card is stored on the row widget only when present, so a row
                                // with a null card keeps whatever entry it held before.
                                cell_hero.setEntry(_c);
                            }
                            CountCell attrs_hero = (CountCell) cell_hero.findChildByKind(11803);
                            if (attrs_hero != null) {
                                // With no card, the cell index is set to the pair -1, -1.
                                // Otherwise the card's color and tier are passed, each cast to
                                // int.
                                attrs_hero.setCellIndex(_c != null ? (int) _c.color : -1, _c != null ? (int) _c.tier : -1);
                            }
                            LabelWidget value_hero = (LabelWidget) cell_hero.findChildByKind(11804);
                            if (value_hero != null) {
                                value_hero.setText(_c != null ? _c.name : "");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // The push sits outside the try, so the screen is shown even when filling stopped early on
        // an exception.
        pushScreen(w);
    }

    /**
     * Opens a paged selection list of the entries built from the given pet.
     *
     * @param pet the pet whose entries are listed
     */
    public static void showItemList(Pet pet) {
        // A null pet returns before any screen is created.
        if (pet == null) {
            return;
        }
        MenuScreen screen = createScreen(121);
        PageNavigator w = PageNavigator.create(screen);
        w.data = new Vector();
        // This return and the two below it leave the created screen unpushed, so the user sees
        // nothing when the list, the derived tower or its members are missing.
        LayoutContainer p0 = screen.getEditField(12101);
        if (p0 == null) {
            return;
        }
        // Page size equals the row count of the list widget. For example, a list laid out with 6
        // rows gives 6 items per page.
        w.setItemsPerPage(p0.getItemCount());
        Effect2 tower_team = null;
        // The object derived from the pet serves twice. Its members become the item source, and
        // the object itself is stored as the iterator that fillSelectionList reads back for the
        // header count and total.
        Effect2 tower = Effect2.fromPet(pet);
        if (tower == null) {
            return;
        }
        Vector team = tower.members;
        if (team == null) {
            return;
        }
        w.setItemSource(team);
        w.setFlag(true, 2);
        w.setIterator(tower);
        // fetchTotal is copied from the same total that fillSelectionList later compares with the
        // number of selected members.
        w.fetchTotal = tower.total;
        // The result of loadPage is ignored here, so the screen is pushed even if the first page
        // fails to load.
        w.loadPage();
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        pushScreen(screen);
    }

    /**
     * Refreshes a selection list screen: the header with the selected count
     * and the checked state and text of each row.
     *
     * @param screen the active selection list screen
     */
    public static void fillSelectionList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator w = screen.getView();
            if (w != null) {
                Effect2 node = w.getIterator();
                // Row entries are read from the navigator's data vector, which showItemList sets
                // to a new empty Vector. The header is computed from the iterator's members
                // instead.
                Vector items = (Vector) w.data;
                ListMenu free_items = screen.getEditField(12101);
                if (free_items == null) {
                    return;
                }
                if (free_items.selected == null) {
                    free_items.findChildById(0);
                }
                ClipElement icon_hero = null;
                Widget w2 = null;
                LabelWidget name_hero = (LabelWidget) screen.getComponentById(12107);
                if (name_hero != null) {
                    String message;
                    if (node != null) {
                        Effect2 _e2 = node;
                        // The header text starts as " × " followed by the total. For example, a
                        // total of 3 gives " × 3" before any count is appended.
                        message = "" + " \u00d7 " + _e2.total;
                        if (_e2.members != null && _e2.members.size() > 0) {
                            int count = 0;
                            for (int i = 0; i < _e2.members.size(); ++i) {
                                Effect2 _e = (Effect2) _e2.members.elementAt(i);
                                // Null members and unselected members are both skipped, so only
                                // real selected entries are counted.
                                if (_e == null || !_e.selected) {
                                    continue;
                                }
                                ++count;
                            }
                            // Nothing is appended when no member is selected. Otherwise the count
                            // is shown in parentheses, colored 65280 when it equals the total and
                            // 16711680 when it differs. For total 3, selecting 3 gives " × 3 (3)"
                            // in the first color, and selecting 2 gives " × 3 (2)" in the second.
                            if (count > 0) {
                                int color = 65280;
                                if (count != _e2.total) {
                                    color = 16711680;
                                }
                                message = message + " (" + ColorText.colorize(count + "", color) + ")";
                            }
                        }
                        // The built string replaces %U in the template. Without an iterator the
                        // header is left empty.
                        message = GameUtils.fillPlaceholder("Ch\u1ecdn t\u00e0i li\u1ec7u h\u1ee3p th\u00e0nh %U", message);
                    } else {
                        message = "";
                    }
                    name_hero.setRichText(message);
                }
                LabelWidget type_hero = (LabelWidget) screen.getComponentById(12106);
                if (type_hero != null) {
                    // This label is visible only while the iterator reports isReady, and is hidden
                    // whenever there is no iterator.
                    type_hero.setVisible(node != null ? node.isReady() : false);
                }
                for (int i = 0; i < free_items.getItemCount(); ++i) {
                    LayoutContainer widget = (LayoutContainer) free_items.getChild(i);
                    if (widget == null) {
                        continue;
                    }
                    Effect2 _e = null;
                    // Rows past the end of the data get a null entry. For example, with 5 rows and
                    // 3 items, rows 3 and 4 hide their check cell and mark and show empty text.
                    if (!MathUtil.isOutOfRange(i, items)) {
                        _e = (Effect2) items.elementAt(i);
                    }
                    widget.setEntry(_e);
                    CountCell cell_hero = (CountCell) widget.findChildByKind(12103);
                    if (cell_hero != null) {
                        // The check state mirrors the entry's selected flag, the same flag counted
                        // in the header.
                        cell_hero.setChecked(_e != null ? _e.selected : false);
                        cell_hero.setVisible(_e != null);
                    }
                    LabelWidget name_hero2 = (LabelWidget) widget.findChildByKind(12104);
                    if (name_hero2 != null) {
                        String message = "";
                        if (_e != null) {
                            // A row's text is TextTable entry 177 with the entry id substituted,
                            // then two spaces and the entry's value colored by the tier returned
                            // for its rate cast to int.
                            message = message + GameUtils.fillPlaceholder(TextTable.getText(177), _e.id + "");
                            message = message + "  " + ColorText.colorize(_e.value, Rules.getColorByTier((int) _e.rate));
                        }
                        name_hero2.setRichText(message);
                    }
                    LabelWidget mark_hero = (LabelWidget) widget.findChildByKind(12105);
                    // This is the last step of the loop body, so the continue here only skips the
                    // mark update for a row with no mark widget.
                    if (mark_hero == null) {
                        continue;
                    }
                    mark_hero.setVisible(_e != null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the paged item table screen; it is only shown if its first page loads.
     */
    public static void resetAll() {
        // Same opening pattern as the other paged screens, except the source is a new ItemTable
        // stored as the navigator's tagger state.
        MenuScreen screen = createScreen(123);
        PageNavigator w = PageNavigator.create(screen);
        LayoutContainer p0 = screen.getEditField(12301);
        if (p0 == null) {
            return;
        }
        w.setItemsPerPage(p0.getItemCount());
        w.setTaggerState(new ItemTable());
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        // The first page loads after the handler is set and the root centered. If loading fails
        // the method returns and the screen is never pushed.
        boolean success = w.loadPage();
        if (!success) {
            return;
        }
        pushScreen(screen);
    }

    /**
     * Refreshes an item table screen: name and grade of each row, the icon of
     * the selected row and the current label.
     *
     * @param screen the active item table screen
     */
    public static void fillSimpleList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator w = screen.getView();
            if (w != null) {
                ItemTable node = w.getTaggerState();
                if (node != null) {
                    Unit _u = null;
                    Unit tower = null;
                    ListMenu team = screen.getEditField(12301);
                    if (team == null) {
                        return;
                    }
                    // Default selection is set only when nothing is selected, so the user's choice
                    // survives refreshes and the icon below can use it.
                    if (team.selected == null) {
                        team.findChildById(0);
                    }
                    for (int i = 0; i < team.getItemCount(); ++i) {
                        LayoutContainer widget = (LayoutContainer) team.getChild(i);
                        if (widget == null) {
                            continue;
                        }
                        ItemTable entry = null;
                        // Entries are looked up only when the item vector is non-empty. A null or
                        // empty vector gives every row a null entry. Indexes past the end also
                        // give null.
                        if (node.items != null && !node.items.isEmpty()) {
                            if (MathUtil.isOutOfRange(i, node.items)) {
                                entry = null;
                            } else {
                                entry = (ItemTable) node.items.elementAt(i);
                            }
                        }
                        widget.setEntry(entry);
                        LabelWidget name_hero = (LabelWidget) widget.findChildByKind(12303);
                        if (name_hero != null) {
                            String message = "";
                            // An entry without detail shows an empty name, the same as a missing
                            // entry.
                            if (entry != null && entry.detail != null) {
                                message = entry.detail.getName();
                            }
                            name_hero.setText(message);
                        }
                        LabelWidget level_hero2 = (LabelWidget) widget.findChildByKind(12304);
                        if (level_hero2 != null) {
                            String message = "";
                            if (entry != null && entry.detail != null) {
                                // The grade goes through getBuildingPriceName, the same conversion
                                // fillInfo uses for a building's price line.
                                message = Rules.getBuildingPriceName(entry.detail.getGrade());
                            }
                            level_hero2.setText(message);
                        }
                    }
                    ClipElement icon_hero = (ClipElement) screen.getComponentById(12305);
                    if (icon_hero != null) {
                        ItemTable selectedEntry = null;
                        // The icon comes from the entry stored on the selected row, which is read
                        // back through getOwner as an ItemTable. Visibility follows whether that
                        // row has an entry, not whether a sprite was set on this call.
                        if (team.selected != null && (selectedEntry = (ItemTable) team.selected.getOwner()) != null
                                && selectedEntry.detail != null) {
                            icon_hero.setSprite(Animation.fromHeader(selectedEntry.detail.getHeader(), false));
                        }
                        icon_hero.setVisible(selectedEntry != null);
                    }
                    LabelWidget level_hero = (LabelWidget) screen.getComponentById(12308);
                    if (level_hero != null) {
                        String message = "";
                        if (node != null) {
                            ItemTable _t = node;
                            Vector labels = node.getLabels();
                            // The label is chosen by the table's index. It is empty when the index
                            // is outside the label vector; for example, 3 labels with index 3 give
                            // empty text.
                            message = MathUtil.isOutOfRange(_t.index, labels) ? "" : (String) labels.elementAt(_t.index);
                        }
                        level_hero.setText(message);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the paged flags screen; it is only shown if its first page loads.
     */
    public static void openFlagsScreen() {
        // Mirrors resetAll, with a new Flags object stored as the navigator's renderer.
        MenuScreen screen = createScreen(124);
        PageNavigator w = PageNavigator.create(screen);
        LayoutContainer p0 = screen.getEditField(12401);
        if (p0 == null) {
            return;
        }
        w.setItemsPerPage(p0.getItemCount());
        w.setRenderer(new Flags());
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        // The screen is pushed only when the first page loads; a failed load drops it silently.
        boolean success = w.loadPage();
        if (!success) {
            return;
        }
        pushScreen(screen);
    }

    /**
     * Refreshes a flags list screen: name and level of each row, the item card
     * of the selected row and the list label.
     *
     * @param screen the active flags list screen
     */
    public static void fillHeroList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator w = screen.getView();
            if (w != null) {
                Flags node = w.getRenderer();
                if (node != null) {
                    Flags _h = null;
                    Flags heros = null;
                    ListMenu hero_list = screen.getEditField(12401);
                    if (hero_list == null) {
                        return;
                    }
                    if (hero_list.selected == null) {
                        hero_list.findChildById(0);
                    }
                    for (int i = 0; i < hero_list.getItemCount(); ++i) {
                        LayoutContainer widget = (LayoutContainer) hero_list.getChild(i);
                        if (widget == null) {
                            continue;
                        }
                        // Each row's entry comes from the renderer by row index. Its item supplies
                        // the name and level, and a null entry or null item leaves both texts
                        // empty.
                        Flags _hh = node.getEntry(i);
                        widget.setEntry(_hh);
                        LabelWidget name_hero = (LabelWidget) widget.findChildByKind(12403);
                        if (name_hero != null) {
                            String message = "";
                            if (_hh != null && _hh.item != null) {
                                message = _hh.item.name;
                            }
                            name_hero.setText(message);
                        }
                        LabelWidget level_hero2 = (LabelWidget) widget.findChildByKind(12404);
                        if (level_hero2 != null) {
                            String message = "";
                            if (_hh != null && _hh.item != null) {
                                // The level uses TextTable entry 177 as its template, the same
                                // template the selection list uses for entry ids.
                                message = GameUtils.fillPlaceholder(TextTable.getText(177), _hh.item.level + "");
                            }
                            level_hero2.setText(message);
                        }
                    }
                    ClipElement icon_hero = (ClipElement) screen.getComponentById(12405);
                    if (icon_hero != null) {
                        // The icon is hidden first and shown again only when the selected row
                        // holds an entry with an item. The card is built for the local player and
                        // that item.
                        icon_hero.setVisible(false);
                        Flags _hh;
                        if (hero_list.selected != null && (_hh = (Flags) hero_list.selected.getOwner()) != null
                                && _hh.item != null) {
                            icon_hero.setSprite(Player2.createItemCard(AccountManager.player, _hh.item));
                            icon_hero.setVisible(true);
                        }
                    }
                    LabelWidget level_hero = (LabelWidget) screen.getComponentById(12408);
                    if (level_hero != null) {
                        // The list label comes from the renderer's getLabel. The null check always
                        // passes here because node was already tested above.
                        level_hero.setText(node != null ? node.getLabel() : "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the tree node screen for the local player, starting at the player's
     * grade. Requires a local player; returns silently if absent.
     */
    public static void releaseAll() {
        Unit p = null;
        // A local player is required. Without one the method returns before creating any screen.
        Unit _p = AccountManager.player;
        p = _p;
        if (_p == null) {
            return;
        }
        MenuScreen screen = createScreen(125);
        PageNavigator _w = PageNavigator.create(screen);
        _w.data = new Vector();
        LayoutContainer p0 = screen.getEditField(12501);
        if (p0 == null) {
            return;
        }
        _w.setItemsPerPage(p0.getItemCount());
        TreeNode data = new TreeNode();
        // The resolver's depth starts at the player's grade, and fillSkillList uses that depth to
        // pick the level label.
        data.depth = p.getGrade();
        _w.setResolver(data);
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        boolean success = _w.loadPage();
        // The screen is dropped only when the page fails to load and the resolver also has no
        // parent. For example, a failed load with a parent set still pushes the screen.
        if (!success && data.parent == null) {
            return;
        }
        pushScreen(screen);
    }

    /**
     * Refreshes a tree node screen: the parent node's title, icon, name,
     * status, number, type and flag, the depth label and each child row.
     *
     * @param screen the active tree node screen
     */
    public static void fillSkillList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator w = screen.getView();
            if (w != null) {
                TreeNode node = w.getResolver();
                if (node != null) {
                    TreeNode _data = null;
                    ListMenu skill = null;
                    Flags listher = null;
                    TreeNode listhers = null;
                    LabelWidget title_skill = (LabelWidget) screen.getComponentById(12514);
                    if (title_skill != null) {
                        String title = "";
                        // Every field describing the parent node becomes empty or hidden when
                        // node.parent is null.
                        if (node != null && node.parent != null) {
                            title = node.parent.title;
                        }
                        title_skill.setText(title);
                    }
                    CountCell cell_skill = (CountCell) screen.getComponentById(12521);
                    if (cell_skill != null && node != null && node.parent != null) {
                        // The cell is drawn with Painter.pen and the value returned by
                        // AccountManager.setFlag for the parent's flag, with the arguments 0 and
                        // 3.
                        cell_skill.setCellWithAlign(Painter.pen, AccountManager.setFlag(true, node.parent.flag), 0, 3);
                    }
                    ClipElement icon_skill = (ClipElement) screen.getComponentById(12515);
                    if (icon_skill != null) {
                        Animation sprite = null;
                        if (node != null && node.parent != null) {
                            (sprite = Animation.forIcon(node.parent.level)).setDisabled(true);
                            icon_skill.setSprite(sprite);
                        }
                        icon_skill.setVisible(sprite != null);
                    }
                    LabelWidget name_skill = (LabelWidget) screen.getComponentById(12517);
                    if (name_skill != null) {
                        String message = "";
                        if (node != null && node.parent != null) {
                            message = Rules.getBuildingPriceName(node.parent.status);
                        }
                        name_skill.setText(message);
                    }
                    LabelWidget description_skill = (LabelWidget) screen.getComponentById(12518);
                    if (description_skill != null) {
                        String message = "";
                        if (node != null && node.parent != null) {
                            message = node.parent.name;
                        }
                        description_skill.setText(message);
                    }
                    LabelWidget level_skill = (LabelWidget) screen.getComponentById(12519);
                    if (level_skill != null) {
                        String message = "";
                        if (node != null && node.parent != null) {
                            message = node.parent.number + "";
                        }
                        level_skill.setText(message);
                    }
                    ParticleBlock type_skill = (ParticleBlock) screen.getComponentById(12516);
                    if (type_skill != null) {
                        // Hidden first and shown with the parent's type only when a parent exists,
                        // so a refresh that loses the parent also hides the stale text.
                        type_skill.setVisible(false);
                        if (node != null && node.parent != null) {
                            type_skill.setText(String.valueOf(node.parent.type));
                            type_skill.setVisible(true);
                        }
                    }
                    ParticleBlock flag_skill = (ParticleBlock) screen.getComponentById(12520);
                    if (flag_skill != null) {
                        flag_skill.setVisible(false);
                        if (node != null && node.parent != null) {
                            flag_skill.setText(String.valueOf(node.parent.flag));
                            flag_skill.setVisible(true);
                        }
                    }
                    CountCell input_skill = (CountCell) screen.getComponentById(12523);
                    if (input_skill != null) {
                        input_skill.setVisible(node != null && node.parent != null);
                        if (node != null && node.parent != null) {
                            // The count cell shows the parent's number, the same value written as
                            // plain text to the level label above.
                            input_skill.setCount(node.parent.number);
                        }
                    }
                    LabelWidget input2_skill = (LabelWidget) screen.getComponentById(12524);
                    if (input2_skill != null) {
                        input2_skill.setVisible(node != null && node.parent != null);
                    }
                    LayoutContainer input_group = (LayoutContainer) screen.getComponentById(12522);
                    if (input_group != null) {
                        input_group.setVisible(node != null);
                    }
                    LabelWidget level_level = (LabelWidget) screen.getComponentById(12526);
                    if (level_level != null) {
                        String message = "";
                        if (node != null) {
                            TreeNode _t = node;
                            Vector labels = node.getLabels();
                            // The label is chosen by depth, which releaseAll seeds from the
                            // player's grade. A depth outside the label vector gives empty text;
                            // for example, depth 2 with 2 labels gives "".
                            message = MathUtil.isOutOfRange(_t.depth, labels) ? "" : (String) labels.elementAt(_t.depth);
                        }
                        level_level.setText(message);
                    }
                    ListMenu tab_cancel = screen.getEditField(12501);
                    if (tab_cancel == null) {
                        return;
                    }
                    if (tab_cancel.selected == null) {
                        tab_cancel.findChildById(0);
                    }
                    for (int i = 0; i < tab_cancel.getItemCount(); ++i) {
                        LayoutContainer widget = (LayoutContainer) tab_cancel.getChild(i);
                        if (widget == null) {
                            continue;
                        }
                        TreeNode listhers_skill = null;
                        // Child rows are filled by index from node.children. A null or empty
                        // vector, or an index past its end, gives a null row entry.
                        if (node.children != null && !node.children.isEmpty()) {
                            if (MathUtil.isOutOfRange(i, node.children)) {
                                listhers_skill = null;
                            } else {
                                TreeNode _data2 = (TreeNode) node.children.elementAt(i);
                                listhers_skill = _data2;
                            }
                        }
                        widget.setEntry(listhers_skill);
                        CountCell number_skill = (CountCell) widget.findChildByKind(12509);
                        if (number_skill != null) {
                            // Each row widget is hidden or blanked for a null entry, so leftover
                            // rows from a longer earlier page do not show stale data.
                            number_skill.setVisible(listhers_skill != null);
                            if (listhers_skill != null) {
                                number_skill.setCount(listhers_skill.number);
                            }
                        }
                        LabelWidget numbers_skill = (LabelWidget) widget.findChildByKind(12510);
                        if (numbers_skill != null) {
                            numbers_skill.setVisible(listhers_skill != null);
                        }
                        LayoutContainer range_skill = (LayoutContainer) widget.findChildByKind(12513);
                        if (range_skill != null) {
                            range_skill.setVisible(listhers_skill != null);
                            LabelWidget code_skill = (LabelWidget) range_skill.findChildByKind(12503);
                            if (code_skill != null) {
                                String message = "";
                                if (listhers_skill != null) {
                                    message = listhers_skill.title;
                                }
                                code_skill.setText(message);
                            }
                            LabelWidget status_skill = (LabelWidget) range_skill.findChildByKind(12506);
                            if (status_skill != null) {
                                String message = "";
                                if (listhers_skill != null) {
                                    message = Rules.getBuildingPriceName(listhers_skill.status);
                                }
                                status_skill.setText(message);
                            }
                            LabelWidget title_skill2 = (LabelWidget) range_skill.findChildByKind(12507);
                            if (title_skill2 != null) {
                                String message = "";
                                if (listhers_skill != null) {
                                    message = listhers_skill.name;
                                }
                                title_skill2.setText(message);
                            }
                            ParticleBlock level_skill2 = (ParticleBlock) range_skill.findChildByKind(12505);
                            if (level_skill2 != null) {
                                // The type and flag texts fall back to "0" for a null entry, but
                                // those widgets are hidden in that case.
                                level_skill2.setText(String.valueOf(listhers_skill != null ? (int) listhers_skill.type : 0));
                                level_skill2.setVisible(listhers_skill != null);
                            }
                            ParticleBlock type_skill2 = (ParticleBlock) range_skill.findChildByKind(12511);
                            if (type_skill2 != null) {
                                type_skill2.setText(String.valueOf(listhers_skill != null ? (int) listhers_skill.flag : 0));
                                type_skill2.setVisible(listhers_skill != null);
                            }
                            ClipElement flag_skill2 = (ClipElement) range_skill.findChildByKind(12504);
                            if (flag_skill2 != null) {
                                Animation sprite = null;
                                if (listhers_skill != null) {
                                    (sprite = Animation.forIcon(listhers_skill.level)).setDisabled(true);
                                    flag_skill2.setSprite(sprite);
                                }
                                flag_skill2.setVisible(sprite != null);
                            }
                            CountCell input_skill2 = (CountCell) range_skill.findChildByKind(12512);
                            if (input_skill2 != null && listhers_skill != null) {
                                // The input cell is redrawn only for a real entry. For a null
                                // entry its previous content is kept, but the whole range group is
                                // hidden at that point.
                                input_skill2.setCellWithAlign(Painter.pen, AccountManager.setFlag(true, listhers_skill.flag), 0, 3);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the entry list screen for the given tree node.
     *
     * @param thread the node whose count, status and title seed the list
     * @param parent the screen this one is opened from
     */
    public static void showThreadDetail(TreeNode thread, MenuScreen parent) {
        // Both the node and the parent screen are required. Either one being null returns before
        // creating anything.
        if (thread == null || parent == null) {
            return;
        }

        MenuScreen screen = createScreen(126);
        PageNavigator w = PageNavigator.create(screen);
        w.data = new Vector();

        LayoutContainer p0 = screen.getEditField(12601);
        if (p0 == null) {
            return;
        }

        w.setItemsPerPage(p0.getItemCount());
        EntryList selector = new EntryList();
        // The entry list is seeded from the node: its count, its status copied into kind, and its
        // title, which fillThreadList shows as the heading.
        selector.count = thread.count;
        selector.kind = thread.status;
        selector.title = thread.title;
        w.setBinder(selector);
        // The new screen keeps a link to the screen it was opened from.
        screen.parent = parent;
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        // The result of loadPage is ignored, so once the list widget exists the screen is always
        // pushed.
        w.loadPage();

        pushScreen(screen);
    }

    /**
     * Refreshes an entry list screen: title, subtitle and one text line per row.
     *
     * @param screen the active entry list screen
     */
    public static void fillThreadList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator w = screen.getView();
            if (w != null) {
                EntryList node = w.getBinder();
                if (node != null) {
                    LabelWidget type_text = (LabelWidget) screen.getComponentById(12603);
                    if (type_text != null) {
                        // The heading and subtitle come from the binder. The null checks always
                        // pass here because node was already tested above.
                        type_text.setText(node != null ? node.title : "");
                    }
                    ScrollList message_text = (ScrollList) screen.getComponentById(12604);
                    if (message_text != null) {
                        message_text.setText(node != null ? node.subtitle : "");
                    }
                    ListMenu toji = screen.getEditField(12601);
                    if (toji == null) {
                        return;
                    }
                    if (toji.selected == null) {
                        toji.findChildById(0);
                    }
                    for (int i = 0; i < toji.getItemCount(); ++i) {
                        // Each row is cast to ScrollList to set its text. A row of another type
                        // throws, and the catch then ends the refresh for the remaining rows.
                        Widget widget = (LayoutContainer) toji.getChild(i);
                        if (widget == null) {
                            continue;
                        }
                        EntryList threads = node.getEntry(i);
                        widget.setEntry(threads);
                        if (threads != null) {
                            ((ScrollList) widget).setText(GameUtils.fillPlaceholders("Thread %U, %U: %U", new String[] {w.getPageItems(i) + "", threads.label, threads.note}));
                        } else {
                            ((ScrollList) widget).setText("");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates and pushes the character detail screen for the given player.
     *
     * @param player the player whose details are displayed
     * @return the newly created and pushed screen
     */
    public static MenuScreen showCharacterDetail(Player2 player, int item_id) {
        MenuScreen screen = createScreen(127);
        PageNavigator w = PageNavigator.create(screen);
        w.setLoader(player);
        // This screen gets its own AttributePoints handler built for the player instead of the
        // shared ActionDispatcher.
        AttributePoints hander = new AttributePoints(player);
        screen.handler = hander;
        screen.centerRoot();
        // Division binds tighter than the shift, so the width is (screenWidth / 3) << 1, two
        // thirds of the screen in integer steps. A width of 480 gives 160 << 1 = 320.
        screen.layout.addChild(new Canvas2(GameCanvas.screenWidth / 3 << 1, 2, true));
        // The detail content is filled before the push, with -1 and true as the remaining
        // arguments.
        AttributePoints.openCharacterDetail(screen, player, -1, true);
        pushScreen(screen);
        // The flag notification runs only after the screen has been pushed, passing 16384 and
        // false.
        AccountManager.notifyPlayerFlags(player, 16384, false);
        // The screen is returned so the caller can keep working with it after it is shown.
        return screen;
    }

    /**
     * Opens the sheet screen for the given data and fills it.
     *
     * @param data the data shown on the sheet
     */
    public static void showSheet(RefineData data) {
        // Null data returns before any screen is created.
        if (null == data) {
            return;
        }
        MenuScreen screen = createScreen(128);
        PageNavigator w = PageNavigator.create(screen);
        // The data is stored on the navigator as its validator.
        w.setValidator(data);
        screen.handler = ActionDispatcher.getInstance();
        screen.centerRoot();
        // refreshDisplay runs with true before the push, so the sheet is filled when it first
        // appears.
        refreshDisplay(screen, true);
        pushScreen(screen);
    }
}

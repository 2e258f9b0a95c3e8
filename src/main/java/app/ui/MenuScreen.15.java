package app.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Menu screen for the battle, troop, team and capital menus.
 */
public final class MenuScreen {
    private Vector items = new Vector();

    private int counter = 0;
    private Widget cursor;
    private Group container;
    private Hashtable attributes;
    private Handler controller;
    private MenuScreen parent;
    private MenuScreen parent2;

    byte kind = -1;

    private static int[][] slotTable;
    private static String[] labels;
    private static int[][] altCoordTable;
    private static String[] labels2;
    private static int[][] flagTable;

    private int flags;
    private int flags2;
    private int flags3;

    private Object payload;

    private static Vector pending;

    /**
     * Refreshes the four resource bars and their remaining-amount labels, and on the first call
     * also records slot hit boxes. Any exception, including a failed cast of a widget, ends the
     * refresh silently with the later widgets left untouched.
     */
    public static void refreshStats(MenuScreen screen, boolean firstCall) {
        if (screen == null) return;
        try {
            Paginator pag = screen.getPaginator();
            if (pag == null) return;
            Battle battle = pag.getCounter();
            if (battle == null) return;

            ProgressBar2 pb;
            Label lbl;

            // Each bar and its label are looked up separately, so a layout lacking either one
            // still updates the other. The label shows the first value minus the second; supplies
            // 50 and iron 20 show "30".
            pb = (ProgressBar2) screen.findWidget(12005);
            if (pb != null) pb.setRange(battle.supplies, battle.iron);
            lbl = (Label) screen.findWidget(12006);
            if (lbl != null) lbl.setText((battle.supplies - battle.iron) + "");

            pb = (ProgressBar2) screen.findWidget(12007);
            if (pb != null) pb.setRange(battle.level, battle.stone);
            lbl = (Label) screen.findWidget(12008);
            if (lbl != null) lbl.setText((battle.level - battle.stone) + "");

            pb = (ProgressBar2) screen.findWidget(12009);
            if (pb != null) pb.setRange(battle.timeLimit, battle.wood);
            lbl = (Label) screen.findWidget(12010);
            if (lbl != null) lbl.setText((battle.timeLimit - battle.wood) + "");

            pb = (ProgressBar2) screen.findWidget(12011);
            if (pb != null) pb.setRange(battle.population, battle.defense);
            lbl = (Label) screen.findWidget(12012);
            if (lbl != null) lbl.setText((battle.population - battle.defense) + "");

            ScrollList outerList = screen.findList(12001);
            // Hit boxes are captured only on the first call, after a selection is forced, so
            // positions are read once the list is laid out.
            if (firstCall && outerList != null) {
                if (outerList.selected == null) outerList.setMinWidth(0);
                // The array is reallocated to match the current child count; a null child leaves
                // its row as four zeros.
                battle.hitBoxes = new int[outerList.getChildCount()][4];
                for (int i = 0; i < outerList.getChildCount(); i++) {
                    Widget slot = outerList.getChild(i);
                    if (slot != null) {
                        battle.hitBoxes[i][0] = slot.totalX();
                        battle.hitBoxes[i][1] = slot.totalY();
                        battle.hitBoxes[i][2] = slot.getWidth();
                        battle.hitBoxes[i][3] = slot.getHeight();
                    }
                }
                // Only the first marker row is written here, and battle.markers must already hold
                // at least one row of two ints.
                Widget badge = (Label) screen.findWidget(12004);
                if (badge != null) {
                    battle.markers[0][0] = badge.totalX();
                    battle.markers[0][1] = badge.totalY();
                }
            }

            // Slots with no group are made unfocusable so navigation skips them, but they keep
            // whatever data they held before.
            if (outerList != null) {
                for (int i = 0; i < outerList.getChildCount(); i++) {
                    BadgeSprite s = (BadgeSprite) outerList.getChild(i);
                    if (s == null) continue;
                    TileInfo bm = battle.getGroup(i);
                    if (bm != null) { s.setData(bm); s.setFocusable(true); }
                    else { s.setFocusable(false); }
                }
                // A second pass picks the frame from each badge's own data. A badge whose group is
                // null throws here and ends the refresh. Frame 4 marks an empty slot and any other
                // count uses the entry's own frame.
                for (int i = 0; i < outerList.getChildCount(); i++) {
                    BadgeSprite badge = (BadgeSprite) outerList.getChild(i);
                    if (badge == null) continue;
                    TileInfo entry = (TileInfo) badge.getGroup();
                    if (entry.count <= 0) {
                        badge.setList(battle.assets, 4, 0, 3);
                    } else {
                        badge.setList(battle.assets, entry.frame, 0, 3);
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Returns false when the screen, paginator or siege is missing or any step throws, and true
     * otherwise.
     */
    public static boolean refreshFormation(MenuScreen screen, boolean firstCall) {
        if (screen == null) return false;
        try {
            Paginator pag = screen.getPaginator(); if (pag == null) return false;
            Siege siege = pag.getOptions(); if (siege == null) return false;
            ScrollList gear = screen.findList(13001);

            if (firstCall) {
                if (gear != null && gear.selected == null) gear.setMinWidth(0);
                for (int si = 0; gear != null && si < gear.getChildCount(); si++) {
                    Widget slot = gear.getChild(si);
                    if (slot == null) continue;
                    // Child indices are 1-based; only indices 1 to 12 map to the 12 slotTable
                    // rows, and all others are skipped.
                    int sid = slot.getIndex() - 1;
                    if (sid < 0 || sid >= 12) continue;
                    siege.slotTable[sid][0] = slot.totalX();
                    siege.slotTable[sid][1] = slot.totalY();
                    siege.slotTable[sid][2] = slot.getWidth();
                    siege.slotTable[sid][3] = slot.getHeight();
                }
                Widget w;
                w = (Label) screen.findWidget(13005);
                if (w != null) {
                    // The first alternate coordinate is offset by 2 pixels on both axes, while the
                    // other two use the raw positions.
                    siege.altCoord[0][0] = w.totalX() + 2;
                    siege.altCoord[0][1] = w.totalY() + 2;
                }
                w = (Label) screen.findWidget(13006);
                if (w != null) {
                    siege.altCoord[1][0] = w.totalX();
                    siege.altCoord[1][1] = w.totalY();
                }
                w = (Label) screen.findWidget(13007);
                if (w != null) {
                    siege.altCoord[2][0] = w.totalX();
                    siege.altCoord[2][1] = w.totalY();
                }
            }

            // State order matters: a missing or destroyed tower overrides the fixed states of
            // slots 0 and 6, and those override the availability and flag checks.
            if (gear != null && siege.fortifications != null) {
                for (int si = 0; si < gear.getChildCount(); si++) {
                    BadgeSprite s = (BadgeSprite) gear.getChild(si);
                    if (s == null) continue;
                    int sid = s.getIndex() - 1;
                    int st; // frame state of the slot badge
                    FrameSet sheet = siege.spriteSheet;
                    Equipment tower = siege.findTower(sid);
                    if (tower == null || tower.isDestroyed()) {
                        st = 4;
                    } else if (sid == 0) {
                        st = 0;
                    } else if (sid == 6) {
                        st = 11;
                    } else if (!siege.isTowerAvailable(sid)) {
                        st = 5;
                    } else {
                        boolean flagged = siege.hasFlag(2);
                        boolean castle = Siege.isCastleIndex(sid);
                        // When flag 2 is set, castle slots pass on to the per-slot switch; when it
                        // is clear, non-castle slots pass on. The other combinations get state 3.
                        if (!flagged && castle) {
                            st = 3;
                        } else if (flagged && !castle) {
                            st = 3;
                        } else {
                            switch (sid) {
                                case 1: case 2: case 7: case 8:
                                    st = 1; break;
                                case 3: case 4: case 5: case 9: case 10: case 11:
                                    st = 2; break;
                                default:
                                    st = 4; break;
                            }
                        }
                    }
                    s.setList(sheet, st, 0, 3);
                }
            }
            return true;
        } catch (Exception ignored) { return false; }
    }

    /**
     * Builds and pushes the troop command screen. It returns without pushing when the action list
     * is absent.
     */
    public static void openTroopCommand(Siege siege, byte kind, int command, int actionId) {
        if (siege == null) return;
        MenuScreen screen = createScreen(131);
        screen.controller = ActionDispatcher.getInstance();
        screen.center(); screen.kind = kind;
        Paginator pag = Paginator.create(screen);
        // itemId -1 means no tower is selected, until updateTroopCommand sets it from the chosen
        // action.
        pag.itemId = -1;
        pag.command = command;
        pag.setSiege(siege);
        Group template = screen.findList(13104);
        // The page size follows the number of template rows, so a page fills exactly the visible
        // rows.
        if (template != null) { pag.setPageSize(template.getChildCount()); }
        ScrollList navList = screen.findList(13110); if (navList == null) return;
        // If the requested action has no matching child, the list falls back to its default
        // selection.
        Widget sel = navList.getChildByKind(actionId); if (sel != null) navList.setSelected(sel); else navList.setMinWidth(0);
        // The refresh must run before push so the screen is filled when first shown.
        updateTroopCommand(screen, true);
        push(screen);
    }

    /**
     * Updates the troop command screen: the selected action's info and button,
     * the filter button and the candidate rows.
     */
    public static boolean updateTroopCommand(MenuScreen screen, boolean refresh) {
        if (screen == null) return false;
        try {
            byte kind = screen.kind;
            Paginator pag = screen.getPaginator(); if (pag == null) return false;
            Siege siege = pag.getOptions(); if (siege == null) return false;

            ScrollList navList = screen.findList(13110); if (navList == null) return false;
            // After this fallback, selected is assumed non-null; an empty list would throw and
            // return false.
            if (navList.selected == null) navList.setMinWidth(0);
            int aid = navList.selected.getIndex();

            // A refresh updates only the header for the selected action, reloads the paginator and
            // returns, leaving the rows to a later call.
            if (refresh) {
                Label nameLbl = (Label) screen.findWidget(13102);
                Label insertLbl = (Label) screen.findWidget(13103);
                if (aid == 13111) {
                    if (kind == 0) {
                        Equipment tower = siege.findTower(pag.command);
                        if (nameLbl != null && tower != null) {
                            String[] args = { tower.name, tower.durability + "" };
                            nameLbl.setText(GameUtil.fillPlaceholders("%U  \u0110\u1ed9 b\u1ec1n: %U", args));
                        }
                        if (insertLbl != null) {
                            insertLbl.setFocusable(true);
                            insertLbl.setText("V\u00e0o qu\u00e2n \u0111\u1ed9i");
                            screen.bindAction(insertLbl, 30050);
                        }
                        // With kind 0 the paginator tracks the commanded tower; with kind 1, -2
                        // marks the unfiltered view, which matches the "all" value offered by
                        // showNationFilter.
                        pag.itemId = pag.command;
                    } else if (kind == 1) {
                        if (nameLbl != null) nameLbl.setText("");
                        if (insertLbl != null) {
                            insertLbl.setFocusable(true);
                            insertLbl.setText("L\u1ecdc");
                            screen.bindAction(insertLbl, 30058);
                        }
                        pag.itemId = -2;
                    }
                } else if (aid == 13112) {
                    if (nameLbl != null) nameLbl.setText("Qu\u00e2n d\u1ef1 b\u1ecb sau khi v\u00e0o qu\u00e2n xu\u1ea5t chi\u1ebfn m\u1edbi c\u00f3 th\u1ec3 chi\u1ebfn \u0111\u1ea5u!");
                    if (insertLbl != null) insertLbl.setFocusable(false);
                    pag.itemId = -1;
                }
                pag.update(); return true;
            }

            if (kind == 1) {
                Label filterLbl = (Label) screen.findWidget(30058);
                // A negative itemId shows the generic filter text; otherwise it shows the filtered
                // tower's name.
                if (filterLbl != null) { filterLbl.setText(pag.itemId < 0 ? "L\u1ecdc" : Siege.getTowerName(pag.itemId, true)); }
            }

            ScrollList cl = screen.findList(13104); if (cl == null) return false;
            if (cl.selected == null) cl.setMinWidth(0);
            ItemList unit;
            for (int ci = 0; ci < cl.getChildCount(); ci++) {
                Group choice = (Group) cl.getChild(ci);
                if (choice == null) continue;
                // Rows past the end of the candidate list get null data, so their labels stay
                // unfocusable.
                unit = (siege.candidates == null || siege.candidates.isEmpty() || ci < 0 || ci >= siege.candidates.size()) ? null : (ItemList) siege.candidates.elementAt(ci);
                // Candidates whose mode has flag 1 are hidden as if absent.
                if (unit != null && Util.checkFlag(1, unit.mode)) unit = null;
                choice.setData(unit);

                Label label = (Label) choice.getChildByKind(13106);
                if (label != null) {
                    label.setFocusable(false);
                    if (unit != null) {
                        String text = GameUtil.fillPlaceholders("[%U ng\u01b0\u1eddi]%U",
                                new String[] { unit.countEntries() + "", unit.currentName() });
                        // A non-negative level prefixes the tower name in brackets, and entries
                        // containing the current player are shown in green.
                        if (unit.level >= 0) text = "\u3010" + Siege.getTowerName(unit.level, true) + "\u3011" + text;
                        if (unit.containsCurrent()) text = ColorText.colorize(text, 0x00ff00);
                        label.setFocusable(true);
                        label.setDescription(text);
                    }
                }
                Vector lines = new Vector();

                // buildMenu receives a throwaway id vector because only the text lines are shown
                // here.
                ItemList.buildMenu(unit, lines, new Vector(), aid, false);
                label = (Label) choice.getChildByKind(13107);
                if (label != null) {
                    String first = null;
                    if (!lines.isEmpty()) first = (String) (lines.elementAt(0));
                    label.setText(first);
                    label.setFocusable(first != null);
                }
                label = (Label) choice.getChildByKind(13108);
                if (label != null) {
                    String second = null;
                    // This reads index 1 whenever the list is non-empty, so a single line throws
                    // here and stops the remaining rows.
                    if (!lines.isEmpty()) second = (String) (lines.elementAt(1));
                    label.setText(second);
                    label.setFocusable(second != null);
                }
            }
            return true;
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * Opens a text menu for a tower with attack or defend, manage or view, and close. Attack is
     * offered when the tower is on the opposite side.
     */
    public static void openUnitList(MenuScreen parent, Siege siege, int index) {
        if (siege == null) return;

        Equipment tw = siege.findTower(index); if (tw == null) return;
        Vector menu = new Vector(); Vector ids = new Vector();
        boolean isOpp = siege.isOppositeSide(index);

        String action = (isOpp ? "Ti\u1ebfn c\u00f4ng" : "Th\u1ee7 gi\u1eef") + Siege.getTowerName(index, false);
        Util.addMenuItem(menu, action, ids, 30050);
        // The manage wording depends on the player's permission, but both choices send the same
        // action id 30069.
        action = Siege.canManage(AccountManager.player) ? "Qu\u1ea3n l\u00fd qu\u00e2n \u0111\u1ed9i" : "Xem qu\u00e2n \u0111\u1ed9i";
        Util.addMenuItem(menu, action, ids, 30069);
        Util.addMenuItem(menu, TextTable.getText(4), ids, -1);

        StringBuffer dv = new StringBuffer();
        String[] stats = { tw.level + "", tw.durability + "",
                         tw.strengthBonus + "", tw.defenseBonus + "" };
        // The four values fill the placeholders in order; level 3 and durability 120 give "(Cấp
        // 3)\nĐộ bền: 120...".
        dv.append(GameUtil.fillPlaceholders("(C\u1ea5p %U)\n\u0110\u1ed9 b\u1ec1n: %U\nQu\u00e2n \u0111\u1ed9i: %U\nL\u00ednh: %U\n", stats));

        // Bonus line, only while a map is loaded
        Siege current = MainCanvas.gameMap;
        String bonusText;
        if (current == null) {
            bonusText = "";
        } else {
            StringBuffer bonuses = new StringBuffer();
            // A bonus is listed only when both its type and value are non-zero. Positive values
            // are colored green (0x00FF00, 65280) and negative ones red (0xFF0000, 16711680).
            if (tw.bonusType1 != 0 && tw.bonusValue1 != 0) {
                bonuses.append(ColorText.colorize(Attributes.describe(tw.bonusType1, tw.bonusValue1),
                        tw.bonusValue1 > 0 ? 65280 : 16711680) + "  ");
            }
            if (tw.bonusType2 != 0 && tw.bonusValue2 != 0) {
                bonuses.append(ColorText.colorize(Attributes.describe(tw.bonusType2, tw.bonusValue2),
                        tw.bonusValue2 > 0 ? 65280 : 16711680) + "  ");
            }
            if (Util.isEmpty(bonuses.toString())) {
                bonusText = "";
            } else {
                // The side word comes from the loaded map, not the siege passed in.
                String side = current.isOppositeSide(tw.ownerIndex) ? "\u0110\u1ecbch" : "Ta";
                bonusText = GameUtil.fillPlaceholders("D\u01b0\u1edbi %U %U, %U c\u1ee7a mi",
                        new String[] { side, Siege.getTowerName(tw.ownerIndex, false), bonuses.toString() });
            }
        }
        dv.append(bonusText);
        openTextMenu(dv.toString(), Util.toArray(menu), ids, ActionDispatcher.getInstance(), (byte) 0x13, parent);
    }

    public static void showUnitInfo(MenuScreen parent, ItemList f) {
        if (parent == null || f == null) return;
        Vector menu = new Vector(); Vector ids = new Vector();

        // The default of 13111 is used when the parent has no action list or no selection.
        int idx = 13111;
        ScrollList navList = parent.findList(13110);
        if (navList != null && navList.selected != null) {
            idx = navList.selected.getIndex();
        }

        ItemList.buildMenu(f, menu, ids, idx, true);
        Util.addMenuItem(menu, TextTable.getText(4), ids, -1);

        openListMenu(Util.toArray(menu),
                ids, -1, ActionDispatcher.getInstance(), (byte) 0x1B, parent);
    }

    public static void showBattleMenu(MenuScreen cal) {
        Vector menu = new Vector(); Vector ids = new Vector();
        Util.addMenuItem(menu, "Xem chi\u1ebfn \u0111\u1ea5u", ids, 30059);
        Util.addMenuItem(menu, "Qu\u00e2n \u0111\u1ed9i chi\u1ebfn tr\u01b0\u1eddng", ids, 30053);
        Util.addMenuItem(menu, "M\u01b0u l\u01b0\u1ee3c qu\u00e2n s\u1ef1 ", ids, 30061);
        Util.addMenuItem(menu, "B\u1ea3ng chi\u1ebfn tr\u01b0\u1eddng", ids, 30054);
        Util.addMenuItem(menu, "Th\u00f4ng tin qu\u1ed1c gia", ids, 30070);
        Util.addMenuItem(menu, TextTable.getText(4), ids, -1);
        openListMenu(Util.toArray(menu),
                ids, -1, ActionDispatcher.getInstance(), (byte) 26, cal);
    }

    public static void showNationFilter(MenuScreen cal) {
        Vector names = new Vector(); Vector values = new Vector();
        // The first choice carries -2, meaning all nations, and the close entry carries a null
        // value.
        names.addElement("T\u1ea5t c\u1ea3"); values.addElement(new Integer(-2));
        for (int nation = 0; nation < 12; nation++) {
            String name = Siege.getTowerName(nation, true);
            names.addElement(name);
            values.addElement(new Integer(nation));
        }
        names.addElement(TextTable.getText(4)); values.addElement(null);
        openListMenu(Util.toArray(names),
                values, -1, ActionDispatcher.getInstance(), (byte) 28, cal);
    }

    public static void showTeamSetup(Siege siege) {
        // A player without a clan gets a warning and no screen is created.
        if (!AccountManager.player.hasClan()) {
            showWarning("B\u1ea1n ch\u01b0a t\u1ed5 \u0111\u1ed9i, trong qu\u00e2n \u0111\u1ed9i ch\u1ec9 c\u00f3 m\u00ecnh b\u1ea1n!"); return;
        }
        MenuScreen screen = createScreen(133);
        Paginator.create(screen).setSiege(siege);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        try {
            ScrollList list = screen.findList(13301);
            if (list != null) {
                if (list.selected == null) list.setMinWidth(0);
                Vector members = AccountManager.getFilteredItems(6);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TeamMember member = null;
                    // Rows beyond the member count receive null, and a row that is not a Group
                    // throws and ends the fill with the screen still pushed.
                    if (!Util.isOutOfRange(i, members)) {
                        member = (TeamMember) members.elementAt(i);
                    }
                    Group row = (Group) list.getChild(i);
                    row.setData(member);
                    bindUnitRow(row, member, 5);
                }
            }
        } catch (Exception ignored) { }
        push(screen);
    }

    public static void openUnitCommand(Siege siege, ItemList unit, MenuScreen caller) {
        // The gate is checked before the arguments, so a refused start returns even with valid
        // input.
        if (!ConnectionGate.canStart()) return;

        if (siege == null || unit == null) return;
        MenuScreen screen = createScreen(132);
        screen.parent = caller;
        Paginator pag = Paginator.create(screen); pag.setSiege(siege);
        pag.setUnit(unit);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        ScrollList actions = screen.findList(13201);
        if (actions != null) {
            // The first action is selected unconditionally each time the screen opens.
            actions.setMinWidth(0);
        }
        push(screen);
    }

    public static void loadAllyList(Siege siege) {
        if (siege == null) return;

        boolean loaded = false;
        // The response is read in fixed order, and the skipped short and two ints must still be
        // consumed to keep the stream aligned for the fields after them.
        Packet request = PacketFactory.newPacket();
        if (PacketFactory.sendWithTimeout(request)) {
            Packet response = PacketFactory.getCurrent();
            if (response != null) {
                response.readShort();
                response.readInt();
                response.readInt();
                siege.pendingCount = response.readInt();
                // Counts are read as shorts, so a negative count yields an empty list rather than
                // an error.
                short count = (short) response.readShort();

                siege.queuedEntries = new Vector();
                for (int i = 0; i < count; i++) {
                    siege.queuedEntries.addElement(UnitData.readFrom(response));
                }

                short reportCount = (short) response.readShort();
                siege.reportLines = new Vector();
                for (int i = 0; i < reportCount; i++) {
                    siege.reportLines.addElement(UnitData.readFrom(response));
                }
                loaded = true;
            }
        }
        // A failed send or a missing response shows a warning and pushes no screen; the siege
        // fields keep their old values.
        if (!loaded) {
            showWarning("Nh\u1eadn danh s\u00e1ch k\u1ebf m\u01b0u chi\u1ebfn tr\u01b0\u1eddng l\u1ed7i ");
            return;
        }

        MenuScreen screen = createScreen(135);
        Paginator.create(screen).setSiege(siege);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        try {
            Paginator pag = screen.getPaginator();
            Siege current;
            ScrollList list;
            if (pag != null && (current = pag.getOptions()) != null && (list = screen.findList(13501)) != null) {
                // The list is cleared and rebuilt from copies of the row and header templates.
                list.removeAllChildren();

                Group rowTemplate = (Group) screen.findWidget(13502);
                Label headerTemplate = (Label) screen.findWidget(13506);
                if (rowTemplate != null && headerTemplate != null) {
                    addListEntries(current.queuedEntries, list, rowTemplate, headerTemplate, GameUtil.fillPlaceholder("Ch\u1ec9 l\u1ec7nh %U", "1"));
                    addListEntries(current.reportLines, list, rowTemplate, headerTemplate, GameUtil.fillPlaceholder("Ch\u1ec9 l\u1ec7nh %U", "2"));

                    if (list.selected == null) list.setMinWidth(0);
                    list.relayoutAll();
                }
            }
        } catch (Exception ignored) { }
        push(screen);
    }

    /** Adds a header row, then one row per entry into the list. */
    private static void addListEntries(Vector data, ScrollList list, Group rowTemplate, Label headerTemplate, String title) {
        // An empty or null vector adds nothing, not even its header.
        if (data == null || data.size() <= 0) return;
        Label header = (Label) headerTemplate.copy();
        header.setText(title);
        list.addChild(header);
        for (int i = 0; i < data.size(); i++) {
            UnitData entry = (UnitData) data.elementAt(i);
            if (entry == null) continue;

            Group row = (Group) rowTemplate.copy();
            row.setData(entry);
            Label nameLabel = (Label) row.getChildByKind(13503);
            if (nameLabel != null) {
                nameLabel.setDescription(entry.getTitle());
            }
            list.addChild(row);
        }
    }

    public static void openCapitalMenu(Siege siege) {
        if (siege == null) return;
        siege.clearLists();
        MenuScreen screen = createScreen(143);
        Paginator.create(screen).setSiege(siege);
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        fillInfoPanel(screen);
        push(screen);
    }

}

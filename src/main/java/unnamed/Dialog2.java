/*
 * Static helpers that build and refresh the screens for a clan war and its troops. Each builder
 * gets a screen from createScreen with a numeric layout id, attaches a DialogView bound to a Clan,
 * sets the shared SessionFactory handler, centers it, fills widgets found by numeric id, and calls
 * pushScreen. The refresh methods read the view's observer or selector output and copy widget
 * geometry back into model arrays. They also set bar, text and sprite cells from model values. The
 * menu helpers build parallel label and id vectors for showMenu or showTextMenu, and loadAllyList
 * reads a network response before building its screen.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class Dialog2 {
    private int flags;
    /**
     * Starts at -1 and is set by startAction from its action argument; updateBattle reads it and
     * uses only the values 0 and 1.
     */
    byte mode = -1;
    private Panel2 layout;
    private Hashtable attributes;
    /**
     * Set only by sendOrder, to the dialog that opened the order screen.
     */
    private Dialog2 parent;
    private Dialog2 linkedDialog;
    private Vector children = new Vector();
    private Widget actionButton;
    /**
     * Each builder here assigns SessionFactory.getInstance() to this field before pushing the
     * screen.
     */
    private Session handler;
    private Object data;
    private int mode2;
    private int tag;
    private int count = 0;
    private static Vector pending;
    private static int[][] codeTable;
    private static String[] labels;
    private static int[][] cellGrid;
    private static String[] labelTable;
    private static int[][] activeIds;

    /**
     * Gets the ChatSession from the dialog's view and returns early if the dialog, view or
     * observer is null. Any exception thrown while updating is caught and ignored, so the refresh
     * stops partway without reporting anything. The four bar/text pairs use ids 12005 to 12012.
     */
    public static void refreshStats2(Dialog2 dialog, boolean flag) {
        if (dialog == null) {
            return;
        }
        try {
            DialogView view;
            ChatSession player;
            if ((view = dialog.getView()) == null || (player = view.getObserver()) == null) {
                return;
            }

            BarControl ironBar = (BarControl) dialog.getComponentById(12005);
            if (ironBar != null) {
                // Each bar gets the unit stat and the matching resource count, and the text next
                // to it shows the stat minus the count. For example, unitRange 100 and ironCount
                // 30 set the iron text to "70"; appending "" turns the int into a String.
                ironBar.setProgress(player.unitRange, player.ironCount);
            }
            TextView ironText = (TextView) dialog.getComponentById(12006);
            if (ironText != null) {
                ironText.setText(new StringBuffer().append(player.unitRange - player.ironCount).append("").toString());
            }
            BarControl stoneBar = (BarControl) dialog.getComponentById(12007);
            if (stoneBar != null) {
                stoneBar.setProgress(player.unitMorale, player.stoneCount);
            }
            TextView stoneText = (TextView) dialog.getComponentById(12008);
            if (stoneText != null) {
                stoneText.setText(new StringBuffer().append(player.unitMorale - player.stoneCount).append("").toString());
            }
            BarControl woodBar = (BarControl) dialog.getComponentById(12009);
            if (woodBar != null) {
                woodBar.setProgress(player.unitSpeed, player.woodCount);
            }
            TextView woodText = (TextView) dialog.getComponentById(12010);
            if (woodText != null) {
                woodText.setText(new StringBuffer().append(player.unitSpeed - player.woodCount).append("").toString());
            }
            BarControl silverBar = (BarControl) dialog.getComponentById(12011);
            if (silverBar != null) {
                silverBar.setProgress(player.unitStrength, player.knbCount);
            }
            TextView silverText = (TextView) dialog.getComponentById(12012);
            if (silverText != null) {
                silverText.setText(new StringBuffer().append(player.unitStrength - player.knbCount).append("").toString());
            }

            ItemList list = dialog.getEditField(12001);
            // Geometry is recorded only when flag is set and the list with id 12001 exists, so
            // screen layout is captured once without repeating it on every refresh.
            if (flag && list != null) {
                if (list.selected == null) {
                    list.selectIndex(0);
                }
                // One row of x, y, width and height per list child. A null child leaves its row as
                // zeros, so hitBoxes[i] still matches child index i.
                player.hitBoxes = new int[list.childCount()][4];
                for (int i = 0; i < list.childCount(); i++) {
                    Widget widget = list.getChild(i);
                    if (widget != null) {
                        player.hitBoxes[i][0] = widget.x();
                        player.hitBoxes[i][1] = widget.y();
                        player.hitBoxes[i][2] = widget.getWidth();
                        player.hitBoxes[i][3] = widget.getHeight();
                    }
                }
                TextView gainLabel = (TextView) dialog.getComponentById(12004);
                if (gainLabel != null) {
                    // Only the position of label 12004 is stored, in row 0 of textPos; its size is
                    // not.
                    player.textPos[0][0] = gainLabel.x();
                    player.textPos[0][1] = gainLabel.y();
                }
            }
            if (list != null) {
                // Binds child i to player.getUnit(i) and hides any entry with no unit at that
                // index. The next loop depends on this binding having run first.
                for (int i = 0; i < list.childCount(); i++) {
                    NumberField2 valueField = (NumberField2) list.getChild(i);
                    if (valueField != null) {
                        MonsterGroup troop = player.getUnit(i);
                        if (troop != null) {
                            valueField.setData(troop);
                            valueField.setVisible(true);
                        } else {
                            valueField.setVisible(false);
                        }
                    }
                }
                for (int i = 0; i < list.childCount(); i++) {
                    NumberField2 valueField = (NumberField2) list.getChild(i);
                    if (valueField != null) {
                        MonsterGroup troop = (MonsterGroup) valueField.getData();
                        // Entries left hidden by the loop above still hold whatever data they had
                        // before, so a hidden entry with no earlier data is skipped here and later
                        // entries are still updated.
                        if (troop == null) {
                            continue;
                        }
                        // A destroyed troop (durability 0 or less) shows sprite cell 4 from
                        // player.resources. Otherwise the cell index is the troop's level, and the
                        // last two arguments to setCellWithAlign are always 0 and 3.
                        if (troop.durability <= 0) {
                            valueField.setCellWithAlign(player.resources, 4, 0, 3);
                        } else {
                            valueField.setCellWithAlign(player.resources, troop.level, 0, 3);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Returns false if the dialog, view or selected Clan is missing or if any exception is thrown,
     * and true otherwise. With flag set, it first copies the geometry of list 13001 and labels
     * 13005 to 13007 into the clan. It then picks a sprite for each slot.
     */
    public static boolean refreshFormation(Dialog2 dialog, boolean flag) {
        if (dialog == null) {
            return false;
        }
        try {
            DialogView view;
            Clan army;
            if ((view = dialog.getView()) == null || (army = view.getSelectorOutput()) == null) {
                return false;
            }
            ItemList list = dialog.getEditField(13001);
            if (flag) {
                if (list != null && list.selected == null) {
                    list.selectIndex(0);
                }
                for (int i = 0; list != null && i < list.childCount(); i++) {
                    Widget widget = list.getChild(i);
                    if (widget != null) {
                        // Widget ids 1 to 12 map to slots 0 to 11, and any other id is skipped, so
                        // slotRects only needs 12 rows.
                        int slot = widget.getId() - 1;
                        if (slot >= 0 && slot < 12) {
                            army.slotRects[slot][0] = widget.x();
                            army.slotRects[slot][1] = widget.y();
                            army.slotRects[slot][2] = widget.getWidth();
                            army.slotRects[slot][3] = widget.getHeight();
                        }
                    }
                }
                TextView label = (TextView) dialog.getComponentById(13005);
                if (label != null) {
                    // Only the first HUD position is offset by 2 pixels in both x and y. The other
                    // two use the label position as it is.
                    army.hudPositions[0][0] = label.x() + 2;
                    army.hudPositions[0][1] = label.y() + 2;
                }
                label = (TextView) dialog.getComponentById(13006);
                if (label != null) {
                    army.hudPositions[1][0] = label.x();
                    army.hudPositions[1][1] = label.y();
                }
                label = (TextView) dialog.getComponentById(13007);
                if (label != null) {
                    army.hudPositions[2][0] = label.x();
                    army.hudPositions[2][1] = label.y();
                }
            }
            // Sprites are set only once the clan's sites are loaded; with no sites, the list keeps
            // its current cells.
            if (list != null && army.sites != null) {
                for (int i = 0; i < list.childCount(); i++) {
                    NumberField2 valueField = (NumberField2) list.getChild(i);
                    if (valueField != null) {
                        int slot = valueField.getId() - 1;
                        SpriteSheet sheet = army.spriteSheet;
                        int spriteId;

                        Caravan site = army.findSite(slot);
                        // The checks run in order and the first match wins: a missing or destroyed
                        // site gives 4, slot 0 gives 0, slot 6 gives 11, and a slot without its
                        // prerequisite gives 5. Only after these does the side check apply.
                        if (site == null || site.isDestroyed()) {
                            spriteId = 4;
                        } else if (slot == 0) {
                            spriteId = 0;
                        } else if (slot == 6) {
                            spriteId = 11;
                        } else if (!army.hasPrerequisite(slot)) {
                            spriteId = 5;
                        } else {
                            boolean offensive = army.hasFlag(2);
                            boolean attackZone = Clan.isAttackSide(slot);
                            // Sprite 3 marks a slot on the wrong side: clan flag 2 set while the
                            // slot is not on the attack side, or flag 2 clear while it is. For
                            // example, slot 4 with flag 2 clear and not on the attack side falls
                            // through to the switch and gets sprite 2.
                            if (!offensive && attackZone) {
                                spriteId = 3;
                            } else if (offensive && !attackZone) {
                                spriteId = 3;
                            } else {
                                switch (slot) {
                                    case 3: // '\003'
                                    case 4: // '\004'
                                    case 5: // '\005'
                                    case 9: // '\t'
                                    case 10: // '\n'
                                    case 11: // '\013'
                                        spriteId = 2;
                                        break;

                                    case 1: // '\001'
                                    case 2: // '\002'
                                    case 7: // '\007'
                                    case 8: // '\b'
                                        spriteId = 1;
                                        break;

                                    // Covers any slot id that reaches here without being one of
                                    // the listed values.
                                    default:
                                        spriteId = 4;
                                        break;
                                }
                            }
                        }
                        valueField.setCellWithAlign(sheet, spriteId, 0, 3);
                    }
                }

            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Builds battle screen 131. It sets mode before calling updateBattle because that method
     * branches on mode. pageSize starts at -1 and pageNumber holds the slot.
     */
    public static void startAction(Clan clan, byte action, int slot, int type) {
        if (clan == null) {
            return;
        }
        Dialog2 dialog = createScreen(131);
        Dialog2 dialog2 = dialog;
        Dialog2 dialog3 = dialog2;
        dialog2.handler = SessionFactory.getInstance();
        dialog3.centerRoot();
        byte mode1 = action;
        Dialog2 dialog4 = dialog3;
        dialog3.mode = mode1;
        DialogView view = DialogView.create(dialog4);
        view.pageSize = -1;
        view.pageNumber = slot;
        view.setClan(clan);
        Panel2 body;
        // The number of rows in list 13104 sets how many entries the view shows per page.
        if ((body = dialog4.getEditField(13104)) != null) {
            view.setItemsPerPage(body.childCount());
        }
        ItemList primary = dialog4.getEditField(13110);
        // If list 13110 is missing, the method returns before updateBattle and pushScreen, so the
        // screen is built but never shown.
        if (primary == null) {
            return;
        }
        // Selects the tab whose kind matches type and falls back to the first tab when there is
        // none.
        Widget item = primary.findChildByKind(type);
        if (item != null) {
            primary.selectItem(item);
        } else {
            primary.selectIndex(0);
        }
        updateBattle(dialog4, true);
        pushScreen(dialog4);
    }

    /**
     * Has two modes. With flag set, it updates the title and footer for the selected tab (13111 or
     * 13112), sets view.pageSize, refreshes the view and returns. Without flag, it updates the
     * filter label and fills the rows of list 13104 from the clan's recruits. Any exception
     * returns false.
     */
    public static boolean updateBattle(Dialog2 dialog, boolean flag) {
        if (dialog == null) {
            return false;
        }
        byte mode = dialog.mode;
        try {
            DialogView view;
            if ((view = dialog.getView()) == null) {
                return false;
            }
            Clan war;
            if ((war = view.getSelectorOutput()) == null) {
                return false;
            }
            ItemList list;
            if ((list = dialog.getEditField(13110)) == null) {
                return false;
            }
            if (list.selected == null) {
                list.selectIndex(0);
            }
            int i = list.selected.getId();
            if (flag) {
                TextView titleLabel = (TextView) dialog.getComponentById(13102);
                TextView footerLabel = (TextView) dialog.getComponentById(13103);
                // Tab 13111 with mode 0 shows the site at pageNumber and its durability, binds the
                // footer to action 30050, and copies pageNumber into pageSize. With mode 1 it
                // clears the title, binds the footer to 30058, and sets pageSize to -2.
                if (i == 13111) {
                    if (mode == 0) {
                        Caravan site = war.findSite(view.pageNumber);
                        if (titleLabel != null && site != null) {
                            titleLabel.setText(Formatter.fillPlaceholders("%U  Độ bền: %U",
                                    new String[] {
                                        site.label, new StringBuffer().append(site.durability).append("").toString()}));
                        }
                        if (footerLabel != null) {
                            footerLabel.setVisible(true);
                            footerLabel.setText("V\340o qu\342n \u0111\u1ED9i");
                            dialog.bindAction(footerLabel, 30050);
                        }
                        // With mode 0, pageSize then holds the site index rather than -1 or -2.
                        view.pageSize = view.pageNumber;
                    } else if (mode == 1) {
                        if (titleLabel != null) {
                            titleLabel.setText("");
                        }
                        if (footerLabel != null) {
                            footerLabel.setVisible(true);
                            footerLabel.setText("Lọc");
                            dialog.bindAction(footerLabel, 30058);
                        }
                        view.pageSize = -2;
                    }
                } else if (i == 13112) {
                    if (titleLabel != null) {
                        titleLabel.setText("Quân dự bị sau khi vào quân xuất chiến mới có thể chiến đấu!");
                    }
                    if (footerLabel != null) {
                        footerLabel.setVisible(false);
                    }
                    // Tab 13112 hides the footer and resets pageSize to -1. If the selected tab is
                    // neither 13111 nor 13112, pageSize is left unchanged and the view is still
                    // refreshed.
                    view.pageSize = -1;
                }
                view.refresh();
                return true;
            }

            TextView filterLabel;
            if (mode == 1 && (filterLabel = (TextView) dialog.getComponentById(30058)) != null) {
                // Any negative pageSize, such as the -1 or -2 set above or the -2 "all" entry from
                // showNationList, shows the fixed filter text. A value of 0 or more shows that
                // site's name.
                if (view.pageSize < 0) {
                    filterLabel.setText("Lọc");
                } else {
                    filterLabel.setText(Clan.getSiteName(view.pageSize, true));
                }
            }
            ItemList battleList;
            if ((battleList = dialog.getEditField(13104)) == null) {
                return false;
            }
            if (battleList.selected == null) {
                battleList.selectIndex(0);
            }
            for (int i1 = 0; i1 < battleList.childCount(); i1++) {
                Panel2 panel;
                if ((panel = (Panel2) battleList.getChild(i1)) != null) {
                    int rowId = i1;
                    // one recruit entry per row, none past the end of the list
                    DiplomacyEntry diplomacyEntry = war.recruits != null && !war.recruits.isEmpty()
                            ? rowId >= 0 && rowId < war.recruits.size() ? (DiplomacyEntry) war.recruits.elementAt(rowId) : null
                            : null;
                    // An entry whose state passes Util.testBit(1, ...) is treated as an empty row,
                    // so its panel gets null data and blank labels.
                    if (diplomacyEntry != null && Util.testBit(1, diplomacyEntry.state)) {
                        diplomacyEntry = null;
                    }
                    panel.setData(diplomacyEntry);
                    TextView label = (TextView) panel.findChildByKind(13106);
                    if (label != null) {
                        label.setVisible(false);
                        if (diplomacyEntry != null) {
                            // Builds the row caption from the entry count and name, for example
                            // "[3 người]Name". When flag is 0 or more, the site name is added in
                            // front inside 【】, and the whole caption is colorized when the entry
                            // has an active member.
                            String s = Formatter.fillPlaceholders("[%U người]%U",
                                new String[] {
                                    new StringBuffer().append(diplomacyEntry.countEntries()).append("").toString(), diplomacyEntry.getName()});
                            if (diplomacyEntry.flag >= 0) {
                                s = new StringBuffer().append("\u3010").append(Clan.getSiteName(diplomacyEntry.flag, true)).append("\u3011").append(s).toString();
                            }
                            if (diplomacyEntry.hasActive()) {
                                s = ColorText.colorize(s, 65280);
                            }
                            label.setVisible(true);
                            label.setFormattedText(s);
                        }
                    }

                    Vector leftLabels = new Vector();
                    Vector rightLabels = new Vector();

                    // The selected tab id i is passed so the columns depend on which tab is
                    // showing. Only the left-hand vector is read below.
                    DiplomacyEntry.addColumns(diplomacyEntry, leftLabels, rightLabels, i, false);
                    TextView field2 = (TextView) panel.findChildByKind(13107);
                    if (field2 != null) {
                        String s = null;
                        if (!leftLabels.isEmpty()) {
                            s = (String) leftLabels.elementAt(0);
                        }
                        // A label is shown only when it gets a non-null string, so empty rows have
                        // no column text.
                        field2.setText(s);
                        field2.setVisible(s != null);
                    }
                    field2 = (TextView) panel.findChildByKind(13108);
                    if (field2 != null) {
                        String s = null;
                        if (!leftLabels.isEmpty()) {
                            s = (String) leftLabels.elementAt(1);
                        }
                        field2.setText(s);
                        field2.setVisible(s != null);
                    }

                }
            }
            return true;
        } catch (Exception exception){
            return false;
        }
    }

    /**
     * Builds a text menu about one site of the clan and returns if the clan or site is missing.
     * The options vector and the ids vector grow in step, so option k is paired with id k. The
     * last option uses id -1.
     */
    public static void showCityInfo(Dialog2 dialog, Clan clan, int typ) {
        Caravan site;
        if (clan == null || (site = clan.findSite(typ)) == null) {
            return;
        }
        Vector labels = new Vector();
        Vector ids = new Vector();
        // The first option's wording depends on whether typ is an enemy slot, but either wording
        // uses id 30050.
        boolean isEnemy = clan.isEnemySlot(typ);
        Util.addOption(labels,
                new StringBuffer().append(isEnemy ? "Tiến công" : "Thủ giữ").append(Clan.getSiteName(typ, false)).toString(), ids, 30050);
        Util.addOption(labels, Clan.canManage(Game.localPlayer) ? "Quản lý quân \u0111\u1ED9i" : "Xem quân \u0111\u1ED9i", ids, 30069);
        Util.addOption(labels, Strings.get(4), ids, -1);
        StringBuffer body = new StringBuffer();
        body.append(Formatter.fillPlaceholders("(Cấp %U)\nĐộ bền: %U\nQuân đội: %U\nLính: %U\n",
                new String[] {
                    new StringBuffer().append(site.side).append("").toString(), new StringBuffer().append(site.durability).append("").toString(), new StringBuffer().append(site.type).append("").toString(), new StringBuffer().append(site.category).append("").toString()}));

        // The bonus line comes from GameState.war, not from the clan argument, and is left out
        // when that global is null.
        Clan clan1 = GameState.war;
        Caravan caravan = site;
        String bonusStr = "";

        if (clan1 != null) {
            StringBuffer bonusText = new StringBuffer();
            // A bonus is listed only when both its value and its amount are non-zero. The color is
            // chosen by the sign of the bonus amount, with one color for positive and another for
            // zero or negative.
            if (caravan.attackValue != 0 && caravan.attackBonus != 0) {
                bonusText.append(new StringBuffer().append(ColorText.colorize(Rules.formatBonus(caravan.attackValue, caravan.attackBonus), caravan.attackBonus > 0 ? 65280 : 16711680)).append("  ").toString());
            }
            if (caravan.defenseValue != 0 && caravan.defenseBonus != 0) {
                bonusText.append(new StringBuffer().append(ColorText.colorize(Rules.formatBonus(caravan.defenseValue, caravan.defenseBonus), caravan.defenseBonus > 0 ? 65280 : 16711680)).append("  ").toString());
            }

            if (!Util.isEmpty(bonusText.toString())) {
                // The side word and site name in the bonus line come from the site's rank field,
                // not from typ.
                boolean isEnemy1 = clan1.isEnemySlot(caravan.rank);
                bonusStr = Formatter.fillPlaceholders("Dưới %U %U, %U của mi",
                        new String[]{isEnemy1 ? "Địch" : "Ta", Clan.getSiteName(caravan.rank, false), bonusText.toString()});
            }
        }
        body.append(bonusStr);
        showTextMenu(body.toString(), Util.toArray(labels), ids, SessionFactory.getInstance(), (byte) 19, dialog);
    }

    /**
     * Opens menu kind 27 with the columns that DiplomacyEntry.addColumns builds for the entry.
     * With no list 13110 or no selected tab, it uses tab id 13111 as the default.
     */
    public static void showUnitInfo(Dialog2 dialog, DiplomacyEntry diplomacy) {
        if (dialog == null || diplomacy == null) {
            return;
        }
        Vector labels = new Vector();
        Vector ids = new Vector();
        int slot = 13111;
        int selSlot;
        ItemList list;
        if ((list = dialog.getEditField(13110)) == null || list.selected == null) {
            selSlot = slot;
        } else {
            slot = list.selected.getId();
            selSlot = slot;
        }

        DiplomacyEntry.addColumns(diplomacy, labels, ids, selSlot, true);
        Util.addOption(labels, Strings.get(4), ids, -1);
        showMenu(Util.toArray(labels), ids, -1, SessionFactory.getInstance(), (byte) 27, dialog);
    }

    /**
     * Five battle actions, each with its own id, are followed by a close option with id -1, and
     * the menu opens as kind 28's neighbour, kind 26.
     */
    public static void showBattleMenu(Dialog2 dialog) {
        Vector labels = new Vector();
        Vector ids = new Vector();
        Util.addOption(labels, "Xem chiến \u0111\u1EA5u", ids, 30059);
        Util.addOption(labels, "Quân \u0111\u1ED9i chiến tr\u01b0ờng", ids, 30053);
        Util.addOption(labels, "Mưu lược quân sự ", ids, 30061);
        Util.addOption(labels, "Bảng chiến tr\u01b0ờng", ids, 30054);
        Util.addOption(labels, "Thông tin quốc gia", ids, 30070);
        Util.addOption(labels, Strings.get(4), ids, -1);
        showMenu(Util.toArray(labels), ids, -1, SessionFactory.getInstance(), (byte) 26, dialog);
    }

    /**
     * The "all" entry uses id -2, which matches the negative pageSize that updateBattle treats as
     * no filter. Sites 0 to 11 use their own index as the id. The close entry uses a null id here
     * instead of the -1 used by the other menus.
     */
    public static void showNationList(Dialog2 dialog) {
        Vector labels = new Vector();
        Vector ids = new Vector();
        labels.addElement("Tất cả");
        ids.addElement(new Integer(-2));
        for (int i = 0; i < 12; i++) {
            labels.addElement(Clan.getSiteName(i, true));
            ids.addElement(new Integer(i));
        }
        labels.addElement(Strings.get(4));
        ids.addElement(null);

        showMenu(Util.toArray(labels), ids, -1, SessionFactory.getInstance(), (byte) 28, dialog);
    }

    /**
     * Without a team, only a help window is shown and no screen is built. Otherwise screen 133
     * lists members from Game.getMembers(6). An exception while filling the rows is ignored, but
     * the screen is still pushed.
     */
    public static void showTroopList(Clan clan) {
        if (!Game.localPlayer.hasTeam()) {
            createHelpWindow("Bạn chưa tổ \u0111ội, trong quân đội chỉ có mình bạn!");
            return;
        }
        Dialog2 dialog;
        DialogView.create(dialog = createScreen(133)).setClan(clan);
        Dialog2 dialog2 = dialog;
        dialog.handler = SessionFactory.getInstance();
        dialog.centerRoot();
        dialog2 = dialog;
        if (dialog2 != null) {
            try {
                ItemList unitList;
                if ((unitList = dialog2.getEditField(13301)) != null) {
                    if (unitList.selected == null) {
                        unitList.selectIndex(0);
                    }
                    Vector troops = Game.getMembers(6);

                    for (int i = 0; i < unitList.childCount(); i++) {
                        Unit troop = null;
                        // Rows past the end of the member list get null data, and bindUnitPanel is
                        // still called on them with the same argument 5.
                        if (!Util.isOutOfRange(i, troops)) {
                            troop = (Unit) troops.elementAt(i);
                        }
                        Panel2 unitPanel;
                        (unitPanel = (Panel2) unitList.getChild(i)).setData(troop);
                        bindUnitPanel(unitPanel, troop, 5);
                    }

                }
            } catch (Exception exception) {
            }
        }
        pushScreen(dialog);
    }

    /**
     * Does nothing unless Access.isAllowed() returns true and both the clan and the entry are
     * non-null. The new screen 132 records the calling dialog as its parent, and its view holds
     * both the clan and the entry.
     */
    public static void sendOrder(Clan clan, DiplomacyEntry diplomacy, Dialog2 dialog) {
        if (!Access.isAllowed()) {
            return;
        }
        if (clan == null || diplomacy == null) {
            return;
        }
        Dialog2 screen = createScreen(132);
        Dialog2 dialog3 = dialog;
        screen.parent = dialog3;
        DialogView view;
        (view = DialogView.create(screen)).setClan(clan);
        view.setEntry(diplomacy);
        Dialog2 screen2 = screen;
        screen.handler = SessionFactory.getInstance();
        screen2.centerRoot();
        ItemList list;
        if ((list = screen2.getEditField(13201)) != null) {
            list.selectIndex(0);
        }
        pushScreen(screen2);
    }

    public static void loadAllyList(Clan clan) {
        if (clan == null) {
            return;
        }
        boolean loaded;
        // If the send fails or no response arrives, loaded stays false and only an error help
        // window is shown.
        if (!Network.send(Network.newRequest())) {
            loaded = false;
        } else {
            Packet response;
            if ((response = Network.receive()) == null) {
                loaded = false;
            } else {
                // leading header values are read and skipped
                response.readShort();
                response.readInt();
                response.readInt();
                // After the three skipped header values, the response holds the unit count and
                // then two lists. Each list is a short count followed by that many Diplomacy
                // records, pending first and reserve second. This order must match the sender's
                // layout.
                clan.unitCount = response.readInt();
                // A count that reads as negative makes its loop run zero times, which leaves an
                // empty list.
                short pendingCount = (short) response.readShort();
                clan.pendingList = new Vector();
                for (int i = 0; i < pendingCount; i++) {
                    clan.pendingList.addElement(Diplomacy.read(response));
                }

                short reserveCount = (short) response.readShort();
                clan.reserveList = new Vector();
                for (int i = 0; i < reserveCount; i++) {
                    clan.reserveList.addElement(Diplomacy.read(response));
                }

                loaded = true;
            }
        }
        if (!loaded) {
            createHelpWindow("Nhận danh sách kế mưu chiến trường lỗi ");
            return;
        }
        Dialog2 dialog2;
        DialogView.create(dialog2 = createScreen(135)).setClan(clan);
        Dialog2 dialog3 = dialog2;
        dialog2.handler = SessionFactory.getInstance();
        dialog2.centerRoot();
        if (dialog3 != null) {
            try {
                DialogView view;
                Clan clan3;
                ItemList list2;
                if ((view = dialog3.getView()) != null && (clan3 = view.getSelectorOutput()) != null
                        && (list2 = dialog3.getEditField(13501)) != null) {
                    // The list is cleared before it is rebuilt from templates 13502 and 13506. The
                    // groups are filled only when both templates exist.
                    list2.clearItems();
                    Panel2 panel2;
                    TextView label;
                    if ((panel2 = (Panel2) dialog3.getComponentById(13502)) != null && (label = (TextView) dialog3.getComponentById(13506)) != null) {
                        addOrderGroup(clan3.pendingList, list2, panel2, label, Formatter.fillPlaceholder("Chỉ lệnh %U", "1"));
                        addOrderGroup(clan3.reserveList, list2, panel2, label, Formatter.fillPlaceholder("Chỉ lệnh %U", "2"));
                        if (list2.selected == null) {
                            list2.selectIndex(0);
                        }
                        list2.layoutItems();
                    }
                }
            } catch (Exception exception) {
            }
        }
        pushScreen(dialog2);
    }

    /**
     * Adds nothing for a null or empty vector. Otherwise it adds a copy of the header template
     * with the title, then one copy of the panel template per non-null entry, holding that entry
     * and its description in child 13503. The templates themselves are never added.
     */
    private static void addOrderGroup(Vector vector, ItemList list, Panel2 panel, TextView template, String title) {
        Vector dialogs = vector;
        ItemList itemList = list;
        if (dialogs != null && dialogs.size() > 0) {
            TextView widget = (TextView) template.cloneWidget();
            widget.setText(title);
            itemList.addItem(widget);

            for (int i = 0; i < dialogs.size(); i++) {
                Diplomacy diplo;
                if ((diplo = (Diplomacy) dialogs.elementAt(i)) != null) {
                    Panel2 panel2;
                    (panel2 = (Panel2) panel.cloneWidget()).setData(diplo);
                    TextView nameLabel;
                    if ((nameLabel = (TextView) panel2.findChildByKind(13503)) != null) {
                        nameLabel.setFormattedText(diplo.describe());
                    }
                    itemList.addItem(panel2);
                }
            }
        }
    }

    /**
     * Clears the clan's lists before building map screen 143. updateMilitaryPanel runs before
     * pushScreen, so the screen is filled before it is shown.
     */
    public static void showMap(Clan clan) {
        if (clan == null) {
            return;
        }
        clan.clearLists();
        Dialog2 dialog1;
        DialogView.create(dialog1 = createScreen(143)).setClan(clan);
        dialog1.handler = SessionFactory.getInstance();
        dialog1.centerRoot();
        updateMilitaryPanel(dialog1);
        pushScreen(dialog1);
    }
}

package app.ui;

import java.util.Hashtable;
import java.util.Vector;

/** A menu screen built from a widget layout, with the helpers that fill its lists and rows. */
public final class MenuScreen {
    private MenuScreen parent2;
    private Hashtable attributes;
    private Vector items = new Vector();
    private Group container;
    byte kind = -1;
    private int counter = 0;
    private Object payload;
    private int flags3;
    private Handler controller;

    private static int[][] slotTable;
    private static int[][] altCoordTable;
    private static int[][] flagTable;
    private static String[] labels2;
    private static java.util.Vector pending;

    /**
     * Binds each row of list 11201 to the team at the same index in v. Rows past the end of v are
     * blanked and their 11204 label is hidden. Any exception stops the fill silently.
     */
    public static void fillRoster(MenuScreen group3, Vector v) {
        if (group3 == null) return;
        try {
            ScrollList listElement = (ScrollList) group3.findList(11201);
            if (listElement == null) return;
      // Selecting row 0 when nothing is selected keeps a current row on the list.
      if (listElement.selected == null)  listElement.select(0);

            OpponentTeam enemyData2 = null;
            Group group4 = null;

            for(int i = 0; i < listElement.getChildCount(); ++i) {
                enemyData2 = null;
                if (!Util.isOutOfRange(i, v)) {
                    enemyData2 = (OpponentTeam)v.elementAt(i);
                }
                group4 = (Group)listElement.getChild(i);
                group4.setData(enemyData2);
                Label label = (Label)group4.findChild(11203);
                if (label != null) {
                    label.setText(enemyData2 != null ? enemyData2.getName() : "");
                }

                Label label2 = (Label)group4.findChild(11204);
                if (label2 != null) {
                    label2.setFocusable(enemyData2 != null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens screen 89 only when ConnectionGate allows it. The page size is the number of rows in
     * list 8901, and the screen is pushed only if the Paginator reports teams; otherwise a message
     * is shown instead.
     */
    public static void openMissionTeams() {
        if (!ConnectionGate.canStart())  return;

        MenuScreen root5 = createScreen(89);
        Paginator paging2 = Paginator.create(root5);
        root5.controller = ActionDispatcher.getInstance();
        root5.build();
        Group listGroup = (Group)root5.findList(8901);
        if (listGroup == null) return;

        paging2.setPageSize(listGroup.getChildCount());
        if (!paging2.update()) {
            showMessage("Kh\u00f4ng c\u00f3 \u0111\u1ed9i ng\u0169 \u0111ang l\u00e0m nhi\u1ec7m v\u1ee5!");
            return;
        }
        push(root5);
    }

    /**
     * Same row binding as fillRoster, for list 8901 with child ids 8903 and 8904.
     */
    public static void fillMissionTeams(MenuScreen group3, Vector v) {
        if (group3 == null) return;
        try {
            ScrollList listElement = (ScrollList) group3.findList(8901);
            if (listElement == null) return;
      if (listElement.selected == null)  listElement.select(0);

            OpponentTeam enemyData2 = null;
            Group group4 = null;

            for(int i = 0; i < listElement.getChildCount(); ++i) {
                enemyData2 = null;
                if (!Util.isOutOfRange(i, v)) {
                    enemyData2 = (OpponentTeam)v.elementAt(i);
                }

                group4 = (Group)listElement.getChild(i);
                group4.setData(enemyData2);
                Label label = (Label)group4.findChild(8903);
                if (label != null) {
                    label.setText(enemyData2 != null ? enemyData2.getName() : "");
                }

                Label label2 = (Label)group4.findChild(8904);
                if (label2 != null) {
                    label2.setFocusable(enemyData2 != null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * kind 0 and 1 choose the header text of widget 9303; other values leave it as laid out. Rows
     * are bound only when units is non-empty, and every row is bound with kind 0, whatever this
     * kind is.
     */
    public static void openUnitList(MapItem[] units, byte kind) {
        MenuScreen root4 = createScreen(93);
        root4.kind = kind;

        if (kind == 0) {
            Label label = (Label)root4.findWidget(9303);
            if (label != null) {
                label.setText("Đội áp tiêu");
            }
        } else if (kind == 1) {
            Label label = (Label)root4.findWidget(9303);
            if (label != null) {
                label.setText("Đội quân đội");
            }
        }

        root4.controller = ActionDispatcher.getInstance();
        root4.build();

        MenuScreen root5 = root4;
        if (root5 != null) {
            try {
                ScrollList listElement2;
                if (units != null && units.length > 0 && (listElement2 = root5.findList(9301)) != null) {
                    if (listElement2.selected == null)  listElement2.select(0);

                    MapItem unit = null;

                    for(int i = 0; i < listElement2.getChildCount(); ++i) {
                        unit = null;
                        if (i >= 0 && i <= units.length - 1) {
                            unit = units[i];
                        }
                        Group gl1 = (Group)listElement2.getChild(i);
                        gl1.setData(unit);
                        // Row kind 0 treats every non-null unit as Player2 for the bar and value
                        // label, so units of other types throw and the remaining rows stay
                        // unbound.
                        bindUnitRow(gl1, unit, 0);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        push(root4);
    }


    /**
     * Binds list rows to rows by index. Indexes outside rows get a null item so the row is
     * blanked.
     */
    private static void fillEntries(ScrollList list, Vector rows) {
        if ((list) == null) {
            return;
        }
  if (list.selected == null) {
   list.select(0);
  }
        GameItem item = null;
        Group row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            item = null;
            if (!Util.isOutOfRange(i, rows)) {
                item = (GameItem)rows.elementAt(i);
            }
            row = (Group) list.getChild(i);
            row.setData(item);
            bindEntry(row, item);
        }
    }

    /**
     * Fills an item row. Items with flag 0x200 are shown as empty, and the price fields are filled
     * only for ShopItem or null.
     */
    private static void bindEntry(Group row, GameItem item) {
        if (row == null) {
            return;
        }
        if (item != null && item.hasFlag(0x200)) {
            item = null;
        }

        Label label = null;
        NumberField2 numberField1 = null;
        label = (Label)row.findChild(918);
        if (label != null) {
            label.setText(item != null ? item.name : "");
        }

        numberField1 = (NumberField2)row.findChild(917);
        if (numberField1 != null) {
            numberField1.setFocusable(true);
            numberField1.setIcon(item != null ? (int)item.iconId : -1, item != null ? (int)item.iconGroup : -1);
            numberField1.setFrame(item != null ? (int)item.frameId : -1);
            boolean soldOut = false;
            // A ShopItem with zero stock is drawn grayed but stays focusable.
            if (item instanceof ShopItem && ((ShopItem)item).stock == 0) {
                soldOut = true;
            }
            numberField1.setGrayed(soldOut);
        }

        // A non-shop item stops here, so its price labels keep whatever they showed before.
        if (item != null && !(item instanceof ShopItem)) {
            return;
        }
        ShopItem shopItem = (ShopItem)item;
        label = (Label)row.findChild(911);
        if (label != null) {
            label.setText(shopItem != null ? shopItem.knbCost + "" : "");
        }
        numberField1 = (NumberField2) row.findChild(914);
        if (numberField1 != null) {
            numberField1.setFocusable(true);
        }
        label = (Label)row.findChild(913);
        if (label != null) {
            label.setText(shopItem != null ? shopItem.silverCost + "" : "");
        }
        numberField1 = (NumberField2) row.findChild(916);
        if (numberField1 != null) {
            numberField1.setFocusable(true);
        }
        label = (Label)row.findChild(961);
        if (label != null) {
            label.setText(shopItem != null ? shopItem.getPrice() + "" : "");
        }
        numberField1 = (NumberField2) row.findChild(962);
        if (numberField1 != null) {
            numberField1.setIconIndex(shopItem != null ? shopItem.getDefaultCount() : -1);
        }
    }

    /**
     * Fills a unit row by child id; every id is optional. kind selects the button set: 0 and 5 get
     * one button, 1 the leader-only pair, 2 pets, 3 and 4 heroes, and 6 the sell listing. kind 0
     * expects a Player2 for the bar and value text.
     */
    private static void bindUnitRow(Group rowGroup, MapItem item28, int kind) {
        if (rowGroup == null) {
            return;
        }
        String levelText = null;
        Label textLabel = null;
        String jobText = null;
        String tempT = "";
        BarControl hmpBar = null;
        ClipElement cliper = (ClipElement)rowGroup.findChild(30000);
        if (cliper != null) {
            if (item28 != null) {
                cliper.setContent(Sprite.prepare(item28.getSpriteData(), true));
            }
            cliper.setFocusable(item28 != null);
        }

        Label label = null;
        label = (Label) rowGroup.findChild(30001);
        if (label != null) {
            label.setFlag(16384, false);
            if (item28 != null && item28 instanceof PlayerCharacter) {
                label.setStyle(item28.getNameStyle(), 16384);
            }
            label.setText(item28 != null ? item28.getDisplayName() : "");
            if (item28 instanceof Pet && kind == 2) {
                int color = GameTables.getQualityColor((int)((Pet)item28).colorCode);
                label.colorIndex = color;
            }
        }

        levelText = "";
        jobText = "";
        if (item28 != null) {
            levelText = GameUtil.fillPlaceholder(TextTable.getText(177), item28.getLevel() + "");
            jobText = GameTables.getJobName(item28.getJobId());
        }
        if ((textLabel = (Label) rowGroup.findChild(30002)) != null) {
            textLabel.setText(levelText);
        }
        if ((textLabel = (Label) rowGroup.findChild(30003)) != null) {
            textLabel.setText(jobText);
        }
        if ((textLabel = (Label) rowGroup.findChild(30004)) != null) {
            textLabel.setText(levelText + jobText);
        }
        label = (Label) rowGroup.findChild(30005);
        if (label != null) {
            tempT = "";
            if (item28 != null) {
                // Status 5 uses text 88. Status 3 shows leader or member text; other statuses
                // leave the label empty.
                if (item28.getStatus() == 5) {
                    tempT = TextTable.getText(88);
                } else if (item28.getStatus() == 3) {
                    if (item28.isLeader()) {
                        tempT = "Đội trưởng ";
                    } else if (item28.isMember()) {
                        tempT = "Đội viên";
                    }
                }
            }
            label.setText(tempT);
        }
        if ((hmpBar = (BarControl)rowGroup.findChild(30006)) != null) {
            if (item28 != null) {
                if (kind == 0) {
                    // For kind 0, the bar reads maxValue and currentValue from Player2; other
                    // kinds read stats 29 (max) and 2 (current).
                    hmpBar.setProgress(((Player2)item28).maxValue, ((Player2)item28).currentValue);
                } else {
                    hmpBar.setProgress(item28.getStat(29), item28.getStat(2));
                }
            }
            hmpBar.setFocusable(item28 != null);
        }
        if ((label = (Label) rowGroup.findChild(30007)) != null) {
            if (item28 != null) {
                if (kind == 0) {
                    label.setText(((Player2)item28).currentValue + "/" + ((Player2)item28).maxValue);
                } else {
                    label.setText((item28).getStat(2) + "/" + (item28).getStat(29));
                }
            }
            label.setFocusable(item28 != null);
        }

        if ((label = (Label) rowGroup.findChild(30027)) != null) {
            label.setText(item28 != null ? Util.isEmpty(item28.getGuildName()) ? "--" : item28.getGuildName() : "");
        }
        if ((label = (Label) rowGroup.findChild(30028)) != null) {
            label.setText(item28 != null ? item28.getScore(false) + "" : "");
        }
        if ((label = (Label) rowGroup.findChild(30029)) != null) {
            label.setText(item28 != null ? GameTables.getRegionName((int) item28.getRegion()) : "");
        }
        if ((label = (Label) rowGroup.findChild(30030)) != null) {
            label.setText(item28 != null ? Util.isEmpty(item28.getGroupName()) ? "--" : item28.getGroupName() : "");
        }
        if ((label = (Label) rowGroup.findChild(30031)) != null) {
            label.setText(item28 != null ? GameTables.getRankName(item28.getRank()) : "");
        }

        label = (Label) rowGroup.findChild(30038);
        if (label != null) {
            tempT = "";
            if (item28 != null) {
                switch (item28.getRank()) {
                    case 8: tempT = "Lính"; break;
                    case 9: tempT = "Viện quân"; break;
                }
            }
            label.setText(tempT);
        }
        if ((label = (Label) rowGroup.findChild(11192)) != null) {
            tempT = "";
            if (item28 != null) {
                if (item28.hasState(16)) {
                    tempT = "Đang treo bán";
                } else {
                    tempT = "Chưa bán";
                }
            }
            label.setText(tempT);
        }
        if ((label = (Label) rowGroup.findChild(30037)) != null) {
            // A PlayerCharacter that is not a Player2 passes this check and then fails the cast on
            // the next line; the exception escapes this method.
            if (item28 instanceof Player2 || item28 instanceof PlayerCharacter) {
                label.setText(((PlayerCharacter)item28).owner + "");
            } else {
                label.setText("");
            }
        }
        if ((label = (Label) rowGroup.findChild(30032)) != null) {
            if (item28 instanceof Player2 || item28 instanceof PlayerCharacter) {
                label.setText(((Player2)item28).goods + "");
            } else {
                label.setText("");
            }
        }
        if ((label = (Label) rowGroup.findChild(30033)) != null) {
            if (item28 instanceof PlayerCharacter) {
                label.setText(GameUtil.fillPlaceholder("Chỉ Lệnh ThưX%U", ((PlayerCharacter)item28).weight + ""));
            } else {
                label.setText("");
            }
        }
        if ((label = (Label) rowGroup.findChild(30034)) != null) {
            if (item28 instanceof PlayerCharacter) {
                label.setText(((PlayerCharacter)item28).getOnlineText());
            } else {
                label.setText("");
            }
        }
        if ((label = (Label) rowGroup.findChild(30035)) != null) {
            label.setFocusable(item28 != null);
        }
        if ((label = (Label) rowGroup.findChild(30036)) != null) {
            label.setFocusable(item28 != null);
        }
        // A Hero counts as active when the player has a hero with the same id; a Pet counts when
        // it is the player's active pet.
        boolean active = false;
        if (item28 instanceof Hero) {
            active = Game.player.findHero(((Hero)item28).heroId) != null;
        } else if (item28 instanceof Pet) {
            active = Game.player.getActivePet() == item28;
        }
        Widget busyIcon;
        if ((busyIcon = (NumberField2) rowGroup.findChild(30014)) != null) {
            busyIcon.setFocusable(active);
        }
        if ((label = (Label) rowGroup.findChild(30025)) != null) {
            label.setText(active ? "Đang chiến" : "Đang nghỉ ");
            label.setFocusable(item28 != null);
            if (kind == 4) {
                label.setFocusable(false);
            }
        }
        if ((label = (Label) rowGroup.findChild(30023)) != null) {
            if (item28 instanceof Hero) {
                label.setText(GameTables.getMercenaryFightName(((Hero)item28).fightType));
            } else {
                label.setText("");
            }
        }
        if ((label = (Label) rowGroup.findChild(30022)) != null) {
            if (item28 instanceof Hero) {
                label.setText(((Hero)item28).getStatusText(kind == 4));
            } else {
                label.setText("");
            }
        }
        if ((hmpBar = (BarControl)rowGroup.findChild(30024)) != null) {
            hmpBar.setFocusable(true);
            if (item28 instanceof Hero) {
                hmpBar.setProgress(100, ((Hero)item28).progressValue);
            } else {
                hmpBar.setFocusable(false);
            }
            if (kind == 3) {
                hmpBar.setFocusable(false);
            }
        }
        Group group2 = null;
        group2 = (Group)rowGroup.findChild(30015);
        if (group2 != null) {
            group2.setFocusable(true);
            if (kind == 6) {
                // The condition reduces to: item present and state 16 set, so the price group
                // appears only for listed items.
                if (item28 != null && !(item28 != null && !item28.hasState(16))) {
                    if ((label = (Label) group2.findChild(11193)) != null) {
                        if (item28 instanceof PlayerCharacter) {
                            label.setText("" + ((PlayerCharacter)item28).price);
                        } else {
                            label.setText("");
                        }
                    }
                } else {
                    group2.setFocusable(false);
                }
            } else if (item28 instanceof Hero) {
                bindRange(new int[]{((Hero)item28).ironGoal, ((Hero)item28).battleLog, ((Hero)item28).taskIds}, group2, false);
            } else {
                group2.setFocusable(false);
            }
        }

        // a pet that has no owner or belongs to another player
        boolean owned = false;
        if (item28 != null && item28 instanceof Pet && (((Pet)item28).ownerPlayer == null || ((Pet)item28).ownerPlayer != Game.player)) {
            owned = true;
        }

        group2 = (Group)rowGroup.findChild(30026);
        if (group2 != null) {
            group2.setFocusable(item28 != null);
            Label btnLabel2 = (Label) group2.getChild(0);
            if (btnLabel2 != null) {
                btnLabel2.setFocusable(true);
                if (!owned) {
                    btnLabel2.setText("S\u1eeda");
                    btnLabel2.setActionId(11130);
                } else {
                    btnLabel2.setFocusable(false);
                }
            }
        }

        group2 = (Group)rowGroup.findChild(30008);
        if (group2 == null) {
            return;
        }
        group2.setFocusable(item28 != null);
        // With no item, the action group is hidden and its buttons keep their old text and
        // actions.
        if (item28 == null) {
            return;
        }
        Label btnLabel1 = (Label) group2.getChild(0);
        Label btnLabel2 = (Label) group2.getChild(1);
        Label btnLabel3 = (Label) group2.getChild(2);

        boolean canManage = false;
        switch (kind) {
            case 0:
                if (btnLabel1 != null) {
                    btnLabel1.setText(TextTable.getText(79));
                    btnLabel1.setActionId(11010);
                }
                break;
            case 1:
                // Only the team leader may use the two management buttons in kind 1.
                canManage = Game.player.isLeader();
                if (btnLabel1 != null) {
                    btnLabel1.setFocusable(canManage);
                    btnLabel1.setText(TextTable.getText(21));
                    btnLabel1.setActionId(11015);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setFocusable(canManage);
                    btnLabel2.setText(TextTable.getText(20));
                    btnLabel2.setActionId(11014);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setText(TextTable.getText(79));
                    btnLabel3.setActionId(11010);
                }
                break;
            case 2:
                if (btnLabel1 != null) {
                    btnLabel1.setText(active ? "Nghỉ" : "Chiến");
                    btnLabel1.setActionId(active ? 11132 : 11131);
                    btnLabel1.setFocusable(!owned);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setText("C.Tiết");
                    btnLabel2.setActionId(11133);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setFocusable(!owned);
                    btnLabel3.setText("P.sinh");
                    btnLabel3.setActionId(11134);
                }
                break;
            case 3:
                if (btnLabel1 != null) {
                    btnLabel1.setText(active ? "Nghỉ" : "Chiến");
                    btnLabel1.setActionId(active ? 11132 : 11131);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setText("C.Tiết");
                    btnLabel2.setActionId(11133);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setText("Không thuê");
                    btnLabel3.setActionId(11134);
                }
                break;
            case 4:
                if (btnLabel1 != null) {
                    btnLabel1.setFocusable(false);
                }
                if (btnLabel2 != null) {
                    btnLabel2.setText("C.Tiết");
                    btnLabel2.setActionId(11133);
                }
                if (btnLabel3 != null) {
                    btnLabel3.setText("Thuê");
                    btnLabel3.setActionId(11136);
                }
                break;
            case 5:
                if (btnLabel1 != null) {
                    btnLabel1.setText(TextTable.getText(79));
                    btnLabel1.setActionId(11010);
                }
                break;
            case 6:
                if (btnLabel1 != null) {
                    if (item28.hasState(16)) {
                        btnLabel1.setText("Hạ nhân vật ");
                        btnLabel1.setActionId(11191);
                    } else {
                        btnLabel1.setText("Treo bán");
                        btnLabel1.setActionId(11190);
                    }
                }
                break;
        }
    }

    /**
     * Shows the first two positive values of vals in two label/icon pairs, with the icon index set
     * to the value's position.
     */
    private static void bindRange(int[] vals, Group row, boolean force) {
        if (row == null) {
            return;
        }
        // first and second positive entries; falls back to index 0 and the last index
        int mIdx = 0;
        int MIdx = vals.length - 1;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] > 0) {
                mIdx = i;
                break;
            }
        }
        // If no later positive entry exists, the second index stays at the last index, whose value
        // may be 0 and so stays hidden unless force is set.
        if (mIdx != MIdx) {
            for (int i = mIdx + 1; i < vals.length; i++) {
                if (vals[i] > 0) {
                    MIdx = i;
                    break;
                }
            }
        } else {
            mIdx = 0;
        }
        int m = vals[mIdx]; int mm = mIdx;
        int M = vals[MIdx]; int MM = MIdx;
        Label label = null;
        label = (Label) row.findChild(30016);
        NumberField2 numberField1 = (NumberField2)row.findChild(30019);
        // The check passes when either widget exists, but both are then used, so the layout must
        // provide each pair together.
        if (label != null || numberField1 != null) {
            // A pair is shown when its value is positive or force is true; text and icon change
            // only while it is visible.
            boolean visible = m > 0 || force;
            label.setFocusable(visible);
            numberField1.setFocusable(visible);
            if (visible) {
                label.setText(m + "");
                numberField1.setIconIndex(mm);
            }
        }

        label = (Label) row.findChild(30017);
        numberField1 = (NumberField2) row.findChild(30020);
        if (label != null || numberField1 != null) {
            boolean visible = M > 0 || force;
            label.setFocusable(visible);
            numberField1.setFocusable(visible);
            if (visible) {
                label.setText(M + "");
                numberField1.setIconIndex(MM);
            }
        }
    }

    /**
     * Rebuilds the formation grid on the top screen from the selected team of its Paginator
     * payload. Any failure, including a payload that is not a Paginator, is swallowed and leaves
     * the grid as it was.
     */
    public static void refreshFormation(boolean relayout) {
        try {
            MenuScreen screen = Game.screens.getTop();
            if (screen == null) {
                return;
            }
            Paginator paging = (Paginator) screen.payload;
            if (paging == null) {
                return;
            }
            OpponentTeam team = paging.getSelectedTeam();
            if (team == null) {
                return;
            }
            ScrollList slots = screen.findList(9001);
            if (slots == null) {
                return;
            }
            if (slots.selected == null) {
                slots.select(0);
            }
            // Only with relayout are cleared slots reset and the two players placed into their
            // slot cells; tiles below are refreshed on every call.
            if (relayout) {
                byte[][] grid = team.getSlots();
                for (int i = 0; i < grid.length; i++) {
                    for (int j = 0; j < grid[i].length; j++) {
                        if (grid[i][j] < 0) {
                            // four slots per grid row
                            slots.getChild((i << 2) + j).reset();
                        }
                    }
                }
                PlayerCharacter first = team.getFirstPlayer();
                if (first != null) {
                    Widget cell = slots.getChild(team.getSlotIndex(first));
                    OpponentTeam.placeMember(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), first);
                }
                PlayerCharacter second = team.getSecondPlayer();
                if (second != null) {
                    Widget cell = slots.getChild(team.getSlotIndex(second));
                    OpponentTeam.placeMember(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), second);
                }
                Widget anchor = screen.findWidget(9004);
                // The team origin sits 2 pixels right of and below the 9004 anchor widget.
                team.setOrigin(anchor.getX() + 2, anchor.getY() + 2);
            }
            // Every list child is cast to NumberField2, so a child of another type throws and ends
            // the refresh silently.
            for (int i = 0; i < slots.getChildCount(); i++) {
                NumberField2 cell = (NumberField2) slots.getChild(i);
                if (cell != null) {
                    cell.setTile(team.getTileSet(), team.getTile(i), 0, 3);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same entry checks as refreshFormation, but the selected team must be a TeamFormation;
     * another type throws ClassCastException, which is swallowed.
     */
    public static void refreshFormationBounds(boolean relayout) {
        try {
            MenuScreen screen = Game.screens.getTop();
            if (screen == null) {
                return;
            }
            Paginator paging = (Paginator) screen.payload;
            if (paging == null) {
                return;
            }
            TeamFormation formation = (TeamFormation) paging.getSelectedTeam();
            if (formation == null) {
                return;
            }
            ScrollList slots = screen.findList(9001);
            if (slots == null) {
                return;
            }
            if (slots.selected == null) {
                slots.select(0);
            }
            if (relayout) {
                Widget anchor = screen.findWidget(9004);
                if (anchor != null) {
                    formation.setOrigin(anchor.getX() + 2, anchor.getY() + 2);
                }
            }
            Widget frame = (NumberField2) screen.findWidget(9002);
            if (frame != null) {
                // Row 1 of bounds holds the 9002 frame size and row 2 holds the screen container
                // size; they are written only when the frame exists.
                formation.bounds[1][0] = frame.getWidth();
                formation.bounds[1][1] = frame.getHeight();
                formation.bounds[2][0] = screen.container.getWidth();
                formation.bounds[2][1] = screen.container.getHeight();
            }
        } catch (Exception ignored) {
        }
    }
}

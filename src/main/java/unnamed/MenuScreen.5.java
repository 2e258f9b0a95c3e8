/*
 * Static helpers that fill the rows, labels and buttons of menu screens from game objects. Each
 * public method either builds a screen (createScreen, attach the ActionDispatcher handler,
 * initLayout, fill it, pushScreen) or refreshes a screen that is already showing. Row filling runs
 * through ListMenu children: every child row is bound to the object at the same index, or to null
 * when there is none, and a null clears or hides that row's widgets. fillUnitRow, fillBuildingRow
 * and fillRangeRow find widgets by numeric kind and skip any the layout lacks. The refresh methods
 * read the current screen's data field as a PageNavigator and use its decoder.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

// Static helpers that fill list rows, labels and menus of a screen from units, cards and teams.
// The class's other members are declared elsewhere.
public final class MenuScreen {
    private static int[][] layoutRows;
    private static String[] captionTexts;
    private static int[][] actionRows;
    private static String[] hintTexts;
    private static int[][] slotRows;
    /**
     * Starts at -1 and is set only by showUnitList, which stores its byte argument here before the
     * layout is built.
     */
    byte teamKind = -1;
    private static Vector openScreens;
    private int status = 0;
    private LayoutContainer layout;
    private Hashtable values;
    private MenuScreen parent;
    private Vector children = new Vector<>();
    private ActionHandler handler;
    /**
     * refreshGrid and refreshZoneMap cast this to PageNavigator. Any other type throws inside
     * their try, so the refresh silently does nothing.
     */
    private Object data;
    private int screenId;

    /**
     * Fills list 11201 with one team per row and is a no-op for a null screen or a layout without
     * that list. Every child row is visited, so rows past the end of the teams vector get null,
     * which leaves label 11203 empty and hides marker 11204. Any runtime exception ends the fill
     * early and is swallowed, so rows after the failing one keep their old content.
     */
    public static void updateMembers(MenuScreen screen, Vector teams) {
        if (screen == null) return;
        try {
            ListMenu memberList = screen.getEditField(11201);
            if (memberList == null) return;
            // Selecting row 0 first means the list always has a selected row before rows are
            // bound.
            if (memberList.selected == null) memberList.select(0);
            for (int i = 0; i < memberList.childCount(); i++) {
                TeamBattle team = null;
                if (!MathUtil.isInRange(i, teams)) team = (TeamBattle) teams.elementAt(i);
                LayoutContainer memberRow = (LayoutContainer) memberList.childAt(i);
                memberRow.bindTeamBattle(team);
                LabelWidget nameLabel = (LabelWidget) memberRow.findChildByKind(11203);
                if (nameLabel != null) nameLabel.setText(team != null ? team.getTitle() : "");
                Widget glowFrame = (LabelWidget) memberRow.findChildByKind(11204);
                if (glowFrame != null) glowFrame.setVisible(team != null);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Does nothing unless the session check passes. The screen is only pushed when the first page
     * loads. Otherwise a fixed help message is shown and the built screen is dropped.
     */
    public static void openTeamPanel() {
        if (!SessionChecker.checkSession()) return;
        MenuScreen screen = createScreen(89);
        PageNavigator pager = PageNavigator.create(screen);
        screen.handler = ActionDispatcher.getInstance();
        screen.initLayout();
        LayoutContainer cardRow = screen.getEditField(8901);
        if (cardRow == null) return;
        // The page size equals the number of row widgets the layout defines, so one page exactly
        // fills the card row. For example, a layout with 4 rows pages teams 4 at a time.
        pager.setItemsPerPage(cardRow.childCount());
        if (!pager.loadPage()) {
            createHelpWindow("Kh\u00f4ng c\u00f3 \u0111\u1ed9i ng\u0169 \u0111ang l\u00e0m nhi\u1ec7m v\u1ee5!");
            return;
        }
        pushScreen(screen);
    }
    /**
     * Same pattern as updateMembers, but for list 8901 with name label 8903 and marker 8904. This
     * is the list whose child count sets the page size in openTeamPanel.
     */
    public static void updateTeamRows(MenuScreen screen, Vector teams) {
        if (screen == null) return;
        try {
            ListMenu teamList = screen.getEditField(8901);
            if (teamList == null) return;
            if (teamList.selected == null) teamList.select(0);
            for (int i = 0; i < teamList.childCount(); i++) {
                TeamBattle team = null;
                if (!MathUtil.isInRange(i, teams)) team = (TeamBattle) teams.elementAt(i);
                LayoutContainer memberRow = (LayoutContainer) teamList.childAt(i);
                memberRow.bindTeamBattle(team);
                LabelWidget nameLabel = (LabelWidget) memberRow.findChildByKind(8903);
                if (nameLabel != null) nameLabel.setText(team != null ? team.getTitle() : "");
                Widget memberGlow = (LabelWidget) memberRow.findChildByKind(8904);
                if (memberGlow != null) memberGlow.setVisible(team != null);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Builds screen 93 and keeps the byte argument in teamKind. The title gets one of two fixed
     * texts for 0 and 1; any other value leaves the layout's title unchanged. Each list row gets
     * the roster entry with the same index, or null when the roster is shorter. A null or empty
     * roster skips the fill, so the rows keep their layout defaults.
     */
    public static void showUnitList(Unit[] roster, byte moneyY) {
        MenuScreen screen = createScreen(93);
        screen.teamKind = moneyY;
        LabelWidget title = (LabelWidget) screen.getComponentById(
                9303);
        if (moneyY == 0) {
            if (title != null) title.setText("Đội áp tiêu");
        } else {
            if (moneyY == 1) if (title != null) title.setText("Đội quân đội");
        }
        screen.handler = ActionDispatcher.getInstance();
        screen.initLayout();
        Unit[] captains = roster;
        MenuScreen menuScreen = screen;
        if (menuScreen != null) {
            try {
                ListMenu listCtrl;
                if (captains != null && captains.length > 0 && (listCtrl = menuScreen.getEditField(9301)) != null) {
                    if (listCtrl.selected == null) listCtrl.select(0);
                    for (int i = 0; i < listCtrl.childCount(); i++) {
                        Unit cap = null;
                        if (i >= 0 && i <= captains.length - 1) cap = captains[i];
                        LayoutContainer cardPanel = (LayoutContainer) listCtrl.childAt(i);
                        cardPanel.bindUnit(cap);
                        // Mode 0 casts the unit to Player2 for the HP bar and label. A roster
                        // entry of another type throws there, and the catch below stops the fill
                        // for the remaining rows.
                        fillUnitRow(cardPanel, cap, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
        pushScreen(screen);
    }
    /**
     * Binds each row of the given list to the card at the same index, or to null, and fills it
     * through fillBuildingRow. A null list is ignored.
     */
    private static void bindRows(ListMenu menuBox, Vector teams) {
        if (menuBox == null) return;
        // make sure a row is selected before the rows are filled
        if (menuBox.selected == null) menuBox.select(0);
        for (int i = 0; i < menuBox.childCount(); i++) {
            Card card = null;
            if (!MathUtil.isInRange(i, teams)) card = (Card) teams.elementAt(i);
            LayoutContainer memberRow = (LayoutContainer) menuBox.childAt(i);
            memberRow.bindCard(card);
            fillBuildingRow(memberRow, card);
        }
    }
    /**
     * A card carrying flag 0x200 is shown as an empty row. The name, the attribute cell and the
     * price fields are all filled as if the card were null.
     */
    private static void fillBuildingRow(LayoutContainer position, Card card) {
        if (position == null) return;
        if (card != null && card.hasFlag(0x200)) card = null;
        LabelWidget nameLabel = (LabelWidget) position.findChildByKind(918);
        if (nameLabel != null) nameLabel.setText(card != null ? card.name : "");
        CountCell attrCell = (CountCell) position.findChildByKind(917);
        if (attrCell != null) {
            attrCell.setVisible(true);
            // Colour and tier choose the cell image and rank is the count. A missing card passes
            // -1 to all three, which clears the cell.
            attrCell.setCellIndex(card != null ? card.color : -1, card != null ? card.tier : -1);
            attrCell.setCount(card != null ? card.rank : -1);
            boolean lockFlag = false;
            // Only a MarketItem with zero stock highlights the cell. Every other card, and null,
            // clears the highlight, so a reused row does not keep it.
            if (card instanceof MarketItem && ((MarketItem) card).stockCount == 0) lockFlag = true;
            attrCell.setHighlighted(lockFlag);
        }
        // Price widgets are touched only for empty rows and MarketItems. Another Card subtype
        // leaves them as they were, so a reused row keeps its earlier prices.
        if (card == null || card instanceof MarketItem) {
            MarketItem glowOverlay = (MarketItem) card;
            LabelWidget knbLabel = (LabelWidget) position.findChildByKind(911);
            if (knbLabel != null) knbLabel.setText(glowOverlay != null ? String.valueOf(glowOverlay.knbPrice) + "" : "");
            Widget knbCell = (CountCell) position.findChildByKind(914);
            if (knbCell != null) knbCell.setVisible(true);
            LabelWidget silverLbl = (LabelWidget) position.findChildByKind(913);
            if (silverLbl != null) silverLbl.setText(glowOverlay != null ? String.valueOf(glowOverlay.silverPrice) + "" : "");
            Widget silverCell = (CountCell) position.findChildByKind(916);
            if (silverCell != null) silverCell.setVisible(true);
            LabelWidget descLabel = (LabelWidget) position.findChildByKind(961);
            if (descLabel != null) descLabel.setText(glowOverlay != null ? String.valueOf(glowOverlay.getBaseValue()) + "" : "");
            CountCell typeCell = (CountCell) position.findChildByKind(962);
            if (typeCell != null) typeCell.selectIndex(glowOverlay != null ? glowOverlay.getKind() : -1);
        }
    }
    /**
     * Fills one unit row. displayMode decides where HP is read, which buttons appear and which
     * widgets are hidden. A null unit blanks the texts, hides the sprite, HP, markers and button
     * row, and returns before the buttons are set. Modes that the switch does not handle still
     * fill every label but leave the three buttons as they were.
     */
    private static void fillUnitRow(LayoutContainer slot, Unit unit, int displayMode) {
        if (slot == null) return;
        CameraBlock spriteWidget = (CameraBlock) slot.findChildByKind(30000);
        if (spriteWidget != null) {
            if (unit != null) spriteWidget.setSprite(Animation.copyOf(unit.getSprite(), true));
            spriteWidget.setVisible(unit != null);
        }
        LabelWidget nameLabel = (LabelWidget) slot.findChildByKind(30001);
        if (nameLabel != null) {
            // The flag is cleared first, so a row that earlier showed a Character and is reused
            // for another unit type does not keep the flag.
            nameLabel.setFlagAt(0x4000, false);
            if (unit != null && unit instanceof Character) nameLabel.setFlagsAt(unit.getSpeed(), 0x4000);
            nameLabel.setText(unit != null ? unit.getName() : "");
            // Only pets in mode 2 get their name colour from the tier table, keyed by the pet's
            // element. In other cases the colour is left as it was.
            if (unit instanceof Pet && displayMode == 2) {
                int gradeTier = (int) ((Pet) unit).element;
                int tierColor = GameTables.getColorByTier(gradeTier);
                nameLabel.color = tierColor;
            }
        }
        String powerText = "";
        String gradeText = "";
        if (unit != null) {
            // Text entry 177 is a template whose placeholder is replaced by the unit's power. The
            // combined label below is just the power text followed by the grade name.
            powerText = GameUtils.fillPlaceholder(TextTable.getText(
                    177), unit.getPower() + "");
            int grade = unit.getGrade();
            gradeText = GameTables.getJobName(grade);
        }
        LabelWidget powerLabel = (LabelWidget) slot.findChildByKind(30002);
        if (powerLabel != null) powerLabel.setText(powerText);
        LabelWidget gradeLabel = (LabelWidget) slot.findChildByKind(30003);
        if (gradeLabel != null) gradeLabel.setText(gradeText);
        LabelWidget combinedLabel = (LabelWidget) slot.findChildByKind(30004);
        if (combinedLabel != null) combinedLabel.setText(powerText + gradeText);
        LabelWidget roleLabel = (LabelWidget) slot.findChildByKind(30005);
        if (roleLabel != null) {
            String roleText = "";
            if (unit != null) {
                // Type 5 takes text entry 88. Type 3 shows one of two fixed texts, chosen by
                // whether the unit leads its group or is grouped elsewhere. All other types, and a
                // type 3 unit in neither case, get an empty role.
                if (unit.getType() == 5) {
                    roleText = TextTable.getText(88);
                } else {
                    if (unit.getType() == 3) {
                        if (unit.isGroupLeader()) roleText = "\u0110\u1ed9i tr\u01b0\u1edfng ";
                        else if (unit.isGroupedElsewhere()) roleText = "\u0110\u1ed9i vi\u00ean";
                    }
                }
            }
            roleLabel.setText(roleText);
        }
        ProgressBar hpBar = (ProgressBar) slot.findChildByKind(30006);
        if (hpBar != null) {
            if (unit != null) {
                // Mode 0 reads max and current HP from Player2 fields. The other modes read
                // property 29 as the maximum and property 2 as the current value, and the label
                // below shows them as current/max, for example 40/120.
                if (displayMode == 0) hpBar.setProgress(((Player2) unit).maxHp, ((Player2) unit).currentHp);
                else hpBar.setProgress(unit.getProperty(29), unit.getProperty(2));
            }
            hpBar.setVisible(unit != null);
        }
        LabelWidget hpLabel = (LabelWidget) slot.findChildByKind(30007);
        if (hpLabel != null) {
            if (unit != null) {
                if (displayMode == 0) {
                    hpLabel.setText(((Player2) unit).currentHp + "/" + ((Player2) unit).maxHp);
                } else {
                    hpLabel.setText(unit.getProperty(2) + "/" + unit.getProperty(29));
                }
            }
            hpLabel.setVisible(unit != null);
        }
        LabelWidget labelA = (LabelWidget) slot.findChildByKind(30027);
        if (labelA != null) labelA.setText(unit != null ? MathUtil.isBlank(unit.getLabel()) ? "--" : unit.getLabel() : "");
        LabelWidget labelB = (LabelWidget) slot.findChildByKind(30028);
        if (labelB != null) labelB.setText(unit != null ? String.valueOf(unit.describe(false)) + "" : "");
        LabelWidget levelLabel = (LabelWidget) slot.findChildByKind(30029);
        if (levelLabel != null) levelLabel.setText(unit != null ? GameTables.getRaceName((int) unit.getLevel()) : "");
        LabelWidget captionLabel = (LabelWidget) slot.findChildByKind(30030);
        if (captionLabel != null) captionLabel.setText(unit != null ? MathUtil.isBlank(unit.getCaption()) ? "--" : unit.getCaption() : "");
        LabelWidget factionLabel = (LabelWidget) slot.findChildByKind(30031);
        if (factionLabel != null) factionLabel.setText(unit != null ? GameTables.getRankName(unit.getFaction()) : "");
        LabelWidget typeLabel = (LabelWidget) slot.findChildByKind(30038);
        if (typeLabel != null) {
            String typeText = "";
            // Only factions 8 and 9 have a type text. Every other faction shows an empty label.
            if (unit != null) switch (unit.getFaction()) {
                case 8:
                    typeText = "Lính";
                    break;
                case 9:
                    typeText = "Viện quân";
                    break;
            }
            typeLabel.setText(typeText);
        }
        LabelWidget flagA = (LabelWidget) slot.findChildByKind(11192);
        if (flagA != null) {
            String flagText = "";
            if (unit != null) {
                // Flag 16 also decides the mode 6 price row and the mode 6 button action, so this
                // text and those controls stay consistent.
                if (unit.hasFlag(16)) flagText = "Đang treo bán";
                else flagText = "Chưa bán";
            }
            flagA.setText(flagText);
        }
        LabelWidget ownerLabel = (LabelWidget) slot.findChildByKind(30037);
        if (ownerLabel != null) {
            if (unit instanceof Player2 || unit instanceof Character) ownerLabel.setText(((Character) unit).description + "");
            else ownerLabel.setText("");
        }
        LabelWidget goodsLabel = (LabelWidget) slot.findChildByKind(30032);
        if (goodsLabel != null) {
            if (unit instanceof Player2 || unit instanceof Character) goodsLabel.setText(((Player2) unit).goods + "");
            else goodsLabel.setText("");
        }
        LabelWidget winsLabel = (LabelWidget) slot.findChildByKind(30033);
        if (winsLabel != null) {
            if (unit instanceof Character) winsLabel.setText(GameUtils.fillPlaceholder(
                    "Ch\u1ec9 L\u1ec7nh Th\u01b0X%U", ((Character) unit).wins + ""));
            else winsLabel.setText("");
        }
        LabelWidget priceLabel = (LabelWidget) slot.findChildByKind(30034);
        if (priceLabel != null) {
            if (unit instanceof Character) priceLabel.setText(((Character) unit).getOnlineStatus());
            else priceLabel.setText("");
        }
        Widget firstMarker = (LabelWidget) slot.findChildByKind(30035);
        if (firstMarker != null) firstMarker.setVisible(unit != null);
        Widget secondMarker = (LabelWidget) slot.findChildByKind(30036);
        if (secondMarker != null) secondMarker.setVisible(unit != null);
        boolean inBattle = false;
        // A Creature counts as in battle when the player has a hero with its heroId. A Pet counts
        // as in battle only when it is the same object as the player's current pet. All other
        // units are never in battle.
        if (unit instanceof Creature) inBattle = AccountManager.player.findHero(((Creature) unit).heroId) != null;
        else if (unit instanceof Pet) inBattle = AccountManager.player.getCurrentPet() == unit;
        Widget battleIcon = (CountCell) slot.findChildByKind(30014);
        if (battleIcon != null) battleIcon.setVisible(inBattle);
        LabelWidget stateLabel = (LabelWidget) slot.findChildByKind(30025);
        if (stateLabel != null) {
            stateLabel.setText(inBattle ? "\u0110ang chi\u1ebfn" : "\u0110ang ngh\u1ec9 ");
            stateLabel.setVisible(unit != null);
            // Mode 4 hides the state label after its visibility has been set, so in that mode it
            // is never shown.
            if (displayMode == 4) stateLabel.setVisible(false);
        }
        LabelWidget typeLabel2 = (LabelWidget) slot.findChildByKind(30023);
        if (typeLabel2 != null) {
            if (unit instanceof Creature) typeLabel2.setText(GameTables.getMercenaryFightName(((Creature) unit).fightType));
            else typeLabel2.setText("");
        }
        LabelWidget vitLabel = (LabelWidget) slot.findChildByKind(30022);
        if (vitLabel != null) {
            if (unit instanceof Creature) vitLabel.setText(((Creature) unit).getStatusText(displayMode == 4));
            else vitLabel.setText("");
        }
        ProgressBar vitBar = (ProgressBar) slot.findChildByKind(30024);
        if (vitBar != null) {
            vitBar.setVisible(true);
            // Energy is drawn against a fixed maximum of 100. Non-creatures hide the bar, and mode
            // 3 hides it for all units.
            if (unit instanceof Creature) vitBar.setProgress(100, ((Creature) unit).energy);
            else vitBar.setVisible(false);
            if (displayMode == 3) vitBar.setVisible(false);
        }
        LayoutContainer priceRow = (LayoutContainer) slot.findChildByKind(30015);
        if (priceRow != null) {
            priceRow.setVisible(true);
            if (displayMode == 6) {
                // In mode 6 the price row stays visible only for a unit with flag 16, and shows
                // the price only for a Character. In other modes a Creature's three values go to
                // fillRangeRow with zeros hidden, and non-creatures hide the row.
                if (unit != null && (unit == null || unit.hasFlag(16))) {
                    LabelWidget childCell = (LabelWidget) priceRow.findChildByKind(11193);
                    if (childCell != null) {
                        if (unit instanceof Character) childCell.setText("" + ((Character) unit).price);
                        else childCell.setText("");
                    }
                } else priceRow.setVisible(false);
            } else {
                if (unit instanceof Creature) fillRangeRow(new int[] {((Creature) unit).ironGoal, ((Creature) unit).battleLog, ((Creature) unit).taskIds}, priceRow, false);
                else priceRow.setVisible(false);
            }
        }
        // a pet without an owner or owned by someone else cannot be edited
        boolean foreignPet = false;
        if (unit != null && unit instanceof Pet) {
            Pet pet = (Pet) unit;
            // Comparison is by reference, so only the exact player object counts as owner.
            if (pet.owner == null || pet.owner != AccountManager.player) foreignPet = true;
        }
        LayoutContainer petRow = (LayoutContainer) slot.findChildByKind(30026);
        if (petRow != null) {
            petRow.setVisible(unit != null);
            LabelWidget petSymbol = (LabelWidget) petRow.childAt(0);
            if (petSymbol != null) {
                petSymbol.setVisible(true);
                // The edit link carries action 11130 and is hidden for foreign pets. The row
                // itself is still shown for any non-null unit.
                if (!foreignPet) {
                    petSymbol.setText("S\u1eeda");
                    petSymbol.setAction(11130);
                } else petSymbol.setVisible(false);
            }
        }
        LayoutContainer buttonRow = (LayoutContainer) slot.findChildByKind(30008);
        // The row's children 0, 1 and 2 are the three buttons, each null-checked. The early return
        // for a null unit means button texts and actions are only ever set for a real unit.
        if (buttonRow == null) return;
        buttonRow.setVisible(unit != null);
        if (unit == null) return;
        LabelWidget infoBtn = (LabelWidget) buttonRow.childAt(0);
        LabelWidget actionBtn = (LabelWidget) buttonRow.childAt(1);
        LabelWidget orderBtn = (LabelWidget) buttonRow.childAt(2);
        switch(displayMode) {
            case 0:
                if (infoBtn != null) {
                    infoBtn.setText(TextTable.getText(79));
                    infoBtn.setAction(11010);
                }
                break;
            case 1:
                // In mode 1 the first two buttons appear only when the player can manage. The
                // third button always gets text 79 and action 11010, the same pair that modes 0
                // and 5 give the first button.
                boolean canManage = AccountManager.player.canManage();
                if (infoBtn != null) {
                    infoBtn.setVisible(canManage);
                    infoBtn.setText(TextTable.getText(21));
                    infoBtn.setAction(11015);
                }
                if (actionBtn != null) {
                    actionBtn.setVisible(canManage);
                    actionBtn.setText(TextTable.getText(20));
                    actionBtn.setAction(11014);
                }
                if (orderBtn != null) {
                    orderBtn.setText(TextTable.getText(79));
                    orderBtn.setAction(11010);
                }
                break;
            case 2:
                if (infoBtn != null) {
                    // Modes 2 and 3 make the first button a toggle: action 11132 when the unit is
                    // in battle, 11131 when not. Mode 2 also hides the first and third buttons for
                    // foreign pets.
                    infoBtn.setText(inBattle ? "Nghỉ" : "Chiến");
                    infoBtn.setAction(inBattle ? 11132 : 11131);
                    infoBtn.setVisible(!foreignPet);
                }
                if (actionBtn != null) {
                    actionBtn.setText("C.Tiết");
                    actionBtn.setAction(11133);
                }
                if (orderBtn != null) {
                    orderBtn.setVisible(!foreignPet);
                    orderBtn.setText("P.sinh");
                    orderBtn.setAction(11134);
                }
                break;
            case 3:
                if (infoBtn != null) {
                    infoBtn.setText(inBattle ? "Nghỉ" : "Chiến");
                    infoBtn.setAction(inBattle ? 11132 : 11131);
                }
                if (actionBtn != null) {
                    actionBtn.setText("C.Tiết");
                    actionBtn.setAction(11133);
                }
                if (orderBtn != null) {
                    orderBtn.setText("Không thuê");
                    orderBtn.setAction(11134);
                }
                break;
            case 4:
                // Mode 4 hides the first button. The third button gets action 11136 instead of the
                // 11134 used in modes 2 and 3.
                if (infoBtn != null) infoBtn.setVisible(false);
                if (actionBtn != null) {
                    actionBtn.setText("C.Tiết");
                    actionBtn.setAction(11133);
                }
                if (orderBtn != null) {
                    orderBtn.setText("Thuê");
                    orderBtn.setAction(11136);
                }
                break;
            case 5:
                if (infoBtn != null) {
                    infoBtn.setText(TextTable.getText(79));
                    infoBtn.setAction(11010);
                }
                break;
            case 6:
                if (infoBtn != null) {
                    // Mode 6 chooses between action 11191 for a unit with flag 16 and 11190
                    // otherwise, matching the flag text set earlier.
                    if (unit.hasFlag(16)) {
                        infoBtn.setText("Hạ nhân vật ");
                        infoBtn.setAction(11191);
                    } else {
                        infoBtn.setText("Treo bán");
                        infoBtn.setAction(11190);
                    }
                }
                break;
        }
    }
    /**
     * Shows two entries of the vector. Each entry's value goes into a label and its index selects
     * the cell image. Traced cases: {0,5,3} gives first 5 at index 1 and second 3 at index 2.
     * {4,0,0} gives first 4 at index 0 and second 0 at index 2. {0,0,7} finds only the last slot,
     * so v1 is reset to 0 and the first is 0, the second 7. With showZero false, a zero value
     * hides its label and cell.
     */
    private static void fillRangeRow(int[] vector, LayoutContainer slot, boolean showZero) {
        if (slot == null) return;
        // pick the first two positive entries; without a second one the first and last slots are used
        int v1 = 0;
        int v2 = vector.length - 1;
        for (int i = 0; i < vector.length; i++) {
            if (vector[i] > 0) {
                v1 = i;
                break;
            }
        }
        if (v1 != v2) {
            for (int i = v1 + 1; i < vector.length; i++) {
                if (vector[i] > 0) {
                    v2 = i;
                    break;
                }
            }
        } else v1 = 0;
        // An all-zero vector leaves v1 at 0 and v2 at the last index, so both values are 0 and
        // both pairs are hidden unless showZero is set.
        int level = vector[v1];
        int index = v1;
        int value = vector[v2];
        int role = v2;
        LabelWidget levelLabel = (LabelWidget) slot.findChildByKind(30016);
        CountCell levelCell = (CountCell) slot.findChildByKind(30019);
        if (levelLabel != null || levelCell != null) {
            boolean showLevel = level > 0 || showZero;
            levelLabel.setVisible(showLevel);
            levelCell.setVisible(showLevel);
            if (showLevel) {
                levelLabel.setText(level + "");
                levelCell.selectIndex(index);
            }
        }
        LabelWidget gradeLabel = (LabelWidget) slot.findChildByKind(30017);
        CountCell gradeCell = (CountCell) slot.findChildByKind(30020);
        if (gradeLabel != null || gradeCell != null) {
            boolean showGrade = value > 0 || showZero;
            gradeLabel.setVisible(showGrade);
            gradeCell.setVisible(showGrade);
            if (showGrade) {
                gradeLabel.setText(value + "");
                gradeCell.selectIndex(role);
            }
        }
    }
    /**
     * Refreshes the grid on the current screen from its PageNavigator's TeamBattle decoder. Any
     * null along that chain, or a runtime exception, ends the refresh silently. With reposition
     * set, it also resets blocked cells, places both units and moves the decoder origin. It then
     * always re-skins every cell.
     */
    public static void refreshGrid(boolean reposition) {
        try {
            MenuScreen screen = AccountManager.currentScreen.getInstance();
            if (screen == null) return;
            PageNavigator pageNav = (PageNavigator) screen.data;
            if (pageNav == null) return;
            TeamBattle decoder = pageNav.getDecoder();
            if (decoder == null) return;
            ListMenu listContainer = screen.getEditField(9001);
            if (listContainer == null) return;
            if (listContainer.selected == null) listContainer.select(0);
            if (reposition) {
                byte[][] terrain = decoder.getTerrain();
                for (int row = 0; row < terrain.length; row++) {
                    for (int col = 0; col < terrain[row].length; col++) {
                        if (terrain[row][col] < 0) {
                            // Cells are indexed four per row, so row 1, column 2 maps to child 6.
                            // Only cells whose terrain value is negative are reset.
                            Widget cell = listContainer.childAt((row << 2) + col);
                            cell.reset();
                        }
                    }
                }
                Character character = decoder.getMyUnit();
                if (character != null) {
                    // Each unit is placed at the pixel bounds of the cell holding it. Either unit
                    // may be missing, in which case its placement is skipped.
                    Widget cell = listContainer.childAt(decoder.indexOf(character));
                    TeamBattle.placeUnit(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), character);
                }
                character = decoder.getEnemyUnit();
                if (character != null) {
                    Widget cell = listContainer.childAt(decoder.indexOf(character));
                    TeamBattle.placeUnit(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), character);
                }
                Widget mapBorder = screen.getComponentById(9004);
                // The origin sits 2 pixels inside the frame's top-left corner. A frame at (10, 20)
                // gives an origin of (12, 22).
                decoder.setOrigin(mapBorder.getX() + 2, mapBorder.getY() + 2);
            }
            for (int i = 0; i < listContainer.childCount(); i++) {
                CountCell cell = (CountCell) listContainer.childAt(i);
                // Runs whether or not repositioning happened, so every refresh re-skins each cell
                // from the decoder's image set and the terrain at that index.
                if (cell != null) cell.setCellWithAlign(decoder.getImageSet(), decoder.terrainAt(i), 0, 3);
            }
        } catch (Exception e) {
        }
    }
    /**
     * The same lookup chain as refreshGrid, with the decoder cast to Cutscene. Here repositioning
     * only moves the origin, 2 pixels inside frame 9004. If cell 9002 exists, its size and the
     * whole layout's size are always written into the decoder's grid: row 1 holds the cell's width
     * and height, row 2 the layout's. A missing cell leaves those grid entries unchanged.
     */
    public static void refreshZoneMap(boolean reposition) {
        try {
            MenuScreen menuScreen = AccountManager.currentScreen.getInstance();
            if (menuScreen == null) return;
            PageNavigator textBox = (PageNavigator) menuScreen.data;
            if (textBox == null) return;
            Cutscene decoder = (Cutscene) textBox.getDecoder();
            if (decoder == null) return;
            ListMenu listContainer = menuScreen.getEditField(9001);
            if (listContainer == null) return;
            if (listContainer.selected == null) listContainer.select(0);
            if (reposition) {
                Widget mapFrame = menuScreen.getComponentById(9004);
                if (mapFrame != null) decoder.setOrigin(mapFrame.getX() + 2, mapFrame.getY() + 2);
            }
            Widget glowCell = (CountCell) menuScreen.getComponentById(9002);
            if (glowCell != null) {
                decoder.grid[1][0] = glowCell.getWidth();
                decoder.grid[1][1] = glowCell.getHeight();
                decoder.grid[2][0] = menuScreen.layout.getWidth();
                decoder.grid[2][1] = menuScreen.layout.getHeight();
            }
        } catch (Exception e) {
        }
    }
}

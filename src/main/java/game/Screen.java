package game;
import java.util.Hashtable;
import java.util.Vector;

public final class Screen {
	private static int[][] slotTable;
    private static int[][] altCoordTable;
    private static String[] labels2;
    private static int[][] flagTable;
    byte kind = -1;
    private static Vector pending;
    private int counter = 0;
    private Group container;
    private Hashtable attributes;
    private Screen parent;
    private Screen parent2;
    private Vector items = new Vector<>();
    private Widget cursor;
    private Handler controller;
    private Object payload;
    private int flags3;

    /**
     * Builds screen 94 for one unit, fills every detail widget that exists, then pushes the
     * screen. Widgets the layout lacks are skipped, and any exception while filling stops further
     * filling but still pushes the screen.
     */
    public static void openUnitDetail(MapItem unit, UnitDetail detail) {
        Screen screen1 = createScreen(94);
        Screen screen2 = screen1;
        Screen screen3 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        Paginator pager1;
        (pager1 = new Paginator(screen2)).setRenderer(unit);
        pager1.setDetail(detail);
        screen2.center();
        UnitDetail detail2 = detail;
        Screen screen4 = screen2;
        try {
            Label label1;
            if ((label1 = (Label) screen4.getWidget(9405)) != null) {
                label1.setText(detail2.name);
            }
            Label label2;
            if ((label2 = (Label) screen4.getWidget(9408)) != null) {
                // Text 177 gets the quality as its placeholder value. For example, quality 12 is
                // passed as "12".
                label2.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(detail2.quality).append("").toString()));
            }
            Label label3;
            if ((label3 = (Label) screen4.getWidget(9409)) != null) {
                label3.setText(GameTables.getBuildingShortName(detail2.level));
            }
            Label label4;
            if ((label4 = (Label) screen4.getWidget(9412)) != null) {
                label4.setText(detail2.title);
            }
            Label label5;
            if ((label5 = (Label) screen4.getWidget(9407)) != null) {
                label5.setText(detail2.description);
            }
            Gauge gauge1;
            if ((gauge1 = (Gauge) screen4.getWidget(9403)) != null) {
                gauge1.setValue(detail2.getFirstGauge());
            }
            Gauge gauge2;
            if ((gauge2 = (Gauge) screen4.getWidget(9404)) != null) {
                gauge2.setValue(detail2.getSecondGauge());
            }
            Meter meter1;
            if ((meter1 = (Meter) screen4.getWidget(9411)) != null) {
                meter1.setValue(detail2.primaryMeter);
            }
            Meter meter2;
            if ((meter2 = (Meter) screen4.getWidget(9413)) != null) {
                meter2.setValue(detail2.getSecondaryMeter());
            }
            Label label6;
            if ((label6 = (Label) screen4.getWidget(9414)) != null) {
                label6.setText(detail2.extraText);
            }
            Label label7;
            if ((label7 = (Label) screen4.getWidget(9415)) != null) {
                label7.setText(detail2.footerText);
            }
        } catch (Exception ignored) {}
        push(screen2);
    }

    /**
     * Builds screen 209 with 210 attached as a child, so the tab widgets of both are reachable
     * through getWidget. Without list 20901 the screen is never pushed.
     */
    public static void openTrialScreen(byte mode) {
        Screen screen1;
        Paginator pager1 = Paginator.create(screen1 = createScreen(209));
        pager1.setState(new TrialState());
        Screen screen2 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        int kind1 = 0;
        Screen screen3 = screen1;
        screen1.kind = (byte) kind1;
        screen1.center();
        screen1.attachChild(createScreen(210));
        ScrollList list1;
        if ((list1 = screen1.getScrollList(20901)) == null) {
            return;
        }
        ScrollList list2 = list1;
        list1.setMinWidth(0);
        Object o1 = null;
        Object o2 = null;
        Group group1 = screen1.getScrollList(20911);
        Widget widget1;
        // One paginator section per tab. It is keyed by the tab widget's index and sized by the
        // child count of that tab's list, and it is added only when both the tab widget and the
        // list exist.
        if ((widget1 = screen1.getWidget(20902)) != null && group1 != null) {
            pager1.addSection(widget1.getIndex(), group1.getChildCount(), 0, null);
        }
        Group group2 = screen1.getScrollList(21005);
        Widget widget2;
        if ((widget2 = screen1.getWidget(20903)) != null && group2 != null) {
            pager1.addSection(widget2.getIndex(), group2.getChildCount(), 0, null);
        }
        // Selects the tab first and pushes afterwards. This expects list1.selected to be set by
        // setMinWidth(0) above; if it is still null, the call throws before push.
        ActionDispatcher.selectTab(screen1, list1.selected.getIndex());
        push(screen1);
    }

	/**
	 * When flag is true, the content of the current tab is swapped into the container: both tab
	 * bodies are removed first, then only the selected one is re-added and the layout is redone.
	 */
	public static void refreshStatus(Screen screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            Object o1 = null;
            Screen screen2 = screen;
            Group group = screen.container;
            if (flag) {
                group.removeChild(screen.getWidget(20912), false);
                group.removeChild(screen.getWidget(21001), false);
            }
            // If no tab is selected yet, the default is 20902, the person tab.
            int index = 20902;
            ScrollList list1;
            if ((list1 = screen.getScrollList(20901)) != null && list1.selected != null) {
                index = list1.selected.getIndex();
            }
            if (list1 != null) {
                list1.setSelected(list1.getItemWidget(index));
            }
            if (flag) {
                Widget widget1;
                switch (index) {
                    case 20902: {
                        widget1 = screen.getWidget(20912);
                        group.addChild(widget1);
                        break;
                    }
                    case 20903: {
                        // The 21001 body comes from screen 210. If it has been detached, it is
                        // built again before being re-added.
                        if ((widget1 = screen.getWidget(21001)) == null) {
                            screen.attachChild(createScreen(210));
                            widget1 = screen.getWidget(21001);
                        }
                        group.addChild(widget1);
                        break;
                    }
                    default:
                        break;
                }
                group.relayoutAll();
            }
            switch (index) {
                case 20902:
                    int index1 = 0;
                    Screen screen3 = screen;
                    // kind records the active tab: 0 for person, 1 for members. openTrialScreen
                    // starts it at 0.
                    screen.kind = (byte) index1;
                    Screen.refreshPersonInfo(screen);
                    break;
                case 20903:
                    int index2 = 1;
                    Screen screen4 = screen;
                    screen.kind = (byte) index2;
                    Screen screen5 = screen;
                    if (screen5 == null) {
                        break;
                    }
                    try {
                        ScrollList list2;
                        if ((list2 = (ScrollList) screen5.getWidget(21005)) == null) {
                            break;
                        }
                        if (list2.selected == null) {
                            ScrollList list3 = list2;
                            list2.setMinWidth(0);
                        }
                        Paginator pager1;
                        TrialState state1;
                        if ((pager1 = screen5.getPaginator()) == null || (state1 = pager1.getDecoder()) == null) {
                            break;
                        }
                        // Row i shows member i. Members missing from the state give empty labels,
                        // so stale names do not stay on screen.
                        for (int i2 = 0; i2 < list2.getCount(); ++i2) {
                            Group row;
                            if ((row = (Group) list2.getItemAt(i2)) != null) {
                                PlayerCharacter character1 = state1.getMember(i2);
                                row.bindUnit(character1);
                                Label label1;
                                if ((label1 = (Label) row.getChildByKind(21003)) != null) {
                                    label1.setText((character1 != null) ? character1.getName() : "");
                                }
                                Label label2;
                                if ((label2 = (Label) row.getChildByKind(21004)) != null) {
                                    label2.setText((character1 != null) ? character1.subtitle : "");
                                }
                            }
                        }
                        break;
                    } catch (Exception ignored) {
                        return;
                    }
                default:
                    break;
            }
        } catch (Exception ignored) {}
    }
    /**
     * Fills the person tab from the TrialState held by the paginator. It silently does nothing
     * when list 20911, the paginator or the state is absent.
     */
    public static void refreshPersonInfo(Screen screen) {
        if (screen == null) {
            return;
        }
        try {
            ScrollList list1;
            if ((list1 = (ScrollList) screen.getWidget(20911)) == null) {
                return;
            }
            if (list1.selected == null) {
                ScrollList list2 = list1;
                list1.setMinWidth(0);
            }
            Paginator pager1;
            if ((pager1 = screen.getPaginator()) == null) {
                return;
            }
            TrialState state1;
            if ((state1 = pager1.getDecoder()) == null) {
                return;
            }
            Label label1;
            if ((label1 = (Label) screen.getWidget(20913)) != null) {
                label1.setText(state1.message);
            }
            Label label2;
            if ((label2 = (Label) screen.getWidget(20904)) != null) {
                label2.setText(state1.attempts + "");
            }
            Label label3;
            if ((label3 = (Label) screen.getWidget(20905)) != null) {
                // With no special item the label is cleared rather than left with its old text.
                if (state1.specialItem != null) {
                    label3.setDisplayText(state1.specialItem.describeShort());
                } else {
                    label3.setText("");
                }
            }
            Label label4;
            if ((label4 = (Label) screen.getWidget(20906)) != null) {
                label4.setText(state1.ticketCount + "");
            }
            Label label5;
            if ((label5 = (Label) screen.getWidget(20907)) != null) {
                label5.setText(state1.bonusCount + "");
            }
            int index1 = 0;
            while (index1 < list1.getCount()) {
                Group row1;
                if ((row1 = (Group) list1.getItemAt(index1)) != null) {
                    MapItem unit1 = state1.getAttempt(index1);
                    row1.bindUnit(unit1);
                    Label label6;
                    if ((label6 = (Label) row1.getChildByKind(20909)) != null) {
                        label6.setText((unit1 != null) ? unit1.getName() : "");
                    }
                    Widget widget1;
                    if ((widget1 = (Label) row1.getChildByKind(20910)) != null) {
                        // The action child is focusable only on rows that hold an attempt.
                        if (unit1 != null) {
                            widget1.setFocusable(true);
                        } else {
                            widget1.setFocusable(false);
                        }
                    }
                }
                ++index1;
            }
        } catch (Exception ignored) {}
    }
    /**
     * The page size equals the number of row slots in list 20809, so one page fills the visible
     * rows exactly.
     */
    public static void openMainMenu() {
        Screen screen1;
        Paginator pager1 = Paginator.create(screen1 = createScreen(208));
        Group group1;
        if ((group1 = screen1.getScrollList(20809)) == null) {
            return;
        }
        pager1.setPageSize(group1.getChildCount());
        pager1.setRenderer(new PlayerCharacter());
        pager1.update();
        screen1.center();
        Screen screen2 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        Screen.populateHeader(screen1, true);
        push(screen1);
    }
    /**
     * When flag is true only the header labels are set and the rows are left as they are;
     * openMainMenu uses this on first display.
     */
    public static void populateHeader(Screen screen, boolean flag) {
        try {
            MapItem unit1 = World.player;
            if (screen == null || unit1 == null) {
                return;
            }
            Paginator pager1;
            if ((pager1 = screen.getPaginator()) == null) {
                return;
            }
            PlayerCharacter character1;
            if ((character1 = pager1.getMapper()) == null) {
                return;
            }
            Label label1;
            // The prompt is written only for a player whose quality is below 40; otherwise the
            // label keeps its layout text.
            if ((label1 = (Label) screen.getWidget(11304)) != null && unit1.getQuality() < 40) {
                label1.setText("Ta muốn bái sư");
            }
            Label label2;
            if ((label2 = (Label) screen.getWidget(20801)) != null) {
                label2.setText(flag ? "Phái" : character1.getSortChoiceName());
            }
            Label label3;
            if ((label3 = (Label) screen.getWidget(20803)) != null) {
                label3.setText(character1.getFilterChoiceName());
            }
            ScrollList list1;
            if ((list1 = screen.getScrollList(20809)) == null) {
                return;
            }
            if (list1.selected == null) {
                ScrollList list2 = list1;
                list1.setMinWidth(0);
            }
            if (flag) {
                return;
            }
            int index1 = 0;
            while (index1 < list1.getCount()) {
                Group row1;
                if ((row1 = (Group) list1.getItemAt(index1)) != null) {
                    PlayerCharacter character2 = character1.getSubMember(index1);
                    row1.bindUnit(character2);
                    String text1 = "";
                    if (character2 != null) {
                        text1 = GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(character2.getQuality()).append("").toString()) + GameTables.getBuildingShortName(character2.getLevel());
                    }
                    Label label4 = (Label) row1.getChildByKind(20806);
                    Label label5 = (Label) row1.getChildByKind(20808);
                    // label4 and label5 are two views of the same name. Both are reset first, then
                    // exactly one is left focusable: label5 only when the character lacks state 1.
                    if (label4 != null) {
                        label4.setFocusable(true);
                        if (label5 != null) {
                            // Flags 16384 and 8192 are cleared before being set again, so an
                            // earlier occupant of the row leaves no style behind.
                            label5.setFlag(16384, false);
                            label5.setFlag(8192, false);
                            label5.setFocusable(false);
                        }
                        String text2 = "";
                        label4.setFlag(16384, false);
                        label4.setFlag(8192, false);
                        if (character2 != null) {
                            label4.setAlign(character2.getUpgrade(), 16384);
                            if (Util.testFlag(1, character2.flags)) {
                                label4.setIconMode((byte) 6, 8192);
                            }
                            text2 = character2.getName();
                            if (!character2.hasState(1)) {
                                label4.setFocusable(false);
                                if (label5 != null) {
                                    label5.setFocusable(true);
                                    label5.setAlign(character2.getUpgrade(), 16384);
                                    if (Util.testFlag(1, character2.flags)) {
                                        label5.setIconMode((byte) 6, 8192);
                                    }
                                }
                            }
                        }
                        label4.setText(text2);
                        if (label5 != null) {
                            label5.setText(text2);
                        }
                    }
                    Label label6;
                    if ((label6 = (Label) row1.getChildByKind(20807)) != null) {
                        label6.setText((character2 != null) ? text1 : "");
                    }
                }
                ++index1;
            }
        } catch (Exception ignored) {}
    }
    /**
     * The caller screen is stored as parent. Children of list 240 are detached before the first
     * fill, so the tab labels are rebuilt from shortLabels.
     */
    public static void openDetail(byte kind, Screen screen) {
        Screen screen1 = createScreen(60);
        Paginator pager1 = new Paginator(screen1);
        Screen screen2 = screen1;
        screen1.controller = ActionDispatcher.getInstance();
        byte kind1 = kind;
        Screen screen3 = screen1;
        screen1.kind = kind1;
        Screen screen4 = screen;
        Screen screen5 = screen1;
        screen1.parent = screen4;
        screen1.center();
        ScrollList list1;
        if ((list1 = screen1.getScrollList(240)) == null) {
            return;
        }
        list1.detachChildren();
        Group group1;
        if ((group1 = screen1.getScrollList(6001)) == null) {
            return;
        }
        pager1.setPageSize(group1.getChildCount());
        Screen screen6 = screen1;
        Screen.populateSelection(screen1, (Vector) null, true);
        push(screen1);
    }

    public static void updateSelection(Screen screen, Vector units) {
        Screen.populateSelection(screen, units, false);
    }

    public static void refreshSelection(Screen screen) {
        Screen.populateSelection(screen, null, true);
    }

    /**
     * With flag true only the tab state and pager source change, and rows are not redrawn. With
     * flag false the rows of list 6001 are filled from units. In both cases nothing happens when
     * the selected tab has no text.
     */
    private static void populateSelection(Screen screen, Vector units, boolean flag) {
        if (screen == null) {
            return;
        }

        try {
            Screen screen2 = screen;
            Paginator pager1;
            if ((pager1 = (Paginator) screen.payload) == null) {
                return;
            }
            ScrollList list1;
            if ((list1 = screen.getScrollList(240)) == null) {
                return;
            }
            if (list1.selected == null) {
                ScrollList list2 = list1;
                list1.setMinWidth(0);
            }
            String[] array1 = TextTable.shortLabels;
            ScrollList list3 = list1;
            list1.applyLabels(array1, null, -1);
            list1.updateArrows(screen);
            String text2;
            // Assumes that the selected tab widget is a Label. Anything else throws, and the catch
            // ends the refresh.
            if (Util.isEmpty(text2 = ((Label) list1.selected).getText())) {
                return;
            }
            if (flag) {
                Widget widget1;
                if ((widget1 = screen.getWidget(6005)) != null) {
                    // Widget 6005 can take focus only on the text-126 tab.
                    widget1.setFocusable(text2.equals(TextTable.getText(126)));
                }
                if (text2.equals(TextTable.getText(145))) {
                    boolean flag2 = true;
                    Paginator pager2 = pager1;
                    // Paginator flag 2 is set only on the text-145 tab, which draws from recent
                    // chat players. Other tabs clear flags 2 and 4 instead.
                    pager1.setFlag(flag2, 2);
                    pager1.setSource(ChatMessage.recentPlayers);
                } else {
                    boolean flag3 = false;
                    Paginator pager3 = pager1;
                    pager1.setFlag(flag3, 2);
                    boolean flag4 = false;
                    Paginator pager4 = pager1;
                    pager1.setFlag(flag4, 4);
                }
                pager1.update();
                return;
            }
            ScrollList list4;
            if ((list4 = screen.getScrollList(6001)) == null) {
                return;
            }
            if (list4.selected == null) {
                ScrollList list5 = list4;
                list4.setMinWidth(0);
            }
            boolean flag5 = text2.equals(TextTable.getText(145));
            int index1 = list4.getCount();
            int index2 = 0;
            while (index2 < index1) {
                MapItem unit1 = null;
                // Units carrying flag 64 are only listed on the text-145 tab
                if (!Util.isOutOfRange(index2, units) && (unit1 = (MapItem) units.elementAt(index2)) != null && unit1.hasFlag(64) && !flag5) {
                    unit1 = null;
                }
                ClipPanel panel1;
                if ((panel1 = (ClipPanel) list4.getItemAt(index2)) != null) {
                    panel1.bindUnit(unit1);
                    Label label1 = (Label) panel1.getChildByKind(6002);
                    Label label2 = (Label) panel1.getChildByKind(6006);
                    if (label1 != null) {
                        label1.setFlag(16384, false);
                        label1.setFlag(32768, false);
                        label1.setFocusable(true);
                        if (label2 != null) {
                            label2.setFlag(16384, false);
                            label2.setFlag(32768, false);
                            label2.setFocusable(false);
                        }
                        String text3 = "";
                        if (flag5 && unit1 != null) {
                            text3 = unit1.getName();
                            label1.setAlign(unit1.getUpgrade(), 16384);
                        } else if (unit1 != null) {
                            // Relation 4 takes priority over relation 2. Only characters with
                            // neither relation get upgrade alignment.
                            if (unit1 instanceof PlayerCharacter) {
                                if (((PlayerCharacter) unit1).hasRelation(4)) {
                                    label1.setBadge((byte) 1, 32768);
                                } else if (((PlayerCharacter) unit1).hasRelation(2)) {
                                    label1.setBadge((byte) 0, 32768);
                                } else {
                                    label1.setAlign(unit1.getUpgrade(), 16384);
                                }
                                text3 = ((PlayerCharacter) unit1).getDisplayName(true);
                                if (!unit1.hasState(1)) {
                                    label1.setFocusable(false);
                                    if (label2 != null) {
                                        label2.setFocusable(true);
                                        label2.setAlign(unit1.getUpgrade(), 16384);
                                    }
                                }
                            } else {
                                text3 = unit1.getName();
                            }
                        }
                        boolean flag6 = false;
                        // Characters that have an icon name get a colored display name.
                        if (unit1 instanceof PlayerCharacter && !Util.isEmpty(unit1.getIconName())) {
                            flag6 = true;
                        }
                        if (flag6) {
                            // 16776960 is 0xFFFF00.
                            label1.setDisplayText(ColorText.colorize(text3, 16776960));
                        } else {
                            label1.setDisplayText(text3);
                        }
                        if (label2 != null) {
                            label2.setText(text3);
                        }
                    }
                    Widget widget2;
                    if ((widget2 = (Label) panel1.getChildByKind(6003)) != null) {
                        widget2.setFocusable(unit1 != null);
                    }
                    Widget widget3;
                    if ((widget3 = (Label) panel1.getChildByKind(6004)) != null) {
                        widget3.setFocusable(unit1 != null);
                    }
                }
                ++index2;
            }
        } catch (Exception ignored) {}
    }
    /**
     * The listener added to the container is a TextBubble two thirds of the screen width wide, for
     * example 160 when the width is 240. populateRelations later looks for it at listener index 0.
     */
    public static void openPanel(Player2 player, int mode) {
        Screen screen1;
        (screen1 = createScreen(72)).payload = player;
        screen1.controller = ActionDispatcher.getInstance();
        screen1.center();
        screen1.container.addListener(new TextBubble(Game.screenWidth / 3 << 1, 2, true));
        Screen.populateRelations(screen1, true, mode);
        push(screen1);
    }
    public static void refreshPanel(Screen screen) {
        Screen.populateRelations(screen, false, -1);
    }
    /**
     * The initial call fills the profile labels and the action buttons. Later calls, with initial
     * false, only update the item tooltip for the current selection. The last branch after an
     * initial fill is reached only when listener 0 is a ViewArea.
     */
    private static void populateRelations(Screen screen, boolean initial, int mode) {
        if (screen == null) {
            return;
        }
        try {
            PlayerCharacter character1;
            if ((character1 = (PlayerCharacter) screen.payload) == null) {
                return;
            }
            ScrollList list1;
            if ((list1 = screen.getScrollList(30)) == null) {
                return;
            }
            if (initial) {
                Label label1;
                if ((label1 = (Label) screen.getWidget(7202)) != null) {
                    label1.setText(character1.getName() + character1.getDisplayId(true));
                }
                Label label2;
                if ((label2 = (Label) screen.getWidget(7203)) != null) {
                    label2.setText(character1.getQuality() + "");
                }
                Label label3;
                if ((label3 = (Label) screen.getWidget(7204)) != null) {
                    label3.setText(GameTables.getBuildingShortName(character1.getLevel()));
                }
                Label label4;
                if ((label4 = (Label) screen.getWidget(7205)) != null) {
                    // An empty nation falls back to "Không".
                    label4.setText(!Util.isEmpty(character1.nationName) ? character1.nationName : "Không");
                }
                Label label5;
                if ((label5 = (Label) screen.getWidget(7206)) != null) {
                    label5.setText(character1.ownerName);
                }
                Label label6;
                if ((label6 = (Label) screen.getWidget(7207)) != null) {
                    String text1;
                    if (Util.isEmpty(text1 = character1.getCaption())) {
                        text1 = "Không";
                    }
                    label6.setText(text1);
                }
                Label label7;
                if ((label7 = (Label) screen.getWidget(7208)) != null) {
                    label7.setText(character1.getStatusText());
                }
                Label label8;
                if ((label8 = (Label) screen.getWidget(7209)) != null) {
                    label8.setText(character1.rankLevel + "");
                }
                Label label9;
                if ((label9 = (Label) screen.getWidget(7211)) != null) {
                    String text2;
                    if (Util.isEmpty(text2 = character1.getDetail())) {
                        text2 = "Không";
                    }
                    label9.setText(text2);
                }
                Label label10;
                if ((label10 = (Label) screen.getWidget(7212)) != null) {
                    label10.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(character1.getQuality()).append("").toString()) + GameTables.getBuildingShortName(character1.getLevel()));
                }
                Label label11;
                if ((label11 = (Label) screen.getWidget(7213)) != null) {
                    label11.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(character1.getSpeed()).append("").toString()));
                }
                Gauge gauge1;
                if ((gauge1 = (Gauge) screen.getWidget(33)) != null) {
                    Icon icon1;
                    gauge1.setValue(Icon.fromSprite(icon1 = character1.getIcon(), true));
                }
                Screen.setCharacterHeader(screen, character1.linkedCharacter);
                if (list1.selected == null) {
                    ScrollList list2 = list1;
                    list1.setMinWidth(0);
                }
                Group group1;
                if ((group1 = screen.getScrollList(7210)) != null) {
                    Vector vector1 = PlayerCharacter.buildRelationList(character1, mode);
                    Widget widget1 = null;
                    int index1 = 0;
                    // All action buttons are disabled first, so only the actions returned for this
                    // mode end up enabled.
                    while (index1 < group1.getChildCount()) {
                        widget1 = (Label) group1.getChild(index1);
                        widget1.setFocusable(false);
                        ++index1;
                    }
                    index1 = 0;
                    while (index1 < vector1.size()) {
                        int num1;
                        // 11011 has no widget of its own. It reuses button 11001 in mode 2 or
                        // 11002 in mode 3 with new text. In any other mode widget1 still holds the
                        // last button from the loop above, which gets null text.
                        if ((num1 = ((Integer) vector1.elementAt(index1)).intValue()) == 11011) {
                            String text3 = null;
                            if (mode == 2) {
                                widget1 = group1.getChildByKind(11001);
                                text3 = "Xóa bạn";
                            } else if (mode == 3) {
                                widget1 = group1.getChildByKind(11002);
                                text3 = "Hủy ẩn";
                            }
                            if (widget1 != null) {
                                widget1.setFocusable(true);
                                ((Label) widget1).setText(text3);
                                // The action id is stored on the button so the dispatcher can read
                                // it.
                                widget1.setData(new Integer(num1));
                            }
                        } else if ((widget1 = group1.getChildByKind(num1)) != null) {
                            widget1.setFocusable(true);
                            widget1.setData(new Integer(num1));
                        }
                        ++index1;
                    }
                }
            }
            if (!initial) {
                Screen screen1;
                Object o1;
                // The tooltip is updated only when listener 0 is the bubble added by openPanel.
                if (!((o1 = (screen1 = screen).container.getListener(0)) instanceof TextBubble)) {
                    return;
                }
                TextBubble bubble1 = (TextBubble) o1;
                Widget widget2;
                if ((widget2 = list1.selected) == null) {
                    return;
                }
                GameItem item1 = (GameItem) widget2.getData();
                int index3;
                // Tabs 3, 8, 9, 10 and 17 clear this flag; every other selected index passes true
                // to setContent.
                boolean flag2 = (index3 = list1.index) != 3 && index3 != 8 && index3 != 9 && index3 != 10 && index3 != 17;
                String text4 = (item1 == null) ? null : item1.describe(character1, bubble1.getIcon(8), true);
                bubble1.setContent(text4, widget2, flag2, 2);
                bubble1.setBody(TextBubble.create(text4));
                return;
            }
            Screen screen2;
            Object o2;
            if ((o2 = (screen2 = screen).container.getListener(0)) == null || !(o2 instanceof ViewArea)) {
                return;
            }
            Widget widget3 = list1.getItemAt(list1.index);
            ((ViewArea) o2).addItem(widget3);
        } catch (Exception ignored) {}
    }
    public static void refreshHeader(Screen screen) {
        if (screen == null) {
            return;
        }
        Screen screen3;
        Player2 character1;
        // payload must hold a PlayerCharacter; any other type throws a ClassCastException here,
        // and this method has no catch.
        if ((character1 = (PlayerCharacter) (screen3 = screen).payload) == null) {
            return;
        }
        Label label1;
        if ((label1 = (Label) screen.getWidget(11316)) != null) {
            if (screen.hasFlag(8192)) {
                label1.setText("Đóng");
            } else {
                label1.setText("Tra");
            }
            Screen.setCharacterHeader(screen, character1.linkedCharacter);
        }
    }
    /**
     * When flag is true the rows are rebuilt from the pager's vector with the leader first. In
     * every call the header row 15403 is then bound to the selected unit.
     */
    public static void refreshList(Screen screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            Paginator pager1;
            if ((pager1 = screen.getPaginator()) == null) {
                return;
            }
            Vector vector1;
            // An empty or missing vector leaves the list as it is.
            if ((vector1 = (Vector) pager1.payload) == null || vector1.size() <= 0) {
                return;
            }
            ScrollList list1;
            if ((list1 = screen.getScrollList(15401)) == null) {
                return;
            }
            if (list1.selected == null) {
                ScrollList list2 = list1;
                list1.setMinWidth(0);
            }
            Object o1 = null;
            Object o2 = null;
            if (flag) {
                // Move the leader to the front of the list
                int index1 = 0;
                while (index1 < vector1.size()) {
                    MapItem unit1;
                    if ((unit1 = (MapItem) vector1.elementAt(index1)) != null && unit1.isLeader()) {
                        vector1.removeElement(unit1);
                        vector1.insertElementAt(unit1, 0);
                        break;
                    }
                    ++index1;
                }
                index1 = 0;
                while (index1 < list1.getCount()) {
                    MapItem unit2 = null;
                    // Rows past the end of the vector are bound to null, so leftover rows from an
                    // earlier, longer list are cleared.
                    if (!Util.isOutOfRange(index1, vector1)) {
                        unit2 = (MapItem) vector1.elementAt(index1);
                    }
                    Group row1;
                    (row1 = (Group) list1.getItemAt(index1)).bindUnit(unit2);
                    MapItem unit3 = unit2;
                    Group row2 = row1;
                    Screen.bindUnitRow(row1, unit3, -1);
                    ++index1;
                }
            }
            Group row3 = (Group) screen.getWidget(15403);
            // Runs on every call, even when flag is false. If nothing is selected, or row 15403 is
            // missing, the exception is swallowed and the header row is left as it was.
            MapItem unit4 = (MapItem) list1.selected.getData();
            Group row4 = row3;
            Screen.bindUnitRow(row3, unit4, -1);
        } catch (Exception ignored) {}
    }
}

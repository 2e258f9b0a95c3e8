/*
 * Builds and refreshes menu screens. Static openers create a screen from a numeric layout id,
 * attach the shared ActionDispatcher as handler, lay the screen out and push it. The fill and
 * refresh helpers look up widgets by numeric id and write text, colour, icons and attached data
 * into them. Many labels keep their current choice as a Byte or String in their data slot, and the
 * helpers store a default when that slot is null so later reads can cast it directly. Market
 * screens keep a PageNavigator in the screen's data field, which the helpers rebuild and refresh
 * after updating labels. Every fill and refresh helper except enableButtons runs inside a try
 * block that drops any exception, so a missing or wrongly typed widget ends that update quietly.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] idTable;
    private static String[] nameTable;
    private static int[][] valueTable;
    private static String[] labelTable;
    private static int[][] boundsTable;
    private static Vector screenList;
    private int index = 0;
    private Vector children = new Vector<>();
    private Widget actionButton;
    /**
     * Each opener sets this to ActionDispatcher.getInstance() before calling relayout.
     */
    private Callback handler;
    /**
     * The market helpers cast this to PageNavigator and return early when it is null.
     */
    private Object data;
    /**
     * Container whose children enableButtons removes and re-adds; openOrderScreen also sets its
     * decoration.
     */
    private LayoutContainer layout;
    private MenuScreen parent2;
    /**
     * Widgets keyed by Integer id. enableButtons compares these keys with a template screen's keys
     * to decide which widgets to copy in.
     */
    private Hashtable attributes;
    private int count;

    /**
     * Writes a caption into the first label and a value text into the second label of each row in
     * list 15001, choosing the value by the row's own id. Value defaults are quality 3, the
     * player's level tier, type 0 and an empty name. Each default is stored back in the row, so
     * later calls and other helpers read the same value.
     */
    public static void fillItemRows(MenuScreen screen) {
        if (screen == null) return;
        try {
            final ListMenu lm = screen.getEditField(15001);
            if (lm == null) return;
            // Gives the list a current row before its rows are rewritten.
            if (lm.selected == null) {
                lm.select(0);
            }
            final String[] texts = new String[]{"Ch\u1ecdn", "Ph\u1ea9m ch\u1ea5t", "Lv", "Lo\u1ea1i", "K\u1ebft h\u1ee3p t\u00ean"};
            LabelWidget lbl;
            for (int i = 0; i < lm.getItemCount(); ++i) {
                LayoutContainer elm = (LayoutContainer) lm.getChild(i);
                if (elm != null) {
                    Object obj = elm.getData();
                    final int id = elm.getId();
                    if ((lbl = (LabelWidget) elm.getChild(0)) != null) {
                        // Only the first five rows get a caption, one per array entry; any row
                        // from the sixth on gets an empty caption.
                        lbl.setText(i < texts.length ? texts[i] : "");
                    }
                    // A row without a second label keeps its caption and gets no value text.
                    if ((lbl = (LabelWidget) elm.getChild(1)) == null) {
                        continue;
                    }
                    String v = "";
                    // A row id with no case leaves v empty, so its value label is blanked.
                    switch (id) {
                        case 15003: {
                            if (obj == null) {
                                obj = new Byte((byte) 3);
                                elm.setData(obj);
                            }
                            byte b = ((Byte) obj).byteValue();
                            // The label colour follows the quality byte, so the colour and the
                            // quality name always come from the same value.
                            lbl.color = GameTables.getQualityColor((int) b);
                            v = GameTables.getQualityName(b, false);
                            break;
                        }
                        case 15004: {
                            byte b = 0;
                            if (obj == null) {
                                // Level tier: the player's level divided by ten, rounded up
                                b = AccountManager.currentPlayer.getLevel();
                                // Example: level 25 gives 25/10 = 2 plus 1 for the remainder 5, so
                                // tier 3; level 30 gives 3 with no remainder, so also tier 3.
                                b = (byte) (b / 10 + (b % 10 > 0 ? 1 : 0));
                                elm.setData(new Byte(b));
                            } else {
                                b = ((Byte) obj).byteValue();
                            }
                            v = GameTables.getLevelRangeText(b);
                            break;
                        }
                        case 15005: {
                            byte b = 0;
                            if (obj == null) {
                                b = 0;
                                elm.setData(new Byte(b));
                            } else {
                                b = ((Byte) obj).byteValue();
                            }
                            v = GameTables.getTypeName(b);
                            break;
                        }
                        case 15006: {
                            String txtObj = null;
                            if (obj == null) {
                                txtObj = "";
                                elm.setData(txtObj);
                            } else {
                                txtObj = (String) obj;
                            }
                            v = txtObj;
                            break;
                        }
                    }
                    lbl.setText(v);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Re-renders labels 15005, 15003, 15004 and 15006 from their stored data, then rebuilds the
     * navigator's request and refreshes it. The defaults are type 0, quality 3, level 0 and an
     * empty string. Unlike fillItemRows, the level here defaults to 0 rather than the player's
     * tier.
     */
    public static void refreshSummary(MenuScreen screen) {
        if (screen == null) return;
        try {
            final PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) return;
            LabelWidget lw;
            if ((lw = (LabelWidget) screen.getComponentById(15005)) != null) {
                if (lw.getData() == null) {
                    lw.setData(new Byte((byte) 0));
                }
                lw.setText(GameTables.getTypeName(((Byte) lw.getData()).byteValue()));
            }
            if ((lw = (LabelWidget) screen.getComponentById(15003)) != null) {
                if (lw.getData() == null) {
                    lw.setData(new Byte((byte) 3));
                }
                final byte b = ((Byte) lw.getData()).byteValue();
                lw.color = GameTables.getQualityColor((int) b);
                lw.setText(GameTables.getQualityName(b, false));
            }
            if ((lw = (LabelWidget) screen.getComponentById(15004)) != null) {
                if (lw.getData() == null) {
                    lw.setData(new Byte((byte) 0));
                }
                lw.setText(GameTables.getLevelRangeText(((Byte) lw.getData()).byteValue()));
            }
            if ((lw = (LabelWidget) screen.getComponentById(15006)) != null) {
                if (lw.getData() == null) {
                    lw.setData((Object) new String(""));
                }
                lw.setText(lw.getData().toString());
            }
            // The labels are seeded first, so any data they hold is already set when the screen is
            // handed to buildRequest. Flag 1024 is the alternate flag stored by openOrderScreen.
            nav.data = MarketItem.buildRequest(screen, screen.hasFlag(1024));
            // Bits 2 and 4 are cleared before refresh here, while fillSummaryView sets bit 2
            // instead.
            nav.setStateBit(false, 2);
            nav.setStateBit(false, 4);
            nav.refresh();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds order layout 68, or layout 207 when alternate is true. The navigator is created
     * before the handler is attached. alternate is stored as flag 1024, which switchTab and
     * showDetail read back later. The screen is pushed only after its first tab has been filled.
     */
    public static void openOrderScreen(boolean alternate) {
        AccountManager.applyState(AccountManager.currentPlayer.getState());
        int screenId = 68;
        if (alternate) {
            screenId = 207;
        }
        final MenuScreen ms = createScreen(screenId);
        PageNavigator.create(ms);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        ms.setFlagBits(alternate, 1024);
        // The decoration width is two thirds of the screen width, computed as a third shifted left
        // by one. For example, a width of 240 gives 80 << 1 = 160.
        ms.layout.setDecoration(new Canvas2((GameCanvas.screenWidth / 3) << 1, 2, true));
        if (alternate) {
            // reload is passed as the inverse of alternate.
            switchTab(ms, false);
        } else {
            switchTab(ms, true);
        }
        pushScreen(ms);
    }

    /**
     * Reads the text of the selected tab in list 240, swaps panels for it through enableButtons,
     * and then fills the tab. Tab texts are compared with TextTable entries 62, 113, 114 and 115.
     * A text that matches none of them only gets the panel swap and the dispatcher update. The
     * reload branches also need flag 1024 to be set.
     */
    public static void switchTab(MenuScreen screen, boolean reload) {
        if (screen == null) return;
        try {
            final ListMenu lm = screen.getEditField(240);
            if (lm == null) {
                return;
            }
            // Re-selecting the current index makes lm.selected match selectedIndex before its text
            // is read.
            lm.select(lm.selectedIndex);
            final LabelWidget lbl;
            if ((lbl = (LabelWidget) lm.selected) == null) return;
            final String cmd = lbl.getText();
            enableButtons(screen, cmd);
            ActionDispatcher.updateScreen(screen);
            final boolean b = screen.hasFlag(1024);
            final PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) return;
            final ListMenu nlm = (ListMenu) screen.getComponentById(20704);
            // For tab 62 with reload and flag 1024 set, the navigator takes its item count from
            // list 20704 and is refreshed once without the type list. showDetail then runs again
            // with showTypes set, whether or not reload is true.
            if (cmd.equals(TextTable.getText(62))) {
                if (reload && nlm != null && b) {
                    nav.setItemCount(nlm.getItemCount());
                    showDetail(screen, false, b);
                    nav.refresh();
                }
                showDetail(screen, true, screen.hasFlag(1024));
                return;
            }
            if (cmd.equals(TextTable.getText(113))) {
                bindItem(screen, AccountManager.currentPlayer, true);
                return;
            }
            // Tabs 114 and 115 rebuild the category rows and heading through setActionButton. On
            // reload with flag 1024 set, they clear the selected card and request data for the tab
            // text.
            if (cmd.equals(TextTable.getText(114))) {
                setActionButton(screen, cmd);
                bindItem(screen, AccountManager.currentPlayer, true);
                if (reload && b) {
                    nav.setSelected((Card) null);
                    ActionDispatcher.requestData(screen, cmd);
                }
                return;
            }
            if (cmd.equals(TextTable.getText(115))) {
                setActionButton(screen, cmd);
                fillCardList(screen, true);
                if (reload && b) {
                    nav.setSelected((Card) null);
                    ActionDispatcher.requestData(screen, cmd);
                }
                return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Takes every switchable panel out of the screen's layout, re-adds the panels that belong to
     * cmd, and then relayouts. Panels the screen lacks are copied in from template layouts 67, 2
     * and 70. Only widgets whose id key is absent from this screen are copied, so existing widgets
     * are kept. This method has no try block, so its exceptions reach the caller. A null layout
     * returns with no change.
     */
    public static void enableButtons(MenuScreen screen, String cmd) {
        final LayoutContainer lc = screen.layout;
        if (lc == null) return;
        final MenuPanel tl1 = (MenuPanel) screen.getComponentById(6811);
        // Every panel is removed first, so that only the panels picked for cmd end up in the
        // layout.
        lc.removeChild(tl1, false);
        final MenuPanel tl2 = (MenuPanel) screen.getComponentById(6812);
        lc.removeChild(tl2, false);
        MenuPanel tl3 = null;
        if ((tl3 = (MenuPanel) screen.getComponentById(39)) == null) {
            // Copy the widgets this screen lacks from the template screen
            final MenuScreen ms = createScreen(67);
            final Enumeration enu = ms.attributes.keys();
            Integer key = null;
            while (enu.hasMoreElements()) {
                key = ((Integer) enu.nextElement());
                if (screen.attributes.get(key) == null) {
                    screen.addComponent((Widget) ms.attributes.get(key));
                }
            }
            tl3 = (MenuPanel) screen.getComponentById(39);
        }
        // If panel 39 was missing, tl3 is looked up again after the template copy, so the remove
        // and later add see the copied panel.
        lc.removeChild(tl3, false);
        MenuPanel tl4 = (MenuPanel) screen.getComponentById(44);
        MenuPanel tl5 = (MenuPanel) screen.getComponentById(42);
        // Panels 44 and 42 are read before the template copy. If 44 was missing, tl4 and tl5 are
        // fetched again after the copy.
        if (tl4 == null) {
            // Layout 2 supplies panels 44 and 42 the same way that layout 67 supplies panel 39.
            final MenuScreen ms = createScreen(2);
            final Enumeration enu = ms.attributes.keys();
            Integer key = null;
            while (enu.hasMoreElements()) {
                key = ((Integer) enu.nextElement());
                if (screen.attributes.get(key) == null) {
                    screen.addComponent((Widget) ms.attributes.get(key));
                }
            }
            tl4 = (MenuPanel) screen.getComponentById(44);
            tl5 = (MenuPanel) screen.getComponentById(42);
        }
        lc.removeChild(tl4, false);
        lc.removeChild(tl5, false);
        MenuPanel tl6 = (MenuPanel) screen.getComponentById(6817);
        MenuPanel tl7 = (MenuPanel) screen.getComponentById(6820);
        // The template from screen 70 is copied when either of the two panels is missing. tl6 and
        // tl7 are read again after the copy.
        if (tl6 == null || tl7 == null) {
            final MenuScreen ms = createScreen(70);
            final Enumeration enu = ms.attributes.keys();
            Integer key = null;
            while (enu.hasMoreElements()) {
                key = ((Integer) enu.nextElement());
                if (screen.attributes.get(key) == null) {
                    screen.addComponent((Widget) ms.attributes.get(key));
                }
            }
            tl6 = (MenuPanel) screen.getComponentById(6817);
            tl7 = (MenuPanel) screen.getComponentById(6820);
        }
        lc.removeChild(tl6, false);
        lc.removeChild(tl7, false);
        final MenuPanel tl8 = (MenuPanel) screen.getComponentById(6827);
        lc.removeChild(tl8, false);
        // Mapping: 62 adds 6811; 119 adds 6812; 113 adds 39 and 44; 114 adds 6817 and 44; 115 adds
        // 6817 and 6820; 120 adds 6827. Any other text leaves all of these panels removed.
        if (cmd.equals(TextTable.getText(62))) {
            lc.addChild(tl1);
        } else if (cmd.equals(TextTable.getText(119))) {
            lc.addChild(tl2);
        } else if (cmd.equals(TextTable.getText(113))) {
            lc.addChild(tl3);
            lc.addChild(tl4);
        } else if (cmd.equals(TextTable.getText(114))) {
            lc.addChild(tl6);
            lc.addChild(tl4);
        } else if (cmd.equals(TextTable.getText(115))) {
            lc.addChild(tl6);
            lc.addChild(tl7);
        } else if (cmd.equals(TextTable.getText(120))) {
            lc.addChild(tl8);
        }
        screen.relayout();
    }

    /**
     * Reads text field 6802 through readText, then seeds and shows quality label 6804 (default 3)
     * and level label 6806 (default 0). When flagged is true, it also fills type label 20701, sets
     * up the navigator, moves the search text into label 20706 and refreshes, then returns before
     * the type list is touched. When flagged is false and showTypes is true, it fills the rows of
     * type list 6801 instead.
     */
    public static void showDetail(MenuScreen screen, boolean showTypes, boolean flagged) {
        if (screen == null) return;
        try {
            readText(screen, 6802, true);
            // b stays 0 when label 6804 is absent, and it is later passed as the icon's second
            // argument.
            byte b = 0;
            LabelWidget lw;
            if ((lw = (LabelWidget) screen.getComponentById(6804)) != null) {
                if (lw.getData() == null) {
                    lw.setData(new Byte((byte) 3));
                }
                b = ((Byte) lw.getData()).byteValue();
                lw.color = GameTables.getQualityColor((int) b);
                lw.setText(GameTables.getQualityName(b, false));
            }
            if ((lw = (LabelWidget) screen.getComponentById(6806)) != null) {
                if (lw.getData() == null) {
                    lw.setData(new Byte((byte) 0));
                }
                lw.setText(GameTables.getLevelRangeText(((Byte) lw.getData()).byteValue()));
            }
            if (flagged) {
                if ((lw = (LabelWidget) screen.getComponentById(20701)) != null) {
                    if (lw.getData() == null) {
                        lw.setData(new Byte((byte) 0));
                    }
                    lw.setText(GameTables.getTypeName(((Byte) lw.getData()).byteValue()));
                }
                final PageNavigator nav = (PageNavigator) screen.data;
                if (nav == null) return;
                final ListMenu ms = screen.getEditField(20704);
                if (ms == null) {
                    return;
                }
                nav.setItemCount(ms.getItemCount());
                nav.data = MarketItem.buildRequest(screen, flagged);
                // Text 166 is shown in 20706 unless 6802 holds non-empty text. For example, if
                // 6802 holds a typed name, that name is shown and 6802 is then blanked.
                String info = TextTable.getText(166);
                if ((lw = (LabelWidget) screen.getComponentById(6802)) != null) {
                    if (!MathUtil.isEmpty(lw.getText())) {
                        info = lw.getText();
                    }
                    lw.setText("");
                }
                if ((lw = (LabelWidget) screen.getComponentById(20706)) != null) {
                    lw.setText(info);
                }
                nav.setStateBit(false, 2);
                nav.setStateBit(false, 4);
                nav.refresh();
                return;
            }
            if (!showTypes) return;
            final ListMenu lm = screen.getEditField(6801);
            if (lm != null) {
                lm.select(lm.selectedIndex);
                final int count = lm.getItemCount();
                for (int i = 0; i < count; ++i) {
                    final CountCell cc = (CountCell) lm.getChild(i);
                    if (cc != null) {
                        // Row i stores and names type i + 1, so the first row holds 1, while its
                        // icon uses the zero-based index i. A negative quality byte is passed as
                        // 0.
                        cc.setData(new Byte((byte) (i + 1)));
                        cc.setText(GameTables.getTypeName(i + 1));
                        cc.setIcon(GameTables.getTypeIcon(i), b < 0 ? 0 : (int) b);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * When refill is true, row i of list 6825 shows inventory item i, or a fixed placeholder text
     * with icon and quality -1 when the inventory has fewer items than rows. The two labels of
     * container 6826 then get texts 123 and 124. In both cases, the MarketItem attached to the
     * selected row is shown in labels 6821 to 6824, and those labels are blanked when it is null.
     */
    public static void fillCardList(MenuScreen screen, boolean refill) {
        if (screen == null) return;
        try {
            final ListMenu lm = screen.getEditField(6825);
            if (lm == null) return;
            LabelWidget lbl = null;
            CountCell cc = null;
            if (refill) {
                int count = lm.getItemCount();
                for (int i = 0; i < count; ++i) {
                    Card c = null;
                    // isOutOfRange keeps elementAt within the vector, so shorter inventories leave
                    // c null rather than throwing.
                    if (!MathUtil.isOutOfRange(i, AccountManager.inventoryItems)) {
                        c = (MarketItem) AccountManager.inventoryItems.elementAt(i);
                    }
                    final MenuPanel tl = (MenuPanel) lm.getChild(i);
                    if (tl != null) {
                        tl.setData(c);
                        if ((lbl = (LabelWidget) tl.findById(6809)) != null) {
                            lbl.setText((c != null ? c.name : "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m"));
                        }
                        if ((cc = (CountCell) tl.findById(6810)) != null) {
                            cc.setIcon(c != null ? (int) c.iconId : -1, c != null ? (int) c.quality : -1);
                        }
                    }
                }
                // The current index is re-selected only when nothing is selected, because the row
                // data read below comes from lm.selected.
                if (lm.selected == null) {
                    lm.select(lm.selectedIndex);
                }
                LayoutContainer lc = null;
                lc = screen.getEditField(6826);
                if (lc != null) {
                    lbl = (LabelWidget) lc.getChild(0);
                    lbl.setText(TextTable.getText(123));
                    lbl = (LabelWidget) lc.getChild(1);
                    lbl.setText(TextTable.getText(124));
                }
            }
            MarketItem ms = (MarketItem) lm.selected.getData();
            if ((lbl = (LabelWidget) screen.getComponentById(6821)) != null) {
                // Shows discount over total; for example, discount 3 and total 10 give "3/10".
                lbl.setText((ms != null ? new StringBuffer().append(ms.discount).append("/").append(ms.total).toString() : ""));
            }
            if ((lbl = (LabelWidget) screen.getComponentById(6822)) != null) {
                lbl.setText((ms != null ? GameUtils.formatDuration((int) ms.duration, true) : ""));
            }
            if ((lbl = (LabelWidget) screen.getComponentById(6823)) != null) {
                // Appending an empty string turns the numeric price into its decimal text; the
                // silver price below uses the same pattern.
                lbl.setText((ms != null ? new StringBuffer().append(ms.knbPrice).append("").toString() : ""));
            }
            if ((lbl = (LabelWidget) screen.getComponentById(6824)) != null) {
                lbl.setText((ms != null ? new StringBuffer().append(ms.silverPrice).append("").toString() : ""));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the category name stored as a Byte in label 20702 and loads the navigator with the
     * first element of getItemsByType for that category. It then sets state bit 2 and clears bit
     * 4. refresh runs even when the label or its data is missing, in which case the navigator
     * keeps its earlier items.
     */
    public static void fillSummaryView(MenuScreen screen) {
        if (screen == null) return;
        try {
            final PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) return;
            final LabelWidget lbl = (LabelWidget) screen.getComponentById(20702);
            if (lbl != null && lbl.getData() != null) {
                lbl.setText(GameTables.getCategoryName(((Byte) lbl.getData()).byteValue()));
                final Vector v = (Vector) MarketItem.getItemsByType(((Byte) lbl.getData()).byteValue())[0];
                nav.setItems(v);
                nav.setStateBit(true, 2);
                nav.setStateBit(false, 4);
            }
            nav.refresh();
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the navigator's selection, then copies the category Byte from label 20703 into the
     * navigator's category and sets its mode to 114 before refreshing. When the label has no data,
     * the method returns after clearing the selection, without a refresh.
     */
    public static void showPriceInfo(MenuScreen screen) {
        if (screen == null) return;
        try {
            final PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) return;
            nav.setSelected((Card) null);
            final LabelWidget lbl = (LabelWidget) screen.getComponentById(20703);
            if (lbl != null) {
                if (lbl.getData() == null) {
                    return;
                }
                lbl.setText(GameTables.getCategoryName(((Byte) lbl.getData()).byteValue()));
                nav.category = ((Byte) lbl.getData()).byteValue();
                nav.mode = 114;
                nav.refresh();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the navigator's selection, then labels each row of list 6818 with category i + 1: the
     * row data gets its category id and the label its name, while the icon uses index i. Heading
     * label 6819 gets a text for tab 114 or tab 115. Any other cmd leaves the heading unchanged.
     */
    private static void setActionButton(MenuScreen screen, String cmd) {
        if (screen == null) return;
        try {
            final PageNavigator nav = (PageNavigator) screen.data;
            if (nav == null) return;
            nav.setSelected((Card) null);
            final ListMenu lm = screen.getEditField(6818);
            if (lm == null) return;
            lm.select(lm.selectedIndex);
            LabelWidget lbl = null;
            CountCell cc = null;
            final int count = lm.getItemCount();
            for (int i = 0; i < count; ++i) {
                final MenuPanel tl = (MenuPanel) lm.getChild(i);
                if (tl == null) {
                    continue;
                }
                tl.setData(new Byte(GameTables.getCategoryId(i + 1)));
                if ((lbl = (LabelWidget) tl.findById(6809)) != null) {
                    lbl.setText(GameTables.getCategoryName(i + 1));
                }
                if ((cc = (CountCell) tl.findById(6810)) != null) {
                    cc.setIcon(GameTables.getCategoryIcon(i), 0);
                }
            }
            if ((lbl = (LabelWidget) screen.getComponentById(6819)) == null) return;
            if (cmd.equals(TextTable.getText(114))) {
                lbl.setText("Xem \u0111\u01a1n h\u00e0ng");
            } else if (cmd.equals(TextTable.getText(115))) {
                lbl.setText("Thu mua");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens layout 212 with no content filling; the handler is attached before relayout and push.
     */
    public static void openSimpleScreen() {
        final MenuScreen ms = createScreen(212);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        pushScreen(ms);
    }

    /**
     * Opens layout 215. Unlike the other openers, it pushes the screen before clearing flag 16 and
     * calling applyLabels, so those two steps change a screen that has already been pushed.
     */
    public static void openFlaggedScreen() {
        final MenuScreen ms = createScreen(215);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        pushScreen(ms);
        ms.setFlagBits(false, 16);
        applyLabels(ms);
    }

    /**
     * Opens layout 213 with the first row of list 21301 selected. Widget 11240 is hidden before
     * relayout, so the layout pass runs with it hidden.
     */
    public static void openPageScreen() {
        final MenuScreen ms = createScreen(213);
        ms.handler = ActionDispatcher.getInstance();
        ListMenu lm = null;
        if ((lm = ms.getEditField(21301)) != null) {
            lm.select(0);
        }
        ms.getComponentById(11240).setVisible(false);
        ms.relayout();
        pushScreen(ms);
    }

    /**
     * Builds two characters with class types 0 and 1, each with a random appearance from
     * MathUtil.randomInt(0, 2). They are stored as a Vector in the data of a new navigator on
     * layout 107. The rows are filled before the handler is attached and the screen is laid out
     * and pushed.
     */
    public static void openAnonymousPlayers() {
        // Two sample characters with a random appearance
        Character cn = new Character();
        cn.setClassType((byte) 0);
        cn.setAppearance((byte) MathUtil.randomInt(0, 2));
        cn.setName("Hi\u1ec7p Kh\u00e1ch V\u00f4 Danh");
        Character cn2 = new Character();
        cn2.setClassType((byte) 1);
        cn2.setAppearance((byte) MathUtil.randomInt(0, 2));
        cn2.setName("Ph\u00e1p S\u01b0 V\u00f4 Danh");
        Vector v = new Vector();
        v.addElement(cn);
        v.addElement(cn2);
        final MenuScreen ms = createScreen(107);
        PageNavigator nav = PageNavigator.create(ms);
        nav.data = v;
        fillPlayerRows(ms);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        pushScreen(ms);
    }

    /**
     * Binds row i of list 10701 to character i of the navigator's Vector, calls init and then
     * updateLook, and shows the character's animation and display name. If the list has more rows
     * than the Vector has elements, elementAt throws, and the catch turns that into the end of the
     * fill.
     */
    private static void fillPlayerRows(MenuScreen screen) {
        if (screen == null) return;
        try {
            final PageNavigator nav = screen.getView();
            if (nav == null) return;
            final Vector v = (Vector) nav.data;
            if (v == null) return;
            final ListMenu lm = screen.getEditField(10701);
            if (lm == null) return;
            if (lm.selected == null) {
                lm.select(0);
            }
            for (int i = 0; i < lm.getItemCount(); ++i) {
                final LayoutContainer lc = (LayoutContainer) lm.getChild(i);
                if (lc == null) continue;
                final Character cn = (Character) v.elementAt(i);
                if (cn == null) continue;
                lc.setData(cn);
                cn.init();
                cn.updateLook();
                CameraBlock cb = null;
                if ((cb = (CameraBlock) lc.findById(10703)) != null) {
                    // The camera block gets a copy made by Animation.copyOf rather than the
                    // character's own animation object.
                    cb.setAnimation(Animation.copyOf(cn.getAnimation(), true));
                }
                LabelWidget lw = null;
                if ((lw = (LabelWidget) lc.findById(10704)) != null) {
                    lw.setText(cn.getDisplayName());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Access rules are loaded before the screen is built, and the list is filled after relayout
     * and before the screen is pushed.
     */
    public static void openListScreen() {
        AccountManager.loadAccessRules();
        final MenuScreen ms = createScreen(104);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        fillRuleList(ms);
        pushScreen(ms);
    }

    /**
     * Rebuilds list 10401 from AccountManager.accessRules, adding one copy of row template 10402
     * per non-null rule. The selection is restored to the old index, or to the first row when that
     * index no longer resolves.
     */
    public static void fillRuleList(MenuScreen screen) {
        if (screen == null) return;
        try {
            LayoutContainer lc = null;
            final ListMenu lm = screen.getEditField(10401);
            if (lm == null) return;
            int si = 0;
            // The offset is read before removeAllItems empties the list. For example, an offset of
            // 40 is restored below as scrollTo(0, -40).
            if (lm.getScrollBar() != null) {
                si = lm.getScrollBar().getOffset();
            }
            lm.removeAllItems();
            // Row template, copied once per rule
            if ((lc = (LayoutContainer) screen.getComponentById(10402)) == null) return;
            final Vector v = AccountManager.accessRules;
            for (int i = 0; i < v.size(); ++i) {
                final AccessRule r = (AccessRule) v.elementAt(i);
                if (r == null) continue;
                final LayoutContainer item = (LayoutContainer) lc.copy();
                item.setData(r);
                LabelWidget lw = null;
                if ((lw = (LabelWidget) item.findById(10403)) != null) {
                    // Row text is the member count in brackets followed by the member list; for
                    // example, 3 and "a,b" give "[3]a,b".
                    lw.setText(new StringBuffer().append("[").append(r.members).append("]").append(r.memberList).toString());
                }
                lm.addChild(item);
            }
            // The layout is updated after all rows are added and before selecting, so selection
            // and scrolling use the new rows.
            lm.updateLayout();
            lm.select(lm.selectedIndex);
            if (lm.selected == null) {
                lm.select(0);
            }
            // Keep the scroll offset from before the rebuild
            lm.scrollTo(0, -si);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns when the guest-register prompt is taken. Otherwise it loads a PaymentItem and shows
     * an error dialog when the load gives null. With a loaded item, it builds layout 102 the same
     * way that openCardTopUp does.
     */
    public static void openCardTopUpWithCheck() {
        if (AccountManager.promptGuestRegister()) {
            return;
        }
        PaymentItem pi = PaymentItem.load();
        if (pi == null) {
            openDialog("T\u00ednh n\u0103ng n\u1ea1p th\u1ebb l\u1ed7i!");
            return;
        }
        final MenuScreen ms = createScreen(102);
        final PageNavigator nav = PageNavigator.create(ms);
        nav.setPayment(pi);
        fillCardHistory(ms, true);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        pushScreen(ms);
    }

    /**
     * Same as openCardTopUpWithCheck, but the caller supplies the payment. The payment is attached
     * to a new navigator, and fillCardHistory then reads a PaymentItem back through
     * getView().getTimer().
     */
    public static void openCardTopUp(PaymentItem payment) {
        if (AccountManager.promptGuestRegister()) {
            return;
        }
        final MenuScreen ms = createScreen(102);
        final PageNavigator nav = PageNavigator.create(ms);
        nav.setPayment(payment);
        fillCardHistory(ms, true);
        ms.handler = ActionDispatcher.getInstance();
        ms.relayout();
        pushScreen(ms);
    }

    /**
     * Applies the current player's style state, then clears list 10201 and adds one copy of row
     * template 10202 per entry, showing its title and date. If there are no entries, the list
     * stays empty with no selection. The first row is selected only when the list had no
     * selection.
     */
    private static void fillCardHistory(MenuScreen screen, boolean refill) {
        if (screen == null) return;
        try {
            applyStyleState(screen, AccountManager.currentPlayer, false);
            final PaymentItem pi = screen.getView().getTimer();
            if (pi == null) return;
            final ListMenu lm = screen.getEditField(10201);
            if (lm == null) return;
            lm.removeAllItems();
            final LayoutContainer lc = (LayoutContainer) screen.getComponentById(10202);
            if (lc == null) return;
            Vector v = null;
            // A null or empty entry list returns after the list was already cleared.
            if ((v = pi.getEntries()) == null || v.size() <= 0) return;
            for (int i = 0; i < v.size(); ++i) {
                final PaymentItem pe = (PaymentItem) v.elementAt(i);
                if (pe == null) continue;
                final LayoutContainer item = (LayoutContainer) lc.copy();
                item.setData(pe);
                LabelWidget lw = null;
                if ((lw = (LabelWidget) item.findById(10203)) != null) {
                    lw.setText(pe.getTitle());
                }
                Widget comp = (item.findById(10204));
                if (comp != null) {
                    final String dateVal = pe.getDate();
                    // The date slot may be a LabelWidget or a ScrollList, and each takes the date
                    // through its own setText; any other widget type is left unchanged.
                    if (comp instanceof LabelWidget) {
                        ((LabelWidget) comp).setText(dateVal);
                    } else if (comp instanceof ScrollList) {
                        ((ScrollList) comp).setText(dateVal);
                    }
                }
                lm.addChild(item);
            }
            if (lm.selected == null) {
                lm.select(0);
            }
        } catch (Exception ex) {
        }
    }

}

package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    // Widget id rows of the first settings tab (8806)
    private static int[][] slotTable;

    private static String[] labels;

    // Widget id rows of the second settings tab (8807)
    private static int[][] altCoordTable;

    private static String[] captions;

    // Rows of the settings tab currently shown
    private static int[][] flagTable;

    private static Vector pending;

    private int state = 0;

    private Group container;

    private Hashtable attributes;

    private MenuScreen parent;

    private MenuScreen parent2;

    private Widget cursor;

    private Handler controller;

    private Object payload;

    private int flags2;

    private int flags3;

    public static void openNearbyPlayers(int i) {
        if (AccountManager.activeActors.size() <= 0) {
            String s2 = "Xung quanh không có người chơi khác!";
            String s3 = "Người chơi xung quanh";
            showDialog("Người chơi xung quanh", s2, true);
            return;
        }
        // Open Menu
        MenuScreen menu = createScreen(73);
        Paginator pdata = new Paginator(menu);
        pdata.setFlag(true, 2);
        pdata.setFlag(true, 4);
        pdata.itemId = 0;
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        Group p2 = menu.getList(7302);
        if (p2 == null) return;
        pdata.setPageSize(p2.getChildCount());
        ScrollList g = menu.getList(240);
        if (g != null) {
            g.select(i);
        }
        applyPlayerList(menu, null, true);
        push(menu);
    }

    public static void refreshAllPlayers(MenuScreen menu) {
        applyPlayerList(menu, null, true);
    }

    public static void updatePlayerList(MenuScreen menu, Vector vector) {
        applyPlayerList(menu, vector, false);
    }

    private static void applyPlayerList(MenuScreen menu, Vector vector, boolean flag) {
        if (menu	== null) return;
        try {
            Paginator pdata;
            // The payload must already be a Paginator; a screen without one is left unchanged.
            if ((pdata = (Paginator) menu.payload) == null) return;
            MapItem plr;
            if ((plr = AccountManager.player) == null) return;
            ScrollList g;
            if ((g = menu.getList(7302)) == null) return;
            if (g.selected == null) g.select(0);
            String s2 = TextTable.getText(40);
            ScrollList g1;
            if ((g1 = menu.getList(240)) != null) {
                if (g1.selected == null) g1.select(0);
                s2 = ((Label) g1.selected).getText();
            }
            if (flag) {
                // Rows are removed from the end so the indices of the rows still to remove do not
                // shift.
                for (int i = g.getChildCount() - 1; i >= 0; i--) g.removeChild(g.getChild(i), false);
                Vector vector1 = null;
                Vector vector2 = new Vector();
                // The selected tab is recognised by comparing its label text with TextTable
                // entries 40 and 105, so those texts must stay distinct.
                if (s2.equals(TextTable.getText(40))) {
                    vector2 = AccountManager.getFilteredItems(pdata.itemId);
                    ClipPanel clp = (ClipPanel) menu.getWidget(7306);
                    // Nearby mode clones one row template per page slot; team mode always uses
                    // four rows from template 7307.
                    for (int i = 0; i < pdata.getPageSize(); i++) g.add(clp.cloneWidget());
                } else if (s2.equals(TextTable.getText(105))) {
                    vector2 = AccountManager.getFilteredItems(6);
                    ClipPanel clp = (ClipPanel) menu.getWidget(7307);
                    for (int i = 0; i < 4; i++) g.add(clp.cloneWidget());
                }
                menu.center();
                pdata.setPageItems(vector2);
                pdata.update();
            } else {
                Label l;
                if ((l = (Label) menu.getWidget(7301)) != null) {
                    if (s2.equals(TextTable.getText(40))) {
                        l.setFocusable(true);
                        l.setText(GameTables.getNearbyModeName(pdata.itemId));
                    } else if (s2.equals(TextTable.getText(105))) {
                        if (plr.hasTeam()) {
                            l.setFocusable(true);
                            l.setText(TextTable.getText(plr.isLeader() ? 19 : 17));
                        } else {
                            l.setFocusable(false);
                        }
                    }
                }
                MapItem off = null;
                Widget g2 = null;
                // Every row is rebound, including those past the end of vector, which get null
                // data and are cleared or unfocused.
                for (int i = 0; i < g.getChildCount(); i++) {
                    MapItem off2 = null;
                    if (!Util.isOutOfRange(i, vector)) off2 = (MapItem) vector.elementAt(i);
                    Group p3 = (Group) g.getChild(i);
                    p3.setData(off2);
                    if (s2.equals(TextTable.getText(40))) {
                        Label l1;
                        if ((l1 = (Label) p3.findChild(7303)) != null) {
                            String s3 = "";
                            l1.setStyleFlag(8192, false);
                            l1.setStyleFlag(16384, false);
                            l1.setStyleFlag(32768, false);
                            if (off2 != null) {
                                // Flag 262144 takes precedence over 65536, and both over the group
                                // icon; all three use style bit 32768 or 16384, which are cleared
                                // above first.
                                if (off2.hasFlag(262144)) l1.setStatusIcon((byte) 1, 32768);
                                else if (off2.hasFlag(65536)) l1.setStatusIcon((byte) 0, 32768);
                                else l1.setIcon(off2.getGroup(), 16384);
                                if (off2.hasFlag(32768)) l1.setBadge((byte) 6, 8192);
                                if (off2.hasTitle()) {
                                    s3 = off2.title;
                                } else {
                                    s3 = off2.getName();
                                    if (!Util.isEmpty(off2.getIconName())) s3 = off2.getIconName();
                                    // Result reads name, then in brackets the quality filled into
                                    // text 177 and the short building name for the level.
                                    s3 = new StringBuffer().append(s3).append("(").append(GameUtil.fillPlaceholder(TextTable.getText(177),
                                            new StringBuffer().append(off2.getQuality()).append("").toString())).append(GameTables.getBuildingShortName(off2.getLevel())).append(")").toString();
                                }
                            }
                            l1.setText(s3);
                        }
                        Label l3 = (Label) p3.findChild(7305);
                        String s4 = "";
                        if (off2 != null) {
                            StringBuffer sb = new StringBuffer();
                            if (off2.hasTeam()) {
                                if (off2.isLeader()) sb.append("(Đội trư\u1edfng )");
                                else if (off2.isMember()) sb.append("(Đội viên)");
                            }
                            switch (off2.getActivity()) {
                                case 50:
                                case 51:
                                    sb.append("Chiến đấu");
                                    break;
                                case 52:
                                    sb.append(TextTable.getText(22));
                                    break;
                                case 53:
                                    sb.append(TextTable.getText(181));
                                    break;
                                case 1:
                                    sb.append(TextTable.getText(117));
                                    break;
                            }
                            // When no team role or known activity added text, the status falls
                            // back to a default word.
                            if (Util.isEmpty(sb.toString())) sb.append("Ngh\u1EC9");
                            s4 = sb.toString();
                        }
                        l3.setText(s4);
                        Label l4;
                        if ((l4 = (Label) p3.findChild(7304)) != null) l4.setFocusable(off2 != null);
                    } else if (s2.equals(TextTable.getText(105))) {
                        bindUnitRow(p3, off2, 1);
                    }
                }
                // If no row is selected, getData throws and the catch below drops the info panel
                // update.
                updateInfoPanel((MapItem) g.selected.getData(), menu);
            }
        } catch (Exception e) {
        }
    }

    public static void updateInfoPanel(MapItem plr, MenuScreen menu) {
        if (menu == null) return;
        try {
            boolean flag = false;
            ScrollList g;
            if ((g = menu.getList(240)) != null && g.selected != null) {
                String s2 = ((Label) g.selected).getText();
                if (s2.equals(TextTable.getText(40))) flag = true;
            }
            Gauge k1;
            if ((k1 = (Gauge) menu.getWidget(7313)) == null) return;
            // The sprite is shown only on the nearby tab (text 40) and only for a non-null item.
            if (plr == null || !flag) {
                k1.setFocusable(false);
                return;
            }
            k1.setImage(plr.buildSprite(false));
            k1.setFocusable(true);
        } catch (Exception e2) {
        }
    }

    public static void openSettings(Player2 sp) {
        int flg;
        if (sp != null) flg = sp.getSettingFlags();
        else flg = SaveData.getSettingFlags();
        MenuScreen menu;
        Paginator pdata = Paginator.create(menu = createScreen(88));
        pdata.setFilter(sp);
        // itemId holds the setting flag bits that applyLayout tests.
        pdata.itemId = flg;
        MenuScreen menu2 = createScreen(108);
        // Widgets of screen 108 are merged into screen 88, but an id already on screen 88 keeps
        // its own widget.
        for (Enumeration e = menu2.attributes.keys(); e.hasMoreElements(); ) {
            Integer x = (Integer) e.nextElement();
            if (menu.attributes.get(x) != null) continue;
            menu.addWidget((Widget) menu2.attributes.get(x));
        }
        // With no Player2 given, the settings come from saved data and the first tab (8806) is
        // disabled.
        if (sp == null) {
            Widget opt = menu.getWidget(8806);
            if (opt != null) opt.setFocusable(false);
        }
        if (!applyLayout(menu, true)) {
            showToast("Tạo UI cài đặt thất bại!!");
            return;
        }
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        push(menu);
    }

    public static boolean applyLayout(MenuScreen menu, boolean flag) {
        if (menu == null) return false;
        try {
            Paginator pdata;
            if ((pdata = menu.getPaginator()) == null) return false;
            ScrollList g;
            if ((g = menu.getList(240)) == null) return false;
            // Reselecting the current index makes sure selected is set before its event id is
            // read.
            g.select(g.selectedIndex);
            int evt = g.selected.getEventId();
            if (flag) {
                // Cleared first so an unknown tab id leaves no table from the previous tab.
                flagTable = null;
                if (evt == 8806) flagTable = MenuScreen.slotTable;
                else if (evt == 8807) flagTable = MenuScreen.altCoordTable;
                else return false;
                Group tabs;
                if ((tabs = menu.container) == null) return false;
                Group tabg1;
                if ((tabg1 = (Group) menu.getWidget(8808)) == null) return false;
                Group tabg2;
                if ((tabg2 = (Group) menu.getWidget(8809)) == null) return false;
                Group trgt = null;
                // Both tab groups are detached before the chosen one is added back, so only one
                // tab body is ever in the container.
                tabs.removeChild(tabg1, false);
                tabs.removeChild(tabg2, false);
                if (evt == 8806) trgt = tabg1;
                else if (evt == 8807) trgt = tabg2;
                if (trgt == null) return false;
                tabs.add(trgt);
                tabs.doLayout();
            }
            int flg = pdata.itemId;
            Widget ui = null;
            int index = 0;
            // flagTable is static and is only set when flag is true; calling with flag false
            // before any tab has been chosen leaves it null, and the exception is swallowed,
            // giving false.
            for (int i = 0; i < flagTable.length; i++) {
                for (int k = 0; k < flagTable[i].length; k++) {
                    ui = menu.getWidget(flagTable[i][k]);
                    if (ui != null) {
                        evt = flagTable[i][k];
                        boolean active = false;
                        check: {
                            // The row is looked up again by id rather than taken from i, so the
                            // state depends on the row that holds the id, not the row position
                            // being walked.
                            index = findRow(evt);
                            if (index < 0) active = false;
                            else if (isToggleRow(index)) {
                                // For a toggle row, bit (evt - 10050) of the setting flags gives
                                // the state; e.g. id 10053 reads bit 1 << 3 = 8. Ids below 10050
                                // would give a negative shift, so toggle rows are expected to hold
                                // ids of 10050 or more.
                                active = Util.hasBit(1 << evt - 10050, flg);
                                // A zero in the second column of a toggle row inverts the bit, so
                                // that widget shows active when the flag is clear.
                                if (flagTable[index][1] == 0) active = !active;
                            } else if (evt < 10050) {
                                int v4 = 0;
                                for (; v4 < flagTable[index].length; v4++) {
                                    if (flagTable[index][v4] >= 10050) {
                                        if (Util.hasBit(1 << flagTable[index][v4] - 10050, flg)) {
                                            active = false;
                                            break check;
                                        }
                                    }
                                }
                                active = true;
                            } else active = Util.hasBit(1 << evt - 10050, flg);
                        }
                        ui.setActive(active);
                    }
                    // Toggle rows are visited only at their first column, because the check above
                    // already sets the inverted state from the row data rather than from each
                    // widget.
                    if (isToggleRow(i)) break;
                }
            }
            return true;
        } catch (Exception e2) {
        }
        return false;
    }

    public static void openMainMenu2() {
        // Open Menu
        MenuScreen menu = createScreen(87);
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        if (!buildMainMenu(menu, true, true)) return;
        push(menu);
    }

    public static boolean buildMainMenu(MenuScreen menu, boolean flag, boolean flag2) {
        if (menu == null) return false;
        try {
            ScrollList g = null;
            ClipPanel clp = null;
            // With flag false nothing is built and true is still returned.
            if (!flag) return true;
            Vector name = new Vector();
            Vector op = new Vector();
            Widget opt = menu.getWidget(11244);
            // Each optional entry is added only when its widget is not already present on the
            // screen.
            if (opt == null) {
                name.addElement("Nạp thẻ");
                op.addElement(new Integer(11244));
            }
            name.addElement("Cài đặt");
            op.addElement(new Integer(11256));
            // Stat 106 of at least 10 unlocks the notice, event, strategy and ranking entries.
            if (AccountManager.player != null && AccountManager.player.getStat(106) >= 10) {
                opt = menu.getWidget(11227);
                if (opt == null) {
                    name.addElement("Thông báo game");
                    op.addElement(new Integer(11227));
                }
                opt = menu.getWidget(11216);
                if (opt == null) {
                    name.addElement("Sự kiện");
                    op.addElement(new Integer(11216));
                }
                opt = menu.getWidget(11217);
                if (opt == null) {
                    name.addElement("Chiến lược");
                    op.addElement(new Integer(11217));
                }
                opt = menu.getWidget(11287);
                if (opt == null) {
                    name.addElement("Xếp hạng");
                    op.addElement(new Integer(11287));
                }
            }
            name.addElement("Làm mới");
            op.addElement(new Integer(11232));
            name.addElement("D. Sách yêu cầu");
            op.addElement(new Integer(11249));
            name.addElement("Nhân vật");
            op.addElement(new Integer(11228));
            name.addElement("Thoát lag");
            op.addElement(new Integer(11230));
            name.addElement("Rời game");
            op.addElement(new Integer(11231));
            if (Util.hasBit(128, AccountManager.count2)) {
                name.addElement("mã số lời mời");
                op.addElement(new Integer(11340));
            }
            String[] s21 = null;
            int[] s21ops = null;
            s21 = Util.toStringArray(name);
            s21ops = Util.toIntArray(op);
            if (s21 == null || s21.length <= 0) return false;
            if ((opt = menu.getWidget(8703)) == null) return false;
            if ((clp = (ClipPanel) menu.getWidget(8701)) == null) return false;
            // With flag2 false the entry lists are built and checked but no rows are added.
            if (!flag2) return true;
            if ((g = menu.getList(8702)) != null) {
                int i = 0;
                while (i < s21.length) {
                    Label l = (Label) opt.cloneWidget();
                    l.setText(s21[i]);
                    l.setText(s21[i]);
                    g.add(l);
                    i++;
                }
                // The list data is the array of action ids parallel to the row labels, so row i
                // runs s21ops[i].
                g.setData((Object) s21ops);
                g.refresh();
                g.select(0);
                return true;
            }
            return false;
        } catch (Exception e2) {
            return false;
        }
    }

    public static void openHotList() {
        MenuScreen menu;
        Paginator pdata = Paginator.create(menu = createScreen(84));
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        Group p2 = menu.getList(8403);
        if (p2 == null) return;
        pdata.setPageSize(p2.getChildCount());
        pdata.itemId = 0;
        pdata.command = -1;
        pdata.data = "";
        applyHotList(menu, null, true);
        push(menu);
    }

    public static void updateHotList(MenuScreen menu, Vector vector) {
        applyHotList(menu, vector, false);
    }

    private static void applyHotList(MenuScreen menu, Vector vector, boolean flag) {
        if (menu == null) return;
        try {
            Paginator pdata;
            if ((pdata = (Paginator) menu.payload) == null) return;
            // On open, only the paginator is asked to update; the rows are filled later through
            // updateHotList.
            if (flag) {
                pdata.update();
                return;
            }
            ScrollList g;
            if ((g = menu.getList(8410)) != null && g.selected == null) g.select(0);
            Label l;
            if ((l = (Label) menu.getWidget(8411)) != null) switch (pdata.itemId) {
                case 3:
                    l.setText("Hot trong ngày");
                    break;
                case 4:
                    l.setText("Tải l\u00EAn mới");
                    break;
                default:
                    l.setText("Bảng Hot");
                    break;
            }
            ScrollList p2;
            if ((p2 = menu.getList(8403)) == null) return;
            if (p2.selected == null) p2.select(0);
            MapItem off = null;
            MapItem off2 = null;
            for (int i = 0; i < p2.getChildCount(); i++) {
                off = null;
                if (!Util.isOutOfRange(i, vector)) off = (MapItem) vector.elementAt(i);
                Group p3 = (Group) p2.getChild(i);
                p3.setData(off);
                Label l1;
                // l1 is used before its null test, so a row without child 8404 throws and ends the
                // loop through the catch.
                l1 = (Label) p3.findChild(8404);
                l1.setStyleFlag(16384, false);
                if (off != null) l1.setIcon(off.getGroup(), 16384);
                // The row number comes from the paginator, so it keeps counting across pages.
                if (l1 != null) l1.setText((off != null ? new StringBuffer().append(pdata.absoluteIndex(i)).append("、").append(off.getName()).toString() : ""));
                Widget opt;
                if ((opt = (Label) p3.findChild(8405)) != null) {
                    opt.setFocusable(off != null);
                }
            }
        } catch (Exception e2) {
        }
    }

    public static void openComments(MapItem plr, MenuScreen m0) {
        if (plr == null || m0 == null) return;
        MenuScreen menu;
        Paginator pdata = Paginator.create(menu = createScreen(83));
        menu.parent = m0;
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        menu.setFlag(true, 2048);
        Label l;
        if ((l = (Label) menu.getWidget(8301)) != null) {
            String s3 = GameUtil.fillPlaceholder("Bình luận của %U ", plr.getName());
            if (plr.getId() == AccountManager.getPlayerId()) s3 = "Bình luận của tôi";
            l.setText(s3);
        }
        Group p2;
        if ((p2 = menu.getList(8303)) == null) return;
        pdata.setPageSize(p2.getChildCount());
        pdata.setFlag(true, 4);
        pdata.setCursor(plr);
        // The snapshot is copied from the parent screen's paginator, and updatePhotoStats reads it
        // for the vote and comment counts.
        pdata.setSnapshot(m0.getPaginator().getSnapshot());
        // A failed first update means there are no comments, so the screen is not pushed.
        if (!applyComments(menu, null, true)) {
            showToast("Tạm chưa có bình luận của album n\u00E0y!");
            return;
        }
        push(menu);
    }

    public static boolean applyComments(MenuScreen menu, Vector vector, boolean flag) {
        if (menu == null) return false;
        try {
            Paginator pdata;
            if ((pdata = (Paginator) menu.payload) == null) return false;
            if (flag) {
                return pdata.update();
            } else {
                MapItem plr = null;
                MapItem off = null;
                MapItem off2 = null;
                if ((plr = pdata.getRenderer()) == null) return false;
                ScrollList g;
                if ((g = menu.getList(8303)) == null) return false;
                if (g.selected == null) g.select(0);
                for (int i = 0; i < g.getChildCount(); i++) {
                    off = null;
                    if (!Util.isOutOfRange(i, vector)) off = (MapItem) vector.elementAt(i);
                    Group p3 = (Group) g.getChild(i);
                    p3.setData(off);
                    if (off != null) {
                        // State 1048576 marks hidden content, whose text is replaced.
                        if (off.hasState(1048576)) {
                            ((PagedTextView) p3).setText("Nội dung đã bị ẩn.");
                        } else {
                            ((PagedTextView) p3).setText(GameUtil.fillPlaceholders("Thread %U, %U: %U",
                                    new String[]{new StringBuffer().append(pdata.absoluteIndex(i)).append("").toString(), off.getName(), off.getDescription()}));
                        }
                    } else {
                        ((PagedTextView) p3).setText("");
                    }
                    Widget opt;
                    if ((opt = (BadgeSprite) p3.findChild(11300)) != null) {
                        // The delete badge is focusable only on the viewer's own comments page and
                        // only for filled rows.
                        if (plr.getId() == AccountManager.getPlayerId() && off != null) opt.setFocusable(true);
                        else opt.setFocusable(false);
                    }
                }
                updatePhotoStats(menu);
                return true;
            }
        } catch (Exception e2) {
        }
        return false;
    }

    public static void openAlbum(MapItem plr) {
        if (plr == null) return;

        // Loads the user photo list
        Paginator pdata;
        if ((pdata = Photo.openPhoto(plr)) == null) return;

        // Open Menu
        MenuScreen menu = createScreen(86);
        menu.payload = pdata;
        menu.controller = ActionDispatcher.getInstance();
        menu.center();
        applyAlbum(menu, true);
        push(menu);
    }

    public static void applyAlbum(MenuScreen menu, boolean flag) {
        if (menu == null) return;
        try {
            Paginator pdata;
            if ((pdata = menu.getPaginator()) == null) return;
            Vector photos = (Vector) pdata.data;
            ScrollList g;
            if ((g = menu.getList(8602)) == null) return;
            if (flag) {
                MapItem plr = pdata.getRenderer();
                Label l;
                if ((l = (Label) menu.getWidget(8601)) != null) {
                    String s3 = GameUtil.fillPlaceholder("Ảnh của %U", plr.getName());
                    if (plr.getId() == AccountManager.getPlayerId()) s3 = "Album";
                    l.setText(s3);
                }
                // Slots past the end of the photo list are unfocused, then removed in the reverse
                // pass below; this relies on the kept slots already being focusable.
                for (int i = 0; i < g.getChildCount(); i++) {
                    Widget ui = g.getChild(i);
                    if (Util.isOutOfRange(i, photos)) {
                        ui.setFocusable(false);
                    } else {
                        ui.setData(photos.elementAt(i));
                    }
                }
                for (int i = g.getChildCount() - 1; i >= 0; i--) {
                    Widget opt;
                    if ((opt = g.getChild(i)).isFocusable()) continue;
                    g.removeChild(opt, false);
                }
            }
            if (g.selected == null) g.select(0);
            Image image = null;
            // Only rows that had data bound keep focus, so the selected row's data is expected to
            // be a Photo.
            if (g.selected != null) image = ((Photo) g.selected.getData()).image;
            Gauge k1;
            if ((k1 = (Gauge) menu.getWidget(8608)) != null) {
                // A null image is passed on when nothing is selected.
                k1.setImage(GameUtil.scaleImage(image, k1.getWidth(), k1.getHeight(), true));
            }
            updatePhotoStats(menu);
        } catch (Exception e2) {
        }
    }

    private static void updatePhotoStats(MenuScreen menu) {
        if (menu == null) return;
        Paginator pdata;
        if ((pdata = (Paginator) menu.payload) == null) return;
        Photo ph;
        if ((ph = pdata.getSnapshot()) == null) return;
        int up = ph.getUpVotes();
        int down = ph.getDownVotes();
        int thread = ph.getTalkCount();
        int comment = ph.getCommentCount();
        BadgeSprite db;
        if ((db = (BadgeSprite) menu.getWidget(11031)) != null) db.setCount(up);
        if ((db = (BadgeSprite) menu.getWidget(11032)) != null) db.setCount(down);
        if ((db = (BadgeSprite) menu.getWidget(11033)) != null) db.setCount(thread);
        if ((db = (BadgeSprite) menu.getWidget(11035)) != null) db.setCount(comment);
    }

}

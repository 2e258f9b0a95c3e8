/*
 * Builds, fills and pushes a set of menu screens, each made from a numbered layout by
 * createScreen. Most open methods attach a PageNavigator (or another object) to the new screen,
 * set its handler to the shared ActionDispatcher instance, center it and push it. The matching
 * update methods read that navigator back and find child widgets by number. They then write
 * labels, images, styles and list rows from the navigator's data. Some update methods rewrite the
 * data of rows already in a list, while others clear the list and copy a template widget once per
 * record. Update methods return quietly when the screen, navigator or a looked-up widget is null,
 * and their catch-all blocks end a failing update silently, which can leave a screen only partly
 * filled.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * One instance is one screen; the static methods create instances and then drive them through the
 * handler, parent, data and mode fields.
 */
public final class MenuScreen {
    private static int[][] screenLayouts;
    private static String[] screenNames;
    private static int[][] widgetLayouts;
    private static String[] widgetNames;
    private static int[][] sizeTable;
    /**
     * Stays -1 unless set. openGuideScreen sets it to 1 and openDungeonScreen copies baseMenuId
     * into it. updateGuideList adds its title caption and trailing back row only when it is 1.
     */
    byte mode = -1;
    /**
     * Set either to the shared ActionDispatcher instance or, for the dungeon screen, to an
     * AttributePoints built for the owner.
     */
    private Action handler;
    /**
     * Holds the screen passed in as returnTo or backFocus; the other open methods leave it null.
     */
    private MenuScreen parent;
    private MenuScreen child;
    private Hashtable attributes;
    private LayoutContainer layout;
    /**
     * Read back as a PageNavigator by the paged screens' update methods. openDungeonScreen stores
     * the owner Creature here instead.
     */
    private Object data;
    private int index = 0;
    private int mode2;
    private int flags;
    private Vector children = new Vector();
    private static Vector pending;
    private static Hashtable registry;

    /**
     * Does nothing at all when npcPhoto is null, so no screen is built or pushed.
     */
    public static void openNpcDialog(Unit questgiver, Photo npcPhoto, MenuScreen returnTo) {
        if(npcPhoto == null) return; // Không có hình NPC, không thể mở hộp thoại
        Photo.reloadPhoto(npcPhoto); // Làm mới hình ảnh của NPC
        MenuScreen npcScreen = MenuScreen.createScreen(85);
        PageNavigator paging = new PageNavigator(npcScreen); // Tạo hệ thống phân trang cho màn hình
        paging.setPhotoHolder(npcPhoto);
        paging.setRecordSource(questgiver);
        npcScreen.parent = returnTo;
        npcScreen.handler = ActionDispatcher.getInstance();
        npcScreen.centerRoot();
        // The portrait and caption come from the photo the navigator reports. An exception here is
        // swallowed, so the dialog is still pushed with unfilled widgets.
        try {
            PageNavigator navigator = (PageNavigator) npcScreen.data;
            Photo photo;
            if(navigator != null && (photo = navigator.getPhoto()) != null) {
                ClipElement portrait = (ClipElement) npcScreen.getComponentById(8501);
                // Scales the photo to the portrait widget's current width and height before
                // setting it.
                if(portrait != null) portrait.setImage(GameUtils.scaleImage(photo.image, portrait.getWidth(), portrait.getHeight(), true));
                LabelWidget caption = (LabelWidget) npcScreen.getComponentById(8503);
                if(caption != null) caption.setText(photo.getTitle());
            }
        } catch(Exception ex) {}
        // Pushed whether or not the portrait block succeeded.
        pushScreen(npcScreen);
    }

    public static void openStartScreen() {
        MenuScreen menuScreen = createScreen(82);
        PageNavigator paging = new PageNavigator(menuScreen);
        menuScreen.handler = ActionDispatcher.getInstance();
        menuScreen.centerRoot();
        // populateData later fetches this canvas with getAttached(0) to show the tip for the
        // selected row.
        menuScreen.layout.attach(new Canvas2(Canvas2.DEFAULT_STYLE, 2, true));
        // A pageSize of 1 makes populateData choose the first of its two texts for widget 8207.
        paging.pageSize = 1;
        LayoutContainer options = menuScreen.getEditField(8201);
        // Without list 8201 the method returns before loading or pushing, so the screen is
        // dropped.
        if(options == null) return;
        // Items per page equals the number of fixed rows in the list, so one page fills the rows
        // exactly.
        paging.setItemsPerPage(options.childCount());
        paging.loadPage();
        pushScreen(menuScreen);
    }

    /**
     * Refresh mode: the rows are left as they are, and only the tip canvas is updated for the
     * current selection.
     */
    public static void refreshPanel(MenuScreen panel) {
        MenuScreen.populateData(panel, (Vector) null, false);
    }

    /**
     * Fill mode: writes items into the fixed rows and updates the two summary captions, then
     * returns before the tip canvas is touched.
     */
    public static void showEntries(MenuScreen panel, Vector items) {
        MenuScreen.populateData(panel, items, true);
    }

    /**
     * The two halves are exclusive: updateData true runs only the row fill, and false runs only
     * the tip display.
     */
    private static void populateData(MenuScreen panel, Vector items, boolean updateData) {
        if(panel == null) return; // Không có Panel, không thể điền dữ liệu
        try {
            PageNavigator paging = (PageNavigator) panel.data;
            if(paging == null) return;
            ListMenu monsters = (ListMenu) panel.getEditField(8201);
            if(monsters == null) return;
            // Makes sure a row is selected, because the tip half dereferences monsters.selected.
            if(monsters.selected == null) monsters.select(0);
            if(updateData) {
                for(int i = 0; i < monsters.childCount(); i++) {
                    Character monster = null;
                    // A row gets null whenever isOutOfRange reports its index outside items, and
                    // the labels below then show empty text. For example, with 5 rows and 3 items,
                    // rows 3 and 4 end up blank.
                    if(!MathUtil.isOutOfRange(i, items)) {
                        monster = (Character) items.elementAt(i);
                    }
                    MenuPanel component = (MenuPanel) monsters.childAt(i);
                    if(component == null) continue;
                    // Thay thế giá trị mới vào dòng
                    component.setData(monster);
                    LabelWidget caption1 = (LabelWidget) component.findChild(8203);
                    // Shows the number followed by the name only once the entry's seen count is
                    // above zero; otherwise a fixed placeholder string replaces the name.
                    if(caption1 != null) caption1.setText((monster == null) ? "" : ("" + monster.number + ".   " + ((monster.getSeenCount() > 0) ? monster.getName() : "\uff1f\uff1f\uff1f")));
                    LabelWidget caption2 = (LabelWidget) component.findChild(8204);
                    if(caption2 != null) caption2.setText((monster == null) ? "" : ((monster.getSeenCount() > 0) ? monster.title : "\uff1f\uff1f\uff1f"));
                }
                // Get node of caption 3
                LabelWidget caption3 = (LabelWidget) panel.getComponentById(8206);
                // Integer arithmetic. For pageCount 3 and pageNumber 12 it gives 3*100/12 = 25,
                // shown as "25%"; 1 of 3 gives 33%. A pageNumber of 0 shows "0%" instead of
                // dividing by zero.
                if(caption3 != null) caption3.setText(((paging.pageNumber == 0) ? 0 : paging.pageCount * 100 / paging.pageNumber) + "%");
                LabelWidget node = (LabelWidget) panel.getComponentById(8207);
                if(node != null) node.setText(paging.pageSize == 1 ? "Hình quái" : "Hình quái (Đã xong)");
            }
            if(updateData) return; // Chỉ cập nhập dữ liệu.
            // Get component of page canvas
            Canvas2 page = (Canvas2) panel.layout.getAttached(0);
            if(page == null) return;
            // This is the Character stored on the row by an earlier fill-mode call; the tip
            // appears only if it is non-null and hasId is true.
            Character helpful = (Character) monsters.selected.getData();
            if(helpful != null && helpful.hasId()) {
                String text = GameUtils.fillPlaceholders("%U\nMiêu tả kĩ năng: %U", new String[] {
                    helpful.getSkillName(),
                    helpful.getSkillDescription()
                });
                // True when the selected row is in the upper half of the list. For example, with 6
                // rows, index 2 gives 2 < 3, which is true, and index 3 gives false. The flag goes
                // to showTip and picks icon position 0 or 1.
                boolean flag = (monsters.selectedIndex < monsters.childCount() / 2);
                page.showTip(text, monsters.selected, flag, 2);
                page.setIcon(helpful.data, (flag ? 0 : 1));
                // The entry's data field is cast to Image here, and its width becomes the canvas
                // margin.
                if(helpful.data != null) page.setMargin(1, ((Image) helpful.data).getWidth());
                page.setDuration(60);
            } else page.hide();
        } catch(Exception ex) {}
    }

    public static void openSkillSelect(Vector items, int maxActions, int maxEquip) {
        MenuScreen menuScreen = MenuScreen.createScreen(203);
        PageNavigator paging = PageNavigator.create(menuScreen);
        // The record list and two limits are kept on the navigator; updateSkillGrid reads data
        // back as a Vector.
        paging.data = items;
        paging.pageSize = maxActions;
        paging.pageNumber = maxEquip;
        menuScreen.handler = ActionDispatcher.getInstance();
        menuScreen.centerRoot();
        // The grid is built before the push, so the screen appears already filled.
        MenuScreen.updateSkillGrid(menuScreen);
        pushScreen(menuScreen);
    }

    public static void updateSkillGrid(MenuScreen menuScreen) {
        if(menuScreen == null) return;
        try {
            PageNavigator paging = menuScreen.getView();
            if(paging == null) return;
            Vector record = (Vector) paging.data;
            ListMenu monsters = (ListMenu) menuScreen.getEditField(20301);
            if(monsters == null) return;
            LayoutContainer widget = (LayoutContainer) menuScreen.getEditField(20302);
            if(widget == null) return;
            // The selection index and scroll offset are saved before clear() so the rebuilt list
            // can return to the same place.
            int selectedIndex = monsters.selectedIndex;
            int offset = ((monsters.getScroller() != null) ? monsters.getScroller().getOffset() : 0);
            monsters.clear();
            for(int i = 0; i < record.size(); i++) {
                Unit unit = null;
                if(!MathUtil.isOutOfRange(i, record))
                    unit = (Unit) record.elementAt(i);
                // Each row is a fresh copy of template 20302, so the list ends up with one row per
                // record element.
                LayoutContainer row = (LayoutContainer) widget.copy();
                monsters.addChild(row);
                row.setData(unit);
                ClipElement icon = (ClipElement) row.findChild(30000);
                // Child 30000 of each new row is set inactive before fillUnitRow fills the row.
                if(icon != null) icon.active = false;
                MenuScreen.fillUnitRow(row, unit, 6);
            }
            // The layout is refreshed first; only then is the saved selection restored.
            monsters.refreshLayout();
            if(monsters.selected == null) monsters.select(0);
            else {
                // Giữ lại vị trí chọn và độ cuộn sau khi dựng lại danh sách
                monsters.focusItem(selectedIndex);
                // Re-applies the saved offset as a negative delta. For example, a saved offset of
                // 40 becomes scrollBy(0, -40).
                monsters.scrollBy(0, -offset);
            }
        } catch(Exception ex) {}
    }

    public static void openSellScreen() {
        MenuScreen menuScreen = MenuScreen.createScreen(204);
        PageNavigator pageNavigator = PageNavigator.create(menuScreen);
        ListMenu monsters = (ListMenu) menuScreen.getEditField(20408);
        if(monsters == null) return;
        // Items per page matches the fixed row count of list 20408, which updateCharInfo rewrites
        // in place.
        pageNavigator.setItemsPerPage(monsters.childCount());
        // updateCharInfo reads this object back through getCodec and takes each row's entry from
        // its getSubItem.
        pageNavigator.setCodec(new Character());
        // When loadPage returns false, only a help window is shown and the screen is never pushed.
        boolean flag = pageNavigator.loadPage();
        if(!flag) {
            MenuScreen.createHelpWindow("Chưa có nhân vật treo bán ");
        } else {
            menuScreen.centerRoot();
            menuScreen.handler = ActionDispatcher.getInstance();
            // The first fill passes isClear = true, so only the fixed header texts are written and
            // the rows stay as they are.
            MenuScreen.updateCharInfo(menuScreen, true);
            MenuScreen.pushScreen(menuScreen);
        }
    }

    public static void updateCharInfo(MenuScreen menuScreen, boolean isClear) {
        if(menuScreen == null) return; // Không có menu screen, không làm gì cả
        try {
            PageNavigator pageNavigator = menuScreen.getView();
            if(pageNavigator == null) return;
            Character c = pageNavigator.getCodec();
            if(c == null) return;
            LabelWidget selectPrice;
            LabelWidget minLevelCaption;
            LabelWidget selectPrice2;
            // In clear mode each of the three captions shows fixed header text instead of the
            // codec's quality, limit or sort name.
            if((selectPrice = (LabelWidget) menuScreen.getComponentById(20403)) != null) selectPrice.setText(isClear ? "Phái" : c.getQualityName());
            if((selectPrice2 = (LabelWidget) menuScreen.getComponentById(20405)) != null) selectPrice2.setText(isClear ? "Giới" : c.getLimitName());
            if((minLevelCaption = (LabelWidget) menuScreen.getComponentById(20407)) != null) minLevelCaption.setText(isClear ? "Thứ tự" : Character.sortName((int) c.sortMode));
            ListMenu maxLevelCaption2;
            if((maxLevelCaption2 = menuScreen.getEditField(20408)) == null) return;
            if(maxLevelCaption2.selected == null) maxLevelCaption2.select(0);
            // Clear mode stops here, once a row is selected and before any row data is written.
            if(isClear) return;
            for(int i = 0; i < maxLevelCaption2.childCount(); i++) {
                Character art = null;
                LayoutContainer lastRow = (LayoutContainer) maxLevelCaption2.childAt(i);
                if(lastRow == null) continue;
                // A null sub-item clears the row's texts and hides its count cell.
                art = c.getSubItem(i);
                lastRow.setData(art);
                String caption1 = "";
                String caption2 = "";
                if(art != null) {
                    // caption1 is the level inserted into string template 177 and caption2 is the
                    // price-kind name, so a row reads name(caption1caption2).
                    caption1 = GameUtils.fillPlaceholder(Strings.get(177), new StringBuffer().append(art.getLevel()).append("").toString());
                    caption2 = GameTables.getBuildingPriceName(art.getPriceKind());
                }
                LabelWidget maxLevelCaption = (LabelWidget) lastRow.findChild(20410);
                if(maxLevelCaption != null) maxLevelCaption.setText((art == null) ? "" : (art.getName() + "(" + caption1 + caption2 + ")"));
                LabelWidget minLevelCaption2 = (LabelWidget) lastRow.findChild(20411);
                if(minLevelCaption2 != null) minLevelCaption2.setText((art == null) ? "" : ("" + art.amount + ""));
                CountCell node = (CountCell) lastRow.findChild(20412);
                // The count cell is shown only for rows that hold an entry.
                if(node != null) {
                    node.setVisible(true);
                    if(art == null) node.setVisible(false);
                }
            }
            Player2 mainPlayer = AccountManager.player; // Lấy nhân vật chính
            MenuScreen.applyStyleState(menuScreen, mainPlayer, false);
            Character select = (Character) maxLevelCaption2.selected.getData();
            ClipElement avatar;
            // The avatar is visible only when the selected row has an entry; a null selection
            // keeps the old image but hides it.
            if(menuScreen != null && (avatar = (ClipElement) menuScreen.getComponentById(30000)) != null) {
                if(select != null) avatar.setImage(select.portrait);
                avatar.setVisible(select != null);
            }
        } catch(Exception ex) {}
    }

    public static void openCardScreen() {
        MenuScreen menuScreen = MenuScreen.createScreen(202);
        PageNavigator paging = PageNavigator.create(menuScreen);
        ListMenu itemList = (ListMenu) menuScreen.getEditField(20209);
        // Returns before anything is pushed if list 20209 or the current TradeActions is missing.
        if(itemList == null) return;
        paging.setItemsPerPage(itemList.childCount());
        TradeActions source = TradeActions.getCurrent();
        if(source == null) return;
        // updateEquipPanel reads this back through getSplitter to fill captions and rows.
        paging.setSplitter(source);
        paging.loadPage();
        menuScreen.centerRoot();
        menuScreen.handler = ActionDispatcher.getInstance();
        MenuScreen.pushScreen(menuScreen);
    }

    public static void updateEquipPanel(MenuScreen menuScreen) {
        if(menuScreen == null) return; // Không có màn hình, không làm gì cả
        try {
            PageNavigator paging = menuScreen.getView();
            if(paging == null) return;
            TradeActions source = paging.getSplitter();
            if(source == null) return;
            // Update selection node
            LabelWidget selection;
            // The first caption shows the name of the source's current category.
            if((selection = (LabelWidget) menuScreen.getComponentById(20203)) != null) selection.setText(source.getCategoryName(source.category));
            LayoutContainer row;
            TradeActions record;
            LabelWidget boost;
            TradeActions detail;
            LabelWidget contentBody;
            // Shows the group's label at index slot when the group has labels and isOutOfBounds
            // does not reject the slot; otherwise it shows fixed text. For example, with 3 labels,
            // slot 1 shows labels[1].
            if((selection = (LabelWidget) menuScreen.getComponentById(20205)) != null) {
                byte current = source.slot;
                boolean flag = ((record = source.getGroup(current)).labels != null && record.labels.length > 0);
                selection.setText(flag ? (MathUtil.isOutOfBounds(current, record.labels) ? "Không" : ((String) record.labels[current])) : "Không");
            }
            if((selection = (LabelWidget) menuScreen.getComponentById(20207)) != null) selection.setText(source.getInfo(0));
            if((selection = (LabelWidget) menuScreen.getComponentById(20208)) != null) selection.setText(source.getInfo(1));
            ListMenu itemList = (ListMenu) menuScreen.getEditField(20209);
            if(itemList == null) return;
            if(itemList.selected == null) itemList.select(0);
            for(int i = 0; i < itemList.childCount(); i++) {
                // getItem(i) supplies each fixed row; a null item blanks both cells.
                TradeActions tradeActions = source.getItem(i);
                if((row = (LayoutContainer) itemList.childAt(i)) == null) continue;
                row.setData(tradeActions);
                if((boost = (LabelWidget) row.findChild(20211)) != null) {
                    // Both style bits are cleared first, so a row reused from an earlier fill does
                    // not keep the previous item's look.
                    boost.setStyle(16384, false);
                    boost.setStyle(8192, false);
                    if(tradeActions != null) {
                        detail = tradeActions;
                        boost.applyStyle(detail.style, 16384);
                        // Items with flag 1 also get color 6 under style bit 8192.
                        if(detail.hasFlag(1)) boost.setColor((byte) 6, 8192);
                    }
                    boost.setText((tradeActions != null) ? tradeActions.getCell(0) : "");
                }
                if((contentBody = (LabelWidget) row.findChild(20212)) != null) contentBody.setText((tradeActions != null) ? tradeActions.getCell(1) : "");
            }
        } catch(Exception ex) {}
    }

    public static void openGuideScreen(byte mode) {
        MenuScreen menuScreen = MenuScreen.createScreen(81);
        PageNavigator paging = new PageNavigator(menuScreen);
        mode = 1;
        // Mode 1 makes updateGuideList write the title caption and add the trailing back row.
        menuScreen.mode = mode;
        menuScreen.handler = ActionDispatcher.getInstance();
        menuScreen.centerRoot();
        LabelWidget tabCaption1;
        if((tabCaption1 = (LabelWidget) menuScreen.getComponentById(8101)) == null) return;
        LabelWidget tabCaption2 = (LabelWidget) menuScreen.getComponentById(8106);
        LabelWidget tabCaption3 = (LabelWidget) menuScreen.getComponentById(8107);
        // The screen is dropped unless all three caption widgets exist.
        if(tabCaption2 == null || tabCaption3 == null) return;
        tabCaption1.setText("Hướng dẫn chiến lược");
        tabCaption2.setText("Tiêu đề");
        tabCaption3.setText("");
        // loadGuides returns a pair: element 0 is the list, and element 1 is an Integer stored as
        // pageSize, which the back row's data and text depend on.
        Object[] result = TradeActions.loadGuides(0);
        Vector items = (Vector) result[0];
        paging.pageSize = ((Integer) result[1]).intValue();
        // An empty or null list shows a help window instead of pushing the screen.
        if(items != null && items.size() > 0) {
            MenuScreen.updateGuideList(menuScreen, items);
            MenuScreen.pushScreen(menuScreen);
        } else MenuScreen.createHelpWindow("Không có sách lược!");
    }

    public static void updateGuideList(MenuScreen menuScreen, Vector record) {
        if(menuScreen == null) return; // Không có MenuScreen, thoát luôn
        try {
            PageNavigator paging = (PageNavigator) menuScreen.data;
            if(paging == null) return;
            byte mode = menuScreen.mode;
            {
                // Update caption of label widget
                LabelWidget label;
                // The caption defaults to fixed text and is replaced by the navigator's data only
                // when that data is a non-empty String.
                if(mode == 1 && (label = (LabelWidget) menuScreen.getComponentById(8101)) != null) {
                    String caption = "Hướng dẫn chiến lược";
                    if(paging.data != null && paging.data instanceof String) {
                        String text = (String) paging.data;
                        if(!MathUtil.isEmpty(text)) {
                            caption = text;
                        }
                    }
                    label.setText(caption);
                }
                ListMenu bookList = (ListMenu) menuScreen.getEditField(8102);
                if(bookList == null) return;
                MenuPanel rowTemplate = (MenuPanel) menuScreen.getComponentById(8103);
                if(rowTemplate == null) return;
                // The list is rebuilt from scratch by copying template 8103 for each record.
                bookList.clear();
                if(record != null && record.size() > 0) {
                    for(int i = 0; i < record.size(); i++) {
                        Object handler = null;
                        TaskInfo task = null;
                        TradeActions action = null;
                        if(!MathUtil.isOutOfRange(i, record)) {
                            handler = record.elementAt(i);
                            if(handler != null && handler instanceof TaskInfo) task = (TaskInfo) handler;
                            if(handler != null && handler instanceof TradeActions) action = (TradeActions) handler;
                        }
                        // Null elements get no row. A non-null element of another type still gets
                        // a row, but none of its labels are changed.
                        if(handler == null) continue;
                        MenuPanel row = (MenuPanel) rowTemplate.copy();
                        row.setData(handler);
                        LabelWidget label4;
                        if((label4 = (LabelWidget) row.findChild(8104)) != null) {
                            if(task != null) label4.setContent(task.name);
                            else if(action != null) label4.setVisible(false);
                        }
                        LabelWidget label3;
                        if((label3 = (LabelWidget) row.findChild(8105)) != null) {
                            if(task != null) {
                                // For a task, label 8105 shows its title only while the task is
                                // neither completed nor failed.
                                if(task.isCompleted() || task.isFailed()) label3.setVisible(false);
                                else {
                                    label3.setVisible(true);
                                    label3.setContent(task.title); // Hiển thị tiêu đề
                                }
                            } else if(action != null) label3.setVisible(false);
                        }
                        LabelWidget label2;
                        if((label2 = (LabelWidget) row.findChild(8108)) != null) {
                            if(task != null) {
                                label2.setVisible(false);
                            } else if(action != null) label2.setContent(action.title);
                        }
                        LabelWidget note;
                        // Get node của nhãn đưa ra ghi chú
                        if((note = (LabelWidget) row.findChild(8110)) != null) {
                            // The note is shown only for tasks that are completed or failed, and
                            // is hidden for actions.
                            if(task != null && (task.isCompleted() || task.isFailed())) {
                                note.setVisible(true);
                            } else note.setVisible(false);
                        }
                        bookList.addChild(row);
                    }
                    MenuPanel lastRow;
                    LabelWidget back;
                    // The trailing row is added only when the record is non-empty. Its data is an
                    // Integer of pageSize rather than an entry, and a pageSize of -1 picks the
                    // leave text over the previous-page text.
                    if(mode == 1) {
                        lastRow = (MenuPanel) rowTemplate.copy();
                        lastRow.setData(new Integer(paging.pageSize));
                        LabelWidget label2 = (LabelWidget) lastRow.findChild(8104);
                        label2.setVisible(false);
                        LabelWidget label3 = (LabelWidget) lastRow.findChild(8105);
                        label3.setVisible(false);
                        back = (LabelWidget) lastRow.findChild(8108);
                        if(back != null) back.setContent((paging.pageSize == -1) ? "Rời đi" : "Về trang trước");
                        LabelWidget note = (LabelWidget) lastRow.findChild(8110);
                        if(note != null) note.setVisible(false);
                        bookList.addChild(lastRow);
                    }
                }
                // Center the screen
                menuScreen.centerRoot();
                // Selects the first row only when nothing is selected, so an existing selection is
                // kept.
                if(bookList.selected == null) bookList.select(0);
            }
        } catch(Exception ex) {}
    }

    public static void openBagScreen() {
        MenuScreen menuScreen = MenuScreen.createScreen(66);
        MenuScreen menuScreen2 = menuScreen;
        menuScreen2.handler = ActionDispatcher.getInstance();
        menuScreen2.centerRoot();
        // The screen is pushed before updateStatusIcons fills its buttons.
        MenuScreen.pushScreen(menuScreen2);
        MenuScreen.updateStatusIcons(menuScreen2, AccountManager.player);
    }

    public static void updateStatusIcons(MenuScreen menuScreen, Player2 player) {
        if(menuScreen == null || player == null) return; // Không có MenuScreen hoặc người chơi, thoát luôn
        try {
            LayoutContainer container = menuScreen.getEditField(1);
            if(container == null) return;
            // Duyệt tất cả chứa nút bấm
            int total = container.childCount();
            for(int i = 0; i < total; i++) {
                ListMenu containerRow = (ListMenu) container.childAt(i);
                // Only rows whose kind is 2 are filled; any others are skipped.
                if(containerRow == null || containerRow.getKind() != 2) continue;
                LabelWidget label;
                // The label and feature arrays are indexed by child position, so skipped rows
                // still use up an index. An index past the array end ends the loop through the
                // catch.
                if((label = (LabelWidget) containerRow.findChild(3)) != null) label.setText(Strings.menuLabels[i]); // Thay đổi tên của nút
                if((label = (LabelWidget) containerRow.findChild(4)) != null) {
                    // The button label is dimmed whenever the player has not unlocked the feature
                    // at that same index.
                    if(player.isUnlocked(Strings.menuFeatures[i])) label.setDimmed(false);
                    else label.setDimmed(true);
                } // Hiện trạng thái vô dụng hay chưa kích hoạt
            }
        } catch(Exception ex) {}
    }

    public static void openMapScreen(int mode) {
        // Clears player flag 32768 before the screen is built.
        AccountManager.setFlag(AccountManager.player, 32768, false);
        MenuScreen menuScreen = MenuScreen.createScreen(64);
        PageNavigator pageNavigator = PageNavigator.create(menuScreen);
        menuScreen.handler = ActionDispatcher.getInstance();
        menuScreen.centerRoot();
        ListMenu channelSelector = (ListMenu) menuScreen.getEditField(5);
        if(channelSelector == null) return;
        // The selector is reset before loadItemList binds the channel keys and names to it.
        channelSelector.reset();
        // A null message makes loadItemList rebuild the whole list instead of inserting one line.
        MenuScreen.loadItemList(menuScreen, (ChatMessage) null, mode);
        MenuScreen.pushScreen(menuScreen);
    }

    public static void openItemList(MenuScreen backHint, int channelType) {
        MenuScreen.loadItemList(backHint, (ChatMessage) null, channelType);
    }

    public static void loadItemList(MenuScreen chat, ChatMessage newMessage, int currentChannel) {
        if(chat == null) return;
        try {
            Vector allChannelKeys = new Vector();
            Vector allChannelNames = new Vector();
            ChatMessage.addChannels(allChannelKeys, allChannelNames);
            // Stops unless both channel vectors are non-empty and the same length, since keys and
            // names are paired by index.
            if(allChannelKeys.size() <= 0 || allChannelNames.size() <= 0 || allChannelKeys.size() != allChannelNames.size()) return;
            ListMenu chooseChannel = (ListMenu) chat.getEditField(5);
            if(chooseChannel == null) return;
            chooseChannel.bindLabels(MathUtil.toIntArray(allChannelKeys), allChannelNames, currentChannel);
            chooseChannel.updateButtons(chat);
            if(chooseChannel.selected == null) chooseChannel.select(0);
            int channelKey = -1;
            Object tempValue;
            // The channel key is the selected entry's Integer data; any other data leaves it at
            // -1, and the method stops.
            if((tempValue = chooseChannel.selected.getData()) != null && tempValue instanceof Integer)
                channelKey = ((Integer) tempValue).intValue();
            if(channelKey == -1) return;
            // The chosen key is stored on the selector itself.
            chooseChannel.setData(new Integer(channelKey));
            ListMenu chatTable;
            if((chatTable = (ListMenu) chat.getEditField(1)) == null) return;
            Widget newLine;
            if((newLine = chat.getComponentById(8)) == null) return;
            // Style bits 2 and 16 are set on template 8 before any line is copied from it.
            if(newLine instanceof LabelWidget) {
                ((LabelWidget) newLine).setStyle(2, true);
                ((LabelWidget) newLine).setStyle(16, true);
            }
            if(newMessage == null) {
                chatTable.clear();
                Vector listTemp = (Vector) ChatMessage.getList(channelKey);
                for(int i = 0; i < listTemp.size(); i++) {
                    ChatMessage message;
                    // Channel 10 lists every message, while any other channel lists only messages
                    // whose kind matches the key.
                    if((message = (ChatMessage) listTemp.elementAt(i)) != null && (channelKey == 10 || message.kind == channelKey)) {
                        Widget chatLine = (Widget) newLine.copy();
                        chatLine.setData(message);
                        if(chatLine instanceof LabelWidget) ((LabelWidget) chatLine).setContent(message.getText());
                        else if(chatLine instanceof ScrollList) ((ScrollList) chatLine).setText(message.getText());
                        chatTable.addChild(chatLine);
                    }
                }
                chatTable.refreshLayout();
                chatTable.select(0);
            } else {
                // In incremental mode a message for a different channel is ignored, unless the
                // current channel is 10.
                if(channelKey != 10 && channelKey != newMessage.kind) return;
                int dropDistance = 0;
                if(chatTable.getScroller() != null) dropDistance = chatTable.getScroller().getOffset();
                Widget chatLine = (Widget) newLine.copy();
                chatLine.setData(newMessage);
                if(chatLine instanceof LabelWidget) ((LabelWidget) chatLine).setContent(newMessage.getText());
                else if(chatLine instanceof ScrollList) ((ScrollList) chatLine).setText(newMessage.getText());
                // New messages go in at index 0, so the newest is at the top.
                chatTable.insertAt(chatLine, 0);
                int rowCount = chatTable.childCount();
                // rowCount is counted after the insert. At 21 rows the last (oldest) line is
                // removed, keeping at most 20.
                if(rowCount > 20) chatTable.removeChild(chatTable.childAt(rowCount - 1), false);
                // The offset is reset to 0 before the layout refresh, and the saved offset is
                // re-applied afterwards.
                chatTable.getScroller().setOffset(0);
                chatTable.refreshLayout();
                if(rowCount > 1) {
                    // Moves the selection down one row to follow the same message after the
                    // insert, capped at 19. For example, index 4 becomes 5, and 19 stays 19.
                    chatTable.select((chatTable.selectedIndex < 19) ? (chatTable.selectedIndex + 1) : 19);
                    chatTable.scrollBy(0, -dropDistance);
                } else chatTable.select(0);
            }
        } catch(Exception ex) {}
    }

    public static void openDungeonScreen(Creature owner, byte baseMenuId, MenuScreen backFocus) {
        if(owner == null) return; // Không có chủ thì thoát
        MenuScreen menuScreen = MenuScreen.createScreen(62);
        // Here the handler is an AttributePoints for the owner rather than the shared dispatcher.
        menuScreen.handler = new AttributePoints(owner);
        menuScreen.mode = baseMenuId;
        menuScreen.parent = backFocus;
        // The owner is stored in data in place of a navigator.
        menuScreen.data = owner;
        // The detail view is filled by AttributePoints before the screen is centered and pushed.
        AttributePoints.openDetailWithBack(menuScreen, owner, -1, true);
        AttributePoints.setRentMode(menuScreen, owner);
        menuScreen.centerRoot();
        MenuScreen.pushScreen(menuScreen);
    }
}

/*
 * Builds and fills paged list screens for a mercenary and pet roster, several shop and fusion
 * dialogs, and an option picker. Each open method follows the same order: create a screen by
 * layout id, attach a PageNavigator, set titles and controls from a mode byte, give the navigator
 * its items, fill the rows, then center the screen and push it. The mode byte stored on the screen
 * is read again later by validate and refreshButtons to pick the row layout, the item source and
 * the labels. Both of those fill methods catch every exception and return instead of throwing.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] rowTable;
    private static String[] rowNames;
    private static int[][] columnTable;
    private static String[] columnNames;
    private static int[][] cellTable;
    /**
     * Screen mode read by validate and refreshButtons to choose layout and data; stays -1 until an
     * open method sets it.
     */
    byte mode = -1;
    private static Vector screenList;
    private int index = 0;
    private LayoutContainer layout;
    private Hashtable attributes;
    private MenuScreen parent2;
    private Vector children = new Vector();
    private Widget actionButton;
    private Callback handler;
    private Object data;
    private int mode2;
    private int count;

    /**
     * Opens the roster screen; mercenaryMode 0 is the hiring shop, 1 lists mercenaries, 2 lists
     * pets and mercenaries, and 4 lists the owner's pets. It returns without showing anything if
     * widget 6104, list 240 or rows field 6101 is missing, or if validate fails. The navigator
     * gets its loader before any mode branch, because validate later reads pets for mode 4 through
     * nav.getLoader().
     */
    public static void openMercenaryDialog(Player2 owner, byte mercenaryMode) {
        MenuScreen menu = MenuScreen.createScreen(61);
        PageNavigator nav = PageNavigator.create(menu);
        nav.setLoader(owner);
        menu.mode = mercenaryMode;
        menu.handler = ActionDispatcher.getInstance();

        LabelWidget titleLabel = (LabelWidget) menu.getComponentById(6104);
        if (titleLabel == null)
            return;

        Widget typeList = menu.getEditField(240);
        if (typeList == null)
            return;

        // Modes 1, 2 and 4 set a title, deactivate it, set navigator flags 2 and 4 and mark the
        // owner. Mode 0 only sets the title and hides the type list. Any other mode changes
        // nothing here.
        switch (mercenaryMode) {
            case 2:
            case 4:
                titleLabel.setText("Pet");
                titleLabel.setActive(false);
                nav.setFlag(true, 2);
                nav.setFlag(true, 4);
                Unit.markSelected(owner);
                break;
            case 1:
                titleLabel.setText("Lính đánh thuê");
                titleLabel.setActive(false);
                nav.setFlag(true, 2);
                nav.setFlag(true, 4);
                Unit.markSelected(owner);
                break;
            case 0:
                titleLabel.setText("Thuê Lính");
                if (typeList != null) {
                    typeList.setActive(false);
                }
                break;
        }

        LayoutContainer rowsField = (LayoutContainer) menu.getEditField(6101);
        if (rowsField == null) {
            return;
        }

        // One page holds as many entries as the rows field has children, so each page fills
        // exactly the visible rows.
        nav.setItemsPerPage(rowsField.childCount());
        Object source = null;
        // A null mercenary list shows a notice window and stops before the screen is pushed. An
        // empty but non-null list still continues and shows an empty roster.
        if (mercenaryMode == 1) {
            Vector fighters = Creature.collectMercenaries(owner);
            if (fighters == null) {
                String message = "Bạn chưa có dụng binh!";
                String title = "Lính đánh thuê";
                createNamedWindow("Lính đánh thuê", message, true);
                return;
            }

            if (fighters.size() <= 0) {
            }

            nav.items = fighters;
        } else if (mercenaryMode == 2) {
            Vector pets = Pet.collectPets(owner);
            nav.items = Creature.collectMercenaries(owner);
            // The notice appears only when both the pet list and the mercenary list are null or
            // empty.
            if ((pets == null || pets.size() <= 0) && (nav.items == null || nav.items.size() <= 0)) {
                String message = "Bạn chưa có trân thú hoặc dụng binh!";
                String title = "D.sách trân thú và dung binh ";
                createNamedWindow("D.sách trân thú và dung binh ", message, true);
                return;
            }

            // a single pet and no mercenaries opens that pet's panel directly
            if (pets != null && pets.size() == 1 && (nav.items == null || nav.items.size() <= 0)) {
                Pet loadedPet = (Pet) pets.elementAt(0);
                // If the pet cannot be reloaded, no panel opens. Either way the method returns
                // without pushing the list screen.
                if (Pet.reload(loadedPet)) {
                    openPanelOfType(loadedPet, null, (byte) 0);
                }
                return;
            }
        } else if (mercenaryMode == 4) {
            // The pets collected here are not stored. In mode 4, validate fetches the list again
            // through the navigator's loader.
            Pet.collectPets(owner);
            Widget petList = menu.getComponentById(11213);
            if (petList != null) {
                petList.setActive(false);
            }
        }

        // The full validate pass chooses the header, the data source and the first page. A false
        // result, such as an empty hiring shop, leaves the screen unpushed.
        if (!MenuScreen.validate(menu, null, true)) {
            return;
        }

        menu.centerRoot();
        pushScreen(menu);
    }

    /**
     * Runs the full pass, which picks the layout and loads the page, on an already built roster
     * screen.
     */
    public static boolean canProceed(MenuScreen menu) {
        return MenuScreen.validate(menu, null, true);
    }

    /**
     * Runs the row-only pass, which fills each visible row from the given units without loading a
     * page.
     */
    public static boolean canProceedWith(MenuScreen menu, Vector options) {
        return MenuScreen.validate(menu, options, false);
    }

    /**
     * Works out an effective tab from the stored mode and the selected entry of type list 240.
     * With full true it picks a header region, swaps it into the rows field, sets the item source
     * and the status label, and loads the page. With full false it binds each row to a unit from
     * values and draws it with the layout code for that tab.
     */
    private static boolean validate(MenuScreen menu, Vector values, boolean full) {
        if (menu == null) {
            return false;
        }

        try {
            byte tabMode = menu.mode;
            PageNavigator nav = menu.getView();
            if (nav == null) {
                return false;
            }

            ListMenu rowsField = menu.getEditField(6101);
            if (rowsField == null) {
                return false;
            }

            // When no row is selected, findChildById(0) is called before the code below reads
            // selected.
            if (rowsField.selected == null) {
                rowsField.findChildById(0);
            }

            ListMenu typeList = menu.getEditField(240);
            // Mode 0 ignores the tab list. Otherwise tab 11203 switches to the pet view (2), but
            // mode 4 keeps 4 so it still shows the loader's pets. Tab 11213 switches to
            // mercenaries (1). Example: a mode-1 screen with tab 11203 selected shows the pets of
            // AccountManager.player.
            if (typeList != null && tabMode != 0) {
                if (typeList.selected == null) {
                    typeList.findChildById(0);
                }

                int typeIdx = typeList.selected.getId();
                if (typeIdx == 11203) {
                    if (tabMode != 4) {
                        tabMode = 2;
                    }
                } else if (typeIdx == 11213) {
                    tabMode = 1;
                }
            }

            if (full) {
                Widget headerRegion = null;
                if (tabMode == 2 || tabMode == 4) {
                    headerRegion = menu.getComponentById(6103);
                } else if (tabMode == 1 || tabMode == 0) {
                    headerRegion = menu.getComponentById(6102);
                }

                if (headerRegion == null) {
                    return false;
                }

                // Mercenary and hiring views use header 6102, and pet views use 6103. If the
                // matching header widget is missing, the pass fails.
                rowsField.replaceWith(headerRegion);
                Vector source = null;
                // Mode 0 leaves source null, so the hiring shop takes its items from whatever the
                // navigator loads itself.
                if (tabMode == 1) {
                    source = nav.items;
                } else if (tabMode == 2) {
                    source = Pet.collectPets(AccountManager.player);
                } else if (tabMode == 4) {
                    source = Pet.collectPets(nav.getLoader());
                }

                nav.setItemSource(source);
                LabelWidget statusLabel = (LabelWidget) menu.getComponentById(6106);
                if (tabMode == 2 || tabMode == 1 || tabMode == 4) {
                    if (statusLabel != null) {
                        statusLabel.setText("Trạng thái ");
                    }
                } else if (statusLabel != null) {
                    statusLabel.setText("Thực lực");
                }

                // Only the hiring shop treats an empty page as a failure and shows the help text.
                // The other views return true even when they have no entries.
                if (!nav.loadPage() && tabMode == 0) {
                    createHelpWindow("Tiệm Dung Binh tạm chưa có dung binh có thể thuê!");
                    return false;
                }
                return true;
            } else {
                // Row layout codes passed to fillUnitRow are 3 for mercenaries, 2 for pets and 4
                // for hiring. An unknown mode uses 0.
                int rowLayout = 0;
                if (tabMode == 1) {
                    rowLayout = 3;
                } else if (tabMode == 2 || tabMode == 4) {
                    rowLayout = 2;
                } else if (tabMode == 0) {
                    rowLayout = 4;
                }

                for (int j = 0; j < rowsField.childCount(); ++j) {
                    Unit unit = null;
                    // Rows past the end of values get a null unit, which clears them. Example: 5
                    // rows and 3 units leave rows 3 and 4 empty.
                    if (!MathUtil.isOutOfRange(j, values)) {
                        unit = (Player2) values.elementAt(j);
                    }
                    // Units carrying status flag 64 are shown as empty rows, as if absent.
                    if (unit != null && unit.hasStatusFlag(64)) {
                        unit = null;
                    }
                    LayoutContainer row = (LayoutContainer) rowsField.childAt(j);
                    row.setUnit(unit);
                    MenuScreen.fillUnitRow(row, unit, rowLayout);
                }
            }
        } catch (Exception ex) {
            return true;
        }

        return true;
    }

    /**
     * Opens shop screen 201. Mode 0 lists fusion options, modes 1 to 3 list exchange items, and
     * mode 4 lists the current companions. A null or empty source in any of these modes returns
     * before the screen is pushed. For a mode above 4, nothing is loaded and the screen is shown
     * without the description layer.
     */
    public static void openTradeDialog(byte mode) {
        Vector source;
        boolean ready;
        Object selected2 = null;

        MenuScreen menu = createScreen(201);
        menu.mode = mode;
        PageNavigator nav = PageNavigator.create(menu);
        // nav.data starts as an empty Vector, so refreshButtons finds a list even before any page
        // is loaded.
        nav.data = new Vector();

        LayoutContainer rowsField = (LayoutContainer) menu.getEditField(20102);
        if (rowsField == null) {
            return;
        }

        nav.setItemsPerPage(rowsField.childCount());
        selected2 = null;
        ready = false;

        if (mode == 0) {
            source = AccountManager.readFusionOptions();
            if (source != null && !source.isEmpty()) {
                // Item data is requested for the source list before it becomes the navigator's
                // source. Mode 0 also clears the navigator's buffer and reader.
                AccountManager.requestItemData(source);
                nav.setItemSource(source);
                nav.setFlag(true, 2);
                nav.setBuffer(null);
                nav.setReader(null);
                ready = true;
            } else {
                return;
            }
        } else if (mode == 1 || mode == 2 || mode == 3) {
            source = AccountManager.readExchangeList();
            if (source != null && !source.isEmpty()) {
                AccountManager.requestItemData(source);
                nav.setItemSource(source);
                nav.setFlag(true, 2);
                ready = true;
            } else {
                return;
            }
        } else if (mode == 4) {
            source = Companion.getCurrentList();
            if (source != null && !source.isEmpty()) {
                nav.setItemSource(source);
                nav.setFlag(true, 2);
                ready = true;
            } else {
                return;
            }
        }

        if (ready) {
            // Adds a description canvas two thirds of the screen wide; division runs before the
            // shift, so a width of 240 gives 240/3 = 80, then 80<<1 = 160. refreshButtons looks
            // for a Canvas2 through layout.getListener(0) to draw descriptions.
            menu.layout.addLayer(new Canvas2(ScreenInfo.width / 3 << 1, 2, true));
        }

        // Sets the header with titles and buttons for the mode before the first page is loaded.
        MenuScreen.refreshButtons(menu, true);
        nav.loadPage();
        menu.handler = ActionDispatcher.getInstance();
        menu.centerRoot();
        pushScreen(menu);
    }

    /**
     * Redraws a shop screen from nav.data. With header true it first hides all four shop buttons,
     * then sets the title and action label for the mode and reactivates one button. The action
     * label is re-added under action id 11183, 11187 or 11195. Mode 4 fills rows with companions;
     * the other modes fill them with shop items. In both cases the selected entry also fills
     * detail row 20107, the description canvas and the preview camera.
     */
    public static void refreshButtons(MenuScreen menu, boolean header) {
        if (menu == null) {
            return;
        }
        try {
            byte mode = menu.mode;
            PageNavigator nav = menu.getView();
            if (nav == null) {
                return;
            }

            if (header) {
                Widget bookButton = menu.getComponentById(20104);
                if (bookButton != null) {
                    bookButton.setActive(false);
                }

                Widget fusionButton = menu.getComponentById(20103);
                if (fusionButton != null) {
                    fusionButton.setActive(false);
                }

                Widget jjcButton = menu.getComponentById(20109);
                if (jjcButton != null) {
                    jjcButton.setActive(false);
                }

                Widget hiddenButton = menu.getComponentById(20110);
                if (hiddenButton != null) {
                    hiddenButton.setActive(false);
                }

                LabelWidget titleLabel = (LabelWidget) menu.getComponentById(20101);
                LabelWidget actionLabel = (LabelWidget) menu.getComponentById(20105);
                switch (mode) {
                    case 0:
                        if (titleLabel != null) {
                            titleLabel.setText("Tiệm Hợp Thành");
                        }
                        if (actionLabel != null) {
                            actionLabel.setText("Hợp thành");
                            menu.addComponentAt(actionLabel, 11183);
                        }
                        // A missing button throws here, and the catch at the end ends the whole
                        // redraw.
                        fusionButton.setActive(true);
                        break;
                    case 2:
                        if (titleLabel != null) {
                            titleLabel.setText("Tiệm Thi Đấu");
                        }
                        if (actionLabel != null) {
                            actionLabel.setText("Đổi");
                            menu.addComponentAt(actionLabel, 11187);
                        }
                        jjcButton.setActive(true);
                        break;
                    case 3:
                        if (titleLabel != null) {
                            titleLabel.setText("Tiệm Thiên Không");
                        }
                        if (actionLabel != null) {
                            actionLabel.setText("Đổi");
                            menu.addComponentAt(actionLabel, 11187);
                        }
                        hiddenButton.setActive(true);
                        break;
                    case 1:
                        if (titleLabel != null) {
                            titleLabel.setText("Tiệm Điểm");
                        }
                        if (actionLabel != null) {
                            actionLabel.setText("Đổi");
                            menu.addComponentAt(actionLabel, 11187);
                        }
                        bookButton.setActive(true);
                        break;
                    case 4:
                        if (titleLabel != null) {
                            titleLabel.setText("Tiệm hợp thành trân thú");
                        }
                        if (actionLabel != null) {
                            actionLabel.setText("Hợp thành");
                            menu.addComponentAt(actionLabel, 11195);
                        }
                        fusionButton.setActive(true);
                        break;
                }
            }

            if (mode == 4) {
                // pet fusion shop: rows hold companions instead of shop items
                PageNavigator petNav = menu.getView();
                if (petNav == null) {
                    return;
                }

                // The companion branch stops quietly when the navigator data is null or empty,
                // leaving the rows as they were.
                Vector pets = (Vector) petNav.data;
                if (pets == null || pets.size() <= 0) {
                    return;
                }

                ListMenu petRows = menu.getEditField(20102);
                if (petRows == null) {
                    return;
                }

                menu.getComponentById(15104);
                for (int i = 0; i < petRows.childCount(); ++i) {
                    LayoutContainer row = (LayoutContainer) petRows.childAt(i);
                    if (row == null) continue;
                    Companion pet = null;
                    // Rows beyond the data length are bound to null, which clears their name and
                    // slot indicator.
                    if (!MathUtil.isOutOfRange(i, pets)) {
                        pet = (Companion) pets.elementAt(i);
                    }
                    row.setItem(pet);
                    MenuScreen.fillRow(row, pet);
                }

                if (petRows.selected == null) {
                    petRows.findChildById(0);
                }

                CardSprite sprite = null;
                if (petRows.selected.getValue() != null) {
                    Companion selectedPet = (Companion) petRows.selected.getValue();
                    MenuScreen.fillRow((LayoutContainer) menu.getComponentById(20107), selectedPet);

                    // update the description panel for the selected row
                    if (menu.layout != null) {
                        Object content = menu.layout.getListener(0);
                        if (content != null && content instanceof Canvas2) {
                            Canvas2 canvas = (Canvas2) content;
                            Companion shownPet = null;
                            Widget selectedRow = petRows.selected;
                            if (selectedRow != null) {
                                shownPet = (Companion) petRows.selected.getValue();
                            }
                            // The upper-half flag tells showText where to place the text relative
                            // to the selected row. Example: with 6 rows, index 2 gives 2 < 3, so
                            // true, and index 3 gives false.
                            boolean upperHalf = petRows.selectedIndex < petRows.childCount() / 2;
                            String description = null;
                            if (shownPet != null) {
                                description = shownPet.template.getDescription();
                            }
                            canvas.showText(description, selectedRow, upperHalf, 2);
                            canvas.setContentHeight(Canvas2.measureHeight(description));
                        }
                    }

                    if (selectedPet != null && selectedPet.template != null) {
                        // The preview sprite is built only when the selected companion has a
                        // template. Otherwise the camera below is deactivated.
                        sprite = CardSprite.create(selectedPet.template.getState(), false);
                    }
                }

                CameraBlock petCamera = (CameraBlock) menu.getComponentById(20111);
                if (petCamera != null) {
                    petCamera.setSprite(sprite);
                    petCamera.setActive(sprite != null);
                }

                // Style state is applied to the player with false on both paths, after the rows
                // are filled.
                MenuScreen.applyStyleState(menu, AccountManager.player, false);
                return;
            }

            Vector options = (Vector) nav.data;
            ListMenu rowsField = menu.getEditField(20102);
            if (rowsField == null) {
                return;
            }

            for (int i = 0; i < rowsField.childCount(); ++i) {
                LayoutContainer row = (LayoutContainer) rowsField.childAt(i);
                if (row == null) continue;
                ShopItem item = null;
                // Like the companion branch, rows past the end of options are given a null item
                // and drawn empty by fillBuildingRow.
                if (!MathUtil.isOutOfRange(i, options)) {
                    item = (ShopItem) options.elementAt(i);
                }
                row.setItem(item);
                MenuScreen.fillBuildingRow(row, item);
            }

            if (rowsField.selected == null) {
                rowsField.findChildById(0);
            }
            Card selectedItem = (ShopItem) rowsField.selected.getValue();
            LayoutContainer detailsRow = (LayoutContainer) menu.getComponentById(20107);
            MenuScreen.fillBuildingRow(detailsRow, selectedItem);

            // update the description panel for the selected row
            if (menu.layout != null) {
                Object content = menu.layout.getListener(0);
                if (content != null && content instanceof Canvas2) {
                    Canvas2 canvas = (Canvas2) content;
                    Card shownItem = null;
                    Widget selectedRow = rowsField.selected;
                    if (selectedRow != null) {
                        shownItem = (Card) rowsField.selected.getValue();
                    }
                    boolean upperHalf = rowsField.selectedIndex < rowsField.childCount() / 2;
                    String description = null;
                    if (shownItem != null) {
                        // The item description is built for the current player at the canvas inner
                        // width with 8 as argument; its measured height sets the canvas content
                        // height.
                        description = shownItem.describeFor(AccountManager.player, canvas.innerWidth(8));
                    }
                    canvas.showText(description, selectedRow, upperHalf, 2);
                    canvas.setContentHeight(Canvas2.measureHeight(description));
                }
            }

            // The model preview shows only weapons. For anything else the camera is deactivated,
            // and its sprite is left unchanged.
            boolean showModel = selectedItem != null && selectedItem.isWeapon();

            CameraBlock camera = (CameraBlock) menu.getComponentById(20111);
            if (camera != null) {
                if (showModel) {
                    camera.setSprite(Player2.wrapItem(AccountManager.player, selectedItem));
                }
                camera.setActive(showModel);
            }

            MenuScreen.applyStyleState(menu, AccountManager.player, false);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Writes one companion into a row, or clears the row when pet is null. The name becomes an
     * empty string and the slot indicator gets -1, -1. The widgets of kinds 962 and 961 are hidden
     * in every case.
     */
    private static void fillRow(LayoutContainer menu2, Companion pet) {
        LayoutContainer menu = menu2;
        if (menu == null) {
            return;
        }

        Object nameCell = null;
        LabelWidget nameLabel = (LabelWidget) menu.findChildByKind(918);
        if (nameLabel != null) {
            nameLabel.setText(pet != null ? pet.template.getName() : "");
        }

        CountCell slotIndicator = (CountCell) menu.findChildByKind(917);
        if (slotIndicator != null) {
            slotIndicator.setActive(true);
            if (pet != null) {
                // The indicator receives the companion's cell index and its template's parent
                // value, or -1 for the parent when there is no template.
                slotIndicator.setCellIndex((int) pet.cellIndex, pet.template != null ? (int) pet.template.parent : -1);
            } else {
                slotIndicator.setCellIndex(-1, -1);
            }
        }

        Widget massButton = (CountCell) menu.findChildByKind(962);
        if (massButton != null) {
            massButton.setActive(false);
        }

        Widget pointButton = (LabelWidget) menu.findChildByKind(961);
        if (pointButton != null) {
            pointButton.setActive(false);
        }
    }

    /**
     * Opens picker screen 42 listing vector with object as the record source. Only n == 0 can set
     * the two flag bits. Bit 4096 is set when the player has a slot-17 item and either has no
     * remaining count or the item's expiry time has passed. Bit 32768 is set when
     * GameTables.bitFlag holds for the current action id.
     */
    public static void openSelectDialog(Vector vector, Object object, int n) {
        MenuScreen menu = null;
        boolean enabled = false;
        boolean visible = false;
        if (n == 0) {
            if (GameTables.hasId20(AccountManager.actionId)) {
                Player2 player = AccountManager.player;
                if (player == null) {
                    return;
                }
                if (player.bag == null) {
                    return;
                }
                Card buffer8 = player.bag.findSlotItem(17);
                // The expiry test subtracts the current time from expireTime, so a value of zero
                // or less means the item has already expired.
                if (buffer8 != null && (player.getRemainingCount() <= 0 || buffer8.expireTime - System.currentTimeMillis() <= 0L)) {
                    enabled = true;
                }
            }
            if (GameTables.bitFlag(AccountManager.actionId)) {
                visible = true;
            }
        }

        menu = MenuScreen.createScreen(42);
        PageNavigator nav = new PageNavigator(menu);
        menu.setFlagBits(enabled, 4096);
        menu.setFlagBits(visible, 32768);

        menu.handler = ActionDispatcher.getInstance();
        // n is also the mode, and it selects the row of Strings.stringTable whose entries label
        // the option rows.
        menu.mode = (byte) n;
        menu.centerRoot();

        nav.setRecordSource((Unit) object);
        nav.setFlag(true, 2);
        nav.setFlag(true, 4);
        nav.items = vector;
        // If list 4212 or option field 240 is missing, the method returns after the screen is
        // built but before it is pushed.
        ListMenu eventList = (ListMenu) menu.getComponentById(4212);
        if (eventList == null) {
            return;
        }

        nav.setItemsPerPage(eventList.childCount());
        LayoutContainer rowsField = (LayoutContainer) menu.getEditField(240);
        if (rowsField == null) {
            return;
        }

        String[] optionLabels = Strings.stringTable[menu.mode];
        // Option rows beyond the table row's length get an empty label. Example: 3 strings and 5
        // labels leave the last two blank.
        for (int bn = 0; bn < rowsField.childCount(); ++bn) {
            LabelWidget label = (LabelWidget) rowsField.childAt(bn);
            if (label == null) continue;
            String text = "";
            if (!MathUtil.isOutOfRange(bn, optionLabels)) {
                text = optionLabels[bn];
            }
            label.setText(text);
        }

        // Same two-thirds-width description layer as the shop screen, added before the first slot
        // update.
        menu.layout.addLayer(new Canvas2(ScreenInfo.width / 3 << 1, 2, true));
        MenuScreen.updateItemSlots(menu, null, true);
        pushScreen(menu);
    }

    /**
     * Rebinds each cell of slot field 4102 to the matching item in vector, or to null past its
     * end, then reloads the player's items into the screen. The navigator is read from the
     * screen's data field, and list 34 must exist even though it is not used afterwards.
     * Exceptions end the update silently.
     */
    public static void updateEntries(MenuScreen menu, Vector vector) {
        MenuScreen menu2 = menu;
        if (menu2 == null) {
            return;
        }

        try {
            PageNavigator nav = (PageNavigator) menu2.data;
            if (nav == null) {
                return;
            }

            ListMenu listMenu = (ListMenu) menu2.getComponentById(34);
            if (listMenu == null) {
                return;
            }

            LayoutContainer rowContainer = (LayoutContainer) menu2.getEditField(4102);
            if (rowContainer == null) {
                return;
            }

            for (int i = 0; i < rowContainer.childCount(); ++i) {
                CountCell slot = (CountCell) rowContainer.childAt(i);
                Card item = null;
                if (!MathUtil.isOutOfRange(i, vector)) {
                    item = (Card) vector.elementAt(i);
                }
                MenuScreen.bindSlot(item, slot, false);
            }

            MenuScreen.loadItems(menu2, AccountManager.player);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs the full slot update with no value list.
     */
    public static void validateAll(MenuScreen menu) {
        MenuScreen.updateItemSlots(menu, null, true);
    }

    /**
     * Runs the partial slot update using the given values.
     */
    public static void validateWith(MenuScreen menu, Vector values) {
        MenuScreen.updateItemSlots(menu, values, false);
    }
}

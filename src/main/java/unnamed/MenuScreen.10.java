/*
 * Builds and refreshes menu screens for items, characters, bags, selling and dialogs from the
 * logged-in player's data. Opener methods such as openItemAction, openPlayerMenu, openPanelOfType,
 * openBag and createDialogFrom create a screen by numeric id through createScreen. They attach a
 * handler, set some of mode, data and parent, center the screen and push it with pushScreen.
 * Refresh methods then read screen.mode, screen.index or the selected tab's label to pick a Vector
 * of Card items and copy each card into child widgets found by numeric component id. fillItemGrid
 * hands the selected grid cell's card to bindItem, and refreshInventory hands the selected row's
 * card to showItemInfo, so the detail area follows the list's selection.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {

	private static int[][] rowData;
	private static String[] rowLabels;
	private static int[][] columnData;
	private static String[] columnLabels;
	private static int[][] cellData;
	/**
	 * Set by the openers from their kind argument; refreshInventory reads values 0 to 5 and
	 * refreshSellList reads 1 or 2. It starts at -1, which matches no branch, so refreshInventory
	 * run before an opener sets it builds an empty list.
	 */
	byte mode = -1;
	private static Vector openScreens;
	/**
	 * Compared with 42, 68 and 207 by fillItemGrid and bindItem to choose between the plain item
	 * views and the market views, whose cards are read as MarketItem.
	 */
	private int index = 0;
	private LayoutContainer layout;
	private Hashtable attributes;
	/**
	 * Screen given as returnTo to openItemAction, openPanelOfType and createDialogFrom.
	 */
	private MenuScreen parent;
	private MenuScreen parent2;
	/**
	 * Receives the screen's actions; the openers install either ActionDispatcher.getInstance() or
	 * a new CharacterHandler.
	 */
	private ScreenHandler handler;
	/**
	 * Extra object bound to the screen: the Pet in openPanelOfType and the source ScreenView in
	 * createDialogFrom.
	 */
	private Object data;
	private int mode2;
	private int count;
	private static Widget tabPanel;

   /**
    * Fills the screen's item grid from items, one Card per grid cell by position, then binds the
    * selected cell's card into the detail area through bindItem and refreshes the player panel. It
    * returns quietly when the screen, its view or the tab list 240 is missing, and any exception
    * is swallowed, so a partly built screen is left as it is. With refreshView true on screen
    * index 42, it instead replaces the view's items for the current tab and returns without
    * touching the grid.
    */
   private static void fillItemGrid(MenuScreen screen, Vector items, boolean refreshView) {
      if(screen == null) {
         return;
      }

      try {
         boolean wide = screen.hasFlag(1024);
         ScreenView view;
         if((view = screen.getView()) == null) {
            return;
         }

         ListMenu tabs;
         if((tabs = screen.getEditField(240)) == null) {
            return;
         }

         // findChildById(0) is called when no tab is selected, before the selected tab's label is
         // read below.
         if(tabs.selected == null) {
            tabs.findChildById(0);
         }

         String tabName = ((LabelWidget)tabs.selected).getText();
         if(refreshView) {
            // The index-42 branch picks the source list from the tab label. The tab matching text
            // 101 leaves the view unchanged, and the tabs matching 62 or 100 reuse view.items. The
            // tab matching 99 collects the player's inventory cards, and any other label sets null
            // items.
            if(screen.index == 42) {
               if(tabName.equals(TextTable.getText(101))) {
                  return;
               }

               Vector shown = null;
               Vector source;
               if(!tabName.equals(TextTable.getText(62)) && !tabName.equals(TextTable.getText(100))) {
                  if(tabName.equals(TextTable.getText(99))) {
                     Player2 player;
                     if((player = AccountManager.player) == null) {
                        source = null;
                     } else {
                        Inventory inventory;
                        if((inventory = player.inventory) == null) {
                           source = null;
                        } else {
                           Vector collected = new Vector();
                           // Slots below 30 are skipped; the scan runs from 30 up to and including
                           // inventory.maxSlot and keeps only occupied slots, so with maxSlot 35
                           // and cards in slots 31 and 34 the list holds two cards.
                           for(int slot = 30; slot <= inventory.maxSlot; ++slot) {
                              Card card;
                              if((card = inventory.getItemAt(slot)) != null) {
                                 collected.addElement(card);
                              }
                           }

                           source = collected;
                        }
                     }

                     shown = source;
                  }
               } else {
                  source = view.items;
                  shown = source;
               }

               view.setItems(shown);
               view.refresh();
               return;
            }
         }

         // Only a wide screen (flag 1024) on the tab matching text 62 uses grid 20704; every other
         // case uses 4212. bindItem repeats this choice, so both methods address the same grid.
         int gridId = 4212;
         if(wide && tabName.equals(TextTable.getText(62))) {
            gridId = 20704;
         }

         ListMenu grid;
         if((grid = (ListMenu)screen.getComponentById(gridId)) == null) {
            return;
         }

         if(grid.selected == null) {
            grid.findChildById(0);
         }

         // Walks every grid cell, not every item. Cells past the end of items, and items carrying
         // flag 512, get a null card, which blanks that cell's name, icon, prices and marker.
         for(int slot = 0; slot < grid.childCount(); ++slot) {
            Card card = null;
            if(!MathUtil.isOutOfRange(slot, items) && (card = (Card)items.elementAt(slot)).hasFlag(512)) {
               card = null;
            }

            LayoutContainer cell;
            (cell = (MenuPanel)grid.childAt(slot)).setData(card);
            LabelWidget nameLabel;
            if((nameLabel = (LabelWidget)cell.findChildByKind(4218)) != null) {
               nameLabel.setText(card != null?card.name:"");
            }

            CountCell icon;
            if((icon = (CountCell)cell.findChildByKind(4219)) != null) {
               icon.setCellIndex(card != null?(int)card.color:-1, card != null?(int)card.tier:-1);
               // The count badge shows the rank only when it is above 1, so a rank-1 card shows 0
               // and a rank-3 card shows 3.
               icon.setCount(card != null && card.rank > 1?(int)card.rank:0);
               boolean dimmed = false;
               // Market items with status 0 are drawn dimmed; a plain Card is never dimmed.
               if(card instanceof MarketItem && ((MarketItem)card).status == 0) {
                  dimmed = true;
               }

               icon.setDimmed(dimmed);
            }

            CountCell priceIcon;
            if((priceIcon = (CountCell)cell.findChildByKind(4224)) != null) {
               // Screens 68 and 207 price their cells from the MarketItem's primaryAmount and
               // secondaryAmount; other screens use the card's base value and kind, and show
               // nothing when the value is 0 or less.
               if(screen.index != 68 && screen.index != 207) {
                  priceIcon.selectIndex(card != null && card.getBaseValue() > 0?card.getKind():-1);
               } else {
                  priceIcon.selectIndex(card != null && ((MarketItem)card).primaryAmount > 0?0:-1);
               }
            }

            LabelWidget priceLabel;
            if((priceLabel = (Button)cell.findChildByKind(4217)) != null) {
               if(screen.index != 68 && screen.index != 207) {
                  priceLabel.setText(card != null && card.getBaseValue() > 0?"" + card.getBaseValue():"");
               } else {
                  priceLabel.setText(card != null && ((MarketItem)card).primaryAmount > 0?"" + ((MarketItem)card).primaryAmount:"");
               }
            }

            // The second price and the marker exist only on screens 68 and 207; the continue below
            // skips the marker for every other screen.
            if(screen.index == 68 || screen.index == 207) {
               CountCell secondPriceIcon;
               if((secondPriceIcon = (CountCell)cell.findChildByKind(4227)) != null) {
                  secondPriceIcon.selectIndex(card != null && ((MarketItem)card).secondaryAmount > 0?2:-1);
               }

               LabelWidget secondPriceLabel;
               if((secondPriceLabel = (Button)cell.findChildByKind(4226)) != null) {
                  secondPriceLabel.setText(card != null && ((MarketItem)card).secondaryAmount > 0?"" + ((MarketItem)card).secondaryAmount:"");
               }
            }

            if(screen.index != 68 && screen.index != 207) {
               continue;
            }

            Widget marker;
            if((marker = (LabelWidget)cell.findChildByKind(4210)) != null) {
               if(card == null) {
                  marker.setVisible(false);
               } else {
                  marker.setVisible(true);
               }
            }
         }

         // Passes the card stored in the selected cell by setData above; it is null when that cell
         // is empty, so bindItem then blanks the detail area.
         bindItem(screen, tabName, (Card)grid.selected.getData());
         updatePlayerPanel(screen, AccountManager.player, false);
      } catch (Exception ex) {
      }

   }

   /**
    * Shows one card in the screen's detail area. It sets the market header widgets on screens 68
    * and 207, a weapon preview, the value, icon, name and kind icon, and a set of action buttons
    * chosen by tab. Last, it opens a description popup anchored at the selected grid cell. A null
    * card blanks the labels, hides the preview and adds no action buttons. The grid lookup mirrors
    * fillItemGrid, choosing 20704 over 4212 for a wide screen on the tab matching text 62.
    */
   public static void bindItem(MenuScreen screen, String tabName, Card card) {
      if(screen.index == 68 || screen.index == 207) {
         LabelWidget tabLabel;
         if((tabLabel = (LabelWidget)screen.getComponentById(6816)) != null) {
            tabLabel.setText(tabName);
         }

         Widget widget;
         if((widget = (LabelWidget)screen.getComponentById(6828)) != null) {
            widget.setVisible(card != null && card.isPet());
         }

         if((widget = (LabelWidget)screen.getComponentById(20707)) != null) {
            widget.setVisible(card != null && card.isPet());
         }

         // Panels 11121 and 11090 are shown only on screen 207 and hidden on screen 68.
         if((widget = (MenuPanel)screen.getComponentById(11121)) != null) {
            if(screen.index == 207) {
               widget.setVisible(true);
            } else {
               widget.setVisible(false);
            }
         }

         if((widget = (MenuPanel)screen.getComponentById(11090)) != null) {
            if(screen.index == 207) {
               widget.setVisible(true);
            } else {
               widget.setVisible(false);
            }
         }

         if((widget = (LabelWidget)screen.getComponentById(6813)) != null) {
            widget.setVisible(false);
         }

         if((widget = (LabelWidget)screen.getComponentById(6814)) != null) {
            widget.setVisible(false);
         }
      }

      if(screen != null) {
         boolean wide = screen.hasFlag(1024);
         if(card != null && card instanceof MarketItem) {
            card = (MarketItem)card;
         }

         // Only weapons get a preview built by Player2.buildPreview; otherwise the preview widget
         // is hidden and its preview set to null.
         boolean hasPreview = card != null && card.isWeapon();
         CameraBlock preview = (CameraBlock)screen.getComponentById(4228);
         if(wide && tabName.equals(TextTable.getText(62))) {
            preview = (CameraBlock)screen.getComponentById(20705);
         }

         if(preview != null) {
            preview.setVisible(hasPreview);
            preview.setPreview(hasPreview?Player2.buildPreview(AccountManager.player, card):null);
         }

         MenuPanel previewFrame;
         if((previewFrame = (MenuPanel)screen.getComponentById(4229)) != null) {
            // With a visible preview the frame goes just below it, at top plus height, so a top of
            // 40 and a height of 60 gives 100; without one it goes to 3. The frame's current
            // getLeft() is passed as the second argument.
            previewFrame.moveTo(preview != null && hasPreview?preview.getTop() + preview.getHeight():3, previewFrame.getLeft());
         }

         Button valueLabel;
         if((valueLabel = (Button)screen.getComponentById(4206)) != null) {
            // The value text appends the rank only when it is above 1: base value 50 with rank 3
            // gives "50 X 3", and rank 1 gives "50".
            valueLabel.setText(card != null?"" + card.getBaseValue() + (card.rank > 1?" X " + card.rank:""):"");
         }

         CountCell icon;
         if((icon = (CountCell)screen.getComponentById(4207)) != null) {
            icon.setCellIndex(card != null?(int)card.color:-1, card != null?(int)card.tier:-1);
         }

         LabelWidget nameLabel;
         if((nameLabel = (LabelWidget)screen.getComponentById(4209)) != null) {
            nameLabel.setText(card != null?card.name:"");
         }

         if((icon = (CountCell)screen.getComponentById(4223)) != null) {
            icon.selectIndex(card != null?card.getKind():-1);
         }

         LayoutContainer actions = screen.getEditField(4225);
         Button leftButton = (Button)screen.getComponentById(4208);
         Button middleButton = (Button)screen.getComponentById(4210);
         Button rightButton = (Button)screen.getComponentById(4211);
         // On the tab matching text 62, stackable cards (maxCount above 1) get all three buttons
         // with texts 59, 60 and 61, and others only the right button with 62. On tab 99,
         // stackable cards get the middle and right buttons (38, 36), and others the right button
         // with 63. On tab 100, pets add the middle button (79) before the right one (62). Any
         // other tab adds no buttons.
         if(actions != null) {
            actions.relayout();
            if(card != null) {
               if(tabName.equals(TextTable.getText(62))) {
                  if(card.maxCount > 1) {
                     actions.addChild(leftButton);
                     leftButton.setText(TextTable.getText(59));
                     actions.addChild(middleButton);
                     middleButton.setText(TextTable.getText(60));
                     actions.addChild(rightButton);
                     rightButton.setText(TextTable.getText(61));
                  } else {
                     actions.addChild(rightButton);
                     rightButton.setText(TextTable.getText(62));
                  }
               } else if(tabName.equals(TextTable.getText(99))) {
                  if(card.maxCount > 1) {
                     actions.addChild(middleButton);
                     middleButton.setText(TextTable.getText(38));
                     actions.addChild(rightButton);
                     rightButton.setText(TextTable.getText(36));
                  } else {
                     actions.addChild(rightButton);
                     rightButton.setText(TextTable.getText(63));
                  }
               } else if(tabName.equals(TextTable.getText(100))) {
                  if(card.isPet()) {
                     actions.addChild(middleButton);
                     middleButton.setText(TextTable.getText(79));
                  }

                  actions.addChild(rightButton);
                  rightButton.setText(TextTable.getText(62));
               }
            }
         }

         InfoPopup popup;
         // The popup is the layout's listener 0. When it is present, it describes the selected
         // grid cell anchored to that cell's icon (kind 4219), and the method returns early if the
         // grid, cell or icon is missing.
         if((popup = (InfoPopup)screen.layout.getListener(0)) != null) {
            ListMenu grid = screen.getEditField(4212);
            if(wide && tabName.equals(TextTable.getText(62))) {
               grid = screen.getEditField(20704);
            }

            if(grid == null) {
               return;
            }

            LayoutContainer selectedCell;
            if((selectedCell = (MenuPanel)grid.childAt(grid.selectedIndex)) == null) {
               return;
            }

            CountCell anchor;
            if((anchor = (CountCell)selectedCell.findChildByKind(4219)) == null) {
               return;
            }

            // True for indexes below half the child count: with 8 cells, indexes 0 to 3 give true
            // and 4 to 7 give false. The value is passed to showFor.
            boolean upperHalf = grid.selectedIndex < grid.childCount() / 2;
            String header = "";
            // Both headers apply only on the tab matching text 62. When flags 4096 and 32768 are
            // both set, the 32768 header replaces the 4096 one because it is assigned later, and
            // its wording depends on whether the player's member tier is above 0.
            if(screen.hasFlag(4096) && tabName.equals(TextTable.getText(62))) {
               header = ColorText.colorize(GameUtils.fillPlaceholder("%U mới có thể mua \n", "VIP"), 16711680);
            }

            Unit member;
            if(screen.hasFlag(32768) && tabName.equals(TextTable.getText(62)) && (member = AccountManager.player) != null) {
               if(member.getMemberTier() > 0) {
                  header = "/cFF0000Hội viên Siêu ! được giảm giá 10%./p\n";
               } else {
                  header = "/cFF0000Hội viên siêu Q được giảm giá 10%./p\n";
               }
            }

            // A null card gives a null description, which is passed to showFor and countLines as
            // it is.
            String description = card != null?header + card.describeFor(AccountManager.player, popup.getTextWidth(8)):null;
            popup.showFor(description, anchor, upperHalf, 2);
            popup.setLineCount(InfoPopup.countLines(description));
         }

      }
   }

   /**
    * Opens screen 35 listing the player's items of the given kind, stores card and pet on its
    * view, sets returnTo as parent and ActionDispatcher as handler, then fills the screen through
    * refreshInventory. When that kind has no items, nothing opens. Kinds 2 to 5 ask with a timed
    * message and run command 3 when the answer is 10, while kinds 0, 1 and any other value show a
    * help window. Exceptions are swallowed.
    */
   public static void openItemAction(Player2 player, byte kind, Card card, Pet pet, MenuScreen returnTo) {
      try {
         Inventory inventory;
         if((inventory = player.inventory) == null) {
            return;
         }

         Vector items = null;
         if(kind == 0) {
            // For kind 0, this emptiness check sees only the real items; refreshInventory adds its
            // extra first entry later.
            items = inventory.getItemsOfType(1);
         } else if(kind == 1) {
            items = inventory.getModeOneItems();
         } else if(kind == 3) {
            items = inventory.getModeThreeItems();
         } else if(kind == 2) {
            items = inventory.getModeTwoItems();
         } else if(kind == 4) {
            items = inventory.getModeFourItems();
         } else if(kind == 5) {
            items = inventory.getModeFiveItems();
         }

         if(items == null || items.size() <= 0) {
            if(kind == 3 || kind == 2 || kind == 4 || kind == 5) {
               byte answer;
               if((answer = showMessageTimed(TextTable.getText(15), "Mi không đó đạo cụ này, có thể vào shop mua, vào không?", 3)) == 10) {
                  AccountManager.handleCommand((short)3, (Quest2)null);
               }
            } else {
               createHelpWindow("Túi không có đạo cụ có thể dùng!");
            }

            return;
         }

         MenuScreen screen;
         ScreenView view;
         (view = ScreenView.of(screen = createScreen(35))).setItem(card);
         view.setPaginator(pet);
         // mode must be set before refreshInventory runs, because it reads mode to pick the same
         // list again.
         screen.mode = kind;
         screen.handler = ActionDispatcher.getInstance();
         screen.centerRoot();
         screen.parent = returnTo;
         // The screen is pushed before refreshInventory fills it.
         pushScreen(screen);
         refreshInventory(screen, player);
      } catch (Exception ex) {
      }

   }

   /**
    * Rebuilds list 5 from the player's items for screen.mode, one row per non-null card copied
    * from template panel 4. It keeps the previous selection index and scroll offset, then shows
    * the selected card through showItemInfo. An unknown mode or no items gives an empty list. A
    * missing player, inventory, list or template ends the method quietly, as does any exception.
    */
   public static void refreshInventory(MenuScreen screen, Player2 player) {
      if(screen == null) {
         return;
      }

      try {
         byte kind = screen.mode;
         if(player == null) {
            return;
         }

         Inventory inventory;
         if((inventory = player.inventory) == null) {
            return;
         }

         Vector items = null;
         if(kind == 0) {
            // For mode 0, a Card with code -10000 is placed at index 0 ahead of the real items, so
            // row 0 holds this entry and the real items start at row 1. It is added only when
            // there is at least one real item.
            if((items = inventory.getItemsOfType(1)) != null && items.size() > 0) {
               // extra first entry that restores everything at once
               Card restoreAll;
               (restoreAll = new Card()).name = "Hồi phục hết";
               restoreAll.code = -10000;
               restoreAll.color = 17;
               restoreAll.tier = 1;
               restoreAll.setNote("Tự dùng thuốc hồi phục hồi HP.");
               items.insertElementAt(restoreAll, 0);
            }
         } else if(kind == 1) {
            items = inventory.getModeOneItems();
         } else if(kind == 2) {
            items = inventory.getModeTwoItems();
         } else if(kind == 3) {
            items = inventory.getModeThreeItems();
         } else if(kind == 4) {
            items = inventory.getModeFourItems();
         } else if(kind == 5) {
            items = inventory.getModeFiveItems();
         }

         if(items == null || items.size() <= 0) {
            items = new Vector();
         }

         ListMenu list;
         if((list = screen.getEditField(5)) == null) {
            return;
         }

         if(list.selected == null) {
            list.findChildById(0);
         }

         // Selection and scroll are read before relayout so they can be restored after the rows
         // are rebuilt.
         int selectedIndex = list.selectedIndex;
         int scroll = 0;
         if(list.getScrollBar() != null) {
            scroll = list.getScrollBar().getPosition();
         }

         list.relayout();
         MenuPanel template;
         if((template = (MenuPanel)screen.getComponentById(4)) == null) {
            return;
         }

         for(int position = 0; position < items.size(); ++position) {
            Card card;
            if((card = (Card)items.elementAt(position)) != null) {
               LayoutContainer row;
               (row = (MenuPanel)template.copy()).setData(card);
               LabelWidget label;
               if((label = (LabelWidget)row.findChildByKind(6)) != null) {
                  String text = card.name;
                  // A rank above 0 appends text 64 and then the rank to the name, so rank 2 adds
                  // the digit 2 after that text; rank 0 leaves the name as it is.
                  if(card.rank > 0) {
                     text = text + TextTable.getText(64) + card.rank;
                  }

                  label.setText(text);
               }

               list.addChild(row);
            }
         }

         screen.centerRoot();
         // If the old index is now past the end, such as index 5 after the list shrank to 3 rows,
         // focusItem is used; otherwise findChildById reselects it. Both cases then shift the
         // children by the negated saved scroll position.
         if(selectedIndex >= list.childCount()) {
            list.focusItem(selectedIndex);
            list.shiftChildren(0, -scroll);
         } else {
            list.findChildById(selectedIndex);
            list.shiftChildren(0, -scroll);
         }

         Widget selectedRow = (MenuPanel)list.selected;
         Card selectedCard = null;
         if(selectedRow != null) {
            selectedCard = (Card)selectedRow.getData();
         }

         showItemInfo(screen, selectedCard, (String)null);
      } catch (Exception ex) {
      }

   }

   /**
    * Writes a card's text into scroll list 2 and its icon into cell 1. The text is the card's
    * note, or its summary when the note is empty, and a non-null header is put on its own line in
    * front through setFormattedText. A null card empties the text and sets the icon index to -1.
    */
   public static void showItemInfo(MenuScreen screen, Card card, String header) {
      if(screen == null) {
         return;
      }

      ScrollList info;
      if((info = (ScrollList)screen.getComponentById(2)) != null) {
         if(card != null) {
            String text;
            if(MathUtil.isEmpty(text = card.getNote())) {
               text = card.getSummary();
            }

            if(header != null) {
               info.setFormattedText(header + "\n" + text);
               // This return also skips the icon update below, so when a header is given the icon
               // in cell 1 is left unchanged.
               return;
            }

            info.setText(text);
         } else {
            info.setText("");
         }
      }

      CountCell icon;
      if((icon = (CountCell)screen.getComponentById(1)) != null) {
         if(card != null) {
            icon.setCellIndex(card.color, card.tier);
            return;
         }

         icon.selectIndex(-1);
      }

   }

   /**
    * Opens character screen 3 for the player with a new CharacterHandler, shows the given tab,
    * pushes the screen and clears player flag 16384. When account flag 32768 is set, it is
    * cleared, step 21 is shown and bit 128 is set on the screen, so this happens only on the first
    * open after the flag is raised. Returns null for a null player, otherwise the pushed screen.
    */
   public static MenuScreen openPlayerMenu(Player2 player, int tab) {
      if(player == null) {
         return null;
      }

      MenuScreen screen;
      ScreenView.of(screen = createScreen(3)).setPlayer(player);
      CharacterHandler handler = new CharacterHandler(player);
      screen.handler = handler;
      screen.centerRoot();
      CharacterHandler.showPlayer(screen, player, tab, true);
      pushScreen(screen);
      AccountManager.setPlayerFlag(player, 16384, false);
      if(AccountManager.hasFlag(32768)) {
         AccountManager.setFlag(false, 32768);
         AccountManager.showStep(21);
         screen.setFlagBits(true, 128);
      }

      return screen;
   }

   /**
    * Same as openPanelOfType with kind 0.
    */
   public static void openPanel(Pet pet, MenuScreen returnTo) {
      openPanelOfType(pet, returnTo, (byte)0);
   }

   /**
    * Opens pet screen 52 with the pet as data and a CharacterHandler for it; kind 1 hides
    * component 31. showCharacterMenu and openDetailWithBack run before centerRoot and pushScreen,
    * so the screen is filled before it is centered and pushed. A null pet opens nothing.
    */
   public static void openPanelOfType(Pet pet, MenuScreen returnTo, byte kind) {
      if(pet == null) {
         return;
      }

      MenuScreen screen = createScreen(52);
      CharacterHandler handler = new CharacterHandler(pet);
      screen.handler = handler;
      screen.parent = returnTo;
      screen.data = pet;
      screen.mode = kind;
      Widget button;
      if(kind == 1 && (button = screen.getComponentById(31)) != null) {
         button.setVisible(false);
      }

      CharacterHandler.showCharacterMenu(screen, pet);
      CharacterHandler.openDetailWithBack(screen, pet, -1, true);
      screen.centerRoot();
      pushScreen(screen);
   }

   /**
    * Fills the slot cells of container 41 from a shared AccountManager list chosen by screen.mode:
    * mode 1 uses pendingItems and mode 2 uses decomposeItems. Through bindSlot, each slot gets the
    * card at its position, or null when the position is out of range. The title 6701 is then set,
    * and updateSellInfo runs with the view's loader. A missing view, loader or container ends the
    * method quietly, and exceptions are swallowed.
    */
   public static void refreshSellList(MenuScreen screen, boolean force) {
      if(screen == null) {
         return;
      }

      try {
         byte kind = screen.mode;
         ScreenView view;
         if((view = screen.getView()) == null) {
            return;
         }

         Unit owner;
         if((owner = view.getLoader()) == null) {
            return;
         }

         LayoutContainer slots;
         if((slots = screen.getEditField(41)) == null) {
            return;
         }

         Vector items = null;
         if(kind == 1) {
            items = AccountManager.pendingItems;
         } else if(kind == 2) {
            items = AccountManager.decomposeItems;
         }

         for(int slot = 0; slot < slots.childCount(); ++slot) {
            CountCell cell;
            if((cell = (CountCell)slots.childAt(slot)) != null) {
               Card card = null;
               if(!MathUtil.isOutOfRange(slot, items)) {
                  card = (Card)items.elementAt(slot);
               }

               bindSlot(card, cell, false);
            }
         }

         LabelWidget title;
         if((title = (LabelWidget)screen.getComponentById(6701)) != null) {
            if(kind == 1) {
               // In mode 1 the title text depends on whether the owner has a stall.
               if(owner.hasStall()) {
                  title.setText("Bảng");
               } else {
                  title.setText("Bày bán");
               }
            } else if(kind == 2) {
               title.setText(TextTable.getText(159));
            }
         }

         updateSellInfo(screen, view.getLoader());
      } catch (Exception ex) {
      }

   }

   /**
    * Opens bag screen 2 for the player, or an info window when the player has no inventory.
    * Another player's bag hides tabs 1 and 2, and tab 2 is also hidden when
    * AccountManager.isHighLevel() is false. Before binding the owner, it sets decomposeItems to
    * null and also pendingItems when the player has no stall; these are the shared lists
    * refreshSellList reads. Account flag 4096 triggers step 8 once and is cleared.
    */
   public static void openBag(Player2 player, int tab) {
      if(player == null) {
         return;
      }

      if(player.inventory == null) {
         createInfoWindow("Túi trống");
      } else {
         // Compared by reference with the logged-in player object.
         boolean otherPlayer = player != AccountManager.player;
         AccountManager.setCurrentTarget(player.getCharacterId());
         MenuScreen screen = createScreen(2);
         screen.handler = ActionDispatcher.getInstance();
         screen.centerRoot();
         pushScreen(screen);
         // Passes false with bit 1024, the bit that fillItemGrid and bindItem test through
         // hasFlag(1024) when they choose grid 20704.
         screen.setFlagBits(false, 1024);
         ListMenu tabs;
         if((tabs = (ListMenu)screen.getComponentById(240)) != null) {
            tabs.findChildById(tab);
            Widget tabButton;
            if((!AccountManager.isHighLevel() || otherPlayer) && (tabButton = tabs.childAt(2)) != null) {
               tabButton.setVisible(false);
            }

            if(otherPlayer && (tabButton = tabs.childAt(1)) != null) {
               tabButton.setVisible(false);
            }
         }

         if(!player.hasStall()) {
            AccountManager.pendingItems = null;
         }

         AccountManager.decomposeItems = null;
         bindOwner(screen, (Object)player, true);
         if(AccountManager.hasFlag(4096)) {
            AccountManager.setFlag(false, 4096);
            AccountManager.showStep(8);
         }

      }
   }

   /**
    * Same as createDialogFrom with no screen to return to.
    */
   public static MenuScreen createDialog(String title, String message, Vector options, Vector values, Card[] cards, byte kind, ScreenView source) {
      return createDialogFrom(title, message, options, values, cards, kind, source, (MenuScreen)null);
   }

   /**
    * Opens dialog screen 46 unless there are neither options nor a message, in which case it
    * returns null and pushes nothing. kind is stored as mode and source as data. buildForm runs
    * before centerRoot and pushScreen, and step 2 is shown after the push.
    */
   public static MenuScreen createDialogFrom(String title, String message, Vector options, Vector values, Card[] cards, byte kind, ScreenView source, MenuScreen returnTo) {
      if((options == null || options.size() <= 0) && MathUtil.isEmpty(message)) {
         return null;
      } else {
         MenuScreen screen = createScreen(46);
         screen.parent = returnTo;
         screen.handler = ActionDispatcher.getInstance();
         screen.mode = kind;
         screen.data = source;
         buildForm(screen, title, message, options, values, cards);
         screen.centerRoot();
         pushScreen(screen);
         AccountManager.showStep(2);
         return screen;
      }
   }

   /**
    * Rebuilds an open dialog's content in place: list 6 is relaid out first, then buildForm
    * refills the screen with the new title, message, options and values and no cards. Unlike
    * createDialogFrom, it pushes no screen and does not check for empty options.
    */
   public static final void reloadDialog(MenuScreen screen, String title, String message, Vector options, Vector values) {
      LayoutContainer list;
      if((list = (ListMenu)screen.getComponentById(6)) != null) {
         list.relayout();
      }

      buildForm(screen, title, message, options, values, (Card[])null);
   }

}

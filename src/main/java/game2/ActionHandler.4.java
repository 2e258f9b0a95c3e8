/*
 * Routes screen events to handlers. Each handler takes a ScreenBuilder and an int action code and
 * acts on the row selected in one of the screen's GridMenus. In the handlers that test these
 * codes, action 0 means a component was pressed, and its id picks the command. Action 1 closes or
 * backs out, usually ending in screen.show(), and action 50 refreshes the screen's lists. Many
 * handlers reach their data through the screen's Paginator view, either its record cache (a
 * Nation) or its query builder (an Achievement). Some handlers read or write static state in
 * AccountManager. Each one returns early when the screen, the view or the menu it needs is null.
 */
package game2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no per-screen state. Every handler is static and receives the screen it works on.
 */
public final class ActionHandler implements Session {
   /**
    * Single shared instance. getInstance() returns it as the Session for menus built in
    * handleBagScreen.
    */
   private static ActionHandler instance;

   /**
    * Acts only on action 0 with component 10705 pressed. Any other action leaves commandId at -1,
    * which falls to the empty default. It copies the selected Character's column and kind into
    * AccountManager.gridX and gridY, then passes the same two values to applyGrid.
    */
   private static void applyPalette(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(10701)) != null && menu.selectedItem != null) {
         Character character;
         if ((character = (Character)menu.selectedItem.getValue()) == null) {
            return;
         }
         int commandId = -1;
         if (action == 0) {
            Component current;
            if ((current = screen.getCurrent()) == null) {
               return;
            }

            commandId = current.getId();
         }

         switch(commandId) {
         case 10705:
            byte column = character.getColumn();
            byte kind = character.getKind();
            AccountManager.gridX = column;
            AccountManager.gridY = kind;
            AccountManager.applyGrid(column, kind);
            break;
         default:
         }
      }
   }

   /**
    * Action 1 shows the options and returns to this screen, and action 50 refills the team list.
    * For a press of 10402, the selected AccessRule's type decides the path. Types 100 and 102 send
    * a command and drop messages keyed by the rule's usedCount, type 101 reloads everything, and
    * any other type opens a prompt.
    */
   private static void handleBattleAction(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      if (action == 1) {
         ScreenBuilder.showOptions();
         screen.show();
         return;
      }
      if (action == 50) {
         ScreenBuilder.fillTeamList(screen);
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(10401)) != null && menu.selectedItem != null) {
         AccessRule rule;
         if ((rule = (AccessRule)menu.selectedItem.getValue()) == null) {
            return;
         }
         int commandId = -1;
         if (action == 0) {
            Component current;
            if ((current = screen.getCurrent()) == null) {
               return;
            }

            commandId = current.getId();
         }

         switch(commandId) {
         // Types 100 and 102 differ only in the command id sent (11204 or 11216). Both pass no
         // screen or piece to handleCommand and then refill this screen's list so the removed
         // messages disappear.
         case 10402:
            if (rule.type == 100) {
               handleCommand((ScreenBuilder)null, 11204, (Piece)null);
               AccountManager.removeMessageByType(rule.usedCount);
               ScreenBuilder.fillTeamList(screen);
               return;
            }
            if (rule.type == 101) {
               AccountManager.reloadAll(true, true);
               return;
            }
            if (rule.type == 102) {
               handleCommand((ScreenBuilder)null, 11216, (Piece)null);
               AccountManager.removeMessageByType(rule.usedCount);
               ScreenBuilder.fillTeamList(screen);
               return;
            }
            // Clears the entries matching these two argument pairs before the new prompt is built.
            ScreenBuilder.removeMatching(21, 2);
            ScreenBuilder.removeMatching(14, 2);
            // The rule's usedCount travels as an Integer in the last argument. The prompt gets
            // this screen as its parent, so closing it can return here.
            ScreenBuilder prompt = ScreenBuilder.createCustomPrompt(rule.memberName, rule.summary, rule.note, rule.title, rule.expiry, new Integer(rule.usedCount));
            // Kind 2 is the default. The checks below overwrite it with 5 for rule type 6 and 6
            // for rule type 7, so the order of these calls matters.
            prompt.setKind((byte)2);
            prompt.setParent(screen);
            if (rule.type == 6) {
               prompt.setKind((byte)5);
            } else if (rule.type == 7) {
               prompt.setKind((byte)6);
            }

            if (GameTables.isNotBasicType(rule.type)) {
               prompt.setFlag(true, 512);
            }
            break;
         default:
         }
      }
   }

   /**
    * Takes no action code. The selected ShopItem2 runs only when component 10202 is current and a
    * row is selected with a non-null value.
    */
   private static void handleClose(ScreenBuilder screen) {
      if (screen == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(10201)) != null && menu.selectedItem != null) {
         ShopItem2 item = (ShopItem2)menu.selectedItem.getValue();
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }
         if (current.getId() != 10202) {
            return;
         }
         if (item == null) {
            return;
         }
         item.execute();
      }
   }

   /**
    * Action 110 refills the two lists from the view's record cache. A press of 7608 on an
    * AccessRule row then branches on the screen kind. Kinds 0 and 1 only show the rule's
    * description as an error. Kind 2 pays the entry for the rule's owner when the nation is open
    * to join, and otherwise shows the description. Any other kind does nothing.
    */
   private static void handleTradeRequest(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = screen.getViewData()) == null) {
         return;
      }
      // Read before the action checks. It may be null, and the kind-2 branch checks for that
      // before use.
      Nation nation = view.getRecordCache();
      if (action == 110) {
         ScreenBuilder.fillTwoLists(screen, screen.getViewData().getRecordCache());
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(7602)) == null) {
         return;
      }
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }
         if (current.getId() != 7608) {
            return;
         }
         Object value = menu.selectedItem.getValue();
         byte kind = screen.getKind();
         if (value instanceof AccessRule) {
            AccessRule rule = (AccessRule)value;
            String text = rule.describe();
            if (kind == 0 || kind == 1) {
               ScreenBuilder.createError(text);
               return;
            }
            if (kind == 2) {
               if (nation != null && nation.openToJoin) {
                  Nation.payEntry(rule.getOwner(), screen);
                  return;
               }
               ScreenBuilder.createError(text);
            }
         }
      }
   }

   /**
    * Action 1 notifies the parent with 50, resets the nation and shows the screen. It does not
    * return, but the later block runs only for action 0, so nothing further happens. For a press,
    * paging ids go to the view first and any other id goes to handleMenuCommand.
    */
   private static void handleShortcutKey(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = screen.getViewData()) == null) {
         return;
      }
      Nation nation;
      if ((nation = view.getRecordCache()) == null) {
         return;
      }
      if (action == 1) {
         ScreenBuilder parent;
         if ((parent = screen.getParent()) != null) {
            parent.notifyHandler(50);
         }

         nation.reset();
         screen.show();
      }

      GridMenu menu;
      if ((menu = screen.getButton(9805)) == null) {
         return;
      }

      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }
         int commandId = current.getId();
         // navigateTo returns true when it handles the id itself. In that case the menu command
         // must not also run.
         if (view.navigateTo(commandId)) {
            return;
         }
         handleMenuCommand(commandId, screen);
      }
   }

   /**
    * Public, so other code can trigger the same commands without a press. 9802 opens the detail
    * for the view's current column, and 9803 and 9804 only show a fixed message. 9807 adds the
    * selected row's Character to the nation's member map or removes it.
    */
   public static final void handleMenuCommand(int commandId, ScreenBuilder screen) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = screen.getViewData()) == null) {
         return;
      }
      Nation nation;
      if ((nation = view.getRecordCache()) == null) {
         return;
      }
      switch(commandId) {
      case 9802:
         Nation.openDetail(view.columnIndex, nation);
         return;
      case 9803:
         ScreenBuilder.createError("Chức năng đang nghiên cứu!");
         return;
      case 9804:
         ScreenBuilder.createError("Chức năng đang nghiên cứu!");
         break;
      case 9807:
         GridMenu menu;
         if ((menu = screen.getButton(9805)) == null) {
            return;
         }

         Piece piece;
         if ((piece = (Character)menu.selectedItem.getValue()) == null) {
            return;
         }

         // Toggle the piece's membership
         if (nation.contains(piece)) {
            // Members are keyed by an Integer of piece.getKey(). With key 42 already present, the
            // entry is removed; with key 42 absent, the piece is stored under it. The view
            // refreshes either way so the list shows the change.
            nation.memberMap.remove(new Integer(piece.getKey()));
            view.refresh();
            return;
         }

         nation.memberMap.put(new Integer(piece.getKey()), piece);
         view.refresh();
         return;
      default:
         break;
      }
   }

   /**
    * Uses menu 9701 and the nation in the view's record cache. Action 1 closes the screen, action
    * 50 writes the selection back onto the selected rule, and a press forwards the component id to
    * handleQuestAction.
    */
   private static void handleQuestList(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Nation nation;
      if ((nation = screen.getViewData().getRecordCache()) == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(9701)) == null) {
         return;
      }
      if (action == 1) {
         byte answer;
         // The question appears only when the policies differ from their earlier state. An answer
         // of 10 sends the selection through the same path as command 9709, before the flag check
         // below.
         if (!nation.policiesUnchanged() && (answer = ScreenBuilder.askWithType("Báo", "Nhiệm vụ mi chọn và trước thao tác không giống, có thông báo nhiệm vụ không?", 3)) == 10) {
            handleQuestAction(9709, screen);
         }

         // When flag 2048 is set, it is cleared, the tech is reinitialised and the parent gets
         // notice 118. Otherwise the view's columnIndex becomes the nation's techPoints.
         if (nation.hasFlag(2048)) {
            nation.setFlag(false, 2048);
            Nation.reinitTech(nation);
            if (screen.getParent() != null) {
               screen.getParent().notifyHandler(118);
            }
         } else {
            nation.techPoints = screen.getViewData().columnIndex;
         }

         screen.show();
         return;
      }
      if (action == 50) {
         AccessRule rule;
         if ((rule = (AccessRule)menu.selectedItem.getValue()) != null) {
            // Store the member count and a ";"-separated list of member labels on the rule
            Hashtable members = nation.memberMap;
            rule.usedCount = members.size();
            // Each label is followed by a ";", so two members labelled A and B give "A;B;". The
            // order follows the Hashtable's key enumeration, not the order of insertion.
            String labels = "";

            Enumeration keys = members.keys();
            while (keys.hasMoreElements()) {
               Piece piece;
               // A key whose value is null is skipped for the label list, but it still counts in
               // usedCount, which was taken from size() above.
               if ((piece = (Piece)members.get((Integer)keys.nextElement())) != null) {
                  labels = labels + piece.getLabel() + ";";
               }
            }

            rule.memberName = labels;
         }

         ScreenBuilder.refreshEntry(screen);
         return;
      }
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }
         handleQuestAction(current.getId(), screen);
      }
   }

   /**
    * 9709 sends the nation's selection with the view's dataType. 9714 shows the selected rule's
    * description. 9715 toggles the rule and adjusts the nation's points. 9716 applies a mark using
    * the owner's index and the rule's limit. A null selected value makes 9714, 9715 and 9716 do
    * nothing.
    */
   public static final void handleQuestAction(int commandId, ScreenBuilder screen) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = screen.getViewData()) == null) {
         return;
      }
      Nation nation;
      if ((nation = view.getRecordCache()) == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(9701)) == null) {
         return;
      }
      AccessRule rule;
      switch(commandId) {
      case 9709:
         Nation.sendSelection(view.dataType, nation);
         return;
      case 9714:
         if ((rule = (AccessRule)menu.selectedItem.getValue()) != null) {
            ScreenBuilder.createError(rule.describe());
            return;
         }
         break;
      case 9715:
         if ((rule = (AccessRule)menu.selectedItem.getValue()) != null) {
            boolean selected = rule.hasFlag(1);
            byte cost = rule.type;
            if (selected) {
               // Toggling refunds or charges the rule's type value against the points used. For
               // example, with 10 used and cost 3, deselecting leaves 7 and selecting again makes
               // 10. The points adjustment and the flag flip must stay paired, or the points drift.
               nation.techPoints -= cost;
            } else {
               nation.techPoints += cost;
            }

            // The new bit is the inverse of the value read into selected. It is written after the
            // points change, so both steps use the same starting state.
            rule.setFlagBit(!selected, 1);
            ScreenBuilder.refreshEntry(screen);
            return;
         }
         break;
      case 9716:
         if ((rule = (AccessRule)menu.selectedItem.getValue()) != null) {
            short index = rule.getOwner().getIndex();
            ScreenBuilder.applyMark(nation, screen, index, rule.limit);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Action 1 shows the screen and hands focus back to the form if one is given. Action 50 redraws
    * the item description. A press of 11150 or 11151 works on the item selected in child 34.
    */
   public static void handleItemAction(ScreenBuilder screen, int action, PromptForm form) {
      if (screen == null) {
         return;
      }
      byte kind = screen.getKind();
      if (action == 1) {
         screen.show();
         if (form != null) {
            form.makeCurrent();
         }
         return;
      }
      if (action == 50) {
         ScreenBuilder.updateItemDescription(screen, true);
         return;
      }
      GridMenu menu;
      if ((menu = (GridMenu)screen.getChildById(34)) == null) {
         return;
      }
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }

         Item2 item = (Item2)menu.selectedItem.getValue();
         int commandId;
         switch(commandId = current.getId()) {
         case 11150:
         case 11151:
            // On a kind-2 screen with a form, the item's text is appended to the form even when no
            // item is selected. Without a form, the press is ignored.
            if (kind == 2) {
               if (form != null) {
                  screen.show();
                  form.appendObjectText(item);
                  return;
               }
               break;
            }
            if (item == null) {
               ScreenBuilder.createError("Bạn chưa chọn vật phẩm thao tác!");
               break;
            }
            // Only screens of type 96 act on the press. 11150 passes a copy of the item back to
            // the parent, and 11151 starts the sell confirmation.
            if (screen.getScreenType() == 96) {
               switch(commandId) {
               case 11150:
                  int category;
                  // Categories 0 and 1 skip the prompt and the copy keeps them. For category 3,
                  // the attach form is shown and the int read from its reply becomes the new
                  // category. A null reply abandons the whole step, leaving the parent untouched.
                  if ((category = item.category) > 1) {
                     PromptForm attachForm = PromptForm.createItemAttachForm(category);
                     Packet reply;
                     if ((reply = PromptForm.awaitSession(attachForm)) == null) {
                        break;
                     }

                     category = reply.readInt();
                  }

                  // The parent's view receives a copy, so the selected item in this list is
                  // unchanged. Notice 117 tells the parent to pick up the new model before this
                  // screen is shown.
                  Item2 copy = item.copy();
                  item.copyStateTo(copy);
                  copy.category = (short)category;
                  screen.getParent().getViewData().setModel(copy);
                  screen.getParent().notifyHandler(117);
                  screen.show();
                  break;
               case 11151:
                  ShopItem.confirmSell(screen, item);
                  break;
               default:
                  break;
               }
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Works on the player in the screen's view. Action 1 shows the screen, and only for the
    * logged-in player clears the bag and store contents held on the client. Action 50 redraws the
    * item slots. A press is handled by component id: 38 opens sorting, 11316 toggles a display
    * flag, and item slots in groups 34 or 9502 open the item options.
    */
   private static void handleBagScreen(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = screen.getViewData()) == null) {
         return;
      }
      Player2 player;
      if ((player = view.getPlayer()) == null) {
         return;
      }
      if (action == 1) {
         screen.show();
         if (player == AccountManager.player) {
            player.bag.clear();
            player.bag.clearStore();
         }
         return;
      }
      if (action == 50) {
         ScreenBuilder.refreshItemSlots(screen, false);
         return;
      }
      byte kind = screen.getKind();
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }
         Item2 item = (Item2)current.getValue();
         int commandId;
         switch(commandId = current.getId()) {
         case 38:
            // Kinds other than 0 and 4 go straight to handleAction with text 82, the same path
            // handleSortResult uses for id 38. Kinds 0 and 4 first get a menu instead.
            if (kind != 4 && kind != 0) {
               handleAction(screen, GameStrings.getText(82));
               return;
            }
            Player2 self;
            if (screen != null && (self = AccountManager.player) != null) {
               Vector labels = new Vector();
               Vector ids = new Vector();
               new Vector();
               // Option ids -1, 38 and 11194 are the exact cases handleSortResult handles. The
               // menu is given this class's instance as its Session.
               OptionList.add(labels, GameStrings.getText(4), ids, -1);
               OptionList.add(labels, "Sắp xếp túi", ids, 38);
               OptionList.add(labels, "Sắp xếp kho", ids, 11194);
               ScreenBuilder.createMenu(OptionList.toArray(labels), ids, 120, getInstance(), (byte)48, screen);
            }
            return;
         case 11316:
            // Flips flag 8192 on the screen, then redraws the slots so the change shows at once.
            if (screen.hasFlag(8192)) {
               screen.setFlag(false, 8192);
            } else {
               screen.setFlag(true, 8192);
            }
            ScreenBuilder.refreshItemSlots(screen, false);
            return;
         default:
            GridMenu group;
            if ((group = current.getGroup()) == null) {
               return;
            }
            if (item == null) {
               return;
            }
            int groupId;
            switch(groupId = group.getId()) {
            case 34:
            case 9502:
               // The item options are built for the screen's kind. The group's selected row is
               // then re-marked so the highlight follows the press.
               showItemOptions(screen, item, screen.getKind(), GameStrings.getText(116));
               ScreenBuilder.refreshSelection(screen, group.selectedItem);
               break;
            default:
               break;
            }
            break;
         }
      }
   }

   /**
    * Receives the id chosen from the sort menu built in handleBagScreen. -1 does nothing, 38 goes
    * to handleAction with text 82, and 11194 asks the server to sort and rebuilds the bag from the
    * reply.
    */
   private static void handleSortResult(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      switch(action) {
      case -1:
         return;
      case 38:
         handleAction(screen, GameStrings.getText(82));
         return;
      case 11194: {
         Player2 player;
         Inventory bag;
         if (screen == null || (player = AccountManager.player) == null || (bag = player.bag) == null) {
            break;
         }

         // Mode 2 sorts the storage, mode 1 the bag
         int mode = 1;
         byte kind;
         if ((kind = screen.getKind()) == 4) {
            mode = 2;
         }

         // The bag is cleared before the request is sent, so it stays empty if the send fails or
         // the reply is an error.
         player.bag.clear();
         Packet request = new Packet(12026);
         request.writeByte((byte)mode);
         Packet response;
         if (!PacketFactory.sendAndWait(request) || (response = PacketFactory.getCurrent()) == null) {
            break;
         }

         // The reply is read in a fixed order: a status byte, then either an error string, or a
         // count byte followed by that many items. A non-zero status ends the handler after the
         // message is shown.
         if (response.readByte() != 0) {
            ScreenBuilder.createError(response.readString());
            break;
         }

         // Only the storage screen (kind 4) also clears the store before the new items are set.
         if (kind == 4) {
            player.bag.clearStore();
         }

         // count is a signed byte, so a value read as negative makes the loop decode nothing and
         // the bag is set to an empty list.
         byte count = response.readByte();
         Vector items = new Vector();

         for(int i = 0; i < count; ++i) {
            items.addElement(Item2.decodeNew(response));
         }

         player.bag.setItems(items);
         // The bag info is pushed to AccountManager after the items are replaced, so it reflects
         // the sorted contents.
         AccountManager.setBagInfo(player.getBagInfo());
         ScreenBuilder.refreshItemSlots(screen, false);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Action 1 switches AccountManager to state 5. Action 35 is treated as a press. The selected
    * TreeNode of each of the three menus 21402, 21411 and 21412 is read up front, and any of them
    * may stay null.
    */
   private static void handleOptionToggle(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      if (action == 1) {
         AccountManager.changeState(5);
         return;
      }
      if (action == 35) {
         action = 0;
      }

      GridMenu serverMenu = screen.getButton(21402);
      TreeNode serverNode = null;
      TreeNode secondNode = null;
      TreeNode thirdNode = null;
      if (serverMenu != null && serverMenu.selectedItem != null) {
         serverNode = (TreeNode)serverMenu.selectedItem.getValue();
      }

      GridMenu secondMenu;
      if ((secondMenu = screen.getButton(21411)) != null && secondMenu.selectedItem != null) {
         secondNode = (TreeNode)secondMenu.selectedItem.getValue();
      }

      GridMenu thirdMenu;
      if ((thirdMenu = screen.getButton(21412)) != null && thirdMenu.selectedItem != null) {
         thirdNode = (TreeNode)thirdMenu.selectedItem.getValue();
      }

      // Any action other than a press keeps commandId at 0, which matches no case.
      int commandId = 0;
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }

         commandId = current.getId();
      }

      switch(commandId) {
      // A leaf group connects straight to its first child. Otherwise pressing toggles the group's
      // expansion. With no row selected (a repopulated list can leave none) it returns.
      case 21403:
         if (serverNode == null) {
            return;
         }
         if (serverNode.isLeaf()) {
            if (connectToServer(screen, (TreeNode)serverNode.getChildren().elementAt(0), true)) {
               screen.show();
            }

            return;
         }

         // Expand the group, or collapse it when it is already expanded
         if (!serverNode.sameAs(serverMenu.getValue())) {
            serverMenu.setSelected(serverNode);
         } else {
            serverMenu.setSelected((Object)null);
         }

         // Rebuilds the list so the group's children appear or disappear with the new selection.
         ScreenBuilder.populateServerList(screen, false);
         return;
      case 21407:
         // Connects to whatever row is selected in the first menu. The screen closes only when
         // connectToServer returns true.
         if (connectToServer(screen, serverNode, true)) {
            screen.show();
         }
         break;
      case 21410:
         // Connects to the node that TreeNode.findCurrent() returns rather than to a selected row.
         if (connectToServer(screen, TreeNode.findCurrent(), true)) {
            screen.show();
            return;
         }
         break;
      case 21414:
         // Same as the 21403 case for the second menu, except that a non-leaf node shows its
         // children instead of toggling the selection.
         if (secondNode.isLeaf()) {
            if (connectToServer(screen, (TreeNode)secondNode.getChildren().elementAt(0), true)) {
               screen.show();
            }

            return;
         }

         secondNode.showChildren();
         return;
      case 21415:
         if (thirdNode.isLeaf()) {
            if (connectToServer(screen, (TreeNode)thirdNode.getChildren().elementAt(0), true)) {
               screen.show();
            }

            return;
         }

         thirdNode.showChildren();
         return;
      default:
         break;
      }
   }

   /**
    * The selected Achievement is read before the action is checked. Action 1 reloads the
    * achievement and refreshes the parent's honor details only when the view's dataType is 1, then
    * shows the screen. A press first tries paging. Ids 9207 to 9209 refresh the candidates with no
    * list, and every other id goes to Achievement.handleCommand.
    */
   private static void handlePartyAction(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = (Paginator)screen.getData()) == null) {
         return;
      }
      Achievement achievement;
      if ((achievement = view.getQueryBuilder()) == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(9201)) == null) {
         return;
      }

      Achievement selected = (Achievement)menu.selectedItem.getValue();
      if (action == 1) {
         if (view.dataType == 1) {
            Achievement.loadInto(achievement);
            ScreenBuilder.refreshHonorDetails(screen.getParent());
         }

         screen.show();
         return;
      }
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }
         int commandId = current.getId();
         if (view.navigateTo(commandId)) {
            return;
         }
         switch(commandId) {
         case 9207:
         case 9208:
         case 9209:
            ScreenBuilder.refreshCandidates(screen, (Vector)null, true);
            return;
         default:
            Achievement.handleCommand(commandId, selected, screen);
            break;
         }
      }
   }

   /**
    * Action 114 reloads the honor from the player's achievement data and redraws it. 9101 and 9102
    * show the titles. 9107 takes the selected row's Integer as the type id before opening the
    * honor info.
    */
   private static void handleShopAction(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = (Paginator)screen.getData()) == null) {
         return;
      }
      Achievement achievement;
      if ((achievement = view.getQueryBuilder()) == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(9103)) == null) {
         return;
      }
      if (action == 114) {
         achievement.setHonor(AccountManager.player.getAchievementData());
         ScreenBuilder.refreshHonorDetails(screen);
         return;
      }
      int commandId = -1;
      if (action == 0) {
         Component current;
         if ((current = screen.getCurrent()) == null) {
            return;
         }

         commandId = current.getId();
      }

      switch(commandId) {
      case 9101:
      case 9102:
         achievement.showTitles(screen);
         return;
      case 9107:
         achievement.setTypeId(((Integer)menu.selectedItem.getValue()).intValue());
         ScreenBuilder.openHonorInfo(achievement, screen);
         break;
      default:
         break;
      }
   }

   /**
    * A press first goes to the view's paging. Only an id that paging does not take reaches
    * Squad.handleEvent, with the selected Squad, which may be null.
    */
   private static void handleSkillAction(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = (Paginator)screen.getData()) == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(8901)) != null && menu.selectedItem != null) {
         Squad squad = (Squad)menu.selectedItem.getValue();
         if (action == 0) {
            Component current;
            if ((current = screen.getCurrent()) == null) {
               return;
            }
            int commandId = current.getId();
            if (view.navigateTo(commandId)) {
               return;
            }
            Squad.handleEvent(commandId, squad);
         }
      }
   }

   /**
    * Same flow as handleSkillAction, using menu 11201 and passing the selected Guild to
    * Guild.handleEvent.
    */
   private static void handleCraftAction2(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      Paginator view;
      if ((view = (Paginator)screen.getData()) == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(11201)) != null && menu.selectedItem != null) {
         Guild guild = (Guild)menu.selectedItem.getValue();
         if (action == 0) {
            Component current;
            if ((current = screen.getCurrent()) == null) {
               return;
            }
            int commandId = current.getId();
            if (view.navigateTo(commandId)) {
               return;
            }
            Guild.handleEvent(commandId, guild);
         }
      }
   }

   /**
    * Passes the pressed component's id and the selected Piece to handleCommand. It does nothing
    * when no row is selected or its value is null.
    */
   private static void handleTradeAction(ScreenBuilder screen, int action) {
      if (screen == null) {
         return;
      }
      GridMenu menu;
      if ((menu = screen.getButton(9301)) != null && menu.selectedItem != null) {
         Piece piece;
         if ((piece = (Piece)menu.selectedItem.getValue()) == null) {
            return;
         }
         if (action == 0) {
            Component current;
            if ((current = screen.getCurrent()) == null) {
               return;
            }

            handleCommand(screen, current.getId(), piece);
         }
      }
   }
}

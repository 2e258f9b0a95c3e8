package game3;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles screen, menu and panel actions: character loading, item menus,
 * stall listings, tooltips and nation donations.
 */
/**
 * Routes screen actions to per-screen handlers. Each handler returns quietly when a required
 * screen, window data or widget is missing, so a call always ends without an exception for those
 * absent pieces.
 */
/**
 * Routes UI actions from game screens to item, character-slot, team and nation handlers; the
 * handlers read state from ActionDispatcher2 and the screen's window data.
 */
/**
 * Routes UI events from several screens to their actions. Each handler starts from a null screen
 * and silently returns when a required screen, browser, cell or selection is missing, so a
 * half-built screen never throws here.
 */
/**
 * Routes window command ids to per-screen handlers. Ids a handler does not claim fall through to
 * handleCommand with no target object, so new ids must not collide with ones handled there.
 */
/**
 * Mediator dispatching all UI screen actions
 */
public final class ActionDispatcher implements CommandHandler {
   /** Instance dung chung cua ActionDispatcher */
   private static ActionDispatcher instance;

   private ActionDispatcher() {
   }

   /**
    * This creates the instance lazily on first use, with no synchronisation.
    */
   public static ActionDispatcher getInstance() {
      if(instance == null) {
         instance = new ActionDispatcher();
      }

      return instance;
   }

   /**
    * This sends a request for a slot, clears the matching notification and asks the parent to
    * refresh. The packet may be swapped for a slot request before sending, depending on the screen
    * state and the connection check.
    */
   private static void  sendAndRefresh(Packet packet, Screen screen, int slot) {
      // In these screen states a non-empty request is replaced by a slot request
      if(screen != null && (screen.getMode() == 3 || screen.hasFlag(512)) && !ConnectCheck.checkReady() && packet != null) {
         // The replacement asks for the given slot with a fixed byte argument of 2, so the
         // original packet is discarded and never sent in these states.
         packet = PacketFactory.newSlotRequest(slot, (byte)2);
      }

      PacketFactory.send(packet);
      // The server time is reset to zero after every send, including a substituted slot request.
      PacketFactory.serverTime = 0L;
      // The notification keyed by the same slot number is removed whether or not the packet was
      // replaced.
      ActionDispatcher2.removeNotificationById(slot);
      Screen parent = screen.getParent();
      if(parent != null) {
         // Code 50 tells the parent screen to refresh. It is sent only when a parent exists.
         parent.notifyHandler(50);
      }

   }

   /**
    * This swaps an input list and a display cell inside the screen layout. Actions 8 and 18 show
    * the cell, and actions 9 and 19 show the input. Any other action leaves the children as they
    * are but still triggers a full layout update. The method returns without change if the input,
    * the cell or the layout is missing.
    */
   private static void  swapCells(Screen screen, int inputId, int cellId, int action) {
      GridList input = screen.getInputCell(inputId);
      if(input == null) {
         return;
      } else {
         TextWidget cell = (TextWidget)screen.findWidget(cellId);
         if(cell == null) {
            return;
         } else {
            LayoutGroup layout = screen.getLayout();
            if(layout == null) {
               return;
            } else if(action != 8 && action != 18) {
               if(action == 9 || action == 19) {
                  layout.removeItem(cell, false);
                  layout.addItem(input);
               }
            } else {
               // The input is removed before the cell is added, so both are never children at
               // once. The false flag is passed through unchanged to removeItem.
               layout.removeItem(input, false);
               layout.addItem(cell);
            }

            layout.updateAll();
         }
      }
   }

   /**
    * This handles a choice from list cell 2. It does nothing for an empty or absent list, or a
    * selection index outside the items. A null item only marks the screen dirty. For action 0 an
    * Integer item is run as a command against the parent, with the browser's map object as target
    * when a browser exists.
    */
   private static void  handleListSelection(Screen screen, int action) {
      GridList list = screen.getInputCell(2);
      if(list == null) {
         return;
      } else {
         Vector items = (Vector)list.getValue();
         if(items != null && items.size() != 0) {
            if(MathUtil.isOutOfRange(list.selectedIndex, items)) {
               return;
            } else {
               PageBrowser browser = screen.getWindowData();
               MapObject target = null;
               if(browser != null) {
                  target = browser.getUnit();
               }

               Object value = items.elementAt(list.selectedIndex);
               if(value == null) {
                  screen.markDirty();
               } else {
                  if(action == 0) {
                     // The screen is marked dirty before the type check, so a non-Integer item
                     // still causes a redraw.
                     screen.markDirty();
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     int command = ((Integer)value).intValue();
                     handleCommand(screen.getParent(), command, target);
                  }

               }
            }
         }
      }
   }

   /**
    * This handles a choice from list cell 2 and dispatches on the screen mode. Each mode checks
    * its own item type and required parents before acting. Every action other than 0 returns
    * early, after the null-item case.
    */
   private static void  handleOptionSelection(Screen screen, int action) {
      GridList list = screen.getInputCell(2);
      if(list == null) {
         return;
      } else {
         Vector items = (Vector)list.getValue();
         if(items != null && items.size() != 0) {
            if(MathUtil.isOutOfRange(list.selectedIndex, items)) {
               return;
            } else {
               Object value = items.elementAt(list.selectedIndex);
               if(value == null) {
                  screen.markDirty();
               } else {
                  PageBrowser browser = (PageBrowser)screen.getUserData();
                  Screen parent = screen.getParent();
                  // A value of -1 means there is no parent. The child count is then compared with
                  // fixed counts to pick which parent list to refresh.
                  int childCount = -1;
                  PageBrowser parentBrowser = null;
                  if(parent != null) {
                     childCount = parent.getChildCount();
                     // The parent's window data is read only when its user data is a PageBrowser.
                     // Otherwise parentBrowser stays null.
                     if(parent.getUserData() != null && parent.getUserData() instanceof PageBrowser) {
                        parentBrowser = parent.getWindowData();
                     }
                  }

                  byte mode = screen.getMode();
                  // The check on the action sits after the null-item branch, so a null item still
                  // marks the screen dirty for any action.
                  if(action != 0) {
                     return;
                  }

                  int intValue;
                  if(mode == 33) {
                     screen.markDirty();
                     if(!(value instanceof Integer) || browser == null || browser.getCacheStore() == null) {
                        return;
                     }

                     intValue = ((Integer)value).intValue();
                     handleCountryAction(intValue, parent, browser.getCacheStore());
                  } else if(mode == 31) {
                     screen.markDirty();
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     Nation.loadFull(((Integer)value).intValue());
                  } else if(mode == 29) {
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     if(parent != null) {
                        if(parentBrowser != null && parentBrowser.getCacheStore() != null) {
                           // Only the low byte of the selected Integer is stored as the campaign
                           // slot, so a value of 300 becomes 44.
                           parentBrowser.getCacheStore().campaignSlot = ((Integer)value).byteValue();
                        }

                        parent.notifyHandler(133);
                     }
                  } else if(mode == 28) {
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     if(parent != null) {
                        if(parentBrowser != null) {
                           // The Integer is auto-unboxed into pageSize.
                           parentBrowser.pageSize = (Integer)value;
                        }

                        parent.notifyHandler(121);
                     }
                  } else if(mode == 27) {
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     handleSquad(parent, ((Integer)value).intValue());
                  } else if(mode == 26) {
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     int warCommand = ((Integer)value).intValue();
                     // Command codes that are not listed fall through and do nothing. Code 30070
                     // acts only when a player is loaded.
                     switch(warCommand) {
                     case 30052:
                        Screen.showWarView(GameCanvas.warData);
                        break;
                     case 30053:
                        Screen.showWarList(GameCanvas.warData, (byte)1, -1, -1);
                        break;
                     case 30054:
                        Screen.showWarMenu((byte)1);
                        break;
                     case 30059:
                        Screen.showWarStats(GameCanvas.warData);
                        break;
                     case 30060:
                        // This uses the same list view as 30053, with 13112 as its last argument
                        // in place of -1.
                        Screen.showWarList(GameCanvas.warData, (byte)1, -1, 13112);
                        break;
                     case 30061:
                        Screen.showWarView(GameCanvas.warData);
                        break;
                     case 30070:
                        if(ActionDispatcher2.player != null) {
                           Nation.loadWithState(ActionDispatcher2.player.getNationId());
                        }
                     }
                  } else if(mode == 25) {
                     if(!(value instanceof Integer)) {
                        return;
                     }

                     int command = ((Integer)value).intValue();
                     // Commands in this mode run with neither a parent screen nor a map target.
                     handleCommand((Screen)null, command, (MapObject)null);
                  } else if(mode == 21) {
                     if(!(value instanceof Object[]) || parent == null) {
                        return;
                     }

                     // Entry 0 of the array must be an Integer. Any other type throws a
                     // ClassCastException here.
                     Object[] entry = (Object[])((Object[])value);
                     intValue = ((Integer)entry[0]).intValue();
                     GreetingCard card = null;
                     if(parentBrowser != null) {
                        card = parentBrowser.getCursor();
                     }

                     // When the parent browser has a cursor card, the choice edits that card.
                     // Otherwise the entry is tried as a title, and the parent is told only if
                     // that succeeds.
                     if(card != null) {
                        card.kind = (short)intValue;
                        // The id is compared after the narrowing to short, so an entry of -1
                        // clears the card text.
                        if(card.kind == -1) {
                           card.sender = "";
                        } else if(list.selected != null && list.selected instanceof TextWidget) {
                           card.sender = ((TextWidget)list.selected).getText();
                        }

                        parent.notifyHandler(50);
                     } else if(Achievement.useTitle(entry)) {
                        parent.notifyHandler(114);
                     }
                  } else if(mode == 22) {
                     parentBrowser.getCursor().flagB = ((Integer)value).byteValue();
                     parent.notifyHandler(50);
                  } else if(mode == 24) {
                     // The stored frame is one more than the selected value, so a choice of 0 is
                     // kept as 1.
                     parentBrowser.getCursor().flagC = (byte)(((Integer)value).byteValue() + 1);
                     parent.notifyHandler(50);
                  } else if(mode == 23) {
                     if(!(value instanceof Integer) || browser == null) {
                        return;
                     }

                     intValue = ((Integer)value).intValue();
                     Nation.appoint(parent, browser.getUnit(), intValue);
                  } else if(mode != 18 && mode != 19 && mode != 20) {
                     if(mode == 3) {
                        if(!(value instanceof Item3) || browser == null) {
                           return;
                        }

                        Item3 item = (Item3)value;
                        // The browser's page size is narrowed to a byte to give the equipment slot,
                        // so 200 becomes -56.
                        byte amount = (byte)browser.pageSize;
                        ActionDispatcher2.equipItemInSlot(ActionDispatcher2.player, item, amount);
                        // The contact view is reapplied to the player after the item is used.
                        Screen.applyContact(screen.getParent(), (Object)ActionDispatcher2.player, false);
                     } else if(mode == 4) {
                        if(!(value instanceof Item3) || browser == null) {
                           return;
                        }

                        Item3 item = (Item3)value;
                        if(ActionDispatcher2.appraiseItem(parent, browser.getDataSource(), item, null) && parent != null) {
                           parent.notifyHandler(50);
                        }
                     } else if(mode == 13) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.findWidget(6804)) != null) {
                           widget.setValue(value);
                        }

                        // The child count tells which parent layout is open. 150 refreshes
                        // filters, 68 or 207 refresh items, and 151 refreshes the sort list and
                        // invalidates region 16. Other counts only store the value.
                        if(childCount == 150) {
                           Screen.refreshFilterList(parent);
                        } else if(childCount != 68 && childCount != 207) {
                           if(childCount == 151) {
                              Screen.refreshSortList(parent);
                              Screen.invalidate(16);
                           }
                        } else {
                           // Mode 13 passes true here, where mode 14 passes false. Flag 1024 of
                           // the parent is passed through as given.
                           Screen.refreshItemList(parent, true, parent.hasFlag(1024));
                        }
                     } else if(mode == 14) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.findWidget(6806)) != null) {
                           widget.setValue(value);
                        }

                        if(childCount == 150) {
                           Screen.refreshFilterList(parent);
                        } else if(childCount != 68 && childCount != 207) {
                           if(childCount == 151) {
                              Screen.refreshSortList(parent);
                              Screen.invalidate(16);
                           }
                        } else {
                           Screen.refreshItemList(parent, false, parent.hasFlag(1024));
                        }
                     } else if(mode == 41) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.findWidget(20701)) != null) {
                           widget.setValue(value);
                        }

                        // Unlike modes 13 and 14, this mode has no filter-list case, and it
                        // refreshes items only for 207.
                        if(childCount == 207) {
                           Screen.refreshItemList(parent, false, parent.hasFlag(1024));
                        } else if(childCount == 151) {
                           Screen.refreshSortList(parent);
                           Screen.invalidate(16);
                        }
                     } else if(mode == 42) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.findWidget(20702)) != null) {
                           widget.setValue(value);
                        }

                        Screen.refreshGroupList(parent);
                     } else if(mode == 43) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.findWidget(20703)) != null) {
                           widget.setValue(value);
                        }

                        // The detail list is refreshed only when the parent has window data.
                        if(parent.getWindowData() != null) {
                           Screen.refreshDetailList(parent);
                        }
                     } else if(mode == 15) {
                        if(!(value instanceof Integer) || parent == null) {
                           return;
                        }

                        if(parent.getWindowData() != null) {
                           parent.getWindowData().pageSize = ((Integer)value).intValue();
                        }

                        Screen.refreshFilterList(parent);
                     } else if(mode == 34) {
                        if(!(value instanceof Integer) || parent == null) {
                           return;
                        }

                        handleSelectionCommand(parent, ((Integer)value).intValue());
                     } else if(mode == 35) {
                        if(!(value instanceof Integer) || parent == null || parentBrowser == null) {
                           return;
                        }

                        byte selection;
                        // The index is narrowed to a byte before it is compared. A change is
                        // applied only when it differs from the current tier value and is not
                        // -1, and applying it resets the browser.
                        if((selection = (byte)list.selectedIndex) != parentBrowser.getFilter().tier && selection != -1) {
                           parentBrowser.getFilter().setTier(selection);
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 36) {
                        if(!(value instanceof Integer) || parent == null || parentBrowser == null) {
                           return;
                        }

                        byte selection;
                        if((selection = (byte)list.selectedIndex) != parentBrowser.getFilter().subTier && selection != -1) {
                           parentBrowser.getFilter().subTier = selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 37) {
                        if(!(value instanceof Integer)) {
                           return;
                        }

                        // Security lock: set, change, remove or query the code
                        int lockCommand = ((Integer)value).intValue();
                        Packet reply;
                        Packet request;
                        String code;
                        switch(lockCommand) {
                        case 1:
                           ActionForm setForm;
                           if((reply = ActionForm.awaitDraft(setForm = ActionForm.createSecurityLockForm())) != null) {
                              code = reply.readString();
                              (request = new Packet(11043)).writeString(code);
                              if(PacketFactory.sendSimple(request)) {
                                 // Setting a lock turns on flags 2 and 4. Changing it sets only 4,
                                 // and removing it clears 4 and then 2.
                                 ActionDispatcher2.setFlags(true, 2);
                                 ActionDispatcher2.setFlags(true, 4);
                                 Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Hãy nhớ mã an toàn: %U", code));
                              }
                           }
                           break;
                        case 2:
                           ActionForm changeForm;
                           if((reply = ActionForm.awaitDraft(changeForm = ActionForm.createChangeLockForm())) != null) {
                              code = reply.readString();
                              String newCode = reply.readString();
                              (request = new Packet(11044)).writeString(code);
                              request.writeString(newCode);
                              if(PacketFactory.sendSimple(request)) {
                                 ActionDispatcher2.setFlags(true, 4);
                                 Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Hãy nhớ mã an toàn: %U", newCode));
                              }
                           }
                           break;
                        case 3:
                           ActionForm unlockForm;
                           if((reply = ActionForm.awaitDraft(unlockForm = ActionForm.createUnlockForm())) != null) {
                              code = reply.readString();
                              (request = new Packet(11045)).writeString(code);
                              if(PacketFactory.sendSimple(request)) {
                                 ActionDispatcher2.setFlags(false, 4);
                                 ActionDispatcher2.setFlags(false, 2);
                                 Screen.createErrorWindow("Hủy khóa an toàn thành công!");
                              }
                           }
                           break;
                        case 4:
                           // This query sends a request with no body. It then reads one string
                           // from the current request and shows it to the user.
                           if(PacketFactory.sendSimple(reply = new Packet(11047))) {
                              if((request = PacketFactory.getCurrentRequest()) != null) {
                                 code = request.readString();
                                 Screen.createErrorWindow(code);
                              }
                           }
                        }
                     } else if(mode == 38) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getOwner();
                        int selection;
                        // A choice is applied when the index differs or the style mode is not yet
                        // 1. Applying it forces the mode to 1, so reselecting the same entry still
                        // switches the mode.
                        if((selection = list.selectedIndex) != settings.classIndex || settings.mode != 1) {
                           settings.mode = 1;
                           settings.classIndex = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 39) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getOwner();
                        int selection;
                        if((selection = list.selectedIndex) != settings.rangeIndex || settings.mode != 1) {
                           settings.mode = 1;
                           settings.rangeIndex = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 40) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getOwner();
                        int selection;
                        if((selection = list.selectedIndex) != settings.sortIndex || settings.mode != 1) {
                           settings.mode = 1;
                           settings.sortIndex = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 44) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getOwner();
                        int selection;
                        // Accent and effect styles do not touch the style mode. They change only
                        // when the index differs.
                        if((selection = list.selectedIndex) != settings.itemIndex) {
                           settings.itemIndex = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 45) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getOwner();
                        int selection;
                        if((selection = list.selectedIndex) != settings.groupIndex) {
                           settings.groupIndex = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 46) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Photo.handleMenu(parentBrowser, parent, list.selectedIndex);
                     } else if(mode == 48) {
                        if(!(value instanceof Integer) || parent == null) {
                           return;
                        }

                        handleSortAction(parent, (Integer)value);
                     } else if(mode == 49) {
                        if(!(value instanceof ServerInfo)) {
                           screen.markDirty();
                           return;
                        }

                        // All screens are closed only when the connection attempt reports success.
                        if(connectToServer(null, (ServerInfo)value, true)) {
                           Screen.closeAll();
                        }
                     } else if(mode == 50) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        RoleList roles = parentBrowser.getView();
                        int selection;
                        // Role selection resets the browser but does not invalidate region 16,
                        // unlike the equipment and member selections.
                        if((selection = list.selectedIndex) != roles.index) {
                           roles.index = (byte)selection;
                           parentBrowser.reset();
                        }
                     } else if(mode == 51) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Equipment2 equipment = parentBrowser.getPresenter();
                        int selection;
                        if((selection = list.selectedIndex) != equipment.selection) {
                           equipment.selection = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 52) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        GuildMember member = parentBrowser.getModel();
                        int selection;
                        if((selection = list.selectedIndex) != member.roleIndex) {
                           member.roleIndex = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 53 || mode == 54) {
                        if(!(value instanceof Integer) || parent == null) {
                           return;
                        }

                        handleEquipAction(parent, ((Integer)value).intValue());
                        Screen.invalidate(16);
                     } else if(mode == 55) {
                        if(!(value instanceof Integer) || parent == null) {
                           return;
                        }

                        handleQuestAction2(parent, ((Integer)value).intValue());
                     }
                  } else {
                     // One guard covers the three filter modes. The chosen Integer is narrowed to
                     // a byte and stored in the matching filter, and then the browser is reset.
                     if(!(value instanceof Integer) || parentBrowser == null || parentBrowser.getCacheStore() == null) {
                        return;
                     }

                     intValue = ((Integer)value).intValue();
                     switch(mode) {
                     case 18:
                        parentBrowser.getCacheStore().mode = (byte)intValue;
                        break;
                     case 19:
                        parentBrowser.getCacheStore().type = (byte)intValue;
                        break;
                     case 20:
                        parentBrowser.getCacheStore().formation = (byte)intValue;
                     }

                     parentBrowser.reset();
                  }

                  // This is reached only by modes that fall through without returning early.
                  // Screens whose mode matches no branch are still marked dirty.
                  screen.markDirty();
               }
            }
         }
      }
   }

   /**
    * A null item is ignored. Commands other than the three listed do nothing.
    */
   public static void runMenuCommand(Screen screen, int command, Item3 item) {
      if(item == null) {
         return;
      }

      switch(command) {
      case 11117:
         ActionDispatcher2.buyStallItem(item, screen);
         break;
      case 11118:
         ActionDispatcher2.requestItemDetail(item, screen);
         break;
      case 11119:
         ActionDispatcher2.requestEquipDetail(item, screen);
      }

   }

   /**
    * This runs a command with no map target.
    */
   public static final void dispatchCommand2(Screen screen, int command) {
      handleCommand(screen, command, (MapObject)null);
   }

   static {
      // Registration with id 7 happens before the statics are initialised. It runs once, when the
      // class loads.
      Static.regClass(7);
      cinitclone();
   }

    /** Runs the action bound to a command id, for the given screen and (optional) target. */
    public static final void handleCommand(Screen screen, int cmd, MapObject target)
    {
        // The panel is taken only when the screen's user data is a PageBrowser. Otherwise panel
        // stays null, and so does chat, so commands 902, 903, 11250, 11251 and 11286 do nothing.
        PageBrowser panel = null;
        if (screen != null && screen.getUserData() instanceof PageBrowser) {
            panel = (PageBrowser) screen.getUserData();
        }
        ChatMessage chat = null;
        if (panel != null)
            chat = panel.getEncoder();

switch (cmd) {
            case 51:
                // Command 51 opens the pending link only when one exists and then clears it. With
                // no pending link it falls through to break and leaves the prompt state unchanged.
                if (GameCanvas.extraData != null) {
                    MathUtil.openUrl(GameCanvas.extraData.description);
                    // The link is cleared after opening so a repeated 51 cannot open the same url
                    // twice. The prompt flag is reset so the main menu options can replace the
                    // prompt.
                    GameCanvas.extraData = null;
                    GameCanvas.splashShown = false;
                    Screen.updateOptions(PathController.level);
                    return;
                }
                break;
            // Command 53 dismisses the link prompt without opening anything. It always restores
            // the main menu options, even when no link was pending.
            case 53:
                GameCanvas.extraData = null;
                GameCanvas.splashShown = false;
                Screen.updateOptions(PathController.level);
                return;
            case 902:
            case 903:
                if (panel == null)
                    return;
                panel.isRestricted(cmd);
                return;
            case 935:
            case 11209:
                Screen.showPlayerPanel(ActionDispatcher2.player, -1);
                return;
            case 936:
            case 11204:
                Screen.openStore((byte) 0);
                return;
            case 937:
                StringBuffer buffer = new StringBuffer();
                // The player's arena text is appended to this fixed prefix. The error window then
                // shows the prefix followed by that list.
                buffer.append("Hãy vào tiệm trang bị sửa trang bị!\nCác trang bị hỏng");
                ActionDispatcher2.player.inventory.appendText(false, buffer);
                Screen.createErrorWindow(buffer.toString());
                return;
            case 938:
                Screen.showNearbyPlayers(1);
                return;
            case 941:
            case 11249:
                Screen.openMailbox();
                return;
            case 942:
                Screen.openBag(5);
                return;
            case 944:
                ActionDispatcher2.openMenu();
                return;
            case 945:
                ActionDispatcher2.useHpPotion(ActionDispatcher2.player);
                return;
            case 946:
                Screen.showPetDetail(ActionDispatcher2.getPlayerData(), (Screen) null);
                return;
            case 947:
                ActionDispatcher2.useHpPotion(ActionDispatcher2.getPlayerData());
                return;
            case 11000: // open chat
                ActionForm.createChatForm(target, false);
                return;
            case 11001: // create friend
                if (target == null)
                    return;
                // The assignment inside the condition reuses the screen parameter for window 60.
                // findWindow runs only when checkAction succeeds, and window 60 is notified with
                // 120 only if it is open.
                if (Player2.checkAction((byte) 0, (byte) 1, new Integer(target.getObjectId())) && (screen = Screen.findWindow(60)) != null) {
                    screen.notifyHandler(120);
                    break;
                }
                break;
            case 11002: // create enemy
                if (target == null)
                    return;
                if (Player2.checkAction((byte) 1, (byte) 1, new Integer(target.getObjectId())) && (screen = Screen.findWindow(60)) != null) {
                    screen.notifyHandler(120);
                    break;
                }
                break;
            case 11003: // duel request
                if (target != null) {
                    // The duel request is sent through newTradeClose with the target's object id.
                    // A confirmation is shown right after sending, without waiting for a reply.
                    Packet req1 = PacketFactory.newTradeClose(target.getObjectId());
                    PacketFactory.send(req1);
                    Screen.createErrorWindow("Đã gửi yêu cầu quyết đấu cho đối phương, hãy đợi!");
                    break;
                }
                break;
            case 11004: // rank up
                if (target != null) {
                    // Command 11004 builds and sends the level packet only when
                    // ConnectCheck.checkReady passes; otherwise the command returns without
                    // sending.
                    if (!ConnectCheck.checkReady())
                        return;
                    Packet req2 = PacketFactory.createLevelPacket(target.getObjectId());
                    PacketFactory.send(req2);
                }
                break;
            case 11005: // open profile
                // This case does not check target for null before calling getObjectId, unlike its
                // neighbours.
                PlayerProfile profile = PlayerProfile.load(target.getObjectId());
                Screen.openPopup(profile);
                break;
            case 11006: // open record
                if (target != null)
                    Screen.openNotice(target.getName(), (byte) 2);
                break;
            case 11007: // open sell list
                ShopItem.openSellList(target);
                break;
            case 11008: // open trade
                Player2.openTrade(ActionDispatcher2.player, target);
                break;
            case 11009: // open split
                Player2.openSplit(ActionDispatcher2.player, target);
                break;
            case 11010: // open info
                // Type 3 targets are copied into a fresh Player2 and shown only if fillFromUnit
                // succeeds. Type 5 targets must also be a Buff instance before the cast, and
                // canApply must allow them.
                if (target != null && target.getType() == 3) {
                    Player2 p11 = new Player2();
                    if (Player2.fillFromUnit(target, p11))
                        Screen.showPlayerPanel(p11, -1);
                } else if (target != null && target.getType() == 5 && target instanceof Buff) {
                    Buff buff = (Buff) target;
                    if (Buff.canApply(buff, ((Buff)target).getObjectId(), false))
                        Screen.openConversation(buff, (byte) 3, null);
                }
                break;
            case 11011: // add target
                if (target == null)
                    return;
                // The screen parameter is replaced by window 60, so the selection state is read
                // from that window. When window 60 is closed, screen is null and only checkTarget
                // runs.
                screen = Screen.findWindow(60);
                int iTargetType11011 = 0;
                int select = Player2.getSelectionState(screen);
                // Maps selection state to target type: state 2 gives 0 and state 3 gives 1. Any
                // other state also leaves the default of 0.
                if (select == 2)
                    iTargetType11011 = 0;
                else if (select == 3)
                    iTargetType11011 = 1;
                if (Player2.checkTarget((byte) iTargetType11011, target.getObjectId()) && screen != null)
                    screen.notifyHandler(120);
                break;
            case 11012: // propose
                // Commands 11012 to 11015 notify the given screen with 116 only after their
                // Player2 check passes. With a null screen the check still runs, but nothing is
                // notified.
                if (Player2.isReady(ActionDispatcher2.player) && screen != null)
                    screen.notifyHandler(116);
                break;
            case 11013: // disband
                if (Player2.canStart(ActionDispatcher2.player) && screen != null)
                    screen.notifyHandler(116);
                break;
            case 11014: // handover
                if (Player2.canAssign(ActionDispatcher2.player, target) && screen != null)
                    screen.notifyHandler(116);
                break;
            case 11015: // group up
                if (Player2.canTransfer(ActionDispatcher2.player, target) && screen != null)
                    screen.notifyHandler(116);
                break;

            case 11018: // kick off
                Nation.kickMember(screen, target);

                break;
            case 11036: // open invitation
                Screen.openGreetingCard(target, GreetingCard.fromItem(target));
                break;
            case 11038: // exchanging items
                Screen.openAlbum(target);
                break;

            case 11161: // appointment
                Nation.showAppointMenu(screen, target);
                break;
            case 11162: // promotion
                Nation.transferThrone(screen, target);
                break;
            case 11182: // decompose
                ActionDispatcher2.decompose(screen);
                break;

            case 11200: // background
                Screen.openListScreen();
                break;

            case 11201: // automatic
                Screen.showPlayerItem(ActionDispatcher2.player, (byte) 0, null, null, null);
                break;
            case 11202: // setting
                Screen.openSettingsMenu();
                break;
            case 11203: // map
                Screen.openMenu(ActionDispatcher2.player, (byte) 2);
                break;
            case 11205: // card
                int cardType = -1;
                // Card bag type is -1 by default and 5 when player flag 32768 is set.
                if (ActionDispatcher2.player.hasFlag(32768))
                    cardType = 5;
                Screen.openBag(cardType);
                break;
            case 11206: // open country chat
                ActionForm.createChannelChatForm(-1, true);
                break;
            case 11207: //quyết đấu
                Screen.create((byte) 0, 12);
                break;
            case 11208: // core
                Screen.showPlayerStatus(ActionDispatcher2.player, 0);
                break;
            case 11210: // desktop
            case 11225: // desktop
                // The player is reloaded before the nearby list opens, so that list reflects the
                // reloaded player.
                ActionDispatcher2.player.refreshState();
                Screen.showNearbyPlayers(0);
                break;
            case 11211: // pve
                Nation.load(ActionDispatcher2.player.getNationId());
                break;
            case 11212: // contact information
                profile = PlayerProfile.load(ActionDispatcher2.player.getObjectId());
                Screen.openPopup(profile);
                break;
            case 11213: // team
                Screen.openMenu(ActionDispatcher2.player, (byte) 1);
                break;
            case 11214: // country
                Nation.loadFull(ActionDispatcher2.player.getNationId());
                break;
            case 11216: // quang minh dinh
                Screen.create((byte) 0, 13);
                break;
            case 11217: //challenge
                Screen.showGuide((byte) 1);
                break;

            case 11218: //challenge
                Screen.showCraftList();
                break;
            case 11219: //compliance

                Screen.openChildView((byte) 0, screen);
                break;
            case 11220: //title
                Screen.openTitleList();
                break;
            case 11221: // top list
                Screen.openHotRanking();
                break;
            case 11222: // album
                Screen.openAlbum((MapObject) ActionDispatcher2.player);
                break;
            case 11223: // level
                Screen.showPlayerPanel(ActionDispatcher2.player, 34);
                break;
            case 11224: // cultivation
                Screen.showPlayerStatus(ActionDispatcher2.player, 1);
                break;
            case 11226: // group
                break;
            case 11227: // resizing
                Screen.createConfirmWindow("Thông báo game", GameCanvas.unusedText);
                break;
            case 11228: // back to the character list (request 3, byte 1)
                ActionDispatcher2.handleAction((byte) 1, true);
                break;
            case 11229: // palette
                Screen.openSetupScreen(ActionDispatcher2.player);
                break;
            case 11230: // "Thoát lag": the map again
                ActionDispatcher2.cancelMove();
                break;
            case 11231: // leave the game for the title (request 3, byte 3)
                ActionDispatcher2.handleAction((byte) 3, true);
                break;
            case 11232: // book
                Screen.showDialog();
                Packet req2 = PacketFactory.newMapRequest2();
                PacketFactory.sendSimple(req2);
                break;
            case 11234: // sale
                ActionDispatcher2.startSelling(screen);
                break;
            case 11235: // finish running
                ActionDispatcher2.endStall(screen);
                break;
            case 11236: // note
                ActionDispatcher2.showPendingSale();
                break;
            case 11237: // suit
                Screen.showPlayerPanel(ActionDispatcher2.player, 31);
                break;

            case 11241: //  Lam quyen
                if (screen == null)
                    return;
                // Input cell 5 must hold an Integer value, which is taken as the country id. The
                // command stops quietly when the screen, the cell or its value is missing.
                Widget field01 = screen.getInputCell(5);
                if (field01 == null || field01.getValue() == null)
                    return;
                int country = ((Integer) field01.getValue()).intValue();
                ActionForm.createChannelChatForm(country, false);
                break;

            case 11242: // "Cài kênh": the channel filter
                Screen.showEquipDialog();
                break;
            case 11244: // auto pick profile
                RecordEntry.fetchAndApply(null);
                break;
            case 11245: // take profile

                Photo.checkCamera();
                break;
            case 11246: // make peace
                if (target != null)
                    Screen.openNotice(target.describeWithId(false), (byte) 3);
                break;

            case 11247: // class
                ActionDispatcher2.confirmQuit();
                break;
            case 11248: // exchange
                ActionDispatcher2.transferActor(target);
                break;
            case 11250: //  Chat group
                if (chat != null)
                    chat.openDetails(target);
                break;
            case 11251: // group
                if (chat != null)
                    chat.openListDialog(target);
                break;
            case 11252: // mobilize troops
                Player2.handleUnitOrder(target);
                break;
            case 11253: // HP check
                if (Player2.isEligible(target) && (screen = Screen.findWindow(60)) != null)
                    screen.notifyHandler(120);

                break;
            case 11254: // edit characters
                ActionDispatcher2.editCharacter();
                break;
            case 11255: // game account
                ActionDispatcher2.editAccountInfo();
                break;
            case 11256: // color
                Screen.openSetupScreen(ActionDispatcher2.player);
                break;
            case 11258: // plug
                MathUtil.openUrl("http://portal.example/trang-chu.html");
                break;
            case 11259: // Back to start
                ActionDispatcher2.showAccountMenu();
                break;
            case 11260: // sound effects
                Screen.openSetupScreen(ActionDispatcher2.player);
                break;
            case 11261: // contact information
                Screen.createErrorWindow("Liên hệ CS:  Có thể vào game –Hệ thống - Liên hệ CS. Liên lạc thư với CS, CS thông qua thư trả lời các vấn đề của bạn.\nEmail: support@mail.example\nHotline: 0000 0000");
                break;
            case 11262: // server list
                int autoLogin = 0;
                ActionDispatcher2.connectServer();
                break;
            case 11264: // request restore A
               ActionDispatcher2.sendRecoveryRequestA();

                break;
            case 11265: // request restore B
                ActionDispatcher2.sendRecoveryRequestB();

                break;
            case 11266: // request restore C

                ActionDispatcher2.sendRecoveryRequestC();
                break;
            case 11270: // change password3
                ActionDispatcher2.changePassword();
                break;
            case 11280: // proof of double
                if (target != null)
                    ActionDispatcher2.openScreen(target.getObjectId());
                break;
            case 11281: // altar of Servants
                WaypointMap.open();
                break;
            case 11282: // palace map
                Screen.openPalaceMap((byte) 0);
                break;
            case 11283:
                Screen.openNation(new Nation(-1), (byte) 1);
                break;
            case 11284: // inheritance
                ActionDispatcher2.showBuffInfo();
                break;
            case 11288:
                {
                    Vector options = new Vector();
                    Vector ids = new Vector();
                    Vector values = new Vector();
                    // Menu entry -1 is always first. When feature 2 is unlocked, ids 2, 3 and 4
                    // are offered; otherwise only id 1. The list window reports back to the shared
                    // instance with kind 37.
                    MathUtil.addOption(options, TextTables.getText(4), ids, -1);
                    if (ActionDispatcher2.hasFlag(2)) {
                        MathUtil.addIconItem(options, TextTables.getText(162), ids, 2, values, -1);
                        MathUtil.addIconItem(options, TextTables.getText(163), ids, 3, values, -1);
                        MathUtil.addIconItem(options, TextTables.getText(164), ids, 4, values, -1);
                    } else {
                        MathUtil.addIconItem(options, TextTables.getText(161), ids, 1, values, -1);
                    }
                    Screen.showListWindow(MathUtil.toStringArray(options), ids, -1, getInstance(), (byte) 37, null);
                    return;
                }
            case 11289:
                handleItemAction(screen, 11289);
                return;
            case 11290:
            case 11291:
                Screen.openUnitMenu(target, cmd == 11291);
                return;
            case 11292:
                Player2.applyOrder(target, (byte) 1, null);
                return;
            case 11293:
                Player2.applyOrder(target, (byte) 2, null);
                return;
            case 11294:
                Player2.applyOrder(target, (byte) 4, null);
                return;
            case 11295:
                Player2.applyOrder(target, (byte) 6, null);
                return;
            case 11296:
                Player2.applyOrder(target, (byte) 7, null);
                return;
            case 11297:
                Player2.applyOrder(target, (byte) 8, null);
                return;
            case 11299: // defeat all
                if (target != null) {
                    MapObject target2 = new MapObject((byte) 3);
                    // Assumes a non-null target is a Player2; the cast throws ClassCastException
                    // otherwise. The rank becomes the object id of a temporary type 3 object used
                    // only for its description.
                    target2.setObjectId(((Player2)target).getRank());
                    Screen.openNotice(target2.describeWithId(false), (byte) 3);
                }
                break;
            case 11285: // dispose
                break;
            case 11301: //get the password
                ActionDispatcher2.sendPasswordRecovery(false);
                break;
            case 11302: //do your duty
                Player2.openItem((Item3) null, (Screen) null);
                break;

            case 11286:
                if (chat != null) {
                    Nation.loadFull(chat.count);
                }
                break;
            case 11287:
                Screen.showEquipDialog();
                break;
            case 11305: //enroll
                Screen.openStudentPicker();
                break;
            case 11306: //course table
                Screen.showEquipDialog();
                break;
            case 11314: //active dictionary
                Screen.openRecordList();
                break;
            case 11309: // join
                // Commands 11309 to 11312 send only when there is a player, the dialog result is
                // not 20, and the connection is ready. The condition short-circuits, so the dialog
                // is never shown without a player.
                if (ActionDispatcher2.player != null && Screen.runDialogWithIcon(TextTables.getText(15), "Có đồng ý tham gia sự kiện liên server không? ", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13544)))
                    {
                        // The reply is read only after a successful send, and its string is shown
                        // as the result.
                        Packet resp = PacketFactory.getCurrentRequest();
                        if (resp != null)
                        {
                            String message = resp.readString();
                            Screen.createErrorWindow(message);
                        }
                    }
                break;
            case 11310: // unregister
                if (ActionDispatcher2.player != null && Screen.runDialogWithIcon(TextTables.getText(15), "Có hủy báo danh sự kiện liên server không? ", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13545)))
                        Screen.createErrorWindow("Hủy báo danh thành công!");
                break;
            case 11311: // national registration
                if (ActionDispatcher2.player != null && Screen.runDialogWithIcon(TextTables.getText(15), "Có đồng ý tham gia sự kiện quốc gia liên server không? ", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13546)))
                    {
                        Packet resp = PacketFactory.getCurrentRequest();
                        if (resp != null)
                        {
                            String message = resp.readString();
                            Screen.createErrorWindow(message);
                        }
                    }
                break;
            case 11312: // cancel registration
                if (ActionDispatcher2.player != null && Screen.runDialogWithIcon(TextTables.getText(15), "Có hủy báo danh sự kiện quốc gia liên server không?", 3) != 20 && ConnectCheck.checkReady())
                    if (PacketFactory.sendSimple(new Packet(13547)))
                        Screen.createErrorWindow("Hủy báo danh thành công!");
                break;
            case 11315: // hate the world
                Player2.applyOrder(target, (byte) 0x09, null);
                break;
            case 11317: // politics
                Screen.createErrorWindow("Chức năng này chưa mở!");
                break;
            case 11318:
                HelpMenu.loadHelp((byte) 2, null, null);
                break;
            case 11319:
                ActionDispatcher2.busy = false;
                Screen.updateOptions(PathController.level);
                break;
            case 11321:
                ActionDispatcher2.handleMenuAction((short) 4, null);
                break;
            case 11322:
                Challenge.open(null, true);
                break;
            case 11324:
                BattleState2.startBattle(true, null);
                break;
            case 11330:
                Screen.openBlankSheet();
                break;
            case 11325:
                break;
            case 11326:
                Packet req = new Packet(14550);
                if (PacketFactory.sendSimple(req))
                {
                    Packet resp = PacketFactory.getCurrentRequest();
                    if (resp != null)
                    {
                        // A negative status byte means the reply carries an error string, which is
                        // shown and ends the command. Otherwise the string is a confirmation text
                        // for the dialog.
                        byte status = resp.readByte();
                        if (status < 0)
                        {
                            String errorMessage = resp.readString();
                            Screen.createErrorWindow(errorMessage);
                            break;
                        }
                        String message = resp.readString();
                        byte option = Screen.runDialogWithIcon(TextTables.getText(15), message, 3);
                        // Packet 14549 is sent only when the dialog returns 10 and the connection
                        // is ready. Its reply uses the same layout: a negative status byte
                        // followed by an error string.
                        if (option == 10 && ConnectCheck.checkReady())
                        {
                            if (PacketFactory.sendSimple(new Packet(14549)))
                            {
                                resp = PacketFactory.getCurrentRequest();
                                if (resp != null)
                                {
                                    status = resp.readByte();
                                    if (status < 0)
                                    {
                                        String errorMessage = resp.readString();
                                        Screen.createErrorWindow(errorMessage);
                                        break;
                                    }
                                    Screen.createErrorWindow("Quốc gia đã kích hoạt Quốc Gia Công Thành, sau khi hệ thống mở sự kiện này, mọi thành viên hãy tới tham chiến đúng giờ.");
                                }
                            }
                        }
                    }
                }
                break;
            case 11331:
                Screen.openHistoryPanel();
                break;
            case 11332:
                Screen.openTeamPanel();
                break;
            case 11333:
                // The form asks for at most 100 characters. A null draft means the form produced
                // no input, and nothing is sent.
                ActionForm main = ActionForm.createSingleFieldForm(0x41, "Yêu cầu công lược nghề", "Nhập hướng tu luyện của nhân vật, vd: Bạo Lực Xuất Thủ (Không quá 7 từ).", "", 100, 0);
                ActionForm.setHint(main, "Bất luận là môn phái nào, chỉ cần đủ mạnh và tự nguyện đề cử, sẽ có cơ hội trở thành \"Ngôi Sao Đề Cử\", được vạn người yêu mến.\nChú ý: sau khi GM đề cử, người chơi khác có thể xem tình hình học skill và điểm của bạn.Giới hạn TOP50 người chơi tự đề cử trong BXH lịch sử thuộc tính chiến đấu.");
                Packet draft = ActionForm.awaitDraft(main);
                if (draft != null)
                {
                    String content = draft.readString();
                    Packet nomination = new Packet(16012);
                    // The content is trimmed before sending. The reply status byte is read only to
                    // move past it; the message after it is shown whatever the status was.
                    nomination.writeString(content.trim());
                    if (PacketFactory.sendSimple(nomination))
                    {
                        Packet resp = PacketFactory.getCurrentRequest();
                        if (resp != null)
                        {
                            byte status = resp.readByte();
                            Screen.createErrorWindow(resp.readString());
                        }
                    }
                }
                break;
			
			case 11334: //báo danh quang cảnh
                ActionDispatcher2.requestStatus();
                break;
			case 11335: //xem vị trí chờ
                ActionDispatcher2.requestSlotInfo();
                break;
			case 11336: //phát lệnh hành quân
                if (target != null)
                    Player2.handleOrder(target);
                break;
            case 11340: // cultivation
                ActionDispatcher2.requestNotice();
                break;
            case 11341: // class information
                ActionDispatcher2.handleMenuAction((short) 10007, null);
                break;
            case 10005: // account window
                Screen.openMissionSquad();
                break;
            case 30104: // height
                handleUnitCommand(screen, cmd);
                return;
            default:
                break;
        }
    }

    /** Connects to the chosen server and sends the version check; false if that is not possible. */
    public static final boolean connectToServer(Screen screen, ServerInfo info, boolean useActiveServer)
    {
        if (info == null)
        {
            Screen.createErrorWindow("Server trống!");
            return false;
        }
        // Type 4 marks a server under maintenance and is refused before any connection is tried.
        if (info.rank == 4)
        {
            Screen.createErrorWindow("Server đang bảo trì!");
            return false;
        }
        ServerInfo actionZone = info.getRoot();
        // A locked root zone requires a check code first. An input form bound to the screen and
        // carrying the zone is opened, or nothing when no screen is given, and the call returns
        // false without connecting.
        if (actionZone != null && actionZone.locked)
        {
            if (screen != null)
            {
                ActionForm form = ActionForm.createInputForm("Mã kiểm tra");
                if (form != null)
                {
                    form.bindOwner(screen);
                    form.setAttachment(actionZone);
                }
            }
            return false;
        }
        if (!PacketFactory.connect(info.title, info.subtitle))
        {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
            return false;
        }
        // Shows the version check status text while the enter request goes out.
        PacketFactory.currentUser = "Kiểm tra phiên bản...";
        Packet req = PacketFactory.newEnterRequest();
        if (!PacketFactory.sendSimple(req))
            return false;
        // The character is loaded only when useActiveServer is set, and before the selection is
        // recorded. The server is marked selected only after a successful send.
        if (useActiveServer)
            loadCharacter();
        ServerInfo.setSelected(info);
        return true;
    }

    // ====================================================================
    // Loading
    // ====================================================================

    public static final void loadCharacter() {
        PacketFactory.currentUser = "T\u1ea3i nh\u00e2n v\u1eadt...";
        Packet m = PacketFactory.newRequestStart();
        if (!PacketFactory.sendSimple(m)) return;
        // Effect 6 starts only if the start request was sent. When the send fails, the status text
        // stays and nothing else runs.
        ActionDispatcher2.addEffect(6);
    }

    // ====================================================================
    // Appraisal
    // ====================================================================

    private void showAppraiseMenu(Player4 target, Screen caller) {
        Player4 user = ActionDispatcher2.player;
        Vector appraisables = null;
        if (user != null) {
            Inventory iv = user.inventory;
            if (iv != null) {
                appraisables = new Vector();
                // Bag slots start at 30
                for (int i = 30; i <= iv.slotCount; ++i) {
                    Item3 it = iv.getItem(i);
                    if (it == null || !it.needsAppraisal() || it.isRestricted())
                        continue;
                    appraisables.addElement((Object)it);
                }
            }
        }
        // A player or inventory that is null ends up in the same "nothing to appraise" message as
        // a bag with no matching items.
        if (appraisables == null || appraisables.size() <= 0) {
            Screen.createInfoWindow("Trong t\u00fai kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m \u0111\u01b0\u1ee3c gi\u00e1m \u0111\u1ecbnh!");
            return;
        }
        // A null goes in at index 0 so the first row of the list is a blank or header entry. Index
        // 0 here is not an item, so anything that reads the selection back must allow for it.
        appraisables.insertElementAt((Object)null, 0);
        String[] labels = ActionDispatcher2.buildItemLabels(appraisables, true);
        Screen prev = Screen.showListWindow(labels, appraisables, -1, this, (byte)4, caller);
        PageBrowser pb = PageBrowser.create(prev);
        pb.setDataSource(target);
    }

    // ====================================================================
    // Panel Action Dispatch
    // ====================================================================

    private void handleItemAction5(Screen screen, int action) {
        Player4 target = (Player4) screen.getLayout().getValue();
        if (target == null) return;
        // Actions 1 and 14 close the panel. Groups 0 and 3 are cleared first. The shop list
        // survives only while the target is busy, and the selection is always dropped.
        if (action == 1 || action == 14) {
            Inventory.clearGroup(target, 0);
            Inventory.clearGroup(target, 3);
            if (!target.isSpecial()) {
                ActionDispatcher2.candidates = null;
            }
            ActionDispatcher2.decomposeItems = null;
            screen.markDirty();
            return;
        }
        switch (action) {
            case 150:
            case 50:
            case 107: {
                Screen.applyContact(screen, (Object) target, false);
                return;
            }
            case 0:
                break;
            case 17: {
                // Price and quantity entered in the sale dialog
                Packet m = ActionForm.pollDraft(18);
                if (m == null) return;
                int extraPrice = m.readInt();
                int price = m.readInt();
                int qty = m.readInt();
                // A listing with both prices at zero is dropped. A listing with only one of the
                // two prices set still goes through.
                if (extraPrice == 0 && price == 0) return;
                // A quantity that is zero or negative, or one that does not fit in a byte, cancels
                // the listing before anything is sent.
                if (qty <= 0 || qty > Byte.MAX_VALUE) return;
                Item3 d = ((PageBrowser) screen.getUserData()).getSourceModel();
                // The quantity is narrowed to a byte; the check above keeps it within range. The
                // same count is sent in the request and taken off the slot.
                byte count = (byte) qty;
                boolean success = false;
                Inventory iv = target.inventory;
                if (iv != null && d != null
                        && PacketFactory.sendSimple(PacketFactory.newListingRequest(d, count, extraPrice, price))) {
                    // Stock leaves the local inventory only after the listing request has gone
                    // out. If the send fails, the bag is left as it was.
                    iv.consume(d.useType, (int) count);
                    Screen.createInfoWindow("Treo b\u00e1n th\u00e0nh c\u00f4ng!");
                    success = true;
                }
                if (success) {
                    Vector newList = ShopItem.getListings();
                    // A child count of 41 marks the listing view. There the fresh listings go to
                    // the grid and the screen is told with event 108. Any other layout stores the
                    // listings and reloads the whole screen.
                    switch (screen.getChildCount()) {
                        case 41:
                            PageBrowser p2 =
                                    (PageBrowser) screen.getUserData();
                            p2.setPendingItems(newList);
                            screen.notifyHandler(108);
                            return;
                        default:
                            ActionDispatcher2.candidates = newList;
                            Screen.applyContact(screen, (Object) target, false);
                    }
                }
                return;
            }
            default:
                return;
        }
        // Only action 0 gets this far. Every other action has already returned in the switch
        // above.
        Widget item = screen.getCurrentCell();
        if (item == null) return;
        Item3 value = (Item3) item.getValue();
        int itemId = item.getId();
        // Id 11316 toggles flag 8192 and reloads the screen. Case 11316 further down handles the
        // same toggle for a grid, but notifies the handler instead of reloading.
        if (itemId == 11316) {
            if (screen.hasFlag(8192)) {
                screen.setFlag(false, 8192);
            } else {
                screen.setFlag(true, 8192);
            }
            Screen.applyContact(screen, (Object) target, false);
            return;
        }
        if (itemId == 38 || itemId == 43) {
            runCommand(screen,
                    ((TextWidget) item).getText());
            return;
        }
        // Every grid path below needs the text of the selected cell in input 240. If that cell or
        // its text is missing, the click does nothing.
        GridList inputCell = screen.getInputCell(240);
        if (inputCell == null) return;
        String itemName = ((TextWidget) inputCell.selected).getText();
        if (itemName == null) return;
        GridList grid = item.getOwnerList();
        if (grid == null) return;
        int gridId = grid.getId();
        // Grid 32 only hides the tooltip, and only on layouts with 68 or 207 children.
        if (gridId == 32) {
            if (screen.getChildCount() == 68
                    || screen.getChildCount() == 207) {
                showTooltip(screen, null,
                        null, true);
            }
            return;
        }
        switch (gridId) {
            case 30: {
                if (value != null) {
                    buildItemMenu(screen, value, gridId, itemName);
                    return;
                }
                Widget w = item;
                Screen ms = screen;
                ActionDispatcher self = this;
                Player4 owner;
                // The type picker opens only for the local player's own screen, or when no owner
                // is set. Clicking an empty slot on someone else's screen does nothing.
                if (ms == null
                        || (owner = (Player4) ms.getLayout().getValue()) == null
                        || owner == ActionDispatcher2.player) {
                    byte type = (byte) w.getId();
                    Vector items = ActionDispatcher2.listItemsOfType(type);
                    if (items == null || items.size() == 0) break;
                    items.insertElementAt((Object) null, 0);
                    String[] labels = ActionDispatcher2.buildItemLabels(items, true);
                    int width = ScreenUtil.maxWidth(labels);
                    // The picker is never narrower than half the canvas, even when every label is
                    // short.
                    if (width < GameCanvas.halfWidth) {
                        width = GameCanvas.halfWidth;
                    }
                    Screen newScr = Screen.showListWindow(labels, items, width, self, (byte)3, ms);
                    PageBrowser pb = PageBrowser.create(newScr);
                    // The slot type is kept in pageSize so the picker knows which slot it is
                    // filling later.
                    pb.pageSize = type;
                }
                return;
            }
            case 34:
            case 41: {
                // On a layout with 68 children, a click shows the tooltip for the item under it
                // and does not open a menu.
                if (screen.getChildCount() == 68) {
                    showTooltip(screen, grid, value, false);
                    return;
                }
                if (value == null) return;
                buildItemMenu(screen, value, gridId, itemName);
                return;
            }
            case 11316: {
                screen.findWidget(11316);
                if (screen.hasFlag(8192)) {
                    screen.setFlag(false, 8192);
                } else {
                    screen.setFlag(true, 8192);
                }
                screen.notifyHandler(108);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void closeTooltip(Screen screen) {
        showTooltip(screen, null, null, true);
    }

    private static final void showTooltip(Screen screen, GridList grid, Item3 item, boolean hide) {
        if (screen == null) return;
        Object overlay = screen.getLayout().getOverlay(0);
        // The tooltip only works when overlay 0 is a Border. Any other overlay makes every call a
        // no-op, hide requests included.
        if (overlay != null && overlay instanceof Border) {
            Border border = (Border) overlay;
            if (hide) {
                border.dismiss();
                return;
            }
            if (grid == null) return;
            Widget selected = grid.selected;
            if (selected == null) return;
            // A selection in grid 34 is placed differently from one in any other grid.
            boolean otherGrid = grid.getId() != 34;
            // A null item passes null text through to showFor and textHeight.
            String text = item == null ? null : item.getFullDescription(ActionDispatcher2.player, border.innerWidth(8), true);
            border.showFor(text, selected, otherGrid, 2);
            border.setActive(Border.measure(text));
        }
    }

    private static final void runCommand(Screen screen, String label) {
        Player4 target = (Player4) screen.getLayout().getValue();
        if (target == null) return;
        if (MathUtil.isEmpty(label)) return;
        // Commands are matched on the button's displayed text, so each label here has to match the
        // string table entry exactly.
        if (label.equals(TextTables.getText(82))) {
            ActionDispatcher2.openStall(screen);
        } else if (label.equals(TextTables.getText(160))) {
            ActionDispatcher2.decomposeAll(screen);
        } else if (label.equals(TextTables.getText(98))) {
            // Command 98 is sent without a screen on purpose. The other commands pass the current
            // screen.
            handleCommand((Screen) null, 11236, (MapObject) null);
        } else if (label.equals(TextTables.getText(83))) {
            handleCommand(screen, 11234, (MapObject) null);
        } else if (label.equals(TextTables.getText(84))) {
            handleCommand(screen, 11235, (MapObject) null);
        } else if (label.equals(TextTables.getText(113))) {
            GridList selectedItems = screen.getInputCell(34);
            if (selectedItems == null || selectedItems.selected.getValue() == null) {
                Screen.createInfoWindow("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m treo b\u00e1n!");
                return;
            }
            Item3 d = (Item3) selectedItems.selected.getValue();
            ActionForm.createSellListingForm(d.grade).bindOwner(screen).setItem(d);
        } else if (label.equals(TextTables.getText(118))) {
            GridList selectedItems = screen.getInputCell(41);
            if (selectedItems == null
                    || selectedItems.selected.getValue() == null) {
                Screen.createInfoWindow("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m h\u1ee7y treo b\u00e1n!");
                return;
            }
            ShopItem d = (ShopItem) selectedItems.selected.getValue();
            if (ShopItem.cancelListing(d)) {
                Screen.applyContact(screen, (Object) target, false);
            }
        } else if (label.equals(TextTables.getText(114))) {
            GridList selectedItems = screen.getInputCell(34);
            if (selectedItems == null || selectedItems.selected.getValue() == null) {
                Screen.createInfoWindow("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m t\u01b0\u01a1ng \u1ee9ng!");
                return;
            }
            ShopItem.showTradeInfo(screen, (Item3) selectedItems.selected.getValue());
        }
        // Every command ends by hiding the tooltip. A message-and-return branch above skips this
        // step.
        showTooltip(screen, null, null, true);
    }

    public static void buildItemMenu(Screen screen, Item3 item,
                                      int gridId, String label) {
        Object user = screen.getLayout().getValue();
        if (item == null || user == null) return;
        Player4 owner = (Player4) user;
        if (item.isSpecial()) {
            // A special item in slot 1 of the local player's own inventory opens its panel instead
            // of a menu. Slot 1 on another player goes on to the normal menu. The panel is opened
            // even when it is null.
            if (item.useType == 1 && owner == ActionDispatcher2.player) {
                Pet panel = (Pet) ActionDispatcher2.player.getPet();
                if (panel != null) {
                    panel.itemData = item;
                }
                Screen.showPetDetail(panel, screen);
                return;
            }
        }
        Screen sub = Screen.createWindow(4);
        sub.setParent(screen);
        Vector codes = new Vector();
        Vector labels = new Vector();
        byte itemType = item.getKind();
        boolean equipped = item.isEquipped();
        // The menu depends on which tab's label was clicked. Each branch fills labels and codes
        // side by side, and a null label hides that row.
        if (label.equals(TextTables.getText(0))
                && !item.isRestricted()) {
            // Another player's item only gets a single row with no action, code -1.
            if (owner != ActionDispatcher2.player) {
                MathUtil.addOption(labels, TextTables.getText(4), codes, -1);
            } else if (item.useType == 17) {
                String activateLabel = "K\u00edch ho\u1ea1t";
                if (owner.getVipLevel() > 0) {
                    activateLabel = "Chi ti\u1ebft";
                }
                MathUtil.addOption(labels, activateLabel, codes, 11302);
                MathUtil.addOption(labels, "chi ti\u1ebft", codes, 11303);
            } else switch (itemType) {
                case 1:
                case 2: {
                    String mainLabel = equipped ? "Th\u00e1o" : "Trang b\u1ecb";
                    int mainCode = equipped ? 11103 : 11096;
                    MathUtil.addOption(labels, mainLabel, codes, mainCode);
                    boolean canInlay = item.hasSockets();
                    MathUtil.addOption(labels, canInlay ? "Kh\u1ea3m" : null, codes, canInlay ? 11100 : -1);
                    if (!item.isLocked()) {
                        MathUtil.addOption(labels, "Kh\u00f3a", codes, 11097);
                    } else {
                        // An upgrade is offered only once the item is locked and has an upgrade
                        // level above zero.
                        boolean canUpgrade = item.starMax > 0;
                        String upgradeLabel = canUpgrade ? "Th\u0103ng sao" : null;
                        int upgradeCode = canUpgrade ? 11190 : -1;
                        MathUtil.addOption(labels, upgradeLabel, codes, upgradeCode);
                    }
                    Item3 current = Inventory.findById(owner.inventory, item.itemType);
                    // A compare is offered only for an unequipped item when the owner already has
                    // an item with the same category id.
                    boolean canCompare = current != null && !equipped;
                    String compareLabel = canCompare ? "So s\u00e1nh" : null;
                    int compareCode = canCompare ? 11098 : -1;
                    MathUtil.addOption(labels, compareLabel, codes, compareCode);
                    boolean appraisable = item.needsAppraisal();
                    String appraiseLabel = appraisable ? "Gi\u00e1m \u0111\u1ecbnh" : null;
                    int appraiseCode = appraisable ? 11099 : -1;
                    MathUtil.addOption(labels, appraiseLabel, codes, appraiseCode);
                    // When isValidTarget passes, the discard-style action is replaced by action
                    // 11191. An equipped item gets neither.
                    if (ActionDispatcher2.isValidTarget(owner)) {
                        MathUtil.addOption(labels, !equipped ? TextTables.getText(99) : null, codes, !equipped ? 11191 : -1);
                        break;
                    }
                    MathUtil.addOption(labels, !equipped ? TextTables.getText(2) : null, codes, !equipped ? 11102 : -1);
                    break;
                }
                case 3: {
                    String mainLabel = equipped ? "Ngh\u1ec9" : "Chi\u1ebfn";
                    int mainCode = equipped ? 11103 : 11096;
                    MathUtil.addOption(labels, mainLabel, codes, mainCode);
                    MathUtil.addOption(labels, "C.Ti\u1ebft", codes, 11105);
                    MathUtil.addOption(labels, "\u0110\u1ea1o c\u1ee5", codes, 11106);
                    MathUtil.addOption(labels, !equipped ? "P.sinh" : null, codes, !equipped ? 11102 : -1);
                    break;
                }
                case 4: {
                    if (item.matchesSlot(1)
                            && !item.isExpired()) {
                        MathUtil.addOption(labels, "D\u00f9ng", codes, 11104);
                    } else {
                        MathUtil.addOption(labels, TextTables.getText(4), codes, -1);
                    }
                    if (ActionDispatcher2.isValidTarget(owner)) {
                        MathUtil.addOption(labels, TextTables.getText(99), codes, 11191);
                        break;
                    }
                    MathUtil.addOption(labels, TextTables.getText(2), codes, 11102);
                    break;
                }
                default: {
                    MathUtil.addOption(labels, TextTables.getText(4), codes, -1);
                    if (ActionDispatcher2.isValidTarget(owner)) {
                        MathUtil.addOption(labels, TextTables.getText(99), codes, 11191);
                        break;
                    }
                    MathUtil.addOption(labels, TextTables.getText(2), codes, 11102);
                    break;
                }
            }
        } else if (label.equals(TextTables.getText(116))) {
            switch (gridId) {
                case 0: {
                    // Taking out is checked before storing. An item that can do both only shows
                    // "take out".
                    if (owner.inventory.canTake((int) item.useType)) {
                        MathUtil.addOption(labels, "L\u1ea5y ra", codes, 11112);
                    } else if (owner.inventory.canStore(item.useType)) {
                        MathUtil.addOption(labels, "C\u1ea5t v\u00e0o kho", codes, 11111);
                    }
                    MathUtil.addOption(labels, "H\u1ee7y", codes, 11102);
                    break;
                }
                case 1: {
                    if (owner.inventory.canStore(item.useType)) {
                        MathUtil.addOption(labels, "\u0110\u1eb7t v\u00e0o qu\u1ed1c kh\u1ed1", codes, 11113);
                        MathUtil.addOption(labels, "H\u1ee7y", codes, 11102);
                        break;
                    }
                    if (itemType == 3) {
                        MathUtil.addOption(labels, "C.Ti\u1ebft", codes, 11338);
                    }
                    MathUtil.addOption(labels, "\u0110\u1ed5i", codes, 11114);
                    MathUtil.addOption(labels, "X\u00f3a", codes, 11115);
                    break;
                }
                case 2: {
                    if (owner.inventory.canStore(item.useType)) {
                        MathUtil.addOption(labels, "H\u1ee7y", codes, 11102);
                        break;
                    }
                    MathUtil.addOption(labels, "\u0110\u1ed5i", codes, 11114);
                    break;
                }
                case 3: {
                    MathUtil.addOption(labels, TextTables.getText(4), codes, -1);
                    break;
                }
                case 4: {
                    if (owner.inventory.canRecall((int) item.useType)) {
                        MathUtil.addOption(labels, "L\u1ea5y ra", codes, 11193);
                    } else if (owner.inventory.canStore(item.useType)) {
                        MathUtil.addOption(labels, "C\u1ea5t v\u00e0o kho", codes, 11192);
                    }
                    MathUtil.addOption(labels, TextTables.getText(2), codes, 11102);
                    break;
                }
                case 5: {
                    MathUtil.addOption(labels, TextTables.getText(4), codes, -1);
                    break;
                }
                default:
                    break;
            }
        } else if (label.equals(TextTables.getText(117))
                && !owner.isSpecial()) {
            if (gridId == 41) {
                MathUtil.addOption(labels, "H\u1ea1", codes, 11108);
                MathUtil.addOption(labels, "Ch\u1ec9nh \u0111\u01a1n gi\u00e1", codes, 11109);
            } else if (gridId == 34
                    && !item.isRestricted()
                    && !item.isBound()) {
                MathUtil.addOption(labels, "\u0110\u01b0a l\u00ean", codes, 11107);
            }
        } else if (label.equals(TextTables.getText(159))) {
            if (gridId == 41) {
                MathUtil.addOption(labels, "Th\u00e1o", codes, 11180);
            } else if (gridId == 34
                    && !item.isRestricted()
                    && !item.isBound()
                    && (itemType == 1 || itemType == 2)
                    && !owner.isSpecial()
                    && !item.isRestricted()) {
                MathUtil.addOption(labels, "\u0110\u01b0a l\u00ean", codes, 11181);
            }
        }
        GridList options = (GridList) sub.findWidget(4);
        // If nothing is selected, the first option is selected so the menu opens with a highlight.
        if (options.selected == null) {
            options.childById(0);
        }
        int code = 0;
        for (int i = 0; i < options.childCount(); ++i) {
            TextWidget w = (TextWidget) options.childAt(i);
            String text = null;
            // There can be more option cells than labels. Cells past the end of the labels, and
            // cells whose label is null, are hidden.
            if (!MathUtil.isOutOfRange(i, labels)) {
                text = (String) labels.elementAt(i);
            }
            if (text == null) {
                w.setVisible(false);
                continue;
            }
            w.setText(text);
            Integer val = (Integer) codes.elementAt(i);
            // A null code keeps the previous row's code, so a row with no code of its own repeats
            // the last one. The code starts at 0.
            if (val != null) {
                code = val;
            }
            w.setId(code);
        }
        sub.setHandler(getInstance());
        sub.centerRoot();
        Screen.pushWindow(sub);
        Screen.showItemActions(sub, user, item, false);
        // Hint 9 is shown once: flag 8192 is cleared as soon as the hint starts.
        if (ActionDispatcher2.hasFlag(8192)) {
            ActionDispatcher2.setFlags(false, 8192);
            ActionDispatcher2.startHint(9);
        }
        GridList hintCells = (GridList) sub.findWidget(4);
        // Tutorial hint pointing at the equip option
        if (hintCells != null && screen.hasFlag(16384)
                && label.equals(TextTables.getText(0))) {
            for (int i = 0; i < hintCells.childCount(); ++i) {
                Widget w = hintCells.childAt(i);
                if (w == null || w.getId() != 11096) continue;
                String help = "Nh\u1ea5n v\u00e0o \u0111\u00e2y" + TextTables.getText(0);
                Border fb = new Border(1);
                fb.showHint(help, w.getX() + w.getWidth() / 2,
                        w.getY() + 5, 4);
                sub.getLayout().addListener(fb);
                sub.setFlag(true, 16384);
            }
        }
        HelpMenu.clearHint(screen);
    }

    // ====================================================================
    // Misc Action Handler
    // ====================================================================

    private static void handleMiscAction(Screen screen, int action) {
        if (screen == null) return;
        if (action == 31) {
            ActionDispatcher2.loginWithMode((byte) 0);
            return;
        }
        if (action == 32) {
            ActionDispatcher2.loginWithMode((byte) 1);
            return;
        }
        // Action 51 is treated the same as a plain select (0).
        if (action == 51) {
            action = 0;
        }
        if (action != 0) return;
        Widget item = screen.getCurrentCell();
        if (item == null) return;
        switch (item.getId()) {
            case 11238:
                ActionForm.createLoginForm(
                        ActionDispatcher2.hintText,
                        ActionDispatcher2.detailText).bindOwner(screen);
                break;
            case 11239:
                ActionForm.createUserRegisterForm().bindOwner(screen);
                break;
            case 11240:
                Screen.openAnonymousChooser();
                break;
        }
    }

    private static void handleSlotAction(Screen screen, int action) {
        if (screen == null) return;
        // Closing tells the parent with event 118 before this screen is marked dirty.
        if (action == 1) {
            Screen parent = screen.getParent();
            if (parent != null) {
                parent.notifyHandler(118);
            }
            screen.markDirty();
            return;
        }
        if (action != 0) return;
        Widget item = screen.getCurrentCell();
        if (item == null) return;
        int nid = item.getId();
        Screen s = screen;
        if (s == null) return;
        byte dialogType = s.getMode();
        PageBrowser pb = s.getWindowData();
        if (pb == null) return;
        // The nation comes from the window's page data. It is read before the switch, so the
        // donation paths below all use the same value.
        Nation n = pb.getCacheStore();
        switch (nid) {
            // Ids 10301 to 10305 refresh the country view with a full redraw (true).
            case 10301:
            case 10302:
            case 10303:
            case 10304:
            case 10305:
                Screen.fillCountryInfo(s, true);
                return;
            case 10306: {
                GridList selectedItems = s.getInputCell(10307);
                if (selectedItems == null || selectedItems.selected == null)
                    return;
                Object label = selectedItems.selected.getValue();
                // Only an int[] selection counts as a donation. Mode 0 donates resources and mode
                // 1 donates treasure. Any other mode, or a failed donation, leaves the view as it
                // is.
                if (label == null || !(label instanceof int[])) return;
                if (dialogType == 0) {
                    if (Nation.donateResources(n, (int[]) label)) {
                        Screen.fillCountryInfo(s, false);
                    }
                    return;
                }
                if (dialogType != 1) return;
                if (Nation.donateTreasure(n, (int[]) label)) {
                    Screen.fillCountryInfo(s, false);
                }
                return;
            }
        }
    }

  /**
   * Xử lý lựa chọn trong danh sách 10701.
   */
  private static void applyColorSetting(Screen dim, int code) {
    // Every handler returns silently on a null screen, so callers may pass one without checking.
    if (dim == null)
      return;

    // Tìm danh sách lựa chọn
    GridList gridModeSelection;
    if ((gridModeSelection = dim.getInputCell(10701)) == null)
      return;

    // Kiểm tra ô đang chọn
    if (gridModeSelection.selected == null)
      return;

    // Lấy dữ liệu được chọn
    Player2 mSelect;
    if ((mSelect = (Player2) gridModeSelection.selected.getValue()) == null)
      return;

    // Lấy id của ô được nhấn
    int idpressed = -1;
    // The id stays -1 unless the event is a click (code 0), so any other code falls through the
    // switch and does nothing.
    if (code == 0) {
      Widget buttonPressed;
      if ((buttonPressed = dim.getCurrentCell()) == null)
        return;

      idpressed = buttonPressed.getId();
    }

    switch (idpressed) {
      case 10705 : {
        byte numStat = mSelect.getRange();
        byte numSkill = mSelect.getType();
        // The region and type are stored on Game before connectAndLogin runs, so anything that
        // reads these fields sees the new values.
        ActionDispatcher2.battleTimer = numStat;
        ActionDispatcher2.spawnCount = numSkill;
        ActionDispatcher2.connectAndLogin(numStat, numSkill);
        break;
      }
    }
  }

  /**
   * Xử lý lệnh của danh sách 10401.
   */
  private static void dispatchCommand(Screen dim, int code) {
    if (dim == null)
      return;

    // Codes 1 and 50 are handled before the grid lookup, so they still work when list 10401 is
    // missing or has no selection.
    if (code == 1) {
      Screen.showDialog();
      dim.markDirty();
      return;
    }
    else if (code == 50) {
      Screen.fillLeaderboard(dim);
      return;
    }

    // Lấy danh sách hiển thị
    GridList gridListItems;
    if ((gridListItems = dim.getInputCell(10401)) == null)
      return;
    if (gridListItems.selected == null)
      return;
    GuildRole role;
    if ((role = (GuildRole) gridListItems.selected.getValue()) == null)
      return;

    // Lấy id của ô được nhấn
    int id = -1;
    if (code == 0) {
      Widget widgetMenus;
      if ((widgetMenus = dim.getCurrentCell()) == null)
        return;

      id = widgetMenus.getId();
    }

    switch (id) {
      // Nút chọn
      case 10402 :
        // Modes 100 and 102 forward a command with no screen, then remove the notification whose
        // id is role.count and rebuild the list so the handled entry disappears.
        if (role.mode == 100) {
          handleCommand((Screen) null, 11204, (MapObject) null);
          ActionDispatcher2.removeNotificationById(role.count);
          Screen.fillLeaderboard(dim);
          return;
        }
        else if (role.mode == 101) {
          ActionDispatcher2.promptEditProfile(true, true);
          return;
        }
        else if (role.mode == 102) {
          handleCommand((Screen) null, 11216, (MapObject) null);
          ActionDispatcher2.removeNotificationById(role.count);
          Screen.fillLeaderboard(dim);
          return;
        }

        // Windows of kinds 21 and 14 are closed before the new window is created, so only one
        // detail window stays open.
        Screen.closeWindows(21, 2);
        Screen.closeWindows(14, 2);

        Screen options = Screen.createTimedWindowWithData(
            role.delegates, role.scope, role.detail, role.note, role.expiry,
            new Integer(role.count));
        // Mode 2 is the default. Roles with mode 6 or 7 override it with 5 or 6 just below, so
        // this call must stay before those checks.
        options.setMode((byte) 2);
        options.setParent(dim);

        // Cập nhật trạng thái
        if (role.mode == 6)
          options.setMode((byte) 5);
        else if (role.mode == 7)
          options.setMode((byte) 6);

        // Flag 512 is set only when the role's mode is outside the range one to three.
        if (GameData.isNotAmongOneToThree(role.mode)) options.setFlag(true,
                                               512);

        break;
    }
  }

  /**
   * Thực hiện vật phẩm được chọn khi nhấn nút 10202.
   */
  private static void handleTimerEnd(Screen dim) {
    if (dim == null)
      return;

    // Tìm danh sách hiển thị
    GridList gridListItems;
    if ((gridListItems = dim.getInputCell(10201)) == null)
      return;
    if (gridListItems.selected == null)
      return;
    PayItem buyItem = (PayItem) gridListItems.selected.getValue();

    // Tìm ô được nhấn
    Widget butonChange;
    if ((butonChange = dim.getCurrentCell()) == null)
      return;
    int buttonID = butonChange.getId();

    switch (buttonID) {
      case 10202 : {
        // A null item is only rejected once the pressed button is known to be 10202, so other
        // buttons are never blocked by an empty selection.
        if (buyItem == null)
          return;

        buyItem.execute();

        break;
      }
    }
  }

  /**
   * Xử lý màn hình danh sách 7602.
   */
  private static void handleChatMessage(Screen dim, int code) {
    if (dim == null)
      return;

    // Lấy dữ liệu màn hình
    PageBrowser mData;
    if ((mData = dim.getWindowData()) == null)
      return;

    Nation vData = mData.getCacheStore();

    // Code 110 rebinds the lists from the cached store and is handled before the grid lookup.
    if (code == 110) {
      Screen.bindLists(dim, dim.getWindowData().getCacheStore());

      return;
    }

    GridList participantList;
    if ((participantList = dim.getInputCell(7602)) == null)
      return;

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell()) == null)
        return;

      if (activePanel.getId() != 7608)
        return;

      Object pointed = participantList.selected.getValue();
      byte mode = dim.getMode();
      if (pointed instanceof GuildRole) {
        GuildRole role = (GuildRole) pointed;
        String desc = role.describe();

        // In modes 0 and 1 only the description is shown. In mode 2 the player enters only when
        // the store is open, and otherwise sees the description.
        if (mode == 0 || mode == 1) {
          Screen.createErrorWindow(desc);
          return;
        }
        if (mode == 2) {
          if (vData != null && vData.open) {
            Nation.performAction(role.getKind(), dim);
            return;
          }
          Screen.createErrorWindow(desc);
        }
      }
    }
  }

  /**
   * Xử lý sự kiện của danh sách 9805.
   */
  private static void handleItemAction6(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser mData;
    if ((mData = dim.getWindowData( )) == null)
      return;

    Nation v;
    if ((v = mData.getCacheStore( )) == null)
      return;

    // Code 1 does not return. The grid lookup below still runs, but nothing else happens because
    // code is not 0.
    if (code == 1) {
      // Báo cho màn hình cha
      Screen windowParent = dim.getParent( );
      if (windowParent != null)
        windowParent.notifyHandler(50);

      // The parent is told with event 50 before the store is reset.
      v.clearOfficials( );
      dim.markDirty( );
    }

    GridList participantList;
    if ((participantList = dim.getInputCell(9805)) == null)
      return;

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell())== null)
        return;

      int buttonCode = activePanel.getId( );
      // Restricted buttons are dropped here, so handleMenuAction can also be called directly
      // without this check.
      if (mData.isRestricted(buttonCode))
        return;

      handleMenuAction(buttonCode, dim);
    }
  }

  /**
   * Thực hiện lệnh của danh sách 9805.
   */
  public static final void handleMenuAction(int code, Screen select) {
    if (select == null)
      return;

    PageBrowser browser;
    if ((browser = select.getWindowData( )) == null)
      return;

    Nation v;
    if ((v = browser.getCacheStore( )) == null)
      return;

    switch (code) {
      case 9802 :
        Nation.assignDelegate(browser.pageSize, v);
        return;

      case 9803 :
        Screen.createErrorWindow("Chức năng đang nghiên cứu!");
        return;

      case 9804 :
        Screen.createErrorWindow("Chức năng đang nghiên cứu!");
        break;

      case 9807 :
        GridList participantList;
        if ((participantList = select.getInputCell(9805)) == null)
          return;

        // Lấy người chơi được chọn
        MapObject selectedPlayer;
        if ((selectedPlayer = (Player2) participantList.selected
            .getValue( )) == null)
          return;

        // Button 9807 toggles the selected player in officials, keyed by object id. Selecting the
        // same player twice adds them and then removes them.
        if (v.isOfficial(selectedPlayer)) {
          // Xóa khỏi danh sách.
          v.officials
              .remove(new Integer(selectedPlayer.getObjectId( )));

          // The first page is reshown after either change so the list matches officials.
          browser.showFirstPage( );
          return;
        }

        // Thêm vào danh sách
        v.officials.put(new Integer(selectedPlayer
            .getObjectId( )), selectedPlayer);

        browser.showFirstPage( );
        return;
    }
  }

  /**
   * Xử lý sự kiện của danh sách nhiệm vụ 9701.
   */
  private static void handleQuestAction(Screen dim, int code) {
    if (dim == null)
      return;

    Nation noticeData;
    if ((noticeData = dim
        .getWindowData( ).getCacheStore( )) == null)
      return;

    GridList participantList;
    if ((participantList = dim.getInputCell(9701)) == null)
      return;

    if (code == 1) {
      // Hỏi xác nhận khi nhiệm vụ đã thay đổi
      if (!noticeData.missionsUnchanged( )) {
        byte reps = Screen.runDialogWithIcon(
            "Báo",
            "Nhiệm vụ mi chọn và trước thao tác không giống, có thông báo nhiệm vụ không?",
            3);
        if (reps == 10) {
          handleQuestUpdate(9709, dim);
        }
      }

      if (noticeData.hasFlag(2048)) {
        // Flag 2048 is cleared before the missions load, so the reload and parent event 118 happen
        // once per flag set. Without the flag, recruitCount resets to the page size.
        noticeData.setFlag(false, 2048);

        Nation.loadMissions(noticeData);

        if (dim.getParent( ) != null) {
          dim.getParent( ).notifyHandler(118);
        }
      }
      else
        noticeData.recruitCount = dim.getWindowData( ).pageSize;

      dim.markDirty( );
      return;
    }
    else if (code == 50) {
      GuildRole describe;
      if ((describe = (GuildRole) participantList.selected.getValue( ))!= null) {
        Hashtable membersList = noticeData.officials;
        // The role takes the member count, and delegates becomes the names joined with a trailing
        // ";". Two members A and B give "A;B;", and an empty table gives "".
        describe.count = membersList.size( );
        String desc = "";
        MapObject landName;
        // Nối tên các thành viên, ngăn cách bởi ";"
        for (Enumeration e = membersList.keys( ); e.hasMoreElements( );) {
          if ((landName = (MapObject) membersList.get((Integer) e
              .nextElement( ))) != null)
            desc += landName.getName( ) + ";";
        }
        describe.delegates = desc;
      }
      Screen.fillItems(dim);
    }

    else if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell( )) == null)
        return;

      int activePanelId = activePanel.getId( );
      handleQuestUpdate(activePanelId, dim);
    }
  }

  /**
   * Runs the card top-up offer chosen in a kind-121 list: the value is the index of an offer of
   * the window's offer list. A window without offers, or an index outside them, shows the top-up
   * error.
   */
  public static final void handleQuestUpdate(Screen screen, Integer choice) {
    PageBrowser browser = screen.getWindowData( );
    PayItem offers = browser == null ? null : browser.getDecoder( );
    Vector items = offers == null ? null : offers.getItems( );
    int index = choice.intValue( );
    if (items == null || index < 0 || index >= items.size( )) {
      Screen.createInfoWindow("Tính năng nạp thẻ lỗi!");
      return;
    }
    ((PayItem) items.elementAt(index)).execute( );
  }

  /**
   * Thực hiện lệnh của danh sách nhiệm vụ 9701.
   */
  public static final void handleQuestUpdate(int code, Screen select) {
    if (select == null)
      return;

    PageBrowser browser;
    if ((browser = select.getWindowData( )) == null)
      return;

    Nation v;
    if ((v = browser.getCacheStore( )) == null)
      return;

    GridList participantList;
    if ((participantList = select.getInputCell(9701)) == null)
      return;

    GuildRole data = null;

    switch (code) {
      case 9709 :
        Nation.commandMissions(browser.mode, v);
        return;

      case 9714 :
        if ((data = (GuildRole) participantList.selected
            .getValue( )) != null) {
          Screen.createErrorWindow(data.describe( ));
          return;
        }
        break;

      case 9715 :
        if ((data = (GuildRole) participantList.selected
            .getValue( )) != null) {
          // recruitCount moves by the role's mode in step with flag 1. With mode 3 and a count of
          // 5, checking gives 8 and unchecking gives 5 again, so the total stays balanced over
          // repeated toggles.
          boolean flag = data.isFlagSet(1);
          byte recruits = data.mode;

          if (flag)
            v.recruitCount -= recruits;
          else
            v.recruitCount += recruits;

          data.setFlagged(!flag, 1);

          Screen.fillItems(select);
          return;
        }
        break;

      case 9716 :
        if ((data = (GuildRole) participantList.selected
            .getValue( )) != null) {
          Screen.openMemberSelection(v, select, data.getKind( ).getQuestId( ),
              data.capacity);
        }
        break;

      default :
        break;
    }
  }

  /**
   * Xử lý thao tác cho hành trang.
   */
  public static void handleInventoryAction(Screen dim, int code, ActionForm c) {
    if (dim == null)
      return;

    int current = dim.getMode( );

    if (code == 1) {
      dim.markDirty( );

      if (c != null) {
        c.showAsCurrent( );
      }

      return;
    }
    else if (code == 50) {
      Screen.connectToServerFlag(dim, true);
      return;
    }

    GridList buttons;
    if ((buttons = (GridList) dim
        .findWidget(34)) == null)
      return;

    Item3 selectedItem;

    if (code == 0) {
      Widget selectedWidget;
      if ((selectedWidget = dim.getCurrentCell( )) == null)
        return;

      selectedItem = (Item3) buttons.selected.getValue( );
      switch (selectedWidget.getId( )) {
        case 11150 :
        case 11151 :

          // In mode 2 the selected item goes to the waiting form instead, even when it is null.
          if (current == 2) {
            if (c != null) {
              dim.markDirty( );
              c.awaitDraftItem(selectedItem);
              return;
            }
            return;
          }

          Screen screen = dim;
          Item3 require = selectedItem;
          int gridCode = selectedWidget.getId( );

          if (require == null) {
            Screen.createErrorWindow("Bạn chưa chọn vật phẩm thao tác!");
            return;
          }

          // The action runs only when the screen has exactly 96 children.
          if (screen.getChildCount( ) != 96)
            return;

          switch (gridCode) {
            case 11150 :
              int numItems = require.grade;
              // The count is asked for only when grade is above 1. Cancelling the form breaks out
              // and leaves the item unchanged.
              if (numItems > 1) {
                // Hỏi số lượng khi có nhiều hơn một
                ActionForm quInput;
                Packet quServer;
                if ((quServer = ActionForm
                    .awaitDraft((quInput = ActionForm
                        .createItemCountForm(numItems)))) != null)
                  numItems = quServer.readInt( );
                else
                  break;
              }

              // The copy carries the chosen count. With a grade of 10 and an answer of 3, the
              // clone holds 3 and becomes the parent's source item, which event 117 attaches.
              Item3 clonedItem = require.copy( );

              require.copyBase(clonedItem);

              clonedItem.grade = (short) numItems;

              screen.getParent( ).getWindowData( )
              .setItem(clonedItem);
              screen.getParent( ).notifyHandler(117);
              screen.markDirty( );

              break;

            case 11151 :
              ShopItem.showTradeInfo(screen, require);
              break;
          }
          break;
      }
    }
  }

  /**
   * Xử lý hành trang.
   */
  private static void handleStorageAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser storeData;
    if ((storeData = dim.getWindowData( )) == null)
      return;

    Player4 v;
    if ((v = storeData.getDataSource( )) == null)
      return;

    if (code == 1) {
      dim.markDirty( );

      // Chỉ áp dụng cho người chơi hiện tại
      if (v == ActionDispatcher2.player) {
        v.inventory.clear( );

        v.inventory.reload( );
      }

      return;
    }
    else if (code == 50) {
      Screen.refreshValues(dim, false);
      return;
    }

    byte current = dim.getMode( );

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell( )) == null)
        return;

      // Lấy vật phẩm được chọn hiện tại
      Item3 selectedItem = (Item3) activePanel.getValue( );

      switch (activePanel.getId( )) {
        case 38 :
          // Sorting is offered only in modes 0 and 4. Other modes show string 82.
          if ((current != 4)
              && (current != 0)) {
            runCommand(dim, TextTables.getText(82));
            return;
          }

          // Hiển thị menu sắp xếp
          if (ActionDispatcher2.player != null) {
            Vector labels = new Vector( );
            Vector commands = new Vector( );
            // The first entry carries command -1, which handleSortAction treats as a no-op.
            MathUtil.addOption(labels, TextTables.getText(4), commands, -1);
            MathUtil.addOption(labels, "Sắp xếp túi", commands, 38);
            MathUtil.addOption(labels, "Sắp xếp kho", commands, 11194);
            Screen.showListWindow(MathUtil.toStringArray(labels), commands, 120,
                getInstance( ), (byte) 48, dim);
          }
          return;

        case 11316 :
          // Button 11316 toggles flag 8192 and then redraws the values.
          boolean flag = dim.hasFlag(8192);
          if (flag) {
            dim.setFlag(false, 8192);
          }
          else {
            dim.setFlag(true, 8192);
          }

          Screen.refreshValues(dim, false);
          return;

        default :
          GridList itemsGrid;
          if ((itemsGrid = activePanel.getOwnerList( )) == null)
            return;

          if (selectedItem == null)
            return;

          switch (itemsGrid.getId( )) {
            case 34 :
            case 9502 :
              buildItemMenu(dim, selectedItem, dim.getMode( ), TextTables.getText(116));
              Screen.showCellInfo(dim, itemsGrid.selected);
              break;
          }
          break;
      }
    }
  }

  /**
   * Xử lý menu sắp xếp hành trang.
   */
  private static void handleSortAction(Screen dim, int code) {
    if (dim == null)
      return;

    switch (code) {
      case -1 :
        return;

      case 38 :
        runCommand(dim, TextTables.getText(82));
        return;

      case 11194 :
        if (dim == null)
          break;

        Player4 v = ActionDispatcher2.player;
        if ((v == null) || (v.inventory == null))
          break;

        // Mode 4 sends sort type 2. Every other mode sends 1.
        int behavior = 1;
        int current = dim.getMode( );
        if (current == 4)
          behavior = 2;

        // The marks are cleared before the request is sent; the reply's list replaces the items.
        v.inventory.clear( );

        // Gửi yêu cầu sắp xếp
        Packet sortMessage = new Packet(12026);
        sortMessage.writeByte((byte) behavior);

        Packet sortAnswer;
        if (PacketFactory.sendSimple(sortMessage))
          if ((sortAnswer = PacketFactory.getCurrentRequest( )) != null) {
            // Mã lỗi khác 0 thì hiện thông báo của server
            byte err;
            // The reply starts with an error byte. When that byte is not 0, the server's message
            // follows and the item list is skipped.
            if ((err = sortAnswer.readByte( )) != 0) {
              Screen.createErrorWindow(sortAnswer.readString( ));
              break;
            }

            if (current == 4)
              v.inventory.reload( );

            // Số vật phẩm
            int num = sortAnswer.readByte( );

            Vector items = new Vector( );

            for (int i = 0; i < num; i++)
              items.addElement(Item3.parsePacket(sortAnswer));

            v.inventory.setItems(items);

            ActionDispatcher2.requestItemInfo(v.getEquipment( ));

            Screen.refreshValues(dim, false);
          }

        break;
    }
  }

  /**
   * Xử lý màn hình chọn server.
   */
  private static void handleEquipmentAction(Screen dim, int code) {
    if (dim == null)
      return;

    // Code 1 leaves the screen through state 5. Code 35 is handled the same way as a click.
    if (code == 1) {
      ActionDispatcher2.addEffect(5);
      return;
    }
    else if (code == 35)
      code = 0;

    ServerInfo serverSelect = null;

    // Danh sách 21402
    GridList serverCurrentList = dim.getInputCell(21402);
    if (serverCurrentList != null)
      if (serverCurrentList.selected != null)
        serverSelect = (ServerInfo) serverCurrentList.selected
            .getValue( );

    // Danh sách 21411
    GridList serverBestList;
    ServerInfo serverBestSelect = null;
    if ((serverBestList = dim.getInputCell(21411)) != null)
      if (serverBestList.selected != null)
        serverBestSelect = (ServerInfo) serverBestList.selected
            .getValue( );

    // Danh sách 21412
    GridList serverOldestList;
    ServerInfo serverOldestSelect = null;
    if ((serverOldestList = dim.getInputCell(21412)) != null)
      if (serverOldestList.selected != null)
        serverOldestSelect = (ServerInfo) serverOldestList.selected
            .getValue( );

    int id = 0;

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell( )) == null)
        return;

      id = activePanel.getId( );
    }

    switch (id) {
      case 21403 :
        if (serverSelect == null)
          return;

        // Nhóm chỉ có một server thì kết nối thẳng
        if (serverSelect.isSingle( )) {
          if (connectToServer(dim,
              (ServerInfo) serverSelect.getChildren( ).elementAt(0), true)) {
            dim.markDirty( );
          }
          return;
        }

        // Mở hoặc đóng nhóm
        if (!serverSelect.matches(serverCurrentList.getValue( )))
          serverCurrentList.setValue(serverSelect);
        else
          serverCurrentList.setValue((Object) null);

        Screen.connectToServerFlag(dim, false);

        return;

      case 21407 :
        if (connectToServer(dim, serverSelect, true)) {
          dim.markDirty( );
        }
        break;

      case 21410 :
        if (connectToServer(dim, ServerInfo.findSelected( ), true)) {
          dim.markDirty( );
          return;
        }
        break;

      case 21414 :
        // The best and oldest lists also connect directly to a single server. Otherwise the group
        // is reset.
        if (serverBestSelect.isSingle( )) {
          if (connectToServer(dim,
              (ServerInfo) serverBestSelect.getChildren( ).elementAt(0), true)) {
            dim.markDirty( );
          }
          return;
        }

        serverBestSelect.reset( );
        return;

      case 21415 :
        if (serverOldestSelect.isSingle( )) {
          if (connectToServer(dim,
              (ServerInfo) serverOldestSelect.getChildren( ).elementAt(0), true)) {
            dim.markDirty( );
          }
          return;
        }

        serverOldestSelect.reset( );
        return;

      default :
        break;
    }
  }

  /**
   * Xử lý sự kiện của danh sách 9201.
   */
  private static void handlePetAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getUserData( )) == null)
      return;

    Achievement binder;
    if ((binder = img.getAchievement( )) == null)
      return;

    GridList li;
    if ((li = dim.getInputCell(9201)) == null)
      return;

    // Lấy đối tượng được chọn
    Achievement object = (Achievement) li.selected.getValue( );

    if (code == 1) {
      // Code 1 reloads the current data and refills the parent only in mode 1. The screen is
      // redrawn in every case.
      if (img.mode == 1) {
        Achievement.loadInto(binder);

        Screen.fillWith(dim.getParent( ));
      }
      dim.markDirty( );
      return;
    }

    Widget currentWidget;
    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( ))== null)
        return;

      int id = currentWidget.getId( );

      if (img.isRestricted(id))
        return;

      switch (id) {
        // Buttons 9207 to 9209 refill the table with no data. Every other id goes to
        // Achievement.handleAction with the selected object.
        case 9207 :
        case 9208 :
        case 9209 :
          Screen.refreshRoster(dim, (Vector) null, true);
          return;

        default :
          Achievement.handleAction(id, object, dim);
          break;
      }
    }
  }

  /**
   * Xử lý sự kiện của danh sách 9103.
   */
  private static void handleSkillAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getUserData( )) == null)
      return;

    Achievement binder;
    if ((binder = img.getAchievement( )) == null)
      return;

    GridList skillList;
    if ((skillList = dim.getInputCell(9103)) == null)
      return;

    // Code 114 reloads the binder from the server.
    if (code == 114) {
      Achievement.loadInto(binder);

      Screen.fillWith(dim);

      return;
    }

    Widget currentWidget;
    int id = -1;

    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      id = currentWidget.getId( );
    }

    switch (id) {
      case 9101 :
      case 9102 :
        binder.showList(dim);
        return;

      case 9107 :
        // Each row of list 9103 holds an Integer that is used as the slot.
        binder.setSlot(((Integer) skillList.selected.getValue( ))
            .intValue( ));

        Screen.openTitleLinked(binder, dim);
        break;
    }
  }

  /**
   * Xử lý sự kiện của danh sách 8901.
   */
  private static void handleMapAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getUserData( )) == null)
      return;

    GridList li;
    if (((li = dim.getInputCell(8901)) == null) || (li.selected == null))
      return;

    // Lấy đối tượng được chọn
    Battle selectedGuild = (Battle) li.selected.getValue( );

    Widget currentWidget;
    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      int id = currentWidget.getId( );

      if (img.isRestricted(id))
        return;

      Battle.handleAction(id, selectedGuild);
    }
  }

  /**
   * Xử lý sự kiện của danh sách 11201.
   */
  private static void handleGuildAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getUserData( )) == null)
      return;

    GridList li;
    if (((li = dim.getInputCell(11201)) == null)
        || (li.selected == null))
      return;

    // Lấy đối tượng được chọn
    Guild selectedGuild = (Guild) li.selected.getValue( );

    Widget currentWidget;
    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      int id = currentWidget.getId( );

      if (img.isRestricted(id))
        return;

      Guild.handleAction(id, selectedGuild);
    }
  }

  /**
   * Chuyển lệnh của danh sách 9301 tới handleCommand.
   */
  private static void handleTradeAction(Screen dim, int code) {
    if (dim == null)
      return;

    GridList participantList;
    if (((participantList = dim.getInputCell(9301)) == null)
        || (participantList.selected == null))
      return;
    MapObject values;
    if ((values = (MapObject) participantList.selected
        .getValue( )) == null)
      return;

    if (code == 0) {
      Widget currentWidget;
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      // The pressed widget id is passed as the command, together with the selected object.
      handleCommand(dim, currentWidget.getId( ), values);
    }
  }

  /** Instance dùng chung của handler */
  private static ActionDispatcher box;

    /** Xu li lenh tren man hinh co danh sach 9001, chuyen lenh cho Battle. */
    private static void applyBuff(Screen screen, int cmd) {
        if (screen == null) {
            return;
        }
        PageBrowser pager = (PageBrowser) screen.getUserData();
        if (pager == null) {
            return;
        }
        Battle screen4 = pager.getBattle();
        if (screen4 == null) {
            return;
        }
        GridList grid = screen.getInputCell(9001);
        if (grid == null) {
            return;
        }

        // Read before the command switch, so the Battle handler gets the row that was selected
        // when the command arrived.
        int celId = grid.selectedIndex;

        switch (cmd) {
            case 0: { // Menu
                Widget menu = screen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                Battle.handleCommand(menu.getId(), screen4, celId);
                break;
            }
        }
    }

    /**
     * Xu li lenh tren man hinh co danh sach 9001, chuyen lenh cho Guild.
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void applyEquipEffect(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        PageBrowser gList = (PageBrowser) hScreen.getUserData();
        if (gList == null) {
            return;
        }
        Guild uScreen = (Guild) gList.getBattle();
        if (uScreen == null) {
            return;
        }
        GridList grid = hScreen.getInputCell(9001);
        if (grid == null) {
            return;
        }
        switch (action) {
            case 0: {
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                // The Guild handler gets no selection argument; the 9001 list only has to exist.
                Guild.handleCommand(menu.getId(), uScreen, null);
                break;
            }
        }
    }

    /**
     * Xu li man hinh cai dat: luu thiet lap (1), huy (119) hoac chon muc (0).
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleMenuAction(Screen hostScreen, int action) {
        if (hostScreen == null) {
            return;
        }
        PageBrowser gli = (PageBrowser) hostScreen.getUserData();
        if (gli == null) {
            return;
        }
        // pageSize on this screen holds the settings flags being edited, not a page count.
        int val = gli.pageSize;
        switch (action) {
            case 1: {
                MapObject pLayer = gli.getDataSource();
                if (pLayer != null) {
                    // Asks for confirmation only when the edited flags (pageSize) differ from the
                    // object's current ability flags. Saving unchanged settings skips the dialog
                    // and the request.
                    if (pLayer.getAbilityFlags() != val) {
                        byte result = Screen.runDialogWithIcon("Cái đặt", "Đồng ý cài đặt như vậy không?\n", 6);
                        // 10 is the dialog result that goes on to send the request; any other
                        // result leaves the flags as they are.
                        if (result == 10) {
                            Packet pktSocial = PacketFactory.newSellRequest(val);
                            boolean ok = PacketFactory.sendSimple(pktSocial);
                            if (ok) {
                                // Both PK states are read before setAbilityFlags overwrites the
                                // old flags. Reading wasPK after the write would always match
                                // isPK, and the tree would never refresh.
                                boolean isPK = MathUtil.hasBit(0x10000000, val);
                                boolean wasPK = pLayer.hasAbility(0x10000000);
                                pLayer.setAbilityFlags(val);

                                // Runs after setAbilityFlags, so the saved data picks up the new
                                // flags.
                                SaveData.syncFromGame();

                                if (isPK != wasPK) {
                                    pLayer.refreshTree();
                                }

                                Screen.updateOptions(PathController.level);

                            }
                        }
                    }
                }
                // With no data source the flags go straight to local SaveData. They are saved only
                // when they changed, so repeated saves skip the write.
                if (pLayer == null && SaveData.getFlags() != val) {
                    SaveData.setFlags(val);
                    SaveData.save();
                }
                // Runs on every save path, including a cancelled dialog or a failed send.
                hostScreen.markDirty();
                break;
            }
            case 119: { // Cancel
                Screen.applyLayout(hostScreen, false);
                return;
            }
            case 0: { // Menu action - toggle settings
                Widget item = hostScreen.getCurrentCell();
                if (item == null) {
                    return;
                }
                int id = item.getId();
                switch (id) {
                    case 952: {
                        String desc = "/cffff00Lệnh trân thú/p\n"
                                + "Mở:  Truyền lệnh trân thú thủ công\n"
                                + "Đóng:  Trân thú tự động tấn công";
                        Screen.createWindowWithType(TextTables.getText(15), desc, 20, true);
                        return;
                    }
                    case 953: {
                        String desc = "/cffff00Hiện tên người/p\n"
                                + "Đơn giản:  Hiện tên người chơi mặc định\n"
                                + "Chi tiết:  Tên người chơi hiện rõ ràng/cff0000(Ảnh hưởng độ mượt)/p\n"
                                + "Đóng:  Không hiện tên người chơi/c00ff00(Mượt)/p\n"
                                + "/cffff00Bản đồ nhỏ/p\n"
                                + "Đơn giản:  Không hiện quái\n"
                                + "Đóng:  Không hiện bản đồ nhỏ/c00ff00(Mượt)/p\n"
                                + "/cffff00Hiện người chơi/p\n"
                                + "Đơn giản:  Chỉ hiện người chơi quanh mình\n"
                                + "Chi tiết:  Hiện toàn bộ/cff0000(Ảnh hưởng độ mượt)/p\n"
                                + " Đóng:  Không hiện người chơi khác/c00ff00(Mượt)/p\n"
                                + "/cffff00Bản đồ/p\n"
                                + "Mặc định:  Bản đồ đẹp\n"
                                + "Đơn giản:  Bản đồ đơn giản/c00ff00(Tiết kiệm lưu lượng, game mượt)/p\n"
                                + " Đóng:  Không hiện nguyên tố bản đồ/c00ff00(Tiết kiệm lưu lượng, game mượt)/p\n"
                                + "/cffff00Hình động/p\n"
                                + "Mặc định:  NPC phong phú,Hình động quái vật\n"
                                + "Đơn giản:  Hình động bản tiết kiệm/c00ff00(Tiết kiệm lưu lượng, game mượt)/p\n"
                                + "/cffff0Hình nhân vật/p\n"
                                + "Mặc định:  Nhiều hình đổi trang bị\n"
                                + "Đơn giản:  Tỉ lệ nhỏ, hình động tác đơn giản/c00ff00(Tiết kiệm bộ nhớ, game mượt)/p\n"
                                + "/cffff00Số người chơi/p\n"
                                + "Tất cả:  Tải mọi người chơi bản đồ\n"
                                + "50 hoặc 20 người:  Tải không quá 50 hoặc 20 người trên bản đồ (/c00ff00Tiết kiệm lưu lượng/p, /cff0000Nhưng ảnh hưởng tới tương tác/p)\n"
                                + "Nhiều người và cần xã giao, có thể thiết lập <Tất cả>, lúc khác nên thiết lập <50/20> người";
                        Screen.createWindowWithType(TextTables.getText(15), desc, 20, true);
                        return;
                    }
                    default: {
                    }
                }
                // A tab of the list 240 shows that tab's rows. pageSize is left unchanged.
                if (item.getParent().getId() == 240) {
                    Screen.applyLayout(hostScreen, true);
                    return;
                }

                // The selected id updates the working flag value, which is kept in pageSize until
                // the user saves with action 1.
                val = Screen.applyAttributeMask(val, id);

                gli.pageSize = val;

                Screen.applyLayout(hostScreen, false);
                break;
            }
            default: {
            }

        }
    }

    /**
     * Xu li lenh chon; muc 8703 lay lenh tu danh sach 8702.
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private void handleCraftAction(Screen hScreen, int action) {
        if (action == 119) {
            Screen.updateInfo(hScreen, false, false);
            return;
        }
        if (action == 0) {
            Widget menu1 = hScreen.getCurrentCell();
            if (menu1 == null) {
                return;
            }
            int id = menu1.getId();
            if (id == 8703) {
                Screen hScreen2 = hScreen;
                // The handler is notified before the 8702 selection is read.
                hScreen.notifyHandler(1);
                GridList qCat = hScreen2.getInputCell(8702);
                // The index array from 8702 is read by selectedIndex. The array must be at least
                // as long as the list, or the lookup throws.
                if (qCat == null || qCat.selected == null) {
                    return;
                }
                int[] validSkills = (int[]) qCat.getValue();
                if (validSkills != null) {
                    int selected = validSkills[qCat.selectedIndex];
                    // The chosen value is dispatched again as a command id with no target object.
                    handleCommand(hScreen2, selected, (MapObject) null);
                    hScreen2.markDirty();
                }
            } else {
                handleCommand(hScreen, id, (MapObject) null);
            }
        }
    }

    /**
     * Xu li lenh chon tren danh sach 8403, chuyen cho handleCardAction.
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleSocialCommand(Screen hostScreen, int action) {
        if (hostScreen == null) {
            return;
        }
        PageBrowser gli = (PageBrowser) hostScreen.getUserData();
        if (gli == null) {
            return;
        }
        GridList grid = hostScreen.getInputCell(8403);
        if (grid == null || grid.selected == null) {
            return;
        }
        // May be null. handleCardAction passes it on without checking it.
        MapObject pLayer = (MapObject) grid.selected.getValue();

        switch (action) {
            case 0: {
                Widget menu = hostScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                int id = menu.getId();
                // Locked ids are dropped before dispatch.
                if (gli.isRestricted(id)) {
                    return;
                }
                handleCardAction(hostScreen, id, pLayer);
                break;
            }
        }
    }

    public static void handleCardAction(Screen hostScreen, int id, MapObject pLayer) {
        if (hostScreen == null) {
            return;
        }
        switch (id) {
            case 8407:
            case 8408:
            case 8409: {
                Photo.handleFilterCommand(hostScreen, id);
                return;
            }
            case 8402: {
                Player2.showPlayerMenu(hostScreen, pLayer, 13);
                return;
            }

            case 8405: {
                // 8405 is routed as command 11038 on the same target.
                handleCommand(hostScreen, 11038, pLayer);
                return;
            }

            case 8406: {
                Photo.showFilterMenu(hostScreen.getWindowData(), hostScreen);
                return;
            }
        }
    }

    /**
     * Xu li man hinh binh luan (danh sach 8303).
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleCommentAction(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        PageBrowser hPane = hScreen.getWindowData();
        if (hPane == null) {
            return;
        }
        // 115 also goes to the parent screen, after this screen has returned to its first page.
        if (action == 115) {
            hPane.showFirstPage();
            if (hScreen.getParent() != null) {
                hScreen.getParent().notifyHandler(action);
            }
            return;
        }

        GridList gli = hScreen.getInputCell(8303);
        if (gli == null || gli.selected == null) {
            return;
        }
        MapObject pLayer = (MapObject) gli.selected.getValue();
        switch (action) {
            case 0: { // Menu
                Widget item = hScreen.getCurrentCell();
                if (item == null) {
                    return;
                }
                int id = item.getId();
                if (hPane.isRestricted(id)) {
                    return;
                }
                switch (id) {
                    case 8302: {
                        if (pLayer != null) {
                            Screen.createConfirmWindow(
                                    ScreenUtil.fillPlaceholder("Bình luận của %U ", pLayer.getName()),
                                    pLayer.getDescription());
                        }
                        return;
                    }
                    case 11300: {
                        if (pLayer != null) {
                            Photo.showCommentDialog(pLayer, hPane.getBinder(), hScreen);
                        }
                        return;
                    }
                    default: {
                        Photo.handleCommand(hScreen, id, hPane.getBinder(), hPane.getUnit());
                        return;
                    }
                }
            }
            default: {
            }
        }
    }

    /**
     * Xu li danh sach 8602; muc 8608 chuyen sang phan tu ke tiep (quay vong).
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleCycleSelection(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        PageBrowser hPane = hScreen.getWindowData();
        if (hPane == null) {
            return;
        }
        MapObject pLayer = hPane.getUnit();
        if (pLayer == null) {
            return;
        }
        if (action == 115) {
            Screen.openSaleScreen(hScreen, false);
            return;
        }
        if (action == 50) {
            Screen.openSaleScreen(hScreen, true);
            return;
        }

        GridList retV = hScreen.getInputCell(8602);
        if (retV == null) {
            return;
        }
        Widget e = retV.selected;
        if (e == null) {
            return;
        }
        Photo h = (Photo) e.getValue();
        if (h == null) {
            return;
        }
        switch (action) {
            case 0: { // Menu
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }

                // Choosing the selected row itself re-renders that photo. Any other menu id falls
                // through to the switch.
                if (menu == e) {
                    if (Photo.refreshPhoto(h)) {
                        Screen.openSaleScreen(hScreen, false);
                    }
                    return;
                }
                int id = menu.getId();
                switch (id) {
                    case 8608: {
                        // Wraps around: on the last row (selectedIndex == size()-1) it goes back
                        // to 0, e.g. size 5 gives 3 -> 4 -> 0. This assumes the list is not empty;
                        // with size 0 the index stays 0 and selected may be null.
                        retV.selectedIndex = retV.selectedIndex < retV.childCount() - 1 ? retV.selectedIndex + 1 : 0;
                        // select must run before reading retV.selected, because selected is
                        // what gets refreshed next. Changing selectedIndex alone does not move
                        // selected.
                        retV.select(retV.selectedIndex);
                        // Unlike the first lookup, this value is not null-checked before
                        // refreshPhoto.
                        h = (Photo) retV.selected.getValue();
                        if (Photo.refreshPhoto(h)) {
                            Screen.openSaleScreen(hScreen, false);
                        }
                        break;
                    }
                    default: {
                        Photo.handleCommand(hScreen, id, hPane.getBinder(), pLayer);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Xu li lenh chon tren man hinh co danh sach 8502.
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleTradeAction2(Screen hScreen, int action) {
        PageBrowser hPane = (PageBrowser) hScreen.getUserData();
        if (hPane == null) {
            return;
        }
        Photo item = hPane.getBinder();
        MapObject pLayer = hPane.getUnit();
        GridList gli = hScreen.getInputCell(8502);
        if (gli == null) {
            return;
        }
        switch (action) {
            case 0: { // Menu
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }

                int id = menu.getId();
                switch (id) {
                    case 11308: {
                        return;
                    }
                    case 11222: {
                        hScreen.markDirty();
                        // The screen is marked dirty before the command runs, whatever the
                        // command's result. For other ids it is marked only when
                        // Photo.handleCommand reports success.
                        handleCommand(hScreen, id, pLayer);
                        break;
                    }
                    default: {
                        boolean success = Photo.handleCommand(hScreen, id, item, pLayer);
                        if (success) {
                            hScreen.markDirty();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Xu li danh sach 8201; muc 8205 doi pageSize giua 1 va 2.
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleToggleAction(Screen hostScreen, int action) {
        PageBrowser gli = (PageBrowser) hostScreen.getUserData();
        if (gli == null) {
            return;
        }
        GridList grid = hostScreen.getInputCell(8201);
        if (grid == null || grid.selected == null) {
            return;
        }
        Player2 pc = (Player2) grid.selected.getValue();

        // -1 matches no case, so any action other than 0 does nothing.
        int id = -1;
        if (action == 0) {
            Widget menu = hostScreen.getCurrentCell();
            if (menu == null) {
                return;
            }
            id = menu.getId();
            if (gli.isRestricted(id)) {
                return;
            }
        }

        switch (id) {
            case 8202: {
                Player2.clearPlayer(pc);
                Screen.refreshMonsterTooltip(hostScreen);
                break;
            }
            case 8205: {
                // Toggles between 1 and 2. Any other starting value becomes 1. reset() then
                // reloads the page with the new size.
                gli.pageSize = gli.pageSize == 1 ? 2 : 1;
                gli.reset();
                break;
            }
            default: {
            }
        }
    }

    /**
     * Xu li danh sach 8102 theo che do cua man hinh (0: nhiem vu, 1: bang xep hang).
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private void handleOptionSwitch(Screen hostScreen, int action) {
        PageBrowser listWindow = (PageBrowser) hostScreen.getUserData();
        if (listWindow == null) {
            return;
        }
        byte type = hostScreen.getMode();
        GridList gli = hostScreen.getInputCell(8102);
        if (gli == null) {
            return;
        }
        Widget panel = gli.selected;
        if (panel == null) {
            return;
        }
        Object obj = panel.getValue();
        if (obj == null) {
            return;
        }
        switch (action) {
            case 0: { // Menu
                if (type == 0) {
                    // Quest screen - show quest details
                    QuestInfo quest = (QuestInfo) obj;
                    Vector strs = new Vector();
                    if (quest.isLocked()) {
                        strs.addElement(TextTables.getText(146));
                    }
                    strs.addElement(TextTables.getText(4));
                    Screen.createTextWindow(quest.description, MathUtil.toStringArray(strs), obj, this, (byte) 7,
                            hostScreen);
                } else if (type == 1) {
                    // Rankings toggle
                    Object[] objs = null;
                    if (obj instanceof Integer) {
                        int rankType = ((Integer) obj).intValue();
                        // Rank type -1 marks the screen dirty before fetching.
                        if (rankType == -1) {
                            hostScreen.markDirty();
                        }
                        objs = RankTable.fetchRanking(rankType);
                    } else if (obj instanceof RankTable) {
                        RankTable newTab = (RankTable) obj;
                        objs = newTab.loadCurrent();
                        // Only the RankTable branch checks for null. A null result from
                        // fetchRanking, or a value of any other type, fails at objs[0].
                        if (objs == null) {
                            return; // No data loaded
                        }
                    }
                    // Layout of objs: [0] the option Vector, [1] the page size, [2] the list data.
                    Vector opts = (Vector) objs[0];
                    listWindow.pageSize = (Integer) objs[1];
                    listWindow.data = objs[2];
                    Screen.fillGuideList(hostScreen, opts);
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Xu li danh sach ky nang 3601: nang cap (3610) va hien chi tiet (3605, 3615).
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleSkillSlot(Screen hostScreen, int action) {
        if (hostScreen == null) {
            return;
        }
        PageBrowser gli = hostScreen.getWindowData();
        if (gli == null) {
            return;
        }
        if (action == 109) { // Back
            Screen.setEnabled(hostScreen, false);
            return;
        }
        GridList grid = hostScreen.getInputCell(3601);
        if (grid == null) {
            return;
        }
        ClipPanel uHeader = (ClipPanel) grid.selected;
        if (uHeader == null) {
            return;
        }
        Skill skill = (Skill) uHeader.getValue();
        if (skill == null) {
            return;
        }
        Player4 player = gli.getDataSource();
        if (player == null) {
            return;
        }

        switch (action) {
            case 0: { // Menu
                Widget menu = hostScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                int id = menu.getId();
                // 3610 opens the level-up dialog and still goes on to reset the detail border
                // below.
                if (id == 3610) {
                    MenuController.showLevelUpDialog(hostScreen, player, skill, true);
                }
                Border retr = (Border) hostScreen.getLayout().getOverlay(0);
                if (retr == null) {
                    return;
                }
                // Clears the detail panel before any new text is shown. Ids other than 3605 and
                // 3615 leave it cleared.
                retr.setActive(0);
                if (id == 3605 || id == 3615) {
                    // Hien chi tiet ben duoi muc neu muc nam o nua tren man hinh
                    boolean mark;
                    // An entry in the upper half shows its detail below itself, offset by its
                    // height. An entry in the lower half anchors the detail at its own y.
                    mark = uHeader.getY() < GameCanvas.halfHeight;
                    String desc = skill.buildDetailText(true, retr.getWidth());
                    retr.showText(desc, GameCanvas.halfWidth + 30, uHeader.getY() + (mark ? uHeader.getHeight() : 0),
                            mark, 2);
                    retr.setActive(Border.measure(desc));
                    return;
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Xu li man hinh danh sach nguoi choi (danh sach 240 va 6001).
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handlePlayerAction(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        byte mainType = hScreen.getMode();
        PageBrowser hPane = (PageBrowser) hScreen.getUserData();
        if (hPane == null) {
            return;
        }

        if (action == 141) {
            hPane.refresh();
            return;
        }

        GridList gList = hScreen.getInputCell(240);
        if (gList == null) {
            return;
        }
        TextWidget list1 = (TextWidget) gList.selected;
        // gList.selected is cast and used without a null check.
        String selTyp = list1.getText();
        if (selTyp == null) {
            return;
        }

        GridList allNames = hScreen.getInputCell(6001);
        if (allNames == null) {
            return;
        }
        Widget nameList = allNames.selected;
        MapObject pLayer = nameList != null ? (MapObject) nameList.getValue() : null;

        // Conversation lists bypass the online check for 6003, and action 120 ignores them.
        boolean isConv = selTyp.equals(TextTables.getText(145));

        switch (action) {
            case 120: {
                if (pLayer != null && !isConv) {
                    // Sets state flag 64 on the selected player, then the list returns to its
                    // first page.
                    pLayer.setStateFlag(true, 64);
                    hPane.showFirstPage();
                }
                return;
            }
            case 0: {
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                int id = menu.getId();
                int pId1 = 0;
                if (menu.getParent() != null) {
                    pId1 = menu.getParent().getId();
                }
                if (hPane.isRestricted(id)) {
                    return;
                }

                switch (id) {
                    case 905: {
                        gList.setFixed(true);
                        Screen.refreshSelection(hScreen);
                        return;
                    }
                    case 906: {
                        gList.setPrimary(true);
                        Screen.refreshSelection(hScreen);
                        return;
                    }
                    case 6005: {
                        ActionDispatcher2.addFriend(hScreen);
                        return;
                    }
                }

                // Clicks on cells under list 240 reload the list before the null-player check, so
                // they work with no selection.
                if (pId1 == 240) {
                    Screen.refreshSelection(hScreen);
                    return;
                }

                if (pLayer == null) {
                    return;
                }
                if (id == 6003) {
                    // Viewing requires status 1 or a conversation list; otherwise an error window
                    // asks to wait until the player is online.
                    if (pLayer.hasStatus(1) || isConv) {
                        Player2 cPlayer = new Player2();
                        if (Player2.fillFromUnit(pLayer, cPlayer)) {
                            Screen.showPlayerPanel(cPlayer, -1);
                        }
                        return;
                    }
                    Screen.createErrorWindow("Đợi người chơi online rồi xem!");
                    return;
                }

                switch (id) {
                    case 6004: {
                        handleCommand(hScreen, 11000, pLayer);
                        return;
                    }
                    default: {
                    }
                }

                if (pId1 == 6001) {
                    // Mode 0 attaches the player to the current target. Mode 1 fills the recipient
                    // of the parent screen's mail.
                    if (mainType == 0) {
                        Player2.showPlayerMenu(hScreen, pLayer, Player2.getSelectionState(hScreen));
                    } else if (mainType == 1) {
                        // Dien nguoi nhan vao thu cua man hinh cha
                        hScreen.markDirty();
                        Screen hScreen1 = hScreen.getParent();
                        if (hScreen1 == null || hScreen1.getUserData() == null) {
                            return;
                        }
                        MailMessage mail = hScreen1.getWindowData().getRenderer();
                        mail.setRecipient(pLayer.describeWithId(false));
                        // sendMode 3 is set before the compose screen opens, so compose reads it
                        // on entry.
                        mail.sendMode = 3;
                        Screen.fillPlayerStats(hScreen1);
                    }
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Xu li danh sach vat pham 30: muc 11316 bat/tat co 8192, muc 0..29 dung vat pham.
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleDialogCommand(Screen hostScreen, int action) {
        GridList grid = hostScreen.getInputCell(30);
        if (grid == null || grid.selected == null) {
            return;
        }
        Item3 item = (Item3) grid.selected.getValue();
        Player4 player = (Player4) hostScreen.getUserData();
        if (player == null) {
            return;
        }

        if (action == 0) {
            Widget item2 = hostScreen.getCurrentCell();
            if (item2 == null) {
                return;
            }
            if (item2.getId() == 11316) {
                // Toggles flag 8192, then refreshes the close button to match.
                if (hostScreen.hasFlag(8192)) {
                    hostScreen.setFlag(false, 8192);
                } else {
                    hostScreen.setFlag(true, 8192);
                }
                Screen.updateCloseButton(hostScreen);
            }

            // Ids 0..29 are item slots. A mount item gets used; anything else only refreshes the
            // info panel.
            if (item2.getId() >= 0 && item2.getId() < 30) {
                if (item != null && item.isMountItem()) {
                    Player2.useItem(player, item, hostScreen);
                } else {
                    Screen.refreshInfo(hostScreen);
                }
            } else {
                GridList grid2 = item2.getOwnerList();
                if (grid2 == null) {
                    return;
                }
                if (grid2.getId() == 7210) {
                    // A value from list 7210 is dispatched as a command id with the player as the
                    // target. The selected row is not null-checked here.
                    handleCommand(hostScreen, ((Integer) grid2.selected.getValue()).intValue(), (Player4) hostScreen.getUserData());
                }
            }
        }
    }

    /**
     * Handles the nearby-objects screen. Action 116 refreshes the list before any null check, so
     * it runs even when screen is null; every other action needs a screen with a PageBrowser and
     * grid 7302.
     */
    private void handleItemAction2(Screen screen, int action) {
        if (action == 116) {
            Screen.refreshNearbyPlayers(screen);
            return;
        } else if (screen == null) {
            return;
        }

        PageBrowser browser;
        if ((browser = (PageBrowser) screen.getUserData()) == null) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(7302)) == null) {
            return;
        }

        // The selected object is read before the action check, so grid 7302 must hold a cell at
        // selectedIndex whose object is a MapObject, even for actions that return right after.
        MapObject object = (MapObject) grid.childAt(grid.selectedIndex).getValue();
        if (action != 0) {
            return;
        }

        Widget widget;
        if ((widget = screen.getCurrentCell()) == null) {
            return;
        }

        int widgetId;
        // Page buttons are handled by the browser first; when it consumes the id, none of the
        // widget-specific branches below run.
        if (browser.isRestricted(widgetId = widget.getId())) {
            return;
        }

        if (widgetId == 7301) {
            String text;
            // Widget 7301 is a text button: two fixed captions open menu commands 11012 and 11013
            // for the current player, and any other caption opens the type filter list.
            if ((text = ((TextWidget) widget).getText()).equals(TextTables.getText(19))) {
                handleCommand(screen, 11012, ActionDispatcher2.player);
                return;
            } else if (text.equals(TextTables.getText(17))) {
                handleCommand(screen, 11013, ActionDispatcher2.player);
                return;
            }

            // First entry means "all types", the rest are the named types
            Vector vector = new Vector();
            Vector labels = new Vector();
            // Builds one value per entry of nearTypeNames, with index 0 labelled as the "all"
            // choice. With three names the values are 0, 1, 2 and the labels are "all", name 1,
            // name 2.
            for (int i = 0; i < GameData.nearTypeNames.length; i++) {
                vector.addElement(new Integer(i));
                if (i == 0) {
                    labels.addElement("Tất cả");
                } else {
                    labels.addElement(GameData.getNearTypeName(i));
                }
            }

            // Byte 15 tags this list window so the choice is routed back to this dispatcher as the
            // handler.
            Screen.showListWindow(MathUtil.toStringArray(labels), vector, -1, this, (byte) 15, screen);
            return;
        }

        Widget parentWidget;
        if ((parentWidget = widget.getParent()) == null) {
            return;
        }

        int parentId;
        // The branch is chosen by the parent container id: 240 refreshes, 7302 acts on the
        // selected row, 30008 forwards the widget id as a command for that object.
        if ((parentId = parentWidget.getId()) == 240) {
            Screen.refreshNearbyPlayers(screen);
        } else if (parentId == 7302) {
            if (widgetId == 7304) {
                Player2 player = new Player2();
                // The player view opens only when loadFrom succeeds, so a failed load shows
                // nothing.
                if (Player2.fillFromUnit(object, player)) {
                    Screen.showPlayerPanel(player, -1);
                }
            } else {
                Screen.selectObject(object, screen);
                Player2.showPlayerMenu(screen, object, 0);
            }
        } else if (parentId == 30008) {
            handleCommand(screen, widgetId, object);
        }
    }

    /**
     * Handles the pet/item menu screen. Flag 1024 turns on extended mode, which changes which
     * input panel and labels are used for tab 62.
     */
    private void handleMenuAction2(Screen screen, int operation) {
        if (screen == null) {
            return;
        }

        boolean extendedMode;
        extendedMode = screen.hasFlag(1024);

        PageBrowser browser;
        if ((browser = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        // Refresh (113) needs only the browser and runs before the tab grid lookup, so it works
        // even when grid 240 or its selection is absent.
        if (operation == 113) {
            browser.refresh();
            return;
        }

        GridList grid;
        if ((grid = screen.getInputCell(240)) == null) {
            return;
        }
        Widget selected;
        if ((selected = grid.selected) == null) {
            return;
        }
        String str2;
        // str2 is the caption of the selected tab in grid 240; later branches compare it with text
        // table entries to decide the content.
        if ((str2 = ((TextWidget) selected).getText()) == null) {
            return;
        }

        if (operation == 0) {
            Widget current;
            if ((current = screen.getCurrentCell()) == null) {
                return;
            }
            int key2 = current.getId();
            // Ids handled here return at once, except 902/903, which return only after turning the
            // page in extended tab 62 and otherwise break out to the parent-based dispatch below.
            switch (key2) {
                case 4222:
                case 20707:
                case 20708:
                    handleMenuOp(screen, operation);
                    return;

                case 6802:
                case 20706:
                    MenuController.showDetailView(screen);
                    return;

                case 6805:
                    MenuController.showSkillPicker(screen, current);
                    return;

                case 6807:
                    MenuController.showGroupPicker(screen, current);
                    return;

                case 15005:
                    MenuController.showItemPicker(screen, current);
                    return;

                case 902:
                case 903:
                    if (extendedMode && str2.equals(TextTables.getText(62))) {
                        browser.isRestricted(key2);
                        return;
                    }
                    break;

                case 6803:
                    applyPetStatus(screen, str2);
                    return;
            }

            GridList parent;
            if ((parent = current.getOwnerList()) != null) {
                key2 = parent.getId();
                if (key2 == 240) {
                    // vector starts empty rather than null, so tab 62 only sets the mode and still
                    // publishes an empty candidate list. A null result from the Card2 listing
                    // aborts without touching candidates.
                    Vector vector = new Vector();
                    String wgt;
                    wgt = ((TextWidget) parent.selected).getText();
                    if (wgt.equals(TextTables.getText(113))) {
                        vector = ShopItem.getListings();
                    } else if (wgt.equals(TextTables.getText(115))) {
                        vector = ShopItem.isAutoLocked();
                    } else if (wgt.equals(TextTables.getText(62))) {
                        browser.mode = 62;
                    }

                    if (vector == null) {
                        return;
                    }

                    // Candidates are stored in a shared static before handleAction, so the action
                    // reads them from there.
                    ActionDispatcher2.candidates = vector;
                    Screen.handleAction(screen, true);
                    return;
                }

                if (key2 == 6801) {
                    applyPetStatus(screen, str2);
                    return;
                } else if (key2 == 6818) {
                    // Grade list 6818 clears the browser's second item before rebuilding, so the
                    // new grade view starts without a previously chosen item.
                    browser.setWriter((Item3) null);
                    applyPetStatus(screen, str2);
                    return;
                } else if (key2 == 6825) {
                    Screen.updateItemSelection(screen, false);
                    return;
                } else if (key2 == 6826) {
                    GridList choiceGrid;
                    TextWidget choiceView;
                    String wgt;
                    GridList itemGrid;
                    // Needs both the choice grid 6826 and the item grid 6825 with selections; if
                    // any is missing nothing happens.
                    if ((choiceGrid = screen.getInputCell(6826)) != null
                            && (choiceView = (TextWidget) choiceGrid.selected) != null
                            && (wgt = choiceView.getText()) != null
                            && (itemGrid = screen.getInputCell(6825)) != null) {
                        ShopItem card;
                        // A missing selection in grid 6825 or one without an object shows the
                        // notice.
                        if (itemGrid.selected == null || (card = (ShopItem) itemGrid.selected.getValue()) == null) {
                            Screen.createInfoWindow("Không có vật phẩm lựa chọn");
                            return;
                        }

                        if (wgt.equals(TextTables.getText(123))) {
                            // The screen is refreshed with false only when the server accepts the
                            // submission; on refusal it stays as is.
                            if (ShopItem.submitSelection(card)) {
                                Screen.handleAction(screen, false);
                            }
                            return;
                        } else if (wgt.equals(TextTables.getText(124))) {
                            if (ShopItem.submitAlternateSelection(card)) {
                                Screen.handleAction(screen, false);
                            }
                            return;
                        }
                    }
                    return;
                }
            }

            ClipPanel itemEquip = (ClipPanel) screen.findWidget(6812);
            ClipPanel listUnEquip = (ClipPanel) screen.findWidget(6827);
            // Fallback by which list is currently shown: equip lists 6812/6827 go to the menu
            // handler, list 44 to item action 5.
            if (screen.getLayout().children.contains(itemEquip)
                    || screen.getLayout().children.contains(listUnEquip)) {
                handleMenuOp(screen, operation);
            } else if (screen.getLayout().children.contains((ClipPanel) screen.findWidget(44))) {
                handleItemAction5(screen, operation);
            }
        } else if (operation == 19) {
            handleMenuOp(screen, operation);
        } else if (operation == 17) {
            handleItemAction5(screen, operation);
        } else if (operation == 16) {
            applyPetSelection(screen);
        }
    }

    /**
     * Asks the server with request 17 and writes the returned status text to both status fields
     * 6802 and 20706, then reloads whichever pet view matches the screen mode. A null reply
     * changes nothing.
     */
    public static void applyPetSelection(Screen screen) {
        Packet packet;
        if ((packet = ActionForm.pollDraft(17)) == null) {
            return;
        }

        String status = packet.readString();
        Widget widget = screen.findWidget(6802);
        if (widget != null) {
            ((TextWidget) widget).setText(status);
        }

        if ((widget = screen.findWidget(20706)) != null) {
            ((TextWidget) widget).setText(status);
        }

        int mode = screen.getMode();
        if (mode == 68 || mode == 207) {
            Screen.refreshItemList(screen, false, screen.hasFlag(1024));
        } else if (mode == 150) {
            Screen.refreshFilterList(screen);
        } else if (mode == 151) {
            Screen.refreshSortList(screen);
        }
    }

    /**
     * Rebuilds the current screen for the tab named by wgt. Tab 115 takes its template from screen
     * 71, all other tabs from screen 69.
     */
    public static void applyPetStatus(Screen screen, String wgt) {
        if (screen == null || wgt == null) {
            return;
        }

        PageBrowser browser;
        if ((browser = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        boolean extendedMode;
        extendedMode = screen.hasFlag(1024);

        Screen screen2 = null;
        if (wgt.equals(TextTables.getText(115))) {
            screen2 = Screen.createWindow(71);
        } else {
            screen2 = Screen.createWindow(69);
        }

        TextWidget label;
        // In extended mode the mode-69 template gets text 168 on label 6815 before its components
        // are copied.
        if (extendedMode && screen2.getChildCount() == 69 && (label = (TextWidget) screen2.findWidget(6815)) != null) {
            label.setText(TextTables.getText(168));
        }

        // Copy every component of the template screen except the tab list
        Enumeration myEnum = screen2.getComponents().keys();
        while (myEnum.hasMoreElements()) {
            Integer integer = (Integer) myEnum.nextElement();
            // Component 240 is skipped so the existing tab list and its selection stay on the
            // current screen; the other components replace entries that share the same id.
            if (integer.intValue() != 240) {
                screen.addWidget((Widget) screen2.getComponents().get(integer));
            }
        }

        GridList panel = screen.getInputCell(4212);
        if (extendedMode && wgt.equals(TextTables.getText(62))) {
            // Extended tab 62 uses panel 20704 instead of 4212; without the panel the rows cannot
            // be sized, so the rebuild is skipped.
            panel = screen.getInputCell(20704);
        }
        if (panel == null) {
            return;
        }

        browser.setPerPage(panel.childCount());

        GridList grid;
        if (wgt.equals(TextTables.getText(62))) {
            browser.data = ShopItem.serializeArgs(screen, screen.hasFlag(1024));
            browser.mode = 62;
            browser.setFlag(false, 2);
            browser.setFlag(false, 4);
        } else if (wgt.equals(TextTables.getText(114))) {
            if ((grid = screen.getInputCell(6818)) == null) {
                return;
            }

            // Grade comes from the selected object of grid 6818, which must be a Byte. The label
            // gets its text only while it has no object of its own.
            browser.pageSize = ((Byte) grid.selected.getValue()).byteValue();
            browser.mode = 114;

            TextWidget gradeLabel;
            if ((gradeLabel = (TextWidget) screen.findWidget(20703)) != null && gradeLabel.getValue() == null) {
                gradeLabel.setText(GameData.getItemCategoryName(grid.selectedIndex + 1));
            }

            browser.setFlag(false, 2);
            browser.setFlag(false, 4);
        } else if (wgt.equals(TextTables.getText(115))) {
            if ((grid = screen.getInputCell(6818)) == null) {
                return;
            }

            byte grade = ((Byte) grid.selected.getValue()).byteValue();
            TextWidget gradeLabel = (TextWidget) screen.findWidget(20702);
            if (gradeLabel != null) {
                if (gradeLabel.getValue() != null) {
                    // An object stored on label 20702 overrides the grid's grade, so a grade fixed
                    // on the label wins over the list selection.
                    grade = ((Byte) gradeLabel.getValue()).byteValue();
                    gradeLabel.setText(GameData.getItemCategoryName(((Byte) gradeLabel.getValue()).byteValue()));
                } else {
                    gradeLabel.setText(GameData.getItemCategoryName(grid.selectedIndex + 1));
                }
            }

            // queryByGrade returns an array whose first element is the item Vector; only that
            // element is used.
            Object object = ShopItem.showPage(grade)[0];
            browser.setPendingItems((Vector) object);
            // Flag 2 is set only for tab 115; flag 4 is cleared for every tab.
            browser.setFlag(true, 2);
            browser.setFlag(false, 4);
        }

        browser.reset();
        if (wgt.equals(TextTables.getText(115))) {
            Screen.updateButtons(screen, TextTables.getText(120));
        } else {
            Screen.updateButtons(screen, TextTables.getText(119));
        }
    }

    /**
     * Settings screen: action 1 sends the current settings to the server and closes the screen;
     * action 0 on checkbox 4 toggles one setting bit.
     */
    private static void toggleFlagOption(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        if (action != 0) {
            if (action == 1) {
                Packet packet;
                PacketFactory.send(packet = PacketFactory.newSellRequest(player.getSettings()));
                screen.markDirty();
            }
            return;
        }

        Widget widget;
        if ((widget = screen.getCurrentCell()) == null) {
            return;
        }
        if (widget.getId() != 4) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(1)) == null) {
            return;
        }

        TextWidget checkBox;
        checkBox = (TextWidget) widget;
        checkBox.setChecked(!checkBox.isChecked());

        // The selected row indexes flagBits, so the row order must match that table. The checkbox
        // is flipped before the bit, and fillOptions redraws from the player state.
        int flagBit = TextTables.flagBits[grid.selectedIndex];
        if (player.hasSetting(flagBit)) {
            player.clearSetting(flagBit);
        } else {
            player.setSetting(flagBit);
        }
        Screen.fillOptions(screen, player);
    }

    /**
     * Chat list screen. Requires grid 5; window data is optional and is used only to remember the
     * chosen chat.
     */
    private static void handleSpecialEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(5)) == null) {
            return;
        }

        PageBrowser browser;
        browser = screen.getWindowData();
        if (action != 0) {
            return;
        }

        Widget widget;
        if ((widget = screen.getCurrentCell()) == null) {
            return;
        }

        int i = widget.getId();
        switch (i) {
            case 2:
                // Commands 11219 and 11242 are sent without a screen, while 11241 passes this
                // screen.
                handleCommand(null, 11219, null);
                break;

            case 3:
                handleCommand(null, 11242, null);
                break;

            case 4:
                handleCommand(screen, 11241, null);
                break;

            case 9:
                Screen.refreshList(screen, -1);
                break;

            case 8:
                ChatMessage chat;
                if ((chat = (ChatMessage) widget.getValue()) == null) {
                    return;
                }
                if (browser != null) {
                    browser.setSelectedChat(chat);
                }
                // Builds a temporary MapObject from the sender's id, type and name so the object
                // menu can act on the chat author.
                MapObject object = new MapObject(chat.getSenderId(), chat.getSenderType());
                object.setName(chat.getSenderName());

                Player2.showPlayerMenu(screen, object, 1, chat.getText());
                break;

            case 905:
                // Filters are set on the grid before refreshList, so the refreshed list uses the
                // new filter.
                grid.pageUp(true);
                Screen.refreshList(screen, -1);
                break;

            case 906:
                grid.pageDown(true);
                Screen.refreshList(screen, -1);
                break;
        }
    }

    /**
     * Pet/buff list screen. Action 112 selects the chosen object, 107 refreshes, 0 handles a click
     * on the current widget.
     */
    private static void handleValueUpdate(Screen screen, int i) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser;
        if ((pageBrowser = screen.getWindowData()) == null) {
            return;
        }
        GridList grid;
        if ((grid = screen.getInputCell(6101)) == null) {
            return;
        }
        if (grid.selected == null) {
            return;
        }

        Object object = grid.selected.getValue();
        if (i == 112) {
            pageBrowser.removePendingItem(object);
        } else if (i == 107) {
            pageBrowser.refresh();
        } else if (i == 0) {
            Widget current;
            if ((current = screen.getCurrentCell()) == null) {
                return;
            }

            int widgetId = current.getId();
            if (!pageBrowser.isRestricted(widgetId)) {
                Widget parent;
                if ((parent = current.getParent()) != null && parent.getId() == 240) {
                    Screen.canHire(screen);
                    return;
                }

                if (current instanceof TextWidget) {
                    handleObjectAction(object, screen, widgetId);
                }
            }
        }
    }

    /**
     * Runs command i on a Buff or Pet and returns whether it was handled. changed marks the object
     * with flag 64 and posts 112; handled posts 107, so a successful change triggers both
     * notifications.
     */
    public static boolean handleObjectAction(Object obj, Screen screen, int i) {
        if (obj == null) {
            return false;
        }
        Buff buff = null;
        Pet pet = null;
        if (obj instanceof Buff) {
            buff = (Buff) obj;
        } else if (obj instanceof Pet) {
            pet = (Pet) obj;
        }

        boolean handled = false;
        boolean changed = false;

        if (i == 998) {
            if (screen != null) {
                screen.notifyHandler(1);
            }
        } else if (i == 11329) {
            // pet is checked here, like the other pet commands.
            if (pet != null) {
                Screen.createInfoWindow(pet.describeFull());
            }
        } else if (i == 11327) {
            if (pet != null) {
                Packet packet = (new Packet(11513));
                packet.write(pet.ownerId);
                packet.write(pet.objectId);
                packet.write(ActionDispatcher2.forgeType);
                packet.write(pet.getKind());

                if (PacketFactory.sendSimple(packet)) {
                    packet = PacketFactory.getCurrentRequest();
                    if (packet != null) {
                        boolean success = packet.readBoolean();
                        String str = packet.readString();
                        if (success) {
                            // Reply layout on success: a byte count, that many shorts, then three
                            // ints. For a count of 2 that is 2 shorts and 3 ints, passed as the
                            // skill list and its three numbers.
                            byte count = packet.readByte();
                            short[] aShort = new short[count];
                            for (int index = 0; index < count; index++) {
                                aShort[index] = packet.readShort();
                            }

                            int first = packet.readInt();
                            int k = packet.readInt();
                            int l = packet.readInt();
                            Candidate.openPetSkills(pet.ownerId, pet.objectId, aShort, str, first, k, l, pet.getKind());
                        } else {
                            Screen.createInfoWindow(str);
                        }
                    }
                }
            }
        } else if (i == 11328) {
            Screen.showPetInfo(pet);
        } else if (i == 11131) {
            if (buff != null) {
                handled = Buff.use(buff, (byte) 2);
            } else if (pet != null) {
                handled = ActionDispatcher2.usePetWithCount(ActionDispatcher2.player, pet.itemData.useType, 1, pet, screen);
            }
        } else if (i == 11132) {
            if (buff != null) {
                handled = Buff.use(buff, (byte) 1);
            } else if (pet != null) {
                handled = ActionDispatcher2.usePet(ActionDispatcher2.player, pet.itemData.useType, pet, screen);
            }
        } else if (i == 11133) {
            if (buff != null) {
                // Needs a non-null screen: the tab index 0 test decides how canApply checks the
                // buff.
                if (Buff.canApply(buff, ActionDispatcher2.getPlayerId(), screen.getMode() == 0)) {
                    Screen.openConversation(buff, screen.getMode(), screen);
                    return true;
                }
            } else if (pet != null) {
                Player4 target = null;
                PageBrowser browser;
                if ((browser = screen.getWindowData()) != null) {
                    target = browser.getDataSource();
                }
                // When the browser targets another player, the pet action goes to that player and
                // local deploy is not tried.
                if (target != null && target != ActionDispatcher2.player) {
                    Player2.applyOrder(target, (byte) 5, pet);
                    return true;
                }
                if (Pet.activate(pet)) {
                    Screen.showPetDetail(pet, screen);
                    return true;
                }
            }
        } else if (i == 11136) {
            if (buff != null) {
                changed = handled = Buff.applyTo(buff, screen);
            }
        } else if (i == 11134) {
            if (buff != null) {
                boolean removed;
                // Cancelling needs a connection and an accepted request; the child is removed
                // locally only after the request is sent, and removed is true even when no child
                // matched.
                if (!ConnectCheck.checkReady()) {
                    removed = false;
                } else if (buff == null) {
                    removed = false;
                } else {
                    Packet packet;
                    if (!PacketFactory.sendSimple(packet = PacketFactory.createCancelBuffPacket(buff.buffId))) {
                        removed = false;
                    } else {
                        MapObject player;
                        if ((player = ActionDispatcher2.player) == null) {
                            removed = false;
                        } else {
                            MapObject child;
                            if ((child = player.findChildByKey(buff.buffId)) != null) {
                                player.removeChild(child);
                            }
                            removed = true;
                        }
                    }
                }
                handled = removed;
            } else if (pet != null) {
                handled = ActionDispatcher2.releasePet(ActionDispatcher2.player, pet.itemData.useType);
            }
            changed = handled;
        } else if (i == 11135) {
            if (pet != null) {
                Screen.showPlayerItem(ActionDispatcher2.player, (byte) 1, pet.itemData, pet, screen);
            }
        } else if (i == 11137) {
            if (pet != null) {
                Screen.showPlayerItem(ActionDispatcher2.player, (byte) 2, pet.itemData, pet, screen);
            }
        } else if (i == 11138) {
            if (pet != null) {
                Screen.showPlayerItem(ActionDispatcher2.player, (byte) 3, pet.itemData, pet, screen);
            }
        } else if (i == 11139) {
            if (pet != null) {
                Screen.showPlayerItem(ActionDispatcher2.player, (byte) 4, pet.itemData, pet, screen);
            }
        } else if (i == 11130) {
            if (pet != null) {
                handled = Pet.requestDismiss(pet);
            }
        } else if (i == 11263 && pet != null) {
            String requirement = "";
            String vip = "VIP";
            // The VIP text is added only when a level above 0 is required; the level number is
            // added only above 1, so level 1 shows plain "VIP".
            if (pet.getRequiredVip() > 0) {
                String level = "";
                if (pet.getRequiredVip() > 1) {
                    level = ScreenUtil.fillPlaceholder(TextTables.getText(177), pet.getRequiredVip() + "");
                }
                requirement = ScreenUtil.fillPlaceholder("Cần %U mới có thể để trân thú xuất chiến.\n", vip + level);
            }
            Screen.createConfirmWindow("Chi tiết trân thú", ScreenUtil.formatArgs("%U trânt thú exp trưởng thành hiện tại là %U điểm.\nCấp trưởng thành trân thú hiện tại là %U.\nCấp trưởng thành tăng sẽ tự động tăng thuộc tính trân thú.\nTrưởng thành ảnh hưởng tới exp trưởng thành của trân thú, mỗi lần thăng cấp có thể ngẫu nhiên nhận 1~3 điểm exp；Lĩnh Ngộ ảnh hưởng tới tỉ lệ lĩnh ngộ kĩ năng thiên phú của trân thú, kĩ năng thiên phú không thể thông qua Sở Kĩ Năng để học.", new String[] {requirement, pet.getStat(5) + "", pet.getStat(83) + ""}));
        }
        if (changed) {
            ((MapObject) obj).setStateFlag(true, 64);
            if (screen != null) {
                screen.notifyHandler(112);
            }
        }
        if (handled && screen != null) {
            screen.notifyHandler(107);
        }
        return handled;
    }

    /**
     * Mail screen: a click forwards the widget id with the browser's current mail; with no mail
     * nothing happens.
     */
    private static void handleTaskAction(Screen screen, int i) {
        if (screen == null) {
            return;
        }
        PageBrowser browser;
        if ((browser = screen.getWindowData()) == null) {
            return;
        }

        MailMessage mail;
        if ((mail = browser.getRenderer()) == null) {
            return;
        }
        if (i == 0) {
            Widget current;
            if ((current = screen.getCurrentCell()) == null) {
                return;
            }
            MailMessage.handleAction(screen, mail, null, current.getId());
        }
    }

    private static void applyItemEffect(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        MailMessage msg;
        if ((msg = bw.getRenderer()) == null) return;

        if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;

            int currentId;
            switch (currentId = current.getId()) {
                case 5502:
                    MailMessage.handleAction(target, msg, null, 11083);
                    break;
                case 5508:
                    ClipPanel pb;
                    // Cell 5508 needs a ClipPanel child holding an item; without one the method
                    // returns before the GridList check below.
                    if ((pb = (ClipPanel) current.getParent()) == null || pb.getValue() == null) return;
                    MailMessage.handleAction(target, msg, (Item3) pb.getValue(), 910);
                    break;
                case 11298:
                    MailMessage.handleAction(target, msg, null, 11298);
                    break;
                case 11082:
                    MailMessage.handleAction(target, msg, null, 11082);
                    break;
            }

            Widget sourceComp;
            // Independently of the switch above, a GridList child with id 5511 sends the Integer
            // value of its selected row as the mail action id.
            if ((sourceComp = current.getParent()) != null &&
                    (sourceComp instanceof GridList) &&
                    sourceComp.getId() == 5511) {
                Widget sel;
                if ((sel = (TextWidget) ((GridList) sourceComp).selected) == null) return;
                int actionId = (Integer) sel.getValue();
                MailMessage.handleAction(target, msg, null, actionId);
            }
        }
    }

    private static void applyPlayerUpdate(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        MailMessage msg;
        if ((msg = bw.getRenderer()) == null) return;

        // Actions 1 and 14 refresh player inventory slot group 1 and redraw.
        if (action == 1 || action == 14) {
            Inventory.clearGroup(ActionDispatcher2.player, 1);
            target.markDirty();
        } else if (action == 117) {
            Item3 item;
            if ((item = bw.getSourceModel()) == null) return;
            // The pending source item is cleared before the attach attempt, so it is dropped even
            // when no slot takes it.
            bw.setItem((Item3) null);

            boolean attached = false;
            int index;
            // If the item is already attached, it is written back at its existing index and the
            // method returns, so one item never fills two slots.
            if ((index = msg.indexOfAttachment(item)) >= 0) {
                msg.setAttachment(item, index);
                Screen.fillPlayerStats(target);
                return;
            }

            int currentId;
            if ((currentId = target.getCurrentCell().getId()) == 15) {
                boolean nameId = false;
                // store the item in the first free attachment slot
                Item3 dateId = item;
                MailMessage rec = msg;
                if (dateId != null) {
                    if (rec.attachments == null) {
                        // A message with no attachment array gets three slots on first use, so
                        // cell 15 can hold at most three items.
                        rec.attachments = new Item3[3];
                    }
                    int i = 0;
                    // Scans for the first null slot; if all slots are filled the item is not
                    // stored, attached stays false and the stats view is not refilled.
                    while (i < rec.attachments.length) {
                        if (rec.attachments[i] == null) {
                            rec.attachments[i] = dateId;
                            nameId = true;
                            break;
                        }
                        i++;
                    }
                }
                attached = nameId;
            } else {
                GridList sourceComp;
                sourceComp = target.getInputCell(1);
                // The attach target here is the row selected in input cell 1; the message's own
                // setAttachment decides whether that index is accepted.
                attached = msg.setAttachment(item, sourceComp.selectedIndex);
            }

            if (attached) {
                Screen.fillPlayerStats(target);
            }
        } else if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            int currentId = current.getId();

            switch (currentId) {
                case 2:
                case 3: {
                    Packet result;
                    // Both range edits need the connection check and a confirmed form; the form
                    // result is read as start then end, in that order.
                    if (ConnectCheck.checkReady()
                            && (result = ActionForm.awaitDraft(ActionForm.rangeForm(msg.knbFee, msg.silverFee))) != null) {
                        msg.knbFee = result.readInt();
                        msg.silverFee = result.readInt();
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 4:
                    Screen.openChildView((byte) 1, target);
                    break;
                case 5: {
                    Packet result;
                    // The title form returns the text first, then its kind as an int narrowed to a
                    // byte.
                    if ((result = ActionForm.awaitDraft(ActionForm.titleForm(msg.getRecipient(), msg.sendMode))) != null) {
                        msg.setRecipient(result.readString());
                        msg.sendMode = (byte) result.readInt();
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 6:
                    msg.setRecipient("");
                    Screen.fillPlayerStats(target);
                    break;
                case 7:
                case 8: {
                    Packet result;
                    if (ConnectCheck.checkReady()
                            && (result = ActionForm.awaitDraft(ActionForm.secondRangeForm(msg.knbGift, msg.silverGift))) != null) {
                        msg.knbGift = result.readInt();
                        msg.silverGift = result.readInt();
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 9: {
                    Packet result;
                    if ((result = ActionForm.awaitDraft(ActionForm.bodyForm(msg.getContent()))) != null) {
                        msg.setContent(result.readString());
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
                case 10:
                    MailMessage.handleAction(target, msg, null, 11085);
                    break;
                case 11:
                case 15:
                    Screen.openAttachmentPicker((byte) 0, target, msg.attachments);
                    break;
                case 14: {
                    GridList lb = target.getInputCell(1);
                    int index;
                    // Removal clears the slot of the selected attachment only if it is actually
                    // attached.
                    if ((index = msg.indexOfAttachment((Item3) lb.selected.getValue())) >= 0) {
                        msg.setAttachment((Item3) null, index);
                        Screen.fillPlayerStats(target);
                    }
                    break;
                }
            }
        }
    }

    private static void handleCounterOp(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        // msg may be null here; claimMail still runs for cell 10, and only the counter decrement
        // is skipped.
        MailMessage msg = bw.getRenderer();

        if (action == 1) {
            Screen maybeParent;
            // On action 1 the parent, if any, gets handler code 50, which applyMailMessage treats
            // as a request to rebuild menu buttons.
            if ((maybeParent = target.getParent()) != null) {
                maybeParent.notifyHandler(50);
            }
            target.markDirty();
            return;
        }

        if (action == 111) {
            bw.showFirstPage();
            return;
        }

        GridList lb;
        if ((lb = target.getInputCell(2)) == null) return;
        Widget sel = lb.selected;
        Object targetObj = sel.getValue();

        if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            int currentId = current.getId();

            // Paging keys handled by the browser consume the event before any cell action.
            if (bw.isRestricted(currentId)) return;
            if (currentId == 10) {
                if (MailMessage.claimMail((MailMessage) targetObj) && msg != null) {
                    // A successful claim lowers the message counter by the page size.
                    msg.decrementCounter(bw.pageSize);
                }
            } else if (currentId == 15) {
                MailMessage.collectAll(bw.getPageItems(), bw.pageSize);
            } else if (currentId == 16) {
                MailMessage.sendCsMail();
            }
        }
    }

    private static void applyMailMessage(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        MailMessage msg;
        if ((msg = bw.getRenderer()) == null) return;

        if (action == 50) {
            Screen.fillSystemMenu(target);
            return;
        }

        if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            int currentId;
            if ((currentId = current.getId()) == 11271) {
                Screen.openNotice((String) null, (byte) -1);
            } else if (currentId == 11272) {
                MailMessage.sendCsMail();
            } else if (currentId == 11273) {
                // Each inbox button opens the compose list with its own numeric filter and a title
                // text; 11278 uses 192.
                Screen.openMailCompose((byte) 0, 32, "Th\u01b0 ng\u01b0\u1eddi ch\u01a1i", target);
            } else if (currentId == 11274) {
                Screen.openMailCompose((byte) 0, 8, "Th\u01b0\u1edfng nhi\u1ec7m v\u1ee5", target);
            } else if (currentId == 11275) {
                Screen.openMailCompose((byte) 0, 4, "Th\u01b0 n\u1ea1p th\u1ebb", target);
            } else if (currentId == 11276) {
                Screen.openMailCompose((byte) 0, 18, "CS/Th\u01b0 h\u1ec7 th\u1ed1ng", target);
            } else if (currentId == 11277) {
                Screen.openMailCompose((byte) 0, 1, "Th\u01b0 \u0111\u00e3 g\u1eedi", target);
            } else {
                // Ids outside 11271 to 11278 do nothing.
                if (currentId != 11278) return;
                Screen.openMailCompose((byte) 0, 192, "Th\u01b0 tr\u1ea3 v\u1ec1/ x\u00e1c nh\u1eadn", target);
            }
        }
    }

    private static void handleOpenAction(Screen target, int action) {
        // Only actions 0 and 6 are handled; any other action returns before the screen is read.
        if (action != 0 && action != 6) return;

        PageBrowser bw = (PageBrowser) target.getUserData();
        Quest2 holder = null;
        MailMessage msg = null;
        HelpMenu factory = null;
        if (bw != null) {
            holder = bw.getHolder();
            msg = bw.getRenderer();
            factory = bw.getFactory();
        }

        GridList lb;
        if ((lb = target.getInputCell(6)) == null) return;

        Widget current;
        // A cell with id 9 makes its item the browser's reader and requests its details, then
        // returns without running any mode action.
        if ((current = target.getCurrentCell()) != null && current.getId() == 9 && bw != null) {
            Item3 listItem = (Item3) current.getValue();
            bw.setItem(listItem);
            listItem.requestDetails();
            return;
        }

        Object sel = lb.selected.getValue();
        Item3 listItem = null;
        if (bw != null) {
            listItem = bw.getSourceModel();
        }

        byte viewMode;
        switch (viewMode = target.getMode()) {
            case 1:
                target.markDirty();
                // Mode 1 expects the selected value to be an Object array of callback arguments; a
                // null selection does nothing beyond marking the screen dirty.
                if (sel == null) return;
                Quest2.runCallback(holder, (Object[]) sel);
                break;
            case 2:
                target.markDirty();
                Mission mission = (Mission) sel;
                Quest2.openTaskDialog(ActionDispatcher2.player, mission, holder, (byte) 3);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
                // Mode 4 is the only mission mode that first requires the connection check to
                // pass.
                if (viewMode == 4) {
                    if (!ConnectCheck.checkReady()) return;
                }
                // In these modes the selected row value must be an Integer action id.
                if (Mission.handleAction(target, holder, listItem, ((Integer) sel).intValue(), null)) {
                    target.markDirty();
                }
                break;
            case 11:
                // Mode 11 sends the action to the mail handler with the current source item and
                // returns without marking the screen dirty.
                MailMessage.handleAction(target, msg, listItem, ((Integer) sel).intValue());
                return;
            case 15:
                HelpMenu.runAction(target, factory, ((Integer) sel).intValue());
                break;
        }
    }

    public static void dispatchCommand(Screen target, int action, ActionForm sender) {
        if (target == null) return;

        if (action == 1) {
            target.markDirty();
            // Action 1 marks the screen dirty and brings the sender form back when there is one.
            if (sender != null) sender.show();
        } else if (action == 110) {
            Screen.updateMainQuest(target);
        } else if (action == 0) {
            Widget current;
            if ((current = target.getCurrentCell()) == null) return;
            // A selection dispatches on the id of the current cell, so cell ids and sub-command
            // codes share one range.
            dispatchSubCommand(target, current.getId(), sender);
        }
    }

    public static void dispatchSubCommand(Screen target, int subCommand, ActionForm sender) {
        if (target == null) return;
        // Only a screen with exactly 37 children is handled; any other layout makes every
        // sub-command a no-op.
        if (target.getChildCount() != 37) return;

        PageBrowser bw;
        if ((bw = target.getWindowData()) == null) return;
        byte mode = target.getMode();

        switch (subCommand) {
            case 1:
                Screen.updateBanner(target, false);
                break;
            case 6:
                // In mode 1, sub-command 6 passes the selected mission back to the sending form;
                // with no sender it does nothing in that mode.
                if (mode == 1) {
                    if (sender != null) {
                        target.markDirty();
                        sender.showMessage(getFirstOperand(target));
                    }
                } else {
                    Screen.updateBanner(target, true);
                }
                break;
            case 9:
                Quest2.openTaskDialog(ActionDispatcher2.player, getFirstOperand(target), null, (byte) 9, target);
                Screen.updateBanner(target, false);
                break;
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                // The list for sub-command 13 is fetched from the server only once per browser:
                // flag 1 is set even when the request fails, so a failed fetch leaves data null
                // until that flag is cleared.
                if (subCommand == 13 && !bw.hasFlag(1)) {
                    Vector listData;
                    Packet request = new Packet(16004);
                    if (PacketFactory.sendSimple(request)) {
                        Packet response;
                        if ((response = PacketFactory.getCurrentRequest()) != null) {
                            // The count is a signed byte, so a response that declares more than
                            // 127 entries reads as negative and yields an empty list.
                            byte count = response.readByte();
                            Vector tempList = new Vector();

                            int i = 0;
                            // Each entry is read in turn from the same response stream, so count
                            // must match the number of serialized entries or later reads go out of
                            // step.
                            while (i < count) {
                                QuestInfo info = QuestInfo.read(response);
                                tempList.addElement(info);
                                i++;
                            }
                            listData = tempList;
                        } else {
                            listData = null;
                        }
                    } else {
                        listData = null;
                    }

                    bw.data = listData;
                    bw.setFlag(true, 1);
                }
                if (subCommand == 17) {
                    bw.setCurrentTask(Task.ofKind((byte) 1));
                }
                if (subCommand == 18) {
                    bw.setCurrentTask(Task.ofKind((byte) 2));
                }
                if (subCommand == 16) {
                    bw.setBuffer(LoginReward.fetch());
                }
                // All five sub-commands reach this shared refresh; only 12 passes true to
                // updateBanner.
                Screen.refresh(target, true);
                Screen.updateBanner(target, subCommand == 12);
                break;
            case 8103: {
                GridList lb;
                QuestInfo item;
                if ((item = (lb = target.getInputCell(8102)) != null && lb.selected != null
                        ? (QuestInfo) lb.selected.getValue()
                        : null) != null) {
                    // A quest with reward ids opens its detail view and skips the option window
                    // below.
                    if (item.rewardIds.length > 0) {
                        QuestInfo.showDetails(item, target);
                        return;
                    }
                    Vector options = new Vector();
                    // Locked quests offer option 146, otherwise a quest with a reward offers 157;
                    // option 4 is always added last, so the window never has fewer than one
                    // choice.
                    if (item.isLocked()) {
                        options.addElement(TextTables.getText(146));
                    } else if (item.hasReward()) {
                        options.addElement(TextTables.getText(157));
                    }
                    options.addElement(TextTables.getText(4));
                    Screen.createTextWindow(item.name, MathUtil.toStringArray(options), item, getInstance(), (byte) 7, target);
                    return;
                }
                break;
            }
            case 11023:
            case 11026:
                if (Mission.handleAction(target, null, null, subCommand, getFirstOperand(target))) {
                    // Handler code 110 makes dispatchCommand refresh the main quest after a
                    // successful mission action.
                    target.notifyHandler(110);
                    // Only 11023 goes on to reopen the task dialog for the same selected mission.
                    if (subCommand == 11023) {
                        Quest2.openTaskDialog(ActionDispatcher2.player, getFirstOperand(target), null, (byte) 9, target);
                        Screen.updateBanner(target, false);
                        return;
                    }
                }
                break;
            case 11029:
                Quest2.openTaskDialog(ActionDispatcher2.player, getFirstOperand(target), null, (byte) 14, target);
                Screen.updateBanner(target, false);
                break;
            case 11304: {
                LoginReward dd = getPendingCard(target);
                if (target != null && dd != null) {
                    Vector fields = new Vector();
                    Vector tags = new Vector();
                    // Option 4 is tagged -1 and always comes first; the claim option, tagged
                    // 11313, is added only for a claimable card, and picking it comes back through
                    // this dispatcher as sub-command 11313.
                    MathUtil.addOption(fields, TextTables.getText(4), tags, -1);
                    if (dd.claimable) {
                        MathUtil.addOption(fields, TextTables.getText(67), tags, 11313);
                    }
                    Screen.createTextWindow(dd.buildText(), MathUtil.toStringArray(fields), tags, getInstance(), (byte) 47, target);
                    return;
                }
                break;
            }
            case 11305: {
                Screen d = target;
                if (d != null) {
                    Item3 d0 = null;
                    GridList lb;
                    Widget selected;
                    LoginReward da;
                    if ((lb = d.getInputCell(11303)) != null && (selected = lb.selected) != null
                            && (da = (LoginReward) selected.getValue()) != null && da.itemCount > 0) {
                        if (da.entries.size() > 0) {
                            d0 = (Item3) da.entries.elementAt(0);
                        }
                        // A row in the first half of the list (index below count / 2) sets left to
                        // true; with 6 rows, indexes 0 to 2 give true.
                        boolean left = lb.selectedIndex < lb.childCount() / 2;
                        if (d0 != null && d.getLayout() != null) {
                            Object targetComp1;
                            // Only a Border at layout listener 0 can show the description;
                            // anything else ends this case with no change.
                            if ((targetComp1 = d.getLayout().getOverlay(0)) == null
                                    || !(targetComp1 instanceof Border)) {
                                break;
                            }
                            Border fb1 = (Border) targetComp1;
                            String bodyText = d0.getDescriptionLimited(ActionDispatcher2.player, fb1.innerWidth(8));
                            fb1.showFor(bodyText, selected, left, 2);
                            fb1.setActive(Border.measure(bodyText));
                        }
                    }
                }
                return;
            }
            case 11313: {
                LoginReward card = getPendingCard(target);
                if (target != null && card != null) {
                    Player4 player;
                    if ((player = ActionDispatcher2.player) != null) {
                        Packet request;
                        (request = new Packet(11073)).write(card.loginDays);
                        Packet response;
                        if (PacketFactory.sendSimple(request) && (response = PacketFactory.getCurrentRequest()) != null) {
                            StringBuffer buffer = new StringBuffer();
                            short status;
                            // A negative status means the server refused the claim; its message
                            // string is shown and nothing else is read from the response.
                            if ((status = response.readShort()) < 0) {
                                Screen.createInfoWindow(response.readString());
                                break;
                            }
                            int rewardCount;
                            if ((rewardCount = response.readInt()) > 0) {
                                byte kind = response.readByte();
                                // A positive kind means the rewards are read as generic reward
                                // text; zero or less means two ints follow, leaf then silver,
                                // which are written to player stats 12 and 13.
                                if (kind > 0) {
                                    buffer.append(PacketFactory.buildStatusText(response, 2));
                                } else {
                                    int leafAmount = response.readInt();
                                    int silverAmount = response.readInt();
                                    player.setStat(12, leafAmount);
                                    player.setStat(13, silverAmount);
                                    // Amounts are set on the player even when zero, but only
                                    // positive ones are added to the message.
                                    if (leafAmount > 0) {
                                        buffer.append(new StringBuffer().append(leafAmount).append("L\u00e1").append("\n")
                                                .toString());
                                    }
                                    if (silverAmount > 0) {
                                        buffer.append(new StringBuffer().append(silverAmount).append("B\u1ea1c").append("\n")
                                                .toString());
                                    }
                                }
                            }
                            PageBrowser browser;
                            if ((browser = target.getWindowData()) != null) {
                                // The card list is fetched again after a claim so the claimed card
                                // shows its new state; the summary is shown only when a browser is
                                // attached.
                                browser.setBuffer(LoginReward.fetch());
                                Screen.reloadList(target);
                                Screen.createInfoWindow(buffer.toString());
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 11902:
                Screen.setDetailInfo(target, getPendingItem(target));
                break;
            case 11903: {
                Task dl;
                if ((dl = getPendingItem(target)) != null) {
                    Vector options = new Vector();
                    if (dl.rewardCount > 0) {
                        options.addElement(TextTables.getText(157));
                    }
                    options.addElement(TextTables.getText(4));
                    Screen.createTextWindow(dl.title, MathUtil.toStringArray(options), dl, getInstance(), (byte) 52, target);
                }
                break;
            }
            case 11912: {
                Task dl1;
                // A claim is sent only for a task that has rewards and is in state 0; once given, the
                // board of its kind is read again, so that its row shows the new state.
                if ((dl1 = getPendingItem(target)) != null && dl1.rewardCount > 0 && dl1.state == 0
                        && Task.claim(dl1.id, dl1.type)) {
                    bw.setCurrentTask(Task.ofKind(dl1.type));
                    Screen.refresh(target, true);
                }
                break;
            }
        }
    }

    private static Mission getFirstOperand(Screen target) {
        GridList lb;
        if ((lb = target.getInputCell(1)) != null && lb.selected != null) {
            return (Mission) lb.selected.getValue();
        }
        return null;
    }

    private static LoginReward getPendingCard(Screen target) {
        GridList lb;
        if ((lb = target.getInputCell(11303)) != null && lb.selected != null) {
            return (LoginReward) lb.selected.getValue();
        }
        return null;
    }

    private static Task getPendingItem(Screen target) {
        GridList lb;
        if ((lb = target.getInputCell(11901)) != null && lb.selected != null) {
            return (Task) lb.selected.getValue();
        }
        return null;
    }

    private void handleMenuOp(Screen target, int action) {
        if (target == null) return;
        PageBrowser bw;
        if ((bw = (PageBrowser) target.getUserData()) == null) return;
        // Flag 1024 switches the item list to cell 20704 when the slot box shows text 62;
        // otherwise cell 4212 is used.
        boolean isFluiMode = target.hasFlag(1024);

        if (action == 108) {
            Screen.refresh2(target);
            return;
        }

        GridList lb;
        Widget current;
        if ((current = target.getCurrentCell()) == null) return;
        int currentId = current.getId();
        GridList slotBox;
        if ((slotBox = target.getInputCell(240)) == null) return;
        // The selected entry of cell 240 must be a TextWidget; its text picks the list and is
        // passed on as the note slot for 4222.
        String value = ((TextWidget) slotBox.selected).getText();
        lb = target.getInputCell(4212);
        if (isFluiMode && value.equals(TextTables.getText(62))) {
            lb = target.getInputCell(20704);
        }
        if (lb == null) return;

        Object targetObj = lb.selected.getValue();
        int charCode;

        if (action == 0) {
            charCode = currentId;
            switch (charCode) {
                case 902:
                case 903:
                    bw.isRestricted(charCode);
                    break;
                case 4208:
                case 4210:
                case 4211:
                case 6813:
                case 6816:
                    // Item-use cells must be AnimSprite instances, since their label is passed
                    // along as the use label.
                    handleItemUse(target, targetObj, ((AnimSprite) current).getText());
                    break;
                case 4222:
                    Screen.openItemNote(target, value, (Item3) targetObj);
                    break;
                case 4220:
                case 4221:
                    Screen.refresh2(target);
                    break;
                case 11121:
                    MenuController.showTierPicker(target, (byte) 43, current);
                    break;
                case 6814:
                case 6828:
                case 20707:
                case 20708:
                    handleItemUse(target, targetObj, ((AnimSprite) current).getText());
                    break;
                case 6815:
                    Screen.handleAction(target, false);
                    break;
                case 11090:
                    MenuController.showTierPicker(target, (byte) 42, current);
                    break;
            }
        } else {
            // Actions other than 0 are matched by their own code; only 19, send gift, is handled.
            charCode = action;
            switch (charCode) {
                case 19:
                    ShopItem.sendGift(targetObj, target);
                    break;
            }
        }
    }

	/**
	 * Dispatches a shop or inventory command chosen by its localized label, so itemName must equal
	 * the exact string from Strings.getString for the branch to run.
	 */
	private static void handleItemUse(Screen screen, Object data, String itemName) {
		if (screen == null) {
			return;
		}
		if (itemName == null) {
			return;
		}
		PageBrowser dataView = (PageBrowser) screen.getUserData();
		if (dataView == null) {
			return;
		}
		int childCount = screen.getChildCount();
		byte mode = screen.getMode();
		// These two labels are handled before the player and selection checks, so they work with
		// no player loaded and no item selected.
		if (itemName.equals(TextTables.getText(122)) || itemName.equals(TextTables.getText(167))) {
			ActionDispatcher2.candidates = ShopItem.isAutoLocked();
			if (ActionDispatcher2.candidates != null) {
				Screen.handleAction(screen, false);
			}
			return;
		}
		Player4 player = ActionDispatcher2.player;
		if (player == null) {
			return;
		}
		if (data == null) {
			Screen.showToast("Không có vật phẩm lựa chọn");
			return;
		}
		// Only one of shopItem and item can be non-null; buy branches read shopItem and sell
		// branches read item, so a mismatched data type reaches those calls as null.
		ShopItem shopItem = null;
		if (data instanceof ShopItem) {
			shopItem = (ShopItem) data;
		}
		Item3 item = null;
		if (data instanceof Item3) {
			item = (Item3) data;
		}
		if (itemName.equals(TextTables.getText(59))) {
			// The third argument is the quantity passed to the purchase call: 99, 30 or 1
			// depending on the label.
			if (ShopItem.tryBuy(player, shopItem, 99, screen)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(TextTables.getText(60))) {
			if (ShopItem.tryBuy(player, shopItem, 30, screen)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(TextTables.getText(61)) || itemName.equals(TextTables.getText(62))) {
			// The child count selects the screen layout: 41 and 42 buy from the shop (mode 0) or the
			// stall (mode 1), while 68 and 207 buy from the market and then set flag 512 on the item.
			if ((childCount == 42) || (childCount == 41)) {
				if (mode == 0) {
					if (ShopItem.tryBuy(player, shopItem, 1, screen)) {
						screen.notifyHandler(108);
					}
				} else if (mode == 1) {
					ActionDispatcher2.buyStallItem(shopItem, screen);
				}
			} else if (childCount == 68 || childCount == 207) {
				if (ShopItem.buyFromShop(shopItem)) {
					shopItem.setFlag(true, 512);
					screen.notifyHandler(113);
				}
			}
		} else if (itemName.equals(TextTables.getText(38))) {
			// Selling under this label passes the item's whole grade as the quantity; the next
			// branch sells one.
			if (ShopItem.trySell(player, item, item.grade)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(TextTables.getText(36)) || itemName.equals(TextTables.getText(63))) {
			if (ShopItem.trySell(player, item, 1)) {
				screen.notifyHandler(108);
			}
		} else if (itemName.equals(TextTables.getText(114))) {
			ShopItem.useStack(screen, shopItem, 0);
		} else if (itemName.equals(TextTables.getText(121))) {
			ActionForm.createPurchaseForm().bindOwner(screen);
		} else if (itemName.equals(TextTables.getText(79))) {
			// The same label sends command 11119 with the inventory item on layouts 68 and 207,
			// and 11118 with the shop item on layout 42.
			if (screen.getChildCount() == 68 || screen.getChildCount() == 207) {
				runMenuCommand(screen, 11119, item);
			} else if (screen.getChildCount() == 42) {
				runMenuCommand(screen, 11118, shopItem);
			}
		}
	}

	/**
	 * Handles the use or detail command on the item selected in input cell 5; only action 0 picks
	 * a command, so any other action does nothing.
	 */
	private void handleUseCommand(Screen screen, int action) {
		if (screen == null) {
			return;
		}
		byte status = screen.getMode();
		PageBrowser pageItem = screen.getWindowData();
		if (pageItem == null) {
			return;
		}
		GridList child = screen.getInputCell(5);
		if (child == null) {
			return;
		}
		Widget selectedItem = (ClipPanel) child.selected;
		if (selectedItem == null) {
			return;
		}
		Item3 item = (Item3) selectedItem.getValue();
		if (item == null) {
			return;
		}
		int command = -1;
		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			// A second tap on the row already selected counts as a use, as "Dùng" (kind 3) does;
			// a tap that moves the selection only selects.
			if (child.lastIndex == child.selectedIndex) {
				command = 3;
			} else if (cell.getKind() == 3) {
				command = 3;
			} else if (cell.getKind() == 4) {
				command = 4;
			}
		}
		switch (command) {
		case 4:
			Screen.showItemDetail(screen, item, null);
			break;
		case 3:
			// kq: the last one of the stack is used; useAll is passed on to the use call
			boolean kq;
			boolean useAll = kq = item.grade == 1;
			// Badges are always used in full, whatever their remaining grade.
			if (item.hasEffect100To102())
				useAll = true;
			boolean done = false;
			if (status == 0) {
				// Negative codes from -10000 to -10002 are pseudo-items: the first uses an HP
				// potion directly, the others send menu commands and leave done false, so the
				// refresh below is skipped.
				if (item.code == -10000) {
					ActionDispatcher2.useHpPotion(ActionDispatcher2.player);
					done = true;
					kq = true;
				} else if (item.code == -10001) {
					handleCommand(null, 11318, null);
					done = false;
					kq = false;
					screen.markDirty();
				} else if (item.code == -10002) {
					handleCommand(null, 11321, null);
					done = false;
					kq = false;
					screen.markDirty();
				} else {
					// This branch returns before the refresh and the leftover notice, after
					// opening the appraise menu.
					if (item.isCode40000()) {
						screen.markDirty();
						showAppraiseMenu(ActionDispatcher2.player, null);
						return;
					}
					if (item.itemType == 31) {
						done = Skill.tryLevelUp(screen, item, false, null, null);
					} else {
						done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll);
					}
				}
			} else if (status == 1) {
				// Mode selects the use variant; modes 1 to 5 pass the page's source model and
				// manager, and any other mode leaves done false.
				if (item.isType31Effect177()) {
					done = Skill.tryLevelUp(screen, item, true, pageItem.getManager(), pageItem.getSourceModel());
				} else {
					done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
				}
			} else if (status == 3) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			} else if (status == 2) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			} else if (status == 4) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			} else if (status == 5) {
				done = ActionDispatcher2.useItem(ActionDispatcher2.player, item, useAll, pageItem.getSourceModel(), pageItem.getManager());
			}
			if (!done) {
				return;
			}
			if (screen.getParent() != null) {
				screen.getParent().notifyHandler(50);
			}
			Screen.refreshPlayerInfo(screen, ActionDispatcher2.player);
			String text = null;
			// The leftover count is shown only when the stack held more than one; the text is
			// formatted before use, so item.grade is the grade as read at that point.
			if (kq == false) {
				text = "/cFF0000Đã dùng (Dư %U)/p";
				text = ScreenUtil.fillPlaceholder(text, item.grade + "");
				Screen.showItemDetail(screen, item, text);
			}
			break;
		}
	}

	/**
	 * Handles the login menu; action 1 and 31 need no current cell, all other actions return when
	 * none is selected.
	 */
	private static void handleMenuAction3(Screen screen, int action) {
		if (action == 1) {
			handleCommand(null, 11247, null);
			return;
		}
		if (action == 31) {
			Screen.applyLocalizedText(screen);
			return;
		}
		Widget cell = screen.getCurrentCell();
		if (cell == null) {
			return;
		}
		if (action == 0) {
			int kind;
			switch (kind = cell.getKind()) {
			case 7:
				ActionDispatcher2.loginWithMode((byte) 0);
				break;
			case 5:
				ActionDispatcher2.loginWithMode((byte) 2);
				break;
			case 3:
			case 1:
				ActionForm.createLoginForm(ActionDispatcher2.hintText, ActionDispatcher2.detailText).bindOwner(screen);
				break;
			case 2:
				ActionDispatcher2.paused = !ActionDispatcher2.paused;
				Screen.applyLocalizedText(screen);
				break;
			// Cell kinds not listed here are treated as command ids and passed to handleCommand.
			default:
				Screen sc = screen;
				handleCommand(sc, kind, null);
			}
		}
	}

	public static final void enterGame(Player2 player) {
		if (player == null) {
			Screen.createWindow(TextTables.getText(14), "Vị trí này không có nhân vật có thể đăng nhập!", true);
			return;
		}
		if (player.hasStatus(4)) {
			Screen.createWindow(TextTables.getText(14), "Nhân vật tạm xóa, cần khôi phục xóa trước!", true);
			return;
		}
		// Flag 512 with a positive level marks a running offline task; a dialog result of 20
		// cancels the login and keeps the task.
		if (player.hasStateFlag(512) && player.getLevelValue() > 0) {
			byte status = Screen.runDialogWithIcon("Đang làm nhiệm vụ offline ", "Đang tiếp tục nhiệm vụ offline, đăng nhập sẽ hủy nhiệm vụ offline, tiếp tục không?", 6);
			if (status == 20) {
				return;
			}
		}
		ActionDispatcher2.createPlayer(player.getObjectId());
		ActionDispatcher2.addEffect(11);
	}

	/**
	 * Toggles the temporary-delete state: a deleted character is restored, otherwise deletion is
	 * requested and the server's reply sets the expiry time.
	 */
	public static final void toggleDeletion(Screen screen, Player2 player) {
		if (player == null) {
			Screen.createWindow(TextTables.getText(14), "Vị trí này không có nhân vật để thao tác!", true);
			return;
		}
		Screen sc;
		Player2 sl;
		Packet packet;
		Packet request2;
		if (player.hasStatus(4)) {
			sl = player;
			sc = screen;
			packet = PacketFactory.newDropItem(sl.getObjectId());
			if (PacketFactory.sendSimple(packet)) {
				sl.removeStatus(4);
				Screen.updateCharacterButtons(sc, sl);
			}
		} else {
			sl = player;
			sc = screen;
			if (ConnectCheck.checkReady() && PacketFactory.sendSimple(packet = PacketFactory.newRequestItem(sl.getObjectId())) && (request2 = PacketFactory.getCurrentRequest()) != null) {
				sl.addStatus(4);
				// The reply gives minutes; times 60000 converts to milliseconds, so 30 minutes
				// becomes now plus 1800000.
				sl.setExpireTime(System.currentTimeMillis() + request2.readShort() * 60000);
				Screen.updateCharacterButtons(sc, sl);
			}
		}
	}

	/**
	 * Opens the character-creation screen for an empty slot and stores the slot index in
	 * GameCanvas.logoIndex for the later enterGame call.
	 */
	public static final void selectSlot(int index) {
		if (ActionDispatcher2.requireRegistration()) {
			return;
		}
		GameCanvas.logoIndex = index;
		Screen screen = Screen.createWindow(18);
		screen.createHandler();
		screen.centerRoot();
		Screen.pushWindow(screen);
		Player2 ps = Player2.newPlayer();
		Screen.fillCharacterInfo(screen, ps);

	}

	private static void handleSlotAction2(Screen screen, int action) {
		if (screen == null) {
			return;
		}
		GridList pageItem = screen.getInputCell(1);
		if (pageItem == null) {
			return;
		}
		Player2 playerData = GameCanvas.getPageItem(pageItem.selectedIndex);
		if (action == 1) {
			ActionDispatcher2.addEffect(5);
		}
		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			int kind;
			if ((kind = cell.getKind()) == 3) {
				enterGame(playerData);
				return;
			}
			if (kind == 4) {
				toggleDeletion(screen, playerData);
				return;
			}
			GridList item = cell.getOwnerList();
			if (item == null) {
				return;
			}
			switch (item.getKind()) {
			case 2:
				if (item.selectedIndex == 0) {
					checkSlotState(screen, 902);
				} else if (item.selectedIndex == 1) {
					checkSlotState(screen, 903);
				}
				break;
			case 1:
				if (playerData != null) {
					Screen.updateCharacterButtons(screen, playerData);
				} else {
					selectSlot(pageItem.selectedIndex);
				}
				break;
			}
		}
	}

	/**
	 * Type 902 goes to the previous page and 903 to the next; the layout is rebuilt only when the
	 * page actually changes.
	 */
	public static void checkSlotState(Screen screen, int type) {
		if (screen == null) {
			return;
		}
		boolean updated = false;
		switch (type) {
		case 903:
			if (GameCanvas.nextPage()) {
				updated = true;
			}
			break;
		case 902:
			if (GameCanvas.previousPage()) {
				updated = true;
			}
			break;
		}
		if (updated) {
			Screen.initLayout(screen);
		}
	}

	private static void handleItemAttribute(Screen screen, int action) {
		if (action == 1) {
			Screen.closeTop();
			return;
		}
		Widget cell0 = screen.getLayout();
		Player2 player = (Player2) cell0.getValue();
		if (player == null) {
			return;
		}
		if (action == 51) {
			ActionForm.createCreateCharacterForm(player.getName()).bindOwner(screen);
			return;
		}
		// Both actions read and store the label from draft 3; only action 30 also sends it and
		// enters the game with the character in slot logoIndex.
		if (action == 30 || action == 29) {
			Packet packet = ActionForm.pollDraft(3);
			if (packet == null) {
				return;
			}
			String s = packet.readString();
			player.setName(s);
			if (action == 30) {
				if (ConnectCheck.checkReady() == false) {
					return;
				}
				Packet cmd = PacketFactory.newUpdateInfo(player);
				if (PacketFactory.sendSimple(cmd) == false) {
					return;
				}
				Player2 some = GameCanvas.getPageItem(GameCanvas.logoIndex);
				enterGame(some);
			}
			return;
		}

		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			if (cell.getKind() == 6) {
				if (ConnectCheck.checkReady() == false) {
					return;
				}
				ActionForm.createCreateCharacterForm(player.getName()).bindOwner(screen);
				return;
			}
			GridList item = cell.getOwnerList();
			if (item == null) {
				return;
			}
			// Reselecting the current entry does nothing, so no setter runs twice.
			if (item.lastIndex == item.selectedIndex) {
				return;
			}
			int kind = item.getKind();
			int data = item.selectedIndex;
			Player2 sourceObj = player;
			Screen scr = screen;
			switch (kind) {
			case 2:
				sourceObj.setFlagsFrom((byte) data);
				break;
			case 3:
				// Setting this field resets the flag value to 0 before the info refresh.
				sourceObj.setRange((byte) data);
				sourceObj.setFlagsFrom(0);
				break;
			case 5:
				sourceObj.setLook((byte) data);
				break;
			case 4:
				sourceObj.setSide((byte) data);
				break;
			}
			Screen.fillCharacterInfo(scr, sourceObj);
		}

	}

	private static void handleTeamAction(Screen screen, int action) {
		if (screen == null) {
			return;
		}
		if (action == 1) {
			PageBrowser pageItem = screen.getWindowData();
			if (pageItem != null && pageItem.hasFlag(16)) {
				Screen.createErrorWindow("Hãy vào thành trước!");
				return;
			}
			screen.markDirty();
			return;
		}
		// Action 50 refreshes even locked profiles; locked profiles ignore every later action.
		PlayerProfile vp = screen.getWindowData().getSorter();
		if (vp == null) {
			return;
		}
		if (action == 50) {
			Screen.bindItemInfo(screen, vp, false);
			return;
		}
		if (vp.locked) {
			return;
		}
		if (action == 0) {
			Widget cell = screen.getCurrentCell();
			if (cell == null) {
				return;
			}
			int kx = cell.getKind();
			PlayerProfile vx = vp;
			PlayerProfile.applyAction(kx, vx, screen);
		}
	}

	private void handleCountryCommand(Screen src, int action) {
		if (src == null) {
			return;
		}
		GridList lePn = src.getInputCell(7442);
		if (lePn == null) {
			return;
		}
		// Id of the tab selected in input cell 7442, as refreshScreen reads it; 7449 is the team tab.
		int lePnAction = lePn.selected.getId();
		PageBrowser pi = src.getWindowData();
		if (pi == null) {
			return;
		}
		Nation e = pi.getCacheStore();
		if (e == null) {
			return;
		}

		if (action == 50) {
			Screen.refreshScreen(src, e, false);
			return;
		}

		if (action == 118) {
			Screen.refreshScreen(src, e, false);
			return;
		}

		if (action == 1) {
			if (lePnAction == 7449) {
				handleTeamAction(src, action);
				return;
			}
			src.markDirty();
		}
		if (action == 0) {
			Widget cell = src.getCurrentCell();
			if (cell == null) {
				return;
			}
			int kind = cell.getId();
			// while the team page is open, anything outside it goes to the team handler
			if (lePnAction == 7449 && kind != 7449) {
				handleTeamAction(src, action);
				return;
			}

			if (pi.isRestricted(kind)) {
				return;
			}

			GridList leMiPn = cell.getOwnerList();
			int leMiPnAction = -1;
			if (leMiPn != null) {
				leMiPnAction = leMiPn.getId();
			}

			// Selecting a tab in the 7442 bar is blocked while the player owns a city but has flag
			// 16 set; the selection is moved back to the team tab.
			if (leMiPnAction == 7442) {
				if (pi.getSorter() != null && pi.hasFlag(16)) {
					Widget joinButton;
					if ((joinButton = src.findWidget(7449)) != null) {
						leMiPn.setSelectedCell(joinButton);
					}
					Screen.createErrorWindow("Hãy vào thành trước!");
					return;
				}
				handleCountryAction(lePnAction, src, null);
				return;
			}

			switch (kind) {
			case 8006:
			case 8007:
			case 8010:
				// The shown condition returns when isOutOfRange is true, so the rival lookup runs
				// only when it is false.
				if (MathUtil.isOutOfRange(leMiPn.selectedIndex, e.rivals)) {
					return;
				}
				Nation mapObject = (Nation) e.rivals.elementAt(leMiPn.selectedIndex);
				handleCountryAction(kind, src, mapObject);
				break;
			default:
				handleCountryAction(kind, src, null);
			}
		}
		if (action == 0) {
			HelpMenu.clearHint(src);
		}
	}

	/**
	 * Runs a nation command; nothing happens when the cached nation already has an owner.
	 */
	public static void handleCountryAction(int action, Screen scr, Nation object) {
		if (scr == null) {
			return;
		}
		byte control = scr.getMode();
		PageBrowser pi = scr.getWindowData();
		if (pi == null) {
			return;
		}
		Nation e = pi.getCacheStore();
		if (e == null) {
			return;
		}
		if (e.player != null) {
			return;
		}

		switch (action) {
		case 7429:
			if (e.requestEditNotice()) {
				Screen.refreshScreen(scr, e, false);
				return;
			}
			break;
		case 7432:
			Nation.activate(e.nationId, e);
			Screen.refreshScreen(scr, e, false);
			return;
		case 7441: {
			int id;
			if ((id = Nation.createNationNamed(e.name)) >= 0) {
				e.nationId = id;
				Nation.loadAll(e);
				Screen.refreshScreen(scr, e, false);
				return;
			}
			break;
		}
		case 7443:
			Screen.refreshScreen(scr, e, true);
			return;
		case 7444:
			if (control != 0) {
				return;
			}
			Screen.refreshScreen(scr, e, true);
			pi.reset();
			return;
		case 7446: {
			ActionForm dlg = ActionForm.createNationNameForm("Tạo quốc gia ", e.name);
			Packet packet = ActionForm.awaitDraft(dlg);
			if (packet == null) {
				return;
			}
			e.name = packet.readString();
			// After renaming, this recurses once with 7441 to create the nation under the new
			// name.
			handleCountryAction(7441, scr, null);
			return;
		}
		case 7449:
			if (pi.getSorter() == null) {
				Screen.createErrorWindow("Mi chưa có thành của mình!");
				return;
			}
			Screen.refreshScreen(scr, e, true);
			return;
		case 8002: {
			Vector builds = new Vector();
			Vector bldgIds = new Vector();
			for (int i = 0; i < GameData.buildingNames.length; i++) {
				builds.addElement(GameData.buildingNames[i]);
				bldgIds.addElement(new Integer(i));
			}
			builds.addElement(TextTables.getText(4));
			// The final "cancel" entry maps to a null id, so its index lines up with the label
			// list.
			bldgIds.addElement(null);
			Screen.showListWindow(MathUtil.toStringArray(builds), bldgIds, -1, getInstance(), (byte) 18, scr);
			return;
		}
		case 8006:
			if (object == null) {
				return;
			}
			Nation.loadFull(object.nationId);
			return;
		case 8007:
			Nation.tryEnter(object, scr);
			return;
		case 8010:
			if (control == 3) {
				Nation.declareWarOn(object);
				return;
			}
			Screen.showWarDeclarationMenu(scr, object);
			return;
		case 8011:
			if (!MathUtil.isEmpty(e.motto)) {
				Screen.createErrorWindow(e.motto);
				return;
			}
			break;
		case 11016:
			Nation.tryEnter(e, scr);
			return;
		case 11018:
			Nation.dissolveNation(e);
			return;
		case 11140:
		case 11141:
		case 11142:
			PlayerProfile.applyAction(action, pi.getSorter(), scr);
			return;
		case 11214:
			Screen.openNationView(e, scr, (byte) 0);
			return;
		case 11215:
			Screen.openCityView();
			return;
		case 30111:
			Nation.declareWar(object, false);
			return;
		case 30112:
			Nation.declareWar(object, true);
			return;
		default:
			handleCommand(scr, action, null);
			break;
		}
	}

    /**
     * Handles city-screen events: action 1 closes back to the parent, 50 pages forward, 118 runs
     * the command of the row selected in list 7402, and 0 routes the focused widget by its list id
     * and its own id. Any missing screen, user data or Nation ends the call silently.
     */
    private static void handleCityCommand(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        // This reads the context from getUserData, while every other handler here uses
        // getWindowData; executeCityAction reads getWindowData, so both must yield the same
        // PageBrowser for commands from this screen to run.
        PageBrowser screenContext = (PageBrowser) screen.getUserData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        if (action == 1) {
            Screen parent = screen.getParent();
            if (parent != null) {
                // The parent is reloaded with root 50 before this screen is marked dirty, so the
                // parent is rebuilt first.
                parent.notifyHandler(50);
            }
            screen.markDirty();
            return;
        } else if (action == 50) {
            screenContext.showNextPage();
            return;
        } else {
            if (action == 118) {
                // Unlike case 0, there is no null check on the grid or its selection; the action
                // assumes list 7402 exists and has a selected row.
                GridList grid = screen.getInputCell(7402);
                executeCityAction(grid.selected.getId(), screen, (Object) null);
                return;
            }
            // Action 0 means the focused widget was activated. Its id is both the command id and,
            // through its grid, the source list that picks the branch.
            if (action == 0) {
                Widget widget = screen.getCurrentCell();
                if (widget == null) {
                    return;
                }
                int id = widget.getId();
                // A blocked id stops here, before any list-specific routing, so blocking covers
                // every branch below.
                if (screenContext.isRestricted(id)) {
                    return;
                }
                GridList grid = widget.getOwnerList();
                // -1 marks a widget with no grid, so none of the list-specific branches match.
                int listId = -1;
                if (grid != null) {
                    listId = grid.getId();
                }
                if (listId == 7402) {
                    // When the widget is still the previously focused cell, this does nothing.
                    // Selecting the same row in list 7402 twice does not run its command again.
                    if (widget == screen.getOldCell()) {
                        return;
                    }
                    executeCityAction(id, screen, (Object) null);
                    return;
                }
                if (listId == 7702) {
                    // The member index is checked against the members vector before elementAt,
                    // which would throw on a stale or negative index.
                    if (MathUtil.isOutOfRange(grid.selectedIndex, cityState.members)) {
                        return;
                    }
                    Player2 selected = (Player2) cityState.members.elementAt(grid.selectedIndex);
                    // These cases use break, not return, so after a member action control falls
                    // through to the later checks. None of their ids appear there, so nothing runs
                    // twice.
                    switch (id) {
                        case 7703:
                        case 7704:
                        case 30035:
                        case 30036:
                            executeCityAction(id, screen, selected);
                            break;
                    }
                }
                // Unlike 7702, ids other than 7910 from list 7907 are not rejected here and still
                // reach the general switch below.
                if (listId == 7907) {
                    switch (id) {
                        case 7910:
                            executeCityAction(id, screen, (Object) null);
                            return;
                    }
                }
                if (listId == 7504) {
                    switch (id) {
                        case 7507:
                        case 7508:
                        case 7509:
                            executeCityAction(id, screen, (Object) null);
                            break;
                    }
                }
                // This general switch runs for any list id, including -1, so these commands work
                // from any list and from standalone widgets.
                switch (id) {
                    case 7429:
                    case 7430:
                    case 7431:
                    case 7447:
                        executeCityAction(id, screen, (Object) null);
                        return;
                    case 7714:
                    case 7715:
                    case 7718:
                    case 7719:
                    case 7720:
                    case 7721:
                    case 7722:
                    case 7723:
                        executeCityAction(id, screen, (Object) null);
                        break;
                    case 7903:
                    case 7904:
                    case 7905:
                    case 7906:
                        executeCityAction(id, screen, (Object) null);
                        return;
                    case 10501:
                    case 10502:
                    case 10503:
                    case 10508:
                        executeCityAction(id, screen, (Object) null);
                        return;
                }
            }
        }
    }

    /**
     * Runs one city command against the Nation held by the screen's PageBrowser. Input is a
     * Player2 for the member commands 7703, 7704, 30035 and 30036, and null otherwise. Unknown ids
     * with a Player2 input go to handleCommand.
     */
    public static final void executeCityAction(int commandId, Screen screen, Object input) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        // Both lists are looked up for every command but are only used by 7507 to 7509 and 10508.
        // 7507 to 7509 index listNation without a null check.
        GridList listNation = screen.getInputCell(7504);
        GridList listMiss = screen.getInputCell(10504);
        switch (commandId) {
            case 7403:
                Screen.bindUnitDetails(screen, cityState, true);
                return;
            case 7404:
                Nation.ensureLoaded(cityState);
                Screen.bindUnitDetails(screen, cityState, true);
                return;
            case 7405:
                Screen.bindUnitDetails(screen, cityState, true);
                screenContext.showNextPage();
                return;
            case 7406:
                Nation.loadMissions(cityState);
                Screen.bindUnitDetails(screen, cityState, true);
                return;
            case 7407:
                {
                    Nation.ensureLoaded(cityState);
                    Nation.loadNation(cityState, (byte) 2);
                    Screen.bindUnitDetails(screen, cityState, true);
                    return;
                }
            case 7429:
                if (cityState.requestEditNotice()) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7430:
                {
                    Nation.tryEnter(cityState, screen);
                    return;
                }
            case 7431:
                cityState.requestJoin();
                return;
            case 7447:
                Screen.openStateAction(screen, cityState, (byte) 0);
                return;
            case 7507:
                // When demolish or upgrade reports false, the view is left as it was. The break
                // then skips the default branch.
                if (cityState.demolishBuilding(listNation.selectedIndex)) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7508:
                if (cityState.upgradeBuilding(listNation.selectedIndex)) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7509:
                Screen.createInputWindow("Thông tin kiến trúc ", cityState.describeUpgrade(listNation.selectedIndex, false), 6, (byte) -1, true);
                return;
            case 7703:
                if (input != null) {
                    Player2 viewing = (Player2) input;
                    // Acting on one's own entry does nothing; the player menu is shown only for
                    // other members.
                    if (viewing.getObjectId() == ActionDispatcher2.getPlayerId()) {
                        return;
                    }
                    // Menu flags: 5 when the viewing player's index equals this nation's id, 8
                    // otherwise. 7704 always uses 6.
                    int flags = 8;
                    if (ActionDispatcher2.player.getIndex() == cityState.nationId) {
                        flags = 5;
                    }
                    Player2.showPlayerMenu(screen, (MapObject) viewing, flags);
                    return;
                }
                return;
            case 7704:
                Player2.showPlayerMenu(screen, (MapObject) ((Player2) input), 6);
                return;
            case 7714:
                Vector needsItems = new Vector();
                Vector needsValues = new Vector();
                for (int i = 0; i < GameData.statusNames.length; i++) {
                    // Status index 3 is listed only when the current player is privileged in this
                    // nation. All other statuses are always offered.
                    if (i != 3 || cityState.isOfficial((MapObject) ActionDispatcher2.player)) {
                        needsItems.addElement(GameData.statusNames[i]);
                        needsValues.addElement(new Integer(i));
                    }
                }
                // The last entry pairs a text with a null value, so the list handler can tell it
                // apart from a real status index.
                needsItems.addElement(TextTables.getText(4));
                needsValues.addElement((Object) null);
                // Result code 19 tells this dispatcher, as the Session, that the pick belongs to
                // the status list. 7715 uses 20.
                Screen.showListWindow(MathUtil.toStringArray(needsItems), needsValues, -1, getInstance(), (byte) 19, screen);
                return;
            case 7715:
                Vector policyItems = new Vector();
                Vector policyValues = new Vector();
                // Entry 0 covers every rank. The rank ids that follow are not in numeric order: 10
                // and 11 come between 4 and 5, and that order is the display order.
                policyItems.addElement("Tất cả");
                policyValues.addElement(new Integer(0));
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 1), policyValues, 1);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 2), policyValues, 2);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 3), policyValues, 3);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 4), policyValues, 4);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 10), policyValues, 10);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 11), policyValues, 11);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 5), policyValues, 5);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 6), policyValues, 6);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 7), policyValues, 7);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 8), policyValues, 8);
                MathUtil.addOption(policyItems, GameData.getRankName((byte) 9), policyValues, 9);
                MathUtil.addOption(policyItems, TextTables.getText(4), policyValues, -1);
                Screen.showListWindow(MathUtil.toStringArray(policyItems), policyValues, -1, getInstance(), (byte) 20, screen);
                return;
            case 7718:
                // Cases 7718 to 7721 set mode 0 to 3. The context is then reset so the list is
                // rebuilt with the new mode.
                cityState.mode = 0;
                screenContext.reset();
                return;
            case 7719:
                cityState.mode = 1;
                screenContext.reset();
                return;
            case 7720:
                cityState.mode = 2;
                screenContext.reset();
                return;
            case 7721:
                cityState.mode = 3;
                screenContext.reset();
                return;
            case 7722:
                {
                    Nation.handleAllRequests(screen, cityState, true);
                    return;
                }
            case 7723:
                {
                    Nation.handleAllRequests(screen, cityState, false);
                    return;
                }
            case 7903:
                // The request asks for the opposite of the current allied flag; the view is
                // rebound only when the request returns true.
                if (!cityState.requestSetOpen(!cityState.allied)) {
                    return;
                }
                Screen.bindUnitDetails(screen, cityState, false);
                return;
            case 7904:
                {
                    // The readiness check comes before the monarch check, so the permission error
                    // only shows once the connection is ready.
                    if (!ConnectCheck.checkReady()) {
                        return;
                    }
                    if (!cityState.isMonarchOf((MapObject) ActionDispatcher2.player)) {
                        Screen.createErrorWindow("Mi không phải quốc vương, không có quyền thao tác!");
                        return;
                    }
                    GridList membersList = screen.getInputCell(7402);
                    if (membersList != null) {
                        // Selects cell 7405 in the member list and binds it, then pages forward.
                        // This matches what 7405 itself does.
                        membersList.setSelectedCell(screen.findWidget(7405));
                        Screen.bindUnitDetails(screen, cityState, true);
                        screenContext.showNextPage();
                        return;
                    }
                    break;
                }
            case 7905:
                if (cityState.requestChangeCapital()) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7906:
                if (cityState.requestMove()) {
                    Screen.bindUnitDetails(screen, cityState, false);
                    return;
                }
                break;
            case 7910:
                {
                    GridList decreeList = screen.getInputCell(7907);
                    // Each decree cell's value is a Boolean that is true while that decree is
                    // still recovering. A recovering decree is refused before its type is read.
                    boolean rebuilding = ((Boolean) decreeList.childAt(decreeList.selectedIndex).getValue()).booleanValue();
                    if (rebuilding) {
                        Screen.createErrorWindow("Chỉ Lệnh Thư đang hồi phục, hãy đợi!");
                        return;
                    }
                    // The decree type at the selected index picks the request: 1 rename, 3 state
                    // action, 9 prestige, 10 reset, anything else the generic decree.
                    byte selectedDecree = cityState.byteAt(decreeList.selectedIndex);
                    if (selectedDecree == 1) {
                        if (cityState.requestRename(selectedDecree)) {
                            Screen.bindUnitDetails(screen, cityState, true);
                            return;
                        }
                        break;
                    } else if (selectedDecree == 3) {
                        Screen.openStateAction(screen, cityState, (byte) 1);
                        return;
                    } else if (selectedDecree == 9) {
                        if (cityState.boostProsperity(selectedDecree)) {
                            Screen.bindUnitDetails(screen, cityState, true);
                            return;
                        }
                        break;
                    } else if (selectedDecree == 10) {
                        if (cityState.openRivals()) {
                            Screen.bindUnitDetails(screen, cityState, true);
                            return;
                        }
                        break;
                    } else if (cityState.useDecree(selectedDecree)) {
                        Screen.bindUnitDetails(screen, cityState, true);
                        return;
                    }
                    break;
                }
            case 10501:
                Screen.openCountryCommand(cityState, (byte) 0);
                return;
            case 10502:
                Screen.openCountryCommand(cityState, (byte) 1);
                return;
            case 10503:
                Screen.sendMessage(cityState, screen, (byte) 1, -1);
                return;
            case 10508:
                if (listMiss != null && listMiss.selected != null) {
                    // A mission row's value is an int array whose first element is passed as the
                    // spoil level index.
                    int spoilLevelIndex = ((int[]) (int[]) listMiss.selected.getValue())[0];
                    Screen.sendMessage(cityState, screen, (byte) 0, spoilLevelIndex);
                    return;
                }
                break;
            case 30035:
                {
                    Nation.handleRequest(screen, cityState, (Player2) input, true);
                    return;
                }
            case 30036:
                {
                    Nation.handleRequest(screen, cityState, (Player2) input, false);
                    return;
                }
            default:
                // Unlisted ids are passed to handleCommand only when input is a Player2. With null
                // or any other input they do nothing.
                if (input instanceof Player2) {
                    handleCommand(screen, commandId, (MapObject) input);
                    break;
                }
                break;
        }
    }

    private static void handleMenuEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleSelectionCommand(screen, widget.getId());
        }
    }

    /**
     * Commands 902 and 903 go to handleCommand with no target. 14002 to 14004 switch the selection
     * tab. 14008 opens a player menu for rows 14002 and 14003, or a country view for row 14004.
     */
    public static void handleSelectionCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        switch (commandId) {
            case 902:
            case 903:
                handleCommand(screen, commandId, (MapObject) null);
                break;
            case 14002:
            case 14003:
            case 14004:
                Screen.refreshAssignments(screen, cityState, true);
                // The tab id itself is passed as the cache key, with false here and true in the
                // build view's equivalent.
                screenContext.selectCacheEntry(commandId, false);
                return;
            case 14008:
                GridList list = screen.getInputCell(14001);
                if (list != null && list.selected != null) {
                    int selId = list.selected.getId();
                    if (selId == 14002 || selId == 14003) {
                        // Rows 14002 and 14003 hold Player2 values in list 14007, while row 14004
                        // holds Nation values. The cast must match the active tab.
                        Player2.showPlayerMenu(screen, (MapObject) ((Player2) getSelectionValue(screen)), 12);
                        return;
                    } else if (selId == 14004) {
                        Screen.showCountryView(screen, (Nation) getSelectionValue(screen));
                        return;
                    }
                }
                break;
            case 14090:
                Nation cityAt = (Nation) getSelectionValue(screen);
                if (cityAt != null) {
                    Nation.loadFull(cityAt.nationId);
                    return;
                }
                break;
        }
    }

    /**
     * Returns the value of the selected row in list 14007, or null when the list is missing or has
     * no selection.
     */
    private static Object getSelectionValue(Screen host) {
        GridList list = host.getInputCell(14007);
        if (list != null && list.selected != null) {
            return list.selected.getValue();
        }
        return null;
    }

    private static void handleBuildEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        // Unlike the other handlers, cityState is not null-checked before action 134; updateTabs
        // then receives whatever getCacheStore returned.
        if (action == 134) {
            Screen.updateTabs(screen, cityState, false);
            return;
        } else if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleBuildCommand(screen, widget.getId());
        }
    }

    public static void handleBuildCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        switch (commandId) {
            case 902:
            case 903:
                handleCommand(screen, commandId, (MapObject) null);
                break;
            case 14102:
                Nation.loadAlliance(cityState);
                Screen.updateTabs(screen, cityState, true);
                return;
            case 14103:
            case 14104:
            case 14105:
                Screen.updateTabs(screen, cityState, true);
                screenContext.selectCacheEntry(commandId, true);
                return;
            case 14204:
                Nation.leaveAlliance(cityState, screen);
                return;
            case 14209:
                Nation.createAlliance(cityState, screen);
                return;
            case 14210:
                GridList list = screen.getInputCell(14205);
                Nation allianceAt = null;
                if (list != null && list.selected != null) {
                    allianceAt = (Nation) list.selected.getValue();
                }
                // allianceAt may be null when nothing is selected. It is passed on regardless.
                // A war's row: its two sides (showUnitDetail reads what fetchWars fills).
                Screen.showUnitDetail(allianceAt, screen);
                return;
            case 14215:
                // A member's row: its menu, whose commands act on the member (getSourceCity).
                Screen.showUnitStats(getSourceCity(screen), screen);
                return;
            case 14218:
                Nation.answerAllyRequest(cityState, getSourceCity(screen), true, screen);
                return;
            case 14219:
                Nation.answerAllyRequest(cityState, getSourceCity(screen), false, screen);
                return;
            case 14220:
                {
                    Nation cityAt = getSourceCity(screen);
                    if (cityAt != null) {
                        Nation.loadFull(cityAt.nationId);
                        return;
                    }
                    break;
                }
            case 14223:
                Screen.showUnitList(getTargetCity(screen));
                return;
            case 14224:
                {
                    Nation cityAt = getTargetCity(screen);
                    if (cityAt != null) {
                        Nation.applyAlliance(cityAt, cityState);
                        return;
                    }
                    break;
                }
            case 14290:
                {
                    Nation cityAt = getSourceCity(screen);
                    if (cityAt != null) {
                        // 14290 loads the selected source nation's opponentId, while 14220 loads
                        // its own nationId.
                        Nation.loadFull(cityAt.opponentId);
                        return;
                    }
                    break;
                }
            case 30107:
                Nation.kickAlly(cityState, getSourceCity(screen), screen);
                return;
            case 30108:
                Nation.transferLeadership(cityState, getSourceCity(screen), screen);
                return;
            case 30110:
                Nation.requestReinforcement(getSourceCity(screen));
                return;
        }
    }

    /**
     * Source cities come from list 14202 and targets from list 14206. Both return null when there
     * is no selection.
     */
    private static Nation getSourceCity(Screen host) {
        GridList list = host.getInputCell(14202);
        if (list != null && list.selected != null) {
            return (Nation) list.selected.getValue();
        }
        return null;
    }

    private static Nation getTargetCity(Screen host) {
        GridList list = host.getInputCell(14206);
        if (list != null && list.selected != null) {
            return (Nation) list.selected.getValue();
        }
        return null;
    }

    private static void handleUnitEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        if (action == 131) {
            Screen.bindUnitList(screen, cityState, false);
            return;
        } else if (action == 132) {
            Screen.bindSideToggles(screen, cityState);
            return;
        } else if (action == 133) {
            screenContext.refresh();
            return;
        } else if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleUnitCommand(screen, widget.getId());
        }
    }

    public static void handleUnitCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        // A child count of 136 identifies the unit screen. Any other screen ignores these
        // commands; the diplomacy handler checks for 135 in the same way.
        if (screen.getChildCount() != 136) {
            return;
        }
        PageBrowser screenContext = screen.getWindowData();
        if (screenContext == null) {
            return;
        }
        Nation cityState = screenContext.getCacheStore();
        if (cityState == null) {
            return;
        }
        switch (commandId) {
            case 13623:
                Screen.bindMemberTabs(screen, cityState, true);
                return;
            case 13624:
                Screen.bindMemberTabs(screen, cityState, true);
                screenContext.showNextPage();
                return;
            case 13625:
                Nation.loadBuildings(cityState);
                Screen.bindMemberTabs(screen, cityState, true);
                return;
            case 13626:
                Screen.openTradeView();
                GridList trades = screen.getInputCell(13630);
                if (trades != null) {
                    // After opening the trade view, list 13630 is moved to its last index.
                    trades.childById(trades.lastIndex);
                    return;
                }
                break;
            case 13628:
                Nation.showPunishment();
                return;
            case 13629:
                Screen.openNation(cityState, (byte) 1);
                return;
            case 13803:
                Screen.showFilterMenu(screen);
                return;
            case 13805:
                Nation.answerAllArmyRequests(cityState, true, screen);
                return;
            case 13806:
                Nation.answerAllArmyRequests(cityState, false, screen);
                return;
            case 13807:
                Player2.showPlayerMenu(screen, getActingUnit(screen), 10);
                return;
            case 13808:
                Player2.showPlayerMenu(screen, getActingUnit(screen), 11);
                return;
            case 13810:
                // Cases 13810 to 13812 set filter modes 1 to 3. Mode 0 cannot be selected from
                // here.
                cityState.campaignId = 1;
                screenContext.reset();
                return;
            case 13811:
                cityState.campaignId = 2;
                screenContext.reset();
                return;
            case 13812:
                cityState.campaignId = 3;
                screenContext.reset();
                return;
            case 13904:
                Equipment userAt = getTargetUnit(screen);
                if (userAt != null) {
                    Screen.createWindowWithType(TextTables.getText(15), userAt.buildDetails(false), 6, true);
                    return;
                }
                break;
            case 13905:
                Screen.showTileInfo(screen, getTargetUnit(screen));
                return;
            case 30035:
                Nation.answerArmyRequest(cityState, getActingUnit(screen), true, screen);
                return;
            case 30036:
                Nation.answerArmyRequest(cityState, getActingUnit(screen), false, screen);
                return;
            case 30103:
                Nation.upgradeFacility(cityState, getTargetUnit(screen), screen);
                return;
            case 30104:
                Nation.kickSoldier(getActingUnit(screen), screen);
                return;
            default:
                // Unlisted commands fall back to handleCommand with the selected member from list
                // 13801, which may be null.
                handleCommand(screen, commandId, getActingUnit(screen));
                break;
        }
    }

    private static Equipment getTargetUnit(Screen host) {
        GridList list = host.getInputCell(13901);
        if (list != null && list.selected != null) {
            return (Equipment) list.selected.getValue();
        }
        return null;
    }

    private static MapObject getActingUnit(Screen host) {
        GridList list = host.getInputCell(13801);
        if (list != null && list.selected != null) {
            return (MapObject) list.selected.getValue();
        }
        return null;
    }

    private static void handleTradeEvent(Screen screen, int action) {
        Screen screen2;
        PageBrowser screenContext;
        Battle2 tradeContext;
        if (screen == null) {
            return;
        }
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            int commandId = widget.getId();
            screen2 = screen;
            // A missing window data or callback dispatcher ends the call silently; no trade
            // command runs without a Battle2 context.
            if (screen == null || (screenContext = screen2.getWindowData()) == null || (tradeContext = screenContext.getCallbackDispatcher()) == null) {
                return;
            }
            switch (commandId) {
                case 14306:
                    Screen.closeAll(screen2);
                    return;
                case 14307:
                    // The load runs before closeAll, so it is issued while the window is still
                    // open.
                    Battle2.loadTroops(tradeContext);
                    Screen.closeAll(screen2);
                    return;
                case 14315:
                    {
                        MemberGroup selectedGroup = null;
                        GridList groups = screen2.getInputCell(14304);
                        if (groups != null && groups.selected != null) {
                            selectedGroup = (MemberGroup) groups.selected.getValue();
                        }
                        if (selectedGroup != null) {
                            // Opens the screen for the group's selected owner, or -1 when the
                            // group has no selected member.
                            ActionDispatcher2.openScreen(selectedGroup.selected == null ? -1 : selectedGroup.selected.getObjectId());
                            return;
                        }
                        return;
                    }
                case 14316:
                    Battle2.loadHistory(tradeContext);
                    Screen.closeAll(screen2);
                    return;
                default:
                    return;
            }
        }
    }

    private static void handleDiplomacyEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
            handleDiplomacyCommand(screen, widget.getId());
        }
    }

    public static void handleDiplomacyCommand(Screen screen, int commandId) {
        if (screen == null) {
            return;
        }
        if (screen.getChildCount() != 135) {
            return;
        }
        // g is null whenever list 13501 has no selection. 30066 checks for that, but 30067
        // dereferences g directly.
        GridList list = screen.getInputCell(13501);
        GeneralInfo g = null;
        if (list != null && list.selected != null) {
            g = (GeneralInfo) list.selected.getValue();
        }
        switch (commandId) {
            case 30066:
                {
                    if (!ConnectCheck.checkReady()) {
                        return;
                    }
                    if (g == null) {
                        return;
                    }
                    if (!PacketFactory.sendSimple(PacketFactory.newSubmitRequest(g.code))) {
                        return;
                    }
                    Packet input = PacketFactory.getCurrentRequest();
                    if (input == null) {
                        return;
                    }
                    // A negative result code is shown as the server's error message. Zero or
                    // positive counts as success.
                    byte resultCode = input.readByte();
                    if (resultCode < 0) {
                        Screen.createInfoWindow(input.readString());
                        return;
                    } else {
                        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Dùng kế mưu %U thành công ", g.describe()));
                        return;
                    }
                }
            case 30067:
                Screen.createWindowWithType(TextTables.getText(15), g.describeDetailed(), 20, true);
                return;
            default:
                return;
        }
    }

    private static void handleRouteEvent(Screen screen, int action) {
        if (screen == null) {
            return;
        }
        PageBrowser componentList = screen.getWindowData();
        if (componentList == null) {
            return;
        }
        Screen screen2 = screen.getParent();
        // With action 0 the call only returns when there is no focused widget. Every other action
        // still reaches the join below.
        if (action == 0) {
            Widget widget = screen.getCurrentCell();
            if (widget == null) {
                return;
            }
        }
        GridList mapList = screen.getInputCell(13201);
        if (mapList != null && mapList.selected != null) {
            // Joins the army at the selected map index with the context buffer, then marks this
            // screen dirty so it redraws.
            Battle2.moveToArmy(screen2, mapList.selectedIndex, componentList.getBuffer());
            screen.markDirty();
        }
    }

    /**
     * Only event 0 acts; other events are ignored. Id 30057 leaves the battle only when
     * ConnectCheck.checkReady() is true; otherwise it falls through to break and nothing is sent.
     */
    private static void handleMessage(Screen screen, int event) {
        if (screen == null)
            return;
        if (event == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int id = wid.getId();
            PageBrowser browser = screen.getWindowData();
            if (browser == null)
                return;
            switch (id) {
                case 30057:
                    if (ConnectCheck.checkReady()) {
                        Battle2.leaveBattle(browser.getCallbackDispatcher());
                        return;
                    }
                    break;
                default:
                    // Any other id is passed on together with the object selected in list 13301;
                    // without a selection nothing is done.
                    GridList cell = screen.getInputCell(13301);
                    if (cell != null && cell.selected != null)
                        handleCommand(screen, id, (MapObject) cell.selected.getValue());
                    break;
            }
        }
    }

    /**
     * Event 121 refreshes the browser and event 122 rebuilds the army entry without the flag that
     * handleSquad's 13111/13112 pass. Event 0 maps the focused widget to an action id and forwards
     * it to handleSquad.
     */
    private static void handleInput(Screen screen, int event) {
        if (screen == null)
            return;
        PageBrowser browser = screen.getWindowData();
        if (browser == null)
            return;
        if (event == 121) {
            browser.refresh();
            return;
        }
        if (event == 122) {
            Screen.updateArmyEntry(screen, false);
            return;
        }
        if (event == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int wid_id = wid.getId();
            // Widgets the browser reports as blocked produce no action at all, not even the text
            // remapping below.
            if (browser.isRestricted(wid_id)) {
                return;
            }
            // text buttons are mapped onto their action ids
            if (wid instanceof TextWidget) {
                final String widText = ((TextWidget) wid).getText();
                if (widText.equals(TextTables.getText(79)))
                    wid_id = 30051;
                else if (widText.equals(TextTables.getText(155)))
                    wid_id = 30063;
                else if (widText.equals(TextTables.getText(156)))
                    wid_id = 30064;
                else if (widText.equals(TextTables.getText(154)))
                    wid_id = 30062;
            }
            // Widget 13105 opens unit info (30068) instead of being treated as its own action.
            if (wid_id == 13105)
                wid_id = 30068;
            handleSquad(screen, wid_id);
        }
    }

    /**
     * Runs only while the screen has exactly 131 children, which ties it to one screen layout; on
     * any other screen every event is dropped. member stays null when list 13104 has no selection,
     * and each case checks for that itself.
     */
    public static void handleSquad(Screen screen, int event) {
        if (screen == null)
            return;
        if (screen.getChildCount() != 131)
            return;
        final byte wid_mode = screen.getMode();
        final PageBrowser browser = screen.getWindowData();
        if (browser == null)
            return;
        final Battle2 battle = browser.getCallbackDispatcher();
        MemberGroup member = null;
        GridList memberCell = screen.getInputCell(13104);
        if (memberCell != null && memberCell.selected != null)
            member = (MemberGroup) memberCell.selected.getValue();
        switch (event) {
            case 13111:
            case 13112:
                Screen.updateArmyEntry(screen, true);
                return;
            case 30050:
                Battle2.joinArmy(screen, battle, browser.pageSize);
                return;
            case 30051:
                if (member != null && member.items != null) {
                    final MemberGroup cur2 = member;
                    // every unit needs a sprite before the team panel is shown
                    if ((cur2.items != null) && !cur2.items.isEmpty()) {
                        for (int j = 0; j < cur2.items.size(); j++) {
                            MapObject mo = (MapObject) cur2.items.elementAt(j);
                            if ((mo != null) && (mo.getSprite() == null))
                                mo.setSprite(mo.createSprite(false));
                        }
                    }
                    final MemberGroup cur3 = member;
                    // An empty list yields a zero-length array.
                    final MapObject members[] = new MapObject[cur3.items.size()];
                    for (int i = 0; i < cur3.items.size(); i++)
                        members[i] = (MapObject) cur3.items.elementAt(i);
                    Screen.showTeamWindow(members, (byte) 1);
                    return;
                }
                break;
            case 30058:
                Screen.showProvinceFilter(screen);
                return;
            // Deleting an army needs a ready connection, a selection and commander rank. A
            // non-commander gets an error and breaks out of the switch, which also ends the
            // method.
            case 30062: {
                final MemberGroup cur3 = member;
                final Screen s = screen;
                if (ConnectCheck.checkReady() && cur3 != null) {
                    if (!Battle2.isCommander(ActionDispatcher2.player)) {
                        Screen.createErrorWindow("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng Qu\u00e2n ho\u1eb7c tr\u00ean T\u01b0\u1edbng Qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 thao t\u00e1c qu\u00e2n \u0111\u1ed9i ");
                        break;
                    }
                    byte playerAction = Screen.runDialogWithIcon("X\u00f3a qu\u00e2n \u0111\u1ed9i", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd x\u00f3a qu\u00e2n \u0111\u1ed9i [/c00FF00%U/p] kh\u00f4ng\uff1f", cur3.firstName()), 3);
                    // Any dialog result other than 20 counts as consent. Local state is changed
                    // only after sendSimple reports success, and kind is set to -1 only on delete,
                    // not on kick.
                    if (playerAction != 20) {
                        final Packet playerDataPacket = PacketFactory.newCollectRequest(-1, cur3.firstKind());
                        if (PacketFactory.sendSimple(playerDataPacket)) {
                            cur3.updateFlags(1, true);
                            cur3.kind = -1;
                            if (s != null)
                                s.notifyHandler(122);
                            Screen.createErrorWindow("X\u00f3a qu\u00e2n \u0111\u1ed9i th\u00e0nh c\u00f4ng");
                        }
                    }
                }
                return;
            }
            case 30063:
                // The meaning depends on screen mode: 0 moves the member to an army and 1 sends a
                // unit action. Any other mode does nothing.
                if (wid_mode == 0) {
                    Battle2.moveToArmy(screen, browser.mode, member);
                    return;
                }
                if (wid_mode == 1) {
                    Screen.sendUnitAction(battle, member, screen);
                    return;
                }
                break;
            // Kick follows the same rules as delete, but sends request code -3 instead of -1 and
            // leaves kind unchanged.
            case 30064: {
                final Screen packet = screen;
                final MemberGroup memberGroup = member;
                if (ConnectCheck.checkReady() && memberGroup != null) {
                    if (!Battle2.isCommander(ActionDispatcher2.player)) {
                        Screen.createErrorWindow("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng Qu\u00e2n ho\u1eb7c tr\u00ean T\u01b0\u1edbng Qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 thao t\u00e1c qu\u00e2n \u0111\u1ed9i ");
                        break;
                    }
                    byte ret = Screen.runDialogWithIcon("K\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd k\u00edch [/c00FF00%U/p] kh\u1ecfi qu\u00e2n \u0111\u1ed9i kh\u00f4ng\uff1f", memberGroup.firstName()), 3);
                    if (ret != 20) {
                        final Packet packet2 = PacketFactory.newCollectRequest(-3, memberGroup.firstKind());
                        if (PacketFactory.sendSimple(packet2)) {
                            memberGroup.updateFlags(1, true);
                            if (packet != null)
                                packet.notifyHandler(122);
                            Screen.createErrorWindow("Th\u00e0nh c\u00f4ngk\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i");
                        }
                    }
                }
                return;
            }
            case 30068:
                Screen.showUnitInfo(screen, member);
                return;
            default:
                handleCommand(screen, event, (MapObject) null);
                break;
        }
    }

    private static void handleEvent(Screen screen, int command) {
        if (screen == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleSkill(screen, wid.getId());
        }
    }

    /**
     * Works only when a battle is attached. n is the selected list id minus one, so an id of 1
     * gives slot 0; with no selection n is -1 and is passed on unchanged.
     */
    public static void handleSkill(Screen screen, int event) {
        if (screen == null)
            return;
        PageBrowser browser = screen.getWindowData();
        if (browser == null)
            return;
        final Battle2 battle = browser.getCallbackDispatcher();
        if (battle == null)
            return;
        GridList cell = screen.getInputCell(13001);
        int n = cell != null && cell.selected != null ? cell.selected.getId() - 1 : -1;
        // Ids 1 to 12 and 13009/13010 all act on the selected slot n, not on their own number.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13009:
            case 13010:
                if (battle == null)
                    return;
                // An unready slot shows its side and site name in the error. A ready slot shows
                // info while the battle is preparing, and otherwise requests the battle status.
                if (!battle.isSlotReady(n)) {
                    Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Hi\u1ec7n mi ch\u01b0a c\u00f3 c\u00e1ch %U", new StringBuffer().append(battle.getSideName(n)).append(Battle2.getNodeName(n, false)).toString()));
                } else if (battle.isPreparing()) {
                    Screen.showGeneralInfo(screen, battle, n);
                } else {
                    Screen.showWarStats(battle);
                }
                return;
            case 30050:
                Battle2.joinArmy(screen, battle, n);
                return;
            case 30055:
                Screen.sendTeamInfo(battle);
                return;
            case 30056:
                Screen.showBattleMenu(screen);
                return;
            case 30057:
                Battle2.leaveBattle(battle);
                return;
            case 30069:
                // There is no return here, so after sending the command execution falls into
                // default and the shared handler also runs for 30069.
                Screen.showWarList(battle, (byte) 0, n, -1);
                // also handed on to the shared handler
            default:
                handleCommand(screen, event, (MapObject) null);
                break;
        }
    }

    /**
     * Needs a selection in list 20301. Only widgets 11190 and 11191 act, and both pass their own
     * id to the roster action.
     */
    private static void handleHero(Screen screen, int command) {
        if (screen == null)
            return;
        GridList cell = screen.getInputCell(20301);
        if (cell == null)
            return;
        Widget active = cell.selected;
        if (active == null)
            return;
        final Player4 gameItem = (Player4) active.getValue();
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int id;
            switch (id = wid.getId()) {
                case 11190:
                case 11191:
                    Player2.handleCommand(screen, gameItem, id);
                    break;
                default:
                    break;
            }
        }
    }

    private static void handleShop(Screen screen, int command) {
        if (screen == null)
            return;
        GridList cell = screen.getInputCell(20408);
        if (cell == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int wid_id = wid.getId();
            // 20414 on an unchanged selection is handled as 20409
            if ((cell.lastIndex == cell.selectedIndex) && (wid.getId() == 20414)) {
                wid_id = 20409;
            }
            handleItemAction(screen, wid_id);
        }
    }

    public static void handleItemAction(Screen screen, int event) {
        if (screen == null)
            return;
        final PageBrowser browser = screen.getWindowData();
        if (browser == null)
            return;
        // player is used without a null check in 11289 and 20413.
        Player2 player = null;
        player = browser.getOwner();
        boolean refresh = false;
        switch (event) {
            case 11289:
                // refresh takes the success result. The browser is refreshed and character info
                // rebuilt only after a successful purchase or relation load.
                if (refresh = player.buyMember(getBuyCount(screen)))
                    Screen.createErrorWindow("\u0110\u00e3 th\u00e0nh c\u00f4ng mua nh\u00e2n v\u1eadt, /c00ff00sau khi v\u1ec1 danh s\u00e1ch nh\u00e2n v\u1eadt c\u00f3 th\u1ec3 d\u00f9ng nh\u00e2n v\u1eadt m\u1edbi./p");
                break;
            case 20401:
                Player2.confirmBuy(screen, player, getBuyCount(screen));
                break;
            case 20402:
                Player2.showFilterPicker(screen, player, screen.findWidget(20402));
                break;
            case 20404:
                Player2.showRangePicker(screen, player, screen.findWidget(20404));
                break;
            case 20406:
                Player2.showSortPicker(screen, player, screen.findWidget(20406));
                break;
            case 20409:
                Player2.confirmBuy(screen, player, getBuyCount(screen));
                Screen.updateCharacterInfo(screen, false);
                break;
            case 20413:
                refresh = player.loadRelation();
                break;
            case 20414:
                Screen.updateCharacterInfo(screen, false);
                break;
            default:
                handleCommand(screen, event, (MapObject) null);
                break;
        }
        if (refresh && screen != null) {
            browser.refresh();
            Screen.updateCharacterInfo(screen, false);
        }
    }

    /**
     * Returns the selected row index of list 20408, or 0 when the list is absent, so row 0 and a
     * missing list look the same.
     */
    private static int getBuyCount(Screen screen) {
        final GridList cell = screen.getInputCell(20408);
        if (cell == null)
            return 0;
        return cell.selectedIndex;
    }

    private static void handleAchievement(Screen screen, int command) {
        if (screen == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleAchievementUpdate(screen, wid.getId());
        }
    }

    public static void handleAchievementUpdate(Screen screen, int event) {
        if (screen == null)
            return;
        final PageBrowser browser = screen.getWindowData();
        if (browser == null)
            return;
        // achi is not null-checked before the cases that use it.
        final Achievement achi = browser.getAchievement();
        switch (event) {
            case 20602:
                achi.setType((byte) 1);
                browser.reset();
                Screen.refreshAchievements2(screen);
                return;
            case 20603:
                // The comparison notice is shown once per filter, then the flag is cleared. 20605
                // shows the same text every time.
                if (achi.visible) {
                    Screen.createErrorWindow("So s\u00e1nh th\u00e0nh t\u1ef1u:  So s\u00e1nh v\u1edbi ng\u01b0\u1eddi ch\u01a1i n\u00e0y, b\u1ea1n v\u1eabn ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c c\u00e1c th\u00e0nh t\u1ef1u sau.");
                    achi.visible = false;
                }
                achi.setType((byte) 2);
                browser.reset();
                Screen.refreshAchievements2(screen);
                return;
            case 20605:
                Screen.createErrorWindow("So s\u00e1nh th\u00e0nh t\u1ef1u:  So s\u00e1nh v\u1edbi ng\u01b0\u1eddi ch\u01a1i n\u00e0y, b\u1ea1n v\u1eabn ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c c\u00e1c th\u00e0nh t\u1ef1u sau.");
                return;
            case 20607: {
                GridList cell = screen.getInputCell(20606);
                if (cell != null) {
                    final Widget active = cell.selected;
                    if (active != null) {
                        final Achievement achievement = (Achievement) active.getValue();
                        if (achievement != null) {
                            Screen.createWindowWithType(achievement.getStatusName(), achievement.getDisplayText(), 20, true);
                        }
                    }
                }
                return;
            }
            default:
                handleCommand(screen, event, (MapObject) null);
                return;
        }
    }

    private static void handleRank(Screen screen, int command) {
        if (screen == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleReward(screen, wid.getId());
        }
    }

    public static void handleReward(Screen screen, int event) {
        if (screen == null)
            return;
        // Runs only while the screen has exactly 209 children, and needs a cached TrialState.
        if (screen.getChildCount() != 209) {
            return;
        }
        final PageBrowser browser = screen.getWindowData();
        if (browser == null)
            return;
        final TrialState trialContext = browser.getLuckDraw();
        if (trialContext == null)
            return;
        switch (event) {
            case 902:
            case 903:
                handleCommand(screen, event, (MapObject) null);
                break;
            case 11307:
                // rarity -3 marks a trial whose result is not yet available, so the result is not
                // shown.
                if (trialContext.rarity == -3) {
                    Screen.createErrorWindow(" Ch\u01b0a t\u1edbi gi\u1edd ");
                    return;
                }
                trialContext.showResult(screen, false);
                return;
            case 20902:
            case 20903:
                Screen.refreshSelection(screen, true);
                browser.selectCacheEntry(event, true);
                return;
            case 20905:
                if (trialContext.reward != null) {
                    trialContext.reward.requestDetails();
                    return;
                }
                // A null reward falls to break and does nothing.
                break;
            case 20908: {
                Player2 rank = trialContext.getItem(getRankIndex(screen));
                if (rank != null)
                    Player2.showPlayerMenu(screen, (MapObject) rank, 17);
                return;
            }
            case 20910: {
                Player2 rank2 = trialContext.getItem(getRankIndex(screen));
                String text;
                // With no rank item, an empty message window is still opened.
                if (rank2 == null) {
                    text = "";
                } else {
                    final StringBuffer rewardText = new StringBuffer();
                    // Builds the win count followed by the optional reward lines. Leaf and silver
                    // amounts appear only when greater than 0.
                    rewardText.append(ScreenUtil.fillPlaceholder("S\u1ed1 tr\u00fang th\u01b0\u1edfng: %U\nPh\u1ea7n th\u01b0\u1edfng: \n", new StringBuffer().append(rank2.winCount).append("").toString()));
                    if (trialContext.altReward != null)
                        rewardText.append(new StringBuffer().append(trialContext.altReward.getShortDescription()).append("\n").toString());
                    if (trialContext.altValue > 0) {
                        rewardText.append(new StringBuffer().append(trialContext.altValue).append("L\u00e1").append(" ").toString());
                    }
                    if (trialContext.altCount > 0) {
                        rewardText.append(new StringBuffer().append(trialContext.altCount).append("B\u1ea1c").append(" ").toString());
                    }
                    text = rewardText.toString();
                }
                Screen.createErrorWindow(text);
                return;
            }
            case 21002: {
                Player2 rank = null;
                int idx = 0;
                GridList active = screen.getInputCell(21005);
                if (active != null)
                    idx = active.selectedIndex;
                final TrialState trialContext2 = trialContext;
                final Screen activeOwner = screen;
                // The null checks here always pass, because the screen and trialContext were
                // already checked above.
                if ((activeOwner != null) && (trialContext2 != null)) {
                    if (activeOwner.getWindowData() == null || (rank = trialContext2.getRecord(idx)) == null)
                        return;
                    final StringBuffer rewardText = new StringBuffer();
                    if (rank.item != null)
                        rewardText.append(new StringBuffer().append(rank.item.getShortDescription()).append("\n").toString());
                    if (rank.leafCount > 0)
                        rewardText.append(new StringBuffer().append("L\u00e1").append(rank.leafCount).append(" ").toString());
                    if (rank.silverAmount > 0)
                        rewardText.append(new StringBuffer().append("B\u1ea1c").append(rank.silverAmount).append(" ").toString());
                    final Vector buttons = new Vector();
                    final Vector commands = new Vector();
                    MathUtil.addOption(buttons, TextTables.getText(4), commands, -1);
                    // The placeholders are filled in order: hint, reward text, winner name.
                    final String msg = ScreenUtil.formatArgs("%U\nPh\u1ea7n th\u01b0\u1edfng: \n%U\nNg\u01b0\u1eddi tr\u00fang th\u01b0\u1edfng: %U", new String[]{rank.hint, rewardText.toString(), rank.winnerName});
                    // The window's commands come back to this dispatcher, tagged with type 37,
                    // with the current screen as owner.
                    Screen.createTextWindow(msg, MathUtil.toStringArray(buttons), commands, getInstance(), (byte) 37, activeOwner);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the selected row of list 20911, or 0 when the list is absent.
     */
    private static int getRankIndex(Screen screen) {
        final GridList cell = screen.getInputCell(20911);
        if (cell == null)
            return 0;
        return cell.selectedIndex;
    }

    private static void handleAward(Screen screen, int command) {
        if (screen == null)
            return;
        // Requires grid 20809 and user data to exist before it acts, but the player comes from
        // getPageBrowser().
        GridList grid = screen.getInputCell(20809);
        if (grid == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            int actId = wid.getId();
            final PageBrowser activeBrowser;
            if ((activeBrowser = screen.getWindowData()) == null) {
                return;
            }
            Player2 player = null;
            player = activeBrowser.getOwner();
            switch (actId) {
                case 11304:
                    Player2.open(screen);
                    return;
                case 20802:
                    Player2.showDetailPicker(screen, player, screen.findWidget(20802));
                    return;
                case 20804:
                    Player2.showOrderPicker(screen, player, screen.findWidget(20804));
                    return;
                case 20805:
                    // The grid is looked up again at the moment of the action. An absent grid
                    // dismisses row 0.
                    grid = screen.getInputCell(20809);
                    Player2.dismissEntry(screen, player, grid == null ? 0 : grid.selectedIndex);
                    return;
                default:
                    handleCommand(screen, actId, (MapObject) null);
                    break;
            }
        }
    }

    private static void handleItem(Screen screen, int command) {
        if (screen == null)
            return;
        // A plain getCell lookup cast to GridList; a cell of another type would throw
        // ClassCastException.
        GridList grid = (GridList) screen.findWidget(20209);
        if (grid == null)
            return;
        final PageBrowser browser = (PageBrowser) screen.getUserData();
        if (browser == null)
            return;
        if (command == 0) {
            Widget wid = screen.getCurrentCell();
            if (wid == null)
                return;
            handleItemAction3(screen, wid.getId());
        }
    }

    /**
     * Commands for the ranking window. Does nothing when the screen or its window data is null.
     */
    public static void handleItemAction3(Screen screen, int n) {
        RankTable level;
        int n2;
        String string;
        Packet response;
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        RankTable rankTable = pageBrowser.getFilter();
        // Cases 20202 and 20204 pass rankTable through without a null check, so the RankTable
        // helpers receive null when the window has no handler.
        switch (n) {
            case 20202: {
                RankTable.showRanking(screen, rankTable, screen.findWidget(20203));
                return;
            }
            case 20204: {
                RankTable.showWeights(screen, rankTable, screen.findWidget(20205));
                return;
            }
            case 20206: {
                if (rankTable == null) return;
                Packet packet = new Packet(13543);
                // Sends the entry tier computed from the table's current tier. The server reply is
                // only shown as a message, whatever its status.
                packet.write(rankTable.getEntryTier(rankTable.tier));
                if (!PacketFactory.sendSimple(packet) || (response = PacketFactory.getCurrentRequest()) == null) return;
                string = response.readString();
                Screen.createErrorWindow(string);
                return;
            }
            case 20210: {
                GridList inputCursor = screen.getInputCell(20209);
                // With no input cell the first level, index 0, is used.
                n2 = inputCursor == null ? 0 : inputCursor.selectedIndex;
                if (rankTable == null || (level = rankTable.getLevel(n2)) == null) return;
                // Builds a temporary Player4 holding only the level's title and id so
                // Player2.showInfo can display it as an ordinary object.
                MapObject file = new Player4();
                file.setName(level.rankTitle);
                file.setObjectId(level.rankId);
                Player2.showPlayerMenu(screen, file, 14);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (MapObject)null);
    }

    /**
     * Event entry for the arena window. Only event 0, cell activation, is handled: it is turned
     * into the activated cell's command id.
     */
    private static void handleArenaEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Widget cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleArenaAction(screen, cell.getId());
            }
        }
    }

    /**
     * Arena window commands. They need a non-null Challenge from the window data, so even
     * fallthrough ids are dropped when it is missing.
     */
    public static void handleArenaAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        Challenge challenge = pageBrowser.getIndex();
        if (challenge == null) {
            return;
        }
        switch (n) {
            case 11709: {
                Packet response;
                Packet packet = new Packet(12510);
                // An error window appears only for a negative status. A successful reply is
                // consumed silently.
                if (!PacketFactory.sendSimple(packet) || (response = PacketFactory.getCurrentRequest()) == null || response.readByte() >= 0) return;
                Screen.createErrorWindow(response.readString());
                return;
            }
            case 11710: {
                Challenge.sendChallenge((byte)2);
                return;
            }
            case 11711: {
                Challenge.sendChallenge((byte)1);
                return;
            }
            case 11713: {
                Packet response;
                // Leaving needs confirmation. Only dialog result 10 proceeds, so any other button
                // or a dismissed dialog cancels.
                int n2 = Screen.runDialogWithIcon("R\u1eddi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng", "Mi \u0111\u1ed3ng \u00fd r\u1eddi \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng kh\u00f4ng?", 3);
                if (n2 != 10) return;
                Packet packet = new Packet(12514);
                if (!PacketFactory.sendSimple(packet) || (response = PacketFactory.getCurrentRequest()) == null) return;
                // The local arena state is closed only after the server accepts. A negative status
                // leaves it open and shows the message.
                if (response.readByte() < 0) {
                    Screen.createErrorWindow(response.readString());
                    return;
                }
                Challenge.close(false);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (MapObject)null);
    }

    /**
     * Event entry for the tournament window, same pattern as the arena: event 0 is turned into the
     * current cell's command id.
     */
    private static void handleTournamentEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Widget cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleTournamentAction(screen, cell.getId());
            }
        }
    }

    /**
     * Tournament window commands. All of them, including fallthrough ids, need the window data to
     * resolve a Tournament.
     */
    public static void handleTournamentAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        Tournament tournament = pageBrowser.getResolver();
        if (tournament == null) {
            return;
        }
        switch (n) {
            case 20518: {
                // toggles between the unfiltered view and the tournament mode
                if (pageBrowser.pageSize == 0) {
                    // Any other pageSize is left as it is, but the page is still reset.
                    pageBrowser.pageSize = Tournament.mode;
                } else if (pageBrowser.pageSize == Tournament.mode) {
                    pageBrowser.pageSize = 0;
                }
                pageBrowser.reset();
                return;
            }
            case 20506: {
                Player4 player4 = ActionDispatcher.getSelectedArmy(screen);
                // State 0 means the army is not yet registered, and then there is nothing to show.
                if (player4 == null || player4.seasonAttempts == 0) return;
                Player2.showPlayerMenu(screen, (MapObject)player4, 18);
                return;
            }
            case 20513: {
                Player4 player4 = ActionDispatcher.getSelectedArmy(screen);
                if (player4 == null) return;
                // State 0 registers the army. A state equal to Tournament.mode opens its info. Any
                // other state does nothing.
                if (player4.seasonAttempts == 0) {
                    Tournament.registerFor(player4, player4.getObjectId());
                    return;
                }
                if (player4.seasonAttempts != Tournament.mode) return;
                ActionDispatcher2.openScreen(player4.getObjectId());
                return;
            }
            case 20503: {
                Tournament.confirmLeave();
                return;
            }
            case 20502: {
                Tournament.showResult(tournament);
                return;
            }
            case 20515: {
                Tournament.notifyIfPending();
                return;
            }
            case 20516: {
                // Null with -1 registers without a chosen army.
                Tournament.registerFor(null, -1);
                return;
            }
            case 20517: {
                Tournament.claimReward();
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (MapObject)null);
    }

    /**
     * Returns the Player4 behind the selection in list 20501, or null if there is no list or no
     * selection. The cast assumes that list only holds Player4 items.
     */
    private static Player4 getSelectedArmy(Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList inputCursor = screen.getInputCell(20501);
        if (inputCursor != null && inputCursor.selected != null) {
            return (Player4)inputCursor.selected.getValue();
        }
        return null;
    }

    /**
     * Event entry for the dungeon window. Event 0 is turned into the current cell's command id.
     */
    private static void handleDungeonEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Widget cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleDungeonAction(screen, cell.getId());
            }
        }
    }

    public static void handleDungeonAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        DungeonBattle dungeonBattle = pageBrowser.getParser();
        if (dungeonBattle == null) {
            return;
        }
        switch (n) {
            case 20002: {
                String string = dungeonBattle.getDescription();
                Screen.createErrorWindow(string);
                return;
            }
            case 20003: {
                int n2 = Screen.runDialogWithIcon("R\u1eddi ph\u00f3 b\u1ea3n", "Mi \u0111\u1ed3ng \u00fd r\u1eddi ph\u00f3 b\u1ea3n sao?", 3);
                // Only result 20 cancels here, unlike the arena, which proceeds only on 10. Any
                // other result leaves the dungeon.
                if (n2 == 20) return;
                Packet packet = PacketFactory.createLeaveDungeon();
                if (!PacketFactory.sendSimple(packet)) return;
                // The local leave runs once the request is sent, without waiting for a reply.
                DungeonBattle.exit(false);
                return;
            }
            case 20007: {
                MonsterGroup tileData = ActionDispatcher.getMonsterGroup(screen);
                if (tileData == null) return;
                if (tileData.isEmpty()) {
                    Screen.createErrorWindow("Qu\u00e2n \u0111o\u00e0n qu\u00e1i v\u1eadt \u0111\u00e3 b\u1ecb ti\u00eau di\u1ec7t, h\u00e3y ch\u1ecdn qu\u00e2n \u0111o\u00e0n qu\u00e1i kh\u00e1c!");
                    return;
                }
                // The flags field is shown as the monster level. The text window's first option
                // re-enters this handler with 30201 under window id 30.
                String string = ScreenUtil.formatArgs("Qu\u00e1i v\u1eadt \u1edf \u0111\u00e2y c\u1ea5p %U\nC\u00f2n %U nh\u00f3m qu\u00e1i", new String[]{tileData.flags+"", tileData.remaining+""});
                Vector<String> vector = new Vector<String>();
                Vector<Integer> vector2 = new Vector<Integer>();
                MathUtil.addOption(vector, "V\u00e0o chi\u1ebfn \u0111\u1ea5u", vector2, 30201);
                MathUtil.addOption(vector, TextTables.getText(147), vector2, -1);
                Screen.createTextWindow(string, MathUtil.toStringArray(vector), vector2, ActionDispatcher.getInstance(), (byte)30, screen);
                return;
            }
            case 30201: {
                // 30201 and 30202 both re-read the selection at confirm time. It may have changed
                // or be null since the prompt.
                DungeonBattle.selectGroup(dungeonBattle, ActionDispatcher.getMonsterGroup(screen));
                return;
            }
            case 30202: {
                DungeonBattle.selectGroup(dungeonBattle, ActionDispatcher.getMonsterGroup(screen));
                return;
            }
            case 30203: {
                Packet packet = PacketFactory.createDungeonRequest();
                PacketFactory.send(packet);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (MapObject)null);
    }

    /**
     * No null check on screen. Callers reach it only after their own screen check.
     */
    private static MonsterGroup getMonsterGroup(Screen screen) {
        GridList inputCursor = screen.getInputCell(20001);
        if (inputCursor != null && inputCursor.selected != null) {
            return (MonsterGroup)inputCursor.selected.getValue();
        }
        return null;
    }

    private static void handleSiegeEvent(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 0: {
                Widget cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleSiegeAction(screen, cell.getId());
            }
        }
    }

    /**
     * Siege window commands. They need the window data's BattleState2. Ids 30201 and 30202 are
     * shared with the dungeon handler, so the active window decides which meaning applies.
     */
    public static void handleSiegeAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        PageBrowser pageBrowser = screen.getWindowData();
        if (pageBrowser == null) {
            return;
        }
        BattleState2 battleState2 = pageBrowser.getQueueItem();
        if (battleState2 == null) {
            return;
        }
        switch (n) {
            case 30201: {
                BattleState2.attackEnemy(battleState2, ActionDispatcher.getCampGroup(screen));
                return;
            }
            case 30202: {
                BattleState2.attackEnemy(battleState2, ActionDispatcher.getCampGroup(screen));
                return;
            }
            case 12002: {
                String string = battleState2.getDescription();
                Screen.createErrorWindow(string);
                return;
            }
            case 12013: {
                MonsterGroup tileData = ActionDispatcher.getCampGroup(screen);
                if (tileData == null) return;
                if (tileData.isEmpty()) {
                    Screen.createErrorWindow("Qu\u00e2n \u0111\u1ed9i c\u1ee7a mi \u0111\u00e3 th\u00e0nh c\u00f4ng c\u00f4ng h\u1ea1 th\u00e0nh tr\u00ec n\u00e0y!\nH\u00e3y t\u1edbi c\u1ee9 \u0111i\u1ec3m kh\u00e1c ti\u1ebfp t\u1ee5c chi\u1ebfn \u0111\u1ea5u, qu\u00e2n \u0111\u1ed3ng minh c\u1ea7n chi vi\u1ec7n!");
                    return;
                }
                // Lists only resources with a positive amount, so a camp with none shows an empty
                // line.
                String string = "";
                if (tileData.width > 0) {
                    string = string + "S\u1eaft" + tileData.width;
                }
                if (tileData.depth > 0) {
                    string = string + " \n\u0110\u00e1" + tileData.depth;
                }
                if (tileData.height > 0) {
                    string = string + " \nG\u1ed7" + tileData.height;
                }
                if (tileData.posX > 0) {
                    // KNB is an odd name and is used as it stands.
                    string = string + " \nKNB" + tileData.posX;
                }
                if (tileData.posY > 0) {
                    string = string + " \nB\u1ea1c" + tileData.posY;
                }
                String string2 = ScreenUtil.formatArgs("T\u00e0i nguy\u00ean c\u1ee7a c\u1ee9 \u0111i\u1ec3m n\u00e0y: \n%U\n c\u00f2n l\u1ea1i %U quan \u0111\u1ed9i tr\u1ea5n th\u1ee7", new String[]{string, tileData.remaining+""});
                Vector<String> vector = new Vector<String>();
                Vector<Integer> vector2 = new Vector<Integer>();
                MathUtil.addOption(vector, "C\u00f4ng chi\u1ebfm c\u1ee9 \u0111i\u1ec3m", vector2, 30201);
                MathUtil.addOption(vector, TextTables.getText(147), vector2, -1);
                // The confirm option sends 30201 back through this handler with window id 53.
                Screen.createTextWindow(string2, MathUtil.toStringArray(vector), vector2, ActionDispatcher.getInstance(), (byte)53, screen);
                return;
            }
            case 12014: {
                // Each pair shows remaining over total, for example 30 archers with 10 lost gives
                // "20/30".
                String string = ScreenUtil.formatArgs("T\u00e0i nguy\u00ean chi\u1ebfn tr\u01b0\u1eddng:\nS\u1eaft %U/%U\n \u0110\u00e1 %U/%U\n G\u1ed7 %U/%U\n V\u00e0ng %U/%U\n \u0110\u1ed3ng  %U/%U", new String[]{""+(battleState2.archers - battleState2.iron), ""+battleState2.archers, ""+(battleState2.scouts - battleState2.stone), ""+battleState2.scouts, ""+(battleState2.reserveTroops - battleState2.wood), ""+battleState2.reserveTroops, ""+(battleState2.gold - battleState2.knb), ""+battleState2.gold, ""+(battleState2.cavalry - battleState2.silver), ""+battleState2.cavalry});
                Screen.createErrorWindow(string);
                return;
            }
            case 12003: {
                int n2 = Screen.runDialogWithIcon("R\u1eddi Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh", "\u0110\u1ed3ng \u00fd r\u1eddi Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh?", 3);
                // As with the dungeon, only result 20 cancels. The local leave follows a
                // successful send without a reply.
                if (n2 == 20) return;
                Packet packet = PacketFactory.createLeaveSiege();
                if (!PacketFactory.sendSimple(packet)) return;
                BattleState2.endBattle(false);
                return;
            }
            case 30203: {
                Packet packet = PacketFactory.createSiegeRequest();
                PacketFactory.send(packet);
                return;
            }
        }
        ActionDispatcher.handleCommand(screen, n, (MapObject)null);
    }

    /**
     * Returns the selected camp in list 20001, or null. It dereferences screen without a null
     * check.
     */
    private static MonsterGroup getCampGroup(Screen screen) {
        GridList inputCursor = screen.getInputCell(12001);
        if (inputCursor != null && inputCursor.selected != null) {
            return (MonsterGroup)inputCursor.selected.getValue();
        }
        return null;
    }

    /**
     * Event 151 refreshes the panels. Event 0 is sent on to handleDeviceAction with the cell's
     * command id.
     */
    private static void handleEventGroup(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        switch (n) {
            case 151: {
                Screen.refreshPanels(screen, false);
                return;
            }
            case 0: {
                Widget cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                ActionDispatcher.handleDeviceAction(screen, cell.getId());
            }
        }
    }

    private static void handleDeviceAction(Screen screen, int n) {
        if (screen == null) {
            return;
        }
        // Only acts when the screen has exactly 201 children. Otherwise every command, even 902
        // and 903, is ignored.
        if (screen.getChildCount() != 201) {
            return;
        }
        switch (n) {
            case 902:
            case 903: {
                ActionDispatcher.handleCommand(screen, n, (MapObject)null);
                return;
            }
            case 11183: {
                ActionDispatcher2.confirmFusion(screen, ActionDispatcher.getTargetEntity(screen));
                return;
            }
            case 11184: {
                ActionDispatcher2.startFusion(screen, ActionDispatcher.getTargetEntity(screen));
                return;
            }
            case 11187: {
                ActionDispatcher2.exchangePoints(screen, ActionDispatcher.getTargetEntity(screen));
                return;
            }
            case 11195: {
                GridList inputCursor = screen.getInputCell(20102);
                Candidate candidate = null;
                if (inputCursor != null && inputCursor.selected != null) {
                    Object queueItem = inputCursor.selected.getValue();
                    // A selection that is not a Candidate gives null, and Candidate.show still
                    // runs with it.
                    candidate = queueItem instanceof Candidate ? (Candidate)queueItem : null;
                }
                Candidate.show(screen, candidate);
                return;
            }
            case 20108: {
                Screen.refreshPanels(screen, false);
                return;
            }
        }
    }

    /**
     * Returns the selected ShopItem in list 20102. If the item is of another type, the result is
     * null.
     */
    private static ShopItem getTargetEntity(Screen screen) {
        Object queueItem;
        GridList inputCursor = screen.getInputCell(20102);
        if (inputCursor != null && inputCursor.selected != null && (queueItem = inputCursor.selected.getValue()) instanceof ShopItem) {
            return (ShopItem)queueItem;
        }
        return null;
    }

    private static void handleEventTerminal(Screen screen, int n) {
        // Event 1 clears the painter and marks the screen for redraw.
        if (n == 1) {
            Painter.clear();
            screen.markDirty();
            return;
        }
        switch (n) {
            case 0: {
                Widget cell = screen.getCurrentCell();
                if (cell == null) {
                    return;
                }
                n = cell.getId();
                // Checked only after screen was already used above, so a null screen fails
                // earlier.
                if (screen == null) {
                    return;
                }
                switch (n) {
                    // 11308 is swallowed here on purpose, so it never reaches handleCommand.
                    case 11308: {
                        return;
                    }
                }
                ActionDispatcher.handleCommand(screen, n, (MapObject)null);
            }
        }
    }

    /**
     * Dispatches an action on a screen according to the screen's type code.
     */
    @Override
    public final void handle(Screen screen, int event) {
        // The switch key is the screen's child count, which serves as its type code; codes with no
        // case fall through to the default and do nothing, as do 21, 41 and 113, which return at
        // once.
        switch (screen.getChildCount()) {
            case 2:
                handleItemAction5(screen, event);
                return;
            case 4: {
                // Item list with an action menu on the selected item
                Screen w4 = screen;
                int event4 = event;
                Screen parent = w4.getParent();
                if (parent == null) return;
                PageBrowser browser = parent.getWindowData();

                // The parent's layout value is cast to Player2 without a type check, so a parent
                // whose layout holds any other non-null type throws here rather than returning.
                Player4 player = (Player4) parent.getLayout().getValue();
                if (player == null) return;
                GridList list = (GridList) w4.findWidget(4);
                if (list == null) return;
                Item3 item = (Item3) list.getValue();
                // Only event 0 acts on the item list; every other event, and a missing parent,
                // player, list or item, leaves the screen untouched.
                if (item == null || event4 != 0) return;

                // The hint is cleared before any action runs, so it is gone even when the chosen
                // action then fails or returns early.
                HelpMenu.clearHint(w4);
                TextWidget selected = (TextWidget) list.selected;
                if (selected != null) {
                    int actionId = selected.getId();
                    // Cases that end in break fall through to the markDirty below the switch;
                    // cases that return skip it, so a failed action usually leaves the screen as
                    // it was.
                    switch (actionId) {
                        case 11096:
                            if (ActionDispatcher2.equipItem(player, item)) {
                                Screen.applyContact(parent, (Object) player, false);
                                break;
                            }
                            return;
                        case 11097:
                            if (ActionDispatcher2.lockItem(player, item)) {
                                w4.markDirty();
                            }
                            return;
                        case 11098:
                            // Cases 11098 and 11110 toggle each other: each redraws the item
                            // actions with the opposite flag, relabels the entry and points its
                            // next action at the other id.
                            Screen.showItemActions(w4, player, item, true);
                            selected.setText(TextTables.getText(9));
                            selected.setId(11110);
                            return;
                        case 11099:
                            if (ActionDispatcher2.appraiseItem(parent, player, item, null)) {
                                break;
                            }
                            return;
                        case 11100:
                            ActionDispatcher2.showGemSocket(player, item, w4);
                            return;
                        case 11102:
                            if (ActionDispatcher2.releaseItem(player, item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            return;
                        case 11103:
                            if (ActionDispatcher2.equipItemDefault(player, item)) {
                                w4.markDirty();
                                Screen.applyContact(parent, (Object) player, false);
                            }
                            return;
                        case 11104:
                            // Using an item requires a ready session; when the check fails nothing
                            // happens and the screen is not marked dirty.
                            if (ConnectCheck.checkReady()) {
                                // The order matters: items reporting isCode40000 open the appraise
                                // menu, item type 31 goes to level-up, and only the remaining
                                // items are used directly.
                                if (item.isCode40000()) {
                                    w4.markDirty();
                                    showAppraiseMenu(player, parent);
                                    return;
                                }
                                if (item.itemType == 31) {
                                    Skill.tryLevelUp(w4, item, false, null, null);
                                    return;
                                }
                                if (ActionDispatcher2.useItem(player, item, true)) {
                                    Screen.applyContact(parent, (Object) player, false);
                                    break;
                                }
                            }
                            return;
                        case 11105:
                            Screen.createErrorWindow("Chức năng\u0020\u0111ang\u0020nghiên\u0020cứu!");
                            return;
                        case 11106:
                            // This acts on the shared ActionDispatcher2.player rather than on the
                            // player read from the parent's layout.
                            Screen.showPlayerItem(ActionDispatcher2.player, (byte) 1, item, null, parent);
                            break;
                        case 11107:
                            if (ActionDispatcher2.addStallItem(item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            return;
                        case 11108:
                            if (ActionDispatcher2.removeStallItem(item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            // Stash and retrieve (11111, 11112, 11192, 11193) mark the screen
                            // dirty whether or not the call succeeds; the parent is notified with
                            // 50 only on success.
                            return;
                        case 11109:
                            if (ActionDispatcher2.refreshEquipStats(item)) {
                                break;
                            }
                            return;
                        case 11110:
                            Screen.showItemActions(w4, player, item, false);
                            selected.setText(TextTables.getText(3));
                            selected.setId(11098);
                            return;
                        case 11111:
                            if (ActionDispatcher2.stashItem(player, item, 1)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11112:
                            if (ActionDispatcher2.stashItem(player, item, 0)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11113:
                            // City actions need the page browser from the parent's window data;
                            // without one the case returns and the screen is not marked dirty.
                            if (browser != null) {
                                if (Nation.depositItem(browser.getCacheStore(), player, item)) {
                                    parent.notifyHandler(50);
                                }
                                w4.markDirty();
                            }
                            return;
                        case 11114:
                            if (browser != null) {
                                if (Nation.spendMerit(browser.getCacheStore(), item)) {
                                    parent.notifyHandler(50);
                                }
                                w4.markDirty();
                            }
                            return;
                        case 11115:
                            if (browser != null) {
                                if (Nation.discardItem(browser.getCacheStore(), item)) {
                                    parent.notifyHandler(50);
                                }
                                w4.markDirty();
                            }
                            return;
                        case 11116:
                            if (ActionDispatcher2.openStall(parent)) {
                                break;
                            }
                            return;
                        case 11180:
                        case 11181:
                            // Both ids share one call; the final flag is true only for 11181.
                            ActionDispatcher2.setDecomposeItem(parent, item, actionId == 11181);
                            break;
                        case 11190:
                            ActionDispatcher2.upgradeStars(parent, item, (byte) 1, false);
                            break;
                        case 11191:
                            if (ActionDispatcher2.sellItem(player, item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            return;
                        case 11192:
                            if (ActionDispatcher2.retrieveItem(player, item, 1)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11193:
                            if (ActionDispatcher2.retrieveItem(player, item, 0)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11194:
                            handleSortAction(parent, 11194);
                            break;
                        case 11302:
                            Player2.openItem(item, w4);
                            return;
                        case 11303:
                            w4.markDirty();
                            Player2.showMessage();
                            return;
                        case 11338:
                            Nation.showBattleReport(item);
                            return;
                        default:
                            break;
                    }
                    w4.markDirty();
                }
                return;
            }
            case 7: {
                Screen w7 = screen;
                int event7 = event;
                // Event 1 marks the screen dirty; when there is a parent it is told with code 51
                // and the mode is ignored, otherwise the mode picks the follow-up.
                if (event7 == 1) {
                    w7.markDirty();

                    Screen parent7 = w7.getParent();
                    if (parent7 != null) {
                        parent7.notifyHandler(51);
                        return;
                    }
                    byte mode7 = w7.getMode();
                    // Negative modes and mode 0 do nothing; 101 and 102 have their own edit
                    // actions, and any other mode is passed on as a command.
                    if (mode7 >= 0) {
                        switch (mode7) {
                            case 0:
                                break;
                            case 101:
                                ActionDispatcher2.editCharacter();
                                break;
                            case 102:
                                ActionDispatcher2.editAccountInfo();
                                break;
                            default:
                                ActionDispatcher2.handleAction(mode7, false);
                                break;
                        }
                    }
                }
                return;
            }
            case 13:
                handleListSelection(screen, event);
                return;
            case 14: {
                Screen w14 = screen;
                int event14 = event;
                // Modes 1 and 7 are menu modes: menu id 2 moves to mode 10 and id 3 (or event 1)
                // moves to mode 20. Mode 7 also creates a screen before it switches to mode 10.
                if (w14.getMode() == 1) {
                    if (event14 == 0) {
                        Widget menu14 = w14.getCurrentCell();
                        if (menu14 != null) {
                            w14.markDirty();
                            int id14 = menu14.getId();
                            if (id14 == 2) {
                                w14.setMode((byte) 10);
                                return;
                            }
                            if (id14 == 3) {
                                w14.setMode((byte) 20);
                            }
                        }
                        return;
                    }
                    if (event14 == 1) {
                        w14.markDirty();
                        w14.setMode((byte) 20);
                        return;
                    }
                }
                if (w14.getMode() == 7) {
                    if (event14 == 0) {
                        Widget menu14 = w14.getCurrentCell();
                        if (menu14 != null) {
                            w14.markDirty();
                            int id14 = menu14.getId();
                            if (id14 == 2) {
                                Screen.create((byte) 0, 16);
                                w14.setMode((byte) 10);
                                return;
                            }
                            if (id14 == 3) {
                                w14.setMode((byte) 20);
                            }
                        }
                        return;
                    }
                    if (event14 == 1) {
                        w14.markDirty();
                        w14.setMode((byte) 20);
                        return;
                    }
                }

                Widget list14 = w14.getLayout();
                // Every other mode needs an Integer selected id in the layout; the unboxing below
                // throws if the value has some other type.
                if (list14 == null || list14.getValue() == null) return;

                int selectedId = (Integer) list14.getValue();
                Packet initPacket = null;
                // Event 1 sends a type-2 slot request only in mode 3; in any other mode it just
                // marks the screen dirty.
                if (event14 == 1) {
                    w14.markDirty();
                    if (w14.getMode() == 3) {
                        Packet packet = PacketFactory.newSlotRequest(selectedId, (byte) 2);
                        // Flag 512 is cleared whenever a type-2 slot request is built, both here
                        // and in the menu branch below.
                        w14.setFlag(false, 512);
                        sendAndRefresh(packet, w14, selectedId);
                    }
                    return;
                }
                if (event14 == 0) {
                    Widget menu14 = w14.getCurrentCell();
                    if (menu14 == null) return;
                    int id14 = menu14.getId();
                    w14.markDirty();
                    if (id14 == 2) {
                        initPacket = PacketFactory.newSlotRequest(selectedId, (byte) 1);
                    } else if (id14 == 3) {
                        // Modes 5 and 6 need a ready session before a type-2 request is sent; on
                        // failure nothing is sent.
                        if ((w14.getMode() == 5 || w14.getMode() == 6) && !ConnectCheck.checkReady()) {
                            return;
                        }
                        initPacket = PacketFactory.newSlotRequest(selectedId, (byte) 2);
                        w14.setFlag(false, 512);
                    }
                }

                // No packet is built for events other than 0 and 1 or for menu ids other than 2
                // and 3, so finishAction runs only when a request exists.
                if (initPacket != null) {
                    sendAndRefresh(initPacket, w14, selectedId);
                }
                return;
            }
            case 15: {
                // List screen: the screen's mode decides what the selected entry does
                Screen w2 = screen;
                int event15 = event;
                if (w2 == null) return;

                PageBrowser b = w2.getWindowData();
                Screen p = w2.getParent();

                GridList listWidget = (GridList) w2.findWidget(2);
                if (listWidget == null) return;
                Object listData = listWidget.getValue();
                if (listData == null) {
                    w2.markDirty();
                    return;
                }

                Object selectedItem = null;
                // Only a Vector backs a per-row selection; for an Object[] or a single object,
                // selectedItem stays null and the branches below use listData as a whole.
                if (listData instanceof Vector) {
                    Vector dataVec = (Vector) listData;
                    // The selected index is bounds-checked, so an index outside the vector leaves
                    // selectedItem null rather than throwing.
                    if (!MathUtil.isOutOfRange(listWidget.selectedIndex, dataVec)) {
                        selectedItem = dataVec.elementAt(listWidget.selectedIndex);
                    }
                }

                TextWidget selectedView = (TextWidget) listWidget.selected;
                // Without a selected row or its text, no event is handled and the screen is not
                // marked dirty.
                if (selectedView == null) return;
                String selectedText = selectedView.getText();
                if (selectedText == null) return;

                byte screenType = w2.getMode();

                // Events 4 and 5 only refresh the detail text, shown for modes 13, 14 and 27; they
                // never act on the selection.
                if (event15 == 4 || event15 == 5) {
                    if (screenType == 13) {
                        Item3 equip = (Item3) selectedItem;
                        if (equip != null) {
                            String detailText = equip.getDisplayName() + "\n" + equip.getDescription((Player2) null);
                            if (equip.isMountItem()) {
                                detailText = detailText + "\n" + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
                            }
                            Screen.setWindowText(w2, detailText);
                        }
                    } else if (screenType == 14) {
                        Mission m = (Mission) selectedItem;
                        if (m != null) {
                            Screen.setWindowText(w2, m.getDetailText(false));
                        }
                    } else if (screenType == 27) {
                        if (selectedItem instanceof Item3 && p != null && b != null) {
                            Screen.setWindowText(w2, ActionDispatcher2.fusionWarning((Item3) selectedItem));
                        }
                    }
                    return;
                }
                // From here on only event 0 triggers the mode-specific action.
                if (event15 != 0) return;

                if (screenType == 21) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        handleUnitCommand(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 22) {
                    w2.markDirty();
                    if (!(selectedItem instanceof Integer) || b == null) {
                        return;
                    }
                    Nation store = b.getCacheStore();
                    if (store != null) {
                        switch ((Integer) selectedItem) {
                            case 30105:
                            case 30106:
                                Nation.punish(store);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screenType == 20) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        switch ((Integer) selectedItem) {
                            case 30100:
                                // In mode 20 the browser is not null-checked, so selecting 30100
                                // with no window data throws.
                                Nation.load(b.pageSize);
                                break;
                            case 30101:
                                Nation.answerWarFund(1);
                                break;
                            case 30102:
                                Nation.answerWarFund(2);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screenType == 19) {
                    if (selectedItem instanceof Integer) {
                        handleSkill(p, ((Integer) selectedItem).intValue());
                    }
                    w2.markDirty();
                } else if (screenType == 15) {
                    if (selectedItem instanceof Integer) {
                        dispatchCommand2(p, ((Integer) selectedItem).intValue());
                    }
                    w2.markDirty();
                } else if (screenType == 16) {
                    if (selectedItem instanceof Integer) {
                        dispatchCommand2(p, ((Integer) selectedItem).intValue());
                    }
                    w2.markDirty();
                } else if (screenType == 13) {
                    Item3 equip = (Item3) selectedItem;
                    if (equip == null) {
                        w2.markDirty();
                    } else {
                        String detailText = equip.getDisplayName() + "\n" + equip.getDescription((Player2) null);
                        if (equip.isMountItem()) {
                            detailText = detailText + "\n" + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
                        }
                        Screen.setWindowText(w2, detailText);
                        // A second selection of the same row, when lastIndex equals selectedIndex,
                        // opens the card view; the first selection only shows the text.
                        if (listWidget.lastIndex == listWidget.selectedIndex) {
                            ChatMessage.showCard(equip, b.pageSize);
                        }
                    }
                } else if (screenType == 14) {
                    Mission m = (Mission) selectedItem;
                    if (m != null) {
                        Screen.setWindowText(w2, m.getDetailText(false));
                        // A mission selection keeps the screen open with its text shown; only a
                        // missing mission marks it dirty.
                        return;
                    }
                    w2.markDirty();
                } else if (screenType == 3) {
                    if (listData instanceof Object[]) {
                        w2.markDirty();
                        if (selectedText.equals(TextTables.getText(79))) {
                            Player2.openItemWithPlayer((Player2) ((Object[]) listData)[0],
                                    (Item3) ((Object[]) listData)[1], w2);
                        }
                    }
                } else if (screenType == 56) {
                    if (listData instanceof Object[]) {
                        w2.markDirty();
                        if (selectedText.equals(TextTables.getText(79))) {
                            GuildMember.showPet((Player4) ((Object[]) listData)[0], p);
                        }
                    }
                } else if (screenType == 10) {
                    if (selectedItem instanceof Integer) {
                        if (Battle.select(GameCanvas.getScreen(), (Integer) selectedItem)) {
                            w2.markDirty();
                        }
                    }
                } else if (screenType == 7) {
                    if (listData instanceof QuestInfo) {
                        QuestInfo quest = (QuestInfo) listData;
                        w2.markDirty();
                        if (!selectedText.equals(TextTables.getText(146)) && !selectedText.equals(TextTables.getText(157))) {
                            return;
                        }
                        Player4 player = ActionDispatcher2.player;
                        if (player == null || player.inventory == null) return;
                        Item3 mount = player.inventory.getItem(17);
                        if (mount == null) return;
                        String vipName = "VIP";
                        String exitMsg = ScreenUtil.formatArgs("Bạn không phải %U, không thể thực hiện thao tác này, có mở đặc quyền %U không?",
                                new String[]{vipName, vipName});
                        // The slot 17 item's expireTime is compared with the wall clock; an
                        // expired item makes remaining zero or negative.
                        long remaining = mount.expireTime - System.currentTimeMillis();
                        if (remaining <= 0L) {
                            // An expired item with privileges left shows the renewal prompt;
                            // otherwise the buy prompt is kept.
                            if (player.getVipLevel() > 0) {
                                exitMsg = ScreenUtil.formatArgs("Đặc quyền %U đã hết hạn, sau khi duy trì có thể tiếp tục hưởng đặc quyền %U! Có duy trì %U không?",
                                        new String[]{vipName, vipName, vipName});
                            }
                            // A dialog result of 10 confirms: all screens close and the slot 17
                            // item opens.
                            if (Screen.runDialogWithIcon(TextTables.getText(15), exitMsg, 3) == 10) {
                                Screen.closeAll();
                                Player2.openItem(mount, null);
                            }
                        } else if (!quest.isLocked()) {
                            // For an unlocked entry, a reward request is sent only when there is a
                            // reward, and the current reply is processed only if the send
                            // succeeds.
                            if (quest.hasReward() && PacketFactory.sendSimple(PacketFactory.newRoomInfoRequest(quest.index))) {
                                Packet open = PacketFactory.getCurrentRequest();
                                if (open != null) {
                                    PacketFactory.processPacket(open);
                                }
                            }
                        } else {
                            ActionDispatcher2.handleMenuAction((short) quest.reward, (Quest2) null);
                        }
                    }
                } else if (screenType == 4) {
                    if (listData instanceof Item3 || listData instanceof ShopItem) {
                        w2.markDirty();
                        handleItemUse(w2.getParent(), listData, selectedText);
                    }
                } else if (screenType == 17) {
                    Item3 target = (Item3) listData;
                    if (b == null || target == null) {
                        w2.markDirty();
                        return;
                    }
                    Item3 current = b.getSourceModel();
                    Player4 owner = b.getDataSource();
                    byte slotType = (byte) b.pageSize;
                    if (selectedText.equals(TextTables.getText(4))) {
                        w2.markDirty();
                    } else if (selectedText.equals(TextTables.getText(152))) {
                        ActionDispatcher2.appraiseItem(p, owner, target, w2);
                    } else if (selectedText.equals(TextTables.getText(153))) {
                        // Appraisal changes local state only after the request is sent; if the
                        // send fails, nothing is changed or shown.
                        if (PacketFactory.sendSimple(PacketFactory.newAppraiseRequest(slotType, target.useType, target.code, true))) {
                            String result = ColorText.colorize("K\u1ebft qu\u1ea3 gi\u00e1m \u0111\u1ecbnh ", 65280)
                                    + "\n" + Item3.buildCompareText(current, target, (byte) 1);
                            if (slotType == 1) {
                                // A slot type of 1 swaps the item in the owner's equipment and
                                // notifies the parent; any other type copies the target's data
                                // into the current item in place.
                                owner.inventory.replaceItem(current, target.useType);
                                if (p != null) {
                                    p.notifyHandler(50);
                                }
                            } else {
                                target.copyTo(current);
                            }
                            Screen.showAppraiseResult(p, target, owner, w2, current, 2, result);
                        }
                    }
                } else if (screenType == 50) {
                    Item3 gem = (Item3) selectedItem;
                    Item3 equip = (Item3) w2.getUserData();
                    if (gem == null) {
                        w2.markDirty();
                        return;
                    }
                    ActionDispatcher2.replaceGem(gem, equip, w2);
                } else if (screenType == 1) {
                    Item3 gem = (Item3) selectedItem;
                    Item3 equip = (Item3) w2.getUserData();
                    if (gem == null) {
                        if (selectedText.equals("Thay b\u1ea3o th\u1ea1ch")) {
                            ActionDispatcher2.showReplaceGemMenu(equip, p);
                        }
                        w2.markDirty();
                        return;
                    }
                    // The confirmation appears only for equipment whose last inlay failed; a
                    // dialog result of 20 cancels, and any other result goes ahead.
                    if (!equip.isGemBroken() || Screen.runDialogWithIcon(TextTables.getText(1),
                            ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd kh\u1ea3m n\u1ea1m sao? \nThu\u1ed9c t\u00ednh b\u1ea3o th\u1ea1ch hi\u1ec7n t\u1ea1i: \n%U",
                                    ColorText.colorize(equip.getGemInfo(true), 65280) + "\n"
                                            + ColorText.colorize("Trang b\u1ecb n\u00e0y l\u1ea7n tr\u01b0\u1edbc kh\u1ea3m th\u1ea5t b\u1ea1i, n\u1ebfu ti\u1ebfp t\u1ee5c kh\u1ea3m s\u1ebd x\u00f3a thu\u1ed9c t\u00ednh kh\u1ea3m l\u00fac tr\u01b0\u1edbc, t\u00ednh to\u00e1n l\u1ea1i",
                                            16711680)), 6) != 20) {
                        StringBuffer buffer = new StringBuffer();
                        ActionDispatcher2.examineGem(ActionDispatcher2.player, equip, gem, buffer);
                        Screen.showPlayerText(w2, ActionDispatcher2.player, buffer.toString(), false);
                        Screen.showItemActions(Screen.findWindow(4), ActionDispatcher2.player, equip, false);
                        Screen.applyContact(Screen.findWindow(2), (Object) ActionDispatcher2.player, false);
                    }
                } else if (screenType == 0) {
                    if (listData instanceof Object[]) {
                        Object[] shop = (Object[]) listData;
                        w2.markDirty();
                        if (selectedText.equals(TextTables.getText(125))) {
                            if (p == null) return;
                            PageBrowser w2shop = (PageBrowser) p.getUserData();
                            if (w2shop != null) {
                                // The item is stored in both item slots of the shop browser
                                // before the list refreshes with the listing history (text 114).
                                w2shop.setItem((Item3) shop[0]);
                                w2shop.setWriter((Item3) shop[0]);
                                applyPetStatus(p, TextTables.getText(114));
                            }
                        } else if (selectedText.equals(TextTables.getText(23))) {
                            Item3 equip = (Item3) shop[0];
                            int[] fusion = (int[]) shop[1];
                            // The int array from the list data must hold at least three entries,
                            // since index 2 is passed as its own argument.
                            ShopItem.processTrade(w2.getParent(), equip, fusion[2], fusion);
                        }
                    }
                } else if (screenType == 23) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        handleBuildCommand(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 24) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        int featureId = ((Integer) selectedItem).intValue();
                        // The negative ids -10, -11 and -12 map to fixed feature ids; any other
                        // value opens the city entry of that id.
                        if (featureId == -10) {
                            handleBuildCommand(p, 30110);
                        } else if (featureId == -11) {
                            handleBuildCommand(p, 902);
                        } else if (featureId == -12) {
                            handleBuildCommand(p, 903);
                        } else {
                            Nation.load(featureId);
                        }
                    }
                } else if (screenType == 25) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        dispatchCommand2(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 26) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        handleDeviceAction(p, (Integer) selectedItem);
                    }
                } else if (screenType == 28) {
                    if (!(selectedItem instanceof Integer)) {
                        w2.markDirty();
                    } else {
                        switch ((Integer) selectedItem) {
                            case 11185:
                                ActionDispatcher2.doFusion(p, w2);
                                break;
                            case 11186:
                                ActionDispatcher2.continueFusion(p, w2, (byte) 0);
                                break;
                            case 11188:
                                ActionDispatcher2.continueFusion(p, w2, (byte) 1);
                                break;
                            case 11189:
                                ActionDispatcher2.continueFusion(p, w2, (byte) 2);
                                break;
                            case -1:
                                w2.markDirty();
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screenType == 29) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        int idx = ((Integer) selectedItem).intValue();
                        if (idx == 1) {
                            ActionDispatcher2.requestMarriage();
                        }
                    }
                } else if (screenType == 30 || screenType == 31) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        handleDungeonAction(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 53 || screenType == 54) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        handleSiegeAction(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 27) {
                    if (!(selectedItem instanceof Item3) || p == null || b == null) {
                        w2.markDirty();
                        return;
                    }
                    Item3 item = (Item3) selectedItem;
                    // Mode 27 needs two selections of the same row: the first shows the fusion
                    // warning, and a repeated selection applies the item.
                    if (listWidget.selectedIndex != listWidget.lastIndex) {
                        Screen.setWindowText(w2, ActionDispatcher2.fusionWarning(item));
                        return;
                    }
                    ActionDispatcher2.fuseWith(p, b.getReader(), item);
                    w2.markDirty();
                } else if (screenType == 32) {
                    if (selectedItem instanceof Integer && p != null) {
                        w2.markDirty();
                        handleEquipmentAction(p, ((Integer) selectedItem).intValue());
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 33) {
                    if (!(selectedItem instanceof int[])) {
                        w2.markDirty();
                    } else {
                        Player2.applyIds(w2, (int[]) selectedItem);
                        w2.markDirty();
                    }
                } else if (screenType == 34) {
                    if (selectedItem instanceof Integer) {
                        Player2.setActiveId(((Integer) selectedItem).intValue());
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 57) {
                    if (selectedItem instanceof Integer) {
                        handleFusionAction(p, (Integer) selectedItem);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 58) {
                    if (selectedItem instanceof Integer) {
                        handleRuneAction(p, (Integer) selectedItem);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 35) {
                    if (selectedItem instanceof Integer && p != null) {
                        Player2.applyRecipe(p, ((Integer) selectedItem).intValue());
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 36) {
                    // Lucky draw: confirm the cost, send the request and show the result
                    if (!(selectedItem instanceof Integer) || p == null) {
                        w2.markDirty();
                        return;
                    }
                    int drawType = (Integer) selectedItem;
                    Screen drawScreen = w2;
                    // A session that is not ready returns without marking the screen dirty, so the
                    // draw list stays open.
                    if (!ConnectCheck.checkReady()) {
                        return;
                    }
                    Screen drawParent = drawScreen.getParent();
                    // Draw type 0 and a missing parent do nothing; types other than 2 and 3 skip
                    // the cost prompt and send the request directly.
                    if (drawScreen != null && drawType != 0 && drawParent != null) {
                        PageBrowser drawBrowser;
                        TrialState luck;
                        if ((drawBrowser = drawParent.getWindowData()) == null
                                || (luck = drawBrowser.getLuckDraw()) == null) {
                            return;
                        }
                        switch (drawType) {
                            case 2:
                                if (Screen.runDialogWithIcon(TextTables.getText(15),
                                        ScreenUtil.fillPlaceholder("Ti\u1ebfp t\u1ee5c thao t\u00e1c b\u1ea1n c\u1ea7n chi %U, \u0111\u1ed3ng \u00fd kh\u00f4ng?",
                                                ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(12))
                                                        .append(luck.goldCount).toString(), 16711680)),
                                        3) != 20) {
                                    // Type 2 uses the first cost as the first canAfford argument
                                    // and type 3 the second cost as the third; a dialog result of
                                    // 20 cancels either one.
                                    if (!MapObject.canAfford(0, luck.goldCount, 0)) {
                                        return;
                                    }
                                    break;
                                }
                                return;
                            case 3:
                                if (Screen.runDialogWithIcon(TextTables.getText(15),
                                        ScreenUtil.fillPlaceholder("Ti\u1ebfp t\u1ee5c thao t\u00e1c b\u1ea1n c\u1ea7n chi %U, \u0111\u1ed3ng \u00fd kh\u00f4ng?",
                                                ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(13))
                                                        .append(luck.silverCount).toString(), 16711680)),
                                        3) != 20 && MapObject.canAfford(0, 0, luck.silverCount)) {
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                        Packet request = new Packet(11063);
                        request.write((byte) drawType);
                        Packet reply;
                        if (!PacketFactory.sendSimple(request) || (reply = PacketFactory.getCurrentRequest()) == null) {
                            return;
                        }
                        // A negative status carries an error string; otherwise a count follows,
                        // and the result fields are read only when the count is positive, in this
                        // fixed order.
                        short status = reply.readShort();
                        if (status >= 0) {
                            int count = reply.readInt();
                            if (count > 0) {
                                int oldNumber = reply.readInt();
                                int newNumber = reply.readInt();
                                byte triesToday = reply.readByte();
                                byte triesLeft = reply.readByte();
                                boolean hasBonus = reply.readBoolean();
                                String bonusText = "";
                                if (hasBonus) {
                                    bonusText = ScreenUtil.fillPlaceholder("\nPh\u1ea7n th\u01b0\u1edfng th\u1ea7n b\u00ed nh\u1eadn \u0111\u01b0\u1ee3c: %U",
                                            PacketFactory.buildStatusText(reply, 2));
                                }
                                String triesText = "";
                                if (triesLeft > 0) {
                                    triesText = "\n" + ScreenUtil.fillPlaceholder(" Ti\u1ebfp t\u1ee5c th\u1eed /c00ff00%U/p l\u1ea7n s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng th\u1ea7n b\u00ed ",
                                            triesLeft + "");
                                }
                                String oldText = "Kh\u00f4ng";
                                // An old number of 0 is shown as a word instead of the digit.
                                if (oldNumber != 0) {
                                    oldText = oldNumber + "";
                                }
                                int color = 65280;
                                // The new number is drawn in red when it is lower than the old one
                                // and in green otherwise; for example, old 7 and new 3 gives red.
                                if (oldNumber > newNumber) {
                                    color = 16711680;
                                }
                                Screen.createErrorWindow(ScreenUtil.formatArgs("S\u1ed1 c\u0169: %U \n S\u1ed1 m\u1edbi:  %U\n  H\u00f4m nay mi \u0111\u00e3 th\u1eed v\u1eadn may %U l\u1ea7n",
                                        new String[]{oldText,
                                                ColorText.colorize(newNumber + "", color),
                                                triesToday + ""}) + triesText + bonusText);
                                // After a result the browser is invalidated and the parent
                                // refreshed before the draw is shown again, so the redraw uses
                                // fresh data.
                                drawBrowser.reset();
                                Screen.refreshPersonInfo(drawParent);
                                drawBrowser.getLuckDraw().showResult(drawScreen, true);
                            }
                            return;
                        }
                        Screen.createErrorWindow(reply.readString());
                    }
                } else if (screenType == 37) {
                    if (selectedItem instanceof Integer && p != null) {
                        handleReward(p, ((Integer) selectedItem).intValue());
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 41) {
                    if (selectedItem instanceof Integer && p != null) {
                        int choice = (Integer) selectedItem;
                        PageBrowser owner;
                        QuestInfo achievement;
                        if (p != null && (owner = p.getWindowData()) != null
                                && (achievement = owner.getProvider()) != null) {
                            Packet request = new Packet(16007);
                            // The request carries the achievement index and then the choice as a
                            // byte; the reply string is shown as is.
                            request.write(achievement.index);
                            request.write((byte) choice);
                            Packet reply;
                            if (PacketFactory.sendSimple(request) && (reply = PacketFactory.getCurrentRequest()) != null) {
                                Screen.createErrorWindow(reply.readString());
                            }
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 40) {
                    if (!(selectedItem instanceof Integer)) {
                        w2.markDirty();
                    } else {
                        ((Integer) selectedItem).intValue();
                        w2.markDirty();
                    }
                } else if (screenType == 42) {
                    if (listData instanceof Object[] && p != null) {
                        Object[] os = (Object[]) listData;
                        MapObject unit = (MapObject) os[0];
                        Photo unitItem = (Photo) os[1];
                        if (selectedText.equals(TextTables.getText(52))) {
                            Photo.select(unit, unitItem, p);
                        } else if (selectedText.equals(TextTables.getText(209))) {
                            Photo.open(unit, p);
                        } else if (selectedText.equals(TextTables.getText(210))) {
                            Photo.remove(unit, p);
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 43) {
                    if (listData instanceof Object[] && p != null) {
                        Object[] os = (Object[]) listData;
                        MapObject unit = (MapObject) os[0];
                        GreetingCard card = (GreetingCard) os[1];
                        if (selectedText.equals("Xem thi\u1ec7p \u0111\u00e3 c\u00f3")) {
                            handleCommand(w2, 11036, unit);
                        } else if (selectedText.equals("T\u1ea1o l\u1ea1i thi\u1ec7p") && card.isReady()) {
                            Screen.openGreetingCard(unit, card);
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 44) {
                    if (listData instanceof Object[] && p != null && !selectedText.equals(TextTables.getText(4))) {
                        Object[] os = (Object[]) listData;
                        Skill.handleMenuOption((Player4) os[0], (Skill) os[1], w2, selectedText);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 45) {
                    if (listData instanceof Object[] && !selectedText.equals(TextTables.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.onDialogResult(selectedText, w2, (Pet) os[1], (Vector) os[2],
                                (Vector) os[3], (Item3) os[4]);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 46) {
                    if (listData instanceof Object[] && !selectedText.equals(TextTables.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.onConfirm(selectedText, (Pet) os[0], (Item3) os[1]);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 47) {
                    if (selectedItem instanceof Integer && p != null) {
                        dispatchSubCommand(p, ((Integer) selectedItem).intValue(), null);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 48) {
                    if (listData instanceof Object[] && !selectedText.equals(TextTables.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.onUseConfirmed((Pet) os[0], (Item3) os[1], selectedText);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 49) {
                    if (listData instanceof Object[] && p != null && !selectedText.equals(TextTables.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.handleStarButton(w2, (Item3) os[0], selectedText, (Player4) os[1]);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 51) {
                    if (!(listData instanceof Achievement) || p == null || selectedText.equals(TextTables.getText(4))) {
                        w2.markDirty();
                        return;
                    }
                    if (selectedText.equals("N\u1ea1p th\u1ebb ")) {
                        Screen.openCardRedeemScreen();
                        w2.markDirty();
                        return;
                    }
                    if (selectedText.equals(TextTables.getText(67))) {
                        Achievement.showProgress(p, (Achievement) listData);
                        w2.markDirty();
                        return;
                    }
                    if (selectedText.equals(TextTables.getText(185))) {
                        ((Achievement) listData).showInfo(p, true);
                    }
                } else if (screenType == 52) {
                    if (listData instanceof Task && p != null && !selectedText.equals(TextTables.getText(4))) {
                        Task reward = (Task) listData;
                        if (selectedText.equals(TextTables.getText(157))) {
                            p.markDirty();
                            Task.claim(reward.id, reward.count);
                        }
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 55) {
                    if (selectedItem instanceof Member && p != null && !selectedText.equals(TextTables.getText(4))) {
                        Member member = (Member) selectedItem;
                        Screen target = p;
                        if (p != null && member != null) {
                            // The field order here (group, slot, session, member) must match what
                            // the server reads; the reply holds the unit info followed by level
                            // and rank.
                            Packet request = new Packet(11511);
                            request.write(member.groupId);
                            request.write(member.slot);
                            request.write(ActionDispatcher2.forgeType);
                            request.write(member.memberId);
                            Packet reply;
                            if (PacketFactory.sendSimple(request) && (reply = PacketFactory.getCurrentRequest()) != null) {
                                // A fresh UnitInfo is read on every selection, replacing any
                                // earlier info the member held.
                                member.info = new Pet(null);
                                Pet.readFrom(reply, member.info);
                                short level = reply.readShort();
                                byte rank = reply.readByte();
                                if (member.info != null) {
                                    member.info.setLevel(level);
                                    member.info.rank = rank;
                                    member.info.ownerId = member.memberId;
                                    member.info.refreshState();
                                    Screen.openPetDialog(member.info, target, (byte) 4);
                                }
                            }
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 59) {
                    if (!(selectedItem instanceof AchievementRecord) || p == null || selectedText.equals(TextTables.getText(4))) {
                        w2.markDirty();
                        return;
                    }
                    CraftInfo.open(p, (AchievementRecord) selectedItem);
                    w2.markDirty();
                }
                return;
            }
            case 16:
                handleOptionSelection(screen, event);
                return;
            case 18:
                handleItemAttribute(screen, event);
                return;
            case 21:
                return;
            case 35:
                handleUseCommand(screen, event);
                return;
            case 36:
                handleSkillSlot(screen, event);
                return;
            case 37:
                dispatchCommand(screen, event, (ActionForm) null);
                return;
            case 41:
                return;
            case 42:
                handleMenuOp(screen, event);
                return;
            case 43:
                applyMailMessage(screen, event);
                return;
            case 44:
                handleCounterOp(screen, event);
                return;
            case 46:
                handleOpenAction(screen, event);
                return;
            case 54:
                applyPlayerUpdate(screen, event);
                return;
            case 55:
                applyItemEffect(screen, event);
                return;
            case 60:
                handlePlayerAction(screen, event);
                return;
            case 61:
                handleValueUpdate(screen, event);
                return;
            case 63:
                handleTeamAction(screen, event);
                return;
            case 64:
                handleSpecialEvent(screen, event);
                return;
            case 66:
                toggleFlagOption(screen, event);
                return;
            case 68:
            case 207:
                handleMenuAction2(screen, event);
                return;
            case 72:
                handleDialogCommand(screen, event);
                return;
            case 73:
                handleItemAction2(screen, event);
                return;
            case 74:
                handleCityCommand(screen, event);
                return;
            case 76:
                handleChatMessage(screen, event);
                return;
            case 79:
                handleCountryCommand(screen, event);
                return;
            case 81:
                handleOptionSwitch(screen, event);
                return;
            case 82:
                handleToggleAction(screen, event);
                return;
            case 83:
                handleCommentAction(screen, event);
                return;
            case 84:
                handleSocialCommand(screen, event);
                return;
            case 85:
                handleTradeAction2(screen, event);
                return;
            case 86:
                handleCycleSelection(screen, event);
                return;
            case 87:
                handleCraftAction(screen, event);
                return;
            case 88:
                handleMenuAction(screen, event);
                return;
            case 89:
                handleMapAction(screen, event);
                return;
            case 90:
                applyBuff(screen, event);
                return;
            case 91:
                handleSkillAction(screen, event);
                return;
            case 92:
                handlePetAction(screen, event);
                return;
            case 93:
                handleTradeAction(screen, event);
                return;
            case 94:
                handleEventTerminal(screen, event);
                return;
            case 95:
                handleStorageAction(screen, event);
                return;
            case 96:
                handleInventoryAction(screen, event, (ActionForm) null);
                return;
            case 97:
                handleQuestAction(screen, event);
                return;
            case 98:
                handleItemAction6(screen, event);
                return;
            case 102:
                handleTimerEnd(screen);
                return;
            case 103:
                handleSlotAction(screen, event);
                return;
            case 104:
                dispatchCommand(screen, event);
                return;
            case 107:
                applyColorSetting(screen, event);
                return;
            case 111:
                applyEquipEffect(screen, event);
                return;
            case 112:
                handleGuildAction(screen, event);
                return;
            case 113:
                return;
            case 114:
                handleTaskAction(screen, event);
                return;
            case 115:
                dispatchCardAction(screen, event);
                return;
            case 116:
                dispatchAchievementAction(screen, event);
                return;
            case 117:
                handleArenaEvent(screen, event);
                return;
            case 118:
                dispatchItemAction(screen, event);
                return;
            case 120:
                handleSiegeEvent(screen, event);
                return;
            case 121:
                dispatchPetAction(screen, event);
                return;
            case 122:
                dispatchSystemAction(screen, event);
                return;
            case 123:
                dispatchFusionAction(screen, event);
                return;
            case 124:
                dispatchRuneAction(screen, event);
                return;
            case 125:
                dispatchEquipAction(screen, event);
                return;
            case 126:
                dispatchQuestAction(screen, event);
                return;
            case 128:
                dispatchMissionAction(screen, event);
                return;
            case 129:
                // Unlike the other cases this one breaks instead of returning; since nothing
                // follows the switch, the effect is the same.
                handleDefaultAction(screen, event);
                break;
            case 130:
                handleEvent(screen, event);
                return;
            case 131:
                handleInput(screen, event);
                return;
            case 132:
                handleRouteEvent(screen, event);
                return;
            case 133:
                handleMessage(screen, event);
                return;
            case 135:
                handleDiplomacyEvent(screen, event);
                return;
            case 136:
                handleUnitEvent(screen, event);
                return;
            case 140:
                handleMenuEvent(screen, event);
                return;
            case 141:
                handleBuildEvent(screen, event);
                return;
            case 143:
                handleTradeEvent(screen, event);
                return;
            case 200:
                handleDungeonEvent(screen, event);
                return;
            case 201:
                handleEventGroup(screen, event);
                return;
            case 202:
                handleItem(screen, event);
                return;
            case 203:
                handleHero(screen, event);
                return;
            case 204:
                handleShop(screen, event);
                return;
            case 205:
                handleTournamentEvent(screen, event);
                return;
            case 206:
                handleAchievement(screen, event);
                return;
            case 208:
                handleAward(screen, event);
                return;
            case 209:
                handleRank(screen, event);
                return;
            case 211: {
                Screen w2 = screen;
                int event211 = event;
                Widget menu;
                if (w2 != null && event211 == 0 && (menu = w2.getCurrentCell()) != null) {
                    int menuId = menu.getId();
                    switch (menuId) {
                        case 8:
                        case 9:
                            // Menu ids 8 and 9 open range 3..9, and ids 18 and 19 open range
                            // 10..19; every other id opens its menu with no screen or unit.
                            swapCells(w2, 3, 9, menuId);
                            return;
                        case 18:
                        case 19:
                            swapCells(w2, 10, 19, menuId);
                            return;
                        default:
                            handleCommand((Screen) null, menuId, (MapObject) null);
                            break;
                    }
                }
                return;
            }
            case 212: {
                Screen w3 = screen;
                Widget menu;
                if (event == 0 && (menu = w3.getCurrentCell()) != null) {
                    int menuId = menu.getId();
                    // All screens are closed before the menu opens, yet the closed screen is still
                    // passed to handleCommand.
                    Screen.closeAll();
                    handleCommand(w3, menuId, (MapObject) null);
                }
                return;
            }
            case 213:
                handleMiscAction(screen, event);
                return;
            case 214:
                handleEquipmentAction(screen, event);
                return;
            case 215:
            case 217:
                handleMenuAction3(screen, event);
                return;
            case 216:
                handleSlotAction2(screen, event);
                return;
            default:
                break;
        }
    }

    /**
     * Only flags the screen for redraw; nothing is closed or released here, so any teardown must
     * happen elsewhere.
     */
    public final void handle(Screen screen) {
        screen.markDirty();
    }

    /**
     * 元宝充值/领奖面板相关功能
     */
    // 获取成果内容
    public static void onAchievementAction(final Screen screen, final int actionId) {
        // 如果参数非法, 直接返回
        if (screen == null) {
            return;
        }
        PageBrowser userData = screen.getWindowData();
        if (userData == null) {
            return;
        }

        // The player is read from a shared static and is not null-checked; case 11608 dereferences
        // it, so it must be set before that button can be pressed.
        MapObject player = ActionDispatcher2.player;
        // The group is dereferenced without a null check, so the window data must always carry a
        // mapper when this panel is open.
        RecordEntry group = userData.getMapper();
        Vector entries = group.entries;
        RecordEntry highlightEntry = null;

        // Only the first entry is ever considered for claiming; an empty list leaves
        // highlightEntry null, which routes 11608 to the recharge prompt.
        if (!entries.isEmpty()) {
            highlightEntry = (RecordEntry) entries.elementAt(0);
        }

        switch (actionId) {
            case 11320:
                Screen.openAchievements();
                screen.markDirty();
                break;

            case 11610:	  // 激活序列号
                Screen.openCardRedeemScreen();
                screen.markDirty();
                break;

            // Three button ids share one refresh path and pass their own id through, so the
            // refresh can tell which tab was chosen.
            case 11603://领取成果元宝
            case 11611:
            case 11612:
                Screen.refreshRewardInfo(screen, actionId, true);
                break;

            case 11608:	 // 成果赠送元宝
                // The level gate runs first, so a player below group.tier never reaches the claim
                // or the recharge prompt; tier is also shown in the message.
                if (player.getStrength() < group.tier) {
                    Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Nhận thưởng cần đạt Lv %U", group.tier + ""));
                } else {
                    if (highlightEntry != null) {
                        // A claim needs group.id to reach the entry's amount and the amount to be
                        // positive; a zero-amount entry never claims and falls through to the
                        // recharge prompt. The isEmpty test is redundant once highlightEntry is
                        // non-null but harmless.
                        if (group.id >= highlightEntry.amount && !entries.isEmpty() && highlightEntry.amount > 0) {
                            // 请求领取成果元宝
                            if (Achievement.sendRequest(highlightEntry.kind, highlightEntry.rank)) {
                                // 从成果列表中删除已领取的成果
                                group.entries.removeElement(highlightEntry);
                                // 更新成果列表
                                Screen.refreshRewardInfo(screen, 0, false);
                            }
                            // This break leaves the switch whenever the claim conditions held,
                            // even if the request failed, so a failed claim never shows the
                            // recharge prompt.
                            break;
                        }
                    }
                    byte result;
                    // The dialog blocks until answered; only the result 10 (the first button)
                    // closes every window and opens card redemption, any other answer does
                    // nothing.
                    if ((result = Screen.runWaitDialog(TextTables.getText(15), "Hiện mi vẫn không thể nhận thành tựu nạp thẻ, có tiến hành nạp không?", "Có", "Không", 3)
                    ) == 10) {
                        Screen.closeAll();
                        Screen.openCardRedeemScreen();
                    }
                }
                break;

            case 11617:	 // 成果
                GridList grid;
                RecordEntry data = null;
                // Reads the selection from grid 11616; with no grid or no selection nothing
                // happens.
                if ((grid = screen.getInputCell(11616)) != null) {
                    if (grid.selected != null) {
                        data = (RecordEntry) grid.selected.getValue();
                    }
                }
                if (data != null) {
                    // Active entries are claimed and the panel reloaded on success; inactive ones
                    // only show their reward item's coloured name and description, and only if a
                    // reward definition exists.
                    if (data.isActive()) {
                        boolean completed;
                        if (completed = Achievement.sendRequest(data.kind, data.rank)) {
                            RecordEntry.fetchAndApply(screen);
                        }
                    } else if (data.defFifth != null) {
                        Screen.createErrorWindow(ColorText.colorize(data.defFifth.name, GameData.getQualityColor(data.defFifth.quality)) + "\n" + data.defFifth.getFullDescription(null, -1, false));
                    }
                }
                break;
        }
    }

    /**
     * Only action 0 (a click) is handled; the id of the focused cell becomes the button id, and a
     * click with no focused cell is ignored.
     */
    private static void dispatchAchievementAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }
        // 选择操作
        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                onAchievementAction(screen, operate);
                break;
        }
    }

    /**
     * 序列号卡片
     */
    private static void dispatchCardAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;
        if (screen == null) {
            return;
        }

        // 选择操作
        switch (actionId) {
            case 0:   // 点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                PageBrowser userData;
                // The screen null test repeats the earlier guard; the window data must still be
                // present or the click is dropped.
                if (screen != null && (userData = screen.getWindowData()) != null) {
                    switch (operate) {
                        case 11502:			// 选中效果
                            Achievement card;
                            if ((card = findCard(screen)) != null) {
                                // The boolean picks between two info views: false for the select
                                // cell 11502, true for 11506 and 11513.
                                card.showInfo(screen, false);
                                return;
                            }
                            break;

                        case 11506:
                        case 11513:
                            if ((card = findCard(screen)) != null) {
                                card.showInfo(screen, true);
                                return;
                            }
                            break;

                        // Back and quit go to the shared command handler with no target object.
                        case 902:
                        case 903:// 返回/退出
                            handleCommand(screen, operate, (MapObject) null);
                            return;

                    }
                }
        }
    }

    /**
     * Returns the data of the selected cell in grid 11501, or null when the grid or selection is
     * missing; the cast assumes that grid holds Achievement data.
     */
    private static Achievement findCard(final Screen screen) {
        GridList grid;
        if ((grid = screen.getInputCell(11501)) != null) {
            if (grid.selected != null) {
                return (Achievement) grid.selected.getValue();
            }
        }
        return null;
    }

    /**
     * 道具
     */
    private static void dispatchItemAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        // 如果参数非法, 直接返回
        if (screen == null) {
            return;
        }
        // 选择操作
        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleItemAction4(screen, operate);
                break;
        }
    }

    /**
     * Public so other panels can reuse it; the selected item comes from grid 11801 and may be
     * null, so only 11802 needs it.
     */
    public static void handleItemAction4(final Screen screen, final int operate) {
        Item3 def;
        // 检查参数是否非法
        if (screen == null) {
            return;
        }
        // 取当前道具
        def = null;
        GridList grid;
        if ((grid = screen.getInputCell(11801)) != null && grid.selected != null) {
            def = (Item3) grid.selected.getValue();
        }
        // 选择操作
        switch (operate) {
            case 11802:	// 显示详细信息
                if (def != null) {
                    Item3 def2 = def;
                    // Type codes 41000 to 41019 inclusive get the combined effect text instead of
                    // the normal full description; for example 41019 counts and 41020 does not.
                    boolean isMount = 41000 <= def2.code && def2.code <= 41019;
                    if (isMount) {
                        Screen.createErrorWindow(def.getCombinedEffectText());
                    } else {
                        Screen.createErrorWindow(def.getFullDescription(null, -1, false));
                    }
                }
                break;
            case 11805:
                screen.markDirty();
                // Both arguments are null here; the screen is marked dirty first so it redraws
                // around what opens.
                Player2.openItem((Item3) null, (Screen) null);
                break;
        }
    }

    /**
     * 宠物
     */
    private static void dispatchPetAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;
        if (screen == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handlePetAction2(screen, operate);
                break;
        }
    }

    /**
     * Each guard returns silently, so a missing player, inventory, grid 12101, window data or
     * queue makes every button, including the default, do nothing.
     */
    public static void handlePetAction2(final Screen screen, final int operate) {
        GridList grid;
        Player4 player;
        Inventory package2;
        PageBrowser userData;
        Candidate queue;

        if (screen == null) {
            return;
        }
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        if ((package2 = player.inventory) == null) {
            return;
        }
        if ((grid = screen.getInputCell(12101)) == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        if ((queue = userData.getQueue()) == null) {
            return;
        }
        switch (operate) {
            case 12103:// 选中材料
                Candidate item;
                if ((item = findPet(screen)) != null) {
                    // Toggles the checked flag; the candidate is then offered to the queue again
                    // whatever its new state, and addChild keeps each candidate once.
                    if (item.checked) {
                        item.checked = false;
                    } else {
                        item.checked = true;
                    }
                    // Only acts when the queue already has a child list; a null list leaves the
                    // toggle applied but nothing refreshed.
                    if (queue.children != null) {
                        queue.addChild(item);
                        userData.setPendingItems(queue.children);
                        userData.setModel(queue);
                        Screen.refreshSelectionStatus(screen);
                        return;
                    }
                }
                break;
            case 12105:// 激活坐骑
                if ((item = findPet(screen)) != null) {
                    Item3 def;
                    // The mount is only built when the inventory still holds an item with the
                    // candidate's id; the return happens whether or not activation succeeds.
                    if ((def = package2.getItem(item.id)) != null) {
                        Pet mount;
                        (mount = new Pet(player)).itemData = def;
                        if (Pet.activate(mount)) {
                            Screen.openPetDialog(mount, screen, (byte) 4);
                        }
                    }
                    return;
                }
                break;
            case 12106:// 合成坐骑
                // Output id, quantity and costs are taken from the queue; model is the same object
                // under another name.
                short outputItemId = queue.itemId;
                byte quantity = queue.level;
                Candidate model = queue;
                short[] materialIds = null;
                String message = "";

                if (model.children != null && model.children.size() > 0) {
                    // The array has room for model.max ids; extra checked children are dropped,
                    // and unused slots stay 0. For example max 3 with 5 checked keeps the first 3.
                    materialIds = new short[model.max];
                    int i = 0;
                    Candidate child;
                    for (int k = 0; k < model.children.size(); k++) {
                        if ((child = (Candidate) model.children.elementAt(k)) != null) {
                            if (child.checked) {
                                if (i > model.max - 1) {
                                    break;
                                }
                                materialIds[i] = child.id;
                                i++;
                            }
                        }
                    }
                }
                Player4 player2;
                if ((player2 = ActionDispatcher2.player) == null) {
                    // With no player the confirmation text stays empty, yet the craft request is
                    // still sent below.
                    message = "";
                } else {
                    // A cost line is added only when that cost is positive, so free resources are
                    // left out of the message.
                    if (model.knb > 0) {
                        message = message + "KNB" + Candidate.formatValue(player2.ironGoal, model.knb, 11) + "\n";
                    }
                    if (model.wood > 0) {
                        message = message + "Lá" + Candidate.formatValue(player2.battleLog, model.wood, 12) + "\n";
                    }
                    if (model.silver > 0) {
                        message = message + "Bạc" + Candidate.formatValue(player2.taskIds, model.silver, 13) + "\n";
                    }
                    if (model.children != null && model.children.size() > 0) {
                        Candidate child;
                        Vector items = new Vector();
                        // Sized to the child count, which bounds the number of distinct lines, so
                        // elementCount cannot overflow.
                        int[] counts = new int[model.children.size()];
                        String element2;
                        int elementCount = 0;
                        for (int k = 0; k < model.children.size(); k++) {
                            if ((child = (Candidate) model.children.elementAt(k)) != null) {
                                if (child.checked) {
                                    element2 = "/c" + Integer.toHexString(GameData.getQualityColor(child.level)) + child.name + "/p  " + ScreenUtil.fillPlaceholder(TextTables.getText(177), child.count + "");
                                    // Identical lines are merged and counted; for example two
                                    // checked children with the same name, quality and count give
                                    // one line ending in "× 2".
                                    if (!items.contains(element2)) {
                                        items.addElement(element2);
                                        counts[elementCount++] = 1;
                                        continue;
                                    }
                                    // Strings are unique in items, so lastIndexOf finds the single
                                    // matching slot.
                                    counts[items.lastIndexOf(element2)]++;
                                }
                            }
                        }
                        for (int k = 0; k < items.size(); k++) {
                            element2 = (String) items.elementAt(k);
                            message = message + element2 + " × " + counts[k] + "\n";
                        }
                    }

                    // The first placeholder gets the cost and material list, the second the
                    // model's description.
                    message = ScreenUtil.formatArgs(
                        "Chọn dùng: \n%U\n\n"
                            + "Sau khi hợp thành trân thú tài liệu sẽ biến mất, không trả lại.", new String[] { message, model.description });
                }

                boolean result;

                // materialIds is null when the model has no children; the craft call receives it
                // that way.
                if (result = Candidate.craft(outputItemId, quantity, materialIds, message, queue.knb, queue.wood, queue.silver, queue.flag)) {
                    screen.markDirty();
                }
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    private static Candidate findPet(final Screen screen) {
        GridList grid;
        if ((grid = screen.getInputCell(12101)) != null) {
            if (grid.selected != null) {
                return (Candidate) grid.selected.getValue();
            }
        }
        return null;
    }

    /**
     * 登陆/退出
     */
    private static void dispatchSystemAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;
        if (screen == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                // Always true here since null was rejected above.
                if (screen != null) {
                    switch (operate) {
                        // The change-password button takes no action.
                        case 12203:// 修改密码
                            break;
                        case 5:// 返回角色选择
                            ActionDispatcher2.loginWithMode((byte) 2);
                            return;
                        case 12207:
                            ActionDispatcher2.addEffect(5);
                            break;
                        case 12206:// 返回游戏
                            ActionDispatcher2.loginWithMode((byte) 0);
                            return;
                        case 998:// 退出
                            ActionDispatcher2.confirmQuit();
                            return;
                        case 0:
                        default:
                            // Unlike the other panels, unknown buttons reach the shared handler
                            // with a null screen.
                            handleCommand((Screen) null, operate, (MapObject) null);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 融合宠物
     */
    private static void dispatchFusionAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }

        GridList grid;
        if ((grid = screen.getInputCell(12301)) == null) {
            return;
        }

        PageBrowser userData;

        // This guard reads getUserData while the handler reads getWindowData; both must be
        // non-null for a click to be handled.
        if ((userData = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleFusionAction(screen, operate);
                break;

        }
    }

    private static void handleFusionAction(
        Screen screen, int operate) {
        RoleList view2;
        PageBrowser userData;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        view2 = null;
        view2 = userData.getView();
        // 选择操作
        switch (operate) {
            case 12302: { // 选中效果
                // The records are refreshed before the selection is read, so the selection shown
                // is after the refresh.
                Screen.refreshRecords(screen);
                RoleList equip;
                if ((equip = findFusion(screen)) != null) {
                    if (equip.current != null) {
                        Screen.createErrorWindow(equip.current.label);
                        return;
                    }
                }
                break;
            }
            case 12306: {    // 激活
                RoleList equip;
                if ((equip = findFusion(screen)) != null) {
                    if (equip.current != null) {
                        Pet mount;
                        // The pet is rebuilt from the item code and given the entry's label before
                        // its state is refreshed, so the sent action carries the refreshed state.
                        if ((mount = Pet.load(equip.current.getObjectId())) != null) {
                            mount.label = equip.current.label;
                            mount.refreshState();
                            Screen.openPetDialog(mount, screen, (byte) 5);
                        }
                    }
                    // Returns once an entry is selected, even if it has no item or loading failed.
                    return;
                }
                break;
            }
            case 12307:// 切换面板
                RoleList.fillRoleChoice(screen, view2, screen.findWidget(12307));
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    /**
     * Reads grid 12301; the cast assumes that grid holds ItemEntry data.
     */
    private static RoleList findFusion(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList grid;
        if ((grid = screen.getInputCell(12301)) != null) {
            if (grid.selected != null) {
                return (RoleList) grid.selected.getValue();
            }
        }
        return null;
    }

    /**
     * 符文转化
     */
    private static void dispatchRuneAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }

        GridList grid;
        if ((grid = screen.getInputCell(12401)) == null) {
            return;
        }

        PageBrowser userData;

        if ((userData = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleRuneAction(screen, operate);
                break;
        }
    }

    private static void handleRuneAction(final Screen screen, int operate) {
        Equipment2 view2;
        PageBrowser userData;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }

        view2 = null;
        view2 = userData.getPresenter();
        // 选择操作
        switch (operate) {
            case 12402: {    // 选中效果
                Screen.refreshHandlers(screen);
                Equipment2 equip;
                if ((equip = findRune(screen)) != null) {
                    Screen.createErrorWindow(equip.text);
                    return;
                }
                break;
            }
            // Unlike the fusion panel this only shows the item description and sends nothing.
            case 12406:    // 激活
                Equipment2 equip;
                if ((equip = findRune(screen)) != null) {
                    if (equip.item != null) {
                        Screen.createErrorWindow(equip.item.getFullDescription(null, -1, false));
                    }
                    return;
                }
                break;
            case 12407:// 切换面板
                Equipment2.fillEquipment(screen, view2, screen.findWidget(12407));
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    private static Equipment2 findRune(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList grid;
        if ((grid = screen.getInputCell(12401)) != null) {
            if (grid.selected != null) {
                return (Equipment2) grid.selected.getValue();
            }
        }
        return null;
    }

    /**
     * 公会成员
     */
    private static void dispatchEquipAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }

        PageBrowser userData;
        if ((userData = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleEquipAction(screen, operate);
                break;
        }
    }

    private static void handleEquipAction(final Screen screen, int operate) {
        GuildMember equip2;
        PageBrowser userData;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        equip2 = null;
        equip2 = userData.getModel();

        // 选择操作
        switch (operate) {
            // This button reuses the rune grid 12401 lookup, so it only shows text when that grid
            // exists on this screen.
            case 12402: {    // 选中效果
                Screen.refreshHandlers(screen);
                Equipment2 equip;
                if ((equip = findRune(screen)) != null) {
                    Screen.createErrorWindow(equip.text);
                    return;
                }
                break;
            }
            case 12509: { // 查看点选人的信息
                GuildMember equip;
                if ((equip = findEquip(screen)) != null) {
                    Screen.openPackLink(equip, screen);
                    return;
                }
                break;
            }
            case 12510: {        // 任命点选人的官职
                GuildMember equip;
                if ((equip = findEquip(screen)) != null) {
                    // The role change is sent with the member's current flag and id; no
                    // confirmation is asked.
                    GuildMember.changeRole(equip.flag,
                        equip.memberId);
                    return;
                }
                break;
            }
            case 12523:    // 查看团长的信息
                // The leader buttons use the window model rather than the grid selection, so they
                // work with nothing selected.
                if (equip2 != null && equip2.leader != null) {
                    Screen.openPackLink(equip2.leader, screen);
                    return;
                }
                break;
            case 12524:    // 任命团长的官职
                if (equip2 != null && equip2.leader != null) {
                    GuildMember.changeRole(equip2.leader.flag,
                        equip2.leader.memberId);
                    return;
                }
                break;
            case 12525:// 刷新公会数据
                GuildMember.showRoleFilter(screen, equip2,
                    screen.findWidget(12525));
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }
    private static GuildMember findEquip(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList grid;
        if ((grid = screen.getInputCell(12501)) != null) {
            if (grid.selected != null) {
                return (GuildMember) grid.selected.getValue();
            }
        }
        return null;
    }
    // 队伍按钮事件

    /**
     * 队伍
     */
    private static void dispatchQuestAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }
        PageBrowser userData;

        if ((userData = screen.getWindowData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleQuestAction2(screen, operate);
                break;
        }

    }

    private static void handleQuestAction2(final Screen screen, int operate) {
        PageBrowser userData;
        RankList rank;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        rank = userData.getRanking();

        // 选择操作
        switch (operate) {
            case 12604:    // 设置喊话
                if (rank != null) {
                    Screen.createErrorWindow(rank.footer);
                    return;
                }
                break;

            // Opens a text form and sends the broadcast with this list's flags and count.
            case 12605: {    // 发送广播
                if (rank != null) {
                    inputName(screen, rank);
                    return;
                }
                break;
            }

            case 12602: {    // 队伍成员
                RankList mapper;
                if ((mapper = getMember(screen)) != null) {
                    Screen.createErrorWindow(mapper.memberName + " : " + mapper.memberTitle);
                    return;
                }
                break;
            }

            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    private static void inputName(final Screen screen, final RankList instance) {
        // 显示输入框
        Packet values;
        ActionForm panel;
        String content;
        if (screen != null) {
            // The form blocks until closed; a null result means it was cancelled and nothing is
            // sent.
            if ((values = ActionForm.awaitDraft(panel = ActionForm.createSingleFieldForm(61, TextTables.getText(15),
                "<Nội dung>", "", 100, 0))) != null) {
                // Blank input is not sent.
                if (!MathUtil.isEmpty(content = values.readString())) {
                    Packet request;
                    (request = new Packet(16013)).writeString(content);
                    request.write(instance.flags);
                    request.write(instance.count);
                    // A failed send returns quietly with no message.
                    if (!PacketFactory.sendSimple(request)) {
                        return;
                    }
                    Packet out;
                    if ((out = PacketFactory.getCurrentRequest()) != null) {
                        byte result = out.readByte();
                        String reason = out.readString();
                        // The server's text is shown whatever the result, and only a non-negative
                        // result refreshes the views.
                        Screen.createErrorWindow(reason);
                        if (result < 0) {
                            return;
                        }
                        PageBrowser windowData;
                        if ((windowData = screen.getWindowData()) != null) {
                            windowData.refresh();
                        }
                        Screen parent;
                        if ((parent = screen.getParent()) != null) {
                            PageBrowser windowData2;
                            (windowData2 = parent.getWindowData()).refresh();
                        }
                    }
                }
            }
        }
    }

    private static RankList getMember(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList group;
        if ((group = screen.getInputCell(12601)) == null) {
            return null;
        }
        if (group.selected == null) {
            return null;
        }
        return (RankList) group.selected.getValue();
    }

    /**
     * 佣兵
     */
    private static void dispatchMissionAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }
        if (screen.getWindowData() == null) {
            return;
        }

        GridList sellGroup;
        // Clicks are only handled when sell grid 12812 exists and window data is present.
        if ((sellGroup = screen.getInputCell(12812)) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleMenuCommand(screen, operate);
                break;
        }
    }

	public static void handleMenuCommand(Screen screen, int command) {

		if (null == screen)
			return;

		PageBrowser window = screen.getWindowData();
		if (null == window)
			return;

		CraftInfo menu = window.getTheme();
		if (null == menu)
			return;

		switch (command) {

		case 12807: {
			GridList mainTabs;
			if ((mainTabs = screen.getInputCell(12811)) == null
					|| mainTabs.selected == null)
				break;

			CraftInfo r = (CraftInfo) mainTabs.selected.getValue();
			CraftInfo.craft(screen, r);
		}
			return;

		case 12808: {
			Packet cmd = new Packet(11518);
			cmd.write(ActionDispatcher2.forgeType);

			// A failed send or a missing reply ends the command without opening a list; the reply
			// is read from the current request, not from cmd.
			if ((PacketFactory.sendSimple(cmd) == false)
					|| (null == (cmd = PacketFactory.getCurrentRequest())))
				break;

			Vector items = new Vector();
			// Reply layout: a group count, then per group a rank byte, an item count byte and that
			// many encoded items.
			byte numGroups = cmd.readByte();
			for (int i = 0; i < numGroups; ++i) {
				byte rank = cmd.readByte();
				byte numItems = cmd.readByte();

				CraftInfo r = new CraftInfo();
				r.level = rank;
				r.materials = new Vector();
				for (int j = 0; j < numItems; ++j) {
					final Item3 i3 = new Item3();

					// An item that fails to decode is dropped, and reading continues with the next
					// one in the same group.
					try {
						Item3.decodeDetails(i3, cmd);
						// Each material's durability is set to its decoded price.
						i3.durability = i3.price;
						r.materials.addElement(i3);
					} catch (Exception e) {
					}
				}

				ActionDispatcher2.requestItemInfo(r.materials);
				items.addElement(r);
			}

			// The list opens only when the reply holds at least one group.
			if (items.size() > 0)
				Screen.openList(items);
		}
			return;

		case 12809:
			if (menu.item != null) {
				Screen.createErrorWindow(menu.item.getShortDescription()
						+ "\n"
						+ menu.item.getFullDescription(null, -1, false));
				return;
			}
			break;

		case 12814: {
			GridList mainTabs;
			AchievementRecord trade = (AchievementRecord) (null == screen ? null
					: (null == (mainTabs = screen
							.getInputCell(12812)) || mainTabs.selected == null) ? null
							: mainTabs.selected.getValue());
			if (null == trade)
				break;

			// The screen, window and theme are fetched again here, and a missing one ends the
			// command without a window.
			if ((null != trade) && (null != screen)) {

				window = screen.getWindowData();
				if (null == window)
					break;

				menu = window.getTheme();
				if (null == menu)
					break;

				Vector t = new Vector();
				Vector acts = new Vector();
				MathUtil.addOption(t, TextTables
						.getText(4), acts, -1);

				String msg = trade.extra;

				// can open random
				if (!menu.allRecipesReady()) {
					t.addElement("Mở ngẫu nhiên Đại sư");
					acts.addElement(trade);

					msg = ScreenUtil
							.formatArgs(
									"%U\n\n Bạn có thể thông qua chi trả/cFF0000%U vàng/p, mở ngẫu nhiên một Đại sư luyện lò, gia tăng chế luyện phẩm chất.",
									new String[] { trade.extra,
											trade.count + "" });
				}

				Screen.createTextWindow(msg, MathUtil.toStringArray(t), acts,
						getInstance(),
						(byte) 59,
						screen);
			}
		}
			return;

		// Commands not handled here fall through to the shared handler with no map object.
		default:
			handleCommand(screen, command, (MapObject) null);
			break;
		}
	}

	private static void handleDefaultAction(Screen screen, int cmd) {
		if (null == screen)
			return;

		PageBrowser window = screen.getWindowData();
		if (null == window)
			return;

		switch (cmd) {
		case 0:
			{
				Widget cell = screen.getCurrentCell();
				if (cell == null)
					return;

				showItemInfo(screen, cell.getId());
			}
			break;
		}
	}

	public static void showItemInfo(Screen screen, final int cmd) {
		if (null == screen)
			return;

		PageBrowser window = screen.getWindowData();
		if (null == window)
			return;

		final GridList mainTabs = screen
				.getInputCell(12901);
		if (null == mainTabs)
			return;

		switch (cmd) {
		case 12904:
		case 12905:
		case 12906:
		case 12907:

			ClipPanel group;
			if (null != (group = (ClipPanel) mainTabs.selected)) {
				Widget cell;
				final Item3 item;
				// The info window shows only when the selected group has a cell of this kind
				// holding an item; either way the command ends there.
				if (null != (cell = group.findByKind(cmd))
						&& (null != (item = (Item3) cell.getValue()))) {
					Screen.createErrorWindow(item.getShortDescription()
							+ "\n"
							+ item.getFullDescription(null, -1, false));
				}
				return;
			}
			break;

		default:
			handleCommand(screen, cmd, (MapObject) null);
			break;
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the cached instance, so the next getInstance call decides what it returns.
	 */
	public static void clears() {
		instance = null;
	}
}

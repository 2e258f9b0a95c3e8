package game3;
import java.util.Vector;

public final class ActionDispatcher implements CommandHandler {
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
         TextView cell = (TextView)screen.getCell(cellId);
         if(cell == null) {
            return;
         } else {
            LayoutGroup layout = screen.getLayout();
            if(layout == null) {
               return;
            } else if(action != 8 && action != 18) {
               if(action == 9 || action == 19) {
                  layout.removeChild(cell, false);
                  layout.addChild(input);
               }
            } else {
               // The input is removed before the cell is added, so both are never children at
               // once. The false flag is passed through unchanged to removeChild.
               layout.removeChild(input, false);
               layout.addChild(cell);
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
         Vector items = (Vector)list.getItems();
         if(items != null && items.size() != 0) {
            if(MathUtil.isOutOfRange(list.selectedIndex, items)) {
               return;
            } else {
               PageBrowser browser = screen.getWindowData();
               MapObject target = null;
               if(browser != null) {
                  target = browser.getMapObject();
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
         Vector items = (Vector)list.getItems();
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
                     if(!(value instanceof Integer) || browser == null || browser.getOptions() == null) {
                        return;
                     }

                     intValue = ((Integer)value).intValue();
                     handleCountryAction(intValue, parent, browser.getOptions());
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
                        if(parentBrowser != null && parentBrowser.getOptions() != null) {
                           // Only the low byte of the selected Integer is stored as the campaign
                           // slot, so a value of 300 becomes 44.
                           parentBrowser.getOptions().campaignSlot = ((Integer)value).byteValue();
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
                        Screen.showWarLog(GameCanvas.warData);
                        break;
                     case 30070:
                        if(ActionDispatcher2.player != null) {
                           Nation.loadWithState(ActionDispatcher2.player.getStateId());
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
                        card.id = (short)intValue;
                        // The id is compared after the narrowing to short, so an entry of -1
                        // clears the card text.
                        if(card.id == -1) {
                           card.text = "";
                        } else if(list.selected != null && list.selected instanceof TextView) {
                           card.text = ((TextView)list.selected).getText();
                        }

                        parent.notifyHandler(50);
                     } else if(Achievement.useTitle(entry)) {
                        parent.notifyHandler(114);
                     }
                  } else if(mode == 22) {
                     parentBrowser.getCursor().style = ((Integer)value).byteValue();
                     parent.notifyHandler(50);
                  } else if(mode == 24) {
                     // The stored frame is one more than the selected value, so a choice of 0 is
                     // kept as 1.
                     parentBrowser.getCursor().frame = (byte)(((Integer)value).byteValue() + 1);
                     parent.notifyHandler(50);
                  } else if(mode == 23) {
                     if(!(value instanceof Integer) || browser == null) {
                        return;
                     }

                     intValue = ((Integer)value).intValue();
                     Nation.assignPosition(parent, browser.getMapObject(), intValue);
                  } else if(mode != 18 && mode != 19 && mode != 20) {
                     if(mode == 3) {
                        if(!(value instanceof Item3) || browser == null) {
                           return;
                        }

                        Item3 item = (Item3)value;
                        // The browser's page size is narrowed to a byte to give the amount used,
                        // so 200 becomes -56.
                        byte amount = (byte)browser.pageSize;
                        ActionDispatcher2.useItem(ActionDispatcher2.player, item, amount);
                        // The contact view is reapplied to the player after the item is used.
                        Screen.applyContact(screen.getParent(), (Object)ActionDispatcher2.player, false);
                     } else if(mode == 4) {
                        if(!(value instanceof Item3) || browser == null) {
                           return;
                        }

                        Item3 item = (Item3)value;
                        if(ActionDispatcher2.appraise(parent, browser.getTarget(), item, null) && parent != null) {
                           parent.notifyHandler(50);
                        }
                     } else if(mode == 13) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.getCell(6804)) != null) {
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
                        if((widget = parent.getCell(6806)) != null) {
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
                        if((widget = parent.getCell(20701)) != null) {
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
                        if((widget = parent.getCell(20702)) != null) {
                           widget.setValue(value);
                        }

                        Screen.refreshGroupList(parent);
                     } else if(mode == 43) {
                        if(!(value instanceof Byte) || parent == null) {
                           return;
                        }

                        Widget widget;
                        if((widget = parent.getCell(20703)) != null) {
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

                        Screen.refreshPage(parent);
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
                        // applied only when it differs from the current primary value and is not
                        // -1, and applying it resets the browser.
                        if((selection = (byte)list.selectedIndex) != parentBrowser.getFilter().primary && selection != -1) {
                           parentBrowser.getFilter().setPrimary(selection);
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 36) {
                        if(!(value instanceof Integer) || parent == null || parentBrowser == null) {
                           return;
                        }

                        byte selection;
                        if((selection = (byte)list.selectedIndex) != parentBrowser.getFilter().secondary && selection != -1) {
                           parentBrowser.getFilter().secondary = selection;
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
                                 Screen.createErrorWindow(ScreenUtil.format("Hãy nhớ mã an toàn: %U", code));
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
                                 Screen.createErrorWindow(ScreenUtil.format("Hãy nhớ mã an toàn: %U", newCode));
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

                        Player2 settings = parentBrowser.getPlayerSettings();
                        int selection;
                        // A choice is applied when the index differs or the style mode is not yet
                        // 1. Applying it forces the mode to 1, so reselecting the same entry still
                        // switches the mode.
                        if((selection = list.selectedIndex) != settings.primaryStyle || settings.styleMode != 1) {
                           settings.styleMode = 1;
                           settings.primaryStyle = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 39) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getPlayerSettings();
                        int selection;
                        if((selection = list.selectedIndex) != settings.secondaryStyle || settings.styleMode != 1) {
                           settings.styleMode = 1;
                           settings.secondaryStyle = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 40) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getPlayerSettings();
                        int selection;
                        if((selection = list.selectedIndex) != settings.tertiaryStyle || settings.styleMode != 1) {
                           settings.styleMode = 1;
                           settings.tertiaryStyle = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 44) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getPlayerSettings();
                        int selection;
                        // Accent and effect styles do not touch the style mode. They change only
                        // when the index differs.
                        if((selection = list.selectedIndex) != settings.accentStyle) {
                           settings.accentStyle = (byte)selection;
                           parentBrowser.reset();
                           Screen.invalidate(16);
                        }
                     } else if(mode == 45) {
                        if(parent == null || parentBrowser == null) {
                           return;
                        }

                        Player2 settings = parentBrowser.getPlayerSettings();
                        int selection;
                        if((selection = list.selectedIndex) != settings.effectStyle) {
                           settings.effectStyle = (byte)selection;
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
                        if((selection = list.selectedIndex) != roles.selection) {
                           roles.selection = (byte)selection;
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
                        if((selection = list.selectedIndex) != member.selection) {
                           member.selection = (byte)selection;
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
                     if(!(value instanceof Integer) || parentBrowser == null || parentBrowser.getOptions() == null) {
                        return;
                     }

                     intValue = ((Integer)value).intValue();
                     switch(mode) {
                     case 18:
                        parentBrowser.getOptions().typeFilter = (byte)intValue;
                        break;
                     case 19:
                        parentBrowser.getOptions().levelFilter = (byte)intValue;
                        break;
                     case 20:
                        parentBrowser.getOptions().stateFilter = (byte)intValue;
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
         ActionDispatcher2.dropItem(item, screen);
         break;
      case 11118:
         ActionDispatcher2.sellItem(item, screen);
         break;
      case 11119:
         ActionDispatcher2.storeItem(item, screen);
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
      initStatics();
   }
}

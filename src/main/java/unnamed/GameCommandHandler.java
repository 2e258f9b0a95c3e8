/*
 * Routes menu selections for the game's screens to the code that acts on them. onAction switches
 * first on the screen's index and then on its type. It reads the chosen entry from a list
 * component and passes the entry's value to ActionDispatcher, MarketItem, CharacterMenu,
 * MailMessage, Photo and similar handlers. Six static triples of label, id and index arrays back
 * the sub-menus opened from the type-1 menu. cinitclone fills them from the static initializer and
 * clears nulls them. One lazily created instance is handed to the windows this code opens as their
 * handler, so their selections come back through onAction.
 */
package unnamed;

import java.util.Vector;

/**
 * The single instance from getInstance is passed as the handler argument to MenuScreen window and
 * popup factories. Selections made in those windows therefore arrive in onAction, and dismissals
 * arrive in dismiss.
 */
public final class GameCommandHandler implements Callback {
   /**
    * Created on the first getInstance call and set back to null by clears, so the next getInstance
    * call builds a fresh object.
    */
   private static GameCommandHandler instance;
   /**
    * The six name/id/index triples are parallel arrays of equal length. Each triple is passed
    * whole to MenuScreen.createListWindow by the type-1 branch of onAction, and every index array
    * runs 0 to length minus 1.
    */
   private static String[] categoryNames;
   private static int[] categoryIds;
   private static int[] categoryIndices;
   private static String[] tabNames;
   private static int[] tabIds;
   private static int[] tabIndices;
   private static String[] pairNames;
   private static int[] pairIds;
   private static int[] pairIndices;
   private static String[] regionNames;
   private static int[] regionIds;
   private static int[] regionIndices;
   private static String[] eventNames;
   private static int[] eventIds;
   private static int[] eventIndices;
   private static String[] strategyNames;
   private static int[] strategyIds;
   private static int[] strategyIndices;

   static {
      // Runs once, when the class loads. The tables are filled here, so they already exist before
      // any getInstance call. After clears has run, only an explicit cinitclone call refills them.
      Static.regClass(5);
      cinitclone();
   }

   private GameCommandHandler() {
   }

   /**
    * Returns the shared handler, building it on first use and again after clears has reset it.
    */
   public static GameCommandHandler getInstance() {
      if (instance == null) {
         instance = new GameCommandHandler();
      }

      return instance;
   }

   /**
    * Does nothing if the menu, player or skill is null. When the player's level in skill.skillId
    * is below skill.level, a study entry with id 11021 comes first, and an entry with id -1 always
    * follows. With newWindow, a new type-5 window is stacked over menu and carries the player,
    * skill and item source. Otherwise menu is rewritten in place and a hint is shown on its
    * component 1.
    */
   public static void openStudyDialog(MenuScreen menu, Player2 player, Skill skill, boolean newWindow) {
      if (menu != null && player != null && skill != null) {
         int currentLevel = player.getSkillLevel(skill.skillId);
         // Example: player level 2 in the skill against skill.level 3 gives learned false, so the
         // ids become [11021, -1]. At level 3 or above only [-1] remains.
         boolean learned = currentLevel >= skill.level;
         Vector labels = new Vector();
         Vector ids = new Vector();
         if (!learned) {
            byte requiredLevel = skill.level;
            // A required level of 1 takes the fixed label. A higher level, such as 3, fills the %U
            // placeholder with "3".
            labels.addElement(requiredLevel > 1 ? GameUtils.fillPlaceholder("Học Lv %U ", String.valueOf(requiredLevel))
                  : "Bắt đầu học");
            ids.addElement(new Integer(11021));
         }

         // This entry is added whether or not the skill is learned, so the list is never empty.
         labels.addElement(TextTable.getText(4));
         ids.addElement(new Integer(-1));
         if (newWindow) {
            // A throwaway window is built only to measure the text width
            MenuScreen measure = MenuScreen.createMenuWindow("", MathUtil.toStringArray(labels), ids, getInstance(), (byte)5, menu);
            // The wrap width is the measuring window's body width minus 14. The measuring window
            // is popped before the real one is built, so only one new window stays on the stack.
            String description = skill.buildDescription(true, measure.getBody().getWidth() - 14);
            MenuScreen.popScreen(measure);
            // Type 5 is the type that the index 15/40 branch of onAction matches. That branch
            // calls Skill.handleMenuAction with the loader and sink set just below.
            MenuScreen window = MenuScreen.createMenuWindow(description, MathUtil.toStringArray(labels), ids, getInstance(), (byte)5, menu);
            PageNavigator navigator;
            (navigator = new PageNavigator(window)).setLoader(player);
            navigator.setSink(skill);
            // The new window shares the item source of the menu it opens over.
            navigator.setItemSource(menu.getView().getItemSource());
            return;
         }

         // The in-place path wraps to the existing menu's body width minus 14, because no new
         // window is created.
         String description = skill.buildDescription(true, menu.getBody().getWidth() - 14);
         MenuScreen.showTextMenu(menu, description, MathUtil.toStringArray(labels), ids);
         PageNavigator navigator;
         (navigator = menu.getView()).setLoader(player);
         navigator.setSink(skill);
         ScrollList hint;
         // The hint is shown only when component 1 exists. It is cast to ScrollList without a type
         // check.
         if ((hint = (ScrollList)menu.getComponentById(1)) != null) {
            hint.setHintText(new StringBuffer()
                  .append(ColorText.combine(GameUtils.fillPlaceholder("Chúc mừng mi học cấp %U", String.valueOf(currentLevel)),
                        GameTables.getColorByTier((currentLevel - 1) / 4)))
                  .append("\n").append(description).toString());
            // The duration 30 is passed to ScrollList unchanged.
            hint.setHintDuration(30);
         }
      }
   }

   /**
    * The outer switch is labelled dispatch, so nested code can leave it directly. In each case, a
    * plain break or return that is not inside an inner switch ends the method without reaching
    * that case's closing markDirty. Only paths that fall through, or that leave through break
    * selection, mark the screen dirty.
    */
   public final void onAction(MenuScreen screen, int action) {
      dispatch:
      switch (screen.getIndex()) {
      case 15:
      case 40: {
         // Indices 15 and 40 react only to action 0. The chosen value comes from list component 2:
         // its selectedIndex is looked up in its data Vector and must be in range.
         if (screen != null && action == 0) {
            MenuScreen parent = screen.getParent();
            PageNavigator view;
            ListMenu list;
            if ((view = screen.getView()) != null && (list = (ListMenu)screen.getComponentById(2)) != null) {
               int index = list.selectedIndex;
               Vector values = (Vector)list.getData();
               // An out-of-range index skips everything. An in-range index still reaches markDirty
               // even when the element is null.
               if (!MathUtil.isOutOfRange(index, values)) {
                  if (values.elementAt(index) != null) {
                     // The element is cast straight to Integer, so this branch expects list data
                     // made of Integer values.
                     int value = (Integer)values.elementAt(index);
                     byte type;
                     // For type 18, a positive value merges into the parent's pageSize through
                     // MenuScreen.applyBits, and the parent is then notified with 119. A value of
                     // zero or less changes nothing. Type 53 in the index-16 branch does the same.
                     if ((type = screen.getType()) == 18) {
                        if (parent == null || view == null) {
                           // This break leaves the dispatch switch, so markDirty below is skipped.
                           break;
                        }

                        int pageSize = view.pageSize;
                        if (value > 0) {
                           parent.getView().pageSize = MenuScreen.applyBits(pageSize, value);
                           parent.notifyHandler(119);
                        }
                     } else if (type == 5) {
                        // When Skill.handleMenuAction returns true, the dialog is rebuilt in place
                        // on this screen and the break skips markDirty. When it returns false,
                        // control falls through to markDirty.
                        if (Skill.handleMenuAction(screen, view.getLoader(), view.getSink(), value)) {
                           openStudyDialog(screen, view.getLoader(), view.getSink(), false);
                           break;
                        }
                     } else if (type == 12) {
                        MarketItem.useItem(parent, view.getBuffer(), value);
                     } else if (type == 11) {
                        ActionDispatcher.handleItemUse(parent, value, view.getBuffer());
                     } else if (type != 6) {
                        if (type == 8) {
                           MarketItem.useItem(parent, view.getBuffer(), value);
                        } else if (type != 62 && type != 61) {
                           if (type == 108) {
                              if (view == null || parent == null) {
                                 break;
                              }

                              // For type 108, the photo holder comes from the parent's view and
                              // the record source from this screen's view.
                              Photo.handleCommand(parent, value, parent.getView().getPhotoHolder(), view.getRecordSource());
                           }
                        } else {
                           if (view == null || parent == null) {
                              break;
                           }

                           MarketItem.useItem(parent, view.getBuffer(), value);
                        }
                     }
                  }

                  // Reached after any handled in-range selection, and also after one whose element
                  // is null.
                  screen.markDirty();
               }
            }
         }

         return;
      }
      case 16: {
         // Index 16 serves the menus built by many branches of this class. The type of the screen
         // decides which handler receives the selection.
         MenuScreen parent = screen.getParent();
         PageNavigator view = screen.getView();
         ListMenu list;
         Widget selected;
         // Requires list component 2 and a selected widget. The widget is cast to LabelWidget to
         // read its text.
         if ((list = screen.getListMenu(2)) != null && (selected = list.selected) != null) {
            String text;
            // An entry labelled with TextTable text 4 only marks the screen dirty and acts on
            // nothing. A null label does the same.
            if ((text = ((LabelWidget)selected).getText()) == null || text.equals(TextTable.getText(4))) {
               screen.markDirty();
               break;
            }

            Vector values = (Vector)list.getData();
            Object value = null;
            // Inside this block a plain break leaves the whole switch without the final markDirty.
            // break selection jumps to that markDirty instead.
            selection: {
               // With a data Vector, an out-of-range index or a null element leaves through break
               // selection. With no data Vector at all, value stays null and handling goes on.
               // Branches that need an Integer then stop at their instanceof checks.
               if (values != null && values.size() >= 0) {
                  int index;
                  if (!MathUtil.isOutOfRange(index = list.selectedIndex, values)) {
                     value = values.elementAt(index);
                  }

                  if (value == null) {
                     break selection;
                  }
               }

               byte type;
               // Type 1 opens sub-menus only on actions 0 and 3. Action 2 marks the screen dirty,
               // and every other action leaves untouched.
               if ((type = screen.getType()) == 1) {
                  if (action != 0 && action != 3) {
                     if (action == 2) {
                        screen.markDirty();
                     }

                     break;
                  }

                  // menuId is the value of the selected widget, not the list data. Ids 1 to 8 open
                  // a list window at the row's y, sized to the body width. Any other id closes all
                  // menus and runs menuId as a command.
                  int menuId = selected.getValue();
                  int width = screen.getBody().getWidth();
                  int y = selected.getY();
                  switch (menuId) {
                  case 1:
                     // Ids 1, 3, 4, 5, 6 and 8 use the static triples filled by cinitclone. After
                     // clears, they pass null arrays until cinitclone runs again.
                     MenuScreen.createListWindow(categoryNames, categoryIds, categoryIndices, width, y, (byte)1);
                     break;
                  case 2: {
                     Vector labels = new Vector();
                     Vector ids = new Vector();
                     Vector indices = new Vector();
                     MathUtil.addEntryWithValue(labels, TextTable.getText(0), ids, 11208, indices, 0);
                     MathUtil.addEntryWithValue(labels, TextTable.getText(117), ids, 11224, indices, 1);
                     // The third entry, with id 11285, appears only when
                     // AccountManager.isHighLevel returns true. It gets index 2.
                     if (AccountManager.isHighLevel()) {
                        MathUtil.addEntryWithValue(labels, TextTable.getText(159), ids, 11285, indices, 2);
                     }

                     String[] names = MathUtil.toStringArray(labels);
                     int[] idArray = MathUtil.toIntArray(ids);
                     int[] indexArray = MathUtil.toIntArray(indices);
                     MenuScreen.createListWindow(names, idArray, indexArray, width, y, (byte)1);
                     break;
                  }
                  case 3:
                     MenuScreen.createListWindow(tabNames, tabIds, tabIndices, width, y, (byte)1);
                     break;
                  case 4:
                     MenuScreen.createListWindow(pairNames, pairIds, pairIndices, width, y, (byte)1);
                     break;
                  case 5:
                     MenuScreen.createListWindow(regionNames, regionIds, regionIndices, width, y, (byte)1);
                     break;
                  case 6:
                     MenuScreen.createListWindow(eventNames, eventIds, eventIndices, width, y, (byte)1);
                     break;
                  case 7: {
                     Vector labels = new Vector();
                     Vector ids = new Vector();
                     Vector indices = new Vector();
                     MathUtil.addEntryWithValue(labels, "Nhân vật", ids, 11228, indices, 0);
                     MathUtil.addEntryWithValue(labels, "System", ids, 11202, indices, 1);
                     MathUtil.addEntryWithValue(labels, "Cài đặt", ids, 11256, indices, 2);
                     MathUtil.addEntryWithValue(labels, "Thoát lag", ids, 11230, indices, 3);
                     // The two extra entries get index -1 instead of a position, and they need a
                     // player whose value 106 is at least 10. Example: with value 12 the indices
                     // read 0, 1, 2, 3, -1, -1, 4. With value 9 they read 0, 1, 2, 3, 4.
                     if (AccountManager.player != null && AccountManager.player.getValue(106) >= 10) {
                        MathUtil.addEntryWithValue(labels, "Khóa an toàn", ids, 11288, indices, -1);
                        MathUtil.addEntryWithValue(labels, "Xếp hạng", ids, 11287, indices, -1);
                     }

                     MathUtil.addEntryWithValue(labels, "Rời game", ids, 11231, indices, 4);
                     String[] names = MathUtil.toStringArray(labels);
                     int[] idArray = MathUtil.toIntArray(ids);
                     int[] indexArray = MathUtil.toIntArray(indices);
                     MenuScreen.createListWindow(names, idArray, indexArray, width, y, (byte)1);
                     break;
                  }
                  case 8:
                     MenuScreen.createListWindow(strategyNames, strategyIds, strategyIndices, width, y, (byte)1);
                     break;
                  default:
                     // All menus close before the command runs, and the null screen and unit mean
                     // the command is not tied to any open window.
                     MenuScreen.closeAll();
                     ActionDispatcher.handleCommand((MenuScreen)null, menuId, (Unit)null);
                     return;
                  }

                  // This break is outside the inner switch, so it ends onAction without marking
                  // the screen dirty.
                  break;
               }

               // Types 122, 99, 110, 109, 101 and 105 share a pattern. A null parent returns, and
               // action 2 leaves through break selection to markDirty. Sub-cases ending in break
               // dispatch skip markDirty, while the others fall out of the inner switch to the
               // action check below.
               if (type == 122) {
                  if (parent == null) {
                     return;
                  }

                  if (action == 2) {
                     break selection;
                  }

                  // These actions act on the widget's own value rather than the data element. The
                  // parent's view supplies the quest, payload or item for each handler.
                  switch (selected.getValue()) {
                  case 1:
                     Quest3.handleQuestMenu(parent, parent.getView().getQuest(), selected);
                     break dispatch;
                  case 2: {
                     parent.getView().getQuest();
                     Vector labels = new Vector();
                     Vector ids = new Vector();
                     Vector indices = new Vector();
                     String[] names = new String[]{"Điểm", "Thuộc tính"};
                     int[] idArray = MathUtil.toIntArray(ids);
                     int[] indexArray = MathUtil.toIntArray(indices);
                     if (selected != null) {
                        MathUtil.addEntry(labels, "Điểm", ids, 12523);
                        MathUtil.addEntry(labels, "Thuộc tính", ids, 12524);
                        // The window opens beside the chosen row, at the row's x plus its width
                        // and at its y, with ActionDispatcher as handler and type 54.
                        MenuScreen.createAnchoredListWindow(names, idArray, indexArray, selected.getX() + selected.getWidth(), selected.getY(), (byte)54, parent, ActionDispatcher.getInstance(), ids);
                        return;
                     }

                     MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
                     MathUtil.addEntry(labels, "Điểm", ids, 12509);
                     MathUtil.addEntry(labels, "Thuộc tính", ids, 12510);
                     MenuScreen.createPopupMenu(MathUtil.toStringArray(labels), ids, -1, ActionDispatcher.getInstance(), (byte)53, parent);
                     break dispatch;
                  }
                  default:
                     break;
                  }
               } else if (type == 99) {
                  if (parent == null) {
                     return;
                  }

                  if (action == 2) {
                     break selection;
                  }

                  switch (selected.getValue()) {
                  case 1:
                     TradeMenu.trySell(parent, parent.getView().getPayload(), selected);
                     break dispatch;
                  case 2:
                     TradeMenu.tryBuy(parent, parent.getView().getPayload(), selected);
                     break dispatch;
                  case 3:
                     ActionDispatcher.showPriceInfo(parent, 20206);
                     break;
                  default:
                     break;
                  }
               } else if (type == 110) {
                  if (parent == null) {
                     return;
                  }

                  if (action == 2) {
                     break selection;
                  }

                  ActionDispatcher.applyCharacterStat(parent, selected.getValue());
               } else if (type == 109) {
                  if (parent == null) {
                     return;
                  }

                  if (action == 2) {
                     break selection;
                  }

                  switch (selected.getValue()) {
                  case 1:
                     CharacterMenu.openSectMenu(parent);
                     break;
                  case 2:
                     CharacterMenu.showTypeMenu(parent, parent.getView().getItem(), selected);
                     break dispatch;
                  case 3:
                     CharacterMenu.showSecondarySortMenu(parent, parent.getView().getItem(), selected);
                     break dispatch;
                  default:
                     break;
                  }
               } else if (type == 101) {
                  if (parent == null) {
                     return;
                  }

                  if (action == 2) {
                     break selection;
                  }

                  switch (selected.getValue()) {
                  case 1:
                     CharacterMenu.showQualityMenu(parent, parent.getView().getItem(), selected);
                     break dispatch;
                  case 2:
                     CharacterMenu.showLimitMenu(parent, parent.getView().getItem(), selected);
                     break dispatch;
                  case 3:
                     CharacterMenu.showSortMenu(parent, parent.getView().getItem(), selected);
                     break dispatch;
                  case 4:
                     ActionDispatcher.applyHeroAction(parent, 20413);
                     break;
                  default:
                     break;
                  }
               } else if (type == 105) {
                  if (parent == null) {
                     return;
                  }

                  if (action == 2) {
                     break selection;
                  }

                  switch (selected.getValue()) {
                  case 15003:
                     // Ids 15003 to 15006 match the entries that index 151 builds for its type-105
                     // window. There, this branch shows the option, level and equipment lists
                     // under the chosen row, or opens the search dialog.
                     showOptionMenu(parent, selected);
                     break dispatch;
                  case 15004:
                     showStringMenu(parent, selected);
                     break dispatch;
                  case 15005:
                     showTabMenu(parent, selected);
                     break dispatch;
                  case 15006:
                     showCodeMenu(parent);
                     break;
                  default:
                     break;
                  }
               }

               // From here on, only action 0 is handled. For the six types above, an action-0
               // selection that falls through reaches markDirty, because none of the later type
               // tests match them.
               if (action != 0) {
                  return;
               }

               if (type == 100) {
                  // Type 100 needs an Integer value and a view item, which is cast to Player2 for
                  // CharacterMenu.
                  if (!(value instanceof Integer) || view == null || view.getItem() == null || parent == null) {
                     break;
                  }

                  CharacterMenu.handleAction(parent, (Player2)view.getItem(), ((Integer)value).intValue());
               } else if (type == 102) {
                  if (parent == null) {
                     return;
                  }

                  ActionDispatcher.applyAchievementAction(parent, selected.getValue());
               } else if (type == 97) {
                  if (!(value instanceof Integer)) {
                     return;
                  }

                  ActionDispatcher.handleDiplomacyEvent(parent, (Integer)value);
               } else if (type != 94 && type != 95 && type != 96) {
                  if (type == 91) {
                     if (!(value instanceof Integer)) {
                        return;
                     }

                     ActionDispatcher.applyFieldAction(parent, (Integer)value);
                  } else if (type == 92) {
                     if (!(value instanceof Integer)) {
                        return;
                     }

                     ActionDispatcher.applyTroopAction(parent, (Integer)value);
                  } else if (type == 93) {
                     if (!(value instanceof Integer)) {
                        return;
                     }

                     ActionDispatcher.handleRecruitEvent(parent, (Integer)value);
                  } else if (type == 90) {
                     if (!(value instanceof Integer) || view == null) {
                        break;
                     }

                     // Type 90 passes the record source of this screen's own view, not the
                     // parent's view.
                     ActionDispatcher.dispatchSecondaryCommand(parent, ((Integer)value).intValue(), view.getRecordSource());
                  } else if (type == 89) {
                     if (!(value instanceof Integer)) {
                        return;
                     }

                     int code = (Integer)value;
                     PageNavigator parentView;
                     Encoder encoder;
                     // Type 89 acts only when the parent, its view and that view's encoder all
                     // exist. Codes other than the six listed do nothing, but they still reach
                     // markDirty.
                     if (parent != null && (parentView = parent.getView()) != null && (encoder = parentView.getEncoder()) != null) {
                        switch (code) {
                        case 11036:
                           ActionDispatcher.handleDialogCode(parent, code, parentView.getLoader());
                           break;
                        case 11037:
                           // Code 11037 opens the encoder only when isSafeName returns true.
                           // Otherwise it does nothing more.
                           if (encoder.isSafeName()) {
                              MenuScreen.openEncoder(parentView.getLoader(), encoder);
                           }
                           break;
                        case 11170:
                           Encoder.handleStep(parent);
                           break;
                        case 11171:
                           Encoder.handleBuy(parent);
                           break;
                        case 11172:
                           Encoder.handleSell(parent);
                           break;
                        case 11173:
                           encoder.reset(parent);
                           break;
                        default:
                           break;
                        }
                     }
                  } else if (type == 87) {
                     if (!(value instanceof Integer)) {
                        return;
                     }

                     // Type 87 marks the screen dirty before the command runs and again at the end
                     // of the branch.
                     screen.markDirty();
                     ActionDispatcher.handleCommand((MenuScreen)null, ((Integer)value).intValue(), (Unit)null);
                  } else if (type == 86) {
                     if (!(value instanceof Integer) || parent == null) {
                        break;
                     }

                     ActionDispatcher.handleItemAction(((Integer)value).intValue(), parent);
                  } else if (type == 85) {
                     if (!(value instanceof Integer) || parent == null) {
                        break;
                     }

                     ActionDispatcher.handleQuestOption(((Integer)value).intValue(), parent);
                  } else if (type != 80 && type != 81 && type != 82 && type != 83 && type != 84) {
                     if (type != 68 && type != 69 && type != 70) {
                        if (type == 67) {
                           if (!(value instanceof Integer) || parent == null || view == null) {
                              break;
                           }

                           int code;
                           // Type 67 handles code 7 by queuing box 5, code 4 by passing the view
                           // item to the codec action, and 902 or 903 as chat messages. Other
                           // codes do nothing.
                           if ((code = ((Integer)value).intValue()) == 7) {
                              AccountManager.queueBox(5);
                           } else if (code == 4) {
                              ActionDispatcher.handleCodecAction(parent, view.getItem());
                           } else if (code == 902 || code == 903) {
                              ActionDispatcher.handleChatMessage(parent, code);
                           }
                        } else if (type == 66) {
                           if (!(value instanceof Integer) || view == null || parent == null) {
                              break;
                           }

                           // Type 66 hands the action the filter state from this screen's view.
                           PlayerInfo2.applyAction(((Integer)value).intValue(), view.getFilterState(), parent);
                        } else if (type == 65) {
                           if (!(value instanceof Integer) || parent == null) {
                              break;
                           }

                           // Type 65 is the type of the popup that index 67 opens for a selling
                           // player. Its ids run as commands against the parent.
                           ActionDispatcher.handleCommand(parent, (Integer)value, (Unit)null);
                        } else if (type == 64) {
                           if (!(value instanceof Integer) || view == null || parent == null) {
                              break;
                           }

                           // Type 64 is the type of the member popup from index 154. Here the
                           // value goes to dispatchTargetCommand with this view's record source.
                           ActionDispatcher.dispatchTargetCommand(parent, ((Integer)value).intValue(), view.getRecordSource());
                        } else if (type == 63) {
                           if (!(value instanceof Integer) || view == null) {
                              break;
                           }

                           MarketItem.useItem(parent, view.getBuffer(), ((Integer)value).intValue());
                        } else if (type == 62) {
                           if (!(value instanceof Integer) || view == null || parent == null) {
                              break;
                           }

                           MarketItem.useItem(parent, view.getBuffer(), ((Integer)value).intValue());
                        } else if (type == 61) {
                           if (!(value instanceof Integer)) {
                              return;
                           }

                           ((Integer)value).intValue();
                        } else if (type == 107) {
                           if (!(value instanceof Integer) && parent != null) {
                              return;
                           }

                           ((Integer)value).intValue();
                        } else if (type == 60) {
                           if (!(value instanceof Integer)) {
                              return;
                           }

                           MarketItem.isHighlightedEffect(((Integer)value).intValue());
                        } else if (type == 106) {
                           if (!(value instanceof Integer) && parent != null) {
                              return;
                           }

                           MarketItem.isHighlightedEffect(((Integer)value).intValue());
                        } else if (type == 59) {
                           if (!(value instanceof Integer) || parent == null || view == null) {
                              break;
                           }

                           // Type 59 needs a parent and a view, and passes the view's option
                           // source to OptionHandler.
                           OptionHandler.handleOption(((Integer)value).intValue(), view.getOptionSource(), parent);
                        } else if (type == 58) {
                           // Types 58 and 57 both need a view team. Type 57 passes -1 as the extra
                           // position argument.
                           if (!(value instanceof Integer) || view == null || view.getTeam() == null) {
                              break;
                           }

                           TeamHandler.handleAction(((Integer)value).intValue(), view.getTeam());
                        } else if (type == 57) {
                           if (!(value instanceof Integer) || view == null || view.getTeam() == null) {
                              break;
                           }

                           TeamHandler.handleActionAt(((Integer)value).intValue(), view.getTeam(), -1);
                        } else {
                           // Type 55 handles five fixed codes and ignores any other Integer. Both
                           // the Integer path and the non-Integer path leave without marking the
                           // screen dirty.
                           if (type == 55) {
                              if (value instanceof Integer) {
                                 int code = (Integer)value;
                                 switch (code) {
                                 case 11027:
                                    MarketItem.isHighlightedEffect(1);
                                    break;
                                 case 11087:
                                    MenuScreen.openWithSource(MarketItem.getCurrentList(), null, 2);
                                    break;
                                 case 11088:
                                    // Opens the four-entry list from showStatMenu with type 61.
                                    // Code 11090 does the same with type 60.
                                    showStatMenu(null, (byte)61);
                                    break;
                                 case 11089:
                                    MenuScreen.openByType((byte)1, (MenuScreen)null, (Object)null);
                                    break;
                                 case 11090:
                                    showStatMenu(null, (byte)60);
                                    break;
                                 default:
                                    break;
                                 }

                                 break;
                              }

                              return;
                           }

                           if (type != 52 && type != 88) {
                              if (type != 51 && type != 120) {
                                 if (type == 121) {
                                    if (!(value instanceof Integer) || parent == null) {
                                       break;
                                    }

                                    ActionDispatcher.openCardTopUpOrError(parent, (Integer)value);
                                 } else if (type == 53) {
                                    if (parent == null || view == null || !(value instanceof Integer)) {
                                       break;
                                    }

                                    // Same merge as type 18 in the index 15/40 branch. For
                                    // example, a value of 0 leaves the parent's pageSize unchanged
                                    // and sends no notification.
                                    int amount = (Integer)value;
                                    int pageSize = view.pageSize;
                                    if (amount > 0) {
                                       parent.getView().pageSize = MenuScreen.applyBits(pageSize, amount);
                                       parent.notifyHandler(119);
                                    }
                                 } else if (type == 54) {
                                    if (parent == null || view == null || !(value instanceof Integer)) {
                                       break;
                                    }

                                    MailMessage.handleAction(parent, view.getFormatter(), view.getBuffer(), ((Integer)value).intValue());
                                 } else if (type == 111) {
                                    if (parent == null || view == null || !(value instanceof Integer)) {
                                       break;
                                    }

                                    // Type 111 makes the same MailMessage call as type 54 but
                                    // passes null in place of the view buffer.
                                    MailMessage.handleAction(parent, view.getFormatter(), null, ((Integer)value).intValue());
                                 } else if (type == 115) {
                                    if (parent == null || !(value instanceof Integer)) {
                                       break;
                                    }

                                    // Type 115 works on the parent screen's list component 2. It
                                    // passes the data of that list's selected widget to
                                    // MailMessage.acceptMail for code 10.
                                    int code = (Integer)value;
                                    PageNavigator parentView;
                                    if (parent != null && (parentView = parent.getView()) != null) {
                                       MailMessage mail = parentView.getFormatter();
                                       ListMenu parentList;
                                       if ((parentList = parent.getListMenu(2)) != null) {
                                          Object data = parentList.selected.getData();
                                          switch (code) {
                                          case 10:
                                             // The parent's mail formatter has its count
                                             // decremented by the parent's pageSize only when
                                             // acceptMail returns true and the formatter exists.
                                             if (MailMessage.acceptMail((MailMessage)data) && mail != null) {
                                                mail.decrementCount(parentView.pageSize);
                                             }
                                             break;
                                          case 16:
                                             MailMessage.sendSupportMail();
                                             break;
                                          default:
                                             // Codes other than 10 and 16 run as general commands
                                             // against the parent.
                                             ActionDispatcher.handleCommand(parent, code, (Unit)null);
                                             break;
                                          }
                                       }
                                    }
                                 } else if (type == 56) {
                                    // Type 56 expects a Byte. That matches showSecondaryMenu,
                                    // which fills its popup with Byte codes 0 to
                                    // equipTypeNames.length - 1 and uses this handler with type
                                    // 56.
                                    if (!(value instanceof Byte) || parent == null) {
                                       break;
                                    }

                                    // The chosen byte is stored as the data of component 15005 on
                                    // the parent, and the parent's filter is then applied again.
                                    parent.getComponentById(15005).setData(value);
                                    MenuScreen.applyFilter(parent);
                                 } else if (type == 98) {
                                    if (!(value instanceof Integer) || parent == null) {
                                       break;
                                    }

                                    ActionDispatcher.handleMapCommand(parent, (Integer)value);
                                 } else if (type == 119) {
                                    if (!(value instanceof Integer) || parent == null) {
                                       break;
                                    }

                                    ActionDispatcher.handleBagCommand(parent, (Integer)value);
                                 } else if (type != 116 && type != 117) {
                                    if (type == 103) {
                                       if (!(value instanceof Integer) || parent == null) {
                                          break;
                                       }

                                       ActionDispatcher.handleListSelection(parent, (Integer)value);
                                    } else if (type != 113 && type != 114) {
                                       if (type == 104) {
                                          if (parent == null) {
                                             return;
                                          }

                                          // Type 104 acts on the widget's own value, as the
                                          // type-122 group above does, rather than on the data
                                          // element.
                                          Photo.handleAction(parent, selected.getValue());
                                       } else if (type == 112) {
                                          if (!(value instanceof Integer) || parent == null) {
                                             break;
                                          }

                                          ActionDispatcher.handleCityEvent(parent, (Integer)value);
                                       } else if (type == 118) {
                                          if (!(value instanceof Integer) || parent == null) {
                                             break;
                                          }

                                          ActionDispatcher.handleMoveEvent(parent, (Integer)value);
                                       } else if (type == 123) {
                                          if (parent == null) {
                                             return;
                                          }

                                          if (action != 2) {
                                             // Types 123 and 124 cast the value to Integer without
                                             // an instanceof check.
                                             ActionDispatcher.handleMenuAction(parent, (Integer)value);
                                          }
                                       } else if (type == 124) {
                                          if (parent == null) {
                                             return;
                                          }

                                          if (action != 2) {
                                             ActionDispatcher.handleInfo(parent, (Integer)value);
                                          }
                                       }
                                    } else {
                                       if (!(value instanceof Integer) || parent == null) {
                                          break;
                                       }

                                       ActionDispatcher.handleListSelection(parent, (Integer)value);
                                    }
                                 } else {
                                    if (!(value instanceof Integer) || parent == null) {
                                       break;
                                    }

                                    ActionDispatcher.handleSlotSelection(parent, (Integer)value);
                                 }
                              } else {
                                 if (!(value instanceof Integer) || view == null || parent == null) {
                                    break;
                                 }

                                 ActionDispatcher.handleItemCommand(view.getRecordSource(), parent, ((Integer)value).intValue());
                              }
                           } else {
                              if (!(value instanceof Integer) || view == null) {
                                 break;
                              }

                              // Type 52 or 88 starts from the photo holder of this screen's own
                              // view.
                              Photo photos = view.getPhotoHolder();
                              int code;
                              // Any code other than 11029 uses the parent screen's photos
                              if ((code = ((Integer)value).intValue()) != 11029) {
                                 photos = parent.getView().getPhotoHolder();
                              }

                              Photo.handleCommand(parent, code, photos, view.getRecordSource());
                           }
                        }
                     } else {
                        if (!(value instanceof Integer) || parent == null) {
                           break;
                        }

                        // For types 68 to 70, the mapper stays null when there is no view, and the
                        // camp action receives that null.
                        Mapper mapper = null;
                        if (view != null) {
                           mapper = view.getMapper();
                        }

                        ActionDispatcher.handleCampAction(((Integer)value).intValue(), parent, mapper);
                     }
                  } else {
                     if (!(value instanceof Integer) || parent == null) {
                        break;
                     }

                     // Type 82 passes the view item as the target, type 83 the view attachment,
                     // and types 80, 81 and 84 pass null.
                     Object target = null;
                     if (type == 82 && view != null) {
                        target = view.getItem();
                     } else if (type == 83 && view != null) {
                        target = view.attachment;
                     }

                     ActionDispatcher.performAction(((Integer)value).intValue(), parent, target);
                  }
               } else {
                  if (!(value instanceof Integer)) {
                     return;
                  }

                  ActionDispatcher.handleStorageAction(parent, (Integer)value);
               }
            }

            // Marks the screen dirty after a handled dispatch, or when break selection skipped the
            // type handling.
            screen.markDirty();
         }

         return;
      }
      // Index 67 requires a view whose loader is a Player2. Actions 1 and 14 reset the stall
      // slots, actions 50 and 150 refresh the stall, action 6 opens the options, and action 0
      // opens the chosen card.
      case 67: {
         if (screen != null) {
            byte type = screen.getType();
            PageNavigator view;
            Player2 player;
            if ((view = screen.getView()) != null && (player = view.getLoader()) != null) {
               if (action != 1 && action != 14) {
                  if (action != 50 && action != 150) {
                     if (action == 6) {
                        if (type == 1) {
                           // A selling player gets a popup with ids 11235, 11236 and 998, sized to
                           // the widest label plus 40. A player who is not selling runs command
                           // 11234 directly.
                           if (player.isSelling()) {
                              Vector labels = new Vector();
                              Vector ids = new Vector();
                              MathUtil.addEntry(labels, "Đóng bày bán", ids, 11235);
                              MathUtil.addEntry(labels, "Log tiêu thụ", ids, 11236);
                              MathUtil.addEntry(labels, TextTable.getText(4), ids, 998);
                              String[] names;
                              MenuScreen.createPopupMenu(names = MathUtil.toStringArray(labels), ids, GameUtils.maxWidth(names) + 40, getInstance(), (byte)65, screen);
                              break;
                           }

                           ActionDispatcher.handleCommand(screen, 11234, (Unit)null);
                           break;
                        }

                        // Type 2 opens the stall menu and then returns, as does any type other
                        // than 1.
                        if (type == 2) {
                           AccountManager.openStallMenu(screen);
                        }

                        return;
                     }

                     if (action == 0) {
                        // The selection in list 41 wins over the one in list 34. When neither list
                        // has a selection, nothing opens.
                        ListMenu firstList = screen.getListMenu(41);
                        ListMenu secondList = screen.getListMenu(34);
                        Widget chosen = null;
                        if (firstList.hasSelection()) {
                           chosen = firstList.selected;
                        } else if (secondList.hasSelection()) {
                           chosen = secondList.selected;
                        }

                        Card card;
                        if (chosen != null && (card = (Card)chosen.getData()) != null) {
                           if (type == 1) {
                              // The dialog gets the value of the card widget's group. The label is
                              // TextTable text 117 for type 1 and 159 for type 2.
                              ActionDispatcher.showCardDialog(screen, card, chosen.getGroup().getValue(), TextTable.getText(117));
                              break;
                           }

                           if (type == 2) {
                              ActionDispatcher.showCardDialog(screen, card, chosen.getGroup().getValue(), TextTable.getText(159));
                           }
                        }
                     }

                     break;
                  }

                  MenuScreen.refreshStall(screen, false);
                  return;
               }

               // Slots 0 and 3 of the player's inventory are cleared. pendingItems is reset only
               // when the player is not selling, while decomposeItems is always reset on this
               // path.
               Inventory.clearSlot(player, 0);
               Inventory.clearSlot(player, 3);
               if (!player.isSelling()) {
                  AccountManager.pendingItems = null;
               }

               AccountManager.decomposeItems = null;
               screen.markDirty();
               return;
            }
         }

         break;
      }
      case 150: {
         if (screen != null) {
            // Action 16 refreshes the menu and then goes on to the combo check, so a refresh never
            // skips the selection handling.
            if (action == 16) {
               ActionDispatcher.refreshMenu(screen);
            }

            ListMenu combo;
            if ((combo = screen.getListMenu(15001)) != null) {
               // The selected value of combo list 15001 chooses the action when action is 0. 15002
               // opens the market with this screen's 1024 flag, 15003 to 15005 open popups without
               // an anchor, and 15006 opens the search dialog.
               int selectedId = combo.selected.getValue();
               if (action == 0) {
                  switch (selectedId) {
                  case 15002:
                     MarketItem.openMarket(screen, screen.hasFlag(1024));
                     break dispatch;
                  case 15003:
                     showCategoryMenu(screen);
                     break dispatch;
                  case 15004:
                     showTabListMenu(screen);
                     break dispatch;
                  case 15005:
                     showSecondaryMenu(screen);
                     break dispatch;
                  case 15006:
                     showCodeMenu(screen);
                     break;
                  default:
                     break;
                  }
               }
            }
         }

         return;
      }
      case 151: {
         if (screen != null) {
            byte type = screen.getType();
            PageNavigator view;
            // The user data is cast to PageNavigator. Without it, index 151 ignores every action.
            if ((view = (PageNavigator)screen.getUserData()) != null) {
               if (action == 1) {
                  if (screen.getParent() != null) {
                     // Action 1 sends 50 to the parent, if there is one, before marking this
                     // screen dirty.
                     screen.getParent().notifyHandler(50);
                  }

                  screen.markDirty();
                  break;
               }

               if (action == 6) {
                  if (type == 0) {
                     Vector labels = new Vector();
                     Vector ids = new Vector();
                     Vector indices = new Vector();
                     MathUtil.addEntryWithValue(labels, "Loại", ids, 15005, indices, -1);
                     MathUtil.addEntryWithValue(labels, "Phẩm chất", ids, 15003, indices, -1);
                     MathUtil.addEntryWithValue(labels, "Lv", ids, 15004, indices, -1);
                     MathUtil.addEntryWithValue(labels, "Tìm", ids, 15006, indices, -1);
                     // Type 0 opens a type-105 window at x 0 and y equal to the canvas height,
                     // with this handler. Its ids 15003 to 15006 are the ones the index-16 branch
                     // routes for type 105.
                     MenuScreen.createAnchoredListWindow(MathUtil.toStringArray(labels), MathUtil.toIntArray(ids), MathUtil.toIntArray(indices), 0, GameCanvas.screenHeight, (byte)105, screen, getInstance(), ids);
                  } else if (type == 1) {
                     showPageMenu(screen, (byte)107, null);
                  }
               } else if (action == 16) {
                  ActionDispatcher.refreshMenu(screen);
               }

               ListMenu list;
               if ((list = screen.getListMenu(15101)) == null || list.selected == null) {
                  break;
               }

               // Action 113 reloads the current page without touching the selection.
               if (action == 113) {
                  view.reloadCurrent();
                  break;
               }

               Card card;
               // The navigator handles page actions first. A card detail opens only when
               // navigateTo returns false, the action is 0, and the selected widget carries a
               // Card.
               if (!view.navigateTo(action) && action == 0 && (card = (Card)list.selected.getData()) != null) {
                  if (type == 0) {
                     Vector labels = new Vector();
                     Vector ids = new Vector();
                     MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
                     MathUtil.addEntry(labels, "Mua", ids, 11120);
                     if (card.isPet()) {
                        // The extra entry with id 11105 is offered only for pets, so the menu
                        // holds two or three entries.
                        MathUtil.addEntry(labels, "Chi tiết", ids, 11105);
                     }

                     // A throwaway window is built only to measure the text width
                     MenuScreen measure = MenuScreen.createMenuWindow(null, MathUtil.toStringArray(labels), ids, this, (byte)12, screen);
                     int width = measure.getBody().getWidth() - 14;
                     // The header and description are wrapped 14 pixels narrower again than the
                     // stored width. Example: a body width of 200 gives a width of 186, and
                     // describeFor then receives 172.
                     String description = new StringBuffer().append(card.getHeaderLine(true)).append("\n").append(card.describeFor(AccountManager.player, width - 14)).toString();
                     MenuScreen.popScreen(measure);
                     PageNavigator.create(MenuScreen.createMenuWindow(description, MathUtil.toStringArray(labels), ids, this, (byte)12, screen)).setCard(card);
                     break;
                  }

                  if (type == 1) {
                     Vector labels = new Vector();
                     Vector ids = new Vector();
                     int owned = 0;
                     StringBuffer buffer = new StringBuffer();
                     if (card != null) {
                        int itemId = card.itemId;
                        if (AccountManager.player.itemCounts != null) {
                           // The owned count is read only when the player has item counts.
                           // Otherwise it stays 0 and the supply entry is not offered.
                           owned = AccountManager.player.itemCounts.getCount(itemId);
                           buffer.append("   " + GameUtils.fillPlaceholder("(Hiện có %U cái)", String.valueOf(owned)));
                        }

                        buffer.append("\n");
                        buffer.append(card.describeFull(AccountManager.player, -1, false));
                     }

                     if (card != null && owned > 0) {
                        // The entry with id 11124 appears only when at least one copy is owned.
                        // Example: 3 owned gives two entries, and 0 owned gives only the -1 entry.
                        MathUtil.addEntry(labels, "Cung ứng", ids, 11124);
                     }

                     MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
                     String[] names = MathUtil.toStringArray(labels);
                     PageNavigator.create(MenuScreen.createMenuWindow(buffer.toString(), names, ids, getInstance(), (byte)61, screen)).setCard(card);
                  }
               }
            }
         }

         return;
      }
      case 152: {
         if (screen != null) {
            // Actions 2 and 3 refresh the order list before any selection is needed.
            if (action == 2 || action == 3) {
               MenuScreen.refreshOrders(screen, false);
               break;
            }

            ListMenu list;
            if ((list = screen.getListMenu(6825)) == null || list.selected == null) {
               break;
            }

            Card card = (Card)list.selected.getData();
            if (action == 0) {
               if (card != null) {
                  Vector labels = new Vector();
                  Vector ids = new Vector();
                  MathUtil.addEntry(labels, "Lấy đơn hàng ", ids, 11122);
                  MathUtil.addEntry(labels, "Hủy đơn hàng ", ids, 11123);
                  MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
                  String[] names;
                  // The popup of type 63 carries the card through PageNavigator.setCard, and its
                  // width is the widest label plus 40.
                  PageNavigator.create(MenuScreen.createPopupMenu(names = MathUtil.toStringArray(labels), ids, GameUtils.maxWidth(names) + 40, getInstance(), (byte)63, screen)).setCard(card);
               }
            }
         }

         return;
      }
      case 153: {
         if (screen != null) {
            ListMenu list;
            if ((list = screen.getListMenu(15301)) == null || list.selected == null) {
               break;
            }

            Card card = (Card)list.selected.getData();
            // Action 19 tries to sell the selected card even when that card is null.
            if (action == 19) {
               MarketItem.trySell(card, screen);
               break;
            }

            if (action == 0) {
               Vector labels = new Vector();
               Vector ids = new Vector();
               MenuScreen menu;
               // With flag 1024, a window shows the card's full description and offers only 11121
               // and -1. Without the flag, a popup offers 902, 11121 and 903, then -1. In both
               // forms, 11121 appears only when a card exists.
               if (screen.hasFlag(1024)) {
                  if (card != null) {
                     MathUtil.addEntry(labels, "Thu mua", ids, 11121);
                  }

                  MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
                  String description = "";
                  if (card != null) {
                     description = card.describeFull(AccountManager.player, -1, false);
                  }

                  menu = MenuScreen.createMenuWindow(description, MathUtil.toStringArray(labels), ids, getInstance(), (byte)62, screen);
               } else {
                  MathUtil.addEntry(labels, TextTable.getText(178), ids, 902);
                  if (card != null) {
                     MathUtil.addEntry(labels, "Thu mua", ids, 11121);
                  }

                  MathUtil.addEntry(labels, TextTable.getText(179), ids, 903);
                  MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
                  String[] names;
                  menu = MenuScreen.createPopupMenu(names = MathUtil.toStringArray(labels), ids, GameUtils.maxWidth(names) + 40, getInstance(), (byte)62, screen);
               }

               // The card, possibly null, is attached to whichever window was built, both of type
               // 62.
               PageNavigator.create(menu).setCard(card);
               break;
            }

            if (action == 6) {
               showPageMenu(screen, (byte)106, null);
               break;
            }

            if (action == 2 || action == 3) {
               // Actions 2 and 3 go to this screen's own navigator, read through getView rather
               // than the user data.
               screen.getView().navigateTo(action);
               break;
            }

            if (action == 1) {
               if (screen.getParent() != null) {
                  screen.getParent().notifyHandler(50);
               }

               screen.markDirty();
            }
         }

         return;
      }
      case 154: {
         if (screen != null) {
            // Action 116 switches the tab state on and marks the screen dirty only when the player
            // is not logged in. Actions 4 and 5 switch it off.
            if (action == 116) {
               MenuScreen.setTabState(screen, true);
               if (!AccountManager.player.isLoggedIn()) {
                  screen.markDirty();
               }

               break;
            }

            if (action == 4 || action == 5) {
               MenuScreen.setTabState(screen, false);
               break;
            }

            if (action == 0) {
               ListMenu list;
               if ((list = screen.getListMenu(15401)) == null || list.selected == null) {
                  break;
               }

               Unit member = (Unit)list.selected.getData();
               if (member != null) {
                  // A leader gets the detail entry plus three leader entries. Anyone else gets the
                  // detail entry plus the leave entry. Id 998 ends both lists, so the popup has
                  // five or three entries.
                  boolean leader = AccountManager.player.isLeader();
                  Vector labels = new Vector();
                  Vector ids = new Vector();
                  MathUtil.addEntry(labels, "C.Tiết", ids, 11010);
                  if (leader) {
                     MathUtil.addEntry(labels, "Giải tán", ids, 11012);
                     MathUtil.addEntry(labels, "Kích", ids, 11014);
                     MathUtil.addEntry(labels, "Thăng làm đội trưởng", ids, 11015);
                  } else {
                     MathUtil.addEntry(labels, "Rời đội", ids, 11013);
                  }

                  MathUtil.addEntry(labels, TextTable.getText(4), ids, 998);
                  String[] names;
                  // The member Unit is attached to the type-64 popup. The index-16 branch routes
                  // that type to ActionDispatcher.dispatchTargetCommand.
                  PageNavigator.create(MenuScreen.createPopupMenu(names = MathUtil.toStringArray(labels), ids, GameUtils.maxWidth(names) + 40, getInstance(), (byte)64, screen)).setUnit(member);
               }
            }
         }

         return;
      }
      default:
         break;
      }
   }

   public final void dismiss(MenuScreen screen) {
      // Closing any window handled here only marks that screen dirty.
      screen.markDirty();
   }

   /**
    * Builds one entry per element of GameTables.stateCodes. Each code is kept as a Byte and
    * labelled with its rarity name. The list window uses ActionDispatcher with type 13 and is as
    * wide as the widest label plus 20.
    */
   public static void showOptionMenu(MenuScreen screen, Widget anchor) {
      Vector names = new Vector();
      Vector ids = new Vector();
      new Vector();
      Vector codes = new Vector();

      for(int i = 0; i < GameTables.stateCodes.length; ++i) {
         byte code = GameTables.stateCodes[i];
         codes.addElement(new Byte(code));
         ids.addElement(new Integer(code));
         names.addElement(GameTables.getRarityName(code, false));
      }

      String[] labels = MathUtil.toStringArray(names);
      MenuScreen popup;
      Panel2 body;
      if ((popup = MenuScreen.createListWindowAt(labels, codes, GameUtils.maxWidth(labels) + 20, ActionDispatcher.getInstance(), (byte)13, screen, -1)) != null && (body = popup.getBody()) != null && anchor != null) {
         // The popup sits under the anchor, overlapping it by 5 pixels. Example: an anchor with
         // top 40 and height 20 puts the body at y 55. Without an anchor, the window keeps the
         // position it was created at.
         body.setPosition(anchor.getLeft(), anchor.getTop() + anchor.getHeight() - 5);
      }
   }

   /**
    * Codes are the positions 0 to levelRangeNames.length - 1 as Bytes. The labels are the table
    * itself, and the window type is 14.
    */
   public static void showStringMenu(MenuScreen screen, Widget anchor) {
      Vector ids = new Vector();
      new Vector();
      Vector codes = new Vector();
      String[] labels = GameTables.levelRangeNames;

      for(int i = 0; i < labels.length; ++i) {
         ids.addElement(new Integer((byte)i));
         codes.addElement(new Byte((byte)i));
      }

      MenuScreen popup;
      Panel2 body;
      if ((popup = MenuScreen.createListWindowAt(labels, codes, GameUtils.maxWidth(labels) + 20, ActionDispatcher.getInstance(), (byte)14, screen, -1)) != null && (body = popup.getBody()) != null && anchor != null) {
         body.setPosition(anchor.getLeft(), anchor.getTop() + anchor.getHeight() - 5);
      }
   }

   /**
    * Same layout as showStringMenu, using equipTypeNames and window type 41.
    */
   public static void showTabMenu(MenuScreen screen, Widget anchor) {
      new Vector();
      Vector ids = new Vector();
      new Vector();
      Vector codes = new Vector();
      String[] labels = GameTables.equipTypeNames;

      for(int i = 0; i < labels.length; ++i) {
         ids.addElement(new Integer((byte)i));
         codes.addElement(new Byte((byte)i));
      }

      MenuScreen popup;
      Panel2 body;
      if ((popup = MenuScreen.createListWindowAt(labels, codes, GameUtils.maxWidth(labels) + 20, ActionDispatcher.getInstance(), (byte)41, screen, -1)) != null && (body = popup.getBody()) != null && anchor != null) {
         body.setPosition(anchor.getLeft(), anchor.getTop() + anchor.getHeight() - 5);
      }
   }

   /**
    * Unanchored popup form of showOptionMenu. It is 40 pixels wider than the widest label instead
    * of 20 and keeps type 13.
    */
   private static void showCategoryMenu(MenuScreen screen) {
      Vector names = new Vector();
      Vector codes = new Vector();

      for(int i = 0; i < GameTables.stateCodes.length; ++i) {
         byte code = GameTables.stateCodes[i];
         codes.addElement(new Byte(code));
         names.addElement(GameTables.getRarityName(code, false));
      }

      String[] labels;
      MenuScreen.createPopupMenu(labels = MathUtil.toStringArray(names), codes, GameUtils.maxWidth(labels) + 40, ActionDispatcher.getInstance(), (byte)13, screen);
   }

   /**
    * Unanchored form of showStringMenu, using type 14 and a width margin of 40.
    */
   private static void showTabListMenu(MenuScreen screen) {
      Vector codes = new Vector();
      String[] labels = GameTables.levelRangeNames;

      for(int i = 0; i < labels.length; ++i) {
         codes.addElement(new Byte((byte)i));
      }

      MenuScreen.createPopupMenu(labels, codes, GameUtils.maxWidth(labels) + 40, ActionDispatcher.getInstance(), (byte)14, screen);
   }

   /**
    * Unlike the other helpers, it passes this class's handler. The Byte codes with type 56 are
    * therefore handled by the index-16 branch, which stores the byte on component 15005.
    */
   private static void showSecondaryMenu(MenuScreen screen) {
      Vector codes = new Vector();
      String[] labels = GameTables.equipTypeNames;

      for(int i = 0; i < labels.length; ++i) {
         codes.addElement(new Byte((byte)i));
      }

      MenuScreen.createPopupMenu(labels, codes, GameUtils.maxWidth(labels) + 40, getInstance(), (byte)56, screen);
   }

   public static void showCodeMenu(MenuScreen screen) {
      int fieldId = -1;
      // The search text is read from field 6802 on screens with index 68 or 207 and from field
      // 15006 on index 150. Any other screen reads field -1.
      if (screen.getIndex() != 68 && screen.getIndex() != 207) {
         if (screen.getIndex() == 150) {
            fieldId = 15006;
         }
      } else {
         fieldId = 6802;
      }

      String text;
      // The dialog starts with the text read from the field and is bound to the screen that opened
      // it.
      GameDialog.createSearchItemDialog(text = MenuScreen.readText(screen, fieldId, false)).bindOwner(screen);
   }

   public static void showPageMenu(MenuScreen screen, byte type, Widget anchor) {
      Vector names = new Vector();
      Vector ids = new Vector();
      new Vector();
      Vector codes = new Vector();

      // Covers table positions 1 to 4, so the popup always has four entries. The codes Vector,
      // which holds the Byte values of GameTables.codeValues, is what the popup receives, while
      // the ids Vector is filled but not passed.
      for(int i = 1; i < 5; ++i) {
         MathUtil.addEntry(names, GameTables.getMaterialName(i), ids, GameTables.getCodeValue(i));
         byte code = GameTables.codeValues[i];
         codes.addElement(new Byte(code));
      }

      String[] labels = MathUtil.toStringArray(names);
      MenuScreen popup;
      Panel2 body;
      if ((popup = MenuScreen.createPopupMenu(labels, codes, GameUtils.maxWidth(labels) + 20, ActionDispatcher.getInstance(), type, screen)) != null && (body = popup.getBody()) != null && anchor != null) {
         body.setPosition(anchor.getLeft(), anchor.getTop() + anchor.getHeight() - 5);
      }
   }

   /**
    * Builds the same four entries with their Integer code values, followed by the -1 entry. It
    * passes those Integer ids to a popup of the given type that has no parent screen and is 80
    * pixels wider than the widest label.
    */
   private static void showStatMenu(MenuScreen screen, byte type) {
      Vector names = new Vector();
      Vector ids = new Vector();

      for(int i = 1; i < 5; ++i) {
         MathUtil.addEntry(names, GameTables.getMaterialName(i), ids, GameTables.getCodeValue(i));
      }

      MathUtil.addEntry(names, TextTable.getText(4), ids, -1);
      String[] labels;
      MenuScreen.createPopupMenu(labels = MathUtil.toStringArray(names), ids, GameUtils.maxWidth(labels) + 80, ActionDispatcher.getInstance(), type, null);
   }

   /**
    * Fills the six triples with 7, 5, 2, 2, 3 and 3 entries. Some labels come from TextTable, so
    * TextTable.getText runs when this class loads, and again whenever cinitclone is called.
    */
   public static void cinitclone() {
      categoryNames = new String[]{"Thuộc tính", "Thành tựu", "Hình quái", "Hình", "Thiệp", "Hot album", "Chụp hình"};
      categoryIds = new int[]{11209, 11220, 11218, 11222, 11223, 11221, 11245};
      categoryIndices = new int[]{0, 1, 2, 3, 4, 5, 6};
      tabNames = new String[]{TextTable.getText(34), TextTable.getText(40), "Đội", TextTable.getText(126), "Thư"};
      tabIds = new int[]{11205, 11225, 11226, 11219, 11204};
      tabIndices = new int[]{0, 1, 2, 3, 4};
      pairNames = new String[]{TextTable.getText(77), TextTable.getText(88)};
      pairIds = new int[]{11203, 11213};
      pairIndices = new int[]{0, 1};
      regionNames = new String[]{"Thành", "Quốc gia"};
      regionIds = new int[]{11212, 11211};
      regionIndices = new int[]{0, 1};
      eventNames = new String[]{"Sự kiện", "Thông báo game", "Chiến lược"};
      eventIds = new int[]{11216, 11227, 11217};
      eventIndices = new int[]{0, 1, 2};
      strategyNames = new String[]{TextTable.getText(137), TextTable.getText(98), TextTable.getText(84)};
      strategyIds = new int[]{11224, 11236, 11235};
      strategyIndices = new int[]{0, 1, 2};
   }

   /**
    * Drops the instance and every table. The type-1 sub-menus that read these tables receive null
    * arrays until cinitclone runs again.
    */
   public static void clears() {
      instance = null;
      categoryNames = null;
      categoryIds = null;
      categoryIndices = null;
      tabNames = null;
      tabIds = null;
      tabIndices = null;
      pairNames = null;
      pairIds = null;
      pairIndices = null;
      regionNames = null;
      regionIds = null;
      regionIndices = null;
      eventNames = null;
      eventIds = null;
      eventIndices = null;
      strategyNames = null;
      strategyIds = null;
      strategyIndices = null;
   }
}

/*
 * Routes selections made in game dialogs to the matching game actions, and builds the small popup
 * menus that those actions open. handleAction switches first on the dialog's index and then on its
 * kind byte. It reads the chosen command from a grid's value vector or from a selected item's
 * count, and forwards it to ActionHandler, ShopItem, Mail, Photo, Character and similar classes.
 * Many of the popups it creates are given getInstance() as their Handler, which is the interface
 * whose handleAction this class implements. The fixed submenu tables live in static parallel
 * arrays: cinitclone fills them from the static initializer, clears sets them to null, and
 * cinitclone has to run again after clears before those submenus are built.
 */
package game2;

import java.util.Vector;

public final class MenuHandler implements Handler {
  /**
   * The single instance. getInstance creates it lazily and clears resets it to null; the
   * constructor is private, so getInstance is the only way to obtain it.
   */
  private static MenuHandler instance;
  /**
   * Each submenu table below is a triple of parallel arrays: the label shown, the command id for
   * that entry, and a position index. Entry k of one array belongs with entry k of the other two,
   * so all three arrays of a table must keep the same length. The kind 1 branch of handleAction
   * passes them to Dialog2.createIndexedBar.
   */
  private static String[] tabLabels;
  private static int[] tabIds;
  private static int[] tabIndices;
  private static String[] groupLabels;
  private static int[] groupIds;
  private static int[] groupIndices;
  private static String[] categoryLabels;
  private static int[] categoryIds;
  private static int[] categoryIndices;
  private static String[] regionLabels;
  private static int[] regionIds;
  private static int[] regionIndices;
  private static String[] eventLabels;
  private static int[] eventIds;
  private static int[] eventIndices;
  private static String[] strategyLabels;
  private static int[] strategyIds;
  private static int[] strategyIndices;

  static {
    Static.regClass(5);
    // Fills the submenu tables once, when the class is first loaded; clears undoes this.
    cinitclone();
  }

  private MenuHandler() {
  }

  /**
   * Creates the instance on the first call, and again on the next call after clears has set it to
   * null.
   */
  public static MenuHandler getInstance() {
    if (instance == null) {
      instance = new MenuHandler();
    }
    return instance;
  }

  /**
   * Shows a skill's description with its options, either in a new menu window over dialog2 or
   * inside dialog2 itself. It returns at once if any argument is null. The options are two
   * parallel vectors, labels and ids. The learn entry (id 11021) is added only while the player's
   * level in the skill is below skill.totalLevel, and the GameStrings.getText(4) entry with id -1
   * is always added last.
   */
  public static void showLearnMenu(Dialog2 dialog2, Player2 player, Skill skill, boolean createChildMenu) {
    if (dialog2 == null || player == null || skill == null) {
      return;
    }

    int level = player.getSkillLevel(skill.skillId);
    boolean isMax = level >= skill.totalLevel;
    Vector labels = new Vector();
    Vector ids = new Vector();

    // Nếu chưa học tối đa, cho phép học
    if (!isMax) {
      byte totalLevel = skill.totalLevel;
      // The label depends on totalLevel, not on the current level. With totalLevel 5, the
      // placeholder in "Học Lv %U " is filled with "5"; a skill whose totalLevel is 1 or less gets
      // the fixed label "Bắt đầu học".
      String learnLabel = totalLevel > 1 ? GameUtil.fillPlaceholder("Học Lv %U ", totalLevel + "") : "Bắt đầu học";
      labels.addElement(learnLabel);
      ids.addElement(Integer.valueOf(11021));
    }

    labels.addElement(GameStrings.getText(4));
    ids.addElement(Integer.valueOf(-1));

    if (createChildMenu) {
      // Tạo menu con nếu cần
      Dialog2 child = Dialog2.createMenuWindow("", StringUtil.toStringArray(labels), ids, getInstance(), (byte) 5, dialog2);
      String desc = skill.buildDescription(true, child.getContent().getWidth() - 14);
      Dialog2.remove(child);
      Dialog2 menu = Dialog2.createMenuWindow(desc, StringUtil.toStringArray(labels), ids, getInstance(), (byte) 5, dialog2);
      // The panel carries the player, the skill and dialog2's items. The kind 5 branch of
      // handleAction later passes this panel's getDataSource and getRenderer values back into
      // showLearnMenu.
      Panel panel = new Panel(menu);
      panel.setDataSource(player);
      panel.setSkill(skill);
      panel.setItems(dialog2.getViewData().getItems());
    } else {
      // Hiển thị ngay trong dialog hiện tại
      String desc = skill.buildDescription(true, dialog2.getContent().getWidth() - 14);
      Dialog2.showMessage(dialog2, desc, StringUtil.toStringArray(labels), ids);
      Panel data = dialog2.getViewData();
      data.setDataSource(player);
      data.setSkill(skill);

      // Child 1 is cast to PagedTextView. When it exists, a line for the current level is
      // prepended in a colour chosen by (level - 1) / 4 with Java's truncating division. Levels 1
      // to 4 give 0, 5 to 8 give 1, and 9 gives 2; level 0 also gives 0, because -1 / 4 truncates
      // to 0.
      PagedTextView content = (PagedTextView) dialog2.getChildById(1);
      if (content != null) {
        String msg = GameUtil.fillPlaceholder("Chúc mừng mi học cấp %U", level + "");
        content.setTempText(ColorText.colorize(msg, GameTables.colorForRarity((level - 1) / 4)) + "\n" + desc);
        content.extendMessage(30);
      }
    }
  }

  /**
   * Dispatches an action on a dialog by dialog.getIndex() and, inside most cases, by
   * dialog.getKind(). The switch is labelled dispatch and nothing follows it. A break of that
   * label, a plain break that targets it, and a return therefore all end the method. The cases
   * differ only in whether they reach a show() call before leaving. Indices without a case are
   * ignored.
   */
  @Override
  public final void handleAction(Dialog2 dialog, int action) {
    dispatch:
    switch (dialog.getIndex()) {
      // Acts only on action 0. The command is the Integer stored in the value vector of grid child
      // 2, at its selectedIndex. How it is routed depends on this dialog's kind, and the parent
      // dialog receives the result for most kinds. Kind 6 and unlisted kinds route nothing.
      case 15:
      case 40: {
        Dialog2 parent = dialog;
        if (parent != null && action == 0) {
          Dialog2 parentDialog1 = parent.getParent();
          Panel adapter;
          GridMenu menu;
          // Both the view panel and grid child 2 must exist. Without them, the case returns
          // without calling show().
          if ((adapter = parent.getViewData()) != null && (menu = (GridMenu) parent.getChildById(2)) != null) {
            int selectedValue = menu.selectedIndex;
            Vector list = (Vector) menu.getValue();
            // The index is checked with StringUtil.isInvalidIndex before elementAt. A rejected
            // selection skips both routing and parent.show(); a null element skips only the
            // routing.
            if (!StringUtil.isInvalidIndex(selectedValue, list)) {
              if (list.elementAt(selectedValue) != null) {
                int cmd = (Integer) list.elementAt(selectedValue);
                byte kind;
                // Kind 18: a positive command is folded into the parent panel's columnIndex by
                // Dialog2.applyFlagMask, and the parent is notified with 119. A zero or negative
                // command changes nothing. Kind 53 under index 16 follows the same pattern.
                if ((kind = parent.getKind()) == 18) {
                  if (parentDialog1 == null || adapter == null) {
                    // This break leaves the whole dispatch switch, so parent.show() below is
                    // skipped.
                    break;
                  }
                  int columnIndex = adapter.columnIndex;
                  if (cmd > 0) {
                    parentDialog1.getViewData().columnIndex = Dialog2.applyFlagMask(columnIndex, cmd);
                    parentDialog1.notifyHandler(119);
                  }
                } else if (kind == 5) {
                  // When Skill.handleAction returns true, the learn menu is rebuilt inside this
                  // same dialog with createChildMenu false. The break then skips parent.show(),
                  // which is the call close makes on a dialog.
                  if (Skill.handleAction(parent, adapter.getDataSource(), adapter.getRenderer(), cmd)) {
                    showLearnMenu(parent, adapter.getDataSource(), adapter.getRenderer(), false);
                    break;
                  }
                } else if (kind == 12) {
                  // Kinds 12, 8, 61 and 62 all go to ShopItem.handleAction with the panel's model;
                  // only 61 and 62 check for the panel and the parent first.
                  ShopItem.handleAction(parentDialog1, adapter.getModel(), cmd);
                } else if (kind == 11) {
                  ActionHandler.routeDialog(parentDialog1, cmd, adapter.getModel());
                } else if (kind != 6) {
                  if (kind == 8) {
                    ShopItem.handleAction(parentDialog1, adapter.getModel(), cmd);
                  } else if (kind == 62 || kind == 61) {
                    if (adapter == null || parentDialog1 == null) {
                      break;
                    }
                    ShopItem.handleAction(parentDialog1, adapter.getModel(), cmd);
                  } else if (kind == 108) {
                    if (adapter == null || parentDialog1 == null) {
                      break;
                    }
                    // Kind 108 passes the parent panel's media item, but this dialog's panel
                    // source.
                    Photo.handleAction(parentDialog1, cmd, parentDialog1.getViewData().getMediaItem(), adapter.getSource());
                  }
                }
              }
              // Reached after any routing that did not break out, including when the element was
              // null.
              parent.show();
            }
          }
        }
        return;
      }

      // Handles the generic option and bar menus. The chosen entry is the selectedItem of grid 2;
      // its text, its count and the element at selectedIndex of the grid's value vector each drive
      // different kinds. Inside the block labelled selection, break selection jumps to the
      // dialog1.show() at its end. A plain break that is not inside an inner switch leaves the
      // whole dispatch switch and skips that show().
      case 16: {
        Dialog2 dialog1 = dialog;
        int cmd = action;
        Dialog2 parentDialog2 = dialog.getParent();
        Panel panelData = dialog1.getViewData();
        GridMenu gridMenu;
        Component selectedItem;
        if ((gridMenu = dialog1.getButton(2)) != null && (selectedItem = gridMenu.selectedItem) != null) {
          String cellText;
          // An entry whose text is null or equals GameStrings.getText(4) only calls show() and
          // stops. That text is the label this class gives its -1 and 998 entries.
          if ((cellText = ((TextItem) selectedItem).getText()) == null || cellText.equals(GameStrings.getText(4))) {
            dialog1.show();
            break;
          }
          Vector cellData = (Vector) gridMenu.getValue();
          // If the value vector exists, a rejected index or a null element jumps straight to the
          // final show(). If the vector is null, targetObject stays null and the kind branches
          // still run, so the branches that test instanceof Integer stop there.
          Object targetObject = null;
          selection:
          {
            if (cellData != null && cellData.size() >= 0) {
              int selectedIndex;
              if (!StringUtil.isInvalidIndex(selectedIndex = gridMenu.selectedIndex, cellData)) {
                targetObject = cellData.elementAt(selectedIndex);
              }
              if (targetObject == null) {
                break selection;
              }
            }

            byte kind;
            // Kind 1 is the top bar. Only commands 0 and 3 open a submenu. Command 2 calls show()
            // and leaves; every other command leaves without it. The selected item's count chooses
            // the submenu, which is placed at the item's y and spans the content width.
            if ((kind = dialog1.getKind()) == 1) {
              if (cmd != 0 && cmd != 3) {
                if (cmd == 2) {
                  dialog1.show();
                }
                break;
              }
              int groupId = selectedItem.getCount();
              int contentWidth = dialog1.getContent().getWidth();
              int menuY = selectedItem.getY();

              // Counts 1 and 3 to 8 use the prebuilt tables or lists built here. The break after
              // this switch leaves the dispatch switch, so no show() runs once a submenu is
              // opened.
              switch (groupId) {
                case 1:
                  Dialog2.createIndexedBar(tabLabels, tabIds, tabIndices, contentWidth, menuY, (byte) 1);
                  break;
                // The third entry is added only when AccountManager.isHighLevel() holds, so this
                // bar has two or three entries, with indices 0, 1 and 2.
                case 2: {
                  // Danh sách ẩn tùy điều kiện
                  Vector labels = new Vector();
                  Vector ids = new Vector();
                  Vector indices = new Vector();
                  StringUtil.addEntry(labels, GameStrings.getText(0), ids, 11208, indices, 0);
                  StringUtil.addEntry(labels, GameStrings.getText(117), ids, 11224, indices, 1);
                  if (AccountManager.isHighLevel()) {
                    StringUtil.addEntry(labels, GameStrings.getText(159), ids, 11285, indices, 2);
                  }
                  Dialog2.createIndexedBar(StringUtil.toStringArray(labels), StringUtil.toIntArray(ids), StringUtil.toIntArray(indices), contentWidth, menuY, (byte) 1);
                  break;
                }
                case 3:
                  Dialog2.createIndexedBar(groupLabels, groupIds, groupIndices, contentWidth, menuY, (byte) 1);
                  break;
                case 4:
                  Dialog2.createIndexedBar(categoryLabels, categoryIds, categoryIndices, contentWidth, menuY, (byte) 1);
                  break;
                case 5:
                  Dialog2.createIndexedBar(regionLabels, regionIds, regionIndices, contentWidth, menuY, (byte) 1);
                  break;
                case 6:
                  Dialog2.createIndexedBar(eventLabels, eventIds, eventIndices, contentWidth, menuY, (byte) 1);
                  break;
                case 7: {
                  Vector labels1 = new Vector();
                  Vector ids1 = new Vector();
                  Vector indices1 = new Vector();
                  StringUtil.addEntry(labels1, "Nhân vật", ids1, 11228, indices1, 0);
                  StringUtil.addEntry(labels1, "System", ids1, 11202, indices1, 1);
                  StringUtil.addEntry(labels1, "Cài đặt", ids1, 11256, indices1, 2);
                  StringUtil.addEntry(labels1, "Thoát lag", ids1, 11230, indices1, 3);
                  // The two entries added under this stat check use index -1 and sit between the
                  // index 3 and index 4 entries. With stat 106 at 9 the bar has five entries; at
                  // 10 or more it has seven.
                  if (AccountManager.player != null && AccountManager.player.getStat(106) >= 10) {
                    StringUtil.addEntry(labels1, "Khóa an toàn", ids1, 11288, indices1, -1);
                    StringUtil.addEntry(labels1, "Xếp hạng", ids1, 11287, indices1, -1);
                  }
                  StringUtil.addEntry(labels1, "Rời game", ids1, 11231, indices1, 4);
                  Dialog2.createIndexedBar(StringUtil.toStringArray(labels1), StringUtil.toIntArray(ids1), StringUtil.toIntArray(indices1), contentWidth, menuY, (byte) 1);
                  break;
                }
                case 8:
                  Dialog2.createIndexedBar(strategyLabels, strategyIds, strategyIndices, contentWidth, menuY, (byte) 1);
                  break;
                // Any other count is treated as a command id itself. All dialogs are removed, and
                // the id goes to ActionHandler.handleCommand with no dialog and no piece.
                default:
                  Dialog2.removeAll();
                  ActionHandler.handleCommand((Dialog2) null, groupId, (Piece) null);
                  return;
              }
              break;
            }

            // The next six kinds act on the selected item's count, not on targetObject. Each needs
            // the parent dialog and returns without show() when it is missing, and command 2 goes
            // to the final show(). Cases ending in break dispatch leave without show(). A plain
            // break leaves only the inner switch and falls to the command check below.
            if (kind == 122) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd == 2) {
                break selection;
              }
              switch (selectedItem.getCount()) {
                case 1:
                  TreeRow.showMenu(parentDialog2, parentDialog2.getViewData().getKeyHandler(), selectedItem);
                  break dispatch;
                case 2: {
                  TreeRow keyHandler = parentDialog2.getViewData().getKeyHandler();
                  Component selItem = selectedItem;
                  Dialog2 childDialog2 = parentDialog2;
                  Vector labels2 = new Vector();
                  Vector ids2 = new Vector();
                  Vector indices2 = new Vector();
                  String[] names = new String[]{"Điểm", "Thuộc tính"};
                  int[] intIds = StringUtil.toIntArray(ids2);
                  int[] intIndices = StringUtil.toIntArray(indices2);

                  // The two entries go into a bar placed just right of the selected item, at its x
                  // plus width and at the same y. The bar uses kind 54 and ActionHandler as its
                  // handler, and the method returns at once.
                  if (selItem != null) {
                    StringUtil.addEntry(labels2, "Điểm", ids2, 12523);
                    StringUtil.addEntry(labels2, "Thuộc tính", ids2, 12524);
                    Dialog2.createBar(names, intIds, intIndices, selItem.getX() + selItem.getWidth(), selItem.getY(), (byte) 54, childDialog2, ActionHandler.getInstance(), ids2);
                    return;
                  }
                  StringUtil.addEntry(labels2, GameStrings.getText(4), ids2, -1);
                  StringUtil.addEntry(labels2, "Điểm", ids2, 12509);
                  StringUtil.addEntry(labels2, "Thuộc tính", ids2, 12510);
                  Dialog2.createOptionMenu(StringUtil.toStringArray(labels2), ids2, -1, ActionHandler.getInstance(), (byte) 53, childDialog2);
                  break dispatch;
                }
                default:
                  break;
              }
            } else if (kind == 99) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd == 2) {
                break selection;
              }
              switch (selectedItem.getCount()) {
                case 1:
                  PickerMenu.showPicker(parentDialog2, parentDialog2.getViewData().getPickerSource(), selectedItem);
                  break dispatch;
                case 2:
                  PickerMenu.showAltPicker(parentDialog2, parentDialog2.getViewData().getPickerSource(), selectedItem);
                  break dispatch;
                case 3:
                  ActionHandler.openSubMenu(parentDialog2, 20206);
                  break;
                default:
                  break;
              }
            } else if (kind == 110) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd == 2) {
                break selection;
              }
              // Every count is forwarded. Afterwards, command 0 passes the remaining kind tests
              // without a match and reaches show(); any other command returns.
              ActionHandler.handleRankAction(parentDialog2, selectedItem.getCount());
            } else if (kind == 109) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd == 2) {
                break selection;
              }
              switch (selectedItem.getCount()) {
                case 1:
                  Character.showTeamNamer(parentDialog2);
                  break;
                case 2:
                  Character.showMemberPicker(parentDialog2, parentDialog2.getViewData().getAdapter(), selectedItem);
                  break dispatch;
                case 3:
                  Character.showTypePicker(parentDialog2, parentDialog2.getViewData().getAdapter(), selectedItem);
                  break dispatch;
                default:
                  break;
              }
            } else if (kind == 101) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd == 2) {
                break selection;
              }
              switch (selectedItem.getCount()) {
                case 1:
                  Character.showRankPicker(parentDialog2, parentDialog2.getViewData().getAdapter(), selectedItem);
                  break dispatch;
                case 2:
                  Character.showRankPicker2(parentDialog2, parentDialog2.getViewData().getAdapter(), selectedItem);
                  break dispatch;
                case 3:
                  Character.showSortPicker(parentDialog2, parentDialog2.getViewData().getAdapter(), selectedItem);
                  break dispatch;
                case 4:
                  ActionHandler.handleShopAction3(parentDialog2, 20413);
                  break;
                default:
                  break;
              }
            } else if (kind == 105) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd == 2) {
                break selection;
              }
              // Counts 15003 to 15006 are the ids of the filter bar that index 151 builds for
              // action 6. The first three open popups anchored under the selected item.
              switch (selectedItem.getCount()) {
                case 15003:
                  showItemList(parentDialog2, selectedItem);
                  break dispatch;
                case 15004:
                  showNumberList(parentDialog2, selectedItem);
                  break dispatch;
                case 15005:
                  showEquipList(parentDialog2, selectedItem);
                  break dispatch;
                case 15006:
                  showInfo(parentDialog2);
                  break;
                default:
                  break;
              }
            }

            // Only command 0 reaches the kind branches below, which use targetObject; every other
            // command returns here without show().
            if (cmd != 0) {
              return;
            }

            if (kind == 100) {
              // In the branches below, a failed check that breaks leaves the dispatch switch, just
              // as one that returns does, so neither reaches the final show().
              if (!(targetObject instanceof Integer) || panelData == null || panelData.getAdapter() == null || parentDialog2 == null) {
                break;
              }
              Character.openChild(parentDialog2, (Player2) panelData.getAdapter(), ((Integer) targetObject).intValue());
            } else if (kind == 102) {
              if (parentDialog2 == null) {
                return;
              }
              ActionHandler.handleAchievementAction(parentDialog2, selectedItem.getCount());
            } else if (kind == 97) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ActionHandler.handleCityCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 94 || kind == 95 || kind == 96) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ActionHandler.handleTownCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 91) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ActionHandler.handleBuildCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 92) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ActionHandler.handleArmyCommand2(parentDialog2, (Integer) targetObject);
            } else if (kind == 93) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ActionHandler.handleTreatyCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 90) {
              if (!(targetObject instanceof Integer) || panelData == null) {
                break;
              }
              ActionHandler.handleUnitCommand(parentDialog2, ((Integer) targetObject).intValue(), panelData.getSource());
            } else if (kind == 89) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              int sequence = (Integer) targetObject;
              Dialog2 dialogRef = parentDialog2;
              Panel arg;
              Card field;
              // Works only when the parent panel has a sorter Card. Code 11037 builds the record
              // screen only if field.load() returns true. Codes not listed do nothing except reach
              // the final show().
              if (dialogRef != null && (arg = dialogRef.getViewData()) != null && (field = arg.getSorter()) != null) {
                switch (sequence) {
                  case 11036:
                    ActionHandler.handleCommand(dialogRef, sequence, arg.getDataSource());
                    break;
                  case 11037:
                    if (field.load()) {
                      Dialog2.buildRecordScreen(arg.getDataSource(), field);
                    }
                    break;
                  case 11170:
                    Card.showMenu(dialogRef);
                    break;
                  case 11171:
                    Card.showSceneMenu(dialogRef);
                    break;
                  case 11172:
                    Card.showStyleMenu(dialogRef);
                    break;
                  case 11173:
                    field.editName(dialogRef);
                    break;
                  default:
                    break;
                }
              }
            } else if (kind == 87) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              // show() runs here before the command goes to handleCommand without a dialog, and
              // the final show() at the end of the block runs again afterwards.
              dialog1.show();
              ActionHandler.handleCommand((Dialog2) null, ((Integer) targetObject).intValue(), (Piece) null);
            } else if (kind == 86) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleMenuCommand(((Integer) targetObject).intValue(), parentDialog2);
            } else if (kind == 85) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleQuestAction(((Integer) targetObject).intValue(), parentDialog2);
            } else if (kind == 80 || kind == 81 || kind == 82 || kind == 83 || kind == 84) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              // The third argument to executeAction depends on the kind: the panel's adapter for
              // 82, its data field for 83, and null for 80, 81 and 84 or when there is no panel.
              Object cacheItem = null;
              if (kind == 82 && panelData != null) {
                cacheItem = panelData.getAdapter();
              } else if (kind == 83 && panelData != null) {
                cacheItem = panelData.data;
              }
              ActionHandler.executeAction(((Integer) targetObject).intValue(), parentDialog2, cacheItem);
            } else if (kind == 68 || kind == 69 || kind == 70) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              // Stays null when this dialog has no panel, and is passed on as null in that case.
              BaseItem recordCache = null;
              if (panelData != null) {
                recordCache = panelData.getRecordCache();
              }
              ActionHandler.handleRecordCommand(((Integer) targetObject).intValue(), parentDialog2, recordCache);
            } else if (kind == 67) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null || panelData == null) {
                break;
              }
              int eventCode;
              // Only codes 7, 4, 902 and 903 act; code 7 queues event 5 on AccountManager and does
              // not use the dialog. Other codes only reach the final show().
              if ((eventCode = ((Integer) targetObject).intValue()) == 7) {
                AccountManager.queueEvent(5);
              } else if (eventCode == 4) {
                ActionHandler.toggleCharacterDeletion(parentDialog2, panelData.getAdapter());
              } else if (eventCode == 902 || eventCode == 903) {
                ActionHandler.applyStatusCheck(parentDialog2, eventCode);
              }
            } else if (kind == 66) {
              if (!(targetObject instanceof Integer) || panelData == null || parentDialog2 == null) {
                break;
              }
              Profile.handleAction(((Integer) targetObject).intValue(), panelData.getBinder(), parentDialog2);
            } else if (kind == 65) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              int eventCode = (Integer) targetObject;
              ActionHandler.handleCommand(parentDialog2, eventCode, (Piece) null);
            } else if (kind == 64) {
              if (!(targetObject instanceof Integer) || panelData == null || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleCommand(parentDialog2, ((Integer) targetObject).intValue(), panelData.getSource());
            } else if (kind == 63) {
              if (!(targetObject instanceof Integer) || panelData == null) {
                break;
              }
              ShopItem.handleAction(parentDialog2, panelData.getModel(), ((Integer) targetObject).intValue());
            } else if (kind == 62) {
              if (!(targetObject instanceof Integer) || panelData == null || parentDialog2 == null) {
                break;
              }
              ShopItem.handleAction(parentDialog2, panelData.getModel(), ((Integer) targetObject).intValue());
            } else if (kind == 61) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ((Integer) targetObject).intValue();
            } else if (kind == 107) {
              if (!(targetObject instanceof Integer) && parentDialog2 != null) {
                return;
              }
              ((Integer) targetObject).intValue();
            } else if (kind == 60) {
              if (!(targetObject instanceof Integer)) {
                return;
              }
              ShopItem.isSpecialEffect(((Integer) targetObject).intValue());
            } else if (kind == 106) {
              if (!(targetObject instanceof Integer) && parentDialog2 != null) {
                return;
              }
              ShopItem.isSpecialEffect(((Integer) targetObject).intValue());
            } else if (kind == 59) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null || panelData == null) {
                break;
              }
              Achievement.handleCommand(((Integer) targetObject).intValue(), panelData.getQueryBuilder(), parentDialog2);
            } else if (kind == 58) {
              if (!(targetObject instanceof Integer) || panelData == null || panelData.getTableModel() == null) {
                break;
              }
              Squad.handleEvent(((Integer) targetObject).intValue(), panelData.getTableModel());
            } else if (kind == 57) {
              if (!(targetObject instanceof Integer) || panelData == null || panelData.getTableModel() == null) {
                break;
              }
              Squad.handleCommand(((Integer) targetObject).intValue(), panelData.getTableModel(), -1);
            } else if (kind == 55) {
              // This branch ends with a break that leaves the dispatch switch, and a non-Integer
              // target returns, so kind 55 never reaches the final show(). Codes 11088 and 11090
              // open the material list with kinds 61 and 60 and no parent dialog.
              if (targetObject instanceof Integer) {
                int eventCode = (Integer) targetObject;
                switch (eventCode) {
                  case 11027:
                    ShopItem.isSpecialEffect(1);
                    break;
                  case 11087:
                    Dialog2.createChoiceDialog(ShopItem.hasCraftSkill(), null, 2);
                    break;
                  case 11088:
                    showExtraList((Dialog2) null, (byte) 61);
                    break;
                  case 11089:
                    Dialog2.openBag((byte) 1, (Dialog2) null, (Object) null);
                    break;
                  case 11090:
                    showExtraList((Dialog2) null, (byte) 60);
                    break;
                  default:
                    break;
                }
                break;
              }
              return;
            } else if (kind == 52 || kind == 88) {
              if (!(targetObject instanceof Integer) || panelData == null) {
                break;
              }
              Photo mediaItem = panelData.getMediaItem();
              int eventCode;
              // Code 11029 uses this panel's media item; every other code uses the parent panel's
              // media item instead.
              if ((eventCode = ((Integer) targetObject).intValue()) != 11029) {
                mediaItem = parentDialog2.getViewData().getMediaItem();
              }
              Photo.handleAction(parentDialog2, eventCode, mediaItem, panelData.getSource());
            } else if (kind == 51 || kind == 120) {
              if (!(targetObject instanceof Integer) || panelData == null || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleSourceCommand(panelData.getSource(), parentDialog2, ((Integer) targetObject).intValue());
            } else if (kind == 121) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleTradeAction3(parentDialog2, (Integer) targetObject);
            } else if (kind == 53) {
              if (parentDialog2 == null || panelData == null || !(targetObject instanceof Integer)) {
                break;
              }
              // Same flag folding as kind 18 under indices 15 and 40: a positive flag updates the
              // parent's columnIndex and notifies the parent with 119.
              int flag = (Integer) targetObject;
              int columnIndex = panelData.columnIndex;
              if (flag > 0) {
                parentDialog2.getViewData().columnIndex = Dialog2.applyFlagMask(columnIndex, flag);
                parentDialog2.notifyHandler(119);
              }
            } else if (kind == 54) {
              if (parentDialog2 == null || panelData == null || !(targetObject instanceof Integer)) {
                break;
              }
              Mail.handleAction(parentDialog2, panelData.getReader(), panelData.getModel(), ((Integer) targetObject).intValue());
            } else if (kind == 111) {
              if (parentDialog2 == null || panelData == null || !(targetObject instanceof Integer)) {
                break;
              }
              Mail.handleAction(parentDialog2, panelData.getReader(), null, ((Integer) targetObject).intValue());
            } else if (kind == 115) {
              if (parentDialog2 == null || !(targetObject instanceof Integer)) {
                break;
              }
              int eventCode = (Integer) targetObject;
              Dialog2 dialogRef = parentDialog2;
              Panel subPanel;
              if (parentDialog2 != null && (subPanel = dialogRef.getViewData()) != null) {
                Mail mail = subPanel.getReader();
                GridMenu mailList;
                if ((mailList = dialogRef.getButton(2)) != null) {
                  // The mail is the value of the parent's grid 2 selected item. Code 10 collects
                  // it; when collectMail returns true and the panel has a reader, the reader's
                  // count is decremented at the panel's columnIndex. Code 16 calls
                  // Mail.receiveCsMail, and any other code goes to handleCommand.
                  Object mailData = mailList.selectedItem.getValue();
                  switch (eventCode) {
                    case 10:
                      if (Mail.collectMail((Mail) mailData) && mail != null) {
                        mail.decrementCount(subPanel.columnIndex);
                      }
                      break;
                    case 16:
                      Mail.receiveCsMail();
                      break;
                    default:
                      ActionHandler.handleCommand(dialogRef, eventCode, (Piece) null);
                      break;
                  }
                }
              }
            } else if (kind == 56) {
              // The only branch that needs a Byte target, which matches the Byte values
              // showOptionList puts in its kind 56 menu. The value is stored on the parent's child
              // 15005 before Dialog2.applyFilter runs.
              if (!(targetObject instanceof Byte) || parentDialog2 == null) {
                break;
              }
              parentDialog2.getChildById(15005).setValue(targetObject);
              Dialog2.applyFilter(parentDialog2);
            } else if (kind == 98) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleUnitOrder(parentDialog2, (Integer) targetObject);
            } else if (kind == 119) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleWarCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 116 || kind == 117) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleAccountCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 103) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleTroopCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 113 || kind == 114) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              // Kinds 113 and 114 share the troop handler used by kind 103.
              ActionHandler.handleTroopCommand(parentDialog2, (Integer) targetObject);
            } else if (kind == 104) {
              if (parentDialog2 == null) {
                return;
              }
              // Uses the selected item's count rather than targetObject, so the type of the vector
              // element does not matter here.
              Photo.applySort(parentDialog2, selectedItem.getCount());
            } else if (kind == 112) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleAchievement(parentDialog2, (Integer) targetObject);
            } else if (kind == 118) {
              if (!(targetObject instanceof Integer) || parentDialog2 == null) {
                break;
              }
              ActionHandler.handleItemUse4(parentDialog2, (Integer) targetObject);
            } else if (kind == 123) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd != 2) {
                ActionHandler.dispatchUse(parentDialog2, (Integer) targetObject);
              }
            } else if (kind == 124) {
              if (parentDialog2 == null) {
                return;
              }
              if (cmd != 2) {
                ActionHandler.showItemInfo(parentDialog2, (Integer) targetObject);
              }
            }
          }
          dialog1.show();
        }
        return;
      }

      // Needs a view panel whose data source is a player; without one, the case does nothing.
      // Actions 1 and 14 clear inventory slots 0 and 3 and drop AccountManager.decomposeItems. For
      // an inactive player they also drop itemList, and then show() is called. Actions 50 and 150
      // refresh the sell list.
      case 67: {
        Dialog2 shopDialog = dialog;
        if (shopDialog != null) {
          byte kind = shopDialog.getKind();
          Panel adapter;
          Player2 player;
          if ((adapter = shopDialog.getViewData()) != null && (player = adapter.getDataSource()) != null) {
            if (action != 1 && action != 14) {
              if (action != 50 && action != 150) {
                // For kind 1, an active player gets an option menu (ids 11235, 11236 and 998),
                // sized to its widest label plus 40. For an inactive player, command 11234 runs
                // directly. Kind 2 opens the stall window.
                if (action == 6) {
                  if (kind == 1) {
                    if (player.isActive()) {
                      Vector labels = new Vector();
                      Vector ids = new Vector();
                      StringUtil.addEntry(labels, "Đóng bày bán", ids, 11235);
                      StringUtil.addEntry(labels, "Log tiêu thụ", ids, 11236);
                      StringUtil.addEntry(labels, GameStrings.getText(4), ids, 998);
                      String[] options = StringUtil.toStringArray(labels);
                      Dialog2.createOptionMenu(options, ids, GameUtil.maxWidth(options) + 40, getInstance(), (byte) 65, shopDialog);
                      break;
                    }
                    ActionHandler.handleCommand(shopDialog, 11234, (Piece) null);
                    break;
                  }
                  if (kind == 2) {
                    AccountManager.showStallWindow(shopDialog);
                  }
                  return;
                }

                if (action == 0) {
                  // The item is the selected item of grid 41 when its isEmpty returns true,
                  // otherwise that of grid 34 under the same test, and its value must be an Item2.
                  // Kinds 1 and 2 differ only in the GameStrings text (117 or 159) passed to
                  // showItemMenu, along with the owner dialog's code.
                  GridMenu firstMenu = shopDialog.getButton(41);
                  GridMenu secondMenu = shopDialog.getButton(34);
                  Component selItem = null;
                  if (firstMenu.isEmpty()) {
                    selItem = firstMenu.selectedItem;
                  } else if (secondMenu.isEmpty()) {
                    selItem = secondMenu.selectedItem;
                  }

                  Item2 itemModel;
                  if (selItem != null && (itemModel = (Item2) selItem.getValue()) != null) {
                    if (kind == 1) {
                      ActionHandler.showItemMenu(shopDialog, itemModel, selItem.getOwnerDialog().getCode(), GameStrings.getText(117));
                      break;
                    }
                    if (kind == 2) {
                      ActionHandler.showItemMenu(shopDialog, itemModel, selItem.getOwnerDialog().getCode(), GameStrings.getText(159));
                    }
                  }
                }
                break;
              }
              Dialog2.refreshSellList(shopDialog, false);
              return;
            }

            Inventory.clearSlot(player, 0);
            Inventory.clearSlot(player, 3);
            if (!player.isActive()) {
              AccountManager.itemList = null;
            }
            AccountManager.decomposeItems = null;
            shopDialog.show();
            return;
          }
        }
        break;
      }

      // Action 16 refreshes the name and still goes on to the grid checks. Action 0 acts on the
      // count of grid 15001's selected item. 15002 builds request parameters using the dialog's
      // 1024 flag. 15003 to 15005 open option menus that are not positioned under an anchor, and
      // 15006 opens the find form through showInfo.
      case 150: {
        Dialog2 searchDialog = dialog;
        if (searchDialog != null) {
          if (action == 16) {
            ActionHandler.refreshName(searchDialog);
          }
          GridMenu filterMenu;
          if ((filterMenu = searchDialog.getButton(15001)) != null) {
            int selectedCode = filterMenu.selectedItem.getCount();
            if (action == 0) {
              if (searchDialog != null) {
                switch (selectedCode) {
                  case 15002:
                    ShopItem.getRequestParams(searchDialog, searchDialog.hasFlag(1024));
                    break dispatch;
                  case 15003:
                    showTypeList(searchDialog);
                    break dispatch;
                  case 15004:
                    showDetailList(searchDialog);
                    break dispatch;
                  case 15005:
                    showOptionList(searchDialog);
                    break dispatch;
                  case 15006:
                    showInfo(searchDialog);
                    break;
                  default:
                    break;
                }
              }
            }
          }
        }
        return;
      }

      // Requires a Panel stored as the dialog's data. Action 1 notifies the parent with 50 and
      // calls show(). Actions 6 and 16 do their work and then continue to the grid checks below,
      // which need grid 15101 and a selected item.
      case 151: {
        Dialog2 marketDialog = dialog;
        if (marketDialog != null) {
          byte kind = marketDialog.getKind();
          Panel panel;
          if ((panel = (Panel) marketDialog.getData()) != null) {
            if (action == 1) {
              if (marketDialog.getParent() != null) {
                marketDialog.getParent().notifyHandler(50);
              }
              marketDialog.show();
              break;
            }

            if (action == 6) {
              // Kind 0 opens the filter bar at y equal to MainCanvas.screenHeight, with ids 15005,
              // 15003, 15004 and 15006, which the kind 105 branch of index 16 handles. Kind 1
              // opens the material list with kind 107.
              if (kind == 0) {
                Vector vector = new Vector();
                Vector vector2 = new Vector();
                Vector vector3 = new Vector();
                StringUtil.addEntry(vector, "Loại", vector2, 15005, vector3, -1);
                StringUtil.addEntry(vector, "Phẩm chất", vector2, 15003, vector3, -1);
                StringUtil.addEntry(vector, "Lv", vector2, 15004, vector3, -1);
                StringUtil.addEntry(vector, "Tìm", vector2, 15006, vector3, -1);
                Dialog2.createBar(StringUtil.toStringArray(vector), StringUtil.toIntArray(vector2), StringUtil.toIntArray(vector3), 0, MainCanvas.screenHeight, (byte) 105, marketDialog, getInstance(), vector2);
              } else if (kind == 1) {
                showStatsList(marketDialog, (byte) 107, null);
              }
            } else if (action == 16) {
              ActionHandler.refreshName(marketDialog);
            }

            GridMenu cacheItems;
            if ((cacheItems = marketDialog.getButton(15101)) == null || cacheItems.selectedItem == null) {
              break;
            }

            // Action 113 reloads and stops. Any other action is first offered to panel.navigate. A
            // menu for the selected Item2 opens only when navigate returns false and the action is
            // 0.
            if (action == 113) {
              panel.reloadOrUpdate();
              break;
            }

            Item2 ticket;
            if (!panel.navigate(action) && action == 0 && (ticket = (Item2) cacheItems.selectedItem.getValue()) != null) {
              if (kind == 0) {
                Vector labels = new Vector();
                Vector ids = new Vector();
                StringUtil.addEntry(labels, GameStrings.getText(4), ids, -1);
                StringUtil.addEntry(labels, "Mua", ids, 11120);
                if (ticket.isMount()) {
                  StringUtil.addEntry(labels, "Chi tiết", ids, 11105);
                }

                // Same two-pass layout as showLearnMenu, but 14 is subtracted again when the
                // detail is built. A content width of 200 therefore gives text wrapped to 172. The
                // detail is the item's base name line followed by its detail text for the current
                // player.
                Dialog2 dialog2 = Dialog2.createMenuWindow((String) null, StringUtil.toStringArray(labels), ids, this, (byte) 12, marketDialog);
                int width = dialog2.getContent().getWidth() - 14;
                StringBuffer buffer = new StringBuffer();
                String detail = buffer.append(ticket.getBaseNameLine(true)).append("\n").append(ticket.getDetailText(AccountManager.player, width - 14)).toString();
                Dialog2.remove(dialog2);
                dialog2 = Dialog2.createMenuWindow(detail, StringUtil.toStringArray(labels), ids, this, (byte) 12, marketDialog);
                Panel.create(dialog2).setModel(ticket);
                break;
              }

              if (kind == 1) {
                Item2 item = ticket;
                Vector labels = new Vector();
                Vector ids = new Vector();
                int itemCount = 0;
                StringBuffer buffer = new StringBuffer();

                // The owned count is shown only when the player has an inventory. The "Cung ứng"
                // entry (11124) is offered only when that count is above zero. Without an
                // inventory, the count stays 0 and only the GameStrings.getText(4) entry is
                // offered.
                if (item != null) {
                  int itemCode = item.itemCode;
                  if (AccountManager.player.inventory != null) {
                    itemCount = AccountManager.player.inventory.getCount(itemCode);
                    buffer.append(new StringBuffer().append("   ").append(GameUtil.fillPlaceholder("(Hiện có %U cái)", new StringBuffer().append(itemCount).append("").toString())).toString());
                  }
                  buffer.append("\n");
                  buffer.append(item.getFullText(AccountManager.player, -1, false));
                }

                if (item != null && itemCount > 0) {
                  StringUtil.addEntry(labels, "Cung ứng", ids, 11124);
                }

                StringUtil.addEntry(labels, GameStrings.getText(4), ids, -1);
                String[] options = StringUtil.toStringArray(labels);
                Dialog2 actionDialog = Dialog2.createMenuWindow(buffer.toString(), options, ids, getInstance(), (byte) 61, marketDialog);
                Panel.create(actionDialog).setModel(item);
              }
            }
          }
        }
        return;
      }

      // Actions 2 and 3 edit the note whatever is selected. Action 0 needs grid 6825's selected
      // value as an Item2, and opens a kind 63 menu bound to that item as the panel model.
      case 152: {
        Dialog2 orderDialog = dialog;
        if (orderDialog != null) {
          if (action == 2 || action == 3) {
            Dialog2.editNote(orderDialog, false);
            break;
          }

          GridMenu orderMenu;
          if ((orderMenu = orderDialog.getButton(6825)) == null || orderMenu.selectedItem == null) {
            break;
          }

          Item2 item = (Item2) orderMenu.selectedItem.getValue();
          if (action == 0) {
            if (item != null) {
              Vector menuList = new Vector();
              Vector menuIds = new Vector();
              StringUtil.addEntry(menuList, "Lấy đơn hàng ", menuIds, 11122);
              StringUtil.addEntry(menuList, "Hủy đơn hàng ", menuIds, 11123);
              StringUtil.addEntry(menuList, GameStrings.getText(4), menuIds, -1);
              String[] menuArray = StringUtil.toStringArray(menuList);
              int menuWidth = GameUtil.maxWidth(menuArray) + 40;
              Dialog2 menuDialog = Dialog2.createOptionMenu(menuArray, menuIds, menuWidth, getInstance(), (byte) 63, orderDialog);
              Panel.create(menuDialog).setModel(item);
            }
          }
        }
        return;
      }

      // Requires grid 15301 with a selected item. Its value may be null, in which case menus are
      // still built, but without the "Thu mua" entry or the item text. Action 19 passes the item
      // to ShopItem.openSellDialog.
      case 153: {
        Dialog2 buyDialog = dialog;
        if (buyDialog != null) {
          GridMenu cacheGroup;
          if ((cacheGroup = buyDialog.getButton(15301)) == null || cacheGroup.selectedItem == null) {
            break;
          }

          Item2 item = (Item2) cacheGroup.selectedItem.getValue();
          if (action == 19) {
            ShopItem.openSellDialog(item, buyDialog);
            break;
          }

          if (action == 0) {
            Vector menuList = new Vector();
            Vector menuIds = new Vector();
            Dialog2 menuDialog;

            // With flag 1024 set, a menu window shows the item's full text. Otherwise an option
            // menu places the GameStrings 178 and 179 entries around "Thu mua". Both menus use
            // kind 62 and get the item as their panel model.
            if (buyDialog.hasFlag(1024)) {
              if (item != null) {
                StringUtil.addEntry(menuList, "Thu mua", menuIds, 11121);
              }
              StringUtil.addEntry(menuList, GameStrings.getText(4), menuIds, -1);
              String textMsg = "";
              if (item != null) {
                textMsg = item.getFullText(AccountManager.player, -1, false);
              }
              menuDialog = Dialog2.createMenuWindow(textMsg, StringUtil.toStringArray(menuList), menuIds, getInstance(), (byte) 62, buyDialog);
            } else {
              StringUtil.addEntry(menuList, GameStrings.getText(178), menuIds, 902);
              if (item != null) {
                StringUtil.addEntry(menuList, "Thu mua", menuIds, 11121);
              }
              StringUtil.addEntry(menuList, GameStrings.getText(179), menuIds, 903);
              StringUtil.addEntry(menuList, GameStrings.getText(4), menuIds, -1);
              String[] menuArray = StringUtil.toStringArray(menuList);
              menuDialog = Dialog2.createOptionMenu(menuArray, menuIds, GameUtil.maxWidth(menuArray) + 40, getInstance(), (byte) 62, buyDialog);
            }

            Panel.create(menuDialog).setModel(item);
            break;
          }

          if (action == 6) {
            showStatsList(buyDialog, (byte) 106, null);
            break;
          }

          if (action == 2 || action == 3) {
            buyDialog.getViewData().navigate(action);
            break;
          }

          if (action == 1) {
            if (buyDialog.getParent() != null) {
              buyDialog.getParent().notifyHandler(50);
            }
            buyDialog.show();
          }
        }
        return;
      }

      // Action 116 refreshes the ordered list with true, and calls show() only when the player is
      // not logged in. Actions 4 and 5 refresh with false. Action 0 opens a menu for the selected
      // Piece.
      case 154: {
        Dialog2 teamDialog = dialog;
        if (teamDialog != null) {
          if (action == 116) {
            Dialog2.refreshOrderedList(teamDialog, true);
            if (!AccountManager.player.isLoggedIn()) {
              teamDialog.show();
            }
            break;
          }

          if (action == 4 || action == 5) {
            Dialog2.refreshOrderedList(teamDialog, false);
            break;
          }

          if (action == 0) {
            GridMenu memberMenu;
            if ((memberMenu = teamDialog.getButton(15401)) == null || memberMenu.selectedItem == null) {
              break;
            }

            Piece menuPiece = (Piece) memberMenu.selectedItem.getValue();
            if (menuPiece != null) {
              boolean isLeader = AccountManager.player.isLeader();
              Vector att = new Vector();
              Vector itemIds = new Vector();
              // Every member menu starts with 11010 and ends with 998. A leader gets 11012, 11014
              // and 11015 in between; anyone else gets 11013.
              StringUtil.addEntry(att, "C.Tiết", itemIds, 11010);

              if (isLeader) {
                StringUtil.addEntry(att, "Giải tán", itemIds, 11012);
                StringUtil.addEntry(att, "Kích", itemIds, 11014);
                StringUtil.addEntry(att, "Thăng làm đội trưởng", itemIds, 11015);
              } else {
                StringUtil.addEntry(att, "Rời đội", itemIds, 11013);
              }

              StringUtil.addEntry(att, GameStrings.getText(4), itemIds, 998);
              String[] attText = StringUtil.toStringArray(att);
              int menuWidth = GameUtil.maxWidth(attText) + 40;
              Dialog2 menuDialog = Dialog2.createOptionMenu(attText, itemIds, menuWidth, getInstance(), (byte) 64, teamDialog);
              Panel.create(menuDialog).setCharacter(menuPiece);
            }
          }
        }
        return;
      }

      default:
        break;
    }
  }

  /**
   * Handler callback that makes the same show() call handleAction uses to finish most menus.
   */
  public final void close(Dialog2 dialog) {
    dialog.show();
  }

  /**
   * Lists every tier code under its rarity name as a kind 13 popup handled by ActionHandler, with
   * the codes as Byte values. The width is the widest label plus 20.
   */
  public static void showItemList(Dialog2 dialog, Component component) {
    Vector labels = new Vector();
    Vector values = new Vector();
    new Vector();
    Vector codes = new Vector();

    for (int i = 0; i < GameTables.tierCodes.length; i++) {
      byte code = GameTables.tierCodes[i];
      codes.addElement(Byte.valueOf(code));
      values.addElement(Integer.valueOf(code));
      labels.addElement(GameTables.rarityName(code, false));
    }

    String[] options = StringUtil.toStringArray(labels);
    Dialog2 popup;
    ScrollContainer content;
    if ((popup = Dialog2.createOption(options, codes, GameUtil.maxWidth(options) + 20, ActionHandler.getInstance(), (byte) 13, dialog, -1)) != null
        && (content = popup.getContent()) != null && component != null) {
      // Anchors the popup at the component's left edge and 5 pixels above its bottom: a top of 100
      // and a height of 20 give y 115. It stays where createOption put it when the popup, its
      // content or the component is missing.
      content.setLocation(component.getLeft(), component.getTop() + component.getHeight() - 5);
    }
  }

  /**
   * The values are the positions 0 to n-1 of levelRangeNames as Bytes, so a pick identifies a
   * range by its index. The popup uses kind 14 and is anchored like showItemList.
   */
  public static void showNumberList(Dialog2 dialog, Component component) {
    Vector values = new Vector();
    new Vector();
    Vector codes = new Vector();
    String[] levelRanges = GameTables.levelRangeNames;

    for (int i = 0; i < levelRanges.length; i++) {
      values.addElement(Integer.valueOf((byte) i));
      codes.addElement(Byte.valueOf((byte) i));
    }

    Dialog2 popup;
    ScrollContainer content;
    if ((popup = Dialog2.createOption(levelRanges, codes, GameUtil.maxWidth(levelRanges) + 20, ActionHandler.getInstance(), (byte) 14, dialog, -1)) != null
        && (content = popup.getContent()) != null && component != null) {
      content.setLocation(component.getLeft(), component.getTop() + component.getHeight() - 5);
    }
  }

  /**
   * The values are the positions of itemCategoryNames as Bytes; the popup uses kind 41 and is
   * anchored like showItemList.
   */
  public static void showEquipList(Dialog2 dialog, Component component) {
    new Vector();
    Vector values = new Vector();
    new Vector();
    Vector codes = new Vector();
    String[] categories = GameTables.itemCategoryNames;

    for (int i = 0; i < categories.length; i++) {
      values.addElement(Integer.valueOf((byte) i));
      codes.addElement(Byte.valueOf((byte) i));
    }

    Dialog2 popup;
    ScrollContainer content;
    if ((popup = Dialog2.createOption(categories, codes, GameUtil.maxWidth(categories) + 20, ActionHandler.getInstance(), (byte) 41, dialog, -1)) != null
        && (content = popup.getContent()) != null && component != null) {
      content.setLocation(component.getLeft(), component.getTop() + component.getHeight() - 5);
    }
  }

  /**
   * Same tier list as showItemList, but as an option menu with no anchor, with 40 pixels of
   * padding instead of 20, and kind 13.
   */
  private static void showTypeList(Dialog2 dialog2) {
    Vector labels = new Vector();
    Vector optionIds = new Vector();
    for (int i = 0; i < GameTables.tierCodes.length; i++) {
      byte c = GameTables.tierCodes[i];
      optionIds.addElement(Byte.valueOf(c));
      labels.addElement(GameTables.rarityName(c, false));
    }
    String[] options = StringUtil.toStringArray(labels);
    int width = GameUtil.maxWidth(options);
    Dialog2.createOptionMenu(options, optionIds, width + 40, ActionHandler.getInstance(), (byte) 13, dialog2);
  }

  /**
   * Values are level-range positions as Bytes. The menu uses kind 14, padding 40 and no anchor.
   */
  private static void showDetailList(Dialog2 dialog2) {
    Vector labels = new Vector();
    String[] levelRanges = GameTables.levelRangeNames;
    for (int i = 0; i < levelRanges.length; i++) {
      labels.addElement(Byte.valueOf((byte) i));
    }
    Dialog2.createOptionMenu(levelRanges, labels, GameUtil.maxWidth(levelRanges) + 40, ActionHandler.getInstance(), (byte) 14, dialog2);
  }

  /**
   * Unlike its siblings, this kind 56 menu uses this class as its handler. Its Byte values are
   * what the kind 56 branch of handleAction requires.
   */
  private static void showOptionList(Dialog2 dialog2) {
    Vector labels = new Vector();
    String[] categories = GameTables.itemCategoryNames;
    for (int i = 0; i < categories.length; i++) {
      labels.addElement(Byte.valueOf((byte) i));
    }
    Dialog2.createOptionMenu(categories, labels, GameUtil.maxWidth(categories) + 40, getInstance(), (byte) 56, dialog2);
  }

  /**
   * Chooses the child that holds the search text from the dialog index: 68 and 207 use child 6802,
   * 150 uses 15006, and any other index passes -1. The text read from that child seeds a find-item
   * form bound back to the dialog.
   */
  public static void showInfo(Dialog2 dialog) {
    int childId = -1;
    if (dialog.getIndex() != 68 && dialog.getIndex() != 207) {
      if (dialog.getIndex() == 150) {
        childId = 15006;
      }
    } else {
      childId = 6802;
    }
    String text = Dialog2.readItemText(dialog, childId, false);
    PromptForm.createFindItemForm(text).bindListener(dialog);
  }

  /**
   * Builds four entries from material indices 1 to 4, skipping index 0. The labels come from
   * getMaterialName, and the menu's values are the matching GameTables.categoryCodes bytes. The
   * caller chooses kind b, 106 or 107 in this class. Both callers here pass a null component, so
   * the menu keeps the position createOptionMenu gives it.
   */
  public static void showStatsList(Dialog2 dialog, byte b, Component component) {
    Vector labels = new Vector();
    Vector markIds = new Vector();
    new Vector();
    Vector categoryIds = new Vector();
    for (int i = 1; i < 5; i++) {
      StringUtil.addEntry(labels, GameTables.getMaterialName(i), markIds, GameTables.getCategoryCode(i));
      byte code = GameTables.categoryCodes[i];
      categoryIds.addElement(Byte.valueOf(code));
    }
    String[] options = StringUtil.toStringArray(labels);
    int width = GameUtil.maxWidth(options);

    Dialog2 dialog3 = Dialog2.createOptionMenu(options, categoryIds, width + 20, ActionHandler.getInstance(), b, dialog);

    if (dialog3 != null) {
      ScrollContainer content2 = dialog3.getContent();

      if (content2 != null && component != null) {
        content2.setLocation(component.getLeft(), component.getTop() + component.getHeight() - 5);
      }
    }
  }

  /**
   * The same four materials, but the values are the GameTables.getCategoryCode ints. A trailing
   * GameStrings.getText(4) entry is valued -1, the padding is 80 pixels, and there is no parent
   * dialog. The callers pass kind 60 or 61.
   */
  private static void showExtraList(Dialog2 dialog2, byte b) {
    Vector labels = new Vector();
    Vector ids = new Vector();
    for (int i = 1; i < 5; i++) {
      StringUtil.addEntry(labels, GameTables.getMaterialName(i), ids, GameTables.getCategoryCode(i));
    }
    StringUtil.addEntry(labels, GameStrings.getText(4), ids, -1);
    String[] options = StringUtil.toStringArray(labels);
    int width = GameUtil.maxWidth(options);
    Dialog2.createOptionMenu(options, ids, width + 80, ActionHandler.getInstance(), b, (Dialog2) null);
  }

  /**
   * Run by the static initializer, and needed again after clears. Each table keeps its three
   * arrays the same length, with indices 0 to n-1. GameStrings is read at this point, so the
   * labels it supplies stay as read until this method runs again.
   */
  public static void cinitclone() {
    tabLabels = new String[]{"Thuộc tính", "Thành tựu", "Hình quái", "Hình", "Thiệp", "Hot album", "Chụp hình"};
    tabIds = new int[]{11209, 11220, 11218, 11222, 11223, 11221, 11245};
    tabIndices = new int[]{0, 1, 2, 3, 4, 5, 6};
    groupLabels = new String[]{GameStrings.getText(34), GameStrings.getText(40), "Đội", GameStrings.getText(126), "Thư"};
    groupIds = new int[]{11205, 11225, 11226, 11219, 11204};
    groupIndices = new int[]{0, 1, 2, 3, 4};
    categoryLabels = new String[]{GameStrings.getText(77), GameStrings.getText(88)};
    categoryIds = new int[]{11203, 11213};
    categoryIndices = new int[]{0, 1};
    regionLabels = new String[]{"Thành", "Quốc gia"};
    regionIds = new int[]{11212, 11211};
    regionIndices = new int[]{0, 1};
    eventLabels = new String[]{"Sự kiện", "Thông báo game", "Chiến lược"};
    eventIds = new int[]{11216, 11227, 11217};
    eventIndices = new int[]{0, 1, 2};
    strategyLabels = new String[]{GameStrings.getText(137), GameStrings.getText(98), GameStrings.getText(84)};
    strategyIds = new int[]{11224, 11236, 11235};
    strategyIndices = new int[]{0, 1, 2};
  }

  /**
   * Sets the instance and every table to null. Afterwards getInstance builds a new instance, but
   * the tables stay null until cinitclone runs. Until then, the kind 1 submenus for counts 1, 3,
   * 4, 5, 6 and 8 pass null arrays to createIndexedBar.
   */
  public static void clears() {
    instance = null;
    tabLabels = null;
    tabIds = null;
    tabIndices = null;
    groupLabels = null;
    groupIds = null;
    groupIndices = null;
    categoryLabels = null;
    categoryIds = null;
    categoryIndices = null;
    regionLabels = null;
    regionIds = null;
    regionIndices = null;
    eventLabels = null;
    eventIds = null;
    eventIndices = null;
    strategyLabels = null;
    strategyIds = null;
    strategyIndices = null;
  }
}

/*
 * Routes menu commands from MenuScreen popups and builds the follow-up popups they lead to. The
 * static block fills six groups of parallel tab tables (label, id, index), and clears nulls them
 * again together with the singleton. onCommand branches first on the id of the screen that sent
 * the command, then on the screen's type byte and the option code, and passes the selected list
 * entry to FormScreen, ShopItem, Photo, Payment, PlayerCharacter and similar classes. Many
 * branches build a new popup from parallel label and id vectors and attach the chosen item or unit
 * to its Panel so that a later onCommand call can read it back. showLearnMenu and the skin, frame,
 * palette and option list builders produce popups whose type bytes match branches of onCommand or
 * of FormScreen's handler.
 */
package app.ui;

import java.util.Vector;

/**
 * Stateless apart from the shared static tables; every popup built here names either this
 * singleton or FormScreen's instance as its handler, and that choice decides which onCommand
 * receives the selection.
 */
public final class ActionMenu implements Handler {
  /**
   * Created lazily by getInstance and reset to null by clears, so after clears the next
   * getInstance call makes a fresh object.
   */
  private static ActionMenu instance;

  /**
   * Tab group opened by menu id 1 in the type-1 main menu; names[i], ids[i] and indexes[i]
   * describe one tab, so all three arrays must keep the same length (seven here).
   */
  private static String[] tabNames;
  private static int[] tabIds;
  private static int[] tabIndexes;

  /**
   * Tab group opened by menu id 3 of the type-1 main menu; five parallel entries.
   */
  private static String[] subTabNames;
  private static int[] subTabIds;
  private static int[] subTabIndexes;

  /**
   * Tab group opened by menu id 4 of the type-1 main menu; two parallel entries.
   */
  private static String[] groupNames;
  private static int[] groupIds;
  private static int[] groupIndexes;

  /**
   * Tab group opened by menu id 5 of the type-1 main menu; two parallel entries.
   */
  private static String[] regionNames;
  private static int[] regionIds;
  private static int[] regionIndexes;

  /**
   * Tab group opened by menu id 6 of the type-1 main menu; three parallel entries.
   */
  private static String[] eventNames;
  private static int[] eventIds;
  private static int[] eventIndexes;

  /**
   * Tab group opened by menu id 8 of the type-1 main menu; three parallel entries.
   */
  private static String[] strategyNames;
  private static int[] strategyIds;
  private static int[] strategyIndexes;

  static {
    // Runs once when the class loads: registration with Static comes first, then cinitclone fills
    // every tab table, so the tables are ready before any onCommand call can reach showTabs.
    Static.regClass(5);
    cinitclone();
  }

  /**
   * Private so that the only way to obtain a handler is getInstance.
   */
  private ActionMenu() {}

  /**
   * Creates the handler on first use and again after clears has nulled it; since the class keeps
   * no per-instance state, any instance handles commands the same way.
   */
  public static ActionMenu getInstance() {
    if (instance == null)
      instance = new ActionMenu();
    return instance;
  }

  /**
   * Does nothing unless screen, player and action are all non-null. With create true it opens a
   * new type-5 text menu as a child of screen; with create false it rewrites screen in place,
   * which is how onCommand refreshes the dialog after a successful learn. The labels and ids
   * vectors are kept in step, one id per label.
   */
  public static void showLearnMenu(MenuScreen screen, Player2 player, Action action, boolean create) {
    if (screen != null && player != null && action != null) {
      // The action counts as learned once the player's level in the action's skill reaches
      // action.level; for example level 3 against action.level 3 is learned and offers only the
      // closing entry, while level 2 also offers the learn entry.
      int level = player.getSkillLevel(action.skillId);
      boolean learned = level >= action.level;
      Vector labels = new Vector();
      Vector ids = new Vector();
      if (!learned) {
        // Above level 1 the learn label is the placeholder text with %U replaced by the level
        // (action.level 4 gives "4"); at level 1 a fixed label is used. Either way the entry
        // carries id 11021.
        byte nextLevel = action.level;
        labels.addElement(nextLevel > 1
            ? GameUtil.fillPlaceholder("H\u1ecdc Lv %U ", nextLevel + "")
            : "B\u1eaft \u0111\u1ea7u h\u1ecdc");
        ids.addElement(new Integer(11021));
      }
      // The Strings.get(4) entry with id -1 is appended in every case, so the menu is never empty
      // even when the action is already learned.
      labels.addElement(Strings.get(4));
      ids.addElement(new Integer(-1));
      if (create) {
        // the menu is built once only to measure the text width, then rebuilt with the text
        MenuScreen probe = MenuScreen.showText("", Util.toStringArray(labels), ids, getInstance(), (byte) 5, screen);
        // The description is wrapped to the probe dialog's width minus 14; a dialog 180 wide gives
        // a wrap width of 166.
        String text = action.describe(true, probe.getDialog().getWidth() - 14);
        // The probe is disposed before the real menu is opened, so only one learn menu stays on
        // screen.
        MenuScreen.dispose(probe);
        // Same labels, ids, handler and type as the probe, so the real dialog gets the width the
        // text was wrapped for.
        MenuScreen menu = MenuScreen.showText(text, Util.toStringArray(labels), ids, getInstance(), (byte) 5, screen);
        // The new Panel carries the player and action so that the type-5 branch of onCommand can
        // read them back through getPanel; the extra value is copied from the parent screen's
        // panel, which therefore must exist.
        Panel panel = new Panel(menu);
        panel.setPlayer(player);
        panel.setAction(action);
        panel.setExtra(screen.getPanel().getExtra());
        return;
      }
      // Refresh path: no new dialog is built, so the wrap width comes from the existing screen's
      // dialog.
      String text = action.describe(true, screen.getDialog().getWidth() - 14);
      MenuScreen.updateText(screen, text, Util.toStringArray(labels), ids);
      // Player and action are stored again so a following learn step on this same screen uses the
      // current pair.
      Panel panel = screen.getPanel();
      panel.setPlayer(player);
      panel.setAction(action);
      // Widget 1 is treated as a Notice; when present it shows the level text, styled by
      // Rules.levelStyle((level - 1) / 4), above the description. Levels 1 to 4 give style 0, 5 to
      // 8 give 1, and 9 gives 2.
      Notice notice = (Notice) screen.getWidget(1);
      if (notice != null) {
        notice.setText(TextFormat.styled(
            GameUtil.fillPlaceholder("Ch\u00fac m\u1eebng mi h\u1ecdc c\u1ea5p %U", level + ""),
            Rules.levelStyle((level - 1) / 4)) + "\n" + text);
        notice.setDuration(30);
      }
    }
  }

  /**
   * Dispatches on the id of the screen that produced the command; ids not handled below reach the
   * default branch and nothing happens. Within each case the option code and the screen's type
   * byte select the action.
   */
  public void onCommand(MenuScreen screen, int option) {
    switch (screen.getScreenId()) {
      // Screens 15 and 40 act only on option 0. The selected row index of list widget 2 is looked
      // up in the list's data vector; an out-of-range index or a missing list or panel returns
      // without closing. After a routed action the screen closes, except when a guard returns or a
      // learn succeeds.
      case 15:
      case 40: {
        if (screen == null
            || option != 0) {
          return;
        }
        MenuScreen screen2 = screen.getParent();
        Panel panel2 = screen.getPanel();
        ScrollList list;
        if (panel2 != null && (list = (ScrollList) screen.getWidget(2)) != null) {
          // The data vector runs parallel to the list rows, so the selected index picks the value
          // belonging to the highlighted row.
          int index = list.selectedIndex;
          Vector vector = ((Vector) list.getData());
          if (Util.isOutOfRange(index, vector))
            return;
          // A null element skips every action but still reaches the close below.
          if (vector.elementAt(index) != null) {
            int potion = ((Integer) vector.elementAt(index)).intValue();
            byte menuType = screen.getType();
            // Type 18: a positive value updates the parent panel's amount through
            // MenuScreen.adjustAmount from this panel's amount and fires event 119 on the parent;
            // zero or negative values only close the screen.
            if (menuType == 18) {
              if (screen2 == null || panel2 == null)
                return;
              if (potion > 0) {
                int amount = MenuScreen.adjustAmount(panel2.amount, potion);
                screen2.getPanel().amount = amount;
                screen2.fireEvent(119);
              }
            } else
              if (menuType == 5) {
                // When Action.learn reports success the same screen is rebuilt in place by
                // showLearnMenu with create false and kept open by returning; on failure control
                // falls through to close.
                if (Action.learn(screen, panel2.getPlayer(), panel2.getAction(), potion)) {
                  showLearnMenu(screen, panel2.getPlayer(), panel2.getAction(), false);
                  return;
                }
              } else
                if (menuType == 12)
                  ShopItem.select(screen2, panel2.getUnit(), potion);
                else if (menuType == 11) {
                  // Type 11 opens a form under the parent screen with the selected value as the
                  // form id and this panel's unit.
                  FormScreen.open(screen2, potion, panel2.getUnit());
                } else
                  if (menuType == 6)
                  {}
                  else if (menuType == 8)
                    ShopItem.select(screen2, panel2.getUnit(), potion);
                  else if (menuType == 62
                      || menuType == 61) {
                    // Types 61 and 62 guard against a missing parent before selecting the shop
                    // item.
                    if (panel2 == null || screen2 == null)
                      return;
                    ShopItem.select(screen2, panel2.getUnit(), potion);
                  } else
                    if (menuType == 108) {
                      if (panel2 == null || screen2 == null)
                        return;
                      // Type 108 passes the photo held by the parent screen's panel and the target
                      // held by this panel.
                      Photo.show(screen2, potion, screen2.getPanel().getPhoto(), panel2.getTarget());
                    }
          }
          // Reached after every routed action that did not return early, so choosing an entry
          // dismisses the popup.
          screen.close();
        }
        return;
      }
      // Screen 16 handles the typed popups built throughout this class. List widget 2 must have a
      // selected item, which is cast to TextView to read its label.
      case 16: {
        MenuScreen screen2 = screen.getParent();
        Panel panel2 = screen.getPanel();
        ScrollList list;
        Widget selected;
        if ((list = screen.getScrollList(2)) == null
            || (selected = list.selectedItem) == null)
          return;
        // A missing label, or one equal to Strings.get(4), the label this class pairs with id -1
        // or 998 as its closing entry, closes the screen before any other check.
        String text = ((TextView) selected).getText();
        if (text == null
            || text.equals(Strings.get(4)))
        {
          screen.close();
          return;
        }
        Vector vector = (Vector) list.getData();
        Object itemInList = null;
        // Labelled block: break selection leaves all dispatch and jumps to the close at the end of
        // this case.
        selection: {
          // With a null data vector itemInList stays null and dispatch continues; branches that
          // need an Integer then return without closing. A null element at the selected index
          // closes the screen.
          if (vector != null && vector.size() >= 0) {
            int index = list.selectedIndex;
            if (!Util.isOutOfRange(index, vector))
              itemInList = vector.elementAt(index);
            if (itemInList == null)
              break selection;
          }
          byte menuType = screen.getType();
          // Type 1 is the main menu: options 0 and 3 open a tab popup at the dialog's width and
          // the selected row's y, option 2 closes, and every path in this branch returns, so the
          // final close is never reached from here.
          if (menuType == 1) {
            if ((option == 0 || option == 3)) {
              // The row's widget id selects the tab group, not the list data.
              int menuID = selected.getId();
              int width = screen.getDialog().getWidth();
              int height = selected.getY();
              switch (menuID) {
                case 1:
                  MenuScreen.showTabs(tabNames, tabIds, tabIndexes, width, height, (byte) 1);
                  break;
                case 2:
                  Vector z_strings = new Vector();
                  Vector z_ids = new Vector();
                  Vector z_indexes = new Vector();
                  // Tabs built on the spot: two fixed entries at indexes 0 and 1, and a third at
                  // index 2 only when Game.isHighLevel() is true.
                  Util.addIndexedEntry(z_strings, Strings.get(0), z_ids, 11208, z_indexes, 0);
                  Util.addIndexedEntry(z_strings, Strings.get(117), z_ids, 11224, z_indexes, 1);
                  if(Game.isHighLevel())
                    Util.addIndexedEntry(z_strings, Strings.get(159), z_ids, 11285, z_indexes, 2);
                  String[] s_ar = Util.toStringArray(z_strings);
                  int[] id_ar = Util.toIntArray(z_ids);
                  int[] index_ar = Util.toIntArray(z_indexes);
                  MenuScreen.showTabs(s_ar, id_ar, index_ar, width, height, (byte) 1);
                  break;
                case 3:
                  MenuScreen.showTabs(subTabNames, subTabIds, subTabIndexes, width, height, (byte) 1);
                  break;
                case 4:
                  MenuScreen.showTabs(groupNames, groupIds, groupIndexes, width, height, (byte) 1);
                  break;
                case 5:
                  MenuScreen.showTabs(regionNames, regionIds, regionIndexes, width, height, (byte) 1);
                  break;
                case 6:
                  MenuScreen.showTabs(eventNames, eventIds, eventIndexes, width, height, (byte) 1);
                  break;
                case 7:
                  Vector vector1 = new Vector();
                  Vector vector2 = new Vector();
                  Vector vector3 = new Vector();
                  // Five fixed entries keep indexes 0 to 4; the two extra entries use index -1 and
                  // appear only when the player's var 106 is at least 10. A value of 10 gives
                  // seven tabs, a value of 9 gives five.
                  Util.addIndexedEntry(vector1, "Nh\u00e2n v\u1eadt", vector2, 11228, vector3, 0);
                  Util.addIndexedEntry(vector1, "System", vector2, 11202, vector3, 1);
                  Util.addIndexedEntry(vector1, "C\u00e0i \u0111\u1eb7t", vector2, 11256, vector3, 2);
                  Util.addIndexedEntry(vector1, "Tho\u00e1t lag", vector2, 11230, vector3, 3);
                  if (Game.player != null && Game.player.getVar(106) >= 10) {
                    Util.addIndexedEntry(vector1, "Kh\u00f3a an to\u00e0n", vector2, 11288, vector3, -1);
                    Util.addIndexedEntry(vector1, "X\u1ebfp h\u1ea1ng", vector2, 11287, vector3, -1);
                  }
                  Util.addIndexedEntry(vector1, "R\u1eddi game", vector2, 11231, vector3, 4);
                  String[] internal = Util.toStringArray(vector1);
                  int[] host_ids = Util.toIntArray(vector2);
                  int[] host_indexes = Util.toIntArray(vector3);
                  MenuScreen.showTabs(internal, host_ids, host_indexes, width, height, (byte) 1);
                  break;
                case 8:
                  MenuScreen.showTabs(strategyNames, strategyIds, strategyIndexes, width, height, (byte) 1);
                  break;
                // Any other menu id closes all popups and opens the form whose id equals the menu
                // id, with no parent screen and no unit.
                default:
                  MenuScreen.closePopups();
                  FormScreen.open((MenuScreen) null, menuID, (Unit) null);
                  return;
              }
            } else {
              if (option == 2)
                screen.close();
            }
            return;
          }
          // Type 122 and the branches after it need a parent screen; option 2 closes. Ids that no
          // case returns for fall through to the option check below.
          if (menuType == 122) {
            if (screen2 == null)
              return;
            if (option == 2)
              break selection;
            int menuID = selected.getId();
            switch (menuID) {
              case 1:
                Stats.show(screen2, screen2.getPanel().getStats(), selected);
                return;
              case 2: {
                screen2.getPanel().getStats();
                Vector vector1 = new Vector();
                Vector vector2 = new Vector();
                Vector vector3 = new Vector();
                String[] ss = {"\u0110i\u1ec3m", "Thu\u1ed9c t\u00ednh"};
                if (selected != null) {
                  // The index vector passed to showTabsFor receives no elements here, only labels
                  // and ids are filled.
                  Util.addEntry(vector1, "\u0110i\u1ec3m", vector2, 12523);
                  Util.addEntry(vector1, "Thu\u1ed9c t\u00ednh", vector2, 12524);
                  int[] is = Util.toIntArray(vector2);
                  int[] is1 = Util.toIntArray(vector3);
                  MenuScreen.showTabsFor(ss, is, is1, selected.getX() + selected.getWidth(), selected.getY(),
                      (byte) 54, screen2, FormScreen.getInstance(), vector2);
                  return;
                }
                Util.addEntry(vector1, Strings.get(4), vector2, -1);
                Util.addEntry(vector1, "\u0110i\u1ec3m", vector2, 12509);
                Util.addEntry(vector1, "Thu\u1ed9c t\u00ednh", vector2, 12510);
                MenuScreen.showList(Util.toStringArray(vector1), vector2, -1, FormScreen.getInstance(), (byte) 53, screen2);
                return;
              }
              default:
                break;
            }
          } else if (menuType == 99) {
            if (screen2 == null)
              return;
            if (option == 2)
              break selection;
            int menuID = selected.getId();
            switch (menuID) {
              case 1:
                TradeActions.publish(screen2, screen2.getPanel().getTrade(), selected);
                return;
              case 2:
                TradeActions.cancel(screen2, screen2.getPanel().getTrade(), selected);
                return;
              case 3:
                FormScreen.openBid(screen2, 20206);
                break;
              default:
                break;
            }
          } else if (menuType == 110) {
            if (screen2 == null)
              return;
            if (option == 2)
              break selection;
            // Type 110 hands the selected widget id to FormScreen as a category.
            FormScreen.showCategory(screen2, selected.getId());
          } else
            if (menuType == 109) {
              if (screen2 == null)
                return;
              if (option == 2)
                break selection;
              int menuID = selected.getId();
              switch (menuID) {
                case 1:
                  PlayerCharacter.challenge(screen2);
                  break;
                case 2:
                  PlayerCharacter.compare(screen2, screen2.getPanel().getSubject(), selected);
                  return;
                case 3:
                  PlayerCharacter.openBasket(screen2, screen2.getPanel().getSubject(), selected);
                  return;
                default:
                  break;
              }
            } else if (menuType == 101) {
              if (screen2 == null)
                return;
              if (option == 2)
                break selection;
              int menuID = selected.getId();
              switch (menuID) {
                case 1:
                  PlayerCharacter.addPoints(screen2, screen2.getPanel().getSubject(), selected);
                  return;
                case 2:
                  PlayerCharacter.showPets(screen2, screen2.getPanel().getSubject(), selected);
                  return;
                case 3:
                  PlayerCharacter.showBets(screen2, screen2.getPanel().getSubject(), selected);
                  return;
                case 4:
                  FormScreen.openTraits(screen2, 20413);
                  break;
                default:
                  break;
              }
            } else
              if (menuType == 105) {
                if (screen2 == null)
                  return;
                if (option == 2)
                  break selection;
                int menuID = selected.getId();
                switch (menuID) {
                  case 15003:
                    showSkinMenu(screen2, selected);
                    return;
                  case 15004:
                    showFrameMenu(screen2, selected);
                    return;
                  case 15005:
                    showPaletteMenu(screen2, selected);
                    return;
                  case 15006:
                    showDetails(screen2);
                    break;
                  default:
                    break;
                }
              }
          // From here on only option 0 acts; other options return and leave the screen open.
          if (option != 0)
            return;
          if (menuType == 100) {
            if (!(itemInList instanceof Integer) || panel2 == null || panel2.getSubject() == null || screen2 == null)
              return;
            // Type 100 requires an Integer entry and a panel subject, which is cast to Player2.
            PlayerCharacter.selectCharacter(screen2, (Player2) panel2.getSubject(), ((Integer) itemInList).intValue());

          } else if (menuType == 102) {
            if (screen2 == null)
              return;
            // Type 102 uses the selected widget's id, not the list data.
            FormScreen.pickById(screen2, selected.getId());
          } else if (menuType == 97) {
            if (!(itemInList instanceof Integer))
              return;
            // Types 97 and 91 to 96 forward the Integer entry to the matching FormScreen selector
            // for the parent screen.
            FormScreen.selectTemplate(screen2, (Integer) itemInList);
          } else if ((menuType == 94
              || menuType == 95
              || menuType == 96)) {
            if (!(itemInList instanceof Integer))
              return;
            FormScreen.selectAnimation(screen2, (Integer) itemInList);
          } else if (menuType == 91) {
            if (!(itemInList instanceof Integer))
              return;
            FormScreen.selectFrame(screen2, (Integer) itemInList);
          } else if (menuType == 92) {
            if (!(itemInList instanceof Integer))
              return;
            FormScreen.selectPaint(screen2, (Integer) itemInList);
          } else if (menuType == 93) {
            if (!(itemInList instanceof Integer))
              return;
            FormScreen.selectColor(screen2, (Integer) itemInList);
          } else
            if (menuType == 90) {
              if (!(itemInList instanceof Integer) || panel2 == null)
                return;
              // Type 90 also passes this panel's target unit.
              FormScreen.pickUnit(screen2, ((Integer) itemInList).intValue(), panel2.getTarget());
            } else
              if (menuType == 89) {
                // Type 89 works only when the parent screen's panel holds a deal; each known id
                // runs one deal step, and id 11037 opens the deal view only while the deal is
                // open. Unknown ids just close.
                if (!(itemInList instanceof Integer))
                  return;
                int myint = ((Integer) itemInList).intValue();
                Panel panel3;
                Deal deal;
                if (screen2 != null && (panel3 = screen2.getPanel()) != null && (deal = panel3.getDeal()) != null) {
                  switch (myint) {
                    case 11036:
                      FormScreen.open(screen2, myint, panel3.getPlayer());
                      break;
                    case 11037:
                      if (deal.isOpen()) {
                        MenuScreen.showDeal(panel3.getPlayer(), deal);
                      }
                      break;
                    case 11170:
                      Deal.accept(screen2);
                      break;
                    case 11171:
                      Deal.decline(screen2);
                      break;
                    case 11172:
                      Deal.propose(screen2);
                      break;
                    case 11173:
                      deal.confirm(screen2);
                      break;
                    default:
                      break;
                  }
                }
              } else
                if (menuType == 87) {
                  if (!(itemInList instanceof Integer))
                    return;
                  // Type 87 closes this screen first, then opens the form with no parent or unit.
                  screen.close();
                  int type = ((Integer) itemInList).intValue();
                  FormScreen.open((MenuScreen) null, type, (Unit) null);
                } else if (menuType == 86) {
                  if (!(itemInList instanceof Integer) || screen2 == null)
                    return;
                  // Types 85 and 86 forward the chosen value to the energy actions on the parent
                  // screen.
                  FormScreen.useEnergy(((Integer) itemInList).intValue(), screen2);
                } else if (menuType == 85) {
                  if (!(itemInList instanceof Integer) || screen2 == null)
                    return;
                  FormScreen.transferEnergy(((Integer) itemInList).intValue(), screen2);
                } else if (menuType == 80
                    || menuType == 81
                    || menuType == 82
                    || menuType == 83
                    || menuType == 84) {
                  if (!(itemInList instanceof Integer) || screen2 == null)
                    return;
                  // Types 80 to 84 share one call; only type 82 passes the panel subject and type
                  // 83 the panel attachment, the others pass null.
                  Object param = null;
                  if (menuType == 82 && panel2 != null) {
                    param = panel2.getSubject();
                  } else if (menuType == 83 && panel2 != null) {
                    param = panel2.attachment;
                  }
                  FormScreen.choose(((Integer) itemInList).intValue(), screen2, param);
                } else if (menuType == 68
                    || menuType == 69
                    || menuType == 70) {
                  if (!(itemInList instanceof Integer) || screen2 == null)
                    return;
                  // Types 68 to 70 pass this panel's context, or null when there is no panel.
                  MenuContext context = null;
                  if (panel2 != null) {
                    context = panel2.getContext();
                  }
                  FormScreen.choose(((Integer) itemInList).intValue(), screen2, context);
                } else
                  if (menuType == 67) {
                    if (!(itemInList instanceof Integer) || screen2 == null || panel2 == null)
                      return;
                    // Type 67: value 7 switches the game screen, 4 opens the form for the panel
                    // subject, and 902 or 903 open a shop option; other values only close.
                    int val = ((Integer) itemInList).intValue();
                    if (val == 7) {
                      Game.showScreen(5);
                    } else if (val == 4)
                      FormScreen.openFor(screen2, panel2.getSubject());
                    else {
                      if ((val == 902 || val == 903))
                        FormScreen.openShopOption(screen2, val);
                    }
                  } else if (menuType == 66) {
                    if (!(itemInList instanceof Integer) || panel2 == null || screen2 == null)
                      return;
                    // Type 66 pairs the chosen id with the skills held by this panel.
                    ItemInfo.show(((Integer) itemInList).intValue(), panel2.getSkills(), screen2);
                  } else
                    if (menuType == 65) {
                      if (!(itemInList instanceof Integer) || screen2 == null)
                        return;
                      // Type 65 is the list built by case 67 for option 6; the chosen id opens a
                      // form under the parent.
                      FormScreen.open(screen2, ((Integer) itemInList).intValue(), (Unit) null);
                    } else
                      if (menuType == 64) {
                        if (!(itemInList instanceof Integer) || panel2 == null || screen2 == null)
                          return;
                        FormScreen.open(screen2, ((Integer) itemInList).intValue(), panel2.getTarget());
                      } else if (menuType == 63) {
                        if (!(itemInList instanceof Integer) || panel2 == null)
                          return;
                        // Types 62 and 63 select a shop item with this panel's unit; type 62 also
                        // requires a parent.
                        ShopItem.select(screen2, panel2.getUnit(), ((Integer) itemInList).intValue());
                      } else if (menuType == 62) {
                        if (!(itemInList instanceof Integer) || panel2 == null || screen2 == null)
                          return;
                        ShopItem.select(screen2, panel2.getUnit(), ((Integer) itemInList).intValue());
                      } else if (menuType == 61) {
                        if (!(itemInList instanceof Integer))
                          return;
                        int qty = ((Integer) itemInList).intValue();
                      } else if (menuType == 107) {
                        if (!(itemInList instanceof Integer) && screen2 != null)
                          return;
                        int myint = ((Integer) itemInList).intValue();
                      } else if (menuType == 60) {
                        if (!(itemInList instanceof Integer))
                          return;
                        // Type 60 is fed by showSimpleList, whose data are option ids, and opens
                        // the shop for that id.
                        ShopItem.open(((Integer) itemInList).intValue());
                      } else if (menuType == 106) {
                        if (!(itemInList instanceof Integer) && screen2 != null)
                          return;
                        ShopItem.open(((Integer) itemInList).intValue());
                      } else if (menuType == 59) {
                        if (!(itemInList instanceof Integer) || screen2 == null || panel2 == null)
                          return;
                        // Type 59 shows a card from this panel's card set.
                        Card.show(((Integer) itemInList).intValue(), panel2.getCards(), screen2);
                      } else if (menuType == 58) {
                        if (!(itemInList instanceof Integer) || panel2 == null || panel2.getCommand() == null)
                          return;
                        // Types 57 and 58 need a panel command; type 57 adds the extra argument
                        // -1.
                        Command3.run(((Integer) itemInList).intValue(), panel2.getCommand());
                      } else if (menuType == 57) {
                        if (!(itemInList instanceof Integer) || panel2 == null || panel2.getCommand() == null)
                          return;
                        Command3.runWith(((Integer) itemInList).intValue(), panel2.getCommand(), -1);
                      } else if (menuType == 55) {
                        if (!(itemInList instanceof Integer))
                          return;
                        // Type 55 opens shop views by id and returns without the final close, so
                        // this menu stays open under the new popup. Ids 11088 and 11090 open
                        // simple lists typed 61 and 60, which are handled by their own branches.
                        int i = ((Integer) itemInList).intValue();
                        switch (i) {
                          case 11027:
                            ShopItem.open(1);
                            break;
                          case 11087:
                            MenuScreen.showCombo(ShopItem.comboList(), null, 2);
                            break;
                          case 11088:
                            showSimpleList(null, (byte) 61);
                            break;
                          case 11089:
                            MenuScreen.openType((byte) 1, (MenuScreen) null, (Object) null);
                            break;
                          case 11090:
                            showSimpleList(null, (byte) 60);
                            break;
                          default:
                            break;
                        }
                        return;
                      } else if (menuType == 52
                          || menuType == 88) {
                        if (!(itemInList instanceof Integer) || panel2 == null)
                          return;
                        // Types 52 and 88 use this panel's photo only for id 11029; every other id
                        // takes the photo from the parent screen's panel.
                        Photo photo = panel2.getPhoto();
                        int photoId = ((Integer) itemInList).intValue();
                        if (photoId != 11029) {
                          photo = screen2.getPanel().getPhoto();
                        }
                        Photo.show(screen2, photoId, photo, panel2.getTarget());
                      } else if (menuType == 51
                          || menuType == 120) {
                        if (!(itemInList instanceof Integer) || panel2 == null || screen2 == null)
                          return;
                        // Types 51 and 120 apply the chosen value to this panel's target in the
                        // parent screen.
                        FormScreen.applyTo(panel2.getTarget(), screen2, ((Integer) itemInList).intValue());
                      } else if (menuType == 121) {
                        if (!(itemInList instanceof Integer) || screen2 == null)
                          return;
                        FormScreen.loadGame(screen2, (Integer) itemInList);
                      } else
                        if (menuType == 53) {
                          if (screen2 == null || panel2 == null || !(itemInList instanceof Integer))
                            return;
                          // Type 53 works like type 18 of screens 15 and 40: a positive value
                          // adjusts the parent's amount from this panel's amount and fires event
                          // 119, while zero or less only closes.
                          int gold = ((Integer) itemInList).intValue();
                          int old_gold = panel2.amount;
                          if (gold > 0) {
                            int amount = MenuScreen.adjustAmount(old_gold, gold);
                            screen2.getPanel().amount = amount;
                            screen2.fireEvent(119);
                          }
                        } else
                          if (menuType == 54) {
                            if (screen2 == null || panel2 == null || !(itemInList instanceof Integer))
                              return;
                            // Types 54 and 111 both pay through this panel's payment; type 111
                            // passes no unit.
                            Payment.pay(screen2, panel2.getPayment(), panel2.getUnit(), ((Integer) itemInList).intValue());
                          } else if (menuType == 111) {
                            if (screen2 == null || panel2 == null || !(itemInList instanceof Integer))
                              return;
                            Payment.pay(screen2, panel2.getPayment(), null, ((Integer) itemInList).intValue());
                          } else
                            if (menuType == 115) {
                              if (screen2 == null || !(itemInList instanceof Integer))
                                return;
                              // Type 115 reads the selection of list widget 2 on the parent
                              // screen. Value 10 charges the parent panel's amount only when that
                              // selection is a valid payment and the panel has one, 16 resets
                              // payments, and any other value opens the form with that id.
                              int paymentTypeIndex = ((Integer) itemInList).intValue();
                              Panel panel3;
                              if (screen2 != null && (panel3 = screen2.getPanel()) != null) {
                                Payment paymentH = panel3.getPayment();
                                ScrollList petList;
                                if ((petList = screen2.getScrollList(2)) != null) {
                                  Object selectedPet = petList.selectedItem.getData();
                                  switch (paymentTypeIndex)
                                  {
                                  case 10:
                                    if (Payment.isValid((Payment) selectedPet)
                                        && paymentH != null) {
                                      paymentH.charge(panel3.amount);
                                    }
                                    break;
                                  case 16:
                                    Payment.reset();
                                    break;
                                  default:
                                    FormScreen.open(screen2, paymentTypeIndex, (Unit) null);
                                    break;
                                  }
                                }
                              }

                            } else
                              if (menuType == 56) {
                                if (!(itemInList instanceof Byte) || screen2 == null)
                                  return;
                                // Type 56 expects the Byte data that showPaletteList stores; the
                                // value is written into widget 15005 of the parent and the parent
                                // is redrawn.
                                screen2.getWidget(15005).setData(itemInList);
                                MenuScreen.refresh(screen2);
                              } else if (menuType == 98) {
                                if (!(itemInList instanceof Integer) || screen2 == null)
                                  return;
                                FormScreen.runItemCommand(screen2, (Integer) itemInList);
                              } else if (menuType == 119) {
                                if (!(itemInList instanceof Integer) || screen2 == null)
                                  return;
                                FormScreen.selectListItem(screen2, (Integer) itemInList);
                              } else if (menuType == 116
                                  || menuType == 117) {
                                if (!(itemInList instanceof Integer) || screen2 == null)
                                  return;
                                // Types 116 and 117 select a feature; 103, 113 and 114 all select
                                // a property on the parent screen.
                                FormScreen.selectFeature(screen2, (Integer) itemInList);
                              } else if (menuType == 103) {
                                if (!(itemInList instanceof Integer) || screen2 == null)
                                  return;
                                FormScreen.selectProperty(screen2, (Integer) itemInList);
                              } else
                                if (menuType == 113
                                    || menuType == 114)
                                {
                                  if (!(itemInList instanceof Integer) || screen2 == null)
                                    return;
                                  FormScreen.selectProperty(screen2, (Integer) itemInList);
                                } else
                                  if (menuType == 104) {
                                    if (screen2 == null)
                                      return;
                                    // Type 104 uses the selected widget's id as the photo id.
                                    int id = selected.getId();
                                    Photo.open(screen2, id);
                                  } else if (menuType == 112) {
                                    if (!(itemInList instanceof Integer) || screen2 == null)
                                      return;
                                    // Types 112 and 118 forward the Integer entry to the condition
                                    // and skill-parameter selectors.
                                    FormScreen.selectCondition(screen2, (Integer) itemInList);
                                  } else if (menuType == 118) {
                                    if (!(itemInList instanceof Integer) || screen2 == null)
                                      return;
                                    FormScreen.selectSkillParam(screen2, (Integer) itemInList);
                                  } else if (menuType == 123) {
                                    if (screen2 == null)
                                      return;
                                    if (option != 2) {
                                      // Types 123 and 124 pass the entry as an Integer to the main
                                      // and event command runners of the parent screen.
                                      FormScreen.runMainCommand(screen2, (Integer) itemInList);
                                    }
                                  } else if (menuType == 124) {
                                    if (screen2 == null)
                                      return;
                                    if (option != 2) {
                                      FormScreen.runEventCommand(screen2, (Integer) itemInList);
                                    }
                                  }
        }
        // Every type that reached here without returning closes the popup, including entries with
        // a null data element.
        screen.close();
        return;
      }
      // Screen 67 needs a panel with a player. Options 1 and 14 clear inventories 0 and 3, drop
      // the cached NPCs and, unless the player is selling, the cached items, then close; 50 and
      // 150 reload the list; 6 opens the type-specific menu; 0 shows the selected item.
      case 67: {
        if (screen == null)
          return;
        byte menuType = screen.getType();
        Panel panel = screen.getPanel();
        Player2 player2 = null;
        if (panel != null)
          player2 = panel.getPlayer();
        if (player2 == null)
          return;
        if (option == 1 || option == 14) {
          Inventory.clear(player2, 0);
          Inventory.clear(player2, 3);
          if (!player2.isSelling())
            Game.cachedItems = null;
          Game.cachedNpcs = null;
          screen.close();
        } else if (option == 50 || option == 150) {
          MenuScreen.reloadList(screen, false);
        } else if (option == 6) {
          if (menuType == 1) {
            if (player2.isSelling()) {
              Vector vector = new Vector();
              Vector vector1 = new Vector();
              Util.addEntry(vector, "\u0110\u00f3ng b\u00e0y b\u00e1n", vector1, 11235);
              Util.addEntry(vector, "Log ti\u00eau th\u1ee5", vector1, 11236);
              Util.addEntry(vector, Strings.get(4), vector1, 998);
              String[] list = Util.toStringArray(vector);
              // Width is the value GameUtil.fillPlaceholders returns for the labels plus 40; the
              // list is typed 65 and handled here, so its ids reach the type-65 branch.
              MenuScreen.showList(list, vector1, GameUtil.fillPlaceholders(list) + 40, getInstance(), (byte) 65, screen);
            } else {
              FormScreen.open(screen, 11234, (Unit) null);
            }
          } else if (menuType == 2) {
            Game.openDetails(screen);
          }
        } else if (option == 0) {
          // Whichever of lists 41 and 34 is active supplies the selection, list 41 being checked
          // first; if neither is active nothing happens.
          ScrollList futures = screen.getScrollList(41);
          ScrollList passed = screen.getScrollList(34);
          Widget b = null;
          if (futures.isActive()) {
            b = futures.selectedItem;
          } else if (passed.isActive()) {
            b = passed.selectedItem;
          }
          if (b == null)
            return;
          GameItem item = (GameItem) b.getData();
          if (item == null)
            return;
          if (menuType == 1) {
            // The item owner's id and a label chosen by menu type are passed to the item info
            // view.
            FormScreen.showItemInfo(screen, item, b.getOwner().getId(), Strings.get(117));
          } else if (menuType == 2) {
            FormScreen.showItemInfo(screen, item, b.getOwner().getId(), Strings.get(159));
          }
        }
        return;
      }
      // Screen 150: option 16 runs the back handler and then continues; only option 0 with a
      // selection in list 15001 dispatches by the row's id.
      case 150: {
        if (screen == null)
          return;
        if (option == 16) {
          FormScreen.handleBack(screen);
        }
        ScrollList list = screen.getScrollList(15001);
        if (list != null && list.selectedItem != null) {
          // The selected item is read only when the list is present and has a selection.
          int id = list.selectedItem.getId();
          if (option == 0 && screen != null)
          {
            switch (id) {
              case 15002:
                // Flag 1024 of this screen is passed on to decide how the shop opens.
                ShopItem.openShop(screen, screen.hasFlag(1024));
                break;
              case 15003:
                showSkinList(screen);
                break;
              case 15004:
                showFrameList(screen);
                break;
              case 15005:
                showPaletteList(screen);
                break;
              case 15006:
                showDetails(screen);
                break;
              default:
                break;
            }
          }
        }
        return;
      }
      // Screen 151 keeps its Panel as the screen attachment and does nothing without it. Option 1
      // fires event 50 on the parent and closes, 6 opens a filter popup, 16 goes back, 113
      // reloads, and other options go to the panel before option 0 opens the item menu.
      case 151: {
        if (screen == null)
          return;
        byte menuType = screen.getType();
        Panel panel = (Panel) screen.getAttachment();
        if (panel == null)
          return;
        if (option == 1) {
          if (screen.getParent() != null) {
            screen.getParent().fireEvent(50);
          }
          screen.close();
          return;
        }
        if (option == 6) {
          if (menuType == 0) {
            Vector vector = new Vector();
            Vector vector1 = new Vector();
            Vector vector2 = new Vector();
            // The filter tabs carry ids 15003 to 15006 and type 105, so picking one leads to the
            // type-105 branch of screen 16.
            Util.addIndexedEntry(vector, "Lo\u1ea1i", vector1, 15005, vector2, -1);
            Util.addIndexedEntry(vector, "Ph\u1ea9m ch\u1ea5t", vector1, 15003, vector2, -1);
            Util.addIndexedEntry(vector, "Lv", vector1, 15004, vector2, -1);
            Util.addIndexedEntry(vector, "T\u00ecm", vector1, 15006, vector2, -1);
            MenuScreen.showTabsFor(Util.toStringArray(vector), Util.toIntArray(vector1), Util.toIntArray(vector2), 0,
                Layout.bottomY, (byte) 105, screen, getInstance(), vector1);
          } else if (menuType == 1) {
            showSimpleMenu(screen, (byte) 107, null);
          }
        } else if (option == 16) {
          FormScreen.handleBack(screen);
        }
        ScrollList list = screen.getScrollList(15101);
        if (list == null || list.selectedItem == null)
          return;

        if (option == 113) {
          // Reload needs a selection because the list check above returns first.
          panel.reload();
          return;
        }

        GameItem item;
        // The panel gets the first chance at every option; the item menu opens only when it
        // declines, the option is 0 and the selected row carries an item.
        if (!panel.handleOption(option) && option == 0
            && (item = (GameItem) (list.selectedItem.getData())) != null) {
          if (menuType == 0) {
            Vector vector = new Vector();
            Vector vector1 = new Vector();
            Util.addEntry(vector, Strings.get(4), vector1, -1);
            Util.addEntry(vector, "Mua", vector1, 11120);
            if (item.hasDetails()) {
              Util.addEntry(vector, "Chi ti\u1ebft", vector1, 11105);
            }
            // the menu is built once only to measure the text width, then rebuilt with the text
            MenuScreen probe = MenuScreen.showText(null, Util.toStringArray(vector), vector1, this,
                (byte) 12, screen);
            // Two margins of 14 are taken off: a 200-wide dialog gives width 186 and a description
            // wrap width of 172.
            int width = probe.getDialog().getWidth() - 14;
            String itemDescription = item.getTitle(true) + "\n" + item.describe(Game.player, width - 14);
            MenuScreen.dispose(probe);
            // The real menu reuses the probe's labels and type 12; the item is attached to its
            // panel for the command that follows.
            Panel panelX = Panel.forScreen(MenuScreen.showText(itemDescription, Util.toStringArray(vector), vector1, this,
                (byte) 12, screen));
            panelX.setItem(item);
          } else if (menuType == 1) {
            Vector vector = new Vector();
            Vector vector1 = new Vector();
            // can_take is the count of items with the same template in the player's inventory;
            // with no inventory it stays 0, the count text is left out and no supply entry is
            // offered.
            int can_take = 0;
            StringBuffer descBuffer = new StringBuffer();
            if (item != null) {
              int templateId = item.templateId;
              if (Game.player.inventory != null) {
                can_take = Game.player.inventory.countOf(templateId);
                descBuffer.append("   " + GameUtil.fillPlaceholder("(Hi\u1ec7n c\u00f3 %U c\u00e1i)", can_take + ""));
              }
              descBuffer.append("\n").append(item.describeFull(Game.player, -1, false));
            }
            if (item != null && can_take > 0) {
              Util.addEntry(vector, "Cung \u1ee9ng", vector1, 11124);
            }
            Util.addEntry(vector, Strings.get(4), vector1, -1);
            Panel panelX = Panel.forScreen(MenuScreen.showText(descBuffer.toString(), Util.toStringArray(vector), vector1,
                getInstance(), (byte) 61, screen));
            panelX.setItem(item);
          }
        }
        return;
      }
      // Screen 152: options 2 and 3 reload the orders; option 0 on a row with an item opens a
      // type-63 popup with the item attached.
      case 152: {
        if (screen == null)
          return;

        if (option == 2
            || option == 3) {
          MenuScreen.reloadOrders(screen, false);
          return;
        }
        ScrollList list = screen.getScrollList(6825);
        if (list == null || list.selectedItem == null)
          return;

        GameItem item = (GameItem) (list.selectedItem.getData());

        if (option == 0) {
          if (item != null) {
            Vector vector = new Vector();
            Vector vector1 = new Vector();
            Util.addEntry(vector, "L\u1ea5y \u0111\u01a1n h\u00e0ng ", vector1, 11122);
            Util.addEntry(vector, "H\u1ee7y \u0111\u01a1n h\u00e0ng ", vector1, 11123);
            Util.addEntry(vector, Strings.get(4), vector1, -1);
            String[] names = Util.toStringArray(vector);
            Panel panelX = Panel.forScreen(MenuScreen.showList(names, vector1,
                GameUtil.fillPlaceholders(names) + 40, getInstance(),
                (byte) 63, screen));
            panelX.setItem(item);
          }
        }
        return;
      }
      // Screen 153: option 19 buys the selected item, 0 opens an item menu, 6 opens the simple
      // option menu typed 106, 2 and 3 go to the panel, and 1 fires event 50 on the parent and
      // closes.
      case 153: {
        if (screen == null)
          return;
        ScrollList list = screen.getScrollList(15301);
        if (list == null || list.selectedItem == null) {
          return;
        }
        GameItem item = (GameItem) (list.selectedItem.getData());
        if (option == 19) {
          ShopItem.buy(item, screen);
        } else if (option == 0) {
          Vector vector = new Vector();
          Vector vector1 = new Vector();
          String[] names = null;
          MenuScreen subMenu = null;
          // With flag 1024 the menu is a text popup showing the item description; otherwise it is
          // a list with ids 902 and 903 around the buy entry. In both forms the buy entry appears
          // only when the row has an item.
          if (screen.hasFlag(1024)) {
            if (item != null)
              Util.addEntry(vector, "Thu mua", vector1, 11121);
            Util.addEntry(vector, Strings.get(4), vector1, -1);
            String text = "";
            if (item != null)
              text = item.describeFull(Game.player, -1, false);
            subMenu = MenuScreen.showText(text, Util.toStringArray(vector), vector1, getInstance(),
                (byte) 62, screen);
          } else {
            Util.addEntry(vector, Strings.get(178), vector1, 902);
            if (item != null)
              Util.addEntry(vector, "Thu mua", vector1, 11121);
            Util.addEntry(vector, Strings.get(179), vector1, 903);
            Util.addEntry(vector, Strings.get(4), vector1, -1);
            names = Util.toStringArray(vector);
            subMenu = MenuScreen.showList(names, vector1, GameUtil.fillPlaceholders(names) + 40, getInstance(),
                (byte) 62, screen);
          }

          // The item, possibly null, is attached to the new popup's panel so its handler can read
          // it.
          Panel panelX = Panel.forScreen(subMenu);
          panelX.setItem(item);
        } else if (option == 6) {
          showSimpleMenu(screen, (byte) 106, null);
        } else if (option == 2 || option == 3) {
          Panel panelX = screen.getPanel();
          panelX.handleOption(option);
        } else if (option == 1) {
          if (screen.getParent() != null) {
            screen.getParent().fireEvent(50);
          }
          screen.close();
        }
        return;
      }
      // Screen 154: option 116 reloads the team and closes when the player no longer has one, 4
      // and 5 reload, and 0 opens the member menu for the selected unit.
      case 154: {
        if (screen == null)
          return;
        if (option == 116) {
          MenuScreen.reloadTeam(screen, true);
          if (!Game.player.hasTeam()) {
            screen.close();
          }
        } else if (option == 4 || option == 5) {
          MenuScreen.reloadTeam(screen, false);
        } else if (option == 0) {
          ScrollList list = screen.getScrollList(15401);
          if (list == null || list.selectedItem == null)
            return;
          Unit follower = (Unit) (list.selectedItem.getData());
          if (follower == null)
            return;
          // A leader gets three management entries; any other member gets only the leave entry,
          // with the detail and closing entries always present.
          boolean sent = Game.player.isLeader();
          Vector vector = new Vector();
          Vector vector1 = new Vector();
          Util.addEntry(vector, "C.Ti\u1ebft", vector1, 11010);
          if (sent) {
            Util.addEntry(vector, "Gi\u1ea3i t\u00e1n", vector1, 11012);
            Util.addEntry(vector, "K\u00edch", vector1, 11014);
            Util.addEntry(vector, "Th\u0103ng l\u00e0m \u0111\u1ed9i tr\u01b0\u1edfng", vector1, 11015);
          } else {
            Util.addEntry(vector, "R\u1eddi \u0111\u1ed9i", vector1, 11013);
          }
          Util.addEntry(vector, Strings.get(4), vector1, 998);
          String[] names = Util.toStringArray(vector);
          Panel panelX = Panel.forScreen(MenuScreen.showList(names, vector1, GameUtil.fillPlaceholders(names) + 40,
              getInstance(), (byte) 64, screen));
          panelX.setUnit(follower);
        }
        return;
      }
      default:
        break;
    }

  }

  /**
   * Closing is delegated straight to the screen.
   */
  public void onClose(MenuScreen screen) {
    screen.close();
  }

  /**
   * Lists every skin in Rules.skins with its name, storing the skin byte as row data, as a
   * FormScreen popup of type 13. When a parent widget is given the dialog is moved to its left
   * edge and 5 pixels above its bottom edge, so it overlaps the widget slightly.
   */
  public static void showSkinMenu(MenuScreen subMenu, Widget parentWidget) {
    Vector a_strings = new Vector();
    Vector id_strings = new Vector();
    Vector popup_items = new Vector();
    Vector indexes = new Vector();
    for (int i = 0; i < Rules.skins.length; i++) {
      byte skin = Rules.skins[i];
      indexes.addElement(new Byte(skin));
      id_strings.addElement(new Integer(skin));
      a_strings.addElement(Rules.skinName(skin, false));
    }
    String[] strings = Util.toStringArray(a_strings);
    Dialog2 subDialog = null;
    subMenu = MenuScreen.showListAt(strings, indexes,
        GameUtil.fillPlaceholders(strings) + 20,
        FormScreen.getInstance(), (byte) 13, subMenu, -1);
    if (subMenu != null)
      subDialog = subMenu.getDialog();
    if (subDialog != null && parentWidget != null)
      subDialog.moveTo(parentWidget.getScreenX(),
          parentWidget.getScreenY() + parentWidget.getHeight() - 5);
  }

  /**
   * Rows are the frame names, each with its index as a Byte; the popup is typed 14 and positioned
   * like the skin menu.
   */
  public static void showFrameMenu(MenuScreen subMenu, Widget parentWidget) {
    Vector id_strings = new Vector();
    Vector popup_items = new Vector();
    Vector indexes = new Vector();
    String[] s_ar = Rules.frameNames;
    for (int i = 0; i < s_ar.length; i++) {
      id_strings.addElement(new Integer((byte) i));
      indexes.addElement(new Byte((byte) i));
    }
    String[] strings = s_ar;
    Dialog2 subDialog = null;
    subMenu = MenuScreen.showListAt(strings, indexes,
        GameUtil.fillPlaceholders(strings) + 20,
        FormScreen.getInstance(), (byte) 14, subMenu, -1);
    if (subMenu != null)
      subDialog = subMenu.getDialog();
    if (subDialog != null && parentWidget != null)
      subDialog.moveTo(parentWidget.getScreenX(),
          parentWidget.getScreenY() + parentWidget.getHeight() - 5);
  }

  /**
   * Same as the frame menu for palette names, typed 41.
   */
  public static void showPaletteMenu(MenuScreen subMenu, Widget parentWidget) {
    Vector popup_items = new Vector();
    Vector id_strings = new Vector();
    Vector popup_strings = new Vector();
    Vector indexes = new Vector();
    String[] s_ar = Rules.paletteNames;
    for (int i = 0; i < s_ar.length; i++) {
      id_strings.addElement(new Integer((byte) i));
      indexes.addElement(new Byte((byte) i));
    }
    String[] strings = s_ar;
    Dialog2 subDialog = null;
    subMenu = MenuScreen.showListAt(strings, indexes,
        GameUtil.fillPlaceholders(strings) + 20,
        FormScreen.getInstance(), (byte) 41, subMenu, -1);
    if (subMenu != null)
      subDialog = subMenu.getDialog();
    if (subDialog != null && parentWidget != null)
      subDialog.moveTo(parentWidget.getScreenX(),
          parentWidget.getScreenY() + parentWidget.getHeight() - 5);
  }

  /**
   * Unpositioned variant of the skin menu with a 40-pixel width margin instead of 20.
   */
  private static void showSkinList(MenuScreen subMenu) {
    Vector a_strings = new Vector();
    Vector indexes = new Vector();
    for (int i = 0; i < Rules.skins.length; i++) {
      byte skin = Rules.skins[i];
      indexes.addElement(new Byte(skin));
      a_strings.addElement(Rules.skinName(skin, false));
    }
    String[] strings = Util.toStringArray(a_strings);
    subMenu = MenuScreen.showList(strings, indexes,
        GameUtil.fillPlaceholders(strings) + 40,
        FormScreen.getInstance(), (byte) 13, subMenu);
  }

  /**
   * Unpositioned frame list with Byte indexes, typed 14 for FormScreen.
   */
  private static void showFrameList(MenuScreen subMenu) {
    Vector indexes = new Vector();
    String[] s_ar = Rules.frameNames;
    for (int i = 0; i < s_ar.length; i++) {
      indexes.addElement(new Byte((byte) i));
    }
    subMenu = MenuScreen.showList(s_ar, indexes,
        GameUtil.fillPlaceholders(s_ar) + 40,
        FormScreen.getInstance(), (byte) 14, subMenu);
  }

  /**
   * Handled by this class, not FormScreen, with type 56, so the Byte index chosen here ends up in
   * widget 15005 through the type-56 branch.
   */
  private static void showPaletteList(MenuScreen subMenu) {
    Vector indexes = new Vector();
    String[] s_ar = Rules.paletteNames;
    for (int i = 0; i < s_ar.length; i++) {
      indexes.addElement(new Byte((byte) i));
    }
    subMenu = MenuScreen.showList(s_ar, indexes,
        GameUtil.fillPlaceholders(s_ar) + 40,
        getInstance(), (byte) 56, subMenu);
  }

  /**
   * Picks the text widget by screen id: 6802 for screens 68 and 207, 15006 for screen 150, and -1
   * for any other screen; the text read from it is shown in an input dialog over the screen.
   */
  public static void showDetails(MenuScreen subMenu) {
    int info_strings = -1;
    if ((subMenu.getScreenId() == 68
        || subMenu.getScreenId() == 207))
      info_strings = 6802;
    else if (subMenu.getScreenId() == 150) {
      info_strings = 15006;
    }
    String text = MenuScreen.readText(subMenu, info_strings, false);
    InputDialog.create(text).show(subMenu);
  }

  /**
   * Lists options 1 to 4 from Rules, skipping index 0, with the Byte values of Rules.optionValues
   * as row data; the action id becomes the popup type, such as 106 or 107 from the shop screens.
   * Positioning happens only when a parent widget is passed.
   */
  public static void showSimpleMenu(MenuScreen subMenu, byte action_id,
      Widget parentWidget) {
    Vector a_strings = new Vector();
    Vector id_strings = new Vector();
    Vector popup_items = new Vector();
    Vector indexes = new Vector();
    for (int i = 1; i < 5; i++) {
      Util.addEntry(a_strings, Rules.optionName(i), id_strings,
          Rules.optionId(i));
      byte frame = Rules.optionValues[i];
      indexes.addElement(new Byte(frame));

    }
    String[] strings = Util.toStringArray(a_strings);
    Dialog2 subDialog = null;
    subMenu = MenuScreen.showList(strings, indexes,
        GameUtil.fillPlaceholders(strings) + 20,
        FormScreen.getInstance(), action_id, subMenu);
    if (subMenu != null)
      subDialog = subMenu.getDialog();
    if (subDialog != null && parentWidget != null)
      subDialog.moveTo(parentWidget.getScreenX(),
          parentWidget.getScreenY() + parentWidget.getHeight() - 5);
  }

  /**
   * Lists the same four options plus the closing entry with id -1; here the Integer option ids are
   * the row data, which the Integer-expecting branches such as types 60 and 61 require. The popup
   * has no parent screen.
   */
  private static void showSimpleList(MenuScreen subMenu, byte action_id) {
    Vector a_strings = new Vector();
    Vector id_strings = new Vector();
    for (int i = 1; i < 5; i++) {
      Util.addEntry(a_strings, Rules.optionName(i), id_strings,
          Rules.optionId(i));
    }
    Util.addEntry(a_strings, Strings.get(4), id_strings, -1);
    String[] strings = Util.toStringArray(a_strings);
    subMenu = MenuScreen.showList(strings, id_strings,
        GameUtil.fillPlaceholders(strings) + 80,
        FormScreen.getInstance(), action_id, null);
  }

  /**
   * Public so the tables can be rebuilt after clears. Each group's three arrays are the same
   * length (7, 5, 2, 2, 3 and 3) with indexes 0 to n-1; labels taken from Strings need that table
   * to be usable when this runs.
   */
  public static void cinitclone() {
    tabNames = new String[]{"Thu\u1ed9c t\u00ednh", "Th\u00e0nh t\u1ef1u", "H\u00ecnh qu\u00e1i", "H\u00ecnh",
        "Thi\u1ec7p", "Hot album", "Ch\u1ee5p h\u00ecnh"};
    tabIds = new int[]{11209, 11220, 11218,
        11222, 11223, 11221, 11245};
    tabIndexes = new int[]{0, 1, 2,
        3, 4, 5,
        6};

    subTabNames = new String[]{Strings.get(34),
        Strings.get(40), "\u0110\u1ed9i",
        Strings.get(126), "Th\u01b0"};
    subTabIds = new int[]{11205, 11225,
        11226, 11219, 11204};
    subTabIndexes = new int[]{0,
        1, 2, 3,
        4};

    groupNames = new String[]{Strings.get(77),
        Strings.get(88)};
    groupIds = new int[]{11203,
        11213};
    groupIndexes = new int[]{0, 1};

    regionNames = new String[]{"Th\u00e0nh", "Qu\u1ed1c gia"};
    regionIds = new int[]{11212, 11211};
    regionIndexes = new int[]{0, 1};

    eventNames = new String[]{"S\u1ef1 ki\u1ec7n", "Th\u00f4ng b\u00e1o game",
        "Chi\u1ebfn l\u01b0\u1ee3c"};
    eventIds = new int[]{11216,
        11227, 11217};
    eventIndexes = new int[]{0, 1,
        2};

    strategyNames = new String[]{Strings.get(137),
        Strings.get(98), Strings.get(84)};
    strategyIds = new int[]{11224,
        11236, 11235};
    strategyIndexes = new int[]{0,
        1, 2};
  }

  /**
   * Nulls the singleton and every tab table. getInstance recreates the handler on demand, but
   * until cinitclone runs again the tab popups for menu ids 1, 3, 4, 5, 6 and 8 are given null
   * arrays.
   */
  public static void clears() {
    instance = null;
    tabNames = null;
    tabIds = null;
    tabIndexes = null;

    subTabNames = null;
    subTabIds = null;
    subTabIndexes = null;

    groupNames = null;
    groupIds = null;
    groupIndexes = null;

    regionNames = null;
    regionIds = null;
    regionIndexes = null;

    eventNames = null;
    eventIds = null;
    eventIndexes = null;

    strategyNames = null;
    strategyIds = null;
    strategyIndexes = null;
  }

}

/*
 * Runs an attribute-point allocation screen and the character panels around it. A `StatAllocator`
 * is the session of a menu and holds one editing pass for one character. It snapshots five primary
 * stats at load and keeps a pending copy. Plus and minus buttons move free points live on the
 * target. A confirm dialog shows the cost of removed points and how derived stats changed, then
 * sends the change list or writes the loaded values back. `dispatch` routes each menu command by
 * screen id and selected tab. Static helpers build and refresh panels and read the pending and
 * base arrays whenever the menu's session is a `StatAllocator`. The cost limits, description
 * templates and hint templates are static tables that `cinitclone` fills and `clears` empties.
 */
package app.ui;

import java.util.Vector;

/**
 * Implements `Session`, so a `MenuScreen` that has this object as its session sends its commands
 * to `dispatch` and its dismissal to `dismiss`. Each instance serves one target. The target and
 * the two stat arrays are replaced whenever `load` runs again.
 */
public final class StatAllocator implements Session {
   /**
    * Character being edited. `allocate` changes its stats directly through `addStat` while points
    * move, so the panels show the new totals before anything is confirmed.
    */
   private Player2 target;
   /**
    * Copy of the target taken just before the first point moves (in `allocate`) or right after a
    * confirm (`load` with `snapshotOnly` true). `appendChange` compares it with the live target.
    * While it is null, the confirm dialog lists no derived-stat changes.
    */
   private Player2 snapshot;
   /**
    * Free point count read from stat id 4 at load time. `commit` writes it back into
    * `target.freePoints`, narrowed to a short.
    */
   private int freePoints;
   /**
    * Copied from the target at load and written back unchanged by `commit`, together with `rank`.
    */
   private int tier;
   private int rank;
   /**
    * Primary stats as they were at load, in the order strength, constitution, agility, intellect,
    * perception. Index i matches stat id 6 + i everywhere in this class, so index 0 is id 6 and
    * index 4 is id 10.
    */
   private short[] baseStats;
   /**
    * Working values for the same five stats. They start equal to `baseStats`, and `allocate` moves
    * one entry by ±1 at a time. `differs(pendingStats, baseStats)` decides whether the reset
    * button is visible and whether a confirm dialog is needed.
    */
   private int[] pendingStats;
   // currency id, cost per removed point, maximum that may be deducted
   public static int[] limits;
   /**
    * Placeholder values for the description popup, rebuilt on every call to `showDescription`. Row
    * i fills the `%U` slots of `descriptions[i]`, so both arrays must keep the same order and
    * length (32 each).
    */
   private String[][] descRows = null;
   /**
    * Description templates with `%U` placeholders, indexed by the Integer data that
    * `fillDetailRows` attaches to each detail row.
    */
   private static String[] descriptions;
   /**
    * Info-tab templates indexed by list position. Their order must match the row order that
    * `fillStatRows` adds (17 entries).
    */
   private static String[] hintTexts;
   /**
    * Placeholder values for `hintTexts`, rebuilt in `showInfo` only when a target exists.
    * Otherwise the previous rows stay in use.
    */
   private String[][] hintRows = null;

   static {
      // `Static.regClass(39)` runs first, then `cinitclone` fills `limits`, `descriptions` and
      // `hintTexts`. Everything that reads those tables therefore works as soon as the class is
      // loaded.
      Static.regClass(39);
      cinitclone();
   }

   /**
    * Loads without a snapshot. `snapshot` stays null until the first point moves, so a confirm
    * opened before any change lists no derived stats.
    */
   public StatAllocator(Player2 player) {
      this.load(player, false);
   }

   /**
    * Builds fresh arrays on every call, which discards any pending changes. If `player` is null,
    * both arrays stay all zeros and `freePoints`, `rank`, `tier` and `snapshot` keep their
    * previous values. With `snapshotOnly` false, an existing snapshot is also kept rather than
    * cleared.
    */
   private void load(Player2 player, boolean snapshotOnly) {
      this.target = player;
      this.baseStats = new short[5];
      this.pendingStats = new int[5];
      if (this.target != null) {
         this.baseStats[0] = this.target.strength;
         this.baseStats[1] = this.target.constitution;
         this.baseStats[2] = this.target.agility;
         this.baseStats[3] = this.target.intellect;
         this.baseStats[4] = this.target.perception;

         // Pending starts equal to base, so `differs` reports no change and `collectChanges`
         // returns an empty vector until `allocate` runs.
         for (int i = 0; i < 5; i++) {
            this.pendingStats[i] = this.baseStats[i];
         }

         // Stat id 4 is the same counter `allocate` checks and lowers live, so this captures the
         // free points before any move.
         this.freePoints = this.target.getStat(4);
         this.rank = this.target.rank;
         this.tier = this.target.tier;
         // Used after a confirm: the next change list then compares against the values just
         // accepted rather than against an older copy.
         if (snapshotOnly) {
            this.snapshot = this.target.copy();
         }
      }
   }

   /**
    * Scans `values` position by position and returns true at the first mismatch. For example,
    * values {5,3,...} against refs {5,4,...} returns true at index 1. It returns false when either
    * array is null. That is the case when a menu's session is not a `StatAllocator`, so the reset
    * button stays hidden there. `refs` must be at least as long as `values`.
    */
   private static boolean differs(int[] values, short[] refs) {
      if (values != null && refs != null) {
         for (int i = 0; i < values.length; i++) {
            if (values[i] != refs[i]) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Requires a non-null `snapshot`, which `confirmDistribution` checks before calling. `oldValue`
    * is the attribute before the first move and `newValue` is the live value after it. A line is
    * added only when they differ, so unchanged attributes never appear. Each line ends in a
    * newline and uses a full-width colon after the label.
    */
   private void appendChange(StringBuffer buffer, int attribute, String label) {
      int oldValue = this.snapshot.getStat(attribute);
      int newValue = this.target.getStat(attribute);
      if (oldValue != newValue) {
         buffer.append(label + "：" + GameUtil.formatChange(oldValue, newValue) + "\n");
      }
   }

   /**
    * Picks the value color by comparison: green (`0x00FF00`) when the pending value is above the
    * loaded value, red (`0xFF0000`) when below, and the caller's neutral color when equal. For
    * example, value 12 with base 10 shows "12" in green, and 8 with base 10 shows "8" in red.
    */
   private static void setColoredValue(Label label, int value, int baseValue, int defaultColor) {
      if (value > baseValue) {
         label.color = 0x00FF00;
      } else if (value < baseValue) {
         label.color = 0xFF0000;
      } else {
         label.color = defaultColor;
      }

      label.setText("" + value);
   }

   // each entry is {stat id, change}
   private Vector collectChanges() {
      // Makes one {stat id, change} entry per stat that moved, in index order. The id is 6 + i,
      // the same id `allocate` reads from row data. For example, base agility 8 with pending 6
      // gives {8, -2}. A stat whose pending value still equals base produces no entry. Both values
      // are narrowed to short.
      Vector items = new Vector();
      for (int i = 0; i < this.baseStats.length; i++) {
         if (this.baseStats[i] != this.pendingStats[i]) {
            short[] data = new short[2];
            data[0] = (short)(6 + i);
            data[1] = (short)(this.pendingStats[i] - this.baseStats[i]);
            items.addElement(data);
         }
      }

      return items;
   }

   /**
    * Only removed points cost anything. Each negative change adds its size to `totalCost`, and
    * added points are ignored. With limits {12, 2, 100}, removing 3 strength and 2 agility gives
    * `totalCost` 5 and a cost of 2 × 5 = 10. The message then names currency 12 directly followed
    * by 10, and shows 100 as the maximum. A null `msg` is replaced by a local buffer, so the text
    * is built and then thrown away.
    */
   private int[] calcCost(StringBuffer msg) {
      if (msg == null) {
         msg = new StringBuffer();
      }

      Vector points = this.collectChanges();
      int totalCost = 0;

      for (int i = 0; i < points.size(); i++) {
         short[] item = (short[])points.elementAt(i);
         if (item != null && item[1] < 0) {
            totalCost -= item[1];
         }
      }

      // With nothing removed, `totalCost` stays 0 and no message is added. The returned array is
      // still built, with a cost of 0.
      if (totalCost > 0) {
         msg.append(
            GameUtil.fillPlaceholders(
               "/cFFFF00(Cần khấu trừ %U, tối đa trừ %U)/p",
               new String[]{PlayerCharacter.getCurrencyName(limits[0]) + limits[1] * totalCost, limits[2] + ""}
            )
         );
      }

      // `confirm` passes elements 0, 1 and 2 of this array to `PlayerCharacter.checkCost`.
      // `limits[2]` goes to `clampStats` as its second argument.
      return AccountManager.clampStats(new int[]{limits[0], limits[1] * totalCost}, limits[2]);
   }

   /**
    * Writes the values captured by `load` back onto the target's fields: the five primary stats
    * from `baseStats`, plus free points, rank and tier. The live `addStat` moves made by
    * `allocate` are overwritten by these loaded values.
    */
   private void commit() {
      this.target.strength = this.baseStats[0];
      this.target.constitution = this.baseStats[1];
      this.target.agility = this.baseStats[2];
      this.target.intellect = this.baseStats[3];
      this.target.perception = this.baseStats[4];
      this.target.freePoints = (short)this.freePoints;
      this.target.rank = this.rank;
      this.target.tier = this.tier;
   }

   /**
    * Handles the confirm dialog. When `isReset` is true, the cost check runs first, and if
    * `checkCost` fails the method returns with nothing changed. Otherwise the change list is sent.
    * If the send does not succeed, the loaded values are written back, the pending values are
    * reset by `load`, and the dialog stays open. Without `isReset`, the loaded values are written
    * back at once. Both successful paths then close the dialog and reload with a new snapshot.
    */
   private void confirm(MenuScreen var_menu, boolean isReset) {
      if (isReset) {
         int[] var_cost = this.calcCost((StringBuffer)null);
         if (!PlayerCharacter.checkCost(var_cost[0], var_cost[1], var_cost[2], false)) {
            return;
         }

         // The packet carries the {stat id, change} entries from `collectChanges`, so it only
         // lists stats whose pending value differs from base.
         Packet var_request = PacketFactory.buildItemList(this.collectChanges());
         if (!PacketFactory.sendWithTimeout(var_request)) {
            this.commit();
            this.load(this.target, false);
            return;
         }
      } else {
         this.commit();
      }

      // A dialog opened through command 1 of screen 3 has no parent, so the whole menu stack is
      // cleared. Otherwise the dialog is closed first, the state is reloaded with a snapshot, and
      // the parent panel is redrawn in full from the new base and pending values.
      MenuScreen var_prev;
      if ((var_prev = var_menu.getParent()) == null) {
         this.load(this.target, true);
         MenuScreen.clearStack();
      } else {
         var_menu.close();
         this.load(this.target, true);

         try {
            refreshPanel(var_prev, this.target, true, false, false);
         } catch (Exception ignored) {
         }
      }

      // Flag 256 is set on the dialog by `confirmDistribution` in guided mode. Here it clears the
      // stack and starts guide step 24, following step 23 from the dialog.
      if (var_menu.hasFlag(256)) {
         MenuScreen.clearStack();
         AccountManager.startGuide(24);
      }
   }

   /**
    * A null target does nothing, which covers the partner lookup for button 73. Setting the root's
    * data after the full companion refresh lets later handlers read the shown character from
    * `getRoot().getData()`.
    */
   private static void refreshTarget(MenuScreen menu, PlayerCharacter target) {
      if (target != null) {
         refreshPanel(menu, (Player2)target, true, true, false);
         menu.getRoot().setData(target);
      }
   }

   /**
    * Returns false when nothing is pending. Command 1 of screen 3 then pops the screen instead of
    * asking. Otherwise it builds the cost text and the derived-stat change list and opens a
    * confirm dialog. The dialog gets this object as its session and `var_menu` as its parent, so
    * its button presses come back through `dispatch` to `confirm`. The method returns true in that
    * case.
    */
   private final boolean confirmDistribution(MenuScreen var_menu, boolean var_autoConfirm) {
      if (!differs(this.pendingStats, this.baseStats)) {
         return false;
      } else {
         StringBuffer var_costText = new StringBuffer();
         this.calcCost(var_costText);
         String var_title = Strings.get(139);
         StringBuffer var_changes = new StringBuffer();
         // Thirteen attribute ids are compared between the snapshot and the live target. The block
         // runs only when a snapshot exists, that is after at least one point moved or after an
         // earlier confirm.
         if (this.snapshot != null) {
            var_changes.append("Thuộc tính thay đổi như sau: \n");
            this.appendChange(var_changes, 29, "HP Tối Đa");
            this.appendChange(var_changes, 30, "MP Tối Đa");
            this.appendChange(var_changes, 31, "Tốc độ");
            this.appendChange(var_changes, 36, "Lực Chém");
            this.appendChange(var_changes, 37, "Lực Đâm");
            this.appendChange(var_changes, 38, "Ma Công");
            this.appendChange(var_changes, 39, "Phòng Chém");
            this.appendChange(var_changes, 40, "Phòng Đâm");
            this.appendChange(var_changes, 41, "Ma Thủ");
            this.appendChange(var_changes, 42, "Né Tránh");
            this.appendChange(var_changes, 48, "Kháng Trạng Thái");
            this.appendChange(var_changes, 49, "Miễn Sát Thương");
            this.appendChange(var_changes, 53, "Thấu Rõ");
         }

         String var_message = GameUtil.fillPlaceholder("Mi đồng ý phân phối như vậy không? \n%U", var_costText.toString() + "\n" + var_changes.toString());
         MenuScreen var_dialog = MenuScreen.showConfirm(var_title, var_message, 6);
         var_dialog.setSession(this);
         var_dialog.setParent(var_menu);
         // Guided mode comes from menu flag 128. It tags the dialog with flag 256, so `confirm`
         // later continues the guide, and starts guide step 23.
         if (var_autoConfirm) {
            var_dialog.setFlag(true, 256);
            AccountManager.startGuide(23);
         }

         return true;
      }
   }

   /**
    * Works only on the account's own player, only when `Game.canStart()` allows it, and only when
    * stat list 4 is present. Adding a point also needs at least one free point. The selected row's
    * data is the stat id (6..10) that `refreshPanel` attached. The do/while(false) block lets each
    * failed check leave without applying anything.
    */
   private final void allocate(MenuScreen var_menu, int var_delta) {
      if (this.target == AccountManager.player) {
         if (Game.canStart()) {
            ScrollList var_list;
            if ((var_list = var_menu.findList(4)) != null) {
               boolean var_autoConfirm = var_menu.hasFlag(128);
               if (var_delta <= 0 || this.target.getStat(4) > 0) {
                  Widget var_entry;
                  if ((var_entry = var_list.selected) != null && var_entry.getData() != null) {
                     int var_statIndex = (Integer)var_entry.getData();
                     boolean var_ok = false;
                     do {
                        // Converts the stat id to an array index: id 6 becomes index 0 and id 10
                        // becomes index 4. Any other id falls outside 0..4 and stops here.
                        int var_logicalIndex = var_statIndex - 6;
                        if (var_logicalIndex < 0 || var_logicalIndex >= this.pendingStats.length) {
                           break;
                        }

                        // These two checks keep the pending value at 0 or above and keep the free
                        // points at 0 or above after the move. For example, with pending strength
                        // 10 and free points 0, delta -1 passes: strength becomes 9 and free
                        // points become 1.
                        if (this.pendingStats[var_logicalIndex] + var_delta < 0) {
                           break;
                        }

                        if (this.target.getStat(4) - var_delta < 0) {
                           break;
                        }

                        // In guided mode, a stat may drop below its loaded value only when
                        // `Util.canReduce` allows it for that index. Otherwise the move is refused
                        // and a hint is shown, but only when no other popup is active. The first
                        // permitted guided move, when there is no snapshot yet, starts guide step
                        // 22.
                        if (var_autoConfirm) {
                           if (!Util.canReduce(var_logicalIndex, this.baseStats) && this.pendingStats[var_logicalIndex] + var_delta < this.baseStats[var_logicalIndex]) {
                              if (PopupManager.isIdle()) {
                                 PopupManager.addMessage("Nhấn vào /c00ff00“+”/p tiến hành /c00ff00cộng điểm/p");
                              }
                              break;
                           }

                           if (this.snapshot == null) {
                              AccountManager.startGuide(22);
                           }
                        }

                        // The snapshot is copied after updating `pendingStats` but before
                        // `addStat`. It therefore holds the target's stats before this first move,
                        // which `appendChange` needs as its old values.
                        this.pendingStats[var_logicalIndex] += var_delta;
                        if (this.snapshot == null) {
                           this.snapshot = this.target.copy();
                        }

                        // The stat and the free-point counter move in opposite directions by the
                        // same amount. Their sum stays fixed, and the live target already holds
                        // the values the confirm dialog compares.
                        this.target.addStat(var_statIndex, var_delta);
                        this.target.addStat(4, -var_delta);
                        var_ok = true;
                     } while (false);

                     // The partial refresh (`full` false) redraws the HP/MP bars, the free-point
                     // label, the reset button and the colored pending values. Names and static
                     // labels are not touched.
                     if (var_ok) {
                        try {
                           refreshPanel(var_menu, this.target, false, false, false);
                        } catch (Exception ignored) {
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Acts on the selected row of list 35 when a non-zero command arrives or the focused widget is
    * 3104. The row's Integer data indexes both `descriptions` and `descRows`. A fresh `Player2` at
    * the target's level serves as the comparison opponent for the `BitFlags.compute` figures. The
    * level of that opponent is also passed as `cur` into several rows.
    */
   private final void showDescription(MenuScreen var_menu, int var_command) {
      ScrollList var_list;
      if ((var_list = var_menu.findList(35)) != null) {
         Widget var_entry;
         if ((var_entry = var_list.selected) != null) {
            Object var_data = var_entry.getData();
            if (var_command != 0 || (var_entry = var_menu.getFocused()) != null && var_entry.getId() == 3104) {
               int var_index = (Integer)var_data;
               Player2 var_realTarget = this.target;
               Player2 var_target = new Player2();
               var_target.setLevel(var_realTarget.getLevel());
               BitFlags var_buffer = new BitFlags();
               String cur = var_realTarget.getLevel() + "";
               String attrBonus = var_realTarget.getStat(33) + "";
               String spellBonus = var_realTarget.getStat(34) + "";
               String playerLevel = var_realTarget.getStat(35) + "";
               String percentBonus = var_buffer.compute(8, var_realTarget, var_target, null) + "";
               String magPercentBonus = var_buffer.compute(9, var_realTarget, var_target, null) + "";
               String spellAccuracy = var_buffer.compute(10, var_realTarget, var_target, null) + "";
               // Accuracy is capped at 100 before formatting. For example, a computed 130 shows as
               // 100.
               int accuracy = var_buffer.compute(3, var_realTarget, var_target, null);
               if (accuracy > 100) {
                  accuracy = 100;
               }

               String accuracyStr = accuracy + "";
               String magicFindPercentage = Util.formatScaled(var_realTarget.getStat(44), 1);
               String spellCritRate = var_buffer.compute(14, var_realTarget, var_target, null) + "";
               int resist;
               // Resistance is capped at 700 before `formatScaled` with one decimal, so a stat of
               // 850 is shown as if it were 700.
               if ((resist = var_realTarget.getStat(48)) > 700) {
                  resist = 700;
               }

               String physical_resistPercentage = Util.formatScaled(resist, 1);
               String antidodueBonus = Util.formatScaled(var_realTarget.getStat(49), 1);
               String verbalDebilitateBonus = var_buffer.compute(21, var_realTarget, var_target, null) + "";
               String shieldRestorationBonus = var_realTarget.getStat(52) + "";
               String visibleHPMax = var_realTarget.getStat(59) + "";
               String warfareSkillLevelBonus = var_realTarget.getStat(46) + "";
               String randomTeleports = var_realTarget.getStat(60) + "";
               String randomSpells = var_realTarget.getStat(61) + "";
               String physicalClashingBonus = var_buffer.compute(23, var_realTarget, var_target, null) + "";
               String verbalClashingBonus = var_buffer.compute(24, var_realTarget, var_target, null) + "";
               String physicalConcussionBonus = Util.formatScaled(var_realTarget.getStat(57), 1) + "";
               String verbalConcussionBonus = Util.formatScaled(var_realTarget.getStat(58), 1) + "";
               String prejudiceBonus = var_buffer.compute(22, var_realTarget, var_target, null) + "";
               GameUtil.fillPlaceholder(Strings.get(177), var_realTarget.getGodLevel() + "");
               // Bonus is the current maximum minus the base maximum. Positive values get a plus
               // sign, so 1200 against 1000 shows "+200", while -50 shows as "-50".
               int hpBonus = var_realTarget.getStat(29) - var_realTarget.getBaseStat(29);
               String hpBonusStr = hpBonus > 0 ? "+" + hpBonus : hpBonus + "";
               int mpBonus = var_realTarget.getStat(30) - var_realTarget.getBaseStat(30);
               String mpBonusStr = mpBonus > 0 ? "+" + mpBonus : mpBonus + "";
               String hpStr = var_realTarget.getStat(2) + "/" + var_realTarget.getStat(29);
               String mpStr = var_realTarget.getStat(3) + "/" + var_realTarget.getStat(30);
               String beastHybridText = "";
               // Only types 4 and 7 are treated as `Pet` and get innate text, or a fixed sentence
               // when it is empty. For every other type, row 3 holds an empty string.
               if (var_realTarget.getType() == 4 || var_realTarget.getType() == 7) {
                  Pet beast = (Pet)var_realTarget;
                  String hybrids = beast.getInnateText(false, 0, true);
                  if (Util.isEmpty(hybrids)) {
                     beastHybridText = "Trân thú này không có trạng thái bẩm sinh.";
                  } else {
                     beastHybridText = "Trân thú có trạng thái bẩm sinh: \n" + hybrids;
                  }
               }

               // Row position must equal the description index. Empty arrays match templates
               // without placeholders. Rows 17, 18, 26 and 27 repeat one value because their
               // templates use it twice. Row 22 passes the literal cap "70" as its second value.
               this.descRows = new String[][]{
                  {hpStr},
                  {mpStr},
                  {hpBonusStr, mpBonusStr},
                  {beastHybridText},
                  new String[0],
                  {attrBonus + "~" + spellBonus},
                  {playerLevel},
                  new String[0],
                  new String[0],
                  new String[0],
                  {cur, percentBonus},
                  {cur, magPercentBonus},
                  {cur, spellAccuracy},
                  new String[0],
                  new String[0],
                  {cur, accuracyStr, magicFindPercentage},
                  {cur, spellCritRate},
                  {physical_resistPercentage, physical_resistPercentage},
                  {antidodueBonus, antidodueBonus},
                  {cur, verbalDebilitateBonus},
                  {shieldRestorationBonus},
                  {visibleHPMax},
                  {warfareSkillLevelBonus, "70"},
                  {randomTeleports},
                  {randomSpells},
                  new String[0],
                  {physicalClashingBonus, physicalClashingBonus},
                  {verbalClashingBonus, verbalClashingBonus},
                  {physicalConcussionBonus},
                  {verbalConcussionBonus},
                  {prejudiceBonus},
                  {var_realTarget.getStat(250) + ""}
               };
               String var_info;
               // An index outside `descRows` shows a fixed fallback text. Inside it, a missing
               // template becomes an empty string before the placeholders are filled.
               if (var_index >= 0 && var_index < this.descRows.length) {
                  var_info = GameUtil.fillPlaceholders(
                     var_index >= 0 && var_index < descriptions.length ? descriptions[var_index] : "", this.descRows[var_index]
                  );
               } else {
                  var_info = "Chưa miêu tả!";
               }

               MenuScreen.showMessage("Miêu tả thuộc tính", var_info, 20, true);
            }
         }
      }
   }

   /**
    * Uses the list position rather than row data, because `fillStatRows` adds the info rows
    * through `addRow` with null data. The trigger condition is the same as in `showDescription`: a
    * non-zero command, or focus on widget 3104.
    */
   private final void showInfo(MenuScreen var_menu, int var_command) {
      ScrollList var_list;
      if ((var_list = (ScrollList)var_menu.findWidget(35)) != null) {
         Widget var_entry;
         if ((var_entry = var_list.selected) != null) {
            int var_index = var_list.index;
            if (var_command != 0 || (var_entry = var_menu.getFocused()) != null && var_entry.getId() == 3104) {
               // On screen 127, `fillStatRows` leaves out the three currency rows, so positions
               // shift by 3 to stay aligned with `hintTexts`. For example, the first row there is
               // honor, and 0 + 3 = 3 selects the honor hint.
               if (127 == var_menu.getId()) {
                  var_index += 3;
               }

               String var_description = Strings.get(15);
               Player2 var_player;
               if ((var_player = this.target) != null) {
                  // Values for the three currency rows, read from stat ids 11, 12 and 13. These
                  // are the same ids `fillStatRows` shows.
                  String[] var_info = new String[]{var_player.getStat(11) + "", var_player.getStat(12) + "", var_player.getStat(13) + ""};
                  String var_charmTitle = "";
                  // The primary title text comes first, then the secondary one. Each is added only
                  // when its id is positive. When both are absent, a fixed sentence is used.
                  if (var_player.titleId > 0) {
                     var_charmTitle = var_charmTitle + Beloved.titleText(var_player.titleId, var_player.titleLevel);
                  }

                  if (var_player.secondTitleId > 0) {
                     var_charmTitle = var_charmTitle + Beloved.titleText(var_player.secondTitleId, var_player.secondTitleLevel);
                  }

                  if (Util.isEmpty(var_charmTitle)) {
                     var_charmTitle = "Dùng danh hiệu mới có thể giúp nhân vật nhận được mọi thuộc tính của danh hiệu ";
                  }

                  String var_vipTag = "VIP";
                  String var_vipDetail = "Mọi nhân vật của tài khoản này đều có đặc quyền VIP: \n1.Có /c00ff00Tinh Linh VIP/p, tăng thuộc tính tinh linh bảo vệ.\n2.Có hiện /c00ff00đánh dấu thân phận VIP/p.\n3.Có quyền mua ở /c00ff00Tiệm VIP/p.\n 4.Có quyền dùng /c00ff00Đạo cụ và trang bị VIP/p.\n5.Có/c00ff00thành tựu của VIP/p.\n 6.Tiến hành /c00ff00Vấn Đáp VIP/p, hàng ngày nhận được phần thưởng phong phú.\n 7.Có thể bán đạo cụ thừa/c00ff00mọi lúc mọi nơi/p.\n8.Có /c00ff00kho cá nhân VIP/p.\n9. Hàng ngày đăng nhập đều có thể nhận /c00ff00lễ vật VIP/p.\n10. Thành viên quốc gia VIP hàng tháng có thể nhận lễ vật hệ thống 1 lần ";
                  String var_vipText = GameUtil.fillPlaceholder("Sau khi mở %U;", var_vipTag) + var_vipDetail;
                  // Only for the account's own player and only when `isValidTarget` accepts it.
                  // The generic privilege text is then replaced by one that also shows the
                  // remaining time. That time is the expiry of equipment slot 17 minus the current
                  // time, or 0 when the slot is empty.
                  if (var_player == AccountManager.player) {
                     long var_remainMillis = 0L;
                     if (AccountManager.isValidTarget(var_player)) {
                        GameItem var_card;
                        if (var_player.equipment != null && (var_card = var_player.equipment.getSlot(17)) != null) {
                           var_remainMillis = var_card.expireTime - System.currentTimeMillis();
                        }

                        String var_remainText = TimeUtil.formatMinutes(var_remainMillis);
                        var_vipText = GameUtil.fillPlaceholders("Kì hạn %U của bạn còn:  %U", new String[]{var_vipTag, var_remainText + "\n" + var_vipDetail});
                     }
                  }

                  // Row order matches `hintTexts`: 0 to 2 are currencies, 6 is divine EXP, 7 is
                  // the privilege text and 14 is the title. The other rows are empty because their
                  // templates have no placeholders.
                  this.hintRows = new String[][]{
                     {var_info[0]},
                     {var_info[1]},
                     {var_info[2]},
                     new String[0],
                     new String[0],
                     new String[0],
                     {var_player.divineExp + "", var_player.divineExpMax + ""},
                     {var_vipText},
                     new String[0],
                     new String[0],
                     new String[0],
                     new String[0],
                     new String[0],
                     new String[0],
                     {var_charmTitle},
                     new String[0],
                     new String[0]
                  };
               }

               // The position is bounds-checked against `hintTexts` only, and `hintRows` is
               // indexed with the same value. `hintRows` is built with the same 17 entries.
               MenuScreen.showMessage(
                  var_description,
                  var_index >= 0 && var_index < hintTexts.length ? GameUtil.fillPlaceholders(hintTexts[var_index], this.hintRows[var_index]) : "Chưa miêu tả!",
                  6,
                  true
               );
            }
         }
      }
   }

   /**
    * Command 109 rebuilds the skill list and keeps the scroll position. Otherwise, with command 0,
    * the focused button's id and the skill attached to the selected row of list 38 go to
    * `SkillInfo.handleAction`.
    */
   private final void handleSkill(MenuScreen var_menu, int var_command) {
      if (var_command == 109) {
         fillSkillRows(var_menu, this.target, false);
      } else {
         ScrollList var_list;
         if ((var_list = var_menu.findList(38)) != null) {
            Widget var_entry;
            if ((var_entry = var_list.selected) != null) {
               SkillInfo var_skill;
               if ((var_skill = (SkillInfo)var_entry.getData()) != null) {
                  if (var_command == 0 && (var_entry = var_menu.getFocused()) != null) {
                     int var_buttonId = var_entry.getId();
                     SkillInfo.handleAction(var_menu, this.target, var_skill, var_buttonId);
                  }
               }
            }
         }
      }
   }

   /**
    * Does nothing while `target` is null. Screen ids select the handler: 3 is the main allocation
    * panel, 14 the confirm dialog, 52 and 62 the companion panels, and 127 the combat window.
    * Every handled command ends with `Help.update` on the menu.
    */
   public final void dispatch(MenuScreen var_menu, int var_command) {
      if (this.target != null) {
         switch (var_menu.getId()) {
            case 3:
               if (var_command == 14) {
                  // Command 14 writes the values captured at load back onto the target without
                  // showing a dialog.
                  this.commit();
               } else if (var_command == 1) {
                  // Command 1 asks for confirmation with no parent menu. `confirm` then takes the
                  // branch that clears the whole stack. If nothing is pending, the screen is
                  // popped at once.
                  if (!this.confirmDistribution((MenuScreen)null, var_menu.hasFlag(128))) {
                     MenuScreen.popTop();
                  }
               } else {
                  ScrollList var_list;
                  if ((var_list = (ScrollList)var_menu.findWidget(2)) != null) {
                     Widget var_entry;
                     // The id of the selected tab button picks the content. With no selection, the
                     // stat tab (29) is assumed.
                     int var_tabIndex = (var_entry = var_list.selected) != null ? var_entry.getId() : 29;

                     switch (var_tabIndex) {
                        case 29:
                           if (var_command == 0 && (var_entry = var_menu.getFocused()) != null) {
                              int var_buttonId = var_entry.getId();
                              switch (var_buttonId) {
                                 // Button 18 adds a point, 19 removes one and 44 opens
                                 // confirmation. Button 44 is the reset button that `refreshPanel`
                                 // shows only when pending values differ.
                                 case 18:
                                    this.allocate(var_menu, 1);
                                    break;
                                 case 19:
                                    this.allocate(var_menu, -1);
                                    break;
                                 case 44:
                                    this.confirmDistribution(var_menu, var_menu.hasFlag(128));
                              }
                           }
                           break;
                        case 30:
                           this.showDescription(var_menu, var_command);
                           break;
                        case 31:
                           this.handleSkill(var_menu, var_command);
                           break;
                        case 32:
                           this.showInfo(var_menu, var_command);
                           break;
                        case 34:
                           // Album tab. Command 50 redraws the photo rows. Command 0 acts on the
                           // focused widget together with the photo of the selected row in list
                           // 3302, which may be null for an empty slot.
                           Paginator var_paginator;
                           if ((var_paginator = var_menu.getPaginator()) != null) {
                              Invitation var_invitation = var_paginator.getInvitation();
                              if (var_command == 50) {
                                 refreshRows(var_menu);
                              } else {
                                 ScrollList var_photoList;
                                 if (var_command == 0 && (var_photoList = var_menu.findList(3302)) != null) {
                                    Photo var_photo = null;
                                    if (var_photoList.selected != null) {
                                       var_photo = (Photo)var_photoList.selected.getData();
                                    }

                                    if ((var_entry = var_menu.getFocused()) != null) {
                                       ScrollList var_parentList;
                                       // A press inside list 3311 stores the 1-based position as
                                       // the invitation's height. `refreshRows` converts it back
                                       // with `height - 1` when it selects the row.
                                       if ((var_parentList = var_entry.getParentList()) != null && var_parentList.getId() == 3311) {
                                          var_invitation.height = (byte)(var_parentList.index + 1);
                                       } else {
                                          int var_buttonId = var_entry.getId();
                                          switch (var_buttonId) {
                                             case 3303:
                                                // New photos can be added only from an empty slot,
                                                // and the menu stack is cleared before
                                                // `Photo.addNew` runs.
                                                if (var_photo == null) {
                                                   MenuScreen.clearStack();
                                                   Photo.addNew();
                                                }
                                                break;
                                             case 3307:
                                                Invitation.editNote(var_menu);
                                                break;
                                             case 3309:
                                                Invitation.editPeriod(var_menu);
                                                break;
                                             case 3310:
                                                var_invitation.editWelcome(var_menu);
                                                break;
                                             case 11029:
                                             case 11030:
                                                Photo.handleAction(var_menu, var_buttonId, var_photo, this.target);
                                                break;
                                             case 11037:
                                                Invitation.showOptions(this.target, var_invitation, var_menu);
                                                break;
                                             case 11221:
                                             case 11222:
                                                ActionDispatcher.handle(var_menu, var_buttonId, this.target);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                     }
                  }
               }
               break;
            // Button 2 confirms with the cost check and the send. Button 3, or command 1, confirms
            // without them and just writes the loaded values back.
            case 14:
               if (var_command == 0) {
                  Widget var_entry;
                  if ((var_entry = var_menu.getFocused()) != null) {
                     if (var_entry.getId() == 2) {
                        this.confirm(var_menu, true);
                     } else if (var_entry.getId() == 3) {
                        this.confirm(var_menu, false);
                     }
                  }
               } else if (var_command == 1) {
                  this.confirm(var_menu, false);
               }
               break;
            case 52:
            case 62:
               // Closing a companion panel first posts 107 to its parent, so a parent companion
               // panel redraws itself through the branch below.
               if (var_command == 1) {
                  if (var_menu.getParent() != null) {
                     var_menu.getParent().postCommand(107);
                  }

                  var_menu.close();
               } else {
                  ScrollList var_list;
                  if ((var_list = (ScrollList)var_menu.findWidget(2)) != null && var_list.selected != null) {
                     int var_tabIndex = var_list.selected.getId();
                     switch (var_tabIndex) {
                        case 30:
                           this.showDescription(var_menu, var_command);
                           break;
                        case 31:
                           this.handleSkill(var_menu, var_command);
                           break;
                        case 60:
                           // Commands 107 and 50 redraw the full companion panel and rebuild its
                           // action list: screen 62 shows hiring actions for an `Npc`, any other
                           // screen shows pet actions.
                           if (var_command == 107 || var_command == 50) {
                              refreshPanel(var_menu, this.target, true, true, false);
                              if (var_menu.getId() == 62) {
                                 showRent(var_menu, (Npc)var_menu.getTarget());
                              } else {
                                 showBeastMenu(var_menu, (Pet)var_menu.getTarget());
                              }
                           } else if (var_command == 112) {
                              // Command 112 is passed up to the parent, then command 1 is posted
                              // to this menu, which closes it through the branch above.
                              if (var_menu.getParent() != null) {
                                 var_menu.getParent().postCommand(112);
                              }

                              var_menu.postCommand(1);
                           } else {
                              Widget var_entry;
                              if (var_command == 0 && (var_entry = var_menu.getFocused()) != null) {
                                 int var_buttonId = var_entry.getId();
                                 switch (var_buttonId) {
                                    // Button 7 redraws with the shown target and 73 with its
                                    // partner. After that, any focused `Label`, including those
                                    // two, is also passed to `ActionDispatcher.handleButton`.
                                    case 7:
                                       refreshTarget(var_menu, (PlayerCharacter)this.target);
                                       break;
                                    case 73:
                                       refreshTarget(var_menu, this.target.getPartner());
                                 }

                                 if (var_entry instanceof Label) {
                                    ActionDispatcher.handleButton(this.target, var_menu, var_buttonId);
                                 }
                              }
                           }
                     }
                  }
               }
               break;
            case 127:
               ScrollList var_list;
               // Without a selected tab, the first one is selected, and 12702 (equipment) is the
               // fallback id.
               if ((var_list = (ScrollList)var_menu.findWidget(12701)) != null) {
                  if (var_list.selected == null) {
                     var_list.select(0);
                  }

                  Widget var_entry;
                  int var_tabIndex = (var_entry = var_list.selected) != null ? var_entry.getId() : 12702;
                  switch (var_tabIndex) {
                     case 12702:
                        ScrollList var_itemList;
                        if ((var_itemList = var_menu.findList(30)) != null && var_itemList.selected != null) {
                           GameItem var_item = (GameItem)var_itemList.selected.getData();
                           Player2 var_input;
                           // The equipment tab needs a `Player2` in the root's data. Button 11316
                           // toggles flag 8192 and redraws the header. Focused ids 0..29 open item
                           // details when the selected item has them, or otherwise redraw the
                           // equipment view. Presses inside list 7210 pass that list's selected
                           // Integer to `ActionDispatcher`.
                           if ((var_input = (Player2)var_menu.getRoot().getData()) != null && var_command == 0 && (var_entry = var_menu.getFocused()) != null) {
                              if (var_entry.getId() == 11316) {
                                 if (var_menu.hasFlag(8192)) {
                                    var_menu.setFlag(false, 8192);
                                 } else {
                                    var_menu.setFlag(true, 8192);
                                 }

                                 MenuScreen.refreshHeader(var_menu);
                              }

                              if (var_entry.getId() >= 0 && var_entry.getId() < 30) {
                                 if (var_item != null && var_item.hasDetail()) {
                                    ItemTree.openDetail(this.target, var_menu);
                                 } else {
                                    // Placement -1 becomes 12702 inside `openCombatWindow`.
                                    // Because `ourTarget` is false, that call also refreshes the
                                    // item text bubble.
                                    openCombatWindow(var_menu, this.target, -1, false);
                                 }
                              } else {
                                 ScrollList var_sibling;
                                 if ((var_sibling = var_entry.getParentList()) != null && var_sibling.getId() == 7210) {
                                    ActionDispatcher.handle(var_menu, ((Integer)var_sibling.selected.getData()).intValue(), this.target);
                                 }
                              }
                           }
                        }
                        break;
                     case 12703:
                        this.showDescription(var_menu, var_command);
                        break;
                     case 12704:
                        this.handleSkill(var_menu, var_command);
                        break;
                     case 12705:
                        this.showInfo(var_menu, var_command);
                  }

                  // When the focused widget is one of the four tab buttons, the window is rebuilt
                  // for the selected tab with its panels detached and re-added. A text bubble is
                  // then attached to the root.
                  if ((var_entry = var_menu.getFocused()) != null) {
                     switch (var_entry.getId()) {
                        case 12702:
                        case 12703:
                        case 12704:
                        case 12705:
                           openCombatWindow(var_menu, this.target, var_tabIndex, true);
                           TextBubble.attach(var_menu.getRoot());
                     }
                  }
               }
         }

         Help.update(var_menu);
      }
   }

   /**
    * Closes the menu. Pending values and the snapshot are left as they are.
    */
   public final void dismiss(MenuScreen var_menu) {
      var_menu.close();
   }

   /**
    * Rebuilds action list 59 from template 1. Mode 3 leaves the list empty but still lays it out.
    * Mode 0 shows a single hire button (11136). Any other mode shows a toggle, 11132 when the
    * account player already hires this NPC and 11131 otherwise, followed by button 11134. The
    * toggle appears only when an account player exists.
    */
   public static void showRent(MenuScreen menu, Npc target) {
      if (menu != null && target != null) {
         ScrollList var_menu;
         if ((var_menu = (ScrollList)menu.findWidget(59)) != null) {
            var_menu.clear();
            Widget var_action;
            if ((var_action = menu.getTemplate(1)) != null) {
               byte var_state;
               if ((var_state = menu.getMode()) != 3) {
                  boolean rented = var_state == 0;
                  if (rented) {
                     Label var_player = (Label)var_action.copy();
                     var_player.setText("Thuê");
                     var_player.setIndex(11136);
                     var_menu.add(var_player);
                  } else {
                     PlayerCharacter var_sourcePlayer;
                     if ((var_sourcePlayer = AccountManager.player) != null) {
                        Label var_rentIcon = (Label)var_action.copy();
                        boolean var_exists = var_sourcePlayer.findHired(target.npcId) != null;
                        var_rentIcon.setText(var_exists ? "Nghỉ" : "Chiến");
                        var_rentIcon.setIndex(var_exists ? 11132 : 11131);
                        var_menu.add(var_rentIcon);
                     }

                     Label var_dismissIcon = (Label)var_action.copy();
                     var_dismissIcon.setText("Không thuê");
                     var_dismissIcon.setIndex(11134);
                     var_menu.add(var_dismissIcon);
                  }
               }

               menu.layout();
            }
         }
      }
   }

   /**
    * Pets without an origin get buttons only in modes 4 to 7. For the account player's own pet,
    * mode 4 hides 11130 and shows only button 998. Other modes show a toggle, 11132 if the pet is
    * the current partner and 11131 otherwise, plus five fixed actions. Pets owned by anyone else
    * hide 11130, show 998, and add two buttons in mode 4 or one in mode 5.
    */
   public static void showBeastMenu(MenuScreen menu, Pet target) {
      boolean hasContextMenuImg = menu.getMode() == 4;
      boolean var_batchBuy = menu.getMode() == 5;
      boolean var_auction = menu.getMode() == 6;
      boolean var_batchActions = menu.getMode() == 7;
      if (menu != null && target != null) {
         if (target.origin != null || hasContextMenuImg || var_batchBuy || var_auction || var_batchActions) {
            ScrollList var_menu;
            if ((var_menu = (ScrollList)menu.findWidget(59)) != null) {
               var_menu.clear();
               Label var_action;
               if ((var_action = (Label)menu.getTemplate(4)) != null) {
                  if (target.owner != null && target.owner == AccountManager.player) {
                     if (hasContextMenuImg) {
                        Label var_player;
                        if ((var_player = (Label)menu.findWidget(11130)) != null) {
                           var_player.setVisible(false);
                        }

                        Label var_beastAtTop = (Label)var_action.copy();
                        var_beastAtTop.setText(Strings.get(4));
                        var_beastAtTop.setIndex(998);
                        var_menu.add(var_beastAtTop);
                        menu.layout();
                        return;
                     }

                     Label var_rankIcon = (Label)var_action.copy();
                     if (target == AccountManager.player.getPartner()) {
                        var_rankIcon.setText("Nghỉ");
                        var_rankIcon.setIndex(11132);
                        var_menu.add(var_rankIcon);
                     } else {
                        var_rankIcon.setText("Chiến");
                        var_rankIcon.setIndex(11131);
                        var_menu.add(var_rankIcon);
                     }

                     Label var_var_player = (Label)var_action.copy();
                     var_var_player.setText("P.sinh");
                     var_var_player.setIndex(11134);
                     var_menu.add(var_var_player);
                     Label var_weaponIcon = (Label)var_action.copy();
                     var_weaponIcon.setText("Đạo cụ");
                     var_weaponIcon.setIndex(11135);
                     var_menu.add(var_weaponIcon);
                     Label var_karmaIcon = (Label)var_action.copy();
                     var_karmaIcon.setText("T.Sinh");
                     var_karmaIcon.setIndex(11137);
                     var_menu.add(var_karmaIcon);
                     Label var_damageIcon = (Label)var_action.copy();
                     var_damageIcon.setText("T.Tủy");
                     var_damageIcon.setIndex(11138);
                     var_menu.add(var_damageIcon);
                     Label var_cooldownIcon = (Label)var_action.copy();
                     var_cooldownIcon.setText("T.năng");
                     var_cooldownIcon.setIndex(11139);
                     var_menu.add(var_cooldownIcon);
                  } else {
                     Label var_lastNameIcon;
                     if ((var_lastNameIcon = (Label)menu.findWidget(11130)) != null) {
                        var_lastNameIcon.setVisible(false);
                     }

                     Label var_owner = (Label)var_action.copy();
                     var_owner.setText(Strings.get(4));
                     var_owner.setIndex(998);
                     var_menu.add(var_owner);
                     if (hasContextMenuImg) {
                        var_owner = (Label)var_action.copy();
                        var_owner.setText("Hợp thành ngay");
                        var_owner.setIndex(11327);
                        var_menu.add(var_owner);
                        var_owner = (Label)var_action.copy();
                        var_owner.setText("Chọn tài liệu");
                        var_owner.setIndex(11328);
                        var_menu.add(var_owner);
                     }

                     if (var_batchBuy) {
                        var_owner = (Label)var_action.copy();
                        var_owner.setText("Công lược");
                        var_owner.setIndex(11329);
                        var_menu.add(var_owner);
                     }
                  }

                  menu.layout();
               }
            }
         }
      }
   }

   /**
    * Full rebuild in the default layout: `openTarget` with `ourTarget` true and `alternateMode`
    * false, so placement -1 resolves to tab 29.
    */
   public static void openWindow(MenuScreen menu, Object target, int placement, boolean var_ourTarget) {
      openTarget(menu, target, placement, true, false);
   }

   /**
    * Full rebuild in the companion layout: `alternateMode` true, so placement -1 resolves to tab
    * 60 and panels 55, 58 and 59 are swapped instead of 3, 5 and 4.
    */
   public static void openWindowAlt(MenuScreen menu, Object target, int placement, boolean isOwn) {
      openTarget(menu, target, placement, true, true);
   }

   /**
    * Stores the target as the root's data, resolves the placement and, when `ourTarget` is set,
    * detaches every tab panel. Only the panels the placement needs are then added back, so the
    * previously shown tab disappears. Header 54 and tab list 2 are re-added after the content, and
    * the tab whose id equals the placement is selected. Any exception, such as a target that is
    * not a `Player2`, ends the rebuild silently.
    */
   private static final void openTarget(MenuScreen menu, Object target, int placement, boolean var_ourTarget, boolean alternateMode) {
      if (menu != null) {
         if (target != null) {
            try {
               Player2 var_target = (Player2)target;
               menu.getRoot().setData(var_target);
               if (placement == -1) {
                  if (alternateMode) {
                     placement = 60;
                  } else {
                     placement = 29;
                  }
               }

               // The album needs an invitation. It is created once per paginator for this target,
               // together with the cached photos, and later openings reuse it.
               if (placement == 34) {
                  Paginator var_paginator = (Paginator)menu.getTarget();
                  if (var_ourTarget && var_paginator.getInvitation() == null) {
                     var_paginator.setInvitation(Invitation.create(var_target));
                     var_paginator.photos = Photo.getCached();
                  }
               }

               if (var_ourTarget) {
                  Group var_root = menu.getRoot();
                  if (alternateMode) {
                     var_root.remove(menu.findWidget(55), false);
                     var_root.remove(menu.findWidget(58), false);
                     var_root.remove(menu.findWidget(59), false);
                  } else {
                     var_root.remove(menu.findWidget(3), false);
                     var_root.remove(menu.findWidget(5), false);
                     var_root.remove(menu.findWidget(4), false);
                     var_root.remove(menu.findWidget(3301), false);
                  }

                  var_root.remove(menu.findWidget(37), false);
                  var_root.remove(menu.findWidget(35), false);
                  var_root.remove((ClipPanel)menu.findWidget(54), false);
                  var_root.remove((ScrollList)menu.findWidget(2), false);
               }

               // Placements map to content: 29 is the stat panel, 30 the detail rows, 31 the skill
               // list, 32 the info rows, 34 the album and 60 the companion panel.
               switch (placement) {
                  case 29:
                     refreshPanel(menu, var_target, var_ourTarget, false, true);
                     break;
                  case 30:
                     fillDetailRows(menu, var_target);
                     break;
                  case 31:
                     ensureStatPanel(menu);
                     fillSkillRows(menu, var_target, true);
                     break;
                  case 32:
                     fillStatRows(menu, var_target);
                     break;
                  case 34:
                     if (var_ourTarget) {
                        Group var_photoAlbumScroll;
                        // The album layout (33) is merged into the menu the first time, when
                        // widget 3301 cannot be found. Later openings reuse the merged widget.
                        if ((var_photoAlbumScroll = (Group)menu.findWidget(3301)) == null) {
                           menu.mergeLayout(MenuScreen.loadLayout(33));
                           var_photoAlbumScroll = (Group)menu.findWidget(3301);
                        }

                        menu.getRoot().add(var_photoAlbumScroll);
                        var_photoAlbumScroll.refresh();
                     }

                     refreshRows(menu);
                     break;
                  case 60:
                     refreshPanel(menu, var_target, var_ourTarget, true, true);
               }

               if (var_ourTarget) {
                  ClipPanel var_header;
                  if ((var_header = (ClipPanel)menu.findWidget(54)) != null) {
                     menu.getRoot().add(var_header);
                  }

                  ScrollList var_buttonTabs;
                  if ((var_buttonTabs = (ScrollList)menu.findWidget(2)) != null) {
                     var_buttonTabs.setSelected(var_buttonTabs.findChild(placement));
                     menu.getRoot().add(var_buttonTabs);
                  }
               }
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Fills each row of list 3302 with the photo at the same position, or null past the end of the
    * photo vector. Filled rows show a 1-based number and a description, and their two action
    * buttons only while the photo is unlocked. Empty rows show only the placeholder label. Then
    * the invitation's welcome text, size mode, note and period are copied into their widgets.
    * Everything runs inside one try, so a missing paginator or invitation stops the refresh
    * silently.
    */
   private static void refreshRows(MenuScreen menu) {
      try {
         Paginator var_album = (Paginator)menu.getTarget();
         Invitation var_invitation = var_album.getInvitation();
         Vector var_images = (Vector)var_album.photos;
         ScrollList var_imageList;
         if ((var_imageList = (ScrollList)menu.findWidget(3302)) != null) {
            for (int i = 0; i < var_imageList.getChildCount(); i++) {
               Group var_row;
               if ((var_row = (Group)var_imageList.getChild(i)) != null) {
                  Photo var_image = null;
                  if (var_images != null && i < var_images.size()) {
                     var_image = (Photo)var_images.elementAt(i);
                  }

                  var_row.setData(var_image);
                  Label var_labelQ = (Label)var_row.findChild(3305);
                  Label var_titleText = (Label)var_row.findChild(3304);
                  Label var_deleteButton = (Label)var_row.findChild(11030);
                  Label var_slot = (Label)var_row.findChild(11029);
                  if (var_image != null) {
                     if (var_titleText != null) {
                        var_titleText.setVisible(false);
                     }

                     if (var_labelQ != null) {
                        var_labelQ.setText(i + 1 + "  " + Photo.describe(var_image));
                        var_labelQ.setVisible(true);
                     }

                     boolean var_ok = var_image.isLocked();
                     if (var_deleteButton != null) {
                        var_deleteButton.setVisible(!var_ok);
                     }

                     if (var_slot != null) {
                        var_slot.setVisible(!var_ok);
                     }
                  } else {
                     if (var_titleText != null) {
                        var_titleText.setVisible(true);
                     }

                     if (var_labelQ != null) {
                        var_labelQ.setVisible(false);
                     }

                     if (var_deleteButton != null) {
                        var_deleteButton.setVisible(false);
                     }

                     if (var_slot != null) {
                        var_slot.setVisible(false);
                     }
                  }
               }
            }

            if (var_imageList.selected == null) {
               var_imageList.select(0);
            }
         }

         TextPanel var_welcomeText;
         // An empty welcome leaves whatever text the panel already shows.
         if ((var_welcomeText = (TextPanel)menu.findWidget(3310)) != null && !Util.isEmpty(var_invitation.welcome)) {
            var_welcomeText.setText(var_invitation.welcome);
         }

         ScrollList var_slotModes;
         if ((var_slotModes = (ScrollList)menu.findWidget(3311)) != null) {
            // Height is stored 1-based, and 0 or less selects the first mode. For example, height
            // 2 selects row 1.
            if (var_invitation.height > 0) {
               var_slotModes.select(var_invitation.height - 1);
            } else {
               var_slotModes.select(0);
            }
         }

         Label var_videoLabel;
         if ((var_videoLabel = (Label)menu.findWidget(3306)) != null) {
            var_videoLabel.setText(var_invitation.note);
         }

         Label var_expiryLabel;
         if ((var_expiryLabel = (Label)menu.findWidget(3308)) != null) {
            var_expiryLabel.setText(Invitation.formatPeriod(var_invitation.period));
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Loads layout 31 once for list 35 and row template 36. `fillDetailRows` shares both, so each
    * call clears the list first. Screen 127 skips the three currency rows, which is why `showInfo`
    * shifts its index by 3 there. Rows 32 to 37 carry Integer data and get icons from
    * `addRowWithValue`. The rows after them use null data.
    */
   private static final void fillStatRows(MenuScreen var_menu, Player2 var_target) {
      ScrollList var_statsList;
      if ((var_statsList = (ScrollList)var_menu.findWidget(35)) == null) {
         MenuScreen var_var_menu;
         var_statsList = (ScrollList)(var_var_menu = MenuScreen.loadLayout(31)).findWidget(35);
         var_menu.addWidget(var_statsList);
         var_menu.addWidget(var_var_menu.findWidget(36));
      }

      var_menu.getRoot().add(var_statsList);
      var_statsList.clear();
      boolean var_detailed = 127 == var_menu.getId();
      Group var_templateRow = (Group)var_menu.findWidget(36);
      if (!var_detailed) {
         addRowWithValue(var_statsList, var_templateRow, new Integer(32), PlayerCharacter.getCurrencyName(11), var_target.getStat(11) + "");
         addRowWithValue(var_statsList, var_templateRow, new Integer(33), PlayerCharacter.getCurrencyName(12), var_target.getStat(12) + "");
         addRowWithValue(var_statsList, var_templateRow, new Integer(34), PlayerCharacter.getCurrencyName(13), var_target.getStat(13) + "");
      }

      addRowWithValue(var_statsList, var_templateRow, new Integer(35), "\t    Vinh dự", var_target.getStat(68) + "");
      addRowWithValue(var_statsList, var_templateRow, new Integer(36), "\t    Thi đấu", var_target.arenaPoints + "");
      addRowWithValue(var_statsList, var_templateRow, new Integer(37), "\t    Khiêu chiến", var_target.challengePoints + "");
      addRow(var_statsList, var_templateRow, "EXP Thần Kì", Util.formatAmount(var_target.divineExp, 1) + "/" + Util.formatAmount(var_target.divineExpMax, 1));
      String var_vipLevel = "Thường";
      // Valid targets show "VIP", followed by a level label only when the grade is above 1. All
      // others show the ordinary status text.
      if (AccountManager.isValidTarget(var_target)) {
         String var_levelText = "";
         int var_level;
         if ((var_level = var_target.getGrade()) > 1) {
            var_levelText = GameUtil.fillPlaceholder(Strings.get(177), var_level + "");
         }

         var_vipLevel = "VIP" + var_levelText;
      }

      addRow(var_statsList, var_templateRow, "Địa vị", "" + var_vipLevel);
      // Storage is shown as used slots over a fixed 60.
      addRow(var_statsList, var_templateRow, "Số ô kho", "" + var_target.getStat(15) + "/" + 60);
      addRow(var_statsList, var_templateRow, "Số quái giết", "" + var_target.getStat(18));
      addRow(var_statsList, var_templateRow, "PK thắng", "" + var_target.getStat(19));
      addRow(var_statsList, var_templateRow, "Tỉ lệ PK thắng", "" + var_target.getPkWinRate());
      addRow(var_statsList, var_templateRow, "Bạn đời", Util.isEmpty(var_target.spouse) ? "Không" : var_target.spouse);
      String var_disciple;
      if (var_target.mentorRole == 1) {
         var_disciple = "Sư phụ";
      } else if (var_target.mentorRole == 2) {
         var_disciple = "Đệ tử";
      } else {
         var_disciple = "Không";
      }

      addRow(var_statsList, var_templateRow, "Sư đồ", var_disciple);
      addRow(var_statsList, var_templateRow, "Danh hiệu", Util.isEmpty(var_target.getTitle()) ? "Không" : var_target.getTitle());
      addRow(var_statsList, var_templateRow, "Viện quân", Util.isEmpty(var_target.allyCountry) ? "Không" : var_target.allyCountry);
      addRow(var_statsList, var_templateRow, "Yêu thầm", Util.isEmpty(var_target.secretCrush) ? "Không" : var_target.secretCrush);
      var_statsList.select(0);
      var_menu.layout();
   }

   /**
    * Loads layout 32 once and registers the widgets that `fillSkillRows` and `addSkillSection`
    * look up: list 38, row template 39, header 40 and labels 21, 3201 and 3202. Every call then
    * re-adds panel 37 to the root, because `openTarget` detaches it.
    */
   private static final void ensureStatPanel(MenuScreen var_menu) {
      if (var_menu != null) {
         Widget var_panel;
         if ((var_panel = var_menu.findWidget(37)) == null) {
            MenuScreen var_var_menu;
            var_panel = (var_var_menu = MenuScreen.loadLayout(32)).findWidget(37);
            var_menu.addWidget(var_panel);
            var_menu.addWidget(var_var_menu.findWidget(38));
            var_menu.addWidget(var_var_menu.findWidget(39));
            var_menu.addWidget(var_var_menu.findWidget(40));
            var_menu.addWidget(var_var_menu.findWidget(21));
            var_menu.addWidget(var_var_menu.findWidget(3201));
            var_menu.addWidget(var_var_menu.findWidget(3202));
         }

         var_menu.getRoot().add(var_panel);
      }
   }

   /**
    * Saves the selected index and scroll offset before clearing list 38, so the rebuild can return
    * to them. A `Pet` shown in menu mode 5 hides labels 3201 and 21 and shows hint 3202 instead.
    * Sections are added for skill types 1, 3 and 2, in that order. If list 38 is missing, the
    * exception ends the rebuild silently.
    */
   private static void fillSkillRows(MenuScreen var_menu, Player2 var_target, boolean var_forceTop) {
      if (var_menu != null) {
         try {
            ScrollList var_skillList;
            int var_roll = (var_skillList = (ScrollList)var_menu.findWidget(38)).index;
            int var_rollValue = 0;
            if (var_skillList.getScrollBar() != null) {
               var_rollValue = var_skillList.getScrollBar().getOffset();
            }

            var_skillList.clear();
            if (var_target != null) {
               boolean var_isPet = var_target instanceof Pet && var_menu.getMode() == 5;
               Widget var_widget;
               if ((var_widget = (Label)var_menu.findWidget(3201)) != null) {
                  var_widget.setVisible(!var_isPet);
               }

               if ((var_widget = (Label)var_menu.findWidget(21)) != null) {
                  var_widget.setVisible(!var_isPet);
               }

               Label var_hint;
               if ((var_hint = (Label)var_menu.findWidget(3202)) != null) {
                  if (var_isPet) {
                     var_hint.setVisible(true);
                     var_hint.setText("Skill có thể lĩnh ngộ");
                  } else {
                     var_hint.setVisible(false);
                  }
               }

               Label var_group = (Label)var_menu.findWidget(40);
               Group var_gap = (Group)var_menu.findWidget(39);
               addSkillSection(var_group, var_gap, var_skillList, var_target, "Bị động", (byte)1);
               addSkillSection(var_group, var_gap, var_skillList, var_target, "Chủ động", (byte)3);
               addSkillSection(var_group, var_gap, var_skillList, var_target, "Từ động phóng", (byte)2);
               var_menu.layout();
               // The first row is selected when `forceTop` is set or the target has exactly one
               // skill. Otherwise the old index is scrolled back into view and the saved offset is
               // applied.
               if (var_forceTop || var_target.skills.size() == 1) {
                  var_skillList.select(0);
               } else {
                  var_skillList.scrollTo(var_roll);
                  var_skillList.scrollBy(0, -var_rollValue);
               }

               var_group = (Label)var_menu.findWidget(21);
               var_group.setText("" + var_target.getStat(5));
            }
         } catch (Exception ignored) {
         }
      }
   }

   /**
    * Adds a header and one row per skill of the given type, and nothing when that type has no
    * skills. For a type-4 target that is not the player's partner, the toggle controls are hidden.
    * A type-3 target other than the account player hides all of them. The level badge appears only
    * for type 2 and the active-skill badge only for type 3.
    */
   private static final void addSkillSection(Label var_sourceLabel, Group var_sectionHeader, ScrollList var_list, Player2 var_target, String var_title, byte var_type) {
      if (var_sourceLabel != null && var_sectionHeader != null && var_list != null && var_target != null) {
         boolean var_beastSkillMode = false;
         if (var_target.getType() == 4) {
            if (var_target != AccountManager.player.getPartner()) {
               var_beastSkillMode = true;
            }
         }

         boolean var_lockedMode = false;
         if (var_target.getType() == 3) {
            if (var_target != AccountManager.player) {
               var_lockedMode = true;
            }
         }

         Vector var_skills;
         if ((var_skills = Player2.filterSkills(var_target.skills, var_type)) != null && var_skills.size() > 0) {
            Label var_header = (Label)var_sourceLabel.copy();
            var_header.setText(var_title);
            var_list.add(var_header);

            for (int i = 0; i < var_skills.size(); i++) {
               SkillInfo var_skill;
               if ((var_skill = (SkillInfo)var_skills.elementAt(i)) != null) {
                  Group var_row = (Group)var_sectionHeader.copy();
                  var_row.setData(var_skill);
                  int var_level = var_target.getSkillLevel(var_skill.id);
                  Label var_nameLabel;
                  if ((var_nameLabel = (Label)var_row.findChild(3102)) != null) {
                     String var_extraText = null;
                     if (var_target.activeSkill == var_skill.id) {
                        var_extraText = "(" + Strings.get(158) + ")";
                     }

                     String var_nameText = var_skill.name
                        + "("
                        + var_skill.getLevelText()
                        + ")";
                     var_nameLabel.setText(var_nameText);
                  }

                  var_row.findChild(3103);
                  BadgeSprite var_badge;
                  if ((var_badge = (BadgeSprite)var_row.findChild(11022)) != null) {
                     var_badge.setVisible(!var_beastSkillMode && var_type == 2);
                     // The badge is checked when the level is 0 or more and counts level + 1. For
                     // example, level -1 shows it unchecked with count 0, and level 2 shows count
                     // 3.
                     var_badge.setChecked(var_level >= 0);
                     var_badge.setCount(var_level + 1);
                     if (var_lockedMode) {
                        var_badge.setVisible(false);
                     }
                  }

                  if ((var_badge = (BadgeSprite)var_row.findChild(11039)) != null) {
                     var_badge.setVisible(!var_beastSkillMode && var_type == 3);
                     var_badge.setChecked(var_target.activeSkill == var_skill.id);
                     if (var_lockedMode) {
                        var_badge.setVisible(false);
                     }
                  }

                  Widget var_var = (Label)var_row.findChild(11020);
                  if (var_var != null) {
                     var_var.setVisible(!var_beastSkillMode);
                     if (var_lockedMode) {
                        var_var.setVisible(false);
                     }
                  }

                  var_list.add(var_row);
               }
            }
         }
      }
   }

   /**
    * Each row's Integer data is a description index for `showDescription`, not its display
    * position. For example, the stat-53 row carries 30 even though it follows row 20. Screen 127
    * adds HP and MP rows, type 3 adds the divine level and types 4 and 7 add innate text. Rows 4
    * to 16 and 31 are always added.
    */
   private static final void fillDetailRows(MenuScreen var_menu, Player2 var_target) {
      ScrollList var_detailList;
      if ((var_detailList = (ScrollList)var_menu.findWidget(35)) == null) {
         MenuScreen var_var_menu;
         var_detailList = (ScrollList)(var_var_menu = MenuScreen.loadLayout(31)).findWidget(35);
         var_menu.addWidget(var_detailList);
         var_menu.addWidget(var_var_menu.findWidget(36));
      }

      var_menu.getRoot().add(var_detailList);
      var_detailList.clear();
      Group var_templateRow = (Group)var_menu.findWidget(36);
      if (var_menu.getId() == 127) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(0), "HP Tối Đa", "" + var_target.getStat(29));
         addRowWithValue(var_detailList, var_templateRow, new Integer(1), "MP Tối Đa", "" + var_target.getStat(30));
      }

      if (var_target.getType() == 3) {
         addRowWithValue(
            var_detailList, var_templateRow, new Integer(2), "Cấp Thần Kì ", GameUtil.fillPlaceholder(Strings.get(177), "" + var_target.getStat(118))
         );
      }

      if (var_target.getType() == 4 || var_target.getType() == 7) {
         String var_innate;
         if (Util.isEmpty(var_innate = ((Pet)var_target).getInnateText(true, 3, false))) {
            var_innate = "Không";
         }

         addRowWithValue(var_detailList, var_templateRow, new Integer(3), "Trạng thái bẩm sinh", var_innate);
      }

      addRowWithValue(var_detailList, var_templateRow, new Integer(4), "Tốc Độ Ra Đòn", "" + var_target.getStat(31));
      addRowWithValue(
         var_detailList,
         var_templateRow,
         new Integer(5),
         var_target.hasWeapon() ? "S.Thương Vũ Khí" : "Lực Tấn Công",
         var_target.getStat(33) + "~" + var_target.getStat(34)
      );
      addRowWithValue(var_detailList, var_templateRow, new Integer(6), "Lần Tấn Công", "" + var_target.getStat(35));
      addRowWithValue(var_detailList, var_templateRow, new Integer(7), "Lực Chém", "" + var_target.getStat(36));
      addRowWithValue(var_detailList, var_templateRow, new Integer(8), "Lực Đâm", "" + var_target.getStat(37));
      addRowWithValue(var_detailList, var_templateRow, new Integer(9), "Ma Công", "" + var_target.getStat(38));
      addRowWithValue(var_detailList, var_templateRow, new Integer(10), "Phòng Chém", "" + var_target.getStat(39));
      addRowWithValue(var_detailList, var_templateRow, new Integer(11), "Phòng Đâm", "" + var_target.getStat(40));
      addRowWithValue(var_detailList, var_templateRow, new Integer(12), "Ma Thủ", "" + var_target.getStat(41));
      addRowWithValue(var_detailList, var_templateRow, new Integer(13), "Né Tránh", "" + var_target.getStat(42));
      addRowWithValue(var_detailList, var_templateRow, new Integer(14), "Chuẩn Vật Lý", "" + var_target.getStat(43));
      addRowWithValue(var_detailList, var_templateRow, new Integer(15), "Chuẩn Ma Pháp", "" + var_target.getStat(44));
      addRowWithValue(var_detailList, var_templateRow, new Integer(16), "Điểm Chí Mạng", "" + var_target.getStat(45));
      // above this value every optional row is listed, even when zero
      boolean var_super = var_target.getStat(106) > 10;
      // Each optional row appears when its value is positive, or when `var_super` is set (stat 106
      // above 10) even if the value is zero.
      int var_debilitateValue = var_target.getStat(48);
      if (var_super || var_debilitateValue > 0) {
         addRowWithValue(
            var_detailList, var_templateRow, new Integer(17), "Kháng Trạng Thái", String.valueOf(var_debilitateValue)
         );
      }

      int var_abateValue = var_target.getStat(49);
      if (var_super || var_abateValue > 0) {
         addRowWithValue(
            var_detailList, var_templateRow, new Integer(18), "Miễn Sát Thương", String.valueOf(var_abateValue)
         );
      }

      int var_battleReversionValue = var_target.getStat(51);
      if (var_super || var_battleReversionValue > 0) {
         addRowWithValue(
            var_detailList,
            var_templateRow,
            new Integer(19),
            "Đỡ Đòn",
            String.valueOf(var_battleReversionValue)
         );
      }

      int var_shieldRestorationValue = var_target.getStat(52);
      if (var_super || var_shieldRestorationValue > 0) {
         addRowWithValue(
            var_detailList,
            var_templateRow,
            new Integer(20),
            "Phá Giáp",
            String.valueOf(var_shieldRestorationValue)
         );
      }

      int var_visibleHPMaxValue = var_target.getStat(53);
      if (var_super || var_visibleHPMaxValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(30), "Thấu Rõ", "" + var_visibleHPMaxValue);
      }

      int var_spellVerbalDifficultyValue = var_target.getStat(54);
      if (var_super || var_spellVerbalDifficultyValue > 0) {
         addRowWithValue(
            var_detailList, var_templateRow, new Integer(25), "Thuẫn Pháp Lực", "" + var_spellVerbalDifficultyValue
         );
      }

      int var_physicalCounterValue = var_target.getStat(55);
      if (var_super || var_physicalCounterValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(26), "Phản Kích", "" + var_physicalCounterValue);
      }

      int var_spellCounterValue = var_target.getStat(56);
      if (var_super || var_spellCounterValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(27), "Phản Ma", "" + var_spellCounterValue);
      }

      int var_physicalConcussionValue = var_target.getStat(57);
      if (var_super || var_physicalConcussionValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(28), "Hút HP", "" + var_physicalConcussionValue);
      }

      int var_verbalConcussionValue = var_target.getStat(58);
      if (var_super || var_verbalConcussionValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(29), "Hút MP", "" + var_verbalConcussionValue);
      }

      int var_visibleHPMaxValue2 = var_target.getStat(59);
      if (var_super || var_visibleHPMaxValue2 > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(21), "Xuyên Ma Pháp", "" + var_visibleHPMaxValue2);
      }

      int var_counterattackValue = var_target.getStat(46);
      if (var_super || var_counterattackValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(22), "Ép Chuẩn Xác", var_counterattackValue + "%");
      }

      int var_karmaValue = var_target.getStat(60);
      if (var_super || var_karmaValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(23), "Tự Hồi HP", "" + var_karmaValue);
      }

      int var_randomTeleportsValue = var_target.getStat(61);
      if (var_super || var_randomTeleportsValue > 0) {
         addRowWithValue(var_detailList, var_templateRow, new Integer(24), "Tự Hồi MP", "" + var_randomTeleportsValue);
      }

      int var_randomSpellsValue = var_target.getStat(250);
      addRowWithValue(var_detailList, var_templateRow, new Integer(31), "Hộ thuẫn miễn thương", var_randomSpellsValue + "");
      var_detailList.select(0);
      var_menu.layout();
   }

   /**
    * Null data means no icon. `showInfo` finds these rows by list position rather than by data.
    */
   private static final void addRow(ScrollList var_rowList, Group var_templateRow, String var_description, String var_mapName) {
      addRowWithValue(var_rowList, var_templateRow, null, var_description, var_mapName);
   }

   /**
    * Copies the template row, puts the description in child 3102 and the value in child 3103, and
    * attaches `var_data` for later lookups. Integer data from 32 to 37 selects icon 0 to 5. For
    * example, 34 shows icon 2. With a null template, nothing is added.
    */
   private static final void addRowWithValue(
      ScrollList var_rowList, Group var_templateRow, Object var_data, String var_description, String var_mapName
   ) {
      if (var_templateRow != null) {
         Group var_dat = (Group)var_templateRow.copy();
         Label var_row;
         if ((var_row = (Label)var_dat.findChild(3102)) != null) {
            var_row.setText(var_description);
            int var_offset;
            // ids 32..37 carry a small icon
            if (var_data != null && var_data instanceof Integer && (var_offset = ((Integer)var_data) - 32) >= 0 && var_offset <= 5) {
               var_row.showIcon((byte)var_offset, 4096);
            }
         }

         if ((var_row = (Label)var_dat.findChild(3103)) != null) {
            var_row.setText(var_mapName);
         }

         var_dat.setData(var_data);
         var_rowList.add(var_dat);
      }
   }

   /**
    * Reads pending and base values from the menu's session when it is a `StatAllocator`.
    * `attachPanels` re-adds the companion panels (55, 58, 59) or the player panels (3, 5, 4)
    * before filling them. `full` also rewrites the static texts, the icon and each stat row's name
    * and data. HP and MP are always redrawn. The whole body is inside one try, so any exception
    * stops the refresh there, with the widgets before it already updated.
    */
   public static final void refreshPanel(MenuScreen menu, Player2 player, boolean full, boolean companionMode, boolean attachPanels) {
      try {
         Session session = menu.getSession();
         int[] pending = null;
         short[] base = null;
         if (session != null && session instanceof StatAllocator) {
            pending = ((StatAllocator)session).pendingStats;
            base = ((StatAllocator)session).baseStats;
         }

         Pet pet = null;
         Npc npc = null;
         if (player instanceof Pet) {
            pet = (Pet)player;
         } else if (player instanceof Npc) {
            npc = (Npc)player;
         }

         if (attachPanels) {
            Group root = menu.getRoot();
            if (companionMode) {
               root.add(menu.findWidget(55));
               root.add(menu.findWidget(58));
               root.add(menu.findWidget(59));
            } else {
               root.add(menu.findWidget(3));
               root.add(menu.findWidget(5));
               root.add(menu.findWidget(4));
            }

            menu.layout();
         }

         Label label;
         if (full) {
            if ((label = (Label)menu.findWidget(50)) != null) {
               label.setText("" + player.getLevel());
            }

            if ((label = (Label)menu.findWidget(51)) != null) {
               label.setText(player.getIdText(false));
            }

            if ((label = (Label)menu.findWidget(1)) != null) {
               label.setText(
                  player.getName() + " " + GameUtil.fillPlaceholder(Strings.get(177), player.getLevel() + "") + "(ID:" + player.getIdText(false) + ")"
               );
            }

            if ((label = (Label)menu.findWidget(91)) != null) {
               label.setText(GameUtil.fillPlaceholder(Strings.get(177), player.getLevel() + "") + Beloved.jobName(player.getJob()));
            }

            if ((label = (Label)menu.findWidget(92)) != null) {
               label.setText(GameUtil.fillPlaceholder(Strings.get(177), player.getGodLevel() + ""));
            }
         }

         if ((label = (Label)menu.findWidget(52)) != null) {
            label.setText(player.getName());
         }

         if ((label = (Label)menu.findWidget(9)) != null) {
            label.setText(player.getStat(2) + "/" + player.getStat(29));
         }

         ProgressBar bar;
         if ((bar = (ProgressBar)menu.findWidget(8)) != null) {
            // The label shows current over maximum, while the bar receives the maximum first and
            // the current value second. The same order is used for the MP and experience bars.
            bar.setValue(player.getStat(29), player.getStat(2));
         }

         if ((label = (Label)menu.findWidget(11)) != null) {
            label.setText(player.getStat(3) + "/" + player.getStat(30));
         }

         if ((bar = (ProgressBar)menu.findWidget(10)) != null) {
            bar.setValue(player.getStat(30), player.getStat(3));
         }

         if (full) {
            if ((label = (Label)menu.findWidget(13)) != null) {
               label.setText(player.getStat(0) + "/" + player.getStat(1));
            }

            if ((bar = (ProgressBar)menu.findWidget(12)) != null) {
               bar.setValue(player.getStat(1), player.getStat(0));
            }
         }

         if (full) {
            if ((label = (Label)menu.findWidget(15)) != null) {
               label.setText(Beloved.jobName(player.getJob()));
            }

            if (companionMode) {
               if (pet != null) {
                  boolean market = menu.getMode() == 4;
                  if ((label = (Label)menu.findWidget(62)) != null) {
                     label.setText("" + pet.getStat(83));
                  }

                  if ((label = (Label)menu.findWidget(64)) != null) {
                     label.setText(Beloved.typeText((byte)pet.getStat(82), true));
                  }

                  if ((label = (Label)menu.findWidget(66)) != null) {
                     // In market mode (menu mode 4), a pet not owned by the account player shows
                     // its listed value. Every other case shows `getValue()`.
                     if (market && (pet.owner == null || pet.owner != AccountManager.player)) {
                        label.setText(pet.listedValue + "");
                     } else {
                        label.setText(pet.getValue() + "");
                     }
                  }

                  if ((bar = (ProgressBar)menu.findWidget(6)) != null) {
                     // Free points are drawn against a maximum of 10, and both aptitudes against
                     // 100.
                     bar.setValue(10, pet.freePoints);
                  }

                  if ((bar = (ProgressBar)menu.findWidget(80)) != null) {
                     bar.setValue(100, pet.attackAptitude);
                  }

                  if ((bar = (ProgressBar)menu.findWidget(81)) != null) {
                     bar.setValue(100, pet.magicAptitude);
                  }

                  // -1 marks an aptitude that is only rolled later
                  if ((label = (Label)menu.findWidget(83)) != null) {
                     if (pet.attackAptitude == -1 && market) {
                        label.setVisible(true);
                        label.setText("Ngẫu nhiên");
                     } else {
                        label.setVisible(false);
                     }
                  }

                  if ((label = (Label)menu.findWidget(84)) != null) {
                     if (pet.magicAptitude == -1 && market) {
                        label.setVisible(true);
                        label.setText("Ngẫu nhiên");
                     } else {
                        label.setVisible(false);
                     }
                  }

                  if ((label = (Label)menu.findWidget(82)) != null) {
                     // A positive grade is shown as a number with flag 16384. Otherwise that flag
                     // is cleared.
                     if (pet.getGrade() > 0) {
                        label.showNumber(pet.getGrade(), 16384);
                     } else {
                        label.setFlag(16384, false);
                     }
                  }
               }

               if (npc != null) {
                  TextPanel description;
                  if ((description = (TextPanel)menu.findWidget(71)) != null) {
                     description.setText(npc.getDescription());
                  }

                  if ((bar = (ProgressBar)menu.findWidget(74)) != null) {
                     bar.setValue(100, npc.loyalty);
                  }

                  if ((label = (Label)menu.findWidget(70)) != null) {
                     label.setText(Beloved.kindText(npc.kind));
                  }

                  if ((label = (Label)menu.findWidget(65)) != null) {
                     label.setText(Beloved.gradeText(npc.grade));
                  }

                  // Price text gets true only when the parent menu is in mode 0. Without a parent,
                  // the mode stays -1 and the call gets false.
                  if ((label = (Label)menu.findWidget(66)) != null && !npc.isHidden()) {
                     byte mode = -1;
                     if (menu.getParent() != null) {
                        mode = menu.getParent().getMode();
                     }

                     label.setText(npc.getPriceText(mode == 0));
                  }

                  Gauge portrait;
                  if ((portrait = (Gauge)menu.findWidget(73)) != null && !npc.isHidden()) {
                     PlayerCharacter owner = npc.getPartner();
                     portrait.setImage(owner != null ? owner.getPortrait(false) : null);
                  }

                  ScrollList parentList;
                  if (portrait != null && (parentList = portrait.getParentList()) != null && parentList.selected == null) {
                     parentList.select(0);
                  }
               }
            } else {
               if ((label = (Label)menu.findWidget(14)) != null) {
                  label.setText(Beloved.numberText((int)player.getScore()));
               }

               if ((label = (Label)menu.findWidget(16)) != null) {
                  label.setText(player.getGuildName());
               }

               if ((label = (Label)menu.findWidget(17)) != null) {
                  label.setText(player.getCountryName());
               }
            }
         }

         if (!companionMode && (label = (Label)menu.findWidget(6)) != null) {
            label.setText("" + player.getStat(4));
         }

         if (!companionMode) {
            Widget resetButton;
            if ((resetButton = (Label)menu.findWidget(44)) != null) {
               resetButton.setVisible(differs(pending, base));
            }

            Group rows = (ScrollList)menu.findWidget(4);
            int color = -1;

            // Rows of list 4 are matched by widget id: 24 to 28 map to array indexes 0 to 4 and
            // stat ids 6 to 10. On a full refresh, each row's data is set to the stat id that
            // `allocate` later reads. The neutral color comes from label 41 of the list's first
            // child, and stays -1 when that child is not a `ClipPanel` or lacks the label.
            for (int index = 0; index < rows.getChildCount(); index++) {
               Widget child;
               if ((child = rows.getChild(index)) != null && child instanceof ClipPanel) {
                  ClipPanel row = (ClipPanel)child;
                  String name;
                  short baseValue;
                  int statId;
                  short original;
                  int current;
                  switch (child.getId()) {
                     case 24:
                        name = "Sức";
                        baseValue = player.strength;
                        statId = 6;
                        original = base[0];
                        current = pending[0];
                        break;
                     case 25:
                        name = "Thể";
                        baseValue = player.constitution;
                        statId = 7;
                        original = base[1];
                        current = pending[1];
                        break;
                     case 26:
                        name = "Nhanh";
                        baseValue = player.agility;
                        statId = 8;
                        original = base[2];
                        current = pending[2];
                        break;
                     case 27:
                        name = "Trí";
                        baseValue = player.intellect;
                        statId = 9;
                        original = base[3];
                        current = pending[3];
                        break;
                     case 28:
                        name = "Cảm";
                        baseValue = player.perception;
                        statId = 10;
                        original = base[4];
                        current = pending[4];
                        break;
                     default:
                        continue;
                  }

                  if (full) {
                     if ((label = (Label)row.findChild(43)) != null) {
                        label.setText(name);
                     }

                     if ((label = (Label)row.findChild(41)) != null) {
                        // Passes the stored base field and the effective stat value to
                        // `Player2.formatStat` for display.
                        label.setText(Player2.formatStat(baseValue, player.getStat(statId)));
                     }

                     row.setData(new Integer(statId));
                  }

                  if (index == 0 && (label = (Label)row.findChild(41)) != null) {
                     color = label.color;
                  }

                  // The pending value is compared with the loaded value, not with the live stat.
                  // Red and green therefore show what has changed since load.
                  setColoredValue((Label)row.findChild(42), current, original, color);
               }
            }
         } else {
            // Companion panels have no pending values, so only the formatted primary stats are
            // shown, taken straight from the target.
            if ((label = (Label)menu.findWidget(24)) != null) {
               label.setText(Player2.formatStat(player.strength, player.getStat(6)));
            }

            if ((label = (Label)menu.findWidget(25)) != null) {
               label.setText(Player2.formatStat(player.constitution, player.getStat(7)));
            }

            if ((label = (Label)menu.findWidget(26)) != null) {
               label.setText(Player2.formatStat(player.agility, player.getStat(8)));
            }

            if ((label = (Label)menu.findWidget(27)) != null) {
               label.setText(Player2.formatStat(player.intellect, player.getStat(9)));
            }

            if ((label = (Label)menu.findWidget(28)) != null) {
               label.setText(Player2.formatStat(player.perception, player.getStat(10)));
            }
         }

         Gauge gauge;
         // Hidden NPCs keep their current icon. Every other target gets its icon refreshed on a
         // full redraw.
         if (full && (gauge = (Gauge)menu.findWidget(7)) != null && (npc == null || !npc.isHidden())) {
            gauge.setImage(Icon.toImage(player.getIcon(), true));
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Combat-window counterpart of `openTarget` for screen 127, with placement -1 resolving to tab
    * 12702. The equipment tab shows the icon, the equipment, the name and the same colored stat
    * rows from list 12706. Then, when `ourTarget` is false and root overlay 0 is a `TextBubble`,
    * the bubble shows the selected item's description. Each `break` inside the try leaves the
    * switch early.
    */
   public static final void openCombatWindow(MenuScreen var_menu, Object target, int var_placement, boolean var_ourTarget) {
      if (var_menu != null) {
         if (target != null) {
            try {
               Player2 var_target = (Player2)target;
               var_menu.getRoot().setData(var_target);
               if (var_placement == -1) {
                  var_placement = 12702;
               }

               if (var_ourTarget) {
                  Group var_root = var_menu.getRoot();
                  var_root.remove(var_menu.findWidget(12708), false);
                  var_root.remove(var_menu.findWidget(37), false);
                  var_root.remove(var_menu.findWidget(35), false);
               }

               switch (var_placement) {
                  case 12702:
                     Gauge var_gauge;
                     if ((var_gauge = (Gauge)var_menu.findWidget(33)) != null) {
                        var_gauge.setImage(Icon.toImage(var_target.getIcon(), true));
                     }

                     MenuScreen.showEquipment(var_menu, var_target.equipment);

                     try {
                        Label var_nameLabel;
                        if ((var_nameLabel = (Label)var_menu.findWidget(12707)) != null) {
                           var_nameLabel.setText(var_target != null ? var_target.getName() + var_target.getIdText(true) : "");
                        }

                        Session session = var_menu.getSession();
                        int[] pending = null;
                        short[] base = null;
                        if (session != null && session instanceof StatAllocator) {
                           pending = ((StatAllocator)session).pendingStats;
                           base = ((StatAllocator)session).baseStats;
                        }

                        Widget resetButton;
                        if ((resetButton = (Label)var_menu.findWidget(44)) != null) {
                           resetButton.setVisible(differs(pending, base));
                        }

                        Group rows = (ScrollList)var_menu.findWidget(12706);
                        int color = -1;

                        for (int index = 0; index < rows.getChildCount(); index++) {
                           Widget child;
                           if ((child = rows.getChild(index)) != null && child instanceof ClipPanel) {
                              ClipPanel row = (ClipPanel)child;
                              String name;
                              short baseValue;
                              int statId;
                              short original;
                              int current;
                              switch (child.getId()) {
                                 case 24:
                                    name = "Sức";
                                    baseValue = var_target.strength;
                                    statId = 6;
                                    original = base[0];
                                    current = pending[0];
                                    break;
                                 case 25:
                                    name = "Thể";
                                    baseValue = var_target.constitution;
                                    statId = 7;
                                    original = base[1];
                                    current = pending[1];
                                    break;
                                 case 26:
                                    name = "Nhanh";
                                    baseValue = var_target.agility;
                                    statId = 8;
                                    original = base[2];
                                    current = pending[2];
                                    break;
                                 case 27:
                                    name = "Trí";
                                    baseValue = var_target.intellect;
                                    statId = 9;
                                    original = base[3];
                                    current = pending[3];
                                    break;
                                 case 28:
                                    name = "Cảm";
                                    baseValue = var_target.perception;
                                    statId = 10;
                                    original = base[4];
                                    current = pending[4];
                                    break;
                                 default:
                                    continue;
                              }

                              Label label;
                              if (var_ourTarget) {
                                 if ((label = (Label)row.findChild(43)) != null) {
                                    label.setText(name);
                                 }

                                 if ((label = (Label)row.findChild(41)) != null) {
                                    label.setText(Player2.formatStat(baseValue, var_target.getStat(statId)));
                                 }

                                 row.setData(new Integer(statId));
                              }

                              if (index == 0 && (label = (Label)row.findChild(41)) != null) {
                                 color = label.color;
                              }

                              setColoredValue((Label)row.findChild(42), current, original, color);
                           }
                        }

                        ScrollList var_itemList;
                        Object var_overlay;
                        if ((var_itemList = var_menu.findList(30)) == null
                           || var_ourTarget
                           || !((var_overlay = var_menu.getRoot().getOverlay(0)) instanceof TextBubble)) {
                           break;
                        }

                        TextBubble var_bubble = (TextBubble)var_overlay;
                        Widget var_selected;
                        if ((var_selected = var_itemList.selected) == null) {
                           break;
                        }

                        GameItem var_item = (GameItem)var_selected.getData();
                        int var_index = var_itemList.index;
                        // Slot positions 3, 8, 9, 10 and 17 pass false as the bubble's enabled
                        // flag, and every other position passes true.
                        boolean var_enabled = var_index != 3 && var_index != 8 && var_index != 9 && var_index != 10 && var_index != 17;
                        String var_text = var_item == null ? null : var_item.describe(var_target, var_bubble.getWidth(8), true);
                        var_bubble.show(var_text, var_selected, var_enabled, 2);
                        var_bubble.setContentHeight(TextBubble.measure(var_text));
                        break;
                     } catch (Exception ignored) {
                        break;
                     }
                  case 12703:
                     fillDetailRows(var_menu, var_target);
                     break;
                  case 12704:
                     ensureStatPanel(var_menu);
                     fillSkillRows(var_menu, var_target, true);
                     break;
                  case 12705:
                     fillStatRows(var_menu, var_target);
               }

               if (var_menu != null) {
                  try {
                     ScrollList var_buttonTabs;
                     if ((var_buttonTabs = (ScrollList)var_menu.findWidget(12701)) == null) {
                        return;
                     }

                     // Selects the first tab when none is selected. For tab 12702, panel 12708
                     // comes from layout 127, merged on first use, and is moved to the top of the
                     // root. The tab list is then re-added last and the root refreshed.
                     if (var_buttonTabs.selected == null) {
                        var_buttonTabs.select(0);
                     }

                     Group var_paginator = var_menu.getRoot();
                     switch (var_placement) {
                        case 12702:
                           Widget var_panel;
                           if ((var_panel = var_menu.findWidget(12708)) == null) {
                              var_menu.mergeLayout(MenuScreen.loadLayout(127));
                              var_panel = var_menu.findWidget(12708);
                           }

                           var_paginator.remove(var_panel, false);
                           var_paginator.add(var_panel);
                     }

                     var_paginator.remove(var_buttonTabs, false);
                     var_paginator.add(var_buttonTabs);
                     var_paginator.refresh();
                  } catch (Exception ignored) {
                  }
               }
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Fills the static tables. The `limits` values {12, 2, 100} feed `calcCost`: removing 4 points
    * costs 2 × 4 = 8 of currency 12, with 100 passed as the limit. The 32 `descriptions` line up
    * with the rows built in `showDescription`, and the 17 `hintTexts` with the rows of
    * `fillStatRows`.
    */
   public static void cinitclone() {
      limits = new int[]{12, 2, 100};
      descriptions = new String[]{"HP:/c00FF00%U/p", "Pháp lực:/c00FF00%U/p", "HP tối đa:/c00FF00%U/p\nMP tối đa:/c00FF00%U/p\nTăng tỉ lệ rớt bảo vật (Bao gồm quái rớt, bảo rương mở ra). Tỉ lệ rớt tăng theo cấp thần kỳ.\n\nGiảm địch thủ: Đỡ Đòn, Thấu Rõ, Phản Kích, Hồi Ma Pháp, Phòng Chém, Phòng Thủ Pháp Thuật, Phòng Đâm, Chí Mạng, Chuẩn Pháp Thuật. Cấp thần kỳ càng cao hiệu quả càng rõ ràng.", "%U", "Tốc Độ Ra Đòn quyết định thứ tự hành động trong mỗi hiệp đấu. Nhanh Nhẹn (Lớn) và Cảm Trí (Nhỏ) có thể tăng Tốc Độ Ra Đòn.", "Sát thương hiện tại/c00FF00%U/p, Sát Thương Vũ Khí càng cao, sát thương trong chiến đấu càng lớn.", "1 lệnh tấn công của bạn, sẽ tấn công mục tiêu /c00FF00%U/p lần. Tỉ lệ Chuẩn Xác, Chí Mạng mỗi lần sẽ tính độc lập. Tổng lực công/Số lần tấn công + Sát Thương Vũ Khí = Lực tấn công của mỗi lần.", "Khi dùng vũ khí, kĩ năng loại chém sẽ dùng Lực Chém tính sát thương. Mục tiêu dùng Phòng Chém để tính phòng thủ. Sức Mạnh (Lớn) và Nhanh Nhẹn (Nhỏ) có thể tăng Lực Chém.", "Khi dùng vũ khí, kĩ năng loại đâm sẽ dùng Lực Đâm tính sát thương. Mục tiêu dùng Phòng Đâm tính phòng thủ. Sức Mạnh và Nhanh Nhẹn có thể tăng Lực Đâm.", "Khi dùng vũ khí, kĩ năng loại ma pháp sẽ dùng Ma Công tính sát thương. Mục tiêu dùng Ma Thủ tính phòng thủ. Trí Lực (Lớn) và Cảm Trí (Nhỏ) có thể tăng Ma Công.", "Khi chịu tấn công chém cùng cấp (/c00FF00%U/p) của địch, sẽ giảm /c00FF00%U%/p sát thương gây ra cho bạn. Cấp của địch càng cao, hiệu ứng giảm càng thấp và ngược lại. Thể Lực (Lớn) có thể tăng Phòng Chém.", "Khi chịu tấn công đâm cùng cấp (/c00FF00%U/p) của địch, sẽ giảm /c00FF00%U%/p sát thương gây ra cho bạn. Cấp của địch càng cao, hiệu ứng giảm càng thấp và ngược lại. Thể Lực (Lớn) có thể tăng Phòng Chém.", "Khi chịu tấn công ma pháp cùng cấp (/c00FF00%U /p) của địch, sẽ giảm /c00FF00%U%/p sát thương gây ra cho bạn. Cấp của địch càng cao, hiệu ứng giảm càng thấp và ngược lại. Cảm Trí (Lớn) và Trí Lực (Nhỏ) có thể tăng Ma Thủ.", "Né Tránh càng cao, tỉ lệ Chuẩn Xác của địch càng thấp. Nhanh Nhẹn và Cảm Trí có thể tăng Né Tránh.", "Chuẩn Vật Lý giảm Né Tránh của mục tiêu bằng tỉ lệ Chuẩn Xác. Chuẩn Vật Lý càng cao, tỉ lệ trúng địch của tấn công vật lý càng lớn.", "Dùng Ma Công tấn công địch cùng cấp (/c00FF00%U/p), sẽ có /c00FF00%U%/p  trúng kẻ địch. Và Ma Công của bạn sẽ tăng /c00FF00%U%/p.", "Khi tấn công địch cùng cấp (/c00FF00%U/p), sẽ có /c00FF00%U%/p gây ra x2 sát thương chí mạng.", "Khi bạn chịu trạng thái bất lợi, có /c00FF00%U%/p khiến trạng thái này vô hiệu. Khi hiệp đấu kết thúc, có /c00FF00%U%/p hủy bỏ 1 trạng thái bất lợi trên người. Cảm Trí (Lớn) và Trí Lực (Nhỏ) có thể tăng Kháng Trạng Thái.", "Khi chịu sát thương, sẽ giảm /c00FF00%U%/p sát thương. Khi gặp giảm %HP, sẽ giảm /c00FF00%U%/p hiệu ứng giảm trừ. Cao nhất 70%.", "Khi chịu tấn công vật lý cùng cấp (/c00FF00%U/p) của địch, sẽ có /c00FF00%U%/p cơ hội đỡ tấn công của đối phương, tỉ lệ Đỡ Đòn cao nhất là /c00FF0070%/p. Đỡ đòn thành công, sẽ không phải chịu sát thương. Nếu lần tấn công này, có nhiều lần tấn công, mỗi khi đỡ đòn thành công sẽ giảm 10% tỉ lệ Đỡ Đòn.", "Khi tấn công vật lý, bỏ qua /c00FF00%U/p điểm Chém và Phòng Đâm của mục tiêu.", "Khi tấn công ma pháp, bỏ qua /c00FF00%U/p điểm Ma Thủ của mục tiêu.", "Khi dùng tấn công vật lý, có /c00FF00%U%/p tỉ lệ Chuẩn Xác tất nhiên. Tối đa /c00FF00%U%/p.", "Trước mỗi hiệp đấu tự động hồi /c00FF00%U/p điểm HP.", "Trước mỗi hiệp đấu tự động hồi /c00FF00%U/p điểm MP.", "Thuẫn Pháp Lực có thể triệt tiêu bất cứ sát thương và hiệu ứng bất lợi nào trong chiến đấu. Mỗi khi triệt tiêu 1 điểm sát thương cần 1 điểm Thuẫn Pháp Lực và 1điểm MP. Khi MP không đủ, Thuẫn Pháp Lực vô hiệu.", "Có /c00FF00%U%/p xác suất tự động phản kích tấn công loại vật lý, khiến /c00FF00%U%/p sát thương phản thương lại cho kẻ tấn công. Tối đa có thể phản kích 70% sát thương.", "Có /c00FF00%U%/p xác suất tự động phản kích tấn công loại ma pháp, khiến /c00FF00%U%/p sát thương phản thương lại cho kẻ tấn công. Tối đa có thể phản kích 70% sát thương.", "Khi gây sát thương cho mục tiêu, tự hồi phục HP tương đương /c00FF00%U%/p sát thương.", "Khi gây sát thương cho mục tiêu, tự hồi phục MP tương đương /c00FF00%U%/p sát thương.", "Có /c00FF00%U%/p xác suất vô hiệu hiệu ứng tấn công ma pháp, phù chú gây ra cho bạn.Thấu rõ pháp thuật cần tiêu hao điểm MP đối phương dùng ma pháp. MP không đủ sẽ không thể thi triển.", "Mi có thể giảm /c00FF00%U/p lần sát thương tấn công. Chú ý, hộ thuẫn miễn thương không thể làm mất đi các trạng thái bất lợi khác ngoài sát thương"};
      hintTexts = new String[]{"Tiền hiện tại /cFFFF00%U/p\n Vàng có thể tri trả phí dịch vụ tăng thêm, có thể thay thế Kim Diệp để chi trả. Vàng có được khi nạp thẻ.", "Tiền hiện tại/c9acaff%U/p\n Kim Diệp là tiền khóa, không thể giao dịch, có thể dùng mua đạo cụ tăng điểm khóa. Kim Diệp nhận được khi làm nhiệm vụ và nạp tiền.", "Tiền hiện tại/cc45712%U/p\n Đồng là tiền game, dùng để mua các loại đạo cụ. Đồng có được khi làm nhiệm vụ, quái đánh rơi.", "Vào thời gian chỉ định của mỗi ngày có thể tham gia phó bản đoàn đội, nhận Điểm Vinh Dự.", "Vào thời gian chỉ định mỗi ngày tham gia Đấu Trường thi đấu cùng người chơi khác, thắng sẽ nhận được Điểm Thi Đấu.", "Hàng ngày vào Đấu Trường Thiên Không khiêu chiến thủ vệ, chiến thắng sẽ nhận được Điểm Khiêu Chiến.", "Khi nhân vật /c00FF00 của bạn max level/p, toàn bộ EXP bạn nhận được sẽ chuyển thành EXP Thần Kì. Dùng EXP Thần Kì thăng Cấp Thần Kì.Cấp Thần Kì /c00FF00tăng thuộc tính chiến đấu của bạn/p, giúp bạn chiếm ưu thế trong chiến đấu; tăng Cấp Thần Kì còn có thể /c00FF00tăng tỉ lệ rớt bảo của quái vật/p, và /c00FF00tăng tỉ lệ rớt cực phẩm của bảo rương /p.", "%U", "Dùng đạo cụ mở rộng kho có thể tăng ô kho.", "Tổng số quái tiêu diệt tới giờ.", "Số lần quyết đấu thắng.", "Tỉ lệ quyết đấu thắng.", "Bạn đời \nPhu thê đồng thời online có thể nhận 1.1 exp\nPhu thê dịch chuyển qua lại không cần dùng đá dịch chuyển", "Người chơi chỉ có thể trở thành đệ tử hoặc sư phụ (có thể nhận 5 đệ tử). Khi quan hệ duy trì 3 ngày trở lên, sư phụ có thể nhận được Kim Diệp của 5% số tiền đệ tử nạp. Đệ tử cấp 40 hoặc cao hơn cấp sư phụ, sẽ tự động thoát khỏi quan hệ sư đồ.", "/c00FF00%U/p", "Khi nước liên minh xảy ra quốc chiến, bạn có thể xin vào viện quân, giúp nước liên minh tác chiến!", "Khi tra album của người khác, có thể chọn đối tượng yêu thầm!"};
   }

   /**
    * After this call, `calcCost`, `showDescription` and `showInfo` read null tables until
    * `cinitclone` runs again.
    */
   public static void clears() {
      limits = null;
      descriptions = null;
      hintTexts = null;
   }
}

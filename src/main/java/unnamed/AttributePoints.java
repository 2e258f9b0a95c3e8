/*
 * Runs the character detail screens. The current player can spread free attribute points over five
 * base attributes, review a summary of the cost and of the derived-stat changes, and then send the
 * allocation or roll the character back. An instance is the screen's Callback, and onAction routes
 * each event by screen index and selected tab to point editing, stat and info descriptions,
 * skills, or the greeting-card page. The raw array holds the attributes as loaded and points holds
 * the edited values; comparing the two drives the confirm button, the row colors and the change
 * list, so load must run before any edit. A copy of the character, taken on the first edit,
 * supplies the before values for the confirmation text, and the static helpers fill the attribute,
 * stat, skill, info and card panels of any screen they are given.
 */
package unnamed;

import java.util.Vector;

/**
 * One instance is bound to one character and keeps per-edit state, so one character's raw/points
 * pair must not serve another character's screen. The public static helpers keep no state of their
 * own; they read that state from whatever AttributePoints is the screen's handler.
 */
public final class AttributePoints implements Callback {
   /**
    * Three numbers used only by computeCost, set to {12, 2, 100} in cinitclone. Element 0 is
    * handed to Unit.nameOfCode and is the first cost element, element 1 is multiplied by the
    * number of lowered points, and element 2 is passed on as the last argument of
    * calculateStatBonus.
    */
   public static int[] pointLimits;
   /**
    * Attributes as loaded, in the order strength, constitution, agility, intelligence, perception.
    * Index i maps to stat id i + 6, so strength is stat 6 and perception is stat 10; buildChanges
    * and allocatePoint both depend on this offset.
    */
   private short[] raw;
   /**
    * Value of stat 4 at load time, the pool that allocatePoint draws from. restore writes it back
    * into the character's potential field.
    */
   private int baseFreePoints;
   /**
    * Loaded copies of spentPoints and bonusPoints; restore writes them back unchanged.
    */
   private int baseSpentPoints;
   private int baseBonusPoints;
   /**
    * Edited attribute values in the same order as raw. A slot differs from raw only after
    * allocatePoint has changed it and no reload has happened since.
    */
   private int[] points;
   private Player2 character;
   /**
    * Copy of the character taken before the first edit, or by load when asked. It stays null until
    * then, and confirmAllocation leaves out the derived-stat summary while it is null.
    */
   private Player2 snapshot;
   /**
    * Description templates indexed by the Integer tag of a stat-list row. Each %U is filled in
    * order from the matching descriptionRows entry.
    */
   private static String[] statDescriptions;
   /**
    * Placeholder values for statDescriptions, rebuilt on every showStatDescription call so they
    * reflect the character as it is at that moment.
    */
   private String[][] descriptionRows = null;
   /**
    * Info templates indexed by row position in showInfoList, shifted on screen 127 as described in
    * showInfoDescription.
    */
   private static String[] infoTexts;
   /**
    * Placeholder values for infoTexts, rebuilt by showInfoDescription only while a character is
    * set.
    */
   private String[][] infoRows = null;

   static {
      // Registers the class id, then fills the static tables through cinitclone before any
      // instance exists.
      Static.regClass(39);
      cinitclone();
   }

   /**
    * Loads the character without a snapshot. The snapshot is first taken by allocatePoint when the
    * first point is moved.
    */
   public AttributePoints(Player2 character) {
      this.load(character, false);
   }

   /**
    * Resets the edit state from the character. New arrays are allocated on every call, so any
    * earlier edits are dropped and points equals raw again. With a null character both arrays stay
    * all zero and the base values keep whatever they held before.
    */
   private void load(Player2 character, boolean takeSnapshot) {
      this.character = character;
      this.raw = new short[5];
      this.points = new int[5];
      if (this.character != null) {
         this.raw[0] = this.character.strength;
         this.raw[1] = this.character.constitution;
         this.raw[2] = this.character.agility;
         this.raw[3] = this.character.intelligence;
         this.raw[4] = this.character.perception;

         // Widens each short into the editable int copy; hasChanges relies on the two starting out
         // equal.
         for(int i = 0; i < 5; ++i) {
            this.points[i] = this.raw[i];
         }

         // Reads the pool through getStat(4) rather than a field, so the value matches what
         // allocatePoint checks and decrements.
         this.baseFreePoints = this.character.getStat(4);
         this.baseSpentPoints = this.character.spentPoints;
         this.baseBonusPoints = this.character.bonusPoints;
         // applyChanges passes true after a commit or cancel so the next confirmation compares
         // against the values just settled.
         if (takeSnapshot) {
            this.snapshot = this.character.copy();
         }

      }
   }

   /**
    * Reports whether any edited slot differs from its loaded value. It returns false when either
    * array is null, which is the case for a screen whose handler is not an AttributePoints.
    * Example: points {5,3,4,4,2} and raw {5,2,4,4,2} differ at index 1, so it returns true.
    */
   private static boolean hasChanges(int[] points, short[] raw) {
      if (points != null && raw != null) {
         // Walks the length of points and indexes raw by the same i; both arrays are created with
         // five slots by load.
         for(int i = 0; i < points.length; ++i) {
            if (points[i] != raw[i]) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Appends one line when a derived stat differs between the snapshot and the live character. The
    * snapshot must be set; confirmAllocation checks that before calling. Example: before 120 and
    * after 130 gives the label, a full-width colon, GameUtils.formatChange(120, 130) and a
    * newline. Equal values add nothing.
    */
   private void appendStatChange(StringBuffer buffer, int stat, String label) {
      int before = this.snapshot.getStat(stat);
      int after = this.character.getStat(stat);
      if (before != after) {
         buffer.append(label + "\uff1a" + GameUtils.formatChange(before, after) + "\n");
      }
   }

   // Green when raised, red when lowered, otherwise the given default color.
   private static void setColoredValue(LabelWidget label, int value, int base, int defaultColor) {
      if (value > base) {
         label.color = 65280;
      } else if (value < base) {
         label.color = 16711680;
      } else {
         label.color = defaultColor;
      }

      // The text is set even when the color does not change, so the label always shows the current
      // edited value.
      label.setText("" + value);
   }

   // Each entry is {stat id, change} for an attribute that differs from its original value.
   private Vector buildChanges() {
      // Builds the allocation request body. Example: raw[2] = 5 and points[2] = 8 gives {8, 3},
      // where 8 is the agility stat id (2 + 6) and 3 the change. Lowered attributes give negative
      // changes, and an unchanged character gives an empty Vector.
      Vector changes = new Vector();

      for(int i = 0; i < this.raw.length; ++i) {
         if (this.raw[i] != this.points[i]) {
            short[] change = new short[]{(short)(i + 6), (short)(this.points[i] - this.raw[i])};
            changes.addElement(change);
         }
      }

      return changes;
   }

   /**
    * Works out what the allocation costs. Only lowered attributes count; raised ones are free
    * here. Example: one attribute lowered by 3 and another by 1 gives removed = 4, and with
    * pointLimits {12, 2, 100} the amount passed on is 2 * 4 = 8. The three-element result from
    * calculateStatBonus is read by applyChanges as the arguments of Unit.canAfford.
    */
   private int[] computeCost(StringBuffer buffer) {
      // A null buffer is swapped for a throwaway one, so applyChanges can pass null when it needs
      // only the cost and not the message.
      if (buffer == null) {
         buffer = new StringBuffer();
      }

      Vector changes = this.buildChanges();
      int removed = 0;

      for(int i = 0; i < changes.size(); ++i) {
         short[] change = (short[])changes.elementAt(i);
         // change[1] is negative only for a lowered attribute; subtracting it adds that many
         // points to removed.
         if (change != null && change[1] < 0) {
            removed -= change[1];
         }
      }

      // The cost notice goes into the message only when something was lowered, so a pure increase
      // shows no cost line.
      if (removed > 0) {
         buffer.append(GameUtils.fillPlaceholders("/cFFFF00(C\u1ea7n kh\u1ea5u tr\u1eeb %U, t\u1ed1i \u0111a tr\u1eeb %U)/p", new String[]{Unit.nameOfCode(pointLimits[0]) + pointLimits[1] * removed, pointLimits[2] + ""}));
      }

      // Always computed, even when removed is 0, so callers always get a cost array to test.
      return AccountManager.calculateStatBonus(new int[]{pointLimits[0], pointLimits[1] * removed}, pointLimits[2]);
   }

   /**
    * Writes the loaded attribute and point values back into the character's fields, undoing
    * allocatePoint's edits there. raw and points are left as they are; callers that need them
    * reset follow with load.
    */
   private void restore() {
      this.character.strength = this.raw[0];
      this.character.constitution = this.raw[1];
      this.character.agility = this.raw[2];
      this.character.intelligence = this.raw[3];
      this.character.perception = this.raw[4];
      // The pool was read as an int through getStat(4) but is stored back into a short field,
      // hence the cast.
      this.character.potential = (short)this.baseFreePoints;
      this.character.spentPoints = this.baseSpentPoints;
      this.character.bonusPoints = this.baseBonusPoints;
   }

   /**
    * Ends the confirmation dialog. When confirmed, an unaffordable cost returns at once and leaves
    * the dialog and the edits in place. A failed send rolls the character back, reloads without a
    * snapshot and also returns with the dialog still open. A successful send or a cancel closes
    * the dialog and reloads with a fresh snapshot, so the values now on the character become the
    * new baseline.
    */
   private void applyChanges(MenuScreen screen, boolean confirmed) {
      if (confirmed) {
         int[] cost = this.computeCost((StringBuffer)null);
         // The cost array comes from computeCost; its three elements map one to one onto
         // canAfford's first three parameters.
         if (!Unit.canAfford(cost[0], cost[1], cost[2], false)) {
            return;
         }

         // The change list is built again from points and raw, which still hold the edited values
         // at this point.
         AllocationRequest request = RequestSender.build(this.buildChanges());
         if (!RequestSender.send(request)) {
            // restore must come before load: load reads the character's fields, so reversing the
            // order would make the rejected edits the new baseline.
            this.restore();
            this.load(this.character, false);
            return;
         }
      } else {
         // On cancel the character is put back first; the shared code below then reloads from the
         // restored values.
         this.restore();
      }

      // A dialog opened by confirmAllocation with a null parent, as onAction does for action 1 on
      // screen 3, has no screen to return to, so every screen is closed.
      MenuScreen parent = screen.getParent();
      if (parent == null) {
         this.load(this.character, true);
         MenuScreen.closeAll();
      } else {
         // The dialog is closed before the reload and refresh so the refresh draws on the parent
         // attribute screen with the reset arrays: no confirm button and no colored rows.
         screen.close();
         this.load(this.character, true);
         try {
            // full is true so the rows also get their name, base value and stat id again. A
            // failure while refreshing is ignored because the allocation itself is already
            // settled.
            refreshAttributes(parent, this.character, true, false, false);
         } catch (Exception ignored) {
         }
      }

      // Flag 256 is set only by confirmAllocation in guided mode. It closes everything and moves
      // the guide to step 24 after either outcome that reaches this point.
      if (screen.hasFlag(256)) {
         MenuScreen.closeAll();
         AccountManager.showStep(24);
      }
   }

   /**
    * Shows the given unit in the companion layout and stores it as the body data. A null unit, for
    * example a character with no companion, leaves the screen untouched. The unit is cast to
    * Player2, so it must be one.
    */
   private static void refreshCharacterInfo(MenuScreen screen, Unit unit) {
      if (unit != null) {
         refreshAttributes(screen, (Player2)unit, true, true, false);
         screen.getBody().setData(unit);
      }
   }

   /**
    * Opens the confirmation dialog for the pending allocation. It returns false when nothing
    * changed, so onAction can simply pop the screen instead. The message holds the cost notice
    * from computeCost, then the derived stats that differ from the snapshot. The dialog sends its
    * events back to this instance through setHandler.
    */
   private final boolean confirmAllocation(MenuScreen parent, boolean guided) {
      if (!hasChanges(this.points, this.raw)) {
         return false;
      } else {
         StringBuffer buffer = new StringBuffer();
         // The returned cost is not needed here; the call fills buffer with the cost notice, which
         // stays empty when nothing was lowered.
         this.computeCost(buffer);
         String title = TextTable.getText(139);
         StringBuffer message = new StringBuffer().append(buffer.toString()).append("\n");
         StringBuffer changes = new StringBuffer();
         // Without a snapshot there are no before values, so the dialog shows only the cost part.
         if (this.snapshot != null) {
            changes.append("Thu\u1ed9c t\u00ednh thay \u0111\u1ed5i nh\u01b0 sau: \n");
            // Each call adds a line only when that derived stat changed, so a move that affects
            // one stat produces a one-line summary.
            this.appendStatChange(changes, 29, "HP T\u1ed1i \u0110a");
            this.appendStatChange(changes, 30, "MP T\u1ed1i \u0110a");
            this.appendStatChange(changes, 31, "T\u1ed1c \u0111\u1ed9");
            this.appendStatChange(changes, 36, "L\u1ef1c Ch\u00e9m");
            this.appendStatChange(changes, 37, "L\u1ef1c \u0110\u00e2m");
            this.appendStatChange(changes, 38, "Ma C\u00f4ng");
            this.appendStatChange(changes, 39, "Ph\u00f2ng Ch\u00e9m");
            this.appendStatChange(changes, 40, "Ph\u00f2ng \u0110\u00e2m");
            this.appendStatChange(changes, 41, "Ma Th\u1ee7");
            this.appendStatChange(changes, 42, "N\u00e9 Tr\u00e1nh");
            this.appendStatChange(changes, 48, "Kh\u00e1ng Tr\u1ea1ng Th\u00e1i");
            this.appendStatChange(changes, 49, "Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng");
            this.appendStatChange(changes, 53, "Th\u1ea5u R\u00f5");
         }

         // The message is built in two steps: the cost text and a newline, then the change lines,
         // all placed into the single %U of the question text.
         MenuScreen dialog = MenuScreen.showConfirm(title, GameUtils.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd ph\u00e2n ph\u1ed1i nh\u01b0 v\u1eady kh\u00f4ng? \n%U", message.append(changes.toString()).toString()), 6);
         dialog.setHandler(this);
         dialog.setParent(parent);
         // In guided mode flag 256 is set so applyChanges finishes the tutorial flow, and the
         // guide advances to step 23 now.
         if (guided) {
            dialog.setFlagBits(true, 256);
            AccountManager.showStep(23);
         }

         return true;
      }
   }

   /**
    * Moves one point into or out of the attribute selected in list field 4. Only the logged-in
    * player's own character can be edited, and a failed session check blocks the change. An
    * increase is refused early when the pool is empty; allocatePoint repeats that check and checks
    * the other limits.
    */
   private final void changePoint(MenuScreen screen, int delta) {
      if (this.character != AccountManager.player) {
         return;
      }

      if (!SessionChecker.checkSession()) {
         return;
      }

      // Field 4 is the attribute row list; its rows carry the stat id that refreshAttributes
      // stores with setData when full is true.
      ListMenu list = screen.getEditField(4);
      if (list == null) {
         return;
      }

      // Flag 128 marks guided mode and is passed to allocatePoint, which then also enforces the
      // guide's lowering rule.
      boolean guided = screen.hasFlag(128);
      if (delta > 0 && this.character.getStat(4) <= 0) {
         return;
      }

      Widget selected = list.selected;
      if (selected != null && selected.getData() != null) {
         // The row data is an Integer from 6 to 10; allocatePoint converts it to an array index.
         int statId = (Integer)selected.getData();
         if (this.allocatePoint(statId, delta, guided)) {
            try {
               // full is false, so only the values, the colors, the pool label and the confirm
               // button change; names and base values stay as they were.
               refreshAttributes(screen, this.character, false, false, false);
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Applies one change to both the edit arrays and the live character, and returns whether it
    * did. The stat id must map to index 0..4. The edited value may not go below zero, and the pool
    * may not go negative. Example: with the pool at 0, delta +1 gives 0 - 1 = -1 and is refused,
    * while delta -1 passes this check.
    */
   private boolean allocatePoint(int statId, int delta, boolean guided) {
      int index = statId - 6;
      if (index >= 0 && index < this.points.length) {
         // The floor is zero, not the loaded value, so outside guided mode a player may lower an
         // attribute below its loaded value; computeCost then charges for it.
         if (this.points[index] + delta < 0) {
            return false;
         } else if (this.character.getStat(4) - delta < 0) {
            return false;
         } else {
            if (guided) {
               // In guided mode, when MathUtil.canLower is false for this index, lowering below
               // the loaded value is blocked and a hint is shown if the notification area allows
               // it.
               if (!MathUtil.canLower(index, this.raw) && this.points[index] + delta < this.raw[index]) {
                  if (NotificationManager.canShow()) {
                     NotificationManager.show("Nh\u1ea5n v\u00e0o /c00ff00\u201c+\u201d/p ti\u1ebfn h\u00e0nh /c00ff00c\u1ed9ng \u0111i\u1ec3m/p");
                  }

                  return false;
               }

               // The first edit in guided mode moves the guide to step 22; snapshot is still null
               // only before that edit.
               if (this.snapshot == null) {
                  AccountManager.showStep(22);
               }
            }

            // points changes before the character so that hasChanges and the row colors agree with
            // the live stats on the next refresh.
            this.points[index] += delta;
            // The snapshot must be taken before addStat changes the character; taken later it
            // would already contain the first point and the summary would miss it.
            if (this.snapshot == null) {
               this.snapshot = this.character.copy();
            }

            // The two addStat calls are paired so the attribute and the pool move in opposite
            // directions and their sum stays the same.
            this.character.addStat(statId, delta);
            this.character.addStat(4, -delta);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Shows the description of the selected stat-list row. With action 0 it acts only when focus is
    * on widget 3104; other actions show the text directly. The row tag indexes statDescriptions,
    * and a dummy opponent of the same level lets Battle.calculate produce the same-level
    * percentages the templates quote.
    */
   private final void showStatDescription(MenuScreen screen, int action) {
      ListMenu list = screen.getEditField(35);
      if (list == null) {
         return;
      }

      Widget selected = list.selected;
      if (selected == null) {
         return;
      }

      Object data = selected.getData();
      // Action 0 comes from a press; the focus check keeps presses on other widgets of the list
      // from opening the description.
      if (action == 0) {
         Widget focus = screen.getFocus();
         if (focus == null) {
            return;
         }

         if (focus.getId() != 3104) {
            return;
         }
      }

      // Unboxes the row tag set by showStatList, a number from 0 to 31 that picks both the
      // template and its values.
      int index = (Integer)data;
      Player2 player = this.character;
      // A fresh Player2 with only the level set is the opponent for the calculations below; its
      // other stats are whatever a new Player2 holds.
      Player2 opponent = new Player2();
      opponent.setLevel(player.getLevel());
      Battle battle = new Battle();
      String level = player.getLevel() + "";
      String attackMin = player.getStat(33) + "";
      String attackMax = player.getStat(34) + "";
      String attackCount = player.getStat(35) + "";
      String slashReduce = battle.calculate(8, player, opponent, null) + "";
      String pierceReduce = battle.calculate(9, player, opponent, null) + "";
      String magicReduce = battle.calculate(10, player, opponent, null) + "";
      int magicHit = battle.calculate(3, player, opponent, null);
      // The hit chance is capped at 100 before display, so a calculated 130 shows as 100.
      String magicHitText = (magicHit > 100 ? 100 : magicHit) + "";
      String magicBonus = MathUtil.formatRate(player.getStat(44), 1);
      String critical = battle.calculate(14, player, opponent, null) + "";
      int resist = player.getStat(48);
      // The resist value is capped at 700 before formatRate, so a stat of 900 is shown as the rate
      // of 700.
      String resistText = MathUtil.formatRate(resist > 700 ? 700 : resist, 1);
      String damageReduce = MathUtil.formatRate(player.getStat(49), 1);
      String block = battle.calculate(21, player, opponent, null) + "";
      String armorBreak = player.getStat(52) + "";
      String magicPierce = player.getStat(59) + "";
      String sureHit = player.getStat(46) + "";
      String hpRegen = player.getStat(60) + "";
      String mpRegen = player.getStat(61) + "";
      String counter = battle.calculate(23, player, opponent, null) + "";
      String magicCounter = battle.calculate(24, player, opponent, null) + "";
      String hpDrain = MathUtil.formatRate(player.getStat(57), 1) + "";
      String mpDrain = MathUtil.formatRate(player.getStat(58), 1) + "";
      String insight = battle.calculate(22, player, opponent, null) + "";
      GameUtils.fillPlaceholder(TextTable.getText(177), player.getRank() + "");
      // Difference between the current and base maximum; a positive value gets a plus sign, so 15
      // shows as +15 and -5 stays -5.
      int hpChange = player.getStat(29) - player.getBaseStat(29);
      String hpChangeText = hpChange > 0 ? "+" + hpChange : hpChange + "";
      int mpChange = player.getStat(30) - player.getBaseStat(30);
      String mpChangeText = mpChange > 0 ? "+" + mpChange : mpChange + "";
      String hp = player.getStat(2) + "/" + player.getStat(29);
      String mp = player.getStat(3) + "/" + player.getStat(30);
      String innate = "";
      // Only kinds 4 and 7 are cast to Pet for the innate-state text; for other kinds the row
      // stays an empty string.
      if (player.getKind() == 4 || player.getKind() == 7) {
         String states = ((Pet)player).describeInnateStates(false, 0, true);
         if (MathUtil.isEmpty(states)) {
            innate = "Tr\u00e2n th\u00fa n\u00e0y kh\u00f4ng c\u00f3 tr\u1ea1ng th\u00e1i b\u1ea9m sinh.";
         } else {
            innate = "Tr\u00e2n th\u00fa c\u00f3 tr\u1ea1ng th\u00e1i b\u1ea9m sinh: \n" + states;
         }
      }

      // One entry per statDescriptions template, in the same order, 32 in all. Each inner array
      // lists the %U values in order; an empty array means the template has no placeholders.
      // Example: tag 10 gets {level, slashReduce}, and tag 22 gets the sure-hit value plus the
      // fixed text 70.
      this.descriptionRows = new String[][]{{hp}, {mp}, {hpChangeText, mpChangeText}, {innate}, new String[0], {attackMin + "~" + attackMax}, {attackCount}, new String[0], new String[0], new String[0], {level, slashReduce}, {level, pierceReduce}, {level, magicReduce}, new String[0], new String[0], {level, magicHitText, magicBonus}, {level, critical}, {resistText, resistText}, {damageReduce, damageReduce}, {level, block}, {armorBreak}, {magicPierce}, {sureHit, "70"}, {hpRegen}, {mpRegen}, new String[0], {counter, counter}, {magicCounter, magicCounter}, {hpDrain}, {mpDrain}, {insight}, {player.getStat(250) + ""}};
      String text;
      // A tag outside the row table, or a missing template, falls back to the fixed
      // not-yet-described text instead of failing.
      if (index >= 0 && index < this.descriptionRows.length) {
         text = GameUtils.fillPlaceholders(index >= 0 && index < statDescriptions.length ? statDescriptions[index] : "", this.descriptionRows[index]);
      } else {
         text = "Ch\u01b0a mi\u00eau t\u1ea3!";
      }

      MenuScreen.showInfo("Mi\u00eau t\u1ea3 thu\u1ed9c t\u00ednh", text, 20, true);
   }

   /**
    * Shows the description of the selected info-list row. Unlike the stat list it goes by row
    * position, because most info rows carry no tag. On screen 127 showInfoList leaves out the
    * three currency rows, so the position is shifted by 3: list row 0 there is infoTexts[3].
    */
   private final void showInfoDescription(MenuScreen screen, int action) {
      ListMenu list = (ListMenu)screen.getComponentById(35);
      if (list != null && list.selected != null) {
         int index = list.selectedIndex;
         if (action == 0) {
            Widget focus = screen.getFocus();
            if (focus == null) {
               return;
            }

            if (focus.getId() != 3104) {
               return;
            }
         }

         // The +3 must match the three rows that showInfoList skips when the screen index is 127;
         // changing either side alone would show the wrong descriptions.
         if (127 == screen.getIndex()) {
            index += 3;
         }

         String title = TextTable.getText(15);
         Player2 player = this.character;
         // infoRows is only rebuilt here, so the values always come from the character at the
         // moment of the press.
         if (player != null) {
            String gold = player.getStat(11) + "";
            String leaves = player.getStat(12) + "";
            String copper = player.getStat(13) + "";
            String titles = "";
            // Each title is added only when its id is positive; with neither set, the fixed hint
            // text below is used instead.
            if (player.title1Id > 0) {
               titles = titles + GameTables.titleText(player.title1Id, player.title1Level);
            }

            if (player.title2Id > 0) {
               titles = titles + GameTables.titleText(player.title2Id, player.title2Level);
            }

            if (MathUtil.isEmpty(titles)) {
               titles = "D\u00f9ng danh hi\u1ec7u m\u1edbi c\u00f3 th\u1ec3 gi\u00fap nh\u00e2n v\u1eadt nh\u1eadn \u0111\u01b0\u1ee3c m\u1ecdi thu\u1ed9c t\u00ednh c\u1ee7a danh hi\u1ec7u ";
            }

            String vip = "VIP";
            String privileges = "M\u1ecdi nh\u00e2n v\u1eadt c\u1ee7a t\u00e0i kho\u1ea3n n\u00e0y \u0111\u1ec1u c\u00f3 \u0111\u1eb7c quy\u1ec1n VIP: \n1.C\u00f3 /c00ff00Tinh Linh VIP/p, t\u0103ng thu\u1ed9c t\u00ednh tinh linh b\u1ea3o v\u1ec7.\n2.C\u00f3 hi\u1ec7n /c00ff00\u0111\u00e1nh d\u1ea5u th\u00e2n ph\u1eadn VIP/p.\n3.C\u00f3 quy\u1ec1n mua \u1edf /c00ff00Ti\u1ec7m VIP/p.\n 4.C\u00f3 quy\u1ec1n d\u00f9ng /c00ff00\u0110\u1ea1o c\u1ee5 v\u00e0 trang b\u1ecb VIP/p.\n5.C\u00f3/c00ff00th\u00e0nh t\u1ef1u c\u1ee7a VIP/p.\n 6.Ti\u1ebfn h\u00e0nh /c00ff00V\u1ea5n \u0110\u00e1p VIP/p, h\u00e0ng ng\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng phong ph\u00fa.\n 7.C\u00f3 th\u1ec3 b\u00e1n \u0111\u1ea1o c\u1ee5 th\u1eeba/c00ff00m\u1ecdi l\u00fac m\u1ecdi n\u01a1i/p.\n8.C\u00f3 /c00ff00kho c\u00e1 nh\u00e2n VIP/p.\n9. H\u00e0ng ng\u00e0y \u0111\u0103ng nh\u1eadp \u0111\u1ec1u c\u00f3 th\u1ec3 nh\u1eadn /c00ff00l\u1ec5 v\u1eadt VIP/p.\n10. Th\u00e0nh vi\u00ean qu\u1ed1c gia VIP h\u00e0ng th\u00e1ng c\u00f3 th\u1ec3 nh\u1eadn l\u1ec5 v\u1eadt h\u1ec7 th\u1ed1ng 1 l\u1ea7n ";
            String vipText = GameUtils.fillPlaceholder("Sau khi m\u1edf %U;", vip) + privileges;
            // The remaining VIP time is shown only for the logged-in player and only when
            // AccountManager.isEligible agrees; any other character gets the general privilege
            // text.
            if (player == AccountManager.player) {
               long remaining = 0L;
               if (AccountManager.isEligible(player)) {
                  Card card;
                  // The expiry comes from the card in equipment slot 17. Without such a card
                  // remaining stays 0 and the text is built from a zero duration.
                  if (player.equipment != null && (card = player.equipment.getSlot(17)) != null) {
                     remaining = card.expireTime - System.currentTimeMillis();
                  }

                  vipText = GameUtils.fillPlaceholders("K\u00ec h\u1ea1n %U c\u1ee7a b\u1ea1n c\u00f2n:  %U", new String[]{vip, TimeUtil.formatDuration(remaining) + "\n" + privileges});
               }
            }

            // Seventeen entries aligned with infoTexts and with the row order of showInfoList; for
            // example entry 6 passes divine experience and its maximum, and entry 14 the title
            // text.
            this.infoRows = new String[][]{{gold}, {leaves}, {copper}, new String[0], new String[0], new String[0], {player.divineExp + "", player.divineExpMax + ""}, {vipText}, new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], {titles}, new String[0], new String[0]};
         }

         // Positions beyond infoTexts, possible after the +3 shift, show the fixed fallback text.
         MenuScreen.showInfo(title, index >= 0 && index < infoTexts.length ? GameUtils.fillPlaceholders(infoTexts[index], this.infoRows[index]) : "Ch\u01b0a mi\u00eau t\u1ea3!", 6, true);
      }
   }

   /**
    * Handles the skill tab. Action 109 rebuilds the list with reset false, so the selection and
    * scroll position are kept. Any other action needs a selected row holding a Skill; a press then
    * hands the focused widget id to Skill.handleMenuAction.
    */
   private final void handleSkillAction(MenuScreen screen, int action) {
      if (action == 109) {
         showSkillList(screen, this.character, false);
      } else {
         ListMenu list = screen.getEditField(38);
         if (list == null) {
            return;
         }

         Widget selected = list.selected;
         if (selected == null) {
            return;
         }

         Skill skill = (Skill)selected.getData();
         if (skill == null) {
            return;
         }

         // Only action 0 acts on the focused widget; other actions just pass the checks and do
         // nothing.
         if (action == 0) {
            Widget focus = screen.getFocus();
            if (focus == null) {
               return;
            }

            int id = focus.getId();
            Skill.handleMenuAction(screen, this.character, skill, id);
         }
      }

   }

   /**
    * Central event handler for every screen this instance is attached to. It branches on the
    * screen index, then on the selected tab or the focused widget id. Nothing happens without a
    * character. For every other index the NPC hint is hidden at the end, including when no branch
    * matched.
    */
   public final void onAction(MenuScreen screen, int action) {
      if (this.character == null) {
         return;
      }

      switch(screen.getIndex()) {
      // Attribute screen: action 14 rolls the character back, and action 1 either asks for
      // confirmation or, when nothing changed, pops the screen.
      case 3: {
         if (action == 14) {
            // Only the character's fields are reset; raw and points still hold the edited values
            // until the next load.
            this.restore();
            break;
         }

         if (action == 1) {
            // The dialog is opened with a null parent, so applyChanges later closes all screens
            // instead of returning to this one.
            if (!this.confirmAllocation((MenuScreen)null, screen.hasFlag(128))) {
               MenuScreen.popTop();
            }
            break;
         }

         // Without a selected tab the attributes tab, 29, is assumed.
         ListMenu tabs = (ListMenu)screen.getComponentById(2);
         if (tabs != null) {
            int tab = 29;
            Widget selectedTab = tabs.selected;
            if (selectedTab != null) {
               tab = selectedTab.getId();
            }

            switch(tab) {
            case 29: {
               Widget focus;
               // Focus 18 adds one point, 19 removes one, and 44 is the confirm button that
               // refreshAttributes shows only while edits exist.
               if (action == 0 && (focus = screen.getFocus()) != null) {
                  switch(focus.getId()) {
                  case 18:
                     this.changePoint(screen, 1);
                     break;
                  case 19:
                     this.changePoint(screen, -1);
                     break;
                  case 44:
                     this.confirmAllocation(screen, screen.hasFlag(128));
                     break;
                  default:
                     break;
                  }
               }
               break;
            }
            case 30:
               this.showStatDescription(screen, action);
               break;
            case 31:
               this.handleSkillAction(screen, action);
               break;
            case 32:
               this.showInfoDescription(screen, action);
               break;
            // Greeting-card tab. Action 50 redraws the card page; a press acts on the focused
            // widget, with the selected photo row's data available as the Photo.
            case 34: {
               PageNavigator navigator;
               if ((navigator = screen.getView()) != null) {
                  GreetingCard card = navigator.getEncoder();
                  if (action == 50) {
                     refreshCardPage(screen);
                     break;
                  }

                  ListMenu photos;
                  // Field 3302 is the photo list filled by refreshCardPage; an empty row carries a
                  // null Photo.
                  if (action == 0 && (photos = screen.getEditField(3302)) != null) {
                     Photo photo = null;
                     if (photos.selected != null) {
                        photo = (Photo)photos.selected.getData();
                     }

                     Widget focus;
                     if ((focus = screen.getFocus()) != null) {
                        ListMenu parentList;
                        if ((parentList = focus.getParentList()) != null && parentList.getId() == 3311) {
                           // A press inside version list 3311 stores the 1-based version;
                           // refreshCardPage subtracts 1 again when it selects the row, so index 0
                           // becomes version 1.
                           card.version = (byte)(parentList.selectedIndex + 1);
                           break;
                        }

                        int id = focus.getId();
                        switch(id) {
                        case 3303:
                           // Widget 3303 closes all screens and checks the camera only when the
                           // selected row holds no photo.
                           if (photo == null) {
                              MenuScreen.closeAll();
                              Photo.checkCamera();
                           }
                           break;
                        case 3307:
                           GreetingCard.showMainScreen(screen);
                           break;
                        case 3309:
                           GreetingCard.showTitleMenu(screen);
                           break;
                        case 3310:
                           card.edit(screen);
                           break;
                        case 11029:
                        case 11030:
                           Photo.handleAction(screen, id, photo, this.character);
                           break;
                        case 11037:
                           GreetingCard.send(this.character, card, screen);
                           break;
                        case 11221:
                        case 11222:
                           ActionDispatcher.handle(screen, id, this.character);
                           break;
                        default:
                           break;
                        }
                     }
                  }
               }
               break;
            }
            default:
               break;
            }
         }
         break;
      }
      // Confirmation dialog: focus 2 commits the edits, focus 3 cancels, and action 1 also
      // cancels.
      case 14: {
         if (action == 0) {
            Widget focus;
            if ((focus = screen.getFocus()) != null) {
               int id;
               if ((id = focus.getId()) == 2) {
                  this.applyChanges(screen, true);
                  break;
               }

               if (id == 3) {
                  this.applyChanges(screen, false);
               }
            }
            break;
         }

         if (action == 1) {
            this.applyChanges(screen, false);
         }
         break;
      }
      // Companion and rent screens. Action 1 tells the parent with action 107 and closes this
      // screen.
      case 52:
      case 62: {
         if (action == 1) {
            if (screen.getParent() != null) {
               screen.getParent().notifyHandler(107);
            }

            screen.close();
            break;
         }

         ListMenu tabs;
         if ((tabs = (ListMenu)screen.getComponentById(2)) != null && tabs.selected != null) {
            switch(tabs.selected.getId()) {
            case 30:
               this.showStatDescription(screen, action);
               break;
            case 31:
               this.handleSkillAction(screen, action);
               break;
            case 60: {
               // Actions 107 and 50 skip to the refresh below; 112 is passed to the parent and
               // then action 1 is sent to this screen's own handler.
               if (action != 107 && action != 50) {
                  if (action == 112) {
                     if (screen.getParent() != null) {
                        screen.getParent().notifyHandler(112);
                     }

                     screen.notifyHandler(1);
                     break;
                  }

                  Widget focus;
                  if (action == 0 && (focus = screen.getFocus()) != null) {
                     int id = focus.getId();
                     switch(id) {
                     // Focus 7 shows this character and 73 its companion; both swap the displayed
                     // unit in the companion layout.
                     case 7:
                        refreshCharacterInfo(screen, (Unit)this.character);
                        break;
                     case 73:
                        refreshCharacterInfo(screen, this.character.getCompanion());
                        break;
                     default:
                        break;
                     }

                     // Every focused label, including 7 and 73, also goes to
                     // ActionDispatcher.handleButton with its id.
                     if (focus instanceof LabelWidget) {
                        ActionDispatcher.handleButton(this.character, screen, id);
                     }
                  }
                  break;
               }

               // Refresh path for actions 107 and 50: redraw in the companion layout, then rebuild
               // the buttons. Screen 62 gets rent buttons for its Creature user data; the other
               // screen gets the pet menu.
               refreshAttributes(screen, this.character, true, true, false);
               if (screen.getIndex() == 62) {
                  setRentMode(screen, (Creature)screen.getUserData());
                  break;
               }

               showCharacterMenu(screen, (Pet)screen.getUserData());
               break;
            }
            default:
               break;
            }
         }
         break;
      }
      // Full detail screen with tab list 12701. The first tab is selected if none is, and 12702 is
      // assumed when nothing is selected.
      case 127: {
         ListMenu tabs;
         if ((tabs = (ListMenu)screen.getComponentById(12701)) != null) {
            if (tabs.selected == null) {
               tabs.selectIndex(0);
            }

            int tab = 12702;
            Widget selectedTab;
            if ((selectedTab = tabs.selected) != null) {
               tab = selectedTab.getId();
            }

            switch(tab) {
            case 12702: {
               ListMenu cards;
               if ((cards = screen.getEditField(30)) != null && cards.selected != null) {
                  Card card = (Card)cards.selected.getData();
                  Player2 shown;
                  Widget focus;
                  if ((shown = (Player2)screen.getBody().getData()) != null && action == 0 && (focus = screen.getFocus()) != null) {
                     // Widget 11316 flips flag 8192 and redraws the screen.
                     if (focus.getId() == 11316) {
                        if (screen.hasFlag(8192)) {
                           screen.setFlagBits(false, 8192);
                        } else {
                           screen.setFlagBits(true, 8192);
                        }

                        MenuScreen.refresh(screen);
                     }

                     // Focus ids 0 to 29 open the editor when the selected card is special;
                     // otherwise they reopen the detail on its default tab, as -1 maps to 12702.
                     if (focus.getId() >= 0 && focus.getId() < 30) {
                        if (card != null && card.isSpecial()) {
                           TreeNode.openEditor(this.character, screen);
                           break;
                        }

                        openCharacterDetail(screen, this.character, -1, false);
                        break;
                     }

                     ListMenu parentList;
                     // A press inside list 7210 dispatches the Integer stored in that list's
                     // selected row as an action id.
                     if ((parentList = focus.getParentList()) != null && parentList.getId() == 7210) {
                        ActionDispatcher.handle(screen, ((Integer)parentList.selected.getData()).intValue(), this.character);
                     }
                  }
               }
               break;
            }
            case 12703:
               this.showStatDescription(screen, action);
               break;
            case 12704:
               this.handleSkillAction(screen, action);
               break;
            case 12705:
               this.showInfoDescription(screen, action);
               break;
            default:
               break;
            }

            // Focus on one of the four tab ids reopens the detail on the tab worked out above and
            // redraws the body canvas.
            Widget focus;
            if ((focus = screen.getFocus()) != null) {
               switch(focus.getId()) {
               case 12702:
               case 12703:
               case 12704:
               case 12705:
                  openCharacterDetail(screen, this.character, tab, true);
                  Canvas2.refresh(screen.getBody());
                  break;
               default:
                  break;
               }
            }
         }
         break;
      }
      default:
         break;
      }

      NpcHelp.hideHint(screen);
   }

   /**
    * Callback hook; it only closes the screen and leaves the edit state as it is.
    */
   public final void dismiss(MenuScreen screen) {
      screen.close();
   }

   /**
    * Rebuilds the button row, list 59, of a rent screen from template component 1. Type 3 gets no
    * buttons, type 0 gets a single hire button, and any other type gets a deploy-or-rest toggle
    * plus a decline button. The toggle depends on whether the logged-in player already has this
    * mercenary.
    */
   public static void setRentMode(MenuScreen screen, Creature creature) {
      if (screen != null && creature != null) {
         LayoutContainer buttons;
         if ((buttons = (ListMenu)screen.getComponentById(59)) == null) {
            return;
         }

         // The list is cleared before the template check, so a missing template leaves an empty
         // button row.
         buttons.clear();
         Widget template;
         if ((template = screen.getComponent(1)) == null) {
            return;
         }

         byte type = screen.getType();
         if (type != 3) {
            if (type == 0) {
               LabelWidget button = (LabelWidget)template.copy();
               button.setText("Thu\u00ea");
               button.setId(11136);
               buttons.addChild(button);
            } else {
               Unit player;
               if ((player = AccountManager.player) != null) {
                  LabelWidget button = (LabelWidget)template.copy();
                  // findMercenary returning non-null means this mercenary is already hired, which
                  // gives the rest label and id 11132 instead of 11131.
                  boolean hired = player.findMercenary(creature.mercenaryId) != null;
                  button.setText(hired ? "Ngh\u1ec9" : "Chi\u1ebfn");
                  button.setId(hired ? 11132 : 11131);
                  buttons.addChild(button);
               }

               LabelWidget button = (LabelWidget)template.copy();
               button.setText("Kh\u00f4ng thu\u00ea");
               button.setId(11134);
               buttons.addChild(button);
            }
         }

         // Centering runs for every screen type, including type 3, which gets no buttons.
         screen.centerRoot();
      }
   }

   /**
    * Rebuilds the pet button row, list 59, from template component 4, choosing buttons by screen
    * type and ownership. Types 4 to 7 are the compose, guide and two other modes. A pet without
    * data is skipped unless one of those modes is active, leaving the old buttons in place.
    */
   public static void showCharacterMenu(MenuScreen screen, Pet pet) {
      boolean composeMode = screen.getType() == 4;
      boolean guideMode = screen.getType() == 5;
      boolean typeSixMode = screen.getType() == 6;
      boolean typeSevenMode = screen.getType() == 7;
      if (screen != null && pet != null) {
         if (pet.data == null && !composeMode && !guideMode && !typeSixMode && !typeSevenMode) {
            return;
         }

         LayoutContainer buttons;
         if ((buttons = (ListMenu)screen.getComponentById(59)) == null) {
            return;
         }

         buttons.clear();
         Widget template;
         if ((template = (LabelWidget)screen.getComponent(4)) == null) {
            return;
         }

         // For the owner, compose mode shows only the button with id 998 and hides close button
         // 11130.
         if (pet.owner != null && pet.owner == AccountManager.player) {
            if (composeMode) {
               Widget closeButton;
               if ((closeButton = (LabelWidget)screen.getComponentById(11130)) != null) {
                  closeButton.setVisible(false);
               }

               LabelWidget button = (LabelWidget)template.copy();
               button.setText(TextTable.getText(4));
               button.setId(998);
               buttons.addChild(button);
               screen.centerRoot();
               return;
            }

            // The first button toggles: the current companion gets rest (11132), any other pet
            // gets deploy (11131).
            if (pet == AccountManager.player.getCompanion()) {
               LabelWidget button = (LabelWidget)template.copy();
               button.setText("Ngh\u1ec9");
               button.setId(11132);
               buttons.addChild(button);
            } else {
               LabelWidget button = (LabelWidget)template.copy();
               button.setText("Chi\u1ebfn");
               button.setId(11131);
               buttons.addChild(button);
            }

            // Five more owner buttons follow with ids 11134, 11135, 11137, 11138 and 11139; the
            // template is copied again for each so they do not share one widget.
            LabelWidget button = (LabelWidget)template.copy();
            button.setText("P.sinh");
            button.setId(11134);
            buttons.addChild(button);
            button = (LabelWidget)template.copy();
            button.setText("\u0110\u1ea1o c\u1ee5");
            button.setId(11135);
            buttons.addChild(button);
            button = (LabelWidget)template.copy();
            button.setText("T.Sinh");
            button.setId(11137);
            buttons.addChild(button);
            button = (LabelWidget)template.copy();
            button.setText("T.T\u1ee7y");
            button.setId(11138);
            buttons.addChild(button);
            button = (LabelWidget)template.copy();
            button.setText("T.n\u0103ng");
            button.setId(11139);
            buttons.addChild(button);
         } else {
            // Pets of other players, or with no owner, get the 998 button plus the extra compose
            // or guide buttons, and the close button is hidden.
            Widget closeButton;
            if ((closeButton = (LabelWidget)screen.getComponentById(11130)) != null) {
               closeButton.setVisible(false);
            }

            LabelWidget button = (LabelWidget)template.copy();
            button.setText(TextTable.getText(4));
            button.setId(998);
            buttons.addChild(button);
            if (composeMode) {
               button = (LabelWidget)template.copy();
               button.setText("H\u1ee3p th\u00e0nh ngay");
               button.setId(11327);
               buttons.addChild(button);
               button = (LabelWidget)template.copy();
               button.setText("Ch\u1ecdn t\u00e0i li\u1ec7u");
               button.setId(11328);
               buttons.addChild(button);
            }

            if (guideMode) {
               button = (LabelWidget)template.copy();
               button.setText("C\u00f4ng l\u01b0\u1ee3c");
               button.setId(11329);
               buttons.addChild(button);
            }
         }

         screen.centerRoot();
      }
   }

   /**
    * Opens the regular detail screen; the last parameter is not used, and the screen is always
    * rebuilt.
    */
   public static void open(MenuScreen screen, Object data, int tab, boolean unused) {
      showDetail(screen, data, tab, true, false);
   }

   /**
    * Same as open but in the companion layout, so tab -1 maps to 60 instead of 29.
    */
   public static void openCompanion(MenuScreen screen, Object data, int tab, boolean unused) {
      showDetail(screen, data, tab, true, true);
   }

   /**
    * Fills the detail screen for one tab. Rebuilding first detaches the panels of every tab from
    * the body, then the chosen tab adds its own, and finally the header and tab list are added
    * back last. data must be a Player2; any exception, such as a failed cast, is caught and
    * silently ends the update.
    */
   private static final void showDetail(MenuScreen screen, Object data, int tab, boolean rebuild, boolean companion) {
      if (screen == null) {
         return;
      }

      if (data == null) {
         return;
      }

      try {
         Player2 player = (Player2)data;
         screen.getBody().setData(player);
         // -1 asks for the default tab: 60 in the companion layout and 29 otherwise.
         if (tab == -1) {
            if (companion) {
               tab = 60;
            } else {
               tab = 29;
            }
         }

         // The card tab creates its GreetingCard and loads the photos only once, when rebuilding
         // and no card exists yet; later visits reuse both from the navigator.
         if (tab == 34) {
            PageNavigator navigator = (PageNavigator)screen.getUserData();
            if (rebuild && navigator.getEncoder() == null) {
               navigator.setEncoder(GreetingCard.create(player));
               navigator.data = Photo.loadAll();
            }
         }

         // The companion and regular layouts use different panel ids, so only the matching group
         // is detached, along with the panels that every tab shares.
         if (rebuild) {
            LayoutContainer body = screen.getBody();
            if (companion) {
               body.removeChild(screen.getComponentById(55), false);
               body.removeChild(screen.getComponentById(58), false);
               body.removeChild(screen.getComponentById(59), false);
            } else {
               body.removeChild(screen.getComponentById(3), false);
               body.removeChild(screen.getComponentById(5), false);
               body.removeChild(screen.getComponentById(4), false);
               body.removeChild(screen.getComponentById(3301), false);
            }

            body.removeChild(screen.getComponentById(37), false);
            body.removeChild(screen.getComponentById(35), false);
            body.removeChild((MenuPanel)screen.getComponentById(54), false);
            body.removeChild((ListMenu)screen.getComponentById(2), false);
         }

         // Tabs 29 and 60 both use refreshAttributes with panels attached; only the companion flag
         // differs.
         switch(tab) {
         case 29:
            refreshAttributes(screen, player, rebuild, false, true);
            break;
         case 30:
            showStatList(screen, player);
            break;
         case 31:
            ensureSkillPanel(screen);
            showSkillList(screen, player, true);
            break;
         case 32:
            showInfoList(screen, player);
            break;
         case 34:
            // When the card panel is missing it is copied in from a new screen 33 once and then
            // reused.
            if (rebuild) {
               LayoutContainer cardPanel;
               if ((cardPanel = (LayoutContainer)screen.getComponentById(3301)) == null) {
                  screen.copyComponentsFrom(MenuScreen.createScreen(33));
                  cardPanel = (LayoutContainer)screen.getComponentById(3301);
               }

               screen.getBody().addChild(cardPanel);
               cardPanel.relayoutAll();
            }

            refreshCardPage(screen);
            break;
         case 60:
            refreshAttributes(screen, player, rebuild, true, true);
            break;
         default:
            break;
         }

         // Header and tab list are added after the tab's panels so they come last in the body.
         if (rebuild) {
            MenuPanel header;
            if ((header = (MenuPanel)screen.getComponentById(54)) != null) {
               screen.getBody().addChild(header);
            }

            ListMenu tabs;
            if ((tabs = (ListMenu)screen.getComponentById(2)) != null) {
               // The tab list highlights the child whose id equals the tab number, which keeps
               // onAction's tab switch in line with what is shown.
               tabs.setSelected(tabs.findChild(tab));
               screen.getBody().addChild(tabs);
            }
         }

      } catch (Exception ignored) {
      }
   }

   /**
    * Redraws the card page from the navigator's GreetingCard and photo Vector. Row i shows photo i
    * or, past the end of the Vector, the empty state. Example: two photos and four rows show
    * captions 1 and 2, and rows 3 and 4 show only the empty label. Any exception ends the redraw
    * quietly.
    */
   private static void refreshCardPage(MenuScreen screen) {
      try {
         PageNavigator navigator = (PageNavigator)screen.getUserData();
         GreetingCard card = navigator.getEncoder();
         Vector photos = (Vector)navigator.data;
         ListMenu list;
         if ((list = (ListMenu)screen.getComponentById(3302)) != null) {
            for(int i = 0; i < list.childCount(); ++i) {
               LayoutContainer row;
               if ((row = (LayoutContainer)list.childAt(i)) != null) {
                  Photo photo = null;
                  // A null Vector or a short one leaves the later rows with null data, which
                  // onAction reads as no photo.
                  if (photos != null && i < photos.size()) {
                     photo = (Photo)photos.elementAt(i);
                  }

                  row.setData(photo);
                  LabelWidget caption = (LabelWidget)row.findChild(3305);
                  Widget emptyLabel = (LabelWidget)row.findChild(3304);
                  Widget firstButton = (LabelWidget)row.findChild(11030);
                  Widget secondButton = (LabelWidget)row.findChild(11029);
                  if (photo != null) {
                     if (emptyLabel != null) {
                        emptyLabel.setVisible(false);
                     }

                     if (caption != null) {
                        // Captions count from 1 and include the creator label.
                        caption.setText(i + 1 + "  " + Photo.getCreatorLabel(photo));
                        caption.setVisible(true);
                     }

                     // Both row buttons are shown only while the photo is not ready, and hidden
                     // once isReady is true.
                     boolean ready = photo.isReady();
                     if (firstButton != null) {
                        firstButton.setVisible(!ready);
                     }

                     if (secondButton != null) {
                        secondButton.setVisible(!ready);
                     }
                  } else {
                     if (emptyLabel != null) {
                        emptyLabel.setVisible(true);
                     }

                     if (caption != null) {
                        caption.setVisible(false);
                     }

                     if (firstButton != null) {
                        firstButton.setVisible(false);
                     }

                     if (secondButton != null) {
                        secondButton.setVisible(false);
                     }
                  }
               }
            }

            // A row is always selected after the redraw, so onAction finds a selected row to read.
            if (list.selected == null) {
               list.selectIndex(0);
            }
         }

         ScrollList nameView;
         // An empty card name leaves the view's previous text in place.
         if ((nameView = (ScrollList)screen.getComponentById(3310)) != null && !MathUtil.isEmpty(card.name)) {
            nameView.setText(card.name);
         }

         ListMenu versions;
         if ((versions = (ListMenu)screen.getComponentById(3311)) != null) {
            // version is stored 1-based by onAction; 0 or less selects the first row, so version 3
            // selects index 2 and version 0 selects index 0.
            if (card.version > 0) {
               versions.selectIndex(card.version - 1);
            } else {
               versions.selectIndex(0);
            }
         }

         LabelWidget subtitle;
         if ((subtitle = (LabelWidget)screen.getComponentById(3306)) != null) {
            subtitle.setText(card.subtitle);
         }

         LabelWidget kind;
         if ((kind = (LabelWidget)screen.getComponentById(3308)) != null) {
            kind.setText(GreetingCard.titleAt(card.kind));
         }

      } catch (Exception ignored) {
      }
   }

   /**
    * Fills the info list. List 35 and row template 36 are copied from a new screen 31 the first
    * time. On screen 127 the three currency rows are left out, which is why showInfoDescription
    * shifts the index by 3. Tags 32 to 37 make addTaggedRow add a marker; the remaining rows carry
    * no tag.
    */
   private static final void showInfoList(MenuScreen screen, Player2 player) {
      ListMenu list;
      if ((list = (ListMenu)screen.getComponentById(35)) == null) {
         MenuScreen source = MenuScreen.createScreen(31);
         list = (ListMenu)source.getComponentById(35);
         screen.addComponent(list);
         screen.addComponent(source.getComponentById(36));
      }

      screen.getBody().addChild(list);
      list.clear();
      boolean extended = 127 == screen.getIndex();
      LayoutContainer template = (LayoutContainer)screen.getComponentById(36);
      if (!extended) {
         // Currency codes 11, 12 and 13 give both the label and the stat that is shown.
         addTaggedRow(list, template, new Integer(32), Unit.nameOfCode(11), player.getStat(11) + "");
         addTaggedRow(list, template, new Integer(33), Unit.nameOfCode(12), player.getStat(12) + "");
         addTaggedRow(list, template, new Integer(34), Unit.nameOfCode(13), player.getStat(13) + "");
      }

      addTaggedRow(list, template, new Integer(35), "\t    Vinh d\u1ef1", player.getStat(68) + "");
      addTaggedRow(list, template, new Integer(36), "\t    Thi \u0111\u1ea5u", player.arenaPoints + "");
      addTaggedRow(list, template, new Integer(37), "\t    Khi\u00eau chi\u1ebfn", player.challengePoints + "");
      // Rows from here on are untagged; their descriptions are found by position only.
      addRow(list, template, "EXP Th\u1ea7n K\u00ec", MathUtil.formatLarge(player.divineExp, 1) + "/" + MathUtil.formatLarge(player.divineExpMax, 1));
      String rank = "Th\u01b0\u1eddng";
      // Eligible characters show VIP, plus a grade suffix when the grade is above 1.
      if (AccountManager.isEligible(player)) {
         String level = "";
         if (player.getGrade() > 1) {
            level = GameUtils.fillPlaceholder(TextTable.getText(177), player.getGrade() + "");
         }

         rank = "VIP" + level;
      }

      addRow(list, template, "\u0110\u1ecba v\u1ecb", "" + rank);
      // The storage count is shown against a fixed maximum of 60.
      addRow(list, template, "S\u1ed1 \u00f4 kho", "" + player.getStat(15) + "/" + 60);
      addRow(list, template, "S\u1ed1 qu\u00e1i gi\u1ebft", "" + player.getStat(18));
      addRow(list, template, "PK th\u1eafng", "" + player.getStat(19));
      addRow(list, template, "T\u1ec9 l\u1ec7 PK th\u1eafng", "" + player.getPkWinRate());
      addRow(list, template, "B\u1ea1n \u0111\u1eddi", MathUtil.isEmpty(player.spouseName) ? "Kh\u00f4ng" : player.spouseName);
      // mentorRole 1 and 2 pick one of the two role labels; any other value shows the none text.
      addRow(list, template, "S\u01b0 \u0111\u1ed3", player.mentorRole == 1 ? "S\u01b0 ph\u1ee5" : (player.mentorRole == 2 ? "\u0110\u1ec7 t\u1eed" : "Kh\u00f4ng"));
      addRow(list, template, "Danh hi\u1ec7u", MathUtil.isEmpty(player.getTitle()) ? "Kh\u00f4ng" : player.getTitle());
      addRow(list, template, "Vi\u1ec7n qu\u00e2n", MathUtil.isEmpty(player.reinforcementName) ? "Kh\u00f4ng" : player.reinforcementName);
      addRow(list, template, "Y\u00eau th\u1ea7m", MathUtil.isEmpty(player.crushName) ? "Kh\u00f4ng" : player.crushName);
      // Selecting the first row keeps a selection present for showInfoDescription.
      list.selectIndex(0);
      screen.centerRoot();
   }

   /**
    * Makes sure the skill panel exists and is attached. The first call copies seven components
    * from a new screen 32, and each later call only re-adds panel 37 to the body.
    */
   private static final void ensureSkillPanel(MenuScreen screen) {
      if (screen != null) {
         Widget panel;
         if ((panel = screen.getComponentById(37)) == null) {
            MenuScreen source = MenuScreen.createScreen(32);
            panel = source.getComponentById(37);
            screen.addComponent(panel);
            screen.addComponent(source.getComponentById(38));
            screen.addComponent(source.getComponentById(39));
            screen.addComponent(source.getComponentById(40));
            screen.addComponent(source.getComponentById(21));
            screen.addComponent(source.getComponentById(3201));
            screen.addComponent(source.getComponentById(3202));
         }

         screen.getBody().addChild(panel);
      }
   }

   /**
    * Rebuilds skill list 38 as three groups in the order 1, 3, 2. The selected index and the
    * scroll offset are saved before clearing so a refresh can go back to them. A pet shown on a
    * type 5 screen is in learnable mode: the edit button and skill points are hidden and the hint
    * is shown. If component 38 is absent the first line throws and the catch ends the rebuild.
    */
   private static void showSkillList(MenuScreen screen, Player2 player, boolean reset) {
      if (screen != null) {
         try {
            ListMenu list;
            int previousIndex = (list = (ListMenu)screen.getComponentById(38)).selectedIndex;
            int scroll = 0;
            if (list.getScroller() != null) {
               scroll = list.getScroller().getOffset();
            }

            list.clear();
            // The list is cleared even for a null player, so the screen shows no stale skills.
            if (player == null) {
               return;
            }

            boolean learnable = player instanceof Pet && screen.getType() == 5;
            Widget editButton;
            if ((editButton = (LabelWidget)screen.getComponentById(3201)) != null) {
               editButton.setVisible(!learnable);
            }

            Widget skillPoints;
            if ((skillPoints = (LabelWidget)screen.getComponentById(21)) != null) {
               skillPoints.setVisible(!learnable);
            }

            LabelWidget hint;
            if ((hint = (LabelWidget)screen.getComponentById(3202)) != null) {
               if (learnable) {
                  hint.setVisible(true);
                  hint.setText("Skill c\u00f3 th\u1ec3 l\u0129nh ng\u1ed9");
               } else {
                  hint.setVisible(false);
               }
            }

            LabelWidget groupTemplate = (LabelWidget)screen.getComponentById(40);
            LayoutContainer rowTemplate = (LayoutContainer)screen.getComponentById(39);
            addSkillGroup(groupTemplate, rowTemplate, list, player, "B\u1ecb \u0111\u1ed9ng", (byte)1);
            addSkillGroup(groupTemplate, rowTemplate, list, player, "Ch\u1ee7 \u0111\u1ed9ng", (byte)3);
            addSkillGroup(groupTemplate, rowTemplate, list, player, "T\u1eeb \u0111\u1ed9ng ph\u00f3ng", (byte)2);
            screen.centerRoot();
            // Position is restored only when reset is false and the player does not have exactly
            // one skill; otherwise the first row is selected. The scroll goes back by the negated
            // saved offset.
            if (!reset && player.skills.size() != 1) {
               list.focusItem(previousIndex);
               list.scrollBy(0, -scroll);
            } else {
               list.selectIndex(0);
            }

            LabelWidget skillPointsLabel;
            (skillPointsLabel = (LabelWidget)screen.getComponentById(21)).setText("" + player.getStat(5));
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Adds a group header and one row per skill of the given group, and adds nothing when the group
    * is empty. The auto-cast cell shows only for group 2, the default cell only for group 3, and
    * the upgrade button for all groups. All three are hidden for another player's character and
    * for a pet that is not the logged-in player's companion.
    */
   private static final void addSkillGroup(LabelWidget groupTemplate, LayoutContainer rowTemplate, ListMenu list, Player2 player, String title, byte group) {
      if (groupTemplate != null && rowTemplate != null && list != null && player != null) {
         // This needs AccountManager.player to be set, because getCompanion is called on it for
         // every kind-4 character.
         boolean otherPet = player.getKind() == 4 && player != AccountManager.player.getCompanion();
         boolean otherPlayer = player.getKind() == 3 && player != AccountManager.player;
         Vector skills;
         if ((skills = Player2.filterSkills(player.skills, group)) != null && skills.size() > 0) {
            LabelWidget header;
            (header = (LabelWidget)groupTemplate.copy()).setText(title);
            list.addChild(header);

            for(int i = 0; i < skills.size(); ++i) {
               Skill skill;
               if ((skill = (Skill)skills.elementAt(i)) != null) {
                  LayoutContainer row;
                  (row = (LayoutContainer)rowTemplate.copy()).setData(skill);
                  // A negative order means the skill is not in the auto-cast list.
                  int order = player.getAutoSkillOrder(skill.id);
                  LabelWidget nameLabel;
                  if ((nameLabel = (LabelWidget)row.findChild(3102)) != null) {
                     if (player.defaultSkillId == skill.id) {
                        new StringBuffer().append("(").append(TextTable.getText(158)).append(")").toString();
                     }

                     nameLabel.setText(skill.name + "(" + skill.getLevelText() + ")");
                  }

                  row.findChild(3103);
                  CountCell autoCell;
                  if ((autoCell = (CountCell)row.findChild(11022)) != null) {
                     autoCell.setVisible(!otherPet && group == 2);
                     // Example: order 2 gives a checked cell that shows 3; order -1 gives an
                     // unchecked cell that shows 0.
                     autoCell.setChecked(order >= 0);
                     autoCell.setCount(order + 1);
                     if (otherPlayer) {
                        autoCell.setVisible(false);
                     }
                  }

                  CountCell defaultCell;
                  if ((defaultCell = (CountCell)row.findChild(11039)) != null) {
                     defaultCell.setVisible(!otherPet && group == 3);
                     // The default cell is checked only for the skill whose id equals
                     // defaultSkillId.
                     defaultCell.setChecked(player.defaultSkillId == skill.id);
                     if (otherPlayer) {
                        defaultCell.setVisible(false);
                     }
                  }

                  Widget upgradeButton;
                  if ((upgradeButton = (LabelWidget)row.findChild(11020)) != null) {
                     upgradeButton.setVisible(!otherPet);
                     if (otherPlayer) {
                        upgradeButton.setVisible(false);
                     }
                  }

                  list.addChild(row);
               }
            }
         }

      }
   }

   /**
    * Fills the stat list. Each row's tag is the index into statDescriptions. Tags 0 and 1 appear
    * only on screen 127, tag 2 only for kind 3, tag 3 only for kinds 4 and 7, tags 4 to 16 and 31
    * always, and tags 17 to 30 when the value is positive or showAll is set. Rows do not follow
    * tag order (tag 30 comes after tag 20), which is fine because descriptions are looked up by
    * tag, not by position.
    */
   private static final void showStatList(MenuScreen screen, Player2 player) {
      ListMenu list;
      if ((list = (ListMenu)screen.getComponentById(35)) == null) {
         MenuScreen source = MenuScreen.createScreen(31);
         list = (ListMenu)source.getComponentById(35);
         screen.addComponent(list);
         screen.addComponent(source.getComponentById(36));
      }

      screen.getBody().addChild(list);
      list.clear();
      LayoutContainer template = (LayoutContainer)screen.getComponentById(36);
      if (screen.getIndex() == 127) {
         addTaggedRow(list, template, new Integer(0), "HP T\u1ed1i \u0110a", "" + player.getStat(29));
         addTaggedRow(list, template, new Integer(1), "MP T\u1ed1i \u0110a", "" + player.getStat(30));
      }

      if (player.getKind() == 3) {
         addTaggedRow(list, template, new Integer(2), "C\u1ea5p Th\u1ea7n K\u00ec ", GameUtils.fillPlaceholder(TextTable.getText(177), "" + player.getStat(118)));
      }

      if (player.getKind() == 4 || player.getKind() == 7) {
         String states;
         // An empty innate-state text is replaced by the none label, so the row is never blank.
         if (MathUtil.isEmpty(states = ((Pet)player).describeInnateStates(true, 3, false))) {
            states = "Kh\u00f4ng";
         }

         addTaggedRow(list, template, new Integer(3), "Tr\u1ea1ng th\u00e1i b\u1ea9m sinh", states);
      }

      addTaggedRow(list, template, new Integer(4), "T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n", "" + player.getStat(31));
      // The label depends on whether a weapon is held; the value is the range from stat 33 to stat
      // 34.
      addTaggedRow(list, template, new Integer(5), player.hasWeapon() ? "S.Th\u01b0\u01a1ng V\u0169 Kh\u00ed" : "L\u1ef1c T\u1ea5n C\u00f4ng", player.getStat(33) + "~" + player.getStat(34));
      addTaggedRow(list, template, new Integer(6), "L\u1ea7n T\u1ea5n C\u00f4ng", "" + player.getStat(35));
      addTaggedRow(list, template, new Integer(7), "L\u1ef1c Ch\u00e9m", "" + player.getStat(36));
      addTaggedRow(list, template, new Integer(8), "L\u1ef1c \u0110\u00e2m", "" + player.getStat(37));
      addTaggedRow(list, template, new Integer(9), "Ma C\u00f4ng", "" + player.getStat(38));
      addTaggedRow(list, template, new Integer(10), "Ph\u00f2ng Ch\u00e9m", "" + player.getStat(39));
      addTaggedRow(list, template, new Integer(11), "Ph\u00f2ng \u0110\u00e2m", "" + player.getStat(40));
      addTaggedRow(list, template, new Integer(12), "Ma Th\u1ee7", "" + player.getStat(41));
      addTaggedRow(list, template, new Integer(13), "N\u00e9 Tr\u00e1nh", "" + player.getStat(42));
      addTaggedRow(list, template, new Integer(14), "Chu\u1ea9n V\u1eadt L\u00fd", "" + player.getStat(43));
      addTaggedRow(list, template, new Integer(15), "Chu\u1ea9n Ma Ph\u00e1p", "" + player.getStat(44));
      addTaggedRow(list, template, new Integer(16), "\u0110i\u1ec3m Ch\u00ed M\u1ea1ng", "" + player.getStat(45));
      // Above a stat value of 10 at id 106 every row is listed, otherwise only non-zero ones.
      boolean showAll = player.getStat(106) > 10;
      // The same value variable is reused for each optional row, always read just before its
      // check.
      int value = player.getStat(48);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(17), "Kh\u00e1ng Tr\u1ea1ng Th\u00e1i", value + "");
      }

      value = player.getStat(49);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(18), "Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng", value + "");
      }

      value = player.getStat(51);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(19), "\u0110\u1ee1 \u0110\u00f2n", value + "");
      }

      value = player.getStat(52);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(20), "Ph\u00e1 Gi\u00e1p", value + "");
      }

      value = player.getStat(53);
      if (showAll || value > 0) {
         // Tag 30 is added here, between 20 and 25, but still picks template 30 and the insight
         // value.
         addTaggedRow(list, template, new Integer(30), "Th\u1ea5u R\u00f5", "" + value);
      }

      value = player.getStat(54);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(25), "Thu\u1eabn Ph\u00e1p L\u1ef1c", "" + value);
      }

      value = player.getStat(55);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(26), "Ph\u1ea3n K\u00edch", "" + value);
      }

      value = player.getStat(56);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(27), "Ph\u1ea3n Ma", "" + value);
      }

      value = player.getStat(57);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(28), "H\u00fat HP", "" + value);
      }

      value = player.getStat(58);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(29), "H\u00fat MP", "" + value);
      }

      value = player.getStat(59);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(21), "Xuy\u00ean Ma Ph\u00e1p", "" + value);
      }

      value = player.getStat(46);
      if (showAll || value > 0) {
         // Only this row adds a percent sign to its value.
         addTaggedRow(list, template, new Integer(22), "\u00c9p Chu\u1ea9n X\u00e1c", value + "%");
      }

      value = player.getStat(60);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(23), "T\u1ef1 H\u1ed3i HP", "" + value);
      }

      value = player.getStat(61);
      if (showAll || value > 0) {
         addTaggedRow(list, template, new Integer(24), "T\u1ef1 H\u1ed3i MP", "" + value);
      }

      // Tag 31 is added whatever its value, so the list always ends with this row.
      value = player.getStat(250);
      addTaggedRow(list, template, new Integer(31), "H\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng", value + "");
      // Selecting the first row gives showStatDescription a selected row to read.
      list.selectIndex(0);
      screen.centerRoot();
   }

   /**
    * Adds an untagged row. Such rows get no marker and return null from getData.
    */
   private static final void addRow(ListMenu list, LayoutContainer template, String label, String value) {
      addTaggedRow(list, template, null, label, value);
   }

   /**
    * Copies the row template and sets name child 3102 and value child 3103 when present, then
    * stores the tag as the row data. A null template adds nothing. Example: tag 34 gives offset 2,
    * so the name gets marker 2 with flag 4096, while tag 31 gives offset -1 and no marker.
    */
   private static final void addTaggedRow(ListMenu list, LayoutContainer template, Object tag, String label, String value) {
      if (template == null) {
         return;
      }

      LayoutContainer row;
      LabelWidget nameLabel;
      if ((nameLabel = (LabelWidget)(row = (LayoutContainer)template.copy()).findChild(3102)) != null) {
         nameLabel.setText(label);
         int offset;
         // Tags 32..37 mark currency rows and get a matching marker.
         if (tag != null && tag instanceof Integer && (offset = (Integer)tag - 32) >= 0 && offset <= 5) {
            nameLabel.setMarker((byte)offset, 4096);
         }
      }

      LabelWidget valueLabel;
      if ((valueLabel = (LabelWidget)row.findChild(3103)) != null) {
         valueLabel.setText(value);
      }

      // The tag becomes the row data that showStatDescription unboxes as its index.
      row.setData(tag);
      list.addChild(row);
   }

   /**
    * Redraws the attribute and companion panels of a screen for a character. The edit arrays come
    * from the screen's handler when it is an AttributePoints; full also redraws names, levels and
    * base values; attachPanels adds the layout's panels to the body first. HP and MP are redrawn
    * on every call. Exceptions are caught, so a missing or mistyped widget silently ends the
    * redraw.
    */
   public static final void refreshAttributes(MenuScreen screen, Player2 player, boolean full, boolean companion, boolean attachPanels) {
      try {
         Callback handler = screen.getHandler();
         int[] points = null;
         short[] raw = null;
         // Taking the arrays from the screen's handler, not from a parameter, lets this static
         // method color the rows for whichever instance is editing.
         if (handler != null && handler instanceof AttributePoints) {
            points = ((AttributePoints)handler).points;
            raw = ((AttributePoints)handler).raw;
         }

         Pet pet = null;
         Creature creature = null;
         if (player instanceof Pet) {
            pet = (Pet)player;
         } else if (player instanceof Creature) {
            creature = (Creature)player;
         }

         // The companion and regular layouts add different panel groups, matching those showDetail
         // removes.
         if (attachPanels) {
            LayoutContainer body = screen.getBody();
            if (companion) {
               body.addChild(screen.getComponentById(55));
               body.addChild(screen.getComponentById(58));
               body.addChild(screen.getComponentById(59));
            } else {
               body.addChild(screen.getComponentById(3));
               body.addChild(screen.getComponentById(5));
               body.addChild(screen.getComponentById(4));
            }

            screen.centerRoot();
         }

         if (full) {
            LabelWidget levelLabel;
            if ((levelLabel = (LabelWidget)screen.getComponentById(50)) != null) {
               levelLabel.setText("" + player.getLevel());
            }

            LabelWidget idLabel;
            if ((idLabel = (LabelWidget)screen.getComponentById(51)) != null) {
               idLabel.setText(player.getIdString(false));
            }

            LabelWidget titleLabel;
            if ((titleLabel = (LabelWidget)screen.getComponentById(1)) != null) {
               titleLabel.setText(player.getName() + " " + GameUtils.fillPlaceholder(TextTable.getText(177), player.getLevel() + "") + "(ID:" + player.getIdString(false) + ")");
            }

            LabelWidget jobLabel;
            if ((jobLabel = (LabelWidget)screen.getComponentById(91)) != null) {
               jobLabel.setText(GameUtils.fillPlaceholder(TextTable.getText(177), player.getLevel() + "") + GameTables.jobName(player.getJob()));
            }

            LabelWidget rankLabel;
            if ((rankLabel = (LabelWidget)screen.getComponentById(92)) != null) {
               rankLabel.setText(GameUtils.fillPlaceholder(TextTable.getText(177), player.getRank() + ""));
            }
         }

         LabelWidget nameLabel;
         if ((nameLabel = (LabelWidget)screen.getComponentById(52)) != null) {
            nameLabel.setText(player.getName());
         }

         LabelWidget hpLabel;
         if ((hpLabel = (LabelWidget)screen.getComponentById(9)) != null) {
            hpLabel.setText(player.getStat(2) + "/" + player.getStat(29));
         }

         ProgressBar hpBar;
         if ((hpBar = (ProgressBar)screen.getComponentById(8)) != null) {
            // setValues takes the maximum first and then the current value, as the labels above
            // (current/maximum) and the potential bar's cap of 10 show.
            hpBar.setValues(player.getStat(29), player.getStat(2));
         }

         LabelWidget mpLabel;
         if ((mpLabel = (LabelWidget)screen.getComponentById(11)) != null) {
            mpLabel.setText(player.getStat(3) + "/" + player.getStat(30));
         }

         ProgressBar mpBar;
         if ((mpBar = (ProgressBar)screen.getComponentById(10)) != null) {
            mpBar.setValues(player.getStat(30), player.getStat(3));
         }

         if (full) {
            LabelWidget expLabel;
            if ((expLabel = (LabelWidget)screen.getComponentById(13)) != null) {
               expLabel.setText(player.getStat(0) + "/" + player.getStat(1));
            }

            ProgressBar expBar;
            if ((expBar = (ProgressBar)screen.getComponentById(12)) != null) {
               expBar.setValues(player.getStat(1), player.getStat(0));
            }
         }

         if (full) {
            LabelWidget jobLabel;
            if ((jobLabel = (LabelWidget)screen.getComponentById(15)) != null) {
               jobLabel.setText(GameTables.jobName(player.getJob()));
            }

            // The companion branch fills pet fields and creature fields separately; a character
            // that is neither gets only the shared labels.
            if (companion) {
               if (pet != null) {
                  boolean composeMode = screen.getType() == 4;
                  LabelWidget levelLabel;
                  if ((levelLabel = (LabelWidget)screen.getComponentById(62)) != null) {
                     levelLabel.setText("" + pet.getStat(83));
                  }

                  LabelWidget typeLabel;
                  if ((typeLabel = (LabelWidget)screen.getComponentById(64)) != null) {
                     typeLabel.setText(GameTables.petTypeName((byte)pet.getStat(82), true));
                  }

                  LabelWidget valueLabel;
                  if ((valueLabel = (LabelWidget)screen.getComponentById(66)) != null) {
                     // In compose mode a pet not owned by the logged-in player shows its listed
                     // value instead of getValue.
                     if (composeMode && (pet.owner == null || pet.owner != AccountManager.player)) {
                        valueLabel.setText(pet.listedValue + "");
                     } else {
                        valueLabel.setText(pet.getValue() + "");
                     }
                  }

                  ProgressBar potentialBar;
                  if ((potentialBar = (ProgressBar)screen.getComponentById(6)) != null) {
                     potentialBar.setValues(10, pet.potential);
                  }

                  ProgressBar aptitudeBar;
                  if ((aptitudeBar = (ProgressBar)screen.getComponentById(80)) != null) {
                     aptitudeBar.setValues(100, pet.aptitude);
                  }

                  ProgressBar growthBar;
                  if ((growthBar = (ProgressBar)screen.getComponentById(81)) != null) {
                     growthBar.setValues(100, pet.growth);
                  }

                  LabelWidget aptitudeRandom;
                  if ((aptitudeRandom = (LabelWidget)screen.getComponentById(83)) != null) {
                     // An aptitude of -1 in compose mode shows the random label; otherwise that
                     // label is hidden.
                     if (pet.aptitude == -1 && composeMode) {
                        aptitudeRandom.setVisible(true);
                        aptitudeRandom.setText("Ng\u1eabu nhi\u00ean");
                     } else {
                        aptitudeRandom.setVisible(false);
                     }
                  }

                  LabelWidget growthRandom;
                  if ((growthRandom = (LabelWidget)screen.getComponentById(84)) != null) {
                     if (pet.growth == -1 && composeMode) {
                        growthRandom.setVisible(true);
                        growthRandom.setText("Ng\u1eabu nhi\u00ean");
                     } else {
                        growthRandom.setVisible(false);
                     }
                  }

                  LabelWidget gradeLabel;
                  if ((gradeLabel = (LabelWidget)screen.getComponentById(82)) != null) {
                     // A positive grade sets marker flag 16384, and a zero grade clears it.
                     if (pet.getGrade() > 0) {
                        gradeLabel.setMarker(pet.getGrade(), 16384);
                     } else {
                        gradeLabel.setFlag(16384, false);
                     }
                  }
               }

               if (creature != null) {
                  ScrollList description;
                  if ((description = (ScrollList)screen.getComponentById(71)) != null) {
                     description.setText(creature.getDescription());
                  }

                  ProgressBar loyaltyBar;
                  if ((loyaltyBar = (ProgressBar)screen.getComponentById(74)) != null) {
                     loyaltyBar.setValues(100, creature.loyalty);
                  }

                  LabelWidget typeLabel;
                  if ((typeLabel = (LabelWidget)screen.getComponentById(70)) != null) {
                     typeLabel.setText(GameTables.mercenaryTypeName(creature.typeId));
                  }

                  LabelWidget rankLabel;
                  if ((rankLabel = (LabelWidget)screen.getComponentById(65)) != null) {
                     rankLabel.setText(GameTables.mercenaryRankName(creature.rankId));
                  }

                  LabelWidget statusLabel;
                  // Status is skipped for temporary creatures and is worded differently when the
                  // parent screen is type 0.
                  if ((statusLabel = (LabelWidget)screen.getComponentById(66)) != null && !creature.isTemporary()) {
                     byte parentType = -1;
                     if (screen.getParent() != null) {
                        parentType = screen.getParent().getType();
                     }

                     statusLabel.setText(creature.getStatusText(parentType == 0));
                  }

                  CameraBlock ownerView;
                  if ((ownerView = (CameraBlock)screen.getComponentById(73)) != null && !creature.isTemporary()) {
                     Unit owner = creature.getCompanion();
                     ownerView.setAnimation(owner != null ? owner.getAvatar(false) : null);
                  }

                  ListMenu parentList;
                  // Makes sure the list holding the owner view has a selection.
                  if (ownerView != null && ((parentList = ownerView.getParentList()) != null && parentList.selected == null)) {
                     parentList.selectIndex(0);
                  }
               }
            } else {
               LabelWidget expLabel;
               if ((expLabel = (LabelWidget)screen.getComponentById(14)) != null) {
                  expLabel.setText(GameTables.formatAmount((int)player.getExp()));
               }

               LabelWidget guildLabel;
               if ((guildLabel = (LabelWidget)screen.getComponentById(16)) != null) {
                  guildLabel.setText(player.getGuildName());
               }

               LabelWidget countryLabel;
               if ((countryLabel = (LabelWidget)screen.getComponentById(17)) != null) {
                  countryLabel.setText(player.getCountryName());
               }
            }
         }

         LabelWidget freePointsLabel;
         // Widget 6 shows the free-point pool only outside the companion layout; in that layout id
         // 6 is the potential bar.
         if (!companion && (freePointsLabel = (LabelWidget)screen.getComponentById(6)) != null) {
            freePointsLabel.setText("" + player.getStat(4));
         }

         if (!companion) {
            Widget confirmButton;
            if ((confirmButton = (LabelWidget)screen.getComponentById(44)) != null) {
               // The confirm button shows only while an edit is pending, and stays hidden when the
               // handler is not an AttributePoints.
               confirmButton.setVisible(hasChanges(points, raw));
            }

            LayoutContainer rows = (ListMenu)screen.getComponentById(4);
            // baseColor is taken from the value label of child 0 and used as the unchanged color
            // of every row. If child 0 is not a MenuPanel it stays -1.
            int baseColor = -1;

            for(int i = 0; i < rows.childCount(); ++i) {
               Widget child;
               if ((child = rows.childAt(i)) != null && child instanceof MenuPanel) {
                  MenuPanel row = (MenuPanel)child;
                  String name;
                  short base;
                  int stat;
                  short original;
                  int current;
                  // Row ids 24 to 28 map to raw and points indices 0 to 4 and to stat ids 6 to 10.
                  // Example: row 26 is agility, stat 8, index 2. Other children are skipped.
                  switch(child.getId()) {
                  case 24:
                     name = "S\u1ee9c";
                     base = player.strength;
                     stat = 6;
                     original = raw[0];
                     current = points[0];
                     break;
                  case 25:
                     name = "Th\u1ec3";
                     base = player.constitution;
                     stat = 7;
                     original = raw[1];
                     current = points[1];
                     break;
                  case 26:
                     name = "Nhanh";
                     base = player.agility;
                     stat = 8;
                     original = raw[2];
                     current = points[2];
                     break;
                  case 27:
                     name = "Tr\u00ed";
                     base = player.intelligence;
                     stat = 9;
                     original = raw[3];
                     current = points[3];
                     break;
                  case 28:
                     name = "C\u1ea3m";
                     base = player.perception;
                     stat = 10;
                     original = raw[4];
                     current = points[4];
                     break;
                  default:
                     continue;
                  }

                  // Name, base value and stat id are written only on a full refresh; the stat id
                  // is what changePoint reads from the selected row.
                  if (full) {
                     LabelWidget rowName;
                     if ((rowName = (LabelWidget)row.findChild(43)) != null) {
                        rowName.setText(name);
                     }

                     LabelWidget rowValue;
                     if ((rowValue = (LabelWidget)row.findChild(41)) != null) {
                        rowValue.setText(Player2.formatStat(base, player.getStat(stat)));
                     }

                     row.setData(new Integer(stat));
                  }

                  LabelWidget valueLabel;
                  if (i == 0 && (valueLabel = (LabelWidget)row.findChild(41)) != null) {
                     baseColor = valueLabel.color;
                  }

                  // Child 42 shows the edited value colored against the loaded one. Example:
                  // loaded 5 and edited 7 shows 7 in green.
                  setColoredValue((LabelWidget)row.findChild(42), current, original, baseColor);
               }
            }
         } else {
            // The companion layout shows the five attributes as plain labels, with no edit
            // columns.
            LabelWidget strengthLabel;
            if ((strengthLabel = (LabelWidget)screen.getComponentById(24)) != null) {
               strengthLabel.setText(Player2.formatStat(player.strength, player.getStat(6)));
            }

            LabelWidget constitutionLabel;
            if ((constitutionLabel = (LabelWidget)screen.getComponentById(25)) != null) {
               constitutionLabel.setText(Player2.formatStat(player.constitution, player.getStat(7)));
            }

            LabelWidget agilityLabel;
            if ((agilityLabel = (LabelWidget)screen.getComponentById(26)) != null) {
               agilityLabel.setText(Player2.formatStat(player.agility, player.getStat(8)));
            }

            LabelWidget intelligenceLabel;
            if ((intelligenceLabel = (LabelWidget)screen.getComponentById(27)) != null) {
               intelligenceLabel.setText(Player2.formatStat(player.intelligence, player.getStat(9)));
            }

            LabelWidget perceptionLabel;
            if ((perceptionLabel = (LabelWidget)screen.getComponentById(28)) != null) {
               perceptionLabel.setText(Player2.formatStat(player.perception, player.getStat(10)));
            }
         }

         CameraBlock avatar;
         // The avatar is redrawn only on a full refresh and never for a temporary creature.
         if (full && (avatar = (CameraBlock)screen.getComponentById(7)) != null && (creature == null || !creature.isTemporary())) {
            Animation appearance;
            avatar.setAnimation(Animation.prepare(appearance = player.getAppearance(), true));
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Fills detail screen 127 for one tab; -1 maps to 12702. The main tab shows avatar, equipment,
    * name, the attribute rows of list 12706 and, when not rebuilding, the selected card's text.
    * The other tabs reuse the stat, skill and info helpers. Panel 12708 and the tab list are then
    * moved to the end of the body and relaid out.
    */
   public static final void openCharacterDetail(MenuScreen screen, Object data, int tab, boolean rebuild) {
      if (screen == null) {
         return;
      }

      if (data == null) {
         return;
      }

      try {
         Player2 player = (Player2)data;
         screen.getBody().setData(player);
         if (tab == -1) {
            tab = 12702;
         }

         // Rebuilding detaches the main panel and the skill and list panels; the chosen tab adds
         // its own back.
         if (rebuild) {
            LayoutContainer body = screen.getBody();
            body.removeChild(screen.getComponentById(12708), false);
            body.removeChild(screen.getComponentById(37), false);
            body.removeChild(screen.getComponentById(35), false);
         }

         switch(tab) {
         case 12702: {
            CameraBlock avatar;
            if ((avatar = (CameraBlock)screen.getComponentById(33)) != null) {
               Animation appearance;
               avatar.setAnimation(Animation.prepare(appearance = player.getAppearance(), true));
            }

            MenuScreen.showEquipment(screen, player.equipment);
            try {
               LabelWidget nameLabel;
               if ((nameLabel = (LabelWidget)screen.getComponentById(12707)) != null) {
                  nameLabel.setText(player != null ? player.getName() + player.getIdString(true) : "");
               }

               Callback handler = screen.getHandler();
               int[] points = null;
               short[] raw = null;
               if (handler != null && handler instanceof AttributePoints) {
                  points = ((AttributePoints)handler).points;
                  raw = ((AttributePoints)handler).raw;
               }

               Widget confirmButton;
               if ((confirmButton = (LabelWidget)screen.getComponentById(44)) != null) {
                  confirmButton.setVisible(hasChanges(points, raw));
               }

               LayoutContainer rows = (ListMenu)screen.getComponentById(12706);
               int baseColor = -1;

               for(int i = 0; i < rows.childCount(); ++i) {
                  Widget child;
                  if ((child = rows.childAt(i)) != null && child instanceof MenuPanel) {
                     MenuPanel row = (MenuPanel)child;
                     String name;
                     short base;
                     int stat;
                     short original;
                     int current;
                     switch(child.getId()) {
                     case 24:
                        name = "S\u1ee9c";
                        base = player.strength;
                        stat = 6;
                        original = raw[0];
                        current = points[0];
                        break;
                     case 25:
                        name = "Th\u1ec3";
                        base = player.constitution;
                        stat = 7;
                        original = raw[1];
                        current = points[1];
                        break;
                     case 26:
                        name = "Nhanh";
                        base = player.agility;
                        stat = 8;
                        original = raw[2];
                        current = points[2];
                        break;
                     case 27:
                        name = "Tr\u00ed";
                        base = player.intelligence;
                        stat = 9;
                        original = raw[3];
                        current = points[3];
                        break;
                     case 28:
                        name = "C\u1ea3m";
                        base = player.perception;
                        stat = 10;
                        original = raw[4];
                        current = points[4];
                        break;
                     default:
                        continue;
                     }

                     if (rebuild) {
                        LabelWidget rowName;
                        if ((rowName = (LabelWidget)row.findChild(43)) != null) {
                           rowName.setText(name);
                        }

                        LabelWidget rowValue;
                        if ((rowValue = (LabelWidget)row.findChild(41)) != null) {
                           rowValue.setText(Player2.formatStat(base, player.getStat(stat)));
                        }

                        row.setData(new Integer(stat));
                     }

                     LabelWidget valueLabel;
                     if (i == 0 && (valueLabel = (LabelWidget)row.findChild(41)) != null) {
                        baseColor = valueLabel.color;
                     }

                     setColoredValue((LabelWidget)row.findChild(42), current, original, baseColor);
                  }
               }

               ListMenu cards;
               Object listener;
               // The card text is drawn only when not rebuilding, when list 30 exists and the
               // body's first listener is a Canvas2.
               if ((cards = screen.getEditField(30)) == null || rebuild || !((listener = screen.getBody().getListener(0)) instanceof Canvas2)) {
                  break;
               }

               Canvas2 canvas = (Canvas2)listener;
               Widget selected;
               if ((selected = cards.selected) == null) {
                  break;
               }

               Card card = (Card)selected.getData();
               int index;
               // Wrapping is off when the selected index is 3, 8, 9, 10 or 17, and on for every
               // other index.
               boolean wrap = (index = cards.selectedIndex) != 3 && index != 8 && index != 9 && index != 10 && index != 17;
               // A null card gives null text, which is passed on to both showText and parse.
               String text = card == null ? null : card.describeFull(player, canvas.getLineWidth(8), true);
               canvas.showText(text, selected, wrap, 2);
               canvas.setParsed(Canvas2.parse(text));
               break;
            } catch (Exception e) {
               break;
            }
         }
         case 12703:
            showStatList(screen, player);
            break;
         case 12704:
            ensureSkillPanel(screen);
            showSkillList(screen, player, true);
            break;
         case 12705:
            showInfoList(screen, player);
            break;
         default:
            break;
         }

         // Attach the panel of the chosen tab and move the tab list to the front.
         try {
            ListMenu tabs;
            if ((tabs = (ListMenu)screen.getComponentById(12701)) == null) {
               return;
            }

            if (tabs.selected == null) {
               tabs.selectIndex(0);
            }

            LayoutContainer body = screen.getBody();
            switch(tab) {
            case 12702: {
               Widget panel;
               if ((panel = screen.getComponentById(12708)) == null) {
                  screen.copyComponentsFrom(MenuScreen.createScreen(127));
                  panel = screen.getComponentById(12708);
               }

               // Removing before adding moves the panel to the end of the body even when it is
               // already attached.
               body.removeChild(panel, false);
               body.addChild(panel);
               break;
            }
            default:
               break;
            }

            // The tab list is moved after the panel and the body relaid out, so the tabs come
            // last.
            body.removeChild(tabs, false);
            body.addChild(tabs);
            body.relayoutAll();
         } catch (Exception ignored) {
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Assigns the static tables. The static initializer calls it, and it must be called again after
    * clears before any method that reads the tables runs.
    */
   public static void cinitclone() {
      pointLimits = new int[]{12, 2, 100};
      // Thirty-two templates, one per stat-row tag 0 to 31, matching descriptionRows entry for
      // entry.
      statDescriptions = new String[]{"HP:/c00FF00%U/p", "Ph\u00e1p l\u1ef1c:/c00FF00%U/p",
            "HP t\u1ed1i \u0111a:/c00FF00%U/p\nMP t\u1ed1i \u0111a:/c00FF00%U/p\nT\u0103ng t\u1ec9 l\u1ec7 r\u1edbt b\u1ea3o v\u1eadt (Bao g\u1ed3m qu\u00e1i r\u1edbt, b\u1ea3o r\u01b0\u01a1ng m\u1edf ra). T\u1ec9 l\u1ec7 r\u1edbt t\u0103ng theo c\u1ea5p th\u1ea7n k\u1ef3.\n\nGi\u1ea3m \u0111\u1ecbch th\u1ee7: \u0110\u1ee1 \u0110\u00f2n, Th\u1ea5u R\u00f5, Ph\u1ea3n K\u00edch, H\u1ed3i Ma Ph\u00e1p, Ph\u00f2ng Ch\u00e9m, Ph\u00f2ng Th\u1ee7 Ph\u00e1p Thu\u1eadt, Ph\u00f2ng \u0110\u00e2m, Ch\u00ed M\u1ea1ng, Chu\u1ea9n Ph\u00e1p Thu\u1eadt. C\u1ea5p th\u1ea7n k\u1ef3 c\u00e0ng cao hi\u1ec7u qu\u1ea3 c\u00e0ng r\u00f5 r\u00e0ng.",
            "%U",
            "T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n quy\u1ebft \u0111\u1ecbnh th\u1ee9 t\u1ef1 h\u00e0nh \u0111\u1ed9ng trong m\u1ed7i hi\u1ec7p \u0111\u1ea5u. Nhanh Nh\u1eb9n (L\u1edbn) v\u00e0 C\u1ea3m Tr\u00ed (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n.",
            "S\u00e1t th\u01b0\u01a1ng hi\u1ec7n t\u1ea1i/c00FF00%U/p, S\u00e1t Th\u01b0\u01a1ng V\u0169 Kh\u00ed c\u00e0ng cao, s\u00e1t th\u01b0\u01a1ng trong chi\u1ebfn \u0111\u1ea5u c\u00e0ng l\u1edbn.",
            "1 l\u1ec7nh t\u1ea5n c\u00f4ng c\u1ee7a b\u1ea1n, s\u1ebd t\u1ea5n c\u00f4ng m\u1ee5c ti\u00eau /c00FF00%U/p l\u1ea7n. T\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c, Ch\u00ed M\u1ea1ng m\u1ed7i l\u1ea7n s\u1ebd t\u00ednh \u0111\u1ed9c l\u1eadp. T\u1ed5ng l\u1ef1c c\u00f4ng/S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng + S\u00e1t Th\u01b0\u01a1ng V\u0169 Kh\u00ed = L\u1ef1c t\u1ea5n c\u00f4ng c\u1ee7a m\u1ed7i l\u1ea7n.",
            "Khi d\u00f9ng v\u0169 kh\u00ed, k\u0129 n\u0103ng lo\u1ea1i ch\u00e9m s\u1ebd d\u00f9ng L\u1ef1c Ch\u00e9m t\u00ednh s\u00e1t th\u01b0\u01a1ng. M\u1ee5c ti\u00eau d\u00f9ng Ph\u00f2ng Ch\u00e9m \u0111\u1ec3 t\u00ednh ph\u00f2ng th\u1ee7. S\u1ee9c M\u1ea1nh (L\u1edbn) v\u00e0 Nhanh Nh\u1eb9n (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng L\u1ef1c Ch\u00e9m.",
            "Khi d\u00f9ng v\u0169 kh\u00ed, k\u0129 n\u0103ng lo\u1ea1i \u0111\u00e2m s\u1ebd d\u00f9ng L\u1ef1c \u0110\u00e2m t\u00ednh s\u00e1t th\u01b0\u01a1ng. M\u1ee5c ti\u00eau d\u00f9ng Ph\u00f2ng \u0110\u00e2m t\u00ednh ph\u00f2ng th\u1ee7. S\u1ee9c M\u1ea1nh v\u00e0 Nhanh Nh\u1eb9n c\u00f3 th\u1ec3 t\u0103ng L\u1ef1c \u0110\u00e2m.",
            "Khi d\u00f9ng v\u0169 kh\u00ed, k\u0129 n\u0103ng lo\u1ea1i ma ph\u00e1p s\u1ebd d\u00f9ng Ma C\u00f4ng t\u00ednh s\u00e1t th\u01b0\u01a1ng. M\u1ee5c ti\u00eau d\u00f9ng Ma Th\u1ee7 t\u00ednh ph\u00f2ng th\u1ee7. Tr\u00ed L\u1ef1c (L\u1edbn) v\u00e0 C\u1ea3m Tr\u00ed (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng Ma C\u00f4ng.",
            "Khi ch\u1ecbu t\u1ea5n c\u00f4ng ch\u00e9m c\u00f9ng c\u1ea5p (/c00FF00%U/p) c\u1ee7a \u0111\u1ecbch, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng g\u00e2y ra cho b\u1ea1n. C\u1ea5p c\u1ee7a \u0111\u1ecbch c\u00e0ng cao, hi\u1ec7u \u1ee9ng gi\u1ea3m c\u00e0ng th\u1ea5p v\u00e0 ng\u01b0\u1ee3c l\u1ea1i. Th\u1ec3 L\u1ef1c (L\u1edbn) c\u00f3 th\u1ec3 t\u0103ng Ph\u00f2ng Ch\u00e9m.",
            "Khi ch\u1ecbu t\u1ea5n c\u00f4ng \u0111\u00e2m c\u00f9ng c\u1ea5p (/c00FF00%U/p) c\u1ee7a \u0111\u1ecbch, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng g\u00e2y ra cho b\u1ea1n. C\u1ea5p c\u1ee7a \u0111\u1ecbch c\u00e0ng cao, hi\u1ec7u \u1ee9ng gi\u1ea3m c\u00e0ng th\u1ea5p v\u00e0 ng\u01b0\u1ee3c l\u1ea1i. Th\u1ec3 L\u1ef1c (L\u1edbn) c\u00f3 th\u1ec3 t\u0103ng Ph\u00f2ng Ch\u00e9m.",
            "Khi ch\u1ecbu t\u1ea5n c\u00f4ng ma ph\u00e1p c\u00f9ng c\u1ea5p (/c00FF00%U /p) c\u1ee7a \u0111\u1ecbch, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng g\u00e2y ra cho b\u1ea1n. C\u1ea5p c\u1ee7a \u0111\u1ecbch c\u00e0ng cao, hi\u1ec7u \u1ee9ng gi\u1ea3m c\u00e0ng th\u1ea5p v\u00e0 ng\u01b0\u1ee3c l\u1ea1i. C\u1ea3m Tr\u00ed (L\u1edbn) v\u00e0 Tr\u00ed L\u1ef1c (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng Ma Th\u1ee7.",
            "N\u00e9 Tr\u00e1nh c\u00e0ng cao, t\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c c\u1ee7a \u0111\u1ecbch c\u00e0ng th\u1ea5p. Nhanh Nh\u1eb9n v\u00e0 C\u1ea3m Tr\u00ed c\u00f3 th\u1ec3 t\u0103ng N\u00e9 Tr\u00e1nh.",
            "Chu\u1ea9n V\u1eadt L\u00fd gi\u1ea3m N\u00e9 Tr\u00e1nh c\u1ee7a m\u1ee5c ti\u00eau b\u1eb1ng t\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c. Chu\u1ea9n V\u1eadt L\u00fd c\u00e0ng cao, t\u1ec9 l\u1ec7 tr\u00fang \u0111\u1ecbch c\u1ee7a t\u1ea5n c\u00f4ng v\u1eadt l\u00fd c\u00e0ng l\u1edbn.",
            "D\u00f9ng Ma C\u00f4ng t\u1ea5n c\u00f4ng \u0111\u1ecbch c\u00f9ng c\u1ea5p (/c00FF00%U/p), s\u1ebd c\u00f3 /c00FF00%U%/p  tr\u00fang k\u1ebb \u0111\u1ecbch. V\u00e0 Ma C\u00f4ng c\u1ee7a b\u1ea1n s\u1ebd t\u0103ng /c00FF00%U%/p.",
            "Khi t\u1ea5n c\u00f4ng \u0111\u1ecbch c\u00f9ng c\u1ea5p (/c00FF00%U/p), s\u1ebd c\u00f3 /c00FF00%U%/p g\u00e2y ra x2 s\u00e1t th\u01b0\u01a1ng ch\u00ed m\u1ea1ng.",
            "Khi b\u1ea1n ch\u1ecbu tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i, c\u00f3 /c00FF00%U%/p khi\u1ebfn tr\u1ea1ng th\u00e1i n\u00e0y v\u00f4 hi\u1ec7u. Khi hi\u1ec7p \u0111\u1ea5u k\u1ebft th\u00fac, c\u00f3 /c00FF00%U%/p h\u1ee7y b\u1ecf 1 tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i tr\u00ean ng\u01b0\u1eddi. C\u1ea3m Tr\u00ed (L\u1edbn) v\u00e0 Tr\u00ed L\u1ef1c (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng Kh\u00e1ng Tr\u1ea1ng Th\u00e1i.",
            "Khi ch\u1ecbu s\u00e1t th\u01b0\u01a1ng, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng. Khi g\u1eb7p gi\u1ea3m %HP, s\u1ebd gi\u1ea3m /c00FF00%U%/p hi\u1ec7u \u1ee9ng gi\u1ea3m tr\u1eeb. Cao nh\u1ea5t 70%.",
            "Khi ch\u1ecbu t\u1ea5n c\u00f4ng v\u1eadt l\u00fd c\u00f9ng c\u1ea5p (/c00FF00%U/p) c\u1ee7a \u0111\u1ecbch, s\u1ebd c\u00f3 /c00FF00%U%/p c\u01a1 h\u1ed9i \u0111\u1ee1 t\u1ea5n c\u00f4ng c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, t\u1ec9 l\u1ec7 \u0110\u1ee1 \u0110\u00f2n cao nh\u1ea5t l\u00e0 /c00FF0070%/p. \u0110\u1ee1 \u0111\u00f2n th\u00e0nh c\u00f4ng, s\u1ebd kh\u00f4ng ph\u1ea3i ch\u1ecbu s\u00e1t th\u01b0\u01a1ng. N\u1ebfu l\u1ea7n t\u1ea5n c\u00f4ng n\u00e0y, c\u00f3 nhi\u1ec1u l\u1ea7n t\u1ea5n c\u00f4ng, m\u1ed7i khi \u0111\u1ee1 \u0111\u00f2n th\u00e0nh c\u00f4ng s\u1ebd gi\u1ea3m 10% t\u1ec9 l\u1ec7 \u0110\u1ee1 \u0110\u00f2n.",
            "Khi t\u1ea5n c\u00f4ng v\u1eadt l\u00fd, b\u1ecf qua /c00FF00%U/p \u0111i\u1ec3m Ch\u00e9m v\u00e0 Ph\u00f2ng \u0110\u00e2m c\u1ee7a m\u1ee5c ti\u00eau.",
            "Khi t\u1ea5n c\u00f4ng ma ph\u00e1p, b\u1ecf qua /c00FF00%U/p \u0111i\u1ec3m Ma Th\u1ee7 c\u1ee7a m\u1ee5c ti\u00eau.",
            "Khi d\u00f9ng t\u1ea5n c\u00f4ng v\u1eadt l\u00fd, c\u00f3 /c00FF00%U%/p t\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c t\u1ea5t nhi\u00ean. T\u1ed1i \u0111a /c00FF00%U%/p.",
            "Tr\u01b0\u1edbc m\u1ed7i hi\u1ec7p \u0111\u1ea5u t\u1ef1 \u0111\u1ed9ng h\u1ed3i /c00FF00%U/p \u0111i\u1ec3m HP.",
            "Tr\u01b0\u1edbc m\u1ed7i hi\u1ec7p \u0111\u1ea5u t\u1ef1 \u0111\u1ed9ng h\u1ed3i /c00FF00%U/p \u0111i\u1ec3m MP.",
            "Thu\u1eabn Ph\u00e1p L\u1ef1c c\u00f3 th\u1ec3 tri\u1ec7t ti\u00eau b\u1ea5t c\u1ee9 s\u00e1t th\u01b0\u01a1ng v\u00e0 hi\u1ec7u \u1ee9ng b\u1ea5t l\u1ee3i n\u00e0o trong chi\u1ebfn \u0111\u1ea5u. M\u1ed7i khi tri\u1ec7t ti\u00eau 1 \u0111i\u1ec3m s\u00e1t th\u01b0\u01a1ng c\u1ea7n 1 \u0111i\u1ec3m Thu\u1eabn Ph\u00e1p L\u1ef1c v\u00e0 1\u0111i\u1ec3m MP. Khi MP kh\u00f4ng \u0111\u1ee7, Thu\u1eabn Ph\u00e1p L\u1ef1c v\u00f4 hi\u1ec7u.",
            "C\u00f3 /c00FF00%U%/p x\u00e1c su\u1ea5t t\u1ef1 \u0111\u1ed9ng ph\u1ea3n k\u00edch t\u1ea5n c\u00f4ng lo\u1ea1i v\u1eadt l\u00fd, khi\u1ebfn /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng ph\u1ea3n th\u01b0\u01a1ng l\u1ea1i cho k\u1ebb t\u1ea5n c\u00f4ng. T\u1ed1i \u0111a c\u00f3 th\u1ec3 ph\u1ea3n k\u00edch 70% s\u00e1t th\u01b0\u01a1ng.",
            "C\u00f3 /c00FF00%U%/p x\u00e1c su\u1ea5t t\u1ef1 \u0111\u1ed9ng ph\u1ea3n k\u00edch t\u1ea5n c\u00f4ng lo\u1ea1i ma ph\u00e1p, khi\u1ebfn /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng ph\u1ea3n th\u01b0\u01a1ng l\u1ea1i cho k\u1ebb t\u1ea5n c\u00f4ng. T\u1ed1i \u0111a c\u00f3 th\u1ec3 ph\u1ea3n k\u00edch 70% s\u00e1t th\u01b0\u01a1ng.",
            "Khi g\u00e2y s\u00e1t th\u01b0\u01a1ng cho m\u1ee5c ti\u00eau, t\u1ef1 h\u1ed3i ph\u1ee5c HP t\u01b0\u01a1ng \u0111\u01b0\u01a1ng /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng.",
            "Khi g\u00e2y s\u00e1t th\u01b0\u01a1ng cho m\u1ee5c ti\u00eau, t\u1ef1 h\u1ed3i ph\u1ee5c MP t\u01b0\u01a1ng \u0111\u01b0\u01a1ng /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng.",
            "C\u00f3 /c00FF00%U%/p x\u00e1c su\u1ea5t v\u00f4 hi\u1ec7u hi\u1ec7u \u1ee9ng t\u1ea5n c\u00f4ng ma ph\u00e1p, ph\u00f9 ch\u00fa g\u00e2y ra cho b\u1ea1n.Th\u1ea5u r\u00f5 ph\u00e1p thu\u1eadt c\u1ea7n ti\u00eau hao \u0111i\u1ec3m MP \u0111\u1ed1i ph\u01b0\u01a1ng d\u00f9ng ma ph\u00e1p. MP kh\u00f4ng \u0111\u1ee7 s\u1ebd kh\u00f4ng th\u1ec3 thi tri\u1ec3n.",
            "Mi c\u00f3 th\u1ec3 gi\u1ea3m /c00FF00%U/p l\u1ea7n s\u00e1t th\u01b0\u01a1ng t\u1ea5n c\u00f4ng. Ch\u00fa \u00fd, h\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng kh\u00f4ng th\u1ec3 l\u00e0m m\u1ea5t \u0111i c\u00e1c tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i kh\u00e1c ngo\u00e0i s\u00e1t th\u01b0\u01a1ng"};
      // Seventeen templates, one per info-list position, matching infoRows and the row order of
      // showInfoList.
      infoTexts = new String[]{"Ti\u1ec1n hi\u1ec7n t\u1ea1i /cFFFF00%U/p\n V\u00e0ng c\u00f3 th\u1ec3 tri tr\u1ea3 ph\u00ed d\u1ecbch v\u1ee5 t\u0103ng th\u00eam, c\u00f3 th\u1ec3 thay th\u1ebf Kim Di\u1ec7p \u0111\u1ec3 chi tr\u1ea3. V\u00e0ng c\u00f3 \u0111\u01b0\u1ee3c khi n\u1ea1p th\u1ebb.",
            "Ti\u1ec1n hi\u1ec7n t\u1ea1i/c9acaff%U/p\n Kim Di\u1ec7p l\u00e0 ti\u1ec1n kh\u00f3a, kh\u00f4ng th\u1ec3 giao d\u1ecbch, c\u00f3 th\u1ec3 d\u00f9ng mua \u0111\u1ea1o c\u1ee5 t\u0103ng \u0111i\u1ec3m kh\u00f3a. Kim Di\u1ec7p nh\u1eadn \u0111\u01b0\u1ee3c khi l\u00e0m nhi\u1ec7m v\u1ee5 v\u00e0 n\u1ea1p ti\u1ec1n.",
            "Ti\u1ec1n hi\u1ec7n t\u1ea1i/cc45712%U/p\n \u0110\u1ed3ng l\u00e0 ti\u1ec1n game, d\u00f9ng \u0111\u1ec3 mua c\u00e1c lo\u1ea1i \u0111\u1ea1o c\u1ee5. \u0110\u1ed3ng c\u00f3 \u0111\u01b0\u1ee3c khi l\u00e0m nhi\u1ec7m v\u1ee5, qu\u00e1i \u0111\u00e1nh r\u01a1i.",
            "V\u00e0o th\u1eddi gian ch\u1ec9 \u0111\u1ecbnh c\u1ee7a m\u1ed7i ng\u00e0y c\u00f3 th\u1ec3 tham gia ph\u00f3 b\u1ea3n \u0111o\u00e0n \u0111\u1ed9i, nh\u1eadn \u0110i\u1ec3m Vinh D\u1ef1.",
            "V\u00e0o th\u1eddi gian ch\u1ec9 \u0111\u1ecbnh m\u1ed7i ng\u00e0y tham gia \u0110\u1ea5u Tr\u01b0\u1eddng thi \u0111\u1ea5u c\u00f9ng ng\u01b0\u1eddi ch\u01a1i kh\u00e1c, th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c \u0110i\u1ec3m Thi \u0110\u1ea5u.",
            "H\u00e0ng ng\u00e0y v\u00e0o \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng khi\u00eau chi\u1ebfn th\u1ee7 v\u1ec7, chi\u1ebfn th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c \u0110i\u1ec3m Khi\u00eau Chi\u1ebfn.",
            "Khi nh\u00e2n v\u1eadt /c00FF00 c\u1ee7a b\u1ea1n max level/p, to\u00e0n b\u1ed9 EXP b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c s\u1ebd chuy\u1ec3n th\u00e0nh EXP Th\u1ea7n K\u00ec. D\u00f9ng EXP Th\u1ea7n K\u00ec th\u0103ng C\u1ea5p Th\u1ea7n K\u00ec.C\u1ea5p Th\u1ea7n K\u00ec /c00FF00t\u0103ng thu\u1ed9c t\u00ednh chi\u1ebfn \u0111\u1ea5u c\u1ee7a b\u1ea1n/p, gi\u00fap b\u1ea1n chi\u1ebfm \u01b0u th\u1ebf trong chi\u1ebfn \u0111\u1ea5u; t\u0103ng C\u1ea5p Th\u1ea7n K\u00ec c\u00f2n c\u00f3 th\u1ec3 /c00FF00t\u0103ng t\u1ec9 l\u1ec7 r\u1edbt b\u1ea3o c\u1ee7a qu\u00e1i v\u1eadt/p, v\u00e0 /c00FF00t\u0103ng t\u1ec9 l\u1ec7 r\u1edbt c\u1ef1c ph\u1ea9m c\u1ee7a b\u1ea3o r\u01b0\u01a1ng /p.",
            "%U", "D\u00f9ng \u0111\u1ea1o c\u1ee5 m\u1edf r\u1ed9ng kho c\u00f3 th\u1ec3 t\u0103ng \u00f4 kho.",
            "T\u1ed5ng s\u1ed1 qu\u00e1i ti\u00eau di\u1ec7t t\u1edbi gi\u1edd.",
            "S\u1ed1 l\u1ea7n quy\u1ebft \u0111\u1ea5u th\u1eafng.",
            "T\u1ec9 l\u1ec7 quy\u1ebft \u0111\u1ea5u th\u1eafng.",
            "B\u1ea1n \u0111\u1eddi \nPhu th\u00ea \u0111\u1ed3ng th\u1eddi online c\u00f3 th\u1ec3 nh\u1eadn 1.1 exp\nPhu th\u00ea d\u1ecbch chuy\u1ec3n qua l\u1ea1i kh\u00f4ng c\u1ea7n d\u00f9ng \u0111\u00e1 d\u1ecbch chuy\u1ec3n",
            "Ng\u01b0\u1eddi ch\u01a1i ch\u1ec9 c\u00f3 th\u1ec3 tr\u1edf th\u00e0nh \u0111\u1ec7 t\u1eed ho\u1eb7c s\u01b0 ph\u1ee5 (c\u00f3 th\u1ec3 nh\u1eadn 5 \u0111\u1ec7 t\u1eed). Khi quan h\u1ec7 duy tr\u00ec 3 ng\u00e0y tr\u1edf l\u00ean, s\u01b0 ph\u1ee5 c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c Kim Di\u1ec7p c\u1ee7a 5% s\u1ed1 ti\u1ec1n \u0111\u1ec7 t\u1eed n\u1ea1p. \u0110\u1ec7 t\u1eed c\u1ea5p 40 ho\u1eb7c cao h\u01a1n c\u1ea5p s\u01b0 ph\u1ee5, s\u1ebd t\u1ef1 \u0111\u1ed9ng tho\u00e1t kh\u1ecfi quan h\u1ec7 s\u01b0 \u0111\u1ed3.",
            "/c00FF00%U/p",
            "Khi n\u01b0\u1edbc li\u00ean minh x\u1ea3y ra qu\u1ed1c chi\u1ebfn, b\u1ea1n c\u00f3 th\u1ec3 xin v\u00e0o vi\u1ec7n qu\u00e2n, gi\u00fap n\u01b0\u1edbc li\u00ean minh t\u00e1c chi\u1ebfn!",
            "Khi tra album c\u1ee7a ng\u01b0\u1eddi kh\u00e1c, c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng y\u00eau th\u1ea7m!"};
   }

   /**
    * Drops the static tables. Until cinitclone runs again, computeCost and the description methods
    * fail on the null arrays.
    */
   public static void clears() {
      pointLimits = null;
      statDescriptions = null;
      infoTexts = null;
   }
}

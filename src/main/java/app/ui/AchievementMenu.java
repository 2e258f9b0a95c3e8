/*
 * Moves a battle target cursor over a two-row grid of slots and works out which units the chosen
 * slot would affect. Slot indexes are column * 2 + side, plus 20 when BitFlags.rowOf does not
 * return 1. onKey and moveCursor change screen.targetIndex through selectIndex. applyCandidate
 * looks up candidate slots in the layout, counts those valid for the current phase, stores them in
 * selection and sets the screen's auto mode from whether any were valid.
 */
package app.ui;

public final class AchievementMenu {
   GameItem detail;
   BattleView panel;
   private BattleScreen screen;
   private BitFlags layout;
   private byte key;
   private byte[] selection;
   SkillInfo filter;
/**
 * Set when the current target is selected again while the screen is in auto mode; callers read and
 * reset it through isDirty and setDirty.
 */
private boolean dirty;

public final byte[] getSelection() {
	return this.selection;
}

public final boolean isDirty() {
	return this.dirty;
}

public final void setDirty(boolean dirty) {
	this.dirty = dirty;
}

   public AchievementMenu(BattleScreen screen, byte key) {
      this.screen = screen;
      if (screen != null) {
         this.panel = screen.session;
         this.layout = screen.unitState;
      }

      this.key = key;
   }

   /**
    * First tries the current target, requiring at least one valid unit. If it has none, it selects
    * the slot the layout assigns to the active unit, or 0, this time without that requirement.
    */
   public final void confirm() {
      if (this.applyCandidate(this.screen.targetIndex, this.key, true) == 1) {
         return;
      }

      Player2 unit = this.screen.getActiveUnit();
      int slot = 0;
      if (this.screen != null && unit != null && this.layout != null) {
         slot = this.layout.get_slot(unit, this.key, false);
      }

      this.applyCandidate(slot, this.key, false);
   }

   /**
    * Directions 0 and 1 move the column and wrap around within the row's count. Directions 2 and 3
    * flip the side, and stepping past an edge switches rows and clamps the column to the new row's
    * count. For example, if rowOf(23) is not 1, 23 is column 1, side 1; direction 3 moves to
    * offset 0, side 0 and index 2.
    */
   private final void moveCursor(int direction) {
      byte current = this.screen.targetIndex;
      int row = BitFlags.rowOf(current);
      int offset = 0;
      int count;
      if (row == 1) {
         count = this.layout.wideCount;
      } else {
         count = this.layout.narrowCount;
         offset = 20;
      }

      int column = (current - offset) / 2;
      int side = (current - offset) % 2;
      switch(direction) {
      case 0:
         --column;
         if (column < 0) {
            column = count - 1;
         }
         break;
      case 1:
         ++column;
         if (column >= count) {
            column = 0;
         }
         break;
      case 2:
         --side;
         if (side < 0) {
            if (row == 1) {
               offset = 20;
               if (column >= this.layout.narrowCount) {
                  column = this.layout.narrowCount - 1;
               }
            } else {
               offset = 0;
               if (column >= this.layout.wideCount) {
                  column = this.layout.wideCount - 1;
               }
            }

            side = 1;
         }
         break;
      case 3:
         ++side;
         if (side >= 2) {
            if (row == 1) {
               offset = 20;
               if (column >= this.layout.narrowCount) {
                  column = this.layout.narrowCount - 1;
               }
            } else {
               offset = 0;
               if (column >= this.layout.wideCount) {
                  column = this.layout.wideCount - 1;
               }
            }

            side = 0;
         }
      }

      this.selectIndex((column << 1) + side + offset);
   }

   /**
    * Keys not listed here are ignored; key -7 resets the screen when the panel has flag 2048 and
    * otherwise builds the turn sequence.
    */
   public final void onKey(int key) {
      switch (key) {
         case -7:
            if (this.panel != null && this.panel.hasFlag(2048)) {
               this.screen.reset();
               return;
            }

            this.screen.buildTurnSequence();
            return;
         case 35:
            this.screen.showCharacterMenu();
            return;
         case 50:
            this.moveCursor(0);
            return;
         case 52:
            this.moveCursor(2);
            return;
         case 53:
            this.selectIndex(this.screen.targetIndex);
            return;
         case 54:
            this.moveCursor(3);
            return;
         case 56:
            this.moveCursor(1);
            return;
         default:
      }
   }

   /**
    * A new index is applied without the empty check; re-selecting the same index only marks the
    * menu dirty when auto mode is on.
    */
   public final void selectIndex(int index) {
      if (this.screen.targetIndex != index) {
         this.applyCandidate(index, this.key, false);
      } else {
         if (this.screen.autoMode) {
            this.dirty = true;
         }
      }

   }

   /**
    * Returns -1 when there is no active unit, or when checkEmpty is set and no candidate is valid;
    * otherwise it returns 1 after updating the target and selection. Key 35 uses the single slot
    * from findCandidate, and every other key uses the layout lookup by job, index and key. With no
    * layout there are no candidates, so hasTarget is false.
    */
   private int applyCandidate(int index, byte key, boolean checkEmpty) {
      Player2 active;
      if ((active = this.screen.getActiveUnit()) == null) {
         return -1;
      } else {
    	  int candidate = -1;
    	  byte[] candidates = null;
         if (this.layout != null) {
            if (key == 35) {
               if ((candidate = BitFlags.findCandidate(active)) >= 0) {
                  candidates = new byte[]{(byte)candidate};
               }
            } else {
               candidates = this.layout.lookup(active.jobId, index, key);
            }
         }

         boolean hasTarget;
         byte phase;
         int count;
         if (candidates == null) {
            hasTarget = false;
         } else {
             phase = this.screen.getPhase();
             count = 0;

            for(int i = 0; i < candidates.length; ++i) {
               byte slot = candidates[i];
               Player2 unit;
               Player2 other;
               if ((unit = this.layout.getItem(slot)) != null) {
                  // Phase 3 with an item counts unbound units, or every unit if the item has a
                  // special slot. Phase 2 with a skill requires the skill to be usable and the
                  // unit to lack flag 1 and be unbound unless the skill allows bound units. Phase
                  // 1 counts eligible units whose job differs from the active unit's. Other phases
                  // count everything, except that phase 5 also requires eligibility.
                  if (this.detail != null && phase == 3) {
                     count += !unit.isBound() || this.detail.hasSpecialSlot() ? 1 : 0;
                  } else if (this.filter != null && phase == 2) {
                     count += SkillInfo.canUse(this.screen.getActiveUnit(), this.filter, null) && !unit.hasFlag(1) && (!unit.isBound() || this.filter.allowsBound()) ? 1 : 0;
                  } else if (phase == 1) {
                     if (!BitFlags.isEligible(unit)) {
                        continue;
                     }

                     if ((other = this.screen.getActiveUnit()) == null || unit.jobId != other.jobId) {
                        ++count;
                     }
                  } else {
                     count += phase != 5 || BitFlags.isEligible(unit) ? 1 : 0;
                  }
               }
            }

            hasTarget = count > 0;
         }

         if (checkEmpty && !hasTarget) {
            return -1;
         } else {
            this.screen.setAutoMode(hasTarget);
            this.screen.targetIndex = (byte)index;
            this.selection = candidates;
            return 1;
         }
      }
   }
}

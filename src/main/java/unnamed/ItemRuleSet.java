/*
 * Holds an ordered list of AI rules parsed by read, each with a condition type and value, a label,
 * two candidate skills and a target code, all in parallel arrays. select takes the first rule
 * whose condition holds and whose chosen skill is absent or not of type 2, stores its target slot
 * in result and puts its label on the unit. selectSecondary takes the first rule with an
 * affordable type-2 skill. Targets are searched in slots 0 to teamSize*2 or 20 to 34, picked by
 * side through Battle.isTeamSide.
 */
package unnamed;

import java.util.Vector;

public final class ItemRuleSet {

   public short ruleId;
   private byte[] conditionTypes = null;
   private int[] conditionValues = null;
   private String[] labels = null;
   private Skill[] primaryActions = null;
   private Skill[] secondaryActions = null;
   private byte[] outcomes = null;
   /**
    * Target slot from the last select call: -1 when no rule fired or no target was found, and 100
    * for target code 16.
    */
   public byte result = 0;


   public final Skill select(Battle battle, PlayerUnit player) {
      if(this.conditionTypes == null || this.conditionTypes.length <= 0) {
         return null;
      } else {
         int count = this.conditionTypes.length;
         // Reset first so a miss does not leave the previous rule's target and label behind.
         this.result = -1;
         player.actionLabel = null;

         for(int i = 0; i < count; ++i) {
            Skill skill;
            // A rule with no skill still fires: result and label are set and null is returned.
            if(this.meetsCondition(battle, player, i) && ((skill = this.chooseAction(battle, i)) == null || skill.type != 2)) {
               this.result = this.handleAction(battle, player, i);
               player.actionLabel = this.labels[i];
               return skill;
            }
         }

         return null;
      }
   }

   public final Skill selectSecondary(Battle battle, PlayerUnit player) {
      if(this.conditionTypes == null || this.conditionTypes.length <= 0) {
         return null;
      } else {
         int count = this.conditionTypes.length;
         player.actionLabel = null;

         for(int i = 0; i < count; ++i) {
            Skill skill;
            // A type-2 skill fires only if its MP cost fits within stat 3 and hasEnoughHp passes;
            // result is left untouched.
            if(this.meetsCondition(battle, player, i) && (skill = this.chooseAction(battle, i)) != null && skill.type == 2 && skill.mpCost <= player.getStat(3) && skill.hasEnoughHp(player)) {
               player.actionLabel = this.labels[i];
               return skill;
            }
         }

         return null;
      }
   }

   /**
    * Unknown condition types fail. Types 1 and 2 compare stat 2 as a percentage of stat 29 against
    * the value; for example, 30 of 120 gives 25, which passes type 1 with value 30. Type 3 passes
    * with a value-in-100 chance, and type 4 passes once the battle round reaches the value.
    */
   private boolean meetsCondition(Battle battle, PlayerUnit player, int index) {
      int startIndex = 0;
      int endIndex = battle.teamSize << 1;
      int percent = 0;
      switch(this.conditionTypes[index]) {
      case 0:
         return true;
      case 1:
         if((percent = player.getStat(2) * 100 / player.getStat(29)) < this.conditionValues[index]) {
            return true;
         }
         break;
      case 2:
         if((percent = player.getStat(2) * 100 / player.getStat(29)) > this.conditionValues[index]) {
            return true;
         }
         break;
      case 3:
         if(battle.randomBelow(100) < this.conditionValues[index]) {
            return true;
         }
         break;
      case 4:
         if(this.conditionValues[index] <= battle.round) {
            return true;
         }
         break;
      case 5:
         // Types 5 and 6 switch to slots 20 to 34 under opposite isTeamSide results, so they count
         // opposite ranges; each passes when the count is at least the value.
         if(Battle.isTeamSide(player.slot)) {
            startIndex = 20;
            endIndex = 34;
         }

         if(this.conditionValues[index] <= battle.countInRange(startIndex, endIndex, false)) {
            return true;
         }
         break;
      case 6:
         if(!Battle.isTeamSide(player.slot)) {
            startIndex = 20;
            endIndex = 34;
         }

         if(this.conditionValues[index] <= battle.countInRange(startIndex, endIndex, false)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Both skill arrays must be non-empty. If one of the pair is null the other is returned,
    * possibly null; if both are set, a coin flip picks one.
    */
   private final Skill chooseAction(Battle battle, int index) {
      if(this.primaryActions != null && this.primaryActions.length > 0) {
         if(this.secondaryActions != null && this.secondaryActions.length > 0) {
            Skill primary = this.primaryActions[index];
            Skill secondary = this.secondaryActions[index];
            if(primary == null || secondary == null) {
               if(primary != null) {
                  return primary;
               }

               return secondary;
            } else {
               return (battle.random.nextInt() & 1) == 0?primary:secondary;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   // Resolves the target slot for the rule at the given index
   private byte handleAction(Battle battle, Player2 player, int index) {
      if(battle == null || player == null || MathUtil.isOutOfRange(index, this.outcomes)) {
         return -1;
      }

      byte mode;
      // Codes 1 to 6 and 7 to 10 search opposite ranges by stat, and 11 and 12 pick a random live
      // unit in those same ranges. 13 is the unit itself, 14 and 15 pick random units, and 16
      // returns the fixed value 100.
      switch(mode = this.outcomes[index]) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         return pickTarget(battle, player, mode, true);
      case 7:
      case 8:
      case 9:
      case 10:
         return pickTarget(battle, player, mode, false);
      case 11:
         return pickRandomSlot(battle, player, true);
      case 12:
         return pickRandomSlot(battle, player, false);
      case 13:
         return player.slot;
      case 14:
         return pickRandomReady(battle, player);
      case 15:
         return pickRandomOther(battle, player);
      case 16:
         return 100;
      default:
         return -1;
      }
   }

   /**
    * Takes slots 20 to 34 when the unit is not on the team side and keeps active units without
    * state 1. When none qualify it falls back to the range start, not -1.
    */
   private static byte pickRandomReady(Battle battle, Player2 player) {
      int startIndex = 0;
      int endIndex = battle.teamSize << 1;

      if(!Battle.isTeamSide(player.slot)) {
         startIndex = 20;
         endIndex = 34;
      }

      byte[] candidates = new byte[34];
      int count = 0;

      for(int i = startIndex; i < endIndex; ++i) {
         Player2 candidate;
         if((candidate = battle.getUnit(i)) != null && !candidate.hasState(1) && candidate.isActive() && !MathUtil.isOutOfRange(count, candidates)) {
            candidates[count] = candidate.slot;
            ++count;
         }
      }

      if(count <= 0) {
         return (byte)startIndex;
      } else if(count == 1) {
         return candidates[0];
      } else {
         int randomIndex;
         return MathUtil.isOutOfRange(randomIndex = battle.randomBetween(0, count - 1), candidates)?(byte)startIndex:candidates[randomIndex];
      }
   }

   /**
    * Scans all 34 slots (the char literal sizes the array at 34) for live units other than the
    * caller, and returns slot 0 when there are none.
    */
   public static byte pickRandomOther(Battle battle, Player2 player) {
      byte[] candidates = new byte['\"'];
      int count = 0;

      Player2 pickedPlayer;
      for(int pickedIndex = 0; pickedIndex < 34; ++pickedIndex) {
         if(Battle.isAlive(pickedPlayer = battle.getUnit(pickedIndex)) && pickedPlayer.slot != player.slot && !MathUtil.isOutOfRange(count, candidates)) {
            candidates[count] = pickedPlayer.slot;
            ++count;
         }
      }

      if(count <= 0) {
         return 0;
      } else if(count == 1) {
         return candidates[0];
      } else {
         int randomIndex;
         return MathUtil.isOutOfRange(randomIndex = battle.randomBetween(0, count - 1), candidates)?(byte)0:candidates[randomIndex];
      }
   }

   /**
    * Odd modes keep the lowest value and even modes the highest: modes 1 and 2 use stat 63; 3, 4,
    * 7 and 8 use stat 2; 5, 6, 9 and 10 use stat 31. The first live unit seeds the choice and ties
    * keep the earlier slot, so values 50, 20, 20 under mode 3 pick the second unit. Returns -1
    * when no unit in the range is alive.
    */
   public static byte pickTarget(Battle battle, Player2 player, int mode, boolean prefer) {
      int startIndex = 0;
      int endIndex = battle.teamSize << 1;

      if(prefer) {
         if(Battle.isTeamSide(player.slot)) {
            startIndex = 20;
            endIndex = 34;
         }
      } else if(!Battle.isTeamSide(player.slot)) {
         startIndex = 20;
         endIndex = 34;
      }

      byte selectedIndex = -1;
      int selectedValue = -1;

      for(int i = startIndex; i < endIndex; ++i) {
         Player2 candidate;
         if(Battle.isAlive(candidate = battle.getUnit(i))) {
            int value = 0;

            switch(mode) {
            case 1:
            case 2:
               value = candidate.getStat(63);
               break;
            case 3:
            case 4:
            case 7:
            case 8:
               value = candidate.getStat(2);
               break;
            case 5:
            case 6:
            case 9:
            case 10:
               value = candidate.getStat(31);
            }

            if(selectedValue == -1) {
               selectedIndex = (byte)i;
               selectedValue = value;
            }

            if((mode == 1 || mode == 3 || mode == 5 || mode == 7 || mode == 9) && value < selectedValue) {
               selectedIndex = (byte)i;
               selectedValue = value;
            }

            if((mode == 2 || mode == 4 || mode == 6 || mode == 8 || mode == 10) && value > selectedValue) {
               selectedIndex = (byte)i;
               selectedValue = value;
            }
         }
      }

      return selectedIndex;
   }

   /**
    * Uses the same side choice as pickTarget and returns a random live unit, or the range start
    * when none is alive.
    */
   public static byte pickRandomSlot(Battle battle, Player2 player, boolean prefer) {
      int startIndex = 0;
      int endIndex = battle.teamSize << 1;

      if(prefer) {
         if(Battle.isTeamSide(player.slot)) {
            startIndex = 20;
            endIndex = 34;
         }
      } else if(!Battle.isTeamSide(player.slot)) {
         startIndex = 20;
         endIndex = 34;
      }

      byte[] candidates = new byte['\"'];
      int count = 0;

      for(int i = startIndex; i < endIndex; ++i) {
         Player2 candidate;
         if(Battle.isAlive(candidate = battle.getUnit(i)) && !MathUtil.isOutOfRange(count, candidates)) {
            candidates[count] = candidate.slot;
            ++count;
         }
      }

      if(count <= 0) {
         return (byte)startIndex;
      } else if(count == 1) {
         return candidates[0];
      } else {
         int randomIndex;
         return MathUtil.isOutOfRange(randomIndex = battle.randomBetween(0, count - 1), candidates)?(byte)startIndex:candidates[randomIndex];
      }
   }

   /**
    * For each rule the packet holds a condition type byte, an int value, a label string, two skill
    * references each written as a short then a byte, and a target code byte. Java evaluates
    * arguments left to right, so each findSlotByCoords call reads the short before the byte.
    */
   public static ItemRuleSet read(Packet packet, Vector slots) {
      ItemRuleSet set = new ItemRuleSet();
      set.ruleId = packet.readShort();
      byte ruleCount = packet.readByte();
      set.conditionTypes = new byte[ruleCount];
      set.conditionValues = new int[ruleCount];
      set.labels = new String[ruleCount];
      set.primaryActions = new Skill[ruleCount];
      set.secondaryActions = new Skill[ruleCount];
      set.outcomes = new byte[ruleCount];

      for(int i = 0; i < ruleCount; ++i) {
         set.conditionTypes[i] = packet.readByte();
         set.conditionValues[i] = packet.readInt();
         set.labels[i] = packet.readString();
         set.primaryActions[i] = AccountManager.findSlotByCoords(slots, packet.readShort(), packet.readByte());
         set.secondaryActions[i] = AccountManager.findSlotByCoords(slots, packet.readShort(), packet.readByte());
         set.outcomes[i] = packet.readByte();
      }

      return set;
   }
}

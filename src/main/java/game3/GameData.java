/*
 * Applies battle power codes to units, turns the same codes into display text, and serves bounded
 * lookups into the static name and cost tables. applyEffect is the main path. It first screens the
 * buff index against the target's flag and status bits and a resistance roll. It then maps the
 * power code to a stat index and a value, and writes the value through Player4.setStat or the
 * helpers applyEffectDefault, applyRecoverEffect and applyDirectEffect. Last, it attaches a
 * StatusEffect when a positive count is passed. The helpers queue Action frames into a
 * caller-supplied Vector, which may be null, in which case the frame is built and dropped.
 * describePower formats the same power codes as text, and the remaining methods are range tests
 * and lookups that fall back to fixed values on an out-of-range index.
 */
package game3;

import java.util.Vector;

/**
 * Static lookup tables for names, codes and costs, plus the rules for applying and describing item
 * and skill powers. The tables are filled by cinitclone when the class loads, and emptied by
 * clears.
 */
public final class GameData
{
  private static String[] skillTypeNames;

  private static String[] weaponLimitNames;

  private static String[] skillAreaNames;

  private static String[] gradeNames;

  /**
   * Public and filled with -1 followed by 0 to 4; no method in this class reads it.
   */
  public static byte[] typeCodes;

  private static String[] itemTypeNames;

  private static String[] sexNames;

  private static String[] raceNames;

  private static String[] jobNames;

  private static String[] jobInfos;

  /**
   * Two rows of two bytes, read only through getGridValue, which answers 3 for any cell outside
   * them.
   */
  private static byte[][] gridValues;

  public static String[] rankNames;

  public static String[] buildingNames;

  public static String[] statusNames;

  private static String[] attackTypeNames;

  private static String[] buffNames;

  private static String[] debuffNames;

  private static String[] mercenaryFightNames;

  public static String[] categoryNames;

  /**
   * Fourteen ints that getItemSlot narrows to a byte; each entry equals its index up to 6, index 7
   * holds 13, and indexes 8 to 13 hold 7 to 12.
   */
  private static int[] itemSlots;

  /**
   * Read by getIdValue, which answers the last entry (35 as filled) instead of failing when the
   * index is out of range.
   */
  private static int[] idValues;

  private static String[] itemKindNames;

  /**
   * Read by getCode; -1 comes back both for index 0, whose entry is -1, and for any index outside
   * the table, so callers cannot tell the two apart.
   */
  public static byte[] codeValues;

  /**
   * Read by getIntId, which answers entry 0 (34 as filled) for an out-of-range index.
   */
  private static int[] intIds;

  /**
   * getLevelRangeName answers entry 0 for an out-of-range index, so a bad index reads as the first
   * label rather than a fallback string.
   */
  public static String[] levelRangeNames;

  public static String[] nearTypeNames;

  private static String[] countryBookNames;

  /**
   * Rows line up by index with coinExchangeCosts; row n here labels the exchange priced by row n
   * there.
   */
  public static String[][] coinExchangeNames;

  /**
   * Each row holds two ints; the second equals the amount shown in the first label of the same
   * row, e.g. 10000 in row 0, and the first is 1 in every row.
   */
  public static int[][] coinExchangeCosts;

  public static String[][] goldDonationNames;

  /**
   * Like the other cost tables, each row's first entry is fixed for the whole table (2 here, 1 for
   * coins, 3 for wood, 4 for stone, 5 for iron) and the second is the amount written in the first
   * label of the matching name row.
   */
  public static int[][] goldDonationCosts;

  public static String[][] woodDonationNames;

  public static int[][] woodDonationCosts;

  public static String[][] stoneDonationNames;

  public static int[][] stoneDonationCosts;

  public static String[][] ironDonationNames;

  public static int[][] ironDonationCosts;

  /**
   * Answers whether the first character of s is a lowercase ASCII letter, but answers true without
   * looking at s when ActionDispatcher2.hasFlag(1) is false.
   */
  public static boolean startsLowercase(String s)
  {
    try
    {
      if (!ActionDispatcher2.hasFlag(1)) {
        return true;
      }
      // A null or empty s throws here; the catch below turns that into true, so only a non-empty
      // string starting outside 'a' to 'z' gives false.
      char c = s.charAt(0);
      if ((c >= 'a') && (c <= 'z'))
        return true;
      return false;
    }
    catch (Exception ex)
    {
    }
    return true;
  }

  /**
   * Splits i into blocks of 50,000,000: the block number becomes a letter counted from 'a' and the
   * remainder is printed as a number. For example, i = 100000123 gives block 2 and remainder 123,
   * so the result is "c123", or just "123" when flag is false.
   */
  public static String toPositionText(int i, boolean flag)
  {
    int j = i / 50000000;
    int k = i % 50000000;
    // Only blocks 0 to 25 land on 'a' to 'z'; a negative i yields a negative block and remainder,
    // and so a character below 'a'.
    char c = (char)(j + 97);
    if (flag)
      return "" + c + k;
    return "" + k;
  }

  /**
   * Inverse of toPositionText. "c123" parses to 2 * 50000000 + 123 = 100000123. A string with no
   * letter prefix keeps the block of the reference value i, so "123" with i = 100000999 also gives
   * 100000123. Empty input and any exception give 0.
   */
  public static int parsePosition(String s, int i)
  {
    try
    {
      if (MathUtil.isEmpty(s))
        return 0;
      if (s.length() <= 0)
        return 0;
      char c = s.charAt(0);
      int j;
      // Only a lowercase letter is taken as a block prefix; an uppercase letter or digit leaves
      // the whole string to parseIntOr.
      if ((c >= 'a') && (c <= 'z'))
      {
        j = c - 'a';
        s = s.substring(1);
      }
      else
      {
        j = i / 50000000;
      }
      // The number part defaults to 0 when it does not parse. With prefix 'z' the base is already
      // 1,250,000,000, so a number part above 897,483,647 wraps the int sum.
      return 0 + j * 50000000 + MathUtil.parseIntOr(s, 0);
    }
    catch (Exception ex) {
    }
    return 0;
  }

  /**
   * Bits 0 to 2 of i, giving 0 to 7; with getHighBits below, i = 43 (binary 101011) splits into
   * low 3 and high 5.
   */
  public static byte getLowBits(int i)
  {
    return (byte)(i & 0x7);
  }

  /**
   * Bits 3 to 5 of i; any higher bits are masked off.
   */
  public static byte getHighBits(int i)
  {
    return (byte)(i >> 3 & 0x7);
  }

  /**
   * Applies power code i with value amount to target. Parameter j is a buff index that is checked
   * against immunities and stored on any StatusEffect, k is a count stored on that effect after
   * being reduced by one, and l is passed through to the Action frames and the effect. Each early
   * return leaves the target unchanged and creates no StatusEffect.
   */
  public static void applyEffect(BattleState battlestate, Player4 target, Player4 attacker, Skill skill, int i, short amount, int j, int k, int l, Vector vector)
  {
    if (battlestate == null)
      return;
    if (target == null)
      return;
    if (i <= 0)
      return;
    // Buff indexes 27, 28 and 29 are dropped to 0 when the target carries the flag bit of the same
    // number (134217728 is 1 << 27, and so on). The stat change itself still goes ahead, only
    // without a buff index.
    if ((j == 27) && (target.hasFlag(134217728)))
      j = 0;
    if ((j == 28) && (target.hasFlag(268435456)))
      j = 0;
    if ((j == 29) && (target.hasFlag(536870912))) {
      j = 0;
    }
    if (j != 0) {
      // Buff indexes 25 and 26 pass even when status bit 21 is set; every other non-zero index is
      // refused with a message and no stat change.
      if (j != 25)
        if (j != 26)
          if (target.hasStatus(toBitMask(21))) {
            MessageBoard.addText(getBuffName(j) + "Vô hiệu,(" + ColorText.colorize(target.getName(), 65280) + ")Trạng thái vô địch!");

            return;
          }
      int k1 = j;
      // getCategoryCodeFor returns 26 for buff indexes 1 to 10 and 30, so only these go through
      // the immunity checks and resistance roll below; other indexes apply without them.
      if (getCategoryCodeFor(j, false) == 26) {
        // Status bit 20 blocks the whole group. The single checks that follow each pair a buff
        // index with its own blocking bit: 8 with 18, 7 with 17, 9 with 19, 5 with 22, 6 with 23
        // and 10 with 24.
        if (target.hasStatus(toBitMask(20))) {
          MessageBoard.addText(getBuffName(j) + "Vô hiệu,(" + ColorText.colorize(target.getName(), 65280) + ")Miễn toàn bộ giảm ích!");

          return;
        }if ((j == 8) && (target.hasStatus(toBitMask(18)))) {
          MessageBoard.addText("(" + ColorText.colorize(target.getName(), 65280) + ")Miễn Định Thân!");

          return;
        }if ((j == 7) && (target.hasStatus(toBitMask(17)))) {
          MessageBoard.addText("(" + ColorText.colorize(target.getName(), 65280) + ")Miễn Phong Ma!");

          return;
        }if ((j == 9) && (target.hasStatus(toBitMask(19)))) {
          MessageBoard.addText("(" + ColorText.colorize(target.getName(), 65280) + ")Miễn Hỗn Loạn!");

          return;
        }if ((j == 5) && (target.hasStatus(toBitMask(22)))) {
          MessageBoard.addText("(" + ColorText.colorize(target.getName(), 65280) + ")Miễn Cấm Ngôn!");

          return;
        }if ((j == 6) && (target.hasStatus(toBitMask(23)))) {
          MessageBoard.addText("(" + ColorText.colorize(target.getName(), 65280) + ")Miễn Phong Kĩ!");

          return;
        }if ((j == 10) && (target.hasStatus(toBitMask(24)))) {
          MessageBoard.addText("(" + ColorText.colorize(target.getName(), 65280) + ")Miễn Suy Yếu!");

          return;
        }if (battlestate.isResisted(target, attacker, skill)) {
          MessageBoard.addText(getBuffName(j) + "Vô hiệu,(" + ColorText.colorize(target.getName(), 65280) + ")Kháng Trạng Thái!");

          return;
        }
      }
    }
    // i2 is the value written, j2 the stat index it went to, and k2 is used only by code 178. j2
    // stays -1 for codes that record nothing, which turns off the StatusEffect block after the
    // switch.
    int i2 = 0;
    int j2 = -1;
    int k2 = 0;
    switch (i) {
    // Codes 49 and 51 pass amount through unchanged; codes 50 and 52 scale it by stats 29 and 30
    // as a percentage.
    case 49:
      j2 = 2;
      i2 = amount;
      // A negative HP change from a skill whose attackRank is not 30 can be absorbed by
      // applyRecoverEffect. The break then skips the HP write but still reaches the StatusEffect
      // block with j2 = 2. Without a skill this path is never taken.
      if ((skill != null) && (skill.attackRank != 30) && 
        (applyRecoverEffect(target, i2, vector)))
        break;
      // Only gains are halved, by integer division (7 becomes 3); losses pass at full size even
      // under status bit 2.
      if ((i2 > 0) && (target.hasStatus(toBitMask(2)))) {
        i2 /= 2;
      }
      // applyEffectDefault fails only when the target is dead. addEffectRecord then stores an
      // effect only for buff index 30, and the return skips both updateUnit and the StatusEffect
      // block below.
      if (!applyEffectDefault(target, 2, i2, l, vector)) {
        addEffectRecord(k, 2, i2, j, target, battlestate, l);
        return;
      }
      battlestate.updateUnit(target, null);
      break;
    case 50:
      j2 = 2;
      // For example, amount = -20 with stat 29 at 1000 gives i2 = -200, and amount = 15 gives 150.
      i2 = amount * target.getStat(29) / 100;
      if ((skill != null) && (skill.attackRank != 30) && 
        (applyRecoverEffect(target, i2, vector)))
        break;
      int l2;
      // Losses are reduced by the target's level bonus in parts per thousand, minus the attacker's
      // stat 205 when the attacker is another unit.
      if (i2 < 0)
      {
        l2 = BattleState.getLevelBonus(target);
        if ((attacker != null) && (target != attacker))
          l2 -= attacker.getStat(205);
        // The cap of 700 means at most 70% of a loss is removed.
        if (l2 > 700)
          l2 = 700;
        // With i2 = -200 and l2 = 300, i2 * l2 / 1000 is -60, so i2 becomes -200 + 60 = -140; an
        // l2 of 0 or below leaves i2 unchanged. The result is set to 0 if it ever comes out
        // positive.
        if ((l2 > 0) && ((i2 -= i2 * l2 / 1000) > 0)) {
          i2 = 0;
        }
      }
      if ((i2 > 0) && (target.hasStatus(toBitMask(2))))
      {
        i2 /= 2;
      }
      if (!applyEffectDefault(target, 2, i2, l, vector)) {
        addEffectRecord(k, 2, i2, j, target, battlestate, l);
        return;
      }
      battlestate.updateUnit(target, null);
      break;
    case 51:
      j2 = 3;
      i2 = amount;
      // The MP codes follow the HP pattern, with status bit 1 halving gains, but they have no
      // absorption step and no updateUnit call.
      if ((i2 > 0) && (target.hasStatus(toBitMask(1))))
      {
        i2 /= 2;
      }
      if (applyEffectDefault(target, 3, i2, l, vector)) break;
      addEffectRecord(k, 3, i2, j, target, battlestate, l); return;
    case 52:
      j2 = 3;
      i2 = amount * target.getStat(30) / 100;
      if ((i2 > 0) && (target.hasStatus(toBitMask(1))))
      {
        i2 /= 2;
      }
      if (applyEffectDefault(target, 3, i2, l, vector)) break;
      addEffectRecord(k, 3, i2, j, target, battlestate, l); return;
    // Codes 23 to 48 (no 36) scale the target's own stat by amount percent and write the result
    // back to the same stat. The stat index does not follow the code in order: 24 goes to 43, 25
    // to 42 and 39 to 52. For example, code 27 with amount 20 and stat 45 at 150 writes 30.
    case 23:
      j2 = 31;
      i2 = amount * target.getStat(31) / 100;
      target.setStat(31, i2);
      break;
    case 24:
      j2 = 43;
      i2 = amount * target.getStat(43) / 100;
      target.setStat(43, i2);
      break;
    case 25:
      j2 = 42;
      i2 = amount * target.getStat(42) / 100;
      target.setStat(42, i2);
      break;
    case 26:
      j2 = 44;
      i2 = amount * target.getStat(44) / 100;
      target.setStat(44, i2);
      break;
    case 27:
      j2 = 45;
      i2 = amount * target.getStat(45) / 100;
      target.setStat(45, i2);
      break;
    case 28:
      j2 = 36;
      i2 = amount * target.getStat(36) / 100;
      target.setStat(36, i2);
      break;
    case 29:
      j2 = 37;
      i2 = amount * target.getStat(37) / 100;
      target.setStat(37, i2);
      break;
    case 30:
      j2 = 38;
      i2 = amount * target.getStat(38) / 100;
      target.setStat(38, i2);
      break;
    case 31:
      j2 = 39;
      i2 = amount * target.getStat(39) / 100;
      target.setStat(39, i2);
      break;
    case 32:
      j2 = 40;
      i2 = amount * target.getStat(40) / 100;
      target.setStat(40, i2);
      break;
    case 33:
      j2 = 41;
      i2 = amount * target.getStat(41) / 100;
      target.setStat(41, i2);
      break;
    case 34:
      j2 = 48;
      i2 = amount * target.getStat(48) / 100;
      target.setStat(48, i2);
      break;
    case 35:
      j2 = 49;
      i2 = amount * target.getStat(49) / 100;
      target.setStat(49, i2);
      break;
    case 37:
      j2 = 51;
      i2 = amount * target.getStat(51) / 100;
      target.setStat(51, i2);
      break;
    case 38:
      j2 = 53;
      i2 = amount * target.getStat(53) / 100;
      target.setStat(53, i2);
      break;
    case 39:
      j2 = 52;
      i2 = amount * target.getStat(52) / 100;
      target.setStat(52, i2);
      break;
    case 40:
      j2 = 54;
      i2 = amount * target.getStat(54) / 100;
      target.setStat(54, i2);
      break;
    case 41:
      j2 = 55;
      i2 = amount * target.getStat(55) / 100;
      target.setStat(55, i2);
      break;
    case 42:
      j2 = 56;
      i2 = amount * target.getStat(56) / 100;
      target.setStat(56, i2);
      break;
    case 43:
      j2 = 57;
      i2 = amount * target.getStat(57) / 100;
      target.setStat(57, i2);
      break;
    case 44:
      j2 = 58;
      i2 = amount * target.getStat(58) / 100;
      target.setStat(58, i2);
      break;
    case 45:
      j2 = 59;
      i2 = amount * target.getStat(59) / 100;
      target.setStat(59, i2);
      break;
    case 46:
      j2 = 46;
      i2 = amount * target.getStat(46) / 100;
      target.setStat(46, i2);
      break;
    case 47:
      j2 = 60;
      i2 = amount * target.getStat(60) / 100;
      target.setStat(60, i2);
      break;
    case 48:
      j2 = 61;
      i2 = amount * target.getStat(61) / 100;
      target.setStat(61, i2);
      break;
    // Codes 53 to 78 mirror 23 to 48 at an offset of 30 and hit the same stat index, but write
    // amount directly instead of a percentage; there is no 66, matching the missing 36.
    case 53:
      j2 = 31;
      i2 = amount;
      target.setStat(31, i2);
      break;
    case 54:
      j2 = 43;
      i2 = amount;
      target.setStat(43, i2);
      break;
    case 55:
      j2 = 42;
      i2 = amount;
      target.setStat(42, i2);
      break;
    case 56:
      j2 = 44;
      i2 = amount;
      target.setStat(44, i2);
      break;
    case 57:
      j2 = 45;
      i2 = amount;
      target.setStat(45, i2);
      break;
    case 58:
      j2 = 36;
      i2 = amount;
      target.setStat(36, i2);
      break;
    case 59:
      j2 = 37;
      i2 = amount;
      target.setStat(37, i2);
      break;
    case 60:
      j2 = 38;
      i2 = amount;
      target.setStat(38, i2);
      break;
    case 61:
      j2 = 39;
      i2 = amount;
      target.setStat(39, i2);
      break;
    case 62:
      j2 = 40;
      i2 = amount;
      target.setStat(40, i2);
      break;
    case 63:
      j2 = 41;
      i2 = amount;
      target.setStat(41, i2);
      break;
    case 64:
      j2 = 48;
      i2 = amount;
      target.setStat(48, i2);
      break;
    case 65:
      j2 = 49;
      i2 = amount;
      target.setStat(49, i2);
      break;
    case 67:
      j2 = 51;
      i2 = amount;
      target.setStat(51, i2);
      break;
    case 68:
      j2 = 53;
      i2 = amount;
      target.setStat(53, i2);
      break;
    case 69:
      j2 = 52;
      i2 = amount;
      target.setStat(52, i2);
      break;
    case 70:
      j2 = 54;
      i2 = amount;
      target.setStat(54, i2);
      break;
    case 71:
      j2 = 55;
      i2 = amount;
      target.setStat(55, i2);
      break;
    case 72:
      j2 = 56;
      i2 = amount;
      target.setStat(56, i2);
      break;
    case 73:
      j2 = 57;
      i2 = amount;
      target.setStat(57, i2);
      break;
    case 74:
      j2 = 58;
      i2 = amount;
      target.setStat(58, i2);
      break;
    case 75:
      j2 = 59;
      i2 = amount;
      target.setStat(59, i2);
      break;
    case 76:
      j2 = 46;
      i2 = amount;
      target.setStat(46, i2);
      break;
    case 77:
      j2 = 60;
      i2 = amount;
      target.setStat(60, i2);
      break;
    case 78:
      j2 = 61;
      i2 = amount;
      target.setStat(61, i2);
      break;
    case 79:
      j2 = 90;
      i2 = amount;
      // The value is narrowed to a byte for setKind, so amounts outside -128 to 127 wrap. The 90
      // stored in j2 is not a setStat index on this path.
      target.setKind((byte)amount);
      break;
    case 80:
      // Revival gives HP and MP the same amount. j2 stays -1, so a successful revival never adds a
      // StatusEffect, and a refused one returns at once.
      if (!applyDirectEffect(target, amount, amount, l, vector)) return;
      break;
    case 97:
      // Same revival, with HP and MP as percentages of stats 29 and 30; amount 50 with stat 29 at
      // 800 and stat 30 at 300 restores 400 and 150.
      if (!applyDirectEffect(target, amount * target.getStat(29) / 100, amount * target.getStat(30) / 100, l, vector)) return;
      break;
    // Unknown codes fall through with j2 = -1 and change nothing.
    default:
      break;
    case 122:
    case 123:
    case 124:
    case 125:
    case 126:
    case 127:
    case 128:
    case 129:
    case 130:
    case 174:
      // These attack-count codes apply only when slotLevelOffset matches the value listed for the
      // code; a mismatch returns silently. Code 130 has no check and always writes stat 35.
      int i1 = target.slotLevelOffset();
      if ((i == 122) && (i1 != 13) && (i1 != 14)) {
        return;
      }
      if ((i == 123) && (i1 != 15) && (i1 != 16)) {
        return;
      }
      if ((i == 124) && (i1 != 17) && (i1 != 18)) {
        return;
      }
      if ((i == 125) && (i1 != 20)) {
        return;
      }
      if ((i == 126) && (i1 != 19)) {
        return;
      }
      if ((i == 174) && (i1 != 34)) {
        return;
      }
      // Code 127 is the only one keyed to a negative slotLevelOffset value, -401.
      if ((i == 127) && (i1 != -401)) {
        return;
      }
      if ((i == 128) && (i1 != 21) && (i1 != 22) && (i1 != 23)) {
        return;
      }
      if ((i == 129) && (i1 != 24)) {
        return;
      }
      j2 = 35;
      i2 = amount;
      target.setStat(35, i2);
      break;
    case 178:
      j2 = 250;
      i2 = amount;
      // k2 keeps the target's points as they were before the change, for use in the effect block
      // below.
      k2 = target.points;
      // When the target has flag bit 30 and the loss would take points to 0 or below, the loss is
      // cut by one. For example, 5 points and amount -5 give 0, so i2 becomes -4 and one point is
      // left. applyRecoverEffect sets the same flag bit.
      if ((i2 < 0) && (k2 + i2 <= 0) && (target.hasFlag(1073741824)))
        i2++;
      target.setStat(j2, i2);
    }
    // A StatusEffect is attached only with a positive count and a recorded stat; a zero value with
    // no buff index records nothing.
    if ((k > 0) && (j2 >= 0)) {
      if ((i2 == 0) && (j == 0)) {
        return;
      }
      // The stored count is one less than the count passed in, so k = 1 attaches an effect with
      // count 0.
      k--;
      int k1 = target.serial;
      // For code 178 under flag bit 30, the last field becomes the current points minus (old
      // points - 1) instead of the unit's serial.
      if ((i == 178) && (i2 < 0) && (target.hasFlag(1073741824))) {
        k2--;
        k1 = target.points - k2;
      }
      // j2 and l are narrowed to short and j and k to byte, so values outside those ranges wrap.
      target.addEffect(new StatusEffect(battlestate, (short)j2, i2, (byte)j, 
        (byte)k, (short)l, k1));
    }
  }

  /**
   * Records a StatusEffect for a unit the stat write could not reach. It acts only when buff index
   * j1 is 30, the count j is positive and the stat index i is not negative, and it stores the
   * count minus one.
   */
  private static void addEffectRecord(int j, int i, int k, int j1, Player4 unit, BattleState battlestate, int i1)
  {
    if (j1 != 30) {
      return;
    }
    if ((j > 0) && (i >= 0)) {
      if ((k == 0) && (j1 == 0)) {
        return;
      }
      j--;
      int k1 = unit.serial;
      unit.addEffect(new StatusEffect(battlestate, (short)i, k, (byte)j1, (byte)j, (short)i1, k1));
    }
  }

  /**
   * Revives the unit: it sets HP to i, queues action frame 18, and sets MP to j only when j is not
   * 0. Refused when the unit is not dead, or when it has status 30.
   */
  public static boolean applyDirectEffect(Player4 unit, int i, int j, int k, Vector vector)
  {
    if (!unit.isDead())
      return false;
    if (unit.hasStatus(toBitMask(30)))
      return false;
    unit.setActive(true);
    unit.setStat(2, i);
    Action action = Action.createFrame(unit.unitId, i, 18, k);
    if (vector != null) {
      vector.addElement(action);
    }
    if (j != 0) {
      unit.setStat(3, j);
    }
    return true;
  }

  /**
   * Absorbs a loss into a frame instead of changing HP. It answers false, so the caller applies
   * the change normally, unless the unit exists, i is negative and the unit's points are positive.
   * It does not change points or HP itself.
   */
  private static boolean applyRecoverEffect(Player4 unit, int i, Vector vector)
  {
    if (unit == null)
      return false;
    if (i >= 0)
      return false;
    if (unit.points <= 0)
      return false;
    int j = 2;
    // The frame code is 16386 only when flag bit 30 was not yet set, so only the first absorption
    // after the flag is cleared uses it; every later one uses 2.
    if (!unit.hasFlag(1073741824)) {
      j = 16386;
    }
    unit.setFlag(true, 1073741824);
    // The frame carries value 0 rather than the absorbed amount.
    Action action = Action.createFrameFull(false, unit.unitId, 0, j, 0);
    if (vector != null) {
      vector.addElement(action);
    }
    return true;
  }

  /**
   * Same as applyEffectChecked with its last argument false.
   */
  public static boolean applyEffectDefault(Player4 unit, int i, int j, int k, Vector vector)
  {
    return applyEffectChecked(unit, i, j, k, vector, false);
  }

  /**
   * Sets stat i to j and queues an action. The action code is 2 for HP, or 10 when hasBonusRate
   * holds, and 66 for any other stat. Refused when the unit is dead, which is the opposite
   * condition to applyDirectEffect.
   */
  public static boolean applyEffectChecked(Player4 unit, int i, int j, int k, Vector vector, boolean flag)
  {
    if (unit == null)
      return false;
    if (unit.isDead())
      return false;
    unit.setStat(i, j);
    int l = 2;
    if (i == 2) {
      if (unit.hasBonusRate())
        l = 10;
    }
    else {
      l = 66;
    }
    Action action = Action.createFrameFull(flag, unit.unitId, j, l, k);
    if (vector != null) {
      vector.addElement(action);
    }
    return true;
  }

  /**
   * Spreads HP or MP change codes 49 to 52 over the unit, its pet, its children and their pets
   * through applyStatChange. No halving, immunity, absorption or Action frame applies here.
   * Answers false for null, non-positive or other codes without changing anything.
   */
  public static boolean applyPercentEffect(Player4 unit, int i, short amount)
  {
    if (unit == null)
      return false;
    if (i <= 0)
      return false;
    switch (i) {
    case 49:
      applyStatChange(unit, 2, amount, false, -1);
      return true;
    case 50:
      applyStatChange(unit, 2, amount, true, 29);
      return true;
    case 51:
      applyStatChange(unit, 3, amount, false, -1);
      return true;
    case 52:
      applyStatChange(unit, 3, amount, true, 30);
      return true;
    }
    return false;
  }

  /**
   * Writes stat i on the unit, its pet, each child and each child's pet. When flag is set, each
   * object's value is j percent of its own stat k. For example, j = 50 gives 200 to a unit with
   * stat 29 at 400 and 50 to its pet with stat 29 at 100. Pets of pets are not reached.
   */
  public static void applyStatChange(Player4 unit, int i, int j, boolean flag, int k)
  {
    if (unit == null)
      return;
    int l = flag ? j * unit.getStat(k) / 100 : j;
    unit.setStat(i, l);
    MapObject buff = unit.getPet();
    if (buff != null) {
      l = flag ? j * buff.getStat(k) / 100 : j;
      buff.setStat(i, l);
    }
    MapObject[] companions = unit.getChildren();
    if (companions != null)
      for (int i1 = 0; i1 < companions.length; i1++) {
        // Each child is cast to Buff, so a child of any other type throws ClassCastException
        // partway through and leaves the earlier objects already changed; null entries are
        // skipped.
        Buff buff1 = (Buff)companions[i1];
        if (buff1 != null) {
          l = flag ? j * buff1.getStat(k) / 100 : j;
          buff1.setStat(i, l);
          MapObject buff2 = buff1.getPet();
          if (buff2 != null) {
            l = flag ? j * buff2.getStat(k) / 100 : j;
            buff2.setStat(i, l);
          }
        }
      }
  }

  /**
   * The shorter overloads fill the defaults: no bonus, no context object, and an uncolored bonus
   * part.
   */
  public static String describePower(int i, short value)
  {
    return describePower(i, value, null);
  }

  public static String describePower(int i, short value, Object obj)
  {
    return describePower(i, value, (short)0, obj, true);
  }

  public static String describePower(int i, short value, short bonus, boolean flag)
  {
    return describePower(i, value, bonus, null, flag);
  }

  /**
   * Builds the text for power i. The sign of value + bonus picks the wording, while the text shows
   * value with the bonus part appended. For example, value 5 and bonus 2 on code 2 give "Sức
   * Mạnh+5(+2)%", and value -5 with no bonus on code 1 gives "Sức Mạnh-5", because the number
   * carries its own minus sign.
   */
  private static String describePower(int i, short value, short bonus, Object obj, boolean flag)
  {
    String s = null;
    String s2 = "";
    // A negative bonus is shown without its minus sign, so bonus -3 appears as "(3)".
    if (bonus > 0)
      s2 = "(+" + bonus + ")";
    else if (bonus < 0) {
      s2 = "(" + (-bonus) + ")";
    }
    // When flag is false the bonus part is passed to ColorText.colorize with 11576954, even when
    // it is an empty string.
    if (!flag) {
      s2 = ColorText.colorize(s2, 11576954);
    }
    int j = value + bonus;
    String s1 = value + s2;
    // s3 shows the magnitude of a negative value (value -10 gives "10"). It is used where the
    // wording itself carries the direction, as in codes 47, 48, 50, 52 and 151 to 156.
    String s3 = -value + s2;
    switch (i) {
    case 1:
      return j >= 0 ? "Sức Mạnh" + "+" + s1 : "Sức Mạnh" + s1;
    case 2:
      return j >= 0 ? "Sức Mạnh" + "+" + s1 + "%" : "Sức Mạnh" + s1 + "%";
    case 3:
      return j >= 0 ? "Thể Lực" + "+" + s1 : "Thể Lực" + s1;
    case 4:
      return j >= 0 ? "Thể Lực" + "+" + s1 + "%" : "Thể Lực" + s1 + "%";
    case 5:
      return j >= 0 ? "Nhanh Nhẹn" + "+" + s1 : "Nhanh Nhẹn" + s1;
    case 6:
      return j >= 0 ? "Nhanh Nhẹn" + "+" + s1 + "%" : "Nhanh Nhẹn" + s1 + "%";
    case 7:
      return j >= 0 ? "Trí Lực" + "+" + s1 : "Trí Lực" + s1;
    case 8:
      return j >= 0 ? "Trí Lực" + "+" + s1 + "%" : "Trí Lực" + s1 + "%";
    case 9:
      return j >= 0 ? "Cảm Trí" + "+" + s1 : "Cảm Trí" + s1;
    case 10:
      return j >= 0 ? "Cảm Trí" + "+" + s1 + "%" : "Cảm Trí" + s1 + "%";
    case 11:
      return j >= 0 ? "HP Tối Đa" + "+" + s1 : "HP Tối Đa" + s1;
    case 12:
      return j >= 0 ? "HP Tối Đa" + "+" + s1 + "%" : "HP Tối Đa" + s1 + "%";
    case 13:
      return j >= 0 ? "MP Tối Đa" + "+" + s1 : "MP Tối Đa" + s1;
    case 14:
      return j >= 0 ? "MP Tối Đa" + "+" + s1 + "%" : "MP Tối Đa" + s1 + "%";
    // Codes with no case, such as 15 to 22, 36, 66, 83, 110, 132, 143 and 144, give a fallback
    // that ends with the combined value j.
    default:
      return "Chưa biết power_" + i + "_" + j;
    case 23:
      return j >= 0 ? "Tốc Độ Ra Đòn" + "+" + s1 + "%" : "Tốc Độ Ra Đòn" + s1 + "%";
    case 24:
      return j >= 0 ? "Chuẩn Xác" + "+" + s1 + "%" : "Chuẩn Xác" + s1 + "%";
    case 25:
      return j >= 0 ? "Tránh Né" + " +" + s1 + "%" : "Tránh Né" + s1 + "%";
    case 26:
      return j >= 0 ? "Chuẩn Ma Pháp" + "+" + s1 + "%" : "Chuẩn Ma Pháp" + s1 + "%";
    case 27:
      return j >= 0 ? "Chí Mạng" + "+" + s1 + "%" : "Chí Mạng" + s1 + "%";
    case 28:
      return j >= 0 ? "Lực Chém" + "+" + s1 + "%" : "Lực Chém" + s1 + "%";
    case 29:
      return j >= 0 ? "Lực Đâm" + "+" + s1 + "%" : "Lực Đâm" + s1 + "%";
    case 30:
      return j >= 0 ? "Ma Công" + "+" + s1 + "%" : "Ma Công" + s1 + "%";
    case 31:
      return j >= 0 ? "Phòng Chém" + "+" + s1 + "%" : "Phòng Chém" + s1 + "%";
    case 32:
      return j >= 0 ? "Phòng Đâm" + "+" + s1 + "%" : "Phòng Đâm" + s1 + "%";
    case 33:
      return j >= 0 ? "Ma Thủ" + "+" + s1 + "%" : "Ma Thủ" + s1 + "%";
    case 34:
      return j >= 0 ? "Kháng Trạng Thái cơ bản" + "+" + s1 + "%" : "Kháng Trạng Thái cơ bản" + s1 + "%";
    case 35:
      return j >= 0 ? "Miễn Sát Thương" + "+" + s1 + "%" : "Miễn Sát Thương" + s1 + "%";
    case 37:
      return j >= 0 ? "Đỡ Đòn" + "+" + s1 + "%" : "Đỡ Đòn" + s1 + "%";
    case 38:
      return j >= 0 ? "Thấu Rõ" + "+" + s1 + "%" : "Thấu Rõ" + s1 + "%";
    case 39:
      return j >= 0 ? "Phá Giáp" + "+" + s1 + "%" : "Phá Giáp" + s1 + "%";
    case 40:
      return j >= 0 ? "Thuẫn Pháp Lực" + "+" + s1 + "%" : "Thuẫn Pháp Lực" + s1 + "%";
    case 41:
      return j >= 0 ? "Phản Kích" + "+" + s1 + "%" : "Phản Kích" + s1 + "%";
    case 42:
      return j >= 0 ? "Phản Ma" + "+" + s1 + "%" : "Phản Ma" + s1 + "%";
    case 43:
      return j >= 0 ? "Hút HP" + "+" + s1 + "%" : new StringBuffer().append("Hút HP").append("+").append(s1).append("%").toString();
    case 44:
      return j >= 0 ? "Hút MP" + "+" + s1 + "%" : new StringBuffer().append("Hút MP").append(s1).append("%").toString();
    case 45:
      return j >= 0 ? "Xuyên Ma Pháp" + "+" + s1 + "%" : "Xuyên Ma Pháp" + s1 + "%";
    case 46:
      return j >= 0 ? "Ép Chuẩn Xác" + "+" + s1 + "%" : "Ép Chuẩn Xác" + s1 + "%";
    case 47:
      return j >= 0 ? "Mỗi hiệp tự động gây sát thương" + "+" + s1 + "%HP" : "Mỗi hiệp tự động gây sát thương" + s3 + "%HP";
    case 48:
      return j >= 0 ? "Mỗi hiệp tự động gây sát thương" + "+" + s1 + "%MP" : "Mỗi hiệp tự động gây sát thương" + s3 + "%MP";
    case 49:
      return j >= 0 ? "HP" + "+" + s1 : "HP" + s1;
    case 50:
      return j >= 0 ? "Hồi phục điểm HP lớn nhất" + " +" + s1 + "%" : "Trừ điểm HP lớn nhất" + s3 + "%";
    case 51:
      return j >= 0 ? "MP" + "+" + s1 : "MP" + value;
    case 52:
      return j >= 0 ? "Hồi phục điểm MP lớn nhất" + " +" + s1 + "%" : "Trừ điểm MP lớn nhất" + s3 + "%";
    case 53:
      return j >= 0 ? "Tốc Độ Ra Đòn" + "+" + s1 : "Tốc Độ Ra Đòn" + s1;
    case 54:
      return j >= 0 ? "Chuẩn Xác" + "+" + s1 : "Chuẩn Xác" + s1;
    case 55:
      return j >= 0 ? "Tránh Né" + " +" + s1 : "Tránh Né " + s1;
    case 56:
      return j >= 0 ? "Chuẩn Ma Pháp" + "+" + s1 : "Chuẩn Ma Pháp" + s1;
    case 57:
      return j >= 0 ? "Điểm Chí Mạng" + "+" + s1 : "Điểm Chí Mạng" + s1;
    case 58:
      return j >= 0 ? "Lực Chém" + "+" + s1 : "Lực Chém" + s1;
    case 59:
      return j >= 0 ? "Lực Đâm" + "+" + s1 : "Lực Đâm" + s1;
    case 60:
      return j >= 0 ? "Ma Công" + "+" + s1 : "Ma Công" + s1;
    case 61:
      return j >= 0 ? "Phòng Chém" + "+" + s1 : "Phòng Chém" + s1;
    case 62:
      return j >= 0 ? "Phòng Đâm" + "+" + s1 : "Phòng Đâm" + s1;
    case 63:
      return j >= 0 ? "Ma Thủ" + "+" + s1 : "Ma Thủ" + s1;
    case 64:
      return j >= 0 ? "Kháng Trạng Thái" + "+" + s1 : "Kháng Trạng Thái" + s1;
    case 65:
      return j >= 0 ? "Miễn Sát Thương" + "+" + s1 : "Miễn Sát Thương" + s1;
    case 67:
      return j >= 0 ? "Đỡ Đòn" + "+" + s1 : "Đỡ Đòn" + s1;
    case 68:
      return j >= 0 ? "Thấu Rõ" + "+" + s1 : "Thấu Rõ" + s1;
    case 69:
      return j >= 0 ? "Phá Giáp" + s1 : "Phá Giáp" + s1;
    case 70:
      return j >= 0 ? "Thuẫn Pháp Lực" + "+" + s1 : "Thuẫn Pháp Lực" + s1;
    case 71:
      return j >= 0 ? "Phản Kích" + "+" + s1 : "Phản Kích" + s1;
    case 72:
      return j >= 0 ? "Phản Ma" + "+" + s1 : "Phản Ma" + s1;
    case 73:
      return j >= 0 ? "Hút HP cơ bản" + "+" + s1 : "Hút HP cơ bản" + s1;
    case 74:
      return j >= 0 ? "Hút MP cơ bản" + "+" + s1 : "Hút MP cơ bản" + s1;
    case 75:
      return j >= 0 ? "Xuyên Ma Pháp" + "+" + s1 : "Xuyên Ma Pháp" + s1;
    case 76:
      return j >= 0 ? "Ép Chuẩn Xác cơ bản" + "+" + s1 : "Ép Chuẩn Xác cơ bản" + s1;
    case 77:
      return j >= 0 ? "Mỗi hiệp tự hồi HP" + "+" + s1 : "Mỗi hiệp tự hồi HP" + s1;
    case 78:
      return j >= 0 ? "Mỗi hiệp tự trừ MP" + "+" + s1 : "Mỗi hiệp tự trừ MP" + s1;
    case 79:
      // Codes 79 and 88 read j as a buff index for getBuffName, and an out-of-range j shows the
      // "buffer_" fallback.
      return "Xóa mục tiêu" + getBuffName(j) + "Trạng thái";
    case 80:
      return "Trong chiến đấu hồi sinh và hồi HP và MP" + s1 + "Điểm";
    case 81:
      return j >= 0 ? "Sát thương đi kèm kĩ năng +" + s1 : "Sát thương đi kèm kĩ năng " + s1;
    case 82:
      s = "Đi kèm kĩ năng";
      // The context object matters only here. A Skill whose damage is 4 or 5 selects the first
      // label and any other Skill the second; null or a non-Skill adds neither.
      if ((obj != null) && ((obj instanceof Skill))) {
        Skill skill = (Skill)obj;
        s += (skill.damage == 4) || (skill.damage == 5) ? "Ma Pháp" : "Vật Lý";
      }
      s += "Chuẩn Xác" + (j >= 0 ? new StringBuffer().append("+").append(s1).toString() : new StringBuffer().append("").append(s1).toString());
      return s;
    case 84:
      return j >= 0 ? "Điểm Chí Mạng đi kèm" + "+" + s1 : "Điểm Chí Mạng đi kèm" + s1;
    case 85:
      return j >= 0 ? "Ép Chuẩn Xác đi kèm" + "+" + s1 + "%" : "Ép Chuẩn Xác đi kèm" + s1 + "%";
    case 86:
      return j >= 0 ? "Bỏ qua" + " +" + s1 + "điểm Pháp Thủ của mục tiêu" : "Bỏ qua" + s1 + "điểm Pháp Thủ của mục tiêu";
    case 87:
      return j >= 0 ? "Bỏ qua" + " " + s1 + "điểm Thủ Vật Lý của mục tiêu" : "Phá Giáp đi kèm kĩ năng" + s1 + "điểm Thủ Vật Lý";
    case 88:
      return "Xóa" + getBuffName(j) + "Trạng thái";
    case 89:
      return j >= 0 ? "Sát thương trân thú" + "+" + s1 + "%" : "Sát thương trân thú" + s1 + "%";
    case 90:
      return j >= 0 ? "HP Trân Thú Tối Đa" + "+" + s1 + "%" : "HP Trân Thú Tối Đa" + s1 + "%";
    case 91:
      return j >= 0 ? "MP Trân Thú Tối Đa" + "+" + s1 + "%" : "MP Trân Thú Tối Đa" + s1 + "%";
    case 92:
      return j >= 0 ? "Sức Mạnh Trân Thú" + "+" + s1 + "%" : "Sức Mạnh Trân Thú" + s1 + "%";
    case 93:
      return j >= 0 ? "Thể Lực Trân Thú" + "+" + s1 + "%" : "Thể Lực Trân Thú" + s1 + "%";
    case 94:
      return j >= 0 ? "Nhanh Nhẹn Trân Thú" + "+" + s1 + "%" : "Nhanh Nhẹn Trân Thú" + s1 + "%";
    case 95:
      return j >= 0 ? "Trí Lực Trân Thú" + "+" + s1 + "%" : "Trí Lực Trân Thú" + s1 + "%";
    case 96:
      return j >= 0 ? "Cảm Trí Trân Thú" + "+" + s1 + "%" : "Cảm Trí Trân Thú" + s1 + "%";
    case 97:
      return "Hồi sinh và hồi phục thể lực cùng pháp lực" + s1 + "%";
    case 98:
      return "Sau chiến đấu, tự hồi HP và MP" + s1 + "%";
    case 99:
      return "Mở" + s1 + "Ô kho";
    case 100:
      return "Trực tiếp mở";
    case 101:
      return "Cần Khóa Vạn Năng";
    case 102:
      return "Cần Khóa Kì Bí";
    case 103:
      return "";
    case 104:
      return j >= 0 ? "Tới bản đồ thế giới" + " +" + s1 : "Tới bản đồ thế giới" + s1;
    case 105:
      return j >= 0 ? "ToXY" + "+" + s1 : "ToXY " + s1;
    case 106:
      return "";
    case 107:
      return j >= 0 ? "Cài lại nhiệm vụ" + "+" + s1 : "Cài lại nhiệm vụ" + s1;
    case 108:
      return "";
    case 109:
      return "";
    case 111:
      return "";
    case 112:
      return j >= 0 ? "Danh hiệu" + "+" + s1 : "Danh hiệu" + s1;
    case 113:
      return s1 + "% thay mục tiêu đỡ tấn công chém ";
    case 114:
      return s1 + "% thay mục tiêu đỡ tấn công đâm ";
    case 115:
      return s1 + "% thay mục tiêu đỡ tấn công ma pháp ";
    case 116:
      return s1 + "% thay mục tiêu đỡ tấn công phù chú ";
    case 117:
      return s1 + "% thay mục tiêu đỡ mọi tấn công ";
    case 118:
      return "Dùng xong, exp trân thú hiện tại dắt theo" + " +" + s1;
    case 119:
      return "Dùng xong, exp nhân vật" + " +" + s1;
    case 120:
      // j is in tenths, so j = 15 prints "1.5"; code 167 formats the same way.
      return "Exp chiến đấu " + j / 10 + "." + j % 10 + " lần";
    case 121:
      return "Thuộc tính chưa giám định ";
    case 122:
      return j >= 0 ? "Số lần tấn công khi dùng kiếm" + "+" + s1 : "Số lần tấn công khi dùng kiếm" + s1;
    case 123:
      return j >= 0 ? "Số lần tấn công khi dùng đao" + "+" + s1 : "Số lần tấn công khi dùng đao" + s1;
    case 124:
      return j >= 0 ? "Số lần tấn công khi dùng vũ khí nặng" + "+" + s1 : "Số lần tấn công khi dùng vũ khí nặng" + s1;
    case 125:
      return j >= 0 ? "Số lần tấn công khi dùng vũ khí dài" + "+" + s1 : "Số lần tấn công khi dùng vũ khí dài" + s1;
    case 126:
      return j >= 0 ? "Số lần tấn công khi dùng trượng" + "+" + s1 : "Số lần tấn công khi dùng trượng" + s1;
    case 127:
      return j >= 0 ? "Số lần tấn công khi tay không" + "+" + s1 : "Số lần tấn công khi tay không" + s1;
    case 128:
      return j >= 0 ? "Số lần tấn công khi dùng vũ khí tầm xa" + "+" + s1 : "Số lần tấn công khi dùng vũ khí tầm xa" + s1;
    case 129:
      return j >= 0 ? "Số lần tấn công khi dùng vật tay cầm" + "+" + s1 : "Số lần tấn công khi dùng vật tay cầm" + s1;
    case 130:
      return j >= 0 ? "Lần Tấn Công" + "+" + s1 : "Lần Tấn Công" + s1;
    case 174:
      return j >= 0 ? "Số lần tấn công khi dùng pháp bảo" + "+" + s1 : "Số lần tấn công khi dùng pháp bảo" + s1;
    case 131:
      return "Thuộc tính hợp thành";
    case 133:
      return j >= 0 ? "Sát thương vũ khí kiếm, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí kiếm, Độ Bền " + s1 + "%";
    case 134:
      return j >= 0 ? "Sát thương đao, Độ Bền" + " +" + s1 + "%" : "Sát thương đao, Độ Bền " + s1 + "%";
    case 135:
      return j >= 0 ? "Sát thương vũ khí nặng, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí nặng, Độ Bền" + s1 + "%";
    case 136:
      return j >= 0 ? "Sát thương vũ khí dài, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí dài, Độ Bền " + s1 + "%";
    case 137:
      return j >= 0 ? "Sát thương vũ khí trượng, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí trượng, Độ Bền" + s1 + "%";
    case 138:
      return j >= 0 ? "Sát thương tay không" + "+" + s1 + "%" : "Sát thương tay không" + s1 + "%";
    case 139:
      return j >= 0 ? "Sát thương vũ khí tầm xa, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí tầm xa, Độ Bền " + s1 + "%";
    case 140:
      return j >= 0 ? "Sát thương vật tay cầm, Độ Bền" + " +" + s1 + "%" : "Sát thương vật tay cầm, Độ Bền" + s1 + "%";
    case 141:
      return j >= 0 ? "Sát thương vũ khí, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí, Độ Bền" + s1 + "%";
    case 142:
      return j >= 0 ? "Độ bền trang bị phòng cụ" + "+" + s1 + "%" : "Độ bền trang bị phòng cụ" + s1 + "%";
    case 145:
      return j >= 0 ? "Hồi HP" + "+" + s1 : "Hồi HP" + s1;
    case 146:
      return j >= 0 ? "Hồi HP" + "+" + s1 + "%" : "Hồi HP" + s1 + "%";
    case 147:
      return j >= 0 ? "Hồi MP" + "+" + s1 : "Hồi MP" + s1;
    case 148:
      return j >= 0 ? "Hồi MP" + "+" + s1 + "%" : "Hồi MP" + s1 + "%";
    case 149:
      // For codes 149 and 150, s1 is rebuilt from the combined value with MathUtil.formatNumber,
      // so the bonus part is not shown.
      s1 = MathUtil.formatNumber(j, 1);
      return j >= 0 ? "Đi kèm hút HP" + "+" + s1 + "%" : "Đi kèm hút HP" + s1 + "%";
    case 150:
      s1 = MathUtil.formatNumber(j, 1);
      return j >= 0 ? "Đi kèm hút MP" + "+" + s1 + "%" : "Đi kèm hút MP" + s1 + "%";
    case 151:
      return j >= 0 ? "Phản Kích của mục tiêu" + "-" + s1 : "Phản Kích của mục tiêu" + "+" + s3;
    case 152:
      return j >= 0 ? "Phản Ma của mục tiêu" + "-" + s1 : "Phản Ma của mục tiêu" + "+" + s3;
    case 153:
      return j >= 0 ? "Đỡ Đòn của mục tiêu" + "-" + s1 : "Đỡ Đòn của mục tiêu" + "+" + s3;
    case 154:
      return j >= 0 ? "Thấu Rõ của mục tiêu" + "-" + s1 : "Thấu Rõ của mục tiêu" + "+" + s3;
    case 155:
      // Code 155 formats the magnitude of j and lets the sign pick "-" or "+" in the text.
      s1 = MathUtil.formatNumber(Math.abs(j), 1);
      return j >= 0 ? "Kháng Trạng Thái của mục tiêu" + "-" + s1 : "Kháng Trạng Thái của mục tiêu" + "+" + s1;
    case 156:
      return j >= 0 ? "Miễn Sát Thương của mục tiêu" + "-" + s1 : "Miễn Sát Thương của mục tiêu" + "+" + s3;
    case 157:
      return "Khi chủ nhân bị  tấn công chém ," + s1 + "% chịu sát thương cho chủ nhân";
    case 158:
      return "Khi chủ nhân bị tấn công đâm," + s1 + "% chịu sát thương cho chủ nhân";
    case 159:
      return "Khi chủ nhân bị tấn công ma pháp," + s1 + "% chịu sát thương cho chủ nhân";
    case 160:
      return "Khi chủ nhân bị tấn công phù chú," + s1 + "% chịu hiệu ứng tấn công cho chủ nhân ";
    case 161:
      return "Khi chủ nhận bị tấn công," + s1 + "% chịu sát thương cho chủ nhân";
    case 162:
      return "Khi bị tấn công chém, trân thú dắt theo" + s1 + "% chịu sát thương cho chủ nhân";
    case 163:
      return "Khi bị tấn công đâm, trân thú dắt theo" + s1 + "% chịu sát thương cho chủ nhân";
    case 164:
      return "Khi bị tấn công ma pháp, trân thú dắt theo" + s1 + "% chịu sát thương cho chủ nhân";
    case 165:
      return "Khi bị tấn công phù chú, trân thú dắt theo" + s1 + "% chịu hiệu ứng tấn công cho chủ nhân ";
    case 166:
      return "Khi bị tấn công, trân thú dắt theo" + s1 + "% chịu sát thương cho chủ nhân";
    case 167:
      return "Exp nhiệm vụ" + j / 10 + "." + j % 10 + "lần";
    case 168:
      return j >= 0 ? "Bỏ qua Phản Kích" + "+" + s1 : "Bỏ qua Phản Kích" + s1;
    case 169:
      return j >= 0 ? "Bỏ qua Phản Ma" + "+" + s1 : "Bỏ qua Phản Ma" + s1;
    case 170:
      return j >= 0 ? "Bỏ qua Đỡ Đòn" + "+" + s1 : "Bỏ qua Đỡ Đòn" + s1;
    case 171:
      return j >= 0 ? "Bỏ qua Thấu Rõ" + "+" + s1 : "Bỏ qua Thấu Rõ" + s1;
    case 172:
      return j >= 0 ? "Bỏ qua Kháng Trạng Thái" + "+" + s1 : "Bỏ qua Kháng Trạng Thái" + s1;
    case 173:
      return j >= 0 ? "Bỏ qua Miễn Sát Thương" + "+" + s1 : "Bỏ qua Miễn Sát Thương" + s1;
    case 175:
      return j >= 0 ? "Sát thương vũ khí pháp khí, Độ Bền" + " +" + s1 + "%" : "Sát thương vũ khí pháp khí, Độ Bền " + s1 + "%";
    // Codes 176 and 177, like 103, 106, 108, 109 and 111, describe as an empty string rather than
    // the fallback.
    case 176:
    case 177:
      return "";
    case 178:
      return j >= 0 ? "Hộ thuẫn miễn thương" + "+" + s1 : "Hộ thuẫn miễn thương" + s1;
    }
  }

  /**
   * The name getters below fall back to "prefix_index" when the index is out of range. They index
   * the tables, so they must not run after clears until cinitclone runs again.
   */
  public static String getSkillTypeName(byte index)
  {
    if ((index >= 0) && (index < skillTypeNames.length))
      return skillTypeNames[index];
    return "skillType_" + index;
  }
  public static String getWeaponLimitName(byte index) {
    if ((index >= 0) && (index < weaponLimitNames.length))
      return weaponLimitNames[index];
    return "weapon_" + index;
  }

  /**
   * Groups type codes: 10 to 19, 31 and 32 give 1; 20 to 29, 33, 34 and 36 give 2; 30 gives 3; 35
   * gives 4; all others, including 0 to 9, negatives and 37 up, give 0.
   */
  public static int getAttackCategory(byte type) {
    if (((type < 10) || (type > 19)) && (type != 31) && (type != 32))
    {
      if (((type < 20) || (type > 29)) && (type != 33) && (type != 34) && (type != 36))
      {
        if (type == 30)
          return 3;
        if (type == 35)
          return 4;
      } else {
        return 2;
      }
    }
    else return 1;

    return 0;
  }

  /**
   * Read beside skillAreaNames, the result matches the head count named by the entry of the same
   * index, e.g. 8 gives 6. The entries covering a whole side (9, 19, 29, 36, 37) give -1, and
   * indexes not listed, such as 0, 10, 20 and 30, give 1.
   */
  public static int getSkillRange(byte type) {
    switch (type) {
    case 9:
    case 19:
    case 29:
    case 36:
    case 37:
      return -1;
    case 1:
    case 2:
    case 11:
    case 12:
    case 21:
    case 22:
    case 38:
      return 2;
    case 3:
    case 13:
    case 23:
      return 3;
    case 14:
    case 24:
    case 4:
    case 6:
    case 7:
    case 16:
    case 17:
    case 26:
    case 27:
      return 4;
    case 15:
    case 25:
    case 5:
      return 5;
    case 8:
    case 18:
    case 28:
      return 6;
    default:
      return 1;
    }
  }

  public static String getSkillAreaName(int i)
  {
    if ((i >= 0) && (i < skillAreaNames.length))
      return skillAreaNames[i];
    return "skillArea_" + i;
  }

  /**
   * Out of range answers a fixed label instead of a "prefix_index" string; with flag set, index 1
   * answers a fixed label instead of its table entry.
   */
  public static String getGradeName(byte index, boolean flag)
  {
    if ((index >= 0) && (index < gradeNames.length)) {
      if ((flag) && (index == 1))
        return "Ưu tú";
      return gradeNames[index];
    }return "Tất cả";
  }

  /**
   * Grades 0 to 4 each have their own color value; any other grade gets 16777215.
   */
  public static int getQualityColor(int i)
  {
    switch (i) {
    case 0:
      return 15066597;
    case 1:
      return 4978754;
    case 2:
      return 4369912;
    case 3:
      return 16753920;
    case 4:
      return 12991465;
    }
    return 16777215;
  }

  public static String getItemTypeName(byte index)
  {
    if ((index >= 0) && (index < itemTypeNames.length))
      return itemTypeNames[index];
    return "itemtype_" + index;
  }

  /**
   * Two positive types never conflict unless one of them is 24, and two negative types never
   * conflict. Otherwise the pair conflicts when either type is 13, 15, 17 or 21. For example, (13,
   * 0) and (13, 24) conflict, but (13, 14), (24, 14) and (0, 0) do not.
   */
  public static boolean isConflicting(int i, int j)
  {
    if (bothNegative(i, j)) {
      return false;
    }
    int k = j;
    int l = i;
    if ((i > 0) && (k > 0) && 
      (i != 24) && (j != 24)) {
      return false;
    }

    if ((isSpecialType(i)) || (isSpecialType(j))) {
      return true;
    }
    return false;
  }

  /**
   * True only for 13, 15, 17 or 21.
   */
  private static boolean isSpecialType(int i)
  {
    if ((i > 0) && ((i == 13) || (i == 15) || (i == 17) || (i == 21) || (i == 17)))
    {
      return true;
    }
    return false;
  }

  public static boolean bothNegative(int i, int j) {
    if ((i < 0) && (j < 0)) {
      return true;
    }
    return false;
  }

  public static boolean hasValue13Or14(int i, int j)
  {
    if ((hasValue13(i, j)) || (hasValue14(i, j)))
      return true;
    return false;
  }

  public static boolean hasValue15Or16(int i, int j)
  {
    if ((hasValue15(i, j)) || (hasValue16(i, j)))
      return true;
    return false;
  }

  /**
   * 17 is tested inline, since there is no hasValue17; the pair check is true when either argument
   * is 17 or 18.
   */
  public static boolean hasValue17Or18(int i, int j)
  {
    if ((17 == i) || (17 == j) || 
      (hasValue18(i, j)))
      return true;
    return false;
  }

  public static boolean hasValue21Or22(int i, int j)
  {
    if ((21 == i) || (21 == j) || 
      (hasValue22(i, j)))
      return true;
    return false;
  }

  public static boolean hasValue20(int i, int j)
  {
    if ((20 == i) || (20 == j))
      return true;
    return false;
  }

  public static boolean hasValue13(int i, int j)
  {
    if ((13 == i) || (13 == j))
      return true;
    return false;
  }

  public static boolean hasValue14(int i, int j)
  {
    if ((14 == i) || (14 == j))
      return true;
    return false;
  }

  public static boolean hasValue15(int i, int j)
  {
    if ((15 == i) || (15 == j))
      return true;
    return false;
  }

  public static boolean hasValue16(int i, int j)
  {
    if ((16 == i) || (16 == j))
      return true;
    return false;
  }

  public static boolean hasValue18(int i, int j)
  {
    if ((18 == i) || (18 == j))
      return true;
    return false;
  }

  public static boolean hasValue22(int i, int j)
  {
    if ((22 == i) || (22 == j))
      return true;
    return false;
  }

  public static boolean hasValue23(int i, int j)
  {
    if ((23 == i) || (23 == j))
      return true;
    return false;
  }

  public static boolean hasValue19(int i, int j)
  {
    if ((19 == i) || (19 == j))
      return true;
    return false;
  }

  public static boolean hasValue34(int i, int j)
  {
    if ((34 == i) || (34 == j))
      return true;
    return false;
  }

  public static String getSexName(byte index)
  {
    if ((index >= 0) && (index < sexNames.length))
      return sexNames[index];
    return "sex_" + index;
  }

  public static String getRaceName(int i)
  {
    if ((i >= 0) && (i < raceNames.length))
      return raceNames[i];
    return "race_" + i;
  }

  public static String getJobName(byte index)
  {
    if ((index >= 0) && (index < jobNames.length))
      return jobNames[index];
    return "job_" + index;
  }

  public static String getJobInfo(byte index)
  {
    if ((index >= 0) && (index < jobInfos.length))
      return jobInfos[index];
    return "jobinfo_" + index;
  }

  /**
   * Answers 3 for a negative or too-large row or column and for a null row. Cell [1][0] also holds
   * 3, so a 3 does not by itself mean the position was outside the grid.
   */
  public static byte getGridValue(int i, int j)
  {
    if ((i < 0) || (i >= gridValues.length))
      return 3;
    byte[] row = gridValues[i];
    if (row == null)
      return 3;
    if ((j < 0) || (j >= gridValues[i].length))
      return 3;
    return gridValues[i][j];
  }

  /**
   * Index 0 answers "--" in place of its table entry, and an out-of-range index answers an empty
   * string rather than a "prefix_index" fallback.
   */
  public static String getRankName(byte index)
  {
    if ((index >= 0) && (index < rankNames.length)) {
      if (index == 0)
        return "--";
      return rankNames[index];
    }return "";
  }

  /**
   * Shares buildingNames with getBuildingCostName; only the label for index 0 differs between the
   * two.
   */
  public static String getBuildingName(int i)
  {
    if ((i >= 0) && (i < buildingNames.length)) {
      if (i == 0)
        return "Lv";
      return buildingNames[i];
    }return "building_" + i;
  }

  public static String getBuildingCostName(int i)
  {
    if ((i >= 0) && (i < buildingNames.length)) {
      if (i == 0)
        return "Q.Gia";
      return buildingNames[i];
    }
    return "building_" + i;
  }

  public static String getAttackTypeName(byte index)
  {
    if ((index >= 0) && (index < attackTypeNames.length))
      return attackTypeNames[index];
    return "atkType_" + index;
  }

  /**
   * True for every value up to 3, negatives included.
   */
  public static boolean isLowTier(byte type)
  {
    if (type <= 3)
    {
      return true;
    }
    return false;
  }

  /**
   * Maps 0 to an empty mask, so a status check with bit 0 never matches. 1 to 30 give a single bit
   * (21 gives 2097152), 31 gives Integer.MIN_VALUE, and because Java uses only the low five bits
   * of a shift count, 32 wraps to 1 and -1 gives 1 << 31.
   */
  public static int toBitMask(int i) {
    if (i == 0) {
      return 0;
    }
    return 1 << i;
  }

  public static String getBuffName(int i)
  {
    if ((i >= 0) && (i < buffNames.length))
      return buffNames[i];
    return "buffer_" + i;
  }

  public static byte getCategoryCode(int i) {
    return getCategoryCodeFor(i, false);
  }

  /**
   * With flag false, i is a buff index: 1 to 10 or 30 give 26, anything else 25. With flag set, i
   * is a mask compared by number: any value from 2 (bit 1) to 1024 (bit 10) counts, so a multi-bit
   * mask such as 6 gives 26, while 2048 gives 25. 26 and 25 are the indexes of the two group
   * entries in buffNames.
   */
  public static byte getCategoryCodeFor(int i, boolean flag)
  {
    if (flag) {
      if ((i >= toBitMask(1)) && (i <= toBitMask(10)))
        return 26;
      if (i == toBitMask(30))
        return 26;
    } else {
      if ((i >= 1) && (i <= 10))
        return 26;
      if (i == 30)
        return 26;
    }
    return 25;
  }
  /**
   * Uses the same "buffer_" fallback prefix as getBuffName, so the two lookups cannot be told
   * apart by their fallback.
   */
  public static String getDebuffName(int i) {
    if ((i >= 0) && (i < debuffNames.length))
      return debuffNames[i];
    return "buffer_" + i;
  }

  /**
   * Both bounds are inclusive: 40100 to 40199. The next two helpers cover 40200 to 40249 and 41100
   * to 41110.
   */
  public static boolean isIdInGroup40100(int i) {
    if ((i >= 40100) && (i <= 40199)) {
      return true;
    }
    return false;
  }

  public static boolean isIdInGroup40200(int i) {
    if ((i >= 40200) && (i <= 40249)) {
      return true;
    }
    return false;
  }

  public static final boolean isIdInGroup41100(int i) {
    if ((i >= 41100) && (i <= 41110)) {
      return true;
    }
    return false;
  }

  public static boolean isWeaponIdRange(short id) {
    if ((id >= 1500) && (id <= 1999)) {
      return true;
    }
    if ((id >= 3500) && (id <= 3999)) {
      return true;
    }
    return false;
  }

  /**
   * 1 to 1999 is tier 0 and 2000 to 3999 is tier 1; everything else, including 0 and negatives, is
   * tier 2.
   */
  public static byte getIdTier(int i) {
    if ((i >= 1) && (i < 2000)) {
      return 0;
    }
    if ((i >= 2000) && (i < 4000)) {
      return 1;
    }
    return 2;
  }

  public static boolean isTierOneOrTwo(short id)
  {
    // Only 5000 to 6999 counts; ids below 5000, negatives included, are tier 0 and ids from 7000
    // are tier 3.
    int tier = id < 5000 ? 0 : id < 6000 ? 1 : id < 7000 ? 2 : 3;

    if ((tier == 1) || (tier == 2)) {
      return true;
    }
    return false;
  }

  public static final boolean isCode999(int i) {
    if (i == 999) {
      return true;
    }
    return false;
  }

  public static boolean isIdRange1To999(int i)
  {
    if ((i >= 1) && (i <= 999)) {
      return true;
    }
    return false;
  }

  public static boolean isIdRange10000(int i) {
    if ((i >= 10000) && (i <= 19999)) {
      return true;
    }
    return false;
  }

  public static boolean isIdRange20000(int i) {
    if ((i >= 20000) && (i <= 29999)) {
      return true;
    }
    return false;
  }

  public static boolean isIdRange30000(int i) {
    if ((i >= 30000) && (i <= 31999)) {
      return true;
    }
    return false;
  }

  public static String getMercenaryFightName(int i) {
    if ((i >= 0) && (i < mercenaryFightNames.length))
      return mercenaryFightNames[i];
    return "mercenaryFight_" + i;
  }

  /**
   * The lower bound is inclusive and the upper bound exclusive here and in the other isRange
   * helpers that use <, so 10900 is outside.
   */
  public static final boolean isRange10050(short id) {
    if ((id >= 10050) && (id < 10900)) {
      return true;
    }
    return false;
  }

  public static final boolean isRange10040(short id) {
    if ((id >= 10040) && (id < 10050)) {
      return true;
    }
    return false;
  }

  public static final boolean isRange10020(short id) {
    if ((id >= 10020) && (id < 10030)) {
      return true;
    }
    return false;
  }

  public static final boolean isRange10901(short id) {
    if ((id >= 10901) && (id < 10910)) {
      return true;
    }
    return false;
  }

  /**
   * Both bounds are inclusive: 2000 to 2020 or 23000 to 23020. The next method takes the following
   * twenty ids of each block.
   */
  public static boolean isSkillIds2000Or23000(short id) {
    int i = id;
    if ((id >= 23000) && (i <= 23020) || (
      (id >= 2000) && (i <= 2020)))
    {
      return true;
    }
    return false;
  }

  public static boolean isSkillIds2021Or23021(short id) {
    int i = id;
    if ((id >= 23021) && (i <= 23040) || (
      (id >= 2021) && (i <= 2040)))
    {
      return true;
    }
    return false;
  }

  public static final boolean isRange10911(short id) {
    if ((id >= 10911) && (id < 11000)) {
      return true;
    }
    return false;
  }

  public static final boolean isRange11001(short id) {
    if ((id >= 11001) && (id < 11040)) {
      return true;
    }
    return false;
  }

  /**
   * Overlaps isRange21000: every id from 21000 to 21999 satisfies both.
   */
  public static boolean isRange20001(short id) {
    if ((id >= 20001) && (id <= 21999)) {
      return true;
    }
    return false;
  }

  public static boolean isRange21000(short id) {
    if ((id >= 21000) && (id <= 21999)) {
      return true;
    }
    return false;
  }

  /**
   * Also covers 23000 to 23040, which the two skill id checks above use.
   */
  public static boolean isRange22000(short id) {
    if ((id >= 22000) && (id <= 23999)) {
      return true;
    }
    return false;
  }

  /**
   * Answers null for an index MathUtil.isOutOfRange rejects; getItemKindName does the same, so
   * callers must check for null.
   */
  public static String getItemCategoryName(int i) {
    if (MathUtil.isOutOfRange(i, categoryNames)) {
      return null;
    }
    return categoryNames[i];
  }

  public static byte getItemSlot(int i) {
    if (MathUtil.isOutOfRange(i, itemSlots)) {
      return -1;
    }
    return (byte)itemSlots[i];
  }

  /**
   * Falls back to the last entry rather than failing, so an out-of-range index reads as 35 with
   * the table as filled.
   */
  public static int getIdValue(int i) {
    if (MathUtil.isOutOfRange(i, idValues)) {
      return idValues[(idValues.length - 1)];
    }
    return idValues[i];
  }

  public static String getItemKindName(int i) {
    if (MathUtil.isOutOfRange(i, itemKindNames)) {
      return null;
    }
    return itemKindNames[i];
  }

  public static byte getCode(int i) {
    if (MathUtil.isOutOfRange(i, codeValues)) {
      return -1;
    }
    return codeValues[i];
  }

  public static int getIntId(int i) {
    if (MathUtil.isOutOfRange(i, intIds)) {
      return intIds[0];
    }
    return intIds[i];
  }

  public static String getLevelRangeName(byte index) {
    if (MathUtil.isOutOfRange(index, levelRangeNames)) {
      return levelRangeNames[0];
    }
    return levelRangeNames[index];
  }

  public static String getNearTypeName(int i) {
    if (MathUtil.isOutOfRange(i, nearTypeNames)) {
      return "near_" + i;
    }
    return nearTypeNames[i];
  }

  public static String getCountryBookName(int i) {
    if (MathUtil.isOutOfRange(i, countryBookNames)) {
      return "countryBook_" + i;
    }
    return countryBookNames[i];
  }

  public static boolean isNotAmongOneToThree(byte value) {
    if ((value != 1) && (value != 2) && (value != 3)) {
      return true;
    }
    return false;
  }

  public static boolean isInRange10000To15000(int i) {
    if ((i >= 10000) && (i <= 15000)) {
      return true;
    }
    return false;
  }

  /**
   * Codes 1000 to 1002 put the amount directly before the resource word with no space, e.g. (1000,
   * 50) gives "50Gỗ"; any other code gives an error label and ignores j.
   */
  public static String formatResource(int i, int j) {
    switch (i) {
    case 1000:
      return j + "Gỗ";
    case 1001:
      return j + "Đá";
    case 1002:
      return j + "Sắt";
    }
    return "Dữ liệu lỗi ";
  }
  /**
   * Assigns a new array to every table field, so a caller holding an old array keeps the old
   * contents after a rebuild. It can be called again after clears to restore the lookups.
   */
  public static void cinitclone() {
    skillTypeNames = new String[] { "", "Bị động", "Tự động", "Chủ động" };

    weaponLimitNames = new String[] { "Không hạn chế", "Tay không, Loại kiếm, Loại đao, Vũ khí nặng, Vũ khí dài", "Kiếm nhẹ, Đao nhẹ", "Kiếm nặng, Đao nặng, Vũ khí nặng, Vũ khí dài", "Nỏ nhẹ, Nỏ nặng, Cung", "Vũ khí đơn thủ hoặc tay không", "Hạn chế kiếm đơn thủ", "Hạn chế cầm 2 kiếm đơn thủ", "Hạn chế kiếm nặng", "Hạn chế đao", "Hạn chế cầm 2 đao đơn thủ", "Hạn chế đao nặng", "Hạn chế vũ khí nặng", "Hạn chế vũ khí dài", "Nỏ nhẹ, Nỏ nặng", "Hạn chế cầm 2 nỏ nhẹ", "Hạn chế nỏ nặng", "Cung", "Tay không", "Trượng", "Hạn chế kiếm", "Hạn chế đao đơn thủ", "Hạn chế pháp khí" };

    skillAreaNames = new String[] { "Đơn thể", "2 người trước sau", "2 người trên dưới", "3 người trên dưới", "4 người trên dưới", "5 người trên dưới", "Chữ thập", "Hình vuông", "Đường thẳng 6 người", "Toàn bộ", "1 địch", "2 địch trước sau", "2 địch trên dưới", "3 địch trên dưới", "4 địch trên dưới", "5 địch trên dưới", "Chữ thập địch", "Hình vuông địch", "Đường thẳng 6 địch", "Toàn bộ địch", "Bản thân", "2 người trước sau mình", "2 người trên dưới mình", "3 người trên dưới mình", "4 người trên dưới mình", "5 người trên dưới mình", "Chữ thập", "Hình vuông", "Đường thẳng 6 người", "Toàn bộ", "Tự thân", "Mục tiêu HP thấp nhất bên địch hiện tại", "Mục tiêu HP cao nhất bên địch hiện tại", "Mục tiêu HP thấp nhất bên ta hiện tại", "Mục tiêu HP cao nhất bên ta hiện tại", "Chủ nhân", "Toàn thể bên ta (Không gồm bản thân)", "Toàn bộ (Không gồm bản thân)", "Trân thú và chủ nhân" };

    String[] positionNames = { "Tại chỗ", "Trước mục tiêu", "Trung tâm" };

    gradeNames = new String[] { "Thường", "Tinh chế", "Hiếm có", "Sử thi", "T.thuyết" };

    typeCodes = new byte[] { -1, 0, 1, 2, 3, 4 };

    String[] conditionNames = { "Không điều kiện", "HP nhỏ hơn %U phần trăm", "HP lớn hơn %U phần trăm", "%U phần trăm thực hiện", "Chiến trường đã thực hiện lớn hơn %U hiệp đấu", "Số lượng người chơi sống lớn hơn %U", "Số lượng quái sống lớn hơn %U" };

    String[] targetNames = { "", "Kẻ địch thù hận ít nhất", "Kẻ địch thù hận cao nhất", "Kẻ địch HP thấp nhất", "Kẻ địch HP cao nhất", "Kẻ địch tốc độ thấp nhất", "Kẻ địch tốc độ cao nhất", "Đội hữu HP thấp nhất", "Đội hữu HP cao nhất", "Đội hữu tốc độ thấp nhất", "Đội hữu tốc độ cao nhất", "Địch ngẫu nhiên", "Đội hữu ngẫu nhiên", "Bản thân", "Đội hữu đã chết ngẫu nhiên", "Người sống (trừ bản thân) ngẫu nhiên", "Bỏ chạy" };

    String[] monsterGradeNames = { "Thường", "Tinh anh", "BOSS", "BOSS cao cấp", "BOSS viễn cổ" };

    String[] battleTypeNames = { "Chiến đấu thường quy", "Chiến đấu BOSS", "Chiến đấu thường quy dẫn theo NPC", "Chiến đấu thường quy mang theo VIP" };

    itemTypeNames = new String[] { "Đầu", "Áo", "Quần", "Vai", "Đai", "Lưng", "Hài", "Găng", "Vòng", "Nhẫn", "Bùa", "Thú cưỡi", "Thời trang", "Kiếm đơn thủ", "Kiếm song thủ", "Đao đơn thủ", "Đao song thủ", "Vũ khí nhẹ", "Vũ khí nặng", "Trượng", "Vũ khí dài", "Nỏ nhẹ", "Nỏ nặng", "Cung tiễn", "Tay phụ", "Vật phẩm nhiệm vụ", "Đạo cụ chiến đấu", "Đạo cụ thế giới", "Đạo cụ thường", "Vật liệu kiến trúc", "Bảo thạch", "Sách kĩ năng", "Trân thú", "Đặc thù", "Pháp khí", "Chờ định nghĩa" };

    sexNames = new String[] { "Nam", "Nữ" };

    raceNames = new String[] { "Đông Phương", "Tây Phương" };

    jobNames = new String[] { "", "H.Khách", "T.Chân", "Ch.sĩ", "P.sư", "Hiền Giả", "Võ Thánh", "Duệ Trí", "Dũng Mãnh", "Tấn Tiệp", "Bí ẩn" };

    // Only indexes 0 to 4 have text, while jobNames goes up to 10, so getJobInfo answers the
    // "jobinfo_" fallback for indexes 5 to 10.
    jobInfos = new String[] { "", "\t\t  Hiệp Khách coi trọng tu luyện nội công và kiếm thuật. Có năng lực sát thương chớp nhoáng.Hiệp Khách chú trọng tăng /cFFA500Nhanh Nhẹn/p, có thể giúp Hiệp Khách tăng điểm bạo kích và sát thương xuyên kích.", " Tu Chân coi trọng tu luyện tinh thần, giỏi phù thuật và các loại thuật ngũ hành, giúp đội hữu hồi phục và tăng năng lực toàn đội.Tu Chân chú trọng tăng /cFFA500Thể Lực/p và /cFFA500Cảm Trí/p, Thể Lực có thể giúp Tu Chân có điểm HP cao,Cảm Trí sẽ giúp họ có được sức kháng ma pháp mạnh.", "        Chiến Sĩ có thể đánh cận chiến, dùng sức mạnh cường đại đẩy lui địch, có thể dụng quang hoàn sức mạnh bảo vệ giúp đội hữu xóa bỏ ma pháp bất lợi.Chiến Sĩ chú trọng tăng /cFFA500Sức Mạnh/p, nó có thể giúp Chiến Sĩ có sức sát thương mạnh hơn và điểm HP cao hơn.", "       Pháp Sư có lực tinh thần mạnh, có thể tiến hành tấn công ma pháp phạm vi rộng. Pháp Sư chú trọng tăng /cFFA500Trí Lực/p, nó có thể giúp pháp sư có sức sát thương ma pháp và điểm MP cao, đồng thời năng lực kháng ma pháp càng mạnh." };

    gridValues = new byte[][] { { 1, 2 }, { 3, 4 } };

    rankNames = new String[] { "Không hạn chế", "Q.Vương", "Tể Tướng", "Nguyên Soái", "Tướng Quân", "Lãnh Chủ", "Quý Tộc", "Bá Tánh", "Binh Sĩ", "Viện Quân", "Bá tước", "Tử tước" };

    buildingNames = new String[] { "Bảng Quốc Lực", "Hoàng Cung", "Quân Doanh", "Nhà Dân", "Xưởng Gỗ", "Xưởng Đá", "Xưởng Sắt", "Sở Kĩ Năng Kiếm Khách", "Sở Kĩ Năng Tu Chân", "Sở Kĩ Năng Chiến Sĩ", "Sở Kĩ Năng Pháp Sư", "Tiệm Đạo Cụ", "Tiệm Vũ Khí", "Tiệm Phòng Cụ" };

    statusNames = new String[] { "Sở hữu", "Online", "Offline", "Yêu cầu" };

    attackTypeNames = new String[] { "Chém gần", "Chém xa", "Đâm gần", "Đâm xa", "Ma công", "Phù chú", "Chúc phúc" };

    // Thirty-one entries, 0 to 30. These indexes are the buff indexes and status bit numbers used
    // in applyEffect; for example, the check on bit 18 reports the same label as entry 18, and
    // debuffNames uses the same indexes.
    buffNames = new String[] { "Không", "Trúng Độc", "Hỏa Thiêu", "Mất Máu", "Giảm thuộc tính", "Cấm Ngôn", "Phong Kĩ", "Phong Ma", "Định Thân", "Hỗn Loạn", "Suy Yếu", "Tăng thuộc tính", "Hồi MP duy trì", "Hồi HP duy trì", "Ảo Ảnh", "Vô hiệu Ma Công", "Vô hiệu Vật Lý", "Miễn Phong Ma", "Miễn Định Thân", "Miễn Hỗn Loạn", "Miễn mọi giảm ích", "Vô Địch", "Miễn Cấm Ngôn", "Miễn Phong Kĩ", "Miễn Suy Yếu", "Tăng Ích", "Giảm Ích", "Tâm Bất Tử", "Cải Tử Hoàn Sinh", "Rối Tử Vong", "Xua đuổi" };

    debuffNames = new String[] { "Không", "Trúng Độc", "Hỏa Thiêu ", "Mất Máu", "Giảm thuộc tính", "Cấm Ngôn", "Phong Kĩ", "Phong Ma", "Định Thân", "Hỗn Loạn", "Suy Yếu", "Tăng thuộc tính", "Hồi MP duy trì", "Hồi HP duy trì", "Không thể bị kĩ năng tập thể đánh trúng", "Ma Công vô hiệu", "Vật Lý vô hiệu", "Hiệu ứng Phong Ma vô hiệu", "Hiệu ứng Định Thân vô hiệu", "Hiệu ứng Hỗn Loạn vô hiệu", "Miễn mọi giảm ích", "Vô Địch", "Hiệu ứng Cấm Ngôn vô hiệu", "Hiệu ứng Phong Kĩ vô hiệu", "Hiệu ứng Suy Yếu vô hiệu", "Tăng ích", "Giảm ích", "Sau khi chết, hồi sinh và hồi phục 1 điểm HP. 1 trận chiến chỉ có tác dụng 1 lần", "Sau khi chết, hồi sinh và hồi phục toàn bộ MP, 1 trận chiến chỉ có tác dụng 1 lần", "Khi HP= 0, không chết ngay. Khi hiệp đấu kết thúc mới kích hoạt hiệu ứng chết.", "Hồi Sinh, Tâm Bất Tử, Cải Từ Hoàn Sinh không có tác dụng với trân thú này." };

    mercenaryFightNames = new String[] { "Mãnh công", "Trị liệu", "Bảo vệ", "Phù chú" };

    categoryNames = new String[] { "Tất cả", "Kiếm", "Đao", "Trượng", "Cung", "Vũ khí nặng", "Vũ khí đặc thù", "Pháp khí", "Hộ giáp", "Sức phẩm", "Pet", "Khảm", "Vật liệu", "Khác" };

    itemSlots = new int[] { 0, 1, 2, 3, 4, 5, 6, 13, 7, 8, 9, 10, 11, 12 };

    idValues = new int[] { 6, 4, 14, 5, 0, 12, 40, 11, 20, 25, 32, 30, 35 };

    itemKindNames = new String[] { "--", "Khảm", "Vật liệu", "Vật phẩm nhiệm vụ", "Khác" };

    codeValues = new byte[] { -1, 1, 2, 3, 4 };

    intIds = new int[] { 34, 30, 32, 35 };

    levelRangeNames = new String[] { "Tất cả", "Lv 1-10", "Lv 11-20", "Lv 21-30", "Lv 31-40", "Lv 41-50", "Lv 51-60", "Lv 61-70", "Lv 71-80" };

    nearTypeNames = new String[] { "Lọc", "Bày bán", "Tổ đội", "Chiến đấu", "Hình", "Nhàn rỗi" };

    String[] adminNames = { "", "Quản lý game", "Quản lý thư", "Quản lý giao dịch", "Quản lý quốc gia" };

    countryBookNames = new String[] { "", "Sửa", "Tăng phồn vinh", "Đổi tư nguyên", "Tăng số dan", "Tăng đất trống", "Tăng điểm quan lực", "Tăng quan lực (Đất tiêu hao)", "Cài lại nhiệm vụ quốc gia trong ngày", "Tăng Phồn Vinh", "Cưỡng chế tấn công" };

    // Each names row has a cost row of the same index, declared just after it.
    coinExchangeNames = new String[][] { { "1 vạn Đồng", "Không" }, { "10 vạn Đồng", "Không" }, { "100 vạn Đồng", "Không" } };

    coinExchangeCosts = new int[][] { { 1, 10000 }, { 1, 100000 }, { 1, 1000000 } };

    goldDonationNames = new String[][] { { "10 Vàng", "10 Độ Cống Hiến" }, { "50 Vàng", "50 Độ Cống Hiến" }, { "100 Vàng", "100 Độ Cống Hiến" }, { "500 Vàng", "500 Độ Cống Hiến" }, { "1000 Vàng", "1000 Độ Cống Hiến" } };

    goldDonationCosts = new int[][] { { 2, 10 }, { 2, 50 }, { 2, 100 }, { 2, 500 }, { 2, 1000 } };

    woodDonationNames = new String[][] { { "5 Gỗ", "1 Độ Cống Hiến" }, { "50 Gỗ", "10 Độ Cống Hiến" }, { "500 Gỗ", "100 Độ Cống Hiến" } };

    woodDonationCosts = new int[][] { { 3, 5 }, { 3, 50 }, { 3, 500 } };

    stoneDonationNames = new String[][] { { "5 Đá", "1 Độ Cống Hiến" }, { "50 Đá", "10 Độ Cống Hiến" }, { "500 Đá", "100 Độ Cống Hiến" } };

    stoneDonationCosts = new int[][] { { 4, 5 }, { 4, 50 }, { 4, 500 } };

    ironDonationNames = new String[][] { { "5 Sắt", "1 Độ Cống Hiến" }, { "50 Sắt", "10 Độ Cống Hiến" }, { "500 Sắt", "100 Độ Cống Hiến" } };

    ironDonationCosts = new int[][] { { 5, 5 }, { 5, 50 }, { 5, 500 } };
  }

  /**
   * Releases every table. All lookups that index the tables fail until cinitclone runs again.
   */
  public static void clears()
  {
    skillTypeNames = null;
    weaponLimitNames = null;
    skillAreaNames = null;
    gradeNames = null;
    typeCodes = null;
    itemTypeNames = null;
    sexNames = null;
    raceNames = null;
    jobNames = null;
    jobInfos = null;
    gridValues = null;
    rankNames = null;
    buildingNames = null;
    statusNames = null;
    attackTypeNames = null;
    buffNames = null;
    debuffNames = null;
    mercenaryFightNames = null;
    categoryNames = null;
    itemSlots = null;
    idValues = null;
    itemKindNames = null;
    codeValues = null;
    intIds = null;
    levelRangeNames = null;
    nearTypeNames = null;
    countryBookNames = null;
    coinExchangeNames = null;
    coinExchangeCosts = null;
    goldDonationNames = null;
    goldDonationCosts = null;
    woodDonationNames = null;
    woodDonationCosts = null;
    stoneDonationNames = null;
    stoneDonationCosts = null;
    ironDonationNames = null;
    ironDonationCosts = null;
  }
  static { Static.regClass(48);
    // Runs once when the class is first initialized, after Static.regClass(48), so the tables are
    // filled before any static method of this class runs.
    cinitclone();
  }
}

/*
 * Decodes mount data from server packets into a Beast, which is a Player2 of kind 4 tied to an
 * owner and an inventory item. It derives the mount's stats from its own bonuses plus the owner's,
 * and builds detail and summary text. decode reads the full layout in a fixed order, and load,
 * fetch, refresh and refreshWith all wrap it; the refresh paths set state flag 32 after a
 * successful decode so later calls skip the network. listOf turns inventory items of type 32 into
 * Beasts. rename reads its cost from limits, which the static initializer fills through
 * cinitclone.
 */
package game2;

import java.util.Vector;

// 坐骑对象，包含坐骑属性与技能
public final class Beast extends Player2 {
  /**
   * Player whose bonuses feed calcStat and calcStatWithBonus and whose position is copied after
   * decode; it is null for mounts built by fetch.
   */
  public Player2 owner;
  /**
   * Inventory item backing this mount; refresh and rename do nothing without it and send its
   * useType as the request id.
   */
  public Item3 item;
  private String talentA;
  private String talentB;
  private short growthStat;
  public int flags;
  /**
   * Absolute deadline in milliseconds, set by decode from a relative duration; daysLeft and
   * isActive compare it with the current time.
   */
  public long expiresAt;
  public byte growth;
  public byte comprehension;
  /**
   * getState maps values 0 and 2 to 1 and everything else to 0; getStat(32) returns it raw.
   */
  private byte attackType;
  /**
   * Stored zero-based; getStat(35) and getStat(77) add 1 before clamping.
   */
  private byte level;
  public byte quality;
  public byte loyalty;
  public short slot;
  public byte extraState;
  public int extraValue;
  public String extraText;
  /**
   * limits[0] is the currency code given to Unit.getCurrencyName and limits[1] the rename cost;
   * rename reads both, so it must be set when rename runs.
   */
  public static int[] limits;

  static {
    // Registers the class, then fills limits with its defaults.
    Static.regClass(31);
    cinitclone();
  }

  public Beast(Player2 v) {
    // Kind 4 marks the unit as a mount; create may overwrite it with the value from its packet.
    this.setKind((byte) 4);
    this.owner = v;
  }

  public final byte getState() {
    return this.attackType == 0 || this.attackType == 2 ? (byte) 1 : (byte) 0;
  }

  // 解码坐骑包
  public static int decode(Packet as, Beast cv) {
    // Reads fields in exactly the order the server writes them, so reordering any read misaligns
    // all later ones. Returns -1 for a null target, the negative lead byte as an error code, or 0
    // on success; callers treat any negative value as failure.
    byte byte1 = 0;
    if (cv == null) {
      return -1;
    } else {
      // The first byte is both status and id: a negative value is an error, and a non-negative one
      // becomes the id, so ids fit in 0..127.
      byte1 = as.readByte();
      if (byte1 < 0) {
        return byte1;
      } else {
        cv.id = byte1;
        cv.name = as.readString();
        cv.levelReq = as.readByte();
        cv.weight = as.readInt();
        cv.hp = as.readInt();
        cv.mp = as.readInt();
        cv.attack = as.readInt();
        cv.defense = as.readInt();
        cv.speed = as.readInt();
        cv.strength = as.readShort();
        cv.physique = as.readShort();
        cv.agility = as.readShort();
        cv.intellect = as.readShort();
        cv.charm = as.readShort();
        cv.growth = as.readByte();
        cv.comprehension = as.readByte();
        cv.tier = (short) as.readByte();
        cv.loyalty = as.readByte();
        // The server sends the remaining lifetime; adding the current time turns it into a
        // deadline, so 259200000 ms gives a mount that expires three days from now.
        cv.expiresAt = System.currentTimeMillis() + as.readLong();
        cv.growthStat = as.readShort();
        cv.attackType = as.readByte();
        cv.hpBase = as.readShort();
        cv.mpBase = as.readShort();
        cv.level = as.readByte();
        cv.typeId = as.readByte();
        cv.quality = as.readByte();
        // A count byte comes before the skill shorts; a count of 0 leaves an empty array.
        int n = as.readByte();
        cv.skills = new short[n];
        int i = 0;

        while (i < n) {
          cv.skills[i] = as.readShort();
          ++i;
        }

        cv.skillLimit = as.readShort();
        cv.cards = Network.readCardList(as, false);
        cv.taskList = as.readByte();
        cv.flags = as.readInt();
        // An owned mount is placed at its owner's position; a mount with no owner keeps its old
        // position.
        if (cv.owner != null) {
          cv.setPosition(cv.owner.posX, cv.owner.posY);
        }

        return 0;
      }
    }
  }

  // 创建坐骑
  public static Beast create(Packet as, Player2 v) {
    // Reads a shorter summary layout than decode: it has the talents, reads the kind as a short
    // and leaves out hp, mp and combat stats. The new object is always returned.
    Beast cv = new Beast(v);
    cv.id = as.readInt();
    cv.setKind((byte) as.readShort());
    cv.name = as.readString();
    cv.typeId = as.readByte();
    cv.quality = as.readByte();
    cv.attackType = as.readByte();
    cv.strength = as.readShort();
    cv.physique = as.readShort();
    cv.agility = as.readShort();
    cv.intellect = as.readShort();
    cv.charm = as.readShort();
    cv.growth = as.readByte();
    cv.comprehension = as.readByte();
    cv.talentA = as.readString();
    cv.talentB = as.readString();
    cv.weight = as.readInt();
    cv.flags = as.readInt();
    int i = 0;
    if (i < 0) {
      return null;
    } else {
      return cv;
    }
  }

  // 读取坐骑数据
  public static Beast load(Packet as, Player2 v) {
    // Returns null when decode reports failure, otherwise the filled mount.
    Beast cv = new Beast(v);
    int i = decode(as, cv);
    return i < 0 ? null : cv;
  }

  // 读取召唤物数据
  public static Unit readSummon(Packet as, Unit cu) {
    // Builds a plain Unit of kind 4, not a Beast, and places it on the tile under cu by dividing
    // pixel coordinates by 24, so posX 100 gives tile column 4.
    byte byte1 = as.readByte();
    if (byte1 < 0) {
      return null;
    } else {
      Unit cu1 = new Unit((byte) 4);
      cu1.id = byte1;
      cu1.name = as.readString();
      cu1.weight = as.readInt();
      cu1.placeAt(cu.posX / 24, cu.posY / 24);
      return cu1;
    }
  }

  // 判断坐骑标志位
  public final boolean hasFlag(int n) {
    // True when any bit of n is set in flags.
    return (this.flags & n) != 0;
  }

  // 坐骑技能判定
  public final boolean canUseSkill(int n) {
    // A flagged bit other than 1 whose range code is 26 is refused here; every other case goes to
    // Player2.
    if (n != 1 && this.hasFlag(n)) {
      int i = Rules.getRangeCode(n, true);
      if (i == 26) {
        return false;
      }
    }

    return super.canUseSkill(n);
  }

  // 坐骑物品判定
  public final boolean canUseItem(int n) {
    // A flagged bit other than 1 is allowed outright when its range code is 25 or when n is the
    // bit-30 mask; otherwise Player2 decides.
    if (n != 1 && this.hasFlag(n)) {
      int i = Rules.getRangeCode(n, true);
      if (i == 25 || n == Rules.bitMask(30)) {
        return true;
      }
    }

    return super.canUseItem(n);
  }

  // 坐骑效果应用
  public final void applyEffect(int n, int n1) {
    switch (n) {
      case 83:
        // Effect 83 passes the current loyalty and amount n1 to StringUtil.clamp with bounds 0 and
        // 120.
        this.loyalty = (byte) StringUtil.clamp(this.loyalty, n1, 0, 120);
        break;
      default:
        super.applyEffect(n, n1);
    }
  }

  // 坐骑属性取值
  public final int getStat(int n) {
    // Ids 6–10 are the primary attributes, 29 and 30 are derived from them, several ids map to
    // mount fields, and any other id goes to Player2.
    int n1 = 0;
    switch (n) {
      case 6:
        // Each primary attribute has its own pair of bonus ids, and the owner contributes through
        // one id from 92 to 96.
        n1 = this.calcStat(this.strength, 1, 2, (byte) 1, 0, 32767, 92);
        return n1;
      case 7:
        n1 = this.calcStat(this.physique, 3, 4, (byte) 1, 0, 32767, 93);
        return n1;
      case 8:
        n1 = this.calcStat(this.agility, 5, 6, (byte) 1, 0, 32767, 94);
        return n1;
      case 9:
        n1 = this.calcStat(this.intellect, 7, 8, (byte) 1, 0, 32767, 95);
        return n1;
      case 10:
        n1 = this.calcStat(this.charm, 9, 10, (byte) 1, 0, 32767, 96);
        return n1;
      case 29:
        // Max HP base is 100 + 3·stat6 + 65·stat7/10 + 20·(stat106 − 1); with stat6 10, stat7 20
        // and stat106 1 that is 100 + 30 + 130 + 0 = 260 before bonuses.
        n1 = this.calcStatWithBonus(100 + 3 * this.getStat(6) + 65 * this.getStat(7) / 10 + 20 * (this.getStat(106) - 1),
            this.hpBonus, 11, 12, (byte) 1, 1, 9999999, 90);
        return n1;
      case 30:
        // MP base is 40 + 5·stat9 + 2·stat10 + 5·(stat106 − 1); with 10, 5 and 3 that gives 40 +
        // 50 + 10 + 10 = 110.
        n1 = this.calcStatWithBonus(40 + 5 * this.getStat(9) + 2 * this.getStat(10) + 5 * (this.getStat(106) - 1),
            this.mpBonus, 13, 14, (byte) 1, 1, 9999999, 91);
        return n1;
      case 32:
        return this.attackType;
      case 35:
      case 77:
        // Adds one to the zero-based level and clamps with bounds 1 and 99, then adds bonus 130
        // outside the clamp, so the result can exceed 99.
        n1 = StringUtil.clamp(this.level + 1, this.levelCap, 1, 99) + this.getBonusValue(1, 130);
        return n1;
      case 43:
        // growthStat feeds both 43 and 44 through different bonus sources; owner id 0 keeps the
        // owner out, and 44 has a lower bound of 20.
        n1 = this.calcStatWithBonus(this.growthStat, this.primaryGrowthBonus,
            54, 24, (byte) 1, 0, 32767, 0);
        return n1;
      case 44:
        n1 = this.calcStatWithBonus(this.growthStat, this.secondaryGrowthBonus,
            56, 26, (byte) 1, 20, 32767, 0);
        return n1;
      case 73:
        // Zero bonus ids and owner id 89 go to calcStatWithBonus, and the result is clamped again
        // with bounds 0 and 99999999.
        n1 = this.calcStatWithBonus(this.hpBase, 0, 0, 0, (byte) 1, 0, 1000000, 89);
        n1 = StringUtil.clamp(n1, 0, 0, 99999999);
        return n1;
      case 74:
        n1 = this.calcStatWithBonus(this.mpBase, 0, 0, 0, (byte) 1, 0, 1000000, 89);
        n1 = StringUtil.clamp(n1, 0, 0, 99999999);
        return n1;
      case 75:
        // Ids 75, 76, 78 and 81 always report zero for a mount.
        return 0;
      case 76:
        return 0;
      case 78:
        return 0;
      case 81:
        return 0;
      case 82:
        return this.quality;
      case 83:
        return this.loyalty;
      default:
        return super.getStat(n);
    }
  }

  /**
   * Adds flat bonus n1, then applies a percentage from bonus n2 plus the owner's n5 bonuses. Base
   * 50 with flat 10 and 20% gives 60 + 12 = 72; the result is clamped to 0..32767.
   */
  private int calcStat(int n, int n1, int n2, byte byte1, int n3, int n4, int n5) {
    int n6 = n;
    n = n + this.getBonusValue(1, n1);
    int n7 = this.getBonusValue(1, n2);
    if (this.owner != null) {
      n7 = n7 + this.owner.getStatBonus(n5, false);
      n7 += this.owner.getBonusValue(1, n5);
    }

    // A total percentage of zero or less is skipped, so negative percentages never lower the stat.
    if (n7 > 0) {
      // Integer division truncates, so 60 at 15% adds 9.
      n += n * n7 / 100;
    }

    n = StringUtil.clamp(n, 0, 0, 32767);
    return n;
  }

  /**
   * Same steps as calcStat, but the owner counts only when n6 is positive, and the final clamp
   * uses the caller's n1, n4 and n5.
   */
  private int calcStatWithBonus(int n, int n1, int n2, int n3, byte byte1, int n4, int n5, int n6) {
    int n7 = n;
    n = n + this.getBonusValue(1, n2);
    int n8 = this.getBonusValue(1, n3);
    if (this.owner != null && n6 > 0) {
      n8 = n8 + this.owner.getStatBonus(n6, false);
      n8 += this.owner.getBonusValue(1, n6);
    }

    if (n8 > 0) {
      n += n * n8 / 100;
    }

    n = StringUtil.clamp(n, n1, n4, n5);
    return n;
  }

  // 追加坐骑属性
  private static void appendLine(String s, int n, StringBuffer sb) {
    // Zero and negative values add no line.
    if (n > 0) {
      sb.append(s + n + "\n");
    }

  }

  // 坐骑剩余天数
  public final int daysLeft() {
    // Truncates to whole days of 86400000 ms, so 1.5 days left shows 1 and a past deadline shows
    // 0.
    int n = (int) ((this.expiresAt - System.currentTimeMillis()) / 86400000L);
    if (n < 0) {
      n = 0;
    }

    return n;
  }

  // 判断坐骑是否有效
  public final boolean isActive() {
    // When taskList is positive and the owner's effect has expired, the mount is inactive whatever
    // its deadline.
    if (this.taskList > 0 && this.owner != null && Game.isEffectExpired(this.owner)) {
      return false;
    } else {
      return this.expiresAt > System.currentTimeMillis();
    }
  }

  // 从服务器刷新坐骑数据
  public static boolean refresh(Beast cv) {
    // Needs a backing item; the player's current mount and mounts already flagged 32 count as up
    // to date without a request.
    if (cv != null && cv.item != null) {
      if (cv == Game.player.getBeast()) {
        return true;
      } else if (cv.hasStateFlag(32)) {
        return true;
      } else {
        Packet as = Network.newDiscardAction(cv.item.useType);
        if (!Network.sendAndWait(as)) {
          return false;
        } else {
          as = Network.getCurrent();
          if (as == null) {
            return false;
          } else {
            // The reply is decoded straight into cv, so its fields are overwritten in place.
            if (decode(as, cv) < 0) {
              return false;
            }
            if (cv != null) {
              cv.refreshState();
            }

            // Flag 32 marks the mount as loaded, so later refresh and refreshWith calls return
            // early.
            cv.setStateFlag(true, 32);
            return true;
          }
        }
      }
    } else {
      return false;
    }
  }

  // 带参数从服务器刷新坐骑数据
  public static boolean refreshWith(Beast cv, int n, Object[] objArray) {
    if (cv == null) {
      return false;
    } else if (cv.hasStateFlag(32)) {
      return true;
    } else {
      // Like refresh, but the request comes from n and objArray, no item is needed and the
      // player's own mount is not special.
      Packet as = Network.createMultiRequest(n, objArray);
      if (as == null) {
        return false;
      } else if (!Network.sendAndWait(as)) {
        return false;
      } else {
        as = Network.getCurrent();
        if (as == null) {
          return false;
        } else {
          if (decode(as, cv) < 0) {
            return false;
          }
          if (cv != null) {
            cv.refreshState();
          }

          cv.setStateFlag(true, 32);
          return true;
        }
      }
    }
  }

  // 重命名坐骑
  public static boolean rename(Beast cv) {
    // Needs a verified session and a backing item; items marked no-trade get an error dialog
    // instead.
    if (!Access.verifySession()) {
      return false;
    } else if (cv == null) {
      return false;
    } else if (cv != null && cv.item != null) {
      if (cv.item.isNoTrade()) {
        Dialog2.createError("Tr\u00e2n th\u00fa b\u00e0y b\u00e1n kh\u00f4ng th\u1ec3 s\u1eeda t\u00ean!");
        return false;
      } else {
        String string = "";
        // Confirmation and the cost check run only when the cost is positive; the defaults make it
        // 50 of currency 12.
        int n = limits[1];
        if (n <= 0) {
          string = "";
        } else {
          string = Formatter.fillPlaceholder("S\u1eeda t\u00ean tr\u00e2n th\u00fa c\u1ea7n %U",
              ColorText.colorize(Unit.getCurrencyName(limits[0]) + n, 16711680)) + "\n";
        }

        if (!StringUtil.isEmpty(string)) {
          byte byte1 = Dialog2.askWithType("S\u1eeda t\u00ean tr\u00e2n th\u00fa ", string + "Ti\u1ebfp t\u1ee5c kh\u00f4ng? ",
              (byte) 3);
          // Dialog result 20 is treated as cancel.
          if (byte1 == 20) {
            return false;
          }

          // Game.calcStatBonus splits limits into three amounts, and Unit.checkCostDetail must
          // accept them before the name form opens.
          int[] nArray = Game.calcStatBonus(limits);
          int n1 = nArray[0];
          int n2 = nArray[1];
          int n3 = nArray[2];
          if (!Unit.checkCostDetail(n1, n2, n3, false)) {
            return false;
          }
        }

        InputDialog co = null;
        // The form is prefilled with the current name; a cancelled form or empty input stops the
        // rename.
        co = InputDialog.createEditGuestForm(cv.name);
        Packet as = InputDialog.awaitSession(co);
        if (as == null) {
          return false;
        } else {
          String string1 = as.readString();
          if (StringUtil.isEmpty(string1)) {
            return false;
          } else {
            as = Network.newAccountLogin(cv.item.useType, string1);
            if (!Network.sendAndWait(as)) {
              return false;
            } else {
              as = Network.getCurrent();
              if (as == null) {
                return false;
              } else {
                // The reply gives three amounts for Unit.accumulateCostDiff; only after that are
                // the mount and its item renamed, keeping both names equal.
                n = as.readInt();
                int n2 = as.readInt();
                int n3 = as.readInt();
                Unit.accumulateCostDiff(n, n2, n3, (Dialog2) null);
                cv.name = string1;
                cv.item.name = string1;
                return true;
              }
            }
          }
        }
      }
    } else {
      return false;
    }
  }

  // 获取玩家所有坐骑列表
  public static Vector listOf(Player2 v) {
    // Scans slots 0 through count inclusive for items of type 32. A null player or inventory gives
    // null, and no mounts gives an empty vector.
    if (v == null) {
      return null;
    } else {
      Inventory ac = v.inventory;
      if (ac == null) {
        return null;
      } else {
        Vector vector = new Vector();
        int i = 0;

        while (i <= ac.count) {
          Item3 dm = ac.getItem(i);
          if (dm != null && dm.type == 32) {
            Beast beast;
            // 当前玩家已装备的坐骑直接复用其对象
            if (dm.useType == 1) {
              if (v == Game.player && v.getBeast() != null) {
                beast = (Beast) v.getBeast();
              } else {
                beast = fromItem(dm, v);
              }
            } else {
              beast = fromItem(dm, v);
            }

            // Every listed mount is linked to its item, which refresh and rename need.
            beast.item = dm;
            vector.addElement(beast);
          }

          ++i;
        }

        return vector;
      }
    }
  }

  // 从物品构造坐骑
  private static Beast fromItem(Item3 dm, Player2 v) {
    // Only name, level requirement, weight and grade are copied; other fields stay default until a
    // refresh decodes them.
    Beast cv = new Beast(v);
    cv.name = dm.name;
    cv.levelReq = dm.levelReq;
    cv.weight = dm.weight;
    cv.quality = dm.grade;

    cv.sprite = cv.buildSprite(false);
    return cv;
  }

  // 坐骑技能描述
  public final String describeSkills(boolean bl, int n, boolean bl2) {
    // Checks flag bits 1 to 30 and adds one entry per set bit, joined by ", " when bl is set and
    // by newlines otherwise. With bl set and n positive it stops after n entries and adds "...",
    // so five set bits with n 3 give three names then "...". bl2 adds effect names and colours
    // buff names.
    String string = "\n";
    if (bl) {
      string = ", ";
    }

    StringBuffer sb = new StringBuffer();
    int i = 0;
    // When flags is zero or negative nothing is listed, even if low bits are set.
    if (this.flags > 0) {
      int n3 = 1;
      while (true) {
        if (n3 > 30) {
          break;
        }

        boolean bl3 = false;
        bl3 = this.hasFlag(Rules.bitMask(n3));
        if (bl3) {
          if (bl && n > 0 && i >= n) {
            sb.append("...");
            break;
          }

          String string2 = "";
          if (bl2) {
            string2 = ": " + Rules.effectName(n3);
          }

          int n4 = Rules.getDefaultRangeCode(n3);
          // Bits whose default range code is 30 are never coloured, even when bl2 is set.
          if (n4 == 30) {
            if (i > 0) {
              sb.append(string);
            }

            sb.append(Rules.buffName(n3) + string2);
          } else if (bl2) {
            if (i > 0) {
              sb.append(string);
            }

            sb.append(ColorText.colorize(Rules.buffName(n3), 65280) + string2);
          } else {
            if (i > 0) {
              sb.append(string);
            }

            sb.append(Rules.buffName(n3) + string2);
          }

          ++i;
        }

        ++n3;
      }
    }

    return sb.toString();
  }

  // 坐骑详细信息
  public final String getDetails() {
    StringBuffer sb = new StringBuffer();
    sb.append("Ph\u1ea9m ch\u1ea5t: " + ColorText.colorize(Rules.rarityName(this.quality, true), Rules.colorForRarity(this.quality)) + "\n");
    sb.append("Lo\u1ea1i t\u1ea5n c\u00f4ng: " + Rules.getDefaultRangeCode(this.attackType) + "\n");
    sb.append("T\u00ean: " + this.name + "\n");
    sb.append("Lo\u1ea1i: " + Rules.jobName(this.typeId) + "\n");
    appendLine("S\u1ee9c M\u1ea1nh: ", this.strength, sb);
    appendLine("Th\u1ec3 L\u1ef1c: ", this.physique, sb);
    appendLine("Nhanh Nh\u1eb9n: ", this.agility, sb);
    appendLine("Tr\u00ed L\u1ef1c: ", this.intellect, sb);
    appendLine("C\u1ea3m Tr\u00ed: ", this.charm, sb);
    sb.append("Tr\u01b0\u1edfng Th\u00e0nh: " + Game.starRating(this.growth) + "\n");
    sb.append("L\u0129nh Ng\u1ed9: " + Game.starRating(this.comprehension) + "\n");
    sb.append("K\u0129 n\u0103ng thi\u00ean ph\u00fa: " + this.talentA + "," + this.talentB + "\n");
    String string = null;

    // Lists at most three innate states with effect names; the header is added only when the list
    // is not empty.
    if (!StringUtil.isEmpty(string = this.describeSkills(true, 3, true))) {
      string = "Tr\u1ea1ng th\u00e1i b\u1ea9m sinh  : \n" + string;
    }

    sb.append(string);
    return sb.toString();
  }

  // 坐骑简要信息
  public final String getBriefInfo() {
    StringBuffer sb = new StringBuffer();

    sb.append("T\u00ean: " + this.name + "\n");
    sb.append("Lo\u1ea1i: " + Rules.jobName(this.typeId) + "\n");
    sb.append("K\u0129 n\u0103ng thi\u00ean ph\u00fa: " + this.talentA + "," + this.talentB + "\n");
    String string = null;

    // Lists every innate state without effect names.
    if (!StringUtil.isEmpty(string = this.describeSkills(true, 0, false))) {
      string = "Tr\u1ea1ng th\u00e1i b\u1ea9m sinh : " + string;
    }

    sb.append(string);
    return sb.toString();
  }

  // 判断是否有稀有技能
  public final boolean hasRareSkill() {
    // A set bit 30 counts as rare no matter what Player2 reports.
    if (this.hasFlag(Rules.bitMask(30))) {
      return true;
    } else {
      return super.hasRareSkill();
    }
  }

  // 获取坐骑信息
  public static Beast fetch(int n) {
    // Sends request 15514 with the mount id; a negative status byte shows the server's message as
    // an error and returns null.
    Packet as = new Packet(15514);
    as.writeInt(n);
    if (!Network.sendAndWait(as)) {
      return null;
    } else {
      as = Network.getCurrent();
      if (as == null) {
        return null;
      } else {
        byte byte1 = as.readByte();
        if (byte1 < 0) {
          Dialog2.createError(as.readString());
          return null;
        } else {
          // The status byte has already been read, so decode starts at the mount's own id byte;
          // with no owner, owner bonuses are skipped and no position is set.
          Beast cv = new Beast((Player2) null);
          int i = decode(as, cv);
          return cv;
        }
      }
    }
  }

  // 初始化坐骑限制
  public static void cinitclone() {
    // Default rename cost used by rename; clears sets limits back to null.
    limits = new int[] { 12, 50 };
  }

  // 清空坐骑限制
  public static void clears() {
    limits = null;
  }
}

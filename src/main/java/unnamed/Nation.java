/*
 * Holds the client-side picture of a nation and runs the server round trips that fill it in and
 * change it. Most actions follow the same order: check the session with SessionChecker, check the
 * role of AccountManager.player, get a confirmation from MenuScreen.showConfirm or input from
 * GameDialog.awaitSession, send with PacketBuilder.sendAndWait, then read the reply from
 * PacketBuilder.getCurrentRequest and copy it into fields. readFrom parses the typed detail
 * packets, and readStats and readSlot parse the stat and building-cost blocks that several replies
 * share. The single flags int is shared state: some bits keep one-time loads from repeating, and
 * others mark alliance members as pending or leading. basePair is set by the static initializer
 * through cinitclone and nulled by clears.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Nation
{

   /**
    * Sets most list fields to empty Vectors so that loops over them need no null checks. goods,
    * subNations, provinces and the war lists stay null until their loaders run. toggles also
    * starts null and is only built by a type-2 packet in readFrom. groupType 1 and groupSubType -1
    * are the defaults that fetchUnitGroups and the recruit replies send to the server.
    */
   public Nation(int id)
   {
      System.currentTimeMillis();
      // useCommandItem, increasePrestige and confirmWar index toggles directly, so a type-2 packet
      // must have been read before those run.
      toggles = (Object[][])null;
      slots = new Vector();
      buildingId = (short)0;
      commandPoints = (short)0;
      allowed = false;
      knbGold = 0;
      bacGold = 0;
      goldIron = 0;
      wood = 0;
      stone = 0;
      gold = 0;
      capitalSlot = 0;
      entryFeeGold = 0;
      entryFeeSilver = 0;
      hasHistory = false;
      leaderName = "";
      noticeText = "";
      memberList = new Vector();
      cityList = new Vector();
      unitSpecs = new Vector();
      unitSpecs2 = new Vector();
      memberMap = new Hashtable();
      rateList = new Vector();
      taskList = new Vector();
      taskIds = new Vector();
      allianceId = 0L;
      allianceName = "";
      allianceRank = 0;
      rateA = 0;
      rateB = 0;
      isPlaying = true;
      titleRows = new Vector();
      titleCounts = new Vector();
      rankNames = new Vector();
      rankCounts = new Vector();
      groupType = (byte)1;

      groupSubType = (byte)-1;
      this.id = id;
   }

   /**
    * flag is a mask rather than a bit index: callers pass powers of two such as 1, 32, 1024, 4096,
    * 1048576, 4194304 and 8388608, and MathUtil.setBit turns that mask on or off in flags.
    */
   public void setFlag(boolean set, int flag)
   {
      flags = MathUtil.setBit(set, flag, flags);
   }

   public boolean hasFlag(int flag)
   {
      return MathUtil.hasBit(flag, flags);
   }

   /**
    * Clearing bit 1024 makes the next fetchSlots ask the server for a resync, which rebuilds
    * memberMap. Until that happens, memberMap is null, isMember returns false and dismissMembers
    * returns false.
    */
   public void clearCache()
   {
      setFlag(false, 1024);
      memberMap = null;
   }

   /**
    * Builds a new ten-element array on each call, so a caller may change it without affecting
    * anyone else. readFrom uses its length to size the toggles rows.
    */
   public static byte[] defaultBytes()
   {
      return (new byte[] {
    (byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6, (byte)7, (byte)8, (byte)9, (byte)10
      });
   }

   /**
    * Indices 0 to 9 return index + 1 (index 3 gives 4). Any index that MathUtil reports as out of
    * range returns 0.
    */
   public byte getByteAt(int index)
   {
      byte vals[] = defaultBytes();
      if(MathUtil.isOutOfByteRange(index, vals))
         return (byte)0;
      else
         return vals[index];
   }

   /**
    * Builds a confirm title from three parts: text 140 (or text 142 when the slot is not built,
    * level ≤ 0), then text 177 with its placeholder filled by the next level, then the building
    * name for kind. For level 2 the placeholder gets "3".
    */
   private static String describeNeedLevel(int kind, int level)
   {
      String _desc = TextTable.getText(140);
      if(level <= 0)
         _desc = TextTable.getText(142);
      int nextLevel = level + 1;
      String buildingName = GameTables.getBuildingLevelName(kind);
      // Appending "" after the int in a StringBuffer only turns the number into a String for
      // fillPlaceholder. The same idiom appears throughout the file.
      return _desc + GameUtils.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(nextLevel).append("").toString()) + buildingName;
   }

   /**
    * Unlike describeNeedLevel, this shows the current level rather than the next one. An unbuilt
    * slot (level ≤ 0) gets a red suffix instead of a level in parentheses.
    */
   public static String levelLabel(int slot, int level)
   {
      String lable = GameTables.getBuildingLevelName(slot);
      if(level <= 0)
         lable = lable + ColorText.colorize("(Chưa tạo)", 0xff0000);
      else
         lable = lable + "(" + GameUtils.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(level).append("").toString()) + ")";
      return lable;
   }

   /**
    * Builds the multi-line cost sheet for the slot at index. It returns an empty string when index
    * is outside slots. toBuy chooses the header: a question built from describeNeedLevel for the
    * build confirm, or the plain levelLabel. Each cost cell is then paired with the nation's
    * current stock: vals[2] with knbGold, 3 with goldIron, 4 with wood, 5 with stone, 6 with gold,
    * 7 with barrenLand and 9 with prestige. costLine leaves out any cell whose cost is zero.
    */
   public String describeBuildingCost(int index, boolean toBuy)
   {
      StringBuffer buffer = new StringBuffer();
      int vals[] = slotAt(index);
      if(vals != null)
      {
         int kind = vals[0];
         int level = vals[1];
         int nextLevel = level + 1;
         if(toBuy)
         {
            buffer.append(GameUtils.fillPlaceholder("Mi cần %U không?", ColorText.colorize(describeNeedLevel(kind, level), 65280)));
            buffer.append("\n");
         } else
         {
            buffer.append(levelLabel(kind, level) + "\n");
         }
         // The second header line uses the creation wording for an unbuilt slot. For a built one
         // it uses the upgrade wording, filled with level + 1.
         if(level <= 0)
            buffer.append(ColorText.colorize("Tạo cần: ", 0xffff00) + "\n");
         else
            buffer.append(ColorText.colorize(GameUtils.fillPlaceholder("Thăng tới cấp %U cần: ", (new StringBuffer()).append(nextLevel).append("").toString()), 0xffff00) + "\n");
         buffer.append(costLine("Vàng quốc khố: ", vals[2], knbGold, false));
         buffer.append(costLine("Đồng quốc khố: ", vals[3], goldIron, false));
         buffer.append(costLine("Gỗ: ", vals[4], wood, false));
         buffer.append(costLine("Đá: ", vals[5], stone, false));
         buffer.append(costLine("Sắt: ", vals[6], gold, false));
         buffer.append(costLine("Đất trống: ", vals[7], barrenLand, false));
         // vals[8] is a zero-based required nation level, so both it and the field level get +1 to
         // display one-based. With vals[8] = 4 and level 2 the line reads "5 (…3)", and the part
         // in parentheses is red because 3 < 5. A requirement of 0 is skipped here, before
         // costLine sees it.
         if(vals[8] > 0)
            buffer.append(costLine("Cấp quốc gia: ", vals[8] + 1, this.level + 1, true));
         buffer.append(costLine("Phồn vinh quốc gia: ", vals[9], prestige, false));
      }
      return buffer.toString();
   }

   /**
    * Returns "" for a zero cost, so unused cost cells add no line. order switches the
    * parenthesised wording from an amount held to a current level. The parenthesised part is red
    * when reference < cost. For cost 100 and reference 40 the result is name + "100 " + red
    * "(…40)" + newline.
    */
   private static String costLine(String name, int cost, int reference, boolean order)
   {
      if(cost == 0)
         return "";
      String _level = GameUtils.fillPlaceholder("(Hiện có %U)", (new StringBuffer()).append(reference).append("").toString());
      if(order)
         _level = GameUtils.fillPlaceholder("(Hiện tại cấp %U)", (new StringBuffer()).append(reference).append("").toString());
      if(reference < cost)
         _level = ColorText.colorize(_level, 0xff0000);
      return name + cost + " " + _level + "\n";
   }

   /**
    * Kinds 1 and 2 can never be demolished. Any other kind can only be demolished once it has been
    * built (level > 0).
    */
   public static boolean canDemolish(int kind, int level)
   {
      if(kind != 1 && kind != 2)
      {
         if(level > 0)
            return true;
         return false;
      }
      return false;
   }

   public int slotCount()
   {
      return slots.size();
   }

   /**
    * Counts the slots whose level cell (index 1) is above zero, so unbuilt slots in the list are
    * not counted.
    */
   public int countBuilt()
   {
      int count = 0;
      for(int i = 0; i < slots.size(); i++)
         if(getSlotValue(i, 1) > 0)
            count++;

      return count;
   }

   /**
    * Returns 0 instead of failing when MathUtil.isOutOfIntRange reports the cell index outside the
    * slot's array. Callers use cell 0 for kind and cell 1 for level.
    */
   public int getSlotValue(int slot, int index)
   {
      int vals[] = slotAt(slot);
      if(MathUtil.isOutOfIntRange(index, vals))
         return 0;
      else
         return vals[index];
   }

   /**
    * Returns the stored array itself, not a copy. That is why readSlot and buildBuilding can
    * change a slot's cells in place through the Vector entry.
    */
   private int[] slotAt(int index)
   {
      if(index >= 0 && index < slots.size())
      {
         int vals[] = (int[])slots.elementAt(index);
         return vals;
      } else
      {
         return null;
      }
   }

   /**
    * Scans the slots in order and returns the level cell of the first slot whose kind cell is 3.
    * It returns 0 when slots is null or no slot matches. useCommandItem uses the result for its
    * citizen-gain wording.
    */
   private int findSlotValue(int kind, int index)
   {
      if(slots == null)
      {
         return 0;
      } else
      {
         for(int i = 0; i < slots.size(); i++)
         {
            int vals[] = slotAt(i);
            if(vals != null)
            {
               int k = vals[0];
               if(k == 3)
                  return vals[1];
            }
         }

         return 0;
      }
   }

   public boolean isNegativeId()
   {
      return id < 0;
   }

   public byte getWarState()
   {
      return warState;
   }

   /**
    * Saves the current set of flagged task ids as a snapshot. memberIdsUnchanged later compares
    * the live set against it.
    */
   private void refreshMemberIds()
   {
      taskIds = collectMemberIds();
   }

   /**
    * Collects the Integer ids of the tasks whose TaskEntry has bit 1 set, in taskList order. Null
    * entries are skipped, so the result never contains null.
    */
   private Vector collectMemberIds()
   {
      Vector ids = new Vector();
      for(int i = 0; i < taskList.size(); i++)
      {
         TaskEntry entry = (TaskEntry)taskList.elementAt(i);
         if(entry != null && entry.hasFlag(1))
            ids.addElement(new Integer(entry.getTask().getId()));
      }

      return ids;
   }

   /**
    * Reports whether the flagged task ids still match the snapshot. A null snapshot counts as
    * unchanged, and different sizes count as changed. Otherwise each old id must appear somewhere
    * in the new list, so order does not matter. Old [4, 7] against new [7, 4] gives true. Old [4,
    * 7] against new [4, 9] gives false, because 7 reaches the last new index without a match.
    */
   public boolean memberIdsUnchanged()
   {
      Vector ids = collectMemberIds();
      if(taskIds == null)
         return true;
      if(ids.size() != taskIds.size())
         return false;
      for(int i = 0; i < taskIds.size(); i++)
      {
         if(taskIds.elementAt(i) == null)
            continue;
         int oldId = ((Integer)taskIds.elementAt(i)).intValue();
         for(int j = 0; j < ids.size(); j++)
         {
            if(ids.elementAt(j) == null)
               continue;
            int newId = ((Integer)ids.elementAt(j)).intValue();
            if(newId == oldId)
               break;
            // Reaching the last new entry without breaking means the old id is gone, so the sets
            // differ.
            if(j == ids.size() - 1)
               return false;
         }
      }

      return true;
   }

   /**
    * The first byte picks the section that follows: 0 is the full header plus the stat block, 4 is
    * the stat block alone, 1 is the building slots, 5 is the entry fees, 3 is two TaskEntry lists
    * and 2 is the command toggles. Any other byte leaves the nation unchanged. Packet reads values
    * in sequence, so the order of reads in each branch must match the server's layout exactly.
    */
   public static final void readFrom(Nation n, Packet p)
   {
      byte t = p.readByte();
      if(t == 0)
      {
         n.code = p.readShort();
         n.id = p.readInt();
         n.name = p.readString();
         n.timeLimit = p.readLong();
         n.warState = p.readByte();
         n.capitalSlot = p.readInt();
         n.entryFeeGold = p.readInt();
         n.entryFeeSilver = p.readInt();
         n.kingName = p.readString();
         n.noticeText = p.readString();
         n.allianceName = p.readString();
         n.factionId = p.readShort();
         n.factionType = p.readByte();
         n.landType = p.readInt();
         // The stat block sits between landType and policy in a type-0 packet, so readStats must
         // be called at exactly this point.
         readStats(n, p);
         n.policy = p.readByte();
         // A negative value leaves the logged-in player's contribution unchanged. A value of 0 or
         // more overwrites it.
         int credits = p.readInt();
         if(credits >= 0)
            AccountManager.player.contribution = credits;
      } else if(t == 4)
      {
         readStats(n, p);
      } else if(t == 1)
      {
         byte c = p.readByte();
         // The slot list is replaced as a whole, so slots missing from the packet disappear.
         n.slots.removeAllElements();
         for(int i = 0; i < c; i++)
         {
            // Each slot is an int[13]. Cells 0 and 1 (kind and level) come from bytes here,
            // readSlot fills cells 2 to 9, and cells 10 to 12 are not written by this parser.
            int vals[] = new int[13];
            vals[0] = p.readByte();
            vals[1] = p.readByte();
            // The array is added before readSlot is called because readSlot finds the slot by kind
            // inside n.slots. Called earlier, it would find no match, read no costs and leave the
            // rest of the packet misaligned.
            n.slots.addElement(((Object) (vals)));
            readSlot(n, vals[0], vals[1], p);
         }

      } else if(t == 5)
      {
         n.entryFeeGold = p.readInt();
         n.entryFeeSilver = p.readInt();
      } else if(t == 3)
      {
         byte c = p.readByte();
         n.unitSpecs = new Vector();
         for(int i = 0; i < c; i++)
            n.unitSpecs.addElement(TaskEntry.read(p));

         byte c2 = p.readByte();
         n.unitSpecs2 = new Vector();
         for(int i = 0; i < c2; i++)
            n.unitSpecs2.addElement(TaskEntry.read(p));

      } else if(t == 2)
      {
         // toggles is rebuilt with ten rows, one for each entry of defaultBytes. Rows that the
         // packet does not mention stay null.
         n.toggles = new Object[defaultBytes().length][];
         byte c = p.readByte();
         for(int i = 0; i < c; i++)
         {
            // Kinds arrive one-based, so a byte of 3 fills row 2. An out-of-range kind is skipped
            // only after its boolean and int have been read, which keeps the stream aligned for
            // the next record.
            int kind = p.readByte() - 1;
            boolean ok = p.readBoolean();
            int remaining = p.readInt();
            if(kind < 0 || kind >= n.toggles.length)
                continue;
            // Each row is {Boolean, Integer}. useCommandItem, increasePrestige and confirmWar
            // later set the Boolean to true and decrement the Integer.
            n.toggles[kind] = new Object[2];
            n.toggles[kind][0] = new Boolean(ok);
            n.toggles[kind][1] = new Integer(remaining);
         }

      }
   }

   /**
    * Reads the shared stat block. readFrom types 0 and 4, useCommandItem, exchangeResources,
    * increasePrestige and confirmWar all read it. The field order is fixed by the server.
    * buildingId arrives as a byte here, but build and demolish replies carry it as a short.
    */
   private static void readStats(Nation n, Packet p)
   {
      n.level = p.readByte();
      n.prestige = p.readInt();
      n.militaryPower = p.readInt();
      n.landLimit = p.readInt();
      n.troops = p.readInt();
      n.cityCount = p.readInt();
      n.barrenLand = p.readInt();
      n.allianceId = p.readLong();
      n.commandPoints = p.readShort();
      n.allowed = p.readBoolean();
      n.knbGold = p.readInt();
      n.bacGold = p.readInt();
      n.goldIron = p.readInt();
      n.wood = p.readInt();
      n.stone = p.readInt();
      n.gold = p.readInt();
      n.buildingId = (short)p.readByte();
      n.rateB = p.readByte();
      n.nextLevelPrestige = p.readInt();
      n.maxCitizens = p.readInt();
   }

   /**
    * Finds the first slot whose kind cell equals slot, fills its cost cells from the packet and
    * then sets its level. If no slot matches, nothing is read and the caller's packet position
    * does not move. Cell 8 is the only cost read as a byte.
    */
   private static void readSlot(Nation n, int slot, int level, Packet p)
   {
      if(n == null)
         return;
      for(int i = 0; i < n.slots.size(); i++)
      {
         int vals[] = (int[])n.slots.elementAt(i);
         if(vals == null || vals[0] != slot)
            continue;
         vals[2] = p.readInt();
         vals[3] = p.readInt();
         vals[4] = p.readInt();
         vals[5] = p.readInt();
         vals[6] = p.readInt();
         vals[7] = p.readInt();
         vals[8] = p.readByte();
         vals[9] = p.readInt();
         // The level is written last and comes from the caller. buildBuilding passes level + 1 and
         // demolishBuilding passes 0, so the costs just read belong to that new state.
         vals[1] = level;
         return;
      }

   }

   /**
    * Reads a short count followed by character records. The light form, used for applicant pages,
    * has no role, contribution, wins or in-place flag and always carries expireTime. In the full
    * form, a true in-place flag sets status 1 and otherwise expireTime follows. In both forms, bit
    * 1 or bit 2 of the status byte means one extra buff byte follows.
    */
   private static Vector readCharacters(Packet p, boolean light)
   {
      Vector result = new Vector();
      short c = p.readShort();
      for(int i = 0; i < c; i++)
      {
         Character start = new Character();
         if(!light)
         {
            start.setId(p.readInt());
            start.setName(p.readString());
            start.setType(p.readByte());
            start.setLevelCode(p.readByte());
            start.setSex(p.readByte());
            start.setRole(p.readByte());
            start.contribution = p.readInt();
            start.wins = p.readShort();
            boolean inplace = p.readBoolean();
            if(inplace)
               start.setStatus(1);
            else
               start.expireTime = p.readInt();
            byte status = p.readByte();
            if(MathUtil.hasBit(1, status) || MathUtil.hasBit(2, status))
               start.setExtraBuff(p.readByte());
         } else
         {
            start.setId(p.readInt());
            start.setName(p.readString());
            start.setType(p.readByte());
            start.setLevelCode(p.readByte());
            start.setSex(p.readByte());
            start.expireTime = p.readInt();
            byte status = p.readByte();
            if(MathUtil.hasBit(1, status) || MathUtil.hasBit(2, status))
               start.setExtraBuff(p.readByte());
         }
         result.addElement(((Object) (start)));
      }

      return result;
   }

   /**
    * Stops early when the player already belongs to this nation. A true result only means the join
    * request was sent. The tip tells the player to wait for confirmation.
    */
   public boolean requestJoin()
   {
      if(!SessionChecker.checkSession())
         return false;
      if(id == AccountManager.player.getNationId())
      {
         MenuScreen.showTip("Mi đã là thành viên của quốc gia này!");
         return false;
      }

      Packet p = PacketBuilder.createSceneRequest(id);
      if(!PacketBuilder.sendAndWait(p))
         return false;
      else
      {
         MenuScreen.showTip("Yêu cầu vào quốc gia thành công, đợi xác nhận!");
         return true;
      }
   }

   /**
    * Only the king of this nation (role 1) may do this. The dialog starts from the current
    * capitalSlot, and the field changes only after the server acknowledges the request.
    */
   public boolean requestCapitalChange()
   {
      if(!SessionChecker.checkSession())
         return false;
      if(!isLeaderUnit(AccountManager.player))
      {
         MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
         return false;
      }
      GameDialog dialog = GameDialog.createPowerDialog(capitalSlot);
      Packet response = GameDialog.awaitSession(dialog);
      if(response == null)
         return false;
      // parseIntOr falls back to capitalSlot when the text does not parse. The short cast wraps
      // large input: 40000 becomes -25536.
      short newSlot = (short)MathUtil.parseIntOr(response.readString(), capitalSlot);
      Packet request = PacketBuilder.createUseRequest(id, newSlot);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      else
      {
         capitalSlot = newSlot;
         return true;
      }
   }

   /**
    * Lets the king edit both entry fees in one dialog. Each field falls back to its current value
    * when its text does not parse. The request is built by createAttackRequest with the nation id
    * and both amounts, and the local fees change only after the server acknowledges.
    */
   public boolean requestMove()
   {
      if(!SessionChecker.checkSession())
         return false;
      if(!isLeaderUnit(AccountManager.player))
      {
         MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
         return false;
      }
      GameDialog dialog = GameDialog.createCoordDialog(entryFeeGold, entryFeeSilver);
      Packet result = GameDialog.awaitSession(dialog);
      if(result == null)
         return false;
      int newGold = MathUtil.parseIntOr(result.readString(), entryFeeGold);
      int newSilver = MathUtil.parseIntOr(result.readString(), entryFeeSilver);
      Packet request = PacketBuilder.createAttackRequest(id, newGold, newSilver);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      else
      {
         entryFeeGold = newGold;
         entryFeeSilver = newSilver;
         return true;
      }
   }

   /**
    * type only chooses the dialog label, through GameTables.getCountryBookName. The field is
    * prefilled with the current name, and name is replaced only after the server acknowledges.
    */
   public boolean requestEditField(byte type)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(!isLeaderUnit(AccountManager.player))
      {
         MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
         return false;
      }
      GameDialog dialog = GameDialog.createSingleField(GameTables.getCountryBookName(type), name);
      Packet response = GameDialog.awaitSession(dialog);
      if(response == null)
         return false;
      String newName = response.readString();
      Packet request = PacketBuilder.createRenameRequest(newName);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      else
      {
         name = newName;
         return true;
      }
   }

   /**
    * The local allowed field changes only after the server acknowledges, so a failed send leaves
    * the flag unchanged.
    */
   public boolean requestAllowed(boolean allowed)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(!isLeaderUnit(AccountManager.player))
      {
         MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
         return false;
      }
      Packet request = PacketBuilder.createMoveRequest(id, allowed);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      else
      {
         this.allowed = allowed;
         return true;
      }
   }

   /**
    * The confirm text shows the cost taken from basePair: amount basePair[1] of the resource named
    * by code basePair[0]. AccountManager.calculateStatBonus turns that pair into the three values
    * passed to Unit.checkAfford. After the server acknowledges, the reply's type byte and int are
    * applied to the player. basePair must not be null, so clears must not have run without a later
    * cinitclone.
    */
   public static boolean activateNation(int id, Nation reference)
   {
      if(!SessionChecker.checkSession())
         return false;
      // With basePair {11, 200} the placeholder is filled with "200" followed by the name of code
      // 11.
      String content = GameUtils.fillPlaceholder("Sau khi kích hoạt, quốc gia mới có thể chiêu mộ nhiều đồng đội, và xuất hiện trong danh sách quốc gia.\nKích hoạt cần: %U", (new StringBuffer()).append(basePair[1]).append(Unit.nameOfCode(basePair[0])).toString());
      byte choice = MenuScreen.showConfirm("Kích hoạt quốc gia ", content, 6);
      // Any result of 20 from the confirm aborts. The same check follows every showConfirm in this
      // class.
      if(choice == 20)
         return false;
      int acts[] = AccountManager.calculateStatBonus(basePair);
      if(!Unit.checkAfford(acts[0], acts[1], acts[2], false))
         return false;
      Packet request = PacketBuilder.createSelectRequest(id);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      // reference may be null. When given, its warState becomes 1 so the open screen can reflect
      // the activation without a refetch.
      if(reference != null)
        reference.warState = 1;
      byte type = response.readByte();
      int code = response.readInt();
      Player2 player = AccountManager.player;
      if(player != null)
        player.applyUpdate(type, code, null);
      return true;
   }

   /**
    * Returns -1 on any failure and the new nation id on success. The reply carries an int id, a
    * short update code and an int value. The player is moved into the new nation with role 1
    * before the update is applied.
    */
   public static int createNation(String name)
   {
      if(!SessionChecker.checkSession())
         return -1;
      Packet request = PacketBuilder.createNationRequest(name);
      if(!PacketBuilder.sendAndWait(request))
         return -1;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return -1;
      Player2 player = AccountManager.player;
      if(player == null)
         return -1;
      int id = response.readInt();
      short code = response.readShort();
      int remaining = response.readInt();
      player.setNationId(id);
      player.setNationName(name);
      player.setRole((byte)1);
      player.applyUpdate(code, remaining, null);
      return id;
   }

   public boolean requestEditAnnouncement()
   {
      if(!SessionChecker.checkSession())
         return false;
      // Roles 1, 2 and 3 may edit the notice. Only the role is checked, not the nation id.
      boolean authorized = false;
      Unit unit = AccountManager.player;
      if(unit != null)
      {
         byte role = unit.getRole();
         if(role == 1 || role == 2 || role == 3)
            authorized = true;
      }
      if(!authorized)
      {
         MenuScreen.showTip("Chỉ có quốc vương, tể tướng, nguyên soái mới có thể sửa thông báo!");
         return false;
      }
      GameDialog dialog = GameDialog.createSingleFieldDialog(23, "Sửa thông báo quốc gia ", "Nội dung thông báo", noticeText, 100, 0);
      Packet response = GameDialog.awaitSession(dialog);
      if(response == null)
         return false;
      String newText = response.readString();
      Packet request = PacketBuilder.createChatRequest(newText);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      else
      {
         noticeText = newText;
         return true;
      }
   }

   /**
    * A negative id skips the fetch, leaving the default fields. The screen opens in mode 0 even
    * when the fetch fails.
    */
   public static Nation openNation(int id)
   {
      Nation nation = new Nation(id);
      if(!nation.isNegativeId())
         fetchInfo(nation, (byte)0);
      MenuScreen.showNationScreen(nation, (byte)0);
      return nation;
   }

   /**
    * Unlike openNation, a failed fetch returns null and opens nothing. The screen opens in mode 0.
    */
   public static Nation openNationWindow(int id)
   {
      Nation nation = new Nation(id);
      if(!fetchInfo(nation, (byte)0))
    	  return null;
      else
      {
         MenuScreen.openNationScreen(nation, null, (byte)0);
         return nation;
      }
   }

   /**
    * Same as openNationWindow except the screen opens in mode 1.
    */
   public static Nation openNationEdit(int id)
   {
      Nation nation = new Nation(id);
      if(!fetchInfo(nation, (byte)0))
    	  return null;
      else
      {
         MenuScreen.openNationScreen(nation, null, (byte)1);
         return nation;
      }
   }

   public static boolean openMenuFor(Nation n)
   {
      return fetchInfo(n, (byte)0);
   }

   /**
    * Loads once: bit 1 is set after the first mode-1 fetch. It is set even if that fetch failed,
    * so a failure is not retried.
    */
   public static void activate(Nation n)
   {
      if(n.hasFlag(1))
      {
         return;
      } else
      {
         fetchInfo(n, (byte)1);
         n.setFlag(true, 1);
         return;
      }
   }

   /**
    * Overwrites rateA and rateB and rebuilds rateList as int[2] pairs. When the send or the reply
    * fails, the fields keep their old values.
    */
   public static void loadCityAffairs(Nation n)
   {
      Packet request = PacketBuilder.createCityAffairsRequest();
      if(!PacketBuilder.sendAndWait(request))
    	  return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      byte ectc = response.readByte();
      byte ewc = response.readByte();
      n.rateA = ectc;
      n.rateB = ewc;
      byte count = response.readByte();
      n.rateList = new Vector();
      for(int i1 = 0; i1 < count; i1++)
      {
         byte e3 = response.readByte();
         byte e4 = response.readByte();
         n.rateList.addElement(((Object) (new int[] {
        		 e3, e4
         })));
      }

   }

   /**
    * Fills unitSpecs and unitSpecs2 from a separate request, reading each entry with
    * TaskEntry.readLegacy. The counts here are bytes.
    */
   public static void loadMembers(Nation n)
   {
      Packet request = PacketBuilder.createMemberSpecsRequest();
      if(!PacketBuilder.sendAndWait(request))
         return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      byte c = response.readByte();
      n.unitSpecs = new Vector();
      for(int i = 0; i < c; i++)
         n.unitSpecs.addElement(TaskEntry.readLegacy(response));

      byte c2 = response.readByte();
      n.unitSpecs2 = new Vector();
      for(int i = 0; i < c2; i++)
         n.unitSpecs2.addElement(TaskEntry.readLegacy(response));

   }

   /**
    * Central loader: sends the nation id with mode, then hands the reply to readFrom. readFrom
    * picks the section from the reply's first byte. Returns false for a null nation, a failed send
    * or a missing reply.
    */
   public static boolean fetchInfo(Nation nation, byte mode)
   {
      if(nation == null)
         return false;
      Packet request = PacketBuilder.createDropRequest(nation.id, mode);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      else
      {
         readFrom(nation, response);
         return true;
      }
   }

   /**
    * Same two lists as loadMembers, but the counts are shorts and each entry is read with
    * TaskEntry.read. A trailing boolean then sets isPlaying.
    */
   public static boolean loadNationMembers(Nation n)
   {
      if(n == null)
         return false;
      Packet request = PacketBuilder.createNationSpecsRequest();
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      short c = response.readShort();
      n.unitSpecs = new Vector();
      for(int i = 0; i < c; i++)
         n.unitSpecs.addElement(TaskEntry.read(response));

      short c2 = response.readShort();
      n.unitSpecs2 = new Vector();
      for(int i = 0; i < c2; i++)
         n.unitSpecs2.addElement(TaskEntry.read(response));

      n.isPlaying = response.readBoolean();
      return true;
   }

   /**
    * Only role 1 or 2 in this nation may build or upgrade. The confirm shows the cost sheet for
    * the slot. After the server accepts, the stored costs are taken from the local stock. The
    * reply then gives the new buildingId, the next level's costs (through readSlot with level + 1)
    * and a new rateB byte. Finally status bit 4096 is cleared on the object found by the building
    * kind.
    */
   public boolean buildBuilding(int slot)
   { 
	  if(!SessionChecker.checkSession())
          return false;
      if(!isLeaderOrDeputy(AccountManager.player))
      {
         MenuScreen.showTip("Mi không có quyển tạo hoặc thăng cấp kiến trúc ");
         return false;
      }
      int kind = getSlotValue(slot, 0);
      int level = getSlotValue(slot, 1);
      String content = describeBuildingCost(slot,true );
      String title = describeNeedLevel(kind, level);
      byte choice = MenuScreen.showConfirm(title, content, 6);
      if(choice == 20)
   	     return false;
      Packet request = PacketBuilder.createEquipRequest(kind);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      // The deduction must come before readSlot, because readSlot overwrites cells 2 to 9 with the
      // next level's costs. Deducting afterwards would take the wrong amounts.
      int vals[] = slotAt(slot);
      if(vals != null)
      {
         knbGold -= vals[2];
         goldIron -= vals[3];
         wood -= vals[4];
         stone -= vals[5];
         gold -= vals[6];
         // Cell 8 is a level requirement, not a stock, so it is skipped here. Cell 9 is taken from
         // prestige.
         barrenLand -= vals[7];
         prestige -= vals[9];
      }
      buildingId = response.readShort();
      readSlot(this, kind, level + 1, response);
      rateB = response.readByte();
      Unit unit = AccountManager.getObjectById(kind);
      if(unit != null)
         unit.setStatusFlag(false, 4096);
      return true;
   }

   /**
    * Only the king (role 1) of this nation may demolish, and canDemolish must allow the kind and
    * level. The reply gives the new barrenLand, buildingId and the costs of the slot at level 0.
    */
   public boolean demolishBuilding(int slot)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(!isLeaderOf(AccountManager.player))
      {
         MenuScreen.showTip("Mi không có quyền gỡ bỏ kiến trúc ");
         return false;
      }
      int kind = getSlotValue(slot, 0);
      int level = getSlotValue(slot, 1);
      if(!canDemolish(kind, level))
      {
         MenuScreen.showTip("Kiến trúc này không thể gỡ bỏ!");
         return false;
      }
      String content = GameUtils.fillPlaceholder("Mi đồng ý gỡ %U không?", ColorText.colorize(levelLabel(kind, level), 16711680));
      byte choice = MenuScreen.showConfirm("Gỡ kiến trúc", content, 6);
      if(choice == 20)
   	     return false;
      Packet request = PacketBuilder.createDeleteRequest(kind);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      barrenLand = response.readInt();
      buildingId = response.readShort();
      readSlot(this, kind, 0, response);
      Unit unit = AccountManager.getObjectById(kind);
      if(unit != null)
         unit.setStatusFlag(false, 4096);
      return true;
   }

   /**
    * Only the king of this nation may use a command item. type picks the confirm wording, and type
    * 7 also needs the player to type "ok". The server reply starts with a success boolean. On true
    * the stat block follows; on false commandPoints is decremented locally. In both cases the
    * toggle row for type is marked used and its remaining count decremented, and the method
    * returns true.
    */
   public boolean useCommandItem(byte type)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(!isLeaderUnit(AccountManager.player))
      {
         MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
         return false;
      }
      String title = "Dùng Chỉ Lệnh Thư";
      String content = "Dùng tính năng này cần tiêu hao 1 Chỉ Lệnh Thư, có đồng ý không? ";
      if(type == 2)
      {
         // The type-2 gain percentage is 90 - 10 × level (zero-based), but never below 10. At
         // level 3 that is 60%, and with nextLevelPrestige 5000 the text shows 5000 × 60 / 100 =
         // 3000.
         byte lv = level;
         int prestige = 90 - lv * 10;
         if(prestige <= 10)
            prestige = 10;
         title = "Tăng độ phồn vinh";
         content = GameUtils.fillPlaceholders("Hiện quốc gia là cấp (%U) cần %U độ phồn vinh để thăng cấp.Dùng chỉ lệnh đặc biệt này có thể nhận thêm %U độ phồn vinh. Lượt lấy chỉ lệnh này sẽ giảm dần khi cấp quốc gia tăng. Hãy chú ý: Quốc gia thăng cấp sẽ trừ độ phồn vinh về 0. Vì thế nhận độ phồn vinh vượt quá đẳng cấp yêu cầu sẽ lãng phí. Dùng chức năng này tiêu hao 1 Chỉ Lệnh Thư, có đồng ý không?", new String[] {
                 (new StringBuffer()).append(level + 1).append("").toString(), (new StringBuffer()).append(nextLevelPrestige).append("").toString(), (new StringBuffer()).append((nextLevelPrestige * prestige) / 100).append("").toString()
         });
      } else
      {
         if(type == 4)
         {
            // This local level hides the field and comes from findSlotValue. The gain shown is 300
            // + (level - 1) × 50, so level 4 gives 450 and level 0 gives 250.
            int level = findSlotValue(3, 1);
            title = "Tăng số dân chúng";
            content = GameUtils.fillPlaceholders("Hiện tại cấp nhà dân là %U, dân chúng tối đa là %U.Hiện tại dùng chỉ lệnh này sẽ nhận được %U số dân chúng. Lượng nhân được của chỉ lệnh này sẽ tăng hiệu ứng theo cấp quốc gia. Chú ý: Tổng số dân chúng không thể vượt quá giới hạn. Số dân chúng vượt mức tối đa sẽ bị lãng phí. Dùng chức năng này sẽ tiêu hao 1 Chỉ Lệnh Thư. Đồng ý không?", new String[] {
                    (new StringBuffer()).append(level).append("").toString(), (new StringBuffer()).append(maxCitizens).append("").toString(), (new StringBuffer()).append(300 + (level - 1) * 50).append("").toString()
            });
         } else
         if(type == 5)
         {
            title = "Tăng đất trống";
            // The land gain uses the zero-based nation level: 300 + lv × 50, so lv 2 shows 400
            // while the text shows level 3.
            byte lv = level;
            content = GameUtils.fillPlaceholders("Hiện quốc gia đạt cấp %U, hiện dùng chỉ lệnh này có thể nhận %U đất trống.Lượng nhận được của chỉ lệnh này sẽ tăng theo cấp quốc gia. Dùng chức năng này sẽ tiêu hao 1 Chỉ Lệnh Thư. Đồng ý không?", new String[] {
                    (new StringBuffer()).append(level + 1).append("").toString(), (new StringBuffer()).append(300 + lv * 50).append("").toString()
            });
         } else
         if(type == 6)
         {
            title = "Tăng quân lực";
            content = "Dùng Chỉ Lệnh Thư, tăng quân lực 5% mức tối đa. Đồng ý không?";
         } else
         if(type == 7)
         {
            title = "Tăng quân lực (Tiêu hao đất)";
            content = "Tiêu hao 50% đất, tăng quân lực. Vượt quá giới hạn sẽ lãng phí.";
         }
      }
      byte choice = MenuScreen.showConfirm(title, content, 3);
      if(choice == 20)
    	  return false;
      Packet request;
      boolean success;
      if(type == 7)
      {
         GameDialog dialog = GameDialog.createSingleFieldDialog(62, TextTable.getText(15), "Hãy nhập ok xác nhận: ", "", 6, 0);
         GameDialog.finish(dialog, "Sau khi nhập chính xác, tiêu hao 50% đất, tăng điểm quân lực. Vượt định mức tối đa sẽ lãng phí.");
         String newText;
         Packet result = GameDialog.awaitSession(dialog);
         // The typed text is trimmed and lower-cased, so " OK " is accepted. A null result stops
         // the check before readString is called.
         success = result != null && (newText = result.readString()).trim().toLowerCase().equals("ok");
         if(!success)
        	 return false;
      }
      request = PacketBuilder.createUseItemRequest(type);
      if(!PacketBuilder.sendAndWait(request))
    	  return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      // Stats follow only when the success boolean is true, so readStats must not run on false.
      success = response.readBoolean();
      if(success)
         readStats(this, response);
      else
         commandPoints--;
      // Toggle rows are one-based by type, so type 2 uses row 1. The row may be null, but toggles
      // itself must already exist.
      int idx = type - 1;
      if(toggles[idx] != null)
      {
         toggles[idx][0] = new Boolean(true);
         toggles[idx][1] = new Integer(((Integer)toggles[idx][1]).intValue() - 1);
      }
      MenuScreen.showTip("Dùng Chỉ Lệnh Thư thành công!");
      return true;
   }

   /**
    * Counts the payers: the player when not in n, plus each team member who is neither in member
    * state 5 nor in n. A player outside n with three members, one in state 5 and one already in n,
    * gives 2. The confirm is only shown when the count is positive and some fee is set. The
    * request is always sent with the nation's fees as the client knows them. A reply byte of 1
    * means the server's fees differ.
    */
   public static boolean payEntryFee(Nation n, MenuScreen handler)
   {
      if(n == null)
            return false;
      // number of players who have to pay: the leader and each team member outside this nation
      int cost;
      if(n == null)
         cost = 0;
      else
      {
         int count = 0;
         Unit unit = AccountManager.player;
         if(unit == null)
            cost = 0;
         else
         {
            // isSameNation compares nation ids, so a player already in n costs nothing.
            if(!n.isSameNation(unit))
               count++;
            Vector list = unit.getMembers();
            if(list != null && list.size() > 0)
               for(int i = list.size() - 1; i >= 0; i--)
               {
                  Unit ann = (Unit)list.elementAt(i);
                  if(ann != null && ann.getMemberState() != 5 && !n.isSameNation(ann))
                     count++;
               }
            cost = count;
         }
      }

      if(cost > 0 && (n.entryFeeGold > 0 || n.entryFeeSilver > 0))
      {
         if(!SessionChecker.checkSession())
            return false;
         String text;
         // A single payer who is not a newcomer gets the personal wording. Everyone else gets the
         // team wording, where the leader pays for all.
         if(cost == 1 && !AccountManager.player.isNewcomer())
            text = "Vào quốc gia này cần nộp phí\n";
         else
            text = "Đội ngũ vào quốc gia, đội trưởng cần giúp /c00ff00mọi đội viên/p nộp phí nhập cảnh\n";
         // Each amount is the fee times the payer count: a gold fee of 10 with 2 payers shows 20.
         // A zero fee adds an empty, coloured string.
         text = text + ColorText.colorize(n.entryFeeGold > 0 ? (new StringBuffer()).append("KNB").append(n.entryFeeGold * cost).append("\n").toString() : "", 16776960);
         text = text + ColorText.colorize(n.entryFeeSilver > 0 ? (new StringBuffer()).append("Bạc").append(n.entryFeeSilver * cost).append("\n").toString() : "", 12867346);
         String content = GameUtils.fillPlaceholder("%U có đồng ý không?\n/cFFFF00(Viện quân vào nước đồng minh không cần nộp phí nhập cảnh)/p", text);
         byte choice = MenuScreen.showConfirm("Phí vào", content, 3);
         if(choice == 20)
       	    return false;
      }
      // The request goes out even when no confirm was shown, for example when no fee is set or no
      // one has to pay.
      Packet request = PacketBuilder.createFlagRequest(n.id, 64, n.entryFeeGold, n.entryFeeSilver);
      if(!PacketBuilder.sendAndWaitTimed(request, 90, 180))
        return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      byte result = response.readByte();
      // A negative byte is followed by a server error text, which is shown.
      if(result < 0)
      {
         MenuScreen.showError(response.readString());
         return false;
      }
      if(result == 1)
      {
         n.entryFeeGold = response.readInt();
         n.entryFeeSilver = response.readInt();
         MenuScreen.showTip(GameUtils.fillPlaceholder("Thuế suất của quốc gia này đã sửa thành <%U> hãy xác nhận lại!", (new StringBuffer()).append(Unit.nameOfCode(11)).append(n.entryFeeGold).append(",").append(Unit.nameOfCode(13)).append(n.entryFeeSilver).toString()));
         if(handler != null)
            handler.notifyHandler(118);
         // Returns false after loading the new fees, so the caller has to ask again. handler gets
         // event 118 so it can refresh.
         return false;
      }
      Player2 player = AccountManager.player;
      // On success the reply carries the player's new values for resourceA and resourceC, followed
      // by a trailer that PacketBuilder.handleTrailer reads.
      player.resourceA = response.readInt();
      player.resourceC = response.readInt();
      PacketBuilder.handleTrailer(response);
      return true;
   }

   public static boolean leaveNation(Nation n)
   {
      if(!SessionChecker.checkSession())
         return false;
      Unit unit = AccountManager.player;
      if(unit == null)
         return false;
      String content = GameUtils.fillPlaceholder("Mi đồng ý rời quốc gia %U không?\n", n.name);
      byte choice = MenuScreen.showConfirm("Rời quốc gia", content, 3);
      if(choice == 20)
   	     return false;
      Packet request = PacketBuilder.createLeaveRequest();
      if(!PacketBuilder.sendAndWait(request))
         return false;
      // The player's links are cleared and all screens closed only after the server acknowledges.
      // No reply body is read.
      unit.clearLinks();
      MenuScreen.closeAllScreens();
      MenuScreen.showTip(GameUtils.fillPlaceholder("Mi đã rời quốc gia <%U> thành công", ColorText.colorize(n.name, 0xffff00)));
      return true;
   }

   /**
    * Mode 3 asks for the applicant page and reads records in the light format. Other modes filter
    * by id, subMode, page and type. The result is {Vector, Integer total}. A negative total shows
    * the server error and returns an empty list with total 0.
    */
   public static Object[] fetchMembers(Nation nation, int page, int type)
   {
      if(nation == null)
         return null;
      Packet request = null;
      boolean inplace = nation.mode == 3;
      if(!inplace)
         request = PacketBuilder.fetchMembersByFilter(nation.id, nation.subMode, (short)page, type, nation.mode);
      else
         request = PacketBuilder.fetchApplicantPage((short)page, type);
      if(!PacketBuilder.sendAndWait(request))
         return null;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
    	  return null;
      int total = response.readInt();
      if(total < 0)
      {
         MenuScreen.showError(response.readString());
         nation.memberList = new Vector();
         return ((new Object[] {
        		 ((Object) (nation.memberList)), new Integer(0)
         }));
      }
      nation.memberList = readCharacters(response, inplace);
      // The empty-list tip only appears outside applicant mode, so an empty applicant page stays
      // silent.
      if((nation.memberList == null || nation.memberList.size() <= 0) && !inplace)
         MenuScreen.showTip("Không có thành viên phù hợp điều kiện!");
      return ((new Object[] {
    		  ((Object) (nation.memberList)), new Integer(total)
      }));
   }

   /**
    * Skips records already flagged 64, which marks a handled entry. isAtLeastOfficer checks only
    * the player's role (1 to 4). After the server acknowledges, the record is flagged 64 so it
    * cannot be handled twice, and handler gets event 50.
    */
   public static boolean handleRequest(MenuScreen handler, Nation nation, Character c, boolean accept)
   {
      if(!SessionChecker.checkSession())
    	 return false;
      if(c == null || c.hasStatusFlag(64))
    	   return false;
      if(!isAtLeastOfficer(AccountManager.player))
      {
         MenuScreen.showTip("Chỉ có Tướng quân hoặc trên tướng quân mới có thể xử lý tính năng yêu cầu ");
         return false;
      }
      Packet request = PacketBuilder.createAuthRequest(c.getId(), accept);
      if(!PacketBuilder.sendAndWait(request))
    	  return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      String state = TextTable.getText(66);
      if(accept)
         state = "Đồng ý";
      MenuScreen.showMessage("Xử lý yêu cầu", GameUtils.fillPlaceholders("Mi đã thành công %U yêu cầu của người chơi %U!", new String[] {
         state, c.getName()
      }));
      c.setStatusFlag(true, 64);
      handler.notifyHandler(50);
      return true;
   }

   /**
    * An id of -1 answers every pending request at once. The page is reloaded rather than records
    * being flagged one by one.
    */
   public static boolean handleAllRequests(MenuScreen handler, Nation nation, boolean accept)
   {
      if(!SessionChecker.checkSession())
    	 return false;
      if(!isAtLeastOfficer(AccountManager.player))
      {
         MenuScreen.showTip("Chỉ có Tướng quân hoặc trên tướng quân mới có thể xử lý tính năng yêu cầu ");
         return false;
      }
      Packet request = PacketBuilder.createAuthRequest(-1, accept);
      if(!PacketBuilder.sendAndWait(request))
    	  return false;
      String state = TextTable.getText(66);
      if(accept)
         state = "Đồng ý";
      MenuScreen.showMessage("Xử lý mọi yêu cầu", GameUtils.fillPlaceholder("Mi đã thành công %U mọi yêu cầu của người chơi!", state));
      handler.getView().loadPage();
      return true;
   }

   /**
    * Skips targets already flagged 64. After the server acknowledges, the target is flagged and
    * the view's total count drops by one, so paging stays consistent without a refetch.
    */
   public static boolean expelMember(MenuScreen handler, Unit target)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(target == null || target.hasStatusFlag(64))
    	  return false;
      String content = GameUtils.fillPlaceholder("Mi đồng ý đá thành viên %U không?\n", target.getName());
      byte choice = MenuScreen.showConfirm("Đá thành viên", content, 3);
      if(choice == 20)
     	 return false;
      Packet request = PacketBuilder.createKickRequest(target.getId());
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      MenuScreen.showMessage("Đá thành viên", GameUtils.fillPlaceholder("Mi đã thành công kích người chơi %U khỏi quốc gia!", target.getName()));
      target.setStatusFlag(true, 64);
      if(handler != null)
      {
         handler.notifyHandler(50);
         PageNavigator pageable = handler.getView();
         if(pageable != null)
            pageable.setTotalCount(pageable.getTotalCount() - 1);
      }
      return true;
   }

   /**
    * Reads a page of nation cards, not characters. skipHeader must run before the total.
    * nation.kind decides whether each card's byte goes to level (kind ≤ 0) or to rankedLevel.
    * After the cards comes one leaderName string for the page, and the cards are also kept in
    * cityList.
    */
   public static Object[] fetchMemberList(Nation nation, int page, int type)
   {
      if(nation == null)
         return null;
      Packet request = PacketBuilder.fetchNationPage(nation.kind, (short)page, type);
      if(!PacketBuilder.sendAndWait(request))
         return null;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return null;
      response.skipHeader();
      int total = response.readInt();
      short count = response.readShort();
      Vector vals = new Vector();
      for(int i = 0; i < count; i++)
      {
         Nation card = new Nation(-1);
         card.id = response.readInt();
         card.name = response.readString();
         card.entryFeeGold = response.readInt();
         card.entryFeeSilver = response.readInt();
         if(nation.kind <= 0)
            card.level = response.readByte();
         else
            card.rankedLevel = response.readByte();
         card.hasHistory = response.readBoolean();
         vals.addElement(((Object) (card)));
      }

      nation.leaderName = response.readString();
      nation.cityList = vals;
      return ((new Object[] {
    		  ((Object) (vals)), new Integer(total)
      }));
   }

   /**
    * Pairs with the kind split in fetchMemberList and fetchCityList. For kind ≤ 0 the zero-based
    * level is returned as level + 1; otherwise rankedLevel is returned unchanged.
    */
   public byte getLevelFor(int kind)
   {
      if(kind <= 0)
         return (byte)(level + 1);
      return rankedLevel;
   }

   /**
    * A slotLimit of -1 means no limit. Otherwise indices 0 to slotLimit - 1 are inside: slotLimit
    * 5 allows 0 to 4, and 0 allows none.
    */
   public boolean isWithinLimit(int index)
   {
      if(slotLimit == -1)
         return true;
      if(index >= 0 && index <= slotLimit - 1)
         return true;
      return false;
   }

   public Item getGoodAt(int index)
   {
      if(!MathUtil.isOutOfRange(index, goods))
         return (Item)goods.elementAt(index);
      return null;
   }

   /**
    * Returns true whenever goods exists, even if the item was not in it.
    */
   private boolean removeGood(Item item)
   {
      if(goods != null)
      {
         goods.removeElement(item);
         return true;
      }
      return false;
   }

   /**
    * Bit 32 remembers keep for exchangeGood. slotLimit is one byte from the reply, and goods is
    * replaced as a whole on success.
    */
   public boolean loadGoods(boolean keep)
   {
      Packet request = PacketBuilder.createGoodsRequest(keep);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      setFlag(keep, 32);
      slotLimit = response.readByte();
      goods = new Vector();
      short count = response.readShort();
      for(int i = 0; i < count; i++)
         goods.addElement(GoodsItem.read(response));

      return true;
   }

   /**
    * The amount chosen in the dialog must not exceed item.count. The reply gives a serial and a
    * label. The player's inventory is reduced, and a GoodsItem copy with the chosen count and
    * contribution cost is appended to n.goods, so loadGoods must have run first to create that
    * list.
    */
   public static boolean contributeGood(Nation n, Player2 player, Item item)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(n != null && player != null && player.inventory != null && item != null)
      {
         GameDialog dialog = GameDialog.createQuantityDialog(item.count);
         Packet result = GameDialog.awaitSession(dialog);
         if(result == null)
            return false;
         int count = result.readInt();
         int cost = result.readInt();
         if(count > item.count)
         {
            MenuScreen.showTip("Số lượng nhập lớn hơn số lương vật phẩm!");
            return false;
         }
         Packet request = PacketBuilder.createDonateItemRequest(item.itemId, count, item.position, cost);
         if(!PacketBuilder.sendAndWait(request))
            return false;
         Packet response = PacketBuilder.getCurrentRequest();
         if(response == null)
            return false;
         long serial = response.readLong();
         String label = response.readString();
         player.inventory.consume(item.itemId, count);
         GoodsItem good = new GoodsItem();
         item.copyTo(good);
         good.attributes = item.attributes;
         // The count is cut to a short, so amounts above 32767 wrap.
         good.count = (short)count;
         good.serial = serial;
         good.contributionCost = cost;
         // The server label replaces the copied one only when it is not blank. The cost suffix is
         // always appended.
         if(!MathUtil.isBlank(label))
            good.label = label;
         good.label = good.label + GameUtils.fillPlaceholder("(Độ Cống Hiến %U)", (new StringBuffer()).append(cost).append("").toString());
         n.goods.addElement(good);
         return true;
      }
      return false;
   }

   /**
    * Only GoodsItem entries can be exchanged, since the serial and cost live there. The balance
    * check runs after the confirm, so the player sees both numbers first. player.contribution is
    * not reduced here.
    */
   public static boolean exchangeGood(Nation n, Item item)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(n != null && item != null)
      {
         if(!(item instanceof GoodsItem))
            return false;
         Player2 player = AccountManager.player;
         if(player == null)
            return false;
         int cost = ((GoodsItem)item).contributionCost;
         int contribution = player.contribution;
         String content = GameUtils.fillPlaceholders("Độ cống hiến vật phẩm này cần là %U\nĐộ cống hiến hiện ta mi có là %U\n, có tiếp tục đổi không? ", new String[] {
               (new StringBuffer()).append(cost).append("").toString(), (new StringBuffer()).append(contribution).append("").toString()
         });
         byte choice = MenuScreen.showConfirm("Vật phẩm đổi", content, 3);
         if(choice == 20)
            return false;
         if(contribution < cost)
         {
            MenuScreen.showTip(GameUtils.fillPlaceholder("Độ Cống Hiến không đủ, cần %U độ Cống Hiến!", (new StringBuffer()).append(cost).append("").toString()));
            return false;
         }
         boolean keep = n.hasFlag(32);
         Packet request = PacketBuilder.createExchangeGoodsRequest(keep, ((GoodsItem)item).serial);
         if(!PacketBuilder.sendAndWait(request))
            return false;
         Packet response = PacketBuilder.getCurrentRequest();
         if(response == null)
            return false;
         // With bit 32 set (the list loaded with keep = true) the item stays in the list.
         // Otherwise it is removed once the server acknowledges.
         if(!keep)
            n.removeGood(item);
         return true;
      }
      return false;
   }

   public static boolean withdrawGood(Nation n, Item item)
   {
      if(!SessionChecker.checkSession())
         return false;
      if(n != null && item != null)
      {
         if(!(item instanceof GoodsItem))
            return false;
         // Sends the GoodsItem serial, then drops the item locally after the acknowledgement. No
         // reply body is read.
         Packet request = PacketBuilder.createDiscardGoodsRequest(((GoodsItem)item).serial);
         if(!PacketBuilder.sendAndWait(request))
            return false;
         n.removeGood(item);
         return true;
      }
      return false;
   }

   public static void showAppointMenu(MenuScreen handler, Unit member)
   {
      if(!SessionChecker.checkSession())
         return;
      if(member == null)
         return;
      Vector ids = new Vector();
      Vector labels = new Vector();
      // Offers the offices strictly below the player's own role, down to office 4. A player with
      // role 2 gets offices 3 and 4; role 4 or above gets none.
      for(int i = AccountManager.player.getRole() + 1; i <= 4; i++)
         MathUtil.addEntry(labels, GameTables.getOfficeName((byte)i), ids, i);

      if(labels.isEmpty())
      {
         MenuScreen.showTip("Không có chức vị nào có thể bổ nhiệm và bãi miễn");
         return;
      }
      // The entry with id 100 is left out for members whose role is 5, 10, 11 or 7.
      if(member.getRole() != 5 && member.getRole() != 10 && member.getRole() != 11 && member.getRole() != 7)
         MathUtil.addEntry(labels, "Bãi miễn", ids, 100);
      MathUtil.addEntry(labels, TextTable.getText(4), ids, -1);
      MenuScreen window = MenuScreen.createMenuWindow(MathUtil.toStringArray(labels), ids, -1, ActionDispatcher.getInstance(), (byte)23, handler);
      // The member is attached to the window's navigator so the menu action knows whom to act on.
      PageNavigator.create(window).setTarget(member);
   }

   public static void appointMember(MenuScreen handler, Unit member, int role)
   {
      if(member == null)
         return;
      String content = GameUtils.fillPlaceholders("Mi đồng ý bổ nhiệm %U làm %U không?", new String[] {
            member.getName(), GameTables.getOfficeName((byte)role)
      });
      // 100 is the dismiss entry of the appoint menu
      if(role == 100)
      {
         // The menu's id 100 goes to the server as role -1, together with the dismissal wording.
         role = -1;
         content = GameUtils.fillPlaceholder("Mi đồng ý bãi miễn %U không?", member.getName());
      }
      byte choice = MenuScreen.showConfirm(TextTable.getText(198), content, 3);
      if(choice == 20)
         return;
      Packet request = PacketBuilder.createAppointRequest(member.getId(), role);
      if(!PacketBuilder.sendAndWait(request))
         return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      // The member's role is taken from the server reply, not from the requested role.
      member.setRole(response.readByte());
      if(handler != null)
         handler.notifyHandler(50);
   }

   /**
    * Needs a confirm and then the typed word "ok". After the server acknowledges, the member
    * becomes role 1 and the player takes the role in the reply. The reply's policy byte and the
    * member's name go to the nation held by the handler's view, if there is one.
    */
   public static void abdicate(MenuScreen handler, Unit member)
   {
      if(!SessionChecker.checkSession())
         return;
      if(member == null)
         return;
      String content = GameUtils.fillPlaceholder("Mi đồng ý nhường vị trí cho %U không?", member.getName());
      byte choice = MenuScreen.showConfirm("Quốc vương nhường ngôi", content, 6);
      if(choice == 20)
         return;
      GameDialog dialog = GameDialog.createSingleFieldDialog(61, TextTable.getText(15), "Hãy nhập ok xác nhận: ", "", 6, 0);
      GameDialog.finish(dialog, "Sau khi nhập đúng, sẽ nhường chức quốc vương.");
      String newText;
      Packet result = GameDialog.awaitSession(dialog);
      // A null result stops the check before readString is called. The text is trimmed and
      // lower-cased, so "Ok" is accepted.
      boolean confirmed = result != null && (newText = result.readString()).trim().toLowerCase().equals("ok");
      if(!confirmed)
         return;
      Packet request = PacketBuilder.createAbdicateRequest(member.getId());
      if(!PacketBuilder.sendAndWait(request))
         return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      member.setRole((byte)1);
      Unit self = AccountManager.player;
      byte newRole = response.readByte();
      if(self != null)
         self.setRole(newRole);
      byte newPolicy = response.readByte();
      if(handler != null)
      {
         PageNavigator view = handler.getView();
         if(view != null)
         {
            Nation nation = view.getMapper();
            if(nation != null)
            {
               nation.policy = newPolicy;
               nation.kingName = member.getName();
            }
            // Clearing view bit 1 and sending event 50 let the handler redraw with the new king.
            view.setFlag(false, 1);
         }
         handler.notifyHandler(50);
      }
   }

   /**
    * taskList is cleared before the send, so a failure leaves an empty list. Each entry reads a
    * flag for bit 1, type, state and a task looked up by code. rateA and rateB follow the list.
    * The snapshot is then refreshed so that memberIdsUnchanged starts out true.
    */
   public void loadTasks(int taskId)
   {
      taskList = new Vector();
      Packet request = PacketBuilder.createTaskListRequest(taskId);
      if(!PacketBuilder.sendAndWait(request))
         return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      byte count = response.readByte();
      for(int i = 0; i < count; i++)
      {
         TaskEntry entry = new TaskEntry();
         entry.setFlag(response.readBoolean(), 1);
         entry.type = response.readByte();
         entry.state = response.readByte();
         entry.setTask(Task.get(response.readCode()));
         taskList.addElement(entry);
      }

      rateA = response.readByte();
      rateB = response.readByte();
      refreshMemberIds();
   }

   /**
    * taskList is replaced only on success, and entries are read with TaskEntry.readSummary. The id
    * snapshot is not refreshed here.
    */
   public void loadNationTasks()
   {
      Packet request = PacketBuilder.createNationTasksRequest();
      if(!PacketBuilder.sendAndWait(request))
         return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      Vector entries = new Vector();
      byte count = response.readByte();
      for(int i = 0; i < count; i++)
         entries.addElement(TaskEntry.readSummary(response));

      taskList = entries;
   }

   /**
    * Only role 1 or 2 in this nation may assign tasks. The currently flagged task ids are sent.
    * Bit 2048 is set before the send whatever the outcome, and the snapshot is refreshed only on
    * success.
    */
   public static boolean assignTasks(int robotCount, Nation nation)
   {
      if(!nation.isDeputy(AccountManager.player))
      {
         MenuScreen.showTip("Mi không có quyền thông báo nhiệm vụ");
         return false;
      }
      Vector vals = nation.collectMemberIds();
      nation.setFlag(true, 2048);
      Packet request = PacketBuilder.createPartyRequest(robotCount, vals);
      if(!PacketBuilder.sendAndWait(request))
    	  return false;
      nation.refreshMemberIds();
      MenuScreen.showTip("Thao tác nhiệm vụ thành công");
      return true;
   }

   /**
    * While bit 1024 is clear the request asks for a member sync, and the bit is set before sending
    * so later calls skip it. The reply gives a total, a page of characters and, when flagged, a
    * new memberMap keyed by Integer id. A negative total shows the error and returns null.
    */
   public static Object[] fetchSlots(int a, int b, int type, Nation nation)
   {
      if(nation == null)
         return null;
      boolean needSync = false;
      if(!nation.hasFlag(1024))
      {
         needSync = true;
         nation.setFlag(true, 1024);
      }
      Packet request = PacketBuilder.createSlotQuery(a, b, type, needSync);
      if(!PacketBuilder.sendAndWait(request))
    	  return null;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return null;
      int total = response.readInt();
      if(total < 0)
      {
         MenuScreen.showError(response.readString());
         return null;
      }
      short count = response.readShort();
      Vector result = new Vector();
      for(int i = 0; i < count; i++)
    	  result.addElement(Character.readCharacter(response));

      boolean hasMembers = response.readBoolean();
      if(hasMembers)
      {
         byte cnt = response.readByte();
         nation.memberMap = new Hashtable();
         for(int i = 0; i < cnt; i++)
         {
            Unit unit = Character.readCharacter(response);
            if(unit == null)
               continue;
            nation.memberMap.put(new Integer(unit.getId()), ((Object) (unit)));
         }

      }
      return ((new Object[] {
    		  ((Object) (result)), new Integer(total)
      }));
   }

   /**
    * Walks every entry and compares ids, so a match is found even though the map is keyed by
    * Integer id.
    */
   public boolean isMember(Unit unit)
   {
      if(unit == null)
         return false;
      if(memberMap == null)
         return false;
      for(Enumeration en = memberMap.keys(); en.hasMoreElements();)
      {
         Integer key = (Integer)en.nextElement();
         Unit _unit;
         if((_unit = (Unit)memberMap.get(key)) != null && _unit.getId() == unit.getId())
            return true;
      }

      return false;
   }

   /**
    * Only role 1 to 4 in this nation may do this. The ids of every unit in memberMap are sent with
    * id. A null memberMap, for example after clearCache, returns false.
    */
   public static boolean dismissMembers(int id, Nation c)
   {
      if(c == null)
    	  return false;
      if(!c.isNationRank(AccountManager.player))
      {
         MenuScreen.showTip("Mi không có quyền ủy thác thành viên ");
         return false;
      }
      if(c.memberMap == null)
    	  return false;
      Vector vals = new Vector();
      for(Enumeration en = c.memberMap.keys(); en.hasMoreElements();)
      {
    	  Integer key = (Integer)en.nextElement();
          Unit _unit;
          if((_unit = (Unit)c.memberMap.get(key)) != null)
            vals.addElement(new Integer(_unit.getId()));
      }

      Packet request = PacketBuilder.createGuildRequest(id, vals);
      if(!PacketBuilder.sendAndWait(request))
    	  return false;
      else
      {
         MenuScreen.showTip("Nhiệm vụ ủy thác thành công!");
         return true;
      }
   }

   public boolean isSameNation(Unit unit)
   {
      if(unit == null)
         return false;
      return id == unit.getNationId();
   }

   /**
    * Checks only the role (1 to 4), not which nation the player belongs to.
    */
   private static boolean isAtLeastOfficer(Player2 player)
   {
      if(player == null)
    	  return false;
      byte role = player.getRole();
      if(role == 1 || role == 2 || role == 3 || role == 4)
         return true;
      else
         return false;
   }

   /**
    * True only for role 1 in this same nation.
    */
   public boolean isLeaderOf(Player2 player)
   {
      if(player == null)
    	  return false;
      if(player.getNationId() != id)
    	  return false;
      byte role = player.getRole();
      if(role == 1)
         return true;
      else
         return false;
   }

   /**
    * True for role 1 or 2 in this same nation. buildBuilding uses it.
    */
   public boolean isLeaderOrDeputy(Player2 player)
   {
      if(player == null)
    	  return false;
      if(player.getNationId() != id)
    	  return false;
      byte role = player.getRole();
      if(role == 1 || role == 2)
         return true;
      else
         return false;
   }

   /**
    * Accepts role 1 or 2 in this nation. assignTasks uses it.
    */
   public boolean isDeputy(Player2 player)
   {
      if(player == null)
    	  return false;
      if(player.getNationId() != id)
    	  return false;
      byte role = player.getRole();
      if(role == 1 || role == 2)
         return true;
      else
         return false;
   }

   /**
    * Accepts roles 1 to 4 in this nation. dismissMembers uses it.
    */
   public boolean isNationRank(Player2 player)
   {
      if(player == null)
    	  return false;
      if(player.getNationId() != id)
    	  return false;
      byte role = player.getRole();
      if(role == 1 || role == 2 || role == 3 || role == 4)
         return true;
      else
         return false;
   }

   /**
    * Same test as isLeaderOf, but it takes any Unit. The king-only actions use it.
    */
   public boolean isLeaderUnit(Unit unit)
   {
      if(unit == null)
    	  return false;
      if(unit.getNationId() != id)
    	  return false;
      if(unit.getRole() != 1)
    	  return false;
      else
         return true;
   }

   /**
    * Returns -1 for a null player or task. A quest the player already holds gives 0 with dialog
    * mode 10 when its objectives are met, else 1 with mode 8. An available task gives 2, with mode
    * 5 when repeatable and mode 7 otherwise. Anything else shows the task's acceptText, or a
    * default tip when that is blank, and gives 3.
    */
   public static int performTask(Task task, MenuScreen handler)
   {
      Player2 player = AccountManager.player;
      if(player == null || task == null)
         return -1;
      if(player.findQuest(task.getId()) != null)
         if(task.meetsObjectives(player))
         {
            QuestRunner.showTaskDialogWith(player, task, new QuestRunner(), (byte)10, handler);
            return 0;
         } else
         {
        	 QuestRunner.showTaskDialogWith(player, task, new QuestRunner(), (byte)8, handler);
            return 1;
         }
      if(task.isAvailableFor(player))
      {
         int mode = 7;
         if(task.isRepeatable())
            mode = 5;
         QuestRunner.showTaskDialogWith(player, task, new QuestRunner(), (byte)mode, handler);
         return 2;
      }
      String message = MathUtil.isBlank(task.acceptText) ? "Không đủ điều kiện!" : task.acceptText;
      MenuScreen.showTip(message);
      return 3;
   }

   public static boolean donate(Nation n, int data[])
   {
      Player2 player = AccountManager.player;
      if(player == null)
    	  return false;
      Inventory warehouse = player.inventory;
      if(warehouse == null)
    	  return false;
      // data must be exactly {kind, count}.
      if(data == null || data.length != 2)
    	  return false;
      int kind = data[0];
      int count = data[1];
      int id = 0;
      // Kinds 1 and 2 check the player's resources 13 and 11. Kinds 3 to 5 check warehouse items
      // 1000 to 1002. A shortfall shows the missing amount: holding 30 and donating 50 gives tem =
      // -20, shown as 20.
      switch(kind)
      {
      case 1:
         id = 13;
         int tem = player.getResource(id) - count;
         if(tem < 0)
         {
            MenuScreen.showTip(GameUtils.fillPlaceholder("Số lượng quyên góp không đủ, thiếu %U", ColorText.colorize((new StringBuffer()).append(-tem).append("Bạc").toString(), 16711680)));
            return false;
         }
         break;

      case 2:
         id = 11;
         tem = player.getResource(id) - count;
         if(tem < 0)
         {
            MenuScreen.showTip(GameUtils.fillPlaceholder("Số lượng quyên góp không đủ, thiếu %U", ColorText.colorize((new StringBuffer()).append(-tem).append("KNB").toString(), 16711680)));
            return false;
         }
         break;

      case 3:
         id = 1000;
         tem = warehouse.countItem(id) - count;
         if(tem < 0)
         {
            MenuScreen.showTip(GameUtils.fillPlaceholder("Số lượng quyên góp không đủ, thiếu %U", ColorText.colorize((new StringBuffer()).append(-tem).append("Gỗ").toString(), 16711680)));
            return false;
         }
         break;

      case 4:
         id = 1001;
         tem = warehouse.countItem(id) - count;
         if(tem < 0)
         {
            MenuScreen.showTip(GameUtils.fillPlaceholder("Số lượng quyên góp không đủ, thiếu %U", ColorText.colorize((new StringBuffer()).append(-tem).append("Đá").toString(), 16711680)));
            return false;
         }
         break;

      case 5:
         id = 1002;
         tem = warehouse.countItem(id) - count;
         if(tem < 0)
         {
            MenuScreen.showTip(GameUtils.fillPlaceholder("Số lượng quyên góp không đủ, thiếu %U", ColorText.colorize((new StringBuffer()).append(-tem).append("Sắt").toString(), 16711680)));
            return false;
         }
         break;

      default:
         MenuScreen.showTip("Dữ liệu quyên góp lỗi");
         break;
      }
      Packet request = PacketBuilder.createGiftRequest(kind, count);
      if(!PacketBuilder.sendAndWait(request))
         return false;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return false;
      // The reply first lists inventory entries to consume: an id, a count byte and an int that is
      // read and ignored.
      byte num = response.readByte();
      for(int i = 0; i < num; i++)
      {
         short uid = response.readShort();
         byte s = response.readByte();
         response.readInt();
         player.inventory.consume(uid, (int)s);
      }

      int score_left = response.readShort();
      // The contribution arrives as a signed short. The mask reads it as unsigned, so -1 becomes
      // 65535.
      score_left &= 0xffff;
      player.contribution = score_left;
      int cost = response.readInt();
      // The next two ints are the player's new values for resources 11 and 13, applied through
      // applyUpdate.
      player.applyUpdate(11, cost, null);
      cost = response.readInt();
      player.applyUpdate(13, cost, null);
      if(n != null)
         switch(kind)
         {
         case 1:
            // Kind 1 goes to goldIron with overflow guarded. If a positive goldIron plus count
            // wraps negative, the value is held at Integer.MAX_VALUE: 2147483000 + 1000 becomes
            // 2147483647. Otherwise a negative result is raised to 0.
            if(n.goldIron > 0 && count > 0 && n.goldIron + count < 0)
            {
               n.goldIron = 0x7fffffff;
            } else
            {
               n.goldIron += count;
               if(n.goldIron < 0)
                  n.goldIron = 0;
            }
            break;

         case 2:
            n.knbGold += count;
            break;

         case 3:
            n.wood += count;
            break;

         case 4:
            n.stone += count;
            break;

         case 5:
            n.gold += count;
            break;
         }
      MenuScreen.showTip(GameUtils.fillPlaceholder("Chúc mừng mi quyên góp thành công! Độ cống hiến hiện tại là %U", (new StringBuffer()).append(score_left).append("").toString()));
      return true;
   }

   public static boolean exchangeResources(Nation n, int data[])
   {
      // Accepts only a five-element array. Only data[0] is sent, with the fixed type 3.
      if(data != null && data.length == 5)
      {
         Packet request = PacketBuilder.createExchangeRequest((byte)3, data[0]);
         if(!PacketBuilder.sendAndWait(request))
        	 return false;
         Packet response = PacketBuilder.getCurrentRequest();
         if(response == null)
            return false;
         boolean ok = response.readBoolean();
         // The stat block follows only when the boolean is true. The tip and the true result come
         // either way once a reply arrives.
         if(ok)
            readStats(n, response);
         MenuScreen.showTip("Chúc mừng mi đổi tư nguyên thành công!");
         return true;
      } else
      {
    	 return false;
      }
   }

   /**
    * Loads once, guarded by bit 4096. It adds the five static label tables and five value tables
    * in matching order, so getLabelTable and getIntTable serve ids 10301 to 10305.
    */
   public void initNationLists()
   {
      if(hasFlag(4096))
      {
         return;
      } else
      {
         setFlag(true, 4096);
         titleRows.addElement(((Object) (GameTables.firstLabels)));
         titleRows.addElement(((Object) (GameTables.secondLabels)));
         titleRows.addElement(((Object) (GameTables.thirdLabels)));
         titleRows.addElement(((Object) (GameTables.fourthLabels)));
         titleRows.addElement(((Object) (GameTables.fifthLabels)));
         titleCounts.addElement(((Object) (GameTables.firstValues)));
         titleCounts.addElement(((Object) (GameTables.secondValues)));
         titleCounts.addElement(((Object) (GameTables.thirdValues)));
         titleCounts.addElement(((Object) (GameTables.fourthValues)));
         titleCounts.addElement(((Object) (GameTables.fifthValues)));
         return;
      }
   }

   /**
    * Appends three tables from the reply. Each row is five shorts. Its two text cells come from
    * GameTables.getResourceText on the pairs (1, 2) and (3, 4), so cell 0 has no text of its own.
    */
   public void loadRankTables()
   {
      Packet request = PacketBuilder.createRankTablesRequest();
      if(!PacketBuilder.sendAndWait(request))
         return;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return;
      for(int i = 0; i < 3; i++)
      {
         byte c = response.readByte();
         // The row count c is a signed byte, so more than 127 rows cannot be expressed.
         String text[][] = new String[c][2];
         int nums[][] = new int[c][5];
         for(int j = 0; j < c; j++)
         {
            for(int k = 0; k < 5; k++)
               nums[j][k] = response.readShort();

            text[j][0] = GameTables.getResourceText(nums[j][1], nums[j][2]);
            text[j][1] = GameTables.getResourceText(nums[j][3], nums[j][4]);
         }

         rankNames.addElement(((Object) (text)));
         rankCounts.addElement(((Object) (nums)));
      }

   }

   public String[][] getLabelTable(int id)
   {
      // Ids start at 10301, so 10303 gives index 2. Any id outside the list returns null.
      int idx = id - 10301;
      if(MathUtil.isOutOfRange(idx, titleRows))
         return null;
      else
         return (String[][])titleRows.elementAt(idx);
   }

   public int[][] getIntTable(int id)
   {
      int idx = id - 10301;
      if(MathUtil.isOutOfRange(idx, titleCounts))
         return null;
      else
         return (int[][])titleCounts.elementAt(idx);
   }

   public String[][] getRankLabels(int id)
   {
      // Rank tables start at 10303, so 10303 to 10305 give indices 0 to 2.
      int idx = id - 10303;
      if(MathUtil.isOutOfRange(idx, rankNames))
         return null;
      else
         return (String[][])rankNames.elementAt(idx);
   }

   public int[][] getRankTable(int id)
   {
      int idx = id - 10303;
      if(MathUtil.isOutOfRange(idx, rankCounts))
         return null;
      else
         return (int[][])rankCounts.elementAt(idx);
   }

   /**
    * Maps response codes 0 to 2 to fixed wordings. Any other value falls back to text 70.
    */
   private static String describeDecision(int index)
   {
      switch(index)
      {
      case 0:
         return "Chưa quyết định chi";

      case 1:
         return "Đồng ý chi trả";

      case 2:
         return "Từ chối chi trả";
      }
      return TextTable.getText(70);
   }

   /**
    * Maps modes 0 to 3 to fixed names. Any other value falls back to text 70.
    */
   public static final String describeDefenseMode(int index)
   {
      switch(index)
      {
      case 0:
         return "Bình thường";

      case 1:
         return "Bảo vệ";

      case 2:
         return "Quốc chiến";

      case 3:
         return "Diễn tập";
      }
      return TextTable.getText(70);
   }

   /**
    * Dispatches on the id of the widget selected in edit field 14001. 14002 loads the candidate
    * page here, 14003 the units page and 14004 the places page. Anything else gives null.
    */
   public static Object[] fetchTabContent(MenuScreen handler, Nation nation, int page, int type)
   {
      if(handler == null)
    	  return null;
      ListMenu field = handler.getEditField(14001);
      if(field == null)
    	  return null;
      Widget t;
      if((t = field.selected) == null)
    	  return null;
      switch(t.getId())
      {
      case 14002: 
         if(nation == null)
        	return null;
         Packet request;
         if(!PacketBuilder.sendAndWait(request = PacketBuilder.fetchCandidatePage(page, type)))
            return null;
         Packet response;
         if((response = PacketBuilder.getCurrentRequest()) == null)
            return null;
         // The list is replaced before the total check, so an error reply leaves it empty.
         nation.candidateList = new Vector();
         int total;
         if((total = response.readInt()) < 0)
         {
            MenuScreen.showError(response.readString());
            return null;
         }
         byte rows = response.readByte();
         for(int i = 0; i < rows; i++)
         {
             Character c = new Character();
             c.setId(response.readInt());
             c.setName(response.readString());
             c.setType(response.readByte());
             c.setLevelCode(response.readByte());
             short max = response.readShort();
             short cur = response.readShort();
             // The note shows current over maximum from two shorts: 3 and 10 give "3 / 10".
             c.note = (new StringBuffer()).append(cur).append(" / ").append(max).toString();
             nation.candidateList.addElement(((Object) (c)));
         }

         return ((new Object[] {
        		 ((Object) (nation.candidateList)), new Integer(total)
         }));

      case 14003: 
         return fetchUnitsPage(nation, page, type);

      case 14004: 
         return fetchPlacesPage(nation, page, type);
      }
      return null;
   }

   /**
    * Same layout as the candidate page, but the two numbers are ints and the list goes into
    * applicants.
    */
   private static Object[] fetchUnitsPage(Nation nation, int page, int type)
   {
      if(nation == null)
    	  return null;
      Packet request = PacketBuilder.fetchUnitPage(page, type);
      if(!PacketBuilder.sendAndWait(request))
    	  return null;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return null;
      nation.applicants = new Vector();
      int total = response.readInt();
      if(total < 0)
      {
         MenuScreen.showError(response.readString());
         return null;
      }
      byte rows = response.readByte();
      for(int i = 0; i < rows; i++)
      {
    	  Character c = new Character();
          c.setId(response.readInt());
          c.setName(response.readString());
          c.setType(response.readByte());
          c.setLevelCode(response.readByte());
          int max = response.readInt();
          int cur = response.readInt();
          c.note = (new StringBuffer()).append(cur).append(" / ").append(max).toString();
          nation.applicants.addElement(((Object) (c)));
      }

      return ((new Object[] {
    		  ((Object) (nation.applicants)), new Integer(total)
      }));
   }

   /**
    * Builds temporary Nation objects for a neighbour page. Each alias holds "first / second" from
    * two shorts.
    */
   private static Object[] fetchPlacesPage(Nation nation, int page, int type)
   {
      if(nation == null)
    	  return null;
      Packet request = PacketBuilder.fetchPlacePage(page, type);
      if(!PacketBuilder.sendAndWait(request))
    	  return null;
      Packet response = PacketBuilder.getCurrentRequest();
      if(response == null)
         return null;
      nation.neighbors = new Vector();
      int total = response.readInt();
      if(total < 0)
      {
         MenuScreen.showError(response.readString());
         return null;
      }
      byte num = response.readByte();
      for(int i = 0; i < num; i++)
      {
         int nationId = response.readInt();
         Nation n = new Nation(nationId);
         n.name = response.readString();
         n.level = response.readByte();
         short first = response.readShort();
         short second = response.readShort();
         n.alias = (new StringBuffer()).append(first).append(" / ").append(second).toString();
         nation.neighbors.addElement(((Object) (n)));
      }

      return ((new Object[] {
    		  ((Object) (nation.neighbors)), new Integer(total)
      }));
   }

   /**
    * Puts the sub-nation count in brackets before the name: three members and name X give 【3】X.
    */
   public String getTaggedName()
   {
      int count = 0;
      if(subNations != null)
         count = subNations.size();
      return (new StringBuffer()).append("【").append(count).append("】").append(name).toString();
   }

   public String getFullName()
   {
      return name + "(" + GameUtils.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(level + 1).append("").toString()) + ")";
   }

   /**
    * The pending bit 4194304 wins over the leader bit 8388608. A nation with neither gets the
    * plain ally wording.
    */
   public String getStatusName()
   {
      String prefix = name + "(" + GameUtils.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(level + 1).append("").toString());
      String status;
      if(hasFlag(4194304))
         status = "Đang yêu cầu";
      else
         status = hasFlag(8388608) ? "Minh chủ" : "Đồng minh";
      return prefix + status + ")";
   }

   public boolean isRequesting()
   {
      return hasFlag(4194304);
   }

   /**
    * Ids of 0 or below are ignored. The tip only means the request was sent.
    */
   public static void requestReinforcement(Nation _nation)
   {
      if(_nation == null)
    	  return;
      int id;
      if((id = _nation.id) <= 0)
    	  return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createReinforceRequest(id)))
    	  return;
      else 
      {
    	 MenuScreen.showTip("Yêu cầu viện quân thành công, hãy đợi đối phương xử lý kết quả!");
    	 return;
      }
   }

   /**
    * After the server acknowledges, the leader bit 8388608 moves from the first flagged member of
    * owner.subNations to nation. Only that first flagged member is cleared. handler gets event
    * 134.
    */
   public static void transferTerritory(Nation owner, Nation nation, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(nation == null)
    	  return;
      Packet request = PacketBuilder.createTerritoryRequest(nation.id);
      if(!PacketBuilder.sendAndWait(request))
    	  return;
      if(owner != null)
      {
     	 Nation last = null;
         if(owner.subNations != null && !owner.subNations.isEmpty())
         {
            for(int c = 0; c < owner.subNations.size(); c++)
            {
               Nation town = (Nation)owner.subNations.elementAt(c);
               if(town != null && town.hasFlag(8388608))
               {
                  last = town;
                  break;
               }
            }

         }
         if(last != null)
           last.setFlag(false, 8388608);
      }
      nation.setFlag(true, 8388608);
      if(handler != null)
         handler.notifyHandler(134);
      MenuScreen.showTip("Thành công chuyển thế lực!");
      return;
   }

   /**
    * After the server acknowledges, nation is removed from owner.subNations by identity, so it
    * must be the same object held in that list.
    */
   public static void expelFromTerritory(Nation owner, Nation nation, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(nation == null)
    	  return;
      String content = GameUtils.fillPlaceholder("Mi đồng ý kích [%U] ra khỏi thế lực không?", nation.name);
      byte choice = MenuScreen.showConfirm(TextTable.getText(57), content, 3);
      if(choice == 20)
    	 return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createTerritoryExpel(nation.id)))
    	  return;
      if(owner != null && owner.subNations != null)
        owner.subNations.removeElement(((Object) (nation)));
      if(handler != null)
         handler.notifyHandler(134);
      MenuScreen.showTip("Kích khỏi thế lực thành công!");
      return;
   }

   /**
    * Accepting clears the pending bit so the nation shows as an ally. Rejecting removes it from
    * owner.subNations.
    */
   public static void setAlly(Nation owner, Nation nation, boolean accept, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(nation == null)
    	  return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createAllyRequest(nation.id, accept)))
    	  return;
      if(accept)
    	  nation.setFlag(false, 4194304);
      else if(owner != null && owner.subNations != null)
         owner.subNations.removeElement(((Object) (nation)));
      if(handler != null)
         handler.notifyHandler(134);
      String target = TextTable.getText(66);
      if(accept)
         target = "Đồng ý";
      MenuScreen.showTip(GameUtils.fillPlaceholder("Thành công yêu cầu %U!", target));
      return;
   }

   /**
    * The request carries the owner's allianceId cast to int. The costs in the confirm text are
    * fixed values, not read from the server.
    */
   public static void requestTerritoryOffer(Nation owner, Nation nation)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(owner == null || nation == null)
    	  return;
      String content = GameUtils.fillPlaceholders("Yêu cầu quốc gia cấp /cFFFF005 trở lên/p\n tiêu hao /cFFFF00Chỉ Lệnh Thư/p\nTiêu hao /cFFFF00%U/p\nTiêu hao /cFFFF00%U/p\n mi đồng ý yêu cầu vào thế lực không?", new String[] {
               (new StringBuffer()).append("KNB").append(100).toString(), (new StringBuffer()).append("Bạc").append(500000).toString()
      });
      byte choice = MenuScreen.showConfirm(TextTable.getText(57), content, 3);
      if(choice == 20)
     	 return;
      int id;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createTerritoryOffer(id = (int)owner.allianceId)))
    	  return;
      else
      {
    	  MenuScreen.showTip("Xin vào thế lực thành công, hãy đợi đối phương xử lý!");
          return;
      }
   }

   public static void leaveTerritory(Nation nation, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(nation == null)
    	  return;
      String content = "Mi đồng ý ra khỏi thế lực đồng minh không？";
      byte choice = MenuScreen.showConfirm(TextTable.getText(57), content, 3);
      if(choice == 20)
    	  return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createLeaveTerritory()))
    	  return;
      // A value of -1 and an empty name mark the nation as outside any alliance.
      nation.allianceId = -1L;
      nation.allianceName = "";
      if(handler != null)
         handler.notifyHandler(134);
      MenuScreen.showTip("Ra khỏi thế lực thành công");
      return;
   }

   /**
    * A blank name aborts. The reply gives the new alliance id as an int. subNations is restarted
    * with a single entry: the player's own nation, flagged as leader and copying n.level.
    */
   public static void createTerritory(Nation n, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(n == null)
    	  return;
      
      GameDialog dialog = GameDialog.createInputDialog();
      Packet result = GameDialog.awaitSession(dialog);
      if(result == null)
    	 return;
      String name;
      if(MathUtil.isBlank(name = result.readString()))
    	  return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createTerritoryCreate(name)))
    	  return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return;
      n.allianceId = response.readInt();
      n.allianceName = name;
      n.subNations = new Vector();
      Unit unit;
      if((unit = AccountManager.player) != null)
      {
         Nation nation = new Nation(unit.getNationId());
         nation.name = unit.getNationName();
         nation.level = n.level;
         nation.setFlag(true, 8388608);
         n.subNations.addElement(((Object) (nation)));
      }
      if(handler != null)
         handler.notifyHandler(134);
      MenuScreen.showTip("Tạo thế lực thành công!");
      return;
   }

   /**
    * The reply's first byte overwrites n.level. A value of -1 means an error text follows. When
    * the nation is in no alliance, subNations is left as it was.
    */
   public static void loadTerritory(Nation n)
   {
      if(n == null)
    	  return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createTerritoryInfo()))
    	  return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return;
      n.level = response.readByte();
      if(n.level == -1)
      {
         MenuScreen.showError(response.readString());
         return;
      }
      boolean inAlliance;
      if(!(inAlliance = response.readBoolean()))
    	  return;
      n.allianceId = response.readInt();
      n.allianceName = response.readString();
      n.subNations = new Vector();
      byte count = response.readByte();
      for(int i = 0; i < count; i++)
      {
         Nation nation = new Nation(response.readInt());
         nation.name = response.readString();
         nation.level = response.readByte();
         // The server lists the leading nation first, so only index 0 gets bit 8388608.
         if(i == 0)
            nation.setFlag(true, 8388608);
         nation.warState = response.readByte();
         // Only war states 2 and 3 carry the opponent, timer, time text, side, deposits and
         // response type, so other states read nothing more.
         if(nation.warState == 2 || nation.warState == 3)
         {
            nation.opponentName = response.readString();
            nation.timerId = response.readInt();
            nation.timeText = response.readString();
            nation.isAttacker = response.readBoolean();
            nation.depositKnb = response.readInt();
            nation.depositBac = response.readInt();
            nation.responseType = response.readByte();
         }
         n.subNations.addElement(((Object) (nation)));
      }

      byte count2 = response.readByte();
      for(int i = 0; i < count2; i++)
      {
         Nation nation2 = new Nation(response.readInt());
         nation2.name = response.readString();
         nation2.level = response.readByte();
         // The second list holds pending applicants: warState 4 together with bit 4194304.
         nation2.warState = 4;
         nation2.setFlag(true, 4194304);
         n.subNations.addElement(((Object) (nation2)));
      }

      return;
   }

   /**
    * Dispatches on the widget selected in edit field 14101. 14103 and 14104 load attack and
    * defence records through fetchCandidates with type 1 or 2. 14105 loads alliance groups, each
    * holding its member nations.
    */
   public static Object[] fetchTerritoryMembers(MenuScreen handler, Nation nation, int page, int type)
   {
      if(handler == null)
    	  return null;
      ListMenu field = handler.getEditField(14101);
      if(field == null)
    	  return null;
      if(field.selected == null)
    	  return null;
      switch(field.selected.getId())
      {
      case 14103: 
         return fetchCandidates(nation, 1, page, type);

      case 14104:
         return fetchCandidates(nation, 2, page, type);

      case 14105: 
         if(nation == null)
        	return null;
         Packet request;
         if(!PacketBuilder.sendAndWait(request = PacketBuilder.fetchTerritoryPage(page, type)))
            return null;
         Packet response;
         if((response = PacketBuilder.getCurrentRequest()) == null)
            return null;
         int total;
         if((total = response.readInt()) < 0)
         {
            MenuScreen.showError(response.readString());
            return null;
         }
         nation.level = response.readByte();
         byte count = response.readByte();
         nation.groups = new Vector();
         for(int i = 0; i < count; i++)
         {
             Nation n = new Nation(-1);
             n.allianceId = response.readInt();
             n.name = response.readString();
             n.subNations = new Vector();
             byte count2 = response.readByte();
             for(int j = 0; j < count2; j++)
             {
                 Nation n2 = new Nation(response.readInt());
                 n2.name = response.readString();
                 n2.level = response.readByte();
                 n.subNations.addElement(((Object) (n2)));
             }

             nation.groups.addElement(((Object) (n)));
         }

         return ((new Object[] {
                  ((Object) (nation.groups)), new Integer(total)
         }));
      }
      return null;
   }

   /**
    * Each record is a temporary Nation carrying one war. A true boolean gives warState 3, false
    * gives 2. type 1 stores the page in attackList and type 2 in defendList.
    */
   private static Object[] fetchCandidates(Nation nation, int type, int page, int zone)
   {
      if(nation == null)
    	  return null;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.fetchTerritoryCandidates(type, page, zone)))
    	  return null;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return null;
      int total;
      if((total = response.readInt()) < 0)
      {
         MenuScreen.showError(response.readString());
         return null;
      }
      byte count = response.readByte();
      Vector vals = new Vector();
      for(int i = 0; i < count; i++)
      {
          Nation n = new Nation(-1);
          n.timeText = response.readString();
          n.attackerId = response.readInt();
          n.attackerName = response.readString();
          n.defenderId = response.readInt();
          n.defenderName = response.readString();
          n.timerId = response.readInt();
          n.depositKnb = response.readInt();
          n.depositBac = response.readInt();
          n.responseType = response.readByte();
          boolean war;
          if(war = response.readBoolean())
             n.warState = 3;
          else
             n.warState = 2;
          vals.addElement(((Object) (n)));
      }

      if(type == 1)
         nation.attackList = vals;
      else
      if(type == 2)
         nation.defendList = vals;
      return ((new Object[] {
              ((Object) (vals)), new Integer(total)
      }));
   }

   public Unit getMemberAt(int idx)
   {
      if(unitList == null || unitList.isEmpty())
         return null;
      if(MathUtil.isOutOfRange(idx, unitList))
    	  return null;
      else
         return (Unit)unitList.elementAt(idx);
   }

   public UnitStats getUnitStats(int index)
   {
      if(provinces == null)
         return null;
      if(index >= 0 && index < provinces.length)
         return provinces[index];
      else
         return null;
   }

   public String getNameOrNone()
   {
      if(MathUtil.isBlank(allianceName))
         return "Không";
      else
         return allianceName;
   }

   public String getAllyNameOrNone()
   {
      if(MathUtil.isBlank(opponentName))
         return "Không";
      else
         return opponentName;
   }

   /**
    * Counts the milliseconds left and rounds up to whole minutes: 90000 ms gives 1 with 30000 left
    * over, so 2. Once the time has passed, the text depends on whether opponentName is null.
    */
   public String getCountdownText()
   {
      long cur;
      if((cur = expireAt - System.currentTimeMillis()) <= 0L)
         return opponentName == null ? "Không" : "Đang khai chiến";
      int passed = (int)(cur / 60000L);
      if(cur % 60000L > 0L)
         passed++;
      return GameUtils.fillPlaceholder("Dư %U", GameUtils.formatDuration(passed, true));
   }

   /**
    * Reads a summary of the player's nation. One int is read and discarded. The alliance name and
    * rank are present only when allianceId > 0. The war block is present only when timerId != -1,
    * and its relative time becomes an absolute expireAt by adding the current clock.
    */
   public static Nation readNation()
   {
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createNationSummaryRequest()))
    	  return null;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return null;
      int id = response.readInt();
      Nation nation = new Nation(id);
      nation.name = response.readString();
      response.readInt();
      nation.kingName = response.readString();
      nation.stateCode = response.readByte();
      nation.allianceId = response.readLong();
      if(nation.allianceId > 0L)
      {
         nation.allianceName = response.readString();
         nation.allianceRank = response.readByte();
      }
      nation.militaryPower = response.readInt();
      nation.dataZ = response.readInt();
      nation.dataA = response.readShort();
      nation.dataB = response.readShort();
      nation.dataC = response.readShort();
      nation.dataD = response.readShort();
      nation.factionId = response.readShort();
      nation.factionType = response.readByte();
      nation.timerId = response.readInt();
      if(nation.timerId != -1)
      {
         nation.opponentName = response.readString();
         nation.expireAt = response.readLong() + System.currentTimeMillis();
         nation.depositKnb = response.readInt();
         nation.depositBac = response.readInt();
      }
      nation.knbGold = response.readInt();
      nation.bacGold = response.readInt();
      nation.goldIron = response.readInt();
      nation.wood = response.readInt();
      nation.stone = response.readInt();
      nation.gold = response.readInt();
      nation.commandPoints = response.readShort();
      return nation;
   }

   /**
    * The short is the total for paging and the byte is the row count of this page. groupType and
    * groupSubType filter the request.
    */
   public static Object[] fetchUnitGroups(Nation nation, int type, int page, int option)
   {
      if(nation != null && nation != null)
      {
         Packet request;
         if(!PacketBuilder.sendAndWait(request = PacketBuilder.fetchUnitGroups(nation.groupType, nation.groupSubType, type, page, option)))
       	  return null;
         Packet response;
         if((response = PacketBuilder.getCurrentRequest()) == null)
       	  return null;
         short count = response.readShort();
         byte rows = response.readByte();
         nation.unitList = new Vector();
         for(int i = 0; i < rows; i++)
         {
            Character nod = new Character();
            nod.setId(response.readInt());
            nod.setName(response.readString());
            nod.setType(response.readByte());
            nod.setLevelCode(response.readByte());
            nod.setSex(response.readByte());
            nod.setRole(response.readByte());
            nod.setNationName(response.readString());
            boolean available = response.readBoolean();
            // A true availability flag sets status 1. Otherwise the record carries an expireTime
            // int.
            if(available)
               nod.setStatus(1);
            else
               nod.expireTime = response.readInt();
            nation.unitList.addElement(((Object) (nod)));
         }

         return ((new Object[] {
       		 ((Object) (nation.unitList)), new Integer(count)
         }));
      }
      return null;
   }

   /**
    * owner must not be null, because its groupType is sent. After the server acknowledges, the
    * member is flagged 64 and handler gets event 132.
    */
   public static void requestMember(Nation owner, Unit member, boolean accept, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(member == null)
    	  return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createRecruitReplyRequest(member.getId(), accept, owner.groupType)))
    	  return;
      member.setStatusFlag(true, 64);
      if(handler != null)
         handler.notifyHandler(132);
      String target = TextTable.getText(66);
      if(accept)
         target = "Đồng ý";
      MenuScreen.showTip(GameUtils.fillPlaceholder("Thành công yêu cầu %U!", target + member.getName()));
      return;
   }

   public static void requestAll(Nation owner, boolean accept, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      Packet request;
      // Member id -1 answers every pending recruit at once. handler then gets event 133 rather
      // than 132.
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createRecruitReplyRequest(-1, accept, owner.groupType)))
    	  return;
      if(handler != null)
         handler.notifyHandler(133);
      String target = TextTable.getText(66);
      if(accept)
         target = "Đồng ý";
      MenuScreen.showTip(GameUtils.fillPlaceholder("Tất cả thành công %U yêu cầu!", target));
      return;
   }

   public static void expelPlayer(Unit member, MenuScreen handler)
   {
      if(!SessionChecker.checkSession())
    	 return;
      if(member == null)
    	  return;
      String content = GameUtils.fillPlaceholder("Mi đồng ý kích người chơi %U khỏi quân đội không？", ColorText.colorize((new StringBuffer()).append("【").append(member.getName()).append("】").toString(), 65280));
      byte choice = MenuScreen.showConfirm("Kích khỏi quân đội", content, 3);
      if(choice == 20)
    	 return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createExpelRequest(member.getId())))
    	  return;
      member.setStatusFlag(true, 64);
      if(handler != null)
         handler.notifyHandler(132);
      MenuScreen.showTip("Thành công kích người chơi khỏi quân đội!");
      return;
   }

   public static void applyForService()
   {
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createEnlistRequest()))
    	 return;
      MenuScreen.showTip("Thành công xin làm lính, hãy đợi xử lí kết quả!");
      return;
   }

   /**
    * Loads once: bit 1048576 is set before the send, so a failure is not retried. Each UnitStats
    * may be followed by the next-level stats when its boolean is true.
    */
   public static void loadUnitStats(Nation nation)
   {
      if(nation == null)
    	  return;
      if(nation.hasFlag(1048576))
    	  return;
      nation.setFlag(true, 1048576);
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createUnitStatsRequest()))
    	  return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return;
      byte count = response.readByte();
      nation.provinces = new UnitStats[count];
      for(int i = 0; i < count; i++)
      {
         nation.provinces[i] = UnitStats.read(response, false);
         boolean canUp = response.readBoolean();
         if(canUp)
            nation.provinces[i].nextUnit = UnitStats.read(response, true);
      }

      return;
   }

   public static void upgradeUnit(Nation n, UnitStats unit, MenuScreen handler)
   {
      if(n == null || unit == null)
    	 return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createUpgradeRequest(unit.rank)))
    	  return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return;
      // The next-level values are copied into the same object, so any screen holding this
      // UnitStats sees the upgrade. After that, the reply may give a new next level.
      UnitStats current = unit;
      if(unit.nextUnit != null)
      {
         current.rank = current.nextUnit.rank;
         current.durability = current.nextUnit.durability;
         current.side = current.nextUnit.side;
         current.description = current.nextUnit.description;
         current.attackValue = current.nextUnit.attackValue;
         current.attackBonus = current.nextUnit.attackBonus;
         current.defenseValue = current.nextUnit.defenseValue;
         current.defenseBonus = current.nextUnit.defenseBonus;
         current.enemyAttack = current.nextUnit.enemyAttack;
         current.enemyAttackBonus = current.nextUnit.enemyAttackBonus;
         current.enemyDefense = current.nextUnit.enemyDefense;
         current.enemyDefenseBonus = current.nextUnit.enemyDefenseBonus;
         current.nextUnit = null;
      }
      boolean canUp = response.readBoolean();
      if(canUp)
         unit.nextUnit = UnitStats.read(response, true);
      if(handler != null)
         handler.notifyHandler(131);
      MenuScreen.showTip(GameUtils.fillPlaceholder("%U thăng cấp thành công!", unit.label));
      return;
   }

   /**
    * The power and order values appear once per page and are copied into every card. nation.kind
    * picks level or rankedLevel, as in fetchMemberList.
    */
   public static Object[] fetchCityList(Nation nation, int pageindex, int count)
   {
      if(nation == null)
    	  return null;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.fetchCityPage(nation.kind, (short)pageindex, count)))
    	  return null;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return null;
      int total;
      if((total = response.readInt()) < 0)
      {
         MenuScreen.showError(response.readString());
         return null;
      }
      byte count2 = response.readByte();
      int ability = response.readInt();
      byte order = response.readByte();
      Vector vals = new Vector();
      for(int i = 0; i < count2; i++)
      {
         Nation obj = new Nation(-1);
         obj.id = response.readInt();
         obj.name = response.readString();
         if(nation.kind <= 0)
            obj.level = response.readByte();
         else
            obj.rankedLevel = response.readByte();
         obj.militaryPower = ability;
         obj.commandPoints = (short)order;
         vals.addElement(((Object) (obj)));
      }

      nation.cityList = vals;
      return ((new Object[] {
    		  ((Object) (vals)), new Integer(total)
      }));

   }

   /**
    * Like fetchCityList, but adds a war gold cost that is copied into every card. The trailing
    * resultText is what openMyNation later shows.
    */
   public static Object[] fetchCityListWithWood(Nation nation, int pageindex, int count)
   {
      if(nation == null)
    	  return null;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.fetchCityPageWithWood(nation.kind, (short)pageindex, count)))
    	   return null;
	  Packet response;
	  if((response = PacketBuilder.getCurrentRequest()) == null)
		  return null;
	  int total;
	  if((total = response.readInt()) < 0)
	  {
		  MenuScreen.showError(response.readString());
	      return null;
	  }
	  int power = response.readInt();
	  byte order = response.readByte();
	  int goal = response.readInt();
	  byte amount = response.readByte();
	  Vector vals = new Vector();
	  for(int i = 0; i < amount; i++)
	  {
	     Nation cur = new Nation(-1);
	     cur.id = response.readInt();
	     cur.name = response.readString();
	     if(nation.kind <= 0)
	        cur.level = response.readByte();
	     else
	        cur.rankedLevel = response.readByte();
	     cur.militaryPower = power;
	     cur.commandPoints = (short)order;
	     cur.warGoldCost = goal;
	     vals.addElement(((Object) (cur)));
	  }
    nation.cityList = vals;
    nation.resultText = response.readString();
    return ((new Object[] {
    		    ((Object) (vals)), new Integer(total)
    }));
  }

   /**
    * A true warStyle means a practice war: no fund dialog and zero funds. A real war asks for two
    * amounts and rejects negatives. The confirm uses the target nation's militaryPower and
    * commandPoints as the costs.
    */
   public static boolean declareWar(Nation nation, boolean warStyle)
   {
      if(nation == null)
         return false;
      String style = "Chính thức tuyên chiến";
      if(warStyle)
         style = "Diễn tập quốc chiến";
      String content = GameUtils.fillPlaceholders("Cần tiêu hao /cFFFF00điểm quân lực %U/p\n Cần tiêu hao/cFFFF00Chỉ Lệnh Thư %U/p\nMi đồng ý gửi quốc gia/cFFFF00[%U]/p %U không？", new String[] {
                 (new StringBuffer()).append(nation.militaryPower).append("").toString(), (new StringBuffer()).append(nation.commandPoints).append("").toString(), nation.name, style
         });
      byte choice = MenuScreen.showConfirm("Quốc gia tuyên chiến", content, 3);
      if(choice == 20)
     	return false;
      int knbGold, bacGold; 
      knbGold = bacGold = 0;
      if(!warStyle)
      {
    	  GameDialog dialog = GameDialog.createWarFundDialog();
    	  Packet response = GameDialog.awaitSession(dialog);
    	  if(response == null)
    		  return false;
	      knbGold = response.readInt();
	      bacGold = response.readInt();
          if(knbGold < 0 || bacGold < 0)
          {
	         MenuScreen.showTip("Tiền quốc chiến không nhỏ hơn 0");
	         return false;
          }
      }
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createWarRequest(nation.id, knbGold, bacGold, warStyle)))
    	  return false;
      else
      {
    	 MenuScreen.showTip(warStyle ? "Tuyên chiến diễn tập thành công" : "Tuyên chiến chính thức thành công");
         return true;
      }
   }

   /**
    * Always a real war. The stat block in the reply goes to the nation held by the screen found
    * with mode (79, 0), not to the target. That screen must be open, and its nation must have
    * toggles, whose row 9 is marked used.
    */
   public static boolean confirmWar(Nation nation)
   {
      if(nation == null)
         return false;
      String content = GameUtils.fillPlaceholders("Cần tiêu hao:/cFFFF00 Điểm quân lực%U/p\n Cần tiêu hao:/cFFFF00Vàng quốc khố%U/p\n Cần tiêu hao:/cFFFF00 Thư chỉ lệnh%U/p\n Bạn sẽ chọn/cFFFF00【%U】/p？", new String[] {
                (new StringBuffer()).append(nation.militaryPower).append("").toString(), (new StringBuffer()).append(nation.warGoldCost).append("").toString(), (new StringBuffer()).append(nation.commandPoints).append("").toString(), nation.name
         });
      byte choice = MenuScreen.showConfirm("Quốc gia tuyên chiến", content, 3);
      if(choice == 20)
    	  return false;
      int knbGold, bacGold; 
      knbGold = bacGold = 0;
      GameDialog dialog = GameDialog.createWarFundDialog();
      Packet response = GameDialog.awaitSession(dialog);
      if(response == null)
    	return false;
      knbGold = response.readInt();
      bacGold = response.readInt();
      if(knbGold < 0 || bacGold < 0)
      {
         MenuScreen.showTip("Tiền quốc chiến không nhỏ hơn 0");
         return false;
      }
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createWarRequest(nation.id, knbGold, bacGold, false)))
    	  return false;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return false;
      boolean success = response.readBoolean();
      MenuScreen handler = MenuScreen.findScreenByMode(79, 0);
      if(handler == null)
    	  return false;
      PageNavigator pageable = handler.getView();
      if(pageable == null)
    	  return false;
      Nation m;
      if((m = pageable.getMapper()) == null)
    	  return false;
      if(success)
         readStats(m, response);
      pageable.setMapper(m);
      if(m.toggles[9] != null)
      {
         m.toggles[9][0] = new Boolean(true);
         m.toggles[9][1] = new Integer(((Integer)m.toggles[9][1]).intValue() - 1);
      }
      MenuScreen.refreshNationScreen(handler, m, true);
      MenuScreen.showTip("Tuyên chiến chính thức thành công");
      return true;
   }

   public static void showDiplomacyRequest()
   {
      if(!SessionChecker.checkSession())
    	 return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createWarNoticeRequest()))
    	  return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return;
      int handle = response.readInt();
      String name = response.readString();
      // The level arrives zero-based and is shown one-based.
      int level = response.readByte() + 1;
      int knb = response.readInt();
      int bac = response.readInt();
      boolean practice = response.readBoolean();
      String content = "";
      if(practice)
         content = content + GameUtils.fillPlaceholders("%U (Cấp %U) mời quốc gia mi vào diễn tập quốc chiến.\nDiễn tập quốc chiến chỉ dùng để diễn luyện, không tốn tài nguyên và kiến trúc.", new String[] {
                  name, (new StringBuffer()).append(level).append("").toString()
         });
      else
         content = content + GameUtils.fillPlaceholders("%U (Cấp %U) tuyên chiến với mi: \nTiền quốc chiến: /cFFFF00%U/p  /cc45712%U/p\nMi có thể chọn chi tiền quốc chiến bằng địch, quốc chiến thắng có thể nhận về toàn bộ tiền quốc chiến.\n Nếu mi từ chối chi, sau khi quốc chiến thắng lợi có thể nhận được tiền quốc chiến của đối phương, tiền chiến tranh trừ vào quốc khố.\n Nhưng nếu quốc chiến thất bại, quốc gia mi sẽ bị trừng phạt: \n 1. Kiến trúc bất kì bị giáng 1 cấp \n 2. Nhận cảnh cáo của đối thủ , kéo dài 8 tiếng \n 3. Quân lực giảm 50%, độ phồn vinh giảm 30% mức tối đa của cấp hiện tại\n 4. Mất 15% tiền và vật liệu quốc khố", new String[] {
                  name, (new StringBuffer()).append(level).append("").toString(), (new StringBuffer()).append("KNB").append(knb).toString(), (new StringBuffer()).append("Bạc").append(bac).toString()
         });
      Vector vals = new Vector();
      Vector args = new Vector();
      MathUtil.addEntry(vals, TextTable.getText(4), args, -1);
      MathUtil.addEntry(vals, TextTable.getText(10), args, 30100);
      MathUtil.addEntry(vals, practice ? "Đồng ý lời mời" : "Đồng ý chi tiền", args, 30101);
      MathUtil.addEntry(vals, practice ? "Từ chối lời mời" : "Từ chối chi tiền", args, 30102);
      MenuScreen handler;
      PageNavigator view;
      (view = PageNavigator.create(handler = MenuScreen.createListWindow(content, MathUtil.toStringArray(vals), args, ActionDispatcher.getInstance(), (byte)20, null))).pageSize = handle;
      return;
   }

   public static void showTreatyResult(int result)
   {
      if(!SessionChecker.checkSession())
    	 return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createTreatyResult(result)))
    	  return;
      // Results 1 and 2 get a tip. Other values are still sent, but without a tip.
      if(result == 1)
         MenuScreen.showTip("Thành công đồng ý chi tiền quốc chiến");
      else
      if(result == 2)
         MenuScreen.showTip("Thành công từ chối chi tiền quốc chiến");
      return;
   }

   public static void showPunishment()
   {
      if(!SessionChecker.checkSession())
    	 return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createPunishInfoRequest()))
    	  return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return;
      int id = response.readInt();
      Nation nation = new Nation(id);
      nation.name = response.readString();
      nation.timeLimit = response.readInt();
      byte count = response.readByte();
      for(int i = 0; i < count; i++)
      {
         byte e1 = response.readByte();
         byte e2 = response.readByte();
         // On this temporary nation, slots holds byte[2] pairs rather than the int[13] arrays used
         // elsewhere, so slot helpers such as slotAt and countBuilt must not be used on it.
         nation.slots.addElement(((Object) (new byte[] {
                  e1, e2
         })));
      }

      nation.sanctions = new Vector();
      byte count2 = response.readByte();
      for(int i = 0; i < count2; i++)
      {
         byte e2 = response.readByte();
         String text = response.readString();
         // Each sanction is {Byte code, String text}. executePunishment reads the code back by
         // index.
         nation.sanctions.addElement(((Object) (new Object[] {
                  new Byte(e2), text
         })));
      }

      Vector vals = new Vector();
      Vector args = new Vector();
      MathUtil.addEntry(vals, TextTable.getText(4), args, -1);
      MathUtil.addEntry(vals, "Thực hiện trừng phạt", args, 30106);
      String text;
      MenuScreen handler;
      (PageNavigator.create(handler = MenuScreen.createListWindow(text = GameUtils.fillPlaceholders("Mi có thể trừng phạt [%U] : \n1.Giảm 1 cấp kiến trúc của đối phương\n2.Gửi cảnh cáo tới mọi người dân của đối phương, thông tin bảo lưu 48 tiếng \n3.Giảm 50% quân lực của địch, giảm 30% độ phồn vinh tối đa của đối phương \n4.Đoạt 15% tiền và vật liệu quốc khố\nTrong 2h sau khi quốc chiến kết thúc hãy chọn lựa trừng phạt, nếu không sẽ coi là hủy bỏ.\n(Thời gian có hiệu lực còn lại %U)", new String[] {
                 nation.name, GameUtils.formatDuration((int)nation.timeLimit, true)
         }), MathUtil.toStringArray(vals), args, ActionDispatcher.getInstance(), (byte)22, null))).setMapper(nation);
      return;
   }

   public static void executePunishment(Nation nation)
   {
      if(nation == null)
    	  return;
      byte e1 = 0;
      byte e2 = 0;
      GameDialog dialog = GameDialog.createPunishDialog(nation);
      Packet result = GameDialog.awaitSession(dialog);
      if(result == null)
      	return;
      int index1 = result.readInt();
      int index2 = result.readInt();
      // An index outside either list leaves its code at 0, which is then sent unchanged.
      if(!MathUtil.isOutOfRange(index1, nation.slots))
      {
         byte e[] = (byte[])nation.slots.elementAt(index1);
         e1 = e[0];
      }
      if(!MathUtil.isOutOfRange(index2, nation.sanctions))
      {
         Object e[] = (Object[])nation.sanctions.elementAt(index2);
         e2 = ((Byte)e[0]).byteValue();
      }
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createPunishRequest(nation.id, e1, e2)))
    	  return;
      MenuScreen.showTip("Thực hiện trừng phạt thành công!");
      return;
   }

   /**
    * warState 0 and 1 are fixed texts. 2 is a real war and 3 a practice war, with the attacker
    * listed first according to isAttacker; deposits are shown only for 2. 4 is a pending request.
    * Any other value returns an empty string.
    */
   public String getWarDescription()
   {
      String content = "";
      switch(warState)
      {
      case 0:
         content = "Và không tham gia quốc chiến nào ";
         break;

      case 1:
         content = "Trong quốc chiến bị đánh bại, ở vào trạng thái hệ thống bảo vệ, tạm không bị tấn công.";
         break;

      case 2:
      case 3:
         if(warState == 2)
            content = content + "Hình thức quốc chiến: Chính thức\n";
         else
         if(warState == 3)
            content = content + " Hình thức quốc chiến: Diễn tập\n";
         if(isAttacker)
        	 content = content + GameUtils.fillPlaceholders("%U(Công)\nvs\n%U(Thủ)\n", new String[] {
                   name, opponentName
             });
         else
        	 content = content + GameUtils.fillPlaceholders("%U(Công)\nvs\n%U(Thủ)\n", new String[] {
                   opponentName, name
             });
         content = content + GameUtils.fillPlaceholder("Thời gian: %U\n", timeText);
         if(warState == 2)
        	 content = content + GameUtils.fillPlaceholders("Tiền đặt cọc: /cFFFF00%U/p  /cc45712%U/p\nBên thủ ứng đáp: %U", new String[] {
                   (new StringBuffer()).append("KNB").append(depositKnb).toString(), (new StringBuffer()).append("Bạc").append(depositBac).toString(), describeDecision(responseType)
             });
         break;

      case 4:
         content = "Quốc gia này trong trạng thái đang yêu cầu ";
         break;
      }
      return content;
   }

   /**
    * Only the king of this nation may do this. The count must be between 10 and 100 inclusive and
    * is sent as a byte. On success the reply carries the stat block and a short percentage for the
    * tip. The toggle row for type is decremented either way.
    */
   public boolean increasePrestige(byte type)
   {
      if(!SessionChecker.checkSession())
    	 return false;
      if(!isLeaderUnit(AccountManager.player))
      {
          MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
          return false;
      }
      GameDialog dialog = GameDialog.createItemCountDialog();
      Packet result = GameDialog.awaitSession(dialog);
      if(result == null)
    	 return false;
      int count = result.readInt();
      if(count < 10 || count > 100)
      {
         MenuScreen.showTip("Nhập số lượng Chỉ Lệnh Thư trong khoảng 10-100.");
         return false;
      }
      Packet request;
      if(!PacketBuilder.sendAndWait(request = PacketBuilder.createPrestigeRequest((byte)count)))
    	  return false;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
    	  return false;
      boolean success = response.readBoolean();
      short tk = 0;
      if(success)
      {
         readStats(this, response);
         tk = response.readShort();
      }
      int idx = type - 1;
      if(toggles[idx] != null)
      {
         toggles[idx][0] = new Boolean(true);
         toggles[idx][1] = new Integer(((Integer)toggles[idx][1]).intValue() - 1);
      }
      MenuScreen.showTip(GameUtils.fillPlaceholder("Mi đã dùng lệnh “Tăng Phồn Vinh“ thành công. Quốc gia thông qua nhiệm vụ có thể tăng độ Phồn Vinh nhận được /c00FF00%U%/p. Hiệu ứng tăng duy trì 24 giờ.", (new StringBuffer()).append(tk).append("").toString()));
      return true;
   }

   /**
    * Only the king of this nation may open it. A fresh Nation for this id is fetched and shown in
    * screen mode 3. If the screen found with mode (79, 3) holds a nation, its resultText is shown
    * as a tip.
    */
   public boolean openMyNation()
   {
      if(!SessionChecker.checkSession())
    	 return false;
      if(!isLeaderUnit(AccountManager.player))
      {
          MenuScreen.showTip("Mi không phải quốc vương, không có quyền thao tác!");
          return false;
      }else
      {
    	  Nation nation = new Nation(id);
          if(!nation.isNegativeId())
             fetchInfo(nation, (byte)0);
          MenuScreen.showNationScreen(nation, (byte)3);
          MenuScreen handler;
          if((handler = MenuScreen.findScreenByMode(79, 3)) != null)
          {
             PageNavigator pageable;
             Nation temp;
             if((pageable = handler.getView()) != null)
             {
                if((temp = pageable.getMapper()) != null)
                   MenuScreen.showTip(temp.resultText);
             }
          }
          return true;
      }
   }

   /**
    * Uses attackerName and defenderName from a fetchCandidates record, not name and opponentName.
    */
   public String getBattleDescription()
   {
      String content = "";
      if(warState == 2)
         content = content + "Hình thức quốc chiến: Chính thức\n";
      else
      if(warState == 3)
         content = content + " Hình thức quốc chiến: Diễn tập\n";
      content = content + GameUtils.fillPlaceholders("%U(Công)\nvs\n%U(Thủ)\n", new String[] {
           attackerName, defenderName
      });
      content = content + GameUtils.fillPlaceholder("Thời gian: %U\n", timeText);
      if(warState == 2)
    	 content = content + GameUtils.fillPlaceholders("Tiền quốc chiến: /cFFFF00%U/p  /cc45712%U/p\nBên thủ ứng đáp: %U", new String[] {
             (new StringBuffer()).append("KNB").append(depositKnb).toString(), (new StringBuffer()).append("Bạc").append(depositBac).toString(), describeDecision(responseType)
         });
      return content;
   }

   /**
    * Formats the treasury through MathUtil.formatAmount with option 1. The getters that follow
    * work the same way.
    */
   public String getKnbGoldText()
   {
      return MathUtil.formatAmount(knbGold, 1);
   }

   public String getBacGoldText()
   {
      return MathUtil.formatAmount(bacGold, 1);
   }

   public String getGoldIronText()
   {
      return MathUtil.formatAmount(goldIron, 1);
   }

   public String getWoodText()
   {
      return MathUtil.formatAmount(wood, 1);
   }

   public String getStoneText()
   {
      return MathUtil.formatAmount(stone, 1);
   }

   public String getGoldText()
   {
      return MathUtil.formatAmount(gold, 1);
   }

   public String getDepositKnbText()
   {
      return MathUtil.formatAmount(depositKnb, 1);
   }

   public String getDepositBacText()
   {
      return MathUtil.formatAmount(depositBac, 1);
   }

   /**
    * level is zero-based, so level 0 shows as 1.
    */
   public int getLevelNumber()
   {
      return level + 1;
   }

   /**
    * A negative count byte means a message text follows. Otherwise three ints are added to the
    * player's resources A, B and C and named by codes 11, 12 and 13. Only positive amounts are
    * added or listed. The item slots read by PacketBuilder.readItemSlots are appended to the tip.
    */
   public static void applyRewards()
   {
      Player2 player = AccountManager.player;
      if(player == null)
        return;
      Packet request;
      if(!PacketBuilder.sendAndWait(request = new Packet(15074)))
        return;
      Packet response;
      if((response = PacketBuilder.getCurrentRequest()) == null)
         return;
      byte count = response.readByte();
      if(count < 0)
      {
         MenuScreen.showTip(response.readString());
         return;
      }
      int e1, e2, e3;
      StringBuffer text = new StringBuffer();
      e1 = response.readInt();
      e2 = response.readInt();
      e3 = response.readInt();
      if(e1 > 0)
      {
         player.resourceA += e1;
         text.append((new StringBuffer()).append(e1).append(Unit.nameOfCode(11)).toString());
      }
      if(e2 > 0)
      {
         player.resourceB += e2;
         text.append((new StringBuffer()).append(e2).append(Unit.nameOfCode(12)).toString());
      }
      if(e3 > 0)
      {
         player.resourceC += e3;
         text.append((new StringBuffer()).append(e3).append(Unit.nameOfCode(13)).toString());
      }
      text.append(PacketBuilder.readItemSlots(response, -1));
      MenuScreen.showTip(text.toString());
   }

   public static void openCardDetail(Item c)
   {
      if(c == null)
         return;
      Packet request;
      Packet response;
      Pet p;
      (request = new Packet(15075)).writeLong(((GoodsItem)c).serial);
      if(!PacketBuilder.sendAndWait(request))
  	     return;
      else if((response = PacketBuilder.getCurrentRequest()) == null)
         return;
      else if(response.readByte() < 0)
      {
         MenuScreen.showTip(response.readString());
         return;
      }else
      {
         p = new Pet(null);
         Pet.readFields(response, p);
         p.refresh();
         MenuScreen.openPanelOfType(p, null, (byte)6);
         return;
      }
   }

   /**
    * Read as {resource code, amount}: activateNation shows basePair[1] and names basePair[0].
    * cinitclone sets it and clears nulls it.
    */
   public static int basePair[];
   /**
    * Bit masks used across the class: 1 for the one-time activate load, 32 for the goods keep
    * mode, 1024 for the member sync, 2048 for task assignment, 4096 for the title tables, 1048576
    * for the unit stats, 4194304 for a pending alliance member and 8388608 for the leading member.
    */
   private int flags;
   public Player2 owner;
   public byte kind = 0;
   public byte mode = 0;
   public byte subMode = 0;
   /**
    * Ten rows indexed by kind - 1, each {Boolean, Integer} or null.
    */
   public Object toggles[][];
   /**
    * Normally int[13] per building: cell 0 is the kind, cell 1 the level, cells 2 to 7 the
    * resource and land costs, cell 8 a zero-based nation-level requirement and cell 9 a prestige
    * cost.
    */
   public Vector slots;
   public short code = 0;
   public int id;
   public String name = null;
   public String kingName = "";
   private long timeLimit;
   /**
    * Read as 0 to 4 by getWarDescription. The default of 2 holds until a packet overwrites it.
    */
   private byte warState = 2;
   /**
    * Zero-based; display code adds one.
    */
   public byte level = 0;
   public int prestige = 0;
   public int nextLevelPrestige = 0;
   public int militaryPower = 0;
   public int landLimit = 500;
   private int maxCitizens = 0;
   public int troops = 0;
   public int cityCount = 1;
   public int landType = 0;
   public int barrenLand = 0;
   public short buildingId;
   public short commandPoints;
   public boolean allowed;
   public byte policy;
   private int warGoldCost;
   private String resultText;
   public int knbGold;
   public int bacGold;
   public int goldIron;
   public int wood;
   public int stone;
   public int gold;
   public int capitalSlot;
   public int entryFeeGold;
   public int entryFeeSilver;
   public boolean hasHistory;
   public String leaderName;
   public String noticeText;
   public Vector memberList;
   public Vector cityList;
   public Vector unitSpecs;
   public Vector unitSpecs2;
   public Hashtable memberMap;
   public Vector rateList;
   public Vector taskList;
   /**
    * The snapshot of flagged task ids used by memberIdsUnchanged. null counts as unchanged.
    */
   private Vector taskIds;
   public long allianceId;
   public String allianceName;
   public int allianceRank;
   /**
    * Set instead of level when kind > 0, and returned unchanged by getLevelFor.
    */
   private byte rankedLevel;
   public int rateA;
   public int rateB;
   public boolean isPlaying;
   /**
    * -1 means unlimited. Otherwise it is the number of valid goods indices, as checked by
    * isWithinLimit.
    */
   public int slotLimit;
   private Vector goods;
   private Vector titleRows;
   private Vector titleCounts;
   private Vector rankNames;
   private Vector rankCounts;
   public short factionId;
   public byte factionType;
   public String alias;
   public int stateCode;
   public int dataZ;
   public int dataA;
   public int dataB;
   public int dataC;
   public int dataD;
   public int timerId;
   public String opponentName;
   /**
    * An absolute time in milliseconds, built in readNation by adding the clock to the server's
    * relative value.
    */
   private long expireAt;
   private boolean isAttacker;
   private int depositKnb;
   private int depositBac;
   private byte responseType;
   /**
    * Indexed as sent by loadUnitStats, each entry with an optional nextUnit.
    */
   private UnitStats provinces[];
   private Vector unitList;
   public byte groupType;
   public byte groupSubType;
   public Vector subNations;
   public Vector attackList;
   public int attackerId;
   public String attackerName;
   public int defenderId;
   public String defenderName;
   public String timeText;
   public Vector defendList;
   public Vector groups;
   public Vector sanctions;
   public Vector candidateList;
   public Vector applicants;
   public Vector neighbors;

   /**
    * The class registers itself under id 19 and then sets basePair through cinitclone, so basePair
    * is ready before any static method runs.
    */
   static 
   {
      Static.regClass(19);
	  cinitclone();
   }

    public static void cinitclone()
    {
    	 basePair = (new int[] {
			      11, 200
		  });
    }
    
	/**
	 * Nulls basePair. activateNation cannot run again until cinitclone sets it back.
	 */
	public static void clears()
	{
		basePair=null;
	}
}

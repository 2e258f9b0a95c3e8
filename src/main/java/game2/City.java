/*
 * Client-side model and controller for one nation. A City object holds the nation's resources,
 * buildings, order slots, policies, members, storage, alliance ("power") relations and war data,
 * and its methods run the user flows that read or change them. A typical action checks
 * SessionCheck.isConnected and the current player's rank, asks through ScreenBuilder.confirm or a
 * PromptForm, sends a request built by PacketFactory, reads the reply from
 * PacketFactory.receiveResponse, then patches local fields and refreshes a screen. Replies are
 * parsed field by field in a fixed order, so every reader must stay in step with the server's
 * layout. Bits in mFlags record one-shot loads and alliance roles, and AccountManager.player is
 * the shared current player that most checks read.
 */
package game2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class City
{
  /**
   * Runs once when the class loads: registers it through Static.regClass and fills defaults, so
   * activate can read defaults[0] and defaults[1] before any instance exists.
   */
  static
  {
    Static.regClass(19);
    initDefaults();
  }

  /**
   * Fills the activation cost pair that activate shows and charges. Index 0 goes to
   * Piece.currencyName and AccountManager.convertCost as the currency type, and index 1 is the
   * amount, so the confirm text reads "200" followed by that currency's name.
   */
  public static void initDefaults()
  {
    int[] cost = new int[2];
    cost[0] = 11;
    cost[1] = 200;
    defaults = cost;
  }

  /**
   * Drops the cost pair. activate dereferences defaults, so initDefaults has to run again after
   * this and before the next activation.
   */
  public static void clearDefaults()
  {
    defaults = null;
  }

  /**
   * Sets or clears one bit of mFlags through StringUtil.setBit. Callers pass single-bit values: 1
   * guards enable, 32 holds the storage mode from loadStorage, 1024 marks fetchRecords' first
   * request, 2048 is set by assignTask, 4096 guards loadStaticTables, 1048576 guards loadGenerals,
   * and 4194304 and 8388608 mark pending and leading entries in an allies list.
   */
  public final void setFlag(boolean enable, int flag)
  {
    mFlags = StringUtil.setBit(enable, flag, this.mFlags);
  }

  /**
   * Tests one bit of mFlags with the same single-bit values that setFlag takes.
   */
  public final boolean hasFlag(int flag)
  {
    return StringUtil.hasBit(flag, this.mFlags);
  }

  /**
   * Clears the records-requested bit and forgets memberMap. The next fetchRecords call then asks
   * the server for the full member map again, and until it arrives containsUnit and delegateTask
   * both return false.
   */
  public final void reset()
  {
    setFlag(false, 1024);
    this.memberMap = null;
  }

  /**
   * Builds a fresh ten-element array holding 1 to 10 on every call. Its length also sizes the slot
   * table in readNationData, so lengthening it adds slot rows.
   */
  public static byte[] sequence() {
    return new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
  }

  /**
   * Returns the code at index, or 0 when StringUtil.isOutOfByteRange rejects the index. For
   * example codeAt(0) gives 1, codeAt(9) gives 10, and codeAt(10) or codeAt(-1) gives 0.
   */
  public final byte codeAt(int index)
  {
    byte[] ia = sequence();
    if (StringUtil.isOutOfByteRange(index, ia))
      return 0;
    return ia[index];
  }

  /**
   * Builds the title used when building or upgrading. It joins a prefix text (text 140, or 142
   * when level <= 0), the level text 177 filled with level + 1, and the building name. Stored
   * level 2 therefore shows 3, the level the upgrade leads to, while levelLabel would show 2 for
   * the same building.
   */
  private static final String formatLevel(int id, int level) {
    String lv = GameStrings.getText(140);
    if (level <= 0) {
      lv = GameStrings.getText(142);
    }
    int level2 = level + 1;
    String name = GameTables.buildingName(id);
    return lv +
           GameUtil.fillPlaceholder(GameStrings.getText(177),
           level2 + "") + name;
  }

  /**
   * Names a building with its level. A building at level <= 0 gets a colorized marker in place of
   * a level and returns early. Otherwise the level text 177 is filled with level itself, not level
   * + 1, and wrapped in brackets after the name.
   */
  public static String levelLabel(int id, int level) {
    String name = GameTables.buildingName(id);
    String lv = "";
    if (level <= 0) {
      lv = ColorText.colorize("(Ch\u01b0a t\u1ea1o)", 16711680);
      return name + lv;
    }
    lv = "(" + GameUtil.fillPlaceholder(GameStrings.getText(177),
                                        level + "") + ")";
    return name + lv;
  }

  /**
   * Builds the multi-line requirement sheet for the building at index, or "" when index is out of
   * range. The building array is read as: [0] id, [1] level, [2] to [7] costs compared against
   * gold, copper, wood, stone, iron and barrenLand, [8] required nation level, [9] required
   * prestige. With create set, the first line wraps formatLevel's text in a question; otherwise it
   * is levelLabel's text.
   */
  public final String describeBuilding(int index, boolean create) {
    StringBuffer sb = new StringBuffer();

    int[] ia = getBuilding(index);
    if (ia != null) {
      int id = ia[0];
      int level = ia[1];
      int level2 = level + 1;
      if (create) {
        sb.append(
                GameUtil.fillPlaceholder(
                "Mi c\u1ea7n %U kh\u00f4ng?",
                ColorText.colorize(formatLevel(id, level), 65280)));
        sb.append("\n");
      } else {
        sb.append(levelLabel(id, level) + "\n");
      }
      // An unbuilt building (level <= 0) gets the creation heading. Any other level gets the
      // upgrade heading filled with level2, one above the stored level.
      if (level <= 0) {
        sb.append(ColorText.colorize("T\u1ea1o c\u1ea7n: ", 16776960) + "\n");
      }
      else
      {
        sb.append(
                ColorText.colorize(
                GameUtil.fillPlaceholder(
                "Th\u0103ng t\u1edbi c\u1ea5p %U c\u1ea7n: ",
                level2 + ""), 16776960) + "\n");
      }

      // formatCost returns "" for any requirement of 0, so only the resources that this level
      // needs appear on the sheet.
      sb.append(formatCost("V\u00e0ng qu\u1ed1c kh\u1ed1: ", ia[2], this.gold,
                           false));
      sb.append(formatCost("\u0110\u1ed3ng qu\u1ed1c kh\u1ed1: ", ia[3], this.copper,
                           false));
      sb.append(formatCost("G\u1ed7: ", ia[4], this.wood, false));
      sb.append(formatCost("\u0110\u00e1: ", ia[5], this.stone, false));
      sb.append(formatCost("S\u1eaft: ", ia[6], this.iron, false));
      sb.append(formatCost("\u0110\u1ea5t tr\u1ed1ng: ", ia[7], this.barrenLand,
                           false));

      // The nation-level requirement is stored zero-based like this.level, so both sides get +1
      // and formatCost words the bracket as a level. For example ia[8] = 4 with this.level = 3
      // prints 5 against a current 4, and the bracket is colorized because 4 < 5.
      if (ia[8] > 0)
      {
        sb.append(
                formatCost("C\u1ea5p qu\u1ed1c gia: ", ia[8] + 1,
                this.level + 1, true));
      }
      sb.append(formatCost("Ph\u1ed3n vinh qu\u1ed1c gia: ", ia[9],
                           this.prestige, false));
    }
    return sb.toString();
  }

  /**
   * Formats one requirement line: the label, the required amount, the current amount in brackets,
   * then a newline. It returns "" when required is 0. When current is below required the bracket
   * goes through ColorText.colorize: required 500 with current 300 gives "label500 (…300)"
   * colorized, while current 600 leaves it plain. The level flag only swaps the bracket wording.
   */
  private static final String formatCost(String label, int required, int current, boolean level) {
    if (required == 0) {
      return "";
    }
    String amountStr = GameUtil.fillPlaceholder(
                                                "(Hi\u1ec7n c\u00f3 %U)",
                                                current + "");
    if (level) {
      amountStr = GameUtil.fillPlaceholder(
                                           "(Hi\u1ec7n t\u1ea1i c\u1ea5p %U)",
                                           current + "");
    }
    if (current < required) {
      amountStr = ColorText.colorize(amountStr, 16711680);
    }

    return label + required + " " + amountStr + "\n";
  }

  // Buildings 1 and 2 can never be removed, others only once built.
  public static boolean isRemovable(int id, int level)
  {
    // Worked cases: (1, 5) and (2, 3) give false, (7, 0) gives false, and (7, 1) gives true.
    if ((id != 1) && (id != 2))
    {
      if (level > 0) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns one field of the building at index, or 0 when StringUtil.isOutOfIntRange rejects the
   * field for that array. Callers read the id with field 0 and the level with field 1.
   */
  public final int getBuildingValue(int index, int field)
  {
    int[] ia = getBuilding(index);
    if (StringUtil.isOutOfIntRange(field, ia))
      return 0;
    return ia[field];
  }

  /**
   * Bounds-checked access to buildings: a negative or too-large index gives null. Entries are cast
   * to int[], the 13-int arrays that readSlotValues stores.
   */
  private final int[] getBuilding(int index) {
    if ((index < 0) || (index >= this.buildings.size()))
      return null;
    int[] ia = (int[])this.buildings.elementAt(index);
    return ia;
  }

  public final int buildingCount() {
    return this.buildings.size();
  }

  /**
   * Counts the buildings whose level is above 0. For example levels {0, 2, 1, 0} give 2.
   */
  public final int countBuilt() {
    int alive = 0;
    for (int i = 0; i < this.buildings.size(); i++) {
      int level = getBuildingValue(i, 1);
      if (level > 0) {
        alive++;
      }
    }
    return alive;
  }

  /**
   * Returns the level of the first building whose id is 3, or 0 when buildings is null or holds
   * none. The result depends only on the buildings list. useOrder uses it in the text for order
   * item 4.
   */
  private int findLevel3(int id, int level) {
    if (this.buildings == null) {
      return 0;
    }
    for (int i = 0; i < this.buildings.size(); i++) {
      int[] b = getBuilding(i);
      if (b == null)
        continue;
      int type = b[0];
      if (type == 3) {
        return b[1];
      }
    }
    return 0;
  }

  /**
   * A nation id below 0 marks a placeholder City, such as the City(-1) rows built for lists.
   * create and createWar skip the server refresh for these.
   */
  public final boolean isInvalid()
  {
    if (this.nationId < 0)
      return true;
    return false;
  }

  /**
   * Returns the status byte, whose values 0 to 4 describeStatus turns into text. fetchWarRecords
   * sets 2 for a war row and 3 for a drill row, and loadRelations sets 4 on pending entries.
   */
  public final byte getState()
  {
    return this.status;
  }

  /**
   * Stores the current flagged policy ids so that policiesUnchanged compares against them. It runs
   * at the end of loadPolicyEntries and after a successful assignTask.
   */
  private void refreshPolicySnapshot() {
    this.policySnapshot = collectPolicyIds();
  }

  /**
   * Collects, in vector order, the quest ids of the policies whose bit 1 is set, skipping null
   * entries. Both the snapshot and assignTask's request are built from this list.
   */
  private Vector collectPolicyIds() {
    Vector ids = new Vector();
    for (int i = 0; i < this.policies.size(); i++) {
      Buff mp = (Buff)this.policies.elementAt(i);
      if (mp == null) {
        continue;
      }
      if (mp.hasFlag(1)) {
        ids.addElement(new Integer(mp.getQuest().getId()));
      }
    }
    return ids;
  }

  /**
   * Reports whether the flagged policy ids still match the snapshot, ignoring order. A null
   * snapshot counts as unchanged and a size difference as changed. For each snapshot id the inner
   * loop scans the current ids and returns false once it reaches the last index without a match.
   * Snapshot [5, 7] against current [7, 5] is unchanged; against [5, 9] it fails on 7.
   */
  public final boolean policiesUnchanged() {
    Vector ids = collectPolicyIds();

    if (this.policySnapshot == null) {
      return true;
    }
    if (ids.size() != this.policySnapshot.size()) {
      return false;
    }
    for (int i = 0; i < this.policySnapshot.size(); i++) {
      // Null entries in the snapshot are skipped instead of being matched.
      if (this.policySnapshot.elementAt(i) == null) {
        continue;
      }
      int orig = ((Integer)this.policySnapshot.elementAt(i)).intValue();

      for (int j = 0; j < ids.size(); j++) {
        if (ids.elementAt(j) == null) continue;
        int curr = ((Integer)ids.elementAt(j)).intValue();
        if (curr == orig) {
          break;
        }
        if (j == ids.size() - 1) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Creates an empty nation bound to nationId. It zeroes the resources and creates the member,
   * list, policy and table vectors so that later readers can add to them. status is left at its
   * field default of 2. mapX and mapY start at 1 and -1, the values that fetchSoldiers sends
   * unless a caller changes them.
   */
  public City(int nationId) {
    System.currentTimeMillis();
    this.isClosed = false;
    this.gold = 0;
    this.food = 0;
    this.copper = 0;
    this.wood = 0;
    this.stone = 0;
    this.iron = 0;
    this.locationId = 0;
    this.entryFeeGold = 0;
    this.entryFeeSilver = 0;
    this.highlighted = false;
    this.listNote = "";
    this.announcement = "";

    // Fresh vectors are created here; allies, inventory, soldiers and generals stay null until
    // their loaders run.
    this.members = new Vector();
    this.nationList = new Vector();
    this.bonuses = new Vector();
    this.penalties = new Vector();

    this.memberMap = new Hashtable();

    this.provinces = new Vector();
    this.policies = new Vector();
    this.policySnapshot = new Vector();

    this.allianceId = 0L;
    this.allianceName = "";
    this.rankIndex = 0;

    this.techPoints = 0;
    this.techPointsMax = 0;
    this.openToJoin = true;

    this.textTablesA = new Vector();
    this.valueTablesA = new Vector();
    this.textTablesB = new Vector();
    this.valueTablesB = new Vector();

    // The starting map coordinates that fetchSoldiers uses and that the soldier-request methods
    // send as mapX.
    this.mapX = 1;
    this.mapY = -1;

    this.nationId = nationId;
  }

  /**
   * Applies one nation message to city, chosen by the leading type byte. Type 0 carries the full
   * header, core stats and the player's contribution; 4 carries only core stats; 1 the building
   * list; 5 the entry fees; 3 the bonus and penalty lists; 2 the order slots. Fields are read in
   * exactly the order the server writes them, so a field added on one side must be added at the
   * same position here. Any other type reads nothing further.
   */
  public static void readNationData(City city, Packet data) {
    byte type = data.readByte();
    if (type == 0) {
      city.version = data.readShort();
      city.nationId = data.readInt();
      city.name = data.readString();
      city.remainingTime = data.readLong();
      city.status = data.readByte();
      city.locationId = data.readInt();
      city.entryFeeGold = data.readInt();
      city.entryFeeSilver = data.readInt();
      city.kingName = data.readString();
      city.announcement = data.readString();
      city.allianceName = data.readString();
      city.tradeScore = data.readShort();
      city.stance = data.readByte();
      city.score = data.readInt();
      readCoreStats(city, data);
      city.kingRank = data.readByte();
      int contribution = data.readInt();
      // A negative contribution leaves the player's stored value unchanged; zero or more replaces
      // it.
      if (contribution >= 0) {
        AccountManager.player.contribution = contribution;
      }
    } else if (type == 4) {
      readCoreStats(city, data);
    } else if (type == 1) {
      readSlotValues(city, data);
    } else if (type == 5) {
      city.entryFeeGold = data.readInt();
      city.entryFeeSilver = data.readInt();
    } else if (type == 3) {
      // Both lists are rebuilt from signed byte counts, so a count byte above 127 reads as
      // negative and the loop adds nothing.
      byte cnt = data.readByte();
      city.bonuses = new Vector();
      for (int i = 0; i < cnt; i++)
        city.bonuses.addElement(Buff.read(data));
      byte cnt12 = data.readByte();
      city.penalties = new Vector();
      for (int i = 0; i < cnt12; i++)
        city.penalties.addElement(Buff.read(data));
    } else if (type == 2) {
      // The slot table has sequence().length rows (ten) of {Boolean, Integer}. Rows not listed in
      // the message stay null, and useOrder, addProsperity and startCampaign test for null before
      // decrementing a row.
      city.slots = new Object[sequence().length][2];
      byte num = data.readByte();
      for (int i = 0; i < num; i++) {
        // Slot ids arrive 1-based, so id 1 fills row 0. Ids outside 1 to 10 are still fully read
        // and then dropped, which keeps the packet position correct for the next entry.
        int id = data.readByte() - 1;
        boolean issued = data.readBoolean();
        int amount = data.readInt();
        if ((id < 0) || (id >= city.slots.length))
          continue;
        city.slots[id][0] = new Boolean(issued);
        city.slots[id][1] = new Integer(amount);
      }
    }
  }

  /**
   * Reads the twenty core fields in the server's fixed order. The type 0 and type 4 nation
   * messages share this reader, and so do the replies of useOrder, exchangeResources,
   * addProsperity and startCampaign, so reordering it changes all of those parsers at once.
   */
  private static void readCoreStats(City city, Packet data)
  {
    city.level = data.readByte();
    city.prestige = data.readInt();
    city.military = data.readInt();
    city.capacity = data.readInt();
    city.progress = data.readInt();
    city.baseLevel = data.readInt();
    city.barrenLand = data.readInt();
    city.allianceId = data.readLong();
    city.orders = data.readShort();
    city.isClosed = data.readBoolean();
    city.gold = data.readInt();
    city.food = data.readInt();
    city.copper = data.readInt();
    city.wood = data.readInt();
    city.stone = data.readInt();
    city.iron = data.readInt();
    // buildCost arrives as a byte here, but buildBuilding and demolish read it from their replies
    // as a short.
    city.buildCost = (short)data.readByte();
    city.techPointsMax = data.readByte();
    city.requiredProsperity = data.readInt();
    city.maxPopulation = data.readInt();
  }

  /**
   * Replaces the building list. Each entry is a byte id and a byte level followed by its
   * requirement values, which readBuildingRequirements reads into the entry just added. The list
   * is cleared first so that the id lookup finds the new entry rather than a stale one.
   */
  private static void readSlotValues(City city, Packet data) {
    byte nbr = data.readByte();
    city.buildings.removeAllElements();
    for (int i = 0; i < nbr; i++) {
      // Thirteen ints per entry; this reader fills indices 0 to 9.
      int[] b = new int[13];
      b[0] = data.readByte();
      b[1] = data.readByte();
      city.buildings.addElement(b);
      readBuildingRequirements(city, b[0], b[1], data);
    }
  }

  /**
   * Finds the first building whose id matches and reads its eight requirement values into indices
   * 2 to 9 ([8] as a byte, the rest as ints), then stores level in [1]. When no entry has the id,
   * nothing is read, so the caller's next read starts at these bytes. buildBuilding passes level +
   * 1 and demolish passes 0 as the new level.
   */
  private static void readBuildingRequirements(City city, int id, int level, Packet data) {
    if (city == null) {
      return;
    }
    int[] b = null;
    for (int i = 0; i < city.buildings.size(); i++) {
      b = (int[])city.buildings.elementAt(i);
      if (b == null) continue;
      if (b[0] != id)
        continue;
      b[2] = data.readInt();
      b[3] = data.readInt();
      b[4] = data.readInt();
      b[5] = data.readInt();
      b[6] = data.readInt();
      b[7] = data.readInt();
      b[8] = data.readByte();
      b[9] = data.readInt();
      b[1] = level;
      return;
    }
  }

  /**
   * Reads a short count, then that many members in one of two layouts. The full layout adds rank,
   * contribution, activity and an online flag. The brief layout, used for drill lists, has none of
   * these and always carries lastOnline. In both layouts a title byte follows only when bit 1 or 2
   * of the flag byte is set, so the test must match the server's.
   */
  private static Vector readMemberList(Packet data, boolean brief) {
    Vector rs = new Vector();
    short nbr = data.readShort();
    for (int i = 0; i < nbr; i++) {
      Character member = new Character();
      if (!brief) {
        member.setId(data.readInt());
        member.setName(data.readString());
        member.setLevel(data.readByte());
        member.setProfession(data.readByte());
        member.setGender(data.readByte());
        member.setRank(data.readByte());
        member.contribution = data.readInt();

        member.activity = data.readShort();

        boolean online = data.readBoolean();
        // Online members get status 1 and carry no lastOnline field; offline members carry it
        // instead.
        if (online)
          member.setStatus(1);
        else {
          member.lastOnline = data.readInt();
        }
        // The title byte is present only when bit 1 or bit 2 is set; with neither bit set, the
        // next member starts right after the flag byte.
        byte flag = data.readByte();
        if ((StringUtil.hasBit(1, flag)) ||
          (StringUtil.hasBit(2, flag))) {
          member.setTitle(data.readByte());
        }
      }
      else {
        member.setId(data.readInt());
        member.setName(data.readString());
        member.setLevel(data.readByte());
        member.setProfession(data.readByte());
        member.setGender(data.readByte());

        member.lastOnline = data.readInt();
        byte flag = data.readByte();
        if ((StringUtil.hasBit(1, flag)) ||
          (StringUtil.hasBit(2, flag))) {
          member.setTitle(data.readByte());
        }
      }

      rs.addElement(member);
    }
    return rs;
  }

  /**
   * Sends a join request for this nation and returns true once it is sent; the answer comes later.
   * A player whose nation id already equals this one gets a message and no request.
   */
  public final boolean requestJoin()
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    // Compares with the player's current nation id. The check refuses only a repeated join;
    // joining while in another nation is left to the server.
    if (this.nationId == AccountManager.player.getNationId()) {
      ScreenBuilder.showMessage(
                                      "Mi \u0111\u00e3 l\u00e0 th\u00e0nh vi\u00ean c\u1ee7a qu\u1ed1c gia n\u00e0y!");
      return false;
    }

    Packet sp = PacketFactory.joinNation(this.nationId);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    ScreenBuilder.showMessage(
                                    "Y\u00eau c\u1ea7u v\u00e0o qu\u1ed1c gia th\u00e0nh c\u00f4ng, \u0111\u1ee3i x\u00e1c nh\u1eadn!");
    return true;
  }

  /**
   * Lets the rank-1 player of this nation move it. The prompt starts from the current location id,
   * and the reply is parsed with that id as the fallback and narrowed to short. locationId changes
   * only after the request is sent, so a failed send keeps the old value.
   */
  public final boolean changeLocation()
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    PromptForm f = PromptForm.locationPrompt(this.locationId);
    Packet data = PromptForm.show(f);
    if (data == null) {
      return false;
    }

    // The (short) cast keeps only the low 16 bits, so an entry of 70000 is sent and stored as
    // 4464.
    short loc = (short)StringUtil.parseInt(data.readString(), this.locationId);

    Packet sp = PacketFactory.changeLocation(this.nationId, loc);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    this.locationId = loc;
    return true;
  }

  /**
   * Rank-1 only, like changeLocation. The prompt returns two strings in order, gold then silver,
   * each parsed with the current fee as the fallback. Both local fees are updated together, and
   * only after the request is sent.
   */
  public final boolean changeEntryFee()
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    PromptForm f = PromptForm.entryFeePrompt(
                                          this.entryFeeGold, this.entryFeeSilver);
    Packet data = PromptForm.show(f);
    if (data == null) {
      return false;
    }

    int feeGold = StringUtil.parseInt(data.readString(), this.entryFeeGold);
    int feeSilver = StringUtil.parseInt(data.readString(), this.entryFeeSilver);

    Packet sp = PacketFactory.changeEntryFee(this.nationId, feeGold, feeSilver);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    this.entryFeeGold = feeGold;
    this.entryFeeSilver = feeSilver;
    return true;
  }

  /**
   * Rank-1 only. The prompt is titled by GameTables.renameTitle(type) and prefilled with the
   * current name. The request carries only the new name, and the local name changes after a
   * successful send.
   */
  public final boolean changeName(byte type) {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    PromptForm f;
    Packet data;
    f = PromptForm.textPrompt(
                                     GameTables.renameTitle(type), this.name);
    data = PromptForm.show(f);
    if (data == null) {
      return false;
    }

    String newName = data.readString();

    Packet sp = PacketFactory.renameNation(newName);
    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    this.name = newName;
    return true;
  }

  /**
   * Rank-1 only. Sends the closed state for this nation and mirrors it into isClosed after a
   * successful send.
   */
  public final boolean setClosed(boolean closed)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    Packet sp = PacketFactory.setNationClosed(this.nationId, closed);
    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    this.isClosed = closed;
    return true;
  }

  /**
   * Activates a nation after confirmation and a cost check. The confirm text is built from
   * defaults. AccountManager.convertCost turns defaults into three values, and Piece.canAfford
   * must accept them before anything is sent. When a reply arrives, city.status becomes 1 (only if
   * a city was given), and the returned currency type and amount are applied to the player.
   */
  public static boolean activate(int nationId, City city)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    String info = GameUtil.fillPlaceholder(
                                                "Sau khi k\u00edch ho\u1ea1t, qu\u1ed1c gia m\u1edbi c\u00f3 th\u1ec3 chi\u00eau m\u1ed9 nhi\u1ec1u \u0111\u1ed3ng \u0111\u1ed9i, v\u00e0 xu\u1ea5t hi\u1ec7n trong danh s\u00e1ch qu\u1ed1c gia.\nK\u00edch ho\u1ea1t c\u1ea7n: %U",
                                                City.defaults[1] +
                                                Piece.currencyName(City.defaults[0]));

    // A confirm answer of 20 ends the flow here, before any cost check or request.
    byte picked = ScreenBuilder.confirm("K\u00edch ho\u1ea1t qu\u1ed1c gia ", info, 6);
    if (picked == 20) {
      return false;
    }

    // Depends on initDefaults having filled defaults.
    int[] req = AccountManager.convertCost(City.defaults);
    boolean deducted = Piece.canAfford(req[0], req[1],
                                          req[2], false);

    if (!deducted) {
      return false;
    }

    Packet sp = PacketFactory.activateNation(nationId);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // city may be null, for example when activating from a screen without a loaded nation. In that
    // case only the player's currency changes.
    if (city != null) {
      city.status = 1;
    }

    byte goldType = rp.readByte();
    int amount = rp.readInt();
    Player2 p = AccountManager.player;

    if (p != null) {
      p.setCurrency(goldType, amount, null);
    }

    return true;
  }

  /**
   * Creates a nation with the given name and returns its new id. It returns -1 when offline, when
   * the send fails, when no reply comes, or when there is no current player. On success the player
   * joins the new nation at rank 1 and the returned currency balance is applied.
   */
  public static int createNation(String name) {
    if (!SessionCheck.isConnected()) {
      return -1;
    }

    Packet sp = PacketFactory.createNation(name);

    if (!PacketFactory.sendRequest(sp)) {
      return -1;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return -1;
    }

    Player2 p = AccountManager.player;
    if (p == null) {
      return -1;
    }

    int nationId = rp.readInt();
    // The currency type is read as a short here but as a byte in activate's reply; each reader
    // must match its own reply layout.
    short goldType = rp.readShort();
    int cost = rp.readInt();

    // The local player is switched to the new nation right away, without waiting for a nation
    // refresh.
    p.setNationId(nationId);
    p.setNationName(name);
    p.setRank((byte) 1);

    p.setCurrency(goldType, cost, null);
    return nationId;
  }

  /**
   * Ranks 1, 2 and 3 may edit the announcement. The check reads only the rank, not whether the
   * player belongs to this nation. The local announcement is replaced only after the request is
   * sent.
   */
  public final boolean editAnnouncement() {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    Piece p = AccountManager.player;
    boolean isHighRank = false;
    if (p != null) {
      byte rank = p.getRank();
      // A null player leaves isHighRank false, so the method refuses.
      isHighRank = (rank == 1) || (rank == 2) || (rank == 3);
    }

    if (!isHighRank) {
      ScreenBuilder.showMessage(
                                      "Ch\u1ec9 c\u00f3 qu\u1ed1c v\u01b0\u01a1ng, t\u1ec3 t\u01b0\u1edbng, nguy\u00ean so\u00e1i m\u1edbi c\u00f3 th\u1ec3 s\u1eeda th\u00f4ng b\u00e1o!");
      return false;
    }

    PromptForm f = PromptForm.inputPrompt(23,
                                          "S\u1eeda th\u00f4ng b\u00e1o qu\u1ed1c gia ",
                                          "N\u1ed9i dung th\u00f4ng b\u00e1o",
                                          this.announcement,
                                          100, 0);

    Packet data = PromptForm.show(f);
    if (data == null) {
      return false;
    }

    String mark = data.readString();

    Packet sp = PacketFactory.editAnnouncement(mark);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    this.announcement = mark;
    return true;
  }

  /**
   * Builds a City and opens the nation screen in mode 0 whether or not the refresh worked. A
   * negative id skips the refresh, so the screen shows the constructor defaults.
   */
  public static City create(int id) {
    City c = new City(id);

    if (!c.isInvalid()) {
      refreshInfo(c, (byte) 0);
    }
    ScreenBuilder.openNationScreen(c, (byte) 0);
    return c;
  }

  /**
   * Returns null and opens nothing when the refresh fails. Otherwise it opens the nation view in
   * mode 0 and returns the loaded City.
   */
  public static City createLocal(int id) {
    City c = new City(id);

    if (!refreshInfo(c, (byte) 0))
      return null;
    ScreenBuilder.openNationView(c, null, (byte) 0);
    return c;
  }

  /**
   * Same as createLocal except that the nation view opens in mode 1.
   */
  public static City createAndOpen(int id) {
    City c = new City(id);

    if (!refreshInfo(c, (byte) 0)) {
      return null;
    }

    ScreenBuilder.openNationView(c, null, (byte) 1);

    return c;
  }

  /**
   * Refreshes an existing City with kind 0 and returns whether a reply was applied.
   */
  public static boolean open(City c) {
    return refreshInfo(c, (byte) 0);
  }

  /**
   * One-shot refresh with kind 1. Bit 1 is set after the attempt even if the refresh failed, so
   * later calls return at once.
   */
  public static void enable(City c) {
    if (c.hasFlag(1)) {
      return;
    }
    refreshInfo(c, (byte) 1);
    c.setFlag(true, 1);
  }

  /**
   * Loads tech points, tech point maximum and the province list. Each province is stored as
   * int[]{x, y} built from two signed bytes. provinces is replaced only when a reply arrives.
   */
  public static void reinitTech(City c) {
    Packet sp = PacketFactory.queryTechInfo();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    byte techPoints = rp.readByte();
    byte techPointsMax = rp.readByte();
    c.techPoints = techPoints;
    c.techPointsMax = techPointsMax;

    byte nbr = rp.readByte();
    c.provinces = new Vector();
    for (int i = 0; i < nbr; i++) {
      byte x = rp.readByte();
      byte y = rp.readByte();
      c.provinces.addElement(new int[] { x, y });
    }
  }

  /**
   * Rebuilds bonuses and penalties with Buff.readRank from byte counts. loadPolicies and type 3
   * nation messages fill the same two vectors with Buff.read, so whichever ran last decides what
   * the vectors hold.
   */
  public static void loadRanks(City c) {
    Packet sp = PacketFactory.queryRanks();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    byte nbr = rp.readByte();
    c.bonuses = new Vector();
    for (int i = 0; i < nbr; i++) {
      c.bonuses.addElement(Buff.readRank(rp));
    }

    nbr = rp.readByte();
    c.penalties = new Vector();
    for (int i = 0; i < nbr; i++) {
      c.penalties.addElement(Buff.readRank(rp));
    }
  }

  /**
   * Sends the info query of the given kind for c.nationId and passes the reply to readNationData.
   * A null city, a failed send or a missing reply returns false and leaves c unchanged.
   */
  public static boolean refreshInfo(City c, byte kind)
  {
    if (c == null) {
      return false;
    }

    Packet sp = PacketFactory.queryNationInfo(c.nationId, kind);
    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    readNationData(c, rp);
    return true;
  }

  /**
   * Rebuilds bonuses and penalties with Buff.read from short counts, then reads openToJoin as the
   * last field. It returns false without touching c when the request or the reply fails.
   */
  public static boolean loadPolicies(City c) {
    if (c == null) {
      return false;
    }

    Packet sp = PacketFactory.queryPolicies();
    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    short nbr = rp.readShort();
    c.bonuses = new Vector();
    for (int i = 0; i < nbr; i++) {
      c.bonuses.addElement(Buff.read(rp));
    }

    nbr = rp.readShort();
    c.penalties = new Vector();
    for (int i = 0; i < nbr; i++) {
      c.penalties.addElement(Buff.read(rp));
    }

    c.openToJoin = rp.readBoolean();
    return true;
  }

  /**
   * Builds or upgrades the building at index after confirmation, for rank 1 or 2 of this nation.
   * After the reply, the local stocks drop by the entry's costs ([2] to [7], plus prestige from
   * [9]; the level requirement in [8] is not subtracted). The reply's build cost, the next level's
   * requirements and techPointsMax are then read in that order. For example gold 1000 with a gold
   * cost of 300 leaves 700 until the next refresh.
   */
  public final boolean buildBuilding(int index) {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!canAdministrate(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng c\u00f3 quy\u1ec3n t\u1ea1o ho\u1eb7c th\u0103ng c\u1ea5p ki\u1ebfn tr\u00fac ");

      return false;
    }

    // id and level are read before the request because readBuildingRequirements later overwrites
    // this entry.
    int id = getBuildingValue(index, 0);
    int level = getBuildingValue(index, 1);

    String content = describeBuilding(index, true);
    String title = formatLevel(id, level);

    byte picked = ScreenBuilder.confirm(title, content, 6);
    if (picked == 20) {
      return false;
    }

    Packet sp = PacketFactory.buildBuilding(id);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // The old costs are still in the entry at this point, which is why the subtraction runs before
    // the entry is re-read.
    int[] b = getBuilding(index);
    if (b != null)
    {
      this.gold -= b[2];
      this.copper -= b[3];
      this.wood -= b[4];
      this.stone -= b[5];
      this.iron -= b[6];

      this.barrenLand -= b[7];

      this.prestige -= b[9];
    }

    // The reply starts with the new build cost as a short.
    this.buildCost = rp.readShort();

    // The entry's level becomes level + 1, and its costs become those of the following level. The
    // reply must hold these values for this id, or the techPointsMax read lands on other bytes.
    readBuildingRequirements(this, id, level + 1, rp);

    this.techPointsMax = rp.readByte();

    // Clears bit 4096 on the building's piece, if the account has one for this id.
    Piece unit = AccountManager.getBuildingPiece(id);
    if (unit != null) {
      unit.setFlag(false, 4096);
    }
    return true;
  }

  /**
   * Demolishes the building at index. Only the rank-1 player of this nation (isRulerOf) may do so,
   * and only what isRemovable allows. After confirmation and a reply, barrenLand is set to the
   * reply's absolute value rather than a delta, then the build cost and the entry's requirements
   * at level 0 are read.
   */
  public final boolean demolish(int index) {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerOf(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng c\u00f3 quy\u1ec1n g\u1ee1 b\u1ecf ki\u1ebfn tr\u00fac ");

      return false;
    }

    int id = getBuildingValue(index, 0);
    int level = getBuildingValue(index, 1);

    // Uses the level held locally; the server still decides the final outcome.
    if (!isRemovable(id, level)) {
      ScreenBuilder.showMessage("Ki\u1ebfn tr\u00fac n\u00e0y kh\u00f4ng th\u1ec3 g\u1ee1 b\u1ecf!");
      return false;
    }

    String info = GameUtil.fillPlaceholder(
                                                "Mi \u0111\u1ed3ng \u00fd g\u1ee1 %U kh\u00f4ng?",
                                                ColorText.colorize(
                                                            levelLabel(id,
                                                                       level),
                                                            16711680));

    byte picked = ScreenBuilder.confirm("G\u1ee1 ki\u1ebfn tr\u00fac",
                                               info, 6);
    if (picked == 20) {
      return false;
    }

    Packet sp = PacketFactory.demolishBuilding(id);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // An absolute value, unlike buildBuilding, which subtracts the costs locally.
    this.barrenLand = rp.readInt();
    this.buildCost = rp.readShort();
    // Records level 0 and the costs for building it again.
    readBuildingRequirements(this, id, 0, rp);

    Piece unit = AccountManager.getBuildingPiece(id);
    if (unit != null)
      unit.setFlag(false, 4096);
    return true;
  }

  /**
   * Rank-1 use of an order item. item picks the confirm text: 2, 4, 5, 6 and 7 get their own title
   * and text, and any other value keeps the generic one. Item 7 also needs a typed "ok". A reply
   * whose first boolean is true carries fresh core stats; when it is false, the local orders count
   * is just lowered by one. The slot row item - 1 is then used up.
   */
  public final boolean useOrder(byte item)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    String title = "D\u00f9ng Ch\u1ec9 L\u1ec7nh Th\u01b0";

    String content = "D\u00f9ng t\u00ednh n\u0103ng n\u00e0y c\u1ea7n ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng? ";

    // Computed values only fill the dialog text; the server applies the real effect.
    if (item == 2) {
      title = "T\u0103ng \u0111\u1ed9 ph\u1ed3n vinh";
      // Bonus percentage drops by 10 per nation level, never below 10.
      int rate = 90 - this.level * 10;
      if (rate <= 10) {
        rate = 10;
      }
      // Example: level 3 gives rate 60, so requiredProsperity 1000 shows a bonus of 600; any level
      // of 8 or more keeps rate 10, giving 100.
      int bonus = this.requiredProsperity * rate / 100;
      content = GameUtil.fillPlaceholders(
                                         "Hi\u1ec7n qu\u1ed1c gia l\u00e0 c\u1ea5p (%U) c\u1ea7n %U \u0111\u1ed9 ph\u1ed3n vinh \u0111\u1ec3 th\u0103ng c\u1ea5p.D\u00f9ng ch\u1ec9 l\u1ec7nh \u0111\u1eb7c bi\u1ec7t n\u00e0y c\u00f3 th\u1ec3 nh\u1eadn th\u00eam %U \u0111\u1ed9 ph\u1ed3n vinh. L\u01b0\u1ee3t l\u1ea5y ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd gi\u1ea3m d\u1ea7n khi c\u1ea5p qu\u1ed1c gia t\u0103ng. H\u00e3y ch\u00fa \u00fd: Qu\u1ed1c gia th\u0103ng c\u1ea5p s\u1ebd tr\u1eeb \u0111\u1ed9 ph\u1ed3n vinh v\u1ec1 0. V\u00ec th\u1ebf nh\u1eadn \u0111\u1ed9 ph\u1ed3n vinh v\u01b0\u1ee3t qu\u00e1 \u0111\u1eb3ng c\u1ea5p y\u00eau c\u1ea7u s\u1ebd l\u00e3ng ph\u00ed. D\u00f9ng ch\u1ee9c n\u0103ng n\u00e0y ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?",
                                         new String[] { (this.level + 1) +
                                                       "",
                                                       this.requiredProsperity + "",
                                                       bonus +
                                                       "" });
    }
    else if (item == 4) {
      int popLevel = findLevel3(3, 1);

      title = "T\u0103ng s\u1ed1 d\u00e2n ch\u00fang";
      // 300 plus 50 for each building level above 1. Level 4 shows 450, and level 0 (no such
      // building) shows 250.
      int gainedPopulation = 300 + (popLevel - 1) * 50;
      content = GameUtil.fillPlaceholders(
                                         "Hi\u1ec7n t\u1ea1i c\u1ea5p nh\u00e0 d\u00e2n l\u00e0 %U, d\u00e2n ch\u00fang t\u1ed1i \u0111a l\u00e0 %U.Hi\u1ec7n t\u1ea1i d\u00f9ng ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c %U s\u1ed1 d\u00e2n ch\u00fang. L\u01b0\u1ee3ng nh\u00e2n \u0111\u01b0\u1ee3c c\u1ee7a ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd t\u0103ng hi\u1ec7u \u1ee9ng theo c\u1ea5p qu\u1ed1c gia. Ch\u00fa \u00fd: T\u1ed5ng s\u1ed1 d\u00e2n ch\u00fang kh\u00f4ng th\u1ec3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n. S\u1ed1 d\u00e2n ch\u00fang v\u01b0\u1ee3t m\u1ee9c t\u1ed1i \u0111a s\u1ebd b\u1ecb l\u00e3ng ph\u00ed. D\u00f9ng ch\u1ee9c n\u0103ng n\u00e0y s\u1ebd ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0. \u0110\u1ed3ng \u00fd kh\u00f4ng?",
                                         new String[] { popLevel + "",
                                                       this.maxPopulation +
                                                       "",
                                                       gainedPopulation +
                                                       "" });
    }
    else if (item == 5) {
      title = "T\u0103ng \u0111\u1ea5t tr\u1ed1ng";
      // Shows the level as level + 1 and an amount of 300 + 50 × level. Stored level 2 therefore
      // shows level 3 and 400.
      content = GameUtil.fillPlaceholders(
                                         "Hi\u1ec7n qu\u1ed1c gia \u0111\u1ea1t c\u1ea5p %U, hi\u1ec7n d\u00f9ng ch\u1ec9 l\u1ec7nh n\u00e0y c\u00f3 th\u1ec3 nh\u1eadn %U \u0111\u1ea5t tr\u1ed1ng.L\u01b0\u1ee3ng nh\u1eadn \u0111\u01b0\u1ee3c c\u1ee7a ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd t\u0103ng theo c\u1ea5p qu\u1ed1c gia. D\u00f9ng ch\u1ee9c n\u0103ng n\u00e0y s\u1ebd ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0. \u0110\u1ed3ng \u00fd kh\u00f4ng?",
                                         new String[] { (this.level + 1) +
                                                       "",
                                                       300 + this.level * 50 +
                                                       "" });
    }
    else if (item == 6) {
      title = "T\u0103ng qu\u00e2n l\u1ef1c";
      content = "D\u00f9ng Ch\u1ec9 L\u1ec7nh Th\u01b0, t\u0103ng qu\u00e2n l\u1ef1c 5% m\u1ee9c t\u1ed1i \u0111a. \u0110\u1ed3ng \u00fd kh\u00f4ng?";
    }
    else if (item == 7) {
      title = "T\u0103ng qu\u00e2n l\u1ef1c (Ti\u00eau hao \u0111\u1ea5t)";
      content = "Ti\u00eau hao 50% \u0111\u1ea5t, t\u0103ng qu\u00e2n l\u1ef1c. V\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n s\u1ebd l\u00e3ng ph\u00ed.";
    }

    // Mode 3 is passed here; the other confirms in this method pass the same value, while build
    // and activate pass 6.
    byte picked = ScreenBuilder.confirm(title, content, 3);
    if (picked == 20) {
      return false;
    }

    // Item 7 needs a typed confirmation. The text is trimmed and lower-cased and must equal "ok",
    // so " OK " passes, while a cancelled prompt (null data) counts as refusal.
    if (item == 7) {
      PromptForm f = PromptForm.inputPrompt(62, GameStrings.getText(15),
                    "H\u00e3y nh\u1eadp ok x\u00e1c nh\u1eadn: ", "",
                    6, 0);

      PromptForm.setHint(f,
                                         "Sau khi nh\u1eadp ch\u00ednh x\u00e1c, ti\u00eau hao 50% \u0111\u1ea5t, t\u0103ng \u0111i\u1ec3m qu\u00e2n l\u1ef1c. V\u01b0\u1ee3t \u0111\u1ecbnh m\u1ee9c t\u1ed1i \u0111a s\u1ebd l\u00e3ng ph\u00ed.");

      Packet data = PromptForm.show(f);
      boolean ok = false;
      if (data != null) {
        String sig = data.readString();
        ok = sig.trim().toLowerCase().equals("ok");
      }

      if (!ok) {
        return false;
      }
    }

    Packet sp = PacketFactory.useOrder(item);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // true means the reply continues with the twenty core fields; false means nothing follows, and
    // only the local orders count changes.
    boolean issued = rp.readBoolean();

    if (issued) {
      readCoreStats(this, rp);
    }
    else
    {
      this.orders--;
    }

    // Slot index is item - 1. It is used up only when a type-2 nation message listed it.
    int index = item - 1;
    if (this.slots != null && this.slots[index][1] != null) {
      this.slots[index][0] = new Boolean(true);
      this.slots[index][1] = new Integer(
                                         ((Integer)this.slots[index][1])
                                         .intValue() - 1);
    }

    ScreenBuilder.showMessage("D\u00f9ng Ch\u1ec9 L\u1ec7nh Th\u01b0 th\u00e0nh c\u00f4ng!");

    return true;
  }

  /**
   * Enters another nation. When someone counted is outside the nation and a fee is set, it first
   * confirms the total, which is each fee times the number of outsiders: fees 50 and 1000 with
   * three outsiders show 150 and 3000. A reply type below 0 carries an error text. Type 1 carries
   * changed fees, which are stored, the screen refreshed, and false returned. Any other type
   * carries the player's new ingot and silver balances, followed by data for
   * PacketFactory.handleEntryResponse.
   */
  public static boolean payEntry(City city, ScreenBuilder sb) {
    if (city == null) {
      return false;
    }
    // Count the player and team mates that are not yet members of this nation.
    int outsiders = 0;
    Piece me = AccountManager.player;
    if (me != null) {
      if (!city.isSameNation(me)) {
        outsiders++;
      }
      Vector team = me.getTeamMembers();
      if ((team != null) && (team.size() > 0)) {
        for (int i = team.size() - 1; i >= 0; i--) {
          Piece mate = (Piece)team.elementAt(i);
          // Team mates in state 5 are left out of the count.
          if ((mate != null) && (mate.getState() != 5) && (!city.isSameNation(mate))) {
            outsiders++;
          }
        }
      }
    }
    // With no outsiders or no fee, no confirm is shown and the request goes straight out.
    if ((outsiders > 0) &&
      ((city.entryFeeGold > 0) || (city.entryFeeSilver > 0))) {
      String info;
      if (!SessionCheck.isConnected())
        return false;
      // The single-person wording is used only when the one outsider is the player and the player
      // has no team.
      if ((outsiders == 1) && (!AccountManager.player.hasTeam()))
        info = "V\u00e0o qu\u1ed1c gia n\u00e0y c\u1ea7n n\u1ed9p ph\u00ed\n";
      else {
        info = "\u0110\u1ed9i ng\u0169 v\u00e0o qu\u1ed1c gia, \u0111\u1ed9i tr\u01b0\u1edfng c\u1ea7n gi\u00fap /c00ff00m\u1ecdi \u0111\u1ed9i vi\u00ean/p n\u1ed9p ph\u00ed nh\u1eadp c\u1ea3nh\n";
      }
      String des = "%U c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?\n/cFFFF00(Vi\u1ec7n qu\u00e2n v\u00e0o n\u01b0\u1edbc \u0111\u1ed3ng minh kh\u00f4ng c\u1ea7n n\u1ed9p ph\u00ed nh\u1eadp c\u1ea3nh)/p";

      // Each fee line appears only when that fee is positive, for example "KNB150" for a gold fee
      // of 50 and three outsiders.
      info = info + ColorText.colorize(
                                          city.entryFeeGold > 0 ? "KNB" +
                                          city.entryFeeGold * outsiders + "\n" :
                                          "", 16776960) +
        ColorText.colorize(
                    city.entryFeeSilver > 0 ? "B\u1ea1c" +
                    city.entryFeeSilver * outsiders + "\n" :
                    "", 12867346);

      des = GameUtil.fillPlaceholder(des, info);

      byte picked = ScreenBuilder.confirm("Ph\u00ed v\u00e0o", des, 3);
      if (picked == 20) {
        return false;
      }
    }

    // Sent whether or not a confirm was shown. The fees the user saw go along with it, and a type
    // 1 reply returns the current fees.
    Packet sp = PacketFactory.enterNation(
                                          city.nationId, 64,
                                          city.entryFeeGold, city.entryFeeSilver);

    if (!PacketFactory.sendRequestWithTimeout(sp, 90, 180)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // The reply type decides the layout of everything that follows, so it is read first.
    byte type = rp.readByte();
    if (type < 0) {
      String label = rp.readString();
      ScreenBuilder.showError(label);
      return false;
    }
    // Type 1 stores the new fees, shows them and refreshes the screen with 118; false lets the
    // user confirm again with the new amounts.
    if (type == 1) {
      city.entryFeeGold = rp.readInt();
      city.entryFeeSilver = rp.readInt();

      String info = "Thu\u1ebf su\u1ea5t c\u1ee7a qu\u1ed1c gia n\u00e0y \u0111\u00e3 s\u1eeda th\u00e0nh <%U> h\u00e3y x\u00e1c nh\u1eadn l\u1ea1i!";
      info = GameUtil.fillPlaceholder(
                                                  info, Piece.currencyName(11) +
                                                  city.entryFeeGold +
                                                  "," +
                                                  Piece.currencyName(13) +
                                                  city.entryFeeSilver);

      ScreenBuilder.showMessage(info);
      if (sb != null) {
        sb.refresh(118);
      }
      // Returning false here means nothing was paid and the player has not entered.
      return false;
    }

    // Balances are replaced outright from the reply before the rest is handed on.
    Player2 player = AccountManager.player;
    player.ingots = rp.readInt();
    player.silver = rp.readInt();

    PacketFactory.handleEntryResponse(rp);
    return true;
  }

  /**
   * Leaves the player's nation after confirmation. npc supplies only the name in the texts. The
   * player's nation is cleared and nation screens closed as soon as the request is sent, without
   * reading a reply.
   */
  public static boolean leaveNation(City npc) {
    if (!SessionCheck.isConnected()) {
      return false;
    }
    Piece me = AccountManager.player;
    if (me == null) {
      return false;
    }

    String info = GameUtil.fillPlaceholder(
                                                "Mi \u0111\u1ed3ng \u00fd r\u1eddi qu\u1ed1c gia %U kh\u00f4ng?\n",
                                                npc.name);

    byte picked = ScreenBuilder.confirm("R\u1eddi qu\u1ed1c gia",
                                               info, 3);
    if (picked == 20) {
      return false;
    }

    Packet sp = PacketFactory.leaveNation();

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    // Local state is cleared before the success message, so the screens that close here do not
    // show stale membership.
    me.clearNation();

    ScreenBuilder.closeNationScreens();

    info = GameUtil.fillPlaceholder(
                                                "Mi \u0111\u00e3 r\u1eddi qu\u1ed1c gia <%U> th\u00e0nh c\u00f4ng",
                                                ColorText.colorize(
                                                            npc.name,
                                                            16776960));
    ScreenBuilder.showMessage(info);

    return true;
  }

  /**
   * Fetches one page of members into city.members and returns {list, Integer total}. kind 3
   * switches to the drill query and the brief member layout. A negative result shows the server's
   * text and returns an empty list with total 0, not null; null comes only from a null city or a
   * transport failure.
   */
  public static Object[] fetchMemberPage(City city, int page, int action)
  {
    if (city == null) {
      return null;
    }

    Packet sp = null;

    // kind 3 selects both the drill query and the brief layout in readMemberList; the two must
    // change together.
    boolean isDrill = city.kind == 3;
    if (!isDrill)
      sp = PacketFactory.queryMembers(
                                         city.nationId,
                                         city.variant, (short)page,
                                         action,
                                         city.kind);
    else {
      sp = PacketFactory.queryDrillMembers((short)page, action);
    }
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    // A non-negative result is the total member count used for paging; a negative one means an
    // error text follows.
    int result = rp.readInt();
    if (result < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      city.members = new Vector();
      return new Object[] { city.members, new Integer(0) };
    }
    int cnt = result;
    city.members = readMemberList(rp, isDrill);
    // The "no matching members" message is skipped for drill lists.
    if (((city.members == null) || (city.members.size() <= 0)) && (!isDrill)) {
      ScreenBuilder.showMessage(
                                      "Kh\u00f4ng c\u00f3 th\u00e0nh vi\u00ean ph\u00f9 h\u1ee3p \u0111i\u1ec1u ki\u1ec7n!");
    }
    return new Object[] { city.members, new Integer(cnt) };
  }

  /**
   * Answers one join request. Ranks 1 to 4 may answer; the check uses rank alone, through
   * canManageNation. The member's bit 64 is set only after a reply, and it is checked on entry, so
   * a member already answered is not sent again. The result message names the choice and the
   * member, and the screen refreshes with 50.
   */
  public static boolean handleJoinRequest(ScreenBuilder sb, City city, Character member, boolean approved)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }
    // A null member or one already marked with bit 64 ends the call without a message.
    if ((member == null) || (member.hasFlag(64))) {
      return false;
    }

    if (!canManageNation(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Ch\u1ec9 c\u00f3 T\u01b0\u1edbng qu\u00e2n ho\u1eb7c tr\u00ean t\u01b0\u1edbng qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 x\u1eed l\u00fd t\u00ednh n\u0103ng y\u00eau c\u1ea7u ");

      return false;
    }

    Packet sp = PacketFactory.answerJoinRequest(member.getId(), approved);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    String sign = GameStrings.getText(66);
    if (approved)
      sign = "\u0110\u1ed3ng \u00fd";
    String message = "Mi \u0111\u00e3 th\u00e0nh c\u00f4ng %U y\u00eau c\u1ea7u c\u1ee7a ng\u01b0\u1eddi ch\u01a1i %U!";
    message = GameUtil.fillPlaceholders(message, new String[] { sign,
                                                                     member.getName() });

    ScreenBuilder.showInfo("X\u1eed l\u00fd y\u00eau c\u1ea7u", message);

    // Marks the member as handled so the list can show it and the next tap returns early.
    member.setFlag(true, 64);

    sb.refresh(50);

    return true;
  }

  /**
   * Answers every pending request at once by sending member id -1. It does not wait for a reply,
   * and then reloads the paginator so the page shows what is left.
   */
  public static boolean handleAllRequests(ScreenBuilder sb, City city, boolean approved)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }
    if (!canManageNation(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Ch\u1ec9 c\u00f3 T\u01b0\u1edbng qu\u00e2n ho\u1eb7c tr\u00ean t\u01b0\u1edbng qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 x\u1eed l\u00fd t\u00ednh n\u0103ng y\u00eau c\u1ea7u ");

      return false;
    }

    // Member id -1 stands for all requests; handleJoinRequest sends a real id.
    Packet sp = PacketFactory.answerJoinRequest(-1, approved);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    String sign = GameStrings.getText(66);
    if (approved)
      sign = "\u0110\u1ed3ng \u00fd";
    String message = "Mi \u0111\u00e3 th\u00e0nh c\u00f4ng %U m\u1ecdi y\u00eau c\u1ea7u c\u1ee7a ng\u01b0\u1eddi ch\u01a1i!";
    message = GameUtil.fillPlaceholder(message, sign);

    ScreenBuilder.showInfo("X\u1eed l\u00fd m\u1ecdi y\u00eau c\u1ea7u", message);

    // Assumes sb and its paginator exist; this method has no null check for them.
    sb.getPaginator().reload();

    return true;
  }

  /**
   * Expels a member after confirmation. There is no rank check here, so permission is left to the
   * server. On success the member gets bit 64, the screen refreshes with 50, and the paginator
   * total drops by one so paging matches without a reload.
   */
  public static boolean expelMember(ScreenBuilder sb, Piece member)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }
    if ((member == null) || (member.hasFlag(64))) {
      return false;
    }

    String info = GameUtil.fillPlaceholder(
                                                "Mi \u0111\u1ed3ng \u00fd \u0111\u00e1 th\u00e0nh vi\u00ean %U kh\u00f4ng?\n",
                                                member.getName());

    byte picked = ScreenBuilder.confirm("\u0110\u00e1 th\u00e0nh vi\u00ean",
                                               info, 3);
    if (picked == 20) {
      return false;
    }

    Packet sp = PacketFactory.expelMember(member.getId());

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    String message = "Mi \u0111\u00e3 th\u00e0nh c\u00f4ng k\u00edch ng\u01b0\u1eddi ch\u01a1i %U kh\u1ecfi qu\u1ed1c gia!";
    message = GameUtil.fillPlaceholder(message, member.getName());

    ScreenBuilder.showInfo("\u0110\u00e1 th\u00e0nh vi\u00ean", message);

    member.setFlag(true, 64);

    if (sb != null) {
      sb.refresh(50);
      Paginator panel = sb.getPaginator();
      if (panel != null) {
        // Keeps the page count in step with the removed row; for example a total of 21 becomes 20.
        panel.setTotal(panel.getTotal() - 1);
      }
    }

    return true;
  }

  /**
   * Fetches a page of the nation list for ally.mode and stores it in ally.nationList and
   * ally.listNote. Each row is a City(-1) with its id overwritten. Rows carry level when mode <= 0
   * and buildLevel otherwise, and resolveLevel later picks between the two. Returns {list, Integer
   * total}.
   */
  public static Object[] fetchAllyList(City ally, int count, int start) {
    if (ally == null) {
      return null;
    }

    Packet sp = PacketFactory.queryNationList(
                                       ally.mode, (short)count,
                                       start);

    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    rp.reset();

    int total = rp.readInt();

    short cnt = rp.readShort();
    Vector list = new Vector();
    for (int i = 0; i < cnt; i++) {
      City c = new City(-1);
      c.nationId = rp.readInt();
      c.name = rp.readString();
      c.entryFeeGold = rp.readInt();
      c.entryFeeSilver = rp.readInt();
      // The mode decides which field the level byte fills; the other field keeps its default.
      if (ally.mode <= 0) {
        c.level = rp.readByte();
      } else {
        c.buildLevel = rp.readByte();
      }
      c.highlighted = rp.readBoolean();

      list.addElement(c);
    }

    // The note follows the rows, so it can be read only after all cnt rows.
    ally.listNote = rp.readString();

    ally.nationList = list;

    return new Object[] { list, new Integer(total) };
  }

  /**
   * Returns level + 1 when buildingId <= 0, otherwise buildLevel unchanged. For example level 4
   * gives 5, and buildLevel 7 gives 7.
   */
  public final byte resolveLevel(int buildingId)
  {
    if (buildingId <= 0)
    {
      return (byte)(this.level + 1);
    }

    return this.buildLevel;
  }

  /**
   * slotLimit -1 means there is no limit. Otherwise indexes 0 to slotLimit - 1 pass: a limit of 20
   * admits 0 to 19 and rejects 20, and a limit of 0 rejects every index.
   */
  public final boolean isWithinLimit(int index) {
    if (this.slotLimit == -1) {
      return true;
    }

    if ((index >= 0) && (index <= this.slotLimit - 1)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the stored item at index, or null when StringUtil.isOutOfVectorRange rejects the
   * index.
   */
  public final Item2 getInventoryItem(int index) {
    if (!StringUtil.isOutOfVectorRange(index, this.inventory)) {
      return (Item2)this.inventory.elementAt(index);
    }

    return null;
  }

  /**
   * Returns false only when inventory was never loaded. It returns true even when the item was not
   * in the list.
   */
  private boolean removeInventoryItem(Item2 item) {
    if (this.inventory != null) {
      this.inventory.removeElement(item);
      return true;
    }

    return false;
  }

  /**
   * Loads the nation or personal storage. personal is kept in bit 32, which withdrawItem reads
   * later to choose its request. The reply gives slotLimit as a byte, then a short count of items
   * read by ShopItem.read, which replace inventory.
   */
  public final boolean loadStorage(boolean personal) {
    Packet sp = PacketFactory.queryStorage(personal);
    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // The bit is written only after a reply, so a failed load keeps the previous mode.
    setFlag(personal, 32);

    this.slotLimit = rp.readByte();
    this.inventory = new Vector();
    short sz = rp.readShort();
    for (int i = 0; i < sz; i++) {
      this.inventory.addElement(ShopItem.read(rp));
    }
    return true;
  }

  /**
   * Deposits part of an item from the player's bag. The prompt returns the amount, then the
   * contribution required to take it out; an amount above the item's quantity is refused. After
   * the reply, the player's inventory is updated, and a ShopItem copy with the reply's storage key
   * and the required contribution is added to city's inventory. That list must already have been
   * loaded by loadStorage.
   */
  public static boolean depositItem(City city, Player2 player, Item2 item)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if ((city == null) || (player == null) || (player.inventory == null) ||
      (item == null)) {
      return false;
    }

    PromptForm f = PromptForm.quantityPrompt(item.quantity);
    Packet data = PromptForm.show(f);
    if (data == null) {
      return false;
    }

    int amount = data.readInt();
    int dedication = data.readInt();
    // Only the upper bound is checked locally; other values go to the server as entered.
    if (amount > item.quantity) {
      ScreenBuilder.showMessage(
                                      "S\u1ed1 l\u01b0\u1ee3ng nh\u1eadp l\u1edbn h\u01a1n s\u1ed1 l\u01b0\u01a1ng v\u1eadt ph\u1ea9m!");

      return false;
    }

    Packet sp = PacketFactory.depositItem(item.itemId, amount,
                                                     item.slot,
                                                     dedication);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    long key = rp.readLong();
    String label = rp.readString();

    // Updates the player's bag by the deposited amount before the stored copy is built.
    player.inventory.updateItem(item.itemId, amount);

    ShopItem si = new ShopItem();
    item.copyTo(si);
    si.properties = item.properties;
    // Narrowed to short, so amounts above 32767 wrap in the local copy.
    si.quantity = (short)amount;
    si.storageId = key;
    si.requiredContribution = dedication;

    if (!StringUtil.isEmpty(label)) {
      si.label = label;
    }

    String msg1 = GameUtil.fillPlaceholder(
                                                       "(\u0110\u1ed9 C\u1ed1ng Hi\u1ebfn %U)",
                                                       dedication + "");

    // The contribution note is appended after the label is chosen, so the server's label, or the
    // copied one, keeps the note at its end.
    si.label = si.label + msg1;
    city.inventory.addElement(si);

    return true;
  }

  /**
   * Takes a stored item out. It accepts only ShopItem entries. It shows the required and owned
   * contribution first, and checks them only after the user agrees, showing a shortage message.
   * When bit 32 (set by loadStorage(true)) is set, the item stays in the local list; otherwise it
   * is removed once the reply arrives.
   */
  public static boolean withdrawItem(City city, Item2 item) {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if ((city == null) || (item == null)) {
      return false;
    }

    if (!(item instanceof ShopItem)) {
      return false;
    }

    Player2 me = AccountManager.player;
    if (me == null) {
      return false;
    }

    int needed = ((ShopItem)item).requiredContribution;
    int owned = me.contribution;
    String info = "\u0110\u1ed9 c\u1ed1ng hi\u1ebfn v\u1eadt ph\u1ea9m n\u00e0y c\u1ea7n l\u00e0 %U\n\u0110\u1ed9 c\u1ed1ng hi\u1ebfn hi\u1ec7n ta mi c\u00f3 l\u00e0 %U\n, c\u00f3 ti\u1ebfp t\u1ee5c \u0111\u1ed5i kh\u00f4ng? ";

    info = GameUtil.fillPlaceholders(info,
                                                new String[] { needed +
                                                              "", owned +
                                                              "" });

    byte picked = ScreenBuilder.confirm("V\u1eadt ph\u1ea9m \u0111\u1ed5i",
                                               info, 3);

    if (picked == 20) {
      return false;
    }

    // For example needed 500 with owned 300 stops here, after the confirm, with no request sent.
    if (owned < needed) {
      info = "\u0110\u1ed9 C\u1ed1ng Hi\u1ebfn kh\u00f4ng \u0111\u1ee7, c\u1ea7n %U \u0111\u1ed9 C\u1ed1ng Hi\u1ebfn!";
      info = GameUtil.fillPlaceholder(info, needed +
                                                  "");
      ScreenBuilder.showMessage(info);
      return false;
    }

    // The storage mode from loadStorage picks the request variant and whether the row is removed.
    boolean isUseNow = city.hasFlag(32);

    Packet sp = PacketFactory.withdrawItem(isUseNow,
                                                  ((ShopItem)item).storageId);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    // Rows loaded in the bit-32 mode stay listed after a successful request.
    if (!isUseNow) {
      city.removeInventoryItem(item);
    }

    return true;
  }

  /**
   * Discards a stored ShopItem. The local row is removed as soon as the request is sent, without
   * reading a reply.
   */
  public static boolean discardInventoryItem(City city, Item2 item)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if ((city == null) || (item == null)) {
      return false;
    }

    if (!(item instanceof ShopItem)) {
      return false;
    }

    Packet sp = PacketFactory.discardItem(((ShopItem)item).storageId);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    city.removeInventoryItem(item);

    return true;
  }

  /**
   * Opens the appointment menu for unit. It offers the ranks below the player's own, up to 4: rank
   * 1 gets 2, 3 and 4, rank 3 gets 4 only, and rank 4 gets none and sees a message instead. A
   * dismissal option with value 100 is added unless the target's rank is 5, 7, 10 or 11, followed
   * by a cancel option with value -1. The chosen unit is attached to the menu's paginator for
   * ActionHandler.
   */
  public static void appointOfficer(ScreenBuilder sb, Piece unit)
  {
    if (!SessionCheck.isConnected()) {
      return;
    }

    if (unit == null) {
      return;
    }
    Vector ovs = new Vector();
    Vector li = new Vector();

    // Starts just below the player's own rank, so nobody can offer their own rank or a higher one.
    for (int i = AccountManager.player.getRank() + 1; i <= 4; i++) {
      StringUtil.addOption(li,
                                    GameTables.rankName((byte)i), ovs,
                           i);
    }

    if (li.isEmpty()) {
      ScreenBuilder.showMessage(
                                      "Kh\u00f4ng c\u00f3 ch\u1ee9c v\u1ecb n\u00e0o c\u00f3 th\u1ec3 b\u1ed5 nhi\u1ec7m v\u00e0 b\u00e3i mi\u1ec5n");

      return;
    }

    // Targets at ranks 5, 7, 10 and 11 get no dismissal option.
    if ((unit.getRank() != 5) && (unit.getRank() != 10) &&
      (unit.getRank() != 11) && (unit.getRank() != 7)) {
      StringUtil.addOption(li, "B\u00e3i mi\u1ec5n", ovs,
                             100);
    }

    StringUtil.addOption(li, GameStrings.getText(4), ovs,
                           -1);

    ScreenBuilder sb2 = ScreenBuilder.openMenu(
                                                                StringUtil.toStringArray(li),
                                                                ovs,
                                                                -1,
                                                                ActionHandler.getInstance(),
                                                                (byte)23,
                                                                sb);

    // The unit travels with the menu through its paginator.
    Paginator.from(sb2).setUnit(unit);
  }

  /**
   * Confirms and sends an appointment. rank 100 is turned into -1 for the request and gets the
   * dismissal text. The unit's rank is then set from the reply's byte, so the server's answer
   * decides, and the screen refreshes with 50.
   */
  public static void reassignOfficer(ScreenBuilder sb, Piece unit, int rank) {
    if (unit == null) {
      return;
    }

    String info = "Mi \u0111\u1ed3ng \u00fd b\u1ed5 nhi\u1ec7m %U l\u00e0m %U kh\u00f4ng?";
    info = GameUtil.fillPlaceholders(info,
                                                new String[] { unit.getName(), GameTables.rankName((byte)rank) });

    // 100 is the value the appointment menu uses for dismissal; the request uses -1 for it.
    if (rank == 100) {
      rank = -1;
      info = "Mi \u0111\u1ed3ng \u00fd b\u00e3i mi\u1ec5n %U kh\u00f4ng?";
      info = GameUtil.fillPlaceholder(info, unit.getName());
    }

    byte picked = ScreenBuilder.confirm(GameStrings.getText(198), info, 3);

    if (picked == 20) {
      return;
    }

    Packet sp = PacketFactory.appointOfficer(unit.getId(), rank);
    if (!PacketFactory.sendRequest(sp))
      return;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null)
      return;
    // The reply rank may differ from the requested one; the local unit follows the reply.
    unit.setRank(rp.readByte());

    if (sb != null)
      sb.refresh(50);
  }

  /**
   * Hands rank 1 to unit after a confirm and a typed "ok" (trimmed, case-insensitive). After the
   * reply, the unit becomes rank 1, the player's rank is set from the first reply byte, and the
   * nation shown in the paginator gets the second byte as kingRank and the unit's name as
   * kingName. Then paginator bit 1 is cleared and the screen refreshes.
   */
  public static void transferThrone(ScreenBuilder sb, Piece unit) {
    if (!SessionCheck.isConnected())
      return;
    if (unit == null) {
      return;
    }
    String info = "Mi \u0111\u1ed3ng \u00fd nh\u01b0\u1eddng v\u1ecb tr\u00ed cho %U kh\u00f4ng?";
    info = GameUtil.fillPlaceholder(info, unit.getName());

    byte picked = ScreenBuilder.confirm("Qu\u1ed1c v\u01b0\u01a1ng nh\u01b0\u1eddng ng\u00f4i",
                                               info, 6);

    if (picked == 20) {
      return;
    }

    PromptForm f = PromptForm.inputPrompt(61, GameStrings.getText(15),
                  "H\u00e3y nh\u1eadp ok x\u00e1c nh\u1eadn: ", "", 6, 0);

    PromptForm.setHint(f,
                            "Sau khi nh\u1eadp \u0111\u00fang, s\u1ebd nh\u01b0\u1eddng ch\u1ee9c qu\u1ed1c v\u01b0\u01a1ng.");

    Packet data = PromptForm.show(f);
    boolean ok = false;
    if (data != null) {
      String sig = data.readString();
      // Case and surrounding spaces are ignored, so "Ok" and " ok " pass.
      ok = sig.trim().toLowerCase().equals("ok");
    }

    if (!ok) {
      return;
    }

    Packet sp = PacketFactory.abdicate(unit.getId());
    if (!PacketFactory.sendRequest(sp))
      return;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null)
      return;
    // The target's rank is set to 1 locally, before the reply bytes are read.
    unit.setRank((byte) 1);

    Piece me = AccountManager.player;
    // The reply's first byte is the player's new rank, and the second is the new king rank for the
    // shown nation.
    byte newRank = rp.readByte();
    if (me != null) {
      me.setRank(newRank);
    }

    byte kingRank = rp.readByte();
    if (sb != null) {
      Paginator panel = sb.getPaginator();
      if (panel != null) {
        City city = panel.getNation();
        if (city != null) {
          city.kingRank = kingRank;
          city.kingName = unit.getName();
        }
        // Clears bit 1 on the paginator.
        panel.setFlag(false, 1);
      }

      sb.refresh(50);
    }
  }

  /**
   * Loads the policy entries for index. policies is replaced with an empty list before the
   * request, so a failed request leaves none. Each entry gives a flag boolean (stored as Buff bit
   * 1), state, count and a quest looked up by unsigned id. Tech points and their maximum follow,
   * then the snapshot is taken so that policiesUnchanged starts out true.
   */
  public final void loadPolicyEntries(int index)
  {
    this.policies = new Vector();

    Packet sp = PacketFactory.queryTasks(index);
    if (!PacketFactory.sendRequest(sp))
      return;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    byte cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      Buff mp = new Buff();
      // This boolean becomes bit 1, the bit collectPolicyIds filters on.
      mp.setFlag(rp.readBoolean(), 1);
      mp.state = rp.readByte();
      mp.count = rp.readByte();
      mp.setQuest(Quest2.get(rp.readUnsigned()));
      this.policies.addElement(mp);
    }
    this.techPoints = rp.readByte();
    this.techPointsMax = rp.readByte();
    // Taken after all entries are read, so the snapshot matches exactly what was loaded.
    refreshPolicySnapshot();
  }

  /**
   * Replaces policies with buff entries read by Buff.readBuff, but only when a reply arrives; on
   * failure the old list stays.
   */
  public final void loadBuffs() {
    Packet sp = PacketFactory.queryBuffs();
    if (!PacketFactory.sendRequest(sp))
      return;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null)
      return;
    Vector list = new Vector();
    byte cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      list.addElement(Buff.readBuff(rp));
    }
    this.policies = list;
  }

  /**
   * Sends the currently flagged policy ids for index. Rank 1 or 2 of this nation may do so,
   * checked through canRecruit. Bit 2048 is set before sending, so it stays set even when the send
   * fails. After a successful send the snapshot is refreshed, and policiesUnchanged returns true
   * until the flags change again.
   */
  public static boolean assignTask(int index, City city)
  {
    if (!city.canRecruit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng c\u00f3 quy\u1ec1n th\u00f4ng b\u00e1o nhi\u1ec7m v\u1ee5");

      return false;
    }
    Vector li = city.collectPolicyIds();

    // Set before the send, so it survives a failed request.
    city.setFlag(true, 2048);

    Packet sp = PacketFactory.assignTasks(index, li);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    // Moves the baseline to what was just sent.
    city.refreshPolicySnapshot();
    ScreenBuilder.showMessage("Thao t\u00e1c nhi\u1ec7m v\u1ee5 th\u00e0nh c\u00f4ng");
    return true;
  }

  /**
   * Fetches a page of records and returns {list, Integer result}, or null on any failure,
   * including a negative result (whose text is shown). The request flag is true only on the first
   * call after construction or reset, when bit 1024 is clear. When the reply's trailing boolean is
   * true, memberMap is rebuilt keyed by Integer id, skipping null pieces.
   */
  public static Object[] fetchRecords(int index, int count, int page, City city)
  {
    if (city == null) {
      return null;
    }

    // Bit 1024 is set before sending, so even a failed first call counts as having requested the
    // full data.
    boolean request = false;
    if (!city.hasFlag(1024)) {
      request = true;
      city.setFlag(true, 1024);
    }

    Packet sp = PacketFactory.queryRecords(index, count, page,
                                                request);

    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    int result = rp.readInt();
    if (result < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      return null;
    }

    short num = rp.readShort();

    Vector list = new Vector();
    for (int i = 0; i < num; i++) {
      list.addElement(Character.read(rp));
    }

    // When false, memberMap keeps whatever the previous full reply left.
    boolean all = rp.readBoolean();
    if (all) {
      byte amount = rp.readByte();
      city.memberMap = new Hashtable();
      for (int j = 0; j < amount; j++) {
        Piece piece = Character.read(rp);
        if (piece == null)
          continue;
        city.memberMap.put(new Integer(piece.getId()), piece);
      }
    }

    Object[] ao = { list, new Integer(result) };

    return ao;
  }

  /**
   * Searches memberMap by comparing each value's id with unit's id. It returns false for a null
   * unit or before memberMap is loaded.
   */
  public final boolean containsUnit(Piece unit) {
    if (unit == null) {
      return false;
    }

    if (this.memberMap == null) {
      return false;
    }

    // Matches by the piece's own id rather than by key lookup, so an entry stored under a
    // different key still matches.
    Enumeration keys = this.memberMap.keys();
    while (keys.hasMoreElements()) {
      Integer id = (Integer)keys.nextElement();
      Piece entry = (Piece)this.memberMap.get(id);
      if ((entry != null) && (entry.getId() == unit.getId())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Delegates taskId to every member held in memberMap. Ranks 1 to 4 of this nation may do so,
   * checked through isNationStaff. It returns false when memberMap has not been loaded by
   * fetchRecords. Success is reported once the request is sent.
   */
  public static boolean delegateTask(int taskId, City city) {
    if (city == null) {
      return false;
    }

    if (!city.isNationStaff(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng c\u00f3 quy\u1ec1n \u1ee7y th\u00e1c th\u00e0nh vi\u00ean ");

      return false;
    }
    if (city.memberMap == null) {
      return false;
    }

    Vector members = new Vector();
    Enumeration keys = city.memberMap.keys();
    while (keys.hasMoreElements()) {
      Integer id = (Integer)keys.nextElement();
      Piece piece = (Piece)city.memberMap.get(id);
      if (piece != null) {
        members.addElement(new Integer(piece.getId()));
      }
    }

    Packet sp = PacketFactory.delegateTask(taskId, members);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    ScreenBuilder.showMessage("Nhi\u1ec7m v\u1ee5 \u1ee7y th\u00e1c th\u00e0nh c\u00f4ng!");
    return true;
  }

  /**
   * True when the piece's nation id equals this nation's; null gives false.
   */
  public final boolean isSameNation(Piece player)
  {
    if (player == null) {
      return false;
    }
    if (this.nationId == player.getNationId()) {
      return true;
    }

    return false;
  }

  /**
   * True for ranks 1 to 4 in any nation; the rank alone decides, without a nation match.
   */
  private static boolean canManageNation(Player2 player) {
    if (player == null) {
      return false;
    }
    byte rank = player.getRank();

    if ((rank != 1) && (rank != 2) && (rank != 3) &&
      (rank != 4)) {
      return false;
    }

    return true;
  }

  /**
   * True only for the rank-1 player of this nation.
   */
  public final boolean isRulerOf(Player2 player) {
    if (player == null) {
      return false;
    }

    if (player.getNationId() != this.nationId) {
      return false;
    }

    byte rank = player.getRank();

    if (rank == 1) {
      return true;
    }

    return false;
  }

  /**
   * True for rank 1 or 2 of this nation; buildBuilding uses it.
   */
  public final boolean canAdministrate(Player2 player)
  {
    if (player == null) {
      return false;
    }

    if (player.getNationId() != this.nationId) {
      return false;
    }

    byte rank = player.getRank();

    if ((rank != 1) && (rank != 2)) {
      return false;
    }

    return true;
  }

  /**
   * Same test as canAdministrate (rank 1 or 2 of this nation); assignTask uses it.
   */
  public final boolean canRecruit(Player2 player) {
    if (player == null) {
      return false;
    }

    if (player.getNationId() != this.nationId) {
      return false;
    }

    byte rank = player.getRank();

    if ((rank != 1) && (rank != 2)) {
      return false;
    }

    return true;
  }

  /**
   * True for ranks 1 to 4 of this nation, the nation-bound form of canManageNation.
   */
  public final boolean isNationStaff(Player2 player)
  {
    if (player == null) {
      return false;
    }

    if (player.getNationId() != this.nationId) {
      return false;
    }

    byte rank = player.getRank();

    if ((rank != 1) && (rank != 2) && (rank != 3) &&
      (rank != 4)) {
      return false;
    }

    return true;
  }

  /**
   * Same test as isRulerOf but for any Piece: rank 1 and the same nation id.
   */
  public final boolean isRulerUnit(Piece unit)
  {
    if (unit == null) {
      return false;
    }

    if (unit.getNationId() != this.nationId) {
      return false;
    }

    if (unit.getRank() != 1) {
      return false;
    }

    return true;
  }

  /**
   * Opens the quest dialog that fits the player's progress and returns a code. -1 means no player
   * or no mission. 0 means held and finishable (QuestNpc mode 10), 1 held but not finishable (mode
   * 8). 2 means acceptable (mode 5 when repeatable, else 7). 3 means not acceptable; a message is
   * shown.
   */
  public static int attemptQuest(Quest2 mission, ScreenBuilder parent)
  {
    Player2 player = AccountManager.player;

    if ((player == null) || (mission == null)) {
      return -1;
    }

    // A quest the player already holds skips the accept checks entirely.
    if (player.findQuest(mission.getId()) != null)
    {
      if (mission.canFinish(player)) {
        QuestNpc.open(player, mission, new QuestNpc(), (byte)10,
                                 parent);
        return 0;
      }
      QuestNpc.open(player, mission, new QuestNpc(), (byte)8,
                               parent);
      return 1;
    }

    if (mission.canAccept(player)) {
      int mode = 7;
      if (mission.isRepeatable()) {
        mode = 5;
      }
      QuestNpc.open(player, mission, new QuestNpc(), (byte)mode,
                               parent);
      return 2;
    }

    // Uses the mission's own requirement text when it is present, otherwise a generic text.
    String message = StringUtil.isEmpty(mission.requirementText) ? "Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n!" : mission.requirementText;
    ScreenBuilder.showMessage(message);
    return 3;
  }

  /**
   * Donates to the nation. cost is {material, amount}: material 1 checks currency 13, 2 checks
   * currency 11, and 3 to 5 check inventory items 1000 to 1002. A shortfall shows the missing
   * amount, so owning 30 against 50 shows 20. The reply gives item updates (id, count and a
   * skipped int each), the contribution as an unsigned short, and the balances of currencies 11
   * and 13. Then the city's matching stock grows by amount.
   */
  public static boolean donate(City city, int[] cost) {
    Player2 player = AccountManager.player;
    if (player == null)
      return false;
    Inventory inv = player.inventory;
    if (inv == null)
      return false;
    if ((cost == null) || (cost.length != 2)) {
      return false;
    }
    int material = cost[0];
    int cnt = cost[1];
    // Each branch computes left as owned minus amount; a negative left stops the donation with the
    // shortfall -left shown.
    switch (material) {
    case 1: {
      int left = player.getCurrency(13) - cnt;
      if (left < 0) {
        ScreenBuilder.showMessage(GameUtil.fillPlaceholder(
                                                    "S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U",
                                                    ColorText.colorize(
                                                                -left + "B\u1ea1c",
                                                                16711680)));
        return false;
      }
      break;
    }
    case 2: {
      int left = player.getCurrency(11) - cnt;
      if (left < 0) {
        ScreenBuilder.showMessage(GameUtil.fillPlaceholder(
                                                    "S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U",
                                                    ColorText.colorize(
                                                                -left + "KNB",
                                                                16711680)));
        return false;
      }
      break;
    }
    case 3: {
      int left = inv.countOf(1000) - cnt;
      if (left < 0) {
        ScreenBuilder.showMessage(GameUtil.fillPlaceholder(
                                                    "S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U",
                                                    ColorText.colorize(
                                                                -left + "G\u1ed7",
                                                                16711680)));
        return false;
      }
      break;
    }
    case 4: {
      int left = inv.countOf(1001) - cnt;
      if (left < 0) {
        ScreenBuilder.showMessage(GameUtil.fillPlaceholder(
                                                    "S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U",
                                                    ColorText.colorize(
                                                                -left + "\u0110\u00e1",
                                                                16711680)));
        return false;
      }
      break;
    }
    case 5: {
      int left = inv.countOf(1002) - cnt;
      if (left < 0) {
        ScreenBuilder.showMessage(GameUtil.fillPlaceholder(
                                                    "S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U",
                                                    ColorText.colorize(
                                                                -left + "S\u1eaft",
                                                                16711680)));
        return false;
      }
      break;
    }
    default:
      ScreenBuilder.showMessage("D\u1eef li\u1ec7u quy\u00ean g\u00f3p l\u1ed7i");
      break;
    }

    // Sent with the material and amount that were checked above.
    Packet sp = PacketFactory.donate(material, cnt);
    if (!PacketFactory.sendRequest(sp))
      return false;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }
    byte itemCount = rp.readByte();
    for (int i = 0; i < itemCount; i++) {
      short itemId = rp.readShort();
      byte cnt1 = rp.readByte();
      // This int in each item entry is read and discarded so the next entry starts correctly.
      rp.readInt();

      player.inventory.updateItem(itemId, (int)cnt1);
    }

    // The mask reads the short as unsigned, so a raw -1 becomes 65535.
    int wealth = rp.readShort() & 0xFFFF;
    player.contribution = wealth;
    player.setCurrency(11, rp.readInt(), null);
    player.setCurrency(13, rp.readInt(), null);

    // Mirrors the donation into the local stock so the screen shows it without a refresh.
    if (city != null) {
      switch (material) {
      case 1:
        // When both values are positive and the sum wraps negative, copper is clamped to
        // Integer.MAX_VALUE; for example 2147483000 + 1000 gives 2147483647. A result below 0 is
        // then raised to 0.
        if ((city.copper > 0) && (cnt > 0) &&
          (city.copper + cnt < 0)) {
          city.copper = Integer.MAX_VALUE;
          break;
        }
        city.copper += cnt;
        if (city.copper < 0)
          city.copper = 0;
        break;
      case 2:
        city.gold += cnt;
        break;
      case 3:
        city.wood += cnt;
        break;
      case 4:
        city.stone += cnt;
        break;
      case 5:
        city.iron += cnt;
        break;
      default:
        break;
      }
    }

    String info = "Ch\u00fac m\u1eebng mi quy\u00ean g\u00f3p th\u00e0nh c\u00f4ng! \u0110\u1ed9 c\u1ed1ng hi\u1ebfn hi\u1ec7n t\u1ea1i l\u00e0 %U";
    info = GameUtil.fillPlaceholder(
                                                info, wealth +
                                                "");
    ScreenBuilder.showMessage(info);
    return true;
  }

  /**
   * Exchanges resources. needed must have five elements, but only needed[0] is sent, with type 3.
   * When the reply's first boolean is true the core fields follow and go into city; the success
   * message is shown either way.
   */
  public static boolean exchangeResources(City city, int[] needed) {
    if ((needed == null) || (needed.length != 5))
    {
      return false;
    }

    // Type 3 and the first element are the only values the request carries.
    Packet sp = PacketFactory.exchangeResources((byte)3, needed[0]);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();

    if (rp == null) {
      return false;
    }

    // false means the reply carries no core fields and city is left unchanged.
    boolean issued = rp.readBoolean();

    if (issued) {
      readCoreStats(city, rp);
    }

    ScreenBuilder.showMessage(
                                    "Ch\u00fac m\u1eebng mi \u0111\u1ed5i t\u01b0 nguy\u00ean th\u00e0nh c\u00f4ng!");
    return true;
  }

  /**
   * One-shot, guarded by bit 4096: appends five static text tables and five value tables from
   * GameTables. getTextTableA and getValueTableA then address them as ids 10301 to 10305.
   */
  public final void loadStaticTables() {
    if (hasFlag(4096)) {
      return;
    }
    setFlag(true, 4096);
    this.textTablesA.addElement(GameTables.tableTexts1);
    this.textTablesA.addElement(GameTables.tableTexts2);
    this.textTablesA.addElement(GameTables.tableTexts3);
    this.textTablesA.addElement(GameTables.tableTexts4);
    this.textTablesA.addElement(GameTables.tableTexts5);

    this.valueTablesA.addElement(GameTables.tableValues1);
    this.valueTablesA.addElement(GameTables.tableValues2);
    this.valueTablesA.addElement(GameTables.tableValues3);
    this.valueTablesA.addElement(GameTables.tableValues4);
    this.valueTablesA.addElement(GameTables.tableValues5);
  }

  /**
   * Reads three server tables, each a byte count of rows of five shorts. Column 0 of the text
   * table is described from values 1 and 2, column 1 from values 3 and 4; value 0 is kept only in
   * ranges. Each call appends, so ids 10303 to 10305 in getTextTableB keep addressing the first
   * three loaded.
   */
  public final void loadTables() {
    Packet sp = PacketFactory.queryTables();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }
    // Fixed at three; the server must send exactly three tables.
    for (int i = 0; i < 3; i++) {
      byte cnt = rp.readByte();
      String[][] texts = new String[cnt][2];
      int[][] ranges = new int[cnt][5];

      for (int j = 0; j < cnt; j++)
      {
        for (int k = 0; k < 5; k++) {
          ranges[j][k] = rp.readShort();
        }
        // Values 1 and 2 are passed to GameTables.describeResource together; values 3 and 4 are
        // passed the same way below.
        texts[j][0] = GameTables.describeResource(
                                                              ranges[j][1],
                                                              ranges[j][2]);

        texts[j][1] = GameTables.describeResource(
                                                              ranges[j][3],
                                                              ranges[j][4]);
      }

      // Text and value tables are appended in step, so the same offset finds matching entries.
      this.textTablesB.addElement(texts);
      this.valueTablesB.addElement(ranges);
    }
  }

  /**
   * Maps ids from 10301 up: 10301 gives the first table and 10305 the fifth. An id outside the
   * list gives null, including any id before loadStaticTables has run.
   */
  public final String[][] getTextTableA(int index) {
    int realIndex = index - 10301;
    if (StringUtil.isOutOfVectorRange(realIndex, this.textTablesA)) {
      return null;
    }

    return (String[][])this.textTablesA.elementAt(realIndex);
  }

  public final int[][] getValueTableA(int id) {
    int realIndex = id - 10301;
    if (StringUtil.isOutOfVectorRange(realIndex, this.valueTablesA)) {
      return null;
    }

    return (int[][])this.valueTablesA.elementAt(realIndex);
  }

  /**
   * Maps ids from 10303 up into loadTables' list: 10303 gives the first, 10305 the third, and
   * anything else null.
   */
  public final String[][] getTextTableB(int index) {
    int realIndex = index - 10303;
    if (StringUtil.isOutOfVectorRange(realIndex, this.textTablesB)) {
      return null;
    }

    return (String[][])this.textTablesB.elementAt(realIndex);
  }

  public final int[][] getValueTableB(int id) {
    int realIndex = id - 10303;
    if (StringUtil.isOutOfVectorRange(realIndex, this.valueTablesB)) {
      return null;
    }

    return (int[][])this.valueTablesB.elementAt(realIndex);
  }

  /**
   * Text for the defender's answer: values 0, 1 and 2 have fixed texts, and any other value uses
   * text 70.
   */
  private static String describeSettlement(int id) {
    String res = "";
    switch (id) {
    case 0:
      res = "Ch\u01b0a quy\u1ebft \u0111\u1ecbnh chi";
      break;
    case 1:
      res = "\u0110\u1ed3ng \u00fd chi tr\u1ea3";
      break;
    case 2:
      res = "T\u1eeb ch\u1ed1i chi tr\u1ea3";
      break;
    default:
      res = GameStrings.getText(70);
    }
    return res;
  }

  /**
   * Text for mode values 0 to 3; any other value uses text 70.
   */
  public static final String describeMode(int mode) {
    String rs = "";
    switch (mode) {
    case 0:
      rs = "B\u00ecnh th\u01b0\u1eddng";
      break;
    case 1:
      rs = "B\u1ea3o v\u1ec7";
      break;
    case 2:
      rs = "Qu\u1ed1c chi\u1ebfn";
      break;
    case 3:
      rs = "Di\u1ec5n t\u1eadp";
      break;
    default:
      rs = GameStrings.getText(70);
    }
    return rs;
  }

  /**
   * Picks a ranking by the grid item selected in component 14001: 14002 is the member ranking read
   * here, 14003 goes to fetchWarList, 14004 to fetchRelatedNations. Each returns {list, Integer
   * total}. A missing screen, grid or selection, or any other item, gives null.
   */
  public static Object[] fetchScreenList(ScreenBuilder sb, City city, int count, int start)
  {
    if (sb == null) {
      return null;
    }
    GridMenu gm = sb.findComponent(14001);
    if (gm == null) {
      return null;
    }
    Component c = gm.selectedItem;
    if (c == null) {
      return null;
    }

    switch (c.getId()) {
    case 14002: {
      if (city == null) {
        return null;
      }
      Packet sp = PacketFactory.queryMemberRanking(count, start);
      if (!PacketFactory.sendRequest(sp)) {
        return null;
      }

      Packet rp = PacketFactory.receiveResponse();
      if (rp == null) {
        return null;
      }

      // The list is replaced before the total is checked, so an error reply leaves it empty.
      city.memberRanking = new Vector();

      int total = rp.readInt();
      if (total < 0) {
        ScreenBuilder.showError(rp.readString());
        return null;
      }

      byte cnt = rp.readByte();
      for (int i = 0; i < cnt; i++) {
        Character ch = new Character();
        ch.setId(rp.readInt());
        ch.setName(rp.readString());
        ch.setLevel(rp.readByte());
        ch.setProfession(rp.readByte());

        // Member rows send the maximum before the current value, as shorts; the text shows
        // "current / max", for example "30 / 100".
        short max = rp.readShort();
        short curr = rp.readShort();
        ch.progressText = curr + " / " + max;

        city.memberRanking.addElement(ch);
      }

      return new Object[] { city.memberRanking, new Integer(total) };
    }
    case 14003:
      return fetchWarList(city, count, start);
    case 14004:
      return fetchRelatedNations(city, count, start);
    default:
      return null;
    }
  }

  /**
   * War ranking, same shape as the member ranking but with int values; it is stored in
   * city.warRanking, which is emptied before the error check.
   */
  private static Object[] fetchWarList(City city, int count, int start)
  {
    if (city == null) {
      return null;
    }

    Packet sp = PacketFactory.queryWarRanking(count, start);
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    city.warRanking = new Vector();

    int total = rp.readInt();
    if (total < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      return null;
    }

    byte cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      Character ch = new Character();
      ch.setId(rp.readInt());
      ch.setName(rp.readString());
      ch.setLevel(rp.readByte());
      ch.setProfession(rp.readByte());

      // Ints here, maximum first, unlike the nation ranking's shorts with current first.
      int max = rp.readInt();
      int curr = rp.readInt();
      ch.progressText = curr + " / " + max;

      city.warRanking.addElement(ch);
    }

    Object[] ao = { city.warRanking, new Integer(total) };

    return ao;
  }

  /**
   * Nation ranking rows are City objects with id, name, level and a progress text. The list is
   * stored in city.nationRanking and emptied before the error check.
   */
  private static Object[] fetchRelatedNations(City city, int count, int start)
  {
    if (city == null) {
      return null;
    }

    Packet sp = PacketFactory.queryNationRanking(count, start);
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    city.nationRanking = new Vector();

    int total = rp.readInt();
    if (total < 0) {
      ScreenBuilder.showError(rp.readString());
      return null;
    }

    byte cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      int id = rp.readInt();
      City c = new City(id);
      c.name = rp.readString();
      c.level = rp.readByte();
      // Current comes before maximum here; the other two rankings send the maximum first.
      short curr = rp.readShort();
      short max = rp.readShort();
      c.progressText = curr + " / " + max;
      city.nationRanking.addElement(c);
    }

    return new Object[] { city.nationRanking, new Integer(total) };
  }

  /**
   * Shows the ally count in corner brackets before the name, such as "【3】Name"; a null allies list
   * counts as 0.
   */
  public final String getLabel()
  {
    int allyCount = 0;
    if (this.allies != null)
      allyCount = this.allies.size();
    return "\u3010" + allyCount + "\u3011" + this.name;
  }

  /**
   * Name followed by the level text 177 in brackets, filled with level + 1, so stored 0 shows 1.
   */
  public final String getTitle() {
    String title =
      this.name + "(" +
      GameUtil.fillPlaceholder(
                                           GameStrings.getText(177),
                                           this.level + 1 +
                                           "") + ")";
    return title;
  }

  /**
   * Like getTitle, but appends a role text chosen from the flags: bit 4194304 (pending) is tested
   * first, then bit 8388608 picks the leader text, and any other entry gets the ally text.
   */
  public final String getFullTitle()
  {
    String role;
    if (hasFlag(4194304)) {
      role = "\u0110ang y\u00eau c\u1ea7u";
    } else {
      role = hasFlag(8388608) ? "Minh ch\u1ee7" : "\u0110\u1ed3ng minh";
    }
    String title =
      this.name + "(" +
      GameUtil.fillPlaceholder(
                                           GameStrings.getText(177),
                                           this.level + 1 +
                                           "") + role + ")";
    return title;
  }

  /**
   * True for entries that loadRelations read from the pending list.
   */
  public final boolean isPending() {
    return hasFlag(4194304);
  }

  /**
   * Sends a reinforcement request to city's nation when its id is above 0; the answer comes later.
   */
  public static void requestReinforcement(City city) {
    if (city == null) {
      return;
    }
    int id = city.nationId;

    if (id <= 0) {
      return;
    }

    Packet sp = PacketFactory.requestReinforcement(id);
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }
    ScreenBuilder.showMessage(
                                    "Y\u00eau c\u1ea7u vi\u1ec7n qu\u00e2n th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u1ee3i \u0111\u1ed1i ph\u01b0\u01a1ng x\u1eed l\u00fd k\u1ebft qu\u1ea3!");
  }

  /**
   * Makes newLord the power's leader. After the request is sent, no reply is read: the leader bit
   * 8388608 is cleared on the first flagged entry in oldLord.allies and set on newLord, then the
   * screen refreshes with 134.
   */
  public static void switchPower(City oldLord, City newLord, ScreenBuilder parent) {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (newLord == null) {
      return;
    }

    Packet sp = PacketFactory.transferPowerLeadership(newLord.nationId);
    if (!PacketFactory.sendRequest(sp))
      return;
    if (oldLord != null) {
      City lord = null;
      // Stops at the first flagged entry, so only one leader bit is cleared.
      if ((oldLord.allies != null) && (!oldLord.allies.isEmpty())) {
        for (int i = 0; i < oldLord.allies.size(); i++) {
          City c = (City)oldLord.allies.elementAt(i);
          if (c == null) {
            continue;
          }
          if (c.hasFlag(8388608))
          {
            lord = c;
            break;
          }
        }
      }
      if (lord != null) {
        lord.setFlag(false, 8388608);
      }
    }
    // Set even when oldLord is null or had no flagged entry.
    newLord.setFlag(true, 8388608);
    if (parent != null) {
      parent.refresh(134);
    }
    ScreenBuilder.showMessage("Th\u00e0nh c\u00f4ng chuy\u1ec3n th\u1ebf l\u1ef1c!");
  }

  /**
   * Expels newLord from the power after confirmation. The entry is removed from oldLord.allies
   * through Vector.removeElement, which matches by equals; City does not override it here, so this
   * is the same object the list holds.
   */
  public static void ejectFromPower(City oldLord, City newLord, ScreenBuilder parent) {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (newLord == null) {
      return;
    }
    String info = GameUtil.fillPlaceholder(
                                                "Mi \u0111\u1ed3ng \u00fd k\u00edch [%U] ra kh\u1ecfi th\u1ebf l\u1ef1c kh\u00f4ng?",
                                                newLord.name);

    byte picked = ScreenBuilder.confirm(GameStrings.getText(57),
                                               info, 3);
    if (picked == 20) {
      return;
    }

    Packet sp = PacketFactory.expelFromPower(newLord.nationId);
    if (!PacketFactory.sendRequest(sp))
      return;
    if ((oldLord != null) && (oldLord.allies != null)) {
      // Only the exact object taken from the list is removed, not an equal-looking copy.
      oldLord.allies.removeElement(newLord);
    }
    if (parent != null) {
      parent.refresh(134);
    }
    ScreenBuilder.showMessage("K\u00edch kh\u1ecfi th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng!");
  }

  /**
   * Answers a pending request to join the power. Acceptance clears the pending bit so the entry
   * shows as an ally; refusal removes it from oldLord.allies. No reply is read.
   */
  public static void sendAllianceRequest(City oldLord, City newLord, boolean accept, ScreenBuilder parent)
  {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (newLord == null) {
      return;
    }

    Packet sp = PacketFactory.answerPowerRequest(newLord.nationId, accept);
    if (!PacketFactory.sendRequest(sp))
      return;
    // Only the pending bit changes; loadRelations set status 4 on the entry, and that stays until
    // the next load.
    if (accept)
      newLord.setFlag(false, 4194304);
    else if ((oldLord != null) && (oldLord.allies != null)) {
      oldLord.allies.removeElement(newLord);
    }
    if (parent != null) {
      parent.refresh(134);
    }
    String sign = GameStrings.getText(66);
    if (accept)
      sign = "\u0110\u1ed3ng \u00fd";
    String message = "Th\u00e0nh c\u00f4ng y\u00eau c\u1ea7u %U!";
    message = GameUtil.fillPlaceholder(message, sign);

    ScreenBuilder.showMessage(message);
  }

  /**
   * Asks to join the power that c belongs to. The 100 and 500000 shown in the confirm text only
   * fill the dialog. powerCity is only null-checked.
   */
  public static void requestPowerEntry(City c, City powerCity) {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if ((c == null) || (powerCity == null)) {
      return;
    }
    int gems = 100;
    int silver = 500000;
    String info = GameUtil.fillPlaceholders(
                                                "Y\u00eau c\u1ea7u qu\u1ed1c gia c\u1ea5p /cFFFF005 tr\u1edf l\u00ean/p\n ti\u00eau hao /cFFFF00Ch\u1ec9 L\u1ec7nh Th\u01b0/p\nTi\u00eau hao /cFFFF00%U/p\nTi\u00eau hao /cFFFF00%U/p\n mi \u0111\u1ed3ng \u00fd y\u00eau c\u1ea7u v\u00e0o th\u1ebf l\u1ef1c kh\u00f4ng?",
                                                new String[] { "KNB" + gems,
                                                              "B\u1ea1c" +
                                                              silver });

    byte picked = ScreenBuilder.confirm(GameStrings.getText(57),
                                               info, 3);
    if (picked == 20) {
      return;
    }
    // The long alliance id is narrowed to int for the request, keeping only its low 32 bits.
    int ln = (int)c.allianceId;

    Packet sp = PacketFactory.joinPower(ln);
    if (!PacketFactory.sendRequest(sp))
      return;
    ScreenBuilder.showMessage(
                                    "Xin v\u00e0o th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u1ee3i \u0111\u1ed1i ph\u01b0\u01a1ng x\u1eed l\u00fd!");
  }

  /**
   * Leaves the power after confirmation, and on a sent request sets allianceId to -1 and
   * allianceName to "" without reading a reply.
   */
  public static void leavePower(City city, ScreenBuilder parent) {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (city == null) {
      return;
    }
    String info = "Mi \u0111\u1ed3ng \u00fd ra kh\u1ecfi th\u1ebf l\u1ef1c \u0111\u1ed3ng minh kh\u00f4ng\uff1f";
    byte picked = ScreenBuilder.confirm(GameStrings.getText(57),
                                               info, 3);
    if (picked == 20) {
      return;
    }

    Packet sp = PacketFactory.leavePower();
    if (!PacketFactory.sendRequest(sp))
      return;
    // -1 here, whereas the constructor starts at 0; readCurrentNation reads the alliance fields
    // only when the id is above 0.
    city.allianceId = -1L;
    city.allianceName = "";
    if (parent != null) {
      parent.refresh(134);
    }
    ScreenBuilder.showMessage("Ra kh\u1ecfi th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng");
  }

  /**
   * Creates a power with a non-empty name from the prompt. The reply gives the id as an int.
   * allies is rebuilt with a single entry, the player's own nation, marked as leader.
   */
  public static void createPower(City city, ScreenBuilder parent) {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (city == null) {
      return;
    }

    PromptForm f = PromptForm.powerNamePrompt();
    Packet data = PromptForm.show(f);
    if (data == null) {
      return;
    }
    String name = data.readString();
    if (StringUtil.isEmpty(name)) {
      return;
    }

    Packet sp = PacketFactory.createPower(name);
    if (!PacketFactory.sendRequest(sp))
      return;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null)
      return;
    // Read as an int here though stored as a long; loadRelations reads it the same way.
    city.allianceId = rp.readInt();
    city.allianceName = name;
    city.allies = new Vector();
    Piece king = AccountManager.player;
    if (king != null) {
      // The entry's level is copied from city, not read from the reply.
      City c = new City(king.getNationId());
      c.name = king.getNationName();
      c.level = city.level;
      c.setFlag(true, 8388608);
      city.allies.addElement(c);
    }
    if (parent != null) {
      parent.refresh(134);
    }
    ScreenBuilder.showMessage("T\u1ea1o th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng!");
  }

  /**
   * Loads the power and its members. The first byte goes into city.level, and -1 means an error
   * text follows. A false boolean ends the load with the old allies untouched. Otherwise member
   * entries follow, then pending entries, each built as a City. Members with status 2 or 3 carry
   * war details.
   */
  public static void loadRelations(City city) {
    if (city == null) {
      return;
    }

    Packet sp = PacketFactory.queryPowerInfo();
    if (!PacketFactory.sendRequest(sp))
      return;
    Packet rp = PacketFactory.receiveResponse();
    if (rp == null)
      return;
    // city.level is overwritten even when the reply turns out to be an error.
    city.level = rp.readByte();
    if (city.level == -1) {
      ScreenBuilder.showError(rp.readString());
      return;
    }
    // false means the nation has no power; nothing further is read.
    boolean result = rp.readBoolean();
    if (!result)
      return;
    city.allianceId = rp.readInt();
    city.allianceName = rp.readString();
    city.allies = new Vector();

    // Member entries; the list is replaced before any entry is read.
    byte cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      City c = new City(rp.readInt());
      c.name = rp.readString();
      c.level = rp.readByte();

      // The first entry is the power's leader.
      if (i == 0)
        c.setFlag(true, 8388608);
      // The status byte decides whether the war fields follow, so it must be read before them.
      c.status = rp.readByte();

      // War fields are read only for status 2 or 3, in the same order that describeStatus later
      // uses them.
      if ((c.status == 2) || (c.status == 3)) {
        c.opponentName = rp.readString();
        c.warId = rp.readInt();
        c.timeText = rp.readString();
        c.isAttacker = rp.readBoolean();
        c.betGems = rp.readInt();
        c.betSilver = rp.readInt();
        c.response = rp.readByte();
      }

      city.allies.addElement(c);
    }
    // Pending entries follow the members in the same list, with status 4 and bit 4194304.
    cnt = rp.readByte();
    for (int j = 0; j < cnt; j++) {
      City c = new City(rp.readInt());
      c.name = rp.readString();
      c.level = rp.readByte();
      c.status = 4;
      c.setFlag(true, 4194304);
      city.allies.addElement(c);
    }
  }

  /**
   * Picks a list by the item selected in component 14101: 14103 and 14104 fetch war records of
   * type 1 and 2, and 14105 reads the power list here. Power rows are City(-1) objects carrying an
   * alliance id, a name and their member nations in allies. city.level is taken from the reply,
   * and the result is {list, Integer result}.
   */
  public static Object[] fetchNationList(ScreenBuilder sb, City city, int count, int action)
  {
    if (sb == null) {
      return null;
    }
    GridMenu gm = sb.findComponent(14101);
    if (gm == null) {
      return null;
    }
    if (gm.selectedItem == null) {
      return null;
    }
    // Only 14105 falls through to the code below; other items return before it.
    switch (gm.selectedItem.getId()) {
    case 14103:
      return fetchWarRecords(city, 1, count, action);
    case 14104:
      return fetchWarRecords(city, 2, count, action);
    case 14105:
      break;
    default:
      return null;
    }
    if (city == null) {
      return null;
    }

    Packet sp = PacketFactory.queryPowerList(count, action);
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    int result = rp.readInt();
    if (result < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      return null;
    }

    // The reply's level byte comes before the row count and overwrites city.level.
    city.level = rp.readByte();

    byte cnt = rp.readByte();

    city.powerList = new Vector();
    for (int i = 0; i < cnt; i++) {
      City c = new City(-1);
      c.allianceId = rp.readInt();
      c.name = rp.readString();
      c.allies = new Vector();

      byte cnt2 = rp.readByte();
      for (int j = 0; j < cnt2; j++) {
        City n = new City(rp.readInt());
        n.name = rp.readString();
        n.level = rp.readByte();
        c.allies.addElement(n);
      }
      city.powerList.addElement(c);
    }
    Object[] ao = { city.powerList, new Integer(result) };

    return ao;
  }

  /**
   * Reads war records of type 1 or 2 into City(-1) rows with attacker, defender, war id, stakes
   * and the defender's answer. A true drill flag sets status 3, false sets 2, which describeBattle
   * uses. Type 1 results go to warListPrimary, type 2 to warListSecondary.
   */
  private static Object[] fetchWarRecords(City city, int type, int count, int start)
  {
    if (city == null) {
      return null;
    }

    Packet sp = PacketFactory.queryWarList(type, count, start);
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    int total = rp.readInt();
    if (total < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      return null;
    }

    byte cnt = rp.readByte();
    Vector li = new Vector();

    for (int i = 0; i < cnt; i++) {
      City c = new City(-1);
      c.timeText = rp.readString();
      c.attackerId = rp.readInt();
      c.attackerName = rp.readString();
      c.defenderId = rp.readInt();
      c.defenderName = rp.readString();
      c.warId = rp.readInt();
      c.betGems = rp.readInt();
      c.betSilver = rp.readInt();
      c.response = rp.readByte();
      // The drill flag picks status 3 for drills and 2 for other wars, which also decides whether
      // describeBattle prints the stakes line.
      boolean drill = rp.readBoolean();
      if (drill)
        c.status = 3;
      else {
        c.status = 2;
      }

      li.addElement(c);
    }
    // Other type values return the rows without storing them.
    if (type == 1)
      city.warListPrimary = li;
    else if (type == 2) {
      city.warListSecondary = li;
    }

    Object[] ao = { li, new Integer(total) };

    return ao;
  }

  /**
   * Returns the soldier at index from the last fetchSoldiers page, or null when none are loaded or
   * the index is out of range.
   */
  public final Piece getUnitAt(int id)
  {
    if ((this.soldiers == null) || (this.soldiers.isEmpty()))
      return null;
    if (StringUtil.isOutOfVectorRange(id, this.soldiers)) {
      return null;
    }
    return (Piece)this.soldiers.elementAt(id);
  }

  /**
   * Returns the general at index ln, or null when loadGenerals has not filled the array or ln is
   * outside it.
   */
  public final UnitInfo getGeneral(int ln) {
    if (this.generals == null) {
      return null;
    }
    if ((ln >= 0) && (ln < this.generals.length)) {
      return this.generals[ln];
    }
    return null;
  }

  /**
   * Falls back to a fixed text when there is no alliance name.
   */
  public final String getAllianceName() {
    if (StringUtil.isEmpty(this.allianceName)) {
      return "Kh\u00f4ng";
    }
    return this.allianceName;
  }

  /**
   * Falls back to a fixed text when there is no opponent name.
   */
  public final String getOpponentName() {
    if (StringUtil.isEmpty(this.opponentName)) {
      return "Kh\u00f4ng";
    }
    return this.opponentName;
  }

  /**
   * Time until battleEndTime, which readCurrentNation stores as an absolute time. Once the time
   * has passed, the text depends on whether an opponent name is set. Remaining minutes round up:
   * 125000 ms is 2 full minutes plus 5000 ms, shown as 3; exactly 120000 ms shows 2.
   */
  public final String getTimeLeft() {
    long remaining = this.battleEndTime - System.currentTimeMillis();
    if (remaining <= 0L) {
      if (this.opponentName != null)
        return "\u0110ang khai chi\u1ebfn";
      return "Kh\u00f4ng";
    }
    // Whole minutes; any remainder adds one below.
    int minutes = (int)(remaining / 60000L);
    if (remaining % 60000L > 0L) {
      minutes++;
    }

    String timeInfo = "D\u01b0 %U";
    timeInfo = GameUtil.fillPlaceholder(
                                                    timeInfo,
                                                    GameUtil.formatDuration(
                                                                minutes,
                                                                true));

    return timeInfo;
  }

  /**
   * Reads the overview of the player's nation into a new City, or returns null on failure. One int
   * after the name is skipped. The alliance name and rank are present only when the alliance id is
   * above 0, and the war block only when warId is not -1. The six resources and the orders count
   * come last.
   */
  public static City readCurrentNation() {
    Packet sp = PacketFactory.queryOverview();
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    int id = rp.readInt();
    City city = new City(id);
    city.name = rp.readString();
    // An int the reply carries at this position; it is read to keep the later fields aligned.
    rp.readInt();
    city.kingName = rp.readString();
    city.nationRank = rp.readByte();

    city.allianceId = rp.readLong();
    // With an id of 0 or less, the alliance name and rank are absent and keep the constructor
    // defaults.
    if (city.allianceId > 0L) {
      city.allianceName = rp.readString();
      city.rankIndex = rp.readByte();
    }

    city.military = rp.readInt();
    city.infoValue = rp.readInt();
    city.infoCount1 = rp.readShort();
    city.infoCount2 = rp.readShort();
    city.infoCount3 = rp.readShort();
    city.infoCount4 = rp.readShort();

    city.tradeScore = rp.readShort();

    city.stance = rp.readByte();
    city.warId = rp.readInt();
    // warId -1 means no war block follows.
    if (city.warId != -1) {
      city.opponentName = rp.readString();

      // The reply gives remaining milliseconds; adding the current time makes it an end time that
      // getTimeLeft compares against later.
      city.battleEndTime = rp.readLong() + System.currentTimeMillis();

      city.betGems = rp.readInt();
      city.betSilver = rp.readInt();
    }

    city.gold = rp.readInt();
    city.food = rp.readInt();
    city.copper = rp.readInt();
    city.wood = rp.readInt();
    city.stone = rp.readInt();
    city.iron = rp.readInt();

    city.orders = rp.readShort();
    return city;
  }

  /**
   * Fetches a page of soldiers for the map position in mapX and mapY. The reply gives a short
   * total and a byte row count, then rows with rank, note and online state. The rows replace
   * city.soldiers, and the result is {soldiers, Integer total}.
   */
  public static Object[] fetchSoldiers(City city, int page, int total)
  {
    if (city == null) {
      return null;
    }

    if (city == null) {
      return null;
    }

    // Sends this City's own mapX and mapY, which the constructor sets to 1 and -1.
    Packet sp = PacketFactory.querySoldiers(city.mapX,
                                              city.mapY, page,
                                              total);

    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }

    // Total first, then the count of rows on this page.
    short cn = rp.readShort();
    byte sz = rp.readByte();

    city.soldiers = new Vector();

    for (int i = 0; i < sz; i++) {
      Character ch = new Character();
      ch.setId(rp.readInt());
      ch.setName(rp.readString());
      ch.setLevel(rp.readByte());
      ch.setProfession(rp.readByte());
      ch.setGender(rp.readByte());
      ch.setRank(rp.readByte());
      ch.setNote(rp.readString());
      boolean online = rp.readBoolean();
      if (online)
        ch.setStatus(1);
      else {
        ch.lastOnline = rp.readInt();
      }
      city.soldiers.addElement(ch);
    }

    Object[] ao = { city.soldiers, new Integer(cn) };

    return ao;
  }

  /**
   * Answers one soldier request with the member's id, the decision and mapX. After the send it
   * marks the member with bit 64 and refreshes with 132; no reply is read.
   */
  public static void inviteMember(City city, Piece member, boolean accept, ScreenBuilder parent)
  {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (member == null) {
      return;
    }

    Packet sp = PacketFactory.answerSoldierRequest(member.getId(), accept,
                                                   city.mapX);

    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    // Same handled bit that handleJoinRequest and expelMember use.
    member.setFlag(true, 64);

    if (parent != null) {
      parent.refresh(132);
    }

    String sign = GameStrings.getText(66);
    if (accept)
      sign = "\u0110\u1ed3ng \u00fd";
    String message = "Th\u00e0nh c\u00f4ng y\u00eau c\u1ea7u %U!";
    message = GameUtil.fillPlaceholder(message, sign +
                                                  member.getName());

    ScreenBuilder.showMessage(message);
  }

  /**
   * Answers all soldier requests at once by sending id -1, then refreshes with 133.
   */
  public static void inviteAll(City city, boolean isAccept, ScreenBuilder parent) {
    if (!SessionCheck.isConnected()) {
      return;
    }

    // -1 stands for every pending request.
    Packet sp = PacketFactory.answerSoldierRequest(-1, isAccept,
                                                   city.mapX);

    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    if (parent != null) {
      parent.refresh(133);
    }

    String sign = GameStrings.getText(66);
    if (isAccept)
      sign = "\u0110\u1ed3ng \u00fd";
    String message = "T\u1ea5t c\u1ea3 th\u00e0nh c\u00f4ng %U y\u00eau c\u1ea7u!";
    message = GameUtil.fillPlaceholder(message, sign);

    ScreenBuilder.showMessage(message);
  }

  /**
   * Expels a soldier after confirmation, marks the member with bit 64 and refreshes with 132,
   * without reading a reply.
   */
  public static void expelFromArmy(Piece member, ScreenBuilder parent)
  {
    if (!SessionCheck.isConnected()) {
      return;
    }
    if (member == null) {
      return;
    }

    String info = GameUtil.fillPlaceholder(
                                                "Mi \u0111\u1ed3ng \u00fd k\u00edch ng\u01b0\u1eddi ch\u01a1i %U kh\u1ecfi qu\u00e2n \u0111\u1ed9i kh\u00f4ng\uff1f",
                                                ColorText.colorize(
                                                            "\u3010" +
                                                            member.getName() +
                                                            "\u3011",
                                                            65280));

    byte picked = ScreenBuilder.confirm("K\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i",
                                               info, 3);
    if (picked == 20) {
      return;
    }

    Packet sp = PacketFactory.expelSoldier(member.getId());
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    member.setFlag(true, 64);

    if (parent != null) {
      parent.refresh(132);
    }

    String message = "Th\u00e0nh c\u00f4ng k\u00edch ng\u01b0\u1eddi ch\u01a1i kh\u1ecfi qu\u00e2n \u0111\u1ed9i!";

    ScreenBuilder.showMessage(message);
  }

  /**
   * Sends an enlist request and reports it as sent; the result comes later.
   */
  public static void submitRequest() {
    Packet sp = PacketFactory.enlist();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    String message = "Th\u00e0nh c\u00f4ng xin l\u00e0m l\u00ednh, h\u00e3y \u0111\u1ee3i x\u1eed l\u00ed k\u1ebft qu\u1ea3!";

    ScreenBuilder.showMessage(message);
  }

  /**
   * One-shot load of the generals, guarded by bit 1048576. The bit is set before the request, so a
   * failed load is not retried until the bit is cleared. Each general is read by UnitInfo.read and
   * followed by a boolean that says whether its next-level data follows.
   */
  public static void loadGenerals(City city) {
    if (city == null) {
      return;
    }

    if (city.hasFlag(1048576)) {
      return;
    }

    // Set first, so a concurrent or repeated call during the load returns early.
    city.setFlag(true, 1048576);

    Packet sp = PacketFactory.queryGenerals();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    byte cn = rp.readByte();
    city.generals = new UnitInfo[cn];
    for (int i = 0; i < cn; i++) {
      city.generals[i] = UnitInfo.read(rp, false);
      // When true, the next-level record follows right after this general's record.
      boolean hasNext = rp.readBoolean();
      if (hasNext) {
        city.generals[i].nextLevel = UnitInfo.read(rp, true);
      }
    }
  }

  /**
   * Upgrades a general. After the reply, the hero's stats are replaced in place by those of its
   * nextLevel record, if it has one; the name stays. nextLevel is then cleared, and a new
   * next-level record is read when the reply's boolean says one follows. The screen refreshes with
   * 131.
   */
  public static void upgradeGeneral(City city, UnitInfo hero, ScreenBuilder parent) {
    if ((city == null) || (hero == null)) {
      return;
    }

    Packet sp = PacketFactory.upgradeGeneral(hero.id);
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    // old and hero are the same object, so the copies below change the hero that the screen shows.
    UnitInfo old = hero;
    if (old.nextLevel != null) {
      old.id = old.nextLevel.id;
      old.level = old.nextLevel.level;
      old.attack = old.nextLevel.attack;
      old.description = old.nextLevel.description;
      old.defense = old.nextLevel.defense;
      old.hp = old.nextLevel.hp;
      old.speed = old.nextLevel.speed;
      old.troops = old.nextLevel.troops;
      old.maxTroops = old.nextLevel.maxTroops;
      old.upgradeCost = old.nextLevel.upgradeCost;
      old.upgradeTime = old.nextLevel.upgradeTime;
      old.skill = old.nextLevel.skill;
      old.nextLevel = null;
    }

    // false leaves nextLevel null, since it was cleared above.
    boolean hasNext = rp.readBoolean();
    if (hasNext) {
      hero.nextLevel = UnitInfo.read(rp, true);
    }
    if (parent != null) {
      parent.refresh(131);
    }
    String message = "%U th\u0103ng c\u1ea5p th\u00e0nh c\u00f4ng!";
    message = GameUtil.fillPlaceholder(message, hero.name);

    ScreenBuilder.showMessage(message);
  }

  /**
   * Fetches a page of nations for map.mode into map.nationList. After the total and the row count,
   * the reply gives one military value and one orders value, and these are copied onto every row.
   * Rows carry level when mode <= 0 and buildLevel otherwise. Returns {list, Integer total}.
   */
  public static Object[] fetchCityList(City map, int count, int start) {
    if (map == null) {
      return null;
    }

    Packet sp = PacketFactory.queryCityList(map.mode, (short)count, start);
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null)
      return null;
    int result = rp.readInt();
    if (result < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      return null;
    }
    int total = result;
    byte cnt = rp.readByte();

    // A single value for the whole page, read before the rows and applied to each one.
    int military = rp.readInt();

    byte orders = rp.readByte();

    Vector li = new Vector();
    for (int i = 0; i < cnt; i++) {
      City c = new City(-1);
      c.nationId = rp.readInt();
      c.name = rp.readString();
      if (map.mode <= 0) {
        c.level = rp.readByte();
      } else {
        c.buildLevel = rp.readByte();
      }
      // Every row shows the same military and orders values, those of the requesting nation.
      c.military = military;
      c.orders = (short)orders;
      li.addElement(c);
    }

    map.nationList = li;

    Object[] ao = { li, new Integer(total) };
    return ao;
  }

  /**
   * Like fetchCityList but for war targets, with a different field order: total, military, orders
   * and the gold cost all come before the row count. The gold cost is copied onto each row, and
   * warNotice is read after the rows.
   */
  public static Object[] fetchCityListWithTax(City map, int count, int goal)
  {
    if (map == null) {
      return null;
    }

    Packet sp = PacketFactory.queryWarTargets(map.mode, (short)count, goal);
    if (!PacketFactory.sendRequest(sp)) {
      return null;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return null;
    }
    int result = rp.readInt();
    if (result < 0) {
      String message = rp.readString();
      ScreenBuilder.showError(message);
      return null;
    }
    int total = result;
    // Read before the count, unlike fetchCityList, which reads the count first.
    int military = rp.readInt();
    byte orders = rp.readByte();
    int goldCost = rp.readInt();
    byte cnt = rp.readByte();

    Vector li = new Vector();
    for (int i = 0; i < cnt; i++) {
      City c = new City(-1);
      c.nationId = rp.readInt();
      c.name = rp.readString();
      if (map.mode <= 0) {
        c.level = rp.readByte();
      } else {
        c.buildLevel = rp.readByte();
      }
      c.military = military;
      c.orders = (short)orders;
      c.warGoldCost = goldCost;
      li.addElement(c);
    }

    map.nationList = li;
    // Read after all rows; createWar later shows this text from the panel's nation.
    map.warNotice = rp.readString();
    Object[] ao = { li, new Integer(total) };
    return ao;
  }

  /**
   * Declares war on target. The confirm shows the target's military and orders values. A real war
   * also asks for stakes through warFundsPrompt and rejects any negative amount, while a drill
   * sends 0 and 0. Success is reported once the request is sent.
   */
  public static boolean startWar(City target, boolean isTraining) {
    if (target == null) {
      return false;
    }
    String mark = "Ch\u00ednh th\u1ee9c tuy\u00ean chi\u1ebfn";
    if (isTraining)
      mark = "Di\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn";
    String info = GameUtil.fillPlaceholders(
                                                "C\u1ea7n ti\u00eau hao /cFFFF00\u0111i\u1ec3m qu\u00e2n l\u1ef1c %U/p\n C\u1ea7n ti\u00eau hao/cFFFF00Ch\u1ec9 L\u1ec7nh Th\u01b0 %U/p\nMi \u0111\u1ed3ng \u00fd g\u1eedi qu\u1ed1c gia/cFFFF00[%U]/p %U kh\u00f4ng\uff1f",
                                                new String[] { target.military +
                                                              "", target.orders +
                                                              "", target.name,
                                                              mark });

    byte picked = ScreenBuilder.confirm("Qu\u1ed1c gia tuy\u00ean chi\u1ebfn",
                                               info, 3);

    if (picked == 20) {
      return false;
    }

    // Both stay 0 for a drill.
    int gold = 0;
    int silver = 0;
    if (!isTraining) {
      PromptForm f = PromptForm.warFundsPrompt();
      Packet data = PromptForm.show(f);
      if (data == null) {
        return false;
      }
      gold = data.readInt();

      silver = data.readInt();
      // Zero is allowed; only negative stakes are refused.
      if ((gold < 0) || (silver < 0)) {
        ScreenBuilder.showMessage("Ti\u1ec1n qu\u1ed1c chi\u1ebfn kh\u00f4ng nh\u1ecf h\u01a1n 0");
        return false;
      }
    }

    Packet sp = PacketFactory.declareWar(target.nationId, gold,
                                                   silver, isTraining);
    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    ScreenBuilder.showMessage(isTraining ? "Tuy\u00ean chi\u1ebfn di\u1ec5n t\u1eadp th\u00e0nh c\u00f4ng"
                                  : "Tuy\u00ean chi\u1ebfn ch\u00ednh th\u1ee9c th\u00e0nh c\u00f4ng");

    return true;
  }

  /**
   * Declares war on city as a real war with stakes. After the reply it finds screen 79 in mode 0
   * and its paginator's nation, reads the core fields into that nation when the reply says they
   * follow, and uses up slot row 9 (the tenth slot). It then refreshes that screen. It returns
   * false when the screen, paginator or nation is missing, even though the request was already
   * sent.
   */
  public static boolean startCampaign(City city) {
    if (city == null) {
      return false;
    }

    String info = "C\u1ea7n ti\u00eau hao:/cFFFF00 \u0110i\u1ec3m qu\u00e2n l\u1ef1c%U/p\n C\u1ea7n ti\u00eau hao:/cFFFF00V\u00e0ng qu\u1ed1c kh\u1ed1%U/p\n C\u1ea7n ti\u00eau hao:/cFFFF00 Th\u01b0 ch\u1ec9 l\u1ec7nh%U/p\n B\u1ea1n s\u1ebd ch\u1ecdn/cFFFF00\u3010%U\u3011/p\uff1f";

    info = GameUtil.fillPlaceholders(
                                                info,
                                                new String[] { city.military +
                                                              "", city.warGoldCost +
                                                              "", city.orders +
                                                              "", city.name });

    byte picked = ScreenBuilder.confirm("Qu\u1ed1c gia tuy\u00ean chi\u1ebfn",
                                               info, 3);

    if (picked == 20) {
      return false;
    }

    PromptForm f = PromptForm.warFundsPrompt();
    Packet data = PromptForm.show(f);
    if (data == null) {
      return false;
    }
    int gold = data.readInt();

    int silver = data.readInt();
    if ((gold >= 0) && (silver >= 0)) {
      Packet sp = PacketFactory.declareWarOnTarget(city.nationId, gold,
                                                     silver, false);
      if (!PacketFactory.sendRequest(sp)) {
        return false;
      }

      Packet rp = PacketFactory.receiveResponse();
      if (rp == null) {
        return false;
      }

      boolean issued = rp.readBoolean();

      // The state lands in the nation held by this screen, not in the city argument.
      ScreenBuilder dlg = ScreenBuilder.findScreen(79, 0);
      if (dlg == null) {
        return false;
      }
      Paginator panel = dlg.getPaginator();
      if (panel == null) {
        return false;
      }
      City target = panel.getNation();
      if (target == null) {
        return false;
      }
      if (issued) {
        readCoreStats(target, rp);
      }
      panel.setNation(target);

      // Row 9 is used up only if a type-2 nation message listed it for this nation.
      if (target.slots != null && target.slots[9][1] != null) {
        target.slots[9][0] = new Boolean(true);
        target.slots[9][1] = new Integer(
                                         ((Integer)target.slots[9][1])
                                         .intValue() - 1);
      }

      ScreenBuilder.refreshNationScreen(dlg, target, true);

      ScreenBuilder.showMessage("Tuy\u00ean chi\u1ebfn ch\u00ednh th\u1ee9c th\u00e0nh c\u00f4ng");

      return true;
    }

    ScreenBuilder.showMessage("Ti\u1ec1n qu\u1ed1c chi\u1ebfn kh\u00f4ng nh\u1ecf h\u01a1n 0");
    return false;
  }

  /**
   * Shows a received war invitation. The reply gives the sender's id, name, level (shown as the
   * byte + 1), stakes and a drill flag. The menu offers values -1, 30100, 30101 and 30102, whose
   * accept and refuse wording depends on the drill flag, and the sender's id is stored as the
   * paginator's targetId for ActionHandler.
   */
  public static void showInvitation() {
    if (!SessionCheck.isConnected()) {
      return;
    }

    Packet sp = PacketFactory.queryWarInvitation();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    int from = rp.readInt();
    String fromName = rp.readString();
    // Level arrives zero-based and is shown one higher.
    int level = rp.readByte() + 1;
    int gold = rp.readInt();
    int silver = rp.readInt();
    boolean isTraining = rp.readBoolean();

    String str = "";

    if (isTraining) {
      str = str + GameUtil.fillPlaceholders(
                                                 "%U (C\u1ea5p %U) m\u1eddi qu\u1ed1c gia mi v\u00e0o di\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn.\nDi\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn ch\u1ec9 d\u00f9ng \u0111\u1ec3 di\u1ec5n luy\u1ec7n, kh\u00f4ng t\u1ed1n t\u00e0i nguy\u00ean v\u00e0 ki\u1ebfn tr\u00fac.",
                                                 new String[] { fromName,
                                                               level + "" });
    }
    else {
      str = str + GameUtil.fillPlaceholders(
                                                 "%U (C\u1ea5p %U) tuy\u00ean chi\u1ebfn v\u1edbi mi: \nTi\u1ec1n qu\u1ed1c chi\u1ebfn: /cFFFF00%U/p  /cc45712%U/p\nMi c\u00f3 th\u1ec3 ch\u1ecdn chi ti\u1ec1n qu\u1ed1c chi\u1ebfn b\u1eb1ng \u0111\u1ecbch, qu\u1ed1c chi\u1ebfn th\u1eafng c\u00f3 th\u1ec3 nh\u1eadn v\u1ec1 to\u00e0n b\u1ed9 ti\u1ec1n qu\u1ed1c chi\u1ebfn.\n N\u1ebfu mi t\u1eeb ch\u1ed1i chi, sau khi qu\u1ed1c chi\u1ebfn th\u1eafng l\u1ee3i c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c ti\u1ec1n qu\u1ed1c chi\u1ebfn c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, ti\u1ec1n chi\u1ebfn tranh tr\u1eeb v\u00e0o qu\u1ed1c kh\u1ed1.\n Nh\u01b0ng n\u1ebfu qu\u1ed1c chi\u1ebfn th\u1ea5t b\u1ea1i, qu\u1ed1c gia mi s\u1ebd b\u1ecb tr\u1eebng ph\u1ea1t: \n 1. Ki\u1ebfn tr\u00fac b\u1ea5t k\u00ec b\u1ecb gi\u00e1ng 1 c\u1ea5p \n 2. Nh\u1eadn c\u1ea3nh c\u00e1o c\u1ee7a \u0111\u1ed1i th\u1ee7 , k\u00e9o d\u00e0i 8 ti\u1ebfng \n 3. Qu\u00e2n l\u1ef1c gi\u1ea3m 50%, \u0111\u1ed9 ph\u1ed3n vinh gi\u1ea3m 30% m\u1ee9c t\u1ed1i \u0111a c\u1ee7a c\u1ea5p hi\u1ec7n t\u1ea1i\n 4. M\u1ea5t 15% ti\u1ec1n v\u00e0 v\u1eadt li\u1ec7u qu\u1ed1c kh\u1ed1",
                                                 new String[] { fromName,
                                                               level + "",
                                                               "KNB" + gold,
                                                               "B\u1ea1c" +
                                                               silver });
    }

    Vector names = new Vector();
    Vector values = new Vector();
    StringUtil.addOption(names,
                               GameStrings.getText(4), values,
                               -1);
    StringUtil.addOption(names,
                               GameStrings.getText(10), values,
                               30100);

    // The labels differ for drills, but the values 30101 and 30102 are the same in both cases.
    StringUtil.addOption(names, isTraining ? "\u0110\u1ed3ng \u00fd l\u1eddi m\u1eddi" : "\u0110\u1ed3ng \u00fd chi ti\u1ec1n", values, 30101);
    StringUtil.addOption(names, isTraining ? "T\u1eeb ch\u1ed1i l\u1eddi m\u1eddi" : "T\u1eeb ch\u1ed1i chi ti\u1ec1n", values, 30102);

    ScreenBuilder dlg = ScreenBuilder.openMenuWithText(str,
                                                 StringUtil.toStringArray(names),
                                                 values,
                                                 ActionHandler.getInstance(),
                                                 (byte)20,
                                                 null);

    // The sender's id travels with the menu through its paginator.
    Paginator.from(dlg).targetId = from;
  }

  /**
   * Sends the answer to a war stake request; result 1 and 2 each show their own confirmation
   * message, and any other value sends without a message.
   */
  public static void showRequestResult(int result) {
    if (!SessionCheck.isConnected()) {
      return;
    }

    Packet sp = PacketFactory.answerWarFunds(result);
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    if (result == 1) {
      ScreenBuilder.showMessage("Th\u00e0nh c\u00f4ng \u0111\u1ed3ng \u00fd chi ti\u1ec1n qu\u1ed1c chi\u1ebfn");
    } else if (result == 2) {
      ScreenBuilder.showMessage("Th\u00e0nh c\u00f4ng t\u1eeb ch\u1ed1i chi ti\u1ec1n qu\u1ed1c chi\u1ebfn");
    }
  }

  /**
   * Shows the punishment menu after a won war. A new City holds the loser's id, name and remaining
   * time, the building choices as byte[]{index, count} in buildings, and the penalty options as
   * {Byte level, name}. The menu offers -1 and 30106, and the City is attached to the paginator
   * for executePunishment.
   */
  public static void showPunishment() {
    if (!SessionCheck.isConnected())
      return;

    Packet sp = PacketFactory.queryPunishment();
    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    int id = rp.readInt();
    City city = new City(id);
    city.name = rp.readString();
    // Read as an int here, though readNationData reads remainingTime as a long.
    city.remainingTime = rp.readInt();

    byte cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      byte index = rp.readByte();
      byte count = rp.readByte();
      // This City's buildings hold byte pairs, which executePunishment reads as byte[].
      city.buildings.addElement(new byte[] { index, count });
    }

    // Each option is {Byte level, String name}; executePunishment sends the level.
    city.penaltyOptions = new Vector();
    cnt = rp.readByte();
    for (int i = 0; i < cnt; i++) {
      byte level = rp.readByte();
      String name = rp.readString();
      city.penaltyOptions.addElement(new Object[] { new Byte(level), name });
    }

    Vector names = new Vector();
    Vector values = new Vector();
    StringUtil.addOption(names,
                               GameStrings.getText(4), values,
                               -1);
    StringUtil.addOption(names,
                               "Th\u1ef1c hi\u1ec7n tr\u1eebng ph\u1ea1t", values,
                               30106);

    String info = GameUtil.fillPlaceholders(
                                                "Mi c\u00f3 th\u1ec3 tr\u1eebng ph\u1ea1t [%U] : \n1.Gi\u1ea3m 1 c\u1ea5p ki\u1ebfn tr\u00fac c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng\n2.G\u1eedi c\u1ea3nh c\u00e1o t\u1edbi m\u1ecdi ng\u01b0\u1eddi d\u00e2n c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, th\u00f4ng tin b\u1ea3o l\u01b0u 48 ti\u1ebfng \n3.Gi\u1ea3m 50% qu\u00e2n l\u1ef1c c\u1ee7a \u0111\u1ecbch, gi\u1ea3m 30% \u0111\u1ed9 ph\u1ed3n vinh t\u1ed1i \u0111a c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng \n4.\u0110o\u1ea1t 15% ti\u1ec1n v\u00e0 v\u1eadt li\u1ec7u qu\u1ed1c kh\u1ed1\nTrong 2h sau khi qu\u1ed1c chi\u1ebfn k\u1ebft th\u00fac h\u00e3y ch\u1ecdn l\u1ef1a tr\u1eebng ph\u1ea1t, n\u1ebfu kh\u00f4ng s\u1ebd coi l\u00e0 h\u1ee7y b\u1ecf.\n(Th\u1eddi gian c\u00f3 hi\u1ec7u l\u1ef1c c\u00f2n l\u1ea1i %U)",
                                                new String[] { city.name,
                                                              GameUtil.formatDuration(
                                                                                      (int)city.remainingTime,
                                                                                      true) });

    ScreenBuilder dlg = ScreenBuilder.openMenuWithText(info,
                                                 StringUtil.toStringArray(names),
                                                 values,
                                                 ActionHandler.getInstance(),
                                                 (byte)22,
                                                 null);

    Paginator.from(dlg).setNation(city);
  }

  /**
   * Sends the chosen punishment. The prompt returns two indexes. The first picks a building pair,
   * whose index byte is sent, and the second a penalty option, whose level is sent. An index out
   * of range leaves the matching value at 0.
   */
  public static void executePunishment(City city) {
    if (city == null) {
      return;
    }
    byte decrease = 0;
    byte item = 0;

    PromptForm f = PromptForm.punishmentPrompt(city);
    Packet data = PromptForm.show(f);
    if (data == null) {
      return;
    }

    int buildingChoice = data.readInt();

    int penaltyChoice = data.readInt();

    // An index outside the list leaves decrease at 0 rather than stopping.
    if (!StringUtil.isOutOfVectorRange(buildingChoice, city.buildings)) {
      byte[] ba = (byte[])city.buildings.elementAt(buildingChoice);

      decrease = ba[0];
    }

    // Same for the penalty choice: out of range sends 0.
    if (!StringUtil.isOutOfVectorRange(penaltyChoice, city.penaltyOptions)) {
      Object[] od = (Object[])city.penaltyOptions.elementAt(penaltyChoice);
      item = ((Byte)od[0]).byteValue();
    }

    Packet sp = PacketFactory.punish(city.nationId, decrease, item);

    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    ScreenBuilder.showMessage("Th\u1ef1c hi\u1ec7n tr\u1eebng ph\u1ea1t th\u00e0nh c\u00f4ng!");
  }

  /**
   * Describes status. 0, 1 and 4 have fixed texts. 2 and 3 list the war type, both sides with this
   * nation first when it attacks, and the time; only 2 adds the stakes and the defender's answer.
   * Any other value gives "".
   */
  public final String describeStatus()
  {
    String tmp = "";
    switch (this.status) {
    case 0:
      tmp = "V\u00e0 kh\u00f4ng tham gia qu\u1ed1c chi\u1ebfn n\u00e0o ";
      break;
    case 1:
      tmp = "Trong qu\u1ed1c chi\u1ebfn b\u1ecb \u0111\u00e1nh b\u1ea1i, \u1edf v\u00e0o tr\u1ea1ng th\u00e1i h\u1ec7 th\u1ed1ng b\u1ea3o v\u1ec7, t\u1ea1m kh\u00f4ng b\u1ecb t\u1ea5n c\u00f4ng.";
      break;
    case 2:
    case 3:
      if (this.status == 2)
        tmp = tmp + "H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Ch\u00ednh th\u1ee9c\n";
      else if (this.status == 3) {
        tmp = tmp + " H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Di\u1ec5n t\u1eadp\n";
      }

      // The attacker's name is always printed first, so the order swaps with isAttacker.
      if (this.isAttacker)
        tmp = tmp +
          GameUtil.fillPlaceholders("%U(C\u00f4ng)\nvs\n%U(Th\u1ee7)\n",
                                                  new String[] { this.name,
                                                                this.opponentName });
      else {
        tmp = tmp +
          GameUtil.fillPlaceholders("%U(C\u00f4ng)\nvs\n%U(Th\u1ee7)\n",
                                                  new String[] { this.opponentName,
                                                                this.name });
      }

      tmp = tmp +
        GameUtil.fillPlaceholder("Th\u1eddi gian: %U\n",
                                               this.timeText);

      // Drills (status 3) have no stakes line.
      if (this.status == 2) {
        tmp = tmp +
          GameUtil.fillPlaceholders(
                                                  "Ti\u1ec1n \u0111\u1eb7t c\u1ecdc: /cFFFF00%U/p  /cc45712%U/p\nB\u00ean th\u1ee7 \u1ee9ng \u0111\u00e1p: %U",
                                                  new String[] { "KNB" +
                                                                this.betGems,
                                                                "B\u1ea1c" +
                                                                this.betSilver,
                                                                describeSettlement(this.response) });
      }

      break;
    case 4:
      tmp = "Qu\u1ed1c gia n\u00e0y trong tr\u1ea1ng th\u00e1i \u0111ang y\u00eau c\u1ea7u ";
      break;
    default:
      break;
    }

    return tmp;
  }

  /**
   * Rank-1 boost of prosperity by orders. The prompt's quantity must lie in 10 to 100 inclusive,
   * so 9 and 101 are refused, and it fits the byte sent. When the reply's boolean is true, the
   * core fields and a short percentage follow; otherwise the message shows 0. mark selects slot
   * row mark - 1 to use up.
   */
  public final boolean addProsperity(byte mark)
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    PromptForm f = PromptForm.prosperityPrompt();
    Packet data = PromptForm.show(f);
    if (data == null) {
      return false;
    }

    int quantity = data.readInt();
    // Checked locally before anything is sent.
    if ((quantity < 10) || (quantity > 100)) {
      ScreenBuilder.showMessage(
                                      "Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng Ch\u1ec9 L\u1ec7nh Th\u01b0 trong kho\u1ea3ng 10-100.");

      return false;
    }

    // The range check above keeps the value within byte range.
    Packet sp = PacketFactory.boostProsperity((byte)quantity);

    if (!PacketFactory.sendRequest(sp)) {
      return false;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return false;
    }

    boolean issued = rp.readBoolean();
    short value = 0;
    if (issued) {
      readCoreStats(this, rp);

      // The percentage follows the core fields, so it must be read after readCoreStats.
      value = rp.readShort();
    }
    // Slot index is mark - 1. It is used up only when a type-2 nation message listed it.
    int index = mark - 1;
    if (this.slots != null && this.slots[index][1] != null) {
      this.slots[index][0] = new Boolean(true);
      this.slots[index][1] = new Integer(
                                         ((Integer)this.slots[index][1])
                                         .intValue() - 1);
    }

    ScreenBuilder.showMessage(
                                    GameUtil.fillPlaceholder("Mi \u0111\u00e3 d\u00f9ng l\u1ec7nh \u201cT\u0103ng Ph\u1ed3n Vinh\u201c th\u00e0nh c\u00f4ng. Qu\u1ed1c gia th\u00f4ng qua nhi\u1ec7m v\u1ee5 c\u00f3 th\u1ec3 t\u0103ng \u0111\u1ed9 Ph\u1ed3n Vinh nh\u1eadn \u0111\u01b0\u1ee3c /c00FF00%U%/p. Hi\u1ec7u \u1ee9ng t\u0103ng duy tr\u00ec 24 gi\u1edd.",
                                                             value +
                                                             ""));

    return true;
  }

  /**
   * Rank-1 entry to the war screen. A fresh City for this nation is refreshed unless its id is
   * invalid, and the nation screen opens in mode 3. Then the warNotice of the nation held by
   * screen 79 in mode 3 is shown. It returns true once the screen is opened, whether or not the
   * refresh worked.
   */
  public final boolean createWar()
  {
    if (!SessionCheck.isConnected()) {
      return false;
    }

    if (!isRulerUnit(AccountManager.player)) {
      ScreenBuilder.showMessage(
                                      "Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
      return false;
    }

    // A separate City is used, so this object's own fields are not overwritten by the refresh.
    City city = new City(this.nationId);
    if (!city.isInvalid()) {
      refreshInfo(city, (byte) 0);
    }

    ScreenBuilder.openNationScreen(city, (byte)3);

    ScreenBuilder screenBuilder = ScreenBuilder.findScreen(79, 3);
    if (screenBuilder != null) {
      Paginator panel = screenBuilder.getPaginator();
      if (panel != null) {
        City target = panel.getNation();
        if (target != null) {
          // The nation stored in this screen's paginator supplies the notice text.
          ScreenBuilder.showMessage(target.warNotice);
        }
      }
    }
    return true;
  }

  /**
   * Describes a war-record row from fetchWarRecords, using its stored attacker and defender names
   * rather than isAttacker. Only status 2 adds the stakes and the defender's answer; other status
   * values give no type line.
   */
  public final String describeBattle() {
    String tmp = "";

    if (this.status == 2)
      tmp = tmp + "H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Ch\u00ednh th\u1ee9c\n";
    else if (this.status == 3)
      tmp = tmp + " H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Di\u1ec5n t\u1eadp\n";
    tmp = tmp +
      GameUtil.fillPlaceholders("%U(C\u00f4ng)\nvs\n%U(Th\u1ee7)\n",
                                              new String[] { this.attackerName,
                                                            this.defenderName });
    tmp = tmp +
      GameUtil.fillPlaceholder("Th\u1eddi gian: %U\n",
                                             this.timeText);

    if (this.status == 2) {
      tmp = tmp +
        GameUtil.fillPlaceholders(
                                                "Ti\u1ec1n qu\u1ed1c chi\u1ebfn: /cFFFF00%U/p  /cc45712%U/p\nB\u00ean th\u1ee7 \u1ee9ng \u0111\u00e1p: %U",
                                                new String[] { "KNB" +
                                                              this.betGems,
                                                              "B\u1ea1c" +
                                                              this.betSilver,
                                                              describeSettlement(this.response) });
    }

    return tmp;
  }

  /**
   * Resource texts go through StringUtil.formatNumber with style 1; the getters below do the same
   * for the other stocks and stakes.
   */
  public final String getGoldText() {
    return StringUtil.formatNumber(this.gold, 1);
  }

  public final String getFoodText() {
    return StringUtil.formatNumber(this.food, 1);
  }

  public final String getCopperText() {
    return StringUtil.formatNumber(this.copper, 1);
  }

  public final String getWoodText() {
    return StringUtil.formatNumber(this.wood, 1);
  }

  public final String getStoneText() {
    return StringUtil.formatNumber(this.stone, 1);
  }

  public final String getIronText() {
    return StringUtil.formatNumber(this.iron, 1);
  }

  public final String getBetGemsText() {
    return StringUtil.formatNumber(this.betGems, 1);
  }

  public final String getBetSilverText() {
    return StringUtil.formatNumber(this.betSilver, 1);
  }

  /**
   * Stored levels are zero-based, so level 0 returns 1.
   */
  public final int getLevelNumber() {
    return this.level + 1;
  }

  /**
   * Claims a release reward with request 15074, which has no body. A negative result shows the
   * reply's text. Otherwise the positive amounts of ingots, bound ingots and silver are added to
   * the player and listed, and the reply's reward text is appended before the message is shown.
   */
  public static void sendRelease() {
    Player2 player = AccountManager.player;
    if (player == null) {
      return;
    }

    // A bare request; the server identifies the player.
    Packet sp = new Packet(15074);

    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    byte result = rp.readByte();
    if (result < 0) {
      String label = rp.readString();
      ScreenBuilder.showMessage(label);
      return;
    }

    StringBuffer buff = new StringBuffer();

    int ingots = rp.readInt();
    int boundIngots = rp.readInt();
    int silver = rp.readInt();

    // Only positive amounts are added and listed; zero or negative ones are skipped.
    if (ingots > 0) {
      player.ingots += ingots;
      buff.append(ingots + Piece.currencyName(11));
    }

    if (boundIngots > 0) {
      player.boundIngots += boundIngots;
      buff.append(boundIngots + Piece.currencyName(12));
    }

    if (silver > 0) {
      player.silver += silver;
      buff.append(silver + Piece.currencyName(13));
    }

    // The reward text is read last, after the three amounts.
    buff.append(PacketFactory.readRewardText(rp, -1));

    ScreenBuilder.showMessage(buff.toString());
  }

  /**
   * Opens a card view for a stored item. itm is cast to ShopItem and its storage id is sent with
   * request 15075. A negative result shows the reply's text; otherwise a Card2 is read and
   * initialised from the reply and shown.
   */
  public static void openCardDetail(Item2 itm) {
    if (itm == null) {
      return;
    }

    Packet sp = new Packet(15075);

    // The cast assumes a stored item, such as one loaded by loadStorage.
    sp.writeLong(((ShopItem)itm).storageId);

    if (!PacketFactory.sendRequest(sp)) {
      return;
    }

    Packet rp = PacketFactory.receiveResponse();
    if (rp == null) {
      return;
    }

    byte result = rp.readByte();
    if (result < 0) {
      String label = rp.readString();
      ScreenBuilder.showMessage(label);
      return;
    }

    Card2 card = new Card2(null);
    Card2.read(rp, card);
    card.init();

    ScreenBuilder.openCardView(card, null, (byte)6);
  }

  // Activation cost: { currency type, amount }.
  public static int[] defaults;
  /**
   * Bit set behind setFlag and hasFlag; each bit is a single-bit value as listed at setFlag.
   */
  private int mFlags;
  public Player2 owner;
  /**
   * Picks the row layout in fetchAllyList and fetchCityList: mode <= 0 rows carry level, others
   * buildLevel.
   */
  public byte mode = 0;
  /**
   * 3 switches fetchMemberPage to the drill query and the brief member layout.
   */
  public byte kind = 0;
  public byte variant = 0;
  /**
   * Rows of {Boolean, Integer} indexed by slot id - 1; null until a type-2 nation message, and
   * rows it did not list stay null.
   */
  public Object[][] slots = null;
  /**
   * int[13] entries from readSlotValues, except in the City built by showPunishment, where entries
   * are byte pairs.
   */
  public Vector buildings = new Vector();
  public short version = 0;
  public int nationId;
  public String name = null;
  public String kingName = "";
  private long remainingTime;
  /**
   * Starts at 2 until a nation message, activate, loadRelations or fetchWarRecords sets it.
   */
  private byte status = 2;
  /**
   * Zero-based; displays add 1.
   */
  public byte level = 0;
  public int prestige = 0;
  public int requiredProsperity = 0;
  public int military = 0;
  public int capacity = 500;
  private int maxPopulation = 0;
  public int progress = 0;
  public int baseLevel = 1;
  public int score = 0;
  public int barrenLand = 0;
  public short buildCost = 0;
  public short orders = 0;
  public boolean isClosed;
  public byte kingRank;
  private int warGoldCost;
  private String warNotice;
  public int gold;
  public int food;
  public int copper;
  public int wood;
  public int stone;
  public int iron;
  public int locationId;
  public int entryFeeGold;
  public int entryFeeSilver;
  public boolean highlighted;
  public String listNote;
  public String announcement;
  public Vector members;
  public Vector nationList;
  public Vector bonuses;
  public Vector penalties;
  /**
   * Integer id mapped to Piece, rebuilt by fetchRecords and set to null by reset.
   */
  public Hashtable memberMap;
  public Vector provinces;
  public Vector policies;
  /**
   * Policy ids captured at the last load or assignTask, compared by policiesUnchanged.
   */
  private Vector policySnapshot;
  public long allianceId;
  public String allianceName;
  public int rankIndex;
  /**
   * Level byte for list rows in the non-zero modes, returned by resolveLevel.
   */
  private byte buildLevel;
  public int techPoints;
  public int techPointsMax;
  public boolean openToJoin;
  /**
   * -1 means unlimited in isWithinLimit; set from the storage reply.
   */
  public int slotLimit;
  /**
   * Stored items, null until loadStorage succeeds.
   */
  private Vector inventory;
  /**
   * The A tables are filled once by loadStaticTables; the B tables are appended by loadTables.
   */
  private Vector textTablesA;
  private Vector valueTablesA;
  private Vector textTablesB;
  private Vector valueTablesB;
  public short tradeScore;
  public byte stance;
  public String progressText;
  public int nationRank;
  public int infoValue;
  public int infoCount1;
  public int infoCount2;
  public int infoCount3;
  public int infoCount4;
  public int warId;
  public String opponentName;
  /**
   * Absolute end time in milliseconds, set by readCurrentNation.
   */
  private long battleEndTime;
  private boolean isAttacker;
  private int betGems;
  private int betSilver;
  /**
   * Defender's answer byte, turned into text by describeSettlement.
   */
  private byte response;
  /**
   * Filled once by loadGenerals; getGeneral checks bounds against it.
   */
  private UnitInfo[] generals;
  private Vector soldiers;
  /**
   * Sent by fetchSoldiers, and mapX alone by the soldier answer requests.
   */
  public byte mapX;
  public byte mapY;
  /**
   * Power members and pending entries from loadRelations, told apart by bits 8388608 and 4194304.
   */
  public Vector allies;
  public Vector warListPrimary;
  public int attackerId;
  public String attackerName;
  public int defenderId;
  public String defenderName;
  public String timeText;
  public Vector warListSecondary;
  public Vector powerList;
  public Vector penaltyOptions;
  public Vector memberRanking;
  public Vector warRanking;
  public Vector nationRanking;
}

/*
 * Holds a client-side model of one nation, plus the static request helpers that read and change
 * that nation on the server. Nearly every action follows one pattern: check the connection, check
 * the acting player's grade, confirm or collect input through a dialog, and send with
 * PacketFactory.sendSimple. It then takes the reply from PacketFactory.getCurrentRequest and
 * copies its fields into a Nation or into ActionDispatcher2.player. Replies are read strictly by
 * position, so each read sequence must match the server's field order exactly. Shared state lives
 * in the flag bits, the buildingData cost rows, perkSlots, the mission snapshot and the alliance
 * lists.
 */
package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Nation object plays several roles: the player's own nation, a nation opened by id, or a light
 * list row. List rows are created with id -1 or with an id read from a reply, and they fill only
 * the few fields that their list shows, such as name and level.
 */
public final class Nation {

    /**
     * Selects the list variant in fetchNations, fetchTargets and fetchRivals. At 0 or below, each
     * row carries a level byte; above 0, it carries a levelLimit byte, which getTierValue then
     * returns as it is.
     */
    public byte type = 0;
    /**
     * List mode passed to PacketFactory.memberList. The value 3 makes fetchMembers request the
     * troop list instead and parse the shorter troop row layout.
     */
    public byte mode = 0;
    /**
     * Passed unchanged to PacketFactory.memberList by fetchMembers together with mode.
     */
    public byte formation = 0;

    /**
     * Builds a new ten-element array holding 1 to 10 on every call. Its length is what sizes the
     * perkSlots table when readFrom handles event 2.
     */
    public static byte[] sequence() {
        return new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    }

    /**
     * Maps index i to i + 1 for indexes 0 to 9, so byteAt(3) is 4. Any index that
     * MathUtil.isOutOfRange rejects for the array, such as 10 or -1, returns 0 instead.
     */
    public final byte byteAt(int i) {
        final byte[] values = sequence();
        if (MathUtil.isOutOfRange(i, values)) {
            return 0;
        }
        return values[i];
    }

    /**
     * Stays null until a readFrom event 2 reply arrives; after that it has one row per sequence()
     * entry, indexed by the server slot number minus one. useDecree and boostProsperity decrement
     * row type - 1, and declareWarOn decrements row 9. Each does so only when that row's count is
     * non-null.
     */
    public Object[][] perkSlots = null;

    /**
     * Holds one int[13] per building, created by readFrom event 1: [0] type, [1] level. readLevel
     * then fills [2] gold, [3] copper, [4] wood, [5] stone, [6] iron, [7] land, [8] the zero-based
     * nation level required and [9] prestige for the next level. The loser nation built by
     * showPunishment stores byte[2] pairs here instead.
     */
    public Vector buildingData = new Vector();

    public short code = 0;

    public int nationId;

    public String name = null;

    public String title = "";

    /**
     * Event 0 of readFrom stores a long timestamp here. showPunishment reuses the field for the
     * remaining punishment time, which it formats with ScreenUtil.formatDuration.
     */
    private long startTime;

    /**
     * Starts at 2. Values 0 to 4 select the text in getWarStatusText. States 2 and 3 come with
     * opponent details in loadAlliance, 4 marks a pending alliance applicant row, and activate
     * sets 1 on the current nation after success.
     */
    private byte warState = 2;

    /**
     * Zero-based: every display adds one, so a stored 4 appears as level 5. levelLimit, by
     * contrast, is shown without any adjustment.
     */
    public byte level = 0;

    public int prestige = 0;

    public int population = 0;

    public int militaryPower = 0;

    public int capacity = 500;

    /**
     * Filled only by readPlayerStats and shown by useDecree type 4 as the current maximum next to
     * the computed gain.
     */
    private int populationCap = 0;

    public int wealth = 0;

    public int era = 1;

    public int age = 0;

    public int land = 0;

    /**
     * readPlayerStats fills this from a single byte, while the replies handled by upgradeBuilding
     * and demolishBuilding send it as a short.
     */
    public short buildQueue = 0;

    /**
     * Refreshed whenever readPlayerStats runs. useDecree decrements it locally when the server's
     * reply carries no stats block.
     */
    public short decreeCount = 0;

    public boolean allied = false;

    public byte policy = 0;

    /**
     * Holds the cost value that fetchRivals copies into every row from the reply header.
     * declareWarOn shows it as the second cost in its dialog.
     */
    private int ticks;

    /**
     * The trailing string of the fetchRivals reply, which openRivals later shows in a toast.
     */
    private String notice;

    public int gold;

    public int food;

    public int copper;

    public int wood;

    public int stone;

    public int iron;

    public int capital;

    public int gems;

    public int bond;

    public boolean hidden;

    public String motto;

    public String proclamation;

    public Vector members;

    public Vector rivals;

    public Vector treaties;

    public Vector pacts;

    /**
     * Keyed by Integer object id, with MapObject values. loadBattleInfo rebuilds it only when the
     * reply says a table follows, and clearOfficials sets it to null.
     */
    public Hashtable officials;

    public Vector upgrades;

    public Vector missions;

    /**
     * Quest ids of the flagged missions as last confirmed with the server. snapshotMissions writes
     * it, and missionsUnchanged compares the live mission list against it.
     */
    private Vector missionSnapshot;

    public long allianceId;

    public String allianceName;

    public int rounds;

    /**
     * Filled instead of level for list rows whose owner's type is above 0. getTierValue returns it
     * raw, without the plus one applied to level.
     */
    private byte levelLimit;

    public int recruitCount;

    public int mobilization;

    public boolean open;

    /**
     * Read as a byte from the shop reply by loadItems. The value -1 means isWithinLimit accepts
     * any count.
     */
    public int limit;

    /**
     * Null until loadItems succeeds. getItem, removeItem and depositItem all work on this list of
     * shop entries.
     */
    private Vector items;

    /**
     * Filled once by loadStringTables. getLabelTable and getValueTable map id 10301 to index 0 of
     * these two parallel lists.
     */
    private Vector labelTables;

    private Vector valueTables;

    /**
     * Filled by loadNumberTables, three entries per call. getLabelTableB and getValueTableB map id
     * 10303 to index 0.
     */
    private Vector labelTablesB;

    private Vector valueTablesB;

    public short power;

    public byte grade;

    public String summary;

    public int hostility;

    public int defense;

    public int attack;

    public int armor;

    public int speed;

    public int morale;

    /**
     * loadWarInfo stores -1 here when there is no opponent. In that case opponentName, endTime and
     * both stakes are not read from the reply.
     */
    public int opponentId;

    public String opponentName;

    public byte campaignId;

    public byte campaignSlot;

    /**
     * Alliance rows filled by loadAlliance or createAlliance. The leader row carries flag 8388608
     * and each pending applicant carries flag 4194304, which allyLabel and the alliance actions
     * check.
     */
    public Vector allies;

    public Vector attackers;

    public int ordinal;

    public String lordName;

    public int lordLevel;

    public String opponentTitle;

    public String schedule;

    public Vector defenders;

    public Vector squads;

    public Vector punishments;

    public Vector applicants;

    public Vector recruits;

    public Vector outposts;

    /**
     * Absolute local time in milliseconds. loadWarInfo computes it by adding the server's
     * remaining duration to System.currentTimeMillis.
     */
    private long endTime;

    /**
     * Read per ally in loadAlliance. It decides whether getWarStatusText lists this nation's name
     * first, as attacker, or second.
     */
    private boolean isAttacker;

    private int knbStake;

    private int bacStake;

    /**
     * The defender's answer to the stake. responseText turns it into text: 0, 1 and 2 each have
     * their own text, and any other value falls back to text table entry 70.
     */
    private byte response;

    /**
     * Filled once by loadBuildings. Each entry may hold a preview of its next level in nextItem,
     * which upgradeFacility promotes.
     */
    private Equipment[] buildings;

    private Vector generals;

    public Player4 player;

    /**
     * Flags are identified by the values passed to setFlag and hasFlag. 1 means full info is
     * loaded, 32 marks shop keep mode, 1024 means officials were requested, 2048 means missions
     * were published, 4096 means the string tables are built, 1048576 means buildings are loaded,
     * 4194304 marks an alliance applicant and 8388608 the alliance leader.
     */
    private int flags;

    /**
     * Stores through MathUtil.setBit. The argument order is the value first, then the flag.
     */
    public final void setFlag(boolean value, int idx) {
        flags = MathUtil.setBit(value, idx, flags);
    }

    public final boolean hasFlag(int idx) {
        return MathUtil.hasBit(idx, flags);
    }

    /**
     * Clearing flag 1024 together with the table makes the next loadBattleInfo call ask the server
     * for the officials again.
     */
    public final void clearOfficials() {
        setFlag(false, 1024);
        officials = null;
    }

    /**
     * The collections created here start empty. Others, such as perkSlots, items, allies,
     * buildings and generals, stay null until their loaders run. campaignId 1 and campaignSlot -1
     * are the defaults that fetchArmy sends.
     */
    public Nation(int nationId) {
        System.currentTimeMillis();

        allied = false;
        gold = 0;
        food = 0;
        copper = 0;
        wood = 0;
        stone = 0;
        iron = 0;
        capital = 0;
        gems = 0;
        bond = 0;
        hidden = false;
        motto = "";
        proclamation = "";
        members = new Vector();
        rivals = new Vector();
        treaties = new Vector();
        pacts = new Vector();
        officials = new Hashtable();
        upgrades = new Vector();
        missions = new Vector();
        missionSnapshot = new Vector();
        allianceId = 0L;
        allianceName = "";
        rounds = 0;
        recruitCount = 0;
        mobilization = 0;
        open = true;
        labelTables = new Vector();
        valueTables = new Vector();
        labelTablesB = new Vector();
        valueTablesB = new Vector();
        campaignId = 1;
        campaignSlot = -1;
        this.nationId = nationId;
    }

    /**
     * The leading event byte chooses which section of the nation record follows. Each branch
     * returns after its own fields, so one packet updates only one section. An event value not
     * handled here reads nothing more from the packet.
     */
    public static void readFrom(Nation nation, Packet packet) {
        byte event = packet.readByte();
        if (event == 0) {
            // Event 0 is the full record: identity, war state and fee fields, then the shared stat
            // block, then policy and finally the player's goods.
            nation.code = packet.readShort();
            nation.nationId = packet.readInt();
            nation.name = packet.readString();
            nation.startTime = packet.readLong();
            nation.warState = packet.readByte();
            nation.capital = packet.readInt();
            nation.gems = packet.readInt();
            nation.bond = packet.readInt();
            nation.title = packet.readString();
            nation.proclamation = packet.readString();
            nation.allianceName = packet.readString();
            nation.power = packet.readShort();
            nation.grade = packet.readByte();
            nation.age = packet.readInt();
            readPlayerStats(nation, packet);
            nation.policy = packet.readByte();
            // A negative goods value leaves ActionDispatcher2.player.goods unchanged; zero or more
            // overwrites it.
            final int goods = packet.readInt();
            if (goods >= 0) {
                ActionDispatcher2.player.goods = goods;
            }
            return;
        }
        if (event == 4) {
            readPlayerStats(nation, packet);
            return;
        }
        if (event == 1) {
            // Clears the table first, then for each building appends [type, level] and lets
            // readLevel fill the cost columns from the same packet. readLevel targets the first
            // row with a matching type. With duplicate types, the later copy's costs therefore
            // land in the earlier row.
            final byte num = packet.readByte();
            nation.buildingData.removeAllElements();
            for (int i = 0; i < num; ++i) {
                final int[] data = new int[13];
                data[0] = packet.readByte();
                data[1] = packet.readByte();
                nation.buildingData.addElement(data);
                readLevel(nation, data[0], data[1], packet);
            }
            return;
        }
        if (event == 5) {
            nation.gems = packet.readInt();
            nation.bond = packet.readInt();
            return;
        }
        if (event == 3) {
            // Both counts are bytes and the rows use GuildRole.readFull here. loadLists reads
            // short counts, and loadOrders uses readBrief instead.
            byte treatyCount = packet.readByte();
            nation.treaties = new Vector();
            for (int i = 0; i < treatyCount; ++i) {
                nation.treaties.addElement(GuildRole.readFull(packet));
            }
            byte pactCount = packet.readByte();
            nation.pacts = new Vector();
            for (int i = 0; i < pactCount; ++i) {
                nation.pacts.addElement(GuildRole.readFull(packet));
            }
            return;
        }
        // Event 2 rebuilds perkSlots sized to sequence().length, currently 10. Each slot is
        // {Boolean active, Integer count}, or {null, null} when the server left it out.
        if (event == 2) {
            nation.perkSlots = new Object[sequence().length][2];
            byte perkCount = packet.readByte();
            // Server slot numbers are one-based, so slot 1 lands in row 0. Entries whose slot
            // falls outside the table are still read, which keeps the packet aligned, but they are
            // not stored.
            for (int i = 0; i < perkCount; ++i) {
                int idx = packet.readByte() - 1;
                boolean active = packet.readBoolean();
                int count = packet.readInt();
                if (idx >= 0 && idx < nation.perkSlots.length) {
                    nation.perkSlots[idx][0] = new Boolean(active);
                    nation.perkSlots[idx][1] = new Integer(count);
                }
            }
        }
    }

    /**
     * The shared stat block, read in this exact order by readFrom events 0 and 4, useDecree,
     * donateTreasure, declareWarOn and boostProsperity. Any change to the order here must match
     * all of those replies at once.
     */
    private static void readPlayerStats(Nation nation, Packet packet) {
        nation.level = packet.readByte();
        nation.prestige = packet.readInt();
        nation.militaryPower = packet.readInt();
        nation.capacity = packet.readInt();
        nation.wealth = packet.readInt();
        nation.era = packet.readInt();
        nation.land = packet.readInt();
        nation.allianceId = packet.readLong();
        nation.decreeCount = packet.readShort();
        nation.allied = packet.readBoolean();
        nation.gold = packet.readInt();
        nation.food = packet.readInt();
        nation.copper = packet.readInt();
        nation.wood = packet.readInt();
        nation.stone = packet.readInt();
        nation.iron = packet.readInt();
        // Reads a byte and widens it to short. The building replies send buildQueue as a full
        // short instead.
        nation.buildQueue = (short) packet.readByte();
        nation.mobilization = packet.readByte();
        nation.population = packet.readInt();
        nation.populationCap = packet.readInt();
    }

    /**
     * Fills the cost columns of the first buildingData row whose type equals p, then sets that
     * row's level to lvl. It reads six ints into columns 2 to 7, a byte into column 8 and an int
     * into column 9. When no row matches, nothing is read, so the caller's next read starts at
     * these bytes.
     */
    private static void readLevel(Nation nation, int p, int lvl, Packet packet) {
        if (nation == null) {
            return;
        }
        int num;
        int[] data;
        for (int i = 0; i < nation.buildingData.size(); ++i) {
            data = (int[]) nation.buildingData.elementAt(i);
            if (data != null && data[0] == p) {
                num = 2;
                int i2 = num + 1;
                data[num] = packet.readInt();
                num = i2 + 1;
                data[i2] = packet.readInt();
                i2 = num + 1;
                data[num] = packet.readInt();
                num = i2 + 1;
                data[i2] = packet.readInt();
                i2 = num + 1;
                data[num] = packet.readInt();
                num = i2 + 1;
                data[i2] = packet.readInt();
                int i3 = num + 1;
                data[num] = packet.readByte();
                data[i3] = packet.readInt();
                // The level is written only after the costs for that level are in place. Columns
                // 10 to 12 of the row are never written here.
                data[1] = lvl;
                return;
            }
        }
    }

    /**
     * The count is a short. The flag selects the layout: without it, a full member row with grade,
     * goods and last login; with it, the troop row that fetchMembers uses when mode is 3.
     */
    private static Vector readMembers(Packet packet, boolean flag) {
        Vector v = new Vector();
        final short count = packet.readShort();
        for (int i = 0; i < count; ++i) {
            Player2 member = new Player2();
            if (!flag) {
                member.setObjectId(packet.readInt());
                member.setName(packet.readString());
                member.setLevel(packet.readByte());
                member.setTier(packet.readByte());
                member.setSide(packet.readByte());
                member.setGrade(packet.readByte());
                member.goods = packet.readInt();
                member.lastLogin = packet.readShort();
                // Offline members carry an extra int for the offline time, while online members
                // carry nothing more. This branch therefore decides how many bytes follow.
                final boolean online = packet.readBoolean();
                if (online) {
                    member.setOnline(1);
                } else {
                    member.offlineTime = packet.readInt();
                }
                // Bit 1 or bit 2 in this byte announces one extra depth byte. When neither bit is
                // set, the row ends here.
                final byte byte1 = packet.readByte();
                if (MathUtil.hasBit(1, byte1) || MathUtil.hasBit(2, byte1)) {
                    member.setDepth(packet.readByte());
                }
            } else {
                member.setObjectId(packet.readInt());
                member.setName(packet.readString());
                member.setLevel(packet.readByte());
                member.setTier(packet.readByte());
                member.setSide(packet.readByte());
                // Troop rows always carry the offline time, with no online flag before it.
                member.offlineTime = packet.readInt();
                final byte byte2 = packet.readByte();
                if (MathUtil.hasBit(1, byte2) || MathUtil.hasBit(2, byte2)) {
                    member.setDepth(packet.readByte());
                }
            }

            v.addElement(member);
        }
        return v;
    }

    /**
     * Refuses with a toast when this nation is already the player's own. Otherwise it returns true
     * as soon as the join request is sent, before the nation has confirmed anything.
     */
    public final boolean requestJoin() {
        if (!ConnectCheck.checkReady()) {
            return false;
        }

        if (nationId == ActionDispatcher2.player.getNationId()) {
            Screen.showToast("Mi \u0111\u00e3 l\u00e0 th\u00e0nh vi\u00ean c\u1ee7a qu\u1ed1c gia n\u00e0y!");
            return false;
        }

        final Packet send = PacketFactory.joinNation(nationId);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        Screen.showToast("Y\u00eau c\u1ea7u v\u00e0o qu\u1ed1c gia th\u00e0nh c\u00f4ng, \u0111\u1ee3i x\u00e1c nh\u1eadn!");
        return true;
    }

    /**
     * Monarch-only: isMonarchOf requires grade 1 within this nation. The form is seeded with the
     * current capital value.
     */
    public final boolean requestChangeCapital() {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }

        final ActionForm msgSetCapital = ActionForm.capitalDialog(capital);
        final Packet input = ActionForm.awaitDraft(msgSetCapital);
        if (input == null) {
            return false;
        }

        // Non-numeric input falls back to the current capital. The cast to short wraps large
        // values: 70000 becomes 4464 (70000 - 65536), and that wrapped value is both sent and
        // stored.
        final short newValue = (short) MathUtil.parseIntOr(input.readString(), capital);
        final Packet send = PacketFactory.setCapital(nationId, newValue);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        // The local value changes only after the send succeeds, so a failed request leaves capital
        // untouched.
        capital = newValue;
        return true;
    }

    /**
     * Edits the entry fee pair, gems and bond, that tryEnter charges newcomers. Each field falls
     * back to its current value when the input is not a number.
     */
    public final boolean requestMove() {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }

        final ActionForm feeDialog = ActionForm.feeDialog(gems, bond);
        final Packet input = ActionForm.awaitDraft(feeDialog);
        if (input == null) {
            return false;
        }

        final int newGems = MathUtil.parseIntOr(input.readString(), gems);
        final int newBond = MathUtil.parseIntOr(input.readString(), bond);
        final Packet send = PacketFactory.setEntryFee(nationId, newGems, newBond);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        gems = newGems;
        bond = newBond;
        return true;
    }

    /**
     * type selects the dialog title through GameData.getCountryBookName. The new name is stored
     * locally only after the rename packet is sent successfully.
     */
    public final boolean requestRename(byte type) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }

        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }

        final ActionForm renameDialog = ActionForm.renameDialog(GameData.getCountryBookName(type), name);
        final Packet input = ActionForm.awaitDraft(renameDialog);
        if (input == null) {
            return false;
        }

        final String newName = input.readString();
        final Packet send = PacketFactory.renameNation(newName);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        name = newName;
        return true;
    }

    /**
     * A monarch-only toggle sent with PacketFactory.setAllied. The chosen value is kept in allied
     * once the send succeeds.
     */
    public final boolean requestSetOpen(boolean open) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }

        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }
        final Packet send = PacketFactory.setAllied(nationId, open);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        this.allied = open;
        return true;
    }

    /**
     * Shows the activation cost from levelCaps, which is levelCaps[1] followed by the name of
     * currency levelCaps[0], for example 200 and the name of currency 11. It then checks the
     * scaled cost with MapObject.checkCost and sends. This needs levelCaps, which clears() sets to
     * null until cinitclone runs again.
     */
    public static boolean activate(int destroyNationId, Nation currentNation) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }

        final byte rep = Screen.runDialogWithIcon("K\u00edch ho\u1ea1t qu\u1ed1c gia ", ScreenUtil.fillPlaceholder("Sau khi k\u00edch ho\u1ea1t, qu\u1ed1c gia m\u1edbi c\u00f3 th\u1ec3 chi\u00eau m\u1ed9 nhi\u1ec1u \u0111\u1ed3ng \u0111\u1ed9i, v\u00e0 xu\u1ea5t hi\u1ec7n trong danh s\u00e1ch qu\u1ed1c gia.\nK\u00edch ho\u1ea1t c\u1ea7n: %U", levelCaps[1] + MapObject.getCurrencyName(levelCaps[0])), 6);
        // A dialog result of 20 ends the action here, as it does after every confirmation dialog
        // in this class.
        if (rep == 20) {
            return false;
        }
        // Only the first three entries of the scaled array are used, as the gold, food and copper
        // cost passed to checkCost.
        final int[] fixed = ActionDispatcher2.scaleStats(levelCaps);
        final int gold = fixed[0];
        final int food = fixed[1];
        final int copper = fixed[2];
        if (!MapObject.checkCost(gold, food, copper, false)) {
            return false;
        }
        final Packet send = PacketFactory.activateNation(destroyNationId);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        // After a successful activation, the current nation's war state becomes 1.
        if (currentNation != null) {
            currentNation.warState = 1;
        }
        // The reply's byte and int update one of the player's slots through setSlot.
        final byte r1 = rec.readByte();
        final int r2 = rec.readInt();
        final Player4 p = ActionDispatcher2.player;
        if (p != null) {
            p.setSlot(r1, r2, null);
        }
        return true;
    }

    /**
     * Returns the new nation id from the reply, or -1 when not connected, when the send fails,
     * when no reply arrives or when there is no player. On success the player is moved into the
     * new nation with grade 1.
     */
    public static int createNationNamed(String nationName) {
        if (!ConnectCheck.checkReady()) {
            return -1;
        }
        final Packet send = PacketFactory.createNation(nationName);
        if (!PacketFactory.sendSimple(send)) {
            return -1;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return -1;
        }
        final Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return -1;
        }
        final int result = rec.readInt();
        final short r1 = rec.readShort();
        final int r2 = rec.readInt();
        player.setNationId(result);
        player.setNationName(nationName);
        player.setGrade((byte) 1);
        player.setSlot(r1, r2, null);
        return result;
    }

    /**
     * The check requestEditNotice makes, for the overview's edit button (7429): grades 1, 2 and 3
     * of this nation may edit the proclamation. The button stays unfocusable on another nation's
     * overview, since the edit always goes to the player's own nation.
     */
    public final boolean canDeclare(MapObject obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getNationId() != nationId) {
            return false;
        }
        final byte rank = obj.getGrade();
        return rank == 1 || rank == 2 || rank == 3;
    }

    /**
     * Accepts grades 1, 2 and 3 of the current player without comparing nation ids. It then edits
     * proclamation in a single-field form seeded with the current text, and stores the new text
     * only after the send succeeds.
     */
    public final boolean requestEditNotice() {
        if (!ConnectCheck.checkReady()) {
            return false;
        }

        final MapObject player = ActionDispatcher2.player;
        boolean canMgr = false;
        if (player != null) {
            final byte rank = player.getGrade();
            canMgr = rank == 1 || rank == 2 || rank == 3;
        }
        if (!canMgr) {
            Screen.showToast("Ch\u1ec9 c\u00f3 qu\u1ed1c v\u01b0\u01a1ng, t\u1ec3 t\u01b0\u1edbng, nguy\u00ean so\u00e1i m\u1edbi c\u00f3 th\u1ec3 s\u1eeda th\u00f4ng b\u00e1o!");
            return false;
        }

        final ActionForm editDialog = ActionForm.createSingleFieldForm(23, "S\u1eeda th\u00f4ng b\u00e1o qu\u1ed1c gia ", "N\u1ed9i dung th\u00f4ng b\u00e1o", proclamation, 100, 0);
        final Packet input = ActionForm.awaitDraft(editDialog);
        if (input == null) {
            return false;
        }
        final String newNotice = input.readString();
        final Packet send = PacketFactory.setNotice(newNotice);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        proclamation = newNotice;
        return true;
    }

    /**
     * Opens the nation screen in every case. A negative id, which makes isGhost true, skips the
     * request, and a failed request still opens the screen with the constructor's defaults.
     */
    public static Nation load(int id) {
        final Nation res = new Nation(id);
        if (!res.isGhost()) {
            loadNation(res, (byte) 0);
        }
        Screen.openNation(res, (byte) 0);
        return res;
    }

    /**
     * Unlike load, this returns null and opens nothing when loading fails. It opens the view with
     * kind 0, while loadWithState passes kind 1.
     */
    public static Nation loadFull(int id) {
        final Nation res = new Nation(id);
        if (!loadNation(res, (byte) 0)) {
            return null;
        }
        Screen.openNationView(res, null, (byte) 0);
        return res;
    }

    public static Nation loadWithState(int id) {
        final Nation res = new Nation(id);
        if (!loadNation(res, (byte) 0)) {
            return null;
        }
        Screen.openNationView(res, null, (byte) 1);
        return res;
    }

    public static boolean loadAll(Nation res) {
        return loadNation(res, (byte) 0);
    }

    /**
     * Runs the kind 1 info request once per object. Flag 1 is set after the call whether or not it
     * succeeded, so a failed load is not retried.
     */
    public static void ensureLoaded(Nation res) {
        if (res.hasFlag(1)) {
            return;
        }
        loadNation(res, (byte) 1);
        res.setFlag(true, 1);
    }

    /**
     * Reads the recruit count and mobilization bytes, then a byte count of [first, second] byte
     * pairs into upgrades. A failed request leaves all three fields with their old values.
     */
    public static void loadMissions(Nation res) {
        final Packet send = PacketFactory.upgradeList();
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final byte recruits = rec.readByte();
        final byte mobilized = rec.readByte();
        res.recruitCount = recruits;
        res.mobilization = mobilized;
        final byte count = rec.readByte();
        res.upgrades = new Vector();
        for (int i = 0; i < count; ++i) {
            final byte first = rec.readByte();
            final byte second = rec.readByte();
            res.upgrades.addElement(new int[]{first, second});
        }
    }

    /**
     * Same list shape as event 3 of readFrom but decoded with GuildRole.readBrief, and counts are
     * bytes.
     */
    public static void loadOrders(Nation res) {
        final Packet send = PacketFactory.orderList();
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final byte treatyCount = rec.readByte();
        res.treaties = new Vector();
        for (int i = 0; i < treatyCount; ++i) {
            res.treaties.addElement(GuildRole.readBrief(rec));
        }
        final byte pactCount = rec.readByte();
        res.pacts = new Vector();
        for (int i = 0; i < pactCount; ++i) {
            res.pacts.addElement(GuildRole.readBrief(rec));
        }
    }

    /**
     * The byte id is the request kind passed to PacketFactory.nationInfo. The reply goes to
     * readFrom, whose own event byte decides which fields change. Returns false for a null nation,
     * a failed send or a missing reply.
     */
    public static boolean loadNation(Nation res, byte id) {
        if (res == null) {
            return false;
        }
        final Packet send = PacketFactory.nationInfo(res.nationId, id);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        readFrom(res, rec);
        return true;
    }

    /**
     * The treaty and pact counts are shorts and the rows are read with GuildRole.readFull. The
     * trailing boolean sets open.
     */
    public static boolean loadLists(Nation res) {
        if (res == null) {
            return false;
        }
        final Packet send = PacketFactory.treatyList();
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        final short treatyCount = rec.readShort();
        res.treaties = new Vector();
        for (int i = 0; i < treatyCount; ++i) {
            res.treaties.addElement(GuildRole.readFull(rec));
        }
        final short pactCount = rec.readShort();
        res.pacts = new Vector();
        for (int i = 0; i < pactCount; ++i) {
            res.pacts.addElement(GuildRole.readFull(rec));
        }
        res.open = rec.readBoolean();
        return true;
    }

    /**
     * Grades 1 and 2 of this nation may build. index is a buildingData row, and its type column is
     * what the build request sends.
     */
    public final boolean upgradeBuilding(int index) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!canAdminister(ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng c\u00f3 quy\u1ec3n t\u1ea1o ho\u1eb7c th\u0103ng c\u1ea5p ki\u1ebfn tr\u00fac ");
            return false;
        }

        final int type = getLevel(index, 0);
        final int lvl = getLevel(index, 1);
        final String levelInfo = describeUpgrade(index, true);
        final byte rep = Screen.runDialogWithIcon(nextLevelText(type, lvl), levelInfo, 6);
        if (rep == 20) {
            return false;
        }

        final Packet send = PacketFactory.buildBuilding(type);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        // The costs are taken from the row before readLevel overwrites it with the next level's
        // costs; charging after that would subtract the wrong amounts. Columns 2 to 7 and 9 are
        // charged, while column 8 is a level requirement rather than a cost.
        final int[] levelData = getLevelData(index);
        if (levelData != null) {
            gold -= levelData[2];
            copper -= levelData[3];
            wood -= levelData[4];
            stone -= levelData[5];
            iron -= levelData[6];
            land -= levelData[7];
            prestige -= levelData[9];
        }
        // The reply order is the queue short, then the next level's cost row, then the
        // mobilization byte. The reads must follow that order.
        buildQueue = rec.readShort();
        readLevel(this, type, lvl + 1, rec);
        mobilization = rec.readByte();
        // Clears state flag 4096 on the map object for this building type, if one exists.
        final MapObject building = ActionDispatcher2.findObject(type);
        if (building != null) {
            building.setStateFlag(false, 4096);
        }
        return true;
    }

    /**
     * Only the monarch may demolish, and only buildings that isRemovable accepts. The reply
     * supplies land and the queue, then resets the row to level 0 with whatever costs the server
     * sends.
     */
    public final boolean demolishBuilding(int index) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!isSupremeLeader(ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng c\u00f3 quy\u1ec1n g\u1ee1 b\u1ecf ki\u1ebfn tr\u00fac ");
            return false;
        }

        final int type = getLevel(index, 0);
        final int lvl = getLevel(index, 1);
        if (!isRemovable(type, lvl)) {
            Screen.showToast("Ki\u1ebfn tr\u00fac n\u00e0y kh\u00f4ng th\u1ec3 g\u1ee1 b\u1ecf!");
            return false;
        }
        final byte rep = Screen.runDialogWithIcon("G\u1ee1 ki\u1ebfn tr\u00fac", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd g\u1ee1 %U kh\u00f4ng?", ColorText.colorize(levelText(type, lvl), 16711680)), 6);
        if (rep == 20) {
            return false;
        }

        final Packet send = PacketFactory.demolishBuilding(type);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        land = rec.readInt();
        buildQueue = rec.readShort();
        readLevel(this, type, 0, rec);
        final MapObject building = ActionDispatcher2.findObject(type);
        if (building != null) {
            building.setStateFlag(false, 4096);
        }
        return true;
    }

    /**
     * type selects the dialog text and, after success, the perkSlots row type - 1 that is marked
     * active and decremented. Types 2, 4 and 5 show a computed amount. Type 7 also requires typing
     * the word ok.
     */
    public final boolean useDecree(byte type) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }

        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }

        String title = "D\u00f9ng Ch\u1ec9 L\u1ec7nh Th\u01b0";
        String alrTxt = "D\u00f9ng t\u00ednh n\u0103ng n\u00e0y c\u1ea7n ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng? ";
        int n;
        if (type == 2) {
            title = "T\u0103ng \u0111\u1ed9 ph\u1ed3n vinh";
            // bonus percentage shrinks by 10 per level, but never below 10
            n = 90 - level * 10;
            if (n <= 10) {
                n = 10;
            }
            // Example: at level 3 the percentage is 90 - 30 = 60, so a population of 1000 yields
            // 600. From level 8 upward the percentage stays at 10.
            int got = population * n / 100;
            alrTxt = ScreenUtil.formatArgs("Hi\u1ec7n qu\u1ed1c gia l\u00e0 c\u1ea5p (%U) c\u1ea7n %U \u0111\u1ed9 ph\u1ed3n vinh \u0111\u1ec3 th\u0103ng c\u1ea5p.D\u00f9ng ch\u1ec9 l\u1ec7nh \u0111\u1eb7c bi\u1ec7t n\u00e0y c\u00f3 th\u1ec3 nh\u1eadn th\u00eam %U \u0111\u1ed9 ph\u1ed3n vinh. L\u01b0\u1ee3t l\u1ea5y ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd gi\u1ea3m d\u1ea7n khi c\u1ea5p qu\u1ed1c gia t\u0103ng. H\u00e3y ch\u00fa \u00fd: Qu\u1ed1c gia th\u0103ng c\u1ea5p s\u1ebd tr\u1eeb \u0111\u1ed9 ph\u1ed3n vinh v\u1ec1 0. V\u00ec th\u1ebf nh\u1eadn \u0111\u1ed9 ph\u1ed3n vinh v\u01b0\u1ee3t qu\u00e1 \u0111\u1eb3ng c\u1ea5p y\u00eau c\u1ea7u s\u1ebd l\u00e3ng ph\u00ed. D\u00f9ng ch\u1ee9c n\u0103ng n\u00e0y ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?",
                    new String[]{level + 1 + "", population + "", got + ""});
        } else if (type == 4) {
            // Uses the level of the first type 3 building, or 0 without one. Example: level 4
            // gives 300 + 3 * 50 = 450, and with no such building the text shows 250.
            n = findCapitalLevel(3, 1);
            title = "T\u0103ng s\u1ed1 d\u00e2n ch\u00fang";
            int num = 300 + (n - 1) * 50;
            alrTxt = ScreenUtil.formatArgs("Hi\u1ec7n t\u1ea1i c\u1ea5p nh\u00e0 d\u00e2n l\u00e0 %U, d\u00e2n ch\u00fang t\u1ed1i \u0111a l\u00e0 %U.Hi\u1ec7n t\u1ea1i d\u00f9ng ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c %U s\u1ed1 d\u00e2n ch\u00fang. L\u01b0\u1ee3ng nh\u00e2n \u0111\u01b0\u1ee3c c\u1ee7a ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd t\u0103ng hi\u1ec7u \u1ee9ng theo c\u1ea5p qu\u1ed1c gia. Ch\u00fa \u00fd: T\u1ed5ng s\u1ed1 d\u00e2n ch\u00fang kh\u00f4ng th\u1ec3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n. S\u1ed1 d\u00e2n ch\u00fang v\u01b0\u1ee3t m\u1ee9c t\u1ed1i \u0111a s\u1ebd b\u1ecb l\u00e3ng ph\u00ed. D\u00f9ng ch\u1ee9c n\u0103ng n\u00e0y s\u1ebd ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0. \u0110\u1ed3ng \u00fd kh\u00f4ng?",
                    new String[]{n + "", populationCap + "", num + ""});
        } else if (type == 5) {
            title = "T\u0103ng \u0111\u1ea5t tr\u1ed1ng";
            // Example: stored level 2, displayed as 3, gives 300 + 100 = 400.
            n = 300 + level * 50;
            alrTxt = ScreenUtil.formatArgs("Hi\u1ec7n qu\u1ed1c gia \u0111\u1ea1t c\u1ea5p %U, hi\u1ec7n d\u00f9ng ch\u1ec9 l\u1ec7nh n\u00e0y c\u00f3 th\u1ec3 nh\u1eadn %U \u0111\u1ea5t tr\u1ed1ng.L\u01b0\u1ee3ng nh\u1eadn \u0111\u01b0\u1ee3c c\u1ee7a ch\u1ec9 l\u1ec7nh n\u00e0y s\u1ebd t\u0103ng theo c\u1ea5p qu\u1ed1c gia. D\u00f9ng ch\u1ee9c n\u0103ng n\u00e0y s\u1ebd ti\u00eau hao 1 Ch\u1ec9 L\u1ec7nh Th\u01b0. \u0110\u1ed3ng \u00fd kh\u00f4ng?",
                    new String[]{level + 1 + "", n + ""});
        } else if (type == 6) {
            title = "T\u0103ng qu\u00e2n l\u1ef1c";
            alrTxt = "D\u00f9ng Ch\u1ec9 L\u1ec7nh Th\u01b0, t\u0103ng qu\u00e2n l\u1ef1c 5% m\u1ee9c t\u1ed1i \u0111a. \u0110\u1ed3ng \u00fd kh\u00f4ng?";
        } else if (type == 7) {
            title = "T\u0103ng qu\u00e2n l\u1ef1c (Ti\u00eau hao \u0111\u1ea5t)";
            alrTxt = "Ti\u00eau hao 50% \u0111\u1ea5t, t\u0103ng qu\u00e2n l\u1ef1c. V\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n s\u1ebd l\u00e3ng ph\u00ed.";
        }
        final byte rep = Screen.runDialogWithIcon(title, alrTxt, 3);
        if (rep == 20) {
            return false;
        }

        // Type 7 asks for a typed confirmation. The input is trimmed and compared
        // case-insensitively with ok, so OK or " ok " passes, while a closed form gives null and
        // fails.
        if (type == 7) {
            final ActionForm confirmDialog = ActionForm.createSingleFieldForm(62, TextTables.getText(15), "H\u00e3y nh\u1eadp ok x\u00e1c nh\u1eadn: ", "", 6, 0);
            ActionForm.setHint(confirmDialog, "Sau khi nh\u1eadp ch\u00ednh x\u00e1c, ti\u00eau hao 50% \u0111\u1ea5t, t\u0103ng \u0111i\u1ec3m qu\u00e2n l\u1ef1c. V\u01b0\u1ee3t \u0111\u1ecbnh m\u1ee9c t\u1ed1i \u0111a s\u1ebd l\u00e3ng ph\u00ed.");
            final Packet input = ActionForm.awaitDraft(confirmDialog);
            final boolean accepted = input != null && input.readString().trim().toLowerCase().equals("ok");

            if (!accepted) {
                return false;
            }
        }

        final Packet send = PacketFactory.useDecree(type);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        // True means a stats block follows and replaces the local stats. False means only the
        // local decree count is lowered.
        final boolean flag = rec.readBoolean();
        if (flag) {
            readPlayerStats(this, rec);
        } else {
            --decreeCount;
        }
        // perkSlots rows are zero-based while decree types are one-based, so type 2 updates row 1.
        n = type - 1;
        if (perkSlots != null && perkSlots[n][1] != null) {
            perkSlots[n][0] = new Boolean(true);
            perkSlots[n][1] = new Integer(((Integer) perkSlots[n][1]).intValue() - 1);
        }
        Screen.showToast("D\u00f9ng Ch\u1ec9 L\u1ec7nh Th\u01b0 th\u00e0nh c\u00f4ng!");
        return true;
    }

    /**
     * Charges any entry fee for the player and for teammates who are not yet members, then sends
     * the blocking enter request. Returns false on cancel, on an error reply or when the reply
     * carries replacement fees.
     */
    public static boolean tryEnter(Nation res, Screen sPage) {
        if (res == null) {
            return false;
        }
        // number of own or team members that still need to pay the entry fee
        int absentNations;
        if (res == null) {
            absentNations = 0;
        } else {
            int count = 0;
            final MapObject player = ActionDispatcher2.player;
            if (player == null) {
                absentNations = 0;
            } else {
                if (!res.isMember(player)) {
                    ++count;
                }
                final Vector ms = player.getTeam();
                if (ms != null && ms.size() > 0) {
                    // Teammates of type 5 are not counted. Example: with a fee of 10 gems, the
                    // player plus two teammates outside the nation gives a count of 3 and a shown
                    // charge of 30.
                    for (int i = ms.size() - 1; i >= 0; --i) {
                        final MapObject m = (MapObject) ms.elementAt(i);
                        if (m != null && m.getType() != 5 && !res.isMember(m)) {
                            ++count;
                        }
                    }
                }
                absentNations = count;
            }
        }
        final int sumAbsent = absentNations;
        if (absentNations > 0 && (res.gems > 0 || res.bond > 0)) {
            if (!ConnectCheck.checkReady()) {
                return false;
            }
            String prefix;
            // The single-person text is used only when the player alone pays and is not active in
            // a container. Every other case gets the team text.
            if (sumAbsent == 1 && !ActionDispatcher2.player.isActiveInContainer()) {
                prefix = "V\u00e0o qu\u1ed1c gia n\u00e0y c\u1ea7n n\u1ed9p ph\u00ed\n";
            } else {
                prefix = "\u0110\u1ed9i ng\u0169 v\u00e0o qu\u1ed1c gia, \u0111\u1ed9i tr\u01b0\u1edfng c\u1ea7n gi\u00fap /c00ff00m\u1ecdi \u0111\u1ed9i vi\u00ean/p n\u1ed9p ph\u00ed nh\u1eadp c\u1ea3nh\n";
            }
            final String gemsTxt = res.gems > 0 ? "KNB" + res.gems * sumAbsent + "\n" : "";
            final String bondTxt = res.bond > 0 ? "B\u1ea1c" + res.bond * sumAbsent + "\n" : "";

            final StringBuffer alrTxt = new StringBuffer();
            alrTxt.append(prefix).append(ColorText.colorize(gemsTxt, 16776960)).append(ColorText.colorize(bondTxt, 12867346));
            final byte rep = Screen.runDialogWithIcon("Ph\u00ed v\u00e0o", ScreenUtil.fillPlaceholder("%U c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?\n/cFFFF00(Vi\u1ec7n qu\u00e2n v\u00e0o n\u01b0\u1edbc \u0111\u1ed3ng minh kh\u00f4ng c\u1ea7n n\u1ed9p ph\u00ed nh\u1eadp c\u1ea3nh)/p", alrTxt.toString()), 3);
            if (rep == 20) {
                return false;
            }
        }
        // The request carries the fees the client just showed.
        if (!PacketFactory.sendBlocking(PacketFactory.enterNation(res.nationId, 64, res.gems, res.bond), 90, 180)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        final byte flag = rec.readByte();
        // A negative flag means an error text follows, which is shown in an error window.
        if (flag < 0) {
            Screen.createErrorWindow(rec.readString());
            return false;
        }
        // Flag 1 carries replacement fees. They are stored and shown in a toast, handler 118 is
        // notified and false is returned, so the user has to start entry again.
        if (flag == 1) {
            res.gems = rec.readInt();
            res.bond = rec.readInt();
            final String msg = ScreenUtil.fillPlaceholder("Thu\u1ebf su\u1ea5t c\u1ee7a qu\u1ed1c gia n\u00e0y \u0111\u00e3 s\u1eeda th\u00e0nh <%U> h\u00e3y x\u00e1c nh\u1eadn l\u1ea1i!", MapObject.getCurrencyName(11) + res.gems + "," + MapObject.getCurrencyName(13) + res.bond);
            Screen.showToast(msg);
            if (sPage != null) {
                sPage.notifyHandler(118);
            }
            return false;
        }
        // Any other flag means two ints for the player follow, and the rest of the packet goes to
        // PacketFactory.processPacket.
        final Player4 player2 = ActionDispatcher2.player;
        player2.ironGoal = rec.readInt();
        player2.taskIds = rec.readInt();
        PacketFactory.processPacket(rec);
        return true;
    }

    /**
     * Sends the leave request. On success it calls leaveNation on the player and closes all
     * screens before the toast. res is used only for its name in the texts.
     */
    public static boolean dissolveNation(Nation res) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        final MapObject p0 = ActionDispatcher2.player;
        if (p0 == null) {
            return false;
        }
        final byte rep = Screen.runDialogWithIcon("R\u1eddi qu\u1ed1c gia", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd r\u1eddi qu\u1ed1c gia %U kh\u00f4ng?\n", res.name), 3);
        if (rep == 20) {
            return false;
        }
        final Packet send = PacketFactory.leaveNation();
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        p0.leaveNation();
        Screen.closeAll();
        Screen.showToast(ScreenUtil.fillPlaceholder("Mi \u0111\u00e3 r\u1eddi qu\u1ed1c gia <%U> th\u00e0nh c\u00f4ng", ColorText.colorize(res.name, 16776960)));
        return true;
    }

    /**
     * Mode 0 or below gives the displayed level, level + 1. Above 0 it gives the raw levelLimit,
     * which matches the field that the list readers fill for that type.
     */
    public final byte getTierValue(int mode) {
        if (mode <= 0) {
            return (byte) (level + 1);
        } else {
            return levelLimit;
        }
    }

    /**
     * Returns {members Vector, Integer page count}, or null when the request or its reply fails.
     */
    public static Object[] fetchMembers(Nation res, int page, int filter) {
        if (res == null) {
            return null;
        }
        Packet send;
        final boolean troopFlag = res.mode == 3;
        if (!troopFlag) {
            send = PacketFactory.memberList(res.nationId, res.formation, (short) page, filter, res.mode);
        } else {
            send = PacketFactory.troopList((short) page, filter);
        }
        if (!PacketFactory.sendSimple(send)) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        final int r1 = rec.readInt();
        // A negative first int means an error text follows. The members are reset to an empty list
        // and the page count to 0, so the caller still gets a usable pair.
        if (r1 < 0) {
            Screen.createErrorWindow(rec.readString());
            res.members = new Vector();
            return new Object[]{res.members, new Integer(0)};
        }
        final int maxPage = r1;
        res.members = readMembers(rec, troopFlag);
        // The empty-result toast appears only for the member list, never for troops.
        if ((res.members == null || res.members.size() <= 0) && !troopFlag) {
            Screen.showToast("Kh\u00f4ng c\u00f3 th\u00e0nh vi\u00ean ph\u00f9 h\u1ee3p \u0111i\u1ec1u ki\u1ec7n!");
        }
        return new Object[]{res.members, new Integer(maxPage)};
    }

    /**
     * Handles one applicant. State flag 64 marks rows already dealt with, so a second tap on the
     * same row returns false without a request. The acting player needs grade 1 to 4.
     */
    public static boolean handleRequest(Screen sPage, Nation res, Player2 member, boolean accept) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (member != null && !member.hasStateFlag(64)) {
            if (!isRulerOrAbove(ActionDispatcher2.player)) {
                Screen.showToast("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng qu\u00e2n ho\u1eb7c tr\u00ean t\u01b0\u1edbng qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 x\u1eed l\u00fd t\u00ednh n\u0103ng y\u00eau c\u1ea7u ");
                return false;
            }
            if (!PacketFactory.sendSimple(PacketFactory.handleRequest(member.getObjectId(), accept))) {
                return false;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return false;
            }
            String answer = TextTables.getText(66);
            if (accept) {
                answer = "\u0110\u1ed3ng \u00fd";
            }
            Screen.createConfirmWindow("X\u1eed l\u00fd y\u00eau c\u1ea7u", ScreenUtil.formatArgs("Mi \u0111\u00e3 th\u00e0nh c\u00f4ng %U y\u00eau c\u1ea7u c\u1ee7a ng\u01b0\u1eddi ch\u01a1i %U!", new String[]{answer, member.getName()}));
            // Marks the row as handled and notifies handler 50 so the page redraws it.
            member.setFlag(true, 64);
            sPage.notifyHandler(50);
            return true;
        }
        return false;
    }

    /**
     * Sends -1 as the member id for the all-requests form and reads no reply body. The page
     * browser then goes back to its first page.
     */
    public static boolean handleAllRequests(Screen sPage, Nation res, boolean accept) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!isRulerOrAbove(ActionDispatcher2.player)) {
            Screen.showToast("Ch\u1ec9 c\u00f3 T\u01b0\u1edbng qu\u00e2n ho\u1eb7c tr\u00ean t\u01b0\u1edbng qu\u00e2n m\u1edbi c\u00f3 th\u1ec3 x\u1eed l\u00fd t\u00ednh n\u0103ng y\u00eau c\u1ea7u ");
            return false;
        }
        if (!PacketFactory.sendSimple(PacketFactory.handleRequest(-1, accept))) {
            return false;
        }
        String answer = TextTables.getText(66);
        if (accept) {
            answer = "\u0110\u1ed3ng \u00fd";
        }
        Screen.createConfirmWindow("X\u1eed l\u00fd m\u1ecdi y\u00eau c\u1ea7u", ScreenUtil.fillPlaceholder("Mi \u0111\u00e3 th\u00e0nh c\u00f4ng %U m\u1ecdi y\u00eau c\u1ea7u c\u1ee7a ng\u01b0\u1eddi ch\u01a1i!", answer));
        sPage.getWindowData().showFirstPage();
        return true;
    }

    /**
     * After a kick, the member gets state flag 64 and the page total drops by one, which keeps
     * paging in step without a reload.
     */
    public static boolean kickMember(Screen sPage, MapObject member) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (member != null && !member.hasStateFlag(64)) {
            final byte rep = Screen.runDialogWithIcon("\u0110\u00e1 th\u00e0nh vi\u00ean", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd \u0111\u00e1 th\u00e0nh vi\u00ean %U kh\u00f4ng?\n", member.getName()), 3);
            if (rep == 20) {
                return false;
            }
            if (!PacketFactory.sendSimple(PacketFactory.kickMember(member.getObjectId()))) {
                return false;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return false;
            }
            Screen.createConfirmWindow("\u0110\u00e1 th\u00e0nh vi\u00ean", ScreenUtil.fillPlaceholder("Mi \u0111\u00e3 th\u00e0nh c\u00f4ng k\u00edch ng\u01b0\u1eddi ch\u01a1i %U kh\u1ecfi qu\u1ed1c gia!", member.getName()));
            member.setStateFlag(true, 64);
            if (sPage != null) {
                sPage.notifyHandler(50);
                final PageBrowser pb = sPage.getWindowData();
                if (pb != null) {
                    pb.setTotal(pb.getTotal() - 1);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * rewind must come first: the reply handler has read the page count as its int result. type decides
     * whether each entry's byte is its level or its levelLimit, matching getTierValue.
     */
    public static Object[] fetchNations(Nation res, int page, int filter) {
        if (res == null) {
            return null;
        }
        if (!PacketFactory.sendSimple(PacketFactory.nationList(res.type, (short) page, filter))) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        rec.rewind();
        final int maxPage = rec.readInt();
        final short count = rec.readShort();
        final Vector list = new Vector();
        for (int i = 0; i < count; i++) {
            final Nation entry = new Nation(-1);
            entry.nationId = rec.readInt();
            entry.name = rec.readString();
            entry.gems = rec.readInt();
            entry.bond = rec.readInt();
            if (res.type <= 0) {
                entry.level = rec.readByte();
            } else {
                entry.levelLimit = rec.readByte();
            }
            entry.hidden = rec.readBoolean();
            list.addElement(entry);
        }
        // After the rows comes one string, stored as motto, and the new rows replace rivals.
        res.motto = rec.readString();
        res.rivals = list;
        return new Object[]{list, new Integer(maxPage)};
    }

    /**
     * A limit of -1 accepts any count. Otherwise times must lie between 0 and limit - 1: with
     * limit 3, the values 0, 1 and 2 pass and 3 fails, and limit 0 accepts nothing.
     */
    public final boolean isWithinLimit(int times) {
        if (limit == -1) {
            return true;
        }
        if (times >= 0 && times <= limit - 1) {
            return true;
        }
        return false;
    }

    public final Item3 getItem(int i) {
        if (!MathUtil.isOutOfRange(i, items)) {
            return (Item3) items.elementAt(i);
        }
        return null;
    }

    /**
     * Returns true whenever the list exists, even if the item was not in it.
     */
    private boolean removeItem(Item3 item) {
        if (items != null) {
            items.removeElement(item);
            return true;
        }
        return false;
    }

    /**
     * The flag is stored as flag 32 before parsing; spendMerit reads it to decide whether an
     * exchanged item stays listed. The reply holds a byte limit, then a short count of entries
     * read with ShopItem.read.
     */
    public final boolean loadItems(boolean flag) {
        final Packet send = PacketFactory.shopList(flag);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        setFlag(flag, 32);
        limit = rec.readByte();
        items = new Vector();
        short size = rec.readShort();
        for (int i = 0; i < size; ++i) {
            items.addElement(ShopItem.read(rec));
        }
        return true;
    }

    /**
     * item.grade serves as the quantity held, so larger amounts are refused. The stored copy takes
     * the requested amount as grade, the server serial as uid and the merit value as subType, and
     * is then appended to res.items.
     */
    public static boolean depositItem(Nation res, Player4 player, Item3 item) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (res != null && player != null && player.inventory != null && item != null) {
            final Packet input = ActionForm.awaitDraft(ActionForm.depositDialog(item.grade));
            if (input == null) {
                return false;
            }
            final int amount = input.readInt();
            final int merit = input.readInt();
            if (amount > item.grade) {
                Screen.showToast("S\u1ed1 l\u01b0\u1ee3ng nh\u1eadp l\u1edbn h\u01a1n s\u1ed1 l\u01b0\u01a1ng v\u1eadt ph\u1ea9m!");
                return false;
            }
            if (!PacketFactory.sendSimple(PacketFactory.depositItem(item.useType, amount, (byte) (item.isBound() ? 1 : 0), merit))) {
                return false;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return false;
            }
            final long serial = rec.readLong();
            final String desc = rec.readString();
            player.inventory.consume(item.useType, amount);
            final ShopItem stored = new ShopItem();
            item.copyTo(stored);
            stored.attributes = item.attributes;
            stored.grade = (short) amount;
            stored.uid = serial;
            stored.subType = merit;
            // A non-empty server description replaces the copied one. Either way, the merit suffix
            // is appended afterwards.
            if (!MathUtil.isEmpty(desc)) {
                stored.description = desc;
            }
            stored.description = stored.description + ScreenUtil.fillPlaceholder("(\u0110\u1ed9 C\u1ed1ng Hi\u1ebfn %U)", merit + "");
            res.items.addElement(stored);
            return true;
        }
        return false;
    }

    /**
     * Exchanges a ShopItem for merit. The cost is the item's subType and the balance is
     * player.goods. Example: a cost of 50 with 30 goods shows the shortage toast after the
     * confirmation and returns false.
     */
    public static boolean spendMerit(Nation res, Item3 item) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (res != null && item != null) {
            if (!(item instanceof ShopItem)) {
                return false;
            }
            final Player4 player = ActionDispatcher2.player;
            if (player == null) {
                return false;
            }

            final int curr = ((ShopItem) item).subType;
            final int hasMerit = player.goods;
            final String alrTxt = ScreenUtil.formatArgs("\u0110\u1ed9 c\u1ed1ng hi\u1ebfn v\u1eadt ph\u1ea9m n\u00e0y c\u1ea7n l\u00e0 %U\n\u0110\u1ed9 c\u1ed1ng hi\u1ebfn hi\u1ec7n ta mi c\u00f3 l\u00e0 %U\n, c\u00f3 ti\u1ebfp t\u1ee5c \u0111\u1ed5i kh\u00f4ng? ", new String[]{curr + "", hasMerit + ""});
            final byte rep = Screen.runDialogWithIcon("V\u1eadt ph\u1ea9m \u0111\u1ed5i", alrTxt, 3);
            if (rep == 20) {
                return false;
            }
            if (hasMerit < curr) {
                Screen.showToast(ScreenUtil.fillPlaceholder("\u0110\u1ed9 C\u1ed1ng Hi\u1ebfn kh\u00f4ng \u0111\u1ee7, c\u1ea7n %U \u0111\u1ed9 C\u1ed1ng Hi\u1ebfn!", curr + ""));
                return false;
            }
            // With flag 32 set the exchanged item stays in the list. Otherwise it is removed
            // locally once the reply arrives.
            final boolean keep = res.hasFlag(32);
            final Packet send = PacketFactory.exchangeItem(keep, ((ShopItem) item).uid);
            if (!PacketFactory.sendSimple(send)) {
                return false;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return false;
            }
            if (!keep) {
                res.removeItem(item);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the item locally once the send succeeds. The reply is not read.
     */
    public static boolean discardItem(Nation res, Item3 item) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (res != null && item != null) {
            if (!(item instanceof ShopItem)) {
                return false;
            }
            final Packet send = PacketFactory.discardItem(((ShopItem) item).uid);
            if (!PacketFactory.sendSimple(send)) {
                return false;
            }
            res.removeItem(item);
            return true;
        }
        return false;
    }

    /**
     * Lists the ranks strictly below the acting player's grade, up to 4: grade 2 offers ranks 3
     * and 4, and grade 4 or higher shows a toast instead. Dismiss, id 100, is offered unless the
     * target's grade is 5, 7, 10 or 11, and the final option has id -1. The target becomes the
     * page browser's source model.
     */
    public static void showAppointMenu(Screen sPage, MapObject player) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (player == null) {
            return;
        }
        final Vector ids = new Vector();
        final Vector labels = new Vector();
        for (int i = ActionDispatcher2.player.getGrade() + 1; i <= 4; ++i) {
            MathUtil.addOption(labels, GameData.getRankName((byte) i), ids, i);
        }

        if (labels.isEmpty()) {
            Screen.showToast("Kh\u00f4ng c\u00f3 ch\u1ee9c v\u1ecb n\u00e0o c\u00f3 th\u1ec3 b\u1ed5 nhi\u1ec7m v\u00e0 b\u00e3i mi\u1ec5n");
            return;
        }
        if (player.getGrade() != 5 && player.getGrade() != 10 && player.getGrade() != 11 && player.getGrade() != 7) {
            MathUtil.addOption(labels, "B\u00e3i mi\u1ec5n", ids, 100);
        }
        MathUtil.addOption(labels, TextTables.getText(4), ids, -1);
        final Screen w = Screen.showListWindow(MathUtil.toStringArray(labels), ids, -1, ActionDispatcher.getInstance(), (byte) 23, sPage);
        PageBrowser.create(w).setSourceModel(player);
    }

    /**
     * Choice 100 is turned into grade -1 and uses the dismissal text. The target's new grade is
     * taken from the reply byte, not from the chosen value.
     */
    public static void appoint(Screen sPage, MapObject player, int grade) {
        if (player == null) {
            return;
        }
        String alrTxt = ScreenUtil.formatArgs("Mi \u0111\u1ed3ng \u00fd b\u1ed5 nhi\u1ec7m %U l\u00e0m %U kh\u00f4ng?", new String[]{player.getName(), GameData.getRankName((byte) grade)});
        if (grade == 100) {
            grade = -1;
            alrTxt = ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd b\u00e3i mi\u1ec5n %U kh\u00f4ng?", player.getName());
        }
        final byte rep = Screen.runDialogWithIcon(TextTables.getText(198), alrTxt, 3);
        if (rep == 20) {
            return;
        }
        final Packet send = PacketFactory.appoint(player.getObjectId(), grade);
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        player.setGrade(rec.readByte());
        if (sPage != null) {
            sPage.notifyHandler(50);
        }
    }

    /**
     * Requires two confirmations: the dialog, then typing ok. On success the target becomes grade
     * 1 and the acting player's grade comes from the first reply byte.
     */
    public static void transferThrone(Screen sPage, MapObject player) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (player == null) {
            return;
        }
        final byte rep = Screen.runDialogWithIcon("Qu\u1ed1c v\u01b0\u01a1ng nh\u01b0\u1eddng ng\u00f4i", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd nh\u01b0\u1eddng v\u1ecb tr\u00ed cho %U kh\u00f4ng?", player.getName()), 6);
        if (rep == 20) {
            return;
        }
        final ActionForm confirmDialog = ActionForm.createSingleFieldForm(61, TextTables.getText(15), "H\u00e3y nh\u1eadp ok x\u00e1c nh\u1eadn: ", "", 6, 0);
        ActionForm.setHint(confirmDialog, "Sau khi nh\u1eadp \u0111\u00fang, s\u1ebd nh\u01b0\u1eddng ch\u1ee9c qu\u1ed1c v\u01b0\u01a1ng.");
        final Packet input = ActionForm.awaitDraft(confirmDialog);
        final boolean accepted = input != null && input.readString().trim().toLowerCase().equals("ok");
        if (!accepted) {
            return;
        }
        final Packet send = PacketFactory.abdicate(player.getObjectId());
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        player.setGrade((byte) 1);
        final MapObject prePlayer = ActionDispatcher2.player;
        byte r1 = rec.readByte();
        if (prePlayer != null) {
            prePlayer.setGrade(r1);
        }
        // The second reply byte becomes the cached nation's policy and the new monarch's name its
        // title. Page browser flag 1 is cleared before handler 50 is notified.
        r1 = rec.readByte();
        if (sPage != null) {
            final PageBrowser pb = sPage.getWindowData();
            if (pb != null) {
                final Nation nationParam = pb.getCacheStore();
                if (nationParam != null) {
                    nationParam.policy = r1;
                    nationParam.title = player.getName();
                }
                pb.setFlag(false, 1);
            }
            sPage.notifyHandler(50);
        }
    }

    /**
     * The list is reset before the request, so a failure leaves it empty. Each row is a GuildRole
     * with the published flag (bit 1), mode, count and Mission kind. The closing snapshot records
     * the server state that missionsUnchanged compares against.
     */
    public final void loadMissionList(int minister) {
        missions = new Vector();
        final Packet send = PacketFactory.missionList(minister);
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final byte size = rec.readByte();
        for (int i = 0; i < size; ++i) {
            final GuildRole c = new GuildRole();
            c.setFlagged(rec.readBoolean(), 1);
            c.mode = rec.readByte();
            c.count = rec.readByte();
            c.setKind(Mission.get(rec.readShort()));
            missions.addElement(c);
        }
        recruitCount = rec.readByte();
        mobilization = rec.readByte();
        snapshotMissions();
    }

    /**
     * Builds the new list separately and swaps it in only after the whole reply is read. The
     * snapshot is left as it was.
     */
    public final void loadMissionsFromServer() {
        final Packet send = PacketFactory.availableMissions();
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }

        final Vector missions = new Vector();
        final byte size = rec.readByte();
        for (int i = 0; i < size; ++i) {
            missions.addElement(GuildRole.readCompact(rec));
        }
        this.missions = missions;
    }

    /**
     * Allowed for grades 1 and 2 of this nation. Sends the quest ids of the flagged missions and,
     * when the send succeeds, takes a new snapshot so missionsUnchanged reports no edits. Flag
     * 2048 is set before the send.
     */
    public static boolean commandMissions(int minister, Nation res) {
        if (!res.canOrganize(ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng c\u00f3 quy\u1ec1n th\u00f4ng b\u00e1o nhi\u1ec7m v\u1ee5");
            return false;
        }
        final Vector missions = res.collectMissionIds();
        res.setFlag(true, 2048);
        final Packet send = PacketFactory.publishMissions(minister, missions);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        res.snapshotMissions();
        Screen.showToast("Thao t\u00e1c nhi\u1ec7m v\u1ee5 th\u00e0nh c\u00f4ng");
        return true;
    }

    /**
     * Asks for the officials table only on the first call after creation or clearOfficials,
     * tracked by flag 1024. Returns {list, Integer page count}, or null; a negative first int
     * shows the server's text.
     */
    public static Object[] loadBattleInfo(int nationId, int maxPage, int type, Nation res) {
        if (res == null) {
            return null;
        }
        boolean call = false;
        if (!res.hasFlag(1024)) {
            call = true;
            res.setFlag(true, 1024);
        }
        final Packet send = PacketFactory.officerList(nationId, maxPage, type, call);
        if (!PacketFactory.sendSimple(send)) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        final int r1 = rec.readInt();
        if (r1 < 0) {
            Screen.createErrorWindow(rec.readString());
            return null;
        }
        final short size = rec.readShort();
        final Vector list = new Vector();
        for (int i = 0; i < size; ++i) {
            list.addElement(Player2.parseMember(rec));
        }
        final boolean has = rec.readBoolean();
        // The officials are replaced only when the reply includes them; otherwise the earlier
        // table stays. Null entries are skipped.
        if (has) {
            final byte num = rec.readByte();
            res.officials = new Hashtable();
            for (int i = 0; i < num; ++i) {
                final MapObject c2 = Player2.parseMember(rec);
                if (c2 != null) {
                    res.officials.put(new Integer(c2.getObjectId()), c2);
                }
            }
        }
        return new Object[]{list, new Integer(r1)};
    }

    /**
     * Compares the object id against every stored official. A null table means no one counts as an
     * official.
     */
    public final boolean isOfficial(MapObject obj) {
        if (obj == null) {
            return false;
        }
        if (officials == null) {
            return false;
        }
        final Enumeration enu = officials.keys();
        while (enu.hasMoreElements()) {
            final Integer key = (Integer) enu.nextElement();
            final MapObject o = (MapObject) officials.get(key);
            if (o != null && o.getObjectId() == obj.getObjectId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grades 1 to 4 of this nation may delegate. The ids of all stored officials are sent, and a
     * null table ends the call with false.
     */
    public static boolean assignDelegate(int charType, Nation res) {
        if (res == null) {
            return false;
        }
        if (!res.canAssist(ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng c\u00f3 quy\u1ec1n \u1ee7y th\u00e1c th\u00e0nh vi\u00ean ");
            return false;
        }
        if (res.officials == null) {
            return false;
        }
        final Vector ids = new Vector();
        final Enumeration enu = res.officials.keys();
        while (enu.hasMoreElements()) {
            final Integer key = (Integer) enu.nextElement();
            final MapObject data = (MapObject) res.officials.get(key);
            if (data != null) {
                ids.addElement(new Integer(data.getObjectId()));
            }
        }
        final Packet send = PacketFactory.delegateMissions(charType, ids);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        Screen.showToast("Nhi\u1ec7m v\u1ee5 \u1ee7y th\u00e1c th\u00e0nh c\u00f4ng!");
        return true;
    }

    /**
     * Membership means only an equal nation id; the grade is not consulted.
     */
    public final boolean isMember(MapObject mo) {
        if (mo == null) {
            return false;
        }
        if (nationId == mo.getNationId()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts grades 1 to 4 without comparing nations, whereas canAssist checks the same grades
     * only within this nation.
     */
    private static boolean isRulerOrAbove(Player4 player) {
        if (player == null) {
            return false;
        }
        byte rank = player.getGrade();
        if (rank != 1 && rank != 2 && rank != 3 && rank != 4) {
            return false;
        }
        return true;
    }

    /**
     * Grade 1 within this nation; demolishBuilding relies on it.
     */
    public final boolean isSupremeLeader(Player4 obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getNationId() != nationId) {
            return false;
        }
        byte grade = obj.getGrade();
        if (grade == 1) {
            return true;
        }
        return false;
    }

    /**
     * Grades 1 and 2 within this nation; upgradeBuilding relies on it.
     */
    public final boolean canAdminister(Player4 obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getNationId() != nationId) {
            return false;
        }
        byte grade = obj.getGrade();
        if (grade != 1 && grade != 2) {
            return false;
        }
        return true;
    }

    /**
     * The same grade 1 and 2 test as canAdminister, used by commandMissions.
     */
    public final boolean canOrganize(Player4 obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getNationId() != nationId) {
            return false;
        }
        byte grade = obj.getGrade();
        if (grade != 1 && grade != 2) {
            return false;
        }
        return true;
    }

    /**
     * Grades 1 to 4 within this nation, used by assignDelegate.
     */
    public final boolean canAssist(Player4 obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getNationId() != nationId) {
            return false;
        }
        byte grade = obj.getGrade();
        if (grade != 1 && grade != 2 && grade != 3 && grade != 4) {
            return false;
        }
        return true;
    }

    /**
     * Grade 1 within this nation. It guards the monarch-only actions such as capital, fees,
     * rename, decrees and rivals.
     */
    public final boolean isMonarchOf(MapObject obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getNationId() != nationId) {
            return false;
        }
        if (obj.getGrade() != 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the player holds the quest and meets its goals (dialog mode 10), and 1 when
     * it is held but unmet (mode 8). Returns 2 when the quest can be taken (mode 5 if repeatable,
     * else 7) and 3 when requirements fail, showing the objective or a default text. Returns -1
     * for a null player or mission.
     */
    public static int performAction(Mission mission, Screen caller) {
        final Player4 mo = ActionDispatcher2.player;
        if (mo != null && mission != null) {
            if (mo.getQuest(mission.getQuestId()) != null) {
                if (mission.meetsGoals(mo)) {
                    Quest2.openTaskDialog(mo, mission, new Quest2(), (byte) 10, caller);
                    return 0;
                }
                Quest2.openTaskDialog(mo, mission, new Quest2(), (byte) 8, caller);
                return 1;
            }
            if (mission.meetsRequirements(mo)) {
                int resType = 7;
                if (mission.isRepeatable()) {
                    resType = 5;
                }
                Quest2.openTaskDialog(mo, mission, new Quest2(), (byte) resType, caller);
                return 2;
            }
            Screen.showToast(MathUtil.isEmpty(mission.objective) ? "Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n!" : mission.objective);
            return 3;
        }
        return -1;
    }

    private void snapshotMissions() {
        missionSnapshot = collectMissionIds();
    }

    /**
     * Collects the quest ids of missions whose flag bit 1 is set, in list order. Null rows are
     * skipped.
     */
    private Vector collectMissionIds() {
        Vector ids = new Vector();
        for (int i = 0; i < missions.size(); i++) {
            GuildRole m = (GuildRole) missions.elementAt(i);
            if (m != null && m.isFlagSet(1)) {
                ids.addElement(new Integer(m.getKind().getQuestId()));
            }
        }
        return ids;
    }

    /**
     * Compares regardless of order: the sizes must match and every snapshot id must occur
     * somewhere in the current ids. Example: snapshot [4, 7] against [7, 4] is unchanged, against
     * [4, 9] changed. Only presence counts, so [4, 4] against [4, 7] also passes.
     */
    public final boolean missionsUnchanged() {
        Vector current = collectMissionIds();
        if (missionSnapshot == null) {
            return true;
        }
        if (current.size() != missionSnapshot.size()) {
            return false;
        }
        for (int i = 0; i < missionSnapshot.size(); i++) {
            if (missionSnapshot.elementAt(i) == null) {
                continue;
            }
            int id = ((Integer) missionSnapshot.elementAt(i)).intValue();
            for (int j = 0; j < current.size(); j++) {
                if (current.elementAt(j) == null) {
                    continue;
                }
                int tid = ((Integer) current.elementAt(j)).intValue();
                if (tid == id) {
                    break;
                }
                // Reaching the last current index without a match means the snapshot id is no
                // longer flagged.
                if (j == current.size() - 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * param is {type, amount}. Types 1 and 2 check player stats 13 and 11, and types 3 to 5 check
     * the inventory counts of items 1000, 1001 and 1002. A shortfall toast shows the missing
     * amount: 500 held against 800 asked shows 300.
     */
    public static boolean donateResources(Nation res, int[] param) {
        final Player4 lord = ActionDispatcher2.player;
        if (lord == null) {
            return false;
        }
        final Inventory inv = lord.inventory;
        if (inv == null) {
            return false;
        }
        if (param == null || param.length != 2) {
            return false;
        }
        final int type = param[0];
        final int num = param[1];
        int diff;
        switch (type) {
            case 1:
                diff = lord.getStat(13) - num;
                if (diff < 0) {
                    Screen.showToast(ScreenUtil.fillPlaceholder("S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U", ColorText.colorize(-diff + "B\u1ea1c", 16711680)));
                    return false;
                }
                break;
            case 2:
                diff = lord.getStat(11) - num;
                if (diff < 0) {
                    Screen.showToast(ScreenUtil.fillPlaceholder("S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U", ColorText.colorize(-diff + "KNB", 16711680)));
                    return false;
                }
                break;
            case 3:
                diff = inv.countOf(1000) - num;
                if (diff < 0) {
                    Screen.showToast(ScreenUtil.fillPlaceholder("S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U", ColorText.colorize(-diff + "G\u1ed7", 16711680)));
                    return false;
                }
                break;
            case 4:
                diff = inv.countOf(1001) - num;
                if (diff < 0) {
                    Screen.showToast(ScreenUtil.fillPlaceholder("S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U", ColorText.colorize(-diff + "\u0110\u00e1", 16711680)));
                    return false;
                }
                break;
            case 5:
                diff = inv.countOf(1002) - num;
                if (diff < 0) {
                    Screen.showToast(ScreenUtil.fillPlaceholder("S\u1ed1 l\u01b0\u1ee3ng quy\u00ean g\u00f3p kh\u00f4ng \u0111\u1ee7, thi\u1ebfu %U", ColorText.colorize(-diff + "S\u1eaft", 16711680)));
                    return false;
                }
                break;
            default:
                Screen.showToast("D\u1eef li\u1ec7u quy\u00ean g\u00f3p l\u1ed7i");
                break;
        }
        final Packet send = PacketFactory.donate(type, num);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        // The reply holds a byte count of rewarded items, each a short id, a byte count and one
        // skipped int. Then come the merit value and the player's new values for slots 11 and 13.
        final byte r0 = rec.readByte();
        for (int i = 0; i < r0; ++i) {
            final short id = rec.readShort();
            final byte n = rec.readByte();
            rec.readInt();
            lord.inventory.addItem(id, (int) n);
        }
        // The mask reads merit as unsigned, so a raw short of -1 becomes 65535.
        int merit = rec.readShort() & 0xffff;
        lord.goods = merit;
        final int ingots = rec.readInt();
        lord.setSlot(11, ingots, null);
        final int silver = rec.readInt();
        lord.setSlot(13, silver, null);
        if (res != null) {
            switch (type) {
                case 1:
                    // Type 1 is added to copper with saturation: if both values are positive and
                    // the sum wraps negative, copper becomes Integer.MAX_VALUE, as with
                    // 2,147,483,000 + 1,000. Any other negative result is clamped to 0. Types 2 to
                    // 5 add to gold, wood, stone and iron without checks.
                    if (res.copper > 0 && num > 0 && res.copper + num < 0) {
                        res.copper = Integer.MAX_VALUE;
                        break;
                    }
                    res.copper += num;
                    if (res.copper < 0) {
                        res.copper = 0;
                    }
                    break;
                case 2:
                    res.gold += num;
                    break;
                case 3:
                    res.wood += num;
                    break;
                case 4:
                    res.stone += num;
                    break;
                case 5:
                    res.iron += num;
                    break;
                default:
                    break;
            }
        }
        Screen.showToast(ScreenUtil.fillPlaceholder("Ch\u00fac m\u1eebng mi quy\u00ean g\u00f3p th\u00e0nh c\u00f4ng! \u0110\u1ed9 c\u1ed1ng hi\u1ebfn hi\u1ec7n t\u1ea1i l\u00e0 %U", merit + ""));
        return true;
    }

    /**
     * The array must have five entries, and param[0] is what is sent, as an exchange of kind 3. A
     * stats block in the reply refreshes res.
     */
    public static boolean donateTreasure(Nation res, int[] param) {
        if (param == null || param.length != 5) {
            return false;
        }
        Packet send = PacketFactory.exchangeResources((byte) 3, param[0]);
        if (!PacketFactory.sendSimple(send)) {
            return false;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return false;
        }
        final boolean has = rec.readBoolean();
        if (has) {
            readPlayerStats(res, rec);
        }
        Screen.showToast("Ch\u00fac m\u1eebng mi \u0111\u1ed5i t\u01b0 nguy\u00ean th\u00e0nh c\u00f4ng!");
        return true;
    }

    /**
     * Flag 4096 makes this run once, so the indices computed by getLabelTable and getValueTable
     * stay fixed. Labels and values are added in the same order, so index i of both lists belongs
     * together.
     */
    public final void loadStringTables() {
        if (hasFlag(4096)) {
            return;
        }
        setFlag(true, 4096);

        labelTables.addElement(GameData.coinExchangeNames);
        labelTables.addElement(GameData.goldDonationNames);
        labelTables.addElement(GameData.woodDonationNames);
        labelTables.addElement(GameData.stoneDonationNames);
        labelTables.addElement(GameData.ironDonationNames);
        valueTables.addElement(GameData.coinExchangeCosts);
        valueTables.addElement(GameData.goldDonationCosts);
        valueTables.addElement(GameData.woodDonationCosts);
        valueTables.addElement(GameData.stoneDonationCosts);
        valueTables.addElement(GameData.ironDonationCosts);
    }

    /**
     * Reads three tables, each a byte row count followed by five shorts per row. Columns 1-2 and
     * 3-4 become two labels per row through GameData.formatResource. Every call appends three more
     * pairs, and the getters index from the front.
     */
    public final void loadNumberTables() {
        final Packet send = PacketFactory.rewardTables();
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        int len = 3;
        for (int i = 0; i < len; ++i) {
            final byte count = rec.readByte();
            final int[][] colors = new int[count][5];
            for (int j = 0; j < colors.length; ++j) {
                for (int k = 0; k < 5; ++k) {
                    colors[j][k] = rec.readShort();
                }
            }
            final String[][] labels = new String[count][2];
            for (int m = 0; m < colors.length; ++m) {
                labels[m][0] = GameData.formatResource(colors[m][1], colors[m][2]);
                labels[m][1] = GameData.formatResource(colors[m][3], colors[m][4]);
            }
            labelTablesB.addElement(labels);
            valueTablesB.addElement(colors);
        }
    }

    /**
     * Ids start at 10301: 10301 is the first table and 10305 the fifth. An id outside that range
     * gives null.
     */
    public final String[][] getLabelTable(int ndata) {
        ndata -= 10301;
        if (MathUtil.isOutOfRange(ndata, labelTables)) {
            return null;
        }
        return (String[][]) labelTables.elementAt(ndata);
    }

    /**
     * Uses the same 10301 offset as getLabelTable, so equal ids return the matching value and
     * label tables.
     */
    public final int[][] getValueTable(int ndata) {
        ndata -= 10301;
        if (MathUtil.isOutOfRange(ndata, valueTables)) {
            return null;
        }
        return (int[][]) valueTables.elementAt(ndata);
    }

    /**
     * Ids start at 10303, so 10303 to 10305 cover the three tables of the first load.
     */
    public final String[][] getLabelTableB(int ndata) {
        ndata -= 10303;
        if (MathUtil.isOutOfRange(ndata, labelTablesB)) {
            return null;
        }
        return (String[][]) labelTablesB.elementAt(ndata);
    }

    /**
     * Uses the same 10303 offset as getLabelTableB, giving the raw five-column rows behind those
     * labels.
     */
    public final int[][] getValueTableB(int ndata) {
        ndata -= 10303;
        if (MathUtil.isOutOfRange(ndata, valueTablesB)) {
            return null;
        }
        return (int[][]) valueTablesB.elementAt(ndata);
    }

    /**
     * Takes its prefix from text 140, or from text 142 for a building not yet built (level 0 or
     * less). Then comes the next level through template 177 and the building name, so lvl 2 shows
     * level 3.
     */
    private static String nextLevelText(int type, int lvl) {
        String alrTxt = TextTables.getText(140);
        if (lvl <= 0) {
            alrTxt = TextTables.getText(142);
        }
        final int curLvl = lvl + 1;
        String typeStr = GameData.getBuildingName(type);
        return alrTxt + ScreenUtil.fillPlaceholder(TextTables.getText(177), curLvl + "") + typeStr;
    }

    /**
     * A level of 0 or less gives the name plus a red marker; otherwise the name plus the level in
     * parentheses, shown unchanged.
     */
    public static String levelText(int type, int lvl) {
        String typeStr = GameData.getBuildingName(type);
        String alrTxt;
        if (lvl <= 0) {
            alrTxt = typeStr + ColorText.colorize("(Ch\u01b0a t\u1ea1o)", 16711680);
        } else {
            alrTxt = typeStr + "(" + ScreenUtil.fillPlaceholder(TextTables.getText(177), lvl + "") + ")";
        }
        return alrTxt;
    }

    /**
     * Builds the cost text for a row: a header (a question when nextLvl is set, the plain name
     * otherwise), a build or upgrade line, then one line per non-zero cost compared with current
     * stock. An unknown index gives an empty string.
     */
    public final String describeUpgrade(int index, boolean nextLvl) {
        StringBuffer tmp = new StringBuffer();
        int[] data;
        if ((data = getLevelData(index)) == null) {
            return tmp.toString();
        }
        int id = data[0];
        int lvl = data[1];
        int curLvl = lvl + 1;
        String alrTxt;
        if (nextLvl) {
            alrTxt = ScreenUtil.fillPlaceholder("Mi c\u1ea7n %U kh\u00f4ng?", ColorText.colorize(nextLevelText(id, lvl), 65280));
            tmp.append(alrTxt).append("\n");
        } else {
            alrTxt = levelText(id, lvl);
            tmp.append(alrTxt).append("\n");
        }

        if (lvl <= 0) {
            tmp.append(ColorText.colorize("T\u1ea1o c\u1ea7n: ", 16776960)).append("\n");
        } else {
            tmp.append(ColorText.colorize(ScreenUtil.fillPlaceholder("Th\u0103ng t\u1edbi c\u1ea5p %U c\u1ea7n: ", curLvl + ""), 16776960)).append("\n");
        }
        tmp.append(formatStat("V\u00e0ng qu\u1ed1c kh\u1ed1: ", data[2], gold, false));
        tmp.append(formatStat("\u0110\u1ed3ng qu\u1ed1c kh\u1ed1: ", data[3], copper, false));
        tmp.append(formatStat("G\u1ed7: ", data[4], wood, false));
        tmp.append(formatStat("\u0110\u00e1: ", data[5], stone, false));
        tmp.append(formatStat("S\u1eaft: ", data[6], iron, false));
        tmp.append(formatStat("\u0110\u1ea5t tr\u1ed1ng: ", data[7], land, false));

        // The nation-level requirement is zero-based like level, so both sides get one added.
        // Column 8 = 4 with level = 3 shows a need of 5 against 4, in red.
        if (data[8] > 0) {
            tmp.append(formatStat("C\u1ea5p qu\u1ed1c gia: ", data[8] + 1, level + 1, true));
        }
        tmp.append(formatStat("Ph\u1ed3n vinh qu\u1ed1c gia: ", data[9], prestige, false));
        return tmp.toString();
    }

    /**
     * A zero requirement gives an empty string, so that line is left out. Example: a requirement
     * of 300 with 120 on hand gives the name, 300 and the current-value note in red; with 400 on
     * hand the note stays uncolored.
     */
    private static String formatStat(String name, int require, int curValue, boolean isLvlStat) {
        if (require == 0) {
            return "";
        }
        String alrTxt = ScreenUtil.fillPlaceholder("(Hi\u1ec7n c\u00f3 %U)", curValue + "");
        if (isLvlStat) {
            alrTxt = ScreenUtil.fillPlaceholder("(Hi\u1ec7n t\u1ea1i c\u1ea5p %U)", curValue + "");
        }

        if (curValue < require) {
            alrTxt = ColorText.colorize(alrTxt, 16711680);
        }
        return name + require + " " + alrTxt + "\n";
    }

    /**
     * Types 1 and 2 can never be removed; other types only once built. Example: (3, 0) is false
     * and (3, 2) is true.
     */
    public static boolean isRemovable(int type, int lvl) {
        if (type != 1 && type != 2) {
            if (lvl > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns null outside the table, which getLevel and describeUpgrade treat as a missing row.
     */
    private int[] getLevelData(int i) {
        if (i >= 0 && i < buildingData.size()) {
            return (int[]) buildingData.elementAt(i);
        }
        return null;
    }

    /**
     * Each formatter calls MathUtil.formatNumber with mode 1.
     */
    public final String getGold() {
        return MathUtil.formatNumber(gold, 1);
    }

    /**
     * Formats the food field.
     */
    public final String getSilver() {
        return MathUtil.formatNumber(food, 1);
    }

    public final String getCopper() {
        return MathUtil.formatNumber(copper, 1);
    }

    public final String getWood() {
        return MathUtil.formatNumber(wood, 1);
    }

    public final String getStone() {
        return MathUtil.formatNumber(stone, 1);
    }

    public final String getIron() {
        return MathUtil.formatNumber(iron, 1);
    }

    /**
     * Formats the KNB stake that loadAlliance or fetchWars stored.
     */
    public final String getKnbStake() {
        return MathUtil.formatNumber(knbStake, 1);
    }

    public final String getBacStake() {
        return MathUtil.formatNumber(bacStake, 1);
    }

    public final int getDisplayLevel() {
        return level + 1;
    }

    public final int getLevelCount() {
        return buildingData.size();
    }

    /**
     * Returns the level of the first row whose type is 3, or 0 when there is no table or no such
     * row.
     */
    private int findCapitalLevel(int type, int defaultVal) {
        if (buildingData == null) {
            return 0;
        }
        for (int i = 0; i < buildingData.size(); i++) {
            int[] data = getLevelData(i);
            if (data != null && data[0] == 3) {
                return data[1];
            }
        }
        return 0;
    }

    /**
     * l picks the column: 0 gives the type, 1 the level, and 2 to 9 the costs listed on
     * buildingData.
     */
    public final int getLevel(int index, int l) {
        int[] data = getLevelData(index);
        if (MathUtil.isOutOfRange(l, data)) {
            return 0;
        }
        return data[l];
    }

    /**
     * Counts rows with a level above 0, since unbuilt rows have level 0.
     */
    public final int countBuilt() {
        int r = 0;
        for (int i = 0; i < buildingData.size(); i++) {
            int t = getLevel(i, 1);
            if (t > 0) {
                r++;
            }
        }
        return r;
    }

    /**
     * A negative id marks an object that was never tied to a server nation, such as list rows
     * created with -1.
     */
    public final boolean isGhost() {
        if (nationId < 0) {
            return true;
        }
        return false;
    }

    public final byte getWarState() {
        return warState;
    }

    /**
     * States 2 and 3 share one block: a heading per state, both names with the attacker first, the
     * schedule, and for state 2 the stakes and the defender's response. Other states get a fixed
     * text, and unknown ones an empty string.
     */
    public final String getWarStatusText() {
        String msg = "";
        switch (warState) {
            case 0:
                msg = "V\u00e0 kh\u00f4ng tham gia qu\u1ed1c chi\u1ebfn n\u00e0o ";
                break;
            case 1:
                msg = "Trong qu\u1ed1c chi\u1ebfn b\u1ecb \u0111\u00e1nh b\u1ea1i, \u1edf v\u00e0o tr\u1ea1ng th\u00e1i h\u1ec7 th\u1ed1ng b\u1ea3o v\u1ec7, t\u1ea1m kh\u00f4ng b\u1ecb t\u1ea5n c\u00f4ng.";
                break;
            case 2:
            case 3:
                if (warState == 2) {
                    msg += "H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Ch\u00ednh th\u1ee9c\n";
                } else if (warState == 3) {
                    msg += " H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Di\u1ec5n t\u1eadp\n";
                }
                if (isAttacker) {
                    msg += ScreenUtil.formatArgs("%U(C\u00f4ng)\nvs\n%U(Th\u1ee7)\n", new String[]{name, opponentName});
                } else {
                    msg += ScreenUtil.formatArgs("%U(C\u00f4ng)\nvs\n%U(Th\u1ee7)\n", new String[]{opponentName, name});
                }

                msg += ScreenUtil.fillPlaceholder("Th\u1eddi gian: %U\n", schedule);
                if (warState == 2) {
                    msg += ScreenUtil.formatArgs("Ti\u1ec1n \u0111\u1eb7t c\u1ecdc: /cFFFF00%U/p  /cc45712%U/p\nB\u00ean th\u1ee7 \u1ee9ng \u0111\u00e1p: %U", new String[]{"KNB" + knbStake, "B\u1ea1c" + bacStake, responseText(response)});
                }
                break;
            case 4:
                msg = "Qu\u1ed1c gia n\u00e0y trong tr\u1ea1ng th\u00e1i \u0111ang y\u00eau c\u1ea7u ";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Gives the same layout for rows read by fetchWars, which keep the two names in lordName and
     * opponentTitle rather than name and opponentName.
     */
    public final String getWarSummary() {
        String msg = "";
        if (warState == 2) {
            msg += "H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Ch\u00ednh th\u1ee9c\n";
        } else if (warState == 3) {
            msg += " H\u00ecnh th\u1ee9c qu\u1ed1c chi\u1ebfn: Di\u1ec5n t\u1eadp\n";
        }
        msg += ScreenUtil.formatArgs("%U(C\u00f4ng)\nvs\n%U(Th\u1ee7)\n", new String[]{lordName, opponentTitle});
        msg += ScreenUtil.fillPlaceholder("Th\u1eddi gian: %U\n", schedule);
        if (warState == 2) {
            msg += ScreenUtil.formatArgs("Ti\u1ec1n qu\u1ed1c chi\u1ebfn: /cFFFF00%U/p  /cc45712%U/p\nB\u00ean th\u1ee7 \u1ee9ng \u0111\u00e1p: %U", new String[]{"KNB" + knbStake, "B\u1ea1c" + bacStake, responseText(response)});
        }
        return msg;
    }

    private static String responseText(int resp) {
        switch (resp) {
            case 0:
                return "Ch\u01b0a quy\u1ebft \u0111\u1ecbnh chi";
            case 1:
                return "\u0110\u1ed3ng \u00fd chi tr\u1ea3";
            case 2:
                return "T\u1eeb ch\u1ed1i chi tr\u1ea3";
            default:
                return TextTables.getText(70);
        }
    }

    /**
     * Gives labels for war types 0 to 3, with text table entry 70 for anything else.
     */
    public static String warTypeText(int type) {
        switch (type) {
            case 0:
                return "B\u00ecnh th\u01b0\u1eddng";
            case 1:
                return "B\u1ea3o v\u1ec7";
            case 2:
                return "Qu\u1ed1c chi\u1ebfn";
            case 3:
                return "Di\u1ec5n t\u1eadp";
            default:
                return TextTables.getText(70);
        }
    }

    /**
     * Dispatches on the selected tab of panel 14001: 14002 applicants, 14003 recruits, 14004
     * outposts. Other tabs return null, and each branch returns {list, Integer page count}.
     */
    public static Object[] fetchWarLists(Screen sPage, Nation res, int page, int filter) {
        if (sPage == null) {
            return null;
        }
        final GridList panel = sPage.getInputCell(14001);
        if (panel == null) {
            return null;
        }
        final Widget content = panel.selected;
        if (content == null) {
            return null;
        }
        switch (content.getId()) {
            case 14002: {
                if (res == null) {
                    return null;
                }
                if (!PacketFactory.sendSimple(PacketFactory.applicantList(page, filter))) {
                    return null;
                }
                final Packet rec = PacketFactory.getCurrentRequest();
                if (rec == null) {
                    return null;
                }
                // The list is replaced before the page count is checked, so an error reply leaves
                // it empty.
                res.applicants = new Vector();
                final int maxPage = rec.readInt();
                if (maxPage < 0) {
                    Screen.createErrorWindow(rec.readString());
                    return null;
                }
                final byte count = rec.readByte();
                for (int i = 0; i < count; i++) {
                    final Player2 entry = new Player2();
                    entry.setObjectId(rec.readInt());
                    entry.setName(rec.readString());
                    entry.setLevel(rec.readByte());
                    entry.setTier(rec.readByte());
                    // Applicant totals are shorts and recruit totals ints; both display as current
                    // / total, e.g. 3 / 10.
                    final short total = rec.readShort();
                    final short current = rec.readShort();
                    entry.info = current + " / " + total;
                    res.applicants.addElement(entry);
                }
                return new Object[]{res.applicants, new Integer(maxPage)};
            }
            case 14003:
                return fetchRecruits(res, page, filter);
            case 14004:
                return fetchOutposts(res, page, filter);
            default:
                return null;
        }
    }

    private static Object[] fetchRecruits(Nation res, int page, int filter) {
        if (res == null) {
            return null;
        }
        if (!PacketFactory.sendSimple(PacketFactory.recruitList(page, filter))) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        res.recruits = new Vector();
        final int maxPage = rec.readInt();
        if (maxPage < 0) {
            Screen.createErrorWindow(rec.readString());
            return null;
        }
        final byte count = rec.readByte();
        for (int i = 0; i < count; i++) {
            final Player2 entry = new Player2();
            entry.setObjectId(rec.readInt());
            entry.setName(rec.readString());
            entry.setLevel(rec.readByte());
            entry.setTier(rec.readByte());
            final int total = rec.readInt();
            final int current = rec.readInt();
            entry.info = current + " / " + total;
            res.recruits.addElement(entry);
        }
        return new Object[]{res.recruits, new Integer(maxPage)};
    }

    /**
     * The rows are Nation objects with id, name, level and a summary built from two shorts as
     * first / second.
     */
    private static Object[] fetchOutposts(Nation res, int page, int filter) {
        if (res == null) {
            return null;
        }
        if (!PacketFactory.sendSimple(PacketFactory.outpostList(page, filter))) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        res.outposts = new Vector();
        final int maxPage = rec.readInt();
        if (maxPage < 0) {
            Screen.createErrorWindow(rec.readString());
            return null;
        }
        final byte count = rec.readByte();
        for (int i = 0; i < count; i++) {
            final Nation entry = new Nation(rec.readInt());
            entry.name = rec.readString();
            entry.level = rec.readByte();
            final short first = rec.readShort();
            final short second = rec.readShort();
            entry.summary = first + " / " + second;
            res.outposts.addElement(entry);
        }
        return new Object[]{res.outposts, new Integer(maxPage)};
    }

    /**
     * Prefixes the name with the ally count in brackets, using 0 when allies is null.
     */
    public final String allyCountName() {
        int count = 0;
        if (allies != null) {
            count = allies.size();
        }
        return "\u3010" + count + "\u3011" + name;
    }

    public final String nameWithLevel() {
        return name + "(" + ScreenUtil.fillPlaceholder(TextTables.getText(177), level + 1 + "") + ")";
    }

    /**
     * The applicant flag is checked first, so a pending applicant is never labelled as leader.
     */
    public final String allyLabel() {
        final String levelTxt = ScreenUtil.fillPlaceholder(TextTables.getText(177), level + 1 + "");
        String role;
        if (hasFlag(4194304)) {
            role = "\u0110ang y\u00eau c\u1ea7u";
        } else {
            role = hasFlag(8388608) ? "Minh ch\u1ee7" : "\u0110\u1ed3ng minh";
        }
        return name + "(" + levelTxt + role + ")";
    }

    public final boolean isApplying() {
        return hasFlag(4194304);
    }

    /**
     * Ids of 0 or below are not sent. The toast appears once the send succeeds, without reading a
     * reply.
     */
    public static void requestReinforcement(Nation res) {
        if (res == null) {
            return;
        }
        final int id = res.nationId;
        if (id <= 0) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.requestReinforce(id))) {
            return;
        }
        Screen.showToast("Y\u00eau c\u1ea7u vi\u1ec7n qu\u00e2n th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u1ee3i \u0111\u1ed1i ph\u01b0\u01a1ng x\u1eed l\u00fd k\u1ebft qu\u1ea3!");
    }

    /**
     * After the send, moves flag 8388608 from the current leader row in res.allies to target and
     * notifies handler 134. The reply is not read.
     */
    public static void transferLeadership(Nation res, Nation target, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (target == null) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.transferLeadership(target.nationId))) {
            return;
        }
        if (res != null) {
            // find the current alliance leader to strip its flag
            Nation leader = null;
            if (res.allies != null && !res.allies.isEmpty()) {
                for (int i = 0; i < res.allies.size(); i++) {
                    final Nation ally = (Nation) res.allies.elementAt(i);
                    if (ally != null && ally.hasFlag(8388608)) {
                        leader = ally;
                        break;
                    }
                }
            }
            if (leader != null) {
                leader.setFlag(false, 8388608);
            }
        }
        target.setFlag(true, 8388608);
        if (sPage != null) {
            sPage.notifyHandler(134);
        }
        Screen.showToast("Th\u00e0nh c\u00f4ng chuy\u1ec3n th\u1ebf l\u1ef1c!");
    }

    /**
     * Removes target from res.allies only after a confirmed and successful send.
     */
    public static void kickAlly(Nation res, Nation target, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (target == null) {
            return;
        }
        final byte rep = Screen.runDialogWithIcon(TextTables.getText(57), ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd k\u00edch [%U] ra kh\u1ecfi th\u1ebf l\u1ef1c kh\u00f4ng?", target.name), 3);
        if (rep == 20) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.kickAlly(target.nationId))) {
            return;
        }
        if (res != null && res.allies != null) {
            res.allies.removeElement(target);
        }
        if (sPage != null) {
            sPage.notifyHandler(134);
        }
        Screen.showToast("K\u00edch kh\u1ecfi th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng!");
    }

    /**
     * Accepting clears the applicant flag so the row becomes a member. Refusing removes the row.
     */
    public static void answerAllyRequest(Nation res, Nation target, boolean accept, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (target == null) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.handleAllyRequest(target.nationId, accept))) {
            return;
        }
        if (accept) {
            target.setFlag(false, 4194304);
        } else if (res != null && res.allies != null) {
            res.allies.removeElement(target);
        }
        if (sPage != null) {
            sPage.notifyHandler(134);
        }
        String answer = TextTables.getText(66);
        if (accept) {
            answer = "\u0110\u1ed3ng \u00fd";
        }
        Screen.showToast(ScreenUtil.fillPlaceholder("Th\u00e0nh c\u00f4ng y\u00eau c\u1ea7u %U!", answer));
    }

    /**
     * The costs shown, 100 and 500000, are fixed in the text. res.allianceId is narrowed to int
     * for the request.
     */
    public static void applyAlliance(Nation res, Nation target) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (res != null && target != null) {
            final byte rep = Screen.runDialogWithIcon(TextTables.getText(57), ScreenUtil.formatArgs("Y\u00eau c\u1ea7u qu\u1ed1c gia c\u1ea5p /cFFFF005 tr\u1edf l\u00ean/p\n ti\u00eau hao /cFFFF00Ch\u1ec9 L\u1ec7nh Th\u01b0/p\nTi\u00eau hao /cFFFF00%U/p\nTi\u00eau hao /cFFFF00%U/p\n mi \u0111\u1ed3ng \u00fd y\u00eau c\u1ea7u v\u00e0o th\u1ebf l\u1ef1c kh\u00f4ng?",
                    new String[]{"KNB" + 100, "B\u1ea1c" + 500000}), 3);
            if (rep == 20) {
                return;
            }
            if (!PacketFactory.sendSimple(PacketFactory.applyAlliance((int) res.allianceId))) {
                return;
            }
            Screen.showToast("Xin v\u00e0o th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u1ee3i \u0111\u1ed1i ph\u01b0\u01a1ng x\u1eed l\u00fd!");
        }
    }

    /**
     * On success the alliance id becomes -1 and the name empty, so getAllianceName shows its
     * default text.
     */
    public static void leaveAlliance(Nation res, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (res == null) {
            return;
        }
        final byte rep = Screen.runDialogWithIcon(TextTables.getText(57), "Mi \u0111\u1ed3ng \u00fd ra kh\u1ecfi th\u1ebf l\u1ef1c \u0111\u1ed3ng minh kh\u00f4ng\uff1f", 3);
        if (rep == 20) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.leaveAlliance())) {
            return;
        }
        res.allianceId = -1L;
        res.allianceName = "";
        if (sPage != null) {
            sPage.notifyHandler(134);
        }
        Screen.showToast("Ra kh\u1ecfi th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng");
    }

    /**
     * An empty name returns without a request. The reply carries the new alliance id, and the ally
     * list restarts with the player's own nation as leader at res.level.
     */
    public static void createAlliance(Nation res, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (res == null) {
            return;
        }
        final Packet input = ActionForm.awaitDraft(ActionForm.allianceNameDialog());
        if (input == null) {
            return;
        }
        final String allianceTitle = input.readString();
        if (MathUtil.isEmpty(allianceTitle)) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.createAlliance(allianceTitle))) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        res.allianceId = rec.readInt();
        res.allianceName = allianceTitle;
        res.allies = new Vector();
        final MapObject player = ActionDispatcher2.player;
        if (player != null) {
            final Nation own = new Nation(player.getNationId());
            own.name = player.getNationName();
            own.level = res.level;
            own.setFlag(true, 8388608);
            res.allies.addElement(own);
        }
        if (sPage != null) {
            sPage.notifyHandler(134);
        }
        Screen.showToast("T\u1ea1o th\u1ebf l\u1ef1c th\u00e0nh c\u00f4ng!");
    }

    /**
     * The first byte overwrites res.level, and -1 means an error text follows. If the following
     * boolean is false, the nation has no alliance and the earlier alliance fields stay as they
     * were.
     */
    public static void loadAlliance(Nation res) {
        if (res == null) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.allianceInfo())) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        res.level = rec.readByte();
        if (res.level == -1) {
            Screen.createErrorWindow(rec.readString());
            return;
        }
        if (!rec.readBoolean()) {
            return;
        }
        res.allianceId = rec.readInt();
        res.allianceName = rec.readString();
        res.allies = new Vector();
        final byte count = rec.readByte();
        for (int i = 0; i < count; i++) {
            final Nation ally = new Nation(rec.readInt());
            ally.name = rec.readString();
            ally.level = rec.readByte();
            // the first entry is the alliance leader
            if (i == 0) {
                ally.setFlag(true, 8388608);
            }
            ally.warState = rec.readByte();
            // War details follow only for states 2 and 3, in this order.
            if (ally.warState == 2 || ally.warState == 3) {
                ally.opponentName = rec.readString();
                ally.opponentId = rec.readInt();
                ally.schedule = rec.readString();
                ally.isAttacker = rec.readBoolean();
                ally.knbStake = rec.readInt();
                ally.bacStake = rec.readInt();
                ally.response = rec.readByte();
            }
            res.allies.addElement(ally);
        }
        // Pending applicants follow the members and are marked with state 4 and the applicant
        // flag.
        final byte pending = rec.readByte();
        for (int i = 0; i < pending; i++) {
            final Nation ally = new Nation(rec.readInt());
            ally.name = rec.readString();
            ally.level = rec.readByte();
            ally.warState = 4;
            ally.setFlag(true, 4194304);
            res.allies.addElement(ally);
        }
    }

    /**
     * Dispatches on the tabs of panel 14101: 14103 fetches wars of kind 1, 14104 of kind 2, and
     * 14105 the alliance list.
     */
    public static Object[] fetchAllianceLists(Screen sPage, Nation res, int page, int filter) {
        if (sPage == null) {
            return null;
        }
        final GridList panel = sPage.getInputCell(14101);
        if (panel == null) {
            return null;
        }
        if (panel.selected == null) {
            return null;
        }
        switch (panel.selected.getId()) {
            case 14103:
                return fetchWars(res, 1, page, filter);
            case 14104:
                return fetchWars(res, 2, page, filter);
            case 14105: {
                if (res == null) {
                    return null;
                }
                if (!PacketFactory.sendSimple(PacketFactory.allianceList(page, filter))) {
                    return null;
                }
                final Packet rec = PacketFactory.getCurrentRequest();
                if (rec == null) {
                    return null;
                }
                final int maxPage = rec.readInt();
                if (maxPage < 0) {
                    Screen.createErrorWindow(rec.readString());
                    return null;
                }
                // The alliance list reply continues with res.level, then per alliance its id, name
                // and member rows.
                res.level = rec.readByte();
                final byte count = rec.readByte();
                res.squads = new Vector();
                for (int i = 0; i < count; i++) {
                    final Nation alliance = new Nation(-1);
                    alliance.allianceId = rec.readInt();
                    alliance.name = rec.readString();
                    alliance.allies = new Vector();
                    final byte memberCount = rec.readByte();
                    for (int j = 0; j < memberCount; j++) {
                        final Nation member = new Nation(rec.readInt());
                        member.name = rec.readString();
                        member.level = rec.readByte();
                        alliance.allies.addElement(member);
                    }
                    res.squads.addElement(alliance);
                }
                return new Object[]{res.squads, new Integer(maxPage)};
            }
            default:
                return null;
        }
    }

    /**
     * kind 1 fills attackers and kind 2 defenders; any other kind is returned but not kept.
     */
    private static Object[] fetchWars(Nation res, int kind, int page, int filter) {
        if (res == null) {
            return null;
        }
        if (!PacketFactory.sendSimple(PacketFactory.warList(kind, page, filter))) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        final int maxPage = rec.readInt();
        if (maxPage < 0) {
            Screen.createErrorWindow(rec.readString());
            return null;
        }
        final byte count = rec.readByte();
        final Vector list = new Vector();
        for (int i = 0; i < count; i++) {
            final Nation war = new Nation(-1);
            war.schedule = rec.readString();
            war.ordinal = rec.readInt();
            war.lordName = rec.readString();
            war.lordLevel = rec.readInt();
            war.opponentTitle = rec.readString();
            war.opponentId = rec.readInt();
            war.knbStake = rec.readInt();
            war.bacStake = rec.readInt();
            war.response = rec.readByte();
            // The trailing boolean of each row stores war state 3 when true, 2 when false.
            if (rec.readBoolean()) {
                war.warState = 3;
            } else {
                war.warState = 2;
            }
            list.addElement(war);
        }
        if (kind == 1) {
            res.attackers = list;
        } else if (kind == 2) {
            res.defenders = list;
        }
        return new Object[]{list, new Integer(maxPage)};
    }

    /**
     * Entries come from fetchArmy. Returns null when the list is empty or the index is out of
     * range.
     */
    public final MapObject getGeneral(int i) {
        if (generals != null && !generals.isEmpty()) {
            if (MathUtil.isOutOfRange(i, generals)) {
                return null;
            }
            return (MapObject) generals.elementAt(i);
        }
        return null;
    }

    public final Equipment getBuilding(int i) {
        if (buildings == null) {
            return null;
        }
        if (i >= 0 && i < buildings.length) {
            return buildings[i];
        }
        return null;
    }

    public final String getAllianceName() {
        if (MathUtil.isEmpty(allianceName)) {
            return "Kh\u00f4ng";
        }
        return allianceName;
    }

    public final String getOpponentName() {
        if (MathUtil.isEmpty(opponentName)) {
            return "Kh\u00f4ng";
        }
        return opponentName;
    }

    /**
     * Counts down from endTime using the local clock. When nothing is left, it shows one text if
     * an opponent name exists and another if not.
     */
    public final String getWarCountdown() {
        final long remaining = endTime - System.currentTimeMillis();
        if (remaining <= 0L) {
            if (opponentName != null) {
                return "\u0110ang khai chi\u1ebfn";
            }
            return "Kh\u00f4ng";
        }
        // round up to whole minutes
        int minutes = (int) (remaining / 60000L);
        // Example: 125000 ms is 2 full minutes plus a remainder, so 3; exactly 120000 ms stays 2.
        if (remaining % 60000L > 0L) {
            minutes++;
        }
        return ScreenUtil.fillPlaceholder("D\u01b0 %U", ScreenUtil.formatDuration(minutes, true));
    }

    /**
     * Builds a new Nation from the war info reply. Some parts are optional: the alliance name and
     * rounds only when the alliance id is above 0, and opponent details only when the opponent id
     * is not -1.
     */
    public static Nation loadWarInfo() {
        if (!PacketFactory.sendSimple(PacketFactory.warInfo())) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        final int id = rec.readInt();
        final Nation res = new Nation(id);
        res.name = rec.readString();
        // This int is read and discarded to keep the position in the reply.
        rec.readInt();
        res.title = rec.readString();
        res.hostility = rec.readByte();
        res.allianceId = rec.readLong();
        if (res.allianceId > 0L) {
            res.allianceName = rec.readString();
            res.rounds = rec.readByte();
        }
        res.militaryPower = rec.readInt();
        res.defense = rec.readInt();
        res.attack = rec.readShort();
        res.armor = rec.readShort();
        res.speed = rec.readShort();
        res.morale = rec.readShort();
        res.power = rec.readShort();
        res.grade = rec.readByte();
        res.opponentId = rec.readInt();
        if (res.opponentId != -1) {
            res.opponentName = rec.readString();
            // The server sends a duration; adding the local time turns it into the absolute
            // endTime that getWarCountdown expects.
            res.endTime = rec.readLong() + System.currentTimeMillis();
            res.knbStake = rec.readInt();
            res.bacStake = rec.readInt();
        }
        res.gold = rec.readInt();
        res.food = rec.readInt();
        res.copper = rec.readInt();
        res.wood = rec.readInt();
        res.stone = rec.readInt();
        res.iron = rec.readInt();
        res.decreeCount = rec.readShort();
        return res;
    }

    /**
     * Sends the campaign id and slot, 1 and -1 by default. The page count is a short here, and
     * online soldiers carry no offline time.
     */
    public static Object[] fetchArmy(Nation res, int page, int filter) {
        if (res != null) {
            if (!PacketFactory.sendSimple(PacketFactory.armyList(res.campaignId, res.campaignSlot, page, filter))) {
                return null;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return null;
            }
            final short maxPage = rec.readShort();
            final byte count = rec.readByte();
            res.generals = new Vector();
            for (int i = 0; i < count; i++) {
                final Player2 soldier = new Player2();
                soldier.setObjectId(rec.readInt());
                soldier.setName(rec.readString());
                soldier.setLevel(rec.readByte());
                soldier.setTier(rec.readByte());
                soldier.setSide(rec.readByte());
                soldier.setGrade(rec.readByte());
                soldier.setRemark(rec.readString());
                if (rec.readBoolean()) {
                    soldier.setOnline(1);
                } else {
                    soldier.offlineTime = rec.readInt();
                }
                res.generals.addElement(soldier);
            }
            return new Object[]{res.generals, new Integer(maxPage)};
        }
        return null;
    }

    /**
     * Marks the member as handled with state flag 64. Accepting also adds one to res.attack
     * locally.
     */
    public static void answerArmyRequest(Nation res, MapObject member, boolean accept, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (member == null) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.handleArmyRequest(member.getObjectId(), accept, res.campaignId))) {
            return;
        }
        member.setStateFlag(true, 64);
        if (accept) {
            res.attack++;
        }
        if (sPage != null) {
            sPage.notifyHandler(132);
        }
        String answer = TextTables.getText(66);
        if (accept) {
            answer = "\u0110\u1ed3ng \u00fd";
        }
        Screen.showToast(ScreenUtil.fillPlaceholder("Th\u00e0nh c\u00f4ng y\u00eau c\u1ea7u %U!", answer + member.getName()));
    }

    /**
     * Uses -1 as the member id, like handleAllRequests, and notifies handler 133.
     */
    public static void answerAllArmyRequests(Nation res, boolean accept, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.handleArmyRequest(-1, accept, res.campaignId))) {
            return;
        }
        if (sPage != null) {
            sPage.notifyHandler(133);
        }
        String answer = TextTables.getText(66);
        if (accept) {
            answer = "\u0110\u1ed3ng \u00fd";
        }
        Screen.showToast(ScreenUtil.fillPlaceholder("T\u1ea5t c\u1ea3 th\u00e0nh c\u00f4ng %U y\u00eau c\u1ea7u!", answer));
    }

    /**
     * After a confirmed send, the member gets state flag 64 so the page treats the row as handled.
     */
    public static void kickSoldier(MapObject member, Screen sPage) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (member == null) {
            return;
        }
        final byte rep = Screen.runDialogWithIcon("K\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i", ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd k\u00edch ng\u01b0\u1eddi ch\u01a1i %U kh\u1ecfi qu\u00e2n \u0111\u1ed9i kh\u00f4ng\uff1f",
                ColorText.colorize("\u3010" + member.getName() + "\u3011", 65280)), 3);
        if (rep == 20) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.kickSoldier(member.getObjectId()))) {
            return;
        }
        member.setStateFlag(true, 64);
        if (sPage != null) {
            sPage.notifyHandler(132);
        }
        Screen.showToast("Th\u00e0nh c\u00f4ng k\u00edch ng\u01b0\u1eddi ch\u01a1i kh\u1ecfi qu\u00e2n \u0111\u1ed9i!");
    }

    public static void enlist() {
        if (!PacketFactory.sendSimple(PacketFactory.enlist())) {
            return;
        }
        Screen.showToast("Th\u00e0nh c\u00f4ng xin l\u00e0m l\u00ednh, h\u00e3y \u0111\u1ee3i x\u1eed l\u00ed k\u1ebft qu\u1ea3!");
    }

    /**
     * Flag 1048576 is set before the request, so later calls return early even if this one fails.
     * Each building may carry a preview of its next level, read with Equipment.read(rec, true).
     */
    public static void loadBuildings(Nation res) {
        if (res == null) {
            return;
        }
        if (res.hasFlag(1048576)) {
            return;
        }
        res.setFlag(true, 1048576);
        if (!PacketFactory.sendSimple(PacketFactory.buildingList())) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final byte count = rec.readByte();
        res.buildings = new Equipment[count];
        for (int i = 0; i < count; i++) {
            res.buildings[i] = Equipment.read(rec, false);
            if (rec.readBoolean()) {
                res.buildings[i].nextItem = Equipment.read(rec, true);
            }
        }
    }

    /**
     * Sends the building kind. The previewed next level becomes current, and a new preview is read
     * when the reply has one.
     */
    public static void upgradeFacility(Nation res, Equipment building, Screen sPage) {
        if (res != null && building != null) {
            if (!PacketFactory.sendSimple(PacketFactory.upgradeFacility(building.kind))) {
                return;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return;
            }
            // promote the preloaded next level into the current one
            if (building.nextItem != null) {
                building.kind = building.nextItem.kind;
                building.level = building.nextItem.level;
                building.durability = building.nextItem.durability;
                building.description = building.nextItem.description;
                building.requiredKnb = building.nextItem.requiredKnb;
                building.requiredGrade = building.nextItem.requiredGrade;
                building.requiredWood = building.nextItem.requiredWood;
                building.requiredStone = building.nextItem.requiredStone;
                building.requiredIron = building.nextItem.requiredIron;
                building.statAId = building.nextItem.statAId;
                building.statAValue = building.nextItem.statAValue;
                building.requiredRank = building.nextItem.requiredRank;
                building.nextItem = null;
            }
            if (rec.readBoolean()) {
                building.nextItem = Equipment.read(rec, true);
            }
            if (sPage != null) {
                sPage.notifyHandler(131);
            }
            Screen.showToast(ScreenUtil.fillPlaceholder("%U th\u0103ng c\u1ea5p th\u00e0nh c\u00f4ng!", building.name));
        }
    }

    /**
     * The header carries one power and one decree count, which are copied into every row. Rows use
     * level or levelLimit by res.type, as in fetchNations.
     */
    public static Object[] fetchTargets(Nation res, int page, int filter) {
        if (res == null) {
            return null;
        }
        if (!PacketFactory.sendSimple(PacketFactory.targetList(res.type, (short) page, filter))) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        final int maxPage = rec.readInt();
        if (maxPage < 0) {
            Screen.createErrorWindow(rec.readString());
            return null;
        }
        final byte count = rec.readByte();
        final int power = rec.readInt();
        final byte decrees = rec.readByte();
        final Vector list = new Vector();
        for (int i = 0; i < count; i++) {
            final Nation target = new Nation(-1);
            target.nationId = rec.readInt();
            target.name = rec.readString();
            if (res.type <= 0) {
                target.level = rec.readByte();
            } else {
                target.levelLimit = rec.readByte();
            }
            target.militaryPower = power;
            target.decreeCount = (short) decrees;
            list.addElement(target);
        }
        res.rivals = list;
        return new Object[]{list, new Integer(maxPage)};
    }

    /**
     * Works like fetchTargets, plus a cost per row kept in ticks and a trailing notice string. The
     * header order differs: page count, power, decrees, cost, then row count.
     */
    public static Object[] fetchRivals(Nation res, int page, int filter) {
        if (res == null) {
            return null;
        }
        if (!PacketFactory.sendSimple(PacketFactory.rivalList(res.type, (short) page, filter))) {
            return null;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return null;
        }
        final int maxPage = rec.readInt();
        if (maxPage < 0) {
            Screen.createErrorWindow(rec.readString());
            return null;
        }
        final int power = rec.readInt();
        final byte decrees = rec.readByte();
        final int cost = rec.readInt();
        final byte count = rec.readByte();
        final Vector list = new Vector();
        for (int i = 0; i < count; i++) {
            final Nation rival = new Nation(-1);
            rival.nationId = rec.readInt();
            rival.name = rec.readString();
            if (res.type <= 0) {
                rival.level = rec.readByte();
            } else {
                rival.levelLimit = rec.readByte();
            }
            rival.militaryPower = power;
            rival.decreeCount = (short) decrees;
            rival.ticks = cost;
            list.addElement(rival);
        }
        res.rivals = list;
        res.notice = rec.readString();
        return new Object[]{list, new Integer(maxPage)};
    }

    /**
     * A drill skips the fund dialog and sends zero funds. A formal declaration needs both funds at
     * 0 or above.
     */
    public static boolean declareWar(Nation res, boolean drill) {
        if (res == null) {
            return false;
        }
        String kind = "Ch\u00ednh th\u1ee9c tuy\u00ean chi\u1ebfn";
        if (drill) {
            kind = "Di\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn";
        }
        final byte rep = Screen.runDialogWithIcon("Qu\u1ed1c gia tuy\u00ean chi\u1ebfn", ScreenUtil.formatArgs("C\u1ea7n ti\u00eau hao /cFFFF00\u0111i\u1ec3m qu\u00e2n l\u1ef1c %U/p\n C\u1ea7n ti\u00eau hao/cFFFF00Ch\u1ec9 L\u1ec7nh Th\u01b0 %U/p\nMi \u0111\u1ed3ng \u00fd g\u1eedi qu\u1ed1c gia/cFFFF00[%U]/p %U kh\u00f4ng\uff1f",
                new String[]{res.militaryPower + "", res.decreeCount + "", res.name, kind}), 3);
        if (rep == 20) {
            return false;
        }
        int fundGems = 0;
        int fundSilver = 0;
        if (!drill) {
            final Packet input = ActionForm.awaitDraft(ActionForm.warFundDialog());
            if (input == null) {
                return false;
            }
            fundGems = input.readInt();
            fundSilver = input.readInt();
            if (fundGems < 0 || fundSilver < 0) {
                Screen.showToast("Ti\u1ec1n qu\u1ed1c chi\u1ebfn kh\u00f4ng nh\u1ecf h\u01a1n 0");
                return false;
            }
        }
        if (!PacketFactory.sendSimple(PacketFactory.declareWar(res.nationId, fundGems, fundSilver, drill))) {
            return false;
        }
        Screen.showToast(drill ? "Tuy\u00ean chi\u1ebfn di\u1ec5n t\u1eadp th\u00e0nh c\u00f4ng"
                : "Tuy\u00ean chi\u1ebfn ch\u00ednh th\u1ee9c th\u00e0nh c\u00f4ng");
        return true;
    }

    /**
     * After the send, updates the nation cached by window (79, 0): stats if the reply has them,
     * and perk row 9 is marked used and decremented. It returns false when that window or its
     * cached nation is missing, even though the request was already sent.
     */
    public static boolean declareWarOn(Nation res) {
        if (res == null) {
            return false;
        }
        final byte rep = Screen.runDialogWithIcon("Qu\u1ed1c gia tuy\u00ean chi\u1ebfn", ScreenUtil.formatArgs("C\u1ea7n ti\u00eau hao:/cFFFF00 \u0110i\u1ec3m qu\u00e2n l\u1ef1c%U/p\n C\u1ea7n ti\u00eau hao:/cFFFF00V\u00e0ng qu\u1ed1c kh\u1ed1%U/p\n C\u1ea7n ti\u00eau hao:/cFFFF00 Th\u01b0 ch\u1ec9 l\u1ec7nh%U/p\n B\u1ea1n s\u1ebd ch\u1ecdn/cFFFF00\u3010%U\u3011/p\uff1f",
                new String[]{res.militaryPower + "", res.ticks + "", res.decreeCount + "", res.name}), 3);
        if (rep == 20) {
            return false;
        }
        final Packet input = ActionForm.awaitDraft(ActionForm.warFundDialog());
        if (input == null) {
            return false;
        }
        final int fundGems = input.readInt();
        final int fundSilver = input.readInt();
        if (fundGems >= 0 && fundSilver >= 0) {
            if (!PacketFactory.sendSimple(PacketFactory.declareWarOn(res.nationId, fundGems, fundSilver, false))) {
                return false;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return false;
            }
            final boolean hasStats = rec.readBoolean();
            final Screen screen = Screen.findWindowByIdAndKind(79, 0);
            if (screen == null) {
                return false;
            }
            final PageBrowser pb = screen.getWindowData();
            if (pb == null) {
                return false;
            }
            final Nation own = pb.getCacheStore();
            if (own == null) {
                return false;
            }
            if (hasStats) {
                readPlayerStats(own, rec);
            }
            pb.setNation(own);
            if (own.perkSlots != null && own.perkSlots[9][1] != null) {
                own.perkSlots[9][0] = new Boolean(true);
                own.perkSlots[9][1] = new Integer(((Integer) own.perkSlots[9][1]).intValue() - 1);
            }
            Screen.refreshNation(screen, own, true);
            Screen.showToast("Tuy\u00ean chi\u1ebfn ch\u00ednh th\u1ee9c th\u00e0nh c\u00f4ng");
            return true;
        }
        Screen.showToast("Ti\u1ec1n qu\u1ed1c chi\u1ebfn kh\u00f4ng nh\u1ecf h\u01a1n 0");
        return false;
    }

    /**
     * The enemy level in the reply is zero-based, so one is added. The options carry ids -1,
     * 30100, 30101 and 30102 for ActionDispatcher with window kind 20, and the war id travels in
     * the page browser's pageSize field.
     */
    public static void showWarDeclaration() {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.warDeclaration())) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final int warId = rec.readInt();
        final String enemyName = rec.readString();
        final int enemyLevel = rec.readByte() + 1;
        final int fundGems = rec.readInt();
        final int fundSilver = rec.readInt();
        final boolean drill = rec.readBoolean();
        String text;
        if (drill) {
            text = "" + ScreenUtil.formatArgs("%U (C\u1ea5p %U) m\u1eddi qu\u1ed1c gia mi v\u00e0o di\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn.\nDi\u1ec5n t\u1eadp qu\u1ed1c chi\u1ebfn ch\u1ec9 d\u00f9ng \u0111\u1ec3 di\u1ec5n luy\u1ec7n, kh\u00f4ng t\u1ed1n t\u00e0i nguy\u00ean v\u00e0 ki\u1ebfn tr\u00fac.",
                    new String[]{enemyName, enemyLevel + ""});
        } else {
            text = "" + ScreenUtil.formatArgs("%U (C\u1ea5p %U) tuy\u00ean chi\u1ebfn v\u1edbi mi: \nTi\u1ec1n qu\u1ed1c chi\u1ebfn: /cFFFF00%U/p  /cc45712%U/p\nMi c\u00f3 th\u1ec3 ch\u1ecdn chi ti\u1ec1n qu\u1ed1c chi\u1ebfn b\u1eb1ng \u0111\u1ecbch, qu\u1ed1c chi\u1ebfn th\u1eafng c\u00f3 th\u1ec3 nh\u1eadn v\u1ec1 to\u00e0n b\u1ed9 ti\u1ec1n qu\u1ed1c chi\u1ebfn.\n N\u1ebfu mi t\u1eeb ch\u1ed1i chi, sau khi qu\u1ed1c chi\u1ebfn th\u1eafng l\u1ee3i c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c ti\u1ec1n qu\u1ed1c chi\u1ebfn c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, ti\u1ec1n chi\u1ebfn tranh tr\u1eeb v\u00e0o qu\u1ed1c kh\u1ed1.\n Nh\u01b0ng n\u1ebfu qu\u1ed1c chi\u1ebfn th\u1ea5t b\u1ea1i, qu\u1ed1c gia mi s\u1ebd b\u1ecb tr\u1eebng ph\u1ea1t: \n 1. Ki\u1ebfn tr\u00fac b\u1ea5t k\u00ec b\u1ecb gi\u00e1ng 1 c\u1ea5p \n 2. Nh\u1eadn c\u1ea3nh c\u00e1o c\u1ee7a \u0111\u1ed1i th\u1ee7 , k\u00e9o d\u00e0i 8 ti\u1ebfng \n 3. Qu\u00e2n l\u1ef1c gi\u1ea3m 50%, \u0111\u1ed9 ph\u1ed3n vinh gi\u1ea3m 30% m\u1ee9c t\u1ed1i \u0111a c\u1ee7a c\u1ea5p hi\u1ec7n t\u1ea1i\n 4. M\u1ea5t 15% ti\u1ec1n v\u00e0 v\u1eadt li\u1ec7u qu\u1ed1c kh\u1ed1",
                    new String[]{enemyName, enemyLevel + "", "KNB" + fundGems, "B\u1ea1c" + fundSilver});
        }
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        MathUtil.addOption(labels, TextTables.getText(4), ids, -1);
        MathUtil.addOption(labels, TextTables.getText(10), ids, 30100);
        MathUtil.addOption(labels, drill ? "\u0110\u1ed3ng \u00fd l\u1eddi m\u1eddi" : "\u0110\u1ed3ng \u00fd chi ti\u1ec1n", ids, 30101);
        MathUtil.addOption(labels, drill ? "T\u1eeb ch\u1ed1i l\u1eddi m\u1eddi" : "T\u1eeb ch\u1ed1i chi ti\u1ec1n", ids, 30102);
        final Screen dialog = Screen.createTextWindow(text, MathUtil.toStringArray(labels), ids, ActionDispatcher.getInstance(), (byte) 20, null);
        PageBrowser.create(dialog).pageSize = warId;
    }

    /**
     * Answers 1 and 2 each get their own toast; other answers are sent without one.
     */
    public static void answerWarFund(int answer) {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.answerWarFund(answer))) {
            return;
        }
        if (answer == 1) {
            Screen.showToast("Th\u00e0nh c\u00f4ng \u0111\u1ed3ng \u00fd chi ti\u1ec1n qu\u1ed1c chi\u1ebfn");
            return;
        }
        if (answer == 2) {
            Screen.showToast("Th\u00e0nh c\u00f4ng t\u1eeb ch\u1ed1i chi ti\u1ec1n qu\u1ed1c chi\u1ebfn");
        }
    }

    /**
     * Builds a temporary Nation for the loser: buildingData holds byte pairs and punishments holds
     * {Byte kind, String label}. The int remaining time goes into startTime. The nation is
     * attached to the dialog's page browser so option 30106 can reach punish.
     */
    public static void showPunishment() {
        if (!ConnectCheck.checkReady()) {
            return;
        }
        if (!PacketFactory.sendSimple(PacketFactory.punishInfo())) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final int id = rec.readInt();
        final Nation loser = new Nation(id);
        loser.name = rec.readString();
        loser.startTime = rec.readInt();
        final byte buildingCount = rec.readByte();
        for (int i = 0; i < buildingCount; i++) {
            final byte first = rec.readByte();
            final byte second = rec.readByte();
            loser.buildingData.addElement(new byte[]{first, second});
        }
        loser.punishments = new Vector();
        final byte punishCount = rec.readByte();
        for (int i = 0; i < punishCount; i++) {
            final byte kind = rec.readByte();
            final String label = rec.readString();
            loser.punishments.addElement(new Object[]{new Byte(kind), label});
        }
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        MathUtil.addOption(labels, TextTables.getText(4), ids, -1);
        MathUtil.addOption(labels, "Th\u1ef1c hi\u1ec7n tr\u1eebng ph\u1ea1t", ids, 30106);
        final String text = ScreenUtil.formatArgs("Mi c\u00f3 th\u1ec3 tr\u1eebng ph\u1ea1t [%U] : \n1.Gi\u1ea3m 1 c\u1ea5p ki\u1ebfn tr\u00fac c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng\n2.G\u1eedi c\u1ea3nh c\u00e1o t\u1edbi m\u1ecdi ng\u01b0\u1eddi d\u00e2n c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, th\u00f4ng tin b\u1ea3o l\u01b0u 48 ti\u1ebfng \n3.Gi\u1ea3m 50% qu\u00e2n l\u1ef1c c\u1ee7a \u0111\u1ecbch, gi\u1ea3m 30% \u0111\u1ed9 ph\u1ed3n vinh t\u1ed1i \u0111a c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng \n4.\u0110o\u1ea1t 15% ti\u1ec1n v\u00e0 v\u1eadt li\u1ec7u qu\u1ed1c kh\u1ed1\nTrong 2h sau khi qu\u1ed1c chi\u1ebfn k\u1ebft th\u00fac h\u00e3y ch\u1ecdn l\u1ef1a tr\u1eebng ph\u1ea1t, n\u1ebfu kh\u00f4ng s\u1ebd coi l\u00e0 h\u1ee7y b\u1ecf.\n(Th\u1eddi gian c\u00f3 hi\u1ec7u l\u1ef1c c\u00f2n l\u1ea1i %U)",
                new String[]{loser.name, ScreenUtil.formatDuration((int) loser.startTime, true)});
        final Screen dialog = Screen.createTextWindow(text, MathUtil.toStringArray(labels), ids, ActionDispatcher.getInstance(), (byte) 22, null);
        PageBrowser.create(dialog).setNation(loser);
    }

    /**
     * Turns the chosen row indexes into the first byte of the building pair and the punishment
     * kind. An index out of range sends 0 for that value.
     */
    public static void punish(Nation res) {
        if (res == null) {
            return;
        }
        byte buildingKind = 0;
        byte punishKind = 0;
        final Packet input = ActionForm.awaitDraft(ActionForm.punishDialog(res));
        if (input == null) {
            return;
        }
        final int buildingIndex = input.readInt();
        final int punishIndex = input.readInt();
        if (!MathUtil.isOutOfRange(buildingIndex, res.buildingData)) {
            buildingKind = ((byte[]) res.buildingData.elementAt(buildingIndex))[0];
        }
        if (!MathUtil.isOutOfRange(punishIndex, res.punishments)) {
            punishKind = ((Byte) ((Object[]) res.punishments.elementAt(punishIndex))[0]).byteValue();
        }
        if (!PacketFactory.sendSimple(PacketFactory.punish(res.nationId, buildingKind, punishKind))) {
            return;
        }
        Screen.showToast("Th\u1ef1c hi\u1ec7n tr\u1eebng ph\u1ea1t th\u00e0nh c\u00f4ng!");
    }

    /**
     * The amount must be 10 to 100 inclusive, so 5 or 150 is refused with a toast. The bonus short
     * is read only along with a stats block; otherwise the toast shows 0.
     */
    public final boolean boostProsperity(byte type) {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }
        final Packet input = ActionForm.awaitDraft(ActionForm.decreeCountDialog());
        if (input == null) {
            return false;
        }
        final int amount = input.readInt();
        if (amount >= 10 && amount <= 100) {
            if (!PacketFactory.sendSimple(PacketFactory.boostProsperity((byte) amount))) {
                return false;
            }
            final Packet rec = PacketFactory.getCurrentRequest();
            if (rec == null) {
                return false;
            }
            final boolean hasStats = rec.readBoolean();
            short bonus = 0;
            if (hasStats) {
                readPlayerStats(this, rec);
                bonus = rec.readShort();
            }
            final int n = type - 1;
            if (perkSlots != null && perkSlots[n][1] != null) {
                perkSlots[n][0] = new Boolean(true);
                perkSlots[n][1] = new Integer(((Integer) perkSlots[n][1]).intValue() - 1);
            }
            Screen.showToast(ScreenUtil.fillPlaceholder("Mi \u0111\u00e3 d\u00f9ng l\u1ec7nh \u201cT\u0103ng Ph\u1ed3n Vinh\u201c th\u00e0nh c\u00f4ng. Qu\u1ed1c gia th\u00f4ng qua nhi\u1ec7m v\u1ee5 c\u00f3 th\u1ec3 t\u0103ng \u0111\u1ed9 Ph\u1ed3n Vinh nh\u1eadn \u0111\u01b0\u1ee3c /c00FF00%U%/p. Hi\u1ec7u \u1ee9ng t\u0103ng duy tr\u00ec 24 gi\u1edd.",
                    bonus + ""));
            return true;
        }
        Screen.showToast("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng Ch\u1ec9 L\u1ec7nh Th\u01b0 trong kho\u1ea3ng 10-100.");
        return false;
    }

    /**
     * Opens a fresh copy of this nation in view kind 3, then shows the notice stored on the nation
     * held by that window.
     */
    public final boolean openRivals() {
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        if (!isMonarchOf((MapObject) ActionDispatcher2.player)) {
            Screen.showToast("Mi kh\u00f4ng ph\u1ea3i qu\u1ed1c v\u01b0\u01a1ng, kh\u00f4ng c\u00f3 quy\u1ec1n thao t\u00e1c!");
            return false;
        }
        final Nation res = new Nation(nationId);
        if (!res.isGhost()) {
            loadNation(res, (byte) 0);
        }
        Screen.openNation(res, (byte) 3);
        final Screen screen = Screen.findWindowByIdAndKind(79, 3);
        PageBrowser pb;
        Nation shown;
        if (screen != null && (pb = screen.getWindowData()) != null && (shown = pb.getCacheStore()) != null) {
            Screen.showToast(shown.notice);
        }
        return true;
    }

    /**
     * Sends request 15074. Each positive amount is added to one player field and listed with the
     * name of currency 11, 12 or 13 in that order. A negative event byte means an error text
     * follows.
     */
    public static void claimDailyBonus() {
        final Player4 p = ActionDispatcher2.player;
        if (p == null) {
            return;
        }
        final Packet send = new Packet(15074);
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final byte event = rec.readByte();
        if (event < 0) {
            Screen.showToast(rec.readString());
            return;
        }
        final StringBuffer txt = new StringBuffer();
        final int r0 = rec.readInt();
        final int r1 = rec.readInt();
        final int r2 = rec.readInt();
        if (r0 > 0) {
            p.ironGoal += r0;
            txt.append(r0).append(MapObject.getCurrencyName(11));
        }
        if (r1 > 0) {
            p.battleLog += r1;
            txt.append(r1).append(MapObject.getCurrencyName(12));
        }
        if (r2 > 0) {
            p.taskIds += r2;
            txt.append(r2).append(MapObject.getCurrencyName(13));
        }
        txt.append(PacketFactory.buildStatusText(rec, -1));
        Screen.showToast(txt.toString());
    }

    /**
     * item must be a ShopItem. Its uid is sent with request 15075, and the reply is read into a
     * new Pet shown with dialog kind 6.
     */
    public static void showBattleReport(Item3 item) {
        if (item == null) {
            return;
        }
        final Packet send = new Packet(15075);
        send.writeLong(((ShopItem) item).uid);
        if (!PacketFactory.sendSimple(send)) {
            return;
        }
        final Packet rec = PacketFactory.getCurrentRequest();
        if (rec == null) {
            return;
        }
        final byte event = rec.readByte();
        if (event < 0) {
            Screen.showToast(rec.readString());
            return;
        }
        final Pet c = new Pet(null);
        Pet.readFrom(rec, c);
        c.refreshState();
        Screen.openPetDialog(c, null, (byte) 6);
    }

    static {
        // Registers with Static under 19, then fills levelCaps through cinitclone.
        Static.regClass(19);
        cinitclone();
    }

    /**
     * Holds {currency id, amount} for activation. activate shows levelCaps[1] with the name of
     * currency levelCaps[0] and scales the array for its cost check.
     */
    public static int[] levelCaps;

    /**
     * Restores levelCaps after clears() has set it to null.
     */
    public static void cinitclone() {
        levelCaps = new int[]{11, 200};
    }

    /**
     * Drops levelCaps; activate needs cinitclone to run again before it can be used.
     */
    public static void clears() {
        levelCaps = null;
    }
}

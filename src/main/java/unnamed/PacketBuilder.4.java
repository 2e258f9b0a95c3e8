/*
 * Turns one bit-masked state update from the server into changes on the current player, the unit
 * cache, the screen map, quests, NPCs and other AccountManager state, and builds the outgoing
 * request packets, each a Packet with a numeric id followed by fields written in a fixed order.
 * handleStateUpdate is the entry point: it reads an id, a cell position and a 32-bit mask, then
 * visits the set bits from low to high and hands the packet to one section reader per bit. Each
 * reader takes bytes from the packet's current position. Reads must therefore match the sender's
 * layout exactly, because one extra or missing read shifts every later field. Several small
 * handlers read a leading signed byte and either show its message or pass the rest to
 * dispatchSubtype.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member is static, so the flags and shared state set here are seen by every caller.
 */
public final class PacketBuilder {

    /**
     * Checked and cleared only in handleSyncReply, so its large-download dialog appears at most
     * once while the flag stays false.
     */
    private static boolean busy;
    public static boolean active;
    private static String baseUrl;
    private static Vector deferredQueue;
	public static Settings dialog;
    
	public static byte flagB;
	public static byte flagC;
	public static byte flagD;
	public static int countK;
	public static String label;
	public static String title;
	private static byte flagQ;
	private static byte flagR;
	private static byte flagS;
	private static byte flagZ;
	public static long elapsedTime;
	private static long lastUpdate;
	private static Packet pendingPacket;
	/**
	 * Set from flagD by handleGameFlags and handleUnitState.
	 */
	public static byte gameFlags;
    
    public static void handleStateUpdate(Packet packet) {
    	Player2 player;
        // Nothing is read when no player is loaded, so the whole update is dropped unread.
        if ((player = AccountManager.player) == null) 
            return;
        int id;
        // The id is kept apart from index: the 0x40 section compares the id with the current
        // index, and the map section tags the map with it. When Rules.hasExtended says so, an
        // extra short replaces only the stored index.
        int index = id = packet.readInt();
        if (Rules.hasExtended(id)) 
            index = packet.readShort();
        
        AccountManager.lastShortA = (short)index;
        player.setCellPos(packet.readByte(), packet.readByte());
        int flags;
        // transfer is 1 when mask bit 0x2 is set, and it later picks the box queued after a map
        // load. For example, flags 0x102 gives transfer 1 and queues box 16, while flags 0x100
        // gives transfer 0 and queues box 15.
        int transfer = ((flags = packet.readInt()) & 0x2) != 0 ? 1 : 0;
        // Every set bit of the mask announces one block of data that follows
        for (int i5 = 0; i5 < 32; i5 += 1) {
            int i6;
            // i6 isolates one bit, so sections are handled in rising bit order. For 0x12 the
            // player state is read before the cards, and the sender must write them in that order
            // too. Bits with no case consume no bytes.
            if ((i6 = flags & 1 << i5) == 0) {
                continue;
            }
            switch (i6) {
                case 0x2:
                    readPlayerState(packet, player);
                    break;
                case 0x4:
                    player.extraData = packet.readBytes();
                    break;
                case 0x8: {
                    Player2 p2 = player;
                    Packet p3 = packet;
                    if (p2 != null) {
                        // The quest list is replaced by a fresh 10-slot array before refilling.
                        // The count is a signed byte, so a sent value above 127 reads as negative
                        // and adds no quests.
                        p2.quests = new Mission[10];
                    	byte questCount = p3.readByte();
                        for (int i4 = 0; i4 < questCount; ++i4) {
                        	p2.addQuest(Mission.fromBytes(p3.readBytes()));
                        }
                    }
                    break;
                }
                case 0x10: {
                    Vector cards = readCards(packet);
                    Inventory inventory;
                    // The inventory is created on first use and cleared otherwise, so the item
                    // list always matches the latest section. The buff level is recomputed after
                    // the items change.
                    if ((inventory = player.inventory) == null)
                        player.inventory = inventory = new Inventory(player);
                    else
                        inventory.clear(); 
                    inventory.setItems(cards);
                    AccountManager.updateBuffLevel();
                    break;
                }
                case 0x20:
                	 // true makes readSkills read one extra bonus byte per skill; the sender must
                	 // include it.
                	 player.skills = readSkills(packet, true);
                     break;
                case 0x40: {
                    // Level data is cleared only when this update's id differs from the index
                    // already current.
                    if (AccountManager.getCurrentIndex() != id)
                        AccountManager.clearLevel();
                    short unitCount = packet.readShort();
                    Unit[] units = new Unit[unitCount];
                    for (int i = 0; i < unitCount; i++)
                    	units[i] = readUnit(packet, new Unit((byte)3));
                    Hashtable hashtable = new Hashtable();
                    for (int i7 = 0; i7 < units.length; ++i7) {
                        if (units[i7] == null)
                            continue;
                        Unit unit = units[i7];
                        Unit known;
                        // A unit already known under the same id passes on its sprite, and its
                        // parent passes on the parent sprite when both parents report the same
                        // state. Units that reuse a sprite this way are not scheduled for a new
                        // one below. This runs before the new table is installed.
                        if ((known = AccountManager.getPlayerById(unit.getId())) != null)
                        {
                        	unit.setSprite(known.getSprite());
                        	Sprite sprite;
                        	if (known.getParent() != null && unit.getParent() != null
                        			&& (sprite = known.getParent().getSprite()) != null
                        			&& known.getParent().getState() == unit.getParent().getState())
                        	{
                        		unit.getParent().setSprite(sprite);
                        		unit.getParent().syncSprite();
                        	}
                        }
                        // Ids are the table keys, so if two units share an id the later one
                        // replaces the earlier.
                        hashtable.put(new Integer(unit.getId()), unit);
                    }
                    AccountManager.cache = hashtable;
                    for (int i8 = 0; i8 < units.length; ++i8) {
                        if (units[i8] == null)
                            continue;
                        Unit unit = units[i8];
                        // Only sprites still missing after the reuse step are requested: code 64
                        // for a parent and code 32 for the unit itself.
                        if (unit.getParent() != null && unit.getParent().getSprite() == null)
                        	Dispatcher.schedule(64, unit);
                        if (unit.getSprite() == null)
                        	Dispatcher.schedule(32, unit);
                    }
                    // The reset comes before readGroups, which attaches group members with
                    // addMember.
                    player.reset();
                    readGroups(packet);
                    int partnerId = player.getPartnerId();
                    // When a positive partner id is set, the partner's pending state is handled:
                    // applied at once if the partner is the own player, otherwise scheduled with
                    // code 32. Either way the break skips the player's own pending check that
                    // follows.
                    if (partnerId > 0) {
                        Unit partner;
                        if (((partner = AccountManager.getPlayerById(partnerId)) != null) && partner.hasPendingState()) {
                            if (partner.getId() == AccountManager.getPlayerId()) {
                                partner.applyPending();
                                break;
                            }
                            Dispatcher.schedule(32, partner);
                        }
                        break;
                    }
                    if (player.hasPendingState())
                        player.applyPending();
                    break;
                }
                case 0x100:
                case 0x200: {
                	// Java evaluates arguments left to right, so the blob, the title and then the
                	// welcome text are read in that order.
                	TileMap tileMap = readTileMap(packet.readBytes(), packet.readString(), packet.readString(), id);
                    byte music = packet.readByte();
                    Music.start(music);
                    if (tileMap != null)
                        tileMap.applyTileMatches(AccountManager.currentScreen);
                    AccountManager.currentScreen = tileMap;
                    if (transfer == 1) {
                        AccountManager.queueBox(16);
                        break;
                    }
                    AccountManager.queueBox(15);
                    break;
                }
                case 0x400: {
                    byte[] data = packet.readBytes();
                    try {
                        // An empty blob is passed on without decompression. A decompression
                        // failure passes null to Quest2.parse.
                        if (data.length > 0)
                            data = Decompressor.decompress(data);
                    }
                    catch (Exception ex) {
                        data = null;
                    }
                    AccountManager.setObjects(Quest2.parse(data));
                    AccountManager.updateNearby();
                    ItemCache.requestMissing(false, true);
                    break;
                }
                case 0x800:
                    readEffects(packet);
                    break;
                case 0x1000:
                    // Entry links follow only when the NPC count is positive; with a zero count
                    // the sender writes no link block.
                    if (readNpcList(packet))
                    	readEntryLinks(packet);
                    break;
                case 0x2000:
                    handleSyncReply(packet);
                    break;
                case 0x4000: {
                    // This section reads title, cursor and page count. The 0x8000 section below
                    // reads the page index first and two extra bytes after.
                    String screenTitle = packet.readString();
                    TileMap tileMap;
                    if (((tileMap = AccountManager.currentScreen) != null) && screenTitle != null)
                        tileMap.title = screenTitle;
                    AccountManager.cursorPos = packet.readInt();
                    AccountManager.pageCount = packet.readInt();
                    break;
                }
                case 0x8000: {
                    AccountManager.pageIndex = packet.readInt();
                    String screenTitle = packet.readString();
                    AccountManager.cursorPos = packet.readInt();
                    AccountManager.pageCount = packet.readInt();
                    AccountManager.byteA = packet.readByte();
                    AccountManager.arrowDir = packet.readByte();
                    TileMap tileMap;
                    if (((tileMap = AccountManager.currentScreen) != null) && screenTitle != null)
                        tileMap.title = screenTitle;
                    break;
                }
                case 0x10000:
                	GameState.extraText = packet.readString();
                	// The notice text is kept in GameState.extraText and also queued as a pending
                	// dialog under a fixed title.
                	GameState.setPendingDialog("Th\u00f4ng b\u00e1o game", GameState.extraText);
                    break;
                default:
                    break;
            }
        }
    }

    private static final TileMap readTileMap(byte[] blob, String title, String welcome, int extraFlags) {
        // The welcome text is set even when no map data follows.
        Strings.setWelcome(welcome);
        if (blob != null && blob.length > 0) {
            try {
            	// A failed decompression is ignored, so the raw bytes are parsed as they are.
            	blob = Decompressor.decompress(blob);
            } catch (Exception ex) {}
            ByteArrayInputStream in = new ByteArrayInputStream(blob);
            DataInputStream input = new DataInputStream(in);
            try {
                // Any parse exception gives null, and the caller then stores a null screen. A
                // parsed map gets the update id as its tag along with the title.
                TileMap tileMap = TileMap.readLevel(input);
                if (tileMap != null) {
                    tileMap.setTag(extraFlags);
                    tileMap.title = title;
                }
                return tileMap;
            } catch (Exception ex) {            	
                return null;
            } finally {
                // The finally block closes both streams on success and on failure.
                MathUtil.closeQuietly(in);
                MathUtil.closeQuietly(input);
            }
        }
        // A null or empty blob still yields an empty map that carries the tag and title.
        TileMap tileMap = new TileMap();
        tileMap.setTag(extraFlags);
        tileMap.title = title;
        return tileMap;
    }

    private static final void handleSyncReply(Packet packet) {
        // The count and each key are masked to unsigned values, so a count runs 0 to 255 and a key
        // 0 to 65535.
        int count = packet.readByte() & 0xFF;
        int total = 0;
        for (int i = 0; i < count; ++i) {
            int key = packet.readShort() & 0xFFFF;
            byte[] data;
            // Empty blobs are neither cached nor counted toward the total.
            if ((data = packet.readBytes()).length > 0) {
                total += data.length;
                ResourceLoader.imageCache.put(new Integer(key), data);
            }
        }
        // The total adds up the bytes of one reply only. For example, three 10000-byte blobs give
        // 30000, which is at least 28000, so the dialog is shown and busy is cleared.
        if (busy && total >= 28000){
            busy = false;
            GameState.setPendingDialog(null,
                    "Nh\u1ea3y h\u00ecnh t\u1ea3i t\u00e0i nguy\u00ean qu\u00e1 l\u1edbn, ki\u1ebfn ngh\u1ecb v\u00e0o /cffff00'H\u1ec7 th\u1ed1ng'/p->/cffff00'C\u00e0i \u0111\u1eb7t'/p->/cffff00'C\u00e1i \u0111\u1eb7t giao di\u1ec7n'/pthi\u1ebft l\u1eadp/cffff00<B\u1ea3n \u0111\u1ed3>/p th\u00e0nh /cffff00\u0110\u01a1n gi\u1ea3n/\u0110\u00f3ng/p \u0111\u1ec3 ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng!");
        }
    }


    public static boolean readNpcList(Packet packet) {
        byte count;
        // The count is a signed byte, so zero or a sent value of 128 to 255 returns false and
        // registers no NPC. The caller then skips the link block.
        if ((count = packet.readByte()) <= 0)
            return false;
        for (int i = 0; i < count; i++) {
            Npc npc = new Npc();
            Npc.read(npc, packet);
            AccountManager.registerObject(npc);
        }
        return true;
    }

    public static void readEntryLinks(Packet packet) {
        byte count = packet.readByte();
        // The skill list comes first, because every rule set that follows is read against it.
        Vector skills = new Vector();
        for (int i = 0; i < count; i++)
            skills.addElement(Skill.fromStreamBasic(packet));
        count = packet.readByte();
        for (int i = 0; i < count; i++) {
        	// Each rule set is always read in full to keep the stream aligned, but it is applied
        	// only when an NPC with its id is registered.
        	ItemRuleSet entry = ItemRuleSet.readRules(packet, skills);
        	Npc npc = AccountManager.getObjectById(entry.id);
            if (npc != null)
                npc.applyRule(entry);
        }
    }

    public static void readEffects(Packet packet) {
        byte count = packet.readByte();
        for (int i = 0; i < count; ++i)
            AccountManager.registerEntry(Animation2.read(packet));
    }

    public static void readPlayerState(Packet packet, Player2 player) {
        // A fresh Player2 is created when none is given, so the section is still consumed.
        if (player == null)
            player = new Player2();
        // Old state is cleared first, so only what this section sends remains afterwards.
        player.clearState();
        
     	Player2.readBase(packet, player);
     
        player.setParent(Pet.readNew(packet, player));
        
        byte heroCount = packet.readByte();
        for (int i = 0; i < heroCount; i++) {
        	Hero hero = new Hero();
        	hero.id = packet.readShort();
        	// The sent int is an offset added to the current clock in milliseconds, turning it
        	// into an absolute expiry time.
        	hero.expireTime = System.currentTimeMillis() + packet.readInt();
        	Hero.read(hero, packet);
        	// Each hero carries two records in a row: its own data and a second hero used as its
        	// detail.
        	hero.setDetail(Hero.read(new Hero(), packet));
        	player.addHero(hero);
        }
        boolean changed = packet.readBoolean();           
        // Bit 8192 is only ever set here, never cleared.
        if (changed)
            player.setFlag(true, 8192);
        player.refreshView();
        MenuScreen.enableOption4();
        AccountManager.updateBuffLevel();
    }

    /**
     * Reads the same layout as readPlayerState's unit part, but with the basic hero format and no
     * expiry. A title string closes each unit.
     */
    private static Unit readUnit(Packet packet, Unit unit) {
        Unit.readFrom(packet, unit);
    	unit.setParent(Pet.readSprite(packet, unit));
        byte heroCount = packet.readByte();
        for (int i = 0; i < heroCount; i++) {
        	Hero hero = new Hero();
        	hero.id = packet.readShort();
        	Hero.readBasic(packet, hero);
        	hero.setDetail(Hero.readBasic(packet, new Hero()));
        	unit.addHero(hero);
        }
        unit.setTitle(packet.readString());
        return unit;
    }

    private static final void readGroups(Packet packet) {
        short leaderCount = packet.readShort();
        boolean n = false;
        int ownId = AccountManager.getPlayerId();
        for (int i = 0; i < leaderCount; i++) {
            int leaderId = packet.readInt();
            Unit leader = AccountManager.getPlayerById(leaderId);
            byte memberCount = packet.readByte();
            for (int j = 0; j < memberCount; j++) {
                int memberId = packet.readInt();
                Unit member = AccountManager.getPlayerById(memberId);
                // Member ids are always read to keep the stream aligned, but members are attached
                // only when the leader is known. A member that is not found is passed as returned
                // by the lookup.
                if (leader != null) {
                    leader.addMember(member);
                    // n records whether the own player leads or belongs to any group, so
                    // enableOption2 runs once after all groups are read.
                    if (leaderId == ownId || memberId == ownId)
                        n = true;
                }               
            }
        }
        if (n)
            MenuScreen.enableOption2();
    }
    
    public static Vector readCards(Packet packet) {
        short count = packet.readShort();
        Vector vector = new Vector();
        // The count is a signed short, so a negative value gives an empty list.
        for (int i = 0; i < count; i++){
        	vector.addElement(Card.decodeNew(packet));
        }
        return vector;
    }

    public static Vector readSkills(Packet packet, boolean withBonus) {
        short count = packet.readShort();
        Vector vSkill = new Vector();
        for (int i = 0; i < count; ++i) {
            Skill skill = Skill.fromStreamBasic(packet);
            // withBonus must match what the sender wrote. The 0x20 section passes true.
            if (withBonus)
                skill.bonusLevel = packet.readByte();
            vSkill.addElement(skill);
        }
        return vSkill;
    }


    private static Character readCharacter(Packet packet) {
        Character character = new Character();
        character.setIndex(packet.readInt());
        character.setName(packet.readString());
        character.setSex(packet.readByte());
        character.setAge(packet.readByte());
        character.setLevelCode(packet.readByte());
        character.setStatus(packet.readByte());
        character.setMapName(packet.readString());
        character.setData(packet.readInt());
        character.setWins(packet.readInt());
        character.setDescription(packet.readInt());
        character.setQualityIndex(packet.readInt());
        // The short is in minutes, and multiplying by 60000 turns it into milliseconds. For
        // example, 90 gives 5,400,000 ms. Even 32767 times 60000 stays within int range.
        if (character.testFlag(4)) { 
        	character.setExpireTime(System.currentTimeMillis() + packet.readShort()*60000);
        }
        // Because of short-circuit evaluation, the boolean is read only when flag 512 is set. When
        // it is false, a second expiry overwrites any set on flag 4, and a note string follows.
        if (character.testFlag(512) && !packet.readBoolean()) {
            character.setFlag(true, 512);
            character.setExpireTime(System.currentTimeMillis() + packet.readShort()*60000);
            character.setNote(packet.readString());
        }
        if (character.testFlag(1024))
            character.setType((byte)1);
        if (character.testFlag(524288))
            character.setGrade((byte)1);
        return character;
    }

    private static Packet newPacket16001() {
        Packet packet = new Packet((short)16001);
        // The current index is cast to short, so only its low 16 bits are sent.
        packet.writeShort((short)AccountManager.getCurrentIndex());
        return packet;
    }

    public static Packet newPacket5000(byte authValue) {
        Packet packet = new Packet((short)5000);
        // Fixed fields with the index, subtitle and caller byte between them; the order must match
        // what the server expects.
        packet.writeShort((short)1000);
        packet.writeInt(310200);
        packet.writeInt(AccountManager.index);
        packet.writeByte((byte)5);
        packet.writeString(AccountManager.subtitle);
        packet.writeByte(authValue);
        packet.writeByte((byte)1);
        return packet;
    }
    

    public static Packet newStringsPacket5002(String username, String password) {
        // Same layout as newStringsPacket5001; only the packet id differs.
        Packet packet = new Packet((short)5002);
        packet.writeString(username);
        packet.writeString(password);
        packet.writeString("203.0.113.164");
        packet.writeString("Java");
        packet.writeString(AccountManager.subtitle);
        return packet;

    }
    
    public static Packet newPacket5007() { 
        Packet packet = new Packet(5007); 
        return packet; 
    } 
  
    public static Packet newPacket1() { 
        Packet packet = new Packet(1); 
        // Sends the stored timestamp and cached type followed by fixed values.
        packet.writeInt(AccountManager.timestamp);
        packet.writeInt(AccountManager.cachedType);
        packet.writeByte((byte)5);
        packet.writeInt(310200); 
        packet.writeByte((byte)1); 
        return packet; 
    } 
     
    public static Packet newPacket10001() { 
        Packet packet = new Packet((short)10001); 
        return packet; 
    }

    public static Packet encodeCharacter(Character character) {
        // Returns null for a null character, so callers must check before sending.
        if (character == null)
            return null;
        byte slotCode = character.getSlotCode();
        byte limitCode = character.getLimitCode();
        byte qualityCode = character.getQualityCode();
        int numberA = character.getNumberA();
        int numberB = character.getNumberB();
        int numberC = character.getNumberC();
        String mapName = character.getMapName();
        Packet packet = new Packet((short)10002);
        packet.writeByte(slotCode);
        packet.writeByte(limitCode);
        packet.writeByte(qualityCode);
        packet.writeInt(numberA);
        packet.writeInt(numberB);
        packet.writeInt(numberC);
        packet.writeString(mapName);
        return packet;
    }

    public static Packet newPacket10003(int number) {
        Packet packet = new Packet((short)10003);
        packet.writeInt(number);
        return packet;
    }

    public static Packet newPacket10004(int number) {
        Packet packet = new Packet((short)10004);
        packet.writeInt(number);
        return packet;
    }

    public static Packet newStringPacket16006(String text) {
        Packet packet = new Packet((short)16006);
        packet.writeString(text);
        return packet;
    }

    public static Packet createRechargeRequest(int number, String extra) {
        int volume = AudioManager.getVolume();
        Packet packet = new Packet((short)2);
        packet.writeInt(number);
        packet.writeInt(65598);
        packet.writeInt(volume);
        packet.writeString("");
        packet.writeByte((byte)1);
        packet.writeString(extra);
        // If the platform property is absent, System.getProperty returns null and StringBuffer
        // appends the text null after the asterisk.
        String platform = System.getProperty("microedition.platform");
        packet.writeString(new StringBuffer().append(GameState.screenSize).append("*").append(platform).toString());
        packet.writeString("NormalRecharge");
        return packet;
    }
    public static Packet newPacket3(byte conf) {
        Packet packet = new Packet((short)3);
        packet.writeByte(conf);
        return packet;
    }

    public static Packet newStringsPacket5001(String username, String password) {
        Packet packet = new Packet((short)5001);
        packet.writeString(username);
        packet.writeString(password);
        packet.writeString("203.0.113.164");
        packet.writeString("Java");
        packet.writeString(AccountManager.subtitle);
        return packet;
    }
    
    public static Packet createStatusRequest() {
        // The two masks differ only by 1024, the 0x400 bit that handleStateUpdate decodes as the
        // object list: 1150 minus 126 is 1024. So objects are requested only while none are
        // loaded. Neither mask has bit 13 set, so no resource ids are sent.
        int flags = AccountManager.getObjects() == null ? 1150 : 126;
        return newPacket10503(flags, true);
    }
 
    public static Packet newPacket10503(int flags, boolean fullSync) {
        Packet packet = new Packet((short)10503);
        packet.writeShort((short)AccountManager.getCurrentIndex());
        packet.writeBoolean(fullSync);
        packet.writeInt(flags);
        // Bit 13 asks to send the ids of the resources already held
        short[] resourceIds = null;
        // Bit 13 is 0x2000, the section handleSyncReply decodes.
        if ((flags & 1 << 13) != 0)
            resourceIds = ResourceLoader.getActiveIndex();
        if (resourceIds == null)
            packet.writeByte((byte)0);
        else {
            // The id count is written as one byte, so each list must fit that range.
            packet.writeByte((byte)resourceIds.length);
            for (int i = 0; i < resourceIds.length; i++)
                packet.writeShort(resourceIds[i]);
        }
    	// A zero byte always closes the request.
    	packet.writeByte((byte)0);
        return packet;
    }
    
    
    public static Packet newShortPacket10517(int t) {
        Packet packet = new Packet(10517);
        packet.writeShort((short)t);
        return packet;
    }
    public static Packet newPacket10506(int id, byte g, byte h, int itemType) {
        Packet packet = new Packet((short)10506);
        packet.writeShort((short)id);
        packet.writeByte(g);
        packet.writeByte(h);
        packet.writeInt(64);
        return packet;
    }
    
    public static Packet newPacket10510(int id, int extra) {
        Packet packet = new Packet(10510);
        packet.writeInt(id);
        packet.writeInt(64);
        return packet;
    }
    public static Packet newPacket10511(int userId)
    {
    	Packet packet = new Packet(10511);
    	packet.writeInt(userId);
    	return packet;
    }
    private static final void handleNotice(Packet packet) {
        // A negative leading byte carries a message that is shown in red (0xff0000). Otherwise a
        // type is read and the rest goes to dispatchSubtype.
        if (packet.readByte() < 0)
        {
        	NotificationManager.addMessage(ColorText.colorize(packet.readString(), 0xff0000));
        }
        else
        	dispatchSubtype(packet.readType(), packet);
    }
    public static Packet newPacket10513(int addType,String addStr)
    {
    	Packet packet = new Packet((short)10513);
        packet.writeInt(addType);
        packet.writeString(addStr);
        return packet;
    }
   
    public static Packet newPacket10514(int id, String str)
    {
    	 Packet packet = new Packet((short)10514);
         packet.writeInt(id);
         packet.writeString(str);
         return packet; 
    }
    public static Packet newPacket10512(int id)
    {
    	 Packet packet = new Packet((short)10512);
         packet.writeInt(id);
         return packet; 
    }
    private static final void handleInfoMessage(Packet packet) {
        // Same leading-byte rule as handleNotice, but the message opens an info window.
        if (packet.readByte() < 0)
            MenuScreen.createInfoWindow(packet.readString());
        else
            dispatchSubtype(packet.readType(), packet);
    }
    
    private static final void handleGameFlags(Packet packet) {
    	int playerIndex = packet.readInt();
        if (AccountManager.getCurrentIndex() == playerIndex)
            gameFlags = flagD;
    }

    private static final void handleUnitState(Packet packet) {
    	int playerIndex = packet.readInt();
        // Both coordinates are read before the index check, so the packet is consumed in either
        // branch.
        byte x = packet.readByte();
        byte y = packet.readByte();
        if (AccountManager.getCurrentIndex() == playerIndex) {
            Unit unit;
            if ((unit = AccountManager.player) != null)
                unit.setCellPos(x, y);
        } else
            gameFlags = flagD;
    }

    public static Packet newPacket11003(Vector data) {
    	Packet packet;
        if (data == null)
            return null;
        (packet = new Packet((short)11003)).writeByte((byte)data.size());
        for (int i = 0; i < data.size(); i++) {
            short[] pair;
            if ((pair = (short[])data.elementAt(i)) != null) {
                packet.writeShort(pair[0]);
                // The second short is widened with its sign, so -1 is written as the int -1.
                packet.writeInt((int)pair[1]);
            }
        }
        return packet;
    }

    public static Packet createCardAction(byte cardType, byte flag, Card card, short number) {
    	Packet packet;
        if (card == null)
            return null;
        (packet = new Packet((short)12001)).writeByte(cardType);
        packet.writeByte(flag);
        packet.writeInt(card.category);
        
        // The flag picks the trailing field: 1 sends number as a byte (300 becomes 44), 4 sends
        // the card code, and 6 sends a short. Any other flag sends a short only for a special
        // category, otherwise nothing.
        if (flag == 1) 
            packet.writeByte((byte)number);
        else if (flag == 4) 
            packet.writeInt(card.code);
        else if (flag == 6) 
        	packet.writeShort(number);
        else if (card.isSpecialCategory()) 
        	packet.writeShort(number);
        return packet;
    }
    
    public static Packet newPacket12015(byte l, short mapId, int qty, boolean AI) {
        Packet packet = new Packet(12015);
        packet.writeByte(l);
        packet.writeShort(mapId);
        packet.writeInt(qty);
        packet.writeBoolean(true);
        return packet;
    }
    private static final void handleMailMessage(Packet packet) {
        if (packet.readByte() < 0) {
            MenuScreen.createInfoWindow(packet.readString());
        } else {
            dispatchSubtype(packet.readType(), packet);
        }
    }
    public static Packet newPacket12501() { 
        Packet packet = new Packet(12501); 
        return packet; 
    } 
    
    public static Packet newPacket12503(int id)
    {
    	Packet packet = new Packet(12503); 
    	packet.writeShort((short)id);
        return packet;
    }
    public static Packet newPacket12508(int id)
    {
    	Packet packet = new Packet(12508); 
    	packet.writeInt(id);
        return packet;
    }
    public static Packet newPacket12509()
    {
    	 Packet packet = new Packet(12509); 
         return packet;  
    }
    public static Packet createBlobRequest(byte type, byte[] data1, byte[] data2) {
        Packet packet = new Packet((short)12505);
        packet.writeByte(type);
        packet.writeBytes(data1);
        // A boolean tells the receiver whether a second blob follows.
        if (data2 == null)
        	packet.writeBoolean(false);
        else {
        	packet.writeBoolean(true);
        	packet.writeBytes(data2);
        }
        return packet;
    }
    public static Packet newPacket12506(byte cardType)
    {
	   	 Packet packet = new Packet(12506); 
	   	 packet.writeByte(cardType);
	     return packet; 
    }
    public static Packet newPacket13501(byte l,int s) {
        Packet packet = new Packet((short)13501);
        // s is written before l, the reverse of the parameter order.
        packet.writeInt(s);
        packet.writeByte(l);
        return packet;
    }
    public static Packet newPacket12507(int partyId)
    {
		Packet packet = new Packet(12507); 
        packet.writeInt(partyId);
        return packet; 
    }
    public static Packet newPacket13507()
    {
    	Packet packet = new Packet(13507); 
        return packet;
    }
    public static Packet newPacket13506(byte type, int value) {
    	Packet packet = new Packet(13506);
        packet.writeByte(type);
        // Types 1, 2 and 4 append a value, as a byte or an int. Any other type sends only the type
        // byte.
        switch (type) {
            case 1:
                packet.writeByte((byte)value);
                break;
            case 2:
                packet.writeInt(value);
                break;
            case 4:
                packet.writeInt(value);
                break;
            default:
                break;
        }
        return packet;
    }

    public static Packet newPacket10508(int id, byte value) {
        Packet packet;
        (packet = new Packet(10508)).writeInt(id);
        packet.writeByte(value);
        return packet;
    }

    public static Packet newPacket11006(int id) {
        Packet packet;
        (packet = new Packet(11006)).writeInt(id);
        return packet;
    }

    public static Packet newPacket14001(short id) {
        Packet packet;
        (packet = new Packet(14001)).writeShort(id);
        return packet;
    }

    public static Packet newPacket14003(int id, byte value) {
        Packet packet;
        (packet = new Packet(14003)).writeInt(id);
        packet.writeByte(value);
        return packet;
    }

    public static Packet newPacket14006(int id, byte value) {
        Packet packet;
        (packet = new Packet(14006)).writeInt(id);
        packet.writeByte(value);
        return packet;
    }

    public static Packet createPlayerInfo(Player2 player, int type, boolean icon) {
    	Packet packet = new Packet(14004);
        // When icon is false, writeId is called with 14005 in place of the 14004 given to the
        // constructor.
        if (!icon)
            packet.writeId((short)14005);
        int classFlag = 0;
        // classFlag is 1 only for a player whose class id is 4; a null player sends 0.
        if (player != null && player.getClassId() == 4)
            classFlag = 1;
        packet.writeByte((byte)classFlag);
        packet.writeInt(type);
        return packet;
    }

    public static Packet encodeSkill(short skillId, Skill skill) {
        if (skill == null)
            return null;
        // The boolean tells the receiver whether the three requirement ints follow, which is
        // decided by Rules.isRange1500 on the id.
        boolean hasEffects = Rules.isRange1500(skillId);
        Packet packet;
        (packet = new Packet(14002)).writeShort(skillId);
        packet.writeInt(skill.skillId);
        packet.writeInt(skill.level);
        packet.writeBoolean(hasEffects);		
        if (hasEffects) {
            packet.writeInt(skill.reqStrength);
            packet.writeInt(skill.reqAgility);
            packet.writeInt(skill.reqIntellect);
        }
        return packet;
    }

    public static Packet newSkillListPacket14501(short id) {
        Packet packet;
        (packet = new Packet(14501)).writeShort(id);
        // Sends the keys of entryCache and then of cache2, each list led by a one-byte count. Keys
        // are cast to short, and their order follows Hashtable enumeration, which is unspecified.
        short[] keys = new short[AccountManager.entryCache.size()];
        int index = 0;
        for (Enumeration en = AccountManager.entryCache.keys();
        en.hasMoreElements(); ++index)
            keys[index] = (short)((Integer)en.nextElement()).intValue();
        packet.writeByte((byte)keys.length);
        for (int i = 0; i < keys.length; i++)
            packet.writeShort(keys[i]);
        keys = new short[AccountManager.cache2.size()];
        index = 0;
        for (Enumeration en = AccountManager.cache2.keys(); en.hasMoreElements(); ++index)
            keys[index] = (short)((Integer)en.nextElement()).intValue();
        packet.writeByte((byte)keys.length);
        for (int i = 0; i < keys.length; i++)
            packet.writeShort(keys[i]);
        return packet;
    }

    public static Packet newPacket14502(short first, short second) {
        Packet packet;
        (packet = new Packet(14502)).writeShort(first);
        packet.writeShort(second);
        return packet;
    }

}

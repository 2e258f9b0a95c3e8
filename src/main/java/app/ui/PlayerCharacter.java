/*
 * Client-side model of other characters and the actions players take on them, used by the social,
 * relation, ranking, trade, privilege and quiz screens. Static readers turn server packets into
 * PlayerCharacter or Player2 objects in a fixed field order. Most request helpers send a Packet
 * through PacketFactory.sendWithTimeout, read the reply from PacketFactory.getCurrent, then update
 * local objects and open or refresh MenuScreen views. Context menus are built as two parallel
 * Vectors, labels and Integer action codes, chosen by a numeric menu kind. Instances also keep the
 * filter, sort and rank choices of the paged character lists and the last page fetched, while
 * static fields hold the name tables and the current quiz question.
 */
package app.ui;

import java.util.Vector;

public final class PlayerCharacter extends Player2 {

    static {
        // Runs once when the class loads: registers with Static under 4, then fills the static
        // name tables, so getSortName, showSortMenu and buildRoleOptions can index them from the
        // first call.
        Static.regClass(4);
        cinitclone();
    }

    /**
     * Search mode written first by loadSortedPage: 2 sends stringArg, 3 sends intArg, any other
     * value (1 by default) sends the job, sex and rank filters; loadTitle switches it to 2 or 3.
     */
    public byte kind = 1;
    public String map;
    public String owner;
    public short weight;
    public Sprite buff;
    public Object payload;
    /**
     * Compared with System.currentTimeMillis in formatRemainingTime, and readCharacter stores the
     * server's int here for offline characters, which getOnlineText formats as a duration.
     */
    public long expireTime;
    /**
     * Numeric search argument, set by loadTitle through Rules.parseId and sent by loadSortedPage
     * only when kind is 3.
     */
    private int intArg;
    /**
     * Relation type: fetchRelationPage copies the page's relType here, createDefault picks 0 to 2
     * at random, packFlags maps 0 to 2, and getDisplayName adds a suffix for 3 and 4.
     */
    private byte role;
    /**
     * Position in filterOptions, turned into a sex code by getFilterOption and a label by
     * getFilterName.
     */
    public byte filterIndex;
    /**
     * Position in sortOptions for the related-character list; getRankChoiceName shows its label
     * and loadRelatedCharacters sends its job code.
     */
    public byte sortChoice;
    /**
     * Raw value mapped by loadSortedPage: 1 to 4 are sent as they are, 0 and any other value
     * become -1.
     */
    public byte rankFilter;
    /**
     * Position in sortOptions for the character market list, resolved to a job code by
     * getRankOption inside loadSortedPage.
     */
    public byte rankIndex;
    private byte sortKey;
    private byte sortOrder;
    /**
     * Name search argument, sent by loadSortedPage only when kind is 2.
     */
    private String stringArg;
    /**
     * Text shown by showCharacterHeader as the menu title for this entry; read for each row of
     * loadRelatedCharacters.
     */
    private String ownerTitle;
    /**
     * Filled only from loadSortedPage rows and read back through getRank.
     */
    private int rank;
    public int count;
    public int price;
    public String extraInfo;
    /**
     * Bit set tested by hasFlag; fetchRelationPage reads a VIP byte after it only when bit 1 or
     * bit 8 is set.
     */
    public byte flags;
    public String note;
    public String caption;
    public int amount;
    public Item3 item;
    public int value;
    /**
     * Last page of the market list; each loadSortedPage call that gets a page replaces this
     * Vector, so indexes held by screens belong to that page only.
     */
    private Vector members = new Vector();
    /**
     * Job codes offered as list filters, in display order; -1 means no job filter and gets the
     * catch-all label in buildRankOptions, and a menu position is an index into this array.
     */
    private byte[] sortOptions = new byte[]{-1, 1, 2, 3, 4, 5, 6};
    /**
     * Sex codes for the sex filter; -1 means no limit and is labelled with the fixed unrestricted
     * text.
     */
    private byte[] filterOptions = new byte[]{-1, 0, 1};
    /**
     * Five labels that showSortMenu pairs position by position with sortCodes, so both arrays must
     * stay the same length.
     */
    private static String[] sortNames;
    private byte[] sortCodes = new byte[]{-1, 1, 2, 3, 4};
    /**
     * Question id from the last handleQuiz reply; answerQuiz sends it back so the server knows
     * which question is being answered.
     */
    private static short quizAnswer;
    /**
     * The two flags of the last handleQuiz call, kept so answerQuiz can send them and then ask for
     * the next question in the same mode.
     */
    private static boolean quizPending;
    private static boolean quizDone;
    /**
     * Last page of loadRelatedCharacters, replaced on each call that gets a page and indexed by
     * getSubMember.
     */
    private Vector subMembers = new Vector();
    public byte filterChoice;
    /**
     * Role codes sent by loadRelatedCharacters; their labels come from roleNames by position, not
     * by value, so position 0 (code 1) shows roleNames[0].
     */
    private byte[] roleOptions = new byte[]{1, 2, 3};
    private static String[] roleNames;

    public final int getRank() {
        return this.rank;
    }

    /**
     * True when any of the bits in i is set; for example flags 9 with i 8 gives true, and with i 2
     * gives false.
     */
    public final boolean hasFlag(int i) {
        if ((this.flags & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Both values are narrowed to byte, so only their low eight bits are kept; nothing here sends
     * them.
     */
    public final void setSortPair(int key, int order) {
        this.sortKey = (byte) key;
        this.sortOrder = (byte) order;
    }

    public final byte getSortKey() {
        return this.sortKey;
    }

    public final byte getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Reads one friend or relation record; the order of reads must match the server's layout,
     * since every read advances the packet and one missing read shifts all later fields.
     */
    public static PlayerCharacter readCharacter(Packet input) {
        if (input == null) {
            return null;
        }
        PlayerCharacter p = new PlayerCharacter();
        PlayerCharacter playerCharacter = p;
        playerCharacter.id = input.readInt();
        p.name = input.readString();
        p.level = input.readByte();
        // High bits before the low bit is safe: each setter clears and rewrites only its own bits
        // of stateBits.
        playerCharacter.setHighBits(input.readByte());
        playerCharacter.setLowBit(input.readByte());
        p.guildRank = input.readByte();
        playerCharacter.joinTime = input.readInt();
        playerCharacter.weight = input.readShort();
        // The boolean is true when the character is online; the online path adds state 1 and reads
        // no time, the offline path reads an int time.
        boolean isOffline = (input.readBoolean() ? false : true);
        if (isOffline) {
            playerCharacter.expireTime = input.readInt();
        } else {
            playerCharacter.addState(1);
        }
        // The VIP byte is present only when bit 1 or bit 2 of this mask is set; reading it in any
        // other case would consume the next record's first byte.
        byte mask = input.readByte();
        if (Util.hasBit(1, mask) || Util.hasBit(2, mask)) {
            playerCharacter.vipLevel = input.readByte();
        }
        return playerCharacter;
    }

    /**
     * Reads a typed map entry: type 3 makes a Player2, type 5 a Hero with one extra short; any
     * other type returns null after reading only the id and type, leaving the rest of that record
     * unread.
     */
    public static Player2 readEntry(Packet input) {
        if (input == null) {
            return null;
        }
        int id = input.readInt();
        byte entityType = input.readByte();
        Player2 player = null;
        if (entityType == 3) {
            player = new Player2();
        } else if (entityType == 5) {
            Hero hero = new Hero();
            player = hero;
            hero.heroFlag = input.readShort();
        }
        if (player == null) {
            return null;
        }
        player.id = id;
        player.stateBits = input.readInt();
        player.health = input.readInt();
        player.mana = input.readInt();
        player.name = input.readString();
        player.level = input.readByte();
        player.job = input.readByte();
        player.loginTime = input.readInt();
        player.lastActiveTime = input.readInt();
        // Built after every other field of the entry has been read.
        player.sprite = player.buildSprite(false);
        return player;
    }

    /**
     * Online characters get text 174; offline ones get their time formatted as a duration plus
     * text 176, or text 175 when the duration text comes back empty.
     */
    public final String getOnlineText() {
        if (hasState(1)) {
            return Strings.getText(174);
        }
        String text = Formatter.formatDuration((int) expireTime, false);
        if (Util.isEmpty(text)) {
            return Strings.getText(175);
        }
        return new StringBuffer().append(text).append(Strings.getText(176)).toString();
    }

    /**
     * Produces the name followed by, in parentheses, text 177 with its placeholder filled by the
     * level, then the job name from getJobCode.
     */
    public final String getDescription() {
        StringBuffer sb = new StringBuffer();
        return sb.append(this.name).append(" (").append(Formatter.fillPlaceholder(Strings.getText(177), new StringBuffer().append(this.level).append("").toString())).append(Rules.getJobName(getJobCode())).append(")").toString();
    }

    public final void setMap(String ex) {
        this.map = ex;
    }

    public final int getRemainingMinutes() {
        // Delegates to Formatter.timeLeft with the stored time.
        return Formatter.timeLeft(this.expireTime);
    }

    /**
     * Milliseconds left, rounded up to whole minutes; for example 90,001 ms gives 1 minute plus a
     * remainder, so 2 minutes, and a past or current time returns the empty string.
     */
    private String formatRemainingTime() {
        long now = System.currentTimeMillis();
        long delta = this.expireTime - now;
        if (delta <= 0) {
            return "";
        }
        int min = (int) (delta / 60000);
        if (delta % 60000 > 0) {
            min++;
        }
        return Formatter.formatDuration(min, true);
    }

    public final void setExpireTime(long time) {
        this.expireTime = time;
    }

    public final byte getRole() {
        return this.role;
    }

    public final void setRole(byte role) {
        this.role = role;
    }

    /**
     * Mirrors the value into bit 0 of stateBits: -2 clears that bit and val & 1 sets it, so 3 and
     * 1 both store 1.
     */
    public final void setLowBit(byte val) {
        super.setLowBit(val);
        this.stateBits &= -2;
        this.stateBits |= val & 1;
    }

    /**
     * Mirrors val into bits 1 and 2 of stateBits: -7 clears them and (val & 3) << 1 sets them, so
     * val 2 stores 4.
     */
    public final void setMidBits(byte val) {
        super.setMidBits(val);
        this.stateBits &= -7;
        this.stateBits |= (val & 3) << 1;
    }

    /**
     * Mirrors val into bits 3 to 6 of stateBits: -121 clears them and (val & 15) << 3 sets them,
     * so val 5 stores 40 and val 17 stores 8.
     */
    public final void setHighBits(byte val) {
        super.setHighBits(val);
        this.stateBits &= -121;
        this.stateBits |= (val & 15) << 3;
    }

    /**
     * Builds a character with random appearance: low and mid bits from Util.randomInRange(0, 1),
     * high bits from the pair value for session 0, and a role from Util.randomBelow(3).
     */
    public static PlayerCharacter createDefault() {
        PlayerCharacter mom = new PlayerCharacter();
        mom.setLowBit((byte) Util.randomInRange(0, 1));
        mom.setMidBits((byte) Util.randomInRange(0, 1));
        mom.applyBonus(0);
        mom.role = (byte) Util.randomBelow(3);
        return mom;
    }

    /**
     * Sets the high bits from Rules.getPairValue for this object's baseClass and the given session
     * index.
     */
    public final void applyBonus(int sessionIndex) {
        setHighBits(Rules.getPairValue(this.baseClass, sessionIndex));
    }

    /**
     * Packs sex into bit 0, region into bits 1 and 2 and job into bits 3 to 6, the same layout the
     * setters use, encodes that with Unit.encodeFlags, then adds two role-derived fields at bit 7
     * and bit 13.
     */
    public final void packFlags() {
        int data = 0 | (getSex() & 1) | ((getRegionCode() & 3) << 1) | ((getJobCode() & 15) << 3);
        int mask = Unit.encodeFlags(data);
        int role2 = 1;
        int t0 = 1;
        // Role 0 gives (1, 1), 1 gives (2, 1), 2 gives (3, 2), and any other role keeps (1, 1);
        // for role 2 the extra bits are 3 << 7 plus 2 << 13, that is 384 + 16384.
        switch (this.role) {
            case 0:
                role2 = 1;
                t0 = 1;
                break;
            case 1:
                role2 = 2;
                t0 = 1;
                break;
            case 2:
                role2 = 3;
                t0 = 2;
                break;
            default:
                break;
        }
        // Assigns stateBits outright, so any bit set earlier that is outside the encoded mask and
        // the two role fields is dropped.
        this.stateBits = mask | ((role2 & 15) << 7) | ((t0 & 15) << 13);
    }

    /**
     * Returns only the action codes for the given menu kind and shows nothing, because the screen
     * is null and hideMenu is true.
     */
    public static Vector buildMenu(Unit mom, int sessionId) {
        return buildMenuOptions(null, mom, sessionId, true, null);
    }

    /**
     * Shows the menu of the given kind on the screen, with no extra text.
     */
    public static void showMenu(MenuScreen nameLength, Unit player, int kind) {
        buildMenuOptions(nameLength, player, kind, false, null);
    }

    /**
     * Same as showMenu, but passes s1 on to MenuScreen.showOptionMenu as the name text.
     */
    public static void showMenuWithText(MenuScreen nameLength, Unit angle, int strPos, String s1) {
        buildMenuOptions(nameLength, angle, strPos, false, s1);
    }

    /**
     * Builds parallel label and action-code lists for one context-menu kind and shows them when a
     * screen is given; returns the code list, or null when the unit is null, has mark 64, or there
     * is no local player.
     */
    private static Vector buildMenuOptions(MenuScreen nameLength, Unit mom, int sessionId, boolean hideMenu, String name) {
        if (mom == null) {
            return null;
        }
        if (mom.hasMark(64)) {
            return null;
        }
        Player2 self = Game.player;
        if (self == null) {
            return null;
        }
        Paginator p = null;
        Chat pt = null;
        // The chat scroller exists only when a screen with a paginator is given; the chat-only
        // entries of kind 1 are skipped without it.
        if (nameLength != null) {
            p = nameLength.getPaginator();
        }
        if (p != null) {
            pt = p.getScroller();
        }
        boolean isNPC = mom.isSpecial();
        boolean isMob = mom.grade == 51 || mom.grade == 52;
        Vector options = new Vector();
        Vector data = new Vector();
        boolean isFullPlayer = false;
        // Any unit other than the local player with id 10 or more counts as a full player and,
        // except in kind 15, gets the two entries 11000 and 11010 first.
        if (mom.id != Game.getPlayerId()) {
            if (mom.id >= 10) {
                isFullPlayer = true;
            }
        }
        if (isFullPlayer) {
            if (sessionId != 15) {
                addMenuItem(options, Strings.getText(106), data, 11000);
                addMenuItem(options, Strings.getText(180), data, 11010);
            }
        }
        // Kinds with no case here, such as 6 and 11, add nothing beyond the full-player entries
        // above.
        switch (sessionId) {
            case 0:
                // Grades 51 and 52 get entry 11280; special units get 11007 and skip the three
                // group-related entries below.
                if (isMob) {
                    addMenuItem(options, Strings.getText(181), data, 11280);
                }
                if (isNPC) {
                    addMenuItem(options, Strings.getText(137), data, 11007);
                }
                if (!isNPC) {
                    // Entry 11008 needs the local player not to be a subordinate, the target not
                    // to have an active group and not to be listed already as a member.
                    if (!self.isSubordinate() && !mom.isActiveGroup() && !self.hasMemberWithId(mom.id)) {
                        addMenuItem(options, Strings.getText(184), data, 11008);
                    }
                    if (!self.isActiveGroup()) {
                        addMenuItem(options, Strings.getText(16), data, 11009);
                    }
                    if (!Unit.sameGroup(self, mom) && !mom.isSubordinate()) {
                        addMenuItem(options, Strings.getText(22), data, 11003);
                    }
                }
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuGroup(options, data, 4, mom);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuGroup(options, data, 3, mom);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuGroup(options, data, 0, mom);
                addMenuItem(options, Strings.getText(182), data, 11290);
                break;
            case 1:
                // Each chat permission adds its own entry; flag bit 32 adds two, bit 1 adds 11038
                // and bit 512 adds 11302.
                if (pt != null) {
                    if (pt.canWhisper()) {
                        addMenuItem(options, Strings.getText(185), data, 11250);
                    }
                    if (pt.canBlock()) {
                        addMenuItem(options, Strings.getText(186), data, 11251);
                    }
                    if (pt.canReport()) {
                        addMenuItem(options, Strings.getText(187), data, 11286);
                    }
                    if (Util.hasBit(32, pt.flags)) {
                        addMenuItem(options, Strings.getText(188), data, 11258);
                        addMenuItem(options, Strings.getText(189), data, 11301);
                    }
                    if (Util.hasBit(1, pt.flags)) {
                        addMenuItem(options, Strings.getText(190), data, 11038);
                    }
                    if (Util.hasBit(512, pt.flags)) {
                        addMenuItem(options, Strings.getText(191), data, 11302);
                    }
                }
                if (isFullPlayer) {
                    addMenuItem(options, Strings.getText(183), data, 11001);
                    addMenuItem(options, Strings.getText(131), data, 11002);
                    addMenuItem(options, Strings.getText(42), data, 11246);
                    // Entries 11008 and 11009 are offered only in chat channels 2 and 5.
                    if (pt != null && (pt.channel == 2 || pt.channel == 5)) {
                        addMenuItem(options, Strings.getText(184), data, 11008);
                        addMenuItem(options, Strings.getText(16), data, 11009);
                    }
                    addMenuItem(options, Strings.getText(135), data, 11005);
                    addMenuGroup(options, data, 1, mom);
                }
                // Entry 11241 needs a chat scroller whose channel is not 6; entry 11242 is added
                // in every kind-1 menu.
                if (pt != null && pt.channel != 6) {
                    addMenuItem(options, Strings.getText(192), data, 11241);
                }
                addMenuItem(options, Strings.getText(193), data, 11242);
                break;
            case 2:
                addMenuItem(options, "s\u1eeda ghi ch\u00fa", data, 11336);
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuItem(options, Strings.getText(194), data, 11011);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuItem(options, Strings.getText(195), data, 11248);
                addMenuGroup(options, data, 4, mom);
                addMenuItem(options, Strings.getText(184), data, 11008);
                addMenuItem(options, Strings.getText(16), data, 11009);
                addMenuGroup(options, data, 3, mom);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                break;
            case 3:
                addMenuItem(options, "s\u1eeda ghi ch\u00fa", data, 11336);
                addMenuItem(options, Strings.getText(138), data, 11011);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                break;
            case 4:
            case 14:
            case 16:
            case 17:
            case 18:
                addMenuGroup(options, data, 4, mom);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuGroup(options, data, 3, mom);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                addMenuItem(options, Strings.getText(182), data, 11290);
                break;
            case 5:
                // Guild entries need the local player's rank to be above 0 and numerically below
                // the target's; for example rank 2 against rank 5 adds 11018 and 11161 but not
                // 11162, which needs rank 1.
                byte b = self.guildRank;
                if (b > 0) {
                    if (b < mom.guildRank) {
                        if (b >= 1 && b <= 4) {
                            addMenuItem(options, Strings.getText(197), data, 11018);
                        }
                        if (b >= 1 && b < 4) {
                            addMenuItem(options, Strings.getText(198), data, 11161);
                        }
                        if (b == 1) {
                            addMenuItem(options, Strings.getText(199), data, 11162);
                        }
                    }
                }
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                break;
            case 7:
                addMenuItem(options, Strings.getText(42), data, 11246);
                break;
            case 8:
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                break;
            case 9:
                addMenuItem(options, "s\u1eeda ghi ch\u00fa", data, 11336);
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuItem(options, Strings.getText(195), data, 11248);
                addMenuItem(options, Strings.getText(196), data, 11253);
                addMenuGroup(options, data, 3, mom);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                break;
            case 10:
                addMenuItem(options, Strings.getText(200), data, 30104);
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuItem(options, Strings.getText(135), data, 11005);
                addMenuGroup(options, data, 1, mom);
                addMenuItem(options, Strings.getText(190), data, 11038);
                break;
            case 12:
                addMenuItem(options, Strings.getText(42), data, 11246);
                break;
            case 13:
                addMenuItem(options, Strings.getText(190), data, 11038);
                addMenuItem(options, Strings.getText(183), data, 11001);
                addMenuItem(options, Strings.getText(42), data, 11246);
                addMenuItem(options, Strings.getText(131), data, 11002);
                addMenuItem(options, Strings.getText(135), data, 11005);
                break;
            // Kind 15 is the market-list menu: a fixed list with no full-player entries, since
            // those are skipped for this kind.
            case 15:
                addMenuItem(options, Strings.getText(201), data, 11289);
                addMenuItem(options, Strings.getText(202), data, 11292);
                addMenuItem(options, Strings.getText(203), data, 11293);
                addMenuItem(options, Strings.getText(187), data, 11297);
                addMenuItem(options, Strings.getText(135), data, 11296);
                addMenuItem(options, Strings.getText(204), data, 11294);
                addMenuItem(options, Strings.getText(205), data, 11295);
                addMenuItem(options, Formatter.fillPlaceholder("Xem kho %U", "VIP"), data, 11315);
                addMenuItem(options, Strings.getText(182), data, 11291);
                addMenuItem(options, Strings.getText(206), data, 11299);
                break;
        }
        // Shown only when a screen is present and hideMenu is false; the code list is returned
        // either way.
        if (!hideMenu && nameLength != null) {
            MenuScreen.showOptionMenu(Util.toArray(options), data, nameLength, mom, name);
        }
        return data;
    }

    /**
     * Adds at most one conditional entry for a group number: 0, 1 and 2 depend on the target's
     * state bits 32768, 2048 and 131072, while 3 and 4 depend only on the local player's guild
     * rank, status and level; a null target adds nothing.
     */
    private static void addMenuGroup(Vector v, Vector data, int arr, Unit u) {
        if (u == null) {
            return;
        }
        Player2 self = Game.player;
        switch (arr) {
            case 0:
                if (u.hasState(32768)) {
                    addMenuItem(v, Strings.getText(190), data, 11038);
                    return;
                }
                return;
            case 1:
                if (u.hasState(2048)) {
                    addMenuItem(v, Strings.getText(208), data, 11036);
                    return;
                }
                return;
            case 2:
                if (u.hasState(131072)) {
                    addMenuItem(v, Strings.getText(135), data, 11005);
                    return;
                }
                return;
            case 3:
                // Needs a guild id above 0 and a guild rank from 1 to 4.
                if (self != null && self.guildId > 0 && self.guildRank >= 1 && self.guildRank <= 4) {
                    addMenuItem(v, Strings.getText(134), data, 11004);
                    return;
                }
                return;
            case 4:
                // Needs a local player whose status is not 1 and whose level is 40 or lower.
                if (self != null && self.status != 1 && self.level <= 40) {
                    addMenuItem(v, Strings.getText(207), data, 11252);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Appends the label and its boxed code in step, so index i of the labels always matches index
     * i of the codes.
     */
    private static void addMenuItem(Vector labels, String s, Vector v, int isValid) {
        labels.addElement(s);
        v.addElement(new Integer(isValid));
    }

    /**
     * Maps a screen id to the menu kind buildMenuOptions expects: 64 gives 1, 73 gives 0, 93 gives
     * 7, and 60 picks 2, 3, 4 or 9 from the header label text; a null screen gives -1 and anything
     * unmatched gives 0.
     */
    public static int getMenuKind(MenuScreen sessionId) {
        if (sessionId == null) {
            return -1;
        }
        int i = 0;
        switch (sessionId.getId()) {
            case 60:
                WidgetSlot widget = sessionId.getSlot(240);
                String headerLabel = ((Label) widget.target).getText();
                if (widget != null) {
                    if (headerLabel.equals(Strings.getText(126))) {
                        i = 2;
                    } else if (headerLabel.equals(Strings.getText(131))) {
                        i = 3;
                    } else if (headerLabel.equals(Strings.getText(145))) {
                        i = 4;
                    } else if (headerLabel.equals(Strings.getText(150))) {
                        i = 9;
                    }
                }
                break;
            case 64:
                i = 1;
                break;
            case 73:
                i = 0;
                break;
            case 93:
                i = 7;
                break;
        }
        return i;
    }

    /**
     * Sends a stall option request with bytePos and the Integer in target, so target must be an
     * Integer; after a confirmed send it shows a message picked by bytePos (0, 1, or a generic
     * one) and returns true.
     */
    public static boolean confirmAction(byte bytePos, byte subType, Object target) {
        if (!ConnectionGate.canStart()) {
            return false;
        }
        Packet pkt = PacketFactory.createStallOptionRequest(bytePos, ((Integer) target).intValue());
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        String msg = "Thao t\u00e1c th\u00e0nh c\u00f4ng!";
        if (bytePos == 0) {
            msg = "Th\u00eam b\u1ea1n th\u00e0nh c\u00f4ng!";
        } else if (bytePos == 1) {
            msg = "Th\u00e0nh c\u00f4ng \u1ea9n ng\u01b0\u1eddi ch\u01a1i";
        }
        MenuScreen.showInfo(msg);
        return true;
    }

    /**
     * Returns true after any confirmed send, but shows a message only when bytePos is 0 or 1.
     */
    public static boolean removeFriend(byte bytePos, int targetId) {
        if (!ConnectionGate.canStart()) {
            return false;
        }
        Packet pkt = PacketFactory.createStallStatusRequest(bytePos, targetId);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        if (bytePos == 0) {
            MenuScreen.showInfo("X\u00f3a b\u1ea1n th\u00e0nh c\u00f4ng!");
        } else if (bytePos == 1) {
            MenuScreen.showInfo("H\u1ee7y \u1ea9n th\u00e0nh c\u00f4ng!");
        }
        return true;
    }

    /**
     * The connection gate is checked before the null test; the request carries only the target's
     * id.
     */
    public static boolean requestMaster(Unit name) {
        if (!ConnectionGate.canStart()) {
            return false;
        }
        if (name == null) {
            return false;
        }
        Packet pkt = PacketFactory.createCandidateRequest(name.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        MenuScreen.showInfo("Th\u00e0nh c\u00f4ng g\u1eedi y\u00eau c\u1ea7u b\u00e1i s\u01b0, h\u00e3y ch\u1edd \u0111\u1ee3i!");
        return true;
    }

    /**
     * Asks for confirmation first; the name of the target is shown through getDisplayName, so the
     * unit must be a PlayerCharacter.
     */
    public static boolean cancelMasterDisciple(Unit name) {
        if (!ConnectionGate.canStart()) {
            return false;
        }
        if (name == null) {
            return false;
        }
        byte actionCode = MenuScreen.confirmDialog(Strings.getText(196), Formatter.fillPlaceholder("B\u1ea1n \u0111\u1ed3ng \u00fd h\u1ee7y quan h\u1ec7 s\u01b0 \u0111\u1ed3 v\u1edbi %U sao?", Colors.colorize(((PlayerCharacter) name).getDisplayName(false), 65280)), 3);
        // Code 20 from confirmDialog is treated as the cancel answer in every dialog of this file.
        if (actionCode == 20) {
            return false;
        }
        Packet pkt = PacketFactory.createRelationInfoRequest(name.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return false;
        }
        // A negative reply byte means an error string follows; any other value is stored on the
        // local player as attribute 65.
        byte ret = pkt.readByte();
        if (ret < 0) {
            MenuScreen.showError(pkt.readString());
            return false;
        }
        Player2 self = Game.player;
        if (self != null) {
            self.setAttribute(65, ret);
        }
        MenuScreen.showInfo("H\u1ee7y s\u01b0 \u0111\u1ed3 th\u00e0nh c\u00f4ng");
        return true;
    }

    /**
     * Picks the relation list from the header label of slot 240: text 126 gives type 0, 131 gives
     * type 1, 150 gives type 3; any other label, or a missing slot, label or text, returns null.
     */
    public static Object[] loadRelationList(MenuScreen sessionId, int bytePos, int idx) {
        if (sessionId == null) {
            return null;
        }
        WidgetSlot widget = sessionId.getSlot(240);
        if (widget == null) {
            return null;
        }
        Label lbl = (Label) widget.target;
        if (lbl == null) {
            return null;
        }
        String headerLabel = lbl.getText();
        if (headerLabel == null) {
            return null;
        }
        if (headerLabel.equals(Strings.getText(126))) {
            return fetchRelationPage(0, bytePos, idx);
        }
        if (headerLabel.equals(Strings.getText(131))) {
            return fetchRelationPage(1, bytePos, idx);
        }
        if (headerLabel.equals(Strings.getText(150))) {
            return fetchRelationPage(3, bytePos, idx);
        }
        return null;
    }

    /**
     * Requests one page of a relation list and returns the characters and the server's total as an
     * Integer; when the total is 0 or less the Vector stays empty and no more is read.
     */
    private static Object[] fetchRelationPage(int packetId, int filter, int packetId2) {
        Packet pkt = PacketFactory.createPartyPageRequest((byte) packetId, (byte) filter, (short) packetId2);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return null;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return null;
        }
        Vector result = new Vector();
        short total = pkt.readShort();
        if (total > 0) {
            byte count = pkt.readByte();
            byte relType = 0;
            // Only list types 3 and 4 carry a relation type byte, which is then copied into every
            // row's role.
            if (packetId == 3 || packetId == 4) {
                relType = pkt.readByte();
            }
            for (int field = 0; field < count; field++) {
                PlayerCharacter player = new PlayerCharacter();
                player.id = pkt.readInt();
                player.name = pkt.readString();
                player.level = pkt.readByte();
                boolean isOnline = pkt.readBoolean();
                // The map name is sent only for online rows; offline rows clear state 1 instead.
                if (isOnline) {
                    player.addState(1);
                    player.map = pkt.readString();
                } else {
                    player.removeState(1);
                }
                player.flags = pkt.readByte();
                // The VIP byte follows only when flag bit 1 or 8 is set, unlike readCharacter,
                // which tests mask bits 1 and 2.
                if (player.hasFlag(1) || player.hasFlag(8)) {
                    player.vipLevel = pkt.readByte();
                }
                player.ownerName = pkt.readString();
                player.role = relType;
                result.addElement(player);
            }
        }
        return new Object[]{result, new Integer(total)};
    }

    /**
     * Fetches full details of the unit into name2; an offline reply clears state 1 on name2, shows
     * a message and returns false.
     */
    public static boolean updateCharacterFromPacket(Unit name, PlayerCharacter name2) {
        if (name == null) {
            return false;
        }
        Packet pkt = PacketFactory.createMemberListRequest(name.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return false;
        }
        boolean isOnline = pkt.readBoolean();
        if (isOnline) {
            name2.addState(1);
            name2.id = pkt.readInt();
            name2.name = pkt.readString();
            name2.level = pkt.readByte();
            name2.sex = pkt.readByte();
            // The int read into stateBits right after replaces what setHighBits wrote into it.
            name2.setHighBits(pkt.readByte());
            name2.stateBits = pkt.readInt();
            name2.health = pkt.readInt();
            name2.mana = pkt.readInt();
            name2.titleText = pkt.readString();
            name2.extraInfo = pkt.readString();
            name2.statA = pkt.readInt();
            name2.statB = pkt.readInt();
            name2.statC = pkt.readInt();
            name2.remark = pkt.readString();
            String groupName = pkt.readString();
            name2.vipLevel = pkt.readByte();
            name2.readStats(pkt);
            byte itemSize = pkt.readByte();
            // An inventory is created only when the reply has items; with zero items whatever
            // inventory name2 already had is kept.
            if (itemSize > 0) {
                name2.inventory = new Inventory(name2);
            }
            for (int i = 0; i < itemSize; i++) {
                Item3 item = Item3.readFullFromPacket(pkt);
                name2.inventory.addItem(item);
            }
            // An empty group name in the reply falls back to the source unit's group name.
            if (Util.isEmpty(groupName)) {
                name2.groupName = name.groupName;
            } else {
                name2.groupName = groupName;
            }
            // Grade and team data come from the source unit, not from the reply.
            name2.grade = name.grade;
            name2.teamId = name.teamId;
            name2.teamMembers = name.teamMembers;
            name2.sprite = name2.buildSprite(false);
            Game.registerObject(name2.toEntry());
            return true;
        }
        name2.removeState(1);
        MenuScreen.showInfo("\u0110\u1ed1i ph\u01b0\u01a1ng offline kh\u00f4ng th\u1ec3 xe th\u00f4ng tin!");
        return false;
    }

    /**
     * Sends the invite without waiting for a reply, so true means only that the checks passed and
     * the packet was queued; a line is pushed to the chat log.
     */
    public static boolean inviteToTeam(Player2 self, Unit targetName) {
        if (self == null || targetName == null) {
            return false;
        }
        if (targetName.isActiveGroup()) {
            MenuScreen.showInfo("\u0110\u1ed1i ph\u01b0\u01a1ng \u0111\u00e3 c\u00f3 \u0111\u1ed9i!");
            return false;
        }
        if (self.isSubordinate()) {
            MenuScreen.showInfo("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng kh\u00f4ng th\u1ec3 m\u1eddi v\u00e0o \u0111\u1ed9i!");
            return false;
        }
        Packet pkt = PacketFactory.createPartyInviteRequest((byte) 1, targetName.id);
        PacketFactory.send(pkt);
        ChatLog.pushText(Formatter.fillPlaceholder("B\u1ea1n \u0111\u00e3 m\u1eddi %U t\u1ed5 \u0111\u1ed9i", targetName.name));
        return true;
    }

    /**
     * Same flow as inviteToTeam with request code 2, blocked when the local player is already in
     * an active group.
     */
    public static boolean requestJoinTeam(Player2 self, Unit targetName) {
        if (self == null || targetName == null) {
            return false;
        }
        if (self.isActiveGroup()) {
            MenuScreen.showInfo("B\u1ea1n \u0111\u00e3 trong \u0111\u1ed9i ng\u0169!");
            return false;
        }
        Packet pkt = PacketFactory.createPartyInviteRequest((byte) 2, targetName.id);
        PacketFactory.send(pkt);
        ChatLog.pushText(Formatter.fillPlaceholder("B\u1ea1n \u0111\u00e3 xin %U cho nh\u1eadp \u0111\u1ed9i", targetName.name));
        return true;
    }

    /**
     * Sends party action 3 with target 0 and deactivates the local group only after the send is
     * confirmed.
     */
    public static boolean disbandTeam(Player2 self) {
        if (self == null) {
            return false;
        }
        if (!self.isLeader()) {
            MenuScreen.showInfo("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng, kh\u00f4ng th\u1ec3 gi\u1ea3i t\u00e1n!");
            return false;
        }
        Packet pkt = PacketFactory.createPartyActionRequest((byte) 3, 0);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        Game.deactivateGroup(self.teamId);
        MenuScreen.showInfo("Gi\u1ea3i t\u00e1n th\u00e0nh c\u00f4ng!");
        return true;
    }

    /**
     * After a confirmed send, the local player is removed from the member list of its team's
     * session, if that session exists.
     */
    public static boolean leaveTeam(Player2 self) {
        if (self == null) {
            return false;
        }
        if (!self.isActiveGroup()) {
            MenuScreen.showInfo(" B\u1ea1n kh\u00f4ng \u1edf trong \u0111\u1ed9i, kh\u00f4ng c\u1ea7n r\u1eddi \u0111i!");
            return false;
        }
        Packet pkt = PacketFactory.createLeavePartyRequest();
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        Unit session = Game.getSession(self.teamId);
        if (session != null) {
            session.removeMemberById(self.id);
        }
        MenuScreen.showInfo("R\u1eddi \u0111\u1ed9i th\u00e0nh c\u00f4ng!");
        return true;
    }

    /**
     * Party action 4; the member is dropped from the local player's list only after the server
     * confirms.
     */
    public static boolean kickMember(Player2 self, Unit targetName) {
        if (self == null || targetName == null) {
            return false;
        }
        if (!self.isTeamLeader()) {
            MenuScreen.showInfo("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng, kh\u00f4ng th\u1ec3 k\u00edch!");
            return false;
        }
        Packet pkt = PacketFactory.createPartyActionRequest((byte) 4, targetName.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        self.removeMemberById(targetName.id);
        MenuScreen.showInfo("K\u00edch \u0111\u1ed9i vi\u00ean th\u00e0nh c\u00f4ng");
        return true;
    }

    /**
     * Party action 2; nothing local changes and no message is shown, so any update must come from
     * later server data.
     */
    public static boolean passLeadership(Player2 self, Unit targetName) {
        Packet pkt;
        if (self == null || targetName == null) {
            return false;
        }
        if (!self.isTeamLeader()) {
            MenuScreen.showInfo("B\u1ea1n kh\u00f4ng ph\u1ea3i \u0111\u1ed9i tr\u01b0\u1edfng kh\u00f4ng th\u1ec3 th\u0103ng ng\u01b0\u1eddi kh\u00e1c l\u00e0m \u0111\u1ed9i tr\u01b0\u1edfng!");
            return false;
        }
        pkt = PacketFactory.createPartyActionRequest((byte) 2, targetName.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        return true;
    }

    /**
     * The header depends on sortKey: for 1 the first short is both the total and page.command and
     * the second is page.kind; for 2 the first is page.command and the second is both the total
     * and page.kind; other keys read no header and leave all three 0. The page must not be null.
     */
    public static Object[] loadTeamMembers(Paginator page, int sortKey, int sortOrder, int maxResults) {
        Packet pkt = PacketFactory.createTeamMembersRequest(sortKey, sortOrder, maxResults);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return null;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return null;
        }
        short total = 0;
        short page2 = 0;
        short max = 0;
        if (sortKey == 1) {
            total = page2 = pkt.readShort();
            max = pkt.readShort();
        } else if (sortKey == 2) {
            page2 = pkt.readShort();
            total = max = pkt.readShort();
        }
        short entries = pkt.readShort();
        page.command = page2;
        page.kind = max;
        Vector result = new Vector();
        for (int field = 0; field < entries; field++) {
            PlayerCharacter player = new PlayerCharacter();
            boolean hasDetails = true;
            // With sortKey 1 each row starts with a boolean; false means the row carries only its
            // uid short. Other keys always send full rows.
            if (sortKey == 1) {
                hasDetails = pkt.readBoolean();
            }
            if (hasDetails) {
                player.uid = pkt.readShort();
                // The id is read as a short here, not as an int as in the other readers.
                player.id = pkt.readShort();
                player.name = pkt.readString();
                player.map = pkt.readString();
            } else {
                player.uid = pkt.readShort();
            }
            result.addElement(player);
        }
        return new Object[]{result, new Integer(total)};
    }

    /**
     * Details are cached: mark 128 is set after a successful load, and a marked character returns
     * true with no request; ids of 0 or below return false.
     */
    public static boolean loadDetails(PlayerCharacter player) {
        if (player == null) {
            return false;
        }
        if (!player.isValid()) {
            return false;
        }
        if (player.hasMark(128)) {
            return true;
        }
        Packet pkt = PacketFactory.createCharacterInfoRequest((short) player.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return false;
        }
        player.taskName = pkt.readString();
        player.groupName = pkt.readString();
        player.payload = Formatter.parseContent(pkt.readData(), null);
        player.setMark(true, 128);
        return true;
    }

    /**
     * An id of 0 or less counts as not valid.
     */
    public final boolean isValid() {
        if (this.id <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds up to four lines: name with sex and level, region and job, map, then one status line
     * that is added only when at least one status part applies.
     */
    public static String buildDetailText(PlayerCharacter angle) {
        if (angle == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer();
        buff.append(new StringBuffer().append(angle.name).append("(").append(Rules.getSexName(angle.getSex())).append(")").append(" ").append(Formatter.fillPlaceholder(Strings.getText(177), new StringBuffer().append(angle.level).append("").toString())).append("\n").toString());
        buff.append(new StringBuffer().append(Rules.getRegionName((int) angle.getRegionCode())).append(" ").append(Rules.getJobName(angle.getJobCode())).append("\n").toString());
        buff.append(Formatter.fillPlaceholder("B\u1ea3n \u0111\u1ed3:  %U\n", angle.map));
        String status = "";
        if (angle.hasState(4)) {
            String timeStr = angle.formatRemainingTime();
            if (!Util.isEmpty(timeStr)) {
                status = new StringBuffer().append(status).append(Formatter.fillPlaceholder("T\u1ea1m x\u00f3a c\u00f2n d\u01b0 %U ", timeStr)).toString();
            }
        }
        if (angle.hasState(8)) {
            status = new StringBuffer().append(status).append("\u0110ang \u0111\u00f3ng b\u0103ng t\u00e0i s\u1ea3n").toString();
        }
        if (angle.hasState(16)) {
            status = new StringBuffer().append(status).append("\u0110ang b\u00e1n  ").toString();
        }
        if (angle.hasState(32)) {
            status = new StringBuffer().append(status).append("\u0110ang thu\u00ea ").toString();
        }
        if (angle.hasState(64)) {
            status = new StringBuffer().append(status).append("\u0110ang phong hi\u1ec7u ").toString();
        }
        if (angle.hasState(128)) {
            status = new StringBuffer().append(status).append("\u0110ang C\u1ea5m Ng\u00f4n ").toString();
        }
        // Mark 512 adds the task name and remaining time, but only when formatRemainingTime gives
        // a non-empty result.
        if (angle.hasMark(512)) {
            String timeStr = angle.formatRemainingTime();
            if (!Util.isEmpty(timeStr)) {
                status = new StringBuffer().append(status).append(Formatter.fillPlaceholder("Th\u1ef1c hi\u1ec7n nhi\u1ec7m v\u1ee5 offline %U", angle.taskName)).toString();
                status = new StringBuffer().append(status).append(Formatter.fillPlaceholder(", d\u01b0 %U ", timeStr)).toString();
            }
        }
        if (angle.hasState(256)) {
            status = new StringBuffer().append(status).append("\u0110ang c\u1ea5m b\u00ecnh lu\u1eadn (Album) ").toString();
        }
        if (!Util.isEmpty(status)) {
            buff.append(Formatter.fillPlaceholder("Tr\u1ea1ng th\u00e1i:  %U", status));
        }
        return buff.toString();
    }

    /**
     * The note in ownerName replaces the name only when useNote is true and the note is not empty;
     * online state, a local-player match and roles 3 or 4 add suffixes inside the parentheses.
     */
    public final String getDisplayName(boolean useNote) {
        StringBuffer buff = new StringBuffer();
        String name = this.name;
        if (!Util.isEmpty(this.ownerName) && useNote) {
            name = this.ownerName;
        }
        buff.append(name);
        buff.append(new StringBuffer().append("(").append(Formatter.fillPlaceholder(Strings.getText(177), new StringBuffer().append(this.level).append("").toString())).toString());
        if (hasState(1)) {
            buff.append(new StringBuffer().append(" ").append(Strings.getText(174)).toString());
        } else {
            buff.append(" Offline");
        }
        if (Game.player != null && Game.player.uid == this.id) {
            buff.append(" B\u1ea1n \u0111\u1eddi");
        }
        if (this.role == 3) {
            buff.append(" S\u01b0 ph\u1ee5");
        } else if (this.role == 4) {
            buff.append(" \u0110\u1ec7 t\u1eed");
        }
        buff.append(")");
        return buff.toString();
    }

    /**
     * Reuses the player's existing item holder or creates PetData, sets the item, and only when
     * action 4 with the player's id succeeds stores the pet and opens screen type 1.
     */
    public static void setSkillEffect(Player2 pettype, Item3 id, MenuScreen petData) {
        PetData petInfo = (PetData) pettype.getItemInfoHolder();
        if (petInfo == null) {
            petInfo = new PetData(pettype);
        }
        petInfo.item = id;
        if (PetData.applyAction(petInfo, 4, new Object[]{new Integer(pettype.id)})) {
            pettype.setPet(petInfo);
            MenuScreen.openScreenOfType(petInfo, petData, (byte) 1);
        }
    }

    /**
     * Request 11039: a negative first byte means a message string follows; otherwise a count of
     * character rows is read, then two ints passed with the rows to showPanel.
     */
    public static void loadCharacterList() {
        Packet pkt = new Packet(11039);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        byte nodeCount = pkt.readByte();
        if (nodeCount < 0) {
            MenuScreen.showInfo(pkt.readString());
            return;
        }
        byte entry = pkt.readByte();
        Vector v = new Vector();
        for (int item = 0; item < entry; item++) {
            PlayerCharacter player = null;
            if (pkt != null) {
                PlayerCharacter player2 = new PlayerCharacter();
                player2.id = pkt.readInt();
                player2.name = pkt.readString();
                player2.avatar = pkt.readByte();
                player2.baseClass = pkt.readByte();
                player2.job = pkt.readByte();
                player2.level = pkt.readByte();
                player2.stateBits = pkt.readInt();
                player2.health = pkt.readInt();
                player2.mana = pkt.readInt();
                // A true boolean marks the character as on sale, sets state 16, and is followed by
                // its price.
                if (pkt.readBoolean()) {
                    player2.addState(16);
                    player2.price = pkt.readInt();
                }
                player = player2;
            }
            if (player != null) {
                player.sprite = player.buildSprite(false);
                v.addElement(player);
            }
        }
        int timerFlag = pkt.readInt();
        int priceRate = pkt.readInt();
        MenuScreen.showPanel(v, timerFlag, priceRate);
    }

    /**
     * Handles 11190 (put a character on sale) and 11191 (take it off sale); the screen is
     * refreshed only when one of them completes, and any other action does nothing.
     */
    public static void handleSaleAction(MenuScreen screen, Player2 target, int action) {
        int done = 0;
        switch (action) {
            case 11190: {
                int result;
                if (!ConnectionGate.canStart()) {
                    result = 0;
                } else if (target == null) {
                    result = 0;
                } else {
                    PlayerCharacter player = (PlayerCharacter) target;
                    Paginator page = screen.getPaginator();
                    int minPrice = 0;
                    int maxPrice = 0;
                    // The allowed range shown in the prompt comes from the paginator's minPrice
                    // and command fields, or 0~0 when there is no paginator.
                    if (page != null) {
                        minPrice = page.minPrice;
                        maxPrice = page.command;
                    }
                    InputDialog form = InputDialog.createSingleFieldForm(51, "B\u00e1n nh\u00e2n v\u1eadt ", Formatter.fillPlaceholder("Nh\u1eadp gi\u00e1 (V\u00e0ng%U): ", new StringBuffer().append(minPrice).append("~").append(maxPrice).toString()), "", 6, 2);
                    Packet input = InputDialog.waitForForm(form);
                    if (input == null) {
                        result = 0;
                    } else {
                        int salePrice = input.readInt();
                        byte actionCode = MenuScreen.confirmDialog("B\u00e1n nh\u00e2n v\u1eadt ", Formatter.fillPlaceholder("\u0110\u1ed3ng \u00fd b\u00e1n nh\u00e2n v\u1eadt n\u00e0y sao? Gi\u00e1 b\u00e1n:  %U", new StringBuffer().append(salePrice).append("KNB").toString()), 3);
                        if (actionCode == 20) {
                            result = 0;
                        } else {
                            Packet pkt = new Packet(11040);
                            pkt.write(player.id);
                            pkt.write(salePrice);
                            if (!PacketFactory.sendWithTimeout(pkt)) {
                                result = 0;
                            } else {
                                player.price = salePrice;
                                player.addState(16);
                                result = 1;
                            }
                        }
                    }
                }
                done = result;
                break;
            }
            case 11191: {
                Unit unit = target;
                int result;
                if (!ConnectionGate.canStart()) {
                    result = 0;
                } else if (unit == null) {
                    result = 0;
                } else {
                    byte actionCode = MenuScreen.confirmDialog("H\u1ea1 nh\u00e2n v\u1eadt ", "B\u1ea1n \u0111\u1ed3ng \u00fd h\u1ea1 nh\u00e2n v\u1eadt \u0111ang b\u00e1n n\u00e0y xu\u1ed1ng ch\u1ee9? ", 3);
                    if (actionCode == 20) {
                        result = 0;
                    } else {
                        Packet pkt = new Packet(11041);
                        pkt.write(unit.id);
                        if (!PacketFactory.sendWithTimeout(pkt)) {
                            result = 0;
                        } else {
                            unit.removeState(16);
                            result = 1;
                        }
                    }
                }
                done = result;
                break;
            }
            default:
                break;
        }
        if (done == 1 && screen != null) {
            MenuScreen.refreshScreen(screen);
        }
    }

    /**
     * Label for rankIndex from buildRankOptions; an index outside the list gives the empty string.
     */
    public final String getRankName() {
        Vector names = buildRankOptions();
        if (Util.isOutOfRange(this.rankIndex, names)) {
            return "";
        }
        return (String) names.elementAt(this.rankIndex);
    }

    /**
     * One label per sortOptions entry, in the same order: the catch-all text for -1 and the job
     * name for every other code.
     */
    private Vector buildRankOptions() {
        Vector names = new Vector();
        for (int i = 0; i < this.sortOptions.length; i++) {
            byte job = getRankOption(i);
            if (job < 0) {
                names.addElement("T\u1ea5t c\u1ea3");
            } else {
                names.addElement(Rules.getJobName(job));
            }
        }
        return names;
    }

    /**
     * Returns the job code at position hi, or -1 when hi is outside the array, which the server
     * side receives the same as the catch-all choice.
     */
    private byte getRankOption(int hi) {
        if (Util.isOutOfRange(hi, this.sortOptions)) {
            return -1;
        }
        return this.sortOptions[hi];
    }

    /**
     * One label per filterOptions entry: the unrestricted text for -1, the sex name for other
     * codes.
     */
    private Vector buildFilterOptions() {
        Vector names = new Vector();
        for (int i = 0; i < this.filterOptions.length; i++) {
            byte sex = getFilterOption(i);
            if (sex < 0) {
                names.addElement("Kh\u00f4ng gi\u1edbi h\u1ea1n");
            } else {
                names.addElement(Rules.getSexName(sex));
            }
        }
        return names;
    }

    public final String getFilterName() {
        Vector names = buildFilterOptions();
        if (Util.isOutOfRange(this.filterIndex, names)) {
            return "";
        }
        return (String) names.elementAt(this.filterIndex);
    }

    /**
     * Out-of-range positions give -1, the same value as the unrestricted choice.
     */
    private byte getFilterOption(int hi) {
        if (Util.isOutOfRange(hi, this.filterOptions)) {
            return -1;
        }
        return this.filterOptions[hi];
    }

    /**
     * Indexes outside the table get a built name instead, for example 7 gives "sort_7"; the table
     * must be set up by cinitclone first.
     */
    public static String getSortName(int index) {
        if (index >= 0 && index < sortNames.length) {
            return sortNames[index];
        }
        return new StringBuffer().append("sort_").append(index).toString();
    }

    /**
     * Request 11042 for one page of the character market; arr and startX are sent as a byte and a
     * short after the filters, and a negative page count in the reply returns null.
     */
    public static Object[] loadSortedPage(PlayerCharacter owner, int arr, int startX) {
        Packet pkt = new Packet(11042);
        byte job = owner.getRankOption(owner.rankIndex);
        byte sex = owner.getFilterOption(owner.filterIndex);
        byte rankType = owner.rankFilter;
        int num_2 = 0;
        // rankFilter 1 to 4 is sent as it is; 0 and any other value become -1.
        switch (rankType) {
            case 0:
                num_2 = -1;
                break;
            case 1:
                num_2 = 1;
                break;
            case 2:
                num_2 = 2;
                break;
            case 3:
                num_2 = 3;
                break;
            case 4:
                num_2 = 4;
                break;
            default:
                num_2 = -1;
                break;
        }
        int isValid = num_2;
        pkt.write(owner.kind);
        // The kind byte decides what follows: a string for 2, an int for 3, and the three filter
        // bytes for every other kind.
        switch (owner.kind) {
            case 2:
                pkt.writeString(owner.stringArg);
                break;
            case 3:
                pkt.write(owner.intArg);
                break;
            default:
                pkt.write(job);
                pkt.write(sex);
                pkt.write((byte) isValid);
                break;
        }
        pkt.write((byte) arr);
        pkt.write((short) startX);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return null;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return null;
        }
        short numPages = pkt.readShort();
        if (numPages < 0) {
            return null;
        }
        byte numItems = pkt.readByte();
        owner.members = new Vector();
        for (int item = 0; item < numItems; item++) {
            PlayerCharacter player = null;
            if (pkt != null) {
                PlayerCharacter player2 = new PlayerCharacter();
                player2.id = pkt.readInt();
                player2.name = pkt.readString();
                player2.avatar = pkt.readByte();
                player2.baseClass = pkt.readByte();
                player2.job = pkt.readByte();
                player2.level = pkt.readByte();
                player2.stateBits = pkt.readInt();
                player2.health = pkt.readInt();
                player2.mana = pkt.readInt();
                // Market rows also carry price and rank, which the relation readers do not send.
                player2.price = pkt.readInt();
                player2.rank = pkt.readInt();
                player2.sprite = player2.buildSprite(false);
                // buff points at the same sprite object just built.
                player2.buff = player2.sprite;
                player = player2;
            }
            if (player != null) {
                owner.members.addElement(player);
            }
        }
        return new Object[]{owner.members, new Integer(numPages)};
    }

    /**
     * Returns the row at that index of the last market page, or null when there is no page or the
     * index is outside it.
     */
    public final PlayerCharacter getMember(int isValid) {
        if (this.members == null || this.members.isEmpty()) {
            return null;
        }
        if (Util.isOutOfRange(isValid, this.members)) {
            return null;
        }
        return (PlayerCharacter) this.members.elementAt(isValid);
    }

    /**
     * Opens the seller-search form: field type 2 stores the text for a name search, type 3 parses
     * it into an id; other types keep the current mode. Returns false only when the form gives no
     * result; any exception while reading is caught and true is still returned.
     */
    public final boolean loadTitle() {
        try {
            InputDialog panel = InputDialog.createFindSellerForm();
            Packet dialogType = InputDialog.waitForForm(panel);
            if (dialogType == null) {
                return false;
            }
            byte fieldType = dialogType.readByte();
            String value = dialogType.readString();
            switch (fieldType) {
                case 2:
                    this.kind = 2;
                    this.stringArg = value;
                    break;
                case 3:
                    this.kind = 3;
                    this.intArg = Rules.parseId(value, Game.getPlayerId());
                    break;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Opens choice menu 38 with the job labels, sized to the widest label plus 20, and places its
     * list panel under the anchor widget, overlapping it by 5.
     */
    public static void showRankMenu(MenuScreen panelID, PlayerCharacter element, Widget arrPerm) {
        Vector title = element.buildRankOptions();
        Vector[] menu = new Vector[]{new Vector(), new Vector()};
        String[] perms = Util.toArray(title);
        int perm = 0;
        while (perm < element.sortOptions.length) {
            menu[0].addElement(new Integer(element.sortOptions[perm]));
            menu[1].addElement(new Integer(-1));
            perm++;
        }
        MenuScreen jj = MenuScreen.openChoiceMenu(perms, title, Formatter.measureWidth(perms) + 20, ActionDispatcher.getInstance(), (byte) 38, panelID, -1);
        if (jj != null) {
            ListPanel scroller = jj.getListPanel();
            if (scroller != null && arrPerm != null) {
                scroller.setPosition(arrPerm.getRelX(), arrPerm.getRelY() + arrPerm.getHeight() - 5);
            }
        }
    }

    /**
     * Same layout as showRankMenu for the sex filter, using choice menu 39.
     */
    public static void showFilterMenu(MenuScreen panelID, PlayerCharacter element, Widget arrPerm) {
        Vector menu = element.buildFilterOptions();
        Vector[] filter = new Vector[]{new Vector(), new Vector()};
        String[] directions = Util.toArray(menu);
        int direction = 0;
        while (direction < element.filterOptions.length) {
            filter[0].addElement(new Integer(element.filterOptions[direction]));
            filter[1].addElement(new Integer(-1));
            direction++;
        }
        MenuScreen result = MenuScreen.openChoiceMenu(directions, menu, Formatter.measureWidth(directions) + 20, ActionDispatcher.getInstance(), (byte) 39, panelID, -1);
        if (result != null) {
            ListPanel scroller = result.getListPanel();
            if (scroller != null && arrPerm != null) {
                scroller.setPosition(arrPerm.getRelX(), arrPerm.getRelY() + arrPerm.getHeight() - 5);
            }
        }
    }

    /**
     * Choice menu 40 with the sort labels, sized to the widest label with no extra margin;
     * sortCodes is read at every sortNames index, so it must have at least as many entries.
     */
    public static void showSortMenu(MenuScreen panelID, PlayerCharacter element, Widget arrPerm) {
        Vector title = new Vector();
        Vector options = new Vector();
        Vector directions = new Vector();
        for (int i = 0; i < sortNames.length; i++) {
            title.addElement(getSortName(i));
            options.addElement(new Integer(element.sortCodes[i]));
            directions.addElement(new Integer(-1));
        }
        String[] s = Util.toArray(title);
        MenuScreen result = MenuScreen.openChoiceMenu(s, title, Formatter.measureWidth(s), ActionDispatcher.getInstance(), (byte) 40, panelID, -1);
        if (result != null) {
            ListPanel scroller = result.getListPanel();
            if (scroller != null && arrPerm != null) {
                scroller.setPosition(arrPerm.getRelX(), arrPerm.getRelY() + arrPerm.getHeight() - 5);
            }
        }
    }

    /**
     * Buys the market character at the given index: confirms the price in currency 11, checks the
     * cost locally, sends 11048 with its id, and applies the int in the reply to the local player
     * as effect 11.
     */
    public final boolean editNoteFlag(int isValid) {
        if (!ConnectionGate.canStart()) {
            return false;
        }
        PlayerCharacter p = getMember(isValid);
        if (p == null) {
            return false;
        }
        byte actionCode = MenuScreen.confirmDialog("Mua nh\u00e2n v\u1eadt", Formatter.fillPlaceholder("B\u1ea1n \u0111\u1ed3ng \u00fd mua nh\u00e2n v\u1eadt n\u00e0y ch\u1ee9? Gi\u00e1:  %U", new StringBuffer().append(p.price).append(Unit.getCurrencyName(11)).toString()), 3);
        if (actionCode == 20) {
            return false;
        }
        if (!Unit.checkCost(p.price, 0, 0, false)) {
            return false;
        }
        Packet pkt = new Packet(11048);
        pkt.write(p.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return false;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return false;
        }
        int gain = pkt.readInt();
        Player2 self = Game.player;
        if (self == null) {
            return false;
        }
        self.applyEffect(11, gain, null);
        return true;
    }

    /**
     * Requests one view of another character's data and opens the matching screen; views 1 to 4, 6
     * and 9 are cached by marks 131072, 262144 and 2097152, so a marked character skips the
     * request and only gets its screen.
     */
    public static void applyRelationAction(Unit name, byte isValid, PetData slotIndex) {
        if (name == null) {
            return;
        }
        if (!(name instanceof PlayerCharacter)) {
            return;
        }
        PlayerCharacter name2 = (PlayerCharacter) name;
        boolean applied = true;
        // Views 1 to 4 share one mark, so loading any of them counts as loaded for all four.
        if (isValid == 1 || isValid == 2 || isValid == 3 || isValid == 4) {
            applied = true;
            if (name2.hasMark(131072)) {
                applied = false;
            }
        } else if (isValid == 6) {
            applied = true;
            if (name2.hasMark(262144)) {
                applied = false;
            }
        } else if (isValid == 9) {
            applied = true;
            if (name2.hasMark(2097152)) {
                applied = false;
            }
        }
        if (applied) {
            Packet pkt = new Packet(11049);
            pkt.write(name2.id);
            pkt.write(isValid);
            // Only view 5 adds a short: the category of the pet's item, or -1 when there is no pet
            // data or item.
            if (isValid == 5) {
                short val = -1;
                if (slotIndex != null && slotIndex.item != null) {
                    val = slotIndex.item.category;
                }
                pkt.write((short) val);
            }
            if (!PacketFactory.sendWithTimeout(pkt)) {
                return;
            }
            pkt = PacketFactory.getCurrent();
            if (pkt == null) {
                return;
            }
            switch (isValid) {
                case 1:
                case 2:
                case 3:
                case 4:
                    PacketFactory.readNode(pkt, name2);
                    Vector items = PacketFactory.readItemList(pkt);
                    // For views 1-4, the inventory is created when it was null; the items always
                    // replace it, as in views 6 and 9.
                    if (name2.inventory == null) {
                        name2.inventory = new Inventory(name2);
                    }
                    name2.inventory.setItems(items);
                    name2.records = PacketFactory.readRecords(pkt, true);
                    name2.setMark(true, 131072);
                    break;
                case 5:
                    // Mark 32 on the pet data ensures its state is read from this reply only once.
                    // Missing pet data is created for the viewed player first.
                    if (slotIndex == null) {
                        slotIndex = new PetData(name2);
                    }
                    if (!slotIndex.hasMark(32)) {
                        slotIndex.setMark(true, 32);
                        PetData.readPetState(pkt, slotIndex);
                        if (slotIndex != null) {
                            slotIndex.refreshSprite();
                        }
                    }
                    MenuScreen.openScreenOfType(slotIndex, null, (byte) 3);
                    break;
                case 6:
                    // View 6 starts with a byte stored as rewardFlag, then the item list that
                    // replaces the inventory contents.
                    name2.rewardFlag = pkt.readByte();
                    Vector g = PacketFactory.readItemList(pkt);
                    if (name2.inventory == null) {
                        name2.inventory = new Inventory(name2);
                    }
                    name2.inventory.setItems(g);
                    name2.setMark(true, 262144);
                    break;
                case 7:
                    // View 7 opens a notice for item info read from the reply, with hidden set to
                    // true.
                    ItemInfo item = ItemInfo.readItemInfo(pkt);
                    item.hidden = true;
                    MenuScreen.openNotice(item);
                    break;
                case 8:
                    // View 8 reads join time, guild rank and reward id into the character, then a
                    // city record that is shown in the inbox view with the character as owner.
                    name2.joinTime = pkt.readInt();
                    name2.guildRank = pkt.readByte();
                    name2.rewardId = pkt.readInt();
                    City member = new City(-1);
                    City.readCity(member, pkt);
                    member.owner = name2;
                    MenuScreen.openInboxView(member, (byte) 2);
                    break;
                case 9:
                    // View 9 skips one byte before its item list.
                    pkt.readByte();
                    Vector sk = PacketFactory.readItemList(pkt);
                    if (name2.inventory == null) {
                        name2.inventory = new Inventory(name2);
                    }
                    name2.inventory.setItems(sk);
                    name2.setMark(true, 2097152);
                    break;
            }
        }
        // Opens the screen for views 1 to 4, 6 and 9 whether or not a request was made; views 5, 7
        // and 8 opened theirs above and so only after a reply.
        switch (isValid) {
            case 1:
            // Views 1 and 3 reuse an existing menu of this character and make widget 34 not
            // focusable; if no such menu exists nothing opens.
            case 3: {
                MenuScreen screen = MenuScreen.getMenu(name2, -1);
                if (screen != null) {
                    Widget widget = screen.getWidget(34);
                    if (widget != null) {
                        widget.setFocusable(false);
                    }
                    return;
                }
                break;
            }
            case 2:
                MenuScreen.showCharacterMenu(name2, 0);
                return;
            case 4:
                MenuScreen.openCharacterScreen(name2, (byte) 4);
                return;
            case 6: {
                // Views 6 and 9 open relation screens of type 3 and 5 and make widget 38 not
                // focusable.
                MenuScreen panel = MenuScreen.openRelationScreen((byte) 3, name2);
                if (panel != null) {
                    Widget typeWidget = panel.getWidget(38);
                    if (typeWidget != null) {
                        typeWidget.setFocusable(false);
                    }
                    return;
                }
                break;
            }
            case 9: {
                MenuScreen menu = MenuScreen.openRelationScreen((byte) 5, name2);
                if (menu != null) {
                    Widget slideBar = menu.getWidget(38);
                    if (slideBar != null) {
                        slideBar.setFocusable(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Opens the kind-15 market menu for the row at the given index of the last market page; a
     * missing owner or row does nothing.
     */
    public static void showMenuFor(MenuScreen id, PlayerCharacter element, int headSpan) {
        if (element == null) {
            return;
        }
        PlayerCharacter p2 = element.getMember(headSpan);
        if (p2 == null) {
            return;
        }
        showMenu(id, (Unit) p2, 15);
    }

    /**
     * Request 11053: a negative state byte means a message string follows; state 1 appends server
     * text and a single closing entry, any other state lists renewal offers each with {days, cost,
     * limit} and a closing entry.
     */
    public static void showPrivilegeInfo(Item3 sprite, MenuScreen id) {
        Player2 player = Game.player;
        if (player == null) {
            return;
        }
        Packet pkt = new Packet(11053);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        byte state = pkt.readByte();
        Vector option = new Vector();
        Vector data = new Vector();
        String privilegeNameVip = "VIP";
        // Starts with the expired-privilege text; it is replaced below when the player has a
        // positive VIP level and time left, or by the join text when the level is 0 or less.
        String info = Formatter.fillPlaceholder("\u0110\u1eb7c quy\u1ec1n %U \u0111\u00e3 h\u1ebft h\u1ea1n, duy tr\u00ec \u0111\u1eb7c quy\u1ec1n %U, c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c h\u01b0\u1edfng \u0111\u1eb7c quy\u1ec1n %U! \u0110\u1eb7c quy\u1ec1n %U c\u00f3 t\u00e1c d\u1ee5ng v\u1edbi /c00ff00m\u1ecdi nh\u00e2n v\u1eadt trong t\u00e0i kho\u1ea3n/p.", new String[]{privilegeNameVip, privilegeNameVip, privilegeNameVip, privilegeNameVip});
        String privileges = "";
        if (state < 0) {
            MenuScreen.showInfo(pkt.readString());
            return;
        }
        if (state == 1) {
            privileges = new StringBuffer().append("\n").append(pkt.readString()).toString();
            Util.addItem(option, Strings.getText(23), data, -1);
        } else {
            short c = pkt.readShort();
            if (c > 0) {
                for (int type = 0; type < c; type++) {
                    short daySpan = pkt.readShort();
                    String privilegeName = pkt.readString();
                    byte usageLimit = pkt.readByte();
                    int privilegeCost = pkt.readInt();
                    int[] info2 = new int[]{daySpan, privilegeCost, usageLimit};
                    option.addElement(privilegeName);
                    data.addElement(info2);
                }
            }
            Util.addItem(option, Strings.getText(4), data, -1);
        }
        if (player.vipLevel > 0) {
            long spanDate = 0;
            // With no item given, the VIP card is looked up as inventory item 17; in that case the
            // inventory must exist whenever vipLevel is above 0.
            if (sprite == null) {
                sprite = player.inventory.findItemById(17);
            }
            if (sprite != null) {
                spanDate = sprite.expireTime;
                spanDate -= System.currentTimeMillis();
                if (spanDate > 0) {
                    info = Formatter.fillPlaceholder("\u0110\u1eb7c quy\u1ec1n %U c\u00f2n l\u1ea1i:  %U, ch\u1ecdn duy tr\u00ec c\u00f3 th\u1ec3 k\u00e9o d\u00e0i %U ng\u00e0y d\u00f9ng.", new String[]{privilegeNameVip, PlayerCharacter.formatMinutes(spanDate), privilegeNameVip});
                }
            }
        } else {
            info = Formatter.fillPlaceholder("Tr\u1edf th\u00e0nh %U c\u00f3 th\u1ec3 k\u00edch ho\u1ea1t %U tinh linh v\u00e0 h\u01b0\u1edfng \u0111\u1eb7c quy\u1ec1n ri\u00eang. \u0110\u1eb7c quy\u1ec1n %U c\u00f3 t\u00e1c d\u1ee5ng v\u1edbi /c00ff00m\u1ecdi nh\u00e2n v\u1eadt trong t\u00e0i kho\u1ea3n/p.", new String[]{privilegeNameVip, privilegeNameVip, privilegeNameVip});
        }
        // Text menu 33; each offer's int array is the data for its entry, which renewVip receives
        // as arr.
        MenuScreen.showTextMenu(new StringBuffer().append(info).append(privileges).toString(), Util.toArray(option), data, ActionDispatcher.getInstance(), (byte) 33, id);
    }

    /**
     * arr is an offer from showPrivilegeInfo: arr[0] is sent as a short, arr[1] is the cost and
     * arr[2], read there as the third value, chooses the currency.
     */
    public static void renewVip(MenuScreen it, int[] arr) {
        Player2 player = Game.player;
        if (player == null || it == null) {
            return;
        }
        if (!ConnectionGate.canStart()) {
            return;
        }
        byte actionCode = MenuScreen.confirmDialog(Strings.getText(15), Formatter.fillPlaceholder("Ti\u1ebfp t\u1ee5c thao t\u00e1c b\u1ea1n c\u1ea7n chi %U, \u0111\u1ed3ng \u00fd kh\u00f4ng?", Colors.colorize(new StringBuffer().append(Unit.getCurrencyName(arr[2])).append(arr[1]).toString(), 16711680)), 3);
        if (actionCode == 20) {
            return;
        }
        // Currency 11, 12 or 13 puts the cost in the first, second or third checkCost argument;
        // any other code skips the local check.
        switch (arr[2]) {
            case 11:
                if (!Unit.checkCost(arr[1], 0, 0, false)) {
                    return;
                }
                break;
            case 12:
                if (!Unit.checkCost(0, arr[1], 0, false)) {
                    return;
                }
                break;
            case 13:
                if (!Unit.checkCost(0, 0, arr[1], false)) {
                    return;
                }
                break;
        }
        // The level before the request decides between the renewal and the activation message at
        // the end.
        byte org = player.vipLevel;
        Packet pkt = new Packet(11054);
        pkt.write((short) arr[0]);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        // The reply gives, in order, an effect code, an amount, the new VIP level, a remaining
        // time, the VIP card (stored in slot 17), stats and equipment.
        byte isVip = pkt.readByte();
        int accountMoney = pkt.readInt();
        byte vipLevel = pkt.readByte();
        long dayspan = pkt.readLong();
        if (dayspan > 0) {
            formatMinutes(dayspan);
        }
        Item3 vipCard = Item3.readFullFromPacket(pkt);
        player.readStats(pkt);
        player.readEquipment(pkt);
        player.inventory.setItemSlot(vipCard, (short) 17);
        player.applyEffect(isVip, accountMoney, null);
        player.vipLevel = vipLevel;
        if (dayspan > 0) {
            player.addState(1024);
        }
        player.refreshSprite();
        // When the menu has a parent, that parent is closed and the screen above it is refilled;
        // otherwise the open kind-2 screen, if any, is refilled with the local player.
        MenuScreen parent = it.getParent();
        if (parent != null) {
            parent.close();
            if (player.inventory != null) {
                MenuScreen.fillDialogData(parent.getParent(), (Object) player, false);
            }
        } else {
            parent = MenuScreen.findByKind(2);
            if (parent != null) {
                MenuScreen.fillDialogData(parent, (Object) Game.player, false);
            }
        }
        if (org > 0) {
            MenuScreen.showInfo("Duy tr\u00ec th\u00e0nh c\u00f4ng:  B\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng duy tr\u00ec \u0111\u1eb7c quy\u1ec1n VIP! C\u00f3 t\u00e1c d\u1ee5ng v\u1edbi /c00ff00m\u1ecdi nh\u00e2n v\u1eadt/p trong t\u00e0i kho\u1ea3n \u0111\u1eb7c quy\u1ec1n VIP.");
        } else {
            MenuScreen.showInfo("K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng:  B\u1ea1n \u0111\u00e3 k\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng VIP, nh\u1eadn \u0111\u01b0\u1ee3c \u0111\u1eb7c quy\u1ec1n VIP!");
        }
    }

    /**
     * Rounds a millisecond span up to whole minutes before formatting; for example 60,000 gives 1
     * minute and 60,001 gives 2, and 0 or less gives the empty string.
     */
    public static String formatMinutes(long dayspan) {
        String timespanDesc = "";
        if (dayspan > 0) {
            int minute = (int) (dayspan / 60000);
            if (dayspan % 60000 != 0) {
                minute++;
            }
            timespanDesc = Formatter.formatDuration(minute, true);
        }
        return timespanDesc;
    }

    /**
     * Request 11055: a title string and an item count, then one item record each, shown on the VIP
     * screen.
     */
    public static void loadMasterList() {
        Packet pkt = new Packet(11055);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        Packet _in = PacketFactory.getCurrent();
        if (_in == null) {
            return;
        }
        String dataVersion = _in.readString();
        byte itemCount = _in.readByte();
        VipInfo privilege = new VipInfo();
        privilege.title = dataVersion;
        privilege.list = new Vector();
        for (int order = 0; order < itemCount; order++) {
            Item3 item = new Item3();
            // An item is added only after its fields are read without an exception; durability is
            // then set from its baseValue.
            try {
                Item3.readExtraFields(item, _in);
                privilege.list.addElement(item);
                item.durability = item.baseValue;
            } catch (Exception ignored) {
            }
        }
        MenuScreen.showVipScreen(privilege);
    }

    /**
     * Stores both flags for answerQuiz, then asks the server for the next question. When endPos is
     * true the player needs an inventory with VIP item 17, otherwise nothing happens.
     */
    public static void handleQuiz(boolean endPos, boolean endTime) {
        quizPending = endPos;
        quizDone = endTime;
        Player2 player = Game.player;
        if (player == null) {
            return;
        }
        if (endPos) {
            if (player.inventory == null) {
                return;
            }
            Item3 vip = player.inventory.findItemById(17);
            if (vip == null) {
                return;
            }
            long vipExpire = vip.expireTime - System.currentTimeMillis();
            String vipName = "VIP";
            String msg = Formatter.fillPlaceholder("B\u1ea1n v\u1eabn ch\u01b0a l\u00e0 %U, kh\u00f4ng th\u1ec3 tham gia tr\u1ea3 l\u1eddi %U. C\u00f3 m\u1edf \u0111\u1eb7c quy\u1ec1n VIP kh\u00f4ng?", new String[]{vipName, vipName, vipName});
            if (player.vipLevel > 0 && vipExpire <= 0) {
                msg = Formatter.fillPlaceholder("\u0110\u1eb7c quy\u1ec1n %U \u0111\u00e3 h\u1ebft h\u1ea1n, sau khi duy tr\u00ec c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c h\u01b0\u1edfng \u0111\u1eb7c quy\u1ec1n %U! C\u00f3 duy tr\u00ec %U kh\u00f4ng?", new String[]{vipName, vipName, vipName});
            }
            // With an expired card and endTime false, accepting the dialog opens the privilege
            // offers and stops; declining falls through and still asks for a question.
            if (vipExpire <= 0 && !endTime) {
                byte actionCode = MenuScreen.confirmDialog(Strings.getText(15), msg, 3);
                if (actionCode != 20) {
                    showPrivilegeInfo(vip, null);
                    return;
                }
            }
        }
        // With endTime set and no local tickets left, only the end message is fetched.
        if (endTime && player.ticketCount <= 0) {
            showQuizEndMessage();
            return;
        }
        Packet pkt = new Packet(11056);
        pkt.write(endPos);
        pkt.write(endTime);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        byte ticketCount = pkt.readByte();
        // Zero or fewer tickets in the reply shows the daily-limit message instead of a question.
        if (ticketCount <= 0) {
            MenuScreen.showInfoWithTitle(Strings.getText(15), "B\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi h\u1ebft m\u1ecdi c\u00e2u h\u1ecfi ng\u00e0y h\u00f4m n\u00e0y, mai h\u00e3y t\u1edbi.");
            return;
        }
        StringBuffer buff = new StringBuffer("H\u00e3y ch\u1ecdn \u0111\u00e1p \u00e1n \u0111\u00fang: \n");
        quizAnswer = pkt.readShort();
        String questionText = pkt.readString();
        buff.append(new StringBuffer().append(questionText).append("\n").toString());
        int correctCount = pkt.readByte();
        Vector[] option = new Vector[]{new Vector(), new Vector()};
        if (correctCount > 0) {
            // Each option is a code byte and a text; the code is stored as the entry data so
            // answerQuiz receives it, and a closing entry with -1 is added after the options.
            for (int i = 0; i < correctCount; i++) {
                byte correctAnswer = pkt.readByte();
                String optionText = pkt.readString();
                buff.append(correctAnswer);
                buff.append("\u3001");
                buff.append(optionText);
                buff.append("\n");
                Util.addItem(option[0], optionText, option[1], correctAnswer);
            }
        }
        Util.addItem(option[0], Strings.getText(4), option[1], -1);
        buff.append(Formatter.fillPlaceholder("H\u00f4m nay b\u1ea1n c\u00f2n %U l\u1ea7n tr\u1ea3 l\u1eddi", new StringBuffer().append(ticketCount).append("").toString()));
        MenuScreen.showTextMenu(buff.toString(), Util.toArray(option[0]), option[1], ActionDispatcher.getInstance(), (byte) 34, null);
    }

    /**
     * Sends the stored question id, the chosen option and both stored flags, shows the result,
     * then calls handleQuiz again, so questions keep coming until tickets run out or the player
     * leaves.
     */
    public static void answerQuiz(int answer) {
        Player2 player = Game.player;
        if (player == null) {
            return;
        }
        Packet pkt = new Packet(11057);
        pkt.write(quizAnswer);
        pkt.write((byte) answer);
        pkt.write(quizPending);
        pkt.write(quizDone);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        byte ticketCount = pkt.readByte();
        boolean isValid = pkt.readBoolean();
        short answerCount = pkt.readShort();
        boolean done = false;
        StringBuffer buff = new StringBuffer();
        // A correct answer carries a completion flag and a reward description; a wrong one carries
        // neither.
        if (isValid) {
            done = pkt.readBoolean();
            String rewards = PacketFactory.describeStats(player, 0, pkt, false);
            buff.append(Formatter.fillPlaceholder("\u0110\u00fang r\u1ed3i! \nNh\u1eadn \u0111\u01b0\u1ee3c %U\n", rewards));
        } else {
            buff.append("Sai r\u1ed3i! \n");
        }
        if (answerCount > 0) {
            buff.append(new StringBuffer().append(Formatter.fillPlaceholder("\u0110\u00e3 tr\u1ea3 l\u1eddi \u0111\u00fang /c00ff00%U/p c\u00e2u", new StringBuffer().append(answerCount).append("").toString())).append("\n").toString());
        }
        if (ticketCount > 0) {
            buff.append(Formatter.fillPlaceholder("H\u00f4m nay b\u1ea1n c\u00f2n %U l\u1ea7n tr\u1ea3 l\u1eddi", new StringBuffer().append(ticketCount).append("").toString()));
        } else {
            buff.append("B\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi h\u1ebft m\u1ecdi c\u00e2u h\u1ecfi ng\u00e0y h\u00f4m n\u00e0y, mai h\u00e3y t\u1edbi.");
        }
        MenuScreen.showInfoWithTitle(Strings.getText(15), buff.toString());
        // A true completion flag shows a second message after the result.
        if (done) {
            MenuScreen.showInfoWithTitle(Strings.getText(15), "Ch\u00fac m\u1eebng b\u1ea1n tr\u1ea3 l\u1eddi \u0111\u00fang m\u1ecdi c\u00e2u h\u1ecfi, ph\u1ea7n th\u01b0\u1edfng th\u00eam s\u1ebd \u0111\u01b0\u1ee3c ph\u00e1t qua th\u01b0.");
        }
        handleQuiz(quizPending, quizDone);
    }

    /**
     * Request 11080 returns one string, shown as it is.
     */
    public static void showQuizEndMessage() {
        Packet pkt = new Packet(11080);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        String desc = pkt.readString();
        MenuScreen.showInfo(desc);
    }

    /**
     * Label for sortChoice from the job labels; an index outside them gives the empty string.
     */
    public final String getRankChoiceName() {
        Vector options = buildRankOptions();
        if (Util.isOutOfRange(this.sortChoice, options)) {
            return "";
        }
        return (String) options.elementAt(this.sortChoice);
    }

    /**
     * One label per roleOptions position, taken from roleNames by position; a position past the
     * end of roleNames gets text 174.
     */
    private Vector buildRoleOptions() {
        Vector options = new Vector();
        for (int i = 0; i < this.roleOptions.length; i++) {
            byte role = (byte) i;
            if (role < 0 || role >= roleNames.length) {
                options.addElement(Strings.getText(174));
            } else {
                options.addElement(roleNames[role]);
            }
        }
        return options;
    }

    public final String getFilterChoiceName() {
        Vector options = buildRoleOptions();
        if (Util.isOutOfRange(this.filterChoice, options)) {
            return "";
        }
        return (String) options.elementAt(this.filterChoice);
    }

    /**
     * Request 11062: the role code for filterChoice (or -1 when out of range), the job code for
     * sortChoice, then index as a byte and isValid as a short; a negative page count shows the
     * server's message and returns null.
     */
    public static Object[] loadRelatedCharacters(PlayerCharacter owner, int index, int isValid) {
        Packet pkt = new Packet(11062);
        byte roleValue = Util.isOutOfRange(owner.filterChoice, owner.roleOptions) ? (byte) -1 : owner.roleOptions[owner.filterChoice];
        byte sortValue = owner.getRankOption(owner.sortChoice);
        pkt.write(roleValue);
        pkt.write(sortValue);
        pkt.write((byte) index);
        pkt.write((short) isValid);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return null;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return null;
        }
        short numPages = pkt.readShort();
        if (numPages < 0) {
            MenuScreen.showInfo(pkt.readString());
            return null;
        }
        byte numItems = pkt.readByte();
        owner.subMembers = new Vector();
        for (int item = 0; item < numItems; item++) {
            PlayerCharacter player = null;
            if (pkt != null) {
                PlayerCharacter player2 = new PlayerCharacter();
                player2.id = pkt.readInt();
                player2.name = pkt.readString();
                player2.flags = pkt.readByte();
                player2.job = pkt.readByte();
                player2.ownerTitle = pkt.readString();
                player2.level = pkt.readByte();
                player2.vipLevel = pkt.readByte();
                boolean isOnline = pkt.readBoolean();
                // Online rows get state 1; offline rows are left with the new object's default
                // state.
                if (isOnline) {
                    player2.addState(1);
                }
                player = player2;
            }
            if (player != null) {
                owner.subMembers.addElement(player);
            }
        }
        return new Object[]{owner.subMembers, new Integer(numPages)};
    }

    /**
     * Returns the row at that index of the last related-character page, or null when there is no
     * page or the index is outside it.
     */
    public final PlayerCharacter getSubMember(int isValid) {
        if (this.subMembers == null || this.subMembers.isEmpty()) {
            return null;
        }
        if (Util.isOutOfRange(isValid, this.subMembers)) {
            return null;
        }
        return (PlayerCharacter) this.subMembers.elementAt(isValid);
    }

    /**
     * Choice menu 44 with the job labels, placed like the other choice menus under the anchor
     * widget.
     */
    public static void showRoleMenu(MenuScreen panelID, PlayerCharacter element, Widget arrPerm) {
        Vector directions = element.buildRankOptions();
        Vector[] perm = new Vector[]{new Vector(), new Vector()};
        String[] s = Util.toArray(directions);
        int n = 0;
        while (n < element.sortOptions.length) {
            perm[0].addElement(new Integer(element.sortOptions[n]));
            perm[1].addElement(new Integer(-1));
            n++;
        }
        MenuScreen jj = MenuScreen.openChoiceMenu(s, directions, Formatter.measureWidth(s) + 20, ActionDispatcher.getInstance(), (byte) 44, panelID, -1);
        if (jj != null) {
            ListPanel scroller = jj.getListPanel();
            if (scroller != null && arrPerm != null) {
                scroller.setPosition(arrPerm.getRelX(), arrPerm.getRelY() + arrPerm.getHeight() - 5);
            }
        }
    }

    /**
     * Choice menu 45 with the role labels from buildRoleOptions.
     */
    public static void showRoleOptions(MenuScreen panelID, PlayerCharacter element, Widget arrPerm) {
        Vector title = element.buildRoleOptions();
        Vector[] menu = new Vector[]{new Vector(), new Vector()};
        String[] directions = Util.toArray(title);
        int direction = 0;
        while (direction < element.roleOptions.length) {
            menu[0].addElement(new Integer(element.roleOptions[direction]));
            menu[1].addElement(new Integer(-1));
            direction++;
        }
        MenuScreen result = MenuScreen.openChoiceMenu(directions, title, Formatter.measureWidth(directions) + 20, ActionDispatcher.getInstance(), (byte) 45, panelID, -1);
        if (result != null) {
            ListPanel scroller = result.getListPanel();
            if (scroller != null && arrPerm != null) {
                scroller.setPosition(arrPerm.getRelX(), arrPerm.getRelY() + arrPerm.getHeight() - 5);
            }
        }
    }

    public static void showRecruitDialog(MenuScreen panelID) {
        String content;
        Unit player2 = Game.player;
        if (player2 == null) {
            return;
        }
        Vector title = new Vector();
        Vector data = new Vector();
        // Level 40 and above gets the register entry 11304 and the recruiter text; lower levels
        // see only the apprentice text.
        if (player2.level >= 40) {
            Util.addItem(title, "\u0110\u0103ng t\u00ean thu \u0111\u1ed3", data, 11304);
            content = "B\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn ng\u01b0\u1eddi ch\u01a1i d\u01b0\u1edbi Lv 40 l\u00e0m \u0111\u1ec7 t\u1eed, t\u1ed1i \u0111a c\u00f9ng l\u00fac c\u00f3 th\u1ec3 nh\u1eadn 5 \u0111\u1ec7 t\u1eed:  \n1, sau khi nh\u1eadp th\u00f4ng b\u00e1o thu \u0111\u1ed3 c\u00f3 th\u1ec3 t\u1edbi B\u1ea3ng S\u01b0 \u0110\u1ed3 treo t\u00ean thu \u0111\u1ed3, h\u1ec7 th\u1ed1ng s\u1ebd b\u1ea3o l\u01b0u gi\u00fap trong 48 gi\u1edd. Nh\u1eefng ng\u01b0\u1eddi ch\u01a1i kh\u00e1c c\u00f3 th\u1ec3 v\u00e0o B\u1ea3ng S\u01b0 \u0110\u1ed3 \u0111\u1ec3 b\u00e1i b\u1ea1n l\u00e0m s\u01b0.\n2, Th\u00f4ng b\u00e1o thu \u0111\u1ed3 c\u00f3 th\u1ec3 ch\u1ee7 \u0111\u1ed9ng h\u1ee7y.\n3, Ch\u1ec9 c\u1ea7n \u0111\u1ec7 t\u1eed nh\u1eadp m\u00f4n \u0111\u1ee7 3 ng\u00e0y ho\u1eb7c \u0111\u1ee7 Lv 40 t\u1ef1 \u0111\u1ed9ng xu\u1ea5t s\u01b0, mi s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1eddng 5% Kim Di\u1ec7p m\u00e0 \u0111\u1ec7 t\u1eed n\u1ea1p.\n4, D\u1ecbch chuy\u1ec3n gi\u1eefa s\u01b0 \u0111\u1ed3 kh\u00f4ng c\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n.\n5, C\u00f3 th\u1ec3 tham gia c\u00e1c ph\u00f3 b\u1ea3n thi\u1ebft k\u1ebf cho s\u01b0 \u0111\u1ed3.";
        } else {
            content = "1, C\u00f9ng s\u01b0 ph\u1ee5 \u0111\u1ed3ng th\u1eddi online, b\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c 1.1 l\u1ea7n exp.\n2, D\u1ecbch chuy\u1ec3n gi\u1eefa s\u01b0 \u0111\u1ed3 kh\u00f4ng c\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n.\n3, C\u00f3 th\u1ec3 tham gia c\u00e1c ph\u00f3 b\u1ea3n thi\u1ebft k\u1ebf cho s\u01b0 \u0111\u1ed3.\n4, Tr\u1edf th\u00e0nh \u0111\u1ec7 t\u1eed nh\u1eadp m\u00f4n c\u1ee7a s\u01b0 ph\u1ee5, ch\u1ec9 c\u1ea7n mi n\u1ea1p th\u1ebb, s\u01b0 ph\u1ee5 s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c 5% Kim Di\u1ec7p n\u1ea1p th\u1ebb. (C\u1ea7n nh\u1eadp s\u01b0 \u0111\u1ee7 3 ng\u00e0y ho\u1eb7c \u0111\u1ea1t c\u1ea5p 40 xu\u1ea5t s\u01b0)";
        }
        // Every version ends with one closing entry whose code is -1.
        Util.addItem(title, Strings.getText(4), data, -1);
        MenuScreen.showTextMenu(content, Util.toArray(title), data, ActionDispatcher.getInstance(), (byte) 35, panelID);
    }

    /**
     * Only action 11304 is handled: it asks for a text, sends it as request 11060, and after a
     * confirmed send reloads the screen's paginator and refreshes its profile.
     */
    public static void handleAction(MenuScreen id, int partyId) {
        if (id != null) {
            switch (partyId) {
                case 11304:
                    if (!ConnectionGate.canStart()) {
                        return;
                    }
                    InputDialog panel = InputDialog.createSingleFieldForm(59, "Ta mu\u1ed1n thu \u0111\u1ed3", "H\u00e3y nh\u1eadp tuy\u00ean ng\u00f4n thu \u0111\u1ed3: ", "", 100, 0);
                    Packet dialogType = InputDialog.waitForForm(panel);
                    if (dialogType == null) {
                        return;
                    }
                    String text = dialogType.readString();
                    Packet pkt = new Packet(11060);
                    pkt.writeString(text);
                    if (!PacketFactory.sendWithTimeout(pkt)) {
                        return;
                    }
                    MenuScreen.showInfo("\u0110\u0103ng t\u00ean th\u00e0nh c\u00f4ng");
                    Paginator p = id.getPaginator();
                    if (p == null) {
                        return;
                    }
                    p.reloadIfDirty();
                    MenuScreen.refreshProfile(id, false);
                    break;
            }
        }
    }

    /**
     * Opens the kind-16 menu for the row at the given index of the last related-character page,
     * with its ownerTitle as the menu text.
     */
    public static void showCharacterHeader(MenuScreen id, PlayerCharacter element, int headSpan) {
        if (element == null) {
            return;
        }
        PlayerCharacter p2 = element.getSubMember(headSpan);
        if (p2 == null) {
            return;
        }
        showMenuWithText(id, p2, 16, p2.ownerTitle);
    }

    /**
     * Sends the entered note and the target id as request 13548; a negative reply byte shows the
     * server's message, otherwise the open kind-60 screen, if any, reloads its list.
     */
    public static void editNote(Unit target) {
        if (target == null) {
            return;
        }
        InputDialog panel = InputDialog.createFriendNoteForm();
        Packet dialogType = InputDialog.waitForForm(panel);
        if (dialogType == null) {
            return;
        }
        String memo = dialogType.readString();
        Packet pkt = new Packet(13548);
        pkt.writeString(memo);
        pkt.write(target.id);
        if (!PacketFactory.sendWithTimeout(pkt)) {
            return;
        }
        pkt = PacketFactory.getCurrent();
        if (pkt == null) {
            return;
        }
        byte itemCount = pkt.readByte();
        if (itemCount < 0) {
            MenuScreen.showInfo(pkt.readString());
            return;
        }
        MenuScreen screen = MenuScreen.findByKind(60);
        if (screen != null) {
            Paginator p = screen.getPaginator();
            if (p != null) {
                p.reloadIfDirty();
            }
        }
        MenuScreen.showInfo("s\u1eeda ghi ch\u00fa th\u00e0nh c\u00f4ng");
    }

    /**
     * Fills the static tables: five sort labels that line up with sortCodes and three role labels
     * that line up with roleOptions positions, and resets the quiz state.
     */
    public static void cinitclone() {
        sortNames = new String[]{"Kh\u00f4ng gi\u1edbi h\u1ea1n", "C\u1ea5p t\u1eeb th\u1ea5p t\u1edbi cao", "C\u1ea5p t\u1eeb cao t\u1edbi th\u1ea5p", "Gi\u00e1 th\u1ea5p t\u1edbi cao", "Gi\u00e1 cao t\u1edbi th\u1ea5p"};
        quizAnswer = 0;
        quizPending = false;
        quizDone = false;
        roleNames = new String[]{Strings.getText(174), "Offline", "T\u1ea5t c\u1ea3"};
    }

    /**
     * After this, getSortName, showSortMenu and buildRoleOptions need cinitclone to run again
     * before their next call.
     */
    public static void clears() {
        sortNames = null;
        quizAnswer = 0;
        quizPending = false;
        quizDone = false;
        roleNames = null;
    }
}

/*
 * Client-side model and helpers for other players' characters. It decodes character records from
 * server Packets, packs appearance values into flag bits, and runs request/reply exchanges for
 * friend lists, teams, mentorship, character trading, VIP purchase and a daily quiz. Many network
 * methods follow one order: check the session, build a Packet, call PacketFactory.sendAndWait,
 * then read PacketFactory.getCurrent() in exactly the field order the server wrote, and finally
 * open or refresh a ScreenBuilder dialog. Instance state holds filter indices and the last loaded
 * pages (childList, memberList), so later index-based calls such as getChild or getMember resolve
 * against the page on screen. Static state carries the quiz question and mode from updateQuiz to
 * submitAnswer, along with the label tables that initTables fills and clearTables empties.
 */
package game2;

import java.util.Vector;

/**
 * Player2 subtype used both for list entries decoded from replies and as an "owner" object that
 * keeps filter selections and the last loaded pages for the market and member screens.
 */
public final class Character extends Player2 {

    /**
     * Location text read from list replies for online entries (loadPage) and from loadMembers;
     * buildInfo shows it through a placeholder.
     */
    public String banner;

    /**
     * readCharacter stores a value from the packet here, and setExpireAt can set it directly;
     * getOfflineTimeLeft treats it as an absolute time in milliseconds compared with
     * System.currentTimeMillis.
     */
    public long expireAt;

    /**
     * Role code: loadPage copies one value per page here for list types 3 and 4, updateFlags maps
     * 0, 1 and 2 to size nibbles, and toDisplayName appends a label for 3 and 4.
     */
    private byte kind;

    /**
     * Detail string read by loadDetails right after the subtitle.
     */
    public String detailText;

    /**
     * Sale or purchase price; loadSkillList fills it for market entries, refreshSkills fills it
     * only for entries on sale, and handleSellAction sets it after a successful listing.
     */
    public int price;

    /**
     * Copy of the view built in loadSkillList, kept alongside view for each market entry.
     */
    public UnitView cachedView;

    /**
     * Level value read from the market reply in loadSkillList and exposed through getLevel.
     */
    private int listLevel;

    /**
     * Per-entry bit flags read from list replies; hasFlag tests them, and in loadPage bit 1 or bit
     * 8 means a VIP byte follows.
     */
    public byte listFlags;

    /**
     * Note read for each entry in loadMemberBatch; openMemberChild passes it to the menu dialog as
     * its note.
     */
    private String memberNote;

    public String subName;

    public String caption;

    public int auxValue;

    public int auxCount;

    public Item2 heldItem;

    public int auxIndex;

    /**
     * rankA and rankB are only written through setRanks, which narrows both to byte.
     */
    private byte rankA;

    private byte rankB;

    /**
     * Parsed result of the raw data block read by loadInfo.
     */
    public Object target;

    public short rating;

    public String extraNote;

    /**
     * Search mode for loadSkillList: 1 (the default) sends row, column and sort filters; 2 sends
     * menuText; 3 sends menuValue. loadRecord switches it to 2 or 3.
     */
    public byte menuMode = 1;

    /**
     * Free-text search term that loadRecord stores for mode 2.
     */
    private String menuText;

    /**
     * Numeric search value that loadRecord parses from user input for mode 3.
     */
    private int menuValue;

    /**
     * Index into rowValues, not a job id; rowValue converts it and falls back to -1 when it is out
     * of range.
     */
    public byte rowIndex;

    /**
     * Index into colValues; colValue converts it the same way.
     */
    public byte colIndex;

    /**
     * Sort choice; loadSkillList maps 0 to -1 and 1 through 4 to themselves, which matches
     * sortValues.
     */
    public byte sortMode;

    /**
     * Market entries from the most recent loadSkillList call; getChild, buyItem and
     * openChildScreen index into this page.
     */
    private Vector childList = new Vector();

    /**
     * Job filter values paired position by position with buildRankNames; -1 means no job filter
     * and labels as "all".
     */
    private byte[] rowValues = {-1, 1, 2, 3, 4, 5, 6};

    /**
     * Sex filter values; -1 means no limit, and 0 and 1 are passed to GameTables.sexName for their
     * labels.
     */
    private byte[] colValues = {-1, 0, 1};

    /**
     * Sort labels filled by initTables; getSortName falls back to a generated name for indexes
     * outside the array.
     */
    private static String[] sortNames;

    /**
     * Sort codes parallel to sortNames; showSortPicker reads one per label, so the two arrays must
     * stay the same length.
     */
    private byte[] sortValues = {-1, 1, 2, 3, 4};

    /**
     * Question id from the last updateQuiz reply, echoed back by submitAnswer.
     */
    private static short pendingAnswer;

    /**
     * answerFlag and answerFlag2 remember the vipRequired and extraRound arguments of updateQuiz,
     * so that submitAnswer can send them back and restart the quiz with the same mode.
     */
    private static boolean answerFlag;

    private static boolean answerFlag2;

    /**
     * rowIndexB and colIndexB are the member-list counterparts of rowIndex and colIndex, read by
     * loadMemberBatch and the B name getters.
     */
    public byte rowIndexB;

    public byte colIndexB;

    /**
     * Members from the most recent loadMemberBatch call; getMember and openMemberChild index into
     * it.
     */
    private Vector memberList = new Vector();

    /**
     * Type codes sent by loadMemberBatch; buildColNamesB labels them by position from rowNamesB.
     */
    private byte[] colValuesB = {1, 2, 3};

    /**
     * Three labels for the member type picker, filled by initTables and cleared by clearTables.
     */
    private static String[] rowNamesB;

    static {
        // Runs once when the class loads, before initTables fills the static label tables, so the
        // pickers and getSortName can be used from first access.
        Static.regClass(4);
        initTables();
    }

    public final int getLevel() {
        return this.listLevel;
    }

    /**
     * True when any bit of mask is set in listFlags; for example, listFlags 9 with mask 8 gives 9
     * & 8 = 8, which is nonzero.
     */
    public final boolean hasFlag(int mask) {
        return (this.listFlags & mask) != 0;
    }

    /**
     * Both values are cast to byte, so anything outside -128..127 wraps; for example, 200 becomes
     * -56.
     */
    public final void setRanks(int first, int second) {
        this.rankA = (byte) first;
        this.rankB = (byte) second;
    }

    public final byte getRankA() {
        return this.rankA;
    }

    public final byte getRankB() {
        return this.rankB;
    }

    /**
     * Decodes one character summary from packet, or returns null when packet is null. The reads
     * must stay in the server's order, since each one advances the packet position.
     */
    public static Character readCharacter(Packet packet) {
        if (packet == null) {
            return null;
        } else {
            Character character = new Character();
            character.id = packet.readInt();
            character.name = packet.readString();
            character.level = packet.readByte();
            // setClass and setStance are the overrides below, so besides the parent fields they
            // also write the class and stance bits into flags.
            character.setClass(packet.readByte());
            character.setStance(packet.readByte());
            character.tier = packet.readByte();
            character.buildValue = packet.readInt();
            character.rating = packet.readShort();
            // Online records get status bit 1 and carry no expiry field; only offline records
            // include the int stored in expireAt.
            boolean online = packet.readBoolean();
            if (!online) {
                character.expireAt = packet.readInt();
            } else {
                character.addStatus(1);
            }

            byte mask = packet.readByte();
            // The VIP byte is present only when StringUtil.hasBit reports 1 or 2 in the mask;
            // reading it unconditionally would shift every later field.
            if (StringUtil.hasBit(1, mask) || StringUtil.hasBit(2, mask)) {
                byte vip = packet.readByte();
                character.vipLevel = vip;
            }

            return character;
        }
    }

    /**
     * Decodes a unit record whose type byte picks Player2 (type 3) or Companion (type 5). The
     * Companion hero level sits between the type byte and the shared fields, so it is read right
     * after the type.
     */
    public static Player2 readUnit(Packet packet) {
        if (packet == null) {
            return null;
        } else {
            int unitId = packet.readInt();
            byte unitType = packet.readByte();
            Player2 unit = null;
            if (unitType == 3) {
                unit = new Player2();
            } else if (unitType == 5) {
                unit = new Companion();
                ((Companion) unit).heroLevel = packet.readShort();
            }

            // Shared fields follow in fixed order: flags, value, attr, name, level, grade and two
            // stats.
            unit.id = unitId;
            unit.flags = packet.readInt();
            unit.value = packet.readInt();
            unit.attr = packet.readInt();
            unit.name = packet.readString();
            unit.level = packet.readByte();
            unit.grade = packet.readByte();
            unit.unitStatA = packet.readInt();
            unit.unitStatB = packet.readInt();
            // The view is built only after all decoded fields are assigned.
            unit.view = unit.buildView(false);
            return unit;
        }
    }

    /**
     * Online characters (status bit 1) get string 174. Otherwise expireAt, cast to int, is
     * formatted as a duration; an empty result gives string 175, and a non-empty one gets string
     * 176 appended.
     */
    public final String getStatusText() {
        if (this.hasStatus(1)) {
            return GameStrings.getText(174);
        } else {
            String remaining = GameUtil.formatDuration((int) this.expireAt, false);
            return StringUtil.isEmpty(remaining) ?
                    GameStrings.getText(175) : remaining + GameStrings.getText(176);
        }
    }

    /**
     * Produces "name (level text + job name)", with the level filled into the placeholder of
     * string 177 and the job looked up from getJobId.
     */
    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.name);
        buffer.append(" (");
        buffer.append(GameUtil.fillPlaceholder(GameStrings.getText(177), this.level + ""));
        buffer.append(GameTables.jobName(this.getJobId()));
        buffer.append(")");
        return buffer.toString();
    }

    public final void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * Delegates to GameUtil.millisUntil with expireAt.
     */
    public final int getRemainingMinutes() {
        return GameUtil.millisUntil(this.expireAt);
    }

    /**
     * Remaining time to expireAt, rounded up to whole minutes, or "" once it has passed. Example:
     * 90,000 ms left gives 1 minute plus a 30,000 ms remainder, so 2 minutes are formatted.
     */
    private String getOfflineTimeLeft() {
        long left = this.expireAt - System.currentTimeMillis();
        if (left <= 0L) {
            return "";
        } else {
            int minutes = (int) (left / 60000L);
            if (left % 60000L > 0L) {
                ++minutes;
            }

            return GameUtil.formatDuration(minutes, true);
        }
    }

    public final void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    /**
     * Updates the parent and mirrors the low bit of value into bit 0 of flags: -2 clears bit 0 and
     * value & 1 sets it. Example: value 3 sets bit 0.
     */
    public final void setStance(byte value) {
        super.setStance(value);
        super.flags &= -2;
        super.flags |= value & 1;
    }

    /**
     * -7 clears bits 1 and 2, then the low two bits of value go there. Example: value 2 gives (2 &
     * 3) << 1 = 4.
     */
    public final void setMode(byte value) {
        super.setMode(value);
        super.flags &= -7;
        super.flags |= (value & 3) << 1;
    }

    /**
     * -121 clears bits 3 through 6, then the low nibble of value fills them. Example: value 5
     * gives 5 << 3 = 40, and value 17 keeps only 1, giving 8.
     */
    public final void setClass(byte value) {
        super.setClass(value);
        super.flags &= -121;
        super.flags |= (value & 15) << 3;
    }

    /**
     * Builds a placeholder character with random stance, mode and kind. setEquip(0) runs after
     * setMode and derives the class from sideA through the pair table.
     */
    public static Character createRandom() {
        Character character = new Character();
        character.setStance((byte) StringUtil.random(0, 1));
        character.setMode((byte) StringUtil.random(0, 1));
        character.setEquip(0);
        character.kind = (byte) StringUtil.random(3);
        return character;
    }

    /**
     * Looks up the class for (sideA, equip) in GameTables and stores it through setClass, so bits
     * 3 through 6 of flags change as well.
     */
    public final void setEquip(int equip) {
        this.setClass(GameTables.getPairValue(super.sideA, equip));
    }

    /**
     * Rebuilds flags from scratch. Owner goes in bit 0, side in bits 1-2 and job in bits 3-6, then
     * Piece.packFlags transforms the packed value. kind adds a high nibble at bit 7 and a low
     * nibble at bit 13. Example: kind 2 adds 3 << 7 = 384 and 2 << 13 = 16384.
     */
    public final void updateFlags() {
        int owner = this.getOwner();
        int packed = 0 | owner & 1;
        byte side = this.getSideA();
        packed |= (side & 3) << 1;
        byte job = this.getJobId();
        packed |= (job & 15) << 3;
        int result = Piece.packFlags(packed);
        int high = 1;
        int low = 1;
        switch (this.kind) {
            case 0:
                high = 1;
                low = 1;
                break;
            case 1:
                high = 2;
                low = 1;
                break;
            case 2:
                high = 3;
                low = 2;
                break;
            // Kinds other than 0, 1 and 2 keep the starting values 1 and 1, the same as kind 0.
            default:
                break;
        }

        result |= (high & 15) << 7;
        result |= (low & 15) << 13;
        super.flags = result;
    }

    /**
     * Returns only the action codes for target in the given mode, without opening a dialog; null
     * under the same conditions as buildMenuItems.
     */
    public static Vector buildMenu(Piece target, int mode) {
        return buildMenuItems(null, target, mode, true, null);
    }

    /**
     * Opens the action menu for target on screen, with no dialog note.
     */
    public static void showMenu(ScreenBuilder screen, Piece target, int mode) {
        buildMenuItems(screen, target, mode, false, null);
    }

    /**
     * Like showMenu, but passes note through to the dialog.
     */
    public static void showNamedMenu(ScreenBuilder screen, Piece target, int mode, String note) {
        buildMenuItems(screen, target, mode, false, note);
    }

    /**
     * Collects parallel label and code lists for the actions available on target in the given
     * mode. Unless silent, it opens a dialog on screen with them. It returns the codes, or null
     * when target is null, has ext flag 64, or no player is logged in.
     */
    private static Vector buildMenuItems(ScreenBuilder screen, Piece target, int mode, boolean silent, String note) {
        if (target == null) {
            return null;
        } else if (target.hasExtFlag(64)) {
            return null;
        } else {
            Player2 player = AccountManager.player;
            if (player == null) {
                return null;
            } else {
                Panel panel = null;
                ChatMessage message = null;
                // message comes from the screen's panel editor; without a screen or panel it stays
                // null, and every entry that depends on it is left out.
                if (screen != null) {
                    panel = screen.getViewData();
                }

                if (panel != null) {
                    message = panel.getEditor();
                }

                boolean rankOne = target.isRankOne();
                byte targetRank = target.rank;
                // Targets of rank 51 or 52 get the extra entry 11280 in mode 0.
                boolean special = targetRank == 51 || targetRank == 52;
                Vector labels = new Vector();
                Vector codes = new Vector();
                boolean other = false;
                // "other" means the target is not the logged-in player and has an id of at least
                // 10; lower ids get none of the entries gated on it.
                if (target.id != AccountManager.getPlayerId() && target.id >= 10) {
                    other = true;
                }

                // Every mode except 15 starts with entries 11000 and 11010 for other players, so
                // in those modes they always come first.
                if (other && mode != 15) {
                    addEntry(labels, GameStrings.getText(106), codes, 11000);
                    addEntry(labels, GameStrings.getText(180), codes, 11010);
                }

                switch (mode) {
                    case 0:
                        if (special) {
                            addEntry(labels, GameStrings.getText(181), codes, 11280);
                        }

                        if (rankOne) {
                            addEntry(labels, GameStrings.getText(137), codes, 11007);
                        }

                        if (!rankOne) {
                            // Entry 11008 needs three things: the player is not a subordinate, the
                            // target is not selectable, and the player has no child with the
                            // target's id.
                            if (!player.isSubordinate() && !target.isSelectable() && !player.hasChildWithId(target.id)) {
                                addEntry(labels, GameStrings.getText(184), codes, 11008);
                            }

                            if (!player.isSelectable()) {
                                addEntry(labels, GameStrings.getText(16), codes, 11009);
                            }

                            // Entry 11003 appears only for targets in a different group that are
                            // not subordinates.
                            if (!Piece.sameGroup(player, target) && !target.isSubordinate()) {
                                addEntry(labels, GameStrings.getText(22), codes, 11003);
                            }
                        }

                        // The order of addEntry and addEntries calls is the order shown in the
                        // menu.
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntries(labels, codes, 4, target);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntries(labels, codes, 3, target);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntries(labels, codes, 0, target);
                        addEntry(labels, GameStrings.getText(182), codes, 11290);
                        break;
                    case 1:
                        // Mode 1 adds entries driven by the chat message: keys, ids and count
                        // presence, then priority bits 32, 1 and 512.
                        if (message != null) {
                            if (message.hasKeys()) {
                                addEntry(labels, GameStrings.getText(185), codes, 11250);
                            }

                            if (message.hasIds()) {
                                addEntry(labels, GameStrings.getText(186), codes, 11251);
                            }

                            if (message.hasCount()) {
                                addEntry(labels, GameStrings.getText(187), codes, 11286);
                            }

                            if (StringUtil.hasBit(32, message.priority)) {
                                addEntry(labels, GameStrings.getText(188), codes, 11258);
                                addEntry(labels, GameStrings.getText(189), codes, 11301);
                            }

                            if (StringUtil.hasBit(1, message.priority)) {
                                addEntry(labels, GameStrings.getText(190), codes, 11038);
                            }

                            if (StringUtil.hasBit(512, message.priority)) {
                                addEntry(labels, GameStrings.getText(191), codes, 11302);
                            }
                        }

                        if (other) {
                            addEntry(labels, GameStrings.getText(183), codes, 11001);
                            addEntry(labels, GameStrings.getText(131), codes, 11002);
                            addEntry(labels, GameStrings.getText(42), codes, 11246);
                            // Message types 2 and 5 add the 11008 and 11009 pair for other
                            // players.
                            if (message != null && (message.type == 2 || message.type == 5)) {
                                addEntry(labels, GameStrings.getText(184), codes, 11008);
                                addEntry(labels, GameStrings.getText(16), codes, 11009);
                            }

                            addEntry(labels, GameStrings.getText(135), codes, 11005);
                            addEntries(labels, codes, 1, target);
                        }

                        // Every message type except 6 adds 11241; 11242 is added unconditionally
                        // in mode 1.
                        if (message != null && message.type != 6) {
                            addEntry(labels, GameStrings.getText(192), codes, 11241);
                        }

                        addEntry(labels, GameStrings.getText(193), codes, 11242);
                        break;
                    case 2:
                        addEntry(labels, "sửa ghi chú", codes, 11336);
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntry(labels, GameStrings.getText(194), codes, 11011);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntry(labels, GameStrings.getText(195), codes, 11248);
                        addEntries(labels, codes, 4, target);
                        addEntry(labels, GameStrings.getText(184), codes, 11008);
                        addEntry(labels, GameStrings.getText(16), codes, 11009);
                        addEntries(labels, codes, 3, target);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        break;
                    case 3:
                        addEntry(labels, "sửa ghi chú", codes, 11336);
                        addEntry(labels, GameStrings.getText(138), codes, 11011);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        break;
                    case 4:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                        addEntries(labels, codes, 4, target);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntries(labels, codes, 3, target);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        addEntry(labels, GameStrings.getText(182), codes, 11290);
                        break;
                    case 5:
                        // Entries depend on the player's tier being positive and lower than the
                        // target's. Example: player tier 2 and target tier 3 add 11018 and 11161
                        // but not 11162, which needs tier 1. Player tier 4 adds only 11018.
                        byte playerTier = player.tier;
                        if (playerTier > 0 && playerTier < target.tier) {
                            if (playerTier >= 1 && playerTier <= 4) {
                                addEntry(labels, GameStrings.getText(197), codes, 11018);
                            }

                            if (playerTier >= 1 && playerTier < 4) {
                                addEntry(labels, GameStrings.getText(198), codes, 11161);
                            }

                            if (playerTier == 1) {
                                addEntry(labels, GameStrings.getText(199), codes, 11162);
                            }
                        }

                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        break;
                    case 7:
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        break;
                    case 8:
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        break;
                    case 9:
                        addEntry(labels, "sửa ghi chú", codes, 11336);
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntry(labels, GameStrings.getText(195), codes, 11248);
                        addEntry(labels, GameStrings.getText(196), codes, 11253);
                        addEntries(labels, codes, 3, target);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        break;
                    case 10:
                        addEntry(labels, GameStrings.getText(200), codes, 30104);
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        addEntries(labels, codes, 1, target);
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        break;
                    case 12:
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        break;
                    case 13:
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        addEntry(labels, GameStrings.getText(183), codes, 11001);
                        addEntry(labels, GameStrings.getText(42), codes, 11246);
                        addEntry(labels, GameStrings.getText(131), codes, 11002);
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        break;
                    // Mode 15 is the market-entry menu used by openChildScreen; the two leading
                    // "other" entries are skipped for it.
                    case 15:
                        addEntry(labels, GameStrings.getText(201), codes, 11289);
                        addEntry(labels, GameStrings.getText(202), codes, 11292);
                        addEntry(labels, GameStrings.getText(203), codes, 11293);
                        addEntry(labels, GameStrings.getText(187), codes, 11297);
                        addEntry(labels, GameStrings.getText(135), codes, 11296);
                        addEntry(labels, GameStrings.getText(204), codes, 11294);
                        addEntry(labels, GameStrings.getText(205), codes, 11295);
                        // The placeholder in this fixed label is filled with "VIP".
                        addEntry(labels, GameUtil.fillPlaceholder("Xem kho %U", "VIP"), codes, 11315);
                        addEntry(labels, GameStrings.getText(182), codes, 11291);
                        addEntry(labels, GameStrings.getText(206), codes, 11299);
                        break;
                    // Modes with no case (for example 6 and 11) keep only the two leading entries,
                    // or none at all when the target is not "other".
                    default:
                        break;
                }

                // A silent call or a missing screen skips the dialog; the codes are still
                // returned, so buildMenu callers can check them.
                if (!silent && screen != null) {
                    ScreenBuilder.createDialog(StringUtil.toArray(labels), codes, screen, target, note);
                }

                return codes;
            }
        }
    }

    /**
     * Adds at most one entry for the chosen group. Group 0 needs status 32768, group 1 status 2048
     * and group 2 status 131072 on the target. Group 3 needs the player to have a positive slot
     * and a tier from 1 to 4. Group 4 needs the player's onlineFlag not to be 1 and a level of 40
     * or less.
     */
    private static void addEntries(Vector labels, Vector codes, int group, Piece target) {
        if (target != null) {
            Player2 player = AccountManager.player;
            switch (group) {
                case 0:
                    if (target.hasStatus(32768)) {
                        addEntry(labels, GameStrings.getText(190), codes, 11038);
                        return;
                    }
                    break;
                case 1:
                    if (target.hasStatus(2048)) {
                        addEntry(labels, GameStrings.getText(208), codes, 11036);
                        return;
                    }
                    break;
                case 2:
                    if (target.hasStatus(131072)) {
                        addEntry(labels, GameStrings.getText(135), codes, 11005);
                        return;
                    }
                    break;
                case 3:
                    if (player != null && player.slot > 0 && player.tier >= 1 && player.tier <= 4) {
                        addEntry(labels, GameStrings.getText(134), codes, 11004);
                        return;
                    }
                    break;
                case 4:
                    if (player != null && (player.onlineFlag == 1) == false && player.level <= 40) {
                        addEntry(labels, GameStrings.getText(207), codes, 11252);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends the label and its boxed code together, so index i in labels always matches index i
     * in codes, as the dialog relies on.
     */
    private static void addEntry(Vector labels, String label, Vector codes, int code) {
        labels.addElement(label);
        codes.addElement(new Integer(code));
    }

    /**
     * Maps the current screen to a buildMenuItems mode: 64 gives 1, 73 gives 0 and 93 gives 7.
     * Screen 60 decides by the selected tab label text, giving 2, 3, 4 or 9. Any other screen, or
     * a label matching none of them, gives 0; a null screen gives -1.
     */
    public static int menuCodeOf(ScreenBuilder screen) {
        if (screen == null) {
            return -1;
        } else {
            int code = 0;
            switch (screen.getScreenId()) {
                case 60:
                    GridMenu menu = screen.findGridMenu(240);
                    if (menu != null) {
                        // The selected item must be a Label, and it is compared with localized
                        // strings, so changing those texts changes the mode chosen.
                        String text = ((Label) menu.selectedItem).getText();
                        if (text.equals(GameStrings.getText(126))) {
                            code = 2;
                        } else if (text.equals(GameStrings.getText(131))) {
                            code = 3;
                        } else if (text.equals(GameStrings.getText(145))) {
                            code = 4;
                        } else if (text.equals(GameStrings.getText(150))) {
                            code = 9;
                        }
                    }
                    break;
                case 64:
                    code = 1;
                    break;
                case 73:
                    code = 0;
                    break;
                case 93:
                    code = 7;
                    break;
                default:
                    break;
            }

            return code;
        }
    }

    /**
     * Sends an action for the target id. target must be an Integer, because it is cast before use.
     * The second parameter is ignored. Types 0 and 1 show their own success texts, and other types
     * show a generic one.
     */
    public static boolean confirmAction(byte type, byte unused, Object target) {
        if (!SessionCheck.verifySession()) {
            return false;
        } else {
            Packet request = PacketFactory.createActionRequest(type, ((Integer) target).intValue());
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                String message = "Thao tác thành công!";
                if (type == 0) {
                    message = "Thêm bạn thành công!";
                } else if (type == 1) {
                    message = "Thành công ẩn người chơi";
                }

                ScreenBuilder.createError(message);
                return true;
            }
        }
    }

    /**
     * Sends a typed request for targetId; on success only types 0 and 1 show a message, and other
     * types return true silently.
     */
    public static boolean confirmRemove(byte type, int targetId) {
        if (!SessionCheck.verifySession()) {
            return false;
        } else {
            Packet request = PacketFactory.createTypedRequest(type, targetId);
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                if (type == 0) {
                    ScreenBuilder.createError("Xóa bạn thành công!");
                } else if (type == 1) {
                    ScreenBuilder.createError("Hủy ẩn thành công!");
                }

                return true;
            }
        }
    }

    /**
     * Sends a mentorship request for the target's id and tells the user to wait; false on no
     * session, a null target or a failed send.
     */
    public static boolean confirmSend(Piece target) {
        if (!SessionCheck.verifySession()) {
            return false;
        } else if (target == null) {
            return false;
        } else {
            Packet request = PacketFactory.createMentorRequest(target.id);
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                ScreenBuilder.createError("Thành công gửi yêu cầu bái sư, hãy chờ đợi!");
                return true;
            }
        }
    }

    /**
     * Asks for confirmation, and 20 means cancel, as in every askWithType check here. target is
     * cast to Character for its display name. In the reply, a negative byte means an error string
     * follows. Otherwise the byte is stored as attribute 65 on the player.
     */
    public static boolean confirmDivorce(Piece target) {
        if (!SessionCheck.verifySession()) {
            return false;
        } else if (target == null) {
            return false;
        } else {
            byte answer = ScreenBuilder.askWithType(GameStrings.getText(196), GameUtil.fillPlaceholder("Bạn đồng ý hủy quan hệ sư đồ với %U sao?", ColorText.colorize(((Character) target).toDisplayName(false), 65280)), 3);
            if (answer == 20) {
                return false;
            } else {
                Packet request = PacketFactory.createMentorCancel(target.id);
                if (!PacketFactory.sendAndWait(request)) {
                    return false;
                } else {
                    Packet reply = PacketFactory.getCurrent();
                    if (reply == null) {
                        return false;
                    }
                    byte result = reply.readByte();
                    if (result < 0) {
                        ScreenBuilder.createInfo(reply.readString());
                        return false;
                    } else {
                        Player2 player = AccountManager.player;
                        if (player != null) {
                            player.setAttribute(65, result);
                        }

                        ScreenBuilder.createError("Hủy sư đồ thành công");
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Chooses the list type from the selected tab label on screen: string 126 gives type 0, 131
     * gives 1 and 150 gives 3. Any other label, including 145, gives null.
     */
    public static Object[] loadList(ScreenBuilder screen, int page, int size) {
        if (screen == null) {
            return null;
        } else {
            GridMenu menu = screen.findGridMenu(240);
            if (menu == null) {
                return null;
            } else {
                Label label = (Label) menu.selectedItem;
                if (label == null) {
                    return null;
                } else {
                    String text = label.getText();
                    if (text == null) {
                        return null;
                    } else if (text.equals(GameStrings.getText(126))) {
                        return loadPage(0, page, size);
                    } else if (text.equals(GameStrings.getText(131))) {
                        return loadPage(1, page, size);
                    } else {
                        return text.equals(GameStrings.getText(150)) ?
                                loadPage(3, page, size) : null;
                    }
                }
            }
        }
    }

    /**
     * Reply layout: short total; if positive, a byte count, then a shared kind byte for types 3
     * and 4 only, then the entries. Returns {Vector of Character, Integer total}; a total of zero
     * or less gives an empty list.
     */
    private static Object[] loadPage(int type, int page, int size) {
        Packet request = PacketFactory.createFlagRequest((byte) type, (byte) page, (short) size);
        if (!PacketFactory.sendAndWait(request)) {
            return null;
        } else {
            Packet reply = PacketFactory.getCurrent();
            if (reply == null) {
                return null;
            } else {
                Vector list = new Vector();
                short total = reply.readShort();
                if (total > 0) {
                    // count is a signed byte, so a page holds at most 127 entries, and a negative
                    // value skips the loop.
                    byte count = reply.readByte();
                    byte entryKind = 0;
                    if (type == 3 || type == 4) {
                        entryKind = reply.readByte();
                    }

                    for (int index = 0; index < count; ++index) {
                        Character entry = new Character();
                        entry.id = reply.readInt();
                        entry.name = reply.readString();
                        entry.level = reply.readByte();
                        boolean online = reply.readBoolean();
                        // Only online entries carry a banner string; offline entries get status
                        // bit 1 cleared instead.
                        if (online) {
                            entry.addStatus(1);
                            entry.banner = reply.readString();
                        } else {
                            entry.clearStatus(1);
                        }

                        entry.listFlags = reply.readByte();
                        // A VIP byte follows only when listFlags has bit 1 or bit 8.
                        if (entry.hasFlag(1) || entry.hasFlag(8)) {
                            byte vip = reply.readByte();
                            entry.vipLevel = vip;
                        }

                        String title = reply.readString();
                        entry.title = title;
                        entry.kind = entryKind;
                        list.addElement(entry);
                    }
                }

                return new Object[]{list, new Integer(total)};
            }
        }
    }

    /**
     * Fills character with the full profile of source's id. An offline reply shows an error and
     * returns false. On success the character is also handed to AccountManager through toUnit.
     */
    public static boolean loadDetails(Piece source, Character character) {
        if (source == null) {
            return false;
        } else {
            Packet request = PacketFactory.createDetailRequest(source.id);
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                Packet reply = PacketFactory.getCurrent();
                if (reply == null) {
                    return false;
                } else {
                    boolean online = reply.readBoolean();
                    if (online) {
                        character.addStatus(1);
                        character.id = reply.readInt();
                        character.name = reply.readString();
                        character.level = reply.readByte();
                        character.statusCode = reply.readByte();
                        character.setClass(reply.readByte());
                        character.flags = reply.readInt();
                        character.value = reply.readInt();
                        character.attr = reply.readInt();
                        character.subtitle = reply.readString();
                        character.detailText = reply.readString();
                        character.extraA = reply.readInt();
                        character.extraB = reply.readInt();
                        character.extraC = reply.readInt();
                        character.remark = reply.readString();
                        // The note is read here to keep the reply position right; it is applied to
                        // text only after the items are read.
                        String note = reply.readString();
                        byte vip = reply.readByte();
                        character.vipLevel = vip;
                        character.readDetail(reply);
                        byte itemCount = reply.readByte();
                        // An inventory is created only when items follow; with zero items the loop
                        // does not run and inventory stays as it was.
                        if (itemCount > 0) {
                            Inventory inventory = new Inventory(character);
                            character.inventory = inventory;
                        }

                        for (int index = 0; index < itemCount; ++index) {
                            Item2 item = Item2.decodeNew(reply);
                            character.inventory.add(item);
                        }

                        // An empty note falls back to source's text, so a list entry's text
                        // carries over into the detail view.
                        if (StringUtil.isEmpty(note)) {
                            character.text = source.text;
                        } else {
                            character.text = note;
                        }

                        // rank, groupId and links are not in the reply, so they are copied from
                        // source.
                        byte sourceRank = source.rank;
                        character.rank = sourceRank;
                        int group = source.groupId;
                        character.groupId = group;
                        character.links = source.links;
                        character.view = character.buildView(false);
                        AccountManager.addCharacter(character.toUnit());
                        return true;
                    } else {
                        character.clearStatus(1);
                        ScreenBuilder.createError("Đối phương offline không thể xe thông tin!");
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Checks locally that the target is not already selectable and the player is not a
     * subordinate, then sends without waiting. The notice is posted as soon as the request is
     * sent.
     */
    public static boolean invitePlayer(Player2 player, Piece target) {
        if (player == null) {
            return false;
        } else if (target == null) {
            return false;
        } else if (target.isSelectable()) {
            ScreenBuilder.createError("Đối phương đã có đội!");
            return false;
        } else if (player.isSubordinate()) {
            ScreenBuilder.createError("Bạn không phải đội trưởng không thể mời vào đội!");
            return false;
        } else {
            PacketFactory.send(PacketFactory.newBuyItem((byte) 1, target.id));
            MessageBoard.addNotice(GameUtil.fillPlaceholder("Bạn đã mời %U tổ đội", target.name));
            return true;
        }
    }

    /**
     * Rejects the request when the player is already selectable, otherwise sends a join request
     * for the target and posts a notice without waiting for a reply.
     */
    public static boolean requestJoin(Player2 player, Piece target) {
        if (player == null) {
            return false;
        } else if (target == null) {
            return false;
        } else if (player.isSelectable()) {
            ScreenBuilder.createError("Bạn đã trong đội ngũ!");
            return false;
        } else {
            PacketFactory.send(PacketFactory.newBuyItem((byte) 2, target.id));
            MessageBoard.addNotice(GameUtil.fillPlaceholder("Bạn đã xin %U cho nhập đội", target.name));
            return true;
        }
    }

    /**
     * Only a root player may disband; after the server confirms, map objects for the player's
     * group id are cleared.
     */
    public static boolean disbandTeam(Player2 player) {
        if (player == null) {
            return false;
        } else if (!player.isRoot()) {
            ScreenBuilder.createError("Bạn không phải đội trưởng, không thể giải tán!");
            return false;
        } else {
            Packet request = PacketFactory.newRewardSelect((byte) 3, 0);
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                AccountManager.clearMapObjects(player.groupId);
                ScreenBuilder.createError("Giải tán thành công!");
                return true;
            }
        }
    }

    /**
     * Needs a selectable player; after confirmation the player is removed from the team piece
     * found by groupId, when that piece exists.
     */
    public static boolean leaveTeam(Player2 player) {
        if (player == null) {
            return false;
        } else if (!player.isSelectable()) {
            ScreenBuilder.createError(" Bạn không ở trong đội, không cần rời đi!");
            return false;
        } else {
            Packet request = PacketFactory.newRewardSelectNone();
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                Piece team = AccountManager.getCharacter(player.groupId);
                if (team != null) {
                    team.removeById(player.id);
                }

                ScreenBuilder.createError("Rời đội thành công!");
                return true;
            }
        }
    }

    /**
     * Needs a leader with a unit; the member is removed locally only after the server confirms.
     */
    public static boolean kickMember(Player2 player, Piece target) {
        if (player != null && target != null) {
            if (!player.isLeaderWithUnit()) {
                ScreenBuilder.createError("Bạn không phải đội trưởng, không thể kích!");
                return false;
            } else {
                Packet request = PacketFactory.newRewardSelect((byte) 4, target.id);
                if (!PacketFactory.sendAndWait(request)) {
                    return false;
                } else {
                    player.removeById(target.id);
                    ScreenBuilder.createError("Kích đội viên thành công");
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Same leader check as kickMember; returns the send result and changes nothing locally.
     */
    public static boolean promoteMember(Player2 player, Piece target) {
        if (player != null && target != null) {
            if (!player.isLeaderWithUnit()) {
                ScreenBuilder.createError("Bạn không phải đội trưởng không thể thăng người khác làm đội trưởng!");
                return false;
            } else {
                Packet request = PacketFactory.newRewardSelect((byte) 2, target.id);
                return PacketFactory.sendAndWait(request);
            }
        } else {
            return false;
        }
    }

    /**
     * Mode 1 reads total and start from the first short, then end; mode 2 reads start, then total
     * and end from the second short; other modes read neither and leave all three at 0. Example:
     * mode 2 with shorts 5 and 20 gives start 5, end 20, total 20.
     */
    public static Object[] loadMembers(Panel panel, int mode, int page, int size) {
        Packet request = PacketFactory.createShopRequest(mode, page, size);
        if (!PacketFactory.sendAndWait(request)) {
            return null;
        } else {
            Packet reply = PacketFactory.getCurrent();
            if (reply == null) {
                return null;
            } else {
                short total = 0;
                short start = 0;
                short end = 0;
                if (mode == 1) {
                    start = total = reply.readShort();
                    end = reply.readShort();
                } else if (mode == 2) {
                    start = reply.readShort();
                    total = end = reply.readShort();
                }

                short count = reply.readShort();
                // The range goes into the panel's columnIndex and dataType; handleSellAction later
                // reads columnIndex as the upper price bound.
                panel.columnIndex = start;
                panel.dataType = end;
                Vector list = new Vector();

                for (int index = 0; index < count; ++index) {
                    Character entry = new Character();
                    boolean full = true;
                    // In mode 1 each entry starts with a boolean; false means only partnerId
                    // follows. Other modes treat every entry as full.
                    if (mode == 1) {
                        full = reply.readBoolean();
                    }

                    if (full) {
                        entry.partnerId = reply.readShort();
                        entry.id = reply.readShort();
                        entry.name = reply.readString();
                        entry.banner = reply.readString();
                    } else {
                        entry.partnerId = reply.readShort();
                    }

                    list.addElement(entry);
                }

                return new Object[]{list, new Integer(total)};
            }
        }
    }

    /**
     * Loads extra info once per character. Ext flag 128 marks it as already loaded and returns
     * true without a request. Ids of zero or less give false. The id is sent as a short.
     */
    public static boolean loadInfo(Character character) {
        if (character == null) {
            return false;
        } else if (!character.hasPositiveId()) {
            return false;
        } else if (character.hasExtFlag(128)) {
            return true;
        } else {
            Packet request = PacketFactory.createPageRequest((short) character.id);
            if (!PacketFactory.sendAndWait(request)) {
                return false;
            } else {
                Packet reply = PacketFactory.getCurrent();
                if (reply == null) {
                    return false;
                } else {
                    character.info = reply.readString();
                    character.text = reply.readString();
                    character.target = GameUtil.parseData(reply.readRaw(), null);
                    character.setExtFlag(true, 128);
                    return true;
                }
            }
        }
    }

    public final boolean hasPositiveId() {
        return this.id > 0;
    }

    /**
     * Builds a multi-line text: name, sex and level, then race and job, then banner, then a status
     * line made of one fragment per set status bit. The status line is left out when no fragment
     * applies.
     */
    public static String buildInfo(Character character) {
        if (character == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(character.name + "(" + GameTables.sexName(character.getOwner()) + ")" + " " + GameUtil.fillPlaceholder(GameStrings.getText(177), character.level + "") + "\n");
            buffer.append(GameTables.raceName((int) character.getSideA()) + " " + GameTables.jobName(character.getJobId()) + "\n");
            buffer.append(GameUtil.fillPlaceholder("Bản đồ:  %U\n", character.banner));
            String status = "";
            String timeLeft;
            // The timed fragment is added only when status 4 is set and getOfflineTimeLeft is not
            // empty, meaning expireAt is still in the future.
            if (character.hasStatus(4) && !StringUtil.isEmpty(timeLeft = character.getOfflineTimeLeft())) {
                status = status + GameUtil.fillPlaceholder("Tạm xóa còn dư %U ", timeLeft);
            }

            if (character.hasStatus(8)) {
                status = status + "\u0110ang đóng băng tài sản";
            }

            if (character.hasStatus(16)) {
                status = status + "Đang bán  ";
            }

            if (character.hasStatus(32)) {
                status = status + "Đang thuê ";
            }

            if (character.hasStatus(64)) {
                status = status + "Đang phong hiệu ";
            }

            if (character.hasStatus(128)) {
                status = status + "Đang Cấm Ngôn ";
            }

            String questLeft;
            // Ext flag 512 with time remaining adds the info text and the remaining time.
            if (character.hasExtFlag(512) && !StringUtil.isEmpty(questLeft = character.getOfflineTimeLeft())) {
                status = status + GameUtil.fillPlaceholder("Thực hiện nhiệm vụ offline %U", character.info);
                status = status + GameUtil.fillPlaceholder(", dư %U ", questLeft);
            }

            if (character.hasStatus(256)) {
                status = status + "Đang cấm bình luận (Album) ";
            }

            if (!StringUtil.isEmpty(status)) {
                buffer.append(GameUtil.fillPlaceholder("Trạng thái:  %U", status));
            }

            return buffer.toString();
        }
    }

    /**
     * Shows the title instead of the name when useTitle is true and the title is not empty,
     * followed by level, online state, a partner label when the logged-in player's partnerId
     * equals this id, and a label for kind 3 or 4.
     */
    public final String toDisplayName(boolean useTitle) {
        StringBuffer buffer = new StringBuffer();
        String shown = this.name;
        if (!StringUtil.isEmpty(this.title) && useTitle) {
            shown = this.title;
        }

        buffer.append(shown);
        buffer.append("(" + GameUtil.fillPlaceholder(GameStrings.getText(177), this.level + ""));
        if (this.hasStatus(1)) {
            buffer.append(" " + GameStrings.getText(174));
        } else {
            buffer.append(" Offline");
        }

        if (AccountManager.player != null && AccountManager.player.partnerId == this.id) {
            buffer.append(" Bạn đời");
        }

        if (this.kind == 3) {
            buffer.append(" Sư phụ");
        } else if (this.kind == 4) {
            buffer.append(" Đệ tử");
        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Reuses the Beast parent of owner, or makes a new one, sets its item and refreshes it with
     * mode 4 and owner's id. The beast is attached and the store opened only when the refresh
     * succeeds.
     */
    public static void showItemStore(Player2 owner, Item2 item, ScreenBuilder parent) {
        Beast beast = (Beast) owner.getParent();
        if (beast == null) {
            beast = new Beast(owner);
        }

        beast.item = item;
        Object[] args = new Object[1];
        args[0] = new Integer(owner.id);
        if (Beast.refreshWith(beast, 4, args)) {
            owner.setParent(beast);
            ScreenBuilder.openStoreWithMode(beast, parent, (byte) 1);
        }
    }

    /**
     * Requests the player's own characters. A negative result byte carries an error string.
     * Otherwise each entry is decoded; entries on sale get status 16 and a price. Two trailing
     * ints are passed on to openInventory.
     */
    public static void refreshSkills() {
        Packet request = new Packet(11039);
        if (PacketFactory.sendAndWait(request)) {
            Packet reply = PacketFactory.getCurrent();
            if (reply != null) {
                byte result = reply.readByte();
                if (result < 0) {
                    ScreenBuilder.createError(reply.readString());
                } else {
                    byte count = reply.readByte();
                    Vector list = new Vector();

                    for (int index = 0; index < count; ++index) {
                        Character entry = new Character();
                        entry.id = reply.readInt();
                        entry.name = reply.readString();
                        entry.bodyType = reply.readByte();
                        entry.sideA = reply.readByte();
                        entry.grade = reply.readByte();
                        entry.level = reply.readByte();
                        entry.flags = reply.readInt();
                        entry.value = reply.readInt();
                        entry.attr = reply.readInt();
                        boolean onSale = reply.readBoolean();
                        if (onSale) {
                            entry.addStatus(16);
                            entry.price = reply.readInt();
                        }

                        entry.view = entry.buildView(false);
                        list.addElement(entry);
                    }

                    int first = reply.readInt();
                    int second = reply.readInt();
                    ScreenBuilder.openInventory(list, first, second);
                }
            }
        }
    }

    /**
     * Action 11190 lists unit for sale: it prompts for a price in the panel's
     * lowerBound..columnIndex range, confirms, and sends the id and price. Action 11191 takes the
     * unit off sale. Cancelling or a failed send returns early; success refreshes the screen list.
     */
    public static void handleSellAction(ScreenBuilder screen, Player2 unit, int action) {
        boolean done = false;
        switch (action) {
            case 11190:
                if (SessionCheck.verifySession()) {
                    if (unit == null) {
                        return;
                    }

                    // Listing requires unit to be a Character, because price is stored on it.
                    Character character = (Character) unit;
                    Panel panel = screen.getViewData();
                    int low = 0;
                    int high = 0;
                    if (panel != null) {
                        low = panel.lowerBound;
                        high = panel.columnIndex;
                    }

                    PromptForm form = PromptForm.buildSingleField(51, "Bán nhân vật ", GameUtil.fillPlaceholder("Nhập giá (Vàng%U): ", low + "~" + high), "", 6, 2);
                    Packet answer = PromptForm.awaitSession(form);
                    if (answer != null) {
                        int askPrice = answer.readInt();
                        byte confirm = ScreenBuilder.askWithType("Bán nhân vật ", GameUtil.fillPlaceholder("Đồng ý bán nhân vật này sao? Giá bán:  %U", askPrice + "KNB"), 3);
                        if (confirm == 20) {
                            return;
                        }

                        Packet request = new Packet(11040);
                        request.writeInt(character.id);
                        request.writeInt(askPrice);
                        if (!PacketFactory.sendAndWait(request)) {
                            return;
                        }

                        character.price = askPrice;
                        character.addStatus(16);
                        done = true;
                    }
                }
                break;
            case 11191:
                if (SessionCheck.verifySession()) {
                    if (unit == null) {
                        return;
                    }

                    byte confirm = ScreenBuilder.askWithType("Hạ nhân vật ", "Bạn đồng ý hạ nhân vật đang bán này xuống chứ? ", 3);
                    if (confirm == 20) {
                        return;
                    }

                    Packet request = new Packet(11041);
                    request.writeInt(unit.id);
                    if (!PacketFactory.sendAndWait(request)) {
                        return;
                    }

                    unit.clearStatus(16);
                    done = true;
                }
                break;
            default:
                break;
        }

        if (done && screen != null) {
            ScreenBuilder.fillList(screen);
        }
    }

    /**
     * One label per rowValues entry: "all" for negative values, otherwise the job name for the
     * value.
     */
    private Vector buildRankNames() {
        Vector names = new Vector();

        for (int index = 0; index < this.rowValues.length; ++index) {
            byte job;
            if ((job = this.rowValue(index)) < 0) {
                names.addElement("Tất cả");
            } else {
                names.addElement(GameTables.jobName(job));
            }
        }

        return names;
    }

    /**
     * Resolves rowIndex against the label list; an out-of-range index gives "".
     */
    public final String getRowName() {
        Vector names = this.buildRankNames();
        return StringUtil.isOutOfRange(this.rowIndex, names) ? "" : (String) names.elementAt(this.rowIndex);
    }

    /**
     * An out-of-range index gives -1, the same value as the "all" entry, so a bad index sends no
     * job filter.
     */
    private byte rowValue(int index) {
        return StringUtil.isOutOfRange(index, this.rowValues) ?
                -1 : this.rowValues[index];
    }

    /**
     * Like buildRankNames, but for colValues, using the no-limit label for -1 and sex names for
     * the rest.
     */
    private Vector buildColNames() {
        Vector names = new Vector();

        for (int index = 0; index < this.colValues.length; ++index) {
            byte sex;
            if ((sex = this.colValue(index)) < 0) {
                names.addElement("Không giới hạn");
            } else {
                names.addElement(GameTables.sexName(sex));
            }
        }

        return names;
    }

    public final String getColName() {
        Vector names = this.buildColNames();
        return StringUtil.isOutOfRange(this.colIndex, names) ?
                "" : (String) names.elementAt(this.colIndex);
    }

    private byte colValue(int index) {
        return StringUtil.isOutOfRange(index, this.colValues) ?
                -1 : this.colValues[index];
    }

    /**
     * In-range indexes return sortNames; others return "sort_" plus the index, for example
     * "sort_7". Calling it after clearTables fails, because sortNames is null.
     */
    public static String getSortName(int index) {
        return index >= 0 && index < sortNames.length ?
                sortNames[index] : "sort_" + index;
    }

    /**
     * Sends the owner's search: always the menuMode byte, then either the text, the int value or
     * the row, column and order bytes, followed by page and size. A negative total gives null.
     * Otherwise the owner's childList is replaced with this page and {list, total} is returned.
     */
    public static Object[] loadSkillList(Character owner, int page, int size) {
        Packet request = new Packet(11042);
        byte row = owner.rowValue(owner.rowIndex);
        byte col = owner.colValue(owner.colIndex);
        byte sort = owner.sortMode;
        int order;
        switch (sort) {
            case 0:
                order = -1;
                break;
            case 1:
                order = 1;
                break;
            case 2:
                order = 2;
                break;
            case 3:
                order = 3;
                break;
            case 4:
                order = 4;
                break;
            default:
                order = -1;
                break;
        }

        request.writeByte(owner.menuMode);
        switch (owner.menuMode) {
            case 2:
                request.writeString(owner.menuText);
                break;
            case 3:
                request.writeInt(owner.menuValue);
                break;
            default:
                request.writeByte(row);
                request.writeByte(col);
                request.writeByte((byte) order);
                break;
        }

        request.writeByte((byte) page);
        request.writeShort((short) size);
        if (!PacketFactory.sendAndWait(request)) {
            return null;
        } else {
            Packet reply = PacketFactory.getCurrent();
            if (reply == null) {
                return null;
            } else {
                short total = reply.readShort();
                if (total < 0) {
                    return null;
                } else {
                    byte count = reply.readByte();
                    // A new Vector is assigned before decoding, so getChild never mixes entries
                    // from two pages.
                    owner.childList = new Vector();

                    for (int index = 0; index < count; ++index) {
                        Character entry = new Character();
                        entry.id = reply.readInt();
                        entry.name = reply.readString();
                        entry.bodyType = reply.readByte();
                        entry.sideA = reply.readByte();
                        entry.grade = reply.readByte();
                        entry.level = reply.readByte();
                        entry.flags = reply.readInt();
                        entry.value = reply.readInt();
                        entry.attr = reply.readInt();
                        entry.price = reply.readInt();
                        entry.listLevel = reply.readInt();
                        entry.view = entry.buildView(false);
                        entry.cachedView = entry.view;
                        owner.childList.addElement(entry);
                    }

                    return new Object[]{owner.childList, new Integer(total)};
                }
            }
        }
    }

    /**
     * Returns the entry at index in the last loaded market page, or null when the page is empty or
     * the index is out of range.
     */
    public final Character getChild(int index) {
        if (this.childList != null && !this.childList.isEmpty()) {
            if (StringUtil.isOutOfRange(index, this.childList)) {
                return null;
            } else {
                return (Character) this.childList.elementAt(index);
            }
        } else {
            return null;
        }
    }

    /**
     * Shows the seller search form and switches menuMode to 2 (text) or 3 (value parsed with the
     * player id). Other modes leave menuMode unchanged. Returns false only when the form is
     * dismissed.
     */
    public final boolean loadRecord() {
        try {
            PromptForm form = PromptForm.createFindSellerForm();
            Packet answer = PromptForm.awaitSession(form);
            if (answer == null) {
                return false;
            }

            byte mode = answer.readByte();
            String input = answer.readString();
            switch (mode) {
                case 2:
                    this.menuMode = 2;
                    this.menuText = input;
                    break;
                case 3:
                    this.menuMode = 3;
                    this.menuValue = GameTables.parseGridCode(input, AccountManager.getPlayerId());
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * Opens the job filter popup with action 38, 20 pixels wider than the longest label, placed
     * just below anchor with a 5 pixel overlap.
     */
    public static void openChild(ScreenBuilder screen, Character owner, Component anchor) {
        Vector names = owner.buildRankNames();
        Vector values = new Vector();
        Vector extras = new Vector();
        String[] items = StringUtil.toArray(names);

        for (int index = 0; index < owner.rowValues.length; ++index) {
            values.addElement(new Integer(owner.rowValues[index]));
            extras.addElement(new Integer(-1));
        }

        ScreenBuilder option;
        Container content;
        if ((option = ScreenBuilder.createOption(items, names, GameUtil.maxWidth(items) + 20, ActionHandler.getInstance(), (byte) 38, screen, -1)) != null
                && (content = option.getContent()) != null && anchor != null) {
            content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
        }
    }

    /**
     * Same as openChild, for the sex filter with action 39.
     */
    public static void openMember(ScreenBuilder screen, Character owner, Component anchor) {
        Vector names = owner.buildColNames();
        Vector values = new Vector();
        Vector extras = new Vector();
        String[] items = StringUtil.toArray(names);

        for (int index = 0; index < owner.colValues.length; ++index) {
            values.addElement(new Integer(owner.colValues[index]));
            extras.addElement(new Integer(-1));
        }

        ScreenBuilder option;
        Container content;
        if ((option = ScreenBuilder.createOption(items, names, GameUtil.maxWidth(items) + 20, ActionHandler.getInstance(), (byte) 39, screen, -1)) != null
                && (content = option.getContent()) != null && anchor != null) {
            content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
        }
    }

    /**
     * Same popup for the sort options with action 40; the loop runs over sortNames and reads
     * sortValues at the same index.
     */
    public static void showSortPicker(ScreenBuilder screen, Character owner, Component anchor) {
        Vector names = new Vector();
        Vector values = new Vector();
        Vector extras = new Vector();

        for (int index = 0; index < sortNames.length; ++index) {
            names.addElement(getSortName(index));
            values.addElement(new Integer(owner.sortValues[index]));
            extras.addElement(new Integer(-1));
        }

        String[] items = StringUtil.toArray(names);
        ScreenBuilder option;
        Container content;
        if ((option = ScreenBuilder.createOption(items, names, GameUtil.maxWidth(items), ActionHandler.getInstance(), (byte) 40, screen, -1)) != null
                && (content = option.getContent()) != null && anchor != null) {
            content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
        }
    }

    /**
     * Buys the market entry at index from the last page. After confirmation, the price is checked
     * against currency 11 and the entry id is sent. The reply's int is stored as the player's new
     * currency 11 balance.
     */
    public final boolean buyItem(int index) {
        if (!SessionCheck.verifySession()) {
            return false;
        } else {
            Character entry = this.getChild(index);
            if (entry == null) {
                return false;
            } else {
                byte answer = ScreenBuilder.askWithType("Mua nhân vật", GameUtil.fillPlaceholder("Bạn đồng ý mua nhân vật này chứ? Giá:  %U", entry.price + Piece.getCurrencyName(11)), 3);
                if (answer == 20) {
                    return false;
                } else {
                    int cost = entry.price;
                    if (!Piece.checkCostDetail(cost, 0, 0, false)) {
                        return false;
                    } else {
                        Packet request = new Packet(11048);
                        request.writeInt(entry.id);
                        if (!PacketFactory.sendAndWait(request)) {
                            return false;
                        } else {
                            Packet reply = PacketFactory.getCurrent();
                            if (reply == null) {
                                return false;
                            } else {
                                int balance = reply.readInt();
                                Player2 player = AccountManager.player;
                                if (player == null) {
                                    return false;
                                } else {
                                    player.setItemValue(11, balance, null);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches data for one view of a character at most once, then opens the matching screen.
     * Actions 1-4 share cache flag 131072, 6 uses 262144 and 9 uses 2097152. Actions 5, 7 and 8
     * request every time.
     */
    public static void applyAction(Piece piece, byte action, Beast beast) {
        if (piece == null) {
            return;
        }
        if (!(piece instanceof Character)) {
            return;
        }
        Character character = (Character) piece;
        boolean needsLoad = true;
        if (action != 1 && action != 2 && action != 3 && action != 4) {
            if (action == 6) {
                if (character.hasExtFlag(262144)) {
                    needsLoad = false;
                }
            } else if (action == 9 && character.hasExtFlag(2097152)) {
                needsLoad = false;
            }
        } else if (character.hasExtFlag(131072)) {
            needsLoad = false;
        }

        if (needsLoad) {
            Packet request = new Packet(11049);
            request.writeInt(character.id);
            request.writeByte(action);
            // Action 5 also sends the use type of the beast's item, or -1 when there is no beast
            // or no item.
            if (action == 5) {
                short useType = -1;
                if (beast != null && beast.item != null) {
                    useType = beast.item.useType;
                }
                request.writeShort(useType);
            }

            if (!PacketFactory.sendAndWait(request)) {
                return;
            }

            Packet reply = PacketFactory.getCurrent();
            if (reply == null) {
                return;
            }

            switch (action) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    // The unit state, item list and card list are read in that order, matching the
                    // reply.
                    PacketFactory.readUnitState(reply, character);
                    Vector items = PacketFactory.readItemList(reply);
                    // For actions 1-4 the inventory is created when the character had none; the
                    // decoded items always replace its items, as in action 6.
                    if (character.inventory == null) {
                        character.inventory = new Inventory(character);
                    }
                    character.inventory.setItems(items);
                    character.skillSet = PacketFactory.readCardList(reply, true);
                    character.setExtFlag(true, 131072);
                    break;
                }
                case 5:
                    if (beast == null) {
                        beast = new Beast(character);
                    }
                    // Ext flag 32 on the beast keeps it from decoding a second reply into the same
                    // beast.
                    if (!beast.hasExtFlag(32)) {
                        beast.setExtFlag(true, 32);
                        Beast.decode(reply, beast);
                        if (beast != null) {
                            beast.syncView();
                        }
                    }
                    ScreenBuilder.openStoreWithMode(beast, null, (byte) 3);
                    break;
                case 6: {
                    character.techLevel = reply.readByte();
                    Vector items = PacketFactory.readItemList(reply);
                    if (character.inventory == null) {
                        character.inventory = new Inventory(character);
                    }

                    character.inventory.setItems(items);
                    character.setExtFlag(true, 262144);
                    break;
                }
                case 7: {
                    Profile profile = Profile.read(reply);
                    profile.verified = true;
                    ScreenBuilder.openNotice(profile);
                    break;
                }
                case 8: {
                    character.buildValue = reply.readInt();
                    character.tier = reply.readByte();
                    character.greeting = reply.readInt();
                    Nation nation = new Nation(-1);
                    Nation.readInto(nation, reply);
                    nation.leader = character;
                    ScreenBuilder.openNation(nation, (byte) 2);
                    break;
                }
                case 9: {
                    // The leading byte of the action 9 reply is read and dropped, so that the item
                    // list starts at the right position.
                    reply.readByte();
                    Vector items = PacketFactory.readItemList(reply);
                    if (character.inventory == null) {
                        character.inventory = new Inventory(character);
                    }

                    character.inventory.setItems(items);
                    character.setExtFlag(true, 2097152);
                    break;
                }
                default:
                    break;
            }
        }

        // The second switch runs whether or not data was fetched. For actions 1, 3 and 6, the
        // fall-through break happens only when the screen fails to open. A child component is
        // hidden in the bag or storage view.
        switch (action) {
            case 1:
            case 3: {
                ScreenBuilder bag;
                if ((bag = ScreenBuilder.openBag(character, -1)) != null) {
                    Component child;
                    if ((child = bag.getChildById(34)) != null) {
                        child.setVisible(false);
                    }
                    return;
                }
                break;
            }
            case 2:
                ScreenBuilder.createWarning(character, 0);
                return;
            case 4:
                ScreenBuilder.openHire(character, (byte) 4);
                return;
            case 6: {
                ScreenBuilder storage;
                if ((storage = ScreenBuilder.openStorage((byte) 3, character)) != null) {
                    Component child;
                    if ((child = storage.getChildById(38)) != null) {
                        child.setVisible(false);
                    }
                    return;
                }
                break;
            }
            case 9: {
                ScreenBuilder storage;
                Component child;
                if ((storage = ScreenBuilder.openStorage((byte) 5, character)) != null
                        && (child = storage.getChildById(38)) != null) {
                    child.setVisible(false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the mode 15 action menu for the market entry at index, when it exists.
     */
    public static void openChildScreen(ScreenBuilder screen, Character owner, int index) {
        if (owner == null) {
            return;
        }
        Character entry = owner.getChild(index);
        if (entry != null) {
            showMenu(screen, entry, 15);
        }
    }

    /**
     * Requests VIP offers. A negative result shows the error string. Result 1 adds extra text and
     * one close entry. Otherwise the offers follow, each stored as the code int[]{offerId, cost,
     * currency}, which confirmCharge reads back.
     */
    public static void showVipInfo(Item2 card, ScreenBuilder screen) {
        Player2 player = AccountManager.player;
        if (player != null) {
            Packet request = new Packet(11053);
            if (PacketFactory.sendAndWait(request)) {
                Packet reply = PacketFactory.getCurrent();
                if (reply != null) {
                    byte result = reply.readByte();
                    Vector labels = new Vector();
                    Vector codes = new Vector();
                    String vip = "VIP";
                    String message = GameUtil.formatArgs("Đặc quyền %U đã hết hạn, duy trì đặc quyền %U, có thể tiếp tục hưởng đặc quyền %U! Đặc quyền %U có tác dụng với /c00ff00mọi nhân vật trong tài khoản/p.", new String[]{vip, vip, vip, vip});
                    String extra = "";
                    if (result < 0) {
                        ScreenBuilder.createError(reply.readString());
                        return;
                    }

                    if (result == 1) {
                        extra = "\n" + reply.readString();
                        StringUtil.addEntry(labels, GameStrings.getText(23), codes, -1);
                    } else {
                        short count;
                        if ((count = reply.readShort()) > 0) {
                            for (int index = 0; index < count; ++index) {
                                short offerId = reply.readShort();
                                String label = reply.readString();
                                byte currency = reply.readByte();
                                int cost = reply.readInt();
                                int[] offer = new int[]{offerId, cost, currency};
                                labels.addElement(label);
                                codes.addElement(offer);
                            }
                        }

                        StringUtil.addEntry(labels, GameStrings.getText(4), codes, -1);
                    }

                    // For a VIP player, the card in slot 17 is used when card is null; a future
                    // expireTime changes the message to show the remaining time.
                    if (player.vipLevel > 0) {
                        if (card == null) {
                            card = player.inventory.findBySlot(17);
                        }

                        if (card != null) {
                            long expireTime = card.expireTime;
                            long left;
                            if ((left = expireTime - System.currentTimeMillis()) > 0L) {
                                message = GameUtil.formatArgs("Đặc quyền %U còn lại:  %U, chọn duy trì có thể kéo dài %U ngày dùng.", new String[]{vip, formatMinutes(left), vip});
                            }
                        }
                    } else {
                        message = GameUtil.formatArgs("Trở thành %U có thể kích hoạt %U tinh linh và hưởng đặc quyền riêng. Đặc quyền %U có tác dụng với /c00ff00mọi nhân vật trong tài khoản/p.", new String[]{vip, vip, vip});
                    }

                    // Dialog action 33 is the one whose chosen offer code reaches confirmCharge.
                    ScreenBuilder.openSelectDialog(message + extra, StringUtil.toArray(labels), codes, ActionHandler.getInstance(), (byte) 33, screen);
                }
            }
        }
    }

    /**
     * Charges a VIP offer given as {offerId, cost, currency}. Currencies 11, 12 and 13 put cost in
     * the first, second or third slot of checkCostDetail; other currencies are not checked. After
     * the server confirms, the reply updates the card in slot 17, details, balance and VIP level.
     */
    public static void confirmCharge(ScreenBuilder screen, int[] offer) {
        Player2 player = AccountManager.player;
        if (player != null && screen != null) {
            if (!SessionCheck.verifySession()) {
                return;
            }

            byte answer = ScreenBuilder.askWithType(GameStrings.getText(15), GameUtil.fillPlaceholder("Tiếp tục thao tác bạn cần chi %U, đồng ý không?", ColorText.colorize(Piece.getCurrencyName(offer[2]) + offer[1], 16711680)), 3);
            if (answer == 20) {
                return;
            }

            switch (offer[2]) {
                case 11:
                    if (!Piece.checkCostDetail(offer[1], 0, 0, false)) {
                        return;
                    }
                    break;
                case 12:
                    if (!Piece.checkCostDetail(0, offer[1], 0, false)) {
                        return;
                    }
                    break;
                case 13:
                    if (!Piece.checkCostDetail(0, 0, offer[1], false)) {
                        return;
                    }
                    break;
                default:
                    break;
            }

            // The VIP level is captured before the request, so the closing message can tell
            // renewal from first activation.
            byte previousVip = player.vipLevel;
            Packet request = new Packet(11054);
            request.writeShort((short) offer[0]);
            if (!PacketFactory.sendAndWait(request)) {
                return;
            }

            Packet reply = PacketFactory.getCurrent();
            if (reply == null) {
                return;
            }

            // Reply order: currency byte, balance int, new VIP byte, duration long, card item,
            // detail block, extra block.
            byte currency = reply.readByte();
            int balance = reply.readInt();
            byte newVip = reply.readByte();
            long duration;
            if ((duration = reply.readLong()) > 0L) {
                formatMinutes(duration);
            }

            Item2 card = Item2.decodeNew(reply);
            player.readDetail(reply);
            player.readExtra(reply);
            player.inventory.place(card, (short) 17);
            player.setItemValue(currency, balance, null);
            player.vipLevel = newVip;
            // A positive duration also sets status 1024.
            if (duration > 0L) {
                player.addStatus(1024);
            }

            player.syncView();
            ScreenBuilder parent;
            // Refreshes the parent screen and its parent's contact binding when there is a parent;
            // otherwise it refreshes screen 2 when it is open.
            if ((parent = screen.getParent()) != null) {
                parent.show();
                if (player.inventory != null) {
                    ScreenBuilder.bindContact(parent.getParent(), (Object) player, false);
                }
            } else {
                ScreenBuilder found;
                if ((found = ScreenBuilder.find(2)) != null) {
                    ScreenBuilder.bindContact(found, (Object) AccountManager.player, false);
                }
            }

            if (previousVip > 0) {
                ScreenBuilder.createError("Duy trì thành công:  Bạn đã thành công duy trì đặc quyền VIP! Có tác dụng với /c00ff00mọi nhân vật/p trong tài khoản đặc quyền VIP.");
                return;
            }

            ScreenBuilder.createError("Kích hoạt thành công:  Bạn đã kích hoạt thành công VIP, nhận được đặc quyền VIP!");
        }
    }

    /**
     * Converts milliseconds to minutes rounded up and formats them, or returns "" for zero or
     * negative input. Example: 60,001 ms gives 2 minutes and 120,000 ms gives exactly 2.
     */
    public static String formatMinutes(long millis) {
        String text = "";
        if (millis > 0L) {
            int minutes = (int) (millis / 60000L);
            if (millis % 60000L != 0L) {
                ++minutes;
            }

            text = GameUtil.formatDuration(minutes, true);
        }

        return text;
    }

    /**
     * Requests the VIP title and item list. An item whose decode throws is left out, and the loop
     * moves on; baseStat copies durability for each added item.
     */
    public static void showVipStatus() {
        Packet request = new Packet(11055);
        if (PacketFactory.sendAndWait(request)) {
            Packet reply = PacketFactory.getCurrent();
            if (reply != null) {
                String title = reply.readString();
                byte count = reply.readByte();
                VipInfo info = new VipInfo();
                info.title = title;
                info.items = new Vector();

                for (int index = 0; index < count; ++index) {
                    Item2 item = new Item2();

                    try {
                        Item2.decodeDetail(item, reply);
                        info.items.addElement(item);
                        item.baseStat = item.durability;
                    } catch (Exception ignored) {
                    }
                }

                ScreenBuilder.showVipList(info);
            }
        }
    }

    /**
     * Starts or continues the quiz. The mode flags are saved for submitAnswer. When vipRequired is
     * set, it needs an inventory and a card in slot 17, and returns silently without them.
     */
    public static void updateQuiz(boolean vipRequired, boolean extraRound) {
        answerFlag = vipRequired;
        answerFlag2 = extraRound;
        Player2 player = AccountManager.player;
        if (player != null) {
            if (vipRequired) {
                if (player.inventory == null) {
                    return;
                }

                Item2 card = player.inventory.findBySlot(17);
                if (card == null) {
                    return;
                }

                String vip = "VIP";
                String message = GameUtil.formatArgs("Bạn vẫn chưa là %U, không thể tham gia trả lời %U. Có mở đặc quyền VIP không?", new String[]{vip, vip, vip});
                long left = card.expireTime - System.currentTimeMillis();
                if (player.vipLevel > 0 && left <= 0L) {
                    message = GameUtil.formatArgs("Đặc quyền %U đã hết hạn, sau khi duy trì có thể tiếp tục hưởng đặc quyền %U! Có duy trì %U không?", new String[]{vip, vip, vip});
                }

                // An expired card outside extra rounds asks whether to open VIP. Any answer other
                // than 20 opens the offers and stops; 20 continues and requests a question anyway.
                if (left <= 0L && !extraRound) {
                    byte answer = ScreenBuilder.askWithType(GameStrings.getText(15), message, 3);
                    if (answer != 20) {
                        showVipInfo(card, null);
                        return;
                    }
                }
            }

            // An extra round with no rounds left shows the server's done text instead of
            // requesting a question.
            if (extraRound && player.rounds <= 0) {
                showQuizDone();
            } else {
                Packet request = new Packet(11056);
                request.writeBoolean(vipRequired);
                request.writeBoolean(extraRound);
                if (PacketFactory.sendAndWait(request)) {
                    Packet reply = PacketFactory.getCurrent();
                    if (reply != null) {
                        byte remaining = reply.readByte();
                        if (remaining <= 0) {
                            ScreenBuilder.createInfo(GameStrings.getText(15), "Bạn đã trả lời hết mọi câu hỏi ngày hôm nay, mai hãy tới.");
                        } else {
                            StringBuffer buffer = new StringBuffer("Hãy chọn đáp án đúng: \n");
                            // The question id is kept in pendingAnswer for the next submitAnswer
                            // call.
                            pendingAnswer = reply.readShort();
                            String question = reply.readString();
                            buffer.append(question + "\n");
                            byte optionCount = reply.readByte();
                            Vector labels = new Vector();
                            Vector codes = new Vector();
                            if (optionCount > 0) {
                                for (int index = 0; index < optionCount; ++index) {
                                    byte optionId = reply.readByte();
                                    String option = reply.readString();
                                    buffer.append(optionId);
                                    buffer.append("、");
                                    buffer.append(option);
                                    buffer.append("\n");
                                    // Each option code is its option id, so the option chosen in
                                    // dialog action 34 gives submitAnswer that id.
                                    StringUtil.addEntry(labels, option, codes, optionId);
                                }
                            }

                            StringUtil.addEntry(labels, GameStrings.getText(4), codes, -1);
                            buffer.append(GameUtil.fillPlaceholder("Hôm nay bạn còn %U lần trả lời", remaining + ""));
                            ScreenBuilder.openSelectDialog(buffer.toString(), StringUtil.toArray(labels), codes, ActionHandler.getInstance(), (byte) 34, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the pending question id, the chosen option and the saved flags. The reply gives
     * remaining tries, correctness, the correct count and, when correct, an all-correct flag and a
     * reward description. It then calls updateQuiz with the same flags to show the next question.
     */
    public static void submitAnswer(int option) {
        Player2 player = AccountManager.player;
        if (player != null) {
            Packet request = new Packet(11057);
            request.writeShort(pendingAnswer);
            request.writeByte((byte) option);
            request.writeBoolean(answerFlag);
            request.writeBoolean(answerFlag2);
            if (PacketFactory.sendAndWait(request)) {
                Packet reply = PacketFactory.getCurrent();
                if (reply != null) {
                    byte remaining = reply.readByte();
                    boolean correct = reply.readBoolean();
                    short correctCount = reply.readShort();
                    boolean allCorrect = false;
                    StringBuffer buffer = new StringBuffer();
                    if (correct) {
                        allCorrect = reply.readBoolean();
                        buffer.append(GameUtil.fillPlaceholder("Đúng rồi! \nNhận được %U\n", PacketFactory.describeCharacter(player, 0, reply, false)));
                    } else {
                        buffer.append("Sai rồi! \n");
                    }

                    if (correctCount > 0) {
                        buffer.append(GameUtil.fillPlaceholder("Đã trả lời đúng /c00ff00%U/p câu", correctCount + "") + "\n");
                    }

                    if (remaining > 0) {
                        buffer.append(GameUtil.fillPlaceholder("Hôm nay bạn còn %U lần trả lời", remaining + ""));
                    } else {
                        buffer.append("Bạn đã trả lời hết mọi câu hỏi ngày hôm nay, mai hãy tới.");
                    }

                    ScreenBuilder.createInfo(GameStrings.getText(15), buffer.toString());
                    if (allCorrect) {
                        ScreenBuilder.createInfo(GameStrings.getText(15), "Chúc mừng bạn trả lời đúng mọi câu hỏi, phần thưởng thêm sẽ được phát qua thư.");
                    }

                    updateQuiz(answerFlag, answerFlag2);
                }
            }
        }
    }

    /**
     * Requests and shows the server's text for the end of the quiz.
     */
    public static void showQuizDone() {
        Packet request = new Packet(11080);
        if (PacketFactory.sendAndWait(request)) {
            Packet reply = PacketFactory.getCurrent();
            if (reply != null) {
                ScreenBuilder.createError(reply.readString());
            }
        }
    }

    /**
     * Like getRowName, but uses rowIndexB for the member list.
     */
    public final String getRowNameB() {
        Vector names = this.buildRankNames();
        return StringUtil.isOutOfRange(this.rowIndexB, names) ?
                "" : (String) names.elementAt(this.rowIndexB);
    }

    /**
     * Labels the colValuesB entries by position from rowNamesB, falling back to string 174 past
     * its end; it fails when rowNamesB is null after clearTables.
     */
    private Vector buildColNamesB() {
        Vector names = new Vector();

        for (int index = 0; index < this.colValuesB.length; ++index) {
            byte nameIndex = (byte) index;
            names.addElement(nameIndex >= 0 && nameIndex < rowNamesB.length ? rowNamesB[nameIndex] : GameStrings.getText(174));
        }

        return names;
    }

    /**
     * Resolves colIndexB against buildColNamesB, giving "" when out of range.
     */
    public final String getColNameB() {
        Vector names = this.buildColNamesB();
        return StringUtil.isOutOfRange(this.colIndexB, names) ?
                "" : (String) names.elementAt(this.colIndexB);
    }

    /**
     * Sends type (colValuesB at colIndexB, or -1 when out of range), job, page and size. A
     * negative total shows the error string and gives null. Otherwise memberList is replaced with
     * the decoded page and {list, total} is returned.
     */
    public static Object[] loadMemberBatch(Character owner, int page, int size) {
        Packet request = new Packet(11062);
        byte typeIndex = owner.colIndexB;
        byte type;
        if (StringUtil.isOutOfRange(typeIndex, owner.colValuesB)) {
            type = -1;
        } else {
            type = owner.colValuesB[typeIndex];
        }

        byte job = owner.rowValue(owner.rowIndexB);
        request.writeByte(type);
        request.writeByte(job);
        request.writeByte((byte) page);
        request.writeShort((short) size);
        if (!PacketFactory.sendAndWait(request)) {
            return null;
        } else {
            Packet reply = PacketFactory.getCurrent();
            if (reply == null) {
                return null;
            } else {
                short total = reply.readShort();
                if (total < 0) {
                    ScreenBuilder.createError(reply.readString());
                    return null;
                } else {
                    byte count = reply.readByte();
                    owner.memberList = new Vector();

                    for (int index = 0; index < count; ++index) {
                        Character entry = new Character();
                        entry.id = reply.readInt();
                        entry.name = reply.readString();
                        entry.listFlags = reply.readByte();
                        entry.grade = reply.readByte();
                        entry.memberNote = reply.readString();
                        entry.level = reply.readByte();
                        entry.vipLevel = reply.readByte();
                        boolean online = reply.readBoolean();
                        if (online) {
                            entry.addStatus(1);
                        }

                        owner.memberList.addElement(entry);
                    }

                    return new Object[]{owner.memberList, new Integer(total)};
                }
            }
        }
    }

    /**
     * Returns the entry at index in the last loaded member page, or null when the page is empty or
     * the index is out of range.
     */
    public final Character getMember(int index) {
        if (this.memberList != null && !this.memberList.isEmpty()) {
            if (StringUtil.isOutOfRange(index, this.memberList)) {
                return null;
            } else {
                return (Character) this.memberList.elementAt(index);
            }
        } else {
            return null;
        }
    }

    /**
     * Job filter popup for the member list with action 44, placed under anchor like openChild.
     */
    public static void showMemberPicker(ScreenBuilder screen, Character owner, Component anchor) {
        Vector names = owner.buildRankNames();
        Vector values = new Vector();
        Vector extras = new Vector();
        String[] items = StringUtil.toArray(names);

        for (int index = 0; index < owner.rowValues.length; ++index) {
            values.addElement(new Integer(owner.rowValues[index]));
            extras.addElement(new Integer(-1));
        }

        ScreenBuilder option;
        Container content;
        if ((option = ScreenBuilder.createOption(items, names, GameUtil.maxWidth(items) + 20, ActionHandler.getInstance(), (byte) 44, screen, -1)) != null
                && (content = option.getContent()) != null && anchor != null) {
            content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
        }
    }

    /**
     * Member type popup with action 45, labelled from buildColNamesB and placed under anchor.
     */
    public static void showTypePicker(ScreenBuilder screen, Character owner, Component anchor) {
        Vector names = owner.buildColNamesB();
        Vector values = new Vector();
        Vector extras = new Vector();
        String[] items = StringUtil.toArray(names);

        for (int index = 0; index < owner.colValuesB.length; ++index) {
            values.addElement(new Integer(owner.colValuesB[index]));
            extras.addElement(new Integer(-1));
        }

        ScreenBuilder option;
        Container content;
        if ((option = ScreenBuilder.createOption(items, names, GameUtil.maxWidth(items) + 20, ActionHandler.getInstance(), (byte) 45, screen, -1)) != null
                && (content = option.getContent()) != null && anchor != null) {
            content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
        }
    }

    /**
     * Shows mentorship information. Players at level 40 or above see the long text and the
     * register entry 11304; lower levels see the shorter text and only the close entry. The dialog
     * uses action 35.
     */
    public static void showTeamNamer(ScreenBuilder screen) {
        Piece player = AccountManager.player;
        if (player != null) {
            Vector labels = new Vector();
            Vector codes = new Vector();
            String text = "Bạn có thể nhận người chơi dưới Lv 40 làm đệ tử, tối đa cùng lúc có thể nhận 5 đệ tử:  \n1, sau khi nhập thông báo thu đồ có thể tới Bảng Sư Đồ treo tên thu đồ, hệ thống sẽ bảo lưu giúp trong 48 giờ. Những người chơi khác có thể vào Bảng Sư Đồ để bái bạn làm sư.\n2, Thông báo thu đồ có thể chủ động hủy.\n3, Chỉ cần đệ tử nhập môn đủ 3 ngày hoặc đủ Lv 40 tự động xuất sư, mi sẽ nhận được phần thưởng 5% Kim Diệp mà đệ tử nạp.\n4, Dịch chuyển giữa sư đồ không cần đá dịch chuyển.\n5, Có thể tham gia các phó bản thiết kế cho sư đồ.";
            if (player.level >= 40) {
                StringUtil.addEntry(labels, "Đăng tên thu đồ", codes, 11304);
            } else {
                text = "1, Cùng sư phụ đồng thời online, bạn có thể nhận được 1.1 lần exp.\n2, Dịch chuyển giữa sư đồ không cần đá dịch chuyển.\n3, Có thể tham gia các phó bản thiết kế cho sư đồ.\n4, Trở thành đệ tử nhập môn của sư phụ, chỉ cần mi nạp thẻ, sư phụ sẽ nhận được 5% Kim Diệp nạp thẻ. (Cần nhập sư đủ 3 ngày hoặc đạt cấp 40 xuất sư)";
            }

            StringUtil.addEntry(labels, GameStrings.getText(4), codes, -1);
            ScreenBuilder.openSelectDialog(text, StringUtil.toArray(labels), codes, ActionHandler.getInstance(), (byte) 35, screen);
        }
    }

    /**
     * Handles only code 11304 with a screen. It prompts for a declaration and sends it; after
     * success it reloads the panel, when there is one, and refreshes the screen.
     */
    public static void registerMentor(ScreenBuilder screen, int action) {
        if (screen != null && action == 11304) {
            if (!SessionCheck.verifySession()) {
                return;
            }

            PromptForm form = PromptForm.buildSingleField(59, "Ta muốn thu đồ", "Hãy nhập tuyên ngôn thu đồ: ", "", 100, 0);
            Packet answer = PromptForm.awaitSession(form);
            if (answer == null) {
                return;
            }

            String declaration = answer.readString();
            Packet request = new Packet(11060);
            request.writeString(declaration);
            if (!PacketFactory.sendAndWait(request)) {
                return;
            }

            ScreenBuilder.createError("Đăng tên thành công");
            Panel panel = screen.getViewData();
            if (panel == null) {
                return;
            }

            panel.reload();
            ScreenBuilder.refresh(screen, false);
        }
    }

    /**
     * Opens the mode 16 menu for the member at index and passes that member's note to the dialog.
     */
    public static void openMemberChild(ScreenBuilder screen, Character owner, int index) {
        if (owner == null) {
            return;
        }
        Character member = owner.getMember(index);
        if (member != null) {
            showNamedMenu(screen, member, 16, member.memberNote);
        }
    }

    /**
     * Prompts for a note and sends it followed by the target id. A negative result shows the error
     * string. Otherwise the panel of screen 60 is reloaded when that screen is open.
     */
    public static void editNote(Piece target) {
        if (target == null) {
            return;
        }
        PromptForm form = PromptForm.createFriendNoteForm();
        Packet answer = PromptForm.awaitSession(form);
        if (answer == null) {
            return;
        }

        String note = answer.readString();
        Packet request = new Packet(13548);
        request.writeString(note);
        request.writeInt(target.id);
        if (PacketFactory.sendAndWait(request)) {
            Packet reply = PacketFactory.getCurrent();
            if (reply != null) {
                byte result;
                if ((result = reply.readByte()) < 0) {
                    ScreenBuilder.createError(reply.readString());
                } else {
                    ScreenBuilder found;
                    Panel panel;
                    if ((found = ScreenBuilder.find(60)) != null && (panel = found.getViewData()) != null) {
                        panel.reload();
                    }

                    ScreenBuilder.createError("sửa ghi chú thành công");
                }
            }
        }
    }

    /**
     * Fills the label tables and resets the quiz state; the static block calls it at class load,
     * and it must run again after clearTables before the pickers or getSortName are used.
     */
    public static void initTables() {
        sortNames = new String[]{"Không giới hạn", "Cấp từ thấp tới cao", "Cấp từ cao tới thấp", "Giá thấp tới cao", "Giá cao tới thấp"};
        pendingAnswer = 0;
        answerFlag = false;
        answerFlag2 = false;
        rowNamesB = new String[]{GameStrings.getText(174), "Offline", "Tất cả"};
    }

    /**
     * Releases the label tables and resets the quiz state; after this, getSortName, showSortPicker
     * and buildColNamesB fail until initTables runs again.
     */
    public static void clearTables() {
        sortNames = null;
        pendingAnswer = 0;
        answerFlag = false;
        answerFlag2 = false;
        rowNamesB = null;
    }
}

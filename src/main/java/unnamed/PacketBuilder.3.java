/*
 * Decodes server reply packets into client state. Each handler reads fields from a Packet in a
 * fixed order and writes them into shared static state: AccountManager, GameCanvas, ItemGroup, the
 * player Fighter and the current Battle. Several handlers end by calling setRequest with the
 * packet's type or a fixed code. The read order is the wire layout, so a skipped or extra read
 * shifts every later field. handleStatus and handleRoomUpdate chain into appendStats, handleBuff
 * and buildDescription, which keep reading from the same packet. buildDescription updates the bag
 * and also leaves its text on the packet through setText, where callers read it back with getText.
 */
package unnamed;
import java.util.Vector;

public final class PacketBuilder {

    /**
     * Set from the string read in a successful login reply in handleLogin.
     */
    public static String title;

    public static byte flagB;

    public static byte flagD;
    public static byte gameFlags;

    private static byte flagQ;

    private static byte flagR;
    public static boolean active;
    private static byte flagS;

    private static int connectionType;
    public static int countK;
    private static int countU;
    private static Packet pendingPacket;
    private static byte flagY;
    private static byte flagZ;
    private static long lastUpdate;

    /**
     * Holds queued Packet objects; isBlocking scans it in index order and skips null entries.
     */
    private static Vector deferredQueue;

    // true if a queued packet has the given type or one of the fixed types below
    private static final boolean isBlocking(short type, boolean flag) {
        // Returns at the first match in queue order. A queued packet of type 5 also counts as a
        // match, and an empty queue gives false.
        for (int i = 0; i < deferredQueue.size(); ++i) {
            Packet packet;
            if ((packet = (Packet) deferredQueue.elementAt(i)) != null) {
                short kind;
                if ((kind = packet.getType()) == type ||
                        kind == 12504 || kind == 14508 || kind == 15039 ||
                        kind == 14518 || kind == 14525 || kind == 14540 ||
                        kind == 14547 || kind == 12512 || kind == 10503) {
                    return true;
                }
                if (kind == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final void handleMessage(Packet packet) {
        // Passes the packet on without reading it, keyed by the packet's own type.
        setRequest(packet.getType(), packet);
    }

    private static final void handleMessageChecked(Packet packet) {
        byte result;
        // A negative status byte means failure: the following string goes to an info window and
        // setRequest is not called, so this reply is not passed on.
        if ((result = packet.readByte()) < 0) {
            WindowManager.createInfoWindow(packet.readString());
            return;
        }
        setRequest(packet.getType(), packet);
    }

    private static final void handleDialog(Packet packet) {
        byte result;
        // Status 1 carries a text and a notice, and the notice is kept only if the timed message
        // returns 10. Statuses 1 and 2 both return before the account list is read, so only other
        // status values reach setRequest(5000).
        if ((result = packet.readByte()) == 1) {
            String text = packet.readString();
            String title2 = packet.readString();
            byte choice;
            if ((choice = WindowManager.showMessageTimed(TextRes.get(15), text, 3)) == 10) {
                GameCanvas.setPendingNotice(title2);
            }
            return;
        }
        if (result == 2) {
            WindowManager.createHelpWindow(packet.readString());
            return;
        }
        byte result1;
        // For any other status a second byte follows. When it is 1, a boolean picks between a
        // timed message with a notice and a plain help window.
        if ((result1 = packet.readByte()) == 1) {
            boolean flag;
            if (flag = packet.readBoolean()) {
                String text = packet.readString();
                String title2 = packet.readString();
                String notice = packet.readString();
                byte choice;
                if ((choice = WindowManager.showMessageTimed(text, title2, 3)) == 10) {
                    GameCanvas.setPendingNotice(notice);
                }
            } else {
                String text;
                WindowManager.createHelpWindow(text = packet.readString());
            }
        }
        // Each account entry is three strings stored as a String[3]. A count of zero or less reads
        // no entries and sets AccountManager.list to null rather than to an empty Vector.
        byte count = packet.readByte();
        Vector list = new Vector<>();
        for (int i = 0; i < count; ++i) {
            String a = packet.readString();
            String b = packet.readString();
            String c = packet.readString();
            list.addElement(new String[]{a, b, c});
        }
        String text;
        // A non-empty label is saved at once; an empty one leaves the saved label as it was.
        if (!TextUtil.isEmpty(text = packet.readString())) {
            SaveData.label = text;
            SaveData.save();
        }
        if (list.size() > 0) {
            AccountManager.list = list;
        } else {
            AccountManager.list = null;
        }
        setRequest(5000, packet);
    }

    private static final void handleLogin(Packet packet) {
        byte result;
        // Any non-zero result shows the error string in a named window and stops there, without
        // setRequest.
        if ((result = packet.readByte()) != 0) {
            WindowManager.createNamedWindow(TextRes.get(14), packet.readString(), true);
            return;
        }
        AccountManager.timestamp = packet.readLong();
        AccountManager.cachedType = packet.readInt();
        title = packet.readString();
        // The mode field is optional at the end of the packet. If reading it throws, the earlier
        // mode stays and the login still reaches setRequest(5002).
        try {
            AccountManager.mode = packet.readInt();
        } catch (Exception ignored) {
        }
        setRequest(5002, packet);
    }

    private static final void handleItemList(Packet packet) {
        byte count = packet.readByte();
        // A fresh Vector replaces the old list before decoding, so a reply with zero groups leaves
        // an empty list. Each group is followed by its own child count.
        ItemGroup.allItems = new Vector<>();
        for (int i = 0; i < count; ++i) {
            ItemGroup item = ItemGroup.readItem(packet);
            byte childCount = packet.readByte();
            for (int j = 0; j < childCount; ++j) {
                item.addChild(ItemGroup.readEntry(packet));
            }
            ItemGroup.allItems.addElement(item);
        }
        setRequest(5007, packet);
    }

    private static final void handleSkillList(Packet packet) {
        byte count = packet.readByte();
        // The character list is replaced, not merged, before the entries are decoded with
        // readCharacter.
        GameCanvas.items = new Vector<>();
        for (int i = 0; i < count; ++i) {
            CharacterEntry character = readCharacter(packet);
            GameCanvas.items.addElement(character);
        }
        setRequest(10001, packet);
    }

    private static final void handleMonsterPositions(Packet packet) {
        short total = packet.readShort();
        // In state 31 every unlocked unit jumps straight to its reported tile.
        int sideFlag = GameCanvas.state == 31 ? 1 : 0;
        int playerId = AccountManager.getPlayerId();
        int moved = 0;
        // Each record is id, x, y and status. The local player's own record is read but ignored,
        // and ids with no known unit are skipped.
        for (int i = 0; i < total; ++i) {
            int id = packet.readInt();
            byte x = packet.readByte();
            byte y = packet.readByte();
            byte kind = packet.readByte();
            MapActor unit;
            if (id != playerId && (unit = AccountManager.getPlayerById(id)) != null) {
                unit.setStatus(kind);
                // The status is set even on locked units; only the movement below is skipped for
                // them.
                if (!unit.isLocked()) {
                    // far or numerous units jump to their place, the others walk there
                    if (moved >= 5) {
                        unit.setPosition(x, y);
                    } else if (sideFlag != 0) {
                        unit.setPosition(x, y);
                    } else if (!MapActor.isGrouped(AccountManager.player, unit) && (Math.abs(unit.getTileX() - x) > 6
                            || Math.abs(unit.getTileY() - y) > 6)) {
                        unit.setPosition(x, y);
                    } else {
                        ++moved;
                        unit.addMove(Command.moveTo(id, x, y));
                    }
                }
            }
        }
    }

    private static final void handleSetStrings(Packet packet) {
        byte count = packet.readByte();
        Fighter player = AccountManager.player;
        // Every key/value pair is read even with no player or an unknown key, so the packet stays
        // aligned. Keys other than 66, 67 and 69 are dropped.
        for (int i = 0; i < count; ++i) {
            short key = packet.readShort();
            String value = packet.readString();
            if (player != null) {
                String text = value;
                short code = key;
                Fighter target = player;
                switch (code) {
                    case 66:
                        target.nickname = text;
                        break;
                    case 67:
                        target.groupName = text;
                        break;
                    case 69:
                        target.signature = text;
                        break;
                }
            }
        }
    }

    private static final void handleSetStats(Packet packet) {
        byte count = packet.readByte();
        Fighter player = AccountManager.player;
        // Pairs are read even when there is no player, so the cursor still ends after the last
        // pair.
        for (int i = 0; i < count; ++i) {
            short key = packet.readShort();
            int value = packet.readInt();
            if (player != null) {
                player.setStat(key, value);
            }
        }
    }

    public static void showInfo(Packet packet) {
        // Mode -1 is neither 0 nor 2, so only header lines and amounts are built; the text is left
        // on the packet.
        buildDescription(packet, -1);
    }

    public static String buildDescription(Packet packet, int mode) {
        Fighter player;
        // With no player or no bag it returns an empty string before reading anything, so the item
        // entries stay unread in the packet.
        if ((player = AccountManager.player) == null) {
            return "";
        }
        Bag inventory;
        if ((inventory = player.bag) == null) {
            return "";
        }
        byte count = packet.readByte();
        ItemCard card = null;
        int index = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; ++i) {
            // Kind 1 decodes a new card and adds it to the bag. Kind 2 picks an existing bag slot
            // by its unsigned byte index and raises that card's rank by amount. Any other kind
            // reads nothing more and reuses the card from the previous entry.
            byte kind = packet.readByte();
            byte amount = packet.readByte();
            if (kind == 1) {
                byte skip = packet.readByte();
                index = 0;
                card = ItemCard.decodeNew(packet);
                player.bag.addItem(card, (short) amount);
            } else if (kind == 2) {
                int skip = packet.readInt();
                index = 0;
                if ((card = inventory.getItemAt(packet.readByte() & 255)) != null) {
                    card.rank += amount;
                }
            }
            // Only positive amounts produce a line. For example, kind 2 with amount 3 adds 3 to
            // the rank, then writes the header, the separator text and 3.
            if (amount > 0 && card != null) {
                boolean wide = true;
                // Screens at most 320 pixels in both directions get the narrow header; 320x480
                // still counts as wide.
                if (GameCanvas.screenWidth <= 320 && GameCanvas.screenHeight <= 320) {
                    wide = false;
                }
                buffer.append(card.getHeaderLine(wide)).append(TextRes.get(64)).append(amount);
                // Mode 0 adds the player's item info for the card, and mode 2 adds an extra line
                // for pet cards.
                if (mode == 0) {
                    player.appendItemInfo(card.code, buffer);
                }
                if (mode == 2 && card.isPet()) {
                    buffer.append("\nChúc mừng mi nhận được trân thú mới");
                }
                buffer.append("\n");
            }
        }
        // The same text is stored on the packet so that handleStatus and handleBuff, which hold
        // only the packet, can read it back with getText.
        packet.setText(buffer.toString());
        return buffer.toString();
    }

    public static final void appendStats(Packet packet, Fighter player, StringBuffer buffer) {
        int exp;
        // The exp value is written to stat 0 even when it is zero or negative; only a positive
        // value adds a line.
        if ((exp = packet.readInt()) > 0) {
            buffer.append(
                    ColorText.format("Exp trân thú+", 16776960) + exp + "\n");
        }
        if (player != null) {
            player.setStat(0, exp);
        }
        byte level;
        // Everything below is present only when level is positive. A zero level ends this record
        // after the exp and level fields.
        if ((level = packet.readByte()) > 0) {
            short grade = packet.readShort();
            byte masterLevel;
            if ((masterLevel = packet.readByte()) > 0) {
                buffer.append(
                        ColorText.format("Cấp trưởng thành trân thú+", 16776960)
                                + masterLevel + "\n");
            }
            short s1 = 0;
            short s2 = 0;
            short s3 = 0;
            short s4 = 0;
            short s5 = 0;
            // The five shorts follow only when masterLevel is positive; otherwise stats 6 to 10
            // are set to 0.
            if (masterLevel > 0) {
                s1 = packet.readShort();
                s2 = packet.readShort();
                s3 = packet.readShort();
                s4 = packet.readShort();
                s5 = packet.readShort();
            }
            int value1 = packet.readInt();
            int value2 = packet.readInt();
            byte rank = packet.readByte();
            byte skillCount = packet.readByte();
            Vector skills = new Vector<>();
            for (int i = 0; i < skillCount; ++i) {
                skills.addElement(Skill.fromStreamBasic(packet));
            }
            // All fields are consumed before this check, so a null player still leaves the cursor
            // at the end of the record. Skills are added one by one, and refreshAll runs after
            // every stat is set.
            if (player != null) {
                player.setStat(106, level);
                player.setStat(5, grade);
                player.setStat(83, masterLevel);
                player.setStat(6, s1);
                player.setStat(7, s2);
                player.setStat(8, s3);
                player.setStat(9, s4);
                player.setStat(10, s5);
                player.setStat(5001, value1);
                player.setStat(5002, value2);
                player.rank = (short) rank;
                for (int i = 0; i < skills.size(); ++i) {
                    Skill skill;
                    if ((skill = (Skill) skills.elementAt(i)) != null) {
                        player.addSkill(skill);
                    }
                }
                player.refreshAll();
            }
        }
    }

    private static final void handleStatus(Packet packet) {
        Fighter player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        int money;
        // The money stat is updated and shown only for a positive amount.
        if ((money = packet.readInt()) > 0) {
            player.setStat(13, money);
            buffer.append(ColorText.format("Đồng ", 16776960) + money + "    ");
        }
        appendPlayerStats(packet, player, buffer);
        // After money the layout is: player stats, bag-full flag, optional linked-fighter record,
        // item deltas, optional battle block, then item entries. This order must match the
        // server's.
        boolean bagFull = packet.readBoolean();
        boolean hasExtra;
        if (hasExtra = packet.readBoolean()) {
            // Uses the player's linked fighter, which may be null; appendStats still reads its
            // fields in that case.
            appendStats(packet, (Fighter) AccountManager.player.getLinked(), buffer);
        }
        byte slotCount;
        // ids and amounts are parallel arrays of equal length. total is kept in a byte, so sums
        // above 127 wrap: for example 100 plus 50 gives -106, and stat 18 is then not set.
        if ((slotCount = packet.readByte()) > 0) {
            byte total = 0;
            int[] ids = new int[slotCount];
            int[] amounts = new int[slotCount];
            for (int i = 0; i < slotCount; ++i) {
                ids[i] = packet.readShort();
                amounts[i] = packet.readByte();
                total = (byte) (total + amounts[i]);
            }
            StringBuffer buffer1 = new StringBuffer();
            player.applyDeltas(ids, amounts, buffer1);
            // Delta text is appended only if it holds more than whitespace.
            if (buffer1.toString().trim().length() > 0) {
                buffer.append(buffer1.toString());
            }
            if (total > 0) {
                player.setStat(18, total);
            }
        }
        boolean hasBattle;
        if (hasBattle = packet.readBoolean()) {
            Screen battle = GameCanvas.getScreen();
            byte mode;
            // Mode 1 treats the current screen as a SubScreen and mode 0 applies a move; other
            // modes skip both. The buff record is read in every case.
            if ((mode = packet.readByte()) == 1) {
                SubScreen.applyUpdate(packet, (SubScreen) battle);
            } else if (mode == 0) {
                Screen.applyMove(packet, battle);
            }
            handleBuff(packet);
        }
        // Mode 0 adds item info for each card; the result is picked up from the packet text.
        buildDescription(packet, 0);
        buffer.append(packet.getText());
        boolean flag = bagFull;
        StringBuffer buffer2 = buffer;
        Fighter player2 = player;
        // warnings for a full or nearly full bag and for low HP
        if (player != null) {
            if (flag) {
                buffer2.append(ColorText.format("Túi đầy", 16711680) +
                        "\n");
            } else if (player2.bag.getFreeSlots() < 6) {
                buffer2.append(
                        ColorText.format("Túi sắp đầy", 16711680) + "\n");
            }
            int hp;
            // Integer division of max HP (stat 29) by current HP (stat 2): the warning shows when
            // the quotient is above 4, or when HP is zero or negative, which also keeps the
            // division from dividing by zero.
            if ((hp = player2.getStat(2)) <= 0 || player2.getStat(29) /
                    hp > 4) {
                buffer2.append(ColorText.format("HP thấp hơn 25%", 16711680)
                        + "\n");
            }
        }
        // The combined text is handed to GameCanvas to show, not shown here.
        GameCanvas.pendingMessage = buffer.toString();
    }

    public static final void handleBuff(Packet packet) {
        Fighter player;
        if ((player = AccountManager.player) == null) {
            return;
        }
        Bag inventory;
        if ((inventory = player.bag) == null) {
            return;
        }
        byte result;
        // A negative result ends the record after that byte, and nothing else is read.
        if ((result = packet.readByte()) >= 0) {
            StringBuffer buffer = new StringBuffer();
            String text;
            if (!TextUtil.isEmpty(text = packet.readString())) {
                buffer.append(text + "\n");
            }
            short slot;
            // A non-negative slot is followed by an int that is discarded, then the byte stored
            // through setEquip.
            if ((slot = packet.readShort()) >= 0) {
                int skip = packet.readInt();
                inventory.setEquip((short) slot, (int) (packet.readByte()));
            }
            short buffId;
            if ((buffId = packet.readShort()) > 0) {
                short buffLevel = packet.readShort();
                boolean applied;
                // A buff that is already active only gets its description. A new one is added
                // first and then announced.
                if (applied = BuffInfo.isActive(player, buffId, buffLevel)) {
                    buffer.append(BuffInfo.describe(buffId,
                            buffLevel) + "\n");
                } else {
                    player.addBuff(buffId, buffLevel);
                    buffer.append(TextFormat.fillPlaceholder("Nhận được BUFF %U\n",
                            BuffInfo.describe(buffId, buffLevel)));
                }
            }
            // refreshStatus runs before hp, mp and slots 11 to 13 are overwritten from the packet.
            player.refreshStatus();
            int hp = packet.readInt();
            int mp = packet.readInt();
            player.hp = hp;
            player.mp = mp;
            int stat11 = packet.readInt();
            int index11 = 11;
            Fighter p11 = player;
            player.setSlot(index11, stat11, null);
            int stat12 = packet.readInt();
            int index12 = 12;
            Fighter p12 = player;
            player.setSlot(index12, stat12, null);
            int stat13 = packet.readInt();
            int index13 = 13;
            Fighter p13 = player;
            player.setSlot(index13, stat13, null);
            boolean hasMessage;
            if (hasMessage = packet.readBoolean()) {
                buildDescription(packet, 0);
                buffer.append(packet.getText());
            }
            // The message is shown only if something was collected and a screen is present.
            if (!TextUtil.isEmpty(buffer.toString()) && GameCanvas.getScreen() != null) {
                GameCanvas.getScreen().setMessage(buffer.toString());
            }
        }
    }

    public static final void handleEnterMap(Packet packet) {
        // The first int is read and discarded.
        packet.readInt();
        byte mapType = packet.readByte();
        byte mapFlag = packet.readByte();
        byte mapKind = packet.readByte();
        int limitA = packet.readInt();
        int limitB = packet.readInt();
        int limitC = packet.readInt();
        // A fixed array of 34 seats, indexed by each unit's slot byte. The slot must be in 0..33,
        // or storing the unit throws.
        Fighter[] slots = new Fighter[34];
        byte unitCount = packet.readByte();
        for (int i = 0; i < unitCount; ++i) {
            Packet p = packet;
            int unitId = packet.readInt();
            byte unitKind = p.readByte();
            String unitName = p.readString();
            byte unitSlot = p.readByte();
            int hpValue = p.readInt();
            int maxHpValue = p.readInt();
            int mpValue = p.readInt();
            int maxMpValue = p.readInt();
            int powerValue = p.readInt();
            int slotIndex = 0;
            int tierA = 0;
            int tierB = 0;
            int hpMax = 0;
            // Kinds 1, 2 and 4 carry one int here and every other kind carries three. For remote
            // units these become attack, defense and speed.
            switch (unitKind) {
                case 1:
                case 2:
                case 4:
                    hpMax = p.readInt();
                    break;
                default:
                    hpMax = p.readInt();
                    tierA = p.readInt();
                    tierB = p.readInt();
                    break;
            }
            short targetId = -1;
            boolean special = false;
            // Only kind 5 carries a target id and a special flag.
            if (unitKind == 5) {
                targetId = p.readShort();
                special = p.readBoolean();
            }
            int extraC = p.readInt();
            int extraD = p.readInt();
            Fighter found;
            Fighter result;
            // A record whose id is the local player's updates existing objects instead of creating
            // one: kind 4 the linked fighter, kind 5 a copy of a child creature, other kinds the
            // player itself. Max HP, max MP and the tier ints are not applied on this path.
            if ((found = AccountManager.player) != null && found.getId() == unitId) {
                if (unitKind == 4) {
                    Fighter child;
                    if ((child = (Fighter) found.getLinked()) == null) {
                        result = null;
                    } else {
                        child.slot = unitSlot;
                        child.power = powerValue;
                        child.hp = hpValue;
                        child.mp = mpValue;
                        result = child;
                    }
                } else if (unitKind == 5) {
                    Creature creature;
                    // Kind 5 finds the child by target id. Unless special is set, the child's
                    // linked creature is used instead. The copy takes the seat and keeps its
                    // source in original.
                    if ((creature = (Creature) found.findChild(targetId))
                            == null) {
                        result = null;
                    } else if (!special &&
                            (creature = (Creature) creature.getLinked()) == null) {
                        result = null;
                    } else {
                        Creature copy = (Creature) creature.copy();
                        Fighter child = copy;
                        copy.original = creature;
                        child.slot = unitSlot;
                        child.power = powerValue;
                        child.hp = hpValue;
                        child.mp = mpValue;
                        result = child;
                    }
                } else {
                    found.slot = unitSlot;
                    found.power = powerValue;
                    found.hp = hpValue;
                    found.mp = mpValue;
                    result = found;
                }
            } else {
                // Any other id becomes a new PlayerUnit filled from every field in the record.
                PlayerUnit unit;
                (unit = new PlayerUnit()).setType(unitKind);
                unit.setId(unitId);
                unit.setName(unitName);
                unit.slot = unitSlot;
                unit.hp = hpValue;
                unit.maxHp = maxHpValue;
                unit.mp = mpValue;
                unit.maxMp = maxMpValue;
                unit.power = powerValue;
                unit.setAttack(hpMax);
                unit.setDefense(tierA);
                unit.setSpeed(tierB);
                unit.extra = extraC;
                unit.bonus = extraD;
                result = unit;
            }
            Fighter entry = result;
            // A null result, from a missing linked fighter or child, leaves that seat empty.
            if (result != null) {
                slots[entry.slot] = entry;
            }
        }
        Battle battle;
        (battle = Battle.create(0L, slots, null)).setMode(mapType);
        battle.setPhase(mapFlag);
        battle.status = mapKind;
        // limitA is added to the current time as milliseconds to give an absolute deadline; limitB
        // and limitC are stored as they are.
        battle.deadline = System.currentTimeMillis() + limitA;
        battle.timeLimit = limitB;
        battle.totalTime = limitC;
        battle.setBound(false);
        GameCanvas.battleData = battle;
        AccountManager.queueBox(30);
    }

    private static final void handleRoomUpdate(Packet packet) {
        // The type byte is read before the null checks, so with no battle or view the rest of the
        // packet stays unread.
        byte type = packet.readByte();
        Battle battleData;
        if ((battleData = GameCanvas.battleData) == null) {
            return;
        }
        BattleView canvas;
        if ((canvas = GameCanvas.battle) == null) {
            return;
        }
        // Flag 64 on the view is cleared for every reply that gets this far, including error
        // replies.
        canvas.setFlag(64, false);
        if (type < 0) {
            WindowManager.createNamedWindow(TextRes.get(14), packet.readString(), true);
            return;
        }
        byte sub;
        // For type 0 a sub byte follows, and unless it is 4 only the time limit changes. Type 0
        // with sub 4 and every positive type go on to a full update; positive types carry no sub
        // byte.
        if (type == 0 && (sub = packet.readByte()) != 4) {
            battleData.timeLimit = packet.readInt();
            return;
        }
        byte phase = packet.readByte();
        byte mode = packet.readByte();
        int delay = packet.readInt();
        int timeLimit = packet.readInt();
        battleData.setPhase(phase);
        battleData.status = mode;
        battleData.deadline = System.currentTimeMillis() + delay;
        battleData.timeLimit = timeLimit;
        battleData.setBound(false);
        // Each unit record has six fields. Records whose kind has no unit in the battle are read
        // and dropped.
        byte unitTotal = packet.readByte();
        for (int i = 0; i < unitTotal; ++i) {
            byte unitKind = packet.readByte();
            int hpValue = packet.readInt();
            int mpValue = packet.readInt();
            int powerValue = packet.readInt();
            int tierValue = packet.readInt();
            int bonusValue = packet.readInt();
            Fighter unit;
            if ((unit = battleData.getUnit(unitKind)) != null) {
                unit.hp = hpValue;
                unit.mp = mpValue;
                unit.power = powerValue;
                unit.setTier(tierValue);
                unit.bonus = bonusValue;
            }
        }
        byte commandCount = packet.readByte();
        for (int i = 0; i < commandCount; ++i) {
            // Command codes are read as unsigned shorts, so values up to 65535 are allowed.
            battleData.addCommand(Command.readCommand(packet.readUnsignedShort()));
        }
        // prepareTurn runs on every full update; the steps below run only when phase is non-zero.
        canvas.prepareTurn();
        if (phase != 0) {
            canvas.syncUnitPositions();
            boolean flagA;
            if (flagA = packet.readBoolean()) {
                byte subType;
                // Subtype 4 carries two round values for the player. Any other subtype is followed
                // by a full status record and then entry updates, read in that order.
                if ((subType = packet.readByte()) == 4) {
                    int a = packet.readInt();
                    int b = packet.readInt();
                    Fighter player;
                    if ((player = AccountManager.player) != null) {
                        player.roundA = a;
                        player.roundB = b;
                    }
                } else {
                    handleStatus(packet);
                    applyEntryUpdates(packet);
                }
            }
            boolean flagB2;
            Fighter player1;
            // A false flag resets turnState to -1, and a false second flag resets turnCount to 0;
            // true flags leave both unchanged.
            if (!(flagB2 = packet.readBoolean()) && (player1 = AccountManager.player) != null) {
                player1.turnState = -1;
            }
            boolean flagC2;
            Fighter player2;
            if (!(flagC2 = packet.readBoolean()) && (player2 = AccountManager.player) != null) {
                player2.turnCount = 0;
            }
            applyExpiredListings(packet);
            AccountManager.refreshPlayer(false, true);
            WindowManager.enableOption2();
            WindowManager.enableOption4();
        }
    }

}

package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The character job: the list of the account's characters on the chosen server (10001),
 * creating one (10002, or of a default class for a guest, 10005, named "Khách" as the client's
 * ActionDispatcher2.isGuestName knows a guest), renaming a guest's (10007), deleting one for a while
 * (10003) and restoring it (10004). A character
 * created is kept in memory under its account and is the one listed and played.
 */
final class Characters {

    /** How long a deleted character can still be restored, in minutes (3 days). */
    static final int DELETE_MINUTES = 3 * 24 * 60;
    /** The exp a level takes: one fight with the wolves (15) lifts a new character to level 3. */
    static final int LEVEL_EXP = 7;

    /** One character of an account, with what the list and the world show of it. */
    static final class Character {
        int id;
        String name;
        byte side;     // 0 man, 1 woman
        byte look;
        byte range;    // 0 east, 1 west (GameData.raceNames)
        byte tier;     // the class: GameData.gridValues[range][0 or 1]
        long deletedUntil;
        /** HP (a new character's full: maxHp) and MP in the world. */
        int hp, mp = 40;
        /** The exp won in fights; each LEVEL_EXP of it is a level above the first. */
        int exp;

        int level() {
            return 1 + exp / LEVEL_EXP;
        }

        /** The exp the next level takes (the player panel's "Exp" shows it after the exp). */
        int nextExp() {
            return level() * LEVEL_EXP;
        }

        /** Adds the exp won and returns the levels it gained. */
        int addExp(int won) {
            int before = level();
            exp += won;
            return level() - before;
        }

        /**
         * The full HP the client shows (Player4.getStat 29): 6.5 a point of constitution and 3 of
         * strength, 100 and 20 a level above the first, with the worn items' HP (power 11) and
         * its percent (12).
         */
        int maxHp() {
            int full = 65 * stat(1) / 10 + 3 * stat(0) + 100 + 20 * (level() - 1) + worn(11);
            return Math.max(1, full + full * Math.max(0, worn(12)) / 100);
        }

        /** Player4.getStat(6 + i): the stat with the worn items' points (power 1 + 2i) and percent. */
        private int stat(int i) {
            int value = Pets.stats(id)[i] + worn(1 + 2 * i);
            return Math.max(0, value + value * Math.max(0, worn(2 + 2 * i)) / 100);
        }

        /**
         * A power summed over the worn items (Inventory.sumEquippedEffect): a locked item's value
         * grows by its stars (Item3.calcEnhancedValue, for the powers below 80).
         */
        private int worn(int power) {
            int sum = 0;
            Items.Item[] bag = Items.bag(id);
            for (int k = 0; k < Items.BAG_START; k++) {
                for (int e = 0; bag[k] != null && e < 6; e += 2) {
                    int v = bag[k].effects[e] == power ? bag[k].effects[e + 1] : 0;
                    boolean stars = (bag[k].flags & 2) != 0 && power < 80 && bag[k].starMax > 0 && bag[k].starLevel > 0;
                    sum += v + (stars ? (Math.abs(v) * bag[k].starMax * bag[k].starLevel + 50) / 100 : 0);
                }
            }
            return sum;
        }

        boolean isDeleted() {
            return deletedUntil > 0;
        }

        /** The look code the client builds from side, range and tier (Player2's setters). */
        int spriteCode() {
            return (side & 1) | (range & 3) << 1 | (tier & 15) << 3;
        }
    }

    private static final Map<String, List<Character>> BY_ACCOUNT = new HashMap<>();
    private static int lastId = 1000;

    static void register() {
        GameServer.on(10001, Characters::list);
        GameServer.on(10002, Characters::create);
        GameServer.on(10005, Characters::createDefault);
        GameServer.on(10007, Characters::rename);
        GameServer.on(10003, Characters::delete);
        GameServer.on(10004, Characters::restore);
    }

    /** The account's characters, those whose deletion has run out dropped. */
    static synchronized List<Character> of(String account) {
        List<Character> list = BY_ACCOUNT.computeIfAbsent(account, a -> new ArrayList<>());
        list.removeIf(c -> c.isDeleted() && c.deletedUntil < System.currentTimeMillis());
        return list;
    }

    /** The level of the character of that id, a seeded player's from Rankings.SEEDED, else 1. */
    static synchronized int levelOf(int id) {
        for (List<Character> list : BY_ACCOUNT.values()) {
            for (Character c : list) {
                if (c.id == id) {
                    return c.level();
                }
            }
        }
        Rankings.Ranked seeded = Rankings.find(Rankings.SEEDED, id);
        return seeded == null ? 1 : seeded.level;
    }

    /** The character of the given id that belongs to the account, or null. */
    static synchronized Character find(String account, int id) {
        for (Character c : of(account)) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** handleReply10001: a count, then each character as PacketFactory.readSettings reads it. */
    private static void list(Session s, DataInputStream in) throws IOException {
        List<Character> list = of(s.account);
        Reply r = new Reply(10001);
        synchronized (Characters.class) {
            r.writeByte(list.size());
            for (Character c : list) {
                write(r, c);
            }
        }
        s.send(r);
    }

    /**
     * One entry of readSettings: id, name, the class's place in its race (setFlagsFrom; the class
     * itself follows), side, race, class, map, the level and two ints, the status flags (4:
     * deleted, with the minutes left).
     */
    private static void write(Reply r, Character c) throws IOException {
        r.writeInt(c.id);
        r.writeUTF(c.name);
        r.writeByte(c.tier - 1 - 2 * c.range);
        r.writeByte(c.side);
        r.writeByte(c.range);
        r.writeByte(c.tier);
        r.writeUTF(World.MAP_NAME);
        r.writeInt(c.level());   // the level (Player4.setExperience)
        r.writeInt(0);           // gold
        r.writeInt(0);           // points
        r.writeInt(c.isDeleted() ? 4 : 0);
        if (c.isDeleted()) {
            r.writeShort((int) ((c.deletedUntil - System.currentTimeMillis()) / 60000));
        }
    }

    /**
     * newUpdateInfo: tier, side, look, three ints of the look's colours, the typed name. The
     * reply is handled inline (PacketFactory case 10002): status 0 and the new entry, or an
     * error text for an empty or a taken name.
     */
    private static void create(Session s, DataInputStream in) throws IOException {
        Character c = new Character();
        c.tier = in.readByte();
        c.side = in.readByte();
        c.look = in.readByte();
        in.readInt();
        in.readInt();
        in.readInt();
        c.name = in.readUTF().trim();
        c.range = (byte) (c.tier >= 3 ? 1 : 0);
        Reply r = new Reply(10002);
        synchronized (Characters.class) {
            if (c.name.isEmpty()) {
                r.writeByte(-1);
                r.writeUTF("Tên nhân vật không thể trống!");
            } else if (taken(c.name)) {
                r.writeByte(-1);
                r.writeUTF("Tên nhân vật đã có người dùng!");
            } else {
                c.id = ++lastId;
                of(s.account).add(c);
                r.writeByte(0);
                write(r, c);
            }
        }
        if (c.id > 0) {
            c.hp = c.maxHp();   // outside the lock: maxHp reads the bag under Items' lock
        }
        s.send(r);
    }

    /**
     * newOrderRequest (byte race, byte look) from the class picker 107: a character of the class
     * the picker names (race 0 Hiệp Khách, class 1; race 1 Pháp Sư, class 4), named by the
     * stand-in "Khách" and its id, a guest's name (the client then asks the player to rename it). A status reply (handleStatusReply): status 0 and the id
     * the client enters the game with.
     */
    private static void createDefault(Session s, DataInputStream in) throws IOException {
        Character c = new Character();
        c.range = (byte) (in.readByte() == 1 ? 1 : 0);
        c.look = (byte) Math.floorMod(in.readByte(), 3);
        c.tier = (byte) (c.range == 1 ? 4 : 1);
        Reply r = new Reply(10005);
        synchronized (Characters.class) {
            c.id = ++lastId;
            c.name = GUEST + c.id;
            of(s.account).add(c);
        }
        c.hp = c.maxHp();
        r.writeByte(0);
        r.writeInt(c.id);
        s.send(r);
    }

    static final String GUEST = "Khách";
    /** The exp a guest gets for renaming its character ("phần thưởng" of the client's prompt). */
    static final int RENAME_EXP = 20;

    /**
     * newNameRequest (the new name), "Sửa thông tin nhân vật" of a guest's character: status 1
     * and the reward's exp report (appendExpReport: exp, the levels gained, no points; no divine
     * exp). A character not named as a guest, an empty name, one taken or a guest's name again
     * is refused with the text.
     */
    private static void rename(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        Reply r = new Reply(10007);
        synchronized (Characters.class) {
            Character c = find(s.account, s.character);
            String error = c == null || !c.name.startsWith(GUEST) ? "Nhân vật này không phải của khách!"
                    : name.isEmpty() || name.startsWith(GUEST) ? "Tên nhân vật không hợp lệ!"
                    : taken(name) ? "Tên nhân vật đã có người dùng!" : null;
            if (error != null) {
                r.writeByte(-1);
                r.writeUTF(error);
            } else {
                c.name = name;
                int gained = c.addExp(RENAME_EXP);
                Pets.levelled(s, gained);
                r.writeByte(1);
                Battles.expReport(r, RENAME_EXP, gained > 0 ? c.level() : 0);
            }
        }
        s.send(r);
    }

    private static boolean taken(String name) {
        for (List<Character> list : BY_ACCOUNT.values()) {
            for (Character c : list) {
                if (c.name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** newRequestItem (the id): deleted for DELETE_MINUTES; the reply carries the minutes. */
    private static void delete(Session s, DataInputStream in) throws IOException {
        Character c = find(s.account, in.readInt());
        Reply r = new Reply(10003);
        if (c == null) {
            r.writeByte(-1);
            r.writeUTF("Không có nhân vật này!");
        } else {
            c.deletedUntil = System.currentTimeMillis() + DELETE_MINUTES * 60000L;
            r.writeByte(0);
            r.writeShort(DELETE_MINUTES);
        }
        s.send(r);
    }

    /** newDropItem (the id): the deleted character is kept again. */
    private static void restore(Session s, DataInputStream in) throws IOException {
        Character c = find(s.account, in.readInt());
        Reply r = new Reply(10004);
        if (c == null) {
            r.writeByte(-1);
            r.writeUTF("Không có nhân vật này!");
        } else {
            c.deletedUntil = 0;
            r.writeByte(0);
        }
        s.send(r);
    }
}

package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fights. A monster group stands on the map (the objects block, a type-1 object naming group
 * GROUP); the map data carries the group (block 2048, Trade.read) and its monsters with their
 * skill and rule set (block 4096). The client fights it on its own (BattleState, mode 0): it
 * tells the start (12501, no reply) and sends the orders of every round at the end (12502), and
 * the reply gives the reward of a won fight.
 * <p>
 * A duel with the seeded player MộDung (World.OTHER_ID) is a fight the stand-in runs (mode 1):
 * the request (12507) is accepted at once and the fight pushed (12504, PacketFactory.loadScene);
 * the client sends its order of each round (12505) and asks for the round (12506, updateScene),
 * which the stand-in plays: the player's blow or item, then MộDung's. After the duel MộDung goes on
 * to duel Lý Tam (the units around show him fighting, kind 51), a fight the player can watch
 * (12508) to its end or leave (12509).
 */
final class Battles {

    static final int GROUP = 7;
    static final int GROUP_X = 6, GROUP_Y = 3;
    /** The monsters: definition id (also the animation), name, level, HP, speed, slash power. */
    static final int WOLF = 101, VIPER = 102;
    static final int SKILL_BITE = 501;
    /** The player MộDung fights after his duel with the player. */
    static final int LY_TAM = 900006;
    /**
     * A fight the stand-in runs with a monster group the client has no definition of (a group id
     * of 10000 to 15000 always asks the server, 12503): the tiger king Sứ Giả Sự Kiện offers
     * (Quests), from BOSS_LEVEL; its unit id, HP and the reward of a win.
     */
    static final int BOSS_GROUP = 10001, BOSS_ID = 910001, BOSS_LEVEL = 3, BOSS_HP = 40;
    static final String BOSS_NAME = "Hổ Vương";
    /** A fight the stand-in runs: the player (or MộDung) on the right, the other on the left. */
    static final class Fight {
        int id;                          // the watched fighter, or 0 for a duel
        int turn = 1;
        int[] slot, hp, max;
        int[] unitId;
        String[] name;
        byte[] order;                    // the player's order for the turn (mode, target...)
        boolean over;
        int dong = 30, exp = 25;         // the reward of a win: a duel's, unless the fight sets its own
        Object[] team;                   // the escort team robbed (Arenas.rob), or null
    }

    static final Map<Session, Fight> FIGHTS = new HashMap<>();
    private static final Map<Session, Fight> WATCHED = new HashMap<>();
    /** The sessions that see MộDung fighting Lý Tam, from the end of their duel with him. */
    private static final Set<Session> WATCHABLE = new HashSet<>();

    static void register() {
        World.OBJECTS_ON_MAP.add(out -> {
            // the group in the north-west of the town, in sight of the entry; flags 1|2: shown and active; the tail of
            // type 1: the group id and the level of its cooldown (hidden 600 ticks once met)
            World.objectHead(out, 0, 21, 0, 1, WOLF, "Bầy sói", "", "", 1 | 2, 0, GROUP_X, GROUP_Y, 0, 0);
            out.writeShort(GROUP);
            out.writeByte(60);
        });
        World.GROUPS_ON_MAP.add(out -> {
            // Trade.read: id, then (slot, monster) pairs; the row 0 of the left side
            out.writeShort(GROUP);
            out.writeByte(2);
            out.writeByte(0);
            out.writeShort(WOLF);
            out.writeByte(1);
            out.writeShort(VIPER);
        });
        World.monsters = Battles::monsters;
        World.otherKind = s -> WATCHABLE.contains(s) ? 51 : 0;
        GameServer.on(12501, (s, in) -> { });
        GameServer.on(12502, Battles::result);
        GameServer.on(12507, Battles::duel);
        GameServer.on(12503, Battles::serverGroup);
        GameServer.on(12505, Battles::order);
        GameServer.on(12506, Battles::step);
        GameServer.on(12508, Battles::watch);
        GameServer.on(12509, Battles::leave);
    }

    /**
     * Block 4096: the monsters (Item2.read: id, name, animation, level, max HP and MP, stats as
     * (code, value) pairs: 31 speed, 36 slash power; innate statuses), then the skills
     * (Skill.readBasic) and the rule sets (RuleSet.read) of readRelations.
     */
    private static void monsters(DataOutputStream out) throws IOException {
        out.writeByte(2);
        monster(out, WOLF, "Sói xám", 1, 2, 5, 5);
        monster(out, VIPER, "Sói độc", 2, 2, 3, 3);
        // "Cắn độc": a bite of 2 to 3 (attack type 0) on one enemy (area 10), and poison (power
        // 49, -3 HP, status kind 1) for 3 rounds
        out.writeByte(1);
        out.writeShort(SKILL_BITE);
        out.writeByte(1);
        out.writeUTF("Cắn độc");
        out.writeByte(0);
        out.writeUTF("Cắn trúng độc, mất HP mỗi hiệp");
        out.writeByte(0);
        out.writeByte(49);
        out.writeShort(-3);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);                // damage (attack) type
        out.writeByte(10);               // area: one enemy
        out.writeByte(3);                // rounds
        out.writeByte(0);                // hit bonus
        out.writeShort(0);               // MP cost
        out.writeShort(0);               // HP cost
        out.writeByte(1);                // targets
        out.writeShort(2);
        out.writeShort(3);
        out.writeByte(0);                // animation level
        out.writeByte(1);                // status kind of the first power: poisoned
        out.writeByte(0);
        out.writeByte(0);
        // the viper's rule: six times in ten, the bite on the enemy with the least HP (action 7)
        out.writeByte(1);
        out.writeShort(VIPER);
        out.writeByte(1);
        out.writeByte(3);
        out.writeInt(60);
        out.writeUTF("Gừ... cắn!");
        out.writeShort(SKILL_BITE);
        out.writeByte(1);
        out.writeShort(SKILL_BITE);
        out.writeByte(1);
        out.writeByte(7);
    }

    private static void monster(DataOutputStream out, int id, String name, int level, int hp, int speed,
            int power) throws IOException {
        out.writeShort(id);
        out.writeUTF(name);
        out.writeInt(id);
        out.writeShort(level);
        out.writeInt(hp);
        out.writeInt(0);
        out.writeByte(2);
        out.writeShort(31);
        out.writeInt(speed);
        out.writeShort(36);
        out.writeInt(power);
        out.writeInt(0);
    }

    /**
     * The end of a fight with a monster group (BattleView.sendTurnPacket): the player's cell at
     * the start and now, the fight's number, the group, the partner flag and every order given,
     * one a round (the partner's after the player's). The stand-in plays the rounds from the
     * orders as its duel does: the player's blow fells the monster it names (or the first one
     * standing), an item (mode 3: the target, the bag slot) is taken from the bag as
     * BattleState.useItem takes it, its HP power healing the player it is given to; then each
     * monster standing strikes with its slash power; the player's last order a run gets away.
     * The reply (PacketFactory case 12502): status 2 with the reward of a won fight, none for a
     * fight lost or run from (handleLevelInfo, see reward; the HP left is kept, the full HP,
     * Character.maxHp, for a player who fell), no object changes; a group not on the map, status
     * 0; then no simulation flag, no hired companions ended, and the two booleans.
     */
    private static void result(Session s, DataInputStream in) throws IOException {
        for (int i = 0; i < 4; i++) {
            in.readInt();
        }
        in.readShort();
        short group = in.readShort();
        boolean partner = in.readBoolean();
        int n = in.readByte() * (partner ? 2 : 1);
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        int hp = c == null ? 0 : c.hp;
        int[] power = {5, 3};            // the wolf's and the viper's slash power (monsters)
        boolean[] down = new boolean[2];
        boolean fled = false;
        for (int i = 0; i < n; i++) {
            byte[] order = new byte[in.readShort()];
            in.readFully(order);
            if (partner && i % 2 == 1 || hp <= 0 || down[0] && down[1] || order.length == 0) {
                continue;
            }
            fled = order[0] == 4 && i + (partner ? 2 : 1) >= n;
            if (order[0] == 1 || order[0] == 2) {
                down[order.length > 1 && (order[1] == 0 || order[1] == 1) && !down[order[1]] ? order[1] : down[0] ? 1 : 0] = true;
            }
            int heal = potion(c, order);
            hp = heal > 0 && order[1] == 20 ? Math.min(c.maxHp(), hp + heal) : hp;
            for (int m = 0; m < 2 && !fled; m++) {
                hp -= down[m] ? 0 : power[m];
            }
        }
        boolean won = down[0] && down[1] && hp > 0;
        if (won && group == GROUP && c != null) {
            Quests.wolvesFelled(c.id, 2);
        }
        Reply r = new Reply(12502);
        if (group != GROUP || c == null) {
            r.writeByte(0);
        } else {
            c.hp = hp > 0 ? hp : c.maxHp();
            r.writeByte(2);
            reward(s, r, won ? 20 : 0, won ? 15 : 0);
            r.writeByte(0);
        }
        r.writeBoolean(true);
        r.writeByte(0);
        r.writeBoolean(false);
        r.writeBoolean(true);
        s.send(r);
        Misc.levelled(s);
    }

    /**
     * An item order (mode 3: the target, the bag slot): the item is taken from the bag as
     * BattleState.useItem takes it; the HP its powers (49) heal its target, 0 for no item.
     */
    private static int potion(Characters.Character c, byte[] order) {
        Items.Item used = order[0] == 3 && order.length > 2 ? Items.take(c.id, order[2] & 255, 1) : null;
        int heal = 0;
        for (int e = 0; used != null && e < 6; e += 2) {
            heal += used.effects[e] == 49 ? used.effects[e + 1] : 0;
        }
        return heal;
    }

    /**
     * handleLevelInfo: Đồng, then appendExpReport (exp, the level reached with two stat gains, no
     * skill or attribute points; no divine exp or level), no full bag, no pet, no powers, then the
     * player's block after the fight (a block kind neither escort 0 nor task board 1, so only
     * readPlayerStatus reads it: kind 0, no text, slot or buff, HP and MP the stand-in keeps, KNB,
     * Lá and Bạc, no items), no items (buildStatusText).
     */
    private static void reward(Session s, DataOutputStream r, int dong, int exp) throws IOException {
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        int gained = c == null ? 0 : c.addExp(exp);
        Pets.levelled(s, gained);
        if (c != null) {
            Items.pay(c.id, -dong);      // the Đồng won, kept as the bag's money
        }
        r.writeInt(dong);
        expReport(r, exp, gained > 0 ? c.level() : 0);
        r.writeBoolean(false);           // the bag is not full
        r.writeBoolean(false);           // no pet
        r.writeByte(0);                  // no powers
        r.writeBoolean(c != null);       // the player's block
        if (c != null) {
            r.writeByte(2);
            Items.status(r, "", c);
        }
        r.writeByte(0);                  // no items (buildStatusText)
    }

    /**
     * appendExpReport: the exp, the level it reached when it gave levels (0: none; with two stat
     * gains, no skill or attribute points), no divine exp or level.
     */
    static void expReport(DataOutputStream r, int exp, int level) throws IOException {
        r.writeInt(exp);
        r.writeByte(level);
        if (level > 0) {
            r.writeInt(0);
            r.writeInt(0);
            r.writeShort(0);
            r.writeByte(0);
        }
        r.writeInt(0);
        r.writeByte(0);
    }

    /**
     * newTradeClose (12507): the player asks the one it names to a duel. MộDung says yes: the
     * reply is status 0 and the fight is pushed (12504); anyone else is not there (status 1 and
     * the message, which the client shows as a system message).
     */
    private static void duel(Session s, DataInputStream in) throws IOException {
        int target = in.readInt();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(12507);
        if (c == null || target != World.OTHER_ID || FIGHTS.containsKey(s)) {
            r.writeByte(1);
            r.writeUTF("Đối phương không ở gần, không thể quyết đấu!");
            s.send(r);
            return;
        }
        r.writeByte(0);
        s.send(r);
        Fight f = new Fight();
        f.slot = new int[] {20, 0};
        f.unitId = new int[] {c.id, World.OTHER_ID};
        f.name = new String[] {c.name, World.OTHER_NAME};
        f.hp = new int[] {c.hp, 30};
        f.max = new int[] {c.maxHp(), 30};
        FIGHTS.put(s, f);
        s.send(scene(new Reply(12504), f));
    }

    /**
     * newTradeAccept (12503, short group): the fight with a group the client has no definition
     * of, run by the stand-in as the duel is (the rounds 12505, 12506; the reward of a win BOSS's).
     * The reply (case 12503): status 0 and the fight (loadScene), or -1 and the text for a group
     * not known, a level below BOSS_LEVEL or a fight going on.
     */
    private static void serverGroup(Session s, DataInputStream in) throws IOException {
        int group = in.readShort();
        Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
        Reply r = new Reply(12503);
        String refused = c == null || group != BOSS_GROUP ? "Không tìm thấy nhóm quái vật này!"
                : c.level() < BOSS_LEVEL ? "Cấp " + BOSS_LEVEL + " trở lên mới có thể khiêu chiến " + BOSS_NAME + "!"
                : FIGHTS.containsKey(s) ? "Đang trong chiến đấu!" : null;
        if (refused != null) {
            r.writeByte(-1);
            r.writeUTF(refused);
            s.send(r);
            return;
        }
        Fight f = new Fight();
        f.slot = new int[] {20, 0};
        f.unitId = new int[] {c.id, BOSS_ID};
        f.name = new String[] {c.name, BOSS_NAME};
        f.hp = new int[] {c.hp, BOSS_HP};
        f.max = new int[] {c.maxHp(), BOSS_HP};
        f.dong = 50;
        f.exp = 20;
        FIGHTS.put(s, f);
        r.writeByte(0);
        s.send(scene(r, f));
    }

    /**
     * loadScene: an int, the mode (1, a fight the server runs), the result (0), the round, the
     * time for the orders, the rounds counter and its limit; then the units: id, kind (3, a
     * player), name, slot, HP and its maximum, MP and its maximum, a battle value, the three ints
     * of a kind other than 1, 2 and 4 (HP, MP and SP again), and two more ints.
     */
    static Reply scene(Reply r, Fight f) throws IOException {
        r.writeInt(0);
        r.writeByte(1);
        r.writeByte(0);
        r.writeByte(f.turn);
        r.writeInt(30000);
        r.writeInt(0);
        r.writeInt(30);
        r.writeByte(f.slot.length);
        for (int i = 0; i < f.slot.length; i++) {
            r.writeInt(f.unitId[i]);
            r.writeByte(3);
            r.writeUTF(f.name[i]);
            r.writeByte(f.slot[i]);
            r.writeInt(f.hp[i]);
            r.writeInt(f.max[i]);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(f.hp[i]);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
        }
        return r;
    }

    /** createTurnPacket (12505): the round, the player's order, the partner's order if any. */
    private static void order(Session s, DataInputStream in) throws IOException {
        byte turn = in.readByte();
        byte[] order = new byte[in.readShort()];
        in.readFully(order);
        Fight f = FIGHTS.get(s);
        if (f != null && turn == f.turn) {
            f.order = order;
        }
    }

    /**
     * newTradeStep (12506): the round asked for. Until the player's order is in, the reply
     * (updateScene) is kind 0 with the rounds counter; then the round played: kind 1, the result
     * (0 going on, 1 the left side won, 2 the right side), the next round, the time for its
     * orders, the counter, each unit's HP, MP, battle value, level and power, and the actions
     * (Action.fromBytes); a result of the player's own fight adds its reward block (the fight's
     * reward if won, none if lost; the HP it leaves is the character's, full if he fell), then
     * the two target booleans and no hired companions ended. A watched fight plays a round at each
     * ask.
     */
    private static void step(Session s, DataInputStream in) throws IOException {
        in.readByte();
        Fight f = WATCHED.get(s);
        if (f == null) {
            f = FIGHTS.get(s);
        }
        Reply r = new Reply(12506);
        if (f == null || f.over || (f.id == 0 && f.order == null)) {
            r.writeByte(0);
            r.writeByte(0);
            r.writeInt(0);
            s.send(r);
            return;
        }
        ByteArrayOutputStream actions = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(actions);
        int count = 0;
        // the right side's fighter strikes the first standing unit of the left side (the target
        // the player picked, if it stands) or uses its item, then the left side strikes back
        int target = 1;
        if (f.order != null && f.order.length > 1 && f.order[0] == 1) {
            for (int i = 1; i < f.slot.length; i++) {
                if (f.slot[i] == f.order[1] && f.hp[i] > 0) {
                    target = i;
                }
            }
        }
        if (f.order != null && f.order[0] == 4) {
            f.hp[0] = 0;                 // running away from a duel loses it
        } else if (f.order != null && f.order[0] == 3) {
            int heal = potion(Characters.find(s.account, s.character), f.order);
            for (int i = 0; i < f.slot.length; i++) {
                f.hp[i] = f.slot[i] == f.order[1] ? Math.min(f.max[i], f.hp[i] + heal) : f.hp[i];
            }
        } else {
            while (target < f.slot.length && f.hp[target] <= 0) {
                target++;
            }
            if (target < f.slot.length) {
                count += blow(a, f, 0, target, f.id == 0 ? 10 : 6, null);
            }
        }
        for (int i = 1; i < f.slot.length; i++) {
            if (f.hp[i] > 0 && f.hp[0] > 0) {
                count += blow(a, f, i, 0, f.id == 0 ? 8 : 3, "Xem chiêu!");
            }
        }
        boolean leftStands = false;
        for (int i = 1; i < f.slot.length; i++) {
            leftStands |= f.hp[i] > 0;
        }
        int result = f.hp[0] <= 0 ? 1 : leftStands ? 0 : 2;
        f.turn++;
        f.order = null;
        r.writeByte(1);
        r.writeByte(result);
        r.writeByte(f.turn);
        r.writeInt(30000);
        r.writeInt(f.turn - 1);
        r.writeByte(f.slot.length);
        for (int i = 0; i < f.slot.length; i++) {
            r.writeByte(f.slot[i]);
            r.writeInt(f.hp[i]);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(Characters.levelOf(f.unitId[i]));   // the level (Player4.setLevel, the map level)
            r.writeInt(0);
        }
        r.writeByte(count);
        r.write(actions.toByteArray());
        if (result != 0) {
            f.over = true;
            boolean won = result == 2 && f.id == 0;
            Characters.Character c = s.account == null ? null : Characters.find(s.account, s.character);
            r.writeBoolean(f.id == 0);   // the player's own fight: its reward, none for a loss
            if (f.id == 0) {
                if (c != null) {
                    c.hp = f.hp[0] > 0 ? f.hp[0] : c.maxHp();
                }
                if (won && f.team != null) {
                    Arenas.robbed(s, f);
                }
                r.writeByte(0);          // not the escort kind 4: the reward
                reward(s, r, won ? f.dong : 0, won ? f.exp : 0);
                r.writeByte(0);          // no object changes (readExtraBonuses)
            }
            r.writeBoolean(true);
            r.writeBoolean(true);
            r.writeByte(0);
            if (f.id == 0) {
                FIGHTS.remove(s);
                if (f.unitId[1] == World.OTHER_ID) {
                    WATCHABLE.add(s);    // MộDung goes on to duel Lý Tam
                }
            } else {
                WATCHED.remove(s);
                WATCHABLE.remove(s);
            }
        }
        s.send(r);
        if (f.over) {
            Sieges.fought(s, f);
        }
        Misc.levelled(s);
    }

    /**
     * One blow, each action a byte array (Packet.readBytes) as Action.fromBytes reads it: a
     * kind-31 action, the actor's slot, the data of Action.createPacket (mode 1, presence bits,
     * the target, level 0, one unit hit, no skill, the words), then its one child: a kind-33
     * frame on the target, an HP change (2) of a short value (4096); a unit brought to 0 falls
     * (512) in an action of its own.
     */
    private static int blow(DataOutputStream out, Fight f, int actor, int target, int damage, String words)
            throws IOException {
        ByteArrayOutputStream action = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(action);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(1);
        d.writeByte(1 | (words != null ? 2 : 0));
        d.writeByte(f.slot[target]);
        d.writeByte(0);
        d.writeByte(1);
        d.writeShort(0);
        if (words != null) {
            d.writeUTF(words);
        }
        a.writeByte(31);
        a.writeByte(f.slot[actor]);
        a.writeShort(bytes.size());
        a.write(bytes.toByteArray());
        a.writeByte(1);
        a.writeByte(33);
        a.writeByte(f.slot[target]);
        a.writeShort(2 | 4096);
        a.writeShort(-damage);
        out.writeShort(action.size());
        out.write(action.toByteArray());
        f.hp[target] = Math.max(0, f.hp[target] - damage);
        if (f.hp[target] > 0) {
            return 1;
        }
        out.writeShort(4);
        out.writeByte(33);
        out.writeByte(f.slot[target]);
        out.writeShort(512);
        return 2;
    }

    /**
     * newTradeOffer (12508): the fight of the player named, to watch. MộDung duels Lý Tam once
     * his duel with the player is over: status 0 and the fight (loadScene, the player not among
     * its units); anyone else fights nothing (status -1 and the message).
     */
    private static void watch(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(12508);
        if (id != World.OTHER_ID || !WATCHABLE.contains(s)) {
            r.writeByte(-1);
            r.writeUTF("Đối phương không ở trong chiến đấu!");
            s.send(r);
            return;
        }
        Fight f = new Fight();
        f.id = id;
        f.slot = new int[] {20, 0};
        f.unitId = new int[] {World.OTHER_ID, LY_TAM};
        f.name = new String[] {World.OTHER_NAME, "Lý Tam"};
        f.hp = new int[] {30, 20};
        f.max = new int[] {30, 20};
        WATCHED.put(s, f);
        r.writeByte(0);
        s.send(scene(r, f));
    }

    /** newTradeConfirm (12509): the spectator leaves; the reply (empty) ends the view. */
    private static void leave(Session s, DataInputStream in) throws IOException {
        WATCHED.remove(s);
        WATCHABLE.remove(s);
        s.send(new Reply(12509));
    }
}

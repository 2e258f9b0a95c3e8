package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends, the blacklist and teams: the lists of the roster window 60 (13001), adding to a list
 * (13530) and taking out of it (13531); teams: inviting or asking to join (13501), answering an
 * invitation (10508), handing over, disbanding and kicking (13506) and leaving (13507), with the
 * pushes of a team: a member joined (13502) or left (13503), the team's id with a member's mount
 * (13504) and the team's id alone (13505). A note on a player of the lists (13548), going to him
 * (13533). Master and apprentice: asking a master (13536), the bond on the list's "Sư đồ" tab,
 * breaking it (13537), the master board of Sư Gia (his service 11305, window 208: 11062) and a
 * master's recruiting notice on it (11060). Marriage at Nguyệt Lão (his services 10017 and 10018):
 * proposing to the one other member of the player's team (13539), divorce (13540), going to the
 * spouse (13538); the spouse's id and name end the player's record (World.attributes).
 *
 * The other players are Rankings' seeded ones: World's MộDung, ĐoànDự and the traveller HưTrúc,
 * who are in the world, and two who are offline (added by name). Each answers as a player who
 * says yes: invited, he joins; asked to let the player join, he (or his team's leader) sends an
 * invitation (the 10508 push and its prompt 14).
 */
final class Social {

    static final int TIEU_PHONG_X = 12, TIEU_PHONG_Y = 11;

    /** The people the lists and teams know, Rankings' seeded players: id, name, level, in the world. */
    private static final Object[][] PEOPLE = new Object[Rankings.SEEDED.size()][];

    static {
        for (int i = 0; i < PEOPLE.length; i++) {
            Rankings.Ranked p = Rankings.SEEDED.get(i);
            boolean here = p.id == World.OTHER_ID || p.id == World.SECOND_ID || p.id == World.TRAVELLER_ID;
            PEOPLE[i] = new Object[] {p.id, p.name, p.level, here};
        }
    }

    /** Each character's friends (list 0) and hidden players (list 1), by character id. */
    private static final Map<Integer, List<Integer>> FRIENDS = new HashMap<>();
    private static final Map<Integer, List<Integer>> HIDDEN = new HashMap<>();
    /** Each team's members by its leader's id; the team a player is in by his id. */
    private static final Map<Integer, List<Integer>> TEAMS = new HashMap<>();
    private static final Map<Integer, Integer> TEAM_OF = new HashMap<>();
    /** The invitations sent and not yet answered: the leader who sent each, by its id. */
    private static final Map<Integer, Integer> INVITATIONS = new HashMap<>();
    private static int lastInvitation;
    /** Each apprentice's master, by the apprentice's id; a master takes at most five. */
    private static final Map<Integer, Integer> MASTER_OF = new HashMap<>();
    /** The notes a character wrote on players of his lists: by his id, then by the player's. */
    private static final Map<Integer, Map<Integer, String>> NOTES = new HashMap<>();
    /** Each married character's spouse, both ways. */
    private static final Map<Integer, Integer> SPOUSE = new HashMap<>();
    /** The master board's recruiting notices by the master's id, in the order posted (two seeded). */
    private static final Map<Integer, String> NOTICES = new LinkedHashMap<>();

    static {
        NOTICES.put(World.OTHER_ID, "Thu nhận đệ tử, cùng luyện võ Cô Tô!");
        NOTICES.put(900004, "Ai muốn học y thuật thì tới Mạn Đà.");
    }

    static final int MASTER_LEVEL = 40;

    static void register() {
        GameServer.on(13001, Social::list);
        GameServer.on(13530, Social::add);
        GameServer.on(13531, Social::remove);
        GameServer.on(13501, Social::team);
        GameServer.on(10508, Social::answer);
        GameServer.on(13506, Social::lead);
        GameServer.on(13507, Social::leave);
        GameServer.on(13548, Social::note);
        GameServer.on(13533, Social::goTo);
        GameServer.on(13536, Social::askMaster);
        GameServer.on(13537, Social::breakBond);
        GameServer.on(11062, Social::board);
        GameServer.on(11060, Social::recruit);
        GameServer.on(13539, Social::marry);
        GameServer.on(13540, Social::divorce);
        GameServer.on(13538, Social::goToSpouse);
        // Sư Gia keeps the master board, Nguyệt Lão marries: type 5, no rides, no items, the
        // services (name, id, count, flag), no skills; 11305 goes on to the command of that id
        World.OBJECTS_ON_MAP.add(out -> services(out, 71, "Sư Gia", "Bái sư, thu đồ xem Bảng Sư Đồ.", 4, 14,
                new String[] {"Bảng Sư Đồ"}, new int[] {11305}));
        World.OBJECTS_ON_MAP.add(out -> services(out, 70, "Nguyệt Lão", "Tơ hồng se duyên, phu thê trọn đời.", 10, 14,
                new String[] {"Kết hôn", "Ly hôn"}, new int[] {10017, 10018}));
    }

    static void services(java.io.DataOutputStream out, int id, String name, String details, int x, int y,
            String[] names, int[] ids) throws IOException {
        World.objectHead(out, 0, id, 0, 5, 9, name, name, details, 3, 0, x, y, 0, 0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(names.length);
        for (int k = 0; k < names.length; k++) {
            out.writeUTF(names[k]);
            out.writeShort(ids[k]);
            out.writeShort(0);
            out.writeByte(0);
        }
        out.writeByte(0);
    }

    private static Object[] person(int id) {
        for (Object[] p : PEOPLE) {
            if ((Integer) p[0] == id) {
                return p;
            }
        }
        return null;
    }

    private static Object[] person(String name) {
        for (Object[] p : PEOPLE) {
            if (p[1].equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static synchronized List<Integer> listOf(int kind, int character) {
        return (kind == 0 ? FRIENDS : HIDDEN).computeIfAbsent(character, k -> new ArrayList<>());
    }

    /**
     * createThreeIntPacket (byte list: 0 friends, 1 hidden, 3 master and apprentices; short per
     * page; int page from 1). The reply (handleGenericReply, read by Player2.fetchRows): short
     * total, and when there is one: byte n, a header byte for list 3 only, then each row: int id,
     * string name, byte level, bool online, the map's name when online, byte flags (0: no depth
     * follows), string remark.
     */
    private static void list(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        int perPage = Math.max(1, in.readShort());
        int page = Math.max(1, in.readInt());
        List<Integer> ids = kind == 0 || kind == 1 ? new ArrayList<>(listOf(kind, s.character))
                : kind == 3 ? bonds(s.character) : new ArrayList<>();
        Reply r = new Reply(13001);
        r.writeShort(ids.size());
        if (!ids.isEmpty()) {
            int from = Math.min((page - 1) * perPage, ids.size());
            int to = Math.min(from + perPage, ids.size());
            r.writeByte(to - from);
            if (kind == 3) {
                r.writeByte(MASTER_OF.containsKey(s.character) ? 3 : 4);   // the rows' type: 3 master, 4 apprentices
            }
            for (int id : ids.subList(from, to)) {
                Object[] p = person(id);
                r.writeInt(id);
                r.writeUTF((String) p[1]);
                r.writeByte((Integer) p[2]);
                r.writeBoolean((Boolean) p[3]);
                if ((Boolean) p[3]) {
                    r.writeUTF(World.MAP_NAME);
                }
                r.writeByte(0);
                r.writeUTF(notes(s.character).getOrDefault(id, ""));
            }
        }
        s.send(r);
    }

    /** The player's master, or else his apprentices: the rows of the "Sư đồ" tab. */
    private static synchronized List<Integer> bonds(int character) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : MASTER_OF.entrySet()) {
            if (e.getValue() == character && person(e.getKey()) != null) {
                ids.add(e.getKey());
            }
        }
        return MASTER_OF.containsKey(character) ? new ArrayList<>(Arrays.asList(MASTER_OF.get(character))) : ids;
    }

    private static synchronized Map<Integer, String> notes(int character) {
        return NOTES.computeIfAbsent(character, k -> new HashMap<>());
    }

    /**
     * createKeyedPacket (byte list 0/1, byte 1 + int id or byte 2 + string name): the player goes
     * on the list (and off the other one). The reply (handleReply13530): byte 0, or -1 and the
     * reason.
     */
    private static void add(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        byte by = in.readByte();
        Object[] p = by == 1 ? person(in.readInt()) : by == 2 ? person(in.readUTF()) : null;
        String refused = null;
        if (p == null) {
            refused = "Không tìm thấy người chơi này!";
        } else if (listOf(kind, s.character).contains(p[0])) {
            refused = kind == 0 ? "Người này đã là bạn của bạn!" : "Người này đã bị ẩn!";
        } else {
            listOf(kind, s.character).add((Integer) p[0]);
            listOf(kind == 0 ? 1 : 0, s.character).remove(p[0]);
        }
        status(s, 13530, refused);
    }

    /** createByteIntPacket (byte list 0/1, int id): off the list. handleReply13531 as above. */
    private static void remove(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        Integer id = in.readInt();
        status(s, 13531, listOf(kind, s.character).remove(id) ? null : "Người chơi không có trong danh sách!");
    }

    /** A status byte: 0, or -1 and the reason. */
    private static void status(Session s, int type, String refused) throws IOException {
        Reply r = new Reply(type);
        r.writeByte(refused == null ? 0 : -1);
        if (refused != null) {
            r.writeUTF(refused);
        }
        s.send(r);
    }

    /**
     * newQuestRequest (int target, byte 1 invite / 2 ask to join). The reply (13501 inline): byte
     * 0, or a status and the text the chat shows. Invited, the other player joins the player's
     * team; asked, he invites the player: a 10508 push of type 1 (the timed window 14 offers
     * "Đồng ý" and "Từ chối"): int invitation, byte 1, int the inviting leader, the text, the two
     * choices, int the time it stands in ms.
     */
    private static void team(Session s, DataInputStream in) throws IOException {
        int target = in.readInt();
        byte what = in.readByte();
        Object[] p = person(target);
        String refused = null;
        if (p == null || !(Boolean) p[3]) {
            refused = "Đối phương không online!";
        } else if (what == 1 && TEAM_OF.containsKey(target)) {
            refused = "Đối phương đã có đội!";
        } else if (what == 1 && TEAM_OF.containsKey(s.character) && TEAM_OF.get(s.character) != s.character) {
            refused = "Bạn không phải đội trưởng không thể mời vào đội!";
        } else if (what == 2 && TEAM_OF.containsKey(s.character)) {
            refused = "Bạn đã trong đội ngũ!";
        }
        Reply r = new Reply(13501);
        r.writeByte(refused == null ? 0 : -1);
        if (refused != null) {
            r.writeUTF(refused);
            s.send(r);
            return;
        }
        s.send(r);
        if (what == 1) {
            join(s, s.character, target);
            return;
        }
        // a member asked answers through his leader
        int leader = TEAM_OF.getOrDefault(target, target);
        int id;
        synchronized (Social.class) {
            id = ++lastInvitation;
            INVITATIONS.put(id, leader);
        }
        Reply invite = new Reply(10508);
        invite.writeInt(id);
        invite.writeByte(1);
        invite.writeInt(leader);
        invite.writeUTF(person(leader)[1] + " mời bạn vào đội");
        invite.writeUTF("Đồng ý");
        invite.writeUTF("Từ chối");
        invite.writeInt(60000);
        s.send(invite);
    }

    /** newSlotRequest (int invitation, byte 1 accept / 2 decline); accepted, the player joins. */
    private static void answer(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        byte yes = in.readByte();
        if (Escorts.answer(s, id, yes)) {
            return;
        }
        Integer leader;
        synchronized (Social.class) {
            leader = INVITATIONS.remove(id);
        }
        if (leader != null && yes == 1 && !TEAM_OF.containsKey(s.character)) {
            join(s, leader, s.character);
        }
    }

    /**
     * The member joins the leader's team. Pushes: 13502 (int member, int leader), then 13504
     * (int the team's id, then handleReply13508: int the member, byte -1: no mount).
     */
    private static void join(Session s, int leader, int member) throws IOException {
        synchronized (Social.class) {
            TEAMS.computeIfAbsent(leader, k -> new ArrayList<>()).add(member);
            TEAM_OF.put(leader, leader);
            TEAM_OF.put(member, leader);
        }
        Reply joined = new Reply(13502);
        joined.writeInt(member);
        joined.writeInt(leader);
        s.send(joined);
        Reply mount = new Reply(13504);
        mount.writeInt(leader);
        mount.writeInt(member);
        mount.writeByte(-1);
        s.send(mount);
    }

    /**
     * 13503: int leader, int member, byte cell x and y where the member stands (the player, who
     * followed his leader, where the leader stands).
     */
    private static void left(Session s, int leader, int member) throws IOException {
        int at = member == s.character ? leader : member;
        Object[] p = person(at);
        Reply r = new Reply(13503);
        r.writeInt(leader);
        r.writeInt(member);
        r.writeByte(at == World.OTHER_ID ? World.OTHER_X : p != null ? TIEU_PHONG_X : s.x);
        r.writeByte(at == World.OTHER_ID ? World.OTHER_Y : p != null ? TIEU_PHONG_Y : s.y);
        s.send(r);
    }

    /** Whether the character is in a team. */
    static synchronized boolean inTeam(int character) {
        return TEAM_OF.containsKey(character);
    }

    /**
     * readLinks, after the units of a scene: short count of the teams of the players in it (the
     * character and the units around), then each team's leader id, byte n and its n members' ids,
     * from which the client rebuilds it.
     */
    static void links(java.io.DataOutputStream r, int... here) throws IOException {
        Map<Integer, List<Integer>> teams = new LinkedHashMap<>();
        synchronized (Social.class) {
            for (int character : here) {
                Integer leader = TEAM_OF.get(character);
                if (leader != null) {
                    teams.put(leader, new ArrayList<>(TEAMS.get(leader)));
                }
            }
        }
        r.writeShort(teams.size());
        for (Map.Entry<Integer, List<Integer>> team : teams.entrySet()) {
            r.writeInt(team.getKey());
            r.writeByte(team.getValue().size());
            for (int m : team.getValue()) {
                r.writeInt(m);
            }
        }
    }

    /** Ends a team: no one is in it any more. */
    private static synchronized void dissolve(int leader) {
        List<Integer> members = TEAMS.remove(leader);
        TEAM_OF.remove(leader);
        if (members != null) {
            for (int m : members) {
                TEAM_OF.remove(m);
            }
        }
    }

    /**
     * newQuestProgress (byte 2 hand over + int id, 3 disband, 4 kick + int id), the leader's
     * requests. The reply (13506 inline): byte 0, or a status and the text of the error window.
     * Kicked: 13503. Handed over: each member leaves the player's team (13503) and all join the
     * new leader's (13502, 13504), the player first: the client takes each 13504 for the player's
     * own team and adds no one already in one. Then 13505 with the team's new id.
     */
    private static void lead(Session s, DataInputStream in) throws IOException {
        byte op = in.readByte();
        int target = op == 2 || op == 4 ? in.readInt() : 0;
        int me = s.character;
        List<Integer> members = TEAMS.get(me);
        String refused = null;
        if (members == null) {
            refused = "Bạn không phải đội trưởng!";
        } else if ((op == 2 || op == 4) && !members.contains(target)) {
            refused = "Đối phương không ở trong đội!";
        }
        Reply r = new Reply(13506);
        r.writeByte(refused == null ? 0 : -1);
        if (refused != null) {
            r.writeUTF(refused);
            s.send(r);
            return;
        }
        s.send(r);
        List<Integer> team = new ArrayList<>(members);
        if (op == 3) {
            dissolve(me);
        } else if (op == 4) {
            synchronized (Social.class) {
                members.remove((Integer) target);
                TEAM_OF.remove(target);
                if (members.isEmpty()) {
                    dissolve(me);
                }
            }
            left(s, me, target);
        } else if (op == 2) {
            dissolve(me);
            for (int m : team) {
                left(s, me, m);
            }
            team.remove((Integer) target);
            team.add(0, me);
            for (int m : team) {
                join(s, target, m);
            }
            Reply id = new Reply(13505);
            id.writeInt(target);
            s.send(id);
        }
    }

    /**
     * newQuestReset: the player leaves his team (a leader's ends). First 13503 for the player (a
     * leader: for each member), which the client reads while the player is still in the team,
     * then the reply 13507: byte 0 or -1 and text.
     */
    private static void leave(Session s, DataInputStream in) throws IOException {
        Integer leader = TEAM_OF.get(s.character);
        List<Integer> gone = new ArrayList<>();
        if (leader != null) {
            synchronized (Social.class) {
                List<Integer> members = TEAMS.get(leader);
                gone.addAll(leader == s.character ? members : Arrays.asList(s.character));
                members.remove((Integer) s.character);
                TEAM_OF.remove(s.character);
                if (leader == s.character || members.isEmpty()) {
                    dissolve(leader);
                }
            }
            for (int m : gone) {
                left(s, leader, m);
            }
        }
        status(s, 13507, leader == null ? "Bạn không ở trong đội!" : null);
    }

    /** Whether the player is in the world: a seeded one who is, or a character played now. */
    private static boolean online(int id) {
        Object[] p = person(id);
        return p != null ? (Boolean) p[3] : Chat.online(id) != null;
    }

    private static String name(int id) {
        Rankings.Ranked p = Rankings.find(id);
        return p == null ? "" : p.name;
    }

    /**
     * Handler.handleOrder (string note, int player): the note shown for a player of the lists in
     * place of his name; an empty one takes it off. The reply: byte 0, or -1 and the reason.
     */
    private static void note(Session s, DataInputStream in) throws IOException {
        String text = in.readUTF().trim();
        Integer id = in.readInt();
        String refused = null;
        synchronized (Social.class) {
            Map<Integer, String> notes = notes(s.character);
            if (!listOf(0, s.character).contains(id) && !listOf(1, s.character).contains(id)
                    && !bonds(s.character).contains(id)) {
                refused = "Người chơi không có trong danh sách!";
            } else if (text.isEmpty() && notes.remove(id) == null) {
                refused = "Chưa thêm ghi chú với người chơi này!";
            } else if (!text.isEmpty()) {
                notes.put(id, text);
            }
        }
        status(s, 13548, refused);
    }

    /** The cell a player of the town stands on, where one who goes to him arrives. */
    private static int[] cellOf(int id) {
        return id == World.OTHER_ID ? new int[] {World.OTHER_X, World.OTHER_Y}
                : id == World.TRAVELLER_ID ? new int[] {World.TRAVELLER_X, World.TRAVELLER_Y}
                : new int[] {TIEU_PHONG_X, TIEU_PHONG_Y};
    }

    /**
     * The player goes to the town, to the cell of the other player, with the scene's blocks of
     * a map change (as World.move answers 10506) for PacketFactory.processPacket.
     */
    private static void arrive(Session s, Reply r, int id) throws IOException {
        int[] at = cellOf(id);
        World.put(s, World.TOWN, at[0], at[1]);
        World.blocks(r, s, Characters.find(s.account, s.character), World.ROOM | World.UNITS | World.MAP_BLOCK
                | World.SPAWN);
    }

    /**
     * ActionDispatcher2.transferActor (int player, int 64): to a player of the lists who is in
     * the world. The reply: short slot (negative: the reason follows), the bag slot of the stone a
     * teleport uses up, whose count the client sets to 1; this stand-in keeps no stones and
     * charges none, so it names an empty slot of the bag, which the client leaves as it is. Then
     * byte 2: the map's blocks.
     */
    private static void goTo(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Reply r = new Reply(13533);
        if (id == s.character || Rankings.find(id) == null || !online(id)) {
            r.writeShort(-1);
            r.writeUTF("Đối phương không online!");
        } else {
            Items.Item[] bag = Items.bag(s.character);
            int empty = Items.BAG_START;
            while (empty < Items.BAG_END && bag[empty] != null) {
                empty++;
            }
            r.writeShort(empty);
            r.writeByte(2);
            arrive(s, r, id);
        }
        s.send(r);
    }

    /**
     * Player2.handleUnitOrder (int master): "Bái sư". The master, a seeded player who says yes,
     * takes the player at once; a master of a higher level, at most five apprentices, one master
     * each. The reply (handleStatusReply): byte 0, or -1 and the reason; then a system line.
     */
    private static void askMaster(Session s, DataInputStream in) throws IOException {
        int target = in.readInt();
        Rankings.Ranked master = person(target) == null ? null : Rankings.find(target);
        int level = Characters.levelOf(s.character);
        String refused;
        synchronized (Social.class) {
            refused = master == null ? "Không tìm thấy người chơi này!"
                    : MASTER_OF.containsKey(s.character) ? "Mi đã có sư phụ!"
                    : level > MASTER_LEVEL ? "Trên cấp 40 không thể bái sư!"
                    : master.level <= level ? "Cấp của mi không thấp hơn " + master.name + ", không thể bái sư!"
                    : java.util.Collections.frequency(MASTER_OF.values(), target) >= 5 ? "Đối phương đã nhận đủ 5 đệ tử!"
                    : null;
            if (refused == null) {
                MASTER_OF.put(s.character, target);
            }
        }
        status(s, 13536, refused);
        if (refused == null) {
            Chat.line(s, 6, -1, "", master.name + " đã nhận mi làm đệ tử!");
        }
    }

    /**
     * Player2.isEligible (int player): "Hủy sư đồ", the bond with one's master or apprentice
     * broken. The reply: byte 0 (the change of the player's stat 65), or -1 and the reason.
     */
    private static void breakBond(Session s, DataInputStream in) throws IOException {
        Integer id = in.readInt();
        boolean broken;
        synchronized (Social.class) {
            broken = id.equals(MASTER_OF.get(s.character)) ? MASTER_OF.remove(s.character) != null
                    : Integer.valueOf(s.character).equals(MASTER_OF.get(id)) && MASTER_OF.remove(id) != null;
        }
        status(s, 13537, broken ? null : "Mi không có quan hệ sư đồ với người này!");
    }

    /**
     * Player2.loadApprentices (byte who: 1 online, 2 offline, 3 or -1 all; byte class, -1 all;
     * byte per page; short page from 1): the masters' notices of the board. The reply: short
     * total, byte n, each: int id, name, byte flags, byte class, the notice, byte level, byte
     * depth, bool online.
     */
    private static void board(Session s, DataInputStream in) throws IOException {
        byte who = in.readByte();
        byte job = in.readByte();
        int perPage = Math.max(1, in.readByte());
        int page = Math.max(1, in.readShort());
        List<Rankings.Ranked> rows = new ArrayList<>();
        Map<Integer, String> notices;
        synchronized (Social.class) {
            notices = new HashMap<>(NOTICES);
            for (int id : NOTICES.keySet()) {
                Rankings.Ranked p = Rankings.find(id);
                if (p != null && (job < 0 || p.tier == job) && (who != 1 || online(id)) && (who != 2 || !online(id))) {
                    rows.add(p);
                }
            }
        }
        int from = Math.min((page - 1) * perPage, rows.size());
        int to = Math.min(from + perPage, rows.size());
        Reply r = new Reply(11062);
        r.writeShort(rows.size());
        r.writeByte(to - from);
        for (Rankings.Ranked p : rows.subList(from, to)) {
            r.writeInt(p.id);
            r.writeUTF(p.name);
            r.writeByte(0);
            r.writeByte(p.tier);
            r.writeUTF(notices.get(p.id));
            r.writeByte(p.level);
            r.writeByte(0);
            r.writeBoolean(online(p.id));
        }
        s.send(r);
    }

    /**
     * Player2.applyRecipe (string notice): a master of level 40 or more puts his notice on the
     * board (the last one stands). handleStatusReply: byte 0, or -1 and the reason.
     */
    private static void recruit(Session s, DataInputStream in) throws IOException {
        String text = in.readUTF().trim();
        String refused = Characters.levelOf(s.character) < MASTER_LEVEL ? "Cấp 40 trở lên mới có thể đăng tên thu đồ!"
                : text.isEmpty() ? "Hãy nhập tuyên ngôn thu đồ!" : null;
        if (refused == null) {
            synchronized (Social.class) {
                NOTICES.remove(s.character);
                NOTICES.put(s.character, text);
            }
        }
        status(s, 11060, refused);
    }

    /** The end of Player4.readInfo: the spouse's id (-1: none) and name. */
    static void spouse(java.io.DataOutputStream r, int id) throws IOException {
        Integer other;
        synchronized (Social.class) {
            other = SPOUSE.get(id);
        }
        r.writeInt(other == null ? -1 : other);
        r.writeUTF(other == null ? "" : name(other));
    }

    /**
     * The player's record again (a 10503 of the room block alone): his spouse with it. It goes
     * before the reply, which the client waits for, as Pets' fusion sends the bag.
     */
    private static void record(Session s) throws IOException {
        Reply r = new Reply(10503);
        r.writeByte(0);
        World.blocks(r, s, Characters.find(s.account, s.character), World.ROOM);
        s.send(r);
    }

    /**
     * ActionDispatcher2.requestMarriage (no body): the player and the one other member of his
     * team, neither married, wed: the player's record, the reply (handleStatusReply: byte 0, or -1
     * and the reason), then the other's yes, a player who says yes at once (a system line).
     */
    private static void marry(Session s, DataInputStream in) throws IOException {
        String refused;
        Integer partner;
        synchronized (Social.class) {
            List<Integer> team = TEAMS.get(s.character);
            partner = team != null && team.size() == 1 ? team.get(0) : null;
            refused = partner == null ? "Cần tổ đội 2 người với đối tượng kết hôn mới có thể yêu cầu kết hôn!"
                    : SPOUSE.containsKey(s.character) ? "Mi đã kết hôn!"
                    : SPOUSE.containsKey(partner) ? "Đối phương đã kết hôn!" : null;
            if (refused == null) {
                SPOUSE.put(s.character, partner);
                SPOUSE.put(partner, s.character);
            }
        }
        if (refused == null) {
            record(s);
        }
        status(s, 13539, refused);
        if (refused == null) {
            Chat.line(s, 6, -1, "", name(partner) + " đồng ý kết thành phu thê với mi!");
        }
    }

    /** The divorce (no body): the record, then handleStatusReply byte 0, or -1 and the reason. */
    private static void divorce(Session s, DataInputStream in) throws IOException {
        Integer other;
        synchronized (Social.class) {
            other = SPOUSE.remove(s.character);
            if (other != null) {
                SPOUSE.remove(other);
            }
        }
        if (other != null) {
            record(s);
        }
        status(s, 13540, other == null ? "Mi chưa kết hôn!" : null);
    }

    /**
     * ActionDispatcher2.transferActor to the spouse (int 64): handleStatusReply byte 0 (or -1 and
     * the reason), then the map's blocks, which the client hands to processPacket.
     */
    private static void goToSpouse(Session s, DataInputStream in) throws IOException {
        Integer other;
        synchronized (Social.class) {
            other = SPOUSE.get(s.character);
        }
        Reply r = new Reply(13538);
        if (other == null || !online(other)) {
            r.writeByte(-1);
            r.writeUTF(other == null ? "Mi chưa kết hôn!" : "Đối phương không online!");
        } else {
            r.writeByte(0);
            arrive(s, r, other);
        }
        s.send(r);
    }
}

package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends, the blacklist and teams: the lists of the roster window 60 (13001), adding to a list
 * (13530) and taking out of it (13531); teams: inviting or asking to join (13501), answering an
 * invitation (10508), handing over, disbanding and kicking (13506) and leaving (13507), with the
 * pushes of a team: a member joined (13502) or left (13503), the team's id with a member's mount
 * (13504) and the team's id alone (13505).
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

    static void register() {
        GameServer.on(13001, Social::list);
        GameServer.on(13530, Social::add);
        GameServer.on(13531, Social::remove);
        GameServer.on(13501, Social::team);
        GameServer.on(10508, Social::answer);
        GameServer.on(13506, Social::lead);
        GameServer.on(13507, Social::leave);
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
        List<Integer> ids = kind == 0 || kind == 1 ? new ArrayList<>(listOf(kind, s.character)) : new ArrayList<>();
        Reply r = new Reply(13001);
        r.writeShort(ids.size());
        if (!ids.isEmpty()) {
            int from = Math.min((page - 1) * perPage, ids.size());
            int to = Math.min(from + perPage, ids.size());
            r.writeByte(to - from);
            if (kind == 3) {
                r.writeByte(0);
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
                r.writeUTF("");
            }
        }
        s.send(r);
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
     * new leader's (13502, 13504), then 13505 with the team's new id.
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
            team.add(me);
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
}

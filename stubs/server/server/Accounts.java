package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The account job: the version check (5000), registering (5001), logging in (5002), a guest
 * account ("Chơi ngay", 5003), the server list (5007), entering the chosen server (1), recovering the password (10011, 5009) and changing
 * it (10006), and the security lock "Khóa an toàn" of the system menu: setting, changing,
 * removing and resetting it (11043, 11044, 11045, 11047) and unlocking it for the session
 * (10009, ConnectCheck). An account registered is the account that logs in; the accounts live in memory.
 */
final class Accounts {

    /** The one server group of the list: the server that answers, and one under maintenance. */
    static final String SOCKET = "socket://127.0.0.1:30000";
    static final String HTTP = "http://127.0.0.1:8079/A?";

    private static final Map<String, String> PASSWORDS = new HashMap<>();
    // the security lock's code of each account that set one
    private static final Map<String, String> LOCKS = new HashMap<>();
    // the account of each session number the auth reply handed out
    private static final Map<Integer, String> LOGGED_IN = new HashMap<>();
    private static int lastSession;

    static void register() {
        GameServer.on(5000, Accounts::versionCheck);
        GameServer.on(5001, Accounts::registerAccount);
        GameServer.on(5002, Accounts::login);
        GameServer.on(5003, Accounts::guest);
        GameServer.on(5007, Accounts::serverList);
        GameServer.on(1, Accounts::enterServer);
        GameServer.on(10011, Accounts::recoveryKind);
        GameServer.on(5009, Accounts::recoverPassword);
        GameServer.on(10006, Accounts::changePassword);
        GameServer.on(11043, (s, in) -> lock(s, 11043, null, in.readUTF()));
        GameServer.on(11044, (s, in) -> lock(s, 11044, in.readUTF(), in.readUTF()));
        GameServer.on(11045, (s, in) -> lock(s, 11045, in.readUTF(), null));
        GameServer.on(10009, (s, in) -> lock(s, 10009, in.readUTF(), ""));
        GameServer.on(11047, Accounts::resetLock);
    }

    /**
     * The security lock (a status reply each): 11043 sets the code (none set yet), 11044 changes
     * it (the old code, the new), 11045 removes it (the code), 10009 unlocks the session's
     * actions (the code; an account with no lock is let through). A code is 4 to 6 digits, as
     * the forms say; a wrong old code or a code not of that form is refused with the text.
     */
    private static void lock(Session s, int type, String code, String newCode) throws IOException {
        Reply r = new Reply(type);
        String error;
        synchronized (LOCKS) {
            String set = LOCKS.get(s.account);
            error = code == null && set != null ? "Tài khoản đã cài khóa an toàn!"
                    : code != null && set == null && type != 10009 ? "Tài khoản chưa cài khóa an toàn!"
                    : code != null && set != null && !set.equals(code) ? "Mã an toàn không đúng!"
                    : newCode != null && !newCode.isEmpty() && !newCode.matches("[0-9]{4,6}") ? "Mã an toàn phải là 4~6 số!"
                    : null;
            if (error == null && type != 10009) {
                if (newCode == null) {
                    LOCKS.remove(s.account);
                } else {
                    LOCKS.put(s.account, newCode);
                }
            }
        }
        if (error != null) {
            r.writeByte(-1);
            r.writeUTF(error);
        } else {
            r.writeByte(0);
        }
        s.send(r);
    }

    /** "Cài lại khóa an toàn" (no body): the text shown, the code goes to the account's email. */
    private static void resetLock(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(11047);
        synchronized (LOCKS) {
            r.writeUTF(LOCKS.containsKey(s.account) ? "Mã an toàn đã gửi tới email của tài khoản."
                    : "Tài khoản chưa cài khóa an toàn!");
        }
        s.send(r);
    }

    /** PacketFactory.handleReply5000, the last branch: no notice, no rows, no new host. */
    private static void versionCheck(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(5000);
        r.writeByte(0);
        r.writeByte(0);
        r.writeByte(0);
        r.writeUTF("");
        s.send(r);
    }

    /** newGuestLogin: the name and password of the new account (loginWithMode 1). */
    private static void registerAccount(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF();
        String password = in.readUTF();
        Reply r = new Reply(5001);
        synchronized (PASSWORDS) {
            if (PASSWORDS.containsKey(name)) {
                r.writeByte(-1);
                r.writeUTF("Tên user đã có người dùng!");
            } else {
                PASSWORDS.put(name, password);
                r.writeByte(0);
            }
        }
        s.send(r);
    }

    /** newAuthRequest; handleReply5002 reads the time stamp, session number, host and a count. */
    private static void login(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF();
        String password = in.readUTF();
        Reply r = new Reply(5002);
        synchronized (PASSWORDS) {
            if (!password.equals(PASSWORDS.get(name))) {
                r.writeByte(-1);
                r.writeUTF("Vui lòng nhập tên người dùng và mật khẩu chính xác");
            } else {
                s.account = name;
                s.id = ++lastSession;
                LOGGED_IN.put(s.id, name);
                r.writeByte(0);
                r.writeLong(System.currentTimeMillis());
                r.writeInt(s.id);
                r.writeUTF("127.0.0.1");
                r.writeInt(0);
            }
        }
        s.send(r);
    }

    /**
     * newProfileRequest ("Chơi ngay" of the class picker 107): a guest account made up here and
     * logged in. ActionDispatcher2.connectAndLogin reads status 0, the account and its password,
     * the time stamp, the session number, the host and one server (readFromPacket: a group and
     * its server), then enters that server.
     */
    private static void guest(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(5003);
        synchronized (PASSWORDS) {
            String name = "khach" + (PASSWORDS.size() + 1001);
            PASSWORDS.put(name, "mm" + (lastSession + 1001));
            s.account = name;
            s.id = ++lastSession;
            LOGGED_IN.put(s.id, name);
            r.writeByte(0);
            r.writeUTF(name);
            r.writeUTF(PASSWORDS.get(name));
            r.writeLong(System.currentTimeMillis());
            r.writeInt(s.id);
            r.writeUTF("127.0.0.1");
        }
        r.writeShort(1);
        r.writeUTF("Phong Vân");
        r.writeByte(1);
        r.writeByte(1);
        r.writeUTF("Mới");
        r.writeUTF("Máy này");
        r.writeBoolean(false);
        server(r, 1, "S1 Thử Nghiệm", 1, "Tốt");
        s.send(r);
    }

    /** handleReply5007: each group (readServerInfo) with its servers (readServerDetail). */
    private static void serverList(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(5007);
        r.writeByte(1);
        r.writeShort(1);
        r.writeUTF("Phong Vân");
        r.writeByte(1);         // tier
        r.writeByte(1);         // rank
        r.writeUTF("Mới");
        r.writeUTF("Máy này");
        r.writeBoolean(false);  // no check code
        r.writeByte(2);
        server(r, 1, "S1 Thử Nghiệm", 1, "Tốt");
        server(r, 2, "S2 Bảo Trì", 4, "Bảo trì");  // rank 4: under maintenance
        s.send(r);
    }

    private static void server(Reply r, int id, String name, int rank, String state) throws IOException {
        r.writeShort(id);
        r.writeUTF(name);
        r.writeUTF(SOCKET);
        r.writeUTF("");
        r.writeUTF(HTTP);
        r.writeByte(rank);
        r.writeUTF(state);
    }

    /**
     * newEnterRequest on the chosen server: the time stamp and the session number of the login,
     * which the session keeps (the photo server's S names it).
     */
    private static void enterServer(Session s, DataInputStream in) throws IOException {
        in.readLong();
        int number = in.readInt();
        String name;
        synchronized (PASSWORDS) {
            name = LOGGED_IN.get(number);
        }
        Reply r = new Reply(1);
        if (name == null) {
            r.writeByte(-1);
            r.writeUTF("Hãy đăng nhập lại!");
        } else {
            s.account = name;
            s.id = number;
            r.writeByte(0);
        }
        s.send(r);
    }

    /** 10011 (sendRecoveryRequestA/B/C): result 2, the email form, with its hint. */
    private static void recoveryKind(Session s, DataInputStream in) throws IOException {
        Reply r = new Reply(10011);
        r.writeByte(0);
        r.writeByte(2);
        r.writeUTF("Mật mã mới gửi tới email của tài khoản.");
        s.send(r);
    }

    /** newTokenRequest (account, email): result 2, a mail went out, for an account known here. */
    private static void recoverPassword(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF();
        Reply r = new Reply(5009);
        r.writeByte(0);
        synchronized (PASSWORDS) {
            r.writeByte(PASSWORDS.containsKey(name) ? 2 : 1);
        }
        s.send(r);
    }

    /** newAccountRequest (account, password, new account, new password); changePassword reads it. */
    private static void changePassword(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF();
        String password = in.readUTF();
        in.readUTF();
        String newPassword = in.readUTF();
        Reply r = new Reply(10006);
        synchronized (PASSWORDS) {
            if (!password.equals(PASSWORDS.get(name))) {
                r.writeByte(-1);
                r.writeUTF("Vui lòng nhập tên người dùng và mật khẩu chính xác");
            } else {
                PASSWORDS.put(name, newPassword);
                r.writeByte(0);
                r.writeBoolean(false);
            }
        }
        s.send(r);
    }
}

/*
 * Drains the server's packets once per call and routes each one by its type code to a handler.
 * While the dialog field is set, packets come from a shared queue, which is copied and cleared
 * under its lock; otherwise they are polled straight from the network client. Each case reads
 * fields in the order the server wrote them, usually starting with a status byte. An error status
 * shows a window or chat line with a server string, and success hands the packet on to getRequest
 * or to a named handler. Some cases update players, units, teams, maps and battle state directly.
 * If handling one packet throws an exception, a help window is shown and the loop moves on to the
 * next packet.
 */
package unnamed;
import java.util.Vector;

// Receives the server's packets and dispatches them by packet type.
public final class PacketBuilder {
    public static String host;
    private static String label;
    public static byte flagB;
    /**
     * Copied into gameFlags when a type 12502 packet reports a negative status.
     */
    public static byte flagC;
    /**
     * Copied into gameFlags when the flag read after the expired listings in a type 12502 packet
     * is true.
     */
    public static byte flagD;
    /**
     * Overwritten only while handling type 12502. It takes flagC on a negative status and flagD
     * when the later flag is true; otherwise it keeps its previous value.
     */
    public static byte gameFlags;
    private static byte flagQ;
    private static byte flagR;
    public static boolean busy;
    private static byte flagS;
    public static String title;
    private static int connectionType;
    public static int countK;
    private static int countU;
    private static Packet lastPacket;
    public static long elapsedTime;
    private static byte flagX;
    private static byte flagY;
    private static String statusText;
    /**
     * Source of packets whenever dialog is null. processPackets calls pollPackets on it and
     * handles the array that comes back, and does nothing further when the result is null.
     */
    public static NetworkClient connection;
    private static long lastUpdate;
    /**
     * While this is non-null, processPackets reads from deferredQueue instead of polling
     * connection, so the network client is not polled at all during such calls.
     */
    public static Settings dialog;

    // Incoming packets waiting to be handled.
    private static Vector deferredQueue;
    private static boolean active;

    // Handles every packet received since the last call.
    public static void processPackets() {
        // Stays null when neither source yields anything, and the null check below then makes the
        // call a no-op.
        Packet[] packets = null;
        if (dialog != null) {
            // The copy and the clear happen in one block synchronized on the Vector itself, which
            // is the same monitor that Vector's own methods lock. A packet added by another thread
            // therefore lands either in this batch or in the next call, never in both and never in
            // neither. Handling runs after the lock is released, so producers are not held up
            // while handlers work.
            synchronized (deferredQueue) {
                if (!deferredQueue.isEmpty()) {
                    // The array is sized from the queue under the lock. An empty queue leaves
                    // packets null rather than producing a zero-length array.
                    packets = new Packet[deferredQueue.size()];
                    for (int count = 0; count < packets.length; count++) {
                        packets[count] = (Packet) deferredQueue.elementAt(count);
                    }
                    deferredQueue.removeAllElements();
                }
            }
        } else if (connection != null) {
            // Polled only when no dialog is set. A null return ends the call at the check below.
            packets = connection.pollPackets();
        }
        if (packets == null) {
            return;
        }
        // Packets are handled in the order they were collected, and a null slot is skipped without
        // any effect.
        for (int count = 0; count < packets.length; count++) {
            Packet msg;
            if ((msg = packets[count]) != null) {
                // The try wraps a single packet, so a failed read or a failing handler abandons
                // only that packet's remaining fields and not the rest of the batch.
                try {
                    // Each case must consume fields in exactly the order the server wrote them.
                    // Cases differ in how they judge the leading status: some treat any non-zero
                    // byte as an error, while others treat only a negative byte as one. In the
                    // second kind, a positive status reaches the success path.
                    switch (msg.getType()) {
                        // Type 1: a non-zero status is followed by an error text for a named
                        // window. A zero status hands the packet, already positioned past that
                        // byte, to getRequest.
                        case 1:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                getRequest(1, msg);
                                break;
                            }
                        // Type 2 carries the login result. Its error branch and its success branch
                        // read different layouts after the status byte.
                        case 2:
                            {
                                byte status;
                                // On failure the server text is stored in GameState.lastError
                                // before the state changes. Status -13 carries an extra id for
                                // showBox and moves to state 65; any other non-zero status moves
                                // to state 127 without reading further.
                                if ((status = msg.readByte()) != 0) {
                                    GameState.lastError = msg.readString();
                                    if (status == -13) {
                                        Game.changeState(65);
                                        Game.showBox(msg.readId(), (byte) 1);
                                        break;
                                    }
                                    Game.changeState(127);
                                    break;
                                }
                                // Success layout: an int code, then five groups read as byte+int,
                                // byte+int+int, byte+int, byte+short and byte+int, each widened
                                // into a new int array. That is 4+5+9+5+3+5 = 31 bytes, all of
                                // which must be consumed before applyHeader reads on from that
                                // point.
                                Game.loginCode = msg.readInt();
                                byte actionKind = msg.readByte();
                                int actionValue = msg.readInt();
                                Action.values = new int[]{actionKind, actionValue};
                                byte limitKind = msg.readByte();
                                int limitValue = msg.readInt();
                                int limitExtra = msg.readInt();
                                LimitTable.values = new int[]{limitKind, limitValue, limitExtra};
                                byte rateKind = msg.readByte();
                                int rateValue = msg.readInt();
                                RateTable.values = new int[]{rateKind, rateValue};
                                byte capKind = msg.readByte();
                                short capValue = msg.readShort();
                                CapTable.values = new int[]{capKind, capValue};
                                byte gameKind = msg.readByte();
                                int gameValue = msg.readInt();
                                Game.itemIds = new int[]{gameKind, gameValue};
                                applyHeader(msg);
                                // This request is added only when a player exists and its stat 106
                                // is at least 10, and it is added before getRequest runs. It
                                // expires one day after receipt, since 86,400,000 ms equals 24 x
                                // 60 x 60 x 1000.
                                if (Game.player != null && Game.player.getStat(106) >= 10) {
                                    Game.addRequest(RequestEntry.create(-2, 0, (byte) 102, System.currentTimeMillis() + 86400000L,
                                            "Th\u01b0\u1eddng ng\u00e0y", "Danh s\u00e1ch nhi\u1ec7m v\u1ee5", "", ""));
                                }
                                getRequest(2, msg);
                                break;
                            }
                        // Type 3 reads the index byte before the status, so the index is consumed
                        // even on failure. On success getRequest runs before applyAction, so the
                        // handler sees the packet before the action is applied.
                        case 3:
                            {
                                byte index = msg.readByte();
                                if (msg.readByte() != 0) {
                                    MenuScreen.createStyledWindow(Strings.getString(14), msg.readString(), (byte) 5, true);
                                    break;
                                }
                                getRequest(3, msg);
                                Game.applyAction(index, false);
                                break;
                            }
                        // Type 5 drops its leading byte without checking it and always shows the
                        // text, so this type has no success path.
                        case 5:
                            {
                                msg.readByte();
                                String text = msg.readString();
                                MenuScreen.createStyledWindow(Strings.getString(14), text, (byte) 5, true);
                                break;
                            }
                        // Type 5000 goes to handleDialog with the packet unread; no status is
                        // taken here.
                        case 5000:
                            handleDialog(msg);
                            break;
                        // Type 5001: the error text is read inside the createConfirmWindow call,
                        // so it comes off the packet before any status-specific field.
                        case 5001:
                            {
                                byte status;
                                if ((status = msg.readByte()) != 0) {
                                    MenuScreen window = MenuScreen.createConfirmWindow(msg.readString());
                                    // Status -13 reads an id for showBox and leaves the window
                                    // unparented. Status -16 discards one extra string, and then,
                                    // like any other error, attaches the window under screen 213
                                    // when both the window and that screen exist.
                                    if (status == -13) {
                                        Game.showBox(msg.readId(), (byte) 2);
                                        break;
                                    }
                                    if (status == -16) {
                                        msg.readString();
                                    }
                                    if (window != null) {
                                        window.setParent(MenuScreen.findScreen(213));
                                    }
                                    break;
                                }
                                getRequest(5001, msg);
                                break;
                            }
                        case 5002:
                            handleLogin(msg);
                            break;
                        // All of these types go to handleResultMessage with the status still
                        // unread. Adding a type to this group only needs another label here.
                        case 5003:
                        case 10006:
                        case 10007:
                        case 10011:
                        case 10519:
                        case 10521:
                        case 11028:
                        case 11038:
                        case 11039:
                        case 11042:
                        case 11050:
                        case 11053:
                        case 11055:
                        case 11062:
                        case 11063:
                        case 11064:
                        case 11065:
                        case 11067:
                        case 11071:
                        case 11073:
                        case 11077:
                        case 11080:
                        case 11083:
                        case 11097:
                        case 11506:
                        case 11508:
                        case 11509:
                        case 12005:
                        case 12026:
                        case 12510:
                        case 12511:
                        case 12513:
                        case 12514:
                        case 13001:
                        case 13533:
                        case 13537:
                        case 13548:
                        case 14001:
                        case 14002:
                        case 14534:
                        case 15009:
                        case 15012:
                        case 15016:
                        case 15031:
                        case 15038:
                        case 15505:
                        case 15514:
                        case 16008:
                        case 16009:
                        case 16010:
                        case 16011:
                        case 16012:
                        case 16013:
                        case 16014:
                        case 16015:
                        case 16016:
                        case 17001:
                        case 17002:
                            handleResultMessage(msg);
                            break;
                        case 5007:
                            handleItemList(msg);
                            break;
                        // Types 5008 and 11006 drop one byte without checking it and pass the rest
                        // of the packet on under their own type.
                        case 5008:
                            {
                                msg.readByte();
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // These types share handleResultNotice. The list continues in the 10009
                        // group further down, which calls the same handler.
                        case 5009:
                        case 5010:
                        case 5011:
                        case 5012:
                        case 10005:
                        case 10008:
                        case 10010:
                        case 10014:
                        case 10518:
                        case 11029:
                        case 11030:
                        case 11031:
                        case 11033:
                        case 11059:
                        case 11066:
                        case 11068:
                        case 11069:
                        case 11072:
                        case 11081:
                        case 11090:
                        case 11510:
                        case 11511:
                        case 11512:
                        case 11513:
                        case 11514:
                        case 11515:
                        case 11516:
                        case 11517:
                        case 11518:
                        case 12017:
                        case 12018:
                        case 12019:
                        case 12024:
                        case 12025:
                        case 12029:
                        case 12030:
                        case 13534:
                        case 13535:
                        case 13536:
                        case 13544:
                        case 13545:
                        case 13546:
                        case 13547:
                        case 14007:
                        case 14008:
                        case 14009:
                        case 14010:
                        case 15018:
                        case 15019:
                        case 15023:
                        case 15024:
                        case 15025:
                        case 15026:
                        case 15028:
                        case 15029:
                        case 15030:
                        case 15032:
                        case 15033:
                        case 15036:
                        case 15037:
                        case 16006:
                        case 16007:
                        case 16018:
                            handleResultNotice(msg);
                            break;
                        case 10001:
                            handlePacket10001(msg);
                            break;
                        // Type 10002: on failure the error window is attached under screen 18, but
                        // only if that screen is currently found.
                        case 10002:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen window = MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    MenuScreen parent;
                                    if ((parent = MenuScreen.findScreen(18)) != null) {
                                        window.setParent(parent);
                                    }
                                    break;
                                }
                                // selectedSlot is checked against both ends of characterSlots
                                // before the write, because readUnitSlot's result is stored at
                                // that index. For example, with 3 slots only 0, 1 and 2 pass; -1
                                // or 3 shows the local error text and the slot data is left
                                // unread.
                                if (GameState.selectedSlot < 0 || GameState.selectedSlot >= GameState.characterSlots.length) {
                                    MenuScreen.createNamedWindow(Strings.getString(14),
                                            "T\u1ea1o th\u1ea5t b\u1ea1i, d\u1eef li\u1ec7u v\u01b0\u1ee3t ranh gi\u1edbi",
                                            true);
                                    break;
                                }
                                GameState.characterSlots[GameState.selectedSlot] = readUnitSlot(msg);
                                getRequest(10002, msg);
                                break;
                            }
                        // Type 10003 takes only a short code from the received packet. getRequest
                        // then gets a new packet of the same type that holds just that code and is
                        // rewound, not the received packet.
                        case 10003:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                short code = msg.readShort();
                                Packet reply;
                                (reply = new Packet(msg.getType())).setCode(code);
                                reply.rewind();
                                getRequest(10003, reply);
                                break;
                            }
                        case 10004:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                getRequest(10004, msg);
                                break;
                            }
                        case 10009:
                        case 10522:
                        case 10523:
                        case 10524:
                        case 11034:
                        case 11040:
                        case 11041:
                        case 11043:
                        case 11044:
                        case 11045:
                        case 11048:
                        case 11049:
                        case 11051:
                        case 11052:
                        case 11054:
                        case 11056:
                        case 11057:
                        case 11060:
                        case 11078:
                        case 11502:
                        case 11503:
                        case 11505:
                        case 11507:
                        case 12020:
                        case 12022:
                        case 13538:
                        case 13539:
                        case 13540:
                        case 14520:
                        case 14522:
                        case 14524:
                        case 14528:
                        case 14531:
                        case 14532:
                        case 14533:
                        case 14543:
                        case 14544:
                        case 14546:
                        case 15042:
                        case 15047:
                        case 15048:
                        case 15049:
                        case 15050:
                        case 15051:
                        case 15052:
                        case 15053:
                        case 15054:
                        case 15056:
                        case 15057:
                        case 15058:
                        case 15059:
                        case 15060:
                        case 15061:
                        case 15062:
                        case 15065:
                        case 15067:
                        case 15068:
                        case 15069:
                        case 15070:
                            handleResultNotice(msg);
                            break;
                        // Type 10012 lets AccountData read its fields first, and getRequest
                        // continues from wherever that read stopped.
                        case 10012:
                            {
                                AccountData.read(msg);
                                getRequest(10012, msg);
                                break;
                            }
                        // Type 10501 reads the unit into a new Unit built with kind 3 and adds it
                        // to the game before any event fires. Event 64 is posted only for a unit
                        // that has a parent, and always before event 32.
                        case 10501:
                            {
                                Unit unit;
                                Game.addUnit(unit = readUnit(msg, new Unit((byte) 3)));
                                if (unit.getParent() != null) {
                                    Listener.post(64, unit);
                                }
                                Listener.post(32, unit);
                                break;
                            }
                        // The id is read whether or not the unit is known, and an unknown id is
                        // ignored.
                        case 10502:
                            {
                                int unitId = msg.readInt();
                                if (Game.getUnit(unitId) != null) {
                                    Game.removeUnit(unitId);
                                }
                                break;
                            }
                        // Type 10503 has three outcomes. A negative status goes to chat and stops.
                        // Zero applies the header and then calls getRequest. A positive status
                        // skips the header and goes straight to getRequest.
                        case 10503:
                            {
                                byte status;
                                if ((status = msg.readByte()) < 0) {
                                    ChatMessage.addMessage(msg.readString());
                                    break;
                                }
                                if (status == 0) {
                                    applyHeader(msg);
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        case 10505:
                            handleSellListReply(msg);
                            break;
                        // Type 10506: a non-zero status puts the text in chat and refreshes the
                        // local player when one exists. Zero applies the header before getRequest.
                        case 10506:
                            {
                                if (msg.readByte() != 0) {
                                    ChatMessage.addMessage(msg.readString());
                                    LocalPlayer player;
                                    if ((player = Game.player) != null) {
                                        player.refresh();
                                    }
                                    break;
                                }
                                applyHeader(msg);
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // Type 10507 reads an id, then current HP, max HP and energy. The three
                        // values are consumed only when the unit is found.
                        case 10507:
                            {
                                Unit unit;
                                if ((unit = Game.getUnit(msg.readInt())) != null) {
                                    // The death state is sampled before the new values are
                                    // applied. onDeathChanged therefore fires only on a change,
                                    // for example a dead unit's HP going from 0 to 50, and not on
                                    // every update.
                                    boolean wasDead = unit.isDead();
                                    unit.setCurrentHp(msg.readInt());
                                    unit.setMaxHp(msg.readInt());
                                    unit.setEnergy(msg.readInt());
                                    if (wasDead != unit.isDead()) {
                                        unit.onDeathChanged();
                                    }
                                    unit.updateDisplay();
                                }
                                break;
                            }
                        // Type 10508 delivers a request: an id, a kind, a unit id, three strings,
                        // and a lifetime in milliseconds.
                        case 10508:
                            {
                                int requestId = msg.readInt();
                                byte kind = msg.readByte();
                                int unitId = msg.readInt();
                                String message = msg.readString();
                                String detail = msg.readString();
                                String note = msg.readString();
                                // The lifetime arrives as a relative value and is turned into an
                                // absolute deadline here. For example, a read of 30000 received at
                                // time T expires at T+30000 ms.
                                long expiresAt = System.currentTimeMillis() + msg.readInt();
                                String caption = "Ti\u00eau \u0111\u1ec1";
                                Unit unit = Game.getUnit(unitId);
                                // The kind chooses the caption. Kinds 1 to 3 need the sending unit
                                // to be known; when it is not, continue jumps to the next packet
                                // of the outer loop, so no request is stored and no window is
                                // shown. Other kinds go ahead without the unit, and unlisted kinds
                                // keep the default caption.
                                switch (kind) {
                                    case 1:
                                        caption = Strings.getString(18);
                                        if (unit == null) {
                                            continue;
                                        }
                                        break;
                                    case 2:
                                        caption = Strings.getString(16);
                                        if (unit == null) {
                                            continue;
                                        }
                                        break;
                                    case 3:
                                        caption = Strings.getString(22);
                                        if (unit == null) {
                                            continue;
                                        }
                                        break;
                                    case 4:
                                        caption = Strings.getString(134);
                                        break;
                                    case 5:
                                        caption = "Nhi\u1ec7m v\u1ee5 \u00e1p ti\u00eau";
                                        break;
                                    case 6:
                                        caption = Strings.getString(207);
                                        break;
                                    case 7:
                                        caption = "Y\u00eau c\u1ea7u v\u00e0o n\u01b0\u1edbc";
                                        break;
                                    case 8:
                                        caption = "K\u1ebft h\u00f4n";
                                        break;
                                    default:
                                        break;
                                }
                                // Kind 5 gets only a window and kind 7 gets only a stored request;
                                // every other kind gets both.
                                if (kind != 5) {
                                    Game.addRequest(RequestEntry.create(requestId, unitId, kind, expiresAt, caption, message, detail, note));
                                }
                                if (kind != 7) {
                                    // Screens are removed before the new window opens, so a fresh
                                    // request replaces the one on screen.
                                    MenuScreen.removeScreens(14, 2);
                                    MenuScreen window;
                                    if ((window = MenuScreen.createRequestWindow(caption, message, detail, note, expiresAt, new Integer(requestId))) != null) {
                                        // The window's request kind is mapped as follows: kind 5
                                        // becomes 3 and also clears flag 16, kind 8 becomes 4,
                                        // kind 6 becomes 5, and every other kind becomes 2. Flag
                                        // 512 is set only when RequestRules.isPersistent accepts
                                        // the kind.
                                        if (kind == 5) {
                                            window.setRequestKind((byte) 3);
                                            window.setFlag(false, 16);
                                        } else if (kind == 8) {
                                            window.setRequestKind((byte) 4);
                                        } else if (kind == 6) {
                                            window.setRequestKind((byte) 5);
                                        } else {
                                            window.setRequestKind((byte) 2);
                                        }
                                        if (RequestRules.isPersistent(kind)) {
                                            window.setFlag(true, 512);
                                        }
                                    }
                                }
                                break;
                            }
                        // Type 10509 routes its text by kind: 3 goes to a help window, 4 to the
                        // chat log's notices, 5 to sendText, and any other value to addMessage.
                        case 10509:
                            {
                                byte kind = msg.readByte();
                                String text = msg.readString();
                                if (kind == 3) {
                                    MenuScreen.createHelpWindow(text);
                                    break;
                                }
                                if (kind == 4) {
                                    ChatLog.addNotice(text);
                                    break;
                                }
                                if (kind == 5) {
                                    ChatMessage.sendText(text, true);
                                    break;
                                }
                                ChatMessage.addMessage(text);
                                break;
                            }
                        // Type 10510: any non-zero status shows the error. Zero applies the header
                        // before getRequest.
                        case 10510:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                applyHeader(msg);
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // Reply types that have their own handlers receive the packet unread, so
                        // each handler reads its own status, if it has one.
                        case 10511:
                            handleSlotReply(msg);
                            break;
                        case 10512:
                        case 10513:
                        case 10514:
                            handleListReply(msg);
                            break;
                        case 10515:
                        case 15017:
                            handleEntryReply(msg);
                            break;
                        case 10516:
                            handlePacket10516(msg);
                            break;
                        // Type 10517 only reports failure. A zero or positive status ends handling
                        // with the rest of the packet unread.
                        case 10517:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                }
                                break;
                            }
                        // A leading boolean decides whether BatchUpdate applies or discards the
                        // data that follows.
                        case 10520:
                            {
                                if (msg.readBoolean()) {
                                    BatchUpdate.apply(msg);
                                    break;
                                }
                                BatchUpdate.discard(msg);
                                break;
                            }
                        // A second group of types that go to handleResultMessage with the packet
                        // unread.
                        case 10525:
                        case 11504:
                        case 12021:
                        case 14527:
                        case 14536:
                        case 14537:
                        case 14538:
                        case 14539:
                        case 14541:
                        case 14549:
                        case 14550:
                        case 15041:
                        case 15044:
                        case 15045:
                        case 15046:
                        case 15055:
                        case 15063:
                        case 15064:
                        case 15066:
                        case 15071:
                        case 15072:
                        case 15073:
                        case 15074:
                        case 15075:
                        case 15076:
                            handleResultMessage(msg);
                            break;
                        // Type 11003 reads the stat block only when a local player exists. Without
                        // a player, both the fields and getRequest are skipped.
                        case 11003:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                LocalPlayer player;
                                if ((player = Game.player) != null) {
                                    // The fields arrive as level, experience and its maximum, five
                                    // shorts, and then three ints for money. They are assigned in
                                    // that order, which must match the server's layout.
                                    player.level = msg.readShort();
                                    player.experience = msg.readInt();
                                    player.maxExperience = msg.readInt();
                                    player.strength = msg.readShort();
                                    player.agility = msg.readShort();
                                    player.intellect = msg.readShort();
                                    player.vitality = msg.readShort();
                                    player.spirit = msg.readShort();
                                    player.gold = msg.readInt();
                                    player.silver = msg.readInt();
                                    player.copper = msg.readInt();
                                    getRequest(11003, msg);
                                }
                                break;
                            }
                        case 11004:
                            handlePacket11004(msg);
                            break;
                        // Both the id and the state are read before the lookup, so the packet is
                        // fully consumed even when the unit is unknown.
                        case 11005:
                            {
                                int unitId = msg.readInt();
                                byte state = msg.readByte();
                                Unit unit;
                                if ((unit = Game.getUnit(unitId)) != null) {
                                    unit.setState(state);
                                }
                                break;
                            }
                        case 11006:
                            {
                                msg.readByte();
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        case 11007:
                            handlePacket11007(msg);
                            break;
                        case 11008:
                            handlePacket11008(msg);
                            break;
                        case 11009:
                            handlePacket11009(msg);
                            break;
                        case 11010:
                            handlePacket11010(msg);
                            break;
                        case 11011:
                            handlePacket11011(msg);
                            break;
                        case 11012:
                            handlePacket11012(msg);
                            break;
                        case 11013:
                            handlePacket11013(msg);
                            break;
                        case 11014:
                            handlePacket11014(msg);
                            break;
                        // These types share one shape: a negative status opens a confirm window,
                        // and any other value passes the packet on past that byte.
                        case 11015:
                        case 11016:
                        case 11017:
                        case 11018:
                        case 11019:
                        case 11021:
                        case 11022:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        case 11020:
                            getRequest(msg.getType(), msg);
                            break;
                        case 11023:
                            getRequest(11023, msg);
                            break;
                        // Type 11024 checks an int rather than a byte. On success the packet is
                        // rewound before getRequest instead of being passed on past the int.
                        case 11024:
                            {
                                if (msg.readInt() < 0) {
                                    MenuScreen.createHelpWindow(msg.readString());
                                    break;
                                }
                                msg.rewind();
                                getRequest(11024, msg);
                                break;
                            }
                        case 11025:
                            handlePacket11025(msg);
                            break;
                        case 11026:
                            getRequest(11026, msg);
                            break;
                        // Type 11027 uses a help window, not a confirm window, for a negative
                        // status.
                        case 11027:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createHelpWindow(msg.readString());
                                    break;
                                }
                                getRequest(11027, msg);
                                break;
                            }
                        case 11037:
                            handlePacket11037(msg);
                            break;
                        case 11047:
                        case 13541:
                        case 13542:
                        case 13543:
                        case 16004:
                        case 16005:
                            getRequest(msg.getType(), msg);
                            break;
                        // Type 11058 reads an id and a marker byte, but the marker is read only
                        // when the unit exists.
                        case 11058:
                            {
                                Unit unit;
                                if ((unit = Game.getUnit(msg.readInt())) != null) {
                                    unit.setMarker(msg.readByte());
                                    unit.updateDisplay();
                                }
                                break;
                            }
                        case 11075:
                            handlePacket11075(msg);
                            break;
                        case 11501:
                            readItemSlots(msg);
                            break;
                        // Type 12001: a negative status goes to Game.handleAction with the packet
                        // already past that byte. Any other status rewinds the packet and passes
                        // it to getRequest.
                        case 12001:
                            {
                                byte status;
                                if ((status = msg.readByte()) < 0) {
                                    Game.handleAction(msg, status);
                                    break;
                                }
                                msg.rewind();
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        case 12003:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                applyHeader(msg);
                                getRequest(12003, msg);
                                break;
                            }
                        case 12004:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                getRequest(12004, msg);
                                break;
                            }
                        case 12006:
                            handlePacket12006(msg);
                            break;
                        case 12007:
                            handlePacket12007(msg);
                            break;
                        case 12008:
                            handlePacket12008(msg);
                            break;
                        case 12010:
                            handlePacket12010(msg);
                            break;
                        case 12011:
                            handlePacket12011(msg);
                            break;
                        case 12012:
                            handlePacket12012(msg);
                            break;
                        case 12013:
                            handlePacket12013(msg);
                            break;
                        case 12014:
                            handlePacket12014(msg);
                            break;
                        case 12015:
                            handlePacket12015(msg);
                            break;
                        case 12016:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // Type 12023 carries the new copper total, which is applied only when a
                        // local player exists.
                        case 12023:
                            {
                                LocalPlayer player;
                                if ((player = Game.player) != null) {
                                    int copper = msg.readInt();
                                    // The amount spent is the drop from the old value. For
                                    // example, 500 before and 320 now gives 180, which is appended
                                    // to the success text through %U. A rise makes the value
                                    // negative, and then only the base text is logged. The stat,
                                    // the inventory slot and the HUD are updated before the log
                                    // line.
                                    int spent = player.copper - copper;
                                    player.copper = copper;
                                    player.setStat(13, copper);
                                    Inventory.updateSlot(player, (short) -1, false);
                                    MenuScreen.refreshHud();
                                    String text = "S\u1eeda m\u1ecdi trang b\u1ecb tr\u00ean ng\u01b0\u1eddi th\u00e0nh c\u00f4ng!";
                                    if (spent >= 0) {
                                        // The int is turned into text by appending an empty string
                                        // to it before it fills %U.
                                        text = new StringBuffer().append(text)
                                                .append(App.fillPlaceholder("T\u1ed5ng c\u1ed9ng ti\u00eau %U \u0110\u1ed3ng",
                                                new StringBuffer().append(spent).append("").toString())).toString();
                                    }
                                    ChatLog.addMessage(text);
                                }
                                break;
                            }
                        case 12027:
                            // Types 12027 and 16019 go to Game's handlers with the packet unread.
                            // Type 12031 reads one short as the new selection.
                            Game.handlePacket(msg);
                            break;
                        case 12031:
                            Game.setSelection(msg.readShort());
                            break;
                        // Type 12502 layout after the status: on status 2, a status block and
                        // entry updates; then a boolean, the expired listings, and two more
                        // booleans, all read in that order.
                        case 12502:
                            {
                                byte status;
                                // A negative status posts the error text with the status number in
                                // the second %U and sets gameFlags from flagC. Every later field
                                // is then skipped.
                                if ((status = msg.readByte()) < 0) {
                                    String error = msg.readString();
                                    ChatLog.postText(App.fillPlaceholders("%U, l\u1ed7i m\u00e3 %U",
                                            new String[]{error, new StringBuffer().append(status).append("").toString()}));
                                    gameFlags = flagC;
                                    break;
                                }
                                if (status == 2) {
                                    handleStatus(msg);
                                    applyEntryUpdates(msg);
                                }
                                LocalPlayer player;
                                // A false flag resets pendingIndex to -1, and a true flag leaves
                                // it unchanged. The flag is read even when there is no player,
                                // which keeps the later reads aligned.
                                if (!msg.readBoolean() && (player = Game.player) != null) {
                                    player.pendingIndex = -1;
                                }
                                applyExpiredListings(msg);
                                // The flag read after the expired listings sets gameFlags from
                                // flagD when it is true.
                                if (msg.readBoolean()) {
                                    gameFlags = flagD;
                                }
                                LocalPlayer current;
                                // The last flag is read whether or not a player exists; a false
                                // value resets battleMode to 0.
                                if (!msg.readBoolean() && (current = Game.player) != null) {
                                    current.battleMode = 0;
                                }
                                // The refreshes run after every field has been applied, so they
                                // see the final state.
                                Game.refreshPlayer(false, false);
                                MenuScreen.refreshHud();
                                MenuScreen.refreshMenus();
                                break;
                            }
                        // Types 12503 and 12508 share a failure path that also ends the battle
                        // when the current scene is 55; otherwise both enter the map. Type 12504
                        // enters the map with no status byte.
                        case 12503:
                        case 12508:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    if (GameState.currentScene == 55) {
                                        Battle.handleEnd();
                                    }
                                    break;
                                }
                                handleEnterMap(msg);
                                break;
                            }
                        case 12504:
                            handleEnterMap(msg);
                            break;
                        case 12506:
                            handlePacket12506(msg);
                            break;
                        // A non-zero status sends the text to chat; zero does nothing further.
                        case 12507:
                        case 13501:
                        case 15010:
                            {
                                if (msg.readByte() != 0) {
                                    ChatMessage.sendText(msg.readString(), true);
                                }
                                break;
                            }
                        case 12509:
                            {
                                ActivePanel panel;
                                if (msg != null && (panel = GameState.activePanel) != null) {
                                    panel.refresh();
                                }
                                break;
                            }
                        // Announcement packets: 12512 shows one, 12515 hides it without reading
                        // the packet, and 12516 refreshes it from the packet.
                        case 12512:
                            Announcement.show(msg, false);
                            break;
                        case 12515:
                            Announcement.hide(false);
                            break;
                        case 12516:
                            Announcement.refresh(msg);
                            break;
                        case 13002:
                            handlePacket13002(msg);
                            break;
                        // Type 13502 reads the member id first and the leader id second.
                        case 13502:
                            {
                                int memberId = msg.readInt();
                                int leaderId;
                                Unit leader;
                                // Nothing happens unless the leader is known. The chat line is
                                // sent only when addMember reports success and the local player is
                                // on the leader's team.
                                if ((leader = Game.getUnit(leaderId = msg.readInt())) != null) {
                                    Unit member = Game.getUnit(memberId);
                                    if (leader.addMember(member) && Unit.isSameTeam(Game.player, leader)) {
                                        int playerId = Game.getPlayerId();
                                        MenuScreen.refreshHud();
                                        // A name falls back to a fixed label when its unit is
                                        // missing, and becomes string 214 when its id matches the
                                        // local player's. Any other name is the unit's own name,
                                        // coloured.
                                        String memberName = member != null ? memberId == playerId ? Strings.getString(214) : ColorText.colorize(member.getName(), 65280)
                                                : "\u0110\u1ed9i vi\u00ean";
                                        String leaderName = leader != null ? leaderId == playerId ? Strings.getString(214) : ColorText.colorize(leader.getName(), 65280)
                                                : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                                        ChatMessage.sendText(App.fillPlaceholders("%U \u0111\u00e3 v\u00e0o \u0111\u1ed9i %U", new String[]{memberName, leaderName}),
                                                true);
                                    }
                                }
                                break;
                            }
                        // Type 13503 reads the leader id before the member id, the opposite order
                        // to 13502, followed by a state byte and a role byte that are passed to
                        // leaveTeam.
                        case 13503:
                            {
                                int leaderId = msg.readInt();
                                int memberId = msg.readInt();
                                byte state = msg.readByte();
                                byte role = msg.readByte();
                                Unit leader = Game.getUnit(leaderId);
                                Unit member = Game.getUnit(memberId);
                                // Team membership is tested before any removal, so the check sees
                                // the team as it was when the packet arrived, not as it is
                                // afterwards.
                                boolean sameTeam = Unit.isSameTeam(Game.player, leader);
                                if (leader != null) {
                                    leader.removeMember(memberId);
                                }
                                if (member != null) {
                                    member.leaveTeam(state, role);
                                }
                                if (sameTeam) {
                                    int playerId = Game.getPlayerId();
                                    MenuScreen.refreshHud();
                                    String memberName = member != null ? memberId == playerId ? Strings.getString(214) : ColorText.colorize(member.getName(), 65280)
                                            : "\u0110\u1ed9i vi\u00ean";
                                    String leaderName = leader != null ? leaderId == playerId ? Strings.getString(214) : ColorText.colorize(leader.getName(), 65280)
                                            : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                                    ChatMessage.sendText(App.fillPlaceholders("%U \u0111\u00e3 r\u1eddi \u0111\u1ed9i %U ", new String[]{memberName, leaderName}), true);
                                }
                                break;
                            }
                        // Type 13504 updates the team from its leading int and then lets
                        // handleTeamInfo read the rest. Type 13505 carries only the int, and 13508
                        // only the info.
                        case 13504:
                            {
                                Game.updateTeam(msg.readInt());
                                handleTeamInfo(msg);
                                break;
                            }
                        case 13505:
                            Game.updateTeam(msg.readInt());
                            break;
                        case 13506:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                getRequest(13506, msg);
                                break;
                            }
                        case 13507:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createHelpWindow(msg.readString());
                                    break;
                                }
                                getRequest(13507, msg);
                                break;
                            }
                        case 13508:
                            handleTeamInfo(msg);
                            break;
                        // Type 13509 sets the count to 1 only when the player, the inventory and
                        // the item all exist and the item's code is 40017. Otherwise the short is
                        // read and ignored.
                        case 13509:
                            {
                                short itemCode = msg.readShort();
                                Inventory inventory;
                                Item item;
                                if (Game.player != null && (inventory = Game.player.inventory) != null && inventory.hasItem(itemCode)
                                        && ((item = inventory.getItem((int) itemCode)) != null && item.code == 40017)) {
                                    inventory.setCount(itemCode, 1);
                                }
                                break;
                            }
                        // Entry-list types share handleEntryList, while types 13516 to 13532 each
                        // have their own quest handler.
                        case 13510:
                        case 13511:
                        case 13512:
                        case 13513:
                        case 13514:
                        case 13515:
                        case 13550:
                            handleEntryList(msg);
                            break;
                        case 13516:
                            handleQuest13516(msg);
                            break;
                        case 13517:
                            handleQuest13517(msg);
                            break;
                        case 13518:
                            handleQuest13518(msg);
                            break;
                        case 13519:
                            handleQuest13519(msg);
                            break;
                        case 13520:
                            handleQuest13520(msg);
                            break;
                        case 13521:
                            handleQuest13521(msg);
                            break;
                        case 13522:
                            handleQuest13522(msg);
                            break;
                        case 13523:
                            handleQuest13523(msg);
                            break;
                        case 13524:
                            handleQuest13524(msg);
                            break;
                        case 13525:
                            handleQuest13525(msg);
                            break;
                        case 13526:
                            handleQuest13526(msg);
                            break;
                        case 13527:
                            handleQuest13527(msg);
                            break;
                        case 13528:
                            handleQuest13528(msg);
                            break;
                        case 13529:
                            handleQuest13529(msg);
                            break;
                        case 13530:
                            handleQuest13530(msg);
                            break;
                        case 13531:
                            handleQuest13531(msg);
                            break;
                        case 13532:
                            handleQuest13532(msg);
                            break;
                        case 14003:
                        case 14006:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        case 14004:
                        case 14005:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // Type 14011 lets Action read the player's skills from the whole packet.
                        case 14011:
                            Action.readPlayerSkills(msg);
                            break;
                        // Type 14501 rewinds on success, so getRequest starts from the rewound
                        // position rather than just past the status.
                        case 14501:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                msg.rewind();
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // Types 14502 to 14504 apply entry updates after a zero status and before
                        // getRequest. Type 14503 also applies the full player fields between those
                        // two steps. Type 14505 has no status and only applies updates.
                        case 14502:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                applyEntryUpdates(msg);
                                getRequest(14502, msg);
                                break;
                            }
                        case 14503:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                applyEntryUpdates(msg);
                                applyPlayerFields(Game.player, UpdateKinds.full, msg);
                                getRequest(14503, msg);
                                break;
                            }
                        case 14504:
                            {
                                if (msg.readByte() != 0) {
                                    MenuScreen.createNamedWindow(Strings.getString(14), msg.readString(), true);
                                    break;
                                }
                                applyEntryUpdates(msg);
                                getRequest(14504, msg);
                                break;
                            }
                        case 14505:
                            applyEntryUpdates(msg);
                            break;
                        case 14506:
                            handlePacket14506(msg);
                            break;
                        case 14507:
                            handlePacket14507(msg);
                            break;
                        // Type 14508 opens a map view for the local player, and creates the tile
                        // map first when there is none.
                        case 14508:
                            {
                                LocalPlayer player;
                                if ((player = Game.player) != null) {
                                    if (Game.tileMap == null) {
                                        Game.tileMap = new TileMap();
                                    }
                                    // Three ints go to stats 11, 12 and 13. The mode byte is then
                                    // stored in MapView.mode before the view is built.
                                    player.setStat(11, msg.readInt());
                                    player.setStat(12, msg.readInt());
                                    player.setStat(13, msg.readInt());
                                    byte mode;
                                    MapView.mode = mode = msg.readByte();
                                    // The companion's sprite is preferred. The player's own sprite
                                    // is used when there is no companion, when the companion unit
                                    // is not loaded, or when Sprite.create returns null for it.
                                    Sprite sprite = null;
                                    Unit companion;
                                    if (player.hasCompanion() && (companion = Game.getUnit(player.getCompanionId())) != null) {
                                        sprite = Sprite.create(companion.getSprite());
                                    }
                                    if (sprite == null) {
                                        sprite = Sprite.create(player.getSprite());
                                    }
                                    MapView view = null;
                                    // Mode 0 builds a MapView and mode 1 builds a RegionMapView
                                    // from the rest of the packet. Any other mode leaves view
                                    // null, and that null is what setScreen receives.
                                    if (mode == 0) {
                                        view = MapView.create(msg, sprite);
                                    } else if (mode == 1) {
                                        view = RegionMapView.create(msg, sprite);
                                    }
                                    GameState.setScreen(view, mode);
                                }
                                break;
                            }
                        // Types 14509, 14514 and 14516 share one shape: a negative status opens a
                        // confirm window, and any other value passes the packet on past the status
                        // byte.
                        case 14509:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                getRequest(14509, msg);
                                break;
                            }
                        case 14510:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                msg.rewind();
                                getRequest(14510, msg);
                                break;
                            }
                        // getRequest receives the packet before MapView.create, so both work on
                        // the same packet in that order.
                        case 14511:
                            {
                                getRequest(14511, msg);
                                MapView.create(msg, GameState.getScreen());
                                break;
                            }
                        case 14512:
                            getRequest(msg.getType(), msg);
                            break;
                        case 14513:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        case 14514:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                getRequest(14514, msg);
                                break;
                            }
                        case 14515:
                            getRequest(14515, msg);
                            break;
                        case 14516:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                getRequest(14516, msg);
                                break;
                            }
                        // Type 14517 rewinds on success like 14501, but uses a help window for
                        // failures.
                        case 14517:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createHelpWindow(msg.readString());
                                    break;
                                }
                                msg.rewind();
                                getRequest(14517, msg);
                                break;
                            }
                        // Trade packets go unread to TradeActions: 14518 to handleBuffer and 14519
                        // to handleUpdate.
                        case 14518:
                            TradeActions.handleBuffer(msg);
                            break;
                        case 14519:
                            TradeActions.handleUpdate(msg);
                            break;
                        // Type 14523 reads a victory flag and a point count. The points are added
                        // to bonusPoints when a player exists, and the same number fills %U in
                        // either notice; for example, 25 points puts 25 in whichever text the flag
                        // selects.
                        case 14523:
                            {
                                if (msg != null) {
                                    boolean victory = msg.readBoolean();
                                    int bonusPoints = msg.readInt();
                                    LocalPlayer player;
                                    if ((player = Game.player) != null) {
                                        player.bonusPoints += bonusPoints;
                                    }
                                    String notice;
                                    if (!victory) {
                                        notice = App.fillPlaceholder("Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i, \u0111\u1ea1i qu\u00e2n qu\u00e1i v\u1eadt c\u00f4ng h\u00e3m th\u00e0nh tr\u00ec c\u1ee7a ta.\nTr\u1eadn n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c /c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p",
                                                new StringBuffer().append(bonusPoints).append("").toString());
                                    } else {
                                        notice = App.fillPlaceholder("Chi\u1ebfn th\u1eafng! M\u1ecdi ng\u01b0\u1eddi ch\u01a1i tham chi\u1ebfn nh\u1eadn \u0111\u01b0\u1ee3c x2 t\u00edch \u0111i\u1ec3m!\nChi\u1ebfn d\u1ecbch n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c/c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p",
                                                new StringBuffer().append(bonusPoints).append("").toString());
                                    }
                                    GameState.addNotice(Strings.getString(15), notice);
                                }
                                break;
                            }
                        // Battle packets are handed whole to Battle's static handlers: 14526 to
                        // handleSpecial, 14529 to handleStatus, and 14540 to handleRound.
                        case 14526:
                            Battle.handleSpecial(msg);
                            break;
                        case 14529:
                            Battle.handleStatus(msg);
                            break;
                        case 14535:
                            getRequest(14535, msg);
                            break;
                        case 14540:
                            Battle.handleRound(msg);
                            break;
                        // Type 14542: the result of handleEnd on the packet decides the path. True
                        // keeps the chat session and, when the battle view has a page navigator,
                        // points the navigator at the battle and refreshes the page. False turns
                        // the chat session off.
                        case 14542:
                            {
                                if (msg != null && GameState.battle != null) {
                                    if (GameState.battle.handleEnd(msg)) {
                                        PageNavigator navigator;
                                        if (GameState.battle.view != null && (navigator = GameState.battle.view.getPage()) != null) {
                                            navigator.setPaginator(GameState.battle);
                                            MenuScreen.refreshPage(GameState.battle.view, false);
                                        }
                                        break;
                                    }
                                    ChatSession.setActive(false);
                                }
                                break;
                            }
                        // The start flag and the battleMode byte are both read before anything
                        // else happens. Only a true start activates the chat session and opens the
                        // main screen.
                        case 14545:
                            {
                                LocalPlayer player;
                                if (msg != null && (player = Game.player) != null) {
                                    boolean start = msg.readBoolean();
                                    player.battleMode = msg.readByte();
                                    if (start) {
                                        ChatSession.setActive(true);
                                        MenuScreen.openScreen(Constants.mainScreen);
                                    }
                                }
                                break;
                            }
                        // Chat session packets: 14547 updates the session with false as the first
                        // argument, and 14548 handles an action.
                        case 14547:
                            ChatSession.update(false, msg);
                            break;
                        case 14548:
                            ChatSession.handleAction(msg);
                            break;
                        // These nation action types all share handleNationAction.
                        case 15001:
                        case 15002:
                        case 15003:
                        case 15005:
                        case 15006:
                        case 15007:
                        case 15008:
                        case 15011:
                        case 15013:
                        case 15014:
                        case 15015:
                        case 15020:
                        case 15021:
                        case 15022:
                        case 15034:
                            handleNationAction(msg);
                            break;
                        case 15004:
                            handlePacket15004(msg);
                            break;
                        // Type 15027: after a non-negative status, the nation info is read first
                        // and the contribution int after it. The int is consumed even when there
                        // is no player to store it on.
                        case 15027:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                applyNationInfo(msg);
                                int contribution = msg.readInt();
                                LocalPlayer player;
                                if ((player = Game.player) != null) {
                                    player.contribution = contribution;
                                }
                                getRequest(msg.getType(), msg);
                                break;
                            }
                        // Type 15035 sets the player's nation id, name and rank in the order they
                        // are read. A positive id produces the joined message with the name in %U;
                        // zero or a negative id produces the removal message.
                        case 15035:
                            {
                                int nationId = msg.readInt();
                                String nationName = msg.readString();
                                byte nationRank = msg.readByte();
                                Unit unit;
                                (unit = Game.player).setNationId(nationId);
                                unit.setNationName(nationName);
                                unit.setNationRank(nationRank);
                                String notice;
                                if (nationId > 0) {
                                    notice = ColorText.colorize(App.fillPlaceholder("Mi v\u00e0o qu\u1ed1c gia %U th\u00e0nh c\u00f4ng!", nationName), 65280);
                                } else {
                                    notice = ColorText.colorize("Mi b\u1ecb k\u00edch kh\u1ecfi qu\u1ed1c gia!", 16711680);
                                }
                                ChatMessage.sendText(notice, true);
                                break;
                            }
                        // Type 15039 builds a NationInfo from the packet. If load fails, the
                        // previous GameState.nationInfo is kept and the state does not change;
                        // only a successful load is stored before the move to state 50.
                        case 15039:
                            {
                                if (msg.readByte() < 0) {
                                    MenuScreen.createConfirmWindow(msg.readString());
                                    break;
                                }
                                NationInfo nation;
                                if (!(nation = new NationInfo()).load(msg)) {
                                    MenuScreen.createConfirmWindow("Kh\u1edfi t\u1ea1o v\u00e0o qu\u1ed1c gia th\u1ea5t b\u1ea1i!");
                                    break;
                                }
                                GameState.nationInfo = nation;
                                Game.changeState(50);
                                break;
                            }
                        case 15040:
                            NationInfo.handleUpdate(msg);
                            break;
                        case 15043:
                            NationInfo.handleList(msg);
                            break;
                        // Types 15501 to 15512 mostly have their own handlers. Type 15503 goes
                        // straight to getRequest and 15513 goes to Hero.
                        case 15501:
                            handlePacket15501(msg);
                            break;
                        case 15502:
                            handlePacket15502(msg);
                            break;
                        case 15503:
                            getRequest(15503, msg);
                            break;
                        case 15504:
                            handlePacket15504(msg);
                            break;
                        case 15506:
                            handlePacket15506(msg);
                            break;
                        case 15507:
                            handlePacket15507(msg);
                            break;
                        case 15508:
                            handlePacket15508(msg);
                            break;
                        case 15509:
                            handlePacket15509(msg);
                            break;
                        case 15510:
                            handlePacket15510(msg);
                            break;
                        case 15511:
                            handlePacket15511(msg);
                            break;
                        case 15512:
                            handlePacket15512(msg);
                            break;
                        case 15513:
                            Hero.handlePacket(msg);
                            break;
                        case 16019:
                            Game.handleSyncPacket(msg);
                            break;
                        // Types with no case, including values that fall between listed codes, end
                        // here with the packet unread.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any Exception raised while handling this packet ends up here: a help window
                    // is shown and the loop continues with the next packet. Errors that are not
                    // Exceptions are not caught, and they leave the remaining packets in the batch
                    // unhandled.
                    MenuScreen.createHelpWindow("Xin ki\u1ec3m tra xem phi\u00ean b\u1ea3n s\u1eed d\u1ee5ng \u0111\u00e3 l\u00e0 m\u1edbi nh\u1ea5t ch\u01b0a ho\u1eb7c li\u00ean h\u1ec7 CS!\nHotline\uff1a0123 4567\nEmail: support@support.example");
                }
            }
        }
    }
}

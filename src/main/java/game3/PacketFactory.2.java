package game3;

import java.util.Vector;

public final class PacketFactory {
    public static String currentUser;
    private static String cachedKey;
    public static byte mode;
    public static byte flagC;
    public static byte stateActive;
    public static byte bonusLevel;
    private static byte defaultBatch;
    private static byte lastX;
    public static boolean ready;
    private static byte failCount;
    public static String host;
    private static int tickCount;
    public static int connectionType;
    private static int currentCode;
    private static Packet currentPacket;
    public static long serverTime;
    private static byte pendingMode;
    private static byte lastMode;
    private static String hostName;
    public static Display2 connection;
    private static long lastTime;
    public static SocketClient activeSession;
    private static Vector batchQueue;
    private static boolean busy;

    /**
     * Drains every packet received since the last call and dispatches each one by its code. With
     * an active session the packets come from the shared batch queue; otherwise they come from the
     * connection. If neither source is set, or nothing has arrived, it returns without doing
     * anything.
     */
    public static void processPackets() {
        Packet current;// 当前的包指针
        Packet[] packets = null;// 多个包
        if (activeSession != null) {
            // The queue is locked while it is copied and emptied, so a packet added by another
            // thread either lands in this batch or stays for the next one. None is lost between
            // the copy and the removeAllElements call.
            synchronized (batchQueue) {
                if (!batchQueue.isEmpty()) {
                    // The array is sized from the queue while the lock is held, so its length
                    // matches the elements copied. Packets are handled in arrival order, from
                    // index 0 upwards.
                    packets = new Packet[batchQueue.size()];
                    for (int i = 0; i < packets.length; i++)
                        packets[i] = (Packet) batchQueue.elementAt(i);
                    // The queue is cleared inside the same lock as the copy. Without that, a
                    // packet queued between the copy and the clear would be dropped unseen.
                    batchQueue.removeAllElements();
                }
            }
        } else if (connection != null)
            packets = connection.takePackets();
        if (packets == null)
            return;
        // Null entries are skipped. A packet that throws is reported in an error window and then
        // the loop moves on, so one bad packet does not stop the rest of the batch.
        for (int i = 0; i < packets.length; i++) {
            if ((current = packets[i]) == null)
                continue;
            // The fields of each packet are read in the exact order the server wrote them.
            // Reordering, adding or dropping a read shifts every later field of that packet.
            try {
                switch (current.getCode()) {
                    case 1: {
                        byte status;
                        // A non-zero status means the packet carries an error string next. A zero
                        // status hands the rest of the packet to the current handler unread.
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else
                            setCurrent(1, current);
                        break;
                    }
                    case 2: {
                        // On failure the error text is read before the status-specific tail.
                        // Status -13 is followed by a long that goes to handleServerEvent with
                        // kind 1; any other failure only triggers effect 127.
                        byte status = current.readByte();
                        if (status != 0) {
                            GameCanvas.errorText = current.readString();
                            if (status == -13) {
                                ActionDispatcher2.addEffect(65);
                                ActionDispatcher2.handleServerEvent(current.readLong(),
                                        (byte) 1);
                            } else {
                                ActionDispatcher2.addEffect(127);
                            }
                            break;
                        }
                        // This success layout is a fixed series of byte-led groups. Every group is
                        // read whole, in order, before processPacket sees what remains, because
                        // processPacket continues from the current read position.
                        ActionDispatcher2.count = current.readInt();
                        Skill.requirements = new int[] { current.readByte(),
                                current.readInt() };
                        PetDialog.costParams = new int[] { current.readByte(),
                                current.readInt(), current.readInt() };
                        Nation.levelCaps = new int[] { current.readByte(),
                                current.readInt() };
                        Pet.limits = new int[] { current.readByte(),
                                current.readShort() };
                        ActionDispatcher2.slots = new int[] { current.readByte(),
                                current.readInt() };
                        processPacket(current);
                        // The daily notification with id -2 is added only when the player exists
                        // and skill 106 is at level 10 or more. It expires 24 hours later; for
                        // example, 24 * 3600000L is 86,400,000 ms added to the current time.
                        if (ActionDispatcher2.player != null && ActionDispatcher2.player.getSkillLevel(106) >= 10) {
                            ActionDispatcher2.addNotification(GuildRole.createDetailed(-2,
                                    0,
                                    (byte) 102,
                                    System.currentTimeMillis() + 24 * 3600000L,
                                    "Th\u01b0\u1eddng ng\u00e0y", "Danh s\u00e1ch nhi\u1ec7m v\u1ee5",
                                    "", ""));
                        }
                        setCurrent(2, current);
                        break;
                    }
                    case 3: {
                        // The object id comes before the status and is always read. That keeps the
                        // status read aligned even on the error path, where the id goes unused.
                        byte objectId = current.readByte();
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindowWithMode(TextTables.getText(14),
                                    current.readString(), (byte) 5, true);
                        } else {
                            setCurrent(3, current);
                            ActionDispatcher2.setFlags(objectId, false);
                        }
                        break;
                    }
                    case 5: {
                        // The leading byte is read and dropped so that the string after it is read
                        // from the right offset.
                        current.readByte();
                        String text = current.readString();
                        Screen.createWindowWithMode(TextTables.getText(14), text,
                                (byte) 5, true);
                        break;
                    }
                    case 5000:
                        handleReply5000(current);
                        break;
                    case 5001: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            // The info window is created before the status is examined further, so
                            // every failure shows text. Only status -13 skips attaching the window
                            // to window 213, and it also reads a trailing long.
                            Screen window = Screen.createInfoWindow(current.readString());
                            if (status == -13) {
                                ActionDispatcher2.handleServerEvent(current.readLong(),
                                        (byte) 2);
                                break;
                            }
                            // Status -16 carries one more string that is read and discarded. It is
                            // not shown, but it must still be consumed.
                            if (status == -16) {
                                current.readString();
                            }
                            if (window != null) {
                                window.attach(Screen.getWindow(213));
                            }
                            break;
                        }
                        setCurrent(5001, current);
                        break;
                    }
                    case 5002:
                        handleReply5002(current);
                        break;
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
                        handleGenericReply(current);
                        break;
                    case 5007:
                        handleReply5007(current);
                        break;
                    case 5008:
                        current.readByte();
                        // This code and 11006 discard one leading byte and then pass the packet
                        // on. The receiver therefore starts reading at the second field.
                        setCurrent(current.getCode(), current);
                        break;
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
                        handleStatusReply(current);
                        break;
                    case 10001:
                        handleReply10001(current);
                        break;
                    case 10002: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen window = Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            Screen parent;
                            if ((parent = Screen.getWindow(18)) != null) {
                                window.attach(parent);
                            }
                            break;
                        }
                        // A bad selected slot is checked before readCharacter, so an out-of-range
                        // index never reaches the array store. The packet body is left unread in
                        // that case.
                        if (GameCanvas.selectedSlot < 0 || GameCanvas.selectedSlot >= GameCanvas.characters.length) {
                            Screen.createWindow(TextTables.getText(14),
                                    "T\u1ea1o th\u1ea5t b\u1ea1i, d\u1eef li\u1ec7u v\u01b0\u1ee3t ranh gi\u1edbi",
                                    true);
                            break;
                        }
                        GameCanvas.characters[GameCanvas.selectedSlot] = readCharacter(current);
                        setCurrent(10002, current);
                        break;
                    }
                    case 10003: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        // The reply is rebuilt as a fresh packet holding only the short, then
                        // rewound so its reader starts at offset 0. The current handler sees a
                        // one-field packet instead of the original with its status byte.
                        short value = current.readShort();
                        // 用读出的值重新组一个同码的包交给当前处理
                        Packet reply;
                        (reply = new Packet(current.getCode())).writeShort(value);
                        reply.rewind();
                        setCurrent(10003, reply);
                        break;
                    }
                    case 10004: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(10004, current);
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
                        handleStatusReply(current);
                        break;
                    case 10012:
                        Settings.read(current);
                        setCurrent(10012, current);
                        break;
                    case 10501: {
                        MapObject session;
                        // The unit is cached before it is added to any group. Units with a parent
                        // go into group 64 as well as group 32, so group 32 always receives the
                        // unit.
                        ActionDispatcher2.cacheSession(session = readUnit(current,
                                new MapObject((byte) 3)));
                        // 如果有父对象
                        if (session.getParent() != null)
                            UnitManager.addUnit(64, session);
                        UnitManager.addUnit(32, session);
                        break;
                    }
                    case 10502: {
                        int unitId;
                        MapObject unit;
                        // The id is always read, but removal only happens when a session with that
                        // id is known. Unknown ids are silently ignored.
                        if ((unit = ActionDispatcher2.getSession(unitId = current.readInt())) != null) {
                            ActionDispatcher2.removeSession(unitId);
                        }
                        break;
                    }
                    case 10503: {
                        byte status;
                        // Statuses of 0 and above pass the packet on to the current handler. Only
                        // 0 runs processPacket first, so positive statuses reach the handler with
                        // the body still unread. Negative statuses become a system note instead.
                        if ((status = current.readByte()) >= 0) {
                            if (status == 0) {
                                processPacket(current);
                            }
                            setCurrent(current.getCode(), current);
                        } else {
                            ChatMessage.addSystemNote(
                                    current.readString());
                        }
                        break;
                    }
                    case 10505:
                        handleReply10505(current);
                        break;
                    case 10506: {
                        byte status;
                        // On failure the view is refreshed after the note, so any optimistic local
                        // change is redrawn from the player's actual state.
                        if ((status = current.readByte()) != 0) {
                            ChatMessage.addSystemNote(
                                    current.readString());
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null)
                                player.refreshView();
                        } else {
                            processPacket(current);
                            setCurrent(current.getCode(), current);
                        }
                        break;
                    }
                    case 10507: {
                        MapObject unit;
                        if ((unit = ActionDispatcher2.getSession(current.readInt())) != null) {
                            // The vehicle flag is sampled before the three updates. Children are
                            // marked updated only when the flag flips, and the sprite state is
                            // refreshed in every case.
                            boolean wasVehicle = unit.isVehicle();
                            unit.setSpriteCode(current.readInt());
                            unit.setVariant(current.readInt());
                            unit.setAttributes(current.readInt());
                            if (wasVehicle != unit.isVehicle())
                                unit.markChildrenUpdated();
                            unit.refreshSpriteState();
                        }
                        break;
                    }
                    case 10508: {
                        int id = current.readInt();
                        byte objectType = current.readByte();
                        int groupId = current.readInt();
                        String discoverer = current.readString();
                        String key = current.readString();
                        String description = current.readString();
                        // The server sends a relative duration in milliseconds. It becomes an
                        // absolute expiry by adding the local clock; for example, 60000 gives now
                        // + 60 s.
                        long expireTime = System.currentTimeMillis() + current.readInt();
                        String type = "Ti\u00eau \u0111\u1ec1";
                        MapObject unit = ActionDispatcher2.getSession(groupId);
                        // 类型 1~3 需要对应的单位存在，否则跳过这个包
                        switch (objectType) {
                            case 2:
                                type = TextTables.getText(16);
                                if (unit == null) {
                                    continue;
                                }
                                break;
                            case 1:
                                type = TextTables.getText(18);
                                if (unit == null) {
                                    continue;
                                }
                                break;
                            case 3:
                                type = TextTables.getText(22);
                                if (unit == null) {
                                    continue;
                                }
                                break;
                            case 4:
                                type = TextTables.getText(134);
                                break;
                            case 5:
                                type = "Nhi\u1ec7m v\u1ee5 \u00e1p ti\u00eau";
                                break;
                            case 6:
                                type = TextTables.getText(207);
                                break;
                            case 7:
                                type = "Y\u00eau c\u1ea7u v\u00e0o n\u01b0\u1edbc";
                                break;
                            case 8:
                                type = "K\u1ebft h\u00f4n";
                        }
                        // Type 5 never gets a notification entry; it only gets the timed window
                        // below. Type 7 gets a notification but no window.
                        if (objectType != 5) {
                            ActionDispatcher2.addNotification(GuildRole.createDetailed(id,
                                    groupId, objectType,
                                    expireTime, type, discoverer, key,
                                    description));
                        }
                        if (objectType == 7)
                            break;
                        // Windows of kind 14 and 2 are closed before the new timed window opens,
                        // so at most one such prompt is visible at a time.
                        Screen.closeWindows(14, 2);
                        Screen screen;
                        if ((screen = Screen.createTimedWindowWithData(type,
                                discoverer, key,
                                description, expireTime, new Integer(id))) != null) {
                            if (objectType == 5) {
                                screen.setMode((byte) 3);
                                screen.setFlag(false,
                                        16);
                            } else if (objectType == 8) {
                                screen.setMode((byte) 4);
                            } else if (objectType == 6) {
                                screen.setMode((byte) 5);
                            } else
                                screen.setMode((byte) 2);
                            // Flag 512 is set only for types outside 1 to 3, as decided by the
                            // helper's name-defined test, which is applied to the same objectType.
                            if (GameData.isNotAmongOneToThree(objectType))
                                screen.setFlag(true, 512);
                        }
                        break;
                    }
                    case 10509: {
                        // Notice types 3, 4 and 5 go to an error window, an alert and a system
                        // message respectively. Every other value, including 0 and negatives,
                        // becomes a system note.
                        byte noticeType = current.readByte();
                        String notice = current.readString();
                        if (noticeType == 3) {
                            Screen.createErrorWindow(notice);
                            break;
                        }
                        if (noticeType == 4) {
                            MessageBoard.showAlert(notice);
                            break;
                        }
                        if (noticeType == 5) {
                            ChatMessage.addSystemMessage(notice, true);
                            break;
                        }
                        ChatMessage.addSystemNote(notice);
                        break;
                    }
                    case 10510: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        processPacket(current);
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 10511:
                        handleReply10511(current);
                        break;
                    case 10512:
                    case 10513:
                    case 10514:
                        handleReply10512(current);
                        break;
                    case 10515:
                    case 15017:
                        handleReply10515(current);
                        break;
                    case 10516:
                        handleReply10516(current);
                        break;
                    case 10517: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                        }
                        break;
                    }
                    case 10520: {
                        boolean isNew;
                        // The leading boolean chooses between opening the list panel and
                        // refreshing it in place. Either way the panel reads the rest of the
                        // packet.
                        if (isNew = current.readBoolean()) {
                            ListPanel.open(current);
                            break;
                        }
                        ListPanel.refresh(current);
                        break;
                    }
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
                        handleGenericReply(current);
                        break;
                    case 11003: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else {
                            Player4 player;
                            // The stats are read only when a player exists. Without one, the rest
                            // of the packet is left unread and no handler is notified.
                            if ((player = ActionDispatcher2.player) != null) {
                                player.baseHp = current.readShort();
                                player.exp = current.readInt();
                                player.gold = current.readInt();
                                player.strength = current.readShort();
                                player.agility = current.readShort();
                                player.intellect = current.readShort();
                                player.vitality = current.readShort();
                                player.spirit = current.readShort();
                                player.level = current.readInt();
                                player.rank = current.readInt();
                                player.repairCost = current.readInt();
                                setCurrent(11003, current);
                            }
                        }
                        break;
                    }
                    case 11004:
                        handleReply11004(current);
                        break;
                    case 11005: {
                        int unitId = current.readInt();
                        byte kind = current.readByte();
                        MapObject session;
                        if ((session = ActionDispatcher2.getSession(unitId)) != null)
                            session.setKind(kind);
                        break;
                    }
                    case 11006:
                        current.readByte();
                        setCurrent(current.getCode(), current);
                        break;
                    case 11007:
                        handleReply11007(current);
                        break;
                    case 11008:
                        handleReply11008(current);
                        break;
                    case 11009:
                        handleReply11009(current);
                        break;
                    case 11010:
                        handleReply11010(current);
                        break;
                    case 11011:
                        handleStatusUpdate(current);
                        break;
                    case 11012:
                        handleReply11012(current);
                        break;
                    case 11013:
                        handleReply11013(current);
                        break;
                    case 11014:
                        handleReply11014(current);
                        break;
                    case 11015:
                    case 11016:
                    case 11017:
                    case 11018:
                    case 11019:
                    case 11021:
                    case 11022: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 11020:
                        setCurrent(current.getCode(), current);
                        break;
                    case 11023:
                        setCurrent(11023, current);
                        break;
                    case 11024: {
                        int result;
                        // The int is read only to test its sign. On success the packet is rewound
                        // so the handler reads that int again from the start.
                        if ((result = current.readInt()) < 0) {
                            Screen.createErrorWindow(current.readString());
                            break;
                        }
                        current.rewind();
                        setCurrent(11024, current);
                        break;
                    }
                    case 11025:
                        handleReply11025(current);
                        break;
                    case 11026:
                        setCurrent(11026, current);
                        break;
                    case 11027: {
                        byte status;
                        if ((status = current.readByte()) >= 0) {
                            setCurrent(11027, current);
                        } else {
                            Screen.createErrorWindow(current.readString());
                        }
                        break;
                    }
                    case 11037:
                        handleReply11037(current);
                        break;
                    case 11047:
                    case 13541:
                    case 13542:
                    case 13543:
                    case 16004:
                    case 16005:
                        setCurrent(current.getCode(), current);
                        break;
                    case 11058: {
                        MapObject session;
                        if ((session = ActionDispatcher2.getSession(current.readInt())) != null) {
                            session.setDepth(current.readByte());
                            session.refreshSpriteState();
                        }
                        break;
                    }
                    case 11075:
                        handleHireNotice(current);
                        break;
                    case 11501:
                        handleReply11501(current);
                        break;
                    case 12001: {
                        byte status;
                        if ((status = current.readByte()) >= 0) {
                            // The status byte is peeked and then rewound, so the handler or the
                            // error path receives the whole packet including the status.
                            current.rewind();
                            setCurrent(current.getCode(), current);
                        } else {
                            ActionDispatcher2
                                    .handleServerError(current, status);
                        }
                        break;
                    }
                    case 12003: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else {
                            processPacket(current);
                            setCurrent(12003, current);
                        }
                        break;
                    }
                    case 12004: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                        } else {
                            setCurrent(12004, current);
                        }
                        break;
                    }
                    case 12006:
                        handleItemResult(current);
                        break;
                    case 12007:
                        handleReply12007(current);
                        break;
                    case 12008:
                        handleReply12008(current);
                        break;
                    case 12010:
                        handleReply12010(current);
                        break;
                    case 12011:
                        handleReply12011(current);
                        break;
                    case 12012:
                        handleReply12012(current);
                        break;
                    case 12013:
                        handleReply12013(current);
                        break;
                    case 12014:
                        handleReply12014(current);
                        break;
                    case 12015:
                        handleInventoryResult(current);
                        break;
                    case 12016: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 12023: {
                        Player4 player;
                        if ((player = ActionDispatcher2.player) != null) {
                            int cost = current.readInt();
                            // The amount spent is the old repair cost minus the new one. For
                            // example, 500 - 120 gives 380. The total is appended only when the
                            // result is not negative.
                            int spent = player.repairCost - cost;
                            player.repairCost = cost;
                            player.setAttribute(13, cost);
                            Inventory.refresh(player, (short) -1, false);
                            Screen.showDialog();
                            String text = "S\u1eeda m\u1ecdi trang b\u1ecb tr\u00ean ng\u01b0\u1eddi th\u00e0nh c\u00f4ng!";
                            if (spent >= 0) {
                                text = text + Formatter.fillPlaceholder(
                                        "T\u1ed5ng c\u1ed9ng ti\u00eau %U \u0110\u1ed3ng",
                                        String.valueOf(spent));
                            }
                            MessageBoard.showTip(text);
                        }
                        break;
                    }
                    case 12027:
                        ActionDispatcher2.applyPlayerData(current);
                        break;
                    case 12031:
                        ActionDispatcher2.updateStatus(current.readShort());
                        break;
                    case 12502: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            String text = current.readString();
                            MessageBoard.addText(Formatter.formatArgs(
                                    "%U, l\u1ed7i m\u00e3 %U",
                                    new String[] { text, String.valueOf(status) }));
                            // On error the bonus level falls back to flagC. On success it may
                            // later be set to stateActive if the reset boolean is true.
                            bonusLevel = flagC;
                            break;
                        }
                        // Status 2 carries level info and extra bonuses before the common fields.
                        // Other non-negative statuses go straight to the simulation flag.
                        if (status == 2) {
                            handleLevelInfo(current);
                            readExtraBonuses(current);
                        }
                        boolean ignoreSimulation;
                        if (!(ignoreSimulation = current.readBoolean())) {
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.pendingStatus = -1;
                            }
                        }
                        readMailEntries(current);
                        boolean resetDirection;
                        // Two separate booleans are read in sequence and share one variable. The
                        // first may reset the bonus level; the second clears the dialog state when
                        // it is false.
                        if (resetDirection = current.readBoolean())
                            bonusLevel = stateActive;
                        if (!(resetDirection = current.readBoolean())) {
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.dialogState = 0;
                            }
                        }
                        ActionDispatcher2.refreshUi(false, false);
                        Screen.showDialog();
                        Screen.showNotice();
                        break;
                    }
                    case 12503:
                    case 12508: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            // State 55 additionally notifies a pending tournament after a failed
                            // scene load.
                            if (GameCanvas.state == 55)
                                Tournament.notifyIfPending();
                        } else
                            loadScene(current);
                        break;
                    }
                    case 12504:
                        loadScene(current);
                        break;
                    case 12506:
                        updateScene(current);
                        break;
                    case 12507:
                    case 13501:
                    case 15010: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            String text;
                            ChatMessage.addSystemMessage(text = current.readString(), true);
                        }
                        break;
                    }
                    case 12509: {
                        BattleView battleView;
                        if ((current != null)
                                && ((battleView = GameCanvas.battle) != null))
                            battleView.startCountdown();
                        break;
                    }
                    case 12512:
                        Challenge.open(current, false);
                        break;
                    case 12515:
                        Challenge.close(false);
                        break;
                    case 12516:
                        Challenge.update(current);
                        break;
                    case 13002:
                        handleShortReply(current);
                        break;
                    case 13502: {
                        int memberId = current.readInt();
                        int leaderId;
                        MapObject leader;
                        // The join is reported only when a leader session exists, addMember
                        // accepts the member, and the local player is in the leader's group. The
                        // member itself may be null, in which case a generic label is used.
                        if ((leader = ActionDispatcher2.getSession(leaderId = current.readInt())) != null) {
                            MapObject member = ActionDispatcher2.getSession(memberId);
                            boolean added;
                            if ((added = leader.addMember(member)) && MapObject.isInSameGroup(ActionDispatcher2.player, leader)) {
                                int playerId = ActionDispatcher2.getPlayerId();
                                Screen.showDialog();
                                String memberName = member != null ? memberId == playerId ? TextTables.getText(214)
                                        : ColorText.colorize(member.getName(), 65280)
                                        : "\u0110\u1ed9i vi\u00ean";
                                String leaderName = leader != null ? leaderId == playerId ? TextTables.getText(214)
                                        : ColorText.colorize(leader.getName(), 65280)
                                        : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                                ChatMessage.addSystemMessage(Formatter.formatArgs("%U \u0111\u00e3 v\u00e0o \u0111\u1ed9i %U",
                                        new String[] { memberName, leaderName }), true);
                            }
                        }
                        break;
                    }
                    case 13503: {
                        int leaderId = current.readInt();
                        int memberId = current.readInt();
                        byte stateA = current.readByte();
                        byte stateB = current.readByte();
                        MapObject leader = ActionDispatcher2.getSession(leaderId);
                        MapObject member = ActionDispatcher2.getSession(memberId);
                        // Group membership is checked before the member is removed. Otherwise the
                        // leaving member's own departure notice could be lost once the team
                        // changes.
                        boolean sameGroup = MapObject.isInSameGroup(ActionDispatcher2.player, leader);
                        if (leader != null) {
                            leader.removeMember(memberId);
                        }
                        if (member != null) {
                            member.setTeamState(stateA, stateB);
                        }
                        if (sameGroup) {
                            int playerId = ActionDispatcher2.getPlayerId();
                            Screen.showDialog();
                            String memberName = member != null ? memberId == playerId ? TextTables.getText(214)
                                    : ColorText.colorize(member.getName(), 65280)
                                    : "\u0110\u1ed9i vi\u00ean";
                            String leaderName = leader != null ? leaderId == playerId ? TextTables.getText(214)
                                    : ColorText.colorize(leader.getName(), 65280)
                                    : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                            ChatMessage.addSystemMessage(Formatter.formatArgs("%U \u0111\u00e3 r\u1eddi \u0111\u1ed9i %U ",
                                    new String[] { memberName, leaderName }), true);
                        }
                        break;
                    }
                    case 13504: {
                        int teamId;
                        ActionDispatcher2.updateTeam(teamId = current.readInt());
                        handleReply13508(current);
                        break;
                    }
                    case 13505: {
                        int teamId;
                        ActionDispatcher2.updateTeam(teamId = current.readInt());
                        break;
                    }
                    case 13506: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(13506, current);
                        break;
                    }
                    case 13507: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createErrorWindow(current.readString());
                            break;
                        }
                        setCurrent(13507, current);
                        break;
                    }
                    case 13508:
                        handleReply13508(current);
                        break;
                    case 13509: {
                        short slot = current.readShort();
                        Inventory inventory;
                        GameItem item;
                        // One unit is consumed only when the slot exists and holds item code
                        // 40017. Any other item in that slot is left alone.
                        if (ActionDispatcher2.player != null
                                && (inventory = ActionDispatcher2.player.inventory) != null
                                && inventory.contains(slot)
                                && ((item = inventory.findItem((int) slot)) != null
                                        && item.code == 40017)) {
                            inventory.consumeItem(slot, 1);
                        }
                        break;
                    }
                    case 13510:
                    case 13511:
                    case 13512:
                    case 13513:
                    case 13514:
                    case 13515:
                    case 13550:
                        handleAchievementReward(current);
                        break;
                    case 13516:
                        handleReply13516(current);
                        break;
                    case 13517:
                        handleReply13517(current);
                        break;
                    case 13518:
                        handleReply13518(current);
                        break;
                    case 13519:
                        handleReply13519(current);
                        break;
                    case 13520:
                        handleReply13520(current);
                        break;
                    case 13521:
                        handleReply13521(current);
                        break;
                    case 13522:
                        handleReply13522(current);
                        break;
                    case 13523:
                        handleReply13523(current);
                        break;
                    case 13524:
                        handleReply13524(current);
                        break;
                    case 13525:
                        handleReply13525(current);
                        break;
                    case 13526:
                        handleReply13526(current);
                        break;
                    case 13527:
                        handleReply13527(current);
                        break;
                    case 13528:
                        handleReply13528(current);
                        break;
                    case 13529:
                        handleReply13529(current);
                        break;
                    case 13530:
                        handleReply13530(current);
                        break;
                    case 13531:
                        handleReply13531(current);
                        break;
                    case 13532:
                        handleReply13532(current);
                        break;
                    case 14003:
                    case 14006: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14004:
                    case 14005: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14011:
                        Skill.readUpdate(current);
                        break;
                    case 14501: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        current.rewind();
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14502: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        readExtraBonuses(current);
                        setCurrent(14502, current);
                        break;
                    }
                    case 14503: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        readExtraBonuses(current);
                        applyToPlayer(ActionDispatcher2.player, Panels.stats, current);
                        setCurrent(14503, current);
                        break;
                    }
                    case 14504: {
                        byte status;
                        if ((status = current.readByte()) != 0) {
                            Screen.createWindow(TextTables.getText(14),
                                    current.readString(), true);
                            break;
                        }
                        readExtraBonuses(current);
                        setCurrent(14504, current);
                        break;
                    }
                    case 14505:
                        readExtraBonuses(current);
                        break;
                    case 14506:
                        handleReply14506(current);
                        break;
                    case 14507:
                        handleReply14507(current);
                        break;
                    case 14508: {
                        Player4 player;
                        if ((player = ActionDispatcher2.player) != null) {
                            // The cache is created lazily here, before attributes are written, so
                            // later code reading ActionDispatcher2.cache finds it non-null.
                            if (ActionDispatcher2.cache == null) {
                                ActionDispatcher2.cache = new DataCache();
                            }
                            player.setAttribute(11, current.readInt());
                            player.setAttribute(12, current.readInt());
                            player.setAttribute(13, current.readInt());
                            byte boardMode;
                            ScoreBoard.mode = boardMode = current.readByte();
                            // 组队时按队长的阵营取样式
                            Theme theme = null;
                            MapObject leader;
                            // A team member uses the leader's faction theme when the leader is
                            // known. Otherwise it falls back to the player's own faction.
                            if (player.inTeam() && (leader = ActionDispatcher2.getSession(player.getLeaderId())) != null) {
                                theme = Theme.forFaction(leader.getFaction());
                            }
                            if (theme == null) {
                                theme = Theme.forFaction(player.getFaction());
                            }
                            ScoreBoard board = null;
                            // Modes other than 0 and 1 pass a null board on to showScoreBoard.
                            if (boardMode == 0) {
                                board = ScoreBoard.read(current, theme);
                            } else if (boardMode == 1) {
                                board = GroupScoreBoard.read(current, theme);
                            }
                            GameCanvas.showScoreBoard(board, boardMode);
                        }
                        break;
                    }
                    case 14509: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(14509, current);
                        break;
                    }
                    case 14510: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        current.rewind();
                        setCurrent(14510, current);
                        break;
                    }
                    case 14511:
                        // setCurrent is called before ScoreBoard.read, so the handler sees the
                        // packet before the board consumes its fields.
                        setCurrent(14511, current);
                        ScoreBoard.read(current, GameCanvas.getTheme());
                        break;
                    case 14512:
                        setCurrent(current.getCode(), current);
                        break;
                    case 14513: {
                        byte status;
                        // Unlike the neighbouring cases, a failure here still reaches setCurrent
                        // after the info window, with the error string already consumed.
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 14514: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(14514, current);
                        break;
                    }
                    case 14515:
                        setCurrent(14515, current);
                        break;
                    case 14516: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        setCurrent(14516, current);
                        break;
                    }
                    case 14517: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createErrorWindow(current.readString());
                            break;
                        }
                        current.rewind();
                        setCurrent(14517, current);
                        break;
                    }
                    case 14518:
                        Exchange.readList(current);
                        break;
                    case 14519:
                        Exchange.readDetail(current);
                        break;
                    case 14523: {
                        if (current != null) {
                            boolean won = current.readBoolean();
                            int honor = current.readInt();
                            Player4 player;
                            if ((player = ActionDispatcher2.player) != null) {
                                player.honorPoints += honor;
                            }
                            String text;
                            if (!won) {
                                text = Formatter.fillPlaceholder("Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i, \u0111\u1ea1i qu\u00e2n qu\u00e1i v\u1eadt c\u00f4ng h\u00e3m th\u00e0nh tr\u00ec c\u1ee7a ta.\nTr\u1eadn n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c /c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p",
                                        String.valueOf(honor));
                            } else {
                                text = Formatter.fillPlaceholder("Chi\u1ebfn th\u1eafng! M\u1ecdi ng\u01b0\u1eddi ch\u01a1i tham chi\u1ebfn nh\u1eadn \u0111\u01b0\u1ee3c x2 t\u00edch \u0111i\u1ec3m!\nChi\u1ebfn d\u1ecbch n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c/c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p",
                                        String.valueOf(honor));
                            }
                            GameCanvas.showMessage(TextTables.getText(15), text);
                        }
                        break;
                    }
                    case 14526:
                        Tournament.readList(current);
                        break;
                    case 14529:
                        Tournament.readResult(current);
                        break;
                    case 14535:
                        setCurrent(14535, current);
                        break;
                    case 14540:
                        Tournament.readState(current);
                        break;
                    case 14542: {
                        if (current != null && GameCanvas.activeForm != null) {
                            // If the form cannot apply the packet, the battle ends without
                            // success. On success the focused widget is rebound and its container
                            // shown.
                            if (GameCanvas.activeForm.apply(current)) {
                                Widget widget;
                                if (GameCanvas.activeForm.container != null
                                        && (widget = GameCanvas.activeForm.container.getFocused()) != null) {
                                    widget.bind(GameCanvas.activeForm);
                                    Screen.showPanel(GameCanvas.activeForm.container, false);
                                }
                                break;
                            }
                            BattleState2.endBattle(false);
                        }
                        break;
                    }
                    case 14545: {
                        Player4 player;
                        if (current != null
                                && ((player = ActionDispatcher2.player) != null)) {
                            boolean hadFaction = current.readBoolean();
                            player.dialogState = current.readByte();
                            if (hadFaction) {
                                BattleState2.endBattle(true);
                                Screen
                                        .openMainMenu(PathController.level);
                            }
                        }
                        break;
                    }
                    case 14547:
                        BattleState2.startBattle(false, current);
                        break;
                    case 14548:
                        BattleState2.receiveResult(current);
                        break;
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
                        handleIndexReply(current);
                        break;
                    case 15004:
                        handleReply15004(current);
                        break;
                    case 15027: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        readReply15027(current);
                        int points = current.readInt();
                        Player4 player;
                        if ((player = ActionDispatcher2.player) != null) {
                            player.extraPoints = points;
                        }
                        setCurrent(current.getCode(), current);
                        break;
                    }
                    case 15035: {
                        int countryId = current.readInt();
                        String countryName = current.readString();
                        byte has = current.readByte();
                        MapObject player;
                        (player = ActionDispatcher2.player).setCountryId(countryId);
                        player.setCountryName(countryName);
                        player.setCountryRank(has);
                        String text = null;
                        // A positive country id means joining, shown in green (65280). Zero or a
                        // negative id means removal, shown in red (16711680).
                        if (countryId > 0)
                            text = ColorText.colorize(Formatter
                                    .fillPlaceholder("Mi v\u00e0o qu\u1ed1c gia %U th\u00e0nh c\u00f4ng!",
                                            countryName),
                                    65280);
                        else {
                            text = ColorText.colorize("Mi b\u1ecb k\u00edch kh\u1ecfi qu\u1ed1c gia!",
                                    16711680);
                        }
                        ChatMessage.addSystemMessage(
                                text, true);
                        break;
                    }
                    case 15039: {
                        byte status;
                        if ((status = current.readByte()) < 0) {
                            Screen.createInfoWindow(current.readString());
                            break;
                        }
                        Battle2 warData;
                        // The war data is published only after loadState succeeds, so a
                        // half-loaded Battle2 never replaces the existing one.
                        if (!(warData = new Battle2()).loadState(current)) {
                            Screen.createInfoWindow("Kh\u1edfi t\u1ea1o v\u00e0o qu\u1ed1c gia th\u1ea5t b\u1ea1i!");
                            break;
                        }
                        GameCanvas.warData = warData;
                        ActionDispatcher2.addEffect(50);
                        break;
                    }
                    case 15040:
                        Battle2.onMessage(current);
                        break;
                    case 15043:
                        Battle2.onBattleUpdate(current);
                        break;
                    case 15501:
                        handleReply15501(current);
                        break;
                    case 15502:
                        handleReply15502(current);
                        break;
                    case 15503:
                        setCurrent(15503, current);
                        break;
                    case 15504:
                        handleReply15504(current);
                        break;
                    case 15506:
                        handleReply15506(current);
                        break;
                    case 15507:
                        handleReply15507(current);
                        break;
                    case 15508:
                        handleReply15508(current);
                        break;
                    case 15509:
                        handleReply15509(current);
                        break;
                    case 15510:
                        handleReply15510(current);
                        break;
                    case 15511:
                        handleReply15511(current);
                        break;
                    case 15512:
                        handleReply15512(current);
                        break;
                    case 15513:
                        EventCenter.handle(current);
                        break;
                    case 16019:
                        ActionDispatcher2.applyPosition(current);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception in a handler, including reads past the end of a packet, ends up
                // here. The packet is abandoned and the next one is processed.
                Screen
                        .createErrorWindow("Xin ki\u1ec3m tra xem phi\u00ean b\u1ea3n s\u1eed d\u1ee5ng \u0111\u00e3 l\u00e0 m\u1edbi nh\u1ea5t ch\u01b0a ho\u1eb7c li\u00ean h\u1ec7 CS!\nHotline\uff1a1900 0000\nEmail: support@studio.example");
            }
        }

    }

}

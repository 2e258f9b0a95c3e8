/*
 * Drains incoming packets and routes each one, by its command id, to code that reads its payload
 * and updates world, player, dialog, log and config state. processQueue takes a snapshot: it uses
 * pendingList when a gameSession exists and otherwise the array returned by listener.drain(). It
 * then handles the entries one at a time, in order, on the calling thread. Most cases read a
 * leading result byte, report a non-zero or negative result through a dialog, alert, notice or
 * log, and otherwise pass the packet to setCurrent at its current read position. The enterMode
 * fields are the only shared state this class changes itself, and only in case 12502.
 */
package game2;

import java.util.Vector;

/**
 * Static dispatcher for incoming packets: one switch on the command id routes each packet to an
 * inline reader, a reply handler, a shared handler or setCurrent(). All state is held in static
 * fields, so there is a single instance per process.
 */
public final class PacketFactory
{

    /**
     * Takes every packet waiting in the queue (or from the listener when there is no session)
     * and hands each one to its handler by command id.
     */
    public static void processQueue()
    {
        // Stays null when there is no session and no listener, or when the session queue is empty.
        // The check at the loop's start then returns without dispatching anything.
        Packet packets[] = null;
        // A non-null gameSession takes precedence. While it is set, the listener is never drained,
        // even if it is also non-null.
        if(gameSession != null)
        {
            Vector vector = pendingList;
            // The copy and the clear happen under one lock on the Vector. Vector's own methods
            // lock the same instance, so an add made through them waits until both steps finish
            // and lands in the next call's snapshot rather than being lost.
            synchronized(vector)
            {
                if(!pendingList.isEmpty())
                {
                    // The array is sized from the list while the lock is held, so the copy loop
                    // cannot run past the list's end.
                    packets = new Packet[pendingList.size()];
                    for(int i = 0; i < packets.length; i++)
                        packets[i] = (Packet)pendingList.elementAt(i);

                    // After this clear, the handlers below work only on the local array, so the
                    // list is not locked while packets are being handled.
                    pendingList.removeAllElements();
                }
            }
        } else
        if(listener != null)
            packets = listener.drain();
        if(packets == null)
            return;
        // Handling follows snapshot order, so a later packet sees any state that an earlier packet
        // in the same batch has already changed.
        for(int j = 0; j < packets.length; j++)
        {
            Packet packet;
            // A null slot is skipped without any notice, and the loop moves on to the next entry.
            if((packet = packets[j]) == null)
                continue;
            // The try covers a single packet. An exception thrown by any read or handler abandons
            // only the rest of that packet, and the loop continues with the next one.
            try
            {
                // Every case reads fields in the exact order the payload carries them. Reordering,
                // adding or dropping a read shifts every later field and corrupts the packet for
                // all subsequent reads and for setCurrent().
                switch(packet.getCommand())
                {
                case 1:
                    // A non-zero result byte is followed by a message string that is shown in a
                    // dialog. A zero result passes the packet to setCurrent, positioned right
                    // after that byte.
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    setCurrent(1, packet);
                    break;

                case 2:
                {
                    byte result;
                    // Error layout: a result byte, then a message stored in
                    // GameScreen.errorMessage. Result -13 is followed by a byte block that goes to
                    // World.handleRejection with marker 1 and sets state 65. Any other non-zero
                    // result sets state 127.
                    if((result = packet.readByte()) != 0)
                    {
                        GameScreen.errorMessage = packet.readUTF();
                        if(result == -13)
                        {
                            World.setState(65);
                            World.handleRejection(packet.readBytes(), (byte)1);
                        } else
                        {
                            World.setState(127);
                        }
                        break;
                    }
                    // Success layout: an account int, then five settings groups in the fixed order
                    // event, arena, guild, trade and login.
                    World.accountId = packet.readInt();
                    byte eventType = packet.readByte();
                    int eventValue = packet.readInt();
                    // Each group is stored as an int array, so byte and short fields are
                    // sign-extended. A type byte sent as 0xFF, for example, is stored as -1.
                    EventConfig.settings = (new int[] {
                        eventType, eventValue
                    });
                    byte arenaType = packet.readByte();
                    int arenaValue = packet.readInt();
                    int arenaLimit = packet.readInt();
                    ArenaConfig.settings = (new int[] {
                        arenaType, arenaValue, arenaLimit
                    });
                    byte guildType = packet.readByte();
                    int guildValue = packet.readInt();
                    GuildConfig.settings = (new int[] {
                        guildType, guildValue
                    });
                    byte tradeType = packet.readByte();
                    // The trade group is the only one whose value is a short and not an int, so it
                    // takes up less of the payload than its neighbours.
                    short tradeValue = packet.readShort();
                    TradeConfig.settings = (new int[] {
                        tradeType, tradeValue
                    });
                    byte loginType = packet.readByte();
                    int loginValue = packet.readInt();
                    World.loginSettings = (new int[] {
                        loginType, loginValue
                    });
                    // The status block must be read after the five settings groups and before
                    // setCurrent(), because setCurrent() receives the packet at whatever position the
                    // reads leave it.
                    handleMessage(packet);
                    // The notice is added only when a player exists and attribute 106 is at least
                    // 10. Its expiry is now plus 86,400,000 ms, which is 24 hours.
                    if(World.player != null && World.player.getAttribute(106) >= 10)
                        World.addNotice(Notice.create(-2, 0, (byte)102, System.currentTimeMillis() + 86400000L, "Th\u01b0\u1eddng ng\u00e0y", "Danh s\u00e1ch nhi\u1ec7m v\u1ee5", "", ""));
                    setCurrent(2, packet);
                    break;
                }

                case 3:
                {
                    // The role byte comes before the result byte, so it is read even when the
                    // result is an error.
                    byte role = packet.readByte();
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showStyledDialog(Texts.get(14), packet.readUTF(), (byte)5, true);
                        break;
                    }
                    // setCurrent() runs before World.onRoleSelected, so receivers see the packet
                    // before the role change takes effect.
                    setCurrent(3, packet);
                    // The second argument passed to onRoleSelected is false.
                    World.onRoleSelected(role, false);
                    break;
                }

                case 5:
                {
                    // The leading byte is read and discarded, whatever its value, so that the
                    // message string can be reached.
                    packet.readByte();
                    String message = packet.readUTF();
                    GameDialog.showStyledDialog(Texts.get(14), message, (byte)5, true);
                    break;
                }

                case 5000:
                    handleLoginResponse(packet);
                    break;

                case 5001:
                {
                    byte result;
                    // A non-zero result always shows an alert with the first message.
                    if((result = packet.readByte()) != 0)
                    {
                        GameDialog dialog = GameDialog.showAlert(packet.readUTF());
                        if(result == -13)
                        {
                            // Result -13 passes the remaining bytes to handleRejection with marker
                            // 2 (case 2 uses marker 1) and skips the parent linking below.
                            World.handleRejection(packet.readBytes(), (byte)2);
                            break;
                        }
                        // Result -16 carries a second string, which is read and dropped.
                        if(result == -16)
                            packet.readUTF();
                        // For every non-zero result other than -13, the alert is attached to the
                        // dialog found by id 213, provided showAlert returned a dialog.
                        if(dialog != null)
                            dialog.setParent(GameDialog.findById(213));
                        break;
                    }
                    setCurrent(5001, packet);
                    break;
                }

                case 5002:
                    handleAccountInfo(packet);
                    break;

                // Every command in this group goes to handleCommon with the packet unread, so
                // handleCommon must parse the whole payload, result byte included.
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
                    handleCommon(packet);
                    break;

                case 5007:
                    handleCategoryList(packet);
                    break;

                case 5008:
                    // Skipping this single byte means receivers start at the second field. They
                    // never see the result value, and no error check is made on it.
                    packet.readByte();
                    setCurrent(packet.getCommand(), packet);
                    break;

                // Every command in this group goes to handleCommonResult untouched. The second
                // group further down uses the same handler, so the two lists together make up its
                // full set of commands.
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
                    handleCommonResult(packet);
                    break;

                case 10001:
                    handleEntryList(packet);
                    break;

                case 10002:
                    // On failure, the error dialog is attached to the dialog with id 18 if one is
                    // open, and is shown unattached otherwise.
                    if(packet.readByte() != 0)
                    {
                        GameDialog dialog = GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        GameDialog parent;
                        if((parent = GameDialog.findById(18)) != null)
                            dialog.setParent(parent);
                        break;
                    }
                    // The slot index is checked before any profile data is read. An out-of-range
                    // index reports the failure and leaves the rest of the payload unread.
                    if(GameScreen.selectedSlot < 0 || GameScreen.selectedSlot >= GameScreen.roleSlots.length)
                    {
                        GameDialog.showDialog(Texts.get(14), "T\u1ea1o th\u1ea5t b\u1ea1i, d\u1eef li\u1ec7u v\u01b0\u1ee3t ranh gi\u1edbi", true);
                        break;
                    }
                    // The slot data must be read before setCurrent(), which receives the packet after
                    // these reads.
                    GameScreen.roleSlots[GameScreen.selectedSlot] = readProfile(packet);
                    setCurrent(10002, packet);
                    break;

                case 10003:
                {
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    // Only this short is forwarded. A new packet with the same command is built to
                    // hold it, so any bytes after it in the original are dropped.
                    short value = packet.readShort();
                    Packet reply;
                    (reply = new Packet(packet.getCommand())).writeShort(value);
                    // Rewinding the new packet puts its read position back at the start, so the
                    // receiver reads the short first. With value 7, for example, the receiver's
                    // first readShort returns 7.
                    reply.rewind();
                    setCurrent(10003, reply);
                    break;
                }

                case 10004:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    setCurrent(10004, packet);
                    break;

                // These commands share the handler used by the 5009 group and likewise arrive with
                // nothing read.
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
                    handleCommonResult(packet);
                    break;

                case 10012:
                    // The clock is synced before delivery, and setCurrent() receives the packet after
                    // sync has read from it.
                    ServerClock.sync(packet);
                    setCurrent(10012, packet);
                    break;

                case 10501:
                {
                    // A new character built with type byte 3 is filled from the payload by
                    // readUnitState and then registered with the World.
                    GameCharacter character = readUnitState(packet, new GameCharacter((byte)3));
                    World.addCharacter(character);
                    // Event 64 is posted only for a character with a mount, and before event 32.
                    // Event 32 is posted for every added character.
                    if(character.getMount() != null)
                        EventBus.post(64, character);
                    EventBus.post(32, character);
                    break;
                }

                case 10502:
                {
                    int characterId;
                    // The id is always read, but removeCharacter is called only when the id is
                    // known, so an unknown id does nothing.
                    if(World.findCharacter(characterId = packet.readInt()) != null)
                        World.removeCharacter(characterId);
                    break;
                }

                case 10503:
                {
                    byte result;
                    // Result bytes split three ways here. A negative result logs its message and
                    // stops. Zero reads the status block and then forwards. A positive result
                    // forwards straight after the byte, with no status block.
                    if((result = packet.readByte()) < 0)
                    {
                        MessageLog.add(packet.readUTF());
                        break;
                    }
                    if(result == 0)
                        handleMessage(packet);
                    setCurrent(packet.getCommand(), packet);
                    break;
                }

                case 10505:
                    handleMonsterUpdate(packet);
                    break;

                case 10506:
                {
                    // On a non-zero result the local player's pending action is cancelled, if
                    // there is a player, and the error goes only to the message log.
                    if(packet.readByte() != 0)
                    {
                        MessageLog.add(packet.readUTF());
                        Player player;
                        if((player = World.player) != null)
                            player.cancelAction();
                        break;
                    }
                    // On success the status block is consumed first, so setCurrent receives the
                    // packet positioned after it.
                    handleMessage(packet);
                    setCurrent(packet.getCommand(), packet);
                    break;
                }

                case 10507:
                {
                    GameCharacter character;
                    // The hp, maxHp and mp ints are read only when the character is known. For an
                    // unknown id the rest of the packet is simply left unread.
                    if((character = World.findCharacter(packet.readInt())) != null)
                    {
                        // Alive state is captured before the three setters run, so onAliveChanged
                        // fires only on a transition. If the character was alive and isAlive()
                        // returns false after the update, for example, the hook runs once.
                        boolean alive = character.isAlive();
                        character.setHp(packet.readInt());
                        character.setMaxHp(packet.readInt());
                        character.setMp(packet.readInt());
                        if(alive != character.isAlive())
                            character.onAliveChanged();
                        character.updateDisplay();
                    }
                    break;
                }

                case 10508:
                {
                    int noticeId = packet.readInt();
                    byte type = packet.readByte();
                    int senderId = packet.readInt();
                    String who = packet.readUTF();
                    String content = packet.readUTF();
                    String extra = packet.readUTF();
                    // The last field is an offset added to the current time in milliseconds. A
                    // value of 30000, for example, gives an expiry 30 seconds from now.
                    long expiry = System.currentTimeMillis() + (long)packet.readInt();
                    String title = "Ti\u00eau \u0111\u1ec1";
                    // The sender lookup may return null. Request types 4 to 8 and unknown types go
                    // ahead without a known sender.
                    GameCharacter sender = World.findCharacter(senderId);
                    // requests from characters that are no longer known are dropped
                    switch(type)
                    {
                    case 1:
                        title = Texts.get(18);
                        // This continue applies to the enclosing for loop, not the switch. A type
                        // 1, 2 or 3 request from an unknown sender therefore skips the notice and
                        // the dialog and moves on to the next packet.
                        if(sender == null)
                            continue;
                        break;

                    case 2:
                        title = Texts.get(16);
                        if(sender == null)
                            continue;
                        break;

                    case 3:
                        title = Texts.get(22);
                        if(sender == null)
                            continue;
                        break;

                    case 4:
                        title = Texts.get(134);
                        break;

                    case 5:
                        title = "Nhi\u1ec7m v\u1ee5 \u00e1p ti\u00eau";
                        break;

                    case 6:
                        title = Texts.get(207);
                        break;

                    case 7:
                        title = "Y\u00eau c\u1ea7u v\u00e0o n\u01b0\u1edbc";
                        break;

                    case 8:
                        title = "K\u1ebft h\u00f4n";
                        break;

                    // An unknown type keeps the initial literal title and still gets a notice and
                    // the default dialog style.
                    default:
                        break;
                    }
                    // Type 5 gets a dialog but is not stored as a notice. Type 7 is stored as a
                    // notice but gets no dialog.
                    if(type != 5)
                        World.addNotice(Notice.create(noticeId, senderId, type, expiry, title, who, content, extra));
                    if(type != 7)
                    {
                        // Dialogs matching closeByType(14, 2) are closed before the new request
                        // dialog opens.
                        GameDialog.closeByType(14, 2);
                        GameDialog dialog;
                        if((dialog = GameDialog.showRequest(title, who, content, extra, expiry, new Integer(noticeId))) != null)
                        {
                            // Styles: type 5 gets style 3 and setFlag(false, 16), type 8 gets
                            // style 4, type 6 gets style 5, and all other types get style 2.
                            if(type == 5)
                            {
                                dialog.setStyle((byte)3);
                                dialog.setFlag(false, 16);
                            } else
                            if(type == 8)
                                dialog.setStyle((byte)4);
                            else
                            if(type == 6)
                                dialog.setStyle((byte)5);
                            else
                                dialog.setStyle((byte)2);
                            // Flag 512 is added when NoticeTypes.isPinned accepts the type, on top
                            // of the style chosen above.
                            if(NoticeTypes.isPinned(type))
                                dialog.setFlag(true, 512);
                        }
                    }
                    break;
                }

                case 10509:
                {
                    byte type = packet.readByte();
                    String message = packet.readUTF();
                    // Message routing by type: 3 shows a notice dialog, 4 a centered toast, 5
                    // posts to the log with true, and every other type is added to the log.
                    if(type == 3)
                        GameDialog.showNotice(message);
                    else
                    if(type == 4)
                        Toast.showCentered(message);
                    else
                    if(type == 5)
                        MessageLog.post(message, true);
                    else
                        MessageLog.add(message);
                    break;
                }

                case 10510:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    handleMessage(packet);
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 10511:
                    handleCollectResult(packet);
                    break;

                case 10512:
                case 10513:
                case 10514:
                    handleItemResult(packet);
                    break;

                case 10515:
                case 15017:
                    handleStateReset(packet);
                    break;

                case 10516:
                    handleStateUpdate(packet);
                    break;

                case 10517:
                    // A non-negative result is ignored completely. Nothing else is read, and
                    // setCurrent is not called.
                    if(packet.readByte() < 0)
                        GameDialog.showAlert(packet.readUTF());
                    break;

                case 10520:
                    // The leading boolean selects the operation. Insert and delete both receive
                    // the packet positioned after it.
                    if(packet.readBoolean())
                        EntryList.insert(packet);
                    else
                        EntryList.delete(packet);
                    break;

                // This is another handleCommon group, and it also receives the packet with nothing
                // read.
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
                    handleCommon(packet);
                    break;

                case 11003:
                {
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    Player player;
                    // When no local player exists, the stats are not read and setCurrent() does not
                    // run.
                    if((player = World.player) != null)
                    {
                        player.level = packet.readShort();
                        player.experience = packet.readInt();
                        player.nextExperience = packet.readInt();
                        player.strength = packet.readShort();
                        player.agility = packet.readShort();
                        player.intellect = packet.readShort();
                        player.vitality = packet.readShort();
                        player.freePoints = packet.readShort();
                        player.gold = packet.readInt();
                        player.gems = packet.readInt();
                        player.copper = packet.readInt();
                        setCurrent(11003, packet);
                    }
                    break;
                }

                case 11004:
                    handleNameUpdate(packet);
                    break;

                case 11005:
                {
                    // Both fields are read before the lookup, so the packet is consumed the same
                    // way whether or not the character is known.
                    int characterId = packet.readInt();
                    byte state = packet.readByte();
                    GameCharacter character;
                    if((character = World.findCharacter(characterId)) != null)
                        character.setState(state);
                    break;
                }

                case 11006:
                    // As in case 5008, one leading byte is dropped before forwarding.
                    packet.readByte();
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 11007:
                    handleReply11007(packet);
                    break;

                case 11008:
                    handleReply11008(packet);
                    break;

                case 11009:
                    handleReply11009(packet);
                    break;

                case 11010:
                    handleReply11010(packet);
                    break;

                case 11011:
                    handleStatsUpdate(packet);
                    break;

                case 11012:
                    handleReply11012(packet);
                    break;

                case 11013:
                    handleReply11013(packet);
                    break;

                case 11014:
                    handleTimedBuff(packet);
                    break;

                case 11015:
                case 11016:
                case 11017:
                case 11018:
                case 11019:
                case 11021:
                case 11022:
                    // These seven commands share one rule. A negative result shows an alert, and
                    // zero or a positive value forwards from the byte after the result.
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 11020:
                    // Commands forwarded with nothing read, so their receivers parse the whole
                    // payload.
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 11023:
                    setCurrent(11023, packet);
                    break;

                case 11024:
                    // A negative int is followed by a message string.
                    if(packet.readInt() < 0)
                    {
                        GameDialog.showNotice(packet.readUTF());
                        break;
                    }
                    // On success the packet is rewound, so the receiver reads the int again. A
                    // leading value of 5, for example, is seen as 5 by setCurrent's receivers.
                    packet.rewind();
                    setCurrent(11024, packet);
                    break;

                case 11025:
                    applyAchievementReward(packet);
                    break;

                case 11026:
                    setCurrent(11026, packet);
                    break;

                case 11027:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showNotice(packet.readUTF());
                        break;
                    }
                    setCurrent(11027, packet);
                    break;

                case 11037:
                    handleStatUpdate(packet);
                    break;

                case 11047:
                case 13541:
                case 13542:
                case 13543:
                case 16004:
                case 16005:
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 11058:
                {
                    GameCharacter character;
                    if((character = World.findCharacter(packet.readInt())) != null)
                    {
                        character.setStatus(packet.readByte());
                        character.updateDisplay();
                    }
                    break;
                }

                case 11075:
                    onQuestOffer(packet);
                    break;

                case 11501:
                    applyRecords(packet);
                    break;

                case 12001:
                {
                    byte result;
                    // A negative result goes to World.handleEnterError together with the packet,
                    // which is then positioned after the byte.
                    if((result = packet.readByte()) < 0)
                    {
                        World.handleEnterError(packet, result);
                        break;
                    }
                    // On success the packet is rewound, so receivers start from the result byte
                    // itself.
                    packet.rewind();
                    setCurrent(packet.getCommand(), packet);
                    break;
                }

                case 12003:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    // The status block sits between the result byte and the data that receivers
                    // read.
                    handleMessage(packet);
                    setCurrent(12003, packet);
                    break;

                case 12004:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    setCurrent(12004, packet);
                    break;

                case 12006:
                    handleBattleResult(packet);
                    break;

                case 12007:
                    onStallList(packet);
                    break;

                case 12008:
                    onStallEnded(packet);
                    break;

                case 12010:
                    onStallItemResult(packet);
                    break;

                case 12011:
                    onStallAddResult(packet);
                    break;

                case 12012:
                    forwardStallLog(packet);
                    break;

                case 12013:
                    onItemPurchased(packet);
                    break;

                case 12014:
                    onItemNoteUpdate(packet);
                    break;

                case 12015:
                    handleEquipResult(packet);
                    break;

                case 12016:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 12023:
                {
                    Player player;
                    if((player = World.player) != null)
                    {
                        int copper = packet.readInt();
                        // Spent is the old copper minus the new copper. Going from 500 to 320, for
                        // example, gives 180, which is appended to the message.
                        int spent = player.copper - copper;
                        player.copper = copper;
                        // The new copper value is stored both in the field and in attribute 13
                        // before the inventory and dialogs refresh.
                        player.setAttribute(13, copper);
                        Inventory.refresh(player, (short)-1, false);
                        GameDialog.refreshAll();
                        String message = "S\u1eeda m\u1ecdi trang b\u1ecb tr\u00ean ng\u01b0\u1eddi th\u00e0nh c\u00f4ng!";
                        // When copper did not fall (spent is negative), only the base message is
                        // shown.
                        if(spent >= 0)
                            message = (new StringBuffer()).append(message).append(TextFormat.format("T\u1ed5ng c\u1ed9ng ti\u00eau %U \u0110\u1ed3ng", (new StringBuffer()).append(spent).append("").toString())).toString();
                        Toast.show(message);
                    }
                    break;
                }

                case 12027:
                    World.readWorldUpdate(packet);
                    break;

                case 12031:
                    World.setMapId(packet.readShort());
                    break;

                case 12502:
                {
                    byte result;
                    // A negative result shows a toast built from the message and the code. A
                    // result of -4, for example, fills the second placeholder with "-4".
                    if((result = packet.readByte()) < 0)
                    {
                        String message = packet.readUTF();
                        Toast.showError(TextFormat.formatAll("%U, l\u1ed7i m\u00e3 %U", new String[] {
                            message, (new StringBuffer()).append(result).append("").toString()
                        }));
                        // An error always puts enterMode back to the default value, without
                        // reading the flags below.
                        PacketFactory.enterMode = PacketFactory.enterModeDefault;
                        break;
                    }
                    // Only result 2 carries the reward and buff update blocks. Other
                    // non-negative results continue directly to the flags.
                    if(result == 2)
                    {
                        handleBattleResult2(packet);
                        applyBuffUpdates(packet);
                    }
                    Player player;
                    // Three booleans follow, with handleExpiredMercenaries reading its block
                    // between the first and the second. A false first flag sets battleId to -1, if
                    // there is a player.
                    if(!packet.readBoolean() && (player = World.player) != null)
                        player.battleId = -1;
                    handleExpiredMercenaries(packet);
                    // A true second flag switches enterMode to the resume value. A false one
                    // leaves enterMode unchanged.
                    if(packet.readBoolean())
                        PacketFactory.enterMode = PacketFactory.enterModeResume;
                    // A false third flag resets queueState to 0, if there is a player.
                    if(!packet.readBoolean() && (player = World.player) != null)
                        player.queueState = 0;
                    // Scene and dialogs are refreshed only after every flag has been applied.
                    World.refreshScene(false, false);
                    GameDialog.refreshAll();
                    GameDialog.relayout();
                    break;
                }

                case 12503:
                case 12508:
                    // On an error, GameScreen.screenId 55 additionally closes the Arena. A
                    // non-negative result sends the packet, positioned after the byte, to
                    // handleRoomSetup.
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        if(GameScreen.screenId == 55)
                            Arena.close();
                        break;
                    }
                    handleRoomSetup(packet);
                    break;

                case 12504:
                    // Unlike 12503 and 12508, this command has no result byte, so handleRoomSetup
                    // reads from the start of the payload.
                    handleRoomSetup(packet);
                    break;

                case 12506:
                    handleSceneUpdate(packet);
                    break;

                case 12507:
                case 13501:
                case 15010:
                    // A zero result byte posts nothing. A non-zero one is followed by the message
                    // that gets posted.
                    if(packet.readByte() != 0)
                        MessageLog.post(packet.readUTF(), true);
                    break;

                case 12509:
                {
                    QuestTracker tracker;
                    // The payload is not read. This command only triggers a refresh of the quest
                    // tracker, if one exists.
                    if(packet != null && (tracker = GameScreen.questTracker) != null)
                        tracker.refresh();
                    break;
                }

                case 12512:
                    Leaderboard.load(packet, false);
                    break;

                case 12515:
                    Leaderboard.reset(false);
                    break;

                case 12516:
                    Leaderboard.update(packet);
                    break;

                case 13002:
                    onPageResult(packet);
                    break;

                case 13502:
                {
                    // The member id comes before the leader id here, while case 13503 sends the
                    // leader id first.
                    int memberId = packet.readInt();
                    int leaderId;
                    GameCharacter leader;
                    if((leader = World.findCharacter(leaderId = packet.readInt())) != null)
                    {
                        GameCharacter member = World.findCharacter(memberId);
                        // The join message is posted only when addMember reports a change and the
                        // local player shares the leader's team.
                        if(leader.addMember(member) && GameCharacter.isSameTeam(World.player, leader))
                        {
                            int playerId = World.getPlayerId();
                            GameDialog.refreshAll();
                            // The local player's own name is replaced by Texts.get(214). Other
                            // names are passed to ColorText.wrap with 65280, and an unknown member
                            // falls back to a literal label.
                            String memberName = member != null ? memberId == playerId ? Texts.get(214) : ColorText.wrap(member.getName(), 65280) : "\u0110\u1ed9i vi\u00ean";
                            String leaderName = leader != null ? leaderId == playerId ? Texts.get(214) : ColorText.wrap(leader.getName(), 65280) : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                            MessageLog.post(TextFormat.formatAll("%U \u0111\u00e3 v\u00e0o \u0111\u1ed9i %U", new String[] {
                                memberName, leaderName
                            }), true);
                        }
                    }
                    break;
                }

                case 13503:
                {
                    // All four fields are read before any lookup, so the packet is consumed the
                    // same way whether or not the characters are known.
                    int leaderId = packet.readInt();
                    int memberId = packet.readInt();
                    byte teamFlag = packet.readByte();
                    byte teamRole = packet.readByte();
                    GameCharacter leader = World.findCharacter(leaderId);
                    GameCharacter member = World.findCharacter(memberId);
                    // sameTeam is computed before removeMember runs, so the check sees the team as
                    // it was before this departure. The message is posted even when the leader or
                    // the member is unknown, using the fallback labels.
                    boolean sameTeam = GameCharacter.isSameTeam(World.player, leader);
                    if(leader != null)
                        leader.removeMember(memberId);
                    if(member != null)
                        member.setTeamInfo(teamFlag, teamRole);
                    if(sameTeam)
                    {
                        int playerId = World.getPlayerId();
                        GameDialog.refreshAll();
                        String memberName = member != null ? memberId == playerId ? Texts.get(214) : ColorText.wrap(member.getName(), 65280) : "\u0110\u1ed9i vi\u00ean";
                        String leaderName = leader != null ? leaderId == playerId ? Texts.get(214) : ColorText.wrap(leader.getName(), 65280) : "\u0110\u1ed9i tr\u01b0\u1edfng ";
                        MessageLog.post(TextFormat.formatAll("%U \u0111\u00e3 r\u1eddi \u0111\u1ed9i %U ", new String[] {
                            memberName, leaderName
                        }), true);
                    }
                    break;
                }

                case 13504:
                    // The team id is set before readTeam parses the member block. Case 13508 sends
                    // the same block without an id, and case 13505 sends only the id.
                    World.setTeamId(packet.readInt());
                    readTeam(packet);
                    break;

                case 13505:
                    World.setTeamId(packet.readInt());
                    break;

                case 13506:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    setCurrent(13506, packet);
                    break;

                case 13507:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showNotice(packet.readUTF());
                        break;
                    }
                    setCurrent(13507, packet);
                    break;

                case 13508:
                    readTeam(packet);
                    break;

                case 13509:
                {
                    short slot = packet.readShort();
                    Inventory bag;
                    Item item;
                    // One unit is consumed only if every check passes, including the item id equal
                    // to 40017. The slot short is read in every case.
                    if(World.player != null && (bag = World.player.bag) != null && bag.contains(slot) && (item = bag.getItem((int)slot)) != null && item.itemId == 40017)
                        bag.consume(slot, 1);
                    break;
                }

                case 13510:
                case 13511:
                case 13512:
                case 13513:
                case 13514:
                case 13515:
                case 13550:
                    // These seven commands all parse through handleEntityList, which reads the
                    // payload from its start.
                    handleEntityList(packet);
                    break;

                case 13516:
                    onNameChangeResult(packet);
                    break;

                case 13517:
                    onTokenResult(packet);
                    break;

                case 13518:
                    onTradeResult(packet);
                    break;

                case 13519:
                    onGoldDepositResult(packet);
                    break;

                case 13520:
                    onGoldQueryResult(packet);
                    break;

                case 13521:
                    onBuyResult(packet);
                    break;

                case 13522:
                    onBuyAllResult(packet);
                    break;

                case 13523:
                    onRewardListResult(packet);
                    break;

                case 13524:
                    onRewardQueryResult(packet);
                    break;

                case 13525:
                    onRewardClaimResult(packet);
                    break;

                case 13526:
                    onExchangeResult(packet);
                    break;

                case 13527:
                    onItemSendResult(packet);
                    break;

                case 13528:
                    onMarkResult(packet);
                    break;

                case 13529:
                    onFlagResult(packet);
                    break;

                case 13530:
                    onActionResult(packet);
                    break;

                case 13531:
                    onTypedResult(packet);
                    break;

                case 13532:
                    onIdResult(packet);
                    break;

                case 14003:
                case 14006:
                    // Both groups (14003/14006 and 14004/14005) show a negative result in a dialog
                    // and forward zero or positive results from the byte after the result.
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 14004:
                case 14005:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 14011:
                    EventConfig.readUpdate(packet);
                    break;

                case 14501:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    // Rewinding here lets receivers read the result byte again.
                    packet.rewind();
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 14502:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    // On success, buff updates are applied before forwarding, so receivers get the
                    // packet positioned after the buff block.
                    applyBuffUpdates(packet);
                    setCurrent(14502, packet);
                    break;

                case 14503:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    applyBuffUpdates(packet);
                    // Buff updates are read first. Then describeTarget reads the reward block from
                    // the remaining payload, and receivers get what is left after that.
                    describeTarget(World.player, SlotLayout.DEFAULT, packet);
                    setCurrent(14503, packet);
                    break;

                case 14504:
                    if(packet.readByte() != 0)
                    {
                        GameDialog.showDialog(Texts.get(14), packet.readUTF(), true);
                        break;
                    }
                    applyBuffUpdates(packet);
                    setCurrent(14504, packet);
                    break;

                case 14505:
                    // A bare buff update: no result byte and no forwarding.
                    applyBuffUpdates(packet);
                    break;

                case 14506:
                    handleTaskComplete(packet);
                    break;

                case 14507:
                    handleTaskAccept(packet);
                    break;

                case 14508:
                {
                    Player player;
                    if((player = World.player) != null)
                    {
                        // The trade session is created lazily on the first shop packet and then
                        // reused.
                        if(World.tradeSession == null)
                            World.tradeSession = new TradeSession();
                        // Three ints are written to attributes 11, 12 and 13 in that order, before
                        // the kind byte. Attribute 13 also receives copper in case 12023.
                        player.setAttribute(11, packet.readInt());
                        player.setAttribute(12, packet.readInt());
                        player.setAttribute(13, packet.readInt());
                        byte kind;
                        Shop.kind = kind = packet.readByte();
                        PriceTable prices = null;
                        GameCharacter leader;
                        // Prices come from the leader's faction when the player is in a team and
                        // the leader is known. Otherwise, or when that lookup returns null, the
                        // player's own faction is used.
                        if(player.hasTeam() && (leader = World.findCharacter(player.getLeaderId())) != null)
                            prices = PriceTable.forFaction(leader.getFaction());
                        if(prices == null)
                            prices = PriceTable.forFaction(player.getFaction());
                        Shop shop = null;
                        // Kind 0 reads a normal shop and kind 1 a special shop. Any other kind
                        // leaves shop null, and that null is what openShop receives.
                        if(kind == 0)
                            shop = Shop.read(packet, prices);
                        else
                        if(kind == 1)
                            shop = SpecialShop.read(packet, prices);
                        GameScreen.openShop(shop, kind);
                    }
                    break;
                }

                case 14509:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    setCurrent(14509, packet);
                    break;

                case 14510:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    packet.rewind();
                    setCurrent(14510, packet);
                    break;

                case 14511:
                    // The order is reversed compared with other cases: setCurrent receives the
                    // packet before Shop.read consumes the shop block.
                    setCurrent(14511, packet);
                    Shop.read(packet, GameScreen.currentPriceTable());
                    break;

                case 14512:
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 14513:
                    // A negative result shows an alert and is still forwarded. Unlike its
                    // neighbours, this case does not stop on an error.
                    if(packet.readByte() < 0)
                        GameDialog.showAlert(packet.readUTF());
                    setCurrent(packet.getCommand(), packet);
                    break;

                case 14514:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    setCurrent(14514, packet);
                    break;

                case 14515:
                    setCurrent(14515, packet);
                    break;

                case 14516:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    setCurrent(14516, packet);
                    break;

                case 14517:
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showNotice(packet.readUTF());
                        break;
                    }
                    packet.rewind();
                    setCurrent(14517, packet);
                    break;

                case 14518:
                    Album.readEntry(packet);
                    break;

                case 14519:
                    Album.readEntries(packet);
                    break;

                case 14523:
                    if(packet != null)
                    {
                        // The won flag comes before the points int. The points are added to honor
                        // whatever the outcome. With 20 points, for example, honor rises by 20 and
                        // the report shows "20".
                        boolean won = packet.readBoolean();
                        int points = packet.readInt();
                        Player player;
                        if((player = World.player) != null)
                            player.honor += points;
                        String str;
                        if(!won)
                            str = TextFormat.format("Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i, \u0111\u1ea1i qu\u00e2n qu\u00e1i v\u1eadt c\u00f4ng h\u00e3m th\u00e0nh tr\u00ec c\u1ee7a ta.\nTr\u1eadn n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c /c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p", (new StringBuffer()).append(points).append("").toString());
                        else
                            str = TextFormat.format("Chi\u1ebfn th\u1eafng! M\u1ecdi ng\u01b0\u1eddi ch\u01a1i tham chi\u1ebfn nh\u1eadn \u0111\u01b0\u1ee3c x2 t\u00edch \u0111i\u1ec3m!\nChi\u1ebfn d\u1ecbch n\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c/c00FF00\u0110i\u1ec3m Vinh D\u1ef1%U/p", (new StringBuffer()).append(points).append("").toString());
                        GameScreen.showReport(Texts.get(15), str);
                    }
                    break;

                case 14526:
                    Arena.readInfo(packet);
                    break;

                case 14529:
                    Arena.readResult(packet);
                    break;

                case 14535:
                    setCurrent(14535, packet);
                    break;

                case 14540:
                    Arena.readState(packet);
                    break;

                case 14542:
                    if(packet != null && GameScreen.activeBoard != null)
                    {
                        // A true result from update notifies the board view's listener and shows
                        // the view, if both exist. A false result deactivates the Battlefield.
                        if(GameScreen.activeBoard.update(packet))
                        {
                            BoardListener boardListener;
                            if(GameScreen.activeBoard.view != null && (boardListener = GameScreen.activeBoard.view.getListener()) != null)
                            {
                                boardListener.onBoardChanged(GameScreen.activeBoard);
                                GameDialog.showView(GameScreen.activeBoard.view, false);
                            }
                            break;
                        }
                        Battlefield.setActive(false);
                    }
                    break;

                case 14545:
                {
                    Player player;
                    if(packet != null && (player = World.player) != null)
                    {
                        // The open flag is read before queueState, and only a true flag activates
                        // the Battlefield and opens the battle screen.
                        boolean open = packet.readBoolean();
                        player.queueState = packet.readByte();
                        if(open)
                        {
                            Battlefield.setActive(true);
                            GameDialog.openScreen(Screens.battle);
                        }
                    }
                    break;
                }

                case 14547:
                    Battlefield.readState(false, packet);
                    break;

                case 14548:
                    Battlefield.readResult(packet);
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
                    // These commands, together with 15501, go to dispatchByteKind with nothing
                    // read, while 15004 goes to dispatchIntKind.
                    dispatchByteKind(packet);
                    break;

                case 15004:
                    dispatchIntKind(packet);
                    break;

                case 15027:
                {
                    // A negative result stops before readEvent, so neither the event block nor the
                    // contribution is read.
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    readEvent(packet);
                    // The contribution int follows the contribution data block, so
                    // readEvent must run first.
                    int contribution = packet.readInt();
                    Player player;
                    if((player = World.player) != null)
                        player.contribution = contribution;
                    setCurrent(packet.getCommand(), packet);
                    break;
                }

                case 15035:
                {
                    // Id, name and rank are applied to the player in that order, whatever the id's
                    // value.
                    int nationId = packet.readInt();
                    String nationName = packet.readUTF();
                    byte rank = packet.readByte();
                    GameCharacter self;
                    (self = World.player).setNationId(nationId);
                    self.setNationName(nationName);
                    self.setNationRank(rank);
                    String str;
                    // A positive id posts the success message with the nation name filled in. Zero
                    // or a negative id posts the removal message.
                    if(nationId > 0)
                        str = ColorText.wrap(TextFormat.format("Mi v\u00e0o qu\u1ed1c gia %U th\u00e0nh c\u00f4ng!", nationName), 65280);
                    else
                        str = ColorText.wrap("Mi b\u1ecb k\u00edch kh\u1ecfi qu\u1ed1c gia!", 0xff0000);
                    MessageLog.post(str, true);
                    break;
                }

                case 15039:
                {
                    if(packet.readByte() < 0)
                    {
                        GameDialog.showAlert(packet.readUTF());
                        break;
                    }
                    NationInfo nation;
                    // The nation is stored and state 50 set only when NationInfo.read returns
                    // true. Otherwise an alert is shown and GameScreen.nation keeps its previous
                    // value.
                    if(!(nation = new NationInfo()).read(packet))
                    {
                        GameDialog.showAlert("Kh\u1edfi t\u1ea1o v\u00e0o qu\u1ed1c gia th\u1ea5t b\u1ea1i!");
                        break;
                    }
                    GameScreen.nation = nation;
                    World.setState(50);
                    break;
                }

                case 15040:
                    NationInfo.readMembers(packet);
                    break;

                case 15043:
                    NationInfo.readUpdate(packet);
                    break;

                case 15501:
                    dispatchByteKind(packet);
                    break;

                case 15502:
                    handleReply15502(packet);
                    break;

                case 15503:
                    setCurrent(15503, packet);
                    break;

                case 15504:
                    handleReply15504(packet);
                    break;

                case 15506:
                    handleRequestReply15506(packet);
                    break;

                case 15507:
                    handleReply15507(packet);
                    break;

                case 15508:
                    handleReply15508(packet);
                    break;

                case 15509:
                    handleEquipUpdate(packet);
                    break;

                case 15510:
                    handleReply15510(packet);
                    break;

                case 15511:
                    onNamedResult(packet);
                    break;

                case 15512:
                    onMultiResult(packet);
                    break;

                case 15513:
                    RewardList.read(packet);
                    break;

                case 16019:
                    World.readWorldExtra(packet);
                    break;

                // Commands not listed here are dropped without reading and without any message.
                default:
                    break;
                }
            }
            catch(Exception exception)
            {
                // This single notice covers any exception from any command, so it gives no hint of
                // which packet or field failed.
                GameDialog.showNotice("Xin ki\u1ec3m tra xem phi\u00ean b\u1ea3n s\u1eed d\u1ee5ng \u0111\u00e3 l\u00e0 m\u1edbi nh\u1ea5t ch\u01b0a ho\u1eb7c li\u00ean h\u1ec7 CS!\nHotline\uff1a0123 4567\nEmail: hotro@support.example");
            }
        }

    }

    public static String title;
    private static String host;
    public static byte clientType;
    /**
     * Case 12502 copies enterModeDefault into enterMode on an error and enterModeResume when its
     * resume flag is set.
     */
    public static byte enterModeDefault;
    public static byte enterModeResume;
    public static byte enterMode;
    private static byte phase;
    private static byte platformId;
    public static boolean connected;
    private static byte currentState;
    public static String hintText;
    private static int retryCount;
    public static int sessionId;
    private static int timeoutTicks;
    private static Packet cachedPacket;
    public static long lastSyncTime;
    private static byte defaultGate;
    private static byte lastError;
    private static String currentUrl;
    /**
     * Source of packets used only while gameSession is null. Its drain() result is handled like
     * the snapshot of the queue.
     */
    public static PacketSource listener;
    private static long deadline;
    /**
     * Its presence alone decides where processQueue reads packets from. Only the null check is
     * used here.
     */
    public static GameConnection gameSession;
    /**
     * Created once when the class loads and locked by processQueue while it copies and clears the
     * list. Packets accumulate here between calls.
     */
    private static Vector pendingList = new Vector();
    private static boolean busy;

}

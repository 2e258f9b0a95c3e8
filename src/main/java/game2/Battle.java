/*
 * Runs the client side of an arena mode: joining, listing challengers, tracking a countdown and
 * score, and leaving. joinArena builds a Battle with its screen and stores it in
 * MainCanvas.dungeonData. The static packet handlers read and update that shared instance, and
 * reset clears it. Each request helper sends a Packet with Network.request and reads the answer
 * with Network.receive; a negative first byte marks an error whose next string is shown to the
 * player. While a battle is active, update handles messages, touch input and throttled refresh
 * packets each frame, and paint draws the screen, countdown and points.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Battle
{
    /**
     * Run from the static initializer, so the two event codes hold 0 and 1 before any use;
     * clearStatics sets both back to 0.
     */
    public static void initStatics()
    {
        EVT_JOIN = (byte)0;
        EVT_CONTINUE = (byte)1;
    }

    public static void clearStatics()
    {
        EVT_JOIN = (byte)0;
        EVT_CONTINUE = (byte)0;
    }

    public Battle()
    {
        challengers = new Vector();
        pendingWelcome = false;
        screen = null;
        view = null;
        // Row 0 is the x and y of the countdown and row 1 the x and y of the points value drawn in
        // paint; both stay 0 unless set from outside.
        layout = new int[2][2];
        winStreak = 0;
    }

    /**
     * update tests flag 1 and flag 4 here and clears each with setFlag right after showing its
     * message, so each message appears once per set.
     */
    private boolean hasFlag(int i)
    {
        return Util.testFlag(i, flags);
    }

    public final void setFlag(boolean flag, int i)
    {
        flags = Util.setFlag(flag, i, flags);
    }

    /**
     * With flag true, the join request carrying byte0 is sent first, and the rest of a successful
     * reply is kept as timer data. With flag false, no request is made and the screen is built at
     * once.
     */
    public static void joinArena(byte byte0, boolean flag)
    {
        Packet timerData = null;
        if(flag)
        {
            Packet packet = new Packet(14536);
            packet.writeByte(byte0);
            boolean joined;
            if(!Network.request(packet))
            {
                joined = false;
            } else
            {
                Packet reply = Network.receive();
                if(reply == null)
                    joined = false;
                else
                if(reply.readByte() < 0)
                {
                    ScreenBuilder.showMessage(reply.readString());
                    joined = false;
                } else
                {
                    timerData = reply;
                    joined = true;
                }
            }
            // When a request was made, the screen is built only if the join succeeded. With flag
            // false, the caller reads the timer data once the battle is registered.
            if(!joined) return;
        }
        Battle battle = new Battle();
        battle.screen = ScreenBuilder.create(205);
        Paginator paginator = Paginator.create(battle.screen);
        paginator.setGrouper(battle);
        paginator.columnIndex = 0;
        Container container = battle.screen.getButton(20501);
        // If screen 205 lacks container 20501, this returns before the battle is published, so no
        // arena state becomes active.
        if(container == null) return;
        // The page size equals the container's child count, so one page fills every slot.
        paginator.setPageSize(container.getChildCount());
        battle.screen.initHandler();
        battle.view = Painter.loadSprite(2001);
        // Any exception from showBattleResult is swallowed so the join still completes.
        try
        {
            ScreenBuilder.showBattleResult();
        }
        catch(Exception _ex) { }
        // The battle must be published before readTimer, which finds it through
        // MainCanvas.dungeonData rather than taking it as an argument.
        MainCanvas.dungeonData = battle;
        if(timerData != null)
            readTimer(timerData);
        Game.queueEvent(54);
        battle.screen.center();
        ScreenBuilder.updateFormation(battle.screen, true);
        // Only a requested join sets this, so the next showWelcome greets the player.
        if(flag)
            battle.pendingWelcome = true;
    }

    /**
     * Handles a server-pushed join: it builds the arena without a request, then reads the timer
     * fields from the same packet once the battle is registered, then reads one more int.
     */
    public static void handleInit(Packet packet)
    {
        if(packet == null) return;
        byte byte0 = packet.readByte();
        joinArena(byte0, false);
        readTimer(packet);
        packet.readInt();
    }

    /**
     * Returns the challenger list and the total count as an Integer, and replaces
     * battle.challengers with the parsed players. It returns null on a null argument, a failed
     * send, a missing reply or an error byte.
     */
    public static Object[] fetchRanking(ScreenBuilder screenbuilder, Battle battle, int i, int j, int k)
    {
        if(screenbuilder == null) return null;
        if(battle == null) return null;
        Packet packet = new Packet(14537);
        // The casts truncate, so i = 300 is sent as 44 and k = 70000 as 4464.
        packet.writeByte((byte)i);
        packet.writeByte((byte)j);
        packet.writeShort((short)k);
        boolean flag = Network.request(packet);
        if(!flag) return null;
        Packet reply = Network.receive();
        if(reply == null) return null;
        byte byte0 = reply.readByte();
        if(byte0 < 0)
        {
            ScreenBuilder.showMessage(reply.readString());
            return null;
        }
        int total = reply.readInt();
        // count is a signed byte, so a value above 127 arrives negative and the loop adds nobody.
        byte count = reply.readByte();
        battle.challengers = new Vector();
        for(int l = 0; l < count; l++)
        {
            Player2 player;
            if(reply == null)
            {
                player = null;
            } else
            {
                player = new Player2();
                player.setId(reply.readInt());
                player.setName(reply.readString());
                player.setLevel(reply.readInt());
                player.setJob(reply.readByte());
                player.setGender(reply.readByte());
                player.arenaPoints = reply.readInt();
                player.combatPower = reply.readInt();
                player.challengeState = reply.readByte();
            }
            if(player == null)
                continue;
            battle.challengers.addElement(player);
        }

        return new Object[] {
            battle.challengers, new Integer(total)
        };
    }

    /**
     * Returns null for a null or empty list or an index that Util rejects, so callers must check
     * the result.
     */
    public final Player2 getChallenger(int i)
    {
        if(challengers == null) return null;
        if(challengers.isEmpty()) return null;
        if(Util.isInvalidIndex(i, challengers)) return null;
        return (Player2)challengers.elementAt(i);
    }

    /**
     * Reloads the list of the active battle. Because pendingWelcome is cleared before the message
     * shows, the greeting appears only once per requested join.
     */
    public static void showWelcome()
    {
        Battle battle = MainCanvas.dungeonData;
        if(battle == null) return;
        Paginator paginator = battle.screen.getViewData();
        if(paginator == null) return;
        paginator.reload();
        if(battle.pendingWelcome)
        {
            battle.pendingWelcome = false;
            ScreenBuilder.showMessage("Chào mừng tới đấu trường, mí có thể /cFFFF00khiêu chiến đối thủ trong đấu trường /p, thắng sẽ nhận được tích điểm để đổi phần thưởng phong phú!");
        }
    }

    /**
     * Codes 1 and 2 end the session through reset. Code 3 counts consecutive rounds, so 3, 3, 3, 3
     * sends a heartbeat on the fourth and restarts the count at 0. Any other code breaks the
     * streak, and code 0 also reloads the timer fields.
     */
    public static void handleRound(Packet packet)
    {
        if(packet == null) return;
        Battle battle = MainCanvas.dungeonData;
        if(battle == null) return;
        byte byte0 = packet.readByte();
        if(byte0 == 1)
        {
            reset(false);
        } else
        if(byte0 == 2)
            reset(false);
        else
        if(byte0 == 3)
        {
            battle.winStreak++;
            // after more than three such rounds in a row, ping the server again
            if(battle.winStreak > 3)
            {
                battle.winStreak = 0;
                packet = Network.newHeartbeatPacket();
                Network.request(packet);
            }
        } else
        {
            battle.winStreak = 0;
            if(byte0 == 0)
                readTimer(packet);
        }
    }

    /**
     * The first int is the remaining time in milliseconds. It becomes an absolute deadline: 60000
     * read at clock T gives endTime T + 60000. The points short and the attempts byte follow, so
     * the reads must stay in this order.
     */
    private static void readTimer(Packet packet)
    {
        if(packet == null) return;
        Battle battle = MainCanvas.dungeonData;
        if(battle == null) return;
        battle.endTime = packet.readInt() + System.currentTimeMillis();
        battle.points = packet.readShort();
        battle.attemptsLeft = packet.readByte();
    }

    public final void update(int i)
    {
        if(hasFlag(1))
        {
            // The shown count is attemptsLeft minus one, so a stored 5 displays 4.
            ScreenBuilder.showMessage(GameUtil.formatArgs("Mi chiến bại\nLần thì đấu này nhận được số điểm chiến đấu là /cff0000%U điểm/p\nMi còn /c00FF00%U lần/p khiêu chiến", new String[] {
                String.valueOf(points), String.valueOf(attemptsLeft - 1)
            }));
            setFlag(false, 1);
        }
        if(hasFlag(4))
        {
            ScreenBuilder.showMessage("Chúc mừng mi chiến thắng! \nMi có thể tiếp tục chọn đối thủ, hoặc bị người chơi khác khiêu chiến, \nhãy luôn chuẩn bị chiến đấu!");
            setFlag(false, 4);
        }
        if(screen != null)
        {
            int j = MainCanvas.getPosX(MainCanvas.pointer);
            int k = MainCanvas.getPosY(MainCanvas.pointer);
            // A coordinate of -1 means there is no pointer position. Otherwise the component under
            // the touch becomes current and selected.
            if(j != -1 && k != -1)
            {
                Painter.markTouch(j, k, 1);
                Container container = screen.getContent();
                if(container != null)
                {
                    Component component = container.componentAt(j, k);
                    if(component != null)
                    {
                        screen.setCurrent(component);
                        ScreenBuilder.selectComponent(component);
                        screen.selectIndex(0);
                    }
                }
            }
        }
        if(screen != null)
            screen.handleCommand(i);
        // While the listener is busy, the timers are not advanced, so a refresh goes out on the
        // first free frame.
        if(Network.listener != null && Network.listener.isBusy())
        {
            return;
        }
        else
        {
            if(System.currentTimeMillis() < nextRefreshTime)
                return;
            // A refresh goes out at most every 5000 ms. The 300000 ms check is reached only on
            // frames that sent one, so showWelcome runs about every five minutes.
            Network.sendPacket(Network.newRefreshPacket());
            nextRefreshTime = System.currentTimeMillis() + 5000L;
            if(System.currentTimeMillis() < nextPeriodicTime)
                return;
            nextPeriodicTime = System.currentTimeMillis() + 300000L;
            showWelcome();
            return;
        }
    }

    public final void paint(Graphics g)
    {
        if(screen != null)
            screen.paint(g);
        int i = 0;
        int j = 0;
        i = layout[0][0];
        j = layout[0][1];
        // Before readTimer runs, endTime is 0, so the end text shows instead of a countdown.
        boolean flag = System.currentTimeMillis() > endTime;
        if(flag)
            Painter.drawOutlinedString(g, 0, 0xffffff, "Kết thúc", i, j, 20);
        else
            GameUtil.drawCountdownFlag(g, endTime, i, j, 20, true);
        i = layout[1][0];
        j = layout[1][1];
        Painter.drawSpriteString(g, view, 0, String.valueOf(points), i, j, 0, 20);
    }

    /**
     * The second int replaces the player's arena points. When the boolean is set, a pending
     * message is queued with the first int inserted as the points earned this session.
     */
    public static void handleStatus(Packet packet)
    {
        if(packet == null) return;
        int i = packet.readInt();
        int j = packet.readInt();
        boolean flag = packet.readBoolean();
        Player2 player = Game.player;
        if(player != null)
            player.arenaPoints = j;
        if(flag)
        {
            String s = GameUtil.fillPlaceholder("Thời gian mở đấu trường hôm nay đã kết thúc; mọi người chơi có thể tham gia vào ngày mai.\nTích điểm đấu trường nhận được có thể tới tiệm đổi phần thưởng.\nĐấu trường lần này nhận được /cFFFF00%U điểm!/p", String.valueOf(i));
            MainCanvas.setPending(GameStrings.getText(15), s);
        }
    }

    public static void leaveArena()
    {
        byte byte0 = ScreenBuilder.askWithType("Rời trường đấu ", "Mi đồng ý rời đấu trường không?", 3);
        // Answer code 20 cancels. If the send or the reply fails later, the player stays in the
        // arena.
        if(byte0 == 20) return;
        boolean flag = Network.request(Network.newLeaveArenaPacket());
        if(!flag) return;
        Packet reply = Network.receive();
        if(reply == null) return;
        int i = reply.readInt();
        Player2 player = Game.player;
        if(player != null)
            player.arenaPoints = i;
        reset(false);
    }

    /**
     * Dropping the shared battle makes the handlers' null checks turn them into no-ops until the
     * next join.
     */
    private static void reset(boolean flag)
    {
        MainCanvas.dungeonData = null;
        Painter.clear();
        Game.queueEvent(13);
    }

    /**
     * Sends i as an int. Only an error reply is handled: its message is shown, and when i > 0 a
     * further byte becomes the player's challengeState and the list is reloaded.
     */
    public static void sendBet(Player2 player, int i)
    {
        Packet packet = new Packet(14538);
        packet.writeInt(i);
        boolean flag = Network.request(packet);
        if(!flag) return;
        Packet reply = Network.receive();
        if(reply == null) return;
        byte byte0 = reply.readByte();
        if(byte0 < 0)
        {
            ScreenBuilder.showMessage(reply.readString());
            if(i > 0)
            {
                byte0 = reply.readByte();
                if(player != null)
                {
                    player.challengeState = byte0;
                    showWelcome();
                }
            }
        }
    }

    /**
     * Sends a request with no body; only the error path produces visible output.
     */
    public static void queryStatus()
    {
        Packet packet = new Packet(14539);
        boolean flag = Network.request(packet);
        if(!flag) return;
        Packet reply = Network.receive();
        if(reply == null) return;
        byte byte0 = reply.readByte();
        if(byte0 < 0)
        {
            ScreenBuilder.showMessage(reply.readString());
        }
    }

    /**
     * Shows attemptsLeft as stored, unlike update, which subtracts one. It returns early when
     * there is no current player.
     */
    public static void handleResult(Battle battle)
    {
        if(battle == null) return;
        Player2 player = Game.player;
        if(player == null) return;
        short word0 = battle.points;
        String s = GameUtil.formatArgs("Tích điểm nhận được trong trận này là /cFFFF00%U điểm/p\nMi còn có /cFFFF00%U lần /p khiêu chiến ", new String[] {
            String.valueOf(word0), String.valueOf(battle.attemptsLeft)
        });
        s = (new StringBuffer()).append("").append(s).toString();
        ScreenBuilder.showMessage(s);
    }

    /**
     * fetchRanking replaces this whole list rather than appending to it.
     */
    private Vector challengers;
    private boolean pendingWelcome;
    public ScreenBuilder screen;
    private FrameSprite view;
    /**
     * Both deadlines start at 0, so the first non-busy frame sends a refresh and shows the
     * welcome.
     */
    private long nextRefreshTime;
    private long nextPeriodicTime;
    private int flags;
    private long endTime;
    private short points;
    private byte attemptsLeft;
    public int layout[][];
    public static byte EVT_JOIN;
    public static byte EVT_CONTINUE;
    /**
     * Counts consecutive round code 3 packets; handleRound resets it.
     */
    private int winStreak;

    static 
    {
        // Registers class id 13 with Static, then sets the event codes.
        Static.regClass(13);
        initStatics();
    }
}

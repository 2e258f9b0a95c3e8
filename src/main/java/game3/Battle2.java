/*
 * Runs the client side of a nation-war battle over twelve map nodes: indices 0 to 5 are one side's
 * palace, two walls and three arrow towers, and 6 to 11 are the same nodes for the other side.
 * loadState reads the opening packet into the slot array and the phase header, and enterBattle
 * builds the window and the player's avatar. After that, the static onMessage and onBattleUpdate
 * handlers feed later packets into the instance held in GameCanvas.warData. update is called each
 * tick to show one-shot notices, route touches and keys, and send a claim request every five
 * seconds. render paints the counters, the avatar and the per-node rank and durability icons. The
 * bits in flags record which notices and lists are still pending, so messages shown once do not
 * repeat.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Battle2
{
    /**
     * Absolute time in ms before which update sends no claim request; it starts at 0, so the first
     * update that finds the connection idle sends one at once.
     */
    private long nextPingTime;
    /**
     * Node the player joined, set by readHeader or joinArmy; render places the avatar on it only
     * while it is in 0..11, and otherwise uses the default palace node.
     */
    private byte joinedNode = -1;
    /**
     * Bit set read through hasFlag: 1 means the state loaded, 2 swaps which nodes count as
     * offensive, 4 arms the under-10-second warning, 8 means the rules window was shown, 16 and 32
     * queue the round report and the combat-phase notice, and 2048 and 4096 mean the troop and
     * history lists were requested.
     */
    private int flags;
    private byte round;
    private byte maxRounds;
    /**
     * 1 is preparation and 2 is combat; any other value renders as the unknown phase name.
     */
    private byte phase;
    /**
     * Wall-clock deadline in ms, made by readHeader from the relative remaining time in the
     * packet.
     */
    private long phaseEndTime;
    private short attackPower;
    private short defendPower;
    public Equipment[] slots;
    private boolean isParticipant;
    public Screen screen;
    private MapObject avatar;
    public FrameSprite sprites;
    /**
     * Three {x, y} text anchors: the round and phase block, the attack power and the defence
     * power.
     */
    public int[][] textPositions = new int[3][2];
    /**
     * One {x, y, width, height} box per node index, used by render and drawUnits to place the
     * avatar and the icons.
     */
    public int[][] nodeRects = new int[12][4];
    public Vector unitList;
    public Vector auxList;
    public Vector extraList;
    public Vector troopList;
    public Vector historyList;
    public int extraValue;
    /**
     * The most troop points a general may lead (GeneralInfo shows its requirement as a share of
     * it). No reader in any copy fills it, so it stays 0 until the packet that carries it is known.
     */
    public int maxTroops;
    /**
     * Counts consecutive result-code-1 replies in onMessage; any other non-negative code resets
     * it.
     */
    private int retryCount = 0;

    public static boolean isAttackSlot(int slotIndex)
    {
        // 索引在 0~5 视为攻方阵营
        boolean isAttackSide = (slotIndex >= 0 && slotIndex <= 5);
        return isAttackSide;
    }

    // 按标志位 2 翻转节点的攻守归属
    public final boolean isOffensive(int nodeIndex) {
        boolean isAtt = this.hasFlag(2);
        boolean isAttSlot = isAttackSlot(nodeIndex);
        // Exclusive-or of flag 2 and the node's side: with flag 2 clear node 3 is offensive, and
        // with flag 2 set node 3 is not while node 9 is.
        return (isAtt && !isAttSlot) || (!isAtt && isAttSlot);
    }

    /**
     * Node indices i and i+6 share a name, and an index outside 0..11 keeps the generic building
     * name. With showRole the 0..5 group gets the attack tag and every other index the defence
     * tag, so getNodeName(7, true) ends in "(Thủ)".
     */
    public static String getNodeName(int nodeIndex, boolean showRole)
    {
        String name = "Kiến trúc";
        switch(nodeIndex)
        {
            case 0:
            case 6:
                name = "Hoàng Cung ";
                break;
            case 1:
            case 7:
                name = " Tường Thành Trên";
                break;
            case 2:
            case 8:
                name = "Tường Thành Dưới";
                break;
            case 3:
            case 9:
                name = " Tiễn Tháp Trên ";
                break;
            case 4:
            case 10:
                name = " Tiễn Tháp Giữa ";
                break;
            case 5:
            case 11:
                name = " Tiễn Tháp Dưới ";
                break;
        }
        if(showRole)
        {
            name = name + (isAttackSlot(nodeIndex) ? "(Công)" : "(Thủ)");
        }
        return name;
    }

    private void setFlag(int mask, boolean enabled)
    {
        this.flags = MathUtil.setBit(enabled, mask, this.flags);
    }

    public final boolean hasFlag(int mask)
    {
        return MathUtil.hasBit(mask, this.flags);
    }

    public final void enterBattle()
    {
        // Arms the 10-second warning bit before anything that can fail, so the warning can still
        // fire even if the avatar is never built.
        setFlag(4, true);
        initScreen();
        try
        {
            MapObject player = ActionDispatcher2.player;
            if(player == null)
            {
                return;
            }
            // 关联角色有形象时优先使用其形象
            Sprite sprite = player.getSprite();
            MapObject leader = ActionDispatcher2.getSession(player.getContainerId());
            if(leader != null && leader.getSprite() != null)
            {
                sprite = leader.getSprite();
            }
            // aiMode 0 is replaced by 1 when flag 2 is clear, so the avatar's mode follows the
            // same side bit as isOffensive.
            this.avatar = new MapObject((byte)3);
            this.avatar.setAiMode((byte)0);
            if(!this.hasFlag(2))
            {
                this.avatar.setAiMode((byte)1);
            }
            // The avatar draws from a copy made by Sprite.copy, so its per-frame updates work on
            // that copy instead of the sprite passed in.
            this.avatar.setSprite(Sprite.copy(sprite, true));
            this.avatar.updateSpriteFlag(false);
            return;
        }
        catch(Exception e)
        {
            // Any exception leaves avatar null; update and render both test for null and simply
            // skip the avatar.
            return;
        }
    }

    /**
     * Reads the packet in a fixed order: an ignored boolean, the participant flag, the round
     * limit, the side bit, a slot list of four bytes per entry, the header from readHeader, and
     * then stat records. Returns false on any exception, with whatever was read so far left in
     * place and flag 1 not set.
     */
    public final boolean loadState(Packet data)
    {
        try
        {
            // Value is read only to advance the packet position.
            data.readBoolean();
            this.isParticipant = data.readBoolean();
            int i = data.readByte();
            this.maxRounds = (byte)i;
            boolean flag = data.readBoolean();
            this.setFlag(2, flag);
            i = data.readByte();
            this.slots = new Equipment[i];
            for(int counter = 0; counter < i; counter++)
            {
                int typeId = data.readByte();
                int mainAttr = data.readByte();
                int maxDura = data.readByte();
                int curDura = data.readByte();
                // The fourth byte goes into level, not into the durability fields that
                // onBattleUpdate later writes.
                Equipment eq = new Equipment((byte)typeId, (short)mainAttr, (short)maxDura);
                eq.level = (byte)curDura;
                this.slots[counter] = eq;
            }

            readHeader(data);

            // Each stat record is an equipment index, a kind byte followed by a short only when
            // the kind is positive, and the same again for the second stat. For example, bytes 2,
            // 3, 0, 10, 0 give equipment 2 stat A id 3 with value 10, and a stat B of 0/0.
            i = data.readByte();
            for(int counter2 = 0; counter2 < i; counter2++)
            {
                int equipIndex = data.readByte();
                int upgradeKind = 0;
                int upgradeValue = 0;
                int reduceKind = 0;
                int reduceValue = 0;

                upgradeKind = data.readByte();
                if(upgradeKind > 0)
                {
                    upgradeValue = data.readShort();
                }

                reduceKind = data.readByte();
                if(reduceKind > 0)
                {
                    reduceValue = data.readShort();
                }

                // Records for equipment kinds not in slots are consumed and dropped, which keeps
                // the packet aligned.
                Equipment eq = this.findSlot(equipIndex);
                if(eq != null)
                {
                    eq.statAId = (short)upgradeKind;
                    eq.statAValue = (short)upgradeValue;
                    eq.statBId = (short)reduceKind;
                    eq.statBValue = (short)reduceValue;
                }
            }
        }
        catch(Exception e)
        {
            return false;
        }

        setFlag(1, true);
        return true;
    }

    /**
     * Creates window 130, binds this battle as the page browser's callback, loads the shared frame
     * sprites, and returns the result of updateFormation, or false if any step throws.
     */
    private final boolean initScreen()
    {
        try
        {
            this.screen = Screen.createWindow(130);
            // 绑定回调为本战场界面
            PageBrowser.create(this.screen).setBattle(this);
            this.screen.createHandler();
            this.screen.centerRoot();
            this.sprites = FrameSprite.load("/common/", (short)12);
            Screen.showNotice();
            MessageBoard.loadLayout(this.screen, false);
            return Screen.updateFormation(this.screen, true);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Shared by loadState and onMessage, so it must read exactly the same layout each time: round,
     * phase, remaining ms as an int, two shorts of power, the joined node, then three-byte rank
     * records.
     */
    private void readHeader(Packet data)
    {
        this.round = data.readByte();
        this.phase = data.readByte();

        // Entering preparation queues the combat-phase notice and entering combat queues the round
        // report; update shows each one when the phase flips the other way.
        if(this.phase == 1)
        {
            this.setFlag(32, true);
        }
        else if(this.phase == 2)
        {
            this.setFlag(16, true);
        }

        int remainTime = data.readInt();
        this.phaseEndTime = System.currentTimeMillis() + (long)remainTime;
        this.attackPower = data.readShort();
        this.defendPower = data.readShort();
        this.joinedNode = data.readByte();
        int j;
        // Every slot's rank and slot index is cleared first, so a node missing from this packet's
        // list ends up with zero rank icons instead of stale ones.
        if (this.slots != null) {
            Equipment s;
            for (j = 0; j < this.slots.length; j++) {
                if ((s = this.slots[j]) != null) {
                    s.requiredRank = (byte) 0;
                    s.slot = (byte) 0;
                }
            }
        }
        int count = data.readByte();
        for (j = 0; j < count; j++) {
            int kind = data.readByte();
            byte requiredRank = data.readByte();
            byte slotIndex = data.readByte();

            Equipment st;
            if ((st = this.findSlot(kind)) != null) {
                st.requiredRank = requiredRank;
                st.slot = slotIndex;
            }
        }

        // Re-arms the 10-second warning during combat so it fires again in the next preparation
        // phase.
        if(this.phase == 2)
        {
            this.setFlag(4, true);
        }
    }

    /**
     * Runs once per tick, in this order: animate the avatar, show the pending one-shot windows,
     * handle touches and then keys, and finally send the throttled claim request unless the
     * connection is busy.
     */
    public final void update(int keyEvent)
    {
        if(this.avatar != null)
        {
            this.avatar.updateSprite();
        }

        // True only in preparation with under 10000 ms left; clearing bit 4 afterwards limits the
        // warning to once per preparation phase.
        boolean remain = this.phase == 1 && this.phaseEndTime - System.currentTimeMillis() < 10000L;
        if(remain && this.hasFlag(4))
        {
            MessageBoard.addNotice("/c00FF00Cách chiến đấu chưa tới 10s, hãy chuẩn bị!/p");
            this.setFlag(4, false);
        }

        // Bit 8 is never cleared in this class, so the rules window appears only once per Battle2
        // instance; the third win condition is added only when flag 2 is clear.
        if(!this.hasFlag(8))
        {
            String title = TextTables.getText(15);
            String content = "Điều kiện thắng ( Đạt 1 trong các điều kiện）: \n1. Trong 10 hiệp công hạm được hoàng cung đối phương \n2.Trong 10 hiệp khiến điểm binh lực của đối phương giảm là 0\n";
            if(!this.hasFlag(2))
            {
                content = content + "3. Trong 10 hiệp Hoàng Cung của ta không bị hạ \n\n";
            }

            content = content + "Thân phận của mi là quân dự bị, hãy chọn cứ điểm có thể vào. Chỉ cần gia nhập quân đội sẽ có thể tham gia quốc chiến. Tướng quân hoặc trên tướng quân có thể dùng quyền điều khiển đội ngũ.";
            Screen.createWindowWithType(title, content, 6, true);
            this.setFlag(8, true);
        }

        if(this.phase == 2 && this.hasFlag(32))
        {
            Screen.createErrorWindow("Vào giai đoạn chiến đấu, có thể mởi quân quyền-> Kiểm tra tình hình ->Xem chiến để xem tình hình chiến đấu của người chơi khác!");
            this.setFlag(32, false);
        }

        if(this.phase == 1 && this.hasFlag(16))
        {
            // The report belongs to the round that just finished, so with round 3 in preparation
            // the title says round 2.
            String title = ScreenUtil.fillPlaceholder("Chiến báo hiệp đấu %U", this.round - 1 + "");
            StringBuffer content = new StringBuffer();
            content.append("              Bên công   :    Bên thủ\n");
            content.append("Điểm binh lực   " + this.attackPower + "   :   " + this.defendPower + "\n");
            content.append("Hoàng Cung   " + this.getSlotCode(0) + "   :   " + this.getSlotCode(6) + "\n");
            content.append(" Tường Thành Trên   " + this.getSlotCode(1) + "   :   " + this.getSlotCode(7) + "\n");
            content.append("Tường Thành Dưới   " + this.getSlotCode(2) + "   :   " + this.getSlotCode(8) + "\n");
            content.append(" Tiễn Tháp Trên    " + this.getSlotCode(3) + "   :   " + this.getSlotCode(9) + "\n");
            content.append(" Tiễn Tháp Giữa    " + this.getSlotCode(4) + "   :   " + this.getSlotCode(10) + "\n");
            content.append(" Tiễn Tháp Dưới   " + this.getSlotCode(5) + "   :   " + this.getSlotCode(11) + "\n");
            Screen.createWindowWithType(title, content.toString(), 6, true);
            this.setFlag(16, false);
        }

        if(this.screen != null)
        {
            int touchX = GameCanvas.getPointerX(GameCanvas.releasePos);
            int touchY = GameCanvas.getPointerY(GameCanvas.releasePos);
            // A coordinate of -1 means there was no release this tick.
            if(touchX != -1 && touchY != -1)
            {
                Painter.markCell(touchX, touchY, 1);
                LayoutGroup layout;
                if((layout = this.screen.getLayout()) != null)
                {
                    Widget command;
                    if((command = layout.findTouchTargetAt(touchX, touchY)) != null)
                    {
                        this.screen.setCurrentCell(command);
                        Screen.activateItem(command);
                        this.screen.notifyHandler(0);
                    }
                }
            }
        }

        if(this.screen != null)
        {
            this.screen.handleKeyAction(keyEvent);
        }

        // A busy connection skips the ping without moving nextPingTime, so the request goes out on
        // the first idle tick after that.
        if(PacketFactory.connection != null && PacketFactory.connection.isBusy())
        {
            return;
        }
        else
        {
            if(System.currentTimeMillis() < this.nextPingTime)
            {
                return;
            }
            else
            {
                PacketFactory.sendRequest(PacketFactory.newClaimRequest());
                // Claim requests are spaced at least 5000 ms apart.
                this.nextPingTime = System.currentTimeMillis() + 5000L;
                return;
            }
        }
    }

    public final void render(Graphics g)
    {
        if(this.screen != null)
        {
            this.screen.paintWindow(g);
        }

        if(this.avatar != null && this.avatar.getSprite() != null)
        {
            // When joinedNode is not a valid node, the avatar stands on palace 0 if flag 2 is set
            // and palace 6 if not.
            int idx = (this.joinedNode >= 0 && this.joinedNode < 12) ? this.joinedNode : (this.hasFlag(2) ? 0 : 6);
            // The sprite is anchored at the bottom centre of the node box: for {100, 40, 60, 30}
            // that is x = 130 and y = 70.
            int x = this.nodeRects[idx][0] + this.nodeRects[idx][2] / 2;
            int y = this.nodeRects[idx][1] + this.nodeRects[idx][3];
            this.avatar.getSprite().draw(g, x, y);
        }

        int x = this.textPositions[0][0];
        int y = this.textPositions[0][1];
        // White text anchored at LEFT|TOP (20), showing for example "3/10" as round over
        // maxRounds.
        Painter.drawText(g, 0, 16777215, ScreenUtil.fillPlaceholder("Số hiệp: %U", this.round + "/" + this.maxRounds), x, y, 20);
        y += ScreenUtil.fontHeight + 1;
        String phaseName = "Chưa biết";
        if(this.phase == 1)
        {
            phaseName = "Chuẩn bị";
        }
        else if(this.phase == 2)
        {
            phaseName = "Chiến đấu";
        }

        String phaseText = phaseName + ":";
        Painter.drawText(g, 0, 16777215, phaseText, x, y, 20);
        // The countdown starts 5 pixels after the measured width of the phase label on the same
        // line.
        x += ScreenUtil.smallFont.stringWidth(phaseText) + 5;
        // After the deadline passes and before the next header arrives, a waiting text replaces
        // the countdown.
        if(System.currentTimeMillis() > this.phaseEndTime)
        {
            Painter.drawText(g, 0, 16777215, "Hãy đợi ", x, y, 20);
        }
        else
        {
            ScreenUtil.drawCountdown(g, this.phaseEndTime, x, y, 20);
        }

        x = this.textPositions[1][0];
        y = this.textPositions[1][1];
        Painter.drawText(g, 0, 16777215, this.attackPower + "", x, y, 20);
        x = this.textPositions[2][0];
        y = this.textPositions[2][1];
        Painter.drawText(g, 0, 16777215, this.defendPower + "", x, y, 20);
        this.drawUnits(g);
        if(!this.isParticipant)
        {
            // Yellow notice anchored at HCENTER|TOP (17) in the screen centre for spectators.
            Painter.drawText(g, 0, 16776960, "Trong hình thức xem chiến ", GameCanvas.halfWidth, GameCanvas.halfHeight, 17);
        }
    }

    /**
     * For each slot whose kind is a valid node index, draws requiredRank rank icons (frame 6) near
     * the lower part of the node box, and a vertical durability column at its right edge.
     */
    private void drawUnits(Graphics g)
    {
        if(this.slots != null && this.sprites != null)
        {
            for(int i = 0; i < this.slots.length; i++)
            {
                Equipment s;
                byte slot;
                if((s = this.slots[i]) != null && (slot = s.kind) >= 0 && slot < this.nodeRects.length)
                {
                    if(s.requiredRank > 0)
                    {
                        int startX = this.nodeRects[slot][0] + 5;
                        int lx = startX;
                        // Two thirds of the box height, less 10, below its top: a height of 30
                        // gives top + 20 - 10 = top + 10.
                        int ly = this.nodeRects[slot][1] + (this.nodeRects[slot][3] / 3 << 1) - 10;
                        int lw = this.sprites.getFrameWidth(6);
                        int lh = this.sprites.getFrameHeight(6);

                        for(int i2 = 0; i2 < s.requiredRank; i2++)
                        {
                            this.sprites.drawFrame(g, 6, lx, ly, 0, 20);
                            // Icons overlap by 2 pixels horizontally.
                            lx += lw - 2;
                            // 每行 4 个，之后换行
                            if(i2 == 3)
                            {
                                ly += lh - 2;
                                lx = startX;
                            }
                        }
                    }

                    if(s.durability > 0)
                    {
                        int lx = this.nodeRects[slot][0] + this.nodeRects[slot][2] - 15;
                        int ly = this.nodeRects[slot][1] + 5;
                        int lw = this.sprites.getFrameWidth(7);
                        int lh = this.sprites.getFrameHeight(7);
                        g.setColor(16777215);
                        // White inner and black outer frame around a column that is maxDurability
                        // frames tall.
                        g.drawRect(lx - 1, ly - 1, lw + 1, s.maxDurability * lh + 1);
                        g.setColor(0);
                        g.drawRect(lx - 2, ly - 2, lw + 3, s.maxDurability * lh + 3);

                        int i2;
                        // Lost points (frame 8) are drawn first and remaining points (frame 7)
                        // below them, so with a maximum of 5 and durability 3 the column reads 2
                        // empty then 3 full.
                        for(i2 = 0; i2 < s.maxDurability - s.durability; i2++)
                        {
                            this.sprites.drawFrame(g, 8, lx, ly, 0, 20);
                            ly += lh;
                        }

                        for(i2 = 0; i2 < s.durability; i2++)
                        {
                            this.sprites.drawFrame(g, 7, lx, ly, 0, 20);
                            ly += lh;
                        }
                    }
                }
            }
            return;
        }
    }

    public static void requestBattle(boolean spectator)
    {
        Packet req = PacketFactory.newSettingRequest(spectator);
        if(!PacketFactory.sendSimple(req))
        {
            return;
        }
    }

    /**
     * Negative codes carry an error text; code 1 counts toward a refresh request; code 2 ends the
     * battle; any other code is a fresh header applied to the current battle. Packets arriving
     * while warData is null are dropped after the code byte is read.
     */
    public static void onMessage(Packet data)
    {
        if(data == null)
        {
            return;
        }
        else
        {
            int resultCode;
            if((resultCode = data.readByte()) < 0)
            {
                // 错误类，提示后直接返回
                Screen.createInfoWindow(data.readUTF());
                return;
            }

            Battle2 wd;
            if((wd = GameCanvas.warData) == null)
            {
                return;
            }

            if(resultCode == 1)
            {
                wd.retryCount++;
                // The fourth consecutive code 1 sends the map request and starts the count again
                // from zero.
                if(wd.retryCount > 3)
                {
                    wd.retryCount = 0;
                    Packet req2 = PacketFactory.newMapRequest2();
                    PacketFactory.sendSimple(req2);
                }
                return;
            }
            else
            {
                wd.retryCount = 0;
                if(resultCode == 2)
                {
                    endBattle(false);
                    return;
                }
                else
                {
                    wd.readHeader(data);
                }
                return;
            }
        }
    }

    /**
     * Codes 1 and 2 both end the battle through the timeout path. Code 0 carries durability pairs,
     * the player's morale, and then the pet's morale, whose maximum is present only when the first
     * int is not negative. Any other code is ignored.
     */
    public static void onBattleUpdate(Packet data)
    {
        byte resultCode;
        if((resultCode = data.readByte()) == 1)
        {
            endBattle(true);
            return;
        }

        if(resultCode == 2)
        {
            endBattle(true);
            return;
        }
        if(resultCode == 0)
        {
            Battle2 wd;
            if((wd = GameCanvas.warData) == null)
            {
                return;
            }
            else
            {
                int slotCount = data.readByte();
                for(int i = 0; i < slotCount; i++)
                {
                    byte slotKind = data.readByte();
                    byte slotValue = (byte)data.readByte();
                    Equipment s;
                    // Durability for a kind not in slots is read and discarded.
                    if((s = wd.findSlot(slotKind)) != null)
                    {
                        s.durability = slotValue;
                    }
                }

                int myMorale = data.readInt();
                int maxMorale = data.readInt();
                Player4 session;
                if((session = ActionDispatcher2.player) != null)
                {
                    session.morale = myMorale;
                    session.maxMorale = maxMorale;
                }

                myMorale = data.readInt();
                if(myMorale >= 0)
                {
                    maxMorale = data.readInt();
                    Pet pt;
                    if((pt = (Pet)session.getPet()) != null)
                    {
                        pt.morale = myMorale;
                        pt.maxMorale = maxMorale;
                    }
                }

                Screen.showNotice();
                // Refreshes the formation view so that the new durability and morale values are
                // shown.
                Screen.updateFormation(wd.screen, false);
                return;
            }
        }

    }

    /**
     * Sends a paged request and reads the reply synchronously. It replaces unitList with the
     * groups read, and returns {unitList, total page count as Integer}, or null when the send or
     * the reply fails.
     */
    public static Object[] fetchUnits(Battle2 wd, int page, int pageSize, int slotId)
    {
        Packet req;
        if(!PacketFactory.sendSimple(req = PacketFactory.newTripleRequest(page, pageSize, slotId)))
        {
            return null;
        }

        Packet resPacket;
        if((resPacket = PacketFactory.getCurrentRequest()) == null)
        {
            return null;
        }

        short totalPageCount = resPacket.readShort();
        int count = resPacket.readByte();
        wd.unitList = new Vector();

        for(int i = 0; i < count; i++)
        {
            MemberGroup group = MemberGroup.readGroup(resPacket);
            wd.unitList.addElement(group);
        }

        return new Object[] {wd.unitList, new Integer(totalPageCount)};
    }

    /**
     * Only after a successful send does it notify the window (121), record the joined node for
     * render, and show a message built from the side name and the node name. A null wd falls back
     * to the defence side name.
     */
    public static void joinArmy(Screen uiScreen, Battle2 wd, int slotIdx)
    {
        Packet req;
        if(!PacketFactory.sendSimple(req = PacketFactory.newCollectRequest(slotIdx, ActionDispatcher2.getPlayerId())))
        {
            return;
        }
        else
        {
            if(uiScreen != null)
            {
                uiScreen.notifyHandler(121);
            }

            if(wd != null)
            {
                wd.joinedNode = (byte)slotIdx;
            }

            String sideName = "Thủ giữ";
            if(wd != null)
            {
                sideName = wd.getSideName(slotIdx);
            }

            Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Mi đã gia nhập quân đoàn %U, hãy đợi mọi quân đội chuẩn bị xong, quốc chiến sẽ bắt đầu!", sideName + getNodeName(slotIdx, false)));
            return;
        }
    }

    public static void leaveBattle(Battle2 wd)
    {
        if(wd == null)
        {
            return;
        }
        else
        {
            byte choice;
            // A dialog result of 20 returns without sending anything; any other choice sends slot
            // -2 and ends the battle.
            if((choice = Screen.runDialogWithIcon("Rời chiến trường ", (wd.isParticipant ? "Mi đồng ý rời khỏi chiến trường quốc chiến？" : "Mi đồng ý rời xem chiến không? "), 3)) == 20)
            {
                return;
            }
            Packet req;
            if(!PacketFactory.sendSimple(req = PacketFactory.newCollectRequest(-2, ActionDispatcher2.getPlayerId())))
            {
                return;
            }
            else
            {
                endBattle(false);
                return;
            }
        }
    }

    /**
     * Assigns a hero to a node when the connection check passes and the player is a commander. The
     * local hero is marked and moved only after the request was sent, and then window event 122
     * fires.
     */
    public static void moveToArmy(Screen uiScreen, int targetSlot, MemberGroup hero)
    {
        if(!ConnectCheck.checkReady())
        {
            return;
        }
        if(hero == null)
        {
            return;
        }
        // rank in [1..4]
        if(!isCommander(ActionDispatcher2.player))
        {
            Screen.createErrorWindow("Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội ");
            return;
        }
        Packet packet = PacketFactory.newCollectRequest(targetSlot, hero.firstKind());
        if(!PacketFactory.sendSimple(packet))
        {
            return;
        }
        hero.updateFlags(1, true);
        hero.kind = (byte) targetSlot;
        if(uiScreen != null)
        {
            uiScreen.notifyHandler(122);
        }

        Screen.createErrorWindow("Thành công vào quân đội ");
    }

    /**
     * Loads the troop list at most once until clearLists clears bit 2048. The bit is set before
     * the request, so a failed send or read also blocks further loads until then.
     */
    public static void loadTroops(Battle2 wd)
    {
        if(wd == null)
        {
            return;
        } else if(wd.hasFlag(2048))
        {
            return;
        }
        else
        {
            wd.setFlag(2048, true);
            wd.troopList = new Vector();
            Packet packet;
            if(!PacketFactory.sendSimple(packet = PacketFactory.newSettingRequest2()))
            {
                return;
            }
            else
            {
                if((packet = PacketFactory.getCurrentRequest()) == null)
                {
                    return;
                }

                int count = packet.readByte();

                for(int i = 0; i < count; i++)
                {
                    // Entries with a tier of zero or below have no further fields, so they add
                    // nothing to the list.
                    byte tier = packet.readByte();
                    if(tier > 0)
                    {
                        byte auth = packet.readByte();
                        int id = packet.readInt();
                        String name = packet.readUTF();
                        MemberGroup hero = new MemberGroup();
                        hero.tier = tier;
                        hero.kind = auth;
                        hero.selected = new MapObject(id, name);
                        wd.troopList.addElement(hero);
                    }
                }

                return;
            }
        }
    }

    /**
     * Same once-only pattern as loadTroops, under bit 4096. The list is flattened so that each
     * round's header string is followed by its moveCount text lines, for example "Hiệp 2: "
     * followed by two moves.
     */
    public static void loadHistory(Battle2 wd)
    {
        if(wd == null)
        {
            return;
        } else if(wd.hasFlag(4096))
        {
            return;
        }
        else
        {
            wd.setFlag(4096, true);
            Packet packet;
            if(!PacketFactory.sendSimple(packet = PacketFactory.newSettingRequest3(-1)))
            {
                return;
            }
            else
            {
                if((packet = PacketFactory.getCurrentRequest()) == null)
                {
                    return;
                }

                // A new list is created only after a reply arrives, so a failed request leaves the
                // previous historyList in place.
                wd.historyList = new Vector();
                byte count = packet.readByte();

                for(int i = 0; i < count; i++)
                {
                    byte index = packet.readByte();
                    byte moveCount = packet.readByte();
                    wd.historyList.addElement(ScreenUtil.fillPlaceholder("Hiệp %U: ", index + ""));

                    for(int j = 0; j < moveCount; j++)
                    {
                        wd.historyList.addElement(packet.readUTF());
                    }
                }

                return;
            }
        }
    }

    public final boolean isPreparing()
    {
        return this.phase == 1;
    }

    /**
     * Pairs each list with its bit, so the next loadTroops or loadHistory call requests the data
     * again.
     */
    public final void clearLists()
    {
        this.troopList = null;
        this.setFlag(2048, false);
        this.historyList = null;
        this.setFlag(4096, false);
    }

    /**
     * False when the node has no slot. Nodes 0..2 and 6..8 depend on two of the nodes beside them
     * (for example 7 checks 9 and 10), and every other index returns true.
     */
    public final boolean isSlotReady(int slotIndex)
    {
        Equipment slot;
        if((slot = this.findSlot(slotIndex)) == null)
        {
            return false;
        }
        else
        {

            switch(slotIndex)
            {
                case 0:
                    return this.anyReady(new int[] {1, 2});
                case 1:
                    return this.anyReady(new int[] {3, 4});
                case 2:
                    return this.anyReady(new int[] {5, 4});
                case 6:
                    return this.anyReady(new int[] {7, 8});
                case 7:
                    return this.anyReady(new int[] {9, 10});
                case 8:
                    return this.anyReady(new int[] {11, 10});
                default:
                    return true;
            }
        }
    }

    /**
     * True as soon as one listed kind exists and its isBroken() returns true; kinds without a slot
     * are skipped.
     */
    private boolean anyReady(int[] slotKinds)
    {
        for(int i = 0; i < slotKinds.length; i++)
        {
            Equipment s;
            if((s = this.findSlot(slotKinds[i])) != null && s.isBroken())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search by kind that returns the first match, or null. The reset inside the loop makes
     * sure a non-matching last element is not returned.
     */
    public final Equipment findSlot(int kind)
    {
        Equipment s = null;
        for(int i = 0; i < this.slots.length; i++)
        {
            if ((s = this.slots[i]) != null && s.kind == kind) {
                break;
            }
            s = null;
        }

        return s;
    }

    public final String getSideName(int nodeIndex)
    {
        return this.isOffensive(nodeIndex) ? "Tiến công" : "Thủ giữ";
    }

    /**
     * Text of the node's durability for the round report, or "0" when the node has no slot.
     */
    private String getSlotCode(int kind)
    {
        Equipment s = null;
        if((s = this.findSlot(kind)) != null)
        {
            return s.getDurabilityText();
        }
        else
        {
            return "0";
        }
    }

    /**
     * Clearing warData first makes the static handlers ignore any later packets. With timeout set
     * and state 31 only the end dialog is shown; every other case adds effect 13.
     */
    private static void endBattle(boolean timeout)
    {
        GameCanvas.warData = null;

        Painter.clear();
        if(timeout && GameCanvas.state == 31)
        {
            MessageBoard.addDialog("Quốc chiến đã kết thúc!");
            return;
        }

        ActionDispatcher2.addEffect(13);
    }

    public static boolean isCommander(Player4 s)
    {
        byte rank;
        // A null player or a rank outside 1..4 gives false.
        return s != null && (rank = s.getNationRank()) >= 1 && rank <= 4;
    }
}

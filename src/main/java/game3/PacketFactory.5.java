package game3;

public final class PacketFactory {

    public static String statusMessage;
    public static byte requestMode;
    public static byte requestFlag;
    public static byte stateActive;
    public static byte bonusLevel;
    public static boolean waitingReply;
    private static byte lastResult;
    public static String lastText;
    private static int retryCount;
    public static int counter;
    private static int pendingId;
    private static long lastTime;
    private static boolean pending;

    public static Packet buildPetExpeditionRequest(final short mapId, final short npcId, final int slot) {
        final Packet object = new Packet(14503);
        object.writeShort(mapId);
        object.writeShort(npcId);
        object.writeInt(slot);
        return object;
    }

    /**
     * The order of reads is mission id, extra bonuses, then the status text. A negative id returns
     * before the bonuses are read, which leaves the rest of the packet unread. The scene is
     * cleared even when the mission is not found.
     */
    private static final void handleMissionComplete(final Packet packet) {
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        final short mid = packet.readShort();
        if (mid < 0) {
            return;
        }
        readExtraBonuses(packet);
        parseStatusTextShown(player, mid, packet, true);
        final Mission mission;
        if ((mission = player.findMission(mid)) != null) {
            // maxLen is the number of sample-width characters that fit across the screen. A
            // message longer than two lines' worth also goes to the board, cut to that length plus
            // "..."; for example, a width of 240 and a sample width of 8 give a limit of 60
            // characters. The full message is always added to chat.
            final int maxLen = GameCanvas.width / ScreenUtil.sampleWidth;
            final String msg;
            if ((msg = ScreenUtil.formatArgs("[Hoàn thành nhiệm vụ /c00ff00%U/p]%U", new String[]{mission.title, mission.completeDesc})).length() > (maxLen << 1)) {
                MessageBoard.addText(new StringBuffer().append(msg.substring(0, maxLen << 1)).append("...").toString());
            }
            ChatMessage.addMessage(new ChatMessage(6, -1, "", msg, (byte)0), false);
            player.removeMission(mission);
        }
        ActionDispatcher2.clearScene(false);
        if (player.hasPendingRewards()) {
            Screen.createErrorWindow("Các phần thưởng đã gửi vào thư nhiệm vụ!");
        }
    }

    /**
     * Extra bonuses come before the accepted flag in both branches. A true flag carries a mission
     * id and a status block; a false flag carries a serialized mission that is added to the
     * player.
     */
    private static final void handleMissionAccept(final Packet packet) {
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        readExtraBonuses(packet);
        final boolean accepted;
        if (accepted = packet.readBoolean()) {
            final short mid;
            // A negative id returns early and skips clearScene, unlike the other path through this
            // method.
            if ((mid = packet.readShort()) < 0) {
                return;
            }
            parseStatusTextShown(player, mid, packet, true);
        } else {
            final Mission mission = Mission.parse(packet.readBytes());
            player.addMission(mission);
            final int maxLen = GameCanvas.width / ScreenUtil.sampleWidth;
            final String msg;
            if ((msg = ScreenUtil.formatArgs("[Nhận nhiệm vụ /c00ff00%U/p]%U", new String[]{mission.title, mission.acceptDesc})).length() > (maxLen << 1)) {
                MessageBoard.addText(new StringBuffer().append(msg.substring(0, maxLen << 1)).append("...").toString());
            }
            ChatMessage.addMessage(new ChatMessage(6, -1, "", msg, (byte) 0), false);
        }
        ActionDispatcher2.clearScene(false);
    }

    private static final void readExtraBonuses(final Packet packet) {
        // The count is a signed byte, so 0 or a value above 127 reads no entries. Each entry is
        // always two bytes, even when no object matches the id.
        for (byte i = packet.readByte(), k = 0; k < i; ++k) {
            final byte uid = packet.readByte();
            final byte kind2 = packet.readByte();
            final Quest2 obj;
            if ((obj = ActionDispatcher2.findObjectById(uid, false)) != null) {
                obj.setKind2(kind2);
            }
        }
    }

    /**
     * This reads exp, level, exp boss and boss level in that order. The level and boss level
     * blocks carry extra fields only when their value is positive, so the reader has to follow the
     * same branches the sender used. A null packet or parent returns before anything is read.
     */
    public static void appendExpReport(final Packet packet, final Player4 parent, final StringBuffer sb) {
        if (packet == null || parent == null) {
            return;
        }
        final int exp;
        if ((exp = packet.readInt()) > 0) {
            parent.setAttr(0, exp);
            sb.append(ScreenUtil.fillPlaceholder("/cFFFF00Exp %U/p\n", new StringBuffer().append(exp).append("").toString()));
        }
        final byte level;
        if ((level = packet.readByte()) > 0) {
            sb.append(ScreenUtil.fillPlaceholder("/c00FF00Chúc mừng bạn thăng lên cấp %U/p", new StringBuffer().append(level).append("").toString()));
            parent.setAttr(106, level);
            final int value;
            parent.setAttr(5001, value = packet.readInt());
            final int exp2;
            parent.setAttr(5002, exp2 = packet.readInt());
            final short score;
            if ((score = packet.readShort()) > 0) {
                parent.setAttr(5, score);
                sb.append(new StringBuffer().append(ColorText.colorize("Điểm kĩ năng", 16776960)).append(score).append("\n").toString());
            }
            final byte stats;
            if ((stats = packet.readByte()) > 0) {
                parent.setAttr(4, stats);
                sb.append(new StringBuffer().append(ColorText.colorize("Điểm thuộc tính", 16776960)).append(stats).append("\n").toString());
                parent.setFlag(true, 16384);
            }
        }
        final int expBoss;
        if ((expBoss = packet.readInt()) > 0) {
            parent.setAttr(119, expBoss);
            sb.append(ScreenUtil.fillPlaceholder("/cFFFF00EXP Thần Kì%U/p\n", new StringBuffer().append(expBoss).append("").toString()));
        }
        final byte levelBoss;
        if ((levelBoss = packet.readByte()) > 0) {
            sb.append(ScreenUtil.fillPlaceholder("/c00FF00Chúc mừng bạn thăng Cấp Thần Kì cấp %U/p", new StringBuffer().append(levelBoss).append("").toString()));
            parent.setAttr(118, levelBoss);
            final int csm;
            parent.setAttr(5003, csm = packet.readInt());
            final int att;
            parent.setAttr(5004, att = packet.readInt());
        }
        // The repaint and refresh steps run when either level rose. For role 3 at level 2, the
        // method returns after an optional hint, so the flag queue and the options update below
        // are skipped.
        if (level > 0 || levelBoss > 0) {
            Painter.repaint();
            parent.refreshStats();
            Screen.showNotice();
            Screen.showDialog();
            if (parent.getRole() == 3 && parent.getAttr(106) == 2) {
                if (ActionDispatcher2.hasFlag(65536) && !ActionDispatcher2.hasFlag(32)) {
                    ActionDispatcher2.startHint(20);
                }
                return;
            }
            GameCanvas.queueFlags(1, true);
            if (parent.getState() == 3 || parent.getState() == 5) {
                Screen.updateOptions(PathController.level);
            }
        }
    }

    public static final String parseStatusText(final Player4 character, final int n, final Packet packet) {
        return parseStatusTextShown(character, n, packet, true);
    }

    /**
     * This reads the whole reward block in a fixed order: completion flag, three costs, two gains,
     * the exp report, an optional second exp report, items, text, then an optional city and nation
     * block. Every read runs even when its value goes unused, so the cursor stays aligned for the
     * fields that follow. A null character makes it return "" before anything is read, and a null
     * inventory returns "" after only the flag, with the rest of the block left unread.
     */
    public static final String parseStatusTextShown(final Player4 character, final int n, final Packet packet, final boolean b) {
        if (character == null) {
            return "";
        }
        boolean b2;
        if (b2 = packet.readBoolean()) {
            // mark the mission id in the character's bit set
            final short id = (short) n;
            final byte[] flags = character.questFlags;
            if (id >= 0 && flags != null) {
                final int index = id / 8;
                final int bit = id % 8;
                if (index >= 0 && index < flags.length) {
                    flags[index] |= 1 << bit;
                }
            }
        }
        final Inventory cInventory;
        if ((cInventory = character.inventory) == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        final short index = packet.readShort();
        final int exp = packet.readInt();
        final int class2 = packet.readInt();
        // The three costs are applied as negative values through setAttr on ids 11, 12 and 13, and
        // only when they are positive. Ids 12 and 13 are then given the positive gains just below.
        if (index > 0) {
            character.setAttr(11, -index);
        }
        if (exp > 0) {
            character.setAttr(12, -exp);
        }
        if (class2 > 0) {
            character.setAttr(13, -class2);
        }
        final int th = packet.readInt();
        if (th > 0) {
            character.setAttr(12, th);
            sb.append(ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(12)).append(th).append(" ").toString(), 16776960));
        }
        final int nd;
        if ((nd = packet.readInt()) > 0) {
            character.setAttr(13, nd);
            sb.append(ColorText.colorize(new StringBuffer().append(MapObject.getCurrencyName(13)).append(nd).append(" ").toString(), 16776960));
        }
        appendExpReport(packet, character, sb);
        if (packet.readBoolean()) {
            appendExpInfo(packet, (Player4)ActionDispatcher2.player.getRoot(), sb);
        }
        // The optional second exp report above has to run before this count is read, because it
        // shares the same cursor.
        final byte b3 = packet.readByte();
        // The byte count is signed, so a count of 0 or one above 127 adds no items. Each entry is
        // an int that is read and thrown away, then an unsigned item id byte and a signed quantity
        // byte.
        for (int i = 0; i < b3; ++i) {
            packet.readInt();
            cInventory.addItem((short)BitUtil.byteToShort(packet.readByte()), (int)packet.readByte());
        }
        buildStatusText(packet, 1);
        sb.append(packet.readText());
        // This boolean is always read. The rest of the condition is checked only when it is true,
        // and only then is bonusLevel copied from stateActive.
        if (packet.readBoolean() && character.getObjectId() == ActionDispatcher2.state) {
            bonusLevel = stateActive;
        }
        if (packet.readBoolean()) {
            final int getCurrentDuty;
            if ((getCurrentDuty = packet.readInt()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Độ Cống Hiến %U\n", new StringBuffer().append(getCurrentDuty).append("").toString()));
            }
            final short cityAttr;
            if ((cityAttr = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Độ phồn vinh của thành %U\n", new StringBuffer().append(cityAttr).append("").toString()));
            }
            final short cityAttr2;
            if ((cityAttr2 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Quân lực của thành %U\n", new StringBuffer().append(cityAttr2).append("").toString()));
            }
            final short cityAttr3;
            if ((cityAttr3 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Đất quốc gia %U\n", new StringBuffer().append(cityAttr3).append("").toString()));
            }
            // Both nation values are read before the check, so the increase short is used up even
            // when nationAttr is not positive. The "+n3" suffix is added only when n3 is also
            // positive.
            final short nationAttr = packet.readShort();
            final short n3 = packet.readShort();
            if (nationAttr > 0) {
                String s2 = "";
                if (n3 > 0) {
                    s2 = ColorText.colorize(new StringBuffer().append("+").append(n3).toString(), 65280);
                }
                sb.append(ScreenUtil.fillPlaceholder("Độ phồn vinh quốc gia %U\n", new StringBuffer().append(nationAttr).append(s2).toString()));
            }
            final short nationAttr2;
            if ((nationAttr2 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Số dân quốc gia %U\n", new StringBuffer().append(nationAttr2).append("").toString()));
            }
            final short nationAttr3;
            if ((nationAttr3 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Gỗ quốc gia %U\n", new StringBuffer().append(nationAttr3).append("").toString()));
            }
            final short nationAttr4;
            if ((nationAttr4 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Đá quốc gia %U\n", new StringBuffer().append(nationAttr4).append("").toString()));
            }
            final short nationAttr5;
            if ((nationAttr5 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Sắt quốc gia %U\n", new StringBuffer().append(nationAttr5).append("").toString()));
            }
            final short nationAttr6;
            if ((nationAttr6 = packet.readShort()) > 0) {
                sb.append(ScreenUtil.fillPlaceholder("Quân lực quốc gia %U\n", new StringBuffer().append(nationAttr6).append("").toString()));
            }
        }
        final String string = sb.toString();
        // When b is false the text is built and returned but no banner is shown. Screen.showNotice
        // still runs in both cases.
        if (b) {
            MessageBoard.addBanner(string, 0);
        }
        Screen.showNotice();
        return string;
    }

    public static Packet buildPetHireRequest(final short n) {
        final Packet object = new Packet(14504);
        object.writeShort(n);
        return object;
    }

    public static Packet buildSyncClockRequest() {
        final Packet object = new Packet(12003);
        object.writeInt(16);
        return object;
    }

    public static Packet buildBotQueryRequest(final short n) {
        final Packet object = new Packet(12004);
        object.writeShort(n);
        return object;
    }

    public static Packet buildBotPoseRequest(final short itemType, final Card2 card2, final int n) {
        // The three stats follow only when the item type is in range, and the boolean sent here
        // tells the receiver whether to expect them.
        final boolean b = GameData.isRange22000(itemType);
        final Packet object = new Packet(12005);
        object.writeShort(itemType);
        object.writeInt(card2.id);
        object.writeByte((byte)n);
        object.writeBoolean(b);
        if (b) {
            object.writeInt(card2.statA);
            object.writeInt(card2.statB);
            object.writeInt(card2.statC);
        }
        return object;
    }

    public static Packet buildBotStatsRequest(final short n, final int n2, final short n3, final byte b) {
        final Packet object = new Packet(12006);
        object.writeShort(n);
        object.writeInt(n2);
        object.writeShort(n3);
        object.writeByte(b);
        return object;
    }

    private static void handleItemResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        final int gm = packet.readInt();
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        player.applyAttr(13, gm, null);
        setCurrent(12006, packet);
    }

    public static Packet buildBotSearchRequest(final int i, final String str, final int n) {
        final Packet object = new Packet(13509);
        object.writeByte((byte)i);
        object.writeString(str);
        // The trailing int is written only for mode 5.
        if (i == 5) {
            object.writeInt(n);
        }
        return object;
    }

    private static final void handleItemList(final Packet packet) {
        // The count is masked to 0..255 here, unlike the signed counts used elsewhere. Each field
        // of an entry is read in a fixed order, and the optional fields depend on bits in flags.
        final int n = packet.readByte() & 0xFF;
        for (int i = 0; i < n; ++i) {
            final int n2 = packet.readInt();
            String name = packet.readString();
            byte label = 0;
            final short flags = packet.readShort();
            // The label byte is present only when flag 256 or flag 4096 is set, and it must be
            // read before text and alias.
            if (BitUtil.hasFlagCheck(256, flags) || BitUtil.hasFlagCheck(4096, flags)) {
                label = packet.readByte();
            }
            final String text = packet.readString();
            final String alias = packet.readString();
            int n3 = 1;
            final short shortCode = packet.readShortCode();
            switch (shortCode) {
                case 13510: {
                    n3 = 1;
                    break;
                }
                case 13511: {
                    n3 = 2;
                    final MapObject session;
                    if ((session = ActionDispatcher2.getSession(n2)) != null) {
                        name = session.getName();
                    }
                    break;
                }
                case 13512: {
                    n3 = 3;
                    break;
                }
                case 13513: {
                    n3 = 4;
                    final MapObject session;
                    if ((session = ActionDispatcher2.getSession(n2)) != null) {
                        name = session.getName();
                    }
                    break;
                }
                case 13514: {
                    n3 = 5;
                    // The player's own id gets no recent-contact entry. The actor flag is set only
                    // when flag bit 2 is clear.
                    if (n2 != ActionDispatcher2.getPlayerId()) {
                        final MapObject mapObject;
                        (mapObject = new MapObject(n2, name)).setDepth(label);
                        mapObject.setTitle(alias);
                        ChatMessage.addRecent(mapObject);
                        if (!BitUtil.hasFlagCheck(2, flags)) {
                            ActionDispatcher2.setActorFlag(ActionDispatcher2.player, 32768, true);
                        }
                    }
                    break;
                }
                case 13515: {
                    n3 = 6;
                    break;
                }
                case 13550: {
                    n3 = 7;
                    break;
                }
                default: {
                    break;
                }
            }
            final ChatMessage chatMessage;
            (chatMessage = new ChatMessage(n3, n2, name, text, label)).priority = flags;
            chatMessage.setAlias(alias);
            // The trailing fields come in bit order 4, then 8, then 128. Reading them in any other
            // order would shift every field after them.
            if (BitUtil.hasFlagCheck(4, flags)) {
                chatMessage.itemIds = new short[packet.readByte()];
                for (int j = 0; j < chatMessage.itemIds.length; ++j) {
                    chatMessage.itemIds[j] = BitUtil.byteToShort(packet.readByte());
                }
            }
            if (BitUtil.hasFlagCheck(8, flags)) {
                chatMessage.extraIds = new short[packet.readByte()];
                for (int k = 0; k < chatMessage.extraIds.length; ++k) {
                    chatMessage.extraIds[k] = packet.readShort();
                }
            }
            if (BitUtil.hasFlagCheck(128, flags)) {
                chatMessage.count = packet.readInt();
            }
            // Flag 64 sends the message to the notice board and overrides the dialog route, which
            // is used for codes 13513 and 13514. Every other message goes through ChatMessage.add.
            if (BitUtil.hasFlagCheck(64, flags)) {
                MessageBoard.addNotice(chatMessage.buildLabel());
                ChatMessage.addMessage(chatMessage, false);
            }
            else if (shortCode == 13513 || shortCode == 13514) {
                MessageBoard.addDialog(chatMessage.buildLabel());
                ChatMessage.addMessage(chatMessage, false);
            }
            else {
                ChatMessage.add(chatMessage);
            }
        }
    }

    private static void handleItemEquip(final Packet packet) {
        final int n;
        final MapObject session;
        if ((session = ActionDispatcher2.getSession(n = packet.readInt())) == null) {
            return;
        }
        if (session.getObjectId() == ActionDispatcher2.getPlayerId()) {
            return;
        }
        final MapObject place;
        if ((place = Pet.readPlace(packet, session)) != null) {
            place.refreshSpriteState();
        }
        session.setParent(place);
    }

    public static Packet buildBotActionRequest(final int i, final byte b, final short s) {
        final Packet object;
        (object = new Packet(11007)).writeByte((byte)i);
        object.writeByte(b);
        object.writeShort(s);
        return object;
    }

    private static void handleSkillUse(final Packet packet) {
        final short status;
        if ((status = packet.readShort()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        packet.skip();
        setCurrent(11007, packet);
    }

    public static Packet buildBotWardRequest(final long o) {
        final Packet object;
        (object = new Packet(11008)).writeLong(o);
        return object;
    }

    private static void handleTimeResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11008, packet);
    }

    public static Packet buildItemCountRequest(final MailMessage mailMessage, final int n) {
        return buildItemRequest(mailMessage, (byte)1, n, null, null);
    }

    public static Packet buildItemNameRequest(final MailMessage mailMessage, final String s) {
        return buildItemRequest(mailMessage, (byte)2, -1, s, null);
    }

    public static Packet buildItemOwnerRequest(final MailMessage mailMessage, final String s) {
        return buildItemRequest(mailMessage, (byte)3, -1, null, s);
    }

    /**
     * Only non-null attachments are counted and written, so a sparse array sends just its filled
     * slots. A null message returns null, not a packet.
     */
    private static Packet buildItemRequest(final MailMessage mailMessage, byte b, int parsePosition, final String s, final String s2) {
        if (mailMessage == null) {
            return null;
        }
        final Packet object;
        (object = new Packet(11009)).writeString(mailMessage.getContent());
        object.writeShort(mailMessage.knbGift);
        object.writeShort(mailMessage.leafGift);
        object.writeShort(mailMessage.silverGift);
        object.writeShort(mailMessage.knbFee);
        object.writeShort(mailMessage.leafFee);
        object.writeShort(mailMessage.silverFee);
        byte n = 0;
        final Item3[] attachments;
        if ((attachments = mailMessage.attachments) != null && attachments.length > 0) {
            for (int i = 0; i < attachments.length; ++i) {
                if (attachments[i] != null) {
                    ++n;
                }
            }
        }
        object.writeByte(n);
        // The attachments array cannot be null in this branch, because n is above zero only when
        // the array was non-null.
        if (n > 0) {
            for (int j = 0; j < attachments.length; ++j) {
                final Item3 obj;
                if ((obj = attachments[j]) != null) {
                    object.writeInt(obj.useType);
                    object.writeInt(obj.code);
                    object.writeByte((byte)obj.grade);
                }
            }
        }
        // an owner name is resolved to an id and sent like a count request
        if (b == 3) {
            parsePosition = GameData.parsePosition(s2, ActionDispatcher2.getPlayerId());
            b = 1;
        }
        // Type 3 has already been turned into 1 above, so only 1 (an int) or 2 (a string) is ever
        // followed by a payload.
        object.writeByte(b);
        switch (b) {
            case 1: {
                object.writeInt(parsePosition);
                break;
            }
            case 2: {
                object.writeString(s);
                break;
            }
            default: {
                break;
            }
        }
        return object;
    }

    private static void handleItemInfo(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11009, packet);
    }

    private static void handleTempBuff(final Packet packet) {
        final long period = packet.readLong();
        final String title = packet.readString();
        ActionDispatcher2.setActorFlag(ActionDispatcher2.player, 8192, true);
        final GuildRole role;
        // The notice expires 120000 ms, that is two minutes, after it is created. The long period
        // is cast to int here.
        ActionDispatcher2.addNotification(role = GuildRole.createDetailed((int) period, 0, (byte)100, System.currentTimeMillis() + 120000L, TextTables.getText(86), title, "", ""));
    }

    public static Packet buildBotLogRequest(final int i, final String s) {
        final Packet object;
        (object = new Packet(11010)).writeByte((byte)i);
        object.writeString(s);
        return object;
    }

    private static void handleRecordResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11010, packet);
    }

    public static Packet buildItemPriceRequest(final MailMessage mailMessage, final int n) {
        if (mailMessage == null) {
            return null;
        }
        final Packet object;
        (object = new Packet(11011)).writeInt(mailMessage.id);
        object.writeBoolean(mailMessage.hasFlag(64));
        object.writeBoolean(true);
        object.writeInt(n);
        return object;
    }

    private static void handleStatusUpdate(final Packet packet) {
        final byte b;
        if ((b = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        final Player4 player;
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        final StringBuffer sb = new StringBuffer();
        // The three changes are folded into sb. The text is then written back into the packet
        // before buildStatusText and setCurrent read it again.
        player.applyAttr(11, packet.readInt(), sb);
        player.applyAttr(12, packet.readInt(), sb);
        player.applyAttr(13, packet.readInt(), sb);
        packet.writeText(sb.toString());
        buildStatusText(packet, 3);
        setCurrent(11011, packet);
    }

    public static Packet buildBotFlagRequest(final long o) {
        final Packet object;
        (object = new Packet(11012)).writeLong(o);
        return object;
    }

    private static void handleLongResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11012, packet);
    }

    public static Packet buildBotBespellRequest(final long o) {
        final Packet object;
        (object = new Packet(11013)).writeLong(o);
        return object;
    }

    private static void handleLongTimeResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11013, packet);
    }

    public static Packet buildEnhanceRequest(final short n) {
        final Packet object;
        (object = new Packet(15502)).writeShort(n);
        return object;
    }

    private static void handleLevelResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createTitledWindow(TextTables.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(15502, packet);
    }

    public static Packet buildArenaRequest(final short n, final byte b, final short i) {
        final Packet object;
        (object = new Packet(15503)).writeShort(n);
        object.writeByte(b);
        object.writeShort(i);
        return object;
    }

    public static Packet buildRankingPageRequest(final short n) {
        final Packet object;
        (object = new Packet(15504)).writeShort(n);
        return object;
    }

    private static void handleRankQueryResult(final Packet packet) {
        final int getSessionWeight;
        if ((getSessionWeight = packet.readInt()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        packet.skip();
        setCurrent(15504, packet);
    }

    public static Packet buildRankingListRequest(final int n, final short n2) {
        final Packet object;
        (object = new Packet(15507)).writeInt(n);
        object.writeShort(n2);
        return object;
    }

    private static void handleIndexResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15507, packet);
    }

    public static Packet buildSearchRequest(final short n, final Buff buff, final boolean b) {
        // As with the pose request, the stat triple is sent only when the boolean written just
        // before it is true.
        final boolean b2 = GameData.isRange21000(n);
        final Packet object;
        (object = new Packet(15505)).writeShort(n);
        object.writeShort(buff.id);
        object.writeBoolean(b);
        object.writeBoolean(b2);
        if (b2) {
            object.writeInt(buff.statA);
            object.writeInt(buff.statB);
            object.writeInt(buff.statC);
        }
        return object;
    }

    private static void handleCardUpdate(final Packet packet) {
        final int n;
        if ((n = packet.readInt()) == ActionDispatcher2.getPlayerId()) {
            return;
        }
        final MapObject session;
        if ((session = ActionDispatcher2.getSession(n)) == null) {
            return;
        }
        final int n2 = packet.readInt();
        final byte b;
        // Kind 2 adds a buff that is built from the rest of the packet. Any other kind removes the
        // child keyed by n2. Updates about the player and about unknown sessions are dropped
        // before n2 is read.
        if ((b = packet.readByte()) == 2) {
            final Buff obj;
            (obj = new Buff()).id = (short)n2;
            Buff.readFrom(packet, obj);
            obj.setValue(obj.computeValue(false));
            session.addBuff(obj);
            return;
        }
        session.removeChild(session.findChildByKey(n2));
    }

    public static Packet buildPetDetailRequest() {
        final Packet object;
        return object = new Packet(15506);
    }

    private static void handleMailResult(final Packet packet) {
        readMailEntries(packet);
        setCurrent(15506, packet);
    }

    private static void readMailEntries(final Packet packet) {
        final MapObject parent = ActionDispatcher2.player;
        // The byte counter and limit are signed, so a count above 127 runs no iterations. Each
        // entry is always read in full, even when there is no player or no matching child, which
        // keeps later entries aligned.
        for (byte b = 0, n = packet.readByte(); b < n; ++b) {
            final boolean b2 = packet.readBoolean();
            final short mapId = packet.readShort();
            final String name = packet.readString();
            final MapObject child;
            if (parent != null && (child = parent.findChildByKey(mapId)) != null) {
                parent.removeChild(child);
                MessageBoard.addText(ScreenUtil.fillPlaceholder("Thời gian thuê dung binh <%U> đã hết!", name));
            }
        }
    }

    public static Packet buildMailHireRequest(final short n, final boolean b, final byte b2) {
        final Packet object;
        (object = new Packet(15508)).writeShort(n);
        object.writeBoolean(b);
        object.writeByte(b2);
        return object;
    }

    private static void handleFlagResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15508, packet);
    }

    public static Packet buildMailDetailRequest(final short i) {
        final Packet object;
        (object = new Packet(15510)).writeShort(i);
        return object;
    }

    private static void handleGuildResult(final Packet packet) {
        final byte result;
        if ((result = packet.readByte()) < 0) {
            Screen.createInfoWindow(packet.readString());
            return;
        }
        setCurrent(15510, packet);
    }

}

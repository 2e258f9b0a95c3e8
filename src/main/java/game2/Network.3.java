/*
 * Builds outgoing request packets, each a Packet with a numeric code and fields written in a fixed
 * order, and decodes server replies for tasks, rewards, chat, items, summons and mercenaries.
 * Every decoder must read fields in exactly the server's order, because all sections share one
 * Packet cursor. The task handlers call applyBuffUpdates and then describeTarget, which runs
 * describeCharacter, which in turn runs applyLevelUp on the same packet and gathers display text
 * in one StringBuffer. Most reply handlers follow one pattern: a negative status shows an error
 * string, otherwise the packet goes to setCurrent under its request code. Of the static fields,
 * only currentState is written here, by describeCharacter.
 */
package game2;

public final class Network
{

    // Consolidated Class Members
    public static String title;
    public static byte platformId;
    public static byte clientType;
    /**
     * Overwritten with clientType by describeCharacter when its NPC flag is set and the player's
     * id equals Game.cachedTotal.
     */
    public static byte currentState;
    public static boolean connected;
    private static byte phase;
    public static String hintText;
    private static int counterT;
    public static int sessionId;
    private static int counterU;
    private static long deadline;
    private static boolean busy;

    /**
     * Request 14503 carries handle, map and pet id in argument order: two shorts and then an int.
     */
    public static Packet buildMove(short handleID, short mapID, int petID)
    {
        Packet packet=new Packet(14503);
        packet.writeShort(handleID);
        packet.writeShort(mapID);
        packet.writeInt(petID);

        return packet;
    }

    /**
     * Decodes a task completion in this order: mission id, buff updates, then the reward block
     * read by describeTarget. A negative mission id returns before anything else is read, so no
     * buff or reward section is consumed and nothing refreshes. A mission known locally is
     * announced and removed. Game.refresh runs either way, and a dialog follows when the player
     * still has rewards.
     */
    private static final void handleTaskComplete(final Packet packet){
        final Player2 player = Game.player;
        if (player == null)
            return;

        final short missionID = packet.readShort();
        if(missionID<0)
            return;
        applyBuffUpdates(packet);
        describeTarget(player, missionID, packet);

        final Mission mission = player.findMission(missionID);
        if(mission!=null){
            // wt is how many characters fit across the canvas, and twice that is the two-line
            // limit. With canvasWidth 240 and charWidth 12, wt is 20, so a 55-character text
            // becomes a notice of its first 40 characters plus "...". The chat post below always
            // gets the full text.
            int wt=GameState.canvasWidth / Formatter.charWidth;
            String text=Formatter.formatArgs("[Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 /c00ff00%U/p]%U",new String[]{mission.name,mission.tip});
            // Quá dài thì chỉ hiện bản rút gọn
            if(text.length() > (wt<<1))
                ChatLog.addNotice(new StringBuffer().append(text.substring(0, wt<<1)).append("...").toString());
            Chat.postMessage(new Chat(6, -1, "", text, (byte)0), false);

            // Removal comes after the text is built because the name and tip are read from this
            // mission object.
            player.removeMission(mission);
        }
        Game.refresh(false);
        if (player.hasRewards())
            Dialog2.createError("C\u00e1c ph\u1ea7n th\u01b0\u1edfng \u0111\u00e3 g\u1eedi v\u00e0o th\u01b0 nhi\u1ec7m v\u1ee5!");
    }

    //A nhận nhiệm vụ
    private static final void handleTaskAccept(final Packet packet){
        // Decodes a task acceptance. Unlike completion, buff updates come first, and then a flag
        // picks the layout. True carries a mission id plus a reward block for describeTarget.
        // False carries serialized mission bytes, which are rebuilt with Mission.fromBytes, added
        // to the player and announced with the same two-line truncation. A negative id in the
        // first layout returns before Game.refresh.
        final Player2 player = Game.player;
        if (player == null)
            return;
        applyBuffUpdates(packet);
        final boolean newPlayerMission = packet.readBoolean();
        if (newPlayerMission){
            final short missionID = packet.readShort();
            if(missionID<0)
                return;
            describeTarget(player, missionID, packet);
        }else{
            final byte[] mData=packet.readBytes();
            final Mission mission = Mission.fromBytes(mData);
            player.addMission(mission);
            int wt=GameState.canvasWidth / Formatter.charWidth;
            String text=Formatter.formatArgs("[Nh\u1eadn nhi\u1ec7m v\u1ee5 /c00ff00%U/p]%U",new String[]{mission.name,mission.summary});
            if(text.length() > (wt<<1))
                ChatLog.addNotice(new StringBuffer().append(text.substring(0, wt<<1)).append("...").toString());
            Chat.postMessage(new Chat(6, -1, "", text, (byte)0), false);
        }
        Game.refresh(false);
    }

    /**
     * Reads a signed count byte, then a pair of bytes per entry: object id and mode. Pairs whose
     * object is not found are still read, which keeps later fields aligned. A count byte of 128 or
     * more is negative, so the loop reads no pairs.
     */
    private static final void applyBuffUpdates(final Packet packet){
        final byte buffCount = packet.readByte();
        for (int i=0;i<buffCount;i++){
            final byte characterID = packet.readByte();
            final byte characterUniqueID = packet.readByte();

            final Callback character = Game.getObjectById(characterID, false);
            if (character!=null)
                character.setMode(characterUniqueID);
        }
    }

    /**
     * Decodes the level section and appends display text to the caller's buffer. Max HP and MP,
     * skill points and attribute points follow only when the level byte is positive, so the
     * server's layout must match these branches exactly. A null packet or player returns without
     * reading anything.
     */
    public static void applyLevelUp(final Packet packet,final Player2 player,final StringBuffer text)
    {
        if ((packet == null) || (player == null))
            return;

        int intBuff=0;

        int levelID=0, levelClassID=0;

        /*
         * Cấp nhân vật
         */
        intBuff=packet.readInt();
        // Only positive values are applied and shown; zero or negative exp is read but ignored.
        if(intBuff>0){
            player.setStat(0, intBuff 					);	//Điểm kinh nghiệm
            text.append(Formatter.fillPlaceholder("/cFFFF00Exp %U/p\n",
                    new StringBuffer().append(intBuff).append("").toString()));
        }

        levelID=packet.readByte();	//Kiểm tra cấp
        if(levelID>0){
            text.append(Formatter.fillPlaceholder("/c00FF00Ch\u00fac m\u1eebng b\u1ea1n th\u0103ng l\u00ean c\u1ea5p %U/p",
                    new StringBuffer().append(levelID).append("").toString()));
            player.setStat(106, levelID 						);	//Cấp hiện tại

            final int maxHP=packet.readInt();
            final int maxMP=packet.readInt();

            player.setStat(5001, maxHP					);
            player.setStat(5002, maxMP					);

            // Skill points arrive as a short but attribute points as a byte; swapping these reads
            // would shift every field after them.
            intBuff=packet.readShort();	//Điểm kỹ năng được cộng thêm
            if(intBuff>0){
                player.setStat(5, intBuff);
                text.append(new StringBuffer().append(TextStyle.colorText("\u0110i\u1ec3m k\u0129 n\u0103ng", 16776960)).append(intBuff).append("\n").toString());
            }

            intBuff=packet.readByte();	//Điểm thuộc tính được cộng thêm
            if(intBuff>0){
                player.setStat(4, intBuff);
                text.append(new StringBuffer().append(TextStyle.colorText("\u0110i\u1ec3m thu\u1ed9c t\u00ednh", 16776960)).append(intBuff).append("\n").toString());

                // This flag bit is set only when attribute points arrive, not on every level gain.
                player.setFlagBits(true, 0x4000);
            }

        }

        /*
         * Thần Kì
         */
        intBuff=packet.readInt();	//EXP Thần kì được cộng thêm
        if(intBuff>0){
            player.setStat(119, intBuff);
            text.append(Formatter.fillPlaceholder("/cFFFF00EXP Th\u1ea7n K\u00ec%U/p\n",
                    new StringBuffer().append(intBuff).append("").toString()));
        }

        levelClassID=packet.readByte();
        // The second level byte, like the first, brings its own max HP and MP pair only when
        // positive, stored under 5003 and 5004 instead of 5001 and 5002.
        if(levelClassID>0){
            text.append(Formatter.fillPlaceholder("/c00FF00Ch\u00fac m\u1eebng b\u1ea1n th\u0103ng C\u1ea5p Th\u1ea7n K\u00ec c\u1ea5p %U/p",
                    new StringBuffer().append(levelClassID).append("").toString()));
            player.setStat(118, levelClassID);					//Cấp Thần Kì

            final int maxHP=packet.readInt();
            final int maxMP=packet.readInt();

            player.setStat(5003, maxHP					);
            player.setStat(5004, maxMP					);
        }

        // The post-level UI steps run once if either level changed. For job 3 with stat 106 at 2,
        // the method returns after the optional tutorial, so the GameState flag and the menu step
        // below are skipped in that case.
        if((levelID>0)||(levelClassID>0)){
            Painter.reset();
            player.refreshStats();
            Dialog2.showBattleResult();
            Dialog2.showOptions();
            if(player.getJob()==3 && player.getStatValue(106)==2){
                if(Game.hasFlag(65536) && !Game.hasFlag(32))
                    Game.startTutorial(20);
                return;
            }
            GameState.setFlags(1, true);
            // The main menu reopens only when the player mode is 3 or 5.
            if(player.getMode() == 3 || player.getMode() == 5){
                Dialog2.showMenu(Constants.mainMenu);
            }
        }
    }

    /**
     * Same as describeCharacter, with the summary also posted to the chat log; the callers here
     * ignore the returned text.
     */
    public static final String describeTarget(final Player2 player,final int targetID,final Packet packet){
        return describeCharacter(player, targetID, packet, true);
    }

    /**
     * Decodes a reward block in a fixed order: completion flag, three deductions, two gains, the
     * level section, an optional owner level section, inventory slot updates, message text, an NPC
     * flag and an optional block of national values. The text built along the way is returned and,
     * when displayMessage is true, posted as an alert. A null player returns "" before reading
     * anything; a null inventory returns "" after only the completion flag.
     */
    public static final String describeCharacter(final Player2 player,int characterID,final Packet packet,final boolean displayMessage){
        if(player == null)
            return "";

        final boolean playerTaskComplete = packet.readBoolean();
        if(playerTaskComplete){
            // The completion flag is recorded under the given id before any other field is read.
            player.setFlag((short)characterID, true);
        }

        final Inventory inventory = player.inventory;
        if(inventory == null)
            return "";
        final StringBuffer text = new StringBuffer();

        int value = 0;

        /*
         * Trừ
         */
        short gold		= packet.readShort();
        int silver	= packet.readInt();
        int coin		= packet.readInt();

        // Deductions are passed to setStat as negative values, so a gold short of 50 calls
        // setStat(11, -50). Zero or negative amounts are skipped and add no text.
        if(gold>0)
            player.setStat(11, -gold);
        if(silver>0)
            player.setStat(12, -silver);
        if(coin>0)
            player.setStat(13, -coin);

        /*
         * Nhận
         */
        value = packet.readInt();
        // Each positive gain is applied and shown with the name from Unit.getCurrencyName, colored
        // with the same 16776960 value used for the other reward lines.
        if(value > 0){
            player.setStat(12, value);
            text.append(TextStyle.colorText(new StringBuffer().append(Unit.getCurrencyName(12)).append(value).append(" ").toString(), 16776960));
        }

        value = packet.readInt();
        if(value > 0){
            player.setStat(13, value);
            text.append(TextStyle.colorText(new StringBuffer().append(Unit.getCurrencyName(13)).append(value).append(" ").toString(), 16776960));
        }

        /*
         * Lên cấp
         */
        applyLevelUp(packet, player, text);

        final boolean party = packet.readBoolean();
        // When the party flag is set, the packet continues with a section read by readLevelInfo
        // for the owner of Game.player, and its text goes into the same summary.
        if(party)
            readLevelInfo(packet, (Player2)Game.player.getOwner(), text);

        /*
         * Cập nhật vật phẩm
         */
        byte byteBuff=0;
        byteBuff=packet.readByte();
        // Each slot entry is an int that is read only to advance past it, a slot byte widened by
        // Util.toShort, and an item byte.
        for(int i=0; i<byteBuff; i++){
            packet.readInt();
            final short itemIndex = Util.toShort(packet.readByte());	//Vị trí
            final int itemID = packet.readByte();

            inventory.setSlot(itemIndex, itemID);
        }

        // The message read by readMessageText with mode 1 is taken back from packet.getMessage and
        // added to the summary.
        readMessageText(packet, 1);
        text.append(packet.getMessage());

        final boolean npcFlag = packet.readBoolean();
        // The NPC flag changes currentState only when the player's id equals Game.cachedTotal.
        if(npcFlag){
            if(player.getId() == Game.cachedTotal)
                currentState=clientType;
        }

        /*
         * Giá trị quốc gia
         */
        final boolean admin = packet.readBoolean();
        // The admin block is one int followed by ten shorts. All of them are read whether or not
        // they are shown, so a zero value still advances the packet.
        if(admin){
            int value_tmp = 0;
            short short_tmp = 0;

            value_tmp = packet.readInt();
            if(value_tmp > 0){
                text.append(Formatter.fillPlaceholder("\u0110\u1ed9 C\u1ed1ng Hi\u1ebfn %U\n",new StringBuffer().append(value_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("\u0110\u1ed9 ph\u1ed3n vinh c\u1ee7a th\u00e0nh %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("Qu\u00e2n l\u1ef1c c\u1ee7a th\u00e0nh %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("\u0110\u1ea5t qu\u1ed1c gia %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short stat_oil = packet.readShort();
            short stat_oilBonus = packet.readShort();
            // The bonus is shown only beside a positive main value: a value of 40 with bonus 5
            // fills the placeholder with "40" followed by "+5" colored with 65280.
            if(stat_oil > 0){
                String str = "";
                if(stat_oilBonus > 0)
                    str = TextStyle.colorText(new StringBuffer().append("+").append(stat_oilBonus).toString(), 65280);

                text.append(Formatter.fillPlaceholder("\u0110\u1ed9 ph\u1ed3n vinh qu\u1ed1c gia %U\n",new StringBuffer().append(stat_oil).append(str).toString()));
            }


            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("S\u1ed1 d\u00e2n qu\u1ed1c gia %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("G\u1ed7 qu\u1ed1c gia %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("\u0110\u00e1 qu\u1ed1c gia %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("S\u1eaft qu\u1ed1c gia %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }

            short_tmp = packet.readShort();
            if(short_tmp > 0){
                text.append(Formatter.fillPlaceholder("Qu\u00e2n l\u1ef1c qu\u1ed1c gia %U\n",new StringBuffer().append(short_tmp).append("").toString()));
            }
        }

        // The battle result dialog is shown whether or not the alert is displayed.
        final String returnText = text.toString();
        if(displayMessage)
            ChatLog.addAlert(returnText, 0);
        Dialog2.showBattleResult();
        return returnText;
    }
//-----------------------------14504---------------------------------------
    public static Packet readyCharacterStub(final short characterID)
    {
        // Request 14504 carries only the character id short.
        final Packet packet = new Packet( 14504);
        packet.writeShort(characterID);
        return packet;
    }

//-----------------------------12003--------------------------------------------------
    public static Packet buildRequest12003()
    {
        // Request 12003 always carries the fixed int 16 as its body.
        final Packet packet = new Packet( 12003);
        packet.writeInt(16);
        return packet;
    }

    //----------------------------12004-----------------------------------------------------

    public static Packet buildRequest12004(final short shopID)
    {
        final Packet packet = new Packet( 12004);
        packet.writeShort(shopID);
        return packet;
    }

    //-------------12005---------------------------------
    public static Packet buildShopRequest(final short shopID, final Card2 buy, final int quantity)
    {
        // Shops for which Rules.isRange22000 is true send a true flag followed by the three item
        // prices; others send false and stop there. Quantity is cast to a byte, so 300 is sent as
        // 44, and values from 128 to 255 become negative.
        final boolean diffentCur = Rules.isRange22000(shopID);
        final Packet packet = new Packet( 12005);
        packet.writeShort(shopID);
        packet.writeShort(buy.itemCode);
        packet.writeByte((byte)quantity);
        packet.writeBoolean(diffentCur);
        if(diffentCur){
            packet.writeInt(buy.priceKnb);
            packet.writeInt(buy.priceLa);
            packet.writeInt(buy.priceBac);
        }

        return packet;
    }

    //-------------12006---------------------------------
    public static Packet buildRequest12006(final short itemID, final int itemUniqueID, final short itemData, final byte change)
    {
        // Fields go out as short, int, short and byte, in argument order.
        final Packet packet = new Packet( 12006);
        packet.writeShort(itemID);
        packet.writeInt(itemUniqueID);
        packet.writeShort(itemData);
        packet.writeByte(change);
        return packet;
    }

    //-------------------Xử lý sau 12006-------------------
    private static void handleBattleResult(final Packet packet){
        // A negative state is an error: the next string is shown under text 14 and nothing else is
        // read. Otherwise the int amount is added to stat 13 and the packet goes to setCurrent
        // under 12006. With no player, the method stops after reading the amount.
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        final int value = packet.readInt();

        final Player2 player = Game.player;
        if (player == null)
            return;
        player.appendStat(13,value, null);
        setCurrent(12006, packet);
        return;
    }



    /**
     * The target int is appended only for request type 5; other types end after the text.
     */
    public static Packet buildChatRequest(final int requestType, final String requestText,final int requestTarget){
        final Packet p = new Packet(13509);
        p.writeByte((byte)requestType);
        p.writeString(requestText);
        if (requestType == 5)
            p.writeInt(requestTarget);
        return p;
    }


    /*
     * Đọc thông tin liên quan tới chat
     */
    private static final void handleEntityList(final Packet packet){

        // Masking with 0xff reads the count as unsigned, so a byte of 200 means 200 entries rather
        // than -56.
        int amount = packet.readByte() & 0xff;

        int chatUniqueID		= 0;
        String playerName	= "";			//Tên nhân vật
        byte summonTier		= 0;
        short chatPriority			= 0;
        String textData		= "";			//Nội dung
        String titleData		= "";

        for (int i=0;i<amount;i++)
        {
            chatUniqueID		= packet.readInt();
            playerName	= packet.readString();

            summonTier = 0;
            // Flags in the priority short decide which optional fields exist. Flag 256 or 4096
            // adds a tier byte before the text. Flags 4, 8 and 128 add keys, ids and a count after
            // the code, always in that order.
            chatPriority			= packet.readShort();
            if(Util.hasBit(256, chatPriority) ||(Util.hasBit(4096, chatPriority) )){
                summonTier		= packet.readByte();
            }
            textData		= packet.readString();
            titleData		= packet.readString();

            int chatType=1;
            // The code short chooses the chat type: 13510 to 13515 map to 1 to 6, 13550 maps to 7,
            // and any other code keeps type 1.
            final short freetype = packet.readCode();
            switch (freetype)
            {
                case 13510 :
                    chatType=1;
                    break;

                case 13511:
                    chatType=2;

                    // Ally and team lines take the displayed name from the cached character when
                    // one exists; otherwise the sent name stays.
                    final Unit rAlly = Game.getCharacter(chatUniqueID);
                    if(rAlly != null)
                        playerName=rAlly.getName();
                    break;

                case 13512 :
                    chatType=3;
                    break;

                case 13513 :
                    chatType=4;

                    final Unit team = Game.getCharacter(chatUniqueID);
                    if(team != null)
                        playerName=team.getName();
                    break;

                case 13514 :
                    chatType=5;

                    // A 13514 line from anyone other than the player registers the sender as a
                    // contact with tier and title. Player flag 0x08000 is also set unless the
                    // priority has flag 0x02.
                    if(chatUniqueID!=Game.getPlayerId()){
                        final Unit friend = new Unit(chatUniqueID, playerName);
                        friend.setRange(summonTier);
                        friend.setMark(titleData);
                        Chat.rememberContact(friend);
                        if(!Util.hasBit(0x02, chatPriority))
                            Game.setPlayerFlag(Game.player, 0x08000, true);
                    }
                    break;

                case 13515 :
                    chatType=6;
                    break;

                case 13550 :
                    chatType=7;
                    break;
            }

            final Chat chatMsg=new Chat(chatType, chatUniqueID, playerName, textData, summonTier);
            chatMsg.priority = chatPriority;
            chatMsg.setNickname(titleData);

            if(Util.hasBit(4, chatPriority)){
                // The key count is a byte, and each key byte is widened through Util.toShort.
                chatMsg.keys = new short[packet.readByte()];
                for (int j=0;j<chatMsg.keys.length;j++)
                {
                    chatMsg.keys[j] = Util.toShort(packet.readByte());
                }
            }

            if(Util.hasBit(8, chatPriority)){
                chatMsg.ids = new short[packet.readByte()];
                for (int j=0;j<chatMsg.ids.length;j++)
                {
                    chatMsg.ids[j] = packet.readShort();
                }
            }

            if(Util.hasBit(128, chatPriority))
                chatMsg.count = packet.readInt();

            // With flag 64 the line goes to the chat log and the message list. Without it, codes
            // other than 13513 and 13514 go through Chat.post, and those two codes go to a log
            // line and the message list.
            if(Util.hasBit(64, chatPriority)){
                ChatLog.addChat(chatMsg.buildLabel());
                Chat.postMessage(chatMsg, false);
            }else if(freetype!=13513 && freetype!=13514){
                Chat.post(chatMsg);
            }else{
                ChatLog.addLine(chatMsg.buildLabel());
                Chat.postMessage(chatMsg, false);
            }
        }
    }



    /*
     * Tin nhắn cập nhật thành viên
     */
    private static void readTeam(final Packet packet){
        // Updates another character's summon. Unknown ids and the player's own id return before
        // the summon is read. The unit from Pet.readSummon is set as the character's parent even
        // when it is null.
        final int characterID = packet.readInt();
        final Unit character = Game.getCharacter(characterID);
        if(character == null)
            return;
        if(character.getId() == Game.getPlayerId())
            return;

        final Unit hero = Pet.readSummon(packet, character);
        if(hero != null)
            hero.syncView();
        character.setParent(hero);
    }

    public static Packet buildRequest11007(final int handkeId, final byte itemType, final short itemId)
    {

        // handkeId is cast to a byte, so only its low eight bits are sent.
        final Packet packet = new Packet(11007);
        packet.writeByte((byte)handkeId);
        packet.writeByte(itemType);
        packet.writeShort(itemId);
        return packet;
    }

    private static void handleReply11007(final Packet packet){
        // On success a short is read and packet.skip runs before the packet goes to setCurrent; on
        // error the message string is read instead.
        final short handleID = packet.readShort();
        if(handleID<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        packet.skip();
        setCurrent(11007, packet);
    }

    public static Packet buildRequest11008(final long targetCharacterId){
        final Packet p = new Packet(11008);
        p.writeLong(targetCharacterId);
        return p;
    }

    private static void handleReply11008(final Packet packet){
        final byte status = packet.readByte();
        if(status<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11008, packet);
    }


    /**
     * The three item builders share buildItemPacket and differ only in target mode: 1 sends a
     * direct index, 2 a name, and 3 a name turned into an index.
     */
    public static Packet buildItemByIndex(final CharacterData targetData, final int directItemIndex){
        return buildItemPacket(targetData, (byte)1, directItemIndex, null, null);
    }

    public static Packet buildItemByName(final CharacterData targetData, final String characterName){
        return buildItemPacket(targetData, (byte)2, -1, characterName, null);
    }

    public static Packet buildItemByOwner(final CharacterData targetData, final String characterName){
        return buildItemPacket(targetData, (byte)3, -1, null, characterName);
    }

    /**
     * Writes the content string, six gift and fee bytes, and then the attachments. Null slots are
     * counted out first, so [a, null, b] sends a count of 2 followed by three bytes each for a and
     * b. Null data returns null and no packet is made.
     */
    private static Packet buildItemPacket(final CharacterData data, byte codeSwitch, int directIndex, final String userTarget, final String textTarget){
        if(data == null)
            return null;

        final Packet packet = new Packet(11009);
        final String row1=data.getContent();
        packet.writeString(row1);
        packet.writeByte(data.giftKnb);
        packet.writeByte(data.giftLeaf);
        packet.writeByte(data.giftSilver);
        packet.writeByte(data.feeKnb);
        packet.writeByte(data.feeLeaf);
        packet.writeByte(data.feeSilver);

        final Item3[] items = data.attachments;
        byte length = 0;
        if(items != null){
            if(items.length > 0){
                for (int i=0;i<items.length;i++){
                    if(items[i] != null)
                        length++;
                }
            }
        }

        packet.writeByte((byte)length);
        if (length > 0)
        {
            for (int j=0;j<items.length;j++)
            {
                final Item3 item = items[j];
                if(item != null){
                    packet.writeByte(item.useType);
                    packet.writeByte(item.itemCode);
                    packet.writeByte((byte)item.category);
                }
            }
        }

        // Kiểu 3 được đổi thành kiểu 1 với mã số tìm từ tên
        if(codeSwitch == 3){
            // Mode 3 turns the owner name into an index through Rules.parseGridCode with the
            // player id and is then sent as mode 1, so the server only sees modes 1 and 2.
            directIndex = Rules.parseGridCode(textTarget, Game.getPlayerId());
            codeSwitch = 1;
        }

        packet.writeByte(codeSwitch);
        // Mode 1 writes the index int and mode 2 the user name; any other mode writes nothing
        // after the mode byte.
        switch(codeSwitch){
            case 1:packet.writeInt(directIndex);		break;
            case 2:packet.writeString(userTarget);	break;
        }

        return packet;
    }

    private static void handleReply11009(final Packet packet){
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11009, packet);
    }

    private static void handleTimedBuff(final Packet packet){
        // The effect expires 120000 ms, two minutes by the local clock, after receipt. The long id
        // is narrowed to an int for Buff.create.
        final long storeID		= packet.readLong();
        final String innText		= packet.readString();
        Game.setPlayerFlag(Game.player, 0x2000, true);
        Game.addEffect(Buff.create((int)storeID, 0, (byte)100, System.currentTimeMillis() + 120000, Strings.getText(86), innText, "", ""));
        return;
    }

    public static Packet buildRequest11010(final int maxStore, final String textPassword){
        final Packet packet = new Packet(11010);
        // maxStore is cast to a byte before the password string.
        packet.writeByte((byte)maxStore);
        packet.writeString(textPassword);
        return packet;
    }

    private static void handleReply11010(final Packet packet){
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11010, packet);
    }


    public static Packet buildItemUse(final CharacterData data,final int usingIndex)
    {
        if(data == null)
            return null;

        // Request 11011 always sends true in its boolean slot, between the flag value and the
        // index.
        final Packet packet = new Packet(11011);
        packet.writeInt(data.mailId);
        packet.writeInt(data.hasFlag(64));
        packet.writeBoolean(true);
        packet.writeInt(usingIndex);
        return packet;
    }


    /**
     * On success, three int amounts are added to stats 11, 12 and 13 in that order, and their text
     * is collected in message. That text is written into the packet before readMessageText runs
     * with mode 3, and setCurrent then gets the same packet.
     */
    private static void handleStatsUpdate(final Packet packet)
    {
        // Lấy trạng thái được trả lại
        byte gen2HandleID = packet.readByte();

        // Nếu mã trả lại có giá trị âm -> lỗi
        if(gen2HandleID < 0) {
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }

        final Player2 player = Game.player;
        if (player == null)
            return;

        // Cập nhật trạng thái
        final StringBuffer message = new StringBuffer();
        player.appendStat(11, packet.readInt(), message);
        player.appendStat(12, packet.readInt(), message);
        player.appendStat(13, packet.readInt(), message);
        packet.writeText(message.toString());

        readMessageText(packet, 3);

        // Thay đổi trạng thái hiện tại
        setCurrent(11011, packet);
    }


    public static Packet buildRequest11012(final long characterID){
        final Packet p = new Packet(11012);
        p.writeLong(characterID);
        return p;
    }

    private static void handleReply11012(final Packet packet){
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11012, packet);
    }

    public static Packet buildRequest11013(final long characterID){
        final Packet p = new Packet(11013);
        p.writeLong(characterID);
        return p;
    }

    /**
     * Same pattern as the other replies: a negative byte shows the error string under text 14, and
     * anything else passes the whole packet to setCurrent with the request code.
     */
    private static void handleReply11013(final Packet packet){
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(11013, packet);
    }


    public static Packet buildRequest15502(final short skillID){
        final Packet p = new Packet(15502);
        p.writeShort(skillID);
        return p;
    }

    private static void handleReply15502(final Packet packet){
        final byte status = packet.readByte();
        if(status<0){
            Dialog2.openDialog(Strings.getText(14), packet.readString(), true);
            return;
        }
        setCurrent(15502, packet);
    }


    public static Packet buildRequest15503(final short handleID, final byte i, final short skillAmount){
        final Packet p = new Packet(15503);
        p.writeShort(handleID);
        p.writeByte(i);
        p.writeShort(skillAmount);
        return p;
    }


    public static Packet buildRequest15504(final short skillID){
        final Packet p = new Packet(15504);
        p.writeShort(skillID);
        return p;
    }

    /**
     * This reply's status is an int rather than a byte, and errors use showMessageText without a
     * title. Success skips one field before setCurrent.
     */
    private static void handleReply15504(final Packet packet){
        final int status = packet.readInt();
        if(status < 0){
            Dialog2.showMessageText(packet.readString());
            return;
        }
        packet.skip();
        setCurrent(15504, packet);
    }

    public static Packet buildRequest15507(final int i, final short boostID){
        final Packet p = new Packet(15507);
        p.writeInt(i);
        p.writeShort(boostID);
        return p;
    }

    private static void handleReply15507(final Packet packet){
        final byte status = packet.readByte();
        if(status<0){
            // Replies 15507, 15508 and 15510 report errors through showMessageText instead of a
            // titled dialog.
            Dialog2.showMessageText(packet.readString());
            return;
        }
        setCurrent(15507, packet);
    }

    public static Packet buildEquipRequest(final short handleID, final Hero targetSummon, final boolean onform){
        // Handles for which Rules.isRange21000 is true add a true flag and the three hero stats;
        // other handles send false with nothing after it.
        final boolean customData = Rules.isRange21000(handleID);

        final Packet packet = new Packet(15505);
        packet.writeShort(handleID);
        packet.writeShort(targetSummon.heroId);
        packet.writeBoolean(onform);

        packet.writeBoolean(customData);
        if(customData){
            packet.writeInt(targetSummon.statA);
            packet.writeInt(targetSummon.statB);
            packet.writeInt(targetSummon.statC);
        }

        return packet;
    }

    private static void handleEquipUpdate(final Packet packet)
    {
        // Updates about the player itself or an unknown character are dropped before the hero id
        // is read. State 2 builds a hero from the packet and adds it; every other state removes
        // the child found by that id. Only state 2 reads further fields.
        final int targetId = packet.readInt();
        if(targetId == Game.getPlayerId())
            return;
        final Unit character = Game.getCharacter(targetId);
        if(character == null)
            return;

        final int heroId = packet.readInt();
        final byte state = packet.readByte();

        switch(state){
            case 2:
                final Hero newHero = new Hero();
                newHero.heroId = (short)heroId;
                Hero.readHero(packet, newHero);
                newHero.setPayload(newHero.getPayload(false));
                character.addHero(newHero);
                break;

            default:
                character.removeChild(character.findChild(heroId));
        }
    }

    public static Packet buildRequest15506(){
        return new Packet(15506);
    }

    private static void handleRequestReply15506(final Packet packet){
        // The expired mercenaries are read first, so setCurrent receives the packet positioned
        // after that list.
        handleExpiredMercenaries(packet);
        setCurrent(15506, packet);
    }

    // Bỏ các dung binh đã hết thời gian thuê
    private static void handleExpiredMercenaries(final Packet packet){
        final Unit player = Game.player;
        // Each entry's boolean, handle and name are read even when there is no player or no
        // matching child, which keeps the packet aligned for the next entry and for the caller.
        final byte count=packet.readByte();

        for(int i=0; i<count; i++){
            packet.readBoolean();
            final short handleId=packet.readShort();
            final String mercName=packet.readString();
            Unit child;
            if(player != null && (child=player.findChild(handleId))!= null){
                player.removeChild(child);
                ChatLog.addNotice(Formatter.fillPlaceholder("Th\u1eddi gian thu\u00ea dung binh <%U> \u0111\u00e3 h\u1ebft!", mercName));
            }
        }
    }


    public static Packet buildRequest15508(final short buffID, final boolean togle, final byte category){
        final Packet p = new Packet(15508);
        p.writeShort(buffID);
        p.writeBoolean(togle);
        p.writeByte(category);
        return p;
    }

    private static void handleReply15508(final Packet packet){
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.showMessageText(packet.readString());
            return;
        }
        setCurrent(15508, packet);
    }

    public static Packet buildRequest15510(final short buff_id){
        final Packet p = new Packet(15510);
        p.writeShort(buff_id);
        return p;
    }

    private static void handleReply15510(final Packet packet){
        final byte state = packet.readByte();
        if(state<0){
            Dialog2.showMessageText(packet.readString());
            return;
        }
        setCurrent(15510, packet);
    }

}

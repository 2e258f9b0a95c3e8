/*
 * Client-side glue that turns menu choices, stall actions and skill-shop requests into request
 * packets, waits for the server's reply and updates local player state and screens from it. Most
 * actions follow one pattern: build a request with PacketFactory, call sendAndWait, then
 * readReply, and return false or null if either step fails, so a failed exchange leaves local
 * state as it was. handleCommand sends numeric NPC command codes first to fixed handlers and then
 * to range lookups in GameTables, and opens a shop for any code left over. Static fields hold
 * shared session state such as the current player, the actor table that filterUnits scans, and
 * bonusB, which records the last code routed to a panel.
 */
package game2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Game {
    public static int[] cachedInts;

    private static int pendingCount;

    private static int[] pendingIds;

    public static Border connection;

    public static int count;

    public static int serverIndex;

    public static String lastMessage;

    public static int counter2;

    public static int clickCount;

    public static long frameTime;

    public static boolean active;

    private static String marriageCost;

    public static short bonusA;

    /**
     * Set to the command or skill-shop code just before a hire, task, account or skill panel
     * opens, so it holds the last code routed to one of those panels.
     */
    public static short bonusB;

    public static int cachedTotal;

    public static int counter3;

    public static byte flag;

    public static Vector itemList;

    /**
     * The local player; most methods read it directly, and several return early when it is null.
     */
    public static Player2 player;

    /**
     * filterUnits reads only the values of this table, never its keys.
     */
    public static Hashtable actorTable;

    public static long lastUpdateTime;

    public static Vector pendingList;

    private static byte defaultTier;

    public static int counter;

    /**
     * Read by learnSkill as a one-shot switch: once the low-health hint has been shown it is
     * cleared, so the hint does not repeat until something sets it again.
     */
    private static boolean initialized;

    /**
     * Resets the bag, asks the server for the stall contents and, when a reply arrives, rebuilds
     * the bag from the decoded items; returns true only on that path.
     */
    public static boolean openStall(Player2 p) {
        if (p != null && p.bag != null) {
            p.bag.reset();
            Packet p2 = PacketFactory.newStallOpenRequest();
            if (!PacketFactory.sendAndWait(p2)) {
                return false;
            }
            p2 = PacketFactory.readReply();
            if (p2 == null) {
                return false;
            }
            // The first reply byte is the item count. A count of zero opens the access prompt only
            // when the partner check also fails; with a valid partner the loop below runs zero
            // times and the bag becomes empty.
            byte num = p2.readByte();
            if (num == 0 && !isValidPartner(p)) {
                String s = GameUtil.format("B\u1ea1n kh\u00f4ng ph\u1ea3i %U, kh\u00f4ng th\u1ec3 m\u1edf kho %U. C\u00f3 m\u1edf \u0111\u1eb7c quy\u1ec1n %U kh\u00f4ng?",
                        new String[] { "VIP", "VIP", "VIP" });
                // The renewal wording replaces the default prompt only when the player's level is
                // above zero and isEffectExpired reports the effect as lapsed.
                if (p.getVipLevel() > 0 && isEffectExpired(p)) {
                    s = GameUtil.format(
                            "\u0110\u1eb7c quy\u1ec1n %U c\u1ee7a b\u1ea1n \u0111\u00e3 qu\u00e1 h\u1ea1n, duy tr\u00ec xong c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c h\u01b0\u1edfng quy\u1ec1n %U! C\u00f3 duy tr\u00ec %U kh\u00f4ng?",
                            new String[] { "VIP", "VIP", "VIP" });
                }
                byte b = ScreenBuilder.askWithType(Strings.getText(15), s, 3);
                // A response of 20 ends the flow here with no further action, as it does in
                // handleCommand.
                if (b == 20) {
                    return false;
                }
                ScreenBuilder.removeAll();
                // The item for showVipInfo comes from bag slot 17; if that slot is empty the
                // method stops. Every path in this branch returns false, because the stall was not
                // opened.
                Item2 item = p.bag.getItemAt(17);
                if (item == null) {
                    return false;
                }
                Character.showVipInfo(item, null);
                return false;
            }
            Vector v = new Vector();
            // Items are decoded in reply order, one for each counted entry, and replace the bag's
            // contents as a whole.
            for (int i = 0; i < num; i++) {
                v.addElement(Item2.decodeNew(p2));
            }
            p.bag.setItems(v);
            return true;
        }
        return false;
    }

    /**
     * Sends a place request for the item's useType slot and, once a reply arrives, mirrors the
     * change locally: mode 0 clears that slot and mode 1 adds the item to the bag.
     */
    public static boolean stallPlaceItem(Player2 p, Item2 i, int mode) {
        if (p == null || p.bag == null || i == null) {
            return false;
        }
        // Protected items are refused with an error before any packet is built.
        if (i.isProtected()) {
            ScreenBuilder.createError("Kh\u00f4ng th\u1ec3 d\u00f9ng v\u1eadt ph\u1ea9m trong b\u00e0y b\u00e1n!");
            return false;
        }
        // Modes other than 0 and 1 are rejected here, so nothing is sent for them.
        if (mode != 0 && mode != 1) {
            return false;
        }
        Packet p2 = PacketFactory.newStallPlaceRequest(mode, i.useType);
        if (!PacketFactory.sendAndWait(p2)) {
            return false;
        }
        // The reply body is not read; receiving any reply counts as success.
        p2 = PacketFactory.readReply();
        if (p2 == null) {
            return false;
        }
        switch (mode) {
            case 0:
                Inventory inv = p.bag;
                // The slot is cleared only when hasSlot accepts the useType and isEmpty accepts
                // the item's index. Otherwise the bag is left alone, but the method still returns
                // true.
                if (i != null && inv.hasSlot((int) i.useType) && inv.isEmpty((short) inv.indexOf(i))) {
                    inv.slots[i.useType] = null;
                }
                break;
            case 1:
                p.bag.addItem(i);
                break;
        }
        return true;
    }

    /**
     * Counterpart of stallPlaceItem: the same checks and request flow, except that mode 1 removes
     * the item from the bag and mode 0 tests hasItem instead of hasSlot.
     */
    public static boolean stallTakeItem(Player2 p, Item2 i, int mode) {
        if (p == null || p.bag == null || i == null) {
            return false;
        }
        if (i.isProtected()) {
            ScreenBuilder.createError("Kh\u00f4ng th\u1ec3 d\u00f9ng v\u1eadt ph\u1ea9m trong b\u00e0y b\u00e1n!");
            return false;
        }
        if (mode != 0 && mode != 1) {
            return false;
        }
        Packet p2 = PacketFactory.newStallTakeRequest(mode, i.useType);
        if (!PacketFactory.sendAndWait(p2)) {
            return false;
        }
        // As in stallPlaceItem, only the arrival of a reply matters; nothing in it is read.
        p2 = PacketFactory.readReply();
        if (p2 == null) {
            return false;
        }
        switch (mode) {
            case 0:
                Inventory inv = p.bag;
                if (i != null && inv.hasItem((int) i.useType) && inv.isEmpty((short) inv.indexOf(i))) {
                    inv.slots[i.useType] = null;
                }
                break;
            case 1:
                p.bag.removeItem(i);
                break;
        }
        return true;
    }

    /**
     * Sets titleLevel from two stats and, during a battle that is not in preparation, shows or
     * hides the unit's name tag.
     */
    private static void updateAttackMode(Player2 w) {
        if (w == null) {
            return;
        }
        // If stat 106 is 9, titleLevel copies stat 29; if it is 10 or more, titleLevel is fixed at
        // 1.
        if (w.getStat(106) < 10) {
            w.titleLevel = w.getStat(29);
        } else {
            w.titleLevel = 1;
        }
        if (MainCanvas.battle != null && !MainCanvas.battle.isPreparing() && w.nameTag != null) {
            boolean show = true;
            // The tag is hidden for units with condition 1 or in a party. refreshPlayers calls
            // this only for units whose isInParty is true, so in those calls the tag always ends
            // up hidden.
            if (w.hasCondition(1) || w.isInParty()) {
                show = false;
            }
            w.nameTag.setVisible(show);
        }
    }

    /**
     * Reapplies the buff-98 bonuses and name-tag state to the player, its partner, each troop and
     * each troop's partner, then empties the player's bag and refreshes the player.
     */
    public static void refreshPlayers(boolean clear, boolean full) {
        Player2 pl = Game.player;
        if (pl == null) {
            return;
        }
        // When full is true the buff-98 bonus step is skipped; the tag updates and the bag reset
        // still run.
        boolean hasTongjinBuff = full;
        Player2 p = Game.player;
        if (p != null) {
            if (!hasTongjinBuff) {
                // The same buff count feeds two applyPercentBonus calls that differ only in their
                // second and last arguments.
                int count9 = p.countBuff(98, false);
                if (count9 > 0) {
                    GameTables.applyPercentBonus(p, 2, count9, true, 29);
                    GameTables.applyPercentBonus(p, 3, count9, true, 30);
                }
            }
            if (p.isInParty()) {
                updateAttackMode(p);
            }
            Player2 partner = (Player2) p.getPartner();
            if (partner != null && partner.isInParty()) {
                updateAttackMode(partner);
            }

            Unit[] troops = p.getTroops();
            if (troops != null) {
                for (int i = 0; i < troops.length; i++) {
                    // Each troop entry is cast to Companion, so a troop of any other Unit type
                    // would throw ClassCastException.
                    Companion w = (Companion) troops[i];
                    if (w != null) {
                        if (w.isInParty()) {
                            updateAttackMode(w);
                        }

                        Player2 pw = (Companion) w.getPartner();
                        if (pw != null && pw.isInParty()) {
                            updateAttackMode(pw);
                        }
                    }
                }
            }
        }
        // pl and p both refer to Game.player, so the bag reset here is the player's own.
        Inventory inv = pl.bag;
        if (inv != null) {
            inv.clearAll();
            int slotMode = 0;
            if (slotMode != 0) {
                inv.removeSlot(-10, (byte) 2);
            } else {
                inv.removeSlot(-1, (byte) 1);
            }
            pl.refreshAll();
        }
    }

    /**
     * Codes with a fixed handler run first. handled starts true and is cleared only by the final
     * else or by a cancelled country form, and in those cases the code falls through to the range
     * lookups below.
     */
    public static void handleCommand(short code, QuestNpc npc) {
        boolean handled = true;
        // Codes 10033 and 10034 join arena types 1 and 2.
        if (code == 10033) {
            ArenaMatch.joinArena((byte) 1, true);

        } else if (code == 10034) {
            ArenaMatch.joinArena((byte) 2, true);

        } else if (code == 10002) {
            PromptForm dlg = null;
            // If a reply comes back, the first string read from it becomes the new nation's name.
            dlg = PromptForm.createCountryForm("T\u1ea1o qu\u1ed1c gia ", "");
            Packet reply = PromptForm.awaitSession(dlg);
            if (reply != null) {
                String countryName = reply.readString();
                Nation.createNation(countryName);

            } else {
                // no reply: the code is handled by the generic lookups below
                handled = false;
            }

        } else if (code == 10001) {
            if (player != null) {
                // The confirmation shows the repair cost that describeItem returns for slot -1,
                // followed by the name of currency 13, colored 16711680, which is 0xFF0000.
                byte response = ScreenBuilder.ask(
                        "S\u1eeda trang b\u1ecb",
                        GameUtil.format(
                                "S\u1eeda m\u1ecdi trang b\u1ecb tr\u00ean ng\u01b0\u1eddi c\u1ea7n %U, s\u1eeda kh\u00f4ng?",
                                ColorText.colorize(
                                        new StringBuffer().append(Inventory.describeItem(player, (short) -1, true))
                                                .append(Unit.getCurrencyName(13)).toString(),
                                        16711680)));
                if (response == 20) {
                    return;
                }
                // Request 12019 carries -1 as the slot. The reply's int becomes attribute 13, and
                // describeItem is called again with false after the update.
                Packet p = new Packet(12019);
                p.writeShort((short) -1);
                if (!PacketFactory.sendAndWait(p)) {
                    return;
                }
                p = PacketFactory.readReply();
                if (p == null) {
                    return;
                }

                int xv = p.readInt();
                player.setAttribute(13, xv, null);
                Inventory.describeItem(player, (short) -1, false);
                ScreenBuilder.showOptions();
                ScreenBuilder.createError("S\u1eeda m\u1ecdi trangb\u1ecb th\u00e0nh c\u00f4ng!");

            }
        } else if (code == 10007) {
            // The password form opens only after a session check passes.
            if (!SessionCheck.verifySession()) {
                return;
            }
            PromptForm.createInputForm("L\u1ea5y m\u1eadt m\u00e3 ");

        } else if (code == 10004) {
            // Requests the scene from getSceneId and does not read a reply.
            PacketFactory.sendAndWait(PacketFactory.newSceneRequest(getSceneId()));

        } else if (code == 10005) {
            ScreenBuilder.openServiceMenu();

        } else if (code == 10006) {
            Quest2.offerOfflineQuests(npc);

        } else if (code == 10037) {
            // Codes 10037, 10008, 10009 and 10010 open storage types 4, 0, 1 and 2 for the player.
            ScreenBuilder.openStorage((byte) 4, Game.player);

        } else if (code == 10008) {
            ScreenBuilder.openStorage((byte) 0, Game.player);

        } else if (code == 10009) {
            ScreenBuilder.openStorage((byte) 1, Game.player);

        } else if (code == 10010) {
            ScreenBuilder.openStorage((byte) 2, Game.player);

        } else if (code == 10011) {
            // Codes 10011 and 10013 send battle requests with true and false.
            Battle.sendBattleRequest(true);

        } else if (code == 10012) {
            Nation.openTreaties();

        } else if (code == 10013) {
            Battle.sendBattleRequest(false);

        } else if (code == 10014) {
            ScreenBuilder.openScreen();

        } else if (code == 10015) {
            ScreenBuilder.openMovePanel();

        } else if (code == 10016) {
            Nation.openAlliances();

        } else if (code == 10003) {
            ScreenBuilder.openCountryDetail(new Nation(-1), (byte) 2);

        } else if (code == 10017) {
            // Builds a two-choice dialog whose responses are 1 and -1, with the marriage cost
            // inserted into the rules text. Type 29 routes the choice to ActionHandler.
            ScreenBuilder.removeAll();
            Vector list = new Vector();
            Vector responses = new Vector();
            StringUtil.addChoice(list, "Y\u00eau c\u1ea7u k\u1ebft h\u00f4n ", responses, 1);
            StringUtil.addChoice(list, Strings.getText(4), responses, -1);

            ScreenBuilder.openCandidateDialog(
                    GameUtil.format(
                            "/c00FF00Y\u00eau c\u1ea7u k\u1ebft h\u00f4n /p\n1.T\u1ed5 \u0111\u1ed9i 2 ng\u01b0\u1eddi v\u1edbi \u0111\u1ed1i t\u01b0\u1ee3ng k\u1ebft h\u00f4n c\u00f3 th\u1ec3 y\u00eau c\u1ea7u k\u1ebft h\u00f4n.\n2. Hai b\u00ean k\u1ebft h\u00f4n c\u1ea7n tr\u00ean 35, v\u00e0 \u0111\u1ec1u ch\u01b0a k\u1ebft h\u00f4n.\n3.Hai b\u00ean k\u00eat h\u00f4n c\u1ea7n n\u1ed9p: %U",
                            getMarriageCost()),
                    StringUtil.toArray(list), responses, ActionHandler.getInstance(),
                    (byte) 29, null);

        } else if (code == 10018) {
            if (SessionCheck.verifySession() && player != null) {
                // A negative spouseId is the unmarried case; zero counts as married.
                if (player.spouseId < 0) {
                    ScreenBuilder.createError("Mi ch\u01b0a k\u1ebft h\u00f4n!");
                } else {
                    ScreenBuilder.removeAll();
                    byte response = ScreenBuilder.askWithType(
                            "Ly h\u00f4n",
                            GameUtil.format("Mi \u0111\u1ed3ng \u00fd h\u1ee7y quan h\u1ec7 phu th\u00ea v\u1edbi /c00FF00%U/p?\nSau khi h\u1ee7y h\u00f4n nh\u00e2n s\u1ebd m\u1ea5t \u0111i hi\u1ec7u \u1ee9ng : \n1.Phu th\u00ea \u0111\u1ed3ng th\u1eddi online s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c exp x /cFFFF001.1/p (G\u1ed3m exp nhi\u1ec7m v\u1ee5).\n2.Gi\u1eef phu th\u00ea /cFFFF00d\u1ecbch chuy\u1ec3n/p kh\u00f4ng c\u1ea7n d\u00f9ng \u0111\u00e1 d\u1ecbch chuy\u1ec3n.",
                                    player.spouseName),
                            6);
                    if (response == 20) {
                        return;
                    }
                    // The success message appears only after the divorce request's reply wait
                    // succeeds; the reply body is not read.
                    if (!PacketFactory.sendAndWait(PacketFactory.newDivorceRequest())) {
                        return;
                    }

                    ScreenBuilder.createError("Ly h\u00f4n th\u00e0nh c\u00f4ng!");

                }
            }
        } else if (code == 10019) {
            PacketFactory.sendAndWait(PacketFactory.newServiceRequest());

        } else if (code == 10031) {
            Character.refreshSkills();

        } else if (code == 10032) {
            ScreenBuilder.showMarket();

        } else if (code == 10035) {
            // Codes 10035, 10036 and 10038 call updateQuiz with false/false, true/false and
            // false/true.
            Character.updateQuiz(false, false);

        } else if (code == 10036) {
            Character.updateQuiz(true, false);

        } else if (code == 10038) {
            Character.updateQuiz(false, true);

        } else if (code == 10039) {
            Nation.sendRelease();

        } else if (code > 10039 && code < 10040) {
            ScreenBuilder.createError("Phi\u00ean b\u1ea3n hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng h\u1ed7 tr\u1ee3 ch\u1ee9c n\u0103ng n\u00e0y, h\u00e3y v\u00e0o giao di\u1ec7n ti\u00eau \u0111\u1ec1 ch\u1ecdn /c00ff00'Update'/p \u0111\u1ec3 update phi\u00ean b\u1ea3n!");

        } else if (code >= 11201 && code <= 11500) {
            // Codes 11201 to 11500 go to ActionHandler with flag 131072 (1 << 17) set for the call
            // and cleared after it returns.
            setFlag(true, 131072);
            ActionHandler.handleCommand((ScreenBuilder) null, code, (Unit) null);
            setFlag(false, 131072);

        } else {
            handled = false;
        }
        if (handled) {
            return;
        }

        // The range checks run in this order, so a code that falls in more than one range takes
        // the first match, and each match stores the code in bonusB. A code that matches none
        // opens the shop for that code.
        if (GameTables.isRange20001(code)) {
            bonusB = code;
            ScreenBuilder.openHire(player, (byte) 0);

        } else if (GameTables.isRange10050(code)) {
            bonusB = code;
            ScreenBuilder.openTask((byte) 0);

        } else if (GameTables.isRange10040(code)) {
            bonusB = code;
            ScreenBuilder.openTask((byte) 1);

        } else if (GameTables.isRange10020(code)) {
            bonusB = code;
            ScreenBuilder.openTask((byte) 2);

        } else if (GameTables.isRange10901(code)) {
            bonusB = code;
            ScreenBuilder.openTask((byte) 3);

        } else if (GameTables.isRange10911(code)) {
            bonusB = code;
            ScreenBuilder.openTask((byte) 4);

        } else if (GameTables.isRange11001(code)) {
            bonusB = code;
            Account.requestInfo(code);

        } else {
            ShopItem.openShop(code);

        }
    }

    /**
     * Loads the skill shop for a code and opens its panel. Tier 1 shops need the player to have a
     * partner, and Game.player is dereferenced here without a null check.
     */
    public final static void learnSkill(short code) {
        byte tier = GameTables.levelBand(code);
        Object[] result = null;
        if (tier == 1 && Game.player.getPartner() == null) {
            ScreenBuilder.createError("H\u00e3y trang b\u1ecb tr\u00e2n th\u00fa r\u1ed3i t\u1edbi ti\u1ec7m k\u0129 n\u0103ng tr\u00e2n th\u00fa!");
            return;
        }

        result = getSkillData(code);
        if (result == null) {
            return;
        }

        Vector skills = (Vector) result[0];
        Hashtable levels = (Hashtable) result[1];
        bonusB = code;

        ScreenBuilder.openPanel(code, skills, levels);

        boolean poor = false;
        if (tier == 0) {
            Unit p = Game.player;
            // For tier 0 the hint appears when health is 8 or less and initialized is true, and
            // clearing initialized afterwards keeps it from showing a second time.
            poor = p != null && p.getHealth() <= 8 && initialized;
        }

        if (poor) {
            ScreenBuilder.createError("B\u1ea1n c\u00f3 th\u1ec3 h\u1ecdc skill \u0111\u1ec3 n\u00e2ng cao s\u1ee9c chi\u1ebfn \u0111\u1ea5u c\u1ee7a nh\u00e2n v\u1eadt!");
            initialized = false;
        }
    }

    /**
     * Returns a two-element array: a Vector of Skill objects in reply order and a Hashtable
     * mapping each skillId (Integer) to its level byte (Integer). Returns null on send failure, no
     * reply, a mismatched code or an empty or refused list.
     */
    public static Object[] getSkillData(int executableId) {
        Packet reply = null;

        Packet p = PacketFactory.newSkillShopRequest((short) executableId);
        if (!PacketFactory.sendAndWait(p)) {
            return null;
        }

        reply = PacketFactory.readReply();
        if (reply == null) {
            return null;
        }

        // The reply must echo the requested shop code; otherwise the data belongs to another shop
        // and is dropped with an error.
        short code = reply.readShort();
        if (code != executableId) {
            ScreenBuilder.createError("ID ti\u1ec7m k\u0129 n\u0103ng kh\u00f4ng ph\u00f9 h\u1ee3p ");
            return null;
        }
        // A negative count means the reply carries a message string, which is shown as info; a
        // count of zero gives an error instead.
        byte count = reply.readByte();
        if (count < 0) {
            ScreenBuilder.createInfo(reply.readString());
            return null;
        }
        if (count == 0) {
            ScreenBuilder.createError("S\u1edf k\u0129 n\u0103ng kh\u00f4ng c\u00f3 k\u0129 n\u0103ng c\u00f3 th\u1ec3 h\u1ecdc ");
            return null;
        }

        // The shop mode byte is stored globally before the list is parsed, so it is updated even
        // when the method returns the data to the caller.
        MainCanvas.skillShopMode = reply.readByte();

        Vector vSkills = new Vector();
        Hashtable htLevels = new Hashtable();

        // Each entry is a full skill followed by one level byte. If two entries share a skillId,
        // both stay in the Vector but the later level overwrites the earlier one in the Hashtable.
        for (int i = 0; i < count; i++) {
            Skill pk = Skill.readFull(reply);
            vSkills.addElement(pk);

            byte level = reply.readByte();
            htLevels.put(new Integer(pk.skillId), new Integer(level));
        }

        return new Object[] { vSkills, htLevels };
    }

    /**
     * Collects units from actorTable that match a filter: 1 rank one, 2 in a group, 3 high rank, 4
     * flag 32768, 5 none of 1 to 3, 6 in the player's group, and any other value every unit. Null
     * entries are skipped.
     */
    public static Vector filterUnits(int filter) {
        Vector out = new Vector();
        Enumeration e = actorTable.elements();
        while (e.hasMoreElements()) {
            Unit x = null;
            x = (Unit) e.nextElement();
            if (x == null) {
                continue;
            }
            boolean add = false;
            switch (filter) {
                case 1: {
                    if (x.isRankOne()) {
                        add = true;
                    }
                    break;
                }
                case 2: {
                    if (x.isInGroup()) {
                        add = true;
                    }
                    break;
                }
                case 3: {
                    if (x.isHighRank()) {
                        add = true;
                    }
                    break;
                }
                case 4: {
                    if (x.hasFlag(32768)) {
                        add = true;
                    }
                    break;
                }
                case 5: {
                    // Filter 5 is the exact complement of filters 1, 2 and 3 combined.
                    if (!x.isInGroup() && !x.isRankOne() && !x.isHighRank()) {
                        add = true;
                    }
                    break;
                }
                case 6: {
                    // Filter 6 matches only while the player is in a group, keeping units with the
                    // same group id. Its result keeps table order and is not reordered below.
                    if (Game.player.isInGroup()) {
                        if (Game.player.getGroupId() == x.getGroupId()) {
                            add = true;
                        }
                    }
                    break;
                }
                default: {
                    add = true;
                    break;
                }
            }
            if (add) {
                out.addElement(x);
            }
        }
        if (filter != 6) {
            // shuffle, then order by level and move flagged units to the end
            Vector temp = new Vector();
            // Runs once per collected unit. Each pass picks a random index in 0..size-1 of what
            // remains and moves that unit to temp unless StringUtil.hasEntry reports the index.
            for (int i = out.size() - 1; i >= 0; i--) {
                int dest = out.size() - 1;
                if (dest >= 0) {
                    int index = StringUtil.randomIndex(0, dest);
                    if (!StringUtil.hasEntry(index, out)) {
                        temp.addElement(out.elementAt(index));
                        out.removeElementAt(index);
                    }
                }
            }
            // Both passes below are stable, so units with equal level and flag keep their shuffled
            // order.
            temp = sortByPriority(temp);
            temp = sortByFlag(temp);
            out = temp;
        }
        return out;
    }

    /**
     * Insertion sort by descending getVipLevel. A unit goes before the first placed unit with a
     * strictly lower level, so equal levels keep their input order: levels 2a, 5, 2b become 5, 2a,
     * 2b.
     */
    private final static Vector sortByPriority(Vector src) {
        Vector out = new Vector(src.size());
        for (int i = 0; i < src.size(); i++) {
            Unit current = (Unit) src.elementAt(i);
            int j = 0;
            for (; j < out.size(); j++) {
                Unit next = (Unit) out.elementAt(j);
                if (current.getVipLevel() > next.getVipLevel()) {
                    out.insertElementAt(current, j);
                    break;
                }
            }
            if (j == out.size()) {
                out.addElement(current);
            }
        }
        return out;
    }

    /**
     * Stable partition that moves units with flag 2097152 (1 << 21) after all others. Null entries
     * are dropped, and a null or empty Vector is returned as it is.
     */
    private final static Vector sortByFlag(Vector src) {
        if (src == null) {
            return src;
        }
        if (src.size() <= 0) {
            return src;
        }
        Vector out = new Vector();
        Vector common = new Vector();
        Vector flagged = new Vector();
        for (int i = 0; i < src.size(); i++) {
            Unit m = null;
            m = (Unit) src.elementAt(i);
            if (m == null) {
                continue;
            }
            if (!m.hasFlag(2097152)) {
                common.addElement(m);
            } else {
                flagged.addElement(m);
            }
        }
        for (int i = 0; i < common.size(); i++) {
            Unit m = null;
            m = (Unit) common.elementAt(i);
            if (m != null) {
                out.addElement(m);
            }
        }
        for (int i = 0; i < flagged.size(); i++) {
            Unit m = null;
            m = (Unit) flagged.elementAt(i);
            if (m != null) {
                out.addElement(m);
            }
        }
        return out;
    }

    /**
     * Collects the distinct upgrade levels above zero whose shape getShape does not yet have and
     * sends them in one raw packet, one byte per level.
     */
    public static void requestItems(Vector items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        Hashtable ht = new Hashtable();
        for (int i = 0; i < items.size(); i++) {
            Item2 item = (Item2) items.elementAt(i);
            if (item == null) {
                continue;
            }
            int sid = item.getUpgradeLevel();
            if (sid > 0 && getShape(sid) == null) {
                // The Hashtable serves as a set, so each level is sent once; byte order follows
                // the table's enumeration, not the item list.
                Integer k = new Integer(sid);
                ht.put(k, k);
            }
        }
        if (ht.size() <= 0) {
            return;
        }
        byte[] buffer = new byte[ht.size()];
        int index = 0;
        for (Enumeration e = ht.elements(); e.hasMoreElements();) {
            buffer[index++] = ((Integer) e.nextElement()).byteValue();
        }
        PacketFactory.send(PacketFactory.rawPacket(buffer));
        // lastSyncTime is reset to 0 after the request is sent.
        PacketFactory.lastSyncTime = 0;
    }

    /**
     * With send true, type 1 sends its client-type packet, waits and returns before any local
     * change, and type 3 sends, waits and then continues to the local step. Other types build the
     * packet but do not send it.
     */
    public static void changeScreen(byte type, boolean send) {
        Packet p = null;
        if (send) {
            p = PacketFactory.newClientType(type);
            switch (type) {
                case 1: {
                    PacketFactory.sendAndWait(p);
                    return;
                }
                case 3: {
                    PacketFactory.sendAndWait(p);
                    break;
                }
            }
        }
        // Types 1 and 4 reload the character; type 1 reaches this only when send is false. Types 3
        // and 5 clear all screens, close the HTTP link and queue event 5.
        switch (type) {
            case 1:
            case 4:
                ActionHandler.loadCharacter();
                break;
            case 3:
            case 5:
                ScreenBuilder.removeAll();
                PacketFactory.closeHttp();
                queueEvent(5);
                break;
        }
    }

    /**
     * Sends cmd as a chat message and returns true whenever a reply arrives, whatever its boolean
     * says; that boolean only decides whether the success dialog is shown.
     */
    public static boolean performAction(String cmd) {
        Packet p = PacketFactory.newChatMessage(cmd);
        if (!PacketFactory.sendAndWait(p)) {
            return false;
        }
        p = PacketFactory.readReply();
        if (p == null) {
            return false;
        }
        boolean done = p.readBoolean();
        if (done) {
            ScreenBuilder.createError("Thao t\u00e1c th\u00e0nh c\u00f4ng, h\u00e3y v\u00e0o h\u00f2m th\u01b0 nh\u1eadn th\u01b0\u1edfng!");
        }
        return true;
    }

}

/*
 * Quest3 holds one quest definition, decoded from a binary record. It answers questions about that
 * quest for a player, builds the display text for it, and carries out the menu actions that talk
 * to the server. fromBytes wraps readFrom, which fills the fields in a fixed order, and the bits
 * in flags decide which optional blocks the record contains. The flag tests, requirement checks
 * and text builders then read those fields. handleMenuAction sends packets through PacketFactory,
 * updates the Player2 and AccountManager state, and runs runStartActions or runEndActions. The
 * static fields (currentQuestId and the temp values) are shared by all instances, and clears
 * resets them.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Instance fields fall into three groups: the identity and text fields, the reward counts shown by
 * buildDetail, and the action and target fields that drive runStartActions and runEndActions.
 */
public class Quest3
{

    /**
     * Runs once when the class loads. It registers the class with Static.regClass under the number
     * 51 and then calls cinitclone, which does nothing.
     */
    static
    {
        Static.regClass(51);
        cinitclone();
    }

    /**
     * Only the id is set here. Every other field keeps its zero or null default until readFrom, or
     * a caller such as sendOfflineList (which fills only name, title and contribution), writes it.
     */
    public Quest3(short id)
    {
        rewards = null;
        selectableItems = null;
        prerequisites = null;
        objectives = null;
        coordinates = null;
        this.id = id;
    }

    /**
     * FLAG_REPEATABLE is bit 21. readFrom fills only the low 16 bits of flags, so this bit can be
     * true only when other code writes flags directly.
     */
    public final boolean isRepeatable()
    {
        if ((flags & FLAG_REPEATABLE) > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isMain()
    {
        return (flags & FLAG_MAIN) > 0;
    }

    /**
     * A level-hidden quest carries an extra coordinates block in its record. It hides the tier
     * value in buildDetail, disables isAutoStart and the end-of-quest guide, and triggers a
     * MapItem.checkCost check before it is accepted.
     */
    public final boolean isLevelHidden()
    {
        return (flags & FLAG_LEVEL_HIDDEN) > 0;
    }

    /**
     * Private, and read only by isAvailableTo and by the search action in handleMenuAction.
     */
    private boolean isFactionOnly()
    {
        return (flags & FLAG_FACTION_ONLY) > 0;
    }

    public final boolean isTimed()
    {
        return (flags & FLAG_TIMED) != 0;
    }

    /**
     * The level-hidden bit overrides the auto-start bit. For example, flags 0x2000 gives true,
     * while 0x2040 (0x2000 plus FLAG_LEVEL_HIDDEN) gives false.
     */
    public final boolean isAutoStart()
    {
        return !isLevelHidden() && (flags & FLAG_AUTO_START) != 0;
    }

    /**
     * There are two exclusive paths. A faction-only quest is matched on faction against
     * quest2.level2 alone, and mapId is ignored. Any other quest is rejected for maps on which
     * isRange10000 or isRange20000 holds. After that, the class and faction rules apply only when
     * the map key satisfies isSmallId; otherwise the quest is available. A null quest2 is never
     * available.
     */
    public final boolean isAvailableTo(Quest2 quest2, int mapId)
    {
        if (quest2 == null)
        {
            return false;
        }
        if (isFactionOnly())
        {
            if (faction != quest2.level2)
            {
                return false;
            }
        } else
        {
            if (GameTables.isRange10000(mapId))
            {
                return false;
            }
            if (GameTables.isRange20000(mapId))
            {
                return false;
            }
            // For maps on which isRange30000 holds, the check uses AccountManager.noticeFlagA
            // instead of the map id. runStartActions makes the same substitution for the scene id.
            int mapKey = mapId;
            if (GameTables.isRange30000(mapId))
            {
                mapKey = AccountManager.noticeFlagA;
            }
            // Both tests require the key to be small, so an available quest needs requiredClass
            // equal to that key and a matching faction. For example, with a small key of 5,
            // requiredClass must be 5.
            if (GameTables.isSmallId(mapKey) && requiredClass != mapKey)
            {
                return false;
            }
            if (GameTables.isSmallId(mapKey) && faction != quest2.level2)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Any exception thrown while parsing, including end of stream on a truncated record, produces
     * null instead of a partial quest. Both streams are closed in the finally block whether
     * parsing succeeds or not.
     */
    public static Quest3 fromBytes(byte data[])
    {
        if (data == null)
        {
            return null;
        }
        ByteArrayInputStream bais;
        bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            return readFrom(dis);
        } catch (Exception ex)
        {
            return null;
        } finally
        {
            Util.close(bais);
            Util.close(dis);
        }
    }

    /**
     * A blank template, or no current player, returns the input unchanged. Otherwise {1} becomes
     * the player's name, and {2} to {6} each become one of two fixed labels chosen by whether
     * getSide() is 0. readFrom calls this at parse time, so the stored text is bound to whichever
     * player is current at that moment.
     */
    public static String fillPlaceholders(String template)
    {
        if (Util.isBlank(template))
        {
            return template;
        }
        MapItem player = AccountManager.currentPlayer;
        if (player == null)
        {
            return template;
        }
        template = GameUtil.fillPlaceholder(template, "{1}", player.getName(), true);
        template = GameUtil.fillPlaceholder(template, "{2}", player.getSide() == 0 ? "\u0110\u1EA1i hi\u1EC7p" : "N\u1EEF hi\u1EC7p", true);
        template = GameUtil.fillPlaceholder(template, "{3}", player.getSide() == 0 ? "C\u00F4ng t\u1EED" : "C\u00F4 n\u01B0\u01A1ng", true);
        template = GameUtil.fillPlaceholder(template, "{4}", player.getSide() == 0 ? "Ca ca" : "T\u1EC9 t\u1EC9", true);
        template = GameUtil.fillPlaceholder(template, "{5}", player.getSide() == 0 ? "Ti\u1EC3u t\u1EED" : "Nha \u0111\u1EA7u", true);
        template = GameUtil.fillPlaceholder(template, "{6}", player.getSide() == 0 ? "V\u01B0\u01A1ng t\u1EED" : "C\u00F4ng ch\u00FAa", true);
        return template;
    }

    /**
     * Holding the quest is checked first. A quest the player already has therefore reports 0 or 1
     * even if its requirements no longer hold.
     */
    public final byte getStatus(Player2 player)
    {
        // 0: objectives done, 1: in progress, 2: can be accepted, 3: not available
        if (player.findQuest(id) != null)
        {
            if (objectivesDone(player))
            {
                return 0;
            } else
            {
                return 1;
            }
        }
        if (meetsRequirements(player))
        {
            return 2;
        } else
        {
            return 3;
        }
    }

    /**
     * Each reward count is added only when it is positive, and every part ends with two spaces.
     * For example, exp 500, coins 0 and silver 20 give the formatted exp part followed by the
     * silver label and "20  ". The coin amount comes from the caller, not from a field.
     */
    public final String buildDetail(boolean includeRewards, int coins)
    {
        StringBuffer buffer = new StringBuffer();
        // This local variable hides the rewardText field, so building the detail never changes the
        // parsed rewardText.
        String rewardText = "";
        if (exp > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("Exp %U", (new StringBuilder(String.valueOf(exp))).append("  ").toString())).toString();
        }
        if (coins > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append("KNB").append(coins).append("  ").toString();
        }
        // When the quest is level-hidden, a fixed placeholder label is printed instead of the tier
        // number.
        if (tier > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append("L\u00E1").append(isLevelHidden() ? "(Ch\u01B0a bi\u1EBFt)" : (new StringBuilder(String.valueOf(tier))).append("").toString()).append("  ").toString();
        }
        if (silver > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append("B\u1EA1c").append(silver).append("  ").toString();
        }
        if (contribution > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("C\u1ED1ng hi\u1EBFn %U", (new StringBuilder(String.valueOf(contribution))).append("  ").toString())).toString();
        }
        if (cityProsperity > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("\u0110\u1ED9 ph\u1ED3n vinh th\u00E0nh tr\u00ec %U", (new StringBuilder(String.valueOf(cityProsperity))).append("  ").toString())).toString();
        }
        if (cityMilitary > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("\u0110i\u1EC3m qu\u00E2n l\u1EF1c c\u1EE7a th\u00E0nh %U", (new StringBuilder(String.valueOf(cityMilitary))).append("  ").toString())).toString();
        }
        if (nationMilitary > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("\u0110i\u1EC3m qu\u00E2n l\u1EF1c qu\u1ED1c gia %U", (new StringBuilder(String.valueOf(nationMilitary))).append("  ").toString())).toString();
        }
        if (nationLand > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("\u0110\u1EA5t qu\u1ED1cgia %U", (new StringBuilder(String.valueOf(nationLand))).append("  ").toString())).toString();
        }
        // The bonus is appended in green (0xff00) directly after the prosperity value, inside the
        // same formatValue argument. It appears only when the bonus is positive.
        if (nationProsperity > 0)
        {
            String bonusLabel = "";
            if (nationProsperityBonus > 0)
            {
                bonusLabel = ColorText.colorize((new StringBuilder("+")).append(nationProsperityBonus).toString(), 0xff00);
            }
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("\u0110\u1ED9 ph\u1ED3n vinh qu\u1ED1c gia %U", (new StringBuilder(String.valueOf(nationProsperity))).append(bonusLabel).append("  ").toString())).toString();
        }
        if (nationPeople > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("D\u00E2n ch\u00FAng qu\u1ED1c gia %U", (new StringBuilder(String.valueOf(nationPeople))).append("  ").toString())).toString();
        }
        if (nationWood > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("G\u1ED7 qu\u1ED1c gia %U", (new StringBuilder(String.valueOf(nationWood))).append("  ").toString())).toString();
        }
        if (nationStone > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("\u0110\u00E1 qu\u1ED1c gia %U", (new StringBuilder(String.valueOf(nationStone))).append("  ").toString())).toString();
        }
        if (nationIron > 0)
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append(GameUtil.formatValue("S\u1EAFt qu\u1ED1c gia %U", (new StringBuilder(String.valueOf(nationIron))).append("  ").toString())).toString();
        }
        // A single newline separates the line of scalar rewards from the item descriptions that
        // follow it.
        if (!Util.isBlank(rewardText))
        {
            rewardText = (new StringBuilder(String.valueOf(rewardText))).append("\n").toString();
        }
        String itemText = (new StringBuilder(String.valueOf(rewardText))).append(GameItem.describeAll(rewards)).toString();
        // The yellow reward header is printed whenever the combined text is not blank. This holds
        // even when every scalar reward is zero but describeAll returns item text.
        if (!Util.isBlank(itemText))
        {
            buffer.append((new StringBuilder(String.valueOf(ColorText.colorize("Ph\u1EA7n th\u01B0\u1EDFng\uFF1A", 0xffff00)))).append(itemText).toString());
        }
        // Selectable items are listed only when the caller asks for them and the array exists.
        // buildInfo always asks for them.
        if (includeRewards && selectableItems != null)
        {
            buffer.append(ColorText.colorize("V\u1EADt ph\u1EA9m c\u00F3 th\u1EC3 ch\u1ECDn\uFF1A", 0xffff00));
            buffer.append("\n");
            buffer.append(GameItem.describeAll(selectableItems));
        }
        return buffer.toString();
    }

    /**
     * The title line is followed by the optional yellow note in parentheses (only when full is
     * true), then a blank line, the objectives, and finally buildDetail(true, 0). The info view
     * therefore never shows a coin amount but always shows the selectable items.
     */
    public String buildInfo(boolean full)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(title);
        buffer.append("\n");
        if (full && !Util.isBlank(note))
        {
            buffer.append((new StringBuilder("(")).append(ColorText.colorize(note, 0xffff00)).append(")").toString());
            buffer.append("\n");
        }
        buffer.append("\n");
        String objectivesText = joinObjectives(objectives);
        if (!Util.isBlank(objectivesText))
        {
            buffer.append((new StringBuilder(String.valueOf(ColorText.colorize("M\u1EE5c ti\u00EAu: ", 0xffff00)))).append(objectivesText).toString());
            buffer.append("\n");
        }
        buffer.append(buildDetail(true, 0));
        return buffer.toString();
    }

    /**
     * The note and the summary are alternatives. Because both pass through String.valueOf, a null
     * one is appended as the text null.
     */
    public final String buildSummary(boolean includeNote)
    {
        StringBuffer buffer = new StringBuffer();
        String objectivesText = joinObjectives(objectives);
        if (!Util.isBlank(objectivesText))
        {
            buffer.append((new StringBuilder(String.valueOf(ColorText.colorize("M\u1EE5c ti\u00EAu: ", 0xffff00)))).append(objectivesText).toString());
            buffer.append("\n");
        }
        if (includeNote)
        {
            buffer.append((new StringBuilder(String.valueOf(note))).append("\n").toString());
        } else
        {
            buffer.append((new StringBuilder(String.valueOf(summary))).append("\n").toString());
        }
        return buffer.toString();
    }

    /**
     * A null array gives null, not an empty string. Null entries and blank descriptions are
     * skipped. A newline is added before each kept entry whose index is above zero, so the entries
     * [A, null, B] give "A\nB".
     */
    public static String joinObjectives(Requirement objectives[])
    {
        if (objectives == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        String line = null;
        for (int i = 0; i < objectives.length; i++)
        {
            Requirement requirement = objectives[i];
            if (requirement == null)
            {
                continue;
            }
            line = requirement.describe();
            if (Util.isBlank(line))
            {
                continue;
            }
            if (i > 0)
            {
                buffer.append("\n");
            }
            buffer.append(line);
        }

        return buffer.toString();
    }

    /**
     * A null player fails. The level check runs before the prerequisites, and a null prerequisites
     * array means there are none, so only the level matters. Every prerequisite must pass, and the
     * first failure stops the loop.
     */
    public final boolean meetsRequirements(Player2 player)
    {

        if (player == null)
        {
            return false;
        }
        if (minLevel > player.getLevel())
        {
            return false;
        }
        if (prerequisites == null)
        {
            return true;
        }
        for (int i = 0; i < prerequisites.length; i++)
        {
            if (!prerequisites[i].check(player))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A null objectives array counts as done. readFrom leaves it null when the count is zero or
     * less, so such a quest reports status 0 as soon as it is held.
     */
    public final boolean objectivesDone(Player2 player)
    {
        if (objectives == null)
        {
            return true;
        }
        for (int i = 0; i < objectives.length; i++)
        {
            Requirement requirement = objectives[i];
            if (!requirement.check(player))
            {
                return false;
            }
        }

        return true;
    }

    public final short getId()
    {
        return (short) id;
    }

    /**
     * The mode bits work as follows. Bit 1 blocks when the player's bit for questId is set. If the
     * player holds the quest, bit 4 blocks when its objectives are done and bit 2 blocks when they
     * are not. If the player does not hold it, bit 8 blocks when the bit is clear. For example,
     * mode 9 with the quest not held and the bit clear gives true. A questId of zero or less, or a
     * null player, is always blocked.
     */
    public static boolean isBlocked(Player2 player, int questId, byte mode)
    {
        if (questId <= 0)
        {
            return true;
        }
        if (player == null)
        {
            return true;
        }
        if ((mode & 1) != 0 && isFlagSet(player, questId))
        {
            return true;
        }
        Quest3 quest3 = player.findQuest((short) questId);
        if (quest3 != null)
        {
            if (quest3.objectivesDone(player) ? (mode & 4) != 0 : (mode & 2) != 0)
            {
                return true;
            }
        } else
        if ((mode & 8) != 0 && !isFlagSet(player, questId))
        {
            return true;
        }
        return false;
    }

    /**
     * Flags are packed eight per byte, starting from the least significant bit. For example,
     * questId 13 maps to byte 1, bit 5, mask 0x20. A negative id, a null array, or an index beyond
     * the array returns false.
     */
    public static boolean isFlagSet(Player2 player, int questId)
    {
        int byteIndex = 0;
        int bitIndex = 0;
        byte flags[] = null;
        if (player == null)
        {
            return false;
        }
        flags = player.bitFlags;
        if (questId < 0 || flags == null)
        {
            return false;
        }
        // one bit per quest id
        byteIndex = questId / 8;
        bitIndex = questId % 8;
        if (byteIndex < 0 || byteIndex >= flags.length)
        {
            return false;
        }
        if ((flags[byteIndex] & 1 << bitIndex) != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The player is dereferenced straight away, so it must not be null. The result is true if any
     * held quest is both available in the current scene and has all its objectives met.
     */
    public static boolean hasAvailableFor(Player2 player, Quest2 quest2)
    {
        Quest3 quests[] =null;
        if ((quests = player.quests) == null || quests.length < 0)
        {
            return false;
        }
        int sceneId = AccountManager.getSceneId();
        Quest3 quest = null;
        for (int i = 0; i < quests.length; i++)
        {
            if ((quest = quests[i]) != null && quest.isAvailableTo(quest2, sceneId) && quest.objectivesDone(player))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Marking the target runs on its own whenever the flag is set and the current scene (after the
     * isRange30000 substitution) equals locationId. After that, only the first matching step runs:
     * an encounter with npcTarget, then a move using actionCode, then the auto-start guide. The
     * timed message is reached only when none of these returned first.
     */
    private void runStartActions(Quest2 quest2)
    {
        MapItem player = null;
				int sceneId =0;
				TileMap tmap;
        if ((flags & FLAG_MARK_TARGET) != 0 && (player = AccountManager.currentPlayer) != null)
        {
            sceneId = AccountManager.getSceneId();
            if (GameTables.isRange30000(sceneId))
            {
                sceneId = AccountManager.noticeFlagA;
            }
            if (sceneId == locationId)
            {
                tmap = AccountManager.currentMap;
                if (tmap != null)
                {
                    tmap.buildPathMarkers(player, player.getCol(), player.getRow(), locationX, locationY, 6);
                }
            }
        }
        if (npcTarget > 0)
        {
            AccountManager.enterEncounter(npcTarget);
            return;
        }
        if (actionCode > 0)
        {
            AccountManager.moveTo(actionCode, actionParam, actionParam2);
            return;
        }
        // If starting guide 3 leaves AccountManager active, the method returns, so the timed
        // message is not shown while the guide runs.
        if (isAutoStart())
        {
            AccountManager.startGuide(3);
            if (AccountManager.isActive())
            {
                return;
            }
        }
        if (isTimed())
        {
            Quest2.showMessage(AccountManager.currentPlayer, this, quest2, (byte) 12);
        }
    }

    /**
     * The order sets the priority. The end guide runs first, and if it stays active nothing else
     * happens. Then the first positive value among sceneTarget, endActionCode and followQuestId is
     * acted on. checkAutoTask runs only when none of them applies.
     */
    private void runEndActions(Quest2 quest2)
    {
        if (!isLevelHidden() && (flags & FLAG_END_TUTORIAL) != 0) 
        {
            AccountManager.startGuide(7);
            if (quest2 != null)
            {
                // AccountManager.chance records the slot returned by quest2.thirdActive(), or -1
                // when quest2 is null, before the guide's state is checked.
                AccountManager.chance = quest2.thirdActive();
            } else
            {
                AccountManager.chance = -1;
            }
            if (AccountManager.isActive())
            {
                return;
            }
        }
        if (sceneTarget > 0)
        {
            AccountManager.enterEncounter(sceneTarget);
            return;
        }
        if (endActionCode > 0)
        {
            AccountManager.moveTo(endActionCode, endActionParam, endActionParam2);
            return;
        }
        // This branch dereferences quest2 without checking it, so quest2 must be non-null here.
        // The stack is cleared only if the follow-up quest is found, but the method returns either
        // way.
        if (followQuestId > 0)
        {
            Quest3 next = quest2.findSubQuest(followQuestId);
            if (next != null)
            {
                MenuScreen.clearStack();
                Quest2.tryStartQuest(next, quest2);
            }
            return;
        }
        AccountManager.checkAutoTask(true);
    }

    /**
     * The return value reports whether the action went ahead. The shared tail after the branches
     * (relabelling the parent panel and dispatching for a repeat accept) runs only for the accept,
     * abandon, accept-repeat and complete actions. Every other action returns early. player and
     * quest3 are taken from the panel's pager; quest3 is used only when the caller passed null.
     */
    public static boolean handleMenuAction(MenuScreen panel, Quest2 parentQuest2, GameItem parentQuest, int action, Quest3 quest3)
    {
    		MenuScreen parentPanel = null;
    		boolean isContinue= false;
        Player2 player = null;
        Paginator paginator2;
        if ((paginator2 = panel.getPager()) != null)
        {
            player = paginator2.getPlayer();
            if (quest3 == null)
            {
                quest3 = paginator2.getQuest();
            }
        }
        if (action == -1)
        {
            return true;
        }
        // Returns before the tail, so the parent panel is not relabelled after opening the detail
        // view.
        if (action == ACTION_OPEN_DETAIL)
        {
            Quest2.openDetail(player, quest3, parentQuest2, (byte) 6, panel.getParent());
            return true;
        }
        if (action == ACTION_OFFLINE_ACCEPT)
        {
            Quest3 offlineQuest = quest3;
            if (quest3 == null)
            {
                return false;
            }
            // A dialog result of 20 aborts before any packet is built. After a successful send,
            // any pending action left in PacketFactory is run straight away.
            byte choice = MenuScreen.openDialog("Nhi\u1EC7m v\u1EE5 offline ", "Nh\u1EADn nhi\u1EC7m v\u1EE5 offline s\u1EBD offline, c\u00F3 ti\u1EBFp t\u1EE5c kh\u00F4ng?", 3);
            if (choice == 20)
            {
                return false;
            }
            Packet resp;
            if (!PacketFactory.send(resp = PacketFactory.createOfflineAccept(offlineQuest.id)))
            {
                return false;
            }
            if (PacketFactory.pendingAction != null)
            {
                ActionDispatcher.runPending();
            }
            return true;
        }
        // Always returns false, even after dismissing parentQuest, so the tail never runs for this
        // action.
        if (action == ACTION_DISMISS)
        {
            if (parentQuest != null)
            {
                parentQuest.dismiss();
            }
            return false;
        }
        // quest3 is not checked for null on this path or on the paths below it.
        if (action == ACTION_START)
        {
            quest3.runStartActions(parentQuest2);
            return true;
        }
        if (action == ACTION_ACCEPT)
        {
            if (quest3.isRepeatable())
            {
                isContinue = Quest.acceptRepeat(quest3, false);
            } else
            {
                Quest3 nextQuest = quest3;
                Quest2 parent = parentQuest2;
                isContinue = false;
                // A non-repeatable accept needs a player, a parent Quest2 and a quest. If any of
                // them is missing, isContinue stays false and no packet is sent.
                if (player != null && parent != null && nextQuest != null)
                {
                    // A level-hidden quest with exactly three coordinates must pass
                    // MapItem.checkCost before the accept is sent. If the check fails, the method
                    // returns false straight away.
                    if (nextQuest.isLevelHidden() && nextQuest.coordinates != null && nextQuest.coordinates.length == 3 && !MapItem.checkCost(nextQuest.coordinates[0], nextQuest.coordinates[1], nextQuest.coordinates[2], false))
                    {
                        return false;
                    }
                    short slot = (short) parent.thirdActive();
                    Packet response;
                    if (PacketFactory.send(PacketFactory.createAccept(slot, nextQuest.id)) && (response = PacketFactory.receive()) != null)
                    {
                        boolean requiredItems;
                        // A first boolean of false means a plain accept: the quest is added to the
                        // player, its note is shown as a popup, the view is refreshed and the
                        // start actions run. Otherwise a status byte follows it in the packet.
                        if ((requiredItems = response.readBoolean()) == false)
                        {
                            player.acceptQuest(nextQuest);
                            if (!Util.isBlank(nextQuest.note))
                            {
                                PopupManager.addMessage(GameUtil.formatValue("S\u01A1 l\u01B0\u1EE3c: %U", nextQuest.note));
                            }
                            AccountManager.refresh(true);
                            nextQuest.runStartActions(parent);
                            isContinue = true;
                        } else
                        {
                            byte code = response.readByte();
                            // A non-zero code is followed by an error string that is shown to the
                            // user. A zero code is followed by quest update data, which is applied
                            // before the end actions run instead of the start actions.
                            if (code != 0)
                            {
                                MenuScreen.showError(response.readString());
                                isContinue = false;
                            } else
                            {
                                PacketFactory.applyQuestUpdate(player, nextQuest.id, response);
                                AccountManager.refresh(true);
                                nextQuest.runEndActions(parent);
                                isContinue = true;
                            }
                        }
                    } else
                    {
                        isContinue = false;
                    }
                } else
                {
                    isContinue = false;
                }
            }
        } else
        if (action == ACTION_SEARCH)
        {
            MenuScreen parentScreen;
            // On parent screen 46, page 15, a faction-only quest opens the SceneLink for the
            // selected id instead of querying the server. This returns true even when no link is
            // found.
            if ((parentScreen = panel.getParent()) != null && parentScreen.getScreenId() == 46 && parentScreen.getPageIndex() == 15 && quest3.isFactionOnly())
            {
                SceneLink link;
                if ((link = SceneLink.find(AccountManager.getSelectedId())) != null)
                {
                    SceneLink.open(link.targetId);
                }
                return true;
            }
            // The query reply is applied to AccountManager.currentPlayer, not to the pager's
            // player. The method then clears the menu stack and returns before the tail.
            if (!PacketFactory.send(PacketFactory.createQuery(quest3.id)))
            {
                return false;
            }
            Packet response;
            if ((response = PacketFactory.receive()) == null)
            {
                return false;
            }
            Player2 current;
            if ((current = AccountManager.currentPlayer) == null)
            {
                return false;
            }
            current.applyQuery(response);
            MenuScreen.clearStack();
            return true;
        } else
        if (action == ACTION_ABANDON)
        {
            // A repeatable abandon asks for confirmation and then sends the bare packet 14533
            // without waiting for a reply. The result of the send becomes the result of the
            // action.
            if (quest3.isRepeatable())
            {
                Quest repeatQuest = (Quest) quest3;
							byte choice2;
          			  Packet regPacket =null;
                if (repeatQuest == null)
                {
                    isContinue = false;
                } else
                {
                    if ((choice2 = MenuScreen.openDialog(Strings.get(29), "H\u1EE7y nhi\u1EC7m v\u1EE5 khi\u00EAu chi\u1EBFn" + "c\u1EA7n \u0111\u1EE3i 15 ph\u00FAt m\u1EDBi c\u00F3 th\u1EC3 nh\u1EADn m\u1EDBi \n(D\u00F9ng Kim Di\u1EC7p c\u00F3 th\u1EC3 l\u1EADp t\u1EE9c c\u1EADp nh\u1EADt)\n", 6)) == 20)
                    {
                        isContinue = false;
                    } else
                    {
											                        isContinue = PacketFactory.send(regPacket = new Packet(14533));
                    }
                }
            } else
            {
                byte choice;
                if ((choice = MenuScreen.openDialog(Strings.get(29), GameUtil.formatValue("Mi \u0111\u1ED3ng \u00FD h\u1EE7y nhi\u1EC7m v\u1EE5 </cff0000%U/p> kh\u00F4ng?", quest3.name), 6)) == 20)
                {
                    return false;
                }
                Quest3 nextQuest = quest3;
                Player2 parent = player;
                isContinue = false;
                // The quest is removed locally only if the player still holds it and the abandon
                // packet was sent. refresh is then called with two true arguments.
                if (nextQuest != null && parent != null && parent.findQuest(nextQuest.id) != null && PacketFactory.send(PacketFactory.createAbandon(quest3.id)))
                {
                    parent.removeQuest(nextQuest);
                    AccountManager.refresh(true, true);
                    isContinue = true;
                }
            }
        } else
        if (action == ACTION_ACCEPT_REPEAT)
        {
            isContinue = Quest.acceptRepeat(quest3, true);
        } else
        {
            boolean hasSelectable;
            Quest3 quest;
            Quest2 quest2;
					boolean blocked;
            GameItem selectedReward;
            if (action == ACTION_COMPLETE)
            {
                // A repeatable completion sends packet 14532 and applies the reply as a quest
                // update with id 0.
                if (quest3.isRepeatable())
                {
                    Packet response = null;
                    isContinue = PacketFactory.send(new Packet(14532)) && (response = PacketFactory.receive()) != null;
                    if (isContinue)
                    {
                        Player2 parent = AccountManager.currentPlayer;
                        PacketFactory.applyQuestUpdate(parent, (short) 0, response);
                        MenuScreen.showMessage("Tr\u1EA3 nhi\u1EC7m v\u1EE5 th\u00E0nh c\u00F4ng!");
                    }
                } else
                {
                    // Checks whether any selectable entry is non-null. When parentQuest is null,
                    // the first such entry becomes the reward to submit; otherwise parentQuest
                    // itself is submitted.
                    hasSelectable = false;
                    if (quest3.selectableItems != null && quest3.selectableItems.length > 0)
                    {
                        for (int i = 0; i < quest3.selectableItems.length; i++)
                        {
                            if (quest3.selectableItems[i] == null)
                            {
                                continue;
                            }
                            hasSelectable = true;
                            break;
                        }

                    }
                    selectedReward = parentQuest;
                    if (hasSelectable && parentQuest == null)
                    {
                        for (int i = 0; i < quest3.selectableItems.length; i++)
                        {
                            if (quest3.selectableItems[i] == null)
                            {
                                continue;
                            }
                            selectedReward = quest3.selectableItems[i];
                            break;
                        }

                    }
                    quest = quest3;
                    quest2 = parentQuest2;
                    isContinue = false;
                    if (player != null && quest2 != null && quest != null)
                    {
                        // The shared static currentQuestId is set before any server exchange, so
                        // it keeps this id even if the submit later fails.
                        currentQuestId = quest.id;
                        blocked = false;
                        // Only quests with positive exp are gated, and only when the player has
                        // FLAG_BLOCK_COMPLETE. If the server says the completion is blocked, its
                        // text is shown in a dialog. A result of 10 opens the info editor and
                        // keeps the completion blocked, and any other result lets the submit go
                        // ahead.
                        if (quest.exp > 0 && player.hasFlag(FLAG_BLOCK_COMPLETE))
                        {
                            Packet request;
                            Packet response;
                            if (PacketFactory.send(request = new Packet(11097)) && (response = PacketFactory.receive()) != null && (blocked = response.readBoolean()))
                            {
                                String text = response.readString();
                                byte choice;
                                if ((choice = MenuScreen.openDialog(Strings.get(15), text, 3)) == 10)
                                {
                                    AccountManager.promptEditInfo(true, false);
                                    blocked = true;
                                } else
                                {
                                    blocked = false;
                                }
                            }
                        }
                        if (blocked)
                        {
                            return false;
                        }
                        // With no reward chosen, -1 is sent as the reward index. The quest is
                        // removed and the end actions run only after the send succeeds; no reply
                        // is read.
                        if (!PacketFactory.send(PacketFactory.createSubmit((short) quest2.thirdActive(), quest.id, selectedReward == null ? -1 : selectedReward.index)))
                        {
                            isContinue = false;
                        } else
                        {
                            if (quest != null)
                            {
                                player.removeQuest(quest);
                            }
                            AccountManager.refresh(true);
                            quest.runEndActions(quest2);
                            isContinue = true;
                        }
                    } else
                    {
                        isContinue = false;
                    }
                    // After a successful completion of quest 2510 or 2211, the menu stack is
                    // cleared and help of type 7 is requested.
                    if (isContinue && (quest3.id == 2510 || quest3.id == 2211))
                    {
                        MenuScreen.clearStack();
                        HelpPanel hpanel;
                        (hpanel = new HelpPanel()).type = 7;
                        HelpPanel.requestHelp((byte) 2, null, hpanel);
                    }
                }
            } else
            {
                isContinue = false;
            }
        }
        // On success the parent panel is relabelled. Only the accept-repeat action additionally
        // dispatches 9 to that panel.
        if (isContinue)
        {
            parentPanel = panel.getParent();
            if (parentPanel != null)
            {
                parentPanel.setLabels(110);
            }
            if (action == ACTION_ACCEPT_REPEAT)
            {
                ActionDispatcher.dispatch(parentPanel, 9, null);
            }
        }
        return isContinue;
    }

    /**
     * The reply holds a signed count byte followed by that many entries. Each entry is a short id,
     * a name, a title and a short value, which is stored in contribution. A count of zero or less
     * shows a message and opens nothing.
     */
    public static void sendOfflineList(Quest2 quest2)
    {
    		Packet request=null;
    		Packet respond=null;
    		byte count=0;
    		Paginator paginator;
        if (!PacketFactory.send(request = PacketFactory.createOfflineList()))
        {
            return;
        }
        if ((respond = PacketFactory.receive()) == null)
        {
            return;
        }
        if ((count = respond.readByte()) <= 0)
        {
            MenuScreen.showMessage("Kh\u00F4ng c\u00F3 nhi\u1EC7m v\u1EE5 offline c\u00F3 th\u1EC3 nh\u1EADn!");
            return;
        }
        Vector<Object> list = new Vector<Object>();
        Quest3 info;
        for (int i = 0; i < count; i++)
        {
            (info = new Quest3(respond.readShort())).name = respond.readString();
            info.title = respond.readString();
            info.contribution = respond.readShort();
            list.addElement(info);
        }
        Vector<Object> labels = new Vector<Object>();
        // The labels list runs parallel to list. Each label is a one-element array holding the
        // quest name at the same index as its Quest3.
        for (int i = 0; i < list.size(); i++)
        {
            info = (Quest3)list.elementAt(i);
            labels.addElement(new Object[] {
                info.name
            });
        }
        String title = "";
        String subTitle = "";
        // With a null quest2, the screen opens with an empty title and subtitle.
        if (quest2 != null)
        {
            title = quest2.getName();
            subTitle = quest2.name;
        }
        (paginator = new Paginator(null)).setConfig(quest2);
        MenuScreen.openScreen(title, subTitle, labels, list, null, (byte) 2, paginator);
    }

    /**
     * The order of the reads is the record format, and every reader and writer must keep to it. An
     * optional block is present only when its flag bit is set or its leading value is positive.
     * Any mismatch shifts all the later fields.
     */
    private static Quest3 readFrom(DataInputStream dis) throws IOException
    {
    		Quest3 quest = null;
    		byte count=0;
    		int i=0;
        quest = new Quest3(dis.readShort());
        quest.name = dis.readUTF();
        quest.minLevel = dis.readByte();
        quest.note = dis.readUTF();
        quest.title = dis.readUTF();
        // The mask keeps the short unsigned. A raw 0x8000 would otherwise read as -32768. The mask
        // makes it 32768, so the FLAG_NATION_MILITARY test works and no sign bits spill into bits
        // above 15.
        quest.flags = dis.readShort() & 0xffff;
        quest.requiredClass = dis.readShort();
        quest.faction = dis.readByte();
        quest.locationId = dis.readShort();
        // The location coordinate bytes are present only when locationId is positive.
        if (quest.locationId > 0)
        {
            quest.locationX = dis.readByte();
            quest.locationY = dis.readByte();
        }
        quest.rewardText = dis.readUTF();
        quest.summary = dis.readUTF();
        quest.hintText = dis.readUTF();
        quest.exp = dis.readInt();
        quest.tier = dis.readShort();
        quest.silver = dis.readShort();
        if ((quest.flags & FLAG_NATION_REWARDS) != 0)
        {
            quest.contribution = dis.readShort();
            quest.nationLand = dis.readShort();
            quest.nationProsperity = dis.readShort();
            quest.nationPeople = dis.readShort();
            quest.nationWood = dis.readShort();
            quest.nationStone = dis.readShort();
            quest.nationIron = dis.readShort();
            quest.cityMilitary = dis.readShort();
            quest.cityProsperity = dis.readShort();
            quest.nationProsperityBonus = dis.readShort();
        }
        if ((quest.flags & FLAG_NATION_MILITARY) != 0)
        {
            quest.nationMilitary = dis.readShort();
        }
        if ((quest.flags & FLAG_HAS_MOVE) != 0)
        {
            // The two parameter bytes follow each action code only when that code is positive. The
            // three target shorts follow unconditionally within this block.
            quest.actionCode = dis.readShort();
            if (quest.actionCode > 0)
            {
                quest.actionParam = dis.readByte();
                quest.actionParam2 = dis.readByte();
            }
            quest.endActionCode = dis.readShort();
            if (quest.endActionCode > 0)
            {
                quest.endActionParam = dis.readByte();
                quest.endActionParam2 = dis.readByte();
            }
            quest.npcTarget = dis.readShort();
            quest.sceneTarget = dis.readShort();
            quest.followQuestId = dis.readShort();
        }
        if (quest.isLevelHidden())
        {
            quest.coordinates = new int[3];
            quest.coordinates[0] = dis.readInt();
            quest.coordinates[1] = dis.readInt();
            quest.coordinates[2] = dis.readInt();
            // These two bytes are read and discarded to keep the stream aligned with the fields
            // that follow.
            dis.readByte();
            dis.readByte();
        }
        // Each count is a signed byte, so a list holds at most 127 entries. A count of zero or
        // less leaves the array null instead of empty.
        count = dis.readByte();
        if (count > 0)
        {
            quest.rewards = new GameItem[count];
            for (i = 0; i < count; i++)
            {
                GameItem item;
                item = GameItem.readFromStream(dis);
                quest.rewards[i] = item;
            }
        }
        count = dis.readByte();
        if (count > 0)
        {
            quest.selectableItems = new GameItem[count];
            for (i = 0; i < count; i++)
            {
                GameItem item;
                item = GameItem.readFromStream(dis);
                quest.selectableItems[i] = item;
            }

        }
        count = dis.readByte();
        if (count > 0)
        {
            quest.prerequisites = new Requirement[count];
            for (i = 0; i < count; i++)
            {
                quest.prerequisites[i] = Requirement.read(dis);
            }

        }
        count = dis.readByte();
        if (count > 0)
        {
            quest.objectives = new Requirement[count];
            for (i = 0; i < count; i++)
            {
                Requirement req;
                req = Requirement.read(dis);
                quest.objectives[i] = req;
            }

        }

        // Placeholders are filled in once, after the whole record has been read. The name field is
        // not included.
        quest.note = fillPlaceholders(quest.note);
        quest.title = fillPlaceholders(quest.title);
        quest.rewardText = fillPlaceholders(quest.rewardText);
        quest.summary = fillPlaceholders(quest.summary);
        quest.hintText = fillPlaceholders(quest.hintText);

        return quest;
    }

    /**
     * Empty. It is called only from the static initializer.
     */
    public static void cinitclone()
    {
    }

    /**
     * Resets all four static fields to zero. These fields are shared by every Quest3.
     */
    public static void clears()
    {
        tempShort = 0;
        tempByteA = 0;
        tempByteB = 0;
        currentQuestId = 0;
    }

    /**
     * Present only for level-hidden quests, always as three ints read by readFrom.
     * handleMenuAction passes them to MapItem.checkCost on accept.
     */
    public int coordinates[];
    public int exp;
    public int tier;
    public int silver;
    public GameItem rewards[];
    public GameItem selectableItems[];
    public Requirement prerequisites[];
    public Requirement objectives[];
    private byte actionParam;
    private byte actionParam2;
    public String rewardText;
    /**
     * Bit values tested against flags. FLAG_REPEATABLE and FLAG_BLOCK_COMPLETE lie above the 16
     * bits that readFrom fills. FLAG_BLOCK_COMPLETE is tested on the player through hasFlag, not
     * on the quest's flags.
     */
    public static final int FLAG_MAIN = 1;
    public static final int FLAG_LEVEL_HIDDEN = 64;
    public static final int FLAG_FACTION_ONLY = 32;
    public static final int FLAG_NATION_MILITARY = 0x8000;
    public static final int FLAG_NATION_REWARDS = 512;
    public static final int FLAG_REPEATABLE = 0x00200000;
    public static final int FLAG_TIMED = 4096;
    public static final int FLAG_AUTO_START = 0x2000;
    public static final int FLAG_HAS_MOVE = 1024;
    public static final int FLAG_END_TUTORIAL = 0x4000;
    public static final int FLAG_MARK_TARGET = 0x100;
		public static final int FLAG_BLOCK_COMPLETE = 0x100000;
    public String name;
    public String note;
    public String title;

    /**
     * readFrom fills only the low 16 bits of this field, as an unsigned value.
     */
    public int flags;
    private short requiredClass;
    private byte faction;
    public short locationId;
    public byte locationX;
    public byte locationY;
    private short actionCode;
    private short endActionCode;
    private byte endActionParam;
    private byte endActionParam2;
    public short npcTarget;
    private short sceneTarget;
    private short followQuestId;
    private byte minLevel;
    private String summary;
    public String hintText;
    public short contribution;
    private short cityProsperity;
    private short cityMilitary;
    private short nationMilitary;
    private short nationLand;
    private short nationProsperity;
    private short nationProsperityBonus;
    private short nationPeople;
    private short nationWood;
    private short nationStone;
    private short nationIron;

    /**
     * In this class these three fields are only written, by clears.
     */
    public static short tempShort;
    public static byte tempByteA;
    public static byte tempByteB;
    /**
     * Written when a non-repeatable completion starts, and reset by clears.
     */
    public static int currentQuestId;
    private short id;
    /**
     * Action codes compared in handleMenuAction. Any code not listed here falls through to the
     * final else, and the action reports false.
     */
    public static final short ACTION_OPEN_DETAIL = 11095;
    public static final short ACTION_OFFLINE_ACCEPT = 11094;
    public static final short ACTION_ACCEPT = 11023;
    public static final short ACTION_SEARCH = 11024;
    public static final short ACTION_COMPLETE = 11026;
    public static final short ACTION_DISMISS = 11027;
    public static final short ACTION_START = 1000;
    public static final short ACTION_ABANDON = 11025;
    public static final short ACTION_ACCEPT_REPEAT = 11030;

}

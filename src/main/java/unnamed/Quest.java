/*
 * Holds one challenge quest read from server packets and turns it into display text. request sends
 * one packet type and builds a quest from the reply. accept sends another packet, writes the
 * returned rank points and level to the current player, and then reads the quest again. readFrom
 * decodes the quest layout that both replies share, and buildDetail and describeTask format the
 * summary, objectives, progress and rewards.
 */
package unnamed;

public final class Quest extends Quest3 {
    public byte kind;
    public long reward;
    private byte status;
    private String targetName;
    private short maxCount;
    private short count;
    public int rankCode;
    public int level3;
    public byte difficulty;
    public byte category2;

    /**
     * The flags argument is ignored; the parent always receives 0.
     */
    private Quest(short flags) {
        super((short) 0);
    }

    public final String buildDetail(boolean includeHeader) {
        StringBuffer sb = new StringBuffer();
        Player2 player = AccountManager.player;
        // With no current player the detail text is empty.
        if (player == null) {
            return "";
        }
        if (this.summary != "") {
            sb.append(this.summary);
            sb.append("\n");
        }
        String conditions = Quest3.describeConditions(this.objectives);
        if (!MathUtil.isBlank(conditions)) {
            sb.append(ColorText.colorize("M\u1ee5c ti\u00eau: ", 0xFFFF00) + conditions);
            sb.append("\n");
        }
        String reward = buildRewardText(true, 0);
        sb.append(reward);
        return sb.toString();
    }

    private final void readFrom(Packet packet) {
        this.kind = packet.readByte();
        // Kinds 2, 3 and 4 carry no target or reward cards: kind 2 holds only a long reward, and
        // kinds 3 and 4 read nothing more.
        if (this.kind != 3 && this.kind != 4 && this.kind != 2) {
            this.summary = packet.readString();
            this.status = packet.readByte();
            this.targetName = packet.readString();
            String prefix = null;
            prefix = this.status == 0 ? "Tiêu diệt" : "Tìm";
            // The name is the action word picked by status (0 gives "Tiêu diệt", anything else
            // "Tìm") followed directly by the target name, with no separator.
            this.name = new StringBuffer().append(prefix).append(this.targetName).toString();
            this.maxCount = packet.readShort();
            this.count = packet.readShort();
            this.experience = packet.readInt();
            this.goldReward = packet.readInt();
            this.silverReward = packet.readInt();
            byte rewardCount = 0;
            // A zero or negative count sets rewards to an empty array.
            this.rewards = new Card[0];
            if ((rewardCount = packet.readByte()) > 0) {
                this.rewards = new Card[rewardCount];
                // The reward count is a signed byte, so there are at most 127 cards; each card
                // reads a name and then single bytes for rank, colour and tier.
                for (int i = 0; i < rewardCount; ++i) {
                    Card card = new Card();
                    String itemName = packet.readString();
                    byte itemRank = packet.readByte();
                    byte itemColor = packet.readByte();
                    byte itemTier = packet.readByte();
                    card.name = itemName;
                    card.rank = (short) itemRank;
                    card.color = (short) itemColor;
                    card.tier = itemTier;
                    this.rewards[i] = card;
                }
            }
        } else if (this.kind == 2) {
            this.reward = packet.readLong();
        }
    }

    public static Quest request() {
        Packet packet = new Packet(14534);
        if (!PacketBuilder.sendAndWait(packet)) {
            return null;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Quest quest = new Quest((short) 0);
        Quest candidate = quest;
        quest.flags |= 2097152;
        // The reads must follow the reply's layout: the quest block decoded by readFrom comes
        // first, then rank code, level3, difficulty and category.
        candidate.readFrom(response);
        candidate.rankCode = response.readInt();
        candidate.level3 = response.readInt();
        candidate.difficulty = response.readByte();
        candidate.category2 = response.readByte();
        return candidate;
    }

    public static boolean accept(Quest3 quest, boolean confirm) {
        Quest candidate;
        // A null quest returns false; a Quest3 that is not a Quest fails the cast with a
        // ClassCastException.
        if ((candidate = (Quest) quest) == null) {
            return false;
        }
        // Only a confirmed request checks the session, asks the player and checks that level3 can
        // be paid; without confirm the packet is sent straight away.
        if (confirm) {
            if (!SessionChecker.checkSession()) {
                return false;
            }
            // The placeholder becomes level3 followed directly by the unit name of rankCode, for
            // example 500 and that name joined without a space.
            int result = MenuScreen.showMessageTimed("Cập nhật nhiệm vụ khiêu chiến ", GameUtils.fillPlaceholder("Cài lại nhiệm vụ có thể lập tức nhận nhiệm vụ khiêu chiếu mới, nhưng trả /cFF0000%U/p, đồng ý không? ", new StringBuffer().append(candidate.level3).append(Unit.nameOfCode(candidate.rankCode)).toString()), 3);
            // A dialog result of 20 counts as refusal, and nothing is sent.
            if (result == 20) {
                return false;
            }
            if (!Unit.checkAfford(0, candidate.level3, 0, false)) {
                return false;
            }
        }
        Packet packet = new Packet(14531);
        packet.writeBoolean(confirm);
        if (!PacketBuilder.sendAndWait(packet)) {
            return false;
        }
        Packet response = PacketBuilder.getCurrentRequest();
        if (response == null) {
            return false;
        }
        // The reply starts with the player's new rank points and level, then the quest block that
        // readFrom decodes.
        int points = response.readInt();
        int level = response.readInt();
        AccountManager.player.rankPoints = points;
        AccountManager.player.rankLevel = level;
        candidate.readFrom(response);
        return true;
    }

    public static String describeTask(Quest quest) {
        if (quest == null) {
            return "";
        }
        // Only kinds that read a target have progress text, so kinds 2, 3 and 4 give an empty
        // string.
        if (quest.kind == 3 || quest.kind == 4 || quest.kind == 2) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String action = null;
        action = quest.status == 0 ? "Tiêu diệt" : "Tìm";
        String targetName = quest.targetName;
        if (!MathUtil.isBlank(targetName)) {
            sb.append(ColorText.colorize("M\u1ee5c ti\u00eau: ", 0xFFFF00) + action + ColorText.colorize(targetName, 0xFFFF00));
        }
        String maxStr = new StringBuffer().append(quest.maxCount).append("").toString();
        String countStr = new StringBuffer().append(quest.count).append("").toString();
        // Progress is count over maxCount in red: count 3 and maxCount 10 give "3/10", placed
        // right after the objective text with no line break.
        sb.append(ColorText.colorize(countStr, 0xFF0000));
        sb.append(ColorText.colorize(new StringBuffer().append("/").append(maxStr).toString(), 0xFF0000));
        sb.append("\n");
        return sb.toString();
    }
}

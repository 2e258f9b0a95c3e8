/*
 * Loads and updates a quest from the server. current sends request 14534 and builds a Quest from
 * the reply. accept sends 14531 with a reset flag and rereads the quest into the given object;
 * when resetting, it first shows a confirmation dialog and checks the cost. Both read the reply
 * from getCurrentRequest after sendSimple succeeds, and both use readFields for the shared field
 * layout. getDetailText and formatSummary turn the stored fields into colored text.
 */
package game3;

public final class Quest extends Mission {

    public int level;
    public int count;
    public byte state;
    private byte mode;
    public long expireTime;
    public byte difficulty;
    public byte priority;
    public short maxCount;
    public short progress;
    private String targetName;

    private Quest(short type) {
        super((short) 0);
    }

    public final String getDetailText(boolean typeTitle) {
        StringBuffer buf = new StringBuffer();
        Player4 me = ActionDispatcher2.player;
        // Without a player the text is empty, even if the quest holds data.
        if (me == null) {
            return "";
        }
        if (this.briefing != "") {
            buf.append(this.briefing);
            buf.append("\n");
        }
        String descText = Mission.describeGoals(this.goals);
        if (!MathUtil.isEmpty(descText)) {
            buf.append(new StringBuffer().append(ColorText.colorize("M\u1ee5c ti\u00eau: ", 0xFFFF00)).append(descText).toString());
            buf.append("\n");
        }
        buf.append(this.getRewardText(true, 0));
        return buf.toString();
    }

    private void readFields(Packet pkt) {
        this.state = pkt.readByte();
        // States 2, 3 and 4 carry no further quest data, and state 2 adds an expiry long; every
        // other field keeps its earlier value.
        if (this.state == 3 || this.state == 4 || this.state == 2) {
            if (this.state == 2) {
                this.expireTime = pkt.readLong();
            }
            return;
        }
        this.briefing = pkt.readString();
        this.mode = pkt.readByte();
        this.targetName = pkt.readString();
        // Mode 0 picks the first label and any other mode the second; the title is that label
        // followed directly by the target name.
        String modeLabel = this.mode == 0 ? "Ti\u00eau di\u1ec7t" : "T\u00ecm";
        this.title = new StringBuffer().append(modeLabel).append(this.targetName).toString();
        this.maxCount = pkt.readShort();
        this.progress = pkt.readShort();
        this.expReward = pkt.readInt();
        this.coinReward = pkt.readInt();
        this.silverReward = pkt.readInt();
        // The count is a signed byte, so there are at most 127 rewards. Each reward is a string
        // name followed by grade, category and quality bytes, in that order.
        byte rewardCount = pkt.readByte();
        // With zero or negative count, rewards is set to an empty array.
        this.rewards = new Item3[0];
        if (rewardCount > 0) {
            this.rewards = new Item3[rewardCount];
            for (int i = 0; i < rewardCount; i++) {
                Item3 rew = new Item3();
                String name = pkt.readString();
                byte grade = pkt.readByte();
                byte category = pkt.readByte();
                byte quality = pkt.readByte();
                rew.name = name;
                rew.grade = (short) grade;
                rew.category = (short) category;
                rew.quality = quality;
                this.rewards[i] = rew;
            }
        }
    }

    public static Quest current() {
        Packet req = new Packet(14534);
        if (!PacketFactory.sendSimple(req)) {
            return null;
        }
        Packet resp = PacketFactory.getCurrentRequest();
        if (resp == null) {
            return null;
        }
        Quest quest = new Quest((short) 0);
        quest.flags |= 0x200000;
        quest.readFields(resp);
        // These four values follow whatever readFields consumed, so for states 2 to 4 they come
        // straight after the state byte or the expiry long.
        quest.level = resp.readInt();
        quest.count = resp.readInt();
        quest.difficulty = resp.readByte();
        quest.priority = resp.readByte();
        return quest;
    }

    public static boolean accept(Mission missionObj, boolean cancel) {
        // A non-Quest mission makes the cast throw ClassCastException; only null returns false
        // here.
        Quest quest = (Quest) missionObj;
        if (quest == null) {
            return false;
        }
        if (cancel) {
            if (!ConnectCheck.checkReady()) {
                return false;
            }
            // Resetting costs quest.count in the currency named for quest.level. A dialog result
            // of 20 or a failed checkCost stops before any request is sent.
            String costDesc = new StringBuffer().append(quest.count).append(MapObject.getCurrencyName(quest.level)).toString();
            String msg = ScreenUtil.fillPlaceholder("C\u00e0i l\u1ea1i nhi\u1ec7m v\u1ee5 c\u00f3 th\u1ec3 l\u1eadp t\u1ee9c nh\u1eadn nhi\u1ec7m v\u1ee5 khi\u00eau chi\u1ebfu m\u1edbi, nh\u01b0ng tr\u1ea3 /cFF0000%U/p, \u0111\u1ed3ng \u00fd kh\u00f4ng? ", costDesc);
            int result = Screen.runDialogWithIcon("C\u1eadp nh\u1eadt nhi\u1ec7m v\u1ee5 khi\u00eau chi\u1ebfn ", msg, 3);
            if (result == 20) {
                return false;
            }
            if (!MapObject.checkCost(0, quest.count, 0, false)) {
                return false;
            }
        }
        Packet req = new Packet(14531);
        req.writeBoolean(cancel);
        if (!PacketFactory.sendSimple(req)) {
            return false;
        }
        Packet resp = PacketFactory.getCurrentRequest();
        if (resp == null) {
            return false;
        }
        // The reply starts with two ints, stored on the player as rewardA and rewardB, before the
        // quest fields.
        int prestige = resp.readInt();
        int silver2 = resp.readInt();
        ActionDispatcher2.player.rewardA = prestige;
        ActionDispatcher2.player.rewardB = silver2;
        quest.readFields(resp);
        return true;
    }

    public static String formatSummary(Quest quest) {
        if (quest == null) {
            return "";
        }
        // The same states that skip quest data in readFields give an empty summary.
        if (quest.state == 3 || quest.state == 4 || quest.state == 2) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String label = quest.mode == 0 ? "Ti\u00eau di\u1ec7t" : "T\u00ecm";
        String name = quest.targetName;
        if (!MathUtil.isEmpty(name)) {
            sb.append(new StringBuffer().append(ColorText.colorize("M\u1ee5c ti\u00eau: ", 0xFFFF00)).append(label).append(ColorText.colorize(name, 0xFFFF00)).toString());
        }
        int cur = quest.progress;
        int max = quest.maxCount;
        String curStr = new StringBuffer().append(cur).append("").toString();
        String maxStr = new StringBuffer().append(max).append("").toString();
        // The progress is printed before the goal, so a quest 3 of 10 shows as "3/10".
        sb.append(ColorText.colorize(curStr, 0xFF0000));
        sb.append(ColorText.colorize(new StringBuffer().append("/").append(maxStr).toString(), 0xFF0000));
        sb.append("\n");
        return sb.toString();
    }
}

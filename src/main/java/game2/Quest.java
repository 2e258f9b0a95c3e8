/*
 * Fetches a quest from the server, resets it, and formats its text. fetchQuest sends a request and
 * waits for the reply. It then builds a Quest, sets a flag bit, parses the shared block with
 * readFrom, and reads four trailing fields. accept may first ask the player to confirm and check
 * the cost. It then sends its own packet, stores two ints on the player, and parses the quest
 * again from the reply. The layout that readFrom reads depends on the leading state byte.
 * getDetailText and formatSummary turn the parsed fields into coloured display text.
 */
package game2;

public final class Quest extends Quest2
{
	public byte state;
	public long reward;
	private byte type;
	private String targetName;
	private short maxCount;
	private short count;
	public int mapX2;
	public int level;
	public byte kind;
	public byte rank2;
	
	/**
	 * The id argument is ignored, and the superclass always gets 0.
	 */
	private Quest(short id)
	{
		super((short)0);
	}
	
	public final String getDetailText(boolean detailed)
	{
		StringBuffer sb = new StringBuffer();
		
		Player2 player;
		
		// With no player in AccountManager there is nothing to show, so an empty string is
		// returned.
		if ((player = AccountManager.player) == null)
			return "";
		
		String summaryText = summary;
		
		if (summaryText != "")
		{
			sb.append(summaryText);
			sb.append("\n");
		}
		
		String objectiveText = Quest2.joinObjectives(objectives);
		
		if (!StringUtil.isBlank(objectiveText))
		{
			sb.append(new StringBuffer().append(ColorText.colorize("Mục tiêu: ", 16776960)).append(objectiveText).toString());
			sb.append("\n");
		}
		
		// Reward text always comes last, after the optional summary and objective lines.
		sb.append(buildRewardText(true, 0));
		
		return sb.toString();
	}
	
	private final void readFrom(Packet in)
	{
		state = in.readByte();
		
		// States 3 and 4 carry nothing after the state byte, and state 2 carries only a long
		// reward, so the description block is read only for the other states.
		if ((state != 3) && (state != 4) && (state != 2))
		{
			summary = in.readString();
			type = in.readByte();
			targetName = in.readString();
			
			String name = null;
			
			// The display name is a verb prefix joined to the target name: type 0 uses one verb,
			// and every other type uses the other.
			if (type == 0)
				name = "Tiêu diệt";
			else
				name = "Tìm";
			
			name = new StringBuffer().append(name).append(targetName).toString();
			this.name = name;
			
			maxCount = in.readShort();
			count = in.readShort();
			
			exp = in.readInt();
			rank = in.readInt();
			silver = in.readInt();
			
			byte rewardCount = in.readByte();
			
			// Starting from an empty array means a count of zero or below leaves no rewards from
			// an earlier parse.
			rewards = new Item3[0];
			
			if (rewardCount > 0)
			{
				String rewardName;
				byte iconIndex;
				byte rewardType;
				byte qualityLevel;
				
				rewards = new Item3[rewardCount];
				
				for (int i = 0; i < rewardCount; ++i)
				{
					Item3 rd = new Item3();
					
					// Each reward is a string followed by three bytes; the second byte goes into
					// category and the third into iconIndex.
					rewardName = in.readString();
					iconIndex = in.readByte();
					rewardType = in.readByte();
					qualityLevel = in.readByte();
					
					rd.name = rewardName;
					rd.category = iconIndex;
					rd.iconIndex = rewardType;
					rd.grade = qualityLevel;
					
					rewards[i] = rd;
				}
			}
		}
		else if (state == 2)
		{
			reward = in.readLong();
		}
	}
	
	public static Quest fetchQuest()
	{
		Packet pk;
		
		// Either a failed send or a missing reply makes the method return null.
		if (PacketFactory.sendAndWait(pk = new Packet(14534)) == false)
			return null;
		
		Packet recv;
		
		if ((recv = PacketFactory.getCurrent()) == null)
			return null;
		
		Quest quest = new Quest((short)0);
		// The flag bit 0x200000 is set on the inherited flags before parsing.
		quest.flags |= 0x200000;
		quest.readFrom(recv);
		
		// These four fields follow the readFrom block in the reply, so they must be read after it.
		quest.mapX2 = recv.readInt();
		quest.level = recv.readInt();
		quest.kind = recv.readByte();
		quest.rank2 = recv.readByte();
		
		return quest;
	}
	
	public static boolean accept(Quest2 source, boolean requested)
	{
		// The cast happens before the null check; casting null is allowed in Java, but a non-Quest
		// argument would throw ClassCastException.
		Quest quest = (Quest)source;
		if (quest == null)
			return false;
		
		// A failed session check, a prompt result of 20, or a failed cost check each stop the
		// reset before any packet is sent.
		if (requested)
		{
			if (!SessionCheck.verifySession())
				return false;
			
			byte prompt = ScreenBuilder.askWithType("Cập nhật nhiệm vụ khiêu chiến ", 
				GameUtil.fillPlaceholder("Cài lại nhiệm vụ có thể lập tức nhận nhiệm vụ khiêu chiếu mới, nhưng trả /cFF0000%U/p, đồng ý không? ", 
				new StringBuffer().append(quest.level).append(Piece.getCurrencyName(quest.mapX2)).toString()), 3);
			
			if (prompt == 20)
				return false;
			
			if (Piece.checkCostDetail(0, quest.level, 0, false) == false)
				return false;
		}
		
		Packet pk = new Packet(14531);
		pk.writeBool(requested);
		
		if (PacketFactory.sendAndWait(pk) == false)
			return false;
		
		Packet recv;
		
		if ((recv = PacketFactory.getCurrent()) == null)
			return false;
		
		// The reply starts with two ints, which come before the quest block that readFrom parses.
		int oldEnergy = recv.readInt();
		int oldYuanBao = recv.readInt();
		
		AccountManager.player.pendingA = oldEnergy;
		AccountManager.player.pendingB = oldYuanBao;
		
		quest.readFrom(recv);
		
		return true;
	}
	
	public static String formatSummary(Quest quest)
	{
		if (quest == null)
			return "";
		
		// These are the same states for which readFrom skips the description block, so they have
		// no summary.
		if ((quest.state == 3) || (quest.state == 4) || (quest.state == 2))
			return "";
		
		StringBuffer sb = new StringBuffer();
		
		String kindStr = null;
		
		if (quest.type == 0)
			kindStr = "Tiêu diệt";
		else
			kindStr = "Tìm";
		
		String targetName;
		if (!StringUtil.isBlank(targetName = quest.targetName))
			sb.append(new StringBuffer().append(ColorText.colorize("Mục tiêu: ", 16776960)).append(kindStr).append(ColorText.colorize(targetName, 16776960)).toString());
		
		// The counts are shown as current/max; count 3 and maxCount 10 give "3" and then "/10",
		// both in the same colour.
		String maxText = new StringBuffer().append(quest.maxCount).append("").toString();
		String curText = new StringBuffer().append(quest.count).append("").toString();
		
		sb.append(ColorText.colorize(curText, 16711680));
		sb.append(ColorText.colorize(new StringBuffer().append("/").append(maxText).toString(), 16711680));
		
		sb.append("\n");
		
		return sb.toString();
	}
}

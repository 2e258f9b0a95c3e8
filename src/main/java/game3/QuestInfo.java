/*
 * Decodes a quest record from a Packet and, through showDetails, opens a text window offering the
 * quest's reward entries as options.
 */
package game3;

import java.util.Vector;

public final class QuestInfo {
	public int index;
	public String name="";
	public String summary="";
	public String description="";
	private int lockLevel;
	public int reward;
	public int[] rewardIds;
	private String[] rewardNames;
	private String extraText;
	private boolean hasExtra;

	public static QuestInfo read(Packet packet){
		QuestInfo info=new QuestInfo();
		info.index=(int)packet.readInt();
		info.name=packet.readString();
		info.summary=packet.readString();
		info.description=packet.readString();
		info.lockLevel=(int)packet.readShort();
		// Three bytes are read only to advance the stream; their values are dropped.
		packet.readByte();
		packet.readByte();
		packet.readByte();
		// A count byte above 127 reads as negative and makes the array allocations throw
		// NegativeArraySizeException.
		byte count=packet.readByte();
		info.rewardIds=new int[count];
		info.rewardNames=new String[count];
		for (int i=0; i<count; i++) {
			info.rewardIds[i]=(int)((short)packet.readByte());
			info.rewardNames[i]=packet.readString();
		}
		// The extra flag and text are on the wire only when there is at least one reward entry.
		if(count>0){
			info.hasExtra=packet.readBoolean();
			if (info.hasExtra) 
				info.extraText=packet.readString();
		}
		info.reward=packet.readInt();
		return info;
	}
	public final boolean isLocked(){
		if(this.lockLevel>0) 
			return true;
		return false;
	}
	public final boolean hasReward(){
		if(this.reward>0) 
			return true;
		return false;
	}
	public static void showDetails(QuestInfo info, Screen caller) {
		if (caller == null || info == null)
			return;
		PageBrowser browser = caller.getWindowData();
		if (browser == null)
			return;
		browser.setIndex(info);
		// With no reward entries the browser index is still set, but no window opens.
		if (info.rewardIds.length < 1)
			return;
		String message = info.description;
		if (info.hasExtra) 
			message = message + "\n" + info.extraText;
		Vector labels = new Vector();
		Vector commands = new Vector();
		for (int i = 0; i < info.rewardIds.length; i++) {
			labels.addElement(info.rewardNames[i]);
			commands.addElement(new Integer(info.rewardIds[i]));
		}
		// Appends one more option, labelled by text 4, with command -1 after the reward entries.
		MathUtil.addOption(labels, TextTables.getText(4), commands, -1);
		Screen.createTextWindow(message,
				MathUtil.toStringArray(labels),
				commands, ActionDispatcher.getInstance(),
				(byte) 41, caller);
	}
}

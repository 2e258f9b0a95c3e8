/*
 * Holds one task decoded from a Packet and can show it as a menu of choices. read takes fields in
 * a fixed wire order: three skipped bytes, then count pairs of value byte and label string, then
 * an optional note only when count is positive, then the level. showDetails passes the task to the
 * owner's view and, when there are choices, opens a menu of the labels plus one extra option that
 * carries -1.
 */
package unnamed;

import java.util.Vector;

public final class TaskInfo {

	public int id;
	public String name;
	public String title;
	public String text;
	private int grade;
	public int level;
	public int[] values;
	private String[] labels;
	private String note;
	private boolean hasNote;

	public TaskInfo() {
		name = "";
		title = "";
		text = "";
	}

	public static TaskInfo read(Packet packet) {
		TaskInfo info = new TaskInfo();
		info.id = packet.readInt();
		info.name = packet.readString();
		info.title = packet.readString();
		info.text = packet.readString();
		info.grade = packet.readShort();
		packet.readByte();
		packet.readByte();
		packet.readByte();
		byte count = packet.readByte();
		info.values = new int[count];
		info.labels = new String[count];
		for (int i = 0; i < count; i++) {
			info.values[i] = packet.readByte();
			info.labels[i] = packet.readString();
		}
		if (count > 0) {
			info.hasNote = packet.readBoolean();
			if (info.hasNote) {
				info.note = packet.readString();
			}
		}
		info.level = packet.readInt();
		return info;
	}

	public final boolean hasGrade() {
		return grade > 0;
	}

	public final boolean hasLevel() {
		return level > 0;
	}

	public static void showDetails(TaskInfo info, MenuScreen owner) {
		if (owner == null || info == null) {
			return;
		}
		PageNavigator view = owner.getView();
		if (view == null) {
			return;
		}
		view.setReducer(info);
		// setReducer has already run for a task with no choices; only the menu is skipped.
		if (info.values.length < 1) {
			return;
		}
		String text = info.text;
		if (info.hasNote) {
			text = text + "\n" + info.note;
		}
		Vector strings = new Vector();
		Vector numbers = new Vector();
		for (int i = 0; i < info.values.length; i++) {
			strings.addElement(info.labels[i]);
			numbers.addElement(new Integer(info.values[i]));
		}
		MathUtil.addOption(strings, TextTable.getText(4), numbers, -1);
		MenuScreen.showMenu(text, MathUtil.toArray(strings), numbers, ActionDispatcher.getInstance(),
				(byte) 41, owner);
	}
}

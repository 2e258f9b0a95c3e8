/*
 * Parses an event record from a Packet and shows it on a ScreenBuilder's view through its
 * Paginator. show relies on read filling optionIds and optionNames in parallel, so an option's
 * name and its id share an index.
 */
package game2;

import java.util.Vector;

public final class Event
{
	public int kind;
	public String title = "";

	public String subtitle = "";
	public String body = "";

    private int reward;
    public int requirement;
    public int[] optionIds;
    private String[] optionNames;
    private String extraText;
    private boolean hasExtra;

	/**
	 * Reads in the sender's order: int kind, three strings, short reward, three skipped bytes, a
	 * byte option count, then a byte id and a string name per option. The extra flag and its text
	 * appear only when the count is above zero, and an int requirement always ends the record.
	 */
	public static Event read(Packet packet)
	{
		Event event = new Event();

		event.kind = packet.readInt();
		event.title = packet.readString();
		event.subtitle = packet.readString();
		event.body = packet.readString();
		event.reward = packet.readShort();
		packet.readByte();
		packet.readByte();
		packet.readByte();

		int optionCount = packet.readByte();
		event.optionIds = new int[optionCount];
		event.optionNames = new String[optionCount];

		for (int i = 0; i < optionCount; ++i)
		{
			event.optionIds[i] = packet.readByte();
			event.optionNames[i] = packet.readString();
		}

		if (optionCount > 0)
		{
			event.hasExtra = packet.readBoolean();
			if (event.hasExtra)
			{
				event.extraText = packet.readString();
			}
		}
		event.requirement = packet.readInt();

		return event;
	}

	/**
	 * Only a strictly positive value counts, here and in hasRequirement; zero or a negative value
	 * gives false.
	 */
	public final boolean hasReward()
	{
		if (reward > 0)
		{
			return true;
		}
		return false;
	}

	public final boolean hasRequirement()
	{
		if (requirement > 0)
		{
			return true;
		}
		return false;
	}

	public static void show(Event event, ScreenBuilder screen)
	{
		if (screen == null || event == null)
		{
			return;
		}
		Paginator paginator = screen.getViewData();

		if (paginator == null)
		{
			return;
		}
		paginator.setPanel(event);

		// With no options, the panel alone is shown. Otherwise the list gets one row per option
		// plus a closing row from GameStrings.getText(4) with action -1.
		if(event.optionIds.length < 1)
		{
			return;
		}
		String desc = event.body;

		if (event.hasExtra)
		{
			desc = (new StringBuffer()).append(desc).append("\n").append(event.extraText).toString();
		}
		Vector texts = new Vector();
		Vector actions = new Vector();

		for (int i = 0; i < event.optionIds.length; i++)
		{
			texts.addElement(event.optionNames[i]);
			actions.addElement(new Integer(event.optionIds[i]));
		}
		StringUtil.addOption(texts, GameStrings.getText(4), actions, -1);

		ScreenBuilder.showOptions(desc, StringUtil.toStringArray(texts), actions, ActionHandler.getInstance(), (byte) 41, screen);
	}
}

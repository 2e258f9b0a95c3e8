/*
 * Requests one page of entries from the server and builds a filter menu for choosing the sort
 * column. fetchItems sends the page index, the page size and the byte of the current sort column,
 * then waits for the reply. For each entry it wraps a Beast decoded from the response in a new
 * ItemList and labels it with the string that follows. columnLabels and showColumns turn
 * columnKinds into menu labels and open an option screen under a given component.
 */
package game2;

import java.util.Vector;

public final class ItemList
{
	public Vector items;
	public byte sort;
	/**
	 * Slot 0 holds -1, which columnLabels shows as fixed text rather than a job name.
	 */
	private byte[] columnKinds = new byte[]
	{ -1, (byte) 7, (byte) 8, (byte) 9 };
	public Beast selected;


	/**
	 * Returns {Vector of ItemList, Integer total}. It returns null when sending fails, when no
	 * response exists, or when the status is negative, and in that last case it shows the error
	 * message.
	 */
	public static Object[] fetchItems(ItemList listRow, int pageIndex, int pageSize)
	{
		Packet packet = new Packet(16009);
		packet.write((short) pageIndex);
		packet.write(pageSize);
		packet.write((byte) listRow.columnValue(listRow.sort));
		if (!PacketFactory.sendAndWait(packet))
		{
			return null;
		}
		Packet response;
		if ((response = PacketFactory.getCurrent()) == null)
		{
			return null;
		}
		int num;
		if ((num = response.readInt()) < 0)
		{
			ScreenBuilder.createError(response.readString());
			return null;
		}
		byte b = response.readByte();
		listRow.items = new Vector();
		for (int i = 0; i < b; i++)
		{
			ItemList listRow2;
			(listRow2 = new ItemList()).selected = Beast.create(response, (Player2) null);
			String text;
			text = response.readString();
			// The label string is read even when the Beast is null, so the following entries stay
			// aligned in the packet.
			if (listRow2.selected != null)
			{
				listRow2.selected.label = text;
			}
			listRow.items.addElement(listRow2);
		}
		return new Object[] { listRow.items, new Integer(num) };
	}

	public final Vector columnLabels()
	{
		Vector vector;
		vector = new Vector();
		byte b;
		for (int i = 0; i < columnKinds.length; i++)
		{
			if ((b = columnValue(i)) < 0)
			{
				vector.addElement("T\u1ea5t c\u1ea3");
			}
			else
			{
				vector.addElement(GameTables.jobName(b));
			}
		}
		return vector;
	}

	private byte columnValue(int index)
	{
		// An index outside the array gives -1, the same as slot 0, so an out-of-range sort sends
		// -1.
		if (StringUtil.isOutOfRange(index, columnKinds))
		{
			return -1;
		}
		return columnKinds[index];
	}

	public static void showColumns(ScreenBuilder btnScreen, ItemList listRow, Component btnArena)
	{
		if (listRow == null)
		{
			return;
		}
		Vector vector = listRow.columnLabels();
		Vector vector2;
		vector2 = new Vector();
		Vector vector3;
		vector3 = new Vector();
		String[] array;
		array = StringUtil.toStringArray(vector);
		for (int i = 0; i < listRow.columnKinds.length; i++)
		{
			vector2.addElement(new Integer(listRow.columnKinds[i]));
			vector3.addElement(new Integer(-1));
		}
		ScreenBuilder btnOption;
		btnOption = ScreenBuilder.createOption(array, vector, GameUtil.maxWidth(array) + 40,
				ActionHandler.getInstance(), (byte) 50, btnScreen, -1);
		Container container;
		if (btnOption != null)
		{
			if ((container = btnOption.getContent()) != null)
			{
				if (btnArena != null)
				{
					// The menu is placed 5 px above the bottom edge of btnArena, so it overlaps
					// that component slightly.
					container.setLocation(btnArena.getX(),
							btnArena.getY() + btnArena.getHeight() - 5);
				}
			}
		}
	}
}

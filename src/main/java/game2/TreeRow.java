/*
 * Fetches one page of a tree from the server: it sends the filter column, the page index and the
 * page size. It then reads a parent node and a list of child nodes that share the readNode layout.
 * The filter menu works like ItemList's but has seven slots. requestUpdate and openDetail send a
 * request keyed by a code or a player and open screens that show the decoded data.
 */
package game2;

import java.util.Vector;

public final class TreeRow
{
	public int code;
	public byte flag;
	public String label;
	public int kind;
	public byte kindA;
	/**
	 * Seven slots; -1 in the first slot is shown as the fixed "all" text.
	 */
	private byte[] columnKinds = new byte[]
	{ -1, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6 };
	public byte status;
	public Vector children;
	public byte grade;
	public int parentCode;
	public TreeRow parent;
	public String title;

	/**
	 * Returns {children, Integer total}, or null on a null row, a failed send, a missing response
	 * or a negative status. Unlike ItemList, the column byte is written before the page fields.
	 */
	public static Object[] fetchChildren(TreeRow treeRow, int pageIndex, int pageSize)
	{
		if (treeRow == null)
		{
			return null;
		}
		Packet packet = new Packet(16011);
		packet.write(treeRow.columnValue(treeRow.flag));
		packet.write((short) pageIndex);
		packet.write(pageSize);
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
		// The parent node comes before the child count in the response. Both the parent and
		// children fields are replaced on each call.
		treeRow.parent = readNode(response);
		treeRow.children = new Vector();
		byte b=response.readByte();
		for (int i = 0; i < b; i++)
		{
			TreeRow child;
			// readNode returns null only for a null packet, so every decoded child is added here.
			if ((child = readNode(response)) != null)
			{
				treeRow.children.addElement(child);
			}
		}
		return new Object[] { treeRow.children, new Integer(num) };
	}

	private static TreeRow readNode(Packet packet)
	{
		if (packet == null)
		{
			return null;
		}
		TreeRow treeRow;
		(treeRow = new TreeRow()).kindA = packet.readByte();
		treeRow.parentCode = packet.readInt();
		treeRow.title = packet.readString();
		treeRow.grade = packet.readByte();
		treeRow.kind = packet.readInt();
		treeRow.status = packet.readByte();
		treeRow.code = packet.readInt();
		treeRow.label = packet.readString();
		return treeRow;
	}

	public final Vector columnLabels()
	{
		Vector vector;
		vector = new Vector();
		for (int i = 0; i < columnKinds.length; i++)
		{
			byte b;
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
		if ((StringUtil.isOutOfRange(index, columnKinds)))
		{
			return -1;
		}
		return columnKinds[index];
	}

	public static void showColumns(ScreenBuilder btnScreen, TreeRow treeRow, Component btnArena)
	{
		if (treeRow == null)
		{
			return;
		}
		Vector vector = treeRow.columnLabels();
		Vector vector2;
		vector2 = new Vector();
		Vector vector3;
		vector3 = new Vector();
		String[] array;
		array = StringUtil.toStringArray(vector);
		for (int i = 0; i < treeRow.columnKinds.length; i++)
		{
			vector2.addElement(new Integer(treeRow.columnKinds[i]));
			vector3.addElement(new Integer(-1));
		}
		ScreenBuilder btnOption;
		btnOption = ScreenBuilder.createOption(array, vector, GameUtil.maxWidth(array) + 40,
				ActionHandler.getInstance(), (byte) 52, btnScreen, -1);
		Container container;
		if (btnOption != null)
		{
			if ((container = btnOption.getContent()) != null)
			{
				if (btnArena != null)
				{
					container.setLocation(btnArena.getX(),
							btnArena.getY() + btnArena.getHeight() - 5);
				}
			}
		}
	}

	/**
	 * Decodes the response into a fresh Player2, so its inventory is created here. It then loads
	 * the items into AccountManager and opens a panel for that player.
	 */
	public static void requestUpdate(byte param0, int code)
	{
		Packet packet = new Packet(16015);
		packet.write(param0);
		packet.write(code);
		if (!PacketFactory.sendAndWait(packet))
		{
			return;
		}
		Packet response;
		if ((response = PacketFactory.getCurrent()) == null)
		{
			return;
		}
		int num;
		if ((num = response.readInt()) < 0)
		{
			ScreenBuilder.createError(response.readString());
			return;
		}
		Player2 player2 = new Player2();
		// Scene state, item list and card list must be read in this order to match the response.
		PacketFactory.readSceneState(response, player2);
		Vector vector = PacketFactory.readItemList(response);
		if (player2.inventory == null)
		{
			player2.inventory = new Inventory(player2);
			player2.inventory.setItems(vector);
		}
		else
		{
			player2.inventory.setItems(vector);
		}
		AccountManager.loadInventory(player2.getInventoryItems());
		player2.cards = PacketFactory.readCardList(response, true);
		ScreenBuilder btnScreen;
		Component btnArena;
		if ((btnScreen = ScreenBuilder.openPanel(player2, -1)) != null)
		{
			// When the panel opens, its child with id 34 is hidden.
			if ((btnArena = btnScreen.getChildById(34)) != null)
			{
				btnArena.setVisible(false);
			}
		}
	}

	/**
	 * Sends the player's type and id. It decodes the reply into a new Beast that wraps the player,
	 * refreshes it, and opens the store screen in mode 6.
	 */
	public static void openDetail(Player2 player, ScreenBuilder btnScreen)
	{
		if (player == null || btnScreen == null)
		{
			return;
		}
		Packet packet = new Packet(16016);
		packet.write(player.getType());
		packet.write(player.getId());
		if (!PacketFactory.sendAndWait(packet))
		{
			return;
		}
		Packet response;
		if ((response = PacketFactory.getCurrent()) == null)
		{
			return;
		}
		int num;
		if ((num = response.readInt()) < 0)
		{
			ScreenBuilder.createError(response.readString());
			return;
		}
		Beast beast2 = new Beast(player);
		Beast.decode(response, beast2);
		beast2.refresh();
		ScreenBuilder.openStoreWithMode(beast2, btnScreen, (byte) 6);
	}
}

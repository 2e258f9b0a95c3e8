/*
 * Holds a group of player entries decoded from a packet and answers questions about them. It also
 * fills menu options. readEntries reads a count and a mode, then the fields of each player in a
 * fixed order. hasKind, firstKind and countEntries scan entries and skip nulls. applyFilter
 * appends labels and action codes to two parallel vectors, chosen by menu id and commander rank,
 * and can remove the null labels afterwards.
 */
package game2;

import java.util.Vector;

public final class ListingGroup
{
	public byte mode;
	public byte rank;
	public byte state;
	public Vector entries;
	public Unit current;

	public final void updateState(int mask, boolean flag)
	{
		this.state = (byte) StringUtil.setBit(true, 1, this.state);
	}

	public static ListingGroup readEntries(Packet packet)
	{
		ListingGroup listingGroup;
		(listingGroup = new ListingGroup()).entries = new Vector();
		// The count byte comes before the mode byte, so these two reads must stay in this order.
		byte b=packet.readByte();
		listingGroup.mode = packet.readByte();
		for (int i = 0; i < b; i++)
		{
			Player2 player2;
			(player2 = new Player2()).setId(packet.readInt());
			player2.setName(packet.readString());
			player2.setJob(packet.readByte());
			player2.setLevel(packet.readByte());
			player2.setScore(packet.readInt());
			player2.setRank(packet.readInt());
			player2.setExp(packet.readInt());
			player2.rating = packet.readInt();
			player2.honor = packet.readInt();
			listingGroup.entries.addElement(player2);
		}
		return listingGroup;
	}

	public final boolean hasKind()
	{
		if (this.entries == null || this.entries.isEmpty())
		{
			return false;
		}
		Unit unit;
		for (int i = 0; i < this.entries.size(); i++)
		{
			// True as soon as any non-null entry has the current player's id from AccountManager.
			if ((unit = (Unit) this.entries.elementAt(i)) != null && unit.getId() == AccountManager.getPlayerId())
			{
				return true;
			}
		}
		return false;
	}

	public final int firstKind()
	{
		if (this.entries == null || this.entries.isEmpty())
		{
			return -1;
		}
		Unit unit;
		for (int i = 0; i < this.entries.size(); i++)
		{
			// Gives the id of the first non-null entry, or -1 when there is none.
			if ((unit = (Unit) this.entries.elementAt(i)) != null)
			{
				return unit.getId();
			}
		}
		return -1;
	}

	public final String firstName()
	{
		Unit unit;
		// Only element 0 is checked, so a null there yields the fixed text even when later entries
		// exist.
		unit = (this.entries == null || this.entries.isEmpty()) ? null : (Unit) this.entries.elementAt(0);
		return (unit != null) ? unit.getName() : "(Ch\u01B0a bi\u1EBFt)";
	}

	public final int countEntries()
	{
		if (this.entries == null || this.entries.isEmpty())
		{
			return 0;
		}
		int num = 0;
		for (int i = 0; i < this.entries.size(); i++)
		{
			if (this.entries.elementAt(i) != null)
			{
				num++;
			}
		}
		return num;
	}

	/**
	 * vector holds labels and vector2 holds the matching action codes. The two must stay the same
	 * length, because removal uses the same index in both. Menu ids other than the two handled
	 * here add nothing.
	 */
	public static void applyFilter(ListingGroup listingGroup, Vector vector, Vector vector2,
			int num, boolean flag)
	{
		if (listingGroup == null)
		{
			return;
		}
		boolean flag2 = Battle.isCommanderRank(AccountManager.player);
		if (num == 13111)
		{
			if (flag2)
			{
				StringUtil.addOption(vector, GameStrings.getText(154), vector2, 30062);
				StringUtil.addOption(vector, GameStrings.getText(156), vector2, 30064);
				StringUtil.addOption(vector, GameStrings.getText(79), vector2, 30051);
			}
			else
			{
				// A non-commander gets a null label with code -1 in the first slot. That slot is
				// removed later when flag is true.
				StringUtil.addOption(vector, null, vector2, -1);
				StringUtil.addOption(vector, GameStrings.getText(79), vector2, 30051);
			}
		}
		else if (num == 13112)
		{
			if (flag2)
			{
				StringUtil.addOption(vector, GameStrings.getText(155), vector2, 30063);
				StringUtil.addOption(vector, GameStrings.getText(156), vector2, 30064);
				StringUtil.addOption(vector, GameStrings.getText(79), vector2, 30051);
			}
			else
			{
				StringUtil.addOption(vector, null, vector2, -1);
				StringUtil.addOption(vector, GameStrings.getText(79), vector2, 30051);
			}
		}
		if (flag)
		{
			// The loop walks backwards so that removing an element does not shift indices not yet
			// visited. For example, labels [null, X] with codes [-1, 30051] become [X] with
			// [30051].
			for (int i = vector.size() - 1; i >= 0; i--)
			{
				if (vector.elementAt(i) == null)
				{
					vector.removeElementAt(i);
					vector2.removeElementAt(i);
				}
			}
		}
	}
}

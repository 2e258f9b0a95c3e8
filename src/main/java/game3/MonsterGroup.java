package game3;

public final class MonsterGroup {
	public byte typeId;
	
	public byte group;
	
	public byte subType;
	
	public byte flags;
	
	public int posX;
	public int posY;
	public int height;
	public int width;
	public int depth;
	/**
	 * count left in the group
	 */
	public short remaining;
	/**
	 * nothing left in the group
	 */
	public final boolean isEmpty() {
		// A negative count is also treated as empty.
		return (remaining <= 0);
	}
}

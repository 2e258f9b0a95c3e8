/*
 * Stand-in for lib.Stack, the small runtime's base class of each copy's Static (not MIDP). It holds
 * the vector of registered class ids that Static fills from each class's static block; Static maps
 * an id back to that class's cinitclone or clears.
 */
package lib;

import java.util.Vector;

public abstract class Stack {

	protected final Vector ids;

	protected Stack(Vector ids) {
		this.ids = ids;
	}

	public abstract void cinitclones(int id);

	public abstract void clears(int id);
}

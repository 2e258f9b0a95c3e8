/*
 * Stand-in for lib.Canvas, the small runtime's canvas base class that the game was built against
 * (not MIDP). It is a MIDP Canvas whose paint, keyPressed and keyReleased hand on to the game's
 * own PAINT, leyPressed and leyReleased, which game3.GameCanvas overrides.
 */
package lib;

import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {

	public abstract void PAINT(Graphics g);

	protected abstract void leyPressed(int key);

	protected abstract void leyReleased(int key);

	protected void paint(Graphics g) {
		PAINT(g);
	}

	protected void keyPressed(int key) {
		leyPressed(key);
	}

	protected void keyReleased(int key) {
		leyReleased(key);
	}
}

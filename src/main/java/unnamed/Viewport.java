/*
 * Holds the screen rectangle of a widget for a Tickable that checks on each tick whether the
 * rectangle is non-empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Viewport implements Tickable {

	private int height;
	private int width;
	private int left;
	private int top;

	/**
	 * left is bounds[17]+bounds[6], top is bounds[18]+bounds[7], and the size comes from bounds[4]
	 * and bounds[5]; a null widget keeps the old values.
	 */
	public final void setFrom(Widget widget) {
		if (widget == null)
			return;
		int[] bounds;
		int left0 = (bounds = widget.getBounds())[17] + bounds[6];
		int top0 = bounds[18] + bounds[7];
		int width0 = bounds[4];
		int height0 = bounds[5];
		int top2 = top0;
		int left2 = left0;
		Viewport viewport = this;
		left = left2;
		viewport.top = top2;
		int height2 = height0;
		int width2 = width0;
		Viewport viewport2 = this;
		width = width2;
		viewport2.height = height2;
	}

	public final void tick() {
		Graphics graphics = GameCanvas.graphics;
		if (width > 0 && height > 0) {
			Viewport viewport = this;
			return;
		}
	}

}

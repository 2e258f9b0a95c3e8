/*
 * Copies a widget's position and size from its metrics array into four private fields; paint
 * returns early while the width or height is not positive.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Listener implements Closeable {
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * A null widget leaves the stored rectangle unchanged.
	 */
	public final void bind(Widget widget) {
		if (widget == null) {
			return;
		} else {
			int[] metrics;
			int left = (metrics = widget.getMetrics())[17] + metrics[6];
			int top = metrics[18] + metrics[7];
			int newWidth = metrics[4];
			int newHeight = metrics[5];
			Listener target = this;
			target.x = left;
			target.y = top;
			target.width = newWidth;
			target.height = newHeight;
		}
	}

	public final void paint() {
		Graphics graphics = MainCanvas.graphics;
		if (this.width <= 0 || this.height <= 0) {
			return;
		}
	}
}

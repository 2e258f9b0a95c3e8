/*
 * Extends Label so the item can draw itself from a BitmapFont animation instead of as a plain
 * label. The animation is built in initAnimation from animationSource and the inherited offsets.
 * Once it exists, painting, width and height all come from it, and painting uses one of two
 * frame-id tables. Without an animation, every call falls back to the Label behaviour. copy shares
 * the animation state with the new item by reference.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class AnimatedItem extends Label {
	private int[] frameIds;
	private int[] altFrameIds;
	private BitmapFont animation;
	private Placeholder animationSource;

	public AnimatedItem(int[] meta) {
		super(meta);
		setState(5);
	}

	protected final void paint(Graphics g, int x, int y, int pass) {
		if (this.animation == null) {
			// Here getWidth() is the Label width, because animation is null. The text moves down
			// by a quarter of it minus 2. For example, width 24 gives 4 pixels. Widths of 12 or
			// less give no shift.
			int del = this.getWidth() / 4 - 2;
			if (del > 0) {
				y += del;
			}
			super.paint(g, x, y, pass);
			return;
		}
		int off = this.baseIndex;
		int slot = this.frameIndex;
		int[] table = this.frameIds;
		// In the active state the draw uses layout and padding instead of baseIndex and
		// frameIndex. It uses the alternate table only when one has been set.
		if (this.isActive()) {
			off = this.layout;
			slot = this.padding;
			if (this.altFrameIds != null) {
				table = this.altFrameIds;
			}
		}
		// A slot of -1 draws whole glyph rows. Any other slot draws that slot's glyphs, with a
		// shadow when flag 128 is set.
		if (slot != -1) {
			if (this.hasFlag(128)) {
				this.animation.drawShadow(g, slot, off, x, y, pass, table);
			} else {
				this.animation.drawGlyphs(g, slot, off, x, y, pass, table);
			}
		} else {
			this.animation.drawGlyphRows(g, x, y, pass, off, table);
		}
	}

	/**
	 * With an animation, width and height come from the animation's width and height.
	 */
	public final int getWidth() {
		if (this.animation == null) {
			return super.getWidth();
		}
		return this.animation.getWidth();
	}

	protected final int getHeight() {
		if (this.animation == null) {
			return super.getHeight();
		}
		return this.animation.getHeight();
	}

	protected final void initAnimation() {
		// The font is rebuilt only when a source is set. Otherwise animation keeps its current
		// value, and the Label fallbacks stay in use while it is null.
		if (this.animationSource != null) {
			this.animation = new BitmapFont(this.offsets, this.animationSource);
		}
		super.initAnimation();
	}

	public final void setFrameIds(int[] frameIds) {
		this.frameIds = frameIds;
	}

	public final void setAltFrameIds(int[] altFrameIds) {
		this.altFrameIds = altFrameIds;
	}

	public Widget copy() {
		int[] meta = this.copyStats();
		AnimatedItem copy = new AnimatedItem(meta);
		super.copyTo(copy);
		super.setData(copy);
		this.copyAnimationTo(copy);
		return copy;
	}

	/**
	 * Only references are assigned. The original and the copy therefore share the same frame
	 * arrays and the same BitmapFont object.
	 */
	protected final void copyAnimationTo(AnimatedItem copy) {
		copy.animationSource = this.animationSource;
		copy.frameIds = this.frameIds;
		copy.altFrameIds = this.altFrameIds;
		copy.animation = this.animation;
	}
}

/*
 * Paints a container's entries into its bounds through Painter, then adds optional decorations and
 * a subclass drawing hook. refreshScroller first clips to the clip rect or the bounds, and draws
 * palette items if there are any, or else the plain items array. It then draws top and bottom
 * markers if bordered, draws a line if a line colour is set, and calls paint. Last, it resets the
 * clip to the whole screen. The setters only store the state that refreshScroller reads. copy
 * rebuilds a panel from an item snapshot and then transfers base and style state.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public class ItemPanel extends Container implements Drawable
{
	private SpriteSheet paletteImage;
	private int paletteItemId;
	private int paletteRect;
	private int lineColor;
	private boolean centered;
	private boolean bordered;
	
	public ItemPanel(int[] itemType)
	{
		super(itemType);
		// The value -1 means no line, so refreshScroller skips the line until setLineColor stores
		// another value.
		lineColor = -1;
		setLayoutMode(51);
	}
	
	public final void refreshScroller()
	{
		Graphics g = MainCanvas.graphics;
		
		int[] clip;
		
		// The clip rect, when present, takes precedence over the panel's own bounds.
		if (isClipped())
		{
			clip = getClipRect();
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		else
		{
			g.setClip(bounds[6], bounds[7], bounds[4], bounds[5]);
		}
		
		int paintX;
		int paintY;
		int paintW;
		int paintH;
		
		// Palette items win over the items array, which is painted only when there are no palette
		// items.
		if (hasPaletteItems())
		{
			paintX = bounds[17] + bounds[6];
			paintY = bounds[18] + bounds[7];
			paintW = bounds[4];
			paintH = bounds[5];
			
			clip = getPaletteItems();
			
			// Centering widens the area by the array length on each side; with 3 entries, x moves
			// left by 3 and the width grows by 6.
			if (centered && clip != null)
			{
				int pad = clip.length;
				paintX -= pad;
				paintW += pad << 1;
			}
			
			Painter.draw(g, paintX, paintY, paintW, paintH, clip, 
				getPaletteRow(), getPaletteCol(), 
				paletteImage, paletteItemId, paletteRect);
		}
		else if (items != null)
		{
			paintX = bounds[17] + bounds[6];
			paintY = bounds[18] + bounds[7];
			paintW = bounds[4];
			paintH = bounds[5];
			
			if (centered)
			{
				int pad = items.length;
				paintX -= pad;
				paintW += pad << 1;
			}
			
			Painter.draw(g, paintX, paintY, paintW, paintH, items, 
				getItemRow(), getItemCol(), 
				paletteImage, paletteItemId, paletteRect);
		}
		
		if (bordered)
		{
			// The markers are anchored at the top-left and bottom-left corners of the bounds.
			GameUtil.drawImageAligned(g, Painter.markerTop, bounds[6], bounds[7], 0);
			GameUtil.drawImageAligned(g, Painter.markerBottom, 
				bounds[6], bounds[7]+bounds[5], Graphics.LEFT | Graphics.BOTTOM);
		}
		
		if (lineColor != -1)
		{
			g.setColor(lineColor);
			paintX = bounds[17] + bounds[6];
			// The line sits one pixel above the text offset and spans getLineWidth() - 2 pixels
			// from the left edge.
			paintY = bounds[18] + bounds[7] + getTextOffset() - 1;
			g.drawLine(paintX, paintY, paintX + getLineWidth() - 2, paintY);
		}
		
		// The subclass hook runs after the built-in drawing, while the clip still applies.
		this.paint(g);
		// Restores the full-screen clip so later drawing is not confined to this panel.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}
	
	public void paint(Graphics gfx) {}
	
	public final void setItems(int[] itemTypes, SpriteSheet image, int itemId, int rect)
	{
		items = itemTypes;
		
		// A null image keeps the earlier palette settings, while the items are always replaced.
		if (image != null)
		{
			paletteImage = image;
			paletteItemId = itemId;
			paletteRect = rect;
		}
	}
	
	public final void setLineColor(int col)
	{
		lineColor = col;
	}
	
	public final void setCentered(boolean v)
	{
		centered = v;
	}
	
	public final void setBordered(boolean v)
	{
		bordered = v;
	}
	
	/**
	 * Order of steps: snapshot the items, construct the panel, run both base-class copy steps,
	 * then copy the panel's own fields.
	 */
	public Component copy()
	{
		int[] itemCopy = getItemsSnapshot();
		
		ItemPanel comp = new ItemPanel(itemCopy);
		super.prepareCopy(comp);
		super.copyInto(comp);
		copyTo(comp);
		
		return comp;
	}
	
	protected final void copyTo(ItemPanel target)
	{
		// These assignments share the same SpriteSheet reference rather than copying the sheet.
		target.paletteImage = paletteImage;
		target.paletteItemId = paletteItemId;
		target.paletteRect = paletteRect;
		target.lineColor = lineColor;
		target.centered = centered;
	}
}

/*
 * Shows scrollable, pageable multi-line text. A temporary message, when set, replaces the main
 * text until its tick countdown ends. layoutText wraps the active text into ColorText lines that
 * fit the width and shrinks the height to the content. When the content is taller than the
 * viewport, it makes the view scrollable, snaps the height to whole lines and records the page
 * boundaries. All scrolling methods share one value, scrollOffset, and mirror it into the optional
 * scrollBar's stage. paintContent draws from that offset inside a clip. relayout must run again
 * whenever the text or size changes, and setText, showTempText, setBounds and tick each trigger
 * it.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PagedTextView extends ItemPanel implements Updatable {

	private String mainText;

	private String tempText;

	private ColorText[] lines;

	private int contentHeight;

	private int viewportHeight;

	private int scrollRange;

	/**
	 * Pixel shift added to the text's top edge. It is 0 at the start and negative once scrolled
	 * down. Manual scrolling keeps it between -scrollRange and 0, while auto-scroll runs it from
	 * viewportHeight down to -contentHeight.
	 */
	private int scrollOffset;

	private int textColor;

	/**
	 * The value -1 turns off the separator lines under each drawn line.
	 */
	public int separatorColor = -1;

	private int alignment;

	private int fontHeight;

	public int lineSpacing;

	public int pageCount;

	public int pageIndex;

	private boolean autoScroll;

	/**
	 * Height in pixels of each completed page, in order. The last page has no entry, so the size
	 * is pageCount - 1.
	 */
	private Vector pageBreaks;

	/**
	 * When true, paintContent also draws lines that are only partly inside the viewport. Dragging
	 * and auto-scroll set it.
	 */
	private boolean redrawAll = false;

	/**
	 * Height reserved above the text for child 997 when there is no scroll bar and the text
	 * scrolls.
	 */
	private int headerHeight;

	public PagedTextView(int[] params) {
		super(params);
		this.setType(52);
		this.fontHeight = this.font.getHeight();
		// Raises the minimum height so the view can hold at least one line of text.
		if (this.fontHeight > this.getMinHeight())
			this.setMinHeight(this.fontHeight);
		this.autoScroll = false;
		this.setFocusable(true);
	}

	/**
	 * Resets paging and scroll state before measuring, so any relayout returns the view to page 1
	 * at the top. minRightMargin raises the right margin, which lets relayout reserve room for a
	 * scroll bar.
	 */
	private void layoutText(int minRightMargin) {
		this.pageIndex = 0;
		this.pageCount = 1;
		this.scrollable = false;
		this.scrollOffset = 0;
		this.contentHeight = 0;
		this.scrollRange = 0;
		this.redrawAll = false;

		if (this.getWidth() < this.getMinWidth())
			this.setWidth(this.getMinWidth());
		else if (this.getWidth() > this.getMaxWidth())
			this.setWidth(this.getMaxWidth());

		if (this.getHeight() < this.getMinHeight())
			this.setHeight(this.getMinHeight());
		else if (this.getHeight() > this.getMaxHeight())
			this.setHeight(this.getMaxHeight());

		int rightMargin = this.layout[10];
		if (rightMargin < minRightMargin)
			rightMargin = minRightMargin;
		int hasTemp;

		// A non-empty temporary message takes priority over the main text.
		hasTemp = StringUtil.isEmpty(this.tempText) ? 0 : 1;
		String text = hasTemp != 0 ? this.tempText : this.mainText;

		int availWidth = this.layout[4] - this.layout[8] - rightMargin;
		this.lines = ColorText.split(text, this.font, availWidth);

		// hasTemp is reused here to mean the chosen text is non-empty. Empty text leaves
		// contentHeight at 0, so the view never becomes scrollable.
		hasTemp = StringUtil.isEmpty(text) ? 0 : 1;
		if (hasTemp != 0) {
			int lh = this.rowHeight();
			int totalTextH = 0;
			if (this.lines == null)
				totalTextH = 0;
			else {
				int sum = 0;
				for (int i = 0; i < this.lines.length; ++i)
					sum += this.lineHeightAt(i, lh);
				totalTextH = sum;
			}

			this.contentHeight = totalTextH;
			// The height can only shrink to fit the text, never grow. The minimum height is then
			// restored if the shrink went below it.
			int targetH = this.contentHeight + this.layout[9] + this.layout[11];
			if (targetH < this.getHeight())
				this.setHeight(targetH);
			if (this.getHeight() < this.getMinHeight())
				this.setHeight(this.getMinHeight());
		}

		this.viewportHeight = this.layout[5] - this.headerHeight - this.layout[9] - this.layout[11];
		if (this.contentHeight > this.viewportHeight) {
			this.scrollable = true;

			int x = this.rowHeight();
			int sp = this.viewportHeight;
			int iTotal = x;
			int seg = 0;

			// shrink the view to the last whole line that fits
			if (this.lines != null) {
				// Snaps the viewport down to whole lines. Example: viewport 50 with 16-pixel lines
				// sums 16, 32, 48; the next line would reach 64, so sp becomes 48. The loop always
				// breaks here, because the line heights sum to contentHeight, which is larger than
				// the viewport.
				int lh;
				for (int i = 0; i < this.lines.length; ++i) {
					lh = this.lineHeightAt(i, iTotal);
					if (seg + lh > sp) {
						sp = seg;
						break;
					}
					seg += lh;
				}
			}

			int targetHeight = sp + this.headerHeight + this.layout[9] + this.layout[11];

			if (targetHeight < this.getMinHeight())
				targetHeight = this.getMinHeight();
			else if (targetHeight > this.getMaxHeight())
				targetHeight = this.getMaxHeight();

			this.setHeight(targetHeight);

			this.viewportHeight = this.layout[5] - this.headerHeight - this.layout[9] - this.layout[11];
			// This is the deepest downward scroll. Example: contentHeight 160 with viewport 48
			// gives 112.
			this.scrollRange = this.contentHeight - this.viewportHeight;

			int lineHeight = this.rowHeight();
			this.pageCount = 1;
			this.pageBreaks = new Vector();

			// record the height of each full page
			if (this.lines != null) {
				int pageHeight = 0;
				int i = 0;

				// A line that would overflow the current page starts a new page, and the finished
				// page's height is stored. Example: viewport 48 with ten 16-pixel lines stores 48,
				// 48, 48 and gives pageCount 4, with a last page of 16.
				for (; i < this.lines.length; ++i) {
					int lineH = this.lineHeightAt(i, lineHeight);
					if (pageHeight + lineH > this.viewportHeight) {
						this.pageCount++;
						this.pageBreaks.addElement(new Integer(pageHeight));
						pageHeight = lineH;
					} else
						pageHeight += lineH;
				}
			}
		}

		// Auto-scroll starts 5 pixels below the top. It draws partial lines because lines cross
		// the clip edges while moving.
		if (this.autoScroll && this.scrollable) {
			this.redrawAll = true;
			this.scrollOffset = 5;
		}
	}

	public final void layoutChildren() {
		Component buttonPanel = this.findChild(997);
		if (buttonPanel == null)
			return;

		// Places child 997 flush with the bottom inset of this panel.
		buttonPanel.layout[3] = this.getHeight() - this.layout[11] - buttonPanel.getHeight();
	}

	/**
	 * Lays out in two passes. The first ignores decorations. If the text turns out scrollable, the
	 * second reserves the scroll bar's width, or, without a scroll bar, the height of child 997
	 * shown as a header. The scroll bar then takes scrollRange as progress and viewportHeight as
	 * bonus, which onDrag uses as its limits.
	 */
	private void relayout() {
		this.headerHeight = 0;
		this.layoutText(0);

		if (this.scrollBar != null) {
			if (this.scrollable)
				this.layoutText(this.scrollBar.getMinWidth() - this.scrollBar.layout[17]);
			this.scrollBar.refresh();
			this.scrollBar.progress = this.scrollRange;
			this.scrollBar.bonus = this.viewportHeight;
		} else {
			Component header = this.findChild(997);
			if (header == null)
				return;

			header.setVisible(false);
			if (this.scrollable) {
				header.setVisible(true);
				this.headerHeight = header.getHeight();

				this.layoutText(0);
			}

			this.updatePageLabel();
		}
	}

	private void updatePageLabel() {
		Component pageLabel = this.findChild(997);
		if (pageLabel == null)
			return;
		if (pageLabel instanceof TextLabel)
			((TextLabel) pageLabel).setCaption(new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageCount).toString());
	}

	private int rowHeight() {
		// This is the minimum height of any line. Lines taller than this keep their own height.
		return this.fontHeight + this.lineSpacing;
	}

	public final void scrollLineUp() {
		this.scrollLine(this.rowHeight(), true);
		// stage mirrors -scrollOffset, so the scroll bar holds the positive distance scrolled.
		if (this.scrollBar != null)
			this.scrollBar.stage = -this.scrollOffset;
	}

	public final void scrollLineDown() {
		this.scrollLine(this.rowHeight(), false);

		if (this.scrollBar != null)
			this.scrollBar.stage = -this.scrollOffset;
	}

	public final void nextPage() {
		this.pageIndex++;
		// Wraps to the first page after the last one.
		if (this.pageIndex >= this.pageCount)
			this.pageIndex = 0;

		// The offset is minus the sum of the earlier pages' heights. Example: page index 2 with
		// breaks 48 and 48 gives -96.
		this.scrollOffset = -this.pageOffset();

		if (this.scrollBar != null)
			this.scrollBar.stage = -this.scrollOffset;

		this.updatePageLabel();
	}

	public final void previousPage() {
		this.pageIndex--;
		if (this.pageIndex < 0)
			this.pageIndex = this.pageCount - 1;

		this.scrollOffset = -this.pageOffset();

		if (this.scrollBar != null)
			this.scrollBar.stage = -this.scrollOffset;

		this.updatePageLabel();
	}

	/**
	 * Moves scrollBar.stage by -dy and clamps it to 0..progress. dy is then corrected to the
	 * movement actually applied, so scrollOffset stays equal to -stage. Example: stage 30 with dy
	 * -50 clamps stage to 0, and dy becomes 30, which brings the offset from -30 to 0. Nothing
	 * happens without a scroll bar.
	 */
	public final void onDrag(int dx, int dy) {
		if (!this.scrollable)
			return;
		if (this.scrollBar == null)
			return;

		this.redrawAll = true;

		if (this.scrollBar.stage - dy <= this.scrollBar.progress) {
			int backup = this.scrollBar.stage;
			this.scrollBar.stage = this.scrollBar.stage - dy;

			if (this.scrollBar.stage < 0) {
				this.scrollBar.stage = 0;
				dy = backup;
			}
		} else {
			// Overshooting the end limits the move to what is left. Example: stage 100, progress
			// 112, dy -20 gives dy -12 and stage 112.
			dy = this.scrollBar.stage - this.scrollBar.progress;
			this.scrollBar.stage = this.scrollBar.progress;
		}

		this.scrollOffset += dy;
	}

	public final void onKeyUp() {
		this.scrollLineUp();
	}

	public final void onKeyDown() {
		this.scrollLineDown();
	}

	public final void onKeyLeft() {
		this.previousPage();
	}

	public final void onKeyRight() {
		this.nextPage();
	}

	public final void paintContent(Graphics g) {
		if (this.lines == null)
			return;

		int textW = this.layout[4] - this.layout[8] - this.layout[10];

		int baseY = this.layout[18] + this.layout[7] + this.layout[9];
		int lineH = this.rowHeight();

		int baseX = this.layout[17] + this.layout[6] + this.layout[8];

		g.setFont(this.font);

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		int clipTop = baseY;
		int clipBottom = baseY + this.viewportHeight;
		// Clips to the viewport so scrolled lines are cut off at its edges. The original clip is
		// saved first and restored at the end.
		g.clipRect(baseX, baseY, textW, this.viewportHeight);

		int startY = baseY + this.scrollOffset;

		// Stops once the next line would start below the viewport.
		for (int i = 0; startY < clipBottom && i < this.lines.length; ++i) {
			ColorText cl = this.lines[i];
			if (cl == null)
				continue;

			int actualH = lineH;
			if (cl.getHeight() > actualH)
				actualH = cl.getHeight();

			// Lines wholly above the viewport are skipped, but they still advance startY so the
			// lines below keep their positions.
			if (startY + actualH <= clipTop) {
				startY += actualH;
				continue;
			}

			// unless redrawing everything, only lines fully inside the view are drawn
			if (this.redrawAll || (startY >= clipTop && startY + actualH <= clipBottom)) {
				int drawX = baseX;
				int drawY = startY;
				int align = this.alignment;

				if ((align & Graphics.HCENTER) != 0)
					drawX += textW / 2;
				else if ((align & Graphics.RIGHT) != 0)
					drawX += textW;

				// VCENTER is replaced by TOP plus a manual offset of half the spare height.
				// Example: actualH 20 with a 16-pixel line moves it down 2.
				if ((align & Graphics.VCENTER) != 0) {
					align = align & ~Graphics.VCENTER;

					drawY += (actualH - cl.getHeight()) / 2;

					align |= Graphics.TOP;
				} else if ((align & Graphics.BOTTOM) != 0)
					drawY += actualH - (actualH - cl.getHeight()) / 2;

				g.setColor(this.textColor);
				cl.draw(g, drawX, drawY, align);

				if (this.separatorColor != -1) {
					g.setColor(this.separatorColor);
					// The separator runs along the bottom edge of each drawn line across the full
					// text width.
					g.drawLine(baseX, startY + actualH, baseX + textW, startY + actualH);
				}
			}

			startY += actualH;
		}

		// Restores the shared game font and the caller's clip, so later painting of other
		// components is unaffected.
		g.setFont(GameUtil.font);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	public final void applyUniformLayout(int[] margins, FrameSprite handle, int w) {
		this.applyLayout(margins, handle, w, w);
	}

	public final void setBounds(int x, int y, int w, int h) {
		int oldH = this.getHeight();
		int oldW = this.getWidth();
		super.setBounds(x, y, w, h);
		// Relayout runs only when the size really changed, which avoids repeated work on moves.
		if (oldH != this.getHeight() || oldW != this.getWidth())
			this.relayout();
	}

	public final void setContent(String content, int color, int align, boolean scroll) {
		this.autoScroll = scroll;
		this.textColor = color;
		// The fields are set before setText because its relayout reads autoScroll and the
		// alignment.
		this.alignment = align;

		this.setText(content);
	}

	public final void setAlignment(int ali) {
		this.alignment = ali;
	}

	public final void setText(String str) {
		this.mainText = str;
		this.tempText = null;
		// A new main text also drops any pending temporary message.
		this.messageTimer = 0;
		this.relayout();
	}

	/**
	 * Shows str in place of the main text. tick counts down 20 calls and then relays out with the
	 * main text.
	 */
	public final void showTempText(String str) {
		this.tempText = str;
		this.messageTimer = 20;
		this.relayout();
	}

	private int messageTimer;

	public final void holdTempText(int duration) {
		// Sets the remaining temporary-message time to 30 ticks.
		this.messageTimer = 30;
	}

	public final Component duplicate() {
		int[] margins = this.copyLayout();
		PagedTextView pv = new PagedTextView(margins);

		super.copyStateTo(pv);
		super.copyStyleTo(pv);
		// Temporary text is not copied.
		super.copyStyleTo(pv);

		pv.textColor = this.textColor;
		pv.separatorColor = this.separatorColor;
		pv.pageIndex = this.pageIndex;
		pv.fontHeight = this.fontHeight;
		pv.lineSpacing = this.lineSpacing;
		pv.mainText = this.mainText;
		// lines and pageBreaks are assigned by reference, so both views share them until either
		// one relays out and builds new ones.
		pv.lines = this.lines;
		pv.pageBreaks = this.pageBreaks;
		pv.pageCount = this.pageCount;
		pv.autoScroll = this.autoScroll;
		pv.viewportHeight = this.viewportHeight;
		pv.contentHeight = this.contentHeight;
		pv.scrollRange = this.scrollRange;
		pv.scrollOffset = this.scrollOffset;
		pv.alignment = this.alignment;

		return pv;
	}

	private int scrollTick = 0;

	/**
	 * The temporary-message countdown runs first. On expiry it relays out and returns, which skips
	 * scrolling for that tick. Auto-scroll moves the text up one pixel every second call. Once the
	 * text has fully left the top, past -contentHeight, it re-enters from viewportHeight below the
	 * top.
	 */
	public final void tick() {
		if (this.messageTimer > 0) {
			this.messageTimer--;

			if (this.messageTimer <= 0) {
				this.tempText = null;
				this.relayout();
				return;
			}
		}

		if (!this.scrollable)
			return;
		if (!this.autoScroll)
			return;

		this.scrollTick++;
		// scrollTick wraps at 100. Because 100 is even, the every-other-tick rhythm stays even
		// across the wrap.
		if (this.scrollTick == 100)
			this.scrollTick = 0;

		if (this.scrollTick % 2 == 0)
			this.scrollOffset--;

		if (this.scrollOffset < -this.contentHeight)
			this.scrollOffset = this.viewportHeight;
	}

	private int pageOffset() {
		if (this.pageBreaks == null)
			return 0;
		int offset = 0;
		// Adds the heights of the pages before pageIndex. The size check keeps an index past the
		// stored breaks from reading out of range.
		for (int i = 0; i < this.pageIndex && i < this.pageBreaks.size(); ++i)
			offset += ((Integer) this.pageBreaks.elementAt(i)).intValue();
		return offset;
	}

	/**
	 * Returns 0 for a missing line or an out-of-range index. This lets scrollLine ask for index -1
	 * safely when it is already on the first line.
	 */
	private int lineHeightAt(int index, int lineHeight) {
		if (this.lines == null)
			return 0;
		if (index < 0 || index >= this.lines.length)
			return 0;

		ColorText cl = this.lines[index];
		if (cl == null)
			return 0;

		int h = cl.getHeight();
		if (h < lineHeight)
			h = lineHeight;

		return h;
	}

	private final void scrollLine(int lineHeight, boolean isForward) {
		if (this.lines == null)
			return;

		int targetY = -this.scrollOffset;
		int currentY = 0;

		for (int i = 0; i < this.lines.length; ++i) {
			int lh = this.lineHeightAt(i, lineHeight);
			currentY += lh;

			int diff = currentY - targetY;
			if (diff > 0) {
				if (isForward) {
					if (diff == lh)
						targetY -= this.lineHeightAt(i - 1, lineHeight);
					else
						targetY -= lh - diff;

					if (targetY < 0)
						targetY = 0;
				} else {
					targetY += diff;
					if (targetY > this.scrollRange)
						targetY = this.scrollRange;
				}
				break;
			}
		}
		this.scrollOffset = -targetY;
	}
}

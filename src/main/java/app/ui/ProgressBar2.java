/*
 * Draws a progress bar widget in one of three styles, chosen by setStyle and driven by the value
 * and maximum given to setRange. Style 0 draws a bordered bar filled left to right with flat
 * colors and the widget's frames. Style 1 shows the frames only in a strip that grows upward from
 * the bottom edge. Style 2 repeats one animation frame across the bar. setMinWidth turns
 * value/maxValue into a pixel length, which paint uses in every style. paint narrows the Graphics
 * clip while drawing and then resets it to the full screen.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar2 extends Widget implements Paintable
{
  /**
   * The color fields start as 0xFFFFFFFF, which as an int is -1. paint draws a part only when its
   * color is non-negative, so a part stays hidden until a setter gives it a real color.
   */
  private int backColor;  
  private int barColor;  
  private int borderColor;  
  private int innerColor;  
  private int bottomColor;  
  /**
   * setRange clamps value to no more than maxValue. If maxValue is 0 or less, setMinWidth returns
   * 0 and no fill is drawn.
   */
  private int maxValue;  
  private int topColor;  
  private int value;
  /**
   * imageId and frameIndex are used only by style 2; they select the sheet passed to
   * Painter.getSheet and the frame drawn from it.
   */
  private int imageId;
  private int frameIndex;
  /**
   * Style 0 is the bordered color bar, 1 is the bottom-up fill of the widget frames, and 2 is the
   * row of repeated animation frames; any other value draws nothing.
   */
  private byte style;

  /**
   * Sets every color to -1 and the style to 0, so a new bar draws nothing in color until
   * setTopColors or setBorderColors is called.
   */
  public ProgressBar2(int[] spec)
  {
    super(spec);
    this.topColor = 0xFFFFFFFF;
    this.barColor = 0xFFFFFFFF;
    this.bottomColor = 0xFFFFFFFF;
    this.borderColor = 0xFFFFFFFF;
    this.innerColor = 0xFFFFFFFF;
    this.backColor = 0xFFFFFFFF;
    setState(0x7);
    style = 0;
  }

  public final void paint()
  {
    Graphics g = Renderer.info;
    
    // With a flagged parent, the clip comes from getScreenRect. Otherwise it uses the widget's own
    // origin (curr[6], curr[7]) and the same curr[4] and curr[5] slots that are read below as
    // width and height.
    if (hasParentFlagged())
    {
      int[] bounds = getScreenRect();
      g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
    else
    {
      g.setClip(this.curr[6], this.curr[7], this.curr[4], this.curr[5]);
    }

    // The drawing origin is the widget position plus the offset held in curr[17] and curr[18].
    int realX = this.curr[17] + this.curr[6];
    int realY = this.curr[18] + this.curr[7];
    int w = this.curr[4];
    int h = this.curr[5];
    switch(style) {
        case 1:
        {
            if (value > 0)
            {
                // The fill height is measured against h. The clip keeps only the bottom tickWidth
                // rows, so the full-size frames drawn next appear to rise from the bottom as value
                // grows.
                int tickWidth = setMinWidth(h);
                int ty = realY + h - tickWidth;
                g.clipRect(realX, ty, w, tickWidth);
                Painter.drawWidget(g, realX, realY, w, h, this.frames, this.getBounds(), this.getPadding(), null, -1, -1);
            }
            break;
        }
        case 2:
        {
            if (value > 0)
            {
                FrameSet anim = Painter.getSheet(this.imageId);
                if (anim != null)
                {
                    int firstFrame = this.frameIndex;
                    // isSpecialMode supplies the frame width and getSecondValue the frame height
                    // for the chosen frame. A width of 0 or less skips drawing.
                    int frameWidth = anim.isSpecialMode(firstFrame);
                    int frameHeight = anim.getSecondValue(firstFrame);
                    int halfH = frameWidth / 2;
                    if (frameWidth > 0)
                    {
                        // Each drawn frame stands for 20 units of value and a half frame for 10.
                        // For value 35, numFrames is 3, so the loop runs for i=3 and i=1 and draws
                        // one full frame and one half frame. The row is centred using (3+1)/2 = 2
                        // frame widths.
                        int numFrames = value / 10;
                        if (numFrames <= 0) numFrames = 1;
                        int sx = realX + (w-((numFrames + 1) /2)*frameWidth)/2;
                        int sy = realY + (h - frameHeight) / 2;
                        for (int i = numFrames; i > 0; i-=2)
                        {
                            // An odd count ends with i at 1. The last frame is clipped to half its
                            // width, and since this is always the final pass, the narrower clip
                            // affects only that frame.
                            if (i == 1)
                            {
                                g.clipRect(sx, sy, halfH, frameHeight);
                            }
                            anim.drawAt(g, firstFrame, sx, sy);
                            sx += frameWidth;
                        }
                    }
                }
            }
            break;
        }
        // Layers are drawn from the outside in: the outer frame, a frame 1px inside it, and the
        // background 2px inside. Then the fill is drawn with a 1px top line and a 2px bottom
        // stripe, and each layer is skipped if its color is negative.
        case 0:
        {
            if (this.borderColor >= 0)
            {
              g.setColor(this.borderColor);
              Painter.drawFrame(g, realX, realY, w, h);
            }
            if (this.innerColor >= 0)
            {
              g.setColor(this.innerColor);
              Painter.drawInnerFrame(g, realX + 1, realY + 1, w - 2, h - 2);
            }
            if (this.backColor >= 0)
            {
              g.setColor(this.backColor);
              g.fillRect(realX + 2, realY + 2, w - 4, h - 4);
            }
            // The fill spans the inner width w-4. For example, w=100, value=30 and maxValue=120
            // give 96*30/120 = 24 pixels.
            int tickWidth = setMinWidth(w-4);
            int tx = realX + 2;
            int ty = realY + 2;
            int bh = h - 4;
            if (this.barColor >= 0)
            {
              g.setColor(this.barColor);
              g.fillRect(tx, ty, tickWidth, bh);
            }
            if (this.topColor >= 0)
            {
              g.setColor(this.topColor);
              g.fillRect(tx, ty, tickWidth, 1);
            }
            if (this.bottomColor >= 0)
            {
              g.setColor(this.bottomColor);
              g.fillRect(tx, ty + bh - 2, tickWidth, 2);
            }
            // The clip limits the widget's frame images to the filled part of the bar.
            g.clipRect(tx, ty, tickWidth, bh);
            Painter.drawWidget(g, tx, ty, tickWidth, bh, this.frames, this.getBounds(), this.getPadding(), null, -1, -1);
            break;
        }
    }
    // The clip is reset to the full screen so that later painting with the shared Renderer.info is
    // not limited to this bar.
    g.setClip(0, 0, Renderer.screenWidth, Renderer.screenHeight);
  }
  
  /**
   * Scales value/maxValue to range with integer division, and returns at least 1 pixel whenever
   * value is positive. For example, range=96, value=1 and maxValue=200 give 96/200 = 0, which
   * becomes 1. A maxValue of 0 or less returns 0 without dividing.
   */
  private int setMinWidth(int range)
  {
    int tickWidth = 0;
    if (this.maxValue > 0)
    {
      tickWidth = range * this.value / this.maxValue;
      if (tickWidth <= 0 && this.value > 0) {
        tickWidth = 1;
      }
    }
    return tickWidth;
  }

  public final void setStyle(int type, int idImage, int frame)
  {
      style = (byte)type;
      imageId = idImage;
      frameIndex = frame;
  }
  
  /**
   * Only the upper bound is enforced. A negative value is stored as given, and setMinWidth then
   * returns a length of 0 or less.
   */
  public final void setRange(int maxValue, int value)
  {
    this.maxValue = maxValue;
    this.value = value;
    if (this.value > this.maxValue)
    {
      this.value = this.maxValue;
    }
  }

  public final void setTopColors(int topColor, int barColor, int bottomColor)
  {
    this.topColor = topColor;
    this.barColor = barColor;
    this.bottomColor = bottomColor;
  }

  public final void setBorderColors(int mainColor, int innerColor, int backColor)
  {
    this.borderColor = mainColor;
    this.innerColor = innerColor;
    this.backColor = backColor;
  }

  /**
   * Builds a new bar from copyStats, lets the superclass copy its own state, and then copies every
   * field of this class, including style and the style-2 frame selection.
   */
  public final Widget copy()
  {
    int[] spec = copyStats();
    ProgressBar2 widget = new ProgressBar2(spec);
    super.copyTo(widget);
    widget.maxValue = this.maxValue;
    widget.value = this.value;
    widget.topColor = this.topColor;
    widget.barColor = this.barColor;
    widget.bottomColor = this.bottomColor;
    widget.borderColor = this.borderColor;
    widget.innerColor = this.innerColor;
    widget.backColor = this.backColor;
    widget.style = style;
    widget.imageId = imageId;
    widget.frameIndex = frameIndex;
    return widget;
  }
};

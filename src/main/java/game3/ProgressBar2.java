/*
 * Draws a bar widget that shows value out of maxValue in one of three modes chosen by setStyle.
 * The modes are a framed horizontal bar with optional colored layers, a bottom-up reveal of the
 * widget's cell content, or a centered row of sprite frames. Callers set it up through
 * setProgress, setStyle and the two color setters before draw runs. draw uses the shared canvas
 * Graphics, narrows the clip for the filled part, and always restores the full-canvas clip at the
 * end.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar2 extends Widget implements Drawable {

   private int maxValue;

   private int value;

   /**
    * Every color field starts at -1, and draw skips any layer whose color is negative.
    */
   private int topColor = -1;

   private int fillColor = -1;

   private int bottomColor = -1;

   private int borderColor = -1;

   private int innerBorderColor = -1;

   private int backColor = -1;

   /**
    * Values 0, 1 and 2 pick the drawing branch in draw; any other value draws nothing.
    */
   private byte mode = 0;

   private int imageId;

   private int frameIndex;

   public ProgressBar2(int[] bounds) {
      super(bounds);
      this.setType(7);
   }

   public final void draw() {
      Graphics g = GameCanvas.graphics;
      // When isClipped is true, the rectangle from getClipRect limits painting; otherwise the clip
      // is the widget's own screen rectangle.
      if (this.isClipped()) {
         int[] clip = this.getClipRect();
         g.setClip(clip[0], clip[1], clip[2], clip[3]);
      } else {
         g.setClip(this.bounds[17] + this.bounds[6], this.bounds[18] + this.bounds[7], this.bounds[4], this.bounds[5]);
      }
      // The screen position is the sum of two bounds entries per axis, while bounds[4] and
      // bounds[5] hold width and height.
      int x = this.bounds[17] + this.bounds[6];
      int y = this.bounds[18] + this.bounds[7];
      int w = this.bounds[4];
      int h = this.bounds[5];
      switch (this.mode) {
         case 0:
            if (this.borderColor >= 0) {
               g.setColor(this.borderColor);
               Painter.drawFrame(g, x, y, w, h);
            }
            if (this.innerBorderColor >= 0) {
               g.setColor(this.innerBorderColor);
               Painter.drawInset(g, x + 1, y + 1, w - 2, h - 2);
            }
            if (this.backColor >= 0) {
               g.setColor(this.backColor);
               g.fillRect(x + 2, y + 2, w - 4, h - 4);
            }
            // Layers sit inside a 2-pixel margin, so the fill is scaled against w - 4; for w =
            // 100, value 30 and maxValue 60 it is 48.
            int fillWidth = this.calcFillWidth(w - 4);
            if (this.fillColor >= 0) {
               g.setColor(this.fillColor);
               g.fillRect(x + 2, y + 2, fillWidth, h - 4);
            }
            if (this.topColor >= 0) {
               g.setColor(this.topColor);
               g.fillRect(x + 2, y + 2, fillWidth, 1);
            }
            if (this.bottomColor >= 0) {
               g.setColor(this.bottomColor);
               g.fillRect(x + 2, y + 2 + h - 4 - 2, fillWidth, 2);
            }
            // Restricts the cell content to the filled part, so it appears only over the progress.
            g.clipRect(x + 2, y + 2, fillWidth, h - 4);
            Painter.paintCells(g, x + 2, y + 2, fillWidth, h - 4, this.content, this.getColStart(), this.getColEnd(), null, -1, -1);
            break;
         case 1:
            if (this.value > 0) {
               // The same ratio is applied to the height; the clip reveals that many rows from the
               // bottom while the cells are laid out over the full height.
               int filledHeight = this.calcFillWidth(h);
               g.clipRect(x, y + h - filledHeight, w, filledHeight);
               Painter.paintCells(g, x, y, w, h, this.content, this.getColStart(), this.getColEnd(), null, -1, -1);
            }
            break;
         case 2:
            if (this.value > 0) {
               FrameSprite sprite = Painter.resolve(this.imageId);
               if (sprite == null) {
                  break;
               }
               int idx = this.frameIndex;
               int frameW = sprite.getFrameWidth(idx);
               int frameH = sprite.getFrameHeight(idx);
               int halfW = frameW / 2;
               if (frameW <= 0) {
                  break;
               }
               // One frame per 20 units of value; an odd segment count ends with a half frame.
               int segments = this.value / 10;
               // Values from 1 to 9 still give one segment, which draws as a single half frame.
               if (segments <= 0) {
                  segments = 1;
               }
               // Value 50 gives 5 segments and 3 frames, with the third clipped to halfW; the row
               // of 3 * frameW is centered horizontally.
               int totalW = segments + 1 >> 1;
               int totalLen = totalW * frameW;
               int startX = x + (w - totalLen) / 2;
               int startY = y + (h - frameH) / 2;
               int remaining = segments;
               while (remaining > 0) {
                  if (remaining == 1) {
                     g.clipRect(startX, startY, halfW, frameH);
                  }
                  sprite.drawAt(g, idx, startX, startY);
                  startX += frameW;
                  remaining -= 2;
               }
            }
      }
      // The clipRect calls above only narrow the clip, so the full canvas is restored for whatever
      // draws next.
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
   }

   /**
    * Scales size by value / maxValue and returns 0 when maxValue is not positive. A positive value
    * that rounds to 0 is raised to 1, so size 96, value 1 and maxValue 200 gives 1.
    */
   private final int calcFillWidth(int size) {
      int result = 0;
      if (this.maxValue > 0) {
         result = size * this.value / this.maxValue;
         if (result <= 0 && this.value > 0) {
            result = 1;
         }
      }
      return result;
   }

   public final void setStyle(int style, int componentId, int imageKey) {
      this.mode = (byte) style;
      this.imageId = componentId;
      this.frameIndex = imageKey;
   }

   /**
    * value is clamped down to max, so the fill ratio never exceeds 1; it is not clamped from
    * below.
    */
   public final void setProgress(int max, int current) {
      this.maxValue = max;
      this.value = current;
      if (this.value > this.maxValue) {
         this.value = this.maxValue;
      }
   }

   public final void setHighlightColors(int top, int fill, int bottom) {
      this.topColor = top;
      this.fillColor = fill;
      this.bottomColor = bottom;
   }

   public final void setFillColors(int border, int innerBorder, int back) {
      this.borderColor = border;
      this.innerBorderColor = innerBorder;
      this.backColor = back;
   }

   public final Widget duplicate() {
      int[] newBounds = this.saveState();
      ProgressBar2 copy = new ProgressBar2(newBounds);
      super.copyBaseTo(copy);
      copy.maxValue = this.maxValue;
      copy.value = this.value;
      copy.topColor = this.topColor;
      copy.fillColor = this.fillColor;
      copy.bottomColor = this.bottomColor;
      copy.borderColor = this.borderColor;
      copy.innerBorderColor = this.innerBorderColor;
      copy.backColor = this.backColor;
      copy.mode = this.mode;
      copy.imageId = this.imageId;
      copy.frameIndex = this.frameIndex;
      return copy;
   }
}

/*
 * Draws a value bar for a UI component in one of three styles: a framed horizontal bar, a vertical
 * fill that reveals the component's content from the bottom, or a row of sprite icons. setValue,
 * setStyle and the color setters only store state, and draw reads that state on each call. draw
 * clips to the component's area and restores the full-screen clip at the end. copy duplicates the
 * base component state and every bar field.
 */
package game2;

import javax.microedition.lcdui.Graphics;

/** Progress bar widget with configurable colors and three drawing styles. */
public final class BarWidget extends Component implements Drawable {
   /**
    * When zero or negative, calcWidth yields 0, so nothing is filled.
    */
   private int maxValue;
   private int curValue;
   /**
    * Every color starts at -1, and draw skips any layer whose color is negative.
    */
   private int topColor = -1;
   private int fillColor = -1;
   private int bottomColor = -1;
   private int borderColor = -1;
   private int innerColor = -1;
   private int bgColor = -1;
   /**
    * 0 draws a horizontal bar, 1 a vertical fill and 2 a row of icons; any other value draws
    * nothing.
    */
   private byte style = 0;
   private int iconId;
   private int iconFrame;

   public BarWidget(int[] attrs) {
      super(attrs);
      this.setType(7);
   }

   public final void draw() {
      Graphics g = MainCanvas.graphics;
      if (this.hasClipRect()) {
         int[] clip = this.getClipRect();
         g.setClip(clip[0], clip[1], clip[2], clip[3]);
      } else {
         g.setClip(this.attrs[6], this.attrs[7], this.attrs[4], this.attrs[5]);
      }

      // The origin is the attrs[6]/attrs[7] position shifted by attrs[17]/attrs[18].
      int x = this.attrs[17] + this.attrs[6];
      int y = this.attrs[18] + this.attrs[7];
      int width = this.attrs[4];
      int height = this.attrs[5];
      FrameSprite sprite;
      switch(this.style) {
      case 0:
         // The fill spans the area inside a 2-pixel frame. With width 104, curValue 50 and
         // maxValue 200 it is 100 * 50 / 200 = 25 pixels.
         int fillWidth = this.calcWidth(width - 4);
         if (this.borderColor >= 0) {
            g.setColor(this.borderColor);
            Painter.drawOuterRect(g, x, y, width, height);
         }

         if (this.innerColor >= 0) {
            g.setColor(this.innerColor);
            Painter.drawInnerRect(g, x + 1, y + 1, width - 2, height - 2);
         }

         if (this.bgColor >= 0) {
            g.setColor(this.bgColor);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
         }

         if (this.fillColor >= 0) {
            g.setColor(this.fillColor);
            g.fillRect(x + 2, y + 2, fillWidth, height - 4);
         }

         if (this.topColor >= 0) {
            g.setColor(this.topColor);
            g.fillRect(x + 2, y + 2, fillWidth, 1);
         }

         if (this.bottomColor >= 0) {
            g.setColor(this.bottomColor);
            // A 2-pixel strip along the bottom of the inner area, only as wide as the fill.
            g.fillRect(x + 2, y + 2 + height - 4 - 2, fillWidth, 2);
         }

         // Narrows the clip to the filled part, so the content shows only inside it.
         g.clipRect(x + 2, y + 2, fillWidth, height - 4);
         Painter.drawContent(g, x + 2, y + 2, fillWidth, height - 4, this.content, this.getStyleFlags(), this.getAnchor(), null, -1, -1);
         break;
      case 1:
         if (this.curValue > 0) {
            // The same proportion applied to the height. Height 40, curValue 3 and maxValue 4 give
            // 30, so the clip keeps only the bottom 30 rows.
            int fillHeight = this.calcWidth(height);
            g.clipRect(x, y + height - fillHeight, width, fillHeight);
            // Content is laid out over the whole widget, but the clip set above hides everything
            // above the fill level.
            Painter.drawContent(g, x, y, width, height, this.content, this.getStyleFlags(), this.getAnchor(), null, -1, -1);
         }
         break;
      case 2:
         if (this.curValue > 0 && (sprite = Painter.getSprite(this.iconId)) != null) {
            int frame = this.iconFrame;
            int frameWidth = sprite.getFrameWidth(frame);
            int frameHeight = sprite.getFrameHeight(frame);
            int halfWidth = frameWidth / 2;
            if (frameWidth > 0) {
               int count;
               // One unit per 10 of curValue, rounded down, with a floor of 1: curValue 50 gives 5
               // and curValue 7 gives 1.
               if ((count = this.curValue / 10) <= 0) {
                  count = 1;
               }

               // Centers (count + 1) / 2 icons. A count of 5 needs 3 icons, so the row starts at x
               // + (width - 3 * frameWidth) / 2.
               int drawX = x + (width - (count + 1) / 2 * frameWidth) / 2;
               int drawY = y + (height - frameHeight) / 2;
               int remaining = count;

               // Each icon stands for two units; an odd count ends with a half icon.
               while(remaining > 0) {
                  if (remaining == 1) {
                     // clipRect intersects with the current clip, so only the left half of this
                     // last icon stays visible.
                     g.clipRect(drawX, drawY, halfWidth, frameHeight);
                  }

                  sprite.drawFrame(g, frame, drawX, drawY);
                  drawX += frameWidth;
                  remaining -= 2;
               }
            }
         }
      }

      // Resets the clip to the whole screen so the next component isn't drawn inside this one's
      // area.
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   /**
    * Scales fullSize by curValue / maxValue with integer division. A nonzero value that would
    * round to 0 is raised to 1 so it stays visible: fullSize 100, curValue 1 and maxValue 300 give
    * 1, not 0.
    */
   private final int calcWidth(int fullSize) {
      int size = 0;
      if (this.maxValue > 0 && (size = fullSize * this.curValue / this.maxValue) <= 0 && this.curValue > 0) {
         size = 1;
      }

      return size;
   }

   public final void setStyle(int style, int iconId, int iconFrame) {
      this.style = (byte)style;
      this.iconId = iconId;
      this.iconFrame = iconFrame;
   }

   public final void setValue(int maxValue, int curValue) {
      this.maxValue = maxValue;
      this.curValue = curValue;
      // Only an upper clamp: curValue is capped at maxValue.
      if (this.curValue > this.maxValue) {
         this.curValue = this.maxValue;
      }

   }

   public final void setBarColors(int topColor, int fillColor, int bottomColor) {
      this.topColor = topColor;
      this.fillColor = fillColor;
      this.bottomColor = bottomColor;
   }

   public final void setBorderColors(int borderColor, int innerColor, int bgColor) {
      this.borderColor = borderColor;
      this.innerColor = innerColor;
      this.bgColor = bgColor;
   }

   public final Component copy() {
      int[] attrs = this.copyAttrs();
      BarWidget copy = new BarWidget(attrs);
      super.copyStateTo(copy);
      copy.maxValue = this.maxValue;
      copy.curValue = this.curValue;
      copy.topColor = this.topColor;
      copy.fillColor = this.fillColor;
      copy.bottomColor = this.bottomColor;
      copy.borderColor = this.borderColor;
      copy.innerColor = this.innerColor;
      copy.bgColor = this.bgColor;
      copy.style = this.style;
      copy.iconId = this.iconId;
      copy.iconFrame = this.iconFrame;
      return copy;
   }
}

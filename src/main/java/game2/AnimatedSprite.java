/*
 * Draws a Label either through the inherited frame drawing or, once prepare has built a PixelFont
 * from the font and frame sources, through that font with colors that depend on selection.
 * frameWidth and frameHeight switch to the font's width and baseline under the same null-renderer
 * test, so layout and drawing follow the same path. copy clones the base and label state and then
 * hands the clone this sprite's colors, frame source and renderer.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Label {
   private int[] sourceData;
   private int[] altSourceData;
   private PixelFont renderer;
   private FrameSource frameSource;

   public AnimatedSprite(int[] pixels) {
      super(pixels);
      this.setPadding(5);
   }

   protected final void drawFrame(Graphics graphics, int x, int y, int anchor) {
      if(this.renderer == null) {
         int offset;
         // Without a font the frame is pushed down by a quarter of its width minus two; a width of
         // 24 gives 4 pixels, and widths of 11 or less give no shift.
         if((offset = this.frameWidth() / 4 - 2) > 0) {
            y += offset;
         }

         super.drawFrame(graphics, x, y, anchor);
      } else {
         int start = this.frameStart;
         int index = this.frameIndex;
         int[] colors = this.sourceData;
         // Selection swaps in the alternate frame start and index, but the alternate colors only
         // when they are set, so a null alternate array keeps the normal colors.
         if(this.isSelected()) {
            start = this.altFrameStart;
            index = this.altFrameIndex;
            if(this.altSourceData != null) {
               colors = this.altSourceData;
            }
         }

         // An index of -1 draws text from the start position; otherwise flag 128 picks the
         // shadowed style over the outlined one.
         if(index != -1) {
            if(this.hasFlag(128)) {
               this.renderer.drawShadowed(graphics, index, start, x, y, anchor, colors);
               return;
            }

            this.renderer.drawOutlined(graphics, index, start, x, y, anchor, colors);
            return;
         }

         this.renderer.drawText(graphics, x, y, anchor, start, colors);
      }

   }

   public final int frameWidth() {
      return this.renderer == null?super.frameWidth():this.renderer.getWidth();
   }

   protected final int frameHeight() {
      return this.renderer == null?super.frameHeight():this.renderer.getBaseline();
   }

   protected final void prepare() {
      if(this.frameSource != null) {
         this.renderer = new PixelFont(this.fontSource, this.frameSource);
      }

      super.prepare();
   }

   public final void setColors(int[] colors) {
      this.sourceData = colors;
   }

   public final void setAltColors(int[] colors) {
      this.altSourceData = colors;
   }

   public Widget copy() {
      AnimatedSprite sprite = new AnimatedSprite(this.getPixels());
      super.copyBase(sprite);
      super.copyLabel(sprite);
      this.copyStateTo(sprite);
      return sprite;
   }

   protected final void copyStateTo(AnimatedSprite target) {
      target.frameSource = this.frameSource;
      target.sourceData = this.sourceData;
      target.altSourceData = this.altSourceData;
      // These are reference assignments, so both sprites share the same arrays and renderer.
      target.renderer = this.renderer;
   }
}

/*
 * Paints a panel onto the shared MainCanvas graphics inside a clip: a PanelSkin background,
 * optional edge images, an optional underline, then a subclass overlay, after which the
 * full-screen clip is restored. The setters only store state that the next updateScrollBar call
 * reads.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class ClipPanel extends Group implements Paintable {
   private FrameSet palette;
   private int paletteIndex;
   private int paletteOffset;
   /**
    * -1 disables the underline; any other value is used as its color.
    */
   private int lineColor = -1;
   private boolean mirrored;
   private boolean showFrame;

   public ClipPanel(int[] stats) {
      super(stats);
      this.addFlag(51);
   }

   public final void updateScrollBar() {
      Graphics g = MainCanvas.graphics;
      // Nested panels clip to their screen rectangle; otherwise the panel's own position and size
      // in stats bound all drawing below.
      if(this.hasParentFlagged()) {
         int[] clip = this.getScreenRect();
         g.setClip(clip[0], clip[1], clip[2], clip[3]);
      } else {
         g.setClip(this.stats[6], this.stats[7], this.stats[4], this.stats[5]);
      }

      // Active panels skin from the layout, margins and offsets; inactive ones fall back to
      // frames, bounds and padding, and get no background when frames is null.
      if(this.isActive()) {
         int x = this.stats[17] + this.stats[6];
         int y = this.stats[18] + this.stats[7];
         int width = this.stats[4];
         int height = this.stats[5];
         int[] layout = this.getLayout();
         // Mirroring widens the box by the array length on each side, e.g. a length of 3 moves x
         // left by 3 and adds 6 to width; the frames branch below does the same.
         if(this.mirrored && layout != null) {
            x -= layout.length;
            width += layout.length << 1;
         }

         PanelSkin.drawPanel(g, x, y, width, height, layout, this.getMargins(), this.getOffsets(), this.palette, this.paletteIndex, this.paletteOffset);
      } else if(this.frames != null) {
         int x = this.stats[17] + this.stats[6];
         int y = this.stats[18] + this.stats[7];
         int width = this.stats[4];
         int height = this.stats[5];
         if(this.mirrored) {
            x -= this.frames.length;
            int border = this.frames.length;
            width += border << 1;
         }

         PanelSkin.drawPanel(g, x, y, width, height, this.frames, this.getBounds(), this.getPadding(), this.palette, this.paletteIndex, this.paletteOffset);
      }

      if(this.showFrame) {
         GameUtil.drawImage(g, PanelSkin.topEdge, this.stats[6], this.stats[7], 0);
         GameUtil.drawImage(g, PanelSkin.bottomEdge, this.stats[6], this.stats[7] + this.stats[5], 36);
      }

      // underline along the bottom of the content area
      if(this.lineColor != -1) {
         g.setColor(this.lineColor);
         int lineX = this.stats[17] + this.stats[6];
         int lineY = this.stats[18] + this.stats[7] + this.getHeight() - 1;
         int lineEnd = lineX + this.getWidth() - 2;
         g.drawLine(lineX, lineY, lineEnd, lineY);
      }

      this.paintOverlay(g);
      // Reset the clip to the whole screen so later drawing outside this panel is not cut off.
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   /**
    * Empty hook, called after the background, edges and underline while the panel's clip is still
    * set.
    */
   public void paintOverlay(Graphics g) {
   }

   public final void setPixels(int[] frames, FrameSet palette, int paletteIndex, int paletteOffset) {
      this.frames = frames;
      // A null palette keeps the previous palette, index and offset; only frames is replaced.
      if(palette != null) {
         this.palette = palette;
         this.paletteIndex = paletteIndex;
         this.paletteOffset = paletteOffset;
      }
   }

   public final void setLineColor(int lineColor) {
      this.lineColor = lineColor;
   }

   public final void setMirrored(boolean mirrored) {
      this.mirrored = mirrored;
   }

   public final void setShowFrame(boolean showFrame) {
      this.showFrame = showFrame;
   }

   public Widget copy() {
      ClipPanel panel = new ClipPanel(this.copyStats());
      super.copyTo(panel);
      super.indexOfChild(panel);
      this.copyStateTo(panel);
      return panel;
   }

   protected final void copyStateTo(ClipPanel target) {
      target.palette = this.palette;
      target.paletteIndex = this.paletteIndex;
      target.paletteOffset = this.paletteOffset;
      target.lineColor = this.lineColor;
      target.mirrored = this.mirrored;
   }
}

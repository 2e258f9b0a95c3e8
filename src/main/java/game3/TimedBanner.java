/*
 * Shows a notice text for a limited time in one of four layouts chosen by kind: a two-line
 * scrolling box (1), a single line sliding left (2), pages of three lines (3) or a framed box
 * showing one line at a time (4). The text is wrapped and the end time fixed on the first paint,
 * so isExpired cannot report true before the banner has been painted once. After expiry flag 2
 * stops all drawing. The static top position and wrap width for kinds 1 and 3 come from the screen
 * size in cinitclone, which the static block runs.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class TimedBanner {
   /**
    * Layout selector; 0 draws nothing, and unknown values also set no end time.
    */
   private final int kind;
   private String text;
   /**
    * Both times stay 0 until the first paint.
    */
   private long startTime;
   private long endTime;
   private int posX;
   private int posY;
   private static int bannerTop;
   private ColorText line;
   private static int bannerWidth;
   private int flags;
   private ColorText[] lines;

   private boolean hasFlag(int flag) {
      return MathUtil.hasBit(flag, this.flags);
   }

   // the state argument is ignored: flags are only ever set on this class
   private void setFlag(boolean state, int flag) {
      this.flags = MathUtil.setBit(true, flag, this.flags);
   }

   private TimedBanner(String text, int kind) {
      this.text = text;
      this.kind = kind;
   }

   private TimedBanner(String text, int kind, int x, int y) {
      this(text, kind);
      this.posX = x;
      this.posY = y;
   }

   /**
    * Besides answering, this marks the banner as done so paint stops drawing it.
    */
   public final boolean isExpired() {
      boolean expired;
      if ((expired = this.endTime > 0L && this.endTime <= System.currentTimeMillis())) {
         this.setFlag(true, 2);
      }

      return expired;
   }

   public final void paint(Graphics g) {
      if (this.hasFlag(2)) {
         return;
      }

      // lay out the text and work out the display time on the first paint
      if (!this.hasFlag(1)) {
         this.setFlag(true, 1);
         this.startTime = System.currentTimeMillis();
         switch (this.kind) {
            case 1:
               this.lines = ColorText.wrap(this.text, ScreenUtil.smallFont, GameCanvas.width - 10);
               // Three seconds per wrapped line, for example 4 lines last 12 s.
               this.endTime = this.startTime + this.lines.length * 3000;
               break;
            case 2:
               this.line = ColorText.wrap(this.text, ScreenUtil.smallFont);
               // This is the time to move line width plus halfWidth pixels at 2 px per 65 ms; for
               // example width 120 and halfWidth 120 give (240 / 2 + 1) * 65 = 7865 ms.
               this.endTime = this.startTime + ((this.line.width() + GameCanvas.halfWidth) / 2 + 1) * 65;
               break;
            case 3:
               this.lines = ColorText.wrap(this.text, ScreenUtil.smallFont, bannerWidth);
               // One 3 s page per started group of three lines, so 7 lines give 3 pages and 9 s.
               this.endTime = this.startTime + (this.lines.length / 3 + (this.lines.length % 3 > 0 ? 1 : 0)) * 3 * 1000;
               break;
            case 4:
               this.lines = ColorText.wrap(this.text, ScreenUtil.smallFont, GameCanvas.width - 10 - 6);
               this.endTime = this.startTime + this.lines.length * 2000;
               break;
            default:
               break;
         }
      }

      switch (this.kind) {
         case 0:
            return;
         case 1:
            if (this.lines != null) {
               int top = bannerTop;
               int width = GameCanvas.width;
               // The box is at most two lines high and the clip hides the rest of the scrolling
               // text.
               int height = ScreenUtil.fontHeight * (this.lines.length > 2 ? 2 : this.lines.length);
               Painter.fillBox(g, -1610612736, 0, top, width, height);
               g.setClip(0, top, width, height);
               g.setColor(16776960);
               int scroll = 0;
               long elapsed = System.currentTimeMillis() - this.startTime;
               // Whole 3 s steps so far, each shifting the text up one line height.
               scroll = (int)(scroll + elapsed / 3000L * ScreenUtil.fontHeight);
               long remaining;
               // slide towards the next line during the last 600 ms of each 3 s step
               if ((remaining = (3000L - elapsed % 3000L) / 100L) < 6L) {
                  // Adds a sixth of a line height per 100 ms; with fontHeight 12 and 300 ms left
                  // the slide adds 2 * 3 = 6 px.
                  scroll = (int)(scroll + ScreenUtil.fontHeight / 6 * (6L - remaining));
               }

               for (int index = 0; index < this.lines.length; index++) {
                  // Anchor 17 is HCENTER | TOP in MIDP Graphics, so each line is centred on the
                  // screen.
                  this.lines[index].draw(g, width / 2, top - scroll, 17);
                  top += ScreenUtil.fontHeight;
               }

               // The clip is reset to the full screen so later painting is not cut off.
               g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            }
            return;
         case 2:
            if (this.line != null) {
               int width = GameCanvas.width;
               int height = ScreenUtil.fontHeight;
               Painter.fillBox(g, -1610612736, 0, 10, width, height);
               g.setClip(0, 10, width, height);
               g.setColor(65280);
               int elapsed = (int)(System.currentTimeMillis() - this.startTime);
               // the text moves two pixels to the left every 65 ms
               int offset = elapsed / 65 << 1;
               this.line.draw(g, width / 2 - offset, 10, 20);
               g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            }
            return;
         case 3:
            if (this.lines != null) {
               int x = this.posX;
               int y = this.posY;
               long elapsed = System.currentTimeMillis() - this.startTime;
               // three lines are shown per 3 s page
               int page = (int)(elapsed / 3000L);

               for (int row = 0; row < 3; row++) {
                  int index;
                  // On the last page fewer than three lines may exist, and rows past the end are
                  // skipped.
                  if ((index = page * 3 + row) >= 0 && index < this.lines.length) {
                     ColorText current = this.lines[index];
                     // Each line gets its own backing box two pixels wider than the text.
                     Painter.fillBox(g, -1610612736, x, y, current.width() + 2, current.getHeight());
                     g.setColor(16439945);
                     current.draw(g, x, y, 20);
                     y += current.getHeight() + 1;
                  }
               }
            }
            break;
         case 4:
            if (this.lines != null) {
               int width = GameCanvas.width - 6;
               int height = ScreenUtil.fontHeight + 2;
               // posX is forced to 3 here, so for this kind only posY from the factory affects
               // placement.
               this.posX = 3;
               g.setColor(16777215);
               Painter.fillBox(g, this.posX, this.posY, width, height);
               g.setColor(1776408);
               // Drawing the inner box one pixel inside the outer one leaves a one-pixel frame.
               Painter.fillBox(g, this.posX + 1, this.posY + 1, width - 2, height - 2);
               g.setColor(16439945);
               int index;
               // One line every 2 s; after the last line nothing is drawn until isExpired reports
               // true.
               if ((index = (int)((System.currentTimeMillis() - this.startTime) / 2000L)) >= 0 && index < this.lines.length) {
                  this.lines[index].draw(g, width / 2, this.posY + height / 2 - ScreenUtil.halfFontHeight, 17);
               }
            }
            return;
         default:
            break;
      }
   }

   public static TimedBanner createAt(String noticeText, int x, int y) {
      // Coordinates outside the screen are replaced by x 0 and a y four font heights above the
      // bottom.
      if (x < 0 || x > GameCanvas.width || y < 0 || y > GameCanvas.height) {
         x = 0;
         y = GameCanvas.height - (ScreenUtil.fontHeight << 2);
      }

      return new TimedBanner(noticeText, 4, x, y);
   }

   public static TimedBanner createSingle(String noticeText) {
      return new TimedBanner(noticeText, 2);
   }

   public static TimedBanner createStacked(String noticeText, int x, int y) {
      return new TimedBanner(noticeText, 3, x, y);
   }

   public static TimedBanner createDefault(String noticeText, int placement) {
      int y = 0;
      switch (placement) {
         case 0:
            // Placement 0 puts the banner 4 px below the header; any other value leaves y at 0.
            y = Screen.getHeaderHeight(PathController.level) + 4;
            break;
         default:
            break;
      }

      return new TimedBanner(noticeText, 3, 0, y);
   }

   public static void cinitclone() {
      // For example a 240 px wide screen gives a wrap width of 180 px for kind 3.
      bannerTop = GameCanvas.height / 6 + ScreenUtil.halfFontHeight;
      bannerWidth = GameCanvas.width * 3 / 4;
   }

   public static void clears() {
      // After this, kind 3 banners first painted before cinitclone runs again wrap at width 0.
      bannerTop = bannerWidth = 0;
   }

   static {
      // Registration runs before the banner sizes are computed.
      Static.regClass(52);
      cinitclone();
   }
}

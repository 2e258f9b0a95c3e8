package game3;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the parts every frame shares: outlined text and digit-sheet text, the background and the
 * loading screen, the top and bottom bars, widget boxes, scroll bars, translucent boxes, the
 * player's head-up display, the object highlight and the marks left by taps. It also hands out the
 * /common/ frame sheets by id (resolve) and item icons by id (getImage).
 */
public final class Painter
{
   /** How long the mark of a tap stays, in milliseconds. */
   private static final int MARK_TIME = 400;
   /** The animation that marks the place the player walks to after a tap on the map. */
   private static final int WALK_MARK_SPRITE = 1225;

   /** /common/ frame sheets by id. */
   private static Hashtable sheets;
   /** Item icon images by id. */
   private static Hashtable images;

   /** The animated mark of the last tap on the map; updated by the game loop. */
   public static Sprite overlay;
   /** The screen width, set by the canvas. */
   public static int screenWidth;
   /**
    * False while a window that covers the whole screen is open: the map behind it is then not
    * drawn.
    */
   public static boolean enabled;
   /** The splash title picture, loaded while the splash shows. */
   public static Image titleImage;
   /** Height of the top bar: the map and the battle field start below it. */
   public static int topOffset;
   /** Height of the bottom bar. */
   public static int bottomOffset;
   public static Image headerImage;
   public static Image footerImage;
   /** Top and bottom edges of a framed panel. */
   public static Image borderTop;
   public static Image borderBottom;
   /** Stand-in picture of a map object whose own sprite is not loaded yet. */
   public static Image objectImage;
   /** End time (System.currentTimeMillis) of the countdown shown on the map; 0 for none. */
   public static long countdownMs;
   /** Marker icons of the mini map. */
   public static FrameSprite sprites;
   /** Marker icons of the world map. */
   public static FrameSprite markerSprites;
   /** The two count badges (left, right) of item cells. */
   public static FrameSprite badgeIcons;
   /** Rank icons. */
   public static FrameSprite icons;
   /** Level tier badges. */
   public static FrameSprite badgeFrames;
   /** Skill kind icons. */
   public static FrameSprite skillIcons;
   /** The digit sheet of counts and coordinates. */
   public static FrameSprite numberFont;
   /** The widest a widget may grow. */
   public static int maxWidth;
   /** x offset of a scroll bar of style 2 from the right edge of its panel. */
   public static int barOffset;

   /** Taps to mark: int[]{x, y, kind}, with their times in markTimes. */
   private static Vector marks;
   private static Vector markTimes;
   /** The object the pointer is on: x, y, w, h, drawn once by drawOverlay. */
   private static int[] highlight;
   private static long loadingStart;
   private static boolean hudDirty;
   private static String hudText;
   /** The player hudText was made for: another character entering the world makes it again. */
   private static Player4 hudPlayer;

   static
   {
      // Registers this class under 53 and fills the tables; clears undoes it until cinitclone runs
      // again.
      Static.regClass(53);
      cinitclone();
   }

   /**
    * Recreates the caches and tap lists; hudDirty makes the next head-up display build its text
    * again.
    */
   public static void cinitclone()
   {
      sheets = new Hashtable();
      images = new Hashtable();
      marks = new Vector();
      markTimes = new Vector();
      hudDirty = true;
      enabled = true;
   }

   /**
    * After this resolve and getImage still load but cache nothing, and markCell ignores taps until
    * cinitclone.
    */
   public static void clears()
   {
      sheets = null;
      images = null;
      marks = null;
      markTimes = null;
      overlay = null;
      enabled = false;
      titleImage = null;
      headerImage = null;
      footerImage = null;
      borderTop = null;
      borderBottom = null;
      objectImage = null;
      countdownMs = 0L;
      sprites = null;
      markerSprites = null;
      badgeIcons = null;
      numberFont = null;
      icons = null;
      badgeFrames = null;
      skillIcons = null;
      highlight = null;
      hudText = null;
      hudPlayer = null;
   }

   /**
    * Makes the frame parts for the current screen size and loads the shared sheets. Runs once the
    * resources are loaded, on the way from the start screen.
    */
   public static void init()
   {
      int w = GameCanvas.width;
      int fontHeight = ScreenUtil.fontHeight;
      // Both bars are one text line plus 6 pixels; drawPlayerInfo splits the spare height into two
      // stat bars.
      topOffset = fontHeight + 6;
      bottomOffset = fontHeight + 6;
      maxWidth = w;
      barOffset = 3;
      headerImage = makeBar(w, topOffset, 0x2B1906, 0xC45712, true);
      footerImage = makeBar(w, bottomOffset, 0x2B1906, 0xC45712, false);
      borderTop = makeBar(w, 3, 0x553322, 0xFFE7A5, true);
      borderBottom = makeBar(w, 3, 0x553322, 0xFFE7A5, false);
      objectImage = makeObjectImage();
      // Sheet 26 serves both badgeIcons and badgeFrames, and sheet 8 both sprites and
      // markerSprites; while the cache is in place each pair is one shared object.
      numberFont = resolve(2001);
      badgeIcons = resolve(26);
      sprites = resolve(8);
      markerSprites = resolve(8);
      icons = resolve(25);
      badgeFrames = resolve(26);
      skillIcons = resolve(10);
      hudDirty = true;
   }

   /** A bar of the given size: a dark fill with a light line along the edge that faces inward. */
   private static Image makeBar(int w, int h, int fill, int line, boolean top)
   {
      // A size of zero or less gives null instead of an image; Image.createImage rejects such
      // sizes.
      if(w <= 0 || h <= 0)
         return null;
      Image image = Image.createImage(w, h);
      Graphics g = image.getGraphics();
      g.setColor(fill);
      g.fillRect(0, 0, w, h);
      g.setColor(line);
      // The light line is on the bottom row of a top bar and on the top row of a bottom bar, so it
      // always faces the screen's middle.
      g.drawLine(0, top ? h - 1 : 0, w - 1, top ? h - 1 : 0);
      return image;
   }

   /** A grey box with a question mark, the size of a map cell standing one and a half cells up. */
   private static Image makeObjectImage()
   {
      Image image = Image.createImage(24, 36);
      Graphics g = image.getGraphics();
      g.setColor(0x606060);
      g.fillRect(0, 0, 24, 36);
      g.setColor(0xFFFFFF);
      g.drawRect(0, 0, 23, 35);
      g.setFont(ScreenUtil.smallFont);
      // With a TOP anchor, 18 - halfFontHeight puts the mark's middle at the box's centre row.
      g.drawString("?", 12, 18 - ScreenUtil.halfFontHeight, Graphics.TOP | Graphics.HCENTER);
      return image;
   }

   // ---- sheets and icons ----

   /** The /common/ frame sheet with this id, loaded once; null when there is none. */
   public static FrameSprite resolve(int id)
   {
      if(id < 0)
         return null;
      Integer key = new Integer(id);
      FrameSprite sheet = sheets == null ? null : (FrameSprite) sheets.get(key);
      if(sheet == null)
      {
         sheet = FrameSprite.load("/common/", (short) id);
         // A missing sheet is not cached, so each call tries loading it again.
         if(sheet != null && sheets != null)
            sheets.put(key, sheet);
      }
      return sheet;
   }

   /** The item icon with this id (an image of the /ani/ packs), loaded once; null when missing. */
   public static Image getImage(int id)
   {
      Integer key = new Integer(id);
      Image image = images == null ? null : (Image) images.get(key);
      if(image == null)
      {
         byte[] data = ResourceLoader.loadAniSprite(id);
         if(data == null)
            return null;
         image = ScreenUtil.createPaletteImage(data, null);
         // As in resolve, a failed image is not kept and is loaded again next time.
         if(image != null && images != null)
            images.put(key, image);
      }
      return image;
   }

   // ---- text ----

   /**
    * Draws text in color with a one-pixel outline in outlineColor around it, in the font set on g,
    * placed by the Graphics anchor.
    */
   public static void drawText(Graphics g, int outlineColor, int color, String text, int x, int y, int anchor)
   {
      if(text == null)
         return;
      // The four shifted copies go down first and the text on top, so the outline only shows
      // around the glyphs.
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Draws text with the glyphs of a frame sheet: frame first + n for digit n, '-' and '+' after
    * the digits, '/' and ':' after those. Other characters leave a gap one digit wide. spacing is
    * added between glyphs.
    */
   public static void drawText(Graphics g, FrameSprite font, int first, String text, int x, int y, int spacing, int anchor)
   {
      if(font == null || text == null)
         return;
      int width = 0;
      // Vertical anchoring uses the height of frame first, the digit 0, for the whole string.
      int height = font.getFrameHeight(first);
      for(int i = 0; i < text.length(); i++)
      {
         int frame = glyph(first, text.charAt(i));
         // A character with no glyph still takes the width of the digit 0 frame.
         width += font.getFrameWidth(frame < 0 ? first : frame);
         // Spacing only goes between glyphs: two digits 5 wide with spacing 1 measure 11.
         if(i > 0)
            width += spacing;
      }
      // The anchor is applied here, so each frame below is drawn at TOP | LEFT.
      if((anchor & Graphics.HCENTER) != 0)
         x -= width / 2;
      else if((anchor & Graphics.RIGHT) != 0)
         x -= width;
      if((anchor & Graphics.VCENTER) != 0)
         y -= height / 2;
      else if((anchor & Graphics.BOTTOM) != 0)
         y -= height;
      for(int i = 0; i < text.length(); i++)
      {
         int frame = glyph(first, text.charAt(i));
         if(frame >= 0)
            font.drawFrame(g, frame, x, y, 0, Graphics.TOP | Graphics.LEFT);
         x += font.getFrameWidth(frame < 0 ? first : frame) + spacing;
      }
   }

   private static int glyph(int first, char ch)
   {
      if(ch >= '0' && ch <= '9')
         return first + (ch - '0');
      switch(ch)
      {
         case '-':
            return first + 10;
         case '+':
            return first + 11;
         case '/':
            return first + 12;
         case ':':
            return first + 13;
         default:
            return -1;
      }
   }

   /**
    * A band of bandHeight pixels in headColor along the bottom of the area 0..2*centerX wide and
    * bottom high, with the message centred on it in textColor.
    */
   public static void drawBoxedText(Graphics g, int textColor, int headColor, String message, int centerX, int bottom, int bandHeight)
   {
      int top = bottom - bandHeight;
      g.setColor(headColor);
      g.fillRect(0, top, centerX * 2, bandHeight);
      g.setColor(textColor);
      g.drawLine(0, top, centerX * 2, top);
      // The text is centred in the band: a band 20 high with a 14-pixel font puts its top 3 below
      // the band's top.
      if(message != null)
         g.drawString(message, centerX, top + (bandHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
   }

   // ---- background and loading screen ----

   /** Fills the whole screen black. */
   public static void fillBackground(Graphics g)
   {
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
   }

   /** Starts the loading bar from empty. */
   public static void prepareLoading()
   {
      loadingStart = System.currentTimeMillis();
   }

   /**
    * The loading screen: the background, the title picture when it is loaded, and a bar that
    * runs along the bottom once a second since prepareLoading.
    */
   public static void drawLoadingBackground(Graphics g)
   {
      fillBackground(g);
      if(titleImage != null)
         g.drawImage(titleImage, GameCanvas.halfWidth, GameCanvas.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
      int barWidth = GameCanvas.halfWidth;
      int x = (GameCanvas.width - barWidth) / 2;
      int y = GameCanvas.height - 20;
      long elapsed = System.currentTimeMillis() - loadingStart;
      // The bar fills once a second and starts over: 1500 ms after prepareLoading, a bar 120 wide
      // shows 60.
      int filled = (int) (elapsed % 1000L * barWidth / 1000L);
      g.setColor(0x553322);
      g.drawRect(x - 1, y - 1, barWidth + 1, 4);
      g.setColor(0xFFE7A5);
      g.fillRect(x, y, filled, 3);
   }

   public static void resetClip(Graphics g)
   {
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
   }

   // ---- boxes ----

   /**
    * Fills a box with a colour given as 0xAARRGGBB; an alpha below 255 lets what is under it show
    * through.
    */
   public static void fillBox(Graphics g, int argb, int x, int y, int w, int h)
   {
      if(w <= 0 || h <= 0)
         return;
      // A fully opaque colour uses plain fillRect; anything else is blended row by row through
      // drawRGB with alpha.
      if((argb >>> 24) == 0xFF)
      {
         g.setColor(argb & 0xFFFFFF);
         g.fillRect(x, y, w, h);
         return;
      }
      // A single row is reused for every line, so the buffer is w ints and not w * h.
      int[] row = new int[w];
      for(int i = 0; i < w; i++)
         row[i] = argb;
      for(int i = 0; i < h; i++)
         g.drawRGB(row, 0, w, x, y + i, w, 1, true);
   }

   /** Fills a box in the colour set on g. */
   public static void fillBox(Graphics g, int x, int y, int w, int h)
   {
      g.fillRect(x, y, w, h);
   }

   /** The outline of a box in the colour set on g, its corner pixels left out. */
   public static void drawFrame(Graphics g, int x, int y, int w, int h)
   {
      if(w < 2 || h < 2)
         return;
      // Each side stops one pixel short, so the four corners stay undrawn.
      g.drawLine(x + 1, y, x + w - 2, y);
      g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
      g.drawLine(x, y + 1, x, y + h - 2);
      g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
   }

   /** The outline of a box in the colour set on g. */
   public static void drawInset(Graphics g, int x, int y, int w, int h)
   {
      if(w < 1 || h < 1)
         return;
      // drawRect covers width + 1 pixels, so w - 1 yields exactly w.
      g.drawRect(x, y, w - 1, h - 1);
   }

   /**
    * The box of a widget.
    * <ul>
    * <li>colors: the last entry is the outermost ring and the first fills what is left inside;
    * each entry in between is a one-pixel ring. A negative entry leaves its ring out.</li>
    * <li>band: a strip across the inside: {colour, left and right inset, top inset, line colour
    * under it (negative for none), unused, height}. Null or a negative colour for none.</li>
    * <li>lines: y offsets from the top of the box of one-pixel lines drawn across the inside in
    * the ring colour just inside the outer one.</li>
    * <li>sprite: when given, its frame is drawn at the point of the box that anchor (Graphics
    * anchor bits) names.</li>
    * </ul>
    */
   public static void paintCells(Graphics g, int x, int y, int w, int h, int[] colors, int[] band, int[] lines,
         FrameSprite sprite, int frame, int anchor)
   {
      int inner = 0;
      if(colors != null && colors.length > 0)
      {
         int n = colors.length;
         // Rings are drawn from the outside in: with three colours, colors[2] is at inset 0,
         // colors[1] at inset 1 and colors[0] fills from inset 2.
         for(int i = n - 1; i >= 1; i--)
         {
            int inset = n - 1 - i;
            // A ring that no longer fits inside the box is skipped.
            if(colors[i] >= 0 && w - 2 * inset > 0 && h - 2 * inset > 0)
            {
               g.setColor(colors[i]);
               g.drawRect(x + inset, y + inset, w - 2 * inset - 1, h - 2 * inset - 1);
            }
         }
         inner = n - 1;
         if(colors[0] >= 0 && w - 2 * inner > 0 && h - 2 * inner > 0)
         {
            g.setColor(colors[0]);
            g.fillRect(x + inner, y + inner, w - 2 * inner, h - 2 * inner);
         }
      }
      if(band != null && band.length >= 6 && band[0] >= 0)
      {
         // The band is measured from inside the rings, so its left and right insets are added to
         // the ring count.
         int bx = x + inner + band[1];
         int by = y + inner + band[2];
         int bw = w - 2 * (inner + band[1]);
         if(bw > 0 && band[5] > 0)
         {
            g.setColor(band[0]);
            g.fillRect(bx, by, bw, band[5]);
            if(band[3] >= 0)
            {
               g.setColor(band[3]);
               g.drawLine(bx, by + band[5], bx + bw - 1, by + band[5]);
            }
         }
      }
      if(lines != null && colors != null && colors.length > 1)
      {
         // With more than two colours this is the ring just inside the outer one; with exactly two
         // it is colors[1], the outer ring itself.
         int lineColor = colors[colors.length > 2 ? colors.length - 2 : 1];
         if(lineColor >= 0)
         {
            g.setColor(lineColor);
            for(int i = 0; i < lines.length; i++)
            {
               // Offsets of 0 or at least h fall on or past the box edge and are skipped.
               if(lines[i] > 0 && lines[i] < h)
                  g.drawLine(x + inner, y + lines[i], x + w - 1 - inner, y + lines[i]);
            }
         }
      }
      if(sprite != null && frame >= 0)
      {
         int px = x;
         int py = y;
         if((anchor & Graphics.HCENTER) != 0)
            px += w / 2;
         else if((anchor & Graphics.RIGHT) != 0)
            px += w;
         if((anchor & Graphics.VCENTER) != 0)
            py += h / 2;
         else if((anchor & Graphics.BOTTOM) != 0)
            py += h;
         // The sprite gets the anchor as well, so it lines up on the point picked above; a
         // negative anchor falls back to TOP | LEFT.
         sprite.drawFrame(g, frame, px, py, 0, anchor < 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
   }

   /**
    * A scroll bar: a framed track w by h with a light thumb. visible is the part of the content in
    * view, range how far it scrolls and position where it is (0 to range).
    */
   public static void drawStyledBar(Graphics g, int x, int y, int w, int h, int position, int range, int visible)
   {
      g.setColor(0x553322);
      g.fillRect(x, y, w, h);
      g.setColor(0xC45712);
      drawFrame(g, x, y, w, h);
      int[] thumb = thumb(y + 1, h - 2, position, range, visible);
      g.setColor(0xFFE7A5);
      g.fillRect(x + 1, thumb[0], w - 2, thumb[1]);
   }

   /** A plain scroll bar: a thin line the height of the track and a thumb over it. */
   public static void drawPlainBar(Graphics g, int x, int y, int w, int h, int position, int range, int visible)
   {
      g.setColor(0x808080);
      g.drawLine(x + w / 2, y, x + w / 2, y + h - 1);
      int[] thumb = thumb(y, h, position, range, visible);
      g.setColor(0xFFFFFF);
      g.fillRect(x, thumb[0], w, thumb[1]);
   }

   /** Top and height of a scroll bar's thumb on a track starting at y, h high. */
   private static int[] thumb(int y, int h, int position, int range, int visible)
   {
      if(position < 0)
         position = -position;
      int total = range + visible;
      // The thumb is as long as the visible share, at least 4 and at most the track: a track 100
      // high with visible 40 and range 60 gives 40.
      int size = total <= 0 ? h : h * visible / total;
      if(size < 4)
         size = 4;
      if(size > h)
         size = h;
      if(position > range)
         position = range;
      // A track of 100, thumb 40, position 30 of 60 puts the top 30 below y; a range of 0 keeps
      // the thumb at the top.
      int top = range <= 0 ? y : y + (h - size) * position / range;
      return new int[]{top, size};
   }

   // ---- taps and highlights ----

   /**
    * Marks a tap at x, y: kind 1 (on a control) leaves a ring that fades; kind 0 (on the map) also
    * puts the walk mark there.
    */
   public static void markCell(int x, int y, int kind)
   {
      if(marks == null)
         return;
      // marks and markTimes are parallel lists and must stay the same length with matching
      // indexes.
      marks.addElement(new int[]{x, y, kind});
      markTimes.addElement(new Long(System.currentTimeMillis()));
      if(kind == 0)
      {
         // The walk mark is loaded once and moved on each tap; drawOverlay drops it once it stops
         // being alive, so the next tap loads it again.
         if(overlay == null)
            overlay = Sprite.load(WALK_MARK_SPRITE, false);
         if(overlay != null)
         {
            overlay.setPosition(x, y);
            overlay.setRepeat(1);
            overlay.setActive(true);
         }
      }
   }

   /** Drops the tap marks, the walk mark and the highlight. */
   public static void clear()
   {
      if(marks != null)
      {
         marks.removeAllElements();
         markTimes.removeAllElements();
      }
      overlay = null;
      highlight = null;
   }

   /** Frames the object the pointer is on during the next drawOverlay. */
   public static void setHighlight(int x, int y, int w, int h)
   {
      highlight = new int[]{x, y, w, h};
   }

   /** The player's level or stats changed: the head-up display is laid out again. */
   public static void repaint()
   {
      hudDirty = true;
   }

   /** Draws the walk mark and the highlighted object over the scene. */
   public static void drawOverlay(Graphics g)
   {
      if(overlay != null)
      {
         if(overlay.isAlive())
            overlay.draw(g, TileMap.drawOffsetX, TileMap.drawOffsetY);
         else
            overlay = null;
      }
      // The highlight lasts one frame: it is cleared here, so setHighlight must be called again
      // each frame.
      int[] box = highlight;
      if(box != null)
      {
         highlight = null;
         g.setColor(0xFFFF00);
         // The frame sits one pixel outside the object on every side, moved from map into screen
         // pixels by the draw offset.
         drawFrame(g, box[0] + TileMap.drawOffsetX - 1, box[1] + TileMap.drawOffsetY - 1, box[2] + 2, box[3] + 2);
      }
   }

   /** Draws the rings left by taps on top of everything; a ring grows and fades out. */
   public static void drawForeground(Graphics g)
   {
      if(marks == null || marks.size() == 0)
         return;
      long now = System.currentTimeMillis();
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      // Walking backwards lets removeElementAt drop old marks without skipping the next one.
      for(int i = marks.size() - 1; i >= 0; i--)
      {
         int[] mark = (int[]) marks.elementAt(i);
         long age = now - ((Long) markTimes.elementAt(i)).longValue();
         if(age >= MARK_TIME)
         {
            marks.removeElementAt(i);
            markTimes.removeElementAt(i);
            continue;
         }
         // The radius grows from 4 to 16 over MARK_TIME; at 200 ms it is 10.
         int r = 4 + (int) (age * 12 / MARK_TIME);
         g.setColor(mark[2] == 0 ? 0x00FF00 : 0xFFFF00);
         g.drawArc(mark[0] - r, mark[1] - r, r * 2, r * 2, 0, 360);
      }
   }

   /**
    * The head-up display while no window is open: the top bar with the player's name and level
    * and his HP and MP bars.
    */
   public static void drawPlayerInfo(Graphics g, Player4 player)
   {
      if(player == null)
         return;
      if(headerImage != null)
         g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      // The text is built only when it is stale or another player is shown, not on every frame.
      if(hudDirty || hudText == null || hudPlayer != player)
      {
         hudPlayer = player;
         hudText = new StringBuffer().append(player.getName()).append(" Lv").append(player.getLevel()).toString();
         hudDirty = false;
      }
      Font font = ScreenUtil.smallFont;
      g.setFont(font);
      drawText(g, 0, 0xFFFFFF, hudText, 2, 2, Graphics.TOP | Graphics.LEFT);
      // The bars start 8 pixels after the name.
      int barX = font.stringWidth(hudText) + 8;
      int barW = GameCanvas.width - barX - 4;
      // With less than 20 pixels left beside the name the bars are not drawn.
      if(barW < 20)
         return;
      // Two bars stacked in the top bar: a topOffset of 20 gives bars 7 high, HP at y 2 and MP at
      // y 10.
      int barH = (topOffset - 6) / 2;
      if(barH < 2)
         barH = 2;
      drawStatBar(g, barX, 2, barW, barH, player.getStat(Player4.STAT_HP), player.getStat(Player4.STAT_MAX_HP), 0xFF0000);
      drawStatBar(g, barX, 3 + barH, barW, barH, player.getStat(Player4.STAT_MP), player.getStat(Player4.STAT_MAX_MP), 0x0080FF);
   }

   private static void drawStatBar(Graphics g, int x, int y, int w, int h, int value, int max, int color)
   {
      g.setColor(0x404040);
      g.fillRect(x, y, w, h);
      // The grey track still shows when max or value is 0 or less; only the fill is left out.
      if(max <= 0 || value <= 0)
         return;
      if(value > max)
         value = max;
      g.setColor(color);
      // Multiplied in long so a large value cannot overflow: w 100, value 30, max 120 fills 25.
      g.fillRect(x, y, (int) ((long) w * value / max), h);
   }
}

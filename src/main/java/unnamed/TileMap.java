/*
 * Loads a tile level from a data stream (title, size, tile cells, per-cell tile ids and offsets, a
 * one-bit-per-cell block mask and typed layers), keeps a shared static camera clamped around the
 * player, and paints the map each frame. Painting uses a wrap-around off-screen buffer one tile
 * larger than the view: refreshBuffer fills it completely, then paint turns camera movement into
 * slot shifts, redraws only the columns and rows that scrolled in, and draws the buffer as four
 * copies. Layers below the player layer are baked into that buffer, while the player layer and
 * those above are drawn live on top. A grid path search, path markers, a minimap HUD and a menu
 * scene that takes over painting and taps share the same cell grid. computeViewport must run
 * before updateCamera or refreshBuffer, which read the static view size, and load, which calls
 * refreshBuffer, must run before paint draws anything.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   /**
    * Bit set read and written only through setFlag and hasFlag: bit 1 means the buffer is ready,
    * bit 2 asks paint to rebuild it, bit 4 selects the plain walkability drawing, and bit 8 is set
    * once load has finished.
    */
   private byte flags;
   /**
    * Marker animations built by buildPath; drawPathMarkers sets this to null once the player
    * reaches the last marker.
    */
   public Vector items = new Vector();
   /**
    * When non-null, paint hands all drawing to this screen and handleTap routes taps into it.
    */
   private MenuScreen scene;
   private int tag;
   public String title = "";
   /**
    * Tile cells read by readLevel; load and applyTileMatches fill in those that have no data yet.
    */
   protected TileCell[] tiles;
   /**
    * tileIds, offsetXs, offsetYs and tileTypes are parallel arrays with one entry per expanded
    * cell, filled by readTileData.
    */
   protected short[] tileIds;
   protected short[] offsetXs;
   protected short[] offsetYs;
   protected byte[] tileTypes;
   /**
    * One bit per map cell in row-major order; left null, it makes every in-bounds cell walkable.
    */
   private int[] blockMask;
   private Layer[] layers;
   public int rows;
   public int cols;
   private int pixelWidth;
   private int pixelHeight;
   /**
    * Visible cell range computed by updateCamera and read only by the plain drawing mode of paint.
    */
   protected int minCol;
   protected int maxCol;
   protected int minRow;
   protected int maxRow;
   /**
    * Layers with a lower index are baked into the buffer; this layer and the later ones are drawn
    * each frame. It stays 0 when no type 4 layer is read, and then no layer is buffered.
    */
   private byte playerLayerIndex;
   /**
    * Search marks for findPath indexed [row][col]: -1 means unvisited, 1 means queued or closed.
    */
   public byte[][] cost;
   public byte[] tileData;
   public byte[] tileExtra;
   /**
    * Pixel offset of the map within the view, normally zero or negative; screenX equals cameraX
    * and screenY adds Painter.topInset.
    */
   public static int cameraX;
   public static int cameraY;
   /**
    * Camera position at the last buffer update; paint compares it with cameraX and cameraY to
    * decide whether slots must shift.
    */
   private static int lastCameraX;
   private static int lastCameraY;
   public static int screenY;
   public static int screenX;
   public static int viewWidth;
   public static int viewHeight;
   private static int halfViewWidth;
   private static int halfViewHeight;
   /**
    * Minimap image built by buildMinimap at two pixels per cell; minimapX and minimapY give where
    * cell (0, 0) starts inside it.
    */
   private Image minimap = null;
   private int minimapX = 0;
   private int minimapY = 0;
   /**
    * HUD box position and size shared by every map; paint draws the minimap and labels there.
    */
   private static int hudX;
   private static int hudY;
   private static int hudSize;
   /**
    * Ring buffer of tiles: slot colSlot holds world column firstCol and slot rowSlot holds world
    * row firstRow, and the later slots wrap back to 0.
    */
   public Image buffer = null;
   private Graphics bufferGraphics = null;
   /**
    * One dirty flag per buffer slot; set when a slot must show a newly scrolled-in column or row,
    * and cleared when it is redrawn.
    */
   private boolean[] dirtyCols = null;
   private boolean[] dirtyRows = null;
   private int colSlots = 0;
   private int rowSlots = 0;
   private int bufferWidth = 0;
   private int bufferHeight = 0;
   private int viewportWidth = 0;
   private int viewportHeight = 0;
   /**
    * World column and row shown by the first ring slots colSlot and rowSlot.
    */
   private int firstCol;
   private int firstRow;
   private int rowSlot;
   private int colSlot;
   private int colShift;
   private int rowShift;

   static {
      Static.regClass(8);
      cinitclone();
   }

   public TileMap() {}

   /**
    * The flag argument may hold several bits; all of them are set or cleared together.
    */
   public final void setFlag(byte flag, boolean on) {
      if (on) {
         flags |= flag;
      } else {
         flags &= ~flag;
      }
   }

   public final boolean hasFlag(byte flag) {
      return (flags & flag) != 0;
   }

   public final MenuScreen getScreen() {
      return this.scene;
   }

   public final void setTag(int tag) {
      this.tag = tag;
   }

   public final int getTag() {
      return this.tag;
   }

   /**
    * Cells outside the grid are blocked, while a null mask or a word index past the end of the
    * mask counts as walkable. Example: with 10 columns, cell (3, 4) has index 43, which is bit 11
    * of word 1.
    */
   public final boolean isWalkable(int x, int y) {
      if (blockMask == null) {
         return true;
      } else if (x >= 0 && y >= 0 && x < this.cols && y < this.rows) {
         // one bit per cell in row-major order; a set bit marks a blocked cell
         int blockIndex = (x + this.cols * y);
         // Thirty-two cells are packed into each int, so shifting by 5 picks the word and the low
         // five bits pick the bit inside it.
         int bit = blockIndex >> 5;
         int mask = blockIndex & 31;
         if (bit >= 0 && bit < blockMask.length) {
            return (blockMask[bit] & 1 << mask) == 0;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns null when there are no layers, when the index is out of range, or when the layer at
    * that index is not a PlayerLayer.
    */
   public final PlayerLayer getPlayerLayer() {
      if (this.layers == null) {
         return null;
      } else if (playerLayerIndex >= 0 && playerLayerIndex < this.layers.length) {
         Layer layer;
         return (layer = this.layers[playerLayerIndex]) == null ? null : (layer instanceof PlayerLayer) ? (PlayerLayer)layer : null;
      } else {
         return null;
      }
   }

   /**
    * findPath calls this before every search, because expandNeighbor treats any positive entry as
    * already visited.
    */
   public final void resetCosts() {
      for (int x = 0; x < this.cols; x++) {
         for (int y = 0; y < this.rows; y++) {
            cost[y][x] = -1;
         }
      }
   }

   /**
    * The usable height leaves out the top and bottom insets; the halves are passed to
    * MathUtil.clampCamera when centring on the player.
    */
   public static void computeViewport() {
      viewWidth = GameCanvas.screenWidth;
      viewHeight = GameCanvas.screenHeight - Painter.topInset - Painter.bottomInset;
      halfViewWidth = viewWidth >> 1;
      halfViewHeight = viewHeight >> 1;
   }

   /**
    * Runs the current map's findPath with x and y as start column and row and srcTile and dstTile
    * as end column and row, then turns each step from MoveController.buildPath into a pixel
    * position starting at the unit's location. A marker is placed after every ms skipped steps;
    * with ms = 2, markers land on the 3rd, 6th, 9th step, and ms = 0 marks every step.
    */
   public final void buildPath(Unit unit, int x, int y, int srcTile, int dstTile, int ms) {
      Vector waypoints = MoveController.buildPath(unit, 6, AccountManager.currentScreen.findPath(x, y, srcTile, dstTile, 12 << 1));
      this.items = new Vector();
      // Template animation that is copied once for each marker.
      Animation idleSprite = Animation.load(1221, false);
      x = unit.getPosX();
      y = unit.getPosY();
      int skipped = 0;

      for (int i = 0; i < waypoints.size(); i++) {
         int waypoint = ((Integer)waypoints.elementAt(i)).intValue();
         short stepX = (short)MathUtil.unpackX(waypoint);
         short stepY = (short)MathUtil.unpackY(waypoint);
         x += stepX;
         y += stepY;
         if (skipped < ms) {
            skipped++;
         } else {
            skipped = 0;
            byte dir;
            // Steps whose direction code is 8 get no marker. In the switch, cases 0, 4 and 7 flip
            // the sprite and fall through to the frame of their mirror case.
            if ((dir = MoveController.directionOf(stepX, stepY, true)) != 8) {
               Animation anim = Animation.copy(idleSprite, true);
               switch (dir) {
                  case 0:
                     anim.setFlipped(true);
                  case 1:
                     anim.setFrame(3);
                     break;
                  case 2:
                     anim.setFrame(2);
                     break;
                  case 3:
                     anim.setFrame(4);
                     break;
                  case 4:
                     anim.setFlipped(true);
                  case 6:
                     anim.setFrame(1);
                     break;
                  case 7:
                     anim.setFlipped(true);
                  case 5:
                     anim.setFrame(0);
                     break;
                  default:
                     break;
               }

               anim.setPosition(x, y);
               this.items.addElement(anim);
            }
         }
      }
   }

   /**
    * Draws the markers each frame and advances their animations. Once the player's 24×24 box
    * overlaps a 24×24 box centred on the last marker, the list is dropped so the trail disappears.
    */
   private final void drawPathMarkers(Graphics gfx) {
      if (this.items == null) {
         return;
      } else {
         int count;
         if ((count = this.items.size()) <= 0) {
            return;
         } else {
            Unit u;
            if ((u = AccountManager.player) == null) {
               return;
            } else {
               Animation endMarker;
               if ((endMarker = (Animation)this.items.elementAt(count - 1)) == null) {
                  return;
               } else {
                  if (MathUtil.rectsIntersect(u.getPosX(), u.getPosY(), 24, 24, endMarker.posX - (24 >> 1), endMarker.posY - (24 >> 1), 24, 24)) {
                     this.items = null;
                     return;
                  } else {
                     for (int i = 0; i < count; i++) {
                        Animation marker;
                        if ((marker = (Animation)this.items.elementAt(i)) != null) {
                           marker.update();
                           marker.draw(gfx, screenX, screenY);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * With a player, clamps the camera so the view follows them without passing the map edges. It
    * always recomputes the visible cell range. Example: cameraX -100 and viewWidth 240 give minCol
    * 100/24 = 4 and maxCol 339/24 = 14, which is then capped at cols-1.
    */
   public final void updateCamera(Player2 player) {
      if (player != null) {
         int cameraXInit = MathUtil.clampCamera(player.getPosX(), this.pixelWidth, viewWidth, halfViewWidth);
         cameraY = MathUtil.clampCamera(player.getPosY(), this.pixelHeight, viewHeight, halfViewHeight);
         screenX = cameraX = cameraXInit;
         screenY = cameraY + Painter.topInset;
      }

      this.minCol = -cameraX / 24;
      this.minCol = this.minCol < 0 ? 0 : this.minCol;
      this.maxCol = (viewWidth - cameraX - 1) / 24;
      this.maxCol = (this.maxCol < this.cols ? this.maxCol : this.cols - 1);
      this.minRow = -cameraY / 24;
      this.minRow = this.minRow < 0 ? 0 : this.minRow;
      this.maxRow = (viewHeight - cameraY - 1) / 24;
      this.maxRow = (this.maxRow < this.rows ? this.maxRow : this.rows - 1);
   }

   /**
    * Stream layout: unsigned total cell count, signed block count, then four bytes per block (id,
    * type, width, height). Each block is then expanded into width×height cells. Any exception,
    * such as blocks holding more cells than the declared total, ends reading silently and leaves
    * the arrays partly filled.
    */
   private final void readTileData(DataInputStream in) {
      try {
         short totalTiles = MathUtil.toUnsigned(in.readByte());
         byte blockCount;
         byte[] blockWidths = new byte[blockCount = in.readByte()];
         byte[] blockHeights = new byte[blockCount];
         short[] blockIds = new short[blockCount];
         byte[] blockTypes = new byte[blockCount];

         for (int i = 0; i < blockCount; i++) {
            blockIds[i] = MathUtil.toUnsigned(in.readByte());
            blockTypes[i] = in.readByte();
            blockWidths[i] = in.readByte();
            blockHeights[i] = in.readByte();
         }

         this.tileIds = new short[totalTiles];
         this.offsetXs = new short[totalTiles];
         this.offsetYs = new short[totalTiles];
         this.tileTypes = new byte[totalTiles];
         int cellIdx = 0;

         for (int blockIdx = 0; blockIdx < blockIds.length; blockIdx++) {
            byte blockWidth = blockWidths[blockIdx];
            byte blockHeight = blockHeights[blockIdx];
            int cellCount = blockHeight * blockWidth;
            short tileId = blockIds[blockIdx];
            byte tileType = blockTypes[blockIdx];

            for (int offsetIdx = 0; offsetIdx < cellCount; offsetIdx++) {
               this.tileIds[cellIdx] = tileId;
               byte tileKind = tileType;
               // Types 4, 5, 6 and 7 step through cells using the block height as the row length.
               // Example: with width 3 and height 2, cell 3 gets offset (24, 24), where other
               // types give (0, 24).
               if (tileType == 7 || tileKind == 4 || tileKind == 5 || tileKind == 6) {
                  this.offsetXs[cellIdx] = (short)(24 * (offsetIdx % blockHeight));
                  this.offsetYs[cellIdx] = (short)(24 * (offsetIdx / blockHeight));
               } else {
                  this.offsetXs[cellIdx] = (short)(24 * (offsetIdx % blockWidth));
                  this.offsetYs[cellIdx] = (short)(24 * (offsetIdx / blockWidth));
               }

               this.tileTypes[cellIdx] = tileType;
               cellIdx++;
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Tiles that have no data take their base bytes from the image cache, falling back to the map
    * pack entry, plus variant bytes cached under 10000 plus packIdAndCount. When the player has
    * that mask bit, loading is skipped and flag 4 switches paint to the plain walkability drawing.
    * refreshBuffer runs in both cases.
    */
   public final void load() {
      if (this.tiles != null) {
         if (AccountManager.player == null || !AccountManager.player.hasMask(67108864)) {
            int tileCount = this.tiles.length;

            for (int tileIdx = 0; tileIdx < tileCount; tileIdx++) {
               TileCell tile;
               if ((tile = this.tiles[tileIdx]) != null && tile.getData() == null) {
                  int tileId = tile.getId();
                  byte[] baseTileData = (byte[])ResourceLoader.imageCache.get(new Integer(tileId));
                  int tileVariant;
                  byte[] auxTileData;
                  if ((tileVariant = tile.getVariant()) > 0) {
                     int auxKey = 10000 + GameUtils.packIdAndCount(tileId, tileVariant);
                     auxTileData = (byte[])ResourceLoader.imageCache.get(new Integer(auxKey));
                  } else {
                     auxTileData = null;
                  }

                  if (baseTileData == null) {
                     baseTileData = ResourceLoader.findPackEntry(ResourceLoader.animPacks, ResourceLoader.mapIndex, (short)tileId);
                  }

                  tile.setData(baseTileData, auxTileData);
               }
            }
         } else {
            this.setFlag((byte)4, true);
         }
      }

      this.refreshBuffer();
      this.setFlag((byte)8, true);
   }

   /**
    * With no menu, the HUD is placed at the top-right corner with a 2-pixel margin, using the
    * current hudSize. With a menu, it copies the position and size of component 939. The minimap
    * is then rebuilt when it is missing or the buffer size has changed; a 40×30 map gives an 84×64
    * image.
    */
   public static final void updateHudLayout(MenuScreen menu) {
      if (menu == null) {
         hudX = GameCanvas.screenWidth - hudSize - 2;
         hudY = 2;
      } else {
         Widget mapComponent;
         if ((mapComponent = menu.getComponentById(939)) != null) {
            hudSize = mapComponent.getSize();
            hudX = mapComponent.getX();
            hudY = mapComponent.getY();
         }
      }

      if (AccountManager.currentScreen != null) {
         TileMap map;
         // Maps that have not finished loading, with no layers or tiles, get no minimap.
         if ((map = AccountManager.currentScreen).layers == null || map.tiles == null) {
            return;
         }

         if (map.minimap == null || map.buffer == null || map.bufferWidth != map.buffer.getWidth() || map.bufferHeight != map.buffer.getHeight()) {
            map.minimap = map.buildMinimap((map.cols << 1) + 4, (map.rows << 1) + 4);
         }
      }
   }

   /**
    * Draws two pixels per cell inside a 2-pixel margin. Images smaller than hudSize are padded and
    * centred; for example, a 64-pixel width with hudSize 80 moves minimapX to 2 + 8 = 10. Any
    * failure returns null, and paint then leaves out the minimap.
    */
   private Image buildMinimap(int minimapWidth, int minimapHeight) {
      try {
         minimapY = minimapX = 2;
         if (minimapWidth < hudSize) {
            minimapX += (hudSize - minimapWidth) / 2;
            minimapWidth = hudSize;
         }

         if (minimapHeight < hudSize) {
            minimapY += (hudSize - minimapHeight) / 2;
            minimapHeight = hudSize;
         }

         int[][] minimapColors = new int[minimapHeight][minimapWidth];
         int minimapBackgroundColor = -714911416;
         int minimapOccupiedColor = -711423127;

         // Fills everything with the background colour first; the loop below then paints only the
         // walkable cells.
         for (int minimapRow = 0; minimapRow < minimapColors.length; minimapRow++) {
            for (int minimapCol = 0; minimapCol < minimapColors[minimapRow].length; minimapCol++) {
               minimapColors[minimapRow][minimapCol] = minimapBackgroundColor;
            }
         }

         for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
               if (isWalkable(col, row)) {
                  for (int dy = 0; dy < 2; dy++) {
                     for (int dx = 0; dx < 2; dx++) {
                        int fillRow = minimapY + (row << 1) + dy;
                        int fillCol = minimapX + (col << 1) + dx;
                        minimapColors[fillRow][fillCol] = minimapOccupiedColor;
                     }
                  }
               }
            }
         }

         // Flattens row by row, the order GameUtils.imageFromPixels is given along with the width
         // and height.
         int[] minimapPixels = new int[minimapWidth * minimapHeight];
         int i = 0;

         for (int flatRow = 0; flatRow < minimapColors.length; flatRow++) {
            for (int flatCol = 0; flatCol < minimapColors[flatRow].length; flatCol++) {
               minimapPixels[i++] = minimapColors[flatRow][flatCol];
            }
         }

         return GameUtils.imageFromPixels(minimapPixels, minimapWidth, minimapHeight);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Reads the stream in this order: UTF title, unsigned column and row counts (so each is at most
    * 255), the tile cells, the tile blocks, the block mask words and the typed layers. The arrays
    * are sized from the counts. Any read failure returns null instead of a partial map.
    */
   public static TileMap readLevel(DataInputStream in) {
      TileMap map = new TileMap();

      try {
         map.title = in.readUTF();
         map.cols = MathUtil.toUnsigned(in.readByte());
         map.rows = MathUtil.toUnsigned(in.readByte());
         map.pixelWidth = map.cols * 24;
         map.pixelHeight = map.rows * 24;
         map.cost = new byte[map.rows][map.cols];
         map.tileData = new byte[map.rows * map.cols];
         map.tileExtra = new byte[map.rows * map.cols];
         map.tiles = new TileCell[MathUtil.toUnsigned(in.readByte())];

         for (int i = 0; i < map.tiles.length; i++) {
            short tileId = in.readShort();
            byte tileFlags = in.readByte();
            map.tiles[i] = new TileCell(tileId, tileFlags);
         }

         map.readTileData(in);
         map.blockMask = new int[in.readByte()];

         for (int i = 0; i < map.blockMask.length; i++) {
            map.blockMask[i] = in.readInt();
         }

         map.layers = new Layer[in.readByte()];
         Layer layer = null;

         for (int i = 0; i < map.layers.length; i++) {
            byte layerType;
            switch (layerType = in.readByte()) {
               case 2:
                  layer = new TileLayer(map);
                  break;
               case 3:
                  layer = new SpriteAnimation(map);
                  break;
               case 4:
                  layer = new PlayerLayer(map);
                  // The last type 4 layer read decides which layers are baked into the buffer.
                  map.playerLayerIndex = (byte)i;
                  break;
               default:
                  break;
            }

            layer.read(in);
            map.layers[i] = layer;
         }

         return map;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Draws every layer into the buffer using camera coordinates, mode 3, then covers it with
    * Painter.fillAlphaRect.
    */
   public final void paintBuffer() {
      if (this.buffer != null && this.bufferGraphics != null && this.layers != null) {
         this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
         this.drawLayers(this.bufferGraphics, 0, this.layers.length, false, (byte)3);
         Painter.fillAlphaRect(this.bufferGraphics, -2080374784, 0, 0, this.bufferWidth, this.bufferHeight);
         this.bufferGraphics.setColor(0);
      }
   }

   /**
    * Mode 3 draws into buffer coordinates using the camera offset. Other modes use screen offsets,
    * and mode 2 gives tile layers the camera offset plus topInset as a separate vertical offset.
    */
   private void drawLayers(Graphics gfx, int startIndex, int endIndex, boolean clip, byte mode) {
      int cameraXLocal;
      int cameraYLocal;
      if (mode == 3) {
         cameraXLocal = cameraX;
         cameraYLocal = cameraY;
      } else {
         cameraXLocal = screenX;
         cameraYLocal = screenY;
      }

      for (int i = startIndex; i < endIndex; i++) {
         Layer layer;
         if ((layer = this.layers[i]) != null) {
            if (layer instanceof TileLayer) {
               TileLayer tileLayer = (TileLayer)layer;
               int offsetY = 0;
               int tileX = cameraXLocal;
               int tileY = cameraYLocal;
               if (mode == 2) {
                  tileX = cameraX;
                  tileY = cameraY;
                  offsetY = Painter.topInset;
               }

               tileLayer.paint(gfx, tileX, tileY, offsetY);
            } else {
               layer.paint(gfx, cameraXLocal, cameraYLocal, viewWidth, viewHeight, clip);
            }
         }
      }
   }

   /**
    * Nothing is drawn until refreshBuffer has set flag 1. Flag 4 draws a flat map of blocked cells
    * plus the player layer. Otherwise the buffer is scrolled and drawn, and then the live layers
    * and the HUD go on top.
    */
   public final void paint(Graphics gfx, boolean full) {
      if (this.scene != null) {
         this.scene.paint(gfx);
         return;
      }

      if (this.layers != null && this.tiles != null) {
         if (!this.hasFlag((byte)1)) {
            return;
         }

         if (this.hasFlag((byte)4)) {
            gfx.setColor(9997161);
            gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            int screenXLocal = screenX;
            int screenYLocal = screenY;

            for (int row = this.minRow; row <= this.maxRow; row++) {
               for (int col = this.minCol; col <= this.maxCol; col++) {
                  if (!this.isWalkable(col, row)) {
                     gfx.setColor(6508872);
                     gfx.fillRect(col * 24 + screenXLocal, row * 24 + screenYLocal, 24, 24);
                  }
               }
            }

            this.drawPathMarkers(gfx);
            this.drawLayers(gfx, this.playerLayerIndex, this.playerLayerIndex + 1, true, (byte)1);
         } else {
            // Flag 2 asks for a full rebuild, for example after the view size has changed.
            if (this.hasFlag((byte)2)) {
               this.refreshBuffer();
               this.setFlag((byte)2, false);
            }

            if (lastCameraX != cameraX || lastCameraY != cameraY) {
               // Distance in pixels between the camera and the first buffered column. Example:
               // firstCol 4 with the camera moving from -100 to -130 gives 130 - 96 = 34, so one
               // column shifts and 10 remains as the fine offset.
               int shiftX = -cameraX - this.firstCol * 24;
               int shiftY = -cameraY - this.firstRow * 24;
               // A map no taller than the view is held whole in the buffer and never scrolls
               // vertically.
               if (this.pixelHeight <= viewHeight) {
                  shiftY = 0;
               }

               this.colShift = 0;
               this.rowShift = 0;

               // Scrolling left moves the ring start back one slot and marks that slot dirty so it
               // gets the new left column.
               for (; shiftX < 0; shiftX += 24) {
                  this.firstCol--;
                  this.colSlot--;
                  this.colShift--;
                  if (this.colSlot < 0) {
                     this.colSlot = this.colSlots - 1;
                  }

                  this.dirtyCols[this.colSlot] = true;
               }

               // Scrolling right marks the slot that was first, which now wraps to the end of the
               // ring and must show the new right-most column.
               for (; shiftX >= 24; shiftX -= 24) {
                  this.firstCol++;
                  this.colSlot++;
                  this.colShift++;
                  if (this.colSlot >= this.colSlots) {
                     this.colSlot = 0;
                     this.dirtyCols[this.colSlots - 1] = true;
                  } else {
                     this.dirtyCols[this.colSlot - 1] = true;
                  }
               }

               // Walks the ring from colSlot so that slot k holds world column firstCol + k, and
               // redraws only the dirty ones.
               int col = 0;
               int slot = this.colSlot;
               while (col < this.colSlots) {
                  if (slot >= this.colSlots) {
                     slot -= this.colSlots;
                  }

                  if (this.dirtyCols[slot]) {
                     this.redrawColumn(this.firstCol + col, this.firstRow, slot, this.rowSlot);
                  }

                  col++;
                  slot++;
               }

               for (; shiftY < 0; shiftY += 24) {
                  this.firstRow--;
                  this.rowSlot--;
                  this.rowShift--;
                  if (this.rowSlot < 0) {
                     this.rowSlot = this.rowSlots - 1;
                  }

                  this.dirtyRows[this.rowSlot] = true;
               }

               for (; shiftY >= 24; shiftY -= 24) {
                  this.firstRow++;
                  this.rowSlot++;
                  this.rowShift++;
                  if (this.rowSlot >= this.rowSlots) {
                     this.rowSlot = 0;
                     this.dirtyRows[this.rowSlots - 1] = true;
                  } else {
                     this.dirtyRows[this.rowSlot - 1] = true;
                  }
               }

               int row = 0;
               slot = this.rowSlot;
               while (row < this.rowSlots) {
                  if (slot >= this.rowSlots) {
                     slot -= this.rowSlots;
                  }

                  // Redraws one buffer row for every column slot, for each layer below the player
                  // layer, wrapping column slots as redrawColumn wraps rows.
                  if (this.dirtyRows[slot]) {
                     // redraw one buffer row across all slots below the player layer
                     int worldCol = this.firstCol;
                     int worldRow = this.firstRow + row;
                     int colSlotStart = this.colSlot;
                     this.bufferGraphics.setClip(0, slot * 24, this.bufferWidth, 24);
                     this.dirtyRows[slot] = false;

                     for (int layerIdx = 0; layerIdx < this.playerLayerIndex; layerIdx++) {
                        Layer layer;
                        if ((layer = this.layers[layerIdx]) != null) {
                           int tileCol = worldCol;
                           int tileSlot = colSlotStart;
                           if (layer instanceof SpriteAnimation) {
                              ((SpriteAnimation)layer).drawClippedHorizontal(this.bufferGraphics, tileSlot * 24, slot * 24, this.bufferWidth, tileCol * 24, worldRow * 24);
                           } else if (layer instanceof TileLayer) {
                              int remaining = this.colSlots - 1;
                              while (remaining >= 0) {
                                 if (tileSlot >= this.colSlots) {
                                    tileSlot = 0;
                                 }

                                 ((TileLayer)layer).paintTile(this.bufferGraphics, tileCol, worldRow, tileSlot * 24, slot * 24);
                                 remaining--;
                                 tileCol++;
                                 tileSlot++;
                              }
                           }
                        }
                     }
                  }

                  row++;
                  slot++;
               }
            }

            lastCameraX = cameraX;
            lastCameraY = cameraY;
            int topInset = Painter.topInset;
            if (this.buffer != null) {
               // Fine scroll inside a tile; srcX and srcY are where the view's top-left corner
               // sits in the buffer.
               int offsetX = -cameraX % 24;
               int offsetY = -cameraY % 24;
               int srcX = this.colSlot * 24 + offsetX;
               int srcY = this.rowSlot * 24 + offsetY;
               // A short map is drawn at its camera offset, and the clip is moved down to match.
               if (this.pixelHeight <= viewHeight) {
                  srcY = -cameraY;
                  gfx.setClip(0, -srcY + topInset, this.viewportWidth, this.viewportHeight);
               } else {
                  gfx.setClip(0, topInset, this.viewportWidth, this.viewportHeight);
               }

               int leftX = -srcX;
               int rightX = this.bufferWidth - srcX;
               int topY = -srcY + topInset;
               int bottomY = this.bufferHeight - srcY + topInset;
               // the buffer wraps around, so it is drawn as four tiles
               gfx.drawImage(this.buffer, leftX, topY, 0);
               gfx.drawImage(this.buffer, leftX, bottomY, 0);
               gfx.drawImage(this.buffer, rightX, topY, 0);
               gfx.drawImage(this.buffer, rightX, bottomY, 0);
               gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

            this.drawPathMarkers(gfx);
            // Live layers from the player layer up are drawn in mode 2 over the buffered ground.
            this.drawLayers(gfx, this.playerLayerIndex, this.layers.length, true, (byte)2);
         }

         GameUtils.drawCountdown(gfx, Painter.countdown, 0, 0, 0);
         Unit player;
         if ((player = AccountManager.player) != null) {
            int cellX = player.getCellX();
            int cellY = player.getCellY();
            Unit current;
            // Mode 2 hides the HUD; mode 1 additionally shows units of kind 1.
            int mapMode = (current = AccountManager.player) == null ? 2 : (current.hasMask(524288) ? 2 : (current.hasMask(262144) ? 1 : 0));
            if (mapMode != 2) {
               IconSheet icons = Painter.mapIcons;
               int mapX = hudX;
               int mapY = hudY;
               int mapWidth = 0;
               int mapHeight = 0;
               boolean hasMinimap;
               if (hasMinimap = this.minimap != null && icons != null) {
                  int size = hudSize;
                  // A positive hudSize fixes the box size; otherwise the image's own size is used.
                  mapWidth = hudSize > 0 ? hudSize : this.minimap.getWidth();
                  mapHeight = size > 0 ? size : this.minimap.getHeight();
                  int clipX = mapX;
                  int clipY = mapY;
                  gfx.setColor(0);
                  // Two-pixel frame: a black outer line and a white inner line around the clipped
                  // box.
                  gfx.drawRect(mapX - 2, mapY - 2, mapWidth + 3, mapHeight + 3);
                  gfx.setColor(16777215);
                  gfx.drawRect(mapX - 1, mapY - 1, mapWidth + 1, mapHeight + 1);
                  gfx.setClip(mapX, mapY, mapWidth, mapHeight);
                  int playerDx = cellX << 1;
                  int playerDy = cellY << 1;
                  int playerPx = this.minimapX + playerDx;
                  int playerPy = this.minimapY + playerDy;
                  // scroll the minimap so the player stays centred where possible
                  if (playerPx > mapWidth / 2) {
                     mapX -= playerPx + mapWidth / 2 >= this.minimap.getWidth() ? this.minimap.getWidth() - mapWidth : playerPx - mapWidth / 2;
                  }

                  if (playerPy > mapHeight / 2) {
                     mapY -= playerPy + mapHeight / 2 >= this.minimap.getHeight() ? this.minimap.getHeight() - mapHeight : playerPy - mapHeight / 2;
                  }

                  // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                  gfx.drawImage(this.minimap, mapX, mapY, 20);
                  int originX = mapX + this.minimapX;
                  int originY = mapY + this.minimapY;
                  MapUnit[] units = AccountManager.getUnits();
                  if (units != null && units.length > 0) {
                     for (int i = 0; i < units.length; i++) {
                        MapUnit unit;
                        if ((unit = units[i]) != null && unit.isVisible()) {
                           int iconX = originX + (unit.getCellX() << 1);
                           int iconY = originY + (unit.getCellY() << 1);
                           // Only units whose icon point falls inside the HUD box are drawn.
                           if (MathUtil.pointInRect(clipX, clipY, mapWidth, mapHeight, iconX, iconY)) {
                              switch (unit.kind) {
                                 case 1:
                                    if (mapMode == 1) {
                                       icons.drawFrame(gfx, 3, iconX, iconY, 0, 3);
                                    }
                                    break;
                                 case 3:
                                 case 8:
                                    icons.drawFrame(gfx, 5, iconX, iconY, 0, 3);
                                    break;
                                 default:
                                    if (unit.isHostile()) {
                                       icons.drawFrame(gfx, 5, iconX, iconY, 0, 3);
                                    } else {
                                       icons.drawFrame(gfx, 4, iconX, iconY, 0, 3);
                                    }

                                    switch (unit.getMarker()) {
                                       case 1:
                                          icons.drawFrame(gfx, 0, iconX, iconY, 0, 3);
                                          break;
                                       case 2:
                                          icons.drawFrame(gfx, 6, iconX, iconY, 0, 3);
                                          break;
                                       case 3:
                                          icons.drawFrame(gfx, 1, iconX, iconY, 0, 3);
                                          break;
                                       default:
                                          break;
                                    }
                              }
                           }
                        }
                     }
                  }

                  // The quest target is shown only on the map whose tag matches, and only when
                  // markerMode is 1.
                  if (QuestTarget.mapId == this.tag) {
                     int targetX = originX + (QuestTarget.cellX << 1);
                     int targetY = originY + (QuestTarget.cellY << 1);
                     if (GameCanvas.markerMode == 1) {
                        icons.drawFrame(gfx, 7, targetX, targetY, 0, 3);
                     }
                  }

                  int arrowFrame = 0;
                  // Direction codes 0–3 choose the player arrow frame; any other code keeps frame
                  // 0.
                  switch (player.getDirection()) {
                     case 0:
                        arrowFrame = 5;
                        break;
                     case 1:
                        arrowFrame = 3;
                        break;
                     case 2:
                        arrowFrame = 0;
                        break;
                     case 3:
                        arrowFrame = 4;
                        break;
                     default:
                        break;
                  }

                  icons.drawFrame(gfx, 2, originX + playerDx, originY + playerDy, arrowFrame, 3);
                  gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
               }

               // A five-character label with the player's cell coordinates, centred on the top
               // edge of the box: a white border with a black fill.
               int labelHeight = 0;
               if (Painter.digitFont != null) {
                  int charWidth = Painter.digitFont.charWidth(0);
                  int halfHeight = (labelHeight = Painter.digitFont.charHeight(0)) >> 1;
                  int labelWidth = charWidth * 5;
                  int halfWidth = labelWidth >> 1;
                  int labelY = hudY - halfHeight;
                  int labelX = hudX + mapWidth / 2 - halfWidth;
                  gfx.setColor(16777215);
                  gfx.fillRect(labelX - 1, labelY, labelWidth + 2, labelHeight + 2);
                  labelY++;
                  gfx.setColor(0);
                  gfx.fillRect(labelX, labelY, labelWidth, labelHeight);
                  // Anchor 17 is TOP | HCENTER, so the text is centred on labelX + halfWidth.
                  Painter.drawText(gfx, Painter.digitFont, 0, cellX + " " + cellY, labelX + halfWidth, labelY, 0, 17);
               }

               // The title is anchored TOP | RIGHT (24) at the box's bottom-right corner. Without
               // a minimap it moves just below the label, and a null or empty title shows as "--".
               int titleX = hudX + mapWidth;
               int titleY = hudY + mapHeight;
               if (!hasMinimap) {
                  titleY = labelHeight + 3;
               }

               String text = "--";
               if (this.title != null && !"".equals(this.title)) {
                  text = this.title;
               }

               Painter.drawOutlinedText(gfx, 16777215, 789517, text, titleX, titleY, 24);
            }
         }
      }
   }

   /**
    * Best-first search over 24-pixel cells. Each node is {x, y, score, direction}, and a
    * neighbour's score is its distance from the start plus its distance to the goal, not the
    * length of the path so far. Returns null when start equals end or no route exists; otherwise
    * it returns the Vector built by tracePath.
    */
   public final Vector findPath(int startCol, int startRow, int endCol, int endRow, int mode) {
      if (startCol == endCol && startRow == endRow) {
         return null;
      } else {
         int startX = startCol * 24;
         int startY = startRow * 24;
         int endX = endCol * 24;
         int endY = endRow * 24;
         this.resetCosts();
         Vector openList = new Vector();
         Vector closedList = new Vector();
         int[] currentNode = new int[]{startX, startY, MathUtil.distance(startX, startY, endX, endY), 8};
         closedList.addElement(currentNode);
         // Marking a cell before or when it is queued means each cell enters the open list at most
         // once.
         cost[startRow][startCol] = 1;

         do {
            int currentX = currentNode[0];
            int currentY = currentNode[1];
            // Neighbours are expanded up, down, left, right with direction codes 2, 3, 0, 1, the
            // move that reached them.
            expandNeighbor(currentX, currentY - 24, startX, startY, endX, endY, endCol, endRow, openList, 2);
            expandNeighbor(currentX, currentY + 24, startX, startY, endX, endY, endCol, endRow, openList, 3);
            expandNeighbor(currentX - 24, currentY, startX, startY, endX, endY, endCol, endRow, openList, 0);
            expandNeighbor(currentX + 24, currentY, startX, startY, endX, endY, endCol, endRow, openList, 1);
            if ((currentNode = cheapestNode(openList)) == null) {
               return null;
            }

            openList.removeElement(currentNode);
            closedList.addElement(currentNode);
            cost[currentNode[1] / 24][currentNode[0] / 24] = 1;
         } while (currentNode[0] != endX || currentNode[1] != endY);

         return tracePath(closedList, currentNode, startX, startY, 24);
      }
   }

   /**
    * Skips cells outside the grid, blocked cells and cells already marked. A blocked cell is
    * allowed only when it is the goal and AccountManager reports an object on it.
    */
   private void expandNeighbor(int x, int y, int startX, int startY, int endX, int endY, int endCol, int endRow, Vector openList, int direction) {
      int col = x / 24;
      int row = y / 24;
      if (col >= 0 && col < this.cols) {
         if (row >= 0 && row < this.rows) {
            // a blocked target cell is still reachable when an object stands on it
            if (!isWalkable(col, row) && (col != endCol || row != endRow || AccountManager.findObjectAtTile(endCol, endRow) == null)) {
               return;
            }

            if (cost[row][col] > 0) {
               return;
            }

            int[] node = new int[]{x, y, MathUtil.distance(x, y, startX, startY) + MathUtil.distance(x, y, endX, endY), direction};
            openList.addElement(node);
            cost[row][col] = 1;
         }
      }
   }

   /**
    * Linear scan; the strict comparison keeps the earliest node on ties, so insertion order breaks
    * them.
    */
   private static int[] cheapestNode(Vector openList) {
      if (openList.size() == 0) {
         return null;
      } else {
         int[] bestNode = (int[])openList.elementAt(0);

         for (int i = 1; i < openList.size(); i++) {
            int[] currentNode;
            if ((currentNode = (int[])openList.elementAt(i))[2] < bestNode[2]) {
               bestNode = currentNode;
            }
         }

         return bestNode;
      }
   }

   /**
    * Steps from each node by MoveController.deltaX and deltaY of its stored direction to the
    * position it came from, and prepends the reversed direction so the list runs from the start.
    * Used parents are removed from closedList. A missing parent returns null, and the walk stops
    * on reaching targetX, targetY.
    */
   private Vector tracePath(Vector closedList, int[] currentNode, int targetX, int targetY, int stepSize) {
      if (currentNode == null || currentNode[0] == targetX && currentNode[1] == targetY) {
         return null;
      } else {
         Vector path = new Vector();
         int current = MathUtil.pack(currentNode[0] + MoveController.deltaX((byte)currentNode[3], stepSize), currentNode[1] + MoveController.deltaY((byte)currentNode[3], stepSize));
         path.insertElementAt(new Byte(MoveController.reverseDirection(currentNode[3])), 0);

         while (true) {
            short currentX = (short)MathUtil.unpackX(current);
            short currentY = (short)MathUtil.unpackY(current);
            if (currentX == targetX && currentY == targetY) {
               return path;
            }

            int[] parentNode;
            if ((parentNode = findNode(currentX, currentY, closedList)) == null) {
               return null;
            }

            closedList.removeElement(parentNode);
            current = MathUtil.pack(parentNode[0] + MoveController.deltaX((byte)parentNode[3], stepSize), parentNode[1] + MoveController.deltaY((byte)parentNode[3], stepSize));
            path.insertElementAt(new Byte(MoveController.reverseDirection(parentNode[3])), 0);
         }
      }
   }

   /**
    * Searches from the end, so the most recently closed node at that position wins.
    */
   private static int[] findNode(int x, int y, Vector list) {
      for (int i = list.size() - 1; i >= 0; i--) {
         int[] node;
         if ((node = (int[])list.elementAt(i))[0] == x && node[1] == y) {
            return node;
         }
      }

      return null;
   }

   /**
    * Slots are one more than the tiles needed to cover the screen; 240 pixels gives 263/24 + 1 =
    * 11 slots, 264 pixels. The image is reallocated only when its size changes, and a zero size
    * returns with flag 1 still clear, so paint draws nothing. Every column is then redrawn and the
    * camera recorded.
    */
   private void refreshBuffer() {
      this.setFlag((byte)1, false);
      this.updateCamera(AccountManager.player);
      this.firstCol = -cameraX / 24;
      this.firstRow = -cameraY / 24;
      this.colSlot = 0;
      this.rowSlot = 0;
      this.viewportWidth = GameCanvas.screenWidth;
      this.viewportHeight = viewHeight;
      this.colSlots = (GameCanvas.screenWidth + 23) / 24 + 1;
      this.rowSlots = (viewHeight + 23) / 24 + 1;
      this.bufferWidth = this.colSlots * 24;
      this.bufferHeight = this.rowSlots * 24;
      if (this.pixelHeight <= viewHeight) {
         this.firstRow = 0;
         this.rowSlots = this.rows;
         this.bufferHeight = this.pixelHeight;
         this.viewportHeight = this.pixelHeight;
      }

      if (this.buffer == null || this.bufferWidth != this.buffer.getWidth() || this.bufferHeight != this.buffer.getHeight()) {
         this.dirtyCols = new boolean[this.colSlots];
         this.dirtyRows = new boolean[this.rowSlots];
         // Both references are dropped and System.gc() is called before the new image is created.
         if (this.buffer != null) {
            this.buffer = null;
            this.bufferGraphics = null;
            System.gc();
         }

         if (this.bufferWidth == 0 || this.bufferHeight == 0) {
            return;
         }

         this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
         this.bufferGraphics = this.buffer.getGraphics();
         this.bufferGraphics.setColor(0);
         this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
      }

      // Each slot gets column firstCol + slot with rows starting at ring slot 0, which matches
      // rowSlot being reset to 0.
      for (int tileIdx = this.colSlots - 1; tileIdx >= 0; tileIdx--) {
         this.redrawColumn(tileIdx + this.firstCol, this.firstRow, tileIdx, 0);
      }

      for (int tileIdx = this.rowSlots - 1; tileIdx >= 0; tileIdx--) {
         this.dirtyRows[tileIdx] = false;
      }

      lastCameraX = cameraX;
      lastCameraY = cameraY;
      this.setFlag((byte)1, true);
   }

   /**
    * Clips to one slot column and repaints it for every layer below the player layer. Tile layers
    * paint rowSlots tiles starting at worldRow, wrapping the ring slot back to 0 past the end;
    * sprite layers use drawClippedVertical.
    */
   private final void redrawColumn(int worldCol, int worldRow, int index, int rowSlotStart) {
      this.bufferGraphics.setClip(index * 24, 0, 24, this.bufferHeight);
      this.dirtyCols[index] = false;

      for (int layerIdx = 0; layerIdx < this.playerLayerIndex; layerIdx++) {
         Layer layer;
         if ((layer = this.layers[layerIdx]) != null) {
            int nextWorldY = worldRow;
            int rowSlotIndex = rowSlotStart;
            if (layer instanceof SpriteAnimation) {
               ((SpriteAnimation)layer).drawClippedVertical(this.bufferGraphics, index * 24, rowSlotIndex * 24, this.bufferHeight, worldCol * 24, nextWorldY * 24);
            } else if (layer instanceof TileLayer) {
               int remaining = this.rowSlots - 1;
               while (remaining >= 0) {
                  if (rowSlotIndex >= this.rowSlots) {
                     rowSlotIndex = 0;
                  }

                  ((TileLayer)layer).paintTile(this.bufferGraphics, worldCol, nextWorldY, index * 24, rowSlotIndex * 24);
                  remaining--;
                  nextWorldY++;
                  rowSlotIndex++;
               }
            }
         }
      }
   }

   /**
    * Each data-less tile is replaced by the first matching tile of source, so both maps then share
    * that TileCell object.
    */
   public final void applyTileMatches(TileMap source) {
      if (source == null) {
         return;
      }

      if (this.tiles == null) {
         return;
      } else if (source.tiles == null) {
         return;
      } else {
         int tileCount = this.tiles.length;
         int sourceCount = source.tiles.length;

         for (int targetIdx = 0; targetIdx < tileCount; targetIdx++) {
            TileCell targetTile;
            if ((targetTile = this.tiles[targetIdx]) != null && targetTile.getData() == null) {
               for (int sourceIdx = 0; sourceIdx < sourceCount; sourceIdx++) {
                  TileCell sourceTile;
                  if ((sourceTile = source.tiles[sourceIdx]) != null && targetTile.matches(sourceTile)) {
                     this.tiles[targetIdx] = sourceTile;
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Lists ids whose data is neither cached nor in the map index, plus uncached variant keys
    * (10000 plus packIdAndCount). The Hashtable removes duplicates, so the order follows its
    * enumeration, and narrowing to short wraps any key above 32767.
    */
   public final short[] collectTileIds() {
      if (this.tiles == null) {
         return null;
      } else {
         int tileCount = this.tiles.length;
         Hashtable ids = new Hashtable();

         for (int i = 0; i < tileCount; i++) {
            TileCell tile;
            if ((tile = this.tiles[i]) != null && tile.getData() == null) {
               int tileId = tile.getId();
               Integer key = new Integer(tileId);
               if (ResourceLoader.imageCache.get(key) == null && !ResourceLoader.containsMapId((short)tileId)) {
                  ids.put(key, key);
               }

               int variant;
               if ((variant = tile.getVariant()) > 0) {
                  Integer variantKey = new Integer(10000 + GameUtils.packIdAndCount(tileId, variant));
                  if (ResourceLoader.imageCache.get(variantKey) == null) {
                     ids.put(variantKey, variantKey);
                  }
               }
            }
         }

         short[] result = new short[ids.size()];
         int idx = 0;
         Enumeration e = ids.elements();

         while (e.hasMoreElements()) {
            result[idx] = ((Integer)e.nextElement()).shortValue();
            idx++;
         }

         return result;
      }
   }

   /**
    * Opens screen 111 driven by state, then prepares and starts it as a Cutscene; a state of
    * another class throws ClassCastException at the cast.
    */
   public final void startScene(TeamBattle state) {
      if (state == null) {
         return;
      }

      this.scene = MenuScreen.createScreen(111);
      PageNavigator.create(this.scene).setDecoder(state);
      this.scene.initHandler();
      this.scene.centerRoot();
      NotificationManager.loadLayout(this.scene, false);
      MenuScreen.refreshZoneMap(true);
      Cutscene cutscene;
      (cutscene = (Cutscene)state).prepare();
      cutscene.start();
   }

   /**
    * Like startScene but opens screen 90, refreshes the grid instead of the zone map, and starts
    * no cutscene.
    */
   public final void startOverlay(TeamBattle state) {
      if (state == null) {
         return;
      }

      this.scene = MenuScreen.createScreen(90);
      PageNavigator.create(this.scene).setDecoder(state);
      this.scene.initHandler();
      this.scene.centerRoot();
      NotificationManager.loadLayout(this.scene, false);
      MenuScreen.refreshGrid(true);
   }

   public final void clearScene() {
      this.scene = null;
   }

   /**
    * Returns true only when a focusable widget lies under the tap; that widget is focused,
    * activated, and the handler is notified with 0.
    */
   public final boolean handleTap(int x, int y) {
      if (this.scene == null) {
         return false;
      }

      Painter.setPointer(x, y, 1);
      LayoutContainer body;
      if ((body = this.scene.getBody()) == null) {
         return false;
      } else {
         Widget component;
         if ((component = body.hitTestFocusable(x, y)) == null) {
            return false;
         } else {
            this.scene.setFocus(component);
            MenuScreen.activateItem(component);
            this.scene.notifyHandler(0);
            return true;
         }
      }
   }

   /**
    * HUD defaults: hudX and hudY stay -1 until updateHudLayout positions the box.
    */
   public static void cinitclone() {
      hudX = -1;
      hudY = -1;
      hudSize = 30;
   }

   /**
    * Zeroes every static, hudSize included, so a later minimap is not padded and a null-menu
    * layout puts the HUD at screenWidth - 2.
    */
   public static void clears() {
      cameraX = 0;
      cameraY = 0;
      lastCameraX = 0;
      lastCameraY = 0;
      screenY = 0;
      screenX = 0;
      viewWidth = 0;
      viewHeight = 0;
      halfViewWidth = 0;
      halfViewHeight = 0;
      hudX = 0;
      hudY = 0;
      hudSize = 0;
   }
}

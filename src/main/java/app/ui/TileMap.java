package app.ui;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Tile map of one field: tile images, collision bits, layers, a scrolling
 * offscreen buffer, the minimap HUD and a grid path search.
 *
 * Every cell is TILE pixels wide and TILE pixels tall.
 */
public final class TileMap {

    // display flags: 1 = ready to draw, 2 = buffer needs a rebuild,
    // 4 = flat view without tile images, 8 = set once images are loaded
    private byte flags;
    public Vector overlays = new Vector();

    private MenuScreen scene;
    private int mapId;

    public static final int TILE = 24;

    public String name = "";

    // tile table: one entry per tile, filled by readTiles
    protected ImageHolder[] tileSlots;
    protected short[] tileIds;
    protected short[] tileOffsetsX;
    protected short[] tileOffsetsY;
    protected byte[] tileKinds;

    // collision data. one bit per cell, set bit = blocked; null = all open
    private int[] blockedBits;

    // layers, drawn in order
    private body[] layers;

    // grid shape
    public int rows;
    public int cols;
    private int pixelWidth;
    private int pixelHeight;

    // visible rect in tile units. recomputed every camera move
    protected int firstVisibleCol;
    protected int lastVisibleCol;
    protected int firstVisibleRow;
    protected int lastVisibleRow;

    // index of the Table layer; layers below it are drawn into the buffer
    private byte heroIndex;

    // cellStates holds the marks findPath sets while it expands
    public byte[][] cellStates;
    public byte[] cellFlags;
    public byte[] cellVariants;

    // camera and screen state shared by all maps
    public static int cameraX;
    public static int cameraY;
    private static int lastCameraX;
    private static int lastCameraY;
    public static int viewY;
    public static int viewX;
    public static int screenWidth;
    public static int screenHeight;
    private static int halfScreenWidth;
    private static int halfScreenHeight;

    // minimap image and its inset
    private Image labelCache = null;
    private int labelOffsetX = 0;
    private int labelOffsetY = 0;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;

    // ring buffer of the layers below the hero layer; scrolling only redraws new columns and rows
    public Image buffer = null;
    private Graphics bufferGraphics = null;
    private boolean[] dirtyCols = null;
    private boolean[] dirtyRows = null;
    private int bufferCols = 0;
    private int bufferRows = 0;
    private int bufferWidth = 0;
    private int bufferHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int tileOriginX;
    private int tileOriginY;
    private int bufferStartRow;
    private int bufferStartCol;
    private int scrollCol;
    private int scrollRow;

    static {
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Sets or clears a display flag on the TileMap.
     */
    public final void setFlag(byte flag, boolean on) {
        if (on) {
            this.flags |= flag;  // set bit
            return;
        }
        this.flags &= ~flag;  // clear bit
    }

    /**
     * Query whether a specific flag is set.
     *
     * @param flag The bit flag to check
     * @return true if the flag is set
     */
    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * The screen shown over the map, or null.
     */
    public final MenuScreen getScene() {
        return this.scene;
    }

    public final void setMapId(int mapId) {
        this.mapId = mapId;
    }

    /** Map id */
    public final int getMapId() {
        return this.mapId;
    }

    /**
     * Determines whether a cell is walkable.
     * Without collision data every cell is open; cells off the map are blocked.
     */
    public final boolean isOpen(int col, int row) {
        // A map with no collision words is entirely walkable; this is checked before the bounds,
        // so off-map cells then count as open too.
        if (this.blockedBits == null) return true;
        if (col >= 0 && row >= 0 && col < this.cols && row < this.rows) {
            // Cells are numbered row by row; cell n sits in word n / 32 at bit n % 32. Example: 10
            // columns, cell (3, 2) is 23, word 0, bit 23.
            int cell = this.cols * row + col;
            int word = cell >> 5;
            int bit = cell & 0x1F;

            // cells past the end of the data count as open
            if (word < 0 || word >= this.blockedBits.length) return true;
            return (this.blockedBits[word] & 1 << bit) == 0;
        }
        return false;
    }

    /** The hero layer, if it is a Table. */
    public final Table getHeroLayer() {
        if (this.layers == null) return null;

        if (heroIndex < 0 || heroIndex >= this.layers.length) return null;
        body layer;
        if ((layer = this.layers[heroIndex]) == null) {
            return null;
        }
        if (layer instanceof Table) {
            return (Table) layer;
        }
        return null;
    }

    /** Clears the search marks on all cells */
    public final void resetCellStates() {
        for (int col = 0; col < this.cols; ++col) {
            for (int row = 0; row < this.rows; ++row) {
                this.cellStates[row][col] = -1;
            }
        }
    }

    /** Refresh basics on new maps or any layout change */
    public static void updateScreenMetrics() {
        screenWidth = MainCanvas.screenWidth;
        screenHeight = MainCanvas.screenHeight - Painter.topBarHeight - Painter.bottomBarHeight;
        halfScreenWidth = screenWidth >> 1;
        halfScreenHeight = screenHeight >> 1;
    }

    /**
     * Builds a trail of arrow icons along the path from one cell to another,
     * placing one icon after every {@code spacing} skipped steps.
     */
    public final void setPathOverlay(Unit unit, int fromCol, int fromRow, int toCol, int toRow, int spacing) {
        // The path is searched on the current window's map with a 24 pixel step, regardless of
        // this instance.
        Vector steps = Direction.toDeltas(unit, 6, Game.currentWindow.findPath(fromCol, fromRow, toCol, toRow, 24));
        this.overlays = new Vector();
        Icon template = Icon.create(1221, false);
        int x = unit.getPosX();
        int y = unit.getPosY();
        int skipped = 0;
        for (int index = 0; index < steps.size(); index++) {
            int packed = ((Integer) steps.elementAt(index)).intValue();
            short dx = (short) Util.unpackX(packed);
            short dy = (short) Util.unpackY(packed);
            x += dx;
            y += dy;
            // The first spacing steps get no icon; after that every (spacing + 1)th step gets one.
            // Spacing 0 marks every step.
            if (skipped < spacing) {
                skipped++;
            } else {
                skipped = 0;
                byte direction;
                // Direction 8 means no movement, so such steps get no icon.
                if ((direction = Direction.fromDelta(dx, dy, true)) != 8) {
                    Icon marker = Icon.copy(template, true);
                    // some directions reuse a frame mirrored and fall through
                    switch (direction) {
                        case 0:
                            marker.setMirrored(true);
                        case 1:
                            marker.setFrame(3);
                            break;
                        case 2:
                            marker.setFrame(2);
                            break;
                        case 3:
                            marker.setFrame(4);
                            break;
                        case 4:
                            marker.setMirrored(true);
                        case 6:
                            marker.setFrame(1);
                            break;
                        case 7:
                            marker.setMirrored(true);
                        case 5:
                            marker.setFrame(0);
                            break;
                        default:
                            break;
                    }
                    marker.setPosition(x, y);
                    this.overlays.addElement(marker);
                }
            }
        }
    }

    /** Draws the path icons; drops them all once the player reaches the last one. */
    private final void drawOverlays(Graphics g) {
        if (this.overlays == null) {
            return;
        }
        int count;
        if ((count = this.overlays.size()) <= 0) {
            return;
        }
        Unit player;
        if ((player = Game.player) == null) {
            return;
        }
        Icon last;
        if ((last = (Icon) this.overlays.elementAt(count - 1)) == null) {
            return;
        }
        // The player is treated as a 24 pixel box against a 24 pixel box centred on the last icon.
        if (Util.rectsOverlap(player.getPosX(), player.getPosY(), 24, 24, last.posX - 12, last.posY - 12, 24, 24)) {
            // Setting the list to null rather than emptying it; setPathOverlay creates a new one
            // next time.
            this.overlays = null;
            return;
        }
        for (int index = 0; index < count; index++) {
            Icon icon;
            if ((icon = (Icon) this.overlays.elementAt(index)) != null) {
                icon.update();
                icon.draw(g, viewX, viewY);
            }
        }
    }

    /**
     * Synchronizes the camera position with the player's pixel position and
     * recomputes the visible tile bounds from the current camera offset.
     */
    public final void updateCamera(Player2 player) {
        // Center on player if available, otherwise keep current camera position
        if (player != null) {
            int offsetX = Util.cameraOffset(player.getPosX(), this.pixelWidth, screenWidth, halfScreenWidth);
            int offsetY = Util.cameraOffset(player.getPosY(), this.pixelHeight, screenHeight, halfScreenHeight);
            cameraX = offsetX;
            cameraY = offsetY;
            viewX = cameraX;
            viewY = cameraY + Painter.topBarHeight;  // offset for top bar
        }
        int camX = cameraX;
        int camY = cameraY;

        // first visible column and row, clamped to the map
        this.firstVisibleCol = -camX / TILE;
        if (this.firstVisibleCol < 0) {
            this.firstVisibleCol = 0;
        }
        // last visible column and row, clamped to the map
        this.lastVisibleCol = (screenWidth - camX - 1) / TILE;
        if (this.lastVisibleCol >= this.cols) {
            this.lastVisibleCol = this.cols - 1;
        }
        if ((this.firstVisibleRow = -camY / TILE) < 0) {
            this.firstVisibleRow = 0;
        }
        if ((this.lastVisibleRow = (screenHeight - camY - 1) / TILE) >= this.rows) {
            this.lastVisibleRow = this.rows - 1;
        }
    }

    /**
     * Reads the tile table from an input stream.
     * The stream lists groups of (id, kind, two sizes); each group is expanded
     * to one entry per tile with the tile's pixel offset inside the group's image.
     * Kinds 4, 5, 6 and 7 lay their tiles out by the second size, the rest by the first.
     */
    private final void readTiles(DataInputStream stream) {
        try {
            // Counts are read as single bytes; toShort widens the tile count, while the group
            // count stays a signed byte and must stay below 128.
            short tileCount = Util.toShort(stream.readByte());
            byte groupCount = stream.readByte();
            byte[] widths = new byte[groupCount];
            byte[] heights = new byte[groupCount];
            short[] groupIds = new short[groupCount];
            byte[] groupKinds = new byte[groupCount];
            for (int group = 0; group < groupCount; ++group) {
                groupIds[group] = Util.toShort(stream.readByte());
                groupKinds[group] = stream.readByte();
                widths[group] = stream.readByte();
                heights[group] = stream.readByte();
            }
            this.tileIds = new short[tileCount];
            this.tileOffsetsX = new short[tileCount];
            this.tileOffsetsY = new short[tileCount];
            this.tileKinds = new byte[tileCount];
            int tile = 0;
            for (int group = 0; group < groupIds.length; ++group) {
                byte width = widths[group];
                byte height = heights[group];
                // Every group contributes width times height tiles; the group sizes must add up to
                // tileCount or the arrays overrun and reading stops silently.
                int count = height * width;
                short id = groupIds[group];
                byte kind = groupKinds[group];
                for (int part = 0; part < count; ++part) {
                    this.tileIds[tile] = id;
                    // Kinds 4 to 7 lay out parts by the second size. Example: height 3, part 4
                    // lands at x 24 * 1 = 24, y 24 * 1 = 24.
                    boolean bySecondSize = kind == 7 || kind == 4 || kind == 5 || kind == 6;
                    if (bySecondSize) {
                        this.tileOffsetsX[tile] = (short) (24 * (part % height));
                        this.tileOffsetsY[tile] = (short) (24 * (part / height));
                    } else {
                        this.tileOffsetsX[tile] = (short) (24 * (part % width));
                        this.tileOffsetsY[tile] = (short) (24 * (part / width));
                    }
                    this.tileKinds[tile] = kind;
                    ++tile;
                }
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Resolves the image data of every tile slot that has no image yet.
     * The main image comes from the ResourceTable cache or, if missing, from the
     * resource pack; the variant image (key 10000 + packed id/variant) only from the cache.
     * If the player has status 67108864 the flat view flag is set instead.
     * Afterwards the offscreen buffer is rebuilt.
     */
    public final void loadTileImages() {
        if (this.tileSlots != null) {
            // In the flat view no tile images are loaded at all; blocked cells are drawn as plain
            // rectangles instead.
            if (Game.player != null && Game.player.hasStatus(67108864)) {
                this.setFlag((byte) 4, true);  // flat view
            } else {
                int count = this.tileSlots.length;
                for (int index = 0; index < count; ++index) {
                    ImageHolder slot;
                    if ((slot = this.tileSlots[index]) != null && slot.getImage() == null) {
                        int spriteId = slot.getSpriteId();
                        byte[] mainData = (byte[]) ResourceTable.cache.get(new Integer(spriteId));
                        int variant;
                        byte[] variantData;
                        if ((variant = slot.getVariant()) > 0) {
                            // Variant images use keys offset by 10000 so they do not collide with
                            // main sprite ids in the same cache.
                            int variantKey = 10000 + GameUtil.packCoords(spriteId, variant);
                            variantData = (byte[]) ResourceTable.cache.get(new Integer(variantKey));
                        } else {
                            variantData = null;
                        }
                        // Only the main image falls back to the resource pack; a missing variant
                        // stays null.
                        if (mainData == null) {
                            mainData = ResourceTable.lookupFrame(ResourceTable.frames, ResourceTable.mapIndex, (short) spriteId);
                        }
                        slot.setImages(mainData, variantData);
                    }
                }
            }
        }
        // The buffer is rebuilt even when there are no slots or the flat view is chosen, so camera
        // and buffer match the current player.
        this.rebuildBuffer();
        this.setFlag((byte) 8, true);
    }

    /**
     * Refreshes HUD position after a screen change. With a screen, takes size and
     * position from its widget 939; without one, puts the HUD in the top right corner.
     * Then recreates the minimap image of the current map if the buffer is missing
     * or has changed size.
     */
    public static final void updateHud(MenuScreen screen) {
        if (screen == null) {
            // Without a screen the HUD keeps its last width and sits 2 pixels from the top right
            // corner.
            hudX = MainCanvas.screenWidth - hudWidth - 2;
            hudY = 2;
        } else {
            Widget widget;
            if ((widget = screen.findWidget(939)) != null) {
                hudWidth = widget.getWidth();
                hudX = widget.totalX();
                hudY = widget.totalY();
            }
        }
        if (Game.currentWindow != null) {
            TileMap map;
            if ((map = Game.currentWindow).layers == null || map.tileSlots == null) {
                return;
            }
            // The minimap is only recreated when the buffer is missing or differs in size from the
            // recorded buffer size, not when the map's content changes.
            if (map.labelCache == null || map.buffer == null || map.bufferWidth != map.buffer.getWidth() || map.bufferHeight != map.buffer.getHeight()) {
                // Two pixels per cell plus a 2 pixel border on each side. Example: a 20 by 15 map
                // gives a 44 by 34 image before padding.
                map.labelCache = map.createCacheImage((map.cols << 1) + 4, (map.rows << 1) + 4);
            }
        }
    }

    /**
     * Creates the minimap image: two pixels per cell, open cells in one colour on
     * a background of another, padded up to the HUD size and centred in it.
     */
    private Image createCacheImage(int width, int height) {
        try {
            this.labelOffsetY = 2;
            this.labelOffsetX = 2;
            // The image is padded to at least the HUD width and height, with the grid centred in
            // the extra space.
            if (width < hudWidth) {
                this.labelOffsetX += (hudWidth - width) / 2;
                width = hudWidth;
            }
            // The height is padded against the HUD width too, making the HUD square.
            int minSize = hudWidth;
            if (height < minSize) {
                this.labelOffsetY += (minSize - height) / 2;
                height = minSize;
            }
            int[][] pixels = new int[height][width];
            int background = -714911416;
            int openColor = -711423127;
            for (int y = 0; y < pixels.length; y++) {
                for (int x = 0; x < pixels[y].length; x++) {
                    pixels[y][x] = background;
                }
            }
            for (int row = 0; row < this.rows; row++) {
                for (int col = 0; col < this.cols; col++) {
                    if (this.isOpen(col, row)) {
                        for (int dy = 0; dy < 2; dy++) {
                            for (int dx = 0; dx < 2; dx++) {
                                int y = this.labelOffsetY + (row << 1) + dy;
                                int x = this.labelOffsetX + (col << 1) + dx;
                                // Open cells get the lighter colour; blocked cells keep the
                                // background.
                                pixels[y][x] = openColor;
                            }
                        }
                    }
                }
            }
            int[] rgb = new int[width * height];
            int index = 0;
            for (int y = 0; y < pixels.length; y++) {
                for (int x = 0; x < pixels[y].length; x++) {
                    rgb[index++] = pixels[y][x];
                }
            }
            return GameUtil.createImageFromRgb(rgb, width, height);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Deserializes a TileMap from an input stream.
     *
     * Format: UTF map name, byte col count, byte row count, tile slot table,
     * tile table, collision data, layer count, then one entry per layer with
     * a type byte and the layer data.
     * Layer types: 2 = TileLayer, 3 = SpriteSequence, 4 = Table (the hero layer).
     * Returns null if reading fails.
     */
    public static TileMap readMap(DataInputStream stream) {
        TileMap map = new TileMap();
        try {
            map.name = stream.readUTF();
            // Sizes are single bytes, widened by toShort, so a map is at most that many cells each
            // way.
            map.cols = Util.toShort(stream.readByte());
            map.rows = Util.toShort(stream.readByte());
            map.pixelWidth = map.cols * 24;
            map.pixelHeight = map.rows * 24;
            map.cellStates = new byte[map.rows][map.cols];
            map.cellFlags = new byte[map.rows * map.cols];
            map.cellVariants = new byte[map.rows * map.cols];
            map.tileSlots = new ImageHolder[Util.toShort(stream.readByte())];
            for (int index = 0; index < map.tileSlots.length; index++) {
                short spriteId = stream.readShort();
                byte variant = stream.readByte();
                map.tileSlots[index] = new ImageHolder(spriteId, variant);
            }
            map.readTiles(stream);
            // The collision word count is a signed byte; zero words gives an empty array, which
            // isOpen treats as all open only by its length check, not the null check.
            map.blockedBits = new int[stream.readByte()];
            for (int index = 0; index < map.blockedBits.length; index++) {
                map.blockedBits[index] = stream.readInt();
            }
            map.layers = new body[stream.readByte()];
            body layer = null;
            for (int index = 0; index < map.layers.length; index++) {
                switch (stream.readByte()) {
                    case 2:
                        layer = new TileLayer(map);
                        break;
                    case 3:
                        layer = new SpriteSequence(map);
                        break;
                    case 4:
                        layer = new Table(map);
                        // The last Table layer read becomes the hero layer; without one heroIndex
                        // stays 0, so nothing is drawn into the buffer.
                        map.heroIndex = (byte) index;
                        break;
                    default:
                        break;
                }
                // An unknown type byte reuses the previous layer object, or throws on the first
                // entry; either way the stream position depends on that layer's format.
                layer.readFrom(stream);
                map.layers[index] = layer;
            }
            return map;
        } catch (Exception ex) {
            return null;
        }
    }

    /** Redraws every layer into the offscreen buffer and shades it. */
    public final void paintBuffer() {
        if (this.buffer != null && this.bufferGraphics != null && this.layers != null) {
            this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
            this.drawLayers(this.bufferGraphics, 0, this.layers.length, false, (byte) 3);

            // darken the buffer
            Painter.fillShade(this.bufferGraphics, -2080374784, 0, 0, this.bufferWidth, this.bufferHeight);
            this.bufferGraphics.setColor(0);
            return;
        }
    }

    /**
     * Draws layers [from, to). Mode 3 draws at the camera offset, the others at
     * the view offset; in mode 2 tile layers switch to the camera offset below the top bar.
     */
    private void drawLayers(Graphics g, int from, int to, boolean flag, byte mode) {
        int x;
        int y;
        if (mode == 3) {
            x = cameraX;
            y = cameraY;
        } else {
            x = viewX;
            y = viewY;
        }

        for (int index = from; index < to; ++index) {
            body layer;
            if ((layer = this.layers[index]) != null) {
                if (layer instanceof TileLayer) {
                    TileLayer tiles = (TileLayer) layer;
                    int top = 0;
                    int tileX = x;
                    int tileY = y;
                    // In mode 2 the tile layers use the camera offset and pass the top bar height
                    // separately, while other layers keep the view offset.
                    if (mode == 2) {
                        tileX = cameraX;
                        tileY = cameraY;
                        top = Painter.topBarHeight;
                    }
                    tiles.drawTiles(g, tileX, tileY, top);
                } else {
                    layer.draw(g, x, y, screenWidth, screenHeight, flag);
                }
            }
        }
    }

    /**
     * Renders the map. An open scene is painted instead of the map.
     * In the flat view blocked cells are drawn as plain blocks; otherwise the
     * offscreen buffer is scrolled, redrawing only new columns and rows, and blitted.
     * Both end with the path icons, the upper layers, the minimap, the player's
     * cell coordinates and the map name.
     */
    public final void paint(Graphics g, boolean ignored) {
        if (this.scene != null) {
            this.scene.paint(g);
            return;
        }

        if (this.layers != null && this.tileSlots != null) {
            // Flag 1 is cleared during a rebuild, so a half-built buffer is never shown.
            if (!this.hasFlag((byte) 1)) {  // not ready to draw
                return;
            }
            if (this.hasFlag((byte) 4)) {  // flat view
                g.setColor(9997161);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                int originX = TileMap.viewX;
                int originY = TileMap.viewY;
                for (int row = this.firstVisibleRow; row <= this.lastVisibleRow; ++row) {
                    for (int col = this.firstVisibleCol; col <= this.lastVisibleCol; ++col) {
                        if (!this.isOpen(col, row)) {
                            g.setColor(6508872);
                            g.fillRect(col * TILE + originX, row * TILE + originY, TILE, TILE);
                        }
                    }
                }
                this.drawOverlays(g);
                this.drawLayers(g, this.heroIndex, this.heroIndex + 1, true, (byte) 1);
            } else {
                // Flag 2 asks for a full rebuild on the next paint, instead of a scroll.
                if (this.hasFlag((byte) 2)) {
                    this.rebuildBuffer();
                    this.setFlag((byte) 2, false);
                }
                // The scroll work only runs when the camera moved since the last paint or rebuild.
                if (lastCameraX != cameraX || lastCameraY != cameraY) {
                    int camX = cameraX;
                    int camY = cameraY;
                    // Pixel distance between where the buffer's tile origin is and where the
                    // camera now wants it; each full TILE of it moves the ring start one slot.
                    int shiftX = -camX - this.tileOriginX * TILE;
                    int shiftY = -camY - this.tileOriginY * TILE;
                    // A map no taller than the screen has a fixed vertical buffer, so vertical
                    // scrolling is suppressed.
                    if (this.pixelHeight <= screenHeight) {
                        shiftY = 0;
                    }
                    this.scrollCol = 0;
                    this.scrollRow = 0;
                    // Scrolling back: the ring start steps left, wrapping to the last slot, and
                    // that slot now holds a new column and must be redrawn.
                    for (; shiftX < 0; shiftX += TILE) {
                        --this.tileOriginX;
                        --this.bufferStartCol;
                        --this.scrollCol;
                        if (this.bufferStartCol < 0) {
                            this.bufferStartCol = this.bufferCols - 1;
                        }
                        this.dirtyCols[this.bufferStartCol] = true;
                    }
                    // Scrolling forward: the slot that was first becomes the last visible column,
                    // so the slot just left behind is marked dirty.
                    for (; shiftX >= TILE; shiftX -= TILE) {
                        ++this.tileOriginX;
                        ++this.bufferStartCol;
                        ++this.scrollCol;
                        if (this.bufferStartCol >= this.bufferCols) {
                            this.bufferStartCol = 0;
                            this.dirtyCols[this.bufferCols - 1] = true;
                        } else {
                            this.dirtyCols[this.bufferStartCol - 1] = true;
                        }
                    }
                    // Walks all slots in ring order from the start slot so each dirty slot is
                    // redrawn with the map column it now represents.
                    int colOffset = 0;
                    int colSlot = this.bufferStartCol;
                    while (colOffset < this.bufferCols) {
                        if (colSlot >= this.bufferCols) {
                            colSlot -= this.bufferCols;
                        }
                        if (this.dirtyCols[colSlot]) {
                            this.redrawColumn(this.tileOriginX + colOffset, this.tileOriginY, colSlot, this.bufferStartRow);
                        }
                        ++colOffset;
                        ++colSlot;
                    }
                    // Same ring stepping as the columns, applied to rows; the columns are finished
                    // first so row redraws use the updated horizontal origin.
                    for (; shiftY < 0; shiftY += TILE) {
                        --this.tileOriginY;
                        --this.bufferStartRow;
                        --this.scrollRow;
                        if (this.bufferStartRow < 0) {
                            this.bufferStartRow = this.bufferRows - 1;
                        }
                        this.dirtyRows[this.bufferStartRow] = true;
                    }
                    for (; shiftY >= TILE; shiftY -= TILE) {
                        ++this.tileOriginY;
                        ++this.bufferStartRow;
                        ++this.scrollRow;
                        if (this.bufferStartRow >= this.bufferRows) {
                            this.bufferStartRow = 0;
                            this.dirtyRows[this.bufferRows - 1] = true;
                        } else {
                            this.dirtyRows[this.bufferStartRow - 1] = true;
                        }
                    }
                    int rowOffset = 0;
                    int rowSlot = this.bufferStartRow;
                    while (rowOffset < this.bufferRows) {
                        if (rowSlot >= this.bufferRows) {
                            rowSlot -= this.bufferRows;
                        }
                        if (this.dirtyRows[rowSlot]) {
                            // redraw one buffer row
                            int tileCol = this.tileOriginX;
                            int tileRow = this.tileOriginY + rowOffset;
                            int startSlot = this.bufferStartCol;
                            // The clip limits drawing to this one row strip so neighbouring rows
                            // in the buffer are untouched.
                            this.bufferGraphics.setClip(0, rowSlot * TILE, this.bufferWidth, TILE);
                            this.dirtyRows[rowSlot] = false;
                            // Only layers below the hero layer go into the buffer; the hero layer
                            // and above are drawn live every frame.
                            for (int index = 0; index < this.heroIndex; index++) {
                                body layer;
                                if ((layer = this.layers[index]) != null) {
                                    int col = tileCol;
                                    int slot = startSlot;
                                    if (layer instanceof SpriteSequence) {
                                        ((SpriteSequence) layer).drawClippedY(this.bufferGraphics, slot * TILE, rowSlot * TILE, this.bufferWidth, col * TILE, tileRow * TILE);
                                    } else if (layer instanceof TileLayer) {
                                        int remaining = this.bufferCols - 1;
                                        while (remaining >= 0) {
                                            if (slot >= this.bufferCols) {
                                                slot = 0;
                                            }
                                            ((TileLayer) layer).drawTileAt(this.bufferGraphics, col, tileRow, slot * TILE, rowSlot * TILE);
                                            --remaining;
                                            ++col;
                                            ++slot;
                                        }
                                    }
                                }
                            }
                        }
                        ++rowOffset;
                        ++rowSlot;
                    }
                }
                lastCameraX = cameraX;
                lastCameraY = cameraY;

                int top = Painter.topBarHeight;
                if (this.buffer != null) {
                    // Sub-tile remainder of the camera offset, in 0..23 for a camera at or left of
                    // the origin; it shifts the blit so scrolling is pixel smooth.
                    int fractionX = -cameraX % 24;
                    int fractionY = -cameraY % 24;
                    int startX = this.bufferStartCol * 24;
                    int startY = this.bufferStartRow * 24;
                    int offsetX = startX + fractionX;
                    int offsetY = startY + fractionY;
                    // For a short map the buffer is drawn at the camera's vertical offset directly
                    // and clipped to the map height.
                    if (this.pixelHeight <= screenHeight) {
                        offsetY = -cameraY;
                        g.setClip(0, -offsetY + top, this.viewWidth, this.viewHeight);
                    } else {
                        g.setClip(0, top, this.viewWidth, this.viewHeight);
                    }
                    // the ring buffer wraps, so it is drawn four times
                    int leftX = -offsetX;
                    int rightX = this.bufferWidth - offsetX;
                    int upperY = -offsetY + top;
                    int lowerY = this.bufferHeight - offsetY + top;
                    g.drawImage(this.buffer, leftX, upperY, 0);
                    g.drawImage(this.buffer, leftX, lowerY, 0);
                    g.drawImage(this.buffer, rightX, upperY, 0);
                    g.drawImage(this.buffer, rightX, lowerY, 0);
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
                this.drawOverlays(g);
                this.drawLayers(g, this.heroIndex, this.layers.length, true, (byte) 2);
            }
            GameUtil.drawImage(g, Painter.overlayImage, 0, 0, 0);
            Unit player;
            if ((player = Game.player) != null) {
                int playerCol = player.getCol();
                int playerRow = player.getRow();
                Unit current;
                int markMode;
                // Mode 2 hides the minimap; mode 1 additionally shows type 1 entities.
                if ((markMode = (current = Game.player) == null ? 2 : (current.hasStatus(524288) ? 2 : (current.hasStatus(262144) ? 1 : 0))) != 2) {
                    FrameSet sheet = Painter.frameSheet;
                    int mapX = hudX;
                    int mapY = hudY;
                    int width = 0;
                    int height = 0;
                    boolean shown;
                    if (shown = this.labelCache != null && sheet != null) {
                        int size = hudWidth;
                        width = hudWidth > 0 ? hudWidth : this.labelCache.getWidth();
                        height = size > 0 ? size : this.labelCache.getHeight();
                        int frameX = mapX;
                        int frameY = mapY;
                        g.setColor(0);

                        // outer frame
                        g.drawRect(mapX - 2, mapY - 2, width + 3, height + 3);
                        g.setColor(16777215);

                        // inner frame
                        g.drawRect(mapX - 1, mapY - 1, width + 1, height + 1);
                        g.setClip(mapX, mapY, width, height);

                        // keep the player centred while the map allows it
                        int playerX = playerCol << 1;
                        int playerY = playerRow << 1;
                        int imageX = this.labelOffsetX + playerX;
                        int imageY = this.labelOffsetY + playerY;
                        // Once the player is past half the HUD, the image scrolls to keep him
                        // centred, but stops at the image edge so no empty area shows.
                        if (imageX > width / 2) {
                            mapX -= imageX + width / 2 >= this.labelCache.getWidth() ? this.labelCache.getWidth() - width : imageX - width / 2;
                        }
                        if (imageY > height / 2) {
                            mapY -= imageY + height / 2 >= this.labelCache.getHeight() ? this.labelCache.getHeight() - height : imageY - height / 2;
                        }
                        g.drawImage(this.labelCache, mapX, mapY, 20);
                        int originX = mapX + this.labelOffsetX;
                        int originY = mapY + this.labelOffsetY;
                        MapEntity[] entities = Game.getEntities();
                        if (entities != null && entities.length > 0) {
                            for (int index = 0; index < entities.length; ++index) {
                                MapEntity entity;
                                if ((entity = entities[index]) != null && entity.isStarted()) {
                                    int markX = originX + (entity.getCellX() << 1);
                                    int markY = originY + (entity.getCellY() << 1);
                                    // Markers outside the fixed HUD frame are skipped; the frame
                                    // position is the unscrolled one.
                                    if (Util.rectContains(frameX, frameY, width, height, markX, markY)) {
                                        switch (entity.type) {
                                            case 1:
                                                if (markMode == 1) {
                                                    sheet.draw(g, 3, markX, markY, 0, 3);
                                                }
                                                break;
                                            case 3:
                                            case 8:
                                                sheet.draw(g, 5, markX, markY, 0, 3);
                                                break;
                                            default:
                                                if (entity.isLocked()) {
                                                    sheet.draw(g, 5, markX, markY, 0, 3);
                                                } else {
                                                    sheet.draw(g, 4, markX, markY, 0, 3);
                                                }
                                                // resetTrail is called for every drawn entity of the
                                                // default types, not only to pick a marker.
                                                switch (entity.resetTrail()) {
                                                    case 1:
                                                        sheet.draw(g, 0, markX, markY, 0, 3);
                                                        break;
                                                    case 2:
                                                        sheet.draw(g, 6, markX, markY, 0, 3);
                                                        break;
                                                    case 3:
                                                        sheet.draw(g, 1, markX, markY, 0, 3);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                        }
                                    }
                                }
                            }
                        }
                        if (Quest3.tempShort == this.mapId) {
                            int questX = originX + (Quest3.tempByteA << 1);
                            int questY = originY + (Quest3.tempByteB << 1);
                            if (MainCanvas.blinkPhase == 1) {
                                sheet.draw(g, 7, questX, questY, 0, 3);
                            }
                        }
                        int facing = 0;
                        switch (player.getMode()) {
                            case 0:
                                facing = 5;
                                break;
                            case 1:
                                facing = 3;
                                break;
                            case 2:
                                facing = 0;
                                break;
                            case 3:
                                facing = 4;
                                break;
                            default:
                                break;
                        }
                        sheet.draw(g, 2, originX + playerX, originY + playerY, facing, 3);
                        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    }
                    int textHeight = 0;
                    if (Painter.font != null) {
                        // draw the player's cell coordinates above the minimap
                        int charWidth = Painter.font.getCharWidth(0);
                        int halfHeight = (textHeight = Painter.font.getCharHeight(0)) >> 1;
                        int boxWidth = charWidth * 5;
                        int halfWidth = boxWidth >> 1;
                        int boxY = hudY - halfHeight;
                        int boxX = hudX + width / 2 - halfWidth;
                        g.setColor(16777215);
                        g.fillRect(boxX - 1, boxY, boxWidth + 2, textHeight + 2);
                        boxY++;
                        g.setColor(0);
                        g.fillRect(boxX, boxY, boxWidth, textHeight);
                        Painter.drawText(g, Painter.font, 0, new StringBuffer().append(playerCol).append(" ").append(playerRow).toString(),
                                boxX + halfWidth, boxY, 0, 17);
                    }
                    int nameX = hudX + width;
                    int nameY = hudY + height;
                    if (!shown) {
                        // Without the minimap the name moves up to just below the coordinate box.
                        nameY = textHeight + 3;
                    }
                    String label = "--";
                    if (this.name != null && !"".equals(this.name)) {
                        label = this.name;
                    }
                    Painter.drawOutlinedText(g, 16777215, 789517, label, nameX, nameY, 24);
                }
            }
            return;
        }
    }

    /**
     * Searches a path between two cells, always taking the open node with the
     * lowest summed distance to start and goal. Returns the step directions,
     * or null if start equals goal or no path exists.
     */
    public final Vector findPath(int fromCol, int fromRow, int toCol, int toRow, int stepSize) {
        // Equal start and goal yields null, not an empty path; callers must handle both.
        if (fromCol == toCol && fromRow == toRow) {
            return null;
        }
        int startX = fromCol * 24;
        int startY = fromRow * 24;
        int goalX = toCol * 24;
        int goalY = toRow * 24;
        this.resetCellStates();
        Vector open = new Vector();
        Vector closed = new Vector();
        // node: x, y, cost, direction it was reached by
        int[] node = {startX, startY, Util.pointDistance(startX, startY, goalX, goalY), 8};
        closed.addElement(node);
        // Marks are set when a node is queued, so a cell is never queued twice; a first-found
        // route to a cell is kept even if a cheaper one appears later.
        this.cellStates[fromRow][fromCol] = 1;
        // The loop ends when the goal cell is pulled from the open list, not when it is first
        // queued.
        do {
            int x = node[0];
            int y = node[1];
            this.expandNode(x, y - 24, startX, startY, goalX, goalY, toCol, toRow, open, 2);
            this.expandNode(x, y + 24, startX, startY, goalX, goalY, toCol, toRow, open, 3);
            this.expandNode(x - 24, y, startX, startY, goalX, goalY, toCol, toRow, open, 0);
            this.expandNode(x + 24, y, startX, startY, goalX, goalY, toCol, toRow, open, 1);
            // dead end
            if ((node = pickLowestCost(open)) == null) {
                return null;
            }
            open.removeElement(node);
            closed.addElement(node);
            this.cellStates[node[1] / 24][node[0] / 24] = 1;
        } while (node[0] != goalX || node[1] != goalY);
        // The same 24 pixel step is passed so tracePath can walk back by the reversed direction.
        return this.tracePath(closed, node, startX, startY, 24);
    }

    /**
     * Adds the node at (x, y) to the open list unless it is off the map, already
     * marked, or blocked. A blocked goal cell is allowed if an entity stands on it.
     */
    private void expandNode(int x, int y, int startX, int startY, int goalX, int goalY, int goalCol, int goalRow, Vector open, int direction) {
        int col = x / 24;
        int row = y / 24;
        if (col >= 0 && col < this.cols) {
            if (row >= 0 && row < this.rows) {
                // A blocked cell is skipped unless it is the goal and an entity stands on it,
                // letting a path end at an occupied blocked cell.
                if (!this.isOpen(col, row) && (col != goalCol || row != goalRow || Game.findEntityAtTile(goalCol, goalRow) == null)) {
                    return;
                }
                if (this.cellStates[row][col] > 0) {
                    return;
                }
                int[] node = new int[4];
                node[0] = x;
                node[1] = y;
                // Cost is the sum of straight distances to start and goal, not the path length
                // walked, so the result need not be shortest.
                node[2] = Util.pointDistance(x, y, startX, startY) + Util.pointDistance(x, y, goalX, goalY);
                node[3] = direction;
                open.addElement(node);
                this.cellStates[row][col] = 1;
                return;
            }
            return;
        }
    }

    /** The open node with the lowest cost, or null if there is none. */
    private static int[] pickLowestCost(Vector open) {
        if (open.size() == 0) {
            return null;
        }
        int[] best = (int[]) open.elementAt(0);
        for (int index = 1; index < open.size(); index++) {
            int[] node;
            if ((node = (int[]) open.elementAt(index))[2] < best[2]) {
                best = node;
            }
        }
        return best;
    }

    /**
     * Walks back from the goal node to the start through the closed nodes and
     * returns the step directions from start to goal.
     */
    private Vector tracePath(Vector closed, int[] goal, int startX, int startY, int step) {
        if (goal != null && (goal[0] != startX || goal[1] != startY)) {
            Vector path = new Vector();
            // The parent is found by stepping from the node along its stored direction; this
            // relies on the Direction offsets pointing back toward where the node was reached
            // from.
            int parent = Util.packPoint(goal[0] + Direction.offsetX((byte) goal[3], step), goal[1] + Direction.offsetY((byte) goal[3], step));
            path.insertElementAt(new Byte(Direction.toStep(goal[3])), 0);
            while (true) {
                short x = (short) Util.unpackX(parent);
                short y = (short) Util.unpackY(parent);
                if (x == startX && y == startY) {
                    return path;
                }
                int[] node;
                // If a parent cell has no closed node the trace gives up and returns null.
                if ((node = findNode(x, y, closed)) == null) {
                    return null;
                }
                // Each used node is removed from closed, so closed is consumed by the trace.
                closed.removeElement(node);
                parent = Util.packPoint(node[0] + Direction.offsetX((byte) node[3], step), node[1] + Direction.offsetY((byte) node[3], step));
                path.insertElementAt(new Byte(Direction.toStep(node[3])), 0);
            }
        }
        return null;
    }

    /** The last node at (x, y) in the list, or null. */
    private static int[] findNode(int x, int y, Vector nodes) {
        // Searches from the end so the most recently closed node at a position wins.
        for (int index = nodes.size() - 1; index >= 0; index--) {
            int[] node;
            if ((node = (int[]) nodes.elementAt(index))[0] == x && node[1] == y) {
                return node;
            }
        }
        return null;
    }

    private void rebuildBuffer() {
        this.setFlag((byte) 1, false);  // not ready to draw
        this.updateCamera(Game.player);  // Sync to player position
        // Tile origin is the map tile drawn into buffer slot 0; the camera offset is negative when
        // scrolled right or down, hence the sign flip.
        this.tileOriginX = -cameraX / TILE;
        this.tileOriginY = -cameraY / TILE;
        this.bufferStartCol = 0;
        this.bufferStartRow = 0;
        this.viewWidth = MainCanvas.screenWidth;
        this.viewHeight = screenHeight;

        // Calculate buffer dimensions with one spare tile
        this.bufferCols = (MainCanvas.screenWidth + 23) / 24 + 1;
        this.bufferRows = (screenHeight + 23) / 24 + 1;
        this.bufferWidth = this.bufferCols * 24;
        this.bufferHeight = this.bufferRows * 24;

        // Adjust buffer height to match actual map height if smaller than screen
        if (this.pixelHeight <= screenHeight) {
            this.tileOriginY = 0;
            this.bufferRows = this.rows;
            this.bufferHeight = this.pixelHeight;
            this.viewHeight = this.pixelHeight;
        }

        // Allocate buffer if dimensions changed
        if (this.buffer == null || this.bufferWidth != this.buffer.getWidth() || this.bufferHeight != this.buffer.getHeight()) {
            // The arrays are sized before the zero-size check, so the full-repaint loops below
            // still index valid (possibly empty) arrays even when no image is created.
            this.dirtyCols = new boolean[this.bufferCols];  // All columns start clean
            this.dirtyRows = new boolean[this.bufferRows];  // All rows start clean
            if (this.buffer != null) {
                this.buffer = null;  // Release old buffer image
                this.bufferGraphics = null;
                System.gc();  // Hint to GC to free memory
            }
            // A map or screen of zero size gives no buffer; the method returns with flag 1 still
            // cleared, so paint draws nothing until a later rebuild succeeds.
            if (this.bufferWidth == 0 || this.bufferHeight == 0) {
                return;  // Invalid buffer size - can't create
            }
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferGraphics.setColor(0);
            this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        }

        // Full repaint: redraw all columns in buffer
        for (int col = this.bufferCols - 1; col >= 0; col--) {
            this.redrawColumn(col + this.tileOriginX, this.tileOriginY, col, 0);
        }
        // Clear all dirty row flags (full repaint covers everything)
        for (int row = this.bufferRows - 1; row >= 0; row--) {
            this.dirtyRows[row] = false;
        }
        // Recording the camera now stops the next paint from treating the rebuild position as a
        // scroll.
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        this.setFlag((byte) 1, true);  // ready to draw
    }

    /** Redraws one buffer column from the layers below the hero layer. */
    private final void redrawColumn(int tileCol, int tileRow, int colSlot, int rowSlot) {
        // Clipped to one column strip so only that slot of the ring buffer is overwritten.
        this.bufferGraphics.setClip(colSlot * 24, 0, 24, this.bufferHeight);
        this.dirtyCols[colSlot] = false;

        for (int index = 0; index < this.heroIndex; index++) {
            body layer;
            if ((layer = this.layers[index]) != null) {
                int row = tileRow;
                int slot = rowSlot;
                if (layer instanceof SpriteSequence) {
                    ((SpriteSequence) layer).drawClippedX(this.bufferGraphics, colSlot * 24, slot * 24, this.bufferHeight, tileCol * 24, row * 24);
                } else if (layer instanceof TileLayer) {
                    // Every buffer row is drawn, starting at rowSlot and wrapping to slot 0, so
                    // the column lines up with the current ring start row.
                    int remaining = this.bufferRows - 1;
                    while (remaining >= 0) {
                        if (slot >= this.bufferRows) {
                            slot = 0;
                        }
                        ((TileLayer) layer).drawTileAt(this.bufferGraphics, tileCol, row, colSlot * 24, slot * 24);
                        --remaining;
                        ++row;
                        ++slot;
                    }
                }
            }
        }
    }

    /**
     * Merges tile image handles from another TileMap instance into this one.
     * For each tile slot of this TileMap that has no image, takes the first
     * slot of the other TileMap that matches it.
     */
    public final void mergeTiles(TileMap other) {
        if (other == null) {
            return;
        }
        if (this.tileSlots == null) {
            return;
        }
        if (other.tileSlots == null) {
            return;
        }
        int count = this.tileSlots.length;
        int otherCount = other.tileSlots.length;
        for (int index = 0; index < count; index++) {
            ImageHolder slot;
            if ((slot = this.tileSlots[index]) != null && slot.getImage() == null) {
                for (int otherIndex = 0; otherIndex < otherCount; otherIndex++) {
                    ImageHolder candidate;
                    // The matching candidate object itself is shared, not copied, so both maps
                    // then hold the same slot.
                    if ((candidate = other.tileSlots[otherIndex]) != null && slot.matches(candidate)) {
                        this.tileSlots[index] = candidate;
                        break;
                    }
                }
            }
        }
    }

    /** Ids of tile images and variants that are still missing from the resource cache. */
    public final short[] collectTileIds() {
        if (this.tileSlots == null) {
            return null;
        }
        int count = this.tileSlots.length;
        Hashtable missing = new Hashtable();
        for (int index = 0; index < count; index++) {
            ImageHolder slot;
            if ((slot = this.tileSlots[index]) != null && slot.getImage() == null) {
                int spriteId = slot.getSpriteId();
                Integer key = new Integer(spriteId);
                // A main id counts as missing only when it is neither cached nor in the resource
                // index; variants count as missing whenever they are not cached.
                if (ResourceTable.cache.get(key) == null && !ResourceTable.hasIndex((short) spriteId)) {
                    missing.put(key, key);
                }
                int variant;
                if ((variant = slot.getVariant()) > 0) {
                    Integer variantKey = new Integer(10000 + GameUtil.packCoords(spriteId, variant));
                    if (ResourceTable.cache.get(variantKey) == null) {
                        missing.put(variantKey, variantKey);
                    }
                }
            }
        }
        // The Hashtable keeps each id once; the order of the returned ids is unspecified.
        short[] ids = new short[missing.size()];
        int index = 0;
        Enumeration keys = missing.elements();
        while (keys.hasMoreElements()) {
            // Keys above the short range wrap when narrowed, which can happen for the variant keys
            // offset by 10000.
            ids[index] = ((Integer) keys.nextElement()).shortValue();
            index++;
        }
        return ids;
    }

    /**
     * Opens screen 111 over the map for the given team and prepares the team's data.
     */
    public final void enterScene(OpponentTeam team) {
        if (team == null) {
            return;
        }
        this.scene = MenuScreen.createScreen((short) 111);
        Paginator.getItemTotalOf(this.scene).setResolver(team);
        this.scene.init();
        this.scene.center();
        PopupManager.loadLayout(this.scene, false);
        MenuScreen.refreshPanel(true);
        EquipData data;
        (data = (EquipData) team).prepare();
        data.apply();
    }

    /**
     * Opens screen 90 over the map for the given team.
     */
    public final void enterMenu(OpponentTeam team) {
        if (team == null) {
            return;
        }
        this.scene = MenuScreen.createScreen((short) 90);
        Paginator.getItemTotalOf(this.scene).setResolver(team);
        this.scene.init();
        this.scene.center();
        PopupManager.loadLayout(this.scene, false);
        MenuScreen.refreshMap(true);
    }

    /**
     * Closes the screen shown over the map.
     */
    public final void clearScene() {
        this.scene = null;
    }

    /**
     * Handles a screen tap event. If a scene is active, routes the tap to the
     * widget under it, focuses it and fires its action. Otherwise returns false.
     */
    public final boolean onTap(int x, int y) {
        if (this.scene == null) {
            return false;
        }

        // The pointer is recorded before the group check, so it is updated even when the tap hits
        // nothing.
        Painter.setPointer(x, y, 1);

        Group group;
        if ((group = this.scene.getGroup()) == null) {
            return false;
        }

        Widget target;
        if ((target = group.findClickTarget(x, y)) == null) {
            return false;
        }

        this.scene.setFocus(target);
        MenuScreen.fireItemAction(target);
        this.scene.setSelected(0);
        return true;
    }

    /**
     * Initializes static HUD values; called from the static initializer.
     * hudX/hudY start at -1 until updateHud places the minimap, hudWidth at 30 pixels.
     */
    public static void cinitclone() {
        hudX = -1;
        hudY = -1;
        hudWidth = 30;
    }

    /** Reset static camera, screen and HUD values. */
    public static void clears() {
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
        TileMap.lastCameraX = 0;
        TileMap.lastCameraY = 0;
        TileMap.viewY = 0;
        TileMap.viewX = 0;
        TileMap.screenWidth = 0;
        TileMap.screenHeight = 0;
        TileMap.halfScreenWidth = 0;
        TileMap.halfScreenHeight = 0;
        // Unlike the static initializer, this resets the HUD to 0 width at 0, 0; updateHud must
        // run before a minimap is sized again.
        hudX = 0;
        hudY = 0;
        hudWidth = 0;
    }
}

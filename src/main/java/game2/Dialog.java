/*
 * Holds one loaded map and draws it. `read` builds the map from a stream: its size, tile images,
 * tile sets, walkability bit mask and draw layers. `loadTiles` then fills the tile images and
 * builds a back buffer, and `updateCamera` sets the view fields that `paint` and the layers share.
 * `paint` keeps the layers below the actor layer in a wrapping back buffer and redraws only the
 * tile columns and rows that scroll into view. Each frame it draws the actor layer and the layers
 * above it, then the path markers, minimap, coordinates and map name. A grid A* search feeds
 * `showPath`, and an attached `GameScreen` takes over both painting and pointer input while it is
 * set.
 */
package game2;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
    /**
     * Bit flags: 1 lets `paint` draw (cleared while `rebuildBuffer` runs), 2 asks `paint` to
     * rebuild the buffer once, 4 switches `paint` to plain blocked-cell drawing without the
     * buffer, and 8 is set at the end of `loadTiles`.
     */
    private byte flags;
    /**
     * Path markers built by `showPath` and drawn by `drawPathEffects`. The field is set to null
     * once the player reaches the last marker, so readers must check for null.
     */
    public Vector effects = new Vector();
    /**
     * When non-null, `paint` hands the whole frame to this screen and `handlePointer` routes taps
     * to it.
     */
    private GameScreen scene;
    private int mapId;
    public String mapName = "";
    protected TileImage[] tiles;
    /**
     * Parallel per-tile arrays filled by `readTileSets`: each tile's set type, pixel offset within
     * its set image, and set kind.
     */
    protected short[] tileTypes;
    protected short[] tileX;
    protected short[] tileY;
    protected byte[] tileKinds;
    /**
     * One bit per map cell in row-major order, 32 cells per int; a set bit marks a blocked cell.
     * For example, column 5 row 2 on a 40-column map is cell 85, which is word 2, bit 21.
     */
    private int[] blockMask;
    /**
     * Draw layers in order. Layers before `playerIndex` are baked into the back buffer; the layer
     * at `playerIndex` and the ones after it are drawn every frame.
     */
    private MapLayer[] objects;
    public int rows;
    public int cols;
    private int pixelWidth;
    private int pixelHeight;
    /**
     * Range of tiles visible on screen, recomputed by `updateCamera` and clamped to the map.
     */
    protected int minCol;
    protected int maxCol;
    protected int minRow;
    protected int maxRow;
    /**
     * Index of the actor layer in `objects`, set by `read` when it meets layer code 4.
     */
    private byte playerIndex;
    /**
     * Search marks for `findPath`: `clearVisited` sets every cell to -1, and a cell becomes 1 once
     * it is queued or closed.
     */
    public byte[][] visited;
    public byte[] layerA;
    public byte[] layerB;
    /**
     * Map offset relative to the view, as returned by `clampView`; the code negates it to get the
     * scrolled pixel position.
     */
    public static int viewX;
    public static int viewY;
    /**
     * View used at the last buffer update; `paint` scrolls the ring only when the current view
     * differs.
     */
    private static int lastViewX;
    private static int lastViewY;
    /**
     * View offset for drawing straight to the screen, which is the view shifted down by the HUD
     * top bar.
     */
    public static int screenY;
    public static int screenX;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Screen half sizes, used by `clampView` as the centring point.
     */
    private static int halfScreenWidth;
    private static int halfScreenHeight;
    /**
     * Minimap image at 2 pixels per cell with padding; `cacheOffsetX`/`cacheOffsetY` give where
     * cell (0,0) starts inside it.
     */
    private Image cacheImage = null;
    private int cacheOffsetX = 0;
    private int cacheOffsetY = 0;
    /**
     * Minimap frame position and size on screen, taken from widget 939 or placed at the top right
     * by `updateMinimap`.
     */
    private static int hudX;
    private static int hudY;
    private static int hudSize;
    /**
     * Ring back buffer of `bufCols` by `bufRows` tiles. It is one tile larger than the screen each
     * way, so that a view between tile edges is still covered.
     */
    public Image buffer = null;
    private Graphics bufferGraphics = null;
    /**
     * Per-slot redraw flags for buffer columns and rows.
     */
    private boolean[] dirtyCols = null;
    private boolean[] dirtyRows = null;
    private int bufCols = 0;
    private int bufRows = 0;
    private int bufWidth = 0;
    private int bufHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Map tile column and row held in the ring's start slot, which is `ringCol`/`ringRow`.
     */
    private int firstCol;
    private int firstRow;
    /**
     * Buffer slot that holds `firstRow`/`firstCol`. It wraps within `bufRows`/`bufCols` as the
     * view scrolls.
     */
    private int ringRow = 0;
    private int ringCol = 0;
    /**
     * Net number of tiles scrolled, counted during the latest `paint` in which the view moved.
     */
    private int scrollCol;
    private int scrollRow;

    static {
        Static.regClass(8);
        // Sets the minimap defaults: a 30-pixel frame with its position still unset.
        cinitclone();
    }

    /**
     * Sets or clears the given bits in `flags`; a mask with several bits changes all of them.
     */
    public final void setFlag(byte flag, boolean set) {
        if (set) {
            this.flags |= flag;
            return;
        }
        this.flags &= ~flag;
    }

    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }

    public final GameScreen getScreen() {
        return this.scene;
    }

    public final void setMapId(int id) {
        this.mapId = id;
    }

    public final int getMapId() {
        return this.mapId;
    }

    /**
     * Off-map cells are blocked. With no mask every on-map cell is walkable, and cells whose word
     * lies beyond the end of the mask also count as walkable.
     */
    public final boolean isWalkable(int col, int row) {
        if (this.blockMask == null) {
            return true;
        }
        if (col >= 0 && row >= 0 && col < this.cols && row < this.rows) {
            int cell = (this.cols * row) + col;
            int word = cell >> 5;
            int bit = cell & 31;
            if (word >= 0 && word < this.blockMask.length) {
                return (this.blockMask[word] & (1 << bit)) == 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when there are no layers, when `playerIndex` is out of range, or when that slot
     * holds no `ActorLayer`.
     */
    public final ActorLayer getActorLayer() {
        if (this.objects != null) {
            if (this.playerIndex >= 0 && this.playerIndex < this.objects.length) {
                MapLayer localObject = this.objects[this.playerIndex];
                if (localObject != null) {
                    if (localObject instanceof ActorLayer) {
                        return (ActorLayer) localObject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets every cell to -1, which `expandNode` treats as not yet visited because it accepts any
     * value at or below 0.
     */
    public final void clearVisited() {
        int col = 0;
        while (col < this.cols) {
            for (int row = 0; row < this.rows; row++) {
                this.visited[row][col] = (byte) -1;
            }
            col++;
        }
    }

    /**
     * The play area excludes the HUD's top and bottom bars. `updateCamera` and `rebuildBuffer`
     * read these sizes, so call this first.
     */
    public static void updateScreenSize() {
        screenWidth = MainCanvas.width;
        screenHeight = (MainCanvas.height - Hud.topHeight) - Hud.bottomHeight;
        halfScreenWidth = screenWidth >> 1;
        halfScreenHeight = screenHeight >> 1;
    }

    /**
     * Asks `World.currentMap` for a path, turns its directions into pixel steps and walks them
     * from the unit's position. After every `stride` skipped steps it places a marker: with
     * `stride` 2, steps 1 and 2 are skipped, step 3 gets a marker and the counter resets, so every
     * third step is marked.
     */
    public final void showPath(Player unit, int startCol, int startRow, int endCol, int endRow, int stride) {
        Vector steps = Direction.toSteps(unit, 6, World.currentMap.findPath(startCol, startRow, endCol, endRow, 24));
        this.effects = new Vector();
        int iconId = 1221;
        AnimEffect template = AnimEffect.create(1221, false);
        int baseX = unit.getX();
        int baseY = unit.getY();
        int waypointCount = 0;
        for (int i = 0; i < steps.size(); i++) {
            int point = ((Integer) steps.elementAt(i)).intValue();
            short stepX = (short) MathUtil.unpackX(point);
            short stepY = (short) MathUtil.unpackY(point);
            baseX += stepX;
            baseY += stepY;
            if (waypointCount < stride) {
                waypointCount++;
            } else {
                waypointCount = 0;
                // Direction code 8 from `fromDelta` gets no marker; the step still moves the
                // position.
                byte dir = Direction.fromDelta(stepX, stepY, true);
                if (dir != 8) {
                    AnimEffect cloned = AnimEffect.copy(template, true);
                    // Cases 0, 4 and 7 set the flip and then fall through into the frame of case
                    // 1, 6 and 5. Each mirrored pair of directions therefore shares one frame.
                    switch (dir) {
                        case 0:
                            cloned.setFlipped(true);
                        case 1:
                            cloned.setFrame(3);
                            break;
                        case 2:
                            cloned.setFrame(2);
                            break;
                        case 3:
                            cloned.setFrame(4);
                            break;
                        case 4:
                            cloned.setFlipped(true);
                        case 6:
                            cloned.setFrame(1);
                            break;
                        case 7:
                            cloned.setFlipped(true);
                        case 5:
                            cloned.setFrame(0);
                            break;
                        default:
                            break;
                    }
                    cloned.setPosition(baseX, baseY);
                    this.effects.addElement(cloned);
                }
            }
        }
    }

    /**
     * Markers are drawn at the screen offset. The player's 24×24 box is tested against a 24×24 box
     * centred on the last marker.
     */
    private final void drawPathEffects(Graphics g) {
        if (this.effects != null) {
            int count = this.effects.size();
            if (count > 0) {
                Player player = World.player;
                if (player != null) {
                    AnimEffect last = (AnimEffect) this.effects.elementAt(count - 1);
                    if (last != null) {
                        // the path is dropped once the player reaches its last marker
                        if (MathUtil.intersects(player.getX(), player.getY(), 24, 24, last.x - 12, last.y - 12, 24, 24)) {
                            this.effects = null;
                        } else {
                            for (int i = 0; i < count; i++) {
                                AnimEffect fx = (AnimEffect) this.effects.elementAt(i);
                                if (fx != null) {
                                    fx.update();
                                    fx.render(g, screenX, screenY);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null unit keeps the previous view and only recomputes the tile range. Example: `viewX` =
     * -100 and `screenWidth` 240 give `minCol` 100/24 = 4 and `maxCol` 339/24 = 14, before
     * clamping to `cols` - 1.
     */
    public final void updateCamera(Actor unit) {
        if (unit != null) {
            int unitX = MathUtil.clampView(unit.getX(), this.pixelWidth, screenWidth, halfScreenWidth);
            int unitY = MathUtil.clampView(unit.getY(), this.pixelHeight, screenHeight, halfScreenHeight);
            viewX = unitX;
            viewY = unitY;
            screenX = viewX;
            screenY = viewY + Hud.topHeight;
        }
        this.minCol = (-viewX) / 24;
        if (this.minCol < 0) {
            this.minCol = 0;
        }
        this.maxCol = ((screenWidth - viewX) - 1) / 24;
        if (this.maxCol >= this.cols) {
            this.maxCol = this.cols - 1;
        }
        this.minRow = (-viewY) / 24;
        if (this.minRow < 0) {
            this.minRow = 0;
        }
        this.maxRow = ((screenHeight - viewY) - 1) / 24;
        if (this.maxRow >= this.rows) {
            this.maxRow = this.rows - 1;
        }
    }

    /**
     * Stream layout: the total tile count, then the set count, then four bytes per set (type,
     * kind, width, height in tiles). Each set expands into width×height tiles. Any exception stops
     * reading and leaves the arrays partly filled.
     */
    private final void readTileSets(DataInputStream in) {
        try {
            short total = MathUtil.unsigned(in.readByte());
            byte setCount = in.readByte();
            byte[] widths = new byte[setCount];
            byte[] heights = new byte[setCount];
            short[] tileType = new short[setCount];
            byte[] kinds = new byte[setCount];
            for (int i = 0; i < setCount; i++) {
                tileType[i] = MathUtil.unsigned(in.readByte());
                kinds[i] = in.readByte();
                widths[i] = in.readByte();
                heights[i] = in.readByte();
            }
            this.tileTypes = new short[total];
            this.tileX = new short[total];
            this.tileY = new short[total];
            this.tileKinds = new byte[total];
            int index = 0;
            for (int set = 0; set < tileType.length; set++) {
                byte width = widths[set];
                byte height = heights[set];
                int count = width * height;
                short type = tileType[set];
                byte kind = kinds[set];
                for (int n = 0; n < count; n++) {
                    this.tileTypes[index] = type;
                    boolean rotated;
                    // Kinds 4 to 7 lay the set out with `height` tiles per row. For a 3×2 set,
                    // tile 4 sits at (24,24) in the normal layout and at (0,48) in this one.
                    if (kind == (byte) 7 || kind == (byte) 4 || kind == (byte) 5 || kind == (byte) 6) {
                        rotated = true;
                    } else {
                        rotated = false;
                    }
                    if (rotated) {
                        this.tileX[index] = (short) (24 * (n % height));
                        this.tileY[index] = (short) (24 * (n / height));
                    } else {
                        this.tileX[index] = (short) (24 * (n % width));
                        this.tileY[index] = (short) (24 * (n / width));
                    }
                    this.tileKinds[index] = kind;
                    index++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives each tile without an image its data. Main data comes from the cache or is loaded from
     * the resource source; variant data, keyed at 10000 plus the variant id, comes only from the
     * cache. If the player has state 67108864, loading is skipped and plain drawing (flag 4) is
     * turned on. The buffer is rebuilt in every case.
     */
    public final void loadTiles() {
        if (this.tiles != null) {
            if (World.player == null || !World.player.hasState(67108864)) {
                int count = this.tiles.length;
                for (int i = 0; i < count; i++) {
                    TileImage tile = this.tiles[i];
                    if (tile != null && tile.getImage() == null) {
                        int id = tile.getId();
                        byte[] imgData = (byte[]) ResourceCache.loaded.get(new Integer(id));
                        byte[] hairData;
                        int variant = tile.getVariant();
                        if (variant > 0) {
                            hairData = (byte[]) ResourceCache.loaded.get(new Integer(10000 + ImageUtil.variantId(id, variant)));
                        } else {
                            hairData = null;
                        }
                        if (imgData == null) {
                            imgData = ResourceCache.load(ResourceCache.source, ResourceCache.sourceName, (short) id);
                        }
                        tile.setData(imgData, hairData);
                    }
                }
            } else {
                setFlag((byte) 4, true);
            }
        }
        rebuildBuffer();
        setFlag((byte) 8, true);
    }

    /**
     * Without a scene, the frame keeps its size and sits 2 pixels from the top right. The current
     * map's minimap is rebuilt unless it already has one and its back buffer matches the recorded
     * buffer size.
     */
    public static final void updateMinimap(GameScreen scene) {
        if (scene == null) {
            hudX = (MainCanvas.width - hudSize) - 2;
            hudY = 2;
        } else {
            Widget com = scene.findById(939);
            if (com != null) {
                hudSize = com.getSize();
                hudX = com.getX();
                hudY = com.getY();
            }
        }
        if (World.currentMap != null) {
            Dialog map = World.currentMap;
            if (!(map.objects == null || map.tiles == null || (map.cacheImage != null && map.buffer != null && map.bufWidth == map.buffer.getWidth() && map.bufHeight == map.buffer.getHeight()))) {
                map.cacheImage = map.createMinimap((map.cols << 1) + 4, (map.rows << 1) + 4);
            }
        }
    }

    /**
     * Pads the image up to `hudSize` so that small maps sit centred. Example: a 10×8 map asks for
     * 24×20; with `hudSize` 30 that becomes 30×30, with cell (0,0) at offset (5,7).
     */
    private Image createMinimap(int w, int h) {
        try {
            this.cacheOffsetY = 2;
            this.cacheOffsetX = 2;
            if (w < hudSize) {
                this.cacheOffsetX += (hudSize - w) / 2;
                w = hudSize;
            }
            if (h < hudSize) {
                this.cacheOffsetY += (hudSize - h) / 2;
                h = hudSize;
            }
            int backgroundColor = -714911416;
            int[][] matrix = new int[h][w];
            int walkableColor = -711423127;
            for (int y = 0; y < matrix.length; y++) {
                for (int x = 0; x < matrix[y].length; x++) {
                    matrix[y][x] = backgroundColor;
                }
            }
            // every map cell becomes a 2x2 block
            for (int j = 0; j < this.rows; j++) {
                for (int i = 0; i < this.cols; i++) {
                    if (isWalkable(i, j)) {
                        for (int dy = 0; dy < 2; dy++) {
                            for (int dx = 0; dx < 2; dx++) {
                                matrix[this.cacheOffsetY + (j << 1) + dy][this.cacheOffsetX + (i << 1) + dx] = walkableColor;
                            }
                        }
                    }
                }
            }
            // Flattens the matrix row by row into the pixel array that `fromRgb` takes.
            int[] pixels = new int[(w * h)];
            int p = 0;
            for (int y = 0; y < matrix.length; y++) {
                for (int x = 0; x < matrix[y].length; x++) {
                    pixels[p] = matrix[y][x];
                    p++;
                }
            }
            return ImageUtil.fromRgb(pixels, w, h);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stream layout, in order: name, columns and rows as unsigned bytes, tile images, tile sets,
     * mask words, then layers with a one-byte type code each. Code 2 is an object layer, 3 a tile
     * layer and 4 the actor layer. Any exception returns null.
     */
    public static Dialog read(DataInputStream in) {
        Dialog d = new Dialog();
        try {
            d.mapName = in.readUTF();
            d.cols = MathUtil.unsigned(in.readByte());
            d.rows = MathUtil.unsigned(in.readByte());
            d.pixelWidth = d.cols * 24;
            d.pixelHeight = d.rows * 24;
            d.visited = new byte[d.rows][d.cols];
            d.layerA = new byte[(d.rows * d.cols)];
            d.layerB = new byte[(d.rows * d.cols)];
            d.tiles = new TileImage[MathUtil.unsigned(in.readByte())];
            for (int i = 0; i < d.tiles.length; i++) {
                d.tiles[i] = new TileImage(in.readShort(), in.readByte());
            }
            d.readTileSets(in);
            // The mask word count is a signed byte, as are the layer count and the set count.
            d.blockMask = new int[in.readByte()];
            for (int i = 0; i < d.blockMask.length; i++) {
                d.blockMask[i] = in.readInt();
            }
            d.objects = new MapLayer[in.readByte()];
            MapLayer layer = null;
            for (int i = 0; i < d.objects.length; i++) {
                switch (in.readByte()) {
                    case 2:
                        layer = new ObjectLayer(d);
                        break;
                    case 3:
                        layer = new TileLayer(d);
                        break;
                    case 4:
                        layer = new ActorLayer(d);
                        d.playerIndex = (byte) i;
                        break;
                    default:
                        break;
                }
                layer.load(in);
                d.objects[i] = layer;
            }
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Redraws every layer into the buffer using view coordinates (mode 3), then shades the whole
     * buffer.
     */
    public final void dimBuffer() {
        if (this.buffer != null && this.bufferGraphics != null && this.objects != null) {
            this.bufferGraphics.setClip(0, 0, this.bufWidth, this.bufHeight);
            drawLayers(this.bufferGraphics, 0, this.objects.length, false, (byte) 3);
            Hud.fillShade(this.bufferGraphics, -2080374784, 0, 0, this.bufWidth, this.bufHeight);
            this.bufferGraphics.setColor(0);
        }
    }

    /**
     * Mode 3 draws at the view offset, which suits the buffer because it has no HUD shift. Other
     * modes draw at the screen offset. In mode 2, object layers get the view offset plus the HUD
     * top height as a separate argument.
     */
    private void drawLayers(Graphics g, int from, int to, boolean tops, byte mode) {
        int offsetX;
        int offsetY;
        if (mode == (byte) 3) {
            offsetX = viewX;
            offsetY = viewY;
        } else {
            offsetX = screenX;
            offsetY = screenY;
        }
        for (int i = from; i < to; i++) {
            MapLayer layer = this.objects[i];
            if (layer != null) {
                if (layer instanceof ObjectLayer) {
                    ObjectLayer objectLayer = (ObjectLayer) layer;
                    int objX = offsetX;
                    int objY = offsetY;
                    int top = 0;
                    if (mode == (byte) 2) {
                        objX = viewX;
                        objY = viewY;
                        top = Hud.topHeight;
                    }
                    objectLayer.drawScrolled(g, objX, objY, top);
                } else {
                    layer.draw(g, offsetX, offsetY, screenWidth, screenHeight, tops);
                }
            }
        }
    }

    /**
     * Order of work: a screen takes over if one is set. Nothing is drawn without layers, tiles and
     * flag 1. Flag 4 draws blocked cells directly; otherwise the ring buffer is scrolled and
     * blitted. Then come the path markers, the actor and upper layers, the overlay and the minimap
     * block.
     */
    public final void paint(Graphics g, boolean drawTops) {
        if (this.scene != null) {
            this.scene.paint(g);
            return;
        }
        if (this.objects != null && this.tiles != null) {
            if (!hasFlag((byte) 1)) {
                return;
            }
            if (hasFlag((byte) 4)) {
                g.setColor(9997161);
                g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                int offsetX = screenX;
                int offsetY = screenY;
                for (int row = this.minRow; row <= this.maxRow; row++) {
                    for (int col = this.minCol; col <= this.maxCol; col++) {
                        if (!isWalkable(col, row)) {
                            g.setColor(6508872);
                            g.fillRect((col * 24) + offsetX, (row * 24) + offsetY, 24, 24);
                        }
                    }
                }
                drawPathEffects(g);
                // Plain mode draws only the actor layer on top of the blocked cells.
                drawLayers(g, this.playerIndex, this.playerIndex + 1, true, (byte) 1);
            } else {
                if (hasFlag((byte) 2)) {
                    rebuildBuffer();
                    setFlag((byte) 2, false);
                }
                if (lastViewX != viewX || lastViewY != viewY) {
                    // the back buffer is a ring of tile columns and rows that wraps as the view scrolls
                    int shiftX = (-viewX) - (this.firstCol * 24);
                    int shiftY = (-viewY) - (this.firstRow * 24);
                    // When the whole map fits vertically, the buffer holds all rows and never
                    // scrolls vertically.
                    if (this.pixelHeight <= screenHeight) {
                        shiftY = 0;
                    }
                    this.scrollCol = 0;
                    this.scrollRow = 0;
                    // Scrolling left moves the ring start back one slot; that slot now holds the
                    // new first column and must be redrawn.
                    for (; shiftX < 0; shiftX += 24) {
                        this.firstCol--;
                        this.ringCol--;
                        this.scrollCol--;
                        if (this.ringCol < 0) {
                            this.ringCol = this.bufCols - 1;
                        }
                        this.dirtyCols[this.ringCol] = true;
                    }
                    // Scrolling right reuses the slot of the old first column, which now sits at
                    // the right end of the ring, for the newly visible column.
                    for (; shiftX >= 24; shiftX -= 24) {
                        this.firstCol++;
                        this.ringCol++;
                        this.scrollCol++;
                        if (this.ringCol >= this.bufCols) {
                            this.ringCol = 0;
                            this.dirtyCols[this.bufCols - 1] = true;
                        } else {
                            this.dirtyCols[this.ringCol - 1] = true;
                        }
                    }
                    // Walks the slots in map order from `ringCol`, so slot n holds map column
                    // `firstCol` + n, and redraws only the dirty ones.
                    int n = 0;
                    int slot = this.ringCol;
                    while (n < this.bufCols) {
                        if (slot >= this.bufCols) {
                            slot -= this.bufCols;
                        }
                        if (this.dirtyCols[slot]) {
                            redrawColumn(this.firstCol + n, this.firstRow, slot, this.ringRow);
                        }
                        n++;
                        slot++;
                    }
                    for (; shiftY < 0; shiftY += 24) {
                        this.firstRow--;
                        this.ringRow--;
                        this.scrollRow--;
                        if (this.ringRow < 0) {
                            this.ringRow = this.bufRows - 1;
                        }
                        this.dirtyRows[this.ringRow] = true;
                    }
                    for (; shiftY >= 24; shiftY -= 24) {
                        this.firstRow++;
                        this.ringRow++;
                        this.scrollRow++;
                        if (this.ringRow >= this.bufRows) {
                            this.ringRow = 0;
                            this.dirtyRows[this.bufRows - 1] = true;
                        } else {
                            this.dirtyRows[this.ringRow - 1] = true;
                        }
                    }
                    n = 0;
                    slot = this.ringRow;
                    while (n < this.bufRows) {
                        if (slot >= this.bufRows) {
                            slot -= this.bufRows;
                        }
                        // A row redraw clips to that buffer row. Tile layers paint the whole row
                        // in one call; object layers paint cell by cell and wrap the slot at
                        // `bufCols`.
                        if (this.dirtyRows[slot]) {
                            int mapCol = this.firstCol;
                            int mapRow = this.firstRow + n;
                            int bufCol = this.ringCol;
                            this.bufferGraphics.setClip(0, slot * 24, this.bufWidth, 24);
                            this.dirtyRows[slot] = false;
                            for (int k = 0; k < this.playerIndex; k++) {
                                MapLayer layer = this.objects[k];
                                if (layer != null) {
                                    int cellCol = mapCol;
                                    int cellSlot = bufCol;
                                    if (layer instanceof TileLayer) {
                                        ((TileLayer) layer).drawRow(this.bufferGraphics, cellSlot * 24, slot * 24, this.bufWidth, cellCol * 24, mapRow * 24);
                                    } else if (layer instanceof ObjectLayer) {
                                        int left = this.bufCols - 1;
                                        while (left >= 0) {
                                            if (cellSlot >= this.bufCols) {
                                                cellSlot = 0;
                                            }
                                            ((ObjectLayer) layer).drawCell(this.bufferGraphics, cellCol, mapRow, cellSlot * 24, slot * 24);
                                            left--;
                                            cellCol++;
                                            cellSlot++;
                                        }
                                    }
                                }
                            }
                        }
                        n++;
                        slot++;
                    }
                }
                lastViewX = viewX;
                lastViewY = viewY;
                int top = Hud.topHeight;
                if (this.buffer != null) {
                    // `srcX`/`srcY` is where the view's top left falls inside the ring. Drawing
                    // the buffer four times, at offsets shifted by its width and height, brings
                    // the wrapped part back in from the buffer's start. Example: with `bufWidth`
                    // 264 and `srcX` 200, copies at -200 and 64 show buffer x 200–263 and then 0
                    // onward.
                    int fracX = (-viewX) % 24;
                    int fracY = (-viewY) % 24;
                    int srcX = (this.ringCol * 24) + fracX;
                    int srcY = (this.ringRow * 24) + fracY;
                    // For a short map the vertical position comes straight from the view, and the
                    // clip moves with it.
                    if (this.pixelHeight <= screenHeight) {
                        srcY = -viewY;
                        g.setClip(0, (-srcY) + top, this.viewWidth, this.viewHeight);
                    } else {
                        g.setClip(0, top, this.viewWidth, this.viewHeight);
                    }
                    int leftX = -srcX;
                    int rightX = this.bufWidth - srcX;
                    int upperY = (-srcY) + top;
                    int lowerY = (this.bufHeight - srcY) + top;
                    g.drawImage(this.buffer, leftX, upperY, 0);
                    g.drawImage(this.buffer, leftX, lowerY, 0);
                    g.drawImage(this.buffer, rightX, upperY, 0);
                    g.drawImage(this.buffer, rightX, lowerY, 0);
                    g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                }
                drawPathEffects(g);
                drawLayers(g, this.playerIndex, this.objects.length, true, (byte) 2);
            }
            ImageUtil.draw(g, Hud.overlay, 0, 0, 0);
            Player player = World.player;
            if (player != null) {
                int tileCol = player.getTileX();
                int tileRow = player.getTileY();
                Player current = World.player;
                // Mode 2, when there is no player or the player has state 524288, hides the
                // minimap block. Mode 1, from state 262144, also shows type 1 icons.
                int mode = current == null ? 2 : current.hasState(524288) ? 2 : current.hasState(262144) ? 1 : 0;
                if (mode != 2) {
                    SpriteSheet icons = Hud.mapIcons;
                    int mapX = hudX;
                    int mapY = hudY;
                    int mapWidth = 0;
                    int mapHeight = 0;
                    boolean hasMap = this.cacheImage != null && icons != null;
                    if (hasMap) {
                        int size = hudSize;
                        // A `hudSize` of 0 falls back to the minimap image's own size.
                        mapWidth = hudSize > 0 ? hudSize : this.cacheImage.getWidth();
                        mapHeight = size > 0 ? size : this.cacheImage.getHeight();
                        int frameX = mapX;
                        int frameY = mapY;
                        g.setColor(0);
                        g.drawRect(mapX - 2, mapY - 2, mapWidth + 3, mapHeight + 3);
                        g.setColor(16777215);
                        g.drawRect(mapX - 1, mapY - 1, mapWidth + 1, mapHeight + 1);
                        g.setClip(mapX, mapY, mapWidth, mapHeight);
                        int playerX = tileCol << 1;
                        int playerY = tileRow << 1;
                        int centerX = this.cacheOffsetX + playerX;
                        int centerY = this.cacheOffsetY + playerY;
                        // Shifts the image so the player's cell is centred in the frame, but never
                        // past the image's far edge. Example: frame 30, image 84, `centerX` 60
                        // gives a shift of 45. `centerX` 80 reaches the edge, so the shift is 84 -
                        // 30 = 54.
                        if (centerX > mapWidth / 2) {
                            mapX -= centerX + mapWidth / 2 >= this.cacheImage.getWidth() ? this.cacheImage.getWidth() - mapWidth : centerX - mapWidth / 2;
                        }
                        if (centerY > mapHeight / 2) {
                            mapY -= centerY + mapHeight / 2 >= this.cacheImage.getHeight() ? this.cacheImage.getHeight() - mapHeight : centerY - mapHeight / 2;
                        }
                        // Anchor 20 is `Graphics.TOP | Graphics.LEFT`.
                        g.drawImage(this.cacheImage, mapX, mapY, 20);
                        int originX = mapX + this.cacheOffsetX;
                        int originY = mapY + this.cacheOffsetY;
                        Npc[] npcs = World.getNpcs();
                        if (npcs != null && npcs.length > 0) {
                            for (int k = 0; k < npcs.length; k++) {
                                Npc currentNpc = npcs[k];
                                if (currentNpc != null && currentNpc.isVisible()) {
                                    int iconX = originX + (currentNpc.getTileX() << 1);
                                    int iconY = originY + (currentNpc.getTileY() << 1);
                                    // Icons outside the frame are skipped.
                                    if (MathUtil.contains(frameX, frameY, mapWidth, mapHeight, iconX, iconY)) {
                                        // Type 1 icons appear only in mode 1. Types 3 and 8 always
                                        // use frame 5. Other types use frame 5 if marked and frame
                                        // 4 if not, with a quest-state frame drawn over it.
                                        switch (currentNpc.type) {
                                            case 1:
                                                if (mode == 1) {
                                                    icons.drawFrame(g, 3, iconX, iconY, 0, 3);
                                                }
                                                break;
                                            case 3:
                                            case 8:
                                                icons.drawFrame(g, 5, iconX, iconY, 0, 3);
                                                break;
                                            default:
                                                if (currentNpc.isMarked()) {
                                                    icons.drawFrame(g, 5, iconX, iconY, 0, 3);
                                                } else {
                                                    icons.drawFrame(g, 4, iconX, iconY, 0, 3);
                                                }
                                                switch (currentNpc.getQuestState()) {
                                                    case 1:
                                                        icons.drawFrame(g, 0, iconX, iconY, 0, 3);
                                                        break;
                                                    case 2:
                                                        icons.drawFrame(g, 6, iconX, iconY, 0, 3);
                                                        break;
                                                    case 3:
                                                        icons.drawFrame(g, 1, iconX, iconY, 0, 3);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                        }
                                    }
                                }
                            }
                        }
                        // The quest marker shows only for this map and only when `markerMode` is
                        // 1.
                        if (Quest.mapId == this.mapId) {
                            int markX = originX + (Quest.tileX << 1);
                            int markY = originY + (Quest.tileY << 1);
                            if (MainCanvas.markerMode == 1) {
                                icons.drawFrame(g, 7, markX, markY, 0, 3);
                            }
                        }
                        int facingFrame = 0;
                        // Maps the player's facing code to a frame of icon 2; codes other than 0
                        // to 3 use frame 0.
                        switch (player.getFacing()) {
                            case 0:
                                facingFrame = 5;
                                break;
                            case 1:
                                facingFrame = 3;
                                break;
                            case 2:
                                facingFrame = 0;
                                break;
                            case 3:
                                facingFrame = 4;
                                break;
                            default:
                                break;
                        }
                        icons.drawFrame(g, 2, originX + playerX, originY + playerY, facingFrame, 3);
                        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                    }
                    // Label box sized for five characters and centred over the frame's top edge;
                    // it shows the player's column and row.
                    int textHeight = 0;
                    if (Hud.smallFont != null) {
                        int charWidth = Hud.smallFont.getCharWidth(0);
                        textHeight = Hud.smallFont.getCharHeight(0);
                        int halfHeight = textHeight >> 1;
                        int textWidth = charWidth * 5;
                        int halfWidth = textWidth >> 1;
                        int boxY = hudY - halfHeight;
                        int boxX = (hudX + (mapWidth / 2)) - halfWidth;
                        g.setColor(16777215);
                        g.fillRect(boxX - 1, boxY, textWidth + 2, textHeight + 2);
                        boxY++;
                        g.setColor(0);
                        g.fillRect(boxX, boxY, textWidth, textHeight);
                        Hud.drawText(g, Hud.smallFont, 0, new StringBuffer().append(tileCol).append(" ").append(tileRow).toString(), boxX + halfWidth, boxY, 0, 17);
                    }
                    // The map name goes at the frame's bottom-right corner. Without a minimap it
                    // goes just below the label, and an empty or null name is shown as "--".
                    int nameX = hudX + mapWidth;
                    int nameY = hudY + mapHeight;
                    if (!hasMap) {
                        nameY = textHeight + 3;
                    }
                    String name = "--";
                    if (!(this.mapName == null || "".equals(this.mapName))) {
                        name = this.mapName;
                    }
                    Hud.drawOutlined(g, 16777215, 789517, name, nameX, nameY, 24);
                }
            }
        }
    }

    // A* search over map cells; returns the directions from start to end
    public final Vector findPath(int startCol, int startRow, int endCol, int endRow, int tileSize) {
        // Start equal to end returns null, not an empty vector. Nodes are int[4] holding x, y,
        // cost and the direction code used to reach them; the start node uses code 8. Work is in
        // pixels of 24 per cell.
        if (startCol == endCol && startRow == endRow) {
            return null;
        }
        int startX = startCol * 24;
        int startY = startRow * 24;
        int endX = endCol * 24;
        int endY = endRow * 24;
        clearVisited();
        Vector openList = new Vector();
        Vector closedList = new Vector();
        // The start node is closed at once, so it is never expanded a second time.
        int[] node = new int[]{startX, startY, MathUtil.distance(startX, startY, endX, endY), 8};
        closedList.addElement(node);
        this.visited[startRow][startCol] = (byte) 1;
        do {
            int x = node[0];
            int y = node[1];
            // Neighbours are queued up (2), down (3), left (0) and right (1). On equal cost
            // `findLowestCost` keeps the earlier entry, so this order breaks ties.
            expandNode(x, y - 24, startX, startY, endX, endY, endCol, endRow, openList, 2);
            expandNode(x, y + 24, startX, startY, endX, endY, endCol, endRow, openList, 3);
            expandNode(x - 24, y, startX, startY, endX, endY, endCol, endRow, openList, 0);
            expandNode(x + 24, y, startX, startY, endX, endY, endCol, endRow, openList, 1);
            node = findLowestCost(openList);
            // An empty open list means the target cannot be reached.
            if (node == null) {
                return null;
            }
            openList.removeElement(node);
            closedList.addElement(node);
            this.visited[node[1] / 24][node[0] / 24] = (byte) 1;
        } while (node[0] != endX || node[1] != endY);
        // The end node is the newest entry in the closed list, and `buildPath` traces back through
        // its parents.
        return buildPath(closedList, node, startX, startY, 24);
    }

    /**
     * Cells off the map are ignored. A cell is queued at most once per search, because it is
     * marked when queued. Cost is the straight-line distance from the start plus the distance to
     * the end, not the length walked so far.
     */
    private void expandNode(int gx, int gy, int startX, int startY, int endX, int endY, int endColX, int endRowY, Vector list, int direction) {
        int col = gx / 24;
        int row = gy / 24;
        if (col >= 0 && col < this.cols && row >= 0 && row < this.rows) {
            boolean passable;
            // a blocked target cell is still reachable when something stands on it
            if (isWalkable(col, row) || (col == endColX && row == endRowY && World.npcAt(endColX, endRowY) != null)) {
                passable = true;
            } else {
                passable = false;
            }
            if (passable && this.visited[row][col] <= (byte) 0) {
                int[] node = new int[4];
                node[0] = gx;
                node[1] = gy;
                node[2] = MathUtil.distance(gx, gy, startX, startY) + MathUtil.distance(gx, gy, endX, endY);
                node[3] = direction;
                list.addElement(node);
                this.visited[row][col] = (byte) 1;
            }
        }
    }

    /**
     * The strict comparison keeps the first of equal-cost nodes.
     */
    private static int[] findLowestCost(Vector list) {
        if (list.size() == 0) {
            return null;
        }
        int[] best = (int[]) list.elementAt(0);
        for (int ii = 1; ii < list.size(); ii++) {
            int[] candidate = (int[]) list.elementAt(ii);
            if (candidate[2] < best[2]) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Starting at the end node, each node's parent position is found by shifting it with
     * `Direction.dx`/`dy` of its stored code. The opposite code is prepended, so the vector runs
     * from start to end. Returns null if a parent is missing or the end is the start.
     */
    private Vector buildPath(Vector list, int[] endNode, int startX, int startY, int step) {
        if (endNode != null && (endNode[0] != startX || endNode[1] != startY)) {
            Vector path = new Vector();
            int parent = MathUtil.pack(endNode[0] + Direction.dx((byte) endNode[3], step), endNode[1] + Direction.dy((byte) endNode[3], step));
            path.insertElementAt(new Byte(Direction.opposite(endNode[3])), 0);
            while (true) {
                short x = (short) MathUtil.unpackX(parent);
                short y = (short) MathUtil.unpackY(parent);
                if (x == startX && y == startY) {
                    return path;
                }
                int[] node = findNode(x, y, list);
                if (node == null) {
                    return null;
                }
                // Used nodes are removed so later lookups scan fewer entries; this empties part of
                // the caller's closed list.
                list.removeElement(node);
                parent = MathUtil.pack(node[0] + Direction.dx((byte) node[3], step), node[1] + Direction.dy((byte) node[3], step));
                path.insertElementAt(new Byte(Direction.opposite(node[3])), 0);
            }
        }
        return null;
    }

    /**
     * Searches from the newest entry backwards and returns the first node at that position, or
     * null if there is none.
     */
    private static int[] findNode(int x, int y, Vector list) {
        for (int ii = list.size() - 1; ii >= 0; ii--) {
            int[] node = (int[]) list.elementAt(ii);
            if (node[0] == x && node[1] == y) {
                return node;
            }
        }
        return null;
    }

    /**
     * Flag 1 is off while rebuilding, so `paint` draws nothing from a half-built buffer. Centres
     * the view on the player and sizes the ring. Example: a width of 240 gives 263/24 + 1 = 11
     * columns, 264 pixels wide.
     */
    private void rebuildBuffer() {
        setFlag((byte) 1, false);
        updateCamera(World.player);
        this.firstCol = (-viewX) / 24;
        this.firstRow = (-viewY) / 24;
        this.ringCol = 0;
        this.ringRow = 0;
        this.viewWidth = MainCanvas.width;
        this.viewHeight = screenHeight;
        this.bufCols = (((MainCanvas.width + 23) / 24) + 1);
        this.bufRows = (((screenHeight + 23) / 24) + 1);
        this.bufWidth = this.bufCols * 24;
        this.bufHeight = this.bufRows * 24;
        // A map no taller than the screen gets a buffer exactly its own height, with no vertical
        // ring.
        if (this.pixelHeight <= screenHeight) {
            this.firstRow = 0;
            this.bufRows = this.rows;
            this.bufHeight = this.pixelHeight;
            this.viewHeight = this.pixelHeight;
        }
        // The image and dirty arrays are reallocated only when the buffer size changes. A zero
        // size returns early and leaves flag 1 off, so `paint` skips the map.
        if (this.buffer == null || this.bufWidth != this.buffer.getWidth() || this.bufHeight != this.buffer.getHeight()) {
            this.dirtyCols = new boolean[this.bufCols];
            this.dirtyRows = new boolean[this.bufRows];
            if (this.buffer != null) {
                this.buffer = null;
                this.bufferGraphics = null;
                System.gc();
            }
            if (this.bufWidth == 0 || this.bufHeight == 0) {
                return;
            }
            this.buffer = Image.createImage(this.bufWidth, this.bufHeight);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferGraphics.setColor(0);
            this.bufferGraphics.fillRect(0, 0, this.bufWidth, this.bufHeight);
        }
        // Redraws every column with the ring start reset to slot 0. Row flags are then cleared,
        // since those rows are now current.
        int st = this.bufCols - 1;
        while (st >= 0) {
            int b = this.firstCol + st;
            redrawColumn(b, this.firstRow, st, 0);
            st--;
        }
        st = this.bufRows - 1;
        while (st >= 0) {
            this.dirtyRows[st] = false;
            st--;
        }
        lastViewX = viewX;
        lastViewY = viewY;
        setFlag((byte) 1, true);
    }

    /**
     * Clips to one buffer column and paints the layers below the actor layer into it. Object
     * layers draw cell by cell from `bufRow`, wrapping at `bufRows`.
     */
    private final void redrawColumn(int mapCol, int mapRow, int bufCol, int bufRow) {
        this.bufferGraphics.setClip(bufCol * 24, 0, 24, this.bufHeight);
        this.dirtyCols[bufCol] = false;
        int i = mapRow;
        int ii = bufRow;
        for (int k = 0; k < this.playerIndex; k++) {
            MapLayer localObject = this.objects[k];
            if (localObject != null) {
                int cellRow = i;
                int cellSlot = ii;
                if (localObject instanceof TileLayer) {
                    ((TileLayer) localObject).drawColumn(this.bufferGraphics, bufCol * 24, cellSlot * 24, this.bufHeight, mapCol * 24, cellRow * 24);
                } else {
                    if (localObject instanceof ObjectLayer) {
                        int b = this.bufRows - 1;
                        while (b >= 0) {
                            if (cellSlot >= this.bufRows) {
                                cellSlot = 0;
                            }
                            ((ObjectLayer) localObject).drawCell(this.bufferGraphics, mapCol, cellRow, bufCol * 24, cellSlot * 24);
                            b--;
                            cellRow++;
                            cellSlot++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces each unloaded tile with the first loaded-or-not tile of the other map that matches
     * it. Tiles that already have an image are kept.
     */
    public final void shareTiles(Dialog other) {
        if (other == null) {
            return;
        }
        if (this.tiles == null) {
            return;
        }
        if (other.tiles == null) {
            return;
        }
        int count = this.tiles.length;
        int otherCount = other.tiles.length;
        for (int i = 0; i < count; i++) {
            TileImage tile = this.tiles[i];
            if (tile != null && tile.getImage() == null) {
                for (int k = 0; k < otherCount; k++) {
                    TileImage candidate = other.tiles[k];
                    if (candidate != null && tile.matches(candidate)) {
                        this.tiles[i] = candidate;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null without tiles and an empty array when nothing is missing. Main ids are skipped
     * if cached or already requested; variant ids are checked only against the cache. The
     * Hashtable removes duplicates and gives no fixed order.
     */
    public final short[] getMissingResources() {
        if (this.tiles == null) {
            return null;
        }
        int count = this.tiles.length;
        Hashtable pending = new Hashtable();
        for (int i = 0; i < count; i++) {
            TileImage tile = this.tiles[i];
            boolean hasAvatar = true;
            if (tile != null) {
                if (tile.getImage() == null) {
                    hasAvatar = false;
                }
                if (!hasAvatar) {
                    int id = tile.getId();
                    Integer key = new Integer(id);
                    if (ResourceCache.loaded.get(key) == null && !ResourceCache.isRequested((short) id)) {
                        pending.put(key, key);
                    }
                    int hairId = tile.getVariant();
                    if (hairId > 0) {
                        Integer keyHair = new Integer(10000 + ImageUtil.variantId(id, hairId));
                        if (ResourceCache.loaded.get(keyHair) == null) {
                            pending.put(keyHair, keyHair);
                        }
                    }
                }
            }
        }
        short[] ids = new short[pending.size()];
        int p = 0;
        Enumeration it = pending.elements();
        while (it.hasMoreElements()) {
            // Ids are narrowed to short, including the variant keys offset by 10000.
            ids[p] = ((Integer) it.nextElement()).shortValue();
            p++;
        }
        return ids;
    }

    /**
     * Shows screen 111 bound to the team, pushes it as blocking, then prepares and starts the
     * team. The cast needs a `BattleParty` and throws for any other `Party`.
     */
    public final void openPartyScreen(Party team) {
        if (team != null) {
            this.scene = GameScreen.create(111);
            ScreenBinder.of(this.scene).bind(team);
            this.scene.init();
            this.scene.show();
            ScreenStack.push(this.scene, false);
            GameScreen.setBlocking(true);
            BattleParty party = (BattleParty) team;
            party.prepare();
            party.begin();
        }
    }

    /**
     * Shows screen 90 bound to the team and pushes it as an overlay.
     */
    public final void openPartyInfo(Party team) {
        if (team != null) {
            this.scene = GameScreen.create(90);
            ScreenBinder.of(this.scene).bind(team);
            this.scene.init();
            this.scene.show();
            ScreenStack.push(this.scene, false);
            GameScreen.setOverlay(true);
        }
    }

    /**
     * Only drops the reference, so `paint` and `handlePointer` go back to the map; the screen
     * stack is left as is.
     */
    public final void closeScreen() {
        this.scene = null;
    }

    /**
     * Returns false when there is no screen, no root or no widget at the point. Otherwise it
     * selects and focuses the widget and fires event 0. `Hud.onPointer` runs before the root is
     * checked.
     */
    public final boolean handlePointer(int x, int y) {
        if (this.scene == null) {
            return false;
        }
        Hud.onPointer(x, y, 1);
        WidgetContainer sc = this.scene.getRoot();
        if (sc == null) {
            return false;
        }
        Widget clickedCom = sc.findAt(x, y);
        if (clickedCom == null) {
            return false;
        }
        this.scene.select(clickedCom);
        GameScreen.setFocus(clickedCom);
        this.scene.fire(0);
        return true;
    }

    public static void cinitclone() {
        hudX = -1;
        hudY = -1;
        hudSize = 30;
    }

    /**
     * Zeroes all shared view and HUD state. With `hudSize` at 0, `createMinimap` adds no padding
     * and `paint` uses the image size until `updateMinimap` reads the widget.
     */
    public static void clears() {
        viewX = 0;
        viewY = 0;
        lastViewX = 0;
        lastViewY = 0;
        screenY = 0;
        screenX = 0;
        screenWidth = 0;
        screenHeight = 0;
        halfScreenWidth = 0;
        halfScreenHeight = 0;
        hudX = 0;
        hudY = 0;
        hudSize = 0;
    }
}

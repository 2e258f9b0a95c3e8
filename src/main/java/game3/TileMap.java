/*
 * Holds one tile map loaded from a binary stream and draws it with a scrolling camera, a minimap
 * HUD, path markers and an optional modal scene. load() reads the grid size, tile references,
 * per-tile offsets, a walkability bitmap and an ordered entity list; entities before the player's
 * index are baked into an off-screen ring-buffer image, and the player's entity and those after it
 * are drawn every frame. rebuild() must run after loading: it fills tile images and calls
 * resizeCache(), which sets the ANIMATING flag that paint() requires. Camera, viewport and HUD
 * placement are static and shared by every map, while findPath() keeps its visited marks in the
 * per-instance cellState grid.
 */
package game3;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	/**
	 * Shown under the minimap by paint(); an empty name is drawn as "--".
	 */
	public String						name						= "";

	/**
	 * Tile references read by load(); rebuild() gives each one without an image its blob data, and
	 * mergeTilesFrom() may swap entries for another map's already loaded tiles.
	 */
	protected Tile[]					tiles;

	/**
	 * Parallel arrays filled by readTiles(), one slot per tile piece: source id, pixel offset of
	 * the piece inside its image, and the type byte of its record.
	 */
	protected short[]					tileIds;

	protected short[]					tileOffsetX;

	protected short[]					tileOffsetY;

	protected byte[]					tileFlags;

	/**
	 * Walkability bitmap, one bit per cell in row-major order, 32 cells per int; a set bit marks a
	 * blocked cell.
	 */
	private int[]						blockBits;

	/**
	 * Drawing order matters: entries below playerIndex are static layers baked into the cache, the
	 * rest are drawn each frame.
	 */
	private Entity[]					entities;

	public int							width;

	public int							height;

	private int							pixelWidth;

	private int							pixelHeight;

	/**
	 * Visible cell range computed by centerCamera(), clamped to the map; paint() walks it in
	 * full-viewport mode.
	 */
	protected int						firstCol;

	protected int						lastCol;

	protected int						firstRow;

	protected int						lastRow;

	/**
	 * Index of the Player3 entity; also the boundary between cached layers and per-frame entities.
	 */
	private byte						playerIndex;

	/**
	 * Per-cell search marks for findPath(): -1 after clearVisited(), 1 once a cell has been queued
	 * or expanded.
	 */
	public byte[][]						cellState;

	public byte[]						tileData;

	public byte[]						tileMeta;

	/**
	 * Pixel offset added to map coordinates when drawing; as firstCol = -cameraX / 24 shows,
	 * scrolling right makes it more negative.
	 */
	public static int					cameraX;

	public static int					cameraY;

	/**
	 * Camera position the cache was last brought up to date for; paint() scrolls the cache only
	 * when cameraX or cameraY differ from these.
	 */
	private static int					lastCameraX;

	private static int					lastCameraY;

	/**
	 * Offsets used for per-frame drawing; drawOffsetY also includes Painter.topOffset so entities
	 * land below the top bar.
	 */
	public static int					drawOffsetY;

	public static int					drawOffsetX;

	/**
	 * Height excludes Painter's top and bottom bars; set by updateViewport().
	 */
	public static int					viewWidth;

	public static int					viewHeight;

	private static int					halfViewWidth;

	private static int					halfViewHeight;

	/**
	 * Two pixels per cell plus padding, built by createMinimap(); the offsets locate cell (0,0)
	 * inside the image.
	 */
	private Image						minimap						= null;

	private int							minimapOffsetX				= 0;

	private int							minimapOffsetY				= 0;

	/**
	 * HUD box position and side length; cinitclone() starts them at -1, -1 and 30.
	 */
	private static int					hudX, hudY, hudSize;

	/**
	 * Ring-buffer image one tile wider and taller than the view, so a partly scrolled column or
	 * row still has pixels to show.
	 */
	public Image						cache						= null;

	private Graphics					cacheGraphics				= null;

	/**
	 * Buffer columns and rows whose contents no longer match the map and must be redrawn before
	 * the next blit.
	 */
	private boolean[]					dirtyCols					= null;

	private boolean[]					dirtyRows					= null;

	private int							cacheCols					= 0;

	private int							cacheRows					= 0;

	private int							cacheWidth					= 0;

	private int							cacheHeight					= 0;

	/**
	 * Screen clip used when blitting the cache; its height shrinks to the map height when the
	 * whole map fits vertically.
	 */
	private int							clipWidth					= 0;

	private int							clipHeight					= 0;

	/**
	 * Map cell drawn at the logical top-left of the cache.
	 */
	private int							originCol;

	private int							originRow;

	/**
	 * Physical cache row and column that hold originRow and originCol; the ring wraps from here.
	 */
	private int							bufferRow;

	private int							bufferCol;

	/**
	 * Whole-tile scroll applied in the last paint(); negative when the view moved left or up.
	 */
	private int							colShift;

	private int							rowShift;

	/**
	 * Path marker sprites; the last one is the destination, and drawOverlays() sets the field to
	 * null on arrival.
	 */
	public Vector	overlays					= new Vector();

	/**
	 * Bits of flags: ANIMATING is set once the cache is built, CACHE_DIRTY makes the next paint()
	 * rebuild it, ACTOR_FULL_VIEWPORT draws a plain grid instead of tiles, ACTIVE is set by
	 * rebuild().
	 */
	private static final byte			ANIMATING					= 1;

	private static final byte			CACHE_DIRTY					= 2;

	private static final byte			ACTOR_FULL_VIEWPORT			= 4;

	private static final byte			ACTIVE						= 8;

	private byte	flags;

	/**
	 * When non-null, paint() draws only this window and handleTap() routes input to it.
	 */
	private Screen					scene;

	private int							mapIndex;

	public TileMap()
	{
	}

	public final void setFlag( final byte mask, final boolean value )
	{
		if ( value )
			flags |= mask;
		else
			flags &= ~mask;
	}

	public final boolean hasFlag( final byte mask )
	{
		return ( flags & mask ) != 0;
	}

	public final Screen getScene()
	{
		return scene;
	}

	public final void setMapIndex( final int i )
	{
		mapIndex = i;
	}

	public final int getMapIndex()
	{
		return mapIndex;
	}

	/**
	 * Cells outside the map are never walkable, while a map without a bitmap or a cell beyond the
	 * end of the bitmap counts as walkable. Example: width 10, cell (3, 4) gives idx 43, word 1,
	 * bit 11.
	 */
	public final boolean isWalkable( final int cellX, final int cellY )
	{
		if ( blockBits == null )
			return true;

		if ( cellX < 0 || cellY < 0 || cellX >= width || cellY >= height )
			return false;

		final int idx = ( cellY * width + cellX );
		final int word = idx >> 5;
		final int bit = idx & 0x1F;

		if ( word < 0 || word >= blockBits.length )
			return true;

		return ( blockBits[word] & ( 1 << bit ) ) == 0;
	}

	public final Player3 getPlayer()
	{
		if ( entities == null )
			return null;

		if ( playerIndex < 0 || playerIndex >= entities.length )
			return null;

		final Entity e = entities[playerIndex];
		if ( e == null )
			return null;

		if ( e instanceof Player3 )
			return ( Player3 ) e;

		return null;
	}

	/**
	 * Must run before each search, since addNeighbor() skips any cell already marked positive.
	 */
	public final void clearVisited()
	{
		int x, y;

		for ( x = 0; x < width; ++x )
		{
			for ( y = 0; y < height; ++y )
			{
				cellState[y][x] = -1;
			}
		}
	}

	/**
	 * Call before centerCamera() or resizeCache(), which read the view size and its halves; the
	 * halves feed the camera clamp.
	 */
	public static void updateViewport()
	{
		viewWidth = GameCanvas.width;
		viewHeight = GameCanvas.height - Painter.topOffset - Painter.bottomOffset;

		halfViewWidth = ( viewWidth >> 1 );
		halfViewHeight = ( viewHeight >> 1 );
	}

	/**
	 * Fills overlays with one arrow sprite for every (step + 1)-th path entry, so step 2 marks
	 * entries 2, 5, 8 and so on. Path entries are packed pixel deltas added to the actor's
	 * position, so each marker sits where the actor will be after that entry. The previous
	 * overlays are replaced on every call.
	 */
	public final void buildPathMarkers( final MapObject actor, final int ox, final int oy, final int dx, final int dy, final int step )
	{
		final Vector path = PathController.buildPath( actor, 6, ActionDispatcher2.currentDialog.findPath( ox, oy, dx, dy, 24 ) );
		overlays = new Vector();
		final int sp_id = 1221;
		final Sprite sp = Sprite.load( sp_id, false );

		int wX = actor.getPixelX();
		int wY = actor.getPixelY();

		byte dir = 8;
		int c = 0, pd = 0;
		for ( int i = 0; i < path.size(); ++i )
		{
			pd = ( ( Integer ) path.elementAt( i ) ).intValue();
			short dx2 = ( short ) MathUtil.unpackX( pd );
			short dy2 = ( short ) MathUtil.unpackY( pd );

			wX += dx2;
			wY += dy2;
			if ( c < step )
			{
				c++;
				continue;
			}
			c = 0;
			// A result of 8 gives no direction, so no marker is made for that entry.
			dir = PathController.getDirection( dx2, dy2, true );
			if ( dir == 8 )
				continue;
			
			Sprite sp2 = Sprite.copy( sp, true );
			// Cases 0, 4 and 7 fall through on purpose: they flip the sprite and then share the
			// action of cases 1, 6 and 5.
			switch ( dir )
			{
				case 0: {
					sp2.setFlipped( true );
				}
				case 1: {
					sp2.playAction( 3 );
					break;
				}
				case 2: {
					sp2.playAction( 2 );
					break;
				}
				case 3: {
					sp2.playAction( 4 );
					break;
				}
				case 4: {
					sp2.setFlipped( true );
				}
				case 6: {
					sp2.playAction( 1 );
					break;
				}
				case 7: {
					sp2.setFlipped( true );
				}
				case 5: {
					sp2.playAction( 0 );
					break;
				}
				default: {
					break;
				}
			}

			sp2.setPosition( wX, wY );
			overlays.addElement( sp2 );
		}
	}

	/**
	 * Draws nothing unless there are markers and a player; the player's 24 px box touching the 24
	 * px box centred on the last marker counts as arrival and clears the markers.
	 */
	private final void drawOverlays( final Graphics g )
	{
		if ( overlays == null )
			return;

		final int c = overlays.size();
		if ( c <= 0 )
			return;

		final MapObject o = ActionDispatcher2.player;
		if ( o == null )
			return;

		final Sprite sp = ( Sprite ) overlays.elementAt( c - 1 );
		if ( sp == null )
			return;

		if ( MathUtil.overlaps( o.getPixelX(), o.getPixelY(), 24, 24, sp.posX - 12, sp.posY - 12, 24, 24 ) )
		{
			overlays = null;
			return;
		}

		for ( int i = 0; i < c; i++ )
		{
			final Sprite sp2 = ( Sprite ) overlays.elementAt( i );
			if ( sp2 == null )
				continue;

			sp2.update();
			sp2.draw( g, drawOffsetX, drawOffsetY );
		}
	}

	/**
	 * With a player the camera is clamped to the map and the draw offsets follow it; with null
	 * only the visible range is recomputed from the current camera. Example: cameraX -50 and
	 * viewWidth 240 give firstCol 2 and lastCol (240 + 50 - 1) / 24 = 12, limited to width - 1.
	 */
	public final void centerCamera( final Player4 player )
	{
		int newX;
		int newY;

		if ( player != null )
		{
			newX = MathUtil.clampCamera( player.getPixelX(), pixelWidth, viewWidth, halfViewWidth );
			newY = MathUtil.clampCamera( player.getPixelY(), pixelHeight, viewHeight, halfViewHeight );
			cameraX = newX;
			cameraY = newY;

			drawOffsetX = cameraX;
			drawOffsetY = cameraY + Painter.topOffset;
		}

		newX = cameraX;
		newY = cameraY;

		firstCol = -newX / 24;
		if ( firstCol < 0 )
		{
			firstCol = 0;
		}
		lastCol = ( viewWidth - newX - 1 ) / 24;
		if ( lastCol >= width )
		{
			lastCol = width - 1;
		}
		firstRow = -newY / 24;
		if ( firstRow < 0 )
		{
			firstRow = 0;
		}
		lastRow = ( viewHeight - newY - 1 ) / 24;
		if ( lastRow >= height )
		{
			lastRow = height - 1;
		}
	}

	/**
	 * Reads a piece count, then one record per source image (id, type, width and height in tiles),
	 * and expands each record into width * height consecutive entries whose offsets step by 24 px.
	 * Example: width 3, height 2, piece k 4 gives offset (24, 24); for types 4 to 7 the row length
	 * is the height, so the same piece gives (0, 48). A read error is caught here, so the arrays
	 * may be left partly filled.
	 */
	private final void readTiles( final DataInputStream S )
	{
		int i, j, k, sCnt, h, w, cCnt;
		byte[] widths, heights;
		try
		{
			// The piece count is unsigned, up to 255; the record count byte is signed.
			final short cnt = MathUtil.unsignedByte( S.readByte() );
			cCnt = S.readByte();
			widths = new byte[cCnt];
			heights = new byte[cCnt];
			final short[] ids = new short[cCnt];
			final byte[] flags = new byte[cCnt];
			for ( i = 0; i < cCnt; ++i )
			{
				ids[i] = MathUtil.unsignedByte( S.readByte() );
				flags[i] = S.readByte();
				widths[i] = S.readByte();
				heights[i] = S.readByte();
			}
			tileIds = new short[cnt];
			tileOffsetX = new short[cnt];
			tileOffsetY = new short[cnt];
			tileFlags = new byte[cnt];

			int idx = 0;
			for ( j = 0; j < ids.length; ++j )
			{
				int wC = widths[j], hC = heights[j];
				int len = wC * hC;
				int id = ids[j];
				byte t = flags[j];

				for ( k = 0; k < len; ++k, ++idx )
				{
					tileIds[idx] = ( short ) id;

					byte type = t;
					// these tile types are laid out column-wise
					boolean rotated = type == 7 || type == 4 || type == 5 || type == 6;

					if ( rotated )
					{
						sCnt = hC;
						h = 24;
						w = 24;
						tileOffsetX[idx] = ( short ) ( w * ( k % sCnt ) );
						tileOffsetY[idx] = ( short ) ( h * ( k / sCnt ) );
					}
					else
					{
						sCnt = wC;
						h = 24;
						w = 24;
						tileOffsetX[idx] = ( short ) ( w * ( k % sCnt ) );
						tileOffsetY[idx] = ( short ) ( h * ( k / sCnt ) );
					}

					tileFlags[idx] = t;
				}
			}
		}
		catch ( final Exception e )
		{
		}
	}

	/**
	 * When the player has the ability bit the map goes to full-viewport mode and no tile images
	 * are loaded. Otherwise each imageless tile gets its base blob from the cache or from the
	 * frame blob table, and its variant blob only from the cache under 10000 plus the packed id
	 * and variant. The cache is then rebuilt and the map marked active.
	 */
	public final void rebuild()
	{
		if ( tiles != null )
		{
			if ( ActionDispatcher2.player != null && ActionDispatcher2.player.hasAbility( 67108864 ) )
			{
				setFlag( ( byte ) 4, true );
			}
			else
			{
				int i, j;
				int cnt = tiles.length;
				for ( i = 0; i < cnt; ++i )
				{
					final Tile t = tiles[i];
					if ( t != null )
					{
						if ( t.getImage() == null )
						{
							j = t.getId();
							byte[] b2 = null;

							byte[] b = ( byte[] ) ResourceLoader.blobCache.get( new Integer( j ) );

							final int variant = t.getVariant();
							if ( variant > 0 )
							{
								final int varKey = 10000 + ScreenUtil.packCoords( j, variant );
								b2 = ( byte[] ) ResourceLoader.blobCache.get( new Integer( varKey ) );
							}

							if ( b == null )
							{
								b = ResourceLoader.getBlob( ResourceLoader.frameBlobs, ResourceLoader.mapOffsets, ( short ) j );
							}
							t.setData( b, b2 );
						}
					}
				}
			}
		}
		resizeCache();
		setFlag( ACTIVE, true );
	}

	/**
	 * With no screen the HUD sits in the top-right corner with a 2 px margin using the current
	 * hudSize; otherwise it copies the bounds of widget 939. The current map's minimap is rebuilt
	 * when missing or when the cache no longer matches its recorded size, as after a resize.
	 */
	public static final void updateHud( final Screen screen )
	{
		if ( screen == null )
		{
			hudX = GameCanvas.width - hudSize - 2;
			hudY = 2;
		}
		else
		{
			final Widget h2 = screen.findWidget( 939 );
			if ( h2 != null )
			{
				hudSize = h2.getWidth();
				hudX = h2.getX();
				hudY = h2.getY();
			}
		}

		final TileMap dialog = ActionDispatcher2.currentDialog;
		if ( dialog != null )
		{
			if ( dialog.entities == null || dialog.tiles == null )
				return;

			if ( dialog.minimap == null || dialog.cache == null || dialog.cacheWidth != dialog.cache.getWidth() || dialog.cacheHeight != dialog.cache.getHeight() )
			{
				// Two pixels per cell plus a 2 px margin on each side: a 30 x 20 map gives 64 x
				// 44.
				dialog.minimap = dialog.createMinimap( ( dialog.width << 1 ) + 4, ( dialog.height << 1 ) + 4 );
			}
		}
	}

	/**
	 * Blocked background with each walkable cell painted as a 2 x 2 block. A side smaller than
	 * hudSize is padded up to it and the map centred. Example: a 24 px side with hudSize 30
	 * becomes 30, and the offset grows from 2 to 5. Returns null if building the image fails.
	 */
	private Image createMinimap( final int width, final int height )
	{
		try
		{
			minimapOffsetX = 2;
			minimapOffsetY = 2;
			int w = width, h = height;
			if ( w < hudSize )
			{
				minimapOffsetX += ( hudSize - w ) / 2;
				w = hudSize;
			}
			if ( h < hudSize )
			{
				minimapOffsetY += ( hudSize - h ) / 2;
				h = hudSize;
			}

			final int[][] g = new int[h][w];
			final int brColor = 0xD5635148;
			final int tlColor = 0xD5988B69;

			int i, j, k, m;
			for ( i = 0; i < g.length; ++i )
				for ( j = 0; j < g[i].length; ++j )
					g[i][j] = brColor;

			for ( i = 0; i < this.height; ++i )
				for ( j = 0; j < this.width; ++j )
					if ( isWalkable( j, i ) )
						for ( k = 0; k < 2; ++k )
							for ( m = 0; m < 2; ++m )
								g[minimapOffsetY + ( i << 1 ) + k][minimapOffsetX + ( j << 1 ) + m] = tlColor;

			final int[] rgb = new int[w * h];
			k = 0;
			for ( i = 0; i < g.length; ++i )
				for ( j = 0; j < g[i].length; ++j )
					rgb[k++] = g[i][j];

			return ScreenUtil.createRgbImage( rgb, w, h );
		}
		catch ( final Exception ex )
		{
			return null;
		}
	}

	/**
	 * Stream order: UTF name, unsigned width and height, tile count, then a short id and variant
	 * byte per tile, the readTiles() block, a signed count of bitmap ints, and a signed count of
	 * entities, each a type byte followed by its own data. Types 2, 3 and 4 make a tile layer, an
	 * overlay layer and the player. Any exception returns null rather than a partial map.
	 */
	public static TileMap load( final DataInputStream S )
	{
		final TileMap dialog = new TileMap();
		try
		{
			dialog.name = S.readUTF();
			dialog.width = MathUtil.unsignedByte( S.readByte() );
			dialog.height = MathUtil.unsignedByte( S.readByte() );
			dialog.pixelWidth = dialog.width * 24;
			dialog.pixelHeight = dialog.height * 24;
			dialog.cellState = new byte[dialog.height][dialog.width];
			dialog.tileData = new byte[dialog.height * dialog.width];
			dialog.tileMeta = new byte[dialog.height * dialog.width];
			int l = MathUtil.unsignedByte( S.readByte() );
			dialog.tiles = new Tile[l];
			for ( int i = 0; i < dialog.tiles.length; ++i )
			{
				final short j = S.readShort();
				final byte var = S.readByte();
				dialog.tiles[i] = new Tile( j, var );
			}
			dialog.readTiles( S );
			l = S.readByte();
			dialog.blockBits = new int[l];
			for ( int i = 0; i < dialog.blockBits.length; i++ )
			{
				final int val = S.readInt();
				dialog.blockBits[i] = val;
			}

			l = S.readByte();
			dialog.entities = new Entity[l];
			Entity o = null;
			byte type;
			for ( int i = 0; i < dialog.entities.length; i++ )
			{
				type = S.readByte();
				switch ( type )
				{
					case 2: {
						o = new TileLayer( dialog );
						break;
					}
					case 3: {
						o = new OverlayLayer( dialog );
						break;
					}
					case 4: {
						o = new Player3( dialog );
						// The player's position in the list decides which entities are cached and
						// which are drawn per frame.
						dialog.playerIndex = ( byte ) i;
						break;
					}
				}
				o.read( S );

				dialog.entities[i] = o;
			}
		}
		catch ( final Exception e )
		{
			return null;
		}

		return dialog;
	}

	/**
	 * Draws every entity into the cache at camera offsets, then covers it with the ARGB colour
	 * 0x84000000.
	 */
	public final void renderCache()
	{
		if ( cache == null || cacheGraphics == null || entities == null )
			return;

		cacheGraphics.setClip( 0, 0, cacheWidth, cacheHeight );
		drawEntities( cacheGraphics, 0, entities.length, false, ( byte ) 3 );
		Painter.fillBox( cacheGraphics, ( int ) 0x84000000, 0, 0, cacheWidth, cacheHeight );
		cacheGraphics.setColor( 0x000000 );
	}

	private void drawEntities( final Graphics g, final int start, final int end, final boolean shadows, final byte pass )
	{
		// pass 3 draws with camera offsets, pass 2 switches tile layers to camera offsets below the top bar
		int drawX, drawY;
		if ( pass == 3 )
		{
			drawX = cameraX;
			drawY = cameraY;
		}
		else
		{
			drawX = drawOffsetX;
			drawY = drawOffsetY;
		}

		for ( int i = start; i < end; i++ )
		{
			final Entity o = entities[i];
			if ( o == null )
				continue;

			if ( o instanceof TileLayer )
			{
				final TileLayer l = ( TileLayer ) o;
				int y = 0;
				int tileX = drawX;
				int tileY = drawY;
				if ( pass == 2 )
				{
					tileX = cameraX;
					tileY = cameraY;
					y = Painter.topOffset;
				}
				// Tile layers get the camera offsets plus a y origin instead of the view size used
				// by other entities.
				l.drawTiles( g, tileX, tileY, y );
			}
			else
			{
				o.draw( g, drawX, drawY, viewWidth, viewHeight, shadows );
			}
		}
	}

	/**
	 * Returns early while a scene is open, before the map is loaded, or while the cache is being
	 * rebuilt (ANIMATING cleared).
	 */
	public final void paint( final Graphics g, final boolean drawShadow )
	{
		if ( scene != null )
		{
			scene.paintWindow( g );
			return;
		}

		if ( entities == null || tiles == null )
		{
			return;
		}

		if ( !hasFlag( ANIMATING ) )
			return;

		// Full-viewport mode: floor colour, blocked cells as squares, markers, then only the
		// player entity.
		if ( hasFlag( ACTOR_FULL_VIEWPORT ) )
		{
			final int ox = drawOffsetX;
			final int oy = drawOffsetY;

			g.setColor( 0x988B69 );
			g.fillRect( 0, 0, GameCanvas.width, GameCanvas.height );
			final int s = 24;
			for ( int i = firstRow; i <= lastRow; i++ )
			{
				for ( int j = firstCol; j <= lastCol; j++ )
				{
					final boolean d = isWalkable( j, i );
					if ( !d )
					{
						g.setColor( 0x635148 );
						g.fillRect( j * s + ox, i * s + oy, s, s );
					}
				}
			}
			drawOverlays( g );
			drawEntities( g, playerIndex, playerIndex + 1, true, ( byte ) 1 );
		}
		else
		{
			// A flag set elsewhere forces a full cache rebuild at the next frame.
			if ( hasFlag( CACHE_DIRTY ) )
			{
				resizeCache();
				setFlag( CACHE_DIRTY, false );
			}

			if ( lastCameraX != cameraX || lastCameraY != cameraY )
			{
				final int camera_x = cameraX;
				final int camera_y = cameraY;
				// Pixels between the camera and the cached origin; it must stay in [0, 24), so
				// each whole tile past that shifts the origin.
				int offCX = -camera_x - originCol * 24;
				int offRX = -camera_y - originRow * 24;

				// A map that fits vertically never scrolls its rows.
				if ( pixelHeight <= viewHeight )
				{
					offRX = 0;
				}

				int i, j;
				colShift = rowShift = 0;

				// Shifting moves the physical ring index and marks the column that wraps round as
				// dirty. Example: originCol 2, camera moving from -48 to -80 gives offCX 32, so
				// originCol becomes 3, bufferCol 1, and buffer column 0 is marked to hold the new
				// rightmost map column.
				while ( offCX < 0 )
				{
					originCol--;
					bufferCol--;
					colShift--;
					if ( bufferCol < 0 )
					{
						bufferCol = cacheCols - 1;
					}
					dirtyCols[bufferCol] = true;
					offCX += 24;
				}
				while ( offCX >= 24 )
				{
					originCol++;
					bufferCol++;
					colShift++;
					if ( bufferCol >= ( cacheCols ) )
					{
						bufferCol = 0;
						dirtyCols[cacheCols - 1] = true;
					}
					else
					{
						dirtyCols[bufferCol - 1] = true;
					}
					offCX -= 24;
				}

				// Walks the ring from bufferCol, so logical column i maps to physical j and to map
				// column originCol + i.
				i = 0;
				j = bufferCol;
				while ( i < cacheCols )
				{
					if ( j >= cacheCols )
					{
						j -= cacheCols;
					}

					if ( dirtyCols[j] )
					{
						redrawColumn( originCol + i, originRow, j, bufferRow );
					}
					++i;
					++j;
				}

				// Rows scroll the same way as columns.
				while ( offRX < 0 )
				{
					originRow--;
					bufferRow--;
					rowShift--;
					if ( bufferRow < 0 )
					{
						bufferRow = cacheRows - 1;
					}
					dirtyRows[bufferRow] = true;
					offRX += 24;
				}
				while ( offRX >= 24 )
				{
					originRow++;
					bufferRow++;
					rowShift++;
					if ( bufferRow >= ( cacheRows ) )
					{
						bufferRow = 0;
						dirtyRows[cacheRows - 1] = true;
					}
					else
					{
						dirtyRows[bufferRow - 1] = true;
					}
					offRX -= 24;
				}

				i = 0;
				j = bufferRow;
				while ( i < cacheRows )
				{
					if ( j >= cacheRows )
					{
						j -= cacheRows;
					}

					// A dirty row is redrawn as a 24 px horizontal strip across the whole ring
					// width, for every cached layer.
					if ( dirtyRows[j] )
					{
						final int x_offset = originCol;
						final int y_offset = originRow + i;
						int bx = bufferCol;
						final int by = j;
						final TileMap me = this;
						cacheGraphics.setClip( 0, by * 24, me.cacheWidth, 24 );
						me.dirtyRows[by] = false;
						int oy = y_offset;
						for ( int k = 0; k < me.playerIndex; ++k )
						{
							final Entity o2 = me.entities[k];
							if ( o2 == null )
								continue;

							int ox = x_offset;
							int bx1 = bx;
							if ( o2 instanceof OverlayLayer )
							{
								( ( OverlayLayer ) o2 ).drawClippedHorizontal( me.cacheGraphics, bx1 * 24, by * 24, me.cacheWidth, ox * 24, oy * 24 );
							}
							else if ( o2 instanceof TileLayer )
							{
								// Columns are walked from the ring start with wrap-around, like
								// rows in redrawColumn().
								for ( int m = me.cacheCols - 1; m >= 0; --m, ++ox, ++bx1 )
								{
									if ( bx1 >= ( me.cacheCols ) )
										bx1 = 0;
									( ( TileLayer ) o2 ).drawTileAt( me.cacheGraphics, ox, oy, bx1 * 24, by * 24 );
								}
							}
						}
					}
					++i;
					++j;
				}
			}

			// Recorded even when the camera did not move, so the next frame compares against this
			// one.
			lastCameraX = cameraX;
			lastCameraY = cameraY;
			final int cx = Painter.topOffset;
			if ( cache != null )
			{
				// The sub-tile remainder plus the ring start gives the cache pixel that meets the
				// screen's left edge. Example: bufferCol 1 and cameraX -80 give ax 24 + 8 = 32.
				final int ox = -cameraX % 24;
				final int oy = -cameraY % 24;
				final int bx = bufferCol * 24;
				final int by = bufferRow * 24;
				final int ax = bx + ox;
				int ay = by + oy;
				if ( pixelHeight <= viewHeight )
				{
					ay = -cameraY;
					g.setClip( 0, -ay + cx, clipWidth, clipHeight );
				}
				else
					g.setClip( 0, cx, clipWidth, clipHeight );

				// Four copies stitch the wrapped ring back together: the one at x0 shows the cache
				// from ax onward, and the copy one cacheWidth further right shows the wrapped
				// part; rows repeat this.
				final int x0 = -ax;
				final int x1 = cacheWidth - ax;
				final int y0 = cx + ( -ay );
				final int y1 = cx + ( cacheHeight - ay );
				g.drawImage( cache, x0, y0, 0 );
				g.drawImage( cache, x0, y1, 0 );
				g.drawImage( cache, x1, y0, 0 );
				g.drawImage( cache, x1, y1, 0 );
				g.setClip( 0, 0, GameCanvas.width, GameCanvas.height );
			}

			// Per-frame entities start at playerIndex, on top of the cached layers.
			drawOverlays( g );
			drawEntities( g, playerIndex, entities.length, true, ( byte ) 2 );
		}

		ScreenUtil.drawCountdown( g, Painter.countdownMs, 0, 0, 0 );

		final FrameSprite myFont2 = Painter.numberFont;
		final MapObject p = ActionDispatcher2.player;
		if ( p != null )
		{
			final int px = p.getCellX();
			final int py = p.getCellY();
			// 2: hud hidden, 1: capture targets shown, 0: normal
			final int hudMode = p == null ? 2 : p.hasAbility( 0x80000 ) ? 2 : p.hasAbility( 0x40000 ) ? 1 : 0;
			// The whole HUD, minimap and labels, is skipped in mode 2.
			final boolean blind = hudMode == 2;
			if ( !blind )
			{
				final FrameSprite entities2 = Painter.sprites;

				int dx = hudX;
				int dy = hudY;
				int hudWidth = 0;
				int hudHeight = 0;

				// MINIMAP
				boolean showTxt = true;
				// Without a minimap image or sprite sheet, hudWidth and hudHeight stay 0 and only
				// the labels are drawn.
				final boolean drawMinimap = minimap != null && entities2 != null;
				if ( drawMinimap )
				{
					hudWidth = hudSize > 0 ? hudSize : minimap.getWidth();
					hudHeight = hudSize > 0 ? hudSize : minimap.getHeight();

					final int left = dx, top = dy;
					// frame
					g.setColor( 0 );
					g.drawRect( dx - 2, dy - 2, hudWidth + 3, hudHeight + 3 );
					g.setColor( 0xFFFFFF );
					g.drawRect( dx - 1, dy - 1, hudWidth + 1, hudHeight + 1 );

					g.setClip( dx, dy, hudWidth, hudHeight );

					final int mx = px << 1;
					final int my = py << 1;

					// scroll the minimap so the player stays near the center of the hud
					final int centerX = minimapOffsetX + mx;
					// Offsets match createMinimap(): each cell is 2 px after the padding.
					final int centerY = minimapOffsetY + my;

					// The image shifts left only once the player passes half the HUD, and stops
					// with its right edge flush. Example: hudWidth 30, minimap 64, centerX 42
					// shifts 27; centerX 62 reaches the edge and shifts 34.
					if ( centerX > hudWidth / 2 )
						dx -= ( centerX + hudWidth / 2 >= minimap.getWidth() ? minimap.getWidth() - hudWidth : centerX - hudWidth / 2 );

					if ( centerY > hudHeight / 2 )
						dy -= ( centerY + hudHeight / 2 >= minimap.getHeight() ? minimap.getHeight() - hudHeight : centerY - hudHeight / 2 );

					g.drawImage( minimap, dx, dy, Graphics.TOP | Graphics.LEFT );

					// From here dx and dy locate cell (0,0) on screen, so markers use dx + 2 *
					// cell.
					dx += minimapOffsetX;
					dy += minimapOffsetY;

					Quest2 q = null;
					final Quest2[] objs = ActionDispatcher2.getObjects();
					if ( objs != null && objs.length > 0 )
					{
						final int rx = left, ry = top;
						final int rw = hudWidth, rh = hudHeight;
						for ( int i = 0; i < objs.length; ++i )
						{
							q = objs[i];
							if ( q == null || !q.isAvailable() )
								continue;
							final int sx = dx + ( q.getCellX() << 1 );
							final int sy = dy + ( q.getCellY() << 1 );
							// Markers outside the HUD box are skipped.
							showTxt = MathUtil.inRect( rx, ry, rw, rh, sx, sy );
							if ( !showTxt )
								continue;
							// Type 1 shows only in hudMode 1; types 3 and 8 always use frame 5;
							// other types use frame 5 when paused, else 4, with a second frame
							// chosen by resetWaypoints() drawn on top.
							switch ( q.type )
							{
								case 1: {
									if ( hudMode == 1 )
										entities2.drawFrame( g, 3, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
									break;
								}
								case 3:
								case 8: {
									entities2.drawFrame( g, 5, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
									break;
								}
								default: {
									if ( q.isPaused() )
										entities2.drawFrame( g, 5, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
									else
										entities2.drawFrame( g, 4, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
									switch ( q.resetWaypoints() )
									{
										case 1: {
											entities2.drawFrame( g, 0, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
											break;
										}
										case 2: {
											entities2.drawFrame( g, 6, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
											break;
										}
										case 3: {
											entities2.drawFrame( g, 1, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
											break;
										}
									}
								}
							}
						}
					}

					// A blinking marker at cell (Mission.pendingSlot, Mission.pendingFlag), drawn
					// only when Mission.pendingCount equals this map's index and only while
					// blinkPhase is 1.
					if ( Mission.pendingCount == mapIndex )
					{
						final int sx = dx + ( Mission.pendingSlot << 1 );
						final int sy = dy + ( Mission.pendingFlag << 1 );
						if ( GameCanvas.blinkPhase == 1 )
							entities2.drawFrame( g, 7, sx, sy, 0, Graphics.VCENTER | Graphics.HCENTER );
					}

					// The player marker's frame follows its AI mode; unknown modes use frame 0.
					int frame = 0;
					switch ( p.getAiMode() )
					{
						case 0: {
							frame = 5;
							break;
						}
						case 1: {
							frame = 3;
							break;
						}
						case 2: {
							frame = 0;
							break;
						}
						case 3: {
							frame = 4;
							break;
						}
						default: {
							break;
						}
					}
					entities2.drawFrame( g, 2, dx + ( px << 1 ), dy + ( py << 1 ), frame, Graphics.VCENTER | Graphics.HCENTER );
					g.setClip( 0, 0, GameCanvas.width, GameCanvas.height );
				}

				int halfLblH = 0;
				if ( myFont2 != null )
				{
					// The label is five digit frames wide, centred on the HUD and straddling its
					// top edge, with a 1 px white border.
					final int wd = myFont2.getFrameWidth( 0 ) * 5;
					final int hx = wd >> 1;
					halfLblH = myFont2.getFrameHeight( 0 );
					final int hy = halfLblH >> 1;

					dx = hudX + ( hudWidth / 2 ) - hx;
					dy = hudY - hy;

					// player coordinates label
					g.setColor( 0xFFFFFF );
					g.fillRect( dx - 1, dy, wd + 2, halfLblH + 2 );

					++dy;
					g.setColor( 0x000000 );
					g.fillRect( dx, dy, wd, halfLblH );

					Painter.drawText( g, myFont2, 0, px + " " + py, dx + ( wd >> 1 ), dy, 0, Graphics.TOP | Graphics.HCENTER );
				}

				// NAME LABEL
				dx = hudX + hudWidth;
				dy = hudY + hudHeight;
				if ( !drawMinimap )
					dy = halfLblH + 3;

				String name = "--";
				if ( ( this.name != null && !"".equals( this.name ) ) )
					name = this.name;

				Painter.drawText( g, 0xffffff, 0x0C0C0D, name, dx, dy, Graphics.RIGHT | Graphics.TOP );
			}
		}
	}

	/**
	 * Best-first search over 4-neighbour cells in pixel units, always expanding the open node of
	 * lowest cost. Returns null when start equals target or the open list empties; otherwise
	 * returns the directions from start to target. Nodes are {x, y, cost, direction entered}; the
	 * start uses direction 8.
	 */
	public final Vector findPath( final int dx, final int dy, final int dx2, final int dy2, final int step )
	{
		if ( dx == dx2 && dy == dy2 )
			return null;

		final int sx = dx * 24;
		final int sy = dy * 24;
		final int ex = dx2 * 24;
		final int ey = dy2 * 24;

		// The cellState marks let each cell be queued at most once per search.
		clearVisited();

		Vector open = new Vector(), closed = new Vector();
		int[] ref = { sx, sy, MathUtil.manhattan( sx, sy, ex, ey ), 8 };
		closed.addElement( ref );
		cellState[dy][dx] = 1;
		int[] ref2;
		do
		{
			ref2 = ref;
			Step: {
				addNeighbor( ref2[0], ref2[1] - 24, sx, sy, ex, ey, dx2, dy2, open, 2 );
				addNeighbor( ref2[0], ref2[1] + 24, sx, sy, ex, ey, dx2, dy2, open, 3 );
				addNeighbor( ref2[0] - 24, ref2[1], sx, sy, ex, ey, dx2, dy2, open, 0 );
				addNeighbor( ref2[0] + 24, ref2[1], sx, sy, ex, ey, dx2, dy2, open, 1 );
				ref = cheapestNode( open );
				if ( ref == null )
					return null;
				open.removeElement( ref );
				closed.addElement( ref );
				cellState[ref[1] / 24][ref[0] / 24] = 1;
			}

			ref2 = ref;
			if ( ref2[0] == ex && ref2[1] == ey )
				return traceBack( closed, ref2, sx, sy, 24 );
		}
		while ( true );
	}

	/**
	 * Skips cells off the map, blocked or already marked; a blocked target is accepted when an
	 * object stands on it. Cost is the Manhattan distance from the start plus that to the target.
	 * Example: start (0,0) and target (48,0) give neighbour (24,0) cost 48 and (0,24) cost 96.
	 */
	private void addNeighbor( final int px, final int py, final int sx, final int sy, final int ex, final int ey, final int dx2, final int dy2, final Vector open, final int lastDir )
	{
		final int tx = px / 24;
		final int ty = py / 24;

		if ( tx < 0 || tx >= width )
		{
			return;
		}
		if ( ty < 0 || ty >= height )
		{
			return;
		}

		// the target cell is allowed when an object stands on it
		if ( isWalkable( tx, ty ) || ( tx == dx2 && ty == dy2 && ActionDispatcher2.findObjectAtCell( dx2, dy2 ) != null ) )
		{
			if ( cellState[ty][tx] > 0 )
			{
				return;
			}
		}
		else
		{
			return;
		}
		final int g = MathUtil.manhattan( px, py, sx, sy ) + MathUtil.manhattan( px, py, ex, ey );
		open.addElement( new int[] { px, py, g, lastDir } );
		cellState[ty][tx] = 1;
	}

	/**
	 * Linear scan; on a tie the earliest node wins.
	 */
	private static int[] cheapestNode( final Vector open )
	{
		if ( open.size() == 0 )
			return null;

		int[] ret = ( int[] ) open.elementAt( 0 );
		int[] n = null;
		for ( int i = 1; i < open.size(); ++i )
		{
			n = ( int[] ) open.elementAt( i );
			if ( n[2] < ret[2] )
			{
				ret = n;
			}
		}
		return ret;
	}

	/**
	 * Walks back from the target: each step applies PathController's delta for the node's stored
	 * direction, looks up the node at that cell in the given list (findPath passes the closed
	 * list), removes it and prepends the opposite direction. Stops on reaching the start, and
	 * returns null if a node is missing.
	 */
	private Vector traceBack( final Vector open, final int[] last, final int sx, final int sy, final int s )
	{
		if ( last == null || ( last[0] == sx && last[1] == sy ) )
			return null;

		final Vector ret = new Vector();

		int px = last[0] + PathController.directionDeltaX( ( byte ) last[3], s );
		int py = last[1] + PathController.directionDeltaY( ( byte ) last[3], s );

		int pd = MathUtil.pack( px, py );
		ret.insertElementAt( new Byte( PathController.oppositeDirection( last[3] ) ), 0 );

		int[] ref = null;
		while ( true )
		{
			// Positions pass through MathUtil.pack, so coordinates are truncated to short.
			px = ( short ) ( MathUtil.unpackX( pd ) );
			py = ( short ) ( MathUtil.unpackY( pd ) );

			if ( px == sx && py == sy )
				break;

			ref = findNode( px, py, open );
			if ( ref == null )
			{
				return null;
			}
			open.removeElement( ref );

			px = ref[0] + PathController.directionDeltaX( ( byte ) ref[3], s );
			py = ref[1] + PathController.directionDeltaY( ( byte ) ref[3], s );

			pd = MathUtil.pack( px, py );
			ret.insertElementAt( new Byte( PathController.oppositeDirection( ref[3] ) ), 0 );
		}
		return ret;
	}

	/**
	 * Searches from the end, where the most recently closed nodes are.
	 */
	private static int[] findNode( final int px, final int py, final Vector open )
	{
		for ( int i = open.size() - 1; i >= 0; --i )
		{
			final int[] ref = ( int[] ) open.elementAt( i );
			if ( ref[0] == px && ref[1] == py )
			{
				return ref;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the whole ring buffer around the player's camera. ANIMATING stays cleared until it
	 * finishes, so paint() skips frames in between. Example: width 240 gives (240 + 23) / 24 + 1 =
	 * 11 columns, 264 px.
	 */
	private void resizeCache()
	{
		setFlag( ANIMATING, false );
		centerCamera( ActionDispatcher2.player );

		originCol = -cameraX / 24;
		originRow = -cameraY / 24;
		bufferCol = 0;
		bufferRow = 0;

		clipWidth = GameCanvas.width;
		clipHeight = viewHeight;

		cacheCols = ( GameCanvas.width + 24 - 1 ) / 24 + 1;
		cacheRows = ( viewHeight + 24 - 1 ) / 24 + 1;

		cacheWidth = cacheCols * 24;
		cacheHeight = cacheRows * 24;

		// When the whole map fits vertically the cache is exactly the map's height and rows never
		// wrap.
		if ( pixelHeight <= viewHeight )
		{
			originRow = 0;
			cacheRows = height;
			cacheHeight = pixelHeight;
			clipHeight = cacheHeight;
		}

		boolean force = false;
		if ( cache == null || cacheWidth != cache.getWidth() || cacheHeight != cache.getHeight() )
			force = true;

		// The image is reallocated only when its size changes; the old one is released first so
		// both are not held at once.
		if ( force )
		{
			dirtyCols = new boolean[cacheCols];
			dirtyRows = new boolean[cacheRows];

			if ( cache != null )
			{
				cache = null;
				cacheGraphics = null;
				System.gc();
			}

			// A zero size returns with ANIMATING cleared, so nothing is drawn until a later
			// rebuild.
			if ( cacheWidth == 0 || cacheHeight == 0 )
				return;

			cache = Image.createImage( cacheWidth, cacheHeight );
			cacheGraphics = cache.getGraphics();
			cacheGraphics.setColor( 0x000000 );
			cacheGraphics.fillRect( 0, 0, cacheWidth, cacheHeight );
		}

		int rows, cols;
		// Redrawing every column also clears every dirty column mark, and all rows are fresh too.
		for ( cols = cacheCols - 1; cols >= 0; --cols )
		{
			redrawColumn( cols + originCol, originRow, cols, 0 );
		}

		for ( rows = cacheRows - 1; rows >= 0; --rows )
		{
			dirtyRows[rows] = false;
		}
		lastCameraX = cameraX;
		lastCameraY = cameraY;
		setFlag( ANIMATING, true );
	}

	/**
	 * Redraws physical column bx with map column x for every cached layer, starting at map row
	 * absRow in physical row ay and wrapping rows at the end of the ring.
	 */
	private final void redrawColumn( final int x, final int absRow, final int bx, final int ay )
	{
		final TileMap me = this;
		cacheGraphics.setClip( bx * 24, 0, 24, cacheHeight );
		dirtyCols[bx] = false;
		int ox = x;
		int bx1 = bx;
		for ( int k = 0; k < playerIndex; ++k )
		{
			final Entity o2 = me.entities[k];
			if ( o2 == null )
				continue;
			int oy = absRow;
			int by = ay;
			if ( o2 instanceof OverlayLayer )
			{
				( ( OverlayLayer ) o2 ).drawClippedVertical( cacheGraphics, bx1 * 24, by * 24, cacheHeight, ox * 24, oy * 24 );
			}
			else if ( o2 instanceof TileLayer )
			{
				for ( int m = cacheRows - 1; m >= 0; --m, ++oy, ++by )
				{
					if ( by >= ( cacheRows ) )
						by = 0;
					( ( TileLayer ) o2 ).drawTileAt( cacheGraphics, ox, oy, bx1 * 24, by * 24 );
				}
			}
		}
	}

	/**
	 * Each of this map's imageless tiles is replaced by the first tile of the other map that
	 * matches it, so loaded image data is reused rather than read again.
	 */
	public final void mergeTilesFrom( final TileMap other )
	{
		if ( other == null )
			return;

		if ( tiles == null )
			return;

		if ( other.tiles == null )
			return;

		final int ourCount = tiles.length;
		final int otherCount = other.tiles.length;

		for ( int i = 0; i < ourCount; ++i )
		{
			final Tile l = tiles[i];
			if ( l == null )
				continue;

			if ( l.getImage() != null )
				continue;

			for ( int j = 0; j < otherCount; ++j )
			{
				final Tile s2 = other.tiles[j];
				if ( s2 == null )
					continue;

				if ( l.matches( s2 ) )
				{
					tiles[i] = s2;
					break;
				}
			}
		}
	}

	/**
	 * Lists the blob keys still needed for imageless tiles: base ids neither cached nor in the
	 * offset table, and variant keys (10000 plus packed id and variant) not cached. The Hashtable
	 * removes duplicates.
	 */
	public final short[] collectTileIds()
	{
		if ( tiles == null )
			return null;

		final int cnt = tiles.length;
		final Hashtable table = new Hashtable();
		for ( int i = 0; i < cnt; ++i )
		{
			final Tile t = tiles[i];
			if ( t == null )
				continue;

			if ( t.getImage() != null )
				continue;

			final int id = t.getId();
			final Integer key = new Integer( id );
			if ( ResourceLoader.blobCache.get( key ) == null && !ResourceLoader.hasOffset( ( short ) id ) )
				table.put( key, key );

			final int variant = t.getVariant();
			if ( variant > 0 )
			{
				final int tid = 10000 + ScreenUtil.packCoords( id, variant );
				final Integer key2 = new Integer( tid );
				if ( ResourceLoader.blobCache.get( key2 ) == null )
					table.put( key2, key2 );
			}
		}

		final short[] ret = new short[table.size()];
		int i = 0;
		for ( Enumeration en = table.elements(); en.hasMoreElements(); ++i )
		{
			ret[i] = ( ( Integer ) en.nextElement() ).shortValue();
		}
		return ret;
	}

	/**
	 * The Battle passed in is cast to Guild, then started and run right after its window is laid
	 * out.
	 */
	public final void startScene( final Battle window )
	{
		if ( window == null )
			return;
		scene = Screen.createWindow( 111 );
		PageBrowser.create( scene ).setEncoder( window );
		scene.createHandler();
		scene.centerRoot();
		MessageBoard.loadLayout( scene, false );
		Screen.updateGridOffsets( true );
		final Guild actor = ( Guild ) window;
		actor.start();
		actor.run();
	}

	/**
	 * Like startScene() but with a different window and slot layout, and the Battle is not
	 * started.
	 */
	public final void startSubScene( final Battle window )
	{
		if ( window == null )
			return;
		scene = Screen.createWindow( 90 );
		PageBrowser.create( scene ).setEncoder( window );
		scene.createHandler();
		scene.centerRoot();
		MessageBoard.loadLayout( scene, false );
		Screen.arrangeSlots( true );
	}

	public final void clearScene()
	{
		scene = null;
	}

	/**
	 * Returns true only when a scene is open, it has a layout, and a widget lies under the tap;
	 * that widget becomes current and activated.
	 */
	public final boolean handleTap( final int x, final int y )
	{
		if ( scene == null )
			return false;

		Painter.markCell( x, y, 0x1 );
		final LayoutGroup layout = scene.getLayout();
		if ( layout == null )
			return false;
		final Widget tile = layout.findTouchTargetAt( x, y );
		if ( tile == null )
			return false;
		scene.setCurrentCell( tile );
		Screen.activateItem( tile );
		scene.notifyHandler( 0 );
		return true;
	}

	static
	{
		Static.regClass( 8 );
		cinitclone();
	}

	/**
	 * Sets the HUD defaults; clears() later sets hudSize to 0, after which paint() uses the
	 * minimap's own size.
	 */
	public static void cinitclone()
	{
		hudX = hudY = -1;
		hudSize = 30;
	}

	/**
	 * Zeroes every shared camera, viewport and HUD static; updateViewport() and updateHud() must
	 * run again before drawing.
	 */
	public static void clears()
	{
		cameraX = 0;
		cameraY = 0;
		lastCameraX = 0;
		lastCameraY = 0;
		drawOffsetY = 0;
		drawOffsetX = 0;
		viewWidth = 0;
		viewHeight = 0;
		halfViewWidth = 0;
		halfViewHeight = 0;
		hudX = 0;
		hudY = 0;
		hudSize = 0;
	}
}

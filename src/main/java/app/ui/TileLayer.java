/*
 * Stores one layer of a tile map as a grid of tile indices and draws it in 24-pixel cells, using
 * the owning map's image, source position and transform tables. readTiles must fill the grid,
 * sized by the map's rows and columns, before drawing has any effect.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Component {
	private byte[][] tiles;

	public TileLayer(final TileMap tileMap) {
		super(2, tileMap);
	}

	public final void drawTiles(final Graphics graphics, final int x, final int y, final int offsetY) {
		if (this.tiles == null) {
			return;
		}
		final ImageHolder[] images;
		if ((images = map.images) == null) {
			return;
		}
		final int startCol = map.startCol;
		final int startRow = map.startRow;
		final int endCol = map.endCol;
		final int endRow = map.endRow;
		// Negative offsets are wrapped into a single 24-pixel tile
		int startX = x;
		if (x < 0) {
			// For example, x -50 gives -2, since Java's remainder keeps the dividend's sign;
			// positive offsets are used unchanged.
			startX = x % 24;
		}
		int startY = y;
		if (y < 0) {
			startY = y % 24;
		}
		int drawY = startY + offsetY;
		for (int row = startRow; row <= endRow; ++row, drawY += 24) {
			int drawX = startX;
			for (int col = startCol; col <= endCol; ++col, drawX += 24) {
				// Masking reads the byte as 0 to 255, so indices above 127 reach the map tables.
				final int tile = this.tiles[row][col] & 0xFF;
				// 255 marks an empty cell
				if (tile >= 0 && tile != 255) {
					final Image image;
					if ((image = images[map.tileImageIds[tile]].getImage()) != null) {
						// Anchor 20 is TOP|LEFT, so drawX and drawY are the cell's top-left
						// corner.
						GameUtil.drawImageRegion(graphics, image, map.tileSrcX[tile], map.tileSrcY[tile], 24, 24, map.tileTransforms[tile], drawX, drawY, 20);
					}
				}
			}
		}
	}

	public final void drawOverlay(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean flag) {
	}

	public final boolean drawTileAt(final Graphics graphics, final int col, final int row, final int x, final int y) {
		// Cells outside the grid, empty cells and tiles whose image is not loaded all return
		// false; true means a tile was drawn.
		if (col < 0 || col >= map.columns || row < 0 || row >= map.rows) {
			return false;
		}
		final int tile = this.tiles[row][col] & 0xFF;
		if (tile >= 0 && tile != 255) {
			final short imageId = map.tileImageIds[tile];
			final Image image;
			if ((image = map.images[imageId].getImage()) != null) {
				GameUtil.drawImageRegion(graphics, image, map.tileSrcX[tile], map.tileSrcY[tile], 24, 24, map.tileTransforms[tile], x, y, 20);
				return true;
			}
			return false;
		}
		else {
			return false;
		}
	}

	public final void readTiles(final DataInputStream dataInputStream) throws IOException {
		// Reads rows times columns bytes row by row, so the map's dimensions must be set first.
		this.tiles = new byte[map.rows][map.columns];
		for (int i = 0; i < map.rows; ++i) {
			for (int j = 0; j < map.columns; ++j) {
				this.tiles[i][j] = dataInputStream.readByte();
			}
		}
	}
}

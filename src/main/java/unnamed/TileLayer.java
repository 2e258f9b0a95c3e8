/*
 * Holds a grid of one-byte tile indices for a TileMap and draws them as 24-pixel squares.
 * readTiles fills the grid row by row from a stream; paint and paintTile map each index through
 * the map's tile tables to an image, source offset and transform, with 255 marking an empty cell.
 * paint draws nothing until readTiles has supplied the grid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Layer {

	public TileLayer(TileMap map) {
		super(2, map);
	}

	public final void paint(Graphics g, int x, int y, int offsetY) {
		if (tileIds == null) return;
		TileCell[] sets;
		if ((sets = map.tiles) == null) return;
		int startX = map.minCol;
		int startY = map.minRow;
		int endX = map.maxCol;
		int endY = map.maxRow;
		// Negative offsets are reduced modulo 24 so drawing starts within one tile of the origin,
		// e.g. x -50 becomes -2.
		if (x < 0) x %= 24;
		if (y < 0) y %= 24;
		y += offsetY;
		int initialX = x;
		int ty = startY;
		while (ty <= endY) {
			x = initialX;
			int tx = startX;
			while (tx <= endX) {
				int tileId;
				// Masking turns the signed byte into 0 to 255, so the test passes for every index
				// but 255.
				if ((tileId = tileIds[ty][tx] & 255) >= 0 && tileId != 255) {
					Image img;
					if ((img = sets[map.tileIds[tileId]].getImage()) != null) {
						GameUtils.drawImageRegion(g, img, map.offsetXs[tileId], map.offsetYs[tileId],
								24, 24, map.tileTypes[tileId], x, y, 20);
					}
				}
				tx++;
				x += 24;
			}
			ty++;
			y += 24;
		}
	}

	public final void paintOverlay(Graphics g, int x, int y, int width, int height, boolean fogEnabled) {
	}

	public final boolean paintTile(Graphics g, int col, int row, int x, int y) {
		// Out-of-range or empty cells return false, telling the caller nothing was drawn.
		if (col >= 0 && col < map.cols && row >= 0 && row < map.rows) {
			int tileId;
			if ((tileId = tileIds[row][col] & 255) >= 0 && tileId != 255) {
				short setId = map.tileIds[tileId];
				Image img;
				if ((img = map.tiles[setId].getImage()) == null) return false;
				GameUtils.drawImageRegion(g, img, map.offsetXs[tileId], map.offsetYs[tileId],
						24, 24, map.tileTypes[tileId], x, y, 20);
				return true;
			}
			return false;
		}
		return false;
	}

	public final void readTiles(DataInputStream in) throws IOException {
		// The map's rows and cols must be set before reading, since they size the grid and count
		// the bytes read.
		tileIds = new byte[map.rows][map.cols];
		for (int y = 0; y < map.rows; y++) {
			for (int x = 0; x < map.cols; x++) {
				tileIds[y][x] = in.readByte();
			}
		}
	}

	private byte[][] tileIds;
}

/*
 * Stores one map layer as a grid of byte tile indices and draws it in 24-pixel cells using the
 * tile data of the shared map. read must fill the grid, sized from the map's height and width,
 * before drawTiles has anything to draw. drawTiles paints the map's visible column and row range,
 * and drawTileAt paints a single cell at a given pixel position.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer
        extends Entity {
    private byte[][] tiles;

    public TileLayer(TileMap tileMap) {
        super(2, tileMap);
    }

    public final void drawTiles(Graphics graphics, int offsetX, int offsetY, int baseY) {
        if (this.tiles == null) {
            return;
        }
        Tile[] tileSet = map.tiles;
        if (tileSet == null) {
            return;
        }
        int firstCol = map.firstCol;
        int firstRow = map.firstRow;
        int lastCol = map.lastCol;
        int lastRow = map.lastRow;
        // A negative scroll is reduced to its part within one tile, so -50 becomes -2;
        // non-negative offsets are used unchanged.
        int colX = offsetX < 0 ? offsetX % 24 : offsetX;
        int rowY = offsetY < 0 ? offsetY % 24 : offsetY;
        int drawY = rowY + baseY;
        int row = firstRow;
        while (row <= lastRow) {
            int drawX = colX;
            int col = firstCol;
            while (col <= lastCol) {
                int tileIndex;
                Image image;
                // 255 marks an empty cell
                if ((tileIndex = this.tiles[row][col] & 255) >= 0 && tileIndex != 255 && (image = tileSet[map.tileIds[tileIndex]].getImage()) != null) {
                    ScreenUtil.drawRegion(graphics, image, map.tileOffsetX[tileIndex], map.tileOffsetY[tileIndex], 24, 24, map.tileFlags[tileIndex], drawX, drawY, 20);
                }
                ++col;
                drawX += 24;
            }
            ++row;
            drawY += 24;
        }
    }

    @Override
    public final void draw(Graphics graphics, int n2, int n3, int n4, int n5, boolean bl2) {
    }

    public final boolean drawTileAt(Graphics graphics, int x, int y, int px, int py) {
        // A cell outside the map returns false without drawing.
        if (x < 0 || x >= map.width || y < 0 || y >= map.height) {
            return false;
        }
        int tileIndex = this.tiles[y][x] & 255;
        if (tileIndex >= 0 && tileIndex != 255) {
            short tileId = map.tileIds[tileIndex];
            Image image;
            if ((image = map.tiles[tileId].getImage()) == null) {
                return false;
            }
            ScreenUtil.drawRegion(graphics, image, map.tileOffsetX[tileIndex], map.tileOffsetY[tileIndex], 24, 24, map.tileFlags[tileIndex], px, py, 20);
            // Returns true only when an image was drawn; an empty cell or a missing image gives
            // false.
            return true;
        }
        return false;
    }

    public final void read(DataInputStream dataInputStream) throws IOException {
        // The stream holds height rows of width bytes each, read row by row.
        this.tiles = new byte[map.height][map.width];
        int row = 0;
        while (row < map.height) {
            int col = 0;
            while (col < map.width) {
                this.tiles[row][col] = dataInputStream.readByte();
                ++col;
            }
            ++row;
        }
    }
}

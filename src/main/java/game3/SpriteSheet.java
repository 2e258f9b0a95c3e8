/*
 * Holds the frame table of one sprite and an image in a Tile, and draws a frame by cutting its
 * region out of that image. Each frame has an id plus a source x, y, width and height byte. load
 * fetches the frame table from ResourceLoader's blob by id, optionally loads the image, then calls
 * readFrames. The lookups return -1 or 0 when the table is empty or an index is out of range, so
 * callers need not check first. For supported ids whose (id - 1) & 3 is nonzero, geometry and
 * pixels come from a lower base id, and the image also takes a palette loaded for the id itself.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    private short spriteId = -1;

    private byte[] frameIds;
    
    private byte[] offsetX;
    
    private byte[] offsetY;
    
    protected byte[] widths;
    
    protected byte[] heights;
    
    protected Tile image;

    protected SpriteSheet(short id) {
        this.spriteId = id;
        // The Tile starts with no image; loadImageData fills it, and recreates it after release.
        this.image = new Tile(id, -1);
    }

    public final int getId() {
        return this.spriteId;
    }

    public final void release() {
        this.image = null;
    }

    protected final boolean isImageMissing() {
        if (this.image == null) {
            return true;
        }
        if (this.image.getImage() == null) {
            return true;
        }
        return false;
    }

    protected final void loadImage(String path, short id) {
        loadImageData(path, id, null);
    }

    protected final void loadImageData(String path, short id, byte[] rawData) {
        Image img;
        if (rawData != null) {
            img = ScreenUtil.createPaletteImage(rawData, null);
        } else {
            if (path == "/common/") {
                // Example: id 12 under /common/ loads /common/12.png, with no palette step.
                String fileName = new StringBuffer().append(path).append(id).append(".png").toString();
                img = ScreenUtil.loadImage(fileName);
            } else {
                // Example: ids 6, 7 and 8 give mod 1, 2 and 3 and all map to base id 5, while id 5
                // gives mod 0 and uses its own data.
                byte mod = (byte) ((id - 1) & 3);
                if (mod > 0 && ResourceLoader.isSupportedId(id)) {
                    byte[] palette = ResourceLoader.loadAniImage(id);
                    short targetId = (short) (id - mod);
                    byte[] rawImgData = ResourceLoader.loadAniSprite(targetId);
                    img = ScreenUtil.createPaletteImage(rawImgData, palette);
                } else {
                    byte[] rawImgData = ResourceLoader.loadAniSprite(id);
                    img = ScreenUtil.createPaletteImage(rawImgData, null);
                }
            }
        }
        if (this.image == null) {
            this.image = new Tile(this.spriteId, -1);
        }
        this.image.setImage(img);
    }

    public static SpriteSheet load(String path, short id, boolean loadImg, byte[] frameData, byte[] imgData) {
        DataInputStream dis = null;
        short targetId = -1;
        SpriteSheet sprite = null;
        try {
            if (frameData == null) {
                targetId = id;
                byte mod = (byte) ((id - 1) & 3);
                if (mod > 0 && ResourceLoader.isSupportedId(id)) {
                    // Same base-id rule as in loadImageData, so a variant shares its base's frame
                    // table.
                    targetId = (short) (id - mod);
                }
                frameData = ResourceLoader.getBlob(ResourceLoader.aniBlobs, ResourceLoader.aniOffsets, targetId);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(frameData);
            dis = new DataInputStream(bais);
            // The sheet keeps the requested id, not the base id, so the id ranges in getFrameY
            // test the variant.
            sprite = new SpriteSheet(id);
            if (loadImg) {
                sprite.loadImageData(path, id, imgData);
            }
            sprite.readFrames(dis);
        } catch (Exception e) {
            // Any exception while reading or loading yields null instead of a partial sheet.
            sprite = null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
        return sprite;
    }

    // reads the per-frame geometry: id, offsets and size
    protected final void readFrames(DataInputStream dis) throws IOException {
        // The count is read unsigned, from 0 to 255; zero leaves every array null.
        short frameCount = MathUtil.unsignedByte(dis.readByte());
        if (frameCount <= 0) {
            return;
        }
        this.frameIds = new byte[frameCount];
        this.offsetX  = new byte[frameCount];
        this.offsetY  = new byte[frameCount];
        this.widths   = new byte[frameCount];
        this.heights  = new byte[frameCount];
        for (int i = 0; i < frameCount; i++) {
            // Five bytes per frame, in this order; a truncated stream throws EOFException to the
            // caller.
            this.frameIds[i] = dis.readByte();
            this.offsetX[i]  = dis.readByte();
            this.offsetY[i]  = dis.readByte();
            this.widths[i]   = dis.readByte();
            this.heights[i]  = dis.readByte();
        }
    }

    // returns a new SpriteSheet instance sharing the same image
    public static SpriteSheet copy(SpriteSheet src) {
        if (src == null) {
            return null;
        }
        SpriteSheet copy = new SpriteSheet(src.spriteId);
        copy.image    = src.image;
        copy.frameIds = src.frameIds;
        copy.offsetX  = src.offsetX;
        copy.offsetY  = src.offsetY;
        copy.widths   = src.widths;
        copy.heights  = src.heights;
        return copy;
    }

    // a sheet with a single frame uses it for every id
    public final byte findFrame(byte actId) {
        if (this.frameIds == null) {
            return -1;
        }
        int count = this.frameIds.length;
        if (count == 1) {
            return 0;
        }
        // Returns the first index whose id matches, or -1 when none does.
        for (int i = 0; i < count; i++) {
            if (this.frameIds[i] == actId) {
                return (byte) i;
            }
        }
        return -1;
    }

    private static boolean isSpecialType(int spriteType) {
        if (spriteType != 5 && spriteType != 6) {
            return false;
        }
        return true;
    }

    public final int getFrameX(int frameIdx, int spriteType) {
        if (this.widths == null) {
            return 0;
        }
        if (frameIdx < 0 || frameIdx >= this.widths.length) {
            return 0;
        }
        // Types 5 and 6 swap the axes: a frame 20 wide and 30 high reports 30 here and 20 from
        // getFrameY.
        if (isSpecialType(spriteType)) {
            return MathUtil.unsignedByte(this.heights[frameIdx]);
        }
        return MathUtil.unsignedByte(this.widths[frameIdx]);
    }

    // returns 0 when spriteId in [8000,10000] or [15000,15999]
    public final int getFrameY(int frameIdx, int spriteType) {
        if (this.spriteId >= 8000 && this.spriteId <= 10000) {
            return 0;
        }
        if (this.spriteId >= 15000 && this.spriteId < 16000) {
            return 0;
        }
        if (this.heights == null) {
            return 0;
        }
        if (frameIdx < 0 || frameIdx >= this.heights.length) {
            return 0;
        }
        if (isSpecialType(spriteType)) {
            return MathUtil.unsignedByte(this.widths[frameIdx]);
        }
        return MathUtil.unsignedByte(this.heights[frameIdx]);
    }

    public final void draw(Graphics g, int frameIdx, int x, int y, boolean isBack, int palA, int palB) {
        if (this.image == null) {
            return;
        }
        if (this.offsetX == null) {
            return;
        }
        if (frameIdx < 0 || frameIdx >= this.offsetX.length) {
            return;
        }
        // Each value is read unsigned, so a frame can start up to 255 pixels into the image and be
        // up to 255 pixels wide or high.
        short frameX = MathUtil.unsignedByte(this.offsetX[frameIdx]);
        short frameY = MathUtil.unsignedByte(this.offsetY[frameIdx]);
        short frameW = MathUtil.unsignedByte(this.widths[frameIdx]);
        short frameH = MathUtil.unsignedByte(this.heights[frameIdx]);
        if (isBack) {
            // For a back view an odd-width frame shifts one pixel left: width 15 moves x by 1,
            // while width 14 leaves it unchanged. palA is also passed through remapIndexToByte.
            x -= frameW & 1;
            palA = ScreenUtil.remapIndexToByte(palA);
        }
        Image img = this.image.getImage();
        ScreenUtil.drawRegion(g, img, frameX, frameY, frameW, frameH, palA, x, y, palB);
    }
}

/*
 * Holds one sprite: an image kept in a TileCell plus per-frame tables of id, source x, source y,
 * width and height. load fetches the animation bytes, can load the image, then reads the frame
 * tables. draw uses those tables to copy one region of the image to the screen. Ids whose (id - 1)
 * & 3 is not zero and that ResourceLoader accepts reuse the data of the base id below them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteData {
    private short id = -1;
    protected TileCell frame;
    private byte[] frameIds;
    private byte[] srcX;
    private byte[] srcY;
    protected byte[] width;
    protected byte[] height;

    protected SpriteData(short id) {
        this.id = id;
        this.frame = new TileCell(id, -1);
    }

    public final int getId() {
        return this.id;
    }

    public final void clearFrame() {
        this.frame = null;
    }

    protected final boolean hasNoFrame() {
        if (this.frame == null) {
            return true;
        }
        if (this.frame.getImage() == null) {
            return true;
        }
        return false;
    }

    protected final void loadImage(String directory, short spriteId) {
        this.loadImageData(directory, spriteId, null);
    }

    protected final void loadImageData(String directory, short spriteId, byte[] paletteData) {
        Image image = null;
        if (paletteData != null) {
            image = GameUtils.loadImageWithPalette(paletteData, null);
        } else if (directory == "/common/") {
            image = GameUtils.loadImage(new StringBuffer().append(directory).append(spriteId).append(".png").toString());
        } else {
            int variant;
            // Subtraction binds before &, so variant is (spriteId - 1) & 3: id 6 gives 1 and base
            // 5, id 8 gives 3 and base 5, and id 5 gives 0 and loads directly.
            if ((variant = spriteId - 1 & 3) > 0 && ResourceLoader.isValidSpriteId(spriteId)) {
                // A variant combines the base id's animation data with its own bytes from
                // loadAniImage.
                byte[] animFrame = ResourceLoader.loadAniImage(spriteId);
                byte[] data = ResourceLoader.loadAnimation((int) (spriteId - variant));
                image = GameUtils.loadImageWithPalette(data, animFrame);
            } else {
                byte[] data = ResourceLoader.loadAnimation(spriteId);
                image = GameUtils.loadImageWithPalette(data, null);
            }
        }
        // A frame removed by clearFrame is created again, so the image always has a holder.
        if (this.frame == null) {
            this.frame = new TileCell(this.id, -1);
        }
        this.frame.setImage(image);
    }

    public static SpriteData load(String directory, short spriteId, boolean loadImage, byte[] animData, byte[] imgData) {
        DataInputStream dis = null;
        try {
            if (animData == null) {
                int baseId = spriteId;
                int variant;
                if ((variant = spriteId - 1 & 3) > 0 && ResourceLoader.isValidSpriteId(spriteId)) {
                    baseId -= variant;
                }
                // When the caller passes no bytes, the entry is looked up in the effect packs by
                // the base id.
                animData = ResourceLoader.findPackEntry(ResourceLoader.effectPacks, ResourceLoader.effectIndex, baseId);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(animData);
            dis = new DataInputStream(bais);
            SpriteData sprite = new SpriteData(spriteId);
            // The image is loaded before the frame tables are read, and an exception in either
            // step returns null. A missing pack entry also returns null, because
            // ByteArrayInputStream rejects a null array.
            if (loadImage) {
                sprite.loadImageData(directory, spriteId, imgData);
            }
            sprite.readFrames(dis);
            return sprite;
        } catch (Exception e) {
            return null;
        } finally {
            MathUtil.closeQuietly(dis);
        }
    }

    protected final void readFrames(DataInputStream is) throws IOException {
        short frameCount;
        // The count is an unsigned byte from 0 to 255; zero leaves every table null, so indexOf
        // returns -1, the size getters return 0 and draw does nothing.
        if ((frameCount = MathUtil.unsignedByte(is.readByte())) <= 0) {
            return;
        }
        this.frameIds = new byte[frameCount];
        this.srcX = new byte[frameCount];
        this.srcY = new byte[frameCount];
        this.width = new byte[frameCount];
        this.height = new byte[frameCount];
        // Each frame takes five bytes in the order id, x, y, width, height.
        for (int i = 0; i < frameCount; ++i) {
            this.frameIds[i] = is.readByte();
            this.srcX[i] = is.readByte();
            this.srcY[i] = is.readByte();
            this.width[i] = is.readByte();
            this.height[i] = is.readByte();
        }
    }

    public static SpriteData copy(SpriteData src) {
        if (src == null) {
            return null;
        }
        // The copy shares the source's TileCell and table arrays, so edits to those arrays or to
        // the frame image show in both.
        SpriteData target = new SpriteData(src.id);
        SpriteData dst = target;
        dst.frame = src.frame;
        dst.frameIds = src.frameIds;
        dst.srcX = src.srcX;
        dst.srcY = src.srcY;
        dst.width = src.width;
        dst.height = src.height;
        return target;
    }

    public final byte indexOf(byte id) {
        if (this.frameIds == null) {
            return -1;
        }
        int count;
        // With a single frame, index 0 is returned whatever id is asked for; the search below
        // stops at 127 so the index fits in a byte.
        if ((count = this.frameIds.length) == 1) {
            return 0;
        }
        for (int i = 0; i < count && i <= Byte.MAX_VALUE; ++i) {
            if (this.frameIds[i] != id) continue;
            return (byte) i;
        }
        return -1;
    }

    private static boolean isSpecialType(int direction) {
        return direction == 5 || direction == 6;
    }

    public final int getWidthAt(int index, int direction) {
        if (this.width == null || index < 0 || index >= this.width.length) {
            return 0;
        }
        // Directions 5 and 6 report height as width, and getHeightAt does the reverse.
        if (isSpecialType(direction)) {
            return MathUtil.unsignedByte(this.height[index]);
        }
        return MathUtil.unsignedByte(this.width[index]);
    }

    public final int getHeightAt(int index, int direction) {
        // Ids 8000 to 10000 inclusive and 15000 to 15999 always report a height of 0.
        if (this.id >= 8000 && this.id <= 10000) {
            return 0;
        }
        if (this.id >= 15000 && this.id < 16000) {
            return 0;
        }
        if (this.height == null || index < 0 || index >= this.height.length) {
            return 0;
        }
        if (isSpecialType(direction)) {
            return MathUtil.unsignedByte(this.width[index]);
        }
        return MathUtil.unsignedByte(this.height[index]);
    }

    public final void draw(Graphics g, int frameIndex, int x, int y, boolean flipped, int orientation, int alignment) {
        short srcY;
        if (this.frame == null) {
            return;
        }
        if (this.srcX == null || frameIndex < 0 || frameIndex >= this.srcX.length) {
            return;
        }
        // Table bytes are read unsigned, so a stored -1 means 255.
        short srcX = MathUtil.unsignedByte(this.srcX[frameIndex]);
        srcY = MathUtil.unsignedByte(this.srcY[frameIndex]);
        short w = MathUtil.unsignedByte(this.width[frameIndex]);
        short h = MathUtil.unsignedByte(this.height[frameIndex]);
        if (flipped) {
            // An odd width shifts a flipped frame one pixel left: width 15 moves x by 1 while
            // width 16 does not. The orientation is mirrored as well.
            x -= w & 1;
            orientation = GameUtils.mirrorIndex(orientation);
        }
        GameUtils.drawImageRegion(g, this.frame.getImage(), srcX, srcY, w, h, orientation, x, y, alignment);
    }
}

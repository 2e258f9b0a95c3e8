/*
 * Loads a sprite sheet image plus per-frame rectangles and draws single frames from it. load takes
 * frame bytes from ResourceTable unless they are given, creates the sprite, optionally loads its
 * image through loadImage, and parses the frame table with readFrames. Ids that are variants reuse
 * the frame data and base image of an earlier id and take extra data from loadAni. getWidth,
 * getHeight and draw read the parsed arrays and return 0 or draw nothing for frames out of range.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
   private short spriteId;
   protected ImageHolder image;
   /**
    * One key byte per frame, searched by findIndex.
    */
   private byte[] palette;
   private byte[] offsetsX;
   private byte[] offsetsY;
   protected byte[] widths;
   protected byte[] heights;

   protected Sprite(short spriteId) {
      this.spriteId = -1;
      this.spriteId = spriteId;
      this.image = new ImageHolder(spriteId, -1);
   }

   public final int getSpriteId() {
      return this.spriteId;
   }

   public final void clearImage() {
      this.image = null;
   }

   /**
    * True when no holder exists or the holder has no image yet.
    */
   protected final boolean isEmpty() {
      return this.image == null?true:(this.image.getImage() == null?true:false);
   }

   protected final void loadDefault(String path, short id) {
      this.loadImage(path, id, (byte[])null);
   }

   protected final void loadImage(String path, short id, byte[] imageData) {
      Image loaded;
      if(imageData != null) {
         loaded = GameUtil.loadPngWithPalette(imageData, (byte[])null);
      } else if(path == "/common/") {
         loaded = GameUtil.loadImage(new StringBuffer().append(path).append(id).append(".png").toString());
      } else {
         int variant;
         // variants share the base image and differ only by palette
         if((variant = id - 1 & 3) > 0 && ResourceTable.isInRange(id)) {
            byte[] paletteData = ResourceTable.loadAni(id);
            byte[] baseData = ResourceTable.loadAnimation(id - variant);
            loaded = GameUtil.loadPngWithPalette(baseData, paletteData);
         } else {
            loaded = GameUtil.loadPngWithPalette(ResourceTable.loadAnimation(id), (byte[])null);
         }
      }

      // clearImage may have dropped the holder, so a new one is made before the image is stored.
      if(this.image == null) {
         this.image = new ImageHolder(id, -1);
      }

      this.image.setImage(loaded);
   }

   public static Sprite load(String path, short id, boolean withImage, byte[] frameData, byte[] imageData) {
      DataInputStream in = null;

      try {
         if(frameData == null) {
            int frameId = id;
            int variant;
            // Variants read the frame table of their base id, the same mapping loadImage uses.
            if((variant = id - 1 & 3) > 0 && ResourceTable.isInRange(id)) {
               frameId = id - variant;
            }

            frameData = ResourceTable.lookupFrame(ResourceTable.aniFrames, ResourceTable.aniIndex, frameId);
         }

         ByteArrayInputStream bytesIn = new ByteArrayInputStream(frameData);
         in = new DataInputStream(bytesIn);
         Sprite sprite = new Sprite(id);
         if(withImage) {
            sprite.loadImage(path, id, imageData);
         }

         sprite.readFrames(in);
         return sprite;
      } catch (Exception e) {
         return null;
      } finally {
         Util.closeQuietly(in);
      }
   }

   protected final void readFrames(DataInputStream in) throws IOException {
      short count;
      // The frame count is an unsigned byte, 0 to 255, and zero leaves all arrays null; each frame
      // takes five bytes in the order key, x, y, width, height.
      if((count = Util.toUnsigned(in.readByte())) <= 0) {
         ;
      } else {
         this.palette = new byte[count];
         this.offsetsX = new byte[count];
         this.offsetsY = new byte[count];
         this.widths = new byte[count];
         this.heights = new byte[count];

         for(int i = 0; i < count; ++i) {
            this.palette[i] = in.readByte();
            this.offsetsX[i] = in.readByte();
            this.offsetsY[i] = in.readByte();
            this.widths[i] = in.readByte();
            this.heights[i] = in.readByte();
         }

      }
   }

   public static Sprite copy(Sprite source) {
      if(source == null) {
         return null;
      } else {
         // The copy shares the image holder and all frame arrays with the source, so changes
         // through one show in the other.
         Sprite copy = new Sprite(source.spriteId);
         copy.image = source.image;
         copy.palette = source.palette;
         copy.offsetsX = source.offsetsX;
         copy.offsetsY = source.offsetsY;
         copy.widths = source.widths;
         copy.heights = source.heights;
         return copy;
      }
   }

   public final byte findIndex(byte key) {
      if(this.palette == null) {
         return -1;
      } else {
         int length;
         // A sprite with a single frame returns 0 for any key; otherwise the first matching frame
         // is returned, or -1 when none matches.
         if((length = this.palette.length) == 1) {
            return 0;
         } else {
            for(int i = 0; i < length; ++i) {
               if(this.palette[i] == key) {
                  return (byte)i;
               }
            }

            return -1;
         }
      }
   }

   private static boolean isSpecialMode(int mode) {
      // Modes 5 and 6 make getWidth and getHeight report the two sizes swapped.
      return mode == 5 || mode == 6;
   }

   public final int getWidth(int frame, int mode) {
      if(this.widths != null && frame >= 0 && frame < this.widths.length) {
         return isSpecialMode(mode)?Util.toUnsigned(this.heights[frame]):Util.toUnsigned(this.widths[frame]);
      } else {
         return 0;
      }
   }

   public final int getHeight(int frame, int mode) {
      // Ids 8000 to 10000 and 15000 to 15999 report a height of 0 for every frame.
      if(this.spriteId >= 8000 && this.spriteId <= 10000) {
         return 0;
      } else if(this.spriteId >= 15000 && this.spriteId < 16000) {
         return 0;
      } else if(this.heights != null && frame >= 0 && frame < this.heights.length) {
         return isSpecialMode(mode)?Util.toUnsigned(this.widths[frame]):Util.toUnsigned(this.heights[frame]);
      } else {
         return 0;
      }
   }

   public final void draw(Graphics g, int frame, int x, int y, boolean flipped, int transform, int anchor) {
      if(this.image == null) {
         ;
      } else {
         if(this.offsetsX != null && frame >= 0 && frame < this.offsetsX.length) {
            short srcX = Util.toUnsigned(this.offsetsX[frame]);
            short srcY = Util.toUnsigned(this.offsetsY[frame]);
            short width = Util.toUnsigned(this.widths[frame]);
            short height = Util.toUnsigned(this.heights[frame]);
            // When flipped, odd widths shift x left one pixel (width 7 moves x by 1, width 8 by 0)
            // and the transform is mirrored.
            if(flipped) {
               x -= width & 1;
               transform = GameUtil.mirrorDirection(transform);
            }

            GameUtil.drawImageRegion(g, this.image.getImage(), srcX, srcY, width, height, transform, x, y, anchor);
         }

      }
   }
}

package game3;

import javax.microedition.lcdui.Image;

/**
 * One image of the map's tile set (or of a sprite sheet): the image id, its colour variant (0 or
 * less for none) and the image once its data has been loaded.
 */
public final class Tile
{
   private short id;
   private byte variant;
   private Image image;

   public Tile(int id, int variant)
   {
      // The id is kept as a short and the variant as a byte. Larger values wrap, for example a
      // variant of 200 is stored as -56, which counts as none.
      this.id = (short) id;
      this.variant = (byte) variant;
   }

   public final int getId()
   {
      return this.id;
   }

   public final int getVariant()
   {
      return this.variant;
   }

   /** Null until the image data has been set. */
   public final Image getImage()
   {
      return this.image;
   }

   public final void setImage(Image image)
   {
      this.image = image;
   }

   /**
    * Builds the image from its PNG data; palette, when given, replaces the palette of the PNG (the
    * colour variant). Missing data leaves the image unset, so it is asked for again later.
    */
   public final void setData(byte[] data, byte[] palette)
   {
      if(data == null)
         return;
      this.image = ScreenUtil.createPaletteImage(data, palette);
   }

   /** True when other shows the same image: the same id and the same variant. */
   public final boolean matches(Tile other)
   {
      // The narrowed values are compared, so two tiles built from values that wrap alike match.
      return other != null && other.id == this.id && other.variant == this.variant;
   }
}

package game3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One layer of a map (TileMap.entities): kind 2 is the tile layer, 3 the image layer, 4 the
 * player layer. Each layer reads its own part of the map data and draws itself.
 */
public abstract class Entity
{
   /** The layer kind given by the map data. */
   protected byte kind;
   /** The map the layer belongs to. */
   protected TileMap map;

   /**
    * The kind is narrowed to a byte. Layer kinds 2 to 4 fit, but a value over 127 would wrap
    * negative.
    */
   protected Entity(int kind, TileMap map)
   {
      this.kind = (byte) kind;
      this.map = map;
   }

   /** Reads the layer's data, which follows its kind byte in the map stream. */
   public abstract void read(DataInputStream in) throws IOException;

   /**
    * Draws the layer with the camera offset (offsetX, offsetY) into a view of viewWidth by
    * viewHeight pixels.
    */
   public abstract void draw(Graphics g, int offsetX, int offsetY, int viewWidth, int viewHeight, boolean shadows);
}

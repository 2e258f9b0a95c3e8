package game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player layer of a map (entity kind 4): the animated decorations placed on the map, drawn
 * every frame together with the units that walk on it and the map's objects, back to front by
 * their y position.
 */
public final class Player3 extends Entity {
    /** Sprite ids of the decorations; ResourceCache sets an entry to -1 once its sprite is loaded. */
    public short[] ids;
    /** The loaded sprites, parallel to ids; null until ResourceCache loads them. */
    public Sprite[] sprites;
    /**
     * Parallel to ids: entry i is drawn at (posX[i], posY[i]) in map pixels.
     */
    private short[] posX;
    private short[] posY;

    public Player3(TileMap map) {
        super(4, map);
    }

    /** A count, then for each decoration its sprite id and its pixel position. */
    public final void read(DataInputStream in) throws IOException {
        // The count is a signed short, and all four arrays are sized from it, so they always have
        // the same length.
        short count = in.readShort();
        this.ids = new short[count];
        this.sprites = new Sprite[count];
        this.posX = new short[count];
        this.posY = new short[count];
        // Each entry is three shorts in a fixed order: sprite id, then x, then y.
        for (int i = 0; i < count; i++) {
            this.ids[i] = in.readShort();
            this.posX[i] = in.readShort();
            this.posY[i] = in.readShort();
        }
    }

    /**
     * Draws the decorations and the map units in one pass ordered by y, so that whatever stands
     * lower on the screen covers what stands behind it.
     */
    public final void draw(Graphics g, int offsetX, int offsetY, int viewWidth, int viewHeight, boolean shadows) {
        // order and keys are parallel lists: keys holds each drawable's y as an Integer,
        // ascending.
        Vector order = new Vector();
        Vector keys = new Vector();
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                Sprite s = this.sprites[i];
                if (s == null) {
                    continue;
                }
                // The position is set before the sprite is queued, so the view test below reads
                // this decoration's place.
                s.setPosition(this.posX[i], this.posY[i]);
                insert(order, keys, s, this.posY[i]);
            }
        }
        Hashtable units = ActionDispatcher2.cache;
        if (units != null) {
            for (Enumeration e = units.elements(); e.hasMoreElements();) {
                MapObject m = (MapObject) e.nextElement();
                if (m != null && m.getSprite() != null) {
                    // A unit with no sprite is not drawn, but its children are still queued by the
                    // next line.
                    insert(order, keys, m, m.getPixelY());
                }
                insertChildren(order, keys, m);
            }
        }
        // the map's objects: its NPCs and monster groups (an unavailable one's sprite is hidden)
        Quest2[] objects = ActionDispatcher2.getObjects();
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] != null && objects[i].getSprite() != null) {
                insert(order, keys, objects[i], objects[i].getPixelY());
            }
        }
        MapObject player = ActionDispatcher2.player;
        // A player who is already among the units was queued above and is not queued twice.
        if (player != null && player.getSprite() != null && (units == null || !units.contains(player))) {
            insert(order, keys, player, player.getPixelY());
        }
        // With no player this queues nothing, because insertChildren returns at once for a null
        // owner.
        insertChildren(order, keys, player);
        for (int i = 0; i < order.size(); i++) {
            Object o = order.elementAt(i);
            Sprite s;
            int x = offsetX;
            int y = offsetY;
            if (o instanceof MapObject) {
                // a unit's sprite keeps no map position of its own: the portraits that copy it
                // (the NPC's in his talk window) draw it where they stand
                MapObject m = (MapObject) o;
                s = m.getSprite();
                // This makes x + s.posX equal offsetX + the unit's pixel x. For example, offset
                // -40, pixel x 100 and sprite posX 30 give x = 30, and the view test then sees 60.
                x += m.getPixelX() - s.posX;
                y += m.getPixelY() - s.posY;
            } else {
                s = (Sprite) o;
            }
            // Anything more than a tile outside the view is skipped.
            if (x + s.posX < -48 || y + s.posY < -48 || x + s.posX > viewWidth + 48 || y + s.posY > viewHeight + 96) {
                continue;
            }
            // Only a sprite that is drawn is updated, so an off-screen animation does not advance.
            s.update();
            s.draw(g, x, y);
        }
    }

    /** The mercenaries that walk with a unit (its children: readRoom, the push 15509). */
    private static void insertChildren(Vector order, Vector keys, MapObject owner) {
        MapObject[] children = owner == null ? null : owner.getChildren();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i] != null && children[i].getSprite() != null) {
                insert(order, keys, children[i], children[i].getPixelY());
            }
        }
    }

    /**
     * Inserts after the last key that is not greater than y, so equal ys keep their queue order:
     * decorations, then units, objects and the player. Keys [10,20,20,30] with y 20 put the new
     * entry at index 3.
     */
    private static void insert(Vector order, Vector keys, Object o, int y) {
        int i = keys.size();
        while (i > 0 && ((Integer) keys.elementAt(i - 1)).intValue() > y) {
            i--;
        }
        order.insertElementAt(o, i);
        keys.insertElementAt(new Integer(y), i);
    }
}

package game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player layer of a map (entity kind 4): the animated decorations placed on the map, drawn
 * every frame together with the units that walk on it, back to front by their y position.
 */
public final class Player3 extends Entity {
    /** Sprite ids of the decorations; ResourceCache sets an entry to -1 once its sprite is loaded. */
    public short[] ids;
    /** The loaded sprites, parallel to ids; null until ResourceCache loads them. */
    public Sprite[] sprites;
    private short[] posX;
    private short[] posY;

    public Player3(TileMap map) {
        super(4, map);
    }

    /** A count, then for each decoration its sprite id and its pixel position. */
    public final void read(DataInputStream in) throws IOException {
        short count = in.readShort();
        this.ids = new short[count];
        this.sprites = new Sprite[count];
        this.posX = new short[count];
        this.posY = new short[count];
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
        Vector order = new Vector();
        Vector keys = new Vector();
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                Sprite s = this.sprites[i];
                if (s == null) {
                    continue;
                }
                s.setPosition(this.posX[i], this.posY[i]);
                insert(order, keys, s, this.posY[i]);
            }
        }
        Hashtable units = ActionDispatcher2.cache;
        if (units != null) {
            for (Enumeration e = units.elements(); e.hasMoreElements();) {
                MapObject m = (MapObject) e.nextElement();
                if (m != null && m.getSprite() != null) {
                    insert(order, keys, m, m.getPixelY());
                }
            }
        }
        MapObject player = ActionDispatcher2.player;
        if (player != null && player.getSprite() != null && (units == null || !units.contains(player))) {
            insert(order, keys, player, player.getPixelY());
        }
        for (int i = 0; i < order.size(); i++) {
            Object o = order.elementAt(i);
            Sprite s;
            // A unit is drawn at its place on the map without moving its sprite, which a battle
            // places on its own field (BattleView) while the map is drawn behind it.
            int dx = offsetX;
            int dy = offsetY;
            if (o instanceof MapObject) {
                MapObject m = (MapObject) o;
                s = m.getSprite();
                dx += m.getPixelX() - s.posX;
                dy += m.getPixelY() - s.posY;
            } else {
                s = (Sprite) o;
            }
            int x = s.posX + dx;
            int y = s.posY + dy;
            // Anything more than a tile outside the view is skipped.
            if (x < -48 || y < -48 || x > viewWidth + 48 || y > viewHeight + 96) {
                continue;
            }
            s.update();
            s.draw(g, dx, dy);
        }
    }

    private static void insert(Vector order, Vector keys, Object o, int y) {
        int i = keys.size();
        while (i > 0 && ((Integer) keys.elementAt(i - 1)).intValue() > y) {
            i--;
        }
        order.insertElementAt(o, i);
        keys.insertElementAt(new Integer(y), i);
    }
}

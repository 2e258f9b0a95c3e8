package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen-wide particle effect layer.
 *
 * <p>All state is static: {@link #setMode(byte)} selects an effect and
 * {@link #renderAll(Graphics)} steps, draws and spawns the particles each frame.
 *
 * <p>Spawn positions come from a 4x4 grid over the screen width and the top
 * {@code halfHeight + halfHeight / 2 + 30} pixels.
 */
public final class Projectile {

    /** Frames to wait before the effect starts. */
    private static short spawnTimer;
    /** Frames the effect lasts once it has started. */
    private static short lifeTimer;
    /** Active effect id; 0 when idle. */
    private static byte mode;
    /** Effect variant (3, 4, 5 or 7), 0 for none. */
    private static byte level;

    // ---- effect ids passed to setMode(...), also used as particle kinds and variants
    /** No effect. */
    static final byte MODE_CLEARED = 0;
    /** Falling cross-shaped particles (particle kind 1). */
    static final byte MODE_TARGET = 1;
    /** Falling streaks with a splash on landing (particle kind 2). */
    static final byte MODE_ARCS = 2;
    /** Streak variant 3. */
    static final byte MODE_FLAME = 3;
    /** Streak variant 4. */
    static final byte MODE_ONE_ARROW = 4;
    /** Streak variant 5. */
    static final byte MODE_GLOBE = 5;
    /** Drifting sprites from /common/flow.png (particle kind 6). */
    static final byte MODE_COINS = 6;
    /** Falling particle variant 7, drawn as coloured squares. */
    static final byte MODE_DROP_ARROW = 7;

    /** Particle kind. */
    private byte kind;
    /** X position in map coordinates. */
    private short x;
    /** Y position in map coordinates. */
    private short y;
    /** Extra fall distance added to the landing line. */
    private short span;
    /** Horizontal step per tick. */
    private byte dx;
    /** Vertical step per tick. */
    private byte dy;
    /** Y at which the particle lands. */
    private short limitY;
    /** Animation frame; -1 while a streak is falling. */
    private byte frame = -1;
    /** Reset with the other state; not read here. */
    private static byte flagA;
    /** Reset with the other state; not read here. */
    private static byte flagB;
    /** Frames until the next sprite may spawn in mode MODE_COINS. */
    private static short spawnCooldown;

    /** Height of the spawn area. */
    private static int fieldHeight;
    /** Pixel height of one grid row in the 4x4 spawn field. */
    private static int cellHeight;
    /** Pixel width of one grid column in the 4x4 spawn field. */
    private static int cellWidth;
    /** Next cell in the 4x4 spawn field — loops 0..15. */
    private static byte spawnIndex;
    /** Splash ellipse widths per frame. */
    private static byte[] arcWidths;
    /** Splash ellipse heights per frame. */
    private static byte[] arcHeights;
    /** Sprite strip for MODE_COINS, one 6 pixel high row per frame. */
    private static Image flowImage;

    /** All live particles. */
    private static Vector projectiles;
    /** Extra particles in the top grid row, at most one per column. */
    private static Projectile[] anchors;

    static {
        // Registers the class under id 46 before the defaults are set, so the registration always
        // runs first when the class loads.
        Static.regClass(46);
        cinitclone();
    }

    private Projectile(byte kind, short x, short y, byte dx, byte dy, short span) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.span = span;
        // Span is kept non-negative so the landing line is never above the spawn point. Callers
        // pass the spawn screen Y, which can be negative for the top grid row.
        if (this.span < 0) {
            this.span = (short) (-this.span);
        }
        computeLimit();
        this.dx = dx;
        this.dy = dy;
    }

    /** Recompute {@link #limitY} from the current position and span. */
    private void computeLimit() {
        // The landing line sits a quarter of the half height below the spawn point plus span. With
        // y 50, span 20 and halfHeight 160 it gives 50 + 20 + 40 = 110.
        this.limitY = (short) (this.y + this.span + (GameCanvas.halfHeight >> 2));
    }

    /**
     * Step the particle's physics.
     *
     * @return true once the particle should be removed
     */
    private boolean step() {
        int sx, sy;
        boolean dead = false;
        switch (kind) {
            case MODE_TARGET:
            case MODE_COINS: {
                // straight-line fall toward the ground
                x += dx;
                y += dy;
                // Ticks before the out-of-screen test, so a particle that reaches its landing line
                // is removed even while still on screen.
                if (y >= limitY) {
                    dead = true;
                } else {
                    // Position is in map coordinates, so the camera offset is added to test
                    // against the screen edges.
                    sx = x + TileMap.cameraX;
                    sy = y + TileMap.cameraY;
                    if (sy >= GameCanvas.height
                            || sx < 0
                            || sx >= GameCanvas.width) {
                        dead = true;
                    }
                }
                break;
            }
            case MODE_ARCS: {
                // after landing, plays the splash frames and then falls again
                sx = x + TileMap.cameraX;
                sy = y + TileMap.cameraY;
                if (sy >= GameCanvas.height) {
                    dead = true;
                } else if (level == MODE_GLOBE) {
                    if (sx < -10 || y >= limitY) {
                        dead = true;
                    } else {
                        x -= dx;
                        y += dy;
                        // Caps the sideways step, because dx is a byte. From 3, adding 2 per tick
                        // stops at 101 instead of wrapping past 127.
                        if (dx < 100) {
                            dx += 2;
                        }
                        dy -= 2;
                        // Keeps the fall step at least 1, so the particle still reaches limitY and
                        // is removed.
                        if (dy <= 0) {
                            dy = 1;
                        }
                    }
                } else if (sx < -10 || sx >= GameCanvas.width + 10) {
                    dead = true;
                } else {
                    // A frame of -1 means the streak is still falling. While the splash plays the
                    // particle stays in place.
                    if (frame < 0) {
                        x -= 2;
                        y += dy;
                    }
                    if (y >= limitY) {
                        // Splash frames to play before falling again. Variant 3 plays 2 frames,
                        // the others 4, which stays within the 4 entries of arcWidths.
                        int framesPerTile = 4;
                        if (level == MODE_FLAME) {
                            framesPerTile = 2;
                        }
                        frame++;
                        if (frame >= framesPerTile) {
                            // Resets to falling. computeLimit sets a new landing line below the
                            // current y, so the streak lands again further down.
                            frame = -1;
                            computeLimit();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return dead;
    }

    private void draw(Graphics g) {
        int sx = x + TileMap.cameraX;
        int sy = y + TileMap.cameraY;
        switch (kind) {
            case MODE_TARGET: {
                if (level == MODE_DROP_ARROW) {
                    // colour picked by frame
                    g.setColor(0xFCFFA6);
                    switch (frame) {
                        case 0: g.setColor(0x7B6DFF); break;
                        case 1: g.setColor(0xFFB2E1); break;
                        case 2: g.setColor(0x8DFF48); break;
                    }
                    g.fillRect(sx, sy, 4, 4);
                } else {
                    g.setColor(0xFF00FF);
                    g.fillRect(sx - 1, sy - 1, 4, 4);
                    g.fillRect(sx, sy - 2, 2, 6);
                    g.fillRect(sx - 2, sy, 6, 2);
                }
                break;
            }
            case MODE_ARCS: {
                int prev = frame;
                g.setColor(0xFFFFFF);
                // Variant 5 is a 2x2 dot whose colour alternates with the frame parity set in
                // createArc.
                if (level == MODE_GLOBE) {
                    if ((frame & 1) != 0) {
                        g.setColor(0xFFFBAC);
                    } else {
                        g.setColor(0xECB432);
                    }
                    g.fillRect(sx, sy, 2, 2);
                    break;
                }
                int ex = sx - 2;
                // The streak tail is offset down by the horizontal speed dx (10 to 15 for non-5
                // variants), so faster streaks look longer.
                int ey = sy + dx;
                if (prev >= 0) {
                    // landed: draw the splash for this frame
                    int w = 18, h = 18;
                    // Frames past the table fall back to an 18x18 splash. The tables hold 4
                    // entries, one per frame.
                    if (prev < arcWidths.length) {
                        w = arcWidths[prev];
                        h = arcHeights[prev];
                    }
                    int hw = w >> 1, hh = h >> 1;
                    int x0 = ex - hw, y0 = ey - hh;
                    if (level == MODE_FLAME) {
                        g.setColor(0xCF5A1F);
                        g.fillRect(ex - 1, ey - 2, 3, 3);
                        g.setColor(0xF9E591);
                        g.fillRect(ex + 3, ey - 4, 3, 3);
                    } else if (level == MODE_ONE_ARROW) {
                        g.setColor(0x0A2351);
                        g.fillRect(ex - 1, ey - 2, 3, 3);
                        g.setColor(0x497580);
                        g.fillRect(ex + 3, ey - 4, 3, 3);
                    } else {
                        g.drawArc(x0, y0, w, h, 0, 360);
                    }
                } else if (level == MODE_FLAME) {
                    // three stepped segments, each in its own colour
                    int total = (ey - sy) / 3 + 1;
                    int px = sx, py = sy;
                    for (int seg = 0; seg < 3; seg++) {
                        int nx = px - 1;
                        int ny = py + total;
                        if (seg == 0) {
                            g.setColor(0xEC660E);
                        } else if (seg == 1) {
                            g.setColor(0xFAAB14);
                        } else {
                            g.setColor(0xF9E48F);
                        }
                        // Each segment is drawn twice, one pixel apart, to make it 2 pixels wide.
                        for (int t = 0; t < 2; t++) {
                            g.drawLine(px + t, py, nx + t, ny);
                        }
                        px = nx;
                        py = ny;
                    }
                } else if (level == MODE_ONE_ARROW) {
                    // two-coloured streak
                    g.setColor(0x16283F);
                    g.drawLine(sx, sy, ex, ey);
                    g.setColor(0x2F61AD);
                    g.drawLine(sx + 1, sy, ex + 1, ey);
                } else {
                    g.drawLine(sx, sy, ex, ey);
                }
                break;
            }
            case MODE_COINS: {
                if (flowImage != null) {
                    // one 6 pixel high row of the strip per frame
                    ScreenUtil.drawRegion(g, flowImage, 0, frame * 6, flowImage.getWidth(), 6,
                            ScreenUtil.remapByte((byte) 0), sx, sy, 20);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Spawn new particles for the current mode. */
    private static void spawn() {
        switch (mode) {
            case MODE_TARGET:
            case MODE_ARCS: {
                // Tops the list back up to 40 in a single frame. Each new particle takes the next
                // of the 16 grid cells in turn.
                if (projectiles.size() < 40) {
                    int need = 40 - projectiles.size();
                    Projectile p = null;
                    int i = 0;
                    while (i < need) {
                        int row = spawnIndex / 4;
                        int col = spawnIndex % 4;
                        if (mode == MODE_ARCS) {
                            p = createArc(row, col);
                        } else {
                            p = createTarget(row, col);
                        }
                        projectiles.addElement(p);
                        i++;
                        spawnIndex++;
                        // spawnIndex is a byte and wraps to 0 after cell 15, so row is always 0 to
                        // 3.
                        if (spawnIndex >= 16) {
                            spawnIndex = 0;
                        }
                        // Every particle in row 2 also builds a row-0 particle for its column. The
                        // extra particle is kept only when that column's slot is free, so there is
                        // at most one per column.
                        if (row == 2) {
                            Projectile anchor;
                            if (mode == MODE_ARCS) {
                                anchor = createArc(0, col);
                            } else {
                                anchor = createTarget(0, col);
                            }
                            if (anchors[col] == null) {
                                anchors[col] = anchor;
                            }
                        }
                    }
                }
                break;
            }
            case MODE_COINS: {
                // The cooldown counts down every frame, even when the list is full, so a new
                // sprite appears as soon as there is room.
                spawnCooldown--;
                if (projectiles.size() < 15 && spawnCooldown < 0) {
                    short sx = (short) MathUtil.randomRange(0, GameCanvas.width);
                    short sy = (short) MathUtil.randomRange(0, GameCanvas.halfHeight);
                    byte dir = (byte) MathUtil.randomRange(-1, 1);
                    Projectile p = new Projectile(MODE_COINS, (short) (sx - TileMap.cameraX),
                            (short) (sy - TileMap.cameraY), dir, (byte) 2, sy);
                    p.frame = (byte) MathUtil.randomRange(0, 2);
                    projectiles.addElement(p);
                    // Waits 3 to 8 frames before the next sprite. The cast to byte is safe for
                    // this range.
                    spawnCooldown = (byte) MathUtil.randomRange(3, 8);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Build a falling particle in grid cell {@code (row, col)}. */
    private static Projectile createTarget(int row, int col) {
        int bx = cellWidth * col;
        // The 30 pixel upward shift lets row 0 spawn above the screen top, matching the extra 30
        // in fieldHeight.
        int by = cellHeight * row - 30;
        short sx = (short) MathUtil.randomRange(bx, bx + cellWidth);
        short sy = (short) MathUtil.randomRange(by, by + cellHeight);
        byte dir = (byte) MathUtil.randomRange(-1, 1);
        short x = (short) (sx - TileMap.cameraX);
        short y = (short) (sy - TileMap.cameraY);
        Projectile p = new Projectile(MODE_TARGET, x, y, dir, (byte) 2, sy);
        if (level == MODE_DROP_ARROW) {
            // Uses the cell index before spawn advances it, so the four colours cycle across the
            // grid columns.
            p.frame = (byte) (spawnIndex & 3);
        }
        return p;
    }

    /** Build a streak particle in grid cell {@code (row, col)}. */
    private static Projectile createArc(int row, int col) {
        int bx = cellWidth * col;
        int by = cellHeight * row - 30;
        if (level == MODE_GLOBE) {
            // Variant 5 spawns shifted 30 pixels right and down, so it can drift left onto the
            // screen.
            bx += 30;
            by += 30;
        }
        short sx = (short) MathUtil.randomRange(bx, bx + cellWidth);
        short sy = (short) MathUtil.randomRange(by, by + cellHeight);
        byte dir = 0;
        if (level == MODE_GLOBE) {
            dir = 3;
        } else {
            dir = (byte) MathUtil.randomRange(10, 15);
        }
        Projectile p = new Projectile(MODE_ARCS, (short) (sx - TileMap.cameraX),
                (short) (sy - TileMap.cameraY), dir, (byte) 10, sy);
        if (level == MODE_GLOBE) {
            p.frame = 0;
            // Alternates the starting parity with the life timer, which alternates the two dot
            // colours between batches.
            if ((lifeTimer & 1) == 0) {
                p.frame |= 1;
            }
        }
        return p;
    }

    /**
     * Switch to a new effect and reset its timing.
     *
     * @param mode effect id; 3, 4 and 5 select streak variants, 7 a falling particle variant
     */
    public static void setMode(byte mode) {
        Projectile.mode = mode;
        // Dropping the lists makes renderAll rebuild them, so particles from the previous effect
        // never carry over.
        projectiles = null;
        anchors = null;
        level = 0;
        // Variants 3, 4 and 5 run as streaks and 7 as falling particles. The requested id is kept
        // in level so the draw and step code can tell them apart.
        if (Projectile.mode == MODE_FLAME
                || Projectile.mode == MODE_ONE_ARROW
                || Projectile.mode == MODE_GLOBE) {
            level = Projectile.mode;
            Projectile.mode = MODE_ARCS;
        } else if (Projectile.mode == MODE_DROP_ARROW) {
            level = Projectile.mode;
            Projectile.mode = MODE_TARGET;
        }
        if (Projectile.mode == MODE_CLEARED) {
            // Clearing releases the sprite strip. Mode 0 ends here without setting timers or grid
            // sizes.
            flowImage = null;
            return;
        }
        // The sprite strip is loaded only once and reused until the mode is cleared.
        if (Projectile.mode == MODE_COINS && flowImage == null) {
            flowImage = ScreenUtil.loadImage("/common/flow.png");
        }
        spawnTimer = 300;
        lifeTimer = 1500;
        if (Projectile.mode == MODE_ARCS) {
            // streak effect lasts twice as long
            lifeTimer <<= 1;
        }
        if (level == MODE_DROP_ARROW) {
            // no start delay, longer life
            spawnTimer = 0;
            lifeTimer = 4000;
        }
        // Spawn field height is 1.5 × halfHeight + 30. With halfHeight 160 it is 160 + 80 + 30 =
        // 270, giving cells 67 pixels high.
        fieldHeight = GameCanvas.halfHeight + (GameCanvas.halfHeight / 2) + 30;
        cellHeight = fieldHeight / 4;
        cellWidth = GameCanvas.width / 4;
    }

    /**
     * Step + draw + spawn every active particle for this frame.
     *
     * @param g active graphics context
     */
    public static void renderAll(Graphics g) {
        // Ids above 7 are ignored, which matters because setMode stores any byte it is given.
        if (mode == MODE_CLEARED || mode > MODE_DROP_ARROW) {
            return;
        }
        spawnTimer--;
        // During the start delay nothing is stepped or drawn. The life timer starts counting only
        // after the delay.
        if (spawnTimer > 0) {
            return;
        }
        lifeTimer--;
        // When the effect expires every particle is dropped and the layer goes idle until setMode
        // is called again.
        if (lifeTimer < 0) {
            if (projectiles != null) {
                projectiles.removeAllElements();
            }
            anchors = null;
            mode = MODE_CLEARED;
            return;
        }
        if (projectiles == null) {
            projectiles = new Vector();
        }
        if (anchors == null) {
            anchors = new Projectile[4];
        }
        // Iterates backwards so removing an element does not skip the one that follows.
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            Projectile p = (Projectile) projectiles.elementAt(i);
            boolean dead = p.step();
            p.draw(g);
            if (dead) {
                projectiles.removeElementAt(i);
            }
        }
        for (int i = 0; i < anchors.length; i++) {
            Projectile p = anchors[i];
            if (p != null) {
                boolean dead = p.step();
                p.draw(g);
                if (dead) {
                    anchors[i] = null;
                }
            }
        }
        // Spawning runs after stepping, so new particles are first moved and drawn on the next
        // frame.
        spawn();
    }

    /** Set the static defaults. */
    public static void cinitclone() {
        mode = MODE_CLEARED;
        level = 0;
        flagA = 0;
        flagB = 0;
        // Starts below zero, so the first sprite in MODE_COINS may spawn right away.
        spawnCooldown = -1;
        arcWidths = new byte[] {16, 10, 6, 2};
        arcHeights = new byte[] {8, 6, 4, 2};
        flowImage = null;
    }

    /** Release every static resource and reset state. */
    public static void clears() {
        spawnTimer = 0;
        lifeTimer = 0;
        mode = MODE_CLEARED;
        level = 0;
        flagA = 0;
        flagB = 0;
        spawnCooldown = 0;
        fieldHeight = 0;
        cellHeight = 0;
        cellWidth = 0;
        spawnIndex = 0;
        // After this the splash tables are null. Drawing a landed streak then fails until
        // cinitclone runs again.
        arcWidths = null;
        arcHeights = null;
        flowImage = null;
        projectiles = null;
        anchors = null;
    }
}

/*
 * Draws a timed screen overlay of falling particles chosen by a mode number; judging by the names
 * this is weather, but only the drawing itself is shown. setMode picks the mode and sub-mode, the
 * timers and a 4×4 spawn grid. renderAll is then called once per frame: after a start delay it
 * steps, draws and removes each particle, tops the pool up through spawnEffects, and switches the
 * effect off when its lifetime runs out. Particles store map coordinates (screen minus
 * TileMap.view) and add the view back when moving and drawing, so they scroll with the map.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Music {
    /**
     * Frames to wait after setMode before anything is drawn.
     */
    private static short spawnDelay;
    /**
     * Frames the effect runs once the delay has passed; when it drops below 0 all particles are
     * cleared and the mode becomes 0.
     */
    private static short lifeTime;
    /**
     * 0 = off, 1 = sparks, 2 = streaks, 6 = sprite flakes. setMode never stores 3, 4, 5 or 7 here;
     * it moves those into subMode.
     */
    private static byte mode;
    /**
     * The original mode number when setMode folded 3, 4, 5 into mode 2 or 7 into mode 1; it picks
     * the colours and motion within that family.
     */
    private static byte subMode;
    /**
     * Particle kind: 1 spark, 2 streak, 6 sprite flake; step and draw switch on it.
     */
    private byte kind;
    private short posX;
    private short posY;
    /**
     * Screen Y at spawn time, made non-negative; it sets how far the particle may fall.
     */
    private short size;
    private byte speedX;
    private byte speedY;
    /**
     * Map Y at which a spark or flake ends, or a streak starts its splash frames.
     */
    private short limitY;
    /**
     * -1 while falling; for streaks, 0 upward counts the splash animation. Sparks and flakes use
     * it to pick a colour or sprite row.
     */
    private byte frame = -1;
    private static byte stateA;
    private static byte stateB;
    private static short spawnCountdown;
    private static int panelHeight;
    private static int cellHeight;
    private static int cellWidth;
    /**
     * Cycles 0–15 over the 4×4 spawn grid; row = slot / 4, column = slot % 4.
     */
    private static byte spawnSlot;
    /**
     * Splash ellipse sizes for frames 0–3; the sizes shrink each frame.
     */
    private static byte[] frameWidths;
    private static byte[] frameHeights;
    private static Image sprite;
    private static Vector effects;
    /**
     * One extra particle per grid column (4 slots), filled from row 0 and only when the slot is
     * empty.
     */
    private static Music[] fixedEffects;

    private Music(byte kind, short posX, short posY, byte speedX, byte speedY, short size) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        this.size = size;
        if(this.size < 0) {
            this.size = (short)(-this.size);
        }

        this.resetLimit();
        this.speedX = speedX;
        this.speedY = speedY;
    }

    /**
     * Fall distance is size plus a quarter of centerY. With posY 0, size 40 and centerY 160,
     * limitY = 0 + 40 + 40 = 80.
     */
    private void resetLimit() {
        this.limitY = (short)(this.posY + this.size + (MainCanvas.centerY >> 2));
    }

    /**
     * Moves the particle one frame and returns true when it should be removed.
     */
    private boolean step() {
        boolean finished = false;
        switch(this.kind) {
        case 1:
        case 6:
            this.posX = (short)(this.posX + this.speedX);
            this.posY = (short)(this.posY + this.speedY);
            // Sparks and flakes end at limitY or once their screen position leaves the bottom or
            // either side.
            if(this.posY >= this.limitY) {
                finished = true;
            } else {
                int screenX = this.posX + TileMap.viewX;
                int screenY = this.posY + TileMap.viewY;
                if(screenY >= MainCanvas.screenHeight || screenX < 0 || screenX >= MainCanvas.screenWidth) {
                    finished = true;
                }
            }
            break;
        case 2:
            int dropY = this.posY + TileMap.viewY;
            int dropX = this.posX + TileMap.viewX;
            if(dropY >= MainCanvas.screenHeight) {
                finished = true;
            } else if(subMode == 5) {
                if(dropX >= -10 && this.posY < this.limitY) {
                    this.posX = (short)(this.posX - this.speedX);
                    this.posY = (short)(this.posY + this.speedY);
                    if(this.speedX < 100) {
                        this.speedX = (byte)(this.speedX + 2);
                    }

                    this.speedY = (byte)(this.speedY - 2);
                    if(this.speedY <= 0) {
                        this.speedY = 1;
                    }
                } else {
                    finished = true;
                }
            } else if(dropX >= -10 && dropX < MainCanvas.screenWidth + 10) {
                // A streak moves only while not splashing. At limitY it plays 4 splash frames (2
                // for sub-mode 3), then resets to -1 and takes a new limit from its current Y, so
                // it falls again.
                if(this.frame < 0) {
                    this.posX = (short)(this.posX - 2);
                    this.posY = (short)(this.posY + this.speedY);
                }

                if(this.posY >= this.limitY) {
                    byte frameCount = 4;
                    if(subMode == 3) {
                        frameCount = 2;
                    }

                    ++this.frame;
                    if(this.frame >= frameCount) {
                        this.frame = -1;
                        this.resetLimit();
                    }
                }
            } else {
                finished = true;
            }
        }

        return finished;
    }

    /**
     * Converts back to screen coordinates and draws the particle by kind and sub-mode.
     */
    private void draw(Graphics graphics) {
        int screenX = this.posX + TileMap.viewX;
        int screenY = this.posY + TileMap.viewY;
        switch(this.kind) {
        case 1:
            // Sub-mode 7 colours by frame 0–2; frame 3 keeps the first colour set.
            if(subMode == 7) {
                graphics.setColor(16580518);
                switch(this.frame) {
                case 0:
                    graphics.setColor(8089087);
                    break;
                case 1:
                    graphics.setColor(16757473);
                    break;
                case 2:
                    graphics.setColor(9305928);
                }

                graphics.fillRect(screenX, screenY, 4, 4);
            } else {
                // Three overlapping rectangles form a small plus-shaped spark around the point.
                graphics.setColor(16711679);
                graphics.fillRect(screenX - 1, screenY - 1, 4, 4);
                graphics.fillRect(screenX, screenY - 2, 2, 6);
                graphics.fillRect(screenX - 2, screenY, 6, 2);
            }
            break;
        case 2:
            byte currentFrame = this.frame;
            graphics.setColor(16777215);
            if(subMode == 5) {
                if((this.frame & 1) != 0) {
                    graphics.setColor(16776108);
                } else {
                    graphics.setColor(15512626);
                }

                graphics.fillRect(screenX, screenY, 2, 2);
                return;
            }

            int tailX = screenX - 2;
            // The streak's tail is 2 px left and speedX px below the head, so its horizontal speed
            // doubles as its length.
            int tailY = screenY + this.speedX;
            if(currentFrame >= 0) {
                byte arcWidth = 18;
                byte arcHeight = 18;
                // A splash frame past the size tables falls back to 18×18.
                if(currentFrame < frameWidths.length) {
                    arcWidth = frameWidths[currentFrame];
                    arcHeight = frameHeights[currentFrame];
                }

                int halfWidth = arcWidth >> 1;
                int halfHeight = arcHeight >> 1;
                int arcX = tailX - halfWidth;
                int arcY = tailY - halfHeight;
                if(subMode == 3) {
                    graphics.setColor(13589023);
                    graphics.fillRect(tailX - 1, tailY - 2, 3, 3);
                    graphics.setColor(16377233);
                    graphics.fillRect(tailX + 3, tailY - 4, 3, 3);
                } else if(subMode == 4) {
                    graphics.setColor(664401);
                    graphics.fillRect(tailX - 1, tailY - 2, 3, 3);
                    graphics.setColor(4814208);
                    graphics.fillRect(tailX + 3, tailY - 4, 3, 3);
                } else {
                    graphics.drawArc(arcX, arcY, arcWidth, arcHeight, 0, 360);
                }
            } else if(subMode == 3) {
                // Sub-mode 3 draws the streak as three 2-px-wide segments, each one pixel further
                // left. With a 12-px tail each segment is 12 / 3 + 1 = 5 px long.
                int segmentLength = (tailY - screenY) / 3 + 1;
                int fromX = screenX;
                int fromY = screenY;

                for(int part = 0; part < 3; ++part) {
                    int toX = fromX - 1;
                    int toY = fromY + segmentLength;
                    if(part == 0) {
                        graphics.setColor(15492622);
                    } else if(part == 1) {
                        graphics.setColor(16427796);
                    } else {
                        graphics.setColor(16376975);
                    }

                    graphics.drawLine(fromX, fromY, toX, toY);
                    graphics.drawLine(fromX + 1, fromY, toX + 1, toY);
                    fromX = toX;
                    fromY = toY;
                }
            } else if(subMode == 4) {
                graphics.setColor(1452095);
                graphics.drawLine(screenX, screenY, tailX, tailY);
                graphics.setColor(3105197);
                graphics.drawLine(screenX + 1, screenY, tailX + 1, tailY);
            } else {
                graphics.drawLine(screenX, screenY, tailX, tailY);
            }
            break;
        case 6:
            if(sprite != null) {
                // Draws a 6-px-high row of the sprite chosen by frame (0–2 gives rows at 0, 6, 12)
                // with top-left anchoring.
                GameUtil.drawImageRegion(graphics, sprite, 0, this.frame * 6, sprite.getWidth(), 6, GameUtil.mirrorDirection((byte)0), screenX, screenY, 20);
            }
        }

    }

    /**
     * Modes 1 and 2 top the pool up to 40 particles, walking spawnSlot across the grid. Each
     * particle spawned in row 2 also offers a row-0 particle to that column's fixed slot. Mode 6
     * adds one flake at a random point in the upper half when fewer than 15 exist and the random
     * 3–8 frame countdown has run out.
     */
    private static void spawnEffects() {
        switch(mode) {
        case 1:
        case 2:
            if(effects.size() < 40) {
                int missing = 40 - effects.size();
                Music effect = null;

                for(int index = 0; index < missing; ++index) {
                    int row = spawnSlot / 4;
                    int column = spawnSlot % 4;
                    if(mode == 2) {
                        effect = createArc(row, column);
                    } else {
                        effect = createSpark(row, column);
                    }

                    effects.addElement(effect);
                    ++spawnSlot;
                    if(spawnSlot >= 16) {
                        spawnSlot = 0;
                    }

                    if(row == 2) {
                        Music fixedEffect;
                        if(mode == 2) {
                            fixedEffect = createArc(0, column);
                        } else {
                            fixedEffect = createSpark(0, column);
                        }

                        if(fixedEffects[column] == null) {
                            fixedEffects[column] = fixedEffect;
                        }
                    }
                }
            }
            break;
        case 6:
            --spawnCountdown;
            if(effects.size() < 15 && spawnCountdown < 0) {
                short spawnX = (short)StringUtil.randomInt(0, MainCanvas.screenWidth);
                short spawnY = (short)StringUtil.randomInt(0, MainCanvas.centerY);
                byte drift = (byte)StringUtil.randomInt(-1, 1);
                Music flow = new Music((byte)6, (short)(spawnX - TileMap.viewX), (short)(spawnY - TileMap.viewY), drift, (byte)2, spawnY);
                flow.frame = (byte)StringUtil.randomInt(0, 2);
                effects.addElement(flow);
                spawnCountdown = (byte)StringUtil.randomInt(3, 8);
            }
        default:
        }
    }

    /**
     * Picks a random point inside grid cell (row, column), whose top is shifted up 30 px so sparks
     * can start above the screen. With cellWidth 60 and cellHeight 67, cell (1, 2) spans x 120–180
     * and y 37–104.
     */
    private static Music createSpark(int row, int column) {
        int left = cellWidth * column;
        int top = cellHeight * row - 30;
        short spawnX = (short)StringUtil.randomInt(left, left + cellWidth);
        short spawnY = (short)StringUtil.randomInt(top, top + cellHeight);
        byte drift = (byte)StringUtil.randomInt(-1, 1);
        Music spark = new Music((byte)1, (short)(spawnX - TileMap.viewX), (short)(spawnY - TileMap.viewY), drift, (byte)2, spawnY);
        if(subMode == 7) {
            // Uses the current slot (before spawnEffects advances it) to spread the four colours
            // evenly.
            spark.frame = (byte)(spawnSlot & 3);
        }

        return spark;
    }

    private static Music createArc(int row, int column) {
        int left = cellWidth * column;
        int top = cellHeight * row - 30;
        // Sub-mode 5 cells are moved 30 px right and down, and its streaks start slow (speed 3)
        // instead of 10–15.
        if(subMode == 5) {
            left += 30;
            top += 30;
        }

        short spawnX = (short)StringUtil.randomInt(left, left + cellWidth);
        short spawnY = (short)StringUtil.randomInt(top, top + cellHeight);
        byte horizontalSpeed;
        if(subMode == 5) {
            horizontalSpeed = 3;
        } else {
            horizontalSpeed = (byte)StringUtil.randomInt(10, 15);
        }

        Music arc = new Music((byte)2, (short)(spawnX - TileMap.viewX), (short)(spawnY - TileMap.viewY), horizontalSpeed, (byte)10, spawnY);
        if(subMode == 5) {
            arc.frame = 0;
            // Streaks created on even lifeTime frames get odd frames, so neighbouring streaks
            // alternate colours.
            if((lifeTime & 1) == 0) {
                arc.frame = (byte)(arc.frame | 1);
            }
        }

        return arc;
    }

    /**
     * Drops all particles; renderAll recreates the containers lazily. Modes 3–5 become mode 2 and
     * mode 7 becomes mode 1, with the original number kept in subMode.
     */
    public static void setMode(byte newMode) {
        mode = newMode;
        effects = null;
        fixedEffects = null;
        subMode = 0;
        if(mode != 3 && mode != 4 && mode != 5) {
            if(mode == 7) {
                subMode = mode;
                mode = 1;
            }
        } else {
            subMode = mode;
            mode = 2;
        }

        if(mode == 0) {
            sprite = null;
        } else {
            if(mode == 6 && sprite == null) {
                sprite = GameUtil.loadImage("/common/flow.png");
            }

            // Default timing: 300 frames delay and 1500 frames of life, doubled to 3000 for
            // streaks; sub-mode 7 starts at once and runs 4000 frames.
            spawnDelay = 300;
            lifeTime = 1500;
            if(mode == 2) {
                lifeTime = (short)(lifeTime << 1);
            }

            if(subMode == 7) {
                spawnDelay = 0;
                lifeTime = 4000;
            }

            // The spawn area is 1.5 × centerY + 30 px high and split into a 4×4 grid. With centerY
            // 160 and width 240: panel 270, cells 67 high and 60 wide.
            panelHeight = MainCanvas.centerY + MainCanvas.centerY / 2 + 30;
            cellHeight = panelHeight / 4;
            cellWidth = MainCanvas.screenWidth / 4;
        }
    }

    /**
     * Call once per frame. Modes 0 and above 7 draw nothing, and the lifetime counts down only
     * after the start delay has passed.
     */
    public static void renderAll(Graphics graphics) {
        if(mode != 0 && mode <= 7) {
            if(--spawnDelay <= 0) {
                if(--lifeTime < 0) {
                    if(effects != null) {
                        effects.removeAllElements();
                    }

                    fixedEffects = null;
                    mode = 0;
                } else {
                    if(effects == null) {
                        effects = new Vector();
                    }

                    if(fixedEffects == null) {
                        fixedEffects = new Music[4];
                    }

                    // Walks backwards so that removing finished particles does not skip the next
                    // one; each particle is still drawn in its last frame.
                    for(int index = effects.size() - 1; index >= 0; --index) {
                        Music effect = (Music)effects.elementAt(index);
                        boolean finished = effect.step();
                        effect.draw(graphics);
                        if(finished) {
                            effects.removeElementAt(index);
                        }
                    }

                    for(int slot = 0; slot < fixedEffects.length; ++slot) {
                        Music fixedEffect = fixedEffects[slot];
                        if(fixedEffect != null) {
                            boolean finished = fixedEffect.step();
                            fixedEffect.draw(graphics);
                            if(finished) {
                                fixedEffects[slot] = null;
                            }
                        }
                    }

                    spawnEffects();
                }
            }
        }
    }

    /**
     * Resets the mode, the spawn countdown and the splash size tables; the static initializer
     * calls it.
     */
    public static void cinitclone() {
        mode = 0;
        subMode = 0;
        stateA = 0;
        stateB = 0;
        spawnCountdown = -1;
        frameWidths = new byte[]{16, 10, 6, 2};
        frameHeights = new byte[]{8, 6, 4, 2};
        sprite = null;
    }

    public static void clears() {
        spawnDelay = 0;
        lifeTime = 0;
        mode = 0;
        subMode = 0;
        stateA = 0;
        stateB = 0;
        spawnCountdown = 0;
        panelHeight = 0;
        cellHeight = 0;
        cellWidth = 0;
        spawnSlot = 0;
        frameWidths = null;
        frameHeights = null;
        sprite = null;
        effects = null;
        fixedEffects = null;
    }

    static {
        Static.regClass(46);
        cinitclone();
    }
}

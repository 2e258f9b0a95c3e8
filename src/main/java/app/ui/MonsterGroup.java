/*
 * Holds plain data for one group entry; isFinished reports true once timeLeft has dropped to zero
 * or below.
 */
package app.ui;

public final class MonsterGroup {
    public byte kind;
    public byte group;
    public short timeLeft;
    public byte level;
    public int originX;
    public int originY;
    public int offsetX;
    public int width;
    public int height;
    public byte sizeIndex;

    public final boolean isFinished() {
        if (timeLeft <= 0) {
            return true;
        }
        return false;
    }
}

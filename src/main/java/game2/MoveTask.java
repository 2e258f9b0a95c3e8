/*
 * Plain holder of a movement task's public fields; isExpired returns true once timer has reached
 * zero or gone below it.
 */
package game2;

public final class MoveTask {

    public byte kind;
    public byte state;
    public byte dir;
    public short timer;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int cost;
    public byte mode;

    public final boolean isExpired() {
        if (this.timer <= 0) {
            return true;
        }
        return false;
    }
}

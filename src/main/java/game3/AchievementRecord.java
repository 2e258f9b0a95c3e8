/*
 * Holds a text, count, extra text, code and enabled flag.
 */
package game3;

public final class AchievementRecord {
    public String text;
    public int count;
    public String extra;
    public byte code;
    public boolean enabled;
}

/*
 * Plain data holder for one slot's kind, label, enabled state, count and key.
 */
package game2;

public final class SlotInfo {
    public byte kind;
    public String label;
    public boolean enabled;
    public int count;
    public String key;
}

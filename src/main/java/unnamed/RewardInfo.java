/*
 * Plain holder for a kind, name, active flag, label and count.
 */
package unnamed;

public final class RewardInfo {
	public byte kind;
	public String name;
	public boolean active;
	public String label;
	public int count;
}

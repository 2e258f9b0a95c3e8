/*
 * Plain holder of a reward's type, label, claimed flag, amount and title.
 */
package app.ui;

public final class AchievementInfo {
   public byte rewardType;
   public String label;
   public boolean claimed;
   public int amount;
   public String title;
}

/*
 * Runs the attribute screens for the local player, for other players, and for pets and hired
 * companions, and buffers point allocation on five base attributes until it is confirmed or
 * reverted. An instance is the CommandHandler of a screen. handle dispatches on the screen's
 * getChildCount value and on the selected tab, routing to point allocation, description pop-ups,
 * skill lists, info pop-ups and a greeting-card page. Static builders (display, showPetDetail,
 * fillPetPanel and the page fillers) rebuild widgets by numeric id, and read pendingStats and
 * savedStats back from the screen's handler to color changed attributes. A session runs loadFrom,
 * then allocatePoint edits both pendingStats and the live target, then offerDistribution shows
 * cost and effects, and commit either sends collectChanges or restores the snapshot with
 * writeBack.
 */
package game3;

import java.util.Vector;

/**
 * One instance holds the allocation session for one target: the loaded attribute values, the
 * values with the points moved so far, and a copy of the target used to describe side effects. The
 * static members build the panels, and several read this instance back through the screen's
 * handler.
 */
public final class PetStatPanel
  implements CommandHandler
{
  /**
   * Base attributes as loadFrom read them, in the order strength, constitution, agility,
   * intellect, perception. Index k always pairs with stat id k + 6 in collectChanges,
   * allocatePoint and the panel fillers, and writeBack copies these values back onto the target.
   */
  private short[] savedStats;
  /**
   * The same five attributes including the points moved so far. They start equal to savedStats and
   * only allocatePoint changes them, so any difference from savedStats marks unsaved work for
   * differs, collectChanges and computeCost.
   */
  private int[] pendingStats;
  /**
   * Unspent points read from getStat(4) at load time. writeBack stores this value into
   * target.potential, which is how a revert returns the points handed out by allocatePoint.
   */
  private int freePoints;
  /**
   * pointsA as loaded. It has no other use here than being restored by writeBack together with the
   * attributes.
   */
  private int savedAt;
  /**
   * pointsB as loaded, restored by writeBack alongside savedAt.
   */
  private int savedAu;
  /**
   * Object being edited. allocatePoint changes its stats in place while points are moved, so
   * writeBack is the only way back to the loaded values. While it is null, handle returns at once.
   */
  private Player4 target;
  /**
   * Copy of the target taken before the first allocation, or by loadFrom(target, true) after a
   * commit or revert. appendChange compares it with the live target to list derived-stat changes.
   * While it is null, allocatePoint still owes the first-time hint and the copy.
   */
  private Player4 backup;
  /**
   * Placeholder arguments for the description pop-up, rebuilt on every showDescription call. The
   * outer index equals the row tag set by fillDetailsPage and the index into descriptions.
   */
  private String[][] detailRows = null;
  /**
   * Placeholder arguments for the info pop-up, rebuilt by showInfo whenever the target is
   * non-null. The 17 entries line up with tipTexts and with the full row order of fillStatsPage.
   */
  private String[][] infoRows = null;
  
  /**
   * Loads without a backup, so the first accepted allocatePoint call takes the copy that
   * offerDistribution later compares against.
   */
  public PetStatPanel(Player4 paramPlayer4)
  {
    loadFrom(paramPlayer4, false);
  }
  
  /**
   * Fresh five-slot arrays are made on every call, which drops any pending points from an earlier
   * session. With a null target the arrays stay all zero and the method stops there, leaving
   * freePoints, savedAt, savedAu and backup as they were. paramBoolean true also refreshes backup
   * from the target.
   */
  private void loadFrom(Player4 paramPlayer4, boolean paramBoolean)
  {
    this.target = paramPlayer4;
    this.savedStats = new short[5];
    this.pendingStats = new int[5];
    if (this.target == null) {
      return;
    }
    this.savedStats[0] = this.target.strength;
    this.savedStats[1] = this.target.constitution;
    this.savedStats[2] = this.target.agility;
    this.savedStats[3] = this.target.intellect;
    this.savedStats[4] = this.target.perception;
    // Pending starts equal to saved, so differs reports false and the confirm button stays hidden
    // until a point is moved.
    for (int i = 0; i < 5; i++) {
      this.pendingStats[i] = this.savedStats[i];
    }
    this.freePoints = this.target.getStat(4);
    this.savedAt = this.target.pointsA;
    this.savedAu = this.target.pointsB;
    if (paramBoolean) {
      // Taking the copy after loading makes the next offerDistribution list only the changes made
      // from this point on.
      this.backup = this.target.copy();
    }
  }
  
  /**
   * Returns true at the first index where the values differ. A null array on either side counts as
   * no change, which is what the panel fillers get when the screen's handler is not a
   * PetStatPanel. The loop runs over the int array's length and reads the short array at the same
   * indexes, so both are expected to have the five slots loadFrom creates.
   */
  private static boolean differs(int[] paramArrayOfInt, short[] paramArrayOfShort)
  {
    if ((paramArrayOfInt == null) || (paramArrayOfShort == null)) {
      return false;
    }
    for (int i = 0; i < paramArrayOfInt.length; i++) {
      if (paramArrayOfInt[i] != paramArrayOfShort[i]) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Appends one line (label, separator, then compareValues of old and new) when stat paramInt
   * differs between backup and the live target. An unchanged stat adds nothing. It reads backup
   * directly, and offerDistribution checks that backup is non-null before any call.
   */
  private void appendChange(StringBuffer paramStringBuffer, int paramInt, String paramString)
  {
    int i = this.backup.getStat(paramInt);
    int j = this.target.getStat(paramInt);
    if (i != j) {
      paramStringBuffer.append(paramString + "\uff1a" + ScreenUtil.compareValues(i, j) + "\n");
    }
  }
  
  /**
   * Shows the pending value and colors it against the saved one: one fixed color when pending is
   * higher, another when lower, and paramInt3 (the row's normal color) when equal. Example:
   * pending 12 against saved 10 takes the first branch, and the text becomes 12.
   */
  private static void colorStat(TextWidget paramTextWidget, int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramInt1 > paramInt2)
    {
      paramTextWidget.color = 65280;
    }
    else if (paramInt1 < paramInt2)
    {
      paramTextWidget.color = 16711680;
    }
    else
    {
      paramTextWidget.color = paramInt3;
    }
    // Concatenating with an empty string turns the int into its decimal text.
    paramTextWidget.setText("" + paramInt1);
  }
  
  /**
   * Builds one {statId, delta} pair per changed attribute, where statId is the index plus 6 and
   * delta is pending minus saved. Example: strength saved 10 and pending 12 gives {6, 2}, and
   * intellect saved 8 and pending 7 gives {9, -1}. Unchanged attributes give no entry, so an
   * untouched session yields an empty Vector. computeCost and the request sent by commit both use
   * this list.
   */
  private Vector collectChanges()
  {
    Vector localVector = new Vector();
    for (int i = 0; i < this.savedStats.length; i++) {
      if (this.savedStats[i] != this.pendingStats[i])
      {
        short[] arrayOfShort = new short[2];
        // Stat ids 6..10 are the same ids fillPetPanel stores on the attribute rows, so the delta
        // and the row refer to the same attribute.
        arrayOfShort[0] = ((short)(i + 6));
        arrayOfShort[1] = ((short)(this.pendingStats[i] - this.savedStats[i]));
        localVector.addElement(arrayOfShort);
      }
    }
    return localVector;
  }
  
  /**
   * Only points taken back are charged. The negative deltas are summed into a positive count i,
   * and the amount is costParams[1] * i of currency costParams[0]. Example with the table {12, 2,
   * 100}: lowering one attribute by 3 and raising another by 3 gives i = 3 and an amount of 6. The
   * message line is added only when i > 0. The returned array comes from capStats with
   * costParams[2] as its second argument, and commit reads three entries from it.
   */
  private int[] computeCost(StringBuffer paramStringBuffer)
  {
    // commit passes null because it needs only the numbers. The message then goes into a throwaway
    // buffer, so the append below needs no null check.
    if (paramStringBuffer == null) {
      paramStringBuffer = new StringBuffer();
    }
    Vector localVector = collectChanges();
    int i = 0;
    for (int j = 0; j < localVector.size(); j++)
    {
      short[] arrayOfShort;
      if ((arrayOfShort = (short[])(short[])localVector.elementAt(j)) != null) {
        // Raised attributes are skipped. Subtracting a negative delta adds its size, so a delta of
        // -2 adds 2 to i.
        if (arrayOfShort[1] < 0) {
          i -= arrayOfShort[1];
        }
      }
    }
    if (i > 0) {
      paramStringBuffer.append(ScreenUtil.formatArgs("/cFFFF00(C\u1ea7n kh\u1ea5u tr\u1eeb %U, t\u1ed1i \u0111a tr\u1eeb %U)/p", new String[] { MapObject.getCurrencyName(costParams[0]) + costParams[1] * i, costParams[2] + "" }));
    }
    return ActionDispatcher2.capStats(new int[] { costParams[0], costParams[1] * i }, costParams[2]);
  }
  
  /**
   * Restores every value loadFrom captured onto the target, undoing the live edits of
   * allocatePoint. It leaves pendingStats and backup as they are, so callers that keep the session
   * going call loadFrom next to make saved and pending agree again.
   */
  private void writeBack()
  {
    this.target.strength = this.savedStats[0];
    this.target.constitution = this.savedStats[1];
    this.target.agility = this.savedStats[2];
    this.target.intellect = this.savedStats[3];
    this.target.perception = this.savedStats[4];
    this.target.potential = ((short)this.freePoints);
    this.target.pointsA = this.savedAt;
    this.target.pointsB = this.savedAu;
  }
  
  /**
   * With paramBoolean true, the cost is checked and the changes are sent and kept. With false, the
   * loaded values are restored onto the target. After either path succeeds, the session reloads
   * from the target with a fresh backup, so saved equals pending and differs is false again. Flag
   * 256, set on the dialog by offerDistribution, closes every screen and starts hint 24 at the
   * end.
   */
  private void commit(Screen paramScreen, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      int[] arrayOfInt;
      // computeCost(null) builds only the numbers. When the check fails the method returns with
      // nothing reverted, so the allocation stays pending for another attempt.
      if (!MapObject.checkCost((arrayOfInt = computeCost((StringBuffer)null))[0], arrayOfInt[1], arrayOfInt[2], false)) {
        return;
      }
      Packet localPacket;
      // If the request cannot be sent, the target is restored and the session reloaded, which
      // discards every pending point. The method returns before any screen is refreshed or closed.
      if (!PacketFactory.sendSimple(localPacket = PacketFactory.newShortcutsRequest(collectChanges())))
      {
        writeBack();
        loadFrom(this.target, false);
        return;
      }
    }
    else
    {
      // Declining keeps nothing: the target gets the loaded values back, and the reload below
      // resets pendingStats to them.
      writeBack();
    }
    Screen localScreen;
    // Without a parent there is no panel to refresh, so the session is reloaded and all screens
    // close.
    if ((localScreen = paramScreen.getParent()) == null)
    {
      loadFrom(this.target, true);
      Screen.closeAll();
    }
    else
    {
      // The parent panel is redrawn with labels (paramBoolean1 true) in the player layout from the
      // reloaded values. An exception during that redraw is ignored, so the reload above still
      // stands.
      paramScreen.markDirty();
      loadFrom(this.target, true);
      try
      {
        fillPetPanel(localScreen, this.target, true, false, false);
      }
      catch (Exception localException1) {}
    }
    // The flag is read from the dialog screen passed in, not from its parent.
    if (paramScreen.hasFlag(256))
    {
      Screen.closeAll();
      ActionDispatcher2.startHint(24);
    }
  }
  
  /**
   * Does nothing for null. Otherwise it refills the pet or hero layout for the object with a full
   * refresh, then stores the object as the layout value, which case 127 and display read back as
   * the shown Player4. The cast expects a Player4.
   */
  private static void refreshTarget(Screen paramScreen, MapObject paramMapObject)
  {
    if (paramMapObject == null) {
      return;
    }
    fillPetPanel(paramScreen, (Player4)paramMapObject, true, true, false);
    paramScreen.getLayout().setValue(paramMapObject);
  }
  
  /**
   * Returns false without opening anything when nothing is pending. Otherwise the dialog text is
   * the cost line from computeCost, a line break, then one line per derived stat that moved since
   * backup. The dialog uses this instance as its handler and paramScreen as its parent, which may
   * be null. In handle, case 3 closes the top screen when false comes back.
   */
  private final boolean offerDistribution(Screen paramScreen, boolean paramBoolean)
  {
    if (!differs(this.pendingStats, this.savedStats)) {
      return false;
    }
    StringBuffer localStringBuffer1 = new StringBuffer();
    // A non-null buffer collects the cost line; it stays empty when only raises are pending, so
    // the dialog then opens with just the effects.
    computeCost(localStringBuffer1);
    String str1 = TextTables.getText(139);
    StringBuffer localStringBuffer2 = new StringBuffer().append(localStringBuffer1.toString()).append("\n");
    PetStatPanel localPetStatPanel = this;
    StringBuffer localStringBuffer3 = new StringBuffer();
    // backup is null before the first allocation, so only the cost part is shown then.
    if (localPetStatPanel.backup != null)
    {
      localStringBuffer3.append("Thu\u1ed9c t\u00ednh thay \u0111\u1ed5i nh\u01b0 sau: \n");
      // Each call checks one derived stat id between 29 and 53. For example, stat 29 is listed
      // only when the attribute change moved its value on the live target away from the copy.
      localPetStatPanel.appendChange(localStringBuffer3, 29, "HP T\u1ed1i \u0110a");
      localPetStatPanel.appendChange(localStringBuffer3, 30, "MP T\u1ed1i \u0110a");
      localPetStatPanel.appendChange(localStringBuffer3, 31, "T\u1ed1c \u0111\u1ed9");
      localPetStatPanel.appendChange(localStringBuffer3, 36, "L\u1ef1c Ch\u00e9m");
      localPetStatPanel.appendChange(localStringBuffer3, 37, "L\u1ef1c \u0110\u00e2m");
      localPetStatPanel.appendChange(localStringBuffer3, 38, "Ma C\u00f4ng");
      localPetStatPanel.appendChange(localStringBuffer3, 39, "Ph\u00f2ng Ch\u00e9m");
      localPetStatPanel.appendChange(localStringBuffer3, 40, "Ph\u00f2ng \u0110\u00e2m");
      localPetStatPanel.appendChange(localStringBuffer3, 41, "Ma Th\u1ee7");
      localPetStatPanel.appendChange(localStringBuffer3, 42, "N\u00e9 Tr\u00e1nh");
      localPetStatPanel.appendChange(localStringBuffer3, 48, "Kh\u00e1ng Tr\u1ea1ng Th\u00e1i");
      localPetStatPanel.appendChange(localStringBuffer3, 49, "Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng");
      localPetStatPanel.appendChange(localStringBuffer3, 53, "Th\u1ea5u R\u00f5");
    }
    Screen localScreen2;
    (localScreen2 = Screen.createWindowWithType(str1, ScreenUtil.fillPlaceholder("Mi \u0111\u1ed3ng \u00fd ph\u00e2n ph\u1ed1i nh\u01b0 v\u1eady kh\u00f4ng? \n%U", localStringBuffer2.append(localStringBuffer3.toString()).toString()), 6)).setHandler(this);
    localScreen2.setParent(paramScreen);
    // Flag 256 on the dialog makes commit close every screen and start hint 24 afterwards. Hint 23
    // starts now.
    if (paramBoolean)
    {
      localScreen2.setFlag(true, 256);
      ActionDispatcher2.startHint(23);
    }
    return true;
  }
  
  /**
   * Moves one point, paramInt +1 or -1, between the free pool (stat 4) and the attribute row
   * selected in list 4. Only the local player's own panel allocates, and only when ConnectCheck
   * reports ready. The row's value is a stat id from 6 to 10, stored by fillPetPanel, and n = id -
   * 6 indexes pendingStats.
   */
  private final void allocatePoint(Screen paramScreen, int paramInt)
  {
    if (this.target != ActionDispatcher2.player) {
      return;
    }
    if (!ConnectCheck.checkReady()) {
      return;
    }
    GridList localGridList;
    if ((localGridList = paramScreen.getInputCell(4)) == null) {
      return;
    }
    boolean bool = paramScreen.hasFlag(128);
    // Adding needs at least one free point. Removing is allowed here even with none left, because
    // it returns a point to the pool.
    if ((paramInt > 0) && (this.target.getStat(4) <= 0)) {
      return;
    }
    Widget localWidget;
    if (((localWidget = localGridList.selected) == null) || (localWidget.getValue() == null)) {
      return;
    }
    // The row value is unboxed to a stat id. fillPetPanel sets it as an Integer on every attribute
    // row.
    int i = (Integer)localWidget.getValue();
    int n;
    int j;
    done:
    {
      // Ids outside 6..10 are refused. For example, id 11 gives n = 5, which is past the five
      // slots.
      if (((n = i - 6) >= 0) && (n < this.pendingStats.length))
      {
        // A pending value never drops below zero. For example, pending 0 with -1 is refused.
        if (this.pendingStats[n] + paramInt < 0)
        {
          j = 0;
        }
        else if (this.target.getStat(4) - paramInt < 0)
        {
          j = 0;
        }
        else
        {
          if (bool)
          {
            // lowering a stat below its saved value is refused in this mode
            if ((!MathUtil.isOutOfRange(n, this.savedStats)) && (this.pendingStats[n] + paramInt < this.savedStats[n]))
            {
              // The hint dialog is queued only while the message board is empty, so repeated
              // presses do not stack copies.
              if (MessageBoard.isEmpty()) {
                MessageBoard.addDialog("Nh\u1ea5n v\u00e0o /c00ff00\u201c+\u201d/p ti\u1ebfn h\u00e0nh /c00ff00c\u1ed9ng \u0111i\u1ec3m/p");
              }
              j = 0;
              break done;
            }
            // In this mode, the first accepted allocation of a session (backup still null) starts
            // hint 22. The check happens before the copy below sets backup.
            if (this.backup == null) {
              ActionDispatcher2.startHint(22);
            }
          }
          // pendingStats, the live target stat and the free pool move together. The target gets
          // paramInt on stat id i and stat 4 gets its negation. backup is copied first so that
          // appendChange compares against the values from before any allocation.
          this.pendingStats[n] += paramInt;
          if (this.backup == null) {
            this.backup = this.target.copy();
          }
          this.target.setStat(i, paramInt);
          this.target.setStat(4, -paramInt);
          j = 1;
        }
      }
      else
      {
        j = 0;
      }
    }
    // Only an accepted change redraws. The redraw skips labels and the portrait (paramBoolean1
    // false) and updates only the values and colors. Any exception it throws is swallowed.
    if (j == 1) {
      try
      {
        fillPetPanel(paramScreen, this.target, false, false, false);
        return;
      }
      catch (Exception localException)
      {
        return;
      }
    }
  }
  
  /**
   * The value of the row selected in list 35 is the tag set by fillDetailsPage, from 0 to 31. With
   * paramInt 0 it reacts only when the current cell is button 3104; any other event value opens
   * the pop-up directly. Every placeholder argument is computed from the target, stored in
   * detailRows by tag, and then descriptions[tag] is filled. A tag outside detailRows gives a
   * fixed fallback text.
   */
  private final void showDescription(Screen paramScreen, int paramInt)
  {
    GridList localGridList;
    if ((localGridList = paramScreen.getInputCell(35)) == null) {
      return;
    }
    Widget localWidget;
    if ((localWidget = localGridList.selected) == null) {
      return;
    }
    Object localObject1 = localWidget.getValue();
    // Event 0 is a click, so it must land on the describe button. Other event codes skip this
    // check.
    if (paramInt == 0)
    {
      Widget localWidget2;
      if ((localWidget2 = paramScreen.getCurrentCell()) == null) {
        return;
      }
      if (localWidget2.getId() != 3104) {
        return;
      }
    }
    int i = (Integer)localObject1;
    PetStatPanel localPetStatPanel = this;
    Player4 localPlayer4 = localPetStatPanel.target;
    PetStatPanel localPetStatPanel2 = this;
    // A new Player4 that carries only the target's divine level is the second argument to every
    // computeStat call below.
    Player4 localPlayer5 = new Player4();
    localPlayer5.setDivineLevel(localPlayer4.getDivineLevel());
    BattleState localBattleState = new BattleState();
    // The divine level text is the first argument of several rows below.
    String str1 = new StringBuffer().append(localPlayer4.getDivineLevel()).append("").toString();
    String str2 = new StringBuffer().append(localPlayer4.getStat(33)).append("").toString();
    String str3 = new StringBuffer().append(localPlayer4.getStat(34)).append("").toString();
    String str4 = new StringBuffer().append(localPlayer4.getStat(35)).append("").toString();
    String str5 = new StringBuffer().append(localBattleState.computeStat(8, localPlayer4, localPlayer5, null)).append("").toString();
    String str6 = new StringBuffer().append(localBattleState.computeStat(9, localPlayer4, localPlayer5, null)).append("").toString();
    String str7 = new StringBuffer().append(localBattleState.computeStat(10, localPlayer4, localPlayer5, null)).append("").toString();
    int k;
    // computeStat(3) is capped at 100. For example, 130 shows as 100.
    int j = (k = localBattleState.computeStat(3, localPlayer4, localPlayer5, null)) > 100 ? 100 : k;
    String str8 = new StringBuffer().append(j).append("").toString();
    String str9 = MathUtil.formatNumber(localPlayer4.getStat(44), 1);
    String str10 = new StringBuffer().append(localBattleState.computeStat(14, localPlayer4, localPlayer5, null)).append("").toString();
    int m;
    // Stat 48 is capped at 700 before formatting. For example, 812 is shown formatted from 700.
    String str11 = MathUtil.formatNumber((m = localPlayer4.getStat(48)) > 700 ? 700 : m, 1);
    String str14 = MathUtil.formatNumber(localPlayer4.getStat(49), 1);
    String str15 = new StringBuffer().append(localBattleState.computeStat(21, localPlayer4, localPlayer5, null)).append("").toString();
    String str16 = new StringBuffer().append(localPlayer4.getStat(52)).append("").toString();
    String str17 = new StringBuffer().append(localPlayer4.getStat(59)).append("").toString();
    String str18 = new StringBuffer().append(localPlayer4.getStat(46)).append("").toString();
    String str19 = new StringBuffer().append(localPlayer4.getStat(60)).append("").toString();
    String str20 = new StringBuffer().append(localPlayer4.getStat(61)).append("").toString();
    String str21 = new StringBuffer().append(localBattleState.computeStat(23, localPlayer4, localPlayer5, null)).append("").toString();
    String str22 = new StringBuffer().append(localBattleState.computeStat(24, localPlayer4, localPlayer5, null)).append("").toString();
    String str23 = new StringBuffer().append(MathUtil.formatNumber(localPlayer4.getStat(57), 1)).append("").toString();
    String str24 = new StringBuffer().append(MathUtil.formatNumber(localPlayer4.getStat(58), 1)).append("").toString();
    String str25 = new StringBuffer().append(localBattleState.computeStat(22, localPlayer4, localPlayer5, null)).append("").toString();
    ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(localPlayer4.getRank()).append("").toString());
    
    int n;
    String str26;
    // The bonus of stat 29 over its base value gets an explicit plus sign only when positive: 550
    // over a base of 500 shows +50, while 0 and -20 show as 0 and -20.
    if ((n = localPlayer4.getStat(29) - localPlayer4.getBaseStat(29)) > 0) {
      str26 = new StringBuffer().append("+").append(n).toString();
    } else {
      str26 = new StringBuffer().append(n).append("").toString();
    }
    
    int i1;
    String str28;
    // The same sign rule applies to stat 30 and its base value, giving the second argument of row
    // 2.
    if ((i1 = localPlayer4.getStat(30) - localPlayer4.getBaseStat(30)) > 0) {
      str28 = new StringBuffer().append("+").append(i1).toString();
    } else {
      str28 = new StringBuffer().append(i1).append("").toString();
    }
    
    // Current over maximum, as in 120/300, taking stats 2 and 29. The line below does the same
    // with stats 3 and 30.
    String str29 = new StringBuffer().append(localPlayer4.getStat(2)).append("/").append(localPlayer4.getStat(29)).toString();
    String str30 = new StringBuffer().append(localPlayer4.getStat(3)).append("/").append(localPlayer4.getStat(30)).toString();
    String str31 = "";
    // Kinds 4 and 7 are cast to Pet to describe its flags. Other kinds leave row 3 as an empty
    // string.
    if ((localPlayer4.getKind() == 4) || (localPlayer4.getKind() == 7))
    {
      String str32;
      if (MathUtil.isEmpty(str32 = ((Pet)localPlayer4).describeFlags(false, 0, true))) {
        str31 = "Tr\u00e2n th\u00fa n\u00e0y kh\u00f4ng c\u00f3 tr\u1ea1ng th\u00e1i b\u1ea9m sinh.";
      } else {
        str31 = new StringBuffer().append("Tr\u00e2n th\u00fa c\u00f3 tr\u1ea1ng th\u00e1i b\u1ea9m sinh: \n").append(str32).toString();
      }
    }
    // 32 rows, one per tag from 0 to 31 and lined up with the 32 entries of descriptions. Empty
    // arrays serve templates without placeholders. Row 22 passes the fixed value 70 as its second
    // argument, and rows 17, 18, 26 and 27 pass the same value twice.
    localPetStatPanel2.detailRows = new String[][] { new String[] { str29 }, new String[] { str30 }, new String[] { str26, str28 }, new String[] { str31 }, new String[0], new String[] { new StringBuffer().append(str2).append("~").append(str3).toString() }, new String[] { str4 }, new String[0], new String[0], new String[0], new String[] { str1, str5 }, new String[] { str1, str6 }, new String[] { str1, str7 }, new String[0], new String[0], new String[] { str1, str8, str9 }, new String[] { str1, str10 }, new String[] { str11, str11 }, new String[] { str14, str14 }, new String[] { str1, str15 }, new String[] { str16 }, new String[] { str17 }, new String[] { str18, "70" }, new String[] { str19 }, new String[] { str20 }, new String[0], new String[] { str21, str21 }, new String[] { str22, str22 }, new String[] { str23 }, new String[] { str24 }, new String[] { str25 }, new String[] { new StringBuffer().append(localPlayer4.getStat(250)).append("").toString() } };
    
    String str33;
    if ((i >= 0) && (i < localPetStatPanel.detailRows.length))
    {
      int k1 = i;
      // The descriptions bound check makes a missing template an empty string instead of an
      // exception.
      str33 = ScreenUtil.formatArgs((i >= 0) && (k1 < descriptions.length) ? descriptions[k1] : "", localPetStatPanel.detailRows[i]);
    }
    else
    {
      str33 = "Ch\u01b0a mi\u00eau t\u1ea3!";
    }
    // Window type 20 shows the text under a fixed title.
    Screen.createWindowWithType("Mi\u00eau t\u1ea3 thu\u1ed9c t\u00ednh", str33, 20, true);
  }
  
  /**
   * Unlike showDescription, this uses the position of the selected row in list 35, not the row's
   * value. infoRows and tipTexts both have 17 entries, in the same order as the full row set of
   * fillStatsPage.
   */
  private final void showInfo(Screen paramScreen, int paramInt)
  {
    GridList localGridList;
    if (((localGridList = (GridList)paramScreen.findWidget(35)) == null) || (localGridList.selected == null)) {
      return;
    }
    int i = localGridList.selectedIndex;
    // As in showDescription, a click must be on button 3104. Other event values open the pop-up
    // directly.
    if (paramInt == 0)
    {
      Widget localWidget;
      if ((localWidget = paramScreen.getCurrentCell()) == null) {
        return;
      }
      if (localWidget.getId() != 3104) {
        return;
      }
    }
    // On screen kind 127 fillStatsPage leaves out the three currency rows, so the position is
    // shifted by 3. The first visible row there (index 0) maps to entry 3.
    if (127 == paramScreen.getChildCount()) {
      i += 3;
    }
    String str1 = TextTables.getText(15);
    int k = i;
    PetStatPanel localPetStatPanel = this;
    Player4 localPlayer5 = localPetStatPanel.target;
    PetStatPanel localPetStatPanel2 = this;
    // With a null target infoRows is not rebuilt, and the previous array, if any, supplies the
    // arguments.
    if (localPlayer5 != null)
    {
      String str2 = new StringBuffer().append(localPlayer5.getStat(11)).append("").toString();
      String str3 = new StringBuffer().append(localPlayer5.getStat(12)).append("").toString();
      String str4 = new StringBuffer().append(localPlayer5.getStat(13)).append("").toString();
      
      String str5 = "";
      // Each title slot with a positive id appends its power description. With neither slot set, a
      // fixed hint text is used instead.
      if (localPlayer5.titleIdA > 0) {
        str5 = new StringBuffer().append(str5).append(GameData.describePower(localPlayer5.titleIdA, localPlayer5.titleLevelA)).toString();
      }
      if (localPlayer5.titleIdB > 0) {
        str5 = new StringBuffer().append(str5).append(GameData.describePower(localPlayer5.titleIdB, localPlayer5.titleLevelB)).toString();
      }
      if (MathUtil.isEmpty(str5)) {
        str5 = "D\u00f9ng danh hi\u1ec7u m\u1edbi c\u00f3 th\u1ec3 gi\u00fap nh\u00e2n v\u1eadt nh\u1eadn \u0111\u01b0\u1ee3c m\u1ecdi thu\u1ed9c t\u00ednh c\u1ee7a danh hi\u1ec7u ";
      }
      String str6 = str5;
      String str8 = "VIP";
      String str9 = "M\u1ecdi nh\u00e2n v\u1eadt c\u1ee7a t\u00e0i kho\u1ea3n n\u00e0y \u0111\u1ec1u c\u00f3 \u0111\u1eb7c quy\u1ec1n VIP: \n1.C\u00f3 /c00ff00Tinh Linh VIP/p, t\u0103ng thu\u1ed9c t\u00ednh tinh linh b\u1ea3o v\u1ec7.\n2.C\u00f3 hi\u1ec7n /c00ff00\u0111\u00e1nh d\u1ea5u th\u00e2n ph\u1eadn VIP/p.\n3.C\u00f3 quy\u1ec1n mua \u1edf /c00ff00Ti\u1ec7m VIP/p.\n 4.C\u00f3 quy\u1ec1n d\u00f9ng /c00ff00\u0110\u1ea1o c\u1ee5 v\u00e0 trang b\u1ecb VIP/p.\n5.C\u00f3/c00ff00th\u00e0nh t\u1ef1u c\u1ee7a VIP/p.\n 6.Ti\u1ebfn h\u00e0nh /c00ff00V\u1ea5n \u0110\u00e1p VIP/p, h\u00e0ng ng\u00e0y nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng phong ph\u00fa.\n 7.C\u00f3 th\u1ec3 b\u00e1n \u0111\u1ea1o c\u1ee5 th\u1eeba/c00ff00m\u1ecdi l\u00fac m\u1ecdi n\u01a1i/p.\n8.C\u00f3 /c00ff00kho c\u00e1 nh\u00e2n VIP/p.\n9. H\u00e0ng ng\u00e0y \u0111\u0103ng nh\u1eadp \u0111\u1ec1u c\u00f3 th\u1ec3 nh\u1eadn /c00ff00l\u1ec5 v\u1eadt VIP/p.\n10. Th\u00e0nh vi\u00ean qu\u1ed1c gia VIP h\u00e0ng th\u00e1ng c\u00f3 th\u1ec3 nh\u1eadn l\u1ec5 v\u1eadt h\u1ec7 th\u1ed1ng 1 l\u1ea7n ";
      // Default text for entry 7: a heading filled with the label, followed by the fixed
      // privileges list.
      String str11 = new StringBuffer().append(ScreenUtil.fillPlaceholder("Sau khi m\u1edf %U;", str8)).append(str9).toString();
      // The remaining time is added only for the local player who passes isValidTarget. Other
      // targets keep the plain text.
      if (localPlayer5 == ActionDispatcher2.player)
      {
        long l = 0L;
        if (ActionDispatcher2.isValidTarget(localPlayer5))
        {
          Item3 localItem3;
          if ((localPlayer5.inventory != null) && ((localItem3 = localPlayer5.inventory.getItem(17)) != null)) {
            // Milliseconds between expireTime and now, as System.currentTimeMillis counts them. l
            // stays 0 when the inventory or the slot 17 item is absent, and can be negative once
            // that time has passed.
            l = localItem3.expireTime - System.currentTimeMillis();
          }
          str11 = ScreenUtil.formatArgs("K\u00ec h\u1ea1n %U c\u1ee7a b\u1ea1n c\u00f2n:  %U", new String[] { str8, new StringBuffer().append(Player2.formatRemaining(l)).append("\n").append(str9).toString() });
        }
      }
      // Entries 0 to 2 get the three currency stats, entry 6 the divine exp and its maximum, entry
      // 7 the status text, and entry 14 the titles text. The other entries use templates without
      // placeholders.
      localPetStatPanel2.infoRows = new String[][] { new String[] { str2 }, new String[] { str3 }, new String[] { str4 }, new String[0], new String[0], new String[0], new String[] { new StringBuffer().append(localPlayer5.divineExp).append("").toString(), new StringBuffer().append(localPlayer5.divineExpMax).append("").toString() }, new String[] { str11 }, new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[] { str6 }, new String[0], new String[0] };
    }
    // An index outside tipTexts gives the fixed fallback text.
    String str12 = (k >= 0) && (k < tipTexts.length) ? ScreenUtil.formatArgs(tipTexts[k], localPetStatPanel.infoRows[k]) : "Ch\u01b0a mi\u00eau t\u1ea3!";
    // Window type 6 shows the text under the title from text 15.
    Screen.createWindowWithType(str1, str12, 6, true);
  }
  
  /**
   * Event 109 rebuilds the skill list while keeping selection and scroll (paramBoolean false).
   * Otherwise a skill must be selected in list 38, and only event 0 passes the clicked cell's id,
   * together with the target and skill, to Skill.handleAction. Other events do nothing after the
   * checks.
   */
  private final void applyItem(Screen paramScreen, int paramInt)
  {
    if (paramInt == 109)
    {
      fillSkillSection(paramScreen, this.target, false);
      return;
    }
    GridList localGridList;
    if ((localGridList = paramScreen.getInputCell(38)) == null) {
      return;
    }
    Widget localWidget;
    if ((localWidget = localGridList.selected) == null) {
      return;
    }
    Skill localSkill;
    if ((localSkill = (Skill)localWidget.getValue()) == null) {
      return;
    }
    if (paramInt == 0)
    {
      if ((localWidget = paramScreen.getCurrentCell()) == null) {
        return;
      }
      int i = localWidget.getId();
      Skill.handleAction(paramScreen, this.target, localSkill, i);
    }
  }
  
  /**
   * Dispatches on the screen's getChildCount value: 3 is the player panel, 14 the confirmation
   * dialog, 52 and 62 the pet and hero panels, and 127 the detail view. Within most of them, the
   * selected entry of a tab list picks the page handler. Every path except the early return for a
   * null target ends with HelpMenu.clearHint on the screen.
   */
  public final void handle(Screen paramScreen, int paramInt)
  {
    if (this.target == null) {
      return;
    }
    switch (paramScreen.getChildCount())
    {
    case 3: 
    {
      int i = paramInt;
      Screen localScreen = paramScreen;
      PetStatPanel localPetStatPanel = this;
      // Event 14 restores the loaded values onto the target without reloading the session.
      if (i == 14)
      {
        localPetStatPanel.writeBack();
      }
      else if (i == 1)
      {
        // Event 1 offers the confirmation with no parent. When nothing is pending, the top screen
        // closes instead.
        if (!localPetStatPanel.offerDistribution(null, localScreen.hasFlag(128))) {
          Screen.closeTop();
        }
      }
      else
      {
        GridList localGridList;
        if ((localGridList = (GridList)localScreen.findWidget(2)) != null)
        {
          // With no tab selected, the attribute tab 29 is assumed.
          int k = 29;
          Widget localWidget;
          if ((localWidget = localGridList.selected) != null) {
            k = localWidget.getId();
          }
          switch (k)
          {
          case 29: 
          {
            Widget localWidget4;
            if ((i == 0) && ((localWidget4 = localScreen.getCurrentCell()) != null))
            {
              // Button 18 adds a point, 19 removes one, and 44 opens the confirmation with this
              // screen as parent. Flag 128 is passed as the close-everything request.
              switch (localWidget4.getId())
              {
              case 18: 
                localPetStatPanel.allocatePoint(localScreen, 1);
                break;
              case 19: 
                localPetStatPanel.allocatePoint(localScreen, -1);
                break;
              case 44: 
                localPetStatPanel.offerDistribution(localScreen, localScreen.hasFlag(128));
                break;
              }
            }
            break;
          }
          case 30: 
            localPetStatPanel.showDescription(localScreen, i);
            break;
          case 31: 
            localPetStatPanel.applyItem(localScreen, i);
            break;
          case 32: 
            localPetStatPanel.showInfo(localScreen, i);
            break;
          case 34: 
          {
            PageBrowser localPageBrowser;
            // Tab 34 needs PageBrowser window data. Its cursor is the card being edited, and event
            // 50 only redraws the page.
            if ((localPageBrowser = localScreen.getWindowData()) != null)
            {
              GreetingCard localGreetingCard = localPageBrowser.getCursor();
              if (i == 50)
              {
                refreshSkills(localScreen);
                break;
              }
              GridList localGridList2;
              if ((i == 0) && ((localGridList2 = localScreen.getInputCell(3302)) != null))
              {
                Photo localPhoto = null;
                // The selected photo row may be empty, in which case localPhoto stays null and
                // 3303 acts below.
                if (localGridList2.selected != null) {
                  localPhoto = (Photo)localGridList2.selected.getValue();
                }
                Widget localWidget2;
                if ((localWidget2 = localScreen.getCurrentCell()) != null)
                {
                  GridList localGridList3;
                  // A click inside list 3311 stores selectedIndex + 1 in flagC, so a stored 0
                  // cannot come from a click. refreshSkills turns the value back into an index.
                  if (((localGridList3 = localWidget2.getOwnerList()) != null) && (localGridList3.getId() == 3311))
                  {
                    localGreetingCard.flagC = ((byte)(localGridList3.selectedIndex + 1));
                    break;
                  }
                  int m;
                  switch (m = localWidget2.getId())
                  {
                  case 3303: 
                    // 3303 acts only when the selected row holds no photo: it closes every screen
                    // and then calls Photo.checkCamera.
                    if (localPhoto == null)
                    {
                      Screen.closeAll();
                      Photo.checkCamera();
                    }
                    break;
                  case 3307: 
                    GreetingCard.openTemplates(localScreen);
                    break;
                  case 3309: 
                    GreetingCard.showSceneMenu(localScreen);
                    break;
                  case 3310: 
                    localGreetingCard.editTitle(localScreen);
                    break;
                  // Both ids share one handler, which gets the id, the selected photo (possibly
                  // null) and the target.
                  case 11029: 
                  case 11030: 
                    Photo.handleCommand(localScreen, m, localPhoto, localPetStatPanel.target);
                    break;
                  case 11037: 
                    GreetingCard.showChoices(localPetStatPanel.target, localGreetingCard, localScreen);
                    break;
                  // Both ids go to ActionDispatcher.handleCommand with the target.
                  case 11221: 
                  case 11222: 
                    ActionDispatcher.handleCommand(localScreen, m, localPetStatPanel.target);
                    break;
                  }
                }
              }
            }
            break;
          }
          default: 
            break;
          }
        }
      }
      break;
    }
    case 14: 
    {
      int j = paramInt;
      Screen localScreen2 = paramScreen;
      PetStatPanel localPetStatPanel2 = this;
      if (j == 0)
      {
        Widget localWidget3;
        if ((localWidget3 = localScreen2.getCurrentCell()) != null)
        {
          int m;
          // Button 2 commits with the cost check and the request. Button 3 and event 1 revert.
          if ((m = localWidget3.getId()) == 2) {
            localPetStatPanel2.commit(localScreen2, true);
          } else if (m == 3) {
            localPetStatPanel2.commit(localScreen2, false);
          }
        }
      }
      else if (j == 1) {
        localPetStatPanel2.commit(localScreen2, false);
      }
      break;
    }
    case 52: 
    case 62: 
    {
      int j = paramInt;
      Screen localScreen2 = paramScreen;
      PetStatPanel localPetStatPanel2 = this;
      // Event 1 notifies the parent with 107 and marks this screen for redraw.
      if (j == 1)
      {
        if (localScreen2.getParent() != null) {
          localScreen2.getParent().notifyHandler(107);
        }
        localScreen2.markDirty();
      }
      else
      {
        GridList localGridList2;
        if (((localGridList2 = (GridList)localScreen2.findWidget(2)) != null) && (localGridList2.selected != null))
        {
          // The selected tab of list 2 picks the page. Tabs 30 and 31 reuse the player-panel
          // handlers.
          switch (localGridList2.selected.getId())
          {
          case 30: 
            localPetStatPanel2.showDescription(localScreen2, j);
            break;
          case 31: 
            localPetStatPanel2.applyItem(localScreen2, j);
            break;
          case 60: 
            // Events 107 and 50 refill the panel and rebuild the menu. Event 112 is passed to the
            // parent and then comes back to this screen as event 1.
            if ((j != 107) && (j != 50))
            {
              if (j == 112)
              {
                if (localScreen2.getParent() != null) {
                  localScreen2.getParent().notifyHandler(112);
                }
                localScreen2.notifyHandler(1);
                break;
              }
              Widget localWidget5;
              if ((j == 0) && ((localWidget5 = localScreen2.getCurrentCell()) != null))
              {
                int n;
                switch (n = localWidget5.getId())
                {
                // 7 refreshes the panel for the target itself, and 73 for its pet. When getPet
                // returns null, refreshTarget does nothing.
                case 7: 
                  refreshTarget(localScreen2, (MapObject)localPetStatPanel2.target);
                  break;
                case 73: 
                  refreshTarget(localScreen2, localPetStatPanel2.target.getPet());
                  break;
                }
                // Only text buttons are forwarded, as the pet's or hero's commands (the menu of
                // buildPetMenu and buildHeroMenu), after any target switch handled just above.
                if ((localWidget5 instanceof TextWidget)) {
                  ActionDispatcher.handleObjectAction(localPetStatPanel2.target, localScreen2, n);
                }
              }
            }
            else
            {
              // A full refill of the pet or hero layout. On kind 62 the screen's user data is cast
              // to Buff, and otherwise to Pet, so the data must match the screen kind.
              fillPetPanel(localScreen2, localPetStatPanel2.target, true, true, false);
              if (localScreen2.getChildCount() == 62) {
                buildHeroMenu(localScreen2, (Buff)localScreen2.getUserData());
              } else {
                buildPetMenu(localScreen2, (Pet)localScreen2.getUserData());
              }
            }
            break;
          default: 
            break;
          }
        }
      }
      break;
    }
    case 127: 
    {
      int j = paramInt;
      Screen localScreen2 = paramScreen;
      PetStatPanel localPetStatPanel2 = this;
      
      GridList localGridList;
      if ((localGridList = (GridList)localScreen2.findWidget(12701)) != null)
      {
        // An unselected tab list is set to its first tab, so the default 12702 below only applies
        // when even that fails.
        if (localGridList.selected == null)
        {
          localGridList.select(0);
        }
        int m = 12702;
        Widget localWidget3;
        if ((localWidget3 = localGridList.selected) != null) {
          m = localWidget3.getId();
        }
        switch (m)
        {
        case 12702: 
        {
          GridList localGridList2;
          // The item list 30 and a layout value must both exist, and the event must be a click on
          // a cell, before anything on this tab reacts.
          if (((localGridList2 = localScreen2.getInputCell(30)) != null) && (localGridList2.selected != null))
          {
            Item3 localItem3 = (Item3)localGridList2.selected.getValue();
            Player4 localPlayer5;
            Widget localWidget5;
            if (((localPlayer5 = (Player4)localScreen2.getLayout().getValue()) != null) && (j == 0) && ((localWidget5 = localScreen2.getCurrentCell()) != null))
            {
              // 11316 toggles flag 8192 and then updates the close button. Handling then continues
              // to the id checks below.
              if (localWidget5.getId() == 11316)
              {
                if (localScreen2.hasFlag(8192)) {
                  localScreen2.setFlag(false, 8192);
                } else {
                  localScreen2.setFlag(true, 8192);
                }
                Screen.updateCloseButton(localScreen2);
              }
              // Cells with ids 0 to 29 open a detail view: GuildMember.showPet when the selected
              // item is a mount item, otherwise the attribute page through showPetDetail with -1.
              if ((localWidget5.getId() >= 0) && (localWidget5.getId() < 30))
              {
                if ((localItem3 != null) && (localItem3.isMountItem()))
                {
                  GuildMember.showPet(localPetStatPanel2.target, localScreen2);
                  break;
                }
                showPetDetail(localScreen2, localPetStatPanel2.target, -1, false);
                break;
              }
              GridList localGridList3;
              // A cell owned by list 7210 sends the Integer value of that list's selected row as a
              // command for the target.
              if (((localGridList3 = localWidget5.getOwnerList()) != null) && (localGridList3.getId() == 7210)) {
                ActionDispatcher.handleCommand(localScreen2, ((Integer)localGridList3.selected.getValue()).intValue(), localPetStatPanel2.target);
              }
            }
          }
          break;
        }
        case 12703: 
          localPetStatPanel2.showDescription(localScreen2, j);
          break;
        case 12704: 
          localPetStatPanel2.applyItem(localScreen2, j);
          break;
        case 12705: 
          localPetStatPanel2.showInfo(localScreen2, j);
          break;
        default: 
          break;
        }
        Widget localWidget4;
        // Clicking one of the tab buttons 12702 to 12705 rebuilds that page with a full refresh
        // and applies the Border to the layout again. This runs after the per-tab handling above.
        if ((localWidget4 = localScreen2.getCurrentCell()) != null) {
          switch (localWidget4.getId())
          {
          case 12702: 
          case 12703: 
          case 12704: 
          case 12705: 
            showPetDetail(localScreen2, localPetStatPanel2.target, m, true);
            Border.apply(localScreen2.getLayout());
            break;
          default: 
            break;
          }
        }
      }
      break;
    }
    default: 
      break;
    }
    // Clears the help hint on the screen that received the event.
    HelpMenu.clearHint(paramScreen);
  }
  
  /**
   * The single-argument callback only marks the screen for redraw.
   */
  public final void handle(Screen paramScreen)
  {
    paramScreen.markDirty();
  }
  
  /**
   * Rebuilds the buttons in list 59 for a hired companion by duplicating the template widget 1;
   * each button's id names its command. Mode 3 adds no buttons. Mode 0 adds one button, 11136. Any
   * other mode adds 11131 or 11132, depending on whether the local player has a child keyed by
   * buffId, and then 11134. Each path that gets past the lookups recenters the layout.
   */
  public static void buildHeroMenu(Screen paramScreen, Buff paramBuff)
  {
    if ((paramScreen == null) || (paramBuff == null)) {
      return;
    }
    LayoutGroup localLayoutGroup;
    if ((localLayoutGroup = (GridList)paramScreen.findWidget(59)) == null) {
      return;
    }
    // Items are cleared before the template lookup, so a missing template leaves an empty list.
    localLayoutGroup.clearItems();
    Widget localWidget;
    if ((localWidget = paramScreen.findWidget(1)) == null) {
      return;
    }
    byte b;
    if ((b = paramScreen.getMode()) != 3)
    {
      if (b == 0)
      {
        TextWidget localTextWidget;
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("Thu\u00ea");
        localTextWidget.setId(11136);
        localLayoutGroup.addItem(localTextWidget);
      }
      else
      {
        MapObject localMapObject;
        if ((localMapObject = ActionDispatcher2.player) != null)
        {
          TextWidget localTextWidget;
          localTextWidget = (TextWidget)localWidget.duplicate();
          // A child keyed by this companion's buffId on the local player selects the 11132 button;
          // without one, 11131 is used.
          int i = localMapObject.findChildByKey(paramBuff.buffId) != null ? 1 : 0;
          localTextWidget.setText(i != 0 ? "Ngh\u1ec9" : "Chi\u1ebfn");
          localTextWidget.setId(i != 0 ? 11132 : 11131);
          localLayoutGroup.addItem(localTextWidget);
        }
        TextWidget localTextWidget;
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("Kh\u00f4ng thu\u00ea");
        localTextWidget.setId(11134);
        localLayoutGroup.addItem(localTextWidget);
      }
    }
    paramScreen.centerRoot();
  }
  
  /**
   * The four mode flags are taken first: modes 4, 5, 6 and 7. Outside those modes, a pet without
   * itemData gets no menu. The button template is text widget 4, and each added button is a
   * duplicate with its own command id.
   */
  public static void buildPetMenu(Screen paramScreen, Pet paramPet)
  {
    int i = paramScreen.getMode() == 4 ? 1 : 0;
    int j = paramScreen.getMode() == 5 ? 1 : 0;
    int k = paramScreen.getMode() == 6 ? 1 : 0;
    int m = paramScreen.getMode() == 7 ? 1 : 0;
    
    if ((paramScreen == null) || (paramPet == null)) {
      return;
    }
    if ((paramPet.itemData == null) && (i != 1) && (j != 1) && (k != 1) && (m != 1)) {
      return;
    }
    LayoutGroup localLayoutGroup;
    if ((localLayoutGroup = (GridList)paramScreen.findWidget(59)) == null) {
      return;
    }
    localLayoutGroup.clearItems();
    Widget localWidget;
    Widget localWidget2;
    if ((localWidget = (TextWidget)paramScreen.findWidget(4)) == null) {
      return;
    }
    // For a pet owned by the local player, mode 4 hides 11130 and adds the single button 998.
    // Otherwise it adds 11132 for the currently active pet or 11131 for any other, followed by
    // 11134, 11135, 11137, 11138 and 11139, six buttons in all.
    if ((paramPet.owner != null) && (paramPet.owner == ActionDispatcher2.player))
    {
      TextWidget localTextWidget;
      if (i != 0)
      {
        if ((localWidget2 = (TextWidget)paramScreen.findWidget(11130)) != null) {
          localWidget2.setVisible(false);
        }
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText(TextTables.getText(4));
        localTextWidget.setId(998);
        localLayoutGroup.addItem(localTextWidget);
        paramScreen.centerRoot();
        return;
      }
      if (paramPet == ActionDispatcher2.player.getPet())
      {
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("Ngh\u1ec9");
        localTextWidget.setId(11132);
        localLayoutGroup.addItem(localTextWidget);
      }
      else
      {
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("Chi\u1ebfn");
        localTextWidget.setId(11131);
        localLayoutGroup.addItem(localTextWidget);
      }
      
      (localTextWidget = (TextWidget)localWidget.duplicate()).setText("P.sinh");
      localTextWidget.setId(11134);
      localLayoutGroup.addItem(localTextWidget);
      
      (localTextWidget = (TextWidget)localWidget.duplicate()).setText("\u0110\u1ea1o c\u1ee5");
      localTextWidget.setId(11135);
      localLayoutGroup.addItem(localTextWidget);
      
      (localTextWidget = (TextWidget)localWidget.duplicate()).setText("T.Sinh");
      localTextWidget.setId(11137);
      localLayoutGroup.addItem(localTextWidget);
      
      (localTextWidget = (TextWidget)localWidget.duplicate()).setText("T.T\u1ee7y");
      localTextWidget.setId(11138);
      localLayoutGroup.addItem(localTextWidget);
      
      (localTextWidget = (TextWidget)localWidget.duplicate()).setText("T.n\u0103ng");
      localTextWidget.setId(11139);
      localLayoutGroup.addItem(localTextWidget);
    }
    else
    {
      // For a pet not owned by the local player, 11130 is hidden and 998 is always added. Mode 4
      // adds 11327 and 11328, and mode 5 adds 11329.
      if ((localWidget2 = (TextWidget)paramScreen.findWidget(11130)) != null) {
        localWidget2.setVisible(false);
      }
      TextWidget localTextWidget;
      (localTextWidget = (TextWidget)localWidget.duplicate()).setText(TextTables.getText(4));
      localTextWidget.setId(998);
      localLayoutGroup.addItem(localTextWidget);
      if (i != 0)
      {
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("H\u1ee3p th\u00e0nh ngay");
        localTextWidget.setId(11327);
        localLayoutGroup.addItem(localTextWidget);
        
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("Ch\u1ecdn t\u00e0i li\u1ec7u");
        localTextWidget.setId(11328);
        localLayoutGroup.addItem(localTextWidget);
      }
      if (j != 0)
      {
        (localTextWidget = (TextWidget)localWidget.duplicate()).setText("C\u00f4ng l\u01b0\u1ee3c");
        localTextWidget.setId(11329);
        localLayoutGroup.addItem(localTextWidget);
      }
    }
    paramScreen.centerRoot();
  }
  
  /**
   * Both entry points ignore their last argument and always pass a full refresh. show uses the
   * player layout, with 29 as the default page for -1.
   */
  public static void show(Screen paramScreen, Object paramObject, int paramInt, boolean paramBoolean)
  {
    display(paramScreen, paramObject, paramInt, true, false);
  }
  
  /**
   * Same as show, but with the pet or hero layout, whose default page for -1 is 60.
   */
  public static void showDetailed(Screen paramScreen, Object paramObject, int paramInt, boolean paramBoolean)
  {
    display(paramScreen, paramObject, paramInt, true, true);
  }
  
  /**
   * Casts the object to Player4 and stores it as the layout value that handlers read back.
   * paramInt picks the page: 29 and 60 are the attribute panels for the two layouts, 30 details,
   * 31 skills, 32 statistics, and 34 the greeting-card page. A full refresh first removes every
   * page widget, then the chosen page adds back what it needs, and clip panel 54 and tab list 2
   * are re-added last. Any exception ends the refresh silently.
   */
  private static final void display(Screen paramScreen, Object paramObject, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramScreen == null) {
      return;
    }
    if (paramObject == null) {
      return;
    }
    try
    {
      Player4 localPlayer4 = (Player4)paramObject;
      paramScreen.getLayout().setValue(localPlayer4);
      if (paramInt == -1) {
        paramInt = paramBoolean2 ? 60 : 29;
      }
      if (paramInt == 34)
      {
        // The card page expects a PageBrowser as the screen's user data. A card is made from the
        // object, and the photos are loaded only the first time, while the browser has no cursor.
        PageBrowser localPageBrowser = (PageBrowser)paramScreen.getUserData();
        if ((paramBoolean1) && (localPageBrowser.getCursor() == null))
        {
          localPageBrowser.setCursor(GreetingCard.fromItem(localPlayer4));
          localPageBrowser.data = Photo.getPhotos();
        }
      }
      if (paramBoolean1)
      {
        boolean bool2 = paramBoolean2;
        Screen localScreen3 = paramScreen;
        LayoutGroup localLayoutGroup2 = paramScreen.getLayout();
        // The pet or hero layout removes its sections 55, 58 and 59. The player layout removes 3,
        // 5, 4 and the card group 3301.
        if (bool2)
        {
          localLayoutGroup2.removeItem(localScreen3.findWidget(55), false);
          localLayoutGroup2.removeItem(localScreen3.findWidget(58), false);
          localLayoutGroup2.removeItem(localScreen3.findWidget(59), false);
        }
        else
        {
          localLayoutGroup2.removeItem(localScreen3.findWidget(3), false);
          localLayoutGroup2.removeItem(localScreen3.findWidget(5), false);
          localLayoutGroup2.removeItem(localScreen3.findWidget(4), false);
          localLayoutGroup2.removeItem(localScreen3.findWidget(3301), false);
        }
        // Pages 30/32 and 31 bring back 35 and 37 themselves, so they are removed for every page.
        localLayoutGroup2.removeItem(localScreen3.findWidget(37), false);
        localLayoutGroup2.removeItem(localScreen3.findWidget(35), false);
        
        localLayoutGroup2.removeItem((ClipPanel)localScreen3.findWidget(54), false);
        localLayoutGroup2.removeItem((GridList)localScreen3.findWidget(2), false);
      }
      switch (paramInt)
      {
      case 29: 
        fillPetPanel(paramScreen, localPlayer4, paramBoolean1, false, true);
        break;
      case 30: 
        fillDetailsPage(paramScreen, localPlayer4);
        break;
      case 31: 
        // The skill widgets may not exist on this screen yet, so they are copied in before the
        // list is filled.
        ensureStatsGroup(paramScreen);
        fillSkillSection(paramScreen, localPlayer4, true);
        break;
      case 32: 
        fillStatsPage(paramScreen, localPlayer4);
        break;
      case 34: 
        if (paramBoolean1)
        {
          LayoutGroup localLayoutGroup1;
          // The card group is copied once from window 33 and reused on later visits.
          if ((localLayoutGroup1 = (LayoutGroup)paramScreen.findWidget(3301)) == null)
          {
            paramScreen.copyCells(Screen.createWindow(33));
            localLayoutGroup1 = (LayoutGroup)paramScreen.findWidget(3301);
          }
          paramScreen.getLayout().addItem(localLayoutGroup1);
          localLayoutGroup1.updateAll();
        }
        refreshSkills(paramScreen);
        break;
      case 60: 
        fillPetPanel(paramScreen, localPlayer4, paramBoolean1, true, true);
        break;
      default: 
        break;
      }
      // Re-added last so they come after the page widgets in the layout. The tab whose child id
      // equals the page id is selected, for example page 32 selects the tab found by
      // findChild(32).
      if (paramBoolean1)
      {
        int i = paramInt;
        Screen localScreen1 = paramScreen;
        ClipPanel localClipPanel;
        if ((localClipPanel = (ClipPanel)paramScreen.findWidget(54)) != null) {
          localScreen1.getLayout().addItem(localClipPanel);
        }
        GridList localGridList;
        if ((localGridList = (GridList)localScreen1.findWidget(2)) != null)
        {
          localGridList.setSelectedCell(localGridList.findChild(i));
          localScreen1.getLayout().addItem(localGridList);
        }
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Binds the photos from the browser data, in order, to the rows of list 3302. Rows past the end
   * of the Vector, or every row when the data is null, show the empty-state widget 3304 and hide
   * the rest. It then writes the card's title, scene choice, sender and scene name. Any exception
   * ends it silently.
   */
  private static void refreshSkills(Screen paramScreen)
  {
    try
    {
      PageBrowser localPageBrowser = (PageBrowser)paramScreen.getUserData();
      GreetingCard localGreetingCard = localPageBrowser.getCursor();
      Vector localVector = (Vector)localPageBrowser.data;
      GridList localGridList;
      if ((localGridList = (GridList)paramScreen.findWidget(3302)) != null)
      {
        for (int j = 0; j < localGridList.childCount(); j++)
        {
          LayoutGroup localLayoutGroup;
          if ((localLayoutGroup = (LayoutGroup)localGridList.childAt(j)) != null)
          {
            Photo localPhoto = null;
            if ((localVector != null) && (j < localVector.size())) {
              localPhoto = (Photo)localVector.elementAt(j);
            }
            // Each row's value is its photo or null. handle reads it back as the selected photo.
            localLayoutGroup.setValue(localPhoto);
            TextWidget localTextWidget2 = (TextWidget)localLayoutGroup.findChild(3305);
            Widget localWidget = (TextWidget)localLayoutGroup.findChild(3304);
            Widget localWidget1 = (TextWidget)localLayoutGroup.findChild(11030);
            Widget localWidget3 = (TextWidget)localLayoutGroup.findChild(11029);
            if (localPhoto != null)
            {
              if (localWidget != null) {
                localWidget.setVisible(false);
              }
              if (localTextWidget2 != null)
              {
                // The label is 1-based: the first photo shows as 1, followed by two spaces and its
                // creator label.
                localTextWidget2.setText(new StringBuffer().append(j + 1).append("  ").append(Photo.getCreatorLabel(localPhoto)).toString());
                localTextWidget2.setVisible(true);
              }
              // A pending photo hides both buttons 11029 and 11030. A finished one shows them.
              boolean bool = localPhoto.isPending();
              if (localWidget1 != null) {
                localWidget1.setVisible(!bool);
              }
              if (localWidget3 != null) {
                localWidget3.setVisible(!bool);
              }
            }
            else
            {
              if (localWidget != null) {
                localWidget.setVisible(true);
              }
              if (localTextWidget2 != null) {
                localTextWidget2.setVisible(false);
              }
              if (localWidget1 != null) {
                localWidget1.setVisible(false);
              }
              if (localWidget3 != null) {
                localWidget3.setVisible(false);
              }
            }
          }
        }
        // The first row is selected only when nothing is, so a user's choice survives a redraw.
        if (localGridList.selected == null) {
          localGridList.select(0);
        }
      }
      PagedText localPagedText;
      // An empty title leaves the previous text in place.
      if (((localPagedText = (PagedText)paramScreen.findWidget(3310)) != null) && (!MathUtil.isEmpty(localGreetingCard.title))) {
        localPagedText.setTextAndReset(localGreetingCard.title);
      }
      GridList localGridList2;
      if ((localGridList2 = (GridList)paramScreen.findWidget(3311)) != null) {
        // flagC holds the index plus one. For example, flagC 3 selects index 2, while 0 or a
        // negative value selects the first entry.
        if (localGreetingCard.flagC > 0) {
          localGridList2.select(localGreetingCard.flagC - 1);
        } else {
          localGridList2.select(0);
        }
      }
      TextWidget localTextWidget1;
      if ((localTextWidget1 = (TextWidget)paramScreen.findWidget(3306)) != null) {
        localTextWidget1.setText(localGreetingCard.sender);
      }
      TextWidget localTextWidget3;
      if ((localTextWidget3 = (TextWidget)paramScreen.findWidget(3308)) != null) {
        localTextWidget3.setText(GreetingCard.getSceneName(localGreetingCard.flagB));
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Creates list 35 and row template 36 from window 31 on first use, and reuses them afterwards.
   * It writes 17 rows normally, and 14 on screen kind 127, which is why showInfo shifts its index
   * by 3 there. The first row is selected at the end.
   */
  private static final void fillStatsPage(Screen paramScreen, Player4 paramPlayer4)
  {
    Screen localObject;
    GridList localGridList;
    if ((localGridList = (GridList)paramScreen.findWidget(35)) == null)
    {
      localGridList = (GridList)(localObject = Screen.createWindow(31)).findWidget(35);
      paramScreen.addWidget(localGridList);
      paramScreen.addWidget(localObject.findWidget(36));
    }
    paramScreen.getLayout().addItem(localGridList);
    localGridList.clearItems();
    
    // j is 1 on the detail view (kind 127), which leaves out the three currency rows.
    int j = 127 == paramScreen.getChildCount() ? 1 : 0;
    
    LayoutGroup localLayoutGroup = (LayoutGroup)(LayoutGroup)paramScreen.findWidget(36);
    if (0 == j)
    {
      // Tags 32 to 34 style these rows from the currency table, and getCurrencyName supplies their
      // labels for ids 11 to 13.
      addIndexedRow(localGridList, localLayoutGroup, new Integer(32), MapObject.getCurrencyName(11), new StringBuffer().append(paramPlayer4.getStat(11)).append("").toString());
      addIndexedRow(localGridList, localLayoutGroup, new Integer(33), MapObject.getCurrencyName(12), new StringBuffer().append(paramPlayer4.getStat(12)).append("").toString());
      addIndexedRow(localGridList, localLayoutGroup, new Integer(34), MapObject.getCurrencyName(13), new StringBuffer().append(paramPlayer4.getStat(13)).append("").toString());
    }
    addIndexedRow(localGridList, localLayoutGroup, new Integer(35), "\t    Vinh d\u1ef1", new StringBuffer().append(paramPlayer4.getStat(68)).append("").toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(36), "\t    Thi \u0111\u1ea5u", new StringBuffer().append(paramPlayer4.arenaWins).append("").toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(37), "\t    Khi\u00eau chi\u1ebfn", new StringBuffer().append(paramPlayer4.challengeWins).append("").toString());
    
    addRow(localGridList, localLayoutGroup, "EXP Th\u1ea7n K\u00ec", new StringBuffer().append(MathUtil.formatNumber(paramPlayer4.divineExp, 1)).append("/").append(MathUtil.formatNumber(paramPlayer4.divineExpMax, 1)).toString());
    
    String str1 = "Th\u01b0\u1eddng";
    // The status row reads VIP only for targets passing isValidTarget, and the grade suffix is
    // added only above grade 1. For example, grade 3 adds text 177 filled with 3.
    if (ActionDispatcher2.isValidTarget(paramPlayer4))
    {
      String str2 = "";
      if (paramPlayer4.getGrade() > 1) {
        str2 = ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(paramPlayer4.getGrade()).append("").toString());
      }
      str1 = new StringBuffer().append("VIP").append(str2).toString();
    }
    addRow(localGridList, localLayoutGroup, "\u0110\u1ecba v\u1ecb", new StringBuffer().append("").append(str1).toString());
    // Storage is shown against a fixed 60, as in 42/60.
    addRow(localGridList, localLayoutGroup, "S\u1ed1 \u00f4 kho", new StringBuffer().append("").append(paramPlayer4.getStat(15)).append("/").append(60).toString());
    addRow(localGridList, localLayoutGroup, "S\u1ed1 qu\u00e1i gi\u1ebft", new StringBuffer().append("").append(paramPlayer4.getStat(18)).toString());
    addRow(localGridList, localLayoutGroup, "PK th\u1eafng", new StringBuffer().append("").append(paramPlayer4.getStat(19)).toString());
    addRow(localGridList, localLayoutGroup, "T\u1ec9 l\u1ec7 PK th\u1eafng", new StringBuffer().append("").append(paramPlayer4.getWinRate()).toString());
    addRow(localGridList, localLayoutGroup, "B\u1ea1n \u0111\u1eddi", MathUtil.isEmpty(paramPlayer4.spouseName) ? "Kh\u00f4ng" : paramPlayer4.spouseName);
    // masterType 1 and 2 pick their labels. Any other value shows the none label.
    addRow(localGridList, localLayoutGroup, "S\u01b0 \u0111\u1ed3", paramPlayer4.masterType == 1 ? "S\u01b0 ph\u1ee5" : paramPlayer4.masterType == 2 ? "\u0110\u1ec7 t\u1eed" : "Kh\u00f4ng");
    addRow(localGridList, localLayoutGroup, "Danh hi\u1ec7u", MathUtil.isEmpty(paramPlayer4.getTitle()) ? "Kh\u00f4ng" : paramPlayer4.getTitle());
    addRow(localGridList, localLayoutGroup, "Vi\u1ec7n qu\u00e2n", MathUtil.isEmpty(paramPlayer4.militaryUnit) ? "Kh\u00f4ng" : paramPlayer4.militaryUnit);
    addRow(localGridList, localLayoutGroup, "Y\u00eau th\u1ea7m", MathUtil.isEmpty(paramPlayer4.secretLove) ? "Kh\u00f4ng" : paramPlayer4.secretLove);
    localGridList.select(0);
    paramScreen.centerRoot();
  }
  
  /**
   * Copies the skill-page widgets 37 to 40, 21, 3201 and 3202 from window 32, only when 37 is
   * absent. Later calls only add group 37 back to the layout.
   */
  private static final void ensureStatsGroup(Screen paramScreen)
  {
    if (paramScreen == null) {
      return;
    }
    Widget localWidget;
    Screen localObject;
    if ((localWidget = paramScreen.findWidget(37)) == null)
    {
      localWidget = (localObject = Screen.createWindow(32)).findWidget(37);
      paramScreen.addWidget(localWidget);
      paramScreen.addWidget(localObject.findWidget(38));
      paramScreen.addWidget(localObject.findWidget(39));
      paramScreen.addWidget(localObject.findWidget(40));
      paramScreen.addWidget(localObject.findWidget(21));
      paramScreen.addWidget(localObject.findWidget(3201));
      paramScreen.addWidget(localObject.findWidget(3202));
    }
    paramScreen.getLayout().addItem(localWidget);
  }
  
  /**
   * Rebuilds list 38 from the player's skills in three groups, with type bytes 1, 3 and 2. The
   * selection and scroll offset are read before clearItems so that a partial refresh can restore
   * them. A full refresh, or a player with exactly one skill, selects the first row. A null player
   * leaves the list empty. Any exception ends the rebuild silently.
   */
  private static void fillSkillSection(Screen paramScreen, Player4 paramPlayer4, boolean paramBoolean)
  {
    if (paramScreen == null) {
      return;
    }
    try
    {
      GridList localGridList;
      // Reads list 38 before the null check on the player, so a screen without the list ends in
      // the catch.
      int j = (localGridList = (GridList)paramScreen.findWidget(38)).selectedIndex;
      int i = 0;
      if (localGridList.getScroller() != null) {
        i = localGridList.getScroller().getOffset();
      }
      localGridList.clearItems();
      if (paramPlayer4 == null) {
        return;
      }
      // A pet on a mode 5 screen shows the label 3202 in place of 3201 and 21.
      int k = ((paramPlayer4 instanceof Pet)) && (paramScreen.getMode() == 5) ? 1 : 0;
      Widget localWidget1;
      if ((localWidget1 = (TextWidget)paramScreen.findWidget(3201)) != null) {
        localWidget1.setVisible(k == 0);
      }
      Widget localWidget2;
      if ((localWidget2 = (TextWidget)paramScreen.findWidget(21)) != null) {
        localWidget2.setVisible(k == 0);
      }
      TextWidget localTextWidget;
      if ((localTextWidget = (TextWidget)paramScreen.findWidget(3202)) != null) {
        if (k != 0)
        {
          localTextWidget.setVisible(true);
          localTextWidget.setText("Skill c\u00f3 th\u1ec3 l\u0129nh ng\u1ed9");
        }
        else
        {
          localTextWidget.setVisible(false);
        }
      }
      TextWidget localTextWidget1 = (TextWidget)paramScreen.findWidget(40);
      LayoutGroup localLayoutGroup = (LayoutGroup)(LayoutGroup)paramScreen.findWidget(39);
      addSkillRows(localTextWidget1, localLayoutGroup, localGridList, paramPlayer4, "B\u1ecb \u0111\u1ed9ng", (byte)1);
      addSkillRows(localTextWidget1, localLayoutGroup, localGridList, paramPlayer4, "Ch\u1ee7 \u0111\u1ed9ng", (byte)3);
      addSkillRows(localTextWidget1, localLayoutGroup, localGridList, paramPlayer4, "T\u1eeb \u0111\u1ed9ng ph\u00f3ng", (byte)2);
      paramScreen.centerRoot();
      // Restoring works by selecting the old index and shifting the rows back by the saved offset.
      // For example, an offset of 40 shifts by -40.
      if ((!paramBoolean) && (paramPlayer4.skills.size() != 1))
      {
        localGridList.select(j);
        localGridList.shiftChildren(0, -i);
      }
      else
      {
        localGridList.select(0);
      }
      ((TextWidget)paramScreen.findWidget(21)).setText(new StringBuffer().append("").append(paramPlayer4.getStat(5)).toString());
    }
    catch (Exception localException) {}
  }
  
  /**
   * Adds a header row and one row per skill of type paramByte, as returned by filterSkills. An
   * empty group adds no header. j marks a kind 4 object other than the local player's pet, and i a
   * kind 3 object other than the local player. Both flags hide the badges and widget 11020. The j
   * check calls getPet on ActionDispatcher2.player.
   */
  private static final void addSkillRows(TextWidget paramTextWidget, LayoutGroup paramLayoutGroup, GridList paramGridList, Player4 paramPlayer4, String paramString, byte paramByte)
  {
    if ((paramTextWidget == null) || (paramLayoutGroup == null) || (paramGridList == null) || (paramPlayer4 == null)) {
      return;
    }
    int j = (paramPlayer4.getKind() == 4) && (paramPlayer4 != ActionDispatcher2.player.getPet()) ? 1 : 0;
    int i = (paramPlayer4.getKind() == 3) && (paramPlayer4 != ActionDispatcher2.player) ? 1 : 0;
    Vector localVector;
    if (((localVector = Player4.filterSkills(paramPlayer4.skills, paramByte)) != null) && (localVector.size() > 0))
    {
      TextWidget localTextWidget;
      (localTextWidget = (TextWidget)paramTextWidget.duplicate()).setText(paramString);
      paramGridList.addItem(localTextWidget);
      for (int k = 0; k < localVector.size(); k++)
      {
        Skill localSkill;
        if ((localSkill = (Skill)localVector.elementAt(k)) != null)
        {
          LayoutGroup localLayoutGroup;
          (localLayoutGroup = (LayoutGroup)paramLayoutGroup.duplicate()).setValue(localSkill);
          
          // findSlot gives the skill's slot index, which feeds the badge below.
          int n = paramPlayer4.findSlot(localSkill.skillId);
          TextWidget localTextWidget1;
          if ((localTextWidget1 = (TextWidget)localLayoutGroup.findChild(3102)) != null)
          {
            if (paramPlayer4.selectedSkillId == localSkill.skillId) {
              new StringBuffer().append("(").append(TextTables.getText(158)).append(")").toString();
            }
            // The name row reads name(level), using getLevelText.
            localTextWidget1.setText(new StringBuffer().append(localSkill.name).append("(").append(localSkill.getLevelText()).append(")").toString());
          }
          localLayoutGroup.findChild(3103);
          BadgeSprite localBadgeSprite1;
          if ((localBadgeSprite1 = (BadgeSprite)localLayoutGroup.findChild(11022)) != null)
          {
            // The slot badge is visible only for type 2 skills, and never for a foreign pet.
            localBadgeSprite1.setVisible((j == 0) && (paramByte == 2));
            
            // A negative slot means not in a slot. The badge shows slot + 1, so slot 0 shows as
            // 1.
            localBadgeSprite1.setChecked(n >= 0);
            
            localBadgeSprite1.setCount(n + 1);
            if (i != 0) {
              localBadgeSprite1.setVisible(false);
            }
          }
          BadgeSprite localBadgeSprite2;
          if ((localBadgeSprite2 = (BadgeSprite)localLayoutGroup.findChild(11039)) != null)
          {
            // The second badge is visible only for type 3 skills, and it is checked when the skill
            // is the object's autoSkillId.
            localBadgeSprite2.setVisible((j == 0) && (paramByte == 3));
            
            localBadgeSprite2.setChecked(paramPlayer4.autoSkillId == localSkill.skillId);
            if (i != 0) {
              localBadgeSprite2.setVisible(false);
            }
          }
          Widget localTextWidget3;
          if ((localTextWidget3 = (TextWidget)localLayoutGroup.findChild(11020)) != null)
          {
            // Widget 11020 is hidden for a foreign pet, and the i check below hides it for another
            // player as well.
            localTextWidget3.setVisible(j == 0);
            if (i != 0) {
              localTextWidget3.setVisible(false);
            }
          }
          paramGridList.addItem(localLayoutGroup);
        }
      }
    }
  }
  
  /**
   * Same reuse of list 35 and template 36 as fillStatsPage. Each row's tag is its index into
   * descriptions, which showDescription reads back. HP and MP rows appear only on kind 127, divine
   * level only for kind 3, and innate flags only for kinds 4 and 7. Rows 4 to 16 always appear.
   * Tags are not in list order: 30 follows 20, and 25 to 29 come before 21 to 24.
   */
  private static final void fillDetailsPage(Screen paramScreen, Player4 paramPlayer4)
  {
    Screen localObject;
    GridList localGridList;
    if ((localGridList = (GridList)paramScreen.findWidget(35)) == null)
    {
      localGridList = (GridList)(localObject = Screen.createWindow(31)).findWidget(35);
      paramScreen.addWidget(localGridList);
      paramScreen.addWidget(localObject.findWidget(36));
    }
    paramScreen.getLayout().addItem(localGridList);
    localGridList.clearItems();
    LayoutGroup localLayoutGroup = (LayoutGroup)(LayoutGroup)paramScreen.findWidget(36);
    if (paramScreen.getChildCount() == 127)
    {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(0), "HP T\u1ed1i \u0110a", new StringBuffer().append("").append(paramPlayer4.getStat(29)).toString());
      
      addIndexedRow(localGridList, localLayoutGroup, new Integer(1), "MP T\u1ed1i \u0110a", new StringBuffer().append("").append(paramPlayer4.getStat(30)).toString());
    }
    int i = 0;
    // i is reset here and set again after the fixed rows. Nothing between reads it.
    if (paramPlayer4.getKind() == 3) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(2), "C\u1ea5p Th\u1ea7n K\u00ec ", ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append("").append(paramPlayer4.getStat(118)).toString()));
    }
    if ((paramPlayer4.getKind() == 4) || (paramPlayer4.getKind() == 7))
    {
      String str1;
      // An empty flag description is shown as the fixed none label.
      if (MathUtil.isEmpty(str1 = ((Pet)paramPlayer4).describeFlags(true, 3, false))) {
        str1 = "Kh\u00f4ng";
      }
      addIndexedRow(localGridList, localLayoutGroup, new Integer(3), "Tr\u1ea1ng th\u00e1i b\u1ea9m sinh", str1);
    }
    addIndexedRow(localGridList, localLayoutGroup, new Integer(4), "T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n", new StringBuffer().append("").append(paramPlayer4.getStat(31)).toString());
    // The label depends on usesWeaponDamage, but both cases use tag 5 and the same range of stats
    // 33 to 34.
    if (paramPlayer4.usesWeaponDamage()) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(5), "S.Th\u01b0\u01a1ng V\u0169 Kh\u00ed", new StringBuffer().append(paramPlayer4.getStat(33)).append("~").append(paramPlayer4.getStat(34)).toString());
    } else {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(5), "L\u1ef1c T\u1ea5n C\u00f4ng", new StringBuffer().append(paramPlayer4.getStat(33)).append("~").append(paramPlayer4.getStat(34)).toString());
    }
    addIndexedRow(localGridList, localLayoutGroup, new Integer(6), "L\u1ea7n T\u1ea5n C\u00f4ng", new StringBuffer().append("").append(paramPlayer4.getStat(35)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(7), "L\u1ef1c Ch\u00e9m", new StringBuffer().append("").append(paramPlayer4.getStat(36)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(8), "L\u1ef1c \u0110\u00e2m", new StringBuffer().append("").append(paramPlayer4.getStat(37)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(9), "Ma C\u00f4ng", new StringBuffer().append("").append(paramPlayer4.getStat(38)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(10), "Ph\u00f2ng Ch\u00e9m", new StringBuffer().append("").append(paramPlayer4.getStat(39)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(11), "Ph\u00f2ng \u0110\u00e2m", new StringBuffer().append("").append(paramPlayer4.getStat(40)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(12), "Ma Th\u1ee7", new StringBuffer().append("").append(paramPlayer4.getStat(41)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(13), "N\u00e9 Tr\u00e1nh", new StringBuffer().append("").append(paramPlayer4.getStat(42)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(14), "Chu\u1ea9n V\u1eadt L\u00fd", new StringBuffer().append("").append(paramPlayer4.getStat(43)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(15), "Chu\u1ea9n Ma Ph\u00e1p", new StringBuffer().append("").append(paramPlayer4.getStat(44)).toString());
    
    addIndexedRow(localGridList, localLayoutGroup, new Integer(16), "\u0110i\u1ec3m Ch\u00ed M\u1ea1ng", new StringBuffer().append("").append(paramPlayer4.getStat(45)).toString());
    
    // above this level every secondary stat is listed, even when zero
    i = paramPlayer4.getStat(106) > 10 ? 1 : 0;
    
    // Each secondary row appears when its value is positive, or for every value when the stat 106
    // check above is set. For example, stat 48 at 0 is shown only in that case.
    int j = paramPlayer4.getStat(48);
    if ((i != 0) || (j > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(17), "Kh\u00e1ng Tr\u1ea1ng Th\u00e1i", new StringBuffer().append(j).append("").toString());
    }
    int k = paramPlayer4.getStat(49);
    if ((i != 0) || (k > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(18), "Mi\u1ec5n S\u00e1t Th\u01b0\u01a1ng", new StringBuffer().append(k).append("").toString());
    }
    int m = paramPlayer4.getStat(51);
    if ((i != 0) || (m > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(19), "\u0110\u1ee1 \u0110\u00f2n", new StringBuffer().append(m).append("").toString());
    }
    int n = paramPlayer4.getStat(52);
    if ((i != 0) || (n > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(20), "Ph\u00e1 Gi\u00e1p", new StringBuffer().append(n).append("").toString());
    }
    int i1 = paramPlayer4.getStat(53);
    if ((i != 0) || (i1 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(30), "Th\u1ea5u R\u00f5", new StringBuffer().append("").append(i1).toString());
    }
    int i2 = paramPlayer4.getStat(54);
    if ((i != 0) || (i2 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(25), "Thu\u1eabn Ph\u00e1p L\u1ef1c", new StringBuffer().append("").append(i2).toString());
    }
    int i3 = paramPlayer4.getStat(55);
    if ((i != 0) || (i3 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(26), "Ph\u1ea3n K\u00edch", new StringBuffer().append("").append(i3).toString());
    }
    int i4 = paramPlayer4.getStat(56);
    if ((i != 0) || (i4 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(27), "Ph\u1ea3n Ma", new StringBuffer().append("").append(i4).toString());
    }
    int i5 = paramPlayer4.getStat(57);
    if ((i != 0) || (i5 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(28), "H\u00fat HP", new StringBuffer().append("").append(i5).toString());
    }
    int i6 = paramPlayer4.getStat(58);
    if ((i != 0) || (i6 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(29), "H\u00fat MP", new StringBuffer().append("").append(i6).toString());
    }
    int i7 = paramPlayer4.getStat(59);
    if ((i != 0) || (i7 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(21), "Xuy\u00ean Ma Ph\u00e1p", new StringBuffer().append("").append(i7).toString());
    }
    int i8 = paramPlayer4.getStat(46);
    if ((i != 0) || (i8 > 0)) {
      // The value for this row gets a percent sign, for example 12%.
      addIndexedRow(localGridList, localLayoutGroup, new Integer(22), "\u00c9p Chu\u1ea9n X\u00e1c", new StringBuffer().append(i8).append("%").toString());
    }
    int i9 = paramPlayer4.getStat(60);
    if ((i != 0) || (i9 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(23), "T\u1ef1 H\u1ed3i HP", new StringBuffer().append("").append(i9).toString());
    }
    int i10 = paramPlayer4.getStat(61);
    if ((i != 0) || (i10 > 0)) {
      addIndexedRow(localGridList, localLayoutGroup, new Integer(24), "T\u1ef1 H\u1ed3i MP", new StringBuffer().append("").append(i10).toString());
    }
    int i11 = paramPlayer4.getStat(250);
    // Tag 31 is always added, with no threshold.
    addIndexedRow(localGridList, localLayoutGroup, new Integer(31), "H\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng", new StringBuffer().append(i11).append("").toString());
    localGridList.select(0);
    paramScreen.centerRoot();
  }
  
  /**
   * An untagged row: the value is null and no style is set, so neither pop-up can use it as a tag.
   */
  private static final void addRow(GridList paramGridList, LayoutGroup paramLayoutGroup, String paramString1, String paramString2)
  {
    addIndexedRow(paramGridList, paramLayoutGroup, null, paramString1, paramString2);
  }
  
  /**
   * Duplicates the template, writes the label into child 3102 and the value into 3103, and stores
   * paramObject as the row's value. A null template adds nothing. For Integer tags from 32 to 37,
   * the style index is the tag minus 32: tag 34 gets index 2.
   */
  private static final void addIndexedRow(GridList paramGridList, LayoutGroup paramLayoutGroup, Object paramObject, String paramString1, String paramString2)
  {
    if (paramLayoutGroup == null) {
      return;
    }
    LayoutGroup localLayoutGroup;
    TextWidget localTextWidget;
    if ((localTextWidget = (TextWidget)(localLayoutGroup = (LayoutGroup)paramLayoutGroup.duplicate()).findChild(3102)) != null)
    {
      localTextWidget.setText(paramString1);
      int i;
      int j;
      // tags 32..37 carry a currency icon
      if ((paramObject != null) && ((paramObject instanceof Integer)) && ((j = (i = ((Integer)paramObject).intValue()) - 32) >= 0) && (j <= 5)) {
        localTextWidget.setStyle((byte)j, 4096);
      }
    }
    TextWidget localTextWidget2;
    if ((localTextWidget2 = (TextWidget)localLayoutGroup.findChild(3103)) != null) {
      localTextWidget2.setText(paramString2);
    }
    localLayoutGroup.setValue(paramObject);
    paramGridList.addItem(localLayoutGroup);
  }
  
  /**
   * Fills an attribute panel. paramBoolean1 is a full refresh covering labels, level, job and
   * portrait. paramBoolean2 selects the pet or hero layout over the player layout. paramBoolean3
   * re-adds the layout's sections and recenters. The HP and MP texts and bars are refreshed every
   * time. pendingStats and savedStats come from the screen's handler when it is a PetStatPanel.
   * Exceptions are swallowed.
   */
  public static final void fillPetPanel(Screen paramScreen, Player4 paramPlayer4, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    try
    {
      // The handler's arrays are shared, not copied, so the colors reflect the session exactly as
      // allocatePoint left it.
      CommandHandler localHandler = paramScreen.getHandler();
      int[] arrayOfInt = null;
      short[] arrayOfShort = null;
      if ((localHandler != null) && ((localHandler instanceof PetStatPanel)))
      {
        arrayOfInt = ((PetStatPanel)localHandler).pendingStats;
        arrayOfShort = ((PetStatPanel)localHandler).savedStats;
      }
      Pet localPet = null;
      Buff localBuff = null;
      if ((paramPlayer4 instanceof Pet)) {
        localPet = (Pet)paramPlayer4;
      } else if ((paramPlayer4 instanceof Buff)) {
        localBuff = (Buff)paramPlayer4;
      }
      if (paramBoolean3)
      {
        LayoutGroup localLayoutGroup1 = paramScreen.getLayout();
        if (paramBoolean2)
        {
          localLayoutGroup1.addItem(paramScreen.findWidget(55));
          localLayoutGroup1.addItem(paramScreen.findWidget(58));
          localLayoutGroup1.addItem(paramScreen.findWidget(59));
        }
        else
        {
          localLayoutGroup1.addItem(paramScreen.findWidget(3));
          localLayoutGroup1.addItem(paramScreen.findWidget(5));
          localLayoutGroup1.addItem(paramScreen.findWidget(4));
        }
        paramScreen.centerRoot();
      }
      TextWidget localTextWidget;
      if (paramBoolean1)
      {
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(50)) != null) {
          localTextWidget.setText(new StringBuffer().append("").append(paramPlayer4.getLevel()).toString());
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(51)) != null) {
          localTextWidget.setText(paramPlayer4.getIdText(false));
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(1)) != null) {
          localTextWidget.setText(new StringBuffer().append(paramPlayer4.getName()).append(" ").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(paramPlayer4.getLevel()).append("").toString())).append("(ID:").append(paramPlayer4.getIdText(false)).append(")").toString());
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(91)) != null) {
          localTextWidget.setText(new StringBuffer().append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(paramPlayer4.getLevel()).append("").toString())).append(GameData.getJobName(paramPlayer4.getTier())).toString());
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(92)) != null) {
          localTextWidget.setText(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(paramPlayer4.getRank()).append("").toString()));
        }
      }
      if ((localTextWidget = (TextWidget)paramScreen.findWidget(52)) != null) {
        localTextWidget.setText(paramPlayer4.getName());
      }
      if ((localTextWidget = (TextWidget)paramScreen.findWidget(9)) != null) {
        localTextWidget.setText(new StringBuffer().append(paramPlayer4.getStat(2)).append("/").append(paramPlayer4.getStat(29)).toString());
      }
      ProgressBar2 localProgressBar2;
      if ((localProgressBar2 = (ProgressBar2)paramScreen.findWidget(8)) != null) {
        // The bar gets stat 29 first and stat 2 second, the same pair the text above shows as
        // 2/29. For example, 120/300 passes (300, 120).
        localProgressBar2.setProgress(paramPlayer4.getStat(29), paramPlayer4.getStat(2));
      }
      if ((localTextWidget = (TextWidget)paramScreen.findWidget(11)) != null) {
        localTextWidget.setText(new StringBuffer().append(paramPlayer4.getStat(3)).append("/").append(paramPlayer4.getStat(30)).toString());
      }
      if ((localProgressBar2 = (ProgressBar2)paramScreen.findWidget(10)) != null) {
        localProgressBar2.setProgress(paramPlayer4.getStat(30), paramPlayer4.getStat(3));
      }
      if (paramBoolean1)
      {
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(13)) != null) {
          // The stat 0/stat 1 pair and its bar are refreshed only on a full refresh.
          localTextWidget.setText(new StringBuffer().append(paramPlayer4.getStat(0)).append("/").append(paramPlayer4.getStat(1)).toString());
        }
        if ((localProgressBar2 = (ProgressBar2)paramScreen.findWidget(12)) != null) {
          localProgressBar2.setProgress(paramPlayer4.getStat(1), paramPlayer4.getStat(0));
        }
      }
      if (paramBoolean1)
      {
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(15)) != null) {
          localTextWidget.setText(GameData.getJobName(paramPlayer4.getTier()));
        }
        if (paramBoolean2)
        {
          if (localPet != null)
          {
            // Mode 4 changes what several pet fields show.
            boolean bool1 = paramScreen.getMode() == 4;
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(62)) != null) {
              localTextWidget.setText(new StringBuffer().append("").append(localPet.getStat(83)).toString());
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(64)) != null) {
              localTextWidget.setText(GameData.getGradeName((byte)localPet.getStat(82), true));
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(66)) != null) {
              // In mode 4, a pet without an owner or owned by someone else shows its state in
              // field 66. Otherwise the field shows the lifespan.
              if ((bool1) && ((localPet.owner == null) || (localPet.owner != ActionDispatcher2.player))) {
                localTextWidget.setText(new StringBuffer().append(localPet.state).append("").toString());
              } else {
                localTextWidget.setText(new StringBuffer().append(localPet.getLifespan()).append("").toString());
              }
            }
            ProgressBar2 localProgressBar21;
            if ((localProgressBar21 = (ProgressBar2)paramScreen.findWidget(6)) != null) {
              // The bars use different scales: potential out of 10, growth and enlightenment out
              // of 100.
              localProgressBar21.setProgress(10, localPet.potential);
            }
            if ((localProgressBar21 = (ProgressBar2)paramScreen.findWidget(80)) != null) {
              localProgressBar21.setProgress(100, localPet.growth);
            }
            if ((localProgressBar21 = (ProgressBar2)paramScreen.findWidget(81)) != null) {
              localProgressBar21.setProgress(100, localPet.enlightenment);
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(83)) != null) {
              // A growth of -1 in mode 4 shows a fixed text in place of the bar's value. The same
              // rule applies to enlightenment below.
              if ((localPet.growth == -1) && (bool1))
              {
                localTextWidget.setVisible(true);
                localTextWidget.setText("Ng\u1eabu nhi\u00ean");
              }
              else
              {
                localTextWidget.setVisible(false);
              }
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(84)) != null) {
              if ((localPet.enlightenment == -1) && (bool1))
              {
                localTextWidget.setVisible(true);
                localTextWidget.setText("Ng\u1eabu nhi\u00ean");
              }
              else
              {
                localTextWidget.setVisible(false);
              }
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(82)) != null) {
              // A positive grade is applied as a style. Otherwise the style flag 16384 is cleared.
              if (localPet.getGrade() > 0) {
                localTextWidget.setStyle(localPet.getGrade(), 16384);
              } else {
                localTextWidget.setFlag(16384, false);
              }
            }
          }
          if (localBuff != null)
          {
            PagedText localPagedText;
            if ((localPagedText = (PagedText)paramScreen.findWidget(71)) != null) {
              localPagedText.setTextAndReset(localBuff.getDescription());
            }
            ProgressBar2 localProgressBar22;
            if ((localProgressBar22 = (ProgressBar2)paramScreen.findWidget(74)) != null) {
              localProgressBar22.setProgress(100, localBuff.loyalty);
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(70)) != null) {
              localTextWidget.setText(GameData.getMercenaryFightName(localBuff.typeCode));
            }
            if ((localTextWidget = (TextWidget)paramScreen.findWidget(65)) != null) {
              localTextWidget.setText(GameData.getGradeName((byte) localBuff.classCode, false));
            }
            // The state text and the pet portrait are skipped for an unavailable companion.
            if (((localTextWidget = (TextWidget)paramScreen.findWidget(66)) != null) && (!localBuff.isUnavailable()))
            {
              byte b = -1;
              // A parent in mode 0 passes true to getStateText. Without a parent, b stays -1 and
              // false is passed.
              if (paramScreen.getParent() != null) {
                b = paramScreen.getParent().getMode();
              }
              localTextWidget.setText(localBuff.getStateText(b == 0));
            }
            Avatar localAvatar2;
            if (((localAvatar2 = (Avatar)paramScreen.findWidget(73)) != null) && (!localBuff.isUnavailable()))
            {
              MapObject localMapObject = localBuff.getPet();
              localAvatar2.setSprite(localMapObject != null ? localMapObject.createSprite(false) : null);
            }
            GridList localGridList;
            // The avatar's owner list is given a first selection when it has none.
            if ((localAvatar2 != null) && ((localGridList = localAvatar2.getOwnerList()) != null) && (localGridList.selected == null)) {
              localGridList.select(0);
            }
          }
        }
        else
        {
          if ((localTextWidget = (TextWidget)paramScreen.findWidget(14)) != null) {
            localTextWidget.setText(GameData.getRaceName((int)paramPlayer4.getSide()));
          }
          if ((localTextWidget = (TextWidget)paramScreen.findWidget(16)) != null) {
            localTextWidget.setText(paramPlayer4.getGuildName());
          }
          if ((localTextWidget = (TextWidget)paramScreen.findWidget(17)) != null) {
            localTextWidget.setText(paramPlayer4.getNationName());
          }
        }
      }
      if ((!paramBoolean2) && ((localTextWidget = (TextWidget)paramScreen.findWidget(6)) != null)) {
        localTextWidget.setText(new StringBuffer().append("").append(paramPlayer4.getStat(4)).toString());
      }
      // The player layout colors the attribute rows against the session. The pet or hero layout in
      // the else branch only writes plain texts 24 to 28.
      if (!paramBoolean2)
      {
        Widget localWidget1;
        if ((localWidget1 = (TextWidget)paramScreen.findWidget(44)) != null) {
          // The confirm button 44 is visible only while pending differs from saved.
          localWidget1.setVisible(differs(arrayOfInt, arrayOfShort));
        }
        LayoutGroup localLayoutGroup = (GridList)paramScreen.findWidget(4);
        // k holds the fallback color, read from widget 41 of child 0. It stays -1 when child 0 is
        // not an attribute row.
        int k = -1;
        for (int i1 = 0; i1 < localLayoutGroup.childCount(); i1++)
        {
          Widget localWidget;
          if (((localWidget = localLayoutGroup.childAt(i1)) != null) && ((localWidget instanceof ClipPanel)))
          {
            ClipPanel localClipPanel = (ClipPanel)localWidget;
            String str;
            short s;
            int m;
            short s2;
            int i7;
            // Clip panels 24 to 28 map to stat ids 6 to 10 and array indexes 0 to 4. Any other
            // child is skipped.
            switch (localWidget.getId())
            {
            case 24: 
              str = "S\u1ee9c";
              s = paramPlayer4.strength;
              m = 6;
              s2 = arrayOfShort[0];
              i7 = arrayOfInt[0];
              break;
            case 25: 
              str = "Th\u1ec3";
              s = paramPlayer4.constitution;
              m = 7;
              s2 = arrayOfShort[1];
              i7 = arrayOfInt[1];
              break;
            case 26: 
              str = "Nhanh";
              s = paramPlayer4.agility;
              m = 8;
              s2 = arrayOfShort[2];
              i7 = arrayOfInt[2];
              break;
            case 27: 
              str = "Tr\u00ed";
              s = paramPlayer4.intellect;
              m = 9;
              s2 = arrayOfShort[3];
              i7 = arrayOfInt[3];
              break;
            case 28: 
              str = "C\u1ea3m";
              s = paramPlayer4.perception;
              m = 10;
              s2 = arrayOfShort[4];
              i7 = arrayOfInt[4];
              break;
            default: 
              continue;
            }
            if (paramBoolean1)
            {
              TextWidget localTextWidget3;
              if ((localTextWidget3 = (TextWidget)localClipPanel.findChild(43)) != null) {
                localTextWidget3.setText(str);
              }
              if ((localTextWidget3 = (TextWidget)localClipPanel.findChild(41)) != null) {
                localTextWidget3.setText(Player4.formatStat(s, paramPlayer4.getStat(m)));
              }
              // The stat id stored as the row's value is what allocatePoint reads from the
              // selected row.
              localClipPanel.setValue(new Integer(m));
            }
            TextWidget localTextWidget4;
            if ((i1 == 0) && ((localTextWidget4 = (TextWidget)localClipPanel.findChild(41)) != null)) {
              k = localTextWidget4.color;
            }
            // Colors the pending value against the saved one on every redraw, including the
            // partial ones from allocatePoint.
            colorStat((TextWidget)localClipPanel.findChild(42), i7, s2, k);
          }
        }
      }
      else
      {
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(24)) != null) {
          localTextWidget.setText(Player4.formatStat(paramPlayer4.strength, paramPlayer4.getStat(6)));
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(25)) != null) {
          localTextWidget.setText(Player4.formatStat(paramPlayer4.constitution, paramPlayer4.getStat(7)));
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(26)) != null) {
          localTextWidget.setText(Player4.formatStat(paramPlayer4.agility, paramPlayer4.getStat(8)));
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(27)) != null) {
          localTextWidget.setText(Player4.formatStat(paramPlayer4.intellect, paramPlayer4.getStat(9)));
        }
        if ((localTextWidget = (TextWidget)paramScreen.findWidget(28)) != null) {
          localTextWidget.setText(Player4.formatStat(paramPlayer4.perception, paramPlayer4.getStat(10)));
        }
      }
      Avatar localAvatar5;
      // The portrait is copied only on a full refresh, and is skipped for an unavailable
      // companion.
      if ((paramBoolean1) && ((localAvatar5 = (Avatar)paramScreen.findWidget(7)) != null) && ((localBuff == null) || (!localBuff.isUnavailable()))) {
        localAvatar5.setSprite(Sprite.copy(paramPlayer4.getSprite(), true));
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Detail view of the shown object, the view case 127 of handle drives. -1 selects page 12702. A
   * full refresh first removes the page widgets 12708, 37 and 35, then fills the chosen page. A
   * second phase puts group 12708 and tab list 12701 back at the end of the layout. Exceptions are
   * swallowed.
   */
  public static final void showPetDetail(Screen paramScreen, Object paramObject, int paramInt, boolean paramBoolean)
  {
    if (paramScreen == null) {
      return;
    }
    if (paramObject == null) {
      return;
    }
    try
    {
      Player4 localPlayer4 = (Player4)paramObject;
      paramScreen.getLayout().setValue(localPlayer4);
      if (paramInt == -1) {
        paramInt = 12702;
      }
      if (paramBoolean)
      {
        Screen localScreen3 = paramScreen;
        LayoutGroup localLayoutGroup = paramScreen.getLayout();
        localLayoutGroup.removeItem(localScreen3.findWidget(12708), false);
        localLayoutGroup.removeItem(localScreen3.findWidget(37), false);
        localLayoutGroup.removeItem(localScreen3.findWidget(35), false);
      }
      switch (paramInt)
      {
      case 12702: 
        Avatar localAvatar;
        if ((localAvatar = (Avatar)paramScreen.findWidget(33)) != null) {
          localAvatar.setSprite(Sprite.copy(localPlayer4.getSprite(), true));
        }
        // The equipment page binds the object's inventory to the screen before the attribute rows
        // are filled.
        Screen.bindContainer(paramScreen, localPlayer4.inventory);
        fillAttributePage(paramScreen, localPlayer4, paramBoolean);
        break;
      case 12703: 
        fillDetailsPage(paramScreen, localPlayer4);
        break;
      case 12704: 
        ensureStatsGroup(paramScreen);
        fillSkillSection(paramScreen, localPlayer4, true);
        break;
      case 12705: 
        fillStatsPage(paramScreen, localPlayer4);
        break;
      default: 
        break;
      }
      // The second phase: page 12702 needs group 12708, copied once from window 127. The group and
      // tab list 12701 are removed and re-added so they end up last, and then the whole layout
      // updates.
      int j = paramInt;
      Screen localScreen2 = paramScreen;
      if (localScreen2 == null) {
        return;
      }
      try
      {
        GridList localGridList;
        if ((localGridList = (GridList)localScreen2.findWidget(12701)) == null) {
          return;
        }
        // An unselected tab list is set to its first tab.
        if (localGridList.selected == null)
        {
          localGridList.select(0);
        }
        LayoutGroup localLayoutGroup = localScreen2.getLayout();
        switch (j)
        {
        case 12702: 
          Widget localWidget;
          if ((localWidget = localScreen2.findWidget(12708)) == null)
          {
            localScreen2.copyCells(Screen.createWindow(127));
            localWidget = localScreen2.findWidget(12708);
          }
          localLayoutGroup.removeItem(localWidget, false);
          localLayoutGroup.addItem(localWidget);
          break;
        default: 
          break;
        }
        localLayoutGroup.removeItem(localGridList, false);
        localLayoutGroup.addItem(localGridList);
        localLayoutGroup.updateAll();
        return;
      }
      catch (Exception localException2) {}
      return;
    }
    catch (Exception localException1) {}
  }
  
  /**
   * Same attribute coloring as fillPetPanel, here on list 12706, plus the name and id label. On a
   * partial refresh with a Border as overlay 0, it also shows the description of the equipment
   * item selected in list 30. An empty slot passes null text.
   */
  private static void fillAttributePage(Screen paramScreen, Player4 paramPlayer4, boolean paramBoolean)
  {
    try
    {
      TextWidget localTextWidget1;
      if ((localTextWidget1 = (TextWidget)paramScreen.findWidget(12707)) != null) {
        localTextWidget1.setText(paramPlayer4 != null ? new StringBuffer().append(paramPlayer4.getName()).append(paramPlayer4.getIdText(true)).toString() : "");
      }
      // The session arrays come from the screen's handler, as in fillPetPanel.
      CommandHandler localHandler = paramScreen.getHandler();
      int[] arrayOfInt = null;
      short[] arrayOfShort = null;
      if ((localHandler != null) && ((localHandler instanceof PetStatPanel)))
      {
        arrayOfInt = ((PetStatPanel)localHandler).pendingStats;
        arrayOfShort = ((PetStatPanel)localHandler).savedStats;
      }
      Widget localWidget1;
      if ((localWidget1 = (TextWidget)paramScreen.findWidget(44)) != null) {
        localWidget1.setVisible(differs(arrayOfInt, arrayOfShort));
      }
      LayoutGroup localLayoutGroup = (GridList)paramScreen.findWidget(12706);
      int k = -1;
      for (int m = 0; m < localLayoutGroup.childCount(); m++)
      {
        Widget localWidget;
        if (((localWidget = localLayoutGroup.childAt(m)) != null) && ((localWidget instanceof ClipPanel)))
        {
          ClipPanel localClipPanel = (ClipPanel)localWidget;
          String str;
          short s;
          int i1;
          short n;
          int i3;
          switch (localWidget.getId())
          {
          case 24: 
            str = "S\u1ee9c";
            s = paramPlayer4.strength;
            i1 = 6;
            n = arrayOfShort[0];
            i3 = arrayOfInt[0];
            break;
          case 25: 
            str = "Th\u1ec3";
            s = paramPlayer4.constitution;
            i1 = 7;
            n = arrayOfShort[1];
            i3 = arrayOfInt[1];
            break;
          case 26: 
            str = "Nhanh";
            s = paramPlayer4.agility;
            i1 = 8;
            n = arrayOfShort[2];
            i3 = arrayOfInt[2];
            break;
          case 27: 
            str = "Tr\u00ed";
            s = paramPlayer4.intellect;
            i1 = 9;
            n = arrayOfShort[3];
            i3 = arrayOfInt[3];
            break;
          case 28: 
            str = "C\u1ea3m";
            s = paramPlayer4.perception;
            i1 = 10;
            n = arrayOfShort[4];
            i3 = arrayOfInt[4];
            break;
          default: 
            continue;
          }
          if (paramBoolean)
          {
            TextWidget localTextWidget3;
            if ((localTextWidget3 = (TextWidget)localClipPanel.findChild(43)) != null) {
              localTextWidget3.setText(str);
            }
            if ((localTextWidget3 = (TextWidget)localClipPanel.findChild(41)) != null) {
              localTextWidget3.setText(Player4.formatStat(s, paramPlayer4.getStat(i1)));
            }
            localClipPanel.setValue(new Integer(i1));
          }
          TextWidget localTextWidget2;
          if ((m == 0) && ((localTextWidget2 = (TextWidget)localClipPanel.findChild(41)) != null)) {
            k = localTextWidget2.color;
          }
          colorStat((TextWidget)localClipPanel.findChild(42), i3, n, k);
        }
      }
      GridList localGridList2;
      Object localObject1;
      // The tooltip part runs only on a partial refresh, with list 30 present and a Border as
      // overlay 0.
      if (((localGridList2 = paramScreen.getInputCell(30)) == null) || (paramBoolean) || (!((localObject1 = paramScreen.getLayout().getOverlay(0)) instanceof Border))) {
        return;
      }
      Border localBorder = (Border)localObject1;
      Widget localWidget;
      if ((localWidget = localGridList2.selected) == null) {
        return;
      }
      Item3 localItem3 = (Item3)localWidget.getValue();
      int i;
      // Selection indexes 3, 8, 9, 10 and 17 are passed to showFor as false; all other slots as
      // true.
      boolean bool = ((i = localGridList2.selectedIndex) != 3) && (i != 8) && (i != 9) && (i != 10) && (i != 17);
      // The description is laid out for the border's inner width, measured with 8.
      String str = localItem3 == null ? null : localItem3.getFullDescription(paramPlayer4, localBorder.innerWidth(8), true);
      localBorder.showFor(str, localWidget, bool, 2);
      // The border is activated with the measured size of the text.
      localBorder.setActive(Border.measure(str));
    }
    catch (Exception localException) {}
  }
  
  /**
   * Drops the three static tables. cinitclone rebuilds them, and the static initializer calls it.
   * computeCost, showDescription and showInfo read these tables.
   */
  public static void clears()
  {
    costParams = null;
    descriptions = null;
    tipTexts = null;
  }
  
  static
  {
    // The class is registered under 39 before the tables are filled.
    Static.regClass(39);
    cinitclone();
  }
  /**
   * Cost table read by computeCost: entry 0 is the currency id, entry 1 the amount per point taken
   * back, and entry 2 the value passed to capStats and shown in the cost message.
   */
  public static int[] costParams;
  /**
   * 32 description templates with %U placeholders, indexed by the row tag of fillDetailsPage and
   * filled from detailRows.
   */
  private static String[] descriptions;
  /**
   * 17 info templates, indexed by row position in fillStatsPage's full order and filled from
   * infoRows.
   */
  private static String[] tipTexts;
  
  public static void cinitclone()
  {
    // With these values, taking back 4 points makes the amount 2 * 4 = 8 of currency 12.
    costParams = new int[] { 12, 2, 100 };
    descriptions = new String[] { "HP:/c00FF00%U/p", "Ph\u00e1p l\u1ef1c:/c00FF00%U/p",
        "HP t\u1ed1i \u0111a:/c00FF00%U/p\nMP t\u1ed1i \u0111a:/c00FF00%U/p\nT\u0103ng t\u1ec9 l\u1ec7 r\u1edbt b\u1ea3o v\u1eadt (Bao g\u1ed3m qu\u00e1i r\u1edbt, b\u1ea3o r\u01b0\u01a1ng m\u1edf ra). T\u1ec9 l\u1ec7 r\u1edbt t\u0103ng theo c\u1ea5p th\u1ea7n k\u1ef3.\n\nGi\u1ea3m \u0111\u1ecbch th\u1ee7: \u0110\u1ee1 \u0110\u00f2n, Th\u1ea5u R\u00f5, Ph\u1ea3n K\u00edch, H\u1ed3i Ma Ph\u00e1p, Ph\u00f2ng Ch\u00e9m, Ph\u00f2ng Th\u1ee7 Ph\u00e1p Thu\u1eadt, Ph\u00f2ng \u0110\u00e2m, Ch\u00ed M\u1ea1ng, Chu\u1ea9n Ph\u00e1p Thu\u1eadt. C\u1ea5p th\u1ea7n k\u1ef3 c\u00e0ng cao hi\u1ec7u qu\u1ea3 c\u00e0ng r\u00f5 r\u00e0ng.",
        "%U",
        "T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n quy\u1ebft \u0111\u1ecbnh th\u1ee9 t\u1ef1 h\u00e0nh \u0111\u1ed9ng trong m\u1ed7i hi\u1ec7p \u0111\u1ea5u. Nhanh Nh\u1eb9n (L\u1edbn) v\u00e0 C\u1ea3m Tr\u00ed (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng T\u1ed1c \u0110\u1ed9 Ra \u0110\u00f2n.",
        "S\u00e1t th\u01b0\u01a1ng hi\u1ec7n t\u1ea1i/c00FF00%U/p, S\u00e1t Th\u01b0\u01a1ng V\u0169 Kh\u00ed c\u00e0ng cao, s\u00e1t th\u01b0\u01a1ng trong chi\u1ebfn \u0111\u1ea5u c\u00e0ng l\u1edbn.",
        "1 l\u1ec7nh t\u1ea5n c\u00f4ng c\u1ee7a b\u1ea1n, s\u1ebd t\u1ea5n c\u00f4ng m\u1ee5c ti\u00eau /c00FF00%U/p l\u1ea7n. T\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c, Ch\u00ed M\u1ea1ng m\u1ed7i l\u1ea7n s\u1ebd t\u00ednh \u0111\u1ed9c l\u1eadp. T\u1ed5ng l\u1ef1c c\u00f4ng/S\u1ed1 l\u1ea7n t\u1ea5n c\u00f4ng + S\u00e1t Th\u01b0\u01a1ng V\u0169 Kh\u00ed = L\u1ef1c t\u1ea5n c\u00f4ng c\u1ee7a m\u1ed7i l\u1ea7n.",
        "Khi d\u00f9ng v\u0169 kh\u00ed, k\u0129 n\u0103ng lo\u1ea1i ch\u00e9m s\u1ebd d\u00f9ng L\u1ef1c Ch\u00e9m t\u00ednh s\u00e1t th\u01b0\u01a1ng. M\u1ee5c ti\u00eau d\u00f9ng Ph\u00f2ng Ch\u00e9m \u0111\u1ec3 t\u00ednh ph\u00f2ng th\u1ee7. S\u1ee9c M\u1ea1nh (L\u1edbn) v\u00e0 Nhanh Nh\u1eb9n (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng L\u1ef1c Ch\u00e9m.",
        "Khi d\u00f9ng v\u0169 kh\u00ed, k\u0129 n\u0103ng lo\u1ea1i \u0111\u00e2m s\u1ebd d\u00f9ng L\u1ef1c \u0110\u00e2m t\u00ednh s\u00e1t th\u01b0\u01a1ng. M\u1ee5c ti\u00eau d\u00f9ng Ph\u00f2ng \u0110\u00e2m t\u00ednh ph\u00f2ng th\u1ee7. S\u1ee9c M\u1ea1nh v\u00e0 Nhanh Nh\u1eb9n c\u00f3 th\u1ec3 t\u0103ng L\u1ef1c \u0110\u00e2m.",
        "Khi d\u00f9ng v\u0169 kh\u00ed, k\u0129 n\u0103ng lo\u1ea1i ma ph\u00e1p s\u1ebd d\u00f9ng Ma C\u00f4ng t\u00ednh s\u00e1t th\u01b0\u01a1ng. M\u1ee5c ti\u00eau d\u00f9ng Ma Th\u1ee7 t\u00ednh ph\u00f2ng th\u1ee7. Tr\u00ed L\u1ef1c (L\u1edbn) v\u00e0 C\u1ea3m Tr\u00ed (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng Ma C\u00f4ng.",
        "Khi ch\u1ecbu t\u1ea5n c\u00f4ng ch\u00e9m c\u00f9ng c\u1ea5p (/c00FF00%U/p) c\u1ee7a \u0111\u1ecbch, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng g\u00e2y ra cho b\u1ea1n. C\u1ea5p c\u1ee7a \u0111\u1ecbch c\u00e0ng cao, hi\u1ec7u \u1ee9ng gi\u1ea3m c\u00e0ng th\u1ea5p v\u00e0 ng\u01b0\u1ee3c l\u1ea1i. Th\u1ec3 L\u1ef1c (L\u1edbn) c\u00f3 th\u1ec3 t\u0103ng Ph\u00f2ng Ch\u00e9m.",
        "Khi ch\u1ecbu t\u1ea5n c\u00f4ng \u0111\u00e2m c\u00f9ng c\u1ea5p (/c00FF00%U/p) c\u1ee7a \u0111\u1ecbch, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng g\u00e2y ra cho b\u1ea1n. C\u1ea5p c\u1ee7a \u0111\u1ecbch c\u00e0ng cao, hi\u1ec7u \u1ee9ng gi\u1ea3m c\u00e0ng th\u1ea5p v\u00e0 ng\u01b0\u1ee3c l\u1ea1i. Th\u1ec3 L\u1ef1c (L\u1edbn) c\u00f3 th\u1ec3 t\u0103ng Ph\u00f2ng Ch\u00e9m.",
        "Khi ch\u1ecbu t\u1ea5n c\u00f4ng ma ph\u00e1p c\u00f9ng c\u1ea5p (/c00FF00%U /p) c\u1ee7a \u0111\u1ecbch, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng g\u00e2y ra cho b\u1ea1n. C\u1ea5p c\u1ee7a \u0111\u1ecbch c\u00e0ng cao, hi\u1ec7u \u1ee9ng gi\u1ea3m c\u00e0ng th\u1ea5p v\u00e0 ng\u01b0\u1ee3c l\u1ea1i. C\u1ea3m Tr\u00ed (L\u1edbn) v\u00e0 Tr\u00ed L\u1ef1c (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng Ma Th\u1ee7.",
        "N\u00e9 Tr\u00e1nh c\u00e0ng cao, t\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c c\u1ee7a \u0111\u1ecbch c\u00e0ng th\u1ea5p. Nhanh Nh\u1eb9n v\u00e0 C\u1ea3m Tr\u00ed c\u00f3 th\u1ec3 t\u0103ng N\u00e9 Tr\u00e1nh.",
        "Chu\u1ea9n V\u1eadt L\u00fd gi\u1ea3m N\u00e9 Tr\u00e1nh c\u1ee7a m\u1ee5c ti\u00eau b\u1eb1ng t\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c. Chu\u1ea9n V\u1eadt L\u00fd c\u00e0ng cao, t\u1ec9 l\u1ec7 tr\u00fang \u0111\u1ecbch c\u1ee7a t\u1ea5n c\u00f4ng v\u1eadt l\u00fd c\u00e0ng l\u1edbn.",
        "D\u00f9ng Ma C\u00f4ng t\u1ea5n c\u00f4ng \u0111\u1ecbch c\u00f9ng c\u1ea5p (/c00FF00%U/p), s\u1ebd c\u00f3 /c00FF00%U%/p  tr\u00fang k\u1ebb \u0111\u1ecbch. V\u00e0 Ma C\u00f4ng c\u1ee7a b\u1ea1n s\u1ebd t\u0103ng /c00FF00%U%/p.",
        "Khi t\u1ea5n c\u00f4ng \u0111\u1ecbch c\u00f9ng c\u1ea5p (/c00FF00%U/p), s\u1ebd c\u00f3 /c00FF00%U%/p g\u00e2y ra x2 s\u00e1t th\u01b0\u01a1ng ch\u00ed m\u1ea1ng.",
        "Khi b\u1ea1n ch\u1ecbu tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i, c\u00f3 /c00FF00%U%/p khi\u1ebfn tr\u1ea1ng th\u00e1i n\u00e0y v\u00f4 hi\u1ec7u. Khi hi\u1ec7p \u0111\u1ea5u k\u1ebft th\u00fac, c\u00f3 /c00FF00%U%/p h\u1ee7y b\u1ecf 1 tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i tr\u00ean ng\u01b0\u1eddi. C\u1ea3m Tr\u00ed (L\u1edbn) v\u00e0 Tr\u00ed L\u1ef1c (Nh\u1ecf) c\u00f3 th\u1ec3 t\u0103ng Kh\u00e1ng Tr\u1ea1ng Th\u00e1i.",
        "Khi ch\u1ecbu s\u00e1t th\u01b0\u01a1ng, s\u1ebd gi\u1ea3m /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng. Khi g\u1eb7p gi\u1ea3m %HP, s\u1ebd gi\u1ea3m /c00FF00%U%/p hi\u1ec7u \u1ee9ng gi\u1ea3m tr\u1eeb. Cao nh\u1ea5t 70%.",
        "Khi ch\u1ecbu t\u1ea5n c\u00f4ng v\u1eadt l\u00fd c\u00f9ng c\u1ea5p (/c00FF00%U/p) c\u1ee7a \u0111\u1ecbch, s\u1ebd c\u00f3 /c00FF00%U%/p c\u01a1 h\u1ed9i \u0111\u1ee1 t\u1ea5n c\u00f4ng c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, t\u1ec9 l\u1ec7 \u0110\u1ee1 \u0110\u00f2n cao nh\u1ea5t l\u00e0 /c00FF0070%/p. \u0110\u1ee1 \u0111\u00f2n th\u00e0nh c\u00f4ng, s\u1ebd kh\u00f4ng ph\u1ea3i ch\u1ecbu s\u00e1t th\u01b0\u01a1ng. N\u1ebfu l\u1ea7n t\u1ea5n c\u00f4ng n\u00e0y, c\u00f3 nhi\u1ec1u l\u1ea7n t\u1ea5n c\u00f4ng, m\u1ed7i khi \u0111\u1ee1 \u0111\u00f2n th\u00e0nh c\u00f4ng s\u1ebd gi\u1ea3m 10% t\u1ec9 l\u1ec7 \u0110\u1ee1 \u0110\u00f2n.",
        "Khi t\u1ea5n c\u00f4ng v\u1eadt l\u00fd, b\u1ecf qua /c00FF00%U/p \u0111i\u1ec3m Ch\u00e9m v\u00e0 Ph\u00f2ng \u0110\u00e2m c\u1ee7a m\u1ee5c ti\u00eau.",
        "Khi t\u1ea5n c\u00f4ng ma ph\u00e1p, b\u1ecf qua /c00FF00%U/p \u0111i\u1ec3m Ma Th\u1ee7 c\u1ee7a m\u1ee5c ti\u00eau.",
        "Khi d\u00f9ng t\u1ea5n c\u00f4ng v\u1eadt l\u00fd, c\u00f3 /c00FF00%U%/p t\u1ec9 l\u1ec7 Chu\u1ea9n X\u00e1c t\u1ea5t nhi\u00ean. T\u1ed1i \u0111a /c00FF00%U%/p.",
        "Tr\u01b0\u1edbc m\u1ed7i hi\u1ec7p \u0111\u1ea5u t\u1ef1 \u0111\u1ed9ng h\u1ed3i /c00FF00%U/p \u0111i\u1ec3m HP.",
        "Tr\u01b0\u1edbc m\u1ed7i hi\u1ec7p \u0111\u1ea5u t\u1ef1 \u0111\u1ed9ng h\u1ed3i /c00FF00%U/p \u0111i\u1ec3m MP.",
        "Thu\u1eabn Ph\u00e1p L\u1ef1c c\u00f3 th\u1ec3 tri\u1ec7t ti\u00eau b\u1ea5t c\u1ee9 s\u00e1t th\u01b0\u01a1ng v\u00e0 hi\u1ec7u \u1ee9ng b\u1ea5t l\u1ee3i n\u00e0o trong chi\u1ebfn \u0111\u1ea5u. M\u1ed7i khi tri\u1ec7t ti\u00eau 1 \u0111i\u1ec3m s\u00e1t th\u01b0\u01a1ng c\u1ea7n 1 \u0111i\u1ec3m Thu\u1eabn Ph\u00e1p L\u1ef1c v\u00e0 1\u0111i\u1ec3m MP. Khi MP kh\u00f4ng \u0111\u1ee7, Thu\u1eabn Ph\u00e1p L\u1ef1c v\u00f4 hi\u1ec7u.",
        "C\u00f3 /c00FF00%U%/p x\u00e1c su\u1ea5t t\u1ef1 \u0111\u1ed9ng ph\u1ea3n k\u00edch t\u1ea5n c\u00f4ng lo\u1ea1i v\u1eadt l\u00fd, khi\u1ebfn /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng ph\u1ea3n th\u01b0\u01a1ng l\u1ea1i cho k\u1ebb t\u1ea5n c\u00f4ng. T\u1ed1i \u0111a c\u00f3 th\u1ec3 ph\u1ea3n k\u00edch 70% s\u00e1t th\u01b0\u01a1ng.",
        "C\u00f3 /c00FF00%U%/p x\u00e1c su\u1ea5t t\u1ef1 \u0111\u1ed9ng ph\u1ea3n k\u00edch t\u1ea5n c\u00f4ng lo\u1ea1i ma ph\u00e1p, khi\u1ebfn /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng ph\u1ea3n th\u01b0\u01a1ng l\u1ea1i cho k\u1ebb t\u1ea5n c\u00f4ng. T\u1ed1i \u0111a c\u00f3 th\u1ec3 ph\u1ea3n k\u00edch 70% s\u00e1t th\u01b0\u01a1ng.",
        "Khi g\u00e2y s\u00e1t th\u01b0\u01a1ng cho m\u1ee5c ti\u00eau, t\u1ef1 h\u1ed3i ph\u1ee5c HP t\u01b0\u01a1ng \u0111\u01b0\u01a1ng /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng.",
        "Khi g\u00e2y s\u00e1t th\u01b0\u01a1ng cho m\u1ee5c ti\u00eau, t\u1ef1 h\u1ed3i ph\u1ee5c MP t\u01b0\u01a1ng \u0111\u01b0\u01a1ng /c00FF00%U%/p s\u00e1t th\u01b0\u01a1ng.",
        "C\u00f3 /c00FF00%U%/p x\u00e1c su\u1ea5t v\u00f4 hi\u1ec7u hi\u1ec7u \u1ee9ng t\u1ea5n c\u00f4ng ma ph\u00e1p, ph\u00f9 ch\u00fa g\u00e2y ra cho b\u1ea1n.Th\u1ea5u r\u00f5 ph\u00e1p thu\u1eadt c\u1ea7n ti\u00eau hao \u0111i\u1ec3m MP \u0111\u1ed1i ph\u01b0\u01a1ng d\u00f9ng ma ph\u00e1p. MP kh\u00f4ng \u0111\u1ee7 s\u1ebd kh\u00f4ng th\u1ec3 thi tri\u1ec3n.",
        "Mi c\u00f3 th\u1ec3 gi\u1ea3m /c00FF00%U/p l\u1ea7n s\u00e1t th\u01b0\u01a1ng t\u1ea5n c\u00f4ng. Ch\u00fa \u00fd, h\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng kh\u00f4ng th\u1ec3 l\u00e0m m\u1ea5t \u0111i c\u00e1c tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i kh\u00e1c ngo\u00e0i s\u00e1t th\u01b0\u01a1ng" };
    tipTexts = new String[] { "Ti\u1ec1n hi\u1ec7n t\u1ea1i /cFFFF00%U/p\n V\u00e0ng c\u00f3 th\u1ec3 tri tr\u1ea3 ph\u00ed d\u1ecbch v\u1ee5 t\u0103ng th\u00eam, c\u00f3 th\u1ec3 thay th\u1ebf Kim Di\u1ec7p \u0111\u1ec3 chi tr\u1ea3. V\u00e0ng c\u00f3 \u0111\u01b0\u1ee3c khi n\u1ea1p th\u1ebb.",
        "Ti\u1ec1n hi\u1ec7n t\u1ea1i/c9acaff%U/p\n Kim Di\u1ec7p l\u00e0 ti\u1ec1n kh\u00f3a, kh\u00f4ng th\u1ec3 giao d\u1ecbch, c\u00f3 th\u1ec3 d\u00f9ng mua \u0111\u1ea1o c\u1ee5 t\u0103ng \u0111i\u1ec3m kh\u00f3a. Kim Di\u1ec7p nh\u1eadn \u0111\u01b0\u1ee3c khi l\u00e0m nhi\u1ec7m v\u1ee5 v\u00e0 n\u1ea1p ti\u1ec1n.",
        "Ti\u1ec1n hi\u1ec7n t\u1ea1i/cc45712%U/p\n \u0110\u1ed3ng l\u00e0 ti\u1ec1n game, d\u00f9ng \u0111\u1ec3 mua c\u00e1c lo\u1ea1i \u0111\u1ea1o c\u1ee5. \u0110\u1ed3ng c\u00f3 \u0111\u01b0\u1ee3c khi l\u00e0m nhi\u1ec7m v\u1ee5, qu\u00e1i \u0111\u00e1nh r\u01a1i.",
        "V\u00e0o th\u1eddi gian ch\u1ec9 \u0111\u1ecbnh c\u1ee7a m\u1ed7i ng\u00e0y c\u00f3 th\u1ec3 tham gia ph\u00f3 b\u1ea3n \u0111o\u00e0n \u0111\u1ed9i, nh\u1eadn \u0110i\u1ec3m Vinh D\u1ef1.",
        "V\u00e0o th\u1eddi gian ch\u1ec9 \u0111\u1ecbnh m\u1ed7i ng\u00e0y tham gia \u0110\u1ea5u Tr\u01b0\u1eddng thi \u0111\u1ea5u c\u00f9ng ng\u01b0\u1eddi ch\u01a1i kh\u00e1c, th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c \u0110i\u1ec3m Thi \u0110\u1ea5u.",
        "H\u00e0ng ng\u00e0y v\u00e0o \u0110\u1ea5u Tr\u01b0\u1eddng Thi\u00ean Kh\u00f4ng khi\u00eau chi\u1ebfn th\u1ee7 v\u1ec7, chi\u1ebfn th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c \u0110i\u1ec3m Khi\u00eau Chi\u1ebfn.",
        "Khi nh\u00e2n v\u1eadt /c00FF00 c\u1ee7a b\u1ea1n max level/p, to\u00e0n b\u1ed9 EXP b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c s\u1ebd chuy\u1ec3n th\u00e0nh EXP Th\u1ea7n K\u00ec. D\u00f9ng EXP Th\u1ea7n K\u00ec th\u0103ng C\u1ea5p Th\u1ea7n K\u00ec.C\u1ea5p Th\u1ea7n K\u00ec /c00FF00t\u0103ng thu\u1ed9c t\u00ednh chi\u1ebfn \u0111\u1ea5u c\u1ee7a b\u1ea1n/p, gi\u00fap b\u1ea1n chi\u1ebfm \u01b0u th\u1ebf trong chi\u1ebfn \u0111\u1ea5u; t\u0103ng C\u1ea5p Th\u1ea7n K\u00ec c\u00f2n c\u00f3 th\u1ec3 /c00FF00t\u0103ng t\u1ec9 l\u1ec7 r\u1edbt b\u1ea3o c\u1ee7a qu\u00e1i v\u1eadt/p, v\u00e0 /c00FF00t\u0103ng t\u1ec9 l\u1ec7 r\u1edbt c\u1ef1c ph\u1ea9m c\u1ee7a b\u1ea3o r\u01b0\u01a1ng /p.",
        "%U", "D\u00f9ng \u0111\u1ea1o c\u1ee5 m\u1edf r\u1ed9ng kho c\u00f3 th\u1ec3 t\u0103ng \u00f4 kho.",
        "T\u1ed5ng s\u1ed1 qu\u00e1i ti\u00eau di\u1ec7t t\u1edbi gi\u1edd.",
        "S\u1ed1 l\u1ea7n quy\u1ebft \u0111\u1ea5u th\u1eafng.",
        "T\u1ec9 l\u1ec7 quy\u1ebft \u0111\u1ea5u th\u1eafng.",
        "B\u1ea1n \u0111\u1eddi \nPhu th\u00ea \u0111\u1ed3ng th\u1eddi online c\u00f3 th\u1ec3 nh\u1eadn 1.1 exp\nPhu th\u00ea d\u1ecbch chuy\u1ec3n qua l\u1ea1i kh\u00f4ng c\u1ea7n d\u00f9ng \u0111\u00e1 d\u1ecbch chuy\u1ec3n",
        "Ng\u01b0\u1eddi ch\u01a1i ch\u1ec9 c\u00f3 th\u1ec3 tr\u1edf th\u00e0nh \u0111\u1ec7 t\u1eed ho\u1eb7c s\u01b0 ph\u1ee5 (c\u00f3 th\u1ec3 nh\u1eadn 5 \u0111\u1ec7 t\u1eed). Khi quan h\u1ec7 duy tr\u00ec 3 ng\u00e0y tr\u1edf l\u00ean, s\u01b0 ph\u1ee5 c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c Kim Di\u1ec7p c\u1ee7a 5% s\u1ed1 ti\u1ec1n \u0111\u1ec7 t\u1eed n\u1ea1p. \u0110\u1ec7 t\u1eed c\u1ea5p 40 ho\u1eb7c cao h\u01a1n c\u1ea5p s\u01b0 ph\u1ee5, s\u1ebd t\u1ef1 \u0111\u1ed9ng tho\u00e1t kh\u1ecfi quan h\u1ec7 s\u01b0 \u0111\u1ed3.",
        "/c00FF00%U/p",
        "Khi n\u01b0\u1edbc li\u00ean minh x\u1ea3y ra qu\u1ed1c chi\u1ebfn, b\u1ea1n c\u00f3 th\u1ec3 xin v\u00e0o vi\u1ec7n qu\u00e2n, gi\u00fap n\u01b0\u1edbc li\u00ean minh t\u00e1c chi\u1ebfn!",
        "Khi tra album c\u1ee7a ng\u01b0\u1eddi kh\u00e1c, c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng y\u00eau th\u1ea7m!" };
  }
}

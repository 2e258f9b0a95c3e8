/*
 * Stages changes to a character's five base stats, and fills the character panel pages for
 * players, pets and heroes. onEvent picks a handler by screen index. adjustStat moves single
 * points between the free pool and a stat, and records each move both in the working array
 * savedStats and on the target. pendingStats keeps the values from the last load, and the cost,
 * the change list and the value colors all compare against it. offerDistribution opens a prompt
 * whose buttons reach confirmAllocation through the index 14 branch, and confirmAllocation reloads
 * both arrays once it is done. The static refresh methods read the two arrays from the screen's
 * handler when that handler is a StatAllocator, and static tables from initTables supply cost
 * parameters and description templates.
 */
package game2;

import java.util.Vector;

/**
 * 属性加点与角色信息面板处理类。
 *
 * <p>维护五项基础属性（力量、体质、敏捷、智力、感知）的加点状态，负责加点确认、
 * 属性说明弹窗，以及玩家、宠物与侠客信息面板的刷新。</p>
 */
public final class StatAllocator implements Session {
    static {
        // The class is registered and then initTables fills the cost parameters and both template
        // tables, so they exist before any static helper or instance reads them.
        Static.regClass(39);
        initTables();
    }

    /**
     * 当前操作的目标角色
     */
    private Player2 target;

    // ========== 属性点缓存 ==========
    /**
     * 加点开始时的五项基础属性值
     */
    private short[] pendingStats;

    /**
     * 当前加点后的五项基础属性值
     */
    private int[] savedStats;

    /**
     * 自由属性点
     */
    private int freePoints;

    /**
     * A 类特定属性点
     */
    private int bonusA;

    /**
     * B 类特定属性点
     */
    private int bonusB;

    /**
     * 加点前的角色快照
     */
    private Player2 snapshot;

    /**
     * 洗点消耗参数：{货币类型, 每点消耗, 上限}
     */
    public static int[] baseValues;

    // ========== 静态配置 ==========
    /**
     * 属性说明模板数组
     */
    private static String[] descriptions;

    /**
     * 角色信息说明模板数组
     */
    private static String[] headers;


    /**
     * Format arguments for the attribute description popup, one row per tag that fillStatPanel
     * attaches to its rows. showDetail rebuilds the whole array from the target on every request,
     * so the numbers reflect the stats at the moment of the click.
     */
    private String[][] tooltipRows = null;
    /**
     * Format arguments for the info popup, indexed like headers. showInfo rebuilds it on each
     * request and fills only rows 0 to 2, 6, 7 and 14. The other rows stay empty because their
     * header texts have no placeholder.
     */
    private String[][] detailRows = null;


    // ========== 构造函数 ==========
    public StatAllocator(Player2 player) {
        super();
        // The constructor loads without a snapshot, so snapshot stays null until the first
        // accepted move in adjustStat copies the target. That null also gates tutorial step 22 and
        // decides whether offerDistribution lists changed derived stats.
        load(player, false);
    }

    /**
     * 读取角色当前的属性点数据
     *
     * @param player       玩家（可为 null）
     * @param keepSnapshot 是否同时保存角色快照
     */
    private void load(Player2 player, boolean keepSnapshot) {
        // Fresh zero-filled arrays are allocated on every call. With a null player the method
        // stops here and leaves freePoints, bonusA, bonusB and snapshot as they were.
        this.target = player;
        pendingStats = new short[5];
        savedStats = new int[5];
        if (target == null) {
            return;
        }
        // pendingStats records the base values at load time. It is the reference that
        // collectDeltas, differs and the coloring in the refresh methods compare the working
        // values against.
        pendingStats[0] = target.strength;
        pendingStats[1] = target.constitution;
        pendingStats[2] = target.agility;
        pendingStats[3] = target.intellect;
        pendingStats[4] = target.charm;
        // savedStats starts equal to pendingStats, so differs reports no change until adjustStat
        // moves a point. For example, strength 10 gives pendingStats[0] = savedStats[0] = 10.
        for (int i = 0; i < 5; i++) {
            savedStats[i] = pendingStats[i];
        }
        // Free points are read through getStat(4), the same id that adjustStat lowers and raises.
        // applyToTarget writes this loaded value back to the freePoints field.
        freePoints = target.getStat(4);
        bonusA = target.bonusPointsA;
        bonusB = target.bonusPointsB;
        // confirmAllocation reloads with keepSnapshot true. The snapshot then matches the target
        // as it stands after the confirm, and later change lists compare against that state.
        if (keepSnapshot) {
            snapshot = target.copy();
        }
    }

    /**
     * 比较两组属性值
     *
     * @param statStr     当前属性数组
     * @param modifiedStr 原始属性数组
     * @return 是否有变化（任一数组为 null 时返回 false）
     */
    private static boolean differs(int[] statStr, short[] modifiedStr) {
        // Null arrays count as unchanged. The refresh methods pass null when the screen handler is
        // not a StatAllocator, which leaves the confirm button with id 44 disabled.
        if (statStr == null || modifiedStr == null) {
            return false;
        }
        // The loop runs over the length of the first array and compares int against short by
        // value; both arrays come from load with five entries. Any single differing position
        // returns true, so {11,10,10,10,10} against {10,10,10,10,10} is a change.
        for (int n = 0; n < statStr.length; n++) {
            if (statStr[n] != modifiedStr[n]) {
                return true;
            }
        }
        return false;
    }

    // ========== 属性值格式化 ==========
    private void appendChange(StringBuffer result, int stat, String str) {
        // A derived stat on the snapshot, taken before the first move, is compared with the same
        // stat on the live target, which adjustStat has already changed through addStat. Equal
        // values add nothing, so only affected stats appear in the prompt. Callers must make sure
        // snapshot is non-null, as offerDistribution does.
        int snapshotValue = snapshot.getStat(stat);
        int targetValue = target.getStat(stat);
        if (snapshotValue == targetValue) {
            return;
        }
        // Each line is the label, a colon and GameUtil.describeChange of the old and new values.
        // It ends with a newline so that consecutive lines stack in the prompt text.
        result.append(new StringBuffer().append(str).append("：").append(GameUtil.describeChange(snapshotValue, targetValue)).append("\n").toString());
    }

    /**
     * 根据增减值设置标签的前景色
     */
    private static void setColoredValue(Label label, int modifiedValue, int snapshot, int baseColor) {
        // Callers pass the working value first and the load-time value second. A raised value gets
        // 0xFF00, a lowered one gets 0xFF0000, and an unchanged one gets baseColor, which the
        // refresh loops take from the first row. For example, a working 12 against 10 gets 0xFF00.
        if (modifiedValue > snapshot) {
            label.color = 0xFF00;
        } else if (modifiedValue < snapshot) {
            label.color = 0xFF0000;
        } else {
            label.color = baseColor;
        }
        // The label always shows the working value itself, never the difference, so a stat raised
        // from 10 to 12 reads "12".
        label.setText(new StringBuffer().append("").append(modifiedValue).toString());
    }

    // ========== 属性调整 ==========

    /**
     * 收集有变化的属性：每项为 {属性编号, 原值 - 当前值}
     */
    private Vector collectDeltas() {
        // The five stat positions are walked, and only positions whose working value differs from
        // the load-time value produce an entry. Each entry is {6 + i, working minus loaded}.
        // Strength raised from 10 to 12 gives {6, 2}, and intellect lowered from 15 to 13 gives
        // {9, -2}.
        Vector result = new Vector();
        for (int i = 0; i < pendingStats.length; i++) {
            if (pendingStats[i] == savedStats[i]) {
                continue;
            }
            // A new two-short array is made for each entry. The same Vector shape is what
            // Protocol.buildStallList receives in confirmAllocation, and what computeCost sums.
            short[] tmp = new short[2];
            tmp[0] = (short) (6 + i);
            tmp[1] = (short) (savedStats[i] - pendingStats[i]);
            result.addElement(tmp);
        }
        return result;
    }

    /**
     * 计算减点所需的消耗
     *
     * @param outMsg 输出消息（可选）
     * @return Game.calcStatBonusCapped 的计算结果
     */
    private int[] computeCost(StringBuffer outMsg) {
        // A throwaway buffer lets a caller that only needs the result pass null, as
        // confirmAllocation does.
        if (outMsg == null) {
            outMsg = new StringBuffer();
        }
        Vector deltas = collectDeltas();
        int totalCost = 0;
        // Only negative deltas cost anything, and totalCost ends as the number of points taken
        // away. Raising strength by 2 and lowering agility by 3 gives totalCost 3; the raise adds
        // nothing.
        for (int i = 0; i < deltas.size(); i++) {
            short[] delta = (short[]) deltas.elementAt(i);
            if (delta == null || delta[1] >= 0) {
                continue;
            }
            totalCost -= delta[1];
        }
        // The notice appears only when points were removed. With baseValues {12, 2, 100} and
        // totalCost 3, it names the currency for id 12 followed by 6, and shows 100 as the
        // maximum.
        if (totalCost > 0) {
            outMsg.append(GameUtil.formatArgs("/cFFFF00(Cần khấu trừ %U, tối đa trừ %U)/p", new String[]{new StringBuffer().append(Piece.getCurrencyName(baseValues[0])).append(baseValues[1] * totalCost).toString(), new StringBuffer().append(baseValues[2]).append("").toString()}));
        }
        // The request is built even when totalCost is 0, which gives an amount of 0.
        // confirmAllocation passes the first three entries of the result to Piece.checkCostDetail
        // and stops if that check fails.
        return Game.calcStatBonusCapped(new int[]{baseValues[0], baseValues[1] * totalCost}, baseValues[2]);
    }

    /**
     * 将分配结果写入目标角色
     */
    private void applyToTarget() {
        // This copies the values captured by the last load onto the target's five stat fields, not
        // the working array. The loaded free points and both bonus pools are copied with them.
        // Working values reach the server only through collectDeltas in confirmAllocation.
        target.strength = pendingStats[0];
        target.constitution = pendingStats[1];
        target.agility = pendingStats[2];
        target.intellect = pendingStats[3];
        target.charm = pendingStats[4];
        // The cast narrows the int read from getStat(4) to the short freePoints field.
        target.freePoints = (short) freePoints;
        target.bonusPointsA = bonusA;
        target.bonusPointsB = bonusB;
    }

    // ========== 统一确认入口 ==========
    private void confirmAllocation(ScreenBuilder sb, boolean sendEvent) {
        // sendEvent true is the path for the prompt's button 2. The cost check runs first, and if
        // it fails the method returns with the working values and the prompt left as they are.
        if (sendEvent) {
            int[] objects = computeCost(null);
            if (!Piece.checkCostDetail(objects[0], objects[1], objects[2], false)) {
                return;
            }
            // The delta list is built again here, so it reflects savedStats as it is at confirm
            // time rather than when the prompt opened.
            Packet pkt = Protocol.buildStallList(collectDeltas());

            // When sendAndWait returns false, the pending values are written back to the target,
            // the arrays are reloaded from it, the dialog closes and the parent panel is refreshed.
            if (!Protocol.sendAndWait(pkt)) {
                applyToTarget();
                load(target, true);
                // A null parent means the prompt came from the back-key path in onEvent case 3,
                // which passes null as parent. Every screen is then removed instead of refreshing
                // a panel.
                if (sb.getParent() == null) {
                    ScreenBuilder.removeAll();
                } else {
                    sb.show();
                    try {
                        refreshPlayerPanel(sb.getParent(), target, true, false, false);
                    } catch (Exception exc) {
                    }
                }
                return;
            }
        } else {
            // The cancel path (button 3 or event 1) skips the cost check and the send, and only
            // writes the load-time values back onto the target.
            applyToTarget();
        }
        // After a successful send or a cancel, load with keepSnapshot true resets both arrays from
        // the target's fields. differs then turns false, and the confirm button disables on the
        // next refresh.
        ScreenBuilder parentSB = sb.getParent();
        if (parentSB == null) {
            load(target, true);
            ScreenBuilder.removeAll();
        } else {
            // The reload happens after show and before the refresh, so refreshPlayerPanel reads
            // fresh arrays from whichever StatAllocator handles the parent. Exceptions from the
            // refresh are swallowed.
            sb.show();
            load(target, true);
            try {
                refreshPlayerPanel(parentSB, target, true, false, false);
            } catch (Exception exc) {
            }
        }
        // 如果正在引导教程阶段，进入下一个
        if (sb.hasFlag(256)) {
            // Flag 256 is the one offerDistribution puts on its prompt in guided mode. When set,
            // all screens close and tutorial step 24 follows the step 23 that started when the
            // prompt opened.
            ScreenBuilder.removeAll();
            Game.startTutorial(24);
        }
    }

    // ========== 角色面板刷新工具 ==========

    /**
     * 以宠物/侠客布局显示指定角色
     */
    private static void showUnitPanel(ScreenBuilder sb, Piece h) {
        // Null units are ignored, such as a missing companion requested through button 73.
        if (h == null) {
            return;
        }
        // The unit is cast to Player2 and redrawn with full data in the pet/hero layout, without
        // re-adding widgets. It is then stored as content data so that later handlers read this
        // unit.
        refreshPlayerPanel(sb, (Player2) h, true, true, false);
        sb.getContent().setData(h);
    }

    // ========== 加点确认 ==========

    /**
     * 有加点变化时弹出确认框
     *
     * @param sb    父面板
     * @param force 是否处于引导教程阶段
     * @return 是否弹出了确认框
     */
    private final boolean offerDistribution(ScreenBuilder sb, boolean force) {
        // When nothing changed the method returns false, so the back-key path in onEvent can close
        // the screen directly instead of prompting.
        if (!differs(savedStats, pendingStats)) {
            return false;
        }
        StringBuffer cost = new StringBuffer();
        // computeCost is called here only for its notice text. Its numeric result is computed
        // again when the player confirms.
        computeCost(cost);
        String title = GameStrings.getText(139);
        StringBuffer sbContent = new StringBuffer().append(cost.toString()).append("\n");
        StringBuffer desc = new StringBuffer();
        // The change list needs the snapshot taken at the first move. Without a snapshot the
        // prompt shows only the cost notice and the question.
        if (snapshot != null) {
            desc.append("Thuộc tính thay đổi như sau: \n");
            // Each call pairs a derived stat id with its label, and appendChange drops stats that
            // equal their snapshot value. For example, max HP 1000 in the snapshot and 1040 now
            // adds one line, while an unchanged speed adds none.
            appendChange(desc, 29, "HP Tối Đa");
            appendChange(desc, 30, "MP Tối Đa");
            appendChange(desc, 31, "Tốc độ");
            appendChange(desc, 36, "Lực Chém");
            appendChange(desc, 37, "Lực Đâm");
            appendChange(desc, 38, "Ma Công");
            appendChange(desc, 39, "Phòng Chém");
            appendChange(desc, 40, "Phòng Đâm");
            appendChange(desc, 41, "Ma Thủ");
            appendChange(desc, 42, "Né Tránh");
            appendChange(desc, 48, "Kháng Trạng Thái");
            appendChange(desc, 49, "Miễn Sát Thương");
            appendChange(desc, 53, "Thấu Rõ");
        }
        sbContent.append(desc.toString());
        String msg = sbContent.toString();
        // The body fills the %U of the question. The prompt gets this allocator as handler, so its
        // buttons reach onEvent, and sb as parent, which is null on the back-key path.
        ScreenBuilder dialog = ScreenBuilder.createPrompt(title, GameUtil.fillPlaceHolder("Mi đồng ý phân phối như vậy không? \n%U", msg), 6);
        dialog.setHandler(this);
        dialog.setParent(sb);
        // 如果正在引导教程阶段，进入下一个
        if (force) {
            dialog.setFlag(true, 256);
            Game.startTutorial(23);
        }
        return true;
    }

    // ========== 统一属性调整 ==========

    /**
     * 对列表中选中的属性加点或减点
     *
     * @param sb    面板构建器
     * @param force 调整量：+1 为加点、-1 为减点
     */
    private final void adjustStat(ScreenBuilder sb, int force) {
        // Only the logged-in player's own stats can be changed; panels opened for any other unit
        // ignore the plus and minus buttons.
        if (target != Game.player) {
            return;
        }
        // Connection.verifySession must pass before any point moves.
        if (!Connection.verifySession()) {
            return;
        }
        GridMenu lstFields = sb.getList(4);
        if (lstFields == null) {
            return;
        }
        // Flag 128 on the screen turns on the guided mode that the checks below consult.
        boolean stickyMode = sb.hasFlag(128);
        // 如果是加点 检查自由点是否用完
        if (force > 0 && target.getStat(4) <= 0) {
            return;
        }
        Widget selItem;
        if ((selItem = lstFields.selectedItem) == null || selItem.getValue() == null) {
            return;
        }
        // The row value is the stat id that refreshPlayerPanel stored as item data, from 6 to 10.
        // Subtracting 6 gives the array position, so agility, id 8, becomes position 2.
        int stat = (Integer) selItem.getValue();
        int index = stat - 6;
        boolean ok = true;
        // Three checks apply: the position must be 0 to 4, the working value must not drop below
        // 0, and free points must not go negative. With 0 free points, adding already returned
        // above, while removing passes and gives a point back.
        if (index < 0 || index >= savedStats.length) {
            ok = false;
        } else if (savedStats[index] + force < 0) {
            ok = false;
        } else if (target.getStat(4) - force < 0) {
            ok = false;
        } else {
            // In guided mode, lowering a stat below its load-time value is refused with a hint,
            // unless StringUtil.isLocked says otherwise for that position. The hint is shown only
            // when MessageBoard.isIdle. The first allowed move while no snapshot exists starts
            // tutorial step 22.
            if (stickyMode) {
                if (!StringUtil.isLocked(index, pendingStats) && savedStats[index] + force < pendingStats[index]) {
                    if (MessageBoard.isIdle()) {
                        MessageBoard.addPopup("Nhấn vào /c00ff00“+”/p tiến hành /c00ff00cộng điểm/p");
                    }
                    ok = false;
                } else if (snapshot == null) {
                    // 如果正在引导教程阶段，进入下一个
                    Game.startTutorial(22);
                }
            }
            if (ok) {
                // The working array and the target change together. The snapshot is copied before
                // addStat, so it holds the state before the first move. A plus with 3 free points
                // and savedStats[0] at 10 leaves savedStats[0] at 11, adds 1 to stat 6 and leaves
                // stat 4 at 2.
                savedStats[index] += force;
                if (snapshot == null) {
                    snapshot = target.copy();
                }
                target.addStat(stat, force);
                target.addStat(4, -force);
            }
        }
        if (ok) {
            // The partial refresh (full false) recolors the five values and the free-point label
            // without rebuilding names, level or avatar. Errors during it are swallowed.
            try {
                refreshPlayerPanel(sb, target, false, false, false);
            } catch (Exception exc) {
            }
        }
    }

    // ========== 详细信息 ==========

    /**
     * 显示属性说明窗口
     *
     * @param sb    弹窗所属屏幕构建器
     * @param event 系统事件码
     */
    private final void showDetail(ScreenBuilder sb, int event) {
        // This reads the attribute list with id 35, whose row values are the Integer tags from
        // fillStatPanel.
        GridMenu lstPlayerList = sb.getList(35);
        if (lstPlayerList == null) {
            return;
        }
        Widget sel;
        if ((sel = lstPlayerList.selectedItem) == null) {
            return;
        }
        Object obj = sel.getValue();
        // For button events (event 0) only the widget with id 3104 opens the popup; any other
        // event code opens it for the selected row directly.
        if (event == 0) {
            Widget button;
            if ((button = sb.getCurrent()) == null) {
                return;
            }
            if (button.getId() != 3104) {
                return;
            }
        }
        // The tag selects both the description template and its argument row below.
        int stat = (Integer) obj;
        Player2 playerInfo = target;
        // A blank Player2 set to the target's level is passed to Layout.computeStat as the second
        // unit for the defense, hit, crit, block, counter and insight figures.
        Player2 levelInfo = new Player2();
        levelInfo.setLevel(playerInfo.getLevel());

        Layout ef = new Layout();

        String levelStr = playerInfo.getLevel() + "";
        String minDamageStr = playerInfo.getStat(33) + "";
        String maxDamageStr = playerInfo.getStat(34) + "";
        String attackCountStr = playerInfo.getStat(35) + "";
        String slashDefStr = ef.computeStat(8, playerInfo, levelInfo, null) + "";
        String pierceDefStr = ef.computeStat(9, playerInfo, levelInfo, null) + "";
        String magicDefStr = ef.computeStat(10, playerInfo, levelInfo, null) + "";
        int spellHitVal = ef.computeStat(3, playerInfo, levelInfo, null);
        // The value from computeStat(3) is capped at 100 for display, so 130 is shown as 100.
        int spellHitCapped = spellHitVal > 100 ? 100 : spellHitVal;
        String spellHitStr = spellHitCapped + "";
        String spellBoostStr = StringUtil.formatScaled(playerInfo.getStat(44), 1);
        String critStr = ef.computeStat(14, playerInfo, levelInfo, null) + "";
        int resistVal = playerInfo.getStat(48);
        // Resist is capped at 700 before formatScaled with factor 1, so a raw 850 is formatted as
        // if it were 700.
        String resistStr = StringUtil.formatScaled(resistVal > 700 ? 700 : resistVal, 1);
        String damageReduceStr = StringUtil.formatScaled(playerInfo.getStat(49), 1);
        String blockStr = ef.computeStat(21, playerInfo, levelInfo, null) + "";
        String armorBreakStr = playerInfo.getStat(52) + "";
        String magicPierceStr = playerInfo.getStat(59) + "";
        String accuracyStr = playerInfo.getStat(46) + "";
        String regenHpStr = playerInfo.getStat(60) + "";
        String regenMpStr = playerInfo.getStat(61) + "";
        String counterStr = ef.computeStat(23, playerInfo, levelInfo, null) + "";
        String magicCounterStr = ef.computeStat(24, playerInfo, levelInfo, null) + "";
        String drainHpStr = StringUtil.formatScaled(playerInfo.getStat(57), 1) + "";
        String drainMpStr = StringUtil.formatScaled(playerInfo.getStat(58), 1) + "";
        String insightStr = ef.computeStat(22, playerInfo, levelInfo, null) + "";
        GameUtil.fillPlaceHolder(GameStrings.getText(177), playerInfo.getRank() + "");
        // HP and MP above their base get an explicit plus sign only when positive. 1200 against a
        // base of 1000 gives "+200", a loss stays "-50" and zero reads "0".
        int hpBonus = playerInfo.getStat(29) - playerInfo.getBaseStat(29);
        String hpBonusStr = hpBonus > 0 ? "+" + hpBonus : hpBonus + "";
        int mpBonus = playerInfo.getStat(30) - playerInfo.getBaseStat(30);
        String mpBonusStr = mpBonus > 0 ? "+" + mpBonus : mpBonus + "";

        String hpCurStr = playerInfo.getStat(2) + "/" + playerInfo.getStat(29);
        String mpCurStr = playerInfo.getStat(3) + "/" + playerInfo.getStat(30);

        // Only units of kind 4 or 7 are cast to Pet for the innate text; every other kind leaves
        // row 3 empty.
        String bloodTrainingStr = "";
        if (playerInfo.getKind() == 4 || playerInfo.getKind() == 7) {
            String str1;
            if (StringUtil.isEmpty(str1 = ((Pet) playerInfo).describeSkills(false, 0, true))) {
                bloodTrainingStr = "Trân thú này không có trạng thái bẩm sinh.";
            } else {
                bloodTrainingStr = "Trân thú có trạng thái bẩm sinh: \n" + str1;
            }
        }
        // Row positions must match the fillStatPanel tags and the indexes of descriptions, since
        // showDetail picks all three by the same number. Empty rows belong to templates with no
        // placeholder.
        tooltipRows = new String[][]{
                {hpCurStr},                                     // 0 当前/最大生命
                {mpCurStr},                                     // 1 当前/最大法力
                {hpBonusStr, mpBonusStr},                       // 2 生命/法力加成
                {bloodTrainingStr},                             // 3 先天状态
                {},
                {minDamageStr + "~" + maxDamageStr},            // 5 攻击力
                {attackCountStr},                               // 6 攻击次数
                {},
                {},
                {},
                {levelStr, slashDefStr},                        // 10
                {levelStr, pierceDefStr},                       // 11
                {levelStr, magicDefStr},                        // 12
                {},
                {},
                {levelStr, spellHitStr, spellBoostStr},         // 15
                {levelStr, critStr},                            // 16
                {resistStr, resistStr},                         // 17
                {damageReduceStr, damageReduceStr},             // 18
                {levelStr, blockStr},                           // 19
                {armorBreakStr},                                // 20
                {magicPierceStr},                               // 21
                {accuracyStr, "70"},                            // 22
                {regenHpStr},                                   // 23
                {regenMpStr},                                   // 24
                {},
                {counterStr, counterStr},                       // 26
                {magicCounterStr, magicCounterStr},             // 27
                {drainHpStr},                                   // 28
                {drainMpStr},                                   // 29
                {insightStr},                                   // 30
                {playerInfo.getStat(250) + ""}                  // 31
        };

        String str;
        // Tags outside the row table fall back to a fixed text. A tag inside the rows but beyond
        // descriptions formats an empty template.
        if (stat >= 0 && stat < tooltipRows.length) {
            str = GameUtil.formatArgs(stat < descriptions.length ? descriptions[stat] : "", tooltipRows[stat]);
        } else {
            str = "Chưa miêu tả!";
        }
        // Every attribute popup opens with type 20 and true.
        ScreenBuilder.openDialogWithType("Miêu tả thuộc tính", str, 20, true);
    }

    /**
     * 显示角色信息说明窗口
     *
     * @param sb    弹窗所属屏幕构建器
     * @param event 系统事件码
     */
    private final void showInfo(ScreenBuilder sb, int event) {
        GridMenu lstPlayerList;
        // The row position is used rather than row data, because fillPlayerInfo adds rows in the
        // order of headers and several of them carry no tag.
        if ((lstPlayerList = (GridMenu) sb.getChildById(35)) == null) {
            return;
        }
        if (lstPlayerList.selectedItem == null) {
            return;
        }
        int item = lstPlayerList.selectedIndex;
        if (event == 0) {
            Widget button;
            if ((button = sb.getCurrent()) == null) {
                return;
            }
            if (button.getId() != 3104) {
                return;
            }
        }
        // 分页界面中列表少了前三行货币
        if (127 == sb.getIndex()) {
            // For example, the first row of the tabbed list has index 0 and becomes 3, which
            // matches headers[3] and detailRows[3].
            item += 3;
        }
        String title = GameStrings.getText(15);
        // This local shadows the field with the same value. Rows are built only when it is
        // non-null, and onEvent already returns early for a null target.
        Player2 target = this.target;
        if (target != null) {
            String str = target.getStat(11) + "";
            String str2 = target.getStat(12) + "";
            String str3 = target.getStat(13) + "";
            // 称号属性说明
            String skillDesc = "";
            // Both bonus kinds are described one after the other when positive. With neither set,
            // the title row falls back to a fixed hint text.
            if (target.bonusKindA > 0) {
                skillDesc += GameTables.describePower(target.bonusKindA, target.bonusValueA);
            }
            if (target.bonusKindB > 0) {
                skillDesc += GameTables.describePower(target.bonusKindB, target.bonusValueB);
            }
            if (StringUtil.isEmpty(skillDesc)) {
                skillDesc = "Dùng danh hiệu mới có thể giúp nhân vật nhận được mọi thuộc tính của danh hiệu ";
            }
            String str4 = skillDesc;
            String data7 = "VIP";
            String data8 = "Mọi nhân vật của tài khoản này đều có đặc quyền VIP: \n1.Có /c00ff00Tinh Linh VIP/p, tăng thuộc tính tinh linh bảo vệ.\n2.Có hiện /c00ff00đánh dấu thân phận VIP/p.\n3.Có quyền mua ở /c00ff00Tiệm VIP/p.\n 4.Có quyền dùng /c00ff00Đạo cụ và trang bị VIP/p.\n5.Có/c00ff00thành tựu của VIP/p.\n 6.Tiến hành /c00ff00Vấn Đáp VIP/p, hàng ngày nhận được phần thưởng phong phú.\n 7.Có thể bán đạo cụ thừa/c00ff00mọi lúc mọi nơi/p.\n8.Có /c00ff00kho cá nhân VIP/p.\n9. Hàng ngày đăng nhập đều có thể nhận /c00ff00lễ vật VIP/p.\n10. Thành viên quốc gia VIP hàng tháng có thể nhận lễ vật hệ thống 1 lần ";
            // The default VIP text is the VIP label filled into the opening phrase, followed by
            // the fixed benefit list.
            String data6 = GameUtil.fillPlaceHolder("Sau khi mở %U;", data7) + data8;
            // For the logged-in player passing Game.isValidPartner, the text instead gives the
            // time left on the item in bag slot 17, as its expiry minus the current milliseconds.
            // With no bag or no item in that slot, it reports 0.
            if (target == Game.player) {
                long remaining = 0L;
                if (Game.isValidPartner(target)) {
                    Item2 vipCard;
                    if (target.bag != null && (vipCard = target.bag.getItemAt(17)) != null) {
                        remaining = vipCard.expireTime - System.currentTimeMillis();
                    }
                    data6 = GameUtil.formatArgs("Kì hạn %U của bạn còn:  %U", new String[]{data7,
                            TimeUtil.formatMinutes(remaining) + "\n" + data8});
                }
            }
            // Rows 0 to 2 hold stats 11 to 13 for the three currency headers. Row 6 holds
            // experience and its requirement, row 7 the VIP text and row 14 the title bonus text.
            detailRows = new String[][]{
                    {str},                                          // 0
                    {str2},                                         // 1
                    {str3},                                         // 2
                    {},                                             // 3
                    {},                                             // 4
                    {},                                             // 5
                    {target.exp + "", target.expNeeded + ""},       // 6 经验
                    {data6},                                        // 7 VIP
                    {},                                             // 8
                    {},                                             // 9
                    {},                                             // 10
                    {},                                             // 11
                    {},                                             // 12
                    {},                                             // 13
                    {str4},                                         // 14 称号
                    {},                                             // 15
                    {}                                              // 16
            };
        }
        // The index is checked against headers only. detailRows has the same number of rows, so
        // any index that passes has a matching argument row.
        ScreenBuilder.openDialogWithType(title, item >= 0 && item < headers.length ? GameUtil.formatArgs(headers[item], detailRows[item]) : "Chưa miêu tả!", 6, true);
    }

    // =======================================================================
    // 技能页事件
    // =======================================================================
    private final void handleRelation(ScreenBuilder sb, int event) {
        // Event 109 refills the skill list and keeps its selection and scroll position, so it does
        // not need a selected skill.
        if (event == 109) {
            fillSkillPanel(sb, target, false);
            return;
        }
        GridMenu lstSkills;
        if ((lstSkills = sb.getList(38)) == null) {
            return;
        }
        Widget selItem;
        if ((selItem = lstSkills.selectedItem) == null) {
            return;
        }
        Skill selectedSkill;
        if ((selectedSkill = (Skill) selItem.getValue()) == null) {
            return;
        }
        // Button events pass the button id to Skill.handleAction along with the target and the
        // selected skill. Other events do nothing once a skill is selected.
        if (event == 0) {
            Widget button;
            if ((button = sb.getCurrent()) == null) {
                return;
            }
            int commandId = button.getId();
            Skill.handleAction(sb, target, selectedSkill, commandId);
        }
    }

    /**
     * 统一事件处理入口，按界面编号分发
     */
    public final void onEvent(ScreenBuilder sb, int event) {
        // A null target makes every page inert and also skips the final hint hiding.
        if (target == null) {
            return;
        }
        // The screen index picks the handler. 3 is the panel with tab list 2, and 14 is the screen
        // whose buttons 2 and 3 confirm or cancel an allocation. 52 and 62 use the pet/hero tab
        // list, and 127 is the tabbed panel with tab list 12701.
        switch (sb.getIndex()) {

            case 3: {
                // Event 14 writes the load-time values back onto the target without showing any
                // prompt.
                if (event == 14) {
                    applyToTarget();
                    break;
                }
                // Event 1 offers the prompt with no parent. If nothing changed, the top screen
                // simply closes.
                if (event == 1) {
                    boolean forceConfirm = sb.hasFlag(128);
                    if (!offerDistribution(null, forceConfirm)) {
                        ScreenBuilder.removeTop();
                    }
                    break;
                }
                GridMenu list;
                if ((list = (GridMenu) sb.getChildById(2)) == null) {
                    break;
                }
                // The selected tab id picks the page: 29 is allocation and the default when
                // nothing is selected, 30 attribute details, 31 skills, 32 info and 34 album.
                int focusId = 29;
                Widget current;
                if ((current = list.selectedItem) != null) {
                    focusId = current.getId();
                }
                switch (focusId) {
                    case 29:
                        if (event == 0) {
                            Widget button;
                            if ((button = sb.getCurrent()) != null) {
                                int btnId = button.getId();
                                switch (btnId) {
                                    // Button 18 adds one point and button 19 removes one. Button
                                    // 44 opens the confirmation prompt with this screen as parent
                                    // and passes on the guided-mode flag.
                                    case 18:
                                        adjustStat(sb, 1);
                                        break;
                                    case 19:
                                        adjustStat(sb, -1);
                                        break;
                                    case 44:
                                        offerDistribution(sb, sb.hasFlag(128));
                                        break;
                                }
                            }
                        }
                        break;
                    case 30:
                        showDetail(sb, event);
                        break;
                    case 31:
                        handleRelation(sb, event);
                        break;
                    case 32:
                        showInfo(sb, event);
                        break;
                    case 34: {
                        Panel desktop;
                        // The album page needs the Panel view data, whose sorter holds tier,
                        // signature, title and entries.
                        if ((desktop = sb.getViewData()) == null) {
                            break;
                        }
                        Card sorter = desktop.getSorter();
                        // Event 50 only redraws the album rows and fields.
                        if (event == 50) {
                            refreshAlbum(sb);
                            break;
                        }
                        GridMenu photo;
                        if (event != 0 || (photo = sb.getList(3302)) == null) {
                            break;
                        }
                        Photo curr = null;
                        if (photo.selectedItem != null) {
                            curr = (Photo) photo.selectedItem.getValue();
                        }
                        Widget button;
                        if ((button = sb.getCurrent()) != null) {
                            GridMenu tierList;
                            // A click inside the list with id 3311 stores a tier counted from 1,
                            // so the first entry gives tier 1. refreshAlbum selects tier - 1 to
                            // show it again.
                            if ((tierList = button.getParent()) != null && tierList.getId() == 3311) {
                                sorter.tier = (byte) (tierList.selectedIndex + 1);
                                break;
                            }
                            int btnId = button.getId();
                            switch (btnId) {
                                // Button 3303 closes all screens and calls Photo.canCapture only
                                // when no photo row is selected.
                                case 3303:
                                    if (curr == null) {
                                        ScreenBuilder.removeAll();
                                        Photo.canCapture();
                                    }
                                    break;
                                case 3307:
                                    Card.showPrevPage(sb);
                                    break;
                                case 3309:
                                    Card.showNextPage(sb);
                                    break;
                                case 3310:
                                    sorter.openEditor(sb);
                                    break;
                                case 11029:
                                case 11030:
                                    Photo.handleAction(sb, btnId, curr, target);
                                    break;
                                case 11037:
                                    Card.showChoice(target, sorter, sb);
                                    break;
                                case 11221:
                                case 11222:
                                    ActionHandler.handlePlayerCommand(sb, btnId, target);
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            }

            case 14:
                if (event == 0) {
                    Widget button;
                    if ((button = sb.getCurrent()) != null) {
                        int btnId = button.getId();
                        if (btnId == 2) {
                            confirmAllocation(sb, true);
                        } else if (btnId == 3) {
                            confirmAllocation(sb, false);
                        }
                    }
                } else if (event == 1) {
                    confirmAllocation(sb, false);
                }
                break;

            case 52:
            case 62: {
                // Event 1 notifies the parent with code 107 and shows this screen.
                if (event == 1) {
                    if (sb.getParent() != null) {
                        sb.getParent().notifyHandler(107);
                    }
                    sb.show();
                    break;
                }
                GridMenu gm;
                if ((gm = (GridMenu) sb.getChildById(2)) == null || gm.selectedItem == null) {
                    break;
                }
                int id = gm.selectedItem.getId();
                switch (id) {
                    case 30:
                        showDetail(sb, event);
                        break;
                    case 31:
                        handleRelation(sb, event);
                        break;
                    case 60:
                        // On tab 60, events other than 107 and 50 are user actions. 107 and 50
                        // fall through to redraw the panel and rebuild the action menu.
                        if (event != 107 && event != 50) {
                            // Event 112 is passed on to the parent, and then this screen is
                            // notified with 1.
                            if (event == 112) {
                                if (sb.getParent() != null) {
                                    sb.getParent().notifyHandler(112);
                                }
                                sb.notifyHandler(1);
                                break;
                            }
                            Widget button;
                            // Button 7 shows the target and button 73 its companion. When the
                            // button is a Label, it is also passed to
                            // ActionHandler.handleMenuCommand.
                            if (event == 0 && (button = sb.getCurrent()) != null) {
                                int btnId = button.getId();
                                switch (btnId) {
                                    case 7:
                                        showUnitPanel(sb, (Piece) target);
                                        break;
                                    case 73:
                                        showUnitPanel(sb, target.getCompanion());
                                        break;
                                }
                                if (button instanceof Label) {
                                    ActionHandler.handleMenuCommand(target, sb, btnId);
                                }
                            }
                            break;
                        }
                        // The panel is redrawn with full data in the pet/hero layout. The menu is
                        // then built from the screen's data: as a Hero for index 62 and as a Pet
                        // otherwise.
                        refreshPlayerPanel(sb, target, true, true, false);
                        if (sb.getIndex() == 62) {
                            showHeroList(sb, (Hero) sb.getData());
                            break;
                        }
                        showPetPanelFor(sb, (Pet) sb.getData());
                        break;
                }
                break;
            }

            case 127: {
                GridMenu gm;
                if ((gm = (GridMenu) sb.getChildById(12701)) == null) {
                    break;
                }
                // The first tab is selected when none is, so pgType follows a tab; 12702 is the
                // fallback when the list has no entries.
                if (gm.selectedItem == null) {
                    gm.selectAt(0);
                }
                int pgType = 12702;
                Widget selected;
                if ((selected = gm.selectedItem) != null) {
                    pgType = selected.getId();
                }
                switch (pgType) {
                    case 12702: {
                        GridMenu slots;
                        if ((slots = sb.getList(30)) == null || slots.selectedItem == null) {
                            break;
                        }
                        Item2 item = (Item2) slots.selectedItem.getValue();
                        Player2 shown;
                        Widget button;
                        // This page needs the unit shown in the content, a button event and a
                        // current button; if any is missing, it stops.
                        if ((shown = (Player2) sb.getContent().getValue()) == null || event != 0 || (button = sb.getCurrent()) == null) {
                            break;
                        }
                        // Button 11316 flips flag 8192 and then updates the close button to match
                        // the new state.
                        if (button.getId() == 11316) {
                            if (sb.hasFlag(8192)) {
                                sb.setFlag(false, 8192);
                            } else {
                                sb.setFlag(true, 8192);
                            }
                            ScreenBuilder.updateCloseButton(sb);
                        }
                        // Ids 0 to 29 are handled as slot buttons. A mount item opens its detail,
                        // and anything else redraws the default page without relayout.
                        if (button.getId() >= 0 && button.getId() < 30) {
                            if (item != null && item.isMount()) {
                                Item.openDetail(target, sb);
                                break;
                            }
                            showUnitScreen(sb, target, -1, false);
                            break;
                        }
                        GridMenu grid;
                        // A button inside the grid with id 7210 sends the Integer command stored
                        // as that grid's selected value.
                        if ((grid = button.getParent()) != null && grid.getId() == 7210) {
                            ActionHandler.handlePlayerCommand(sb, ((Integer) grid.selectedItem.getValue()).intValue(), target);
                        }
                        break;
                    }
                    case 12703:
                        showDetail(sb, event);
                        break;
                    case 12704:
                        handleRelation(sb, event);
                        break;
                    case 12705:
                        showInfo(sb, event);
                        break;
                    default:
                        break;
                }
                // After the page handler runs, a click on one of the tab ids 12702 to 12705
                // redraws the current page with relayout and applies Border to the content again.
                Widget button;
                if ((button = sb.getCurrent()) != null) {
                    switch (button.getId()) {
                        case 12702:
                        case 12703:
                        case 12704:
                        case 12705:
                            showUnitScreen(sb, target, pgType, true);
                            Border.apply(sb.getContent());
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every handled event ends by hiding the screen's hint bar.
        HintBar.hideHint(sb);
    }


    public final void refresh(ScreenBuilder sb) {
        // A refresh only shows the screen again; page contents are redrawn by the event paths and
        // the static fill methods.
        sb.show();
    }

    // =======================================================================
    // 操作菜单
    // =======================================================================

    /**
     * 生成侠客的操作菜单
     */
    public static void showHeroList(ScreenBuilder sb, Hero hero) {
        if (sb == null || hero == null) {
            return;
        }
        GridMenu listbox;
        if ((listbox = (GridMenu) sb.getChildById(59)) == null) {
            return;
        }
        // The list is laid out again before action labels are added. Each label is a copy of
        // template 1 with its own text and command code.
        listbox.relayout();
        Widget slotWidget;
        if ((slotWidget = sb.getTemplate(1)) == null) {
            return;
        }
        Label slot = null;
        byte kind = sb.getKind();
        // Kind 3 screens get no actions. Kind 0 offers one hire entry with code 11136, and any
        // other kind offers a deploy toggle plus code 11134.
        if (kind != 3) {
            boolean allowRecall = (kind == 0);
            if (allowRecall) {
                slot = (Label) slotWidget.copy();
                slot.setText("Thuê");
                slot.setCode(11136);
                listbox.addChild(slot);
            } else {
                Piece owner = Game.player;
                if (owner != null) {
                    slot = (Label) slotWidget.copy();
                    // The toggle depends on whether the player has a child with the hero's unit
                    // id: found gives code 11132 and not found gives 11131. Without a player, only
                    // the 11134 entry is added.
                    boolean atPost = owner.findChild(hero.unitId) != null;
                    slot.setText(atPost ? "Nghỉ" : "Chiến");
                    slot.setCode(atPost ? 11132 : 11131);
                    listbox.addChild(slot);
                }
                slot = (Label) slotWidget.copy();
                slot.setText("Không thuê");
                slot.setCode(11134);
                listbox.addChild(slot);
            }
        }
        // Centering runs even when no entry was added.
        sb.center();
    }

    /**
     * 生成宠物的操作菜单
     */
    public static void showPetPanelFor(ScreenBuilder sb, Pet pet) {
        // Screen kinds 4, 5, 6 and 7 each turn on one flag. A pet without an item gets a menu only
        // on one of those kinds.
        int type = sb.getKind() == 4 ? 1 : 0;
        int active = sb.getKind() == 5 ? 1 : 0;
        int train = sb.getKind() == 6 ? 1 : 0;
        int away = sb.getKind() == 7 ? 1 : 0;
        if (sb == null || pet == null) {
            return;
        }
        if (pet.item == null &&
                type != 1 &&
                active != 1 &&
                train != 1 &&
                away != 1) {
            return;
        }
        GridMenu listbox;
        if ((listbox = (GridMenu) sb.getChildById(59)) == null) {
            return;
        }
        listbox.relayout();
        Label slotWidget;
        if ((slotWidget = (Label) sb.getTemplate(4)) == null) {
            return;
        }

        Label slot = null;
        // A pet owned by the logged-in player gets management entries; anyone else's pet gets view
        // entries.
        boolean atPost = pet.owner != null && pet.owner == Game.player;
        if (atPost) {
            // On kind 4, even an owned pet gets only the entry with code 998. Widget 11130 is
            // disabled, and the method centers and returns early.
            if (type != 0) {
                if ((slot = (Label) sb.getChildById(11130)) != null) {
                    slot.setEnabled(false);
                }
                slot = (Label) slotWidget.copy();
                slot.setText(GameStrings.getText(4));
                slot.setCode(998);
                listbox.addChild(slot);
                sb.center();
                return;
            }
            // The current companion offers code 11132 and any other owned pet offers 11131. Five
            // fixed entries follow: 11134, 11135, 11137, 11138 and 11139.
            if (pet == Game.player.getCompanion()) {
                slot = (Label) slotWidget.copy();
                slot.setText("Nghỉ");
                slot.setCode(11132);
                listbox.addChild(slot);
            } else {
                slot = (Label) slotWidget.copy();
                slot.setText("Chiến");
                slot.setCode(11131);
                listbox.addChild(slot);
            }
            slot = (Label) slotWidget.copy();
            slot.setText("P.sinh");
            slot.setCode(11134);
            listbox.addChild(slot);
            slot = (Label) slotWidget.copy();
            slot.setText("Đạo cụ");
            slot.setCode(11135);
            listbox.addChild(slot);
            slot = (Label) slotWidget.copy();
            slot.setText("T.Sinh");
            slot.setCode(11137);
            listbox.addChild(slot);
            slot = (Label) slotWidget.copy();
            slot.setText("T.Tủy");
            slot.setCode(11138);
            listbox.addChild(slot);
            slot = (Label) slotWidget.copy();
            slot.setText("T.năng");
            slot.setCode(11139);
            listbox.addChild(slot);
        } else {
            // For a pet the player does not own, 11130 is disabled and code 998 is added. Kind 4
            // adds 11327 and 11328, and kind 5 adds 11329.
            if ((slot = (Label) sb.getChildById(11130)) != null) {
                slot.setEnabled(false);
            }
            slot = (Label) slotWidget.copy();
            slot.setText(GameStrings.getText(4));
            slot.setCode(998);
            listbox.addChild(slot);
            if (type != 0) {
                slot = (Label) slotWidget.copy();
                slot.setText("Hợp thành ngay");
                slot.setCode(11327);
                listbox.addChild(slot);
                slot = (Label) slotWidget.copy();
                slot.setText("Chọn tài liệu");
                slot.setCode(11328);
                listbox.addChild(slot);
            }
            if (active != 0) {
                slot = (Label) slotWidget.copy();
                slot.setText("Công lược");
                slot.setCode(11329);
                listbox.addChild(slot);
            }
        }
        sb.center();
    }


    // =======================================================================
    // 角色面板分页
    // =======================================================================

    /**
     * 显示角色面板（常规布局）
     *
     * @param sb     弹窗所属屏幕构建器
     * @param target 目标数据对象（Player2 实例）
     * @param event  分页编号，-1 为默认页
     * @param full   未使用
     */
    public static void showPlayerDetail(ScreenBuilder sb, Object target, int event, boolean full) {
        // This always relayouts in the normal layout; the full parameter plays no part.
        showPlayer(sb, target, event, true, false);
    }

    /**
     * 显示角色面板（宠物/侠客布局）
     *
     * @param sb     弹窗所属屏幕构建器
     * @param target 目标数据对象（Player2 实例）
     * @param event  分页编号，-1 为默认页
     * @param full   未使用
     */
    public static void showPlayerDetailWithStats(ScreenBuilder sb, Object target, int event, boolean full) {
        // This works like showPlayerDetail but uses the pet/hero layout, whose default tab is 60.
        showPlayer(sb, target, event, true, true);
    }

    /**
     * 按分页编号填充角色面板
     *
     * @param relayout  是否重排页面组件
     * @param petLayout 是否使用宠物/侠客布局
     */
    private static final void showPlayer(ScreenBuilder sb, Object target, int event, boolean relayout, boolean petLayout) {
        // Null screens and null targets are ignored.
        if (sb == null) {
            return;
        }
        if (target == null) {
            return;
        }
        try {
            // The cast and all page code run inside one try, so a target of the wrong type or a
            // missing widget ends the call silently.
            Player2 unit = (Player2) target;
            sb.getContent().setData(unit);
            // -1 picks the default tab: 60 for the pet/hero layout and 29 otherwise.
            if (event == -1) {
                if (petLayout) {
                    event = 60;
                } else {
                    event = 29;
                }
            }
            // The album needs a sorter and a photo list on the Panel data. They are created once,
            // on the first visit with relayout, and reused after that.
            if (event == 34) {
                Panel panel = (Panel) sb.getData();
                if (relayout && panel.getSorter() == null) {
                    panel.setSorter(Card.create(unit));
                    panel.photos = Photo.loadAll();
                }
            }
            // Relayout removes the layout's own widgets and the shared lists and header, so the
            // chosen page can add what it uses. The later getChildById calls still find these
            // widgets and add them back.
            if (relayout) {
                Container content = sb.getContent();
                if (petLayout) {
                    content.removeChild(sb.getChildById(55), false);
                    content.removeChild(sb.getChildById(58), false);
                    content.removeChild(sb.getChildById(59), false);
                } else {
                    content.removeChild(sb.getChildById(3), false);
                    content.removeChild(sb.getChildById(5), false);
                    content.removeChild(sb.getChildById(4), false);
                    content.removeChild(sb.getChildById(3301), false);
                }
                content.removeChild(sb.getChildById(37), false);
                content.removeChild(sb.getChildById(35), false);
                content.removeChild((ItemPanel) sb.getChildById(54), false);
                content.removeChild((GridMenu) sb.getChildById(2), false);
            }
            switch (event) {
                case 29:
                    // Tab 29 rebuilds the allocation area with full data and adds its widgets
                    // back. Tab 60 does the same in the pet/hero layout.
                    refreshPlayerPanel(sb, unit, relayout, false, true);
                    break;
                case 30:
                    fillStatPanel(sb, unit);
                    break;
                case 31:
                    ensureSkillPanel(sb);
                    fillSkillPanel(sb, unit, true);
                    break;
                case 32:
                    fillPlayerInfo(sb, unit);
                    break;
                case 34:
                    if (relayout) {
                        Container album;
                        // The album container is taken from screen 33 the first time and attached,
                        // then added to the content and laid out.
                        if ((album = (Container) sb.getChildById(3301)) == null) {
                            sb.attach(ScreenBuilder.create(33));
                            album = (Container) sb.getChildById(3301);
                        }
                        sb.getContent().addChild(album);
                        album.relayoutAll();
                    }
                    refreshAlbum(sb);
                    break;
                case 60:
                    refreshPlayerPanel(sb, unit, relayout, true, true);
                    break;
                default:
                    break;
            }
            // Header 54 and tab list 2 are added last so they follow the page widgets, and the tab
            // whose id equals event is marked selected.
            if (relayout) {
                ItemPanel header;
                if ((header = (ItemPanel) sb.getChildById(54)) != null) {
                    sb.getContent().addChild(header);
                }
                GridMenu tabs;
                if ((tabs = (GridMenu) sb.getChildById(2)) != null) {
                    tabs.setSelected(tabs.getChildById(event));
                    sb.getContent().addChild(tabs);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * 刷新相册分页
     */
    private static void refreshAlbum(ScreenBuilder sb) {
        try {
            // Row i shows photo i from panel.photos. Rows beyond the photo count show the empty
            // label and disabled buttons, and each row's data is set to its photo or null.
            Panel panel = (Panel) sb.getData();
            Card sorter = panel.getSorter();
            Vector photos = (Vector) panel.photos;
            GridMenu list;
            if ((list = (GridMenu) sb.getChildById(3302)) != null) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    Container row;
                    if ((row = (Container) list.getChild(i)) != null) {
                        Photo photo = null;
                        if (photos != null && i < photos.size()) {
                            photo = (Photo) photos.elementAt(i);
                        }
                        row.setData(photo);
                        Label nameLabel = (Label) row.getChildById(3305);
                        Label emptyLabel = (Label) row.getChildById(3304);
                        Label firstButton = (Label) row.getChildById(11030);
                        Label secondButton = (Label) row.getChildById(11029);
                        if (photo != null) {
                            if (emptyLabel != null) {
                                emptyLabel.setEnabled(false);
                            }
                            if (nameLabel != null) {
                                // Names are numbered from 1, so row 0 starts with "1" and two
                                // spaces before the description.
                                nameLabel.setText((i + 1) + "  " + Photo.describe(photo));
                                nameLabel.setEnabled(true);
                            }
                            // A read-only photo keeps both action buttons disabled; any other
                            // photo enables them.
                            boolean readOnly = photo.isReadOnly();
                            if (firstButton != null) {
                                firstButton.setEnabled(!readOnly);
                            }
                            if (secondButton != null) {
                                secondButton.setEnabled(!readOnly);
                            }
                        } else {
                            if (emptyLabel != null) {
                                emptyLabel.setEnabled(true);
                            }
                            if (nameLabel != null) {
                                nameLabel.setEnabled(false);
                            }
                            if (firstButton != null) {
                                firstButton.setEnabled(false);
                            }
                            if (secondButton != null) {
                                secondButton.setEnabled(false);
                            }
                        }
                    }
                }
                // The first row is selected when none is, so the album handlers always have a row
                // to work from.
                if (list.selectedItem == null) {
                    list.selectAt(0);
                }
            }
            TextField signature;
            // The signature is written only when it is not empty, so an empty sorter value leaves
            // the field's text as it was.
            if ((signature = (TextField) sb.getChildById(3310)) != null && !StringUtil.isEmpty(sorter.signature)) {
                signature.setText(sorter.signature);
            }
            GridMenu tierList;
            if ((tierList = (GridMenu) sb.getChildById(3311)) != null) {
                // The tier is stored counting from 1, so 3 selects index 2; 0 or less selects the
                // first entry.
                if (sorter.tier > 0) {
                    tierList.selectAt(sorter.tier - 1);
                } else {
                    tierList.selectAt(0);
                }
            }
            Label titleLabel;
            if ((titleLabel = (Label) sb.getChildById(3306)) != null) {
                titleLabel.setText(sorter.title);
            }
            Label entriesLabel;
            if ((entriesLabel = (Label) sb.getChildById(3308)) != null) {
                entriesLabel.setText(Card.describe(sorter.entries));
            }
        } catch (Exception exc) {
        }
    }

    /**
     * 填充角色资料分页
     */
    private static final void fillPlayerInfo(ScreenBuilder sb, Player2 unit) {
        GridMenu list;
        // The list and row template are taken from screen 31 the first time and kept on this
        // screen after that.
        if ((list = (GridMenu) sb.getChildById(35)) == null) {
            ScreenBuilder source = ScreenBuilder.create(31);
            list = (GridMenu) source.getChildById(35);
            sb.addChild(list);
            sb.addChild(source.getChildById(36));
        }
        sb.getContent().addChild(list);
        list.relayout();
        // On the tabbed screen the three currency rows are left out, and showInfo offsets its
        // index by 3 to match.
        boolean tabbed = 127 == sb.getIndex();
        Container template = (Container) sb.getChildById(36);
        if (!tabbed) {
            // The rows must follow the order of headers, since showInfo picks the text by row
            // position. Tags 32 to 37 only add icons.
            addTaggedStatRow(list, template, new Integer(32), Piece.getCurrencyName(11), unit.getStat(11) + "");
            addTaggedStatRow(list, template, new Integer(33), Piece.getCurrencyName(12), unit.getStat(12) + "");
            addTaggedStatRow(list, template, new Integer(34), Piece.getCurrencyName(13), unit.getStat(13) + "");
        }
        addTaggedStatRow(list, template, new Integer(35), "\t    Vinh dự", unit.getStat(68) + "");
        addTaggedStatRow(list, template, new Integer(36), "\t    Thi đấu", unit.matchPoints + "");
        addTaggedStatRow(list, template, new Integer(37), "\t    Khiêu chiến", unit.challengePoints + "");
        addStatRow(list, template, "EXP Thần Kì",
                StringUtil.formatNumber(unit.exp, 1) + "/" + StringUtil.formatNumber(unit.expNeeded, 1));
        String rank = "Thường";
        // A unit passing Game.isValidPartner shows the VIP rank. The level text is appended only
        // above level 1.
        if (Game.isValidPartner(unit)) {
            String level = "";
            if (unit.getVipLevel() > 1) {
                level = GameUtil.fillPlaceHolder(GameStrings.getText(177), unit.getVipLevel() + "");
            }
            rank = "VIP" + level;
        }
        addStatRow(list, template, "Địa vị", "" + rank);
        // Storage is shown as stat 15 over the fixed 60.
        addStatRow(list, template, "Số ô kho", "" + unit.getStat(15) + "/" + 60);
        addStatRow(list, template, "Số quái giết", "" + unit.getStat(18));
        addStatRow(list, template, "PK thắng", "" + unit.getStat(19));
        addStatRow(list, template, "Tỉ lệ PK thắng", "" + unit.getWinRate());
        addStatRow(list, template, "Bạn đời", StringUtil.isEmpty(unit.spouseName) ? "Không" : unit.spouseName);
        // Role 1 and role 2 pick the two named roles; any other value shows the none text.
        addStatRow(list, template, "Sư đồ",
                unit.mentorRole == 1 ? "Sư phụ" : unit.mentorRole == 2 ? "Đệ tử" : "Không");
        addStatRow(list, template, "Danh hiệu", StringUtil.isEmpty(unit.getTitle()) ? "Không" : unit.getTitle());
        addStatRow(list, template, "Viện quân", StringUtil.isEmpty(unit.allyName) ? "Không" : unit.allyName);
        addStatRow(list, template, "Yêu thầm", StringUtil.isEmpty(unit.crushName) ? "Không" : unit.crushName);
        list.selectAt(0);
        sb.center();
    }

    /**
     * 确保技能分页的组件已加入页面
     */
    private static final void ensureSkillPanel(ScreenBuilder sb) {
        if (sb == null) {
            return;
        }
        Widget skillList;
        // Seven widgets are taken from screen 32 once. Later calls only add list 37 to the content
        // again.
        if ((skillList = sb.getChildById(37)) == null) {
            ScreenBuilder source = ScreenBuilder.create(32);
            skillList = source.getChildById(37);
            sb.addChild(skillList);
            sb.addChild(source.getChildById(38));
            sb.addChild(source.getChildById(39));
            sb.addChild(source.getChildById(40));
            sb.addChild(source.getChildById(21));
            sb.addChild(source.getChildById(3201));
            sb.addChild(source.getChildById(3202));
        }
        sb.getContent().addChild(skillList);
    }

    /**
     * 填充技能分页
     *
     * @param resetSelection 是否重置列表选中项与滚动位置
     */
    private static void fillSkillPanel(ScreenBuilder sb, Player2 unit, boolean resetSelection) {
        if (sb == null) {
            return;
        }
        try {
            GridMenu skillList;
            // The selection and scroll offset are read before relayout so they can be restored
            // afterwards. A missing list 38 ends the method through the catch.
            int selectedIndex = (skillList = (GridMenu) sb.getChildById(38)).selectedIndex;
            int offset = 0;
            if (skillList.getScroller() != null) {
                offset = skillList.getScroller().getOffset();
            }
            skillList.relayout();
            if (unit == null) {
                return;
            }
            // For a pet on a kind 5 screen, the hint label is shown and the upgrade button and
            // points label are disabled.
            boolean learnable = unit instanceof Pet && sb.getKind() == 5;
            Label upgradeButton;
            if ((upgradeButton = (Label) sb.getChildById(3201)) != null) {
                upgradeButton.setEnabled(!learnable);
            }
            Label pointsLabel;
            if ((pointsLabel = (Label) sb.getChildById(21)) != null) {
                pointsLabel.setEnabled(!learnable);
            }
            Label hintLabel;
            if ((hintLabel = (Label) sb.getChildById(3202)) != null) {
                if (learnable) {
                    hintLabel.setEnabled(true);
                    hintLabel.setText("Skill có thể lĩnh ngộ");
                } else {
                    hintLabel.setEnabled(false);
                }
            }
            Label groupTemplate = (Label) sb.getChildById(40);
            Container rowTemplate = (Container) sb.getChildById(39);
            // Groups are added for skill types 1, 3 and 2 in that order. A group with no skills
            // adds no header.
            addSkillGroup(groupTemplate, rowTemplate, skillList, unit, "Bị động", (byte) 1);
            addSkillGroup(groupTemplate, rowTemplate, skillList, unit, "Chủ động", (byte) 3);
            addSkillGroup(groupTemplate, rowTemplate, skillList, unit, "Từ động phóng", (byte) 2);
            sb.center();
            // The selection is restored unless a reset was asked for or the unit has exactly one
            // skill. scrollBy then moves by the negated saved offset.
            if (!resetSelection && unit.skills.size() != 1) {
                skillList.setSelectedIndex(selectedIndex);
                skillList.scrollBy(0, -offset);
            } else {
                skillList.selectAt(0);
            }
            ((Label) sb.getChildById(21)).setText("" + unit.getStat(5));
        } catch (Exception exc) {
        }
    }

    /**
     * 向技能列表加入一组技能（标题行 + 技能行）
     */
    private static final void addSkillGroup(Label groupTemplate, Container rowTemplate, GridMenu list, Player2 unit, String groupName, byte skillType) {
        if (groupTemplate != null && rowTemplate != null && list != null && unit != null) {
            // Controls are disabled for units outside the player's control: another pet (kind 4,
            // not the companion) or another player (kind 3, not Game.player).
            boolean otherPet = unit.getKind() == 4 && unit != Game.player.getCompanion();
            boolean otherPlayer = unit.getKind() == 3 && unit != Game.player;
            Vector skills;
            if ((skills = Player2.filterSkills(unit.skills, skillType)) != null && skills.size() > 0) {
                Label header = (Label) groupTemplate.copy();
                header.setText(groupName);
                list.addChild(header);
                for (int i = 0; i < skills.size(); i++) {
                    Skill skill;
                    if ((skill = (Skill) skills.elementAt(i)) != null) {
                        Container row = (Container) rowTemplate.copy();
                        row.setData(skill);
                        // autoIndex is the skill's position among the auto skills, or -1 when the
                        // skill is not one of them.
                        int autoIndex = unit.indexOfAutoSkill(skill.id);
                        Label nameLabel;
                        if ((nameLabel = (Label) row.getChildById(3102)) != null) {
                            if (unit.activeSkillId == skill.id) {
                                new StringBuffer().append("(").append(GameStrings.getText(158)).append(")").toString();
                            }
                            nameLabel.setText(skill.name + "(" + skill.getLevel() + ")");
                        }
                        row.getChildById(3103);
                        CheckBox autoBox;
                        if ((autoBox = (CheckBox) row.getChildById(11022)) != null) {
                            // The auto box works only in type 2 groups and shows its position plus
                            // one, so the second auto skill shows 2. The active box works only in
                            // type 3 groups and is checked for the active skill id.
                            autoBox.setEnabled(!otherPet && skillType == 2);
                            autoBox.setChecked(autoIndex >= 0);
                            autoBox.setCount(autoIndex + 1);
                            if (otherPlayer) {
                                autoBox.setEnabled(false);
                            }
                        }
                        CheckBox activeBox;
                        if ((activeBox = (CheckBox) row.getChildById(11039)) != null) {
                            activeBox.setEnabled(!otherPet && skillType == 3);
                            activeBox.setChecked(unit.activeSkillId == skill.id);
                            if (otherPlayer) {
                                activeBox.setEnabled(false);
                            }
                        }
                        Label actionButton;
                        // The action button is enabled for the player's own units and companion
                        // only.
                        if ((actionButton = (Label) row.getChildById(11020)) != null) {
                            actionButton.setEnabled(!otherPet);
                            if (otherPlayer) {
                                actionButton.setEnabled(false);
                            }
                        }
                        list.addChild(row);
                    }
                }
            }
        }
    }

    /**
     * 填充属性分页
     */
    private static final void fillStatPanel(ScreenBuilder sb, Player2 unit) {
        GridMenu list;
        // As in fillPlayerInfo, list 35 and template 36 are taken from screen 31 on first use.
        if ((list = (GridMenu) sb.getChildById(35)) == null) {
            ScreenBuilder source = ScreenBuilder.create(31);
            list = (GridMenu) source.getChildById(35);
            sb.addChild(list);
            sb.addChild(source.getChildById(36));
        }
        sb.getContent().addChild(list);
        list.relayout();
        Container template = (Container) sb.getChildById(36);
        // Tags are indexes into showDetail's tables, not list positions. Tags 0 and 1 appear only
        // on the tabbed screen, tag 2 only for kind 3, and tag 3 only for kinds 4 and 7.
        if (sb.getIndex() == 127) {
            addTaggedStatRow(list, template, new Integer(0), "HP Tối Đa", "" + unit.getStat(29));
            addTaggedStatRow(list, template, new Integer(1), "MP Tối Đa", "" + unit.getStat(30));
        }
        if (unit.getKind() == 3) {
            addTaggedStatRow(list, template, new Integer(2), "Cấp Thần Kì ",
                    GameUtil.fillPlaceHolder(GameStrings.getText(177), "" + unit.getStat(118)));
        }
        if (unit.getKind() == 4 || unit.getKind() == 7) {
            String innate;
            if (StringUtil.isEmpty(innate = ((Pet) unit).describeSkills(true, 3, false))) {
                innate = "Không";
            }
            addTaggedStatRow(list, template, new Integer(3), "Trạng thái bẩm sinh", innate);
        }
        addTaggedStatRow(list, template, new Integer(4), "Tốc Độ Ra Đòn", "" + unit.getStat(31));
        addTaggedStatRow(list, template, new Integer(5), unit.usesWeapon() ? "S.Thương Vũ Khí" : "Lực Tấn Công",
                unit.getStat(33) + "~" + unit.getStat(34));
        addTaggedStatRow(list, template, new Integer(6), "Lần Tấn Công", "" + unit.getStat(35));
        addTaggedStatRow(list, template, new Integer(7), "Lực Chém", "" + unit.getStat(36));
        addTaggedStatRow(list, template, new Integer(8), "Lực Đâm", "" + unit.getStat(37));
        addTaggedStatRow(list, template, new Integer(9), "Ma Công", "" + unit.getStat(38));
        addTaggedStatRow(list, template, new Integer(10), "Phòng Chém", "" + unit.getStat(39));
        addTaggedStatRow(list, template, new Integer(11), "Phòng Đâm", "" + unit.getStat(40));
        addTaggedStatRow(list, template, new Integer(12), "Ma Thủ", "" + unit.getStat(41));
        addTaggedStatRow(list, template, new Integer(13), "Né Tránh", "" + unit.getStat(42));
        addTaggedStatRow(list, template, new Integer(14), "Chuẩn Vật Lý", "" + unit.getStat(43));
        addTaggedStatRow(list, template, new Integer(15), "Chuẩn Ma Pháp", "" + unit.getStat(44));
        addTaggedStatRow(list, template, new Integer(16), "Điểm Chí Mạng", "" + unit.getStat(45));
        // 高阶角色即使数值为 0 也显示以下各项
        boolean showAll = unit.getStat(106) > 10;
        // Each optional row below appears when its value is above 0 or when stat 106 exceeds 10.
        // For example, block 0 is hidden when stat 106 is 10 and shown when it is 11.
        int resist = unit.getStat(48);
        if (showAll || resist > 0) {
            addTaggedStatRow(list, template, new Integer(17), "Kháng Trạng Thái", resist + "");
        }
        int damageReduce = unit.getStat(49);
        if (showAll || damageReduce > 0) {
            addTaggedStatRow(list, template, new Integer(18), "Miễn Sát Thương", damageReduce + "");
        }
        int block = unit.getStat(51);
        if (showAll || block > 0) {
            addTaggedStatRow(list, template, new Integer(19), "Đỡ Đòn", block + "");
        }
        int armorBreak = unit.getStat(52);
        if (showAll || armorBreak > 0) {
            addTaggedStatRow(list, template, new Integer(20), "Phá Giáp", armorBreak + "");
        }
        int insight = unit.getStat(53);
        if (showAll || insight > 0) {
            // Tag order and list order differ here: insight is tagged 30 and is added before tag
            // 25, so the list position never equals the tag.
            addTaggedStatRow(list, template, new Integer(30), "Thấu Rõ", "" + insight);
        }
        int manaShield = unit.getStat(54);
        if (showAll || manaShield > 0) {
            addTaggedStatRow(list, template, new Integer(25), "Thuẫn Pháp Lực", "" + manaShield);
        }
        int counter = unit.getStat(55);
        if (showAll || counter > 0) {
            addTaggedStatRow(list, template, new Integer(26), "Phản Kích", "" + counter);
        }
        int magicCounter = unit.getStat(56);
        if (showAll || magicCounter > 0) {
            addTaggedStatRow(list, template, new Integer(27), "Phản Ma", "" + magicCounter);
        }
        int drainHp = unit.getStat(57);
        if (showAll || drainHp > 0) {
            addTaggedStatRow(list, template, new Integer(28), "Hút HP", "" + drainHp);
        }
        int drainMp = unit.getStat(58);
        if (showAll || drainMp > 0) {
            addTaggedStatRow(list, template, new Integer(29), "Hút MP", "" + drainMp);
        }
        int magicPierce = unit.getStat(59);
        if (showAll || magicPierce > 0) {
            addTaggedStatRow(list, template, new Integer(21), "Xuyên Ma Pháp", "" + magicPierce);
        }
        int accuracy = unit.getStat(46);
        if (showAll || accuracy > 0) {
            addTaggedStatRow(list, template, new Integer(22), "Ép Chuẩn Xác", accuracy + "%");
        }
        int regenHp = unit.getStat(60);
        if (showAll || regenHp > 0) {
            addTaggedStatRow(list, template, new Integer(23), "Tự Hồi HP", "" + regenHp);
        }
        int regenMp = unit.getStat(61);
        if (showAll || regenMp > 0) {
            addTaggedStatRow(list, template, new Integer(24), "Tự Hồi MP", "" + regenMp);
        }
        int shield = unit.getStat(250);
        // The last row is always added, whatever its value.
        addTaggedStatRow(list, template, new Integer(31), "Hộ thuẫn miễn thương", shield + "");
        list.selectAt(0);
        sb.center();
    }

    /**
     * 为列表增加一行名称/数值
     */
    private static final void addStatRow(GridMenu list, Container template, String name, String value) {
        // Untagged rows carry null as data and get no icon.
        addTaggedStatRow(list, template, null, name, value);
    }

    /**
     * 为列表增加一行名称/数值，并将 tag 作为行数据
     */
    private static final void addTaggedStatRow(GridMenu list, Container template, Object tag, String name, String value) {
        // Without a template, nothing is added.
        if (template == null) {
            return;
        }
        Container row;
        Label nameLabel;
        // The template is copied for each row; the name goes to child 3102 and the value to child
        // 3103.
        if ((nameLabel = (Label) (row = (Container) template.copy()).getChildById(3102)) != null) {
            nameLabel.setText(name);
            int offset;
            // 标签值 32~37 的行显示对应图标
            if (tag != null && tag instanceof Integer && (offset = (Integer) tag - 32) >= 0 && offset <= 5) {
                // For example, tag 34 gives icon offset 2; other tags and null get no icon.
                nameLabel.setIcon((byte) offset, 4096);
            }
        }
        Label valueLabel;
        if ((valueLabel = (Label) row.getChildById(3103)) != null) {
            valueLabel.setText(value);
        }
        // The tag becomes the row data, and showDetail reads it back as the table index.
        row.setData(tag);
        list.addChild(row);
    }

    // =======================================================================
    // 角色主面板刷新
    // =======================================================================

    /**
     * 刷新角色主面板：生命/法力/经验条、名称、等级、职业，以及加点区域。
     *
     * @param sb                弹窗所属屏幕构建器
     * @param data              目标角色
     * @param full              是否刷新完整信息（等级、ID、职业等）
     * @param secretLoveChanged 是否使用宠物/侠客布局
     * @param ignored           是否先把布局组件重新加入页面
     */
    public static final void refreshPlayerPanel(ScreenBuilder sb, Player2 data, boolean full, boolean secretLoveChanged, boolean ignored) {
        try {
            // The arrays come from the screen's handler, so the colors show that StatAllocator's
            // allocation: savedStats as working values and pendingStats as load-time values.
            Session parent = sb.getHandler();
            int[] stats = null;
            short[] staged = null;
            if (parent != null && parent instanceof StatAllocator) {
                stats = ((StatAllocator) parent).savedStats;
                staged = ((StatAllocator) parent).pendingStats;
            }
            Pet pet = null;
            Hero hero = null;
            if (data instanceof Pet) {
                pet = (Pet) data;
            } else if (data instanceof Hero) {
                hero = (Hero) data;
            }
            // 重新加入布局组件
            if (ignored) {
                // Re-adding puts back the layout widgets that showPlayer's relayout removed: 55,
                // 58 and 59 for the pet/hero layout, and 3, 5 and 4 otherwise.
                Container panel = sb.getContent();
                if (secretLoveChanged) {
                    panel.addChild(sb.getChildById(55));
                    panel.addChild(sb.getChildById(58));
                    panel.addChild(sb.getChildById(59));
                } else {
                    panel.addChild(sb.getChildById(3));
                    panel.addChild(sb.getChildById(5));
                    panel.addChild(sb.getChildById(4));
                }
                sb.center();
            }

            // 等级、ID、名称
            if (full) {
                Label c;
                if ((c = (Label) sb.getChildById(50)) != null) {
                    c.setText("" + data.getLevel());
                }
                if ((c = (Label) sb.getChildById(51)) != null) {
                    c.setText(data.getIdText(false));
                }
                if ((c = (Label) sb.getChildById(1)) != null) {
                    c.setText(data.getName() + " " +
                            GameUtil.fillPlaceHolder(GameStrings.getText(177), data.getLevel() + "") +
                            "(ID:" + data.getIdText(false) + ")");
                }
                if ((c = (Label) sb.getChildById(91)) != null) {
                    c.setText(GameUtil.fillPlaceHolder(GameStrings.getText(177), data.getLevel() + "") +
                            GameTables.jobName(data.getJob()));
                }
                if ((c = (Label) sb.getChildById(92)) != null) {
                    c.setText(GameUtil.fillPlaceHolder(GameStrings.getText(177), data.getRank() + ""));
                }
            }
            // 生命、法力、经验
            Label c;
            if ((c = (Label) sb.getChildById(52)) != null) {
                c.setText(data.getName());
            }
            // HP and MP labels read current over max. The bars take max first and current second.
            // Experience, from stats 0 and 1, is refreshed only with full.
            if ((c = (Label) sb.getChildById(9)) != null) {
                c.setText(data.getStat(2) + "/" + data.getStat(29));
            }
            BarWidget bar;
            if ((bar = (BarWidget) sb.getChildById(8)) != null) {
                bar.setValue(data.getStat(29), data.getStat(2));
            }
            if ((c = (Label) sb.getChildById(11)) != null) {
                c.setText(data.getStat(3) + "/" + data.getStat(30));
            }
            if ((bar = (BarWidget) sb.getChildById(10)) != null) {
                bar.setValue(data.getStat(30), data.getStat(3));
            }
            if (full) {
                if ((c = (Label) sb.getChildById(13)) != null) {
                    c.setText(data.getStat(0) + "/" + data.getStat(1));
                }
                if ((bar = (BarWidget) sb.getChildById(12)) != null) {
                    bar.setValue(data.getStat(1), data.getStat(0));
                }
            }
            // 职业及宠物/侠客专属信息
            if (full) {
                if ((c = (Label) sb.getChildById(15)) != null) {
                    c.setText(GameTables.jobName(data.getJob()));
                }
                if (secretLoveChanged) {
                    if (pet != null) {
                        // On kind 4 screens, a pet not owned by the player shows its raw kind.
                        // Growth or comprehension equal to -1 shows the random marker there.
                        boolean pet_m = sb.getKind() == 4;
                        if ((c = (Label) sb.getChildById(62)) != null) {
                            c.setText("" + pet.getStat(83));
                        }
                        if ((c = (Label) sb.getChildById(64)) != null) {
                            c.setText(GameTables.rarityName((byte) pet.getStat(82), true));
                        }
                        if ((c = (Label) sb.getChildById(66)) != null) {
                            if (pet_m && (pet.owner == null || pet.owner != Game.player)) {
                                c.setText(pet.kind + "");
                            } else {
                                c.setText(pet.getDisplayKind() + "");
                            }
                        }
                        // Bars are scaled differently: free points out of 10, growth and
                        // comprehension out of 100.
                        if ((bar = (BarWidget) sb.getChildById(6)) != null) {
                            bar.setValue(10, pet.freePoints);
                        }
                        if ((bar = (BarWidget) sb.getChildById(80)) != null) {
                            bar.setValue(100, pet.growth);
                        }
                        if ((bar = (BarWidget) sb.getChildById(81)) != null) {
                            bar.setValue(100, pet.comprehension);
                        }
                        if ((c = (Label) sb.getChildById(83)) != null) {
                            if (pet.growth == -1 && pet_m) {
                                c.setEnabled(true);
                                c.setText("Ngẫu nhiên");
                            } else {
                                c.setEnabled(false);
                            }
                        }
                        if ((c = (Label) sb.getChildById(84)) != null) {
                            if (pet.comprehension == -1 && pet_m) {
                                c.setEnabled(true);
                                c.setText("Ngẫu nhiên");
                            } else {
                                c.setEnabled(false);
                            }
                        }
                        if ((c = (Label) sb.getChildById(82)) != null) {
                            if (pet.getVipLevel() > 0) {
                                c.setValue(pet.getVipLevel(), 0x4000);
                            } else {
                                c.setNumberFlag(0x4000, false);
                            }
                        }
                    }
                    if (hero != null) {
                        TextField c_hero;
                        if ((c_hero = (TextField) sb.getChildById(71)) != null) {
                            c_hero.setText(hero.getDisplayName());
                        }
                        if ((bar = (BarWidget) sb.getChildById(74)) != null) {
                            bar.setValue(100, hero.morale);
                        }
                        if ((c = (Label) sb.getChildById(70)) != null) {
                            c.setText(GameTables.mercenaryFightName(hero.fightType));
                        }
                        if ((c = (Label) sb.getChildById(65)) != null) {
                            c.setText(GameTables.getItemCategory(hero.classCode));
                        }
                        // A departed hero keeps its old description and companion view. The
                        // description gets true only when the parent screen has kind 0, and -1 is
                        // used without a parent.
                        if ((c = (Label) sb.getChildById(66)) != null && !hero.isDeparted()) {
                            byte kind = -1;
                            if (sb.getParent() != null) {
                                kind = sb.getParent().getKind();
                            }
                            c.setText(hero.describe(kind == 0));
                        }
                        ListEntry desc;
                        if ((desc = (ListEntry) sb.getChildById(73)) != null && !hero.isDeparted()) {
                            Piece theMaster = hero.getCompanion();
                            desc.setText(theMaster != null ? theMaster.buildView(false) : null);
                        }
                        GridMenu list;
                        // The first row of the description's list is selected when none is.
                        if (desc != null && (list = desc.getParent()) != null && list.selectedItem == null) {
                            list.selectAt(0);
                        }
                    }
                } else {
                    if ((c = (Label) sb.getChildById(14)) != null) {
                        c.setText(GameTables.getActivityName((int) data.getActivity()));
                    }
                    if ((c = (Label) sb.getChildById(16)) != null) {
                        c.setText(data.getFaction());
                    }
                    if ((c = (Label) sb.getChildById(17)) != null) {
                        c.setText(data.getClan());
                    }
                }
            }
            // 剩余自由点
            if (!secretLoveChanged && (c = (Label) sb.getChildById(6)) != null) {
                c.setText("" + data.getStat(4));
            }
            if (!secretLoveChanged) {
                // 加点界面
                Label autoButton;
                if ((autoButton = (Label) sb.getChildById(44)) != null) {
                    autoButton.setEnabled(differs(stats, staged));
                }
                // Rows 24 to 28 map to stat ids 6 to 10 and array positions 0 to 4; other children
                // are skipped.
                Container sbContent = (GridMenu) sb.getChildById(4);
                int nullColor = -1;
                for (int i = 0; i < sbContent.getChildCount(); i++) {
                    Widget child;
                    if ((child = sbContent.getChild(i)) == null || !(child instanceof ItemPanel)) {
                        continue;
                    }
                    ItemPanel item = (ItemPanel) child;
                    String s;
                    short baseValue;
                    int statId;
                    short mark;
                    int stated;
                    switch (child.getId()) {
                        case 24:
                            s = "Sức";
                            baseValue = data.strength;
                            statId = 6;
                            mark = staged[0];
                            stated = stats[0];
                            break;
                        case 25:
                            s = "Thể";
                            baseValue = data.constitution;
                            statId = 7;
                            mark = staged[1];
                            stated = stats[1];
                            break;
                        case 26:
                            s = "Nhanh";
                            baseValue = data.agility;
                            statId = 8;
                            mark = staged[2];
                            stated = stats[2];
                            break;
                        case 27:
                            s = "Trí";
                            baseValue = data.intellect;
                            statId = 9;
                            mark = staged[3];
                            stated = stats[3];
                            break;
                        case 28:
                            s = "Cảm";
                            baseValue = data.charm;
                            statId = 10;
                            mark = staged[4];
                            stated = stats[4];
                            break;
                        default:
                            continue;
                    }
                    // With full, each row gets its name, its base and total from formatStat, and
                    // its stat id as item data. adjustStat reads that stat id back when the plus
                    // or minus button is pressed.
                    if (full) {
                        Label slot;
                        if ((slot = (Label) item.getChildById(43)) != null) {
                            slot.setText(s);
                        }
                        Label nameText;
                        if ((nameText = (Label) item.getChildById(41)) != null) {
                            nameText.setText(Player2.formatStat(baseValue, data.getStat(statId)));
                        }
                        item.setData(new Integer(statId));
                    }
                    // 以第一行的文字颜色作为未变化时的颜色
                    Label staged_item;
                    // The color of the first child's label 41 is used as the unchanged color. If
                    // the first child is not a stat row, that color stays -1.
                    if (i == 0 && (staged_item = (Label) item.getChildById(41)) != null) {
                        nullColor = staged_item.color;
                    }
                    // Value label 42 shows the working value, colored against the load-time value.
                    setColoredValue((Label) item.getChildById(42), stated, mark, nullColor);
                }
            } else {
                // 属性界面
                Label slot;
                // The pet/hero layout shows only the formatted base and total of the five stats,
                // with no allocation.
                if ((slot = (Label) sb.getChildById(24)) != null) {
                    slot.setText(Player2.formatStat(data.strength, data.getStat(6)));
                }
                if ((slot = (Label) sb.getChildById(25)) != null) {
                    slot.setText(Player2.formatStat(data.constitution, data.getStat(7)));
                }
                if ((slot = (Label) sb.getChildById(26)) != null) {
                    slot.setText(Player2.formatStat(data.agility, data.getStat(8)));
                }
                if ((slot = (Label) sb.getChildById(27)) != null) {
                    slot.setText(Player2.formatStat(data.intellect, data.getStat(9)));
                }
                if ((slot = (Label) sb.getChildById(28)) != null) {
                    slot.setText(Player2.formatStat(data.charm, data.getStat(10)));
                }
            }

            // 更新头像
            ListEntry c_avatar;
            // The avatar is redrawn only with full, and not for a departed hero.
            if (full && (c_avatar = (ListEntry) sb.getChildById(7)) != null && (hero == null || !hero.isDeparted())) {
                Icon avatar = data.getAvatar();
                c_avatar.setText(Icon.build(avatar, true));
            }
            return;
        } catch (Exception exc) {
            return;
        }
    }

    /**
     * 分页角色面板的刷新入口
     *
     * @param sb      弹窗所属屏幕构建器
     * @param target  目标数据对象（Player2 实例）
     * @param event   分页编号，-1 为默认页
     * @param refresh 是否重排页面组件
     */
    public static final void showUnitScreen(ScreenBuilder sb, Object target, int event, boolean refresh) {
        if (sb == null) {
            return;
        }
        if (target == null) {
            return;
        }
        try {
            Player2 unit = (Player2) target;
            sb.getContent().setData(unit);
            // -1 selects the page with id 12702.
            if (event == -1) {
                event = 12702;
            }
            // Relayout removes block 12708 and lists 37 and 35. The page code and the tail of this
            // method add back what the chosen page uses.
            if (refresh) {
                Container sbContent = sb.getContent();
                sbContent.removeChild(sb.getChildById(12708), false);
                sbContent.removeChild(sb.getChildById(37), false);
                sbContent.removeChild(sb.getChildById(35), false);
            }
            switch (event) {

                case 12702:
                    ListEntry avatarSprite;
                    // 刷新头像
                    if ((avatarSprite = (ListEntry) sb.getChildById(33)) != null) {
                        Icon avatar = unit.getAvatar();
                        avatarSprite.setText(Icon.build(avatar, true));
                    }

                    // 刷新栏位
                    ScreenBuilder.updateHeader(sb, unit.bag);

                    try {
                        Label name_attr;
                        if ((name_attr = (Label) sb.getChildById(12707)) != null) {
                            String text = (unit != null) ? unit.getName() + unit.getIdText(true) : "";
                            name_attr.setText(text);
                        }

                        int[] stats = null;
                        short[] staged = null;
                        Session gm;
                        // This uses the same handler lookup and coloring as refreshPlayerPanel,
                        // with list 12706 holding the five rows.
                        if ((gm = sb.getHandler()) != null && gm instanceof StatAllocator) {
                            stats = ((StatAllocator) gm).savedStats;
                            staged = ((StatAllocator) gm).pendingStats;
                        }
                        Label evolve;
                        if ((evolve = (Label) sb.getChildById(44)) != null) {
                            evolve.setEnabled(differs(stats, staged));
                        }

                        // 属性加点列表
                        Container attrListBox = (GridMenu) sb.getChildById(12706);
                        int selectedIdx = -1;
                        for (int i = 0; i < attrListBox.getChildCount(); i++) {
                            Widget child;
                            if ((child = attrListBox.getChild(i)) == null || !(child instanceof ItemPanel)) {
                                continue;
                            }
                            ItemPanel item = (ItemPanel) child;
                            String staged_selection;
                            short current;
                            int pet_m;
                            short baseVal;
                            int totalAlloc;
                            switch (child.getId()) {
                                case 24:
                                    staged_selection = "Sức";
                                    current = unit.strength;
                                    pet_m = 6;
                                    baseVal = staged[0];
                                    totalAlloc = stats[0];
                                    break;
                                case 25:
                                    staged_selection = "Thể";
                                    current = unit.constitution;
                                    pet_m = 7;
                                    baseVal = staged[1];
                                    totalAlloc = stats[1];
                                    break;
                                case 26:
                                    staged_selection = "Nhanh";
                                    current = unit.agility;
                                    pet_m = 8;
                                    baseVal = staged[2];
                                    totalAlloc = stats[2];
                                    break;
                                case 27:
                                    staged_selection = "Trí";
                                    current = unit.intellect;
                                    pet_m = 9;
                                    baseVal = staged[3];
                                    totalAlloc = stats[3];
                                    break;
                                case 28:
                                    staged_selection = "Cảm";
                                    current = unit.charm;
                                    pet_m = 10;
                                    baseVal = staged[4];
                                    totalAlloc = stats[4];
                                    break;
                                default:
                                    continue;
                            }
                            if (refresh) {
                                Label attrWidget;
                                if ((attrWidget = (Label) item.getChildById(43)) != null) {
                                    attrWidget.setText(staged_selection);
                                }
                                if ((attrWidget = (Label) item.getChildById(41)) != null) {
                                    attrWidget.setText(Player2.formatStat(current, unit.getStat(pet_m)));
                                }
                                item.setData(new Integer(pet_m));
                            }
                            Label firstWidget;
                            if (i == 0 && (firstWidget = (Label) item.getChildById(41)) != null) {
                                selectedIdx = firstWidget.color;
                            }
                            setColoredValue((Label) item.getChildById(42), totalAlloc, baseVal, selectedIdx);
                        }

                        // 装备栏说明
                        GridMenu slots;
                        Object pane;
                        // The item description is drawn only without relayout, when list 30 exists
                        // and the first content element is a Border. Otherwise break leaves the
                        // switch.
                        if ((slots = sb.getList(30)) == null || refresh || !((pane = sb.getContent().getElement(0)) instanceof Border)) {
                            break;
                        }
                        Border border = (Border) pane;
                        Widget selected;
                        if ((selected = slots.selectedItem) == null) {
                            break;
                        }
                        Item2 equipped = (Item2) selected.getValue();
                        int slotIndex = slots.selectedIndex;
                        // Slot positions 3, 8, 9, 10 and 17 show no comparison. Selecting position
                        // 4 shows the item description with comparison turned on.
                        boolean showCompare = slotIndex != 3 && slotIndex != 8 && slotIndex != 9 && slotIndex != 10 && slotIndex != 17;
                        String info = equipped == null ? null : equipped.describe(unit, border.getOption(8), true);
                        border.show(info, selected, showCompare, 2);
                        border.setHeight(Border.measure(info));
                        break;
                    } catch (Exception exc) {
                        break;
                    }

                case 12703:
                    fillStatPanel(sb, unit);
                    break;
                case 12704:
                    ensureSkillPanel(sb);
                    fillSkillPanel(sb, unit, true);
                    break;
                case 12705:
                    fillPlayerInfo(sb, unit);
                    break;
                default:
                    break;
            }
            // The tail reorders the content for every page. Tab list 12701 gets a default
            // selection, the allocation block moves behind the page content for 12702, and the tab
            // list goes last before relayoutAll.
            final int command = event;
            final ScreenBuilder b = sb;
            if (b == null) {
                return;
            }
            try {
                GridMenu messages;
                if ((messages = (GridMenu) b.getChildById(12701)) == null) {
                    return;
                }
                if (messages.selectedItem == null) {
                    messages.selectAt(0);
                }
                // 拿出 content 容器
                Container content = b.getContent();
                // 重排子控件
                switch (command) {
                    case 12702:
                        Widget alloc;
                        // Block 12708 is taken from screen 127 the first time it is needed.
                        if ((alloc = b.getChildById(12708)) == null) {
                            b.attach(ScreenBuilder.create(127));
                            alloc = b.getChildById(12708);
                        }
                        content.removeChild(alloc, false);
                        content.addChild(alloc);
                        break;
                    default:
                        break;
                }
                content.removeChild(messages, false);
                content.addChild(messages);
                content.relayoutAll();
            } catch (Exception exc) {
            }
        } catch (Exception exc) {
            return;
        }
    }

    // =======================================================================
    // 静态表
    // =======================================================================
    public static void initTables() {
        // These are the cost parameters as computeCost reads them. Position 0 goes to
        // Piece.getCurrencyName, position 1 multiplies the removed points, and position 2 is shown
        // as the maximum and passed to Game.calcStatBonusCapped.
        baseValues = new int[]{12, 2, 100};
        // descriptions is indexed by the stat tags from fillStatPanel. Each %U takes the next
        // entry of the matching tooltipRows row, in order.
        descriptions = new String[]{"HP:/c00FF00%U/p", "Ph\u00e1p l\u1ef1c:/c00FF00%U/p",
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
                "Mi c\u00f3 th\u1ec3 gi\u1ea3m /c00FF00%U/p l\u1ea7n s\u00e1t th\u01b0\u01a1ng t\u1ea5n c\u00f4ng. Ch\u00fa \u00fd, h\u1ed9 thu\u1eabn mi\u1ec5n th\u01b0\u01a1ng kh\u00f4ng th\u1ec3 l\u00e0m m\u1ea5t \u0111i c\u00e1c tr\u1ea1ng th\u00e1i b\u1ea5t l\u1ee3i kh\u00e1c ngo\u00e0i s\u00e1t th\u01b0\u01a1ng"};
        // headers is indexed by info row position, adjusted by 3 in showInfo on the tabbed screen.
        // Entries 7 and 14 are bare placeholders for the VIP and title texts.
        headers = new String[]{"Ti\u1ec1n hi\u1ec7n t\u1ea1i /cFFFF00%U/p\n V\u00e0ng c\u00f3 th\u1ec3 tri tr\u1ea3 ph\u00ed d\u1ecbch v\u1ee5 t\u0103ng th\u00eam, c\u00f3 th\u1ec3 thay th\u1ebf Kim Di\u1ec7p \u0111\u1ec3 chi tr\u1ea3. V\u00e0ng c\u00f3 \u0111\u01b0\u1ee3c khi n\u1ea1p th\u1ebb.",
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
                "Khi tra album c\u1ee7a ng\u01b0\u1eddi kh\u00e1c, c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng y\u00eau th\u1ea7m!"};
    }

    public static void clearTables() {
        // After clearing, computeCost, showDetail and showInfo have no tables, so initTables must
        // run again before any of them is used.
        baseValues = null;
        descriptions = null;
        headers = null;
    }

}

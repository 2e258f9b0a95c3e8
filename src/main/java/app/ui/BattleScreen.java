/*
 * Runs the turn-input screen of a battle: it builds the action menus, records the command chosen
 * for each controlled unit as a small byte packet, and paints the target marker, HP bars and
 * status icons. Input comes in through handleKeyPressed, onTurnEnd, handleSoftKey and the
 * MenuScreen callback onScreenResult. These go through prepareTurn, handleCommand and openMenu to
 * choose a phase, and an AchievementMenu then picks the target. Then showResults, applyAction,
 * buildPacket and storeUnitData record the command, and finishTurn passes control back to the
 * session or match object. Two parallel selection states (phase, skill, item, unit) are kept, and
 * session flag 32, read by isAutoBattle, decides which one is live.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen implements Handler {

    BattleView session;
    BitFlags unitState;
    /**
     * Packets recorded this turn, in the order storeUnitData received them; isReady compares its
     * size with 1 or 2, and collectTurns empties it only when the match mode is not 0.
     */
    Vector cachedData = new Vector();
    /**
     * Icon drawn 50 pixels above the current target; setAutoMode switches it to frame 0 when
     * autoMode is true and frame 3 otherwise.
     */
    private Icon effectTimer;
    Icon hintTimer;
    /**
     * Primary controlled unit, taken from AccountManager.player as the last step of the
     * constructor; getActiveUnit returns it only while flag 32 is clear.
     */
    private Player2 activeUnit;
    /**
     * Second controlled unit; getActiveUnit, getSkill and getItem switch to it and the alt* fields
     * while flag 32 is set.
     */
    Player2 secondUnit;

    /**
     * Phase codes used here are -1 (none), 1, 2, 3 and 5; phase serves while flag 32 is clear,
     * altPhase while it is set.
     */
    private byte phase = -1;
    private byte altPhase = -1;
    /**
     * Guards prepareTurn so its setup runs once; finishTurn and collectTurns clear it, so repeated
     * key presses in between do nothing extra.
     */
    private boolean busy = false;
    MenuScreen menuScreen;
    /**
     * Second menu (type 101), created by the constructor only when the main menu's root group has
     * index 13; while it exists, prepareTurn opens it instead of going straight to a phase.
     */
    private MenuScreen itemScreen;
    /**
     * Non-null while a target is being chosen; paint, touch hover and key input are routed to it,
     * and reset clears it.
     */
    AchievementMenu actionHandler;
    private SkillInfo chosenSkill;
    private SkillInfo altSkill;
    private GameItem chosenItem;
    private GameItem altItem;


    /**
     * Slot number written into attack, skill and item packets and used by paint to place the
     * marker and name.
     */
    byte targetIndex;
    boolean autoMode = true;

    /**
     * Clones the row template, fills its kind-22 and kind-23 number fields and kind-24 label, and
     * appends it to the list while also pushing elementId onto ids. The labelColor argument
     * becomes the row's index, and onScreenResult (type 101) later passes that index to
     * handleCommand. So, for example, the row added with 2 runs command 2 when it is confirmed.
     */
    private static void addMenuEntry(Vector ids, ScrollList list,
                                     Group template, int elementId, byte skillRank,
                                     int labelKey, int labelColor) {
        ids.addElement(new Integer(elementId));
        // The template is copied so that every row gets its own widgets and the template itself
        // stays unchanged for later rows.
        Group filledTemplate = (Group) template.copy();
        NumberField2 categoryComp =
                (NumberField2) filledTemplate.getChildByKind(22);
        if (categoryComp != null) {
            categoryComp.selectIndex(elementId);
        }
        NumberField2 numberField =
                (NumberField2) filledTemplate.getChildByKind(23);
        if (numberField != null) {
            numberField.selectIndex(skillRank);
        }
        Label resultLabel =
                (Label) filledTemplate.getChildByKind(24);
        if (resultLabel != null) {
            // Keys 148, 149 and 158 are the rows with no icon (elementId -1); their label is
            // widened to the full row and moved to x 0 with alignment 3.
            if (labelKey == 148 || labelKey == 149
                    || labelKey == 158) {
                resultLabel.setWidth(filledTemplate.getPrefWidth());
                resultLabel.setPosition(0, resultLabel.getY());
                resultLabel.alignment = 3;
            }
            resultLabel.setText(TextTable.getText(labelKey));
        }
        filledTemplate.setIndex(labelColor);
        list.addChild(filledTemplate);
    }


    /**
     * Rebuilds the type-101 action list from scratch and makes it the only screen on the menu
     * stack. Rows that flag 32 hides are the ones whose commands are 4, 7 and 6. A rush row
     * (command 940 when rushing, 934 otherwise) appears only with flag 16. With both flags 16 and
     * 32 set, the ids array becomes 0, 1, 3, 4, 6, -1. With both flags clear it becomes 0, 1, 2,
     * 3, 5, 4, 6, -1.
     */
    public final void buildTurnSequence() {
        if (itemScreen == null) {
            return;
        }
        // reset drops any pending target handler and hides the skip button before the menu is
        // shown again.
        reset();
        ScrollList itemList =
                (ScrollList) itemScreen.getChild(20);
        if (itemList == null) {
            return;
        }
        Group itemTemplate =
                (Group) itemScreen.getChild(21);
        if (itemTemplate == null) {
            return;
        }
        // Layout is reset and the preferred height zeroed before rows are added, so the list sizes
        // itself to the new entries rather than keeping the size of the previous turn's list.
        itemList.relayout();
        itemList.setPrefHeight(0);
        Vector ids = new Vector();
        addMenuEntry(ids, itemList, (Group) itemTemplate, 0,
                (byte) 0, 89, 2);
        addMenuEntry(ids, itemList, (Group) itemTemplate, 1,
                (byte) 1, 90, 3);
        if (!isAutoBattle()) {
            addMenuEntry(ids, itemList, (Group) itemTemplate, 2,
                    (byte) 2, 91, 4);
        }
        addMenuEntry(ids, itemList, (Group) itemTemplate, 3,
                (byte) 4, 93, 10);
        if (!isAutoBattle()) {
            addMenuEntry(ids, itemList, (Group) itemTemplate, 5,
                    (byte) 5, 94, 7);
        }
        addMenuEntry(ids, itemList, (Group) itemTemplate, 4,
                (byte) -1, 34, 8);
        addMenuEntry(ids, itemList, (Group) itemTemplate, 6,
                (byte) 6, 151, 9);
        if (session.hasFlag(16)) {
            if (isRushing()) {
                addMenuEntry(ids, itemList, (Group) itemTemplate,
                        -1, (byte) -1, 148, 940);
            } else {
                addMenuEntry(ids, itemList, (Group) itemTemplate,
                        -1, (byte) -1, 149, 934);
            }
        }
        if (!isAutoBattle()) {
            addMenuEntry(ids, itemList, (Group) itemTemplate,
                    -1, (byte) -1, 158, 6);
        }
        // The Vector of Integer boxes is unpacked into an int array because setIds takes primitive
        // ints; the order matches the rows added above.
        int[] idsArray = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            Integer iObj = (Integer) ids.elementAt(i);
            idsArray[i] = iObj.intValue();
        }
        itemList.setIds(idsArray);
        itemList.setArmed(true);
        itemList.setMinWidth(0);
        itemScreen.center();
        // Clearing the stack first leaves the item screen as the only open menu.
        MenuScreen.clearStack();
        MenuScreen.push(itemScreen);
        // With flag 512, a guide bubble is anchored at the horizontal center of the list's kind-2
        // row, 5 pixels below its top, and that row's bounds are highlighted for guide step 5.
        if (session != null && itemScreen != null
                && session.hasFlag(512)) {
            ScrollList attrList =
                    (ScrollList) itemScreen.getChild(20);
            if (attrList != null) {
                Widget attackBtn = attrList.getChildByKind(2);
                if (attackBtn != null) {
                    AccountManager.currentState = new TextBubble(1);
                    String msg = "Nhấn vào đâyChọn tấn công";
                    int msgX = attackBtn.getRelX()
                            + attackBtn.getWidth() / 2;
                    int msgY = attackBtn.getRelY() + 5;
                    AccountManager.currentState.show(msg, msgX, msgY, 4);
                    AccountManager.setHighlight(attackBtn.getRelX(),
                            attackBtn.getRelY(),
                            attackBtn.getWidth(),
                            attackBtn.getHeight());
                    AccountManager.startGuide((byte) 5);
                }
            }
        }
    }


    /**
     * Null packets, such as those from a failed buildPacket, are dropped without a trace.
     * Otherwise the packet is filed under the unit's slot in the match object and also appended to
     * cachedData.
     */
    private void storeUnitData(byte unitSlot, byte[] data) {
        if (data == null) {
            return;
        }
        unitState.storeData(unitSlot, data);
        cachedData.addElement(data);
    }


    /**
     * Used for modes other than 0. Returns true once the session, the match object and the primary
     * unit exist and at least one packet is cached, or at least two when flag 16 is set.
     */
    public final boolean isReady() {
        if (cachedData == null) {
            return false;
        }
        if (session == null || unitState == null) {
            return false;
        }
        if (activeUnit == null) {
            return false;
        }
        boolean twoPlayer = session.hasFlag(16);
        int requiredSize = twoPlayer ? 2 : 1;
        if (cachedData.size() < requiredSize) {
            return false;
        }
        return true;
    }


    /**
     * Returns the packet at the given cachedData position, or null when Util.isInvalidIndex
     * rejects the index.
     */
    public final byte[] getStoredData(int index) {
        if (Util.isInvalidIndex(index, cachedData)) {
            return null;
        }
        return (byte[]) cachedData.elementAt(index);
    }

    private void setPhase(byte p) {
        if (isAutoBattle()) {
            altPhase = p;
        } else {
            phase = p;
        }
    }


    protected final byte getPhase() {
        if (isAutoBattle()) {
            return altPhase;
        }
        return phase;
    }

    /**
     * Writes the flag that isAutoBattle reads, so passing true moves every later get* call to
     * secondUnit and the alt* fields. The attack, special and run buttons (children 4, 6, 7) get
     * the opposite focusable value: they are disabled while the second unit's state is active.
     */
    private void setActionsEnabled(boolean enabled) {
        session.setFlag(32, enabled);
        if (menuScreen == null) {
            return;
        }
        boolean focusable = !enabled;
        Widget atkBtn = menuScreen.getChild(4);
        if (atkBtn != null) {
            atkBtn.setFocusable(focusable);
        }
        Widget specBtn = menuScreen.getChild(6);
        if (specBtn != null) {
            specBtn.setFocusable(focusable);
        }
        Widget runBtn = menuScreen.getChild(7);
        if (runBtn != null) {
            runBtn.setFocusable(focusable);
        }
    }


    private boolean isAutoBattle() {
        return session.hasFlag(32);
    }


    private boolean isRushing() {
        if (activeUnit == null) {
            return false;
        }
        return activeUnit.hasFlag(1024);
    }

    /**
     * Moves the main menu's selection to button 2, 3 or 4 for slots 1, 2 and 3. Any other slot
     * also resets the live phase to 1 and selects button 2.
     */
    private void activateSlot(int slot) {
        if (menuScreen == null) {
            return;
        }
        int buttonId = 2;
        switch (slot) {
            case 1:
                buttonId = 2;
                break;
            case 2:
                buttonId = 3;
                break;
            case 3:
                buttonId = 4;
                break;
            default:
                setPhase((byte) 1);
                buttonId = 2;
                break;
        }
        Widget button = menuScreen.getChild(buttonId);
        if (button == null) {
            return;
        }
        ScrollList parent = button.findBeAncestor();
        if (parent != null) {
            parent.setSelected(button);
        }
    }

    /**
     * Starts target selection for a normal attack. The cursor starts on the opposite side: a unit
     * in slot 3 (below 20) starts at slot 20, and a unit in slot 25 starts at slot 0.
     */
    private void startTurn() {
        activateSlot(1);
        Player2 unit = getActiveUnit();
        if (unit == null) {
            return;
        }
        byte startIdx = (byte) (unit.slot < 20 ? 20 : 0);
        targetIndex = startIdx;
        openMenu((byte) 1);
    }


    /**
     * Copies current HP and MP into the shown values of both units so that bars drawn elsewhere
     * match the committed state, then sends command 1 to the session.
     */
    private void commitUnitStats() {
        if (activeUnit == null) {
            return;
        }
        activeUnit.shownHp = activeUnit.curHp;
        activeUnit.shownMp = activeUnit.curMp;
        if (secondUnit != null) {
            secondUnit.shownHp = secondUnit.curHp;
            secondUnit.shownMp = secondUnit.curMp;
        }
        session.sendCommand((byte) 1);
    }


    /**
     * Sets up input for a new turn. With flag 4096, the turn is resolved at once by autoStart.
     * With flag 2048, only the stats are committed and the skip button is disabled. Otherwise it
     * may record a default packet for the primary unit and switch to the second unit's state. Then
     * it opens the item screen if there is one, or restarts or resumes the phase in progress.
     */
    private void prepareTurn() {
        if (busy) {
            return;
        }
        busy = true;
        // The speed and skip-label buttons are made non-focusable for the whole input stage;
        // collectTurns turns them back on.
        setSpeedVisible(false);
        if (session.hasFlag(4096)) {
            autoStart();
            return;
        }
        if (session != null && menuScreen != null
                && session.hasFlag(512)) {
            Widget attackBtn = menuScreen.getChild(2);
            if (attackBtn != null) {
                AccountManager.currentState = new TextBubble(1);
                String msg = "Nhấn vào đâyChọn tấn công";
                int msgX = attackBtn.getRelX()
                        + attackBtn.getWidth() / 2;
                int msgY = attackBtn.getRelY() + 5;
                AccountManager.currentState.show(msg, msgX, msgY, 4);
                AccountManager.setHighlight(attackBtn.getRelX(),
                        attackBtn.getRelY(),
                        attackBtn.getWidth(),
                        attackBtn.getHeight());
                AccountManager.startGuide((byte) 5);
            }
        }
        commitUnitStats();
        if (session != null && session.hasFlag(2048)) {
            setSkipVisible(false);
            return;
        }
        // When BitFlags.isEmpty is false for the primary unit but true for the second, the primary
        // unit gets a code-0 packet unless it already has a record, and input moves to the second
        // unit's state.
        if (!BitFlags.isEmpty(activeUnit)
                && BitFlags.isEmpty(secondUnit)) {
            if (activeUnit != null) {
                if (unitState.findByIndex(activeUnit.slot) == null) {
                    storeUnitData(activeUnit.slot,
                            buildPacket((byte) 0, (short) -1));
                }
            }
            setActionsEnabled(true);
        }
        if (itemScreen != null) {
            buildTurnSequence();
            return;
        }
        // With no phase yet (-1) or with the item phase 3, input restarts at the attack phase. Any
        // other phase re-selects its button and builds a new target handler, and with autoMode off
        // the attack flow is started as well.
        if (getPhase() == -1) {
            startTurn();
            return;
        }
        byte curPhase = getPhase();
        if (curPhase == 3) {
            startTurn();
            return;
        }
        activateSlot(curPhase);
        actionHandler = createActionHandler();
        if (!autoMode) {
            startTurn();
        }
    }

    /**
     * Returns secondUnit while flag 32 is set and activeUnit otherwise; getSkill and getItem pick
     * their field the same way.
     */
    protected final Player2 getActiveUnit() {
        if (isAutoBattle()) {
            return secondUnit;
        }
        return activeUnit;
    }

    private SkillInfo getSkill() {
        if (isAutoBattle()) {
            return altSkill;
        }
        return chosenSkill;
    }

    private GameItem getItem() {
        if (isAutoBattle()) {
            return altItem;
        }
        return chosenItem;
    }


    /**
     * Stores the flag and switches the marker icon's frame to match; while effectTimer is null,
     * only the flag changes.
     */
    public final void setAutoMode(boolean auto) {
        autoMode = auto;
        if (effectTimer == null) {
            return;
        }
        if (auto) {
            effectTimer.setFrame(0, -1);
        } else {
            effectTimer.setFrame(3, -1);
        }
    }


    /**
     * The order of steps matters: unitState is needed by the later calls, effectTimer must be
     * loaded before setAutoMode can set its frame, and the type-101 screen is made a child of the
     * main menu only after the main menu exists.
     */
    public BattleScreen(BattleView bs) {
        session = bs;
        unitState = session.getMatch();
        effectTimer = Icon.loadIcon(1209);
        setAutoMode(true);
        hintTimer = Icon.loadIcon(1212);
        menuScreen = MenuScreen.createScreen(100);
        if (menuScreen != null) {
            menuScreen.setController(this);
            menuScreen.center();
        }
        PopupManager.loadLayout(menuScreen, false);
        if (menuScreen != null) {
            Group rootGroup = menuScreen.getRoot();
            // A root group with index 13 sets session flag 128; paint and setEndVisible read that
            // flag to choose the header position and whether the back button is toggled.
            if (rootGroup != null && rootGroup.getIndex() == 13) {
                session.setFlag(128, true);
                itemScreen = MenuScreen.createScreen(101);
                if (itemScreen != null) {
                    itemScreen.setController(this);
                    itemScreen.setParent(menuScreen);
                }
            }
        }
        // If AccountManager.busy is already set, the screen starts in automatic mode (flag 4096),
        // with the skip label shown and the settings screen opened.
        if (AccountManager.busy) {
            session.setFlag(4096, true);
            showSkipLabel();
            MenuScreen.openSettings(PathFinder.session);
        }
        activeUnit = AccountManager.player;
    }

    /**
     * Sets whether main-menu child 12 can take focus; does nothing when the menu or the child is
     * missing.
     */
    private final void setSkipVisible(boolean visible) {
        if (menuScreen == null) {
            return;
        }
        Widget skipBtn = menuScreen.getChild(12);
        if (skipBtn == null) {
            return;
        }
        skipBtn.setFocusable(visible);
    }

    /**
     * Child 932 follows the argument. Child 11319 is disabled under flag 2048 and otherwise
     * follows AccountManager.busy, whatever the argument is.
     */
    private final void setSpeedVisible(boolean visible) {
        if (menuScreen == null) {
            return;
        }
        Widget toggleBtn = menuScreen.getChild(932);
        if (toggleBtn != null) {
            toggleBtn.setFocusable(visible);
        }
        Widget speedBtn = menuScreen.getChild(11319);
        if (speedBtn != null) {
            if (session.hasFlag(2048)) {
                speedBtn.setFocusable(false);
            } else {
                speedBtn.setFocusable(AccountManager.busy);
            }
        }
    }

    /**
     * Relabels child 932 only when it is a Label, then applies the same rule to the speed button
     * as setSpeedVisible does.
     */
    private final void showSkipLabel() {
        if (menuScreen == null) {
            return;
        }
        Widget labelWidget = menuScreen.getChild(932);
        if (labelWidget == null) {
            return;
        }
        if (!(labelWidget instanceof Label)) {
            return;
        }
        Label label = (Label) labelWidget;
        label.setText(" Bỏ qua ");
        Widget speedBtn = menuScreen.getChild(11319);
        if (speedBtn != null) {
            if (session.hasFlag(2048)) {
                speedBtn.setFocusable(false);
            } else {
                speedBtn.setFocusable(AccountManager.busy);
            }
        }
    }

    /**
     * Child 959 always follows the argument; the back button (child 10) also follows it, but only
     * under flag 128.
     */
    protected final void setEndVisible(boolean visible) {
        if (menuScreen == null) {
            return;
        }
        Widget endBtn = menuScreen.getChild(959);
        if (endBtn != null) {
            endBtn.setFocusable(visible);
        }
        if (session.hasFlag(128)) {
            Widget backBtn = menuScreen.getChild(10);
            if (backBtn != null) {
                backBtn.setFocusable(visible);
            }
        }
    }

    /**
     * Without flag 16 both rush buttons are disabled. With it, exactly one of them is focusable:
     * 934 when the primary unit is not rushing, 940 when it is.
     */
    protected final void refreshButtons() {
        if (session == null) {
            return;
        }
        if (activeUnit == null) {
            return;
        }
        if (menuScreen == null) {
            return;
        }
        boolean hasSecond = session.hasFlag(16);
        boolean rushing = isRushing();
        Widget rushOnBtn = menuScreen.getChild(934);
        if (rushOnBtn != null) {
            if (hasSecond) {
                rushOnBtn.setFocusable(!rushing);
            } else {
                rushOnBtn.setFocusable(false);
            }
        }
        Widget rushOffBtn = menuScreen.getChild(940);
        if (rushOffBtn != null) {
            if (hasSecond) {
                rushOffBtn.setFocusable(rushing);
            } else {
                rushOffBtn.setFocusable(false);
            }
        }
    }


    /**
     * Draws nothing unless a target handler exists. Phase 5 draws every slot in the match, with
     * effects, and marks the target with its name. Other phases draw only the target and then a
     * header text for phase 1, 2 or 3. The header is at the bottom of the screen under flag 128
     * with size 33; otherwise it sits above the top bar with size 40, and the bar height defaults
     * to 60 when child 1 is missing.
     */
    public final void paint(Graphics g) {
        if (actionHandler == null) {
            return;
        }
        byte target = targetIndex;
        short tx = session.getSlotCoord(target, 0);
        short ty = session.getSlotCoord(target, 1);
        effectTimer.draw(g, tx, ty - 50);
        if (getPhase() == 5) {
            for (int i = 0; i < unitState.slotStates.length; i++) {
                int px = session.getSlotCoord(i, 0);
                int py = session.getSlotCoord(i, 1);
                drawUnit(g, i, px, py, i == target, true);
            }
            return;
        }
        drawUnit(g, target, tx, ty, true, false);
        int strBgColor = 0x2b1906;
        int strColor = 0xfca103;
        int fontSize = 33;
        int strX;
        int strY;
        if (session.hasFlag(128)) {
            strX = MainCanvas.centerX;
            strY = MainCanvas.screenHeight;
        } else {
            int barHeight = 60;
            Widget topBar = menuScreen.getChild(1);
            if (topBar != null) {
                barHeight = topBar.getHeight();
            }
            strX = MainCanvas.centerX;
            strY = MainCanvas.screenHeight - barHeight;
            fontSize = 40;
        }
        String desc = "";
        switch (getPhase()) {
            case 1:
                desc = "Công thường";
                Painter.drawHeader(g, strBgColor, strColor,
                        desc, strX, strY, fontSize);
                break;
            case 2:
                SkillInfo skillDesc = getSkill();
                String sn = "";
                if (skillDesc != null) {
                    sn = skillDesc.name;
                }
                // The skill name, empty when no skill is chosen, is put into the %U placeholder of
                // the format string.
                sn = GameUtil.fillPlaceholder("Kĩ năng-%U", sn);
                Painter.drawHeader(g, strBgColor, strColor,
                        sn, strX, strY, fontSize);
                break;
            case 3:
                GameItem itemDesc = getItem();
                String in = "";
                if (itemDesc != null) {
                    in = itemDesc.name;
                }
                in = GameUtil.fillPlaceholder("Vật phẩm-%U", in);
                Painter.drawHeader(g, strBgColor, strColor,
                        in, strX, strY, fontSize);
                break;
            default:
                break;
        }
    }

    /**
     * Skips units that are missing or have effect 1. For a living unit it draws a 30x7 frame
     * starting 15 pixels left and 3 pixels above the slot point, a 28x5 inner box, and a 26x3
     * track filled in proportion to HP. The name is drawn below the bar only for the target.
     */
    private final void drawUnit(Graphics g, int slotIdx, int px,
                                int py, boolean isTarget, boolean showEffects) {
        Player2 ps = unitState.getUnit(slotIdx);
        if (ps == null) {
            return;
        }
        if (ps.hasEffect((byte) 1)) {
            return;
        }
        int barX = px - 15;
        int barY = py - 3;
        if (ps.curHp > 0) {
            // Stat 29 is the bar's maximum; curHp * 26 / maxHp gives the fill width, for example
            // 100 of 200 HP fills 13 pixels.
            int maxHp = ps.getStat(29);
            int curHp = ps.curHp;
            int border = 0xffd329;
            int bg = 0xf2e0e5;
            int full = 0x3e012e;
            int bx = barX;
            int by = barY;
            Graphics g1 = g;
            g1.setColor(bg);
            g1.fillRect(bx, by, 30, 7);
            bx += 1;
            by += 1;
            g1.setColor(full);
            g1.fillRect(bx, by, 28, 5);
            bx += 1;
            by += 1;
            int filledW = curHp * 26 / maxHp;
            // Integer division can round a small remainder down to nothing, for example 5 * 26 /
            // 200 = 0, so any living unit keeps at least 1 filled pixel.
            if (curHp > 0 && filledW == 0) {
                filledW = 1;
            }
            g1.setColor(0x91424f);
            g1.fillRect(bx, by, 26, 3);
            g1.setColor(border);
            g1.fillRect(bx, by, filledW, 3);
            if (showEffects) {
                FrameSet effSheet = session.tileSet;
                // Without a tile set the method returns here, which also skips the target's name
                // label.
                if (effSheet == null) {
                    return;
                }
                int lineHeight1 = effSheet.getSecondValue(0);
                // Effects of target type 25 go on the upper row, the rest on the lower row
                int lxl = barX;
                int lyl = barY - lineHeight1 - 1;
                int lxr = barX;
                int lyr = barY;
                // Effect ids 1 to 30 are checked in order, skipping 25 and 26; each icon drawn
                // moves the x cursor of its row right by that frame's width.
                for (int i = 1; i <= 30; i++) {
                    if (i != 25 && i != 26) {
                        if (ps.hasEffect(GameTables.toBitFlag(i))) {
                            int effFrame = BattleView.getCellKind(i);
                            if (GameTables.getTargetType(i) == 25) {
                                effSheet.draw(g, effFrame,
                                        lxl, lyl, 0, Graphics.BOTTOM | Graphics.HCENTER);
                                int fw = effSheet.getWidth(effFrame);
                                lxl += fw;
                            } else {
                                effSheet.draw(g, effFrame,
                                        lxr, lyr, 0, Graphics.BOTTOM | Graphics.HCENTER);
                                int fw = effSheet.getWidth(effFrame);
                                lxr += fw;
                            }
                        }
                    }
                }
            }
        }
        if (isTarget) {
            String name = ps.getName();
            Painter.drawText(g, 0x7670,
                    0xd1ebd6, name, px, barY + 5,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Reads the last pointer-up position; -1 on either axis means there was no touch. A hit on the
     * main menu focuses that widget. Only when the menu does not take the touch is it passed to
     * the target handler as a hover.
     */
    private void updateTouchTarget() {
        int tx = MainCanvas.pointerX(MainCanvas.pointerUpPos);
        int ty = MainCanvas.pointerY(MainCanvas.pointerUpPos);
        if (tx == -1 || ty == -1) {
            return;
        }
        boolean menuHandled = false;
        // The single-pass do/while lets each missing piece break out to the fallback without
        // nested ifs.
        do {
            if (menuScreen == null) {
                break;
            }
            Group screenRoot = menuScreen.getRoot();
            if (screenRoot == null) {
                break;
            }
            Widget hit = screenRoot.findClickTarget(tx, ty);
            if (hit == null) {
                break;
            }
            menuScreen.setFocusedWidget(hit);
            menuScreen.setState(0);
            menuHandled = true;
        } while (false);
        if (!menuHandled && actionHandler != null) {
            actionHandler.onTouchHover(tx, ty);
        }
    }

    /**
     * Key -7 runs command 932 and 53 runs 11319; -6 or 42 and 35 open the status view and the
     * character menu.
     */
    public final void handleSoftKey(int key) {
        updateTouchTarget();
        switch (key) {
            case -7:
                handleCommand(932);
                break;
            case -6:
            case 42:
                showStatus();
                break;
            case 35:
                showCharacterMenu();
                break;
            case 53:
                handleCommand(11319);
                break;
            default:
                break;
        }
    }

    /**
     * Each press first runs prepareTurn, which the busy flag limits to once per turn. While a
     * target handler exists, non-zero keys go to it alone; otherwise key 53 is ignored, and other
     * keys go through handleKeyReleased and then showResults.
     */
    public final void handleKeyPressed(int key) {
        prepareTurn();
        if (actionHandler != null && key != 0) {
            actionHandler.onKey(key);
            return;
        }
        if (key == 53) {
            return;
        }
        handleKeyReleased(key);
        showResults();
    }


    public final void handleKeyReleased(int key) {
        updateTouchTarget();
        switch (key) {
            case -6:
            case 42:
                showStatus();
                return;
            case 35:
                showCharacterMenu();
                return;
            default:
                return;
        }
    }

    /**
     * Automatic turn. It does nothing without flag 1, when the match reports full, or in mode 0
     * while BitFlags.isEmpty is false for the primary unit. The primary unit, if it has no record
     * yet, gets a code-0 packet, a usable skill, or an attack on a default slot; the second unit
     * under flag 16 gets a skill or code 0. Then stats are committed and the turn is closed.
     */
    private final void autoStart() {
        if (!session.hasFlag(1)) {
            return;
        }
        if (unitState.isFull()) {
            return;
        }
        if (unitState.getMode() == 0 && !BitFlags.isEmpty(activeUnit)) {
            return;
        }
        if (unitState.findByIndex(activeUnit.slot) == null) {
            if (!BitFlags.isEmpty(activeUnit)) {
                storeUnitData(activeUnit.slot, buildPacket((byte) 0, (short) -1));
            } else if (!tryUseSkill(activeUnit)) {
                int defaultSlot;
                if (unitState != null) {
                    int from = 0;
                    int to = unitState.getSlotCount();
                    // A unit on the left side searches slots 20 to 33, any other unit searches 0
                    // up to the slot count; the first slot for which BitFlags.isEmpty is true
                    // becomes the target, and the search start is used if none is found.
                    if (BitFlags.isLeftSide(activeUnit.slot)) {
                        from = 20;
                        to = 34;
                    }
                    defaultSlot = from;
                    for (int i = from; i < to; i++) {
                        if (BitFlags.isEmpty(unitState.getUnit(i))) {
                            defaultSlot = i;
                            break;
                        }
                    }
                } else {
                    defaultSlot = 0;
                }
                targetIndex = (byte) defaultSlot;
                storeUnitData(activeUnit.slot, buildPacket((byte) 1, (short) -1));
            }
        }
        if (session.hasFlag(16) && secondUnit != null
                && unitState.findByIndex(secondUnit.slot) == null) {
            if (!tryUseSkill(secondUnit)) {
                storeUnitData(secondUnit.slot, buildPacket((byte) 0, (short) -1));
            }
        }
        commitUnitStats();
        finishTurn();
    }


    /**
     * Records a skill command for the unit's current skill slot when the skill exists and
     * SkillInfo.canUse allows it. The target comes from the match's pickSlot and is written into
     * the packet. targetIndex is restored afterwards so the player's own cursor does not move.
     * Returns false, recording nothing, otherwise.
     */
    private final boolean tryUseSkill(Player2 target) {
        if (target == null) {
            return false;
        }
        SkillInfo skill = target.getSkillAt(target.skillSlot);
        if (skill == null) {
            return false;
        }
        if (!SkillInfo.canUse(target, skill, null)) {
            return false;
        }
        byte saveTarget = targetIndex;
        targetIndex = (byte) unitState.pickSlot(target, skill.rank, true);
        storeUnitData(target.slot,
                buildPacket((byte) 2, (short) skill.typeId));
        targetIndex = saveTarget;
        return true;
    }

    /**
     * In mode 0, once the countdown has run out, each unit still without a record gets a code-0
     * packet and the turn closes. In other modes the turn is committed and the match activated
     * when BitFlags.isEmpty is false for the primary unit, unless a non-rushing second unit is
     * still empty. Otherwise the key is handled like normal input.
     */
    public final void onTurnEnd(int keyCode) {
        if (unitState.getMode() == 0) {
            if (GameUtil.timeLeft(unitState.countdownMs) <= 0) {
                if (unitState.findByIndex(activeUnit.slot) == null) {
                    storeUnitData(activeUnit.slot,
                            buildPacket((byte) 0, (short) -1));
                }
                if (session.hasFlag(16) && secondUnit != null) {
                    if (unitState.findByIndex(secondUnit.slot) == null) {
                        storeUnitData(secondUnit.slot,
                                buildPacket((byte) 0, (short) -1));
                    }
                }
                commitUnitStats();
                finishTurn();
                return;
            }
        } else {
            boolean hasActiveUnit = !BitFlags.isEmpty(activeUnit);
            boolean hasSecondNoCommand = (secondUnit != null
                    && !isRushing()
                    && BitFlags.isEmpty(secondUnit));
            if (hasActiveUnit && !hasSecondNoCommand) {
                commitUnitStats();
                unitState.setActive(true);
                return;
            }
        }
        prepareTurn();
        updateTouchTarget();
        if (actionHandler != null) {
            actionHandler.onKey(keyCode);
        } else {
            switch (keyCode) {
                case -6:
                    buildTurnSequence();
                    break;
                case 35:
                    showCharacterMenu();
                    break;
                default:
                    break;
            }
        }
        showResults();
    }


    /**
     * Advances both icon animations on every call. When the target handler reports a new
     * selection, phase 5 shows an info dialog for the first selected slot and clears the dirty
     * mark. Any other phase turns the selection into a command through applyAction.
     */
    private final void showResults() {
        if (effectTimer != null) {
            effectTimer.update();
        }
        if (hintTimer != null) {
            hintTimer.update();
        }
        if (actionHandler == null) {
            return;
        }
        boolean dirty = actionHandler.isDirty();
        if (!dirty) {
            return;
        }
        byte[] selected = actionHandler.getSelection();
        if (getPhase() == 5) {
            if (selected != null && selected.length > 0) {
                byte slot = selected[0];
                Player2 ps = unitState.getUnit(slot);
                if (ps != null) {
                    // The dialog text holds the name with its title in format 177, HP as stat 2 of
                    // stat 29, MP as stat 3 of stat 30, the blockRate value, and the two status
                    // lists built by buildStatusText.
                    StringBuffer infoBuf = new StringBuffer();
                    infoBuf.append(ps.getName()
                            + "(" + GameUtil.fillPlaceholder(
                            TextTable.getText(177),
                            ps.getTitle() + "") + ")" + "\n");
                    infoBuf.append("HP: "
                            + ps.getStat(2) + "/"
                            + ps.getStat(29) + "  ");
                    infoBuf.append("MP: "
                            + ps.getStat(3) + "/"
                            + ps.getStat(30) + "\n");
                    infoBuf.append("Hộ thuẫn miễn thương:"
                            + ps.blockRate + "\n");
                    String statusStr = buildStatusText(ps);
                    infoBuf.append(statusStr);
                    MenuScreen.showInfo("Thông tin nhân vật ",
                            infoBuf.toString(), 6, (byte) 0, false);
                }
            }
            actionHandler.setDirty(false);
            return;
        }
        byte action = getPhase();
        applyAction(action);
    }

    /**
     * Sets the live phase, clears any previous handler, and opens what that phase needs: a target
     * handler for 1 and 5, a skill chooser for 2, or the item list for 3. Phase 2 with no skills
     * from collectSkills only shows message 41.
     */
    private void openMenu(byte action) {
        setPhase(action);
        reset();
        switch (getPhase()) {
            case 1:
                actionHandler = createActionHandler();
                // Under flag 1024 the flag is cleared and a guide bubble is placed over the first
                // of slots 0 to 33 whose unit has a command target with command type 2; the method
                // returns after the first match. For example, a slot point x of 100 with a side
                // step of 20 gives a box width of 50 that starts at x 75.
                if (actionHandler != null && session != null
                        && session.hasFlag(1024)) {
                    session.setFlag(1024, false);
                    for (int i = 0; i < 34; i++) {
                        Player2 ps = unitState.getUnit(i);
                        if (ps == null) {
                            continue;
                        }
                        if (ps.commandTarget != null
                                && ps.getCommandType() == 2) {
                            String msg = "Nhấn vào đâyTấn công mục tiêu";
                            short msgX = session.getSlotCoord(i, 0);
                            short msgY = session.getSlotCoord(i, 1);
                            int bubbleW;
                            int bubbleH;
                            if (BitFlags.isLeftSide(i)) {
                                bubbleW = 30 + session.getSideSteps((byte) 2);
                                bubbleH = session.getSideSteps((byte) 0);
                            } else {
                                bubbleW = 30 + session.getSideSteps((byte) 3);
                                bubbleH = session.getSideSteps((byte) 1);
                            }
                            int bubbleX = msgX - bubbleW / 2;
                            int bubbleY = msgY - bubbleH;
                            AccountManager.currentState = new TextBubble(1);
                            AccountManager.currentState.show(msg, msgX, bubbleY, 4);
                            AccountManager.setHighlight(bubbleX,
                                    bubbleY, bubbleW, bubbleH);
                            AccountManager.startGuide((byte) 6);
                            return;
                        }
                    }
                }
                break;
            case 2:
                Player2 ps = getActiveUnit();
                if (ps == null) {
                    return;
                }
                Vector skills = Player2.collectSkills(ps.skills,
                        (byte) 3);
                if (skills == null || skills.size() == 0) {
                    MenuScreen.showMessage(TextTable.getText(15),
                            TextTable.getText(41), false);
                    break;
                }
                String title = null;
                String[] names = new String[skills.size()];
                int[] ids = new int[skills.size()];
                for (int i = 0; i < skills.size(); i++) {
                    SkillInfo skill = (SkillInfo) skills.elementAt(i);
                    if (skill == null) {
                        continue;
                    }
                    // Each row shows the name and the level in format 177; when canUse refuses,
                    // the reason it wrote to the buffer is added in brackets.
                    names[i] = skill.name + "("
                            + GameUtil.fillPlaceholder(TextTable.getText(177),
                            skill.level + "") + ")";
                    StringBuffer errBuf = new StringBuffer();
                    boolean canUseSk = SkillInfo.canUse(ps, skill, errBuf);
                    if (!canUseSk) {
                        names[i] = names[i] + "(" + errBuf.toString() + ")";
                    }
                    // Row ids follow the row position 0, 1, 2, 3; the fifth row gets 5 and every
                    // later row gets -1.
                    switch (i) {
                        case 0:
                            ids[i] = 0;
                            break;
                        case 1:
                            ids[i] = 1;
                            break;
                        case 2:
                            ids[i] = 2;
                            break;
                        case 3:
                            ids[i] = 3;
                            break;
                        case 4:
                            ids[i] = 5;
                            break;
                        default:
                            ids[i] = -1;
                            break;
                    }
                    // The dialog title is the description of the first non-null skill in the list.
                    if (title == null) {
                        title = skill.describe(false);
                    }
                }
                MenuScreen skSel = MenuScreen.openChoiceScreen(title, names, skills,
                        ids, this, (byte) -1, null);
                if (skSel != null) {
                    // The chooser is created hidden and made a child of the main menu.
                    skSel.setVisible(false);
                    skSel.setParent(menuScreen);
                }
                setSkipVisible(true);
                break;
            case 3:
                openItemList();
                break;
            case 5:
                actionHandler = createActionHandler();
                break;
            default:
                break;
        }
    }

    /**
     * Packet layout: a code byte, then for code 1 the target byte (2 bytes in all), for code 2 the
     * target and a short skill type (4 bytes), and for code 3 the target and the item's category
     * byte (3 bytes); any other code is just 1 byte. Any exception, such as one caused by no skill
     * or item being chosen, makes it return null, and storeUnitData then ignores the packet.
     */
    private byte[] buildPacket(byte code, short extra) {
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(dat);
        try {
            dos.writeByte(code);
            switch (code) {
                case 1:
                    dos.writeByte(targetIndex);
                    break;
                case 2:
                    dos.writeByte(targetIndex);
                    // A positive extra, as passed by tryUseSkill, is the skill type to use; -1 or
                    // 0 falls back to the live chosen skill.
                    if (extra > 0) {
                        dos.writeShort(extra);
                    } else {
                        dos.writeShort(getSkill().typeId);
                    }
                    break;
                case 3:
                    dos.writeByte(targetIndex);
                    dos.writeByte(getItem().category);
                    break;
                default:
                    break;
            }
            return dat.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeQuietly(dat);
            Util.closeQuietly(dos);
        }
    }


    /**
     * Splits the match's action list into groups of consecutive actions. Types 31 and 32 start a
     * new group when their offsetX category is not in the same group as the previous action's
     * category, per isSameGroup. Type 33 starts one when its progress has bit 16 or bit 512. For
     * example, the types 31(a), 33, 31(a), 32(b) in different groups give [31, 33, 31] and [32].
     * It then clears the input state and returns null if anything throws.
     */
    public final Vector collectTurns() {
        try {
            Vector groups = new Vector();
            if (unitState.actions == null) {
                return groups;
            }
            Vector curGroup = null;
            byte lastCat = 0;
            byte curCat = 0;
            for (int i = 0; i < unitState.actions.size(); i++) {
                ActionCommand act = (ActionCommand) unitState.actions.elementAt(i);
                if (act == null) {
                    continue;
                }
                lastCat = curCat;
                curCat = act.offsetX;
                int targetFlag = act.progress;
                switch (act.type) {
                    case 31:
                    case 32:
                        if (!BitFlags.isSameGroup((byte) lastCat, (byte) curCat)) {
                            curGroup = new Vector();
                            groups.addElement(curGroup);
                        }
                        break;
                    case 33:
                        if (BitFlags.hasBit(targetFlag, 16)
                                || BitFlags.hasBit(targetFlag, 512)) {
                            curGroup = new Vector();
                            groups.addElement(curGroup);
                        }
                        break;
                    default:
                        break;
                }
                // An action that comes before any group-starting action opens the first group, so
                // no action is dropped.
                if (curGroup == null) {
                    curGroup = new Vector();
                    groups.addElement(curGroup);
                }
                curGroup.addElement(act);
            }
            // After the grouping the turn is over: menus close, busy is cleared so prepareTurn can
            // run again, input returns to the primary unit, and the speed button comes back.
            reset();
            MenuScreen.clearStack();
            busy = false;
            setActionsEnabled(false);
            if (unitState.getMode() != 0) {
                cachedData.removeAllElements();
            }
            setSpeedVisible(true);
            return groups;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Turns the chosen phase into a packet for the live unit: phases 1, 2 and 3 become codes 1, 2
     * and 3, and 6 becomes code 4. After the packet is stored, a second unit (when flag 32 is
     * clear) either gets its own input turn through setActionsEnabled(true) or is filled in
     * automatically, and then the turn is closed.
     */
    private void applyAction(byte action) {
        Player2 ps = getActiveUnit();
        if (ps == null) {
            return;
        }
        byte[] packet = null;
        switch (action) {
            case 1:
                packet = buildPacket((byte) 1, (short) -1);
                break;
            case 2:
                packet = buildPacket((byte) 2, (short) -1);
                break;
            case 3:
                packet = buildPacket((byte) 3, (short) -1);
                if (packet != null && action == 3) {
                    Player2 owner = activeUnit;
                    Inventory bag;
                    // In modes other than 0, a successful item packet also calls addCount on the
                    // primary unit's inventory with the chosen item's category and 1.
                    if (owner != null && unitState.getMode() != 0
                            && (bag = owner.inventory) != null) {
                        GameItem itemToRemove = getItem();
                        if (itemToRemove != null) {
                            bag.addCount(itemToRemove.category, 1);
                        }
                    }
                }
                break;
            case 6:
                packet = buildPacket((byte) 4, (short) -1);
                break;
            default:
                break;
        }
        storeUnitData(ps.slot, packet);
        if (!isAutoBattle() && secondUnit != null) {
            // Run (action 6), rushing, or a second unit for which BitFlags.isEmpty is false means
            // the second unit does not choose by hand: it gets a skill if tryUseSkill succeeds, or
            // code 0.
            if (action != 6 && !isRushing()
                    && BitFlags.isEmpty(secondUnit)) {
                setActionsEnabled(true);
            } else {
                if (!tryUseSkill(secondUnit)) {
                    storeUnitData(secondUnit.slot,
                            buildPacket((byte) 0, (short) -1));
                }
            }
        }
        finishTurn();
    }


    /**
     * Checks whether every unit that needs a command has one, and if so hands the turn over. In
     * mode 0 the match is reset and session.prepareTurn runs; other modes only activate the match.
     * Both unit slots are then marked. Menus close and busy is cleared even when the turn is not
     * yet ready.
     */
    private final void finishTurn() {
        reset();
        boolean ready;
        // In mode 0, readiness is read from the match records: the primary slot needs one and,
        // under flag 16, the second slot too. A missing session, match object or primary unit
        // counts as ready.
        if (unitState.getMode() == 0) {
            if (session == null || unitState == null) {
                ready = true;
            } else if (activeUnit == null) {
                ready = true;
            } else {
                boolean hasSecond = session.hasFlag(16);
                boolean readyOk = true;
                if (unitState.findByIndex(activeUnit.slot) == null) {
                    readyOk = false;
                } else if (hasSecond) {
                    if (secondUnit == null) {
                        readyOk = false;
                    } else if (unitState.findByIndex(secondUnit.slot) == null) {
                        readyOk = false;
                    }
                }
                ready = readyOk;
            }
        } else {
            ready = isReady();
        }
        if (ready) {
            setActionsEnabled(false);
            switch (unitState.getMode()) {
                case 0:
                    unitState.reset();
                    session.prepareTurn();
                    break;
                default:
                    unitState.setActive(true);
                    break;
            }
            if (activeUnit != null) {
                unitState.markSlot(activeUnit.slot);
            }
            if (secondUnit != null) {
                unitState.markSlot(secondUnit.slot);
            }
        }
        MenuScreen.clearStack();
        busy = false;
    }


    /**
     * Lists the primary unit's inventory items for group 2; an empty or missing list shows a
     * message instead. Row ids follow the same 0, 1, 2, 3, then 5, then -1 scheme as the skill
     * list, and the title describes the first item.
     */
    private void openItemList() {
        Player2 pd = activeUnit;
        if (pd == null) {
            return;
        }
        if (pd.inventory == null) {
            return;
        }
        Vector items = pd.inventory.getItems(2);
        if (items == null || items.size() == 0) {
            MenuScreen.showMessage(
                    "Không có vật phẩm có thể dùng",
                    "Không có vật phẩm có thể dùng trong chiến đấu!",
                    false);
            return;
        }
        String[] strs = AccountManager.buildItemNames(items, false);
        int[] ids = new int[items.size()];

        for (int i = 0; i < items.size(); i++) {
            switch (i) {
                case 0:
                    ids[i] = 0;
                    break;
                case 1:
                    ids[i] = 1;
                    break;
                case 2:
                    ids[i] = 2;
                    break;
                case 3:
                    ids[i] = 3;
                    break;
                case 4:
                    ids[i] = 5;
                    break;
                default:
                    ids[i] = -1;
                    break;
            }
        }
        String title = null;
        GameItem selItem = (GameItem) items.elementAt(0);
        if (selItem != null) {
            title = selItem.describeFull(null, -1, false);
        }
        MenuScreen is = MenuScreen.openChoiceScreen(title,
                strs, items, ids, this, (byte) -1, null);
        if (is != null) {
            is.setVisible(false);
            is.setParent(menuScreen);
        }
        setSkipVisible(true);
    }

    /**
     * Builds the target handler for the live phase: rank 0 for phases 1 and 5, the skill's rank
     * with the skill as filter for phase 2, the item's range with the item as detail for phase 3.
     * Phase 2 or 3 with nothing chosen returns null. A new handler is confirmed at once, the skip
     * button is enabled, and the menu stack is cleared.
     */
    private AchievementMenu createActionHandler() {
        AchievementMenu handler = null;
        switch (getPhase()) {
            case 1:
                handler = new AchievementMenu(this, (byte) 0);
                break;
            case 2:
                SkillInfo skill = getSkill();
                if (skill == null) {
                    return null;
                }
                handler = new AchievementMenu(this, skill.rank);
                handler.filter = skill;
                break;
            case 3:
                GameItem itemC = getItem();
                if (itemC == null) {
                    return null;
                }
                handler = new AchievementMenu(this, itemC.range);
                handler.detail = itemC;
                break;
            case 5:
                handler = new AchievementMenu(this, (byte) 0);
                break;
            default:
                break;
        }
        if (handler != null) {
            handler.confirm();
            setSkipVisible(true);
            MenuScreen.clearStack();
        }
        return handler;
    }

    /**
     * Turns autoMode back on, drops the target handler (which stops paint and routes keys back to
     * the menus), and disables the skip button.
     */
    public final void reset() {
        setAutoMode(true);
        actionHandler = null;
        setSkipVisible(false);
    }


    /**
     * Runs a menu or key command and returns whether it was accepted. Under flag 2048 only 8, 9,
     * 10, 932 and 959 are allowed, and anything else also resets the screen. Without flag 2048, a
     * full match allows only 8, 9 and 933, and a missing flag 1 allows only 8, 9, 932 and 11319.
     * Accepted commands return true even when the case itself does nothing.
     */
    private final boolean handleCommand(int action) {
        if (session.hasFlag(2048)) {
            if (action != 9 && action != 8 && action != 959
                    && action != 10 && action != 932) {
                reset();
                return false;
            }
        } else {
            if (unitState.isFull() && action != 9 && action != 8
                    && action != 933) {
                return false;
            }
            if (!session.hasFlag(1) && action != 9
                    && action != 8 && action != 932
                    && action != 11319) {
                return false;
            }
        }
        switch (action) {
            case 2:
                // The first attack under flag 512 moves the guide on by swapping to flag 1024,
                // which makes openMenu place the next bubble.
                if (session.hasFlag(512)) {
                    session.setFlag(512, false);
                    session.setFlag(1024, true);
                    openMenu((byte) 1);
                    return true;
                }
                // Pressing attack again while already choosing a target in auto mode marks the
                // handler dirty, so the next showResults commits the current target.
                if (getPhase() == 1 && autoMode && actionHandler != null) {
                    actionHandler.setDirty(true);
                    return true;
                }
                openMenu((byte) 1);
                break;
            case 3:
                openMenu((byte) 2);
                break;
            case 4:
                if (isAutoBattle()) {
                    MenuScreen.showMessage(TextTable.getText(15),
                            "Trân thú không thể dùng vật phẩm!",
                            false);
                    return false;
                }
                openMenu((byte) 3);
                break;
            case 6:
                // Switches to automatic play only once; later presses leave flag 4096 unchanged.
                if (!session.hasFlag(4096)) {
                    AccountManager.busy = true;
                    session.setFlag(4096, true);
                    showSkipLabel();
                    autoStart();
                }
                break;
            case 7:
                if (isAutoBattle()) {
                    MenuScreen.showMessage(TextTable.getText(15),
                            "Trân thú không thể chủ động bỏ chạy!",
                            false);
                    return false;
                }
                // Run is recorded through applyAction as code 4, and the phase is then reset to -1
                // so the next prepareTurn starts from the attack flow.
                applyAction((byte) 6);
                setPhase((byte) -1);
                break;
            case 8:
                showStatus();
                break;
            case 9:
                showCharacterMenu();
                break;
            case 10:
                openMenu((byte) 5);
                break;
            case 12:
                buildTurnSequence();
                break;
            case 932:
                session.resetBoard();
                setSpeedVisible(false);
                break;
            case 934:
            case 940:
                if (activeUnit != null) {
                    boolean rushing = isRushing();
                    boolean setRush = !rushing;
                    // Toggles flag 1024: the flag is set, then removed again if it was set
                    // before.
                    activeUnit.addFlag(1024);
                    if (!setRush) {
                        activeUnit.removeFlag(1024);
                    }
                    refreshButtons();
                    // When the toggle leaves the unit rushing while the second unit's state is
                    // live, the second unit is filled in automatically and the turn is closed,
                    // provided the match is not full and flag 1 is set.
                    if (isAutoBattle() && isRushing() && secondUnit != null
                            && !unitState.isFull()) {
                        if (session.hasFlag(1)) {
                            if (!tryUseSkill(secondUnit)) {
                                storeUnitData(secondUnit.slot,
                                        buildPacket((byte) 0, (short) -1));
                            }
                            finishTurn();
                        }
                    }
                }
                break;
            case 959:
                session.pollResult();
                break;
            case 11319:
                // Undoes the automatic mode set by command 6 or by the constructor: the flag and
                // AccountManager.busy are cleared, the label is refreshed and the settings screen
                // opened.
                if (session.hasFlag(4096)) {
                    session.setFlag(4096, false);
                    AccountManager.busy = false;
                    showSkipLabel();
                    MenuScreen.openSettings(PathFinder.session);
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Opens the store view for group 4 when the primary unit's isActiveGroup is true, or for -1
     * otherwise; does nothing without a primary unit.
     */
    private void showStatus() {
        MapItem pd = activeUnit;
        if (pd == null) {
            return;
        }
        int groupIdx = -1;
        if (pd.isActiveGroup()) {
            groupIdx = 4;
        }
        MenuScreen.openStoreFor(groupIdx);
    }


    public final void showCharacterMenu() {
        MapItem pd = activeUnit;
        if (pd == null) {
            return;
        }
        if (pd.isActiveGroup()) {
            InputDialog.openChatForm(4, false);
        } else {
            InputDialog.openChatForm(-1, false);
        }
    }


    /**
     * Handles results from the three screens this class controls. For type 15 (the skill or item
     * chooser), results 4 and 5 show the entry's description and remember its index. Result 0 on
     * that same index chooses the entry and builds the target handler; result 0 on any other index
     * sets the screen to state 4. So an entry is only taken after its description has been shown.
     */
    public final void onScreenResult(MenuScreen ms, int result) {
        if (ms == null) {
            return;
        }
        switch (ms.getType()) {
            case 15:
                ScrollList skills = (ScrollList) ms.getChild(2);
                if (skills == null) {
                    break;
                }
                Vector curSkills = (Vector) skills.getData();
                if (curSkills == null) {
                    break;
                }
                Object cur = curSkills.elementAt(skills.index);
                if (cur == null) {
                    break;
                }
                if (result == 4 || result == 5) {
                    String des = "";
                    if (cur instanceof SkillInfo) {
                        SkillInfo s = (SkillInfo) cur;
                        skills.lastIndex = skills.index;
                        des = s.describe(false);
                    } else if (cur instanceof GameItem) {
                        GameItem item = (GameItem) cur;
                        skills.lastIndex = skills.index;
                        des = item.describeFull(null, -1, false);
                    }
                    MenuScreen.setText(ms, des);
                    break;
                }
                if (result == 0) {
                    if (cur instanceof SkillInfo) {
                        SkillInfo s = (SkillInfo) cur;
                        if (skills.index == skills.lastIndex) {
                            StringBuffer skillErr = new StringBuffer();
                            // A skill that canUse refuses shows the refusal text and keeps the
                            // chooser open; the skill is stored only when it passes.
                            boolean canUseSk = SkillInfo.canUse(getActiveUnit(), s, skillErr);
                            if (!canUseSk) {
                                String title = TextTable.getText(14);
                                MenuScreen.showMessage(title,
                                        skillErr.toString(), true);
                                break;
                            }
                            if (isAutoBattle()) {
                                altSkill = s;
                            } else {
                                chosenSkill = s;
                            }
                            actionHandler = createActionHandler();
                            ms.close();
                            break;
                        }
                        ms.setState(4);
                        break;
                    } else if (cur instanceof GameItem) {
                        GameItem item = (GameItem) cur;
                        if (skills.index == skills.lastIndex) {
                            if (isAutoBattle()) {
                                altItem = item;
                            } else {
                                chosenItem = item;
                            }
                            actionHandler = createActionHandler();
                            ms.close();
                        } else {
                            ms.setState(4);
                        }
                    }
                }
                break;
            case 100:
                if (result != 0) {
                    break;
                }
                Widget curItem = ms.getFocused();
                if (curItem == null) {
                    break;
                }
                ScrollList parent = curItem.findBeAncestor();
                if (parent != null) {
                    parent.setSelected(curItem);
                }
                int idx = curItem.getIndex();
                // Every main-menu command except 9 closes the open menus before it runs, so only
                // command 9 keeps them.
                if (idx != 9) {
                    MenuScreen.clearStack();
                }
                handleCommand(idx);
                break;
            case 101:
                if (result != 0) {
                    break;
                }
                ScrollList grpList = ms.findChild(20);
                if (grpList == null) {
                    break;
                }
                Widget selW = grpList.selected;
                if (selW == null) {
                    break;
                }
                int wIdx = selW.getIndex();
                // The row's index is the command number given as the last addMenuEntry argument;
                // for a rush row the kind-24 label is then updated to text 148 or 149 to match the
                // new rushing state.
                handleCommand(wIdx);
                if (wIdx != 934 && wIdx != 940) {
                    break;
                }
                if (!(selW instanceof ClipPanel)) {
                    break;
                }
                ClipPanel rush = (ClipPanel) selW;
                Label info = (Label) rush.getChildByKind(24);
                if (info == null) {
                    break;
                }
                boolean rushing = isRushing();
                String rushMsg = rushing
                        ? TextTable.getText(148)
                        : TextTable.getText(149);
                info.setText(rushMsg);
                break;
            default:
                break;
        }
    }


    public final void dismissScreen(MenuScreen ms) {
        ms.close();
    }


    /**
     * Collects the names of effects 1 to 30 on the unit, skipping 25 and 26, into two lists. An
     * effect goes into the second list when the unit is a GameObject or Pet with a non-zero
     * auxCount and hasAux reports that effect, and into the first list otherwise. Each non-empty
     * list gets its own heading, and the first list comes first.
     */
    private static String buildStatusText(Player2 truyenThong) {
        if (truyenThong == null) {
            return "";
        }
        String nguHanh = "";
        String ngoaiHanh = "";
        for (int i = 1; i <= 30; i++) {
            if (i == 25 || i == 26) {
                continue;
            }
            boolean hasEff = truyenThong.hasEffect(GameTables.toBitFlag(i));
            if (!hasEff) {
                continue;
            }
            int effShortName = BattleView.getCellKind(i);
            boolean charBool = false;
            if (truyenThong instanceof GameObject) {
                GameObject item = (GameObject) truyenThong;
                if (item.auxCount != 0 && item.hasAux(GameTables.toBitFlag(i))) {
                    charBool = true;
                }
            }
            if (truyenThong instanceof Pet) {
                Pet pet = (Pet) truyenThong;
                if (pet.auxCount != 0 && pet.hasAux(GameTables.toBitFlag(i))) {
                    charBool = true;
                }
            }
            if (charBool) {
                String effText = formatEffect(effShortName, i);
                ngoaiHanh = ngoaiHanh + effText + "\n";
            } else {
                String effText = formatEffect(effShortName, i);
                nguHanh = nguHanh + effText + "\n";
            }
        }
        if (!nguHanh.trim().equals("")) {
            nguHanh = "Trạng thái " + "\n" + nguHanh;
        }
        if (!ngoaiHanh.trim().equals("")) {
            ngoaiHanh = "Trạng thái bẩm sinh " + "\n" + ngoaiHanh;
        }
        return nguHanh + ngoaiHanh;
    }


    /**
     * Joins the effect's label (table 10) with its bracketed debuff name, colored green (0xff00)
     * for target type 25 and red (0xff0000) for any other type.
     */
    private static String formatEffect(int effShortName, int typeId) {
        String s = "";
        s += ColorText.formatLabel(10, effShortName);
        if (GameTables.getTargetType(typeId) == 25) {
            s += ColorText.colorText("(" + GameTables.getDebuffName(typeId)
                    + ")", 0xff00);
        } else {
            s += ColorText.colorText("(" + GameTables.getDebuffName(typeId)
                    + ")", 0xff0000);
        }
        return s;
    }
}

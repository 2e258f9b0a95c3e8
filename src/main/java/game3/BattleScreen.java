/*
 * Runs the player's side of a battle round. It shows the battle menu (window 100) and, with some
 * layouts, a separate turn list (window 101), and turns menu picks, soft keys and touches into a
 * target selection. A confirmed choice becomes a small byte packet, which is stored per slot in
 * battle.commands and queued in responses. mainState and subState keep the chosen command for the
 * player and the partner, and session flag 32 (isAuto) decides which one is being commanded. Each
 * input first goes through advance, which sets up the turn once; performAction, prepareTurn or
 * onInput then submit commands, and endTurn starts the round once every needed command is in.
 * collectTurns later groups the battle's actions for playback and reopens the menus for the next
 * turn.
 */
package game3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Registered as the handler of both windows in the constructor, so their events come back through
 * handle(Screen, int).
 */
public final class BattleScreen implements CommandHandler {

    /**
     * Filled only by storeData. canFight counts it, getEntry reads it, and collectTurns empties it
     * when the battle mode is not 0.
     */
    Vector responses; // Command packets queued for the current round
    /**
     * Command state chosen for the player. -1 means nothing chosen yet; handleMenu opens states 1
     * (plain target), 2 (skill), 3 (item) and 5 (unit view), and performAction also handles 6.
     */
    private byte mainState;
    /**
     * Same as mainState, but for the partner. setState and getState pick one of the two by isAuto.
     */
    private byte subState;
    /**
     * Set by advance so the per-turn setup runs once per turn; endTurn and collectTurns clear it.
     */
    private boolean turnPending;
    /**
     * Sprite 1209. setAuto switches its animation, and paint draws it 50 pixels above the current
     * target slot.
     */
    private Sprite bgImage;
    /**
     * Sprite 1212, drawn by renderTargetCursor under every candidate slot of the open selection.
     */
    Sprite cursorImage;
    /**
     * Read from ActionDispatcher2.player as the last step of the constructor.
     */
    private Player4 player;
    /**
     * Second unit, used only where session flag 16 is set. Every use checks it for null.
     */
    Player4 partner;
    Screen menu;
    /**
     * Window 101. It exists only when window 100's root layout has id 13, and startTurn fills it
     * with the turn list.
     */
    private Screen subMenu;
    /**
     * The open target selection. While it is non-null, keys go to it, and paint and
     * renderTargetCursor draw its overlay.
     */
    AchievementSelector action;
    /**
     * The skill chosen in the skill list: skillA for the player, skillB for the partner.
     * getActiveSkill picks one by isAuto.
     */
    private Skill skillA;
    private Skill skillB;
    /**
     * The item chosen in the item list: itemA for the player, itemB for the partner. getActiveItem
     * picks one by isAuto.
     */
    private Item3 itemA;
    private Item3 itemB;
    /**
     * Target slot that buildPacket writes into command packets 1, 2 and 3. resetTurn and
     * prepareTurn work with slots 0–19 on one side and 20–33 on the other.
     */
    byte targetIndex;
    /**
     * setAuto writes this field, and reset always sets it back to true. When it is false, advance
     * replaces a restored selection with a plain one, and command 2 no longer confirms an open
     * plain selection.
     */
    boolean autoMode = true;
    BattleView session;
    BattleState battle;

    /**
     * Adds one row to the turn list. The row comes from template.duplicate(): its kind-22 badge
     * shows iconIndex, its kind-23 badge shows stateId, and its kind-24 label shows text textId.
     * turnCost becomes the row's id, and handle later passes that id to handleCommand, so it is
     * really the command the row runs. iconIndex is also pushed onto entries, which startTurn
     * turns into the list's index map.
     */
    private static void addTurnEntry(Vector entries, GridList list, LayoutGroup template,
            int iconIndex, byte stateId, int textId, int turnCost) {
        entries.addElement(new Integer(iconIndex));

        LayoutGroup row = (LayoutGroup) template.duplicate();
        BadgeSprite icon = (BadgeSprite) row.findByKind(22);
        if (icon != null) {
            icon.selectIndex(iconIndex);
        }
        BadgeSprite state = (BadgeSprite) row.findByKind(23);
        if (state != null) {
            state.selectIndex(stateId);
        }
        TextWidget label = (TextWidget) row.findByKind(24);
        if (label != null) {
            // These three text ids are only used for rows added with iconIndex -1. Their label is
            // widened to the row's minimum width, moved to x 0 and given align 3.
            if (textId == 148 || textId == 149 || textId == 158) {
                label.setWidth(row.getMinWidth());
                label.setLocation(0, label.y());
                label.align = 3;
            }
            label.setText(TextTables.getText(textId));
        }
        row.setId(turnCost);
        list.addItem(row);
    }

    /**
     * Rebuilds window 101's list for the current unit and opens it as the only window. Rows with
     * ids 2, 3, 10, 8 and 9 always appear. Ids 4, 7 and the last row 6 appear only on the player's
     * turn, and with session flag 16 one extra row shows 940 when the skill lock is on or 934 when
     * it is off. Without window 101 nothing happens; without its widgets 20 or 21 only reset runs.
     */
    public final void startTurn() {
        if (subMenu == null) {
            return;
        } else {
            // Closes any selection still open before the list is shown, so keys stop going to it.
            reset();

            GridList turnMenu = (GridList) subMenu.findWidget(20);
            if (turnMenu == null) {
                return;
            } else {
                LayoutGroup template = (LayoutGroup) subMenu.findWidget(21);
                if (template == null) {
                    return;
                } else {
                    turnMenu.clearItems();
                    turnMenu.setMinHeight(0);

                    Vector entries = new Vector();
                    // The ids map to commands in handleCommand: 2 opens a plain selection, 3 the
                    // skills, 4 the items, 10 the unit view, 7 performAction state 6, 8 the bag, 9
                    // the chat form and 6 automatic mode.
                    addTurnEntry(entries, turnMenu, template, 0, (byte) 0, 89, 2);
                    addTurnEntry(entries, turnMenu, template, 1, (byte) 1, 90, 3);
                    if (!isAuto()) {
                        addTurnEntry(entries, turnMenu, template, 2, (byte) 2, 91, 4);
                    }

                    addTurnEntry(entries, turnMenu, template, 3, (byte) 4, 93, 10);
                    if (!isAuto()) {
                        addTurnEntry(entries, turnMenu, template, 5, (byte) 5, 94, 7);
                    }
                    addTurnEntry(entries, turnMenu, template, 4, (byte) -1, 34, 8);
                    addTurnEntry(entries, turnMenu, template, 6, (byte) 6, 151, 9);

                    if (session.hasFlag(16)) {
                        if (isSkillLocked()) {
                            addTurnEntry(entries, turnMenu, template, -1, (byte) -1, 148, 940);
                        } else {
                            addTurnEntry(entries, turnMenu, template, -1, (byte) -1, 149, 934);
                        }
                    }

                    if (!isAuto()) {
                        addTurnEntry(entries, turnMenu, template, -1, (byte) -1, 158, 6);
                    }

                    // Copies the recorded icon indices into the index map. Example: on the
                    // player's turn without flag 16 the map is [0, 1, 2, 3, 5, 4, 6, -1]; on the
                    // partner's turn it is [0, 1, 3, 4, 6].
                    int[] orderIndices = new int[entries.size()];
                    int i = 0;
                    while (true) {
                        // The loop only ends through this branch. Once every index is copied, it
                        // finishes the list setup, opens the window and returns.
                        if (i >= entries.size()) {
                            turnMenu.setIndexMap(orderIndices);
                            turnMenu.setPrimary(true);
                            turnMenu.select(0);

                            subMenu.centerRoot();
                            // closeAll runs before pushWindow, so window 101 ends up as the only
                            // open window.
                            Screen.closeAll();
                            Screen.pushWindow(subMenu);

                            // While session flag 512 is set, a hint points at the list's kind-2
                            // cell. The flag stays set until command 2 clears it in handleCommand.
                            if (session != null && subMenu != null && session.hasFlag(512)) {
                                LayoutGroup hintGroup = (GridList) subMenu.findWidget(20);
                                if (hintGroup != null) {
                                    Widget hintCell = hintGroup.findByKind(2);
                                    if (hintCell != null) {
                                        ActionDispatcher2.bagHelper = new Border(1);
                                        ActionDispatcher2.bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2y" + "Ch\u1ecdn t\u1ea5n c\u00f4ng",
                                                hintCell.getX() + hintCell.getWidth() / 2,
                                                hintCell.getY() + 5, 4);
                                        ActionDispatcher2.setHintRect(hintCell.getX(), hintCell.getY(), hintCell.getWidth(), hintCell.getHeight());
                                        ActionDispatcher2.startHint(5);
                                    }
                                }
                            }
                            return;
                        }
                        orderIndices[i] = ((Integer) entries.elementAt(i)).intValue();
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Records one unit's command. It is written into battle.commands[side] when that array exists
     * and side indexes it, and it is always appended to responses. A null packet, from a failed
     * buildPacket or from performAction with a state it does not encode, is dropped completely.
     */
    private void storeData(byte side, byte[] data) {
        if (data == null) {
            return;
        } else {

            if (battle.commands != null && data != null && side >= 0 && side < battle.commands.length) {
                battle.commands[side] = data;
            }
            responses.addElement(data);
            return;
        }
    }

    /**
     * endTurn's readiness test for battle modes other than 0. It returns true once responses holds
     * at least one packet, or two when session flag 16 adds a partner. It returns false when
     * responses, session, battle or player is missing.
     */
    public final boolean canFight() {
        if (responses == null) {
            return false;
        } else if (session != null && battle != null) {

            if (player == null) {
                return false;
            } else {
                int required = session.hasFlag(16) ? 2 : 1;
                if (responses.size() < required) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the queued packet at index, or null when MathUtil.isOutOfRange rejects the index for
     * responses.
     */
    public final byte[] getEntry(int index) {
        return MathUtil.isOutOfRange(index, responses) ? null : (byte[]) responses.elementAt(index);
    }

    /**
     * The partner's turn writes subState and the player's turn writes mainState, so each unit
     * keeps its own last choice.
     */
    private void setState(byte state) {
        if (isAuto()) {
            subState = state;
        } else {
            mainState = state;
        }
    }

    protected final byte getState() {
        return isAuto() ? subState : mainState;
    }

    /**
     * Sets session flag 32, which isAuto reads, so passing true hands control to the partner and
     * false gives it back to the player. Menu cells 4, 6 and 7 are hidden while it is on and shown
     * again when it is off.
     */
    private void setMenuLocked(boolean on) {
        session.setFlag(32, on);
        if (menu == null) {
            return;
        } else {

            boolean enabled = !on;
            Widget cell = menu.findWidget(4);
            if (cell != null) {
                cell.setVisible(enabled);
            }

            cell = menu.findWidget(6);
            if (cell != null) {
                cell.setVisible(enabled);
            }

            cell = menu.findWidget(7);
            if (cell != null) {
                cell.setVisible(enabled);
            }
            return;
        }
    }

    private boolean isAuto() {
        return session.hasFlag(32);
    }

    /**
     * The skill lock is bit 1024 of the player's own flags. Without a player it reads as off.
     */
    private boolean isSkillLocked() {
        return player == null ? false : player.hasFlag(1024);
    }

    /**
     * Moves window 100's highlight to the button for a state: 1 to cell 2, 2 to cell 3, 3 to cell
     * 4. Any other state, for example 5 or -1, first resets the active unit's state to 1 and then
     * highlights cell 2.
     */
    private void selectComponent(int state) {
        if (menu == null) {
            return;
        } else {

            int buttonId;
            switch (state) {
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
                    setState((byte) 1);
                    buttonId = 2;
                    break;
            }

            Widget cell = menu.findWidget(buttonId);
            if (cell == null) {
                return;
            } else {
                GridList grid = cell.getOwnerList();
                if (grid != null) {
                    grid.setSelectedCell(cell);
                }
                return;
            }
        }
    }

    /**
     * Starts a fresh plain selection. The highlight goes to cell 2, and if there is an active
     * unit, targetIndex is set to the first slot of the other half and state 1 opens through
     * handleMenu. Example: a unit in slot 3 aims at 20, and a unit in slot 22 aims at 0.
     */
    private void resetTurn() {
        selectComponent(1);
        Player4 activeUnit = getActiveUnit();
        if (activeUnit == null) {
            return;
        } else {

            byte newTargetIndex = (byte) (activeUnit.slot < 20 ? 20 : 0);
            targetIndex = newTargetIndex;
            handleMenu((byte) 1);
            return;
        }
    }

    /**
     * Copies current health and mana into the displayed values of the player and, if present, the
     * partner, then sends session command 1. Nothing is sent when there is no player.
     */
    private void syncStats() {
        if (player == null) {
            return;
        } else {

            player.displayHp = player.health;
            player.displayMp = player.mana;
            if (partner != null) {
                partner.displayHp = partner.health;
                partner.displayMp = partner.mana;
            }

            session.sendCommand((byte) 1);
            return;
        }
    }

    /**
     * Per-turn setup that runs on every input. turnPending lets it run once, until endTurn or
     * collectTurns clears the flag. With session flag 4096 it submits commands by itself through
     * prepareTurn. Otherwise it syncs stats and reopens a menu: window 101 when it exists, a fresh
     * plain selection when no state is set, or the last state's highlight and selection.
     */
    private void advance() {
        if (turnPending) {
            return;
        } else {

            turnPending = true;
            // Hides cell 932 and cell 11319 while commands are being chosen; collectTurns shows
            // them again.
            setButtonsVisible(false);
            if (session.hasFlag(4096)) {
                prepareTurn();
            } else {
                if (session != null && menu != null && session.hasFlag(512)) {
                    Widget cell = menu.findWidget(2);
                    if (cell != null) {
                        ActionDispatcher2.bagHelper = new Border(1);
                        ActionDispatcher2.bagHelper.showHint("Nh\u1ea5n v\u00e0o \u0111\u00e2y"
                                + "Ch\u1ecdn t\u1ea5n c\u00f4ng", cell.getX() + cell.getWidth() / 2,
                                cell.getY() + 5, 4);
                        ActionDispatcher2.setHintRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
                        ActionDispatcher2.startHint(5);
                    }
                }

                syncStats();
                // Under session flag 2048 no command menu is opened; only the skip cell is hidden.
                if (session != null && session.hasFlag(2048)) {
                    setSkipVisible(false);
                } else {
                    // If the player is down but the partner lives, the player gets command 0
                    // (unless it already has a command) and control passes to the partner, because
                    // setMenuLocked(true) sets flag 32.
                    if (!BattleState.isAlive(player) && BattleState.isAlive(partner)) {
                        if (player != null && battle.getCommand(player.slot) == null) {
                            byte packetBytes = player.slot;
                            int commandIndex = 0;
                            storeData(packetBytes, buildPacket((byte) commandIndex, (short) -1));
                        }

                        setMenuLocked(true);
                    }

                    if (subMenu != null) {
                        startTurn();
                    } else if (getState() == -1) {
                        resetTurn();
                    } else {
                        byte commandIndex = getState();
                        // An item choice is not carried into the next turn; a plain selection
                        // starts instead.
                        if (commandIndex == 3) {
                            resetTurn();
                        } else {
                            selectComponent(commandIndex);
                            // Rebuilds the selection for the remembered skill or target state. If
                            // autoMode is false, resetTurn replaces it with a plain one.
                            action = createAction();
                            if (!autoMode) {
                                resetTurn();
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    protected final Player4 getActiveUnit() {
        return isAuto() ? partner : player;
    }

    private Skill getActiveSkill() {
        return isAuto() ? skillB : skillA;
    }

    private Item3 getActiveItem() {
        return isAuto() ? itemB : itemA;
    }

    /**
     * Stores mode and switches bgImage to animation 0 for true or 3 for false. Without the sprite,
     * only the field changes.
     */
    public final void setAuto(boolean mode) {
        autoMode = mode;
        if (bgImage == null) {
            return;
        } else {

            if (mode) {
                bgImage.play(0, -1);
            } else {
                bgImage.play(3, -1);
            }
            return;
        }
    }

    /**
     * Whether the unit this controller belongs to takes commands by hand (A: the unit's controller
     * setEnabled, C: its name tag shown). ActionDispatcher2 turns it off while a battle runs for a
     * unit that is held (buff 1) or still waits for its stats to be recalculated: its command row
     * is hidden until it is turned on again.
     */
    public final void setAutoPet(boolean enabled) {
        setCommandVisible(enabled);
    }

    /**
     * States start at -1, meaning nothing chosen. bgImage is loaded before setAuto(true) so its
     * animation can start. Window 100 gets this object as handler and is centered before its
     * layout loads.
     */
    public BattleScreen(BattleView session) {
        responses = new Vector();
        mainState = -1;
        subState = -1;
        this.session = session;
        battle = this.session.getMatch();
        bgImage = Sprite.load(1209, false);
        setAuto(true);
        cursorImage = Sprite.load(1212, false);
        menu = Screen.createWindow(100);
        if (menu != null) {
            menu.setHandler(this);
            menu.centerRoot();
        }

        MessageBoard.loadLayout(menu, false);
        if (menu != null) {
            Widget cell = menu.getLayout();
            if (cell != null) {
                // Root id 13 selects the layout with the separate turn list. Flag 128 then makes
                // paint use the full screen height for its band and lets setCommandVisible toggle
                // cell 10.
                if (cell.getId() == 13) {
                    this.session.setFlag(128, true);
                    subMenu = Screen.createWindow(101);
                    if (subMenu != null) {
                        subMenu.setHandler(this);
                        subMenu.setOwner(menu);
                    }
                }
            }
        }

        // ActionDispatcher2.busy carries automatic mode from one battle into the next: command 6
        // sets it and command 11319 clears it. A battle that starts busy gets session flag 4096
        // and the skip label.
        if (ActionDispatcher2.busy) {
            this.session.setFlag(4096, true);
            showSkipLabel();
            Screen.applyLevel(PathController.level);
        }

        player = ActionDispatcher2.player;
    }

    /**
     * Cell 12 is shown while a selection or a skill or item list is open, and hidden by reset and
     * advance.
     */
    private final void setSkipVisible(boolean visible) {
        if (menu == null) {
            return;
        } else {

            Widget cell = menu.findWidget(12);
            if (cell == null) {
                return;
            } else {
                cell.setVisible(visible);
                return;
            }
        }
    }

    /**
     * Cell 932 follows the argument. Cell 11319 ignores it: it is shown only while
     * ActionDispatcher2.busy is set, and is hidden under session flag 2048.
     */
    private final void setButtonsVisible(boolean visible) {
        if (menu == null) {
            return;
        } else {

            Widget cell = menu.findWidget(932);
            if (cell != null) {
                cell.setVisible(visible);
            }

            cell = menu.findWidget(11319);
            if (cell != null) {
                if (session.hasFlag(2048)) {
                    cell.setVisible(false);
                } else {
                    cell.setVisible(ActionDispatcher2.busy);
                }
            }
            return;
        }
    }

    /**
     * Relabels cell 932, only when it is a TextWidget, and refreshes cell 11319 by the same rule
     * as setButtonsVisible. It is called whenever session flag 4096 is switched.
     */
    private final void showSkipLabel() {
        if (menu == null) {
            return;
        } else {

            Widget cell = menu.findWidget(932);
            if (cell == null) {
                return;
            } else {
                if (!(cell instanceof TextWidget)) {
                    return;
                } else {
                    ((TextWidget) cell).setText(" B\u1ecf qua ");
                    cell = menu.findWidget(11319);
                    if (cell != null) {
                        if (session.hasFlag(2048)) {
                            cell.setVisible(false);
                        } else {
                            cell.setVisible(ActionDispatcher2.busy);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Cell 959 always follows the argument. Cell 10 follows it only in the layout that set session
     * flag 128.
     */
    protected final void setCommandVisible(boolean visible) {
        if (menu == null) {
            return;
        } else {

            Widget cell = menu.findWidget(959);
            if (cell != null) {
                cell.setVisible(visible);
            }

            if (session.hasFlag(128)) {
                cell = menu.findWidget(10);
                if (cell != null) {
                    cell.setVisible(visible);
                }
            }
            return;
        }
    }

    /**
     * With session flag 16, exactly one of cells 934 (lock off) and 940 (lock on) is visible;
     * without the flag both are hidden. It does nothing if session, player or menu is missing.
     */
    protected final void updateButtons() {
        if (session == null) {
            return;
        } else if (player == null) {
            return;
        } else if (menu == null) {
            return;
        } else {

            boolean allowSkillMenu = session.hasFlag(16);
            boolean locked = isSkillLocked();
            Widget candidate = menu.findWidget(934);
            if (candidate != null) {
                if (allowSkillMenu) {
                    candidate.setVisible(!locked);
                } else {
                    candidate.setVisible(false);
                }
            }

            candidate = menu.findWidget(940);
            if (candidate != null) {
                if (allowSkillMenu) {
                    candidate.setVisible(locked);
                } else {
                    candidate.setVisible(false);
                }
            }
            return;
        }
    }

    /**
     * Drawn under the units: the cursor sprite 3 pixels above the slot of each candidate target of
     * the open selection.
     */
    public final void renderTargetCursor(Graphics graphics) {
        byte[] targets;
        if (action == null || cursorImage == null || (targets = action.getCandidates()) == null) {
            return;
        }
        for (int i = 0; i < targets.length; i++) {
            // getSlotPosition gives x for axis 0 and y for axis 1.
            cursorImage.draw(graphics, session.getSlotPosition(targets[i], 0), session.getSlotPosition(targets[i], 1) - 3);
        }
    }

    /** Drawn over the units: the battle menu (window 100), then the selection's marker and panel. */
    public final void paintMenuAndInfo(Graphics graphics) {
        if (menu != null) {
            menu.paintWindow(graphics);
        }
        paint(graphics);
    }

    /**
     * Draws the open selection's overlay: bgImage 50 pixels above the target slot, then the unit
     * bars. In state 5 every slot is drawn with its statuses and the current target is marked as
     * active. In other states only the target is drawn, followed by a boxed band naming the
     * command for states 1, 2 and 3.
     */
    public final void paint(Graphics graphics) {
        if (action == null) {
            return;
        } else {

            byte target = targetIndex;
            short anchorX = session.getSlotPosition(target, 0);
            short anchorY = session.getSlotPosition(target, 1);
            bgImage.draw(graphics, anchorX, anchorY - 50);
            if (getState() == 5) {
                for (int i = 0; i < battle.units.length; ++i) {
                    paintUnit(graphics, i,
                            session.getSlotPosition(i, 0),
                            session.getSlotPosition(i, 1),
                            i == target, true);
                }
                return;
            } else {
                paintUnit(graphics, target, anchorX, anchorY, true, false);
                int textColor = 2824454;
                int headColor = 16556291;
                int panelWidth;
                int panelHeight;
                int bandHeight;
                byte state;
                // The layout with flag 128 places the band at the full screen height with band
                // height 33. The other layout subtracts the height of menu cell 1 (60 if the cell
                // is missing) and uses band height 40.
                if (session.hasFlag(128)) {
                    panelWidth = GameCanvas.halfWidth;
                    panelHeight = GameCanvas.height - 0;
                    bandHeight = 33;
                    state = getState();
                    String message;
                    String argument;
                    switch (state) {
                        case 1:
                            message = "Công thường";
                            Painter.drawBoxedText(graphics, textColor, headColor, message, panelWidth, panelHeight, bandHeight);
                            break;
                        case 2:
                            argument = "";
                            Skill skill = getActiveSkill();
                            if (skill != null) {
                                argument = skill.name;
                            }

                            // The placeholder takes the active skill's name. With no skill chosen,
                            // the argument stays as the initial literal.
                            message = ScreenUtil.fillPlaceholder("Kĩ năng-%U", argument);
                            Painter.drawBoxedText(graphics, textColor, headColor, message, panelWidth, panelHeight, bandHeight);
                            break;
                        case 3:
                            argument = "";
                            Item3 item = getActiveItem();
                            if (item != null) {
                                argument = item.name;
                            }

                            message = ScreenUtil.fillPlaceholder("Vật phẩm-%U", argument);
                            Painter.drawBoxedText(graphics, textColor, headColor, message, panelWidth, panelHeight, bandHeight);
                    }
                } else {
                    panelWidth = GameCanvas.halfWidth;
                    panelHeight = 60;
                    Widget navBar = menu.findWidget(1);
                    if (navBar != null) {
                        panelHeight = navBar.getHeight();
                    }

                    panelHeight = GameCanvas.height - panelHeight;
                    bandHeight = 40;
                    state = getState();
                    switch (state) {
                        case 1:
                            Painter.drawBoxedText(graphics, textColor, headColor, "Công thường", panelWidth, panelHeight, bandHeight);
                            break;
                        case 2:
                            String argument = "";
                            Skill skill = getActiveSkill();
                            if (skill != null) {
                                argument = skill.name;
                            }

                            String message = ScreenUtil.fillPlaceholder("Kĩ năng-%U", argument);
                            Painter.drawBoxedText(graphics, textColor, headColor, message, panelWidth, panelHeight, bandHeight);
                            break;
                        case 3:
                            argument = "";
                            Item3 item = getActiveItem();
                            if (item != null) {
                                argument = item.name;
                            }

                            message = ScreenUtil.fillPlaceholder("Vật phẩm-%U", argument);
                            Painter.drawBoxedText(graphics, textColor, headColor, message, panelWidth, panelHeight, bandHeight);
                    }
                }
            }
        }
    }

    /**
     * Draws one unit's marker at the slot's position. Nothing is drawn for a missing unit or one
     * with status 1. A unit with health 0 gets no bar but still gets its name when isActive is
     * set. When cursor is set and session.textFont is missing, the method returns before the name.
     */
    private final void paintUnit(Graphics g, int slot, int cx, int cy, boolean isActive, boolean cursor) {
        Player4 unit = battle.getUnit(slot);
        if (unit == null) {
            return;
        } else if (unit.hasStatus(1)) {
            return;
        } else {
            // The bar's outer corner sits 15 pixels left of and 3 pixels above the slot point. The
            // frame is 30×7, the inner box 28×5 and the track 26×3.
            int barX = cx - 15;
            int barY = cy - 3;
            if (unit.health > 0) {
                int borderColor = 15917285;
                int rad = 4063534;
                int maxHp = unit.getStat(29);
                int hpVal = unit.health;
                // The frame is drawn inset step by step; barX/barY keep the outer corner
                int x = barX;
                int y = barY;
                g.setColor(borderColor);
                g.fillRect(x, y, 30, 7);
                ++x;
                ++y;
                g.setColor(rad);
                g.fillRect(x, y, 28, 5);
                ++x;
                ++y;
                int yesColor = 9519695;
                int noColor = 16765737;
                // The fill is health scaled to 26 pixels against stat 29. Example: 37 of 100
                // health gives 962 / 100 = 9 pixels. Any positive health that would round down to
                // 0 still shows 1 pixel.
                int fw = (hpVal * 26) / maxHp;
                if (hpVal > 0 && fw == 0) {
                    fw = 1;
                }

                g.setColor(yesColor);
                g.fillRect(x, y, 26, 3);
                g.setColor(noColor);
                g.fillRect(x, y, fw, 3);
                if (cursor) {
                    FrameSprite font;
                    if ((font = session.textFont) == null) {
                        return;
                    } else {
                        int iconHeight = font.getFrameHeight(0);
                        // Type-25 statuses go on a row above the bar, the rest on the bar line
                        int upperX = barX;
                        int upperY = barY - iconHeight - 1;
                        int lowerX = barX;
                        int lowerY = barY;

                        // Checks statuses 1–30 as bits, skipping 25 and 26. Each drawn icon moves
                        // its row's x by the icon's width, so icons line up left to right from
                        // barX.
                        for (int step = 1; step <= 30; ++step) {
                            if (step != 25 && step != 26 && unit.hasStatus(GameData.toBitMask(step))) {
                                int code = BattleView.getStatusIcon(step);
                                if (GameData.getCategoryCode(step) == 25) {
                                    font.drawFrame(g, code, upperX, upperY, 0, 33);
                                    upperX += font.getFrameWidth(code);
                                } else {
                                    font.drawFrame(g, code, lowerX, lowerY, 0, 33);
                                    lowerX += font.getFrameWidth(code);
                                }
                            }
                        }
                    }
                }
            }

            if (isActive) {
                // The whole name shows: a unit at the screen's edge has it moved in (its outline a
                // pixel round it), and it stands above the bar while paint lays the action's band
                // over the bottom of the field (all but the look at the units, state 5).
                String name = unit.getName();
                // half is half the name's width plus 1, and the text's center x is kept between
                // half and screen width minus half. Example: screen width 240 and a name 60 pixels
                // wide give half 31, so a unit at cx 230 has its name centered at 209. With cursor
                // the name hangs from barY+5 (TOP|HCENTER); otherwise it sits on barY−2
                // (BOTTOM|HCENTER).
                int half = (name == null ? 0 : g.getFont().stringWidth(name)) / 2 + 1;
                Painter.drawText(g, 30320, 13757398, name, Math.max(half, Math.min(GameCanvas.width - half, cx)),
                        cursor ? barY + 5 : barY - 2, cursor ? 17 : 33);
            }
            return;
        }
    }

    /**
     * Reads the last pointer release; a -1 coordinate means there is none. A hit on window 100's
     * layout selects that cell and sends event 0 to handle. Otherwise, with a selection open,
     * slots 0–33 are tested in order and the first box containing the point is selected.
     */
    private void handleTouch() {
        int x = GameCanvas.getPointerX(GameCanvas.releasePos);
        int y = GameCanvas.getPointerY(GameCanvas.releasePos);
        if (x != -1 && y != -1) {
            boolean handled;
            if (menu == null) {
                handled = false;
            } else {
                LayoutGroup layout;
                if ((layout = menu.getLayout()) == null) {
                    handled = false;
                } else {
                    Widget hit;
                    if ((hit = layout.findTouchTargetAt(x, y)) == null) {
                        handled = false;
                    } else {
                        menu.setCurrentCell(hit);
                        menu.notifyHandler(0);
                        handled = true;
                    }
                }
            }

            if (!handled && action != null) {
                AchievementSelector act = action;
                for (byte targetSlot = 0; targetSlot < 34; ++targetSlot) {
                    short slotX = act.input.getSlotPosition(targetSlot, 0);
                    short slotY = act.input.getSlotPosition(targetSlot, 1);
                    int width;
                    int height;
                    // Side-B slots use speed entries 2 and 0 for the box's extra width and height,
                    // other slots use 3 and 1. The box hangs above the slot point. Example: a slot
                    // at (100, 150) with extra width 10 and height 36 covers x 80–119 and y
                    // 114–149.
                    if (BattleState.isSideB(targetSlot)) {
                        width = 30 + act.input.getSlotSpeed(2);
                        height = act.input.getSlotSpeed(0);
                    } else {
                        width = 30 + act.input.getSlotSpeed(3);
                        height = act.input.getSlotSpeed(1);
                    }

                    if (MathUtil.inRect(slotX - width / 2, slotY - height, width, height, x, y)) {
                        act.select(targetSlot);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Touch is handled first. Key -7 sends command 932, keys -6 and KEY_STAR (42) open the bag,
     * KEY_POUND (35) opens the chat form, and KEY_NUM5 (53) sends command 11319.
     */
    public final void onSoftKey(int key) {
        handleTouch();
        switch (key) {
            case -7:
                handleCommand(932);
                return;
            case -6:
            case 42:
                openCommandMenu();
                return;
            case 35:
                showTargetMenu();
                break;
            case 53:
                handleCommand(11319);
                return;
            default:
                break;
        }
    }

    /**
     * advance runs first so the turn is set up. A non-zero cmd goes to the open selection.
     * Otherwise 53 is dropped, and every other cmd, including 0 while a selection is open, goes
     * through onAction and then refresh.
     */
    public final void onCommand(int cmd) {
        advance();
        if (action != null && cmd != 0) {
            action.handleKey(cmd);
        } else if (cmd == 53) {
            return;
        } else {
            onAction(cmd);
            refresh();
        }
    }

    public final void onAction(int action) {
        handleTouch();
        switch (action) {
            case -6:
            case 42:
                openCommandMenu();
                break;
            case 35:
                showTargetMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Automatic mode (session flag 4096). It fills in missing commands without input and ends the
     * turn, but only with session flag 1 and an unfinished battle, and in mode 0 only while the
     * player lives. A dead player gets command 0. A living player uses its auto skill through
     * applySkill, or else command 1 at a searched slot. Commands already stored are never
     * replaced.
     */
    private final void prepareTurn() {
        if (!session.hasFlag(1)) {
            return;
        } else if (battle.isFinished()) {
            return;
        } else if (battle.getMode() == 0 && !BattleState.isAlive(player)) {
            return;
        } else {
            if (battle.getCommand(player.slot) == null) {
                if (!BattleState.isAlive(player)) {
                    byte stateIndex = player.slot;
                    int code = 0;
                    storeData(stateIndex, buildPacket((byte) code, (short) -1));
                } else if (!applySkill(player)) {
                    Player4 actorMinion = player;
                    byte target = 0;
                    if (battle != null) {
                        // A player not on side B searches slots 0 up to getSlotLimit(); a player
                        // on side B searches slots 20–33.
                        int targetCap = battle.getSlotLimit();
                        int startIndex = 0;
                        if (BattleState.isSideB(actorMinion.slot)) {
                            startIndex = 20;
                            targetCap = 34;
                        }

                        // First living unit on the opposing side, else the side's first slot
                        target = (byte) startIndex;
                        for (int candidate = startIndex; candidate < targetCap; ++candidate) {
                            if (BattleState.isAlive(battle.getUnit(candidate))) {
                                target = (byte) candidate;
                                break;
                            }
                        }
                    }

                    targetIndex = target;
                    byte actorSlot = player.slot;
                    byte code = 1;
                    storeData(actorSlot, buildPacket((byte) code, (short) -1));
                }
            }

            // With flag 16, the partner gets its auto skill, or command 0 when applySkill fails.
            if (session.hasFlag(16) && partner != null) {
                if (battle.getCommand(partner.slot) == null) {
                    if (!applySkill(partner)) {
                        byte actorSlot = partner.slot;
                        int code = 0;
                        storeData(actorSlot, buildPacket((byte) code, (short) -1));
                    }
                }
            }
            syncStats();
            endTurn();
            return;
        }
    }

    /**
     * Submits the actor's skill with id autoSkillId as a command 2 packet when the actor has it
     * and Skill.checkUsable accepts it, then returns true. targetIndex is borrowed for the slot
     * chosen by pickTarget and restored afterwards, so the player's own selection keeps its
     * target.
     */
    private final boolean applySkill(Player4 actor) {
        if (actor == null) {
            return false;
        } else {
            Skill activeSkill;
            if ((activeSkill = actor.findSkill(actor.autoSkillId)) != null) {
                if (Skill.checkUsable(actor, activeSkill, null)) {
                    byte prevTarget = targetIndex;
                    byte target = (byte) battle.pickTarget(actor, activeSkill.attackRank, true);
                    targetIndex = target;
                    storeData(actor.slot, buildPacket((byte) 2, (short) activeSkill.skillId));
                    targetIndex = prevTarget;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Called with each input. In mode 0, an expired round deadline fills in command 0 for the
     * player and, with flag 16, the partner, then ends the turn. In other modes, if neither the
     * player nor an unlocked living partner can act, the round is started with no command.
     * Otherwise input flows as in onCommand: advance, touch, then the open selection or the menu
     * keys.
     */
    public final void onInput(int mode) {
        if (battle.getMode() == 0) {
            // Once the round's deadline has passed in mode 0, the default command goes in for anyone
            // missing one and the turn ends.
            if (ScreenUtil.remainingMillis(battle.deadline) <= 0) {
                if (battle.getCommand(player.slot) == null) {
                    byte value = player.slot;
                    int key = 0;
                    storeData(value, buildPacket((byte) key, (short) -1));
                }

                if (session.hasFlag(16) && partner != null) {
                    if (battle.getCommand(partner.slot) == null) {
                        byte value = partner.slot;
                        int key = 0;
                        storeData(value, buildPacket((byte) key, (short) -1));
                    }
                }

                syncStats();
                endTurn();
                return;
            }
        } else {
            // Nobody on our side can act any more
            byte cap = 1;
            // cap stays 1 only when the player is down and there is no partner, the lock is on, or
            // the partner is down too.
            if (BattleState.isAlive(player)) {
                cap = 0;
            } else if (partner != null && !isSkillLocked() && BattleState.isAlive(partner)) {
                cap = 0;
            }

            if (cap != 0) {
                syncStats();
                battle.setStarted(true);
                return;
            }
        }

        advance();
        handleTouch();
        if (action != null) {
            action.handleKey(mode);
        } else {
            // -6 reopens the turn list, which does nothing without window 101; 35 opens the chat
            // form.
            switch (mode) {
                case -6:
                    startTurn();
                    break;
                case 35:
                    showTargetMenu();
                    break;
                default:
                    break;
            }
        }

        refresh();
    }

    /**
     * Advances both sprites' animations, then acts on a selection whose isMoved reports a
     * confirmed choice. In state 5 it shows an info window for the first candidate and clears the
     * moved mark. In any other state the choice is submitted through performAction.
     */
    private final void refresh() {
        if (bgImage != null) {
            bgImage.update();
        }

        if (cursorImage != null) {
            cursorImage.update();
        }

        if (action != null) {
            if (action.isMoved()) {
                byte[] target = action.getCandidates();
                if (getState() == 5) {
                    Player4 unit;
                    if (target != null && target.length > 0 && (unit = battle.getUnit(target[0])) != null) {
                        StringBuffer info = new StringBuffer();
                        // The text shows name(level), then HP as stat 2 of stat 29 and MP as stat
                        // 3 of stat 30, then points, then describeStatus.
                        info.append(new StringBuffer().append(unit.getName()).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(unit.getLevel()).append("").toString())).append(")").append("\n").toString());
                        info.append(new StringBuffer().append("HP: ").append(unit.getStat(2)).append("/").append(unit.getStat(29)).append("  ").toString());
                        info.append(new StringBuffer().append("MP: ").append(unit.getStat(3)).append("/").append(unit.getStat(30)).append("\n").toString());
                        info.append(new StringBuffer().append("Hộ thuẫn miễn thương:").append(unit.points).append("\n").toString());
                        info.append(describeStatus(unit));
                        Screen.createInputWindow("Thông tin nhân vật ", info.toString(), 6, (byte) 0, false);
                    }

                    action.setMoved(false);
                } else {
                    performAction(getState());
                }
            }
        }
    }

    /**
     * Sets the active unit's state and opens what that state needs: 1 a plain selection plus the
     * one-shot hint, 2 the skill list, 3 the item list, 5 a unit-view selection. reset runs first,
     * so a selection from the previous state never stays open. Any other value only sets the
     * state.
     */
    private void handleMenu(byte subState) {
        setState(subState);
        reset();
        switch (getState()) {
            case 1:
                action = createAction();
                // Flag 1024 is a one-shot tutorial: the hint points at the first type-2 (monster) unit then
                // stops.
                if (action != null && session != null && session.hasFlag(1024)) {
                    session.setFlag(1024, false);

                    for (int slot = 0; slot < 34; ++slot) {
                        Player4 actor = battle.getUnit(slot);
                        if (actor != null && actor.sprite != null && actor.getType() == 2) {
                            String hint = "Nhấn vào đây" + "Tấn công mục tiêu";
                            short anchorX = session.getSlotPosition(slot, 0);
                            short anchorY = session.getSlotPosition(slot, 1);
                            int w;
                            int h;
                            if (BattleState.isSideB(slot)) {
                                w = 30 + session.getSlotSpeed(2);
                                h = session.getSlotSpeed(0);
                            } else {
                                w = 30 + session.getSlotSpeed(3);
                                h = session.getSlotSpeed(1);
                            }

                            int left = anchorX - w / 2;
                            int top = anchorY - h;
                            ActionDispatcher2.bagHelper = new Border(1);
                            ActionDispatcher2.bagHelper.showHint(hint, anchorX, top, 4);
                            ActionDispatcher2.setHintRect(left, top, w, h);
                            ActionDispatcher2.startHint(6);
                            return;
                        }
                    }
                }
                return;
            case 2:
                Player4 activeUnit = getActiveUnit();
                if (activeUnit == null) {
                    return;
                } else {
                    // Only skills kept by filterSkills with type 3 are listed. If none are kept, a
                    // message window opens and nothing else happens.
                    Vector skillList = Player4.filterSkills(activeUnit.skills, (byte) 3);
                    if (skillList == null || skillList.size() == 0) {
                        Screen.createWindow(TextTables.getText(15), TextTables.getText(41), false);
                        break;
                    }

                    String description = null;
                    String[] labels = new String[skillList.size()];
                    int[] tabIndices = new int[skillList.size()];

                    for (int index = 0; index < skillList.size(); ++index) {
                        Skill skill;
                        if ((skill = (Skill) skillList.elementAt(index)) != null) {
                            // Each label is the name with its level text. A skill that fails
                            // checkUsable is still listed, with the reason appended; handle
                            // rejects it later.
                            labels[index] = new StringBuffer().append(skill.name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(skill.level).append("").toString())).append(")").toString();
                            StringBuffer reason = new StringBuffer();
                            if (!Skill.checkUsable(activeUnit, skill, reason)) {
                                labels[index] = new StringBuffer().append(labels[index]).append("(").append(reason.toString()).append(")").toString();
                            }

                            // Rows 0–3 map to tabs 0–3, row 4 to tab 5 and later rows to -1.
                            // chooseItem uses the same mapping.
                            switch (index) {
                                case 0:
                                    tabIndices[index] = 0;
                                    break;
                                case 1:
                                    tabIndices[index] = 1;
                                    break;
                                case 2:
                                    tabIndices[index] = 2;
                                    break;
                                case 3:
                                    tabIndices[index] = 3;
                                    break;
                                case 4:
                                    tabIndices[index] = 5;
                                    break;
                                default:
                                    tabIndices[index] = -1;
                            }

                            // The window opens showing the first listed skill's description.
                            // handle changes it as the selection moves.
                            if (description == null) {
                                description = skill.getDescription(false);
                            }
                        }
                    }

                    Screen window;
                    if ((window = Screen.createTextWindowWithLayout(description, labels, skillList, tabIndices, this, (byte) -1, null)) != null) {
                        window.setModal(false);
                        window.setOwner(menu);
                    }

                    setSkipVisible(true);
                }
                return;
            case 3:
                chooseItem();
                return;
            case 5:
                action = createAction();
                break;
            default:
                break;
        }
    }

    // Packet layout: command byte, then target slot and the skill or item id where needed
    private byte[] buildPacket(byte mode, short cmdArg) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        byte[] packetBuffer;
        try {
            out.writeByte(mode);
            switch (mode) {
                case 1:
                    out.writeByte(targetIndex);
                    break;
                case 2:
                    out.writeByte(targetIndex);
                    if (cmdArg > 0) {
                        out.writeShort(cmdArg);
                    } else {
                        out.writeShort(getActiveSkill().skillId);
                    }
                    break;
                case 3:
                    out.writeByte(targetIndex);
                    out.writeByte(getActiveItem().useType);
                    break;
                default:
                    break;
            }

            packetBuffer = buffer.toByteArray();
        } catch (Exception cancelled) {
            packetBuffer = null;
        } finally {
            MathUtil.closeQuietly(buffer);
            MathUtil.closeQuietly(out);
        }

        return packetBuffer;
    }

    /**
     * Groups battle.actions into a Vector of groups for playback. It then clears state for the
     * next turn: it closes windows, clears turnPending and the lock (so control returns to the
     * player), empties responses outside mode 0 and shows the buttons again. With no actions it
     * returns an empty Vector without that reset, and on any exception it returns null.
     */
    public final Vector collectTurns() {
        try {
            Vector commandList = new Vector();
            if (battle.actions == null) {
                return commandList;
            } else {
                byte round = 0;
                Vector group = null;

                // A new group begins when a type 31/32 action is by a unit of the other side, or a
                // type 33 action carries bit 16 or 512; everything else joins the current group.
                for (int commandIndex = 0; commandIndex < battle.actions.size(); ++commandIndex) {
                    Action action;
                    if ((action = (Action) battle.actions.elementAt(commandIndex)) != null) {
                        byte previousRound = round;
                        round = action.direction;
                        int flags = action.progress;
                        switch (action.kind) {
                            case 31:
                            case 32:
                                if (!BattleState.sameRound(previousRound, round)) {
                                    group = new Vector();
                                    commandList.addElement(group);
                                }
                                break;
                            case 33:
                                if (BattleState.hasBit(flags, 16) || BattleState.hasBit(flags, 512)) {
                                    group = new Vector();
                                    commandList.addElement(group);
                                }
                                break;
                            default:
                                break;
                        }

                        // An action that no rule above placed in a group, such as the first action
                        // seen, opens the first group.
                        if (group == null) {
                            group = new Vector();
                            commandList.addElement(group);
                        }

                        group.addElement(action);
                    }
                }

                reset();
                Screen.closeAll();
                turnPending = false;
                setMenuLocked(false);
                if (battle.getMode() != 0) {
                    responses.removeAllElements();
                }

                setButtonsVisible(true);
                return commandList;
            }
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Encodes the active unit's command for states 1, 2, 3 and 6 (state 6 is sent as command 4)
     * and stores it under the unit's slot. Any other state stores nothing. The turn then ends
     * whenever every needed command is in.
     */
    private void performAction(byte subState) {
        Player4 actor;
        if ((actor = getActiveUnit()) == null) {
            return;
        } else {
            byte[] packet = null;
            switch (subState) {
                case 1:
                    packet = buildPacket((byte) 1, (short) -1);
                    break;
                case 2:
                    packet = buildPacket((byte) 2, (short) -1);
                    break;
                case 3:
                    packet = buildPacket((byte) 3, (short) -1);
                    if (packet != null) {
                        if (subState == 3) {
                            Player4 owner;
                            Inventory bag;
                            Item3 usedItem;
                            // An item used outside mode 0 is taken from the player's bag at once,
                            // one unit of its useType.
                            if ((owner = player) != null && battle.getMode() != 0
                                    && (bag = owner.inventory) != null && (usedItem = getActiveItem()) != null) {
                                bag.consume(usedItem.useType, 1);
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

            storeData(actor.slot, packet);
            // On the player's turn with a partner: for state 6, a locked skill or a dead partner,
            // the partner's command is filled in automatically; otherwise control passes to the
            // partner through setMenuLocked(true).
            if (!isAuto() && partner != null) {
                if (subState == 6 || isSkillLocked() || !BattleState.isAlive(partner)) {
                    if (!applySkill(partner)) {
                        byte packetBytes = partner.slot;
                        int code = 0;
                        storeData(packetBytes, buildPacket((byte) code, (short) -1));
                    }
                } else {
                    setMenuLocked(true);
                }
            }

            endTurn();
        }
    }

    /**
     * Decides whether the round can start. Mode 0 needs a stored command for the player and, with
     * flag 16, for the partner; a missing session, battle or player counts as ready. Other modes
     * use canFight. When ready, mode 0 simulates locally and prepares playback batches, other
     * modes mark the battle started, and both units' commands are cleared. Windows close and
     * turnPending clears in every case.
     */
    private final void endTurn() {
        reset();
        boolean ready;
        if (battle.getMode() == 0) {
            if (session != null && battle != null) {
                if (player == null) {
                    ready = true;
                } else {
                    boolean withPartner = session.hasFlag(16);
                    if (battle.getCommand(player.slot) == null) {
                        ready = false;
                    } else if (withPartner) {
                        if (partner == null) {
                            ready = false;
                        } else if (battle.getCommand(partner.slot) == null) {
                            ready = false;
                        } else {
                            ready = true;
                        }
                    } else {
                        ready = true;
                    }
                }
            } else {
                ready = true;
            }
        } else {
            ready = canFight();
        }

        if (ready) {
            // Clearing the lock first gives control back to the player for the next turn.
            setMenuLocked(false);
            switch (battle.getMode()) {
                case 0:
                    battle.simulate();
                    session.prepareBatches();
                    break;
                default:
                    battle.setStarted(true);
                    break;
            }

            if (player != null) {
                battle.clearCommand(player.slot);
            }

            if (partner != null) {
                battle.clearCommand(partner.slot);
            }
        }

        Screen.closeAll();
        turnPending = false;
    }

    /**
     * Lists the player's type-2 inventory items in a non-modal window owned by window 100, showing
     * the first item's description. If there are none, a message window opens instead. Without a
     * player or inventory, nothing happens.
     */
    private void chooseItem() {
        Player4 owner;
        if ((owner = player) == null) {
            return;
        } else if (owner.inventory == null) {
            return;
        } else {
            Vector items;
            if ((items = owner.inventory.getItemsByType(2)) != null && items.size() != 0) {
                String[] itemNames = ActionDispatcher2.buildItemLabels(items, false);
                int[] tabIndices = new int[items.size()];

                for (int index = 0; index < items.size(); ++index) {
                    switch (index) {
                        case 0:
                            tabIndices[index] = 0;
                            break;
                        case 1:
                            tabIndices[index] = 1;
                            break;
                        case 2:
                            tabIndices[index] = 2;
                            break;
                        case 3:
                            tabIndices[index] = 3;
                            break;
                        case 4:
                            tabIndices[index] = 5;
                            break;
                        default:
                            tabIndices[index] = -1;
                    }
                }

                String description = null;
                Item3 firstItem;
                if ((firstItem = (Item3) items.elementAt(0)) != null) {
                    Player4 viewer = null;
                    description = firstItem.getFullDescription(viewer, -1, false);
                }

                Screen window;
                if ((window = Screen.createTextWindowWithLayout(description, itemNames, items, tabIndices, this, (byte) -1, null)) != null) {
                    window.setModal(false);
                    window.setOwner(menu);
                }

                setSkipVisible(true);
                return;
            }

            String message = "Không có vật phẩm có thể dùng trong chiến đấu!";
            Screen.createWindow("Không có vật phẩm có thể dùng", message, false);
        }
    }

    /**
     * Builds the target selector for the current state: rank 0 for states 1 and 5, the skill's
     * attackRank for state 2, the item's range for state 3. It returns null when no skill or item
     * is chosen, or for any other state. A new selector is confirmed, the skip cell is shown and
     * all windows are closed.
     */
    private AchievementSelector createAction() {
        AchievementSelector selector = null;
        switch (getState()) {
            case 1:
                selector = new AchievementSelector(this, (byte) 0);
                break;
            case 2:
                Skill skill;
                if ((skill = getActiveSkill()) == null) {
                    return null;
                }

                selector = new AchievementSelector(this, skill.attackRank);
                selector.source = skill;
                break;
            case 3:
                Item3 item;
                if ((item = getActiveItem()) == null) {
                    return null;
                }

                selector = new AchievementSelector(this, item.range);
                selector.item = item;
                break;
            case 5:
                selector = new AchievementSelector(this, (byte) 0);
                break;
            default:
                break;
        }

        if (selector != null) {
            selector.confirm();
            setSkipVisible(true);
            Screen.closeAll();
        }

        return selector;
    }

    /**
     * Drops the open selection, so keys stop going to it, puts autoMode back to true and hides the
     * skip cell.
     */
    public final void reset() {
        setAuto(true);
        action = null;
        setSkipVisible(false);
    }

    /**
     * Runs a command id from window 100, window 101 or a soft key. Under session flag 2048 only 8,
     * 9, 959, 10 and 932 pass; anything else resets and fails. Otherwise a finished battle lets
     * through only 8, 9 and 933, and without session flag 1 only 8, 9, 932 and 11319 pass. It
     * returns false when the command is blocked or the partner cannot use it, and true otherwise.
     */
    private final boolean handleCommand(int cmdId) {
        if (session.hasFlag(2048)) {
            if (cmdId != 9 && cmdId != 8 && cmdId != 959 && cmdId != 10 && cmdId != 932) {
                reset();
                return false;
            }
        } else {
            if (battle.isFinished() && cmdId != 9 && cmdId != 8 && cmdId != 933) {
                return false;
            }

            if (!session.hasFlag(1) && cmdId != 9 && cmdId != 8 && cmdId != 932 && cmdId != 11319) {
                return false;
            }
        }

        switch (cmdId) {
            case 2:
                // The first command 2 while flag 512 is set swaps it for flag 1024, so handleMenu
                // shows the target hint once.
                if (session.hasFlag(512)) {
                    session.setFlag(512, false);
                    session.setFlag(1024, true);
                    handleMenu((byte) 1);
                    return true;
                }

                // Sending 2 again while a plain selection is open confirms it: marking it moved
                // lets refresh submit it.
                if (getState() == 1) {
                    if (autoMode && action != null) {
                        action.setMoved(true);
                        return true;
                    }
                }

                handleMenu((byte) 1);
                break;
            case 3:
                handleMenu((byte) 2);
                break;
            case 4:
                if (isAuto()) {
                    String message = "Trân thú không thể dùng vật phẩm!";
                    Screen.createWindow(TextTables.getText(15), message, false);
                    return false;
                }

                handleMenu((byte) 3);
                break;
            case 6:
                // Turns automatic mode on once and records it in ActionDispatcher2.busy, so later
                // battles start automatic too.
                if (!session.hasFlag(4096)) {
                    ActionDispatcher2.busy = true;
                    session.setFlag(4096, true);
                    showSkipLabel();
                    prepareTurn();
                }
                break;
            case 7:
                if (isAuto()) {
                    String message = "Trân thú không thể chủ động bỏ chạy!";
                    Screen.createWindow(TextTables.getText(15), message, false);
                    return false;
                }

                // State -1 after the command makes the next turn start from a fresh plain
                // selection.
                performAction((byte) 6);
                setState((byte) -1);
                break;
            case 8:
                openCommandMenu();
                break;
            case 9:
                showTargetMenu();
                break;
            case 10:
                handleMenu((byte) 5);
                break;
            case 12:
                startTurn();
                break;
            case 932:
                session.resetRound();
                setButtonsVisible(false);
                break;
            case 934:
            case 940:
                if (player != null) {
                    // Flips the player's bit 1024: it is cleared, then set again only if it was
                    // clear before. Example: locked becomes unlocked, and unlocked becomes locked.
                    boolean wasLocked = isSkillLocked();
                    boolean lockNow = !wasLocked;
                    player.setFlag(false, 1024);
                    if (lockNow) {
                        player.setFlag(true, 1024);
                    }

                    updateButtons();
                    // On the partner's turn a fresh lock submits its automatic action right away
                    if (isAuto() && isSkillLocked() && partner != null && !battle.isFinished() && session.hasFlag(1)) {
                        if (!applySkill(partner)) {
                            byte actorSlot = partner.slot;
                            int code = 0;
                            storeData(actorSlot, buildPacket((byte) code, (short) -1));
                        }

                        endTurn();
                    }
                }
                break;
            case 959:
                session.pumpNetwork();
                break;
            case 11319:
                // Turns automatic mode off for this battle and for those that follow.
                if (session.hasFlag(4096)) {
                    session.setFlag(4096, false);
                    ActionDispatcher2.busy = false;
                    showSkipLabel();
                    Screen.applyLevel(PathController.level);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Opens the bag with menu id 4, or -1 when the player is not active in its container.
     */
    private void openCommandMenu() {
        MapObject owner;
        if ((owner = player) == null) {
            return;
        }

        byte menuId = 4;
        if (!owner.isActiveInContainer()) {
            menuId = -1;
        }

        Screen.openBag(menuId);
    }

    /**
     * Opens the channel chat form, choosing menu id 4 or -1 by the same rule as openCommandMenu.
     */
    public final void showTargetMenu() {
        MapObject owner;
        if ((owner = player) == null) {
            return;
        }

        byte menuId = 4;
        if (!owner.isActiveInContainer()) {
            menuId = -1;
        }

        ActionForm.createChannelChatForm(menuId, false);
    }

    /**
     * Handles window events, told apart by menu.getChildCount(): 15 is a skill or item list, 100
     * the battle menu, 101 the turn list.
     */
    public final void handle(Screen menu, int eventCode) {
        if (menu == null) {
            return;
        }

        switch (menu.getChildCount()) {
            case 15: {
                GridList list;
                Vector entries;
                Object entry;
                if ((list = (GridList) menu.findWidget(2)) != null && (entries = (Vector) list.getValue()) != null
                        && (entry = entries.elementAt(list.selectedIndex)) != null) {
                    // Events 4 and 5 show the selected row's description and record its index in
                    // lastIndex.
                    if (eventCode == 4 || eventCode == 5) {
                        String description = "";
                        if (entry instanceof Skill) {
                            Skill skill = (Skill) entry;
                            list.lastIndex = list.selectedIndex;
                            description = skill.getDescription(false);
                        } else if (entry instanceof Item3) {
                            Item3 item = (Item3) entry;
                            list.lastIndex = list.selectedIndex;
                            Player4 viewer = null;
                            description = item.getFullDescription(viewer, -1, false);
                        }

                        Screen.setWindowText(menu, description);
                        break;
                    }

                    // Event 0 only takes a row that lastIndex already marks. A tap on any other
                    // row sends event 4 to preview it, so choosing a new row takes two taps. A
                    // skill that fails checkUsable opens a window with the reason instead.
                    if (eventCode == 0) {
                        if (entry instanceof Skill) {
                            Skill skill = (Skill) entry;
                            if (list.selectedIndex == list.lastIndex) {
                                StringBuffer reason = new StringBuffer();
                                if (!Skill.checkUsable(getActiveUnit(), skill, reason)) {
                                    Screen.createWindow(TextTables.getText(14), reason.toString(), true);
                                    break;
                                }

                                if (isAuto()) {
                                    skillB = skill;
                                } else {
                                    skillA = skill;
                                }

                                action = createAction();
                                menu.markDirty();
                                break;
                            }

                            menu.notifyHandler(4);
                            break;
                        }

                        if (entry instanceof Item3) {
                            Item3 item = (Item3) entry;
                            if (list.selectedIndex == list.lastIndex) {
                                if (isAuto()) {
                                    itemB = item;
                                } else {
                                    itemA = item;
                                }

                                action = createAction();
                                menu.markDirty();
                                break;
                            }

                            menu.notifyHandler(4);
                        }
                    }
                }
                return;
            }
            case 100: {
                Widget cell;
                if (eventCode == 0 && (cell = menu.getCurrentCell()) != null) {
                    GridList grid;
                    if ((grid = cell.getOwnerList()) != null) {
                        grid.setSelectedCell(cell);
                    }

                    int commandId;
                    // Cell 9 leaves the windows open; every other command closes them first.
                    if ((commandId = cell.getId()) != 9) {
                        Screen.closeAll();
                    }

                    handleCommand(commandId);
                }
                return;
            }
            case 101: {
                GridList grid;
                Widget selected;
                if (eventCode == 0 && (grid = menu.getInputCell(20)) != null && (selected = grid.selected) != null) {
                    int commandId = selected.getId();
                    handleCommand(commandId);
                    // After a lock toggle, the row's label switches between texts 148 and 149 to
                    // match the new state.
                    TextWidget label;
                    if ((commandId == 934 || commandId == 940) && selected instanceof ClipPanel
                            && (label = (TextWidget) ((ClipPanel) selected).findByKind(24)) != null) {
                        label.setText(isSkillLocked() ? TextTables.getText(148) : TextTables.getText(149));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public final void handle(Screen menu) {
        menu.markDirty();
    }

    /**
     * Lists the unit's active statuses 1–30, skipping 25 and 26, one per line. They are split into
     * innate ones, which an Item2 reports through isInnate or a Pet through hasFlag, and all the
     * rest. Each list gets its heading only when it has an entry, and the regular list comes
     * first.
     */
    private static String describeStatus(Player4 target) {
        if (target == null) {
            return "";
        } else {
            String normalEffects = "";
            String innateEffects = "";

            for (int i = 1; i <= 30; ++i) {
                if (i != 25 && i != 26 && target.hasStatus(GameData.toBitMask(i))) {
                    int iconCode = BattleView.getStatusIcon(i);
                    boolean innate = false;
                    if (target instanceof Item2) {
                        Item2 holder = (Item2) target;
                        if (holder.innateType != 0 && holder.isInnate(GameData.toBitMask(i))) {
                            innate = true;
                        }
                    }

                    if (target instanceof Pet) {
                        Pet pet = (Pet) target;
                        if (pet.flags != 0 && pet.hasFlag(GameData.toBitMask(i))) {
                            innate = true;
                        }
                    }

                    if (innate) {
                        innateEffects = new StringBuffer().append(innateEffects).append(formatStatus(iconCode, i)).append("\n").toString();
                    } else {
                        normalEffects = new StringBuffer().append(normalEffects).append(formatStatus(iconCode, i)).append("\n").toString();
                    }
                }
            }

            if (!normalEffects.trim().equals("")) {
                normalEffects = new StringBuffer().append("Trạng thái \n").append(normalEffects).toString();
            }

            if (!innateEffects.trim().equals("")) {
                innateEffects = new StringBuffer().append("Trạng thái bẩm sinh \n").append(innateEffects).toString();
            }

            return new StringBuffer().append(normalEffects).append(innateEffects).toString();
        }
    }

    /**
     * Builds the status icon from ColorText.icon(10, textId), followed by the buff name in
     * parentheses. Category 25 names use one color and all other categories use a second color.
     */
    private static String formatStatus(int textId, int stateId) {
        int statusColor = 65280;
        int invulnerableColor = 16711680;
        String iconText = new StringBuffer().append("").append(ColorText.icon(10, textId)).toString();
        String result;
        if (GameData.getCategoryCode(stateId) == 25) {
            result = new StringBuffer().append(iconText).append(ColorText.colorize("(" + GameData.getBuffName(stateId) + ")", statusColor)).toString();
        } else {
            result = new StringBuffer().append(iconText).append(ColorText.colorize("(" + GameData.getBuffName(stateId) + ")", invulnerableColor)).toString();
        }

        return result;
    }

}

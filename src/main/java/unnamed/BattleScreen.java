/*
 * Runs the player's side of a turn-based battle screen: it builds the action menus, turns key,
 * touch and widget input into a chosen mode and target, encodes each choice as a small byte
 * packet, and hands finished actions to the Battle board. Input arrives through onKeyAction,
 * handleKey, onSoftKey and onWidgetEvent, which route through handleAction and onMenuCommand to a
 * GridCursor. When the cursor reports a move, showUnitInfo calls executeCommand, which stores
 * packets and calls finishTurn to commit once every required slot has an action. Mode, skill and
 * item each exist twice, and flag 32 (isAutoMode) picks which copy every getter and setter uses,
 * with activeUnit switching from active to partner. The busy flag stops onTurnStart from running
 * again until finishTurn or buildTimeline clears it, and buildTimeline later splits the board's
 * resolved commands into playback groups.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Both menu screens register this object with setHandler in the constructor.
 */
public final class BattleScreen implements Callback {

	/**
	 * Holds every non-null packet passed to storePacket, in arrival order. isReady counts these,
	 * and buildTimeline empties the vector only when the board state is nonzero.
	 */
	Vector packets = new Vector();
	BattleCanvas gameState;
	Battle board;

	/**
	 * A value of -1 means no mode has been chosen yet, which makes onTurnStart fall back to
	 * advanceRound.
	 */
	private byte mainMode = -1;
	private byte altMode = -1;
	/**
	 * Set on entry to onTurnStart and cleared by finishTurn and buildTimeline, so the turn setup
	 * runs once per turn even though every key event calls onTurnStart.
	 */
	private boolean busy = false;

	/**
	 * Plays frame 0 while autoEnabled is set and frame 3 otherwise, and paint draws it 50 px above
	 * the target cell.
	 */
	private Animation cursorAnim;
	Animation hudAnim;

	private Player2 active;
	Player2 partner;

	/**
	 * panel is screen type 100. battlePanel (type 101) is created only when panel's body has id
	 * 13, and flag 128 is set in that same case.
	 */
	MenuScreen panel;
	private MenuScreen battlePanel;
	/**
	 * Non-null only while a target is being picked. paint draws nothing without it, and key input
	 * is routed to it instead of the menu keys.
	 */
	GridCursor targeting;

	private Skill mainSkill;
	private Skill altSkill;
	private Card mainItem;
	private Card altItem;

	/**
	 * Cell index written into attack, skill and item packets. The loops here treat cells as 0 to
	 * 33, with 20 and up on the side opposite a unit below 20.
	 */
	byte targetIndex;

	boolean autoEnabled = true;

	/**
	 * Appends one row to list and its targetId to collected, so collected stays index-aligned with
	 * the rows. The row id becomes cursorPos, which onWidgetEvent later passes to handleAction.
	 * For example, the row built with cursorPos 4 reaches handleAction's item branch. For name ids
	 * 148, 149 and 158 the label spans the whole row from x 0 with align 3.
	 */
	private static void addAction(Vector collected, ListMenu list, LayoutContainer template, int targetId, byte action, int nameId, int cursorPos) {
		collected.addElement(new Integer(targetId));
		LayoutContainer row = (LayoutContainer)template.copy();
		CountCell idNode = (CountCell)row.findChildByKind(22);
		if (idNode != null) {
			idNode.selectIndex(targetId);
		}
		CountCell actionNode = (CountCell)row.findChildByKind(23);
		if (actionNode != null) {
			actionNode.selectIndex(action);
		}
		LabelWidget nameNode = (LabelWidget)row.findChildByKind(24);
		if (nameNode != null) {
			if (nameId == 148 || nameId == 149 || nameId == 158) {
				nameNode.setWidth(row.getContentWidth());
				nameNode.setOffset(0, nameNode.getOffsetY());
				nameNode.align = 3;
			}
 			nameNode.setText(TextTable.getText(nameId));
		}
		row.setId(cursorPos);
		list.addItem(row);
	}

	/**
	 * Rebuilds the type-101 action list and shows it as the only screen. reset runs first so any
	 * open target cursor is dropped.
	 */
	public final void submitTurn() {
		if(battlePanel == null) return;
		reset();

		ListMenu listBox = (ListMenu)battlePanel.getComponentById(20);
		if(listBox == null) return;
		LayoutContainer template = (LayoutContainer)battlePanel.getComponentById(21);
		if(template == null) return;

		listBox.clear();
		listBox.setScroll(0);
		Vector collected = new Vector();
		addAction(collected, listBox, template, 0, (byte) 0, 89, 2);
		addAction(collected, listBox, template, 1, (byte) 1, 90, 3);
		// In auto mode the rows for cursorPos 4 and 7 are left out. handleAction refuses those two
		// ids in that mode anyway, and the cursorPos 6 row below is also left out.
		if(!isAutoMode()) {
			addAction(collected, listBox, template, 2, (byte) 2, 91, 4);
		}
		addAction(collected, listBox, template, 3, (byte) 4, 93, 10);
		if(!isAutoMode()) {
			addAction(collected, listBox, template, 5, (byte) 5, 94, 7);
		}
		addAction(collected, listBox, template, 4, (byte) -1, 34, 8);
		addAction(collected, listBox, template, 6, (byte) 6, 151, 9);
		// Only one of the 940 and 934 rows appears, chosen by the current held state, so the row
		// always offers the toggle to the opposite state.
		if(gameState.hasFlag(16)) {
			if(isHeld()) {
				addAction(collected, listBox, template, -1, (byte) -1, 148, 940);
			} else {
				addAction(collected, listBox, template, -1, (byte) -1, 149, 934);
			}
		}
		if(!isAutoMode()) {
			addAction(collected, listBox, template, -1, (byte) -1, 158, 6);
		}

		// Copied in row order, so values[i] is the targetId of row i.
		int[] values = new int[collected.size()];
		for(int i = 0; i < collected.size(); ++i) {
			values[i] = ((Integer)collected.elementAt(i)).intValue();
		}

		listBox.setValues(values);
		listBox.setLoop(true);
		listBox.select(0);

		battlePanel.centerRoot();
		// closeAll runs before pushScreen so that battlePanel ends up as the only open screen.
		MenuScreen.closeAll();
		MenuScreen.pushScreen(battlePanel);
		if(gameState == null || battlePanel == null) return;
		// Flag 512 gates a hint aimed at the list's first kind-2 child. handleAction's case 2
		// clears the flag when that button is used.
		if(!gameState.hasFlag(512)) return;
		ListMenu listMenu = (ListMenu)battlePanel.getComponentById(20);
		if(listMenu == null) return;
		Widget attackButton = listMenu.findChildByKind(2);
		if(attackButton == null) return;
		(AccountManager.connection = new Canvas2(1)).showHint("Nhấn vào đâyChọn tấn công", attackButton.getX() + (attackButton.getWidth() / 2), attackButton.getY() + 5, 4);
		AccountManager.setTarget(attackButton.getX(), attackButton.getY(), attackButton.getWidth(), attackButton.getHeight());
		AccountManager.showStep(5);
	}

	/**
	 * Null data is dropped entirely. A valid index also records the packet in board.actions, which
	 * finishTurn checks in board state 0, and an out-of-range index is still appended to packets.
	 */
	private void storePacket(byte index, byte[] data) {
		if(data == null) return;
		if(board.actions != null && data != null && index >= 0 && index < board.actions.length) {
			board.actions[index] = data;
		}
		packets.addElement(data);
	}

	/**
	 * Counts stored packets without checking which slots they came from. One packet is enough
	 * unless flag 16 is set, which raises the requirement to two.
	 */
	public final boolean isReady() {
		if(packets == null) return false;
		if(gameState == null || board == null) return false;
		if(active == null) return false;

		boolean twoPlayer = gameState.hasFlag(16);
		int needed = twoPlayer ? 2 : 1;
		return packets.size() >= needed;
	}

	public final byte[] getPacket(int index) {
		// Returns null for any index MathUtil.isOutOfRange rejects.
		if(MathUtil.isOutOfRange(index, packets)) return null;
		return (byte[])packets.elementAt(index);
	}

	private void setMode(byte mode) {
		if(isAutoMode()) {
			altMode = mode;
		} else {
			mainMode = mode;
		}
	}

	protected final byte getMode() {
		return isAutoMode() ? altMode : mainMode;
	}

	/**
	 * Writing canMove into flag 32 also switches isAutoMode, so true hands selection to partner
	 * and false returns it to active. Components 4, 6 and 7 are shown only while the flag is
	 * clear.
	 */
	private void updateControls(boolean canMove) {
		gameState.setFlag(32, canMove);

		if(panel == null) return;
		boolean enabled = !canMove;
		Widget widget;
		if ((widget = panel.getComponentById(4)) != null) {
			widget.setVisible(enabled);
		}
		if ((widget = panel.getComponentById(6)) != null) {
			widget.setVisible(enabled);
		}
		if ((widget = panel.getComponentById(7)) != null) {
			widget.setVisible(enabled);
		}
	}

	private boolean isAutoMode() {
		return gameState.hasFlag(32);
	}

	/**
	 * Held means active carries state bit 1024, which handleAction toggles for ids 934 and 940.
	 */
	private boolean isHeld() {
		if(active == null) return false;
		return active.hasState(1024);
	}

	/**
	 * Focuses the panel button for a command: 1 maps to id 2, 2 to id 3 and 3 to id 4, matching
	 * handleAction's attack, skill and item ids. Any other value also forces mode 1.
	 */
	private void chooseCommand(int command) {
		if(panel == null) return;
		int componentId;
		switch(command) {
		case 1:
			componentId = 2; // Attack
			break;
		case 2:
			componentId = 3; // Skill
			break;
		case 3:
			componentId = 4; // Item
			break;
		default:
			this.setMode((byte) 1); // Attack
			componentId = 2;
			break;
		}
		Widget button = panel.getComponentById(componentId);
		if(button == null) return;
		ListMenu list = button.getParentList();
		if(list == null) return;
		list.focus(button);
	}

	/**
	 * Falls back to a plain attack with a target preset on the far side. For example, a unit in
	 * slot 5 gets targetIndex 20 and a unit in slot 22 gets 0. It then opens the attack cursor
	 * through onMenuCommand.
	 */
	private void advanceRound() {
		chooseCommand(1);
		Player2 unit = this.activeUnit();
		if(unit == null) return;
		targetIndex = unit.slot < 20 ? (byte)20 : (byte)0;
		this.onMenuCommand((byte) 1);
	}

	/**
	 * Copies real HP and MP into the shown values of both units, so bars drawn later match the
	 * current state, then sends command 1.
	 */
	private void syncHealth() {
		if(active == null) return;
		active.shownHp = active.hp;
		active.shownMp = active.mp;
		if(partner != null) {
			partner.shownHp = partner.hp;
			partner.shownMp = partner.mp;
		}
		gameState.sendCommand((byte) 1);
	}

	/**
	 * Runs once per turn thanks to the busy guard. Flag 4096 hands the turn to startBattle, and
	 * flag 2048 only hides component 12.
	 */
	private void onTurnStart() {
		if(busy) return;
		busy = true;
		setSkipButtons(false);
		if(gameState.hasFlag(4096)) {
			startBattle();
			return;
		}
		if(gameState != null && panel != null && gameState.hasFlag(512)) {
			Widget button = panel.getComponentById(2);
			if(button != null) {
				(AccountManager.connection = new Canvas2(1)).showHint("Nhấn vào đâyChọn tấn công", button.getX() + (button.getWidth() / 2), button.getY() + 5, 4);
				AccountManager.setTarget(button.getX(), button.getY(), button.getWidth(), button.getHeight());
				AccountManager.showStep(5);
			}
		}
		syncHealth();
		if(gameState != null && gameState.hasFlag(2048)) {
			setAttackVisible(false);
			return;
		}
		// When active cannot act but partner can, active gets a type-0 packet if it has no action
		// yet, and selection passes to partner.
		if(!Battle.canAct(active) && Battle.canAct(partner)) {
			if(active != null && board.getAction(active.slot) == null) {
				storePacket(active.slot, buildCommand((byte) 0, (short) -1));
			}
			updateControls(true);
		}
		if(battlePanel != null) {
			submitTurn();
			return;
		}
		// With no mode, or with item mode (a spent item must be picked again), the turn restarts
		// as an attack. Otherwise the last command is refocused and a fresh cursor is built.
		if(getMode() == -1) {
			advanceRound();
			return;
		}
		byte mode = this.getMode();
		if(mode == 3) {
			advanceRound();
			return;
		}
		chooseCommand(mode);
		targeting = createSelector();
		if(!autoEnabled) {
			advanceRound();
		}
	}

	protected final Player2 activeUnit() {
		return isAutoMode() ? partner : active;
	}

	private Skill currentSkill() {
		return isAutoMode() ? altSkill : mainSkill;
	}

	private Card currentItem() {
		return isAutoMode() ? altItem : mainItem;
	}

	public final void setAuto(boolean auto) {
		autoEnabled = auto;
		if(cursorAnim == null) return;

		if(auto) {
			cursorAnim.play(0, -1);
		} else {
			cursorAnim.play(3, -1);
		}
	}

	/**
	 * cursorAnim must be loaded before setAuto(true), which does nothing without it. active is
	 * assigned last, and none of the calls before it read it.
	 */
	public BattleScreen(BattleCanvas gameState) {
		Widget body;
		this.gameState = gameState;
		board = gameState.getBattle();
		cursorAnim = Animation.load(0x4B9);
		setAuto(true);
		hudAnim = Animation.load(0x4BC);
		panel = MenuScreen.createScreen(100);
		if(panel != null) {
			panel.setHandler(this);
			panel.centerRoot();
		}
		NotificationManager.loadLayout(panel, false);
		if (panel != null && (body = panel.getBody()) != null && body.getId() == 13) {
			gameState.setFlag(128, true);
			battlePanel = MenuScreen.createScreen(101);
			if (battlePanel != null) {
				battlePanel.setHandler(this);
				battlePanel.setOwner(panel);
			}
		}
		// When AccountManager.busy is already set, the screen opens with flag 4096 set, so the
		// first onTurnStart goes straight to startBattle.
		if (AccountManager.busy) {
			gameState.setFlag(4096, true);
			showSkipLabel();
			MenuScreen.updateOptionToggles(MoveController.gameState);
		}
		active = AccountManager.player;
	}

	/**
	 * Component 12 leads to submitTurn through handleAction. It is shown while a cursor or picker
	 * is open and hidden by reset.
	 */
	private final void setAttackVisible(boolean visible) {
		if(panel == null) return;
		Widget widget = panel.getComponentById(12);
		if(widget == null) return;
		widget.setVisible(visible);
	}

	/**
	 * The argument controls only component 932. Component 11319 is always hidden under flag 2048
	 * and otherwise follows AccountManager.busy.
	 */
	private final void setSkipButtons(boolean visible) {
		if(panel == null) return;
		Widget widget;
		if ((widget = panel.getComponentById(932)) != null) {
			widget.setVisible(visible);
		}
		if ((widget = panel.getComponentById(11319)) != null) {
			if(gameState.hasFlag(2048)) {
				widget.setVisible(false);
			} else {
				widget.setVisible(AccountManager.busy);
			}
		}
	}

	/**
	 * The label text is set only when component 932 is a LabelWidget, but the 11319 visibility is
	 * updated only after that check passes.
	 */
	private final void showSkipLabel() {
		if(panel == null) return;
		Widget widget = panel.getComponentById(932);
		if(widget == null || !(widget instanceof LabelWidget)) return;
		LabelWidget label = (LabelWidget)widget;
		label.setText(" Bỏ qua ");
		Widget button;
		if((button = panel.getComponentById(11319)) != null) {
			if(gameState.hasFlag(2048)) {
				button.setVisible(false);
			} else {
				button.setVisible(AccountManager.busy);
			}
		}
	}

	protected final void setSkillButtons(boolean visible) {
		if(panel == null) return;
		Widget button = panel.getComponentById(959);
		if(button != null) {
			button.setVisible(visible);
		}
		// Component 10 is touched only with flag 128, the layout in which battlePanel exists.
		if(gameState.hasFlag(128)) {
			Widget widget = panel.getComponentById(10);
			if(widget != null) {
				widget.setVisible(visible);
			}
		}
	}

	/**
	 * With flag 16 exactly one of 934 and 940 is visible, 934 when not held and 940 when held.
	 * Without the flag both are hidden.
	 */
	protected final void refreshButtons() {
		if(gameState == null) return;
		if(active == null) return;
		if(panel == null) return;
		boolean twoPlayer = gameState.hasFlag(16);
		boolean held = isHeld();
		Widget button;
		if((button = panel.getComponentById(934)) != null) {
			if(twoPlayer) {
				button.setVisible(!held);
			} else {
				button.setVisible(false);
			}
		}
		if((button = panel.getComponentById(940)) != null) {
			if(twoPlayer) {
				button.setVisible(held);
			} else {
				button.setVisible(false);
			}
		}
	}

	/**
	 * Mode 5 draws every unit's bars and status icons and names only the targeted unit. Other
	 * modes draw the target alone plus a caption box.
	 */
	public final void paint(Graphics g) {
		if(targeting == null) return;
		byte index = targetIndex;
		short x = gameState.getCellCoord(index, 0);
		short y = gameState.getCellCoord(index, 1);
		cursorAnim.draw(g, x, y - 50);

		if (getMode() == 5) {
			for (int i = 0; i < board.units.length; i++) {
				paintUnit(g, i, gameState.getCellCoord(i, 0), gameState.getCellCoord(i, 1), i == index, true);
			}

			return;
		}

		paintUnit(g, index, x, y, true, false);
		int borderColor = 0x2B1906;
		int bgColor = 0xFCA103;

		int textX;
		int textY;
		int width = 33;

		// With flag 128 the caption sits at the screen bottom with width 33. Otherwise it sits
		// above the height of panel component 1 (60 if the component is absent) with width 40. For
		// example, a screen height of 320 and a body height of 80 give textY 240.
		if (gameState.hasFlag(128)) {
			textX = GameCanvas.centerX;
			textY = GameCanvas.screenHeight;
		} else {
			int menuY = 60;
			Widget panelBody;
			if ((panelBody = panel.getComponentById(1)) != null) {
				menuY = panelBody.getHeight();
			}
			textX = GameCanvas.centerX;
			textY = GameCanvas.screenHeight - menuY;
			width = 40;
		}

		switch (this.getMode()) {
		case 1:
			Painter.drawBoxedText(g, borderColor, bgColor, "Công thường", textX, textY, width);
			return;
		case 2:
			Skill skill = currentSkill();
			Painter.drawBoxedText(g, borderColor, bgColor, GameUtils.fillPlaceholder("Kĩ năng-%U", skill != null ? skill.name : ""), textX, textY, width);
			return;
		case 3:
			Card card = currentItem();
			Painter.drawBoxedText(g, borderColor, bgColor, GameUtils.fillPlaceholder("Vật phẩm-%U", card != null ? card.name : ""), textX, textY, width);
			return;
		}
	}

	/**
	 * Nothing is drawn for an empty cell or a unit with status 1. The bar row starts 15 px left of
	 * and 3 px above the cell point.
	 */
	private final void paintUnit(Graphics g, int cell, int x, int y, boolean showAction, boolean mapElement) {
		Player2 unit = board.getUnit(cell);

		if(unit == null || unit.hasStatus(1)) {
			return;
		}

		int left = x - 15;
		int baseY = y - 3;

		if(unit.hp > 0) {
			int maxHp = unit.getStat(29);
			int hp = unit.hp;
			int color = 0xFFD329;
			int barX = left;
			int barY = baseY;

			g.setColor(0xF2E0E5);
			g.fillRect(barX, barY, 30, 7);
			barX++;
			barY++;
			g.setColor(0x3E012E);
			g.fillRect(barX, barY, 28, 5);
			barX++;
			barY++;

			// Scales HP to a 26 px bar. For example, 50 of 200 gives 6 px, and 1 of 200 gives 0,
			// which the next check raises to 1 so a living unit never shows an empty bar.
			int hpWidth = hp * 26 / maxHp;

			if(hp > 0 && hpWidth == 0) {
				hpWidth = 1;
			}

			g.setColor(0x91424F);
			g.fillRect(barX, barY, 26, 3);
			g.setColor(color);
			g.fillRect(barX, barY, hpWidth, 3);

			if(mapElement) {
				Font2 font;

				// Returning here also skips drawing the name below.
				if((font = gameState.font) == null) {
					return;
				}

				int iconHeight = font.getHeight(0);
				int upperIconX = left;
				int upperIconY = (baseY - iconHeight - 1);
				int lowerIconX = left;
				int lowerIconY = baseY;

				// Statuses 1 to 30 are checked, except 25 and 26. Each present icon advances its
				// row's x by the frame width, so icons line up left to right.
				for(int i = 1; i <= 30; i++) {
					if(i == 25 || i == 26) {
						continue;
					}

					if(!unit.hasStatus(GameTables.statusFlag(i))) {
						continue;
					}

					int frame = BattleCanvas.statusIconId(i);

					// Buff em tren, nf em duoi
					if (GameTables.statusCategory(i) == 25) {
						font.drawFrame(g, frame, upperIconX, upperIconY, 0, 33);
						upperIconX += font.getFrameWidth(frame);
					} else {
						font.drawFrame(g, frame, lowerIconX, lowerIconY, 0, 33);
						lowerIconX += font.getFrameWidth(frame);
					}
				}
			}
		}

		if(showAction) {
			// Anchor 17 is Graphics.TOP | HCENTER, so the name is centred under the cell point.
			Painter.drawOutlinedText(g, 0x7670, 0xD1EBD6, unit.getName(), x, baseY + 5, 17);
		}
	}

	/**
	 * A pointer coordinate of -1 means no touch. A focusable panel widget under the touch takes
	 * priority over the battlefield.
	 */
	private void resolveTouch() {
		int x = GameCanvas.getPointerX(GameCanvas.touchState);
		int y = GameCanvas.getPointerY(GameCanvas.touchState);
		if(x == -1 || y == -1) {
			return;
		}
		if(panel != null) {
			LayoutContainer body;
			Widget target;
			if (
				(body = panel.getBody()) != null
				&&
				(target = body.hitTestFocusable(x, y)) != null
			) {
				panel.setFocus(target);
				panel.notifyHandler(0);
				return;
			}
		}
		if(targeting != null) {
			GridCursor cursor = targeting;

			if(x == -1 || y == -1) return;
			// The first cell whose box contains the touch wins. A box is 30 plus a bar size wide,
			// centred on the cell x, and a bar size tall, ending at the cell y. For example, a
			// cell at (100,150) with sizes 10 and 20 covers x 80 to 120 and y 130 to 150.
			for(byte i = 0; i < 34; ++i) {
				short cx = cursor.input.getCellCoord(i, 0);
				short cy = cursor.input.getCellCoord(i, 1);
				int w;
				int h;
				if (Battle.isLeftSide(i)) {
					w = 30 + cursor.input.getBarSize(2);
					h = cursor.input.getBarSize(0);
				} else {
					w = 30 + cursor.input.getBarSize(3);
					h = cursor.input.getBarSize(1);
				}
				if(MathUtil.containsPoint(cx - w / 2, cy - h, w, h, x, y)) {
					cursor.selectIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * Key codes 42, 35 and 53 are the MIDP star, pound and 5 keys. -7 goes through
	 * handleAction(932), so handleAction's state checks apply to it.
	 */
	public final void onSoftKey(int key) {
		resolveTouch();
		switch(key) {
		case -7:
			handleAction(932);
			return;
		case -6:
		case 42:
			openMenu();
			return;
		case 35:
			requestRetreat();
			return;
		case 53:
			handleAction(11319);
			return;
		}
	}

	public final void onKeyAction(int key) {
		onTurnStart();
		// Key 0 never reaches the cursor. Without a cursor, key 5 is ignored here so it cannot
		// repeat a selection.
		if(targeting != null && key != 0) { targeting.handleKey(key); } else {
			if(key == 53) return;
			onKeyUp(key);
			showUnitInfo();
		}
	}

	public final void onKeyUp(int key) {
		resolveTouch();
		switch(key) {
		case -6:
		case 42:
			openMenu();
			return;
		case 35:
			requestRetreat();
			break;
		}
	}

	/**
	 * Advances both animations on every call. When the cursor has been moved, mode 5 opens an info
	 * window for the first target, and any other mode executes the command.
	 */
	private final void showUnitInfo() {
		if(cursorAnim != null) {
			cursorAnim.update();
		}

		if(hudAnim != null) {
			hudAnim.update();
		}

		if(targeting != null && targeting.isMoved()) {
			byte[] selections = targeting.getTargets();
			if(getMode() != 5) {
				executeCommand(getMode());
				return;
			}
			if(selections != null && selections.length > 0) {
				Player2 target = board.getUnit(selections[0]);
				if(target != null) {
					Player2 unit = target;
					StringBuffer buffer = new StringBuffer();
					buffer.append(unit.getName() + "(" + GameUtils.fillPlaceholder(TextTable.getText(177), unit.getLevel() + "") + ")" + "\n");
					// Stats 2 and 29 are shown as current and maximum HP, and stats 3 and 30 as
					// current and maximum MP.
					buffer.append("HP: " + unit.getStat(2) + "/" + unit.getStat(29) + "  ");
					buffer.append("MP: " + unit.getStat(3) + "/" + unit.getStat(30) + "\n");
					buffer.append("Hộ thuẫn miễn thương:" + unit.shield + "\n");
					buffer.append(describeStatus(unit));
					MenuScreen.createConfirmWindow("Thông tin nhân vật ", buffer.toString(), 6, (byte) 0, false);
				}
			}
			// Clearing the moved mark keeps the command from running twice on the next call.
			targeting.setMoved(false);
		}
	}

	/**
	 * reset runs after setMode so the previous cursor is dropped before the new mode builds its
	 * own.
	 */
	private void onMenuCommand(byte command) {
		this.setMode(command);
		this.reset();

		switch(this.getMode()) {
		case 1:
			targeting = createSelector();
			// Attack
			if(targeting != null && gameState != null && gameState.hasFlag(1024)) {
				gameState.setFlag(1024, false);
				for(int i = 0; i < 34; ++i) {
					Player2 unit = board.getUnit(i);
					if(unit != null) {
						if(unit.template != null && unit.getKind() == 2) {
							String label = "Nhấn vào đâyTấn công mục tiêu";
							short x = gameState.getCellCoord(i, 0);
							short y = gameState.getCellCoord(i, 1);
							int w;
							int h;
							if (Battle.isLeftSide(i)) {
								w = 30 + gameState.getBarSize(2);
								h = gameState.getBarSize(0);
							} else {
								w = 30 + gameState.getBarSize(3);
								h = gameState.getBarSize(1);
							}
							int cursorX = x - w / 2;
							int cursorY = y - h;
							(AccountManager.connection = new Canvas2(1)).showHint(label, x, cursorY, 4);
							AccountManager.setTarget(cursorX, cursorY, w, h);
							AccountManager.showStep(6);
							return;
						}
					}
				}
			}
		return;
		case 2:
			Player2 unit = activeUnit();
			if(unit != null) {
				Vector skills;
				// Only skills matching filter 3 are listed. A skill that fails canLearn keeps its
				// row, with the reason appended, and is refused later at confirmation in
				// onWidgetEvent.
				if((skills = Player2.filterSkills(unit.skills, (byte) 3)) != null && skills.size() != 0) {
					String detail = null;
					String[] label = new String[skills.size()];
					int[] value = new int[skills.size()];
					for(int i = 0; i < skills.size(); ++i) {
						Skill sk;
						if((sk = (Skill)skills.elementAt(i)) != null) {
							label[i] = sk.name + "(" + GameUtils.fillPlaceholder(TextTable.getText(177), sk.level + "") + ")";
							StringBuffer reason = new StringBuffer();
							if(!Skill.canLearn(unit, sk, reason)) {
								label[i] = label[i] + "(" + reason.toString() + ")";
							}
							// The row values follow 0, 1, 2, 3, 5, and every row past the fifth
							// gets -1. showItemPicker uses the same mapping.
							switch(i) {
							case 0:
								value[i] = 0;
								break;
							case 1:
								value[i] = 1;
								break;
							case 2:
								value[i] = 2;
								break;
							case 3:
								value[i] = 3;
								break;
							case 4:
								value[i] = 5;
								break;
							default:
								value[i] = -1;
								break;
							}
							if(detail == null) {
								detail = sk.getDescription(false);
							}
						}
					}
					MenuScreen caption;
					// The window is inactive and owned by panel, and picks come back to
					// onWidgetEvent as type 15.
					if((caption = MenuScreen.createListWindow(detail, label, skills, value, this, (byte) -1, null)) != null) {
						caption.setActive(false);
						caption.setOwner(panel);
					}
					setAttackVisible(true);
				} else {
					MenuScreen.createNamedWindow(TextTable.getText(15), TextTable.getText(41), false);
				}
			}
		return;
		case 3:
			// Item
			showItemPicker();
			break;
		case 4:
		case 0:
		default:
			return;
		case 5:
			targeting = createSelector();
			return;
		}
	}

	/**
	 * Maps modes to packet types: 1 to 1, 2 to 2, 3 to 3 and 6 to 4. Any other mode yields null,
	 * which storePacket discards. The packet is stored under activeUnit's slot.
	 */
	private void executeCommand(byte mode) {
		Player2 unit = activeUnit();
		if(unit == null) return;
		byte[] packet = null;

		switch(mode) {
		case 1:
			packet = buildCommand((byte) 1, (short) -1);
			break;
		case 2:
			packet = buildCommand((byte) 2, (short) -1);
			break;
		case 3:
			packet = buildCommand((byte) 3, (short) -1);
			if(packet != null && mode == 3) {
				Player2 owner;
				Inventory inventory;
				Card card;
				// The item is taken from active's inventory here when the packet is built, and
				// only when the board state is nonzero.
				if((owner = active) != null && board.getState() != 0 && (inventory = owner.inventory) != null && (card = this.currentItem()) != null)
					inventory.consume(card.category, 1);
			}
			break;
		case 6:
			packet = buildCommand((byte) 4, (short) -1);
			break;
		}
		this.storePacket(unit.slot, packet);

		// After active's choice, an able partner that is not held and not fleeing gets its own
		// selection turn. Otherwise partner's action is filled with its auto skill or a type-0
		// packet.
		if(!isAutoMode() && partner != null) {
			if(mode != 6 && !isHeld() && Battle.canAct(partner)) {
				updateControls(true);
			} else if(!tryAutoSkill(partner)) {
				this.storePacket(partner.slot, this.buildCommand((byte) 0, (short) -1));
			}
		}
		finishTurn();
	}

	/**
	 * Decides whether all required actions exist. In state 0 that means active has a board action
	 * and, with flag 16, partner does too; no active counts as ready. Other states use isReady's
	 * packet count. Menus close and busy is cleared in every case.
	 */
	private final void finishTurn() {
		boolean ready = true;

		this.reset();

		if (board.getState() == 0) {
			if (gameState != null && board != null) {
				if (active == null) {
					ready = true;
				} else {
					boolean twoPlayer = gameState.hasFlag(16);
					if (board.getAction(active.slot) == null) {
						ready = false;
					} else if (twoPlayer) {
						if (partner == null) {
							ready = false;
						} else if (board.getAction(partner.slot) == null) {
							ready = false;
						}
					}
				}
			}
		} else {
			ready = this.isReady();
		}

		if (ready) {
			updateControls(false);

			// State 0 commits the actions on the board and submits them through gameState. Other
			// states only mark the board as submitted.
			switch (board.getState()) {
				case 0: {
					board.commitActions();
					gameState.submitActions();

					break;
				}

				default: {
					board.setSubmitted(true);

					break;
				}
			}

			if(active != null) {
				board.markDone(active.slot);
			}

			if(partner != null) {
				board.markDone(partner.slot);
			}
		}

		MenuScreen.closeAll();
		busy = false;
	}

	private void showItemPicker() {
		Vector packs;
		Card card;
		Player2 unit;
		if((unit = active) == null) return;
		if(unit.inventory == null) {
			return;
		}
		// Only inventory items of type 2 are offered. An empty or missing list shows a message and
		// no picker.
		if((packs = unit.inventory.getItems(2)) == null || packs.size() == 0) {
			MenuScreen.createNamedWindow("Không có vật phẩm có thể dùng", "Không có vật phẩm có thể dùng trong chiến đấu!", false);
			return;
		}
		String[] names = AccountManager.buildItemLabels(packs, false);
		int[] itemTypes = new int[packs.size()];
		for(int i = 0; i < packs.size(); ++i) {
			switch(i) {
			case 0:
				itemTypes[i] = 0;
				break;
			case 1:
				itemTypes[i] = 1;
				break;
			case 2:
				itemTypes[i] = 2;
				break;
			case 3:
				itemTypes[i] = 3;
				break;
			case 4:
				itemTypes[i] = 5;
				break;
			default:
				itemTypes[i] = -1;
				break;
			}
		}
		String icon = null;
		if((card = (Card)packs.elementAt(0)) != null) {
			icon = card.describeFull(null, -1, false);
		}
		MenuScreen picker;
		if((picker = MenuScreen.createListWindow(icon, names, packs, itemTypes, this, (byte) -1, null)) != null) {
			picker.setActive(false);
			picker.setOwner(panel);
		}
		setAttackVisible(true);
	}

	/**
	 * The second GridCursor argument comes from the mode: 0 for attack and info, the item's range,
	 * or the skill's damageMax. A missing skill or item, or any other mode, returns null with no
	 * screen changes.
	 */
	private GridCursor createSelector() {
		GridCursor cursor = null;

		switch(this.getMode()) {
		case 1:
			cursor = new GridCursor(this, (byte) 0);
			break;
		case 3:
			Card card;
			if((card = currentItem()) == null) {
				return null;
			}
			cursor = new GridCursor(this, card.range);
			cursor.rewardInfo = card;
			break;
		case 2:
			Skill skill;
			if((skill = currentSkill()) == null) {
				return null;
			}
			cursor = new GridCursor(this, skill.damageMax);
			cursor.selector = skill;
			break;
		case 5:
			cursor = new GridCursor(this, (byte) 0);
			break;
		}
		if(cursor != null) {
			cursor.updateSelection();
			setAttackVisible(true);
			MenuScreen.closeAll();
		}
		return cursor;
	}

	/**
	 * Restores frame 0 of the cursor animation, drops the cursor and hides component 12.
	 */
	public final void reset() {
		setAuto(true);
		targeting = null;
		setAttackVisible(false);
	}

	/**
	 * Returns false when the action is refused. Under flag 2048 only 8, 9, 10, 959 and 932 pass,
	 * and any other id resets the screen. Otherwise ids other than 8 and 9 are refused while the
	 * board resolves unless they are 933, and refused without flag 1 unless they are 932 or 11319.
	 * For example, 2 during resolution returns false.
	 */
	private final boolean handleAction(int actionId) {
		if(gameState.hasFlag(2048)) {
			if(actionId != 9 && actionId != 8 && actionId != 959 && actionId != 10 && actionId != 932) {
				reset();
				return false;
			}
		} else {
			if(board.isResolving() && actionId != 9 && actionId != 8 && actionId != 933) {
				return false;
			}
			if(!gameState.hasFlag(1) && actionId != 9 && actionId != 8 && actionId != 932 && actionId != 11319) {
				return false;
			}
		}

		switch(actionId) {
		case 932:
			gameState.resetBoard();
			setSkipButtons(false);
			break;
		case 959:
			gameState.pollNetwork();
			break;
		case 11319:
			if(gameState.hasFlag(4096)) {
				gameState.setFlag(4096, false);
				AccountManager.busy = false;
				showSkipLabel();
				MenuScreen.updateOptionToggles(MoveController.gameState);
			}
			break;
		default:
			break;
		case 8:
			openMenu();
			break;
		case 9:
			requestRetreat();
			break;
		case 10:
			this.onMenuCommand((byte) 5);
			break;
		case 2:
			// The first attack press after the hint turns flag 512 into 1024, so onMenuCommand
			// shows the follow-up hint on a target.
			if(gameState.hasFlag(512)) {
				gameState.setFlag(512, false);
				gameState.setFlag(1024, true);
				onMenuCommand((byte) 1);
				return true;
			}
			// Pressing attack again while the attack cursor is up marks it moved, so the next
			// showUnitInfo executes on the current target.
			if(this.getMode() == 1 && autoEnabled && targeting != null) {
				targeting.setMoved(true);
				return true;
			}
			onMenuCommand((byte) 1);
			break;
		case 3:
			this.onMenuCommand((byte) 2);
			break;
		case 4:
			if(isAutoMode()) {
				MenuScreen.createNamedWindow(TextTable.getText(15), "Trân thú không thể dùng vật phẩm!", false);
				return false;
			}
			this.onMenuCommand((byte) 3);
			break;
		case 6:
			if(!gameState.hasFlag(4096)) {
				AccountManager.busy = true;
				gameState.setFlag(4096, true);
				showSkipLabel();
				startBattle();
			}
			break;
		case 7:
			if(isAutoMode()) {
				MenuScreen.createNamedWindow(TextTable.getText(15), "Trân thú không thể chủ động bỏ chạy!", false);
				return false;
			}
			// Mode is cleared after fleeing so the next turn starts again through advanceRound.
			this.executeCommand((byte) 6);
			this.setMode((byte) -1);
			break;
		case 12:
			submitTurn();
			break;
		case 934:
		case 940:
			if(active != null) {
				boolean held = isHeld();
				// Removing the state and adding it back only when the new value is held avoids
				// duplicate state bits.
				held = !held;
				active.removeState(1024);
				if(held) active.addState(1024);
				refreshButtons();
				// Becoming held while partner is selecting ends partner's choice right away, with
				// its auto skill or a type-0 packet, and tries to finish the turn.
				if(isAutoMode() && isHeld() && partner != null && !board.isResolving() && gameState.hasFlag(1)) {
					if(!tryAutoSkill(partner)) {
						storePacket(partner.slot, buildCommand((byte) 0, (short) -1));
					}
					finishTurn();
				}
			}
			break;
		}
		return true;
	}

	private void openMenu() {
		Unit unit;
		if ((unit = active) == null)
			return;
		int pageId = -1;
		if (unit.canMove())
			pageId = 4;
		MenuScreen.openMapScreen(pageId);
	}

	public final void requestRetreat() {
		Unit unit = active;

		if(unit == null) {
			return;
		}

		if(unit.canMove()) {
			GameDialog.openChatChannel(4, false);
		} else {
			GameDialog.openChatChannel(-1, false);
		}
	}

	public final void closeWidget(MenuScreen caption) {
		caption.markDirty();
	}

	/**
	 * Type 100 is the command panel, and every action except 9 closes all menus first. Type 101 is
	 * the battlePanel list.
	 */
	public final void onWidgetEvent(MenuScreen caption, int invokeCmd) {
		if(caption == null) return;
		switch(caption.getType()) {
		case 100:
			ListMenu listBox;
			Widget focus;
			if(invokeCmd == 0 && (focus = caption.getFocus()) != null) {
				if((listBox = focus.getParentList()) != null) {
					listBox.focus(focus);
				}
				int actionId;
				if((actionId = focus.getId()) != 9) MenuScreen.closeAll();
				this.handleAction(actionId);
			}
			return;
		case 101:
			ListMenu menuList;
			Widget slot;
			if(invokeCmd == 0 && (menuList = caption.getEditField(20)) != null && (slot = menuList.selected) != null) {
				int actionId = slot.getId();
				this.handleAction(actionId);
				// After a held toggle the row text switches between texts 148 and 149, matching
				// the choice submitTurn makes when it builds the list.
				if((actionId == 934 || actionId == 940) && slot instanceof MenuPanel) {
					LabelWidget label;
					if((label = (LabelWidget)((MenuPanel)slot).findChildByKind(24)) != null) {
						label.setText(isHeld() ? TextTable.getText(148) : TextTable.getText(149));
					}
				}
			}
			break;
		case 15:
			ListMenu list;
			Vector items;
			Object selected;
			if ((list = (ListMenu)caption.getComponentById(2)) != null && (items = (Vector) list.getData()) != null && (selected = items.elementAt(list.selectedIndex)) != null) {
				// Events 4 and 5 mark the row as confirmed and show its description in the window
				// title. Event 0 acts only on that same row, so picking needs a preview and then a
				// confirmation, and a different row gets its preview first through
				// notifyHandler(4).
				if (invokeCmd == 4 || invokeCmd == 5) {
					String string = "";
					if (selected instanceof Skill) {
						Skill skill = (Skill) selected;
						list.confirmedIndex = list.selectedIndex;
						string = skill.getDescription(false);
					} else if (selected instanceof Card) {
						Card card = (Card) selected;
						list.confirmedIndex = list.selectedIndex;
						string = card.describeFull(null, -1, false);
					}
					MenuScreen.setWindowTitle(caption, string);
				} else if (invokeCmd == 0) {
					if (selected instanceof Skill) {
						Skill skill = (Skill) selected;
						if (list.selectedIndex == list.confirmedIndex) {
							StringBuffer reason = new StringBuffer();
							// A skill that fails canLearn shows its reason and leaves the picker
							// open.
							if (!Skill.canLearn(activeUnit(), skill, reason)) {
								MenuScreen.createNamedWindow(TextTable.getText(14),
										reason.toString(), true);
								return;
							} else {
								if (isAutoMode()) {
									altSkill = skill;
								} else {
									mainSkill = skill;
								}
								targeting = createSelector();
								caption.markDirty();
								return;
							}
						} else {
							caption.notifyHandler(4);
							return;
						}
					} else if (selected instanceof Card) {
						Card card = (Card) selected;
						if (list.selectedIndex == list.confirmedIndex) {
							if (isAutoMode()) {
								altItem = card;
							} else {
								mainItem = card;
							}
							targeting = createSelector();
							caption.markDirty();
						} else {
							caption.notifyHandler(4);
							return;
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * Lists the active statuses (1 to 30, skipping 25 and 26), putting innate ones in a separate
	 * block. Each block's header is added only when the block has entries.
	 */
	private static String describeStatus(Player2 unit) {
		if (unit == null)
			return "";
		String status = "";
		String bamSinhStatus = "";
		for (int i = 1; i <= 30; i++) {
			if (i == 25 || i == 26)
				continue;
			if (!unit.hasStatus(GameTables.statusFlag(i)))
				continue;
			int id = BattleCanvas.statusIconId(i);
			boolean isBamSinh = false;
			if (unit instanceof PlayerUnit) {
				PlayerUnit player = (PlayerUnit) unit;
				if (player.innate != 0) {
					if (player.isInnate(GameTables.statusFlag(i)))
						isBamSinh = true;
				}
			}
			if (unit instanceof Pet) {
				Pet pet = (Pet) unit;
				if (pet.flags != 0) {
					if (pet.isInnate(GameTables.statusFlag(i)))
						isBamSinh = true;
				}
			}
			if (isBamSinh) {
				bamSinhStatus += formatStat(id, i) + "\n";
			} else {
				status += formatStat(id, i) + "\n";
			}
		}
		if (!status.trim().equals("")) {
			status = "Trạng thái \n" + status;
		}
		if (!bamSinhStatus.trim().equals("")) {
			bamSinhStatus = "Trạng thái bẩm sinh \n" + bamSinhStatus;
		}
		return status + bamSinhStatus;
	}

	/**
	 * The duration is green for category 25 and red for everything else.
	 */
	private static String formatStat(int id, int level) {
		String name = "" + ColorText.lookup(10, id);
		if (GameTables.statusCategory(level) == 25) {
			name += ColorText.colorize("(" + GameTables.statusDuration(level) + ")", 0x00FF00);
		} else {
			name += ColorText.colorize("(" + GameTables.statusDuration(level) + ")", 0xFF0000);
		}
		return name;
	}

	/**
	 * Layout: one type byte. Types 1, 2 and 3 add the target byte. Type 2 adds a short skill id,
	 * taken from the argument when it is positive and from the current skill otherwise, and type 3
	 * adds the item category byte. Types 0 and 4 are the type byte alone. For example, an attack
	 * on cell 21 is {1, 21}. Any exception yields null.
	 */
	private byte[] buildCommand(byte type, short skillId) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(output);
		try {
			stream.writeByte(type);
			switch(type) {
			case 1:
				stream.writeByte(targetIndex);
				break;
			case 2:
				stream.writeByte(targetIndex);
				if(skillId > 0) {
					stream.writeShort(skillId);
				} else {
					stream.writeShort(currentSkill().skillId);
				}
				break;
			case 3:
				stream.writeByte(targetIndex);
				stream.writeByte(currentItem().category);
				break;
			}
			return output.toByteArray();
		} catch(Exception e) {
			return null;
		} finally {
			MathUtil.closeQuietly(output);
			MathUtil.closeQuietly(stream);
		}
	}

	/**
	 * Splits board.commands into playback groups. Opcodes 31 and 32 start a group when the actor's
	 * group differs from the previous command's actor. Opcode 33 starts one when flag bit 16 or
	 * 512 is set. The first command always opens a group. For example, actors A and A (opcodes 31,
	 * 32), then B (31, other group), give [[A, A], [B]].
	 */
	public final Vector buildTimeline() {
		try {
			Vector sequences = new Vector();

			if(board.commands == null) {
				return sequences;
			}

			byte prevType = 0;
			Vector current = null;

			for(int i = 0; i < board.commands.size(); ++i) {
				Command2 cmd;

				if((cmd = (Command2)board.commands.elementAt(i)) == null) {
					continue;
				}

				byte prev = prevType;
				byte type = cmd.actor;

				prevType = type;

				int value = cmd.flags;

				switch(cmd.opcode) {
				case 31:
				case 32:
					if(!Battle.sameGroup(prev, type)) {
						current = new Vector();
						sequences.addElement(current);
					}
				break;
				case 33:
					if(Battle.hasBit(value, 16) || Battle.hasBit(value, 512)) {
						current = new Vector();
						sequences.addElement(current);
					}
				break;
				}

				if(current == null) {
					current = new Vector();
					sequences.addElement(current);
				}

				current.addElement(cmd);
			}

			// Then restores the input UI for the next turn: busy off, selection back to active,
			// and stored packets dropped only when the state is nonzero. Any exception returns
			// null.
			reset();
			MenuScreen.closeAll();
			busy = false;
			updateControls(false);

			int battleState = board.getState();

			if(battleState != 0) {
				packets.removeAllElements();
			}

			setSkipButtons(true);
			return sequences;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Fills turn actions without input. It needs flag 1 and an idle board, and in state 0 active
	 * must be able to act. A unit that cannot act sends type 0, and otherwise the auto skill or an
	 * attack is used.
	 */
	private void startBattle() {
		if(!gameState.hasFlag(1)) return;
		if(board.isResolving()) return;

		if(board.getState() != 0 || Battle.canAct(active)) {
			if(board.getAction(active.slot) == null) {
				if(!Battle.canAct(active)) {
					storePacket(active.slot, buildCommand((byte) 0, (short) -1));
				} else {
					if(!tryAutoSkill(active)) {
						// Attack the first unit that can act on the opposing range of slots
						int target;
						if(board != null) {
							int start = 0;
							int end = board.getUnitCount();
							// A left-side active searches cells 20 to 33, otherwise 0 up to the
							// unit count. If no unit there can act, the target stays at the first
							// cell searched.
							if(Battle.isLeftSide(active.slot)) {
								start = 20;
								end = 34;
							}
							target = start;
							for(int i = start; i < end; i++) {
								if(Battle.canAct(board.getUnit(i))) {
									target = i;
									break;
								}
							}
						} else {
							target = 0;
						}
						targetIndex = (byte) target;
						storePacket(active.slot, buildCommand((byte) 1, (short) -1));
					}
				}
			}

			if(gameState.hasFlag(16) && partner != null && board.getAction(partner.slot) == null) {
				if(!tryAutoSkill(partner)) {
					storePacket(partner.slot, buildCommand((byte) 0, (short) -1));
				}
			}
			syncHealth();
			finishTurn();
		}
	}

	/**
	 * targetIndex is saved and restored so the auto skill's target does not replace the player's
	 * selection. The skill must pass canLearn, and its target comes from board.findTarget.
	 */
	private boolean tryAutoSkill(Player2 unit) {
		if(unit == null) return false;
		Skill sk;
		if((sk = unit.findSkill(unit.autoSkillId)) != null && Skill.canLearn(unit, sk, null)) {
			byte old = targetIndex;
			targetIndex = (byte)board.findTarget(unit, sk.damageMax, true);
			this.storePacket(unit.slot, this.buildCommand((byte) 2, (short)sk.skillId));
			targetIndex = old;
			return true;
		}
		return false;
	}

	/**
	 * In state 0 with an empty queue, missing actions are filled with type 0 and the turn is
	 * finished. In other states, when neither active nor a non-held partner can act, the board is
	 * only marked submitted. Otherwise the key goes through normal turn input.
	 */
	public final void handleKey(int key) {
		if(board.getState() == 0) {
			if(GameUtils.sizeOf(board.queue) <= 0) {
				if(board.getAction(active.slot) == null) {
					storePacket(active.slot, buildCommand((byte) 0, (short) -1));
				}
				if(gameState.hasFlag(16) && partner != null && board.getAction(partner.slot) == null) {
					storePacket(partner.slot, buildCommand((byte) 0, (short) -1));
				}
				syncHealth();
				finishTurn();
				return;
			}
		} else {
			boolean idle = !Battle.canAct(active) && !(partner != null && !isHeld() && Battle.canAct(partner));
			if(idle) {
				syncHealth();
				board.setSubmitted(true);
				return;
			}
		}
		this.onTurnStart();
		this.resolveTouch();
		if(targeting != null) {
			targeting.handleKey(key);
		} else {
			switch(key) {
			case -6:
				this.submitTurn();
				break;
			case 35:
				requestRetreat();
				break;
			}
		}
		showUnitInfo();
	}

}

/*
 * Keeps the target cursor for a battle screen. It moves BattleScreen.targetIndex across the
 * board's two sides in response to key codes and gets the affected cells from Battle.targetsFor.
 * computeTargets writes the chosen index, the target array and the auto flag back to the screen,
 * so the screen and the cursor share the selection state. The board and input fields are set only
 * when the constructor receives a non-null screen.
 */
package unnamed;

/**
 * Trỏ xem mục tiêu trong lưới ô chiến trường khi nào thì có mục tiêu đấy
 */
public final class GridCursor {
	
	/**
	 * Consulted by computeTargets only when the screen mode is 2; rewardInfo is consulted only in
	 * mode 3.
	 */
	Skill selector;    // kỹ năng
	Card rewardInfo;     // thẻ
	
	// Lấy ra mục tiêu hiện tại
	public final byte[] getTargets() {
		return this.targets;
	}
	
	private byte[] targets;
	
	/**
	 * Set by selectIndex when the current index is chosen again with auto enabled; cleared only
	 * through setMoved.
	 */
	private boolean moved;
	
	public final boolean isMoved() {
		return this.moved;
	}
	
	public final void setMoved(boolean val) {
		this.moved = val;
	}
	
	/**
	 * Taken from the screen's gameState; handleKey checks its flag 2048 to choose between reset
	 * and submit.
	 */
	BattleCanvas input;
	private BattleScreen panel; 		// giao diện trỏ
	private Battle layout; 	// Chiến trường
	/**
	 * Passed as the effect type to every computeTargets and findTarget call.
	 */
	private byte mode;  	// kiểu trỏ
	
	public GridCursor(BattleScreen panel, byte mode) {
		this.panel = panel;
		if (this.panel != null) {
			this.input = this.panel.gameState;
			this.layout = this.panel.board;
		}
		this.mode = mode;
	}

	
	/**
	 * First tries the screen's current index with the target check. If that has no valid target,
	 * it falls back to the board's findTarget choice, or 0 when there is no unit or board, and
	 * applies it unchecked.
	 */
	public final void updateSelection() {
		if(this.computeTargets(this.panel.targetIndex, this.mode, true)==1) return;
		Player2 active = this.panel.activeUnit();
		int defaultId = 0;
		if(this.panel!=null&&active!=null&&this.layout!=null){
			defaultId = this.layout.findTarget(active, this.mode, false);
		}
		this.computeTargets(defaultId, this.mode, false);
	}


	/**
	 * Cells are numbered base + column * 2 + row, with base 0 on side 1 and 20 otherwise, and the
	 * column count comes from rowSizeA or rowSizeB. Index 25 gives column 2, row 1. Moving past a
	 * row edge switches to the other side and clamps the column, so index 1 moved in direction 3
	 * becomes 20.
	 */
	private final void moveCursor(int dir) {
		int side = Battle.getSide(this.panel.targetIndex);
		int base;
		int rows;
		if (side == 1) {
			base = 0;
			rows = this.layout.rowSizeA;
		} else {
			base = 20;
			rows = this.layout.rowSizeB;
		}
		
		int linePos = this.panel.targetIndex - base;
		int columnPos = linePos / 2;
		int rowPos = linePos % 2;
		
		switch (dir) {
			case 0:{
				--columnPos;
				if (columnPos < 0) {
					columnPos = rows - 1;
				}
				break;
			}
			
			case 1:{
				++columnPos;
				if (columnPos >= rows) {
					columnPos = 0;
				}
				break;
			}
			
			case 2:{
				--rowPos;
				if (rowPos < 0) {
					rowPos = 1;
					if (side == 1) {
						base = 20;
						if (columnPos >= this.layout.rowSizeB) {
							columnPos = this.layout.rowSizeB - 1;
						}
					} else {
						base = 0;
						if (columnPos >= this.layout.rowSizeA) {
							columnPos = this.layout.rowSizeA - 1;
						}
					}
				}
				break;
			}
			
			case 3:{
				++rowPos;
				if (rowPos >= 2) {
					rowPos = 0;
					if (side == 1) {
						base = 20;
						if (columnPos >= this.layout.rowSizeB) {
							columnPos = this.layout.rowSizeB - 1;
						}
					} else {
						base = 0;
						if (columnPos >= this.layout.rowSizeA) {
							columnPos = this.layout.rowSizeA - 1;
						}
					}
				}
				break;
			}
		}
		
		int targetIndex = base + (columnPos << 1) + rowPos;
		this.selectIndex(targetIndex);
	}


	
	/**
	 * Keys 50 and 56 step the column and keys 52 and 54 step the row. Key 53 re-selects the
	 * current index, which marks the cursor as moved when auto is on.
	 */
	public final void handleKey(int keyCode) {
		switch (keyCode) {
			case -7:{
				if (this.input != null && this.input.hasFlag(2048)) {
					this.panel.reset();
				} else {
					this.panel.submitTurn();
				}
				break;
			}
			case 50:{
				this.moveCursor(0);
				break;
			}
			
			case 52:{
				this.moveCursor(2);
				break;
			}
			
			case 53:{
				this.selectIndex(this.panel.targetIndex);
				break;
			}
			
			case 54:{
				this.moveCursor(3);
				break;
			}
			
			case 56:{
				this.moveCursor(1);
				break;
			}
			
			case 35: {
				this.panel.requestRetreat();
				break;
			}
		}
	}
	
	/**
	 * Any other index recomputes the targets without the target check, so it is taken whenever an
	 * active unit exists.
	 */
	public final void selectIndex(int targetIndex) {
		if (this.panel.targetIndex == targetIndex) {
			if (this.panel.autoEnabled) {
				this.moved = true;
				return;
			}
		} else {
			this.computeTargets(targetIndex, this.mode, false);
		}
	}

	/**
	 * Returns -1 when there is no active unit, or when checkTarget is set and no cell holds a
	 * valid unit. Otherwise it stores cfgId and the targets and returns 1. Effect type 35 targets
	 * the active unit's empty slot instead of asking the board.
	 */
	private int computeTargets(int cfgId, byte effectType, boolean checkTarget) {
		Player2 active = this.panel.activeUnit();
		if(active==null) return -1;
		byte[] targets = null;
		Player2 unit;
		Player2 current;
		if(this.layout!=null){
			if(effectType == 35){
				int pos;
				if((pos = Battle.findEmptySlot(active)) >= (byte)0){
					targets = new byte[]{(byte)pos};
				}
			}else{
				targets = this.layout.targetsFor(active.id, cfgId, effectType);
			}
		}
		boolean hasRealTarget = false;
		if(targets==null){
			hasRealTarget = false;
		}else{
			// The screen mode picks the rule for a valid cell. Mode 3 with a card and mode 2 with
			// a skill check availability; mode 1 excludes the active unit; mode 5 needs
			// Battle.canPlace. Any other case counts every occupied cell.
			byte folder = this.panel.getMode();
			int count = 0;
			int i = 0;
			while(i<targets.length){
				byte target = targets[i];
				if((unit = this.layout.playerAt(target))!=null){
					if(this.rewardInfo!=null&&folder==(byte)3){
						if(!unit.isUnavailable()||this.rewardInfo.hasSkillEffect()){
							++count;
						}
					} else if(this.selector!=null&&folder==(byte)2){
						if(Skill.canLearn(this.panel.activeUnit(), this.selector, null)&&!unit.isLockedFor(1)&&(!unit.isUnavailable()||this.selector.hasElementEffect())){
							++count;
						}
					}else if(folder==(byte)1){
						if(Battle.canPlace(unit)&&((current = this.panel.activeUnit())==null||unit.id!=current.id)){
							++count;
						}
					}else if(folder!=(byte)5||Battle.canPlace(unit)){
						++count;
					}
				}
				++i;
			}
			hasRealTarget = count > 0;
		}
		boolean success = hasRealTarget;
		if(checkTarget){
			if(!success){
				return -1;
			}
		}
		// The auto flag always reflects whether any valid target exists, even when an unchecked
		// index is stored without one.
		this.panel.setAuto(success);
		this.panel.targetIndex = (byte)cfgId;
		this.targets = targets;
		return 1;
	}

}

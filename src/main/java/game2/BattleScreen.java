/*
 * Runs the battle command screen: it shows the action menus, takes the player's choice of action
 * and target, and queues one small byte packet per unit until the turn is complete. Every action
 * type, skill and item is kept in two slots, and flag 32 (read by isAutoMode) picks the slot:
 * mainUnit's set while the flag is clear, partnerUnit's set while it is set. processTurn prepares
 * a turn once, guarded by busy. Input then runs through dispatchMenuItem, handleMenuCommand and a
 * GridNavigator, and ends in applyCommand, which builds a packet with buildPacket and stores it
 * with storeData. endTurnIfDone or collectActions closes the turn and clears busy, so the next
 * processTurn can run.
 */
package game2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Set as the handler of both menu dialogs and of the skill and item select dialogs, so one
 * instance follows a whole battle across many turns.
 */
public final class BattleScreen implements Handler {

    /**
     * Battle scene shared with the caller; it holds the bit flags tested throughout, the slot
     * positions and the match that the constructor copies into party.
     */
    BattleScene   flags;
    /**
     * Match data: unit slots, per-unit command records, the storage array written by storeData,
     * and the action list read by collectActions.
     */
    Layout        party;

    /**
     * Chosen action type for the main unit's set; -1 means none yet, and processTurn then falls
     * back to a default attack. The values used are 1 attack, 2 skill, 3 item, 5 inspect and 6
     * flee.
     */
    private byte  actionNormal     = -1;
    /**
     * The same value for the partner's set; getActionType and setActionType choose between the two
     * fields through flag 32.
     */
    private byte  actionAlt        = -1;
    
    /**
     * Set by processTurn so that turn setup runs only once per turn; only endTurnIfDone and
     * collectActions clear it.
     */
    private boolean  busy              = false;   
    
    /**
     * Taken from AccountManager.player as the last step of the constructor, so the earlier
     * constructor steps never read it.
     */
    private Player2 mainUnit;
    
    
    
    /**
     * Drawn above the targeted slot; setAuto switches it between state 0 and state 3.
     */
    private Icon  cursor;
    Icon  effectSprite;       
    
    /**
     * Dialog 100. Its child ids (2, 3, 4, 6, 7, 12, 932, 959, 11319 and others) are the button ids
     * that dispatchMenuItem switches on.
     */
    Dialog2 menuPanel;
    /**
     * Dialog 101 with its own grid. It exists only when menuPanel's content has id 13, and while
     * it exists startTurn replaces the button-focus path in processTurn.
     */
    private Dialog2 subMenu;
    
    /**
     * Non-null only while a target is being chosen. paint draws nothing without it, and key input
     * goes to it first.
     */
    GridNavigator actionSelector;
    
    
    
    // nguồn data để send    
    Vector  dataBlocks       = new Vector(); 


    /**
     * Second unit, commanded through the partner slots while flag 32 is set; every use below
     * checks it for null first.
     */
    Player2 partnerUnit;
    
    
    /**
     * Skill picked for the main unit in the skill list; the list handler in onDialogEvent sets it.
     */
    private Skill   skill;
    /**
     * Skill picked for the partner, set by the same handler while flag 32 is set.
     */
    private Skill   altSkill;
    
    
    
    
    
    
    
    
    
    
    /**
     * Item picked for the main unit; its useType goes into type-3 packets.
     */
    private Item2    item;
    private Item2    altItem;

    /**
     * Slot index of the current target, written as one byte in attack, skill and item packets. The
     * hit test scans slots 0 to 33.
     */
    byte       targetIndex       = 0;

    /**
     * When true, pressing the attack button again while the attack selector is open confirms the
     * target; setAuto also mirrors the value in the cursor state.
     */
    boolean      autoBattle  = true;


    /**
     * Clones the template slot into one menu row. Child 22 shows the logical action index ai,
     * child 23 shows icon frame ret, label 24 shows string textResId, and the row's order is uid,
     * which dispatchMenuItem later receives as the action id. ai is also pushed onto refs, and
     * startTurn turns refs into the grid's index map. Rows with ai -1 have no slot in the action
     * index space.
     */
    private static void addAction(Vector refs, GridMenu grid, Container slot, int ai, byte ret, int textResId, int uid) {
        // Lưu lại thứ tự hiển thị
        refs.addElement(new Integer(ai));
        Container copyPanel = (Container) slot.copy();

        // Gán icon
        int icon = ret;
        
        ItemCell icoDef = (ItemCell) copyPanel.getChildById(22);
        if (icoDef != null) {
            icoDef.select(ai);
        }
        ItemCell ico = (ItemCell) copyPanel.getChildById(23);
        if (ico != null) {
            ico.select(icon);
        }
        
        // Gán label
        int textIndex = textResId;
        Label or = (Label) copyPanel.getChildById(24);
        if (or != null) {
            // Labels 148, 149 and 158 belong to the rows that have no icon, so the label is
            // stretched over the full content width and realigned.
            if (textIndex == 148 || textIndex == 149 || textIndex == 158) {
                or.setWidth(copyPanel.getContentWidth());
                or.setSpan(0, or.rateA());
                or.align = 3;
            }
            String text = GameStrings.getText(textIndex);
            or.setText(text);
        }
        
        
        int formatArg = uid;
        copyPanel.setOrder(formatArg);
        
        
        grid.addItem(copyPanel);
    }
    


    


    /**
     * Rebuilds the action list in dialog 101 for the current mode and shows it as the only dialog.
     * Example: outside auto mode, with flag 16 set and the unit not switched, the index map
     * becomes {0,1,2,3,5,4,6,-1,-1}. In auto mode the item, flee and auto rows are left out, and
     * the map becomes {0,1,3,4,6}.
     */
    public final void startTurn() {
        Dialog2 panel = subMenu;
        if (panel == null) return;
        
        // Drops any open target selector and hides the target row before the menu appears, so a
        // half-finished target choice is never left visible behind it.
        clearSelection();
        
        GridMenu grid = (GridMenu) panel.getChildById(20);
        if (grid == null) return;
    
        Container slot = (Container) subMenu.getChildById(21);
        if (slot == null) return;
    
        // Old rows are cleared and scrolling restarts at the top, because the set of rows differs
        // between modes.
        grid.clearItems();
        grid.setFirstIndex(0);
        
        // Tập ánh xạ lại index -> action
        Vector refs = new Vector();
        int ai;
        ai = 0; addAction(refs, grid, slot, ai, (byte) 0,  89, 2);  // Thường
        ai = 1; addAction(refs, grid, slot, ai, (byte) 1,  90, 3);  // Kỹ năng
        if (!isAutoMode()) {
            ai = 2; addAction(refs, grid, slot, ai, (byte) 2,  91, 4);  // Vật phẩm
        }
        ai = 3; addAction(refs, grid, slot, ai, (byte) 4,  93, 10); // Xem thông tin
        if (!isAutoMode()) {
            ai = 5; addAction(refs, grid, slot, ai, (byte) 5,  94, 7);  // Bỏ chạy
        }
        ai = 4; addAction(refs, grid, slot, ai, (byte) -1, 34, 8);  // Xem chi tiết
        ai = 6; addAction(refs, grid, slot, ai, (byte) 6,  151, 9); // Trạng thái

        // Dòng đổi vị trí
        if (flags.hasFlag(16)) {
            // The row's uid is 940 or 934 to match the two switch cases in dispatchMenuItem, and
            // its label shows which way the swap goes now.
            if (isSwitched()) {
                addAction(refs, grid, slot, -1, (byte) -1, 148, 940);
            } else {
                addAction(refs, grid, slot, -1, (byte) -1, 149, 934);
            }
        }
        if (!isAutoMode()) {
            addAction(refs, grid, slot, -1, (byte) -1, 158, 6); // Tự động
        }

        // Map thứ tự an toàn
        int[] indexOrder = new int[refs.size()];
        // Copies the recorded ai values in the order the rows were added, so grid position i maps
        // back to action index indexOrder[i].
        for (int i = 0; i < refs.size(); i++) {
            indexOrder[i] = ((Integer) refs.elementAt(i)).intValue();
        }
        grid.setIndexMap(indexOrder);
        grid.setScrollable(true);
        
        // Layout & hiển thị
        grid.setLayout(0);
        panel.center();
        // Every dialog is removed before the push, so the action list is the only one on the
        // stack.
        Dialog2.removeAll();
        
        Dialog2.push(panel);
        // hướng dẫn
        
        BattleScreen self = this;
        // While flag 512 is set, a tutorial arrow points at grid child 2: horizontally at its
        // centre, vertically 5 px below its top. The highlight rect is set to that child's bounds
        // and tutorial step 5 starts.
        if (self.flags != null
                && self.subMenu != null
                && self.flags.hasFlag(512)) {
            GridMenu menu = (GridMenu) self.subMenu.getChildById(20);
            Component anchor = menu != null ? menu.getChildById(2) : null;
            if (anchor != null) {
                Border tutBox = new Border(1);
    
                int arrowX = anchor.rateB() + anchor.getWidth() / 2;
                int arrowY = anchor.getY()+5 ;
                AccountManager.connection = tutBox; 
                AccountManager.connection.showText("Nhấn vào đây"+
                        "Chọn tấn công", arrowX, arrowY, 4);
    
                AccountManager.setTargetRect(anchor.rateB(), anchor.getY(), anchor.getWidth(), anchor.getHeight());
                AccountManager.startTutorial(5);
               
            }
        }
    }

   

    /**
     * A null packet is ignored entirely. Otherwise the packet is written into party storage at
     * index type when that index is inside the array, and it is always appended to dataBlocks,
     * even when the index is out of range.
     */
    private void storeData(byte type, byte[] packet) {
        if (packet == null) return;
        Layout layout=party;

        byte[] dataToStore = packet;
        byte slotId = type;
        
        Layout l = layout;
        if (l.storage != null
                && dataToStore != null 
                && (slotId >= 0 && slotId < l.storage.length)) {
            l.storage[slotId] = dataToStore;
        }
        
        dataBlocks.addElement(packet);
    }

   

    /**
     * Kiểm tra tất cả lệnh đã xong chưa.
     */
    public final boolean isReady() {
        // A. Kiểm tra mảng dữ liệu gửi đi
        if (this.dataBlocks == null) {
            // No queue means nothing can have been chosen yet.
            return false;
        }
    
        // C. Kiểm tra sự tồn tại của cờ và đội hình reference
        if (this.flags == null || this.party == null) {
            return false;
        }
        
        // D. Kiểm tra an toàn cho nhân vật chính
        if (this.mainUnit == null) {
            return false;
        }
    
        // Xác định số lượng hành động tối thiểu cần có (1 hoặc 2)
        int unitsNeeded = flags.hasFlag(16) ? 2 : 1;
        
        // Two packets are needed when flag 16 is set (main and partner), otherwise one. Entries
        // are counted, not distinct units, so two stores for the same unit also reach two.
        if (this.dataBlocks.size() < unitsNeeded) {
            return false;
        }
        
    
        
        return true;
    }

    /**
     * Lấy dữ liệu đã tạo.
     */
    public final byte[] getData(int idx) {
        // An index outside dataBlocks returns null rather than throwing.
        if (StringUtil.isOutOfRange(idx, dataBlocks)) {
           
            return null;
        }
        
      
        return (byte[])dataBlocks.elementAt(idx);
    }

    /**
     * Writes the action type into the active unit's slot, as flag 32 selects it.
     */
    private void setActionType(byte action) {
        if (isAutoMode()) {
            this.actionAlt = action;
        } else {
            this.actionNormal = action;    
        }
    }

    protected final byte getActionType() {
        if (isAutoMode()) {
            return this.actionAlt;
        }
        return this.actionNormal;
    }

    /**
     * Sets flag 32, which moves every slot getter to the partner set. Buttons 4, 6 and 7 (items,
     * auto and flee in dispatchMenuItem) are disabled while it is on and enabled again when it is
     * turned off.
     */
    private void setAutoMode(boolean value) {
        flags.setFlag(32, value);

        // Khóa các nút 4, 6, 7 khi bật chế độ này
        if (menuPanel == null)
            return;

        boolean interactEnabled = !value;

        Component menuButton = menuPanel.getChildById(4);
        if (menuButton != null) {
            menuButton.setEnabled(interactEnabled);
        }

        menuButton = menuPanel.getChildById(6);
        if (menuButton != null) {
            menuButton.setEnabled(interactEnabled);
        }
        menuButton = menuPanel.getChildById(7);
        if (menuButton != null) {
            menuButton.setEnabled(interactEnabled);
        }
    }

    private boolean isAutoMode() {
        return flags.hasFlag(32);
    }

    /**
     * The swap state is flag 1024 on the main unit; with no main unit there is no swap.
     */
    private boolean isSwitched() {
        if (mainUnit == null) {
            return false;
        }
        return mainUnit.hasFlag(1024);
    }

    /** Đưa con trỏ menu về nút ứng với loại hành động */
    private void focusMenuButton(int type) {
        if (menuPanel == null) {
            return;
        }
        int buttonId;
        // Action types 1, 2 and 3 focus buttons 2, 3 and 4. Any other type, including -1 and 5, is
        // changed to attack (1), and button 2 is focused.
        switch (type) {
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
                setActionType((byte) 1);
                buttonId = 2;
                break;
        }
        Component button = menuPanel.getChildById(buttonId);
        if (button == null) {
            return;
        }
        GridMenu grid = button.getGrid();
        if (grid != null) {
            grid.setSelected(button);
        }
    }

    /**
     * Focuses the attack button and aims at the first slot of the opposite side, then opens the
     * attack selector. Example: an active unit with id 5 targets slot 20, and one with id 22
     * targets slot 0.
     */
    private void selectDefaultAttack() {
        focusMenuButton(1);
        Player2 unit = getActiveUnit();
        if (unit == null) {
            return;
        }
        targetIndex = (byte) (unit.id < 20 ? 20 : 0);
        handleMenuCommand((byte) 1);
    }

    /** Lưu lại HP/MP hiện tại của các unit */
    private final void saveUnitStats() {
        if (mainUnit == null) {
            return;
        }
        // Records HP and MP before the turn resolves, for both units when a partner exists, and
        // then sets the scene state to 1.
        mainUnit.prevHp = mainUnit.hp;
        mainUnit.prevMp = mainUnit.mp;
        if (partnerUnit != null) {
            partnerUnit.prevHp = partnerUnit.hp;
            partnerUnit.prevMp = partnerUnit.mp;
        }
        flags.setState((byte) 1);
    }

    /** Chuẩn bị lượt mới (chỉ chạy một lần cho đến khi kết thúc lượt) */
    private void processTurn() {
        // Second and later calls in the same turn do nothing; the turn-ending methods clear busy
        // again.
        if (busy) {
            return;
        }
        busy = true;
        setSkipVisible(false);
        // With flag 4096 set, no menu is shown and commands are generated by runAutoBattle.
        if (flags.hasFlag(4096)) {
            runAutoBattle();
            return;
        }
        Component anchor;
        // The same tutorial arrow that startTurn shows, here anchored on menu button 2 for the
        // layout without a sub-menu.
        if (flags != null && menuPanel != null && flags.hasFlag(512)
                && (anchor = menuPanel.getChildById(2)) != null) {
            AccountManager.connection = new Border(1);
            AccountManager.connection.showText("Nhấn vào đây" +
                    "Chọn tấn công", anchor.rateB() + anchor.getWidth() / 2, anchor.getY() + 5, 4);
            AccountManager.setTargetRect(anchor.rateB(), anchor.getY(), anchor.getWidth(), anchor.getHeight());
            AccountManager.startTutorial(5);
        }
        saveUnitStats();
        // With flag 2048 set, the target row is hidden and no commands are prepared.
        if (flags != null && flags.hasFlag(2048)) {
            setTargetVisible(false);
            return;
        }
        // If the main unit cannot act but the partner can, the main unit gets an empty type-0
        // packet (only if it has no record yet), and input moves to the partner's slots.
        if (!Layout.isActive(mainUnit) && Layout.isActive(partnerUnit)) {
            if (mainUnit != null && party.findRecord(mainUnit.id) == null) {
                storeData(mainUnit.id, buildPacket((byte) 0, (short) -1));
            }
            setAutoMode(true);
        }
        // Layouts with a sub-menu always start from the action list.
        if (subMenu != null) {
            startTurn();
            return;
        }
        // With no previous choice, the turn starts with a normal attack.
        if (getActionType() == -1) {
            selectDefaultAttack();
            return;
        }
        byte action = getActionType();
        // An item choice is not carried into a new turn; it falls back to attack as well.
        if (action == 3) {
            selectDefaultAttack();
            return;
        }
        // Any other action is refocused and its selector rebuilt. For a skill or item this yields
        // null when nothing was picked. When autoBattle is false, attack is forced afterwards.
        focusMenuButton(action);
        actionSelector = createSelector();
        if (!autoBattle) {
            selectDefaultAttack();
        }
    }

    
    /**
     * Lấy nhân vật đang thực hiện lệnh.
     */
    protected final Player2 getActiveUnit() {
        if (isAutoMode()) {
            return partnerUnit;
        } else {
            return mainUnit;
        }
    }
    
    
    /**
     * Same slot rule as getActiveUnit: partner skill while flag 32 is set, main skill otherwise.
     */
    private Skill getActiveSkill() {
        if (isAutoMode()) {
            return altSkill;
        } else {
            return skill;
        } 
    }

    private Item2 getActiveItem() {
        if (isAutoMode()) {
            return altItem;
        } else {
            return item;
        }
    }

    /**
     * Keeps the cursor state in step with the flag: state 0 when on, state 3 when off.
     */
    public final void setAuto(boolean act) {
        this.autoBattle = act;
        if (cursor != null) {
            if (act) {
                cursor.setState(0, -1);
            } else {
                cursor.setState(3, -1);
            }
        }
    }
    
    /**
     * The order matters. party is read from the scene before anything else, the cursor exists
     * before setAuto uses it, and the sub-menu is created only after MessageBoard has loaded the
     * layout whose content id is checked. When AccountManager.ready is already set, flag 4096 is
     * raised so processTurn goes straight to runAutoBattle.
     */
    public BattleScreen(BattleScene flags) {
        this.flags = flags;
        this.party = this.flags.getMatch();
    
        this.cursor = Icon.create(1209);
        
        setAuto(true);
        this.effectSprite = Icon.create(1212);

        this.menuPanel = Dialog2.create(100);
        if (menuPanel != null) {
            menuPanel.setHandler(this);
            menuPanel.center();
        }
        
        MessageBoard.loadLayout(menuPanel, false);

        BattleScreen self = this;
        if (self.menuPanel != null) {
            Container menu = (Container) self.menuPanel.getContent();
            // Content id 13 marks the layout that uses dialog 101. Flag 128 records this, and
            // paint and setAttackVisible read it.
            if (menu != null && menu.getId() == 13) {
                self.flags.setFlag(128, true);
                self.subMenu = Dialog2.create(101);
                if (self.subMenu != null) {
                    self.subMenu.setHandler(self);
                    self.subMenu.setOwner(self.menuPanel);
                }
            }
        }
        
        if (AccountManager.ready) {
            this.flags.setFlag(4096, true);
            showSkipLabel();
            Dialog2.updateSettings(PathFinder.ui);
        }
        this.mainUnit = AccountManager.player;

    }

    /**
     * Child 12 is the target row; it is turned on or off with the selector.
     */
    private final void setTargetVisible(boolean show) {
        Dialog2 panel = menuPanel;
        if (panel == null) return;
        
        Component row = panel.getChildById(12);
        if (row == null) return;

        row.setEnabled(show);
    }

    /**
     * Only child 932 follows show. Child 11319 is always disabled under flag 2048 and otherwise
     * follows AccountManager.ready.
     */
    private final void setSkipVisible(boolean show) {
        Dialog2 panel = menuPanel;
        if (panel == null) return;
        
        Component row = panel.getChildById(932);
        if (row != null) {
            row.setEnabled(show);
        }
        Component back = panel.getChildById(11319);

        if (back != null) {
            if (flags.hasFlag(2048)) {
                back.setEnabled(false);
            }
            else {
                back.setEnabled( AccountManager.ready );
            }
        }
    }

    /**
     * Runs only when child 932 is a Label; it then sets the text and applies the same enabling
     * rule to child 11319 as setSkipVisible.
     */
    private final void showSkipLabel() {
        Dialog2 panel = menuPanel;
        if (panel == null) return;
        
        Component row = panel.getChildById(932);
        if (row == null || !(row instanceof Label)) return;
        
        Label text = (Label) row;
        String label = " Bỏ qua ";
        text.setText(label);
        
        
        Component back = panel.getChildById(11319);

        if (back != null) {
            if (flags.hasFlag(2048)) {
                back.setEnabled(false);
            }
            else {
                back.setEnabled( AccountManager.ready );
            }
        }
    }

   
    /**
     * Child 959 always follows show; child 10 follows it only in the sub-menu layout (flag 128).
     */
    protected final void setAttackVisible(boolean show) {
        Dialog2 panel = menuPanel;
        if (panel == null) return;
        
        Component row = panel.getChildById(959);
        if (row != null) {
            row.setEnabled(show);
        }
        if (flags.hasFlag(128)) {
            row = panel.getChildById(10);
            if (row != null) {
                row.setEnabled(show);
            }
        }
    }

    /**
     * With flag 16 set, exactly one swap button is enabled: 934 before the swap, 940 after it.
     * Without the flag, both are disabled.
     */
    protected final void updateSwitchButtons() {
        if (flags == null || mainUnit == null)
            return;
    
        Dialog2 panel = this.menuPanel;
        if (panel == null)
            return;
    
        // Lấy trạng thái hiện tại
        final boolean allowSwitch = flags.hasFlag(16);
        final boolean hasSwitched = isSwitched();
    
        if (allowSwitch) {
            // Chỉ một trong hai nút được bật, tùy hasSwitched
            Component downBtn = panel.getChildById(934);
            if (downBtn != null) {
                downBtn.setEnabled(!hasSwitched);
            }
    
            Component upBtn   = panel.getChildById(940);
            if (upBtn != null) {
                upBtn.setEnabled(hasSwitched);
            }
        } else {
            // Không được đổi ngũ: cả hai đều disabled
            Component downBtn = panel.getChildById(934);
            if (downBtn != null) {
                downBtn.setEnabled(false);
            }
    
            Component upBtn   = panel.getChildById(940);
            if (upBtn != null) {
                upBtn.setEnabled(false);
            }
        }
    }

    // vẽ đội hình flags
    public final void paint(Graphics g) {
        // Drawing happens only while a selector is open. The cursor sits 50 px above the target
        // slot's position.
        GridNavigator selector = actionSelector;
        if (selector == null) return;
        
        int slot = targetIndex;

        short cx  = flags.getPosition(slot, 0);
        short cy  = flags.getPosition(slot, 1);
        cursor.draw(g, cx, cy-50);

        // In inspect mode every slot gets its bar and status icons, the targeted slot also gets
        // its name, and no heading is drawn.
        if (getActionType() == 5) {
            Graphics gRef=g;

            BattleScreen self = this;
            int active = slot;

            for (int j = 0; j < self.party.slots.length; j++) {
                short x = self.flags.getPosition(j, 0);
                short y = self.flags.getPosition(j, 1);
                
                self.paintUnit(gRef, j, x, y, j == active, true);
            }

            return;
        } 
        paintUnit(g, slot, cx, cy, true, false);

        
        final int textColor = 2824454;
        final int outlineColor = 16556291;
        
        final int tx;
        final int ty;
        int boxHeight=33;
        // In the sub-menu layout the heading sits at the bottom centre in a box 33 high. Otherwise
        // it is raised by the height of menu child 1 (60 when that child is missing) and the box
        // is 40 high.
        if (flags.hasFlag(128)) {
            tx = MainCanvas.centerX;
            ty = MainCanvas.screenHeight;
		} else {
			int menuHeight = 60;
            Component labelButton = this.menuPanel.getChildById(1);
	        if (labelButton != null) {
	        
	        	menuHeight=labelButton.getHeight();
	        	
            }
            tx = MainCanvas.centerX;
	        ty = MainCanvas.screenHeight - menuHeight;
            boxHeight=40;
        }
        // Vẽ heading theo loại hành động
		switch (getActionType()) {
		case 1:
			Painter.drawHeading(g, textColor, outlineColor, "Công thường", tx, ty, boxHeight);
			break;
		case 2:
			Skill activeSkill = getActiveSkill();
			String skillLabel = activeSkill != null ? activeSkill.name : "";
			Painter.drawHeading(g, textColor, outlineColor, GameUtil.fillPlaceholder("Kĩ năng-%U", skillLabel), tx, ty, boxHeight);
			break;
		case 3:
			Item2 activeItem = getActiveItem();
			String itemLabel = activeItem != null ? activeItem.name : "";
			Painter.drawHeading(g, textColor, outlineColor, GameUtil.fillPlaceholder("Vật phẩm-%U", itemLabel), tx, ty, boxHeight);
			break;
		}
    }

    /**
     * Draws one unit's HP bar and, when requested, its status icons and name. A missing unit, or
     * one with effect bit 1, draws nothing.
     */
    private final void paintUnit(Graphics g, int index, int x, int y, boolean isSelected, boolean showInfo) {
        Player2 unit = this.party.getUnit(index);
        if (unit == null || unit.hasEffect(1)) { 
            return;
        }

        BattleScreen self =this;

        final int gauge = 30;
        final int border = gauge;
        final int thickness = 7;

        final int barWidth = gauge;
        final int fillH = thickness - 2;

        // The bar is 30 px wide, centred on x, 7 px tall, and starts 3 px above y.
        int startY = y - 3;
        int startX = x - barWidth / 2;

        // --- Vẽ thanh máu theo style BattleScene ---
        if (unit.hp > 0) {
            int unitMaxHp= unit.getStat(29);
            int unitHp= unit.hp;
            Graphics gRef=g;
            final int outer = 0xf2e0e5;
            gRef.setColor(outer);
            gRef.fillRect(startX, startY, border, thickness);

            // Nested rectangles: the 30x7 outer edge, a 28x5 frame inset by 1, and a 26x3 inner
            // track inset by 2.
            int frameX = startX + 1;
            int frameY = startY + 1;

            final int inner = 0x3e012e;
            gRef.setColor(inner);
            gRef.fillRect(frameX, frameY, border - 2, fillH);

            // Tính chiều rộng khoảng trống bên trong thanh rỗng
            int innerW = border - 4; // Khoảng trống của thanh rỗng
            int innerStartX = frameX + 1;
            int innerStartY = frameY + 1;
            int innerFillH = fillH - 2;

            // Vẽ nền cho phần HP đã mất
            final int lostHp = 0x91424f;
            gRef.setColor(lostHp);
            gRef.fillRect(innerStartX, innerStartY, innerW, innerFillH);

            // Tính chiều rộng phần máu còn lại
            final int hpFillW = (unitHp * innerW) / unitMaxHp;

            int minWidth =1;
            int clampedHpFillW = (unitHp > 0 && hpFillW == 0) 
                ? minWidth 
                : hpFillW;
            
            final int hpfill = 0xffd329;
            gRef.setColor(hpfill);
            gRef.fillRect(innerStartX, innerStartY, clampedHpFillW, innerFillH);


            // Status icons come from the scene's background sprite. When that sprite is missing
            // the method returns here, so the name is not drawn either.
            if (showInfo) {
                FrameSprite statSprite = self.flags.background;           
                if (statSprite == null) {
                    return;
                }
                int offsetY=statSprite.getOffsetY(0);
                
                // Two icon rows: one above the bar, raised by frame 0's offset, and one along the
                // bar's top edge.
                int topY = startY - offsetY - 1;
                int topX = startX; 

                int bottomX = startX; 
                int bottomY = startY;
                
                // Effects 1 to 30 are checked, except 25 and 26. Effects whose default range code
                // is 25 go in the top row and the rest in the bottom row, and each drawn frame
                // moves that row's x by isTypeFive of its frame.
                for (int i = 1; i <= 30; i++) {
                    
                    // bỏ qua block
                    if (i == 25 || i == 26) {
                        continue;
                    }

                    int mask = GameTables.bitMask(i);
                    boolean hasEffect = unit.hasEffect(mask);

                    if (hasEffect) {
                        int unitType = BattleScene.getUnitClass(i);
                        
                        
                        
                        if (GameTables.getDefaultRangeCode(i) == 25) {
                            statSprite.drawFrame(g, unitType, topX, topY, 
                                    0, Graphics.BOTTOM | Graphics.HCENTER);
                            topX +=statSprite.isTypeFive(unitType);
                            
                        } else {
                            statSprite.drawFrame(g, unitType, bottomX, bottomY, 
                                    0, Graphics.BOTTOM | Graphics.HCENTER);
                            bottomX +=statSprite.isTypeFive(unitType);
                           
                        }
                    }
                }
            }
        } 
        

        // --- Vẽ tên nhân vật nếu là đang chọn ---
        if (isSelected) {
            // The name is drawn 5 px under the bar's top, only for the highlighted unit.
            String name=unit.getName();
            final int textColor = 30320;
            final int outlineColor = 13757398;
            
            Painter.drawLabel(g,
                    textColor, outlineColor,
                    name,
                    x, startY + 5,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }



    

    /**
     * Tự động chọn ô hành động tại tọa độ touch.
     */
    private void autoSelectAction() {
        // A coordinate of -1 means there is no pointer position, so touch handling is skipped.
        int touchX = MainCanvas.getX(MainCanvas.pointer);
        int touchY = MainCanvas.getY(MainCanvas.pointer);

        if (touchX == -1 || touchY == -1)
            return;

        // Ưu tiên popup nếu có
        BattleScreen self = this;
        boolean handled = false;
        
        Dialog2 popup = self.menuPanel;
        Container content = popup != null ? (Container) popup.getContent() : null;
        // A component of the main menu under the touch point takes priority: it gets focus and its
        // dialog handler is notified with key 0, and the slot hit test is skipped.
        Component atPoint = content != null ? content.getChildAt(touchX, touchY) : null;
        if (atPoint != null) {
            popup.setFocus(atPoint);
            popup.notifyHandler(0);
            handled = true;
        }
        
        // Chuyển sang chọn action
        if (handled == false){
            GridNavigator selector = actionSelector ;
            if (selector == null) {
                return;
            }
            
            int slot = -1;
            int midX = touchX;
            int midY = touchY;

            if (midX == -1 || midY == -1) {  
                return;
            }

            // Each of the 34 slots is tested and the first hit wins. The box is 30 px wider than
            // the layout width (indices 2 and 3) and as tall as the layout height (0 and 1), with
            // front and back rows using separate values. It is centred on cx with its bottom at
            // cy. Example: cx 100, cy 200, w 60, h 40 gives the rect (70,160,60,40).
            for (byte i = 0; i < 34; i++) {
                short cx = selector.keyHandler.getPosition(i, 0);
                short cy = selector.keyHandler.getPosition(i, 1);

                int w, h;
                if (Layout.isFrontRow(i)) {
                    w = 30 + selector.keyHandler.getLayout(2);
                    h = selector.keyHandler.getLayout(0);
                } else {
                    w = 30 + selector.keyHandler.getLayout(3);
                    h = selector.keyHandler.getLayout(1);
                }

                // child coords = center (cx,cy) -> top-left = cx - w/2, cy - h
                int leftX  = cx - w / 2;
                int topY   = cy - h;

                if (StringUtil.isInRect(leftX, topY, w, h, midX, midY)) {
                    slot = i;
                    break;
                }
            }

            if (slot >= 0) {
                selector.jumpTo((byte) slot);
                return;
            } 
        }
    }

    /**
     * The touch position is resolved first, then the key is mapped. In MIDP, 42, 35 and 53 are the
     * star, pound and 5 keys. -7 triggers skip (932), -6 or star opens details, pound opens
     * status, and 5 toggles auto battle (11319).
     */
    public final void handleCommand(int key) {
        autoSelectAction();
        switch (key) {
            case -7:
                dispatchMenuItem(932);
                return;
            case -6:
            case 42:
                openDetails();
                return;
            case 35:
                openStatusPanel();
                break;
            case 53:
                dispatchMenuItem(11319);
                return;
            default:
                break;
        }
    }

    /**
     * processTurn runs first so a turn is always prepared. While a selector is open, non-zero keys
     * go only to it. Key 5 is otherwise ignored here.
     */
    public final void handleKey(int key) {
        processTurn();
        if (actionSelector != null && key != 0) {
            actionSelector.onKey(key);
            return;
        }
        if (key == 53) {
            return;
        }
        handleShortcut(key);
        showUnitInfo();
    }

    public final void handleShortcut(int key) {
        autoSelectAction();
        switch (key) {
            case -6:
            case 42:
                openDetails();
                return;
            case 35:
                openStatusPanel();
                break;
            default:
                break;
        }
    }

    /** Tự động ra lệnh cho các unit khi bật chế độ tự đánh */
    private final void runAutoBattle() {
        // Auto commands are issued only with flag 1 set, a party that is not full, and, in mode 0,
        // an active main unit.
        if (!flags.hasFlag(1)) {
            return;
        }
        if (party.isFull()) {
            return;
        }
        if (party.getMode() == 0 && !Layout.isActive(mainUnit)) {
            return;
        }
        // The main unit is commanded only if it has no record yet. An inactive unit gets type 0.
        // An active one uses its auto skill when possible and otherwise attacks the first active
        // unit in the opposite range. Example: a main id in the front row scans slots 20 to 33; if
        // none is active, the target stays 20.
        if (party.findRecord(mainUnit.id) == null) {
            if (!Layout.isActive(mainUnit)) {
                storeData(mainUnit.id, buildPacket((byte) 0, (short) -1));
            } else if (!tryAutoSkill(mainUnit)) {
                // Chọn mục tiêu còn sống đầu tiên ở phía đối diện
                int target;
                if (party != null) {
                    int from = 0;
                    int to = party.getSlotCount();
                    if (Layout.isFrontRow(mainUnit.id)) {
                        from = 20;
                        to = 34;
                    }
                    target = from;
                    for (int i = from; i < to; i++) {
                        if (Layout.isActive(party.getUnit(i))) {
                            target = i;
                            break;
                        }
                    }
                } else {
                    target = 0;
                }
                targetIndex = (byte) target;
                storeData(mainUnit.id, buildPacket((byte) 1, (short) -1));
            }
        }
        // The partner gets its auto skill or an empty type-0 packet, only when flag 16 is set and
        // it has no record yet.
        if (flags.hasFlag(16) && partnerUnit != null && party.findRecord(partnerUnit.id) == null
                && !tryAutoSkill(partnerUnit)) {
            storeData(partnerUnit.id, buildPacket((byte) 0, (short) -1));
        }
        // Stats are recorded first, because endTurnIfDone may end the turn right away.
        saveUnitStats();
        endTurnIfDone();
    }

    /** Dùng kỹ năng tự động của unit nếu dùng được */
    private final boolean tryAutoSkill(Player2 unit) {
        // Returns false when there is no unit, or when its auto skill is missing or cannot be used
        // now, so the caller can fall back.
        if (unit == null) {
            return false;
        }
        Skill autoSkill = unit.getSkill(unit.autoSkillId);
        if (autoSkill != null && Skill.canUse(unit, autoSkill, null)) {
            // targetIndex is swapped to the picked target only while the packet is built, then
            // restored, so the player's cursor target is unchanged. The skill id is passed
            // explicitly, and a positive id is written as is.
            byte savedTarget = targetIndex;
            targetIndex = (byte) party.pickTarget(unit, autoSkill.shape, true);
            storeData(unit.id, buildPacket((byte) 2, (short) autoSkill.skillId));
            targetIndex = savedTarget;
            return true;
        }
        return false;
    }

        


	public final void processInput(int action) {
        // In mode 0, a code index of 0 or less makes every unit without a record get an empty
        // type-0 packet, and the turn then ends without further input.
        if (party.getMode() == 0) {
            int current =
                    GameUtil.codeToIndex(this.party.code);
            if (current <= 0) {
                if (party.findRecord(mainUnit.id) == null)
                    storeData(mainUnit.id, buildPacket(
                            (byte) 0, (short) -1));
                if (flags.hasFlag(16)
                        && partnerUnit != null) {
                    if (party.findRecord(partnerUnit.id) == null)
                        storeData(partnerUnit.id, buildPacket(
                                (byte) 0, (short) -1));
                }
                saveUnitStats();
                endTurnIfDone();
                return;
            }
            
        } else {
            BattleScreen self = this;
            // In other modes the pending commands are committed when the main unit is inactive and
            // the partner cannot take over. Example: main active gives false. Main inactive with
            // an active, unswapped partner gives false. Every other case gives true.
            boolean shouldCommit = Layout.isActive(mainUnit)
                                 ? false
                                 : (self.partnerUnit != null
                                    && !self.isSwitched()
                                    && Layout.isActive(self.partnerUnit))
                                 ? false
                                 : true;

            if (shouldCommit) {
                saveUnitStats();
                party.setActive(true);
                return;
            }
        }
        
        // Normal input path: prepare the turn, resolve touch, then give the key to the selector
        // or, with none open, to the menu shortcuts.
        processTurn();
        autoSelectAction();

        
        BattleScreen screen = this;
         if (actionSelector != null) {
             screen.actionSelector.onKey(action);
        } else {
            switch (action) {
            case -6:
                screen.startTurn();
                break;
            case 35:
                screen.openStatusPanel();
                break;
            }
        }
        showUnitInfo();
    }

    /**
     * Sprite animations advance on every input. The chosen action is applied only after the
     * selector reports ready.
     */
    private final void showUnitInfo() {
        if (cursor!= null) {
            cursor.refresh();
        }
        if (effectSprite!= null) {
            effectSprite.refresh();
        }
        if (actionSelector == null || !actionSelector.isReady())
            return;
        
        byte[] indexes = actionSelector.getSlotIds();
        // In inspect mode the first selected slot opens a text dialog with name, class, HP/MP,
        // shield rate and status lines. Ready is then cleared, so the selector stays open and no
        // packet is sent.
        if (getActionType() == 5) {
            byte[] targets = indexes;
            BattleScreen self = this;
            if (targets != null && targets.length > 0) {
                Player2 unit = self.party.getUnit(targets[0]);
                if (unit != null) {                    
                    StringBuffer infoBuf = new StringBuffer();

                    Player2 u = unit;
                    BattleScreen s = self;
                    
                    
                    StringBuffer sb = new StringBuffer();

                    // --- 1. Tên ---
                    sb.append(u.getName()).append("(")
                      .append(GameUtil.fillPlaceholder(GameStrings.getText(177), 
                                                       u.getClassName() + ""))
                      .append(")").append("\n");

                    // --- 2. HP / MP / Hộ thuẫn ---
                    sb.append("HP: ").append(u.getStat(2)).append("/")
                      .append(u.getStat(29)).append("  ");

                    sb.append("MP: ").append(u.getStat(3)).append("/")
                      .append(u.getStat(30)).append("\n");
                    sb.append("Hộ thuẫn miễn thương:").append(u.shieldRate).append("\n");

                    infoBuf.append(sb.toString());
                    infoBuf.append(s.buildStatusText((Player2)u));

                    Dialog2.openDialogFull(
                        "Thông tin nhân vật ",
                        infoBuf.toString(),
                        6,
                        (byte)0,
                        false
                    );
                }
            }
            actionSelector.setReady(false);
        } else {
            // Every other mode turns the confirmed target into a packet.
            applyCommand(getActionType());
        }
    }

    /**
     * Xử lý lệnh từ menu
     */
    private void handleMenuCommand( byte type) {
        // Stores the type in the active slot and closes any open selector before the new one
        // opens.
        setActionType(type);  // hoặc truyền type
        clearSelection();

        switch (getActionType()) {
            case 1 :
                // Tạo bộ chọn mục tiêu
                actionSelector = createSelector();
                BattleScreen self = this;
                // Hướng dẫn chọn mục tiêu
                if (actionSelector != null
                        && self.flags != null
                        && self.flags.hasFlag(1024)) {
                    self.flags.setFlag(1024, false);
                    // Tutorial stage flag 1024 runs once: it is cleared first, and the arrow goes
                    // to the first slot whose unit has pathInfo and state 2. The rect uses the
                    // same size rule as the touch hit test, and tutorial step 6 starts.
                    for (int i = 0; i < 34; i++) {
                        Player2 unit = self.party.getUnit(i);
                        if (unit != null && unit.pathInfo != null && unit.getState() == 2) {
                            String tutorialText = "Nhấn vào đâyTấn công mục tiêu";

                            short targetX = self.flags.getPosition(i, 0);
                            short targetY = self.flags.getPosition(i, 1);

                            int tutorialWidth;
                            int tutorialHeight;
                            if (Layout.isFrontRow(i)) {
                                tutorialWidth = 30 + self.flags.getLayout(2);
                                tutorialHeight = self.flags.getLayout(0);
                            } else {
                                tutorialWidth = 30 + self.flags.getLayout(3);
                                tutorialHeight = self.flags.getLayout(1);
                            }

                            // Tọa độ X,Y vẽ là tâm slot, cần tính lại cho top-left
                            int tutorialX = targetX - (tutorialWidth / 2);
                            int tutorialY = targetY - tutorialHeight;

                            AccountManager.connection = new Border(1);
                            AccountManager.connection.showText(
                                    tutorialText, targetX, tutorialY, 4);
                            AccountManager.setTargetRect(tutorialX, tutorialY, tutorialWidth, tutorialHeight);
                            AccountManager.startTutorial(6);
                            return;
                        }
                    }
                }
                return;

            case 2 :
                Player2 activeUnit = getActiveUnit();
                if (activeUnit != null) {
                    Vector vd = null;

                    // Skills are listed from the active unit's skill ids with kind 3. An empty
                    // list opens a notice dialog (strings 15 and 41) instead of a selector.
                    if ((  vd = Player2.listSkills(activeUnit.skillIds, (byte)3)) == null || vd.size() == 0) {
                        Dialog2.openDialog(
                            GameStrings.getText(15),
                            GameStrings.getText(41),
                            false
                        );
                    }else{
                        
                        String firstDetail = null;
                        int sz =  vd.size();
                        
                        String[] names = new String[sz];
                        int[] mp = new int[sz];
                        String detail;
                        for (int i = 0; i < vd.size(); i++) {
                            Skill sk = (Skill) vd.elementAt(i);
                            if (sk == null) {
                                continue;
                            }
                                    // Basic name list
                                    names[i] = sk.name+"(" + GameUtil.fillPlaceholder(
                                                GameStrings.getText(177),
                                                sk.level + ""
                                            ) + ")";
                                    StringBuffer reasonBuf = new StringBuffer();
                                    if (!Skill.canUse(activeUnit, sk, reasonBuf)) {
                                        // if not usable, append reason
                                        names[i] = names[i] + "(" + reasonBuf.toString() + ")";
                                    }

                                    // List positions 0 to 3 map to the same number, position 4
                                    // maps to 5, and positions after it map to -1.
                                    switch (i) {
                                        case (0): mp[i] = 0; break;
                                        case (1): mp[i] = 1; break;
                                        case (2): mp[i] = 2; break;
                                        case (3): mp[i] = 3; break;
                                        case (4): mp[i] = 5; break;
                                        default: mp[i] = -1; break;
                                    }

                                    // Capture detail text for first item
                                    if (firstDetail == null) {
                                        detail = sk.describe(false);
                                        firstDetail = detail;
                                    }
                                }


                                // The list opens with the first skill's description. It starts
                                // inactive and is owned by the main menu.
                                Dialog2 sd = Dialog2.createSelect(
                                    firstDetail,
                                    names, vd, mp,
                                    this, (byte)-1, null
                                );
                                if (sd != null) {
                                    sd.setActive(false);
                                    sd.setOwner(menuPanel);
                                }

                                setTargetVisible(true);

                        
                    }
                    }
                
                break;

            case 3 :
                showItemMenu();
                break;

            case 5:     
                actionSelector = createSelector();
                break;
            
        }
    }

    /** Xây dựng dữ liệu gửi đi */
    private byte[] buildPacket(byte actionType,short itemId) {
        // Packet layout: one type byte, then for attack the target byte, for skill the target byte
        // and a big-endian short skill id, and for item the target byte and the item's useType
        // byte. Other types carry only the type byte. Example: skill 305 on slot 21 gives
        // {2,21,0x01,0x31}.
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream das = new DataOutputStream(bas);
        try {
            das.writeByte(actionType);
            switch (actionType) {
                case 1:
                    // chỉ target
                    BattleScreen self = this;
                    das.writeByte(self.targetIndex);
                    break;
                case 2:
                    // target + skillId
                    self = this;
                    das.writeByte(self.targetIndex);
                    if (itemId>0) {
                        das.writeShort(itemId);
                    }else{
                        das.writeShort(self.getActiveSkill().skillId);
                    }
                    
                    break;
                case 3:
                    // target + itemId
                    self = this;
                    das.writeByte(self.targetIndex);
                    das.writeByte(getActiveItem().useType);
                    break;
                default:
                    // type only
                    break;
            }
            // Any exception falls through to return null, which storeData ignores.
            return bas.toByteArray();
        } catch (Exception e) {
        } finally {
            StringUtil.closeQuietly(bas);
            StringUtil.closeQuietly(das);
        }
        return null;
    }

    /** Thu thập làn sóng hành động */
    public final Vector collectActions() {
        
        // Splits party.actions into waves. A type-31 or type-32 entry starts a new wave when its
        // paramA is not in the same group as the previous entry's paramA (the first entry is
        // compared with 0). A type-33 entry starts one when its step has bit 16 or 512. Other
        // entries join the current wave, and a wave is created when there is none.
        try {
            
            Vector waves = new Vector();
            Vector cur = null;
            // With no action list, an empty result is returned, and the turn state below is not
            // reset.
            if (party.actions==null) {
                return waves;
            }
            byte prev = 0;
            byte mask = 0;
            for (int i = 0; i < party.actions.size(); i++) {
                UnitAction ua = (UnitAction) party.actions.elementAt(i);
                if (ua == null) continue;
                
                
                prev = mask;
                mask = ua.paramA;
                int status= ua.step;
                // xác định sóng mới
                switch (ua.type) {
                    case  31:
                    case  32:
                        if (!Layout.isSameGroup(prev, mask)) {
                            cur = new Vector();
                            waves.addElement(cur);
                        }
                        break;
                    case  33:
                        if (Layout.hasBit(status, 16) ||Layout.hasBit(status, 512)) {
                            cur = new Vector();
                            waves.addElement(cur);
                        }           
                        break;
                }
                if (cur == null) {
                    cur = new Vector();
                    waves.addElement(cur);
                }
                cur.addElement(ua);
                
                

                
            }
            // The turn state is reset once the result has been read: selector and dialogs closed,
            // busy cleared, auto slots off, and the skip row shown. dataBlocks is kept only in
            // mode 0.
            clearSelection();
            Dialog2.removeAll();
            busy = false;
            setAutoMode(false);
            if (party.getMode() != 0) {
                dataBlocks.removeAllElements();
            }
            setSkipVisible(true);

            return waves;
        
        } catch (Exception e) {
            
        }
        return null;
    }

    /** Thực hiện lệnh cho unit đang hoạt động */
    private void applyCommand(byte action) {
        // Action types map to packet types 1, 2, 3 and 4 (flee is 6 to 4). Any other type builds
        // no packet, and storeData drops it.
        Player2 unit = getActiveUnit();
        if (unit == null) return;

        // 1) Tạo packet data và lưu lại
        byte[] packet = null;
        switch (action) {
            case 1: packet = buildPacket((byte) 1, (short) -1); break;
            case 2:  packet = buildPacket((byte) 2, (short) -1); break;
            case 3:
                packet = buildPacket((byte) 3, (short) -1);
                if (packet != null && action == 3) {
                    BattleScreen self = this;
                    if (self.mainUnit != null
                            && self.party.getMode() != 0) {
                        Inventory ib = self.mainUnit.inventory;
                        Item2 its = self.getActiveItem();
                        if (ib != null && its!= null) {
                            // Outside mode 0, a used item changes the main unit's inventory count
                            // by one for its useType, whichever unit used it.
                            ib.adjustCount(its.useType, 1);
                        }
                    }
                }
                break;

            case 6: packet = buildPacket((byte) 4, (short) -1); break;
            
        }
        storeData(unit.id, packet);

        // 2) Xử lý unit đi kèm
        if (!isAutoMode()) {
            if (partnerUnit != null) {
                if (action != 6
                        && !isSwitched()
                        && Layout.isActive(partnerUnit)) {

                    setAutoMode(true);
                } else {
                    BattleScreen sm = this;
                    if (!tryAutoSkill(partnerUnit)) {
                        sm.storeData(sm.partnerUnit.id, sm.buildPacket(
                                (byte) 0, (short) -1));
                        
                    }
                }
            }
        }

    

        // 3) Kết thúc lượt nếu đã đủ unit
        endTurnIfDone();
    }

    /**
     * Kiểm tra điều kiện để kết thúc turn: nếu đã xử lý đủ số units theo mode thì kết thúc lượt.
     */
    private final void endTurnIfDone() {
        // Mode 0 ends the turn when the main unit has a record and, with flag 16 set, the partner
        // has one too. If the scene, party or main unit is missing, the turn ends at once. Other
        // modes use isReady.
        clearSelection();
        BattleScreen sc = this;
        boolean endNow;

        if (sc.party.getMode() == 0) {
            if (sc.flags == null
                    || sc.party == null
                    || sc.mainUnit == null) {
                // chưa sẵn sàng cấu trúc → thử kết thúc
                endNow = true;
            } else {
                final boolean hasBack = sc.flags.hasFlag(16);
                if (sc.party.findRecord(sc.mainUnit.id) == null) {
                    // chưa có record cho mainUnit
                    endNow = false;
                } else if (hasBack) {
                    if (sc.partnerUnit == null) {
                        endNow = false;
                    } else if (sc.party.findRecord(sc.partnerUnit.id) != null) {
                        endNow = true;
                    } else {
                        endNow = false;
                    }
                } else {
                    // không có back: mainUnit có record → end ngay
                    endNow = true;
                }
            }
        } else {
            endNow = sc.isReady();
        }

        if (endNow) {
            // --- kết thúc 1 turn ---
            setAutoMode(false);
            // Mode 0 resets the match and the scene selection locally; other modes activate the
            // party instead.
            switch (party.getMode()) {
                case 0:
                    sc.party.reset();
                    sc.flags.clearSelection();
                break;
                default:
                    this.party.setActive(true);
                break;
            }

            // đánh dấu đã xử lý mainUnit & partnerUnit
            if (mainUnit != null) {
                party.markUsed(mainUnit.id);
            }
            if (partnerUnit != null) {
                party.markUsed(partnerUnit.id);
            }
        }
        
        // Runs whether or not the turn ended, so the next processTurn can rebuild the menus.
        Dialog2.removeAll();
        busy = false;
       
    }

    /** Hiển thị menu vật phẩm */
    private void showItemMenu() {
        // Items always come from the main unit's inventory, filtered by kind 2.
        BattleScreen self = this;
        Player2 mu = self.mainUnit;
        if (mu == null) {
            return;
        }

        Inventory inv = mu.inventory;
        if (inv == null) {
            return;
        }
        Vector items = inv.listByKind(2);
        
        if (items == null || items.size()==0) {
            Dialog2.openDialog("Không có vật phẩm có thể dùng", 
            "Không có vật phẩm có thể dùng trong chiến đấu!", false);
            return;
        }
        
        
        
        String[] list = AccountManager.getNames(items, false);
           
        int[] mapCode;
        int sz = items.size();
        mapCode = new int[sz];
        // Same position-to-code mapping as the skill list: 0 to 3 stay the same, 4 becomes 5, and
        // later positions become -1.
        for (int i = 0; i < sz; i++) {           
            switch (i) {
                case (0): mapCode[i] = 0; break;
                case (1): mapCode[i] = 1; break;
                case (2): mapCode[i] = 2; break;
                case (3): mapCode[i] = 3; break;
                case (4): mapCode[i] = 5; break;
                default: mapCode[i] = -1; break;
            }
        }
        // First item detail for dialog
        String detail = null;
        Item2 itemNode = (Item2) items.elementAt(0);
        if (itemNode != null) {
            Player2 cInfo = null;
            detail = itemNode.getFullText(cInfo, -1, false);
        }
        // Open selection dialog
        Dialog2 sd = Dialog2.createSelect(
            detail, list, items, mapCode, this, (byte)-1, null
        );
        if (sd != null) {
            sd.setActive(false);
            sd.setOwner(menuPanel);
        }
        setTargetVisible(true);
    }

   /** Tạo và trả về GridNavigator theo loại hành động */
   private GridNavigator createSelector() {
        // The navigator's second argument is 0 for attack and inspect, the skill's shape for a
        // skill, and the item's range for an item. It returns null when no skill or item was
        // picked, and the screen is then left as it was.
        GridNavigator selector = null;
        Skill skill;
        Item2 item;
        switch (getActionType()) {
            case 1:
                selector = new GridNavigator(this, (byte) 0);
                break;

            case 2:
                skill = getActiveSkill();
                if (skill == null) return null;
                selector = new GridNavigator(this, skill.shape);
                selector.overlay = skill;
                break;

            case 3:
                item = getActiveItem();
                if (item == null) return null;
                selector = new GridNavigator(this, item.range);
                selector.detail = item;
                break;

            case 5:
                selector = new GridNavigator(this, (byte) 0);
                break;


            default:
                break;
        }
        // Kích hoạt selector và bật vùng mụctiêu
        if (selector != null) {
            // A new selector is activated, the target row is shown and every dialog is closed, so
            // only the battlefield takes input.
            selector.select();
            setTargetVisible(true);
            // Ẩn menu
            Dialog2.removeAll();
        }
        return selector;
    }
    /** Xóa vùng mụctiêu, dọn selector */
   public final void clearSelection() {
       // Resets autoBattle to true, drops the selector and hides the target row.
       setAuto(true);
       actionSelector = null;
       setTargetVisible(false);
   }

    /** Xử lý button hành động */
    private final boolean dispatchMenuItem(int id) {
        // Under flag 2048 only ids 9, 8, 959, 10 and 932 pass, and any other id also clears the
        // selection. Otherwise a full party allows only 9, 8 and 933, and without flag 1 only 9,
        // 8, 932 and 11319 pass.
        if (flags.hasFlag(2048)) {
            if (id != 9
                    && id != 8
                    && id != 959
                    && id != 10
                    && id != 932) {

                clearSelection();
                return false;
            }
        } else {
            if (party.isFull() && id != 9 && id != 8 && id != 933) {
                return false;
            }
            if (!flags.hasFlag(1) && id != 9 && id != 8
                    && id != 932 && id != 11319) {

                return false;
            }
        }
        switch (id) {
            case 2: // Thường
                // The first attack press during the menu tutorial moves to the target tutorial
                // (flag 1024), which handleMenuCommand then shows.
                if (flags.hasFlag(512)) {
                    flags.setFlag(512, false);
                    flags.setFlag(1024, true);
                    handleMenuCommand((byte) 1);
                    return true;
                }
                // Pressing attack again while the attack selector is open marks it ready, so the
                // next showUnitInfo sends the attack.
                if (getActionType() == 1) {
                    BattleScreen self = this;
                    if (self.autoBattle && actionSelector != null) {
                        actionSelector.setReady(true);
                        return true;
                    }
                }
                handleMenuCommand((byte) 1);
                break;

            case 3: // Kỹ năng
                handleMenuCommand((byte) 2);
                break;

            case 4: // Vật phẩm

                if (isAutoMode()) {
                    Dialog2.openDialog(GameStrings.getText(15), 
                        "Trân thú không thể dùng vật phẩm!", false);
                    return false;
                }

                handleMenuCommand((byte) 3);
                break;

            case 12: // mở menu hành động
                startTurn();
                break;
            case 959:
                flags.pollNetwork();
                
                break;
            
            case 934:
            case 940: // đổi hàng
                // Flips flag 1024 on the main unit and updates the swap buttons. When the main set
                // is active, nothing else happens. When the partner set is active and the unit is
                // now swapped, the partner gets its auto command and the turn may end, but only
                // with a party that is not full and flag 1 set.
                BattleScreen self = this;
                if (self.mainUnit != null) {
                    boolean wasSwitched = self.isSwitched();
                    boolean toSwitched = !wasSwitched;

                    self.mainUnit.clearFlag(1024);
                    if (toSwitched)
                        self.mainUnit.setFlag(1024);

                    self.updateSwitchButtons();
                    if (!self.isAutoMode())
                        return true;

                    if (self.isSwitched() && self.partnerUnit != null) {
                        if (!self.party.isFull()) {
                            if (flags.hasFlag(1)) {
                                if (!self.tryAutoSkill(self.partnerUnit)) {
                                    self.storeData(self.partnerUnit.id, self.buildPacket((byte) 0, (short) -1));
                                }
                                self.endTurnIfDone();
                            }
                        }
                    }
                }
                break;

            case 8: // Xem chi tiết
                openDetails();
                break;

            case 9: // Trạng thái
                openStatusPanel();
                break;

            case 6: // Tự động
                // Auto battle is switched on only once. The flag is persisted in
                // AccountManager.ready and commands are issued at once.
                if (!flags.hasFlag(4096)) {
                        AccountManager.ready = true;
                        flags.setFlag(4096, true);
                    
                        showSkipLabel();
                        runAutoBattle();
                    
                }
                break;
            case 10: // Xem thông tin
                handleMenuCommand((byte) 5);
                break;

            case 7: // Bỏ chạy
                if (isAutoMode()) {
                    Dialog2.openDialog(
                            GameStrings.getText(15),
                            "Trân thú không thể chủ động bỏ chạy!",
                            false);
                    return false;
                }
                // Flee is sent at once with packet type 4. The action is then reset to -1, so the
                // next turn starts with the default attack.
                applyCommand((byte) 6);
                setActionType((byte) -1);
                break;

            case 932: // Bỏ qua
                flags.resetUnits();
                // Ẩn label này
                setSkipVisible(false);
                break;

            case 11319:
                // Turns auto battle off, both in the scene flag and in AccountManager, then
                // refreshes the labels and settings.
                if (flags.hasFlag(4096)) {
                    
                    flags.setFlag(4096, false);
                    AccountManager.ready = false;
                    // Sau khi tắt, cập nhật label
                    showSkipLabel();
                    Dialog2.updateSettings(PathFinder.ui);
                }
                break;
        }
        return true;
    }

    private void openDetails() {
        BattleScreen self = this;
        if (self.mainUnit == null) {
            return;
        }
        int category = -1;
        // Category 4 is used when the main unit is a leader with a unit, otherwise -1.
        if (mainUnit.isLeaderWithUnit()) {
            category = 4;
        }
        Dialog2.showList(category);
        
    }

    public final void openStatusPanel() {
        BattleScreen self = this;
        if (self.mainUnit == null) {
            return;
        }
       int category = -1;
       // Same category rule as openDetails.
       if (mainUnit.isLeaderWithUnit()) {
           category = 4;
       }
       PromptForm.openChannel(category,false);
    }

    public final void onDialogEvent(Dialog2 dlg, int key) {
		if (dlg == null) {
			return;
		}
		switch (dlg.getIndex()) {
            case (15): {
            
                GridMenu grid;
                Dialog2 box;
                Vector items;
                Object selectedItem;
                int movedKey;
                box = dlg;
                grid = (GridMenu) box.getChildById(2);
                movedKey = key;
                BattleScreen cb=this;
                // Index 15 is handled as the skill or item list. Keys 4 and 5 move the selection:
                // the detail text is updated and lastIndex marks which entry it describes.
                if (grid != null
                        && (items = (Vector) grid.getItems()) != null
                        && (selectedItem = items.elementAt(grid.selectedIndex)) != null) {

                    // 1) Hiện detail khi di chuyển lựa chọn
                    if (movedKey == 4
                            || movedKey == 5) {
                        String txt = "";
                        if (selectedItem instanceof  Skill) {
                            Skill sk = ( Skill) selectedItem;
                            grid.lastIndex = grid.selectedIndex;
                            // Lấy mô tả từ Skill.describe(false)
                            txt = sk.describe(false);

                        }else if(selectedItem instanceof  Item2) {
                            Item2 sk = ( Item2) selectedItem;
                            grid.lastIndex = grid.selectedIndex;
                            txt = sk.getFullText(null, -1,false);
                            
                        }

                        Dialog2.setText(box, txt);
                        break;
                    }

                    // 2) Chọn mục đang hiện chi tiết
                    if (movedKey == 0) {
                        if (selectedItem instanceof  Skill) {
                            Skill sk = ( Skill) selectedItem;


                            if (grid.selectedIndex == grid.lastIndex) {
                                StringBuffer reason=new StringBuffer();
                                // An unusable skill opens a dialog with the reason. A usable one
                                // goes into the active slot, its target selector opens, and the
                                // list is shown again.
                                if (  !Skill.canUse(cb.getActiveUnit(), sk, reason)) {
                                    Dialog2.openDialog(
                                            GameStrings.getText(14),
                                            reason.toString(),
                                            true
                                     );
                                } else {
                                    if (cb.isAutoMode()) {
                                        cb.altSkill= sk;
                                    } else {
                                        cb.skill= sk;
                                    }
                                    
                                    cb.actionSelector=cb.createSelector();
                                    box.show();
                                }
                            }else{
                                box.notifyHandler(4);
                            } 
                        }else if(selectedItem instanceof  Item2) {
                            Item2 item  = ( Item2) selectedItem;


                            if (grid.selectedIndex == grid.lastIndex) {
                                if (cb.isAutoMode()) {
                                    cb.altItem= item;
                                } else {
                                    cb.item= item;
                                }
                                    cb.actionSelector=cb.createSelector();
                                    box.show();
                            }else{
                                box.notifyHandler(4);
                            }
                        }
                        
                       
                        break;
                    }
                }
                break;
            }
            case (100): {
                Component selectedComp;
                int select;
                Dialog2 popup;
                select=key;
                popup=dlg;
                // Key 0 on the main menu selects the current component in its grid and dispatches
                // its id. Dialogs are closed first except for status (9).
                if (select == 0
                        && (selectedComp  = popup.getCurrent()) != null) {
                    GridMenu grid;
                    if ((grid = selectedComp.getGrid()) != null) {
                        grid.setSelected(selectedComp);
                    }
                   int actionId ;
                    if ((actionId = selectedComp.getId()) != 9) { // show trạng thái thì không remove
                        Dialog2.removeAll();
                    }
                    dispatchMenuItem(actionId);
                }
                break;
            }
            case (101): {
                Dialog2 popup;
                GridMenu bar;
                int select;
                select = key;
                int actionId;
                popup = dlg;
                if (select == 0
                        && (bar = popup.getButton(20)) != null) {
                    Component selectedComp1;
                    if ((selectedComp1 = bar.item) != null) {
                        // Handle bar-based menu actions
                        actionId = selectedComp1.getId();
                        dispatchMenuItem(actionId);
                        Label labe;
                        // Đổi vị trí: cập nhật nhãn
                        if (actionId == 934 || actionId == 940) {
                            if (selectedComp1 instanceof ItemPanel) {
                                ItemPanel rp = (ItemPanel) selectedComp1;
                                labe = (Label) rp.getChildById(24);
                                if (labe != null) {
                                    labe.setText(isSwitched() ? GameStrings.getText(148) : GameStrings.getText(149));
                                }
                            }
                        }
                    }
                }
                 break;
            }
        }
    }

    public final void onDialogClosed(Dialog2 dlg) {
		// Closing a dialog immediately shows it again.
		dlg.show();
	}

// helper
private static String buildStatusText(Player2 u) {
    // Lists active effects 1 to 30, except 25 and 26, one formatted line each. An effect counts as
    // innate when the unit is an ItemSlot whose slot mask contains it or a Pet whose innate flags
    // contain it; all others are listed as normal states. Each group gets its heading only when it
    // has lines.
    if (u == null) return "";

    String buffs = "";
    String debuffs = "";

    for (int i = 1; i <= 30; i++) {
		if (i == 25 || i == 26) {
			continue;
		}
		int mask = GameTables.bitMask(i);
		boolean has = u.hasEffect(mask);
                        if (!has)  continue;
                    int kind = BattleScene.getUnitClass(i);
                    boolean maskMatched = false;

                    if (u instanceof ItemSlot) {
                        ItemSlot equ = (ItemSlot)u;
                        if (equ.slotCount != 0 && equ.hasSlot(GameTables.bitMask(i))) {
                            maskMatched = true;
                        }
                    }
                    if (u instanceof Pet) {
                        Pet cpt = (Pet)u;
                        if (cpt.flags != 0 && cpt.hasInnateFlag(GameTables.bitMask(i))) {
                            maskMatched = true;
                        }
                    }
                
                    if (maskMatched) {
                        // Nội tại
                        debuffs += formatStatusLine(kind, i) + "\n";
                    } else {
    
                        
                        // Trạng thái thường
                        buffs += formatStatusLine(kind,i) + "\n";
                    }
    }

    if (!buffs.trim().equals("")) buffs ="Trạng thái \n"+ buffs;
    if (!debuffs.trim().equals("")) debuffs ="Trạng thái bẩm sinh \n"+ debuffs;

    return buffs + debuffs;
}

private static String formatStatusLine(int kind, int conditionMask) {
    String line = "";

    // Prefixes the effect icon, then the effect name in parentheses: green for default range code
    // 25 (the group that paintUnit draws in the top row), red for every other code.
    line += ColorText.codeText(10,kind);

    String status = GameTables.buffName(conditionMask);
    if (GameTables.getDefaultRangeCode(conditionMask) == 25) {
        
        line += ColorText.colorText("(" + status + ")", 0x00ff00);
    } else {
        
        line += ColorText.colorText("(" + status + ")", 0xff0000);
    }

    return line;
}

}

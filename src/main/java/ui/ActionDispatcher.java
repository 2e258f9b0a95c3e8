/*
 * Routes key and selection events from menu screens to game actions. Each handler gets a
 * MenuScreen and a key code or option index, looks up the menu's page or paginator, a list widget
 * by a fixed id and the focused widget. It then opens another screen, forwards a command id to
 * handleCommand, or changes paginator state. In every handler here a value of 0 takes the select
 * branch, and codes such as CMD_ALT_NUM6 or CMD_ALT_NUM3 are checked first in the handlers that
 * use them. Most handlers return early, with no feedback, when the menu, page, list, selection or
 * focused widget they need is null.
 */
package ui;
import java.util.Vector;

/**
 * Implements Handler so that an instance can act as the callback of a choice screen, as
 * handleItemUse does by passing this.
 */
public final class ActionDispatcher implements Handler {

    /**
     * Key codes compared with the keyCode or optionIndex argument of the handlers below.
     */
    private static final int CMD_BACK_KEY = 109;
    private static final int CMD_ALT_NUM3 = 115;
    private static final int CMD_ALT_NUM6 = 119;
    private static final int CMD_ALT_NUM7 = 120;
    private static final int CMD_SCROLL_DOWN = 141;

    /**
     * Serves as the id of the name filter list in handleFriendAction and as the parent-list id
     * tested in handleSettingsMenu.
     */
    private static final int ID_NICKNAME = 240;
    /**
     * A focused widget whose parent list has this id carries an Integer command id as the data of
     * that list's selected entry (see handleMapEntry).
     */
    private static final int ID_FILTER_LIST = 7210;

    private static ActionDispatcher instance;

    /**
     * Takes the paginator's OpponentTeam resolver and the current row of list 9001. On step 0 it
     * passes the focused widget's index, the resolver and that row to OpponentTeam.handleCommand.
     * Any other step does nothing.
     */
    private static void useSlotItem(final MenuScreen menu, final int step) {
        if (menu == null) return;
        // The cast requires the page to be a Paginator; any other page type throws
        // ClassCastException here.
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;
        final OpponentTeam resolver = paginator.getResolver();
        if (resolver == null) return;
        final ScrollList scrollList = menu.findWidget(9001);
        if (scrollList == null) return;
        // The row index is read before the step is checked, so it is the list position at the time
        // of the call.
        final int selectedIndex = scrollList.index;
        switch (step) {
            case 0: {
                final Widget focused = menu.getFocused();
                if (focused == null) return;
                final int contextId = focused.getIndex();
                OpponentTeam.handleCommand(contextId, resolver, selectedIndex);
                break;
            }
        }
    }

    /**
     * Works like useSlotItem, but treats the resolver as EquipData and applies the focused
     * widget's index through EquipData.applyEquip. List 9001 is only required to exist; its row is
     * not used.
     */
    private static void applyBuffSlot(final MenuScreen menu, final int contextId) {
        if (menu == null) return;
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;
        final EquipData data = (EquipData) paginator.getResolver();
        if (data == null) return;
        final ScrollList scrollList = menu.findWidget(9001);
        if (scrollList == null) return;
        switch (contextId) {
            case 0: {
                final Widget focused = menu.getFocused();
                if (focused == null) return;
                final int index = focused.getIndex();
                EquipData.applyEquip(index, data, null);
                break;
            }
        }
    }

    /**
     * Handles three cases. keyCode 1 confirms and applies the pending options value. CMD_ALT_NUM6
     * re-applies the layout. keyCode 0 acts on the focused option row.
     */
    private static void handleSettingsMenu(final MenuScreen menu, final int keyCode) {
        if (menu == null) return;
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;

        // itemId holds the pending options value, which each select on an option row rewrites
        // through resolveCategory.
        final int optionsId = paginator.itemId;
        if (keyCode == 1) {
            final MapItem current = paginator.getTarget();
            // Runs only when a target exists and its status differs from the pending value, and
            // only when the confirmation dialog returns 10.
            if (current != null && current.getStatus() != optionsId) {
                if (MenuScreen.showChoice("C\u00e1i \u0111\u1eb7t",
                        "\u0110\u1ed3ng \u00fd c\u00e0i \u0111\u1eb7t nh\u01b0 v\u1eady kh\u00f4ng?\n", 6) == 10) {
                    // The packet is sent first. Local state changes only when sendWithTimeout
                    // returns true, so a failed send leaves the target's status as it was.
                    final Packet packet = PacketFactory.buildPacket(optionsId);
                    if (PacketFactory.sendWithTimeout(packet)) {
                        // Compares bit 0x10000000 of the pending value with the same bit of the
                        // target's status before the update. The status must be read before
                        // setStatus, otherwise both values would always match.
                        final boolean oldOpt = Util.isFlagOn(0x10000000, optionsId);
                        final boolean newOpt = current.hasStatus(0x10000000);

                        current.setStatus(optionsId);
                        AudioManager.commit();
                        // Sprites are rebuilt only when that bit differs between the two values.
                        if (oldOpt != newOpt) {
                            current.refreshSpritesDeep();
                        }
                        MenuScreen.openHelpPage(Constants.homeTarget);
                    }
                }
            }
            // With no target, the value goes to AudioManager instead, and only when it differs
            // from the current id.
            if (current == null && AudioManager.currentId() != optionsId) {
                AudioManager.select(optionsId);
                AudioManager.refresh();
            }
            // The menu closes on keyCode 1 whether or not the dialog was accepted or the send
            // succeeded.
            menu.finish();
        }
        if (keyCode == CMD_ALT_NUM6) {
            MenuScreen.applyLayout(menu, false);
            return;
        }

        // Also ends the keyCode 1 path, since 1 is neither CMD_ALT_NUM6 nor 0.
        if (keyCode != 0) {
            return;
        }

        final Widget focused = menu.getFocused();
        if (focused == null) return;
        final int contextId = focused.getIndex();

        // Ids 952 and 953 only show a fixed help text in a text menu and leave the pending value
        // unchanged.
        switch (contextId) {
            case 952:
                MenuScreen.showTextMenu(Strings.getText(15),
                        "/cffff00L\u1ec7nh tr\u00e2n th\u00fa/p\nM\u1edf:  Truy\u1ec1n l\u1ec7nh tr\u00e2n th\u00fa th\u1ee7 c\u00f4ng\n\u0110\u00f3ng:  Tr\u00e2n th\u00fa t\u1ef1 \u0111\u1ed9ng t\u1ea5n c\u00f4ng",
                        20, true);
                return;

            case 953:
                MenuScreen.showTextMenu(Strings.getText(15),
                        "/cffff00Hi\u1ec7n t\u00ean ng\u01b0\u1eddi/p\n\u0110\u01a1n gi\u1ea3n:  Hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i m\u1eb7c \u0111\u1ecbnh\nChi ti\u1ebft:  T\u00ean ng\u01b0\u1eddi ch\u01a1i hi\u1ec7n r\u00f5 r\u00e0ng/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i/c00ff00(M\u01b0\u1ee3t)/p\n/cffff00B\u1ea3n \u0111\u1ed3 nh\u1ecf/p\n\u0110\u01a1n gi\u1ea3n:  Kh\u00f4ng hi\u1ec7n qu\u00e1i\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n b\u1ea3n \u0111\u1ed3 nh\u1ecf/c00ff00(M\u01b0\u1ee3t)/p\n/cffff00Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i/p\n\u0110\u01a1n gi\u1ea3n:  Ch\u1ec9 hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i quanh m\u00ecnh\nChi ti\u1ebft:  Hi\u1ec7n to\u00e0n b\u1ed9/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i kh\u00e1c/c00ff00(M\u01b0\u1ee3t)/p\n/cffff00B\u1ea3n \u0111\u1ed3/p\nM\u1eb7c \u0111\u1ecbnh:  B\u1ea3n \u0111\u1ed3 \u0111\u1eb9p\n\u0110\u01a1n gi\u1ea3n:  B\u1ea3n \u0111\u1ed3 \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n nguy\u00ean t\u1ed1 b\u1ea3n \u0111\u1ed3/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n/cffff00H\u00ecnh \u0111\u1ed9ng/p\nM\u1eb7c \u0111\u1ecbnh:  NPC phong ph\u00fa,H\u00ecnh \u0111\u1ed9ng qu\u00e1i v\u1eadt\n\u0110\u01a1n gi\u1ea3n:  H\u00ecnh \u0111\u1ed9ng b\u1ea3n ti\u1ebft ki\u1ec7m/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n/cffff0H\u00ecnh nh\u00e2n v\u1eadt/p\nM\u1eb7c \u0111\u1ecbnh:  Nhi\u1ec1u h\u00ecnh \u0111\u1ed5i trang b\u1ecb\n\u0110\u01a1n gi\u1ea3n:  T\u1ec9 l\u1ec7 nh\u1ecf, h\u00ecnh \u0111\u1ed9ng t\u00e1c \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m b\u1ed9 nh\u1edb, game m\u01b0\u1ee3t)/p\n/cffff00S\u1ed1 ng\u01b0\u1eddi ch\u01a1i/p\nT\u1ea5t c\u1ea3:  T\u1ea3i m\u1ecdi ng\u01b0\u1eddi ch\u01a1i b\u1ea3n \u0111\u1ed3\n50 ho\u1eb7c 20 ng\u01b0\u1eddi:  T\u1ea3i kh\u00f4ng qu\u00e1 50 ho\u1eb7c 20 ng\u01b0\u1eddi tr\u00ean b\u1ea3n \u0111\u1ed3 (/c00ff00Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng/p, /cff0000Nh\u01b0ng \u1ea3nh h\u01b0\u1edfng t\u1edbi t\u01b0\u01a1ng t\u00e1c/p)\nNhi\u1ec1u ng\u01b0\u1eddi v\u00e0 c\u1ea7n x\u00e3 giao, c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp <T\u1ea5t c\u1ea3>, l\u00fac kh\u00e1c n\u00ean thi\u1ebft l\u1eadp <50/20> ng\u01b0\u1eddi",
                        20, true);
                return;
        }

        // A row inside the ID_NICKNAME list re-applies the layout with true and does not touch
        // itemId.
        if (focused.getParentList() != null && focused.getParentList().getIndex() == ID_NICKNAME) {
            MenuScreen.applyLayout(menu, true);
            return;
        }

        // Any other row folds its id into the pending value. The result is kept in itemId until
        // keyCode 1 sends it.
        paginator.itemId = MenuScreen.resolveCategory(optionsId, contextId);
        MenuScreen.applyLayout(menu, false);
    }


    /**
     * Instance method. CMD_ALT_NUM6 rebuilds the main menu, and select either forwards the focused
     * id as a command or, for 8703, looks up a command from list 8702.
     */
    private void handleDelayedAction(final MenuScreen menu, final int keyCode) {
        if (keyCode == CMD_ALT_NUM6) {
            MenuScreen.buildMainMenu(menu, false, false);
            return;
        }

        if (keyCode != 0) {
            return;
        }

        final Widget focused = menu.getFocused();
        if (focused == null) return;

        final int contextId = focused.getIndex();
        if (contextId == 8703) {
            final MenuScreen menu2 = menu;
            // The step is set before the list is checked, so it changes even when list 8702 has no
            // selection.
            menu.setStep(1);
            final ScrollList list = menu2.findWidget(8702);
            if (list == null || list.selected == null) {
                return;
            }
            final Object data = list.getData();
            if (data != null) {
                // The list data is an int array of command ids indexed by row. For example, row 2
                // sends io[2]. The array must be at least as long as the row count, or the lookup
                // throws.
                final int[] io = (int[]) data;
                handleCommand(menu2, io[list.index], (MapItem) null);
                menu2.finish();
            }
        } else {
            // Every other focused id is treated as a command id and sent with no item.
            handleCommand(menu, contextId, (MapItem) null);
        }
    }

    /**
     * Uses the MapItem held by the selected row of list 8403. On select, the focused id goes first
     * to the paginator's page navigation and then to dispatchAction.
     */
    private static void handleTradeRequest(final MenuScreen menu, final int keyCode) {
        if (menu == null) return;
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;
        final ScrollList scrollList = menu.findWidget(8403);
        if (scrollList == null || scrollList.selected == null) return;

        final MapItem menuItem = (MapItem) scrollList.selected.getData();
        switch (keyCode) {
            case 0: {
                final Widget widget = menu.getFocused();
                if (widget == null) return;

                final int id = widget.getIndex();
                // When goPage returns true the id was a paging control and is consumed, so it is
                // never dispatched as an action.
                if (paginator.goPage(id)) {
                    return;
                }
                dispatchAction(menu, id, menuItem);
                break;
            }
            default:
        }
    }

    /**
     * Maps action ids to screens for the given item. 8405 is re-sent as command 11038, ids 8407 to
     * 8409 pass their own id to Photo.openForm, and unknown ids are ignored.
     */
    public static void dispatchAction(final MenuScreen menu, final int actionId, final MapItem item) {
        if (menu == null) return;

        switch (actionId) {
            case 8402:
                PlayerCharacter.showFor(menu, item, 13);
                return;
            case 8405:
                handleCommand(menu, 11038, item);
                return;
            case 8406:
                // Opens from the menu's paginator, not from the item argument.
                Photo.open(menu.getPaginator(), menu);
                return;
            case 8407:
            case 8408:
            case 8409:
                Photo.openForm(menu, actionId);
                break;
            default:
                break;
        }
    }

    /**
     * CMD_ALT_NUM3 is handled before any list lookup. It reloads the paginator and passes the same
     * code to the parent menu's setStep. Select routes the focused id to paging, comments, sharing
     * or a photo action.
     */
    private static void handleCommentAction(final MenuScreen menu, final int keyCode) {
        if (menu == null) return;
        final Paginator paginator = menu.getPaginator();
        if (paginator == null) return;

        if (keyCode == CMD_ALT_NUM3) {
            paginator.reload();
            if (menu.getParentMenu() != null) {
                menu.getParentMenu().setStep(keyCode);
            }
            return;
        }

        final ScrollList scrollList = menu.findWidget(8303);
        if (scrollList == null || scrollList.selected == null) return;

        final MapItem item = (MapItem) scrollList.selected.getData();
        if (keyCode == 0) {
            final Widget focused = menu.getFocused();
            if (focused == null) return;

            final int id = focused.getIndex();
            if (paginator.goPage(id)) {
                return;
            }
            // Ids other than 8302 and 11300 go to Photo.handleAction even when the selected row
            // has no item. Those two ids need a non-null item.
            if (id != 8302 && id != 11300) {
                Photo.handleAction(menu, id, paginator.getSnapshot(), paginator.getRenderer());
            } else if (item != null) {
                if (id == 8302) {
                    // Opens the comment view with a title formatted from the item's name, keyed by
                    // the item's id. Id 11300 falls through to sharing below.
                    MenuScreen.openComments(TextFormat.format("B\u00ecnh lu\u1eadn c\u1ee7a %U ", item.getName()), item.getId());
                    return;
                }
                Photo.share(item, paginator.getSnapshot(), menu);
            }
        }
    }

    /**
     * CMD_ALT_NUM3 and 50 rebuild the album view with false and true before any selection is
     * needed. Select then acts on the Photo held by the selected row of list 8602.
     */
    private static void handleCycleSelection(final MenuScreen menu, final int optionIndex) {
        if (menu == null) return;
        final Paginator paginator = menu.getPaginator();
        if (paginator == null) return;
        final MapItem resolver = paginator.getRenderer();
        if (resolver == null) return;

        if (optionIndex == CMD_ALT_NUM3) {
            MenuScreen.applyAlbum(menu, false);
            return;
        }
        if (optionIndex == 50) {
            MenuScreen.applyAlbum(menu, true);
            return;
        }

        final ScrollList scrollList = menu.findWidget(8602);
        if (scrollList == null) return;
        final Widget selected = scrollList.selected;
        if (selected == null) return;
        final Photo selectedPic = (Photo) selected.getData();
        if (selectedPic == null) return;

        if (optionIndex == 0) {
            final Widget focused = menu.getFocused();
            if (focused == null) return;
            // Selecting the highlighted row itself loads its detail. The album view is refreshed
            // only when loadDetail returns true.
            if (focused == selected) {
                if (Photo.loadDetail(selectedPic)) {
                    MenuScreen.applyAlbum(menu, false);
                }
                return;
            }
            final int selectedIndex = focused.getIndex();
            if (selectedIndex == 8608) {
                // Id 8608 moves to the next row and wraps at the end. With 5 rows, index 2 becomes
                // 3 and index 4 becomes 0.
                scrollList.index = ((scrollList.index < scrollList.getCount() - 1) ? scrollList.index + 1 : 0);
                scrollList.setMinWidth(scrollList.index);
                // The photo is read from scrollList.selected after the index change, so it follows
                // whatever setMinWidth leaves selected.
                if (Photo.loadDetail((Photo) scrollList.selected.getData())) {
                    MenuScreen.applyAlbum(menu, false);
                }
            } else {
                // Other ids become photo actions, using the paginator's renderer item that was
                // checked for null above.
                Photo.handleAction(menu, selectedIndex, paginator.getSnapshot(), resolver);
            }
        }
    }

    /**
     * On select, 11222 closes the menu and sends the command with the renderer item, and 11308
     * does nothing. Every other id is a photo action, and the menu closes only when that action
     * returns true. List 8502 is only required to exist.
     */
    private static void handleBattleAction(final MenuScreen menu, final int optionIndex) {
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;
        final Photo menu2 = paginator.getSnapshot();
        final MapItem extra = paginator.getRenderer();
        final ScrollList scrollList = menu.findWidget(8502);
        if (scrollList == null) return;

        switch (optionIndex) {
            case 0: {
                final Widget focused = menu.getFocused();
                if (focused == null) return;

                final int id = focused.getIndex();
                switch (id) {
                    case 11222:
                        menu.finish();
                        handleCommand(menu, id, extra);
                        return;

                    case 11308:
                        return;

                    default: {
                        if (Photo.handleAction(menu, id, menu2, extra)) {
                            menu.finish();
                        }
                    }
                }
                break;
            }
            default:
        }
    }

    private static void handleToggleMode(final MenuScreen menu, final int optionIndex) {
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;
        final ScrollList scrollList = menu.findWidget(8201);
        if (scrollList == null || scrollList.selected == null) return;

        final PlayerCharacter character = (PlayerCharacter) scrollList.selected.getData();
        // Starts at -1 so that any option index other than 0 matches no case below.
        int contextId = -1;
        if (optionIndex == 0) {
            final Widget focused = menu.getFocused();
            if (focused == null) return;
            contextId = focused.getIndex();
            if (paginator.goPage(contextId)) {
                return;
            }
        }
        switch (contextId) {
            case 8202: {
                // Id 8202 loads details for the character in the selected row of list 8201 and
                // then redraws the menu.
                PlayerCharacter.loadDetails(character);
                MenuScreen.refresh(menu);
                break;
            }

            case 8205:
                // Toggles the mode: 1 becomes 2, and any other value, such as 2 or 0, becomes 1.
                // The paginator is then reset so it reloads in the new mode.
                paginator.itemId = ((paginator.itemId == 1) ? 2 : 1);
                paginator.reset();
                break;

            default:
        }
    }

    /**
     * The menu kind decides how the selected row's data of list 8102 is read. Kind 0 reads it as
     * an Achievement, kind 1 as a trade entry. Only select is handled.
     */
    private void handleItemUse(final MenuScreen menu, final int keyCode) {
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;
        final byte idx = menu.getKind();
        final ScrollList scrollList = menu.findWidget(8102);
        if (scrollList == null) return;
        final Widget selected = scrollList.selected;
        if (selected == null) return;
        final Object value = selected.getData();
        if (value == null) return;

        switch (keyCode) {
            case 0: {
                switch (idx) {
                    case 0: {
                        final Achievement achievement = (Achievement) value;
                        final Vector items = new Vector();
                        // The option with text 146 is added only for unlocked achievements, so
                        // text 4 is the first option otherwise. This instance handles the result
                        // as choice type 7.
                        if (achievement.isUnlocked()) {
                            items.addElement(Strings.getText(146));
                        }
                        items.addElement(Strings.getText(4));
                        MenuScreen.createChoiceScreen(achievement.text,
                                Util.joinLines(items), value, this, (byte) 7, menu);
                        break;
                    }
                    case 1: {
                        Object[] params = null;
                        // An Integer is a trade id resolved through TradeActions.lookup. A
                        // TradeActions value supplies its own values, and the break leaves the
                        // switch when those values are null.
                        if (value instanceof Integer) {
                            final int contextId = (Integer) value;
                            // An id of -1 finishes the menu and stops here.
                            if (contextId == -1) {
                                menu.finish();
                                return;
                            }
                            params = TradeActions.lookup(contextId);
                        } else if (value instanceof TradeActions) {
                            params = ((TradeActions) value).getValues();
                            if (params == null) break;
                        }
                        // params holds three slots: [0] the Vector of rows, [1] the new itemId as
                        // an Integer and [2] the value stored in paginator.index.
                        final Vector items = (Vector) params[0];
                        paginator.itemId = (Integer) params[1];
                        paginator.index = params[2];

                        MenuScreen.refreshTitleSlots(menu, items);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * CMD_BACK_KEY hides the panel. Select works on the Action held by the selected row of list
     * 3601 and on the paginator's target player.
     */
    private static void handleSkillUpgrade(final MenuScreen menu, final int optionIndex) {
        if (menu == null) return;
        final Paginator paginator = menu.getPaginator();
        if (paginator == null) return;

        if (optionIndex == CMD_BACK_KEY) {
            MenuScreen.setPanelVisible(menu, false);
            return;
        }

        final ScrollList scrollList = menu.findWidget(3601);
        if (scrollList == null) return;
        // The selected row is expected to be a ClipPanel; another widget type throws
        // ClassCastException.
        final Widget selected = (ClipPanel) scrollList.selected;
        if (selected == null) return;
        final Action action = (Action) selected.getData();
        if (action == null) return;
        final Player2 player = paginator.getTarget();
        if (player == null) return;

        switch(optionIndex) {
            case 0: {
                final Widget focused = menu.getFocused();
                if (focused == null) return;

                final int contextId = focused.getIndex();
                // The level dialog opens for 3610, and execution still continues to the demo reset
                // below.
                if (contextId == 3610) {
                    ActionMenu.showLevelDialog(menu, player, action, true);
                }

                // Listener 0 of the container is the description overlay. Its width is set to 0 on
                // every select, which clears a previous description unless 3605 or 3615 redraws
                // it.
                final Animation demo = (Animation) menu.getContainer().getListener(0);
                if (demo == null) return;
                demo.setWidth(0);

                if (contextId == 3605 || contextId == 3615) {
                    // When the row's top is above BaseCanvas.limitY, the text goes below the row,
                    // otherwise at the row's top. For example, totalY 40, height 20 and limitY 100
                    // give y = 60.
                    final boolean topReached = (selected.totalY() < BaseCanvas.limitY);
                    final String text = action.buildDescription(true, demo.getFrame());
                    demo.addText(text, BaseCanvas.baseY + 30,
                            selected.totalY() + (topReached ? selected.getHeight() : 0), topReached, 2);
                    demo.setWidth(Animation.measure(text));
                }
            }
        }
    }

    /**
     * Works with the text of the ID_NICKNAME filter field and the MapItem selected in list 6001.
     * It handles paging, filter stepping, marking a player and opening player views. kind 1
     * returns the chosen player to the parent menu.
     */
    private static void handleFriendAction(final MenuScreen menu, final int keyCode) {
        if (menu == null) return;
        final byte kind = menu.getKind();
        final Paginator paginator = (Paginator) menu.getPage();
        if (paginator == null) return;

        if (keyCode == CMD_SCROLL_DOWN) {
            paginator.nextPage();
            return;
        }

        final ScrollList nameList = menu.findWidget(ID_NICKNAME);
        if (nameList == null) return;
        final String filter = ((InputField) nameList.selected).getText();
        if (filter == null) return;
        final ScrollList playerList = menu.findWidget(6001);
        if (playerList == null) return;

        final MapItem player = (playerList.selected == null) ? null : (MapItem) playerList.selected.getData();
        // The filter equal to text 145 is treated as the show-all setting, which relaxes the
        // checks for CMD_ALT_NUM7 and id 6003.
        final boolean isAll = filter.equals(Strings.getText(145));
        if (keyCode == CMD_ALT_NUM7) {
            // Sets flag 64 on the player and reloads, only when a player is selected and the
            // filter is not the show-all value.
            if (player != null && !isAll) {
                player.setFlag(true, 64);
                paginator.reload();
            }
            return;
        }

        if (keyCode != 0) {
            return;
        }

        final Widget focused = menu.getFocused();
        if (focused == null) return;
        final int id = focused.getIndex();
        int parentId = 0;
        if (focused.getParentList() != null) {
            parentId = focused.getParentList().getIndex();
        }
        // Paging controls are consumed here before any other id check.
        if (paginator.goPage(id)) {
            return;
        }
        if (id == 905) {
            // Ids 905 and 906 step the filter back or forward and rebuild the list. Any other row
            // of the filter list only rebuilds it.
            nameList.markPrevious(true);
            MenuScreen.rebuildList(menu);
            return;
        }
        if (id == 906) {
            nameList.markNext(true);
            MenuScreen.rebuildList(menu);
            return;
        }
        if (parentId == ID_NICKNAME) {
            MenuScreen.rebuildList(menu);
            return;
        }
        if (id == 6005) {
            // Id 6005 opens the contact menu and needs no player; every check after the next line
            // needs one.
            ContactMenu.open(menu);
            return;
        }
        if (player == null) return;

        if (id == 6003) {
            // An offline player is rejected with an alert unless the filter is the show-all value.
            // The info view opens only when the packet fills the new character successfully.
            if (!player.hasState(1) && !isAll) {
                MenuScreen.showAlert("\u0110\u1ee3i ng\u01b0\u1eddi ch\u01a1i online r\u1ed3i xem!");
                return;
            }
            final PlayerCharacter pet = new PlayerCharacter();
            if (PlayerCharacter.updateCharacterFromPacket(player, pet)) {
                MenuScreen.openCharacterInfo(pet, PlayerCharacter.getMenuMode(menu));
            }
            return;
        }
        if (id == 6004) {
            handleCommand(menu, 11000, player);
            return;
        }
        if (parentId == 6001) {
            if (kind == 0) {
                PlayerCharacter.showFor(menu, player, PlayerCharacter.getMenuMode(menu));
                return;
            }
            // kind 1 closes this menu, copies the player's info into the parent paginator's
            // selection with mode 3, and shows it there.
            if (kind == 1) {
                menu.finish();
                final MenuScreen parent = menu.getParentMenu();
                if (parent == null || parent.getPage() == null) {
                    return;
                }
                final Selection selection = parent.getPaginator().getSelection();
                selection.set(player.getInfo(false));
                selection.mode = 3;
                MenuScreen.showSelection(parent);
            }
        }
    }

    /**
     * Reads the Unit held by the selected row of list 30 and treats the page as a Player2. On
     * select it toggles flag 8192, opens a unit view for focused ids 0 to 29, or forwards a
     * command from the ID_FILTER_LIST list.
     */
    private static void handleMapEntry(final MenuScreen menu, final int keyCode) {
        final ScrollList scrollList = menu.findWidget(30);
        if (scrollList == null || scrollList.selected == null) return;

        final Unit unit = (Unit) scrollList.selected.getData();
        final Player2 player = (Player2) menu.getPage();
        if (player == null) return;

        if (keyCode != 0) {
            return;
        }

        final Widget focused = menu.getFocused();
        if (focused == null) return;

        // 8192 is toggled on and off by the same button
        if (focused.getIndex() == 11316) {
            if (menu.hasFlag(8192)) {
                menu.setFlag(false, 8192);
            } else {
                menu.setFlag(true, 8192);
            }
            // The flag change is applied to the menu at once. 11316 is outside 0 to 29, so
            // execution then reaches the parent-list check.
            MenuScreen.applyFlags(menu);
        }
        // Focused ids 0 to 29 show the unit of the selected row, not a unit at the focused index,
        // and only when that unit is ready. Otherwise the default view opens.
        if (focused.getIndex() >= 0 && focused.getIndex() < 30) {
            if (unit != null && unit.isReady()) {
                PlayerCharacter.showUnit(player, unit, menu);
                return;
            }
            MenuScreen.showDefault(menu);
            return;
        }

        final ScrollList parentList = focused.getParentList();
        if (parentList == null) return;
        if (parentList.getIndex() == ID_FILTER_LIST) {
            // The selected entry of the filter list holds the command id as an Integer, and the
            // page is sent as the item.
            handleCommand(menu, ((Integer) parentList.selected.getData()).intValue(), (Player2) menu.getPage());
        }
    }
}

/*
 * Builds and refreshes menu screens for a nation's attack and defence rules, its challenge and
 * history views, mail and attack-report messages, and a player's status and inventory panels. The
 * opening methods create a screen from a numeric template, attach a PageNavigator holding the
 * source object, set ActionDispatcher.getInstance() as handler, centre the root and usually push
 * the screen. The updater methods then look widgets up by numeric id and write text, visibility,
 * icons and item data into them, skipping any widget that is missing. Several of them swallow
 * every exception, so a failure leaves the screen partly filled but does not stop the push that
 * follows. bindCell is the shared routine that paints one item cell for both the inventory slots
 * and the pending or decompose cell grid.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    
    //screen parent
    private MenuScreen               parent;
    
    private MenuScreen               parent2;
    
    private static int[][]          codeTable;
    
    private static String[]         labels;
    
    private static int[][]          cellGrid;
    
    private static String[]          labelTable;
    
    private static int[][]          activeIds;
    
    private Hashtable                attributes;
    
    private static Vector            pending;
    
    /**
     * showItemInfo switches on this value: 41 shows the item tooltip and 96 shows the NPC message.
     */
    private int                      index          = 0;
    
    private int                      mode2;

    private int                      count;
    
    /**
     * Screen sub-mode, -1 until set; dispatch and showChallenge store 0 or 1, showHistory stores
     * its showPrivate value, and updateItems reads it to choose between the attack and defence row
     * templates.
     */
    byte                    mode              = -1;
    
    /**
     * Each opening method in this class sets this to ActionDispatcher.getInstance(); scrollReplay
     * reaches it through notifyHandler when the last replay page is passed.
     */
    private Callback         handler;
    
    /**
     * Root container of the screen; showPlayerStatus toggles child visibility through it and gives
     * up when it is null, and showItemInfo reads its overlays 0 and 1.
     */
    private LayoutContainer      layout;
    
    private Object                data;    
    
    //open the attack / defense list of a nation (mode 0: attacks, mode 1: defenses)
    public static void dispatch(final Nation nation, final MenuScreen previousScreen, final byte mode, final int pageNumber) {
        // A null nation makes the whole call a no-op, with no request sent and no screen created.
        if (nation == null) return;
        
		// Mode 0 needs Access.isAllowed and requests one page of attacks, mode 1 requests
		// defences, and any other mode returns before a screen is created, so nothing is pushed.
		switch (mode) {
		case 0:		
			if (!Access.isAllowed()) return;
			nation.requestAttacks(pageNumber);
			break;
		case 1:
			nation.requestDefences();
			break;
		default:
			return;
		}

        // Template 97 holds the rule list 9701 and the two row templates 9710 and 9711 that
        // updateItems copies for each rule.
        MenuScreen newMenuScreen = MenuScreen.createScreen(97);
        newMenuScreen.parent = previousScreen;
        newMenuScreen.mode   = mode;

        // The navigator carries the nation and the paging state; pageSize comes from rateA and
        // updateItems later reads pageNumber to pick the building price name shown in the title.
        PageNavigator nav = PageNavigator.create(newMenuScreen);
        nav.setMapper(nation);
        nav.pageSize      = nation.rateA;
        nav.pageNumber    = pageNumber;

        //update menu panel
        MenuScreen.updateItems(newMenuScreen);
        
        //update listener
        newMenuScreen.handler = ActionDispatcher.getInstance();
        
        // Centring runs after updateItems so the root is placed with the rows already added.
        newMenuScreen.centerRoot();        
            
        MenuScreen.pushScreen(newMenuScreen);
    }
    
    /**
     * Rebuilds the rule list of a dispatch screen from nation.rules while keeping the scroll
     * position; it returns silently if the screen, navigator, nation, either row template or the
     * list is missing, and any exception ends the rebuild wherever it happens.
     */
    public static void updateItems(MenuScreen menuScreen) {
        if (menuScreen == null) return;
        
        try {
            byte mode        = menuScreen.mode;
            PageNavigator nav = menuScreen.getView();
            if (nav == null) return;
            
            Nation nation        = nav.getMapper();
            if (nation == null) return;        
            
            //row templates for both modes
            LayoutContainer attackList  = (LayoutContainer)menuScreen.getComponentById(9710);
            if (attackList == null) return;        

            LayoutContainer defendList = (LayoutContainer)menuScreen.getComponentById(9711);
            if (defendList == null) return;		

			LayoutContainer currentList = null;

            // The rate label, building label and target button are optional; each is updated only
            // when found.
            LabelWidget rateLabel = (LabelWidget)menuScreen.getComponentById(9706);
            LabelWidget buildingLabel = (LabelWidget)menuScreen.getComponentById(9718);				
        
            Widget targetButton = (LabelWidget)menuScreen.getComponentById(9709);

            //modify title info
            if (mode == 0) {
                if (rateLabel != null) {
                    // Passes rateA and rateB joined by a slash as the placeholder value, so rateA
                    // 3 and rateB 10 become "3/10".
                    rateLabel.setText(Formatter.fillPlaceholder("\u0110i\u1ec3m n.v\u1ee5: %U", nation.rateA + "/" + nation.rateB));
                }
                if (buildingLabel != null) {
                    // The building name follows the page number stored on the navigator by
                    // dispatch.
                    buildingLabel.setText(GameTables.getBuildingPriceName(nav.pageNumber));
                }
                if (targetButton != null) {
                    targetButton.setVisible(true);
                }
                // Mode 0 rows are copied from the attack template 9710, mode 1 rows from the
                // defence template 9711.
                currentList = attackList;            
            } else if (mode == 1) {
                if (rateLabel != null) {
                    rateLabel.setText("\u1ee6y th\u00e1c");
                }
                if (buildingLabel != null) {
                    buildingLabel.setText("\u1ee6y th\u00e1c");
                }
                if (targetButton != null) {
                    targetButton.setVisible(false);
                }
                currentList = defendList;						
            }
            
            ListMenu editField = menuScreen.getEditField(9701);        
            if (editField == null) return;

            // The scroll offset is read before removeItems clears the list, so the refreshed list
            // can be scrolled back to where the user was.
            int selectedIndex = 0;
            if (editField.getScroll() != null) {
                selectedIndex = editField.getScroll().getOffset();
            }
            editField.removeItems();

            Vector rules = nation.rules;		
            // A null rules vector yields an empty list, and null entries are skipped without
            // leaving a row.
            for (int i = 0; rules != null && i < rules.size(); i++) {
                AccessRule rule = (AccessRule)rules.elementAt(i);
                if (rule == null) continue;
                
                // Each rule gets its own copy of the template so rows do not share widgets, and
                // the rule is attached as that row's data.
                LayoutContainer container = (LayoutContainer)currentList.duplicate();
                container.setData(rule);
                
                LabelWidget nameLabel = (LabelWidget)container.findById(9712);
                if (nameLabel != null) {
                    // The row name is the owner name followed by the kind in brackets, so owner
                    // "A" with kind 2 reads "A(2)".
                    nameLabel.setText(rule.getOwner().name + "(" + rule.kind + ")");
                }
                //-1 means no limit
                LabelWidget limitLabel = (LabelWidget)container.findById(9713);
                if (limitLabel != null) {                
                    // A limit of -1 shows the fixed unlimited text; any other value, such as 5, is
                    // passed as "5" into the count placeholder.
                    int limit = rule.limit;
                    limitLabel.setText(limit == -1 ? "Kh\u00f4ng gi\u1edbi h\u1ea1n" : Formatter.fillPlaceholder("%U l\u1ea7n", limit + ""));
                }
                
                LabelWidget rangeLabel = (LabelWidget)container.findById(9717);
                if (rangeLabel != null) {
                    rangeLabel.setText(rule.rangeText());
                }
                NumberField2 itemField = (NumberField2)container.findById(9715);
                if (itemField != null) {                
                    // The row's item cell is marked only when the rule has flag 1.
                    itemField.setMarked(rule.hasFlag(1));
                }
                    
                editField.addItem(container);
            }
            // After layout the previous selected index is reselected; if that leaves no selection,
            // for example because the list shrank, the first row is selected instead.
            editField.layoutItems();            
            editField.select(editField.selectedIndex);
            if (editField.selected == null) {
                editField.select(0);                
            }
            //restore the previous scroll position
            editField.scrollBy(0, -selectedIndex);    
        } catch (Exception e) {}                
    }
     
    //open the challenge view of a nation
    public static void showChallenge(final Nation nation, final MenuScreen previousScreen, final byte mode) {
        // A null nation opens nothing; otherwise template 74 is filled and pushed on top of
        // previousScreen.
        if (nation == null) return;
        
        MenuScreen newMenuScreen = MenuScreen.createScreen(74);    
        newMenuScreen.mode   = mode;
        newMenuScreen.parent = previousScreen;

        PageNavigator nav = PageNavigator.create(newMenuScreen);
        nav.setMapper(nation);
            
        //update listener
        newMenuScreen.handler = ActionDispatcher.getInstance();
        
        newMenuScreen.centerRoot();
        
        //hide the buttons that do not apply
        if (mode == 0) {
            if (!nation.contains((Actor)AccountManager.player)) {
                Widget button = newMenuScreen.getComponentById(7406);
                if (button != null) {
                    button.setVisible(false);
                }

                button = newMenuScreen.getComponentById(7407);
                if (button != null) {
                    button.setVisible(false);
                }
            }           
        } else if (mode == 1) {
            Widget button = newMenuScreen.getComponentById(7404);
            if (button != null) {
                button.setVisible(false);
            }

            button = newMenuScreen.getComponentById(7406);
            if (button != null) {
                button.setVisible(false);
            }

            button = newMenuScreen.getComponentById(7407);
            if (button != null) {
                button.setVisible(false);            
            }
        }

        //update menu panel
        MenuScreen.updateChallenge(newMenuScreen, nation, true);

        MenuScreen.pushScreen(newMenuScreen);
    }
    
    //open the history view of a nation
    public static void showHistory(Nation nation, byte showPrivate) {            
        // Only mode 0 calls closeAll before building, so the history opens on its own; the other
        // modes keep the current screens underneath.
        if (showPrivate == 0) {			
            MenuScreen.closeAll();
        }            
        
        // Template 79 is used for every mode, and no parent is recorded on this screen.
        MenuScreen newMenuScreen = MenuScreen.createScreen(79);
        newMenuScreen.mode = showPrivate;
        
        PageNavigator nav = PageNavigator.create(newMenuScreen);
        nav.setMapper(nation);
        
        //update listener
        newMenuScreen.handler = ActionDispatcher.getInstance();
        
        newMenuScreen.centerRoot();
        
        if (showPrivate == 0) {        	
            // Mode 0 loads the stored info of the current player and focuses button 7449 in list
            // 7442 only when that info exists, but the filter state is set from it even when it is
            // null.
            PlayerInfo2 info = PlayerInfo2.load(AccountManager.getPlayerId());
            if (info != null) {            
                ListMenu list = newMenuScreen.getEditField(7442);
                Widget button        = newMenuScreen.getComponentById(7449);            
                if (list != null) {
                    list.focus(button);
				}
		    }

            nav.setFilterState(info);
            
            updateHistory(newMenuScreen, nation, true);
		} else if (showPrivate == 2) {        	
            // Mode 2 hides every child of list 7442, then shows and focuses only button 7443.
            ListMenu list = newMenuScreen.getEditField(7442);
            Widget button        = newMenuScreen.getComponentById(7443);            
            if (list != null) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    list.getChild(i).setVisible(false);
				}
                button.setVisible(true);
                list.focus(button);
		    }

            updateHistory(newMenuScreen, nation, true);
		} else if (showPrivate == 1 || showPrivate == 3) {
            // Modes 1 and 3 need Access.isAllowed; without it the method returns before the screen
            // is filled or pushed.
            if (!Access.isAllowed()) {
                return;
            }

            ListMenu list = newMenuScreen.getEditField(7442);
            // Like mode 2, but the single button left visible and focused is 7444.
            Widget button = newMenuScreen.getComponentById(7444);            
            if (list != null) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    list.getChild(i).setVisible(false);
				}
                button.setVisible(true);
                list.focus(button);
		    }

            updateHistory(newMenuScreen, nation, true);
        	 	
			// After updateHistory, a navigator that has neither loaded nor produced a result
			// leaves this mode 1 or 3 screen unpushed.
			if (!nav.isLoaded() && nav.getResult() == null) {
				return;
			}
		}
		
        // Any mode value outside 0 to 3 reaches here with no history update and is pushed as
        // built.
        MenuScreen.pushScreen(newMenuScreen);
    }
    
    //open an attack report
    public static void showAttackReport(MailMessage message) {
        // A null message opens nothing; otherwise template 114 shows its note and content.
        if (message == null) return;
        
        MenuScreen newMenuScreen = MenuScreen.createScreen(114);        
        
        // The message is held on the navigator as its formatter rather than as a mapper.
        PageNavigator nav = new PageNavigator(newMenuScreen);
        nav.setFormatter(message);
        
        //update listener
        newMenuScreen.handler = ActionDispatcher.getInstance();
        
        newMenuScreen.centerRoot();
        
        try {
            // Reason text 11401 comes from message.note and replay text 11402 from getContent; an
            // exception skips the rest but the screen is still pushed.
            ScrollList reasonList = (ScrollList)newMenuScreen.getComponentById(11401);
            if (reasonList != null) {
                reasonList.setText(message.note);
            }
            ScrollList replayList  = (ScrollList)newMenuScreen.getComponentById(11402);
            if (replayList != null) {
                replayList.setText(message.getContent());
            }
        } catch (Exception e) {
        }
        
        MenuScreen.pushScreen(newMenuScreen);
    }
    
    //open a mail message
    public static void showMail(MailMessage message) {
        // A null message opens nothing; otherwise template 55 is filled from the message flags,
        // attachments, gifts, fees and content, then pushed.
        if (message == null) return;        
        
        MenuScreen newMenuScreen = MenuScreen.createScreen(55);
        
        PageNavigator nav = new PageNavigator(newMenuScreen);
        nav.setFormatter(message);
        
        //update listener
        newMenuScreen.handler = ActionDispatcher.getInstance();
        
        newMenuScreen.centerRoot();
        
        try {
            LabelWidget messageLabel = (LabelWidget)newMenuScreen.getComponentById(5503);
            if (messageLabel != null) {
                messageLabel.setText(message.getPartnerName());
            }            
            
            // The lock widget stays visible only when the message has flag 32.
            Widget lock = (LabelWidget)newMenuScreen.getComponentById(11298);
            if (lock != null) {
                if (!message.hasFlag(32)) {
                    lock.setVisible(false);
                }
            }
            
            LabelWidget statusLabel = (LabelWidget)newMenuScreen.getComponentById(5509);
            if (statusLabel != null) {
                // The status text is chosen by the first flag found in the order 1, 64, 128, so a
                // message with both flag 1 and flag 64 gets the flag-1 text; with none of them the
                // default text is shown.
                if (message.hasFlag(1)) {
                    statusLabel.setText("Th\u01b0 \u0111\u00e3 nh\u1eadn");
                } else if (message.hasFlag(64)) {
                    statusLabel.setText("Th\u01b0 tr\u1ea3 l\u1ea1i");
                } else if (message.hasFlag(128)) {
                    statusLabel.setText("Th\u01b0 x\u00e1c nh\u1eadn");
                } else {
                    statusLabel.setText("Nh\u1eadn th\u01b0");
                }
            }

            Widget icon = (LabelWidget)newMenuScreen.getComponentById(5502);
            if (icon != null && message.hasFlag(1)) {
                // Messages with flag 1 switch icon 5502 to image 11082.
                icon.setIcon(11082);
            }                
            
            LabelWidget partyLabel = (LabelWidget)newMenuScreen.getComponentById(5510);
            if (partyLabel != null) {
                if (message.hasFlag(1)) {
                    // The party label text also switches on flag 1, matching the status and icon
                    // above.
                    partyLabel.setText("Ng\u01b0\u1eddi nh\u1eadn:");
                } else {
                    partyLabel.setText("Ng\u01b0\u1eddi g\u1eedi:");
                }
            }
            
            //attachments
            ListMenu itemField = newMenuScreen.getEditField(5501);            
            if (itemField != null) {
                // With no selected attachment cell, the first one is selected so the list starts
                // with a selection.
                if (itemField.selected == null) {
                    itemField.select(0);
                }
                
                // slotIndex advances only for non-null attachments, so attachments [X, null, Y]
                // fill cells 0 and 1; a missing cell still uses up its slot.
                int slotIndex = 0;            
                for (int i = 0; message.attachments != null && i < message.attachments.length; i++) {
                    Card carsData = message.attachments[i];
                    if (carsData == null) continue;
                    
                    MenuPanel cellPanel = (MenuPanel)itemField.getChild(slotIndex++);
                    if (cellPanel == null) continue;                
                    
                    cellPanel.setData(carsData);
                    NumberField2 cells = (NumberField2)cellPanel.findById(5506);
                    if (cells != null) {
                        cells.setImage(carsData.color, carsData.tier);
                        
                        // A count is written only for ranks above 1, so a single item shows no
                        // number.
                        if (carsData.rank > 1) {
                            cells.setCount(carsData.rank);
                        }
                    }
                    
                    LabelWidget titleLabel = (LabelWidget)cellPanel.findById(5507);
                    if (titleLabel != null) {
                        titleLabel.setText(carsData.name);
                    }                
                }
                
                // Gifts go into container 5512 and fees into 5513, each as a coin, leaf, silver
                // triple in that order.
                MenuScreen.fillRewards(new int[] {message.coinGift, message.leafGift, message.silverGift},
                                  (LayoutContainer)newMenuScreen.getComponentById(5512),
                                  true);

                MenuScreen.fillRewards(new int[] {message.coinFee, message.leafFee, message.silverFee},
                                  (LayoutContainer)newMenuScreen.getComponentById(5513),
                                  true);
                
                ScrollList contentList = (ScrollList)newMenuScreen.getComponentById(5504);
                if (contentList != null) {
                    contentList.setText(message.getContent());
                }
                
                //fill the action buttons from the last one backwards
                LayoutContainer buttons    = newMenuScreen.getEditField(5511);
                if (buttons != null) {
                    // strings and commands are parallel vectors: entry j of one is the label for
                    // entry j of the other.
                    Vector strings    = new Vector();
                    Vector commands      = new Vector();

                    if (message != null) {
                        // Flag 32 adds text 58 with command 11080 first; with a payment, flag 1
                        // adds 54/11082, otherwise flag 32 adds 76/11081 before 51/11083; without
                        // a payment only 52/11084 is added.
                        if (message.hasFlag(32)) {
                            strings.addElement(TextTable.getText(58));
                            commands.addElement(new Integer(11080));
                        }
                        if (message.hasPayment()) {                    
                            if (message.hasFlag(1)) {
                                strings.addElement(TextTable.getText(54));
                                commands.addElement(new Integer(11082));    
                            } else {            
                                if (message.hasFlag(32)) {
                                    strings.addElement(TextTable.getText(76));                      
                                    commands.addElement(new Integer(11081));
                                }        
                                    
                                strings.addElement(TextTable.getText(51));                        
                                commands.addElement(new Integer(11083));    
                            }
                        } else {
                            strings.addElement(TextTable.getText(52));                    
                            commands.addElement(new Integer(11084));    
                        }
                    }

                    // Buttons are filled from the last child backwards, so with four buttons and
                    // three entries, buttons 3, 2 and 1 get entries 0, 1 and 2 and button 0 is
                    // hidden; null children are skipped without using an entry.
                    int j = 0;
                    for (int i = buttons.getChildCount() - 1; i >= 0; i--) {
                        LabelWidget o = (LabelWidget)buttons.getChild(i);
                        if (o == null) continue;
                        
                        if (MathUtil.isOutOfRange(j, strings)) {
                            o.setVisible(false);
                        } else {
                            String string = (String)strings.elementAt(j);
                            Integer command = (Integer)commands.elementAt(j);
                            o.setText(string);
                            o.setData(command);
                            j++;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }        
        
        // The mail screen is pushed even if an exception stopped the filling midway.
        MenuScreen.pushScreen(newMenuScreen);
    }
    
    //fill the status screen of a player for the selected tab
    public static void showPlayerStatus(final MenuScreen previousScreen, Object playerObject, final boolean viewSelf) {
        // This refills the existing previousScreen in place for the selected tab and never pushes
        // a new screen; a missing screen, non-player object, null inventory or null layout ends
        // the call.
        if (previousScreen == null) return;
        
        if (playerObject == null || !(playerObject instanceof Player2)) return;
        
        try {
            Player2 player = ((Player2)playerObject);
            Inventory inventory  = player.inventory;
            
            if (inventory == null) return;
            
            MenuScreen newMenuScreen = previousScreen;
            if (newMenuScreen.layout == null) return;
            
            // The player is attached to the root layout before any tab content is filled.
            newMenuScreen.layout.setData(player);
            
            MenuPanel cellContainer  = (MenuPanel)newMenuScreen.getComponentById(39);
            // When the screen lacks panel 39, template 67 is built only to lend its panel 39 and
            // that panel's children 41 and 43, which are registered here so the later id lookups
            // find them.
            if (cellContainer == null) {
                //borrow the item table from the equipment screen
                MenuScreen rm = MenuScreen.createScreen(67);
                cellContainer = (MenuPanel)rm.getComponentById(39);
                newMenuScreen.addComponent(cellContainer);
                newMenuScreen.addComponent(cellContainer.findById(41));
                newMenuScreen.addComponent(cellContainer.findById(43));
            }
            // All three content areas are hidden first and then only the one for the current tab
            // is shown again.
            newMenuScreen.layout.setChildVisible(cellContainer, false);        
            
            ListMenu itemField = newMenuScreen.getEditField(30);
            newMenuScreen.layout.setChildVisible(itemField, false);
                    
            MenuPanel selectedCellContainer = (MenuPanel)newMenuScreen.getComponentById(42);
            newMenuScreen.layout.setChildVisible(selectedCellContainer, false);
            
            String command = null;
            // The tab is identified by the text of the selected entry in list 240; with no such
            // list it defaults to text 0.
            ListMenu buttons = (ListMenu)newMenuScreen.getComponentById(240);
            if (buttons != null) {
                buttons.select(buttons.selectedIndex);
                command = ((LabelWidget)buttons.selected).getText();
            }
            
            if (command == null) {
                command = (TextTable.getText(0));
            }        
            
            LabelWidget brandLabel = (LabelWidget)newMenuScreen.getComponentById(38);
            LabelWidget headerLabel = (LabelWidget)newMenuScreen.getComponentById(43);
            if (brandLabel != null) {
                brandLabel.setVisible(true);
            }
            if (headerLabel != null) {
                headerLabel.setVisible(true);
            }
            
            // Tab text 0 shows the item list with the player's sprite and inventory; brand label
            // text 82 is hidden when the player is not the current account.
            if (command.equals(TextTable.getText(0))) {
                newMenuScreen.layout.showChild(itemField);
                
                ClipElement unitField = (ClipElement)newMenuScreen.getComponentById(33);
                if (unitField != null) {
                    Sprite sprite = player.getSprite();
                    unitField.setContent(Sprite.prepare(sprite, true));
                }            
                
                updateInventory(newMenuScreen, player.inventory);			                
                
                if (brandLabel != null) {
                    brandLabel.setText(TextTable.getText(82));
                    
                    if (player != AccountManager.player)
                        brandLabel.setVisible(false);
                }
            } else if (!command.equals(TextTable.getText(117)) && !command.equals(TextTable.getText(113)) && !command.equals(TextTable.getText(159))) {
                // A tab outside 0, 117, 113 and 159 shows no content area; only tab 114 changes
                // the brand label.
                if (command.equals(TextTable.getText(114)) && brandLabel != null) {
                    brandLabel.setText(TextTable.getText(114));
                }
            } else {
                newMenuScreen.layout.showChild(cellContainer);             
                // Tabs 117 and 113 use the pending items and tab 159 the decompose items; cell i
                // gets element i, or is cleared when the vector has no such element.
                Vector refItems = AccountManager.pendingItems;
                if (command.equals(TextTable.getText(159))) {
                    refItems = AccountManager.decomposeItems;
                }
                
                LayoutContainer cells = newMenuScreen.getEditField(41);
                if (cells != null) {
                    int count  = cells.getChildCount();
                    for (int i = 0; i < count; i++) {
                        NumberField2 c = (NumberField2)cells.getChild(i);
                        if (c == null) continue;
                        
                        Card item = null;                            
                        
                        if (!MathUtil.isOutOfRange(i, refItems)) {
                            item = (Card)refItems.elementAt(i);
                        }
                        
                        MenuScreen.bindCell(item, c, newMenuScreen.hasFlag(8192));
                    }
                }
                
                if (brandLabel != null) {
                    if (command.equals(TextTable.getText(117))) {
                        brandLabel.setText(TextTable.getText(98));
                    } else if (command.equals(TextTable.getText(113))) {
                        brandLabel.setText(TextTable.getText(113));
                    } else if (command.equals(TextTable.getText(159))) {
                        brandLabel.setVisible(false);
                    }
                }
                
                if (headerLabel != null) {
                    if (command.equals(TextTable.getText(117))) {
                        // On tab 117 the header uses text 84 for VIP players and 83 for others.
                        headerLabel.setText(TextTable.getText(player.isVip() ? 84 : 83));
                    } else if (command.equals(TextTable.getText(113))) {
                        headerLabel.setText(TextTable.getText(118));
                    } else if (command.equals(TextTable.getText(159))) {
                        headerLabel.setText(TextTable.getText(160));
                    }
                }
            }
            
            // The selected-cell area is shown for every tab before the player stats are refreshed.
            newMenuScreen.layout.showChild(selectedCellContainer);
            
            MenuScreen.updatePlayerStats(newMenuScreen, player);
            
            ListMenu contactList = (ListMenu)newMenuScreen.getComponentById(34);
            // Without contact list 34 the call ends here, leaving the sell-mode label and centring
            // undone.
            if (contactList == null) return;
            
            // Only when viewSelf is true is the first contact selected and its info shown.
            if (viewSelf) {
                contactList.select(0);
                MenuScreen.showItemInfo(newMenuScreen, contactList.getChild(0));
            }

            LabelWidget sellModeLabel = (LabelWidget)newMenuScreen.getComponentById(11316);
            if (sellModeLabel != null) {
                // Flag 8192, the same flag bindCell receives as its selling switch, selects which
                // text the sell-mode label shows.
                if (newMenuScreen.hasFlag(8192)) {
                    sellModeLabel.setText("\u0110\u00f3ng");
                } else {
                    sellModeLabel.setText("Tra");
                }
            }
            newMenuScreen.centerRoot();
        } catch (Exception e) {
        }
    }

    //page the replay text; at the last page optionally asks the handler for more
    private static void scrollReplay(MenuScreen menuScreen, int offset, boolean updateLabel) {
        // Pages the replay list 3 by the sign of offset, where zero changes nothing, then writes
        // the page label 7.
        try {
            ScrollList slider   = (ScrollList)menuScreen.getComponentById(3);
            
            if (offset > 0) {
                // On the last page, for example page index 4 of pageCount 5, a forward step with
                // updateLabel true calls notifyHandler(1) and returns without turning the page or
                // touching the label.
                if (updateLabel && slider.page + 1 == slider.pageCount) {
					menuScreen.notifyHandler(1);
					return;
                }
                
                slider.nextPage();
			} else if (offset < 0) {
                slider.previousPage();
            }
            
            //update page label
            LabelWidget label = (PageLabel)menuScreen.getComponentById(7);
            if (label != null) {
                // The label is 1-based, so page index 0 of 3 pages reads "1/3".
                label.setText((slider.page + 1) + "/" + slider.pageCount);
            }
        } catch (Exception e) {
        }        
    }
    
    /**
     * Binds inventory slots 0 to 17 to the screen cells with the same ids and gives items held
     * more than once a shared group number; a null inventory changes nothing.
     */
    public static final void updateInventory(MenuScreen menuScreen, Inventory playerInventory) {
        if (playerInventory == null) return;
        
        //group number for each item type held more than once
        Hashtable map = new Hashtable();
        
        // Group numbers go to repeated types in slot order, so type 7 in slots 2 and 5 and type 3
        // in slots 9 and 11 become groups 0 and 1; a type already in the map is not numbered
        // again.
        int rank = 0;
        for (int i = 0; i <= 17; i++) {
            Card carsData = playerInventory.getItem(i);
            if (carsData == null) continue;
            
            int no = carsData.getTypeId();
            int quantity = playerInventory.countOf(no);
            
            if (quantity <= 1 || map.get(new Integer(no)) != null)
                continue;            
            
            map.put(new Integer(no), new Integer(rank));
            rank++;
        }        

        for (int i = 0; i <= 17; i++) {
            NumberField2 cell = (NumberField2)menuScreen.getComponentById(i);
            if (cell == null) continue;

            Card carsData = playerInventory.getItem(i);

            MenuScreen.bindCell(carsData, cell, menuScreen.hasFlag(8192));            
            
            if (carsData != null) {
                // The group is reset to -1 before the lookup so a cell whose item is no longer
                // repeated loses its old group.
                cell.setGroup(-1);
                Object ob = map.get(new Integer(carsData.getTypeId()));

                if (ob != null) {
                    cell.setGroup(((Integer)ob).intValue());
				}
			}
		}
        
        //slot 17 is disabled once its item has expired
        NumberField2 itemField = (NumberField2)menuScreen.getComponentById(17);    
        if (itemField == null) return;
        
        Card carsData = playerInventory.getItem(17);
        if (carsData == null) return;
        
        // The expiry check runs after bindCell, so for slot 17 it replaces whatever disabled state
        // bindCell set; an expiry time equal to the current time already counts as expired.
        if (carsData.expireTime - System.currentTimeMillis() <= 0L) {
            itemField.setDisabled(true);
        } else {
            itemField.setDisabled(false);
		}
    }
    
	/**
	 * Paints one item cell; a null item clears it to image -1/-1, count 0, no data, no marks and
	 * not disabled.
	 */
	private static void bindCell(Card carsData, NumberField2 itemField, boolean selling) {
        
        if (itemField == null) return;
        
        short colorData  = -1;
        byte typeData = -1;        
        short iconData   = 0;
        
        if (carsData != null) {
            colorData  = carsData.color;
            typeData = carsData.tier;
            // Count is set only for ranks above 1 and stays 0 otherwise.
            if (carsData.rank > 1) {
				iconData = carsData.rank;
			}
		}
        
        itemField.setImage(colorData, typeData);
        itemField.setCount(iconData);
        itemField.setData(carsData);
        
        //check disabled
        boolean disabled = false;
        
        if (carsData != null) {            
			// A cell is disabled when its item is locked, has bit 0x800 set, is bound, or is a
			// market item with no stock left.
			if (carsData.isLocked() || (carsData.flags & 0x800) > 0 || carsData.isBound()) {
				disabled = true;
			}
		}

		if (carsData instanceof MarketItem && ((MarketItem)carsData).stockCount == 0) {
            disabled = true;
        }        
        
        // Old marks are cleared first so a cell reused for another item keeps none of the previous
        // item's marks.
        itemField.clearMarks();   
        
        // Marks are added only in selling mode: a star mark of kind 1 when the item can and does
        // hold stars, and a gem mark of kind 0 when it has gems.
        if (carsData != null && selling) {
            if (carsData.starCap > 0 && carsData.currentStars > 0) {
                itemField.addMark((int)carsData.currentStars, 1);
            }
            
            if (carsData.gemCount > 0) {
                itemField.addMark((int)carsData.gemCount, 0);
            }            
        }
        itemField.setDisabled(disabled);  
    }    
            
    //show item info
	public static final void showItemInfo(MenuScreen menuScreen, Widget inputExit) {
        // Moves viewport overlay 0 to the given widget, writes its item name and rank into label
        // 31, then handles screens with index 41 or 96.
        if (inputExit == null) return;
        
        MenuScreen newMenuScreen = menuScreen;
        
        if (newMenuScreen.layout != null) {
            Object o = newMenuScreen.layout.getOverlay(0);
            if (o != null && o instanceof Viewport) {
                ((Viewport)o).setTarget(inputExit);
        	}
		}

        Object      carsData       = inputExit.getData();
        Widget itemField = menuScreen.getComponentById(31);
        if (itemField == null) {
            return;
		}

        if (!(itemField instanceof LabelWidget)) {
            return;
		}
            
		LabelWidget label = (LabelWidget)itemField;

        if (carsData != null && carsData instanceof Card) {
            Card item = (Card)carsData;
            // Name, text 64 and rank are joined, with ranks below 1 shown as 1; non-card data
            // shows "--".
            label.setText(item.name + TextTable.getText(64) +
						 (item.rank < 1 ? 1 : (int)item.rank));
        } else {
            label.setText("--");
		}
            
        switch (menuScreen.index) {
            case 41:
                //tooltip next to the selected item
                try {
                    // The tooltip is hidden unless list 4102 has focus and its selected item has
                    // category 1 or 2 with a level above 0.
                    Object o = menuScreen.layout.getOverlay(1);
                    if (o == null || !(o instanceof ItemTooltip)) {
                        return;
                    }
                    ItemTooltip tooltip = (ItemTooltip)o;
                    
                    ListMenu list = menuScreen.getEditField(4102);
                    if (list == null || !list.hasFocus()) {
                        tooltip.hide();
                        return;
                    }
                    
                    Widget selected = list.selected;
                    if (selected == null || selected.getData() == null) {
                        tooltip.hide();
                        return;
                    }
                    
                    Card item = (Card)selected.getData();
                    if ((item.getCategory() != 2 && item.getCategory() != 1) || item.level <= 0) {
                        tooltip.hide();
                        return;
                    }
                    
                    Sprite sprite = Player2.previewSprite(AccountManager.player, item);
                    Widget first = list.getChild(0);
                    int x = first.getX();
                    int y = first.getY();
                    // The tooltip sits at the first child's position, except that x moves to
                    // ScreenLayout.leftX when the selected item lies left of splitX.
                    if (selected.getX() < ScreenLayout.splitX) {
                        x = ScreenLayout.leftX;
                    }
                    tooltip.show(x, y, sprite);
                    return;
                } catch (Exception e) {
                    // Any failure while placing the tooltip just ends the method through the
                    // switch.
                    break;
                }
                
            case 96:
				showNpcMessage(menuScreen, false);
                return;
            default:
                break;
        }
    }
        
    //get screen field
    public static String readField(MenuScreen screen, int fieldId, boolean updateLabel) {
        // Returns the component's String data or its Integer data as text, for example Integer 42
        // as "42"; missing components, null data or other types give "" and leave the component
        // unchanged.
        Widget component = screen.getComponentById(fieldId);
        String text = "";

        if (component != null && component.getData() != null) {
            Object o = component.getData();
            if (o instanceof String) {
                text = (String)component.getData();
            } else if (o instanceof Integer) {
                text = ((Integer)component.getData()).intValue() + "";
            }
        }

        // With updateLabel set the text is written back into the component when it is a label or
        // scroll list.
        if (text != null && updateLabel) {
            if (component instanceof LabelWidget) {
                ((LabelWidget)component).setText(text);
            }
            if (component instanceof ScrollList) {
                ((ScrollList)component).setText(text);        
            }
        }        
        return text;
    }
	    
    public static void showPlayer(MenuScreen menuScreen, Player2 player) {
        // Delegates with viewSelf false, so the first contact is neither selected nor shown.
        showPlayerStatus(menuScreen, player, false);                
    }    
}

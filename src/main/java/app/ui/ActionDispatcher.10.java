/*
 * Routes menu commands from several game screens to their actions. The private on*Action entry
 * points check that a screen exists, that the incoming command is 0 and that a widget has focus.
 * They then pass the focused widget's index to a matching handle*Action method. Each handler
 * switches on that index and usually reads the selected row of a ScrollList found by a fixed
 * widget id, through small find* helpers that cast the row data. Depending on the id it opens
 * screens, shows text or sends requests, and several handlers send ids they do not recognise to
 * handleCommand. Player state comes from AccountManager.player and page state from the screen's
 * Paginator.
 */
package app.ui;
import java.util.Vector;

/**
 * Every handler here is static except onClose, so commands can be dispatched without a dispatcher
 * object.
 */
public final class ActionDispatcher implements Handler {

    private static ActionDispatcher instance;

    /**
     * Closing a screen just dismisses it, with no checks on the screen's state.
     */
    public final void onClose(MenuScreen screen) {
        screen.dismiss();
    }

    /**
     * Runs the achievement and reward command on the screen, returning at once if the screen or
     * its paginator is missing. acc is the paginator's adapter entry, and most cases read it or
     * its first sub-entry.
     */
    public static void handleItemAction2(MenuScreen screen, int command) {
        if(screen == null)
            return;
        Paginator context;
        if((context = screen.getPaginator()) == null)
            return;
        MapItem mine;
        // The player is read only by case 11608, which compares its quality with the entry's
        // required level.
        mine = AccountManager.player;
        UnitData2 acc, firstChild;
        acc = context.getAdapter();
        Vector pages = acc.subEntries;
        // The cast assumes subEntries holds UnitData2 objects; an empty vector gives null instead
        // of an out-of-range read.
        firstChild = pages.isEmpty() ? null : (UnitData2) pages.elementAt(0);
		switch (command) {
		// Opens the achievement menu first, then dismisses this screen.
		case 11320:
			MenuScreen.openAchievementMenu();
			screen.dismiss();
			return;
		// These three ids share one refresh, which gets the command itself and true.
		case 11603:
		case 11611:
		case 11612:
			MenuScreen.refreshTradeDetails(screen, command, true);
			return;
		case 11608:
			// Level gate: with quality 20 and acc.level 30, %U is filled with 30, the message is
			// shown and nothing else happens.
			if (mine.getQuality() < acc.level) {
				String text = StringUtil.fillPlaceholder("Nh\u1EADn th\u01B0\u1EDFng c\u1EA7n \u0111\u1EA1t Lv %U",
						(new StringBuffer()).append(acc.level).append("").toString());
				MenuScreen.showText(text);
				return;
			}
			// the first pending reward can be claimed once the accumulated amount reaches its target
			if (firstChild != null
					&& acc.amount >= firstChild.target
					&& !pages.isEmpty()
					&& firstChild.target > 0) {
				// The child is removed and the view refreshed only when sendRequest reports
				// success; otherwise the entry stays in the list.
				if (Achievement.sendRequest(firstChild.code, firstChild.kind)) {
					acc.subEntries.removeElement(firstChild);
					MenuScreen.refreshTradeDetails(screen, 0, false);
				}
				return;
			}
			int index;
			// Reached when the level is met but no pending reward can be claimed. Only a result of
			// 10 clears the menu stack and opens card entry; any other result just returns.
			if ((index = MenuScreen.showConfirm(TextTable.getText(15),
					"Hi\u1EC7n mi v\u1EABn kh\u00F4ng th\u1EC3 nh\u1EADn th\u00E0nh t\u1EF1u n\u1EA1p th\u1EBB, c\u00F3 ti\u1EBFn h\u00E0nh n\u1EA1p kh\u00F4ng?",
					"C\u00F3", "Kh\u00F4ng", 3)) == 10) {
				MenuScreen.clearStack();
				MenuScreen.openCardEntry();
			}
			return;
		case 11610:
			// Card entry opens before this screen is dismissed.
			MenuScreen.openCardEntry();
			screen.dismiss();
			return;
		// Acts on the row selected in list 11616. Active entries are sent as a request and, on
		// success, applied to the screen. Inactive entries with extraData show its name in its
		// level's quality color, then its full description.
		case 11617:
			ScrollList list;
			UnitData2 entry;
			// entry stays null when the list is missing or nothing is selected, and then the case
			// does nothing.
			if ((list = screen.findWidget(11616)) != null && list.selected != null)
				entry = (UnitData2) list.selected.getData();
			else
				entry = null;
			if (entry != null) {
				if (entry.isActive()) {
					if (Achievement.sendRequest(entry.code, entry.kind))
						UnitData2.applyUpdate(screen);
					return;
				}
				if (entry.extraData != null) {
					StringBuffer __sb = new StringBuffer();
					String text = __sb.append(
							ColorText.colorize(entry.extraData.name,
									GameTables
											.getQualityColor(entry.extraData.level)))
							.append("\n").append(entry.extraData.describeFull(null, -1, false)).toString();
					MenuScreen.showText(text);
				}
			}
			break;
		default:
			break;
		}
    }

    /**
     * Only command 0 is handled; the focused widget's index becomes the command for
     * handleItemAction2.
     */
    private static void onItemAction(MenuScreen screen, int command) {
        if(screen == null) {
			return ;
		}
        
        if(command != 0)
            return;
        Widget widget;
        if((widget = screen.getFocused()) == null)
            return;
        
        handleItemAction2(screen, widget.getIndex());
    }

    /**
     * Checks the screen, command 0, focus and paginator in turn, so a missing paginator stops
     * every id. 11502 shows the selected card's detail with false, 11506 and 11513 with true, and
     * 902 and 903 go to handleCommand.
     */
    private static void onCardAction(MenuScreen screen, int command) {
        Paginator context;
        if(screen == null)
            return;
        
        if(command != 0) {
			return ;
		}
        
        Widget widget;
        if((widget = screen.getFocused()) == null)
            return;
        int id;
        id = widget.getIndex();
        if(screen == null)
            return;
        
        if((context = screen.getPaginator()) == null)
            return;
        
        switch(id) {
		default:
			break;
		case 11502:
		{
			Achievement entry;
			if ((entry = findCard(screen)) != null)
				entry.showDetail(screen, false);
			return;
		}
		case 11506:
		case 11513:
		{
			Achievement entry;
			if ((entry = findCard(screen)) != null)
				entry.showDetail(screen, true);
			return;
		}
		case 902:
		case 903:

			handleCommand(screen, id, null);
	
		break;
		}
    }

    /**
     * Casts the data of the selected row of list 11501 to Achievement; null when the list or the
     * selection is missing.
     */
    private static Achievement findCard(MenuScreen screen) {
        ScrollList list;
        if((list = screen.findWidget(11501)) != null && list.selected != null)
            return (Achievement)list.selected.getData();
        else
            return null;
    }

    /**
     * Same guard chain as the item screen, without a paginator check, ending in handleInfoAction.
     */
    private static void onInfoAction(MenuScreen screen, int command) {
        Widget widget;
        if(screen == null)
            return;
        
        if(command != 0)
            return;
        
        if((widget = screen.getFocused()) == null) {
			return ;
		}
        
        handleInfoAction(screen, widget.getIndex());
    }

    /**
     * model is the GameItem in the selected row of list 11801, or null when nothing is selected,
     * in which case 11802 shows nothing.
     */
    public static void handleInfoAction(MenuScreen screen, int command) {
    	if(screen == null) {
			return;
		}
    	
        ScrollList list;
        GameItem model;
        model = null;
        if((list = screen.findWidget(11801)) != null && list.selected != null)
            model = (GameItem)list.selected.getData();
        switch(command) {
        case 11802: 
            if(model != null)
                // items in this id range only show their effect lines
                if(41000 <= model.itemId && model.itemId <= 41019)
                    MenuScreen.showText(model.describeEffectLines());
                else
                    MenuScreen.showText(model.describeFull(null, -1, false));
            return;

        case 11805: 
            screen.dismiss();
            PlayerCharacter.showPrivilegeInfo(null, null);
            break;
        }
    }

    /**
     * Passes the focused index to handleDeckAction only for command 0.
     */
    private static void onDeckAction(MenuScreen screen, int command) {
       if(screen == null) {
			return ;
		}
       
        Widget widget;
        if(command != 0)
            return;
        if((widget = screen.getFocused()) == null)
            return;
        handleDeckAction(screen, widget.getIndex());
    }

    /**
     * Needs a player with an inventory, list 12101, a paginator and its progress Deck. If any of
     * these is missing nothing happens, not even the default handleCommand call.
     */
    public static void handleDeckAction(MenuScreen screen, int command) {
    	if(screen == null) {
			return;
		}
        Player2 mine, account;
        Inventory inventory;
        if((mine = AccountManager.player) == null)
            return;
        if((inventory = mine.inventory) == null)
            return;
        ScrollList groups;
        if ((groups = screen.findWidget(12101)) == null) {
			return;
		}
        Paginator paginator;
        if ((paginator = screen.getPaginator()) == null) {
			return;
		}
        Deck entry;
        if((entry = paginator.getProgress()) == null)
            return;
        Deck context;
        switch (command) {
        default:
            handleCommand(screen, command, null);
            break;
        case 12103:
            // 12103 toggles the selected flag of the highlighted row. When the progress deck has
            // children, the row is attached, the page items and progress are reloaded and the
            // selection view is redrawn.
            if((context = findDeck(screen)) != null) {
                if(context.selected)
                    context.selected = false;
                else
                    context.selected = true;
                if(entry.children != null) {
                    entry.attach(context);
                    paginator.setPageItems(entry.children);
                    paginator.setProgress(entry);
                    MenuScreen.updateSelectionView(screen);
                }
            }
			break;
        case 12105: 
            if((context = findDeck(screen)) != null) {
                GameItem model;
                // Looks up the inventory item by the row's itemId and wraps it in a new Pet for
                // the player. Screen type 4 opens only if checkReady accepts the pet.
                if((model = inventory.getItemById((int)context.itemId)) != null) {
                    Pet pet;
                    (pet = new Pet(mine)).item = model;
                    if (Pet.checkReady(pet))
                        MenuScreen.openScreenOfType(pet, screen, (byte)4);
                }
				return;
			}
            break;
        case 12106: 
            short typeId;
            byte level;
            short[] materialIds;
            int i;
            typeId = entry.typeId;
            level = entry.level;
            context = entry;
            // context is the same object as entry here, so both names read one children list.
            if(entry.children != null && context.children.size() > 0) {
                // Holds up to slotCount selected child ids in list order, and selections beyond
                // that are dropped. With slotCount 2 and children A, C and D selected, the array
                // is [A, C] and D is ignored. Unused slots stay 0, and with no children the array
                // is null.
                materialIds = new short[context.slotCount];
                i = 0;
                for(int j = 0; j < context.children.size(); j++) {
                    Deck child;
                    if((child = (Deck)context.children.elementAt(j)) == null || !child.selected)
                        continue;
                    if(i > context.slotCount - 1)
                        break;
                    materialIds[i] = child.itemId;
                    i++;
                }
            } else {
                materialIds = null;
            }
            String summary;
            String prompt;
            Deck entry2;
            entry2 = entry;
            // Without a player the prompt is empty, but tryCraft is still called below.
            if ((account = AccountManager.player) == null) {
				prompt = "";
			} else {
				summary = "";
	            if(entry2.knbCost > 0) {
	    			StringBuffer __sb = new StringBuffer();
	    			// Each currency line appends a label and formatCost of the player's balance
	    			// against the cost, and a zero cost omits the line.
	    			summary = __sb.append(summary).append("KNB").append(Deck.formatCost(account.knb, entry2.knbCost, 11)).append("\n").toString();
	            }
	            if(entry2.woodCost > 0) {
	    			StringBuffer __sb = new StringBuffer();
	    			summary = __sb.append(summary).append("L\u00E1").append(Deck.formatCost(account.wood, entry2.woodCost, 12)).append("\n").toString();
	            }
	            if(entry2.stoneCost > 0) {
	    			StringBuffer __sb = new StringBuffer();
	    			summary = __sb.append(summary).append("B\u1EA1c").append(Deck.formatCost(account.stone, entry2.stoneCost, 13)).append("\n").toString();
	            }
	            // Selected children are grouped by their display string, keeping first-seen order.
	            // u indexes the next new group and counts holds each group's tally, so selections
	            // X, Y, X give names [X, Y] and counts [2, 1]. counts is sized to all children, so
	            // it cannot overflow.
	            if(entry2.children != null && entry2.children.size() > 0) {
	                Vector names = new Vector();
	                int[] counts = new int[entry2.children.size()];
	                int u = 0;
	                for(int j = 0; j < entry2.children.size(); j++) {
	                    Deck child;
	                    if((child = (Deck)entry2.children.elementAt(j)) != null && child.selected) {
	                        // The display string is /c, the hex quality color, the name, /p, then
	                        // the amount filled into TextTable text 177. Children that match on
	                        // all of these are merged into one group.
	                        String name = (new StringBuffer()).append("/c").append(Integer.toHexString(GameTables.getQualityColor(child.level))).append(child.name).append("/p  ").append(StringUtil.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(child.amount).append("").toString())).toString();
	                        if(!names.contains(name)) {
	                            names.addElement(name);
	                            counts[u] = 1;
	                            u++;
	                            continue;
	                        }
	                        counts[names.lastIndexOf(name)]++;
	                    }
	                }

	                for(int j = 0; j < names.size(); j++) {
	                    String name2 = (String)names.elementAt(j);
	    					StringBuffer __sb = new StringBuffer();
	    					// Each group becomes one line: its display string, the separator and
	    					// its count.
	    					summary = __sb.append(summary).append(name2).append(" \327 ").append(counts[j]).append("\n").toString();
	                }

	            }

		        // The summary and the deck description are passed to fillPlaceholders as the
		        // template's values, in that order.
		        prompt = StringUtil.fillPlaceholders("Ch\u1ECDn d\u00F9ng: \n%U\n\nSau khi h\u1EE3p th\u00E0nh tr\u00E2n th\u00FA t\u00E0i li\u1EC7u s\u1EBD bi\u1EBFn m\u1EA5t, kh\u00F4ng tr\u1EA3 l\u1EA1i.", new String[] {
        			        summary, entry2.description});
            }
            // The screen closes only when tryCraft returns true. It receives the type, level,
            // materials, prompt, the three costs and the deck id.
            if(Deck.tryCraft(typeId, level, materialIds, prompt, entry.knbCost, entry.woodCost, entry.stoneCost, entry.id))
                screen.dismiss();
            break;
        }
    }

    /**
     * Casts the data of the selected row of list 12101 to Deck; null when the list or the
     * selection is missing.
     */
    private static Deck findDeck(MenuScreen screen) {
        ScrollList list;
        if((list = screen.findWidget(12101)) != null && list.selected != null)
            return (Deck)list.selected.getData();
        else
            return null;
    }

    /**
     * 12206 and 5 reconnect with modes 0 and 2, and 12203 does nothing. 998 asks to quit, 12207
     * adds effect 5, and any other id goes to handleCommand with a null screen.
     */
    private static void onSystemAction(MenuScreen screen, int command) {
       if(screen == null) {
			return ;
		}
        
        if(command != 0)
            return;
        Widget widget;
        if((widget = screen.getFocused()) == null) {
			return ;
		}
        
        int id;
        id = widget.getIndex();
        if(screen == null)
            return;
        
        switch(id) {
		case 12206: 
            AccountManager.reconnectAccount((byte)0);
            return;

        case 12203: 
            return;
        case 998: 
            AccountManager.confirmQuit();
            return;
        case 5:
            AccountManager.reconnectAccount((byte)2);
			break;
        case 12207: 
            AccountManager.addEffect(5);
			break;
        default:
            handleCommand(null, id, null);
            break;
        }
    }

    /**
     * List 12301 and the current page, cast to Paginator, are checked before the command, so a bag
     * screen without them ignores every command.
     */
    private static void onBagAction(MenuScreen screen, int command) {
        Paginator context;
        if(screen == null)
            return;
        ScrollList list;
        if((list = screen.findWidget(12301)) == null)
            return;
        if((context = (Paginator)screen.getCurrentPage()) == null)
            return;
        if(command != 0) 
            return;
        Widget widget;
        if((widget = screen.getFocused()) == null)
            return;
        handleBagAction(screen, widget.getIndex());
    }

    /**
     * details is the paginator's tally filter and is used only by 12307.
     */
    private static void handleBagAction(MenuScreen screen, int command) {
    	if(screen == null) {
			return;
		}
        Paginator paginator;
        if((paginator = screen.getPaginator()) == null)
            return;
        ListFilter details;
        ListFilter details2;
        details2 = null;
        details = paginator.getTally();

        switch (command) {
        case 12302:
        	// Selection items are refreshed before the selected row is read, so the label shown
        	// comes after that refresh.
        	MenuScreen.updateSelectionItems(screen);
        	if ((details2 = findBag(screen)) != null
        			&& details2.selected != null) {
        		MenuScreen.showText(details2.selected.label);
        	}
        	break;
        case 12306:
        	ListFilter filter;
        	// Copies the selected label into the found pet's text and refreshes the pet before
        	// opening screen type 5.
        	if ((filter = findBag(screen)) != null && filter.selected != null) {
        		Pet pet;
        		if ((pet = Pet.findPet(filter.selected.getId())) != null) {
        			pet.text = filter.selected.label;
        			pet.refresh();
        			MenuScreen.openScreenOfType(pet, screen, (byte) 5);
        		}
        		return;
        	}
        	break;
        case 12307:
        	ListFilter.showFilter(screen, details, screen.getWidget(12307));
        	break;
        default:
        	handleCommand(screen, command, null);
        	break;
        }
    }

    /**
     * Casts the data of the selected row of list 12301 to ListFilter; null for a null screen, a
     * missing list or no selection.
     */
    private static ListFilter findBag(MenuScreen screen) {
    	if(screen == null) 
            return null;
        ScrollList list;
        if((list = screen.findWidget(12301)) != null && list.selected != null)
            return (ListFilter)list.selected.getData();
        else
            return null;
    }

    /**
     * Same guard order as the bag screen, with list 12401, ending in handleShopAction2.
     */
    private static void onShopAction(MenuScreen screen, int command) {
        Paginator context;
        if(screen == null)
            return;
        ScrollList list;
        if((list = screen.findWidget(12401)) == null)
            return;
        if((context = (Paginator)screen.getCurrentPage()) == null)
            return;
        if(command != 0)
            return;
        Widget widget;
        if((widget = screen.getFocused()) == null)
            return;
        handleShopAction2(screen, widget.getIndex());
    }

    /**
     * shop starts as the paginator's buffer and is used as-is by 12407. Cases 12402 and 12406
     * replace it with the selected row of list 12401.
     */
    private static void handleShopAction2(MenuScreen screen, int command) {
    if(screen == null)
        return;
    Paginator paginator;
    if((paginator = screen.getPaginator()) == null)
        return;
    Shop shop;
    shop = null;
    shop = paginator.getBuffer();
    switch(command) {
    case 12402:
    	MenuScreen.updateHistoryView(screen);
    	if ((shop = findShop(screen)) != null) {
    		MenuScreen.showText(shop.text);
    	}
    	break;
    
    case 12407: 
    	Shop.showShopItem(screen, shop, screen.getWidget(12407));
    	break;
    case 12406: 
    	if ((shop = findShop(screen)) != null && shop.item != null) {
    		MenuScreen.showText(shop.item.describeFull(null, -1, false));
    	}
    	break;
    default:
    	handleCommand(screen, command, null);
    	break;
    }
}

/**
 * Casts the data of the selected row of list 12401 to Shop, with null for any missing piece.
 */
private static Shop findShop(MenuScreen screen) {
    if(screen == null)
        return null;
    ScrollList list;
    if((list = screen.findWidget(12401)) != null && list.selected != null)
        return (Shop)list.selected.getData();
    else
        return null;
}

/**
 * Requires the current page, cast to Paginator, and command 0 before reading focus.
 */
private static void onMailAction(MenuScreen screen, int command) {
    Paginator context;
    if(screen == null)
        return;
    if((context = (Paginator)screen.getCurrentPage()) == null) {
		return ;
	}
    
    if(command != 0) {
		return ;
	}
    
    Widget widget;
    if((widget = screen.getFocused()) == null) {
		return ;
	}
    
    handleMailAction(screen, widget.getIndex());
}

/**
 * tree is the paginator's holder. 12402 reuses the shop history action through findShop on list
 * 12401. 12510 and 12509 act on the selected row of list 12501. 12524 and 12523 act on the
 * holder's parent and need both the holder and the parent.
 */
private static void handleMailAction(MenuScreen screen, int command) {
	if(screen == null)
		return;
	Paginator paginator;
	if((paginator = screen.getPaginator()) == null)
		return;
	ItemTree tree;
	tree = null;
	tree = paginator.getHolder();
	switch(command) {
	case 12402:
    	MenuScreen.updateHistoryView(screen);
    	Shop shop;
    	if ((shop = findShop(screen)) != null)
    		MenuScreen.showText(shop.text);
    	break;

    case 12510: 
        ItemTree item;
        if((item = findMail(screen)) != null)
            ItemTree.sendCommand(item.kind, item.code);
        return;

    case 12509: 
    	ItemTree selected;
    	if ((selected = findMail(screen)) != null) {
    		MenuScreen.openDetailScreen(selected, screen);
    	}
    	break;

    case 12524: 
    	if (tree != null && tree.parent != null) {
    		ItemTree.sendCommand(tree.parent.kind, tree.parent.code);
    	}
    	break;

    case 12523: 
    	if (tree != null && tree.parent != null) {
    		MenuScreen.openDetailScreen(tree.parent, screen);
    	}
    	break;

    case 12525: 
        ItemTree.showTree(screen, tree, screen.getWidget(12525));
        break;
        default:
        	handleCommand(screen, command, null);
        	break;
	}
}

/**
 * Casts the data of the selected row of list 12501 to ItemTree; null when it cannot be found.
 */
private static ItemTree findMail(MenuScreen screen) {
    if(screen == null)
        return null;
    ScrollList list;
    if((list = screen.findWidget(12501)) != null && list.selected != null)
        return (ItemTree)list.selected.getData();
    else
        return null;
}

/**
 * Requires a paginator and command 0, then forwards the focused index to handleChatAction.
 */
private static void onChatAction(MenuScreen screen, int command) {
    Paginator context;
    if(screen == null)
        return;
    if((context = screen.getPaginator()) == null)
        return;
    if(command != 0)
        return;
    Widget widget;
    if((widget = screen.getFocused()) == null)
        return;
    handleChatAction(screen, widget.getIndex());
}

/**
 * item is the paginator's roster entry. 12604 shows its footer and 12605 posts text for it. 12602
 * shows the selected row of list 12601 as name, colon, subtitle.
 */
private static void handleChatAction(MenuScreen screen, int command) {
    if(screen == null)
        return;
    Paginator paginator;
    if((paginator = screen.getPaginator()) == null)
        return;
    Roster item;
    item = paginator.getRoster();
    
    Roster roster;
    switch(command) {
    case 12604: 
        if(item != null)
            MenuScreen.showText(item.footer);
        return;

    case 12605: 
        if(item != null) {
            InputDialog dialog;
            Packet input;
            String content;
            // ask for the text, then send it for this entry and show the server's answer
            if((input = InputDialog.show(dialog = InputDialog.create(61, TextTable.getText(15), "<N\u1ED9i dung>", "", 100, 0))) != null
                    && !TextUtil.isEmpty(content = input.readString())) {
                Packet request;
                (request = new Packet(16013)).writeString(content);
                request.write(item.groupId);
                request.write(item.id);
                Packet response;
                if(Network.sendRequest(request) && (response = Network.getResponse()) != null) {
                    // The result byte is read before the message text because the packet is read
                    // in order. A result of 0 or more refreshes this screen's paginator and the
                    // parent screen's paginator; a negative one only shows the text.
                    byte result = response.readByte();
                    MenuScreen.showText(response.readString());
                    if(result >= 0) {
                        Paginator current;
                        if((current = screen.getPaginator()) != null)
                            current.refresh();
                        MenuScreen parent;
                        if((parent = screen.getParentScreen()) != null)
                            parent.getPaginator().refresh();
                    }
                }
            }
        }
        return;

    case 12602: 
        roster = null;
        ScrollList list;
        if(screen != null) {
            if((list = screen.findWidget(12601)) != null && list.selected != null)
                roster = (Roster)list.selected.getData();
            if(roster != null) {
            	StringBuffer __sb = new StringBuffer();
            	String text = __sb.append(roster.name).append(" : ").append(roster.subtitle).toString();
                MenuScreen.showText(text);
            }
        }
        return;
    default:
        handleCommand(screen, command, null);
        break;
    }
}

/**
 * Requires a paginator and list 12812 before checking for command 0, then passes the focused index
 * to the two-argument handleCommand.
 */
private static void onMiscAction(MenuScreen screen, int command) {
	Paginator context;
    if(screen == null) {
		return ;
	}
    
    if((context = screen.getPaginator()) == null) {
		return ;
	}
    
    ScrollList list;
   
    if((list = screen.findWidget(12812)) == null) {
		return ;
	}
    
    if(command != 0) {
		return ;
	}
    
    Widget widget;
    if((widget = screen.getFocused()) == null) {
		return;
	}
    
    handleCommand(screen, widget.getIndex());
}

}

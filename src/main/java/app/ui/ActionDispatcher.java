/*
 * Turns a menu choice into its effect on the game: it reads the selected entry of a menu's list,
 * branches on the menu's type code, and either writes the value into the parent menu's state or
 * passes it to account, nation, store or network helpers. Most branches then tell the parent menu
 * to refresh, through postEvent, refreshList, rebuild or invalidate(16), and close the choosing
 * menu. finishRequest sends a reply packet and notifies the parent, and transferItem moves the
 * selection between a list and a label in the same group. The singleton holds no state of its own;
 * all shared state lives in the menus, paginators and static helpers it reaches.
 */
package app.ui;
import java.util.Vector;

// Part 1 of 14 of the ActionDispatcher class. This part holds the shared instance accessor,
// the helpers that finish requests and move list entries between labels, and the menu-action
// handlers that route commands to the game and account helpers.
// Members used here that other parts declare: handleCommand, verifyServerReady,
// handleStoreCommand, applyOptionChoice, handleStorageSync, handleArmyAction,
// handleMailAction, handleChatAction, cinitclone.
public final class ActionDispatcher implements Session {
	private ActionDispatcher() {
	}

	static {
		// The static block runs once, when the class is loaded, so registration and cinitclone
		// finish before getInstance or any handler here can run.
		Static.regClass(7);
		cinitclone();
	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call; there is no locking around the check.
	 */
	public static ActionDispatcher getInstance() {
		if (instance == null) {
			instance = new ActionDispatcher();
		}
		return instance;
	}

	/**
	 * Sends the reply for requestId. When the menu has type 3 or flag 512,
	 * ConnectionGate.canStart() is false and a packet was given, a new packet built from requestId
	 * and the byte 2 is sent instead. After sending, the last-send time is reset to 0 and the
	 * notice for requestId is removed, in that order.
	 */
	private static void finishRequest(Packet packet, MenuScreen menu, int requestId) {
		Packet toSend = packet;
		if (menu != null && ((menu.getType() == 3
				|| menu.hasFlag(512)) && !ConnectionGate.canStart() && packet != null)) {
			toSend = PacketFactory.create(requestId, (byte) 2);
		}

		PacketFactory.send(toSend);
		PacketFactory.lastTime = 0L;
		AccountManager.removeNoticeById(requestId);
		MenuScreen parent;
		if ((parent = menu.getParent()) != null) {
			// Event 50 asks the parent menu to redraw now that the request is done.
			parent.postEvent(50);
		}

	}

	/**
	 * Each missing piece (list, label or group) ends the call silently, and nothing in the group
	 * changes.
	 */
	private static void transferItem(MenuScreen menu, int listId, int labelId, int action) {
		ScrollList list;
		if ((list = menu.getList(listId)) == null) {
			return;
		}

		Label label;
		if ((label = (Label) menu.getWidget(labelId)) == null) {
			return;
		}

		Group group;
		if ((group = menu.getGroup()) == null) {
			return;
		}

		// Actions 8 and 18 move the selection from the list to the label, and actions 9 and 19
		// move it back. Any other action changes no selection, but the group is still laid out
		// again.
		if (action != 8 && action != 18) {
			if (action == 9 || action == 19) {
				group.setSelected(label, false);
				group.select(list);
			}
		} else {
			group.setSelected(list, false);
			group.select(label);
		}

		group.layout();
	}

	/**
	 * Reads the selected entry of list 2. For action 0 it passes an Integer entry to
	 * handleCommand, together with the paginator's renderer as the map item (null when there is no
	 * paginator).
	 */
	private static void applyTargetValue(MenuScreen menu, int action) {
		ScrollList list;
		if ((list = menu.getList(2)) == null) {
			return;
		}

		Vector entries;
		if ((entries = (Vector) list.getData()) == null || entries.size() == 0) {
			return;
		}

		// Drops an index that lies outside the entries, so elementAt below cannot throw.
		if (Util.isOutOfRange(list.index, entries)) {
			return;
		}

		Paginator paginator = menu.getPaginator();
		MapItem mapItem = null;
		if (paginator != null) {
			mapItem = paginator.getRenderer();
		}

		Object value;
		if ((value = entries.elementAt(list.index)) == null) {
			// A null entry closes the menu whatever the action, while an out-of-range index leaves
			// it open.
			menu.close();
			return;
		}

		if (action == 0) {
			// The menu is closed before handleCommand runs. A non-Integer entry therefore still
			// closes the menu, but runs no command.
			menu.close();
			if (!(value instanceof Integer)) {
				return;
			}

			int command = (Integer) value;
			handleCommand(menu.getParent(), command, mapItem);
		}

	}

	/**
	 * Applies the selected entry of list 2 according to the menu's type code, and only for action
	 * 0. Branches that reject an entry of the wrong class mostly return without closing, so the
	 * menu stays open; type 33 closes first, and type 49 closes in both cases.
	 */
	private static void executeOpcode(MenuScreen menu, int action) {
		ScrollList list;
		if ((list = menu.getList(2)) == null) {
			return;
		}

		Vector entries;
		if ((entries = (Vector) list.getData()) == null || entries.size() == 0) {
			return;
		}

		if (Util.isOutOfRange(list.index, entries)) {
			return;
		}

		Object value;
		if ((value = entries.elementAt(list.index)) == null) {
			menu.close();
			return;
		}

		// The menu's own content is cast straight to Paginator, while the parent's paginator is
		// taken only when the parent's content really is a Paginator. Branches that need the
		// parent's paginator check it for null first.
		Paginator paginator = (Paginator) menu.getContent();
		MenuScreen parent = menu.getParent();
		Paginator parentPaginator = null;
		int parentId = -1;
		if (parent != null) {
			parentId = parent.getId();
			if (parent.getContent() != null && parent.getContent() instanceof Paginator) {
				parentPaginator = parent.getPaginator();
			}
		}

		byte type = menu.getType();
		if (action == 0) {
			if (type == 33) {
				menu.close();
				if (!(value instanceof Integer) || paginator == null
						|| paginator.getStore() == null) {
					return;
				}

				handleStoreCommand(((Integer) value).intValue(), parent, paginator.getStore());
				menu.close();
				return;
			}

			if (type == 31) {
				menu.close();
				if (!(value instanceof Integer)) {
					return;
				}

				Nation.select(((Integer) value).intValue());
				menu.close();
				return;
			}

			if (type == 29) {
				if (!(value instanceof Integer)) {
					return;
				}

				if (parent != null) {
					if (parentPaginator != null && parentPaginator.getStore() != null) {
						// Only the low byte of the chosen Integer is stored as the tier; for
						// example, 300 becomes 44.
						parentPaginator.getStore().tier = ((Integer) value).byteValue();
					}

					parent.postEvent(133);
				}

				menu.close();
				return;
			}

			if (type == 28) {
				if (!(value instanceof Integer)) {
					return;
				}

				if (parent != null) {
					if (parentPaginator != null) {
						parentPaginator.itemId = (Integer) value;
					}

					parent.postEvent(121);
				}

				menu.close();
				return;
			}

			if (type == 27) {
				if (!(value instanceof Integer)) {
					return;
				}

				handleArmyAction(parent, ((Integer) value).intValue());
				menu.close();
				return;
			}

			if (type == 26) {
				if (!(value instanceof Integer)) {
					return;
				}

				int command;
				// Each of these command codes opens one map or panel view of MainCanvas.gameMap.
				// Any other code does nothing, and the menu still closes.
				switch (command = (Integer) value) {
				case 30052:
					MenuScreen.openMap(MainCanvas.gameMap);
					break;
				case 30053:
					MenuScreen.openMapWithMode(MainCanvas.gameMap, (byte) 1, -1, -1);
					break;
				case 30054:
					MenuScreen.openPanel((byte) 1);
					break;
				case 30059:
					MenuScreen.openMapList(MainCanvas.gameMap);
					break;
				case 30060:
					MenuScreen.openMapWithMode(MainCanvas.gameMap, (byte) 1, -1, 13112);
					break;
				case 30061:
					MenuScreen.openMapDetails(MainCanvas.gameMap);
					break;
				case 30070:
					if (AccountManager.player != null) {
						Nation.showDetails(AccountManager.player.getId());
					}
				}

				menu.close();
				return;
			}

			if (type == 25) {
				if (!(value instanceof Integer)) {
					return;
				}

				handleCommand((MenuScreen) null, ((Integer) value).intValue(), (MapItem) null);
				menu.close();
				return;
			}

			if (type == 21) {
				if (!(value instanceof Object[]) || parent == null) {
					return;
				}

				Object[] values;
				// An Object[] entry carries the style id in its first slot. The remaining slots go
				// unchanged to Achievement.useTitle when the parent has no invitation painter.
				int styleId = (Integer) (values = (Object[]) (Object[]) value)[0];
				Invitation invitation = null;
				if (parentPaginator != null) {
					invitation = parentPaginator.getPainter();
				}

				if (invitation != null) {
					invitation.styleId = (short) styleId;
					// A style id of -1 clears the receiver name. Otherwise the text of the
					// selected Label, if there is one, becomes the receiver.
					if (invitation.styleId == -1) {
						invitation.receiverName = "";
					} else if (list.selected != null
							&& list.selected instanceof Label) {
						invitation.receiverName = ((Label) list.selected).getText();
					}

					parent.postEvent(50);
				} else if (Achievement.useTitle(values)) {
					parent.postEvent(114);
				}

				menu.close();
				return;
			}

			if (type == 22) {
				parentPaginator.getPainter().width = ((Integer) value).byteValue();
				parent.postEvent(50);
				menu.close();
				return;
			}

			if (type == 24) {
				// The height is stored one above the chosen value: choosing 3 sets a height of 4.
				parentPaginator.getPainter().height = (byte) (((Integer) value).byteValue() + 1);
				parent.postEvent(50);
				menu.close();
				return;
			}

			if (type == 23) {
				if (!(value instanceof Integer) || paginator == null) {
					return;
				}

				int choice = (Integer) value;
				Nation.applyChoice(parent, paginator.getRenderer(), choice);
				menu.close();
				return;
			}

			// Types 18, 19 and 20 skip this whole chain and fall to the store switch at the end.
			// Any other type that no branch below matches only closes the menu.
			if (type != 18 && type != 19 && type != 20) {
				if (type == 3) {
					if (!(value instanceof GameItem) || paginator == null) {
						return;
					}

					GameItem item = (GameItem) value;
					// The paginator's itemId is cut to a byte and used as the slot, so an itemId
					// of 260 gives slot 4.
					byte slot = (byte) paginator.itemId;
					AccountManager.applyItem(AccountManager.player, item, slot);
					MenuScreen.showObject(menu.getParent(), AccountManager.player, false);
					menu.close();
					return;
				}

				if (type == 4) {
					if (!(value instanceof GameItem) || paginator == null) {
						return;
					}

					GameItem item = (GameItem) value;
					if (AccountManager.appraiseItem(parent, paginator.getFilter(), item, null)
							&& parent != null) {
						parent.postEvent(50);
					}
					menu.close();
					return;
				}

				if (type == 13) {
					if (!(value instanceof Byte) || parent == null) {
						return;
					}

					Widget widget;
					// Types 13, 14, 41, 42 and 43 all use this pattern: a Byte entry is stored on
					// one fixed widget of the parent, then a refresh chosen by the parent's id
					// runs. A parent id with no matching branch keeps the new value but is not
					// refreshed.
					if ((widget = parent.getWidget(6804)) != null) {
						widget.setData(value);
					}

					if (parentId == 150) {
						MenuScreen.refresh(parent);
					} else if (parentId == 68 || parentId == 207) {
						MenuScreen.refreshList(parent, true,
								parent.hasFlag(1024));
					} else if (parentId == 151) {
						MenuScreen.rebuild(parent);
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 14) {
					if (!(value instanceof Byte) || parent == null) {
						return;
					}

					Widget widget;
					if ((widget = parent.getWidget(6806)) != null) {
						widget.setData(value);
					}

					if (parentId == 150) {
						MenuScreen.refresh(parent);
					} else if (parentId != 68 && parentId != 207) {
						if (parentId == 151) {
							MenuScreen.rebuild(parent);
							MenuScreen.invalidate(16);
						}
					} else {
						MenuScreen.refreshList(parent, false,
								parent.hasFlag(1024));
					}

					menu.close();
					return;
				}

				if (type == 41) {
					if (!(value instanceof Byte) || parent == null) {
						return;
					}

					Widget widget;
					if ((widget = parent.getWidget(20701)) != null) {
						widget.setData(value);
					}

					if (parentId == 207) {
						MenuScreen.refreshList(parent, false,
								parent.hasFlag(1024));
					} else if (parentId == 151) {
						MenuScreen.rebuild(parent);
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 42) {
					if (!(value instanceof Byte) || parent == null) {
						return;
					}

					Widget widget;
					if ((widget = parent.getWidget(20702)) != null) {
						widget.setData(value);
					}

					MenuScreen.refreshDetails(parent);
					menu.close();
					return;
				}

				if (type == 43) {
					if (!(value instanceof Byte) || parent == null) {
						return;
					}

					Widget widget;
					if ((widget = parent.getWidget(20703)) != null) {
						widget.setData(value);
					}

					if (parent.getPaginator() != null) {
						MenuScreen.refreshSummary(parent);
					}

					menu.close();
					return;
				}

				if (type == 15) {
					if (!(value instanceof Integer) || parent == null) {
						return;
					}

					if (parent.getPaginator() != null) {
						parent.getPaginator().itemId = (Integer) value;
					}

					MenuScreen.refreshItem(parent);
					menu.close();
					return;
				}

				if (type == 34) {
					if (!(value instanceof Integer) || parent == null) {
						return;
					}

					applyOptionChoice(parent, ((Integer) value).intValue());
					menu.close();
					return;
				}

				if (type == 35) {
					if (!(value instanceof Integer) || parent == null || parentPaginator == null) {
						return;
					}

					byte slot;
					// The list index is the slot. A choice equal to the current slot, or an index
					// of -1 (no selection), changes nothing, so the paginator is reset only on a
					// real change.
					if ((slot = (byte) list.index) != parentPaginator.getCurrent().slot
							&& slot != -1) {
						parentPaginator.getCurrent().setSlot(slot);
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 36) {
					if (!(value instanceof Integer) || parent == null || parentPaginator == null) {
						return;
					}

					byte level;
					if ((level = (byte) list.index) != parentPaginator.getCurrent().level
							&& level != -1) {
						parentPaginator.getCurrent().level = level;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 37) {
					if (!(value instanceof Integer)) {
						return;
					}

					int option;
					// Options 1 to 3 wait for a form and read its fields in the order the form
					// returns them, then send them in that order. The account flags change only if
					// sendWithTimeout reports success.
					switch (option = (Integer) value) {
					case 1:
						InputDialog lockForm;
						Packet lockReply;
						if ((lockReply = InputDialog.waitForForm(lockForm = InputDialog.createSecurityLockForm())) != null) {
							String code = lockReply.readString();
							Packet lockRequest;
							(lockRequest = new Packet(11043)).writeString(code);
							if (PacketFactory.sendWithTimeout(lockRequest)) {
								// Setting the lock sets both flags 2 and 4, editing it sets only
								// flag 4 again, and cancelling clears flags 4 and 2.
								AccountManager.setFlag(true, 2);
								AccountManager.setFlag(true, 4);
								MenuScreen.showMessage(GameUtil.fillPlaceholder("Hãy nhớ mã an toàn: %U", code));
							}
						}
						break;
					case 2:
						InputDialog editForm;
						Packet editReply;
						if ((editReply = InputDialog.waitForForm(editForm = InputDialog.createEditLockForm())) != null) {
							String currentCode = editReply.readString();
							String newCode = editReply.readString();
							Packet editRequest;
							(editRequest = new Packet(11044)).writeString(currentCode);
							editRequest.writeString(newCode);
							if (PacketFactory.sendWithTimeout(editRequest)) {
								AccountManager.setFlag(true, 4);
								MenuScreen.showMessage(GameUtil.fillPlaceholder("Hãy nhớ mã an toàn: %U", newCode));
							}
						}
						break;
					case 3:
						InputDialog cancelForm;
						Packet cancelReply;
						if ((cancelReply = InputDialog.waitForForm(cancelForm = InputDialog.createCancelLockForm())) != null) {
							String cancelCode = cancelReply.readString();
							Packet cancelRequest;
							(cancelRequest = new Packet(11045)).writeString(cancelCode);
							if (PacketFactory.sendWithTimeout(cancelRequest)) {
								AccountManager.setFlag(false, 4);
								AccountManager.setFlag(false, 2);
								MenuScreen.showMessage("Hủy khóa an toàn thành công!");
							}
						}
						break;
					case 4:
						Packet infoRequest;
						Packet infoReply;
						// The reply is taken from PacketFactory.getCurrent() only after the send
						// succeeds, and its first string is shown as is.
						if (PacketFactory.sendWithTimeout(infoRequest = new Packet(11047))
								&& (infoReply = PacketFactory.getCurrent()) != null) {
							String info;
							MenuScreen.showMessage(info = infoReply.readString());
						}
					}

					menu.close();
					return;
				}

				if (type == 38) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					PlayerCharacter character = parentPaginator.getMapper();
					int index;
					// The paginator's character is rebuilt when the index differs from the stored
					// value or the kind is not yet 1. Kind 1 is forced in both cases, so a
					// matching index under another kind still triggers a reset. The branches for
					// types 39 and 40 follow the same rule for their own fields.
					if ((index = list.index) != character.rankIndex
							|| character.kind != 1) {
						character.kind = 1;
						character.rankIndex = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 39) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					PlayerCharacter character = parentPaginator.getMapper();
					int index;
					if ((index = list.index) != character.filterIndex
							|| character.kind != 1) {
						character.kind = 1;
						character.filterIndex = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 40) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					PlayerCharacter character = parentPaginator.getMapper();
					int index;
					if ((index = list.index) != character.rankFilter
							|| character.kind != 1) {
						character.kind = 1;
						character.rankFilter = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 44) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					PlayerCharacter character = parentPaginator.getMapper();
					int index;
					// Types 44 and 45 compare the index alone and leave kind unchanged.
					if ((index = list.index) != character.sortChoice) {
						character.sortChoice = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 45) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					PlayerCharacter character = parentPaginator.getMapper();
					int index;
					if ((index = list.index) != character.filterChoice) {
						character.filterChoice = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 46) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					Photo.handleMenuAction(parentPaginator, parent,
							list.index);
					menu.close();
					return;
				}

				if (type == 48) {
					if (!(value instanceof Integer) || parent == null) {
						return;
					}

					handleStorageSync(parent, (Integer) value);
					menu.close();
					return;
				}

				if (type == 49) {
					if (!(value instanceof TreeItem)) {
						menu.close();
						return;
					}

					// The navigation stack is cleared only when verifyServerReady accepts the
					// chosen TreeItem; the menu closes either way.
					if (verifyServerReady(null, (TreeItem) value, true)) {
						MenuScreen.clearStack();
					}

					menu.close();
					return;
				}

				if (type == 50) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					ListFilter filter = parentPaginator.getTally();
					int index;
					// This branch resets the paginator without invalidate(16), unlike the
					// neighbouring filter branches.
					if ((index = list.index) != filter.mode) {
						filter.mode = (byte) index;
						parentPaginator.reset();
					}

					menu.close();
					return;
				}

				if (type == 51) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					Shop shop = parentPaginator.getBuffer();
					int index;
					if ((index = list.index) != shop.value) {
						shop.value = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 52) {
					if (parent == null || parentPaginator == null) {
						return;
					}

					ItemTree tree = parentPaginator.getHolder();
					int index;
					if ((index = list.index) != tree.rank) {
						tree.rank = (byte) index;
						parentPaginator.reset();
						MenuScreen.invalidate(16);
					}

					menu.close();
					return;
				}

				if (type == 53 || type == 54) {
					if (!(value instanceof Integer) || parent == null) {
						return;
					}

					handleMailAction(parent, (Integer) value);
					MenuScreen.invalidate(16);
					menu.close();
					return;
				}

				if (type == 55) {
					if (!(value instanceof Integer) || parent == null) {
						return;
					}

					// Unlike the other branches, a valid chat choice falls through to the shared
					// close below instead of closing and returning here.
					handleChatAction(parent, (Integer) value);
				}

				menu.close();
				return;
			}

			// Types 18, 19 and 20 each store the chosen value's low byte in one of three store
			// fields. They need an Integer entry and a parent paginator with a store; otherwise
			// the menu stays open.
			if (!(value instanceof Integer) || parentPaginator == null
					|| parentPaginator.getStore() == null) {
				return;
			}

			int storeValue = (Integer) value;
			switch (type) {
			case 18:
				parentPaginator.getStore().valueA = (byte) storeValue;
				break;
			case 19:
				parentPaginator.getStore().valueB = (byte) storeValue;
				break;
			case 20:
				parentPaginator.getStore().valueC = (byte) storeValue;
			}

			// The paginator is reset even when the type matched no case. That cannot happen here,
			// because only types 18 to 20 reach this point.
			parentPaginator.reset();
			menu.close();
			return;
		}

	}

	/**
	 * A null item is ignored. The three action ids route the item to buying from a stall, item
	 * info or item detail, and any other id does nothing.
	 */
	public static void runUiAction(MenuScreen menu, int actionId, GameItem item) {
		if (item == null) {
			return;
		}

		switch (actionId) {
		case 11117:
			AccountManager.buyStallItem(item, menu);
			break;
		case 11118:
			AccountManager.showItemInfo(item, menu);
			break;
		case 11119:
			AccountManager.showItemDetail(item, menu);
		}

	}

	/**
	 * Runs a command for a menu with no map item attached.
	 */
	public static final void applyDefault(MenuScreen menu, int id) {
		handleCommand(menu, id, (MapItem) null);
	}

	/**
	 * Set by getInstance on its first call and kept for the life of the class.
	 */
	private static ActionDispatcher instance;
}

/*
 * Drives the help dialog. openHelp sends request 11077 with a mode and the current kind. In mode 2
 * it fills an NpcHelp from the reply and shows a dialog of choices; in mode 3 it loads
 * recommendation entries. Each choice carries an integer value, either the server-given kind or
 * 1000 to 1002, and handleAction maps that value to opening a screen, sending a request or showing
 * a hint overlay. showHint and hideHint share screen flag 16384 to track whether an overlay is
 * present.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One server-described help entry; which fields hold meaning depends on kind.
 */
public final class NpcHelp {
	public byte kind;
	private int level;
	private short price;
	private int mapId;
	private int mapY;
	private int points;
	private int sellX;
	private int sellY;
	private boolean canTalk;
	private boolean canRecommend;
	private int itemCount;
	private Vector items;
	
	private int contactId;
	private int serviceLevel;
	/**
	 * Shared dialog icon, loaded by openHelp when absent and released by clears.
	 */
	public static Image icon;

	static {
		Static.regClass(10);
		cinitclone();
	}
	
	/**
	 * Requires a player with power 3 or more; otherwise the screen is refreshed and no request is
	 * sent. A negative first reply byte means failure, and the string after it is shown in a help
	 * window.
	 */
	public static void openHelp(byte mode, MenuScreen s, NpcHelp info) {
		Player2 player = AccountManager.player;
		if (player == null)
			return;
		if (!canUseHelp()) {
			if (s != null)
				s.markDirty();
			MenuScreen.updateOptionToggles(MoveController.gameState);
			return;
		}
		// Without an entry, the request goes out with kind 0.
		if (info == null)
			info = new NpcHelp();
		Packet req = new Packet(11077);
		req.writeByte(mode);
		req.writeByte(info != null ? info.kind : 0);
		if (!PacketBuilder.sendAndWait(req)) {
			return;
		}
		Packet reply;
		if ((reply = PacketBuilder.getCurrentRequest()) == null)
			return;
		byte r;
		if ((r = reply.readByte()) < 0) {
			MenuScreen.createHelpWindow(reply.readString());
			if (s != null)
				s.markDirty();
			return;
		}
		// The reply layout depends on kind, so these reads must keep this order. Kinds 3 and 5
		// carry an int, and kind 7 a leading short, that are read only to skip them.
		if (mode == 2) {
			info.kind = (byte) (r = reply.readByte());
			switch (r) {
			case 1:
				info.level = reply.readInt();
				break;
			case 2:
				info.points = reply.readInt();
				break;
			case 3:
				reply.readInt();
				break;
			case 5:
				reply.readInt();
				break;
			case 6:
				info.price = reply.readShort();
				break;
			case 7:
				reply.readShort();
				info.mapId = reply.readInt();
				info.mapY = reply.readInt();
				break;
			case 8:
				info.sellX = reply.readInt();
				info.sellY = reply.readInt();
				break;
			case 4:
			case 9:
			default:
				break;
			}
			// content becomes the dialog body; content2 labels the kind's own choice.
			String content = reply.readString();
			String content2 = reply.readString();
			info.canTalk = reply.readBoolean();
			info.canRecommend = reply.readBoolean();
			info.contactId = reply.readInt();
			info.serviceLevel = reply.readInt();
			Vector items = new Vector();
			Vector values = new Vector();
			
			// items and values are parallel vectors. Each value is the cmdID that handleAction
			// later receives, so the talk choice uses info.kind itself.
			if (info.canTalk) {
				items.addElement(new Object[] { content2 });
				values.addElement(new Integer(info.kind));
				items.addElement(new Object[] { "Xem có việc gì" });
				values.addElement(new Integer(1000));
			}
			if (info.canRecommend) {
				items.addElement(new Object[]{"Mi có kiến nghị gì không?"});
				values.addElement(new Integer(1001));
			}
			// The contact choice is always added and carries contactId beside its label.
			items.addElement(new Object[]{ "Liên hệ CS", new Integer(info.contactId) });
			values.addElement(new Integer(1002));
			PageNavigator callback = new PageNavigator(null);
			callback.setHelpInfo(info);
			if (icon == null)
				icon = GameUtils.loadImage("/common/209.png");
			// With an open screen, the dialog is reloaded in place and recentered; only without
			// one is a new dialog created with the callback holding info.
			if (s != null) {
				MenuScreen.reloadDialog(s, "Trợ Giúp", content, items, values);
				s.centerRoot();
				return;
			}
			MenuScreen.createDialog("Trợ Giúp", content, items, values, null, (byte) 15, callback);
		} else if (mode == 3) {
			// Mode 3 only stores the entries; handleAction case 1001 shows them.
			info.itemCount = reply.readInt();
			info.items = new Vector();
			if (info.itemCount > 0) {
				for (int i = 0; i < info.itemCount; i++) {
					RankingTable item = RankingTable.readHeader(reply);
					info.items.addElement(item);
				}
			}
		}
	}

	/**
	 * Returns false when the screen, entry, player or inventory is missing, or in case 2 when the
	 * chosen slot holds no Card. Every other path returns true, including unknown command ids.
	 */
	public static boolean handleAction(MenuScreen s, NpcHelp h, int cmdID) {
		Player2 player;
		if (s == null || h == null || (player = AccountManager.player) == null)
			return false;
		Inventory inv;
		if ((inv = player.inventory) == null)
			return false;
		MenuScreen s2;
		ListMenu menu;
		Widget w;
		Object ob = null;

		switch (cmdID) {
		case 1:
			Card card = inv.getItem(h.level);
			// The town-guard hint is shown both when the item is missing and when the player
			// declines; a return value of 10 is treated as confirmation.
			if (card != null && MenuScreen.showMessageTimed(TextTable.getText(15), "Sửa mọi trang bị cần 1/cff0000 Vé Sửa Dã Ngoại /p, sửa không?", 3) == 10) {
				if (AccountManager.useItem(player, card, true))
					MenuScreen.updateOptionToggles(MoveController.gameState);
				s.markDirty();
				break;
			}
			MenuScreen.createHelpWindow("Mi có thể vào thành, tìm /cff0000 Thủ Vệ Thành /p sửa trang bị ");
			s.markDirty();
			break;
		case 2:
			MenuScreen.openBag(AccountManager.player, 0);
			s2 = MenuScreen.findScreen(2);
			// With 60 or more points, the second focusable child of component 32 is selected,
			// items reload and points drop by 30. Slot points - 30 of component 34 is then
			// highlighted; for points 75 that ends at slot 15.
			if (h.points >= 60 && s2 != null) {
				if ((menu = (ListMenu) s2.getComponentById(32)) != null) {
					menu.findChildById(1);
					MenuScreen.loadItems(s2, player);
					h.points -= 30;
				}
			}
			if (s2 != null) {
				if ((menu = (ListMenu) s2.getComponentById(34)) != null) {
					w = null;
					if ((w = menu.childAt(h.points - 30)) != null) {
						if ((ob = w.getData()) == null)
							return false;
						if (!(ob instanceof Card))
							return false;
						String tip = "Nhấn vào đâyChọn vật phẩm trang bị ";
						if (w != null)
							showHint(0, 0, tip, s2, w, false);
						menu.setSelected(w);
						MenuScreen.updateStatus(s, w);
					}
				}
			}

			s.markDirty();
			break;
		case 3:
			MenuScreen.openPlayerMenu(AccountManager.player, 31);
			s2 = MenuScreen.findScreen(3);
			if (s2 != null && (menu = (ListMenu) s2.getComponentById(38)) != null) {
				int j = 0;
				int k = 0;
				Widget cell = null;
				// k counts unusable slots before the first usable type-2 skill, so i - k is its
				// position among focusable children, the way findChildById counts. Child data must
				// be a Skill.
				for (int i = 0; i < menu.children.size(); i++) {
					if ((w = (Widget) menu.children.elementAt(i)) == null)
						k++;
					else if (!w.isEnabled())
						k++;
					else if (!w.isFocusable())
						k++;
					else if (((Skill) w.getData()).type == 2) {
						if (i >= k) {
							menu.findChildById(i - k);
							j = 0;
							k = 0;
							// i and j are reused as the hint's x and y; the break right after
							// keeps the changed i from affecting the loop.
							i = w.getX() + w.getWidth() / 2;
							j = w.getY();
							// When the skill widget holds a count cell of kind 11022, the hint
							// points at that cell instead.
							if ((cell = (CountCell) ((LayoutContainer) w)
									.findChildByKind(11022)) != null) {
								i = cell.getX() + cell.getWidth() / 2;
								j = cell.getY();
							}
							String tip = "Nhấn vào đâyThiết lập kĩ năng auto";
							showHint(i, j, tip, s2, null, true);
							break;
						}
					}
				}
			}
			s.markDirty();
			break;
		case 4:
			int powerPropertri = -1;
			MenuScreen.openPlayerMenu(AccountManager.player, powerPropertri);
			s2 = MenuScreen.findScreen(3);
			if (s2 != null) {
				// The hint targets the kind-18 child of the first row when that row is a
				// container, otherwise the whole list; no hint appears if that lookup returns
				// null.
				if ((menu = (ListMenu) s2.getComponentById(4)) != null) {
					w = menu;
					String tip = "Nhấn /c0000ff“+”/p / /c0000ff“-”/p để thêm điểm ";
					Widget first;
					if ((first = menu.childAt(0)) != null && first instanceof LayoutContainer)
						w = ((LayoutContainer) first).findChildByKind(18);
					if (w != null)
						showHint(0, 0, tip, s2, w, false);
				}
			}
			s.markDirty();
			break;
		case 5: {
			// Any exception while opening the panel is swallowed, so the caller's screen is still
			// marked dirty.
			try {
				Pet data = AccountManager.getPlayerInfo();
				if (data != null) {
					MenuScreen.openPanel(data, (MenuScreen) null);
					s2 = MenuScreen.findScreenByMode(52, 0);
					if (s2 != null) {
						if ((menu = (ListMenu) s2.getComponentById(59)) != null) {
							if ((w = menu.findChildByKind(11135)) != null)
								menu.setSelected(w);
						}
						MenuScreen.openItemAction(player, (byte) 5, data.data,
								data, s2);
					}
				}
			} catch (Exception ex) {
			}
			s.markDirty();
			break;
		}
		case 6: {
			ob = null;
			// price serves as the quest id here.
			if ((ob = player.findQuest((short) h.price)) != null)
				Quest2.showTaskDialogWith(AccountManager.player,
						(Quest3) ob, null, (byte) 9, s);
			s.markDirty();
			break;
		}
		case 7: {
			// mapId 0 opens the nation screen with a hint on component 11143. A positive mapId
			// sends a request with mapId and mapY. A negative one does nothing.
			if (h.mapId >= 0) {
				if (h.mapId == 0) {
					Nation.refreshNation(player.getNation());
					if ((s2 = MenuScreen.findScreenByMode(79, 0)) != null) {
						if ((w = s2.getComponentById(11143)) != null) {
							String tip = "Nhấn vào đâyCó thể trực tiếp vào thành ";
							showHint(0, 0, tip, s2, w, false);
						}
					}
				} else {
					applyState(h.mapId, h.mapY, player);
				}
			}
			s.markDirty();
			break;
		}
		case 10: {
			Nation.refreshNation(AccountManager.player.getNation());
			if ((s2 = MenuScreen.findScreenByMode(79, 0)) != null) {
				if ((menu = s2.getEditField(7442)) != null) {
					if ((w = menu.findChildByKind(7444)) != null) {
						menu.setSelected(w);
						ActionDispatcher.performAction(7444, s2, null);
					}
				}
			}
			s.markDirty();
			break;
		}
		// Works like case 7, but uses sellX and sellY.
		case 8: {
			if (h.sellX >= 0) {
				if (h.sellX == 0) {
					Nation.refreshNation(player.getNation());
					if ((s2 = MenuScreen.findScreenByMode(79, 0)) != null) {
						if ((w = s2.getComponentById(11143)) != null) {
							String tip = "Nhấn vào đâyCó thể trực tiếp vào thành ";
							showHint(0, 0, tip, s2, w, false);
						}
					}
				} else {
					applyState(h.sellX, h.sellY, player);
				}
			}
			s.markDirty();
			break;
		}
		// Reopens mode 2, so the dialog on s is reloaded with fresh details.
		case 1000: {
			openHelp((byte) 2, s, h);
			break;
		}
		case 1001: {
			openHelp((byte) 3, s, h);
			s2 = null;
			// Screen 81 opens only when at least one entry came back. With exactly one, the Vector
			// in result[0] of its fetchOrShowMessage replaces the guide list.
			if (h.itemCount > 0) {
				ActionDispatcher.handleCommand((MenuScreen) null, 11217, (Unit) null);
				s2 = MenuScreen.findScreen(81);
			}
			if (h.itemCount > 0) {
				if (s2 != null) {
					MenuScreen.updateGuideList(s2, h.items);
					if (h.itemCount == 1) {
						if ((menu = s2.getEditField(8102)) != null) {
							if ((w = menu.selected) != null) {
								if ((ob = w.getData()) != null) {
									if (ob instanceof RankingTable) {
										Object[] result = null;
										if ((result = ((RankingTable) ob)
												.fetchOrShowMessage()) != null) {
											Vector items;
											if ((items = (Vector) result[0]) != null) {
												MenuScreen.updateGuideList(s2,
														items);
											}
										}
									}
								}
							}
						}
					}
					s2.centerRoot();
				}
			}
			s.markDirty();
			break;
		}
		case 1002: {
			// A positive service level opens a text window; otherwise a support mail is sent and
			// the screen is not marked dirty.
			if (h.serviceLevel > 0) {
				MenuScreen.openTextWindow((byte) 0, 16,
						"CSThư", s);
				s.markDirty();
			} else {
				MailMessage.sendSupportMail();
			}
			break;
		}
		case 9:
			ActionDispatcher.handleCommand((MenuScreen) null, 11204, (Unit) null);
			s.markDirty();
			break;
		case 0:
		case 11:
		default:
			break;
		}
		return true;
	}

	/**
	 * Sends a request built from the two ints and, when a reply is available, lets the player
	 * apply it.
	 */
	private static void applyState(int mapId, int mapY, Player2 player) {
		if (player == null)
			return;
		Packet req;
		if (!PacketBuilder.sendAndWait((req = PacketBuilder.newPacket10518Type1(
				mapId, mapY))))
			return;
		Packet reply;
		if ((reply = PacketBuilder.getCurrentRequest()) != null)
			player.applyReply(reply);
	}

	/**
	 * When autoHide is false, the hint needs w; when true, x and y are used as given and w is
	 * ignored.
	 */
	private static void showHint(int x, int y, String tip, MenuScreen s2,
			Widget w, boolean autoHide) {
		if (s2 == null)
			return;
		// 未指定坐标时，提示显示在组件的上方中央。
		if (!autoHide) {
			if (w == null)
				return;
			x = w.getX() + w.getWidth() / 2;
			y = w.getY();
		}
		// The overlay goes onto the screen body, and flag 16384 records it for hideHint.
		Canvas2 c = new Canvas2(1);
		c.showText(tip, x, y, 4);
		s2.getBody().addOverlay(c);
		s2.setFlagBits(true, 16384);
	}
	
	/**
	 * Removes the overlay only when flag 16384 shows one was added, then clears the flag.
	 */
	public static void hideHint(MenuScreen s2) {
		if (s2 == null)
			return;
		if (s2.hasFlag(16384)) {
			Canvas2.removeOverlay(s2.getBody());
			s2.setFlagBits(false, 16384);
		}
	}
	
	public static boolean canUseHelp() {
		Unit player;
		if ((player = AccountManager.player) == null)
			return false;
		if (player.getPower() < 3)
			return false;
		return true;
	}

	public static void cinitclone() {
	}

	/**
	 * Clearing the icon makes the next mode-2 openHelp load it again.
	 */
	public static void clears() {
		icon = null;
	}
}

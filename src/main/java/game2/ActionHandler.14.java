/*
 * Routes action ids from a screen to item actions: using the selected entry, fetching tab data
 * from the server and showing it as a list, showing detail text, or opening a picker. The entry
 * methods return quietly when the screen or its view data is absent. Ids they do not handle go to
 * handleCommand.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler {
	private static ActionHandler instance;

	/**
	 * The theme must be present even for cases that never read it, or every action is ignored.
	 */
	public static void dispatchUse(final ScreenBuilder screen, final int actionId) {
		if (screen == null) {
			return;
		}
		Paginator view;
		if ((view = screen.getViewData()) == null) {
			return;
		}
		StudioTheme theme;
		if ((theme = view.getTheme()) == null) {
			return;
		}
		GridMenu list;
		Packet request;
		Packet reply;
		Vector vector;
		switch (actionId) {
		case 12807:
			// With no selection, break leaves the switch without reaching handleCommand.
			if ((list = screen.getButton(12811)) == null || list.selectedItem == null) break;
			StudioTheme.useItem(screen, (StudioTheme) list.selectedItem.getValue());
			return;
		case 12808:
			request = new Packet(11518);
			request.write(AccountManager.bonusB);
			// The reply holds a tab count byte, then for each tab an area byte, an item count byte
			// and that many item records.
			if (PacketFactory.sendAndWait(request) && (reply = PacketFactory.getCurrent()) != null) {
				vector = new Vector();
				final byte tabCount = reply.readByte();
				for (int tabIdx = 0; tabIdx < tabCount; ++tabIdx) {
					final byte area = reply.readByte();
					final byte itemNum = reply.readByte();
					final StudioTheme tabData = new StudioTheme();
					tabData.level = area;
					tabData.options = new Vector();
					for (int i2 = 0; i2 < itemNum; ++i2) {
						Player2 obj = new Player2();
						try {
							// An item whose decoding throws is left out of its tab.
							Player2.decodeDetail(obj, reply);
							// Current durability starts equal to the base stat.
							obj.durability = obj.baseStat;
							tabData.options.addElement(obj);
						} catch (Exception ex) {}
					}
					AccountManager.requestItems(tabData.options);
					vector.addElement(tabData);
				}
				// A reply with zero tabs opens no list.
				if (vector.size() > 0) {
					ScreenBuilder.showRoomList(vector);
				}
			}
			return;
		case 12809:
			if (theme.detail != null) {
				ScreenBuilder.createError(theme.detail.getShortText() + "\n" + theme.detail.getFullText(null, -1, false));
				return;
			}
			break;
		case 12814:
			final SlotInfo option = (screen == null) ? null : (((list = screen.getButton(12812)) == null || list.selectedItem == null) ? null : ((SlotInfo) list.selectedItem.getValue()));
			if (option != null) {
				final ScreenBuilder lastScreen = screen;
				if (lastScreen != null && option != null) {
					Paginator view2;
					StudioTheme itemData;
					if ((view2 = lastScreen.getViewData()) == null || (itemData = view2.getTheme()) == null) {
						return;
					}
					vector = new Vector();
					final Vector vector3 = new Vector();
					StringUtil.addEntries(vector, GameStrings.getText(4), vector3, -1);
					String args = option.key;
					// The extra label and the option are appended together, so both vectors stay
					// index-aligned for the picker.
					if (itemData.allItemsReady() == false) {
						vector.addElement("M\u1edf ng\u1eabu nhi\u00ean \u0110\u1ea1i s\u01b0");
						vector3.addElement(option);
						args = GameUtil.formatArgs("%U\n\n B\u1ea1n c\u00f3 th\u1ec3 th\u00f4ng qua chi tr\u1ea3/cFF0000%U v\u00e0ng/p, m\u1edf ng\u1eabu nhi\u00ean m\u1ed9t \u0110\u1ea1i s\u01b0 luy\u1ec7n l\u00f2, gia t\u0103ng ch\u1ebf luy\u1ec7n ph\u1ea9m ch\u1ea5t.",
								new String[] { option.key, option.count + "" });
					}
					// This handler is passed with code 59, so the picker's result comes back here.
					ScreenBuilder.openItemPicker(args, StringUtil.joinEntries(vector), vector3, getInstance(), (byte) 59, lastScreen);
				}
				return;
			}
			break;
		default:
			handleCommand(screen, actionId, null);
		}
	}

	/**
	 * Only action 0 is handled: the focused component's id is reused as the action id.
	 */
	private static void onSelect(final ScreenBuilder screen, final int actionId) {
		if (screen == null) {
			return;
		}
		Paginator view;
		if ((view = screen.getViewData()) == null) {
			return;
		}
		if (actionId == 0) {
			Component c;
			if ((c = screen.getCurrent()) == null) {
				return;
			}
			showItemInfo(screen, c.getId());
		}
	}

	public static void showItemInfo(final ScreenBuilder screen, final int actionId) {
		if (screen == null) {
			return;
		}
		Paginator view;
		if ((view = screen.getViewData()) == null) {
			return;
		}
		final GridMenu itemList = screen.getButton(12901);
		if (null == itemList) {
			return;
		}
		switch (actionId) {
		case 12904:
		case 12905:
		case 12906:
		case 12907:
			// For ids 12904 to 12907, the child with that same id in the selected panel supplies
			// the item.
			final BasePanel listData = (ItemPanel) itemList.selectedItem;
			if (listData != null) {
				Component item;
				Player2 data;
				if ((item = listData.getChildById(actionId)) != null && (data = (Player2) item.getValue()) != null) {
					ScreenBuilder.createError(data.getShortText() + "\n" + data.getFullText(null, -1, false));
				}
				return;
			}
			break;
		default:
			handleCommand(screen, actionId, null);
		}
	}

	public static void cinitclone() {
	}

	/**
	 * The next call to getInstance has no cached instance to return.
	 */
	public static void clears() {
		instance = null;
	}
}

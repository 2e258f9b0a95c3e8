package game3;
import java.util.Vector;

public final class ActionDispatcher implements CommandHandler {
	private static ActionDispatcher instance;

	public static void handleMenuCommand(Screen screen, int command) {

		if (null == screen)
			return;

		PageBrowser window = screen.getWindowData();
		if (null == window)
			return;

		CraftInfo menu = window.getTheme();
		if (null == menu)
			return;

		switch (command) {

		case 12807: {
			GridList mainTabs;
			if ((mainTabs = screen.getInputCell(12811)) == null
					|| mainTabs.selected == null)
				break;

			CraftInfo r = (CraftInfo) mainTabs.selected.getValue();
			CraftInfo.craft(screen, r);
		}
			return;

		case 12808: {
			Packet cmd = new Packet(11518);
			cmd.write(ActionDispatcher2.forgeType);

			// A failed send or a missing reply ends the command without opening a list; the reply
			// is read from the current request, not from cmd.
			if ((PacketFactory.sendSimple(cmd) == false)
					|| (null == (cmd = PacketFactory.getCurrentRequest())))
				break;

			Vector items = new Vector();
			// Reply layout: a group count, then per group a rank byte, an item count byte and that
			// many encoded items.
			byte numGroups = cmd.readByte();
			for (int i = 0; i < numGroups; ++i) {
				byte rank = cmd.readByte();
				byte numItems = cmd.readByte();

				CraftInfo r = new CraftInfo();
				r.rank = rank;
				r.materials = new Vector();
				for (int j = 0; j < numItems; ++j) {
					final Item3 i3 = new Item3();

					// An item that fails to decode is dropped, and reading continues with the next
					// one in the same group.
					try {
						Item3.decodeDetails(i3, cmd);
						// Each material's durability is set to its decoded price.
						i3.durability = i3.price;
						r.materials.addElement(i3);
					} catch (Exception e) {
					}
				}

				ActionDispatcher2.requestItemInfo(r.materials);
				items.addElement(r);
			}

			// The list opens only when the reply holds at least one group.
			if (items.size() > 0)
				Screen.openList(items);
		}
			return;

		case 12809:
			if (menu.item != null) {
				Screen.createErrorWindow(menu.item.getShortDescription()
						+ "\n"
						+ menu.item.getFullDescription(null, -1, false));
				return;
			}
			break;

		case 12814: {
			GridList mainTabs;
			AchievementRecord trade = (AchievementRecord) (null == screen ? null
					: (null == (mainTabs = screen
							.getInputCell(12812)) || mainTabs.selected == null) ? null
							: mainTabs.selected.getValue());
			if (null == trade)
				break;

			// The screen, window and theme are fetched again here, and a missing one ends the
			// command without a window.
			if ((null != trade) && (null != screen)) {

				window = screen.getWindowData();
				if (null == window)
					break;

				menu = window.getTheme();
				if (null == menu)
					break;

				Vector t = new Vector();
				Vector acts = new Vector();
				MathUtil.fillLabels(t, TextTables
						.getText(4), acts, -1);

				String msg = trade.extra;

				// can open random
				if (!menu.allRecipesReady()) {
					t.addElement("Mở ngẫu nhiên Đại sư");
					acts.addElement(trade);

					msg = ScreenUtil
							.formatArgs(
									"%U\n\n Bạn có thể thông qua chi trả/cFF0000%U vàng/p, mở ngẫu nhiên một Đại sư luyện lò, gia tăng chế luyện phẩm chất.",
									new String[] { trade.extra,
											trade.count + "" });
				}

				Screen.createTextWindow(msg, MathUtil.joinLabels(t), acts,
						getInstance(),
						(byte) 59,
						screen);
			}
		}
			return;

		// Commands not handled here fall through to the shared handler with no map object.
		default:
			handleCommand(screen, command, (MapObject) null);
			break;
		}
	}

	private static void handleDefaultAction(Screen screen, int cmd) {
		if (null == screen)
			return;

		PageBrowser window = screen.getWindowData();
		if (null == window)
			return;

		switch (cmd) {
		case 0:
			{
				Widget cell = screen.getCurrentCell();
				if (cell == null)
					return;

				showItemInfo(screen, cell.getIndex());
			}
			break;
		}
	}

	public static void showItemInfo(Screen screen, final int cmd) {
		if (null == screen)
			return;

		PageBrowser window = screen.getWindowData();
		if (null == window)
			return;

		final GridList mainTabs = screen
				.getInputCell(12901);
		if (null == mainTabs)
			return;

		switch (cmd) {
		case 12904:
		case 12905:
		case 12906:
		case 12907:

			ClipPanel group;
			if (null != (group = (ClipPanel) mainTabs.selected)) {
				Widget cell;
				final Item3 item;
				// The info window shows only when the selected group has a cell of this kind
				// holding an item; either way the command ends there.
				if (null != (cell = group.findByKind(cmd))
						&& (null != (item = (Item3) cell.getValue()))) {
					Screen.createErrorWindow(item.getShortDescription()
							+ "\n"
							+ item.getFullDescription(null, -1, false));
				}
				return;
			}
			break;

		default:
			handleCommand(screen, cmd, (MapObject) null);
			break;
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the cached instance, so the next getInstance call decides what it returns.
	 */
	public static void clears() {
		instance = null;
	}

}

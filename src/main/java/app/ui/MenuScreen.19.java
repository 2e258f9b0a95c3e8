package app.ui;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {

	private static int[][] slotTable;

	private static String[] labels;

	private static int[][] altCoordTable;

	private static String[] labels2;

	private static int[][] flagTable;

	private static Vector pending;

	private int counter = 0;

	private Group container;

	private Hashtable attributes;

	private MenuScreen parent2;

	private Vector items = new Vector<>();

	private Widget cursor;

	private Handler controller;

	private static Hashtable registry;

	private int flags3;

	private static Widget currentItem;

	private static short lastKey;

	/**
	 * Fills the info screen's widgets, looked up by fixed ids, from the paginator's TradeInfo. It
	 * returns quietly if the screen, paginator or info is null. Any exception is swallowed, so
	 * widgets updated before the failure keep their new values.
	 */
	public static void refreshInfo(MenuScreen screen, boolean showCurrency) {
		if (null == screen) {
			return;
		}
		try {
			Paginator paginator = screen.getPaginator();
			if (null == paginator) {
				return;
			}
			TradeInfo info = paginator.getInfo();
			if (null == info) {
				return;
			}
			Label label = (Label) screen.getWidget(12802);
			if (null != label) {
				label.setText(new StringBuffer().append(info.current).append("/").append(info.limit).toString());
			}
			Label label2 = (Label) screen.getWidget(12803);
			if (null != label2) {
				label2.setText(new StringBuffer().append(info.current).append("/").append(info.limit).toString());
			}
			Label label3 = (Label) screen.getWidget(12801);
			if (null != label3) {
				label3.setText(new StringBuffer().append(info.secondCurrent).append("/").append(info.secondLimit).toString());
			}
			ProgressBar progressBar;
			// setProgress takes the limit first and the current value second.
			if ((progressBar = (ProgressBar) screen.getWidget(12804)) != null) {
				progressBar.setProgress(info.limit, info.current);
			}
			Label rankLabel = (Label) screen.getWidget(12805);
			if (null != rankLabel) {
				rankLabel.setText(new StringBuffer().append(info.rank).append("").toString());
			}
			Label levelLabel = (Label) screen.getWidget(12806);
			if (null != levelLabel) {
				levelLabel.setText(new StringBuffer().append(info.level).append("").toString());
			}
			Label descriptionLabel = (Label) screen.getWidget(12810);
			if (null != descriptionLabel) {
				descriptionLabel.setText(info.description);
			}
			BadgeSprite itemBadge;
			if ((itemBadge = (BadgeSprite) screen.getWidget(12809)) != null) {
				itemBadge.setHasItem(info.item != null);
				// -1 for both indices marks "no item" when info.item is null.
				itemBadge.setIndex(info.item != null ? (int) info.item.spriteIndex : -1,
						info.item != null ? (int) info.item.frameIndex : -1);
			}
			// The currency list is rebuilt only on request. Otherwise its existing rows stay as
			// they were.
			if (showCurrency) {
				Label template = (Label) screen.getWidget(12813);
				ScrollList currencyList;
				if ((currencyList = screen.getList(12811)) != null && template != null) {
					currencyList.clearItems();
					currencyList.resetSelection();
					// A row is added only for an amount above zero, so all three can be absent.
					// Each row carries a fresh TradeInfo holding kind and amount, so a handler
					// reads the row's data rather than parsing its text. The list order is kind 2,
					// then 1, then 0, which is the reverse of the kind values.
					if (info.silver > 0) {
						Label entry = (Label) template.copy();
						Widget widget = entry;
						entry.setText(new StringBuffer().append(info.silver).append("B\u1ea1c").toString());
						TradeInfo currency;
						(currency = new TradeInfo()).kind = 2;
						currency.amount = info.silver;
						widget.setData(currency);
						currencyList.addItem(widget);
					}
					if (info.leaves > 0) {
						Label entry = (Label) template.copy();
						Widget widget = entry;
						entry.setText(new StringBuffer().append(info.leaves).append("L\u00e1").toString());
						TradeInfo currency;
						(currency = new TradeInfo()).kind = 1;
						currency.amount = info.leaves;
						widget.setData(currency);
						currencyList.addItem(widget);
					}
					if (info.ingots > 0) {
						Label entry = (Label) template.copy();
						Widget widget = entry;
						entry.setText(new StringBuffer().append(info.ingots).append("KNB").toString());
						TradeInfo currency;
						(currency = new TradeInfo()).kind = 0;
						currency.amount = info.ingots;
						widget.setData(currency);
						currencyList.addItem(widget);
					}
					// When nothing is selected after filling, this falls back to 0, even if the
					// list ended up empty.
					if (currencyList.selected == null) {
						currencyList.setMinWidth(0);
					}
					currencyList.finishItems();
				}
			}
			ClipPanel skillTemplate = (ClipPanel) screen.getWidget(12814);
			ScrollList skillList;
			if ((skillList = screen.getList(12812)) != null && skillTemplate != null) {
				skillList.clearItems();
				skillList.resetSelection();
				// Null entries in info.skills are skipped. A row's position in the list can then
				// differ from its index in info.skills.
				if (info.skills != null && info.skills.size() > 0) {
					for (int i = 0; i < info.skills.size(); i++) {
						ClipPanel row = (ClipPanel) skillTemplate.copy();
						SkillInfo skill;
						if ((skill = (SkillInfo) info.skills.elementAt(i)) != null) {
							int hasIcon = 0;
							BadgeSprite icon;
							if ((icon = (BadgeSprite) row.getChildByKind(12815)) != null) {
								hasIcon = 1;
								// iconId is one-based here: iconId 1 selects icon index 0.
								icon.setImage(ImageCache.skillIcons, skill.iconId - 1, 0, 3);
								icon.clipEnabled = true;
								icon.setGrayed(!skill.learned);
							}
							Label nameLabel;
							if ((nameLabel = (Label) row.getChildByKind(12816)) != null) {
								// Without an icon child, the learned state is shown only through
								// this suffix.
								String suffix = "";
								// the check mark is only shown when there is no icon to gray out
								if (hasIcon == 0 && skill.learned) {
									suffix = " \u221a";
								}
								nameLabel.setText(new StringBuffer().append(skill.name).append(suffix).toString());
							}
							row.setData(skill);
							skillList.addItem(row);
						}
					}
				}
				// Rows are finished before the saved index is restored. With nothing saved (-1),
				// the fallback is 0.
				skillList.finishItems();
				if (skillList.selected == null) {
					if (skillList.savedIndex != -1) {
						skillList.setMinWidth(skillList.savedIndex);
					} else {
						skillList.setMinWidth(0);
					}
				}
				Hero hero = GameContext.hero;
				// The hero is rebound only when the skill list and its template exist. It always
				// runs with false as the third argument.
				bindHero(screen, hero, false);
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Builds screen 129 from dataList and pushes it. The dispatcher is set as controller and the
	 * screen is centered before the rows are filled. The screen is pushed even when filling fails
	 * or the vector is empty. In those cases the list is left untouched.
	 */
	public static void showRoomList(Vector dataList) {
		if (null != dataList && dataList.size() >= 0) {
			MenuScreen screen = createScreen(129);
			Paginator paginator = Paginator.create(screen);
			paginator.data = dataList;
			screen.controller = ActionDispatcher.getInstance();
			screen.center();
			if (null != screen) {
				try {
					Paginator roomPaginator = screen.getPaginator();
					if (null != roomPaginator) {
						ScrollList screenList = screen.getList(12901);
						if (null != screenList) {
							ClipPanel clipPanel = (ClipPanel) screen.getWidget(12902);
							Vector vector;
							// Rows are filled only when the row template exists and the paginator
							// data is a non-empty Vector of TradeInfo.
							if (null != clipPanel && ((vector = (Vector) roomPaginator.data) != null && vector.size() > 0)) {
								screenList.clearItems();
								screenList.resetSelection();
								for (int i = 0; i < vector.size(); i++) {
									TradeInfo resObject;
									if ((resObject = (TradeInfo) vector.elementAt(i)) != null) {
										// If a template copy returns null, the loop stops. The
										// rows added so far are still finished and shown.
										Group group = (ClipPanel) clipPanel.copy();
										if (null == group) {
											break;
										}
										Label label;
										if ((label = (Label) group.getChildByKind(12903)) != null) {
											// The level is substituted into the placeholder as a
											// string.
											label.setText(GameUtil.fillPlaceholder("%U c\u1ea5p",
													new StringBuffer().append(resObject.level).append("").toString()));
										}
										BadgeSprite badgeSprite;
										if ((badgeSprite = (BadgeSprite) group.getChildByKind(12904)) != null) {
											GameItem gameItem = null;
											// Option slots 0 to 3 map to children 12904 to 12907
											// in that order. If options is null, every slot shows
											// no item.
											if (resObject.options != null) {
												gameItem = resObject.getOption(0);
											}
											badgeSprite.setHasItem(gameItem != null);
											badgeSprite.setItem(gameItem);
											badgeSprite.setIndex(gameItem != null ? (int) gameItem.spriteIndex : -1,
													gameItem != null ? (int) gameItem.frameIndex : -1);
											// Clipping is enabled on each badge whether or not it
											// holds an item.
											badgeSprite.clipEnabled = true;
										}
										BadgeSprite badgeSprite2;
										if ((badgeSprite2 = (BadgeSprite) group.getChildByKind(12905)) != null) {
											GameItem gameItem = null;
											if (resObject.options != null) {
												gameItem = resObject.getOption(1);
											}
											badgeSprite2.setHasItem(gameItem != null);
											badgeSprite2.setItem(gameItem);
											badgeSprite2.setIndex(gameItem != null ? (int) gameItem.spriteIndex : -1,
													gameItem != null ? (int) gameItem.frameIndex : -1);
											badgeSprite2.clipEnabled = true;
										}
										BadgeSprite badgeSprite3;
										if ((badgeSprite3 = (BadgeSprite) group.getChildByKind(12906)) != null) {
											GameItem gameItem = null;
											if (resObject.options != null) {
												gameItem = resObject.getOption(2);
											}
											badgeSprite3.setHasItem(gameItem != null);
											badgeSprite3.setItem(gameItem);
											badgeSprite3.setIndex(gameItem != null ? (int) gameItem.spriteIndex : -1,
													gameItem != null ? (int) gameItem.frameIndex : -1);
											badgeSprite3.clipEnabled = true;
										}
										BadgeSprite badgeSprite4;
										if ((badgeSprite4 = (BadgeSprite) group.getChildByKind(12907)) != null) {
											GameItem gameItem = null;
											if (resObject.options != null) {
												gameItem = resObject.getOption(3);
											}
											badgeSprite4.setHasItem(gameItem != null);
											badgeSprite4.setItem(gameItem);
											badgeSprite4.setIndex(gameItem != null ? (int) gameItem.spriteIndex : -1,
													gameItem != null ? (int) gameItem.frameIndex : -1);
											badgeSprite4.clipEnabled = true;
										}
										screenList.addItem(group);
									}
								}
								screenList.finishItems();
								// With no selection after filling, the list falls back to 0.
								if (screenList.selected == null) {
									screenList.setMinWidth(0);
								}
							}
						}
					}
				} catch (Exception ex) {
				}
			}
			push(screen);
		}
	}

	/**
	 * Rebuilds the static tables that clears() drops. Call it before any code that reads
	 * slotTable, labels, altCoordTable, labels2, flagTable, pending or registry. It also resets
	 * currentItem and lastKey.
	 */
	public static void cinitclone() {
		String[][] settingLabels = {{"Hi\u1ec7n t\u00ean", "\u0110\u01a1n gi\u1ea3n"},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf ", "\u0110\u01a1n gi\u1ea3n"},
				{"Hi\u1ec7n n.v\u1eadt", "\u0110\u01a1n gi\u1ea3n"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"S\u1ed1 d\u00f2ng chat", "1 h\u00e0ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "M.\u0111\u1ecbnh"},
				{"H\u00ecnh \u0111\u1ed9ng(Cho nh\u1ea3y h\u00ecnh)", "M\u1eb7c \u0111\u1ecbnh"},
				{"H\u00ecnh nh\u00e2n v\u1eadt(Cho nh\u1ea3y h\u00ecnh)", "M\u1eb7c \u0111\u1ecbnh"},
				{"S\u1ed1 n.v\u1eadt", "T\u1ea5t c\u1ea3"}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""},
				{"", ""}, {"", ""}, {"", ""},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i",
				"T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p t\u1ef1 \u0111\u1ed9ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i",
				"T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"}, {"Chat th\u1ebf gi\u1edbi", "\u0110\u00f3ng"},
				{"Chat khu v\u1ef1c", "\u0110\u00f3ng"}, {"Chat qu\u1ed1c gia", "\u0110\u00f3ng"},
				{"Chat \u0111\u1ed9i", "\u0110\u00f3ng"}, {"PM", "\u0110\u00f3ng"},
				{"Hi\u1ec7n th\u00fa c\u01b0\u1ee1i", "\u0110\u00f3ng"},
				{"Hi\u1ec7n tr\u00e2n th\u00fa", "\u0110\u00f3ng"}, {"L\u1ec7nh tr\u00e2n th\u00fa", "\u0110\u00f3ng"},
				{"S\u1ed1 d\u00f2ng chat", "L\u01b0u"}, {"S\u1ed1 d\u00f2ng chat", "3 h\u00e0ng"},
				{"S\u1ed1 d\u00f2ng chat", "\u0110\u00f3ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0", "T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"},
				{"Tr\u1ee3 Gi\u00fap", "\u0110\u00f3ng"}, {"Li\u00ean bang", "\u0110\u00f3ng"}, {"", ""},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf", "Chi ti\u1ebft"},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf", "\u0110\u00f3ng"}, {"Hi\u1ec7n t\u00ean", "Chi ti\u1ebft"},
				{"Hi\u1ec7n t\u00ean", "\u0110\u00f3ng"}, {"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "L\u01b0u"},
				{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "Chi ti\u1ebft"},
				{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "\u0110\u00f3ng"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u00f3ng"},
				{"H\u00ecnh \u0111\u1ed9ng(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"H\u00ecnh nh\u00e2n v\u1eadt(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"S\u1ed1 ng\u01b0\u1eddi ch\u01a1i(Cho nh\u1ea3y h\u00ecnh)", "50 ng\u01b0\u1eddi"},
				{"S\u1ed1 ng\u01b0\u1eddi ch\u01a1i(Cho nh\u1ea3y h\u00ecnh)", "20 ng\u01b0\u1eddi"}};
		// Rows hold two or three ids. A 0 in the second position fills a row that has only one
		// real id.
		slotTable = new int[][]{{10051, 10033, 10052}, {10034, 10050}, {10036, 10064}, {10060, 0}, {10065, 0}, {10035, 10063},
				{10053, 0}, {10054, 0}, {10055, 0}, {10056, 0}, {10057, 0}, {10066, 0}};
		labels = new String[]{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i",
				"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i",
				"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0",
				"M\u1edf:  Truy\u1ec1n l\u1ec7nh tr\u00e2n th\u00fa th\u1ee7 c\u00f4ng \n\u0110\u00f3ng:  Tr\u00e2n th\u00fa t\u1ef1 \u0111\u1ed9ng t\u1ea5n c\u00f4ng",
				"M\u1edf:  Hi\u1ec7n Tr\u1ee3 Gi\u00fap\n\u0110\u00f3ng:  \u0110\u00f3ng Tr\u1ee3 Gi\u00fap",
				"S\u1ed1 d\u00f2ng chat", "Chat th\u1ebf gi\u1edbi", "Chat khu v\u1ef1c", "Chat qu\u1ed1c gia",
				"Chat \u0111\u1ed9i", "PM", "Li\u00ean bang"};
		// Rows hold two or three ids, so readers must check each row's length.
		altCoordTable = new int[][]{{10030, 10070, 10071}, {10031, 10068, 10069}, {10032, 10073, 10074}, {10037, 10075, 10076},
				{10038, 10077}, {10039, 10078}, {10040, 10079, 10080}};
		labels2 = new String[]{"\u0110\u01a1n gi\u1ea3n:  Hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i m\u1eb7c \u0111\u1ecbnh\nChi ti\u1ebft:  T\u00ean ng\u01b0\u1eddi ch\u01a1i hi\u1ec7n r\u00f5 r\u00e0ng/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i/c00ff00(M\u01b0\u1ee3t)/p",
				"\u0110\u01a1n gi\u1ea3n:  Kh\u00f4ng hi\u1ec7n qu\u00e1i\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n b\u1ea3n \u0111\u1ed3 nh\u1ecf/c00ff00(M\u01b0\u1ee3t)/p",
				"\u0110\u01a1n gi\u1ea3n:  Ch\u1ec9 hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i quanh m\u00ecnh\nChi ti\u1ebft:  Hi\u1ec7n to\u00e0n b\u1ed9/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i kh\u00e1c/c00ff00(M\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  B\u1ea3n \u0111\u1ed3 \u0111\u1eb9p\n\u0110\u01a1n gi\u1ea3n:  B\u1ea3n \u0111\u1ed3 \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n nguy\u00ean t\u1ed1 b\u1ea3n \u0111\u1ed3/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  NPC phong ph\u00fa, h\u00ecnh \u0111\u1ed9ng qu\u00e1i v\u1eadt\n\u0110\u01a1n gi\u1ea3n:  H\u00ecnh \u0111\u1ed9ng b\u1ea3n ti\u1ebft ki\u1ec7m/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  Nhi\u1ec1u h\u00ecnh \u0111\u1ed5i trang b\u1ecb\n\u0110\u01a1n gi\u1ea3n:  T\u1ec9 l\u1ec7 nh\u1ecf, h\u00ecnh \u0111\u1ed9ng t\u00e1c \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m b\u1ed9 nh\u1edb, game m\u01b0\u1ee3t)/p",
				"T\u1ea5t c\u1ea3:  T\u1ea3i m\u1ecdi ng\u01b0\u1eddi ch\u01a1i b\u1ea3n \u0111\u1ed3\n50 ho\u1eb7c 20 ng\u01b0\u1eddi:  T\u1ea3i kh\u00f4ng qu\u00e1 50 ho\u1eb7c 20 ng\u01b0\u1eddi tr\u00ean b\u1ea3n \u0111\u1ed3 (/c00ff00Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng/p,/cff0000Nh\u01b0ng \u1ea3nh h\u01b0\u1edfng t\u1edbi t\u01b0\u01a1ng t\u00e1c/p)\nNhi\u1ec1u ng\u01b0\u1eddi v\u00e0 c\u1ea7n x\u00e3 giao, c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp <T\u1ea5t c\u1ea3>, l\u00fac kh\u00e1c n\u00ean thi\u1ebft l\u1eadp <50/20> ng\u01b0\u1eddi"};
		// flagTable refers to the same array object as slotTable, not a copy. A change through
		// either one is seen by both.
		flagTable = slotTable;
		pending = new Vector<>();
		registry = new Hashtable<>();
		currentItem = null;
		lastKey = 0;
	}

	/**
	 * Drops every static table and resets currentItem and lastKey. After this, each of those
	 * fields is null until cinitclone() runs again.
	 */
	public static void clears() {
		slotTable = null;
		labels = null;
		altCoordTable = null;
		labels2 = null;
		flagTable = null;
		pending = null;
		registry = null;
		currentItem = null;
		lastKey = 0;
	}

}

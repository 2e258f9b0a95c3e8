package app.ui;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private static int[][] layoutData;
	private static String[] layoutNames;
	private static int[][] anchorData;
	private static String[] resourceNames;
	private static int[][] sizeData;
	byte mode = -1;
	private static Vector stack;
	private int flags = 0;
	private Group root;
	private Hashtable properties;
	private MenuScreen parent;
	private MenuScreen child;
	private Vector children = new Vector<>();
	private Widget focused;
	private Transition transition;
	private Object userData;
	private int screenId;

	public static void updateUnitIcons(MenuScreen menu) {
		if (menu == null) {
			return;
		}
		try {
			Widget panelIcon = menu.findWidget(2);
			if (panelIcon != null) {
				// The page icon is shown only when there are at least two pages.
				if (MainCanvas.pageCount < 2) {
					panelIcon.setVisible(false);
				} else {
					panelIcon.setVisible(true);
				}
			}

			ScrollList collection = menu.findList(1);
			if (collection == null) {
				return;
			}
			if (collection.selected == null) {
				collection.selectIndex(0);
			}

			// Only four position slots exist, so a list with more than four children throws at
			// index 4 and the catch below drops the rest of the update.
			int[][] positions = new int[4][2];
			for (int i = 0; i < collection.getChildCount(); i++) {
				Gauge background = (Gauge) collection.getChildAt(i);
				if (background != null) {
					positions[i][0] = background.getX();
					positions[i][1] = background.getY();

					MapItem item = MainCanvas.getItem(i);
					if (item == null) {
						// With no item at this slot, the old icon is cleared and the shared
						// placeholder image is loaded.
						background.setIcon((Icon) null);
						Image image = GameUtil.loadImage("/common/300.png");
						background.setIcon(Icon.fromImage(image));
					} else {
						background.setIcon(item.getIcon(false));
						background.setHighlighted(true);
					}
				}
			}
			collection.setPositions(positions);
			// The header follows whichever slot is selected after the forced default selection
			// above.
			setCharacterHeader(menu, MainCanvas.getItem(collection.selectedIndex));
		} catch (Exception e) {
		}
	}

	public static final void setCharacterHeader(MenuScreen menu, PlayerCharacter pc) {
		try {
			PagedTextView panel = (PagedTextView) menu.findWidget(5);
			if (panel == null) {
				return;
			}
			if (pc == null) {
				panel.setPrimaryText("");
				return;
			}
			panel.setPrimaryText(PlayerCharacter.buildDetailText(pc));
			// nút xóa / khôi phục nhân vật
			Label button = (Label) menu.findWidget(4);
			if (button == null) {
				return;
			}
			// Status 4 switches the button to restore; any other state offers delete.
			if (pc.hasStatus(4)) {
				button.setText("Kh\u00f4i ph\u1ee5c");
				return;
			}
			button.setText("X\u00f3a nh\u00e2n v\u1eadt");
		} catch (Exception e) {
		}
	}

	public static void fillCharacterPanel(MenuScreen menu, PlayerCharacter pc) {
		if (menu == null) return;
		if (pc == null) return;
		try {
			// The character is attached to the root group before any widget is filled.
			menu.root.setData(pc);

			ScrollList rankList = (ScrollList) menu.findWidget(2);
			if (rankList != null) {
				rankList.selectIndex(pc.getRank());
			}

			ScrollList tierList = (ScrollList) menu.findWidget(3);
			if (tierList != null) {
				tierList.selectIndex(pc.getTier());
			}

			ScrollList jobList = (ScrollList) menu.findWidget(4);
			if (jobList != null) {
				byte tier = pc.getTier();
				// Job rows are relabelled for the character's current tier, and the row matching
				// the character's job is selected; if none matches, the selection is left as it
				// was.
				for (int i = 0; i < jobList.getChildCount(); i++) {
					Label child = (Label) jobList.getChildAt(i);
					byte jobId = GameTables.getJobAt(tier, i);
					child.setText(GameTables.getJobName(jobId));
					if (jobId == pc.getJob()) {
						jobList.select(child);
					}
				}
			}

			ScrollList roleList = (ScrollList) menu.findWidget(5);
			if (roleList != null) {
				roleList.selectIndex(pc.getRole());
			}

			PagedTextView statePanel = (PagedTextView) menu.findWidget(7);
			if (statePanel != null) {
				statePanel.setPrimaryText(GameTables.toBitFlag(pc.getJob()));
			}

			// Stats are recomputed and then equipment, before the avatar is drawn.
			pc.updateStats();
			pc.updateEquipment();

			// Avatar
			Gauge avatar = (Gauge) menu.findWidget(1);
			if (avatar != null) {
				avatar.setIcon(Icon.derive(pc.getPortrait(), true));
			}

			ScrollList skillList = (ScrollList) menu.findWidget(8);
			if (skillList != null && skillList.selected == null) {
				skillList.selectIndex(0);
			}
		} catch (Exception e) {
		}
	}

	public static final void showMessage(MenuScreen menu, String message, boolean loading) {
		if (menu == null) return;
		try {
			// The loading text and icon are set only when loading is requested; the message label
			// is updated either way.
			if (loading) {
				PagedTextView pane = (PagedTextView) menu.findWidget(1);
				if (pane != null) {
					pane.setPrimaryText(Strings.loadingText());
				}
				Gauge thumb = (Gauge) menu.findWidget(2);
				if (thumb != null) {
					thumb.setIcon(Icon.loadingIcon());
				}
			}
			Label msg = (Label) menu.findWidget(3);
			if (msg != null) {
				msg.setText(message);
			}
		} catch (Exception ex) {
		}
	}

	public static void showItemDetail(MenuScreen frame, Object info, Object object, boolean buy) {
		if (frame == null || info == null || object == null) {
			return;
		}
		try {
			Group panel = (Group) frame.findWidget(501);
			// luôn reset bảng ban đầu
			panel.setScroll(0);
			ScrollList pane0 = (ScrollList) frame.findWidget(4);
			if (pane0 != null) {
				pane0.setData(object);
			}
			Widget top = frame.findWidget(7);
			int extraY = 0;
			if (top != null) {
				// cộng bù thêm chiều cao
				extraY = top.getHeight();
			}
			// Detaching the header first and re-inserting it at index 0 only for a buy view keeps
			// it from appearing twice; the second remove on the sell path leaves it out of the
			// panel.
			panel.remove(top, false);
			if (buy) {
				panel.insert(top, 0);
			} else {
				panel.remove(top, false);
			}
			// Widget 998 is taken out here and appended again after center(), so it always ends up
			// as the last child of panel 501.
			Widget bottom = frame.findWidget(998);
			panel.remove(bottom, false);
			GameItem item = null;
			if (object instanceof GameItem) {
				item = (GameItem) object;
			}
			Player2 info2 = null;
			if (info instanceof Player2) {
				info2 = (Player2) info;
			}
			PagedTextView right = (PagedTextView) frame.findWidget(2);
			if (right != null) {

				if (pane0 != null && pane0.modes[0] == 2) {
					if (buy) {
						// On the buy path the header stays in the panel, so the height is set back
						// to its current value.
						right.setHeight(right.getHeight());
					} else {
						// On the sell path the header is absent, so the text pane takes over its
						// height; e.g. a 100-pixel pane with a 20-pixel header becomes 120. This
						// applies only when pane0's first mode is 2.
						right.setHeight(right.getHeight() + extraY);
					}
				}

				right.setInnerHeight(right.getInnerHeight());
				String d = null;
				if (buy) {
					// On the buy path d stays null when the player has no item list, so the text
					// pane is cleared.
					if (info2.items != null) {
						d = GameItem.describeUpgrade(item, Inventory.find(info2.items, item.templateId), (byte) 0);
						Gauge icon = (Gauge) frame.findWidget(9);
						if (icon != null) {
							icon.setIcon(Player2.getItemIcon(info2, item));
						}
					}
				} else {
					String t = item.getName(true);
					// Kind 17 items show only their name; other kinds get quantity and grade
					// appended.
					if (item.kind != 17) {
						t += Strings.loadString(64) + item.quantity + "  " +
						ColorText.colorCode(2, 2) + item.grade;
					}
					// The width passed is 14 pixels less than the pane, so wrapped text leaves
					// room at the edge.
					d = t + "\n" + item.describe(info2, right.getWidth() - 14);
				}
				// đổ nội dung thuộc tính trang bị
				right.setPrimaryText(d);
				// reset chỉ số trỏ
				right.scrollToTop();
			}
			frame.center();
			if (bottom != null) {
				// đưa nút dưới về cuối bảng, căn sát lề phải
				panel.add(bottom);
				// Right-aligns the bottom button; e.g. a panel 200 wide and a button 60 wide gives
				// x = 140, and a 6-wide scroll bar on the sell path moves it to 134.
				int align = panel.getWidth() - bottom.getWidth();
				if (!buy) {
					if (right != null && right.hasScrollBar) {
						if (right.getScrollBar() != null) {
							align -= right.getScrollBar().getWidth();
						}
					}
				}
				bottom.setPosition(align, 0);
			}
		} catch (Exception e) {
		}
	}

	public static void openMailMenu(byte kind) {
		// Screen 43 is the mail hub; the five counters are read in a fixed order from the current
		// packet and stay zero-initialised when no valid packet is available.
		MenuScreen menu = initScreen(43);
		Mail mail = new Mail();
		Packet packet;
		if (Connection.isValid(Connection.lastPacket()) && (packet = Connection.currentPacket()) != null) {
			mail.counts[0] = Utils.toInt(packet.readValue());
			mail.counts[1] = Utils.toInt(packet.readValue());
			mail.counts[2] = Utils.toInt(packet.readValue());
			mail.counts[3] = Utils.toInt(packet.readValue());
			mail.counts[4] = Utils.toInt(packet.readValue());
		}
		ScreenModel.of(menu).setMail(mail);
		menu.mode = 0;
		fillMailMenu(menu);
		menu.transition = TransitionFactory.create();
		menu.center();
		open(menu);
		// Flag 8192 on the player is cleared once the hub has been opened.
		AccountManager.setFlag(AccountManager.player, 8192, false);
	}

	public static void fillMailMenu(MenuScreen menu) {
		try {
			Mail mail = menu.getModel().getMail();
			byte mode = menu.mode;
			Label title = (Label) menu.findWidget(6);
			if (title != null && mode == 0) {
				title.setText("H\u1ec7 th\u1ed1ng th\u01b0");
			}
			ScrollList list = menu.findList(1);
			if (list == null) {
				return;
			}
			list.clear();
			Label header = (Label) menu.findWidget(2);
			if (header == null) {
				return;
			}
			ListRow row = (ListRow) menu.findWidget(3);
			if (row == null) {
				return;
			}
			// Only mode 0 builds rows; any other mode leaves the list empty after the clear.
			if (mode == 0) {
				addHeader(list, header, 55);
				// Action id 11271 and 11272 rows pass -1, so no unread count is ever shown for
				// them.
				addMenuRow(list, row, -1, 68, "Vi\u1ebft th\u01b0", 11271);
				addMenuRow(list, row, -1, 56, "Vi\u1ebft th\u01b0", 11272);
				addHeader(list, header, 43);
				addMenuRow(list, row, mail.counts[0], 48, "Xem", 11273);
				addMenuRow(list, row, mail.counts[1], 46, "Xem", 11274);
				addMenuRow(list, row, mail.counts[2], 45, "Xem", 11275);
				addMenuRow(list, row, mail.counts[3], 47, "Xem", 11276);
				addHeader(list, header, 70);
				addMenuRow(list, row, -1, 53, "Xem", 11277);
				addMenuRow(list, row, mail.counts[4], 49, "Xem", 11278);
			}
			list.layout();
		} catch (Exception e) {
		}
	}

	private static void addHeader(ScrollList list, Label template, int textId) {
		// Headers and rows are copies of templates, so the templates themselves are never added to
		// the list.
		Label header = (Label) template.copy();
		header.setText(Strings.loadString(textId));
		list.add(header);
	}

	private static void addMenuRow(ScrollList list, ListRow template, int count, int textId, String action, int actionId) {
		ListRow row = (ListRow) template.copy();
		Label caption = (Label) row.findChild(4);
		caption.setText(Strings.loadString(textId));
		Label button = (Label) row.findChild(5);
		// số thư chưa đọc hiện màu vàng sau nhãn nút
		if (count > 0) {
			action = action + " " + ColorText.colorize("(" + count + ")", 16776960);
		}
		button.setRichText(action);
		row.setActionId(actionId);
		list.add(row);
	}

	public static void openMailBox(byte kind, int category, String title, MenuScreen parent) {
		MenuScreen menu = initScreen(44);
		menu.mode = 0;
		menu.parent = parent;
		ScreenModel model = new ScreenModel(menu);
		// The box shares the hub's mail object, so parent must be non-null and carry a model.
		model.setMail(parent.getModel().getMail());
		model.category = category;
		menu.transition = TransitionFactory.create();
		menu.center();
		Label label = (Label) menu.findWidget(1);
		if (label != null) {
			label.setText(title);
		}
		Label subject = (Label) menu.findWidget(8);
		ListRow rowTemplate = (ListRow) menu.findWidget(10);
		if (subject != null) {
			subject.setText("Ti\u00eau \u0111\u1ec1");
		}
		Widget firstButton = menu.findWidget(9);
		Widget secondButton = menu.findWidget(15);
		Widget thirdButton = menu.findWidget(16);
		// ẩn các nút không dùng cho loại hòm thư này
		if (Mail.isReadOnly(category)) {
			if (firstButton != null) {
				firstButton.setVisible(false);
			}
			if (thirdButton != null) {
				thirdButton.setVisible(false);
			}
		} else {
			if (secondButton != null) {
				secondButton.setVisible(false);
			}
			if (category == 16 || category == 18) {
				if (firstButton != null) {
					firstButton.setVisible(false);
				}
			} else if (thirdButton != null) {
				thirdButton.setVisible(false);
			}
		}
		if (rowTemplate == null) {
			return;
		}
		ScrollList list = menu.findList(2);
		if (list == null) {
			return;
		}
		// The row template is detached before counting, so the page size is the number of real
		// rows.
		list.detach(rowTemplate);
		model.setPageSize(list.getChildCount());
		// An empty box shows a dialog instead of opening the screen.
		if (!model.hasData()) {
			showDialog(title, "H\u00f2m th\u01b0 kh\u00f4ng c\u00f3 th\u01b0!", true);
			return;
		}
		open(menu);
	}

	public static void fillMailList(MenuScreen menu, Vector vector) {
		ScrollList list = menu.findList(2);
		if (list == null) {
			return;
		}
		if (list.selected == null) {
			list.selectIndex(0);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			Mail mail = null;
			// Rows past the end of the data are blanked rather than removed, so the page keeps a
			// fixed row count.
			if (!Utils.isOutOfRange(i, vector)) {
				mail = (Mail) vector.elementAt(i);
			}
			ListRow row = (ListRow) list.getChildAt(i);
			if (row != null) {
				row.setData(mail);
				Label sender = (Label) row.findChild(6);
				if (sender != null) {
					sender.setText(mail != null ? mail.sender : "");
				}
				Label date = (Label) row.findChild(7);
				if (date != null) {
					date.setText(mail != null ? mail.getDateText() : "");
				}
			}
		}
	}

	public static void openComposeMail(String receiver, byte type) {
		MenuScreen menu = initScreen(54);
		menu.transition = TransitionFactory.create();
		menu.center();
		Mail mail = new Mail();
		mail.type = type;
		mail.setReceiver(receiver);
		ScreenModel.of(menu).setMail(mail);
		fillMailDetail(menu);
		open(menu);
	}

	public static void fillMailDetail(MenuScreen menu) {
		if (menu == null) {
			return;
		}
		try {
			ScreenModel model = menu.getModel();
			if (model == null) {
				return;
			}
			Mail mail = model.getMail();
			if (mail == null) {
				return;
			}
			Label receiver = (Label) menu.findWidget(5);
			if (receiver != null) {
				receiver.setText(mail.getReceiverText(true));
			}
			Label goldLabel = (Label) menu.findWidget(7);
			if (goldLabel != null) {
				goldLabel.setText(mail.gold + "");
			}
			Label silverLabel = (Label) menu.findWidget(8);
			if (silverLabel != null) {
				silverLabel.setText(mail.silver + "");
			}
			Label foodLabel = (Label) menu.findWidget(2);
			if (foodLabel != null) {
				foodLabel.setText(mail.food + "");
			}
			Label woodLabel = (Label) menu.findWidget(3);
			if (woodLabel != null) {
				woodLabel.setText(mail.wood + "");
			}
			PagedTextView content = (PagedTextView) menu.findWidget(9);
			if (content != null) {
				content.setPrimaryText(mail.getContent(true));
			}
			ScrollList list = menu.findList(1);
			if (list != null) {
				if (list.selected == null) {
					list.selectIndex(0);
				}
				int index = 0;
				for (int i = 0; i < list.getChildCount(); i++) {
					Widget slot = list.getChildAt(i);
					// chỉ các ô đính kèm đạo cụ
					if (slot != null && slot instanceof Group
							&& (slot.getId() == 11 || slot.getId() == 16 || slot.getId() == 17 || slot.getId() == 18)) {
						GameItem item = null;
						if (mail.attachments != null && index >= 0 && index < mail.attachments.length) {
							item = mail.attachments[index];
							index++;
						}
						slot.setData(item);
						Group group = (Group) slot;
						ItemSlot icon = (ItemSlot) group.findChild(12);
						if (icon != null) {
							icon.setIcon(item != null ? (int) item.iconId : -1, item != null ? (int) item.iconFrame : -1);
							// The count is shown only when quantity is greater than 1.
							icon.setCount(item != null && item.quantity > 1 ? (int) item.quantity : 0);
						}
						Label name = (Label) group.findChild(13);
						if (name != null) {
							name.setText(item != null ? item.displayName : "<Th\u00eam \u0111\u1ea1o c\u1ee5>");
						}
						Widget removeButton = (Label) group.findChild(14);
						if (removeButton != null) {
							removeButton.setVisible(item != null);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void openRecord(Record record) {
		if (record == null) {
			return;
		}
		MenuScreen menu = initScreen(63);
		ScreenModel.of(menu).setRecord(record);
		menu.transition = TransitionFactory.create();
		menu.center();
		// The record is filled after open, unlike the other screens, which fill first.
		open(menu);
		fillRecord(menu, record, true);
	}

	public static void openNationTrade(MenuScreen parent, Nation nation, byte mode) {
		if (!Session.isActive()) {
			return;
		}
		if (nation == null) {
			return;
		}
		MenuScreen menu = initScreen(103);
		ScreenModel.of(menu).setNation(nation);
		menu.mode = mode;
		menu.parent = parent;
		menu.transition = TransitionFactory.create();
		menu.center();
		// Mode 0 resets contribution and mode 1 resets exchange; any other mode resets neither.
		if (mode == 0) {
			nation.resetContribution();
		} else if (mode == 1) {
			nation.resetExchange();
		}
		fillNationTrade(menu, true);
		open(menu);
	}

	public static void fillNationTrade(MenuScreen menu, boolean rebuild) {
		if (menu == null) {
			return;
		}
		try {
			byte mode = menu.mode;
			Nation nation = menu.getModel().getNation();
			if (nation == null) {
				return;
			}
			if (rebuild) {
				ScrollList tabs = menu.findList(240);
				if (tabs == null) {
					return;
				}
				if (mode == 1) {
					// Exchange mode hides two tabs and requires both to exist, otherwise the catch
					// aborts the fill.
					tabs.findChild(10301).setVisible(false);
					tabs.findChild(10302).setVisible(false);
				}
				if (tabs.selected == null) {
					tabs.selectIndex(0);
				}
				Label actionLabel = (Label) menu.findWidget(10306);
				// The selected tab's id picks the data set; selectIndex(0) above ensures a
				// selection exists when the tab list is not empty.
				int tab = tabs.selected.getId();
				String[][] labels = null;
				int[][] values = null;
				if (mode == 0) {
					labels = nation.getContributionLabels(tab);
					values = nation.getContributionValues(tab);
				} else if (mode == 1) {
					labels = nation.getExchangeLabels(tab);
					values = nation.getExchangeValues(tab);
					if (actionLabel != null) {
						actionLabel.setText("\u0110\u1ed5i");
					}
				}
				if (labels == null) {
					return;
				}
				if (values == null) {
					return;
				}
				ScrollList rows = menu.findList(10307);
				if (rows == null) {
					return;
				}
				rows.clear();
				Group template = (Group) menu.findWidget(10308);
				if (template == null) {
					return;
				}
				for (int i = 0; i < labels.length; i++) {
					Group row = (Group) template.copy();
					// values must have at least as many rows as labels, otherwise the catch stops
					// the loop part-way.
					row.setValues(values[i]);
					Label name = (Label) row.findChild(10309);
					if (name != null) {
						name.setText(labels[i][0]);
					}
					Label amount = (Label) row.findChild(10310);
					if (amount != null) {
						amount.setText(labels[i][1]);
					}
					rows.add(row);
				}
				if (rows.selected == null) {
					rows.selectIndex(0);
				}
				rows.layout();
			}
			// Resource totals are refreshed even when rebuild is false.
			Label goldLabel = (Label) menu.findWidget(10311);
			if (goldLabel != null) {
				goldLabel.setText(Utils.formatNumber(nation.gold, 1));
			}
			Label foodLabel = (Label) menu.findWidget(10312);
			if (foodLabel != null) {
				foodLabel.setText(Utils.formatNumber(nation.food, 1));
			}
			Label woodLabel = (Label) menu.findWidget(10313);
			if (woodLabel != null) {
				woodLabel.setText(Utils.formatNumber(nation.wood, 1));
			}
			Label stoneLabel = (Label) menu.findWidget(10314);
			if (stoneLabel != null) {
				stoneLabel.setText(Utils.formatNumber(nation.stone, 1));
			}
			Label ironLabel = (Label) menu.findWidget(10315);
			if (ironLabel != null) {
				ironLabel.setText(Utils.formatNumber(nation.iron, 1));
			}
		} catch (Exception e) {
		}
	}

	public static void openNationSchedule(Nation nation, byte day) {
		if (nation == null) {
			showAlert("\u0110\u1ed1i t\u01b0\u1ee3ng qu\u1ed1c gia kh\u00f4ng t\u1ed3n t\u1ea1i!");
			return;
		}
		MenuScreen menu = initScreen(76);
		ScreenModel.of(menu).setNation(nation);
		menu.mode = day;
		menu.transition = TransitionFactory.create();
		menu.center();
		Label dayLabel = (Label) menu.findWidget(7609);
		// Day values 0 and 2 both show today but load through different calls; any other value
		// loads nothing and leaves the label unchanged.
		if (day == 0) {
			Nation.loadSchedule(nation, (byte) 3);
			if (dayLabel != null) {
				dayLabel.setText("H\u00f4m nay");
			}
		} else if (day == 2) {
			Nation.loadTodaySchedule(nation);
			if (dayLabel != null) {
				dayLabel.setText("H\u00f4m nay");
			}
		} else if (day == 1) {
			Nation.loadTomorrowSchedule(nation);
			if (dayLabel != null) {
				dayLabel.setText("Mai");
			}
		}
		fillSchedule(menu, nation);
		open(menu);
	}

	public static void openMemberSelection(Nation nation, MenuScreen parent, int category, int limit) {
		if (!Session.isActive()) {
			return;
		}
		if (nation == null) {
			return;
		}
		// The previous selection is cleared before the screen is built, even if the screen later
		// fails to open.
		nation.clearSelection();
		MenuScreen menu = initScreen(98);
		menu.parent = parent;
		Group list = menu.findList(9805);
		if (list == null) {
			return;
		}
		ScreenModel model = ScreenModel.of(menu);
		model.setNation(nation);
		model.category = category;
		model.limit = limit;
		// The request runs before the page size is set, and hasData decides whether the screen
		// opens at all.
		model.request(false, 4);
		model.setPageSize(list.getChildCount());
		if (!model.hasData()) {
			showAlert("D\u1eef li\u1ec7u server \u1ee7y th\u00e1c th\u00e0nh vi\u00ean l\u1ed7i!");
			return;
		}
		menu.transition = TransitionFactory.create();
		menu.center();
		open(menu);
	}

	public static void fillMemberList(MenuScreen menu, Vector vector) {
		if (menu == null) {
			return;
		}
		try {
			ScreenModel model = menu.getModel();
			if (model == null) {
				return;
			}
			Nation nation = model.getNation();
			if (nation == null) {
				return;
			}
			ScrollList list = menu.findList(9805);
			if (list == null) {
				return;
			}
			if (list.selected == null) {
				list.selectIndex(0);
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				PlayerCharacter member = null;
				if (!Utils.isOutOfRange(i, vector)) {
					member = (PlayerCharacter) vector.elementAt(i);
				}
				Group row = (Group) list.getChildAt(i);
				row.setData(member);
				fillMemberRow(row, member, -1);
				Label status = (Label) row.findChild(9807);
				if (status != null) {
					status.setVisible(member != null);
					// The status text is set even for empty rows, which are only hidden.
					status.setSubText(nation.getMemberStatus((MapItem) member));
				}
			}
			// số thành viên đã chọn / giới hạn
			Label counter = (Label) menu.findWidget(9801);
			if (counter != null) {
				counter.setText(GameUtil.format("\u0110\u00e3 ch\u1ecdn %U",
						nation.selectedMembers.size() + "/" + model.limit));
			}
		} catch (Exception e) {
		}
	}
}

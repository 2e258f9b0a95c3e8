/*
 * Holds one achievement entry and the static category tables, and exchanges data with the server.
 * Every loader follows the same pattern: it builds a request with PacketFactory or Packet, checks
 * isSuccess, calls receive, and then reads fields in a fixed order. Any failure returns null or
 * false. List loaders return an array holding the parsed Vector and an Integer total or next-page
 * value. handleAction turns menu commands into sendRequest calls and then refreshes the Paginator
 * on the screen. The title flow runs from show through loadTitleRows, cached in titleRows, to
 * showTitleChooser and then useTitle, which confirms the choice and copies the returned bonuses
 * onto the player.
 */
package app.ui;

import java.util.Vector;

public final class Achievement {
	/**
	 * cinitclone fills this with four entries in the same order as categoryIds, and clears sets it
	 * back to null.
	 */
	private static String[] categoryNames;
	private static int[] categoryIds;
	private String selectedTitle;
	/**
	 * Cache of loadTitleRows output that show reuses; loadInto resets it to null so the next show
	 * fetches the rows again.
	 */
	private Object[][] titleRows;
 	// Entries loaded by fetchSubItems
	private Vector subItems;
	private boolean rewarded;
	/**
	 * Sent as a byte in the fetchSubItems request together with kind; the constructor starts it at
	 * 1.
	 */
	private byte mode;
	/**
	 * Replaced with a new Vector on every successful fetchRewardList, so getRewardItem indexes
	 * only the latest page.
	 */
	private Vector rewardList;
	/**
	 * getDisplayDesc returns this in place of description whenever it is non-empty.
	 */
	private String altName;
	private String titleTag;
	// stats[category]: [0]=base value, [1]=current progress, [2]=required progress
	private int[][] stats = new int[4][3];
	// Rewards granted by the achievement
	private int expReward;
	private int knbReward;
	private int item1Reward;
	private int item2Reward;
	private GameItem detail;
	private int level;

	private int tier;
	/**
	 * Read as a short by loadInto; getServerLabel shows a fixed text for -1 and the number
	 * otherwise.
	 */
	private int serverId;
	private String description;
	private int sequence;
	public byte kind;
	private int achievementId;
	private String name;
	private int groupId;
	/**
	 * Read only when hasDetail is true; the value 109 makes readAchievement read a further flag
	 * and possibly a Pet.
	 */
	public short categoryType;
    public Pet image;
    public boolean hasExtra;
    public boolean hasDetail;
    public String tag;
   	/**
   	 * Picks which second button label showDetail puts in the card menu.
   	 */
   	public boolean  topUp;
    public boolean visible;
	/**
	 * Returns -1 for any index outside the table, so getCategoryId(0) is 1 and getCategoryId(4) is
	 * -1; after clears it needs cinitclone to run again because it reads the array length.
	 */
	public static int getCategoryId(int index) { 
		if (index < 0 || index >= categoryIds.length) {
			return -1;
		} else {
			return categoryIds[index];
		}
	}

	/**
	 * Out-of-range indexes give the four-letter text "null", not a null reference, so the result
	 * can always be appended to display text.
	 */
	public static String getCategoryName(int index) { 
		if (index < 0 || index >= categoryNames.length) {
			return "null";
		} else {
			return categoryNames[index];
		}
	}

	/**
	 * Maps the three command codes to ranks 1 to 3, for example 9208 to 2, and any other code to
	 * -1.
	 */
	public static int toRank(int cmd) {
		return switch (cmd) {
			case 9207 -> 1;
			case 9208 -> 2;
			case 9209 -> 3;
			default -> -1;
		};
	}

	/**
	 * Both vectors start empty, so getSubItem and getRewardItem return null before any fetch
	 * instead of touching a null list.
	 */
	public Achievement() {
		this.mode = 1;
		this.kind = 1;
		this.visible = true;
        this.subItems = new Vector();
        this.rewardList = new Vector();
	}

	/**
	 * Returns -1 when either the category or the index is outside the 4x3 table; a stored -1 read
	 * from the server looks the same to callers.
	 */
	private int getStat(int cat, int index) { 
		if (cat >= 0 && cat < stats.length) {
			if (index >= 0 && index < stats[cat].length) {
				return stats[cat][index];
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public final int getBaseStat(int cat) { 
		return getStat(cat, 0);
	}

	/**
	 * Formats current progress over required progress after the prefix, so a category with stats 3
	 * and 10 gives the prefix followed by 3/10; an invalid category gives -1/-1.
	 */
	public final String getStatText(int cat) {
		StringBuffer sb = new StringBuffer("Đạt: ");
		sb.append(new StringBuffer().append((int)this.getStat(cat, 1)).append("/").append((int)this.getStat(cat, 2)).toString());
		return sb.toString();
	}

	/**
	 * Name and description lines are always present. The title-tag line appears only for a
	 * non-empty titleTag, and each reward line only for an amount above zero. The item's short
	 * description is appended last and gets no newline of its own.
	 */
	private String buildDetailText() { 
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuffer().append(GameUtil.fillPlaceholder("Tên thành tựu: %U", this.name)).append("\n").toString());
		buf.append(new StringBuffer().append(GameUtil.fillPlaceholder("Miêu tả: %U", this.description)).append("\n").toString());
		if (!Util.isEmpty(this.titleTag)) {
			buf.append(new StringBuffer().append(GameUtil.fillPlaceholder("Nhận danh hiệu thành tựu: %U", ColorText.colorize(this.titleTag, 65280))).append("\n").toString());
		}
		if (this.expReward > 0) {
			buf.append(new StringBuffer().append(GameUtil.fillPlaceholder("EXP: %U", new StringBuffer().append(this.expReward).append("").toString())).append("\n").toString());
		}
		if (this.knbReward > 0) {
			buf.append(new StringBuffer().append("KNB:").append(this.knbReward).append("\n").toString());
		}
		if (this.item1Reward > 0) {
			buf.append(new StringBuffer().append(MapItem.getCurrencyName(12)).append(":").append(this.item1Reward).append("\n").toString());
		}
		if (this.item2Reward > 0) {
			buf.append(new StringBuffer().append(MapItem.getCurrencyName(13)).append(":").append(this.item2Reward).append("\n").toString());
		}
		if (this.detail != null) {
			buf.append(this.detail.describeShort());
		}
		return buf.toString();
	}

	/**
	 * Always parses into a new instance.
	 */
	public static Achievement load() {
		return loadInto(null);
	}

	/**
	 * Fills dest, or a new instance when dest is null, with the title, tier, two shorts and then
	 * 12 shorts row by row into stats; the read order has to match the reply layout. On a send
	 * failure or a missing reply it returns null and leaves dest unchanged.
	 */
	public static Achievement loadInto(Achievement dest) { 
		Packet req = PacketFactory.createLoadRequest();
		if (!PacketFactory.isSuccess(req)) {
			return null;
		} else {
			Packet resp = PacketFactory.receive();
			if (resp == null) {
				return null;
			} else {
				if (dest == null) {
					dest = new Achievement();
				}

				dest.selectedTitle = resp.readString();
				dest.tier = resp.readInt();
				dest.serverId = resp.readShort();
				dest.sequence = resp.readShort();

				for (int a = 0; a < dest.stats.length; ++a) {
					for (int b = 0; b < dest.stats[a].length; ++b) {
						dest.stats[a][b] = resp.readShort();
					}
				}

				// Drops the cached title rows so the next show reloads them from the server.
				dest.titleRows = null;
				return dest;
			}
		}
	}

	/**
	 * Sends self.groupId together with the groupId argument, then per before page. It returns null
	 * when self is null or either network step fails.
	 */
	public static Object[] fetchList(Achievement self, int groupId, int page, int per) { 
		if (self == null) {
			return null;
		} else {
			Packet req = PacketFactory.createFetchListRequest(self.groupId, groupId, per, page);
			if (!PacketFactory.isSuccess(req)) {
				return null;
			} else {
				Packet resp = PacketFactory.receive();
				if (resp == null) {
					return null;
				} else {
					int total = resp.readInt();
					short n = resp.readShort();
					Vector out = new Vector();

					// Each entry is read in wire order: id, name, a flag that guards altName,
					// level, titleTag, description and the four reward ints.
					for (int a = 0; a < n; ++a) {
						Achievement a2 ;
						a2 = new Achievement();
						a2.achievementId = resp.readShort();
						a2.name = resp.readString();
						boolean b = resp.readBoolean();
						if (b) {
							a2.altName = resp.readString();
						}

						a2.level = resp.readInt();
						a2.titleTag = resp.readString();
						a2.description = resp.readString();
						a2.expReward = resp.readInt();
						a2.knbReward = resp.readInt();
						a2.item1Reward = resp.readInt();
						a2.item2Reward = resp.readInt();
						// A byte of -1 means the entry carries no item; any other value becomes
						// the item's typeId, and three more fields follow for it.
						byte z = resp.readByte();
						if (z != -1) {
							a2.detail = new GameItem();
							a2.detail.name = resp.readString();
							a2.detail.imageId = resp.readShort();
							a2.detail.level = resp.readByte();
							a2.detail.typeId  = z;
						}

						out.addElement(a2);
					}

					// Element 0 is the Vector of entries and element 1 is the server's total count
					// as an Integer.
					return new Object[]{out, new Integer(total)};
				}
			}
		}
	}

	/**
	 * Returns true only when the request is sent and some reply arrives; the reply's contents are
	 * never read.
	 */
	public static boolean sendRequest(int id, int mode) { 
		Packet req = PacketFactory.createAchievementRequest(id, mode);
		if (!PacketFactory.isSuccess(req)) {
			return false;
		} else {
			Packet resp = PacketFactory.receive();
			return resp == null ? false : true;
		}
	}

	/**
	 * A failed load leaves titleRows null, so the fetch is tried again on the next call.
	 */
	public final void show(MenuScreen screen) {
		if (this.titleRows == null) {
			this.titleRows = loadTitleRows();
		}

		showTitleChooser(screen, this.titleRows);
	}

	/**
	 * The list always starts with two fixed entries: a label with a null value, then "Title" with
	 * a row whose id is -1, which useTitle treats as removing the current title. Each fetched row
	 * follows, labelled by its name at index 1, and the choice is routed through ActionDispatcher
	 * with dialog id 21.
	 */
	public static void showTitleChooser(MenuScreen screen, Object[][] rows) {
		if (rows == null || rows.length <= 0) {
			MenuScreen.showText("Mi không có danh hiệu khác để đổi!");
			return;
		}
		Vector labels = new Vector();
		Vector values = new Vector();
		labels.addElement(Strings.getText(4));
		values.addElement(null);
		labels.addElement("Title");
		values.addElement(new Object[]{new Integer(-1)});

		for (int a = 0; a < rows.length; ++a) {
			values.addElement(rows[a]);
			labels.addElement(rows[a][1]);
		}

		MenuScreen.openListDialog(Util.toArray(labels), values, -1, ActionDispatcher.getInstance(), (byte)21, screen);
	}

	/**
	 * Each row holds six values in this order: id, name, first bonus type (a byte converted by
	 * Util.convertByte), its short value, second bonus type and its short value. useTitle reads
	 * them by the same indexes, and the row count is a single byte.
	 */
	public static Object[][] loadTitleRows() { 
		Packet req = PacketFactory.createTitleListRequest();
		if (!PacketFactory.isSuccess(req)) {
			return null;
		} else {
			Packet resp = PacketFactory.receive();
			if (resp == null) {
				return null;
			} else {
				byte n = resp.readByte();
				Object[][] out = new Object[n][6];

				for (int a = 0; a < n; ++a) {
					out[a][0] = new Integer(resp.readShort());
					out[a][1] = resp.readString();
					out[a][2] = new Integer(Util.convertByte(resp.readByte()));
					out[a][3] = new Integer(resp.readShort());
					out[a][4] = new Integer(Util.convertByte(resp.readByte()));
					out[a][5] = new Integer(resp.readShort());
				}

				return out;
			}
		}
	}

	/**
	 * Title id -1 gets a fixed removal prompt. Other ids get up to two colored power lines, one
	 * for each bonus type above zero, followed by the named confirmation. After a reply, the
	 * returned title name and four shorts overwrite the player's title and bonus fields, and panel
	 * four is opened.
	 */
	public static boolean useTitle(Object[] row) { 
		if (row == null) {
			return false;
		} else {
			Player2 player = AccountManager.player;
			if (player == null) {
				return false;
			} else {
				int id = ((Integer)row[0]).intValue();
				String text = "";
				String msg;
				if (id == -1) {
					msg = "Mi đồng ý hủy danh hiệu sao?";
				} else {
					String name = (String)row[1];
					int bonus = ((Integer)row[2]).intValue();
					int rsc = ((Integer)row[3]).intValue();
					int bonus2 = ((Integer)row[4]).intValue();
					int rsc2 = ((Integer)row[5]).intValue();
					if ((bonus) > 0) {
						text = new StringBuffer().append(text).append(ColorText.colorize(GameTables.describePower(bonus, (short)rsc), 65280)).append("\n").toString();
					}

					if ((bonus2) > 0) {
						text = new StringBuffer().append(text).append(ColorText.colorize(GameTables.describePower(bonus2, (short)rsc2), 65280)).append("\n").toString();
					}

					msg = new StringBuffer().append(text).append(GameUtil.fillPlaceholder("Mi đồng ý dùng danh hiệu %U nhé?", ColorText.colorize(name, 16776960))).toString();
				}

				// Answer 20 is treated as declining, so no request is sent.
				byte r = MenuScreen.askChoice("Dùng danh hiệu", msg, 3);
				if (r == 20) {
					return false;
				} else {
					Packet req = PacketFactory.createUseTitleRequest(id);
					if (!PacketFactory.isSuccess(req)) {
						return false;
					} else {
						Packet resp = PacketFactory.receive();
						if (resp == null) {
							return false;
						} else {
							String name = resp.readString();
							short a1 = resp.readShort();
							short a2 = resp.readShort();
							short b1 = resp.readShort();
							short b2 = resp.readShort();
                            player.setTitle(name);
							player.titleBonusA = a1;
							player.titleBonusB = a2;
							player.titleBonusC = b1;
							player.titleBonusD = b2;
							MenuScreen.openPanelFour();
							return true;
						}
					}
				}
			}
		}
	}

	/**
	 * The screen's panel is cast to Paginator, so these commands assume the list screen. 9202 and
	 * 9206 act only when itemId is 1. Both then set command to 1 and call refreshCached(3) after a
	 * successful request; 9202 resets the pager and 9206 reloads it only if dirty. Any other
	 * command is passed to ActionDispatcher.
	 */
	public static void handleAction(int cmd, Achievement self, MenuScreen screen) {
		if (screen == null || screen.getPanel() == null) {
			return;
		}
		Paginator pag = (Paginator)screen.getPanel();
		boolean ok;
		switch (cmd) {
			case 9202:
				if (pag.itemId != 1) {
					return;
				}

				// Id -1 is sent with the pager's kind as the mode.
				ok = sendRequest(-1, pag.kind);
				if (!ok) {
					return;
				}

				pag.command = 1;
				pag.refreshCached(3);
				pag.reset();
				return;
			case 9203:
				if (self != null) {
					MenuScreen.showInfoDialog("Thông tin thành tựu", self.buildDetailText(), 6, true);
				}
				return;
			case 9206:
				if (pag.itemId != 1 || self == null) {
					return;
				}

				int mode = pag.kind;
				// The rewarded flag blocks a second claim locally and is set only after the server
				// replies.
				if (self.rewarded) {
					MenuScreen.showText("Thành tựu này đã nhận thưởng rồi!");
					ok = false;
				} else {
					ok = sendRequest(self.achievementId, mode);
					if (ok) {
						self.rewarded = true;
					}
				}

				if (!ok) {
					return;
				}
				pag.command = 1;
				pag.refreshCached(3);
				pag.reloadIfDirty();
				return;
			default:
				ActionDispatcher.handleCommand(screen, cmd, (MapItem)null);
				return;
		}
	}

	public final void setSelectedTitle(String str) { 
		this.selectedTitle = str;
	}

	public final void setAchievementId(int id) { 
		this.achievementId = id;
	}

	/**
	 * Rewarded entries get a fixed suffix in parentheses after the name.
	 */
	public final String getDisplayName() { 
		if (this.rewarded) {
			return new StringBuffer().append(this.name).append("(").append("Đã đạt").append(")").toString();
		} else {
			return this.name;
		}
	}

	public final String getDisplayDesc() { 
		if (Util.isEmpty(this.altName)) {
			return this.description;
		} else {
			return this.altName;
		}
	}

	public final int getLevel() { 
		return this.level;
	}

	public final int getExpReward() { 
		return this.expReward;
	}

	public final int getItem1Reward() { 
		return this.item1Reward;
	}

	public final int getItem2Reward() { 
		return this.item2Reward;
	}

	public final GameItem getDetail() { 
		return this.detail;
	}

	/**
	 * An empty or null title is shown as a fixed placeholder prompt.
	 */
	public final String getSelectedTitle() { 
		return Util.isEmpty(this.selectedTitle) ? "<Chọn danh hiệu>" : this.selectedTitle;
	}

	public final int getTier() { 
		return this.tier;
	}

	public final String getServerLabel() { 
		return this.serverId == -1 ? "Ngoài 200" : new StringBuffer().append(this.serverId).append("").toString();
	}

	public final int getSequence() { 
		return this.sequence;
	}

	public final int getGroupId() { 
		return this.groupId;
	}

	public final void setGroupId(int id) { 
		this.groupId = id;
	}

	/** True once the achievement reward has been claimed. */
	public final boolean isRewarded() {
		return this.rewarded;
	}

	public final void setMode(byte m) { 
		this.mode = m;
	}

	public final void setKind(byte k) { 
		this.kind = k;
	}

	/**
	 * Writes packet 11050 as id (int), mode (byte), kind (byte), pageIndex (int) and count
	 * (short). A negative first int in the reply means an error text follows; it is queued in
	 * PopupManager and null is returned. Otherwise each entry supplies name, level and altName,
	 * and self.subItems is replaced with them.
	 */
	public static Object[] fetchSubItems(Achievement self, int countPerPage, int pageIndex) { 
		if (self == null) {
			return null;
		} else {

			int achievementId = self.achievementId;
			byte mode = self.mode;
			byte kind = self.kind;
			Packet req;
			(req = new Packet(11050)).writeInt(achievementId);
			req.writeByte(mode);
			req.writeByte(kind);
			req.writeInt(pageIndex);
			req.writeShort((short)countPerPage);
			if (!PacketFactory.isSuccess(req)) {
				return null;
			} else {
				Packet resp;
				if ((resp = PacketFactory.receive()) == null) {
					return null;
				} else {
					int next = resp.readInt();
					if (next < 0) {
						PopupManager.addMessage(resp.readString());
						return null;
					} else {
						short shortCount = resp.readShort();
						self.subItems = new Vector();

						for (int i = 0; i < shortCount; ++i) {
							Achievement e;
							if (resp == null) {
								e = null;
							} else {
								e = new Achievement();
								e.name = resp.readString();
								e.level = resp.readInt();
								e.altName = resp.readString();
							}

							Achievement e1 = e;
							if (e != null) {
								self.subItems.addElement(e1);
							}
						}

						// The Integer is the reply's first int, which is never negative at this
						// point.
						return new Object[]{self.subItems, new Integer(next)};
					}
				}
			}
		}
	}

	public final Achievement getSubItem(int index) { 
		if (this.subItems != null && !this.subItems.isEmpty()) {
			return Util.isOutOfRange(index, this.subItems) ? null : (Achievement)this.subItems.elementAt(index);
		} else {
			return null;
		}
	}

	/**
	 * Despite the parameter names, the third argument is written first as an int and the second as
	 * a short after it. A negative reply code shows the following text and returns null.
	 */
	public static Object[] fetchRewardList(Achievement self, int shortPageIndex, int intCount) { 
		if (self == null) {
			return null;
		} else {
			Packet req ;
			(req = new Packet(11083)).writeInt(intCount);
			req.writeShort((short)shortPageIndex);
			if (!PacketFactory.isSuccess(req)) {
				return null;
			} else {
				Packet resp;
				if ((resp = PacketFactory.receive()) == null) {
					return null;
				} else {
					int next;
					if ((next = resp.readInt()) < 0) {
						MenuScreen.showText(resp.readString());
						return null;
					} else {
						short count = resp.readShort();
						self.rewardList = new Vector();

						for (int a = 0; a < count; ++a) {
							Achievement rw;
							if ((rw = readAchievement(resp)) != null) {
								self.rewardList.addElement(rw);
							}
						}

						return new Object[]{self.rewardList, new Integer(next)};
					}
				}
			}
		}
	}

	/**
	 * An optional item block comes first and is present only when the leading flag is set. After
	 * it, the fixed fields are read in order: tag, id, group byte, name, level, titleTag,
	 * description, four reward ints and the topUp flag.
	 */
	private static Achievement readAchievement(Packet p) { 
		if (p == null) {
			return null;
		} else {
			Achievement entry = new Achievement();
            entry.hasDetail = p.readBoolean();
            if (entry.hasDetail) {
                entry.categoryType = p.readShort();
                // Any exception while reading the item fields is caught, and reading continues
                // from wherever the packet position stopped.
                try {
                    entry.detail = new GameItem();
                    GameItem.readExtraFields(entry.detail, p);
                    entry.detail.typeId  = p.readShort();
                    // A fresh item starts with durability equal to its base value.
                    entry.detail.durability = entry.detail.baseValue;
                } catch (Exception ex) { }
                if (entry.categoryType == 109) {
                    entry.hasExtra = p.readBoolean();
                    if (entry.hasExtra) {
                        entry.image = Pet.readFrom(p, AccountManager.player);
                     }
                }
            }
            
            entry.tag = p.readString();
            entry.achievementId = p.readShort();
            entry.groupId = p.readByte();
            entry.name = p.readString();
            entry.level = p.readInt();
            entry.titleTag = p.readString();
            entry.description = p.readString();
            entry.expReward = p.readInt();
            entry.knbReward = p.readInt();
            entry.item1Reward = p.readInt();
            entry.item2Reward = p.readInt();
            entry.topUp =  p.readBoolean();
			return entry;
		}
	}

	public final Achievement getRewardItem(int i) { 
		if (this.rewardList != null && !this.rewardList.isEmpty()) {
			return Util.isOutOfRange(i, this.rewardList) ? null : (Achievement)this.rewardList.elementAt(i);
		} else {
			return null;
		}
	}
	
	/**
	 * The short body prefers the pet's name, then the item's full description, then an empty
	 * string. When justDescribe is false, that body is replaced by buildDetailText and shown in a
	 * two-button card menu routed with id 51.
	 */
	public final void showDetail(MenuScreen parent, boolean justDescribe) { 
		if (parent == null) {
			return;
		}

		String body;
        if (this.hasExtra && this.image != null) {
            body = this.image.getName();
        } else if (this.hasDetail && this.detail != null) {
            body = this.detail.describeFull((Player2) null, -1, false);
        } else {
            body = "";
        }

		if (justDescribe) {
			MenuScreen.showText(body);
		} else {
			body = this.buildDetailText();
			Vector labels = new Vector();
			labels.addElement(Strings.getText(4));
			if (this.topUp) {
				labels.addElement(Strings.getText(67));
			} else {
				labels.addElement("Nạp thẻ ");
			}
			MenuScreen.openCardMenu(body, Util.toArray(labels), this, ActionDispatcher.getInstance(), (byte)51, parent);
		}
	}

	/**
	 * Passes groupId as the mode argument of sendRequest, and refreshes the list panel only when
	 * the request got a reply.
	 */
	public static void requestAndRefresh(MenuScreen screen, Achievement self) {
		if (screen == null || self == null) {
			return;
		}
		if (sendRequest(self.achievementId, self.groupId)) {
			Paginator pag = screen.getListPanel();
			if (pag == null) {
				return;
			}
			pag.refresh();
		}
	}

	// -------------------------------------------------------------------------
	// Static init
	// -------------------------------------------------------------------------

	public static void cinitclone() { 
        // Both tables have four entries and are filled together.
        categoryIds = new int[]{1, 2, 3, 4};
        categoryNames = new String[]{"Trưởng thành cá nhân", "Thành tựu nhiệm vụ ", "Vinh Dự", "Chung"};
	}

	/**
	 * After this call, getCategoryId and getCategoryName need cinitclone to run again, because
	 * they read the arrays' length.
	 */
	public static void clears() { 
		categoryIds = null;
		categoryNames = null;
	}

	static {
		// Registers the class under id 25 and fills the category tables as soon as the class
		// loads.
		Static.regClass(25);
		cinitclone();

	}
}

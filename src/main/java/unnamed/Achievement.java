/*
 * Models one achievement entry and also serves the achievement and title screens as their network
 * client. Each static loader builds a request packet, blocks on PacketBuilder.sendAndWait, then
 * reads the reply from PacketBuilder.getCurrentRequest in a fixed field order. load fills summary
 * data: title, category, rank, point and a stats grid. loadList, loadSubs and loadChildren build
 * lists of entries, and loadTitles builds six-cell rows that showTitleChoices and applyTitle
 * consume. handleAction and claim send claim requests and then refresh the menu's PageNavigator,
 * while the static rank tables are filled by cinitclone and emptied by clears.
 */
package unnamed;

import java.util.Vector;

public final class Achievement {
	
	/**
	 * Row count of the stats grid; each row holds three shorts read by load, with cell 0 given by
	 * getFirstStat and cells 1 and 2 shown as a ratio by formatStat.
	 */
	public static final int MAX_STATS =4;
	public static final int RANK_GUILD = 1;
	public static final int RANK_SCHOOL = 2;
	public static final int RANK_SERVER = 3;
	public static final int RANK_OTHER = 4;
	/**
	 * Filled by cinitclone and set to null by clears; getRank and getRankName read its length, so
	 * they need cinitclone to have run after any clears.
	 */
	private static int[] ranks;
	private static String[] rankNames;
	private String title;
	/**
	 * Title rows from loadTitles, cached by showList; load sets it back to null so the next
	 * showList fetches again.
	 */
	private Object[][] rewardTable;
	private int category;
	/**
	 * Read from a short; getRankText shows -1 as the outside-200 text instead of a number.
	 */
	private int ranking;
	private int point;
    private int[][] stats = new int[MAX_STATS][3];
	/**
	 * Sent as the claim id by canClaim and as the first int of the loadSubs request.
	 */
	private int serial;
	/**
	 * Sent as the group id in the loadList request and as the second canClaim value in claim;
	 * readAchievement fills it from a single byte.
	 */
	private int achievementId;
    private String name;
    private String altName;
    private int requiredLevel;
    private String titleReward;
    private String description;
    private int exp;
    private int knb;
    private int bonusA;
    private int bonusB;
    private Card reward;
    /**
     * Set only after a successful claim in handleAction; getLabel then adds a marker and
     * handleAction refuses a second claim.
     */
    private boolean claimed;
	/**
	 * flag and kind both start at 1 and are written as single bytes in the loadSubs request.
	 */
	private byte flag=1;
	public byte kind=1;
    /**
     * Replaced by a new Vector on each loadSubs call, so indexes given to getSubAchievement refer
     * to the latest page only.
     */
    private Vector subAchievements = new Vector();
    public boolean visible = true;
    
    public short iconType; // bằng 109 thì có kèm linh thú
    public Pet card; // linh thú kèm theo, chỉ đọc khi iconType = 109
    public boolean hasSpecial;
    public boolean cardRequired; 
	public boolean hasCard;
	public String key;
    private Vector children = new Vector();

	static {
		Static.regClass(25);
		// Fills the rank tables as soon as the class is initialized, before any static accessor
		// can read them.
		cinitclone();
	}

	/**
	 * An index outside the table gives -1 instead of throwing; with the four-entry table, index 4
	 * gives -1.
	 */
	public static int getRank(int index) {
		return index >= 0 && index < ranks.length ? ranks[index] : -1;
	}

	public static String getRankName(int index) {
		// An index outside the table gives the literal text null, never a null reference.
		return index >= 0 && index < rankNames.length ? rankNames[index] : "null";
	}

	/**
	 * Three codes map to 1, 2 and 3, the same values as RANK_GUILD through RANK_SERVER; any other
	 * code gives -1.
	 */
	public static int rankFromCode(int code) {
		switch(code) {
			case 9207:
				return 1;
			case 9208:
				return 2;
			case 9209:
				return 3;
			default:
				return -1;
		}
	}

	/**
	 * Both indexes are range-checked, so getStat(4, 0) or getStat(0, 3) gives -1 rather than
	 * throwing.
	 */
	private int getStat(int type, int index) {
		return type >= 0 && type < this.stats.length? (index >= 0 && index < this.stats[type].length ? this.stats[type][index] : -1) : -1;
	}

	public final int getFirstStat(int type) {
		return getStat(type, 0);
	}

	/**
	 * A row read as {0, 3, 10} gives Đạt: 3/10; a type outside the grid gives -1/-1.
	 */
	public final String formatStat(int type) {
		StringBuffer sb;
		(sb = new StringBuffer("Đạt: "))
			.append(new StringBuffer().append(this.getStat(type, 1)).append("/").append(this.getStat(type, 2)).toString());
		return sb.toString();
	}

	/**
	 * The name and description lines always appear. The title, EXP, KNB and two bonus lines appear
	 * only when the title is non-empty or the value is above zero, and a reward card adds its own
	 * line last.
	 */
	private String buildInfoText() {
        StringBuffer info;
        (info = new StringBuffer())
            .append(new StringBuffer()
                .append(GameUtils.fillPlaceholder("Tên thành tựu: %U", this.name)).append("\n").toString());
        info.append(new StringBuffer()
            .append(GameUtils.fillPlaceholder("Miêu tả: %U", this.description)).append("\n").toString());
        if(!MathUtil.isEmpty(this.titleReward)) {
            info.append(new StringBuffer()
                .append(GameUtils.fillPlaceholder("Nhận danh hiệu thành tựu: %U", ColorText.colorize(this.titleReward, 65280)))
                .append("\n").toString());
        }
        if(this.exp>0) {
            info.append(new StringBuffer()
                .append(GameUtils.fillPlaceholder("EXP: %U", new StringBuffer().append(this.exp).append("").toString()))
                .append("\n").toString());
        }
        if(this.knb>0) {
            info.append(new StringBuffer()
                .append("KNB:").append(this.knb)
                .append("\n").toString());
        }
        if(this.bonusA>0) {
            // The bonusA label comes from Unit.nameOfCode(12); the bonusB label uses code 13.
            info.append(new StringBuffer()
                .append(Unit.nameOfCode(12)).append(":").append(this.bonusA)
                .append("\n").toString());
        }
        if(this.bonusB>0) {
            info.append(new StringBuffer()
                .append(Unit.nameOfCode(13)).append(":").append(this.bonusB)
                .append("\n").toString());
        }
        if(this.reward!=null) {
            info.append(this.reward.getLine());
        }
        return info.toString();
	}

	public static Achievement create() {
		// Same as load on a fresh instance; gives null when the exchange fails.
		return load(null);
	}

	/**
	 * Reuses the given instance when it is non-null, so fields that load does not read keep their
	 * values. When the send fails or no reply is present, it returns null and leaves the instance
	 * untouched.
	 */
	public static Achievement load(final Achievement achievement) {
        Packet request,response;
        request = PacketBuilder.newPacket11023();
        if(!PacketBuilder.sendAndWait(request))
            return null;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return null;
        Achievement record = achievement == null ? new Achievement() : achievement;
        record.title = response.readString();
        record.category = response.readInt();
        record.ranking = (int)response.readShort();
        record.point = (int)response.readShort();
		// Reads MAX_STATS rows of three shorts, row by row, so the reply must carry twelve shorts
		// in this order.
		for(int i = 0; i < record.stats.length; ++i) {
			for(int t = 0; t < record.stats[i].length; ++t) {
				record.stats[i][t] = (int)response.readShort();
			}
		}
        record.rewardTable =null;
		return record;
    }
	
	/**
	 * Returns {Vector of Achievement, Integer total}, or null when group is null or the exchange
	 * fails. The reply gives the total, then a short item count followed by that many records.
	 */
	public static Object[] loadList(Achievement group, int from, int count, int filter) {
		if(group == null) {
			return null;
		}
		Achievement current = group;
        Packet request,response;
        request = PacketBuilder.newFourFieldPacket11024(group.achievementId, from, filter, count);
        if(!PacketBuilder.sendAndWait(request))
            return null;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return null;
		int total;
		Vector vec;
		int ach;
        total = response.readInt();
        ach = response.readShort();
		vec = new Vector();
		int i = 0;
		while(i < ach) {
			Achievement item;
			(item = new Achievement()).serial		= response.readShort();
			item.name 								= response.readString();
			boolean hasAltName;
			// The alternative name is present in the stream only when this boolean is true;
			// otherwise altName stays null and getShownName falls back to the description.
			if(hasAltName = response.readBoolean()) {
				item.altName 						= response.readString();
			}
			item.requiredLevel 						= response.readInt();
			item.titleReward 						= response.readString();
			item.description 						= response.readString();
			item.exp 								= response.readInt();
			item.knb 								= response.readInt();
			item.bonusA 							= response.readInt();
			item.bonusB 							= response.readInt();
			byte type;
			// A type byte of -1 means no reward card. Any other value both marks a card as present
			// and becomes its rank, and the name, color and tier are read after it.
			if((type = response.readByte())!=-1) {
				item.reward 						= new Card();
				item.reward.name 					= response.readString();
				item.reward.color 					= response.readShort();
				item.reward.tier 					= response.readByte();
				item.reward.rank 					= type;
			}
			vec.addElement(item);
			++i;
		}
		return new Object[]{vec, new Integer(total)};
	}

	/**
	 * Returns true when the request is sent and a reply is present; the reply body is not read.
	 */
	public static boolean canClaim(int serial, int num) {
        Packet request,response;
        request = PacketBuilder.newPacket11025(serial, num);
        if(!PacketBuilder.sendAndWait(request))
            return false;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return false;
        return true;
	}

	public final void showList(final MenuScreen screen) {
		// Fetches only when nothing is cached; a failed fetch leaves the cache null, so the next
		// call tries again.
		if(this.rewardTable == null) {
			this.rewardTable = loadTitles();
		}
		showTitleChoices(screen, this.rewardTable);
	}

	/**
	 * Labels and data stay index-aligned. Entry 0 is a back item with null data, and entry 1 is
	 * Title with data {-1}, which applyTitle treats as removing the title. Each loadTitles row
	 * then follows, labelled by its name cell, and an empty or null table shows a help window
	 * instead.
	 */
	public static void showTitleChoices(final MenuScreen menu, final Object[][] titles) {
		if(titles != null && titles.length > 0) {
			Vector vector = new Vector();
			Vector vector2 = new Vector();
			vector.addElement(TextTable.getText(4));
			vector2.addElement(null);
			vector.addElement("Title");
			vector2.addElement(new Object[]{new Integer(-1)});
			for(int i = 0; i < titles.length; ++i) {
				vector2.addElement(titles[i]);
				vector.addElement(titles[i][1]);
			}
			MenuScreen.createListWindow(MathUtil.toStringArray(vector), vector2, -1, ActionDispatcher.getInstance(), (byte)21, menu);
		} else {
			MenuScreen.createHelpWindow("Mi không có danh hiệu khác để đổi!");
		}
	}

	/**
	 * Each row is {id, name, type1, value1, type2, value2}, and the two type bytes pass through
	 * MathUtil.toUnsigned. Returns null when the exchange fails.
	 */
	public static Object[][] loadTitles() {
        Packet request,response;
        request = PacketBuilder.newPacket11026();
        if(!PacketBuilder.sendAndWait(request))
            return null;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return null;
        byte count;
		Object[][] result = new Object[count = response.readByte()][6];
		for(int i = 0; i < count; ++i) {
			result[i][0] = new Integer(response.readShort());
			result[i][1] = response.readString();
			result[i][2] = new Integer(MathUtil.toUnsigned(response.readByte()));
			result[i][3] = new Integer(response.readShort());
			result[i][4] = new Integer(MathUtil.toUnsigned(response.readByte()));
			result[i][5] = new Integer(response.readShort());
		}
		return result;
	}

	/**
	 * data is one entry chosen from showTitleChoices. Each effect whose type is above zero adds a
	 * line above the confirmation text. After the reply, the player's title and four bonuses are
	 * replaced in the order they are read, and the method returns true.
	 */
	public static boolean applyTitle(final Object[] data) {
		if(data == null) {
			return false;
		}
		Player2 pl;
		if((pl = AccountManager.player) == null) {
			return false;
		}
		int serverTitleId = ((Integer) data[0]).intValue();
		String effectDesc = "";
		String confirmMsg;
		if(serverTitleId == -1) {
			confirmMsg = "Mi đồng ý hủy danh hiệu sao?";
		} else {
			String titleName = (String) data[1];
			int type1 = ((Integer) data[2]).intValue();
			int value1 = ((Integer) data[3]).intValue();
			int type2 = ((Integer) data[4]).intValue();
			int value2 = ((Integer) data[5]).intValue();
			if(type1 > 0) {
				effectDesc = new StringBuffer().append(effectDesc).append(ColorText.colorize(GameTables.describePower(type1, (short)value1), 65280)).append("\n").toString();
			}
			if(type2 > 0) {
				effectDesc = new StringBuffer().append(effectDesc).append(ColorText.colorize(GameTables.describePower(type2, (short)value2), 65280)).append("\n").toString();
			}
			confirmMsg = new StringBuffer().append(effectDesc).append(GameUtils.fillPlaceholder("Mi đồng ý dùng danh hiệu %U nhé?", ColorText.colorize(titleName, 16776960))).toString();
		}
		byte result = MenuScreen.showMessageTimed("Dùng danh hiệu", confirmMsg, 3);
		// Only result 20 aborts before the request; every other dialog result goes on to send.
		if(result == 20) {
			return false;
		}
		Packet request,response;
        request = PacketBuilder.newShortPacket11027(serverTitleId);
        if(!PacketBuilder.sendAndWait(request))
            return false;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return false;
		String title = response.readString();
		short bonus1 = response.readShort();
		short bonus2 = response.readShort();
		short bonus3 = response.readShort();
		short bonus4 = response.readShort();
		pl.setTitle(title);
		pl.titleBonus1 = bonus1;
		pl.titleBonus2 = bonus2;
		pl.titleBonus3 = bonus3;
		pl.titleBonus4 = bonus4;
		MenuScreen.enableOption4();
		return true;
	}

	/**
	 * Needs a PageNavigator as the menu's user data; action codes not listed go to
	 * ActionDispatcher. Both claim branches act only when the navigator's pageSize is 1, and they
	 * pass its pageCount as the second claim value.
	 */
	public static void handleAction(int action, Achievement achievement, MenuScreen menu) {
		if(menu == null || menu.getUserData() == null) {
			return;
		}
		PageNavigator navigator = (PageNavigator) menu.getUserData();
		switch(action) {
			case 9202: {
				if(navigator.pageSize == 1) {
					// Serial -1 claims without naming an entry; on success the navigator returns
					// to page 1 and reloads from the first page.
					if(canClaim(-1, navigator.pageCount)) {
						navigator.pageNumber = 1;
						navigator.resetCachedPage(3);
						navigator.resetToFirstPage();
					}
				}
				break;
			}
			case 9203: {
				if(achievement != null) {
					MenuScreen.showTextWindow("Thông tin thành tựu", achievement.buildInfoText(), 6, true);
				}
				break;
			}
			case 9206: {
				if(navigator.pageSize == 1 && achievement != null) {
					int num = navigator.pageCount;
					Achievement target = achievement;
					boolean success;
					if(achievement == null) {
						success = false;
					} else {
						// A second claim is refused locally, with no request sent, once claimed is
						// set.
						if(target.claimed) {
							MenuScreen.createHelpWindow("Thành tựu này đã nhận thưởng rồi!");
							success = false;
						} else {
							Achievement selected = target;
							if((success = canClaim(target.serial, num)))
								target.claimed = true;
						}
					}
					// Only a successful claim resets paging and reloads the current page.
					if(success) {
						navigator.pageNumber = 1;
						navigator.resetCachedPage(3);
						navigator.reloadCurrent();
					}
				}
				break;
			}
			default: {
				ActionDispatcher.handleCommand(menu, action, (Unit) null);
				break;
			}
		}
	}

	public final void setSerial(int serial) {
		this.serial = serial;
	}

	public final String getLabel() {
		Achievement self = this;
		// A claimed entry shows its name followed by Đã đạt in parentheses.
		return this.claimed ? new StringBuffer().append(this.name).append("(").append("Đã đạt").append(")").toString() : this.name;
	}

	public final String getShownName() {
		return MathUtil.isEmpty(this.altName) ? this.description : this.altName;
	}

	public final int getLevel() {
		return this.requiredLevel;
	}

	public final int getExp() {
		return this.exp;
	}

	public final int getBonusA() {
		return this.bonusA;
	}

	public final int getBonusB() {
		return this.bonusB;
	}

	public final Card getReward() {
		return this.reward;
	}

	public final String getTitle() {
		// An empty title gives the choose-a-title placeholder.
		return MathUtil.isEmpty(title)? "<Chọn danh hiệu>" : title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getCategory() {
		return category;
	}

	public final String getRankText() {
		return ranking==-1? "Ngoài 200": new StringBuffer().append(ranking).append("").toString();
	}

	public final int getPoint() {
		return point;
	}

	public final int getAchievementId() {
		return achievementId;
	}

	public final void setAchievementId(int achievementId) {
		this.achievementId = achievementId;
	}

	public final boolean isClaimed() {
		return claimed;
	}

	public final void setFlag(byte flag) {
		this.flag = flag;
	}

	public final void setKind(byte kind) {
		this.kind = kind;
	}

	/**
	 * The request is written as serial int, flag byte, kind byte, count int and from short. A
	 * negative total means the reply holds an error text, which is queued as a notification before
	 * null is returned.
	 */
	public static Object[] loadSubs(Achievement parent, int from, int count) {
		if(parent == null) {
			return null;
		}
        Packet request,response;
        request = new Packet(11050);
        request.writeInt(parent.serial);
        request.writeByte(parent.flag);
        request.writeByte(parent.kind);
        request.writeInt(count);
        request.writeShort((short) from);
        if(!PacketBuilder.sendAndWait(request))
            return null;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return null;
        int total;
		if((total = response.readInt()) < 0) {
			NotificationManager.addMessage(response.readString());
			return null;
		}
        short achieveCount;
		achieveCount = response.readShort();
		parent.subAchievements = new Vector();
		for(int i = 0; i < achieveCount; ++i) {
			Achievement sub = response==null? null: decodeSub(parent, response);
			if(sub != null)
				parent.subAchievements.addElement(sub);
		}
		return new Object[]{parent.subAchievements, new Integer(total)};
	}
    
     /**
      * Reads only the name, required level and alternative name, in that order; the parent
      * argument is not used.
      */
     private static Achievement decodeSub(Achievement parent, Packet p) {
        Achievement sub;
        if(p==null)
			return null;
        (sub = new Achievement()).name = p.readString();
        sub.requiredLevel = p.readInt();
        sub.altName = p.readString();
        return sub;
    }
    
    /**
     * The request carries only count and from; parent only receives the resulting list. A negative
     * total shows the reply text in a help window and returns null.
     */
    public static Object[] loadChildren(Achievement parent, int from, int count) {
		if(parent == null) {
			return null;
		}
        Packet request,response;
        request = new Packet(11083);
        request.writeInt(count);
        request.writeShort((short) from);
        if(!PacketBuilder.sendAndWait(request))
            return null;
        if((response = PacketBuilder.getCurrentRequest())==null)
            return null;
		int total;
		if((total = response.readInt()) < 0) {
			MenuScreen.createHelpWindow(response.readString());
			return null;
		}
		short serverSubCount;
		serverSubCount = response.readShort();
		parent.children = new Vector();
		int i=0;
		while(i < serverSubCount) {
			Achievement child;
			if((child = readAchievement(response)) != null) {
				parent.children.addElement(child);
			}
			++i;
		}
		return new Object[]{parent.children, new Integer(total)};
	}
    
    /**
     * A leading boolean says whether a reward block comes before the common fields. That block
     * holds an icon type, card details and a short rank, and for icon type 109 a further flag and
     * pet. Exceptions in card decoding are caught, so reading resumes at whatever position the
     * stream reached.
     */
    private static Achievement readAchievement(Packet p) {
        if(p==null) 
			return null;
        Achievement item;
        (item = new Achievement()).hasSpecial = p.readBoolean();
        if(item.hasSpecial) {
            item.iconType = p.readShort();
            try {
                item.reward = new Card();
                Card.decodeDetail(item.reward, p);
                short rank = p.readShort();
                item.reward.rank = rank;
                item.reward.durability = item.reward.hpBonus;
            } catch (Exception ex) {
            }
            if(item.iconType==109) {
                item.hasCard = p.readBoolean();
                if(item.hasCard) {
                    item.card = Pet.read(p, AccountManager.player);
                }
            }
        }
        item.key          = p.readString();
        item.serial       = p.readShort();
        item.achievementId= p.readByte();
        item.name 		  = p.readString();
        item.requiredLevel= p.readInt();
        item.titleReward  = p.readString();
        item.description  = p.readString();
        item.exp 		  = p.readInt();
        item.knb 		  = p.readInt();
        item.bonusA 	  = p.readInt();
        item.bonusB 	  = p.readInt();
        item.cardRequired = p.readBoolean();
        return item;
    }

	public final Achievement getSubAchievement(int index) {
		// Null for an empty list or for any index that MathUtil.isOutOfRange rejects.
		return this.subAchievements != null && !this.subAchievements.isEmpty() ? (MathUtil.isOutOfRange(index, this.subAchievements) ? null : (Achievement) this.subAchievements.elementAt(index)) : null;
	}

	public final Achievement getChild(int index) {
		return this.children != null && !this.children.isEmpty() ? (MathUtil.isOutOfRange(index, this.children) ? null : (Achievement) this.children.elementAt(index)) : null;
	}

	/**
	 * The reward text prefers the pet when hasCard is set, then the special card; otherwise it
	 * stays empty. With showReward true only that text is shown. Otherwise the achievement dialog
	 * opens with a back label and a second label chosen by cardRequired.
	 */
	public final void showInfo(MenuScreen parent, boolean showReward) {
		if(parent == null) {
			return;
		}
		String rewardText = "";
		if(this.hasCard && this.card != null) {
			rewardText = this.card.describeFull();
		} else if(this.hasSpecial && this.reward != null) {
			Card reward = this.reward;
			Player2 owner = null;
			Card cd = reward;
			rewardText = reward.describeFull(owner, -1, false);
		}
		if(showReward) {
			MenuScreen.createHelpWindow(rewardText);
		} else {
			String achievementInfo = buildInfoText();
			Vector labels = new Vector();
			Vector actions = new Vector();
			labels.addElement(TextTable.getText(4));
			if(this.cardRequired) {
				labels.addElement(TextTable.getText(67));
			} else {
				labels.addElement("Nạp thẻ ");
			}
			MenuScreen.showAchievementDialog(achievementInfo, MathUtil.toStringArray(labels), this, ActionDispatcher.getInstance(), (byte)51, parent);
		}
	}

	/**
	 * Sends serial and achievementId as the claim pair. On success it reloads the page of the
	 * menu's view; a null view skips the reload.
	 */
	public static void claim(final MenuScreen menu, final Achievement achievement) {
		if(menu == null) {
			return;
		}
		if(achievement == null) {
			return;
		}
		if(canClaim(achievement.serial, achievement.achievementId)) {
			PageNavigator navigator;
			if((navigator = menu.getView()) == null) {
				return;
			}
			navigator.loadPage();
		}
	}

	public static void cinitclone() {
		// Both arrays are index-aligned, so getRank(i) and getRankName(i) describe the same rank.
		ranks = new int[]{RANK_GUILD, RANK_SCHOOL, RANK_SERVER, RANK_OTHER};
		rankNames = new String[]{"Trưởng thành cá nhân", "Thành tựu nhiệm vụ ", "Vinh Dự", "Chung"};
	}

	public static void clears() {
		ranks = null;
		rankNames = null;
	}
}

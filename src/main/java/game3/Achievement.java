/*
 * Loads achievement data and the player's title choices from the server, then shows them in
 * windows and dialogs. Each network method sends a request with PacketFactory.sendSimple and reads
 * the reply from getCurrentRequest; a failure at either step gives null or false. loadInto fills
 * the summary fields and the stats grid. fetchList, fetchSubItems and submitReward read one page
 * of entries and return a two-element array holding a Vector and the Integer total. handleAction,
 * useTitle and showInfo turn these entries into user actions. The static tier tables are filled by
 * the static initializer, and clears nulls them.
 */
package game3;

import java.util.Vector;

public final class Achievement {
    /**
     * MODE_LIST is the starting mode. handleAction writes it into the pager mode after a
     * successful request, and also clears the MODE_SUB cache entry.
     */
    public static final byte MODE_LIST = 1;
    public static final byte MODE_SUB = 3;
    /**
     * Defaults to 1, and submitReward writes it as a byte after mode.
     */
    public byte type;

    public short icon;
    public boolean visible;
    public Pet detail;
    public boolean hasReward;
    public boolean hasDetail;
    public String subtitle;
    public boolean cardRequired;
    private String title;

    private int category;

    private int level;

    private int rank;

    /**
     * Four rows of three shorts, filled row by row by loadInto. Column 0 is returned by
     * getFirstStat; columns 1 and 2 are shown by describeProgress.
     */
    private int[][] stats;

    /**
     * Sent as the first value of the fetchList request and as the tier in showProgress.
     * readAchievement fills it from a single byte.
     */
    private int slot;

    private int achievementId;

    private String name;

    private String label;

    private int points;

    private String rewardTitle;

    private String description;

    private int exp;

    private int knb;

    private int bonusFirst;

    private int bonusSecond;

    private Item3 reward;

    /**
     * Set only by handleAction after a claim request succeeds; no reply from the server writes it.
     */
    private boolean claimed;

    public byte mode;

    /**
     * Replaced with a new Vector on every submitReward call, so earlier pages are dropped.
     */
    private Vector subAchievements;

    /**
     * Replaced by fetchSubItems on each successful call.
     */
    private Vector items;

    /**
     * Cached result of loadChoices for showList. loadInto resets it to null so the next showList
     * fetches it again.
     */
    private Object[][] titleRows;

    /**
     * Parallel to tierNames and filled by cinitclone. Both stay null after clears until cinitclone
     * runs again.
     */
    private static int[] tierIds;
    private static String[] tierNames;

    public Achievement() {
        this.type = 1;
        this.visible = true;
        this.subAchievements = new Vector();
        this.items = new Vector();
        this.mode = MODE_LIST;
        this.stats = new int[4][3];
    }

    /**
     * Maps an index in 0..3 to its tier id, so getTier(2) gives 3. Any other index gives -1.
     */
    public static int getTier(int tier) {
        if (tier >= 0 && tier < tierIds.length) {
            return tierIds[tier];
        }
        return -1;
    }

    /**
     * An out-of-range index returns the four-letter string "null", not a null reference.
     */
    public static String getTierName(int tier) {
        if (tier >= 0 && tier < tierNames.length) {
            return tierNames[tier];
        }
        return "null";
    }

    /**
     * Maps 9207, 9208 and 9209 to 1, 2 and 3; every other code gives -1.
     */
    public static int tierFromCode(int code) {
        switch (code) {
            case 9209:
                return 3;
            case 9208:
                return 2;
            case 9207:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Checks the row and the column separately; either one out of range gives -1.
     */
    private int getStat(int tier, int index) {
        if (tier >= 0 && tier < this.stats.length) {
            if (index >= 0 && index < this.stats[tier].length) {
                return this.stats[tier][index];
            }
            return -1;
        }
        return -1;
    }

    public final int getFirstStat(int tier) {
        return this.getStat(tier, 0);
    }

    /**
     * Shows columns 1 and 2 of the tier row. A row of {5, 3, 10} ends in "3/10"; an invalid tier
     * gives "-1/-1".
     */
    public final String describeProgress(int tier) {
        StringBuffer sb = new StringBuffer("Đạt: ");
        sb.append(new StringBuffer().append(getStat(tier, 1)).append("/").append(getStat(tier, 2)).toString());
        return sb.toString();
    }

    /**
     * The name and description lines are always added. The reward title, exp, knb and the two
     * currency bonuses appear only when the title is non-empty or the amount is positive. The
     * reward's short description is appended last, with no trailing newline.
     */
    private String buildInfoText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append(ScreenUtil.fillPlaceholder("Tên thành tựu: %U", this.name)).append("\n").toString());
        buffer.append(new StringBuffer().append(ScreenUtil.fillPlaceholder("Miêu tả: %U", this.description)).append("\n").toString());
        if (!MathUtil.isEmpty(this.rewardTitle)) {
            buffer.append(new StringBuffer().append(ScreenUtil.fillPlaceholder("Nhận danh hiệu thành tựu: %U", ColorText.colorize(this.rewardTitle, 65280))).append("\n").toString());
        }
        if (this.exp > 0) {
            buffer.append(new StringBuffer().append(ScreenUtil.fillPlaceholder("EXP: %U", new StringBuffer().append(this.exp).append("").toString())).append("\n").toString());
        }
        if (this.knb > 0) {
            buffer.append(new StringBuffer().append("KNB:").append(this.knb).append("\n").toString());
        }
        if (this.bonusFirst > 0) {
            buffer.append(new StringBuffer().append(MapObject.getCurrencyName(12)).append(":").append(this.bonusFirst).append("\n").toString());
        }
        if (this.bonusSecond > 0) {
            buffer.append(new StringBuffer().append(MapObject.getCurrencyName(13)).append(":").append(this.bonusSecond).append("\n").toString());
        }
        if (this.reward != null) {
            buffer.append(this.reward.getShortDescription());
        }
        return buffer.toString();
    }

    /**
     * Builds a new instance through loadInto; returns null if the request fails.
     */
    public static Achievement loadCurrent() {
        return loadInto(null);
    }

    /**
     * The reply is read in a fixed order: title, category int, level and rank shorts, then twelve
     * shorts filling stats row by row. A given target is reused, and on failure it is left
     * unchanged.
     */
    public static Achievement loadInto(Achievement target) {
        if (!PacketFactory.sendSimple(PacketFactory.newListRequest())) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        if (target == null) {
            target = new Achievement();
        }
        target.title = response.readString();
        target.category = response.readInt();
        target.level = response.readShort();
        target.rank = response.readShort();
        for (int i = 0; i < target.stats.length; i++) {
            for (int j = 0; j < target.stats[i].length; j++) {
                target.stats[i][j] = response.readShort();
            }
        }
        // Clears the cached title choices so showList reloads them.
        target.titleRows = null;
        return target;
    }

    /**
     * The target's slot, tier, size and page are sent in that order. Entries are built as new
     * objects and returned, not stored in target. total is the server's full count, while count
     * covers only this page.
     */
    public static Object[] fetchList(Achievement target, int tier, int page, int size) {
        if (target == null) {
            return null;
        }
        Packet request = PacketFactory.createThreeIntPacket(target.slot, tier, size, page);
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        int total = response.readInt();
        short count = response.readShort();
        Vector items = new Vector();
        for (int i = 0; i < count; i++) {
            Achievement item = new Achievement();
            item.achievementId = response.readShort();
            item.name = response.readString();
            // The label string follows only when this flag is true.
            boolean hasLabel = response.readBoolean();
            if (hasLabel) {
                item.label = response.readString();
            }
            item.points = response.readInt();
            item.rewardTitle = response.readString();
            item.description = response.readString();
            item.exp = response.readInt();
            item.knb = response.readInt();
            item.bonusFirst = response.readInt();
            item.bonusSecond = response.readInt();
            // A value of -1 means no reward item follows. Otherwise the reward's name, category
            // and quality are read, and this byte is kept as its grade.
            byte rewardIndex = response.readByte();
            if (rewardIndex != -1) {
                item.reward = new Item3();
                item.reward.name = response.readString();
                item.reward.category = response.readShort();
                item.reward.quality = response.readByte();
                item.reward.grade = rewardIndex;
            }
            items.addElement(item);
        }
        Object[] result = new Object[2];
        result[0] = items;
        result[1] = new Integer(total);
        return result;
    }

    /**
     * Returns true once the server has replied; the reply's contents are not read.
     */
    public static boolean sendRequest(int achievementId, int tier) {
        if (!PacketFactory.sendSimple(PacketFactory.newLevelRequest(achievementId, tier))) {
            return false;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return false;
        }
        return true;
    }

    /**
     * Loads the title choices at most once while titleRows stays non-null.
     */
    public final void showList(Screen sourceScreen) {
        if (this.titleRows == null) {
            this.titleRows = loadChoices();
        }
        showChoices(sourceScreen, this.titleRows);
    }

    /**
     * labels and rows grow in step, so label i matches row i. The first entry has a null row. The
     * second carries id -1, which useTitle treats as removing the title. Each source row is then
     * labelled by its column 1 name. A null or empty source shows an error window instead.
     */
    public static void showChoices(Screen sourceScreen, Object[][] source) {
        if (source != null && source.length > 0) {
            Vector labels = new Vector();
            Vector rows = new Vector();
            Object o1 = TextTables.getText(4);
            Object o2 = "Title";
            labels.addElement(o1);
            rows.addElement(null);
            labels.addElement(o2);
            rows.addElement(new Object[]{new Integer(-1)});
            for (int i = 0; i < source.length; i++) {
                rows.addElement(source[i]);
                labels.addElement(source[i][1]);
            }
            Screen.showListWindow(MathUtil.toStringArray(labels), rows, -1, ActionDispatcher.getInstance(), (byte) 21, sourceScreen);
            return;
        }
        Screen.createErrorWindow("Mi không có danh hiệu khác để đổi!");
    }

    /**
     * Each row has six columns in the order useTitle reads them: id, name, first bonus type, first
     * amount, second bonus type, second amount. The two bonus types pass through
     * MathUtil.unsignedByte.
     */
    public static Object[][] loadChoices() {
        if (!PacketFactory.sendSimple(PacketFactory.newSyncRequest())) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        byte count = response.readByte();
        Object[][] entries = new Object[count][6];
        for (int i = 0; i < count; i++) {
            entries[i][0] = new Integer(response.readShort());
            entries[i][1] = response.readString();
            entries[i][2] = new Integer(MathUtil.unsignedByte(response.readByte()));
            entries[i][3] = new Integer(response.readShort());
            entries[i][4] = new Integer(MathUtil.unsignedByte(response.readByte()));
            entries[i][5] = new Integer(response.readShort());
        }
        return entries;
    }

    /**
     * An id of -1 asks to remove the title. Any other id lists each bonus with a positive type
     * before asking. A dialog result of 20 ends here without sending anything. On success the
     * reply's title string and four shorts are copied onto the player, in that order.
     */
    public static boolean useTitle(Object[] entry) {
        String message;
        if (entry == null) {
            return false;
        }
        Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return false;
        }
        int titleId = ((Integer) entry[0]).intValue();
        if (titleId == -1) {
            message = "Mi đồng ý hủy danh hiệu sao?";
        } else {
            String titleName = (String) entry[1];
            int bonusA = ((Integer) entry[2]).intValue();
            int amountA = ((Integer) entry[3]).intValue();
            int bonusB = ((Integer) entry[4]).intValue();
            int amountB = ((Integer) entry[5]).intValue();
            String info = "";
            if (bonusA > 0) {
                info = new StringBuffer().append(info).append(ColorText.colorize(GameData.describePower(bonusA, (short) amountA), 65280)).append("\n").toString();
            }
            if (bonusB > 0) {
                info = new StringBuffer().append(info).append(ColorText.colorize(GameData.describePower(bonusB, (short) amountB), 65280)).append("\n").toString();
            }
            message = new StringBuffer().append(info).append(ScreenUtil.fillPlaceholder("Mi đồng ý dùng danh hiệu %U nhé?", ColorText.colorize(titleName, 16776960))).toString();
        }
        int result = Screen.runDialogWithIcon("Dùng danh hiệu", message, (byte) 3);
        if (result == 20) {
            return false;
        }
        if (!PacketFactory.sendSimple(PacketFactory.newFlagRequest(titleId))) {
            return false;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return false;
        }
        String appliedTitle = response.readString();
        short colorA = response.readShort();
        short colorB = response.readShort();
        short effectA = response.readShort();
        short effectB = response.readShort();
        player.setTitleText(appliedTitle);
        player.titleA = colorA;
        player.titleB = colorB;
        player.titleC = effectA;
        player.titleD = effectB;
        Screen.showNotice();
        return true;
    }

    /**
     * The screen's user data must be a PageBrowser. 9206 claims a reward, 9202 sends a request
     * with id -1, and 9203 shows the info window. Any other command goes to ActionDispatcher.
     */
    public static void handleAction(int cmd, Achievement achievement, Screen sourceScreen) {
        if (sourceScreen == null || sourceScreen.getUserData() == null) {
            return;
        }
        PageBrowser pager = (PageBrowser) sourceScreen.getUserData();
        switch (cmd) {
            case 9206:
                if (pager.pageSize == MODE_LIST && achievement != null) {
                    boolean confirmed;
                    // a reward can only be claimed once
                    if (achievement.claimed) {
                        Screen.createErrorWindow("Thành tựu này đã nhận thưởng rồi!");
                        confirmed = false;
                    } else {
                        // Sends the achievement's id with pager.total as the tier. claimed is set
                        // only when the server replies.
                        confirmed = sendRequest(achievement.achievementId, pager.total);
                        if (confirmed) {
                            achievement.claimed = true;
                        }
                    }
                    if (confirmed) {
                        // Resetting the mode and dropping the MODE_SUB cache entry makes
                        // showFirstPage reload from the server, so the new claimed state is shown.
                        pager.mode = MODE_LIST;
                        pager.clearCacheEntry(MODE_SUB);
                        pager.showFirstPage();
                    }
                }
                break;
            case 9202:
                if (pager.pageSize == MODE_LIST && sendRequest(-1, pager.total)) {
                    pager.mode = MODE_LIST;
                    pager.clearCacheEntry(MODE_SUB);
                    pager.reset();
                }
                break;
            case 9203:
                if (achievement != null) {
                    Screen.createWindowWithType("Thông tin thành tựu", achievement.buildInfoText(), (byte) 6, true);
                }
                break;
            default:
                ActionDispatcher.handleCommand(sourceScreen, cmd, (MapObject) null);
                break;
        }
    }

    public final void setTitle(String titleStr) {
        this.title = titleStr;
    }

    public final int getCategory() {
        return category;
    }

    /**
     * A level of -1 gives a fixed text; any other value is shown as its number.
     */
    public final String getLevelText() {
        if (this.level == -1) {
            return "Ngoài 200";
        }
        return new StringBuffer().append(level).append("").toString();
    }

    public final int getRank() {
        return rank;
    }

    public final int getSlot() {
        return slot;
    }

    public final void setSlot(int slotIndex) {
        this.slot = slotIndex;
    }

    public final boolean isClaimed() {
        return claimed;
    }

    public final void setMode(byte modeByte) {
        this.mode = modeByte;
    }

    public final void setType(byte typeByte) {
        this.type = typeByte;
    }

    /**
     * Adds a bracketed suffix to the name once the reward has been claimed.
     */
    public final String getStatusName() {
        if (this.claimed) {
            return new StringBuffer().append(this.name).append("(").append("Đã đạt").append(")").toString();
        }
        return this.name;
    }

    /**
     * Prefers the label, and falls back to the description when the label is empty.
     */
    public final String getDisplayText() {
        if (MathUtil.isEmpty(this.label)) {
            return this.description;
        }
        return this.label;
    }

    public final int getPoints() {
        return points;
    }

    public final int getExp() {
        return exp;
    }

    public final int getBonusFirst() {
        return bonusFirst;
    }

    public final int getBonusSecond() {
        return bonusSecond;
    }

    public final Item3 getReward() {
        return reward;
    }

    /**
     * An empty or missing title gives a placeholder prompt instead.
     */
    public final String getTitle() {
        if (MathUtil.isEmpty(this.title)) {
            return "<Chọn danh hiệu>";
        }
        return this.title;
    }

    public final void setAchievementId(int id) {
        this.achievementId = id;
    }

    /**
     * Returns null when the list is empty or the index is out of range.
     */
    public final Achievement getSubAchievement(int index) {
        if (this.subAchievements == null || this.subAchievements.isEmpty()) {
            return null;
        }
        if (MathUtil.isOutOfRange(index, this.subAchievements)) {
            return null;
        }
        return (Achievement) this.subAchievements.elementAt(index);
    }

    /**
     * Request 11050 carries the id as an int, mode and type as bytes, page as an int and tier as a
     * short. A negative total means an error string follows, which goes to MessageBoard. Otherwise
     * count entries, each a name, points and label, replace subAchievements.
     */
    public static Object[] submitReward(Achievement achievement, int tier, int page) {
        if (achievement == null) {
            return null;
        }
        Packet request = new Packet(11050);
        request.writeInt(achievement.achievementId);
        request.writeByte(achievement.mode);
        request.writeByte(achievement.type);
        request.writeInt(page);
        request.writeShort((short) tier);
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        int total = response.readInt();
        if (total < 0) {
            MessageBoard.addDialog(response.readString());
            return null;
        }
        short count = response.readShort();
        achievement.subAchievements = new Vector();
        for (int i = 0; i < count; i++) {
            Achievement item = null;
            if (response != null) {
                item = new Achievement();
                item.name = response.readString();
                item.points = response.readInt();
                item.label = response.readString();
            }
            if (item != null) {
                achievement.subAchievements.addElement(item);
            }
        }
        Object[] result = new Object[2];
        result[0] = achievement.subAchievements;
        result[1] = new Integer(total);
        return result;
    }

    public final Achievement getItem(int index) {
        if (this.items == null || this.items.isEmpty()) {
            return null;
        }
        if (MathUtil.isOutOfRange(index, this.items)) {
            return null;
        }
        return (Achievement) this.items.elementAt(index);
    }

    /**
     * Request 11083 carries the page and tier. A negative total is followed by an error message
     * shown in a window. Otherwise each entry is decoded by readAchievement into parent.items,
     * replacing the previous list.
     */
    public static Object[] fetchSubItems(Achievement parent, int tier, int page) {
        if (parent == null) {
            return null;
        }
        Packet request = new Packet(11083);
        request.writeInt(page);
        request.writeShort((short) tier);
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        int total = response.readInt();
        if (total < 0) {
            String errorMsg = response.readString();
            Screen.createErrorWindow(errorMsg);
            return null;
        }
        short count = response.readShort();
        parent.items = new Vector();
        for (int i = 0; i < count; i++) {
            Achievement item = readAchievement(response);
            if (item != null) {
                parent.items.addElement(item);
            }
        }
        Object[] result = new Object[2];
        result[0] = parent.items;
        result[1] = new Integer(total);
        return result;
    }

    /**
     * An optional reward block comes first: the icon, the Item3 details, a short stored as grade,
     * then durability copied from price. A pet flag and pet data follow only when the icon is
     * 0x6d. The fixed fields come after, in the order below.
     */
    private static Achievement readAchievement(Packet response) {
        if (response == null) {
            return null;
        }
        Achievement achievement = new Achievement();
        achievement.hasReward = response.readBoolean();
        if (achievement.hasReward) {
            achievement.icon = response.readShort();
            try {
                achievement.reward = new Item3();
                Item3.decodeDetails(achievement.reward, response);
                short durability = response.readShort();
                achievement.reward.grade = durability;
                achievement.reward.durability = achievement.reward.price;
            } catch (Exception e) {
            }
            if (achievement.icon == 0x6d) {
                achievement.hasDetail = response.readBoolean();
                if (achievement.hasDetail) {
                    achievement.detail = Pet.readNew(response, ActionDispatcher2.player);
                }
            }
        }
        achievement.subtitle = response.readString();
        achievement.achievementId = response.readShort();
        achievement.slot = response.readByte();
        achievement.name = response.readString();
        achievement.points = response.readInt();
        achievement.rewardTitle = response.readString();
        achievement.description = response.readString();
        achievement.exp = response.readInt();
        achievement.knb = response.readInt();
        achievement.bonusFirst = response.readInt();
        achievement.bonusSecond = response.readInt();
        achievement.cardRequired = response.readBoolean();
        return achievement;
    }

    /**
     * With showError set, the pet's or the reward's full description goes into an error window.
     * Otherwise the info text is shown with two options. The second option's text depends on
     * cardRequired.
     */
    public final void showInfo(Screen parent, boolean showError) {
        if (parent == null) {
            return;
        }
        String content = "";
        if (this.hasDetail && this.detail != null) {
            content = this.detail.describeFull();
        } else if (this.hasReward && this.reward != null) {
            content = this.reward.getFullDescription((Player4) null, -1, false);
        }
        if (showError) {
            Screen.createErrorWindow(content);
            return;
        }
        content = this.buildInfoText();
        Vector options = new Vector();
        Vector choices = new Vector();
        options.addElement(TextTables.getText(4));
        if (this.cardRequired) {
            options.addElement(TextTables.getText(67));
        } else {
            options.addElement("Nạp thẻ ");
        }
        Screen.createTextWindow(content, MathUtil.toStringArray(options), this, ActionDispatcher.getInstance(), (byte) 51, parent);
    }

    /**
     * Sends the achievement's id with its slot as the tier. After a reply, the window's
     * PageBrowser is refreshed if one is attached.
     */
    public static void showProgress(Screen sourceScreen, Achievement achievement) {
        if (sourceScreen == null || achievement == null) {
            return;
        }
        if (sendRequest(achievement.achievementId, achievement.slot)) {
            PageBrowser pageState = sourceScreen.getWindowData();
            if (pageState == null) {
                return;
            }
            pageState.refresh();
        }
    }

    public static void cinitclone() {
        tierIds = new int[]{1, 2, 3, 4};
        tierNames = new String[]{"Trưởng thành cá nhân", "Thành tựu nhiệm vụ ", "Vinh Dự", "Chung"};
    }

    public static void clears() {
        tierIds = null;
        tierNames = null;
    }

    static {
        // Registration with Static happens before the tier tables are built.
        Static.regClass(25);
        cinitclone();
    }
}

/*
 * Holds one achievement entry, or a player's achievement summary, and fills it from server
 * replies. Each fetch sends a request through PacketFactory.sendAndWait, takes the reply from
 * PacketFactory.getCurrent and reads fields in a fixed order, so every read sequence must match
 * the reply layout exactly. The summary (title, tier, levels, counter grid) is written into an
 * owner object. List, child and fellow fetches build fresh Achievement objects in Vectors and
 * return them with a total count for paging. Title handling builds a selection menu from a cached
 * table and, once a choice is confirmed and accepted, copies the reply's title and power values
 * onto the current player.
 */
package game2;

import java.util.Vector;

public final class Achievement {
    private String name;
    private String subtitle;
    private int requirement;
    private String titleTag;
    private String description;
    private int expReward;
    private int knbReward;
    private int rewardCountA;
    private int rewardCountB;
    private Item2 reward;
    private int itemId;
    private int typeId;
    private boolean claimed;
    private String titleName;
    private int tier;
    private int minLevel;
    private int maxLevel;
    /**
     * Lookup tables indexed by category position, filled by initStatics and set to null by
     * clearStatics; getLevelId and getLevelName read them directly, so they need initStatics to
     * have run since the last clearStatics.
     */
    private static int[] levelIds;
    private static String[] levelNames;
    /**
     * Four rows of three values filled by loadInto; column 0 is what getCounter returns, and
     * columns 1 and 2 are shown as a done/needed fraction by describeProgress.
     */
    private int[][] counters;
    /**
     * Sent as the kind byte in the fetchChildren request; starts at 1 and changes only through
     * setKind.
     */
    private byte flag = 1;
    /**
     * Replaced, not appended to, on each fetchChildren or fetchFellows call, so indexes always
     * refer to the latest page.
     */
    private Vector children;
    private Vector fellows;
    public byte badge = 1;
    public short iconType;
    public boolean hasReward;
    public boolean hasImage;
    public Beast image;
    public boolean granted;
    public boolean visible;
    public String shortName;
    /**
     * Cached title table for showTitles; loadInto sets it back to null so the next showTitles
     * fetches it again.
     */
    private Object[][] titleList;
    
    /**
     * Returns -1 for any index outside the table instead of throwing; with the tables from
     * initStatics, index 2 gives 3 and index 4 gives -1.
     */
    public static int getLevelId(final int n) {
        if (n >= 0 && n < Achievement.levelIds.length) {
            return Achievement.levelIds[n];
        }
        return -1;
    }
    
    /**
     * Out-of-range indexes give the literal text "null" rather than a null reference, so the
     * result can be displayed without a check.
     */
    public static String getLevelName(final int n) {
        if (n >= 0 && n < Achievement.levelNames.length) {
            return Achievement.levelNames[n];
        }
        return "null";
    }
    
    /**
     * Maps the three codes 9207, 9208 and 9209 to 1, 2 and 3 in that order; any other code gives
     * -1.
     */
    public static int toTypeCode(final int n) {
        switch (n) {
            default: {
                return -1;
            }
            case 9207: {
                return 1;
            }
            case 9208: {
                return 2;
            }
            case 9209: {
                return 3;
            }
        }
    }
    
    public Achievement() {
        this.counters = new int[4][3];
        this.children = new Vector();
        this.fellows = new Vector();
        this.visible = true;
    }
    
    /**
     * Checks both indexes and returns -1 when either is out of range, so row 5 or column 3 yield
     * -1 rather than an exception.
     */
    private int getProgress(final int n, final int n2) {
        if (n >= 0 && n < this.counters.length) {
            if (n2 >= 0 && n2 < this.counters[n].length) {
                return this.counters[n][n2];
            }
            return -1;
        }
        return -1;
    }
    
    public final int getCounter(final int n) {
        return this.getProgress(n, 0);
    }
    
    /**
     * Appends columns 1 and 2 of row n as "done/needed"; a row holding {0, 7, 10} gives the suffix
     * "7/10", and a bad row gives "-1/-1".
     */
    public final String describeProgress(final int n) {
        final StringBuffer sb;
        (sb = new StringBuffer("Đạt: ")).append(new StringBuffer().append(this.getProgress(n, 1)).append("/").append(this.getProgress(n, 2)).toString());
        return sb.toString();
    }
    
    /**
     * Builds a multi-line text: name and description lines always, the title tag in colour only
     * when non-empty, each reward amount only when above zero, and finally the item's short text
     * when there is an item reward.
     */
    private String buildInfoText() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append(new StringBuffer().append(GameUtil.fillPlaceholder("Tên thành tựu: %U", this.name)).append("\n").toString());
        sb.append(new StringBuffer().append(GameUtil.fillPlaceholder("Miêu tả: %U", this.description)).append("\n").toString());
        if (!StringUtil.isEmpty(this.titleTag)) {
            sb.append(new StringBuffer().append(GameUtil.fillPlaceholder("Nhận danh hiệu thành tựu: %U", ColorText.colorize(this.titleTag, 65280))).append("\n").toString());
        }
        if (this.expReward > 0) {
            sb.append(new StringBuffer().append(GameUtil.fillPlaceholder("EXP: %U", new StringBuffer().append(this.expReward).append("").toString())).append("\n").toString());
        }
        if (this.knbReward > 0) {
            sb.append(new StringBuffer().append("KNB:").append(this.knbReward).append("\n").toString());
        }
        if (this.rewardCountA > 0) {
            sb.append(new StringBuffer().append(Piece.getCurrencyName(12)).append(":").append(this.rewardCountA).append("\n").toString());
        }
        if (this.rewardCountB > 0) {
            sb.append(new StringBuffer().append(Piece.getCurrencyName(13)).append(":").append(this.rewardCountB).append("\n").toString());
        }
        if (this.reward != null) {
            sb.append(this.reward.getShortText());
        }
        return sb.toString();
    }
    
    /**
     * Returns a new summary object, or null when the exchange or reply fails.
     */
    public static Achievement loadCurrent() {
        return loadInto(null);
    }
    
    /**
     * With an owner given, the summary is written into it and the same object returned; reads
     * follow the reply order of a string, an int, two shorts and then twelve shorts for the 4 by 3
     * counter grid, row by row.
     */
    public static Achievement loadInto(Achievement owner) {
        if (!PacketFactory.sendAndWait(PacketFactory.summaryRequest())) {
            return null;
        }
        Packet current;
        if ((current = PacketFactory.getCurrent()) == null) {
            return null;
        }
        if (owner == null) {
            owner = new Achievement();
        }
        owner.titleName = current.readString();
        owner.tier = current.readInt();
        owner.minLevel = current.readShort();
        owner.maxLevel = current.readShort();
        for (int i = 0; i < owner.counters.length; ++i) {
            for (int n = 0; n < owner.counters[i].length; ++n) {
                owner.counters[i][n] = current.readShort();
            }
        }
        // Drops the cached title table so a later showTitles asks the server again after a summary
        // refresh.
        owner.titleList = null;
        return owner;
    }
    
    /**
     * Requests one page of entries for owner's typeId and returns {Vector of new entries, Integer
     * total}; returns null for a null owner or a failed exchange. The request takes page, group
     * and size in that order, unlike this method's parameters.
     */
    public static Object[] fetchList(final Achievement owner, final int page, final int size, final int group) {
        if (owner == null) {
            return null;
        }
        Packet current;
        if (!PacketFactory.sendAndWait(current = PacketFactory.listRequest(owner.typeId, page, group, size))) {
            return null;
        }
        if ((current = PacketFactory.getCurrent()) == null) {
            return null;
        }
        // total counts entries across all pages for the caller's paging, while count is the number
        // of entries in this reply.
        final int total = current.readInt();
        final short count = current.readShort();
        final Vector vector = new Vector();
        for (int i = 0; i < count; ++i) {
            final Achievement achievement = new Achievement();
            achievement.itemId = current.readShort();
            achievement.name = current.readString();
            // The subtitle is read only when the preceding flag is true; otherwise it stays null
            // and getSubtitleOrDesc falls back to the description.
            if (current.readBoolean()) {
                achievement.subtitle = current.readString();
            }
            achievement.requirement = current.readInt();
            achievement.titleTag = current.readString();
            achievement.description = current.readString();
            achievement.expReward = current.readInt();
            achievement.knbReward = current.readInt();
            achievement.rewardCountA = current.readInt();
            achievement.rewardCountB = current.readInt();
            final byte e;
            // -1 means the entry carries no item reward
            if ((e = current.readByte()) != -1) {
                achievement.reward = new Item2();
                achievement.reward.name = current.readString();
                achievement.reward.iconIndex = current.readShort();
                achievement.reward.grade = current.readByte();
                // The byte read as the presence marker doubles as the item's category.
                achievement.reward.category = e;
            }
            vector.addElement(achievement);
        }
        return new Object[] { vector, new Integer(total) };
    }
    
    /**
     * Succeeds only when the exchange completes and a reply is present; the reply body is not
     * read.
     */
    public static boolean checkTitle(final int i, final int j) {
        return PacketFactory.sendAndWait(PacketFactory.confirmRequest(i, j)) && PacketFactory.getCurrent() != null;
    }
    
    /**
     * Fetches the title table once and reuses it; a failed fetch leaves it null, so the dialog
     * shows its empty-list error and the next call tries again.
     */
    public final void showTitles(final ScreenBuilder screenBuilder) {
        if (this.titleList == null) {
            this.titleList = fetchTitleTable();
        }
        showSelectDialog(screenBuilder, this.titleList);
    }
    
    /**
     * Builds parallel label and data Vectors: index 0 is a text entry with null data, index 1 is a
     * "Title" entry whose data is {-1}, and each later index holds a title row labelled by its
     * name in column 1. Choices are reported with action code 21.
     */
    public static void showSelectDialog(final ScreenBuilder screenBuilder, final Object[][] array) {
        if (array == null || array.length <= 0) {
            ScreenBuilder.createError("Mi không có danh hiệu khác để đổi!");
            return;
        }
        final Vector vector;
        (vector = new Vector()).addElement(GameStrings.getText(4));
        final Vector vector2;
        (vector2 = new Vector()).addElement(null);
        vector.addElement("Title");
        vector2.addElement(new Object[] { new Integer(-1) });
        for (int i = 0; i < array.length; ++i) {
            vector2.addElement(array[i]);
            vector.addElement(array[i][1]);
        }
        ScreenBuilder.openMenu(StringUtil.toCommands(vector), vector2, -1, ActionHandler.getInstance(), (byte)21, screenBuilder);
    }
    
    /**
     * Returns one six-column row per title: id, name, then two pairs of a power code and a value;
     * the two byte columns go through StringUtil.toUnsigned before being boxed.
     */
    public static Object[][] fetchTitleTable() {
        Packet current;
        if (!PacketFactory.sendAndWait(PacketFactory.titleListRequest())) {
            return null;
        }
        if ((current = PacketFactory.getCurrent()) == null) {
            return null;
        }
        final byte count;
        final Object[][] array = new Object[count = current.readByte()][6];
        for (int i = 0; i < count; ++i) {
            array[i][0] = new Integer(current.readShort());
            array[i][1] = current.readString();
            array[i][2] = new Integer(StringUtil.toUnsigned(current.readByte()));
            array[i][3] = new Integer(current.readShort());
            array[i][4] = new Integer(StringUtil.toUnsigned(current.readByte()));
            array[i][5] = new Integer(current.readShort());
        }
        return array;
    }
    
    /**
     * Takes a row from fetchTitleTable or the {-1} entry from showSelectDialog. Returns false
     * without changing the player when the array or current player is null, the prompt returns 20,
     * or the exchange fails; otherwise applies the reply's title and both power/value pairs.
     */
    public static boolean useTitle(final Object[] array) {
        if (array == null) {
            return false;
        }
        final Player2 instance;
        if ((instance = AccountManager.player) == null) {
            return false;
        }
        final int i = (int)array[0];
        String str = "";
        String s;
        // -1 removes the current title
        if (i == -1) {
            s = "Mi đồng ý hủy danh hiệu sao?";
        }
        else {
            final String s2 = (String)array[1];
            final int j = (int)array[2];
            final int k = (int)array[3];
            final int l = (int)array[4];
            final int n = (int)array[5];
            // A power line is added only for a positive code, so a title with codes 0 and 5 shows
            // only the second line above the question.
            if (j > 0) {
                str = new StringBuffer().append(str).append(ColorText.colorize(GameTables.describePower(j, (short)k), 65280)).append("\n").toString();
            }
            if (l > 0) {
                str = new StringBuffer().append(str).append(ColorText.colorize(GameTables.describePower(l, (short)n), 65280)).append("\n").toString();
            }
            s = new StringBuffer().append(str).append(GameUtil.fillPlaceholder("Mi đồng ý dùng danh hiệu %U nhé?", ColorText.colorize(s2, 16776960))).toString();
        }
        byte askWithType;
        // A result of 20 from the prompt cancels; any other result goes on to send the request.
        if ((askWithType = ScreenBuilder.askWithType("Dùng danh hiệu", s, 3)) == 20) {
            return false;
        }
        Packet current;
        if (!PacketFactory.sendAndWait(PacketFactory.useTitleRequest(i))) {
            return false;
        }
        if ((current = PacketFactory.getCurrent()) == null) {
            return false;
        }
        // Reply order is the title string, then four shorts: first power, first value, second
        // power, second value.
        final String j2 = current.readString();
        final short g = current.readShort();
        final short g2 = current.readShort();
        final short g3 = current.readShort();
        final short g4 = current.readShort();
        instance.setTitle(j2);
        instance.titlePower1 = g;
        instance.titleValue1 = g2;
        instance.titlePower2 = g3;
        instance.titleValue2 = g4;
        ScreenBuilder.showBattleResult();
        return true;
    }
    
    /**
     * The screen's data object must be a Paginator; commands other than 9202, 9203 and 9206 go to
     * ActionHandler. Both claim commands run only when columnIndex is 1, and on success set
     * dataType to 1 and invalidate page 3 before refreshing.
     */
    public static void handleCommand(final int command, final Achievement achievement, final ScreenBuilder screenBuilder) {
        if (screenBuilder == null || screenBuilder.getData() == null) {
            return;
        }
        final Paginator paginator = (Paginator)screenBuilder.getData();
        switch (command) {
            default: {
                ActionHandler.handleCommand(screenBuilder, command, (Piece)null);
                break;
            }
            case 9203: {
                if (achievement != null) {
                    ScreenBuilder.openDialogWithType("Thông tin thành tựu", achievement.buildInfoText(), 6, true);
                }
                break;
            }
            case 9202: {
                // Sends -1 in place of an item id; on success the list returns to its first page
                // instead of reloading the current one.
                if (paginator.columnIndex == 1 && checkTitle(-1, paginator.pageMode)) {
                    paginator.dataType = 1;
                    paginator.invalidatePage(3);
                    paginator.resetToFirstPage();
                }
                break;
            }
            case 9206: {
                if (paginator.columnIndex == 1 && achievement != null) {
                    final int pageMode = paginator.pageMode;
                    boolean checkTitle = false;
                    // An already claimed entry is rejected locally with no request; claimed is set
                    // only after the server accepts, so a failed claim can be retried.
                    if (achievement.claimed) {
                        ScreenBuilder.createError("Thành tựu này đã nhận thưởng rồi!");
                    }
                    else {
                        checkTitle = checkTitle(achievement.itemId, pageMode);
                        if (checkTitle) {
                            achievement.claimed = true;
                        }
                    }
                    if (checkTitle) {
                        paginator.dataType = 1;
                        paginator.invalidatePage(3);
                        paginator.reloadOrUpdate();
                    }
                }
                break;
            }
        }
    }
    
    public final void setItemId(final int itemId) {
        this.itemId = itemId;
    }
    
    /**
     * Once claimed, the name is followed by a short marker in parentheses.
     */
    public final String getDisplayName() {
        if (this.claimed) {
            return new StringBuffer().append(this.name).append("(").append("Đã đạt").append(")").toString();
        }
        return this.name;
    }
    
    public final String getSubtitleOrDesc() {
        return StringUtil.isEmpty(this.subtitle) ? this.description : this.subtitle;
    }
    
    public final int getRequirement() {
        return this.requirement;
    }
    
    public final int getExp() {
        return this.expReward;
    }
    
    public final int getRewardCountA() {
        return this.rewardCountA;
    }
    
    public final int getRewardCountB() {
        return this.rewardCountB;
    }
    
    public final Item2 getReward() {
        return this.reward;
    }
    
    /**
     * A null or empty title name shows a placeholder prompt in its place.
     */
    public final String getTitleName() {
        return StringUtil.isEmpty(this.titleName) ? "<Chọn danh hiệu>" : this.titleName;
    }
    
    public final void setTitleName(final String titleName) {
        this.titleName = titleName;
    }
    
    public final int getTier() {
        return this.tier;
    }
    
    public final String getLevelText() {
        // -1 stands for a place outside the top 200
        return (this.minLevel == -1) ? "Ngoài 200" : new StringBuffer().append(this.minLevel).append("").toString();
    }
    
    public final int getMaxLevel() {
        return this.maxLevel;
    }
    
    public final int getTypeId() {
        return this.typeId;
    }
    
    public final void setTypeId(final int typeId) {
        this.typeId = typeId;
    }
    
    public final boolean isClaimed() {
        return this.claimed;
    }
    
    /**
     * Sets the byte that fetchChildren sends as the kind field.
     */
    public final void setKind(final byte flag) {
        this.flag = flag;
    }
    
    /**
     * Sets the byte that fetchChildren sends as the badge field.
     */
    public final void setBadge(final byte badge) {
        this.badge = badge;
    }
    
    /**
     * Requests a page of child entries for owner's itemId, kind and badge. A negative total marks
     * a server error: its message is shown as a popup and null returned. On success returns
     * {owner.children, Integer total}.
     */
    public static Object[] fetchChildren(final Achievement owner, final int page, final int size) {
        if (owner == null) {
            return null;
        }
        final int itemId = owner.itemId;
        final byte kind = owner.flag;
        final byte badge = owner.badge;
        // Request field order: int item id, kind byte, badge byte, int page size, short page
        // number.
        final Packet packet = new Packet(11050);
        final Packet packet2 = packet;
        final int n = itemId;
        packet.writeInt(n);
        packet.writeByte((byte)kind);
        packet.writeByte((byte)badge);
        packet.writeInt(size);
        packet.writeShort((short)page);
        Packet current;
        if (!PacketFactory.sendAndWait(packet2)) {
            return null;
        }
        if ((current = PacketFactory.getCurrent()) == null) {
            return null;
        }
        final int total;
        if ((total = current.readInt()) < 0) {
            MessageBoard.addPopup(current.readString());
            return null;
        }
        final short count = current.readShort();
        owner.children = new Vector();
        // Child entries carry only name, requirement and subtitle; all other fields keep their
        // defaults.
        for (int i = 0; i < count; ++i) {
            final Achievement child = new Achievement();
            child.name = current.readString();
            child.requirement = current.readInt();
            child.subtitle = current.readString();
            owner.children.addElement(child);
        }
        return new Object[] { owner.children, new Integer(total) };
    }
    
    /**
     * Returns null for an empty list or an index that StringUtil.isOutOfRange rejects, so callers
     * must handle null.
     */
    public final Achievement getChild(final int n) {
        if (this.children == null || this.children.isEmpty() || StringUtil.isOutOfRange(n, this.children)) {
            return null;
        }
        return (Achievement)this.children.elementAt(n);
    }
    
    /**
     * The request carries only page size and page number; owner just receives the results. A
     * negative total is shown in an error dialog and null returned.
     */
    public static Object[] fetchFellows(final Achievement owner, final int page, final int size) {
        if (owner == null) {
            return null;
        }
        final Packet packet;
        (packet = new Packet(11083)).writeInt(size);
        packet.writeShort((short)page);
        Packet current;
        if (!PacketFactory.sendAndWait(packet)) {
            return null;
        }
        if ((current = PacketFactory.getCurrent()) == null) {
            return null;
        }
        final int total;
        if ((total = current.readInt()) < 0) {
            ScreenBuilder.createError(current.readString());
            return null;
        }
        final short count = current.readShort();
        owner.fellows = new Vector();
        for (int i = 0; i < count; ++i) {
            final Achievement fellow;
            if ((fellow = readEntry(current)) != null) {
                owner.fellows.addElement(fellow);
            }
        }
        return new Object[] { owner.fellows, new Integer(total) };
    }
    
    /**
     * Reads one entry: an optional reward block, then short name, item id, type byte, name,
     * requirement, title tag, description, the four reward amounts and a granted flag.
     */
    private static Achievement readEntry(final Packet packet) {
        if (packet == null) {
            return null;
        }
        final Achievement achievement;
        (achievement = new Achievement()).hasReward = packet.readBoolean();
        if (achievement.hasReward) {
            achievement.iconType = packet.readShort();
            // Any exception while decoding the item is caught and ignored, and reading continues
            // with the fields that follow.
            try {
                achievement.reward = new Item2();
                Item2.decodeDetail(achievement.reward, packet);
                achievement.reward.category = packet.readShort();
                final Item2 reward = achievement.reward;
                final Item2 reward2 = achievement.reward;
                reward.durability = reward2.baseStat;
            }
            catch (Exception ex) {}
            // Icon type 109 is followed by an image flag and, when set, a Beast record built for
            // the current player; other icon types have no image block.
            if (achievement.iconType == 109) {
                achievement.hasImage = packet.readBoolean();
                if (achievement.hasImage) {
                    achievement.image = Beast.create(packet, AccountManager.player);
                }
            }
        }
        achievement.shortName = packet.readString();
        achievement.itemId = packet.readShort();
        achievement.typeId = packet.readByte();
        achievement.name = packet.readString();
        achievement.requirement = packet.readInt();
        achievement.titleTag = packet.readString();
        achievement.description = packet.readString();
        achievement.expReward = packet.readInt();
        achievement.knbReward = packet.readInt();
        achievement.rewardCountA = packet.readInt();
        achievement.rewardCountB = packet.readInt();
        achievement.granted = packet.readBoolean();
        return achievement;
    }
    
    public final Achievement getFellow(final int n) {
        if (this.fellows == null || this.fellows.isEmpty() || StringUtil.isOutOfRange(n, this.fellows)) {
            return null;
        }
        return (Achievement)this.fellows.elementAt(n);
    }
    
    /**
     * With b true, shows only the detail text in an error dialog, taking the image details over
     * the reward text when both exist. Otherwise opens an info menu whose second command depends
     * on granted, reported with action code 51 and this entry as data.
     */
    public final void show(final ScreenBuilder screenBuilder, final boolean b) {
        if (screenBuilder == null) {
            return;
        }
        String text = "";
        if (this.hasImage && this.image != null) {
            text = this.image.getDetails();
        }
        else if (this.hasReward && this.reward != null) {
            text = this.reward.getFullText((Player2)null, -1, false);
        }
        if (b) {
            ScreenBuilder.createError(text);
        }
        else {
            final String buildInfoText = this.buildInfoText();
            final Vector vector = new Vector();
            new Vector();
            vector.addElement(GameStrings.getText(4));
            if (this.granted) {
                vector.addElement(GameStrings.getText(67));
            }
            else {
                vector.addElement("Nạp thẻ ");
            }
            ScreenBuilder.openInfoMenu(buildInfoText, StringUtil.toCommands(vector), this, ActionHandler.getInstance(), (byte)51, screenBuilder);
        }
    }
    
    /**
     * Claims by itemId and typeId and reloads the screen's paginator on success; nothing happens
     * on null input, a failed claim or a missing paginator.
     */
    public static void claim(final ScreenBuilder screenBuilder, final Achievement achievement) {
        if (screenBuilder == null || achievement == null) {
            return;
        }
        if (checkTitle(achievement.itemId, achievement.typeId)) {
            final Paginator viewData;
            if ((viewData = screenBuilder.getViewData()) == null) {
                return;
            }
            viewData.reload();
        }
    }
    
    /**
     * Index i of levelIds pairs with the name at index i of levelNames.
     */
    public static void initStatics() {
        Achievement.levelIds = new int[] { 1, 2, 3, 4 };
        Achievement.levelNames = new String[] { "Trưởng thành cá nhân", "Thành tựu nhiệm vụ ", "Vinh Dự", "Chung" };
    }
    
    public static void clearStatics() {
        Achievement.levelIds = null;
        Achievement.levelNames = null;
    }
    
    static {
        // Registers the class under 25 and fills the tables when the class loads, so the lookups
        // work without an explicit initStatics call unless clearStatics has run.
        Static.regClass(25);
        initStatics();
    }
}

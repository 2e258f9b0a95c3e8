/*
 * Pages a list for one MenuScreen and pushes each page to it. loadPage fills pageItems in one of
 * two ways: with flag 2 clear it calls a fetcher chosen by the screen's index, which returns an
 * array of the page's Vector and an Integer total; with flag 2 set it slices sourceItems locally.
 * It then derives totalPages, clamps currentPage, may restore a cached StateBackup, and calls
 * dispatchCommand, which runs the screen's refresh and writes the page/total label. Several
 * context fields are passed to those fetchers, so callers set the one a screen uses before
 * loading.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PageNavigator {
    /**
     * Bit set read and written only through MathUtil; this class tests values 1, 2, 4 and 8.
     */
    int flags;
    private MenuScreen menuScreen;
    /**
     * Shared payload whose type depends on the screen: a Vector for removePhotoItem, an Object[]
     * for market parsing, a String for user search; screens 121 and 201 get pageItems stored here.
     */
    public Object data;
    private Unit unitData;
    private Player2 loader;
    private Pet pet;
    private Character character;
    private Quest2 quest;
    private Quest3 questStore;
    private Nation nationInfo;
    private Battle2 battle2;
    private Roster roster;
    private PlayerInfo2 playerInfo2;
    private MailMessage mailMessage;
    private Card bufferCard;
    private Card historyCard;
    private MarketItem marketItem;
    private Skill skillData;
    private TeamBattle teamBattle;
    private Achievement achievement;
    private TeamDungeon teamDungeon;
    private ArenaBattle arenaBattle;
    private Photo photoHolder;
    private GreetingCard greetingCard;
    private Ranking rankingData;
    private Battle3 battle3;
    private PaymentItem paymentItem;
    private ChatMessage chatMessage;
    private RankingTable rankingTable;
    private TaskInfo taskInfo;
    private LoginReward loginReward;
    private NpcHelp npcHelp;
    private PlayerInfo playerInfo;
    private Announcement announcement;
    private Task task;
    private Effect2 effect;
    private ItemTable itemTable;
    private Flags flagTable;
    private TreeNode treeNode;
    private EntryList entryList;
    private RefineData refineData;
    /**
     * Passed as an extra argument to several fetchers (mail, history, skills, search, units,
     * roster, achievements, entries).
     */
    public int pageSize;
    /**
     * Selects the market branch in loadPage (62 or 114) and is cast to a byte for user search.
     */
    public int pageNumber;
    public int pageCount;
    public Vector items;
    private Vector sourceItems;
    private Vector pageItems;
    /**
     * Zero-based; fetchers receive currentPage + 1.
     */
    private int currentPage;
    private int itemsPerPage;
    private int totalPages;
    private int totalCount;
    /**
     * Maps Integer keys to StateBackup entries; created on first addCachedPage.
     */
    private Hashtable cache;
    /**
     * Last entry found by showCachedPage; loadPage restores it when flag 8 is set.
     */
    private StateBackup activeBackup;

    public final void setFlag(boolean z, int i) {
        this.flags = MathUtil.setBit(z, i, this.flags);
    }

    public final boolean hasFlag(int i) {
        return MathUtil.hasBit(i, this.flags);
    }

    /**
     * Registers itself with the screen; with a null screen loadPage returns false and
     * dispatchCommand does nothing.
     */
    public PageNavigator(MenuScreen menuscreen) {
        this.menuScreen = menuscreen;
        if (this.menuScreen != null) {
            this.menuScreen.setNavigator(this);
        }
    }

    public static PageNavigator create(MenuScreen menuscreen) {
        return new PageNavigator(menuscreen);
    }

    /**
     * No-op unless data is a Vector; only the first element whose photoId matches is removed, and
     * the loop returns right after so the removal cannot disturb the iteration.
     */
    public final void removePhotoItem(Photo photo) {
        if (photo == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (!(data instanceof Vector)) {
            return;
        }
        Vector vector = (Vector) data;
        for (int i = 0; i < vector.size(); i++) {
            Photo photo1;
            Object obj = vector.elementAt(i);
            if (obj == null) {
                continue;
            }
            if (obj instanceof Photo && (photo1 = (Photo) obj).photoId == photo.photoId) {
                vector.removeElement(photo1);
                return;
            }
        }

    }

    /**
     * A later call with the same key replaces the stored entry.
     */
    public final void addCachedPage(int key, int value, int extra, Vector vector) {
        StateBackup stateBackup = new StateBackup(this, value, 0, null);
        if (cache == null) {
            cache = new Hashtable();
        }
        cache.put(new Integer(key), stateBackup);
    }

    /**
     * A missing key shows a help window naming the key and returns false. Otherwise the entry is
     * saved and made active, then the page is either redisplayed through reloadOrStart (flag
     * false) or fetched again (flag true).
     */
    public final boolean showCachedPage(int i, boolean flag) {
        activeBackup = (StateBackup) cache.get(new Integer(i));
        if (activeBackup == null) {
            MenuScreen.createHelpWindow(GameUtils.fillPlaceholder(" Trang bộ nhớ cache lỗi,key=%U chưa khởi tạo!", new StringBuffer().append(
                    i).append("").toString()));
            return false;
        }
        activeBackup.save();
        if (!flag) {
            reloadOrStart();
        } else {
            loadPage();
        }
        return true;
    }

    public final void resetCachedPage(int i) {
        if (cache == null) {
            return;
        }
        StateBackup stateBackup;
        if ((stateBackup = (StateBackup) cache.get(new Integer(3))) == null) {
            return;
        }
        stateBackup.decrementFlags();
        return;
    }

    /**
     * Changes only the local source; the visible page is rebuilt on the next loadPage.
     */
    public final void removeItem(Object obj) {
        if (obj == null) {
            return;
        }
        if (sourceItems == null || sourceItems.isEmpty()) {
            return;
        }
        sourceItems.removeElement(obj);
        return;
    }

    // Builds the current page from the local item source; steps back a page when it comes out empty.
    private boolean rebuildPageItems() {
        // Returns true whenever a source exists, even an empty one, so loadPage treats local mode
        // as a success and redisplays.
        if (sourceItems == null) {
            return false;
        }
        totalCount = sourceItems.size();
        pageItems = new Vector();
        int start = currentPage * itemsPerPage;
        // Indexes that MathUtil.isOutOfRange rejects for sourceItems are skipped, so the last page
        // can be short: 25 items at 10 per page give 20..24 on page 2.
        for (int index = start; index < start + itemsPerPage; index++) {
            if (MathUtil.isOutOfRange(index, sourceItems))
                continue;
            pageItems.addElement(sourceItems.elementAt(index));
        }

        // The recursion moves back one page at a time and stops at page 0 or the first page with
        // items, so its depth is at most the starting currentPage.
        if (pageItems.isEmpty() && totalCount > 0 && currentPage > 0) {
            currentPage--;
            rebuildPageItems();
        }
        return true;
    }

    /**
     * Only the first call fetches; later calls redisplay the current pageItems without a new
     * request.
     */
    public final void reloadOrStart() {
        if (!hasFlag(1)) {
            setFlag(true, 1);
            loadPage();
            return;
        } else {
            dispatchCommand();
            return;
        }
    }

    /**
     * Fetches only when flag 4 is set; otherwise redisplays what is already loaded.
     */
    public final void reloadCurrent() {
        if (hasFlag(4)) {
            loadPage();
            return;
        } else {
            dispatchCommand();
            return;
        }
    }

    public final void resetToFirstPage() {
        currentPage = 0;
        loadPage();
    }

    /**
     * Maps 2 to 902 (previous) and 3 to 903 (next); any other value becomes -1, which moveToPage
     * ignores and reports as false.
     */
    public final boolean navigateTo(int i) {
        int commandId = -1;
        if (i == 2) {
            commandId = 902;
        } else if (i == 3) {
            commandId = 903;
        }
        return moveToPage(commandId);
    }

    /**
     * Returns true for 902 and 903 even at a boundary, where a help window replaces the load;
     * bounds come from totalPages of the last load.
     */
    public final boolean moveToPage(int i) {
        boolean flag = false;
        if (i == 902) {
            if (currentPage > 0) {
                currentPage--;
                loadPage();
            } else {
                MenuScreen.createHelpWindow("Đã là trang đầu!");
            }
            flag = true;
        } else if (i == 903) {
            if (currentPage < totalPages - 1) {
                currentPage++;
                loadPage();
            } else {
                MenuScreen.createHelpWindow("Đã là trang cuối! ");
            }
            flag = true;
        }
        return flag;
    }

    public final boolean loadPage() {
        if (menuScreen == null) {
            return false;
        }
        Object result[] = null;
        boolean flag = false;
        // Flag 2 clear means remote mode: the page comes from the fetcher for the screen's index.
        if (!hasFlag(2)) {
            int screenId = menuScreen.getIndex();
            byte screenType = menuScreen.getType();
            int page = currentPage + 1;
            if (screenId == 44) {
                result = MailMessage.fetchInbox(pageSize, itemsPerPage, page);
            } else if (screenId == 61) {
                // itemsPerPage travels as a byte and the page as a short, so both must fit those
                // ranges. The reply holds a short total, then, only when total > 0, a byte count
                // and that many creatures; it becomes the same two-element array the other
                // fetchers return.
                int perPage = itemsPerPage;
                short pageIndex = (short) page;
                Packet packet = PacketBuilder.createStatusQuery(AccountManager.statusTarget, (byte) perPage, pageIndex);
                Object statusResult[];
                // A failed send or a missing reply gives null, so loadPage returns false without
                // touching the current page.
                if (!PacketBuilder.sendAndWait(packet)) {
                    statusResult = null;
                } else {
                    Packet response = PacketBuilder.getCurrentRequest();
                    if (response == null) {
                        statusResult = null;
                    } else {
                        Vector vector = new Vector();
                        short total = response.readShort();
                        if (total > 0) {
                            byte count = response.readByte();
                            for (int n = 0; n < count; n++) {
                                Creature creature = Creature.fromPacket(response, true);
                                vector.addElement(creature);
                            }

                        }
                        statusResult = new Object[]{vector, new Integer(total)};
                    }
                }
                result = statusResult;
            } else if (screenId == 60) {
                result = Character.fetchListByTab(menuScreen, itemsPerPage, page);
            } else if ((screenId == 68 || screenId == 151) && pageNumber == 62) {
                result = MarketItem.parseRequest((Object[]) data, itemsPerPage, page);
            } else if (screenId == 207 && pageNumber != 114) {
                result = MarketItem.parseRequest((Object[]) data, itemsPerPage, page);
            } else if ((screenId == 68 || screenId == 151 || screenId == 207) && pageNumber == 114) {
                result = MarketItem.listHistory(pageSize, historyCard, itemsPerPage, page);
            } else if (screenId == 82) {
                result = Character.fetchSkillList(this, pageSize, itemsPerPage, page);
            } else if (screenId == 79) {
                // Screen types other than 0, 1 and 3 leave result null.
                if (screenType == 0) {
                    result = Nation.loadPanelPage(nationInfo, itemsPerPage, page);
                } else if (screenType == 1) {
                    result = Nation.loadPanelPageType1(nationInfo, itemsPerPage, page);
                } else if (screenType == 3) {
                    result = Nation.loadPanelPageType3(nationInfo, itemsPerPage, page);
                }
            } else if (screenId == 74) {
                result = Nation.loadTotalsPage(nationInfo, itemsPerPage, page);
            } else if (screenId == 89) {
                result = TeamBattle.fetchTeams(itemsPerPage, page);
            } else if (screenId == 112) {
                result = Cutscene.loadPage(itemsPerPage, page);
            } else if (screenId == 92) {
                result = Achievement.loadList(achievement, pageSize, itemsPerPage, page);
            } else if (screenId == 206) {
                result = Achievement.loadSubs(achievement, itemsPerPage, page);
            } else if (screenId == 83) {
                result = Photo.loadComments(unitData, itemsPerPage, page);
            } else if (screenId == 84) {
                result = Photo.searchUsers(pageSize, (String) data, itemsPerPage, page, (byte) pageNumber);
            } else if (screenId == 98) {
                result = Nation.loadPagedEntries(itemsPerPage, page, pageSize, nationInfo);
            } else if (screenId == 131) {
                result = Battle2.fetchUnits(battle2, pageSize, itemsPerPage, page);
            } else if (screenId == 136) {
                result = Nation.loadFilterPage(nationInfo, itemsPerPage, page);
            } else if (screenId == 141) {
                result = Nation.loadAlliancePage(menuScreen, nationInfo, itemsPerPage, page);
            } else if (screenId == 140) {
                result = Nation.loadRosterPage(menuScreen, nationInfo, itemsPerPage, page);
            } else if (screenId == 202) {
                result = RankingTable.fetchRewards(rankingTable, itemsPerPage, page);
            } else if (screenId == 204) {
                result = Character.fetchSortedList(character, itemsPerPage, page);
            } else if (screenId == 208) {
                result = Character.fetchTypeList(character, itemsPerPage, page);
            } else if (screenId == 209) {
                result = Ranking.loadPage(menuScreen, rankingData, itemsPerPage, page);
            } else if (screenId == 205) {
                result = ArenaBattle.requestRoster(menuScreen, arenaBattle, pageSize, itemsPerPage, page);
            } else if (screenId == 115) {
                result = Achievement.loadChildren(achievement, itemsPerPage, page);
            } else if (screenId == 123) {
                result = ItemTable.loadItems(itemTable, itemsPerPage, page);
            } else if (screenId == 124) {
                result = Flags.loadPage(flagTable, itemsPerPage, page);
            } else if (screenId == 125) {
                result = TreeNode.loadChildren(treeNode, itemsPerPage, page);
            } else if (screenId == 126) {
                result = EntryList.requestEntries(entryList, itemsPerPage, page);
            }
            // Any screen index without a branch above ends here too, leaving pageItems, totals and
            // the display as they were.
            if (result == null) {
                return false;
            }
            pageItems = new Vector();
            totalCount = 0;
            // Only a two-element result counts as loaded; any other length leaves an empty page
            // with a total of 0 and skips the redisplay.
            if (result != null && result.length == 2) {
                pageItems = (Vector) result[0];
                totalCount = ((Integer) result[1]).intValue();
                flag = true;
            }
        } else {
            flag = rebuildPageItems();
        }
        // Ceiling division with a floor of one page: 25 items at 10 per page give 2 plus 1 = 3
        // pages, and 0 items still give 1. The itemsPerPage check keeps a zero size from dividing
        // and leaves totalPages unchanged.
        if (itemsPerPage > 0) {
            totalPages = totalCount / itemsPerPage;
            if (totalCount % itemsPerPage > 0) {
                totalPages++;
            }
            if (totalPages < 1) {
                totalPages = 1;
            }
            // Pulls the page index back into range, e.g. page 4 of 3 pages becomes 2.
            if (currentPage > totalPages - 1) {
                currentPage = totalPages - 1;
            }
        }
        // Runs after the totals are recomputed, so the restored state sees the new counts.
        if (hasFlag(8) && activeBackup != null) {
            activeBackup.restore();
        }
        if (flag) {
            dispatchCommand();
        }
        // True only when the current page holds at least one item.
        return pageItems != null && !pageItems.isEmpty();
    }

    /**
     * Screens 41, 42, 73, 121, 153 and 201 have no remote branch in loadPage, so they reach here
     * only through local mode or a redisplay. Indexes with no case still get their labels updated.
     */
    private void dispatchCommand() {
        if (menuScreen == null) {
            return;
        }
        int screenId = menuScreen.getIndex();
        try {
            switch (screenId) {
                case 44:
                    MenuScreen.showInbox(menuScreen, pageItems);
                    break;

                case 140: 
                    MenuScreen.refreshRoster(menuScreen, nationInfo, false);
                    break;
            

                case 141: 
                    MenuScreen.updateAllianceView(menuScreen, nationInfo, false);
                    break;
            

                case 42:
                    MenuScreen.validateWith(menuScreen, pageItems);
                    break;

                case 41:
                    MenuScreen.updateEntries(menuScreen, pageItems);
                    break;

                case 83:
                    MenuScreen.populateComments(menuScreen, pageItems, false);
                    break;

                case 60:
                    MenuScreen.showCharacterTab(menuScreen, pageItems);
                    break;

                case 153: 
                    MenuScreen.refreshEventList(menuScreen, pageItems);
                    break;
            

                case 73:
                    MenuScreen.updateMembers2(menuScreen, pageItems);
                    break;

                case 112: 
                    MenuScreen.updateMembers(menuScreen, pageItems);
                    break;
            

                case 121: 
                    // Screens 121 and 201 read the page through data, so it is stored there before
                    // their refresh.
                    data = pageItems;
                    MenuScreen.fillSelectionList(menuScreen);
                    break;
            

                case 61:
                    MenuScreen.canProceedWith(menuScreen, pageItems);
                    break;

                case 82:
                    MenuScreen.showEntries(menuScreen, pageItems);
                    break;

                case 79:
                    MenuScreen.applyPanelState(menuScreen, nationInfo, false);
                    break;

                case 74:
                    MenuScreen.bindTotals(menuScreen, nationInfo, true);
                    break;

                case 131: 
                    MenuScreen.updateBattle(menuScreen, false);
                    break;
            

                case 89:
                    MenuScreen.updateTeamRows(menuScreen, pageItems);
                    break;

                case 136: 
                    MenuScreen.updateFilterPanel(menuScreen, nationInfo);
                    break;
            

                case 98:
                    MenuScreen.showPagedEntries(menuScreen, pageItems);
                    break;

                case 92:
                    MenuScreen.refreshRankEntries(menuScreen, pageItems, false);
                    break;

                case 206: 
                    MenuScreen.refreshAchievements2(menuScreen);
                    break;
            

                case 84:
                    MenuScreen.updateRanking(menuScreen, pageItems);
                    break;

                // Both market screens validate the page and then reapply styling from
                // AccountManager.player.
                case 68:
                case 207: 
                    MenuScreen.validateWith(menuScreen, pageItems);
                    MenuScreen.applyStyleState(menuScreen, AccountManager.player, true);
                    break;
            

                case 151: 
                    MenuScreen.refreshRewardList(menuScreen, pageItems);
                    break;
            

                case 204: 
                    MenuScreen.updateCharInfo(menuScreen, false);
                    break;
            

                case 208: 
                    MenuScreen.updateTypeList(menuScreen, false);
                    break;
            

                case 209: 
                    MenuScreen.updateRankingPanel(menuScreen, false);
            

                case 205: 
                    MenuScreen.updateCompareList(menuScreen, false);
                    break;
            

                case 115: 
                    MenuScreen.refreshAchievements(menuScreen);
                    break;
            

                case 201: 
                    data = pageItems;
                    MenuScreen.refreshButtons(menuScreen, false);
                    break;
            

                case 202: 
                    MenuScreen.updateEquipPanel(menuScreen);
                    break;
            

                case 123: 
                    MenuScreen.fillSimpleList(menuScreen);
                    break;
            

                case 125: 
                    MenuScreen.fillSkillList(menuScreen);
                    break;
            

                case 124: 
                    MenuScreen.fillHeroList(menuScreen);
                    break;
            

                case 126: 
                    MenuScreen.fillThreadList(menuScreen);
                    break;
            
            }
            // Components 904 and 964 both get the label, e.g. currentPage 0 of 3 pages shows 1/3.
            Widget widget = null;
            widget = menuScreen.getComponentById(904);
            if (widget != null) {
                ((LabelWidget) widget).setText(pageLabel());
            }
            widget = menuScreen.getComponentById(964);
            if (widget != null) {
                ((LabelWidget) widget).setText(pageLabel());
            }
            // Any exception in a refresh is swallowed, so the screen may show a partial update.
            Canvas2.refresh(menuScreen.getBody());
        } catch (Exception _ex) {
        }
    }

    private String pageLabel() {
        return new StringBuffer().append(currentPage + 1).append("/").append(totalPages).toString();
    }

    /**
     * One-based position across all pages: index 3 on page 2 at 10 per page gives 2 * 10 + 3 + 1 =
     * 24.
     */
    public final int absoluteIndex(int i) {
        return currentPage * itemsPerPage + i + 1;
    }

    public final Vector getPageItems() {
        return pageItems;
    }

    /**
     * A null argument becomes an empty Vector, so local mode always has a source.
     */
    public final void setItemSource(Vector vector) {
        sourceItems = vector;
        if (sourceItems == null) {
            sourceItems = new Vector();
        }
    }

    /**
     * Returns the live Vector; removeItem and callers change it directly.
     */
    public final Vector getItemSource() {
        return sourceItems;
    }

    /**
     * Used both to slice local pages and as the per-page size sent to fetchers; 0 skips the
     * page-count update in loadPage.
     */
    public final void setItemsPerPage(int i) {
        itemsPerPage = i;
    }

    public final int getItemsPerPage() {
        return itemsPerPage;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * Overwritten by the next loadPage.
     */
    public final void setTotalCount(int i) {
        totalCount = i;
    }

    public final Player2 getLoader() {
        return loader;
    }

    public final void setLoader(Player2 player2) {
        loader = player2;
    }

    public final Skill getSink() {
        return skillData;
    }

    public final void setSink(Skill skill) {
        skillData = skill;
    }

    public final Quest2 getListener() {
        return quest;
    }

    public final void setListener(Quest2 quest2) {
        quest = quest2;
    }

    public final Quest3 getStore() {
        return questStore;
    }

    public final void setStore(Quest3 quest3) {
        questStore = quest3;
    }

    public final Nation getMapper() {
        return nationInfo;
    }

    /**
     * Read by screens 74, 79, 98, 136, 140 and 141 when loading and refreshing.
     */
    public final void setMapper(Nation nation) {
        nationInfo = nation;
    }

    public final Card getBuffer() {
        return bufferCard;
    }

    public final void setBuffer(Card card) {
        bufferCard = card;
    }

    /**
     * Card passed to MarketItem.listHistory for history pages (pageNumber 114).
     */
    public final void setWriter(Card card) {
        historyCard = card;
    }

    public final Unit getRecordSource() {
        return unitData;
    }

    /**
     * Unit passed to Photo.loadComments for screen 83.
     */
    public final void setRecordSource(Unit unit) {
        unitData = unit;
    }

    public final Character getCodec() {
        return character;
    }

    /**
     * Used by the fetchers of screens 204 and 208.
     */
    public final void setCodec(Character petCodec) {
        character = petCodec;
    }

    public final Photo getPhotoHolder() {
        return photoHolder;
    }

    public final void setPhotoHolder(Photo photo) {
        photoHolder = photo;
    }

    public final GreetingCard getEncoder() {
        return greetingCard;
    }

    public final void setEncoder(GreetingCard greetingcard) {
        greetingCard = greetingcard;
    }

    public final Ranking getFilter() {
        return rankingData;
    }

    /**
     * Passed to Ranking.loadPage for screen 209.
     */
    public final void setFilter(Ranking ranking) {
        rankingData = ranking;
    }

    public final ArenaBattle getSorter() {
        return arenaBattle;
    }

    /**
     * Passed to ArenaBattle.requestRoster for screen 205.
     */
    public final void setSorter(ArenaBattle arenaroomlist) {
        arenaBattle = arenaroomlist;
    }

    public final TeamDungeon getScanner() {
        return teamDungeon;
    }

    public final void setScanner(TeamDungeon dungeonlist) {
        teamDungeon = dungeonlist;
    }

    public final MailMessage getFormatter() {
        return mailMessage;
    }

    public final void setFormatter(MailMessage mailform) {
        mailMessage = mailform;
    }

    public final MarketItem getReader() {
        return marketItem;
    }

    public final void setReader(MarketItem marketform) {
        marketItem = marketform;
    }

    public final TeamBattle getDecoder() {
        return teamBattle;
    }

    public final void setDecoder(TeamBattle decoder) {
        teamBattle = decoder;
    }

    public final Achievement getIndex() {
        return achievement;
    }

    /**
     * Returns this so the call can be chained after create; screens 92, 115 and 206 load from this
     * value.
     */
    public final PageNavigator setIndex(Achievement achievementcategory) {
        achievement = achievementcategory;
        return this;
    }

    public final PlayerInfo2 getFilterState() {
        return playerInfo2;
    }

    public final void setFilterState(PlayerInfo2 playerinfo) {
        playerInfo2 = playerinfo;
    }

    public final PaymentItem getTimer() {
        return paymentItem;
    }

    public final void setTimer(PaymentItem paytab) {
        paymentItem = paytab;
    }

    public final ChatMessage getTracker() {
        return chatMessage;
    }

    public final void setTracker(ChatMessage chatmessage) {
        chatMessage = chatmessage;
    }

    public final Pet getPaginator() {
        return pet;
    }

    public final void setPaginator(Pet petinfo) {
        pet = petinfo;
    }

    public final Battle2 getSelectorOutput() {
        return battle2;
    }

    /**
     * Passed to Battle2.fetchUnits for screen 131.
     */
    public final void setSelectorOutput(Battle2 battle) {
        battle2 = battle;
    }

    public final Roster getMerger() {
        return roster;
    }

    public final void setMerger(Roster partyinfo) {
        roster = partyinfo;
    }

    public final RankingTable getSplitter() {
        return rankingTable;
    }

    /**
     * Passed to RankingTable.fetchRewards for screen 202.
     */
    public final void setSplitter(RankingTable ranktab) {
        rankingTable = ranktab;
    }

    public final TaskInfo getReducer() {
        return taskInfo;
    }

    public final void setReducer(TaskInfo achievementinfo) {
        taskInfo = achievementinfo;
    }

    public final LoginReward getMapperState() {
        return loginReward;
    }

    public final void setMapperState(LoginReward logindata) {
        loginReward = logindata;
    }

    public final NpcHelp getTagger() {
        return npcHelp;
    }

    public final void setTagger(NpcHelp npcinfo) {
        npcHelp = npcinfo;
    }

    public final PlayerInfo getParser() {
        return playerInfo;
    }

    public final void setParser(PlayerInfo player) {
        playerInfo = player;
    }

    public final Announcement getConverter() {
        return announcement;
    }

    public final void setConverter(Announcement notice) {
        announcement = notice;
    }

    public final Task getRewriter() {
        return task;
    }

    public final void setRewriter(Task achprefdata) {
        task = achprefdata;
    }

    public final Battle3 getObserver() {
        return battle3;
    }

    public final void setObserver(Battle3 battlecallback) {
        battle3 = battlecallback;
    }

    public final Effect2 getIterator() {
        return effect;
    }

    public final void setIterator(Effect2 bufflistdata) {
        effect = bufflistdata;
    }

    public final ItemTable getTaggerState() {
        return itemTable;
    }

    /**
     * Passed to ItemTable.loadItems for screen 123.
     */
    public final void setTaggerState(ItemTable itembaglist) {
        itemTable = itembaglist;
    }

    public final Flags getRenderer() {
        return flagTable;
    }

    /**
     * Passed to Flags.loadPage for screen 124.
     */
    public final void setRenderer(Flags herolist) {
        flagTable = herolist;
    }

    public final TreeNode getResolver() {
        return treeNode;
    }

    /**
     * Passed to TreeNode.loadChildren for screen 125.
     */
    public final void setResolver(TreeNode skilllist) {
        treeNode = skilllist;
    }

    public final EntryList getEntryList() {
        return entryList;
    }

    /**
     * Pairs with getEntryList; passed to EntryList.requestEntries for screen 126.
     */
    public final void setBinder(EntryList entrylist) {
        entryList = entrylist;
    }

    public final RefineData getValidator() {
        return refineData;
    }

    public final void setValidator(RefineData refinecallback) {
        refineData = refinecallback;
    }
}

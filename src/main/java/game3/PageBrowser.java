/*
 * Pages a list for an owning Screen, taking one page at a time either from per-screen fetchers or
 * from a locally held vector. refresh() does the work: unless FLAG_NO_REQUEST is set, it asks the
 * fetcher matching the owner's screen type for page pageIndex+1 and gets a {Vector page, Integer
 * total} pair back. With the flag set, it slices pendingItems instead. It then derives pageCount,
 * clamps pageIndex, and notifyPageChanged pushes the page into the screen-specific Screen method
 * and writes an "n/m" label. Cache entries keep StateBackup snapshots under int keys so a browse
 * can be re-entered. The static accessors let other classes in the package read and write the
 * private paging fields.
 */
package game3;

import java.util.Hashtable;
import java.util.Vector;

public final class PageBrowser
{
	/**
	 * Holds the FLAG_ bits declared below; each constant is passed as it stands to MathUtil
	 * through setFlag and hasFlag.
	 */
	int flags;
	private Screen owner;
	/**
	 * Context whose type depends on the screen: an Object[] for the shop screens, the search
	 * String for screen type 84, a Vector of Photo for setSelectedPhoto, and it is overwritten
	 * with the current page for screen types 121 and 201.
	 */
	public Object data;

	// 分页逻辑临时数据的获取器
	private MapObject cacheSource;
	/**
	 * These typed fields are context handed to the fetcher or refresher for one screen type. The
	 * getter and setter names do not follow the field names (setNation fills cacheStore, getOwner
	 * returns itemLoader), so look fields up by their type.
	 */
	private Player4 dataSource;
	private Pet pet;
	private Player2 itemLoader;
	private Quest2 holder;
	private Mission listener;
	private Nation cacheStore;
	private Battle2 loader;
	private MemberGroup binder;
	private PlayerProfile cursor;
	private MailMessage renderer;
	private Item3 reader;
	private Item3 writer;
	private ShopItem resolver;
	private Skill sourceRef;
	private Battle parser;
	private Achievement converter;
	private DungeonBattle filter;
	private Tournament sorter;
	private Photo decoder;
	private GreetingCard encoder;
	private TrialState cache;
	private BattleState2 manager;
	private PayItem callback;
	private ChatMessage handler;
	private RankTable provider;
	private QuestInfo observer;
	private LoginReward factory;
	private HelpMenu mapper;
	private RecordEntry index;
	private Challenge buffer;
	private Task tracker;
	private Candidate queue;
	private RoleList view;
	private Equipment2 presenter;
	private GuildMember model;
	private RankList callbackDispatcher;
	private CraftInfo theme;

	public final void setFlag(boolean flag, int i)
	{
		this.flags = MathUtil.setBit(flag, i, this.flags);
	}

	public final boolean hasFlag(int i)
	{
		return MathUtil.hasBit(i, this.flags);
	}

	/**
	 * pageSize is not the page length: it is passed as an extra argument to several fetchers,
	 * while perPage is the number of rows per page, and getPageSize returns perPage. mode is
	 * tested against 62 and 114 for the shop screens and sent as a byte for screen type 84.
	 */
	public int pageSize;
	public int mode;
	public int total;
	public Vector items;
	private Vector pendingItems;// 所有分页之前的临时数据
	private Vector pageItems;// 分页好的数据
	/**
	 * pageIndex is zero-based and is sent to fetchers as pageIndex+1; itemCount is the total
	 * across all pages; after a refresh with perPage above 0, pageCount is at least 1 and
	 * pageIndex lies in 0..pageCount-1.
	 */
	private int pageIndex;
	private int pageCount;
	private int itemCount;
	private int perPage;
	private Hashtable cacheEntries;
	/**
	 * The entry last chosen by selectCacheEntry; refresh restores it after every reload while
	 * FLAG_SUBMIT_RELOAD is set.
	 */
	private StateBackup currentEntry;

	// FLAG - 所需数据是否已经全部存在
	public final static int FLAG_LOCAL_BROWSE = 1 << 0;

	// FLAG - 不请求服务端，在本地分页
	public final static int FLAG_NO_REQUEST = 1 << 1;

	// FLAG - 显示时是否重新加载数据
	public final static int FLAG_LOCAL_FIRST = 1 << 2;

	// FLAG - 重载后恢复缓存状态
	public final static int FLAG_SUBMIT_RELOAD = 1 << 3;

	public static PageBrowser create(Screen screen)
	{
		return new PageBrowser(screen);
	}

	public PageBrowser(Screen screen)
	{
		// Registering as the screen's user data lets the screen reach its browser; with a null
		// screen, refresh returns false and notifyPageChanged does nothing.
		this.owner = screen;
		if( screen != null )
		{
			screen.setUserData(this);
		}
	}

	/**
	 * 删除相同对象
	 */
	public final void setSelectedPhoto(Photo photo)
	{
		// Removes only the first Photo in data whose photoObjectId equals the given one; data that
		// is not a Vector is left alone.
		if( photo == null )
		{
			return;
		}
		if( this.data == null )
		{
			return;
		}
		if( !(this.data instanceof Vector) )
		{
			return;
		}
		Vector vector = (Vector)this.data;
		for( int i = 0; i < vector.size(); i++ )
		{
			Object obj;
			Photo match;
			// Matches on photoObjectId alone, so a different Photo instance that stands for the
			// same object counts as a match.
			if( (obj = vector.elementAt(i)) != null && obj instanceof Photo && (match = (Photo)obj).photoObjectId == photo.photoObjectId )
			{
				vector.removeElement(match);
				return;
			}
		}
	}

	/**
	 * 根据index存储一次browse数据
	 */
	public final void putCacheEntry(int index, int page, int per, Vector vector)
	{
		// The entry is built from this browser and the page number, and it replaces any earlier
		// entry stored under the same index.
		StateBackup entry = new StateBackup(this, page, 0, null);
		if( this.cacheEntries == null )
		{
			this.cacheEntries = new Hashtable();
		}
		this.cacheEntries.put(new Integer(index), entry);
	}

	/**
	 * 恢复一次新的browse
	 */
	public final boolean selectCacheEntry(int key, boolean updateData)
	{
		// cacheEntries is created only by putCacheEntry, so one must have been stored before this
		// is called. With updateData false the page is drawn through showNextPage, which loads
		// data only if nothing has been loaded yet.
		this.currentEntry = (StateBackup)this.cacheEntries.get(new Integer(key));
		if( this.currentEntry == null )
		{
			Screen.createErrorWindow(ScreenUtil.fillPlaceholder(" Trang b\u1ed9 nh\u1edb cache l\u1ed7i,key=%U ch\u01b0a kh\u1edfi t\u1ea1o!", "" + key));
			return false;
		}
		else
		{
			this.currentEntry.apply();
			if( updateData )
			{
				refresh();
			}
			else
			{
				showNextPage();
			}
			return true;
		}
	}

	/**
	 * 清除缓存（固定处理key为3的缓存项）
	 */
	public final void clearCacheEntry(int type)
	{
		if( this.cacheEntries == null )
		{
			return;
		}
		StateBackup entry;
		// Nothing happens if no entry has been stored under that key.
		if( (entry = (StateBackup)this.cacheEntries.get(new Integer(3))) == null )
		{
			return;
		}
		entry.resetFlag();
	}

	/**
	 * 删除pendingItems数据
	 */
	public final void removePendingItem(Object obj)
	{
		if( obj == null )
		{
			return;
		}
		if( this.pendingItems == null || this.pendingItems.isEmpty() )
		{
			return;
		}
		this.pendingItems.removeElement(obj);
	}

	/**
	 * 把pendingItems分页，重置pageItems
	 */
	private boolean loadPageItems()
	{
		// Slices one page out of pendingItems: with perPage 10, pageIndex 2 and 25 items, indices
		// 20..29 are tried and 20..24 kept. If the page comes out empty while items exist, for
		// example pageIndex 3 with 25 items after deletions, it steps back a page and slices again
		// until it finds a non-empty page. It returns false only when pendingItems is null.
		if( this.pendingItems == null )
		{
			return false;
		}
		this.itemCount = this.pendingItems.size();
		this.pageItems = new Vector();
		int itemsPer = this.pageIndex * this.perPage;
		for( int i = itemsPer; i < itemsPer + this.perPage; i++ )
		{
			if( !MathUtil.isOutOfRange(i, this.pendingItems) )
			{
				this.pageItems.addElement(this.pendingItems.elementAt(i));
			}
		}
		if( this.pageItems.isEmpty() && this.itemCount > 0 && this.pageIndex > 0 )
		{
			this.pageIndex--;
			loadPageItems();
		}
		return true;
	}

	/**
	 * 首次加载数据，之后只刷新显示
	 */
	public final void showNextPage()
	{
		// FLAG_LOCAL_BROWSE serves as a loaded-once marker: the first call sets it and loads, and
		// later calls only redraw the current pageItems.
		if( !hasFlag(PageBrowser.FLAG_LOCAL_BROWSE) )
		{
			setFlag(true, PageBrowser.FLAG_LOCAL_BROWSE);
			refresh();
		}
		else
		{
			notifyPageChanged();
		}
	}

	public final void showFirstPage()
	{
		// Reloads only when FLAG_LOCAL_FIRST is set; otherwise it redraws whatever page is already
		// held.
		if( this.hasFlag(PageBrowser.FLAG_LOCAL_FIRST) )
		{
			this.refresh();
		}
		else
		{
			this.notifyPageChanged();
		}
	}

	/**
	 * 重新加载数据
	 */
	public final void reset()
	{
		// Going back to the first page before reloading makes the fetch ask for page 1.
		this.pageIndex = 0;
		refresh();
	}

	/**
	 * Direction 2 maps to previous page (902) and 3 to next page (903); any other value gives -1,
	 * which isRestricted does not handle.
	 */
	public final boolean handleKey(int direction)
	{
		int command = -1;
		if( direction == 2 )
		{
			command = 902;
		}
		else if( direction == 3 )
		{
			command = 903;
		}
		return isRestricted(command);
	}

	/**
	 * 处理翻页（上一页、下一页）操作
	 */
	public final boolean isRestricted(int command)
	{
		// Returns true for either page command even when the edge is reached and only an error
		// window is shown, so the caller treats the key as used; false means the command is not a
		// paging one. Pages do not wrap around.
		if( command == 902 )
		{
			if( this.pageIndex <= 0 )
			{
				Screen.createErrorWindow("\u0110\u00e3 l\u00e0 trang \u0111\u1ea7u!");
			}
			else
			{
				this.pageIndex--;
				this.refresh();
			}
			return true;
		}
		if( command == 903 )
		{
			// The bound uses the pageCount from the last refresh, so paging forward needs at least
			// one refresh beforehand.
			if( this.pageIndex >= this.pageCount - 1 )
			{
				Screen.createErrorWindow("\u0110\u00e3 l\u00e0 trang cu\u1ed1i! ");
			}
			else
			{
				this.pageIndex++;
				this.refresh();
			}
			return true;
		}
		return false;
	}

	/**
	 * 分页核心逻辑
	 */
	public final boolean refresh()
	{
		if( this.owner == null )
		{
			return false;
		}
		boolean changed = false;
		// 根据本地browse需求判断
		if( !hasFlag(PageBrowser.FLAG_NO_REQUEST) )
		{
			Object[] response = null;
			// The owner's child count serves as the screen-type selector throughout this class,
			// and getMode is consulted only for screen type 79.
			int screenType = this.owner.getChildCount();
			byte secondMode = this.owner.getMode();
			int pageNumber = this.pageIndex + 1;
			if( screenType == 44 )
			{
				response = MailMessage.loadMailList(this.pageSize, this.perPage, pageNumber);
			}
			else if( screenType == 61 )
			{
				// This screen type builds its request here: it sends perPage as a byte and the
				// page number as a short, then reads a short total, a byte entry count and that
				// many Buff records, and packs them into the same two-element shape the fetchers
				// return. A total of 0 or less yields an empty page. Either a send failure or a
				// missing reply returns false.
				Packet request = PacketFactory.createByteShortPacket(ActionDispatcher2.forgeType, (byte)this.perPage, (short)pageNumber);
				if( !PacketFactory.sendSimple(request) )
				{
					return false;
				}
				Packet reply;
				if( (reply = PacketFactory.getCurrentRequest()) == null )
				{
					return false;
				}
				Vector vectory = new Vector();
				short itemCount;
				if( (itemCount = reply.readShort()) > 0 )
				{
					byte itemLength = reply.readByte();
					for( int i = 0; i < itemLength; i++ )
					{
						vectory.addElement(Buff.parse(reply, true));
					}
				}
				response = new Object[]{vectory, new Integer(itemCount)};
			}
			else if( screenType == 60 )
			{
				response = Player2.fetchForScreen(this.owner, this.perPage, pageNumber);
			}
			else if( (screenType == 68 || screenType == 151) && this.mode == 62 )
			{
				response = ShopItem.deserializeItem((Object[])this.data, this.perPage, pageNumber);
			}
			else if( screenType == 207 && this.mode != 114 )
			{
				response = ShopItem.deserializeItem((Object[])this.data, this.perPage, pageNumber);
			}
			else if( (screenType == 68 || screenType == 151 || screenType == 207) && this.mode == 114 )
			{
				response = ShopItem.loadCraftList(this.pageSize, this.writer, this.perPage, pageNumber);
			}
			else if( screenType == 82 )
			{
				response = Player2.fetchForBrowser(this, this.pageSize, this.perPage, pageNumber);
			}
			else if( screenType == 79 )
			{
				// A second mode other than 0, 1 or 3 leaves response null, so refresh returns
				// false.
				if( secondMode == 0 )
				{
					response = Nation.fetchRivals(this.cacheStore, this.perPage, pageNumber);
				}
				else if( secondMode == 1 )
				{
					response = Nation.fetchNations(this.cacheStore, this.perPage, pageNumber);
				}
				else if( secondMode == 3 )
				{
					response = Nation.fetchTargets(this.cacheStore, this.perPage, pageNumber);
				}
			}
			else if( screenType == 74 )
			{
				response = Nation.fetchMembers(this.cacheStore, this.perPage, pageNumber);
			}
			else if( screenType == 89 )
			{
				response = Battle.loadTeamList(this.perPage, pageNumber);
			}
			else if( screenType == 112 )
			{
				response = Guild.loadList(this.perPage, pageNumber);
			}
			else if( screenType == 92 )
			{
				response = Achievement.fetchList(this.converter, this.pageSize, this.perPage, pageNumber);
			}
			else if( screenType == 206 )
			{
				response = Achievement.submitReward(this.converter, this.perPage, pageNumber);
			}
			else if( screenType == 83 )
			{
				response = Photo.listComments(this.cacheSource, this.perPage, pageNumber);
			}
			else if( screenType == 84 )
			{
				response = Photo.searchUsers(this.pageSize, (String)this.data, this.perPage, pageNumber, (byte)this.mode);
			}
			else if( screenType == 98 )
			{
				response = Nation.loadBattleInfo(this.perPage, pageNumber, this.pageSize, this.cacheStore);
			}
			else if( screenType == 131 )
			{
				response = Battle2.fetchUnits(this.loader, this.pageSize, this.perPage, pageNumber);
			}
			else if( screenType == 136 )
			{
				response = Nation.fetchArmy(this.cacheStore, this.perPage, pageNumber);
			}
			else if( screenType == 141 )
			{
				response = Nation.fetchAllianceLists(this.owner, this.cacheStore, this.perPage, pageNumber);
			}
			else if( screenType == 140 )
			{
				response = Nation.fetchWarLists(this.owner, this.cacheStore, this.perPage, pageNumber);
			}
			else if( screenType == 202 )
			{
				response = RankTable.fetchDetail(this.provider, this.perPage, pageNumber);
			}
			else if( screenType == 204 )
			{
				response = Player2.loadListings(this.itemLoader, this.perPage, pageNumber);
			}
			else if( screenType == 208 )
			{
				response = Player2.loadApprentices(this.itemLoader, this.perPage, pageNumber);
			}
			else if( screenType == 209 )
			{
				response = TrialState.fetchTrialData(this.owner, this.cache, this.perPage, pageNumber);
			}
			else if( screenType == 205 )
			{
				response = Tournament.fetchPlayers(this.owner, this.sorter, this.pageSize, this.perPage, pageNumber);
			}
			else if( screenType == 115 )
			{
				response = Achievement.fetchSubItems(this.converter, this.perPage, pageNumber);
			}
			else if( screenType == 123 )
			{
				response = RoleList.fetchList(this.view, this.perPage, pageNumber);
			}
			else if( screenType == 124 )
			{
				response = Equipment2.fetchList(this.presenter, this.perPage, pageNumber);
			}
			else if( screenType == 125 )
			{
				response = GuildMember.fetchMembers(this.model, this.perPage, pageNumber);
			}
			else if( screenType == 126 )
			{
				response = RankList.fetchMembers(this.callbackDispatcher, this.perPage, pageNumber);
			}
			else
			{
				// Unknown screen types, like a null response, return false before any paging state
				// is touched.
				return false;
			}
			if( response == null )
			{
				return false;
			}
			this.pageItems = new Vector();
			this.itemCount = 0;
			// Only a two-element response is accepted. Anything else leaves an empty page, an
			// itemCount of 0 and no redraw.
			if( response != null && response.length == 2 )
			{
				this.pageItems = (Vector)response[0];
				this.itemCount = ((Integer)response[1]).intValue();
				changed = true;
			}
		}
		else
		{
			changed = loadPageItems();
		}
		// Worked values: itemCount 25 with perPage 10 gives 2, plus 1 for the remainder, so 3
		// pages. An itemCount of 0 gives 0, which is raised to 1. A pageIndex of 5 is then clamped
		// to 2. With perPage 0 this block is skipped, which avoids dividing by zero and leaves
		// pageCount as it was.
		if( this.perPage > 0 )
		{
			this.pageCount = this.itemCount / this.perPage;
			if( this.itemCount % this.perPage > 0 )
			{
				this.pageCount++;
			}
			if( this.pageCount < 1 )
			{
				this.pageCount = 1;
			}
			if( this.pageIndex > this.pageCount - 1 )
			{
				this.pageIndex = this.pageCount - 1;
			}
		}
		// The cached state is restored after the page counts are recomputed, so it applies on top
		// of the freshly loaded page.
		if( this.hasFlag(PageBrowser.FLAG_SUBMIT_RELOAD) && this.currentEntry != null )
		{
			this.currentEntry.restore();
		}
		if( changed )
		{
			notifyPageChanged();
		}
		// True only when the current page holds at least one item, which is separate from whether
		// the screen was redrawn.
		return this.pageItems != null && !this.pageItems.isEmpty();
	}

	/**
	 * 更新数据
	 */
	private void notifyPageChanged()
	{
		// Each screen type has its own refresher: some take the page vector, others take only the
		// owner and the cacheStore context. Types with no case still get the page label updated.
		// An exception from any refresher is swallowed, which also skips the label update and the
		// relayout.
		if( this.owner == null )
		{
			return;
		}
		int screenType = this.owner.getChildCount();
		try
		{
			switch( screenType )
			{
				case 41:
				Screen.fillList(this.owner, this.pageItems);
				break;
				case 60:
				Screen.updateList(this.owner, this.pageItems);
				break;
				case 61:
				Screen.validateWith(this.owner, this.pageItems);
				break;
				case 68:
				case 207:
				Screen.refreshWithList(this.owner, this.pageItems);
				Screen.applyStyle(this.owner, ActionDispatcher2.player, true);
				break;
				case 151:
				Screen.refreshPanelB(this.owner, this.pageItems);
				break;
				case 42:
				Screen.refreshWithList(this.owner, this.pageItems);
				break;
				case 74:
				Screen.bindUnitDetails(this.owner, this.cacheStore, true);
				break;
				case 79:
				Screen.refreshScreen(this.owner, this.cacheStore, false);
				break;
				case 82:
				Screen.updateEntries(this.owner, this.pageItems);
				break;
				case 44:
				Screen.updateRowData(this.owner, this.pageItems);
				break;
				case 73:
				Screen.updateNearbyPlayers(this.owner, this.pageItems);
				break;
				case 89:
				Screen.refreshRoster(this.owner, this.pageItems);
				break;
				case 112:
				Screen.refreshMemberSlots(this.owner, this.pageItems);
				break;
				case 92:
				Screen.refreshRoster(this.owner, this.pageItems, false);
				break;
				case 98:
				Screen.updateSelectedList(this.owner, this.pageItems);
				break;
				case 115:
				Screen.refreshAchievements(this.owner);
				break;
				case 83:
				Screen.fillComments(this.owner, this.pageItems, false);
				break;
				case 84:
				Screen.updateHotRanking(this.owner, this.pageItems);
				break;
				case 121:
				// Screen types 121 and 201 expose the page through data before their refresher
				// runs, so data no longer holds what the caller stored there.
				this.data = this.pageItems;
				Screen.refreshSelectionStatus(this.owner);
				break;
				case 131:
				Screen.updateArmyEntry(this.owner, false);
				break;
				case 136:
				Screen.bindSideToggles(this.owner, this.cacheStore);
				break;
				case 141:
				Screen.updateTabs(this.owner, this.cacheStore, false);
				break;
				case 140:
				Screen.refreshAssignments(this.owner, this.cacheStore, false);
				break;
				case 201:
				this.data = this.pageItems;
				Screen.refreshPanels(this.owner, false);
				break;
				case 202:
				Screen.updateItemInfo(this.owner);
				break;
				case 204:
				Screen.updateCharacterInfo(this.owner, false);
				break;
				case 208:
				Screen.fillPersonInfo(this.owner, false);
				break;
				case 209:
				Screen.refreshSelection(this.owner, false);
				case 205:
				Screen.updateFormationList(this.owner, false);
				break;
				case 153:
				Screen.refreshPanelA(this.owner, this.pageItems);
				break;
				case 206:
				Screen.refreshAchievements2(this.owner);
				break;
				case 123:
				Screen.refreshRecords(this.owner);
				break;
				case 124:
				Screen.refreshHandlers(this.owner);
				break;
				case 125:
				Screen.refreshTeam(this.owner);
				break;
				case 126:
				Screen.refreshThreads(this.owner);
			}
			// The same "current/total" label goes to widgets 904 and 964 on the owner when they
			// exist, and Border.apply then lays the owner out again.
			String pageLabel = this.pageLabel();
			TextWidget widget;
			if( (widget = (TextWidget)this.owner.findWidget(904)) != null )
			{
				widget.setText(pageLabel);
			}
			if( (widget = (TextWidget)this.owner.findWidget(964)) != null )
			{
				widget.setText(pageLabel);
			}
			Border.apply(this.owner.getLayout());
			return;
		}
		catch( Exception ex )
		{
		}
	}

	private String pageLabel()
	{
		// The int addition runs before the string concatenation because evaluation is left to
		// right: pageIndex 0 with pageCount 3 gives "1/3".
		return this.pageIndex + 1 + "/" + this.pageCount;
	}

	public final int getAbsoluteIndex(int i)
	{
		// Gives the one-based position across all pages: pageIndex 2, perPage 10 and row 3 give
		// 24.
		return this.pageIndex * this.perPage + i + 1;
	}

	public final Vector getPageItems()
	{
		return this.pageItems;
	}

	public final void setPendingItems(Vector items)
	{
		this.pendingItems = items;
		// A null argument is replaced with an empty vector, so local paging then shows one empty
		// page instead of failing in loadPageItems.
		if( this.pendingItems == null )
		{
			this.pendingItems = new Vector();
		}
	}

	public final Vector getItems()
	{
		return this.pendingItems;
	}

	public final void setPerPage(int perPage)
	{
		this.perPage = perPage;
	}

	public final int getPageSize()
	{
		return this.perPage;
	}

	public final void setTotal(int itemCount)
	{
		this.itemCount = itemCount;
	}

	public final int getTotal()
	{
		return this.itemCount;
	}

	public final Player4 getDataSource()
	{
		return this.dataSource;
	}

	public final void setDataSource(Player4 player4)
	{
		this.dataSource = player4;
	}

	public final Skill getSourceRef()
	{
		return this.sourceRef;
	}

	public final void setSourceRef(Skill skill)
	{
		this.sourceRef = skill;
	}

	public final Quest2 getHolder()
	{
		return this.holder;
	}

	public final void setHolder(Quest2 quest)
	{
		this.holder = quest;
	}

	public final Mission getMission()
	{
		return this.listener;
	}

	public final void setListener(Mission mission)
	{
		this.listener = mission;
	}

	public final Nation getCacheStore()
	{
		return this.cacheStore;
	}

	public final void setNation(Nation nation)
	{
		this.cacheStore = nation;
	}

	public final Item3 getSourceModel()
	{
		return this.reader;
	}

	public final void setItem(Item3 item)
	{
		this.reader = item;
	}

	public final void setWriter(Item3 item)
	{
		this.writer = item;
	}

	public final MapObject getUnit()
	{
		return this.cacheSource;
	}

	public final void setSourceModel(MapObject mapObject)
	{
		this.cacheSource = mapObject;
	}

	public final Player2 getOwner()
	{
		return this.itemLoader;
	}

	public final void setLoader(Player2 player2)
	{
		this.itemLoader = player2;
	}

	public final Photo getBinder()
	{
		return this.decoder;
	}

	public final void setBinder(Photo photo)
	{
		this.decoder = photo;
	}

	public final GreetingCard getCursor()
	{
		return this.encoder;
	}

	public final void setCursor(GreetingCard card)
	{
		this.encoder = card;
	}

	public final TrialState getLuckDraw()
	{
		return this.cache;
	}

	public final void setCache(TrialState trialState)
	{
		this.cache = trialState;
	}

	public final Tournament getResolver()
	{
		return this.sorter;
	}

	public final void setResolver(Tournament tournament)
	{
		this.sorter = tournament;
	}

	public final DungeonBattle getParser()
	{
		return this.filter;
	}

	public final void setParser(DungeonBattle battle)
	{
		this.filter = battle;
	}

	public final MailMessage getRenderer()
	{
		return this.renderer;
	}

	public final void setRenderer(MailMessage message)
	{
		this.renderer = message;
	}

	public final ShopItem getReader()
	{
		return this.resolver;
	}

	public final void setCard(ShopItem shopItem)
	{
		this.resolver = shopItem;
	}

	public final Battle getBattle()
	{
		return this.parser;
	}

	public final void setEncoder(Battle battle)
	{
		this.parser = battle;
	}

	public final Achievement getAchievement()
	{
		return this.converter;
	}

	public final PageBrowser setFilter(Achievement achievement)
	{
		this.converter = achievement;
		return this;
	}

	public final PlayerProfile getSorter()
	{
		return this.cursor;
	}

	public final void setSorter(PlayerProfile profile)
	{
		this.cursor = profile;
	}

	public final PayItem getDecoder()
	{
		return this.callback;
	}

	public final void setCallback(PayItem payItem)
	{
		this.callback = payItem;
	}

	public final ChatMessage getEncoder()
	{
		return this.handler;
	}

	public final void setSelectedChat(ChatMessage message)
	{
		this.handler = message;
	}

	public final Pet getManager()
	{
		return this.pet;
	}

	public final void setProvider(Pet pet)
	{
		this.pet = pet;
	}

	public final Battle2 getCallbackDispatcher()
	{
		return this.loader;
	}

	public final void setBattle(Battle2 battle)
	{
		this.loader = battle;
	}

	public final MemberGroup getBuffer()
	{
		return this.binder;
	}

	public final void setFactory(MemberGroup group)
	{
		this.binder = group;
	}

	public final RankTable getFilter()
	{
		return this.provider;
	}

	public final void setMapper(RankTable rankTable)
	{
		this.provider = rankTable;
	}

	public final QuestInfo getProvider()
	{
		return this.observer;
	}

	public final void setIndex(QuestInfo questInfo)
	{
		this.observer = questInfo;
	}

	public final LoginReward getObserver()
	{
		return this.factory;
	}

	public final void setBuffer(LoginReward reward)
	{
		this.factory = reward;
	}

	public final HelpMenu getFactory()
	{
		return this.mapper;
	}

	public final void setTracker(HelpMenu menu)
	{
		this.mapper = menu;
	}

	public final RecordEntry getMapper()
	{
		return this.index;
	}

	public final void setQueueItem(RecordEntry entry)
	{
		this.index = entry;
	}

	public final Challenge getIndex()
	{
		return this.buffer;
	}

	public final void setQueue(Challenge challenge)
	{
		this.buffer = challenge;
	}

	public final Task getTracker()
	{
		return this.tracker;
	}

	public final void setCurrentTask(Task task)
	{
		this.tracker = task;
	}

	public final BattleState2 getQueueItem()
	{
		return this.manager;
	}

	public final void setPresenter(BattleState2 state)
	{
		this.manager = state;
	}

	public final Candidate getQueue()
	{
		return this.queue;
	}

	public final void setModel(Candidate candidate)
	{
		this.queue = candidate;
	}

	public final RoleList getView()
	{
		return this.view;
	}

	public final void setBindingHolder(RoleList roleList)
	{
		this.view = roleList;
	}

	public final Equipment2 getPresenter()
	{
		return this.presenter;
	}

	public final void setTheme(Equipment2 equipment)
	{
		this.presenter = equipment;
	}

	public final GuildMember getModel()
	{
		return this.model;
	}

	public final void setPageItems(GuildMember member)
	{
		this.model = member;
	}

	public final RankList getRanking()
	{
		return this.callbackDispatcher;
	}

	public final void setCallbackDispatcher(RankList rankList)
	{
		this.callbackDispatcher = rankList;
	}

	public final CraftInfo getTheme()
	{
		return this.theme;
	}

	public final void setBinding(CraftInfo craftInfo)
	{
		this.theme = craftInfo;
	}

	/**
	 * These static accessors reach the private paging fields, and their names do not follow the
	 * fields: getIndex returns itemCount, getCount pageIndex, getSlot pageCount and getFlags
	 * perPage. The setters return the value they store so they can be used inside expressions.
	 */
	static int getIndex(PageBrowser browser)
	{
		return browser.itemCount;
	}

	static Vector getItems(PageBrowser browser)
	{
		return browser.pendingItems;
	}

	static int getCount(PageBrowser browser)
	{
		return browser.pageIndex;
	}

	static Vector getList(PageBrowser browser)
	{
		return browser.pageItems;
	}

	static int getSlot(PageBrowser browser)
	{
		return browser.pageCount;
	}

	static int getFlags(PageBrowser browser)
	{
		return browser.perPage;
	}

	static int setIndex(PageBrowser browser, int value)
	{
		browser.itemCount = value;
		return value;
	}

	static Vector setItems(PageBrowser browser, Vector vector)
	{
		browser.pendingItems = vector;
		return vector;
	}

	static int setCount(PageBrowser browser, int value)
	{
		browser.pageIndex = value;
		return value;
	}

	static Vector setList(PageBrowser browser, Vector vector)
	{
		browser.pageItems = vector;
		return vector;
	}

	static int setSlot(PageBrowser browser, int value)
	{
		browser.pageCount = value;
		return value;
	}

	static int setFlags(PageBrowser browser, int value)
	{
		browser.perPage = value;
		return value;
	}
}

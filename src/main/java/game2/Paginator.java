/*
 * Keeps the paging state for one list screen and turns page requests into rows on that screen.
 * reload either asks a screen-specific loader for page pageIndex+1 of pageSize rows, chosen by the
 * controller's index and kind, or, when flag 2 is set, slices the local items list. Both paths
 * leave the current page in results and the overall size in totalCount. From those it recomputes
 * pageCount, clamps pageIndex, and applyPendingAction pushes results into the controller and
 * rewrites the page labels. Navigation, page selection and first-page reset all end in reload, and
 * a selected SavedState entry is saved before it and can be restored after it.
 */
package game2;

import java.util.Hashtable;
import java.util.Vector;

public final class Paginator {
   /**
    * Loose payload whose meaning depends on the screen: a search string for screen 84, an Object[]
    * request for the shop path, a Vector of Album entries for removeMediaItem, and the fresh
    * results for screens 121 and 201.
    */
   public Object data;
   public int columnIndex;
   /**
    * Zero-based page index; loaders receive it plus one, and reload keeps it within
    * 0..pageCount-1.
    */
   private int pageIndex;
   private int pageSize;
   /**
    * Recomputed by reload from totalCount and pageSize, and never below 1 when pageSize is
    * positive.
    */
   private int pageCount;
   public int dataType;
   private int totalCount;
   /**
    * Full local list that computePageItems slices when flag 2 selects local paging.
    */
   private Vector items;
   /**
    * Rows of the current page only, handed to the screen by applyPendingAction.
    */
   private Vector results;
   public Vector selected;
   private ScreenBuilder controller;
   private Player2 dataSource;
   private Skill renderer;
   private QuestNpc navigator;
   private Quest2 pageListener;
   private Nation recordCache;
   private Item2 model;
   private Item2 alternateModel;
   private Piece source;
   private Character adapter;
   private Album mediaItem;
   private Card sorter;
   private SpinResult filterSet;
   private ArenaMatch grouper;
   private TeamDungeon viewer;
   private Mail reader;
   public int pageMode;
   private ShopItem writer;
   private Squad tableModel;
   private Achievement queryBuilder;
   private Profile binder;
   private ShopItem2 eventRouter;
   private ChatMessage editor;
   private Beast itemHolder;
   private Battle menuModel;
   private ListingGroup statusBar;
   private RankTable counter;
   private Event panel;
   private LoginReward rowMapper;
   private HelpPanel gauge;
   private PlayerData binding;
   private ArenaChallenge titleBar;
   private Reward tracker;
   private Campaign dialog;
   private Building scroller;
   private ItemList printer;
   private Equipment timer;
   private TreeRow keyHandler;
   private ServerList questList;
   private TradeInfo theme;
   /**
    * Bit set of paging options; bit 1 marks that a first load has happened, bit 2 selects local
    * paging, bit 4 makes reloadOrUpdate refetch, and bit 8 restores the current entry after each
    * reload.
    */
   int flags;
   /**
    * SavedState entries keyed by an Integer page key, created lazily by registerPage.
    */
   private Hashtable pageEntries;
   private SavedState currentEntry;

   /**
    * Bits of flags are changed and tested only through these two StringUtil helpers, so every flag
    * check in this class goes through hasFlag.
    */
   public final void setFlag(boolean enabled, int flag) {
      this.flags = StringUtil.withFlag(enabled, flag, this.flags);
   }

   public final boolean hasFlag(int flag) {
      return StringUtil.hasFlag(flag, this.flags);
   }

   /**
    * Registers itself with the controller so the screen can reach this paginator; a null
    * controller is allowed, but reload and applyPendingAction then do nothing.
    */
   public Paginator(ScreenBuilder controller) {
      this.controller = controller;
      if (controller != null) {
         controller.setPaginator(this);
      }

   }

   public static Paginator create(ScreenBuilder controller) {
      return new Paginator(controller);
   }

   /**
    * Removes only the first Album in data whose photoId equals the given one, then stops; nothing
    * happens unless data is a Vector. The visible page is not refreshed here.
    */
   public final void removeMediaItem(Album album) {
      if (album == null) {
         return;
      }

      if (this.data == null) {
         return;
      }

      if (!(this.data instanceof Vector)) {
         return;
      }

      Vector list = (Vector)this.data;

      for(int index = 0; index < list.size(); ++index) {
         Object element;
         Album candidate;
         if ((element = list.elementAt(index)) != null && element instanceof Album && (candidate = (Album)element).photoId == album.photoId) {
            list.removeElement(candidate);
            return;
         }
      }

   }

   /**
    * Only flag is stored in the new SavedState, and registering the same key again replaces the
    * earlier entry.
    */
   public final void registerPage(int key, int flag, int mode, Vector entries) {
      SavedState entry = new SavedState(this, flag, 0, (SavedState)null);
      if (this.pageEntries == null) {
         this.pageEntries = new Hashtable();
      }

      this.pageEntries.put(new Integer(key), entry);
   }

   /**
    * Looks up the entry registered for key and saves it before loading, so a later reload with
    * flag 8 can restore it. An unknown key shows an error and returns false without loading. With
    * forceReload false, a paginator that has loaded before only re-renders its existing results.
    */
   public final boolean selectPage(int key, boolean forceReload) {
      this.currentEntry = (SavedState)this.pageEntries.get(new Integer(key));
      if (this.currentEntry == null) {
         ScreenBuilder.createError(GameUtil.fillPlaceholder(" Trang bộ nhớ cache lỗi,key=%U chưa khởi tạo!", key + ""));
         return false;
      } else {
         this.currentEntry.save();
         if (!forceReload) {
            this.reloadIfNeeded();
         } else {
            this.reload();
         }

         return true;
      }
   }

   /**
    * Does nothing when no page has been registered or no entry is found; otherwise clears that
    * entry's flag so its saved state is no longer in effect.
    */
   public final void invalidatePage(int key) {
      if (this.pageEntries == null) {
         return;
      }

      SavedState entry;
      if ((entry = (SavedState)this.pageEntries.get(new Integer(3))) == null) {
         return;
      }

      entry.clearFlag();
   }

   /**
    * Changes only the local items list; the shown page stays stale until reload slices items
    * again.
    */
   public final void removeItem(Object item) {
      if (item == null) {
         return;
      }

      if (this.items != null && !this.items.isEmpty()) {
         this.items.removeElement(item);
      }
   }

   /**
    * Builds the current page from items: for pageIndex 2 and pageSize 10 it copies indexes 20 to
    * 29, so a 25-item list yields items 20 to 24. Returns false only when items was never set.
    */
   private boolean computePageItems() {
      if (this.items == null) {
         return false;
      } else {
         this.totalCount = this.items.size();
         this.results = new Vector();
         int index = this.pageIndex * this.pageSize;

         for(int end = index + this.pageSize; index < end; ++index) {
            // Only indexes inside items are copied, so an index past the
            // end of items is skipped rather than read.
            if (!StringUtil.isOutOfRange(index, this.items)) {
               this.results.addElement(this.items.elementAt(index));
            }
         }

         // step back a page when the current one became empty
         if (this.results.isEmpty() && this.totalCount > 0 && this.pageIndex > 0) {
            --this.pageIndex;
            this.computePageItems();
         }

         return true;
      }
   }

   /**
    * Only the first call after creation loads data; later calls re-render the rows already in
    * results without fetching again.
    */
   public final void reloadIfNeeded() {
      if (!this.hasFlag(1)) {
         this.setFlag(true, 1);
         this.reload();
      } else {
         this.applyPendingAction();
      }

   }

   /**
    * Refetches only when flag 4 is set, otherwise reuses the current results.
    */
   public final void reloadOrUpdate() {
      if (this.hasFlag(4)) {
         this.reload();
      } else {
         this.applyPendingAction();
      }

   }

   public final void resetToFirstPage() {
      this.pageIndex = 0;
      this.reload();
   }

   /**
    * Direction 2 means previous and 3 means next; any other direction maps to -1, which navigateTo
    * rejects by returning false.
    */
   public final boolean navigate(int direction) {
      // 902 goes to the previous page, 903 to the next one
      int commandId = -1;
      if (direction == 2) {
         commandId = 902;
      } else if (direction == 3) {
         commandId = 903;
      }

      return this.navigateTo(commandId);
   }

   /**
    * Returns true for both page commands even when the boundary is reached; then an error is shown
    * and pageIndex and the rows stay unchanged. Moving past the last page relies on pageCount from
    * the previous reload.
    */
   public final boolean navigateTo(int commandId) {
      boolean handled = false;
      if (commandId == 902) {
         if (this.pageIndex <= 0) {
            ScreenBuilder.createError("Đã là trang đầu!");
         } else {
            --this.pageIndex;
            this.reload();
         }

         handled = true;
      } else if (commandId == 903) {
         if (this.pageIndex >= this.pageCount - 1) {
            ScreenBuilder.createError("Đã là trang cuối! ");
         } else {
            ++this.pageIndex;
            this.reload();
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Returns true only when the resulting page has at least one row. A null controller or a null
    * page from a loader returns false before pageCount is recomputed or the screen is touched.
    */
   public final boolean reload() {
      if (this.controller == null) {
         return false;
      } else {
         Object response = null;
         boolean loaded;
         if (!this.hasFlag(2)) {
            Object[] page = null;
            int screenId = this.controller.getIndex();
            byte kind = this.controller.getKind();
            int pageNumber = this.pageIndex + 1;
            // Each screen index selects its own loader, and all loaders get the same pageSize and
            // one-based pageNumber; an index with no match leaves page null, so reload returns
            // false.
            if (screenId == 44) {
               page = Mail.fetchMailList(this.columnIndex, this.pageSize, pageNumber);
            } else if (screenId != 61) {
               if (screenId == 60) {
                  page = Character.loadList(this.controller, this.pageSize, pageNumber);
               } else if ((screenId != 68 && screenId != 151 || this.dataType != 62) && (screenId != 207 || this.dataType == 114)) {
                  if ((screenId == 68 || screenId == 151 || screenId == 207) && this.dataType == 114) {
                     page = ShopItem.loadListingsFor(this.columnIndex, this.alternateModel, this.pageSize, pageNumber);
                  } else if (screenId == 82) {
                     page = Character.loadMembers(this, this.columnIndex, this.pageSize, pageNumber);
                  } else if (screenId == 79) {
                     // For screen 79 the controller's kind picks among three fetches; kind 2 or
                     // any other kind leaves page null.
                     if (kind == 0) {
                        page = Nation.fetchPageA(this.recordCache, this.pageSize, pageNumber);
                     } else if (kind == 1) {
                        page = Nation.fetchPageB(this.recordCache, this.pageSize, pageNumber);
                     } else if (kind == 3) {
                        page = Nation.fetchPageC(this.recordCache, this.pageSize, pageNumber);
                     }
                  } else if (screenId == 74) {
                     page = Nation.fetchPageD(this.recordCache, this.pageSize, pageNumber);
                  } else if (screenId == 89) {
                     page = Squad.parseSquadList(this.pageSize, pageNumber);
                  } else if (screenId == 112) {
                     page = Guild.fetchPage(this.pageSize, pageNumber);
                  } else if (screenId == 92) {
                     page = Achievement.fetchList(this.queryBuilder, this.columnIndex, this.pageSize, pageNumber);
                  } else if (screenId == 206) {
                     page = Achievement.fetchChildren(this.queryBuilder, this.pageSize, pageNumber);
                  } else if (screenId == 83) {
                     page = Album.fetchComments(this.source, this.pageSize, pageNumber);
                  } else if (screenId == 84) {
                     page = Album.searchPhotos(this.columnIndex, (String)this.data, this.pageSize, pageNumber, (byte)this.dataType);
                  } else if (screenId == 98) {
                     page = Nation.fetchPageE(this.pageSize, pageNumber, this.columnIndex, this.recordCache);
                  } else if (screenId == 131) {
                     page = Battle.fetchTroops(this.menuModel, this.columnIndex, this.pageSize, pageNumber);
                  } else if (screenId == 136) {
                     page = Nation.fetchPageF(this.recordCache, this.pageSize, pageNumber);
                  } else if (screenId == 141) {
                     page = Nation.fetchPageG(this.controller, this.recordCache, this.pageSize, pageNumber);
                  } else if (screenId == 140) {
                     page = Nation.fetchPageH(this.controller, this.recordCache, this.pageSize, pageNumber);
                  } else if (screenId == 202) {
                     page = RankTable.fetchSorted(this.counter, this.pageSize, pageNumber);
                  } else if (screenId == 204) {
                     page = Character.loadSkillList(this.adapter, this.pageSize, pageNumber);
                  } else if (screenId == 208) {
                     page = Character.loadMemberBatch(this.adapter, this.pageSize, pageNumber);
                  } else if (screenId == 209) {
                     page = SpinResult.fetchState(this.controller, this.filterSet, this.pageSize, pageNumber);
                  } else if (screenId == 205) {
                     page = ArenaMatch.fetchRanking(this.controller, this.grouper, this.columnIndex, this.pageSize, pageNumber);
                  } else if (screenId == 115) {
                     page = Achievement.fetchFellows(this.queryBuilder, this.pageSize, pageNumber);
                  } else if (screenId == 123) {
                     page = ItemList.fetchItems(this.printer, this.pageSize, pageNumber);
                  } else if (screenId == 124) {
                     page = Equipment.fetchPage(this.timer, this.pageSize, pageNumber);
                  } else if (screenId == 125) {
                     page = TreeRow.fetchChildren(this.keyHandler, this.pageSize, pageNumber);
                  } else if (screenId == 126) {
                     page = ServerList.fetchEntries(this.questList, this.pageSize, pageNumber);
                  }
               } else {
                  page = ShopItem.requestItems((Object[])((Object[])this.data), this.pageSize, pageNumber);
               }
            } else {
               int size = this.pageSize;
               Packet request;
               if (!PacketFactory.sendAndWait(request = PacketFactory.buildRequest11007(AccountManager.bonusB, (byte)size, (short)pageNumber))) {
                  response = null;
               } else {
                  Packet reply;
                  if ((reply = PacketFactory.getCurrent()) == null) {
                     response = null;
                  } else {
                     Vector list = new Vector();
                     int total;
                     if ((total = reply.readShort()) > 0) {
                        byte count = reply.readByte();

                        for(int i = 0; i < count; ++i) {
                           list.addElement(Companion.read(reply, true));
                        }
                     }

                     // Same two-element shape the other loaders return, so the common code below
                     // can unpack it.
                     response = new Object[]{list, new Integer(total)};
                  }
               }

               page = (Object[])((Object[])response);
            }

            if (page == null) {
               return false;
            }

            // a page result is {Vector items, Integer totalCount}
            this.results = new Vector();
            this.totalCount = 0;
            // Any result that is not exactly two elements counts as not loaded: results stays
            // empty, totalCount 0, and the screen is not refreshed.
            if (page != null && page.length == 2) {
               this.results = (Vector)page[0];
               this.totalCount = (Integer)page[1];
               loaded = true;
            } else {
               loaded = false;
            }
         } else {
            // Local paging never returns null unless items is unset, and then loaded is false
            // while pageCount is still recomputed below.
            loaded = this.computePageItems();
         }

         // Rounds up: totalCount 25 with pageSize 10 gives 2 full pages plus a remainder of 5, so
         // pageCount becomes 3. totalCount 0 gives 0, raised to 1, and pageIndex is pulled back to
         // the last page, for example from 4 to 2 when pageCount is 3.
         if (this.pageSize > 0) {
            this.pageCount = this.totalCount / this.pageSize;
            if (this.totalCount % this.pageSize > 0) {
               ++this.pageCount;
            }

            if (this.pageCount < 1) {
               this.pageCount = 1;
            }

            if (this.pageIndex > this.pageCount - 1) {
               this.pageIndex = this.pageCount - 1;
            }
         }

         // Restoring runs after pageIndex and pageCount are final and before the rows are pushed
         // to the screen.
         if (this.hasFlag(8) && this.currentEntry != null) {
            this.currentEntry.restore();
         }

         if (loaded) {
            this.applyPendingAction();
         }

         return this.results != null && !this.results.isEmpty();
      }
   }

   /**
    * Each screen index has its own refresh call; an index without a case still gets its page
    * labels and border updated below. Any exception from the refresh is caught and dropped, so
    * paging state stays as reload left it.
    */
   private void applyPendingAction() {
      if (this.controller == null) {
         return;
      }

      int screenId = this.controller.getIndex();

      try {
         switch(screenId) {
         case 41:
            ScreenBuilder.updateItems(this.controller, this.results);
            break;
         case 42:
            ScreenBuilder.runWith(this.controller, this.results);
            break;
         case 44:
            ScreenBuilder.updateList2(this.controller, this.results);
            break;
         case 60:
            ScreenBuilder.refreshFromList(this.controller, this.results);
            break;
         case 61:
            ScreenBuilder.validateWith(this.controller, this.results);
            break;
         case 68:
         case 207:
            ScreenBuilder.runWith(this.controller, this.results);
            ScreenBuilder.bindContact(this.controller, AccountManager.player, true);
            break;
         case 73:
            ScreenBuilder.updateList(this.controller, this.results);
            break;
         case 74:
            ScreenBuilder.fillItemList(this.controller, this.recordCache, true);
            break;
         case 79:
            ScreenBuilder.updateMenuItem(this.controller, this.recordCache, false);
            break;
         case 82:
            ScreenBuilder.refreshItems(this.controller, this.results);
            break;
         case 83:
            ScreenBuilder.populateComments(this.controller, this.results, false);
            break;
         case 84:
            ScreenBuilder.refreshHot(this.controller, this.results);
            break;
         case 89:
            ScreenBuilder.refreshArmySlots(this.controller, this.results);
            break;
         case 92:
            ScreenBuilder.refreshCandidates(this.controller, this.results, false);
            break;
         case 98:
            ScreenBuilder.updateSelection(this.controller, this.results);
            break;
         case 112:
            ScreenBuilder.refreshTeamSlots(this.controller, this.results);
            break;
         case 115:
            ScreenBuilder.refreshAchievements(this.controller);
            break;
         case 121:
            // This screen reads its rows from data instead of receiving results directly.
            this.data = this.results;
            ScreenBuilder.refreshSelection(this.controller);
            break;
         case 123:
            ScreenBuilder.refreshFilter(this.controller);
            break;
         case 124:
            ScreenBuilder.refreshThreads(this.controller);
            break;
         case 125:
            ScreenBuilder.refreshDetail(this.controller);
            break;
         case 126:
            ScreenBuilder.refreshThreadStack(this.controller);
            break;
         case 131:
            ScreenBuilder.updateTroopMenu(this.controller, false);
            break;
         case 136:
            ScreenBuilder.updateStatusPanel(this.controller, this.recordCache);
            break;
         case 140:
            ScreenBuilder.refreshSlots(this.controller, this.recordCache, false);
            break;
         case 141:
            ScreenBuilder.refreshUnits(this.controller, this.recordCache, false);
            break;
         case 151:
            ScreenBuilder.refreshBottomList(this.controller, this.results);
            break;
         case 153:
            ScreenBuilder.refreshTopList(this.controller, this.results);
            break;
         case 201:
            this.data = this.results;
            ScreenBuilder.refreshButtons(this.controller, false);
            break;
         case 202:
            ScreenBuilder.updateSkill(this.controller);
            break;
         case 204:
            ScreenBuilder.updateDetails(this.controller, false);
            break;
         case 209:
            ScreenBuilder.refreshEntries(this.controller, false);
            // falls through
         case 205:
            ScreenBuilder.updateFormation(this.controller, false);
            break;
         case 206:
            ScreenBuilder.refreshHonorRanks(this.controller);
            break;
         case 208:
            ScreenBuilder.fillProfileFields(this.controller, false);
         }

         Object placeholder = null;
         // Children 904 and 964 are optional labels; each that exists gets text such as "1/3" for
         // pageIndex 0 and pageCount 3.
         Label label = (Label)this.controller.getChildById(904);
         if (label != null) {
            label.setText(this.pageLabel());
         }

         Label bottomLabel;
         if ((bottomLabel = (Label)this.controller.getChildById(964)) != null) {
            bottomLabel.setText(this.pageLabel());
         }

         Border.update(this.controller.getContent());
      } catch (Exception e) {
      }

   }

   private String pageLabel() {
      return this.pageIndex + 1 + "/" + this.pageCount;
   }

   /**
    * Converts a row offset on the current page to a one-based position in the whole list:
    * pageIndex 2, pageSize 10 and offset 3 give 24.
    */
   public final int absoluteIndex(int offset) {
      return this.pageIndex * this.pageSize + offset + 1;
   }

   public final Vector getResults() {
      return this.results;
   }

   /**
    * A null argument is replaced by an empty Vector, so once set, items is never null and local
    * paging does not return false.
    */
   public final void setItems(Vector items) {
      this.items = items;
      if (this.items == null) {
         this.items = new Vector();
      }

   }

   public final Vector getItems() {
      return this.items;
   }

   /**
    * Zero or a negative size skips the pageCount recomputation in reload and makes local paging
    * produce an empty page.
    */
   public final void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   public final int getPageSize() {
      return this.pageSize;
   }

   public final void setTotalCount(int totalCount) {
      this.totalCount = totalCount;
   }

   public final int getTotalCount() {
      return this.totalCount;
   }

   public final Player2 getDataSource() {
      return this.dataSource;
   }

   public final void setDataSource(Player2 dataSource) {
      this.dataSource = dataSource;
   }

   public final Skill getRenderer() {
      return this.renderer;
   }

   public final void setRenderer(Skill renderer) {
      this.renderer = renderer;
   }

   public final QuestNpc getNavigator() {
      return this.navigator;
   }

   public final void setNavigator(QuestNpc navigator) {
      this.navigator = navigator;
   }

   public final Quest2 getPageListener() {
      return this.pageListener;
   }

   public final void setPageListener(Quest2 pageListener) {
      this.pageListener = pageListener;
   }

   public final Nation getRecordCache() {
      return this.recordCache;
   }

   public final void setRecordCache(Nation recordCache) {
      this.recordCache = recordCache;
   }

   public final Item2 getModel() {
      return this.model;
   }

   public final void setModel(Item2 model) {
      this.model = model;
   }

   public final void setAlternateModel(Item2 alternateModel) {
      this.alternateModel = alternateModel;
   }

   public final Piece getSource() {
      return this.source;
   }

   public final void setSource(Piece source) {
      this.source = source;
   }

   public final Character getAdapter() {
      return this.adapter;
   }

   public final void setAdapter(Character adapter) {
      this.adapter = adapter;
   }

   public final Album getMediaItem() {
      return this.mediaItem;
   }

   public final void setMediaItem(Album mediaItem) {
      this.mediaItem = mediaItem;
   }

   public final Card getSorter() {
      return this.sorter;
   }

   public final void setSorter(Card sorter) {
      this.sorter = sorter;
   }

   public final SpinResult getFilterSet() {
      return this.filterSet;
   }

   public final void setFilterSet(SpinResult filterSet) {
      this.filterSet = filterSet;
   }

   public final ArenaMatch getGrouper() {
      return this.grouper;
   }

   public final void setGrouper(ArenaMatch grouper) {
      this.grouper = grouper;
   }

   public final TeamDungeon getViewer() {
      return this.viewer;
   }

   public final void setViewer(TeamDungeon viewer) {
      this.viewer = viewer;
   }

   public final Mail getReader() {
      return this.reader;
   }

   public final void setReader(Mail reader) {
      this.reader = reader;
   }

   public final ShopItem getWriter() {
      return this.writer;
   }

   public final void setWriter(ShopItem writer) {
      this.writer = writer;
   }

   public final Squad getTableModel() {
      return this.tableModel;
   }

   public final void setTableModel(Squad tableModel) {
      this.tableModel = tableModel;
   }

   public final Achievement getQueryBuilder() {
      return this.queryBuilder;
   }

   /**
    * Returns this, unlike the other setters, so calls can be chained.
    */
   public final Paginator setQueryBuilder(Achievement queryBuilder) {
      this.queryBuilder = queryBuilder;
      return this;
   }

   public final Profile getBinder() {
      return this.binder;
   }

   public final void setBinder(Profile binder) {
      this.binder = binder;
   }

   public final ShopItem2 getEventRouter() {
      return this.eventRouter;
   }

   public final void setEventRouter(ShopItem2 eventRouter) {
      this.eventRouter = eventRouter;
   }

   public final ChatMessage getEditor() {
      return this.editor;
   }

   public final void setEditor(ChatMessage editor) {
      this.editor = editor;
   }

   public final Beast getItemHolder() {
      return this.itemHolder;
   }

   public final void setItemHolder(Beast itemHolder) {
      this.itemHolder = itemHolder;
   }

   public final Battle getMenuModel() {
      return this.menuModel;
   }

   public final void setMenuModel(Battle menuModel) {
      this.menuModel = menuModel;
   }

   public final ListingGroup getStatusBar() {
      return this.statusBar;
   }

   public final void setStatusBar(ListingGroup statusBar) {
      this.statusBar = statusBar;
   }

   public final RankTable getCounter() {
      return this.counter;
   }

   public final void setCounter(RankTable counter) {
      this.counter = counter;
   }

   public final Event getPanel() {
      return this.panel;
   }

   public final void setPanel(Event panel) {
      this.panel = panel;
   }

   public final LoginReward getRowMapper() {
      return this.rowMapper;
   }

   public final void setRowMapper(LoginReward rowMapper) {
      this.rowMapper = rowMapper;
   }

   public final HelpPanel getGauge() {
      return this.gauge;
   }

   public final void setGauge(HelpPanel gauge) {
      this.gauge = gauge;
   }

   public final PlayerData getBinding() {
      return this.binding;
   }

   public final void setBinding(PlayerData binding) {
      this.binding = binding;
   }

   public final ArenaChallenge getTitleBar() {
      return this.titleBar;
   }

   public final void setTitleBar(ArenaChallenge titleBar) {
      this.titleBar = titleBar;
   }

   public final Reward getTracker() {
      return this.tracker;
   }

   public final void setTracker(Reward tracker) {
      this.tracker = tracker;
   }

   public final Campaign getDialog() {
      return this.dialog;
   }

   public final void setDialog(Campaign dialog) {
      this.dialog = dialog;
   }

   public final Building getScroller() {
      return this.scroller;
   }

   public final void setScroller(Building scroller) {
      this.scroller = scroller;
   }

   public final ItemList getPrinter() {
      return this.printer;
   }

   public final void setPrinter(ItemList printer) {
      this.printer = printer;
   }

   public final Equipment getTimer() {
      return this.timer;
   }

   public final void setTimer(Equipment timer) {
      this.timer = timer;
   }

   public final TreeRow getKeyHandler() {
      return this.keyHandler;
   }

   public final void setKeyHandler(TreeRow keyHandler) {
      this.keyHandler = keyHandler;
   }

   public final ServerList getQuestList() {
      return this.questList;
   }

   public final void setQuestList(ServerList questList) {
      this.questList = questList;
   }

   public final TradeInfo getTheme() {
      return this.theme;
   }

   public final void setTheme(TradeInfo theme) {
      this.theme = theme;
   }

}

/*
 * Keeps one page of a longer list for a menu screen and redraws that screen when the page changes.
 * Without flag 2, a page comes from a fetch chosen by the owner's screen id, which returns a
 * two-slot array of page items and total count; with flag 2, it is sliced from a locally held
 * list. update() loads the page, recomputes the page count and clamps the page index, then
 * dispatchCommand() hands the page to the matching MenuScreen routine and rewrites the page
 * labels. Bits in flags choose the path: 1 marks the first load, 4 forces reloads, and 8 saves the
 * active cache entry after each update. Many typed fields hold context objects that callers set
 * through setters and that some fetch routines read.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class Paginator {
   /**
    * Bit set read and written through Util; the shown code tests bits 1, 2, 4 and 8.
    */
   int flags;
   private MenuScreen owner;
   /**
    * Screen-specific payload: a Vector of photos for removePhoto, an Object[] of shop items for
    * screens 68, 151 and 207, a search string for screen 84, and the current page after dispatch
    * on screens 121 and 201.
    */
   public Object data;
   private Unit cursor;
   private Player2 filter;
   private Nation store;
   private ItemTree buffer;
   private StateSnapshot activeEntry;
   private Task pager;
   private OpponentTeam resolver;
   /**
    * Full list used when paging locally under flag 2; buildLocalPage slices it and removeItem
    * edits it.
    */
   private Vector allItems;
   /**
    * Items of the current page, either returned by a fetch or sliced from allItems.
    */
   private Vector pageItems;
   /**
    * Count of all items across pages, as reported by the fetch or taken from allItems.size().
    */
   private int itemTotal;
   private int pageSize;
   /**
    * Derived in update as the ceiling of itemTotal / pageSize, never below 1 once computed.
    */
   private int pageTotal;
   /**
    * Zero-based current page; fetch routines receive pageIndex + 1.
    */
   private int pageIndex;
   private SkillInfo sink;
   private DungeonSession tracker;
   private GameItem formatter;
   private GameItem fallbackFormatter;
   private MailMessage queue;
   private PlayerCharacter renderer;
   private TrialState decoder;
   private Achievement selector;
   private ChallengeState navigator;
   private UnitData2 adapter;
   private TradeInfo meter;
   private Roster roster;
   private Mission listener;
   private EventData summary;
   private ListFilter progress;
   private PetProfile loader;
   private Photo snapshot;
   private HelpPanel menu;
   /**
    * Id passed to several fetches: mail, shop, members, achievements, photo search, contributions,
    * siege and tournament.
    */
   public int itemId;
   /**
    * Selects shop paging for screens 68, 151 and 207 (62 pages the local array, 114 fetches by
    * itemId); on screen 84 it is passed on as a byte.
    */
   public int command;
   public int kind;
   private Offer theme;
   private Battle options;
   private Leaderboard timer;
   private Tournament binder;
   private ShopItem mapper;
   private ChatMessage scroller;
   private RankTree metrics;
   private Pet sorter;
   public Vector rows;
   private Quest2 config;
   private Deck counter;
   private Invitation painter;
   private Shop tally;
   /**
    * Snapshots keyed by Integer, created lazily in addCache and looked up by restoreCache.
    */
   private Hashtable entries;
   private Siege reader;
   private ItemList itemList;

   public final void setFlag(boolean enabled, int flag) {
      this.flags = Util.setFlag(enabled, flag, this.flags);
   }

   public final boolean hasFlag(int flag) {
      return Util.hasFlag(flag, this.flags);
   }

   /**
    * Registers itself with the owner so the screen can reach its paginator; a null owner is
    * allowed, but update then does nothing and returns false.
    */
   public Paginator(MenuScreen owner) {
      this.owner = owner;
      if(owner != null) {
         owner.setPaginator(this);
      }

   }

   public static Paginator create(MenuScreen owner) {
      return new Paginator(owner);
   }

   /**
    * Removes the first Photo in the data Vector whose photoId equals the given one, matching by id
    * rather than identity; nothing happens when data is not a Vector.
    */
   public final void removePhoto(Photo photo) {
      if(photo != null) {
         if(this.data != null) {
            if(this.data instanceof Vector) {
               Vector list = (Vector)this.data;

               for(int index = 0; index < list.size(); ++index) {
                  Object element = null;
                  if((element = list.elementAt(index)) != null && element instanceof Photo) {
                     Photo candidate = (Photo)element;
                     if(candidate.photoId == photo.photoId) {
                        list.removeElement(candidate);
                        // Returns right after the removal, so the loop never continues over the
                        // shifted Vector.
                        return;
                     }
                  }
               }

            }
         }
      }
   }

   public final void addCache(int key, int size, int start, Vector items) {
      // A fresh snapshot built from this paginator and size replaces any earlier entry stored
      // under the same key.
      StateSnapshot entry = new StateSnapshot(this, size, 0, (StateSnapshot)null);
      if(this.entries == null) {
         this.entries = new Hashtable();
      }

      this.entries.put(new Integer(key), entry);
   }

   public final boolean restoreCache(int key, boolean forceUpdate) {
      // Makes the entry under key active and restores it, then redraws. With forceUpdate true it
      // reloads via update; with false it goes through refresh, which loads only on the first call
      // and otherwise just redraws.
      this.activeEntry = (StateSnapshot)this.entries.get(new Integer(key));
      if(this.activeEntry == null) {
         // The key is turned into text to fill the %U placeholder of the error message;
         // activeEntry is left null in this branch.
         String keyText = new StringBuffer().append(key).append("").toString();
         String message = " Trang bộ nhớ cache lỗi,key=%U chưa khởi tạo!";
         MenuScreen.showMessage(GameUtil.format(message, keyText));
         return false;
      } else {
         this.activeEntry.restore();
         if(!forceUpdate) {
            this.refresh();
         } else {
            this.update();
         }

         return true;
      }
   }

   // always works on the entry stored under key 3
   public final void clearCache(int key) {
      if(this.entries != null) {
         StateSnapshot entry;
         if((entry = (StateSnapshot)this.entries.get(new Integer(3))) != null) {
            entry.invalidate();
         }

      }
   }

   /**
    * Removes only from allItems; the current page and totals stay unchanged until the next update.
    */
   public final void removeItem(Object item) {
      if(item != null) {
         if(this.allItems != null && !this.allItems.isEmpty()) {
            this.allItems.removeElement(item);
         }

      }
   }

   // builds the current page from the locally held list
   private boolean buildLocalPage() {
      // Returns false only when there is no local list; an empty page still counts as success.
      if(this.allItems == null) {
         return false;
      } else {
         this.itemTotal = this.allItems.size();
         this.pageItems = new Vector();
         // Example: pageSize 10 and pageIndex 2 give indexes 20 to 29; indexes past the end are
         // skipped, so a last page may hold fewer items.
         int first = this.pageIndex * this.pageSize;
         int end = first + this.pageSize;

         for(int index = first; index < end; ++index) {
            if(!Util.isOutOfRange(index, this.allItems)) {
               this.pageItems.addElement(this.allItems.elementAt(index));
            }
         }

         // If the page came out empty while items remain, step back one page and rebuild. For
         // example, after removals shrink the list to 20 items while on page index 2, index 20 is
         // past the end, so the page drops to index 1 (items 10 to 19). The recursion repeats
         // until a page is non-empty or the index reaches 0.
         if(this.pageItems.isEmpty() && this.itemTotal > 0 && this.pageIndex > 0) {
            --this.pageIndex;
            this.buildLocalPage();
         }

         return true;
      }
   }

   /**
    * On the first call, sets flag 1 and loads the page; later calls only redraw the page already
    * held.
    */
   public final void refresh() {
      if(!this.hasFlag(1)) {
         this.setFlag(true, 1);
         this.update();
      } else {
         this.dispatchCommand();
      }

   }

   /**
    * Flag 4 forces a reload on every call; without it, the held page is only redrawn.
    */
   public final void reloadIfDirty() {
      if(this.hasFlag(4)) {
         this.update();
      } else {
         this.dispatchCommand();
      }

   }

   /**
    * Goes back to the first page and reloads.
    */
   public final void reset() {
      this.pageIndex = 0;
      this.update();
   }

   /**
    * Maps key 2 to the previous-page action 902 and key 3 to the next-page action 903; any other
    * key yields -1, which handlePageCommand rejects.
    */
   public final boolean scrollPage(int key) {
      int action = -1;
      if(key == 2) {
         action = 902;
      } else if(key == 3) {
         action = 903;
      }

      return this.handlePageCommand(action);
   }

   /**
    * Moves one page and reloads, or shows a first-page or last-page message at the edge. It
    * returns true for 902 and 903 even at the edge, so the caller treats the key as consumed.
    */
   public final boolean handlePageCommand(int action) {
      boolean handled = false;
      if(action == 902) {
         if(this.pageIndex <= 0) {
            MenuScreen.showMessage("Đã là trang đầu!");
         } else {
            --this.pageIndex;
            this.update();
         }

         handled = true;
      } else if(action == 903) {
         // pageTotal comes from the last update; before any update it is 0, so 903 stops here at
         // once.
         if(this.pageIndex >= this.pageTotal - 1) {
            MenuScreen.showMessage("Đã là trang cuối! ");
         } else {
            ++this.pageIndex;
            this.update();
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Loads the current page and redraws it. It returns true only when the resulting page has
    * items. It returns false when there is no owner, when the fetch yields null (including screen
    * ids with no branch), or when the page is empty.
    */
   public final boolean update() {
      if(this.owner == null) {
         return false;
      } else {
         boolean changed = false;
         // Without flag 2, the page comes from a fetch chosen by screen id; each fetch is given
         // pageSize and the 1-based page number.
         if(!this.hasFlag(2)) {
            Object[] result = null;
            int screenId = this.owner.getScreenId();
            byte subType = this.owner.getSubType();
            int page = this.pageIndex + 1;
            if(screenId == 44) {
               result = MailMessage.fetchPage(this.itemId, this.pageSize, page);
            } else if(screenId == 61) {
               // Screen 61 requests the page over the packet layer inline. It sends a request for
               // the current activity type, then reads a short total and, if the total is
               // positive, a byte count followed by that many Npc records.
               byte size = (byte)this.pageSize;
               Packet request;
               // A failed send or a missing response leaves result null, so update returns false
               // without touching the held page.
               if(!PacketFactory.send(request = PacketFactory.createPageRequest(AccountManager.activityType, size, (short)page))) {
                  result = null;
               } else {
                  Packet response;
                  if((response = PacketFactory.receive()) == null) {
                     result = null;
                  } else {
                     Vector npcs = new Vector();
                     short total;
                     if((total = response.readShort()) > 0) {
                        byte count = response.readByte();

                        // count is a signed byte, so at most 127 records are read, and a negative
                        // count reads none.
                        for(int index = 0; index < count; ++index) {
                           npcs.addElement(Npc.read(response, true));
                        }
                     }

                     // Packs the list and total into the same two-slot shape the other fetches
                     // return.
                     result = new Object[]{npcs, new Integer(total)};
                  }
               }
            } else if(screenId == 60) {
               result = PlayerCharacter.fetchPage(this.owner, this.pageSize, page);
            } else if((screenId == 68 || screenId == 151) && this.command == 62) {
               result = ShopItem.pageOf((Object[])((Object[])this.data), this.pageSize, page);
            } else if(screenId == 207 && this.command != 114) {
               result = ShopItem.pageOf((Object[])this.data, this.pageSize, page);
            } else if((screenId == 68 || screenId == 151 || screenId == 207) && this.command == 114) {
               result = ShopItem.fetchPage(this.itemId, this.fallbackFormatter, this.pageSize, page);
            } else if(screenId == 82) {
               result = PlayerCharacter.fetchMemberPage(this, this.itemId, this.pageSize, page);
            } else if(screenId == 79) {
               // Screen 79 picks members, applicants or allies by the owner's sub type; any other
               // sub type fetches nothing.
               if(subType == 0) {
                  result = Nation.fetchMemberPage(this.store, this.pageSize, page);
               } else if(subType == 1) {
                  result = Nation.fetchApplicantPage(this.store, this.pageSize, page);
               } else if(subType == 3) {
                  result = Nation.fetchAllyPage(this.store, this.pageSize, page);
               }
            } else if(screenId == 74) {
               result = Nation.fetchPage(this.store, this.pageSize, page);
            } else if(screenId == 89) {
               result = OpponentTeam.fetchPage(this.pageSize, page);
            } else if(screenId == 112) {
               result = EquipData.fetchPage(this.pageSize, page);
            } else if(screenId == 92) {
               result = Achievement.fetchPage(this.selector, this.itemId, this.pageSize, page);
            } else if(screenId == 206) {
               result = Achievement.fetchLogPage(this.selector, this.pageSize, page);
            } else if(screenId == 83) {
               result = Photo.fetchUnitPhotos(this.cursor, this.pageSize, page);
            } else if(screenId == 84) {
               result = Photo.searchPhotos(this.itemId, (String)this.data, this.pageSize, page, (byte)this.command);
            } else if(screenId == 98) {
               result = Nation.fetchContributionPage(this.pageSize, page, this.itemId, this.store);
            } else if(screenId == 131) {
               result = Siege.fetchPage(this.reader, this.itemId, this.pageSize, page);
            } else if(screenId == 136) {
               result = Nation.fetchLogPage(this.store, this.pageSize, page);
            } else if(screenId == 141) {
               result = Nation.fetchInvitePage(this.owner, this.store, this.pageSize, page);
            } else if(screenId == 140) {
               result = Nation.fetchRequestPage(this.owner, this.store, this.pageSize, page);
            } else if(screenId == 202) {
               result = Leaderboard.fetchPage(this.timer, this.pageSize, page);
            } else if(screenId == 204) {
               result = PlayerCharacter.fetchListPage(this.renderer, this.pageSize, page);
            } else if(screenId == 208) {
               result = PlayerCharacter.fetchDetailPage(this.renderer, this.pageSize, page);
            } else if(screenId == 209) {
               result = TrialState.fetchPage(this.owner, this.decoder, this.pageSize, page);
            } else if(screenId == 205) {
               result = Tournament.fetchPage(this.owner, this.binder, this.itemId, this.pageSize, page);
            } else if(screenId == 115) {
               result = Achievement.fetchRewardPage(this.selector, this.pageSize, page);
            } else if(screenId == 123) {
               result = ListFilter.fetchPage(this.progress, this.pageSize, page);
            } else if(screenId == 124) {
               result = Shop.fetchPage(this.tally, this.pageSize, page);
            } else if(screenId == 125) {
               result = ItemTree.fetchPage(this.buffer, this.pageSize, page);
            } else if(screenId == 126) {
               result = Roster.fetchPage(this.roster, this.pageSize, page);
            }

            // A null result keeps the previous page, counts and index, and skips the redraw.
            if(result == null) {
               return false;
            }

            // Any array whose length is not 2 leaves an empty page with total 0 and changed false,
            // so nothing is redrawn.
            this.pageItems = new Vector();
            this.itemTotal = 0;
            if(result != null && result.length == 2) {
               this.pageItems = (Vector)result[0];
               this.itemTotal = ((Integer)result[1]).intValue();
               changed = true;
            }
         } else {
            changed = this.buildLocalPage();
         }

         // Ceiling division with a floor of 1: 25 items at pageSize 10 give 2 + 1 = 3 pages, and 0
         // items give 1 page. pageIndex is then pulled back to the last page, e.g. from 5 to 2.
         // With pageSize 0 this step is skipped, and pageTotal keeps its old value.
         if(this.pageSize > 0) {
            this.pageTotal = this.itemTotal / this.pageSize;
            if(this.itemTotal % this.pageSize > 0) {
               ++this.pageTotal;
            }

            if(this.pageTotal < 1) {
               this.pageTotal = 1;
            }

            if(this.pageIndex > this.pageTotal - 1) {
               this.pageIndex = this.pageTotal - 1;
            }
         }

         // Flag 8 writes the current state into the entry last activated by restoreCache.
         if(this.hasFlag(8) && this.activeEntry != null) {
            this.activeEntry.save();
         }

         if(changed) {
            this.dispatchCommand();
         }

         // A null or empty page counts as empty.
         boolean isEmpty = this.pageItems != null && !this.pageItems.isEmpty()?false:true;
         if(!isEmpty) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Passes the page to the MenuScreen routine for the owner's screen id, then writes page/total
    * into the labels with ids 904 and 964 if present, and refreshes text bubbles in the content
    * panel. Some cases ignore pageItems and redraw from their own context object. An exception
    * from any step is swallowed, and the remaining steps, including the labels, are skipped.
    */
   private void dispatchCommand() {
      if(this.owner != null) {
         int screenId = this.owner.getScreenId();

         try {
            switch(screenId) {
            case 41:
               MenuScreen.showPageList(this.owner, this.pageItems);
               break;
            case 42:
               MenuScreen.showShopItemList(this.owner, this.pageItems);
               break;
            case 44:
               MenuScreen.showMailList(this.owner, this.pageItems);
               break;
            case 60:
               MenuScreen.showCharacterList(this.owner, this.pageItems);
               break;
            case 61:
               MenuScreen.showNpcList(this.owner, this.pageItems);
               break;
            // Screens 68 and 207 share a case that also reapplies the player's theme after
            // listing.
            case 68:
            case 207:
               MenuScreen.showShopItemList(this.owner, this.pageItems);
               MenuScreen.applyTheme(this.owner, AccountManager.player, true);
               break;
            case 73:
               MenuScreen.showRecordList(this.owner, this.pageItems);
               break;
            case 74:
               MenuScreen.showNationList(this.owner, this.store, true);
               break;
            case 79:
               MenuScreen.showNationMembers(this.owner, this.store, false);
               break;
            case 82:
               MenuScreen.showMemberList(this.owner, this.pageItems);
               break;
            case 83:
               MenuScreen.showPhotoList(this.owner, this.pageItems, false);
               break;
            case 84:
               MenuScreen.showPhotoSearchList(this.owner, this.pageItems);
               break;
            case 89:
               MenuScreen.showOpponentList(this.owner, this.pageItems);
               break;
            case 92:
               MenuScreen.showAchievementList(this.owner, this.pageItems, false);
               break;
            case 98:
               MenuScreen.showContributionList(this.owner, this.pageItems);
               break;
            case 112:
               MenuScreen.showEquipList(this.owner, this.pageItems);
               break;
            case 115:
               MenuScreen.refreshRewards(this.owner);
               break;
            case 121:
               // Screens 121 and 201 read the page back from data, so it is stored there before
               // their redraw.
               this.data = this.pageItems;
               MenuScreen.refreshStoredPage(this.owner);
               break;
            case 123:
               MenuScreen.refreshFilterList(this.owner);
               break;
            case 124:
               MenuScreen.refreshShop(this.owner);
               break;
            case 125:
               MenuScreen.refreshItemTree(this.owner);
               break;
            case 126:
               MenuScreen.refreshRoster(this.owner);
               break;
            case 131:
               MenuScreen.refreshSiege(this.owner, false);
               break;
            case 136:
               MenuScreen.showNationLog(this.owner, this.store);
               break;
            case 140:
               MenuScreen.showNationRequests(this.owner, this.store, false);
               break;
            case 141:
               MenuScreen.showNationInvites(this.owner, this.store, false);
               break;
            case 151:
               MenuScreen.showItemList(this.owner, this.pageItems);
               break;
            case 153:
               MenuScreen.showEntryList(this.owner, this.pageItems);
               break;
            case 201:
               this.data = this.pageItems;
               MenuScreen.refreshStoredList(this.owner, false);
               break;
            case 202:
               MenuScreen.refreshLeaderboard(this.owner);
               break;
            case 204:
               MenuScreen.refreshCharacterList(this.owner, false);
               break;
            case 209:
               MenuScreen.refreshTrial(this.owner, false);
            case 205:
               MenuScreen.refreshTournament(this.owner, false);
               break;
            case 206:
               MenuScreen.refreshAchievementLog(this.owner);
               break;
            case 208:
               MenuScreen.refreshCharacterDetails(this.owner, false);
               break;
            default:
               break;
            }

            Label label;
            // Labels are looked up by id on each redraw; the cast assumes a found element is a
            // Label.
            if((label = (Label)this.owner.findById(904)) != null) {
               label.setText(this.pageLabel());
            }

            if((label = (Label)this.owner.findById(964)) != null) {
               label.setText(this.pageLabel());
            }

            TextBubble.refresh(this.owner.getContentPanel());
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * One-based text, such as 3/7 for pageIndex 2 of 7 pages.
    */
   private String pageLabel() {
      return new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageTotal).toString();
   }

   /**
    * Turns an index within the page into a one-based position in the whole list: pageIndex 2,
    * pageSize 10 and index 4 give 25.
    */
   public final int getItemNumber(int index) {
      return this.pageIndex * this.pageSize + index + 1;
   }

   public final Vector getPageItems() {
      return this.pageItems;
   }

   /**
    * A null list is replaced by an empty Vector, so buildLocalPage still succeeds with zero items.
    */
   public final void setAllItems(Vector items) {
      this.allItems = items;
      if(this.allItems == null) {
         this.allItems = new Vector();
      }

   }

   public final Vector getAllItems() {
      return this.allItems;
   }

   /**
    * Takes effect only at the next update or local page build.
    */
   public final void setPageSize(int size) {
      this.pageSize = size;
   }

   public final int getPageSize() {
      return this.pageSize;
   }

   public final int getItemTotal() {
      return this.itemTotal;
   }

   public final void setItemTotal(int total) {
      this.itemTotal = total;
   }

   public final Player2 getFilter() {
      return this.filter;
   }

   public final void setFilter(Player2 filter) {
      this.filter = filter;
   }

   public final SkillInfo getSink() {
      return this.sink;
   }

   public final void setSink(SkillInfo sink) {
      this.sink = sink;
   }

   public final Quest2 getConfig() {
      return this.config;
   }

   public final void setConfig(Quest2 config) {
      this.config = config;
   }

   public final Mission getListener() {
      return this.listener;
   }

   public final void setListener(Mission listener) {
      this.listener = listener;
   }

   public final Nation getStore() {
      return this.store;
   }

   public final void setStore(Nation store) {
      this.store = store;
   }

   public final GameItem getFormatter() {
      return this.formatter;
   }

   public final void setFormatter(GameItem formatter) {
      this.formatter = formatter;
   }

   public final void setFallbackFormatter(GameItem formatter) {
      this.fallbackFormatter = formatter;
   }

   public final Unit getCursor() {
      return this.cursor;
   }

   public final void setCursor(Unit cursor) {
      this.cursor = cursor;
   }

   public final PlayerCharacter getRenderer() {
      return this.renderer;
   }

   public final void setRenderer(PlayerCharacter renderer) {
      this.renderer = renderer;
   }

   public final Photo getSnapshot() {
      return this.snapshot;
   }

   public final void setSnapshot(Photo snapshot) {
      this.snapshot = snapshot;
   }

   public final Invitation getPainter() {
      return this.painter;
   }

   public final void setPainter(Invitation painter) {
      this.painter = painter;
   }

   public final TrialState getDecoder() {
      return this.decoder;
   }

   public final void setDecoder(TrialState decoder) {
      this.decoder = decoder;
   }

   public final Tournament getBinder() {
      return this.binder;
   }

   public final void setBinder(Tournament binder) {
      this.binder = binder;
   }

   public final DungeonSession getTracker() {
      return this.tracker;
   }

   public final void setTracker(DungeonSession tracker) {
      this.tracker = tracker;
   }

   public final MailMessage getQueue() {
      return this.queue;
   }

   public final void setQueue(MailMessage queue) {
      this.queue = queue;
   }

   public final ShopItem getMapper() {
      return this.mapper;
   }

   public final void setMapper(ShopItem mapper) {
      this.mapper = mapper;
   }

   public final OpponentTeam getResolver() {
      return this.resolver;
   }

   public final void setResolver(OpponentTeam resolver) {
      this.resolver = resolver;
   }

   public final Achievement getSelector() {
      return this.selector;
   }

   /**
    * Returns this so the call can be chained.
    */
   public final Paginator setSelector(Achievement selector) {
      this.selector = selector;
      return this;
   }

   public final PetProfile getLoader() {
      return this.loader;
   }

   public final void setLoader(PetProfile loader) {
      this.loader = loader;
   }

   public final Offer getTheme() {
      return this.theme;
   }

   public final void setTheme(Offer theme) {
      this.theme = theme;
   }

   public final ChatMessage getScroller() {
      return this.scroller;
   }

   public final void setScroller(ChatMessage scroller) {
      this.scroller = scroller;
   }

   public final Pet getSorter() {
      return this.sorter;
   }

   public final void setSorter(Pet sorter) {
      this.sorter = sorter;
   }

   public final Siege getReader() {
      return this.reader;
   }

   public final void setReader(Siege reader) {
      this.reader = reader;
   }

   public final ItemList getItemList() {
      return this.itemList;
   }

   public final void setItemList(ItemList itemList) {
      this.itemList = itemList;
   }

   public final Leaderboard getTimer() {
      return this.timer;
   }

   public final void setTimer(Leaderboard timer) {
      this.timer = timer;
   }

   public final EventData getSummary() {
      return this.summary;
   }

   public final void setSummary(EventData summary) {
      this.summary = summary;
   }

   public final RankTree getMetrics() {
      return this.metrics;
   }

   public final void setMetrics(RankTree metrics) {
      this.metrics = metrics;
   }

   public final HelpPanel getMenu() {
      return this.menu;
   }

   public final void setMenu(HelpPanel menu) {
      this.menu = menu;
   }

   public final UnitData2 getAdapter() {
      return this.adapter;
   }

   public final void setAdapter(UnitData2 adapter) {
      this.adapter = adapter;
   }

   public final ChallengeState getNavigator() {
      return this.navigator;
   }

   public final void setNavigator(ChallengeState navigator) {
      this.navigator = navigator;
   }

   public final Task getPager() {
      return this.pager;
   }

   public final void setPager(Task pager) {
      this.pager = pager;
   }

   public final Battle getOptions() {
      return this.options;
   }

   public final void setOptions(Battle options) {
      this.options = options;
   }

   public final Deck getCounter() {
      return this.counter;
   }

   public final void setCounter(Deck counter) {
      this.counter = counter;
   }

   public final ListFilter getProgress() {
      return this.progress;
   }

   public final void setProgress(ListFilter progress) {
      this.progress = progress;
   }

   public final Shop getTally() {
      return this.tally;
   }

   public final void setTally(Shop tally) {
      this.tally = tally;
   }

   public final ItemTree getBuffer() {
      return this.buffer;
   }

   public final void setBuffer(ItemTree buffer) {
      this.buffer = buffer;
   }

   public final Roster getRoster() {
      return this.roster;
   }

   public final void setRoster(Roster roster) {
      this.roster = roster;
   }

   public final TradeInfo getMeter() {
      return this.meter;
   }

   public final void setMeter(TradeInfo meter) {
      this.meter = meter;
   }

   /**
    * These static helpers let other code in the package read and overwrite the paging fields
    * directly, bypassing update. pageTotal and pageIndex are therefore not re-clamped after such
    * writes.
    */
   static int itemTotalOf(Paginator paginator) {
      return paginator.itemTotal;
   }

   static Vector allItemsOf(Paginator paginator) {
      return paginator.allItems;
   }

   static int pageIndexOf(Paginator paginator) {
      return paginator.pageIndex;
   }

   static Vector pageItemsOf(Paginator paginator) {
      return paginator.pageItems;
   }

   static int pageTotalOf(Paginator paginator) {
      return paginator.pageTotal;
   }

   static int pageSizeOf(Paginator paginator) {
      return paginator.pageSize;
   }

   /**
    * Each store helper assigns the value and returns it.
    */
   static int storeItemTotal(Paginator paginator, int value) {
      return paginator.itemTotal = value;
   }

   static Vector storeAllItems(Paginator paginator, Vector value) {
      return paginator.allItems = value;
   }

   static int storePageIndex(Paginator paginator, int value) {
      return paginator.pageIndex = value;
   }

   static Vector storePageItems(Paginator paginator, Vector value) {
      return paginator.pageItems = value;
   }

   static int storePageTotal(Paginator paginator, int value) {
      return paginator.pageTotal = value;
   }

   static int storePageSize(Paginator paginator, int value) {
      return paginator.pageSize = value;
   }
}

package app.ui;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

   private static int[][] rectTable;
   private static String[] nameTable;
   private static int[][] offsetTable;
   private static String[] titleTable;
   private static int[][] sizeTable;
   byte kind = -1;
   private static Vector pending;
   private int counter = 0;
   private Group container;
   private Hashtable attributes;
   private MenuScreen parent;
   private MenuScreen parent2;
   private Vector items = new Vector();
   private Handler controller;
   private Object payload;
   private static Hashtable registry;
   private int flags2;
   private int flags3;

   public static void openPicture(Actor actor, Picture picture, MenuScreen parent) {
      if(picture == null) {
         return;
      }

      Picture.prepare(picture);
      MenuScreen screen = createScreen(85);
      Paginator data;
      (data = new Paginator(screen)).setPicture(picture);
      data.setActor(actor);
      screen.parent = parent;
      screen.controller = ActionDispatcher.getInstance();
      screen.center();
      // screen is always non-null here, since its members were already used above.
      if(screen != null) {
         try {
            Paginator info;
            Picture shown;
            // The image is scaled to the box of child 8501 so it fits whatever size the layout
            // gives it.
            if((info = (Paginator)screen.payload) != null && (shown = info.getPicture()) != null) {
               ImageView view;
               if((view = (ImageView)screen.findChild(8501)) != null) {
                  view.setImage(Tools.scaleImage(shown.image, view.getBoxWidth(), view.getBoxHeight(), true));
               }

               Label descriptionLabel;
               if((descriptionLabel = (Label)screen.findChild(8503)) != null) {
                  descriptionLabel.setText(shown.getDescription());
               }
            }
         } catch (Exception e) {
         }
      }

      push(screen);
   }

   public static void openMonsterBook() {
      MenuScreen screen = createScreen(82);
      Paginator data = new Paginator(screen);
      screen.controller = ActionDispatcher.getInstance();
      screen.center();
      screen.container.addOverlay(new Tooltip(Tooltip.defaultStyle, 2, true));
      data.mode = 1;
      Group list;
      // Without the scroll list no page size is known, so the screen is neither loaded nor pushed.
      if((list = screen.findScrollList(8201)) == null) {
         return;
      }

      data.setPageSize(list.getChildCount());
      data.loadPage();
      push(screen);
   }

   public static void refreshMonsterTooltip(MenuScreen screen) {
      updateMonsterBook(screen, (Vector)null, false);
   }

   public static void fillMonsterBook(MenuScreen screen, Vector units) {
      updateMonsterBook(screen, units, true);
   }

   // fill rebuilds the entries; otherwise only the tooltip of the selected entry is refreshed
   private static void updateMonsterBook(MenuScreen screen, Vector units, boolean fill) {
      if(screen == null) {
         return;
      }

      try {
         Paginator data;
         // payload is set when a Paginator is built on this screen; a screen opened without one
         // makes the refresh a no-op.
         if((data = (Paginator)screen.payload) == null) {
            return;
         }

         ScrollList list;
         if((list = screen.findScrollList(8201)) == null) {
            return;
         }

         // The tooltip path reads list.selected, so a selection must exist before it runs.
         if(list.selected == null) {
            list.select(0);
         }

         if(fill) {
            for(int i = 0; i < list.getChildCount(); ++i) {
               Unit unit = null;
               // Pages shorter than the list leave the extra entries with null data and empty
               // text.
               if(!Util.isOutOfRange(i, units)) {
                  unit = (Unit)units.elementAt(i);
               }

               ScrollListEntry entry;
               if((entry = (ScrollListEntry)list.getChild(i)) != null) {
                  entry.setData(unit);
                  Label nameLabel;
                  if((nameLabel = (Label)entry.findById(8203)) != null) {
                     // A unit never seen shows its number with full-width question marks in place
                     // of the name.
                     nameLabel.setText(unit != null
                           ? new StringBuffer().append(unit.number).append(".   ")
                           .append(unit.getSeenCount() > 0 ? unit.getName() : "\uff1f\uff1f\uff1f").toString() : "");
                  }

                  Label noteLabel;
                  if((noteLabel = (Label)entry.findById(8204)) != null) {
                     noteLabel.setText(unit != null ? unit.getSeenCount() > 0 ? unit.note : "\uff1f\uff1f\uff1f" : "");
                  }
               }
            }

            Label progressLabel;
            if((progressLabel = (Label)screen.findChild(8206)) != null) {
               int percent = 0;
               // Without a total there is nothing to divide by, so the shown progress stays 0%.
               // Example: done 37 of total 150 gives 3700 / 150 = 24%, with integer division
               // truncating.
               if(data.total != 0) {
                  percent = data.done * 100 / data.total;
               }

               progressLabel.setText(new StringBuffer().append(percent).append("%").toString());
            }

            Label titleLabel;
            if((titleLabel = (Label)screen.findChild(8207)) != null) {
               titleLabel.setText(data.mode == 1 ? "H\u00ecnh qu\u00e1i" : "H\u00ecnh qu\u00e1i (\u0110\u00e3 xong)");
            }
         }

         // A fill only rebuilds entries and leaves the tooltip alone; the tooltip is refreshed
         // only when called without a fill.
         if(fill) {
            return;
         }

         Tooltip tooltip;
         if((tooltip = (Tooltip)screen.container.getOverlay(0)) == null) {
            return;
         }

         Unit unit;
         if((unit = (Unit)list.selected.getData()) != null && unit.hasSkill()) {
            String text = Tools.format("%U\nMi\u00eau t\u1ea3 k\u0129 n\u0103ng: %U", new String[]{unit.getSkillName(), unit.getSkillDescription()});
            // Entries in the upper half of the list get the upper-half placement, so the tooltip
            // opens away from the selected entry.
            boolean upperHalf = list.selectedIndex < list.getChildCount() / 2;
            tooltip.show(text, list.selected, upperHalf, 2);
            tooltip.setIcon(unit.icon, upperHalf ? 0 : 1);
            if(unit.icon != null) {
               tooltip.setColumnWidth(1, ((Image)unit.icon).getWidth());
            }

            tooltip.setDelay(60);
            return;
         }

         // No unit, or a unit without a skill, hides the tooltip instead of leaving stale text.
         tooltip.hide();
      } catch (Exception e) {
      }
   }

   public static void openActorList(Vector actors, int mode, int total) {
      MenuScreen screen;
      Paginator data;
      (data = Paginator.create(screen = createScreen(203))).data = actors;
      data.mode = mode;
      data.total = total;
      screen.controller = ActionDispatcher.getInstance();
      screen.center();
      fillActorList(screen);
      push(screen);
   }

   public static void fillActorList(MenuScreen screen) {
      if(screen == null) {
         return;
      }

      try {
         Paginator data;
         if((data = screen.getPaginator()) == null) {
            return;
         }

         Vector actors = (Vector)data.data;
         ScrollList list;
         if((list = screen.findScrollList(20301)) == null) {
            return;
         }

         Group template;
         if((template = screen.findScrollList(20302)) == null) {
            return;
         }

         // The selection and scroll offset are read before clear(), since clearing the list loses
         // both.
         int previousIndex = list.selectedIndex;
         int offset = 0;
         if(list.getScroller() != null) {
            offset = list.getScroller().getOffset();
         }

         list.clear();

         for(int i = 0; i < actors.size(); ++i) {
            Actor actor = null;
            if(!Util.isOutOfRange(i, actors)) {
               actor = (Actor)actors.elementAt(i);
            }

            Group row = (Group)template.duplicate();
            list.add(row);
            row.setData(actor);
            ImageView view;
            if((view = (ImageView)row.findById(30000)) != null) {
               view.enabled = false;
            }

            fillActorRow(row, actor, 6);
         }

         list.layout();
         // A null selection after layout means nothing was kept, so the first row is selected and
         // the old position is not restored.
         if(list.selected == null) {
            list.select(0);
            return;
         }

         // keep the previous selection and scroll position
         list.restoreIndex(previousIndex);
         // The saved offset is applied negated, the opposite sign to the value read from the
         // scroller.
         list.scrollBy(0, -offset);
      } catch (Exception e) {
      }
   }

   public static void openSaleList() {
      MenuScreen screen;
      Paginator data = Paginator.create(screen = createScreen(204));
      Group list;
      if((list = screen.findScrollList(20408)) == null) {
         return;
      }

      data.setPageSize(list.getChildCount());
      data.setUnit(new Unit());
      // An empty first page shows a notice and the screen is never pushed.
      if(!data.loadPage()) {
         showNotice("Ch\u01b0a c\u00f3 nh\u00e2n v\u1eadt treo b\u00e1n ");
         return;
      }

      screen.center();
      screen.controller = ActionDispatcher.getInstance();
      // The first fill shows only column captions; owner values and rows come in a later call with
      // headersOnly false.
      fillSaleList(screen, true);
      push(screen);
   }

   // headersOnly shows the column captions instead of the owner's values and skips the rows
   public static void fillSaleList(MenuScreen screen, boolean headersOnly) {
      if(screen == null) {
         return;
      }

      try {
         Paginator data;
         if((data = screen.getPaginator()) == null) {
            return;
         }

         Unit owner;
         if((owner = data.getUnit()) == null) {
            return;
         }

         Label factionLabel;
         if((factionLabel = (Label)screen.findChild(20403)) != null) {
            factionLabel.setText(headersOnly ? "Ph\u00e1i" : owner.getFaction());
         }

         Label genderLabel;
         if((genderLabel = (Label)screen.findChild(20405)) != null) {
            genderLabel.setText(headersOnly ? "Gi\u1edbi" : owner.getGender());
         }

         Label orderLabel;
         if((orderLabel = (Label)screen.findChild(20407)) != null) {
            orderLabel.setText(headersOnly ? "Th\u1ee9 t\u1ef1" : Unit.orderName((int)owner.order));
         }

         ScrollList list;
         if((list = screen.findScrollList(20408)) == null) {
            return;
         }

         if(list.selected == null) {
            list.select(0);
         }

         if(headersOnly) {
            return;
         }

         for(int i = 0; i < list.getChildCount(); ++i) {
            Group row;
            if((row = (Group)list.getChild(i)) != null) {
               Unit unit = owner.getListed(i);
               row.setData(unit);
               String level = "";
               String value = "";
               if(unit != null) {
                  level = Tools.formatOne(TextTable.get(177), new StringBuffer().append(unit.getLevel()).append("").toString());
                  value = Formatter.formatValue(unit.getValue());
               }

               Label nameLabel;
               if((nameLabel = (Label)row.findById(20410)) != null) {
                  nameLabel.setText(unit != null
                        ? new StringBuffer().append(unit.getName()).append("(").append(level).append(value).append(")")
                        .toString() : "");
               }

               Label amountLabel;
               if((amountLabel = (Label)row.findById(20411)) != null) {
                  amountLabel.setText(unit != null ? new StringBuffer().append(unit.amount).append("").toString() : "");
               }

               Component button;
               // The button is hidden for empty rows so no action can run without a listed unit.
               if((button = (IconButton)row.findById(20412)) != null) {
                  button.setVisible(true);
                  if(unit == null) {
                     button.setVisible(false);
                  }
               }
            }
         }

         refreshPlayerPanel(screen, Game.playerState, false);
         // list.selected was set above if it was null, so only the data of the selected row can be
         // null here.
         Unit selectedUnit = (Unit)list.selected.getData();
         ImageView view;
         if(screen != null && (view = (ImageView)screen.findChild(30000)) != null) {
            if(selectedUnit != null) {
               view.setImage(selectedUnit.portrait);
            }

            view.setVisible(selectedUnit != null);
         }
      } catch (Exception e) {
      }
   }

   public static void openRosterList() {
      MenuScreen screen;
      Paginator data = Paginator.create(screen = createScreen(202));
      Group list;
      if((list = screen.findScrollList(20209)) == null) {
         return;
      }

      data.setPageSize(list.getChildCount());
      Roster roster;
      // With no current roster the screen is created but never pushed.
      if((roster = Roster.current()) == null) {
         return;
      }

      data.setRoster(roster);
      data.loadPage();
      screen.center();
      screen.controller = ActionDispatcher.getInstance();
      push(screen);
   }

   public static void fillRosterList(MenuScreen screen) {
      if(screen == null) {
         return;
      }

      try {
         Paginator data;
         if((data = screen.getPaginator()) == null) {
            return;
         }

         Roster roster;
         if((roster = data.getRoster()) == null) {
            return;
         }

         Label typeLabel;
         if((typeLabel = (Label)screen.findChild(20203)) != null) {
            typeLabel.setText(roster.typeName(roster.type));
         }

         Label categoryLabel;
         if((categoryLabel = (Label)screen.findChild(20205)) != null) {
            byte category = roster.category;
            Roster group;
            // A category index outside the names array, or no names at all, shows the fallback
            // text instead of throwing.
            categoryLabel.setText((group = roster.forCategory(category)).categoryNames != null && group.categoryNames.length > 0
                  ? Util.isOutOfBounds(category, group.categoryNames) ? "Kh\u00f4ng" : group.categoryNames[category]
                  : "Kh\u00f4ng");
         }

         Label firstHeader;
         if((firstHeader = (Label)screen.findChild(20207)) != null) {
            firstHeader.setText(roster.getHeader(0));
         }

         Label secondHeader;
         if((secondHeader = (Label)screen.findChild(20208)) != null) {
            secondHeader.setText(roster.getHeader(1));
         }

         ScrollList list;
         if((list = screen.findScrollList(20209)) == null) {
            return;
         }

         if(list.selected == null) {
            list.select(0);
         }

         for(int i = 0; i < list.getChildCount(); ++i) {
            Roster row = roster.getRow(i);
            Group item;
            if((item = (Group)list.getChild(i)) != null) {
               item.setData(row);
               Label firstCell;
               if((firstCell = (Label)item.findById(20211)) != null) {
                  // Both style bits are cleared first because the rows are reused across pages;
                  // otherwise a colour or mark from an earlier row would stay.
                  firstCell.setStyle(16384, false);
                  firstCell.setStyle(8192, false);
                  if(row != null) {
                     firstCell.setStyleValue(row.color, 16384);
                     if(row.hasMark(1)) {
                        firstCell.setStyleCode((byte)6, 8192);
                     }
                  }

                  firstCell.setText(row != null ? row.getCell(0) : "");
               }

               Label secondCell;
               if((secondCell = (Label)item.findById(20212)) != null) {
                  secondCell.setText(row != null ? row.getCell(1) : "");
               }
            }
         }
      } catch (Exception e) {
      }
   }

   public static void openGuideBook(byte type) {
      MenuScreen screen = createScreen(81);
      Paginator data = new Paginator(screen);
      screen.kind = (byte)1;
      screen.controller = ActionDispatcher.getInstance();
      screen.center();
      Label titleLabel;
      if((titleLabel = (Label)screen.findChild(8101)) == null) {
         return;
      }

      Label headerLabel = (Label)screen.findChild(8106);
      Label subLabel = (Label)screen.findChild(8107);
      if(headerLabel != null && subLabel != null) {
         titleLabel.setText("H\u01b0\u1edbng d\u1eabn chi\u1ebfn l\u01b0\u1ee3c");
         headerLabel.setText("Ti\u00eau \u0111\u1ec1");
         subLabel.setText("");
         Object[] result;
         Vector chapters = (Vector)(result = Roster.loadChapters(0))[0];
         // loadChapters returns the chapter list at index 0 and the mode at index 1; the mode is
         // also stored in the closing row.
         data.mode = (Integer)result[1];
         // A guide with no chapters shows a notice and the screen is not pushed.
         if(chapters != null && chapters.size() > 0) {
            fillGuideBook(screen, chapters);
            push(screen);
            return;
         }

         showNotice("Kh\u00f4ng c\u00f3 s\u00e1ch l\u01b0\u1ee3c!");
      }
   }

   public static void fillGuideBook(MenuScreen screen, Vector entries) {
      if(screen == null) {
         return;
      }

      try {
         Paginator data;
         if((data = (Paginator)screen.payload) == null) {
            return;
         }

         byte screenKind;
         Label titleLabel;
         // Only kind 1 screens, set by openGuideBook, have the title rewritten and get a closing
         // row.
         if((screenKind = screen.kind) == 1 && (titleLabel = (Label)screen.findChild(8101)) != null) {
            String title = "H\u01b0\u1edbng d\u1eabn chi\u1ebfn l\u01b0\u1ee3c";
            String customTitle;
            // A non-empty String in data.data replaces the default title.
            if(data.data != null && data.data instanceof String && !Util.isEmpty(customTitle = (String)data.data)) {
               title = customTitle;
            }

            titleLabel.setText(title);
         }

         ScrollList list;
         if((list = screen.findScrollList(8102)) == null) {
            return;
         }

         ScrollListEntry template;
         if((template = (ScrollListEntry)screen.findChild(8103)) == null) {
            return;
         }

         list.clear();
         if(entries != null && entries.size() > 0) {
            for(int i = 0; i < entries.size(); ++i) {
               Object entry = null;
               Chapter chapter = null;
               Roster roster = null;
               if(!Util.isOutOfRange(i, entries)) {
                  if((entry = entries.elementAt(i)) != null && entry instanceof Chapter) {
                     chapter = (Chapter)entry;
                  }

                  if(entry != null && entry instanceof Roster) {
                     roster = (Roster)entry;
                  }
               }

               // Null entries and entries of other types are skipped, so the list can be shorter
               // than entries.
               if(entry != null) {
                  Group row;
                  (row = (ScrollListEntry)template.duplicate()).setData(entry);
                  Label titleCell;
                  if((titleCell = (Label)row.findById(8104)) != null) {
                     if(chapter != null) {
                        titleCell.setBody(chapter.title);
                     } else if(roster != null) {
                        titleCell.setVisible(false);
                     }
                  }

                  Label summaryCell;
                  if((summaryCell = (Label)row.findById(8105)) != null) {
                     if(chapter != null) {
                        // The summary shows only for chapters that are open and unread; locked or
                        // read chapters show the marker instead.
                        if(!chapter.isLocked() && !chapter.isRead()) {
                           summaryCell.setVisible(true);
                           summaryCell.setBody(chapter.summary);
                        } else {
                           summaryCell.setVisible(false);
                        }
                     } else if(roster != null) {
                        summaryCell.setVisible(false);
                     }
                  }

                  Label linkCell;
                  if((linkCell = (Label)row.findById(8108)) != null) {
                     if(chapter != null) {
                        linkCell.setVisible(false);
                     } else if(roster != null) {
                        linkCell.setBody(roster.title);
                     }
                  }

                  Component marker;
                  if((marker = (Label)row.findById(8110)) != null) {
                     if(chapter != null && (chapter.isLocked() || chapter.isRead())) {
                        marker.setVisible(true);
                     } else {
                        marker.setVisible(false);
                     }
                  }

                  list.add(row);
               }
            }

            // closing row: back to the previous page, or leave when there is none
            if(screenKind == 1) {
               Group row;
               (row = (ScrollListEntry)template.duplicate()).setData(new Integer(data.mode));
               Label titleCell;
               (titleCell = (Label)row.findById(8104)).setVisible(false);
               Label summaryCell;
               (summaryCell = (Label)row.findById(8105)).setVisible(false);
               Label linkCell;
               if((linkCell = (Label)row.findById(8108)) != null) {
                  linkCell.setBody(data.mode != -1 ? "V\u1ec1 trang tr\u01b0\u1edbc" : "R\u1eddi \u0111i");
               }

               Component marker;
               if((marker = (Label)row.findById(8110)) != null) {
                  marker.setVisible(false);
               }

               list.add(row);
            }
         }

         screen.center();
         if(list.selected == null) {
            list.select(0);
         }
      } catch (Exception e) {
      }
   }

   public static void openOptions() {
      MenuScreen screen = createScreen(66);
      screen.controller = ActionDispatcher.getInstance();
      screen.center();
      // The screen is pushed before it is filled, unlike the other screens, so its rows are set
      // while it is already shown.
      push(screen);
      fillOptions(screen, Game.playerState);
   }

   public static void fillOptions(MenuScreen screen, PlayerState state) {
      if(screen != null && state != null) {
         try {
            Group rows;
            if((rows = screen.findScrollList(1)) == null) {
               return;
            }

            int count = rows.getChildCount();
            for(int i = 0; i < count; ++i) {
               ScrollList row;
               // Only rows of type 2 are option rows; the index i is still the position in the
               // whole list, so the name and flag tables are read at that position.
               if((row = (ScrollList)rows.getChild(i)) != null && row.getType() == 2) {
                  Label nameLabel;
                  if((nameLabel = (Label)row.findById(3)) != null) {
                     nameLabel.setText(TextTable.optionNames[i]);
                  }

                  Label checkLabel;
                  if((checkLabel = (Label)row.findById(4)) != null) {
                     // A set flag clears the check mark, so the box is checked exactly when the
                     // flag is absent.
                     if(state.hasFlag(TextTable.optionFlags[i])) {
                        checkLabel.setChecked(false);
                     } else {
                        checkLabel.setChecked(true);
                     }
                  }
               }
            }
         } catch (Exception e) {
         }
      }
   }

   public static void openChat(int channel) {
      // Opening chat clears player flag 32768 before the screen is built.
      Game.setFlag(Game.playerState, 32768, false);
      MenuScreen screen;
      Paginator.create(screen = createScreen(64));
      screen.controller = ActionDispatcher.getInstance();
      screen.center();
      ScrollList tabs;
      if((tabs = screen.findScrollList(5)) == null) {
         return;
      }

      // The tabs are reset before the first fill so that setTabs starts from the given channel.
      tabs.reset();
      addChatMessage(screen, (ChatMessage)null, channel);
      push(screen);
   }

   public static void refreshChat(MenuScreen screen, int channel) {
      addChatMessage(screen, (ChatMessage)null, channel);
   }

   // without a message the whole channel is rebuilt; a new message is inserted on top, keeping at most 20 lines
   public static void addChatMessage(MenuScreen screen, ChatMessage message, int channel) {
      if(screen == null) {
         return;
      }

      try {
         Vector channelNames = new Vector();
         Vector channelIds = new Vector();
         ChatMessage.listChannels(channelNames, channelIds);
         // The names and ids are paired by index to build the tabs, so empty or unequal lists
         // would give tabs without ids; the update is skipped.
         if(channelNames.size() <= 0 || channelIds.size() <= 0 || channelNames.size() != channelIds.size()) {
            return;
         }

         ScrollList tabs;
         if((tabs = screen.findScrollList(5)) == null) {
            return;
         }

         tabs.setTabs(Util.toArray(channelNames), channelIds, channel);
         tabs.bindScreen(screen);
         if(tabs.selected == null) {
            tabs.select(0);
         }

         int current = -1;
         Object selectedData;
         if((selectedData = tabs.selected.getData()) != null && selectedData instanceof Integer) {
            current = (Integer)selectedData;
         }

         // A selected tab without an Integer id leaves no channel to show.
         if(current == -1) {
            return;
         }

         tabs.setData(new Integer(current));
         ScrollList lines;
         if((lines = screen.findScrollList(1)) == null) {
            return;
         }

         Component template;
         if((template = screen.findChild(8)) == null) {
            return;
         }

         // The template is styled before it is duplicated, so every copied line carries these
         // styles.
         if(template instanceof Label) {
            ((Label)template).setStyle(2, true);
            ((Label)template).setStyle(16, true);
         }

         if(message == null) {
            lines.clear();
            Vector messages = ChatMessage.getMessages(current);

            for(int i = 0; i < messages.size(); ++i) {
               ChatMessage item;
               // channel 10 lists the messages of every channel
               if((item = (ChatMessage)messages.elementAt(i)) != null && (current == 10 || item.channel == current)) {
                  Component line;
                  (line = template.duplicate()).setData(item);
                  if(line instanceof Label) {
                     ((Label)line).setBody(item.getText());
                  } else if(line instanceof TextPanel) {
                     ((TextPanel)line).setText(item.getText());
                  }

                  lines.add(line);
               }
            }

            lines.layout();
            lines.select(0);
            return;
         }

         // Channel 10 shows every channel, so a message reaches it from any channel; other
         // channels take only their own messages.
         if(current != 10 && current != message.channel) {
            return;
         }

         int offset = 0;
         if(lines.getScroller() != null) {
            offset = lines.getScroller().getOffset();
         }

         Component line;
         (line = template.duplicate()).setData(message);
         if(line instanceof Label) {
            ((Label)line).setBody(message.getText());
         } else if(line instanceof TextPanel) {
            ((TextPanel)line).setText(message.getText());
         }

         lines.insert(line, 0);
         int count;
         // The new line goes in at index 0, so once more than 20 lines exist the oldest, at the
         // bottom, is dropped. A channel never shows more than 20 lines.
         if((count = lines.getChildCount()) > 20) {
            lines.remove(lines.getChild(count - 1), false);
         }

         // getScroller is called here without the null check used above; a null scroller throws
         // and the outer catch ends the update silently.
         lines.getScroller().setOffset(0);
         lines.layout();
         // With only one line there is no earlier selection to shift, so the sole line is
         // selected.
         if(count > 1) {
            int index;
            // Inserting at the top pushes every line down one place, so the selection moves to
            // index + 1 to stay on the same message, capped at 19, the last slot of a full list.
            // Example: selected 5 becomes 6, selected 19 stays 19.
            lines.select((index = lines.selectedIndex) < 19 ? index + 1 : 19);
            // The offset is read before the insert, then reset to 0 for layout, and restored here,
            // so the view does not jump while the reader is scrolled down.
            lines.scrollBy(0, -offset);
            return;
         }

         lines.select(0);
      } catch (Exception e) {
      }
   }

   public static void openConversation(Conversation conversation, byte kind, MenuScreen parent) {
      if(conversation == null) {
         return;
      }

      MenuScreen screen = createScreen(62);
      ConversationHandler handler = new ConversationHandler(conversation);
      screen.controller = handler;
      screen.kind = kind;
      screen.parent = parent;
      screen.payload = conversation;
      // Page -1 is passed as the starting page, and the options are built after the page is shown.
      ConversationHandler.showPage(screen, conversation, -1, true);
      ConversationHandler.showOptions(screen, conversation);
      screen.center();
      push(screen);
   }
}

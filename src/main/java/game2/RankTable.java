/*
 * Models ranking data from the server, with one class in several roles: the top-level table
 * holding categories and the chosen sort key and position, each category with its sort values and
 * names, each ranked row with rank, label, flags and options, and the summary records read by
 * fetchRows. fetchTable loads the categories, showRanking and showSortMenu offer them as option
 * menus, and fetchSorted requests one page of rows for the chosen category and sort value. Every
 * reader consumes packet fields in a fixed order that must match the reply layout.
 */
package game2;

import java.util.Vector;

public final class RankTable {
   private int id;
   public String name = "";
   public String label;
   public String[] names;
   private String errorMessage = "";
   public int rank;
   public byte sortKey;
   public byte sortPos;
   private Vector entries = new Vector();
   private Vector items = new Vector();
   private String[] labels;
   private String[] options;
   private byte flags;
   public byte extra;
   private byte[] values;
   private byte type;

   public static RankTable read(Packet packet) {
      RankTable table;
      (table = new RankTable()).id = packet.readInt();
      table.type = packet.readByte();
      table.name = packet.readString();
      // Type 1 marks a record whose extra string is an error message; getRows shows that message
      // instead of fetching.
      if(table.type == 1) {
         table.errorMessage = packet.readString();
      }

      return table;
   }

   public final Object[] getRows() {
      if(this.type == 1) {
         ScreenBuilder.createError(this.errorMessage);
         return null;
      } else {
         return fetchRows(this.id);
      }
   }

   public static Object[] fetchRows(int id) {
      Packet packet;
      (packet = new Packet(16005)).writeInt(id);
      // Returns null when the send fails or no reply is current. Otherwise the array holds the
      // Vector of records, the total as an Integer, and the server message, in that order.
      if(!PacketFactory.sendAndWait(packet)) {
         return null;
      } else if((packet = PacketFactory.getCurrent()) == null) {
         return null;
      } else {
         int total = packet.readInt();
         String message = packet.readString();
         byte count = packet.readByte();
         Vector tables = new Vector();

         for(int i = 0; i < count; ++i) {
            tables.addElement(read(packet));
         }

         return new Object[]{tables, new Integer(total), message};
      }
   }

   public final void setSortMode(byte sortKey) {
      this.sortKey = sortKey;
      // Choosing a new category resets the position to its first sort value.
      this.sortPos = 0;
   }

   public static RankTable fetchTable() {
      Packet packet = new Packet(13541);
      if(!PacketFactory.sendAndWait(packet)) {
         return null;
      } else if((packet = PacketFactory.getCurrent()) == null) {
         return null;
      } else {
         byte count;
         // A count of zero or less shows the closed-table error and returns null instead of an
         // empty table.
         if((count = packet.readByte()) <= 0) {
            ScreenBuilder.createError("Bảng xếp hạng tạm đóng!");
            return null;
         }

         RankTable table;
         (table = new RankTable()).entries = new Vector();

         for(int i = 0; i < count; ++i) {
            RankTable entry = readEntry(packet);
            table.entries.addElement(entry);
         }

         table.setSortMode((byte)0);
         return table;
      }
   }

   public static Object[] fetchSorted(RankTable table, int option, int offset) {
      byte entryType = table.getEntryType(table.sortKey);
      byte pos = table.sortPos;
      RankTable entry;
      // Sends the value at sortPos from the current category's list, or -1 when that list is
      // absent or empty or when sortPos is out of range. For example, values {3,7} give 7 at
      // position 1 and -1 at position 5.
      byte value = (entry = table.getEntry(table.sortKey)).values != null && entry.values.length > 0?(StringUtil.isOutOfRange(pos, entry.values)?(byte)-1:entry.values[pos]):(byte)-1;
      Packet packet;
      (packet = new Packet(13542)).writeByte(entryType);
      packet.writeByte(value);
      packet.writeByte((byte)option);
      packet.writeShort((short)offset);
      if(!PacketFactory.sendAndWait(packet)) {
         return null;
      } else if((packet = PacketFactory.getCurrent()) == null) {
         return null;
      } else {
         short total;
         // A negative total returns null and leaves the rest of the reply unread.
         if((total = packet.readShort()) < 0) {
            return null;
         }

         byte labelCount = packet.readByte();
         table.labels = new String[labelCount];

         for(int i = 0; i < labelCount; ++i) {
            table.labels[i] = packet.readString();
         }

         byte rowCount = packet.readByte();
         table.items = new Vector();

         for(int i = 0; i < rowCount; ++i) {
            RankTable row = readRank(packet);
            table.items.addElement(row);
         }

         return new Object[]{table.items, new Integer(total)};
      }
   }

   private static RankTable readEntry(Packet packet) {
      RankTable entry;
      (entry = new RankTable()).type = packet.readByte();
      // For a category, errorMessage carries the display name that getEntryName returns.
      entry.errorMessage = packet.readString();
      byte count = packet.readByte();
      entry.values = new byte[count];
      entry.names = new String[count];

      for(int i = 0; i < count; ++i) {
         entry.values[i] = packet.readByte();
         entry.names[i] = packet.readString();
      }

      return entry;
   }

   private static RankTable readRank(Packet packet) {
      RankTable row;
      (row = new RankTable()).rank = packet.readInt();
      row.label = packet.readString();
      row.flags = packet.readByte();
      // This short is read only to step past it to the option count.
      packet.readShort();
      byte count = packet.readByte();
      row.options = new String[count];

      for(int i = 0; i < count; ++i) {
         row.options[i] = packet.readString();
      }

      // The extra byte is present only when flag 2 or 4 is set, so reading it in any other case
      // would misalign every field that follows.
      if(row.hasFlag(2) || row.hasFlag(4)) {
         row.extra = packet.readByte();
      }

      return row;
   }

   public static void showRanking(ScreenBuilder parent, RankTable table, Widget anchor) {
      if(table != null) {
         Vector entryNames = new Vector();
         Vector entryTypes = new Vector();
         Vector icons = new Vector();

         for(int i = 0; i < table.entries.size(); ++i) {
            entryNames.addElement(table.getEntryName(i));
            entryTypes.addElement(new Integer(table.getEntryType(i)));
            icons.addElement(new Integer(-1));
         }

         String[] labels = StringUtil.toStringArray(entryNames);
         ScreenBuilder menu;
         ContentPanel content;
         // Category types serve as option ids under action code 35. The menu's left edge is placed
         // at the anchor's left edge, and the menu overlaps the anchor's bottom by 5 pixels.
         if((menu = ScreenBuilder.createOption(labels, entryTypes, GameUtil.maxWidth(labels), ActionHandler.getInstance(), (byte)35, parent, -1)) != null && (content = menu.getContent()) != null && anchor != null) {
            content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
         }
      }

   }

   public static void showSortMenu(ScreenBuilder parent, RankTable table, Widget anchor) {
      if(table != null) {
         RankTable entry;
         // Only a category that has sort values gets a menu, sized 20 pixels wider than its
         // longest name and tied to action code 36; any other category shows an error.
         if((entry = table.getEntry(table.sortKey)).values != null && entry.values.length > 0) {
            Vector valueNames = new Vector();
            Vector valueIds = new Vector();
            Vector icons = new Vector();

            for(int i = 0; i < entry.values.length; ++i) {
               valueNames.addElement(entry.names[i]);
               valueIds.addElement(new Integer(entry.values[i]));
               icons.addElement(new Integer(-1));
            }

            String[] labels = StringUtil.toStringArray(valueNames);
            ScreenBuilder menu;
            ContentPanel content;
            if((menu = ScreenBuilder.createOption(labels, valueIds, GameUtil.maxWidth(labels) + 20, ActionHandler.getInstance(), (byte)36, parent, -1)) != null && (content = menu.getContent()) != null && anchor != null) {
               content.setLocation(anchor.getX(), anchor.getY() + anchor.getHeight() - 5);
            }
         } else {
            ScreenBuilder.createError("Bảng xếp hạng này không có loại hình để chọn!");
         }

      }
   }

   public final RankTable getEntry(int index) {
      // Returns null for a missing or empty list and for an index that StringUtil reports as out
      // of range.
      return this.entries != null && !this.entries.isEmpty()?(StringUtil.isOutOfRange(index, this.entries)?null:(RankTable)this.entries.elementAt(index)):null;
   }

   public final String getEntryName(int index) {
      RankTable entry;
      // When no category exists at the index, the name falls back to a fixed placeholder and
      // getEntryType returns -1.
      return (entry = this.getEntry(index)) != null?entry.errorMessage:"Không";
   }

   public final byte getEntryType(int index) {
      RankTable entry;
      return (entry = this.getEntry(index)) != null?entry.type:-1;
   }

   public final RankTable getRow(int index) {
      return this.items != null && !this.items.isEmpty()?(StringUtil.isOutOfRange(index, this.items)?null:(RankTable)this.items.elementAt(index)):null;
   }

   public final String getLabel(int index) {
      // A missing array or an out-of-range index yields an empty string rather than null.
      return this.labels == null?"":(StringUtil.isOutOfRange(index, this.labels)?"":this.labels[index]);
   }

   public final String getOption(int index) {
      return this.options == null?"":(StringUtil.isOutOfRange(index, this.options)?"":this.options[index]);
   }

   public final boolean hasFlag(int flag) {
      return (this.flags & flag) != 0;
   }
}

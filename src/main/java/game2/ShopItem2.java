/*
 * Holds shop menu nodes and offers parsed from key/value records in server replies, and performs
 * the action each node's kind selects. loadList reads the top-level list. execute then loads a
 * sub-list and opens the offer screen, opens a URL, or runs a card or URL payment. parseItem
 * derives a kind from openType and stores that openType in a static field, which later offer
 * parsing and card payments read, so a list must be parsed before its offers are used.
 */
package game2;

import java.util.Hashtable;
import java.util.Vector;

public final class ShopItem2 {
   private String title;
   private byte kind = 1;
   private String processId;
   private String type;
   private String defineId;
   private String remark;
   private String info;
   private String openType;
   private Vector items;
   private int index;
   /**
    * Holds the openType of the most recently parsed node; clears resets it to null.
    */
   private static String lastOpenType;

   private ShopItem2() {
   }

   public static ShopItem2 loadList() {
      Packet packet;
      if(!PacketFactory.sendAndWait(packet = PacketFactory.loginInfoPacket())) {
         return null;
      } else if((packet = PacketFactory.getCurrent()) == null) {
         return null;
      } else {
         ShopItem2 list;
         (list = new ShopItem2()).items = new Vector();
         // The leading int is read only to skip it before the item count.
         packet.readInt();
         int count = packet.readInt();

         for(int i = 0; i < count; ++i) {
            list.items.addElement(parseItem(packet));
         }

         return list;
      }
   }

   /**
    * Returns false only when a kind 1, 2 or 119 request cannot be sent or gets no reply; all other
    * outcomes, including unknown kinds, return true.
    */
   public final boolean execute() {
      switch(this.kind) {
      case 1:
         String groupId = this.processId;
         Packet groupReply;
         if(!PacketFactory.sendAndWait(groupReply = PacketFactory.parsedIntPacket(groupId))) {
            return false;
         } else if((groupReply = PacketFactory.getCurrent()) == null) {
            return false;
         } else {
            ShopItem2 group;
            (group = new ShopItem2()).items = new Vector();
            groupReply.readInt();
            int count = groupReply.readInt();
            String[] types = new String[count];

            for(int i = 0; i < count; ++i) {
               group.items.addElement(parseItem(groupReply));
               types[i] = group.type;
            }

            System.out.println(types);
            ScreenBuilder.openOfferScreen(group);
            return true;
         }
      case 2:
         ScreenBuilder.createError((String)null);
         Packet urlReply;
         if(!PacketFactory.sendAndWait(urlReply = PacketFactory.intPacketF(this.index))) {
            return false;
         } else if((urlReply = PacketFactory.getCurrent()) == null) {
            return false;
         } else {
            StringUtil.openUrl(urlReply.readString());
            return true;
         }
      case 3:
         ScreenBuilder.createError("Chức năng đang nghiên cứu!");
         return true;
      case 118:
         String cardType = this.type;
         Packet session;
         Packet cardReply;
         // Both strings come from the card form reply and are read in argument order, left to
         // right. A dismissed form or a failed send does nothing, and only a non-zero result shows
         // the reply's message.
         if((session = PromptForm.awaitSession(PromptForm.createCardForm(this.title, this.remark))) != null
               && PacketFactory.sendAndWait(PacketFactory.paymentPacket(session.readString(), session.readString(), this.defineId, cardType, lastOpenType))
               && (cardReply = PacketFactory.getCurrent()) != null) {
            int result = cardReply.readInt();
            String message = cardReply.readString();
            if(result != 0) {
               ScreenBuilder.createError(message);
            }
         }

         return true;
      case 119:
         return loadItemsFor(this.processId, this.type);
      case 123:
         this.requestPayUrl(this.type);
         return true;
      default:
         return true;
      }
   }

   private static ShopItem2 parseItemWithType(Packet packet, String type) {
      ShopItem2 item = new ShopItem2();
      Hashtable fields = new Hashtable();
      int count = packet.readInt();

      // Each record is count pairs of a key string and then a value string; a repeated key
      // replaces its earlier value.
      for(int i = 0; i < count; ++i) {
         fields.put(packet.readString(), packet.readString());
      }

      item.defineId = (String)fields.get("defineId");
      item.processId = (String)fields.get("processId");
      item.type = type;
      fields.get("isValid");
      item.title = (String)fields.get("title");
      item.remark = (String)fields.get("remark");
      fields.get("gameMoney1");
      // The money value is parsed and the result is discarded, yet a missing or non-numeric entry
      // still makes parseInt throw.
      Integer.parseInt((String)fields.get("money"));
      item.openType = (String)fields.get("openType");
      // The kind follows the last parsed openType, not this offer's own. A value of 56 gives kind
      // 56, which has no case in execute; any other value gives kind 118.
      if(Integer.parseInt(lastOpenType) == 56) {
         item.kind = 56;
      } else {
         item.kind = 118;
      }

      item.info = (String)fields.get("info");
      return item;
   }

   private static ShopItem2 parseItem(Packet packet) {
      ShopItem2 item = new ShopItem2();
      Hashtable fields = new Hashtable();
      int count = packet.readInt();

      for(int i = 0; i < count; ++i) {
         fields.put(packet.readString(), packet.readString());
      }

      item.title = (String)fields.get("title");
      item.type = (String)fields.get("type");
      item.processId = (String)fields.get("processId");
      item.openType = (String)fields.get("openType");
      // openType 56 maps to kind 119, which loads typed offers. Other values are used directly as
      // the kind, so "2" gives the URL action and "123" the pay URL, and a value outside a byte's
      // range makes parseByte throw.
      if(Integer.parseInt(item.openType) == 56) {
         item.kind = 119;
      } else {
         item.kind = Byte.parseByte(item.openType);
      }

      item.info = item.type;
      lastOpenType = item.openType;
      return item;
   }

   private boolean requestPayUrl(String payType) {
      Packet reply;
      // The two card strings are empty here because no form is shown.
      if(!PacketFactory.sendAndWait(reply = PacketFactory.paymentPacket("", "", this.defineId, payType, this.openType))) {
         return false;
      } else if((reply = PacketFactory.getCurrent()) == null) {
         return false;
      } else {
         int result = reply.readInt();
         System.out.println(" result = " + result);
         String message = reply.readString();
         // A non-zero result shows the message and stops. On success one int is skipped and the
         // key/value pairs that follow are scanned for the url key.
         if(result != 0) {
            ScreenBuilder.createError(message);
            return false;
         } else {
            System.out.println("*******" + reply.readInt());
            int count = reply.readInt();
            Hashtable fields = new Hashtable();

            for(int i = 0; i < count; ++i) {
               fields.put(reply.readString(), reply.readString());
            }

            String payUrl = (String)fields.get("url");
            System.out.println("***********payURL=" + payUrl);
            StringUtil.openUrl(payUrl);
            return true;
         }
      }
   }

   private static boolean loadItemsFor(String groupId, String type) {
      Packet reply;
      if(!PacketFactory.sendAndWait(reply = PacketFactory.parsedIntPacket(groupId))) {
         return false;
      } else if((reply = PacketFactory.getCurrent()) == null) {
         return false;
      } else {
         ShopItem2 group;
         (group = new ShopItem2()).items = new Vector();
         reply.readInt();
         int count = reply.readInt();

         for(int i = 0; i < count; ++i) {
            group.index = i;
            group.items.addElement(parseItemWithType(reply, type));
         }

         ScreenBuilder.openOfferScreen(group);
         return true;
      }
   }

   public final Vector getItems() {
      return this.items;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getInfo() {
      return this.info;
   }

   static {
      Static.regClass(54);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      lastOpenType = null;
   }
}

/*
 * Wraps a named blob of stored bytes and parses it into Packet objects. readEntry reads a single
 * size-prefixed record, while readEntries reads a leading session id, then a counted list of such
 * records. Both return null when data is null or any read fails. A flags int holds bits set and
 * tested through setFlag and hasFlag.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class RecordFile {
   public String name = null;

   public int typeId = 103;
   public byte[] data = null;
   public byte[] extra = null;
   private int flags;

   public final void setFlag(boolean enabled, int flag) {
      if(enabled) {
         this.flags |= flag;
      } else {
         this.flags &= ~flag;
      }

   }

   public final boolean hasFlag(int flag) {
      return (this.flags & flag) != 0;
   }

   public RecordFile(String name) {
      this.name = name;
   }

   public final Packet readEntry() {
      if(this.data == null) {
         return null;
      } else {
         Packet entry = null;
         ByteArrayInputStream bytesIn = new ByteArrayInputStream(this.data);
         DataInputStream in = new DataInputStream(bytesIn);

         Packet result;
         try {
            short size = in.readShort();
            short id = in.readShort();
            short length;
            // the size field counts the 4 header bytes
            if((length = (short)(size - 4)) >= 0) {
               byte[] payload = new byte[length];
               if(length > 0) {
                  in.readFully(payload);
               }

               entry = new Packet(id, payload);
            }

            result = entry;
         } catch (Exception e) {
            entry = null;
            return entry;
         } finally {
            Util.closeQuietly(in);
         }

         return result;
      }
   }

   public final Packet[] readEntries() {
      if(this.data == null) {
         return null;
      } else {
         ByteArrayInputStream bytesIn = new ByteArrayInputStream(this.data);
         DataInputStream in = new DataInputStream(bytesIn);

         Packet[] result;
         try {
            int sessionId;
            // A negative id leaves PacketFactory.sessionId unchanged.
            if((sessionId = in.readInt()) >= 0) {
               PacketFactory.sessionId = sessionId;
            }

            short count;
            // A negative count throws inside the try, so the whole call returns null.
            Packet[] entries = new Packet[count = in.readShort()];
            byte[] payload = null;

            for(int i = 0; i < count; ++i) {
               // The size is read as unsigned here, so 0xFFFF means 65535; records with a size
               // under 4 leave their slot in the array null.
               int length = in.readShort() & '\uffff';
               short id = in.readShort();
               if((length -= 4) >= 0) {
                  payload = new byte[length];
                  if(length > 0) {
                     in.readFully(payload);
                  }

                  entries[i] = new Packet(id, payload);
               }
            }

            result = entries;
         } catch (Exception e) {
            result = null;
            return result;
         } finally {
            Util.closeQuietly(in);
         }

         return result;
      }
   }
}

/*
 * Opens a socket connection on its own thread and wraps it in a PacketWriter for outgoing data and
 * a PacketReaderThread for incoming data. connect returns at once, and run sets flag 1 after the
 * attempt, so callers poll hasFlag and isReady to learn the outcome. disconnect may arrive before
 * the connection completes: it sets flag 2, and run closes the streams once it sees that flag.
 */
package game3;

import java.io.IOException;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketClient implements Runnable {

   private PacketWriter writer = null;

   private PacketReaderThread reader = null;

   private SocketConnection socket = null;

   public String url = "";

   public Thread thread;

   // Flag 1: the connection attempt has finished; flag 2: closing was requested.
   private volatile byte state;

   public final boolean hasFlag(byte flag) {
      return (this.state & flag) != 0;
   }

   public final synchronized void setFlag(boolean set, byte flag) {
      this.state = (byte) MathUtil.setBit(true, flag, this.state);
   }

   private SocketClient(String url) {
      this.url = url;
   }

   /**
    * True only while both writer and reader exist and report themselves running.
    */
   public final boolean isReady() {
      return this.writer != null
         && this.writer.isRunning()
         && this.reader != null
         && this.reader.isRunning();
   }

   public static SocketClient connect(String url) {
      SocketClient client = new SocketClient(url);
      Thread t;
      client.thread = t = new Thread(client);
      t.start();
      return client;
   }

   public final void disconnect() {
      try {
         this.setFlag(true, (byte) 2);
         this.closeStreams();
      } catch (Exception ex1) {
      }
      this.setFlag(true, (byte) 1);
   }

   public final void run() {
      try {
         String url = this.url;
         SocketClient context = this;
         this.url = url;
         // If opening the socket or either stream fails, any partly built objects are stopped and
         // nulled, and flag 1 is still set so waiters see the attempt end.
         context.socket = (SocketConnection) Connector.open(url);
         context.writer =
            new PacketWriter(((OutputConnection) context.socket).openDataOutputStream(), context);
         context.reader =
            new PacketReaderThread(((InputConnection) context.socket).openDataInputStream(), context);
      } catch (Exception ex) {
         this.closeStreams();
      }
      this.setFlag(true, (byte) 1);
      // Covers a disconnect that came in while Connector.open was still blocking, when
      // closeStreams had nothing to close yet.
      if (this.hasFlag((byte) 2)) {
         try {
            this.closeStreams();
         } catch (Exception ex2) {
         }
      }
   }

   /**
    * Returns false only when there is no writer; a packet whose bytes are null is dropped but
    * still reported as sent.
    */
   public final boolean send(Packet packet) {
      PacketWriter w = this.writer;
      if (w == null) {
         return false;
      } else {
         byte[] data = packet.toBytes();
         if (data == null) {
            return true;
         } else {
            w.enqueue(data);
            return true;
         }
      }
   }

   /**
    * Each field is nulled after it is stopped, so a second call does nothing.
    */
   public final void closeStreams() {
      if (this.writer != null) {
         this.writer.stop();
         this.writer = null;
      }
      if (this.reader != null) {
         this.reader.stop();
         this.reader = null;
      }
      if (this.socket != null) {
         try {
            this.socket.close();
         } catch (IOException ex) {
         }
         this.socket = null;
      }
   }
}

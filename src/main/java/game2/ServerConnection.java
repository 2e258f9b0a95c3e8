/*
 * Opens a socket to a server on a background thread and hands its streams to a PacketWriter for
 * sending and a PacketReader for receiving, both given this connection. connect is the only way to
 * create an instance, and it starts the thread at once, so callers poll isReady or the flags until
 * the link is up. Flag 1 marks that the connection attempt is over, whether it worked or not. Flag
 * 2 marks a requested shutdown, which run also honours if it arrives while connecting.
 */
package game2;

import java.io.IOException;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import lib.Connector;

/**
 * Manages a TCP socket connection to the game server.
 * Launches a communication thread that opens input/output streams
 * and provides methods to send packets and shut down the link.
 */
public final class ServerConnection implements Runnable {
   private SocketConnection socket = null;
   public Thread thread;
   private byte flags;
   public String url = "";
   private PacketWriter sender = null;
   private PacketReader receiver = null;

   public final boolean hasFlag(byte flag) {
      return (this.flags & flag) != 0;
   }

   public final void setFlag(boolean on, byte flag) {
      this.flags = (byte)StringUtil.applyFlag(true, flag, this.flags);
   }

   private ServerConnection(String url) {
      this.url = url;
   }

   public final boolean isReady() {
      // Ready only while both the writer and the reader exist and report running.
      return this.sender == null ? false : this.sender.isRunning() && this.receiver != null && this.receiver.isRunning();
   }

   public static ServerConnection connect(String url) {
      ServerConnection connection;
      (connection = new ServerConnection(url)).thread = new Thread(connection);
      connection.thread.start();
      return connection;
   }

   public final void shutdown() {
      try {
         this.setFlag(true, (byte)2);
         this.closeStreams();
      } catch (Exception e) {
      }

      this.setFlag(true, (byte)1);
   }

   public final void run() {
      try {
         this.url = this.url;
         this.socket = (SocketConnection)Connector.open(this.url);
         this.sender = new PacketWriter(((OutputConnection)this.socket).openDataOutputStream(), this);
         this.receiver = new PacketReader(((InputConnection)this.socket).openDataInputStream(), this);
      } catch (Exception e) {
         // Releases whatever was opened before the failure; flag 1 is still set below, so pollers
         // stop waiting.
         this.closeStreams();
      }

      this.setFlag(true, (byte)1);
      // A shutdown requested while connecting closes the link once the thread is done.
      if (this.hasFlag((byte)2)) {
         try {
            this.closeStreams();
         } catch (Exception e) {
         }
      }

   }

   public final boolean send(Packet packet) {
      // Returns false only when no writer exists, that is before the link opens or after
      // closeStreams. A packet that serializes to null is skipped but still reported as sent.
      if (this.sender == null) {
         return false;
      } else {
         byte[] data;
         if ((data = packet.toBytes()) == null) {
            return true;
         } else {
            this.sender.send(data);
            return true;
         }
      }
   }

   public final void closeStreams() {
      if (this.sender != null) {
         this.sender.stop();
         // Nulling the writer makes later send calls return false.
         this.sender = null;
      }

      if (this.receiver != null) {
         this.receiver.stop();
         this.receiver = null;
      }

      if (this.socket != null) {
         try {
            this.socket.close();
         } catch (IOException e) {
         }

         this.socket = null;
      }

   }
}

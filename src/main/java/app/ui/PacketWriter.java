/*
 * Sends byte packets to a DataOutputStream on its own thread, which the constructor starts.
 * enqueue appends to a FIFO Vector and wakes the thread; run writes and flushes packets in order,
 * waits on this object when the queue is empty, and closes the stream once stop is called or a
 * write fails. A static counter totals the bytes written.
 */
package app.ui;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter implements Runnable {
   private DataOutputStream out = null;
   private Vector queue = new Vector();
   private boolean running = true;
   private ServerConnection errorHandler = null;

   public PacketWriter(DataOutputStream out, ServerConnection errorHandler) {
      this.out = out;
      this.errorHandler = errorHandler;
      new Thread(this).start();
   }

   public final boolean isRunning() {
      return this.running;
   }

   public final void stop() {
      this.running = false;
      synchronized(this) {
         this.notifyAll();
      }
   }

   public final void enqueue(byte[] packet) {
      this.queue.addElement(packet);
      synchronized(this) {
         this.notifyAll();
      }
   }

   public final void run() {
      byte[] packet = null;

      while(this.running) {
         if(this.queue.size() > 0) {
            packet = (byte[])((byte[])this.queue.elementAt(0));
            this.queue.removeElementAt(0);

            try {
               this.out.write(packet);
               this.out.flush();
               bytesSent += packet.length;
            } catch (Exception e) {
               // A failed write hands cleanup to the connection and leaves the loop, dropping any
               // packets still queued.
               this.errorHandler.closeStreams();
               // a failed write ends the writer
               break;
            }
         } else {
            synchronized(this) {
               if(!this.running) {
                  break;
               }

               try {
                  // Rechecking under the lock avoids waiting after enqueue has already added a
                  // packet and notified.
                  if(this.queue.size() == 0) {
                     this.wait();
                  }
               } catch (InterruptedException e) {
                  ;
               }
            }
         }
      }

      try {
         this.out.close();
      } catch (IOException e) {
         ;
      }

   }

   private static int bytesSent;

   static {
      Static.regClass((byte)9);
      cinitclone();
   }

   public static void cinitclone() {
      bytesSent = 0;
   }

   public static void clears() {
      bytesSent = 0;
   }
}

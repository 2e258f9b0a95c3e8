/*
 * Runs connects and response handling on background threads. startConnect spawns a one-shot task
 * that connects with the target node's title and then sets the node's kind to 1 on a 200 reply or
 * 2 otherwise. submitResponse feeds one shared worker, created on first use, which parks in wait
 * until a response arrives, reports it to SceneView and empties the slot for the next one. stop
 * ends that loop.
 */
package game2;

public final class ConnectTask implements Runnable {
   private TreeNode target;
   private ResourceEntry response;
   /**
    * 0 selects the one-shot connect path in run and 1 the waiting worker loop; -1 matches neither
    * case, so run returns at once.
    */
   private byte mode = -1;
   private boolean running = true;
   private boolean waiting = false;
   private static ConnectTask instance;

   /**
    * notify is sent only while the worker is parked in wait, which the waiting flag tracks.
    */
   private synchronized void wakeUp() {
      if(this.waiting) {
         this.notify();
      }

   }

   public static void stop() {
      if(instance != null) {
         instance.running = false;
         instance.wakeUp();
      }
   }

   public static void startConnect(TreeNode target) {
      ConnectTask task;
      (task = new ConnectTask()).target = target;
      task.mode = 0;
      Thread thread;
      (thread = new Thread(task)).start();
   }

   public static boolean submitResponse(ResourceEntry response) {
      if(instance == null) {
         (instance = new ConnectTask()).response = response;
         instance.mode = 1;
         Thread thread;
         (thread = new Thread(instance)).start();
      } else {
         // The slot holds one response at a time; a second submission made before the worker
         // empties it is rejected with false rather than queued.
         if(instance.response != null) {
            return false;
         }

         instance.response = response;
         instance.wakeUp();
      }

      return true;
   }

   public final void run() {
      switch(this.mode) {
      case 0:
         try {
            // The attempt is skipped when a game session already exists. An exception ends it
            // without a message and leaves the node's kind unchanged.
            if(this.target != null && PacketFactory.gameSession == null) {
               String title = this.target.title;
               PacketFactory.hintText = "Thử kết nối 2, hãy đợi...";
               PacketFactory.lastTime = System.currentTimeMillis();
               ResourceEntry result = PacketFactory.connect(title, PacketFactory.newPacketH());
               this.response = result;
               this.handleResponse(true);
               if(result.kind == 200) {
                  this.target.kind = 1;
               } else {
                  this.target.kind = 2;
               }

               this.target = null;
            }

            return;
         } catch (Exception e) {
            return;
         }
      case 1:
         while(this.running) {
            synchronized(this) {
               // sleep until a response is submitted; leave once stopped
               while(this.response == null) {
                  try {
                     this.waiting = true;
                     this.wait();
                     this.waiting = false;
                  } catch (Exception e) {
                     ;
                  }

                  // A wake-up caused by stop exits here before the slot is read; a wake-up caused
                  // by submitResponse finds a non-null response and goes on to handle it.
                  if(!this.running) {
                     return;
                  }
               }
            }

            if(this.response != null) {
               this.handleResponse(false);
            }
         }
      }

   }

   private final boolean handleResponse(boolean connecting) {
      if(this.response == null) {
         return true;
      } else {
         this.updateUi();
         // Kind 200 counts as success. Other kinds show the busy hint only when no scene is open,
         // and during a connect also only when no game session exists yet.
         if(this.response.kind == 200) {
            SceneView.markSuccess();
         } else if(!SceneView.sceneOpen) {
            boolean shouldNotify = true;
            if(connecting && PacketFactory.gameSession != null) {
               shouldNotify = false;
            }

            if(shouldNotify) {
               SceneView.showBusy();
               PacketFactory.hintText = GameUtil.fillPlaceholder("Đổi đại diện (%U), hãy đợi...", SceneView.panelOpen?"Mở":"Đóng");
               PacketFactory.lastTime = System.currentTimeMillis();
               this.updateUi();
            }
         }

         // Flag 4 is set on the handled response, and then the slot is emptied so submitResponse
         // can accept the next one.
         this.response.setFlag(true, 4);
         this.response = null;
         return true;
      }
   }

   private final void updateUi() {
      if(this.response != null) {
         if(this.response.hasFlag(2)) {
            SceneView.showResource(this.response, this.response.extraData);
         } else {
            SceneView.showResource(this.response, false);
         }

      }
   }

   static {
      Static.regClass(55);
      cinitclone();
   }

   public static void cinitclone() {
      instance = null;
   }

   public static void clears() {
      instance = null;
   }
}

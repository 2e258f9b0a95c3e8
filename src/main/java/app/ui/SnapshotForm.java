package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class SnapshotForm extends FormScreen {
   private Player player;
   private VideoControl videoControl;
   /**
    * 0 means platform default, 1 JPEG and 2 PNG; the value is also passed to Photo.setData.
    */
   private byte encodingMode;
   private Photo snapshotData;
   private byte[] imageData;

   public SnapshotForm() {
      super(0, "");
   }

   /**
    * Stops and closes the player, ignoring failure of either step, and drops both references so a
    * later call does nothing.
    */
   private final void releasePlayer() {
      if(this.videoControl != null) {
         this.videoControl = null;
      }

      if(this.player != null) {
         try {
            //停止播放
            this.player.stop();
         } catch (Exception e) {
            ;
         }

         try {
            //释放资源
            this.player.close();
         } catch (Exception e) {
            ;
         }

         this.player = null;
      }

   }

   /**
    * Replaces any earlier player with one for the locator, realizes it, shows its video as a form
    * item inset by 3 pixels on each side, and starts it. Returns false when no player or video
    * control is available or any step throws.
    */
   private boolean appendText(String locator) {
      try {
         this.releasePlayer();

         this.player = Manager.createPlayer(locator);
         if(this.player == null) {
            return false;
         }

         this.player.realize();
         this.videoControl = (VideoControl)this.player.getControl("VideoControl");
         if(this.videoControl == null) {
            return false;
         }

         // Mode 0 asks for a display item the form can append.
         Item videoItem = (Item)this.videoControl.initDisplayMode(0, null);
         this.append(videoItem);
         //设置视频播放的地址和显示的大小
         this.videoControl.setDisplayLocation(3, 3);
         this.videoControl.setDisplaySize(this.getWidth() - 6, this.getHeight() - 6);
         this.player.start();
         return true;
      } catch (Exception e) {
         return false;
      }
   }
   //snapshot
   private byte[] captureSnapshot() {
      try {
         String param = null;
         int vctlWidth = this.videoControl.getSourceWidth();
         int vctlHeight = this.videoControl.getSourceHeight();
         // With default encoding, the player is released and null returned, so the Photo gets no
         // image bytes.
         if(this.encodingMode == 0) {
            this.releasePlayer();
            return null;
         }else {
            if(this.encodingMode == 1) {
               int expW;
               int expH;
               // Orientation follows the source: landscape asks for 288x216 and portrait for
               // 216x288, each side capped at the source size; e.g. a 176x144 source yields
               // 176x144.
               if(vctlWidth > vctlHeight) {
                  expW = 288;
                  expH = 216;
               } else {
                  expW = 216;
                  expH = 288;
               }

               if(expW > vctlWidth) {
                  expW = vctlWidth;
               }

               if(expH > vctlHeight) {
                  expH = vctlHeight;
               }

               param = new StringBuffer().append("encoding=jpeg&quality=80&width=").append(expW).append("&height=").append(expH).toString();
            }

            if(this.encodingMode == 2) {
               int expW;
               int expH;
               // PNG uses the smaller 160x120 frame under the same rules: a 240x320 source gives
               // 120x160.
               if(vctlWidth > vctlHeight) {
                  expW = 160;
                  expH = 120;
               } else {
                  expW = 120;
                  expH = 160;
               }

               if(expW > vctlWidth) {
                  expW = vctlWidth;
               }

               if(expH > vctlHeight) {
                  expH = vctlHeight;
               }

               param = new StringBuffer().append("encoding=png&width=").append(expW).append("&height=").append(expH).toString();
            }//end if

            return this.getSnapshotBytes(param);
         }//end if
      } catch (Exception e) {
         this.releasePlayer();
         return null;
      }
   }

   //获取快照数据后释放播放器
   private byte[] getSnapshotBytes(String param) {
      byte[] image = null;

      try {
         // When Photo.ready is false, the parameters are dropped and the platform default is used.
         // A failed snapshot clears Photo.ready, so later captures go straight to the default.
         if(!Photo.ready)
            param = null;
         image = videoControl.getSnapshot(param);
      } catch (Exception e) {
         Photo.ready = false;
      }

      this.releasePlayer();
      return image;
   }

   public static FormScreen create() {
      SnapshotForm form = new SnapshotForm();
      // Mode 100 marks the live-preview state; the encoding check is a case-insensitive substring
      // search, so JPEG wins when both are listed.
      form.mode = 100;
      byte mode;
      String encodings;
      if((encodings = System.getProperty("video.snapshot.encodings")) != null) {
         String lower = encodings.toLowerCase();
         if(lower.indexOf("jpeg") >= 0) {
            mode = 1;
         } else if(lower.indexOf("png") >= 0) {
            mode = 2;
         } else {
            mode = 0;
         }

      } else {
         mode = 0;
      }

      form.encodingMode = mode;
      boolean started = form.appendText("capture://image");
      if(!started) {
         started = form.appendText("capture://video");
      }

      if(!started) {
         return null;
      } else {
         // Commands are attached only once a player is running.
         form.attachCommands();
         return form;
      }
   }

   public final void onFormCommand() {
      // The pending command is cleared before handling so it is not handled twice.
      Command command = this.pendingCommand;
      this.pendingCommand = null;
      if(this.mode == 101) {
         if(command == this.uploadCommand) {
            this.returnToMain();
            if(this.snapshotData != null) {
               this.snapshotData.upload();
            }
         } else if(command == this.backCommand) {
            this.closeForm();
         }
      } else if(command == this.okCommand) {
         this.imageData = this.captureSnapshot();
         this.snapshotData = new Photo();
         this.snapshotData.setData(this.encodingMode, this.imageData, true);

         for(int index = this.size() - 1; index >= 0; --index) {
            this.delete(index);
         }

         this.removeCommand(this.okCommand);
         this.removeCommand(this.backCommand);
         this.mode = 101;
         if(this.snapshotData == null) {
            this.setTitle(GameUtil.format("Xem trước hình (%U)", "photo null"));
            this.addCommand(this.backCommand);
         } else {
            Image image;
            if((image = this.snapshotData.image) != null) {
               int length = this.snapshotData.getDataLength();
               // The title shows width x height and the size in K with one decimal taken from the
               // remainder: 1536 bytes give 1.5K.
               String size = new StringBuffer().append(image.getWidth()).append("x").append(image.getHeight()).append(",").append(length / 1024).append(".").append(length % 1024 / 100).append("K").toString();
               this.setTitle(new StringBuffer().append("(").append(size).append(")").toString());
               this.append(new ImageItem("", image, 0, "(Trống)"));
               this.addCommand(this.uploadCommand);
               this.addCommand(this.backCommand);
               return;
            }

            // Without a decodable image, only back is offered.
            this.setTitle(GameUtil.format("Xem trước hình (%U)", "img null"));
            this.addCommand(this.backCommand);
         }
      } else if(command == this.backCommand) {
         // Back from the live preview closes the form and releases the camera.
         this.closeForm();
         this.releasePlayer();
      }

   }
}

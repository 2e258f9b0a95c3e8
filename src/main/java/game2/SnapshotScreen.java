/*
 * Runs a camera viewfinder on a form, captures one still and offers it for upload. create reads
 * the device's snapshot encodings to choose JPEG, PNG or none, opens the image capture locator or
 * falls back to the video locator, and shows the form with type 100. On OK, handleState captures
 * bytes, wraps them in an Album, replaces the viewfinder with a preview and switches type to 101,
 * where the upload command closes the form and uploads. The player is released after every capture
 * attempt, so a new screen is needed for another photo.
 */
package game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class SnapshotScreen extends PromptForm {
   private Player player;
   private VideoControl videoControl;
   /**
    * 1 means JPEG, 2 means PNG and 0 means no supported encoding was reported, in which case
    * captureSnapshot returns null.
    */
   private byte encodingMode;
   private Album photo;
   private byte[] photoBytes;

   public SnapshotScreen() {
      super(0, "");
   }

   /**
    * Stop and close failures are ignored individually so the player reference is always cleared.
    */
   private final void releasePlayer() {
      if (this.videoControl != null) {
         this.videoControl = null;
      }

      if (this.player != null) {
         try {
            this.player.stop();
         } catch (Exception e) {
         }

         try {
            this.player.close();
         } catch (Exception e) {
         }

         this.player = null;
      }

   }

   /**
    * Replaces any earlier player, realizes the new one and embeds its video as a form item inset 3
    * pixels on each side, so a 240x320 form gets a 234x314 viewfinder. Returns false when the
    * player has no VideoControl or any step throws, which lets create try another locator.
    */
   private boolean appendChat(String locator) {
      try {
         this.releasePlayer();
         this.player = Manager.createPlayer(locator);
         if (this.player != null) {
            this.player.realize();
            this.videoControl = (VideoControl)((VideoControl)((Controllable)this.player).getControl("VideoControl"));
            if (this.videoControl == null) {
               return false;
            } else {
               Item displayItem = (Item)this.videoControl.initDisplayMode(0, (Object)null);
               this.append(displayItem);
               this.videoControl.setDisplayLocation(3, 3);
               this.videoControl.setDisplaySize(this.getWidth() - 6, this.getHeight() - 6);
               this.player.start();
               return true;
            }
         } else {
            return false;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Picks a target size that keeps the source orientation and never exceeds the source: a 640x480
    * source in JPEG mode asks for 288x216 at quality 80, while a 200x150 source is capped to
    * 200x150. Any failure releases the player and returns null.
    */
   private byte[] captureSnapshot() {
      try {
         int sourceWidth = this.videoControl.getSourceWidth();
         int sourceHeight = this.videoControl.getSourceHeight();
         String params = null;
         if (this.encodingMode == 0) {
            this.releasePlayer();
            return null;
         } else {
            int width;
            int height;
            if (this.encodingMode == 1) {
               if (sourceWidth > sourceHeight) {
                  width = 288;
                  height = 216;
               } else {
                  width = 216;
                  height = 288;
               }

               if (width > sourceWidth) {
                  width = sourceWidth;
               }

               if (height > sourceHeight) {
                  height = sourceHeight;
               }

               params = new StringBuffer().append("encoding=jpeg&quality=80&width=").append(width).append("&height=").append(height).toString();
            }

            if (this.encodingMode == 2) {
               if (sourceWidth > sourceHeight) {
                  width = 160;
                  height = 120;
               } else {
                  width = 120;
                  height = 160;
               }

               if (width > sourceWidth) {
                  width = sourceWidth;
               }

               if (height > sourceHeight) {
                  height = sourceHeight;
               }

               params = new StringBuffer().append("encoding=png&width=").append(width).append("&height=").append(height).toString();
            }

            return this.takeSnapshot(params);
         }
      } catch (Exception e) {
         this.releasePlayer();
         return null;
      }
   }

   private byte[] takeSnapshot(String params) {
      byte[] data = null;

      try {
         // fall back to the default encoding once explicit parameters have failed
         if (!Album.ready) {
            params = null;
         }

         data = this.videoControl.getSnapshot(params);
      } catch (Exception e) {
         // Recording the failure makes the next capture request the default encoding instead of
         // the parameters that failed.
         Album.ready = false;
      }

      // The player is released whether or not the snapshot succeeded, so the viewfinder is gone
      // after any attempt.
      this.releasePlayer();
      return data;
   }

   public static PromptForm create() {
      SnapshotScreen screen = new SnapshotScreen();
      screen.type = 100;
      String encodings;
      boolean started;
      // JPEG is preferred when both encodings are listed, since the JPEG test runs first.
      if ((encodings = System.getProperty("video.snapshot.encodings")) != null) {
         String lower;
         if ((lower = encodings.toLowerCase()).indexOf("jpeg") >= 0) {
            screen.encodingMode = 1;
         } else if (lower.indexOf("png") >= 0) {
            screen.encodingMode = 2;
         } else {
            screen.encodingMode = 0;
         }
      } else {
         screen.encodingMode = 0;
      }

      if (!(started = screen.appendChat("capture://image"))) {
         started = screen.appendChat("capture://video");
      }

      if (!started) {
         return null;
      } else {
         screen.show();
         return screen;
      }
   }

   public final void handleState() {
      // The command is taken and cleared at once so the same press is not handled twice.
      Command command = this.lastCommand;
      this.lastCommand = null;
      if (this.type != 101) {
         if (command == this.okCommand) {
            this.photoBytes = this.captureSnapshot();
            this.photo = new Album();
            this.photo.setData(this.encodingMode, this.photoBytes, true);
            SnapshotScreen screen = this;
            PromptForm form = this;
            int count = this.size();

            // Items are deleted from the last index down, so remaining indexes stay valid while
            // the form is emptied.
            for(int i = count - 1; i >= 0; --i) {
               screen.delete(i);
            }

            screen.removeCommand(form.okCommand);
            screen.removeCommand(form.backCommand);
            screen.type = 101;
            if (screen.photo == null) {
               form.setTitle(GameUtil.fillPlaceholder("Xem trước hình (%U)", "photo null"));
               form.addCommand(form.backCommand);
               return;
            }

            Image image;
            if ((image = screen.photo.image) != null) {
               int size = screen.photo.getDataSize();
               // Shows the dimensions and size in tenths of a kilobyte: 2560 bytes gives 2560/1024
               // = 2 and 512/100 = 5, so "2.5K".
               String info = new StringBuffer().append(image.getWidth()).append("x").append(image.getHeight()).append(",").append(size / 1024).append(".").append(size % 1024 / 100).append("K").toString();
               form.setTitle((new StringBuffer()).append("(").append(info).append(")").toString());
               ImageItem imageItem = new ImageItem("", image, 0, "(Trống)");
               screen.append(imageItem);
               form.addCommand(form.uploadCommand);
               form.addCommand(form.backCommand);
               return;
            }

            form.setTitle(GameUtil.fillPlaceholder("Xem trước hình (%U)", "img null"));
            form.addCommand(form.backCommand);
            return;
         }

         if (command == this.backCommand) {
            this.goBack();
            this.releasePlayer();
            return;
         }
      } else if (command == this.uploadCommand) {
         this.closeAndReturn();
         if (this.photo != null) {
            this.photo.upload();
         }

         return;
      }

      if (command == this.backCommand) {
         this.goBack();
      }

   }
}

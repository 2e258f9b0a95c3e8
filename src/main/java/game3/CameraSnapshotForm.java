package game3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import javax.microedition.lcdui.Form;

public final class CameraSnapshotForm extends ActionForm {

   /**
    * The player and its video control belong to this form alone; releasePlayer clears both, and
    * the other methods assume a non-null videoControl only while a preview is running.
    */
   private Player player;
   private VideoControl videoControl;
   /**
    * 0 means no supported snapshot format, 1 JPEG and 2 PNG, as chosen in create; the same value
    * is handed to Photo.setData along with the bytes.
    */
   private byte encoding = 0;
   private Photo photo;
   private byte[] snapshotBytes;

   public CameraSnapshotForm() {
      super(0, "");
   }

   /**
    * stop and close are each wrapped on their own, so a stop that throws still lets close run; the
    * fields are nulled afterwards, which makes repeated calls harmless.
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
    * Returns false on a null player, a missing VideoControl or any exception. A player left behind
    * by a failed attempt is released at the start of the next call, which is what the fallback in
    * create relies on.
    */
   private boolean startPreview(String locator) {
      try {
         this.releasePlayer();
         this.player = Manager.createPlayer(locator);
         if(this.player == null) {
            return false;
         } else {
            this.player.realize();
            this.videoControl = (VideoControl)(VideoControl)((Controllable)this.player).getControl("VideoControl");
            if(this.videoControl == null) {
               return false;
            } else {
               // Mode 0 is the MMAPI GUI-primitive mode, in which initDisplayMode returns an Item
               // that is appended to this form as its only content.
               this.append((Item)this.videoControl.initDisplayMode(0, (Object)null));
               this.videoControl.setDisplayLocation(3, 3);
               // The video is inset 3 pixels on every side: on a 240x320 form it lands at (3,3)
               // with size 234x314.
               this.videoControl.setDisplaySize(this.getWidth() - 6, this.getHeight() - 6);
               this.player.start();
               return true;
            }
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Picks a target size by orientation and clamps each side to the camera's source size, then
    * builds the getSnapshot options string. For JPEG with a 320x240 source, landscape gives
    * 288x216, which fits, so the options become "encoding=jpeg&quality=80&width=288&height=216".
    * Any exception releases the player and returns null.
    */
   private byte[] takeSnapshot()
   {
      try
      {
         String options = null;
         int width = this.videoControl.getSourceWidth();
         int height = this.videoControl.getSourceHeight();
         // With no supported encoding, no snapshot is taken and the player is released.
         if (this.encoding == 0)
         {
            this.releasePlayer();
            return null;
         }
         if (this.encoding == 1)
         {
            int dw;
            int dh;
            if (width > height)
            {
               // 横型
               dw = 288;
               dh = 216;
            }
            else
            {
               // 竖型
               dw = 216;
               dh = 288;
            }
            // Each side is clamped on its own, so the aspect ratio can change: a 176x208 portrait
            // source under JPEG becomes 176x208 rather than 216x288.
            if (dw > width)
            {
               dw = width;
            }
            if (dh > height)
            {
               dh = height;
            }
            options = (new StringBuffer()).append("encoding=jpeg&quality=80&width=").append(dw).append("&height=").append(dh).toString();
         }
         if (this.encoding == 2)
         {
            int dw;
            int dh;
            if (width > height)
            {
               // 横型
               dw = 160;
               dh = 120;
            }
            else
            {
               // 竖型
               dw = 120;
               dh = 160;
            }
            if (dw > width)
            {
               dw = width;
            }
            if (dh > height)
            {
               dh = height;
            }
            options = (new StringBuffer()).append("encoding=png&width=").append(dw).append("&height=").append(dh).toString();
         }
         return this.captureSnapshot(options);
      }
      catch (Exception e)
      {
         this.releasePlayer();
         return null;
      }
   }

   /**
    * When Photo.initialized is false the options are dropped and the device's default snapshot
    * format is requested. A failed capture clears that flag, so later captures fall back to null
    * options. The player is released whether or not the capture worked, and null is returned on
    * failure.
    */
   private byte[] captureSnapshot(String options)
   {
      byte[] bytes = null;
      try
      {
         if (!Photo.initialized)
         {
            options = null;
         }
         bytes = this.videoControl.getSnapshot(options);
      }
      catch (Exception e)
      {
         Photo.initialized = false;
      }
      this.releasePlayer();
      return bytes;
   }

   /**
    * The property is matched case-insensitively, and JPEG wins when both formats are listed; a
    * missing property gives encoding 0, so the preview runs but no snapshot is taken. Returns
    * null, without showing anything, if neither capture locator gives a working preview.
    */
   public static ActionForm create()
   {
      CameraSnapshotForm form = new CameraSnapshotForm();
      form.type = 100;
      String encodings = System.getProperty("video.snapshot.encodings");
      byte encoding;
      if (encodings != null)
      {
         String lower = encodings.toLowerCase();
         if (lower.indexOf("jpeg") >= 0)
         {
            encoding = 1;
         }
         else if (lower.indexOf("png") >= 0)
         {
            encoding = 2;
         }
         else
         {
            encoding = 0;
         }
      }
      else
      {
         encoding = 0;
      }
      form.encoding = encoding;
      boolean started = form.startPreview("capture://image");
      if (!started)
      {
         started = form.startPreview("capture://video");
      }
      if (!started)
      {
         return null;
      }
      form.show();
      return form;
   }

   public final void handleSubmit() {
      // The pending command is read and cleared first, so each command is acted on exactly once.
      Command command = super.pendingCommand;
      super.pendingCommand = null;
      if(super.type == 101) {
         // In the review state, upload returns to the main screen before starting the upload, and
         // back only closes the form.
         if(command == super.uploadCommand) {
            this.returnToMain();
            if(this.photo != null) {
            	this.photo.upload();
            }
         } else if(command == super.backCommand) {
            this.closeAndReturn();
         }
      } else if(command == super.confirmCommand) {
         // The bytes may be null, when the encoding is 0 or the capture fails, yet a Photo is
         // still built from them; the "img null" title below covers a Photo that ends up with no
         // image.
         this.snapshotBytes = this.takeSnapshot();
         this.photo = new Photo();
         this.photo.setData(this.encoding, this.snapshotBytes, true);
         CameraSnapshotForm preview = this;
         Form form = this;

         // Items are deleted from the last index down so the indices still to be deleted stay
         // valid; this removes the video item.
         for(int i = form.size() - 1; i >= 0; --i) {
            form.delete(i);
         }

         preview.removeCommand(preview.confirmCommand);
         preview.removeCommand(preview.backCommand);
         // Switching the type to 101 sends the next command to the review branch at the top of
         // this method.
         preview.type = 101;
         if(preview.photo == null) {
            preview.setTitle(ScreenUtil.fillPlaceholder("Xem tr\u01b0\u1edbc h\u00ecnh (%U)", "photo null"));
            preview.addCommand(preview.backCommand);
         } else {
            Image image;
            if((image = preview.photo.image) != null) {
               int size = preview.photo.getSize();
               // The part after the point is whole hundreds of bytes left over after the
               // kilobytes, not a decimal tenth: 35000 bytes gives 35000/1024 = 34 and
               // (35000%1024)/100 = 184/100 = 1, so the text reads "288x216,34.1K".
               String sizeText = (new StringBuffer()).append(image.getWidth()).append("x").append(image.getHeight()).append(",").append(size / 1024).append(".").append(size % 1024 / 100).append("K").toString();
               preview.setTitle((new StringBuffer()).append("(").append(sizeText).append(")").toString());
               form.append(new ImageItem("", image, 0, "(Tr\u1ed1ng)"));
               preview.addCommand(preview.uploadCommand);
               preview.addCommand(preview.backCommand);
               return;
            }

            preview.setTitle(ScreenUtil.fillPlaceholder("Xem tr\u01b0\u1edbc h\u00ecnh (%U)", "img null"));
            preview.addCommand(preview.backCommand);
         }
      } else if(command == super.backCommand) {
         // Back during preview closes the form first and only then stops and closes the camera
         // player.
         this.closeAndReturn();
         this.releasePlayer();
      }

   }

}

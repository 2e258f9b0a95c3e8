package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraSnapshotForm extends GameDialog {
    private Player player;
    private VideoControl videoControl;
    /**
     * Snapshot format chosen in create: 0 when the property lists neither format, 1 for JPEG, 2
     * for PNG; it is also handed to Photo.setData.
     */
    private byte encoding;
    private Photo photo;
    private byte[] snapshotData;

    public CameraSnapshotForm() {
        super(0, "");
    }

    /**
     * Stop and close each sit in their own try, so a failing stop still lets close run; both
     * fields end null, so a second call does nothing.
     */
    private final void releasePlayer() {
        if (videoControl != null) {
            videoControl = null;
        }
        if (player != null) {
            try {
                player.stop();
            } catch (Exception _ex) {
            }
            try {
                player.close();
            } catch (Exception _ex) {
            }
            player = null;
        }
    }

    /**
     * Closes any earlier player first, embeds the new one's video as a form item and starts it;
     * any failure yields false so create can try the next locator.
     */
    private boolean startCapture(String s) {
        try {
            releasePlayer();
            player = Manager.createPlayer(s);
            if (player == null) {
                return false;
            }
            player.realize();
            videoControl = (VideoControl) (VideoControl) ((Controllable) player).getControl("VideoControl");
            if (videoControl == null) {
                return false;
            }
            // Mode 0 is USE_GUI_PRIMITIVE, which returns an Item that can be appended to this
            // form; it stays until the OK handler clears the form.
            Item item = (Item) videoControl.initDisplayMode(0, null);
            append(item);
            // Leaves a 3-pixel margin on each side: a 240x320 form gives a 234x314 view.
            videoControl.setDisplayLocation(3, 3);
            videoControl.setDisplaySize(getWidth() - 6, getHeight() - 6);
            player.start();
            return true;
        } catch (Exception _ex) {
            return false;
        }
    }

    /**
     * Keeps the source's orientation and never exceeds the source size. Example: a 640x480 JPEG
     * source is landscape, so the request is encoding=jpeg&quality=80&width=288&height=216; a
     * 200x150 source caps it to 200x150.
     */
    private byte[] takeSnapshot() {
        try {
            String s = null;
            int sourceWidth = videoControl.getSourceWidth();
            int sourceHeight = videoControl.getSourceHeight();
            if (encoding == 0) {
                releasePlayer();
                return null;
            }
            if (encoding == 1) {
                int width;
                int height;
                if (sourceWidth > sourceHeight) {
                    width = 288;
                    height = 216;
                } else {
                    width = 216;
                    height = 288;
                }
                if (width > sourceWidth)
                    width = sourceWidth;
                if (height > sourceHeight)
                    height = sourceHeight;
                s = new StringBuffer().append("encoding=jpeg&quality=80&width=").append(width).append("&height=").append(height).toString();
            }
            if (encoding == 2) {
                int width;
                int height;
                if (sourceWidth > sourceHeight) {
                    width = 160;
                    height = 120;
                } else {
                    width = 120;
                    height = 160;
                }
                if (width > sourceWidth)
                    width = sourceWidth;
                if (height > sourceHeight)
                    height = sourceHeight;
                s = new StringBuffer().append("encoding=png&width=").append(width).append("&height=").append(height).toString();
            }
            return captureSnapshot(s);
        } catch (Exception _ex) {
            releasePlayer();
            return null;
        }
    }

    /**
     * With Photo.initialized false the format string is dropped and getSnapshot gets null, the
     * device default. A failed capture clears that flag, so later captures use the default; the
     * player is released either way.
     */
    private byte[] captureSnapshot(String s) {
        byte snapshot[] = null;
        try {
            if (!Photo.initialized) {
                s = null;
            }
            snapshot = videoControl.getSnapshot(s);
        } catch (Exception _ex) {
            Photo.initialized = false;
        }
        releasePlayer();
        return snapshot;
    }

    /**
     * JPEG wins over PNG when both are listed. Returns null, with no dialog shown, when neither
     * capture locator works.
     */
    public static GameDialog create() {
        CameraSnapshotForm cameraform = new CameraSnapshotForm();
        ((GameDialog) (cameraform)).type = 100;
        String s = null;
        byte encodingType = 0;
        if ((s = System.getProperty("video.snapshot.encodings")) != null) {
            s = s.toLowerCase();
            if (s.indexOf("jpeg") >= 0) {
                encodingType = 1;
            } else if (s.indexOf("png") >= 0) {
                encodingType = 2;
            }
        }
        cameraform.encoding = encodingType;
        boolean flag = false;
        flag = cameraform.startCapture("capture://image");
        if (!flag)
            flag = cameraform.startCapture("capture://video");
        if (!flag)
            return null;
        cameraform.showDialog();
        return (GameDialog) cameraform;
    }

    public final void dispatchCommand() {
        Command command = super.pendingCommand;
        super.pendingCommand = null;
        // Type 101 is the preview state set below; upload closes to the default view before
        // sending the photo.
        if (super.type == 101) {
            if (command == super.uploadCommand) {
                closeToDefault();
                if (photo != null) {
                    photo.upload();
                }
            } else if (command == super.backCommand) {
                closeDialog();
            }
            return;
        }
        if (command == super.okCommand) {
            // Taking the snapshot also releases the player; the form is then emptied of the
            // viewfinder and its commands before the preview is built.
            snapshotData = takeSnapshot();
            photo = new Photo();
            photo.setData(encoding, snapshotData, true);
            for (int index = size(); --index >= 0;) {
                delete(index);
            }
            super.removeCommand(super.okCommand);
            super.removeCommand(super.backCommand);
            super.type = 101;
            if (photo == null) {
                setTitle(GameUtils.fillPlaceholder("Xem trước hình (%U)", "photo null"));
                addCommand(super.backCommand);
            } else {
                Image image = photo.image;
                if (image != null) {
                    int dataLength = photo.getDataLength();
                    // Length is shown in truncated tenths of a kilobyte: a 288x216 image of 2560
                    // bytes gives 2560/1024 = 2 and 512/100 = 5, so the title reads
                    // (288x216,2.5K).
                    String s = new StringBuffer().append(image.getWidth()).append("x").append(image.getHeight()).append(",").append(dataLength / 1024)
                            .append(".").append(dataLength % 1024 / 100).append("K").toString();
                    setTitle(new StringBuffer().append("(").append(s).append(")").toString());
                    ImageItem imageitem = new ImageItem("", image, 0, "(Trống)");
                    append(imageitem);
                    addCommand(super.uploadCommand);
                    addCommand(super.backCommand);
                } else {
                    setTitle(GameUtils.fillPlaceholder("Xem trước hình (%U)", "img null"));
                    addCommand(super.backCommand);
                }
            }
        } else if (command == super.backCommand) {
            // Cancelling while capturing closes the dialog and frees the camera.
            closeDialog();
            releasePlayer();
        }
    }
}

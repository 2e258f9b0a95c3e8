/*
 * Stand-in for the camera's javax.microedition.media.control.VideoControl (MMAPI), which
 * MicroEmulator 2.0.4 does not supply. The camera is a device: this interface holds only the
 * members that game3.CameraSnapshotForm calls, so that the form compiles; no player here hands
 * out a VideoControl, so the form finds no camera.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	int getSourceWidth();

	int getSourceHeight();

	byte[] getSnapshot(String imageType) throws MediaException;
}

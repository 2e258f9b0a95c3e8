/*
 * Stand-in for javax.microedition.media.Manager as far as the camera needs it. MicroEmulator
 * 2.0.4's Manager answers createPlayer(String) with null for every locator, as a phone without a
 * camera; this one hands out the camera device (VideoControl.Camera) for the "capture://"
 * locators CameraSnapshotForm opens, and null for the others as before. It takes the place of
 * MicroEmulator's class where the game's classes come first on the class path (the tests, and the
 * by-hand run with --usesystemclassloader).
 */
package javax.microedition.media;

import java.io.IOException;
import javax.microedition.media.control.VideoControl;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://")) {
			return new VideoControl.Camera();
		}
		// MMAPI throws here instead of returning null.
		return null;
	}
}

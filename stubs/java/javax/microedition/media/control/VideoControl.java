/*
 * Stand-in for the camera's javax.microedition.media.control.VideoControl (MMAPI), which
 * MicroEmulator 2.0.4 does not supply. The camera is a device: this interface holds only the
 * members that game3.CameraSnapshotForm calls, and Camera below is the device, handed out by the
 * stand-in Manager for the "capture://" locators. Its snapshot is a plain picture.
 */
package javax.microedition.media.control;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import org.microemu.midp.media.BasicPlayer;

public interface VideoControl extends Control {

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	int getSourceWidth();

	int getSourceHeight();

	byte[] getSnapshot(String imageType) throws MediaException;

	/**
	 * The camera: a player that is its own VideoControl. Its sensor is 160x120 and sees one
	 * plain colour; the preview is an ImageItem of that colour (mode 0, USE_GUI_PRIMITIVE), and a
	 * snapshot is a PNG of the asked size ("encoding=png&width=..&height=..", or the sensor's).
	 */
	final class Camera extends BasicPlayer implements VideoControl {

		private static final int WIDTH = 160, HEIGHT = 120, COLOUR = 0x4080C0;
		private ImageItem preview;

		public void close() {
			setState(CLOSED);
		}

		public String getContentType() {
			return "image/png";
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		public Control getControl(String type) {
			return type.endsWith("VideoControl") ? this : null;
		}

		public Object initDisplayMode(int mode, Object arg) {
			if (mode != 0) {
				throw new IllegalArgumentException("only USE_GUI_PRIMITIVE");
			}
			preview = new ImageItem("", picture(WIDTH, HEIGHT), 0, "camera");
			return preview;
		}

		/** In USE_GUI_PRIMITIVE mode the form places the item; MMAPI ignores the location. */
		public void setDisplayLocation(int x, int y) {
		}

		public void setDisplaySize(int width, int height) throws MediaException {
			if (preview == null) {
				throw new IllegalStateException("initDisplayMode first");
			}
			// Sizes below 1 become 1 here, whereas MMAPI throws IllegalArgumentException for
			// non-positive sizes.
			preview.setImage(picture(Math.max(width, 1), Math.max(height, 1)));
		}

		public int getSourceWidth() {
			return WIDTH;
		}

		public int getSourceHeight() {
			return HEIGHT;
		}

		public byte[] getSnapshot(String imageType) throws MediaException {
			int width = WIDTH, height = HEIGHT;
			if (imageType != null) {
				if (imageType.indexOf("encoding=png") < 0) {
					throw new MediaException("unsupported: " + imageType);
				}
				width = option(imageType, "width=", WIDTH);
				height = option(imageType, "height=", HEIGHT);
			}
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(COLOUR));
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (java.io.IOException e) {
				throw new MediaException(e.toString());
			}
			return out.toByteArray();
		}

		private static int option(String options, String key, int fallback) {
			int at = options.indexOf(key);
			if (at < 0) {
				return fallback;
			}
			int end = options.indexOf('&', at);
			return Integer.parseInt(options.substring(at + key.length(), end < 0 ? options.length() : end));
		}

		private static Image picture(int width, int height) {
			Image image = Image.createImage(width, height);
			Graphics g = image.getGraphics();
			g.setColor(COLOUR);
			g.fillRect(0, 0, width, height);
			return image;
		}
	}
}

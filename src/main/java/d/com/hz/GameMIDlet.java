/*
 * Acts as the application entry point: the constructor publishes the MIDlet and its Display in
 * static fields, and startApp builds one GameCanvas, makes it current and runs it on its own
 * thread.
 */
package d.com.hz;

import game3.GameCanvas;
import game3.Static;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public static GameMIDlet instance;
	public static Display display;

	public GameMIDlet() {
		instance = this;
		display = Display.getDisplay(this);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	public void startApp() {
		// Skipped on later startApp calls, such as after a resume.
		if (GameCanvas.instance == null) {
			GameCanvas.instance = new GameCanvas();
			display.setCurrent(GameCanvas.instance);
			new Thread(GameCanvas.instance).start();
		}
	}

	public static void clears() {
		display = null;
		instance = null;
	}

	public static void cinitclone() {
	}

	static {
		Static.regClass(27);
		cinitclone();
	}
}

/*
 * Entry point: the constructor stores this object and its Display in statics, startApp creates,
 * shows and threads a single MainCanvas, and clears nulls both statics.
 */
package ui.com.hz;

import app.ui.MainCanvas;
import ui.Static;

import lib.Display;
import lib.MIDlet;

public class GameMIDlet extends MIDlet {
	public static Display display;
	public static GameMIDlet instance;

	static {
		Static.regClass(27);
		cinitclone();
	}

	public GameMIDlet() {
		instance=this;
		display=Display.getDisplay(this);
	}

	public void destroyApp(boolean arg0) {
		
	}

	public void pauseApp() {
		
	}

	public void startApp() {
		// Guard so a repeated startApp call does not build a second canvas or start a second
		// thread.
		if(MainCanvas.instance==null){
			MainCanvas.instance=new MainCanvas();
			display.setCurrent(MainCanvas.instance);
			new Thread(MainCanvas.instance).start();
		}
	}

	public static void cinitclone(){
		
	}
	public static void clears(){
		display=null;
		instance=null;
	}
}

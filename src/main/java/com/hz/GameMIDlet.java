/*
 * Entry point: the constructor stores this object and its Display in statics, startApp creates,
 * shows and threads a single GameCanvas, and clears nulls both statics.
 */
package com.hz;

import lib.Display;
import lib.MIDlet;

import unnamed.GameCanvas;
import unnamed.Static;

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
		if(GameCanvas.instance==null){
			GameCanvas.instance=new GameCanvas();
			display.setCurrent(GameCanvas.instance);
			new Thread(GameCanvas.instance).start();
		}
	}

	public static void cinitclone(){
		
	}
	public static void clears(){
		display=null;
		instance=null;
	}
}

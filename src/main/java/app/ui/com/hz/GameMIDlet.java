/*
 * Application entry point that stores itself and its display in statics; on start it creates the
 * main canvas, shows it and runs it on its own thread.
 */
package app.ui.com.hz;

import app.ui.MainCanvas;
import app.ui.Static;

import lib.Display;
import lib.MIDlet;

public class GameMIDlet extends MIDlet {
    public static Display display = null;
    public static GameMIDlet instance = null;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void startApp() {
        MainCanvas mainCanvas = null;
        // The null check keeps a repeated startApp from creating a second canvas or thread.
        if (MainCanvas.instance == null) {
            mainCanvas = new MainCanvas();
            MainCanvas.instance = mainCanvas;
            display.setCurrent(MainCanvas.instance);
            new Thread(MainCanvas.instance).start();
        }
    }

    static {
        Static.regClass(27);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        display = null;
        instance = null;
    }
}

/*
 * Starts the game on the first startApp call: builds the GameCanvas and runs a Controller on its
 * own thread; pausing stops music and pauses the Controller, and destroying saves settings.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.Controller;
import unnamed.GameCanvas;
import unnamed.SoundManager;

/**
 * The MIDlet: starts the game canvas and its thread.
 */
public class Main extends MIDlet {

    public static Main currentMidlet = null;

    protected void startApp() {
        if (currentMidlet == null) {
            // Set before the GameCanvas is built, because its constructor looks up the display
            // through it.
            currentMidlet = this;
            new GameCanvas();
            new Thread(new Controller()).start();
        } else if (SoundManager.musicDisabled) {
            //Back from pause...
            SoundManager.restartMusic();
        }
    }

    protected void pauseApp() {
        SoundManager.stopMusic();
        Controller.pause(true);
    }

    protected void destroyApp(boolean unconditional) {
        SoundManager.saveSettings();
    }
}

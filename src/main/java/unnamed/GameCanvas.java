/*
 * Is the game screen: the constructor makes it full screen and current, publishes it as canvas and
 * loads the images. paint clears to black, then draws the curtain if one is showing, else the game
 * in state 6, else the menu. Keys go to GameEngine as raw codes in state 6 and to Controller as
 * game actions otherwise. sendEvent plays a curtain close and open on a new thread.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

/**
 * The game's screen: draws the current state and hands on the keys.
 */
public class GameCanvas extends Canvas {

    public static GameCanvas canvas = null;

    //Images...
    public static Image curtainImage = null;
    public static Image backdropImage = null;
    public static Image overlayImage = null; //Viewfinder
    public static Image arrowImage = null; //Left arrow | right arrow
    public static Image iconStrip = null; //Square icons side by side
    public static Image[] markerImages = new Image[Layout.markerX.length];
    public static Image backgroundImage = null; //Loaded per card
    public static Image screenBuffer = null;

    public static int menuKey = 6; //Left soft key
    public static boolean checkpointSaved = false;
    public static int state = 0; //6 game, 10 menu, 11 options

    public GameCanvas() {
        setFullScreenMode(true);
        // Set before the images load, since a failed load calls showError, which returns to canvas
        // after its alert.
        canvas = this;
        Display.getDisplay(Main.currentMidlet).setCurrent(this);

        curtainImage = Util.loadImage("/curtain.png");
        backdropImage = Util.loadImage("/backdrop.png");
        overlayImage = Util.loadImage("/overlay.png");
        arrowImage = Util.loadImage("/arrows.png");
        iconStrip = Util.loadImage("/icons.png");
        for (int i = 0; i < markerImages.length; i++) {
            markerImages[i] = Util.loadImage("/marker" + i + ".png");
        }
    }

    public void switchTo(int state) {
        GameCanvas.state = state;
        // Leaving the game resets the menu choice; 6 is Canvas.DOWN, the same game action
        // keyPressed passes on.
        if (state != 6) {
            Controller.selected = -1;
            Controller.onMenuKey(6); //Select the first item
        }
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // The curtain draws over both game and menu while it shows.
        if (CurtainTransition.drawCurtain(g)) {
            CurtainTransition.drawCurtainEdges(g);
        } else if (state == 6) {
            GameEngine.render(g);
        } else {
            Controller.drawMenu(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (state == 6) {
            try {
                GameEngine.onKey(keyCode);
            } catch (InterruptedException ex) {
                // An interrupted game key is only printed and dropped.
                ex.printStackTrace();
            }
        } else {
            Controller.onMenuKey(getGameAction(keyCode));
        }
    }

    /**
     * Only event 4 is handled; value is final so the thread can read it.
     */
    public void sendEvent(int event, final int value) {
        if (event == 4) { //Curtain
            new Thread() {
                public void run() {
                    // A second curtain waits on the class lock, and targetHeight is set inside it,
                    // so a queued request sets its height only once the running curtain is done.
                    synchronized (CurtainTransition.class) { //One curtain at a time
                        CurtainTransition.targetHeight = value;
                        try {
                            CurtainTransition.closeCurtain();
                            CurtainTransition.openCurtain();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * An interrupt just ends the sleep early.
     */
    public static void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    public static void showError(String text) {
        Display.getDisplay(Main.currentMidlet).setCurrent(new Alert("Error", text.replace('\\', '\n'), null, AlertType.ERROR), canvas);
    }
}

/*
 * Runs the game thread and the pause menu with its options panel. run() loads settings, sounds and
 * the card deck once. It then loops forever, handing control to GameEngine.runLoop whenever
 * GameCanvas.state is 6 and idling otherwise. In state 10 (menu) or 11 (options), key actions come
 * in through onMenuKey, which moves the shared static selected index over available items or acts
 * on it through take. drawMenu paints the same items and reads the same selected index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Main;

/**
 * The game's thread, its settings, and the menu and options panels.
 */
public final class Controller implements Runnable {

    //Curtain...
    public static int curtainColor = 0x000000;
    public static int curtainSteps = 10; //Steps to close the curtain
    public static int minCurtainStep = 2;
    public static int openDivisor = 2; //Opening steps are this much smaller

    /**
     * ShotScene.step also sleeps this long after each frame move.
     */
    public static int frameDelay = 40; //Milliseconds a frame

    //Menu items: 0 Continue, 1 Retry, 2 New game, 3 Options, 4 Exit
    //Options items: 0 Sound, 1 Volume, 2 Back
    public static int selected = 0; //Selected item
    /**
     * Indices match the menu item numbers, and the array length gives the 5 items of state 10; the
     * 3 options items have no array and are built in drawMenu.
     */
    private static final String[] menuTexts = {"Continue", "Retry", "New game", "Options", "Exit"};

    public void run() {
        // Settings are read before the sound flag is checked two lines down, so music starts only
        // if the saved choice has sound on (musicDisabled true means on, as the options label
        // shows).
        SoundManager.loadSettings();
        SoundManager.loadMusicAndSound();
        if (SoundManager.musicDisabled) {
            SoundManager.restartMusic();
        }
        CardDeck.load();
        SoundManager.openMenu();

        while (true) {
            // State 6 is the game, the state pause(false) switches to. runLoop blocks until
            // stopRequested is set, then this loop takes over again.
            if (GameCanvas.state == 6) {
                try {
                    GameEngine.runLoop();
                } catch (InterruptedException ex) {
                    // An interrupt only prints the trace; the loop keeps going.
                    ex.printStackTrace();
                }
            } else {
                // Sleeping one frame keeps the outer loop from spinning while the menu or another
                // screen is up.
                GameCanvas.delay(frameDelay);
            }
        }
    }

    /**
     * Pauses the game into the menu, or goes back to the game.
     */
    public static void pause(boolean paused) {
        if (paused) {
            SoundManager.openMenu();
            GameEngine.stopRequested = true; //Ends runLoop
        } else {
            GameCanvas.canvas.switchTo(6);
        }
    }

    private static boolean available(int item) {
        if (GameCanvas.state == 11) {
            return true;
        }
        // In the menu, Continue needs a current card and Retry needs a checkpoint (lockedCard >=
        // 0); New game, Options and Exit are always available.
        return item == 0 ? GameEngine.currentCard != null : item != 1 || GameEngine.lockedCard >= 0;
    }

    /**
     * Handles a game action in the menu (state 10) or the options (state 11).
     */
    public static void onMenuKey(int action) {
        int count = GameCanvas.state == 10 ? menuTexts.length : 3;
        if (action == 1 || action == 6) { //Up, down
            // Skips unavailable items in the direction of travel. With no checkpoint, Down from 0
            // gives wrap(1, 5) = 1, which is unavailable, so it goes on to 2. Items 2 to 4 are
            // always available, so the loop ends.
            do {
                selected = Util.wrap(selected + (action == 1 ? -1 : 1), count);
            } while (!available(selected));
        } else if (GameCanvas.state == 11 && selected == 1 && (action == 2 || action == 5)) { //Left, right on volume
            // Clamped to 0..maxVolume, so Right at maxVolume leaves the volume unchanged.
            SoundManager.setVolume(Math.max(0, Math.min(SoundManager.maxVolume, SoundManager.volume + (action == 2 ? -1 : 1))));
            SoundManager.applyVolume();
        } else if (action == 8) { //Fire
            take(selected);
            // Returns before the repaint below; the options sound toggle repaints by itself.
            return;
        }
        GameCanvas.canvas.repaint();
    }

    private static void take(int item) {
        if (GameCanvas.state == 11) {
            if (item == 0) {
                SoundManager.musicDisabled = !SoundManager.musicDisabled; //true is sound on
                if (SoundManager.musicDisabled) {
                    SoundManager.restartMusic();
                } else {
                    SoundManager.stopMusic();
                }
                GameCanvas.canvas.repaint();
            } else if (item == 2) {
                SoundManager.saveSettings();
                SoundManager.openMenu();
            }
        } else if (item == 0) {
            pause(false);
        } else if (item == 1) {
            GameEngine.clearState();
            // Retry restores the value saved when the checkpoint was reached, then restarts at the
            // checkpoint card.
            GameEngine.currentValue = GameEngine.lockedValue;
            GameEngine.startLevel(GameEngine.lockedCard);
        } else if (item == 2) {
            GameEngine.clearState();
            GameEngine.resetGame(true);
        } else if (item == 3) {
            SoundManager.openOptions();
        } else {
            SoundManager.saveSettings();
            Main.currentMidlet.notifyDestroyed();
        }
    }

    /**
     * Draws the menu or the options over the screen buffer.
     */
    public static void drawMenu(Graphics g) {
        int count = GameCanvas.state == 10 ? menuTexts.length : 3;
        int lineHeight = Fonts.textFont.lineHeight + 4;
        int top = (GameCanvas.canvas.getHeight() - count * lineHeight) / 2;
        g.setColor(Layout.panelFill);
        // The panel adds 6 px above and below the items and sits 30 px in from the left; on the
        // 176 px screen it is 115 px wide.
        g.fillRoundRect(30, top - 6, GameCanvas.canvas.getWidth() - 61, count * lineHeight + 12, 12, 12);
        g.setColor(Layout.panelBorder);
        g.drawRoundRect(30, top - 6, GameCanvas.canvas.getWidth() - 61, count * lineHeight + 12, 12, 12);
        g.setFont(Fonts.textFont.font);

        for (int i = 0; i < count; i++) {
            String text = GameCanvas.state == 10 ? menuTexts[i]
                    : i == 0 ? "Sound: " + (SoundManager.musicDisabled ? "on" : "off")
                    : i == 1 ? "< Volume: " + SoundManager.volume + " >" : "Back";
            if (i == selected) {
                g.setColor(GameEngine.selectedColor);
                // The highlight is inset 4 px from the panel on each side: 107 px wide from x 34
                // on the 176 px screen.
                g.fillRect(34, top + i * lineHeight, GameCanvas.canvas.getWidth() - 69, lineHeight);
            }
            // Unavailable items are drawn grey, the same test that makes the key handling skip
            // them.
            g.setColor(available(i) ? Layout.panelBorder : 0x999999);
            g.drawString(text, GameCanvas.canvas.getWidth() / 2, top + i * lineHeight + 2, 17); //17 HCENTER | TOP
        }
    }
}

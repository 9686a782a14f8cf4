/*
 * Plays the game end to end on a headless MIDlet emulator started once for the class. The tests
 * press keys on the real canvas and then read the game's static fields. Each game test starts with
 * menu(2), New game, and walks the story by fixed key sequences, with toShot and shoot as shared
 * paths to and through the photo mini-game. Tests that change shared statics (story file, sound
 * player, sound flag) put them back, because all tests share one running game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import main.Main;

/**
 * Plays the game on the headless MIDlet, by keys, as a player does.
 */
public class GameTest {

    /**
     * MIDP game actions; press maps each to the canvas's key code, as a real key would send.
     */
    private static final int F = Canvas.FIRE, L = Canvas.LEFT, R = Canvas.RIGHT, D = Canvas.DOWN;
    private static boolean menuReached;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "main.Main"});
        // Polls up to 200 × 50 ms, about 10 s, for the menu with a loaded deck. It records the
        // result instead of failing here, and the first test asserts it.
        for (int i = 0; i < 200 && (GameCanvas.state != 10 || CardDeck.size() == 0); i++) {
            Thread.sleep(50);
        }
        menuReached = GameCanvas.state == 10 && CardDeck.size() > 0;
    }

    private static void press(int... actions) {
        for (int action : actions) {
            // keyPressed is called on the test thread, so the state it changes can be read right
            // after each press.
            GameCanvas.canvas.keyPressed(GameCanvas.canvas.getKeyCode(action));
        }
    }

    private static void menu(int item) {
        // Opening the menu first lets this work from any state. Down wraps and skips unavailable
        // items, so any available item is reached.
        SoundManager.openMenu();
        while (Controller.selected != item) {
            press(D);
        }
        press(F);
    }

    /** New game, zoom lens, down to the shore: ends on the shot card. */
    private static void toShot() {
        menu(2);
        press(F, F, R, F, F, R, F, F, F, F);
    }

    /** From the shot card's first choice to the end of the shot, the frame stopped at x, y. */
    private static void shoot(int x, int y) {
        // Three FIREs take the shot card's first choice through to the mini-game.
        press(F, F, F);
        // The first-shot hint waits for any key before the frame starts, so the extra press is
        // needed only the first time the hint appears.
        if (Hints.current == 3) {
            press(F);
        }
        // Setting the position just before each FIRE makes the stop land exactly at x across, then
        // at y up/down.
        ShotScene.position = x;
        press(F);
        ShotScene.position = y;
        press(F);
    }

    /** Waits for the curtain to reach the height and to open again. */
    private static boolean curtainRuns(int height) throws InterruptedException {
        boolean reached = false;
        // Polls up to 2000 × 5 ms. It passes only if the height was seen at exactly the given
        // value and later back at 0.
        for (int i = 0; i < 2000 && !(reached && CurtainTransition.curtainHeight == 0); i++) {
            reached |= CurtainTransition.curtainHeight == height;
            Thread.sleep(5);
        }
        return reached && CurtainTransition.curtainHeight == 0;
    }

    private static boolean errorShown() {
        boolean alert = Display.getDisplay(Main.currentMidlet).getCurrent() instanceof Alert;
        // Puts the canvas back after an alert so later key presses reach the game.
        Display.getDisplay(Main.currentMidlet).setCurrent(GameCanvas.canvas);
        return alert;
    }

    @Test
    public void startsAtTheMenuWithTheDeckLoaded() {
        // The same 176x220 screen Layout's places assume.
        assertEquals(176, GameCanvas.canvas.getWidth());
        assertEquals(220, GameCanvas.canvas.getHeight());
        assertTrue(menuReached);
        assertTrue(SoundManager.musicPlayer != null && SoundManager.soundPlayer != null);
    }

    @Test
    public void missingPictureShowsAnError() {
        assertNull(Util.loadImage("/missing.png"));
        assertTrue(errorShown());
    }

    @Test
    public void brokenOrMissingStoryLeavesAnEmptyDeck() {
        try {
            CardDeck.file = "/broken.txt";
            CardDeck.load();
            assertEquals(0, CardDeck.size());
            assertTrue(errorShown());
            CardDeck.file = "/missing.txt";
            CardDeck.load();
            assertEquals(0, CardDeck.size());
            assertTrue(errorShown());
        } finally {
            // Restores the real story so later tests see the full deck.
            CardDeck.file = "/cards.txt";
            CardDeck.load();
        }
    }

    @Test
    public void dialogOptionsAndSkippedEntry() {
        menu(2);
        assertEquals(0, GameEngine.currentCard.id);
        assertEquals(0, Hints.current);
        press(F, F, F, F);
        assertEquals(2, GameEngine.currentCard.id);
        press(R);
        assertEquals(1, GameEngine.selectedIndex);
        press(L, L); //Onto "(-)": its result shows by itself, FIRE follows its link
        press(F);
        assertEquals(3, CardDeck.getState(2));
        assertEquals(2, GameEngine.currentCard.id);
    }

    @Test
    public void choiceSetsTheMarkerValue() {
        menu(2);
        press(F, F);
        // 67 is 'C', the choice card type in Card.
        assertEquals(67, GameEngine.currentCard.type);
        assertEquals(3, GameEngine.currentValue);
        assertTrue(GameEngine.showMarkers);
    }

    @Test
    public void jumpFollowsTheEarlierChoice() {
        menu(2);
        press(F, F, F, F, R, F, F);
        // 74 is 'J', the jump type. It takes the option matching the lens chosen earlier by R.
        assertEquals(74, GameEngine.currentCard.type);
        assertEquals(1, GameEngine.selectedIndex); //Wide lens
        press(F, F);
        assertEquals(6, GameEngine.currentCard.id);
    }

    @Test
    public void visitCardShowsItsNextOptionEachVisit() {
        menu(2);
        press(F, F, F, F, F, F);
        // 86 is 'V', the visit type. The second visit shows option 1, and a new game starts the
        // visits at option 0 again.
        assertEquals(86, GameEngine.currentCard.type);
        assertEquals(0, GameEngine.selectedIndex);
        press(F, F, F, F);
        assertEquals(1, GameEngine.selectedIndex);
        menu(2);
        press(F, F, F, F, F, F);
        assertEquals(0, GameEngine.selectedIndex);
    }

    @Test
    public void hitGoesToTheChoicesCardAndEndCardRunsTheCurtain() throws Exception {
        toShot();
        // 65 is 'A', the shot type.
        assertEquals(65, GameEngine.currentCard.type);
        // 0, 0 stops the frame dead centre, well within tolerance, so it is a hit.
        shoot(0, 0);
        assertFalse(GameEngine.waitingForHit);
        press(F, F, F);
        assertEquals(7, GameEngine.currentCard.id);
        press(F);
        assertTrue(curtainRuns(89));
    }

    @Test
    public void missGoesToTheMissCardWhoseRetryGoesBackToTheShot() {
        toShot();
        press(R);
        // Stopping across at range (60) is far beyond tolerance (6), so it is a miss.
        shoot(ShotScene.range, 0);
        assertTrue(GameEngine.waitingForHit);
        press(F);
        assertEquals(9, GameEngine.currentCard.id);
        press(F, F);
        assertEquals(5, GameEngine.currentCard.id);
        assertEquals(5, GameEngine.gamePhase);
        assertEquals(4, GameEngine.currentValue); //The frog's value

        menu(1); //Retry from the checkpoint
        assertEquals(5, GameEngine.currentCard.id);
        assertEquals(1, GameEngine.gamePhase);
        assertEquals(3, GameEngine.currentValue); //The value when the checkpoint was reached
    }

    @Test
    public void hitOnlyNearTheMiddle() {
        // Worked: tolerance 6; start −6 and position 6 give |−6| ≤ 6 and |6| ≤ 6, a hit; position
        // 7 misses; start 7 misses even at position 0.
        ShotScene.startPosition = -ShotScene.tolerance;
        ShotScene.position = ShotScene.tolerance;
        assertTrue(ShotScene.isHit());
        ShotScene.position = ShotScene.tolerance + 1;
        assertFalse(ShotScene.isHit());
        ShotScene.startPosition = ShotScene.tolerance + 1;
        ShotScene.position = 0;
        assertFalse(ShotScene.isHit());
    }

    @Test
    public void shutterPlaysOnlyWithSoundOn() {
        Player shutter = SoundManager.soundPlayer;
        boolean sound = SoundManager.musicDisabled;
        int[] starts = {0};
        // A proxy Player counts every call made on it, standing in for the shutter sound.
        SoundManager.soundPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                (proxy, method, args) -> {
                    starts[0]++; //Only start() is called on it
                    return null;
                });
        SoundManager.musicDisabled = true; //Sound on
        SoundManager.playShutter();
        int startsWithSoundOn = starts[0];
        SoundManager.musicDisabled = false;
        SoundManager.playShutter();
        // The real player and flag are restored before the asserts, so a failure does not leave
        // the stub in place.
        SoundManager.soundPlayer = shutter;
        SoundManager.musicDisabled = sound;
        assertEquals(1, startsWithSoundOn);
        assertEquals(1, starts[0]);
    }

    @Test
    public void menuKeyPausesAndContinueGoesBack() {
        menu(2);
        press(F, F);
        Card card = GameEngine.currentCard;
        GameCanvas.canvas.keyPressed(-GameCanvas.menuKey);
        assertEquals(10, GameCanvas.state);
        assertEquals(0, Controller.selected);
        press(D); //Retry is passed over: no checkpoint yet
        assertEquals(2, Controller.selected);
        menu(0);
        assertEquals(6, GameCanvas.state);
        assertTrue(card == GameEngine.currentCard);
    }

    @Test
    public void optionsAreSavedAndReadBack() throws Exception {
        boolean sound = SoundManager.musicDisabled;
        int volume = SoundManager.volume;
        menu(3);
        // FIRE toggles sound, Down moves to volume, Right raises it, Down moves to Back, and FIRE
        // saves and returns to the menu.
        press(F, D, R, D, F); //Sound, volume up, back
        assertEquals(10, GameCanvas.state);
        SoundManager.musicDisabled = sound;
        // Clearing the fields proves the values come back from the record store, not from memory.
        SoundManager.volume = 0;
        SoundManager.loadSettings();
        assertEquals(!sound, SoundManager.musicDisabled);
        assertEquals(volume + 1, SoundManager.volume);

        // With no stored record, loading gives the defaults: sound on and half the maximum volume.
        RecordStore.deleteRecordStore("Settings");
        SoundManager.loadSettings();
        assertTrue(SoundManager.musicDisabled); //Sound on
        assertEquals(SoundManager.maxVolume / 2, SoundManager.volume);
    }

    @Test
    public void curtainReachesItsHeightAndOpensAgain() throws Exception {
        // The test expects this event to run the curtain to height 40 and open it again.
        GameCanvas.canvas.sendEvent(4, 40);
        assertTrue(curtainRuns(40));
    }
}

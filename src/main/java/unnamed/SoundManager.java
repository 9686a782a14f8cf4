/*
 * Keeps the music and shutter-sound players and the two saved audio settings. The settings live in
 * record 1 of the "Settings" record store, written as a boolean and then an int; loadSettings
 * reads them back in that order, and saveSettings deletes the store and writes it again.
 * loadMusicAndSound creates both players. The volume methods multiply the 0..maxVolume value by
 * ten before passing it to a player's volume control. playShutter uses both players without a null
 * check, so loadMusicAndSound must run before it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import main.Main;

public final class SoundManager {

    //Menu settings...
    public static boolean musicDisabled = false; //Toogle music...

    //Music players...
    public static Player musicPlayer = null;
    public static Player soundPlayer = null;

    //Maximum soundvolume
    public static int maxVolume = 10;

    //Volume for music...
    public static int volume = SoundManager.maxVolume / 2;

    /**
     * Reads record 1 in the same order saveSettings writes it: the boolean first, then the int.
     * Any failure, such as a store that does not exist yet, falls back to the defaults below.
     */
    public static void loadSettings() {
        try {
            RecordStore record = RecordStore.openRecordStore("Settings", false);
            byte[] buffer = record.getRecord(1);

            ByteArrayInputStream bo = new ByteArrayInputStream(buffer);
            DataInputStream di = new DataInputStream(bo);

            musicDisabled = di.readBoolean();
            volume = di.readInt();

            di.close();
            record.closeRecordStore();
        } catch (Throwable ex) {
            // Besides the audio defaults, this also clears the checkpoint flag and the locked
            // card. It resets volume to maxVolume / 2, which is 5 with the default of 10.
            musicDisabled = true;
            GameCanvas.checkpointSaved = false;
            GameEngine.lockedCard = -1;
            volume = maxVolume / 2;
        }
    }

    /**
     * Saves the current audio settings state.
     *
     * Persists runtime values so music/sfx preferences remain
     * consistent across screens.
     */
    public static void saveSettings() {
        try {
            // Deleting the store first means it is created empty below, so addRecord returns id 1,
            // the id loadSettings reads. If there is no store yet, the deletion fails and the
            // exception is only printed.
            RecordStore.deleteRecordStore("Settings");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            RecordStore record = RecordStore.openRecordStore("Settings", true);

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);

            dos.writeBoolean(musicDisabled);
            dos.writeInt(volume);

            dos.flush();
            // The record holds one byte for the boolean and four bytes for the int, five bytes in
            // all.
            record.addRecord(bo.toByteArray(), 0, bo.toByteArray().length);
            dos.close();
            record.closeRecordStore();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void openMenu() {
        GameCanvas.canvas.switchTo(10);
    }

    public static void openOptions() {
        GameCanvas.canvas.switchTo(11);
    }

    /**
     * Loads the music and sound players.
     */
    public static void loadMusicAndSound() {
        loadMusic();
        loadSound();
    }

    /**
     * Plays the shutter sound, pausing the music around it.
     *
     * Waits a moment afterwards whether or not sound is enabled.
     */
    public static void playShutter() {
        // The shutter only plays when musicDisabled is true. Music is stopped first and started
        // again after delays of 100, 400 and 50.
        if (musicDisabled) {

            try {
                musicPlayer.stop();
                GameCanvas.delay(100);
                soundPlayer.start();
                GameCanvas.delay(400);
                GameCanvas.delay(50);
            } catch (MediaException ex) {
                ex.printStackTrace();
            }

            try {
                musicPlayer.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }

        // This delay runs in both branches, so every call waits at least this long.
        GameCanvas.delay(150);
    }

    public static void applyVolume() {
        try {
            // This sets the sound player's volume. The level is volume times ten, so the default 5
            // becomes 50 on the control's 0 to 100 scale.
            VolumeControl volumeCtrl = (VolumeControl) soundPlayer.getControl("VolumeControl");
            if (volumeCtrl != null) {
                volumeCtrl.setLevel(volume * 10);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts main music track playback.
     *
     * Reloads the player once if starting fails.
     */
    public static void restartMusic() {
        // If starting fails, the player is closed, loadMusic creates it again, and it is started
        // once more. A second failure is ignored.
        try {
            musicPlayer.start();
            setVolume(volume);
        } catch (Exception e) {
            musicPlayer.close();
            System.gc();

            //Load sounds...
            loadMusic();

            try {
                musicPlayer.start();
                setVolume(volume);
            } catch (Throwable t) {
            }
        }
    }

    public static void stopMusic() {
        try {
            musicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Updates music volume level.
     *
     * Stores requested value and pushes it to the music player.
     */
    public static void setVolume(int value) {
        //Store value
        volume = value;

        // volume has already been stored at this point, so any failure here, including a player
        // that has not been created, leaves only the player unchanged.
        try {
            VolumeControl volumeCtrl = (VolumeControl) musicPlayer.getControl("VolumeControl");
            if (volumeCtrl != null) {
                volumeCtrl.setLevel(volume * 10);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Loads and prepares background music track.
     *
     * Sets the player up for looping playback.
     */
    private static void loadMusic() {
        try {
            musicPlayer = Manager.createPlayer(Main.currentMidlet.getClass().getResourceAsStream("/melody.mid"), "audio/midi");
            if (musicPlayer == null) {
                musicDisabled = false;
                return;
            } else {
                musicPlayer.realize();
                // A loop count of -1 makes the MIDI track repeat without end once it starts.
                musicPlayer.setLoopCount(-1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // On failure the error is shown and setVolume below is skipped.
            GameCanvas.showError("Can't load music file!\\" + t.getMessage());
            return;
        }
        setVolume(volume);
    }

    /**
     * Loads gameplay sound effect.
     *
     * Prefetches the shutter sound so it is ready for playback.
     */
    private static void loadSound() {
        try {
            soundPlayer = Manager.createPlayer(Main.currentMidlet.getClass().getResourceAsStream("/shutter.wav"), "audio/x-wav");

            if (soundPlayer != null) {
                soundPlayer.realize();
            }
            soundPlayer.prefetch();
        } catch (Throwable t) {
            t.printStackTrace();
            GameCanvas.showError("Can't load sound file!\\" + t.getMessage());
            return;
        }
        // This is reached only when creating the player succeeded. It uses the same volume times
        // ten scaling as applyVolume.
        VolumeControl volumeCtrl = (VolumeControl) soundPlayer.getControl("VolumeControl");
        if (volumeCtrl != null) {
            volumeCtrl.setLevel(volume * 10);
        }
    }
}

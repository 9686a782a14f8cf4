package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The photo mini-game: a frame sweeps across, then up and down, until FIRE stops it.
 */
public final class ShotScene {

    public static boolean active = false; //Frame is moving
    public static int position = 0; //Place of the frame from the middle
    public static int range = 60; //Sweep from -range to range
    public static int startPosition = 0; //Across place stopped in phase 2
    public static int speed = 4; //Pixels a frame
    public static int tolerance = 6; //Hit when this near the middle
    public static int frameWidth = 40;
    public static int frameHeight = 30;

    private static int direction = speed;
    private static int x = 0; //Frame centre
    private static int y = 0;

    /**
     * Moves the frame one step while active and waits a frame.
     */
    public static void step() throws InterruptedException {
        if (active) {
            position += direction;
            if (position <= -range) {
                position = -range;
                direction = speed;
            } else if (position >= range) {
                position = range;
                direction = -speed;
            }
            GameCanvas.canvas.repaint();
        }
        Thread.sleep(Controller.frameDelay);
    }

    /**
     * Sets the place of the frame: across in phase 2, then up/down.
     */
    public static void update() {
        x = GameCanvas.canvas.getWidth() / 2 + (GameEngine.gamePhase == 2 ? position : startPosition);
        y = GameCanvas.canvas.getHeight() / 2 + (GameEngine.gamePhase == 2 ? 0 : position);
    }

    public static void draw(Graphics g) {
        if (GameEngine.gamePhase >= 2 && GameEngine.gamePhase <= 4) {
            g.setColor(0xFF0000);
            g.drawRect(x - frameWidth / 2, y - frameHeight / 2, frameWidth, frameHeight);
            g.drawRect(x - frameWidth / 2 + 1, y - frameHeight / 2 + 1, frameWidth - 2, frameHeight - 2);
        }
    }

    public static boolean isHit() {
        return Math.abs(startPosition) <= tolerance && Math.abs(position) <= tolerance;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Handles curtain animation and overlay lines used during screen transitions.
 */
public final class CurtainTransition {
    public static int curtainHeight = 0;
    public static int curtainHalf = 0;
    public static int closeStep = -1;
    public static int targetHeight = -1;
    public static boolean curtainDrawn = false;

    /**
     * Always paints the screen buffer. Returns true only when a curtain band was drawn, and then
     * leaves the clip narrowed to that band.
     */
    public static boolean drawCurtain(Graphics g) {
        if (GameCanvas.screenBuffer != null) {
            g.drawImage(GameCanvas.screenBuffer, 0, 0, 20);
        }

        if (curtainHeight <= 0) {
            return false;
        }

        g.setColor(Controller.curtainColor);
        curtainHalf = curtainHeight;
        // The band is centred on row 110 and is 2 * curtainHalf tall. For example, curtainHeight
        // 30 clips rows 80 to 139.
        g.setClip(0, 110 - curtainHalf, 176, 2 * curtainHalf);
        g.drawImage(GameCanvas.curtainImage, 0, 0, 0);
        return true;
    }

    public static void drawCurtainEdges(Graphics g) {
        // Undo the clip that drawCurtain left, so both edge lines can be drawn.
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        final int top = 110 - curtainHalf;
        final int bottom = 110 + curtainHalf;
        g.drawLine(0, top, 176, top);
        g.drawLine(0, bottom - 1, 176, bottom - 1);
    }

	/**
	 * Grows the curtain gap step by step up to the target height.
	 */
	public static void closeCurtain() throws InterruptedException {
        while (curtainHeight < targetHeight) {
            // minCurtainStep is the floor when the division truncates small. For example, target
            // 100 over 8 steps gives 12 per frame.
            final int step = Math.max(targetHeight / Controller.curtainSteps, Controller.minCurtainStep); //Move one step
            closeStep = step;
            curtainHeight += step;
            // Clamp so the loop ends exactly on targetHeight.
            curtainHeight = Math.min(curtainHeight, targetHeight);
            GameCanvas.canvas.repaint();
            Thread.sleep(Controller.frameDelay);
        }
    }
    
	/**
	 * Shrinks the curtain gap step by step down to zero.
	 * Remembers the starting height as target height if none is set.
	 */
	public static void openCurtain() throws InterruptedException {
        if (targetHeight < 0) {
            targetHeight = curtainHeight;
        }
        while (curtainHeight > 0) {
            // Opening reuses the last closing step divided down. For example, 12 / 2 opens by 6
            // per frame.
            final int step = closeStep / Controller.openDivisor;
            curtainHeight -= step;
            curtainHeight = Math.max(curtainHeight, 0);
            GameCanvas.canvas.repaint();
            Thread.sleep(Controller.frameDelay);
        }
    }
}

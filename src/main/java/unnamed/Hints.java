package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hints shown in a box over the game.
 */
public final class Hints {

    public static int current = -1; //Hint on the screen, -1 none
    public static boolean[] shown = new boolean[4];

    private static final String[] texts = {
        "FIRE: go on\\Menu key: menu", //0 First card
        "Nothing to do here\\FIRE: go on", //1 Key that does nothing
        "LEFT/RIGHT: choose\\FIRE: take it", //2 First card with options
        "FIRE stops the frame:\\first across,\\then up/down\\Any key: start"}; //3 First shot

    public static void show(int hint) {
        current = hint;
    }

    public static void draw(Graphics g, int hint) {
        if (hint < 0) {
            return;
        }
        int[][] lines = Fonts.textFont.encodeLines(texts[hint]);
        int height = lines.length * Fonts.textFont.lineHeight + 12;
        int top = (GameCanvas.canvas.getHeight() - height) / 2;
        g.setColor(Layout.panelFill);
        g.fillRoundRect(10, top, GameCanvas.canvas.getWidth() - 21, height, 12, 12);
        g.setColor(Layout.panelBorder);
        g.drawRoundRect(10, top, GameCanvas.canvas.getWidth() - 21, height, 12, 12);
        Util.drawText(g, lines, GameCanvas.canvas.getWidth() / 2, GameCanvas.canvas.getHeight() / 2, Fonts.textFont, true, 0);
    }
}

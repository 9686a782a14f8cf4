package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and loading helpers.
 */
public final class Util {

    public static int[] bitMasks = {1, 2, 4}; //One a marker

    /**
     * Wraps a value into 0..count-1.
     */
    public static int wrap(int value, int count) {
        return (value % count + count) % count;
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
        g.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
    }

    /**
     * Draws encoded text lines, lineHeight + margin apart.
     * Centred: each line is centred on x and the block on y.
     */
    public static void drawText(Graphics g, int[][] lines, int x, int y, Fonts font, boolean centred, int margin) {
        int lineHeight = font.lineHeight + margin;
        if (centred) {
            y -= lines.length * lineHeight / 2;
        }
        g.setFont(font.font);
        for (int i = 0; i < lines.length; i++) {
            char[] chars = new char[lines[i].length];
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) lines[i][j];
            }
            g.drawString(new String(chars), x, y + i * lineHeight, centred ? 17 : 20); //17 HCENTER | TOP
        }
    }

    /**
     * Loads an image, or shows an error and gives null.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            GameCanvas.showError("Can't load image!\\" + path);
            return null;
        }
    }
}

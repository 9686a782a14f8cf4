package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font and its text codes.
 */
public final class Fonts {

    public static Fonts textFont = new Fonts(Font.getFont(0, 0, 8)); //System, plain, small
    public static Fonts symbolFont = new Fonts(Font.getFont(0, 1, 8)); //System, bold, small

    public Font font;
    public int lineHeight;

    public Fonts(Font font) {
        this.font = font;
        lineHeight = font.getHeight();
    }

    /**
     * A char code each char.
     */
    public int[] encode(String text) {
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = text.charAt(i);
        }
        return codes;
    }

    /**
     * The codes of each line; "\" starts a new line.
     */
    public int[][] encodeLines(String text) {
        int count = 1;
        for (int i = text.indexOf('\\'); i >= 0; i = text.indexOf('\\', i + 1)) {
            count++;
        }
        int[][] lines = new int[count][];
        for (int i = 0, start = 0; i < count; i++) {
            int end = i == count - 1 ? text.length() : text.indexOf('\\', start);
            lines[i] = encode(text.substring(start, end));
            start = end + 1;
        }
        return lines;
    }
}

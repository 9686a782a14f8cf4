/*
 * Reads the story resource whole as UTF-8, splits it into trimmed lines and parses each run of
 * non-empty lines into a Card whose id is its index. States are kept one per card and indexed like
 * the cards. load must run before any getter, and both load and resetStates set every state back
 * to zero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The story: the cards of the story file and one state a card.
 *
 * The file holds a block a card, blocks apart by an empty line:
 * "<type> <background> <link> <link> ...", then for each option
 * a line "<icon> <option text>" and a line "<icon> <result text>".
 */
public final class CardDeck {

    public static String file = "/cards.txt"; //Story file
    private static Card[] cards = new Card[0];
    private static int[] states = new int[0];

    public static void load() {
        Vector blocks = new Vector();
        try {
            InputStream in = CardDeck.class.getResourceAsStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();

            // The first appended newline ends a last line that has none. The second makes an empty
            // line, so the last block is always closed and parsed.
            String text = new String(out.toByteArray(), "UTF-8") + "\n\n";
            Vector lines = new Vector();
            for (int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
                String line = text.substring(start, end).trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                } else if (lines.size() > 0) {
                    blocks.addElement(parse(blocks.size(), lines));
                    lines = new Vector();
                }
            }
        } catch (Exception ex) {
            // When parse throws, blocks.size() is the id of the failing block; a read failure
            // before any block gives 0.
            GameCanvas.showError("Can't load " + file + "!\\Card " + blocks.size() + ": " + ex);
            // A failed load leaves no cards rather than a partial deck.
            blocks.removeAllElements();
        }

        cards = new Card[blocks.size()];
        blocks.copyInto(cards);
        states = new int[cards.length];
    }

    private static Card parse(int id, Vector lines) {
        String head = (String) lines.elementAt(0);
        Vector links = new Vector();
        // Links begin at index 4, after type, space, background and space: the head "D a 3 7"
        // gives links 3 and 7.
        for (int start = 4, end; start < head.length(); start = end + 1) {
            end = head.indexOf(' ', start);
            if (end < 0) {
                end = head.length();
            }
            links.addElement(Integer.valueOf(head.substring(start, end).trim()));
        }
        // The line count must be odd, the head plus one option line and one result line for each
        // option: 5 lines give 2 options.
        if (head.charAt(1) != ' ' || head.length() > 3 && head.charAt(3) != ' ' || lines.size() % 2 == 0) {
            throw new IllegalArgumentException(head);
        }

        Card card = new Card(id, head.charAt(2), head.charAt(0), lines.size() / 2, links.size());
        for (int i = 0; i < card.links.length; i++) {
            card.links[i] = ((Integer) links.elementAt(i)).intValue();
        }
        for (int i = 0; i < card.optionCount; i++) {
            String option = (String) lines.elementAt(2 * i + 1);
            String result = (String) lines.elementAt(2 * i + 2);
            // Icons are the numbers before each line's first space; result icons go after all
            // option icons, at optionCount + i.
            card.icons[i] = Integer.parseInt(option.substring(0, option.indexOf(' ')));
            card.icons[card.optionCount + i] = Integer.parseInt(result.substring(0, result.indexOf(' ')));
            card.optionText[i] = Fonts.textFont.encodeLines(option.substring(option.indexOf(' ') + 1));
            card.resultText[i] = Fonts.textFont.encodeLines(result.substring(result.indexOf(' ') + 1));
        }
        return card;
    }

    public static int size() {
        return cards.length;
    }

    public static Card get(int i) {
        return cards[i];
    }

    public static Card first() {
        return cards[0];
    }

    public static int getState(int i) {
        return states[i];
    }

    public static void setState(int i, int value) {
        states[i] = value;
    }

    public static void resetStates() {
        states = new int[cards.length];
    }
}

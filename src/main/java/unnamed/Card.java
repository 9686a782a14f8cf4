package unnamed;

/**
 * One card of the story.
 */
public final class Card {

    public int id;
    public int background; //Picture "/" + (char) background + ".png", '@' keeps the current one
    public int type; //'D' dialog, 'C' choice, 'A' shot, 'J' jump, 'V' visits, 'E' end, 'I' start
    public int optionCount;
    public int[] links;
    public int[] icons; //Option i's icon at i, its result's at optionCount + i, -1 none
    public int[][][] optionText; //[option][line][code]
    public int[][][] resultText;

    public Card(int id, int background, int type, int optionCount, int linkCount) {
        this.id = id;
        this.background = background;
        this.type = type;
        this.optionCount = optionCount;
        links = new int[linkCount];
        icons = new int[2 * optionCount];
        optionText = new int[optionCount][][];
        resultText = new int[optionCount][][];
    }
}

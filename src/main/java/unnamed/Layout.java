package unnamed;

/**
 * Colours and places on the 176x220 screen.
 */
public final class Layout {

    /**
     * Menu panel fill. The border colour is also used for item text.
     */
    public static int panelFill = 0xFFFFF0;
    public static int panelBorder = 0x202040;

    //Where each marker is drawn on the background...
    public static int[] markerX = {20, 76, 132};
    /**
     * All three markers sit on row 30, 56 pixels apart.
     */
    public static int[] markerY = {30, 30, 30};
}
